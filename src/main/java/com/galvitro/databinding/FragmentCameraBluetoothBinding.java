/*
 * Holds typed references to the views of the fragment_camera_bluetooth layout, so callers can
 * reach its texts, the GPS switch, the two row containers and the BLE button without their own
 * findViewById calls. Both inflate overloads end in the three-argument one, which inflates the
 * layout and hands the tree to bind. Callers can also pass a view tree built elsewhere straight to
 * bind. bind looks up each required id in a fixed order and either builds the binding or throws,
 * naming the first id it could not find, so a returned instance has every field filled.
 */
package com.galvitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.galvitro.R;

public final class FragmentCameraBluetoothBinding implements ViewBinding {
  /**
   * Root of the tree, returned by getRoot. bind casts the view it is given to ScrollView, so the
   * layout's top element has to be one or the cast throws ClassCastException.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final AppCompatTextView bleText;

  @NonNull
  public final AppCompatTextView cameraText;

  @NonNull
  public final AppCompatTextView compatibleModelsText;

  @NonNull
  public final LinearLayoutCompat connectionLinear;

  @NonNull
  public final AppCompatTextView connectionText;

  @NonNull
  public final LinearLayoutCompat gpsLinear;

  @NonNull
  public final SwitchMaterial gpsSwitch;

  @NonNull
  public final AppCompatTextView gpsText;

  @NonNull
  public final AppCompatTextView textView;

  @NonNull
  public final MaterialButton turnBleButton;

  /**
   * Private, so the only way in is bind, which passes each view only after checking it is
   * non-null.
   */
  private FragmentCameraBluetoothBinding(@NonNull ScrollView rootView,
      @NonNull AppCompatTextView bleText, @NonNull AppCompatTextView cameraText,
      @NonNull AppCompatTextView compatibleModelsText,
      @NonNull LinearLayoutCompat connectionLinear, @NonNull AppCompatTextView connectionText,
      @NonNull LinearLayoutCompat gpsLinear, @NonNull SwitchMaterial gpsSwitch,
      @NonNull AppCompatTextView gpsText, @NonNull AppCompatTextView textView,
      @NonNull MaterialButton turnBleButton) {
    this.rootView = rootView;
    this.bleText = bleText;
    this.cameraText = cameraText;
    this.compatibleModelsText = compatibleModelsText;
    this.connectionLinear = connectionLinear;
    this.connectionText = connectionText;
    this.gpsLinear = gpsLinear;
    this.gpsSwitch = gpsSwitch;
    this.gpsText = gpsText;
    this.textView = textView;
    this.turnBleButton = turnBleButton;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCameraBluetoothBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout's layout_ attributes on its root are not turned into
    // LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCameraBluetoothBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is always false here, so a given parent only supplies LayoutParams and
    // the attaching is done by addView below. If attachToParent is true, parent must be non-null
    // or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_camera_bluetooth, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCameraBluetoothBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its id in id before searching, so when a view is missing the break leaves
    // id naming exactly that view. For example, with bleText found and cameraText absent, the
    // block stops at the second step, the message names cameraText, and the later ids are never
    // checked.
    missingId: {
      id = R.id.bleText;
      AppCompatTextView bleText = ViewBindings.findChildViewById(rootView, id);
      if (bleText == null) {
        break missingId;
      }

      id = R.id.cameraText;
      AppCompatTextView cameraText = ViewBindings.findChildViewById(rootView, id);
      if (cameraText == null) {
        break missingId;
      }

      id = R.id.compatibleModelsText;
      AppCompatTextView compatibleModelsText = ViewBindings.findChildViewById(rootView, id);
      if (compatibleModelsText == null) {
        break missingId;
      }

      id = R.id.connectionLinear;
      LinearLayoutCompat connectionLinear = ViewBindings.findChildViewById(rootView, id);
      if (connectionLinear == null) {
        break missingId;
      }

      id = R.id.connectionText;
      AppCompatTextView connectionText = ViewBindings.findChildViewById(rootView, id);
      if (connectionText == null) {
        break missingId;
      }

      id = R.id.gpsLinear;
      LinearLayoutCompat gpsLinear = ViewBindings.findChildViewById(rootView, id);
      if (gpsLinear == null) {
        break missingId;
      }

      id = R.id.gpsSwitch;
      SwitchMaterial gpsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (gpsSwitch == null) {
        break missingId;
      }

      id = R.id.gpsText;
      AppCompatTextView gpsText = ViewBindings.findChildViewById(rootView, id);
      if (gpsText == null) {
        break missingId;
      }

      id = R.id.textView;
      AppCompatTextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.turnBleButton;
      MaterialButton turnBleButton = ViewBindings.findChildViewById(rootView, id);
      if (turnBleButton == null) {
        break missingId;
      }

      return new FragmentCameraBluetoothBinding((ScrollView) rootView, bleText, cameraText,
          compatibleModelsText, connectionLinear, connectionText, gpsLinear, gpsSwitch, gpsText,
          textView, turnBleButton);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message shows
    // a readable name rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
