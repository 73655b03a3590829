/*
 * Binds the fragment_camera_client_mode layout, whose root is a ConstraintLayout, to typed fields
 * for two row containers and a heading text. The inflate overloads inflate the layout and pass it
 * to bind. bind checks the three ids in order and throws on the first one absent, so any instance
 * it returns has all three fields set.
 */
package com.galvitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvitro.R;

public final class FragmentCameraClientModeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayoutCompat apLinear;

  @NonNull
  public final AppCompatTextView descriptionHeadText;

  @NonNull
  public final LinearLayoutCompat digestLinear;

  private FragmentCameraClientModeBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayoutCompat apLinear, @NonNull AppCompatTextView descriptionHeadText,
      @NonNull LinearLayoutCompat digestLinear) {
    this.rootView = rootView;
    this.apLinear = apLinear;
    this.descriptionHeadText = descriptionHeadText;
    this.digestLinear = digestLinear;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCameraClientModeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCameraClientModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is never attached during inflation. When attachToParent is true, parent must be
    // non-null for addView below.
    View root = inflater.inflate(R.layout.fragment_camera_client_mode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCameraClientModeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // If apLinear is present but digestLinear is missing, id still holds R.id.digestLinear at the
    // break, so the exception names that view. The ConstraintLayout cast only runs once all three
    // views are found.
    missingId: {
      id = R.id.apLinear;
      LinearLayoutCompat apLinear = ViewBindings.findChildViewById(rootView, id);
      if (apLinear == null) {
        break missingId;
      }

      id = R.id.descriptionHeadText;
      AppCompatTextView descriptionHeadText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionHeadText == null) {
        break missingId;
      }

      id = R.id.digestLinear;
      LinearLayoutCompat digestLinear = ViewBindings.findChildViewById(rootView, id);
      if (digestLinear == null) {
        break missingId;
      }

      return new FragmentCameraClientModeBinding((ConstraintLayout) rootView, apLinear,
          descriptionHeadText, digestLinear);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
