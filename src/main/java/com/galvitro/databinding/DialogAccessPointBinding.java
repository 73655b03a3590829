/*
 * Inflates the dialog_access_point layout and exposes its SSID and password text fields, their
 * TextInputLayout wrappers and a security spinner. bind resolves the five children in a fixed
 * order. It either returns a binding holding all of them or throws naming the first missing ID.
 * The root must be a LinearLayoutCompat, and both inflate overloads only build the view tree and
 * delegate to bind.
 */
package com.galvitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvitro.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class DialogAccessPointBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final TextInputEditText passwordEdit;

  @NonNull
  public final TextInputLayout passwordTextInput;

  @NonNull
  public final AppCompatSpinner securitySpinner;

  @NonNull
  public final TextInputEditText ssidEdit;

  @NonNull
  public final TextInputLayout ssidTextInput;

  /**
   * Only bind calls this constructor, so every field of an existing binding is a non-null view
   * found in the inflated tree.
   */
  private DialogAccessPointBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull TextInputEditText passwordEdit, @NonNull TextInputLayout passwordTextInput,
      @NonNull AppCompatSpinner securitySpinner, @NonNull TextInputEditText ssidEdit,
      @NonNull TextInputLayout ssidTextInput) {
    this.rootView = rootView;
    this.passwordEdit = passwordEdit;
    this.passwordTextInput = passwordTextInput;
    this.securitySpinner = securitySpinner;
    this.ssidEdit = ssidEdit;
    this.ssidTextInput = ssidTextInput;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAccessPointBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAccessPointBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so attaching, when requested, happens exactly once through
    // addView. With attachToParent true and a null parent, that call throws.
    View root = inflater.inflate(R.layout.dialog_access_point, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAccessPointBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id tracks the lookup in progress. For example, if passwordEdit and passwordTextInput are
    // found but securitySpinner is not, the break leaves id equal to R.id.securitySpinner and the
    // exception names that ID. In that case ssidEdit and ssidTextInput are never searched.
    missingId: {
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

      id = R.id.securitySpinner;
      AppCompatSpinner securitySpinner = ViewBindings.findChildViewById(rootView, id);
      if (securitySpinner == null) {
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

      // Reached only after all five lookups succeed. A root that is not a LinearLayoutCompat
      // throws ClassCastException here.
      return new DialogAccessPointBinding((LinearLayoutCompat) rootView, passwordEdit,
          passwordTextInput, securitySpinner, ssidEdit, ssidTextInput);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
