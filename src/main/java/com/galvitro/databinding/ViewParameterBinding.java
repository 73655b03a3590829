package com.galvitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvitro.R;

import java.util.Objects;

/**
 * The root is the caller's parent, because the layout is inflated directly into it.
 */
@SuppressWarnings("all")
public final class ViewParameterBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final AppCompatTextView valueText;

  @NonNull
  public final AppCompatImageView wbImage;

  private ViewParameterBinding(@NonNull View rootView, @NonNull AppCompatTextView titleText,
      @NonNull AppCompatTextView valueText, @NonNull AppCompatImageView wbImage) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.valueText = valueText;
    this.wbImage = wbImage;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Inflates a new instance of {@link ViewParameterBinding} from the given
   * {@link LayoutInflater}.
   *
   * @param inflater The LayoutInflater object that can be used to inflate any views in the layout.
   * @param parent The ViewGroup that the layout will be attached to.
   * @return {@link ViewParameterBinding}
   */
  @NonNull
  public static ViewParameterBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    Objects.requireNonNull(parent, "parent");
    // This inflate call always attaches the layout to the parent.
    inflater.inflate(R.layout.view_parameter, parent);
    // Binding from the parent makes getRoot return the parent itself, not the inflated view.
    return bind(parent);
  }

  /**
   * Binds a @{@link View} to a {@link ViewParameterBinding}.
   *
   * @param rootView The @{@link View} to bind.
   * @return {@link ViewParameterBinding}
   */
  @NonNull
  public static ViewParameterBinding bind(@NonNull View rootView) {
    int id;
    // The block ends at the first missing child; the exception names that child's ID.
    missingId: {
      id = R.id.titleText;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.valueText;
      AppCompatTextView valueText = ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      id = R.id.wbImage;
      AppCompatImageView wbImage = ViewBindings.findChildViewById(rootView, id);
      if (wbImage == null) {
        break missingId;
      }

      return new ViewParameterBinding(rootView, titleText, valueText, wbImage);
    }
    // Uses the resource name instead of the raw integer ID so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
