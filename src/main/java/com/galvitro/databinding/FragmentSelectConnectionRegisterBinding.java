/*
 * Gives typed, non-null access to the views of the fragment_select_connection_register layout: two
 * SSID and password input pairs, a check box, an image, two explanation texts and a register
 * button. inflate creates the tree and hands it to bind; bind can also take a tree made elsewhere.
 * bind searches for the nine children by id in a fixed order and builds the instance only if all
 * exist, otherwise throwing a NullPointerException that names the first missing id.
 */
package com.galvitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galvitro.R;

public final class FragmentSelectConnectionRegisterBinding implements ViewBinding {
  /**
   * Private and exposed only through getRoot; unlike the other fields it is the view passed to
   * bind, not a found child.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView explainText1;

  @NonNull
  public final AppCompatTextView explainText2;

  @NonNull
  public final AppCompatImageView imageView;

  @NonNull
  public final MaterialCheckBox passwordCheckBox;

  @NonNull
  public final TextInputEditText passwordEdit;

  @NonNull
  public final TextInputLayout passwordTextInput;

  @NonNull
  public final MaterialButton registerButton;

  @NonNull
  public final TextInputEditText ssidEdit;

  @NonNull
  public final TextInputLayout ssidTextInput;

  /**
   * Private so that only bind, after its null checks, can create an instance.
   */
  private FragmentSelectConnectionRegisterBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView explainText1, @NonNull AppCompatTextView explainText2,
      @NonNull AppCompatImageView imageView, @NonNull MaterialCheckBox passwordCheckBox,
      @NonNull TextInputEditText passwordEdit, @NonNull TextInputLayout passwordTextInput,
      @NonNull MaterialButton registerButton, @NonNull TextInputEditText ssidEdit,
      @NonNull TextInputLayout ssidTextInput) {
    this.rootView = rootView;
    this.explainText1 = explainText1;
    this.explainText2 = explainText2;
    this.imageView = imageView;
    this.passwordCheckBox = passwordCheckBox;
    this.passwordEdit = passwordEdit;
    this.passwordTextInput = passwordTextInput;
    this.registerButton = registerButton;
    this.ssidEdit = ssidEdit;
    this.ssidTextInput = ssidTextInput;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates detached and without parent layout params; adding getRoot to a hierarchy is left to
   * the caller.
   */
  @NonNull
  public static FragmentSelectConnectionRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSelectConnectionRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, if given, only supplies layout params here. When attachToParent is true it must be
    // non-null, because the next step calls addView on it.
    View root = inflater.inflate(R.layout.fragment_select_connection_register, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSelectConnectionRegisterBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // The lookup order decides which id is reported: with both passwordEdit and ssidEdit absent,
    // the break happens at passwordEdit, so that is the name in the message.
    missingId: {
      id = R.id.explainText1;
      AppCompatTextView explainText1 = ViewBindings.findChildViewById(rootView, id);
      if (explainText1 == null) {
        break missingId;
      }

      id = R.id.explainText2;
      AppCompatTextView explainText2 = ViewBindings.findChildViewById(rootView, id);
      if (explainText2 == null) {
        break missingId;
      }

      id = R.id.imageView;
      AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.passwordCheckBox;
      MaterialCheckBox passwordCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (passwordCheckBox == null) {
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

      id = R.id.registerButton;
      MaterialButton registerButton = ViewBindings.findChildViewById(rootView, id);
      if (registerButton == null) {
        break missingId;
      }

      id = R.id.ssidEdit;
      TextInputEditText ssidEdit = ViewBindings.findChildViewById(rootView, id);
      if (ssidEdit == null) {
        break missingId;
      }

      id = R.id.ssidTextInput;
      TextInputLayout ssidTextInput = ViewBindings.findChildViewById(rootView, id);
      if (ssidTextInput == null) {
        break missingId;
      }

      // The root is cast only here, after all nine lookups succeed. A tree with a missing child
      // therefore fails with NullPointerException first, and a complete tree whose root is not a
      // ConstraintLayout fails with ClassCastException.
      return new FragmentSelectConnectionRegisterBinding((ConstraintLayout) rootView, explainText1,
          explainText2, imageView, passwordCheckBox, passwordEdit, passwordTextInput,
          registerButton, ssidEdit, ssidTextInput);
    }
    // Only a break reaches this point; id then holds the first id not found, turned into its
    // package:type/entry resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
