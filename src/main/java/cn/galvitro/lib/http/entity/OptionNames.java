/*
 * Collects option-name strings in a HashSet through chainable methods, each adding one fixed name
 * and returning this set. Because it is a set, calling a method twice adds nothing more, and
 * iteration order does not follow the order of calls. As a HashSet it also accepts any string
 * through add.
 */
package cn.galvitro.lib.http.entity;

import java.util.HashSet;

public class OptionNames extends HashSet<String> {

    public OptionNames() {
        super();
    }

    /**
     * For example, new OptionNames().iso().isoSupport().iso() holds two names, iso and isoSupport.
     */
    public OptionNames captureMode() {
        add("captureMode");
        return this;
    }

    /**
     * Several names begin with an underscore that the method name leaves out. The exact string,
     * not the method name, is what goes into the set, so keep those spellings unchanged.
     */
    public OptionNames captureInterval() {
        add("_captureInterval");
        return this;
    }

    /**
     * Each method ending in Support adds its base name with Support appended, and keeps the
     * underscore prefix where the base name has one, as in _captureNumberSupport.
     */
    public OptionNames captureIntervalSupport() {
        add("_captureIntervalSupport");
        return this;
    }

    public OptionNames captureNumber() {
        add("_captureNumber");
        return this;
    }

    public OptionNames captureNumberSupport() {
        add("_captureNumberSupport");
        return this;
    }

    public OptionNames exposureProgram() {
        add("exposureProgram");
        return this;
    }

    public OptionNames exposureProgramSupport() {
        add("exposureProgramSupport");
        return this;
    }

    public OptionNames iso() {
        add("iso");
        return this;
    }

    public OptionNames isoSupport() {
        add("isoSupport");
        return this;
    }

    public OptionNames shutterSpeed() {
        add("shutterSpeed");
        return this;
    }

    public OptionNames shutterSpeedSupport() {
        add("shutterSpeedSupport");
        return this;
    }

    public OptionNames whiteBalance() {
        add("whiteBalance");
        return this;
    }

    public OptionNames whiteBalanceSupport() {
        add("whiteBalanceSupport");
        return this;
    }

    public OptionNames exposureCompensation() {
        add("exposureCompensation");
        return this;
    }

    public OptionNames exposureCompensationSupport() {
        add("exposureCompensationSupport");
        return this;
    }

    public OptionNames fileFormat() {
        add("fileFormat");
        return this;
    }

    public OptionNames fileFormatSupport() {
        add("fileFormatSupport");
        return this;
    }

    public OptionNames remainingPictures() {
        add("remainingPictures");
        return this;
    }

    public OptionNames remainingVideos() {
        add("_remainingVideos");
        return this;
    }

    public OptionNames wdr() {
        add("_wdr");
        return this;
    }

    public OptionNames zenith() {
        add("_zenith");
        return this;
    }

    public OptionNames filter() {
        add("_filter");
        return this;
    }

    public OptionNames filterSupport() {
        add("_filterSupport");
        return this;
    }

    /**
     * Here the added string also differs in case, with UVC in upper case after the underscore,
     * unlike the method name.
     */
    public OptionNames uvcBitRate() {
        add("_UVCBitRate");
        return this;
    }

    public OptionNames sleepDelay() {
        add("sleepDelay");
        return this;
    }

    public OptionNames offDelay() {
        add("offDelay");
        return this;
    }

    public OptionNames wifiPassword() {
        add("wifiPassword");
        return this;
    }

    /**
     * Likewise _HDMIreso keeps an upper-case HDMI and a lower-case reso that the method name does
     * not show.
     */
    public OptionNames hdmiReso() {
        add("_HDMIreso");
        return this;
    }

    public OptionNames dateTimeZone() {
        add("dateTimeZone");
        return this;
    }
}
