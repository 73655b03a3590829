/*
 * Binds the preference_exposure_delay layout, a LinearLayoutCompat root holding one NumberPicker
 * and the rightSuffixLabel text. inflate passes the root to bind. bind finds numberPicker, then
 * rightSuffixLabel, and builds the holder, or throws a NullPointerException naming the first
 * missing ID.
 */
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

public final class PreferenceExposureDelayBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final NumberPicker numberPicker;

  @NonNull
  public final AppCompatTextView rightSuffixLabel;

  private PreferenceExposureDelayBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull NumberPicker numberPicker, @NonNull AppCompatTextView rightSuffixLabel) {
    this.rootView = rootView;
    this.numberPicker = numberPicker;
    this.rightSuffixLabel = rightSuffixLabel;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static PreferenceExposureDelayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreferenceExposureDelayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is left to the addView call below, so bind always receives the layout's root. A
    // parent, when given, still supplies layout params.
    View root = inflater.inflate(R.layout.preference_exposure_delay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreferenceExposureDelayBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.numberPicker;
      NumberPicker numberPicker = ViewBindings.findChildViewById(rootView, id);
      if (numberPicker == null) {
        break missingId;
      }

      // Set before the lookup, so a missing label is reported as rightSuffixLabel even though
      // numberPicker was found.
      id = R.id.rightSuffixLabel;
      AppCompatTextView rightSuffixLabel = ViewBindings.findChildViewById(rootView, id);
      if (rightSuffixLabel == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a LinearLayoutCompat.
      return new PreferenceExposureDelayBinding((LinearLayoutCompat) rootView, numberPicker,
          rightSuffixLabel);
    }
    // Reached only by a break from the block above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
