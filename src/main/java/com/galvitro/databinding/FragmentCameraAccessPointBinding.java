/*
 * Gives typed access to the fragment_camera_access_point layout: an image button, a heading text
 * view and a RecyclerView under a ConstraintLayout root. Both inflate overloads produce the tree
 * and pass it to bind. Bind checks the ids in the order addButton, descriptionHeadText,
 * recyclerView, and builds the binding only when all three resolve.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvitro.R;

public final class FragmentCameraAccessPointBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageButton addButton;

  @NonNull
  public final AppCompatTextView descriptionHeadText;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Private, so every instance comes from bind with all three views already checked against null.
   */
  private FragmentCameraAccessPointBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageButton addButton,
      @NonNull AppCompatTextView descriptionHeadText, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.addButton = addButton;
    this.descriptionHeadText = descriptionHeadText;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCameraAccessPointBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root is left detached and its XML layout_
    // attributes have no container to apply to.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCameraAccessPointBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_camera_access_point, parent, false);
    if (attachToParent) {
      // With attachToParent true and a null parent, this line throws NullPointerException, because
      // parent is used without a check.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCameraAccessPointBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.addButton;
      AppCompatImageButton addButton = ViewBindings.findChildViewById(rootView, id);
      if (addButton == null) {
        break missingId;
      }

      id = R.id.descriptionHeadText;
      AppCompatTextView descriptionHeadText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionHeadText == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new FragmentCameraAccessPointBinding((ConstraintLayout) rootView, addButton,
          descriptionHeadText, recyclerView);
    }
    // Reached only through one of the three breaks; for example, a layout with addButton and
    // recyclerView but no descriptionHeadText reports descriptionHeadText, and recyclerView is
    // never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
