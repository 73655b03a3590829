/*
 * Binds the fragment_camera_version layout to typed fields for five text views and one
 * LinearLayoutCompat row, under a ConstraintLayout root. inflate produces the view tree and defers
 * to bind. bind checks the six ids in a fixed order and throws on the first missing one, so
 * callers can use every field without null checks.
 */
package com.galvitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvitro.R;

public final class FragmentCameraVersionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView firmwareVersionText;

  @NonNull
  public final AppCompatTextView ipAddressText;

  @NonNull
  public final AppCompatTextView modelText;

  @NonNull
  public final AppCompatTextView serialNumberText;

  /**
   * Both this container and wlanMacAddressText are required; bind fails if either id is absent.
   */
  @NonNull
  public final LinearLayoutCompat wlanMacAddressLinear;

  @NonNull
  public final AppCompatTextView wlanMacAddressText;

  private FragmentCameraVersionBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView firmwareVersionText, @NonNull AppCompatTextView ipAddressText,
      @NonNull AppCompatTextView modelText, @NonNull AppCompatTextView serialNumberText,
      @NonNull LinearLayoutCompat wlanMacAddressLinear,
      @NonNull AppCompatTextView wlanMacAddressText) {
    this.rootView = rootView;
    this.firmwareVersionText = firmwareVersionText;
    this.ipAddressText = ipAddressText;
    this.modelText = modelText;
    this.serialNumberText = serialNumberText;
    this.wlanMacAddressLinear = wlanMacAddressLinear;
    this.wlanMacAddressText = wlanMacAddressText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCameraVersionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCameraVersionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches. With attachToParent true and parent null, addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.fragment_camera_version, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCameraVersionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The six checks run in the order the fields are declared. If only serialNumberText and
    // wlanMacAddressText were missing, the fourth check breaks first and the message names
    // serialNumberText.
    missingId: {
      id = R.id.firmwareVersionText;
      AppCompatTextView firmwareVersionText = ViewBindings.findChildViewById(rootView, id);
      if (firmwareVersionText == null) {
        break missingId;
      }

      id = R.id.ipAddressText;
      AppCompatTextView ipAddressText = ViewBindings.findChildViewById(rootView, id);
      if (ipAddressText == null) {
        break missingId;
      }

      id = R.id.modelText;
      AppCompatTextView modelText = ViewBindings.findChildViewById(rootView, id);
      if (modelText == null) {
        break missingId;
      }

      id = R.id.serialNumberText;
      AppCompatTextView serialNumberText = ViewBindings.findChildViewById(rootView, id);
      if (serialNumberText == null) {
        break missingId;
      }

      id = R.id.wlanMacAddressLinear;
      LinearLayoutCompat wlanMacAddressLinear = ViewBindings.findChildViewById(rootView, id);
      if (wlanMacAddressLinear == null) {
        break missingId;
      }

      id = R.id.wlanMacAddressText;
      AppCompatTextView wlanMacAddressText = ViewBindings.findChildViewById(rootView, id);
      if (wlanMacAddressText == null) {
        break missingId;
      }

      // The cast needs the root to be a ConstraintLayout; otherwise ClassCastException is thrown
      // even though every child was found.
      return new FragmentCameraVersionBinding((ConstraintLayout) rootView, firmwareVersionText,
          ipAddressText, modelText, serialNumberText, wlanMacAddressLinear, wlanMacAddressText);
    }
    // getResourceName gives a package:type/entry string for id, which is appended to the fixed
    // prefix to form the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
