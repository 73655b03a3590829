/*
 * Base Activity that the app's screens extend. It holds the preference keys, request codes and
 * static toasts they share, wires the album, camera and setting tab buttons that a layout may
 * contain, and runs AsyncTasks that talk to the camera through ThetaController or switch networks
 * through WifiController. Each onResume starts a silent camera-connection check and, at most about
 * hourly, a news check that posts a status-bar notification counting items missing from the stored
 * RSS. Network switching runs switchNetworkToCamera or switchNetworkToGeneralNetwork, then a
 * ShowConfigured…ListTask, then NetworkListDialog, then CloseTask followed by SwitchNetworkTask,
 * and ends in the drawList and processAfterNetworkSwitching hooks that subclasses override.
 * makeToast must run before any task shows a toast, because the toasts are static fields that
 * start out null.
 */
package cn.galvitro;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvitro.activity.NewsActivity;
import com.galvitro.activity.SettingTopActivity;
import com.galvitro.api.ThetaApiConnector;
import com.galvitro.api.ThetaApiException;
import com.galvitro.api.entity.AccessToken;
import cn.galvitro.entity.CaptureStatus;
import com.galvitro.entity.News;
import com.galvitro.entity.Photo;
import com.galvitro.eventlistener.OnActivityStartListener;
import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.http.entity.GpsInfo;
import com.galvitro.thetalibrary.http.entity.OptionNames;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.thetalibrary.http.entity.State;
import com.galvitro.thetalibrary.http.json.DateTimeZoneAdapter;
import com.galvitro.service.LittlePlanet;
import com.galvitro.util.FileUtil;
import cn.galvitro.util.PrefImageOptionsUtil;
import com.galvitro.util.RSSUtil;
import com.galvitro.util.WifiController;
import com.galvitro.view.dialog.SimpleProgressDialog;
import com.galvitro.view.dialog.ThetaDialogFragment;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Subclasses customise behaviour by overriding the empty hooks drawList, resetTabIcon and
 * processAfterNetworkSwitching, and by setting untouchable to block input while a long operation
 * runs.
 */
public class ThetaBaseActivity extends Activity {

    /**
     * Request codes used with activity results and PendingIntents; each value from 1 to 7 is
     * distinct so results can be told apart.
     */
    protected static final int REQUEST_CODE_POST = 1;
    protected static final int REQUEST_CODE_SELECT_GALLERY_CONTENT = 2;
    protected static final int REQUEST_CODE_OPEN_GALLERY_CONTENT = 3;
    protected static final int REQUEST_CODE_OPEN_NEWS_LIST = 4;
    protected static final int REQUEST_CODE_SELECT_ALUBM_PHOTO = 5;
    protected static final int REQUEST_CODE_POSTVIEW = 6;
    protected static final int REQUEST_CODE_SINGLE_VIEW = 7;

    /**
     * Fragment tag under which the progress dialogs in the tasks below are shown with
     * show(fragmentManager, tag).
     */
    protected static final String DIALOG_TAG_SIMPLE_PROGRESS = "SimpleProgressDialog";


    /**
     * Permission request codes, numbered separately from the REQUEST_CODE_* values above even
     * though the numbers overlap.
     */
    public static final int PERMISSION_REQUEST_FINE_LOCATION = 1;
    public static final int PERMISSION_REQUEST_SAVE_SPHERE_IMAGE = 2;
    public static final int PERMISSION_REQUEST_START_SPHERE_VIEW = 3;

    /**
     * Every SharedPreferences read and write in this class opens this file with MODE_PRIVATE.
     */
    public static final String SHARED_PREFERENCE_FILE_NAME = "RICOH_THETA";

    protected static final boolean SHARED_PREFERENCE_GPS_DEFAULT = true;
    public static final String SHARED_PREFERENCE_KEY_LOGIN_WITH_SNS = "loginWithSns";
    public static final String SHARED_PREFERENCE_KEY_GPS = "SHARED_PREFERENCE_KEY_GPS";
    public static final String SHARED_PREFERENCE_KEY_ACCESS_KEY_ID = "SHARED_PREFERENCE_KEY_ACCESS_KEY_ID";
    public static final String SHARED_PREFERENCE_KEY_SECRET_ACCESS_KEY = "SHARED_PREFERENCE_KEY_SECRET_ACCESS_KEY";
    public static final String SHARED_PREFERENCE_KEY_EXPIRE_DATE = "SHARED_PREFERENCE_KEY_EXPIRE_DATE";
    public static final String SHARED_PREFERENCE_KEY_ACCOUNT_NAME = "SHARED_PREFERENCE_KEY_ACCOUNT_NAME";
    public static final String SHARED_PREFERENCE_KEY_PRIVACY_USER_DEFAULT = "privacy_choice";
    public static final String SHARED_PREFERENCE_KEY_PREVIEW_MODE_ID = "SHARED_PREFERENCE_KEY_PREVIEW_MODE_ID";
    public static final String SHARED_PREFERENCE_KEY_OPTIONS = "SHARED_PREFERENCE_KEY_OPTIONS";
    public static final String SHARED_PREFERENCE_KEY_SETTING_DELETE_CAMERA_PHOTO = "SHARED_PREFERENCE_KEY_SETTING_DELETE_CAMERA_PHOTO";
    public static final String SHARED_PREFERENCE_KEY_MOVIE_IMAGE_SIZE = "SHARED_PREFERENCE_KEY_MOVIE_IMAGE_SIZE";
    public static final String SHARED_PREFERENCE_KEY_MOVIE_REPEATING = "SHARED_PREFERENCE_KEY_MOVIE_REPEATING";
    public static final String SHARED_PREFERENCE_KEY_STILL_CAPTURE_MODE = "SHARED_PREFERENCE_KEY_STILL_CAPTURE_MODE";
    public static final String SHARED_PREFERENCE_KEY_POSTVIEW = "SHARED_PREFERENCE_KEY_POSTVIEW";
    public static final String SHARED_PREFERENCE_KEY_NOTIFICATION_NUMBER = "SHARED_PREFERENCE_KEY_NOTIFICATION_NUMBER";
    /**
     * Base keys only; getsharedPreferenceKeyNewsRss and getsharedPreferenceKeyDateGetNewsRss
     * append the current locale, so each locale keeps its own stored RSS and its own last-fetch
     * time.
     */
    private static final String SHARED_PREFERENCE_KEY_NEWS_RSS = "SHARED_PREFERENCE_KEY_NEWS_RSS";
    private static final String SHARED_PREFERENCE_KEY_DATE_GET_NEWS_RSS = "SHARED_PREFERENCE_KEY_DATE_GET_NEWS_RSS";

    public static final String SHARED_PREFERENCE_KEY_SPHERICAL_STILL_IMAGE_IS_OPENED_FOR_THE_FIRST_TIME = "SHARED_PREFERENCE_KEY_SPHERICAL_STILL_IMAGE_IS_OPENED_FOR_THE_FIRST_TIME";

    /**
     * Set to true by CameraConnectionTask after a successful connection and never cleared here;
     * switchNetworkToCamera reads it to decide whether a camera list is worth showing.
     */
    public static final String SHARED_PREFERENCE_KEY_HAS_BEEN_CONNECTED_TO_CAMERA_ONCE = "has_been_connected_to_camera_once";

    // SSID prefix of THETA cameras
    public static final String RECEPTOR_SSID_START_WITH = "THETA";

    protected static final long TRANSFER_BASE_SIZE = 1024000;

    /**
     * Intent extra names shared by the screens that start one another.
     */
    public static final String EXTRA_NAME_CALLED_FROM = "calledFrom";
    public static final String EXTRA_NAME_LAST_OPENED_IMAGE_FILE_PATH = "EXTRA_NAME_LAST_OPENED_IMAGE_FILE_PATH";
    public static final String EXTRA_NAME_OPEN_FROM_APP_ALBUM = "EXTRA_NAME_OPEN_FROM_APP_ALBUM";
    public static final String EXTRA_NAME_OPEN_FROM_SINGLE_VIEW = "EXTRA_NAME_OPEN_FROM_SINGLE_VIEW";
    public static final String EXTRA_NAME_CAPTURE_STATUS = "EXTRA_NAME_CAPTURE_STATUS";
    public static final String EXTRA_NAME_PHOTO_DELETED = "EXTRA_NAME_PHOTO_DELETED";

    /**
     * Static so that one set of toasts serves every screen. makeToast rebuilds them with fresh
     * localized text, and they stay null until it first runs.
     */
    protected static Toast failedToConnectToast;
    protected static Toast failedToShareSNSToast;
    protected static Toast failMessageToast;
    protected static Toast deviceBusyToast;
    protected static Toast transferSizeOver;
    protected static Toast sizeOverToShareConvert;
    protected static Toast failCameraStoreFull;
    protected static Toast failCameraStart;
    protected static Toast failSaveImage;
    protected static Toast checkPermission;

    protected static CharSequence activityTitle;

    protected static CountDownLatch countDownLatch;
    /**
     * One-shot callback: the next onResume of any screen calls it and then sets the field to null,
     * so it fires at most once per assignment.
     */
    protected static OnActivityStartListener onActivityStartListener;

    public static boolean rejectTransition = false;

    /**
     * Holds the notification most recently built by CheckNewsTask.
     */
    static protected Notification notification;

    /**
     * Shared Gson instance whose Date fields are converted by DateTimeZoneAdapter.
     */
    protected static Gson GSON = new GsonBuilder().registerTypeAdapter(Date.class, new DateTimeZoneAdapter()).create();


    /**
     * Background news check started from onResume. It stamps the fetch time, downloads the news
     * list, counts the items whose ids are not in the stored RSS, and posts one notification when
     * that count is positive.
     */
    private class CheckNewsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // getPreviousNewsList returns null when parsing fails. That null is treated as an
            // empty stored list, so every fetched item counts as new.
            List<News> previousNewsList = getPreviousNewsList();
            if (previousNewsList == null) {
                previousNewsList = new ArrayList<News>();
            }
            // Reads the application's preferences rather than the activity's, but they use the
            // same file name and mode, so onResume sees the value written here.
            ThetaApplication app = ThetaApplication.getInstance();
            SharedPreferences sharedPreferences = app.getSharedPreferences(SHARED_PREFERENCE_FILE_NAME, MODE_PRIVATE);
            SharedPreferences.Editor e = sharedPreferences.edit();
            // The time is saved before the network call, so a screen resumed while the fetch is
            // still running sees a recent check and does not start a second one.
            long now = System.currentTimeMillis();
            e.putLong(getsharedPreferenceKeyDateGetNewsRss(), now);
            e.commit();
            List<News> newsList;
            try{
                newsList = ThetaApiConnector.news(ThetaBaseActivity.this);
            } catch(ThetaApiException ae) {
                // On failure the stored time is moved back 50 minutes. onResume's test needs more
                // than 60 minutes, so the next check becomes possible after about 10 minutes
                // instead of a full hour.
                now -= 50 * 60 * 1000;
                e.putLong(getsharedPreferenceKeyDateGetNewsRss(), now);
                e.commit();
                return null;
            }
            // Starts from the number of fetched items and subtracts one for each fetched item
            // whose id appears in the stored list. For example, fetched ids A, B, C against stored
            // B, C, D gives 3 − 2 = 1 new item.
            int recentNewsNumber = newsList.size();
            for (News newsEntity : newsList) {
                // The labeled break leaves the inner loop at the first match, so a fetched item is
                // subtracted at most once even if the stored list repeats its id.
                OUT:
                for (News previousNews : previousNewsList) {
                    if (previousNews.getId().equals(newsEntity.getId())) {
                        recentNewsNumber--;
                        break OUT;
                    }
                }
            }

            if (recentNewsNumber > 0) {
                notificateUpdateNewsList(recentNewsNumber);
            }
            return null;
        }

        /**
         * Builds a notification that opens NewsActivity and shows the number of new items, then
         * posts it under a fresh id.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        private void notificateUpdateNewsList(int number) {
            Intent intent = new Intent(ThetaBaseActivity.this, NewsActivity.class );
            // SINGLE_TOP together with CLEAR_TOP reuses a NewsActivity that is already in the task
            // and removes the activities above it, instead of stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_UPDATE_CURRENT makes an existing PendingIntent with the same request code take
            // this intent's data rather than keeping its old data.
            PendingIntent contentIntent = PendingIntent.getActivity(ThetaBaseActivity.this,REQUEST_CODE_OPEN_NEWS_LIST, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification.Builder builder = new Notification.Builder(getApplicationContext());
            builder.setSmallIcon(R.drawable.icon_status_bar);
            builder.setWhen(System.currentTimeMillis());
            builder.setTicker(getString(R.string.status_bar_title));
            builder.setContentTitle(getString(R.string.status_bar_content_title));
            builder.setContentText(getString(R.string.status_bar_content_text, number));
            builder.setContentIntent(contentIntent);
            // setColor exists only from API 21; older versions keep the default icon background.
            if (Build.VERSION.SDK_INT >= 21) {
                builder.setColor(getResources().getColor(R.color.notification_icon_bg));
            }
            // Notification.Builder.build was added in API 16; earlier versions only have
            // getNotification.
            if (Build.VERSION.SDK_INT >= 16) {
                notification = builder.build();
            } else {
                notification = builder.getNotification();
            }

            NotificationManager notmanager = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
            SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFERENCE_FILE_NAME, MODE_PRIVATE);
            // The id is read, incremented and saved back, so every notification gets a new id and
            // earlier ones stay in the status bar instead of being replaced. On first use the
            // stored 0 becomes id 1.
            int notificationNumber = sharedPreferences.getInt(SHARED_PREFERENCE_KEY_NOTIFICATION_NUMBER, 0);
            notificationNumber++;
            notmanager.notify(notificationNumber, notification);

            //保存id
            SharedPreferences.Editor e = sharedPreferences.edit();
            e.putInt(SHARED_PREFERENCE_KEY_NOTIFICATION_NUMBER, notificationNumber);
            e.commit();
        }
    }

    /**
     * Latest network selection dialog, assigned by ShowConfiguredNetworkListTask when its list is
     * not empty.
     */
    protected NetworkListDialog networkListDialog;

    /**
     * Suffixes the key with Locale.toString(), for example the base key followed by en_US, so
     * switching language reads a different stored feed.
     */
    public static String getsharedPreferenceKeyNewsRss(){
        return SHARED_PREFERENCE_KEY_NEWS_RSS+ Locale.getDefault();
    }

    public static String getsharedPreferenceKeyDateGetNewsRss(){
        return SHARED_PREFERENCE_KEY_DATE_GET_NEWS_RSS+ Locale.getDefault();
    }
    // define tabs button
    private ImageView btnAlbum;
    private ImageView btnPicture;
    private ImageView btnSetting;

    /**
     * Set in onCreate and fetched again in ShowConfiguredNetworkListTask.onPostExecute; the Wi-Fi
     * tasks read it from background threads.
     */
    protected WifiManager wifiManager;

    protected BroadcastReceiver receiver;

    /**
     * When true, dispatchTouchEvent swallows all touches and dispatchKeyEvent swallows all keys
     * except the volume keys.
     */
    protected boolean untouchable = false;

    /**
     * Checks whether the current network leads to a camera that ThetaController can reach, records
     * success in preferences, and always calls drawList afterwards.
     */
    protected class CameraConnectionTask extends AsyncTask<Void,Void,Boolean> {

        SimpleProgressDialog simpleProgressDialog;

        private boolean manuallyChecked;

        /**
         * Pass true for a user-triggered check, which shows a progress dialog and a failure toast.
         * onResume passes false, so the check runs silently.
         */
        public CameraConnectionTask(boolean manuallyChecked) {
            this.manuallyChecked = manuallyChecked;
        }

        @Override
        protected void onPreExecute() {
            // Show progress dialog only when connection checking manually
            if (manuallyChecked) {
                simpleProgressDialog = new SimpleProgressDialog();
                simpleProgressDialog.show(getFragmentManager(), DIALOG_TAG_SIMPLE_PROGRESS);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The network check comes first. Only then is a ThetaController obtained, and either
            // of its exceptions counts as not connected.
            if (checkCameraIsConnected()) {
                try {
                    ThetaController.getInstance(getApplicationContext());
                    return true;
                } catch (ThetaException e) {
                    return false;
                } catch (ThetaIOException e) {
                    return false;
                }
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean connectedToCamera) {
            if (connectedToCamera) {
                SharedPreferences sharedPreferences = getSharedPreferences(ThetaBaseActivity.SHARED_PREFERENCE_FILE_NAME, MODE_PRIVATE);
                SharedPreferences.Editor e = sharedPreferences.edit();
                e.putBoolean(ThetaBaseActivity.SHARED_PREFERENCE_KEY_HAS_BEEN_CONNECTED_TO_CAMERA_ONCE, true);
                e.commit();
            }
            // Dismiss the progress dialog if it's shown already
            if(manuallyChecked && simpleProgressDialog != null && simpleProgressDialog.getDialog() != null){
                simpleProgressDialog.dismissAllowingStateLoss();
            }
            // Runs whether or not the check succeeded, so subclasses can redraw to match the
            // current connection state.
            drawList();

            // If connection checking manually and connection failed show toast
            if (manuallyChecked && !connectedToCamera) {
                failedToConnectToast.show();
            }
        }
    }

    /**
     * Runs when the camera tab is tapped. It reads the camera's capture status and mode, and on
     * success opens CameraActivity or RecordActivity according to the running mode derived by
     * CaptureStatus.
     */
    protected class StartCameraTask extends AsyncTask<Void,Void,Boolean> {

        private ImageView btnAlbum;
        private ImageView btnSetting;
        private SimpleProgressDialog dialog;
        private CaptureStatus captureStatus;

        @Override
        protected void onPreExecute() {
            // Looks up the tab icons at run time and sets the album and setting tabs to their
            // normal drawables while the progress dialog is up.
            btnAlbum = (ImageView) findViewById(R.id.imageView_album);
            btnSetting = (ImageView) findViewById(R.id.imageView_setting);
            if(btnAlbum!=null){
                btnAlbum.setImageResource(R.drawable.tab_album_normal);
            }
            if (btnSetting != null) {
                btnSetting.setImageResource(R.drawable.tab_setting_normal);
            }

            dialog = new SimpleProgressDialog();
            dialog.show(getFragmentManager(), DIALOG_TAG_SIMPLE_PROGRESS);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (checkCameraIsConnected()) {
                try {
                    ThetaController thetaController = ThetaController.getInstance(getApplicationContext());
                    // Makes two camera requests, one for the state's capture status and one for
                    // the captureMode option; CaptureStatus combines them into a running mode.
                    String cStatus = thetaController.getState().getState().getCaptureStatus();
                    String captureMode = thetaController.getOptions(new OptionNames().captureMode()).getCaptureMode();
                    captureStatus = new CaptureStatus(cStatus, captureMode);

                    // Interval still capture mode
                    if(captureStatus.getRunningMode() == 1){
                        Options intervalOptions = thetaController.getOptions(new OptionNames().captureInterval().captureNumber());
                        SharedPreferences pref = getSharedPreferences(SHARED_PREFERENCE_FILE_NAME, MODE_PRIVATE);
                        PrefImageOptionsUtil.updateCurrentOptions(pref, intervalOptions);
                    }
                    return true;
                } catch (ThetaException e) {
                    return false;
                } catch (ThetaIOException e) {
                    return false;
                }
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean connected) {
            if(dialog != null && dialog.getDialog() != null){
                dialog.dismissAllowingStateLoss();
            }
            if (connected) {
                try {
                    // A reachable camera whose SSID fails isConnectedToChinaCamera gets the
                    // invalid-camera toast, and no screen opens.
                    String ssid = WifiController.getSSID(wifiManager);
                    if (!WifiController.isConnectedToChinaCamera(ssid)) {
                        // Connected camera is de-authorized one
                        Toast.makeText(getApplicationContext(), getString(R.string.text_failed_to_connect_invalid), Toast.LENGTH_LONG).show();
                    } else {
                        int runningMode = captureStatus.getRunningMode();
                        // SINGLE_PHOTO and INTERVAL both open CameraActivity with that mode, and
                        // MOVIE opens RecordActivity. LIVE_STREAMING resets the tabs and shows
                        // failCameraStart, and any other value does nothing.
                        switch (runningMode) {
                            case CaptureStatus.SINGLE_PHOTO:
                            case CaptureStatus.INTERVAL:
                                CameraActivity.startView(ThetaBaseActivity.this, runningMode);
                                break;
                            case CaptureStatus.MOVIE:
                                RecordActivity.startView(ThetaBaseActivity.this);
                                break;
                            case CaptureStatus.LIVE_STREAMING:
                                // Don't open Camera Activity and still draw camera tab
                                resetTabIcon();
                                failCameraStart.show();
                                break;
                        }
                    }
                } catch (Exception e) {
                    resetTabIcon();
                    failedToConnectToast.show();
                }
            } else {
                resetTabIcon();
                failedToConnectToast.show();
            }
        }
    }

    /**
     * Closes the camera session in the background; failures are only logged at debug level.
     */
    protected class CloseTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                ThetaController theta = ThetaController.getInstance(getApplicationContext());
                theta.closeSession();
            } catch (ThetaException e) {
                Log.d("CloseTask", "failed closing session", e);
            } catch (ThetaIOException e) {
                Log.d("CloseTask", "failed closing session", e);
            }
            return null;
        }

    }

    /**
     * Lists the configured networks that WifiController reports as cameras; an empty list shows
     * text_failed_to_connect.
     */
    public class ShowConfiguredCameraListTask extends ShowConfiguredNetworkListTask{

        ShowConfiguredCameraListTask(int dialogTitleId) {
            super(dialogTitleId,R.string.text_failed_to_connect);
        }

        @Override
        List<String> getConfiguredNetworkList() {
            return WifiController.getConfiguredCameraList(wifiManager);
        }
    }

    /**
     * Lists the configured general networks; an empty list shows text_internet_unavailable.
     */
    public class ShowConfiguredGeneralNetworkListTask extends ShowConfiguredNetworkListTask{

        ShowConfiguredGeneralNetworkListTask(int dialogTitleId) {
            super(dialogTitleId,R.string.text_internet_unavailable);
        }

        @Override
        List<String> getConfiguredNetworkList() {
            return WifiController.getConfiguredGeneralNetworkList(wifiManager,ThetaBaseActivity.this);
        }
    }

    /**
     * Shared flow for showing a network picker. It shows progress and turns Wi-Fi on if it is off,
     * waits in the background for connectivity, then asks the subclass for the network names and
     * either shows NetworkListDialog or reports an empty list.
     */
    abstract class ShowConfiguredNetworkListTask extends AsyncTask<Void,Void,Boolean> {
        SimpleProgressDialog simpleProgressDialog;
        int dialogTitleId;
        int errorTextId;

        /**
         * Private, yet the nested subclasses can call it because they sit in the same outer class.
         */
        private ShowConfiguredNetworkListTask(int dialogTitleId,int errorTextId){
            this.dialogTitleId = dialogTitleId;
            this.errorTextId = errorTextId;
        }

        @Override
        protected void onPreExecute() {
            simpleProgressDialog = new SimpleProgressDialog();
            // Uses showAllowingStateLoss rather than show with DIALOG_TAG_SIMPLE_PROGRESS, so it
            // can be shown even after state has been saved.
            simpleProgressDialog.showAllowingStateLoss(getFragmentManager());
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            // Blocks the background thread inside WifiController.waitCommunication until it
            // returns.
            return WifiController.waitCommunication(cm);
        }

        abstract List<String> getConfiguredNetworkList();

        @Override
        protected void onPostExecute(Boolean result) {
            // Fetches the WifiManager again before building the list that the dialog shows.
            wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
            List<String> configuredNetworkList = getConfiguredNetworkList();

            // With no networks to offer, the progress dialog is dismissed, the screen is redrawn
            // and the subclass's error text is shown; no dialog opens.
            if (configuredNetworkList.size() == 0) {
                simpleProgressDialog.dismissAllowingStateLoss();
                drawList();
                Toast.makeText(getApplicationContext(), getString(errorTextId), Toast.LENGTH_LONG).show();
            } else {
                // The list is copied into a String array so that it can go into the fragment's
                // argument Bundle.
                networkListDialog = NetworkListDialog.newInstance(dialogTitleId,configuredNetworkList.toArray(new String[configuredNetworkList.size()]));
                if(simpleProgressDialog != null && simpleProgressDialog.getDialog()!=null) {
                    simpleProgressDialog.dismissAllowingStateLoss();
                }
                networkListDialog.showAllowingStateLoss(getFragmentManager());
            }
        }
    }

    /**
     * Dialog listing network names. Its title id and list are kept in the argument Bundle, so they
     * survive when the fragment is recreated.
     */
    public static class NetworkListDialog extends ThetaDialogFragment {

        private static final String TITLE_ID = "TITLE_ID";
        private static final String NETWORK_LIST = "NETWORK_LIST";

        public static NetworkListDialog newInstance(int titleId, String[] configuredNetworkList) {
            NetworkListDialog frag = new NetworkListDialog();
            Bundle args = new Bundle();
            args.putInt(TITLE_ID, titleId);
            args.putStringArray(NETWORK_LIST, configuredNetworkList);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final int titleId = getArguments().getInt(TITLE_ID);
            String[] configuredNetworkList = getArguments().getStringArray(NETWORK_LIST);
            // The host must be a ThetaBaseActivity, because the click handler starts inner tasks
            // on it and onCancel calls drawList.
            final ThetaBaseActivity thetaBaseActivity = (ThetaBaseActivity) getActivity();
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                    thetaBaseActivity,
                    R.layout.listlayout_network_dialog,
                    configuredNetworkList
            );
            ListView listView = new ListView(thetaBaseActivity);

            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
            builder.setIcon(R.drawable.ic_launcher);
            builder.setTitle(titleId);

            listView.setAdapter(arrayAdapter);
            // Tapping a row starts CloseTask, then starts SwitchNetworkTask with the row's text as
            // the SSID, then dismisses the dialog.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> items, View view, int item, long id) {
                    // Close session before switch to the other network
                    thetaBaseActivity.new CloseTask().execute();
                    try {
                        // This 100 ms sleep runs on the UI thread and only delays the start of the
                        // switch; it does not wait for CloseTask to finish.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        Log.d("ThetaBaseActivity","Failed closing.",e);
                    }
                    // Casts the row view to TextView, so listlayout_network_dialog's root must be
                    // a TextView whose text is the SSID.
                    thetaBaseActivity.new SwitchNetworkTask(titleId).execute(((TextView) view).getText().toString());
                    NetworkListDialog.this.dismissAllowingStateLoss();
                }
            });

            builder.setView(listView);

            AlertDialog dialog = builder.create();
            return dialog;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            ThetaBaseActivity thetaBaseActivity = (ThetaBaseActivity) getActivity();
            thetaBaseActivity.drawList();
        }
    }

    /**
     * Switches to the SSID passed as the first execute argument. On success it runs drawList and
     * processAfterNetworkSwitching; on failure it shows a toast and reopens a network list.
     */
    protected class SwitchNetworkTask extends AsyncTask<String, Void, Boolean> {

        SimpleProgressDialog simpleProgress;
        int dialogTitleId;
        String selectedSSID;

        private SwitchNetworkTask(int dialogTitleId){
            this.dialogTitleId = dialogTitleId;
        }

        @Override
        protected void onPreExecute() {
            simpleProgress = new SimpleProgressDialog();
            simpleProgress.show(getFragmentManager(), DIALOG_TAG_SIMPLE_PROGRESS);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean result;
            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            selectedSSID = params[0];
            if(selectedSSID!=null){
                // A selection equal to the localized mobile-network label means switch to the
                // carrier network; any other text is treated as a Wi-Fi SSID.
                if (selectedSSID.equals(getString(R.string.text_mobile_network))) {
                    result = WifiController.switchToCarrierNetwork(wifiManager, cm);
                } else {
                    result = WifiController.switchToWifiNetwork(wifiManager, selectedSSID, cm);
                }
            } else {
                result = false;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(simpleProgress != null && simpleProgress.getDialog() != null) {
                simpleProgress.dismissAllowingStateLoss();
            }

            if (result) {
                switchNetworkComplete();
            } else {
                // A failed switch to the mobile network still counts as complete, so the screen
                // carries on as though it succeeded.
                if (getString(R.string.text_mobile_network).equals(selectedSSID)) {
                    // desired to switch to mobile network if fail, anyway continue
                    switchNetworkComplete();
                }else {
                    // The invalid-camera toast appears only for an SSID that starts with the
                    // camera prefix and fails isConnectedToChinaCamera; every other failure asks
                    // the user to choose again.
                    if(!WifiController.isConnectedToChinaCamera(selectedSSID) && selectedSSID.startsWith(ThetaBaseActivity.RECEPTOR_SSID_START_WITH)){
                        Toast.makeText(getApplicationContext(), getString(R.string.text_failed_to_connect_invalid), Toast.LENGTH_LONG).show();
                    }else {
                        Toast.makeText(getApplicationContext(), getString(R.string.text_retry_choose_network), Toast.LENGTH_LONG).show();
                    }

                    // An SSID ending in .OSC reopens the camera list (for example, a name ending
                    // in .OSC goes to switchNetworkToCamera); any other SSID reopens the general
                    // network list.
                    if (selectedSSID.endsWith(".OSC")) {
                        switchNetworkToCamera(dialogTitleId);
                    } else {
                        switchNetworkToGeneralNetwork(dialogTitleId);
                    }
                }
            }
        }

        /**
         * Subclass hooks run in this order: drawList first, then processAfterNetworkSwitching.
         */
        private void switchNetworkComplete() {
            drawList();
            // Add for each screen for any processing
            processAfterNetworkSwitching();
        }
    }

    /**
     * Mutable holder for one of the integer outcome codes 0 to 5 defined here, so a task can
     * update its outcome as it runs.
     */
    protected static class Result {
        public static final int SUCCESS = 0;
        public static final int CANCELLED = 1;
        public static final int NEED_TO_RETRY = 2;
        public static final int FATAL_ERROR = 3;
        public static final int CORRUPTED_FILE_ERROR = 4;
        public static final int FAIL_SAVE_IMAGE = 5;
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
     * Reads the camera's battery state and level. On success it updates the battery icon; on any
     * failure it shows the connection toast and finishes the activity.
     */
    protected class LoadBatteryStateOrLevelTask extends AsyncTask<Void,Void,Boolean> {

        private String batteryState;
        private float batteryLevel;

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                ThetaController thetaController = ThetaController.getInstance(getApplicationContext());
                State state = thetaController.getState().getState();
                batteryState = state.getBatteryState();
                batteryLevel = state.getBatteryLevel();
                return true;
            } catch (ThetaException e) {
                Log.e("ThetaBaseActivity", "failed to get battery level", e);
            } catch (ThetaIOException e) {
                Log.e("LoadFreeSpaceTask", "failed to connect to camera",e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                setBatteryStateOrLevel(batteryState,batteryLevel);
            } else {
                failedToConnectToast.show();
                finish();
            }
        }
    }

    /**
     * Sends GPS options to the camera with the DISABLE_GPS value in the first three GpsInfo fields
     * and null in the fourth; errors are logged and dropped.
     */
    protected class ResetGpsPropertyTask extends AsyncTask<Void, Void, Void> {

        private static final int DISABLE_GPS = 0xffff;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                ThetaController theta = ThetaController.getInstance(ThetaBaseActivity.this);
                theta.setOptions(
                        new Options()
                                .setGpsInfo(new GpsInfo(Double.valueOf(DISABLE_GPS), Double.valueOf(DISABLE_GPS), Double.valueOf(DISABLE_GPS), null))
                );
            } catch (ThetaException e){
                Log.d("ResetGpsPropertyTask", e.getStatus() + ":" + e.getMessage(), e);
            } catch (ThetaIOException e) {
                Log.d("ResetGpsPropertyTask", e.getMessage(), e);
            }
            return null;
        }
    }

    /**
     * Builds the toasts first, because later steps and tasks may show them. It then wires only the
     * tab buttons found in the current layout, which requires the content view to be set before
     * this runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If locale has changed make new toast after super.onCreate
        makeToast();
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        // Hide home button on action bar.
        ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
        }

        View.OnClickListener listener;

        // Set album tabs button if it's on screen
        btnAlbum = (ImageView) findViewById(R.id.imageView_album);
        if (btnAlbum != null) {
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlbumActivity.startView(ThetaBaseActivity.this);
                }
            };
            btnAlbum.setOnClickListener(listener);
        }

        // Set camera tab button if it's on screen
        btnPicture = (ImageView) findViewById(R.id.imageView_camera);
        if (btnPicture != null) {
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new StartCameraTask().execute();
                }
            };
            btnPicture.setOnClickListener(listener);
        }

        // Set setting tab button if it's on screen
        btnSetting = (ImageView) findViewById(R.id.imageView_setting);
        if (btnSetting != null) {
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SettingTopActivity.startView(ThetaBaseActivity.this);
                }
            };
            btnSetting.setOnClickListener(listener);
        }

        // Rebuilds the static toasts whenever the system locale changes, so their text matches the
        // new language; the receiver is unregistered in onDestroy.
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                makeToast();
            }
        };
        registerReceiver(receiver, iFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Replaces every static toast with a new localized one except failedToShareSNSToast, which is
     * created only while it is null, so later calls keep the existing one.
     */
    @SuppressLint("ShowToast")
    protected void makeToast() {
        Context context = getApplicationContext();
        failedToConnectToast = Toast.makeText(context, getString(R.string.text_failed_to_connect), Toast.LENGTH_LONG);
        deviceBusyToast = Toast.makeText(context, R.string.text_common_fail_by_device_busy, Toast.LENGTH_LONG);
        transferSizeOver = Toast.makeText(context, R.string.text_fail_to_transfer_size_over, Toast.LENGTH_LONG);
        sizeOverToShareConvert = Toast.makeText(context, R.string.text_fail_to_share_convert_size_over, Toast.LENGTH_LONG);
        failMessageToast = Toast.makeText(context, R.string.text_fail_message, Toast.LENGTH_LONG);
        failCameraStoreFull = Toast.makeText(context, R.string.text_insufficient_capacity, Toast.LENGTH_LONG);
        failCameraStart = Toast.makeText(context, getString(R.string.text_failed_to_start_camera), Toast.LENGTH_LONG);
        failSaveImage = Toast.makeText(context, R.string.err_failed_save_image, Toast.LENGTH_LONG);
        checkPermission = Toast.makeText(context, R.string.check_permissions, Toast.LENGTH_LONG);

        if (failedToShareSNSToast == null) {
            failedToShareSNSToast = Toast.makeText(getApplicationContext(), R.string.text_failed_to_share_sns, Toast.LENGTH_LONG);
        }
    }

    /**
     * On every resume: starts analytics tracking, fires and clears the one-shot listener, starts a
     * silent camera check, and, on screens other than NewsActivity, checks the news when the last
     * check is more than an hour old.
     */
    @Override
    protected void onResume() {
        super.onResume();
        EasyTracker.getInstance(this).activityStart(this);

        if (onActivityStartListener != null) {
            onActivityStartListener.onStartActivity();
            onActivityStartListener = null;
        }

        new CameraConnectionTask(false).execute();

        // Except NewsActivity, check news when more than one hour has passed since last check
        if(!NewsActivity.class.isInstance(this)){
            long now = System.currentTimeMillis();
            SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFERENCE_FILE_NAME, MODE_PRIVATE);
            // A missing key reads as 0, so on the first run now − 0 passes the one-hour test and
            // the news check starts.
            long lastCheckTime = sharedPreferences.getLong(getsharedPreferenceKeyDateGetNewsRss(), 0);

            if(now - lastCheckTime > 60 * 60 * 1000){
                // THREAD_POOL_EXECUTOR lets the news fetch run alongside the camera check instead
                // of queueing behind it on the default serial executor.
                new CheckNewsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    /**
     * Enables or disables whichever of the three tabs exist in this layout.
     */
    protected void changeTabsButtonEnable(boolean enable){
        if(btnAlbum != null) {
            btnAlbum.setEnabled(enable);
        }
        if(btnPicture != null) {
            btnPicture.setEnabled(enable);
        }
        if(btnSetting != null) {
            btnSetting.setEnabled(enable);
        }
    }

    /**
     * Hook for subclasses to redraw after connection checks and network changes; the base class
     * does nothing.
     */
    protected void drawList(){

    }

    /**
     * Add for each screen for any action
     */
    protected void processAfterNetworkSwitching() {
    }

    /**
     * Show configured camera list if connected to a camera before, otherwise reload list and show toast
     */
    protected void switchNetworkToCamera(int dialogTitleId) {
        // Without a past camera connection there is no camera list to offer, so the screen is
        // redrawn and the connection-failure toast is shown instead.
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFERENCE_FILE_NAME, MODE_PRIVATE);
        boolean hasBeenConnectedToCameraOnce = sharedPreferences.getBoolean(SHARED_PREFERENCE_KEY_HAS_BEEN_CONNECTED_TO_CAMERA_ONCE, false);
        if (hasBeenConnectedToCameraOnce) {
            new ShowConfiguredCameraListTask(dialogTitleId).execute();
        } else {
            drawList();
            failedToConnectToast.show();
        }
    }

    protected void switchNetworkToGeneralNetwork(int dialogTitleId) {
        new ShowConfiguredGeneralNetworkListTask(dialogTitleId).execute();
    }

    /**
     * Stop checking for updates and then close session
     */
    protected void closeIllegalConnection(){
        ThetaController.stopCheckingForUpdates();
        new CloseTask().execute();
    }

    /**
     * Hook for subclasses to restore tab icons after a failed camera start; the base class does
     * nothing.
     */
    protected void resetTabIcon(){

    }

    /**
     * The connected camera's model name from the info it last reported; null before any was read.
     */
    protected static String getCameraModel() {
        return ThetaController.info != null ? ThetaController.info.getModel() : null;
    }

    /**
     * Set battery icon when State information is acquired.
     * @param batteryState Current battery state.
     * @param batteryLevel Current battery level.
     */
    protected void setBatteryStateOrLevel(String batteryState, float batteryLevel){
        ImageView imageBatteryLevel = (ImageView) findViewById(R.id.battery_level);

        if (batteryState.equals("charging")) {
            imageBatteryLevel.setImageResource(R.drawable.battery_charging);
        } else {
            if (batteryLevel <= 0.33f) {
                imageBatteryLevel.setImageResource(R.drawable.battery1);
            } else if (batteryLevel <= 0.67f) {
                imageBatteryLevel.setImageResource(R.drawable.battery2);
            } else {
                imageBatteryLevel.setImageResource(R.drawable.battery3);
            }
        }
    }

    /**
     * Check camera set to current connected network
     * @return If connected returns true
     */
    protected boolean checkCameraIsConnected(){
        // Delegates to WifiController.isConnectedToOsc with this activity as the context.
        return WifiController.isConnectedToOsc(this);
    }

    /**
     * Ignore any key input except volume keys if untouchable is true
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning true marks the event as consumed, so it never reaches any view; volume keys
        // always pass through to the default handling.
        boolean eventConsumed;
        if (untouchable
                && (KeyEvent.KEYCODE_VOLUME_DOWN != event.getKeyCode())
                && (KeyEvent.KEYCODE_VOLUME_UP != event.getKeyCode())
                && (KeyEvent.KEYCODE_VOLUME_MUTE != event.getKeyCode())
                ) {
            Log.d("ThumbListBaseActivity", "dispatchKeyEvent is ignored.");
            eventConsumed = true;
        } else {
            eventConsumed = super.dispatchKeyEvent(event);
        }
        return eventConsumed;
    }

    /**
     * Ignore any touch input if untouchable is true
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While untouchable is set, every touch is consumed before it reaches any view.
        boolean eventConsumed;
        if (untouchable) {
            Log.d("ThumbListBaseActivity", "dispatchTouchEvent is ignored.");
            eventConsumed = true;
        } else {
            eventConsumed = super.dispatchTouchEvent(ev);
        }
        return eventConsumed;
    }

    protected String getScheme() {
        return getString(R.string.login_scheme);
    }

    /**
     * Returns null in this class.
     */
    public AccessToken getAccessToken() {
        return null;
    }

    /**
     * A null token removes all five account keys, including loginWithSns. A non-null token writes
     * the key id, secret, expiry and account name but leaves loginWithSns as it was; commit writes
     * synchronously.
     */
    public void saveAccessToken(AccessToken accessToken) {
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFERENCE_FILE_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (accessToken == null) {
            editor.remove(SHARED_PREFERENCE_KEY_ACCESS_KEY_ID);
            editor.remove(SHARED_PREFERENCE_KEY_SECRET_ACCESS_KEY);
            editor.remove(SHARED_PREFERENCE_KEY_EXPIRE_DATE);
            editor.remove(SHARED_PREFERENCE_KEY_ACCOUNT_NAME);
            editor.remove(SHARED_PREFERENCE_KEY_LOGIN_WITH_SNS);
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
     * Removes the stored privacy choice, so its value reads as absent afterwards.
     */
    public void clearPrivacySetting() {
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFERENCE_FILE_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(SHARED_PREFERENCE_KEY_PRIVACY_USER_DEFAULT);
        editor.commit();
    }

    public boolean isLoggedIn() {
        return isAccessTokenEnabled();
    }

    public boolean isAccessTokenEnabled() {
        getAccessToken();
        return true;
    }

    /**
     * Scans the running processes whose names start with ThetaApplication's package name and
     * returns true at the first one in the foreground; otherwise it returns false.
     */
    protected static boolean isApplicationForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean isForegrounding = false;
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcessInfoList) {
            if (processInfo.processName.startsWith(ThetaApplication.class.getPackage().getName())) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    isForegrounding = true;
                    break;
                }
            }
        }
        return isForegrounding;
    }

    /**
     * Gets the previous News list.
     *
     * @return News list.
     */
    protected List<News> getPreviousNewsList() {
        // Reads the locale-keyed stored RSS, which is null when none has been saved, and parses it
        // with RSSUtil; any parse or IO exception is swallowed and leaves the result null.
        List<News> newsList = null;

        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFERENCE_FILE_NAME, MODE_PRIVATE);
        String previousRss = sharedPreferences.getString(getsharedPreferenceKeyNewsRss(), null);
        try {
            newsList = RSSUtil.parseRssNews(this, previousRss);
        } catch (XmlPullParserException e) {
        } catch (IOException e) {
        } catch (ParseException e) {
        }
        return newsList;
    }

    /**
     * Integer.MAX_VALUE requests every running service. The match is a substring test, so a
     * className also matches any service class name that contains it.
     */
    protected boolean isServiceRunning(String className) {
        final ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
        final int size = services.size();
        for (int i = 0; i < size; i++) {
            if (0 <= services.get(i).service.getClassName().indexOf(className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops the LittlePlanet service if it is running and then starts it again; the start happens
     * in either case.
     */
    protected void reStartLittlePlanetService() {
        if(isServiceRunning(LittlePlanet.class.getName())) {
            Log.i("LittlePlanet", "LittlePlanet Service Stop.");
            stopService(new Intent(getBaseContext(), LittlePlanet.class));
        }

        startService(new Intent(getBaseContext(), LittlePlanet.class));
    }

    /**
     * Error dialog that cannot be cancelled by back or by an outside touch; its only button
     * finishes the host activity.
     */
    public static class CameraErrorDialog extends ThetaDialogFragment {

        private int messageId;

        public void setMessageId(int messageId) {
            this.messageId = messageId;
        }

        public static CameraErrorDialog newInstance(int messageId) {
            CameraErrorDialog frag = new CameraErrorDialog();
            frag.setMessageId(messageId);
            return frag;
        }

        private class CameraErrorDialogListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().finish();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
            builder.setTitle(R.string.error);
            builder.setMessage(messageId);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.close,
                    new CameraErrorDialogListener()
            );
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            this.setCancelable(false);
            return dialog;
        }

    }

    /**
     * Shows the shoot-failure message in a CameraErrorDialog, so closing it finishes this
     * activity.
     */
    protected void showShootFailByDisconnectionDialog() {
        CameraErrorDialog alertDialog = CameraErrorDialog.newInstance(R.string.text_failed_to_shoot);
        alertDialog.showAllowingStateLoss(this.getFragmentManager());
    }

    /**
     * Shows the not-enough-space message in a CameraErrorDialog, so closing it finishes this
     * activity.
     */
    protected void showNoFreeSpaceDialog() {
        CameraErrorDialog alertDialog = CameraErrorDialog.newInstance(R.string.text_fail_to_transfer_size_over);
        alertDialog.showAllowingStateLoss(this.getFragmentManager());
    }

    /**
     * Prepares an output stream for saving the photo to an available file path
     *
     * @param photo the photo to save
     * @throws FileNotFoundException
     */
    public FileOutputStream prepareToSavePhoto(Photo photo) throws FileNotFoundException {
        // Builds the photo's own target path, has FileUtil.generateAvailableFilePath pick an
        // available variant starting from index 0, creates missing parent directories, and records
        // the chosen path on the photo before opening the file. The caller must close the returned
        // stream.
        String imageFilePath = photo.generateObjectFilePath();
        imageFilePath = FileUtil.generateAvailableFilePath(imageFilePath, 0);
        File file = new File(imageFilePath);
        File thetaDir = file.getParentFile();
        if (!thetaDir.exists()) {
            thetaDir.mkdirs();
        }
        photo.setImageFilePath(imageFilePath);
        return new FileOutputStream(imageFilePath);
    }

    /**
     * Resolves an available path from filePath, creates its parent directory if missing, and opens
     * a stream the caller must close.
     */
    public FileOutputStream prepareToSavePhoto(String filePath) throws FileNotFoundException {
        String imageFilePath = FileUtil.generateAvailableFilePath(filePath, 0);
        File file = new File(imageFilePath);
        File thetaDir = file.getParentFile();
        if (!thetaDir.exists()) {
            thetaDir.mkdirs();
        }
        return new FileOutputStream(filePath);
    }

    /**
     * Below API 23 this returns 0, which equals PackageManager.PERMISSION_GRANTED, so every
     * permission reads as granted; from API 23 the platform check is used.
     */
    @Override
    public int checkSelfPermission(String permission) {
        int perStatus = 0;
        if (Build.VERSION.SDK_INT > 22) {
            perStatus = super.checkSelfPermission(permission);
        }
        return perStatus;
    }

    /**
     * Outcomes of camera commands, from successful captures through the specific failure reasons
     * that screens report.
     */
    public enum ThetaCommandResult{
        /**
         * Success to take a picture.
         */
        SUCCESS,
        /**
         * Success to take a picture in interval shooting mode.
         */
        SUCCESS_INTERVAL,
        /**
         * Cancel the process.
         */
        CANCEL,
        /**
         * Camera has been disconnected.
         */
        FAIL_CAMERA_DISCONNECTED,
        /**
         * Can't take picture because of no available space.
         */
        FAIL_STORE_FULL,
        /**
         * Fail to save image.
         */
        FAIL_SAVE_IMAGE,
        /**
         * Camera is busy for some reason (probably because photographing is in progress).
         */
        FAIL_DEVICE_BUSY,
        /**
         * Camera is in illegal status which inhibits the calling API.
         */
        FAIL_ILLEGAL_STATE,
        /**
         * Inhibited by only movie capture or only still image capture.
         */
        FAIL_MODE_MISMATCH,
        /**
         * Invalid parameter
         */
        FAIL_INVALID_PARAMETER;
    }
}
