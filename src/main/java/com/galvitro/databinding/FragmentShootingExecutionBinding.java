/*
 * Inflates the fragment_shooting_execution layout, or binds a view that is already inflated, and
 * gathers seven descendant views into final typed fields beside the ConstraintLayout root. Each
 * inflate overload passes its root to bind. bind finds the views by R.id in a fixed order and
 * calls the private constructor only after all of them are found. A missing view raises a
 * NullPointerException that carries its resource name.
 */
package com.galvitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.galvitro.R;

/**
 * Obtained only from inflate or bind; every field is fixed at construction.
 */
public final class FragmentShootingExecutionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView alertText;

  @NonNull
  public final AppCompatTextView mainText;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LinearLayoutCompat progressLinear;

  @NonNull
  public final AppCompatTextView subText;

  @NonNull
  public final MaterialTextView totalNumberText;

  @NonNull
  public final MaterialTextView updateProgressText;

  /**
   * bind is the sole caller and passes only non-null views.
   */
  private FragmentShootingExecutionBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView alertText, @NonNull AppCompatTextView mainText,
      @NonNull ProgressBar progressBar, @NonNull LinearLayoutCompat progressLinear,
      @NonNull AppCompatTextView subText, @NonNull MaterialTextView totalNumberText,
      @NonNull MaterialTextView updateProgressText) {
    this.rootView = rootView;
    this.alertText = alertText;
    this.mainText = mainText;
    this.progressBar = progressBar;
    this.progressLinear = progressLinear;
    this.subText = subText;
    this.totalNumberText = totalNumberText;
    this.updateProgressText = updateProgressText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentShootingExecutionBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and does not attach, leaving the caller to add the root somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentShootingExecutionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach true would return the parent, not the layout root, so the view is
    // added separately and bind still receives the root. With attachToParent true, parent must not
    // be null.
    View root = inflater.inflate(R.layout.fragment_shooting_execution, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentShootingExecutionBinding bind(@NonNull View rootView) {
    int id;
    // Setting id just before each lookup lets the code after the block report exactly which view
    // broke out, namely the first absent one in this order.
    missingId: {
      id = R.id.alertText;
      AppCompatTextView alertText = ViewBindings.findChildViewById(rootView, id);
      if (alertText == null) {
        break missingId;
      }

      id = R.id.mainText;
      AppCompatTextView mainText = ViewBindings.findChildViewById(rootView, id);
      if (mainText == null) {
        break missingId;
      }

      id = R.id.progressBar;
      // A view that has this ID but is not a ProgressBar causes ClassCastException at this
      // assignment.
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressLinear;
      LinearLayoutCompat progressLinear = ViewBindings.findChildViewById(rootView, id);
      if (progressLinear == null) {
        break missingId;
      }

      id = R.id.subText;
      AppCompatTextView subText = ViewBindings.findChildViewById(rootView, id);
      if (subText == null) {
        break missingId;
      }

      id = R.id.totalNumberText;
      MaterialTextView totalNumberText = ViewBindings.findChildViewById(rootView, id);
      if (totalNumberText == null) {
        break missingId;
      }

      id = R.id.updateProgressText;
      MaterialTextView updateProgressText = ViewBindings.findChildViewById(rootView, id);
      if (updateProgressText == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout; any other root throws
      // ClassCastException.
      return new FragmentShootingExecutionBinding((ConstraintLayout) rootView, alertText, mainText,
          progressBar, progressLinear, subText, totalNumberText, updateProgressText);
    }
    // Example: when alertText and mainText resolve but progressBar does not, id is
    // R.id.progressBar, and getResourceName supplies its qualified name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
