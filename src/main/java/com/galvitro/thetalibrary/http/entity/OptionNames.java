/*
 * Collects option names to request, as a HashSet of strings built by chaining. Each named method
 * adds one name, or a bundle of them, and returns the same instance, so calls compose like
 * options.iso().shutterSpeed(). Because it is a set, a repeated call adds a name only once, and
 * iteration order does not follow call order. captureInterval, captureNumber and remainingVideos
 * choose their string from ThetaController's connection status at the moment of the call.
 * allStillOptions and allMovieOptions chain many adders into preset bundles.
 */
package com.galvitro.thetalibrary.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.galvitro.thetalibrary.ThetaController;

import java.util.HashSet;

public class OptionNames extends HashSet<String> implements Parcelable {
    /**
     * Overloads HashSet.add rather than overriding it, merging every name of another OptionNames
     * into this one. Names already present are skipped by the set, and a null argument throws
     * NullPointerException when the loop starts iterating.
     */
    public void add(OptionNames options) {
        for (String option : options) {
            this.add(option);
        }
    }

    /**
     * Each adder below follows this shape: add the literal name and return this for chaining. A
     * leading underscore is part of the stored string and must be kept exactly.
     */
    public OptionNames clientVersion() {
        this.add("clientVersion");
        return this;
    }

    public OptionNames captureMode() {
        this.add("captureMode");
        return this;
    }

    /**
     * Added by the bundle methods only when their includeFunction flag is true.
     */
    public OptionNames function() {
        this.add("_function");
        return this;
    }

    public OptionNames shootingMethod() {
        this.add("_shootingMethod");
        return this;
    }

    public OptionNames captureInterval() {
        // When the status equals OSC1_CONNECTED the underscore form "_captureInterval" is added;
        // for any other status, the plain "captureInterval" is added. The check runs per call, so
        // a set built before the status changes keeps the older name.
        if (ThetaController.getConnectionStatus() == ConnectOscApiStatus.OSC1_CONNECTED) {
            this.add("_captureInterval");
        } else {
            this.add("captureInterval");
        }
        return this;
    }

    /**
     * Always the underscore form, unlike captureInterval, whose string depends on the connection
     * status.
     */
    public OptionNames captureIntervalSupport() {
        this.add("_captureIntervalSupport");
        return this;
    }

    public OptionNames captureNumber() {
        // Uses the same status rule as captureInterval: "_captureNumber" under OSC1_CONNECTED,
        // "captureNumber" otherwise.
        if (ThetaController.getConnectionStatus() == ConnectOscApiStatus.OSC1_CONNECTED) {
            this.add("_captureNumber");
        } else {
            this.add("captureNumber");
        }
        return this;
    }

    /**
     * Always the underscore form, unlike captureNumber.
     */
    public OptionNames captureNumberSupport() {
        this.add("_captureNumberSupport");
        return this;
    }

    public OptionNames exposureProgram() {
        this.add("exposureProgram");
        return this;
    }

    public OptionNames exposureProgramSupport() {
        this.add("exposureProgramSupport");
        return this;
    }

    public OptionNames iso() {
        this.add("iso");
        return this;
    }

    public OptionNames isoSupport() {
        this.add("isoSupport");
        return this;
    }

    public OptionNames shutterSpeed() {
        this.add("shutterSpeed");
        return this;
    }

    public OptionNames shutterSpeedSupport() {
        this.add("shutterSpeedSupport");
        return this;
    }

    public OptionNames aperture() {
        this.add("aperture");
        return this;
    }

    public OptionNames apertureSupport() {
        this.add("apertureSupport");
        return this;
    }

    public OptionNames whiteBalance() {
        this.add("whiteBalance");
        return this;
    }

    public OptionNames whiteBalanceSupport() {
        this.add("whiteBalanceSupport");
        return this;
    }

    /**
     * Adds "_colorTemperature", the same string that WhiteBalance.COLOR_TEMPERATURE in
     * OptionsTable carries as its value.
     */
    public OptionNames colorTemperature() {
        this.add("_colorTemperature");
        return this;
    }

    public OptionNames exposureCompensation() {
        this.add("exposureCompensation");
        return this;
    }

    public OptionNames exposureCompensationSupport() {
        this.add("exposureCompensationSupport");
        return this;
    }

    public OptionNames fileFormat() {
        this.add("fileFormat");
        return this;
    }

    public OptionNames fileFormatSupport() {
        this.add("fileFormatSupport");
        return this;
    }

    public OptionNames remainingSpace() {
        this.add("remainingSpace");
        return this;
    }

    public OptionNames remainingPictures() {
        this.add("remainingPictures");
        return this;
    }

    public OptionNames remainingVideos() {
        // Unlike the other two status-dependent adders, the two forms differ by more than the
        // underscore: "_remainingVideos" under OSC1_CONNECTED, otherwise "remainingVideoSeconds".
        if (ThetaController.getConnectionStatus() == ConnectOscApiStatus.OSC1_CONNECTED) {
            this.add("_remainingVideos");
        } else {
            this.add("remainingVideoSeconds");
        }
        return this;
    }

    public OptionNames wdr() {
        this.add("_wdr");
        return this;
    }

    public OptionNames zenith() {
        this.add("_zenith");
        return this;
    }

    public OptionNames filter() {
        this.add("_filter");
        return this;
    }

    public OptionNames filterSupport() {
        this.add("_filterSupport");
        return this;
    }

    public OptionNames uvcBitRate() {
        this.add("_UVCBitRate");
        return this;
    }

    public OptionNames sleepDelay() {
        this.add("sleepDelay");
        return this;
    }

    public OptionNames offDelay() {
        this.add("offDelay");
        return this;
    }

    public OptionNames wifiPassword() {
        this.add("wifiPassword");
        return this;
    }

    public OptionNames hdmiReso() {
        this.add("_HDMIreso");
        return this;
    }

    public OptionNames dateTimeZone() {
        this.add("dateTimeZone");
        return this;
    }

    public OptionNames exposureDelay() {
        this.add("exposureDelay");
        return this;
    }

    public OptionNames latestEnabledExposureDelayTime() {
        this.add("_latestEnabledExposureDelayTime");
        return this;
    }

    public OptionNames timeShift() {
        this.add("_timeShift");
        return this;
    }

    public OptionNames shutterVolume() {
        this.add("_shutterVolume");
        return this;
    }

    public OptionNames compositeShootingTime() {
        this.add("_compositeShootingTime");
        return this;
    }

    public OptionNames compositeShootingTimeSupport() {
        this.add("_compositeShootingTimeSupport");
        return this;
    }

    public OptionNames compositeShootingOutputInterval() {
        this.add("_compositeShootingOutputInterval");
        return this;
    }

    public OptionNames compositeShootingOutputIntervalSupport() {
        this.add("_compositeShootingOutputIntervalSupport");
        return this;
    }

    public OptionNames autoBracket() {
        this.add("_autoBracket");
        return this;
    }

    public OptionNames bluetoothPower() {
        this.add("_bluetoothPower");
        return this;
    }

    public OptionNames gain() {
        this.add("_gain");
        return this;
    }

    public OptionNames bitrate() {
        this.add("_bitrate");
        return this;
    }

    public OptionNames videoStitching() {
        this.add("videoStitching");
        return this;
    }

    public OptionNames wlanFrequencySupport() {
        this.add("_wlanFrequencySupport");
        return this;
    }

    public OptionNames wlanFrequency() {
        this.add("_wlanFrequency");
        return this;
    }

    public OptionNames maxRecordableTime() {
        this.add("_maxRecordableTime");
        return this;
    }

    public OptionNames topBottomCorrection() {
        this.add("_topBottomCorrection");
        return this;
    }

    public OptionNames username() {
        this.add("_username");
        return this;
    }

    public OptionNames password() {
        this.add("_password");
        return this;
    }

    public OptionNames networkType() {
        this.add("_networkType");
        return this;
    }

    public OptionNames networkTypeSupport() {
        this.add("_networkTypeSupport");
        return this;
    }

    public OptionNames ssid() {
        this.add("_ssid");
        return this;
    }

    public OptionNames isoAutoHighLimit() {
        this.add("isoAutoHighLimit");
        return this;
    }

    public OptionNames visibilityReduction() {
        this.add("_visibilityReduction");
        return this;
    }

    public OptionNames bluetoothRole() {
        this.add("_bluetoothRole");
        return this;
    }

    public OptionNames preset() {
        this.add("_preset");
        return this;
    }

    /**
     * Adds the still-capture bundle. Starting from an empty set this gives 19 names, or 20 when
     * includeFunction is true. captureInterval and captureNumber inside the chain still follow the
     * connection-status rule, so the exact strings depend on when this is called.
     */
    public OptionNames allStillOptions(boolean includeFunction) {
        captureMode()
                .fileFormat().shootingMethod()
                .exposureProgram().iso().isoAutoHighLimit().shutterSpeed().aperture().exposureCompensation().whiteBalance().colorTemperature().filter()
                .exposureDelay().latestEnabledExposureDelayTime()
                .captureInterval().captureNumber().autoBracket().compositeShootingTime().compositeShootingOutputInterval();
        if (includeFunction) {
            function();
        }
        return this;
    }

    /**
     * Movie counterpart of allStillOptions. It leaves out the shooting method, filter, interval,
     * number, auto-bracket and composite options and adds "_maxRecordableTime", giving 13 names on
     * an empty set.
     */
    public OptionNames allMovieOptions(boolean includeFunction) {
        // "_function" is added only when includeFunction is true, by the call below.
        captureMode()
                .fileFormat()
                .exposureProgram().iso().isoAutoHighLimit().shutterSpeed().aperture().exposureCompensation().whiteBalance().colorTemperature()
                .exposureDelay().latestEnabledExposureDelayTime()
                .maxRecordableTime();
        if (includeFunction) {
            function();
        }
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Starts empty; names come from the adders, add(OptionNames) or inherited HashSet methods.
     */
    public OptionNames() {
    }

    protected OptionNames(Parcel in) {
    }

    public static final Parcelable.Creator<OptionNames> CREATOR = new Parcelable.Creator<OptionNames>() {
        @Override
        public OptionNames createFromParcel(Parcel source) {
            return new OptionNames(source);
        }

        @Override
        public OptionNames[] newArray(int size) {
            return new OptionNames[size];
        }
    };
}
