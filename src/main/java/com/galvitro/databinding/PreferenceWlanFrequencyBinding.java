package com.galvitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

import com.galvitro.R;

import java.util.Objects;

/**
 * Binds a layout whose root is a LinearLayoutCompat and exposes no child views.
 */
@SuppressWarnings("all")
public final class PreferenceWlanFrequencyBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  private PreferenceWlanFrequencyBinding(@NonNull LinearLayoutCompat rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  /**
   * Inflates a new instance of {@link PreferenceWlanFrequencyBinding} from the given
   * {@link LayoutInflater}.
   *
   * @param inflater The LayoutInflater object that can be used to inflate any views in the layout.
   * @return {@link PreferenceWlanFrequencyBinding}
   * @see #inflate(LayoutInflater, ViewGroup, boolean)
   */
  @NonNull
  public static PreferenceWlanFrequencyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates a new instance of {@link PreferenceWlanFrequencyBinding} from the given
   * {@link LayoutInflater}. If {@code attachToParent} is {@code true}, the inflated layout will be
   * automatically attached to {@code parent}.
   *
   * @param inflater The LayoutInflater object that can be used to inflate any views in the layout.
   * @param parent The ViewGroup that the layout will be attached to, must be not {@code null} if
   *     {@code attachToParent} is {@code true}.
   * @param attachToParent Whether the inflated layout will be attached to {@code parent}.
   * @return {@link PreferenceWlanFrequencyBinding}
   * @see #inflate(LayoutInflater)
   */
  @NonNull
  public static PreferenceWlanFrequencyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the parent only supplies layout params at this stage.
    View rootView = inflater.inflate(R.layout.preference_wlan_frequency, parent, false);
    if (attachToParent) {
      // With a null parent this call throws a NullPointerException.
      parent.addView(rootView);
    }
    return bind(rootView);
  }

  /**
   * Binds a @{@link View} to a {@link PreferenceWlanFrequencyBinding}.
   *
   * @param rootView The @{@link View} to bind.
   * @return {@link PreferenceWlanFrequencyBinding}
   */
  @NonNull
  public static PreferenceWlanFrequencyBinding bind(@NonNull View rootView) {
    Objects.requireNonNull(rootView, "rootView");
    // Requires the root to be a LinearLayoutCompat, otherwise the cast throws a
    // ClassCastException.
    return new PreferenceWlanFrequencyBinding((LinearLayoutCompat) rootView);
  }
}
