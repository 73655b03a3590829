/*
 * Binds the list_item_license layout, a LinearLayoutCompat root holding a required licenseText
 * view. Either inflate overload inflates the layout and delegates to bind. bind searches for
 * licenseText first and only then casts the root into linearLayout, so a missing text view is
 * reported before any cast is attempted.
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

public final class ListItemLicenseBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatTextView licenseText;

  /**
   * Holds the root view itself, identical to getRoot().
   */
  @NonNull
  public final LinearLayoutCompat linearLayout;

  private ListItemLicenseBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatTextView licenseText, @NonNull LinearLayoutCompat linearLayout) {
    this.rootView = rootView;
    this.licenseText = licenseText;
    this.linearLayout = linearLayout;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemLicenseBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating with no parent gives a root without parent-derived layout params, and the caller
    // attaches getRoot() wherever it needs.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemLicenseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_license, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemLicenseBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the exception below with its id.
    int id;
    missingId: {
      id = R.id.licenseText;
      AppCompatTextView licenseText = ViewBindings.findChildViewById(rootView, id);
      if (licenseText == null) {
        break missingId;
      }

      // This line is reached only after licenseText is found. A root that is not a
      // LinearLayoutCompat throws ClassCastException here rather than the NullPointerException
      // below.
      LinearLayoutCompat linearLayout = (LinearLayoutCompat) rootView;

      return new ListItemLicenseBinding((LinearLayoutCompat) rootView, licenseText, linearLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
