/*
 * Binds the preference_badge_firnware layout to a holder exposing badgeText, titleText and the
 * root itself as fwLinear. inflate delegates to bind, which looks up the two text views in order.
 * The root is not searched for but cast and reused as fwLinear. The first missing text view raises
 * a NullPointerException naming its ID.
 */
package com.galvitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.galvitro.R;

public final class PreferenceBadgeFirnwareBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialTextView badgeText;

  /**
   * fwLinear is the same object as rootView, so it is never null, and changes to it are changes to
   * getRoot().
   */
  @NonNull
  public final ConstraintLayout fwLinear;

  @NonNull
  public final MaterialTextView titleText;

  private PreferenceBadgeFirnwareBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialTextView badgeText, @NonNull ConstraintLayout fwLinear,
      @NonNull MaterialTextView titleText) {
    this.rootView = rootView;
    this.badgeText = badgeText;
    this.fwLinear = fwLinear;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreferenceBadgeFirnwareBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreferenceBadgeFirnwareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.preference_badge_firnware, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreferenceBadgeFirnwareBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.badgeText;
      MaterialTextView badgeText = ViewBindings.findChildViewById(rootView, id);
      if (badgeText == null) {
        break missingId;
      }

      // Not looked up: the root is cast and reused. A root other than ConstraintLayout throws
      // ClassCastException here, after badgeText has been found.
      ConstraintLayout fwLinear = (ConstraintLayout) rootView;

      // Set before the lookup, so that if titleText is missing the error names titleText rather
      // than badgeText.
      id = R.id.titleText;
      MaterialTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new PreferenceBadgeFirnwareBinding((ConstraintLayout) rootView, badgeText, fwLinear,
          titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
