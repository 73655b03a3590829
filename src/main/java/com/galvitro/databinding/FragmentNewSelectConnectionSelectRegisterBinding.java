/*
 * Binds the views of the fragment_new_select_connection_select_register layout. The inflate
 * overloads build the layout and pass its root to bind, which looks up hintText, registerOtherText
 * and registerXLinear under that root in that order and fails on the first one that is absent. The
 * instance keeps only references and holds no other state.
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

public final class FragmentNewSelectConnectionSelectRegisterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Refers to the root itself, the same object that getRoot returns.
   */
  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final AppCompatTextView hintText;

  @NonNull
  public final AppCompatTextView registerOtherText;

  @NonNull
  public final LinearLayoutCompat registerXLinear;

  private FragmentNewSelectConnectionSelectRegisterBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintLayout, @NonNull AppCompatTextView hintText,
      @NonNull AppCompatTextView registerOtherText,
      @NonNull LinearLayoutCompat registerXLinear) {
    this.rootView = rootView;
    this.constraintLayout = constraintLayout;
    this.hintText = hintText;
    this.registerOtherText = registerOtherText;
    this.registerXLinear = registerXLinear;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNewSelectConnectionSelectRegisterBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNewSelectConnectionSelectRegisterBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout params; the view is attached below when asked, which
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_new_select_connection_select_register, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNewSelectConnectionSelectRegisterBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root is cast before any lookup, so a root that is not a ConstraintLayout fails with
      // ClassCastException even when every child exists. id is first set at the hintText lookup,
      // so every break leaves it assigned.
      ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

      id = R.id.hintText;
      AppCompatTextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = R.id.registerOtherText;
      AppCompatTextView registerOtherText = ViewBindings.findChildViewById(rootView, id);
      if (registerOtherText == null) {
        break missingId;
      }

      id = R.id.registerXLinear;
      LinearLayoutCompat registerXLinear = ViewBindings.findChildViewById(rootView, id);
      if (registerXLinear == null) {
        break missingId;
      }

      return new FragmentNewSelectConnectionSelectRegisterBinding((ConstraintLayout) rootView,
          constraintLayout, hintText, registerOtherText, registerXLinear);
    }
    // Turns the last id tried into its resource name, giving a message that ends in
    // id/registerXLinear when only that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
