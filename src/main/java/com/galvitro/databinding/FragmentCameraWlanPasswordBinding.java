/*
 * Binds the fragment_camera_wlan_password layout, with a ConstraintLayout root, to typed fields
 * for a password box, a TextInputLayout, a button, two text views, a row container and a
 * TableLayout. A binding is created through inflate or directly through bind. bind resolves the
 * seven ids in declaration order and either returns a fully populated binding or throws
 * NullPointerException naming the first missing id.
 */
package com.galvitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galvitro.R;

public final class FragmentCameraWlanPasswordBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, typed as ConstraintLayout rather than View.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton changePasswordButton;

  @NonNull
  public final AppCompatTextView descriptionHeadText;

  @NonNull
  public final TextInputEditText passwordEdit;

  @NonNull
  public final TextInputLayout passwordTextInput;

  @NonNull
  public final LinearLayoutCompat ssidLinear;

  @NonNull
  public final AppCompatTextView ssidText;

  @NonNull
  public final TableLayout tableLayout;

  /**
   * Only bind calls this, after every argument has passed its null check, and the NonNull
   * annotations on the fields rely on that.
   */
  private FragmentCameraWlanPasswordBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton changePasswordButton,
      @NonNull AppCompatTextView descriptionHeadText, @NonNull TextInputEditText passwordEdit,
      @NonNull TextInputLayout passwordTextInput, @NonNull LinearLayoutCompat ssidLinear,
      @NonNull AppCompatTextView ssidText, @NonNull TableLayout tableLayout) {
    this.rootView = rootView;
    this.changePasswordButton = changePasswordButton;
    this.descriptionHeadText = descriptionHeadText;
    this.passwordEdit = passwordEdit;
    this.passwordTextInput = passwordTextInput;
    this.ssidLinear = ssidLinear;
    this.ssidText = ssidText;
    this.tableLayout = tableLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCameraWlanPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout_ attributes are not turned into LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCameraWlanPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is fixed at false. Attaching, when asked for, happens through addView and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_camera_wlan_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCameraWlanPasswordBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups stop at the first failure. With tableLayout as the only missing view, all six
    // earlier views are found, id ends as R.id.tableLayout, and that name appears in the message.
    missingId: {
      id = R.id.changePasswordButton;
      MaterialButton changePasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (changePasswordButton == null) {
        break missingId;
      }

      id = R.id.descriptionHeadText;
      AppCompatTextView descriptionHeadText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionHeadText == null) {
        break missingId;
      }

      id = R.id.passwordEdit;
      TextInputEditText passwordEdit = ViewBindings.findChildViewById(rootView, id);
      if (passwordEdit == null) {
        break missingId;
      }

      id = R.id.passwordTextInput;
      TextInputLayout passwordTextInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordTextInput == null) {
        break missingId;
      }

      id = R.id.ssidLinear;
      LinearLayoutCompat ssidLinear = ViewBindings.findChildViewById(rootView, id);
      if (ssidLinear == null) {
        break missingId;
      }

      id = R.id.ssidText;
      AppCompatTextView ssidText = ViewBindings.findChildViewById(rootView, id);
      if (ssidText == null) {
        break missingId;
      }

      id = R.id.tableLayout;
      TableLayout tableLayout = ViewBindings.findChildViewById(rootView, id);
      if (tableLayout == null) {
        break missingId;
      }

      return new FragmentCameraWlanPasswordBinding((ConstraintLayout) rootView,
          changePasswordButton, descriptionHeadText, passwordEdit, passwordTextInput, ssidLinear,
          ssidText, tableLayout);
    }
    // Reached only by a break from the block above; id then names the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
