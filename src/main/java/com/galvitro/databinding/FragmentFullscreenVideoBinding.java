/*
 * Gives typed access to the views of the fullscreen video player layout: the sphere view, the
 * play, repeat, reset and screen buttons, the seek slider and the two time labels. inflate
 * inflates the layout detached and passes its root to bind, which can also be called on its own
 * with an existing root. bind first casts the root, then looks up nine children in order, leaving
 * on the first one that is missing. The binding it returns therefore never holds a null view, and
 * getRoot hands its root to the host.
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

import com.google.android.material.slider.Slider;
import com.google.android.material.textview.MaterialTextView;
import com.galvitro.R;
import com.galvitro.spherelibrary.GLSphereView;

public final class FragmentFullscreenVideoBinding implements ViewBinding {
  /**
   * The root handed to bind; the constraintLayout field refers to this same view.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Filled by casting the root in bind, not by an ID lookup, so it is never a separate child.
   */
  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final AppCompatImageButton playImage;

  @NonNull
  public final MaterialTextView playTimeText;

  @NonNull
  public final AppCompatImageButton repeatImage;

  @NonNull
  public final AppCompatImageButton resetImage;

  @NonNull
  public final AppCompatImageButton screenImage;

  @NonNull
  public final Slider slider;

  @NonNull
  public final LinearLayoutCompat sphereControlView;

  @NonNull
  public final GLSphereView sphereView;

  @NonNull
  public final MaterialTextView totalTimeText;

  /**
   * Private, so bind is the only way to get an instance, and it calls this only after every view
   * is found.
   */
  private FragmentFullscreenVideoBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintLayout, @NonNull AppCompatImageButton playImage,
      @NonNull MaterialTextView playTimeText, @NonNull AppCompatImageButton repeatImage,
      @NonNull AppCompatImageButton resetImage, @NonNull AppCompatImageButton screenImage,
      @NonNull Slider slider, @NonNull LinearLayoutCompat sphereControlView,
      @NonNull GLSphereView sphereView, @NonNull MaterialTextView totalTimeText) {
    this.rootView = rootView;
    this.constraintLayout = constraintLayout;
    this.playImage = playImage;
    this.playTimeText = playTimeText;
    this.repeatImage = repeatImage;
    this.resetImage = resetImage;
    this.screenImage = screenImage;
    this.slider = slider;
    this.sphereControlView = sphereControlView;
    this.sphereView = sphereView;
    this.totalTimeText = totalTimeText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFullscreenVideoBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no parent layout params and is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFullscreenVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the layout root rather than the parent; attaching, if
    // asked for, happens next through addView.
    View root = inflater.inflate(R.layout.fragment_fullscreen_video, parent, false);
    // addView needs a non-null parent, so a true flag with no parent throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFullscreenVideoBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block with id still set, and execution falls
    // through to the shared error at the end.
    missingId: {
      // The cast comes before any lookup, so a root of the wrong type fails at once with
      // ClassCastException, before any ID is searched.
      ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

      // id is assigned before each search, which is how the error path knows which view was
      // absent.
      id = R.id.playImage;
      AppCompatImageButton playImage = ViewBindings.findChildViewById(rootView, id);
      if (playImage == null) {
        break missingId;
      }

      id = R.id.playTimeText;
      MaterialTextView playTimeText = ViewBindings.findChildViewById(rootView, id);
      if (playTimeText == null) {
        break missingId;
      }

      id = R.id.repeatImage;
      AppCompatImageButton repeatImage = ViewBindings.findChildViewById(rootView, id);
      if (repeatImage == null) {
        break missingId;
      }

      id = R.id.resetImage;
      AppCompatImageButton resetImage = ViewBindings.findChildViewById(rootView, id);
      if (resetImage == null) {
        break missingId;
      }

      id = R.id.screenImage;
      AppCompatImageButton screenImage = ViewBindings.findChildViewById(rootView, id);
      if (screenImage == null) {
        break missingId;
      }

      id = R.id.slider;
      Slider slider = ViewBindings.findChildViewById(rootView, id);
      if (slider == null) {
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

      id = R.id.totalTimeText;
      MaterialTextView totalTimeText = ViewBindings.findChildViewById(rootView, id);
      if (totalTimeText == null) {
        break missingId;
      }

      // Reached only after all nine lookups succeed.
      return new FragmentFullscreenVideoBinding((ConstraintLayout) rootView, constraintLayout,
          playImage, playTimeText, repeatImage, resetImage, screenImage, slider, sphereControlView,
          sphereView, totalTimeText);
    }
    // Converts the failing int ID to its resource name, such as "com.galvitro:id/slider" when the
    // slider is missing.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here, naming the view, gives a clear failure at bind time instead of a null field
    // found later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
