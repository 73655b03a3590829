/*
 * Binds the preference_capture_interval layout, a LinearLayoutCompat root holding minutePicker and
 * secondPicker, each with a suffix text view. inflate hands the inflated root to bind. bind finds
 * leftSuffixText, minutePicker, rightSuffixText and secondPicker in that order and throws a
 * NullPointerException naming the first one absent. No picker range or value is set here; the
 * holder only exposes the views.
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

public final class PreferenceCaptureIntervalBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatTextView leftSuffixText;

  /**
   * Both pickers are typed as android.widget.NumberPicker, so the views under their IDs must be
   * NumberPicker or a subclass.
   */
  @NonNull
  public final NumberPicker minutePicker;

  @NonNull
  public final AppCompatTextView rightSuffixText;

  @NonNull
  public final NumberPicker secondPicker;

  private PreferenceCaptureIntervalBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatTextView leftSuffixText, @NonNull NumberPicker minutePicker,
      @NonNull AppCompatTextView rightSuffixText, @NonNull NumberPicker secondPicker) {
    this.rootView = rootView;
    this.leftSuffixText = leftSuffixText;
    this.minutePicker = minutePicker;
    this.rightSuffixText = rightSuffixText;
    this.secondPicker = secondPicker;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static PreferenceCaptureIntervalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreferenceCaptureIntervalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.preference_capture_interval, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreferenceCaptureIntervalBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.leftSuffixText;
      AppCompatTextView leftSuffixText = ViewBindings.findChildViewById(rootView, id);
      if (leftSuffixText == null) {
        break missingId;
      }

      id = R.id.minutePicker;
      // A view under this ID that is not a NumberPicker throws ClassCastException here rather than
      // the missing-view error.
      NumberPicker minutePicker = ViewBindings.findChildViewById(rootView, id);
      if (minutePicker == null) {
        break missingId;
      }

      id = R.id.rightSuffixText;
      AppCompatTextView rightSuffixText = ViewBindings.findChildViewById(rootView, id);
      if (rightSuffixText == null) {
        break missingId;
      }

      id = R.id.secondPicker;
      NumberPicker secondPicker = ViewBindings.findChildViewById(rootView, id);
      if (secondPicker == null) {
        break missingId;
      }

      return new PreferenceCaptureIntervalBinding((LinearLayoutCompat) rootView, leftSuffixText,
          minutePicker, rightSuffixText, secondPicker);
    }
    // Example: a layout without secondPicker passes the first three lookups and breaks with id
    // equal to R.id.secondPicker, so the message names that ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
