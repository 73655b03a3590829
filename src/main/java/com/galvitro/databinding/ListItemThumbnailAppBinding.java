/*
 * Holds typed references to the views of one thumbnail list item built from
 * list_item_thumbnail_app, whose root is a ConstraintLayout. The item holds seventeen required
 * child views, including a check box, favorite, share and trash buttons, and a GLSphereView.
 * Several appear in pairs with distinct IDs, such as recordTimeText and
 * recordTimeTextThumbnailView. inflate creates the layout and hands its root to bind. bind
 * resolves all seventeen children by ID in a fixed order inside a labeled block. The holder is
 * built only after every lookup succeeds; otherwise one shared throw names the first ID that came
 * back empty.
 */
package com.galvitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.galvitro.R;
import com.galvitro.spherelibrary.GLSphereView;

public final class ListItemThumbnailAppBinding implements ViewBinding {
  /**
   * Unlike the LinearLayoutCompat rows, the root here is not exposed through a second public
   * field; only getRoot returns it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCheckBox checkBox;

  @NonNull
  public final FrameLayout checkScreen;

  @NonNull
  public final AppCompatImageButton favoriteImage;

  @NonNull
  public final AppCompatImageView favoriteImageTop;

  /**
   * A ConstraintLayout found by ID below the root, so it is a different object from rootView.
   */
  @NonNull
  public final ConstraintLayout footerControls;

  @NonNull
  public final LinearLayoutCompat footerLinear;

  @NonNull
  public final LinearLayoutCompat footerLinearThumbnail;

  @NonNull
  public final AppCompatImageView imageView;

  @NonNull
  public final AppCompatTextView recordTimeText;

  @NonNull
  public final AppCompatTextView recordTimeTextThumbnailView;

  @NonNull
  public final AppCompatImageButton shareImage;

  /**
   * Required like every other child: a layout without sphereView makes bind throw, even if all the
   * other views are present.
   */
  @NonNull
  public final GLSphereView sphereView;

  @NonNull
  public final AppCompatImageButton trashImage;

  @NonNull
  public final AppCompatImageView videoIcon;

  @NonNull
  public final AppCompatImageView videoIconThumbnailView;

  @NonNull
  public final LinearLayoutCompat videoLinear;

  @NonNull
  public final LinearLayoutCompat videoLinearThumbnailView;

  /**
   * Private, so the only way to obtain a holder is through bind, which guarantees every argument
   * is non-null.
   */
  private ListItemThumbnailAppBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCheckBox checkBox, @NonNull FrameLayout checkScreen,
      @NonNull AppCompatImageButton favoriteImage, @NonNull AppCompatImageView favoriteImageTop,
      @NonNull ConstraintLayout footerControls, @NonNull LinearLayoutCompat footerLinear,
      @NonNull LinearLayoutCompat footerLinearThumbnail, @NonNull AppCompatImageView imageView,
      @NonNull AppCompatTextView recordTimeText,
      @NonNull AppCompatTextView recordTimeTextThumbnailView,
      @NonNull AppCompatImageButton shareImage, @NonNull GLSphereView sphereView,
      @NonNull AppCompatImageButton trashImage, @NonNull AppCompatImageView videoIcon,
      @NonNull AppCompatImageView videoIconThumbnailView,
      @NonNull LinearLayoutCompat videoLinear,
      @NonNull LinearLayoutCompat videoLinearThumbnailView) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.checkScreen = checkScreen;
    this.favoriteImage = favoriteImage;
    this.favoriteImageTop = favoriteImageTop;
    this.footerControls = footerControls;
    this.footerLinear = footerLinear;
    this.footerLinearThumbnail = footerLinearThumbnail;
    this.imageView = imageView;
    this.recordTimeText = recordTimeText;
    this.recordTimeTextThumbnailView = recordTimeTextThumbnailView;
    this.shareImage = shareImage;
    this.sphereView = sphereView;
    this.trashImage = trashImage;
    this.videoIcon = videoIcon;
    this.videoIconThumbnailView = videoIconThumbnailView;
    this.videoLinear = videoLinear;
    this.videoLinearThumbnailView = videoLinearThumbnailView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemThumbnailAppBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the item stays detached and gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemThumbnailAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the returned view is the item's own root and not parent,
    // which only supplies layout params. Passing true for attachToParent with a null parent makes
    // addView throw.
    View root = inflater.inflate(R.layout.list_item_thumbnail_app, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemThumbnailAppBinding bind(@NonNull View rootView) {
    // Holds the ID currently being looked up, so after any break it identifies the missing view
    // for the throw after the block.
    int id;
    missingId: {
      id = R.id.checkBox;
      // Each lookup is assigned to a concrete widget type. A view with the right ID but a
      // different class would fail with ClassCastException rather than the missing-view exception.
      MaterialCheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.checkScreen;
      FrameLayout checkScreen = ViewBindings.findChildViewById(rootView, id);
      if (checkScreen == null) {
        break missingId;
      }

      id = R.id.favoriteImage;
      AppCompatImageButton favoriteImage = ViewBindings.findChildViewById(rootView, id);
      if (favoriteImage == null) {
        break missingId;
      }

      id = R.id.favoriteImageTop;
      AppCompatImageView favoriteImageTop = ViewBindings.findChildViewById(rootView, id);
      if (favoriteImageTop == null) {
        break missingId;
      }

      // Lookups stop at the first null, so the reported ID depends on this order. If
      // footerControls and trashImage are both absent, only footerControls is named.
      id = R.id.footerControls;
      ConstraintLayout footerControls = ViewBindings.findChildViewById(rootView, id);
      if (footerControls == null) {
        break missingId;
      }

      id = R.id.footerLinear;
      LinearLayoutCompat footerLinear = ViewBindings.findChildViewById(rootView, id);
      if (footerLinear == null) {
        break missingId;
      }

      id = R.id.footerLinearThumbnail;
      LinearLayoutCompat footerLinearThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (footerLinearThumbnail == null) {
        break missingId;
      }

      id = R.id.imageView;
      AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.recordTimeText;
      AppCompatTextView recordTimeText = ViewBindings.findChildViewById(rootView, id);
      if (recordTimeText == null) {
        break missingId;
      }

      id = R.id.recordTimeTextThumbnailView;
      AppCompatTextView recordTimeTextThumbnailView = ViewBindings.findChildViewById(rootView, id);
      if (recordTimeTextThumbnailView == null) {
        break missingId;
      }

      id = R.id.shareImage;
      AppCompatImageButton shareImage = ViewBindings.findChildViewById(rootView, id);
      if (shareImage == null) {
        break missingId;
      }

      // Because order matters, sphereView is checked after shareImage and before trashImage. A
      // missing sphereView therefore hides any later missing view.
      id = R.id.sphereView;
      GLSphereView sphereView = ViewBindings.findChildViewById(rootView, id);
      if (sphereView == null) {
        break missingId;
      }

      id = R.id.trashImage;
      AppCompatImageButton trashImage = ViewBindings.findChildViewById(rootView, id);
      if (trashImage == null) {
        break missingId;
      }

      id = R.id.videoIcon;
      AppCompatImageView videoIcon = ViewBindings.findChildViewById(rootView, id);
      if (videoIcon == null) {
        break missingId;
      }

      id = R.id.videoIconThumbnailView;
      AppCompatImageView videoIconThumbnailView = ViewBindings.findChildViewById(rootView, id);
      if (videoIconThumbnailView == null) {
        break missingId;
      }

      id = R.id.videoLinear;
      LinearLayoutCompat videoLinear = ViewBindings.findChildViewById(rootView, id);
      if (videoLinear == null) {
        break missingId;
      }

      id = R.id.videoLinearThumbnailView;
      LinearLayoutCompat videoLinearThumbnailView = ViewBindings.findChildViewById(rootView, id);
      if (videoLinearThumbnailView == null) {
        break missingId;
      }

      // The root cast happens only after all seventeen lookups succeed, so a root that is not a
      // ConstraintLayout fails here rather than earlier.
      return new ListItemThumbnailAppBinding((ConstraintLayout) rootView, checkBox, checkScreen,
          favoriteImage, favoriteImageTop, footerControls, footerLinear, footerLinearThumbnail,
          imageView, recordTimeText, recordTimeTextThumbnailView, shareImage, sphereView, trashImage,
          videoIcon, videoIconThumbnailView, videoLinear, videoLinearThumbnailView);
    }
    // Only reached through a break, when id holds the first missing view's ID. getResourceName
    // turns it into a readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
