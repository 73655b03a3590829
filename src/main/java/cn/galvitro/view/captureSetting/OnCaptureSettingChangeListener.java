/*
 * These are the callbacks through which capture-setting fragments report changes in shooting
 * parameters to their listener. PostViewSettingFragment, for example, calls changeNormal when it
 * switches the options to normal shooting.
 */
package cn.galvitro.view.captureSetting;

import cn.galvitro.camera.settingvalue.AppAutoBracket;
import cn.galvitro.camera.settingvalue.AppCaptureInterval;
import cn.galvitro.camera.settingvalue.AppCaptureNumber;
import cn.galvitro.camera.settingvalue.AppCompositeOutputInterval;
import cn.galvitro.camera.settingvalue.AppCompositeShootingTime;
import cn.galvitro.camera.settingvalue.AppExposureDelay;

/**
 * Fragment callback
 */
public interface OnCaptureSettingChangeListener {
    public void changeExposureDelay(AppExposureDelay value);
    public void changeIntervalParameter(AppCaptureInterval captureInterval, AppCaptureNumber captureNumber);
    public void changeAutoBracketParameter(AppAutoBracket appAutoBracket);
    public void changeCompositeParameter(AppCompositeShootingTime shootingTime, AppCompositeOutputInterval outputInterval);
    public void changeNormal();
}
