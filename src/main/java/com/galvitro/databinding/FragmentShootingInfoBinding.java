/*
 * Wraps the view tree of the fragment_shooting_info layout in one object whose public final fields
 * give typed access to its rows, texts and images. Control runs from either inflate overload into
 * bind, which looks up every required ID under the root in alphabetical field order and only then
 * calls the private constructor, so a returned binding never holds a null field. The first ID that
 * cannot be found ends the search and becomes a NullPointerException naming that resource. The
 * root itself is cast to ConstraintLayout and is reached only through getRoot.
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

/**
 * Instances hold no state beyond the view references taken at bind time; every field is final and
 * never reassigned, so a new binding is needed whenever the layout is inflated again.
 */
public final class FragmentShootingInfoBinding implements ViewBinding {
  /**
   * The same View object that bind received, cast to ConstraintLayout; kept private so callers
   * reach it through the ViewBinding getRoot contract.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field below is a descendant of rootView found by the R.id value of the same name,
   * and its declared class is the class bind casts the found view to.
   */
  @NonNull
  public final AppCompatTextView batteryLevelText;

  @NonNull
  public final LinearLayoutCompat batteryLinear;

  @NonNull
  public final AppCompatImageView batteryStateImage;

  /**
   * A second image view kept apart from batteryStateImage under its own ID; both are required, so
   * the layout must contain both IDs.
   */
  @NonNull
  public final AppCompatImageView batteryStateImageWithoutLevelImage;

  @NonNull
  public final AppCompatTextView batteryTitle;

  /**
   * Fields ending in Linear are LinearLayoutCompat containers; the text views inside them are
   * still looked up from rootView directly, not from the container.
   */
  @NonNull
  public final LinearLayoutCompat bracketDetailsLinear;

  @NonNull
  public final AppCompatTextView bracketNumberLabel;

  @NonNull
  public final LinearLayoutCompat bracketNumberLinear;

  @NonNull
  public final AppCompatTextView bracketNumberText;

  @NonNull
  public final AppCompatTextView captureIntervalLabel;

  @NonNull
  public final LinearLayoutCompat captureIntervalLinear;

  @NonNull
  public final AppCompatTextView captureIntervalText;

  @NonNull
  public final AppCompatTextView captureNumberLabel;

  @NonNull
  public final LinearLayoutCompat captureNumberLinear;

  @NonNull
  public final AppCompatTextView captureNumberText;

  @NonNull
  public final LinearLayoutCompat compositeDetailsLinear;

  @NonNull
  public final AppCompatTextView compositeShootingOutputIntervalLabel;

  @NonNull
  public final LinearLayoutCompat compositeShootingOutputIntervalLinear;

  @NonNull
  public final AppCompatTextView compositeShootingOutputIntervalText;

  @NonNull
  public final AppCompatTextView compositeShootingTimeLabel;

  @NonNull
  public final LinearLayoutCompat compositeShootingTimeLinear;

  @NonNull
  public final AppCompatTextView compositeShootingTimeText;

  /**
   * Unlike its neighbours, continuousCaptureNumber has no Text or Label suffix yet is an
   * AppCompatTextView, separate from continuousCaptureNumberText.
   */
  @NonNull
  public final AppCompatTextView continuousCaptureNumber;

  @NonNull
  public final LinearLayoutCompat continuousCaptureNumberLinear;

  @NonNull
  public final AppCompatTextView continuousCaptureNumberText;

  @NonNull
  public final LinearLayoutCompat continuousDetailsLinear;

  @NonNull
  public final LinearLayoutCompat continuousImageSizeLinear;

  @NonNull
  public final AppCompatTextView continuousImageSizeText;

  @NonNull
  public final AppCompatTextView continuousImageTextLabel;

  /**
   * detailsLinear is looked up like the other containers; bind does not check that any other
   * container sits inside it.
   */
  @NonNull
  public final LinearLayoutCompat detailsLinear;

  @NonNull
  public final AppCompatTextView fileSizeText;

  @NonNull
  public final AppCompatTextView firstIntervalLabel;

  @NonNull
  public final LinearLayoutCompat firstIntervalLinear;

  @NonNull
  public final AppCompatTextView firstIntervalText;

  @NonNull
  public final LinearLayoutCompat imageDetailsLinear;

  @NonNull
  public final AppCompatTextView imageSizeText;

  @NonNull
  public final LinearLayoutCompat intervalDetailsLinear;

  @NonNull
  public final AppCompatTextView remainingPictureText;

  @NonNull
  public final LinearLayoutCompat remainingVideoSecondsLinear;

  @NonNull
  public final AppCompatTextView remainingVideoSecondsText;

  @NonNull
  public final AppCompatTextView secondIntervalLabel;

  @NonNull
  public final LinearLayoutCompat secondIntervalLinear;

  @NonNull
  public final AppCompatTextView secondIntervalText;

  @NonNull
  public final LinearLayoutCompat timeShiftDetailsLinear;

  @NonNull
  public final LinearLayoutCompat videoDetailsLinear;

  /**
   * Private, so bind is the only way to build a binding; it trusts its arguments and checks
   * nothing. Many parameters share a type, so swapping two same-typed arguments in bind's call
   * would still compile but would wire fields to the wrong views; the parameter order is
   * alphabetical to match the lookups.
   */
  private FragmentShootingInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView batteryLevelText, @NonNull LinearLayoutCompat batteryLinear,
      @NonNull AppCompatImageView batteryStateImage,
      @NonNull AppCompatImageView batteryStateImageWithoutLevelImage,
      @NonNull AppCompatTextView batteryTitle,
      @NonNull LinearLayoutCompat bracketDetailsLinear,
      @NonNull AppCompatTextView bracketNumberLabel,
      @NonNull LinearLayoutCompat bracketNumberLinear,
      @NonNull AppCompatTextView bracketNumberText,
      @NonNull AppCompatTextView captureIntervalLabel,
      @NonNull LinearLayoutCompat captureIntervalLinear,
      @NonNull AppCompatTextView captureIntervalText,
      @NonNull AppCompatTextView captureNumberLabel,
      @NonNull LinearLayoutCompat captureNumberLinear,
      @NonNull AppCompatTextView captureNumberText,
      @NonNull LinearLayoutCompat compositeDetailsLinear,
      @NonNull AppCompatTextView compositeShootingOutputIntervalLabel,
      @NonNull LinearLayoutCompat compositeShootingOutputIntervalLinear,
      @NonNull AppCompatTextView compositeShootingOutputIntervalText,
      @NonNull AppCompatTextView compositeShootingTimeLabel,
      @NonNull LinearLayoutCompat compositeShootingTimeLinear,
      @NonNull AppCompatTextView compositeShootingTimeText,
      @NonNull AppCompatTextView continuousCaptureNumber,
      @NonNull LinearLayoutCompat continuousCaptureNumberLinear,
      @NonNull AppCompatTextView continuousCaptureNumberText,
      @NonNull LinearLayoutCompat continuousDetailsLinear,
      @NonNull LinearLayoutCompat continuousImageSizeLinear,
      @NonNull AppCompatTextView continuousImageSizeText,
      @NonNull AppCompatTextView continuousImageTextLabel,
      @NonNull LinearLayoutCompat detailsLinear, @NonNull AppCompatTextView fileSizeText,
      @NonNull AppCompatTextView firstIntervalLabel,
      @NonNull LinearLayoutCompat firstIntervalLinear,
      @NonNull AppCompatTextView firstIntervalText,
      @NonNull LinearLayoutCompat imageDetailsLinear, @NonNull AppCompatTextView imageSizeText,
      @NonNull LinearLayoutCompat intervalDetailsLinear,
      @NonNull AppCompatTextView remainingPictureText,
      @NonNull LinearLayoutCompat remainingVideoSecondsLinear,
      @NonNull AppCompatTextView remainingVideoSecondsText,
      @NonNull AppCompatTextView secondIntervalLabel,
      @NonNull LinearLayoutCompat secondIntervalLinear,
      @NonNull AppCompatTextView secondIntervalText,
      @NonNull LinearLayoutCompat timeShiftDetailsLinear,
      @NonNull LinearLayoutCompat videoDetailsLinear) {
    // Plain assignments: the non-null guarantee comes entirely from bind having rejected every
    // null before this call.
    this.rootView = rootView;
    this.batteryLevelText = batteryLevelText;
    this.batteryLinear = batteryLinear;
    this.batteryStateImage = batteryStateImage;
    this.batteryStateImageWithoutLevelImage = batteryStateImageWithoutLevelImage;
    this.batteryTitle = batteryTitle;
    this.bracketDetailsLinear = bracketDetailsLinear;
    this.bracketNumberLabel = bracketNumberLabel;
    this.bracketNumberLinear = bracketNumberLinear;
    this.bracketNumberText = bracketNumberText;
    this.captureIntervalLabel = captureIntervalLabel;
    this.captureIntervalLinear = captureIntervalLinear;
    this.captureIntervalText = captureIntervalText;
    this.captureNumberLabel = captureNumberLabel;
    this.captureNumberLinear = captureNumberLinear;
    this.captureNumberText = captureNumberText;
    this.compositeDetailsLinear = compositeDetailsLinear;
    this.compositeShootingOutputIntervalLabel = compositeShootingOutputIntervalLabel;
    this.compositeShootingOutputIntervalLinear = compositeShootingOutputIntervalLinear;
    this.compositeShootingOutputIntervalText = compositeShootingOutputIntervalText;
    this.compositeShootingTimeLabel = compositeShootingTimeLabel;
    this.compositeShootingTimeLinear = compositeShootingTimeLinear;
    this.compositeShootingTimeText = compositeShootingTimeText;
    this.continuousCaptureNumber = continuousCaptureNumber;
    this.continuousCaptureNumberLinear = continuousCaptureNumberLinear;
    this.continuousCaptureNumberText = continuousCaptureNumberText;
    this.continuousDetailsLinear = continuousDetailsLinear;
    this.continuousImageSizeLinear = continuousImageSizeLinear;
    this.continuousImageSizeText = continuousImageSizeText;
    this.continuousImageTextLabel = continuousImageTextLabel;
    this.detailsLinear = detailsLinear;
    this.fileSizeText = fileSizeText;
    this.firstIntervalLabel = firstIntervalLabel;
    this.firstIntervalLinear = firstIntervalLinear;
    this.firstIntervalText = firstIntervalText;
    this.imageDetailsLinear = imageDetailsLinear;
    this.imageSizeText = imageSizeText;
    this.intervalDetailsLinear = intervalDetailsLinear;
    this.remainingPictureText = remainingPictureText;
    this.remainingVideoSecondsLinear = remainingVideoSecondsLinear;
    this.remainingVideoSecondsText = remainingVideoSecondsText;
    this.secondIntervalLabel = secondIntervalLabel;
    this.secondIntervalLinear = secondIntervalLinear;
    this.secondIntervalText = secondIntervalText;
    this.timeShiftDetailsLinear = timeShiftDetailsLinear;
    this.videoDetailsLinear = videoDetailsLinear;
  }

  /**
   * Returns the root that bind was given, which for the inflate overloads is the top of the
   * freshly inflated fragment_shooting_info hierarchy, not the parent it may have been added to.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as passing a null parent and false, so the root is neither attached nor given layout
   * parameters generated from a parent.
   */
  @NonNull
  public static FragmentShootingInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: parent must be non-null when attachToParent is true, since it is dereferenced to
   * add the root.
   */
  @NonNull
  public static FragmentShootingInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always passes false for attaching, even when attachToParent is true: with true,
    // LayoutInflater would return the parent instead of the layout root, and bind would then
    // search under and cast the wrong view. Passing parent still lets LayoutParams for the root be
    // generated from it.
    View root = inflater.inflate(R.layout.fragment_shooting_info, parent, false);
    if (attachToParent) {
      // The root joins parent before bind runs; the lookups see the same views either way because
      // they search only under root.
      parent.addView(root);
    }
    // All lookups and failures come from bind; inflate adds no checks of its own.
    return bind(root);
  }

  /**
   * Each lookup first stores its ID in id, then breaks out of the labelled block on null, so after
   * the block id holds exactly the ID that failed. Lookups stop at the first miss: if both
   * captureNumberText and videoDetailsLinear were absent, the message would name only
   * captureNumberText.
   */
  @NonNull
  public static FragmentShootingInfoBinding bind(@NonNull View rootView) {
    // Declared outside the block so the code after it can still read the last ID tried.
    int id;
    // Labelled block used as a forward jump target: it cannot complete normally because its last
    // statement returns, so leaving it means a view was missing.
    missingId: {
      id = R.id.batteryLevelText;
      // findChildViewById searches the descendants of rootView and returns null when none has the
      // ID; its result is generic, so a view of the wrong class under a present ID throws
      // ClassCastException here instead of taking the missing-ID path.
      AppCompatTextView batteryLevelText = ViewBindings.findChildViewById(rootView, id);
      if (batteryLevelText == null) {
        break missingId;
      }

      id = R.id.batteryLinear;
      LinearLayoutCompat batteryLinear = ViewBindings.findChildViewById(rootView, id);
      if (batteryLinear == null) {
        break missingId;
      }

      id = R.id.batteryStateImage;
      AppCompatImageView batteryStateImage = ViewBindings.findChildViewById(rootView, id);
      if (batteryStateImage == null) {
        break missingId;
      }

      // Local names are not checked against field names; only the argument position in the
      // constructor call decides which field gets which view.
      id = R.id.batteryStateImageWithoutLevelImage;
      AppCompatImageView batteryStateImageWithoutLevelImage = ViewBindings.findChildViewById(rootView, id);
      if (batteryStateImageWithoutLevelImage == null) {
        break missingId;
      }

      id = R.id.batteryTitle;
      AppCompatTextView batteryTitle = ViewBindings.findChildViewById(rootView, id);
      if (batteryTitle == null) {
        break missingId;
      }

      id = R.id.bracketDetailsLinear;
      LinearLayoutCompat bracketDetailsLinear = ViewBindings.findChildViewById(rootView, id);
      if (bracketDetailsLinear == null) {
        break missingId;
      }

      id = R.id.bracketNumberLabel;
      AppCompatTextView bracketNumberLabel = ViewBindings.findChildViewById(rootView, id);
      if (bracketNumberLabel == null) {
        break missingId;
      }

      id = R.id.bracketNumberLinear;
      LinearLayoutCompat bracketNumberLinear = ViewBindings.findChildViewById(rootView, id);
      if (bracketNumberLinear == null) {
        break missingId;
      }

      id = R.id.bracketNumberText;
      AppCompatTextView bracketNumberText = ViewBindings.findChildViewById(rootView, id);
      if (bracketNumberText == null) {
        break missingId;
      }

      id = R.id.captureIntervalLabel;
      AppCompatTextView captureIntervalLabel = ViewBindings.findChildViewById(rootView, id);
      if (captureIntervalLabel == null) {
        break missingId;
      }

      id = R.id.captureIntervalLinear;
      LinearLayoutCompat captureIntervalLinear = ViewBindings.findChildViewById(rootView, id);
      if (captureIntervalLinear == null) {
        break missingId;
      }

      id = R.id.captureIntervalText;
      AppCompatTextView captureIntervalText = ViewBindings.findChildViewById(rootView, id);
      if (captureIntervalText == null) {
        break missingId;
      }

      id = R.id.captureNumberLabel;
      AppCompatTextView captureNumberLabel = ViewBindings.findChildViewById(rootView, id);
      if (captureNumberLabel == null) {
        break missingId;
      }

      id = R.id.captureNumberLinear;
      LinearLayoutCompat captureNumberLinear = ViewBindings.findChildViewById(rootView, id);
      if (captureNumberLinear == null) {
        break missingId;
      }

      id = R.id.captureNumberText;
      AppCompatTextView captureNumberText = ViewBindings.findChildViewById(rootView, id);
      if (captureNumberText == null) {
        break missingId;
      }

      id = R.id.compositeDetailsLinear;
      LinearLayoutCompat compositeDetailsLinear = ViewBindings.findChildViewById(rootView, id);
      if (compositeDetailsLinear == null) {
        break missingId;
      }

      id = R.id.compositeShootingOutputIntervalLabel;
      AppCompatTextView compositeShootingOutputIntervalLabel = ViewBindings.findChildViewById(rootView, id);
      if (compositeShootingOutputIntervalLabel == null) {
        break missingId;
      }

      id = R.id.compositeShootingOutputIntervalLinear;
      LinearLayoutCompat compositeShootingOutputIntervalLinear = ViewBindings.findChildViewById(rootView, id);
      if (compositeShootingOutputIntervalLinear == null) {
        break missingId;
      }

      id = R.id.compositeShootingOutputIntervalText;
      AppCompatTextView compositeShootingOutputIntervalText = ViewBindings.findChildViewById(rootView, id);
      if (compositeShootingOutputIntervalText == null) {
        break missingId;
      }

      id = R.id.compositeShootingTimeLabel;
      AppCompatTextView compositeShootingTimeLabel = ViewBindings.findChildViewById(rootView, id);
      if (compositeShootingTimeLabel == null) {
        break missingId;
      }

      id = R.id.compositeShootingTimeLinear;
      LinearLayoutCompat compositeShootingTimeLinear = ViewBindings.findChildViewById(rootView, id);
      if (compositeShootingTimeLinear == null) {
        break missingId;
      }

      id = R.id.compositeShootingTimeText;
      AppCompatTextView compositeShootingTimeText = ViewBindings.findChildViewById(rootView, id);
      if (compositeShootingTimeText == null) {
        break missingId;
      }

      // Two different IDs, continuousCaptureNumber and continuousCaptureNumberText, are both
      // required; removing either from the layout makes every bind of it fail.
      id = R.id.continuousCaptureNumber;
      AppCompatTextView continuousCaptureNumber = ViewBindings.findChildViewById(rootView, id);
      if (continuousCaptureNumber == null) {
        break missingId;
      }

      id = R.id.continuousCaptureNumberLinear;
      LinearLayoutCompat continuousCaptureNumberLinear = ViewBindings.findChildViewById(rootView, id);
      if (continuousCaptureNumberLinear == null) {
        break missingId;
      }

      id = R.id.continuousCaptureNumberText;
      AppCompatTextView continuousCaptureNumberText = ViewBindings.findChildViewById(rootView, id);
      if (continuousCaptureNumberText == null) {
        break missingId;
      }

      id = R.id.continuousDetailsLinear;
      LinearLayoutCompat continuousDetailsLinear = ViewBindings.findChildViewById(rootView, id);
      if (continuousDetailsLinear == null) {
        break missingId;
      }

      id = R.id.continuousImageSizeLinear;
      LinearLayoutCompat continuousImageSizeLinear = ViewBindings.findChildViewById(rootView, id);
      if (continuousImageSizeLinear == null) {
        break missingId;
      }

      id = R.id.continuousImageSizeText;
      AppCompatTextView continuousImageSizeText = ViewBindings.findChildViewById(rootView, id);
      if (continuousImageSizeText == null) {
        break missingId;
      }

      id = R.id.continuousImageTextLabel;
      AppCompatTextView continuousImageTextLabel = ViewBindings.findChildViewById(rootView, id);
      if (continuousImageTextLabel == null) {
        break missingId;
      }

      // Adding a new required view means adding its block to this chain, a constructor parameter
      // and field in the matching position, and its argument in the final call.
      id = R.id.detailsLinear;
      LinearLayoutCompat detailsLinear = ViewBindings.findChildViewById(rootView, id);
      if (detailsLinear == null) {
        break missingId;
      }

      id = R.id.fileSizeText;
      AppCompatTextView fileSizeText = ViewBindings.findChildViewById(rootView, id);
      if (fileSizeText == null) {
        break missingId;
      }

      id = R.id.firstIntervalLabel;
      AppCompatTextView firstIntervalLabel = ViewBindings.findChildViewById(rootView, id);
      if (firstIntervalLabel == null) {
        break missingId;
      }

      id = R.id.firstIntervalLinear;
      LinearLayoutCompat firstIntervalLinear = ViewBindings.findChildViewById(rootView, id);
      if (firstIntervalLinear == null) {
        break missingId;
      }

      id = R.id.firstIntervalText;
      AppCompatTextView firstIntervalText = ViewBindings.findChildViewById(rootView, id);
      if (firstIntervalText == null) {
        break missingId;
      }

      id = R.id.imageDetailsLinear;
      LinearLayoutCompat imageDetailsLinear = ViewBindings.findChildViewById(rootView, id);
      if (imageDetailsLinear == null) {
        break missingId;
      }

      id = R.id.imageSizeText;
      AppCompatTextView imageSizeText = ViewBindings.findChildViewById(rootView, id);
      if (imageSizeText == null) {
        break missingId;
      }

      id = R.id.intervalDetailsLinear;
      LinearLayoutCompat intervalDetailsLinear = ViewBindings.findChildViewById(rootView, id);
      if (intervalDetailsLinear == null) {
        break missingId;
      }

      id = R.id.remainingPictureText;
      AppCompatTextView remainingPictureText = ViewBindings.findChildViewById(rootView, id);
      if (remainingPictureText == null) {
        break missingId;
      }

      id = R.id.remainingVideoSecondsLinear;
      LinearLayoutCompat remainingVideoSecondsLinear = ViewBindings.findChildViewById(rootView, id);
      if (remainingVideoSecondsLinear == null) {
        break missingId;
      }

      id = R.id.remainingVideoSecondsText;
      AppCompatTextView remainingVideoSecondsText = ViewBindings.findChildViewById(rootView, id);
      if (remainingVideoSecondsText == null) {
        break missingId;
      }

      id = R.id.secondIntervalLabel;
      AppCompatTextView secondIntervalLabel = ViewBindings.findChildViewById(rootView, id);
      if (secondIntervalLabel == null) {
        break missingId;
      }

      id = R.id.secondIntervalLinear;
      LinearLayoutCompat secondIntervalLinear = ViewBindings.findChildViewById(rootView, id);
      if (secondIntervalLinear == null) {
        break missingId;
      }

      id = R.id.secondIntervalText;
      AppCompatTextView secondIntervalText = ViewBindings.findChildViewById(rootView, id);
      if (secondIntervalText == null) {
        break missingId;
      }

      id = R.id.timeShiftDetailsLinear;
      LinearLayoutCompat timeShiftDetailsLinear = ViewBindings.findChildViewById(rootView, id);
      if (timeShiftDetailsLinear == null) {
        break missingId;
      }

      // Last lookup; reaching the return below means all forty-five child views were found.
      id = R.id.videoDetailsLinear;
      LinearLayoutCompat videoDetailsLinear = ViewBindings.findChildViewById(rootView, id);
      if (videoDetailsLinear == null) {
        break missingId;
      }

      // The root cast happens only after every child is found, so a non-ConstraintLayout root
      // missing a child reports the missing ID, while one with every child throws
      // ClassCastException here.
      return new FragmentShootingInfoBinding((ConstraintLayout) rootView, batteryLevelText,
          batteryLinear, batteryStateImage, batteryStateImageWithoutLevelImage, batteryTitle,
          bracketDetailsLinear, bracketNumberLabel, bracketNumberLinear, bracketNumberText,
          captureIntervalLabel, captureIntervalLinear, captureIntervalText, captureNumberLabel,
          captureNumberLinear, captureNumberText, compositeDetailsLinear,
          compositeShootingOutputIntervalLabel, compositeShootingOutputIntervalLinear,
          compositeShootingOutputIntervalText, compositeShootingTimeLabel, compositeShootingTimeLinear,
          compositeShootingTimeText, continuousCaptureNumber, continuousCaptureNumberLinear,
          continuousCaptureNumberText, continuousDetailsLinear, continuousImageSizeLinear,
          continuousImageSizeText, continuousImageTextLabel, detailsLinear, fileSizeText,
          firstIntervalLabel, firstIntervalLinear, firstIntervalText, imageDetailsLinear,
          imageSizeText, intervalDetailsLinear, remainingPictureText, remainingVideoSecondsLinear,
          remainingVideoSecondsText, secondIntervalLabel, secondIntervalLinear, secondIntervalText,
          timeShiftDetailsLinear, videoDetailsLinear);
    }
    // getResourceName turns the numeric ID into its package:type/entry name for the message; it
    // throws Resources.NotFoundException if the ID is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown rather than null returned, so callers of bind and inflate
    // can rely on a non-null binding whose fields are all non-null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
