/*
 * Binds the lock dialog layout: a ConstraintLayout root, a text view and a Material button.
 * inflate reads the layout and passes its root to bind, which finds the text and button by id and
 * throws if either is missing.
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
import com.galvitro.R;

public final class DialogLockBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as the root: bind sets it from the root view itself, so it and getRoot() return
   * one instance.
   */
  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final AppCompatTextView lockText;

  @NonNull
  public final MaterialButton okButton;

  private DialogLockBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintLayout, @NonNull AppCompatTextView lockText,
      @NonNull MaterialButton okButton) {
    this.rootView = rootView;
    this.constraintLayout = constraintLayout;
    this.lockText = lockText;
    this.okButton = okButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLockBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; the branch below adds the root to parent only when attachToParent
    // is true, and then parent must be non-null.
    View root = inflater.inflate(R.layout.dialog_lock, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLockBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // The root itself fills the constraintLayout field, so no id lookup or null check applies to
      // it; a root of another type throws ClassCastException at this cast.
      ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

      id = R.id.lockText;
      AppCompatTextView lockText = ViewBindings.findChildViewById(rootView, id);
      if (lockText == null) {
        break missingId;
      }

      id = R.id.okButton;
      MaterialButton okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      return new DialogLockBinding((ConstraintLayout) rootView, constraintLayout, lockText,
          okButton);
    }
    // Only lockText or okButton can be named here, whichever is checked first and missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
