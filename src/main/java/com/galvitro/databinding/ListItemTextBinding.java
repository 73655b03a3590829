/*
 * Holds typed views for the list_item_text row: a drag image and a title text inside a
 * LinearLayoutCompat root, which is also exposed as linearLayout. inflate builds the row and
 * delegates to bind. bind checks dragImage first, then titleText, and leaves the labeled block at
 * the first miss. A single shared throw then reports the resource name of the view that was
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

public final class ListItemTextBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatImageView dragImage;

  @NonNull
  public final LinearLayoutCompat linearLayout;

  @NonNull
  public final AppCompatTextView titleText;

  private ListItemTextBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatImageView dragImage, @NonNull LinearLayoutCompat linearLayout,
      @NonNull AppCompatTextView titleText) {
    this.rootView = rootView;
    this.dragImage = dragImage;
    this.linearLayout = linearLayout;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so parent only lends layout params. When attachToParent is true, parent
    // must not be null.
    View root = inflater.inflate(R.layout.list_item_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemTextBinding bind(@NonNull View rootView) {
    // Assigned before each lookup, so after a break it names the view that failed. For example, if
    // dragImage is found but titleText is not, it holds R.id.titleText.
    int id;
    missingId: {
      id = R.id.dragImage;
      AppCompatImageView dragImage = ViewBindings.findChildViewById(rootView, id);
      if (dragImage == null) {
        break missingId;
      }

      // The root is cast, not looked up, so linearLayout and rootView are the same object. A wrong
      // root type throws ClassCastException between the two lookups.
      LinearLayoutCompat linearLayout = (LinearLayoutCompat) rootView;

      id = R.id.titleText;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new ListItemTextBinding((LinearLayoutCompat) rootView, dragImage, linearLayout,
          titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
