package com.galvitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvitro.R;

/**
 * Binds the two interval rows of the time shift layout; each row has a container, a NumberPicker,
 * a title and a suffix text.
 */
@SuppressWarnings("all")
public final class PreferenceTimeShiftIntervalBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final LinearLayoutCompat firstIntervalLinear;

  @NonNull
  public final NumberPicker firstIntervalPicker;

  @NonNull
  public final AppCompatTextView firstIntervalTittle;

  @NonNull
  public final AppCompatTextView firstSuffixText;

  @NonNull
  public final LinearLayoutCompat secondIntervalLinear;

  @NonNull
  public final NumberPicker secondIntervalPicker;

  @NonNull
  public final AppCompatTextView secondIntervalTittle;

  @NonNull
  public final AppCompatTextView secondSuffixText;

  private PreferenceTimeShiftIntervalBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull LinearLayoutCompat firstIntervalLinear, @NonNull NumberPicker firstIntervalPicker,
      @NonNull AppCompatTextView firstIntervalTittle, @NonNull AppCompatTextView firstSuffixText,
      @NonNull LinearLayoutCompat secondIntervalLinear,
      @NonNull NumberPicker secondIntervalPicker,
      @NonNull AppCompatTextView secondIntervalTittle,
      @NonNull AppCompatTextView secondSuffixText) {
    this.rootView = rootView;
    this.firstIntervalLinear = firstIntervalLinear;
    this.firstIntervalPicker = firstIntervalPicker;
    this.firstIntervalTittle = firstIntervalTittle;
    this.firstSuffixText = firstSuffixText;
    this.secondIntervalLinear = secondIntervalLinear;
    this.secondIntervalPicker = secondIntervalPicker;
    this.secondIntervalTittle = secondIntervalTittle;
    this.secondSuffixText = secondSuffixText;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  /**
   * Inflates a new instance of {@link PreferenceTimeShiftIntervalBinding} from the given
   * {@link LayoutInflater}.
   *
   * @param inflater The LayoutInflater object that can be used to inflate any views in the layout.
   * @return {@link PreferenceTimeShiftIntervalBinding}
   * @see #inflate(LayoutInflater, ViewGroup, boolean)
   */
  @NonNull
  public static PreferenceTimeShiftIntervalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates a new instance of {@link PreferenceTimeShiftIntervalBinding} from the given
   * {@link LayoutInflater}. If {@code attachToParent} is {@code true}, the inflated layout will be
   * automatically attached to {@code parent}.
   *
   * @param inflater The LayoutInflater object that can be used to inflate any views in the layout.
   * @param parent The ViewGroup that the layout will be attached to, must be not {@code null} if
   *     {@code attachToParent} is {@code true}.
   * @param attachToParent Whether the inflated layout will be attached to {@code parent}.
   * @return {@link PreferenceTimeShiftIntervalBinding}
   * @see #inflate(LayoutInflater)
   */
  @NonNull
  public static PreferenceTimeShiftIntervalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; attachment happens below, so the view is added
    // to the parent at most once.
    View rootView = inflater.inflate(R.layout.preference_time_shift_interval, parent, false);
    if (attachToParent) {
      // Throws a NullPointerException when parent is null and attachToParent is true.
      parent.addView(rootView);
    }
    return bind(rootView);
  }

  /**
   * Binds a @{@link View} to a {@link PreferenceTimeShiftIntervalBinding}.
   *
   * @param rootView The @{@link View} to bind.
   * @return {@link PreferenceTimeShiftIntervalBinding}
   */
  @NonNull
  public static PreferenceTimeShiftIntervalBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up so that, after a break, the error names the first view that was
    // missing.
    int id;
    // Lookups run in field order and the first null stops the rest, so at most one missing ID is
    // reported per call.
    missingId: {
      id = R.id.firstIntervalLinear;
      LinearLayoutCompat firstIntervalLinear = ViewBindings.findChildViewById(rootView, id);
      if (firstIntervalLinear == null) {
        break missingId;
      }

      id = R.id.firstIntervalPicker;
      NumberPicker firstIntervalPicker = ViewBindings.findChildViewById(rootView, id);
      if (firstIntervalPicker == null) {
        break missingId;
      }

      id = R.id.firstIntervalTittle;
      AppCompatTextView firstIntervalTittle = ViewBindings.findChildViewById(rootView, id);
      if (firstIntervalTittle == null) {
        break missingId;
      }

      id = R.id.firstSuffixText;
      AppCompatTextView firstSuffixText = ViewBindings.findChildViewById(rootView, id);
      if (firstSuffixText == null) {
        break missingId;
      }

      id = R.id.secondIntervalLinear;
      LinearLayoutCompat secondIntervalLinear = ViewBindings.findChildViewById(rootView, id);
      if (secondIntervalLinear == null) {
        break missingId;
      }

      id = R.id.secondIntervalPicker;
      NumberPicker secondIntervalPicker = ViewBindings.findChildViewById(rootView, id);
      if (secondIntervalPicker == null) {
        break missingId;
      }

      id = R.id.secondIntervalTittle;
      AppCompatTextView secondIntervalTittle = ViewBindings.findChildViewById(rootView, id);
      if (secondIntervalTittle == null) {
        break missingId;
      }

      id = R.id.secondSuffixText;
      AppCompatTextView secondSuffixText = ViewBindings.findChildViewById(rootView, id);
      if (secondSuffixText == null) {
        break missingId;
      }

      // Reached only when all eight views were found; a root that is not a LinearLayoutCompat
      // still fails this cast.
      return new PreferenceTimeShiftIntervalBinding((LinearLayoutCompat) rootView,
          firstIntervalLinear, firstIntervalPicker, firstIntervalTittle, firstSuffixText,
          secondIntervalLinear, secondIntervalPicker, secondIntervalTittle, secondSuffixText);
    }
    // The resource name of the missing ID goes into the message, which makes a layout that no
    // longer matches the binding easy to find.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
