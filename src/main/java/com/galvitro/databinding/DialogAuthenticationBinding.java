/*
 * Inflates the dialog_authentication layout and exposes a password input field and a text view
 * named thetaNameText. bind finds both under a LinearLayoutCompat root. It either returns a
 * binding holding them or throws naming the first missing ID.
 */
package com.galvitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvitro.R;
import com.google.android.material.textfield.TextInputEditText;

public final class DialogAuthenticationBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final TextInputEditText passwordEdit;

  @NonNull
  public final AppCompatTextView thetaNameText;

  /**
   * Private, so instances exist only through bind, and each field is a view already found in the
   * tree.
   */
  private DialogAuthenticationBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull TextInputEditText passwordEdit, @NonNull AppCompatTextView thetaNameText) {
    this.rootView = rootView;
    this.passwordEdit = passwordEdit;
    this.thetaNameText = thetaNameText;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAuthenticationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAuthenticationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches. The separate addView call does that when attachToParent is true,
    // and it then requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_authentication, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAuthenticationBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookup order is passwordEdit, then thetaNameText. The first null ends the block with id
    // naming that view, and the exception after the block reports it. For example, a layout
    // lacking only thetaNameText yields a message with that resource's name.
    missingId: {
      id = R.id.passwordEdit;
      TextInputEditText passwordEdit = ViewBindings.findChildViewById(rootView, id);
      if (passwordEdit == null) {
        break missingId;
      }

      id = R.id.thetaNameText;
      AppCompatTextView thetaNameText = ViewBindings.findChildViewById(rootView, id);
      if (thetaNameText == null) {
        break missingId;
      }

      return new DialogAuthenticationBinding((LinearLayoutCompat) rootView, passwordEdit,
          thetaNameText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
