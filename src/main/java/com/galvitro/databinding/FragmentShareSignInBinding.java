/*
 * Wraps the fragment_share_sign_in layout, resolving its six child views once into final public
 * fields and keeping its ConstraintLayout root for getRoot. The inflate overloads create the
 * layout and pass the new root to bind; bind can also be called on a root from elsewhere. bind
 * looks up every child in declaration order and throws a NullPointerException naming the first one
 * absent, so a binding that is returned has all fields set.
 */
package com.galvitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvitro.R;

public final class FragmentShareSignInBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Typed as android.widget.CheckBox rather than an AppCompat class. The lookup in bind succeeds
     * only if the view at this ID is a CheckBox or a subclass; any other class throws
     * ClassCastException at the assignment.
     */
    @NonNull
    public final CheckBox agreementCheck;

    @NonNull
    public final AppCompatTextView agreementText;

    @NonNull
    public final AppCompatImageView fbImage;

    @NonNull
    public final LinearLayoutCompat fbLinear;

    @NonNull
    public final AppCompatTextView fbTitleText;

    /**
     * The container view only; this class adds no fragment to it.
     */
    @NonNull
    public final FragmentContainerView generalContainer;

    private FragmentShareSignInBinding(@NonNull ConstraintLayout rootView,
            @NonNull CheckBox agreementCheck, @NonNull AppCompatTextView agreementText,
            @NonNull AppCompatImageView fbImage, @NonNull LinearLayoutCompat fbLinear,
            @NonNull AppCompatTextView fbTitleText,
            @NonNull FragmentContainerView generalContainer) {
        this.rootView = rootView;
        this.agreementCheck = agreementCheck;
        this.agreementText = agreementText;
        this.fbImage = fbImage;
        this.fbLinear = fbLinear;
        this.fbTitleText = fbTitleText;
        this.generalContainer = generalContainer;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentShareSignInBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentShareSignInBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot false because with true LayoutInflater returns the parent
        // instead of the new root. Passing true for attachToParent therefore needs a non-null
        // parent for the later addView call.
        View root = inflater.inflate(R.layout.fragment_share_sign_in, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentShareSignInBinding bind(@NonNull View rootView) {
        // Each lookup first stores its ID here, so when a null result breaks out of the block, the
        // exception reports that view. Example: agreementCheck found and agreementText absent
        // means only agreementText is named.
        int id;
        missingId: {
            id = R.id.agreementCheck;
            CheckBox agreementCheck = ViewBindings.findChildViewById(rootView, id);
            if (agreementCheck == null) {
                break missingId;
            }
            id = R.id.agreementText;
            AppCompatTextView agreementText = ViewBindings.findChildViewById(rootView, id);
            if (agreementText == null) {
                break missingId;
            }
            id = R.id.fbImage;
            AppCompatImageView fbImage = ViewBindings.findChildViewById(rootView, id);
            if (fbImage == null) {
                break missingId;
            }
            id = R.id.fbLinear;
            LinearLayoutCompat fbLinear = ViewBindings.findChildViewById(rootView, id);
            if (fbLinear == null) {
                break missingId;
            }
            id = R.id.fbTitleText;
            AppCompatTextView fbTitleText = ViewBindings.findChildViewById(rootView, id);
            if (fbTitleText == null) {
                break missingId;
            }
            id = R.id.generalContainer;
            FragmentContainerView generalContainer = ViewBindings.findChildViewById(rootView, id);
            if (generalContainer == null) {
                break missingId;
            }
            // Reached only after all six lookups succeed; the cast throws ClassCastException if
            // the root is not a ConstraintLayout.
            return new FragmentShareSignInBinding((ConstraintLayout) rootView, agreementCheck,
                    agreementText, fbImage, fbLinear, fbTitleText, generalContainer);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
