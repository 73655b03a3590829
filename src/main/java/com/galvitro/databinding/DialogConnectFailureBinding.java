/*
 * Inflates the dialog_connect_failure layout and exposes one image view and one text view. bind
 * looks them up under a LinearLayoutCompat root and returns a binding only if both exist.
 * Otherwise it throws with the missing view's resource name.
 */
package com.galvitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvitro.R;

public final class DialogConnectFailureBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatImageView imageConnectFailureDialog;

  @NonNull
  public final AppCompatTextView textConnectFailureDialog;

  /**
   * Field names are camel case while the layout IDs use underscores: imageConnectFailureDialog is
   * found by R.id.image_connect_failure_dialog, and textConnectFailureDialog by
   * R.id.text_connect_failure_dialog.
   */
  private DialogConnectFailureBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatImageView imageConnectFailureDialog,
      @NonNull AppCompatTextView textConnectFailureDialog) {
    this.rootView = rootView;
    this.imageConnectFailureDialog = imageConnectFailureDialog;
    this.textConnectFailureDialog = textConnectFailureDialog;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogConnectFailureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogConnectFailureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is created detached and attached through addView only when attachToParent is true.
    // That path then needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_connect_failure, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogConnectFailureBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each step records its ID in id before searching. On the first null, the break skips the
    // return, so the message after the block gives the resource name, such as
    // image_connect_failure_dialog, not the field name.
    missingId: {
      id = R.id.image_connect_failure_dialog;
      AppCompatImageView imageConnectFailureDialog = ViewBindings.findChildViewById(rootView, id);
      if (imageConnectFailureDialog == null) {
        break missingId;
      }

      id = R.id.text_connect_failure_dialog;
      AppCompatTextView textConnectFailureDialog = ViewBindings.findChildViewById(rootView, id);
      if (textConnectFailureDialog == null) {
        break missingId;
      }

      return new DialogConnectFailureBinding((LinearLayoutCompat) rootView,
          imageConnectFailureDialog, textConnectFailureDialog);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
