/*
 * Inflates the fragment_shooting layout, or binds a view that is already inflated, and collects
 * twelve views into final typed fields beside the ConstraintLayout root. The inflate overloads
 * lead to bind, which finds eleven of those views by R.id among the root's descendants and takes
 * the twelfth, constraintLayout, to be the root itself. If any lookup comes back empty, bind stops
 * with a NullPointerException that names the ID. Otherwise the private constructor stores every
 * reference once, and nothing is reassigned later.
 */
package com.galvitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.galvitro.R;
import com.galvitro.spherelibrary.GLSphereView;
import com.galvitro.ui.view.MjpegView;
import com.galvitro.ui.view.SelfTimerView;

/**
 * Built only through inflate or bind; the private constructor receives views that are already
 * checked.
 */
public final class FragmentShootingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FloatingActionButton changePreviewFloatingAction;

  /**
   * Holds the same object as rootView, because bind never searches for it by ID.
   */
  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final FragmentContainerView controlContainer;

  @NonNull
  public final Guideline controlGuideLine;

  @NonNull
  public final GLSphereView fullScreenView;

  @NonNull
  public final FragmentContainerView generalContainer;

  @NonNull
  public final FragmentContainerView infoContainer;

  @NonNull
  public final MjpegView mjpegView;

  @NonNull
  public final AppCompatImageView noPreviewView;

  @NonNull
  public final LinearLayoutCompat shootingMethodDisplayLinear;

  @NonNull
  public final AppCompatTextView shootingMethodText;

  @NonNull
  public final SelfTimerView shootingSelfTimerView;

  /**
   * No checks happen here; bind has already confirmed that every argument is non-null.
   */
  private FragmentShootingBinding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton changePreviewFloatingAction,
      @NonNull ConstraintLayout constraintLayout,
      @NonNull FragmentContainerView controlContainer, @NonNull Guideline controlGuideLine,
      @NonNull GLSphereView fullScreenView, @NonNull FragmentContainerView generalContainer,
      @NonNull FragmentContainerView infoContainer, @NonNull MjpegView mjpegView,
      @NonNull AppCompatImageView noPreviewView,
      @NonNull LinearLayoutCompat shootingMethodDisplayLinear,
      @NonNull AppCompatTextView shootingMethodText,
      @NonNull SelfTimerView shootingSelfTimerView) {
    this.rootView = rootView;
    this.changePreviewFloatingAction = changePreviewFloatingAction;
    this.constraintLayout = constraintLayout;
    this.controlContainer = controlContainer;
    this.controlGuideLine = controlGuideLine;
    this.fullScreenView = fullScreenView;
    this.generalContainer = generalContainer;
    this.infoContainer = infoContainer;
    this.mjpegView = mjpegView;
    this.noPreviewView = noPreviewView;
    this.shootingMethodDisplayLinear = shootingMethodDisplayLinear;
    this.shootingMethodText = shootingMethodText;
    this.shootingSelfTimerView = shootingSelfTimerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentShootingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and does not attach, so the root's own XML layout params are not
    // applied against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentShootingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is passed as false and the root is added by hand, because inflate with attach true
    // would return the parent instead of the layout root that bind expects. attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_shooting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentShootingBinding bind(@NonNull View rootView) {
    int id;
    // Assigning id before each lookup means that after any break, id names the view that was
    // missing. Only the first missing view in this order is reported, even if several are absent.
    missingId: {
      id = R.id.changePreviewFloatingAction;
      // findChildViewById is generic, so a view that has this ID but belongs to another class
      // throws ClassCastException at this assignment rather than returning null.
      FloatingActionButton changePreviewFloatingAction = ViewBindings.findChildViewById(rootView, id);
      if (changePreviewFloatingAction == null) {
        break missingId;
      }

      // The root is cast instead of searched for, because ViewBindings.findChildViewById only
      // searches the root's children and their subtrees, never the root itself. If the root is not
      // a ConstraintLayout, this throws ClassCastException after the first lookup but before the
      // rest.
      ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

      id = R.id.controlContainer;
      FragmentContainerView controlContainer = ViewBindings.findChildViewById(rootView, id);
      if (controlContainer == null) {
        break missingId;
      }

      id = R.id.controlGuideLine;
      Guideline controlGuideLine = ViewBindings.findChildViewById(rootView, id);
      if (controlGuideLine == null) {
        break missingId;
      }

      id = R.id.fullScreenView;
      GLSphereView fullScreenView = ViewBindings.findChildViewById(rootView, id);
      if (fullScreenView == null) {
        break missingId;
      }

      id = R.id.generalContainer;
      FragmentContainerView generalContainer = ViewBindings.findChildViewById(rootView, id);
      if (generalContainer == null) {
        break missingId;
      }

      id = R.id.infoContainer;
      FragmentContainerView infoContainer = ViewBindings.findChildViewById(rootView, id);
      if (infoContainer == null) {
        break missingId;
      }

      id = R.id.mjpegView;
      MjpegView mjpegView = ViewBindings.findChildViewById(rootView, id);
      if (mjpegView == null) {
        break missingId;
      }

      id = R.id.noPreviewView;
      AppCompatImageView noPreviewView = ViewBindings.findChildViewById(rootView, id);
      if (noPreviewView == null) {
        break missingId;
      }

      id = R.id.shootingMethodDisplayLinear;
      LinearLayoutCompat shootingMethodDisplayLinear = ViewBindings.findChildViewById(rootView, id);
      if (shootingMethodDisplayLinear == null) {
        break missingId;
      }

      id = R.id.shootingMethodText;
      AppCompatTextView shootingMethodText = ViewBindings.findChildViewById(rootView, id);
      if (shootingMethodText == null) {
        break missingId;
      }

      id = R.id.shootingSelfTimerView;
      SelfTimerView shootingSelfTimerView = ViewBindings.findChildViewById(rootView, id);
      if (shootingSelfTimerView == null) {
        break missingId;
      }

      // The first and third arguments are the same object, so getRoot() and constraintLayout
      // return one view.
      return new FragmentShootingBinding((ConstraintLayout) rootView, changePreviewFloatingAction,
          constraintLayout, controlContainer, controlGuideLine, fullScreenView, generalContainer,
          infoContainer, mjpegView, noPreviewView, shootingMethodDisplayLinear, shootingMethodText,
          shootingSelfTimerView);
    }
    // getResourceName turns the int ID into its package-qualified name, so the message shows a
    // readable name rather than a number. For example, if only noPreviewView is absent, eight
    // earlier lookups succeed and its name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
