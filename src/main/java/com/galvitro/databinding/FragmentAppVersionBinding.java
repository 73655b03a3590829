/*
 * Wraps the fragment_app_version layout in a binding with a ConstraintLayout root and eight child
 * views: text views, a RecyclerView, a LinearLayoutCompat and an image view. Inflation goes
 * through inflate, which delegates to bind. Bind checks the eight ids one after another and builds
 * the binding only when all are present. Field names do not always match id names: checkUpdateText
 * and updateIcon come from the ids check_update_text and update_icon.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvitro.R;

public final class FragmentAppVersionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView checkUpdateText;

  @NonNull
  public final AppCompatTextView copyrightText;

  @NonNull
  public final AppCompatTextView headerText;

  @NonNull
  public final AppCompatTextView licenseText;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final LinearLayoutCompat updateAppLinear;

  @NonNull
  public final AppCompatImageView updateIcon;

  @NonNull
  public final AppCompatTextView versionText;

  /**
   * Private. The argument list follows the same order as the lookups in bind, and that call must
   * keep the two in step: several arguments share the AppCompatTextView type, so a swap would
   * still compile.
   */
  private FragmentAppVersionBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView checkUpdateText, @NonNull AppCompatTextView copyrightText,
      @NonNull AppCompatTextView headerText, @NonNull AppCompatTextView licenseText,
      @NonNull RecyclerView recyclerView, @NonNull LinearLayoutCompat updateAppLinear,
      @NonNull AppCompatImageView updateIcon, @NonNull AppCompatTextView versionText) {
    this.rootView = rootView;
    this.checkUpdateText = checkUpdateText;
    this.copyrightText = copyrightText;
    this.headerText = headerText;
    this.licenseText = licenseText;
    this.recyclerView = recyclerView;
    this.updateAppLinear = updateAppLinear;
    this.updateIcon = updateIcon;
    this.versionText = versionText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAppVersionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAppVersionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false and adding by hand keeps the returned root equal to the
    // layout's own ConstraintLayout, even when a parent is given.
    View root = inflater.inflate(R.layout.fragment_app_version, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAppVersionBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      // The id is check_update_text, so a failure here reports that snake_case name, not the field
      // name checkUpdateText.
      id = R.id.check_update_text;
      AppCompatTextView checkUpdateText = ViewBindings.findChildViewById(rootView, id);
      if (checkUpdateText == null) {
        break missingId;
      }

      id = R.id.copyrightText;
      AppCompatTextView copyrightText = ViewBindings.findChildViewById(rootView, id);
      if (copyrightText == null) {
        break missingId;
      }

      id = R.id.headerText;
      AppCompatTextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = R.id.licenseText;
      AppCompatTextView licenseText = ViewBindings.findChildViewById(rootView, id);
      if (licenseText == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.updateAppLinear;
      LinearLayoutCompat updateAppLinear = ViewBindings.findChildViewById(rootView, id);
      if (updateAppLinear == null) {
        break missingId;
      }

      // Same naming split as above: a missing view here is reported as update_icon.
      id = R.id.update_icon;
      AppCompatImageView updateIcon = ViewBindings.findChildViewById(rootView, id);
      if (updateIcon == null) {
        break missingId;
      }

      id = R.id.versionText;
      AppCompatTextView versionText = ViewBindings.findChildViewById(rootView, id);
      if (versionText == null) {
        break missingId;
      }

      // Reached only after all eight lookups succeed; the cast to ConstraintLayout throws
      // ClassCastException if the root is some other type.
      return new FragmentAppVersionBinding((ConstraintLayout) rootView, checkUpdateText,
          copyrightText, headerText, licenseText, recyclerView, updateAppLinear, updateIcon,
          versionText);
    }
    // The id left by the failed step becomes a full resource name; for example, a missing
    // RecyclerView reports the recyclerView id, and updateAppLinear is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
