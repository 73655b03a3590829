/*
 * Binds the fragment_camera_digest layout to typed fields for a password edit box, a
 * TextInputLayout, a button and a text view, under a ConstraintLayout root. Callers either inflate
 * a new tree or pass an existing one to bind. Both paths end in bind, which resolves the four ids
 * in order and throws NullPointerException naming the first one absent, so a returned binding
 * never holds a null view.
 */
package com.galvitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galvitro.R;

public final class FragmentCameraDigestBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton changePasswordButton;

  /**
   * passwordEdit and passwordTextInput are looked up by separate ids, and bind fails if either id
   * is missing from the layout.
   */
  @NonNull
  public final TextInputEditText passwordEdit;

  @NonNull
  public final TextInputLayout passwordTextInput;

  @NonNull
  public final AppCompatTextView textView;

  private FragmentCameraDigestBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton changePasswordButton, @NonNull TextInputEditText passwordEdit,
      @NonNull TextInputLayout passwordTextInput, @NonNull AppCompatTextView textView) {
    this.rootView = rootView;
    this.changePasswordButton = changePasswordButton;
    this.passwordEdit = passwordEdit;
    this.passwordTextInput = passwordTextInput;
    this.textView = textView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCameraDigestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCameraDigestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false whatever attachToParent says, then adds the root itself.
    // Passing true with a null parent makes addView throw.
    View root = inflater.inflate(R.layout.fragment_camera_digest, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCameraDigestBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Order matters only for the error. With both passwordEdit and textView absent, the block
    // breaks at passwordEdit first, so the message names it and textView is never searched.
    missingId: {
      id = R.id.changePasswordButton;
      MaterialButton changePasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (changePasswordButton == null) {
        break missingId;
      }

      id = R.id.passwordEdit;
      TextInputEditText passwordEdit = ViewBindings.findChildViewById(rootView, id);
      if (passwordEdit == null) {
        break missingId;
      }

      id = R.id.passwordTextInput;
      TextInputLayout passwordTextInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordTextInput == null) {
        break missingId;
      }

      id = R.id.textView;
      AppCompatTextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      return new FragmentCameraDigestBinding((ConstraintLayout) rootView, changePasswordButton,
          passwordEdit, passwordTextInput, textView);
    }
    // The numeric id is turned into its resource name, so the exception message reads as a name
    // rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
