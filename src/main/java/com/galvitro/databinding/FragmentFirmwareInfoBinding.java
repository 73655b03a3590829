/*
 * Binds the fragment_firmware_info layout, rooted at a ConstraintLayout, to typed final fields.
 * The inflate overloads inflate that layout and pass its root to bind. bind looks up fourteen
 * children by id in a fixed order, takes the root itself as the update field, and only then calls
 * the private constructor. The first missing id aborts with a NullPointerException naming it, so a
 * built binding holds no null view.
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
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.galvitro.R;

public final class FragmentFirmwareInfoBinding implements ViewBinding {
    /**
     * Refers to the same object as the public update field. Both are the view passed to bind; this
     * one is reached through getRoot.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * As in bind, each field below is set only after its lookup returned a view, and is final
     * afterwards.
     */
    @NonNull
    public final MaterialButton cameraVersionButton;

    @NonNull
    public final LinearLayoutCompat cameraVersionLinear;

    @NonNull
    public final AppCompatTextView currentVersionText;

    @NonNull
    public final AppCompatTextView firmupMessageText;

    @NonNull
    public final AppCompatTextView firmupProcessMessageText;

    @NonNull
    public final FragmentContainerView generalContainer;

    @NonNull
    public final LinearLayoutCompat latestInfoLinear;

    @NonNull
    public final AppCompatTextView latestInfoText;

    @NonNull
    public final MaterialButton latestVersionButton;

    @NonNull
    public final LinearLayoutCompat latestVersionLinear;

    @NonNull
    public final AppCompatTextView latestVersionText;

    @NonNull
    public final LinearLayoutCompat mainInfoLinear;

    @NonNull
    public final LinearLayoutCompat mainLinear;

    /**
     * Only located here. Nothing in this class sets the list's adapter or layout manager.
     */
    @NonNull
    public final RecyclerView recyclerView;

    /**
     * Not looked up by id. bind stores the root view here, so update and getRoot() return the same
     * ConstraintLayout, and changes through either affect the whole layout.
     */
    @NonNull
    public final ConstraintLayout update;

    /**
     * Private and called only from bind, once every argument is known to be non-null.
     */
    private FragmentFirmwareInfoBinding(@NonNull ConstraintLayout rootView,
            @NonNull MaterialButton cameraVersionButton,
            @NonNull LinearLayoutCompat cameraVersionLinear,
            @NonNull AppCompatTextView currentVersionText,
            @NonNull AppCompatTextView firmupMessageText,
            @NonNull AppCompatTextView firmupProcessMessageText,
            @NonNull FragmentContainerView generalContainer,
            @NonNull LinearLayoutCompat latestInfoLinear,
            @NonNull AppCompatTextView latestInfoText,
            @NonNull MaterialButton latestVersionButton,
            @NonNull LinearLayoutCompat latestVersionLinear,
            @NonNull AppCompatTextView latestVersionText,
            @NonNull LinearLayoutCompat mainInfoLinear, @NonNull LinearLayoutCompat mainLinear,
            @NonNull RecyclerView recyclerView, @NonNull ConstraintLayout update) {
        this.rootView = rootView;
        this.cameraVersionButton = cameraVersionButton;
        this.cameraVersionLinear = cameraVersionLinear;
        this.currentVersionText = currentVersionText;
        this.firmupMessageText = firmupMessageText;
        this.firmupProcessMessageText = firmupProcessMessageText;
        this.generalContainer = generalContainer;
        this.latestInfoLinear = latestInfoLinear;
        this.latestInfoText = latestInfoText;
        this.latestVersionButton = latestVersionButton;
        this.latestVersionLinear = latestVersionLinear;
        this.latestVersionText = latestVersionText;
        this.mainInfoLinear = mainInfoLinear;
        this.mainLinear = mainLinear;
        this.recyclerView = recyclerView;
        this.update = update;
    }

    /**
     * Returns the root typed as ConstraintLayout, the same object held in update.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, the root's layout attributes yield no layout params, so a caller adding the
     * root elsewhere must provide them.
     */
    @NonNull
    public static FragmentFirmwareInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentFirmwareInfoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false here in every case. A non-null parent only supplies layout params,
        // and inflate returns the inflated root, which bind requires, instead of the parent.
        View root = inflater.inflate(R.layout.fragment_firmware_info, parent, false);
        // parent must be non-null whenever attachToParent is true, otherwise addView throws a
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * rootView must be the layout's root: children are searched below it, and it is cast to
     * ConstraintLayout twice.
     */
    @NonNull
    public static FragmentFirmwareInfoBinding bind(@NonNull View rootView) {
        // On a missing view, breaks out with id holding that view's id.
        int id;
        // If latestInfoText were missing, the seven lookups before it succeed, id stays
        // R.id.latestInfoText, and the six after it are skipped.
        missingId: {
            id = R.id.cameraVersionButton;
            MaterialButton cameraVersionButton = ViewBindings.findChildViewById(rootView, id);
            if (cameraVersionButton == null) {
                break missingId;
            }

            id = R.id.cameraVersionLinear;
            LinearLayoutCompat cameraVersionLinear = ViewBindings.findChildViewById(rootView, id);
            if (cameraVersionLinear == null) {
                break missingId;
            }

            id = R.id.currentVersionText;
            AppCompatTextView currentVersionText = ViewBindings.findChildViewById(rootView, id);
            if (currentVersionText == null) {
                break missingId;
            }

            id = R.id.firmupMessageText;
            AppCompatTextView firmupMessageText = ViewBindings.findChildViewById(rootView, id);
            if (firmupMessageText == null) {
                break missingId;
            }

            id = R.id.firmupProcessMessageText;
            AppCompatTextView firmupProcessMessageText = ViewBindings.findChildViewById(rootView, id);
            if (firmupProcessMessageText == null) {
                break missingId;
            }

            id = R.id.generalContainer;
            FragmentContainerView generalContainer = ViewBindings.findChildViewById(rootView, id);
            if (generalContainer == null) {
                break missingId;
            }

            id = R.id.latestInfoLinear;
            LinearLayoutCompat latestInfoLinear = ViewBindings.findChildViewById(rootView, id);
            if (latestInfoLinear == null) {
                break missingId;
            }

            id = R.id.latestInfoText;
            AppCompatTextView latestInfoText = ViewBindings.findChildViewById(rootView, id);
            if (latestInfoText == null) {
                break missingId;
            }

            id = R.id.latestVersionButton;
            MaterialButton latestVersionButton = ViewBindings.findChildViewById(rootView, id);
            if (latestVersionButton == null) {
                break missingId;
            }

            id = R.id.latestVersionLinear;
            LinearLayoutCompat latestVersionLinear = ViewBindings.findChildViewById(rootView, id);
            if (latestVersionLinear == null) {
                break missingId;
            }

            id = R.id.latestVersionText;
            AppCompatTextView latestVersionText = ViewBindings.findChildViewById(rootView, id);
            if (latestVersionText == null) {
                break missingId;
            }

            id = R.id.mainInfoLinear;
            LinearLayoutCompat mainInfoLinear = ViewBindings.findChildViewById(rootView, id);
            if (mainInfoLinear == null) {
                break missingId;
            }

            id = R.id.mainLinear;
            LinearLayoutCompat mainLinear = ViewBindings.findChildViewById(rootView, id);
            if (mainLinear == null) {
                break missingId;
            }

            id = R.id.recyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            // Taken from the root directly rather than by lookup, since findChildViewById searches
            // only below the view it is given. A root that is not a ConstraintLayout fails here
            // with a ClassCastException before the constructor runs.
            ConstraintLayout update = (ConstraintLayout) rootView;

            // Casts rootView a second time; this value and update are the same object.
            return new FragmentFirmwareInfoBinding((ConstraintLayout) rootView, cameraVersionButton,
                    cameraVersionLinear, currentVersionText, firmupMessageText,
                    firmupProcessMessageText, generalContainer, latestInfoLinear, latestInfoText,
                    latestVersionButton, latestVersionLinear, latestVersionText, mainInfoLinear,
                    mainLinear, recyclerView, update);
        }
        // Reached only through a break, with id set to the lookup that failed. It is turned into a
        // name like package:id/entry.
        String missingId = rootView.getResources().getResourceName(id);
        // Unchecked and thrown from bind itself, so a caller of either inflate overload gets it
        // too.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
