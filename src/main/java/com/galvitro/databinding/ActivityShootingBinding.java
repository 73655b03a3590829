/*
 * Inflates the activity_shooting layout and finds eight of its child views by ID, keeping them in
 * final fields so callers reach each widget without their own lookups. Both inflate overloads end
 * in bind, the one place that resolves the views. The result is either a binding with every field
 * set or an exception naming the first ID that was not found. The layout root must be a
 * LinearLayoutCompat, because bind casts it to that type.
 */
package com.galvitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvitro.R;

public final class ActivityShootingBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final LinearLayoutCompat bracketTitleLinear;

  @NonNull
  public final LinearLayoutCompat captureModeIconLinear;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final AppCompatImageButton imageButton;

  @NonNull
  public final LinearLayoutCompat modeSelectLayout;

  @NonNull
  public final AppCompatImageButton presetButton;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final AppCompatImageButton videoButton;

  /**
   * Private, so every instance comes from bind, and each argument is a non-null view already found
   * under the root.
   */
  private ActivityShootingBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull LinearLayoutCompat bracketTitleLinear,
      @NonNull LinearLayoutCompat captureModeIconLinear, @NonNull FrameLayout container,
      @NonNull AppCompatImageButton imageButton, @NonNull LinearLayoutCompat modeSelectLayout,
      @NonNull AppCompatImageButton presetButton, @NonNull Toolbar toolbar,
      @NonNull AppCompatImageButton videoButton) {
    this.rootView = rootView;
    this.bracketTitleLinear = bracketTitleLinear;
    this.captureModeIconLinear = captureModeIconLinear;
    this.container = container;
    this.imageButton = imageButton;
    this.modeSelectLayout = modeSelectLayout;
    this.presetButton = presetButton;
    this.toolbar = toolbar;
    this.videoButton = videoButton;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityShootingBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attaching, the inflater has no parent to derive layout params for the
    // root view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityShootingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is always inflated detached, even when a parent is given. The parent only supplies
    // layout params here, and attaching is done separately by addView below.
    View root = inflater.inflate(R.layout.activity_shooting, parent, false);
    // When attachToParent is true, parent must not be null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityShootingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup stores its ID in id before searching, so a break leaves id holding the missing
    // view's ID for the message below. Lookups run in a fixed order and stop at the first miss.
    // For example, if both container and toolbar were absent, only container would be reported.
    missingId: {
      id = R.id.bracketTitleLinear;
      LinearLayoutCompat bracketTitleLinear = ViewBindings.findChildViewById(rootView, id);
      if (bracketTitleLinear == null) {
        break missingId;
      }

      id = R.id.captureModeIconLinear;
      LinearLayoutCompat captureModeIconLinear = ViewBindings.findChildViewById(rootView, id);
      if (captureModeIconLinear == null) {
        break missingId;
      }

      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.imageButton;
      AppCompatImageButton imageButton = ViewBindings.findChildViewById(rootView, id);
      if (imageButton == null) {
        break missingId;
      }

      id = R.id.modeSelectLayout;
      LinearLayoutCompat modeSelectLayout = ViewBindings.findChildViewById(rootView, id);
      if (modeSelectLayout == null) {
        break missingId;
      }

      id = R.id.presetButton;
      AppCompatImageButton presetButton = ViewBindings.findChildViewById(rootView, id);
      if (presetButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.videoButton;
      AppCompatImageButton videoButton = ViewBindings.findChildViewById(rootView, id);
      if (videoButton == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeed. The cast throws ClassCastException if the
      // layout root is not a LinearLayoutCompat.
      return new ActivityShootingBinding((LinearLayoutCompat) rootView, bracketTitleLinear,
          captureModeIconLinear, container, imageButton, modeSelectLayout, presetButton, toolbar,
          videoButton);
    }
    // Converts the numeric ID into its resource name, so the message names the layout ID rather
    // than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
