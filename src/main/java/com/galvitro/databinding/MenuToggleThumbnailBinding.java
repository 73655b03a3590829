/*
 * Wraps the menu_toggle_thumbnail layout, a ConstraintLayout root holding the thumbnailToggle
 * button, in a typed holder. Both inflate overloads end in bind. bind looks up the toggle once and
 * either builds the holder or throws a NullPointerException naming the missing ID.
 */
package com.galvitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatToggleButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvitro.R;

public final class MenuToggleThumbnailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatToggleButton thumbnailToggle;

  private MenuToggleThumbnailBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatToggleButton thumbnailToggle) {
    this.rootView = rootView;
    this.thumbnailToggle = thumbnailToggle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MenuToggleThumbnailBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root stays detached and gets no layout params from a container until a
    // caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MenuToggleThumbnailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.menu_toggle_thumbnail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MenuToggleThumbnailBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.thumbnailToggle;
      // The search covers views below rootView. A view with this ID that is not an
      // AppCompatToggleButton throws ClassCastException here.
      AppCompatToggleButton thumbnailToggle = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailToggle == null) {
        break missingId;
      }

      return new MenuToggleThumbnailBinding((ConstraintLayout) rootView, thumbnailToggle);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
