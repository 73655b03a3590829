/*
 * Inflates the dialog_alert_file_size layout and exposes its single checkbox, doNotShowAgain. bind
 * finds the checkbox under a root that must be a LinearLayoutCompat, and throws with its resource
 * name if it is absent.
 */
package com.galvitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvitro.R;
import com.google.android.material.checkbox.MaterialCheckBox;

public final class DialogAlertFileSizeBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final MaterialCheckBox doNotShowAgain;

  private DialogAlertFileSizeBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull MaterialCheckBox doNotShowAgain) {
    this.rootView = rootView;
    this.doNotShowAgain = doNotShowAgain;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAlertFileSizeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAlertFileSizeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is created detached and added to parent by addView only when attachToParent is
    // true. So parent may be null only when that flag is false.
    View root = inflater.inflate(R.layout.dialog_alert_file_size, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAlertFileSizeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // With a single lookup the labeled block has two exits: the return on success, or the break
    // that falls through to the code building the error message from id.
    missingId: {
      id = R.id.doNotShowAgain;
      MaterialCheckBox doNotShowAgain = ViewBindings.findChildViewById(rootView, id);
      if (doNotShowAgain == null) {
        break missingId;
      }

      return new DialogAlertFileSizeBinding((LinearLayoutCompat) rootView, doNotShowAgain);
    }
    // getResourceName resolves the ID through the root's resources, so the exception shows a
    // readable name instead of an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
