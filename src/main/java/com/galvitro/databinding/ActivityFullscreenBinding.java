/*
 * Binds activity_fullscreen: a FrameLayout root with an app bar layout, a toolbar, a bottom
 * ConstraintLayout, a container, an ExifView and four image buttons. bind looks each one up by ID
 * under the root, in field order. It builds the binding only when all nine are found, so a layout
 * missing any of them throws NullPointerException naming the first missing ID.
 */
package com.galvitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvitro.R;
import com.galvitro.ui.view.ExifView;
import com.google.android.material.appbar.AppBarLayout;

public final class ActivityFullscreenBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, typed as FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final ConstraintLayout bottomConstraint;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final ExifView exifView;

  @NonNull
  public final AppCompatImageButton favoriteButton;

  @NonNull
  public final AppCompatImageButton newerButton;

  @NonNull
  public final AppCompatImageButton olderButton;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final AppCompatImageButton vrButton;

  /**
   * Private, so instances only come from bind, which has already checked every argument for null.
   */
  private ActivityFullscreenBinding(@NonNull FrameLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull ConstraintLayout bottomConstraint,
      @NonNull FrameLayout container, @NonNull ExifView exifView,
      @NonNull AppCompatImageButton favoriteButton, @NonNull AppCompatImageButton newerButton,
      @NonNull AppCompatImageButton olderButton, @NonNull Toolbar toolbar,
      @NonNull AppCompatImageButton vrButton) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.bottomConstraint = bottomConstraint;
    this.container = container;
    this.exifView = exifView;
    this.favoriteButton = favoriteButton;
    this.newerButton = newerButton;
    this.olderButton = olderButton;
    this.toolbar = toolbar;
    this.vrButton = vrButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFullscreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFullscreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached; addView attaches it only when attachToParent is true, which then needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.activity_fullscreen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFullscreenBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is overwritten before each lookup, so a null result leaves the break with that view's ID.
    // For example, if exifView is absent, the first three lookups succeed and id is R.id.exifView
    // when the message is built.
    missingId: {
      id = R.id.appBarLayout;
      // findChildViewById is generic, so the result is cast to the variable's type at this
      // assignment. A view of another type with this ID throws ClassCastException rather than
      // reporting a missing view.
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.bottomConstraint;
      ConstraintLayout bottomConstraint = ViewBindings.findChildViewById(rootView, id);
      if (bottomConstraint == null) {
        break missingId;
      }

      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.exifView;
      ExifView exifView = ViewBindings.findChildViewById(rootView, id);
      if (exifView == null) {
        break missingId;
      }

      id = R.id.favoriteButton;
      AppCompatImageButton favoriteButton = ViewBindings.findChildViewById(rootView, id);
      if (favoriteButton == null) {
        break missingId;
      }

      id = R.id.newerButton;
      AppCompatImageButton newerButton = ViewBindings.findChildViewById(rootView, id);
      if (newerButton == null) {
        break missingId;
      }

      id = R.id.olderButton;
      AppCompatImageButton olderButton = ViewBindings.findChildViewById(rootView, id);
      if (olderButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.vrButton;
      AppCompatImageButton vrButton = ViewBindings.findChildViewById(rootView, id);
      if (vrButton == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only after all lookups succeed; a different root type
      // throws ClassCastException.
      return new ActivityFullscreenBinding((FrameLayout) rootView, appBarLayout, bottomConstraint,
          container, exifView, favoriteButton, newerButton, olderButton, toolbar, vrButton);
    }
    // Reached only through a break, with id naming the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
