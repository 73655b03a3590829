/*
 * Binds the fragment_plugin layout, which holds an add button plus three parallel groups numbered
 * 1 to 3. Each group is made of a boot button, two LinearLayoutCompat containers, a name text and
 * a body text. inflate builds the layout and delegates to bind, which looks up all sixteen
 * children in a fixed order. bind either returns an instance with every field set or throws for
 * the first child absent. Callers use the numbered fields directly, since the class offers no
 * indexed access to the groups.
 */
package com.galvitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.galvitro.R;

public final class FragmentPluginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The single button outside the numbered groups, and the first view bind looks up.
   */
  @NonNull
  public final MaterialButton addPluginButton;

  /**
   * Fields for group 1; groups 2 and 3 below repeat the same five view types under the same
   * suffixes.
   */
  @NonNull
  public final MaterialButton plugin1BootButton;

  @NonNull
  public final LinearLayoutCompat plugin1Linear;

  @NonNull
  public final AppCompatTextView plugin1Name;

  @NonNull
  public final LinearLayoutCompat plugin1NameLinear;

  @NonNull
  public final AppCompatTextView plugin1Text;

  @NonNull
  public final MaterialButton plugin2BootButton;

  @NonNull
  public final LinearLayoutCompat plugin2Linear;

  @NonNull
  public final AppCompatTextView plugin2Name;

  @NonNull
  public final LinearLayoutCompat plugin2NameLinear;

  @NonNull
  public final AppCompatTextView plugin2Text;

  @NonNull
  public final MaterialButton plugin3BootButton;

  @NonNull
  public final LinearLayoutCompat plugin3Linear;

  @NonNull
  public final AppCompatTextView plugin3Name;

  @NonNull
  public final LinearLayoutCompat plugin3NameLinear;

  @NonNull
  public final AppCompatTextView plugin3Text;

  /**
   * Arguments follow the field order: root, add button, then for each group the boot button, outer
   * linear, name, name linear and text. Swapping two arguments of the same type would still
   * compile but would bind the wrong views.
   */
  private FragmentPluginBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton addPluginButton, @NonNull MaterialButton plugin1BootButton,
      @NonNull LinearLayoutCompat plugin1Linear, @NonNull AppCompatTextView plugin1Name,
      @NonNull LinearLayoutCompat plugin1NameLinear, @NonNull AppCompatTextView plugin1Text,
      @NonNull MaterialButton plugin2BootButton, @NonNull LinearLayoutCompat plugin2Linear,
      @NonNull AppCompatTextView plugin2Name, @NonNull LinearLayoutCompat plugin2NameLinear,
      @NonNull AppCompatTextView plugin2Text, @NonNull MaterialButton plugin3BootButton,
      @NonNull LinearLayoutCompat plugin3Linear, @NonNull AppCompatTextView plugin3Name,
      @NonNull LinearLayoutCompat plugin3NameLinear, @NonNull AppCompatTextView plugin3Text) {
    this.rootView = rootView;
    this.addPluginButton = addPluginButton;
    this.plugin1BootButton = plugin1BootButton;
    this.plugin1Linear = plugin1Linear;
    this.plugin1Name = plugin1Name;
    this.plugin1NameLinear = plugin1NameLinear;
    this.plugin1Text = plugin1Text;
    this.plugin2BootButton = plugin2BootButton;
    this.plugin2Linear = plugin2Linear;
    this.plugin2Name = plugin2Name;
    this.plugin2NameLinear = plugin2NameLinear;
    this.plugin2Text = plugin2Text;
    this.plugin3BootButton = plugin3BootButton;
    this.plugin3Linear = plugin3Linear;
    this.plugin3Name = plugin3Name;
    this.plugin3NameLinear = plugin3NameLinear;
    this.plugin3Text = plugin3Text;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPluginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPluginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated without attaching, so attachment follows attachToParent alone. The
    // parent still informs the root's layout params, and attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_plugin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPluginBinding bind(@NonNull View rootView) {
    // Holds the id of the view being looked up. It stays set when a break leaves the block, which
    // is how the error below knows which view was missing.
    int id;
    missingId: {
      // Lookups run in field order and stop at the first null. A layout missing both plugin2Name
      // and plugin3Text reports only plugin2Name, and the views after the first miss are not
      // searched.
      id = R.id.addPluginButton;
      MaterialButton addPluginButton = ViewBindings.findChildViewById(rootView, id);
      if (addPluginButton == null) {
        break missingId;
      }

      // findChildViewById searches the descendants of rootView, so these views may sit inside the
      // nested linear containers rather than directly under the root.
      id = R.id.plugin1BootButton;
      MaterialButton plugin1BootButton = ViewBindings.findChildViewById(rootView, id);
      if (plugin1BootButton == null) {
        break missingId;
      }

      id = R.id.plugin1Linear;
      LinearLayoutCompat plugin1Linear = ViewBindings.findChildViewById(rootView, id);
      if (plugin1Linear == null) {
        break missingId;
      }

      id = R.id.plugin1Name;
      AppCompatTextView plugin1Name = ViewBindings.findChildViewById(rootView, id);
      if (plugin1Name == null) {
        break missingId;
      }

      id = R.id.plugin1NameLinear;
      LinearLayoutCompat plugin1NameLinear = ViewBindings.findChildViewById(rootView, id);
      if (plugin1NameLinear == null) {
        break missingId;
      }

      id = R.id.plugin1Text;
      AppCompatTextView plugin1Text = ViewBindings.findChildViewById(rootView, id);
      if (plugin1Text == null) {
        break missingId;
      }

      // Group 2 follows the same order as group 1 (boot button, linear, name, name linear, text),
      // which fixes which id is reported when several are missing.
      id = R.id.plugin2BootButton;
      MaterialButton plugin2BootButton = ViewBindings.findChildViewById(rootView, id);
      if (plugin2BootButton == null) {
        break missingId;
      }

      id = R.id.plugin2Linear;
      LinearLayoutCompat plugin2Linear = ViewBindings.findChildViewById(rootView, id);
      if (plugin2Linear == null) {
        break missingId;
      }

      id = R.id.plugin2Name;
      AppCompatTextView plugin2Name = ViewBindings.findChildViewById(rootView, id);
      if (plugin2Name == null) {
        break missingId;
      }

      id = R.id.plugin2NameLinear;
      LinearLayoutCompat plugin2NameLinear = ViewBindings.findChildViewById(rootView, id);
      if (plugin2NameLinear == null) {
        break missingId;
      }

      id = R.id.plugin2Text;
      AppCompatTextView plugin2Text = ViewBindings.findChildViewById(rootView, id);
      if (plugin2Text == null) {
        break missingId;
      }

      // Group 3 comes last in the order; reaching its text lookup means all fifteen earlier views
      // were found.
      id = R.id.plugin3BootButton;
      MaterialButton plugin3BootButton = ViewBindings.findChildViewById(rootView, id);
      if (plugin3BootButton == null) {
        break missingId;
      }

      id = R.id.plugin3Linear;
      LinearLayoutCompat plugin3Linear = ViewBindings.findChildViewById(rootView, id);
      if (plugin3Linear == null) {
        break missingId;
      }

      id = R.id.plugin3Name;
      AppCompatTextView plugin3Name = ViewBindings.findChildViewById(rootView, id);
      if (plugin3Name == null) {
        break missingId;
      }

      id = R.id.plugin3NameLinear;
      LinearLayoutCompat plugin3NameLinear = ViewBindings.findChildViewById(rootView, id);
      if (plugin3NameLinear == null) {
        break missingId;
      }

      id = R.id.plugin3Text;
      AppCompatTextView plugin3Text = ViewBindings.findChildViewById(rootView, id);
      if (plugin3Text == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups returned non-null, so the constructor never receives
      // null; the cast to ConstraintLayout happens here.
      return new FragmentPluginBinding((ConstraintLayout) rootView, addPluginButton,
          plugin1BootButton, plugin1Linear, plugin1Name, plugin1NameLinear, plugin1Text,
          plugin2BootButton, plugin2Linear, plugin2Name, plugin2NameLinear, plugin2Text,
          plugin3BootButton, plugin3Linear, plugin3Name, plugin3NameLinear, plugin3Text);
    }
    // getResourceName turns the stored int id back into its package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
