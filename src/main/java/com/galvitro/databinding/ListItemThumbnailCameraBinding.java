/*
 * Holds typed references to the views of the list_item_thumbnail_camera layout, so callers can
 * reach each child without searching again. Both inflate overloads inflate the layout and pass its
 * root to bind. bind is also the entry point when a view tree already exists. It finds each
 * required child by ID in a fixed order and only then calls the private constructor. The instance
 * keeps nothing but these final references, so it belongs to exactly the view tree it was bound
 * to.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.galvitro.R;

public final class ListItemThumbnailCameraBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCheckBox checkBox;

  /**
   * Unlike the other public fields, this one is not looked up by ID: it is the root itself, the
   * same object that getRoot() returns, so changing one changes the other.
   */
  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final AppCompatImageView favoriteImage;

  @NonNull
  public final AppCompatTextView fileSizeText;

  @NonNull
  public final ConstraintLayout imageConstraint;

  @NonNull
  public final AppCompatImageView imageView;

  @NonNull
  public final ConstraintLayout progressConstraint;

  @NonNull
  public final AppCompatTextView progressText;

  @NonNull
  public final AppCompatImageView prohibitImageRaw;

  @NonNull
  public final AppCompatImageView prohibitImageVideo;

  @NonNull
  public final LinearLayoutCompat rawLinear;

  @NonNull
  public final AppCompatTextView rawText;

  @NonNull
  public final LinearLayoutCompat videoIconLinear;

  @NonNull
  public final AppCompatImageView videoImage;

  @NonNull
  public final LinearLayoutCompat videoLinear;

  /**
   * Private, so instances come only from bind, which has already checked every child for null.
   */
  private ListItemThumbnailCameraBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCheckBox checkBox, @NonNull ConstraintLayout constraintLayout,
      @NonNull AppCompatImageView favoriteImage, @NonNull AppCompatTextView fileSizeText,
      @NonNull ConstraintLayout imageConstraint, @NonNull AppCompatImageView imageView,
      @NonNull ConstraintLayout progressConstraint, @NonNull AppCompatTextView progressText,
      @NonNull AppCompatImageView prohibitImageRaw, @NonNull AppCompatImageView prohibitImageVideo,
      @NonNull LinearLayoutCompat rawLinear, @NonNull AppCompatTextView rawText,
      @NonNull LinearLayoutCompat videoIconLinear, @NonNull AppCompatImageView videoImage,
      @NonNull LinearLayoutCompat videoLinear) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.constraintLayout = constraintLayout;
    this.favoriteImage = favoriteImage;
    this.fileSizeText = fileSizeText;
    this.imageConstraint = imageConstraint;
    this.imageView = imageView;
    this.progressConstraint = progressConstraint;
    this.progressText = progressText;
    this.prohibitImageRaw = prohibitImageRaw;
    this.prohibitImageVideo = prohibitImageVideo;
    this.rawLinear = rawLinear;
    this.rawText = rawText;
    this.videoIconLinear = videoIconLinear;
    this.videoImage = videoImage;
    this.videoLinear = videoLinear;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemThumbnailCameraBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with false leaves the root detached, and no container gives it layout params
    // until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemThumbnailCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, because when attaching it returns the parent
    // instead of the layout's root. Attachment is done by hand below, and a true attachToParent
    // then needs a non-null parent or addView throws.
    View root = inflater.inflate(R.layout.list_item_thumbnail_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemThumbnailCameraBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // Each step sets id before searching and leaves the block on the first null. Code after the
    // block therefore runs only for a missing view, and id still names it. The final return exits
    // before that code.
    missingId: {
      id = R.id.checkBox;
      // The search covers views below rootView. The result is typed by the assignment, so a view
      // of another class under this ID throws ClassCastException here rather than producing the
      // missing-view error.
      MaterialCheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      // The root is cast rather than looked up. A root that is not a ConstraintLayout throws
      // ClassCastException here, after checkBox was already found.
      ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

      id = R.id.favoriteImage;
      AppCompatImageView favoriteImage = ViewBindings.findChildViewById(rootView, id);
      if (favoriteImage == null) {
        break missingId;
      }

      id = R.id.fileSizeText;
      AppCompatTextView fileSizeText = ViewBindings.findChildViewById(rootView, id);
      if (fileSizeText == null) {
        break missingId;
      }

      id = R.id.imageConstraint;
      ConstraintLayout imageConstraint = ViewBindings.findChildViewById(rootView, id);
      if (imageConstraint == null) {
        break missingId;
      }

      id = R.id.imageView;
      AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.progressConstraint;
      ConstraintLayout progressConstraint = ViewBindings.findChildViewById(rootView, id);
      if (progressConstraint == null) {
        break missingId;
      }

      id = R.id.progressText;
      AppCompatTextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.prohibitImageRaw;
      AppCompatImageView prohibitImageRaw = ViewBindings.findChildViewById(rootView, id);
      if (prohibitImageRaw == null) {
        break missingId;
      }

      id = R.id.prohibitImageVideo;
      AppCompatImageView prohibitImageVideo = ViewBindings.findChildViewById(rootView, id);
      if (prohibitImageVideo == null) {
        break missingId;
      }

      id = R.id.rawLinear;
      LinearLayoutCompat rawLinear = ViewBindings.findChildViewById(rootView, id);
      if (rawLinear == null) {
        break missingId;
      }

      id = R.id.rawText;
      AppCompatTextView rawText = ViewBindings.findChildViewById(rootView, id);
      if (rawText == null) {
        break missingId;
      }

      id = R.id.videoIconLinear;
      LinearLayoutCompat videoIconLinear = ViewBindings.findChildViewById(rootView, id);
      if (videoIconLinear == null) {
        break missingId;
      }

      id = R.id.videoImage;
      AppCompatImageView videoImage = ViewBindings.findChildViewById(rootView, id);
      if (videoImage == null) {
        break missingId;
      }

      id = R.id.videoLinear;
      LinearLayoutCompat videoLinear = ViewBindings.findChildViewById(rootView, id);
      if (videoLinear == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups found their view.
      return new ListItemThumbnailCameraBinding((ConstraintLayout) rootView, checkBox,
          constraintLayout, favoriteImage, fileSizeText, imageConstraint, imageView,
          progressConstraint, progressText, prohibitImageRaw, prohibitImageVideo, rawLinear,
          rawText, videoIconLinear, videoImage, videoLinear);
    }
    // Example: if fileSizeText is absent, checkBox and favoriteImage are found, id becomes
    // R.id.fileSizeText and the lookup returns null. The message then carries a name ending in
    // id/fileSizeText, and the later lookups are never tried.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
