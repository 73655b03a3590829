/*
 * Binds the list_item_new_select_connection layout: a LinearLayoutCompat root, also exposed as
 * linearLayout, holding two nested LinearLayoutCompat containers, two text views and the image
 * view thetaIconView. inflate inflates the layout and passes the root to bind, which searches for
 * five children in a fixed order and casts the root for the sixth field. The first child it fails
 * to find ends binding with a NullPointerException naming that id. When all five are found, the
 * binding holds every view for the caller.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvitro.R;

public final class ListItemNewSelectConnectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  /**
   * Found by id below the root, unlike linearLayout, which is the root itself.
   */
  @NonNull
  public final LinearLayoutCompat horizontalLinearLayout;

  @NonNull
  public final LinearLayoutCompat linearLayout;

  @NonNull
  public final AppCompatTextView modelNameTextView;

  @NonNull
  public final AppCompatTextView serialNumberTextView;

  @NonNull
  public final LinearLayoutCompat textLinearLayout;

  @NonNull
  public final AppCompatImageView thetaIconView;

  private ListItemNewSelectConnectionBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull LinearLayoutCompat horizontalLinearLayout,
      @NonNull LinearLayoutCompat linearLayout,
      @NonNull AppCompatTextView modelNameTextView,
      @NonNull AppCompatTextView serialNumberTextView,
      @NonNull LinearLayoutCompat textLinearLayout,
      @NonNull AppCompatImageView thetaIconView) {
    this.rootView = rootView;
    this.horizontalLinearLayout = horizontalLinearLayout;
    this.linearLayout = linearLayout;
    this.modelNameTextView = modelNameTextView;
    this.serialNumberTextView = serialNumberTextView;
    this.textLinearLayout = textLinearLayout;
    this.thetaIconView = thetaIconView;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemNewSelectConnectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemNewSelectConnectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_new_select_connection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemNewSelectConnectionBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the exception below with its id.
    int id;
    missingId: {
      // The search order is horizontalLinearLayout, modelNameTextView, serialNumberTextView,
      // textLinearLayout, thetaIconView. For example, if only serialNumberTextView is absent, the
      // first two match, id is R.id.serialNumberTextView, and the last two are not searched.
      id = R.id.horizontalLinearLayout;
      LinearLayoutCompat horizontalLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (horizontalLinearLayout == null) {
        break missingId;
      }

      // findChildViewById looks only at descendants and would not match the root's own id, so the
      // root is cast instead. A root of another type throws ClassCastException here.
      LinearLayoutCompat linearLayout = (LinearLayoutCompat) rootView;

      id = R.id.modelNameTextView;
      AppCompatTextView modelNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (modelNameTextView == null) {
        break missingId;
      }

      id = R.id.serialNumberTextView;
      AppCompatTextView serialNumberTextView = ViewBindings.findChildViewById(rootView, id);
      if (serialNumberTextView == null) {
        break missingId;
      }

      id = R.id.textLinearLayout;
      // findChildViewById is generic over its return type. A view with this id that is not a
      // LinearLayoutCompat therefore fails with ClassCastException at this assignment rather than
      // breaking out.
      LinearLayoutCompat textLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (textLinearLayout == null) {
        break missingId;
      }

      id = R.id.thetaIconView;
      AppCompatImageView thetaIconView = ViewBindings.findChildViewById(rootView, id);
      if (thetaIconView == null) {
        break missingId;
      }

      return new ListItemNewSelectConnectionBinding((LinearLayoutCompat) rootView,
          horizontalLinearLayout, linearLayout, modelNameTextView, serialNumberTextView,
          textLinearLayout, thetaIconView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
