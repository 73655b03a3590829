/*
 * Binds the two input views of the fragment_share_sign_up layout to final fields and keeps the
 * ConstraintLayout root for getRoot. inflate creates the layout and passes it to bind, which
 * throws a NullPointerException naming the first missing view.
 */
package com.galvitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galvitro.R;

public final class FragmentShareSignUpBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextInputEditText accountNameEdit;

    /**
     * Holds the TextInputLayout wrapper, not an edit field; its text is reached through the
     * layout's getEditText.
     */
    @NonNull
    public final TextInputLayout ssidTextInput;

    private FragmentShareSignUpBinding(@NonNull ConstraintLayout rootView,
            @NonNull TextInputEditText accountNameEdit,
            @NonNull TextInputLayout ssidTextInput) {
        this.rootView = rootView;
        this.accountNameEdit = accountNameEdit;
        this.ssidTextInput = ssidTextInput;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentShareSignUpBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentShareSignUpBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is added to parent only after inflation, so bind receives the layout root;
        // attachToParent true requires a non-null parent.
        View root = inflater.inflate(R.layout.fragment_share_sign_up, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentShareSignUpBinding bind(@NonNull View rootView) {
        // Set before each lookup so that, after a break, it names the view that was absent. If
        // both views are missing, only accountNameEdit is reported.
        int id;
        missingId: {
            id = R.id.accountNameEdit;
            TextInputEditText accountNameEdit = ViewBindings.findChildViewById(rootView, id);
            if (accountNameEdit == null) {
                break missingId;
            }

            id = R.id.ssidTextInput;
            TextInputLayout ssidTextInput = ViewBindings.findChildViewById(rootView, id);
            if (ssidTextInput == null) {
                break missingId;
            }

            return new FragmentShareSignUpBinding((ConstraintLayout) rootView, accountNameEdit,
                    ssidTextInput);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
