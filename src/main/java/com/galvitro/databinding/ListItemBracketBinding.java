/*
 * Binds the list_item_bracket layout, a LinearLayoutCompat row holding five text views and one
 * image view, with the root also exposed as linearLayout. inflate builds the row and passes its
 * root to bind, which resolves each child by id and returns them as public fields. Passing a
 * parent with attachToParent false gives the row layout params from that parent without adding the
 * row to it.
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

public final class ListItemBracketBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatTextView apertureText;

  @NonNull
  public final AppCompatTextView colorTemperatureText;

  @NonNull
  public final AppCompatImageView dragImage;

  @NonNull
  public final AppCompatTextView indexText;

  @NonNull
  public final AppCompatTextView isoText;

  /**
   * The root itself, so linearLayout and getRoot() return the same object.
   */
  @NonNull
  public final LinearLayoutCompat linearLayout;

  @NonNull
  public final AppCompatTextView shutterSpeedText;

  private ListItemBracketBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatTextView apertureText, @NonNull AppCompatTextView colorTemperatureText,
      @NonNull AppCompatImageView dragImage, @NonNull AppCompatTextView indexText,
      @NonNull AppCompatTextView isoText, @NonNull LinearLayoutCompat linearLayout,
      @NonNull AppCompatTextView shutterSpeedText) {
    this.rootView = rootView;
    this.apertureText = apertureText;
    this.colorTemperatureText = colorTemperatureText;
    this.dragImage = dragImage;
    this.indexText = indexText;
    this.isoText = isoText;
    this.linearLayout = linearLayout;
    this.shutterSpeedText = shutterSpeedText;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemBracketBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemBracketBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_bracket, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemBracketBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the exception below with its id.
    int id;
    missingId: {
      // Children are searched in this order: apertureText, colorTemperatureText, dragImage,
      // indexText, isoText, then shutterSpeedText. The first miss ends bind, so a row lacking both
      // isoText and shutterSpeedText reports only isoText.
      id = R.id.apertureText;
      AppCompatTextView apertureText = ViewBindings.findChildViewById(rootView, id);
      if (apertureText == null) {
        break missingId;
      }

      id = R.id.colorTemperatureText;
      AppCompatTextView colorTemperatureText = ViewBindings.findChildViewById(rootView, id);
      if (colorTemperatureText == null) {
        break missingId;
      }

      id = R.id.dragImage;
      AppCompatImageView dragImage = ViewBindings.findChildViewById(rootView, id);
      if (dragImage == null) {
        break missingId;
      }

      id = R.id.indexText;
      AppCompatTextView indexText = ViewBindings.findChildViewById(rootView, id);
      if (indexText == null) {
        break missingId;
      }

      id = R.id.isoText;
      AppCompatTextView isoText = ViewBindings.findChildViewById(rootView, id);
      if (isoText == null) {
        break missingId;
      }

      // This is taken between the isoText and shutterSpeedText lookups, but by a cast of the root
      // rather than a search, so it never breaks out. It throws ClassCastException instead if the
      // root is of another type.
      LinearLayoutCompat linearLayout = (LinearLayoutCompat) rootView;

      // id is reassigned before every search, so a missing shutterSpeedText reports
      // R.id.shutterSpeedText even though the cast above came in between.
      id = R.id.shutterSpeedText;
      AppCompatTextView shutterSpeedText = ViewBindings.findChildViewById(rootView, id);
      if (shutterSpeedText == null) {
        break missingId;
      }

      return new ListItemBracketBinding((LinearLayoutCompat) rootView, apertureText,
          colorTemperatureText, dragImage, indexText, isoText, linearLayout, shutterSpeedText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
