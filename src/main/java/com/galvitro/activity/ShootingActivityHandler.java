/*
 * Sends the app to the right shooting screen: movie, single shot, interval, composite or bracket.
 * The choice follows the capture mode, the camera function and the still capture mode saved in
 * shared preferences. Public entry points either get the camera's options or connection status in
 * background tasks, or take them from the caller. Each then hands off to one of two
 * choiceShootingActivity overloads, which pick the target activity, edit the passed Options on the
 * way and start or refresh the screen. Because navigation can run from async callbacks, the given
 * Activity must still be usable when they fire.
 */
package com.galvitro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.galvitro.R;
import com.galvitro.camera.settingvalue.AppCaptureMode;
import com.galvitro.camera.settingvalue.AppExposureDelay;
import com.galvitro.camera.settingvalue.AppFunction;
import com.galvitro.camera.settingvalue.AppMySettingMode;
import com.galvitro.camera.settingvalue.AppShootingMethod;
import com.galvitro.connectiontask.GetConnectStatusAsyncTask;
import com.galvitro.connectiontask.GetOptionsAsyncTask;
import com.galvitro.connectiontask.ThetaCommandResult;
import com.galvitro.entity.CameraFirmVersion;
import com.galvitro.entity.ThetaConnectStatus;
import com.galvitro.thetalibrary.http.entity.OptionNames;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.thetalibrary.http.entity.State;
import com.galvitro.util.PrefSettingOptionsUtil;

/**
 * Only static helpers, with no fields. The state they share is the preferences file named in each
 * method, the Options and status objects passed in, and the Activity they navigate from.
 */
public class ShootingActivityHandler {

    /**
     * Starts nextActivity with the status and options as extras under fixed keys. The target
     * screens must read these same keys. The caller decides on its own whether the current
     * activity is finished afterwards.
     */
    private static void startActivity(Activity activity,
                                      Class<? extends Activity> nextActivity,
                                      ThetaConnectStatus thetaConnectStatus,
                                      Options cameraOptions) {
        Intent intent = new Intent(activity, nextActivity);
        // With CLEAR_TOP as well, an instance of the target already in the task is brought
        // forward, and the activities above it are removed. The intent goes to that instance
        // instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("KEY_THETA_STATUS", thetaConnectStatus);
        intent.putExtra("KEY_CURRENT_OPTIONS", cameraOptions);
        activity.startActivity(intent);
    }

    /**
     * Switch variant. The camera status is fetched again in the background, and finishFlag is
     * true, so the current activity is finished once a different screen has been started.
     */
    public static void changeShootingActivity(Activity activity,
                                              Options cameraOptions,
                                              CameraFirmVersion cameraFirmVersion) {
        choiceShootingActivity(activity, true, cameraOptions, cameraFirmVersion);
    }


    /**
     * Builds the status locally from the caller's state, options and firmware instead of asking
     * the camera. Routing then runs at once on the calling thread with finishFlag true.
     */
    public static void changeShootingActivity(Activity activity,
                                              State cameraState,Options cameraOptions,
                                              CameraFirmVersion cameraFirmVersion) {

        ThetaConnectStatus thetaConnectStatus = new ThetaConnectStatus();
        thetaConnectStatus.setState(cameraState);
        thetaConnectStatus.setOptions(cameraOptions);
        thetaConnectStatus.setCameraFirmVersion(cameraFirmVersion);
        // The same cameraOptions object is stored on the status and also passed as the options to
        // route. The routing step writes capture mode and shooting method into that object.
        choiceShootingActivity(activity, thetaConnectStatus, true, cameraOptions);
    }

    /**
     * Like the switch variant above, but finishFlag is false, so the calling activity stays behind
     * the new screen unless CLEAR_TOP removes it.
     */
    public static void startShootingActivity(Activity activity,
                                             Options cameraOptions,
                                             CameraFirmVersion cameraFirmVersion) {
        choiceShootingActivity(activity, false, cameraOptions, cameraFirmVersion);
    }

    /**
     * Entry point that first builds the options the target screen needs, then routes. Function and
     * capture mode come from the given status. A background option request follows, and its result
     * is merged with saved settings before routing with finishFlag false. callBack may be null. It
     * hears onStartActivity after routing, or onError when the request fails.
     */
    public static void startShootingActivity(final Activity activity, final ThetaConnectStatus thetaConnectStatus,
                                             final CallBack callBack) {

        final Context context = activity.getApplicationContext();
        // The same preferences file is read by both routing overloads, so keys written here or
        // there are seen by all paths.
        final SharedPreferences pref = context.getSharedPreferences("RICOH_THETA", Context.MODE_PRIVATE);
        final AppFunction currentFunction = AppFunction.getFromValue(thetaConnectStatus.getFunction());
        final AppCaptureMode cameraCaptureMode = AppCaptureMode.getFromValue(thetaConnectStatus.getCaptureMode());
        // The my-setting mode is resolved even for NORMAL and SELF_TIMER, where it is never used.
        // So a capture mode it cannot map stops every path. The code then shows the failure toast
        // and returns without calling callBack.
        AppMySettingMode myAppMySettingMode;
        try {
            myAppMySettingMode = AppMySettingMode.getFormCaptureMode(cameraCaptureMode);
        } catch (AppMySettingMode.InvalidCaptureModeException e) {
            Toast.makeText(context, context.getString(R.string.text_failed_to_start_camera_by_live_streaming), Toast.LENGTH_LONG).show();
            return;
        }
        final CameraFirmVersion cameraFirmVersion = thetaConnectStatus.getCameraFirmVersion();

        // Only NORMAL, SELF_TIMER and MY_SETTING start a request. Any other function leaves the
        // switch with no navigation and no callback.
        switch (currentFunction) {
            case NORMAL:
            case SELF_TIMER:
                // Exposure delay and file format are always requested. ISO auto high limit,
                // preset, and the time shift, capture mode and function trio are added only when
                // the matching firmware checks pass.
                OptionNames optionNames = new OptionNames()
                        .exposureDelay()
                        .fileFormat();
                if (cameraFirmVersion.isIsoAutoLimitNonVolatile()) {
                    optionNames.isoAutoHighLimit();
                }
                if (cameraFirmVersion.canUsePresetMode()) {
                    optionNames.preset();
                }
                if (cameraFirmVersion.isSC2B()) {
                    optionNames
                            .timeShift()
                            .captureMode()
                            .function();
                }
                new GetOptionsAsyncTask(context,
                        optionNames, new GetOptionsAsyncTask.CallBackTask() {
                    @Override
                    public void onComplete(Options cameraOptions) {
                        // The base set is the locally saved options for this firmware and capture
                        // mode, and camera values then override chosen fields. The camera's
                        // exposure delay is used only when positive: a camera value of 5 replaces
                        // the saved delay, while 0 keeps the saved one.
                        Options updateOptions = PrefSettingOptionsUtil.loadOptions(context, cameraFirmVersion, cameraCaptureMode);
                        if (0 < cameraOptions.getExposureDelay()) {
                            updateOptions.setExposureDelay(cameraOptions.getExposureDelay());
                        }

                        // The saved still capture mode decides the shooting method written into
                        // the options. It defaults to normal's code when nothing was saved.
                        // Bracket settings from preferences are loaded only when that method is
                        // BRACKET.
                        int stillCaptureMode = pref.getInt(
                                "SHARED_PREFERENCE_KEY_STILL_CAPTURE_MODE",
                                AppShootingMethod.NORMAL.getStillCaptureMode());
                        AppShootingMethod appShootingMethod = AppShootingMethod.getFromStillCaptureMode(stillCaptureMode);
                        updateOptions.setShootingMethod(appShootingMethod.getValue());
                        // File format always comes from the camera. Capture mode is the app's mode
                        // mapped through the firmware version, so the value matches what this
                        // model expects.
                        updateOptions.setFileFormat(cameraOptions.getFileFormat());
                        updateOptions.setCaptureMode(cameraCaptureMode.getValue(cameraFirmVersion));
                        if (appShootingMethod == AppShootingMethod.BRACKET) {
                            updateOptions.setAutoBracket(PrefSettingOptionsUtil.loadAutoBracket(pref, cameraFirmVersion));
                        }
                        // The preset is taken from the camera only when the firmware supports
                        // preset mode. Otherwise the saved value loaded above stays.
                        if (cameraFirmVersion.canUsePresetMode()) {
                            updateOptions.setPreset(cameraOptions.getPreset());
                        }

                        // Saved to preferences before the SC2B overrides below. The stored copy
                        // keeps the locally chosen capture mode, while the options passed on to
                        // routing carry the camera's values.
                        PrefSettingOptionsUtil.updateOptions(context, updateOptions, cameraFirmVersion);
                        // SC2B keeps the camera's own time shift, function and capture mode
                        if (cameraFirmVersion.isSC2B()) {
                            updateOptions.setTimeShift(cameraOptions.getTimeShift());
                            updateOptions.setFunction(cameraOptions.getFunction());
                            updateOptions.setCaptureMode(cameraOptions.getCaptureMode());
                        }
                        // This overload runs on the same thread. So when onStartActivity fires,
                        // the activity has already been started or refreshed, or the failure toast
                        // has been shown.
                        choiceShootingActivity(activity, thetaConnectStatus, false, updateOptions);
                        if (callBack != null) {
                            callBack.onStartActivity();
                        }
                    }

                    @Override
                    public void onError(ThetaCommandResult result) {
                        if (callBack != null) {
                            callBack.onError();
                        }
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                break;
            case MY_SETTING:
                // My-setting reads the whole still or movie option set, depending on whether the
                // my-setting mode is an image mode. This way, every setting of that mode reaches
                // the target screen.
                OptionNames myOptionNames = myAppMySettingMode.isImage() ? new OptionNames().allStillOptions(true)
                        : new OptionNames().allMovieOptions(true);
                new GetOptionsAsyncTask(context,
                        myOptionNames, new GetOptionsAsyncTask.CallBackTask() {
                    @Override
                    public void onComplete(Options cameraOptions) {
                        // Overwrites the capture mode and function reported by the camera with the
                        // app-side values. The options handed on then name the my-setting function
                        // and the firmware-mapped capture mode.
                        cameraOptions.setCaptureMode(cameraCaptureMode.getValue(cameraFirmVersion));
                        cameraOptions.setFunction(currentFunction.getValue());
                        choiceShootingActivity(activity, thetaConnectStatus, false, cameraOptions);
                        if (callBack != null) {
                            callBack.onStartActivity();
                        }
                    }

                    @Override
                    public void onError(ThetaCommandResult result) {
                        if (callBack != null) {
                            callBack.onError();
                        }
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
        }
    }

    /**
     * Async routing overload. The still time shift flag is read once, before the request, and
     * counts only when the firmware supports still time shift. The current connection status is
     * then fetched in the background. In the callback, the capture mode and function come from the
     * caller's cameraOptions. Only battery, capture status and the SC2 self-timer handling come
     * from the fetched status. A new status object carries these values to the target screen.
     */
    private static void choiceShootingActivity(final Activity activity, boolean finishFlag, final Options cameraOptions,
                                               final CameraFirmVersion cameraFirmVersion) {
        final SharedPreferences pref = activity.getSharedPreferences("RICOH_THETA", Context.MODE_PRIVATE);
        boolean stillTimeShift = cameraFirmVersion.canDoStillTimeShift()
                && pref.getBoolean("SHARED_PREFERENCE_KEY_STILL_TIME_SHIFT", false);
        final Context context = activity.getApplicationContext();
        // Final copies that the anonymous callback below reads.
        final boolean finishFlagCache = finishFlag;
        final boolean stillTimeShiftResult = stillTimeShift;
        new GetConnectStatusAsyncTask(context, new GetConnectStatusAsyncTask.CallBack() {
            @Override
            public void onComplete(ThetaConnectStatus thetaConnectStatus) {
                // Camera state values are copied out so that only these fields move into the new
                // status passed to the target.
                State cameraState = thetaConnectStatus.getState();
                String previousCaptureStatus = cameraState.getCaptureStatus();
                String previousBatteryState = cameraState.getBatteryState();
                float previousBatteryLevel = cameraState.getBatteryLevel();
                String previousCaptureMode = cameraOptions.getCaptureMode();
                AppFunction appFunction = AppFunction.getFromValue(cameraOptions.getFunction());
                String stateFunction = cameraState.getFunction();
                Integer exposureDelay = cameraOptions.getExposureDelay();
                // On SC2 the self-timer delay depends on the camera's current function
                if ("RICOH THETA SC2".equals(cameraFirmVersion.getModelName())) {
                    // A state with no function still counts as self-timer when connected over BLE
                    // and the status function equals the self-timer value. Any other case turns
                    // the delay off. The chosen delay is written back into cameraOptions so the
                    // started screen sees the same value.
                    if (AppFunction.getFromValue(cameraState.getFunction()).isSelfTimerMode()) {
                        exposureDelay = thetaConnectStatus.getLatestEnabledExposureDelay();
                    } else if (cameraState.getFunction() == null && thetaConnectStatus.isConnectedBle() &&
                            thetaConnectStatus.getFunction().equals(AppFunction.SELF_TIMER.getValue())) {
                        exposureDelay = thetaConnectStatus.getLatestEnabledExposureDelay();
                    } else {
                        exposureDelay =AppExposureDelay.OFF.getExposureDelay();
                    }
                    cameraOptions.setExposureDelay(exposureDelay);
                }

                // Other models may carry no delay in the options. Null is treated as off so the
                // new status never holds a null delay.
                if (exposureDelay == null) exposureDelay = AppExposureDelay.OFF.getExposureDelay();

                // Relies on a new ThetaConnectStatus already holding option and state objects,
                // since setters are called on them directly. Only the fields set below are filled.
                ThetaConnectStatus changeThetaConnectStatus = new ThetaConnectStatus();
                changeThetaConnectStatus.getOptions().setExposureDelay(exposureDelay);
                changeThetaConnectStatus.getOptions().setCaptureMode(previousCaptureMode);
                // On SC2 the function comes from the camera's state. On other models it comes from
                // the function named in the caller's options.
                if ("RICOH THETA SC2".equals(cameraFirmVersion.getModelName())) {
                    changeThetaConnectStatus.getOptions().setFunction(stateFunction);
                } else {
                    changeThetaConnectStatus.getOptions().setFunction(appFunction.getValue());
                }
                changeThetaConnectStatus.getState().setCaptureStatus(previousCaptureStatus);
                changeThetaConnectStatus.getState().setBatteryState(previousBatteryState);
                changeThetaConnectStatus.getState().setBatteryLevel(previousBatteryLevel);
                changeThetaConnectStatus.setCameraFirmVersion(cameraFirmVersion);
                // Parsed from the caller's options, not from the fetched status. An unmapped value
                // gives none of the branches below, so nothing happens.
                final AppCaptureMode captureMode = AppCaptureMode.getFromValue(previousCaptureMode);
                if (captureMode == AppCaptureMode.VIDEO) {
                    // If the movie screen is already showing, it is reset to its waiting view
                    // instead of being restarted. The current activity is finished only after a
                    // new screen was started.
                    if (!(activity instanceof MovieActivity)) {
                        startActivity(activity, MovieActivity.class, changeThetaConnectStatus, cameraOptions);
                        if (finishFlagCache) {
                            activity.finish();
                        }
                    } else {
                        ((MovieActivity) activity).changeToWaitingScreen(false);
                    }
                } else if (captureMode == AppCaptureMode.IMAGE || captureMode == AppCaptureMode.PRESET) {
                    AppShootingMethod shootingMethod;
                    // My-setting uses the method stored in the options. Otherwise the saved still
                    // capture mode decides. Preset mode keeps only interval and animation photo.
                    // For example, a saved bracket mode in preset becomes NORMAL.
                    if (appFunction.isMySettingMode()) {
                        shootingMethod = AppShootingMethod.getFromValue(cameraOptions.getShootingMethod());
                    } else {
                        int stillCaptureMode = pref.getInt(
                                "SHARED_PREFERENCE_KEY_STILL_CAPTURE_MODE",
                                AppShootingMethod.NORMAL.getStillCaptureMode());
                        shootingMethod = AppShootingMethod.getFromStillCaptureMode(stillCaptureMode);
                        if (captureMode == AppCaptureMode.PRESET &&
                                shootingMethod != AppShootingMethod.INTERVAL &&
                                shootingMethod != AppShootingMethod.ANIMATION_PHOTO
                        ) {
                            shootingMethod = AppShootingMethod.NORMAL;
                        }
                    }
                    // SC2B adjustments. When isRoom holds for these options, saved time shift wins
                    // first, so the interval rewrite only acts when time shift is off. Interval
                    // then becomes self-timer if the exposure delay is above zero, for example 3,
                    // and normal if it is 0. Otherwise, in image mode outside my-setting, the
                    // method saved under the room key replaces the current one, falling back to
                    // the current method when nothing is saved.
                    if (cameraFirmVersion.isSC2B()) {
                        if (cameraFirmVersion.isRoom(cameraOptions)) {
                            if (stillTimeShiftResult) {
                                shootingMethod = AppShootingMethod.TIME_SHIFT;
                            }
                            if (shootingMethod == AppShootingMethod.INTERVAL) {
                                shootingMethod = cameraOptions.getExposureDelay() > 0 ?
                                        AppShootingMethod.SELF_TIMER :
                                        AppShootingMethod.NORMAL;
                            }
                        } else if (captureMode == AppCaptureMode.IMAGE) {
                            if (!appFunction.isMySettingMode()) {
                                String previousShootingMethod = pref.getString(
                                        "SHARED_PREFERENCE_KEY_SHOOTING_METHOD_FROM_ROOM",
                                        shootingMethod.getValue());
                                shootingMethod = AppShootingMethod.getFromValue(previousShootingMethod);
                            }
                        }
                        // The adjusted method is written into the options so the target screen
                        // starts in the same method that picked it.
                        cameraOptions.setShootingMethod(shootingMethod.getValue());
                    }
                    // Each branch starts the target, finishing the current activity when
                    // finishFlag is set, or refreshes the screen if it is already showing. On SC2
                    // the shooting and interval screens are refreshed through changePresetMode
                    // with the options instead of a waiting reset.
                    switch (shootingMethod) {
                        case NORMAL:
                        case SELF_TIMER:
                        case TIME_SHIFT:
                        case ANIMATION_PHOTO:
                            if (!(activity instanceof ShootingActivity)) {
                                startActivity(activity, ShootingActivity.class, changeThetaConnectStatus, cameraOptions);
                                if (finishFlagCache) {
                                    activity.finish();
                                }
                            } else {
                                if (cameraFirmVersion.isSc2()) {
                                    ((ShootingActivity) activity).changePresetMode(cameraOptions);
                                } else {
                                    ((ShootingActivity) activity).changeToWaitingScreen(false);
                                }

                            }
                            break;
                        case INTERVAL:
                        case FIXED_INTERVAL:
                        case MOVE_INTERVAL:
                            if (!(activity instanceof IntervalActivity)) {
                                startActivity(activity, IntervalActivity.class, changeThetaConnectStatus, cameraOptions);
                                if (finishFlagCache) {
                                    activity.finish();
                                }
                            } else {
                                if (cameraFirmVersion.isSc2()) {
                                    ((IntervalActivity) activity).changePresetMode(cameraOptions);
                                } else {
                                    ((IntervalActivity) activity).changeToWaitingScreen(false);
                                }
                            }
                            break;
                        // Without firmware composite support, the saved still capture mode is
                        // reset to normal and the single-shot screen starts instead. commit writes
                        // the change before the screen starts, so later reads see normal and do
                        // not pick composite again.
                        case COMPOSITE:
                            if (!(activity instanceof CompositeActivity)) {
                                if (!cameraFirmVersion.canDoComposite()) {
                                    SharedPreferences.Editor editor = pref.edit();
                                    editor.putInt(
                                            "SHARED_PREFERENCE_KEY_STILL_CAPTURE_MODE",
                                            AppShootingMethod.NORMAL.getStillCaptureMode());
                                    editor.commit();
                                    startActivity(activity, ShootingActivity.class, changeThetaConnectStatus, cameraOptions);
                                } else {
                                    startActivity(activity, CompositeActivity.class, changeThetaConnectStatus, cameraOptions);
                                }
                                if (finishFlagCache) {
                                    activity.finish();
                                }
                            } else {
                                ((CompositeActivity) activity).changeToWaitingScreen(false);
                            }
                            break;
                        // Same fallback as composite when bracket is unsupported. Otherwise the
                        // saved auto bracket settings are loaded into the options, except under
                        // my-setting, which keeps the camera's bracket values. An open bracket
                        // screen is reset through resetCapturing.
                        case BRACKET:
                            if (!(activity instanceof BracketModeActivity)) {
                                if (!cameraFirmVersion.canDoBracket()) {
                                    SharedPreferences.Editor editor = pref.edit();
                                    editor.putInt(
                                            "SHARED_PREFERENCE_KEY_STILL_CAPTURE_MODE",
                                            AppShootingMethod.NORMAL.getStillCaptureMode());
                                    editor.commit();
                                    startActivity(activity, ShootingActivity.class, changeThetaConnectStatus, cameraOptions);
                                } else {
                                    if (appFunction != AppFunction.MY_SETTING) {
                                        cameraOptions.setAutoBracket(PrefSettingOptionsUtil.loadAutoBracket(pref, cameraFirmVersion));
                                    }
                                    startActivity(activity, BracketModeActivity.class, changeThetaConnectStatus, cameraOptions);
                                }
                                if (finishFlagCache) {
                                    activity.finish();
                                }
                            } else {
                                ((BracketModeActivity)activity).resetCapturing(false);
                            }
                            break;
                    }
                } else if (captureMode != null) {
                    // Reached for a capture mode that maps to something other than video, image or
                    // preset. A null mode shows nothing here.
                    Toast.makeText(context, context.getString(R.string.text_failed_to_start_camera_by_live_streaming), Toast.LENGTH_LONG).show();
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sync routing overload. It takes capture mode and function from the given status and passes
     * that status unchanged to the target. It makes the same method choice as the async overload,
     * with these differences. Capture mode is written into the options first. A null or unmapped
     * capture mode shows the failure toast. SC2 screens are not sent through changePresetMode. An
     * interval, composite or bracket screen that is already open is left as it is.
     */
    private static void choiceShootingActivity(Activity activity, ThetaConnectStatus thetaConnectStatus, boolean finishFlag, Options cameraOptions) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("RICOH_THETA", Context.MODE_PRIVATE);
        final Context context = activity.getApplicationContext();
        CameraFirmVersion cameraFirmVersion = thetaConnectStatus.getCameraFirmVersion();
        final boolean stillTimeShiftResult = (cameraFirmVersion.canDoStillTimeShift()
                && sharedPreferences.getBoolean("SHARED_PREFERENCE_KEY_STILL_TIME_SHIFT", false));
        AppCaptureMode captureMode = AppCaptureMode.getFromValue(thetaConnectStatus.getCaptureMode());
        if (captureMode == AppCaptureMode.VIDEO) {
            if (!(activity instanceof MovieActivity)) {
                startActivity(activity, MovieActivity.class, thetaConnectStatus, cameraOptions);
                if (finishFlag) {
                    activity.finish();
                }
            } else {
                ((MovieActivity) activity).changeToWaitingScreen(false);
            }
        } else if (captureMode == AppCaptureMode.IMAGE || captureMode == AppCaptureMode.PRESET) {
            // Gives the target screen the firmware-specific capture mode value, even when the
            // options came in with the camera's own string.
            cameraOptions.setCaptureMode(captureMode.getValue(cameraFirmVersion));
            AppFunction appFunction = AppFunction.getFromValue(thetaConnectStatus.getFunction());
            AppShootingMethod shootingMethod;
            // The function comes from the status, not from the options. For the my-setting path
            // that calls this, it is the camera's function from the original status, while the
            // options were already set to the app's function.
            if (appFunction.isMySettingMode()) {
                shootingMethod = AppShootingMethod.getFromValue(cameraOptions.getShootingMethod());
            } else {
                int stillCaptureMode = sharedPreferences.getInt("SHARED_PREFERENCE_KEY_STILL_CAPTURE_MODE",
                        AppShootingMethod.NORMAL.getStillCaptureMode());
                shootingMethod = AppShootingMethod.getFromStillCaptureMode(stillCaptureMode);
                // Preset keeps only interval and animation photo; any other saved method, such as
                // bracket or composite, becomes normal.
                if (captureMode == AppCaptureMode.PRESET
                        && shootingMethod != AppShootingMethod.INTERVAL && shootingMethod != AppShootingMethod.ANIMATION_PHOTO) {
                    shootingMethod = AppShootingMethod.NORMAL;
                }
            }
            // Same SC2B rules as the async overload: room time shift first, then interval becomes
            // self-timer or normal by exposure delay, then the room-key method outside room in
            // image mode.
            if (cameraFirmVersion.isSC2B()) {
                if (cameraFirmVersion.isRoom(cameraOptions)) {
                    if (stillTimeShiftResult) {
                        shootingMethod = AppShootingMethod.TIME_SHIFT;
                    }
                    if (shootingMethod == AppShootingMethod.INTERVAL) {
                        shootingMethod = cameraOptions.getExposureDelay() > 0 ?
                                AppShootingMethod.SELF_TIMER :
                                AppShootingMethod.NORMAL;
                    }
                } else if (captureMode == AppCaptureMode.IMAGE) {
                    if (!appFunction.isMySettingMode()) {
                        String previousShootingMethod = sharedPreferences.getString(
                                "SHARED_PREFERENCE_KEY_SHOOTING_METHOD_FROM_ROOM",
                                shootingMethod.getValue());
                        shootingMethod = AppShootingMethod.getFromValue(previousShootingMethod);
                    }
                }
                cameraOptions.setShootingMethod(shootingMethod.getValue());
            }
            switch (shootingMethod) {
                case NORMAL:
                case SELF_TIMER:
                case TIME_SHIFT:
                case ANIMATION_PHOTO:
                    // Only the single-shot screen is refreshed when already open; its waiting view
                    // is reset.
                    if (!(activity instanceof ShootingActivity)) {
                        startActivity(activity, ShootingActivity.class, thetaConnectStatus, cameraOptions);
                        if (finishFlag) {
                            activity.finish();
                        }
                    } else {
                        ((ShootingActivity) activity).changeToWaitingScreen(false);
                    }
                    break;
                case INTERVAL:
                case FIXED_INTERVAL:
                case MOVE_INTERVAL:
                    if (!(activity instanceof IntervalActivity)) {
                        startActivity(activity, IntervalActivity.class, thetaConnectStatus, cameraOptions);
                        if (finishFlag) {
                            activity.finish();
                        }
                    }
                    break;
                case COMPOSITE:
                    if (!(activity instanceof CompositeActivity)) {
                        // Composite unsupported: the saved mode is reset to normal and committed,
                        // then the single-shot screen starts.
                        if (!cameraFirmVersion.canDoComposite()) {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putInt(
                                    "SHARED_PREFERENCE_KEY_STILL_CAPTURE_MODE",
                                    AppShootingMethod.NORMAL.getStillCaptureMode());
                            editor.commit();
                            startActivity(activity, ShootingActivity.class, thetaConnectStatus, cameraOptions);
                        } else {
                            startActivity(activity, CompositeActivity.class, thetaConnectStatus, cameraOptions);
                        }
                        if (finishFlag) {
                            activity.finish();
                        }
                    }
                    break;
                case BRACKET:
                    if (!(activity instanceof BracketModeActivity)) {
                        if (!cameraFirmVersion.canDoBracket()) {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putInt(
                                    "SHARED_PREFERENCE_KEY_STILL_CAPTURE_MODE",
                                    AppShootingMethod.NORMAL.getStillCaptureMode());
                            editor.commit();
                            startActivity(activity, ShootingActivity.class, thetaConnectStatus, cameraOptions);
                        } else {
                            // Auto bracket settings come from preferences except under my-setting,
                            // where the options already hold the camera's bracket values.
                            if (appFunction != AppFunction.MY_SETTING) {
                                cameraOptions.setAutoBracket(PrefSettingOptionsUtil.loadAutoBracket(sharedPreferences, cameraFirmVersion));
                            }
                            startActivity(activity, BracketModeActivity.class, thetaConnectStatus, cameraOptions);
                        }
                        if (finishFlag) {
                            activity.finish();
                        }
                    }
                    break;
            }
        } else {
            // Covers video, image and preset misses alike, including a capture mode that maps to
            // null.
            Toast.makeText(context, context.getString(R.string.text_failed_to_start_camera_by_live_streaming), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reports the outcome of the async entry point. onStartActivity follows the routing call, and
     * onError follows a failed option request. Neither is called when the capture mode cannot be
     * mapped or the function is not handled.
     */
    public interface CallBack {
        void onStartActivity();

        void onError();
    }
}
