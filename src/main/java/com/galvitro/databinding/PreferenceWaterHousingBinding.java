package com.galvitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.galvitro.R;

/**
 * Binds the water housing switch, its radio group and the land and underwater radio buttons.
 */
@SuppressWarnings("all")
public final class PreferenceWaterHousingBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final MaterialRadioButton landRadio;

  @NonNull
  public final MaterialRadioButton underWaterRadio;

  @NonNull
  public final RadioGroup waterHousingRadioGroup;

  @NonNull
  public final SwitchMaterial waterHousingSwitch;

  private PreferenceWaterHousingBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull MaterialRadioButton landRadio, @NonNull MaterialRadioButton underWaterRadio,
      @NonNull RadioGroup waterHousingRadioGroup, @NonNull SwitchMaterial waterHousingSwitch) {
    this.rootView = rootView;
    this.landRadio = landRadio;
    this.underWaterRadio = underWaterRadio;
    this.waterHousingRadioGroup = waterHousingRadioGroup;
    this.waterHousingSwitch = waterHousingSwitch;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  /**
   * Inflates a new instance of {@link PreferenceWaterHousingBinding} from the given
   * {@link LayoutInflater}.
   *
   * @param inflater The LayoutInflater object that can be used to inflate any views in the layout.
   * @return {@link PreferenceWaterHousingBinding}
   * @see #inflate(LayoutInflater, ViewGroup, boolean)
   */
  @NonNull
  public static PreferenceWaterHousingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates a new instance of {@link PreferenceWaterHousingBinding} from the given
   * {@link LayoutInflater}. If {@code attachToParent} is {@code true}, the inflated layout will be
   * automatically attached to {@code parent}.
   *
   * @param inflater The LayoutInflater object that can be used to inflate any views in the layout.
   * @param parent The ViewGroup that the layout will be attached to, must be not {@code null} if
   *     {@code attachToParent} is {@code true}.
   * @param attachToParent Whether the inflated layout will be attached to {@code parent}.
   * @return {@link PreferenceWaterHousingBinding}
   * @see #inflate(LayoutInflater)
   */
  @NonNull
  public static PreferenceWaterHousingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that, when asked to, the parent adds the view exactly once.
    View rootView = inflater.inflate(R.layout.preference_water_housing, parent, false);
    if (attachToParent) {
      // A null parent at this point throws a NullPointerException.
      parent.addView(rootView);
    }
    return bind(rootView);
  }

  /**
   * Binds a @{@link View} to a {@link PreferenceWaterHousingBinding}.
   *
   * @param rootView The @{@link View} to bind.
   * @return {@link PreferenceWaterHousingBinding}
   */
  @NonNull
  public static PreferenceWaterHousingBinding bind(@NonNull View rootView) {
    // Tracks the ID being looked up so the exception below can name the view that failed.
    int id;
    // Checks run in declaration order and stop at the first missing view; the later IDs are never
    // checked.
    missingId: {
      id = R.id.landRadio;
      MaterialRadioButton landRadio = ViewBindings.findChildViewById(rootView, id);
      if (landRadio == null) {
        break missingId;
      }

      id = R.id.underWaterRadio;
      MaterialRadioButton underWaterRadio = ViewBindings.findChildViewById(rootView, id);
      if (underWaterRadio == null) {
        break missingId;
      }

      id = R.id.waterHousingRadioGroup;
      RadioGroup waterHousingRadioGroup = ViewBindings.findChildViewById(rootView, id);
      if (waterHousingRadioGroup == null) {
        break missingId;
      }

      id = R.id.waterHousingSwitch;
      SwitchMaterial waterHousingSwitch = ViewBindings.findChildViewById(rootView, id);
      if (waterHousingSwitch == null) {
        break missingId;
      }

      // Every required child is non-null here; the root cast still requires a LinearLayoutCompat.
      return new PreferenceWaterHousingBinding((LinearLayoutCompat) rootView, landRadio,
          underWaterRadio, waterHousingRadioGroup, waterHousingSwitch);
    }
    // Turns the numeric ID into a readable resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
