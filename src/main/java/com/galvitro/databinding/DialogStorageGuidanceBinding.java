/*
 * Maps the dialog_storage_guidance layout onto thirteen typed view fields under a
 * LinearLayoutCompat root. Both inflate overloads end in bind, which looks up each child by id in
 * a fixed order and stops at the first one that is absent. Only when all thirteen are present does
 * it pass them to the private constructor. The fields are final and set only there, so a binding
 * always holds a complete set of views.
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

public final class DialogStorageGuidanceBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatTextView doneText;

  @NonNull
  public final AppCompatImageView errorOutlineImage;

  @NonNull
  public final AppCompatTextView firstStepText;

  @NonNull
  public final LinearLayoutCompat guideStepLinear;

  @NonNull
  public final LinearLayoutCompat guideStepTextLinear;

  @NonNull
  public final AppCompatImageView guideStepView;

  @NonNull
  public final AppCompatTextView introText;

  @NonNull
  public final LinearLayoutCompat noticeLinear;

  @NonNull
  public final AppCompatTextView noticeText;

  @NonNull
  public final AppCompatTextView secondStepText;

  /**
   * Declared as a plain View, so the lookup accepts any view class under this id and callers get
   * no widget-specific methods.
   */
  @NonNull
  public final View separateView;

  @NonNull
  public final AppCompatImageView storageImage;

  @NonNull
  public final AppCompatTextView titleText;

  /**
   * Private, so instances come only from bind after every argument has been checked against null;
   * the argument order must match the call at the end of bind.
   */
  private DialogStorageGuidanceBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatTextView doneText, @NonNull AppCompatImageView errorOutlineImage,
      @NonNull AppCompatTextView firstStepText, @NonNull LinearLayoutCompat guideStepLinear,
      @NonNull LinearLayoutCompat guideStepTextLinear, @NonNull AppCompatImageView guideStepView,
      @NonNull AppCompatTextView introText, @NonNull LinearLayoutCompat noticeLinear,
      @NonNull AppCompatTextView noticeText, @NonNull AppCompatTextView secondStepText,
      @NonNull View separateView, @NonNull AppCompatImageView storageImage,
      @NonNull AppCompatTextView titleText) {
    this.rootView = rootView;
    this.doneText = doneText;
    this.errorOutlineImage = errorOutlineImage;
    this.firstStepText = firstStepText;
    this.guideStepLinear = guideStepLinear;
    this.guideStepTextLinear = guideStepTextLinear;
    this.guideStepView = guideStepView;
    this.introText = introText;
    this.noticeLinear = noticeLinear;
    this.noticeText = noticeText;
    this.secondStepText = secondStepText;
    this.separateView = separateView;
    this.storageImage = storageImage;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogStorageGuidanceBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater ignores the root's layout_ attributes from XML, because it has
    // no container to build layout params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogStorageGuidanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false and attaches by hand below, so the returned binding wraps
    // the layout's own root rather than parent; attachToParent true with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.dialog_storage_guidance, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogStorageGuidanceBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Lookups run from doneText through titleText, so when several views are missing only the
    // earliest in this order is reported; if both noticeText and titleText are absent, the
    // exception names noticeText.
    missingId: {
      id = R.id.doneText;
      AppCompatTextView doneText = ViewBindings.findChildViewById(rootView, id);
      if (doneText == null) {
        break missingId;
      }

      id = R.id.errorOutlineImage;
      AppCompatImageView errorOutlineImage = ViewBindings.findChildViewById(rootView, id);
      if (errorOutlineImage == null) {
        break missingId;
      }

      id = R.id.firstStepText;
      AppCompatTextView firstStepText = ViewBindings.findChildViewById(rootView, id);
      if (firstStepText == null) {
        break missingId;
      }

      id = R.id.guideStepLinear;
      LinearLayoutCompat guideStepLinear = ViewBindings.findChildViewById(rootView, id);
      if (guideStepLinear == null) {
        break missingId;
      }

      id = R.id.guideStepTextLinear;
      LinearLayoutCompat guideStepTextLinear = ViewBindings.findChildViewById(rootView, id);
      if (guideStepTextLinear == null) {
        break missingId;
      }

      id = R.id.guideStepView;
      AppCompatImageView guideStepView = ViewBindings.findChildViewById(rootView, id);
      if (guideStepView == null) {
        break missingId;
      }

      id = R.id.introText;
      AppCompatTextView introText = ViewBindings.findChildViewById(rootView, id);
      if (introText == null) {
        break missingId;
      }

      id = R.id.noticeLinear;
      LinearLayoutCompat noticeLinear = ViewBindings.findChildViewById(rootView, id);
      if (noticeLinear == null) {
        break missingId;
      }

      id = R.id.noticeText;
      AppCompatTextView noticeText = ViewBindings.findChildViewById(rootView, id);
      if (noticeText == null) {
        break missingId;
      }

      id = R.id.secondStepText;
      AppCompatTextView secondStepText = ViewBindings.findChildViewById(rootView, id);
      if (secondStepText == null) {
        break missingId;
      }

      id = R.id.separateView;
      View separateView = ViewBindings.findChildViewById(rootView, id);
      if (separateView == null) {
        break missingId;
      }

      id = R.id.storageImage;
      AppCompatImageView storageImage = ViewBindings.findChildViewById(rootView, id);
      if (storageImage == null) {
        break missingId;
      }

      id = R.id.titleText;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The cast assumes the inflated root is a LinearLayoutCompat; a tree with another root class
      // throws ClassCastException here even though every child was found.
      return new DialogStorageGuidanceBinding((LinearLayoutCompat) rootView, doneText,
          errorOutlineImage, firstStepText, guideStepLinear, guideStepTextLinear, guideStepView,
          introText, noticeLinear, noticeText, secondStepText, separateView, storageImage,
          titleText);
    }
    // Reached only through a break, with id still set to the lookup that failed; getResourceName
    // turns it into the package:type/entry form used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
