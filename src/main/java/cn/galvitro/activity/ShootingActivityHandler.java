/*
 * Picks and opens the capture screen that matches the camera's capture mode and shooting method,
 * or tells the current screen to return to its waiting state when it already is that screen. Some
 * entry points first ask the camera for its state with GetStateAsyncTask and build a fresh
 * ThetaConnectStatus from it. Others first fetch options with GetOptionsAsyncTask and merge them
 * with values stored in shared preferences. Both routing paths read, and may rewrite, the same
 * still-capture-mode preference key, and fall back to the normal shooting screen when the firmware
 * lacks composite or bracket support. Each new screen receives the status and options as intent
 * extras.
 */
package cn.galvitro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.galvitro.R;
import cn.galvitro.camera.settingvalue.AppCaptureMode;
import cn.galvitro.camera.settingvalue.AppExposureDelay;
import cn.galvitro.camera.settingvalue.AppFunction;
import cn.galvitro.camera.settingvalue.AppMySettingMode;
import cn.galvitro.camera.settingvalue.AppShootingMethod;
import cn.galvitro.connectiontask.GetOptionsAsyncTask;
import cn.galvitro.connectiontask.GetStateAsyncTask;
import cn.galvitro.connectiontask.ThetaCommandResult;
import cn.galvitro.entity.CameraFirmVersion;
import cn.galvitro.entity.ThetaConnectStatus;
import cn.galvitro.util.PrefSettingOptionsUtil;

import com.galvitro.thetalibrary.http.entity.OptionNames;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.thetalibrary.http.entity.State;

/**
 * Stateless helper: every member is static. The caller's Activity is both the source of the Intent
 * and the test for whether a screen change is needed at all.
 */
public class ShootingActivityHandler {

    /**
     * Reads the camera state before routing, and finishes the calling activity only when a
     * different screen is actually launched.
     */
    public static void changeShootingActivity(Activity activity, Options options, CameraFirmVersion cameraFirmVersion) {
        choiceShootingActivity(activity, true, options, cameraFirmVersion);
    }

    /**
     * Routes at once from the given state without a camera request; the same options object goes
     * into the status and is also passed separately, so both carry identical values.
     */
    public static void changeShootingActivity(Activity activity, State state, Options options, CameraFirmVersion cameraFirmVersion) {
        ThetaConnectStatus thetaConnectStatus = new ThetaConnectStatus();
        thetaConnectStatus.setState(state);
        thetaConnectStatus.setOptions(options);
        thetaConnectStatus.setCameraFirmVersion(cameraFirmVersion);
        choiceShootingActivity(activity, thetaConnectStatus, true, options);
    }

    /**
     * Same as the three-argument change method, except the calling activity is left running after
     * the new screen opens.
     */
    public static void startShootingActivity(Activity activity, Options options, CameraFirmVersion cameraFirmVersion) {
        choiceShootingActivity(activity, false, options, cameraFirmVersion);
    }



    /**
     * Fetches the options the camera's current function needs, merges them with stored settings,
     * routes with isFinish false, and then reports through callBack, which may be null. Results
     * arrive asynchronously, so this returns before any screen opens.
     */
    public static void startShootingActivity(final Activity activity, final ThetaConnectStatus thetaConnectStatus, final CallBack callBack) {

        final Context context = activity.getApplicationContext();
        final SharedPreferences pref = context.getSharedPreferences(
                "RICOH_THETA",
                Context.MODE_PRIVATE);

        AppFunction appFunction = AppFunction.getFromValue(thetaConnectStatus.getFunction());
        final AppCaptureMode appCaptureMode = AppCaptureMode.getFromValue(thetaConnectStatus.getCaptureMode());
        final AppMySettingMode appMySettingMode;
        try {
            // A capture mode with no my-setting counterpart ends here after a toast; neither
            // callback method is called in that case.
            appMySettingMode = AppMySettingMode.getFormCaptureMode(appCaptureMode);
        } catch (AppMySettingMode.InvalidCaptureModeException e) {
            Toast.makeText(context,
                    context.getString(R.string.text_failed_to_start_camera_by_live_streaming),
                    Toast.LENGTH_LONG).show();
            return;
        }
        final CameraFirmVersion firmVersion = thetaConnectStatus.getCameraFirmVersion();

        // Any function other than NORMAL, SELF_TIMER or MY_SETTING starts no request and calls
        // neither callback.
        switch (appFunction) {

            case NORMAL:
            case SELF_TIMER:
                // Only exposure delay and file format are read from the camera here; everything
                // else comes from preferences inside onComplete.
                final OptionNames optionNames = new OptionNames()
                        .exposureDelay()
                        .fileFormat();
                // The ISO auto high limit is requested only when this firmware keeps it across
                // power cycles.
                if (firmVersion.isIsoAutoLimitNonVolatile()) {
                    optionNames.isoAutoHighLimit();
                }

                final GetOptionsAsyncTask getOptionsAsyncTaskNS = new GetOptionsAsyncTask(context, optionNames,
                        new GetOptionsAsyncTask.CallBackTask() {

                            @Override
                            public void onComplete(Options options) {
                                Options newOptions;
                                // Stored still or movie settings form the base that the camera
                                // values are layered onto.
                                if (appCaptureMode == AppCaptureMode.IMAGE) {
                                    newOptions = PrefSettingOptionsUtil.loadShootingOptions(pref, firmVersion);
                                } else {
                                    newOptions = PrefSettingOptionsUtil.loadMovieOptions(pref, firmVersion);
                                }
                                Integer exposureDelay = options.getExposureDelay();
                                // A positive camera delay overrides the stored one, so a camera
                                // reporting 0 keeps the stored delay. For example, a camera value
                                // of 5 is copied, while 0 leaves the preference value in place.
                                if (exposureDelay > 0) {
                                    newOptions.setExposureDelay(options.getExposureDelay());
                                }
                                // The shooting method comes from the stored still capture mode,
                                // defaulting to NORMAL when the key is absent.
                                AppShootingMethod appShootingMethod = AppShootingMethod.getFromStillCaptureMode(
                                        pref.getInt("SHARED_PREFERENCE_KEY_STILL_CAPTURE_MODE",
                                                AppShootingMethod.NORMAL.getStillCaptureMode()));
                                newOptions.setShootingMethod(appShootingMethod.getValue());
                                // File format is always taken from the camera, never from
                                // preferences.
                                newOptions.setFileFormat(options.getFileFormat());
                                // Auto bracket settings are loaded only when the bracket method is
                                // selected.
                                if (appShootingMethod == AppShootingMethod.BRACKET) {
                                    newOptions.setAutoBracket(PrefSettingOptionsUtil.loadAutoBracket(pref, firmVersion));
                                }
                                // The merged options are written back under image or movie
                                // settings, chosen by the my-setting mode rather than the capture
                                // mode.
                                if (appMySettingMode == AppMySettingMode.IMAGE) {
                                    PrefSettingOptionsUtil.updateShootingOptions(pref, newOptions, firmVersion);
                                } else {
                                    PrefSettingOptionsUtil.updateMovieOptions(pref, newOptions, firmVersion);
                                }
                                // The status handed on is the one passed in, so routing uses its
                                // capture mode and function, while the merged options travel as
                                // the options extra.
                                choiceShootingActivity(activity, thetaConnectStatus, false, newOptions);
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
                        });
                getOptionsAsyncTaskNS.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;

            case MY_SETTING:
                OptionNames optionNames2;
                // My-setting mode needs the full still or movie option set, because the camera's
                // values are used as they are, without preference merging.
                if (appMySettingMode.isImage()) {
                    optionNames2 = new OptionNames().allStillOptions(true);
                } else {
                    optionNames2 = new OptionNames().allMovieOptions(true);
                }
                final GetOptionsAsyncTask getOptionsAsyncTask = new GetOptionsAsyncTask(context, optionNames2,
                        new GetOptionsAsyncTask.CallBackTask() {

                            @Override
                            public void onComplete(Options options) {
                                // Capture mode and function are stamped onto the fetched options
                                // so that the extras given to the next screen carry them; the
                                // capture mode value depends on the firmware.
                                options.setCaptureMode(appCaptureMode.getValue(firmVersion));
                                options.setFunction(appFunction.getValue());
                                choiceShootingActivity(activity, thetaConnectStatus, false, options);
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
                        });
                getOptionsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;

            default:
                //nothing
                break;
        }
    }

    /**
     * Requests the current state, copies capture status and battery from it, and copies capture
     * mode, exposure delay and function from options into a fresh status, then routes. If the
     * request fails, nothing is shown and no screen changes.
     */
    private static void choiceShootingActivity(final Activity activity,
                                               final boolean isFinish,
                                               final Options options,
                                               final CameraFirmVersion cameraFirmVersion) {

        final SharedPreferences pref = activity.getSharedPreferences(
                "RICOH_THETA",
                activity.MODE_PRIVATE);
        final Context context = activity.getApplicationContext();
        GetStateAsyncTask getStateAsyncTask = new GetStateAsyncTask(
                context, new GetStateAsyncTask.CallBackTask() {

            @Override
            public void onComplete(State state) {
                String captureStatus = state.getCaptureStatus();
                String batteryState = state.getBatteryState();
                float batteryLevel = state.getBatteryLevel();
                String captureMode = options.getCaptureMode();
                Integer exposureDelay = options.getExposureDelay();
                AppFunction appFunction = AppFunction.getFromValue(options.getFunction());
                // A missing delay becomes the OFF delay, so the new status always holds a value.
                if (exposureDelay == null) {
                    exposureDelay = AppExposureDelay.OFF.getExposureDelay();
                }

                // Only these fields are filled in from state and options; every other field of the
                // status keeps whatever the constructor gives it.
                final ThetaConnectStatus thetaConnectStatus = new ThetaConnectStatus();
                thetaConnectStatus.getOptions().setExposureDelay(exposureDelay);
                thetaConnectStatus.getOptions().setCaptureMode(captureMode);
                thetaConnectStatus.getOptions().setFunction(appFunction.getValue());
                thetaConnectStatus.getState().setCaptureStatus(captureStatus);
                thetaConnectStatus.getState().setBatteryState(batteryState);
                thetaConnectStatus.getState().setBatteryLevel(batteryLevel);
                thetaConnectStatus.setCameraFirmVersion(cameraFirmVersion);

                AppCaptureMode appCaptureMode = AppCaptureMode.getFromValue(captureMode);
                if (appCaptureMode == AppCaptureMode.VIDEO) {
                    // Already being the movie screen means no new activity is started; that screen
                    // just leaves its waiting view.
                    if (!(activity instanceof MovieActivity)) {
                        startActivity(activity, MovieActivity.class,
                                thetaConnectStatus, options);
                        if (isFinish) {
                            activity.finish();
                        }
                    } else {
                        MovieActivity movieActivity = (MovieActivity) activity;
                        movieActivity.changeToWaitingScreen(false);
                    }
                } else if (appCaptureMode == AppCaptureMode.IMAGE) {
                    // My-setting mode takes the method from the options; other functions take it
                    // from the stored still capture mode, defaulting to NORMAL.
                    AppShootingMethod appShootingMethod = appFunction.isMySettingMode()?
                            AppShootingMethod.getFromValue(options.getShootingMethod())
                            : AppShootingMethod.getFromStillCaptureMode(
                            pref.getInt("SHARED_PREFERENCE_KEY_STILL_CAPTURE_MODE", AppShootingMethod.NORMAL.getStillCaptureMode()));
                    // There is no default case, so a method outside these five opens nothing.
                    switch (appShootingMethod) {

                        case NORMAL:
                        case SELF_TIMER:
                            if (!(activity instanceof ShootingActivity)) {
                                startActivity(activity, ShootingActivity.class,
                                        thetaConnectStatus, options);
                                if (isFinish) {
                                    activity.finish();
                                }
                            } else {
                                ShootingActivity shootingActivity =
                                        (ShootingActivity) activity;
                                shootingActivity.changeToWaitingScreen(false);
                            }
                            break;

                        case INTERVAL:
                            if (!(activity instanceof IntervalActivity)) {
                                startActivity(activity, IntervalActivity.class,
                                        thetaConnectStatus, options);
                                if (isFinish) {
                                    activity.finish();
                                }
                            } else {
                                IntervalActivity intervalActivity =
                                        (IntervalActivity) activity;
                                intervalActivity.changeToWaitingScreen(false);
                            }
                            break;

                        case COMPOSITE:
                            if (!(activity instanceof CompositeActivity)) {

                                // Without composite support, the stored mode is reset to NORMAL so
                                // that later reads agree with the plain shooting screen opened
                                // instead.
                                if (cameraFirmVersion.canDoComposite()) {
                                    startActivity(activity, CompositeActivity.class,
                                            thetaConnectStatus, options);
                                } else {
                                    SharedPreferences.Editor edit = pref.edit();
                                    edit.putInt("SHARED_PREFERENCE_KEY_STILL_CAPTURE_MODE",
                                            AppShootingMethod.NORMAL.getStillCaptureMode());
                                    // commit() writes synchronously before the fallback screen is
                                    // started.
                                    edit.commit();
                                    startActivity(activity, ShootingActivity.class,
                                            thetaConnectStatus, options);
                                }
                                if (isFinish) {
                                    activity.finish();
                                }
                            } else {
                                CompositeActivity compositeActivity =
                                        (CompositeActivity) activity;
                                compositeActivity.changeToWaitingScreen(
                                        false);

                            }
                            break;

                        case BRACKET:
                            if (!(activity instanceof BracketModeActivity)) {

                                if (cameraFirmVersion.canDoBracket()) {
                                    // Outside MY_SETTING, stored auto bracket values replace those
                                    // in options; in MY_SETTING the values already in options are
                                    // kept.
                                    if (appFunction != AppFunction.MY_SETTING) {
                                        options.setAutoBracket(PrefSettingOptionsUtil.loadAutoBracket(pref, cameraFirmVersion));
                                    }
                                    startActivity(activity, BracketModeActivity.class,
                                            thetaConnectStatus, options);

                                } else {
                                    SharedPreferences.Editor edit = pref.edit();
                                    edit.putInt("SHARED_PREFERENCE_KEY_STILL_CAPTURE_MODE",
                                            AppShootingMethod.NORMAL.getStillCaptureMode());
                                    edit.commit();
                                    startActivity(activity, ShootingActivity.class,
                                            thetaConnectStatus, options);
                                }
                                if (isFinish) {
                                    activity.finish();
                                }
                            } else {
                                BracketModeActivity bracketActivity =
                                        (BracketModeActivity) activity;
                                // The bracket screen is reset through resetCapturing rather than
                                // changeToWaitingScreen.
                                bracketActivity.resetCapturing(false);

                            }
                            break;
                    }
                } else if (appCaptureMode != null) {
                    Toast.makeText(context,
                            context.getString(R.string.text_failed_to_start_camera_by_live_streaming),
                            Toast.LENGTH_LONG).show();
                }
            }

            // Errors are ignored, so a failed state request leaves the current screen as it is.
            @Override
            public void onError(ThetaCommandResult result) {

            }
        });
        // The thread-pool executor lets this request run alongside other AsyncTasks instead of
        // queueing on the serial default executor.
        getStateAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Routes immediately from the given status without a camera request. Capture mode and function
     * are read from the status, and the shooting method is read from the options only in
     * my-setting mode.
     */
    private static void choiceShootingActivity(final Activity activity,
                                               final ThetaConnectStatus thetaConnectStatus,
                                               final boolean isFinish,
                                               final Options options) {

        final SharedPreferences pref = activity.getSharedPreferences(
                "RICOH_THETA",
                activity.MODE_PRIVATE);
        final Context context = activity.getApplicationContext();

        final CameraFirmVersion cameraFirmVersion = thetaConnectStatus.getCameraFirmVersion();
        AppCaptureMode appCaptureMode = AppCaptureMode.getFromValue(thetaConnectStatus.getCaptureMode());
        // Unlike the state-fetching overload, the VIDEO branch here still resets an existing movie
        // screen, but the interval, composite and bracket branches below do nothing when the
        // caller already is that screen.
        if (appCaptureMode == AppCaptureMode.VIDEO) {
            if (!(activity instanceof MovieActivity)) {
                startActivity(activity, MovieActivity.class,
                        thetaConnectStatus, options);
                if (isFinish) {
                    activity.finish();
                }
            } else {
                MovieActivity movieActivity = (MovieActivity) activity;
                movieActivity.changeToWaitingScreen(false);
            }
        } else if (appCaptureMode == AppCaptureMode.IMAGE) {
            AppFunction appFunction = AppFunction.getFromValue(thetaConnectStatus.getFunction());
            AppShootingMethod appShootingMethod = appFunction.isMySettingMode()?
                                                AppShootingMethod.getFromValue(options.getShootingMethod())
                                                : AppShootingMethod.getFromStillCaptureMode(
                                                    pref.getInt("SHARED_PREFERENCE_KEY_STILL_CAPTURE_MODE", AppShootingMethod.NORMAL.getStillCaptureMode()));
            switch (appShootingMethod) {

                case NORMAL:
                case SELF_TIMER:
                    if (!(activity instanceof ShootingActivity)) {
                        startActivity(activity, ShootingActivity.class,
                                thetaConnectStatus, options);
                        if (isFinish) {
                            activity.finish();
                        }
                    } else {
                        ShootingActivity shootingActivity =
                                (ShootingActivity) activity;
                        shootingActivity.changeToWaitingScreen(false);
                    }
                    break;

                case INTERVAL:
                    if (!(activity instanceof IntervalActivity)) {
                        startActivity(activity, IntervalActivity.class,
                                thetaConnectStatus, options);
                        if (isFinish) {
                            activity.finish();
                        }
                    }
                    break;

                case COMPOSITE:
                    if (!(activity instanceof CompositeActivity)) {

                        // Same fallback as the other overload: firmware without composite support
                        // resets the stored mode to NORMAL and opens the plain shooting screen.
                        if (cameraFirmVersion.canDoComposite()) {
                            startActivity(activity, CompositeActivity.class,
                                    thetaConnectStatus, options);
                        } else {
                            SharedPreferences.Editor edit = pref.edit();
                            edit.putInt("SHARED_PREFERENCE_KEY_STILL_CAPTURE_MODE",
                                    AppShootingMethod.NORMAL.getStillCaptureMode());
                            edit.commit();
                            startActivity(activity, ShootingActivity.class,
                                    thetaConnectStatus, options);
                        }
                        if (isFinish) {
                            activity.finish();
                        }
                    }
                    break;

                case BRACKET:
                    if (!(activity instanceof BracketModeActivity)) {

                        // MY_SETTING keeps the auto bracket values carried in options; other
                        // functions load them from preferences first.
                        if (cameraFirmVersion.canDoBracket()) {
                            if (appFunction != AppFunction.MY_SETTING) {
                                options.setAutoBracket(PrefSettingOptionsUtil.loadAutoBracket(pref, cameraFirmVersion));
                            }
                            startActivity(activity, BracketModeActivity.class,
                                    thetaConnectStatus, options);

                        } else {
                            SharedPreferences.Editor edit = pref.edit();
                            edit.putInt("SHARED_PREFERENCE_KEY_STILL_CAPTURE_MODE",
                                    AppShootingMethod.NORMAL.getStillCaptureMode());
                            edit.commit();
                            startActivity(activity, ShootingActivity.class,
                                    thetaConnectStatus, options);
                        }
                        if (isFinish) {
                            activity.finish();
                        }
                    }
                    break;
            }
        } else {
            // Any mode other than IMAGE or VIDEO, including null, shows the live-streaming failure
            // toast.
            Toast.makeText(context,
                    context.getString(R.string.text_failed_to_start_camera_by_live_streaming),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens nextActivity with the status and options as extras. Because putExtra accepts them,
     * both types are Serializable or Parcelable.
     */
    private static void startActivity(Activity activity,
                                      Class<? extends Activity> nextActivity,
                                      ThetaConnectStatus thetaConnectStatus,
                                      Options options) {
        final Intent intent = new Intent(activity, nextActivity);
        // With CLEAR_TOP and SINGLE_TOP together, an instance of the target already on the back
        // stack has the activities above it cleared and receives the intent through onNewIntent
        // instead of being recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("KEY_THETA_STATUS", thetaConnectStatus);
        intent.putExtra("KEY_CURRENT_OPTIONS", options);
        activity.startActivity(intent);
    }

    /**
     * Reports the outcome of the option-fetching start method: onStartActivity after routing has
     * been started, and onError when the option request fails.
     */
    public interface CallBack {
        void onStartActivity();

        void onError();
    }
}
