/*
 * Binds the fragment_plugin_running layout. inflate builds it, and bind finds two
 * LinearLayoutCompat containers and an image button under the ConstraintLayout root. All three are
 * required, and the first one not found ends bind with a NullPointerException naming it, so no
 * partial instance is ever returned.
 */
package com.galvitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvitro.R;

public final class FragmentPluginRunningBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Container views exposed as found; the class does not fill or change them.
   */
  @NonNull
  public final LinearLayoutCompat cameraVersionLinear;

  @NonNull
  public final LinearLayoutCompat pluginStatusLinear;

  /**
   * Image button; no listener is set here, and only the reference is stored.
   */
  @NonNull
  public final AppCompatImageButton webViewButton;

  private FragmentPluginRunningBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayoutCompat cameraVersionLinear,
      @NonNull LinearLayoutCompat pluginStatusLinear,
      @NonNull AppCompatImageButton webViewButton) {
    this.rootView = rootView;
    this.cameraVersionLinear = cameraVersionLinear;
    this.pluginStatusLinear = pluginStatusLinear;
    this.webViewButton = webViewButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPluginRunningBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPluginRunningBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand below, so a true attachToParent with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.fragment_plugin_running, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPluginRunningBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookup order is cameraVersionLinear, pluginStatusLinear, webViewButton; if the last two
      // are both missing, the message names pluginStatusLinear.
      id = R.id.cameraVersionLinear;
      LinearLayoutCompat cameraVersionLinear = ViewBindings.findChildViewById(rootView, id);
      if (cameraVersionLinear == null) {
        break missingId;
      }

      id = R.id.pluginStatusLinear;
      LinearLayoutCompat pluginStatusLinear = ViewBindings.findChildViewById(rootView, id);
      if (pluginStatusLinear == null) {
        break missingId;
      }

      id = R.id.webViewButton;
      AppCompatImageButton webViewButton = ViewBindings.findChildViewById(rootView, id);
      if (webViewButton == null) {
        break missingId;
      }

      // All three lookups succeeded by this point, so the root's cast to ConstraintLayout is the
      // one remaining point of failure.
      return new FragmentPluginRunningBinding((ConstraintLayout) rootView, cameraVersionLinear,
          pluginStatusLinear, webViewButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
