/*
 * Gives typed, non-null access to the buttons, lists and text views of the
 * fragment_select_connection layout. A caller either inflates the layout through an inflate
 * method, which hands the new tree to bind, or passes an existing tree straight to bind. bind
 * looks up each required child by id in a fixed order. Only when all are found does it pass them
 * to the private constructor; the first missing id ends the call with a NullPointerException
 * naming that id. Fields are final, so one instance stays tied to the one view tree it was built
 * from.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.galvitro.R;

public final class FragmentSelectConnectionBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; it holds the view bind received, cast to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton bleButton;

  @NonNull
  public final MaterialButton clButton;

  @NonNull
  public final LinearLayoutCompat connectedCameraLinear;

  @NonNull
  public final RecyclerView connectedFixedRecyclerView;

  @NonNull
  public final RecyclerView connectedRecyclerView;

  /**
   * Refers to the same object as the root view, because bind assigns the cast root to it instead
   * of searching for a child.
   */
  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final AppCompatTextView faqText;

  @NonNull
  public final LinearLayoutCompat linearLayout;

  @NonNull
  public final LinearLayoutCompat preConnectedCameraLinear;

  @NonNull
  public final AppCompatTextView preConnectedCameraTextView;

  @NonNull
  public final MaterialButton registerButton;

  @NonNull
  public final MaterialButton wlanAutoConnectButton;

  /**
   * Private so that instances come only from bind, which has already checked that every argument
   * is non-null.
   */
  private FragmentSelectConnectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton bleButton, @NonNull MaterialButton clButton,
      @NonNull LinearLayoutCompat connectedCameraLinear,
      @NonNull RecyclerView connectedFixedRecyclerView,
      @NonNull RecyclerView connectedRecyclerView, @NonNull ConstraintLayout constraintLayout,
      @NonNull AppCompatTextView faqText, @NonNull LinearLayoutCompat linearLayout,
      @NonNull LinearLayoutCompat preConnectedCameraLinear,
      @NonNull AppCompatTextView preConnectedCameraTextView,
      @NonNull MaterialButton registerButton, @NonNull MaterialButton wlanAutoConnectButton) {
    this.rootView = rootView;
    this.bleButton = bleButton;
    this.clButton = clButton;
    this.connectedCameraLinear = connectedCameraLinear;
    this.connectedFixedRecyclerView = connectedFixedRecyclerView;
    this.connectedRecyclerView = connectedRecyclerView;
    this.constraintLayout = constraintLayout;
    this.faqText = faqText;
    this.linearLayout = linearLayout;
    this.preConnectedCameraLinear = preConnectedCameraLinear;
    this.preConnectedCameraTextView = preConnectedCameraTextView;
    this.registerButton = registerButton;
    this.wlanAutoConnectButton = wlanAutoConnectButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Uses no parent, so the root gets no layout params from a container and is not attached
   * anywhere; the caller must add getRoot to a hierarchy itself.
   */
  @NonNull
  public static FragmentSelectConnectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSelectConnectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false lets a given parent supply layout params without attaching; attaching happens
    // in the next step instead. When attachToParent is true, parent must be non-null, since
    // addView is called on it.
    View root = inflater.inflate(R.layout.fragment_select_connection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSelectConnectionBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // Lookups run in field order, so if both faqText and registerButton are absent, id still holds
    // R.id.faqText at the break and only that one is reported.
    missingId: {
      id = R.id.bleButton;
      MaterialButton bleButton = ViewBindings.findChildViewById(rootView, id);
      if (bleButton == null) {
        break missingId;
      }

      id = R.id.clButton;
      MaterialButton clButton = ViewBindings.findChildViewById(rootView, id);
      if (clButton == null) {
        break missingId;
      }

      id = R.id.connectedCameraLinear;
      LinearLayoutCompat connectedCameraLinear = ViewBindings.findChildViewById(rootView, id);
      if (connectedCameraLinear == null) {
        break missingId;
      }

      id = R.id.connectedFixedRecyclerView;
      RecyclerView connectedFixedRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (connectedFixedRecyclerView == null) {
        break missingId;
      }

      id = R.id.connectedRecyclerView;
      RecyclerView connectedRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (connectedRecyclerView == null) {
        break missingId;
      }

      // The root fills this slot without a lookup, so it can never be reported missing. This cast
      // runs only after the first five lookups succeed; a root that is not a ConstraintLayout then
      // fails with ClassCastException rather than the NullPointerException below.
      ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

      id = R.id.faqText;
      AppCompatTextView faqText = ViewBindings.findChildViewById(rootView, id);
      if (faqText == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayoutCompat linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.preConnectedCameraLinear;
      LinearLayoutCompat preConnectedCameraLinear = ViewBindings.findChildViewById(rootView, id);
      if (preConnectedCameraLinear == null) {
        break missingId;
      }

      id = R.id.preConnectedCameraTextView;
      AppCompatTextView preConnectedCameraTextView = ViewBindings.findChildViewById(rootView, id);
      if (preConnectedCameraTextView == null) {
        break missingId;
      }

      id = R.id.registerButton;
      MaterialButton registerButton = ViewBindings.findChildViewById(rootView, id);
      if (registerButton == null) {
        break missingId;
      }

      id = R.id.wlanAutoConnectButton;
      MaterialButton wlanAutoConnectButton = ViewBindings.findChildViewById(rootView, id);
      if (wlanAutoConnectButton == null) {
        break missingId;
      }

      // Reached only when all eleven child lookups returned views; the root is cast again here,
      // and both casts give the same object.
      return new FragmentSelectConnectionBinding((ConstraintLayout) rootView, bleButton, clButton,
          connectedCameraLinear, connectedFixedRecyclerView, connectedRecyclerView,
          constraintLayout, faqText, linearLayout, preConnectedCameraLinear,
          preConnectedCameraTextView, registerButton, wlanAutoConnectButton);
    }
    // Reached only by a break, with id holding the first id not found; getResourceName renders it
    // in package:type/entry form, ending in id/bleButton when that button is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
