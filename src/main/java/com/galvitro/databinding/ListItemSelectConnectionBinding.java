/*
 * Binds the list_item_select_connection row, a LinearLayoutCompat root holding a title text view,
 * to a holder with typed fields. inflate builds the row and delegates to bind, and bind can also
 * be called on an existing row view. A missing title view raises a NullPointerException carrying
 * that ID's resource name.
 */
package com.galvitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvitro.R;

public final class ListItemSelectConnectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final LinearLayoutCompat linearLayout;

  @NonNull
  public final AppCompatTextView titleText;

  private ListItemSelectConnectionBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull LinearLayoutCompat linearLayout, @NonNull AppCompatTextView titleText) {
    this.rootView = rootView;
    this.linearLayout = linearLayout;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemSelectConnectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemSelectConnectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so parent only provides layout params. addView follows only on
    // request, and that requires a non-null parent.
    View root = inflater.inflate(R.layout.list_item_select_connection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemSelectConnectionBinding bind(@NonNull View rootView) {
    // linearLayout is the root itself, so both fields reference one object. A root of another type
    // fails with ClassCastException here, before the title lookup runs.
    LinearLayoutCompat linearLayout = (LinearLayoutCompat) rootView;

    AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, R.id.titleText);
    if (titleText == null) {
      throw new NullPointerException(
          "Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.titleText)));
    }

    return new ListItemSelectConnectionBinding((LinearLayoutCompat) rootView, linearLayout, titleText);
  }
}
