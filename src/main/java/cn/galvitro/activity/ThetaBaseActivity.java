/*
 * Base activity shared by the app's screens. It wires the bottom navigation tabs and the floating
 * shutter button, and lets camera access through only with the fine-location permission and an
 * enabled location provider. It then starts a camera session when the current Wi-Fi SSID matches a
 * camera pattern. A tap records its origin in callPermissionFrom; ShowPermissionDialog,
 * onRequestPermissionsResult, GpsDialog and onActivityResult carry that origin until startShooting
 * or startCameraAlbum resumes it, and it then resets to UNKNOWN. Static toasts, the untouchable
 * flag and the one-shot start listener are shared by every subclass instance. onResume starts an
 * hourly background news check, and helpers cover network-switch dialogs, token storage, store
 * review prompts and the firmware badge.
 */
package cn.galvitro.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.galvitro.R;
import cn.galvitro.ThetaApplication;
import cn.galvitro.ThetaApplicationException;
import cn.galvitro.api.ThetaApiConnector;
import cn.galvitro.api.ThetaApiException;
import cn.galvitro.api.entity.AccessToken;
import cn.galvitro.autoconnection.CallingActivityType;
import cn.galvitro.camera.settingvalue.AppCaptureMode;
import cn.galvitro.camera.settingvalue.AppFunction;
import cn.galvitro.camera.settingvalue.AppMySettingMode;
import cn.galvitro.connectiontask.ChangeMySettingModeTask;
import cn.galvitro.connectiontask.GetConnectStatusAsyncTask;
import cn.galvitro.connectiontask.SetOptionsAsyncTask;
import cn.galvitro.connectiontask.StartSessionTask;
import cn.galvitro.connectiontask.ThetaCommandResult;
import cn.galvitro.entity.CameraFirmVersion;
import cn.galvitro.entity.News;
import cn.galvitro.entity.StoreReviewStatus;
import cn.galvitro.entity.ThetaConnectStatus;
import cn.galvitro.eventlistener.OnActivityStartListener;
import cn.galvitro.impl.ThumbnailMakerInterface;
import cn.galvitro.receiver.NetworkStateReceiver;
import cn.galvitro.receiver.ThetaEventReceiver;
import cn.galvitro.service.LittlePlanet;
import cn.galvitro.util.ConnectWifiDialog;
import cn.galvitro.util.FileUtil;
import cn.galvitro.util.FirebaseTracking;
import cn.galvitro.util.NetworkSwitcher;
import cn.galvitro.util.PrefSettingOptionsUtil;
import cn.galvitro.util.RSSUtil;
import cn.galvitro.util.WifiController;
import cn.galvitro.view.ThetaToast;
import cn.galvitro.view.dialog.PostStoreReviewDialog;
import cn.galvitro.view.dialog.ThetaDialogFragment;

import com.galvitro.ThetaServiceInterface;
import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ble.BleConnector;
import com.galvitro.thetalibrary.ble.entity.BleConnectStatus;
import com.galvitro.thetalibrary.http.entity.ConnectOscApiStatus;
import com.galvitro.thetalibrary.http.entity.GpsInfo;
import com.galvitro.thetalibrary.http.entity.Options;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParserException;

import timber.log.Timber;

public class ThetaBaseActivity extends AppCompatActivity {

  /**
   * 1024 * 1024 * 1024 = 1,073,741,824 bytes (2^30). The product is computed in int and still fits
   * below 2^31 - 1 before it widens to long.
   */
  public static final long ALERT_FILE_SIZE = 1024 * 1024 * 1024;
  public static final boolean SHARED_PREFERENCE_BLE_CONNECT_DEFAULT = false;
  /**
   * Notification ids are distinct per kind, so posting again with the same id replaces only that
   * kind's notification; the news task posts with NOTIFICATION_ID_NEWS.
   */
  public static final int NOTIFICATION_ID_IMPORT = 0;
  public static final int NOTIFICATION_ID_NEWS = 1;
  public static final int NOTIFICATION_ID_GPS = 2;
  /**
   * Request codes for startActivityForResult arrive in onActivityResult, while
   * PERMISSION_REQUEST_* codes arrive in onRequestPermissionsResult, so a number used in both
   * groups (1 here and for fine location) does not collide.
   */
  protected static final int REQUEST_CODE_POST = 1;
  protected static final int REQUEST_CODE_OPEN_GALLERY_CONTENT = 3;
  protected static final int REQUEST_CODE_SELECT_ALUBM_PHOTO = 5;
  protected static final int REQUEST_CODE_POSTVIEW = 6;
  protected static final int REQUEST_CODE_SINGLE_VIEW = 7;
  protected static final int REQUEST_CODE_LOGINSTART = 8;
  protected static final int REQUEST_CODE_GPS_SETTING = 9;
  protected static final int REQUEST_CODE_BLUETOOTH_DIALOG = 10;
  protected static final int REQUEST_CODE_GPS_SETTING_FOR_BLE_ALWAYS_SWITCH = 11;
  protected static final int REQUEST_CODE_GPS_SETTING_FOR_BLUETOOTH = 12;
  protected static final int REQUEST_CODE_OPEN_SHOOT_SETTING = 13;
  protected static final int REQUEST_CODE_OPEN_MOVIE_SETTING = 14;
  protected static final int REQUEST_CODE_BRACKET_FOR_ADD = 15;
  protected static final int REQUEST_CODE_BRACKET_FOR_EDIT = 16;
  protected static final int REQUEST_CODE_OPEN_MY_SETTING = 17;
  public static final int PERMISSION_REQUEST_FINE_LOCATION = 1;
  public static final int PERMISSION_REQUEST_FINE_LOCATION_FOR_BLUETOOTH = 6;
  public static final int PERMISSION_REQUEST_IMPORT_PHOTOS = 7;
  protected static final int REQUEST_CODE_OPEN_NEWS_LIST = 4;
  protected static final int REQUEST_CODE_SELECT_GALLERY_CONTENT = 2;
  protected static final int RESULT_CODE_POST_SUCCESS = 101;
  public static final int PERMISSION_REQUEST_FINE_LOCATION_FOR_GPS_ALWAYS_SWITCH = 5;

  protected static final long TRANSFER_BASE_SIZE = 1024000;
  public static final String EXTRA_NAME_CALLED_FROM = "calledFrom";
  public static final int PERMISSION_REQUEST_SAVE_SPHERE_IMAGE = 2;
  // APP album
  public static final String EXTRA_NAME_OPEN_FROM_SINGLE_VIEW = "EXTRA_NAME_OPEN_FROM_SINGLE_VIEW";
  public static final String EXTRA_NAME_OPEN_FROM_APP_ALBUM = "EXTRA_NAME_OPEN_FROM_APP_ALBUM";
  public static final String EXTRA_NAME_PHOTO_DELETED = "EXTRA_NAME_PHOTO_DELETED";
  public static final String EXTRA_NAME_LAST_OPENED_IMAGE_FILE_PATH = "EXTRA_NAME_LAST_OPENED_IMAGE_FILE_PATH";
  public static final String EXTRA_NAME_CAPTURE_STATUS = "EXTRA_NAME_CAPTURE_STATUS";
  // TimelineAlbumActivity AppAlbum Initial Screen
  public static final String EXTRA_IS_FIRST_VIEW = "EXTRA_IS_FIRST_VIEW";
  public static final String EXTRA_FAVORITE_CHANGED = "EXTRA_FAVORITE_CHANGED";
  public static final int PERMISSION_REQUEST_START_SPHERE_VIEW = 3;
  public static final int PERMISSION_REQUEST_EXTERNAL_APP_SPHERE_VIEW = 4;
  /**
   * Remembers which control started the location permission flow, so the grant or settings
   * callback can resume that same action.
   */
  private enum CallPermissionFrom {
    FLOATING_BUTTON("floatingButton"),CAMERA_ALBUM_TAB("cameraAlbumTab"),UNKNOWN("");

    private String value;
    private CallPermissionFrom(String value) {
      this.value = value;
    }

    /**
     * Maps a string back to its constant by comparing each value in turn. Null and any unmatched
     * string give UNKNOWN, and so does "" because that is UNKNOWN's own value; for example
     * "cameraAlbumTab" gives CAMERA_ALBUM_TAB.
     */
    public static CallPermissionFrom getFromValue(String value) {
      if (value == null) {
        return UNKNOWN;
      }
      for (CallPermissionFrom callPermissionFromEnum : CallPermissionFrom.values()) {
        if (callPermissionFromEnum.value.equals(value)) {
          return callPermissionFromEnum;
        }
      }
      return UNKNOWN;
    }

    public String getValue() {
      return value;
    }

    public boolean isFloatingButton() {
      return this == FLOATING_BUTTON;
    }

    public boolean isCameraAlbumTab() {
      return this == CAMERA_ALBUM_TAB;
    }
  }

  /**
   * destroy When switching the tab
   */
  protected ThetaEventReceiver eventReceiver;
  protected static ThetaToast noFreeSpaceToast;

  public static final boolean SHARED_PREFERENCE_GPS_DEFAULT = true;
  public static final boolean SHARED_PREFERENCE_GPS_ALWAYS_SEND_DEFAULT = false;
  /**
   * Name of the single private preferences file that every key in this class is read from and
   * written to.
   */
  public static final String SHARED_PREFERENCE_FILE_NAME = "RICOH_THETA";
  public static final String SHARED_PREFERENCE_KEY_IMPORT = "SHARED_PREFERENCE_KEY_IMPORT";
  public static final String SHARED_PREFERENCE_KEY_INFO = "SHARED_PREFERENCE_KEY_INFO";
  public static final String SHARED_PREFERENCE_KEY_EXIF = "SHARED_PREFERENCE_KEY_EXIF";
  public static final String SHARED_PREFERENCE_KEY_LOGIN_WITH_SNS = "loginWithSns";
  public static final String SHARED_PREFERENCE_KEY_PRIVACY_USER_DEFAULT = "privacy_choice";
  public static final String SHARED_PREFERENCE_KEY_PREVIEW_MODE_ID = "SHARED_PREFERENCE_KEY_PREVIEW_MODE_ID";
  public static final String SHARED_PREFERENCE_KEY_HAS_SHOWN_TIMELINE_LAST_TIME = "SHARED_PREFERENCE_KEY_HAS_SHOWN_TIMELINE_LAST_TIME";
  public static final String SHARED_PREFERENCE_KEY_GPS = "SHARED_PREFERENCE_KEY_GPS";
  public static final String SHARED_PREFERENCE_KEY_GPS_ALWAYS_SEND = "SHARED_PREFERENCE_KEY_GPS_ALWAYS_SEND";
  public static final String SHARED_PREFERENCE_KEY_ACCESS_KEY_ID = "SHARED_PREFERENCE_KEY_ACCESS_KEY_ID";
  public static final String SHARED_PREFERENCE_KEY_SECRET_ACCESS_KEY = "SHARED_PREFERENCE_KEY_SECRET_ACCESS_KEY";
  public static final String SHARED_PREFERENCE_KEY_EXPIRE_DATE = "SHARED_PREFERENCE_KEY_EXPIRE_DATE";
  public static final String SHARED_PREFERENCE_KEY_ACCOUNT_NAME = "SHARED_PREFERENCE_KEY_ACCOUNT_NAME";
  public static final String SHARED_PREFERENCE_KEY_FIRM_JSON = "SHARED_PREFERENCE_KEY_FIRM_JSON";
  public static final String SHARED_PREFERENCE_KEY_POSTVIEW = "SHARED_PREFERENCE_KEY_POSTVIEW";
  public static final String SHARED_PREFERENCE_KEY_BLE_CONNECT = "SHARED_PREFERENCE_KEY_BLE_CONNECT";
  public static final String SHARED_PREFERENCE_KEY_SET_BLUETOOTH_DEVICE = "SHARED_PREFERENCE_KEY_SET_BLUETOOTH_DEVICE";
  public static final String SHARED_PREFERENCE_KEY_LAST_CONNECTED_THETA = "SHARED_PREFERENCE_KEY_LAST_CONNECTED_THETA";
  public static final String SHARED_PREFERENCE_KEY_DO_NOT_SHOW_ALERT_FILE_SIZE_DIALOG = "SHARED_PREFERENCE_KEY_DO_NOT_SHOW_ALERT_FILE_SIZE_DIALOG";
  public static final String SHARED_PREFERENCE_KEY_DO_NOT_SHOW_CONVERT_NOTIFY_DIALOG_AGAIN = "SHARED_PREFERENCE_KEY_DO_NOT_SHOW_CONVERT_NOTIFY_DIALOG_AGAIN";
  public static final String SHARED_PREFERENCE_KEY_DO_NOT_SHOW_INDUCING_DIALOG_AGAIN = "DO_NOT_SHOW_THIS_DIALOG_AGAIN";
  public static final String SHARED_PREFERENCE_KEY_EXPOSURE_DELAY = "SHARED_PREFERENCE_KEY_EXPOSURE_DELAY";
  public static final String SHARED_PREFERENCE_KEY_FILTER = "SHARED_PREFERENCE_KEY_FILTER";
  public static final String SHARED_PREFERENCE_KEY_HAS_BEEN_CONNECTED_TO_CAMERA_ONCE = "has_been_connected_to_camera_once";
  public static final String SHARED_PREFERENCE_KEY_MOVIE_IMAGE_SIZE = "SHARED_PREFERENCE_KEY_MOVIE_IMAGE_SIZE";
  public static final String SHARED_PREFERENCE_KEY_MOVIE_REPEATING = "SHARED_PREFERENCE_KEY_MOVIE_REPEATING";
  public static final String SHARED_PREFERENCE_KEY_MOVIE_SIZE_DOWN = "SHARED_PREFERENCE_KEY_MOVIE_SIZE_DOWN";
  public static final String SHARED_PREFERENCE_KEY_MOVIE_WHITE_BALANCE_VALUE = "SHARED_PREFERENCE_KEY_MOVIE_WHITE_BALANCE_VALUE";
  public static final String SHARED_PREFERENCE_KEY_SETTING_DELETE_CAMERA_PHOTO = "SHARED_PREFERENCE_KEY_SETTING_DELETE_CAMERA_PHOTO";
  public static final String SHARED_PREFERENCE_KEY_STILL_CAPTURE_MODE = "SHARED_PREFERENCE_KEY_STILL_CAPTURE_MODE";
  public static final String SHARED_PREFERENCE_KEY_STORE_REVIEW_BACK_TO_ALBUM = "SHARED_PREFERENCE_KEY_STORE_REVIEW_BACK_TO_ALBUM";
  public static final String SHARED_PREFERENCE_KEY_STORE_REVIEW_CANCEL_REVISION = "SHARED_PREFERENCE_KEY_STORE_REVIEW_CANCEL_REVISION";
  public static final String SHARED_PREFERENCE_KEY_STORE_REVIEW_DONE_REVISION = "SHARED_PREFERENCE_KEY_STORE_REVIEW_DONE_REVISION";
  public static final String SHARED_PREFERENCE_KEY_STORE_REVIEW_POST_THETA360_SUCCESS = "SHARED_PREFERENCE_KEY_STORE_REVIEW_POST_THETA360_SUCCESS";
  public static final String SHARED_PREFERENCE_KEY_TOP_BOTTOM_CORRECTION = "SHARED_PREFERENCE_KEY_TOP_BOTTOM_CORRECTION";
  public static final String SHARED_PREFERENCE_KEY_WHITE_BALANCE_VALUE = "SHARED_PREFERENCE_KEY_WHITE_BALANCE_VALUE";
  public static final String SHARED_PREFERENCE_KEY_WLANFREQUENCY = "SHARED_PREFERENCE_KEY_WLANFREQUENCY";

  /**
   * Tab position
   */
  private LinearLayout navDeviceImage;
  private LinearLayout navCameraImage;
  private LinearLayout navTheta360;
  private RelativeLayout navSetting;

  private static final String SHARED_PREFERENCE_KEY_NEWS_RSS = "SHARED_PREFERENCE_KEY_NEWS_RSS";
  private static final String SHARED_PREFERENCE_KEY_DATE_GET_NEWS_RSS = "SHARED_PREFERENCE_KEY_DATE_GET_NEWS_RSS";

  /**
   * Appends Locale.getDefault() to the key, so stored news is kept per locale. With default locale
   * en_US the key becomes SHARED_PREFERENCE_KEY_NEWS_RSSen_US, and after a locale change reads
   * find no value under the new key.
   */
  public static String getsharedPreferenceKeyNewsRss() {
    return SHARED_PREFERENCE_KEY_NEWS_RSS + Locale.getDefault();
  }

  /**
   * Same per-locale suffix, here for the time of the last news fetch, which onResume compares
   * against one hour.
   */
  public static String getsharedPreferenceKeyDateGetNewsRss() {
    return SHARED_PREFERENCE_KEY_DATE_GET_NEWS_RSS + Locale.getDefault();
  }

  public static final String SHARED_PREFERENCE_KEY_SPHERICAL_STILL_IMAGE_IS_OPENED_FOR_THE_FIRST_TIME = "SHARED_PREFERENCE_KEY_SPHERICAL_STILL_IMAGE_IS_OPENED_FOR_THE_FIRST_TIME";

  public static final String DIALOG_TAG_SIMPLE_PROGRESS = "SimpleProgressDialog";

  /**
   * These toasts are static, so every activity instance shows the ones most recently built by
   * makeToast.
   */
  public static ThetaToast deviceBusyToast;
  public static ThetaToast failedToConnectToast;
  public static ThetaToast failMessageToast;
  protected static ThetaToast transferSizeOver;
  protected static ThetaToast sizeOverToShareConvert;
  protected static ThetaToast failCameraStoreFull;
  protected static ThetaToast failCameraStartByLiveStreaming;
  protected static ThetaToast failCameraControlByLiveStreaming;
  protected static ThetaToast failSaveImage;
  protected static ThetaToast fileNotFound;
  protected static ThetaToast checkPermission;
  protected static ThetaToast canNotChangeMySetting;
  protected static ThetaToast failedToShareSNSToast;
  protected static ThetaToast failStoreFullCameraToast;
  protected static ThetaToast captureStatusMismatchToast;
  protected static ThetaToast isRunningPluginToast;
  protected static ThetaToast notSupportMovieToast;

  protected static Notification notification;
  protected BroadcastReceiver receiver;
  public static boolean rejectTransition = false;
  public static boolean isFistActivityToUpdateAPP = true;

  protected static ThetaServiceInterface thetaService;
  /**
   * Shared by all activity instances: while true, dispatchTouchEvent drops every touch and
   * dispatchKeyEvent drops every key except the volume keys.
   */
  protected static boolean untouchable;
  /**
   * One-shot listener that the next onResume of any subclass runs and then clears.
   */
  protected static OnActivityStartListener onActivityStartListener;
  protected CharSequence activityTitle;
  protected static CountDownLatch countDownLatch;

  /**
   * Origin of the pending permission flow. Every outcome of the grant and settings callbacks sets
   * it back to UNKNOWN, so a later callback cannot replay an old tap.
   */
  CallPermissionFrom callPermissionFrom = CallPermissionFrom.UNKNOWN;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // super.onCreate runs first. The nav views looked up below exist only if the layout was
    // already set, and each missing (null) view is left unwired.
    super.onCreate(savedInstanceState);
    activityTitle = this.getTitle();
    // Toasts are built here and rebuilt by the locale receiver below, so their texts follow the
    // current locale.
    makeToast();
    navDeviceImage = (LinearLayout) findViewById(R.id.linear_layout_nav_bar_device_image);
    if (navDeviceImage != null) {
      navDeviceImage.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Each tab that leaves this screen destroys the event receiver before starting the next
          // screen.
          if (eventReceiver != null) {
            eventReceiver.destroy();
          }
          SharedPreferences preferences = getSharedPreferences(
            SHARED_PREFERENCE_FILE_NAME, Activity.MODE_PRIVATE);
          // Opens the timeline album unless the stored flag says it was not shown last time. With
          // no stored value, the default true picks the timeline.
          if (preferences.getBoolean(SHARED_PREFERENCE_KEY_HAS_SHOWN_TIMELINE_LAST_TIME, true)) {
            TimelineAlbumActivity.startView(ThetaBaseActivity.this);
          } else {
            AppAlbumActivity.startView(ThetaBaseActivity.this);
          }
        }
      });
    }
    navCameraImage = (LinearLayout) findViewById(R.id.linear_layout_nav_bar_camera_image);
    if (navCameraImage != null) {
      navCameraImage.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The camera album needs the fine-location permission and at least one enabled provider
          // (GPS or network). Otherwise the origin is recorded and the permission dialog is shown,
          // and its request leads to onRequestPermissionsResult.
          if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
              && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
              callPermissionFrom = CallPermissionFrom.CAMERA_ALBUM_TAB;
              // When the permission is already held but both providers are off, the request is
              // made again. Its granted result then finds the providers off and shows GpsDialog.
              ShowPermissionDialog.newInstance().showAllowingStateLoss(getFragmentManager());
            } else {
              startCameraAlbum();
            }
          } else {
            callPermissionFrom = CallPermissionFrom.CAMERA_ALBUM_TAB;
            ShowPermissionDialog.newInstance().showAllowingStateLoss(getFragmentManager());
          }
        }
      });
    }
    navTheta360 = (LinearLayout) findViewById(R.id.linear_layout_nav_bar_theta360);
    if (navTheta360 != null) {
      navTheta360.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Theta360Activity opens only after the network helper reports success. That happens at
          // once when the device is not on an OSC Wi-Fi network; failure and cancel do nothing
          // here.
          switchNetworkToGeneralNetworkIfConnectedOsc(new NetworkSwitcher.SimpleListener() {
            @Override
            public void onSuccess() {
              if (eventReceiver != null) {
                eventReceiver.destroy();
              }
              Theta360Activity.startView(ThetaBaseActivity.this);
            }
          });
        }
      });
    }
    navSetting = (RelativeLayout) findViewById(R.id.linear_layout_nav_bar_setting);
    if (navSetting != null) {
      navSetting.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (eventReceiver != null) {
            eventReceiver.destroy();
          }
          SettingTopActivity.startView(ThetaBaseActivity.this);
        }
      });
    }
    floatingShootingButton = (ImageView) findViewById(R.id.imageView_floating_shooting_button);
    if (floatingShootingButton != null) {
      floatingShootingButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The shutter tap is tracked before the checks, so it is counted even when the
          // permission is missing.
          FirebaseTracking.track(getApplicationContext(), "shutter_tab_tapped", null);
          // Same permission and provider gate as the camera album tab, but passing it leads to
          // startShooting.
          if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
              && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
              callPermissionFrom = CallPermissionFrom.FLOATING_BUTTON;
              ShowPermissionDialog.newInstance().showAllowingStateLoss(getFragmentManager());
            } else {
              startShooting();
            }
          } else {
            callPermissionFrom = CallPermissionFrom.FLOATING_BUTTON;
            ShowPermissionDialog.newInstance().showAllowingStateLoss(getFragmentManager());
          }
        }
      });
    }
    // The receiver only rebuilds the static toasts on a locale change; onDestroy unregisters it.
    IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
    receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        makeToast();
      }
    };
    this.registerReceiver(receiver, filter);
  }

  /**
   * Checks the camera state before opening the camera album. With an AP connection the status is
   * queried on the thread pool, and the callback picks, in order, a live-streaming toast, a plugin
   * toast, the album, or the connection picker.
   */
  public void startCameraAlbum() {
    // The tab is disabled until the status check returns, so repeated taps cannot start several
    // checks and screens; it is enabled again by the callback, or at once when no AP connection
    // exists.
    navCameraImage.setEnabled(false);
    if (ThetaController.isConnectedApMode()) {
      new GetConnectStatusAsyncTask(getApplicationContext(), getFragmentManager(), new GetConnectStatusAsyncTask.CallBack() {
        @Override
        public void onComplete(ThetaConnectStatus thetaConnectStatus) {
          navCameraImage.setEnabled(true);
          // Live streaming and a running plugin are checked before the AP flag, so either one
          // blocks the album even while connected.
          if(thetaConnectStatus.isLiveStreamingMode()) {
            failCameraControlByLiveStreaming.show();
          } else if (thetaConnectStatus.isPluginRunning()) {
            isRunningPluginToast.show();
          } else if (thetaConnectStatus.isConnectedApMode()) {
            CameraAlbumActivity.startView(ThetaBaseActivity.this);
            FirebaseTracking.connect(getApplicationContext(), thetaConnectStatus);
          } else {
            SelectConnectionActivity.startView(ThetaBaseActivity.this, CallingActivityType.CAMERA_ALBUM);
          }
        }
      }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    } else {
      navCameraImage.setEnabled(true);
      SelectConnectionActivity.startView(ThetaBaseActivity.this, CallingActivityType.CAMERA_ALBUM);
    }
  }

  /**
   * Same decision chain as startCameraAlbum, but it leads to the shooting screen. The event
   * receiver is destroyed before any branch runs, even when the check later only shows a toast.
   */
  public void startShooting() {
    if (eventReceiver != null) {
      eventReceiver.destroy();
    }
    if (ThetaController.isConnectedApMode()) {
      new GetConnectStatusAsyncTask(getApplicationContext(), getFragmentManager(), new GetConnectStatusAsyncTask.CallBack() {
        @Override
        public void onComplete(ThetaConnectStatus thetaConnectStatus) {
          if(thetaConnectStatus.isLiveStreamingMode()) {
            failCameraStartByLiveStreaming.show();
          } else if (thetaConnectStatus.isPluginRunning()) {
            isRunningPluginToast.show();
          } else if (thetaConnectStatus.isConnectedApMode()) {
            ShootingActivityHandler.startShootingActivity(ThetaBaseActivity.this, thetaConnectStatus, null);
            FirebaseTracking.connect(getApplicationContext(), thetaConnectStatus);
          } else {
            SelectConnectionActivity.startView(ThetaBaseActivity.this, CallingActivityType.SHOOTING);
          }
        }
      }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    } else {
      SelectConnectionActivity.startView(ThetaBaseActivity.this, CallingActivityType.SHOOTING);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    switch (requestCode) {
      case PERMISSION_REQUEST_FINE_LOCATION:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
          // Granted but both providers off: GpsDialog sends the user to location settings, and the
          // flow continues in onActivityResult with REQUEST_CODE_GPS_SETTING.
          if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
            GpsDialog.newInstance().showAllowingStateLoss(getFragmentManager());
          } else {
            // The SSID of the current Wi-Fi decides whether a camera session is started before the
            // tapped action resumes.
            WifiInfo wifiInfo = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
            if (wifiInfo != null) {
              // The status is set to CONNECTING before the SSID is classified, for every SSID
              // including non-camera ones.
              ThetaController.setConnectStatus(ConnectOscApiStatus.CONNECTING);
              // getSSID wraps a known network name in double quotes; removing them turns the
              // quoted "abc.OSC" into abc.OSC, which the next test matches.
              String ssid = wifiInfo.getSSID().replaceAll("\"", "");
              // The .OSC suffix is tested before the name prefix, so a name matching both starts
              // the session with true.
              if (ssid.endsWith(".OSC")) {
                NetworkStateReceiver.connectThetaSsid = ssid;
                // The session runs through execute(). On completion the model name is sent as a
                // connect_action event and the recorded action resumes.
                new StartSessionTask(getApplicationContext(), true, new StartSessionTask.CallBack() {

                  @Override
                  public void onComplete(ThetaConnectStatus thetaConnectStatus) {
                    CameraFirmVersion cameraFirmVersion = thetaConnectStatus.getCameraFirmVersion();
                    cameraFirmVersion.getFirmwareVersion();
                    String model = thetaConnectStatus.getModelName();
                    Bundle bundle = new Bundle();
                    bundle.putString("model", model);
                    FirebaseTracking.track(getApplicationContext(), "connect_action", bundle);
                    if (callPermissionFrom.isFloatingButton()) {
                      startShooting();
                    } else if (callPermissionFrom.isCameraAlbumTab()) {
                      startCameraAlbum();
                    }
                    callPermissionFrom = CallPermissionFrom.UNKNOWN;
                  }

                  // A failed session only clears the origin; no action is resumed.
                  @Override
                  public void onError(ThetaCommandResult error) {
                    callPermissionFrom = CallPermissionFrom.UNKNOWN;
                  }
                }).execute();
              } else if (ssid.startsWith("THETA")) {
                NetworkStateReceiver.connectThetaSsid = ssid;
                new StartSessionTask(getApplicationContext(), false, new StartSessionTask.CallBack() {
                  @Override
                  public void onComplete(ThetaConnectStatus thetaConnectStatus) {
                    CameraFirmVersion cameraFirmVersion = thetaConnectStatus.getCameraFirmVersion();
                    cameraFirmVersion.getFirmwareVersion();
                    String model = thetaConnectStatus.getModelName();
                    Bundle bundle = new Bundle();
                    bundle.putString("model", model);
                    FirebaseTracking.track(getApplicationContext(), "connect_action", bundle);
                    if (callPermissionFrom.isFloatingButton()) {
                      startShooting();
                    } else if (callPermissionFrom.isCameraAlbumTab()) {
                      startCameraAlbum();
                    }
                    callPermissionFrom = CallPermissionFrom.UNKNOWN;
                  }

                  @Override
                  public void onError(ThetaCommandResult result) {
                    callPermissionFrom = CallPermissionFrom.UNKNOWN;
                  }
                }).execute();
              } else {
                Timber.i("Wifi connection is not THETA");
                if (callPermissionFrom.isFloatingButton()) {
                  startShooting();
                } else if (callPermissionFrom.isCameraAlbumTab()) {
                  startCameraAlbum();
                }
                callPermissionFrom = CallPermissionFrom.UNKNOWN;
              }
            } else {
              if (callPermissionFrom.isFloatingButton()) {
                startShooting();
              } else if (callPermissionFrom.isCameraAlbumTab()) {
                startCameraAlbum();
              }
              callPermissionFrom = CallPermissionFrom.UNKNOWN;
            }
          }
        } else {
          failedToConnectToast.show();
          callPermissionFrom = CallPermissionFrom.UNKNOWN;
        }
    }
  }

  @Override
  public void finish() {
    // The event receiver is destroyed on every finish, before the activity itself finishes.
    if (eventReceiver != null) {
      eventReceiver.destroy();
    }
    super.finish();
  }

  /**
   * Closes the camera connection through the remote service off the main thread; a RemoteException
   * is logged and swallowed. It reads the service from the application, not from the static field
   * of the same name.
   */
  protected class CloseTask extends AsyncTask<Void, Void, Void> {
    @Override
    protected Void doInBackground(Void... voids) {
      try {
        ThetaServiceInterface thetaService = ThetaApplication.getThetaService();
        if (thetaService != null) {
          thetaService.closeThetaConnection();
        }
      } catch (RemoteException e) {
        Timber.e(e, "failed closing session");
      }
      return null;
    }
  }

  @Override
  protected void onDestroy() {
    // Temporary files are deleted before the platform teardown, and the locale receiver registered
    // in onCreate is unregistered last.
    FileUtil.deleteTempFile();
    super.onDestroy();
    this.unregisterReceiver(receiver);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case REQUEST_CODE_GPS_SETTING :
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // If both providers are still off after settings, the flow ends with a toast. Otherwise
        // the SSID handling repeats that of onRequestPermissionsResult branch for branch.
        if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
          && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
          failedToConnectToast.show();
        } else {
          WifiInfo wifiInfo = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
          if (wifiInfo != null) {
            ThetaController.setConnectStatus(ConnectOscApiStatus.CONNECTING);
            String ssid = wifiInfo.getSSID().replaceAll("\"", "");
            if (ssid.endsWith(".OSC")) {
              NetworkStateReceiver.connectThetaSsid = ssid;
              new StartSessionTask(getApplicationContext(), true, new StartSessionTask.CallBack() {
                @Override
                public void onComplete(ThetaConnectStatus thetaConnectStatus) {
                  CameraFirmVersion cameraFirmVersion = thetaConnectStatus.getCameraFirmVersion();
                  cameraFirmVersion.getFirmwareVersion();
                  String model = thetaConnectStatus.getModelName();
                  Bundle bundle = new Bundle();
                  bundle.putString("model", model);
                  FirebaseTracking.track(getApplicationContext(), "connect_action", bundle);
                  if (callPermissionFrom.isFloatingButton()) {
                    startShooting();
                  } else if (callPermissionFrom.isCameraAlbumTab()) {
                    startCameraAlbum();
                  }
                  callPermissionFrom = CallPermissionFrom.UNKNOWN;
                }

                @Override
                public void onError(ThetaCommandResult result) {
                  callPermissionFrom = CallPermissionFrom.UNKNOWN;
                }
              }).execute();
            } else if (ssid.startsWith("THETA")) {
              NetworkStateReceiver.connectThetaSsid = ssid;
              new StartSessionTask(getApplicationContext(), false, new StartSessionTask.CallBack() {
                @Override
                public void onComplete(ThetaConnectStatus thetaConnectStatus) {
                  CameraFirmVersion cameraFirmVersion = thetaConnectStatus.getCameraFirmVersion();
                  cameraFirmVersion.getFirmwareVersion();
                  String model = thetaConnectStatus.getModelName();
                  Bundle bundle = new Bundle();
                  bundle.putString("model", model);
                  FirebaseTracking.track(getApplicationContext(), "connect_action", bundle);
                  if (callPermissionFrom.isFloatingButton()) {
                    startShooting();
                  } else if (callPermissionFrom.isCameraAlbumTab()) {
                    startCameraAlbum();
                  }
                  callPermissionFrom = CallPermissionFrom.UNKNOWN;
                }

                @Override
                public void onError(ThetaCommandResult result) {
                  callPermissionFrom = CallPermissionFrom.UNKNOWN;
                }
              }).execute();
            } else {
              Timber.i("Wifi connection is not THETA");
              if (callPermissionFrom.isFloatingButton()) {
                startShooting();
              } else if (callPermissionFrom.isCameraAlbumTab()) {
                startCameraAlbum();
              }
              callPermissionFrom = CallPermissionFrom.UNKNOWN;
            }
          } else {
            if (callPermissionFrom.isFloatingButton()) {
              startShooting();
            } else if (callPermissionFrom.isCameraAlbumTab()) {
              startCameraAlbum();
            }
            callPermissionFrom = CallPermissionFrom.UNKNOWN;
          }
        }
        break;
    }
  }

  /**
   * Mutable holder for one of the int codes 0 to 6 below, so a task can set its outcome and a
   * caller can read it later.
   */
  protected static class Result {
    public static final int SUCCESS = 0;
    public static final int CANCELLED = 1;
    public static final int NEED_TO_RETRY = 2;
    public static final int FATAL_ERROR = 3;
    public static final int CORRUPTED_FILE_ERROR = 4;
    public static final int FAIL_SAVE_IMAGE = 5;
    public static final int NO_FREE_SPACE = 6;
    private int result;

    public Result(int result) {
      this.result = result;
    }

    public int getResult() {
      return result;
    }

    public void setResult(int result) {
      this.result = result;
    }
  }


  /**
   * Builds every shared toast from the application context, so the toasts hold no reference to
   * this activity; each call replaces the previous instances.
   */
  protected void makeToast() {
    Context context = getApplicationContext();
    failedToConnectToast = new ThetaToast(context, R.string.text_failed_to_connect, Toast.LENGTH_LONG);
    deviceBusyToast = new ThetaToast(context, R.string.text_common_fail_by_device_busy, Toast.LENGTH_LONG);
    transferSizeOver = new ThetaToast(context, R.string.text_fail_to_transfer_size_over, Toast.LENGTH_LONG);
    sizeOverToShareConvert = new ThetaToast(context, R.string.text_fail_to_share_convert_size_over,Toast.LENGTH_LONG);
    failMessageToast = new ThetaToast(context, R.string.text_fail_message, Toast.LENGTH_LONG);
    failCameraStoreFull = new ThetaToast(context, R.string.text_insufficient_capacity, Toast.LENGTH_LONG);
    failCameraStartByLiveStreaming = new ThetaToast(context, R.string.text_failed_to_start_camera_by_live_streaming, Toast.LENGTH_LONG);
    failCameraControlByLiveStreaming = new ThetaToast(context, R.string.text_failed_to_control_camera_by_live_streaming, Toast.LENGTH_LONG);
    fileNotFound = new ThetaToast(getApplicationContext(), R.string.error_file_not_found, Toast.LENGTH_LONG);
    failSaveImage = new ThetaToast(context, R.string.err_failed_save_image, Toast.LENGTH_LONG);
    checkPermission = new ThetaToast(context, R.string.check_permissions,Toast.LENGTH_LONG);
    canNotChangeMySetting = new ThetaToast(context, R.string.text_my_setting_can_not_be_changed, Toast.LENGTH_LONG);
    noFreeSpaceToast = new ThetaToast(context, R.string.text_no_free_space, Toast.LENGTH_LONG);
    // Unlike the others, this toast is created only while the field is null, so later calls,
    // including those from the locale receiver, keep the first instance.
    if (failedToShareSNSToast == null) {
      failedToShareSNSToast = new ThetaToast(getApplicationContext(), R.string.text_failed_to_share_sns, Toast.LENGTH_LONG);
    }
    failStoreFullCameraToast = new ThetaToast(getApplicationContext(), R.string.text_insufficient_capacity, Toast.LENGTH_LONG);
    captureStatusMismatchToast = new ThetaToast(getApplicationContext(), R.string.mismatch_capture_status, Toast.LENGTH_LONG);
    isRunningPluginToast = new ThetaToast(getApplicationContext(), R.string.text_isrunning_plugin, Toast.LENGTH_LONG);
    notSupportMovieToast = new ThetaToast(getApplicationContext(), R.string.not_support_movie, Toast.LENGTH_LONG);
  }


  @Override
  protected void onResume() {
    super.onResume();

    // The start listener fires once and is then cleared, so only the first activity to resume
    // after it was set runs it.
    if (onActivityStartListener != null) {
      onActivityStartListener.onStartActivity();
      onActivityStartListener = null;
    }

    // News and title screens skip the check. Elsewhere a fetch starts when more than one hour has
    // passed since the stored time; with no stored time the default 0 makes the gap huge, so the
    // first fetch always runs.
    if (!(this instanceof NewsActivity) && !(this instanceof TitleActivity)) {
      if (System.currentTimeMillis() - getSharedPreferences(SHARED_PREFERENCE_FILE_NAME, MODE_PRIVATE).getLong(getsharedPreferenceKeyDateGetNewsRss(), 0) > TimeUnit.HOURS.toMillis(1)) {
        new CheckNewsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      }
    }
    // The firmware badge is refreshed on every resume.
    showFirmupNotification();

  }

  /**
   * @see android.app.Activity#onStop()
   */
  @Override
  protected void onStop() {
    super.onStop();
  }

  /**
   * Picks a battery icon, and chargingState "charging" takes priority over the level. Otherwise
   * 0.2 gives battery1, 0.5 gives battery2 and 0.8 gives battery3, while exactly 0.33 and 0.67
   * fall to the lower icon. chargingState must not be null when the view exists, since equals is
   * called on it.
   */
  protected void setBatteryStateOrLevel(ImageView batteryState, String chargingState, float batteryLevel) {
    if (batteryState != null) {
      if (chargingState.equals("charging")) {
        batteryState.setImageResource(R.drawable.battery_charging);
      } else if (batteryLevel <= 0.33f) {
        batteryState.setImageResource(R.drawable.battery1);
      } else if (batteryLevel <= 0.67f) {
        batteryState.setImageResource(R.drawable.battery2);
      } else {
        batteryState.setImageResource(R.drawable.battery3);
      }
    }
  }

  /**
   * True when the OSC connection status is anything but UNCONNECTED, or when it is UNCONNECTED
   * while BLE reports CONNECTED.
   */
  protected boolean checkCameraIsConnected() {
    return (ThetaController.getConnectionStatus() != ConnectOscApiStatus.UNCONNECTED
      || (ThetaController.getConnectionStatus() == ConnectOscApiStatus.UNCONNECTED && BleConnector.getBleConnectStatus() == BleConnectStatus.CONNECTED));
  }

  /**
   * Resets all four tab icons and labels to the unfocused look. It then queries the camera and
   * opens the shooting screen with options chosen by the camera's function and capture mode.
   */
  public void startCamera() {
    ImageView deviceImageIcon = (ImageView) findViewById(R.id.imageView_nav_device_image);
    TextView deviceImageText = (TextView) findViewById(R.id.textView_nav_device_image);
    if (deviceImageIcon != null && deviceImageText != null) {
      deviceImageIcon.setImageResource(R.drawable.tab_device_image_normal);
      deviceImageText.setTextColor(getResources().getColor(R.color.nav_bar_text_color_unfocused));
    }
    ImageView cameraImageIcon = (ImageView) findViewById(R.id.imageView_nav_camera_image);
    TextView cameraImageText = (TextView) findViewById(R.id.textView_nav_camera_image);
    if (cameraImageIcon != null && cameraImageText != null) {
      cameraImageIcon.setImageResource(R.drawable.tab_camera_image_normal);
      cameraImageText.setTextColor(getResources().getColor(R.color.nav_bar_text_color_unfocused));
    }
    ImageView theta360Icon = (ImageView) findViewById(R.id.imageView_nav_theta360);
    TextView theta360Text = (TextView) findViewById(R.id.textView_nav_theta360);
    if (theta360Icon != null && theta360Text != null) {
      theta360Icon.setImageResource(R.drawable.tab_theta360_normal);
      theta360Text.setTextColor(getResources().getColor(R.color.nav_bar_text_color_unfocused));
    }
    ImageView settingIcon = (ImageView) findViewById(R.id.imageView_nav_setting);
    TextView settingText = (TextView) findViewById(R.id.textView_nav_setting);
    if (settingIcon != null && settingText != null) {
      settingIcon.setImageResource(R.drawable.tab_setting_normal);
      settingText.setTextColor(getResources().getColor(R.color.nav_bar_text_color_unfocused));
    }
    // Runs on the thread pool; the callback chooses between my-setting mode, stored image or movie
    // options, or a toast.
    new GetConnectStatusAsyncTask(getApplicationContext(), getFragmentManager(), new GetConnectStatusAsyncTask.CallBack() {
      @Override
      public void onComplete(ThetaConnectStatus thetaConnectStatus) {
        if (thetaConnectStatus.isConnectedTheta()) {
          AppFunction function = AppFunction.getFromValue(thetaConnectStatus.getFunction());
          AppCaptureMode captureMode = AppCaptureMode.getFromValue(thetaConnectStatus.getCaptureMode());
          final CameraFirmVersion cameraFirmVersion = thetaConnectStatus.getCameraFirmVersion();
          try {
            // The my-setting mode is derived before the switch, so an invalid capture mode throws
            // here and shows the live-streaming toast whatever the function is.
            AppMySettingMode mySettingMode = AppMySettingMode.getFormCaptureMode(captureMode);
            switch (function) {
              case MY_SETTING:
                // In MY_SETTING the camera is first switched to the matching my-setting mode, and
                // the shooting screen opens with the options that task returns.
                new ChangeMySettingModeTask(getApplicationContext(), getFragmentManager(), mySettingMode, new ChangeMySettingModeTask.CallBack() {
                  @Override
                  public void onComplete(Options options) {
                    ShootingActivityHandler.startShootingActivity(ThetaBaseActivity.this, options, cameraFirmVersion);
                  }

                  @Override
                  public void onError(ThetaCommandResult result) {
                    failedToConnectToast.show();
                  }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
              default: {
                // For other functions the options come from stored preferences for the camera
                // firmware: still options for IMAGE and movie options for VIDEO. LIVE_STREAMING
                // shows a toast, and any other mode does nothing.
                SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFERENCE_FILE_NAME, MODE_PRIVATE);
                switch (captureMode) {
                  case IMAGE:
                    ShootingActivityHandler.startShootingActivity(ThetaBaseActivity.this,
                      PrefSettingOptionsUtil.loadShootingSetOptions(sharedPreferences, cameraFirmVersion), cameraFirmVersion);
                    break;
                  case VIDEO:
                    ShootingActivityHandler.startShootingActivity(ThetaBaseActivity.this,
                      PrefSettingOptionsUtil.loadMovieOptions(sharedPreferences, cameraFirmVersion), cameraFirmVersion);
                    break;
                  case LIVE_STREAMING:
                    failCameraControlByLiveStreaming.show();
                    break;
                  default:
                    break;
                }
                break;
              }
            }
          } catch (AppMySettingMode.InvalidCaptureModeException e) {
            failCameraControlByLiveStreaming.show();
          }
        } else {
          // No camera connected: only a toast is shown.
          failedToConnectToast.show();
        }
      }
    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * Defaults to no title (0) and the failed-to-connect message.
   */
  protected void switchNetworkToCamera(NetworkSwitcher.Listener listener) {
    switchNetworkToCamera(0, R.string.text_failed_to_connect, listener);
  }

  protected void switchNetworkToCamera(int titleId, int messageId, NetworkSwitcher.Listener listener) {
    switchNetworkToCamera(titleId, getString(messageId), listener);
  }

  protected void switchNetworkToCamera(int titleId, String message, final NetworkSwitcher.Listener listener) {
    // The Handler binds to the calling thread's Looper, so this must be called on a thread that
    // has one, normally the main thread. drawList and the listener are posted back to it.
    final Handler handler = new Handler();
    new ConnectWifiDialog(titleId, message, new ConnectWifiDialog.CallbackResult() {
      @Override
      public void onWifiSettingResult() {
        // After the user returns from Wi-Fi settings, the status is queried on the thread pool.
        // isConnectedWiFi picks onSuccess or onFailure, each run after drawList.
        new GetConnectStatusAsyncTask(getApplicationContext(), new GetConnectStatusAsyncTask.CallBack() {
          @Override
          public void onComplete(ThetaConnectStatus thetaConnectStatus) {
            if (thetaConnectStatus.isConnectedWiFi()) {
              handler.post(new Runnable() {
                @Override
                public void run() {
                  drawList();
                  listener.onSuccess();
                }
              });
            } else {
              handler.post(new Runnable() {
                @Override
                public void run() {
                  drawList();
                  listener.onFailure();
                }
              });
            }
          }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      }

      @Override
      public void onCancel() {
        // Cancelling skips the status check and reports onCancel after drawList.
        handler.post(new Runnable() {
          @Override
          public void run() {
            drawList();
            listener.onCancel();
          }
        });
      }
    }).showAllowingStateLoss(getFragmentManager());
  }

  /**
   * Defaults to no title and the internet-unavailable message.
   */
  protected void switchNetworkToGeneralNetworkIfConnectedOsc(NetworkSwitcher.Listener listener) {
    switchNetworkToGeneralNetworkIfConnectedOsc(0, R.string.text_internet_unavailable, listener);
  }

  protected void switchNetworkToGeneralNetworkIfConnectedOsc(int titleId, int messageId, final NetworkSwitcher.Listener listener) {
    // Not on an OSC network: onSuccess runs at once and synchronously, with no dialog and no
    // drawList.
    if (!WifiController.isConnectedToOsc(this)) {
      listener.onSuccess();
      return;
    }
    final Handler handler = new Handler();
    new ConnectWifiDialog(titleId, messageId, new ConnectWifiDialog.CallbackResult() {
      @Override
      public void onWifiSettingResult() {
        // Checked again after settings. Still being on OSC counts as failure and is announced with
        // an internet-unavailable toast before drawList and onFailure.
        if (!WifiController.isConnectedToOsc(getApplicationContext())) {
          handler.post(new Runnable() {
            @Override
            public void run() {
              drawList();
              listener.onSuccess();
            }
          });
        } else {
          handler.post(new Runnable() {
            @Override
            public void run() {
              Toast.makeText(ThetaBaseActivity.this, getString(R.string.text_internet_unavailable), Toast.LENGTH_LONG).show();
              drawList();
              listener.onFailure();
            }
          });
        }
      }

      @Override
      public void onCancel() {
        handler.post(new Runnable() {
          @Override
          public void run() {
            drawList();
            listener.onCancel();
          }
        });
      }
    }).showAllowingStateLoss(getFragmentManager());
  }

  /**
   * Stops the update polling first, then closes the session in the background through CloseTask.
   */
  protected void closeIllegalConnection() {
    ThetaController.stopCheckingForUpdates();
    new CloseTask().execute();
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // While untouchable, only the volume keys are passed through
    if (untouchable && KeyEvent.KEYCODE_VOLUME_DOWN != event.getKeyCode()
      && KeyEvent.KEYCODE_VOLUME_UP != event.getKeyCode()
      && KeyEvent.KEYCODE_VOLUME_MUTE != event.getKeyCode()) {
      Timber.d("dispatchKeyEvent is ignored.");
      return true;
    }
    return super.dispatchKeyEvent(event);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    // Returning true consumes the touch, so no view receives it.
    if (untouchable) {
      Timber.d("dispatchTouchEvent is ignored.");
      return true;
    }
    return super.dispatchTouchEvent(event);
  }

  /**
   * Fetches news in the background and counts entries not seen in the stored list. It posts a
   * notification with that count and opens NewsActivity when any new entry is important.
   */
  private class CheckNewsTask extends AsyncTask<Void, Void, Void> {
    @Override
    protected Void doInBackground(Void... params) {
      // Parse errors make getPreviousNewsList return null, which is handled as an empty stored
      // list.
      List<News> previousNewsList = getPreviousNewsList();
      if (previousNewsList == null) {
        previousNewsList = Collections.emptyList();
      }

      Editor editor = ThetaApplication.getInstance().getSharedPreferences(
        SHARED_PREFERENCE_FILE_NAME, MODE_PRIVATE).edit();
      // The fetch time is stored and committed before the request, so another resume within the
      // hour does not start a second fetch while this one is slow or failing.
      long d = System.currentTimeMillis();

      editor.putLong(getsharedPreferenceKeyDateGetNewsRss(), d);
      editor.commit();

      List<News> newsList;
      try {
        // On ThetaApiException the stored time becomes d minus 3,000,000 ms (50 minutes), so
        // onResume's one-hour test passes again after 60 - 50 = 10 minutes.
        newsList = ThetaApiConnector.news(ThetaBaseActivity.this);
      } catch (ThetaApiException e) {
        // wait another 10 minutes
        editor.putLong(getsharedPreferenceKeyDateGetNewsRss(), d - 1000 * 60 * 50);
        editor.commit();
        return null;
      }

      int counter = 0;
      boolean important = false;

      // With no stored list every fetched item counts as new; otherwise an item is new when no
      // stored item has the same id. For stored ids {a, b} and fetched {a, b, c}, counter ends at
      // 1, and important is set only if c is marked important.
      for (News newsInfo : newsList) {
        if (previousNewsList.size() == 0) {
          ++counter;
          if (newsInfo.isImportant()) {
            important = true;
          }
        } else {

          boolean match = false;
          int i = 0;
          for (i = 0; i < previousNewsList.size(); ++i) {
            if (previousNewsList.get(i).getId().equals(newsInfo.getId())) {
              match = true;
              break;
            }
          }

          if (!match) {
            ++counter;
            if (newsInfo.isImportant()) {
              important = true;
            }
          }
        }
      }
      // Nothing new means no notification and no news screen.
      if (counter > 0) {
        notificateUpdateNewsList(counter);
        if (important) {
          startActivity(new Intent(getApplicationContext(), NewsActivity.class));
        }
      }
      return null;
    }

    /**
     * Posts or replaces the news notification whose text carries newsCount; tapping it opens
     * NewsActivity.
     */
    private void notificateUpdateNewsList(int newsCount) {
      Intent notificationIntent = new Intent(ThetaBaseActivity.this, NewsActivity.class);
      // SINGLE_TOP with CLEAR_TOP reuses an existing NewsActivity and removes the screens above it
      // instead of stacking another.
      notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
      notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

      // FLAG_UPDATE_CURRENT keeps one PendingIntent for this request code and refreshes its intent
      // on each post.
      PendingIntent contentIntent = PendingIntent.getActivity(ThetaBaseActivity.this, REQUEST_CODE_OPEN_NEWS_LIST,
        notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

      Notification.Builder notificationBuilder = new Notification.Builder(getApplicationContext());
      notificationBuilder.setSmallIcon(R.drawable.icon_status_bar);
      notificationBuilder.setWhen(System.currentTimeMillis());
      notificationBuilder.setTicker(getString(R.string.status_bar_title));
      notificationBuilder.setContentTitle(getString(R.string.status_bar_content_title));
      notificationBuilder.setContentText(getString(R.string.status_bar_content_text, newsCount));
      notificationBuilder.setContentIntent(contentIntent);
      // From API 26 a notification must name a channel. The channel is created only when it does
      // not yet exist and is reused on later posts.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        String channelId = getString(R.string.text_notification_channelid_news);
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        if (notificationManager.getNotificationChannel(channelId) == null) {
          String channelName = getString(R.string.title_news);
          int importance = NotificationManager.IMPORTANCE_HIGH;
          NotificationChannel androidChannel = new NotificationChannel(channelId, channelName, importance);
          androidChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
          androidChannel.enableVibration(true);
          androidChannel.enableLights(true);
          androidChannel.setShowBadge(false);
          notificationManager.createNotificationChannel(androidChannel);
          notificationManager.getNotificationChannel(channelId);
        }
        notificationBuilder.setChannelId(channelId);
      }
      // setColor is applied only from API 21; build() is used from API 16, and getNotification
      // below that.
      if (Build.VERSION.SDK_INT >= 21) {
        notificationBuilder.setColor(getResources().getColor(R.color.notification_icon_bg));
      }
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        notification = notificationBuilder.build();
      } else {
        notification = notificationBuilder.getNotification();
      }
      // Reusing NOTIFICATION_ID_NEWS makes a newer count replace the previous notification.
      NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      notificationManager.notify(NOTIFICATION_ID_NEWS, notification);
    }
  }

  /**
   * Non-cancelable error dialog whose only button finishes the host activity. newInstance sets the
   * message id through the setter, not through fragment arguments.
   */
  public static class CameraErrorDialog extends ThetaDialogFragment {
    private int messageId;

    public void setMessageId(int id) {
      messageId = id;
    }

    public static CameraErrorDialog newInstance(int messageId) {
      CameraErrorDialog f = new CameraErrorDialog();
      f.setMessageId(messageId);
      return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      // Themed with ThetaDialog. Both the AlertDialog and the fragment are made non-cancelable, so
      // neither back nor an outside touch closes it.
      AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
      builder.setTitle(R.string.error);
      builder.setMessage(messageId);
      builder.setCancelable(false);

      builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          getActivity().finish();
        }
      });

      AlertDialog alertDialog = builder.create();
      alertDialog.setCanceledOnTouchOutside(false);

      this.setCancelable(false);
      return alertDialog;
    }
  }

  /**
   * Floating shutter button, wired in onCreate when the layout contains it.
   */
  private ImageView floatingShootingButton;

  /**
   * Called on the handler's thread after every outcome of the two network dialogs. The base body
   * is empty, so only subclasses that override it redraw.
   */
  protected void drawList() {
  }

  /**
   * The base returns true, so isLoggedIn is also true unless a subclass overrides this.
   */
  public boolean isAccessTokenEnabled() {
    return true;
  }

  public AccessToken getAccessToken() {
    return null;
  }

  protected String getScheme() {
    return getString(R.string.login_scheme);
  }

  /**
   * A null token removes the four token keys and the SNS login flag. A non-null token writes key
   * id, secret, expiry and user name but leaves the SNS flag as it was. commit writes
   * synchronously on the calling thread.
   */
  public void saveAccessToken(AccessToken token) {
    Editor editor = getSharedPreferences(SHARED_PREFERENCE_FILE_NAME, MODE_PRIVATE).edit();
    if (token == null) {
      editor.remove(SHARED_PREFERENCE_KEY_ACCESS_KEY_ID);
      editor.remove(SHARED_PREFERENCE_KEY_SECRET_ACCESS_KEY);
      editor.remove(SHARED_PREFERENCE_KEY_EXPIRE_DATE);
      editor.remove(SHARED_PREFERENCE_KEY_ACCOUNT_NAME);
      editor.remove(SHARED_PREFERENCE_KEY_LOGIN_WITH_SNS);
      editor.commit();
    } else {
      editor.putString(SHARED_PREFERENCE_KEY_ACCESS_KEY_ID, token.getAccessKeyId());
      editor.putString(SHARED_PREFERENCE_KEY_SECRET_ACCESS_KEY, token.getSecretAccessKey());
      editor.putLong(SHARED_PREFERENCE_KEY_EXPIRE_DATE, token.getExpiresDate());
      editor.putString(SHARED_PREFERENCE_KEY_ACCOUNT_NAME, token.getUserName());
      editor.commit();
    }
  }

  /**
   * Removes the stored privacy choice, so a later read gets the default passed to it.
   */
  public void clearPrivacySetting() {
    Editor editor = getSharedPreferences(SHARED_PREFERENCE_FILE_NAME, MODE_PRIVATE).edit();
    editor.remove(SHARED_PREFERENCE_KEY_PRIVACY_USER_DEFAULT);
    editor.commit();
  }


  public boolean isLoggedIn() {
    return isAccessTokenEnabled();
  }

  /**
   * Looks for a process in the foreground whose name starts with the app's package name, which
   * also covers its named sub-processes. A null process list counts as not foreground.
   */
  protected static boolean isApplicationForeground(Context context) {
    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
    if (appProcesses == null) {
      return false;
    }
    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
      if (appProcess.processName.startsWith(ThetaApplication.class.getPackage().getName())) {
        if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Parses the RSS text stored for the current locale. Any XML, IO or date parse error yields
   * null, which CheckNewsTask treats as an empty list.
   */
  protected List<News> getPreviousNewsList() {

    SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFERENCE_FILE_NAME, MODE_PRIVATE);
    String newsRssContent = sharedPreferences.getString(getsharedPreferenceKeyNewsRss(), null);

    try {
      return RSSUtil.parseRssNews(this, newsRssContent);
    } catch (XmlPullParserException | IOException | ParseException e) {
      return null;
    }
  }

  /**
   * Matches by substring: a running service counts when its class name contains serviceClassName
   * anywhere, not only when the two are equal.
   */
  protected boolean isServiceRunning(String serviceClassName) {

    final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
    final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
    for (int i = 0, size = services.size(); i < size; i++) {
      if (-1 < services.get(i).service.getClassName().indexOf(serviceClassName)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Stops the service when it is found running, then starts it. From API 26 startForegroundService
   * is used, otherwise startService.
   */
  protected void reStartLittlePlanetService() {
    if (isServiceRunning(LittlePlanet.class.getName())) {
      Timber.i("LittlePlanet Service Stop.");
      stopService(new Intent(getBaseContext(), LittlePlanet.class));
    }
    Intent intent = new Intent(getBaseContext(), LittlePlanet.class);
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      startForegroundService(intent);
    } else {
      startService(intent);
    }
  }

  /**
   * Both error dialogs below use CameraErrorDialog, so closing either one finishes the host
   * activity.
   */
  protected void showShootFailByDisconnectionDialog() {
    CameraErrorDialog.newInstance(R.string.text_failed_to_shoot).showAllowingStateLoss(getFragmentManager());
  }

  protected void showNoFreeSpaceDialog() {
    CameraErrorDialog.newInstance(R.string.text_fail_to_transfer_size_over).showAllowingStateLoss(getFragmentManager());
  }

  /**
   * Creates the parent directories when missing and opens the file for writing, replacing any
   * existing content. The path must have a parent directory, and the caller owns the returned
   * stream and must close it.
   */
  public FileOutputStream prepareToSavePhoto(String filePathWithName) throws FileNotFoundException {
    File file = new File(filePathWithName);
    File parentFile = file.getParentFile();
    if (!parentFile.exists()) {
      parentFile.mkdirs();
    }
    return new FileOutputStream(filePathWithName);
  }

  /**
   * Runtime permissions exist from API 23; on API 22 and lower every permission is reported
   * granted, because those grants are made at install time.
   */
  @Override
  public int checkSelfPermission(String permission) {
    if (Build.VERSION.SDK_INT > 22) {
      return super.checkSelfPermission(permission);
    }
    return PackageManager.PERMISSION_GRANTED;
  }

  public void updateTransferModeStatus(boolean enabled) {
  }

  protected void resetTabIcon() {
  }

  /**
   * Sends options with GPS info disabled to the camera through execute(). No callback is given, so
   * the outcome is not observed.
   */
  protected void resetGpsPropertyTask() {
    Options options = new Options();
    options.setGpsInfo(GpsInfo.DISABLED_GPS);
    new SetOptionsAsyncTask(getApplicationContext(), options, null).execute();
  }

  protected void startPostActivityIfRequired(Intent intent, PostUtil postUtil, ThumbnailMakerInterface thumbnailMaker) {
    intent.getStringExtra(ThetaBaseActivity.EXTRA_NAME_CALLED_FROM);
  }

  /**
   * Joins the protocol, the web host and the string with the given id, in that order and with no
   * separator added, so each resource must carry its own slashes.
   */
  protected String createUriWithParamUtm(int id) {
    return getString(R.string.server_protocol) +
      getString(R.string.server_webhost) +
      getString(id);
  }

  /**
   * Opens the store review link in another app and then records the review as done at once, before
   * the user acts there.
   */
  public void storeReviewLancher() {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse(getString(R.string.prefix_store_review_link)));
    startActivity(intent);

    StoreReviewStatus.getInstance(getApplicationContext()).reviewDone();
  }

  public void cancelLanchStoreReview() {
    StoreReviewStatus.getInstance(getApplicationContext()).reviewCancel();
  }

  /**
   * When the status allows a review for this frequency type, the review dialog is shown; otherwise
   * only the frequency is updated, so each call does one or the other.
   */
  protected void storeReviewDeal(StoreReviewStatus.ReviewFrequencyType frequencyType) {
    StoreReviewStatus status = StoreReviewStatus.getInstance(getApplicationContext());
    if (status.canReview(frequencyType)) {
      PostStoreReviewDialog.newInstance().showAllowingStateLoss(getFragmentManager());
    } else {
      status.updateFrequency(frequencyType);
    }
  }

  /**
   * Shows a red dot on the badge when a camera is connected and its firmware is older than the
   * latest. The badge is hidden only when no camera is connected; a connected camera with current
   * firmware leaves it as it was.
   */
  protected void showFirmupNotification() {
    TextView notificationsBadge = (TextView) findViewById(R.id.notifications_badge);

    if (checkCameraIsConnected() && notificationsBadge != null) {
      CameraFirmVersion cameraFirmVersion = null;
      // Without ThetaController.info no version object is built, and the badge stays unchanged.
      if(ThetaController.info != null) {
        cameraFirmVersion =  new CameraFirmVersion(ThetaController.info);
      }
      try {
        if (cameraFirmVersion != null && cameraFirmVersion.isLatestFirmUnder()) {
          notificationsBadge.setVisibility(View.VISIBLE);
          notificationsBadge.setText("\u25CF");
          notificationsBadge.setTextColor(Color.RED);
        }
      } catch (ThetaApplicationException e) {
        Timber.e(e, "set notification failed");
      }
    } else if (notificationsBadge != null) {
      notificationsBadge.setVisibility(View.GONE);
    }
  }


  /**
   * display gps notice layer
   */
  public static class GpsDialog extends ThetaDialogFragment {
    @NonNull
    public static GpsDialog newInstance() {
      GpsDialog dialog = new GpsDialog();
      return dialog;
    }
    /**
     * OK opens location settings for a result on the host activity with REQUEST_CODE_GPS_SETTING,
     * so the flow resumes in its onActivityResult. No closes the splash and finishes when the host
     * is TitleActivity, and otherwise shows the failed-to-connect toast. The fragment is not
     * cancelable, so back cannot dismiss it.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

      // Build the dialog and set up the button click handlers
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      builder.setMessage(getResources().getText(R.string.text_gps_dialog_message))
        .setPositiveButton(getResources().getText(R.string.btn_label_ok), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            getActivity().startActivityForResult(intent, REQUEST_CODE_GPS_SETTING);
          }
        }).setNegativeButton(getResources().getText(R.string.btn_label_no), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
          if (getActivity() instanceof TitleActivity) {
            dialog.dismiss();
            TitleActivity activity = (TitleActivity) getActivity();
            activity.waitSplashTimeToClose(0L);
            activity.finish();
          } else {
            failedToConnectToast.show();
            dialog.dismiss();
          }
        }
      });
      this.setCancelable(false);
      // Create the AlertDialog object and return it
      return builder.create();
    }
  }
  /**
   * display dialog to demand to permit application
   */
  public static class ShowPermissionDialog extends ThetaDialogFragment {

    @NonNull
    public static ShowPermissionDialog newInstance() {
      ShowPermissionDialog dialog = new ShowPermissionDialog();
      Bundle args = new Bundle();
      dialog.setArguments(args);
      return dialog;
    }


    /**
     * builder.show() is called so that the positive button exists and can get its own click
     * listener. That listener requests fine location with PERMISSION_REQUEST_FINE_LOCATION and
     * then dismisses the dialog; the answer arrives in the host's onRequestPermissionsResult.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
      builder.setMessage(R.string.demand_permission);
      builder.setPositiveButton(R.string.btn_label_ok, null);
      final android.app.AlertDialog dialog = builder.show();
      Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
      okButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
            ThetaBaseActivity.PERMISSION_REQUEST_FINE_LOCATION);
          dialog.dismiss();
        }
      });
      this.setCancelable(false);
      return dialog;
    }
  }
}
