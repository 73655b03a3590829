/*
 * Gives typed access to the list layout of registered connections, whose root is a
 * ConstraintLayout holding one RecyclerView. inflate inflates the layout detached and passes its
 * root to bind, which casts the root and then looks up the RecyclerView, throwing if it is
 * missing.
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

public final class FragmentNewSelectConnectionListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final RecyclerView registeredRecyclerView;

  private FragmentNewSelectConnectionListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintLayout,
      @NonNull RecyclerView registeredRecyclerView) {
    this.rootView = rootView;
    this.constraintLayout = constraintLayout;
    this.registeredRecyclerView = registeredRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNewSelectConnectionListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNewSelectConnectionListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflate returning the layout root rather than the parent, and addView attaches
    // it afterwards only if asked.
    View root = inflater.inflate(R.layout.fragment_new_select_connection_list, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNewSelectConnectionListBinding bind(@NonNull View rootView) {
    // Casting first means a root of the wrong type fails with ClassCastException before the lookup
    // is tried.
    ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

    // With only one view to find, the missing-view check sits inline here rather than in a labeled
    // block.
    int id = R.id.registeredRecyclerView;
    @Nullable
    RecyclerView registeredRecyclerView = ViewBindings.findChildViewById(rootView, id);
    if (registeredRecyclerView == null) {
      // For example, the name would be "com.galvitro:id/registeredRecyclerView", which then goes
      // into the exception message.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new FragmentNewSelectConnectionListBinding((ConstraintLayout) rootView, constraintLayout,
        registeredRecyclerView);
  }
}
