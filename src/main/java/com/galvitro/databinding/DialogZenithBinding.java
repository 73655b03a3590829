/*
 * Gives typed access to the dialog_zenith layout: a ConstraintLayout root holding a text view and
 * a MaterialCheckBox. Both inflate overloads produce the view tree and pass it to bind, which is
 * also the entry point for a tree inflated elsewhere and which throws unless both children are
 * found.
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

import com.google.android.material.checkbox.MaterialCheckBox;
import com.galvitro.R;

public final class DialogZenithBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView messageText;

  @NonNull
  public final MaterialCheckBox zenithCheck;

  private DialogZenithBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView messageText, @NonNull MaterialCheckBox zenithCheck) {
    this.rootView = rootView;
    this.messageText = messageText;
    this.zenithCheck = zenithCheck;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogZenithBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogZenithBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used here only for the root's layout params; attaching is done separately, so
    // the returned binding still wraps the dialog's own root.
    View root = inflater.inflate(R.layout.dialog_zenith, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogZenithBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.messageText;
      AppCompatTextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.zenithCheck;
      MaterialCheckBox zenithCheck = ViewBindings.findChildViewById(rootView, id);
      if (zenithCheck == null) {
        break missingId;
      }

      // Reached only when both lookups return non-null; the root must be a ConstraintLayout or the
      // cast throws.
      return new DialogZenithBinding((ConstraintLayout) rootView, messageText, zenithCheck);
    }
    // If messageText is absent, the zenithCheck lookup never runs and the message names
    // messageText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
