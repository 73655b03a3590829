/*
 * Runs the bracket-capture screen: the user builds a list of bracket entries (shutter speed, ISO,
 * colour temperature, and aperture or exposure program where the firmware allows), then starts or
 * stops an auto-bracket capture on the connected camera. The activity switches between two
 * layouts. The waiting layout shows the editable list. The shooting layout shows progress, battery
 * and the parameters of the current entry. autoBracketList is the shared working list: the list
 * adapters display it, and the add/edit results, deletes and swipes change it. It is also copied
 * into currentOptions' AutoBracket and, outside my-setting mode, saved to preferences. A
 * CheckForUpdateTask started in onResume polls the camera and calls back here, and those callbacks
 * switch layouts, refresh the icons and battery, or move to another shooting activity.
 */
package cn.galvitro.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.galvitro.R;
import cn.galvitro.camera.settingvalue.AppApertureValue;
import cn.galvitro.camera.settingvalue.AppAutoBracket;
import cn.galvitro.camera.settingvalue.AppBatteryStatus;
import cn.galvitro.camera.settingvalue.AppBatteryStatusOsc2;
import cn.galvitro.camera.settingvalue.AppCaptureMode;
import cn.galvitro.camera.settingvalue.AppCaptureStatus;
import cn.galvitro.camera.settingvalue.AppColorTemperature;
import cn.galvitro.camera.settingvalue.AppExposureCompensation;
import cn.galvitro.camera.settingvalue.AppExposureDelay;
import cn.galvitro.camera.settingvalue.AppExposureProgram;
import cn.galvitro.camera.settingvalue.AppFunction;
import cn.galvitro.camera.settingvalue.AppShootingIsoSpeed;
import cn.galvitro.camera.settingvalue.AppShootingMethod;
import cn.galvitro.camera.settingvalue.AppShutterSpeed;
import cn.galvitro.camera.settingvalue.AppTopBottomCorrection;
import cn.galvitro.camera.settingvalue.AppWhiteBalance;
import cn.galvitro.connectiontask.CheckForUpdateTask;
import cn.galvitro.connectiontask.GetConnectStatusAsyncTask;
import cn.galvitro.connectiontask.GetOptionsAsyncTask;
import cn.galvitro.connectiontask.GetStateAsyncTask;
import cn.galvitro.connectiontask.SetOptionsAsyncTask;
import cn.galvitro.connectiontask.StartAutoBracketCaptureTask;
import cn.galvitro.connectiontask.StartCaptureTask;
import cn.galvitro.connectiontask.StartSelfTimerTask;
import cn.galvitro.connectiontask.StopCaptureTask;
import cn.galvitro.connectiontask.ThetaCommandResult;
import cn.galvitro.entity.CameraFirmVersion;
import cn.galvitro.entity.ThetaConnectStatus;
import cn.galvitro.eventlistener.OnActivityStartListener;
import cn.galvitro.receiver.ChangeCapturingScreenReceiver;
import cn.galvitro.receiver.ThetaEventReceiver;
import cn.galvitro.service.LocationService;
import cn.galvitro.util.FirebaseTracking;
import cn.galvitro.util.PrefSettingOptionsUtil;
import cn.galvitro.util.SettingOptionsUtil;
import cn.galvitro.view.bracketList.BracketRecycleViewAdapter;
import cn.galvitro.view.bracketList.FullParamBracketRecycleViewAdapter;
import cn.galvitro.view.dialog.SimpleProgressDialog;
import cn.galvitro.view.shooting.CaptureMethodView;
import cn.galvitro.view.shooting.CaptureParameterView;
import cn.galvitro.view.shooting.CaptureProgressView;
import cn.galvitro.view.shooting.ShootingModeStatus;
import cn.galvitro.view.shooting.container.ParameterContainer;
import cn.galvitro.view.shooting.parts.CaptureSettingItem;

import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ble.entity.ExecuteTable;
import com.galvitro.thetalibrary.ble.entity.OptionsTable;
import com.galvitro.thetalibrary.ble.entity.StateTable;
import com.galvitro.thetalibrary.http.entity.AutoBracket;
import com.galvitro.thetalibrary.http.entity.BracketParameters;
import com.galvitro.thetalibrary.http.entity.CameraState;
import com.galvitro.thetalibrary.http.entity.FileFormat;
import com.galvitro.thetalibrary.http.entity.GpsInfo;
import com.galvitro.thetalibrary.http.entity.InfoResponseBody;
import com.galvitro.thetalibrary.http.entity.OptionNames;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.thetalibrary.http.entity.State;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Activity for Bracket Mode.
 */
public class BracketModeActivity extends ThetaBaseActivity {

  /**
   * Intent extra keys exchanged with BracketPreviewSettingActivity: the model name and the options
   * to edit go out, the clicked position goes out and comes back, and the added or edited options
   * come back in the result.
   */
  protected static final String CAMERA_MODEL_NAME = "cameraModelName";
  protected static final String PARAM_OPTIONS_FOR_EDIT = "optionsForEdit";
  protected static final String PARAM_CLICKED_POSITION = "clickedPosition";
  protected static final String PARAM_ADDED_OPTIONS = "addedOptions";

  /**
   * Minimum and maximum number of bracket entries.
   */
  protected static final int BRACKET_MIN_NUMBER = 2;
  /**
   * Cap on list length when the firmware cannot set full-parameter brackets; onCreate copies
   * either this or the full-parameter cap into bracketListMaxNumber.
   */
  protected static final int BRACKET_MAX_NUMBER = 13;

  /**
   * Cap used instead of BRACKET_MAX_NUMBER when firmVersion.canSetFullParamBracket() is true.
   */
  protected static final int FULL_PARAM_BRACKET_MAX_NUMBER = 19;

  /**
   * Number of idle polls tolerated while shooting: the counter is compared before it is
   * incremented, so the screen resets on the third consecutive idle poll.
   */
  private static final int CAPTURING_COUNT_MAX = 2;

  /**
   * Working list of bracket entries; it is final and is only cleared and refilled, never
   * reassigned, because the adapters are constructed with this same list object.
   */
  private final List<BracketParameters> autoBracketList = new ArrayList<>();

  /**
   * Only one of these two adapters is created, chosen by canSetFullParamBracket(), and every
   * caller picks between them with the same test.
   */
  private BracketRecycleViewAdapter bracketRecycleViewAdapter;
  private FullParamBracketRecycleViewAdapter fullParamBracketViewAdapter;
  /**
   * Connection status read from the launching intent; onCreate uses it only to derive
   * currentFunction.
   */
  private ThetaConnectStatus connectStatus;
  private CameraFirmVersion firmVersion;
  /**
   * Camera function (normal, self timer, my setting). It decides whether list changes are written
   * to preferences and whether the my-mode icon is shown.
   */
  private AppFunction currentFunction;
  /**
   * Option names polled by CheckForUpdateTask; onResume appends function() when the firmware
   * supports it.
   */
  private OptionNames checkOptionNames =
      new OptionNames().shutterSpeed().iso().colorTemperature();

  /**
   * Created on every onResume and stopped and cleared in onPause, so polling runs only while the
   * activity is resumed.
   */
  private CheckForUpdateTask checkForUpdateTask;
  /**
   * Options this screen works from; replaced wholesale by the shoot-setting result and by function
   * or capture-mode changes reported by the camera.
   */
  private Options currentOptions;
  /**
   * Self-timer delay; isSelfTimerEnabled() decides whether a capture starts with a countdown, and
   * its value feeds the countdown and the on-screen labels.
   */
  protected AppExposureDelay currentExposureDelay;
  /**
   * Shooting-layout views, looked up only in changeToShootingScreen; they stay null until that
   * layout has been shown once, which is why the callbacks test them for null.
   */
  private CaptureMethodView captureMethodView;
  private CaptureProgressView captureProgressView;
  private CaptureProgressView selfTimerProgressView;
  private CaptureParameterView captureParameterView;
  private ParameterContainer totalCaptureNumber;
  private ParameterContainer batteryCapacityContainer;
  /**
   * Both battery variants are kept up to date, but only one is displayed: the first when
   * firmVersion.isOsc1(), the second otherwise.
   */
  private AppBatteryStatus currentBatteryStatusOsc1 = null;
  private AppBatteryStatusOsc2 currentBatteryStatusOsc2 = null;
  /**
   * Drawable for the my-mode icon, switched between the normal and changed variants by the launch
   * status, each state poll and the shoot-setting result.
   */
  private int myModeIconId;
  private SharedPreferences pref;

  /**
   * Drives the volume keys, the onResume branch and the state callbacks; set to idle by
   * changeToWaitingScreen and to the given status by changeToShootingScreen.
   */
  private AppCaptureStatus currentCaptureStatus = AppCaptureStatus.CAPTURE_STATUS_IDLE;
  /**
   * Maximum list length for this firmware; setBracketModeView disables the add button once it is
   * reached.
   */
  private int bracketListMaxNumber;

  /**
   * Size of the bracket list at the moment the shooting layout was built, shown as the total and
   * the initial remaining count.
   */
  private int captureNumber = 0;
  /**
   * Consecutive idle polls seen while shooting; any non-idle poll puts it back to zero.
   */
  private int capturingMonitorCounter = 0;

  /**
   * Shared progress dialog shown by stopCapture and by the function and capture-mode callbacks;
   * dismissed at the end of changeToWaitingScreen, on stop errors, on self-timer completion reads
   * and when a cancel is refused.
   */
  protected SimpleProgressDialog simpleProgressDialog;
  /**
   * Set when the shoot-setting screen returns a non-bracket shooting method; onResume then skips
   * pushing options to the camera and does not start polling, since changeView has already moved
   * to another activity.
   */
  private boolean isChangeShootingMethod = false;

  /**
   * Shared error handling for option pushes: a busy camera only shows a toast, while any other
   * error shows the connection toast and closes the screen.
   */
  private SetOptionsAsyncTask.CallBackTask defaultSetOptionsCallBack = null;

  /**
   * Self-timer task; a placeholder is created when the shooting layout appears so stopCapture
   * always has one, and startSelfTimer replaces it with a timed task once the capture command
   * reports its communication time.
   */
  protected StartSelfTimerTask startSelfTimerTask = null;

  /**
   * Returns to the waiting screen on the UI thread.
   */
  public void resetCapturing(boolean toastIsNeeded) {
    // Posting the call lets background callbacks use it, because changeToWaitingScreen calls
    // setContentView, which must run on the UI thread.
    this.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        changeToWaitingScreen(toastIsNeeded);
      }
    });
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Preference file that also holds the saved shooting options, the bracket list, the still
    // capture mode and the GPS flag read below.
    pref = getSharedPreferences("RICOH_THETA", android.content.Context.MODE_PRIVATE);

    InfoResponseBody infoResponseBody = ThetaController.info;
    // Without cached camera info no firmware capabilities can be known, so the screen shows the
    // connection toast and closes; the return stops the rest of onCreate from dereferencing null.
    if (null == infoResponseBody) {
      failedToConnectToast.show();
      finish();
      return;
    }
    firmVersion = new CameraFirmVersion(infoResponseBody);

    Intent intent = getIntent();
    // Both extras are required: the next lines call methods on them directly.
    connectStatus = intent.getParcelableExtra("KEY_THETA_STATUS");
    currentOptions = intent.getParcelableExtra("KEY_CURRENT_OPTIONS");
    currentFunction = AppFunction.getFromValue(connectStatus.getFunction());
    currentExposureDelay = AppExposureDelay.getFromValue(currentOptions.getExposureDelay());
    // The options extra is dropped once read, while KEY_THETA_STATUS stays until onResume has read
    // it.
    intent.removeExtra("KEY_CURRENT_OPTIONS");
    onNewIntent(intent);

    // Example: full-parameter firmware allows 19 entries, any other firmware 13.
    if (firmVersion.canSetFullParamBracket()) {
      bracketListMaxNumber = FULL_PARAM_BRACKET_MAX_NUMBER;
    } else {
      bracketListMaxNumber = BRACKET_MAX_NUMBER;
    }

    // Read again because onResume has not yet removed this extra; onCreate always runs before the
    // first onResume.
    ThetaConnectStatus thetaStatus = intent.getParcelableExtra("KEY_THETA_STATUS");

    String cameraStatus = thetaStatus.getBatteryState();
    float batteryLevel = thetaStatus.getBatteryLevel();
    currentBatteryStatusOsc1 = AppBatteryStatus.get(cameraStatus, batteryLevel);
    currentBatteryStatusOsc2 = AppBatteryStatusOsc2.get(cameraStatus, batteryLevel);

    // The launch status decides which my-mode drawable is used until the first state poll or
    // shoot-setting result changes it.
    if (thetaStatus.getState().isMySettingChanged()) {
      myModeIconId = R.drawable.btn_mode_my_changed_normal;
    } else {
      myModeIconId = R.drawable.btn_mode_my_normal;
    }

    defaultSetOptionsCallBack = new SetOptionsAsyncTask.CallBackTask() {
      @Override
      public void onComplete(Options options, boolean isChanged) {
      }

      @Override
      public void onError(ThetaCommandResult result) {
        // A busy camera is treated as transient and the screen stays open; every other failure is
        // treated as a lost connection.
        if (result.equals(ThetaCommandResult.FAIL_DEVICE_BUSY)) {
          deviceBusyToast.show();
        } else {
          failedToConnectToast.show();
          finish();
        }
      }
    };
  }

  @Override
  protected void onResume() {
    super.onResume();

    // The status extra is present only on the first resume after creation because it is removed
    // here; later resumes keep the existing currentCaptureStatus and pass a null status to
    // CheckForUpdateTask.
    Intent intent = getIntent();
    ThetaConnectStatus thetaStatus = intent.getParcelableExtra("KEY_THETA_STATUS");
    if (thetaStatus != null) {
      currentCaptureStatus = AppCaptureStatus.getFromValue(thetaStatus.getCaptureStatus());
      intent.removeExtra("KEY_THETA_STATUS");
      onNewIntent(intent);
    }

    // The receiver from an earlier resume is destroyed before a new one is obtained, so only one
    // set of callbacks is registered with this activity.
    if (null != eventReceiver) {
      eventReceiver.destroy();
    }
    eventReceiver = ThetaEventReceiver.getInstance(getApplicationContext(),
        new ThetaEventReceiver.ThetaEventCallback() {
          @Override
          public void onWifiConnect(ThetaConnectStatus connectStatus) {
            // Re-enables the album button that the waiting layout disables when only BLE is
            // connected.
            ImageButton toAlbumButton = (ImageButton) findViewById(R.id.btn_move_to_album);
            toAlbumButton.setEnabled(true);
          }

          @Override
          public void onWifiDisconnect() {
            failedToConnectToast.show();
            showFirmupNotification();
            finish();
          }

          @Override
          public void onDisconnect() {
            failedToConnectToast.show();
            finish();
          }


          @Override
          public void onBleConnect() {

          }

          @Override
          public void onBleDisconnect() {

          }
        });

    // Normalises the bracket setting in currentOptions to what this firmware accepts before either
    // branch below reads it.
    AppAutoBracket appAutoBracket =
            AppAutoBracket.getFromValue(currentOptions.getAutoBracket());
    appAutoBracket.adjustEnabledParam(firmVersion);
    currentOptions.setAutoBracket(appAutoBracket.getAutoBracket());

    // The countdown case has no break on purpose: it clears the self-timer text and then continues
    // into the shooting-screen setup shared with the other capturing states.
    switch (currentCaptureStatus) {
      case CAPTURE_STATUS_SELF_TIMER_COUNTDOWN:
        // selfTimerProgressView is non-null only if a shooting layout was built earlier in this
        // activity's life.
        if (selfTimerProgressView != null) {
          selfTimerProgressView.clearDetail();
        }
      case CAPTURE_STATUS_SHOOTING:
      case CAPTURE_STATUS_BRACKET_SHOOTING:
        // The dialog covers the layout rebuild and is dismissed right after
        // changeToShootingScreen, allowing for a saved state.
        SimpleProgressDialog dialog = new SimpleProgressDialog();
        dialog.show(getFragmentManager(), "SimpleProgressDialog");
        autoBracketList.clear();
        // The list is refilled from the normalised setting so that progress callbacks index the
        // same entries the camera is shooting.
        autoBracketList.addAll(appAutoBracket.getBracketParameters());
        changeToShootingScreen(currentCaptureStatus, appAutoBracket);
        dialog.dismissAllowingStateLoss();
        OptionNames optionNames = new OptionNames()
            .exposureProgram()
            .shutterSpeed()
            .iso()
            .whiteBalance()
            .exposureCompensation()
            .fileFormat();
        if (firmVersion.canUseAperture()) {
          optionNames.aperture();
        }
        if (firmVersion.canSetColorTemperatureImage()) {
          optionNames.colorTemperature();
        }
        break;
      default:
        // Idle on resume: outside my-setting mode, and unless the shooting method was just changed
        // away from bracket, the adjusted options are pushed to the camera before the waiting
        // layout is built.
        if (!currentFunction.isMySettingMode()
            && !isChangeShootingMethod) {
          Options addAutoBracketOption = SettingOptionsUtil.adjustSetOptions(
                  currentOptions, firmVersion);
          SettingOptionsUtil.setAndSyncOptions(getApplicationContext(), currentOptions,
                  addAutoBracketOption, firmVersion, defaultSetOptionsCallBack);
        }
        changeToWaitingScreen(false);
        break;
    }

    if(firmVersion.canUseFunction()) {
      checkOptionNames.function();
    }
    // The callbacks below may arrive while either layout is showing, so each view they touch is
    // looked up or null-checked first.
    checkForUpdateTask = new CheckForUpdateTask(getApplicationContext(), thetaStatus,
        checkOptionNames, new CheckForUpdateTask.ThetaStateCallBack() {
    /***
           *
           * A Callback that is called when State is updated.
           *
           * @param state State after update
           * @param oldOptions Old Options
           */
          @Override
          public void onCurrentState(State state, Options oldOptions) {
            // Only a capture in progress is monitored. Example: the camera reports idle three
            // times in a row, the counter goes 0, 1, 2, and the third check (2 >= 2) resets to the
            // waiting screen without the finished toast.
            if (currentCaptureStatus.isShooting()) {
              AppCaptureStatus status = AppCaptureStatus.getFromValue(state.getCaptureStatus());
              if (status == AppCaptureStatus.CAPTURE_STATUS_IDLE) {
                if (capturingMonitorCounter++ >= CAPTURING_COUNT_MAX) {
                  resetCapturing(false);
                }
              } else {
                capturingMonitorCounter = 0;
              }
            }
            // The changed/normal icon is recomputed on every poll and applied through
            // updateMyMode, which posts to the UI thread.
            if (state.isMySettingChanged()) {
              myModeIconId = R.drawable.btn_mode_my_changed_normal;
            } else {
              myModeIconId = R.drawable.btn_mode_my_normal;
            }
            updateMyMode(currentFunction, myModeIconId);
          }

          /***
           *
           * A Callback that is called when the function is changed.
           *
           * @param functionString Modified function value
           */
          @Override
          public void onChangeFunction(String functionString) {
            // The dialog is shown before the new function's options are fetched or loaded; the
            // self-timer branch dismisses it when its read completes.
            simpleProgressDialog = new SimpleProgressDialog();
            simpleProgressDialog.showAllowingStateLoss(getFragmentManager());

            // The capture mode comes from currentOptions, that is, from the options held before
            // the function change.
            currentFunction = AppFunction.getFromValue(functionString);
            AppCaptureMode captureMode =
                AppCaptureMode.getFromValue(currentOptions.getCaptureMode());
            // Switching to my setting fetches the full still or movie option set, merges it into
            // currentOptions, and lets changeView open whichever shooting activity those options
            // call for.
            switch (currentFunction) {
              case MY_SETTING:
                OptionNames optionNames = null;
                if (captureMode.isImage()) {
                  optionNames = new OptionNames()
                          .allStillOptions(firmVersion.canUseFunction());
                } else {
                  optionNames = new OptionNames()
                          .allMovieOptions(firmVersion.canUseFunction());
                }
                myModeIconId = R.drawable.btn_mode_my_normal;

                new GetOptionsAsyncTask(getApplicationContext(), optionNames,
                    new GetOptionsAsyncTask.CallBackTask() {
                      @Override
                      public void onComplete(Options options) {
                        currentOptions.update(options);
                        currentExposureDelay =
                            AppExposureDelay.getFromValue(options.getExposureDelay());
                        changeView(BracketModeActivity.this, options, firmVersion);
                      }

                      @Override
                      public void onError(ThetaCommandResult result) {
                        if (result == ThetaCommandResult.FAIL_CAMERA_DISCONNECTED) {
                          failedToConnectToast.show();
                          finish();
                        }
                      }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
              // Switching to self timer only reads the latest enabled delay and refreshes the
              // waiting-layout label; the activity stays as it is.
              case SELF_TIMER:
                new GetOptionsAsyncTask(getApplicationContext(),
                    new OptionNames().latestEnabledExposureDelayTime(),
                    new GetOptionsAsyncTask.CallBackTask() {
                      @Override
                      public void onComplete(Options options) {
                        if (simpleProgressDialog != null) {
                          simpleProgressDialog.dismissAllowingStateLoss();
                        }

                        currentExposureDelay = AppExposureDelay.getFromValue(
                            options.getLatestEnabledExposureDelayTime());
                        updateSelfTimerNumber(options.getLatestEnabledExposureDelayTime());
                      }

                      @Override
                      public void onError(ThetaCommandResult result) {
                        if (result == ThetaCommandResult.FAIL_CAMERA_DISCONNECTED) {
                          failedToConnectToast.show();
                          finish();
                        }
                      }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
              // Switching to normal restores the options saved in preferences, with the saved
              // bracket list for still mode, forces the delay off, and hands the result to
              // changeView.
              case NORMAL:
                Options loadOptions;
                if (captureMode.isImage()) {
                  loadOptions = PrefSettingOptionsUtil.loadShootingSetOptions(pref, firmVersion);
                  loadOptions.setAutoBracket(PrefSettingOptionsUtil.loadAutoBracket(pref, firmVersion));
                } else {
                  loadOptions = PrefSettingOptionsUtil.loadMovieOptions(pref, firmVersion);
                }
                loadOptions.setExposureDelay(AppExposureDelay.OFF.getExposureDelay());
                currentExposureDelay =
                    AppExposureDelay.getFromValue(AppExposureDelay.OFF.getExposureDelay());
                currentOptions = loadOptions;
                changeView(BracketModeActivity.this, currentOptions, firmVersion);

                break;
              default:
                break;
            }

          }

          /***
           *
           * A Callback that is called when the state of the shooting status modified.
           *
           * @param cameraState Camera state
           */
          @Override
          public void onChangeCaptureState(CameraState cameraState) {
            // Only a change of capture status acts: any capturing status rebuilds the shooting
            // layout from the current list, and idle returns to the waiting layout with the
            // finished toast.
            AppCaptureStatus appCaptureStatus =
                AppCaptureStatus.getFromValue(cameraState.getState().getCaptureStatus());

            if (currentCaptureStatus != appCaptureStatus) {
              switch (appCaptureStatus) {
                case CAPTURE_STATUS_SELF_TIMER_COUNTDOWN:
                case CAPTURE_STATUS_SHOOTING:
                case CAPTURE_STATUS_BRACKET_SHOOTING:
                  changeToShootingScreen(appCaptureStatus,
                      AppAutoBracket.getFromBracketParameters(autoBracketList));
                  break;
                case CAPTURE_STATUS_IDLE:
                  resetCapturing(true);
                  break;
              }
            }
            // The store-full toast appears only while idle and only when the first reported error
            // is "NO_MEMORY".
            String[] cameraError = cameraState.getState().getCameraError();
            if (cameraError != null && cameraError.length != 0
                && currentCaptureStatus.equals(AppCaptureStatus.CAPTURE_STATUS_IDLE)
                && cameraError[0].equals("NO_MEMORY")) {
              failCameraStoreFull.show();
            }
          }

          /***
           *
           * A Callback that is called when the shooting mode is modified.
           *
           * @param cameraState Modified shooting mode value
           */
          @Override
          public void onChangeCaptureMode(CameraState cameraState) {
            // Unlike onChangeFunction, the function and capture mode here are taken from the
            // options the camera reports.
            simpleProgressDialog = new SimpleProgressDialog();
            simpleProgressDialog.showAllowingStateLoss(getFragmentManager());

            final AppFunction appFunction =
                AppFunction.getFromValue(cameraState.getOptions().getFunction());

            final AppCaptureMode captureMode =
                AppCaptureMode.getFromValue(cameraState.getOptions().getCaptureMode());
            switch (appFunction) {
              case MY_SETTING:
                OptionNames optionNames = null;
                if (captureMode.isImage()) {
                  optionNames = new OptionNames()
                          .allStillOptions(firmVersion.canUseFunction());
                } else {
                  optionNames = new OptionNames()
                          .allMovieOptions(firmVersion.canUseFunction());
                }

                // For my setting the full option set is fetched and merged, the delay is taken
                // from it, and changeView picks the matching activity.
                new GetOptionsAsyncTask(getApplicationContext(), optionNames,
                    new GetOptionsAsyncTask.CallBackTask() {
                      @Override
                      public void onComplete(Options options) {
                        currentOptions.update(options);
                        currentExposureDelay =
                            AppExposureDelay.getFromValue(options.getExposureDelay());
                        changeView(BracketModeActivity.this, options, firmVersion);
                      }

                      @Override
                      public void onError(ThetaCommandResult result) {
                        if (result == ThetaCommandResult.FAIL_CAMERA_DISCONNECTED) {
                          failedToConnectToast.show();
                          finish();
                        }
                      }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
              case SELF_TIMER:
                // For self timer the saved options are loaded and the delay in them is forced off,
                // while currentExposureDelay takes the camera's latest enabled delay; no options
                // are pushed to the camera here.
                new GetOptionsAsyncTask(getApplicationContext(),
                    new OptionNames().latestEnabledExposureDelayTime(),
                    new GetOptionsAsyncTask.CallBackTask() {
                      @Override
                      public void onComplete(Options options) {
                        if (simpleProgressDialog != null) {
                          simpleProgressDialog.dismissAllowingStateLoss();
                        }

                        Options loadOptions;
                        if (captureMode.isImage()) {
                          loadOptions = PrefSettingOptionsUtil.loadShootingSetOptions(pref, firmVersion);
                          loadOptions.setAutoBracket(PrefSettingOptionsUtil.loadAutoBracket(pref, firmVersion));
                          // The shooting method is rebuilt from the stored still capture mode,
                          // defaulting to the normal method's mode when nothing is stored.
                          loadOptions.setShootingMethod(AppShootingMethod
                                  .getFromStillCaptureMode(getSharedPreferences("RICOH_THETA",
                                          android.content.Context.MODE_PRIVATE)
                                          .getInt("SHARED_PREFERENCE_KEY_STILL_CAPTURE_MODE",
                                                  AppShootingMethod.NORMAL.getStillCaptureMode())).getValue());
                        } else {
                          loadOptions = PrefSettingOptionsUtil.loadMovieOptions(pref, firmVersion);
                        }
                        loadOptions.setExposureDelay(AppExposureDelay.OFF.getExposureDelay());
                        currentExposureDelay = AppExposureDelay.getFromValue(options.getLatestEnabledExposureDelayTime());
                        currentOptions = loadOptions;
                        changeView(BracketModeActivity.this, currentOptions, firmVersion);
                      }

                      @Override
                      public void onError(ThetaCommandResult result) {
                        if (result == ThetaCommandResult.FAIL_CAMERA_DISCONNECTED) {
                          failedToConnectToast.show();
                          finish();
                        }
                      }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
              // For normal the saved options, with the delay off, are also pushed to the camera
              // before changeView runs.
              case NORMAL:
                Options loadOptions;
                if (captureMode.isImage()) {
                  loadOptions = PrefSettingOptionsUtil.loadShootingSetOptions(pref, firmVersion);
                  loadOptions.setAutoBracket(PrefSettingOptionsUtil.loadAutoBracket(pref, firmVersion));
                  loadOptions.setShootingMethod(AppShootingMethod
                          .getFromStillCaptureMode(getSharedPreferences("RICOH_THETA",
                                  android.content.Context.MODE_PRIVATE)
                                  .getInt("SHARED_PREFERENCE_KEY_STILL_CAPTURE_MODE",
                                          AppShootingMethod.NORMAL.getStillCaptureMode())).getValue());
                } else {
                  loadOptions = PrefSettingOptionsUtil.loadMovieOptions(pref, firmVersion);
                }
                loadOptions.setExposureDelay(AppExposureDelay.OFF.getExposureDelay());
                currentExposureDelay = AppExposureDelay.getFromValue(AppExposureDelay.OFF.getExposureDelay());
                currentOptions = loadOptions;
                SettingOptionsUtil.setAndSyncOptions(getApplicationContext(), currentOptions,
                        currentOptions, firmVersion, defaultSetOptionsCallBack);
                changeView(BracketModeActivity.this, currentOptions, firmVersion);
                break;
              default:
                break;
            }
          }


          @Override
          public void onReceiveBatteryStatus(final String batteryStatus, final float batteryLevel) {
            // Runs on the UI thread and only once the shooting layout has created the battery
            // container; the stored status is updated either way the container is filled.
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                if (batteryCapacityContainer != null) {
                  if (firmVersion.isOsc1()) {
                    currentBatteryStatusOsc1 = AppBatteryStatus.get(batteryStatus, batteryLevel);
                    batteryCapacityContainer.setValue(AppBatteryStatus.get(batteryStatus, batteryLevel).getImageWhiteResourceId());
                  } else {
                    currentBatteryStatusOsc2 = AppBatteryStatusOsc2.get(batteryStatus, batteryLevel);
                    batteryCapacityContainer.setTitle(currentBatteryStatusOsc2.getWhiteIconResourceId());
                    batteryCapacityContainer.setValue(currentBatteryStatusOsc2.getBatteryLevel());
                  }
                }
              }
            });
          }

          @Override
          public void onChangeRecordedTime(int sec) {}

          @Override
          public void onReceivePreviewData(byte[] jpeg) {}
          
          @Override
          public void onReceivePostviewProgress(int progress) {}

          @Override
          public void onReceiveError(String error) {}

          @Override
          public void onReceiveFileUri(String fileUri) {}

          @Override
          public void onLatestFileUriChange(String fileUri){}

          @Override
          public void onReceiveCapturedPictureNum(final int capturedPictureNum) {

            // Example with 5 entries: a value of 2 gives 3 remaining and shows entry index 2. A
            // value of 0 gives 0 remaining and shows the last entry (index 4). A value of 7 also
            // shows index 4.
            runOnUiThread(new Runnable() {

              @Override
              public void run() {
                int maxValue = autoBracketList.size();
                int value = capturedPictureNum;

                int captureCounter;
                if (value == 0) {
                  captureCounter = 0;
                } else {
                  captureCounter = maxValue - value;
                }

                int parameterCounter = value;
                // Clamping keeps the index inside the list whenever it has entries; with an empty
                // list the index becomes -1.
                if (value == 0 || value >= maxValue) {
                  parameterCounter = maxValue - 1;
                }

                if (captureProgressView != null) {
                  String captureCounterDetail =
                      getResources().getString(R.string.remaining_number_is, captureCounter);
                  captureProgressView.setVisibility(View.VISIBLE);
                  captureProgressView.setDetail(String.valueOf(captureCounterDetail));
                }

                // An out-of-range index surfacing as ArrayIndexOutOfBoundsException is swallowed,
                // leaving the parameter view as it was.
                try {
                  BracketParameters params = autoBracketList.get(parameterCounter);

                  List<CaptureSettingItem> captureItems = new ArrayList<>();
                  Context context = getApplicationContext();
                  CaptureSettingItem captureSettingItem;
                  // The parameter rows mirror those built in changeToShootingScreen, so the view
                  // shows the entry currently being shot in the same layout.
                  if (firmVersion.canUseAperture()) {
                    captureSettingItem = new CaptureSettingItem(
                            context, R.string.capture_aperture_title);
                    captureSettingItem.setTextParamResourceId(
                            AppApertureValue.getFromValue(params.getAperture()).getNameStringResourceId());
                    captureItems.add(captureSettingItem);
                  }
                  captureSettingItem = new CaptureSettingItem(
                      context, R.string.capture_shutter_speed_title);
                  captureSettingItem.setTextParamResourceId(
                      AppShutterSpeed.getFromValue(params.getShutterSpeed()).getNameStringResourceId());
                  captureItems.add(captureSettingItem);

                  captureSettingItem =
                      new CaptureSettingItem(context, R.string.capture_iso_title);
                  captureSettingItem.setTextParamResourceId(
                      AppShootingIsoSpeed.getFromValue(params.getIso()).getNameStringResourceId());
                  captureItems.add(captureSettingItem);

                  captureSettingItem =
                      new CaptureSettingItem(context, R.string.capture_white_balance_title);
                  captureSettingItem.setTextParamResourceId(
                      AppColorTemperature.getFromValue(params.getColorTemperature())
                          .getNameStringResourceId());
                  captureItems.add(captureSettingItem);

                  if (captureParameterView != null) {
                    captureParameterView.setCaptureItems(captureItems);
                    captureParameterView.setEnabled(false);
                  }
                } catch (ArrayIndexOutOfBoundsException e) {
                  // do nothing
                }
              }
            });
          }

          @Override
          public void onBleSelfTimerStateChange(final ExecuteTable.CountdownStatus countdownStatus) {
            BracketModeActivity.this.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                // BLE countdown events map onto the layouts: done shows shooting, counting shows
                // the countdown screen, and a cancelled shot returns to the waiting layout without
                // a toast.
                switch (countdownStatus) {
                  case DONE:
                    changeToShootingScreen(AppCaptureStatus.CAPTURE_STATUS_SHOOTING,
                        AppAutoBracket.getFromBracketParameters(autoBracketList));
                    break;
                  case COUNTDOWN:
                    changeToShootingScreen(AppCaptureStatus.CAPTURE_STATUS_SELF_TIMER_COUNTDOWN,
                        AppAutoBracket.getFromBracketParameters(autoBracketList));
                    break;
                  case CANCELED_SHOOTING:
                    changeToWaitingScreen(false);
                    break;
                }

              }
            });
          }

          @Override
          public void onReceiveCommunicationTime(long communicationTime) {
          }

        });
    // When the shooting method was changed away from bracket, polling is not started because
    // changeView has already handed over to another activity.
    if (!isChangeShootingMethod) {
      checkForUpdateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    if (pref.getBoolean("SHARED_PREFERENCE_KEY_GPS", true)) { // デフォルトはtrue(GPS有効)
      if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
              == PackageManager.PERMISSION_GRANTED) {
        // onPause stops the location service, so it is started again on every resume while the GPS
        // preference is on and the permission is held.
        LocationService.startService(this);
      } else {
        //GPSのパーミッションがない場合は許可を得る
        ActivityCompat.requestPermissions(this,
                new String[]{ Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_FINE_LOCATION);
      }
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Stopping polling here keeps state callbacks from rebuilding layouts while the activity is
    // not in front; the field is cleared so finish skips it.
    if (checkForUpdateTask != null) {
      checkForUpdateTask.stop();
    }
    checkForUpdateTask = null;
    LocationService.stopService(this);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    if (requestCode == PERMISSION_REQUEST_FINE_LOCATION) {
      // Only a result for the fine-location request whose first entry is that permission is
      // handled; anything else passes straight to the superclass.
      if (permissions.length > 0 && grantResults.length > 0
          && Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[0])) {
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          LocationService.startService(this);
        } else {
          // パーミッションが降りなかった場合、GPSの設定を無効にする（trueに初期化されているから）
          SharedPreferences.Editor editor
                  = getSharedPreferences("RICOH_THETA", MODE_PRIVATE).edit();
          editor.putBoolean("SHARED_PREFERENCE_KEY_GPS", false);
          // commit writes synchronously, so the disabled flag is stored before the camera is told
          // to stop attaching GPS data.
          editor.commit();
          SettingOptionsUtil.setAndSyncOptions(getApplicationContext(), currentOptions,
                  new Options().setGpsInfo(GpsInfo.DISABLED_GPS),
                  firmVersion, defaultSetOptionsCallBack);
        }
      }
    }
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Add and edit results share one path; a cancelled result or any other request code skips the
    // list changes.
    if ((REQUEST_CODE_BRACKET_FOR_ADD == requestCode || REQUEST_CODE_BRACKET_FOR_EDIT == requestCode) && Activity.RESULT_OK == resultCode) {
      Options receiverOptions = data.getParcelableExtra(PARAM_ADDED_OPTIONS);
      BracketParameters bracketParams;

      // The entry is built by firmware tier: full-parameter firmware includes aperture, V3
      // firmware includes exposure program and white balance without aperture, and older firmware
      // stores only ISO, shutter speed and colour temperature, in that constructor order.
      if (firmVersion.canSetFullParamBracket()) {
        bracketParams = new BracketParameters(AppExposureProgram.FULL_MANUAL.getExposureProgram(),
            receiverOptions.getApertureValue(), receiverOptions.getShutterSpeed(),
            receiverOptions.getIso(), AppExposureCompensation.DEFAULT_EXPOSURE.getValue(),
            AppWhiteBalance.COLOR_TEMPERATURE.getValue(), receiverOptions.getColorTemperature());
      } else if (firmVersion.canSetV3ParamBracket()) {
        bracketParams = new BracketParameters(AppExposureProgram.FULL_MANUAL.getExposureProgram(),
                receiverOptions.getShutterSpeed(),
                receiverOptions.getIso(), AppExposureCompensation.DEFAULT_EXPOSURE.getValue(),
                AppWhiteBalance.COLOR_TEMPERATURE.getValue(), receiverOptions.getColorTemperature());
      } else {
        bracketParams = new BracketParameters(
            receiverOptions.getIso(), receiverOptions.getShutterSpeed(),
            receiverOptions.getColorTemperature());
      }
      if (REQUEST_CODE_BRACKET_FOR_ADD == requestCode) { // PreviewSettingActivityから追加ボタンを押された場合
        autoBracketList.add(bracketParams);
        setItemList(autoBracketList, autoBracketList.size() - 1);
      } else if (REQUEST_CODE_BRACKET_FOR_EDIT == requestCode) { // PreviewSettingActivityから編集ボタンを押された場合
        // A missing position falls back to -1, and then the edit is dropped.
        int clickedPosition = data.getIntExtra(PARAM_CLICKED_POSITION, -1);
        if (clickedPosition != -1) {
          autoBracketList.set(clickedPosition, bracketParams);
          setItemList(autoBracketList, clickedPosition);
        }
      }
      // The bracket setting is rebuilt from the list after every change, so its bracket number
      // always equals the list size at that moment.
      AutoBracket autoBracket = new AutoBracket();
      autoBracket.setBracketNumber(autoBracketList.size());
      autoBracket.setBracketParameters(autoBracketList);
      currentOptions.setAutoBracket(autoBracket);

      // In my-setting mode the list lives only in currentOptions, so the bracket list saved for
      // normal mode is left untouched.
      if (currentFunction != AppFunction.MY_SETTING) {
        PrefSettingOptionsUtil.updateAutoBracket(pref, autoBracket, firmVersion);
      }

    } else if (REQUEST_CODE_OPEN_SHOOT_SETTING == requestCode) {
      // Requires the result intent to carry the options; currentOptions, function, delay and list
      // are all replaced from it.
      currentOptions = data.getParcelableExtra("KEY_CURRENT_OPTIONS");
      currentFunction = AppFunction.getFromValue(currentOptions.getFunction());
      currentExposureDelay = AppExposureDelay.getFromValue(currentOptions.getExposureDelay());
      autoBracketList.clear();

      boolean myModeChanged = data.getBooleanExtra("KEY_MY_SETTING_CHANGED", false);
      if (myModeChanged) {
        myModeIconId = R.drawable.btn_mode_my_changed_normal;
      } else {
        myModeIconId = R.drawable.btn_mode_my_normal;
      }

      // The list is refilled only when the returned setting has at least one entry; otherwise it
      // stays empty.
      AutoBracket autoBracket = currentOptions.getAutoBracket();
      if (autoBracket != null && autoBracket.getBracketNumber() > 0) {
        for (BracketParameters param : currentOptions.getAutoBracket().getBracketParameters()) {
          autoBracketList.add(param);
        }
      }

      // shutterSettingActivityで暗黙的にブラケット以外にした場合
      if (AppShootingMethod.getFromValue(currentOptions.getShootingMethod())
          != AppShootingMethod.BRACKET) {
        // The flag makes the following onResume skip its option push and polling, since changeView
        // has moved on to another activity.
        isChangeShootingMethod = true;
        changeView(this, currentOptions, firmVersion);
      }

    }
    // Button states are refreshed after every result, whatever the request code.
    setBracketModeView();
  }

  @Override
  public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
    switch (keyCode) {
      // Either volume key acts as the shutter. Idle starts a capture only with at least
      // BRACKET_MIN_NUMBER entries, and any capturing state stops it through the shooting layout's
      // shutter button.
      case KeyEvent.KEYCODE_VOLUME_UP:
      case KeyEvent.KEYCODE_VOLUME_DOWN:
        switch (currentCaptureStatus) {
          case CAPTURE_STATUS_IDLE:
            if (autoBracketList.size() >= BRACKET_MIN_NUMBER) {
              startCapture();
            }
            break;
          case CAPTURE_STATUS_SELF_TIMER_COUNTDOWN:
          case CAPTURE_STATUS_SHOOTING:
          case CAPTURE_STATUS_BRACKET_SHOOTING:
            stopCapture(findViewById(R.id.btn_shutter));
            break;
        }
        // Returning true consumes the key even when nothing is started, so the volume keys never
        // change the volume on this screen.
        return true;
      default:
        return super.onKeyDown(keyCode, event);
    }
  }

  /***
   *
   * Switches to the shooting activity that matches the given options.
   *
   * @param activity Activity
   * @param currentOptions Options after the change
   * @param firmVersion CameraFirmVersion
   */
  public void changeView(
      final Activity activity, final Options currentOptions,
      final CameraFirmVersion firmVersion) {
    // In the foreground the switch happens at once; otherwise the same switch is stored in
    // onActivityStartListener to run later.
    if (isApplicationForeground(activity)) {
      ShootingActivityHandler.changeShootingActivity(activity, currentOptions, firmVersion);
    } else {
      onActivityStartListener = new OnActivityStartListener() {
        @Override
        public void onStartActivity() {
          ShootingActivityHandler
              .changeShootingActivity(activity, currentOptions, firmVersion);
        }
      };
    }
  }

  @Override
  public void finish() {
    // Event callbacks, polling and any pending self-timer are stopped before the activity closes
    // so none of them acts on a finished activity.
    if (null != eventReceiver) {
      eventReceiver.destroy();
    }
    if (checkForUpdateTask != null) {
      checkForUpdateTask.stop();
    }
    if (startSelfTimerTask != null) {
      startSelfTimerTask.cancelSelfTimer();
      startSelfTimerTask = null;
    }
    super.finish();
  }

  /**
   * Refresh ListView and scroll to displayed item position.
   *
   * @param bracketList
   * @param targetPosition
   */
  private void setItemList(List<BracketParameters> bracketList, int targetPosition) {
    // Uses whichever adapter changeToWaitingScreen created for this firmware, then scrolls so the
    // added or edited entry is visible.
    if (firmVersion.canSetFullParamBracket()) {
      fullParamBracketViewAdapter.setItemList(bracketList, targetPosition);
      fullParamBracketViewAdapter.notifyDataSetChanged();
    } else {
      bracketRecycleViewAdapter.setItemList(bracketList, targetPosition);
      bracketRecycleViewAdapter.notifyDataSetChanged();
    }
    RecyclerView recyclerView = (RecyclerView) findViewById(R.id.bracket_recycle_view);
    recyclerView.scrollToPosition(targetPosition);
  }

  private void changeToWaitingScreen(boolean showCameraDeactivateFinishToast) {
    // The status is set first so callbacks and key presses during the rebuild already see idle.
    currentCaptureStatus = AppCaptureStatus.CAPTURE_STATUS_IDLE;
    // Inflating replaces the shooting layout, so every view and listener below is looked up and
    // attached again on each call.
    setContentView(R.layout.activity_bracket_mode);

    if (showCameraDeactivateFinishToast) {
      Toast.makeText(getApplicationContext(), R.string.recording_finished, Toast.LENGTH_LONG).show();
    }

    //回転補正を通常動画に戻す
    if (firmVersion.canChangeImageTopBottomCorrection()) {
      // Fire-and-forget: both callbacks are empty, so a failure leaves the setting as it was and
      // the screen carries on.
      new SetOptionsAsyncTask(getApplicationContext(), new Options()
          .setTopBottomCorrection(AppTopBottomCorrection.DEFAULT.getValue()),
          new SetOptionsAsyncTask.CallBackTask() {
            @Override
            public void onComplete(Options options, boolean forDestroy) {
            }

            @Override
            public void onError(ThetaCommandResult result) {
            }
          }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // 遅延撮影を停止しておく
    if (startSelfTimerTask != null) {
      startSelfTimerTask.cancelSelfTimer();
    }

    // Entries are copied to a temporary list before clearing, because the delete, swipe and result
    // handlers store autoBracketList itself in the AutoBracket; if that setter keeps the
    // reference, clearing first would empty the source.
    AutoBracket autoBracket = currentOptions.getAutoBracket();
    if (autoBracket != null) {
      List<BracketParameters> bracketList = new ArrayList<BracketParameters>();
      bracketList.addAll(autoBracket.getBracketParameters());
      autoBracketList.clear();
      autoBracketList.addAll(bracketList);
    }

    final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.bracket_recycle_view);
    recyclerView.setHasFixedSize(false);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
    recyclerView.setLayoutManager(layoutManager);
    // The full-parameter adapter and its edit intent carry aperture and white balance; the other
    // adapter carries only shutter, ISO and colour temperature.
    if (firmVersion.canSetFullParamBracket()) {
      fullParamBracketViewAdapter =
              new FullParamBracketRecycleViewAdapter(getApplicationContext(), autoBracketList);
      fullParamBracketViewAdapter.setOnItemClickListener(
              new FullParamBracketRecycleViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                  // The tapped entry is sent to the preview setting screen as full-manual,
                  // colour-temperature options with the current file format; its reply comes back
                  // through onActivityResult as an edit for this position.
                  FileFormat fileFormat = currentOptions.getFileFormat();
                  Intent intent = new Intent(BracketModeActivity.this,
                          BracketPreviewSettingActivity.class);
                  intent.putExtra(PARAM_CLICKED_POSITION, position);
                  Options optionsForIntent = new Options();
                  optionsForIntent.setCaptureMode(AppCaptureMode.IMAGE.getValue(firmVersion));
                  optionsForIntent.setExposureProgram(AppExposureProgram.FULL_MANUAL.getExposureProgram());
                  optionsForIntent.setShutterSpeed(autoBracketList.get(position).getShutterSpeed());
                  optionsForIntent.setIso(autoBracketList.get(position).getIso());
                  optionsForIntent.setApertureValue(autoBracketList.get(position).getAperture());
                  optionsForIntent.setWhiteBalance(AppWhiteBalance.COLOR_TEMPERATURE.getValue());
                  optionsForIntent.setColorTemperature(autoBracketList.get(position).getColorTemperature());
                  optionsForIntent.setFileFormat(fileFormat);
                  intent.putExtra(PARAM_OPTIONS_FOR_EDIT, optionsForIntent);
                  intent.putExtra(CAMERA_MODEL_NAME, firmVersion.getModelName());
                  startActivityForResult(intent, REQUEST_CODE_BRACKET_FOR_EDIT);
                }
              });
      fullParamBracketViewAdapter.setOnItemDeleteClickListener(
              new FullParamBracketRecycleViewAdapter.OnItemDeleteClickListener() {
                @Override
                public void onItemDeleteClick(int position) {
                  // The count is read from autoBracketList after the adapter's remove, which
                  // relies on the adapter working on the list it was given.
                  fullParamBracketViewAdapter.remove(position);

                  AutoBracket autoBracket = new AutoBracket();
                  autoBracket.setBracketNumber(autoBracketList.size());
                  autoBracket.setBracketParameters(autoBracketList);
                  currentOptions.setAutoBracket(autoBracket);
                  if (currentFunction != AppFunction.MY_SETTING) {
                    PrefSettingOptionsUtil.updateAutoBracket(pref, autoBracket, firmVersion);
                  }
                  // After a delete, the shutter may drop below the minimum and be disabled, and
                  // the add button may be enabled again.
                  setBracketModeView();
                }
              });

      recyclerView.setAdapter(fullParamBracketViewAdapter);
    } else {
      bracketRecycleViewAdapter = new BracketRecycleViewAdapter(getApplicationContext(), autoBracketList);
      bracketRecycleViewAdapter.setOnItemClickListener(
              new BracketRecycleViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                  Intent intent = new Intent(BracketModeActivity.this, BracketPreviewSettingActivity.class);
                  intent.putExtra(PARAM_CLICKED_POSITION, position);
                  Options editOption = new Options();
                  editOption.setExposureProgram(AppExposureProgram.FULL_MANUAL.getExposureProgram());
                  editOption.setCaptureMode(AppCaptureMode.IMAGE.getValue(firmVersion));
                  editOption.setShutterSpeed(autoBracketList.get(position).getShutterSpeed());
                  editOption.setIso(autoBracketList.get(position).getIso());
                  editOption.setColorTemperature(autoBracketList.get(position).getColorTemperature());
                  editOption.setFileFormat(currentOptions.getFileFormat());
                  intent.putExtra(PARAM_OPTIONS_FOR_EDIT, editOption);
                  intent.putExtra(CAMERA_MODEL_NAME, firmVersion.getModelName());
                  startActivityForResult(intent, REQUEST_CODE_BRACKET_FOR_EDIT);
                }
              });
      bracketRecycleViewAdapter.setOnItemDeleteClickListener(new BracketRecycleViewAdapter.OnItemDeleteClickListener() {
        @Override
        public void onItemDeleteClick(int position) {
          bracketRecycleViewAdapter.remove(position);

          AutoBracket autoBracket = new AutoBracket();
          autoBracket.setBracketNumber(autoBracketList.size());
          autoBracket.setBracketParameters(autoBracketList);
          currentOptions.setAutoBracket(autoBracket);
          if (currentFunction != AppFunction.MY_SETTING) {
            PrefSettingOptionsUtil.updateAutoBracket(pref, autoBracket, firmVersion);
          }
          setBracketModeView();
        }
      });

      recyclerView.setAdapter(bracketRecycleViewAdapter);
    }

    // A swipe either way deletes the entry; drag directions are 0 and onMove returns false, so
    // entries cannot be reordered.
    ItemTouchHelper.SimpleCallback simpleItemTouchCallback =
        new ItemTouchHelper.SimpleCallback(
            0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
          @Override
          public boolean onMove(
              RecyclerView recyclerView,
              RecyclerView.ViewHolder viewHolder,
              RecyclerView.ViewHolder viewHolder1) {
            return false;
          }

          @Override
          public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDirection) {
            // Same removal and save sequence as the delete button, using the adapter that matches
            // this firmware.
            int position = viewHolder.getAdapterPosition();
            if (firmVersion.canSetFullParamBracket()) {
              fullParamBracketViewAdapter.remove(position);
            } else {
              bracketRecycleViewAdapter.remove(position);
            }

            AutoBracket autoBracket = new AutoBracket();
            autoBracket.setBracketNumber(autoBracketList.size());
            autoBracket.setBracketParameters(autoBracketList);
            currentOptions.setAutoBracket(autoBracket);
            if (currentFunction != AppFunction.MY_SETTING) {
              PrefSettingOptionsUtil.updateAutoBracket(pref, autoBracket, firmVersion);
            }
            setBracketModeView();
          }
        };

    ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
    itemTouchHelper.attachToRecyclerView(recyclerView);

    ImageView bracketShutterView = (ImageView) findViewById(R.id.btn_bracket_shutter);
    bracketShutterView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View shutterView) {
        // The button is disabled at once so a second tap cannot send a second start before the
        // shooting layout replaces it.
        shutterView.setEnabled(false);
        startCapture();
      }
    });

    ImageView shutterSettingView = (ImageView) findViewById(R.id.other_capture_setting_button);
    shutterSettingView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View other_capture_setting_button) {
        // Connection is checked before opening settings. The screen closes only when the camera is
        // both unconnected and not powered on. Image mode opens the shoot settings and any other
        // mode the movie settings.
        new GetConnectStatusAsyncTask(getApplicationContext(), new GetConnectStatusAsyncTask.CallBack() {
          @Override
          public void onComplete(ThetaConnectStatus connectStatus) {
            if (!connectStatus.isConnectedTheta() && connectStatus.getCameraPower() != StateTable.CameraPower.ON) {
              failedToConnectToast.show();
              finish();
            } else if (connectStatus.getCaptureMode().equals(OptionsTable.CaptureMode.IMAGE.getName())) {
              ShootSettingActivity.startView(BracketModeActivity.this, currentOptions);
            } else {
              MovieSettingActivity.startView(BracketModeActivity.this, currentOptions);
            }
          }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      }
    });

    ImageView addBracketButton = (ImageView) findViewById(R.id.btn_add_bracket_setting);
    addBracketButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        Intent intent = new Intent(BracketModeActivity.this, BracketPreviewSettingActivity.class);
        intent.putExtra(CAMERA_MODEL_NAME, firmVersion.getModelName());
        // A new entry starts from the last one's values. Example: with 3 entries the form is
        // prefilled from index 2. With an empty list it starts from the default shutter, ISO,
        // colour temperature and, on full-parameter firmware, aperture.
        if (!autoBracketList.isEmpty()) {
          Options editOption = new Options();
          int bracketListLatestNumber = autoBracketList.size() - 1;
          if (firmVersion.canSetFullParamBracket()) {
            editOption.setApertureValue(autoBracketList.get(bracketListLatestNumber).getAperture());
          }
          editOption.setCaptureMode(AppCaptureMode.IMAGE.getValue(firmVersion));
          editOption.setExposureProgram(AppExposureProgram.FULL_MANUAL.getExposureProgram());
          editOption.setWhiteBalance(AppWhiteBalance.COLOR_TEMPERATURE.getValue());
          editOption.setShutterSpeed(autoBracketList.get(bracketListLatestNumber).getShutterSpeed());
          editOption.setIso(autoBracketList.get(bracketListLatestNumber).getIso());
          editOption.setColorTemperature(autoBracketList.get(bracketListLatestNumber).getColorTemperature());
          editOption.setFileFormat(currentOptions.getFileFormat());
          intent.putExtra(PARAM_OPTIONS_FOR_EDIT, editOption);
        } else {
          Options editOption = new Options();
          if (firmVersion.canSetFullParamBracket()) {
            editOption.setApertureValue(AppApertureValue.DEFAULT.getValue());
          }
          editOption.setCaptureMode(AppCaptureMode.IMAGE.getValue(firmVersion));
          editOption.setExposureProgram(AppExposureProgram.FULL_MANUAL.getExposureProgram());
          editOption.setWhiteBalance(AppWhiteBalance.COLOR_TEMPERATURE.getValue());
          editOption.setShutterSpeed(AppShutterSpeed.DEFAULT_SHUTTER_SPEED.getValue());
          editOption.setIso(AppShootingIsoSpeed.DEFAULT_ISO_SPEED.getIsoSpeed());
          editOption.setColorTemperature(AppColorTemperature.DEFAULT_COLOR_TEMPERATURE.getValue());
          editOption.setFileFormat(currentOptions.getFileFormat());
          intent.putExtra(PARAM_OPTIONS_FOR_EDIT, editOption);
        }
        // The reply arrives in onActivityResult as an add, which appends the entry and scrolls to
        // it.
        startActivityForResult(intent, REQUEST_CODE_BRACKET_FOR_ADD);

      }
    });

    ImageButton toAlbumButton = (ImageButton) findViewById(R.id.btn_move_to_album);
    toAlbumButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View other_capture_setting_button) {
        // The album opens only if the camera reports no plugin running, and this screen closes
        // when it does; a failed state read is only logged.
        new GetStateAsyncTask(getApplicationContext(), new GetStateAsyncTask.CallBackTask() {
          @Override
          public void onComplete(State state) {
            if (!state.isPluginRunning()) {
              CameraAlbumActivity.startView(BracketModeActivity.this);
              finish();
            } else {
              isRunningPluginToast.show();
            }
          }

          @Override
          public void onError(ThetaCommandResult result) {
            Timber.d("failedToGetState");
          }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      }
    });

    // With a BLE-only link the album is unavailable until onWifiConnect enables the button.
    if (ThetaController.isConnectedOnlyBle()) {
      toAlbumButton.setEnabled(false);
    }

    // The new layout gets its self-timer label, my-mode icon and button states here, because
    // setContentView discarded the previous state.
    updateSelfTimerNumber(currentExposureDelay.getExposureDelay());
    updateMyMode(currentFunction, myModeIconId);
    setBracketModeView();

    // Closes any dialog left open by stopCapture or a function change once the waiting layout is
    // ready.
    if (simpleProgressDialog != null) {
      simpleProgressDialog.dismissAllowingStateLoss();
    }
  }

  private void updateSelfTimerNumber(int exposureDelay) {
    ImageView selfTimerNumberIconView = (ImageView) findViewById(R.id.bracket_self_timer_icon);
    TextView selfTimerNumberValueView = (TextView) findViewById(R.id.bracket_self_timer_value);
    // The label views exist only in the waiting layout; when the shooting layout is showing, the
    // call does nothing.
    if (selfTimerNumberIconView == null || selfTimerNumberValueView == null) {
      return;
    }

    // Example: a delay of 10 shows the icon and the self_timer_time text formatted with 10; 0 or
    // less hides both.
    if (exposureDelay > 0) {
      selfTimerNumberValueView
          .setText(getResources().getString(R.string.self_timer_time, exposureDelay));
      selfTimerNumberIconView.setVisibility(View.VISIBLE);
      selfTimerNumberValueView.setVisibility(View.VISIBLE);
    } else {
      selfTimerNumberIconView.setVisibility(View.GONE);
      selfTimerNumberValueView.setVisibility(View.GONE);
    }

  }

  private void updateMyMode(final AppFunction function, final int myModeIconId) {
    // Posted because the state-poll callback calls this as well; the icon view is absent in the
    // shooting layout, which returns early.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        ImageView myModeIconView = (ImageView) findViewById(R.id.bracket_mode_my_icon);
        if (myModeIconView == null) {
          return;
        }

        switch (function) {
          case MY_SETTING:
            myModeIconView.setImageResource(myModeIconId);
            myModeIconView.setVisibility(View.VISIBLE);
            break;
          default:
            myModeIconView.setVisibility(View.GONE);
            break;
        }
      }
    });
  }

  private void setBracketModeView() {
    ImageView bracketListBracketCorrectionButton;
    bracketListBracketCorrectionButton = (ImageView) findViewById(R.id.btn_bracket_shutter);
    ImageView addBracketButton = (ImageView) findViewById(R.id.btn_add_bracket_setting);
    // Example: with one entry the shutter is disabled. On full-parameter firmware, at 19 entries
    // the add button is disabled and at 18 it is enabled again.
    if (autoBracketList.size() < BRACKET_MIN_NUMBER) {
      bracketListBracketCorrectionButton.setEnabled(false);
    } else {
      bracketListBracketCorrectionButton.setEnabled(true);
    }

    if (bracketListMaxNumber <= autoBracketList.size()) {
      addBracketButton.setEnabled(false);
    } else {
      addBracketButton.setEnabled(true);
    }
  }


  private void startCapture() {
    //基準アップデートオプションをセット
    Options options = new Options();
    // The options sent carry only the bracket setting built from the current list.
    AppAutoBracket appAutoBracket = AppAutoBracket.getFromBracketParameters(autoBracketList);
    options.setAutoBracket(appAutoBracket.getAutoBracket());
    // The layout switches before the command is sent, choosing the countdown state when a
    // self-timer delay is set.
    if (currentExposureDelay.isSelfTimerEnabled()) {
      changeToShootingScreen(AppCaptureStatus.CAPTURE_STATUS_SELF_TIMER_COUNTDOWN,
          appAutoBracket);
    } else {
      changeToShootingScreen(AppCaptureStatus.CAPTURE_STATUS_SHOOTING, appAutoBracket);
    }
    new StartAutoBracketCaptureTask(
        this.getApplicationContext(),
        new StartCaptureTask.ResultCallback() {
          @Override
          public void onReceiveCommunicationTime(long communicationTime) {
            // Every start hands its communication time to startSelfTimer, which runs the countdown
            // only if the delay is enabled.
            startSelfTimer(communicationTime);
          }

          @Override
          public void onError(ThetaCommandResult result) {
            Timber.w("StartAutoBracketCaptureTask:onError:%s", result);
            if (result == ThetaCommandResult.FAIL_CAMERA_DISCONNECTED) {
              failedToConnectToast.show();
              finish();
            } else if (result == ThetaCommandResult.FAIL_MODE_MISMATCH) {
              captureStatusMismatchToast.show();
              ChangeCapturingScreenReceiver.sendBroadcast(BracketModeActivity.this.getApplicationContext(), ShootingModeStatus.VIDEO_STANDBY);
            } else if (result == ThetaCommandResult.FAIL_STORE_FULL) {
              failStoreFullCameraToast.show();
            } else if (result == ThetaCommandResult.FAIL_DEVICE_BUSY) {
              deviceBusyToast.show();
            }
            // Every error, whatever its type, returns to the waiting layout.
            changeToWaitingScreen(false);
          }

          @Override
          public void onComplete() {
            Bundle bundle = new Bundle();
            // The shot count is read from currentOptions rather than from the options sent.
            bundle.putInt("shots", currentOptions.getAutoBracket().getBracketNumber());
            FirebaseTracking.track(getApplicationContext(), "start_bracket", bundle);
          }
        },
        options)
      .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

  }

  private void changeToShootingScreen(final AppCaptureStatus captureStatus,
                                      final AppAutoBracket appAutoBracket) {
    // Posted so it can be called from background callbacks; when already on the UI thread,
    // runOnUiThread runs the body at once.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {

        setContentView(R.layout.activity_shooting);

        currentCaptureStatus = captureStatus;

        // The placeholder task gives stopCapture a task to stop during a countdown even before
        // startSelfTimer has replaced it; its only active callback dismisses the dialog when a
        // cancel is refused.
        if (startSelfTimerTask == null) {
          startSelfTimerTask = new StartSelfTimerTask(
              new StartSelfTimerTask.CallBack() {
                @Override
                public void onCountDownComplete() {
                }

                @Override
                public void onCountDown(int sec) {
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onCancelNotAllowed() {
                  runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      if (simpleProgressDialog != null) {
                        simpleProgressDialog.dismissAllowingStateLoss();
                      }
                    }
                  });
                }
              });
        }

        // Preview surfaces and the album and settings buttons are hidden or disabled, and the
        // bracket toolbar replaces the normal top bar.
        findViewById(R.id.full_screen_preview_glsurfaceview).setVisibility(View.GONE);
        findViewById(R.id.equi_preview_surfaceview).setVisibility(View.GONE);
        findViewById(R.id.equi_preview_container).setVisibility(View.GONE);
        findViewById(R.id.off_preview_container).setVisibility(View.GONE);
        findViewById(R.id.off_preview_image_view).setVisibility(View.GONE);
        findViewById(R.id.preview_switch).setVisibility(View.GONE);
        findViewById(R.id.btn_move_to_album).setEnabled(false);
        findViewById(R.id.other_capture_setting_button).setEnabled(false);
        findViewById(R.id.top_bar_normal).setVisibility(View.GONE);
        findViewById(R.id.top_bracket_toolbar).setVisibility(View.VISIBLE);

        ImageButton myModeIconView = (ImageButton) findViewById(R.id.btn_change_exposure_program);
        if (currentFunction.isMySettingMode()) {
          // A zero drawable id leaves the icon as the layout defines it.
          if (0 < myModeIconId) {
            myModeIconView.setImageResource(myModeIconId);
            myModeIconView.setVisibility(View.VISIBLE);
          }
        } else {
          myModeIconView.setVisibility(View.GONE);
        }

        List<BracketParameters> bracketParametersList = appAutoBracket.getBracketParameters();
        // Example: a 5-entry list shows 5 as the total, and 5 as the remaining count on OSC2
        // firmware until the first picture count arrives.
        captureNumber = bracketParametersList.size();

        captureMethodView = (CaptureMethodView) findViewById(R.id.capture_method_view);

        totalCaptureNumber = new ParameterContainer(getApplicationContext());
        totalCaptureNumber.addTextTitle();
        totalCaptureNumber.addTextValue();
        totalCaptureNumber.setTitle(R.string.capturing_bracket_view_number_label);
        totalCaptureNumber.setValue(
            String.format(getString(R.string.bracket_setting_parameter_number), captureNumber));
        captureMethodView.addParameterContainer(totalCaptureNumber);

        batteryCapacityContainer = new ParameterContainer(getApplicationContext());
        // The first firmware kind shows a text title with a battery image; the other shows a
        // battery icon title with a level text.
        if (firmVersion.isOsc1()) {
          batteryCapacityContainer.addTextTitle();
          batteryCapacityContainer.setTitle(R.string.camera_battery_remaining_capacity);
          batteryCapacityContainer.addImageValue();
          batteryCapacityContainer.setValue(currentBatteryStatusOsc1.getImageWhiteResourceId());
        } else {
          batteryCapacityContainer.addImageTitle();
          batteryCapacityContainer.setTitle(currentBatteryStatusOsc2.getWhiteIconResourceId());
          batteryCapacityContainer.addTextValue();
          batteryCapacityContainer.setValue(currentBatteryStatusOsc2.getBatteryLevel());
        }
        captureMethodView.addParameterContainer(batteryCapacityContainer);

        captureProgressView = (CaptureProgressView) findViewById(R.id.capture_progress_view);
        captureProgressView.setOutline(R.string.capturing_timelapse_view_title);
        captureProgressView.setVisibility(View.VISIBLE);
        if (firmVersion.isOsc2()) {
          captureProgressView.setDetail(String.format(getString(R.string.remaining_number_is), captureNumber));
        }

        // Shooting hides any countdown, while a countdown shows the flashing indicator without a
        // number until startSelfTimer begins counting.
        if (AppCaptureStatus.CAPTURE_STATUS_SHOOTING == captureStatus) {
          closeSelfTimerCountdown();
        } else if (AppCaptureStatus.CAPTURE_STATUS_SELF_TIMER_COUNTDOWN == captureStatus) {
          selfTimerProgressView = (CaptureProgressView) findViewById(R.id.self_timer_capture_progress_view);
          if (startSelfTimerTask != null) {
            showSelfTimerCountdown(false, currentExposureDelay.getExposureDelay());
          }
        }
        captureMethodView.setSelfTimerNumber(currentExposureDelay.getExposureDelay());

        final ImageButton captureButton = (ImageButton) findViewById(R.id.btn_shutter);
        captureButton.setImageResource(R.drawable.selector_recording_btn);
        // During plain shooting the shutter is disabled, so stopping is possible only in the
        // countdown and bracket-shooting states.
        if (captureStatus == AppCaptureStatus.CAPTURE_STATUS_SHOOTING) {
          captureButton.setEnabled(false);
        } else {
          captureButton.setEnabled(true);
        }
        captureButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(final View v) {
            stopCapture(v);
          }
        });
        // The first entry's values are shown, so the list must hold at least one entry when this
        // runs.
        List<CaptureSettingItem> captureItems = new ArrayList<>();
        CaptureSettingItem captureSettingItem;
        if (firmVersion.canUseAperture()) {
          captureSettingItem = new CaptureSettingItem(getApplicationContext(),
                  R.string.capture_aperture_title);
          captureSettingItem.setTextParamResourceId(
                  AppApertureValue.getFromValue(bracketParametersList.get(0).getAperture()).getNameStringResourceId());
          captureItems.add(captureSettingItem);
        }

        captureSettingItem = new CaptureSettingItem(getApplicationContext(),
                R.string.capture_shutter_speed_title);
        captureSettingItem.setTextParamResourceId(
            AppShutterSpeed.getFromValue(bracketParametersList.get(0).getShutterSpeed()).getNameStringResourceId());
        captureItems.add(captureSettingItem);

        captureSettingItem = new CaptureSettingItem(getApplicationContext(), R.string.capture_iso_title);
        captureSettingItem.setTextParamResourceId(
            AppShootingIsoSpeed.getFromValue(bracketParametersList.get(0).getIso()).getNameStringResourceId());
        captureItems.add(captureSettingItem);

        captureSettingItem =
            new CaptureSettingItem(getApplicationContext(), R.string.capture_white_balance_title);
        captureSettingItem.setTextParamResourceId(
            AppColorTemperature.getFromValue(bracketParametersList.get(0).getColorTemperature())
                .getNameStringResourceId());
        captureItems.add(captureSettingItem);

        captureParameterView = (CaptureParameterView) findViewById(R.id.capture_parameter);
        captureParameterView.setCaptureItems(captureItems);
        captureParameterView.setEnabled(false);
      }
    });
  }

  private void stopCapture(final View shutterView) {
    // The dialog stays up until the waiting layout is rebuilt, which the state callbacks do once
    // the camera reports idle, or until a stop error dismisses it.
    simpleProgressDialog = new SimpleProgressDialog();
    simpleProgressDialog.showAllowingStateLoss(getFragmentManager());

    shutterView.setEnabled(false);

    // A countdown is stopped through the self-timer task; any other capturing state sends a stop
    // command whose timeout is derived from the bracket list.
    if (AppCaptureStatus.CAPTURE_STATUS_SELF_TIMER_COUNTDOWN == currentCaptureStatus) {
      startSelfTimerTask.stopSelfTimer(getApplicationContext());
    } else {
      AppAutoBracket appAutoBracket = AppAutoBracket.getFromBracketParameters(autoBracketList);
      new StopCaptureTask(getApplicationContext(),
                          appAutoBracket.getTimeout(),
                          new StopCaptureTask.CallBackTask() {
                            @Override
                            public void onComplete() {
                              FirebaseTracking.track(getApplicationContext(),
                                                     "stop_bracket",
                                                     null);
                            }

                            @Override
                            public void onError(ThetaCommandResult result) {
                              // On failure the shutter is re-enabled so the user can retry; a busy
                              // service only shows a toast, and a lost connection closes the
                              // screen.
                              shutterView.setEnabled(true);
                              if (simpleProgressDialog != null) {
                                simpleProgressDialog.dismissAllowingStateLoss();
                              }
                              if (result
                                  == ThetaCommandResult.FAIL_SERVICE_UNAVAILABLE) {
                                deviceBusyToast.show();
                              } else if (result
                                  == ThetaCommandResult.FAIL_CAMERA_DISCONNECTED) {
                                failedToConnectToast.show();
                                finish();
                              }
                            }
                          }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
  }

  private void countDownComplete() {
    // Hides the countdown and switches the layout to shooting with the current list.
    closeSelfTimerCountdown();
    changeToShootingScreen(AppCaptureStatus.CAPTURE_STATUS_SHOOTING,
        AppAutoBracket.getFromBracketParameters(autoBracketList));
  }

  /**
   * Start Self-timer task.
   */
  protected void startSelfTimer(long communicationTime) {
    // The real task replaces any placeholder and is built with the delay and the command's
    // communication time; its callbacks post to the UI thread because they may arrive elsewhere.
    startSelfTimerTask = new StartSelfTimerTask(
        currentExposureDelay.getExposureDelay(), communicationTime,
        new StartSelfTimerTask.CallBack() {
          @Override
          public void onCountDownComplete() {
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                // The shooting layout, with its shutter disabled, is already in place before the
                // next statement re-enables the shutter, since runOnUiThread runs immediately on
                // the UI thread.
                countDownComplete();

                final ImageButton captureButton = (ImageButton) findViewById(R.id.btn_shutter);
                captureButton.setEnabled(true);
              }
            });
          }

          @Override
          public void onCountDown(final int sec) {
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                // The seconds are written only if the countdown view exists, that is, once the
                // countdown layout has been built.
                if (selfTimerProgressView != null) {
                  selfTimerProgressView.setSelfTimerDetail(String.valueOf(sec));
                }
              }
            });
          }

          @Override
          public void onCancel() {
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                closeSelfTimerCountdown();
              }
            });
          }

          @Override
          public void onCancelNotAllowed() {
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                if (simpleProgressDialog != null) {
                  simpleProgressDialog.dismissAllowingStateLoss();
                }
              }
            });
          }

        }
    );
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Without an enabled delay the task is created but never executed.
        if (currentExposureDelay.isSelfTimerEnabled()) {
          startSelfTimerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
          showSelfTimerCountdown(true, currentExposureDelay.getExposureDelay());
        }
      }
    });
  }

  protected void showSelfTimerCountdown(boolean isCountDown, int sec) {
    if (selfTimerProgressView != null) {
      selfTimerProgressView.setVisibility(View.VISIBLE);
      selfTimerProgressView.setOutline(R.string.capturing_self_timer_view_title);

      // true shows a fixed seconds number with no animation; false clears the number and starts
      // the flashing animation to show a pending countdown.
      if (isCountDown) {
        selfTimerProgressView.clearAnimation();
        selfTimerProgressView.setSelfTimerDetail(String.valueOf(sec));
      } else {
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.flashing_anim);
        selfTimerProgressView.clearDetail();
        selfTimerProgressView.startAnimation(animation);
      }
    }
  }

  protected void closeSelfTimerCountdown() {
    // Safe to call before any countdown layout exists: it returns quietly while the view is null.
    if (selfTimerProgressView != null) {
      selfTimerProgressView.clearAnimation();
      selfTimerProgressView.setVisibility(View.GONE);
      selfTimerProgressView.clearDetail();
    }
  }
}
