/*
 * Binds the fragment_setting_my_setting layout: three buttons, named for delete, get and set, and
 * three MaterialTextView texts under a ConstraintLayout root. inflate creates the tree and passes
 * it to bind; bind also accepts a tree made elsewhere. bind looks up the six children by id in
 * declaration order and constructs the instance only if all exist. Otherwise it throws a
 * NullPointerException naming the first missing id.
 */
package com.galvitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.galvitro.R;

public final class FragmentSettingMySettingBinding implements ViewBinding {
  /**
   * Private and exposed through getRoot; it is the view passed to bind, not a looked-up child.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton deleteMySettingButton;

  @NonNull
  public final MaterialButton getMySettingButton;

  @NonNull
  public final MaterialTextView infoMySettingSC2Text;

  @NonNull
  public final MaterialTextView infoMySettingText;

  @NonNull
  public final MaterialTextView resetMySettingText;

  @NonNull
  public final MaterialButton setMySettingButton;

  /**
   * Private so that only bind, after its null checks, can create an instance.
   */
  private FragmentSettingMySettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton deleteMySettingButton, @NonNull MaterialButton getMySettingButton,
      @NonNull MaterialTextView infoMySettingSC2Text, @NonNull MaterialTextView infoMySettingText,
      @NonNull MaterialTextView resetMySettingText, @NonNull MaterialButton setMySettingButton) {
    this.rootView = rootView;
    this.deleteMySettingButton = deleteMySettingButton;
    this.getMySettingButton = getMySettingButton;
    this.infoMySettingSC2Text = infoMySettingSC2Text;
    this.infoMySettingText = infoMySettingText;
    this.resetMySettingText = resetMySettingText;
    this.setMySettingButton = setMySettingButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates detached with no parent layout params; the caller attaches getRoot where needed.
   */
  @NonNull
  public static FragmentSettingMySettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingMySettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent only provides layout params here. When attachToParent is true, parent must be
    // non-null, since addView is called on it.
    View root = inflater.inflate(R.layout.fragment_setting_my_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingMySettingBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // Order matters for the report: with getMySettingButton and setMySettingButton both absent,
    // the chain breaks at getMySettingButton and that id is named.
    missingId: {
      id = R.id.deleteMySettingButton;
      MaterialButton deleteMySettingButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteMySettingButton == null) {
        break missingId;
      }

      id = R.id.getMySettingButton;
      MaterialButton getMySettingButton = ViewBindings.findChildViewById(rootView, id);
      if (getMySettingButton == null) {
        break missingId;
      }

      id = R.id.infoMySettingSC2Text;
      MaterialTextView infoMySettingSC2Text = ViewBindings.findChildViewById(rootView, id);
      if (infoMySettingSC2Text == null) {
        break missingId;
      }

      id = R.id.infoMySettingText;
      MaterialTextView infoMySettingText = ViewBindings.findChildViewById(rootView, id);
      if (infoMySettingText == null) {
        break missingId;
      }

      id = R.id.resetMySettingText;
      MaterialTextView resetMySettingText = ViewBindings.findChildViewById(rootView, id);
      if (resetMySettingText == null) {
        break missingId;
      }

      id = R.id.setMySettingButton;
      MaterialButton setMySettingButton = ViewBindings.findChildViewById(rootView, id);
      if (setMySettingButton == null) {
        break missingId;
      }

      // Reached only after all six lookups succeed; a root that is not a ConstraintLayout fails at
      // this cast with ClassCastException.
      return new FragmentSettingMySettingBinding((ConstraintLayout) rootView, deleteMySettingButton,
          getMySettingButton, infoMySettingSC2Text, infoMySettingText, resetMySettingText,
          setMySettingButton);
    }
    // Only a break leads here; id then holds the first id not found, converted to its
    // package:type/entry resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
