/*
 * Gives typed access to the views of the fullscreen 3D video layout, so callers need not look each
 * one up by ID. Both inflate overloads inflate the layout and hand its root to bind, while a
 * caller that already has the root view can call bind directly. bind looks up each required child
 * by ID in a fixed order and stops at the first one that is missing, so any binding it returns has
 * all of its fields set. getRoot returns the ConstraintLayout root for the host to display.
 */
package com.galvitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvitro.R;
import com.galvitro.spherelibrary.GLSphereView;

public final class FragmentFullscreenVideo3dBinding implements ViewBinding {
  /**
   * The root view passed to bind, cast to ConstraintLayout; it is the same object that
   * constraintLayout holds.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayoutCompat aroundView;

  @NonNull
  public final AppCompatImageButton change3dViewImage;

  /**
   * Not a child view: bind fills this by casting the root, so it always equals rootView.
   */
  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final AppCompatImageButton goalImage;

  @NonNull
  public final AppCompatImageButton resetImage;

  @NonNull
  public final AppCompatImageButton screenImageAround;

  @NonNull
  public final AppCompatImageButton screenImageWalk;

  @NonNull
  public final LinearLayoutCompat sphereControlView;

  @NonNull
  public final GLSphereView sphereView;

  @NonNull
  public final AppCompatImageButton startImage;

  @NonNull
  public final LinearLayoutCompat walkView;

  /**
   * Only bind calls this, after every lookup has succeeded, so none of these arguments is null in
   * practice.
   */
  private FragmentFullscreenVideo3dBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayoutCompat aroundView, @NonNull AppCompatImageButton change3dViewImage,
      @NonNull ConstraintLayout constraintLayout, @NonNull AppCompatImageButton goalImage,
      @NonNull AppCompatImageButton resetImage, @NonNull AppCompatImageButton screenImageAround,
      @NonNull AppCompatImageButton screenImageWalk,
      @NonNull LinearLayoutCompat sphereControlView, @NonNull GLSphereView sphereView,
      @NonNull AppCompatImageButton startImage, @NonNull LinearLayoutCompat walkView) {
    this.rootView = rootView;
    this.aroundView = aroundView;
    this.change3dViewImage = change3dViewImage;
    this.constraintLayout = constraintLayout;
    this.goalImage = goalImage;
    this.resetImage = resetImage;
    this.screenImageAround = screenImageAround;
    this.screenImageWalk = screenImageWalk;
    this.sphereControlView = sphereControlView;
    this.sphereView = sphereView;
    this.startImage = startImage;
    this.walkView = walkView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFullscreenVideo3dBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attaching, the root is inflated without parent layout params and
    // is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFullscreenVideo3dBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, because with attaching on it would return the
    // parent rather than the layout root, and bind must receive the root.
    View root = inflater.inflate(R.layout.fragment_fullscreen_video3d, parent, false);
    // Attaching is done here instead; a true flag with a null parent makes addView throw a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFullscreenVideo3dBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup break out while id still holds the ID that failed,
    // so the single error path after the block serves every view.
    missingId: {
      // Setting id before each search is what lets the error path name the exact view that was
      // missing.
      id = R.id.aroundView;
      LinearLayoutCompat aroundView = ViewBindings.findChildViewById(rootView, id);
      if (aroundView == null) {
        break missingId;
      }

      id = R.id.change3dViewImage;
      AppCompatImageButton change3dViewImage = ViewBindings.findChildViewById(rootView, id);
      if (change3dViewImage == null) {
        break missingId;
      }

      // No lookup here: the root is the layout. A root that is not a ConstraintLayout fails this
      // cast with ClassCastException once the first two lookups have passed, instead of raising
      // the missing-view error.
      ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

      id = R.id.goalImage;
      AppCompatImageButton goalImage = ViewBindings.findChildViewById(rootView, id);
      if (goalImage == null) {
        break missingId;
      }

      id = R.id.resetImage;
      AppCompatImageButton resetImage = ViewBindings.findChildViewById(rootView, id);
      if (resetImage == null) {
        break missingId;
      }

      id = R.id.screenImageAround;
      AppCompatImageButton screenImageAround = ViewBindings.findChildViewById(rootView, id);
      if (screenImageAround == null) {
        break missingId;
      }

      id = R.id.screenImageWalk;
      AppCompatImageButton screenImageWalk = ViewBindings.findChildViewById(rootView, id);
      if (screenImageWalk == null) {
        break missingId;
      }

      id = R.id.sphereControlView;
      LinearLayoutCompat sphereControlView = ViewBindings.findChildViewById(rootView, id);
      if (sphereControlView == null) {
        break missingId;
      }

      id = R.id.sphereView;
      GLSphereView sphereView = ViewBindings.findChildViewById(rootView, id);
      if (sphereView == null) {
        break missingId;
      }

      id = R.id.startImage;
      AppCompatImageButton startImage = ViewBindings.findChildViewById(rootView, id);
      if (startImage == null) {
        break missingId;
      }

      id = R.id.walkView;
      LinearLayoutCompat walkView = ViewBindings.findChildViewById(rootView, id);
      if (walkView == null) {
        break missingId;
      }

      // Reached only when all ten lookups found their views.
      return new FragmentFullscreenVideo3dBinding((ConstraintLayout) rootView, aroundView,
          change3dViewImage, constraintLayout, goalImage, resetImage, screenImageAround,
          screenImageWalk, sphereControlView, sphereView, startImage, walkView);
    }
    // getResourceName turns the int ID into its full name, for example "com.galvitro:id/goalImage"
    // when goalImage is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here, with the view's name in the message, is easier to trace than a null field
    // dereferenced later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
