/*
 * Gives typed access to the license screen layout, which has two RecyclerViews and a title text.
 * inflate inflates the layout without attaching it and passes the root to bind, which can also
 * take a root inflated elsewhere. bind looks up the three children in order and throws on the
 * first one that is missing.
 */
package com.galvitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvitro.R;

/**
 * Getting an instance is only possible through bind, directly or by way of inflate.
 */
public final class FragmentLicenseBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView cameraLicenseRecyclerView;

  @NonNull
  public final RecyclerView pluginLicenseRecyclerView;

  @NonNull
  public final AppCompatTextView pluginTitleText;

  private FragmentLicenseBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView cameraLicenseRecyclerView,
      @NonNull RecyclerView pluginLicenseRecyclerView, @NonNull AppCompatTextView pluginTitleText) {
    this.rootView = rootView;
    this.cameraLicenseRecyclerView = cameraLicenseRecyclerView;
    this.pluginLicenseRecyclerView = pluginLicenseRecyclerView;
    this.pluginTitleText = pluginTitleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLicenseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLicenseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Kept unattached so that inflate returns the layout root, which bind expects; attaching is
    // done next only if asked for.
    View root = inflater.inflate(R.layout.fragment_license, parent, false);
    if (attachToParent) {
      // A null parent here throws a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLicenseBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup leaves id set to the missing view and breaks to the shared error after the
    // block.
    missingId: {
      id = R.id.cameraLicenseRecyclerView;
      RecyclerView cameraLicenseRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (cameraLicenseRecyclerView == null) {
        break missingId;
      }

      id = R.id.pluginLicenseRecyclerView;
      RecyclerView pluginLicenseRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (pluginLicenseRecyclerView == null) {
        break missingId;
      }

      id = R.id.pluginTitleText;
      AppCompatTextView pluginTitleText = ViewBindings.findChildViewById(rootView, id);
      if (pluginTitleText == null) {
        break missingId;
      }

      // The root is only cast at this point, so a root that is not a ConstraintLayout passes all
      // three lookups and then fails here with ClassCastException.
      return new FragmentLicenseBinding((ConstraintLayout) rootView, cameraLicenseRecyclerView,
          pluginLicenseRecyclerView, pluginTitleText);
    }
    // For example, a missing title text yields the name "com.galvitro:id/pluginTitleText" in the
    // exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
