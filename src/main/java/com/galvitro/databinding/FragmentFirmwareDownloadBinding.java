/*
 * Binds the views of the fragment_firmware_download layout, whose root must be a ScrollView, to
 * typed final fields so callers reach each view without their own id lookups. Both inflate
 * overloads inflate that layout and hand its root to bind. bind looks up seventeen children by id
 * in a fixed order and calls the private constructor only if every lookup succeeded. The first
 * missing id stops the lookups and is reported through a NullPointerException that names that
 * resource, so a built binding holds no null view and cannot be re-pointed afterwards.
 */
package com.galvitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.galvitro.R;

public final class FragmentFirmwareDownloadBinding implements ViewBinding {
    /**
     * Exposed through getRoot as a ScrollView. bind casts the passed view to this type, so a
     * layout with a different root type fails there with a ClassCastException.
     */
    @NonNull
    private final ScrollView rootView;

    /**
     * Each public field below is final and is set once by the constructor. bind reaches the
     * constructor only after its lookup returned a view, so callers need no null checks.
     */
    @NonNull
    public final LinearLayoutCompat cameraVersionLinear;

    @NonNull
    public final MaterialButton cancelDownloadButton;

    @NonNull
    public final AppCompatTextView currentVersionText;

    @NonNull
    public final MaterialTextView firmTotalSizeText;

    @NonNull
    public final AppCompatTextView firmUpCompletedDescText;

    @NonNull
    public final AppCompatTextView firmupProcessMessageText;

    @NonNull
    public final AppCompatTextView fullWarningText;

    /**
     * Only the container view is found here. Nothing in this class places or looks up a fragment
     * inside it.
     */
    @NonNull
    public final FragmentContainerView generalContainer;

    @NonNull
    public final LinearLayoutCompat latestVersionLinear;

    @NonNull
    public final AppCompatTextView latestVersionText;

    @NonNull
    public final LinearLayoutCompat mainInfoLinear;

    @NonNull
    public final LinearLayoutCompat mainLinear;

    /**
     * Declared as the framework ProgressBar. The generic lookup in bind is cast to whatever type
     * the local variable declares, so a layout view of another type fails with a
     * ClassCastException at that assignment rather than later.
     */
    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final LinearLayoutCompat progressLinear;

    @NonNull
    public final MaterialButton startDownloadButton;

    @NonNull
    public final MaterialButton startUploadButton;

    @NonNull
    public final MaterialTextView updateProgressText;

    /**
     * Private, so bind is the only way to obtain an instance. It only stores the references it is
     * given and checks nothing itself.
     */
    private FragmentFirmwareDownloadBinding(@NonNull ScrollView rootView,
            @NonNull LinearLayoutCompat cameraVersionLinear,
            @NonNull MaterialButton cancelDownloadButton,
            @NonNull AppCompatTextView currentVersionText,
            @NonNull MaterialTextView firmTotalSizeText,
            @NonNull AppCompatTextView firmUpCompletedDescText,
            @NonNull AppCompatTextView firmupProcessMessageText,
            @NonNull AppCompatTextView fullWarningText,
            @NonNull FragmentContainerView generalContainer,
            @NonNull LinearLayoutCompat latestVersionLinear,
            @NonNull AppCompatTextView latestVersionText,
            @NonNull LinearLayoutCompat mainInfoLinear, @NonNull LinearLayoutCompat mainLinear,
            @NonNull ProgressBar progressBar, @NonNull LinearLayoutCompat progressLinear,
            @NonNull MaterialButton startDownloadButton, @NonNull MaterialButton startUploadButton,
            @NonNull MaterialTextView updateProgressText) {
        this.rootView = rootView;
        this.cameraVersionLinear = cameraVersionLinear;
        this.cancelDownloadButton = cancelDownloadButton;
        this.currentVersionText = currentVersionText;
        this.firmTotalSizeText = firmTotalSizeText;
        this.firmUpCompletedDescText = firmUpCompletedDescText;
        this.firmupProcessMessageText = firmupProcessMessageText;
        this.fullWarningText = fullWarningText;
        this.generalContainer = generalContainer;
        this.latestVersionLinear = latestVersionLinear;
        this.latestVersionText = latestVersionText;
        this.mainInfoLinear = mainInfoLinear;
        this.mainLinear = mainLinear;
        this.progressBar = progressBar;
        this.progressLinear = progressLinear;
        this.startDownloadButton = startDownloadButton;
        this.startUploadButton = startUploadButton;
        this.updateProgressText = updateProgressText;
    }

    /**
     * Returns the same object bind received, typed as ScrollView rather than the plain View that
     * the ViewBinding interface declares.
     */
    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Passes no parent and does not attach. With no parent, the root's layout attributes are not
     * turned into layout params, so a caller that adds the root somewhere must supply them.
     */
    @NonNull
    public static FragmentFirmwareDownloadBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentFirmwareDownloadBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot false even when attaching. The parent is then used only to
        // build the root's layout params, and inflate returns the new root rather than the parent,
        // which is the view bind needs.
        View root = inflater.inflate(R.layout.fragment_firmware_download, parent, false);
        // Precondition: parent must be non-null when attachToParent is true, or addView throws a
        // NullPointerException. The view is attached before bind runs, so a bind failure still
        // leaves it in the parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Works on an already inflated tree. rootView must be the layout's own root, because every
     * lookup searches below it and it is cast to ScrollView at the end.
     */
    @NonNull
    public static FragmentFirmwareDownloadBinding bind(@NonNull View rootView) {
        // On a missing view, breaks out with id holding that view's id.
        int id;
        // Lookups run in the order below and stop at the first miss. If progressBar were absent,
        // the twelve lookups before it succeed, id is left as R.id.progressBar, and the four after
        // it are never tried.
        missingId: {
            id = R.id.cameraVersionLinear;
            // findChildViewById searches the views below rootView, not rootView itself, and
            // returns null when none has the id.
            LinearLayoutCompat cameraVersionLinear = ViewBindings.findChildViewById(rootView, id);
            if (cameraVersionLinear == null) {
                break missingId;
            }

            id = R.id.cancelDownloadButton;
            MaterialButton cancelDownloadButton = ViewBindings.findChildViewById(rootView, id);
            if (cancelDownloadButton == null) {
                break missingId;
            }

            id = R.id.currentVersionText;
            AppCompatTextView currentVersionText = ViewBindings.findChildViewById(rootView, id);
            if (currentVersionText == null) {
                break missingId;
            }

            id = R.id.firmTotalSizeText;
            MaterialTextView firmTotalSizeText = ViewBindings.findChildViewById(rootView, id);
            if (firmTotalSizeText == null) {
                break missingId;
            }

            id = R.id.firmUpCompletedDescText;
            AppCompatTextView firmUpCompletedDescText = ViewBindings.findChildViewById(rootView, id);
            if (firmUpCompletedDescText == null) {
                break missingId;
            }

            id = R.id.firmupProcessMessageText;
            AppCompatTextView firmupProcessMessageText = ViewBindings.findChildViewById(rootView, id);
            if (firmupProcessMessageText == null) {
                break missingId;
            }

            id = R.id.fullWarningText;
            AppCompatTextView fullWarningText = ViewBindings.findChildViewById(rootView, id);
            if (fullWarningText == null) {
                break missingId;
            }

            id = R.id.generalContainer;
            FragmentContainerView generalContainer = ViewBindings.findChildViewById(rootView, id);
            if (generalContainer == null) {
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

            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.progressLinear;
            LinearLayoutCompat progressLinear = ViewBindings.findChildViewById(rootView, id);
            if (progressLinear == null) {
                break missingId;
            }

            id = R.id.startDownloadButton;
            MaterialButton startDownloadButton = ViewBindings.findChildViewById(rootView, id);
            if (startDownloadButton == null) {
                break missingId;
            }

            id = R.id.startUploadButton;
            MaterialButton startUploadButton = ViewBindings.findChildViewById(rootView, id);
            if (startUploadButton == null) {
                break missingId;
            }

            id = R.id.updateProgressText;
            MaterialTextView updateProgressText = ViewBindings.findChildViewById(rootView, id);
            if (updateProgressText == null) {
                break missingId;
            }

            // Reached only after all seventeen lookups succeeded. The cast here is the single
            // check on the root's own type.
            return new FragmentFirmwareDownloadBinding((ScrollView) rootView, cameraVersionLinear,
                    cancelDownloadButton, currentVersionText, firmTotalSizeText,
                    firmUpCompletedDescText, firmupProcessMessageText, fullWarningText,
                    generalContainer, latestVersionLinear, latestVersionText, mainInfoLinear,
                    mainLinear, progressBar, progressLinear, startDownloadButton,
                    startUploadButton, updateProgressText);
        }
        // Reached only through a break. getResourceName turns the numeric id into a readable name
        // of the form package:id/entry for the message.
        String missingId = rootView.getResources().getResourceName(id);
        // Unchecked, so callers of bind are not forced to catch it. Only the first missing view is
        // named, even when several are absent.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
