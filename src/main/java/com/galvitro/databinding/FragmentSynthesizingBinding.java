/*
 * Binds the fragment_synthesizing layout, whose ConstraintLayout root holds a text view, an image
 * view and a progress bar. Either inflate overload builds the tree and passes the root to bind.
 * bind resolves the three children in a fixed order and returns a binding holding them, or throws
 * naming the first id it could not find. The one-argument inflate leaves the view unattached, so
 * the caller must add getRoot() to a container itself.
 */
package com.galvitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvitro.R;

public final class FragmentSynthesizingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView appCompatTextView;

  @NonNull
  public final AppCompatImageView flashImage;

  @NonNull
  public final ProgressBar progressBar;

  private FragmentSynthesizingBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView appCompatTextView, @NonNull AppCompatImageView flashImage,
      @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.appCompatTextView = appCompatTextView;
    this.flashImage = flashImage;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSynthesizingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSynthesizingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_synthesizing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSynthesizingBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the exception below with its id.
    int id;
    // Each lookup overwrites id before searching, so when a break happens id still holds the view
    // that was missing. For example, if flashImage is absent, appCompatTextView has already
    // matched, id is R.id.flashImage, and progressBar is never searched.
    missingId: {
      id = R.id.appCompatTextView;
      AppCompatTextView appCompatTextView = ViewBindings.findChildViewById(rootView, id);
      if (appCompatTextView == null) {
        break missingId;
      }

      id = R.id.flashImage;
      AppCompatImageView flashImage = ViewBindings.findChildViewById(rootView, id);
      if (flashImage == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      return new FragmentSynthesizingBinding((ConstraintLayout) rootView, appCompatTextView,
          flashImage, progressBar);
    }
    // getResourceName yields the package:type/entry form, for example a name ending in
    // id/flashImage, which the message below appends.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
