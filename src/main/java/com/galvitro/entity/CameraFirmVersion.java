/*
 * Works out which features a connected camera supports from its model name, firmware version and
 * serial number. Both constructors copy those three values from an InfoResponseBody. The
 * no-argument constructor takes it from the controller's cached info, and either constructor asks
 * the controller singleton when it has none. Each capability method matches the model name against
 * a fixed set of five model strings and, for some features, tests the firmware against a per-model
 * threshold through isFirmUnder, which splits versions on dots and compares the blocks as numbers.
 * isLatestFirmUnder runs the same comparison against a latest version stored in the app's private
 * shared preferences.
 */
package com.galvitro.entity;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvitro.ThetaApplicationException;
import com.galvitro.api.entity.FirmwareInfoUrl;
import com.galvitro.camera.settingvalue.AppCaptureMode;
import com.galvitro.camera.settingvalue.AppCompositeOutputInterval;
import com.galvitro.camera.settingvalue.AppFunction;
import com.galvitro.camera.settingvalue.AppPreset;
import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.http.entity.InfoResponseBody;
import com.galvitro.thetalibrary.http.entity.Options;

import java.io.Serializable;
import java.net.URL;

import timber.log.Timber;

/**
 * camera extention for firmware version.
 */
public class CameraFirmVersion implements Serializable {

    /**
     * Fixed so that a serialized instance stays readable as long as the three String fields keep a
     * compatible form.
     */
    private static final long serialVersionUID = -1983546750745158773L;

    /**
     * Two-block "major.minor" thresholds for the S model; isFirmUnder only accepts them while the
     * model is not V or Z1, because the block counts of target and firmware must match.
     */
    public static final String S_FIRMVERSION_0120 = "01.20";
    public static final String S_FIRMVERSION_0141 = "01.41";
    public static final String S_FIRMVERSION_0160 = "01.60";
    public static final String S_FIRMVERSION_0182 = "01.82";

    /**
     * Threshold for the SC model; it has the same text as S_FIRMVERSION_0120 but keeps the SC
     * checks tied to their own constant.
     */
    public static final String SC_FIRMVERSION_0120 = "01.20";

    /**
     * Two-block thresholds for the SC2 model and its serial-prefixed SC2B variant, in the format
     * isFirmUnder expects for those models.
     */
    public static final String SC2_FIRMVERSION_0110 = "01.10";
    public static final String SC2_FIRMVERSION_0120 = "01.20";
    public static final String SC2B_FIRMVERSION_0601 = "06.01";

    /**
     * V thresholds use three blocks, "major.minor.patch", and only compare cleanly while the model
     * is V or Z1.
     */
    private static final String V_FIRMVERSION_1101 = "1.10.1";

    private static final String V_FIRMVERSION_2002 = "2.00.2";
    private static final String V_FIRMVERSION_2101 = "2.10.1";
    private static final String V_FIRMVERSION_2301 = "2.30.1";
    private static final String V_FIRMVERSION_2501 = "2.50.1";
    private static final String V_FIRMVERSION_3000 = "3.00.0";
    private static final String V_FIRMVERSION_3001 = "3.00.1";
    private static final String V_FIRMVERSION_3031 = "3.03.1";
    private static final String V_FIRMVERSION_3041 = "3.04.1";
    private static final String V_FIRMVERSION_3061 = "3.06.1";
    private static final String V_FIRMVERSION_3101 = "3.10.1";
    private static final String V_FIRMVERSION_3200 = "3.20.0";
    private static final String V_FIRMVERSION_3201 = "3.20.1";
    private static final String V_FIRMVERSION_3211 = "3.21.1";
    private static final String V_FIRMVERSION_3401 = "3.40.1";

    /**
     * Z1 thresholds, also three blocks; Z1_FIRMVERSION_1101 has the same text as
     * V_FIRMVERSION_1101 but is used only in Z1 branches.
     */
    private static final String Z1_FIRMVERSION_1101 = "1.10.1";
    private static final String Z1_FIRMVERSION_1111 = "1.11.1";
    private static final String Z1_FIRMVERSION_1201 = "1.20.1";
    private static final String Z1_FIRMVERSION_1301 = "1.30.1";
    private static final String Z1_FIRMVERSION_1311 = "1.31.1";
    private static final String Z1_FIRMVERSION_1501 = "1.50.1";

    /**
     * String.split takes a regular expression, so the dot is escaped; a bare "." would match every
     * character and leave an empty array.
     */
    private static final String FIRMVERSION_SEPARATOR = "\\.";
    /**
     * Block count expected for every model other than V and Z1, e.g. "01.82" splits into "01" and
     * "82".
     */
    private static final int FIRMVERSION_BLOCK_COUNT = 2;
    /**
     * Block count for V and Z1, e.g. "3.10.1" splits into three parts.
     */
    private static final int V_Z1_FIRMVERSION_BLOCK_COUNT = 3;

    /**
     * Filled only by the constructors and null when no info could be obtained; most methods below
     * test it for null before use.
     */
    private String modelName;
    private String firmwareVersion;
    private String serialNumber;

    /**
     * Constructor.
     */
    public CameraFirmVersion() {
        // Uses the info already cached on ThetaController and asks the camera again only when
        // nothing is cached yet. If that request fails, the error is logged and the fields stay
        // null.
        InfoResponseBody info = ThetaController.info;

        if (info == null) {
            Timber.d("ThetaController.info == null" + "につき再取得");
            try {
                info = ThetaController.getInstance().getInfo();

            } catch (ThetaException | ThetaIOException e) {
                Timber.e(e, "ThetaController.infoの再取得エラー");
            }
        }
        // If both the cache and the request gave nothing, all three fields stay null, so the
        // guarded capability checks report false or null and isFirmUnder throws.
        if (info != null) {
            this.firmwareVersion = info.getFirmwareVersion();
            this.modelName = info.getModel();
            this.serialNumber = info.getSerialNumber();
        }
    }

    /**
     * Constructor.
     *
     * @param info info json from theta body
     */
    public CameraFirmVersion(InfoResponseBody info) {
        // Unlike the no-argument constructor, a null argument skips ThetaController.info and
        // requests fresh info from the controller at once.
        if (info == null) {
            Timber.d("ThetaController.info == null" + "につき再取得");
            try {
                info = ThetaController.getInstance().getInfo();
            } catch (ThetaException | ThetaIOException e) {
                Timber.e(e, "ThetaController.infoの再取得エラー");
            }
        }
        // The three values are copied together, so a non-null info sets model, firmware and serial
        // in one step.
        if (info != null) {
            this.firmwareVersion = info.getFirmwareVersion();
            this.modelName = info.getModel();
            this.serialNumber = info.getSerialNumber();
        }
    }

    public String getModelName() {
        return modelName;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    /**
     * Read by isSC2B, which tells SC2B units apart from plain SC2 units by the first character of
     * this value.
     */
    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Checks the model name.
     *
     * @return True if the model is SC2, and false otherwise.
     */
    public boolean isSc2() {
        // Compares only the model name, so SC2B units also return true here; callers that must
        // tell them apart test isSC2B first. A null firmware version also gives false, though it
        // is not compared.
        if (modelName == null || firmwareVersion == null) {
            return false;
        }
        return "RICOH THETA SC2".equals(modelName);
    }

    /**
     * Checks the preset.
     *
     * @param options camera options.
     * @return True if Room preset is selected, and false otherwise.
     */
    public boolean isRoom(Options options) {
        // The preset capture-mode value is resolved for this camera through
        // AppCaptureMode.PRESET.getValue(this), so what counts as preset mode can differ by model.
        if (options.getCaptureMode().equals(AppCaptureMode.PRESET.getValue(this))) {
            if (options.getPreset() != null) {
                // With an explicit preset on the options, only the ROOM value makes this true.
                return options.getPreset().equals(AppPreset.ROOM.getValue());
            } else {
                // In preset mode with no preset reported, the result depends on the hardware: SC2B
                // units count as Room, every other model does not.
                return isSC2B();
            }
        } else {
            return false;
        }
    }

    /**
     * Checks timeShift.
     *
     * @param options camera options.
     * @return True if TIME SHIFT is enabled, and false otherwise.
     */
    public boolean isTimeShift(Options options) {
        // No time-shift block in the options means time shift is off.
        if (options.getTimeShift() != null) {
            // All three conditions must hold, e.g. interval 5 with the self-timer function in
            // preset capture mode gives true, while interval 0 gives false whatever the mode.
            return options.getTimeShift().getInterval().intValue() > 0
                    && options.getFunction().equals(AppFunction.SELF_TIMER.getValue())
                    && options.getCaptureMode().equals(AppCaptureMode.PRESET.getValue(this));
        } else {
            return false;
        }
    }

    /**
     * Requires both model and firmware to be present, even though only the model name is compared.
     */
    public boolean isV() {
        if (modelName == null || firmwareVersion == null) {
            return false;
        }
        return "RICOH THETA V".equals(modelName);
    }

    public boolean isZ1() {
        if (modelName == null || firmwareVersion == null) {
            return false;
        }
        return "RICOH THETA Z1".equals(modelName);
    }

    /**
     * An SC2B is an SC2-model unit whose serial number starts with "4"; a missing serial number
     * makes this false even for an SC2 model.
     */
    public boolean isSC2B() {
        if (modelName == null || firmwareVersion == null || serialNumber == null) {
            return false;
        }
        return modelName.equals("RICOH THETA SC2") && serialNumber.startsWith("4");
    }

    /**
     * True for the S and SC model names; V, Z1, SC2 and any unrecognised name take the false
     * branches.
     */
    public boolean isOsc1() {
        if (modelName == null || firmwareVersion == null) {
            return false;
        }
        if (modelName.equals("RICOH THETA S")) {
            return true;
        } else if (modelName.equals("RICOH THETA SC")) {
            return true;
        } else if (modelName.equals("RICOH THETA V")) {
            return false;
        } else if (modelName.equals("RICOH THETA Z1")) {
            return false;
        } else if (modelName.equals("RICOH THETA SC2")) {
            return false;
        } else {
            return false;
        }
    }

    /**
     * The mirror of isOsc1 for the three known newer models: V, Z1 and SC2 give true; S, SC and
     * unknown names give false.
     */
    public boolean isOsc2() {
        if (modelName == null || firmwareVersion == null) {
            return false;
        }
        if (modelName.equals("RICOH THETA S")) {
            return false;
        } else if (modelName.equals("RICOH THETA SC")) {
            return false;
        } else if (modelName.equals("RICOH THETA V")) {
            return true;
        } else if (modelName.equals("RICOH THETA Z1")) {
            return true;
        } else if (modelName.equals("RICOH THETA SC2")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The S model needs firmware 01.20 or newer, e.g. "01.11" compares block 11 against 20,
     * isFirmUnder returns true and the result is false; SC, V, Z1 and SC2 qualify with any
     * firmware.
     */
    public boolean canSetFilterOptionHDR() {
        if (modelName == null || firmwareVersion == null) {
            return false;
        }
        try {
            if (modelName.equals("RICOH THETA S")) {
                return !isFirmUnder(S_FIRMVERSION_0120);
            } else if (modelName.equals("RICOH THETA SC")) {
                return true;
            } else if (modelName.equals("RICOH THETA V")) {
                return true;
            } else if (modelName.equals("RICOH THETA Z1")) {
                return true;
            } else if (modelName.equals("RICOH THETA SC2")) {
                return true;
            } else {
                return false;
            }
        } catch (ThetaApplicationException e) {
            return false;
        }
    }

    /**
     * Only V from 3.10.1 and Z1 from 1.20.1 qualify; SC2 has no branch of its own and reaches the
     * final else.
     */
    public boolean canSetFilterOptionHhHDR() {
        if (modelName == null || firmwareVersion == null) {
            return false;
        }
        try {
            if (modelName.equals("RICOH THETA S")) {
                return false;
            } else if (modelName.equals("RICOH THETA SC")) {
                return false;
            } else if (modelName.equals("RICOH THETA V")) {
                return !isFirmUnder(V_FIRMVERSION_3101);
            } else if (modelName.equals("RICOH THETA Z1")) {
                return !isFirmUnder(Z1_FIRMVERSION_1201);
            } else {
                return false;
            }
        } catch (ThetaApplicationException e) {
            return false;
        }
    }

    /**
     * The S model qualifies from 01.41; the other four known models qualify on any firmware.
     */
    public boolean canDoStillSelfTimer() {
        if (modelName == null || firmwareVersion == null) {
            return false;
        }
        try {
            if (modelName.equals("RICOH THETA S")) {
                return !isFirmUnder(S_FIRMVERSION_0141);
            } else if (modelName.equals("RICOH THETA SC")) {
                return true;
            } else if (modelName.equals("RICOH THETA V")) {
                return true;
            } else if (modelName.equals("RICOH THETA Z1")) {
                return true;
            } else if (modelName.equals("RICOH THETA SC2")) {
                return true;
            } else {
                return false;
            }
        } catch (ThetaApplicationException e) {
            return false;
        }
    }

    /**
     * Tied to the SC2B hardware test alone, with no firmware threshold.
     */
    public boolean canDoStillTimeShift() {
       return isSC2B();
    }

    /**
     * The V model qualifies from 2.50.1, Z1 and SC2 always; S and SC do not.
     */
    public boolean canDoMovieSelfTimer() {
        if (modelName == null || firmwareVersion == null) {
            return false;
        }
        try {
            if (modelName.equals("RICOH THETA S")) {
                return false;
            } else if (modelName.equals("RICOH THETA SC")) {
                return false;
            } else if (modelName.equals("RICOH THETA V")) {
                return !isFirmUnder(V_FIRMVERSION_2501);
            } else if (modelName.equals("RICOH THETA Z1")) {
                return true;
            } else if (modelName.equals("RICOH THETA SC2")) {
                return true;
            } else {
                return false;
            }
        } catch (ThetaApplicationException e) {
            return false;
        }
    }

    /**
     * S qualifies from 01.60, SC from 01.20 and Z1 with any firmware; V and SC2 do not.
     */
    public boolean canDoComposite() {
        if (modelName == null || firmwareVersion == null) {
            return false;
        }
        try {
            if (modelName.equals("RICOH THETA S")) {
                return !isFirmUnder(S_FIRMVERSION_0160);
            } else if (modelName.equals("RICOH THETA SC")) {
                return !isFirmUnder(SC_FIRMVERSION_0120);
            } else if (modelName.equals("RICOH THETA V")) {
                return false;
            } else if (modelName.equals("RICOH THETA Z1")) {
                return true;
            } else if (modelName.equals("RICOH THETA SC2")) {
                return false;
            } else {
                return false;
            }
        } catch (ThetaApplicationException e) {
            return false;
        }
    }

    /**
     * Returns the shared default for S and SC and a separate default for Z1; V, SC2, unknown
     * models and missing info get null, matching the models where canDoComposite is false.
     */
    public Integer getCompositeOutputIntervalDefault() {
        if (modelName == null || firmwareVersion == null) {
            return null;
        }
        if (modelName.equals("RICOH THETA S")) {
            return AppCompositeOutputInterval.DEFAULT_VALUE;
        } else if (modelName.equals("RICOH THETA SC")) {
            return AppCompositeOutputInterval.DEFAULT_VALUE;
        } else if (modelName.equals("RICOH THETA V")) {
            return null;
        } else if (modelName.equals("RICOH THETA Z1")) {
            return AppCompositeOutputInterval.DEFAULT_VALUE_Z1;
        } else if (modelName.equals("RICOH THETA SC2")) {
            return null;
        } else {
            return null;
        }
    }

    /**
     * S needs 01.82 and SC 01.20; V, Z1 and SC2 qualify regardless of firmware.
     */
    public boolean canSetColorTemperatureImage() {
        if (modelName == null || firmwareVersion == null) {
            return false;
        }
        try {
            if (modelName.equals("RICOH THETA S")) {
                return !isFirmUnder(S_FIRMVERSION_0182);
            } else if (modelName.equals("RICOH THETA SC")) {
                return !isFirmUnder(SC_FIRMVERSION_0120);
            } else if (modelName.equals("RICOH THETA V")) {
                return true;
            } else if (modelName.equals("RICOH THETA Z1")) {
                return true;
            } else if (modelName.equals("RICOH THETA SC2")) {
                return true;
            } else {
                return false;
            }
        } catch (ThetaApplicationException e) {
            return false;
        }
    }

    /**
     * Only V from 1.10.1 and Z1 and SC2 on any firmware; S and SC are excluded.
     */
    public boolean canSetColorTemperatureMovie() {
        if (modelName == null || firmwareVersion == null) {
            return false;
        }
        try {
            if (modelName.equals("RICOH THETA S")) {
                return false;
            } else if (modelName.equals("RICOH THETA SC")) {
                return false;
            } else if (modelName.equals("RICOH THETA V")) {
                return !isFirmUnder(V_FIRMVERSION_1101);
            } else if (modelName.equals("RICOH THETA Z1")) {
                return true;
            } else if (modelName.equals("RICOH THETA SC2")) {
                return true;
            } else {
                return false;
            }
        } catch (ThetaApplicationException e) {
            return false;
        }
    }

    /**
     * V qualifies from 3.00.0 and Z1 always; SC2 is excluded along with S and SC.
     */
    public boolean canChangeExposureProgramMovie() {
        if (modelName == null || firmwareVersion == null) {
            return false;
        }
        try {
            if (modelName.equals("RICOH THETA S")) {
                return false;
            } else if (modelName.equals("RICOH THETA SC")) {
                return false;
            } else if (modelName.equals("RICOH THETA V")) {
                return !isFirmUnder(V_FIRMVERSION_3000);
            } else if (modelName.equals("RICOH THETA Z1")) {
                return true;
            } else if (modelName.equals("RICOH THETA SC2")) {
                return false;
            } else {
                return false;
            }
        } catch (ThetaApplicationException e) {
            return false;
        }
    }

    /**
     * Thresholds are S 01.82, SC 01.20 and V 2.30.1; SC2 qualifies on any firmware, while Z1 is
     * excluded whatever its version.
     */
    public boolean canDoMySetting() {
        if (modelName == null || firmwareVersion == null) {
            return false;
        }
        try {
            if (modelName.equals("RICOH THETA S")) {
                return !isFirmUnder(S_FIRMVERSION_0182);
            } else if (modelName.equals("RICOH THETA SC")) {
                return !isFirmUnder(SC_FIRMVERSION_0120);
            } else if (modelName.equals("RICOH THETA V")) {
                return !isFirmUnder(V_FIRMVERSION_2301);
            } else if (modelName.equals("RICOH THETA Z1")) {
                return false;
            } else if (modelName.equals("RICOH THETA SC2")) {
                return true;
            } else {
                return false;
            }
        } catch (ThetaApplicationException e) {
            return false;
        }
    }

    /**
     * The V threshold is one patch step above canChangeExposureProgramMovie's: firmware "3.00.0"
     * against "3.00.1" matches on 3 and 00, then 0 is below 1, so this returns false while that
     * check returns true.
     */
    public boolean canDoFullMovieMySetting() {
        if (modelName == null || firmwareVersion == null) {
            return false;
        }
        try {
            if (modelName.equals("RICOH THETA S")) {
                return false;
            } else if (modelName.equals("RICOH THETA SC")) {
                return false;
            } else if (modelName.equals("RICOH THETA V")) {
                return !isFirmUnder(V_FIRMVERSION_3001);
            } else if (modelName.equals("RICOH THETA Z1")) {
                return true;
            } else if (modelName.equals("RICOH THETA SC2")) {
                return false;
            } else {
                return false;
            }
        } catch (ThetaApplicationException e) {
            return false;
        }
    }

    /**
     * S needs 01.82 and SC 01.20; V, Z1 and SC2 qualify with any firmware.
     */
    public boolean canDoBracket() {
        if (modelName == null || firmwareVersion == null) {
            return false;
        }
        try {
            if (modelName.equals("RICOH THETA S")) {
                return !isFirmUnder(S_FIRMVERSION_0182);
            } else if (modelName.equals("RICOH THETA SC")) {
                return !isFirmUnder(SC_FIRMVERSION_0120);
            } else if (modelName.equals("RICOH THETA V")) {
                return true;
            } else if (modelName.equals("RICOH THETA Z1")) {
                return true;
            } else if (modelName.equals("RICOH THETA SC2")) {
                return true;
            } else {
                return false;
            }
        } catch (ThetaApplicationException e) {
            return false;
        }
    }

    /**
     * Only the Z1 model gives true, with no firmware test.
     */
    public boolean canSetFullParamBracket() {
        if (modelName == null || firmwareVersion == null) {
            return false;
        }
        if (modelName.equals("RICOH THETA S")) {
            return false;
        } else if (modelName.equals("RICOH THETA SC")) {
            return false;
        } else if (modelName.equals("RICOH THETA V")) {
            return false;
        } else if (modelName.equals("RICOH THETA Z1")) {
            return true;
        } else if (modelName.equals("RICOH THETA SC2")) {
            return false;
        } else {
            return false;
        }
    }

    /**
     * Only V from 3.00.0 gives true, so this and canSetFullParamBracket are never true for the
     * same camera.
     */
    public boolean canSetV3ParamBracket() {
        if (modelName == null || firmwareVersion == null) {
            return false;
        }
        try {
            if (modelName.equals("RICOH THETA S")) {
                return false;
            } else if (modelName.equals("RICOH THETA SC")) {
                return false;
            } else if (modelName.equals("RICOH THETA V")) {
                return !isFirmUnder(V_FIRMVERSION_3000);
            } else if (modelName.equals("RICOH THETA Z1")) {
                return false;
            } else if (modelName.equals("RICOH THETA SC2")) {
                return false;
            } else {
                return false;
            }
        } catch (ThetaApplicationException e) {
            return false;
        }
    }

    /**
     * True for V, Z1 and SC2 by model alone; S, SC and unknown names give false.
     */
    public boolean canUseBle() {
        if (modelName == null || firmwareVersion == null) {
            return false;
        }
        if (modelName.equals("RICOH THETA S")) {
            return false;
        } else if (modelName.equals("RICOH THETA SC")) {
            return false;
        } else if (modelName.equals("RICOH THETA V")) {
            return true;
        } else if (modelName.equals("RICOH THETA Z1")) {
            return true;
        } else if (modelName.equals("RICOH THETA SC2")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only for the S and SC models, the reverse of canUseBle for the five known names.
     */
    public boolean canChangeStillImageSize() {
        if (modelName == null || firmwareVersion == null) {
            return false;
        }
        if (modelName.equals("RICOH THETA S")) {
            return true;
        } else if (modelName.equals("RICOH THETA SC")) {
            return true;
        } else if (modelName.equals("RICOH THETA V")) {
            return false;
        } else if (modelName.equals("RICOH THETA Z1")) {
            return false;
        } else if (modelName.equals("RICOH THETA SC2")) {
            return false;
        } else {
            return false;
        }
    }

    /**
     * V and Z1 give true with no firmware test.
     */
    public boolean canUsePlugin() {
        if (modelName == null || firmwareVersion == null) {
            return false;
        }
        if (modelName.equals("RICOH THETA S")) {
            return false;
        } else if (modelName.equals("RICOH THETA SC")) {
            return false;
        } else if (modelName.equals("RICOH THETA V")) {
            return true;
        } else if (modelName.equals("RICOH THETA Z1")) {
            return true;
        } else if (modelName.equals("RICOH THETA SC2")) {
            return false;
        } else {
            return false;
        }
    }

    /**
     * V qualifies from 2.10.1 and Z1 always; every other model gives false.
     */
    public boolean canChangePlugin() {
        if (modelName == null || firmwareVersion == null) {
            return false;
        }
        try {
            if (modelName.equals("RICOH THETA S")) {
                return false;
            } else if (modelName.equals("RICOH THETA SC")) {
                return false;
            } else if (modelName.equals("RICOH THETA V")) {
                return !isFirmUnder(V_FIRMVERSION_2101);
            } else if (modelName.equals("RICOH THETA Z1")) {
                return true;
            } else if (modelName.equals("RICOH THETA SC2")) {
                return false;
            } else {
                return false;
            }
        } catch (ThetaApplicationException e) {
            return false;
        }
    }

    /**
     * Only the Z1 model gives true.
     */
    public boolean canUseMultiPlugins() {
        if (modelName == null || firmwareVersion == null) {
            return false;
        }
        if (modelName.equals("RICOH THETA S")) {
            return false;
        } else if (modelName.equals("RICOH THETA SC")) {
            return false;
        } else if (modelName.equals("RICOH THETA V")) {
            return false;
        } else if (modelName.equals("RICOH THETA Z1")) {
            return true;
        } else if (modelName.equals("RICOH THETA SC2")) {
            return false;
        } else {
            return false;
        }
    }

    /**
     * True for V, Z1 and SC2 on any firmware.
     */
    public boolean canShowLicense() {
        if (modelName == null || firmwareVersion == null) {
            return false;
        }
        if (modelName.equals("RICOH THETA S")) {
            return false;
        } else if (modelName.equals("RICOH THETA SC")) {
            return false;
        } else if (modelName.equals("RICOH THETA V")) {
            return true;
        } else if (modelName.equals("RICOH THETA Z1")) {
            return true;
        } else if (modelName.equals("RICOH THETA SC2")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * V qualifies from 1.10.1 and Z1 always; SC2 is excluded.
     */
    public boolean canSetVideoStitching() {
        if (modelName == null || firmwareVersion == null) {
            return false;
        }
        try {
            if (modelName.equals("RICOH THETA S")) {
                return false;
            } else if (modelName.equals("RICOH THETA SC")) {
                return false;
            } else if (modelName.equals("RICOH THETA V")) {
                return !isFirmUnder(V_FIRMVERSION_1101);
            } else if (modelName.equals("RICOH THETA Z1")) {
                return true;
            } else if (modelName.equals("RICOH THETA SC2")) {
                return false;
            } else {
                return false;
            }
        } catch (ThetaApplicationException e) {
            return false;
        }
    }

    /**
     * V qualifies from 2.00.2 and Z1 always; all other models give false.
     */
    public boolean canCLMode() {
        if (modelName == null || firmwareVersion == null) {
            return false;
        }
        try {
            if (modelName.equals("RICOH THETA S")) {
                return false;
            } else if (modelName.equals("RICOH THETA SC")) {
                return false;
            } else if (modelName.equals("RICOH THETA V")) {
                return !isFirmUnder(V_FIRMVERSION_2002);
            } else if (modelName.equals("RICOH THETA Z1")) {
                return true;
            } else if (modelName.equals("RICOH THETA SC2")) {
                return false;
            } else {
                return false;
            }
        } catch (ThetaApplicationException e) {
            return false;
        }

    }

    /**
     * True for V and Z1 only.
     */
    public boolean canSupportWlanFrequency() {
        if (modelName == null || firmwareVersion == null) {
            return false;
        }
        if (modelName.equals("RICOH THETA S")) {
            return false;
        } else if (modelName.equals("RICOH THETA SC")) {
            return false;
        } else if (modelName.equals("RICOH THETA V")) {
            return true;
        } else if (modelName.equals("RICOH THETA Z1")) {
            return true;
        } else if (modelName.equals("RICOH THETA SC2")) {
            return false;
        } else {
            return false;
        }
    }

    /**
     * True for V, Z1 and SC2; since only the model name is compared, SC2B units also qualify.
     */
    public boolean canDoFirmwareUpdate() {
        if (modelName == null || firmwareVersion == null) {
            return false;
        }
        if (modelName.equals("RICOH THETA S")) {
            return false;
        } else if (modelName.equals("RICOH THETA SC")) {
            return false;
        } else if (modelName.equals("RICOH THETA V")) {
            return true;
        } else if (modelName.equals("RICOH THETA Z1")) {
            return true;
        } else if (modelName.equals("RICOH THETA SC2")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Picks one URL getter per model; S, SC, unknown names and missing info give null.
     */
    public URL getFirmwareInfoUrl(Context context) {
        if (modelName == null || firmwareVersion == null) {
            return null;
        }
        if (modelName.equals("RICOH THETA S")) {
            return null;
        } else if (modelName.equals("RICOH THETA SC")) {
            return null;
        } else if (modelName.equals("RICOH THETA V")) {
            return FirmwareInfoUrl.getM29Url(context);
        } else if (modelName.equals("RICOH THETA Z1")) {
            return FirmwareInfoUrl.getM30Url(context);
        } else if (modelName.equals("RICOH THETA SC2") && !isSC2B()) {
            return FirmwareInfoUrl.getM22Url(context);
        } else if (isSC2B()) {
            return FirmwareInfoUrl.getM22BUrl(context);
        } else {
            return null;
        }
    }

    /**
     * True only for the SC2 model name, which includes SC2B units.
     */
    public boolean canOnlyGetFullFirm() {
        if (modelName == null || firmwareVersion == null) {
            return false;
        }
        if (modelName.equals("RICOH THETA S")) {
            return false;
        } else if (modelName.equals("RICOH THETA SC")) {
            return false;
        } else if (modelName.equals("RICOH THETA V")) {
            return false;
        } else if (modelName.equals("RICOH THETA Z1")) {
            return false;
        } else if (modelName.equals("RICOH THETA SC2")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True for V, Z1 and SC2 by model name alone.
     */
    public boolean canUsePreview() {
        if (modelName == null || firmwareVersion == null) {
            return false;
        }
        if (modelName.equals("RICOH THETA S")) {
            return false;
        } else if (modelName.equals("RICOH THETA SC")) {
            return false;
        } else if (modelName.equals("RICOH THETA V")) {
            return true;
        } else if (modelName.equals("RICOH THETA Z1")) {
            return true;
        } else if (modelName.equals("RICOH THETA SC2")) {
            return true;
        } else {
            return false;
        }
    }

    // Aperture
    public boolean canUseAperture() {
        // Only the Z1 model gives true, without a firmware test.
        if (modelName == null || firmwareVersion == null) {
            return false;
        }
        if (modelName.equals("RICOH THETA S")) {
            return false;
        } else if (modelName.equals("RICOH THETA SC")) {
            return false;
        } else if (modelName.equals("RICOH THETA V")) {
            return false;
        } else if (modelName.equals("RICOH THETA Z1")) {
            return true;
        } else if (modelName.equals("RICOH THETA SC2")) {
            return false;
        } else {
            return false;
        }
    }

    // IsoAutoLimit
    public boolean canUseIsoAutoLimit() {
        // Z1 and SC2 (including SC2B) give true; V does not.
        if (modelName == null || firmwareVersion == null) {
            return false;
        }
        if (modelName.equals("RICOH THETA S")) {
            return false;
        } else if (modelName.equals("RICOH THETA SC")) {
            return false;
        } else if (modelName.equals("RICOH THETA V")) {
            return false;
        } else if (modelName.equals("RICOH THETA Z1")) {
            return true;
        } else if (modelName.equals("RICOH THETA SC2")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Z1 qualifies from 1.10.1; for SC2 the answer is true regardless of firmware, and isSc2
     * already covers SC2B units since it compares only the model name.
     */
    public boolean isIsoAutoLimitNonVolatile() {
        if (modelName.equals("RICOH THETA Z1")) {
            try {
                return !isFirmUnder(Z1_FIRMVERSION_1101);
            } catch (ThetaApplicationException e) {
                return false;
            }
        } else if (isSc2() || isSC2B()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only the Z1 model gives true.
     */
    public boolean canUseFunction() {
        if (modelName == null || firmwareVersion == null) {
            return false;
        }
        if (modelName.equals("RICOH THETA S")) {
            return false;
        } else if (modelName.equals("RICOH THETA SC")) {
            return false;
        } else if (modelName.equals("RICOH THETA V")) {
            return false;
        } else if (modelName.equals("RICOH THETA Z1")) {
            return true;
        } else if (modelName.equals("RICOH THETA SC2")) {
            return false;
        } else {
            return false;
        }
    }

    /**
     * V qualifies from 2.50.1; Z1 and SC2 qualify on any firmware.
     */
    public boolean canUseBitrate() {
        if (modelName == null || firmwareVersion == null) {
            return false;
        }
        try {
            if (modelName.equals("RICOH THETA S")) {
                return false;
            } else if (modelName.equals("RICOH THETA SC")) {
                return false;
            } else if (modelName.equals("RICOH THETA V")) {
                return !isFirmUnder(V_FIRMVERSION_2501);
            } else if (modelName.equals("RICOH THETA Z1")) {
                return true;
            } else if (modelName.equals("RICOH THETA SC2")) {
                return true;
            } else {
                return false;
            }
        } catch (ThetaApplicationException e) {
            return false;
        }
    }

    /**
     * Uses the same model and firmware rules as canUseBitrate.
     */
    public boolean canUseMicGainMute() {
        if (modelName == null || firmwareVersion == null) {
            return false;
        }
        try {
            if (modelName.equals("RICOH THETA S")) {
                return false;
            } else if (modelName.equals("RICOH THETA SC")) {
                return false;
            } else if (modelName.equals("RICOH THETA V")) {
                return !isFirmUnder(V_FIRMVERSION_2501);
            } else if (modelName.equals("RICOH THETA Z1")) {
                return true;
            } else if (modelName.equals("RICOH THETA SC2")) {
                return true;
            } else {
                return false;
            }
        } catch (ThetaApplicationException e) {
            return false;
        }
    }

    /**
     * Only the Z1 model gives true.
     */
    public boolean canChangeFileFormat() {
        if (modelName == null || firmwareVersion == null) {
            return false;
        }
        if (modelName.equals("RICOH THETA S")) {
            return false;
        } else if (modelName.equals("RICOH THETA SC")) {
            return false;
        } else if (modelName.equals("RICOH THETA V")) {
            return false;
        } else if (modelName.equals("RICOH THETA Z1")) {
            return true;
        } else if (modelName.equals("RICOH THETA SC2")) {
            return false;
        } else {
            return false;
        }
    }

    /**
     * Only the Z1 model gives true.
     */
    public boolean canChangeExposureMySetting() {
        if (modelName == null || firmwareVersion == null) {
            return false;
        }
        if (modelName.equals("RICOH THETA S")) {
            return false;
        } else if (modelName.equals("RICOH THETA SC")) {
            return false;
        } else if (modelName.equals("RICOH THETA V")) {
            return false;
        } else if (modelName.equals("RICOH THETA Z1")) {
            return true;
        } else if (modelName.equals("RICOH THETA SC2")) {
            return false;
        } else {
            return false;
        }
    }

    /**
     * V qualifies from 3.00.0 and Z1 always; SC2 is excluded.
     */
    public boolean canChangeImageTopBottomCorrection() {
        if (modelName == null || firmwareVersion == null) {
            return false;
        }
        try {
            if (modelName.equals("RICOH THETA S")) {
                return false;
            } else if (modelName.equals("RICOH THETA SC")) {
                return false;
            } else if (modelName.equals("RICOH THETA V")) {
                return !isFirmUnder(V_FIRMVERSION_3000);
            } else if (modelName.equals("RICOH THETA Z1")) {
                return true;
            } else if (modelName.equals("RICOH THETA SC2")) {
                return false;
            } else {
                return false;
            }
        } catch (ThetaApplicationException e) {
            return false;
        }
    }

    /**
     * True only for the V model on 3.00.0 or newer; every other model, Z1 included, gives false.
     */
    public boolean needDealMySettingParameters() {
        if (modelName == null || firmwareVersion == null) {
            return false;
        }
        try {
            if (modelName.equals("RICOH THETA S")) {
                return false;
            } else if (modelName.equals("RICOH THETA SC")) {
                return false;
            } else if (modelName.equals("RICOH THETA V")) {
                return !isFirmUnder(V_FIRMVERSION_3000);
            } else if (modelName.equals("RICOH THETA Z1")) {
                return false;
            } else if (modelName.equals("RICOH THETA SC2")) {
                return false;
            } else {
                return false;
            }
        } catch (ThetaApplicationException e) {
            return false;
        }
    }

    /**
     * Only Z1 from 1.10.1 qualifies; all other models fall through to false.
     */
    public boolean canSetVisibilityReduction() {
        if (modelName == null || firmwareVersion == null) {
            return false;
        }
        if (modelName.equals("RICOH THETA Z1")) {
            try {
                return !isFirmUnder(Z1_FIRMVERSION_1101);
            } catch (ThetaApplicationException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Compares only the model name, so SC2B units also qualify.
     */
    public boolean canUsePresetMode() {
        if (modelName == null || firmwareVersion == null) {
            return false;
        }
        return modelName.equals("RICOH THETA SC2");
    }

    /**
     * True for V and Z1; among the five known models this is the complement of
     * canSetSleepAndOffDelayOnSynchronous.
     */
    public boolean canDoOffDelay() {
        if (modelName == null || firmwareVersion == null) {
            return false;
        }
        if (modelName.equals("RICOH THETA S")) {
            return false;
        } else if (modelName.equals("RICOH THETA SC")) {
            return false;
        } else if (modelName.equals("RICOH THETA V")) {
            return true;
        } else if (modelName.equals("RICOH THETA Z1")) {
            return true;
        } else if (modelName.equals("RICOH THETA SC2")) {
            return false;
        } else {
            return false;
        }
    }

    /**
     * True for V and Z1 only.
     */
    public boolean canUseBatteryPercent() {
        if (modelName == null || firmwareVersion == null) {
            return false;
        }
        if (modelName.equals("RICOH THETA S")) {
            return false;
        } else if (modelName.equals("RICOH THETA SC")) {
            return false;
        } else if (modelName.equals("RICOH THETA V")) {
            return true;
        } else if (modelName.equals("RICOH THETA Z1")) {
            return true;
        } else if (modelName.equals("RICOH THETA SC2")) {
            return false;
        } else {
            return false;
        }
    }

    /**
     * True for V and Z1 only.
     */
    public boolean canShowMaxRecordableTime() {
        if (modelName == null || firmwareVersion == null) {
            return false;
        }
        if (modelName.equals("RICOH THETA S")) {
            return false;
        } else if (modelName.equals("RICOH THETA SC")) {
            return false;
        } else if (modelName.equals("RICOH THETA V")) {
            return true;
        } else if (modelName.equals("RICOH THETA Z1")) {
            return true;
        } else if (modelName.equals("RICOH THETA SC2")) {
            return false;
        } else {
            return false;
        }
    }

    /**
     * True for V and Z1 only.
     */
    public boolean canShowCodec() {
        if (modelName == null || firmwareVersion == null) {
            return false;
        }
        if (modelName.equals("RICOH THETA S")) {
            return false;
        } else if (modelName.equals("RICOH THETA SC")) {
            return false;
        } else if (modelName.equals("RICOH THETA V")) {
            return true;
        } else if (modelName.equals("RICOH THETA Z1")) {
            return true;
        } else if (modelName.equals("RICOH THETA SC2")) {
            return false;
        } else {
            return false;
        }
    }

    /**
     * Only the SC2 model name gives true, which includes SC2B units.
     */
    public boolean canDoBluetoothRole() {
        if (modelName == null || firmwareVersion == null) {
            return false;
        }
        if (modelName.equals("RICOH THETA S")) {
            return false;
        } else if (modelName.equals("RICOH THETA SC")) {
            return false;
        } else if (modelName.equals("RICOH THETA V")) {
            return false;
        } else if (modelName.equals("RICOH THETA Z1")) {
            return false;
        } else if (modelName.equals("RICOH THETA SC2")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True for S, SC and SC2 and false for V and Z1, so each of the five known models gets exactly
     * one of this and canDoOffDelay.
     */
    public boolean canSetSleepAndOffDelayOnSynchronous() {
        if (modelName == null || firmwareVersion == null) {
            return false;
        }
        if (modelName.equals("RICOH THETA S")) {
            return true;
        } else if (modelName.equals("RICOH THETA SC")) {
            return true;
        } else if (modelName.equals("RICOH THETA V")) {
            return false;
        } else if (modelName.equals("RICOH THETA Z1")) {
            return false;
        } else if (modelName.equals("RICOH THETA SC2")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only the SC2 model name gives true, including SC2B units.
     */
    public boolean canWriteFileWithContentLength() {
        if (modelName == null || firmwareVersion == null) {
            return false;
        }
        return modelName.equals("RICOH THETA SC2");
    }

    /**
     * V qualifies from 3.20.1; any other model gives true only when its name is the SC2 model.
     */
    public boolean canDoWaterWhiteBalance() {
        if (modelName == null || firmwareVersion == null) {
            return false;
        }
        if (modelName.equals("RICOH THETA V")) {
            try {
                return !isFirmUnder(V_FIRMVERSION_3201);
            } catch (ThetaApplicationException e) {
                return false;
            }
        } else return modelName.equals("RICOH THETA SC2");
    }

    /**
     * Unlike the other checks, a malformed firmware string is not caught here and propagates as
     * ThetaApplicationException, so callers must handle it; V qualifies from 3.20.1 and Z1 from
     * 1.30.1.
     */
    public boolean canDoReleaseCounts() throws ThetaApplicationException {
        if (modelName == null || firmwareVersion == null) {
            return false;
        }
        if (modelName.equals("RICOH THETA V")) {
            return !isFirmUnder(V_FIRMVERSION_3201);
        } else if (modelName.equals("RICOH THETA Z1")) {
            return !isFirmUnder(Z1_FIRMVERSION_1301);
        } else {
            return false;
        }
    }

    /**
     * V qualifies from 3.21.1 and Z1 from 1.31.1; SC2 and the older models give false.
     */
    public boolean canUseBleRemoteController() {
        if (modelName == null || firmwareVersion == null) {
            return false;
        }
        if (modelName.equals("RICOH THETA S")) {
            return false;
        } else if (modelName.equals("RICOH THETA SC")) {
            return false;
        } else if (modelName.equals("RICOH THETA V")) {
            try {
                return !isFirmUnder(V_FIRMVERSION_3211);
            } catch (ThetaApplicationException e) {
                return false;
            }
        } else if (modelName.equals("RICOH THETA Z1")) {
            try {
                return !isFirmUnder(Z1_FIRMVERSION_1311);
            } catch (ThetaApplicationException e) {
                return false;
            }
        } else if (modelName.equals("RICOH THETA SC2")) {
            return false;
        } else {
            return false;
        }
    }

    /**
     * V qualifies from 3.40.1 and Z1 from 1.50.1; all other models give false.
     */
    public boolean canUseIntervalZenith() {
        if (modelName == null || firmwareVersion == null) {
            return false;
        }
        if (modelName.equals("RICOH THETA V")) {
            try {
                return !isFirmUnder(V_FIRMVERSION_3401);
            } catch (ThetaApplicationException e) {
                return false;
            }
        } else if (modelName.equals("RICOH THETA Z1")) {
            try {
                return !isFirmUnder(Z1_FIRMVERSION_1501);
            } catch (ThetaApplicationException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Checks if extended shutter speed is available.
     *
     * @return True if extended shutter speed is available, and false otherwise.
     */
    public boolean canDoExtendedShutterSpeed() {
        // Uses the same thresholds as canUseIntervalZenith, so the two features go on together.
        if (modelName == null || firmwareVersion == null) {
            return false;
        }
        if (modelName.equals("RICOH THETA V")) {
            try {
                return !isFirmUnder(V_FIRMVERSION_3401);
            } catch (ThetaApplicationException e) {
                return false;
            }
        } else if (modelName.equals("RICOH THETA Z1")) {
            try {
                return !isFirmUnder(Z1_FIRMVERSION_1501);
            } catch (ThetaApplicationException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Checks if current firmware version is older than specified version.
     *
     * @param targetVersion specified version.
     * @return True if current firmware version is older than specified version, and false
     * otherwise.
     */
    public boolean isFirmUnder(String targetVersion) throws ThetaApplicationException {
        // Thrown instead of returning false so that each caller decides how missing info affects
        // its feature.
        if (modelName == null || firmwareVersion == null) {
            throw new ThetaApplicationException("Version info is null");
        }

        // Both strings are split the same way, e.g. "3.06.1" becomes "3", "06" and "1".
        String[] fv = firmwareVersion.split(FIRMVERSION_SEPARATOR);
        String[] tv = targetVersion.split(FIRMVERSION_SEPARATOR);

        // The expected block count follows the model, not the target string, so a target must come
        // from the same model's constants.
        int blockCount = FIRMVERSION_BLOCK_COUNT;
        if (modelName.equals("RICOH THETA V") || modelName.equals("RICOH THETA Z1")) {
            blockCount = V_Z1_FIRMVERSION_BLOCK_COUNT;
        }

        // Any block mismatch throws, e.g. a V camera reporting "3.06" or an S threshold passed for
        // a V camera.
        if (blockCount != fv.length || blockCount != tv.length) {
            throw new ThetaApplicationException("Version format is invalid");
        }

        // Compares block by block from the most significant; the first block that differs decides
        // the result.
        for (int index = 0; index < blockCount; index++) {
            int fInt;
            int tInt;
            try {
                // Parsing as integers ignores leading zeros, so "06" and "6" compare equal and
                // "10" ranks above "9".
                fInt = Integer.parseInt(fv[index]);
                tInt = Integer.parseInt(tv[index]);
            } catch (NumberFormatException e) {
                Timber.e(e, "Failed to parse firm version.");
                throw new ThetaApplicationException(e.getMessage(), e);
            }
            // For firmware "3.06.1" and target "3.10.1" the first blocks match, then 10 > 6
            // returns true, meaning the firmware is older.
            if (fInt != tInt) {
                return tInt > fInt;
            }
        }

        // All blocks equal means the firmware is exactly the target, which does not count as
        // under, so a threshold version itself enables the feature.
        return false;
    }

    /**
     * Checks if current firmware version is older than the stored latest version.
     *
     * @return True if current firmware version is older than latest version, and false otherwise.
     */
    public boolean isLatestFirmUnder(Context context) throws ThetaApplicationException {
        // The preferences file is opened before the null check, so a missing model or firmware
        // still throws after this step.
        SharedPreferences sharedPreferences = context.getSharedPreferences("RICOH_THETA",
                Context.MODE_PRIVATE);

        if (modelName == null || firmwareVersion == null) {
            throw new ThetaApplicationException("Version info is null");
        }

        String tv = null;
        int blockCount = FIRMVERSION_BLOCK_COUNT;

        // V and Z1 read their own keys and switch to three-block comparison; the SC2 variants keep
        // two blocks.
        if (isV()) {
            tv = sharedPreferences.getString("SHARED_PREFERENCE_KEY_LATEST_FIRM_VERSION_V", null);
            blockCount = V_Z1_FIRMVERSION_BLOCK_COUNT;
        } else if (isZ1()) {
            tv = sharedPreferences.getString("SHARED_PREFERENCE_KEY_LATEST_FIRM_VERSION_Z1", null);
            blockCount = V_Z1_FIRMVERSION_BLOCK_COUNT;
        } else if (isSC2B()) {
            tv = sharedPreferences.getString("SHARED_PREFERENCE_KEY_LATEST_FIRM_VERSION_SC2B",
                    null);
        } else if (isSc2()) {
            tv = sharedPreferences.getString("SHARED_PREFERENCE_KEY_LATEST_FIRM_VERSION_SC2", null);
        } else {
            // S, SC and unknown models have no stored latest version and report not outdated.
            return false;
        }

        // When no latest version has been saved for this model yet, the firmware is treated as
        // current.
        if (tv == null) {
            return false;
        }

        // The stored value is split with the same escaped-dot pattern as the firmware string.
        String[] tvParyArray = tv.split(FIRMVERSION_SEPARATOR);
        String[] fvParyArray = firmwareVersion.split(FIRMVERSION_SEPARATOR);

        // The stored latest version must have the same block count as the firmware string for this
        // model; otherwise the comparison throws rather than guessing.
        if (blockCount != fvParyArray.length || blockCount != tvParyArray.length) {
            throw new ThetaApplicationException("Version format is invalid");
        }

        // Same numeric comparison as isFirmUnder, e.g. stored "1.20.1" against Z1 firmware
        // "1.11.1" matches on 1, then 20 > 11 returns true.
        for (int i = 0; i < blockCount; i++) {
            int fInt;
            int tInt;
            try {
                fInt = Integer.parseInt(fvParyArray[i]);
                tInt = Integer.parseInt(tvParyArray[i]);
            } catch (NumberFormatException e) {
                Timber.e(e, "Failed to parse firm version.");
                throw new ThetaApplicationException(e.getMessage(), e);
            }
            if (fInt != tInt) {
                return tInt > fInt;
            }
        }

        // Firmware equal to the stored latest version is up to date and gives false.
        return false;
    }
}
