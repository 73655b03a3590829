/*
 * Callback contract through which capture settings fragments report the user's choices to their
 * host. In this code, NormalSettingFragment calls changeTimeShift with the toggled state; the
 * other methods carry values for normal, interval, auto bracket, composite and exposure delay
 * settings.
 */
package com.galvitro.view.captureSetting;

import com.galvitro.camera.settingvalue.AppAutoBracket;
import com.galvitro.camera.settingvalue.AppCaptureInterval;
import com.galvitro.camera.settingvalue.AppCaptureNumber;
import com.galvitro.camera.settingvalue.AppCompositeOutputInterval;
import com.galvitro.camera.settingvalue.AppCompositeShootingTime;
import com.galvitro.camera.settingvalue.AppExposureDelay;

public interface OnCaptureSettingChangeListener {

    public void changeNormal();

    public void changeIntervalParameter(AppCaptureInterval interval, AppCaptureNumber number);

    public void changeAutoBracketParameter(AppAutoBracket autoBracket);

    public void changeCompositeParameter(AppCompositeShootingTime shootingTime, AppCompositeOutputInterval interval);

    public void changeExposureDelay(AppExposureDelay exposureDelay);

    /**
     * Takes a boxed Boolean; the caller here passes the switch's primitive boolean, which is
     * autoboxed.
     */
    public void changeTimeShift(Boolean timeShift);

}
