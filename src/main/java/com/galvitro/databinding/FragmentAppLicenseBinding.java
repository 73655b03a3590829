/*
 * Binds the fragment_app_license layout, a ConstraintLayout root with two text views, to final
 * fields. The inflate overloads create the tree and delegate to bind, and only bind checks that
 * both ids resolve, so a binding never holds a null view.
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

public final class FragmentAppLicenseBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView licenseText;

  @NonNull
  public final AppCompatTextView titleText;

  private FragmentAppLicenseBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView licenseText, @NonNull AppCompatTextView titleText) {
    this.rootView = rootView;
    this.licenseText = licenseText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAppLicenseBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument form with no parent, so the root is neither attached nor
    // given layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAppLicenseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_app_license, parent, false);
    if (attachToParent) {
      // Only this branch attaches the root; when attachToParent is true, parent must be non-null
      // or addView throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAppLicenseBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.licenseText;
      AppCompatTextView licenseText = ViewBindings.findChildViewById(rootView, id);
      if (licenseText == null) {
        break missingId;
      }

      id = R.id.titleText;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new FragmentAppLicenseBinding((ConstraintLayout) rootView, licenseText, titleText);
    }
    // Both text views are required: with licenseText found and titleText missing, id is
    // R.id.titleText here and the NullPointerException message carries its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
