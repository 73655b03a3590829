/*
 * Binds the fragment_fullscreen_image layout, rooted at a ConstraintLayout, to a guideline, three
 * image buttons and a GLSphereView. The inflate overloads inflate that layout and pass the root to
 * bind, which finds each of the five children by id in order. It builds the binding only when all
 * are present; otherwise it throws a NullPointerException naming the first missing id. The binding
 * only holds the views and does not configure any of them.
 */
package com.galvitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvitro.R;
import com.galvitro.spherelibrary.GLSphereView;

public final class FragmentFullscreenImageBinding implements ViewBinding {
    /**
     * Returned by getRoot as a ConstraintLayout. bind casts the given view to this type only after
     * all five lookups pass.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * A Guideline is an invisible helper that positions views in its ConstraintLayout, yet bind
     * requires it like any other view.
     */
    @NonNull
    public final Guideline guideline;

    @NonNull
    public final AppCompatImageButton playButton;

    @NonNull
    public final AppCompatImageButton playButtonLeft;

    @NonNull
    public final AppCompatImageButton playButtonRight;

    /**
     * Found by id like the buttons. Nothing in this class starts, sizes or feeds it.
     */
    @NonNull
    public final GLSphereView sphereView;

    /**
     * Private, so bind is the only path to an instance and all arguments arrive non-null.
     */
    private FragmentFullscreenImageBinding(@NonNull ConstraintLayout rootView,
            @NonNull Guideline guideline, @NonNull AppCompatImageButton playButton,
            @NonNull AppCompatImageButton playButtonLeft,
            @NonNull AppCompatImageButton playButtonRight, @NonNull GLSphereView sphereView) {
        this.rootView = rootView;
        this.guideline = guideline;
        this.playButton = playButton;
        this.playButtonLeft = playButtonLeft;
        this.playButtonRight = playButtonRight;
        this.sphereView = sphereView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentFullscreenImageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentFullscreenImageBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so bind receives the new root; any parent only supplies layout
        // params for it.
        View root = inflater.inflate(R.layout.fragment_fullscreen_image, parent, false);
        // parent must be non-null when attachToParent is true, or addView throws a
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentFullscreenImageBinding bind(@NonNull View rootView) {
        // On a missing view, breaks out with id holding that view's id.
        int id;
        // If playButtonLeft were missing, guideline and playButton are found, id stays
        // R.id.playButtonLeft, and the right button and sphere lookups are skipped.
        missingId: {
            id = R.id.guideline;
            Guideline guideline = ViewBindings.findChildViewById(rootView, id);
            if (guideline == null) {
                break missingId;
            }

            id = R.id.playButton;
            AppCompatImageButton playButton = ViewBindings.findChildViewById(rootView, id);
            if (playButton == null) {
                break missingId;
            }

            id = R.id.playButtonLeft;
            AppCompatImageButton playButtonLeft = ViewBindings.findChildViewById(rootView, id);
            if (playButtonLeft == null) {
                break missingId;
            }

            id = R.id.playButtonRight;
            AppCompatImageButton playButtonRight = ViewBindings.findChildViewById(rootView, id);
            if (playButtonRight == null) {
                break missingId;
            }

            id = R.id.sphereView;
            GLSphereView sphereView = ViewBindings.findChildViewById(rootView, id);
            if (sphereView == null) {
                break missingId;
            }

            // Reached only when all five lookups succeeded. A root that is not a ConstraintLayout
            // throws ClassCastException here.
            return new FragmentFullscreenImageBinding((ConstraintLayout) rootView, guideline,
                    playButton, playButtonLeft, playButtonRight, sphereView);
        }
        // Reached only through a break. The id left by the failing lookup becomes a name like
        // package:id/entry for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
