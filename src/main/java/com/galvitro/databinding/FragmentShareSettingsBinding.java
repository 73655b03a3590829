/*
 * Binds the fragment_share_settings layout to four typed child fields plus its ConstraintLayout
 * root. inflate builds the layout and passes its root to bind, which looks up each child by ID in
 * order. bind throws a NullPointerException naming the first absent child, so a returned binding
 * holds no null field.
 */
package com.galvitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvitro.R;

public final class FragmentShareSettingsBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Holds only the container view itself; nothing in this class places a fragment into it.
     */
    @NonNull
    public final FragmentContainerView generalContainer;

    @NonNull
    public final LinearLayoutCompat thetaLinear;

    @NonNull
    public final AppCompatTextView thetaStatusText;

    @NonNull
    public final AppCompatTextView thetaTitleText;

    private FragmentShareSettingsBinding(@NonNull ConstraintLayout rootView,
            @NonNull FragmentContainerView generalContainer, @NonNull LinearLayoutCompat thetaLinear,
            @NonNull AppCompatTextView thetaStatusText, @NonNull AppCompatTextView thetaTitleText) {
        this.rootView = rootView;
        this.generalContainer = generalContainer;
        this.thetaLinear = thetaLinear;
        this.thetaStatusText = thetaStatusText;
        this.thetaTitleText = thetaTitleText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentShareSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentShareSettingsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates unattached so that the returned root, not the parent, reaches bind; attaching
        // afterwards needs a non-null parent whenever attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_share_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentShareSettingsBinding bind(@NonNull View rootView) {
        // Assigned before each lookup so that, after a break, it holds the ID that was not found.
        // Example: if only thetaStatusText is absent, the third check breaks out and
        // thetaTitleText is never searched.
        int id;
        missingId: {
            id = R.id.generalContainer;
            FragmentContainerView generalContainer = ViewBindings.findChildViewById(rootView, id);
            if (generalContainer == null) {
                break missingId;
            }
            id = R.id.thetaLinear;
            LinearLayoutCompat thetaLinear = ViewBindings.findChildViewById(rootView, id);
            if (thetaLinear == null) {
                break missingId;
            }
            id = R.id.thetaStatusText;
            AppCompatTextView thetaStatusText = ViewBindings.findChildViewById(rootView, id);
            if (thetaStatusText == null) {
                break missingId;
            }
            id = R.id.thetaTitleText;
            AppCompatTextView thetaTitleText = ViewBindings.findChildViewById(rootView, id);
            if (thetaTitleText == null) {
                break missingId;
            }
            // The cast fails with ClassCastException if the root is not a ConstraintLayout; it
            // runs only once all four children were found.
            return new FragmentShareSettingsBinding((ConstraintLayout) rootView, generalContainer,
                    thetaLinear, thetaStatusText, thetaTitleText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
