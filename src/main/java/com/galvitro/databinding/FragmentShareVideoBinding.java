/*
 * Inflates the fragment_share_video layout, or binds a view that is already inflated, and gathers
 * seven of its descendant views into final typed fields beside the ConstraintLayout root. Both
 * inflate overloads end in bind, which looks each view up by its R.id and calls the private
 * constructor only once all seven are found. Instances hold nothing but these references, set once
 * and never reassigned.
 */
package com.galvitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.slider.RangeSlider;
import com.google.android.material.slider.Slider;
import com.galvitro.R;
import com.galvitro.spherelibrary.GLEquirectanglarView;

/**
 * Instances come only from inflate or bind, because the constructor is private.
 */
public final class FragmentShareVideoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView endText;

  @NonNull
  public final GLEquirectanglarView equirectanglarView;

  @NonNull
  public final AppCompatImageButton playButton;

  @NonNull
  public final RangeSlider rangeSlider;

  @NonNull
  public final Slider slider;

  @NonNull
  public final AppCompatTextView startText;

  @NonNull
  public final AppCompatTextView textFileSize;

  /**
   * bind is the only caller, and it has already checked every argument for null.
   */
  private FragmentShareVideoBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView endText, @NonNull GLEquirectanglarView equirectanglarView,
      @NonNull AppCompatImageButton playButton, @NonNull RangeSlider rangeSlider,
      @NonNull Slider slider, @NonNull AppCompatTextView startText,
      @NonNull AppCompatTextView textFileSize) {
    this.rootView = rootView;
    this.endText = endText;
    this.equirectanglarView = equirectanglarView;
    this.playButton = playButton;
    this.rangeSlider = rangeSlider;
    this.slider = slider;
    this.startText = startText;
    this.textFileSize = textFileSize;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentShareVideoBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflated root gets no layout params from a parent and is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentShareVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false and adds the view afterwards, because LayoutInflater.inflate with
    // attach true returns the parent rather than the layout root that bind needs. A passed parent
    // still supplies the root's layout params here. A true attachToParent requires a non-null
    // parent, since addView is called on it.
    View root = inflater.inflate(R.layout.fragment_share_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentShareVideoBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so a break leaves id holding the first view, in the
    // order written here, that was not found.
    missingId: {
      id = R.id.endText;
      AppCompatTextView endText = ViewBindings.findChildViewById(rootView, id);
      if (endText == null) {
        break missingId;
      }

      id = R.id.equirectanglarView;
      GLEquirectanglarView equirectanglarView = ViewBindings.findChildViewById(rootView, id);
      if (equirectanglarView == null) {
        break missingId;
      }

      id = R.id.playButton;
      AppCompatImageButton playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.rangeSlider;
      RangeSlider rangeSlider = ViewBindings.findChildViewById(rootView, id);
      if (rangeSlider == null) {
        break missingId;
      }

      id = R.id.slider;
      Slider slider = ViewBindings.findChildViewById(rootView, id);
      if (slider == null) {
        break missingId;
      }

      id = R.id.startText;
      AppCompatTextView startText = ViewBindings.findChildViewById(rootView, id);
      if (startText == null) {
        break missingId;
      }

      id = R.id.textFileSize;
      AppCompatTextView textFileSize = ViewBindings.findChildViewById(rootView, id);
      if (textFileSize == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the layout root is not a ConstraintLayout.
      return new FragmentShareVideoBinding((ConstraintLayout) rootView, endText, equirectanglarView,
          playButton, rangeSlider, slider, startText, textFileSize);
    }
    // Example: if endText and equirectanglarView are found but playButton is not, id holds
    // R.id.playButton, and the message ends with the full resource name that getResourceName gives
    // for it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
