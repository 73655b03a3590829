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
import com.galvitro.R;

/**
 * Binds the on and off radio buttons of the auto strength setting together with their radio group.
 */
@SuppressWarnings("all")
public final class PreferenceWhiteBalanceAutoStrengthBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final MaterialRadioButton whiteBalanceAutoStrengthOff;

  @NonNull
  public final MaterialRadioButton whiteBalanceAutoStrengthOn;

  @NonNull
  public final RadioGroup whiteBalanceAutoStrengthRadioGroup;

  private PreferenceWhiteBalanceAutoStrengthBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull MaterialRadioButton whiteBalanceAutoStrengthOff,
      @NonNull MaterialRadioButton whiteBalanceAutoStrengthOn,
      @NonNull RadioGroup whiteBalanceAutoStrengthRadioGroup) {
    this.rootView = rootView;
    this.whiteBalanceAutoStrengthOff = whiteBalanceAutoStrengthOff;
    this.whiteBalanceAutoStrengthOn = whiteBalanceAutoStrengthOn;
    this.whiteBalanceAutoStrengthRadioGroup = whiteBalanceAutoStrengthRadioGroup;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  /**
   * Inflates a new instance of {@link PreferenceWhiteBalanceAutoStrengthBinding} from the given
   * {@link LayoutInflater}.
   *
   * @param inflater The LayoutInflater object that can be used to inflate any views in the layout.
   * @return {@link PreferenceWhiteBalanceAutoStrengthBinding}
   * @see #inflate(LayoutInflater, ViewGroup, boolean)
   */
  @NonNull
  public static PreferenceWhiteBalanceAutoStrengthBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates a new instance of {@link PreferenceWhiteBalanceAutoStrengthBinding} from the given
   * {@link LayoutInflater}. If {@code attachToParent} is {@code true}, the inflated layout will be
   * automatically attached to {@code parent}.
   *
   * @param inflater The LayoutInflater object that can be used to inflate any views in the layout.
   * @param parent The ViewGroup that the layout will be attached to, must be not {@code null} if
   *     {@code attachToParent} is {@code true}.
   * @param attachToParent Whether the inflated layout will be attached to {@code parent}.
   * @return {@link PreferenceWhiteBalanceAutoStrengthBinding}
   * @see #inflate(LayoutInflater)
   */
  @NonNull
  public static PreferenceWhiteBalanceAutoStrengthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so the parent's layout params still apply; attachment happens only
    // below.
    View rootView = inflater.inflate(R.layout.preference_white_balance_auto_strength, parent, false);
    if (attachToParent) {
      // Throws a NullPointerException if parent is null and attachToParent is true.
      parent.addView(rootView);
    }
    return bind(rootView);
  }

  /**
   * Binds a @{@link View} to a {@link PreferenceWhiteBalanceAutoStrengthBinding}.
   *
   * @param rootView The @{@link View} to bind.
   * @return {@link PreferenceWhiteBalanceAutoStrengthBinding}
   */
  @NonNull
  public static PreferenceWhiteBalanceAutoStrengthBinding bind(@NonNull View rootView) {
    // Keeps the last ID tried so the failure path can report exactly which view was missing.
    int id;
    // The labeled block exits at the first null lookup, so only the first missing view is
    // reported.
    missingId: {
      id = R.id.whiteBalanceAutoStrengthOff;
      MaterialRadioButton whiteBalanceAutoStrengthOff = ViewBindings.findChildViewById(rootView, id);
      if (whiteBalanceAutoStrengthOff == null) {
        break missingId;
      }

      id = R.id.whiteBalanceAutoStrengthOn;
      MaterialRadioButton whiteBalanceAutoStrengthOn = ViewBindings.findChildViewById(rootView, id);
      if (whiteBalanceAutoStrengthOn == null) {
        break missingId;
      }

      id = R.id.whiteBalanceAutoStrengthRadioGroup;
      RadioGroup whiteBalanceAutoStrengthRadioGroup = ViewBindings.findChildViewById(rootView, id);
      if (whiteBalanceAutoStrengthRadioGroup == null) {
        break missingId;
      }

      // Reached only after all three lookups succeed; a root that is not a LinearLayoutCompat
      // throws a ClassCastException.
      return new PreferenceWhiteBalanceAutoStrengthBinding((LinearLayoutCompat) rootView,
          whiteBalanceAutoStrengthOff, whiteBalanceAutoStrengthOn,
          whiteBalanceAutoStrengthRadioGroup);
    }
    // Resolving the ID into a resource name makes the error point at the layout entry that no
    // longer matches.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
