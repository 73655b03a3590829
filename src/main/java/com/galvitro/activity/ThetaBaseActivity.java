/*
 * Serves as the shared base activity. It wires up the bottom navigation bar and the floating
 * shutter button, requires the fine-location permission and an enabled location provider before
 * any camera access, and keeps login, SNS and news state in one private SharedPreferences file. A
 * camera tap first checks location; if that check fails it goes through ShowPermissionDialog and
 * onRequestPermissionsResult, and possibly GpsDialog and onActivityResult. The callPermissionFrom
 * field remembers which control started the flow, so startShooting or startCameraAlbum can resume
 * afterwards. The toasts, the untouchable input lock and the one-shot start listener are static,
 * so every subclass instance shares them. onCreate registers a locale receiver that onDestroy
 * unregisters, and onResume triggers the hourly news check and the firmware badge refresh.
 */
package com.galvitro.activity;

import android.Manifest;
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
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import cn.galvitro.R;
import cn.galvitro.ThetaApplication;
import com.galvitro.ThetaApplicationException;
import com.galvitro.ThetaServiceInterface;
import com.galvitro.api.ThetaApiConnector;
import com.galvitro.api.ThetaApiException;
import com.galvitro.api.entity.AccessToken;
import com.galvitro.autoconnection.CallingActivityType;
import com.galvitro.camera.settingvalue.AppCaptureMode;
import com.galvitro.camera.settingvalue.AppFunction;
import com.galvitro.camera.settingvalue.AppMySettingMode;
import com.galvitro.connectiontask.ChangeMySettingModeTask;
import com.galvitro.connectiontask.GetConnectStatusAsyncTask;
import com.galvitro.connectiontask.SendReleaseCountsAsyncTask;
import com.galvitro.connectiontask.SetOptionsAsyncTask;
import com.galvitro.connectiontask.StartSessionTask;
import com.galvitro.connectiontask.ThetaCommandResult;
import com.galvitro.entity.CameraFirmVersion;
import com.galvitro.entity.Facebook;
import com.galvitro.entity.News;
import com.galvitro.entity.ReleaseCountsDate;
import com.galvitro.entity.StoreReviewStatus;
import com.galvitro.entity.ThetaConnectStatus;
import com.galvitro.eventlistener.OnActivityStartListener;
import com.galvitro.impl.ThumbnailMakerInterface;
import com.galvitro.receiver.NetworkStateReceiver;
import com.galvitro.receiver.ThetaEventReceiver;
import com.galvitro.service.LittlePlanet;
import com.galvitro.sns.update.UpdateCheckVersionTask;
import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ble.BleConnector;
import com.galvitro.thetalibrary.ble.entity.BleConnectStatus;
import com.galvitro.thetalibrary.http.entity.ConnectOscApiStatus;
import com.galvitro.thetalibrary.http.entity.GpsInfo;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.util.ConnectWifiDialog;
import com.galvitro.util.FileUtil;
import com.galvitro.util.FirebaseTracking;
import com.galvitro.util.LocalizationUtil;
import com.galvitro.util.NetworkSwitcher;
import com.galvitro.util.PrefSettingOptionsUtil;
import com.galvitro.util.RSSUtil;
import com.galvitro.util.WifiController;
import com.galvitro.view.ThetaToast;
import com.galvitro.view.dialog.PostStoreReviewDialog;
import com.galvitro.view.dialog.ThetaDialogFragment;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.xmlpull.v1.XmlPullParserException;

import timber.log.Timber;
import cn.galvitro.activity.TitleActivity;

public class ThetaBaseActivity extends AppCompatActivity {

    /**
     * Parameter and extra names shared with callers; the string values match standard OAuth 2.0
     * field names such as grant_type, refresh_token and authorization_code.
     */
    public static final String YOUKU_DATA = "youkuData";
    public static final String YOUKU_CLIENT_ID = "client_id";
    public static final String YOUKU_CODE = "code";
    public static final String YOUKU_REDIRECT_URL = "redirect_uri";
    public static final String YOUKU_NONE = "none";
    public static final String YOUKU_ACCESS_TOKEN = "access_token";
    public static final String YOUKU_REFRESH_TOKEN = "refresh_token";
    public static final String YOUKU_CLIENT_SECRET = "client_secret";
    public static final String YOUKU_GRANT_TYPE = "grant_type";
    public static final String YOUKU_AUTHORIZATION = "authorization_code";
    public static final String YOUKU_FILE_NAME = "filename";
    public static final String YOUKU_NAME = "name";
    /**
     * Name of the single private SharedPreferences file that every getter and setter below opens
     * with MODE_PRIVATE. The SHARED_PREFERENCE_KEY_* constants are keys inside it, so changing
     * this value would make all previously stored login, SNS and camera settings unreachable.
     */
    public static final String SHARED_PREFERENCE_FILE_NAME = "RICOH_THETA";
    public static final String SHARED_PREFERENCE_KEY_ACCESS_KEY_ID = "SHARED_PREFERENCE_KEY_ACCESS_KEY_ID";
    public static final String SHARED_PREFERENCE_KEY_SECRET_ACCESS_KEY = "SHARED_PREFERENCE_KEY_SECRET_ACCESS_KEY";
    public static final String SHARED_PREFERENCE_KEY_EXPIRE_DATE = "SHARED_PREFERENCE_KEY_EXPIRE_DATE";
    public static final String SHARED_PREFERENCE_KEY_ACCOUNT_NAME = "SHARED_PREFERENCE_KEY_ACCOUNT_NAME";
    public static final String SHARED_PREFERENCE_KEY_SETTING_DELETE_CAMERA_PHOTO = "SHARED_PREFERENCE_KEY_SETTING_DELETE_CAMERA_PHOTO";
    public static final String SHARED_PREFERENCE_KEY_DO_NOT_SHOW_CONVERT_NOTIFY_DIALOG_AGAIN = "SHARED_PREFERENCE_KEY_DO_NOT_SHOW_CONVERT_NOTIFY_DIALOG_AGAIN";
    public static final String SHARED_PREFERENCE_KEY_DO_NOT_SHOW_ALERT_FILE_SIZE_DIALOG = "SHARED_PREFERENCE_KEY_DO_NOT_SHOW_ALERT_FILE_SIZE_DIALOG";
    /**
     * The stored key string here is not the same as the constant name. Existing preferences are
     * read under this literal, so changing either side loses the saved choice.
     */
    public static final String SHARED_PREFERENCE_KEY_DO_NOT_SHOW_INDUCING_DIALOG_AGAIN = "DO_NOT_SHOW_THIS_DIALOG_AGAIN";
    public static final String SHARED_PREFERENCE_KEY_LAST_CONNECTED_THETA = "SHARED_PREFERENCE_KEY_LAST_CONNECTED_THETA";
    public static final String SHARED_PREFERENCE_KEY_INTERVAL_TYPE = "SHARED_PREFERENCE_KEY_INTERVAL_TYPE";
    public static final String SHARED_PREFERENCE_KEY_SET_BLUETOOTH_DEVICE = "SHARED_PREFERENCE_KEY_SET_BLUETOOTH_DEVICE";
    public static final String SHARED_PREFERENCE_KEY_INFO = "SHARED_PREFERENCE_KEY_INFO";
    public static final String SHARED_PREFERENCE_KEY_POSTVIEW = "SHARED_PREFERENCE_KEY_POSTVIEW";
    public static final String SHARED_PREFERENCE_KEY_APP_TIME_SHIFT_ENABLE_POSTVIEW = "SHARED_PREFERENCE_KEY_APP_TIME_SHIFT_ENABLE_POSTVIEW";
    public static final String SHARED_PREFERENCE_KEY_ANIMATION_SHUTTER = "SHARED_PREFERENCE_KEY_ANIMATION_SHUTTER";


    /**
     * The loginWithSns key holds one of the three provider strings below. saveLoginWithSNS writes
     * it, loginWithSNSEquals compares against it, and saveAccessToken(null) removes it on logout.
     */
    public static final String SHARED_PREFERENCE_KEY_LOGIN_WITH_SNS = "loginWithSns";
    public static final String SHARED_PREFERENCE_KEY_LOGIN_WITH_SNS_FACEBOOK = "facebook";
    public static final String SHARED_PREFERENCE_KEY_LOGIN_WITH_SNS_TWITTER = "twitter";
    public static final String SHARED_PREFERENCE_KEY_LOGIN_WITH_SNS_WEIBO = "weibo";
    public static final String SHARED_PREFERENCE_KEY_TWITTER_SCREEN_NAME = "twitter_screen_name";
    public static final String SHARED_PREFERENCE_KEY_TWITTER_NAME = "twitter_name";
    public static final String TWITTER_SHARED_PREFERENCE_TOKEN = "TWITTER_SHARED_PREFERENCE_TOKEN";
    public static final String TWITTER_SHARED_PREFERENCE_SECRET = "TWITTER_SHARED_PREFERENCE_SECRET";
    public static final String SHARED_PREFERENCE_KEY_PRIVACY_USER_DEFAULT = "privacy_choice";
    public static final String SHARED_PREFERENCE_KEY_FACEBOOK_USER_NAME = "facebook_user_name";
    public static final String SHARED_PREFERENCE_KEY_WEIBO_SCREEN_NAME = "weibo_screen_name";

    public static final String SHARED_PREFERENCE_KEY_WEIBO_LOGIN_URL = "SHARED_PREFERENCE_KEY_WEIBO_LOGIN_URL";
    public static final String SHARED_PREFERENCE_KEY_WEIBO_RETURN_VALUE = "code=";
    public static final String SHARED_PREFERENCE_KEY_WEIBO_TOKEN = "SHARED_PREFERENCE_KEY_WEIBO_TOKEN";
    public static final String SHARED_PREFERENCE_KEY_WEIBO_EXPIRE_IN = "SHARED_PREFERENCE_KEY_WEIBO_EXPIRE_IN";

    public static final String SHARED_PREFERENCE_KEY_FACEBOOK_POST = "facebook_post_switch";
    public static final String SHARED_PREFERENCE_KEY_TWITTER_POST = "twitter_post_switch";
    public static final String SHARED_PREFERENCE_KEY_WEIBO_POST = "weibo_post_switch";
    public static final String SHARED_PREFERENCE_KEY_WECHAT_POST = "wechat_post_switch";

    public static final String SHARED_PREFERENCE_KEY_STILL_CAPTURE_MODE = "SHARED_PREFERENCE_KEY_STILL_CAPTURE_MODE";
    public static final String SHARED_PREFERENCE_KEY_STILL_TIME_SHIFT = "SHARED_PREFERENCE_KEY_STILL_TIME_SHIFT";
    public static final String SHARED_PREFERENCE_KEY_WHITE_BALANCE_VALUE = "SHARED_PREFERENCE_KEY_WHITE_BALANCE_VALUE";
    public static final String SHARED_PREFERENCE_KEY_MOVIE_WHITE_BALANCE_VALUE = "SHARED_PREFERENCE_KEY_MOVIE_WHITE_BALANCE_VALUE";
    public static final String SHARED_PREFERENCE_KEY_PRESET_ROOM_WB = "SHARED_PREFERENCE_KEY_PRESET_ROOM_WB";
    public static final String SHARED_PREFERENCE_KEY_SHOOTING_METHOD_FROM_ROOM = "SHARED_PREFERENCE_KEY_SHOOTING_METHOD_FROM_ROOM";
    public static final String SHARED_PREFERENCE_KEY_NOTICE_360TAB = "SHARED_PREFERENCE_KEY_NOTICE_360TAB";
    public static final String SHARED_PREFERENCE_KEY_NOTICE_CAMERA_SETTING_BUTTON = "SHARED_PREFERENCE_KEY_NOTICE_CAMERA_SETTING_BUTTON";
    public static final String SHARED_PREFERENCE_KEY_NOTICE_CAMERA_SETTING_BUTTON_COPY = "SHARED_PREFERENCE_KEY_NOTICE_CAMERA_SETTING_BUTTON_COPY";
    public static final String SHARED_PREFERENCE_KEY_NOTICE_SINGLE_MENU = "SHARED_PREFERENCE_KEY_NOTICE_SINGLE_MENU";
    public static final String SHARED_PREFERENCE_KEY_NOTICE_FIRM_UPDATE = "SHARED_PREFERENCE_KEY_NOTICE_FIRM_UPDATE";
    public static final String SHARED_PREFERENCE_KEY_EXPOSURE_DELAY = "SHARED_PREFERENCE_KEY_EXPOSURE_DELAY";
    public static final String SHARED_PREFERENCE_KEY_FILTER = "SHARED_PREFERENCE_KEY_FILTER";
    public static final String SHARED_PREFERENCE_KEY_TOP_BOTTOM = "SHARED_PREFERENCE_KEY_TOP_BOTTOM";
    public static final String SHARED_PREFERENCE_KEY_TOP_BOTTOM_CORRECTION = "SHARED_PREFERENCE_KEY_TOP_BOTTOM_CORRECTION";
    public static final String SHARED_PREFERENCE_KEY_IMPORT = "SHARED_PREFERENCE_KEY_IMPORT";
    public static final String SHARED_PREFERENCE_KEY_PAUSE_MOVIE = "SHARED_PREFERENCE_KEY_PAUSE_MOVIE";
    public static final String SHARED_PREFERENCE_KEY_GPS = "SHARED_PREFERENCE_KEY_GPS";
    public static final String SHARED_PREFERENCE_KEY_GPS_ALWAYS_SEND = "SHARED_PREFERENCE_KEY_GPS_ALWAYS_SEND";
    public static final String SHARED_PREFERENCE_KEY_STORAGE_LOCATION_TYPE = "SHARED_PREFERENCE_KEY_STORAGE_LOCATION_TYPE";
    public static final String SHARED_PREFERENCE_KEY_STORAGE_LOCATION_URI = "SHARED_PREFERENCE_KEY_STORAGE_LOCATION_URI";
    public static final String SHARED_PREFERENCE_KEY_CAN_USE_SDCARD = "SHARED_PREFERENCE_KEY_CAN_USE_SDCARD";
    public static final String SHARED_PREFERENCE_KEY_WLANFREQUENCY = "SHARED_PREFERENCE_KEY_WLANFREQUENCY";
    public static final String SHARED_PREFERENCE_KEY_VERSION_Q_SSID_LIST = "SHARED_PREFERENCE_KEY_VERSION_Q_SSID_LIST";
    public static final String SHARED_PREFERENCE_KEY_MOVIE_REPEATING = "SHARED_PREFERENCE_KEY_MOVIE_REPEATING";
    public static final String SHARED_PREFERENCE_KEY_EXIF = "SHARED_PREFERENCE_KEY_EXIF";
    public static final String SHARED_PREFERENCE_KEY_MOVIE_SIZE_DOWN = "SHARED_PREFERENCE_KEY_MOVIE_SIZE_DOWN";
    public static final String SHARED_PREFERENCE_KEY_MOVIE_IMAGE_SIZE = "SHARED_PREFERENCE_KEY_MOVIE_IMAGE_SIZE";
    public static final String SHARED_PREFERENCE_KEY_LATEST_FIRM_VERSION_SC2B = "SHARED_PREFERENCE_KEY_LATEST_FIRM_VERSION_SC2B";
    public static final String SHARED_PREFERENCE_KEY_LATEST_FIRM_VERSION_SC2 = "SHARED_PREFERENCE_KEY_LATEST_FIRM_VERSION_SC2";
    public static final String SHARED_PREFERENCE_KEY_LATEST_FIRM_VERSION_V = "SHARED_PREFERENCE_KEY_LATEST_FIRM_VERSION_V";
    public static final String SHARED_PREFERENCE_KEY_LATEST_FIRM_VERSION_Z1 = "SHARED_PREFERENCE_KEY_LATEST_FIRM_VERSION_Z1";
    public static final String SHARED_PREFERENCE_KEY_FIRM_JSON = "SHARED_PREFERENCE_KEY_FIRM_JSON";
    public static final String SHARED_PREFERENCE_KEY_STORE_REVIEW_DONE_REVISION = "SHARED_PREFERENCE_KEY_STORE_REVIEW_DONE_REVISION";
    public static final String SHARED_PREFERENCE_KEY_STORE_REVIEW_CANCEL_REVISION = "SHARED_PREFERENCE_KEY_STORE_REVIEW_CANCEL_REVISION";
    public static final String SHARED_PREFERENCE_KEY_STORE_REVIEW_POST_THETA360_SUCCESS = "SHARED_PREFERENCE_KEY_STORE_REVIEW_POST_THETA360_SUCCESS";
    public static final String SHARED_PREFERENCE_KEY_STORE_REVIEW_BACK_TO_ALBUM = "SHARED_PREFERENCE_KEY_STORE_REVIEW_BACK_TO_ALBUM";
    /**
     * Key for the months whose release counts were already sent; sendReleaseCountsToFirebase reads
     * it through ReleaseCountsDate.
     */
    public static final String SHARED_PREFERENCE_KEY_RELEASE_COUNTS_DATES = "SHARED_PREFERENCE_KEY_RELEASE_COUNTS_DATES";
    public static final String SHARED_PREFERENCE_KEY_PREVIEW_MODE_ID = "SHARED_PREFERENCE_KEY_PREVIEW_MODE_ID";
    public static final String SHARED_PREFERENCE_KEY_BLE_CONNECT = "SHARED_PREFERENCE_KEY_BLE_CONNECT";

    public static final String SHARED_PREFERENCE_KEY_HAS_BEEN_CONNECTED_TO_CAMERA_ONCE = "has_been_connected_to_camera_once";
    public static final String SHARED_PREFERENCE_KEY_HAS_SHOWN_TIMELINE_LAST_TIME = "SHARED_PREFERENCE_KEY_HAS_SHOWN_TIMELINE_LAST_TIME";
    public static final String SHARED_PREFERENCE_KEY_SPHERICAL_STILL_IMAGE_IS_OPENED_FOR_THE_FIRST_TIME = "SHARED_PREFERENCE_KEY_SPHERICAL_STILL_IMAGE_IS_OPENED_FOR_THE_FIRST_TIME";

    /**
     * Fallbacks passed to getBoolean when the matching key has never been written.
     */
    public static final boolean SHARED_PREFERENCE_GPS_DEFAULT = true;
    public static final boolean SHARED_PREFERENCE_BLE_CONNECT_DEFAULT = false;
    public static final boolean SHARED_PREFERENCE_GPS_ALWAYS_SEND_DEFAULT = false;


    public static final long ALERT_FILE_SIZE = 1073741824L;
    protected static final long TRANSFER_BASE_SIZE = 1024 * 1000;
    /**
     * Request codes for ActivityCompat.requestPermissions. onRequestPermissionsResult in this
     * class handles only PERMISSION_REQUEST_FINE_LOCATION; every other code falls to its default
     * branch and does nothing here.
     */
    public static final int PERMISSION_REQUEST_FINE_LOCATION = 1;
    public static final int PERMISSION_REQUEST_SAVE_SPHERE_IMAGE = 2;
    public static final int PERMISSION_REQUEST_START_SPHERE_VIEW = 3;
    public static final int PERMISSION_REQUEST_EXTERNAL_APP_SPHERE_VIEW = 4;
    public static final int PERMISSION_REQUEST_FINE_LOCATION_FOR_GPS_ALWAYS_SWITCH = 5;
    public static final int PERMISSION_REQUEST_FINE_LOCATION_FOR_BLUETOOTH = 6;
    public static final int PERMISSION_REQUEST_IMPORT_PHOTOS = 7;

    /**
     * Notification IDs. Calling notify again with the same NOTIFICATION_ID_NEWS replaces the shown
     * news notification instead of adding another.
     */
    public static final int NOTIFICATION_ID_IMPORT = 0;
    public static final int NOTIFICATION_ID_NEWS = 1;
    public static final int NOTIFICATION_ID_GPS = 2;
    protected static final int RESULT_CODE_POST_SUCCESS = 101;

    protected static final int REQUEST_CODE_SINGLE_VIEW = 7;

    protected static final int REQUEST_CODE_CAMERA_PERMISSION = 19;
    protected static final int REQUEST_CODE_CAMERA_APP = 20;
    protected static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 21;
    public static final String EXTRA_NAME_CALLED_FROM = "calledFrom";

    public static final String EXTRA_NAME_PHOTO_DELETED = "EXTRA_NAME_PHOTO_DELETED";
    public static final String EXTRA_NAME_OPEN_FROM_SINGLE_VIEW = "EXTRA_NAME_OPEN_FROM_SINGLE_VIEW";
    public static final String EXTRA_NAME_OPEN_FROM_APP_ALBUM = "EXTRA_NAME_OPEN_FROM_APP_ALBUM";
    public static final String EXTRA_NAME_LAST_OPENED_IMAGE_FILE_PATH = "EXTRA_NAME_LAST_OPENED_IMAGE_FILE_PATH";
    public static final String EXTRA_FAVORITE_CHANGED = "EXTRA_FAVORITE_CHANGED";
    public static final String EXTRA_IS_FIRST_VIEW = "EXTRA_IS_FIRST_VIEW";
    public static final String EXTRA_NAME_CAPTURE_STATUS = "EXTRA_NAME_CAPTURE_STATUS";
    public static final String DIALOG_TAG_SIMPLE_PROGRESS = "SimpleProgressDialog";

    //news
    private static final String SHARED_PREFERENCE_KEY_NEWS_RSS = "SHARED_PREFERENCE_KEY_NEWS_RSS";
    /**
     * Base names of the per-locale news keys. Read them only through the two getters below, which
     * append the locale suffix.
     */
    private static final String SHARED_PREFERENCE_KEY_DATE_GET_NEWS_RSS = "SHARED_PREFERENCE_KEY_DATE_GET_NEWS_RSS";


    private ImageView floatingShootingButton;

    private RelativeLayout navSetting;
    private LinearLayout navCameraImage;
    private LinearLayout navDeviceImage;
    private LinearLayout navTheta360;

    /**
     * Request codes for startActivityForResult. REQUEST_CODE_GPS_SETTING is the one
     * onActivityResult reacts to, after GpsDialog opens the location settings.
     * REQUEST_CODE_OPEN_NEWS_LIST also serves as the PendingIntent request code for the news
     * notification.
     */
    protected static final int REQUEST_CODE_POST = 1;
    protected static final int REQUEST_CODE_SELECT_GALLERY_CONTENT = 2;
    protected static final int REQUEST_CODE_POSTVIEW = 6;
    protected static final int REQUEST_CODE_OPEN_GALLERY_CONTENT = 3;
    protected static final int REQUEST_CODE_OPEN_NEWS_LIST = 4;
    public static final int HINT_SHOOT_SETTING_VERSION = 70;
    protected static final int REQUEST_CODE_SELECT_ALUBM_PHOTO = 5;
    protected static final int REQUEST_CODE_GPS_SETTING = 9;
    protected static final int REQUEST_CODE_GPS_SETTING_FOR_BLE_ALWAYS_SWITCH = 11;
    protected static final int REQUEST_CODE_GPS_SETTING_FOR_BLUETOOTH = 12;

    protected static final int REQUEST_CODE_BLUETOOTH_DIALOG = 10;
    protected static final int REQUEST_CODE_LOGINSTART = 8;
    protected static final int REQUEST_CODE_OPEN_SHOOT_SETTING = 13;
    protected static final int REQUEST_CODE_OPEN_MOVIE_SETTING = 14;
    protected static final int REQUEST_CODE_OPEN_MY_SETTING = 17;
    protected static final int REQUEST_CODE_SDCARD_ACCESS = 18;

    protected static final int REQUEST_CODE_BRACKET_FOR_ADD = 15;
    protected static final int REQUEST_CODE_BRACKET_FOR_EDIT = 16;
    public static final String CALLBACK_RETURN_ACTIVITY = "returnActivity";
    public static final String CALLBACK_IMAGE_FILE_NAME = "CALLBACK_IMAGE_FILE_NAME";
    public static final String EXTRA_NAME_ANIMATION_PHOTO_PATH = "SHARED_PREFERENCE_KEY_ANIMATION_PHOTO_PATH";

    /**
     * Holds the last news notification built by CheckNewsTask. It is static, so every instance
     * shares it and each build overwrites it.
     */
    protected static Notification notification;
    protected ThetaEventReceiver eventReceiver;
    protected CharSequence activityTitle;

    /**
     * Process-wide flag that lets UpdateAPPVersion start its check thread once. It is cleared
     * after the first start and is never set back to true in this class.
     */
    public static boolean isFistActivityToUpdateAPP = true;
    /**
     * Day of the month that sendReleaseCountsToFirebase measures against before sending the
     * previous month's counts; see the trace there.
     */
    public static final int DAY_OF_SEND_RELEASE_COUNTS = 5;

    protected static CountDownLatch countDownLatch;

    /**
     * Static toasts shared by every activity instance. makeToast rebuilds them from the
     * application context on each onCreate and on each locale change, so async callbacks can show
     * them without holding an activity reference.
     */
    protected static ThetaToast checkPermission;
    public static ThetaToast failedToConnectToast;
    protected static ThetaToast wechatAppIsInvalid;
    protected static ThetaToast failedToConnectBLE;
    protected static ThetaToast transferSizeOver;
    protected static ThetaToast sizeOverToShareConvert;
    public static ThetaToast failMessageToast;
    protected static ThetaToast failCameraStoreFull;
    protected static ThetaToast failCameraStartByLiveStreaming;
    protected static ThetaToast failCameraControlByLiveStreaming;
    protected static ThetaToast failStoreFullCameraToast;
    protected static ThetaToast fileNotFound;
    protected static ThetaToast failSaveImage;
    protected static ThetaToast canNotChangeMySetting;
    protected static ThetaToast failedToShareSNSToast;
    protected static ThetaToast fileAlreadyDownloaded;
    protected static ThetaToast notSupportMovieToast;
    protected static ThetaToast failedToDownloadVideo;
    protected static ThetaToast noFreeSpaceToast;
    protected static ThetaToast noSmartPhoneFreeSpaceToast;
    protected static ThetaToast notInstallFacebookAppToast;
    protected static ThetaToast facebookAppIsInvalid;
    protected static ThetaToast captureStatusMismatchToast;
    protected static ThetaToast isRunningPluginToast;

    protected BroadcastReceiver receiver;

    /**
     * Global input lock read by dispatchKeyEvent and dispatchTouchEvent. Because it is static,
     * setting it in one activity blocks input in every activity built on this class until it is
     * cleared.
     */
    protected static boolean untouchable = false;
    public static boolean rejectTransition = false;

    /**
     * Facebook SDK callback manager. onActivityResult forwards every result to it, so login
     * results reach whatever callback a subclass registered on it.
     */
    public final CallbackManager facebookCallbackManager = CallbackManager.Factory.create();
    public static ThetaToast deviceBusyToast;
    /**
     * One-shot listener: onResume calls it and then sets it to null, so it fires for whichever
     * activity resumes next.
     */
    protected static OnActivityStartListener onActivityStartListener;

    /**
     * Appends Locale.getDefault() to the key so each locale caches its own RSS text. For a locale
     * whose toString is en_US, the key becomes SHARED_PREFERENCE_KEY_NEWS_RSSen_US.
     */
    public static String getsharedPreferenceKeyNewsRss (){
        return SHARED_PREFERENCE_KEY_NEWS_RSS+Locale.getDefault();
    }

    /**
     * Uses the same per-locale suffix for the time of the last news fetch. After a locale switch,
     * lastTime reads as the default 0, so the next onResume starts a fresh fetch.
     */
    public static String getsharedPreferenceKeyDateGetNewsRss(){
        return SHARED_PREFERENCE_KEY_DATE_GET_NEWS_RSS+Locale.getDefault();
    }

    /**
     * Records which control asked for the location permission, so the permission and GPS-settings
     * callbacks can resume the matching action. UNKNOWN means nothing is pending.
     */
    private enum CallPermissionFrom {
        FLOATING_BUTTON("floatingButton"),
        CAMERA_ALBUM_TAB("cameraAlbumTab"),
        UNKNOWN("");

        private String value;

        private CallPermissionFrom(String value) {
            this.value = value;
        }

        /**
         * Reverse lookup by stored value. A null value, or a value that matches no constant,
         * yields UNKNOWN instead of throwing.
         */
        public static CallPermissionFrom getFromValue(String value) {
            if (value == null) {
                return UNKNOWN;
            }
            for (CallPermissionFrom enumType : values()) {
                if (enumType.value.equals(value)) {
                    return enumType;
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
     * Pending origin of the current permission flow. It is set just before ShowPermissionDialog is
     * shown. It is reset to UNKNOWN once a start is attempted, a session fails or the permission
     * is denied, and it stays set while GpsDialog is pending.
     */
    CallPermissionFrom callPermissionFrom = CallPermissionFrom.UNKNOWN;

    /**
     * Builds the shared toasts first so the click handlers below can show them, then attaches
     * listeners to whichever nav-bar views findViewById returns. Each lookup is null-checked
     * because the view may be missing from the current content view. The method ends by
     * registering the locale receiver that onDestroy unregisters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activityTitle = getTitle();

        makeToast();

        // NavBarImage widget
        navDeviceImage = (LinearLayout) findViewById(R.id.linear_layout_nav_bar_device_image);
        if (navDeviceImage != null) {
            navDeviceImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Destroys the event receiver, if any, before switching screens; the settings,
                    // 360 and shutter paths do the same.
                    if (eventReceiver != null) {
                        eventReceiver.destroy();
                    }

                    SharedPreferences sharedPref = getSharedPreferences(
                            ThetaBaseActivity.SHARED_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
                    // The default is true, so until the flag is written the timeline album opens;
                    // a stored false opens the app album instead.
                    boolean hasShowTimeline = sharedPref.getBoolean(
                            ThetaBaseActivity.SHARED_PREFERENCE_KEY_HAS_SHOWN_TIMELINE_LAST_TIME, true);

                    if (hasShowTimeline) {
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
                public void onClick(View view) {
                    // Binds the process back to Wi-Fi before the camera checks. Requests made
                    // after this tap then go over Wi-Fi rather than any mobile-data binding that
                    // switchNetworkToGeneralNetworkIfConnectedOsc set earlier.
                    NetworkSwitcher.bindProcessToWiFi(
                            (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE));

                    // Check Permission
                    if (ContextCompat.checkSelfPermission(getApplicationContext(),
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                        // A granted permission is not enough on its own. When both the GPS and
                        // network providers are off, the same dialog is shown. Requesting an
                        // already-granted permission returns granted at once,
                        // onRequestPermissionsResult finds the providers off, and the flow ends in
                        // GpsDialog.
                        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                        boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                        if (!isGpsEnabled && !isNetworkEnabled) {
                            // Remembers the tab, so onRequestPermissionsResult or onActivityResult
                            // calls startCameraAlbum once location access is in place.
                            callPermissionFrom = CallPermissionFrom.CAMERA_ALBUM_TAB;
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
                public void onClick(View view) {
                    // The 360 screen opens only when the network switch reports success. A failure
                    // or cancel leaves the user on the current screen, with the event receiver
                    // still intact.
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
                public void onClick(View view) {
                    // Returns the process to a Wi-Fi binding before opening settings, replacing
                    // any earlier binding to mobile data.
                    NetworkSwitcher.bindProcessToWiFi(
                            (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE));

                    if (eventReceiver != null) {
                        eventReceiver.destroy();
                    }
                    SettingTopActivity.startView(ThetaBaseActivity.this);
                }
            });
        }

        // Shooting button
        floatingShootingButton = (ImageView) findViewById(R.id.imageView_floating_shooting_button);
        if (floatingShootingButton != null) {
            floatingShootingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NetworkSwitcher.bindProcessToWiFi(
                            (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE));

                    // Logs the tap before the permission check, so the tap is counted even when
                    // the flow stops at a dialog.
                    FirebaseTracking.track(getApplicationContext(), "shutter_tab_tapped", null);
                    // Check Permission
                    if (ContextCompat.checkSelfPermission(getApplicationContext(),
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                        boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                        if (!isGpsEnabled && !isNetworkEnabled) {
                            // Marks the shutter button as the origin, so the permission callbacks
                            // resume with startShooting.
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

        // Rebuild toasts when the locale changes
        final IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);

        // A locale change rebuilds all toasts so their text follows the new language. The receiver
        // registered here is unregistered in onDestroy, so each onCreate must be paired with
        // onDestroy.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                makeToast();
            }
        };
        registerReceiver(receiver, filter);
    }

    /**
     * Opens the camera album when an AP-mode connection is confirmed. Otherwise it opens
     * connection selection with CAMERA_ALBUM as the calling type.
     */
    public void startCameraAlbum() {

        // The tab is disabled until the status callback returns, so repeated taps cannot start
        // overlapping status tasks. When the camera is not in AP mode, it is re-enabled before
        // connection selection opens.
        navCameraImage.setEnabled(false);

        // ThetaController.isConnectedApMode is a quick local check. The status task then asks for
        // the actual state, which can still turn out to be not connected, live streaming or
        // running a plugin.
        if (ThetaController.isConnectedApMode()) {
            GetConnectStatusAsyncTask getConnectStatusAsyncTask = new GetConnectStatusAsyncTask(
                    getApplicationContext(),
                    getFragmentManager(),
                    new GetConnectStatusAsyncTask.CallBack() {
                        @Override
                        public void onComplete(ThetaConnectStatus status) {
                            navCameraImage.setEnabled(true);
                            // Live streaming and a running plugin both block camera control, so
                            // each shows its toast and stops before any screen opens. The tab was
                            // re-enabled just above, so the user can tap again.
                            if (status.isLiveStreamingMode()) {
                                failCameraControlByLiveStreaming.show();
                                return;
                            }
                            if (status.isPluginRunning()) {
                                isRunningPluginToast.show();
                                return;
                            }
                            // Only a confirmed AP connection opens the album, logs the connection
                            // and may send the previous month's release counts; any other status
                            // opens connection selection.
                            if (status.isConnectedApMode()) {
                                CameraAlbumActivity.startView(ThetaBaseActivity.this);
                                FirebaseTracking.connect(getApplicationContext(), status);
                                sendReleaseCountsToFirebase();
                            } else {
                                SelectConnectionActivity.startView(ThetaBaseActivity.this, CallingActivityType.CAMERA_ALBUM);
                            }
                        }
                    });
            // Runs on the thread pool, so it does not queue behind other AsyncTasks on the default
            // serial executor.
            getConnectStatusAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            navCameraImage.setEnabled(true);
            SelectConnectionActivity.startView(ThetaBaseActivity.this, CallingActivityType.CAMERA_ALBUM);
        }
    }

    /**
     * Applies the same gate as startCameraAlbum but for shooting. It destroys the event receiver
     * first and shows a toast for live streaming or a running plugin. A confirmed AP connection
     * opens the shooting screen; anything else opens connection selection with SHOOTING as the
     * calling type.
     */
    public void startShooting() {
        if (eventReceiver != null) {
            eventReceiver.destroy();
        }

        if (ThetaController.isConnectedApMode()) {
            GetConnectStatusAsyncTask getConnectStatusAsyncTask = new GetConnectStatusAsyncTask(
                    getApplicationContext(),
                    getFragmentManager(),
                    new GetConnectStatusAsyncTask.CallBack() {
                        @Override
                        public void onComplete(ThetaConnectStatus status) {
                            if (status.isLiveStreamingMode()) {
                                failCameraStartByLiveStreaming.show();
                                return;
                            }
                            if (status.isPluginRunning()) {
                                isRunningPluginToast.show();
                                return;
                            }
                            if (status.isConnectedApMode()) {
                                // Hands the status itself to ShootingActivityHandler with a null
                                // third argument, whereas startCamera passes Options and a
                                // firmware version.
                                ShootingActivityHandler.startShootingActivity(ThetaBaseActivity.this
                                        , status, null);
                                FirebaseTracking.connect(getApplicationContext(), status);
                                sendReleaseCountsToFirebase();
                            } else {
                                SelectConnectionActivity.startView(ThetaBaseActivity.this, CallingActivityType.SHOOTING);
                            }
                        }
                    });
            getConnectStatusAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            SelectConnectionActivity.startView(ThetaBaseActivity.this, CallingActivityType.SHOOTING);
        }

    }

    /**
     * Empty hook a subclass can override to reset its tab icons.
     */
    protected void resetTabIcon() {

    }

    /**
     * Resets all four nav tab icons and labels to their unfocused look, then queries the camera
     * status and opens the shooting screen with options chosen from the camera's current function
     * and capture mode. Each icon and label pair missing from the layout is skipped on its own.
     */
    public void startCamera() {
        // Common setting
        ImageView imageView;
        TextView textView;

        imageView = (ImageView) findViewById(R.id.imageView_nav_device_image);
        textView = (TextView) findViewById(R.id.textView_nav_device_image);
        if (imageView != null && textView != null) {
            imageView.setImageResource(R.drawable.tab_device_image_normal);
            textView.setTextColor(getResources().getColor(R.color.nav_bar_text_color_unfocused));
        }

        imageView = (ImageView) findViewById(R.id.imageView_nav_camera_image);
        textView = (TextView) findViewById(R.id.textView_nav_camera_image);
        if (imageView != null && textView != null) {
            imageView.setImageResource(R.drawable.tab_camera_image_normal);
            textView.setTextColor(getResources().getColor(R.color.nav_bar_text_color_unfocused));
        }

        imageView = (ImageView) findViewById(R.id.imageView_nav_theta360);
        textView = (TextView) findViewById(R.id.textView_nav_theta360);
        if (imageView != null && textView != null) {
            imageView.setImageResource(R.drawable.tab_theta360_normal);
            textView.setTextColor(getResources().getColor(R.color.nav_bar_text_color_unfocused));
        }

        imageView = (ImageView) findViewById(R.id.imageView_nav_setting);
        textView = (TextView) findViewById(R.id.textView_nav_setting);
        if (imageView != null && textView != null) {
            imageView.setImageResource(R.drawable.tab_setting_normal);
            textView.setTextColor(getResources().getColor(R.color.nav_bar_text_color_unfocused));
        }

        // The status query runs on the thread pool. Its callback chooses the options to pass on,
        // and any status that is not connected shows failedToConnectToast.
        new GetConnectStatusAsyncTask(
                getApplicationContext(),
                getFragmentManager(),
                new GetConnectStatusAsyncTask.CallBack() {
                    @Override
                    public void onComplete(ThetaConnectStatus status) {
                        if (status.isConnectedTheta()) {
                            AppFunction function = AppFunction.getFromValue(status.getFunction());
                            AppCaptureMode captureMode = AppCaptureMode.getFromValue(status.getCaptureMode());
                            final CameraFirmVersion firmVersion = status.getCameraFirmVersion();

                            try {
                                // This runs before the switch, so an unsupported capture mode
                                // throws InvalidCaptureModeException for any function, not only
                                // MY_SETTING, and the catch below shows the live-streaming toast.
                                final AppMySettingMode mySettingMode = AppMySettingMode.getFormCaptureMode(captureMode);

                                switch (function) {
                                    case MY_SETTING:
                                        // In MY_SETTING the camera is first switched to the
                                        // matching setting mode, and the options it returns open
                                        // the shooting screen. An error shows
                                        // failedToConnectToast, and no screen opens.
                                        new ChangeMySettingModeTask(
                                                getApplicationContext(),
                                                getFragmentManager(),
                                                mySettingMode,
                                                new ChangeMySettingModeTask.CallBack() {
                                                    @Override
                                                    public void onComplete(Options optionsForPhoto) {
                                                        ShootingActivityHandler.startShootingActivity(ThetaBaseActivity.this
                                                                , optionsForPhoto, firmVersion);
                                                    }

                                                    @Override
                                                    public void onError(ThetaCommandResult result) {
                                                        failedToConnectToast.show();
                                                    }
                                                }
                                        ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        break;
                                    default:
                                        // Outside MY_SETTING, the options come from locally stored
                                        // preferences: still-image settings for IMAGE and movie
                                        // settings for VIDEO, both loaded for the firmware
                                        // version. LIVE_STREAMING shows a toast, and any other
                                        // mode does nothing.
                                        SharedPreferences sharedPref = getSharedPreferences(
                                                SHARED_PREFERENCE_FILE_NAME,
                                                Context.MODE_PRIVATE
                                        );
                                        switch (captureMode) {
                                            case IMAGE:
                                                ShootingActivityHandler.startShootingActivity(ThetaBaseActivity.this
                                                        , PrefSettingOptionsUtil.loadShootingSetOptions(sharedPref, firmVersion), firmVersion);
                                                break;
                                            case VIDEO:
                                                ShootingActivityHandler.startShootingActivity(ThetaBaseActivity.this
                                                        , PrefSettingOptionsUtil.loadMovieOptions(sharedPref, firmVersion), firmVersion);
                                                break;
                                            case LIVE_STREAMING:
                                                failCameraControlByLiveStreaming.show();
                                                break;
                                            default:
                                                break;
                                        }
                                }
                            } catch (AppMySettingMode.InvalidCaptureModeException e) {
                                failCameraControlByLiveStreaming.show();
                            }
                        } else {
                            failedToConnectToast.show();
                        }
                    }
                }
        ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * カメラへのAPモードでのWiFi接続をユーザに促し接続の完了を検出して通知します。
     */
    protected void switchNetworkToCamera(final NetworkSwitcher.Listener networkSwitchListener) {
        // Convenience overload with no introduction message (0) and the generic connection-failure
        // text.
        switchNetworkToCamera(0, R.string.text_failed_to_connect, networkSwitchListener);
    }

    /**
     * カメラへのAPモードでのWiFi接続をユーザに促し接続の完了を検出して通知します。
     */
    protected void switchNetworkToCamera(int introductionMessage, int failureMessage, final NetworkSwitcher.Listener networkSwitchListener) {
        // Resolves the failure message resource to text before delegating to the String overload.
        String failureText = getString(failureMessage);
        switchNetworkToCamera(introductionMessage, failureText, networkSwitchListener);
    }

    /**
     * Shows ConnectWifiDialog. After the user returns from the Wi-Fi settings, it checks the
     * status and reports success only if a Wi-Fi connection is found. The Handler binds to the
     * calling thread's Looper, so callers must be on a thread with a Looper, normally the main
     * thread. Every outcome is posted back there, and drawList runs before the listener.
     */
    protected void switchNetworkToCamera(int introductionMessage, String failureMessage, final NetworkSwitcher.Listener networkSwitchListener) {
        final Handler handler = new Handler();
        new ConnectWifiDialog(
                introductionMessage,
                failureMessage,
                new ConnectWifiDialog.CallbackResult() {
                    @Override
                    public void onWifiSettingResult() {
                        GetConnectStatusAsyncTask task
                                = new GetConnectStatusAsyncTask(
                                getApplicationContext(),
                                new GetConnectStatusAsyncTask.CallBack() {
                                    @Override
                                    public void onComplete(ThetaConnectStatus status) {

                                        // Both branches post through the handler, so drawList and
                                        // the listener run on the thread that called
                                        // switchNetworkToCamera, whatever thread delivers
                                        // onComplete.
                                        if (status.isConnectedWiFi()) {
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    drawList();
                                                    networkSwitchListener.onSuccess();
                                                }
                                            });
                                        } else {
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    drawList();
                                                    networkSwitchListener.onFailure();
                                                }
                                            });
                                        }
                                    }
                                }
                        );
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }

                    @Override
                    public void onCancel() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                drawList();
                                networkSwitchListener.onCancel();
                            }
                        });
                    }
                }).showAllowingStateLoss(getFragmentManager());
    }

    /**
     * Empty hook called before each network-switch listener callback; a subclass can override it
     * to redraw its content.
     */
    protected void drawList() {

    }

    /**
     * もしカメラにAPモードで接続済みならモバイルデータへネットワークを切り替え、
     * モバイルデータがなければWiFiの接続設定を促します。
     * <p>
     * ※もしカメラへのAPモード接続がない場合は、事前のネットワークの切り替えは行いません。
     */
    protected void switchNetworkToGeneralNetworkIfConnectedOsc(final NetworkSwitcher.Listener networkSwitchListener) {
        // Default overload with no introduction message and the internet-unavailable text as the
        // failure message.
        switchNetworkToGeneralNetworkIfConnectedOsc(
                0,
                R.string.text_internet_unavailable,
                networkSwitchListener
        );

    }

    /**
     * もしカメラにAPモードで接続済みならモバイルデータへネットワークを切り替え、
     * モバイルデータがなければWiFiの接続設定を促します。
     * <p>
     * ※もしカメラへのAPモード接続がない場合は、事前のネットワークの切り替えは行いません。
     */
    protected void switchNetworkToGeneralNetworkIfConnectedOsc(int introductionMessage,
                                                               int failureMessage,
                                                               final NetworkSwitcher.Listener networkSwitchListener) {
        // When the device is not on the camera's OSC Wi-Fi, the listener succeeds at once and no
        // network switch is made.
        if (!WifiController.isConnectedToOsc(this)) {
            networkSwitchListener.onSuccess();
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // When the device is on the camera Wi-Fi and mobile data is available, the process is
        // bound to mobile data so general traffic bypasses the camera network, and no dialog is
        // shown.
        if (cm != null && WifiController.isConnectedToOsc(this) && NetworkSwitcher.hasMobileData(cm)) {
            NetworkSwitcher.bindProcessToMobileData(cm);
            networkSwitchListener.onSuccess();
            return;
        }

        final Handler handler = new Handler();
        // Otherwise the user is asked to change Wi-Fi. On return, success means the device has
        // left the camera network; if it is still on that network, a toast is shown and failure is
        // reported.
        new ConnectWifiDialog(
                introductionMessage,
                failureMessage,
                new ConnectWifiDialog.CallbackResult() {
                    @Override
                    public void onWifiSettingResult() {
                        if (!WifiController.isConnectedToOsc(getApplicationContext())) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    drawList();
                                    networkSwitchListener.onSuccess();
                                }
                            });
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ThetaBaseActivity.this,
                                            getString(R.string.text_internet_unavailable),
                                            Toast.LENGTH_LONG).show();
                                    drawList();
                                    networkSwitchListener.onFailure();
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
                                networkSwitchListener.onCancel();
                            }
                        });
                    }
                }
        ).showAllowingStateLoss(getFragmentManager());
    }

    /**
     * Resumes a post after login. It requires calledFrom "login", apiStatus equal to the text of
     * HTTP 200 or 201, loginResult "ok" and redirectTo "post". For example, apiStatus "201" with
     * the other three values set starts the task, while "204" does nothing. redirectTo is removed
     * first, so handling the same Intent again does not start a second post.
     */
    protected void startPostActivityIfRequired(Intent data, PostUtil postUtil, ThumbnailMakerInterface thumbnailMaker) {
        String calledFrom = data.getStringExtra(EXTRA_NAME_CALLED_FROM);
        if (calledFrom != null && "login".equals(calledFrom)) {

            String apiStatus = data.getStringExtra("apiStatus");
            String loginResult = data.getStringExtra("loginResult");
            String sphereImageFilename = data.getStringExtra("SPHERE_IMAGE_FILENAME");

            if (apiStatus != null && loginResult != null
                    && (String.valueOf(HttpURLConnection.HTTP_OK).equals(apiStatus) || String.valueOf(HttpURLConnection.HTTP_CREATED).equals(apiStatus))
                    && "ok".equals(loginResult)) {

                String redirectTo = data.getStringExtra("redirectTo");
                if (redirectTo != null && "post".equals(redirectTo)) {
                    data.removeExtra("redirectTo");
                    // Precondition: when redirectTo is post, the Intent must also carry
                    // SPHERE_IMAGE_FILENAME, because the name goes straight into new File, which
                    // rejects null.
                    File sphereImageFile = new File(sphereImageFilename);
                    new PostUtil.StartPostActivityTask(
                            sphereImageFile,
                            thumbnailMaker,
                            this,
                            postUtil.getPostInPostScreen()
                    ).execute();
                }
            }
        }
    }

    /**
     * Reports whether any running process whose name starts with the app package prefix is in the
     * foreground. The prefix depends on LocalizationUtil.isChina, and the startsWith match also
     * counts secondary processes whose names add a suffix after the package name. A null process
     * list returns false.
     */
    protected static boolean isApplicationForeground(Context context) {

        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();

        String packageName;

        if (LocalizationUtil.isChina()) {
            packageName = "cn.galvitro";
        } else {
            packageName = "com.galvitro";
        }

       if (runningAppProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo process : runningAppProcesses) {
                if (process.processName.startsWith(packageName)) {
                    if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Stops update polling first, then closes the camera connection on a background thread.
     */
    protected void closeIllegalConnection() {
        ThetaController.stopCheckingForUpdates();
        new CloseTask().execute();
    }

    /**
     * Closes the camera connection through the application's service and skips the call while no
     * service is available. A RemoteException is logged and swallowed, so callers get no failure
     * signal.
     */
    protected class CloseTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                ThetaServiceInterface service = ThetaApplication.getThetaService();
                if (service != null)
                    service.closeThetaConnection();
            } catch (RemoteException e) {
                Timber.e(e, "failed closing session");
            }
            return null;
        }
    }


    /**
     * Returning true consumes the event, so while untouchable is set every key except the three
     * volume keys is dropped before it reaches any view.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Volume keys stay usable while input is blocked
        if (untouchable
                && KeyEvent.KEYCODE_VOLUME_DOWN != event.getKeyCode()
                && KeyEvent.KEYCODE_VOLUME_UP != event.getKeyCode()
                && KeyEvent.KEYCODE_VOLUME_MUTE != event.getKeyCode()) {
            Timber.d("dispatchKeyEvent is ignored.");
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Consumes every touch event while untouchable is set, with no exceptions, so nothing in the
     * activity reacts until the flag is cleared.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (untouchable) {
            Timber.d("dispatchTouchEvent is ignored.");
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * Returns the login callback URL scheme, read from string resources.
     */
    protected String getScheme() {
        String prefix = getString(R.string.login_scheme);
        return prefix;
    }

    /**
     * return null, if no token is saved or the token has expired
     */
    public AccessToken getAccessToken() {
        // Builds the token from four stored values. A missing key id or secret, or an expiry of 0
        // (the getLong default), means there is no token. The account name falls back to an empty
        // string.
        SharedPreferences sharedPref = getSharedPreferences(SHARED_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
        String accessKeyId = sharedPref.getString(SHARED_PREFERENCE_KEY_ACCESS_KEY_ID, null);
        String secretAccessKey = sharedPref.getString(SHARED_PREFERENCE_KEY_SECRET_ACCESS_KEY, null);
        long expiresDate = sharedPref.getLong(SHARED_PREFERENCE_KEY_EXPIRE_DATE, 0);
        String userName = sharedPref.getString(SHARED_PREFERENCE_KEY_ACCOUNT_NAME, null);

        if (userName == null) {
            userName = "";
        }
        if (accessKeyId == null || secretAccessKey == null || expiresDate == 0) {
            return null;
        } else {
            AccessToken accessToken = new AccessToken();
            accessToken.setAccessKeyId(accessKeyId);
            accessToken.setSecretAccessKey(secretAccessKey);
            accessToken.setExpiresDate(expiresDate);
            Map<String, String> user = new HashMap<>();
            user.put("name", userName);
            accessToken.setUser(user);

            // An expired token is not only rejected: saveAccessToken(null) also wipes the stored
            // login keys, including the SNS login marker and the Twitter screen name and post
            // switch, so later calls return null straight from the missing keys.
            if (accessToken.isExpired() == true) {
                saveAccessToken(null);
                return null;
            } else {
                return accessToken;
            }
        }
    }

    /**
     * Null logs out by removing the account keys and the SNS-related keys listed. A token writes
     * only the four account values and leaves the SNS keys unchanged. commit writes synchronously,
     * so a following getAccessToken sees the change.
     */
    public void saveAccessToken(AccessToken accessToken) {
        SharedPreferences sharedPref = getSharedPreferences(SHARED_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        if (accessToken == null) {
            editor.remove(SHARED_PREFERENCE_KEY_ACCESS_KEY_ID);
            editor.remove(SHARED_PREFERENCE_KEY_SECRET_ACCESS_KEY);
            editor.remove(SHARED_PREFERENCE_KEY_EXPIRE_DATE);
            editor.remove(SHARED_PREFERENCE_KEY_ACCOUNT_NAME);
            editor.remove(SHARED_PREFERENCE_KEY_LOGIN_WITH_SNS);
            editor.remove(SHARED_PREFERENCE_KEY_TWITTER_SCREEN_NAME);
            editor.remove(SHARED_PREFERENCE_KEY_TWITTER_POST);

            editor.commit();
        } else {
            editor.putString(SHARED_PREFERENCE_KEY_ACCESS_KEY_ID, accessToken.getAccessKeyId());
            editor.putString(SHARED_PREFERENCE_KEY_SECRET_ACCESS_KEY, accessToken.getSecretAccessKey());
            editor.putLong(SHARED_PREFERENCE_KEY_EXPIRE_DATE, accessToken.getExpiresDate());
            editor.putString(SHARED_PREFERENCE_KEY_ACCOUNT_NAME, accessToken.getUserName());

            editor.commit();
        }
    }

    /**
     * Returns a twitter4j token only when both the token and its secret are stored. Either one
     * missing yields null, which isTwitterLogin treats as not logged in.
     */
    public twitter4j.auth.AccessToken getTwitterShareSetting() {
        SharedPreferences sharedPref = getSharedPreferences(SHARED_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
        String token = sharedPref.getString(TWITTER_SHARED_PREFERENCE_TOKEN, null);
        String tokenSecret = sharedPref.getString(TWITTER_SHARED_PREFERENCE_SECRET, null);

        if (token == null || tokenSecret == null) {
            return null;
        } else {
            return new twitter4j.auth.AccessToken(token, tokenSecret);
        }
    }

    public String getTwitterScreenName() {
        SharedPreferences sharedPref = getSharedPreferences(SHARED_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
        return sharedPref.getString(SHARED_PREFERENCE_KEY_TWITTER_SCREEN_NAME, null);
    }

    /**
     * Returns the stored token string, or null when absent; isWeiboLogin relies on that null.
     */
    public String getWeiboShareSetting() {
        SharedPreferences sharedPref = getSharedPreferences(SHARED_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
        String token = sharedPref.getString(SHARED_PREFERENCE_KEY_WEIBO_TOKEN, null);

        if (token == null) {
            return null;
        } else {
            return token;
        }
    }

    public String getWeiboScreenName() {
        SharedPreferences sharedPref = getSharedPreferences(SHARED_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
        return sharedPref.getString(SHARED_PREFERENCE_KEY_WEIBO_SCREEN_NAME, null);
    }


    public String getFacebookUserName() {
        SharedPreferences sharedPref = getSharedPreferences(SHARED_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
        return sharedPref.getString(SHARED_PREFERENCE_KEY_FACEBOOK_USER_NAME, null);
    }

    /**
     * A single loginWithSns value records which SNS created the account, so at most one of these
     * three checks can be true at a time.
     */
    protected boolean isThetaAccountCreatedByTwitterAccount() {
        return loginWithSNSEquals(SHARED_PREFERENCE_KEY_LOGIN_WITH_SNS_TWITTER);
    }

    protected boolean isThetaAccountCreatedByFacebookAccount() {
        return loginWithSNSEquals(SHARED_PREFERENCE_KEY_LOGIN_WITH_SNS_FACEBOOK);
    }

    protected boolean isThetaAccountCreateByWeiboAccount() {
        return loginWithSNSEquals(SHARED_PREFERENCE_KEY_LOGIN_WITH_SNS_WEIBO);
    }

    protected boolean isShareSettingsOfFacebookLogedin() {
        return Facebook.isFacebookLogin(this);
    }

    /**
     * Null writes null to all four keys, which SharedPreferences treats as removal, so
     * getTwitterShareSetting then returns null. A token writes all four keys together.
     */
    public void setTwitterShareSetting(twitter4j.auth.AccessToken twitterToken, String screenName, String name) {

        SharedPreferences sharedPref = getSharedPreferences(SHARED_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        if (twitterToken == null) {
            editor.putString(TWITTER_SHARED_PREFERENCE_TOKEN, null);
            editor.putString(TWITTER_SHARED_PREFERENCE_SECRET, null);
            editor.putString(SHARED_PREFERENCE_KEY_TWITTER_SCREEN_NAME, null);
            editor.putString(SHARED_PREFERENCE_KEY_TWITTER_NAME, null);
        } else {
            editor.putString(TWITTER_SHARED_PREFERENCE_TOKEN, twitterToken.getToken());
            editor.putString(TWITTER_SHARED_PREFERENCE_SECRET, twitterToken.getTokenSecret());
            editor.putString(SHARED_PREFERENCE_KEY_TWITTER_SCREEN_NAME, screenName);
            editor.putString(SHARED_PREFERENCE_KEY_TWITTER_NAME, name);
        }
        editor.commit();
    }

    /**
     * Stores the expiry as the decimal text of getExpiresTime. isWeiboTokenExpired later parses it
     * with Long.parseLong and reads it as epoch milliseconds.
     */
    public void setWeiboShareSetting(com.galvitro.weibolibrary.http.AccessToken weiboToken, String screenName) {
        SharedPreferences sharedPref = getSharedPreferences(SHARED_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        if (weiboToken == null) {
            editor.putString(SHARED_PREFERENCE_KEY_WEIBO_TOKEN, null);
            editor.putString(SHARED_PREFERENCE_KEY_WEIBO_SCREEN_NAME, null);
            editor.putString(SHARED_PREFERENCE_KEY_WEIBO_EXPIRE_IN, null);
        } else {
            editor.putString(SHARED_PREFERENCE_KEY_WEIBO_TOKEN, weiboToken.getAccessToken());
            editor.putString(SHARED_PREFERENCE_KEY_WEIBO_SCREEN_NAME, screenName);
            editor.putString(SHARED_PREFERENCE_KEY_WEIBO_EXPIRE_IN, Long.toString(weiboToken.getExpiresTime()));
        }
        editor.commit();
    }

    /**
     * Only one provider string is stored, so each call replaces whichever SNS was recorded before.
     */
    public void saveLoginWithSNS(String sns) {
        SharedPreferences sharedPref = getSharedPreferences(SHARED_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(SHARED_PREFERENCE_KEY_LOGIN_WITH_SNS, sns);
        editor.commit();
    }

    /**
     * Calls equals on the argument, so sns must not be null; a missing stored value gives false.
     */
    public boolean loginWithSNSEquals(String sns) {
        SharedPreferences sharedPref = getSharedPreferences(SHARED_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
        String str = sharedPref.getString(SHARED_PREFERENCE_KEY_LOGIN_WITH_SNS, null);
        return sns.equals(str);
    }

    /**
     * When the account itself was created through Twitter, clearing the share setting also logs
     * out the whole account through saveAccessToken(null), and that call removes the screen name.
     * In either branch the twitter_name key stays in place.
     */
    public void clearTwitterShareSetting() {
        SharedPreferences sharedPref = getSharedPreferences(SHARED_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        if (isThetaAccountCreatedByTwitterAccount()) {
            saveAccessToken(null);
            editor.remove(TWITTER_SHARED_PREFERENCE_TOKEN);
            editor.remove(TWITTER_SHARED_PREFERENCE_SECRET);
            editor.commit();
        } else {
            editor.remove(TWITTER_SHARED_PREFERENCE_TOKEN);
            editor.remove(TWITTER_SHARED_PREFERENCE_SECRET);
            editor.remove(SHARED_PREFERENCE_KEY_TWITTER_SCREEN_NAME);
            editor.commit();
        }
    }

    /**
     * Removes only the stored user name and post switch. The Facebook SDK login, which
     * isShareSettingsOfFacebookLogedin checks, is left as it is.
     */
    public void clearFacebookShareSetting() {
        SharedPreferences sharedPref = getSharedPreferences(SHARED_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(SHARED_PREFERENCE_KEY_FACEBOOK_USER_NAME);
        editor.remove(SHARED_PREFERENCE_KEY_FACEBOOK_POST);
        editor.commit();
    }


    /**
     * Removes the token and screen name; the stored expiry key stays.
     */
    public void clearWeiboShareSetting() {
        SharedPreferences sharedPref = getSharedPreferences(SHARED_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(SHARED_PREFERENCE_KEY_WEIBO_SCREEN_NAME);
        editor.remove(SHARED_PREFERENCE_KEY_WEIBO_TOKEN);
        editor.commit();
    }

    public void clearPrivacySetting() {
        SharedPreferences sharedPref = getSharedPreferences(SHARED_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(SHARED_PREFERENCE_KEY_PRIVACY_USER_DEFAULT);
        editor.commit();
    }

    public boolean isLoggedIn() {
        return isAccessTokenEnabled();
    }

    /**
     * True only for a stored, unexpired token that has both a key id and a secret. Through
     * getAccessToken, this check can clear the stored credentials when the token has expired.
     */
    public boolean isAccessTokenEnabled() {
        AccessToken accessToken = getAccessToken();
        if (accessToken == null || accessToken.getAccessKeyId() == null || accessToken.getSecretAccessKey() == null) {
            return false;
        } else if (accessToken.isExpired() == true) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * True when both the token and the secret are stored; the screen name plays no part.
     */
    public boolean isTwitterLogin() {
        return (ThetaBaseActivity.this.getTwitterShareSetting() != null) ? true : false;
    }

    public boolean isWeiboLogin() {
        return (ThetaBaseActivity.this.getWeiboShareSetting() != null) ? true : false;
    }

    /**
     * Formats now and the stored expiry to whole seconds, parses them back, then compares. A token
     * stored as expiring at 10:00:00.900 counts as expired at 10:00:01.000 but not at
     * 10:00:00.999, because both sides are truncated to seconds first. A ParseException is logged
     * and yields false.
     */
    public boolean isWeiboTokenExpired() {
        SharedPreferences sharedPref = getSharedPreferences(SHARED_PREFERENCE_FILE_NAME,
                Context.MODE_PRIVATE);
        String mTokenTime = sharedPref.getString(SHARED_PREFERENCE_KEY_WEIBO_EXPIRE_IN, null);
        Date date = new Date();
        Date mTokenTimeDate = new Date();
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            date = simpleDateFormat.parse(simpleDateFormat.format(new Date()));
            mTokenTimeDate = simpleDateFormat.parse(simpleDateFormat.format(new Date(Long.parseLong(mTokenTime))));
            if (date.getTime() > mTokenTimeDate.getTime()) {
                return true;
            }
        } catch (ParseException pe) {
            Timber.e(pe, pe.getMessage());
        }
        return false;
    }

    /**
     * Each post switch is a boolean under its own key, committed synchronously.
     */
    public void setTwitterPost(boolean status) {
        SharedPreferences sharedPref = getSharedPreferences(SHARED_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(SHARED_PREFERENCE_KEY_TWITTER_POST, status);
        editor.commit();
    }

    public void setFacebookPost(boolean status) {
        SharedPreferences sharedPref = getSharedPreferences(SHARED_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(SHARED_PREFERENCE_KEY_FACEBOOK_POST, status);
        editor.commit();
    }

    public void setWeiboPost(boolean status) {
        SharedPreferences sharedPref = getSharedPreferences(SHARED_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(SHARED_PREFERENCE_KEY_WEIBO_POST, status);
        editor.commit();
    }

    public void setWeChatPost(boolean status) {
        SharedPreferences sharedPref = getSharedPreferences(SHARED_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(SHARED_PREFERENCE_KEY_WECHAT_POST, status);
        editor.commit();
    }

    /**
     * Parses the cached RSS for the current locale. Any parse or IO failure is swallowed and
     * returns null, which CheckNewsTask treats like an empty cache, so every fetched item then
     * counts as new.
     */
    protected List<News> getPreviousNewsList() {
        SharedPreferences sharedPref = getSharedPreferences(SHARED_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
        final String rssString = sharedPref.getString(getsharedPreferenceKeyNewsRss(), null);

        List<News> newsList = null;
        try {
            newsList = RSSUtil.parseRssNews(this, rssString);
        } catch (XmlPullParserException e) {
        } catch (IOException e) {
        } catch (ParseException e) {
        }

        return newsList;
    }


    /**
     * Background news check started from onResume. It stamps the fetch time, fetches the news,
     * counts items whose id is not in the cached list, posts a notification with that count, and
     * opens NewsActivity when any new item is important.
     */
    private class CheckNewsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... unused) {
            List<News> privateNewsList = getPreviousNewsList();
            SharedPreferences.Editor editor;

            // Save the fetch date before calling the API
            editor = ThetaApplication.getInstance().getSharedPreferences(SHARED_PREFERENCE_FILE_NAME,
                    MODE_PRIVATE).edit();
            // The timestamp is committed before the request, so other activities that resume
            // during the fetch see a recent time and do not start a second check.
            long nowDate = System.currentTimeMillis();
            editor.putLong(getsharedPreferenceKeyDateGetNewsRss(), nowDate);
            editor.commit();

            List<News> publicNewsList;
            try {
                publicNewsList = ThetaApiConnector.news(ThetaBaseActivity.this);
            } catch(ThetaApiException e) {

                // Retry after 10 minutes instead of the usual hour.
                long nextDate = nowDate - TimeUnit.MINUTES.toMillis(50);

                // Backdating by 50 minutes against the one-hour window in onResume makes the next
                // check due 10 minutes later. A failure at 12:00 stores 11:10, so a resume at
                // 12:11 sees 61 minutes elapsed and fetches again.
                editor.putLong(getsharedPreferenceKeyDateGetNewsRss(), nextDate);
                editor.commit();
                return null;
            }

            int notificationNum = 0;
            boolean importantNewsAlert = false;

            // A null or empty cache makes every fetched item new. Otherwise each fetched id is
            // compared with the cached ids: a match ends the inner loop, and reaching the last
            // cached entry without a match counts the item. With cached ids A, B and fetched ids
            // B, C, B matches at index 1; C misses at index 1, which is size minus one, so C is
            // counted, giving 1.
            for (News publicNews : publicNewsList) {
                if (privateNewsList == null || privateNewsList.size() == 0) {
                    ++notificationNum;
                    if (publicNews.isImportant()){
                        importantNewsAlert = true;
                    }
                    continue;
                }

                int i = 0;
                for (News privateNews : privateNewsList) {
                    if (privateNews.getId().equals(publicNews.getId())) {
                        break;
                    }
                    if (i == privateNewsList.size()-1){
                        ++notificationNum;
                        if (publicNews.isImportant()){
                            importantNewsAlert = true;
                        }
                    }
                    i++;
                }
            }

            // The notification count covers all new items, but NewsActivity opens directly only
            // when at least one new item is marked important.
            if(notificationNum > 0) {
                notificateUpdateNewsList(notificationNum);
                if(importantNewsAlert) {
                    Intent intent = new Intent(getApplicationContext(), NewsActivity.class);
                    startActivity(intent);
                }
            }
            return null;
        }

        /**
         * Builds a notification whose tap opens NewsActivity with SINGLE_TOP and CLEAR_TOP, so an
         * existing NewsActivity in the task is brought to the top instead of stacking another.
         * FLAG_UPDATE_CURRENT refreshes a matching pending intent rather than creating a new one.
         */
        private void notificateUpdateNewsList(int notificationNum) {

            Intent intent = new Intent(ThetaBaseActivity.this, NewsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent = PendingIntent.getActivity(
                    ThetaBaseActivity.this, REQUEST_CODE_OPEN_NEWS_LIST, intent, PendingIntent.FLAG_UPDATE_CURRENT
            );

            Notification.Builder builder = new Notification.Builder(getApplicationContext());
            builder.setSmallIcon(R.drawable.icon_status_bar);
            builder.setWhen(System.currentTimeMillis());
            builder.setTicker(getString(R.string.status_bar_title));
            builder.setContentTitle(getString(R.string.status_bar_content_title));
            builder.setContentText(getString(R.string.status_bar_content_text, notificationNum));
            builder.setContentIntent(pendingIntent);
            // From API 26 a notification needs a channel. The news channel is created once, with
            // high importance, public lockscreen visibility, vibration and lights; creation is
            // skipped when getNotificationChannel finds it. The system keeps a channel's settings
            // after creation, so changing these values does not affect an existing channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId = getString(R.string.text_notification_channelid_news);
                NotificationManager nm = getSystemService(NotificationManager.class);
                NotificationChannel channel = nm.getNotificationChannel(channelId);
                if (channel == null) {
                    CharSequence name = getString(R.string.title_news);
                    channel =  new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_HIGH);
                    channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    channel.enableVibration(true);
                    channel.enableLights(true);
                    channel.setShowBadge(false);
                    nm.createNotificationChannel(channel);
                    nm.getNotificationChannel(channelId);
                }
                builder.setChannelId(channelId);
            }
            // setColor exists from API 21 and build from API 16; older releases use the deprecated
            // getNotification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setColor(getResources().getColor(R.color.notification_icon_bg));
            }
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                notification = builder.build();
            } else {
                notification = builder.getNotification();
            }

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // Posting under the fixed NOTIFICATION_ID_NEWS replaces any earlier news notification
            // with the new count.
            notificationManager.notify(NOTIFICATION_ID_NEWS, notification);
        }
    }

    /**
     * Counts as connected when the OSC HTTP status is anything other than UNCONNECTED, which
     * includes CONNECTING, or when it is UNCONNECTED but Bluetooth LE reports CONNECTED.
     */
    protected boolean checkCameraIsConnected() {
        boolean cameraIsConnected = false;
        if (ThetaController.getConnectionStatus() != ConnectOscApiStatus.UNCONNECTED) {
            cameraIsConnected = true;
        } else if (ThetaController.getConnectionStatus() == ConnectOscApiStatus.UNCONNECTED && BleConnector.getBleConnectStatus() == BleConnectStatus.CONNECTED) {
            cameraIsConnected = true;
        }

        return cameraIsConnected;
    }

    /**
     * A charging state overrides the level. Otherwise the level, a fraction, picks one of three
     * icons: up to 0.33 gives battery1, up to 0.67 gives battery2, and anything above gives
     * battery3. For example, 0.5 shows battery2, and exactly 0.67 still shows battery2. A null
     * ImageView does nothing.
     */
    protected void setBatteryStateOrLevel(ImageView batteryImage, String batteryState, float batteryLevel) {
        if (batteryImage != null) {
            if (batteryState.equals("charging")) {
                batteryImage.setImageResource(R.drawable.battery_charging);
                return;
            }
            if (batteryLevel <= 0.33F) {
                batteryImage.setImageResource(R.drawable.battery1);
            } else if (batteryLevel <= 0.67F) {
                batteryImage.setImageResource(R.drawable.battery2);
            } else {
                batteryImage.setImageResource(R.drawable.battery3);
            }
        }
    }

    /**
     * check running service status
     */
    protected boolean isServiceRunning(String name) {
        // Matches on a substring of each running service's class name, so any service whose class
        // name contains the given name counts as running.
        boolean ret = false;
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> lists = activityManager.getRunningServices(Integer.MAX_VALUE);

        for (int i = 0, length = lists.size(); i < length; i++) {
            ActivityManager.RunningServiceInfo info = lists.get(i);
            if (-1 < info.service.getClassName().indexOf(name)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * reStart LittlePlanetService
     */
    protected void reStartLittlePlanetService() {
        // A running instance is stopped first, so the start below creates a fresh one. From API
        // 26, startForegroundService is used, and the started service must call startForeground
        // promptly.
        if (isServiceRunning(LittlePlanet.class.getName())) {
            Timber.i("LittlePlanet Service Stop.");
            Intent intent = new Intent(getBaseContext(), LittlePlanet.class);
            stopService(intent);
        }
        Intent intent = new Intent(getBaseContext(), LittlePlanet.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    /**
     * Runs the one-shot start listener. Outside NewsActivity and TitleActivity, it starts a news
     * check when more than an hour has passed since the last stamped fetch for this locale; a
     * never-stamped key reads 0 and always triggers one. It then refreshes the firmware badge.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (onActivityStartListener != null) {
            onActivityStartListener.onStartActivity();
            onActivityStartListener = null;
        }

        if (!((this instanceof NewsActivity) || (this instanceof TitleActivity))) {
            final SharedPreferences preference = getSharedPreferences(ThetaBaseActivity.SHARED_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
            final long lastTime = preference.getLong(getsharedPreferenceKeyDateGetNewsRss(), 0);
            final long curTime = System.currentTimeMillis();

            // Check only once hour
            if ((curTime - lastTime) > TimeUnit.HOURS.toMillis(1)) {
                // Uses the thread pool, like the status tasks, so the check does not wait behind
                // serially queued AsyncTasks.
                new CheckNewsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        showFirmupNotification();
    }

    /**
     * Every result goes to the Facebook callback manager first. Only REQUEST_CODE_GPS_SETTING, the
     * return from the location settings opened by GpsDialog, is handled further here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent callbackIntent) {
        super.onActivityResult(requestCode, resultCode, callbackIntent);

        facebookCallbackManager.onActivityResult(requestCode, resultCode, callbackIntent);

        // Process about result of setting GPS.
        if (requestCode == REQUEST_CODE_GPS_SETTING) {
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // Providers still off after the settings screen mean the camera flow cannot continue;
            // a failure toast is shown and callPermissionFrom keeps its value.
            if (!isGpsEnabled && !isNetworkEnabled) {
                failedToConnectToast.show();
            } else {

                final WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

                // When Wi-Fi info exists, the status is set to CONNECTING and the SSID picks the
                // path. An .OSC suffix or the prefix tested below starts a session first and
                // resumes the pending action only on success; any other network resumes the action
                // directly.
                WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                if (connectionInfo != null) {
                    ThetaController.setConnectStatus(ConnectOscApiStatus.CONNECTING);
                    // getSSID returns the name wrapped in double quotes when it decodes as UTF-8,
                    // so the quotes are stripped before the suffix and prefix tests.
                    String conSsid = connectionInfo.getSSID().replaceAll("\"", "");
                    if (conSsid.endsWith(".OSC")) {
                        // Records the SSID in a static field of NetworkStateReceiver before the
                        // session task runs.
                        NetworkStateReceiver.connectThetaSsid = conSsid;
                        // Starts a session with the flag set to true for .OSC names. onComplete
                        // logs the model name and resumes the action that callPermissionFrom
                        // records; onError only clears the pending origin.
                        new StartSessionTask(getApplicationContext(), true, new StartSessionTask.CallBack() {
                            @Override
                            public void onComplete(ThetaConnectStatus status) {
                                String modelName = status.getCameraFirmVersion().getFirmwareVersion();
                                modelName = status.getModelName();
                                Bundle bundle = new Bundle();
                                bundle.putString("model", modelName);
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
                        }
                        ).execute();
                    } else if (conSsid.startsWith("THETA")) {
                        NetworkStateReceiver.connectThetaSsid = conSsid;
                        // Same session flow, with the flag set to false, for names that carry the
                        // tested prefix.
                        new StartSessionTask(getApplicationContext(), false, new StartSessionTask.CallBack() {
                            @Override
                            public void onComplete(ThetaConnectStatus status) {
                                String modelName = status.getCameraFirmVersion().getFirmwareVersion();
                                modelName = status.getModelName();
                                Bundle bundle = new Bundle();
                                bundle.putString("model", modelName);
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
                        }
                        ).execute();
                    } else {
                        // Not a camera network, so no session starts. startShooting and
                        // startCameraAlbum then route to connection selection themselves when they
                        // find no AP connection.
                        Timber.i("Wifi connection is not THETA");
                        if (callPermissionFrom.isFloatingButton()) {
                            startShooting();
                        } else if (callPermissionFrom.isCameraAlbumTab()) {
                            startCameraAlbum();
                        }
                        callPermissionFrom = CallPermissionFrom.UNKNOWN;
                    }
                } else {
                    // No Wi-Fi info at all: the pending action resumes directly and decides where
                    // to go on its own.
                    if (callPermissionFrom.isFloatingButton()) {
                        startShooting();
                    } else if (callPermissionFrom.isCameraAlbumTab()) {
                        startCameraAlbum();
                    }
                    callPermissionFrom = CallPermissionFrom.UNKNOWN;
                }
            }
        }
    }

    /**
     * Shows a non-cancelable error dialog whose close button finishes this activity.
     */
    protected void showShootFailByDisconnectionDialog() {
        CameraErrorDialog.newInstance(R.string.text_failed_to_shoot).showAllowingStateLoss(getFragmentManager());
    }

    /**
     * Error dialog whose close button finishes the hosting activity; the message id is set through
     * newInstance.
     */
    public static class CameraErrorDialog extends ThetaDialogFragment {

        private int messageId;

        public void setMessageId(int messageId) {
            this.messageId = messageId;
        }

        public static CameraErrorDialog newInstance(int messageId) {
            CameraErrorDialog cameraErrorDialog = new CameraErrorDialog();
            cameraErrorDialog.setMessageId(messageId);
            return cameraErrorDialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
            builder.setTitle(R.string.error);
            builder.setMessage(messageId);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().finish();
                }
            });
            AlertDialog dialog = builder.create();
            // Both the dialog and the fragment are non-cancelable, so back presses and outside
            // taps cannot dismiss it; the activity is left only through the close button.
            dialog.setCanceledOnTouchOutside(false);
            setCancelable(false);
            return dialog;
        }
    }

    /**
     * Recreates the shared static toasts from the application context, so they do not hold on to
     * any single activity; onCreate and every locale change call this. failedToShareSNSToast is
     * built only while it is null, so after its first creation it keeps that instance and its
     * original text.
     */
    protected void makeToast() {
        Context context = getApplicationContext();
        failedToConnectToast = new ThetaToast(context, R.string.text_failed_to_connect, Toast.LENGTH_LONG);
        deviceBusyToast = new ThetaToast(context, R.string.text_common_fail_by_device_busy, Toast.LENGTH_LONG);
        transferSizeOver = new ThetaToast(context, R.string.text_fail_to_transfer_size_over, Toast.LENGTH_LONG);
        sizeOverToShareConvert = new ThetaToast(context, R.string.text_fail_to_share_convert_size_over, Toast.LENGTH_LONG);
        failMessageToast = new ThetaToast(context, R.string.text_fail_message, Toast.LENGTH_LONG);
        failCameraStoreFull = new ThetaToast(context, R.string.text_insufficient_capacity, Toast.LENGTH_LONG);
        failCameraStartByLiveStreaming = new ThetaToast(context, R.string.text_failed_to_start_camera_by_live_streaming, Toast.LENGTH_LONG);
        failCameraControlByLiveStreaming = new ThetaToast(context, R.string.text_failed_to_control_camera_by_live_streaming, Toast.LENGTH_LONG);
        fileNotFound = new ThetaToast(getApplicationContext(), R.string.error_file_not_found, Toast.LENGTH_LONG);
        failSaveImage = new ThetaToast(context, R.string.err_failed_save_image, Toast.LENGTH_LONG);
        checkPermission = new ThetaToast(context, R.string.check_permissions, Toast.LENGTH_LONG);
        canNotChangeMySetting = new ThetaToast(context, R.string.text_my_setting_can_not_be_changed, Toast.LENGTH_LONG);
        noFreeSpaceToast = new ThetaToast(context, R.string.text_no_free_space, Toast.LENGTH_LONG);
        noSmartPhoneFreeSpaceToast = new ThetaToast(context, R.string.text_error_storage_shortage, Toast.LENGTH_LONG);
        if (failedToShareSNSToast == null) {
            failedToShareSNSToast = new ThetaToast(getApplicationContext(), R.string.text_failed_to_share_sns, Toast.LENGTH_LONG);
        }
        failStoreFullCameraToast = new ThetaToast(getApplicationContext(), R.string.text_insufficient_capacity, Toast.LENGTH_LONG);
        captureStatusMismatchToast = new ThetaToast(getApplicationContext(), R.string.mismatch_capture_status, Toast.LENGTH_LONG);
        isRunningPluginToast = new ThetaToast(getApplicationContext(), R.string.text_isrunning_plugin, Toast.LENGTH_LONG);
        facebookAppIsInvalid = new ThetaToast(getApplicationContext(), R.string.facebook_app_is_invalid, Toast.LENGTH_LONG);
        notInstallFacebookAppToast = new ThetaToast(getApplicationContext(), R.string.text_not_install_facebook_app, Toast.LENGTH_LONG);
        notSupportMovieToast = new ThetaToast(getApplicationContext(), R.string.not_support_movie, Toast.LENGTH_LONG);
        failedToConnectBLE = new ThetaToast(getApplicationContext(), R.string.ble_role_incorrect, Toast.LENGTH_LONG);
        failedToDownloadVideo = new ThetaToast(getApplicationContext(), R.string.text_failed_to_download_video, Toast.LENGTH_LONG);
        wechatAppIsInvalid = new ThetaToast(getApplicationContext(), R.string.wechat_app_is_invalid, Toast.LENGTH_LONG);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Releases the event receiver before finishing, in the same way as the navigation handlers do.
     */
    @Override
    public void finish() {
        if (eventReceiver != null) {
            eventReceiver.destroy();
        }
        super.finish();
    }

    /**
     * Deletes temporary files before teardown and unregisters the locale receiver from onCreate.
     * unregisterReceiver throws for a receiver that was never registered, so this relies on
     * onCreate having completed its registration.
     */
    @Override
    protected void onDestroy() {

        // Remove temp-files
        FileUtil.deleteTempFile();
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * First step of the camera-access flow: a non-cancelable message whose OK button requests
     * ACCESS_FINE_LOCATION with PERMISSION_REQUEST_FINE_LOCATION, so the answer arrives in the
     * hosting activity's onRequestPermissionsResult.
     */
    public static class ShowPermissionDialog extends ThetaDialogFragment {

        public static ShowPermissionDialog newInstance() {
            ShowPermissionDialog fragment = new ShowPermissionDialog();
            Bundle args = new Bundle();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final android.app.AlertDialog.Builder builder =
                    new android.app.AlertDialog.Builder(
                            new ContextThemeWrapper(
                                    getActivity(), R.style.ThetaDialog
                            )
                    );

            builder.setMessage(R.string.demand_permission);
            builder.setPositiveButton(R.string.btn_label_ok, null);
            final android.app.AlertDialog dialog2 = builder.show();
            // The positive button's listener is replaced after show, so a click requests the
            // permission and then dismisses the dialog explicitly.
            dialog2.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(
                                    getActivity(),
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    PERMISSION_REQUEST_FINE_LOCATION
                            );
                            dialog2.dismiss();
                        }
                    }
            );
            setCancelable(false);
            return dialog2;
        }
    }

    /**
     * Asks the user to enable location. OK opens the system location settings for
     * REQUEST_CODE_GPS_SETTING, which onActivityResult handles. No shows failedToConnectToast in
     * most activities.
     */
    public static class GpsDialog extends ThetaDialogFragment {

        public static GpsDialog newInstance() {
            GpsDialog fragment = new GpsDialog();
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(getActivity());

            builder
                    .setMessage(getResources().getText(R.string.text_gps_dialog_message))
                    .setPositiveButton(
                            getResources().getText(R.string.btn_label_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent(
                                            android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    getActivity().startActivityForResult(intent, REQUEST_CODE_GPS_SETTING);
                                }
                            })
                    .setNegativeButton(
                            getResources().getText(R.string.btn_label_no),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // When hosted by TitleActivity, declining location ends app
                                    // start-up: the splash wait is cut to 0 and the title screen
                                    // finishes.
                                    if (getActivity() instanceof TitleActivity) {
                                        dialog.dismiss();
                                        TitleActivity titleActivity = ((TitleActivity) getActivity());
                                        titleActivity.waitSplashTimeToClose(0L);
                                        titleActivity.finish();
                                    } else {
                                        failedToConnectToast.show();
                                        dialog.dismiss();
                                    }
                                }
                            }
                    );
            setCancelable(false);
            return builder.create();
        }
    }

    /**
     * Handles only the fine-location request. If granted with both providers off, it shows
     * GpsDialog and keeps callPermissionFrom pending. If granted with a provider on, it runs the
     * same SSID-based session and resume logic as onActivityResult. If denied, it logs "never",
     * shows a toast and clears the pending origin. An empty grantResults, which the platform
     * returns when the request is interrupted, counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_FINE_LOCATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                    boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    if (!isGpsEnabled && !isNetworkEnabled) {
                        GpsDialog.newInstance().showAllowingStateLoss(getFragmentManager());
                    } else {
                        FirebaseTracking.trackAuthOfLocation(getApplicationContext(), "whileUsing");
                        final WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                        if (connectionInfo != null) {
                            ThetaController.setConnectStatus(ConnectOscApiStatus.CONNECTING);
                            String conSsid = connectionInfo.getSSID().replaceAll("\"", "");
                            if (conSsid.endsWith(".OSC")) {
                                NetworkStateReceiver.connectThetaSsid = conSsid;
                                new StartSessionTask(getApplicationContext(), true, new StartSessionTask.CallBack() {
                                    @Override
                                    public void onComplete(ThetaConnectStatus status) {
                                        String modelName = status.getCameraFirmVersion().getFirmwareVersion();
                                        modelName = status.getModelName();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("model", modelName);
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
                                }
                                ).execute();
                            } else if (conSsid.startsWith("THETA")) {
                                NetworkStateReceiver.connectThetaSsid = conSsid;
                                new StartSessionTask(getApplicationContext(), false, new StartSessionTask.CallBack() {
                                    @Override
                                    public void onComplete(ThetaConnectStatus status) {
                                        String modelName = status.getCameraFirmVersion().getFirmwareVersion();
                                        modelName = status.getModelName();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("model", modelName);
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
                                }
                                ).execute();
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
                    FirebaseTracking.trackAuthOfLocation(getApplicationContext(), "never");
                    failedToConnectToast.show();
                    callPermissionFrom = CallPermissionFrom.UNKNOWN;
                }
                break;

            default:
                break;
        }
    }


    /**
     * Before API 23, permissions are granted at install time, so this reports granted without
     * asking the system.
     */
    @Override
    public int checkSelfPermission(final String permission) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            return super.checkSelfPermission(permission);
        } else {
            return PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Mutable result holder whose int codes 0 to 6 name task outcomes. The field is a plain int,
     * so values outside those constants are stored as given.
     */
    protected static class Result {
        private int result;

        public static final int SUCCESS = 0;
        public static final int CANCELLED = 1;
        public static final int NEED_TO_RETRY = 2;
        public static final int FATAL_ERROR = 3;
        public static final int CORRUPTED_FILE_ERROR = 4;
        public static final int FAIL_SAVE_IMAGE = 5;
        public static final int NO_FREE_SPACE = 6;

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
     * Sends camera options with only the GPS info set, to DISABLED_GPS, and no callback, so
     * success or failure is not reported to the caller.
     */
    protected void resetGpsPropertyTask() {

        Options op = new Options();
        op.setGpsInfo(GpsInfo.DISABLED_GPS);

        SetOptionsAsyncTask setOptionsAsyncTask
                = new SetOptionsAsyncTask(getApplicationContext(), op, null);
        setOptionsAsyncTask.execute();
    }

    /**
     * Opens the review page from a resource URI, restricted to the store package from resources,
     * then marks the review as done. If no activity handles that intent, startActivity throws
     * ActivityNotFoundException before reviewDone runs.
     */
    public void storeReviewLancher() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getString(R.string.prefix_store_review_link)));
        intent.setPackage(getString(R.string.play_store_package_name));
        startActivity(intent);
        StoreReviewStatus status = StoreReviewStatus.getInstance(getApplicationContext());
        status.reviewDone();
    }

    public void cancelLanchStoreReview() {
        StoreReviewStatus status = StoreReviewStatus.getInstance(getApplicationContext());
        status.reviewCancel();
    }

    /**
     * Shows the review dialog when StoreReviewStatus allows it for this trigger type; otherwise it
     * only updates the frequency tracking for that type.
     */
    protected void storeReviewDeal(StoreReviewStatus.ReviewFrequencyType type) {
        StoreReviewStatus status = StoreReviewStatus.getInstance(getApplicationContext());
        if (status.canReview(type)) {
            PostStoreReviewDialog.newInstance().showAllowingStateLoss(getFragmentManager());
        } else {
            status.updateFrequency(type);
        }
    }

    /**
     * Empty hook for subclasses that display a transfer-mode state.
     */
    public void updateTransferModeStatus(boolean enable) {

    }

    protected void showNoFreeSpaceDialog() {
        CameraErrorDialog.newInstance(R.string.text_fail_to_transfer_size_over).showAllowingStateLoss(getFragmentManager());
    }

    /**
     * Create URI for UTM Link
     *
     * @return Uri
     */
    protected String createUriWithParamUtm(int resource) {
        // Concatenates the protocol, the host, the given path resource and the UTM query
        // parameters in that order, so any separators between the parts must come from the
        // resources themselves.
        return getString(R.string.server_protocol) +
                getString(R.string.server_webhost) +
                getString(resource) +
                getString(R.string.param_utm_source_and_medium);
    }

    /**
     * Shows a red dot badge when a camera is connected and its firmware is older than the latest
     * known version, and hides the badge when no camera is connected. When a camera is connected
     * and up to date, the badge keeps whatever state it had.
     */
    protected void showFirmupNotification() {
        TextView menuBadge = (TextView) findViewById(R.id.notifications_badge);
        if (checkCameraIsConnected() && menuBadge != null) {
                // ThetaController.info null means no camera info is available yet, so the version
                // check is skipped.
                CameraFirmVersion cameraFirmVersion = null;
                if (ThetaController.info == null) {
                    cameraFirmVersion = null;
                } else {
                    cameraFirmVersion = new CameraFirmVersion(ThetaController.info);
                }
                try {
                    if (cameraFirmVersion != null && cameraFirmVersion.isLatestFirmUnder(getApplicationContext())) {
                        menuBadge.setVisibility(View.VISIBLE);
                        menuBadge.setText("\u25cf");
                        menuBadge.setTextColor(Color.RED);
                    }
                } catch (ThetaApplicationException e) {
                    Timber.e(e, "set notification failed");
                }
        } else if (menuBadge != null) {
            menuBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the previous month's release counts at most once per recorded month. It requires that
     * the camera supports the API, that the day is past the threshold, and that the month is not
     * yet in ReleaseCountsDate. Any exception is logged, so the caller's navigation continues.
     */
    protected void sendReleaseCountsToFirebase() {

        CameraFirmVersion cameraFirmVersion = null;
        if (ThetaController.info == null) {
            cameraFirmVersion = null;
        } else {
            cameraFirmVersion = new CameraFirmVersion(ThetaController.info);
        }
        if (cameraFirmVersion != null) {
            try {
                Boolean isEnableAPI = cameraFirmVersion.canDoReleaseCounts();
                DateTime now = DateTime.now();
                // withMinimumValue moves now to day 1, keeping its time of day, and plusDays(4)
                // moves that to day 5 at the same time. On day 5 the two instants are equal, so
                // isAfter is false; sending becomes possible from day 6.
                Boolean isSendable = now.isAfter(now.dayOfMonth().withMinimumValue().plusDays(DAY_OF_SEND_RELEASE_COUNTS - 1));
                SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(
                        ThetaBaseActivity.SHARED_PREFERENCE_FILE_NAME,
                        Context.MODE_PRIVATE
                );
                ReleaseCountsDate releaseCountsDates = new ReleaseCountsDate(sharedPref);
                // The key is the year followed by the two-digit month of one month ago. A run in
                // month 1 of year Y goes back to month 12, so it checks Y-1 followed by 12, and
                // month 3 checks Y followed by 02.
                DateTime dt = now.plusMonths(-1);
                Boolean isAlreadySent = releaseCountsDates.contains(
                        String.valueOf(dt.getYear()) + String.format("%02d", dt.getMonthOfYear())
                );
                if (isEnableAPI && isSendable && !isAlreadySent) {
                    new SendReleaseCountsAsyncTask(getApplicationContext(), releaseCountsDates)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } catch (ThetaApplicationException thetaApplicationException) {
                Timber.e(thetaApplicationException, "It is failed that send release counts to Firebase");
            } catch (Exception e) {
                Timber.e(e);
            }
        }
    }

    /**
     * Starts the app update check on a new thread at most once per process. It runs only when
     * write storage permission reports granted and the network is connected; if either is missing,
     * the flag stays true and a later call tries again.
     */
    protected void UpdateAPPVersion() {
        if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            UpdateCheckVersionTask obj = new UpdateCheckVersionTask(ThetaBaseActivity.this);
            if (UpdateCheckVersionTask.isNetworkConnected(ThetaBaseActivity.this) && isFistActivityToUpdateAPP) {
                new Thread(obj).start();
                isFistActivityToUpdateAPP = false;
            }
        }
    }
}
