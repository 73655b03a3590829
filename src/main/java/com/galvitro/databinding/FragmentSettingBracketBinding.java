/*
 * Gives typed, non-null access to the fragment_setting_bracket layout. By name, its fields come in
 * pairs of a LinearLayoutCompat and an AppCompatTextView for aperture, colour temperature, ISO and
 * shutter speed, alongside an MjpegView, a parameter control container and a reset button. inflate
 * creates the tree and passes it to bind, or a caller hands bind an existing tree. bind resolves
 * the eleven children by id in declaration order, and only if all exist does it build an instance.
 * Otherwise it throws a NullPointerException naming the first id not found.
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

import com.google.android.material.button.MaterialButton;
import com.galvitro.R;
import com.galvitro.ui.view.MjpegView;

public final class FragmentSettingBracketBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot; it is the view given to bind, cast to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayoutCompat apertureLinear;

  @NonNull
  public final AppCompatTextView apertureText;

  @NonNull
  public final LinearLayoutCompat colorTemperatureLinear;

  @NonNull
  public final AppCompatTextView colorTemperatureText;

  @NonNull
  public final LinearLayoutCompat isoLinear;

  @NonNull
  public final AppCompatTextView isoText;

  /**
   * The declared type is the app's own MjpegView. A view under this id that is a different class
   * is not handled by the null check below.
   */
  @NonNull
  public final MjpegView mjpegView;

  @NonNull
  public final LinearLayoutCompat parameterControlLinear;

  @NonNull
  public final MaterialButton resetButton;

  @NonNull
  public final LinearLayoutCompat shutterSpeedLinear;

  @NonNull
  public final AppCompatTextView shutterSpeedText;

  /**
   * Private so that instances exist only after bind has confirmed that every view is present.
   */
  private FragmentSettingBracketBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayoutCompat apertureLinear, @NonNull AppCompatTextView apertureText,
      @NonNull LinearLayoutCompat colorTemperatureLinear,
      @NonNull AppCompatTextView colorTemperatureText, @NonNull LinearLayoutCompat isoLinear,
      @NonNull AppCompatTextView isoText, @NonNull MjpegView mjpegView,
      @NonNull LinearLayoutCompat parameterControlLinear, @NonNull MaterialButton resetButton,
      @NonNull LinearLayoutCompat shutterSpeedLinear,
      @NonNull AppCompatTextView shutterSpeedText) {
    this.rootView = rootView;
    this.apertureLinear = apertureLinear;
    this.apertureText = apertureText;
    this.colorTemperatureLinear = colorTemperatureLinear;
    this.colorTemperatureText = colorTemperatureText;
    this.isoLinear = isoLinear;
    this.isoText = isoText;
    this.mjpegView = mjpegView;
    this.parameterControlLinear = parameterControlLinear;
    this.resetButton = resetButton;
    this.shutterSpeedLinear = shutterSpeedLinear;
    this.shutterSpeedText = shutterSpeedText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root is neither attached nor given layout params from a
   * container.
   */
  @NonNull
  public static FragmentSettingBracketBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingBracketBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent only supplies layout params here. With attachToParent true, parent must be
    // non-null, because the next step calls addView on it.
    View root = inflater.inflate(R.layout.fragment_setting_bracket, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingBracketBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // The checks stop at the first absent view. For example, if both isoText and resetButton are
    // missing, id is left at R.id.isoText and only that name reaches the message.
    missingId: {
      id = R.id.apertureLinear;
      LinearLayoutCompat apertureLinear = ViewBindings.findChildViewById(rootView, id);
      if (apertureLinear == null) {
        break missingId;
      }

      id = R.id.apertureText;
      AppCompatTextView apertureText = ViewBindings.findChildViewById(rootView, id);
      if (apertureText == null) {
        break missingId;
      }

      id = R.id.colorTemperatureLinear;
      LinearLayoutCompat colorTemperatureLinear = ViewBindings.findChildViewById(rootView, id);
      if (colorTemperatureLinear == null) {
        break missingId;
      }

      id = R.id.colorTemperatureText;
      AppCompatTextView colorTemperatureText = ViewBindings.findChildViewById(rootView, id);
      if (colorTemperatureText == null) {
        break missingId;
      }

      id = R.id.isoLinear;
      LinearLayoutCompat isoLinear = ViewBindings.findChildViewById(rootView, id);
      if (isoLinear == null) {
        break missingId;
      }

      id = R.id.isoText;
      AppCompatTextView isoText = ViewBindings.findChildViewById(rootView, id);
      if (isoText == null) {
        break missingId;
      }

      // The custom view is looked up like the platform widgets; a missing one ends the chain here
      // and is reported as mjpegView.
      id = R.id.mjpegView;
      MjpegView mjpegView = ViewBindings.findChildViewById(rootView, id);
      if (mjpegView == null) {
        break missingId;
      }

      id = R.id.parameterControlLinear;
      LinearLayoutCompat parameterControlLinear = ViewBindings.findChildViewById(rootView, id);
      if (parameterControlLinear == null) {
        break missingId;
      }

      id = R.id.resetButton;
      MaterialButton resetButton = ViewBindings.findChildViewById(rootView, id);
      if (resetButton == null) {
        break missingId;
      }

      id = R.id.shutterSpeedLinear;
      LinearLayoutCompat shutterSpeedLinear = ViewBindings.findChildViewById(rootView, id);
      if (shutterSpeedLinear == null) {
        break missingId;
      }

      id = R.id.shutterSpeedText;
      AppCompatTextView shutterSpeedText = ViewBindings.findChildViewById(rootView, id);
      if (shutterSpeedText == null) {
        break missingId;
      }

      // Reached only after all eleven lookups succeed. The root is cast only here, so a complete
      // tree whose root is not a ConstraintLayout fails with ClassCastException.
      return new FragmentSettingBracketBinding((ConstraintLayout) rootView, apertureLinear,
          apertureText, colorTemperatureLinear, colorTemperatureText, isoLinear, isoText, mjpegView,
          parameterControlLinear, resetButton, shutterSpeedLinear, shutterSpeedText);
    }
    // Reached only by a break, with id holding the first missing id. It is rendered as a
    // package:type/entry resource name, ending in id/mjpegView when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
