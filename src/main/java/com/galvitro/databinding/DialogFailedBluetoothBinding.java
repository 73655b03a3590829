/*
 * Holds typed references to the five text views of the failed-Bluetooth dialog layout under a
 * ConstraintLayout root. inflate reads the layout and passes its root to bind, which resolves
 * cancel, check, keyboard, message and retry in that order and builds the instance only when each
 * one is found.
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

import com.galvitro.R;

public final class DialogFailedBluetoothBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView cancel;

  @NonNull
  public final AppCompatTextView check;

  @NonNull
  public final AppCompatTextView keyboard;

  @NonNull
  public final AppCompatTextView message;

  @NonNull
  public final AppCompatTextView retry;

  private DialogFailedBluetoothBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView cancel, @NonNull AppCompatTextView check,
      @NonNull AppCompatTextView keyboard, @NonNull AppCompatTextView message,
      @NonNull AppCompatTextView retry) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.check = check;
    this.keyboard = keyboard;
    this.message = message;
    this.retry = retry;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the returned root is detached and carries no container layout
   * params.
   */
  @NonNull
  public static DialogFailedBluetoothBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFailedBluetoothBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false here keeps inflation from attaching; attaching happens below only when asked, and
    // a null parent with attachToParent true throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.dialog_failed_bluetooth, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFailedBluetoothBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // All five views are typed AppCompatTextView, so a view with a matching id but another class
    // fails its assignment with ClassCastException rather than taking this null path.
    missingId: {
      id = R.id.cancel;
      AppCompatTextView cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.check;
      AppCompatTextView check = ViewBindings.findChildViewById(rootView, id);
      if (check == null) {
        break missingId;
      }

      id = R.id.keyboard;
      AppCompatTextView keyboard = ViewBindings.findChildViewById(rootView, id);
      if (keyboard == null) {
        break missingId;
      }

      id = R.id.message;
      AppCompatTextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.retry;
      AppCompatTextView retry = ViewBindings.findChildViewById(rootView, id);
      if (retry == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after every child lookup, so a wrongly
      // typed root fails late with ClassCastException.
      return new DialogFailedBluetoothBinding((ConstraintLayout) rootView, cancel, check, keyboard,
          message, retry);
    }
    // The error names the first absent id in check order; if retry alone is missing, the four
    // earlier lookups succeed and the message ends with retry's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
