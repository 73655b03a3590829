/*
 * Binds the fragment_firmware_progress layout, whose root is a LinearLayoutCompat, to five image
 * fields plus the root itself. The inflate overloads inflate the layout and pass the root to bind,
 * which looks up each image by id in order. The first image it cannot find ends the lookups with a
 * NullPointerException naming that id, so a built binding holds no null view.
 */
package com.galvitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvitro.R;

public final class FragmentFirmwareProgressBinding implements ViewBinding {
    /**
     * Also held in firmUpProcessLinear, since bind passes the same root view for both.
     */
    @NonNull
    private final LinearLayoutCompat rootView;

    @NonNull
    public final AppCompatImageView firmUpCamera;

    /**
     * Not looked up by id. bind assigns the root here, so this field and getRoot() return one
     * object.
     */
    @NonNull
    public final LinearLayoutCompat firmUpProcessLinear;

    @NonNull
    public final AppCompatImageView firmUpServer;

    @NonNull
    public final AppCompatImageView firmUpServerArrow;

    @NonNull
    public final AppCompatImageView firmUpSmartPhone;

    @NonNull
    public final AppCompatImageView firmUpSmartPhoneArrow;

    /**
     * Private and reached only from bind after every lookup has succeeded.
     */
    private FragmentFirmwareProgressBinding(@NonNull LinearLayoutCompat rootView,
            @NonNull AppCompatImageView firmUpCamera,
            @NonNull LinearLayoutCompat firmUpProcessLinear,
            @NonNull AppCompatImageView firmUpServer,
            @NonNull AppCompatImageView firmUpServerArrow,
            @NonNull AppCompatImageView firmUpSmartPhone,
            @NonNull AppCompatImageView firmUpSmartPhoneArrow) {
        this.rootView = rootView;
        this.firmUpCamera = firmUpCamera;
        this.firmUpProcessLinear = firmUpProcessLinear;
        this.firmUpServer = firmUpServer;
        this.firmUpServerArrow = firmUpServerArrow;
        this.firmUpSmartPhone = firmUpSmartPhone;
        this.firmUpSmartPhoneArrow = firmUpSmartPhoneArrow;
    }

    @Override
    @NonNull
    public LinearLayoutCompat getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentFirmwareProgressBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentFirmwareProgressBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so inflate returns the new root for bind. A non-null parent is
        // used only to build its layout params.
        View root = inflater.inflate(R.layout.fragment_firmware_progress, parent, false);
        // Requires a non-null parent when attachToParent is true, or addView throws.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentFirmwareProgressBinding bind(@NonNull View rootView) {
        // On a missing view, breaks out with id holding that view's id.
        int id;
        // If firmUpServerArrow were missing, firmUpCamera and firmUpServer are found, id stays
        // R.id.firmUpServerArrow, and both smart phone lookups are skipped.
        missingId: {
            id = R.id.firmUpCamera;
            AppCompatImageView firmUpCamera = ViewBindings.findChildViewById(rootView, id);
            if (firmUpCamera == null) {
                break missingId;
            }

            // Cast, not searched: findChildViewById does not match the view it starts from. A root
            // of another type throws ClassCastException here, after only firmUpCamera has been
            // checked.
            LinearLayoutCompat firmUpProcessLinear = (LinearLayoutCompat) rootView;

            id = R.id.firmUpServer;
            AppCompatImageView firmUpServer = ViewBindings.findChildViewById(rootView, id);
            if (firmUpServer == null) {
                break missingId;
            }

            id = R.id.firmUpServerArrow;
            AppCompatImageView firmUpServerArrow = ViewBindings.findChildViewById(rootView, id);
            if (firmUpServerArrow == null) {
                break missingId;
            }

            id = R.id.firmUpSmartPhone;
            AppCompatImageView firmUpSmartPhone = ViewBindings.findChildViewById(rootView, id);
            if (firmUpSmartPhone == null) {
                break missingId;
            }

            id = R.id.firmUpSmartPhoneArrow;
            AppCompatImageView firmUpSmartPhoneArrow = ViewBindings.findChildViewById(rootView, id);
            if (firmUpSmartPhoneArrow == null) {
                break missingId;
            }

            return new FragmentFirmwareProgressBinding((LinearLayoutCompat) rootView, firmUpCamera,
                    firmUpProcessLinear, firmUpServer, firmUpServerArrow, firmUpSmartPhone,
                    firmUpSmartPhoneArrow);
        }
        // Reached only via a break. The failing id is turned into its resource name for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
