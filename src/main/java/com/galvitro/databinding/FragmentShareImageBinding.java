/*
 * Resolves the 22 child views of the fragment_share_image layout once and exposes them as final
 * public fields, with the layout root available through getRoot. The inflate overloads build the
 * layout and delegate to bind, and bind can also wrap a root inflated elsewhere. bind checks each
 * child in a fixed sequence and builds the object only when every one is present. The first absent
 * ID ends the search with a NullPointerException carrying its resource name, so no field of a
 * returned binding is ever null.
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

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.galvitro.R;

public final class FragmentShareImageBinding implements ViewBinding {
    /**
     * The same view that was handed to bind, cast to ConstraintLayout; it is reached from outside
     * only through getRoot.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatTextView countText;

    @NonNull
    public final LinearLayoutCompat hashTagLinear;

    @NonNull
    public final SwitchMaterial hashTagSwitch;

    @NonNull
    public final AppCompatTextView hashTagText;

    @NonNull
    public final AppCompatImageView imageView;

    @NonNull
    public final LinearLayoutCompat localHashTagLinear;

    @NonNull
    public final SwitchMaterial localHashTagSwitch;

    @NonNull
    public final AppCompatTextView localHashTagText;

    @NonNull
    public final TextInputEditText postEdit;

    @NonNull
    public final LinearLayoutCompat postLinear;

    @NonNull
    public final AppCompatTextView shareText;

    @NonNull
    public final AppCompatImageView twImage;

    @NonNull
    public final LinearLayoutCompat twLinear;

    @NonNull
    public final SwitchMaterial twSwitch;

    @NonNull
    public final AppCompatImageView wbImage;

    @NonNull
    public final LinearLayoutCompat wbLinear;

    @NonNull
    public final SwitchMaterial wbSwitch;

    @NonNull
    public final AppCompatImageView wcImage;

    @NonNull
    public final LinearLayoutCompat wcLinear;

    @NonNull
    public final SwitchMaterial wcSwitch;

    @NonNull
    public final LinearLayoutCompat wifiStateLinear;

    @NonNull
    public final AppCompatTextView wifiStatusText;

    /**
     * Of the 22 view parameters, seven are LinearLayoutCompat, five SwitchMaterial, five
     * AppCompatTextView and four AppCompatImageView, so a reordered argument in bind still
     * compiles but stores the wrong view in a field. Keep this list and the call in bind in the
     * same order.
     */
    private FragmentShareImageBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppCompatTextView countText, @NonNull LinearLayoutCompat hashTagLinear,
            @NonNull SwitchMaterial hashTagSwitch, @NonNull AppCompatTextView hashTagText,
            @NonNull AppCompatImageView imageView, @NonNull LinearLayoutCompat localHashTagLinear,
            @NonNull SwitchMaterial localHashTagSwitch, @NonNull AppCompatTextView localHashTagText,
            @NonNull TextInputEditText postEdit, @NonNull LinearLayoutCompat postLinear,
            @NonNull AppCompatTextView shareText, @NonNull AppCompatImageView twImage,
            @NonNull LinearLayoutCompat twLinear, @NonNull SwitchMaterial twSwitch,
            @NonNull AppCompatImageView wbImage, @NonNull LinearLayoutCompat wbLinear,
            @NonNull SwitchMaterial wbSwitch, @NonNull AppCompatImageView wcImage,
            @NonNull LinearLayoutCompat wcLinear, @NonNull SwitchMaterial wcSwitch,
            @NonNull LinearLayoutCompat wifiStateLinear, @NonNull AppCompatTextView wifiStatusText) {
        this.rootView = rootView;
        this.countText = countText;
        this.hashTagLinear = hashTagLinear;
        this.hashTagSwitch = hashTagSwitch;
        this.hashTagText = hashTagText;
        this.imageView = imageView;
        this.localHashTagLinear = localHashTagLinear;
        this.localHashTagSwitch = localHashTagSwitch;
        this.localHashTagText = localHashTagText;
        this.postEdit = postEdit;
        this.postLinear = postLinear;
        this.shareText = shareText;
        this.twImage = twImage;
        this.twLinear = twLinear;
        this.twSwitch = twSwitch;
        this.wbImage = wbImage;
        this.wbLinear = wbLinear;
        this.wbSwitch = wbSwitch;
        this.wcImage = wcImage;
        this.wcLinear = wcLinear;
        this.wcSwitch = wcSwitch;
        this.wifiStateLinear = wifiStateLinear;
        this.wifiStatusText = wifiStatusText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent: no parent layout params are applied to the root, and the caller
     * must add getRoot to a view tree itself.
     */
    @NonNull
    public static FragmentShareImageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflation never attaches directly, because with attachToRoot true LayoutInflater returns the
     * parent rather than the new root, and bind would then look up children under the wrong view.
     * The parent is still passed so the root receives layout params from it. A true attachToParent
     * requires a non-null parent, since addView is called on it.
     */
    @NonNull
    public static FragmentShareImageBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_share_image, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentShareImageBinding bind(@NonNull View rootView) {
        // id is set before every lookup and read only after a break, so it always holds the ID
        // whose lookup returned null. The message therefore names exactly one view even when
        // several are missing.
        int id;
        missingId: {
            // Lookups run in alphabetical order of the field names, which decides which ID is
            // reported when several are missing. Example: with both postEdit and wcSwitch absent,
            // the check for postEdit breaks out first and wcSwitch is never looked up.
            id = R.id.countText;
            AppCompatTextView countText = ViewBindings.findChildViewById(rootView, id);
            if (countText == null) {
                break missingId;
            }
            id = R.id.hashTagLinear;
            LinearLayoutCompat hashTagLinear = ViewBindings.findChildViewById(rootView, id);
            if (hashTagLinear == null) {
                break missingId;
            }
            id = R.id.hashTagSwitch;
            // The lookup's type comes from the variable it is assigned to. A view of another class
            // at this ID throws ClassCastException at the assignment instead of breaking out to
            // the missing-ID message.
            SwitchMaterial hashTagSwitch = ViewBindings.findChildViewById(rootView, id);
            if (hashTagSwitch == null) {
                break missingId;
            }
            id = R.id.hashTagText;
            AppCompatTextView hashTagText = ViewBindings.findChildViewById(rootView, id);
            if (hashTagText == null) {
                break missingId;
            }
            id = R.id.imageView;
            AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }
            id = R.id.localHashTagLinear;
            LinearLayoutCompat localHashTagLinear = ViewBindings.findChildViewById(rootView, id);
            if (localHashTagLinear == null) {
                break missingId;
            }
            id = R.id.localHashTagSwitch;
            SwitchMaterial localHashTagSwitch = ViewBindings.findChildViewById(rootView, id);
            if (localHashTagSwitch == null) {
                break missingId;
            }
            id = R.id.localHashTagText;
            AppCompatTextView localHashTagText = ViewBindings.findChildViewById(rootView, id);
            if (localHashTagText == null) {
                break missingId;
            }
            id = R.id.postEdit;
            TextInputEditText postEdit = ViewBindings.findChildViewById(rootView, id);
            if (postEdit == null) {
                break missingId;
            }
            id = R.id.postLinear;
            LinearLayoutCompat postLinear = ViewBindings.findChildViewById(rootView, id);
            if (postLinear == null) {
                break missingId;
            }
            id = R.id.shareText;
            AppCompatTextView shareText = ViewBindings.findChildViewById(rootView, id);
            if (shareText == null) {
                break missingId;
            }
            // The twImage, wbImage and wcImage groups each resolve an image, a LinearLayoutCompat
            // and a SwitchMaterial in the same sequence. Adding a view means adding a field, a
            // constructor parameter, a lookup in this block and an argument to the constructor
            // call.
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
            id = R.id.twSwitch;
            SwitchMaterial twSwitch = ViewBindings.findChildViewById(rootView, id);
            if (twSwitch == null) {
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
            id = R.id.wbSwitch;
            SwitchMaterial wbSwitch = ViewBindings.findChildViewById(rootView, id);
            if (wbSwitch == null) {
                break missingId;
            }
            id = R.id.wcImage;
            AppCompatImageView wcImage = ViewBindings.findChildViewById(rootView, id);
            if (wcImage == null) {
                break missingId;
            }
            id = R.id.wcLinear;
            LinearLayoutCompat wcLinear = ViewBindings.findChildViewById(rootView, id);
            if (wcLinear == null) {
                break missingId;
            }
            id = R.id.wcSwitch;
            SwitchMaterial wcSwitch = ViewBindings.findChildViewById(rootView, id);
            if (wcSwitch == null) {
                break missingId;
            }
            id = R.id.wifiStateLinear;
            LinearLayoutCompat wifiStateLinear = ViewBindings.findChildViewById(rootView, id);
            if (wifiStateLinear == null) {
                break missingId;
            }
            id = R.id.wifiStatusText;
            AppCompatTextView wifiStatusText = ViewBindings.findChildViewById(rootView, id);
            if (wifiStatusText == null) {
                break missingId;
            }
            // Runs only after all 22 lookups succeed; the cast throws ClassCastException if the
            // layout root is not a ConstraintLayout.
            return new FragmentShareImageBinding((ConstraintLayout) rootView, countText,
                    hashTagLinear, hashTagSwitch, hashTagText, imageView, localHashTagLinear,
                    localHashTagSwitch, localHashTagText, postEdit, postLinear, shareText, twImage,
                    twLinear, twSwitch, wbImage, wbLinear, wbSwitch, wcImage, wcLinear, wcSwitch,
                    wifiStateLinear, wifiStatusText);
        }
        // Reached only through a break; getResourceName turns the numeric id into its resource
        // name, so the exception identifies the absent view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
