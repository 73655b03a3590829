/*
 * ViewExifBinding holds typed references to fifteen child views of the view_exif layout. Unlike
 * the other bindings here, its root is not a view built from the layout: inflate attaches the
 * layout's views to the caller's parent and then binds that parent. bind looks up each required
 * child by id in a fixed order. It then either builds the binding or throws, naming the first id
 * it could not find.
 */
package com.galvitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvitro.R;

import java.util.Objects;

@SuppressWarnings("all")
public final class ViewExifBinding implements ViewBinding {
  /**
   * Typed as plain View with no cast because bind accepts any view, including the parent container
   * passed to inflate.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final AppCompatTextView apertureText;

  @NonNull
  public final AppCompatTextView colorTemperatureText;

  @NonNull
  public final AppCompatTextView dateText;

  @NonNull
  public final AppCompatTextView epText;

  @NonNull
  public final AppCompatTextView evText;

  @NonNull
  public final LinearLayoutCompat filterLinear;

  @NonNull
  public final AppCompatTextView filterText;

  @NonNull
  public final AppCompatTextView gpsText;

  @NonNull
  public final AppCompatTextView isoText;

  @NonNull
  public final AppCompatTextView modelText;

  @NonNull
  public final AppCompatTextView nameText;

  @NonNull
  public final AppCompatTextView presetText;

  @NonNull
  public final AppCompatTextView ssText;

  @NonNull
  public final AppCompatImageView wbImage;

  @NonNull
  public final AppCompatTextView wbText;

  private ViewExifBinding(@NonNull View rootView, @NonNull AppCompatTextView apertureText,
      @NonNull AppCompatTextView colorTemperatureText, @NonNull AppCompatTextView dateText,
      @NonNull AppCompatTextView epText, @NonNull AppCompatTextView evText,
      @NonNull LinearLayoutCompat filterLinear, @NonNull AppCompatTextView filterText,
      @NonNull AppCompatTextView gpsText, @NonNull AppCompatTextView isoText,
      @NonNull AppCompatTextView modelText, @NonNull AppCompatTextView nameText,
      @NonNull AppCompatTextView presetText, @NonNull AppCompatTextView ssText,
      @NonNull AppCompatImageView wbImage, @NonNull AppCompatTextView wbText) {
    this.rootView = rootView;
    this.apertureText = apertureText;
    this.colorTemperatureText = colorTemperatureText;
    this.dateText = dateText;
    this.epText = epText;
    this.evText = evText;
    this.filterLinear = filterLinear;
    this.filterText = filterText;
    this.gpsText = gpsText;
    this.isoText = isoText;
    this.modelText = modelText;
    this.nameText = nameText;
    this.presetText = presetText;
    this.ssText = ssText;
    this.wbImage = wbImage;
    this.wbText = wbText;
  }

  @Override
  @NonNull
  public View getRoot() {
    // After inflate this is the caller's parent, not a view created from view_exif, so detaching
    // or replacing it affects everything else in that parent.
    return rootView;
  }

  /**
   * Inflates a new instance of {@link ViewExifBinding} from the given
   * {@link LayoutInflater}.
   *
   * @param inflater The LayoutInflater object that can be used to inflate any views in the layout.
   * @param parent The ViewGroup that the layout will be attached to.
   * @return {@link ViewExifBinding}
   */
  @NonNull
  public static ViewExifBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A non-null parent is required because the inflated views are attached to it and it becomes
    // the root that bind searches.
    Objects.requireNonNull(parent, "parent");
    // With a non-null root and no attach flag, LayoutInflater attaches the inflated hierarchy to
    // parent. The returned view is discarded because the children are found by searching parent.
    inflater.inflate(R.layout.view_exif, parent);
    // findChildViewById checks parent's children in index order and returns the first match. Views
    // already in parent that share these ids would be found before the newly appended ones.
    return bind(parent);
  }

  /**
   * Binds a @{@link View} to a {@link ViewExifBinding}.
   *
   * @param rootView The @{@link View} to bind.
   * @return {@link ViewExifBinding}
   */
  @NonNull
  public static ViewExifBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so that after a break it names exactly the view that was
    // missing.
    int id;
    // Any null lookup breaks out of this block to the exception below; the method returns only
    // after all fifteen checks pass.
    missingId: {
      id = R.id.apertureText;
      // Only the children of rootView are searched, never rootView itself, and a view that is not
      // a ViewGroup has no children. Passing such a leaf view therefore fails at this first
      // lookup, and the error names apertureText.
      AppCompatTextView apertureText = ViewBindings.findChildViewById(rootView, id);
      if (apertureText == null) {
        break missingId;
      }

      id = R.id.colorTemperatureText;
      AppCompatTextView colorTemperatureText = ViewBindings.findChildViewById(rootView, id);
      if (colorTemperatureText == null) {
        break missingId;
      }

      id = R.id.dateText;
      AppCompatTextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.epText;
      AppCompatTextView epText = ViewBindings.findChildViewById(rootView, id);
      if (epText == null) {
        break missingId;
      }

      id = R.id.evText;
      AppCompatTextView evText = ViewBindings.findChildViewById(rootView, id);
      if (evText == null) {
        break missingId;
      }

      id = R.id.filterLinear;
      LinearLayoutCompat filterLinear = ViewBindings.findChildViewById(rootView, id);
      if (filterLinear == null) {
        break missingId;
      }

      id = R.id.filterText;
      AppCompatTextView filterText = ViewBindings.findChildViewById(rootView, id);
      if (filterText == null) {
        break missingId;
      }

      id = R.id.gpsText;
      AppCompatTextView gpsText = ViewBindings.findChildViewById(rootView, id);
      if (gpsText == null) {
        break missingId;
      }

      id = R.id.isoText;
      AppCompatTextView isoText = ViewBindings.findChildViewById(rootView, id);
      if (isoText == null) {
        break missingId;
      }

      id = R.id.modelText;
      AppCompatTextView modelText = ViewBindings.findChildViewById(rootView, id);
      if (modelText == null) {
        break missingId;
      }

      id = R.id.nameText;
      AppCompatTextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.presetText;
      AppCompatTextView presetText = ViewBindings.findChildViewById(rootView, id);
      if (presetText == null) {
        break missingId;
      }

      id = R.id.ssText;
      AppCompatTextView ssText = ViewBindings.findChildViewById(rootView, id);
      if (ssText == null) {
        break missingId;
      }

      id = R.id.wbImage;
      AppCompatImageView wbImage = ViewBindings.findChildViewById(rootView, id);
      if (wbImage == null) {
        break missingId;
      }

      id = R.id.wbText;
      AppCompatTextView wbText = ViewBindings.findChildViewById(rootView, id);
      if (wbText == null) {
        break missingId;
      }

      // The arguments follow the field order. Because most are AppCompatTextView, swapping two of
      // them would still compile but bind the wrong views.
      return new ViewExifBinding(rootView, apertureText, colorTemperatureText, dateText, epText,
          evText, filterLinear, filterText, gpsText, isoText, modelText, nameText, presetText,
          ssText, wbImage, wbText);
    }
    // getResourceName turns the numeric id into its full resource name for the message. If wbImage
    // were absent, the message would end with the resource name of wbImage.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
