/*
 * Serves as the common base and the factory for selectors that pick a capture setting value. Each
 * static factory builds the list of string or icon resource ids for one setting, often filtered by
 * camera model, mode or file format. It then works out where the current value sits in that list
 * and passes both to a ScrollTextSelector, ScrollImageSelector or SeekBarSelector. Subclass
 * constructors record their kind in selectorType and their starting index in initialListPosition.
 */
package com.galvitro.view.shooting.parts;

import android.content.Context;

import cn.galvitro.R;
import com.galvitro.camera.settingvalue.AppApertureValue;
import com.galvitro.camera.settingvalue.AppCaptureMode;
import com.galvitro.camera.settingvalue.AppColorTemperature;
import com.galvitro.camera.settingvalue.AppExposureCompensation;
import com.galvitro.camera.settingvalue.AppExposureProgram;
import com.galvitro.camera.settingvalue.AppFilterOption;
import com.galvitro.camera.settingvalue.AppPreset;
import com.galvitro.camera.settingvalue.AppShootingIsoSpeed;
import com.galvitro.camera.settingvalue.AppShutterSpeed;
import com.galvitro.camera.settingvalue.AppVideoIsoSpeed;
import com.galvitro.camera.settingvalue.AppWhiteBalance;
import com.galvitro.entity.CameraFirmVersion;
import com.galvitro.thetalibrary.http.entity.FileFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Create setting selector.
 */
public class CaptureSettingSelector {

    /**
     * Each subclass constructor sets this; CaptureSettingItem reads it to decide how to show the
     * chosen value.
     */
    protected SelectorType selectorType;

    /**
     * Index into the resource list the selector was built with.
     */
    protected int initialListPosition;

    /**
     * Aperture Setting
     */
    public static ScrollTextSelector makeApertureSettingSelector(Context context, AppApertureValue apertureValue) {

        // The current aperture is looked up among all AppApertureValue constants in declaration
        // order.
        List<AppApertureValue> appApertureValues = Arrays.asList(AppApertureValue.values());

        ScrollTextSelector selector = new ScrollTextSelector(
                context,
                AppApertureValue.getNameStringResourceIdList(),
                apertureValue.getListIndex(appApertureValues));
        return selector;
    }

    /**
     * Sensitivity value setting
     */
    public static ScrollTextSelector makeShootingIsoSettingSelector(Context context,
                                                                    AppShootingIsoSpeed appShootingIsoSpeed, CameraFirmVersion cameraFirmVersion) {

        // The name list and the enabled list both come from the camera's model name, and the
        // current value's index in the enabled list becomes the starting position in the name
        // list.
        ScrollTextSelector selector = new ScrollTextSelector(
                context,
                AppShootingIsoSpeed.getNameStringResourceIdList(cameraFirmVersion.getModelName()),
                appShootingIsoSpeed.getListIndex(
                        AppShootingIsoSpeed.getEnabledList(cameraFirmVersion.getModelName())));
        return selector;
    }

    /**
     * Sensitivity value setting
     */
    public static ScrollTextSelector makeMovieIsoSettingSelector(Context context, AppVideoIsoSpeed appVideoIsoSpeed,
                                                                 CameraFirmVersion cameraFirmVersion) {

        // Same scheme as the still ISO selector, using the video ISO tables.
        ScrollTextSelector selector = new ScrollTextSelector(
                context,
                AppVideoIsoSpeed.getNameStringResourceIdList(cameraFirmVersion.getModelName()),
                appVideoIsoSpeed.getListIndex(
                        AppVideoIsoSpeed.getEnabledList(cameraFirmVersion.getModelName())));
        return selector;
    }

    /**
     * White balance setting
     */
    public static ScrollImageSelector makeWhiteBalanceSettingSelector(Context context,
                                                                      AppWhiteBalance appWhiteBalance,
                                                                      CameraFirmVersion cameraFirmVersion) {
        // The ordinal serves directly as the position, so it matches only when the icon list has
        // one entry per constant in declaration order.
        ScrollImageSelector selector = new ScrollImageSelector(
                context,
                AppWhiteBalance.getIconSelectorResourceIdList(cameraFirmVersion),
                appWhiteBalance.ordinal());
        return selector;
    }

    /**
     * Color temperature setting
     */
    public static ScrollTextSelector makeColorTemperatureSettingSelector(Context context,
                                                                         AppColorTemperature appColorTemperature) {
        // The ordinal is used as the position, with the same condition as the white balance
        // selector.
        ScrollTextSelector selector = new ScrollTextSelector(
                context,
                AppColorTemperature.getNameStringResourceIdList(),
                appColorTemperature.ordinal());
        return selector;
    }

    /**
     * Shutter speed setting
     */
    public static ScrollTextSelector makeShutterSpeedSettingSelector(Context context,
                                                                     AppExposureProgram appExposureProgram, AppCaptureMode appCaptureMode,
                                                                     AppShutterSpeed appShutterSpeed, CameraFirmVersion cameraFirmVersion) {


        // The enabled speeds and the names are built from the same three inputs: exposure program,
        // capture mode and model name.
        List<AppShutterSpeed> appShutterSpeeds =
                AppShutterSpeed.getEnabledList(
                        appExposureProgram,
                        appCaptureMode,
                        cameraFirmVersion.getModelName());

        List<Integer> nameStringResourceId =
                AppShutterSpeed.getNameStringResourceIdList(
                        appExposureProgram,
                        appCaptureMode,
                        cameraFirmVersion.getModelName());

        // The current speed's index among the enabled speeds is the starting position.
        ScrollTextSelector selector = new ScrollTextSelector(
                context,
                nameStringResourceId,
                appShutterSpeed.getListIndex(appShutterSpeeds));

        return selector;
    }

    /**
     * Exposure compensation setting
     */
    public static SeekBarSelector makeEvSettingSelector(Context context,
                                                        AppExposureCompensation appExposureCompensation) {
        // A SeekBarSelector, again positioned by ordinal.
        SeekBarSelector seekBarSelector = new SeekBarSelector(
                context,
                AppExposureCompensation.getNameStringResourceIdList(),
                appExposureCompensation.ordinal());
        return seekBarSelector;
    }

    /**
     * Filter setting
     */
    public static ScrollTextSelector makeFilterOptionSettingSelector(Context context,
        AppFilterOption appFilterOption, FileFormat currentFormat, CameraFirmVersion cameraFirmVersion) {

        List<AppFilterOption> appFilterOptions =
                AppFilterOption.getEnabledList(cameraFirmVersion, currentFormat);

        // indexOf gives -1 when the current option is not offered for this firmware and file
        // format.
        int listIndex = appFilterOptions.indexOf(appFilterOption);

        // When selected option is not in the list, fall back to the first option.
        if(listIndex == -1){
            listIndex = 0;
        }

        // The names are built from the same firmware and format as the enabled list above.
        ScrollTextSelector selector = new ScrollTextSelector(
                context,
                AppFilterOption.getNameStringResourceIdList(cameraFirmVersion, currentFormat),
                listIndex);

        return selector;
    }

    /**
     * Preset setting
     */
    public static ScrollTextSelector makePresetOptionSettingSelector(Context context,
                                                                     AppPreset appPreset) {

        List<Integer> nameStringResourceIdList = AppPreset.getNameStringResourceIdList();
        // The cast selects List.remove(Object), dropping the element equal to this string id;
        // without it, remove(int) would treat the id as an index.
        nameStringResourceIdList.remove((Integer) R.string.preset_room);

        ScrollTextSelector selector = new ScrollTextSelector(
                context,
                nameStringResourceIdList,
                appPreset.ordinal());

        return selector;
    }

    /**
     * Filter none setting
     * (Shows only FILTER_OFF.)
     */
    public static ScrollTextSelector makeNoFilterOptionSettingSelector(Context context) {
        final List<Integer> nameStringResourceIdList = new ArrayList<>();
        // The list has a single entry, so 0 is the only valid starting position.
        nameStringResourceIdList.add(AppFilterOption.FILTER_OFF.getNameStringResourceId());
        ScrollTextSelector selector = new ScrollTextSelector(
                context,
                nameStringResourceIdList,
                0);

        return selector;
    }

    /**
     * CaptureSettingItem shows the value as an icon only for SCROLL_IMAGE, and as text for the
     * other two.
     */
    public enum SelectorType {
        SCROLL_TEXT,
        SCROLL_IMAGE,
        SEEK_BAR
    }
}
