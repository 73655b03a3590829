/*
 * Gives typed access to eight child views of the fragment_share_common_process layout through
 * final public fields, so callers avoid repeated ID lookups. Callers either use inflate, which
 * builds the layout and passes its root to bind, or call bind on a root they already hold. bind
 * resolves every child in a fixed order and constructs the object only when all are found;
 * otherwise it throws, so a returned binding never holds a null field.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvitro.R;

public final class FragmentShareCommonProcessBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatImageView twImage;

    @NonNull
    public final LinearLayoutCompat twLinear;

    @NonNull
    public final AppCompatTextView twStatusText;

    @NonNull
    public final AppCompatTextView twTitleText;

    @NonNull
    public final AppCompatImageView wbImage;

    @NonNull
    public final LinearLayoutCompat wbLinear;

    @NonNull
    public final AppCompatTextView wbStatusText;

    @NonNull
    public final AppCompatTextView wbTitleText;

    /**
     * Private, so instances come only from bind after every argument was found; several parameters
     * share a type, so a swapped argument in bind would still compile.
     */
    private FragmentShareCommonProcessBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppCompatImageView twImage, @NonNull LinearLayoutCompat twLinear,
            @NonNull AppCompatTextView twStatusText, @NonNull AppCompatTextView twTitleText,
            @NonNull AppCompatImageView wbImage, @NonNull LinearLayoutCompat wbLinear,
            @NonNull AppCompatTextView wbStatusText, @NonNull AppCompatTextView wbTitleText) {
        this.rootView = rootView;
        this.twImage = twImage;
        this.twLinear = twLinear;
        this.twStatusText = twStatusText;
        this.twTitleText = twTitleText;
        this.wbImage = wbImage;
        this.wbLinear = wbLinear;
        this.wbStatusText = wbStatusText;
        this.wbTitleText = wbTitleText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Passes no parent, so the root gets no layout params from a parent and is returned
     * unattached.
     */
    @NonNull
    public static FragmentShareCommonProcessBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Always inflates with attachToRoot false, because with true LayoutInflater returns the parent
     * instead of the new root, and bind would search the wrong view. If attachToParent is true,
     * parent must not be null, since addView is called on it.
     */
    @NonNull
    public static FragmentShareCommonProcessBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_share_common_process, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentShareCommonProcessBinding bind(@NonNull View rootView) {
        // Each step assigns id before its lookup, so after a break, id names the missing view.
        // Example: twImage and twLinear present and twStatusText absent means the third check
        // breaks out and later IDs are never looked up.
        int id;
        missingId: {
            id = R.id.twImage;
            AppCompatImageView twImage = ViewBindings.findChildViewById(rootView, id);
            if (twImage == null) {
                break missingId;
            }
            id = R.id.twLinear;
            LinearLayoutCompat twLinear = ViewBindings.findChildViewById(rootView, id);
            if (twLinear == null) {
                break missingId;
            }
            id = R.id.twStatusText;
            AppCompatTextView twStatusText = ViewBindings.findChildViewById(rootView, id);
            if (twStatusText == null) {
                break missingId;
            }
            id = R.id.twTitleText;
            AppCompatTextView twTitleText = ViewBindings.findChildViewById(rootView, id);
            if (twTitleText == null) {
                break missingId;
            }
            id = R.id.wbImage;
            AppCompatImageView wbImage = ViewBindings.findChildViewById(rootView, id);
            if (wbImage == null) {
                break missingId;
            }
            id = R.id.wbLinear;
            LinearLayoutCompat wbLinear = ViewBindings.findChildViewById(rootView, id);
            if (wbLinear == null) {
                break missingId;
            }
            id = R.id.wbStatusText;
            AppCompatTextView wbStatusText = ViewBindings.findChildViewById(rootView, id);
            if (wbStatusText == null) {
                break missingId;
            }
            id = R.id.wbTitleText;
            AppCompatTextView wbTitleText = ViewBindings.findChildViewById(rootView, id);
            if (wbTitleText == null) {
                break missingId;
            }
            return new FragmentShareCommonProcessBinding((ConstraintLayout) rootView, twImage,
                    twLinear, twStatusText, twTitleText, wbImage, wbLinear, wbStatusText, wbTitleText);
        }
        // Reached only by a break; the resource name makes the message readable instead of a raw
        // number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
