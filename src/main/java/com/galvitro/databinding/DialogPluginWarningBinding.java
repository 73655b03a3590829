/*
 * Binds the plugin-warning dialog layout, whose LinearLayout root holds twelve named child views:
 * eight text views, two images, a LinearLayout of choices and a ScrollView. inflate reads the
 * layout and delegates to bind, which resolves the twelve children one by one in declaration order
 * and constructs the binding only when all are present, so each public field is non-null once an
 * instance exists.
 */
package com.galvitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvitro.R;

public final class DialogPluginWarningBinding implements ViewBinding {
  /**
   * Root of the layout, typed LinearLayout; bind casts the passed view to this type in its final
   * step.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView cancel;

  /**
   * Both this and the root are LinearLayout, but this one is found by id in bind, whereas the root
   * comes from the cast.
   */
  @NonNull
  public final LinearLayout choices;

  @NonNull
  public final AppCompatTextView complete;

  @NonNull
  public final AppCompatTextView message;

  @NonNull
  public final AppCompatImageView noticeImage;

  @NonNull
  public final AppCompatImageView popupImage;

  /**
   * The ScrollView found under R.id.process; the process01 to process04 text views are separate
   * lookups, each checked on its own.
   */
  @NonNull
  public final ScrollView process;

  @NonNull
  public final AppCompatTextView process01;

  @NonNull
  public final AppCompatTextView process02;

  @NonNull
  public final AppCompatTextView process03;

  @NonNull
  public final AppCompatTextView process04;

  @NonNull
  public final AppCompatTextView setting;

  /**
   * Takes the root and twelve children in the same order bind resolves them; parameters of equal
   * type, such as the text views, would swap silently if reordered.
   */
  private DialogPluginWarningBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView cancel, @NonNull LinearLayout choices,
      @NonNull AppCompatTextView complete, @NonNull AppCompatTextView message,
      @NonNull AppCompatImageView noticeImage, @NonNull AppCompatImageView popupImage,
      @NonNull ScrollView process, @NonNull AppCompatTextView process01,
      @NonNull AppCompatTextView process02, @NonNull AppCompatTextView process03,
      @NonNull AppCompatTextView process04, @NonNull AppCompatTextView setting) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.choices = choices;
    this.complete = complete;
    this.message = message;
    this.noticeImage = noticeImage;
    this.popupImage = popupImage;
    this.process = process;
    this.process01 = process01;
    this.process02 = process02;
    this.process03 = process03;
    this.process04 = process04;
    this.setting = setting;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPluginWarningBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPluginWarningBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; parent only supplies layout params, and the root is added to it
    // below when attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_plugin_warning, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPluginWarningBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // Lookups run in the same order as the constructor parameters; the first absent id ends the
    // block, so later views are never searched.
    missingId: {
      id = R.id.cancel;
      AppCompatTextView cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.choices;
      LinearLayout choices = ViewBindings.findChildViewById(rootView, id);
      if (choices == null) {
        break missingId;
      }

      id = R.id.complete;
      AppCompatTextView complete = ViewBindings.findChildViewById(rootView, id);
      if (complete == null) {
        break missingId;
      }

      id = R.id.message;
      AppCompatTextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.noticeImage;
      AppCompatImageView noticeImage = ViewBindings.findChildViewById(rootView, id);
      if (noticeImage == null) {
        break missingId;
      }

      id = R.id.popupImage;
      AppCompatImageView popupImage = ViewBindings.findChildViewById(rootView, id);
      if (popupImage == null) {
        break missingId;
      }

      id = R.id.process;
      // A view with this id that is not a ScrollView fails with ClassCastException at this
      // assignment instead of taking the missing-view path.
      ScrollView process = ViewBindings.findChildViewById(rootView, id);
      if (process == null) {
        break missingId;
      }

      id = R.id.process01;
      AppCompatTextView process01 = ViewBindings.findChildViewById(rootView, id);
      if (process01 == null) {
        break missingId;
      }

      id = R.id.process02;
      AppCompatTextView process02 = ViewBindings.findChildViewById(rootView, id);
      if (process02 == null) {
        break missingId;
      }

      id = R.id.process03;
      AppCompatTextView process03 = ViewBindings.findChildViewById(rootView, id);
      if (process03 == null) {
        break missingId;
      }

      id = R.id.process04;
      AppCompatTextView process04 = ViewBindings.findChildViewById(rootView, id);
      if (process04 == null) {
        break missingId;
      }

      id = R.id.setting;
      AppCompatTextView setting = ViewBindings.findChildViewById(rootView, id);
      if (setting == null) {
        break missingId;
      }

      // The LinearLayout cast on the root runs only after all twelve lookups pass.
      return new DialogPluginWarningBinding((LinearLayout) rootView, cancel, choices, complete,
          message, noticeImage, popupImage, process, process01, process02, process03, process04,
          setting);
    }
    // If only setting is missing, eleven lookups succeed and the message names setting's full
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
