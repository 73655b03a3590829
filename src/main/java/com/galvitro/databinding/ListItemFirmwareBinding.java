/*
 * Binds the list_item_firmware layout, a LinearLayoutCompat root with one required text view,
 * versionText. inflate inflates the layout and passes the root to bind. bind casts the root, finds
 * versionText among its descendants, and either returns the binding or throws naming
 * R.id.versionText.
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

public final class ListItemFirmwareBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  /**
   * Same object as the root from getRoot, set in bind by casting rootView.
   */
  @NonNull
  public final LinearLayoutCompat linearLayout;

  @NonNull
  public final AppCompatTextView versionText;

  private ListItemFirmwareBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull LinearLayoutCompat linearLayout, @NonNull AppCompatTextView versionText) {
    this.rootView = rootView;
    this.linearLayout = linearLayout;
    this.versionText = versionText;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemFirmwareBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemFirmwareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the returned view is the layout root rather than the
    // parent. bind needs that root to cast and search.
    View root = inflater.inflate(R.layout.list_item_firmware, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemFirmwareBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the exception below with its id.
    int id;
    missingId: {
      LinearLayoutCompat linearLayout = (LinearLayoutCompat) rootView;

      id = R.id.versionText;
      AppCompatTextView versionText = ViewBindings.findChildViewById(rootView, id);
      // A missing versionText leaves id at R.id.versionText, which the exception below turns into
      // its resource name.
      if (versionText == null) {
        break missingId;
      }

      return new ListItemFirmwareBinding((LinearLayoutCompat) rootView, linearLayout, versionText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
