/*
 * Binds the fragment_plugin_license layout, whose ConstraintLayout root holds one WebView. inflate
 * builds the layout, and bind looks up the WebView, throwing if it is absent.
 */
package com.galvitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvitro.R;

public final class FragmentPluginLicenseBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The class only stores this reference and never configures it.
   */
  @NonNull
  public final WebView webView;

  private FragmentPluginLicenseBinding(@NonNull ConstraintLayout rootView,
      @NonNull WebView webView) {
    this.rootView = rootView;
    this.webView = webView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPluginLicenseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPluginLicenseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is attached separately below when attachToParent is true, which needs a non-null
    // parent; otherwise the parent only supplies layout params.
    View root = inflater.inflate(R.layout.fragment_plugin_license, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPluginLicenseBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // With a single lookup, id here is always webView whenever the error below runs.
      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails at this cast even when the WebView was found.
      return new FragmentPluginLicenseBinding((ConstraintLayout) rootView, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
