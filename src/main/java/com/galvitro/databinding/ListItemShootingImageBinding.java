/*
 * Wraps the list_item_shooting_image row, whose LinearLayoutCompat root contains an image view, in
 * a holder exposing that image and the root. Both inflate overloads create the row and delegate to
 * bind. bind looks up the image by ID and throws a NullPointerException with the resource name if
 * it is absent.
 */
package com.galvitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvitro.R;

public final class ListItemShootingImageBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatImageView imageView;

  @NonNull
  public final LinearLayoutCompat parameterControlLinear;

  private ListItemShootingImageBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatImageView imageView,
      @NonNull LinearLayoutCompat parameterControlLinear) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.parameterControlLinear = parameterControlLinear;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemShootingImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemShootingImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so parent only lends layout params. A true attachToParent needs a non-null
    // parent for addView.
    View root = inflater.inflate(R.layout.list_item_shooting_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemShootingImageBinding bind(@NonNull View rootView) {
    AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, R.id.imageView);
    if (imageView == null) {
      throw new NullPointerException(
          "Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.imageView)));
    }

    // The cast follows the image lookup, so a missing image is reported before a wrong root type
    // would be. parameterControlLinear and rootView end up as the same object.
    LinearLayoutCompat parameterControlLinear = (LinearLayoutCompat) rootView;

    return new ListItemShootingImageBinding((LinearLayoutCompat) rootView, imageView, parameterControlLinear);
  }
}
