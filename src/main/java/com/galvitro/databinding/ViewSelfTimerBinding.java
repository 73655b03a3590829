/*
 * Inflates the view_self_timer layout directly into a given parent, then binds the parent itself
 * and exposes a subText text view found inside it.
 */
package com.galvitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvitro.R;

public final class ViewSelfTimerBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final AppCompatTextView subText;

  private ViewSelfTimerBinding(@NonNull View rootView, @NonNull AppCompatTextView subText) {
    this.rootView = rootView;
    this.subText = subText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSelfTimerBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A parent is required because the layout is added straight into it. A null is rejected here
    // with the argument's name.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // This inflate call attaches the new views to parent. So bind receives parent, not a separate
    // inflated root, and the binding's root is the caller's own view.
    inflater.inflate(R.layout.view_self_timer, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewSelfTimerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.subText;
      AppCompatTextView subText = ViewBindings.findChildViewById(rootView, id);
      if (subText == null) {
        break missingId;
      }

      // rootView is stored as a plain View, without a cast, because it is whatever parent the
      // caller passed in.
      return new ViewSelfTimerBinding(rootView, subText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
