/*
 * Holds typed references to the views of one plugins list row, built from the list_item_plugins
 * layout with a LinearLayoutCompat root. Callers either use inflate, which builds the layout and
 * passes its root to bind, or call bind on a row view they already have. bind looks up each
 * required child by ID and builds the holder only when all of them are found. Otherwise it throws
 * a NullPointerException naming the first missing ID.
 */
package com.galvitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvitro.R;

public final class ListItemPluginsBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatImageView arrowImage;

  @NonNull
  public final AppCompatCheckBox checkBox;

  @NonNull
  public final AppCompatImageView dragImage;

  /**
   * Refers to the same object as rootView, because bind fills it by casting the root rather than
   * by looking up an ID.
   */
  @NonNull
  public final LinearLayoutCompat linearLayout;

  @NonNull
  public final AppCompatTextView orderText;

  @NonNull
  public final AppCompatTextView titleText;

  private ListItemPluginsBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatImageView arrowImage, @NonNull AppCompatCheckBox checkBox,
      @NonNull AppCompatImageView dragImage, @NonNull LinearLayoutCompat linearLayout,
      @NonNull AppCompatTextView orderText, @NonNull AppCompatTextView titleText) {
    this.rootView = rootView;
    this.arrowImage = arrowImage;
    this.checkBox = checkBox;
    this.dragImage = dragImage;
    this.linearLayout = linearLayout;
    this.orderText = orderText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemPluginsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the row stays detached and gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemPluginsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the returned view is the row itself and not parent; parent
    // only supplies layout params. When attachToParent is true, parent must be non-null or addView
    // throws.
    View root = inflater.inflate(R.layout.list_item_plugins, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemPluginsBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break it still holds the ID of the view that was not
    // found.
    int id;
    missingId: {
      id = R.id.arrowImage;
      // Lookups run in this order and stop at the first miss, so if both checkBox and titleText
      // are absent, only checkBox is reported.
      AppCompatImageView arrowImage = ViewBindings.findChildViewById(rootView, id);
      if (arrowImage == null) {
        break missingId;
      }

      id = R.id.checkBox;
      AppCompatCheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.dragImage;
      AppCompatImageView dragImage = ViewBindings.findChildViewById(rootView, id);
      if (dragImage == null) {
        break missingId;
      }

      // A root that is not a LinearLayoutCompat throws ClassCastException here, after the first
      // three children were already found.
      LinearLayoutCompat linearLayout = (LinearLayoutCompat) rootView;

      id = R.id.orderText;
      AppCompatTextView orderText = ViewBindings.findChildViewById(rootView, id);
      if (orderText == null) {
        break missingId;
      }

      id = R.id.titleText;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new ListItemPluginsBinding((LinearLayoutCompat) rootView, arrowImage, checkBox,
          dragImage, linearLayout, orderText, titleText);
    }
    // Reached only through a break, when id names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
