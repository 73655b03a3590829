/*
 * Wraps the menu_toggle_zenith layout, a ConstraintLayout root holding the zenithToggle button, in
 * a typed holder. The inflate overloads inflate the layout and hand its root to bind. bind finds
 * the toggle and builds the holder, or throws a NullPointerException naming the missing ID.
 */
package com.galvitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatToggleButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvitro.R;

public final class MenuToggleZenithBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatToggleButton zenithToggle;

  private MenuToggleZenithBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatToggleButton zenithToggle) {
    this.rootView = rootView;
    this.zenithToggle = zenithToggle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MenuToggleZenithBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MenuToggleZenithBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach set to false still lets it supply layout params, while the
    // returned view stays the layout's own root for bind.
    View root = inflater.inflate(R.layout.menu_toggle_zenith, parent, false);
    // A true attachToParent with a null parent throws here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MenuToggleZenithBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.zenithToggle;
      AppCompatToggleButton zenithToggle = ViewBindings.findChildViewById(rootView, id);
      if (zenithToggle == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout, the type getRoot() returns.
      return new MenuToggleZenithBinding((ConstraintLayout) rootView, zenithToggle);
    }
    // Only reached by the break above, with id still R.id.zenithToggle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
