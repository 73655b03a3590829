/*
 * Gives typed access to the connection screen layout: its four MaterialButtons, the text and icon
 * views, the ScrollView and the linear layouts that group them. The inflate overloads inflate the
 * layout without attaching and feed the root to bind, which also accepts a root from elsewhere.
 * bind casts the root partway through and looks up eleven children in a fixed order, stopping at
 * the first one that is missing. A binding is therefore only built when every view is present, and
 * getRoot returns the root for the host.
 */
package com.galvitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.galvitro.R;

public final class FragmentNewSelectConnectionConnectBinding implements ViewBinding {
  /**
   * The root passed to bind; constraintLayout holds this same view.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton apButton;

  @NonNull
  public final MaterialButton bleButton;

  @NonNull
  public final LinearLayoutCompat buttonLinearLayout;

  @NonNull
  public final MaterialButton clButton;

  /**
   * Set by casting the root in bind rather than by a lookup, so it is the root itself, not a
   * child.
   */
  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final MaterialButton deleteButton;

  @NonNull
  public final LinearLayoutCompat iconLinearLayout;

  @NonNull
  public final AppCompatTextView modelNameTextView;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final AppCompatTextView serialNumberTextView;

  @NonNull
  public final LinearLayoutCompat textLinearLayout;

  @NonNull
  public final AppCompatImageView thetaIconView;

  /**
   * Only bind calls this, once every lookup has found its view, so no argument is null.
   */
  private FragmentNewSelectConnectionConnectBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton apButton, @NonNull MaterialButton bleButton,
      @NonNull LinearLayoutCompat buttonLinearLayout, @NonNull MaterialButton clButton,
      @NonNull ConstraintLayout constraintLayout, @NonNull MaterialButton deleteButton,
      @NonNull LinearLayoutCompat iconLinearLayout, @NonNull AppCompatTextView modelNameTextView,
      @NonNull ScrollView scrollView, @NonNull AppCompatTextView serialNumberTextView,
      @NonNull LinearLayoutCompat textLinearLayout, @NonNull AppCompatImageView thetaIconView) {
    this.rootView = rootView;
    this.apButton = apButton;
    this.bleButton = bleButton;
    this.buttonLinearLayout = buttonLinearLayout;
    this.clButton = clButton;
    this.constraintLayout = constraintLayout;
    this.deleteButton = deleteButton;
    this.iconLinearLayout = iconLinearLayout;
    this.modelNameTextView = modelNameTextView;
    this.scrollView = scrollView;
    this.serialNumberTextView = serialNumberTextView;
    this.textLinearLayout = textLinearLayout;
    this.thetaIconView = thetaIconView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNewSelectConnectionConnectBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root has no parent layout params and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNewSelectConnectionConnectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching stays off here, because otherwise inflate would return the parent instead of the
    // layout root that bind needs.
    View root = inflater.inflate(R.layout.fragment_new_select_connection_connect, parent, false);
    // When this is true, parent must be non-null or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNewSelectConnectionConnectBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup below breaks out of this block on a miss, with id still set, to the single
    // error path after it.
    missingId: {
      // id is set before each search so the error path can name the missing view.
      id = R.id.apButton;
      MaterialButton apButton = ViewBindings.findChildViewById(rootView, id);
      if (apButton == null) {
        break missingId;
      }

      id = R.id.bleButton;
      MaterialButton bleButton = ViewBindings.findChildViewById(rootView, id);
      if (bleButton == null) {
        break missingId;
      }

      id = R.id.buttonLinearLayout;
      LinearLayoutCompat buttonLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonLinearLayout == null) {
        break missingId;
      }

      id = R.id.clButton;
      MaterialButton clButton = ViewBindings.findChildViewById(rootView, id);
      if (clButton == null) {
        break missingId;
      }

      // The cast falls after the first four lookups, so a root that is not a ConstraintLayout is
      // caught here with ClassCastException only when those four views exist.
      ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

      id = R.id.deleteButton;
      MaterialButton deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.iconLinearLayout;
      LinearLayoutCompat iconLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (iconLinearLayout == null) {
        break missingId;
      }

      id = R.id.modelNameTextView;
      AppCompatTextView modelNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (modelNameTextView == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.serialNumberTextView;
      AppCompatTextView serialNumberTextView = ViewBindings.findChildViewById(rootView, id);
      if (serialNumberTextView == null) {
        break missingId;
      }

      id = R.id.textLinearLayout;
      LinearLayoutCompat textLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (textLinearLayout == null) {
        break missingId;
      }

      id = R.id.thetaIconView;
      AppCompatImageView thetaIconView = ViewBindings.findChildViewById(rootView, id);
      if (thetaIconView == null) {
        break missingId;
      }

      // Reached only when all eleven lookups have succeeded.
      return new FragmentNewSelectConnectionConnectBinding((ConstraintLayout) rootView, apButton,
          bleButton, buttonLinearLayout, clButton, constraintLayout, deleteButton,
          iconLinearLayout, modelNameTextView, scrollView, serialNumberTextView, textLinearLayout,
          thetaIconView);
    }
    // Resolves the int ID to its full name, for example "com.galvitro:id/deleteButton" when the
    // delete button is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing at bind time with the view's name is clearer than a null field dereferenced later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
