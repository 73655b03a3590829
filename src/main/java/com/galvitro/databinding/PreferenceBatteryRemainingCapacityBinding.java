/*
 * Holds the four child views of the preference_battery_remaining_capacity layout, whose root is a
 * LinearLayoutCompat. The inflate overloads inflate the layout detached, optionally add it to the
 * parent, then call bind. bind looks up batteryLevelText, batteryStateImage,
 * batteryStateImageWithoutLevelImage and batteryTitle in that order. It constructs the holder only
 * when all four are present, and otherwise throws a NullPointerException naming the first view
 * missing.
 */
package com.galvitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvitro.R;

public final class PreferenceBatteryRemainingCapacityBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatTextView batteryLevelText;

  @NonNull
  public final AppCompatImageView batteryStateImage;

  /**
   * batteryStateImage and batteryStateImageWithoutLevelImage have distinct IDs, and bind requires
   * both to exist in the layout.
   */
  @NonNull
  public final AppCompatImageView batteryStateImageWithoutLevelImage;

  @NonNull
  public final AppCompatTextView batteryTitle;

  private PreferenceBatteryRemainingCapacityBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatTextView batteryLevelText, @NonNull AppCompatImageView batteryStateImage,
      @NonNull AppCompatImageView batteryStateImageWithoutLevelImage,
      @NonNull AppCompatTextView batteryTitle) {
    this.rootView = rootView;
    this.batteryLevelText = batteryLevelText;
    this.batteryStateImage = batteryStateImage;
    this.batteryStateImageWithoutLevelImage = batteryStateImageWithoutLevelImage;
    this.batteryTitle = batteryTitle;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static PreferenceBatteryRemainingCapacityBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): no container layout params and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreferenceBatteryRemainingCapacityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.preference_battery_remaining_capacity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreferenceBatteryRemainingCapacityBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // The labeled block lets any failed lookup jump past the return to the shared error code, with
    // id still holding the ID that failed.
    missingId: {
      id = R.id.batteryLevelText;
      AppCompatTextView batteryLevelText = ViewBindings.findChildViewById(rootView, id);
      if (batteryLevelText == null) {
        break missingId;
      }

      id = R.id.batteryStateImage;
      AppCompatImageView batteryStateImage = ViewBindings.findChildViewById(rootView, id);
      if (batteryStateImage == null) {
        break missingId;
      }

      id = R.id.batteryStateImageWithoutLevelImage;
      AppCompatImageView batteryStateImageWithoutLevelImage = ViewBindings.findChildViewById(rootView, id);
      if (batteryStateImageWithoutLevelImage == null) {
        break missingId;
      }

      id = R.id.batteryTitle;
      AppCompatTextView batteryTitle = ViewBindings.findChildViewById(rootView, id);
      if (batteryTitle == null) {
        break missingId;
      }

      // The root must be a LinearLayoutCompat. Any other type throws ClassCastException here, even
      // though all four children were found.
      return new PreferenceBatteryRemainingCapacityBinding((LinearLayoutCompat) rootView,
          batteryLevelText, batteryStateImage, batteryStateImageWithoutLevelImage, batteryTitle);
    }
    // Example: if only batteryTitle is missing, the first three lookups succeed, id ends as
    // R.id.batteryTitle, and the message reports that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
