/*
 * Inflates the fragment_shooting_control layout, or binds an existing view, and exposes nine
 * descendant views as final typed fields beside the ConstraintLayout root. Both inflate overloads
 * hand the inflated root to bind. bind finds each view by R.id in a fixed order and, once all are
 * present, passes them to the private constructor. A missing view stops construction with a
 * NullPointerException that names its ID. The references are assigned once and never changed.
 */
package com.galvitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvitro.R;
import com.galvitro.ui.view.SelfTimerView;

/**
 * The only ways to obtain an instance are inflate and bind.
 */
public final class FragmentShootingControlBinding implements ViewBinding {
  /**
   * Returned by getRoot; every public field is a view found beneath this root.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SelfTimerView bracketSelfTimerView;

  @NonNull
  public final AppCompatImageButton cameraAlbumButton;

  @NonNull
  public final AppCompatImageButton epButton;

  @NonNull
  public final LinearLayoutCompat parameterControlLinear;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final AppCompatSeekBar seekBar;

  @NonNull
  public final AppCompatImageButton shutterButton;

  /**
   * A nested ConstraintLayout found by ID, separate from rootView, which is the layout root.
   */
  @NonNull
  public final ConstraintLayout shutterConstraint;

  @NonNull
  public final LinearLayoutCompat valueLinear;

  /**
   * Stores the references bind hands over; bind has already null-checked each one.
   */
  private FragmentShootingControlBinding(@NonNull ConstraintLayout rootView,
      @NonNull SelfTimerView bracketSelfTimerView,
      @NonNull AppCompatImageButton cameraAlbumButton, @NonNull AppCompatImageButton epButton,
      @NonNull LinearLayoutCompat parameterControlLinear, @NonNull RecyclerView recyclerView,
      @NonNull AppCompatSeekBar seekBar, @NonNull AppCompatImageButton shutterButton,
      @NonNull ConstraintLayout shutterConstraint, @NonNull LinearLayoutCompat valueLinear) {
    this.rootView = rootView;
    this.bracketSelfTimerView = bracketSelfTimerView;
    this.cameraAlbumButton = cameraAlbumButton;
    this.epButton = epButton;
    this.parameterControlLinear = parameterControlLinear;
    this.recyclerView = recyclerView;
    this.seekBar = seekBar;
    this.shutterButton = shutterButton;
    this.shutterConstraint = shutterConstraint;
    this.valueLinear = valueLinear;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentShootingControlBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the root is measured with its own XML
    // params only once it is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentShootingControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate is called with attach false and the view is added here instead. inflate with attach
    // true returns the parent, and bind must receive the layout root. attachToParent true assumes
    // parent is non-null.
    View root = inflater.inflate(R.layout.fragment_shooting_control, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentShootingControlBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before every lookup, so when a break exits the block, id still refers to the
    // view that was not found.
    missingId: {
      id = R.id.bracketSelfTimerView;
      // The generic return type means a view with this ID but of another class fails with
      // ClassCastException here, not with the missing-view error.
      SelfTimerView bracketSelfTimerView = ViewBindings.findChildViewById(rootView, id);
      if (bracketSelfTimerView == null) {
        break missingId;
      }

      id = R.id.cameraAlbumButton;
      AppCompatImageButton cameraAlbumButton = ViewBindings.findChildViewById(rootView, id);
      if (cameraAlbumButton == null) {
        break missingId;
      }

      id = R.id.epButton;
      AppCompatImageButton epButton = ViewBindings.findChildViewById(rootView, id);
      if (epButton == null) {
        break missingId;
      }

      id = R.id.parameterControlLinear;
      LinearLayoutCompat parameterControlLinear = ViewBindings.findChildViewById(rootView, id);
      if (parameterControlLinear == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.seekBar;
      AppCompatSeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.shutterButton;
      AppCompatImageButton shutterButton = ViewBindings.findChildViewById(rootView, id);
      if (shutterButton == null) {
        break missingId;
      }

      id = R.id.shutterConstraint;
      // Unlike the root, this ConstraintLayout must be found as a descendant, so it goes through
      // the same null check as the other views.
      ConstraintLayout shutterConstraint = ViewBindings.findChildViewById(rootView, id);
      if (shutterConstraint == null) {
        break missingId;
      }

      id = R.id.valueLinear;
      LinearLayoutCompat valueLinear = ViewBindings.findChildViewById(rootView, id);
      if (valueLinear == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the layout root is some other ViewGroup.
      return new FragmentShootingControlBinding((ConstraintLayout) rootView, bracketSelfTimerView,
          cameraAlbumButton, epButton, parameterControlLinear, recyclerView, seekBar, shutterButton,
          shutterConstraint, valueLinear);
    }
    // Example: if the first five lookups succeed and seekBar is absent, id equals R.id.seekBar,
    // and the exception text ends with that ID's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
