/*
 * Base activity for the camera shooting screens. It reads the connect status and current options
 * from the launching intent, then wires the shared buttons, the preview surfaces and the touch
 * gestures in onCreate. In onResume it starts a polling CheckForUpdateTask whose callback routes
 * preview frames, capture-state and capture-mode changes, battery, counter and recorded-time
 * updates into the abstract hooks each subclass implements. Option changes go out through
 * SetOptionsAsyncTask and GetOptionsAsyncTask. When the resulting shooting method or capture mode
 * needs a different screen, changeView hands the options to ShootingActivityHandler, or defers the
 * hand-off until the app is in the foreground again. Fields such as currentOptions,
 * currentFunction, currentExposureProgram and currentCaptureStatus are rewritten by these
 * callbacks. finish tears down the receivers, the polling task and any self-timer task.
 */
package cn.galvitro.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.galvitro.R;
import cn.galvitro.camera.settingvalue.AppCaptureMode;
import cn.galvitro.camera.settingvalue.AppCaptureStatus;
import cn.galvitro.camera.settingvalue.AppExposureDelay;
import cn.galvitro.camera.settingvalue.AppExposureProgram;
import cn.galvitro.camera.settingvalue.AppFilterOption;
import cn.galvitro.camera.settingvalue.AppFunction;
import cn.galvitro.camera.settingvalue.AppMySettingMode;
import cn.galvitro.camera.settingvalue.AppShootingMethod;
import cn.galvitro.camera.settingvalue.AppWhiteBalance;
import cn.galvitro.connectiontask.CheckForUpdateTask;
import cn.galvitro.connectiontask.GetConnectStatusAsyncTask;
import cn.galvitro.connectiontask.GetMySettingStatusTask;
import cn.galvitro.connectiontask.GetOptionsAsyncTask;
import cn.galvitro.connectiontask.GetStateAsyncTask;
import cn.galvitro.connectiontask.SetOptionsAsyncTask;
import cn.galvitro.connectiontask.StartSelfTimerTask;
import cn.galvitro.connectiontask.ThetaCommandResult;
import cn.galvitro.entity.CameraFirmVersion;
import cn.galvitro.entity.ThetaConnectStatus;
import cn.galvitro.eventlistener.OnActivityStartListener;
import cn.galvitro.opengl.FullScreenPreviewRenderer;
import cn.galvitro.opengl.SightPosition;
import cn.galvitro.receiver.ChangeCapturingScreenReceiver;
import cn.galvitro.receiver.ThetaEventReceiver;
import cn.galvitro.service.LocationService;
import cn.galvitro.util.FirebaseTracking;
import cn.galvitro.util.PrefSettingOptionsUtil;
import cn.galvitro.util.SettingOptionsUtil;
import cn.galvitro.util.ThetaLibUtil;
import cn.galvitro.view.EquiPreviewSurfaceView;
import cn.galvitro.view.dialog.SimpleProgressDialog;
import cn.galvitro.view.dialog.ThetaDialogFragment;
import cn.galvitro.view.shooting.CaptureMethodView;
import cn.galvitro.view.shooting.CaptureParameterView;
import cn.galvitro.view.shooting.CaptureProgressView;
import cn.galvitro.view.shooting.parts.CaptureSettingItem;

import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ble.entity.ExecuteTable;
import com.galvitro.thetalibrary.ble.entity.OptionsTable;
import com.galvitro.thetalibrary.ble.entity.StateTable;
import com.galvitro.thetalibrary.http.entity.CameraState;
import com.galvitro.thetalibrary.http.entity.ConnectOscApiStatus;
import com.galvitro.thetalibrary.http.entity.GpsInfo;
import com.galvitro.thetalibrary.http.entity.InfoResponseBody;
import com.galvitro.thetalibrary.http.entity.OptionNames;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.thetalibrary.http.entity.State;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Subclasses supply per-screen behaviour through the abstract hooks. The layout holding every id
 * looked up in onCreate and initPreview must already be set when this onCreate runs, because the
 * lookups are cast and dereferenced at once.
 */
public abstract class ShootingBaseActivity extends AppCompatActivity {

	/**
	 * Preference key for the id (1 to 3) of the last preview mode the user chose.
	 * initPreviewButton reads it and each tap on the preview switch writes it.
	 */
	private static final String SHARED_PREFERENCE_PREVIEW_MODE = "SHARED_PREFERENCE_PREVIEW_MODE";
	/**
	 * Idle reports tolerated while the app still thinks it is shooting. The check is
	 * capturingMonitorCounter++ >= 2, so counter values 0 and 1 pass, and the third idle report
	 * received while shooting switches to the waiting screen.
	 */
	private static final int CAPTURING_COUNT_MAX = 2;
	/**
	 * Options this screen works with. They come first from the intent extra, are replaced in
	 * onActivityResult and in the NORMAL branch of setOptionsByFunction, and are merged via update
	 * in the MY_SETTING branch.
	 */
	protected Options currentOptions;
	/**
	 * The app's view of the capture state. onResume sets it from the intent's connect status and
	 * onActivityResult can reset it to idle. It decides what the volume keys do and whether the
	 * polling check counts idle reports.
	 */
	protected AppCaptureStatus currentCaptureStatus = AppCaptureStatus.CAPTURE_STATUS_IDLE;
	/**
	 * Recreated on every onResume after the previous receiver is destroyed, and destroyed again in
	 * finish and on the back key.
	 */
	protected ThetaEventReceiver eventReceiver = null;
	private ChangeCapturingScreenReceiver changeScreenReceiver = null;
	protected AppFunction currentFunction;
	protected AppExposureProgram currentExposureProgram;
	protected AppExposureDelay currentExposureDelay;
	/**
	 * Refreshed on every resume from GetMySettingStatusTask, or forced to false when the firmware
	 * or capture mode does not allow it. The exposure program dialog only offers the my-setting
	 * entry when this is true.
	 */
	protected boolean isMySettingRegistered;
	/**
	 * Picks the variant of the exposure program icon; setExposureIcon(boolean) also overwrites it
	 * from SetOptions callbacks.
	 */
	protected boolean isMySettingChanged;
	protected OptionNames loadCameraSettingOptions = new OptionNames();
	/**
	 * Set by initPreviewButton. The frame callback and switchPreview both switch on it, so
	 * initPreviewButton has to run before the polling task delivers frames or a preview switch is
	 * requested.
	 */
	protected PreviewModeValue currentPreviewMode;
	protected CaptureParameterView captureParameterView;
	protected CaptureProgressView captureProgressView;

	protected CaptureMethodView captureMethodView;

	protected EquiPreviewSurfaceView equiPreviewSurfaceView;
	protected GLSurfaceView fullScreenPreviewGLSurfaceView;
	protected FullScreenPreviewRenderer fullScreenPreviewRenderer;

	protected FrameLayout equiPreviewContainer;
	protected FrameLayout offPreviewContainer;
	protected ImageView offPreviewImage;

	/**
	 * Both detectors are built in initPreview around one SightPosition that the full-screen
	 * renderer also reads, and onTouchEvent feeds them every touch.
	 */
	private ScaleGestureDetector scaleGesDetector;
	private GestureDetector simpleGesDetector;

	protected InfoResponseBody info;
	protected CheckForUpdateTask checkForUpdateTask;
	/**
	 * At most one progress dialog is tracked here; null means none is showing.
	 * setOptionsByFunction and onChangeCaptureMode create it lazily.
	 * changeParameterViewFromExposureProgram, the SELF_TIMER branch and onStop dismiss it and null
	 * it, so the next change can show a fresh one.
	 */
	protected SimpleProgressDialog simpleProgressDialog;
	protected SharedPreferences pref;

	/**
	 * Created by startSelfTimer, then cancelled and cleared in finish so no countdown outlives the
	 * screen.
	 */
	protected StartSelfTimerTask startSelfTimerTask = null;
	protected CaptureProgressView selfTimerProgressView;

	protected CameraFirmVersion firmVersion;

	/**
	 * Set when onActivityResult hands off to another shooting screen; onResume then skips starting
	 * a new polling task.
	 */
	protected boolean isChangeShootingMethod = false;

	protected String takePictureResponseId;

	/**
	 * Counts idle reports seen while currentCaptureStatus is a shooting status. It goes back to 0
	 * on the first poll after the app leaves the shooting state.
	 */
	protected int capturingMonitorCounter = 0;
	/**
	 * The seven setting items are built once in onCreate and reused.
	 * changeParameterViewFromExposureProgram picks which of them appear for the current exposure
	 * program.
	 */
	protected CaptureSettingItem evSettingItem;
	protected CaptureSettingItem filterSettingItem;
	protected CaptureSettingItem whiteBalanceSettingItem;
	protected CaptureSettingItem colorTemperatureSettingItem;
	protected CaptureSettingItem shutterSpeedSettingItem;
	protected CaptureSettingItem isoSettingItem;
	protected CaptureSettingItem apertureSettingItem;
	protected ThetaConnectStatus connectStatus;
	/**
	 * Shared result handler for option writes. It is assigned at the end of onCreate, while the
	 * capture mode listeners read the field only when clicked, so they always see the assigned
	 * value.
	 */
	protected SetOptionsAsyncTask.CallBackTask defaultSetOptionsCallBack;
	/**
	 * The toasts are static and rebuilt from the application context on every onCreate. All
	 * instances and the static dialog class share them, so one toast shows at a time per kind.
	 */
	protected static Toast failedToConnectToast;
	protected static Toast toastAutoMode;
	protected static Toast toastShutterMode;
	protected static Toast toastIsoMode;
	protected static Toast toastManualMode;

	/**
	 * All toasts use the application context rather than this activity. The four exposure-mode
	 * toasts are centred on screen and the connection failure toast uses the long duration.
	 */
	private void makeToast() {
		failedToConnectToast = Toast.makeText(getApplicationContext(), getString(R.string.text_failed_to_connect), Toast.LENGTH_LONG);

		toastAutoMode = Toast.makeText(getApplicationContext(), R.string.shooting_mode_auto, Toast.LENGTH_SHORT);
		toastAutoMode.setGravity(Gravity.CENTER, 0, 0);

		toastShutterMode = Toast.makeText(getApplicationContext(), R.string.shooting_mode_shutter, Toast.LENGTH_SHORT);
		toastShutterMode.setGravity(Gravity.CENTER, 0, 0);

		toastIsoMode = Toast.makeText(getApplicationContext(), R.string.shooting_mode_ISO, Toast.LENGTH_SHORT);
		toastIsoMode.setGravity(Gravity.CENTER, 0, 0);

		toastManualMode = Toast.makeText(getApplicationContext(), R.string.shooting_mode_full_manual, Toast.LENGTH_SHORT);
		toastManualMode.setGravity(Gravity.CENTER, 0, 0);
	}

	/**
	 * Invoked on the UI thread once the self-timer task reports that its countdown has finished.
	 */
	abstract void countDownComplete();

	/**
	 * Switches the camera's function to my-setting first, then loads the full option set through
	 * setOptionsByFunction. Only a disconnected camera closes the screen; other errors leave the
	 * current view as is.
	 */
	protected void onChangeMySetting() {
		new SetOptionsAsyncTask(getApplicationContext(), getFragmentManager(), new Options().setFunction(AppFunction.MY_SETTING.getValue()), new SetOptionsAsyncTask.CallBackTask() {

			@Override
			public void onComplete(Options options, boolean isMySettingChanged) {
				setOptionsByFunction(AppFunction.MY_SETTING);
			}

			@Override
			public void onError(final ThetaCommandResult result) {
				if (result == ThetaCommandResult.FAIL_CAMERA_DISCONNECTED) {
					failedToConnectToast.show();
					finish();
				}
			}
		}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		makeToast();
		pref = getSharedPreferences("RICOH_THETA", MODE_PRIVATE);

		Intent intent = getIntent();

		connectStatus = intent.getParcelableExtra("KEY_THETA_STATUS");
		currentOptions = intent.getParcelableExtra("KEY_CURRENT_OPTIONS");

		// Both extras are dereferenced here, so the launching intent must carry the status and the
		// options under these keys.
		currentFunction = AppFunction.getFromValue(connectStatus.getFunction());
		currentExposureProgram = AppExposureProgram.getFromValue(currentOptions.getExposureProgram());
		currentExposureDelay = AppExposureDelay.getFromValue(currentOptions.getExposureDelay());

		intent.removeExtra("KEY_CURRENT_OPTIONS");
		onNewIntent(intent);

		firmVersion = connectStatus.getCameraFirmVersion();

		// These views come from the subclass layout and are used without null checks by later
		// methods.
		captureParameterView = (CaptureParameterView) findViewById(R.id.capture_parameter);
		captureProgressView = (CaptureProgressView) findViewById(R.id.capture_progress_view);
		captureMethodView = (CaptureMethodView) findViewById(R.id.capture_method_view);
		selfTimerProgressView = (CaptureProgressView) findViewById(R.id.self_timer_capture_progress_view);

		evSettingItem = new CaptureSettingItem(getApplicationContext(),R.string.capture_exposure_compensation_title);
		filterSettingItem = new CaptureSettingItem(getApplicationContext(),R.string.capture_filter_option_setting_title);
		shutterSpeedSettingItem = new CaptureSettingItem(getApplicationContext(),R.string.capture_shutter_speed_title);
		isoSettingItem = new CaptureSettingItem(getApplicationContext(),R.string.capture_iso_title);
		apertureSettingItem = new CaptureSettingItem(getApplicationContext(),R.string.capture_aperture_title);
		whiteBalanceSettingItem = new CaptureSettingItem(getApplicationContext(),R.string.capture_white_balance_title);
		colorTemperatureSettingItem = new CaptureSettingItem(getApplicationContext(),R.string.capture_white_balance_title);

		ImageView setting = (ImageView) findViewById(R.id.capture_setting);
		ImageButton changeExposureProgram = (ImageButton) findViewById(R.id.btn_change_exposure_program);
		ImageButton changeCaptureModeImage = (ImageButton) findViewById(R.id.mode_camera);
		ImageButton changeCaptureModeVideo = (ImageButton) findViewById(R.id.mode_video);
		final ImageButton moveToAlbum = (ImageButton) findViewById(R.id.btn_move_to_album);

			// Before opening settings, the connect status is queried again. The settings screen
			// opened (still or movie) follows the capture mode the camera reports, not the cached
			// options.
			setting.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					captureParameterView.closeSelectorArea();
					new GetConnectStatusAsyncTask(getApplicationContext(), getFragmentManager(), new GetConnectStatusAsyncTask.CallBack() {

						@Override
						public void onComplete(ThetaConnectStatus thetaConnectStatus) {
							// The camera counts as usable if it is connected or its power state
							// reports on; otherwise the screen closes.
							if (thetaConnectStatus.isConnectedTheta() || thetaConnectStatus.getCameraPower() == StateTable.CameraPower.ON) {
								if (thetaConnectStatus.getCaptureMode().equals(OptionsTable.CaptureMode.IMAGE.getName())) {
									ShootSettingActivity.startView(ShootingBaseActivity.this, currentOptions);
								} else {
									MovieSettingActivity.startView(ShootingBaseActivity.this, currentOptions);
								}
							}else {
								failedToConnectToast.show();
								finish();
							}

						}
					}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

				}
			});

			// The dialog gets a snapshot of the program, firmware and my-setting flags taken at
			// click time; later changes to these fields do not reach an open dialog.
			changeExposureProgram.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					captureParameterView.closeSelectorArea();
					ChangeExposureProgramDialog.newInstance(currentExposureProgram, firmVersion, currentFunction.isMySettingMode(), isMySettingRegistered).showAllowingStateLoss(getFragmentManager());
				}
			});

			// The write result only refreshes the exposure icon. This class reacts to the actual
			// capture mode change in onChangeCaptureMode of the polling callback.
			changeCaptureModeImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					captureParameterView.closeSelectorArea();
					new SetOptionsAsyncTask(getApplicationContext(), getFragmentManager(), new Options().setCaptureMode("image"), defaultSetOptionsCallBack).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			});

			changeCaptureModeVideo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					captureParameterView.closeSelectorArea();
					new SetOptionsAsyncTask(getApplicationContext(), getFragmentManager(), new Options().setCaptureMode(ThetaLibUtil.CAPTURE_MODE_VIDEO), defaultSetOptionsCallBack).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			});

			// The album button is disabled while the state query is in flight to block repeat
			// taps. It is re-enabled only when a plugin is running. On a query error it only logs,
			// so the button stays disabled.
			moveToAlbum.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					captureParameterView.closeSelectorArea();
					moveToAlbum.setEnabled(false);
					new GetStateAsyncTask(getApplicationContext(), new GetStateAsyncTask.CallBackTask() {

						@Override
						public void onComplete(State state) {
							if (!state.isPluginRunning()) {
								CameraAlbumActivity.startView(ShootingBaseActivity.this);
								finish();
							} else {
								ThetaBaseActivity.isRunningPluginToast.show();
								moveToAlbum.setEnabled(true);
							}
						}

						@Override
						public void onError(ThetaCommandResult result) {
							Timber.d("failedToGetState");
						}
					}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			});

		// Must follow the captureParameterView lookup above, because initPreview attaches a layout
		// listener to that view.
		initPreview();

		// A busy camera only shows a toast and keeps the screen. Any other error shows the
		// connection failure toast and closes the screen.
		defaultSetOptionsCallBack = new SetOptionsAsyncTask.CallBackTask() {
			public void onComplete(Options options, boolean isMySettingChanged) {
				setExposureIcon(isMySettingChanged);
			}

			@Override
			public void onError(final ThetaCommandResult result) {
				if (result.equals(ThetaCommandResult.FAIL_DEVICE_BUSY)) {
					ThetaBaseActivity.deviceBusyToast.show();
				} else {
					failedToConnectToast.show();
					finish();
				}
			}
		};
	}

	@Override
	public void onResume() {
		super.onResume();

		// The receiver from an earlier resume is destroyed before a new one is requested with this
		// activity's callback.
		if (eventReceiver != null) {
			eventReceiver.destroy();
		}

		eventReceiver = ThetaEventReceiver.getInstance(getApplicationContext(), new ThetaEventReceiver.ThetaEventCallback() {

			// Losing Wi-Fi or the camera ends the screen. BLE connect, BLE disconnect and Wi-Fi
			// connect events are ignored here.
			@Override
			public void onWifiDisconnect() {
				failedToConnectToast.show();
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

			@Override
			public void onWifiConnect(final ThetaConnectStatus thetaConnectStatus) {

			}
		});

		// A screen change that changeView deferred while the app was in the background runs here.
		// It is cleared first so it fires only once.
		if (ThetaBaseActivity.onActivityStartListener != null) {
			ThetaBaseActivity.onActivityStartListener.onStartActivity();
			ThetaBaseActivity.onActivityStartListener = null;
		}

		// The status extra is consumed on the first resume; later resumes keep whatever
		// currentCaptureStatus the callbacks have set since.
		Intent intent = getIntent();
		ThetaConnectStatus connectStatus = intent.getParcelableExtra("KEY_THETA_STATUS");
		if (connectStatus != null) {
			currentCaptureStatus = AppCaptureStatus.getFromValue(connectStatus.getCaptureStatus());
			intent.removeExtra("KEY_THETA_STATUS");
			onNewIntent(intent);
		}

		// Polling results arrive through this callback, and each method forwards its data to the
		// view state or to the subclass hooks.
		CheckForUpdateTask.ThetaStateCallBack checkForUpdateTaskCallBack = new CheckForUpdateTask.ThetaStateCallBack() {

			@Override
			public void onCurrentState(State state, Options options) {
				// If the camera keeps reporting idle while the app still shows shooting, the
				// screen is switched back. For example, with the counter at 0 the first and second
				// idle polls raise it to 1 and 2, and the third sees 2 >= 2 and calls
				// changeToWaitingScreen(false).
				if (currentCaptureStatus.isShooting()) {
					AppCaptureStatus captureStatus = AppCaptureStatus.getFromValue(state.getCaptureStatus());
					if ((null != captureStatus) && (AppCaptureStatus.CAPTURE_STATUS_IDLE == captureStatus)) {
						if (capturingMonitorCounter++ >= CAPTURING_COUNT_MAX) {
							changeToWaitingScreen(false);
						}
					}
				} else {
					capturingMonitorCounter = 0;
				}
			}

			@Override
			public void onReceivePreviewData(final byte[] frameData) {
				switch (currentPreviewMode) {
					case PANORAMA:
						equiPreviewSurfaceView.setFrameData(frameData);
						break;
					case FULL:
						fullScreenPreviewRenderer.setFrameData(frameData);
						break;
					case OFF:
						break;

					default:
						break;
				}
			}

			@Override
			public void onReceiveError(String message) {
				WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				wifiManager.disableNetwork(wifiManager.getConnectionInfo().getNetworkId());
				ThetaController.setConnectStatus(ConnectOscApiStatus.UNCONNECTED);
				failedToConnectToast.show();
				finish();
			}

			@Override
			public void onChangeFunction(String function) {
				AppFunction appFunction = AppFunction.getFromValue(function);
				setOptionsByFunction(appFunction);
			}

			@Override
			public void onChangeCaptureState(final CameraState state) {
				AppCaptureStatus appCaptureStatus = AppCaptureStatus.getFromValue(state.getState().getCaptureStatus());

				if ((null != appCaptureStatus) && (currentCaptureStatus != appCaptureStatus)) {
					switch (appCaptureStatus) {
						case CAPTURE_STATUS_IDLE:
							changeToWaitingScreen(true);
							break;
						case CAPTURE_STATUS_SHOOTING:
						case CAPTURE_STATUS_INTERVAL:
						case CAPTURE_STATUS_COMPOSITE:
						case CAPTURE_STATUS_BRACKET_SHOOTING:
						case CAPTURE_STATUS_SELF_TIMER_COUNTDOWN:
						case CAPTURE_STATUS_VIDEO_SHOOTING:
							changeToShootingScreen(appCaptureStatus, false);
							break;
						default:
							break;
					}
				}
			}

			@Override
			public void onChangeCaptureMode(final CameraState state) {
				if (simpleProgressDialog == null) {
					simpleProgressDialog = new SimpleProgressDialog();
					simpleProgressDialog.showAllowingStateLoss(getFragmentManager());
				}
				if (firmVersion.canUseFunction()) {
					changeViewByCaptureModeChangedWithFunction(AppCaptureMode.getFromValue(state.getOptions().getCaptureMode()));
				} else {
					changeViewByCaptureModeChangedFromPref(AppCaptureMode.getFromValue(state.getOptions().getCaptureMode()));
				}
			}

			@Override
			public void onReceiveBatteryStatus(final String batteryStatus, final float batteryLevel) {
				callbackBatteryState(batteryStatus, batteryLevel);
			}

			@Override
			public void onReceiveCapturedPictureNum(int capturedPictureNum) {
				callbackCapturedPictureNum(capturedPictureNum);
			}

			@Override
			public void onChangeRecordedTime(final int secRecordedTime) {
				callbackRecordedTime(secRecordedTime);
			}

			@Override
			public void onBleSelfTimerStateChange(ExecuteTable.CountdownStatus countdownStatus){
				switch (countdownStatus){
					case DONE:
						changeToShootingScreen(AppCaptureStatus.CAPTURE_STATUS_SHOOTING, false);
						break;
					case COUNTDOWN:
						changeToShootingScreen(AppCaptureStatus.CAPTURE_STATUS_SELF_TIMER_COUNTDOWN, false);
						break;
					case CANCELED_SHOOTING:
						changeToWaitingScreen(false);
						break;
					default:
						break;
				}
			}

			@Override
			public void onLatestFileUriChange(String latestFileId) {

			}

			@Override
			public void onReceiveFileUri(String renderedUri) {

			}

			@Override
			public void onReceivePostviewProgress(int captureProgress) {

			}

			@Override
			public void onReceiveCommunicationTime(long communicationTime) {

			}
		};

		// Polling is not restarted when this screen is handing off to another shooting screen.
		// Only firmware that supports the function option polls it too, so onChangeFunction can
		// fire.
		if (!isChangeShootingMethod) {
			if (firmVersion.canUseFunction()) {
				checkForUpdateTask = new CheckForUpdateTask(getApplicationContext(), connectStatus, new OptionNames().function(), checkForUpdateTaskCallBack);
			} else {
				checkForUpdateTask = new CheckForUpdateTask(getApplicationContext(), connectStatus, checkForUpdateTaskCallBack);
			}
			checkForUpdateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		// GPS defaults to on. When permission is missing the request is made with code 1, which
		// onRequestPermissionsResult matches.
		if (pref.getBoolean("SHARED_PREFERENCE_KEY_GPS", true)) {
			if (ContextCompat.checkSelfPermission(ShootingBaseActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				try {
					LocationService.startService(ShootingBaseActivity.this);
				} catch (SecurityException e) {
					Timber.e(e, "Permission is not granted.");
				}
			} else {
				ActivityCompat.requestPermissions(ShootingBaseActivity.this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 1);
			}
		}
		// Each path ends in setExposureIcon so the icon matches the refreshed my-setting flags.
		// The flags are read from the camera only if the firmware supports exposure my-setting and
		// the capture mode maps to a my-setting mode; otherwise both are false.
		try {
			if (firmVersion.canChangeExposureMySetting()) {
				AppMySettingMode formCaptureMode = AppMySettingMode.getFormCaptureMode(AppCaptureMode.getFromValue(currentOptions.getCaptureMode()));
				new GetMySettingStatusTask(getApplicationContext(), getFragmentManager(), formCaptureMode, new GetMySettingStatusTask.CallBack() {
					@Override
					public void onComplete(boolean isMySettingRegistered, boolean isMySettingChanged) {
						ShootingBaseActivity.this.isMySettingRegistered = isMySettingRegistered;
						ShootingBaseActivity.this.isMySettingChanged = isMySettingChanged;
						setExposureIcon();
					}

					@Override
					public void onError(ThetaCommandResult result) {
						ShootingBaseActivity.this.isMySettingRegistered = false;
						ShootingBaseActivity.this.isMySettingChanged = false;
						setExposureIcon();
					}
				}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				isMySettingRegistered = false;
				isMySettingChanged = false;
				setExposureIcon();
			}
		} catch (AppMySettingMode.InvalidCaptureModeException e) {
			isMySettingRegistered = false;
			isMySettingChanged = false;
			setExposureIcon();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (checkForUpdateTask != null) {
			checkForUpdateTask.stopPreview();
			checkForUpdateTask.stop();
		}
		checkForUpdateTask = null;

		LocationService.stopService(this);
		stopPreview();
	}


	@Override
	public void onStop() {
		super.onStop();
		if (simpleProgressDialog != null) {
			simpleProgressDialog.dismissAllowingStateLoss();
			simpleProgressDialog = null;
		}
	}

	@Override
	public void finish() {
		if (eventReceiver != null) {
			eventReceiver.destroy();
		}
		if (changeScreenReceiver != null) {
			changeScreenReceiver.destroy();
		}
		if (checkForUpdateTask != null) {
			checkForUpdateTask.stopPreview();
			checkForUpdateTask.cancel(false);
		}
		if (startSelfTimerTask != null) {
			startSelfTimerTask.cancelSelfTimer();
			startSelfTimerTask = null;
		}
		super.finish();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (captureParameterView == null) {
			return false;
		}
		captureParameterView.closeSelectorArea();
		simpleGesDetector.onTouchEvent(event);
		scaleGesDetector.onTouchEvent(event);
		return false;
	}

	abstract void initSettingContainer(Options list);

	abstract void startCapture();

	abstract void setCaptureMethodView(Options option);

	abstract void onChangeExposureProgram(AppExposureProgram appExposureProgram);

	/**
	 * For request codes 13 and 14 the returned data must carry the options extra, which is
	 * dereferenced without a check. The function, self-timer delay and shooting method are re-read
	 * from it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 13 || requestCode == 14) {
			currentOptions = data.getParcelableExtra("KEY_CURRENT_OPTIONS");

			currentFunction = AppFunction.getFromValue(currentOptions.getFunction());
			currentExposureDelay = AppExposureDelay.getFromValue(currentOptions.getExposureDelay());
			captureMethodView.setSelfTimerNumber(currentExposureDelay.getExposureDelay());

			AppShootingMethod shootingMethod = AppShootingMethod.getFromValue(currentOptions.getShootingMethod());

			// Each screen keeps only the shooting methods it handles; otherwise it hands off
			// through changeView and marks the change so onResume skips polling. For example,
			// ShootingActivity getting INTERVAL hands off, while NORMAL or SELF_TIMER stays.
			if (this instanceof ShootingActivity) {
				if (shootingMethod != AppShootingMethod.NORMAL && shootingMethod != AppShootingMethod.SELF_TIMER) {
					isChangeShootingMethod = true;
					changeView(this, currentOptions, firmVersion);
				}
			} else if (this instanceof IntervalActivity) {
				if (shootingMethod != AppShootingMethod.INTERVAL) {
					isChangeShootingMethod = true;
					changeView(this, currentOptions, firmVersion);
				}
			} else if (this instanceof CompositeActivity) {
				if (shootingMethod != AppShootingMethod.COMPOSITE) {
					isChangeShootingMethod = true;
					changeView(this, currentOptions, firmVersion);
				}
			} else if (this instanceof MovieActivity || shootingMethod == AppShootingMethod.BRACKET) {

			} else {
				isChangeShootingMethod = true;
				changeView(this, currentOptions, firmVersion);
			}
		}

		// Only request code 6 returning result code 3 forces the status back to idle.
		if (requestCode == 6 && resultCode == 3) {
			currentCaptureStatus = AppCaptureStatus.CAPTURE_STATUS_IDLE;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 1 && permissions.length > 0 && grantResults.length > 0) {

			if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[0])) {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					LocationService.startService(this);
				} else {
					SharedPreferences pref = getSharedPreferences("RICOH_THETA", MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					editor.putBoolean("SHARED_PREFERENCE_KEY_GPS", false);
					editor.commit();
					SettingOptionsUtil.setAndSyncOptions(this.getApplicationContext(), currentOptions, new Options().setGpsInfo(GpsInfo.DISABLED_GPS), firmVersion, defaultSetOptionsCallBack);
				}
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if((keyCode == KeyEvent.KEYCODE_VOLUME_UP)||(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)){
			if (currentCaptureStatus == AppCaptureStatus.CAPTURE_STATUS_IDLE) {
				startCapture();
			} else if (currentCaptureStatus.isShooting()) {
				stopCapture(findViewById(R.id.btn_shutter));
			}
			FirebaseTracking.track(getApplicationContext(), "volume_shutter", null);
			return true;
		}
		else if(keyCode == KeyEvent.KEYCODE_BACK ){
			if (eventReceiver != null)
				eventReceiver.destroy();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Lets the user pick an exposure program. Its inputs travel in the arguments bundle so they
	 * survive dialog recreation. onAttach casts the host, so the dialog may only be shown from a
	 * ShootingBaseActivity.
	 */
	public static class ChangeExposureProgramDialog extends ThetaDialogFragment {

		private static final String CURRENT_EXPOSURE_PROGRAM = "CURRENT_EXPOSURE_PROGRAM";
		private static final String FIRM_VERSION = "FIRM_VERSION";
		private static final String IS_MYSETTING = "IS_MYSETTING";
		private static final String MYSETTING_REGISTER = "MYSETTING_REGISTER";

		private ShootingBaseActivity activity;

		public static ChangeExposureProgramDialog newInstance(AppExposureProgram currentExposureProgram, CameraFirmVersion firmVersion, boolean isMySetting, boolean isMySettingRegistered) {
			ChangeExposureProgramDialog dialog = new ChangeExposureProgramDialog();
			Bundle args = new Bundle();
			args.putSerializable(CURRENT_EXPOSURE_PROGRAM, currentExposureProgram);
			args.putSerializable(FIRM_VERSION, firmVersion);
			args.putSerializable(IS_MYSETTING, isMySetting);
			args.putSerializable(MYSETTING_REGISTER, isMySettingRegistered);
			dialog.setArguments(args);
			return dialog;
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			this.activity = (ShootingBaseActivity) activity;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			CameraFirmVersion cameraVersion = (CameraFirmVersion) getArguments().getSerializable(FIRM_VERSION);
			// The enabled programs depend on the camera model, and the chosen index is looked up
			// in this list. So the name list shown below must line up with it entry by entry.
			final List<AppExposureProgram> exposureProgramList = AppExposureProgram.getEnabledList(cameraVersion.getModelName());
			AppExposureProgram currentExposureProgram = (AppExposureProgram) getArguments().getSerializable(CURRENT_EXPOSURE_PROGRAM);
			// The booleans were stored as Serializable, so they come back boxed and are unboxed by
			// the casts.
			final boolean isMySetting = (boolean) getArguments().getSerializable(IS_MYSETTING);
			boolean isMySettingRegistered = (boolean) getArguments().getSerializable(MYSETTING_REGISTER);
			String[] exposureProgramNameList;
			if (isMySettingRegistered) {
				exposureProgramNameList = AppExposureProgram.getNameStringList(getActivity().getApplicationContext(), cameraVersion.getModelName());
			} else {
				exposureProgramNameList = AppExposureProgram.getNameStringListWithoutMySetting(getActivity().getApplicationContext(), cameraVersion.getModelName());
			}

			final AlertDialog.Builder builder = new AlertDialog.Builder(
					new ContextThemeWrapper(getActivity(), R.style.ThetaDialog)
			);

			// The preselected row is the my-setting entry while the function is my-setting,
			// otherwise the current program.
			builder.setSingleChoiceItems(exposureProgramNameList, (isMySetting ? exposureProgramList.indexOf(AppExposureProgram.MY_SETTING) : exposureProgramList.indexOf(currentExposureProgram)), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					final AppExposureProgram exposureProgram = exposureProgramList.get(which);
					// Picking my-setting starts onChangeMySetting. Another program picked while in
					// my-setting first sets the function back to normal and then loads that
					// program's stored options. Otherwise the subclass applies the program
					// directly.
					switch (exposureProgram) {
						case MY_SETTING:
							activity.onChangeMySetting();
							break;
						default:
							if (isMySetting) {
								new SetOptionsAsyncTask(activity.getApplicationContext(), getFragmentManager(), new Options().setFunction(AppFunction.NORMAL.getValue()), new SetOptionsAsyncTask.CallBackTask() {
									@Override
									public void onComplete(Options list, boolean isMySettingChanged) {
										activity.setOptionsByFunction(AppFunction.NORMAL, exposureProgram);
									}

									@Override
									public void onError(ThetaCommandResult result) {
										failedToConnectToast.show();
										activity.finish();
									}
								}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							} else {
								activity.onChangeExposureProgram(exposureProgramList.get(which));
							}
							break;
					}
					// The dialog closes after every choice, before any async work above has
					// finished.
					dismissAllowingStateLoss();
				}
			});

			return builder.create();
		}

		@Override
		public void onDestroy() {

			super.onDestroy();
		}
	}

	/**
	 * The icon is chosen from the current program, the function and the stored changed flag.
	 */
	protected void setExposureIcon() {
		((ImageButton) findViewById(R.id.btn_change_exposure_program)).setImageResource(currentExposureProgram.getResourceId(currentFunction, isMySettingChanged));
	}

	/**
	 * Stores the flag from an option write result before choosing the icon, so later calls to
	 * setExposureIcon() keep it.
	 */
	protected void setExposureIcon(boolean isMySettingChanged) {
		this.isMySettingChanged = isMySettingChanged;
		((ImageButton) findViewById(R.id.btn_change_exposure_program)).setImageResource(currentExposureProgram.getResourceId(currentFunction, isMySettingChanged));
	}

	/**
	 * With a BLE-only connection the album button stays disabled whatever enable is, since the
	 * album is unavailable then.
	 */
	protected void setIconEnabled(boolean enable) {
		findViewById(R.id.mode_camera).setEnabled(enable);
		findViewById(R.id.mode_video).setEnabled(enable);
		findViewById(R.id.capture_setting).setEnabled(enable);
		findViewById(R.id.preview_switch).setEnabled(enable);
		View backButton = findViewById(R.id.btn_move_to_album);
		if (ThetaController.isConnectedOnlyBle()) {
			backButton.setEnabled(false);
		} else {
			backButton.setEnabled(enable);
		}
		findViewById(R.id.btn_change_exposure_program).setEnabled(enable);
		captureParameterView.setEnabled(enable);
	}

	/**
	 * Replaces the shutter button's icon, click handler and enabled state together, so subclasses
	 * change all three in one call.
	 */
	protected void setShutterButton(int resId, boolean enabled, View.OnClickListener clickListener) {
		ImageButton btnShutter = (ImageButton) findViewById(R.id.btn_shutter);
		btnShutter.setImageResource(resId);
		btnShutter.setOnClickListener(clickListener);
		btnShutter.setEnabled(enabled);
	}

	/**
	 * The subclass refreshes its setting container first, then the parameter row is rebuilt for
	 * the program in the options. Aperture priority falls back to AUTO on firmware without
	 * aperture support, and that fallback also becomes currentExposureProgram.
	 */
	protected void changeParameterViewFromExposureProgram(Options Options) {
		initSettingContainer(Options);
		List<CaptureSettingItem> captureSettingList = new ArrayList<>();
		currentExposureProgram = AppExposureProgram.getFromValue(Options.getExposureProgram());

		if (currentExposureProgram == AppExposureProgram.PRIORITY_APERTURE && !firmVersion.canUseAperture()) {
			currentExposureProgram = AppExposureProgram.AUTO;
		}
		AppWhiteBalance whiteBalance = AppWhiteBalance.getFromValue(Options.getWhiteBalance());
		switch (currentExposureProgram) {
			case AUTO:
				captureSettingList.add(evSettingItem);
				// In AUTO, still mode adds the filter item, video mode adds a white balance or
				// colour temperature item, and any other mode shows only exposure compensation.
				if (Options.getCaptureMode().equals(AppCaptureMode.IMAGE.getValue(firmVersion))) {
					captureSettingList.add(filterSettingItem);
				} else if (Options.getCaptureMode().equals(AppCaptureMode.VIDEO.getValue(firmVersion))) {
					if (whiteBalance == AppWhiteBalance.COLOR_TEMPERATURE) {
						captureSettingList.add(colorTemperatureSettingItem);
					} else {
						captureSettingList.add(whiteBalanceSettingItem);
					}
				}
				captureParameterView.setCaptureItems(captureSettingList);
				break;
			case PRIORITY_SHUTTER:
				captureSettingList.add(shutterSpeedSettingItem);
				// The colour temperature item replaces the white balance item whenever white
				// balance is set to colour temperature; the same choice repeats in the other
				// modes.
				if (whiteBalance == AppWhiteBalance.COLOR_TEMPERATURE) {
					captureSettingList.add(colorTemperatureSettingItem);
				} else {
					captureSettingList.add(whiteBalanceSettingItem);
				}
				captureSettingList.add(evSettingItem);
				captureParameterView.setCaptureItems(captureSettingList);
				break;
			case PRIORITY_ISO:
				captureSettingList.add(isoSettingItem);
				if (whiteBalance == AppWhiteBalance.COLOR_TEMPERATURE) {
					captureSettingList.add(colorTemperatureSettingItem);
				} else {
					captureSettingList.add(whiteBalanceSettingItem);
				}
				captureSettingList.add(evSettingItem);
				captureParameterView.setCaptureItems(captureSettingList);
				break;
			case PRIORITY_APERTURE:
				captureSettingList.add(apertureSettingItem);
				if (whiteBalance == AppWhiteBalance.COLOR_TEMPERATURE) {
					captureSettingList.add(colorTemperatureSettingItem);
				} else {
					captureSettingList.add(whiteBalanceSettingItem);
				}
				captureSettingList.add(evSettingItem);
				captureParameterView.setCaptureItems(captureSettingList);
				break;
			// Full manual has no exposure compensation item. On firmware with aperture support it
			// shows aperture, shutter, ISO and white balance in that order.
			case FULL_MANUAL:
				if (firmVersion.canUseAperture()) {
					captureSettingList.add(apertureSettingItem);
				}
				captureSettingList.add(shutterSpeedSettingItem);
				captureSettingList.add(isoSettingItem);
				if (whiteBalance == AppWhiteBalance.COLOR_TEMPERATURE) {
					captureSettingList.add(colorTemperatureSettingItem);
				} else {
					captureSettingList.add(whiteBalanceSettingItem);
				}
				captureParameterView.setCaptureItems(captureSettingList);
				break;
			default:
				break;
		}
		// Finishing the rebuild ends the pending option change, so the progress dialog opened by
		// setOptionsByFunction or onChangeCaptureMode is dismissed here.
		setExposureIcon();
		if (simpleProgressDialog != null) {
			simpleProgressDialog.dismissAllowingStateLoss();
			simpleProgressDialog = null;
		}
	}

	abstract void stopCapture(View v);

	abstract Options getShootingMethodParameter();

	/**
	 * In the foreground the screen changes at once. Otherwise the change is stored in the static
	 * listener that the next onResume of any shooting screen runs. Only one change can wait, so a
	 * later call replaces an earlier one.
	 */
	public void changeView(Activity currentActivity, Options currentOptions, CameraFirmVersion firmVersion) {
		final Activity ca = currentActivity;
		if (ThetaBaseActivity.isApplicationForeground(currentActivity)) {
			ShootingActivityHandler.changeShootingActivity(currentActivity, currentOptions, firmVersion);
		} else {
			final Options tempOptions = currentOptions;
			final CameraFirmVersion tempFirmVersion = firmVersion;
			ThetaBaseActivity.onActivityStartListener = new OnActivityStartListener() {

				@Override
				public void onStartActivity() {
					ShootingActivityHandler.changeShootingActivity(ca, tempOptions, tempFirmVersion);
				}
			};
		}
	}

	/**
	 * Same as the other changeView but also passes the camera state to ShootingActivityHandler.
	 */
	public void changeView(Activity currentActivity, final State state, Options currentOptions, CameraFirmVersion firmVersion) {
		final Activity ca = currentActivity;
		if (ThetaBaseActivity.isApplicationForeground(currentActivity)) {
			ShootingActivityHandler.changeShootingActivity(currentActivity, state, currentOptions, firmVersion);
		} else {
			final Options tempOptions = currentOptions;
			final CameraFirmVersion tempFirmVersion = firmVersion;
			ThetaBaseActivity.onActivityStartListener = new OnActivityStartListener() {
				@Override
				public void onStartActivity() {
					ShootingActivityHandler.changeShootingActivity(ca, state, tempOptions, tempFirmVersion);
				}
			};
		}
	}

	/**
	 * Asks the camera for its function first. In my-setting mode the whole still or movie option
	 * set is fetched from the camera for the new screen; otherwise options come from preferences.
	 */
	private void changeViewByCaptureModeChangedWithFunction(final AppCaptureMode captureMode) {
		final OptionNames functionOption = new OptionNames().function();
		new GetOptionsAsyncTask(getApplicationContext(), functionOption, new GetOptionsAsyncTask.CallBackTask() {

			@Override
			public void onComplete(final Options result) {
				if (AppFunction.getFromValue(result.getFunction()).isMySettingMode()) {
					OptionNames option;
					if (captureMode.isImage()) {
						option = new OptionNames().allStillOptions(firmVersion.canUseFunction());
					} else {
						option = new OptionNames().allMovieOptions(firmVersion.canUseFunction());
					}
					new GetOptionsAsyncTask(getApplicationContext(), option, new GetOptionsAsyncTask.CallBackTask() {
						@Override
						public void onComplete(final Options result) {
							changeView(ShootingBaseActivity.this, result, firmVersion);
							FirebaseTracking.track(getApplicationContext(), "mysetting_loaded", null);
						}

						@Override
						public void onError(final ThetaCommandResult result) {
							if (result == ThetaCommandResult.FAIL_CAMERA_DISCONNECTED) {
								failedToConnectToast.show();
								finish();
							}
						}
					}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					changeViewByCaptureModeChangedFromPref(captureMode);
				}
			}

			@Override
			public void onError(final ThetaCommandResult result) {
				if (result == ThetaCommandResult.FAIL_CAMERA_DISCONNECTED) {
					failedToConnectToast.show();
					finish();
				}
			}
		}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Still mode loads the stored shooting options plus auto bracket, and takes the shooting
	 * method from the stored still capture mode int (NORMAL's value by default). Movie mode loads
	 * the stored movie options only.
	 */
	private void changeViewByCaptureModeChangedFromPref(AppCaptureMode captureMode) {
		Options Options;
		if (captureMode.isImage()) {
			Options = PrefSettingOptionsUtil.loadShootingSetOptions(pref, firmVersion);
			Options.setAutoBracket(PrefSettingOptionsUtil.loadAutoBracket(pref, firmVersion));
			Options.setShootingMethod(AppShootingMethod.getFromStillCaptureMode(getSharedPreferences("RICOH_THETA", MODE_PRIVATE).getInt("SHARED_PREFERENCE_KEY_STILL_CAPTURE_MODE", AppShootingMethod.NORMAL.getStillCaptureMode())).getValue());
		} else {
			Options = PrefSettingOptionsUtil.loadMovieOptions(pref, firmVersion);
		}
		changeView(this, Options, firmVersion);
	}

	/**
	 * BLE-only links and video on firmware without preview support show no preview at once.
	 * Otherwise the state is queried first, because a camera already reporting shooting gets no
	 * preview either.
	 */
	protected void switchPreview(boolean isVideo) {

		if (ThetaController.isConnectedOnlyBle() || (isVideo && !firmVersion.canUsePreview())) {
			showNoPreview();
		} else {

			new GetStateAsyncTask(getApplicationContext(), new GetStateAsyncTask.CallBackTask() {

				@Override
				public void onComplete(State state) {
					if (state != null && state.getCaptureStatus() != null && state.getCaptureStatus().equals("shooting")) {
						showNoPreview();
					} else {
						// Without a polling task there is no frame source, so the no-preview view
						// is shown.
						if (checkForUpdateTask != null) {
							switch (currentPreviewMode) {
								// Each mode starts or stops frame delivery and shows exactly one
								// of the panorama container, the full-screen surface or the off
								// image, pausing the others.
								case PANORAMA:
									checkForUpdateTask.startPreview();
									equiPreviewContainer.setVisibility(View.VISIBLE);
									equiPreviewSurfaceView.setVisibility(View.VISIBLE);
									equiPreviewSurfaceView.start();
									fullScreenPreviewGLSurfaceView.onPause();
									fullScreenPreviewGLSurfaceView.setVisibility(View.GONE);
									offPreviewImage.setVisibility(View.GONE);
									break;

								case FULL:
									checkForUpdateTask.startPreview();
									fullScreenPreviewGLSurfaceView.onResume();
									fullScreenPreviewGLSurfaceView.setVisibility(View.VISIBLE);
									equiPreviewSurfaceView.stop();
									equiPreviewSurfaceView.setVisibility(View.GONE);
									equiPreviewContainer.setVisibility(View.GONE);
									offPreviewImage.setVisibility(View.GONE);
									break;

								case OFF:
									checkForUpdateTask.stopPreview();
									equiPreviewSurfaceView.stop();
									equiPreviewContainer.setVisibility(View.GONE);
									fullScreenPreviewGLSurfaceView.onPause();
									fullScreenPreviewGLSurfaceView.setVisibility(View.GONE);
									offPreviewImage.setVisibility(View.VISIBLE);
									break;
								default:
									break;
							}
						} else {
							showNoPreview();
						}
					}
				}

				@Override
				public void onError(ThetaCommandResult result) {
					// Every error closes the screen. Only the toast differs: storage full, device
					// busy, or connection failure for anything else.
					if (result == ThetaCommandResult.FAIL_STORE_FULL) {
						ThetaBaseActivity.failCameraStoreFull.show();
					} else if (result == ThetaCommandResult.FAIL_DEVICE_BUSY) {
						ThetaBaseActivity.deviceBusyToast.show();
					} else {
						failedToConnectToast.show();
					}
					finish();
				}
			}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Stops both renderers and, if polling runs, frame delivery; the views' visibility is left
	 * unchanged.
	 */
	protected void stopPreview() {
		equiPreviewSurfaceView.stop();
		fullScreenPreviewGLSurfaceView.onPause();
		if (checkForUpdateTask != null) {
			checkForUpdateTask.stopPreview();
		}
	}

	/**
	 * Besides stopping the preview, it disables the preview switch and shows the off container and
	 * image in place of both surfaces.
	 */
	protected void showNoPreview() {
		stopPreview();
		ImageView previewSwitch = (ImageView) findViewById(R.id.preview_switch);
		previewSwitch.setImageResource(R.drawable.selector_btn_preview_none);
		previewSwitch.setEnabled(false);
		offPreviewContainer.setVisibility(View.VISIBLE);
		offPreviewImage.setVisibility(View.VISIBLE);
		equiPreviewContainer.setVisibility(View.GONE);
		fullScreenPreviewGLSurfaceView.setVisibility(View.GONE);
	}

	abstract void callbackBatteryState(final String SOC, final float charge);

	abstract void callbackCapturedPictureNum(int capturedPictureNum);

	abstract void callbackRecordedTime(int secRecordedTime);

	/**
	 * One SightPosition is shared by the drag listener, the pinch listener and the full-screen
	 * renderer, so gestures move the view that is drawn.
	 */
	private void initPreview() {

		fullScreenPreviewGLSurfaceView = (GLSurfaceView) findViewById(R.id.full_screen_preview_glsurfaceview);
		equiPreviewSurfaceView = (EquiPreviewSurfaceView) findViewById(R.id.equi_preview_surfaceview);
		equiPreviewContainer = (FrameLayout) findViewById(R.id.equi_preview_container);
		offPreviewContainer = (FrameLayout) findViewById(R.id.off_preview_container);
		offPreviewImage = (ImageView) findViewById(R.id.off_preview_image_view);

		SightPosition sightPosition = new SightPosition();

		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int mDpWidth = displayMetrics.widthPixels;
		int mDpHeight = displayMetrics.heightPixels;

		SphereGestureListener gestureListener = new SphereGestureListener(sightPosition);
		// The gesture modifier is the screen diagonal in pixels. For example, on a 1080 by 1920
		// display it is sqrt(1166400 + 3686400), about 2202.9.
		gestureListener.setGestureModifier((float) Math.sqrt(mDpHeight * mDpHeight + mDpWidth * mDpWidth));
		simpleGesDetector = new GestureDetector(getApplicationContext(), gestureListener);

		SphereScaleGestureListener scaleGestureListener = new SphereScaleGestureListener(sightPosition);
		scaleGesDetector = new ScaleGestureDetector(getApplicationContext(), scaleGestureListener);

		fullScreenPreviewRenderer = new FullScreenPreviewRenderer(sightPosition);
		// GLSurfaceView requires the client version before setRenderer, which also starts the
		// render thread.
		fullScreenPreviewGLSurfaceView.setEGLContextClientVersion(2);
		fullScreenPreviewGLSurfaceView.setRenderer(fullScreenPreviewRenderer);

		final LinearLayout shutterButtonLayout = (LinearLayout) findViewById(R.id.shutter_button_layout);
		//Remove the Full Preview above the shooting button.
		shutterButtonLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					shutterButtonLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					shutterButtonLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
				int shutterLayoutHeight = shutterButtonLayout.getHeight();
				ViewGroup.MarginLayoutParams fullScreenGlSurfacePreviewLayoutParams = (ViewGroup.MarginLayoutParams) fullScreenPreviewGLSurfaceView.getLayoutParams();
				fullScreenGlSurfacePreviewLayoutParams.setMargins(fullScreenGlSurfacePreviewLayoutParams.leftMargin, fullScreenGlSurfacePreviewLayoutParams.topMargin, fullScreenGlSurfacePreviewLayoutParams.rightMargin, fullScreenGlSurfacePreviewLayoutParams.bottomMargin - shutterLayoutHeight);
			}
		});

		captureParameterView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					// Also runs once. The parameter row height is subtracted from the full-screen
					// surface's bottom margin but added to the panorama and off containers' bottom
					// margins.
					public void onGlobalLayout() {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							captureParameterView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						} else {
							captureParameterView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}

						int parameterHeight = captureParameterView.getHeight();
						ViewGroup.MarginLayoutParams fullScreenGlSurfacePreviewLayoutParams = (ViewGroup.MarginLayoutParams) fullScreenPreviewGLSurfaceView.getLayoutParams();
						fullScreenGlSurfacePreviewLayoutParams.setMargins(fullScreenGlSurfacePreviewLayoutParams.leftMargin, fullScreenGlSurfacePreviewLayoutParams.topMargin, fullScreenGlSurfacePreviewLayoutParams.rightMargin, fullScreenGlSurfacePreviewLayoutParams.bottomMargin - parameterHeight);

						ViewGroup.MarginLayoutParams equiPreviewPreviewContainerLayoutParams = (ViewGroup.MarginLayoutParams) equiPreviewContainer.getLayoutParams();
						equiPreviewPreviewContainerLayoutParams.setMargins(equiPreviewPreviewContainerLayoutParams.leftMargin, equiPreviewPreviewContainerLayoutParams.topMargin, equiPreviewPreviewContainerLayoutParams.rightMargin, equiPreviewPreviewContainerLayoutParams.bottomMargin + parameterHeight);

						ViewGroup.MarginLayoutParams offPreviewContainerLayoutParams = (ViewGroup.MarginLayoutParams) offPreviewContainer.getLayoutParams();
						offPreviewContainerLayoutParams.setMargins(offPreviewContainerLayoutParams.leftMargin, offPreviewContainerLayoutParams.topMargin, offPreviewContainerLayoutParams.rightMargin, offPreviewContainerLayoutParams.bottomMargin + parameterHeight);
					}
				});
	}

	/**
	 * BLE-only links and video without preview support force OFF, hide the switch and disable the
	 * album button. Otherwise the stored mode is used, defaulting to PANORAMA's id 1.
	 */
	protected void initPreviewButton(final boolean isVideo) {
		final ImageButton previewSwitch = (ImageButton) findViewById(R.id.preview_switch);
		View backButton = findViewById(R.id.btn_move_to_album);
		if (ThetaController.isConnectedOnlyBle() || (isVideo && !firmVersion.canUsePreview())) {
			currentPreviewMode = PreviewModeValue.OFF;
			previewSwitch.setVisibility(View.GONE);
			backButton.setEnabled(false);
		} else {
			currentPreviewMode = PreviewModeValue.getFromId(pref.getInt(SHARED_PREFERENCE_PREVIEW_MODE, PreviewModeValue.DEFAULT_MODE.getId()));
			backButton.setEnabled(true);
			previewSwitch.setVisibility(View.VISIBLE);
		}

		previewSwitch.setImageResource(currentPreviewMode.getResourceId());
		previewSwitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				captureParameterView.closeSelectorArea();
				currentPreviewMode = currentPreviewMode.nextMode;
				previewSwitch.setImageResource(currentPreviewMode.getResourceId());
				pref.edit().putInt(SHARED_PREFERENCE_PREVIEW_MODE, currentPreviewMode.getId()).commit();

				switchPreview(isVideo);
			}
		});
	}

	/**
	 * Only the filter stored in preferences is set to off; nothing is sent to the camera here. The
	 * write is skipped while firmware with function support is in my-setting mode, so stored
	 * normal settings are changed only in normal mode.
	 */
	public void makeFilterOff() {
		if (firmVersion.canUseFunction()) {
			if (!currentFunction.isMySettingMode()) {
				SharedPreferences pref = getSharedPreferences("RICOH_THETA", MODE_PRIVATE);
				Options Options = PrefSettingOptionsUtil.loadShootingOptions(pref, firmVersion);
				Options.setFilter(AppFilterOption.FILTER_OFF.getValue());
				PrefSettingOptionsUtil.updateShootingOptions(pref, Options, firmVersion);
			}
		} else {
			SharedPreferences pref = getSharedPreferences("RICOH_THETA", MODE_PRIVATE);
			Options Options = PrefSettingOptionsUtil.loadShootingOptions(pref, firmVersion);
			Options.setFilter(AppFilterOption.FILTER_OFF.getValue());
			PrefSettingOptionsUtil.updateShootingOptions(pref, Options, firmVersion);
		}
	}

	/**
	 * Zero parts are left out. For example, 3725 gives 1 hour, 3725 - 3600 = 125 gives 2 minutes,
	 * and 125 - 120 = 5 seconds, so the text is 1, 2 and 5 each followed by its unit string; 3600
	 * gives only the hour part and 0 gives an empty string.
	 */
	public String convertTimeFromSecondToString(int sec) {
		int hours = (int) TimeUnit.SECONDS.toHours(sec);
		int secondsLeft = sec - (int) TimeUnit.HOURS.toSeconds(hours);
		int minutes = (int) TimeUnit.SECONDS.toMinutes(secondsLeft);
		secondsLeft = secondsLeft - (int) TimeUnit.MINUTES.toSeconds(minutes);
		String recordingTime = "";
		if (hours != 0) {
			recordingTime = String.valueOf(hours) + getString(R.string.recording_time_remaining_capacity_hour);
		}
		if (minutes != 0) {
			recordingTime = recordingTime + String.valueOf(minutes) + getString(R.string.recording_time_remaining_capacity_minute);
		}
		if (secondsLeft != 0) {
			recordingTime = recordingTime + String.valueOf(secondsLeft) + getString(R.string.recording_time_remaining_capacity_second);
		}
		return recordingTime;
	}

	/**
	 * Show true displays the given number with no animation. Show false clears the number and
	 * starts the flashing animation. The view is made visible in both cases.
	 */
	protected void showSelfTimerCountdown(boolean show, int num) {
		if (selfTimerProgressView == null) {
			selfTimerProgressView = (CaptureProgressView) findViewById(R.id.self_timer_capture_progress_view);
		}
		selfTimerProgressView.setVisibility(View.VISIBLE);
		selfTimerProgressView.setOutline(R.string.capturing_self_timer_view_title);
		if (show) {
			selfTimerProgressView.clearAnimation();
			selfTimerProgressView.setSelfTimerDetail(String.valueOf(num));
		} else {
			Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.flashing_anim);
			selfTimerProgressView.clearDetail();
			selfTimerProgressView.startAnimation(animation);
		}
	}

	/**
	 * Safe to call before the view is looked up; it hides the view and clears its number and
	 * animation.
	 */
	protected void closeSelfTimerCountdown() {
		if (selfTimerProgressView != null) {
			selfTimerProgressView.clearAnimation();
			selfTimerProgressView.setVisibility(View.GONE);
			selfTimerProgressView.clearDetail();
		}
	}

	protected void startSelfTimer(long exTime) {
		// Task callbacks post to the UI thread. Completion calls countDownComplete and re-enables
		// the shutter, each tick updates the shown number, and cancel does no UI work.
		startSelfTimerTask = new StartSelfTimerTask(currentExposureDelay.getExposureDelay(), exTime, new StartSelfTimerTask.CallBack() {

			@Override
			public void onCountDownComplete() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ShootingBaseActivity.this.countDownComplete();
						((ImageButton) findViewById(R.id.btn_shutter)).setEnabled(true);
					}
				});
			}

			@Override
			public void onCountDown(final int num) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (selfTimerProgressView != null) {
							selfTimerProgressView.setSelfTimerDetail(String.valueOf(num));
						}
					}
				});
			}

			@Override
			public void onCancel() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
					}
				});
			}

			@Override
			public void onCancelNotAllowed() {

			}
		});

		// AsyncTask execution must start on the UI thread, hence the post. With the delay off the
		// task is created but never started.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (currentExposureDelay == AppExposureDelay.OFF) {
					return;
				}
				if (startSelfTimerTask != null) {
					startSelfTimerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					showSelfTimerCountdown(true, currentExposureDelay.getExposureDelay());
				}
			}
		});
	}

	private void setOptionsByFunction(final AppFunction currentFunction) {
		setOptionsByFunction(currentFunction, null);
	}

	/**
	 * Shows the progress dialog and records the function, then loads options for it. The capture
	 * mode comes from currentOptions as they are before any branch replaces them.
	 */
	private void setOptionsByFunction(final AppFunction currentFunction, final AppExposureProgram exposureProgram) {

		if (simpleProgressDialog == null) {
			simpleProgressDialog = new SimpleProgressDialog();
			simpleProgressDialog.showAllowingStateLoss(getFragmentManager());
		}
		this.currentFunction = currentFunction;

		AppCaptureMode captureMode = AppCaptureMode.getFromValue(currentOptions.getCaptureMode());
		switch (this.currentFunction) {
			// My-setting fetches the full still or movie option set from the camera, merges it
			// into currentOptions, takes the self-timer delay from it and rebuilds the screen.
			case MY_SETTING:
				OptionNames option;
				if (captureMode.isImage()) {
					option = new OptionNames().allStillOptions(firmVersion.canUseFunction());
				} else {
					option = new OptionNames().allMovieOptions(firmVersion.canUseFunction());
				}
				new GetOptionsAsyncTask(getApplicationContext(), option, new GetOptionsAsyncTask.CallBackTask() {

					@Override
					public void onComplete(final Options options) {
						currentOptions.update(options);
						currentExposureDelay = AppExposureDelay.getFromValue(options.getExposureDelay());
						FirebaseTracking.track(getApplicationContext(), "mysetting_loaded", null);
						changeView(ShootingBaseActivity.this, options, firmVersion);
					}

					@Override
					public void onError(final ThetaCommandResult result) {
						if (result == ThetaCommandResult.FAIL_CAMERA_DISCONNECTED) {
							failedToConnectToast.show();
							finish();
						}
					}
				}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				break;

			// Only the latest enabled self-timer delay is fetched. The dialog is dismissed here
			// because no screen rebuild follows in this branch.
			case SELF_TIMER:
				OptionNames selfTimerOptions = new OptionNames().latestEnabledExposureDelayTime();
				new GetOptionsAsyncTask(getApplicationContext(), selfTimerOptions, new GetOptionsAsyncTask.CallBackTask() {

					@Override
					public void onComplete(final Options options) {
						if (simpleProgressDialog != null) {
							simpleProgressDialog.dismissAllowingStateLoss();
							simpleProgressDialog = null;
						}
						updateSelfTimerNumber(options.getLatestEnabledExposureDelayTime());
					}

					@Override
					public void onError(final ThetaCommandResult result) {
						if (result == ThetaCommandResult.FAIL_CAMERA_DISCONNECTED) {
							failedToConnectToast.show();
							finish();
						}
					}
				}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				break;

			// Normal reloads options from preferences, using the chosen program when one is
			// passed; movie options are adjusted after the program is set. The options are then
			// written to the camera and the screen is rebuilt.
			case NORMAL:
				if (captureMode.isImage()) {
					if (exposureProgram != null) {
						currentOptions = PrefSettingOptionsUtil.loadShootingSetOptions(pref, exposureProgram.getExposureProgram(), firmVersion);
					} else {
						currentOptions = PrefSettingOptionsUtil.loadShootingSetOptions(pref, firmVersion);
					}
				} else {
					currentOptions = PrefSettingOptionsUtil.loadMovieOptions(pref, firmVersion);
					if (exposureProgram != null) {
						currentOptions.setExposureProgram(exposureProgram.getExposureProgram());
						currentOptions = SettingOptionsUtil.adjustSetOptions(currentOptions, firmVersion);
					}
				}

				updateSelfTimerNumber(currentOptions.getExposureDelay());
				SettingOptionsUtil.setAndSyncOptions(this.getApplicationContext(), currentOptions, currentOptions, firmVersion, defaultSetOptionsCallBack);
				changeView(this, currentOptions, firmVersion);
				break;
			default:
				break;
		}
	}

	/**
	 * The enum and options update at once, but the view update is posted to the UI thread, so task
	 * callbacks on other threads can call this.
	 */
	protected void updateSelfTimerNumber(final int num) {
		currentExposureDelay = AppExposureDelay.getFromValue(num);
		currentOptions.setExposureDelay(num);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				captureMethodView.setSelfTimerNumber(num);
			}
		});
	}

	/**
	 * The stored id (1 to 3), the switch icon and the next mode in the tap cycle belong to each
	 * mode. They are set in a static block because a constant cannot refer to a later constant in
	 * its constructor arguments.
	 */
	protected enum PreviewModeValue {
		PANORAMA, FULL, OFF;

		private int id;
		private int resourceId;
		private PreviewModeValue nextMode;

		public static final PreviewModeValue DEFAULT_MODE = PANORAMA;

		static {
			DEFAULT_MODE.init(1, R.drawable.selector_btn_preview_pano, FULL);
			FULL.init(2, R.drawable.selector_btn_preview_360, OFF);
			OFF.init(3, R.drawable.selector_btn_preview_none, PANORAMA);
		}

		private void init(int id, int resourceId, PreviewModeValue nextMode) {
			this.id = id;
			this.resourceId = resourceId;
			this.nextMode = nextMode;
		}

		public int getId() {
			return id;
		}

		public int getResourceId() {
			return resourceId;
		}

		/**
		 * Linear scan over the three modes; an id none of them has returns null.
		 */
		public static PreviewModeValue getFromId(int id) {
			for (PreviewModeValue value : PreviewModeValue.values()) {
				if (value.getId() == id) {
					return value;
				}
			}
			return null;
		}
	}
	/**
	 * The force flag is true only when the polling callback sees the camera go idle; every other
	 * caller passes false.
	 */
	abstract void changeToShootingScreen(AppCaptureStatus appCaptureStatus, boolean forceCapture);

	abstract void changeToWaitingScreen(boolean forceCapture);

}
