/*
 * Inflates the dialog_animation_message layout and exposes its instruction text view and a
 * doNotShowAgain checkbox. bind looks the two up, in that order, under a LinearLayoutCompat root
 * and throws naming the first one missing. Both inflate overloads end in bind.
 */
package com.galvitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvitro.R;
import com.google.android.material.checkbox.MaterialCheckBox;

public final class DialogAnimationMessageBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatTextView animationInstructions;

  @NonNull
  public final MaterialCheckBox doNotShowAgain;

  private DialogAnimationMessageBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatTextView animationInstructions, @NonNull MaterialCheckBox doNotShowAgain) {
    this.rootView = rootView;
    this.animationInstructions = animationInstructions;
    this.doNotShowAgain = doNotShowAgain;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAnimationMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAnimationMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false still gives the root layout params suited to that
    // parent, while leaving the attach step to addView below.
    View root = inflater.inflate(R.layout.dialog_animation_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAnimationMessageBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is reassigned before each lookup. If animationInstructions is missing, the exception
    // reports its ID and the checkbox is never searched. If only the checkbox is missing, id
    // already holds R.id.doNotShowAgain.
    missingId: {
      id = R.id.animationInstructions;
      AppCompatTextView animationInstructions = ViewBindings.findChildViewById(rootView, id);
      if (animationInstructions == null) {
        break missingId;
      }

      id = R.id.doNotShowAgain;
      MaterialCheckBox doNotShowAgain = ViewBindings.findChildViewById(rootView, id);
      if (doNotShowAgain == null) {
        break missingId;
      }

      // Reached only with both views present. The cast fails if the root is not a
      // LinearLayoutCompat.
      return new DialogAnimationMessageBinding((LinearLayoutCompat) rootView, animationInstructions,
          doNotShowAgain);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
