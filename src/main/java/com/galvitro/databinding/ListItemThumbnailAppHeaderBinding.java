/*
 * Binds the list_item_thumbnail_app_header row, a ConstraintLayout root with two date text views,
 * to a holder with typed fields. Both inflate overloads build the row and delegate to bind, which
 * can also take an existing row view. bind resolves dateThumbnailText and then dateTimelineText.
 * It throws a NullPointerException naming the first of them that is missing.
 */
package com.galvitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvitro.R;

public final class ListItemThumbnailAppHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView dateThumbnailText;

  @NonNull
  public final AppCompatTextView dateTimelineText;

  private ListItemThumbnailAppHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView dateThumbnailText,
      @NonNull AppCompatTextView dateTimelineText) {
    this.rootView = rootView;
    this.dateThumbnailText = dateThumbnailText;
    this.dateTimelineText = dateTimelineText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemThumbnailAppHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemThumbnailAppHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so parent only lends layout params. addView runs only when attachToParent
    // is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.list_item_thumbnail_app_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemThumbnailAppHeaderBinding bind(@NonNull View rootView) {
    // Checked before dateTimelineText, so when both are absent only this ID appears in the
    // message.
    AppCompatTextView dateThumbnailText = ViewBindings.findChildViewById(rootView, R.id.dateThumbnailText);
    if (dateThumbnailText == null) {
      throw new NullPointerException(
          "Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.dateThumbnailText)));
    }

    AppCompatTextView dateTimelineText = ViewBindings.findChildViewById(rootView, R.id.dateTimelineText);
    if (dateTimelineText == null) {
      throw new NullPointerException(
          "Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.dateTimelineText)));
    }

    // The root is cast to ConstraintLayout only after both lookups pass, so a wrong root type
    // surfaces as ClassCastException at this point.
    return new ListItemThumbnailAppHeaderBinding((ConstraintLayout) rootView, dateThumbnailText,
        dateTimelineText);
  }
}
