/*
 * Lets the user save the current shooting options to the camera as a stored setting for image or
 * video mode, load the stored one back, or delete it. onCreate reads the options passed in the
 * launching intent, derives the mode from their capture mode, copies a subset chosen by exposure
 * program and shooting method into mySettingOptions, then asks the camera whether a stored setting
 * exists so the load and delete rows can be enabled. Each row runs its connection task on the
 * thread pool. The task callbacks toggle row enablement and set the activity result handed back to
 * the caller. Connection loss or a task error shows a toast and closes the screen.
 */
package com.galvitro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import cn.galvitro.R;
import com.galvitro.camera.settingvalue.AppCaptureMode;
import com.galvitro.camera.settingvalue.AppExposureProgram;
import com.galvitro.camera.settingvalue.AppFilterOption;
import com.galvitro.camera.settingvalue.AppFunction;
import com.galvitro.camera.settingvalue.AppIntervalZenith;
import com.galvitro.camera.settingvalue.AppMySettingMode;
import com.galvitro.camera.settingvalue.AppShootingMethod;
import com.galvitro.connectiontask.ChangeMySettingModeTask;
import com.galvitro.connectiontask.DeleteMySettingTask;
import com.galvitro.connectiontask.GetMySettingTask;
import com.galvitro.connectiontask.SetFullParamMySettingTask;
import com.galvitro.connectiontask.StartCaptureTask;
import com.galvitro.connectiontask.ThetaCommandResult;
import com.galvitro.entity.CameraFirmVersion;
import com.galvitro.entity.ShootIntentDefine;
import com.galvitro.entity.ThetaConnectStatus;
import com.galvitro.eventlistener.OnActivityStartListener;
import com.galvitro.receiver.ThetaEventReceiver;
import com.galvitro.thetalibrary.http.entity.AutoBracket;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.util.FirebaseTracking;
import com.galvitro.util.PrefSettingOptionsUtil;
import com.galvitro.view.SettingRow;

public class MySettingManagerActivity extends ThetaBaseActivity {
    private SettingRow setMySettingRow;
    private SettingRow getMySettingRow;
    private SettingRow deleteMySettingRow;
    /**
     * Payload sent on save; it starts empty, so only the fields onCreate explicitly copies from
     * currentOptions reach the camera.
     */
    private Options mySettingOptions = new Options();
    private Options currentOptions;
    /**
     * Assigned near the end of onCreate. The row click handlers read it only when clicked, which
     * happens after onCreate has returned.
     */
    private AppMySettingMode mySettingMode;



    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_setting_manager);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Default result, so leaving without a successful load or delete tells the caller nothing
        // changed; only the load and delete callbacks replace it.
        setResult(ShootIntentDefine.RESULT_MY_SETTING_NO_CHANGE);
        // Kept for the interval-zenith check in the image branch further down.
        CameraFirmVersion cameraFirmVersion = new CameraFirmVersion();

        setMySettingRow = (SettingRow) findViewById(R.id.row_my_setting_set);
        // The options are dereferenced right away, so the caller must supply this extra, as
        // innerStartView does.
        currentOptions = getIntent().getParcelableExtra("KEY_CURRENT_OPTIONS");
        // Saving is unavailable when the current shooting method is animation photo and the
        // firmware check reports a Z1 body.
        if (AppShootingMethod.ANIMATION_PHOTO.getValue().equals(currentOptions.getShootingMethod()) &&
                new CameraFirmVersion().isZ1()) {
            setMySettingRow.setEnabled(false);
        }
        setMySettingRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Sends mySettingOptions for the current mode. On success a stored setting now
                // exists, so loading and deleting become possible.
                SetFullParamMySettingTask setFullParamMySettingTask = new SetFullParamMySettingTask(
                        MySettingManagerActivity.this.getApplicationContext(),
                        MySettingManagerActivity.this.getFragmentManager(),
                        mySettingMode, mySettingOptions, new SetFullParamMySettingTask.CallBack() {
                    @Override
                    public void onComplete() {
                        getMySettingRow.setEnabled(true);
                        deleteMySettingRow.setEnabled(true);
                        Toast.makeText(getApplicationContext(),R.string.label_my_setting_success, Toast.LENGTH_LONG).show();
                        FirebaseTracking.track(
                                getApplicationContext(),
                                "mysetting_registered",
                                null);
                    }

                    @Override
                    public void onError(ThetaCommandResult result) {
                        // On failure the screen closes, and the caller receives whatever result
                        // was last set.
                        failedToConnectToast.show();
                        finish();
                    }
                });
                setFullParamMySettingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        getMySettingRow = (SettingRow) findViewById(R.id.row_my_setting_get);
        getMySettingRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Fetches the stored setting for the mode and returns it to the caller. The screen
                // stays open, so the caller only receives it once the user leaves.
                ChangeMySettingModeTask changeMySettingModeTask = new ChangeMySettingModeTask(
                        MySettingManagerActivity.this.getApplicationContext(), MySettingManagerActivity.this.getFragmentManager(),
                        mySettingMode, new ChangeMySettingModeTask.CallBack() {
                    @Override
                    public void onComplete(Options options) {
                        // Marks the returned options as coming from the stored-setting function
                        // and stamps the mode's capture mode, so the caller can apply them as a
                        // complete setting.
                        options.setFunction(AppFunction.MY_SETTING.getValue());
                        options.setCaptureMode(mySettingMode.getMode());


                        deleteMySettingRow.setEnabled(true);
                        Intent returnIntent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("KEY_MY_SETTING", options);
                        returnIntent.putExtras(bundle);
                        setResult(ShootIntentDefine.RESULT_MY_SETTING, returnIntent);
                        FirebaseTracking.track(
                                getApplicationContext(),
                                "mysetting_loaded",
                                null);
                    }

                    @Override
                    public void onError(ThetaCommandResult result) {
                        failedToConnectToast.show();
                        finish();
                    }
                });
                changeMySettingModeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        deleteMySettingRow = (SettingRow) findViewById(R.id.row_my_setting_delete);
        // The delete row gets a red text colour when enabled and the disabled colour otherwise.
        deleteMySettingRow.setTextColor(R.color.setting_row_red_text, R.color.text_item_disable);
        deleteMySettingRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Removes the stored setting for the mode; afterwards nothing can be loaded or
                // deleted, so both rows are disabled.
                DeleteMySettingTask deleteMySettingTask = new DeleteMySettingTask(MySettingManagerActivity.this.getApplicationContext(),
                        MySettingManagerActivity.this.getFragmentManager(),
                        mySettingMode,
                        new DeleteMySettingTask.CallBack() {
                            @Override
                            public void onComplete() {
                                getMySettingRow.setEnabled(false);
                                deleteMySettingRow.setEnabled(false);
                                SharedPreferences settings = MySettingManagerActivity.this.getSharedPreferences(
                                        "RICOH_THETA", Context.MODE_PRIVATE);
                                Options options;
                                // With no stored setting left, the caller receives fallback
                                // options rebuilt from the locally saved preferences: the
                                // still-image set for IMAGE, and the movie set for any other mode.
                                if (mySettingMode == AppMySettingMode.IMAGE) {
                                    options = PrefSettingOptionsUtil.loadShootingSetOptions(
                                            settings, new CameraFirmVersion());
                                }else{
                                    options = PrefSettingOptionsUtil.loadMovieOptions(
                                            settings, new CameraFirmVersion());
                                }
                                Intent returnIntent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("KEY_MY_SETTING", options);
                                returnIntent.putExtras(bundle);
                                setResult(ShootIntentDefine.RESULT_MY_SETTING, returnIntent);
                                Toast.makeText(getApplicationContext(),
                                        R.string.text_complete_delete_my_setting, Toast.LENGTH_LONG).show();
                                FirebaseTracking.track(
                                        getApplicationContext(),
                                        "mysetting_deleted",
                                        null);
                            }

                            @Override
                            public void onError(ThetaCommandResult result) {
                                failedToConnectToast.show();
                                finish();
                            }
                        });
                deleteMySettingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        // Reads the same extra as earlier, so currentOptions holds the same value as before.
        currentOptions = getIntent().getParcelableExtra("KEY_CURRENT_OPTIONS");
        try {
            // Capture modes with no stored-setting equivalent make the constructor throw; the
            // screen then closes before anything is copied or the camera is queried.
            mySettingMode = AppMySettingMode.getFormCaptureMode(AppCaptureMode.getFromValue(currentOptions.getCaptureMode()));
        } catch (AppMySettingMode.InvalidCaptureModeException e) {
            finish();
            return;
        }

        //Setting
        switch (AppExposureProgram.getFromValue(currentOptions.getExposureProgram())) {
            case FULL_MANUAL:
                mySettingOptions.setIso(currentOptions.getIso());
                mySettingOptions.setShutterSpeed(currentOptions.getShutterSpeed());
                mySettingOptions.setApertureValue(currentOptions.getApertureValue());
                mySettingOptions.setFilter(AppFilterOption.FILTER_OFF.getValue());
                mySettingOptions.setWhiteBalance(currentOptions.getWhiteBalance());
                break;
            case PRIORITY_APERTURE:
                mySettingOptions.setApertureValue(currentOptions.getApertureValue());
                mySettingOptions.setFilter(AppFilterOption.FILTER_OFF.getValue());
                mySettingOptions.setExposureCompensation(currentOptions.getExposureCompensation());
                mySettingOptions.setWhiteBalance(currentOptions.getWhiteBalance());
                break;
            case PRIORITY_SHUTTER:
                mySettingOptions.setShutterSpeed(currentOptions.getShutterSpeed());
                mySettingOptions.setFilter(AppFilterOption.FILTER_OFF.getValue());
                mySettingOptions.setExposureCompensation(currentOptions.getExposureCompensation());
                mySettingOptions.setWhiteBalance(currentOptions.getWhiteBalance());
                break;
            case PRIORITY_ISO:
                mySettingOptions.setIso(currentOptions.getIso());
                mySettingOptions.setFilter(AppFilterOption.FILTER_OFF.getValue());
                mySettingOptions.setExposureCompensation(currentOptions.getExposureCompensation());
                mySettingOptions.setWhiteBalance(currentOptions.getWhiteBalance());
                break;
            case AUTO:
                mySettingOptions.setFilter(currentOptions.getFilter());
                mySettingOptions.setExposureCompensation(currentOptions.getExposureCompensation());
                mySettingOptions.setWhiteBalance(currentOptions.getWhiteBalance());
                break;
        }


        //Shooting item
        switch (mySettingMode) {
            case IMAGE:
                // Only still-image mode has shooting-method-specific fields.
                AppShootingMethod shootingMethod = AppShootingMethod.getFromValue(currentOptions.getShootingMethod());
                switch (shootingMethod) {
                    // All three interval variants copy the shot count and interval and force the
                    // filter off, overriding a filter an AUTO program may have copied above.
                    case INTERVAL:
                    case FIXED_INTERVAL:
                    case MOVE_INTERVAL:
                        mySettingOptions.setCaptureNumber(currentOptions.getCaptureNumber());
                        mySettingOptions.setCaptureInterval(currentOptions.getCaptureInterval());
                        mySettingOptions.setFilter(AppFilterOption.FILTER_OFF.getValue());
                        break;
                    case COMPOSITE:
                        mySettingOptions.setCompositeShootingTime(currentOptions.getCompositeShootingTime());
                        mySettingOptions.setCompositeShootingOutputInterval(currentOptions.getCompositeShootingOutputInterval());
                        mySettingOptions.setFilter(AppFilterOption.FILTER_OFF.getValue());
                        break;
                    // A bracket is copied only when it exists and reports it can start. Otherwise
                    // saving is disabled, so an unusable bracket cannot be stored.
                    case BRACKET:
                        AutoBracket autoBracket = currentOptions.getAutoBracket();

                        if (autoBracket != null && autoBracket.canStartCapture()) {
                            mySettingOptions.setAutoBracket(autoBracket);
                        } else {
                            setMySettingRow.setEnabled(false);
                        }
                        break;
                    // Other shooting methods add nothing beyond the exposure and common fields.
                    default:
                        break;
                }

                SharedPreferences sharedPreferences = getSharedPreferences("RICOH_THETA", MODE_PRIVATE);
                // The user's stored interval type, falling back to AppIntervalZenith.DEFAULT when
                // none was saved.
                int intervalZenith = sharedPreferences.getInt("SHARED_PREFERENCE_KEY_INTERVAL_TYPE", AppIntervalZenith.DEFAULT.getValue());

                // Interval shooting on cameras with zenith support: pick fixed or moving interval
                if (cameraFirmVersion.canUseIntervalZenith() &&
                        (shootingMethod.equals(AppShootingMethod.INTERVAL) ||
                                shootingMethod.equals(AppShootingMethod.FIXED_INTERVAL) ||
                                shootingMethod.equals(AppShootingMethod.MOVE_INTERVAL))) {
                    // Only an exact FIXED value selects the fixed interval; any other value,
                    // including the default, selects moving interval. For example, a stored
                    // MOVE_INTERVAL method with FIXED saved in preferences is stored as fixed
                    // interval.
                    if (AppIntervalZenith.FIXED.getValue() == intervalZenith) {
                        mySettingOptions.setShootingMethod(StartCaptureTask.CaptureMode.FIXED_INTERVAL.getWifiMode());
                    } else {
                        mySettingOptions.setShootingMethod(StartCaptureTask.CaptureMode.MOVE_INTERVAL.getWifiMode());
                    }
                } else {
                    // Without zenith support, or for non-interval methods, the shooting method is
                    // stored as it is.
                    mySettingOptions.setShootingMethod(shootingMethod.getValue());
                }
                break;
            case VIDEO:
                // Video settings carry no shooting method or filter; both are cleared to null, and
                // only the maximum recordable time is added.
                mySettingOptions.setShootingMethod(null);
                mySettingOptions.setMaxRecordableTime(currentOptions.getMaxRecordableTime());
                mySettingOptions.setFilter(null);
                break;
        }

        //Options
        mySettingOptions.setFileFormat(currentOptions.getFileFormat());
        mySettingOptions.setExposureProgram(currentOptions.getExposureProgram());
        mySettingOptions.setIsoAutoHighLimit(currentOptions.getIsoAutoHighLimit());
        mySettingOptions.setColorTemperature(currentOptions.getColorTemperature());
        mySettingOptions.setExposureDelay(currentOptions.getExposureDelay());

        // Checks whether the camera already holds a setting for this mode. Unlike the row actions,
        // a failure here only disables load and delete and does not close the screen.
        GetMySettingTask getMySettingTask = new GetMySettingTask(getApplicationContext(),
                getFragmentManager(), mySettingMode, new GetMySettingTask.CallBack() {
            @Override
            public void onComplete(Options options) {
                getMySettingRow.setEnabled(true);
                deleteMySettingRow.setEnabled(true);
            }

            @Override
            public void onError(ThetaCommandResult result) {
                getMySettingRow.setEnabled(false);
                deleteMySettingRow.setEnabled(false);
            }
        });
        getMySettingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Releases the receiver from a previous resume before creating a new one, so repeated
        // resumes do not leave several callbacks active.
        if (eventReceiver != null) {
            eventReceiver.destroy();
        }
        eventReceiver = ThetaEventReceiver.getInstance(getApplicationContext(), new ThetaEventReceiver.ThetaEventCallback() {
            @Override
            public void onWifiDisconnect() {
                // A Wi-Fi drop also triggers the firmware-update notification before the screen
                // closes.
                failedToConnectToast.show();
                showFirmupNotification();
                finish();
            }

            // Bluetooth connect and disconnect events and Wi-Fi connect events are deliberately
            // ignored here.
            @Override
            public void onBleDisconnect() {

            }

            @Override
            public void onDisconnect() {
                failedToConnectToast.show();
                finish();
            }

            @Override
            public void onWifiConnect(ThetaConnectStatus thetaConnectStatus) {

            }

            @Override
            public void onBleConnect() {

            }
        });
    }

    /**
     * When the app is in the background, the launch is deferred by storing a listener in the
     * shared static onActivityStartListener. A later background call replaces it, so only the most
     * recent pending launch is kept.
     */
    public static void startView(Activity activity, Options options) {
        if (isApplicationForeground(activity)) {
            innerStartView(activity, options);
        } else {
            onActivityStartListener = new OnActivityStartListener() {
                @Override
                public void onStartActivity() {
                    innerStartView(activity, options);
                }
            };
        }
    }

    private static void innerStartView(Activity activity, Options options) {
        Intent intent = new Intent(activity, MySettingManagerActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance and removes activities above it,
        // instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // This is the extra onCreate reads; the Options object is passed as a Parcelable.
        intent.putExtra("KEY_CURRENT_OPTIONS", options);
        // The caller matches the returned RESULT_MY_SETTING or RESULT_MY_SETTING_NO_CHANGE by this
        // request code.
        activity.startActivityForResult(intent, REQUEST_CODE_OPEN_MY_SETTING);
    }
}
