package com.galvitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galvitro.R;

import java.util.Objects;

/**
 * Binding for a layout with no child views exposed; the root may be any View.
 */
@SuppressWarnings("all")
public final class ViewLineBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private ViewLineBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Inflates a new instance of {@link ViewLineBinding} from the given
   * {@link LayoutInflater}.
   *
   * @param inflater The LayoutInflater object that can be used to inflate any views in the layout.
   * @return {@link ViewLineBinding}
   * @see #inflate(LayoutInflater, ViewGroup, boolean)
   */
  @NonNull
  public static ViewLineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates a new instance of {@link ViewLineBinding} from the given
   * {@link LayoutInflater}. If {@code attachToParent} is {@code true}, the inflated layout will be
   * automatically attached to {@code parent}.
   *
   * @param inflater The LayoutInflater object that can be used to inflate any views in the layout.
   * @param parent The ViewGroup that the layout will be attached to, must be not {@code null} if
   *     {@code attachToParent} is {@code true}.
   * @param attachToParent Whether the inflated layout will be attached to {@code parent}.
   * @return {@link ViewLineBinding}
   * @see #inflate(LayoutInflater)
   */
  @NonNull
  public static ViewLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so layout params come from the parent, and attachment happens below only
    // if asked.
    View rootView = inflater.inflate(R.layout.view_line, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws a NullPointerException.
      parent.addView(rootView);
    }
    return bind(rootView);
  }

  /**
   * Binds a @{@link View} to a {@link ViewLineBinding}.
   *
   * @param rootView The @{@link View} to bind.
   * @return {@link ViewLineBinding}
   */
  @NonNull
  public static ViewLineBinding bind(@NonNull View rootView) {
    Objects.requireNonNull(rootView, "rootView");
    // There is no cast here, so any View is accepted as the root.
    return new ViewLineBinding(rootView);
  }
}
