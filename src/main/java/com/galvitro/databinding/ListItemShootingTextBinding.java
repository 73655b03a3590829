/*
 * Wraps the list_item_shooting_text row, a LinearLayoutCompat root with one title text view, in a
 * holder exposing the title and the root. Both inflate overloads build the row and delegate to
 * bind. bind also accepts an existing row view and throws a NullPointerException naming the title
 * ID when that view is missing.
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

public final class ListItemShootingTextBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final LinearLayoutCompat parameterControlLinear;

  @NonNull
  public final AppCompatTextView titleText;

  private ListItemShootingTextBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull LinearLayoutCompat parameterControlLinear, @NonNull AppCompatTextView titleText) {
    this.rootView = rootView;
    this.parameterControlLinear = parameterControlLinear;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemShootingTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemShootingTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so parent only lends layout params. A true attachToParent needs a non-null
    // parent for addView.
    View root = inflater.inflate(R.layout.list_item_shooting_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemShootingTextBinding bind(@NonNull View rootView) {
    // The cast comes before the title lookup, so a root that is not a LinearLayoutCompat throws
    // ClassCastException even when the title exists. This field and rootView are one object.
    LinearLayoutCompat parameterControlLinear = (LinearLayoutCompat) rootView;

    AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, R.id.titleText);
    if (titleText == null) {
      throw new NullPointerException(
          "Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.titleText)));
    }

    return new ListItemShootingTextBinding((LinearLayoutCompat) rootView, parameterControlLinear, titleText);
  }
}
