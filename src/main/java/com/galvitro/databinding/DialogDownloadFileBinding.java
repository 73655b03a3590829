/*
 * Wraps the download-progress dialog layout, holding direct references to its root
 * ConstraintLayout and six child views so callers skip repeated lookups. Callers either inflate,
 * which reads the layout resource and hands the result to bind, or call bind on a view tree they
 * already have. bind resolves every child before the constructor runs, so an instance exists only
 * once all six references are non-null; otherwise it throws.
 */
package com.galvitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvitro.R;

public final class DialogDownloadFileBinding implements ViewBinding {
  /**
   * Root of the layout; bind casts the passed view to ConstraintLayout, so binding a tree whose
   * root is another type fails with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView fileCountText;

  @NonNull
  public final AppCompatImageView imageView;

  @NonNull
  public final LinearLayoutCompat messageLinear;

  @NonNull
  public final AppCompatTextView messageText;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final AppCompatTextView progressText;

  private DialogDownloadFileBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView fileCountText, @NonNull AppCompatImageView imageView,
      @NonNull LinearLayoutCompat messageLinear, @NonNull AppCompatTextView messageText,
      @NonNull ProgressBar progressBar, @NonNull AppCompatTextView progressText) {
    this.rootView = rootView;
    this.fileCountText = fileCountText;
    this.imageView = imageView;
    this.messageLinear = messageLinear;
    this.messageText = messageText;
    this.progressBar = progressBar;
    this.progressText = progressText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached.
   */
  @NonNull
  public static DialogDownloadFileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDownloadFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always passes false for attaching, even when attachToParent is true, and the root
    // is added by hand below; passing parent still lets the inflater build layout params for that
    // container.
    View root = inflater.inflate(R.layout.dialog_download_file, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDownloadFileBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.fileCountText;
      AppCompatTextView fileCountText = ViewBindings.findChildViewById(rootView, id);
      if (fileCountText == null) {
        break missingId;
      }

      id = R.id.imageView;
      AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.messageLinear;
      LinearLayoutCompat messageLinear = ViewBindings.findChildViewById(rootView, id);
      if (messageLinear == null) {
        break missingId;
      }

      id = R.id.messageText;
      AppCompatTextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressText;
      AppCompatTextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      // Reached only after all six lookups succeed, so every reference given to the constructor is
      // non-null.
      return new DialogDownloadFileBinding((ConstraintLayout) rootView, fileCountText, imageView,
          messageLinear, messageText, progressBar, progressText);
    }
    // Only the first missing view in lookup order is reported; if both progressBar and
    // progressText are absent, the block stops at progressBar and the message ends with its full
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
