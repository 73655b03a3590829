/*
 * Holds an auto-bracket setting: a shot count plus one parameter set per shot. It can be built
 * from an existing AutoBracket, from a parameter list, or by decoding a little-endian byte list
 * whose per-shot layout depends on what the camera firmware supports. Callers use it to test
 * whether the bracket is empty or fits the firmware, and to replace shutter speeds and ISO values
 * the model cannot use with the defaults. It also sizes the wait for capture to finish from the
 * longest shutter speed.
 */
package com.galvitro.camera.settingvalue;

import com.galvitro.entity.CameraFirmVersion;
import com.galvitro.thetalibrary.ble.entity.OptionsTable;
import com.galvitro.thetalibrary.http.entity.AutoBracket;
import com.galvitro.thetalibrary.http.entity.BracketParameters;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class AppAutoBracket {
    /**
     * Wait in milliseconds for capture to finish, used when no shot's shutter speed reaches 8.
     */
    private static final int WAIT_CAPTURE_COMPLETE_TIMEOUT_DEFAULT = 15000;
    /**
     * Milliseconds added on top of the longest shutter time when that time is 8 or more.
     */
    private static final int WAIT_CAPTURE_COMPLETE_TIMEOUT_PLUS = 10000;
    private static final int MILLISECOND_CONVERT_PARAMETER = 1000;

    private AutoBracket autoBracket;

    AppAutoBracket(AutoBracket value) {
        this.autoBracket = value;
    }

    public static AppAutoBracket getFromValue(AutoBracket value) {
        return new AppAutoBracket(value);
    }

    public static AppAutoBracket getFromBracketParameters(List<BracketParameters> bracketParams) {
        return new AppAutoBracket(new AutoBracket(bracketParams));
    }

    public AutoBracket getAutoBracket() {
        // A count that is null or 0 makes the bracket count as absent, so null is returned. A null
        // autoBracket also ends up returning null through the else branch.
        if (autoBracket != null && (autoBracket.getBracketNumber() == null || autoBracket.getBracketNumber() == 0)) {
            return null;
        } else {
            return autoBracket;
        }
    }

    public int getBracketNumber() {
        // Unboxes the count, so this throws NullPointerException when the count or autoBracket is
        // null; check isEmpty first.
        return autoBracket.getBracketNumber();
    }

    public List<BracketParameters> getBracketParameters() {
        return autoBracket.getBracketParameters();
    }

    public boolean isFullParameter() {
        return autoBracket.isFullParameter();
    }

    public boolean isEnabled(CameraFirmVersion cameraFirmVersion) {
        // Firmware that can set full-parameter brackets accepts only full-parameter brackets, and
        // other firmware accepts only the reduced form.
        if (cameraFirmVersion.canSetFullParamBracket()) {
            return (autoBracket.isFullParameter());
        } else {
            return (!autoBracket.isFullParameter());
        }
    }

    public boolean isEmpty() {
        if (this.autoBracket == null) {
            return true;
        } else if (this.autoBracket.getBracketNumber() == null) {
            return true;
        } else if (this.autoBracket.getBracketNumber() == 0) {
            return true;
        }

        return false;
    }

    // Replaces shutter speeds and ISO values the camera model cannot use with the defaults.
    public void adjustEnabledParam(CameraFirmVersion cameraFirmVersion) {
        // Full-parameter firmware is skipped, and so is an empty bracket, whose parameter list may
        // not exist.
        if (cameraFirmVersion.canSetFullParamBracket() || isEmpty()) {
            return;
        }

        for (BracketParameters bracketParameters : autoBracket.getBracketParameters()) {

            AppShutterSpeed shutterSpeed = AppShutterSpeed.getFromValue(bracketParameters.getShutterSpeed());

            // Shutter speed is checked as if for full-manual still capture on this model.
            if (!shutterSpeed.isEnabled(AppExposureProgram.FULL_MANUAL, AppCaptureMode.IMAGE, cameraFirmVersion.getModelName())) {
                shutterSpeed = AppShutterSpeed.DEFAULT_SHUTTER_SPEED;
            }

            AppShootingIsoSpeed appShootingIsoSpeed = AppShootingIsoSpeed.getFromValue(bracketParameters.getIso());
            if (!appShootingIsoSpeed.isEnabled(cameraFirmVersion.getModelName())) {
                appShootingIsoSpeed = AppShootingIsoSpeed.DEFAULT_ISO_SPEED;
            }

            // This writes into the same BracketParameters objects held by autoBracket, so later
            // getBracketParameters and getAutoBracket calls see the adjusted values.
            bracketParameters.setShutterSpeed(shutterSpeed.getValue());
            bracketParameters.setIso(appShootingIsoSpeed.getIsoSpeed());
        }
    }

    public int getTimeout() {
        if (autoBracket != null) {
            // Starting from the default means shots shorter than the default never lower the value
            // used for the timeout.
            Double longestShutterSpeed = AppShutterSpeed.DEFAULT_SHUTTER_SPEED.getValue();

            for (BracketParameters bracketParameters : autoBracket.getBracketParameters()) {
                if (bracketParameters.getShutterSpeed() > longestShutterSpeed) {
                    longestShutterSpeed = bracketParameters.getShutterSpeed();
                }
            }

            // The winner goes back through AppShutterSpeed and is rounded up to whole seconds.
            // With a longest value of 15, 15 is 8 or more, so the timeout is 10000 + 15 × 1000 =
            // 25000 ms. A longest value of 4 keeps the 15000 ms default.
            int longestShutterSpeedSec = (int) Math.ceil(AppShutterSpeed.getFromValue(longestShutterSpeed).getValue());

            if (longestShutterSpeedSec >= 8) {
                return WAIT_CAPTURE_COMPLETE_TIMEOUT_PLUS + (longestShutterSpeedSec * MILLISECOND_CONVERT_PARAMETER);
            }
        }

        return WAIT_CAPTURE_COMPLETE_TIMEOUT_DEFAULT;
    }


    /**
     * Decodes the bracket from bytes: one count byte, then count records whose field order and
     * size depend on firmware capability.
     */
    public AppAutoBracket(CameraFirmVersion cameraFirmVersion, List<Byte> bracketParametersByte) {
        autoBracket = new AutoBracket();

        // The boxed bytes are copied into a plain array so ByteBuffer can read them.
        byte[] bracketParams = new byte[bracketParametersByte.size()];
        for (int i = 0; i < bracketParams.length; i++) {
            bracketParams[i] = bracketParametersByte.get(i).byteValue();
        }

        // Little-endian order matters for the two-byte ISO and color temperature fields.
        ByteBuffer buffer = ByteBuffer.wrap(bracketParams).order(ByteOrder.LITTLE_ENDIAN);

        // The count is a signed byte, so a raw 0x80 or above reads as negative. A negative count
        // makes the ArrayList constructor throw IllegalArgumentException.
        byte bracketNum = buffer.get();
        autoBracket.setBracketNumber((int) bracketNum);

        List<BracketParameters> bracketParametersList = new ArrayList<>(bracketNum);

        if (cameraFirmVersion.canSetFullParamBracket()) {

            // Each full record is 9 bytes: program, aperture, shutter, ISO (2), exposure
            // compensation, white balance, color temperature (2). A count of 2 therefore needs 1 +
            // 2 × 9 = 19 bytes, and fewer bytes throw BufferUnderflowException.
            for (int i = 0; i < bracketNum; i++) {
                BracketParameters bracketParameters = new BracketParameters();

                bracketParameters.setExposureProgram((int) OptionsTable.ExposureProgram.valueOf(buffer.get()).getValue());
                bracketParameters.setAperture(OptionsTable.Aperture.valueOf(buffer.get()).getId());
                bracketParameters.setShutterSpeed(OptionsTable.ShutterSpeed.valueOf(buffer.get()).getId());
                bracketParameters.setIso((int) OptionsTable.Iso.valueOf(buffer.getShort()).getValue());
                bracketParameters.setExposureCompensation(OptionsTable.ExposureCompensation.valueOf(buffer.get()).getId());
                bracketParameters.setWhiteBalance(OptionsTable.WhiteBalance.valueOf(buffer.get()).getName());
                bracketParameters.setColorTemperature((int) OptionsTable.ColorTemperature.valueOf(buffer.getShort()).getValue());

                bracketParametersList.add(bracketParameters);
            }
        } else if (cameraFirmVersion.canSetV3ParamBracket()) {
            // Each record here is 8 bytes, the same as the full layout without aperture.
            for (int i = 0; i < bracketNum; i++) {
                BracketParameters bracketParameters = new BracketParameters();

                bracketParameters.setExposureProgram((int) OptionsTable.ExposureProgram.valueOf(buffer.get()).getValue());
                bracketParameters.setShutterSpeed(OptionsTable.ShutterSpeed.valueOf(buffer.get()).getId());
                bracketParameters.setIso((int) OptionsTable.Iso.valueOf(buffer.getShort()).getValue());
                bracketParameters.setExposureCompensation(OptionsTable.ExposureCompensation.valueOf(buffer.get()).getId());
                bracketParameters.setWhiteBalance(OptionsTable.WhiteBalance.valueOf(buffer.get()).getName());
                bracketParameters.setColorTemperature((int) OptionsTable.ColorTemperature.valueOf(buffer.getShort()).getValue());

                bracketParametersList.add(bracketParameters);
            }
        } else {
            // Each record here is 5 bytes: ISO (2), shutter (1), color temperature (2). Exposure
            // program, aperture, compensation and white balance stay unset.
            for (int i = 0; i < bracketNum; i++) {
                BracketParameters bracketParameters = new BracketParameters();

                bracketParameters.setIso((int) OptionsTable.Iso.valueOf(buffer.getShort()).getValue());
                bracketParameters.setShutterSpeed(OptionsTable.ShutterSpeed.valueOf(buffer.get()).getId());
                bracketParameters.setColorTemperature((int) OptionsTable.ColorTemperature.valueOf(buffer.getShort()).getValue());

                bracketParametersList.add(bracketParameters);
            }
        }

        autoBracket.setBracketParameters(bracketParametersList);
    }
}
