/*
 * Binds the fragment_thumbnail layout: the ConstraintLayout root, exposed both through getRoot and
 * as the info field, and one RecyclerView child. inflate builds the tree and defers to bind, which
 * throws if the RecyclerView cannot be found beneath the root.
 */
package com.galvitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvitro.R;

public final class FragmentThumbnailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout info;

  @NonNull
  public final RecyclerView recyclerView;

  private FragmentThumbnailBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout info, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.info = info;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentThumbnailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentThumbnailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_thumbnail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentThumbnailBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the exception below with its id.
    int id;
    missingId: {
      // info is the root itself, taken by a cast rather than a search, because findChildViewById
      // looks only at the root's descendants and would not return the root. info and getRoot() are
      // therefore the same object.
      ConstraintLayout info = (ConstraintLayout) rootView;

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      // Only the RecyclerView can be missing here, so id is always R.id.recyclerView whenever the
      // exception below is reached.
      if (recyclerView == null) {
        break missingId;
      }

      return new FragmentThumbnailBinding((ConstraintLayout) rootView, info, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
