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
 * Binding for a layout whose root is a LinearLayoutCompat with no child views exposed; the only
 * guarantee is the root's type.
 */
@SuppressWarnings("all")
public final class PreferenceMaxRecordableTimeBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  private PreferenceMaxRecordableTimeBinding(@NonNull LinearLayoutCompat rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  /**
   * Inflates a new instance of {@link PreferenceMaxRecordableTimeBinding} from the given
   * {@link LayoutInflater}.
   *
   * @param inflater The LayoutInflater object that can be used to inflate any views in the layout.
   * @return {@link PreferenceMaxRecordableTimeBinding}
   * @see #inflate(LayoutInflater, ViewGroup, boolean)
   */
  @NonNull
  public static PreferenceMaxRecordableTimeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates a new instance of {@link PreferenceMaxRecordableTimeBinding} from the given
   * {@link LayoutInflater}. If {@code attachToParent} is {@code true}, the inflated layout will be
   * automatically attached to {@code parent}.
   *
   * @param inflater The LayoutInflater object that can be used to inflate any views in the layout.
   * @param parent The ViewGroup that the layout will be attached to, must be not {@code null} if
   *     {@code attachToParent} is {@code true}.
   * @param attachToParent Whether the inflated layout will be attached to {@code parent}.
   * @return {@link PreferenceMaxRecordableTimeBinding}
   * @see #inflate(LayoutInflater)
   */
  @NonNull
  public static PreferenceMaxRecordableTimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false lets the parent supply layout params while leaving
    // attachment to the next step.
    View rootView = inflater.inflate(R.layout.preference_max_recordable_time, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws a NullPointerException here, after inflation
      // has already happened.
      parent.addView(rootView);
    }
    return bind(rootView);
  }

  /**
   * Binds a @{@link View} to a {@link PreferenceMaxRecordableTimeBinding}.
   *
   * @param rootView The @{@link View} to bind.
   * @return {@link PreferenceMaxRecordableTimeBinding}
   */
  @NonNull
  public static PreferenceMaxRecordableTimeBinding bind(@NonNull View rootView) {
    Objects.requireNonNull(rootView, "rootView");
    // Any other View class fails this cast with a ClassCastException; the root must be a
    // LinearLayoutCompat.
    return new PreferenceMaxRecordableTimeBinding((LinearLayoutCompat) rootView);
  }
}
