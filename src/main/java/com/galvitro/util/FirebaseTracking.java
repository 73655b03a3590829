/*
 * Sends analytics events to Firebase Analytics and builds the short text labels those events
 * carry. Event and parameter names are public string constants, and callers pass one of them with
 * a Bundle to track, which looks up the FirebaseAnalytics instance for the given Context and logs
 * the event. The connect, sendReleaseCounts and trackAuthOfLocation helpers fill their own Bundle
 * and then call track. The makeSize, makeSettingParamLabel, makeRecordingTimeLabel and
 * makeFilterEvent helpers only return a label or an event name for the caller to send. No field
 * holds mutable state; sendReleaseCounts updates the ReleaseCountsDate passed to it to record the
 * months already sent.
 */
package com.galvitro.util;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.galvitro.camera.settingvalue.AppExposureDelay;
import com.galvitro.camera.settingvalue.AppExposureProgram;
import com.galvitro.camera.settingvalue.AppFunction;
import com.galvitro.camera.settingvalue.AppImageStitching;
import com.galvitro.camera.settingvalue.AppPreset;
import com.galvitro.camera.settingvalue.AppShootingMethod;
import com.galvitro.camera.settingvalue.AppTopBottomCorrection;
import com.galvitro.entity.CameraFirmVersion;
import com.galvitro.entity.Filter;
import com.galvitro.entity.ReleaseCountsDate;
import com.galvitro.entity.ThetaConnectStatus;
import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.http.entity.FileFormat;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.thetalibrary.http.entity.ReleaseCountDateMonthsParamters;
import com.galvitro.thetalibrary.http.entity.ReleaseCountImageParameters;
import com.galvitro.thetalibrary.http.entity.ReleaseCountStreamParamters;
import com.galvitro.thetalibrary.http.entity.ReleaseCountVideoParamters;
import com.galvitro.thetalibrary.http.entity.ReleaseCounts;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.joda.time.YearMonth;

/**
 * Holds only static constants and static methods, so it is used without an instance. The Japanese
 * section comments group the names by screen or feature. Each name reaches Firebase exactly as
 * written here, so changing a value changes the event or parameter name recorded in the analytics
 * data, not just the code.
 */
public class FirebaseTracking {

    // プラグイン起動イベント
    public static final String EVENT_PLUGIN_BOOT_SUCCESS = "plugin_boot_success"; // プラグイン起動
    public static final String EVENT_PLUGIN_BOOT_FAILED = "plugin_boot_failed"; // プラグイン起動できず
    /**
     * Shared key: connect stores the connection-type string under it, and sendReleaseCounts stores
     * the model name followed by the firmware version in brackets.
     */
    public static final String PARAM_MODEL = "model"; // カメラモデルおよびファームウェアバージョン

    // 撮影設定イベント
    public static final String EVENT_TAKE_PICTURE = "take_picture"; // 写真撮影
    public static final String EVENT_START_RECORDING = "start_recording"; // 動画撮影を開始
    public static final String EVENT_STOP_RECORDING = "stop_recording"; // 動画撮影を停止
    public static final String EVENT_START_INTERVAL = "start_interval"; // インターバル撮影を開始
    public static final String EVENT_STOP_INTERVAL = "stop_interval"; // インターバル撮影を停止
    public static final String EVENT_START_COMPOSITE = "start_composite"; // 連写合成を開始
    public static final String EVENT_STOP_COMPOSITE = "stop_composite"; // 連写合成を停止
    public static final String EVENT_START_BRACKET = "start_bracket"; // ブラケット撮影を開始
    public static final String EVENT_STOP_BRACKET = "stop_bracket"; // ブラケット撮影を停止
    public static final String EVENT_START_FIXED_INTERVAL = "start_fixed_interval"; // 一点指定インターバル撮影を開始
    public static final String EVENT_STOP_FIXED_INTERVAL = "stop_fixed_interval"; // 一点指定インターバル撮影を停止
    public static final String EVENT_START_MOVE_INTERVAL = "start_move_interval"; // カメラが動くインターバル撮影を開始
    public static final String EVENT_STOP_MOVE_INTERVAL = "stop_move_interval"; // カメラが動くインターバル撮影を停止
    public static final String EVENT_START_TIMESHIFT = "start_timeshift"; // タイムシフト撮影を開始
    public static final String EVENT_STOP_TIME_SHIFT = "stop_time_shift"; // タイムシフト撮影を停止
    public static final String EVENT_TAKE_ANIMATION_PHOTO = "take_animation_photo"; // アニメーション写真を取得
    public static final String EVENT_VOLUME_SHUTTER = "volume_shutter";
    public static final String EVENT_OPEN_CAPTURE_VIEW_CONTROLLER = "open_capture_view_controller"; // 撮影画面を開く
    public static final String EVENT_MENU_BUTTON_TAPPED = "menu_button_tapped"; // メニューボタンをタップ
    public static final String EVENT_SHUTTER_TAB_TAPPED = "shutter_tab_tapped"; // シャッタータブをタップ
    public static final String EVENT_RECORDING_TIME = "recording_time"; // 動画撮影の時間


    public static final String PARAM_SIZE = "size"; // 画像サイズ
    public static final String PARAM_TIME= "time"; // 時間
    public static final String PARAM_INTERVAL = "interval"; // インターバル
    public static final String PARAM_SHOTS = "shots"; // ショット数

    // アクションイベント
    public static final String EVENT_TRANSPORT_MOVIE = "transport_movie"; // フォルダーを移動/コピー
    public static final String EVENT_TRANSPORT_START = "transport_start"; // フォルダーの移動/コピーを開始
    public static final String EVENT_TRANSPORT_COMPLETED = "transport_completed"; // フォルダーの移動/コピーが完了
    public static final String EVENT_TRANSPORT_CANCELLED = "transport_cancelled"; // フォルダーの移動/コピーをキャンセル

    /**
     * Logged by connect, and only when a non-null connection status is passed in.
     */
    public static final String EVENT_CONNECT_ACTION = "connect_action"; // 接続完了時
    public static final String PARAM_ACTIVITY_TYPE = "activityType";

    public static final String EVENT_FW_UPLOAD_START = "fw_upload_start"; // ファームアップロード開始
    public static final String EVENT_FW_UPLOAD_SUCCEEDED = "fw_upload_succeeded"; // ファームアップロード成功
    public static final String EVENT_FW_UPLOAD_FAILED = "fw_upload_failed"; // ファームアップロード失敗
    public static final String EVENT_FW_UPLOAD_CANCELLED = "fw_upload_cancelled"; // ファームアップロードキャンセル

    public static final String EVENT_FW_DOWNLOAD_START = "fw_download_start"; // ファームダウンロード開始
    public static final String EVENT_FW_DOWNLOAD_SUCCEEDED = "fw_download_succeeded"; // ファームダウンロード成功
    public static final String EVENT_FW_DOWNLOAD_FAILED = "fw_download_failed"; // ファームダウンロード失敗
    public static final String EVENT_FW_DOWNLOAD_CANCELLED = "fw_download_cancelled"; // ファームダウンロードキャンセル

    public static final String EVENT_IMPORT = "import"; // インポート

    public static final String EVENT_THUMBNAIL_CUSTOMIZED = "thumbnail_customized"; // サムネイルのカスタマイズ
    public static final String EVENT_THUMBNAIL_RESET = "thumbnail_reset"; // サムネイルのリセット

    public static final String EVENT_PLUGIN_OPEN_WEBUI = "plugin_open_webui"; // ソフトウェアの管理画面を開く
    public static final String EVENT_PLUGIN_ORDER_CHANGED = "plugin_order_changed"; // ソフトウェアの順番を変更
    public static final String PARAM_ORDER = "order"; // 並び替え後の順番

    public static final String EVENT_SHOW_SHARE_MOVIE = "show_share_movie";
    public static final String EVENT_FROM_THETA_PLUS = "share_from_THETAPlus";
    public static final String EVENT_SHARE_MOVIE = "share_movie";
    public static final String EVENT_SHARE_IMAGE = "share_image";
    public static final String EVENT_PLAY_WITH_ZENITH_CORRECTION = "play_with_zenith_correction";
    public static final String EVENT_POST_WITH_ZENITH_CORRECTION = "post_with_zenith_correction";
    public static final String EVENT_PLAY_WITH_PAUSE_VIEWING = "play_with_pause_viewing";
    public static final String EVENT_POST_YOUTUBE_SUCCEED = "post_youtube_succeed";
    public static final String EVENT_POST_YOUTUBE_FAILED = "post_youtube_failed";
    public static final String EVENT_POST_YOUTUBE_CANCELLED = "post_youtube_cancelled";

    // みんなの THETA
    public static final String EVENT_PLAY_MOVIE_FROM_DOWNLOAD = "play_movie_from_download";// ダウンロードタブから動画を再生
    public static final String EVENT_LIST_ALL = "list_all";// すべてのアイテム
    /**
     * makeFilterEvent maps each Filter type to one of the four filter event names in this group;
     * EVENT_LIST_ALL is not among them.
     */
    public static final String EVENT_FILTER_IMAGE = "filter_image"; // 写真フィルター
    public static final String EVENT_FILTER_MOVIE = "filter_movie"; // 動画フィルター
    public static final String EVENT_FILTER_FAVORITE = "filter_favorite";// お気に入りフィルター
    public static final String EVENT_FILTER_ALL = "filter_all";// すべてのアイテム
    public static final String EVENT_FAVORITE_ADD = "favorite_add"; // お気に入りに登録
    public static final String EVENT_FAVORITE_REMOVE = "favorite_remove"; // お気に入りを解除

    // 設定
    public static final String EVENT_EDIT_WITH_THETA_PLUS = "edit_with_theta_plus";// THETA+で編集
    public static final String EVENT_EDIT_IMAGE_WITH_THETA_PLUS = "edit_image_with_theta_plus";// THETA+で画像を編集
    /**
     * trackAuthOfLocation logs this event with the caller's status string under PARAM_DATA.
     */
    public static final String EVENT_AUTH_OF_LOCATION = "auth_of_location";// 位置情報の許可の変化
    public static final String EVENT_WIFI_PASSWORD_CHANGED = "wifi_password_changed";// パスワードの変更
    public static final String EVENT_STORAGE_LOCATION_INTERNAL = "storage_location_internal";// ストレージをスマートフォンに変更
    public static final String EVENT_STORAGE_LOCATION_EXTERNAL = "storage_location_external";// ストレージをカメラに変更
    public static final String EVENT_VISIBILITY_REDUCTION_ENABLED = "visibility_reduction_enabled";// 見え方軽減を有効
    public static final String EVENT_VISIBILITY_REDUCTION_DISABLED = "visibility_reduction_disabled";// 見え方軽減を無効
    public static final String EVENT_STITCHING_ENABLED = "stitching_enabled";// 画像結合を有効
    public static final String EVENT_STITCHING_DISABLED = "stitching_disabled";// 画像結合を無効
    public static final String EVENT_PRESENTATION_MODE_NORMAL = "presentation_mode_normal";// 画面表示設定を変更(通常)
    public static final String EVENT_PRESENTATION_MODE_DOUBLE_SCREEN = "presentation_mode_double_screen";// 画面表示設定を変更(2画面)
    public static final String EVENT_PRESENTATION_MODE_VR_ONE = "presentation_mode_VR_one";// 画面表示設定を変更-(VR OneView)
    public static final String EVENT_PRESENTATION_MODE_VR_TWO = "presentation_mode_VR_two";// 画面表示設定を変更-(VR TwoView)
    public static final String EVENT_CHANGE_OFF_DELAY = "change_off_delay";// 電源OFF遅延変更時
    public static final String EVENT_MYSETTING_REGISTERED ="mysetting_registered";
    public static final String EVENT_MYSETTING_LOADED ="mysetting_loaded";
    public static final String EVENT_MYSETTING_DELETED ="mysetting_deleted";
    public static final String EVENT_MYSETTING_RESET ="mysetting_reset";
    public static final String PARAM_OFF_DELAY = "offDelay";// 電源OFFの変更後の値
    public static final String PARAM_NAME = "name";



    // みんなのTHETA
    public static final String EVENT_EXIF_SHOW = "exif_show";
    /**
     * trackAuthOfLocation uses this key for the location-permission status it is given.
     */
    public static final String PARAM_DATA = "data";
    public static final String EVENT_SHARE_IMAGE_TO_WEIBO_SUCCESS = "share_image_to_Weibo_success";
    public static final String EVENT_SHARE_IMAGE_TO_WEIBO_FAIL = "share_image_to_Weibo_fail";
    public static final String EVENT_SHARE_IMAGE_TO_WECHAT_SUCCESS = "share_image_to_WeChat_success";
    public static final String EVENT_SHARE_IMAGE_TO_WECHAT_FAIL = "share_image_to_WeChat_fail";
    public static final String EVENT_SHARE_IMAGE_TO_YOUKU_SUCCESS = "share_image_to_Youku_success";
    public static final String EVENT_SHARE_IMAGE_TO_YOUKU_FAIL = "share_image_to_Youku_fail";
    public static final String EVENT_SHARE_IMAGE_TO_TWITTER_SUCCESS = "share_image_to_Twitter_success";
    public static final String EVENT_SHARE_IMAGE_TO_TWITTER_FAIL = "share_image_to_Twitter_fail";
    /**
     * Candidate status strings for trackAuthOfLocation; that method accepts any string and does
     * not check it against these two.
     */
    public static final String VALUE_AUTH_OF_LOCATION_NEVER = "never";
    public static final String VALUE_AUTH_OF_LOCATION_WHILE_USING = "whileUsing";
    /**
     * Logged by sendReleaseCounts once for each year-month entry that passes its send condition.
     * The event carries PARAM_DATE, PARAM_MODEL and the three count keys below.
     */
    public static final String EVENT_RELEASE_COUNTS = "release_counts";
    public static final String PARAM_DATE = "date";
    public static final String PARAM_IMAGE_COUNTS = "image_counts";
    public static final String PARAM_VIDEO_COUNTS = "video_counts";
    public static final String PARAM_STREAM_COUNTS = "stream_counts";
    public static final String EVENT_STORE_REVIEW = "store_review";

    public static final String PARAM_VIEW = "view";
    public static final String PARAM_POSTVIEW = "post";
    public static final String PARAM_TOTAL = "total";

    // プラグイン設定イベント
    public static final String EVENT_TRANSFER_METHOD_COPY = "transfer_method_copy"; // フォルダーをコピー
    public static final String EVENT_TRANSFER_METHOD_MOVE = "transfer_method_move"; // フォルダーを移動
    public static final String EVENT_MOVIE_LENGTH = "movie_length"; // 動画1本あたりの上限

    // トリムイベント
    public static final String EVENT_TRIM_SUCCEEDED = "trim_succeeded"; // トリム成功
    public static final String EVENT_TRIM_FAILED = "trim_failed"; // トリム失敗

    public static final String EVENT_TOP_BOTTOM_CORRECTION_APPLIED = "top_bottom_correction_applied";
    public static final String EVENT_TOP_BOTTOM_CORRECTION_NOT_APPLIED = "top_bottom_correction_not_applied";

    /**
     * Looks up the FirebaseAnalytics instance for the context on each call and logs the event
     * named by tag with the bundle as its parameters. Every sending method in this class ends in
     * this call, so it is the single place where events reach Firebase.
     */
    public static void track(Context context, String tag, Bundle bundle) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(tag, bundle);
    }

    /**
     * Logs EVENT_CONNECT_ACTION with a label that describes how the camera is connected, and does
     * nothing when connectionStatus is null. The status must carry a non-null CameraFirmVersion,
     * because the firmware version is read before any branch is taken.
     */
    public static void connect(Context context, ThetaConnectStatus connectionStatus) {
        StringBuilder activityType = new StringBuilder();
        if (connectionStatus != null) {
            activityType.append(connectionStatus.getModelName())
                    .append("(").append(connectionStatus.getCameraFirmVersion().getFirmwareVersion()).append(")");
            StringBuilder type = new StringBuilder();
            type.append("ConnectionType");
            // AP is tested before CL, so a status that reports both gets the AP label. BLE is
            // added only as a suffix to AP or CL. For example, AP with BLE gives
            // "ConnectionType(AP+BLE)" and CL without BLE gives "ConnectionType(CL)".
            if (connectionStatus.isConnectedApMode()) {
                type.append("(AP");
                if (connectionStatus.isConnectedBle()) {
                    type.append("+BLE");
                }
                type.append(")");
            } else if (connectionStatus.isConnectedClMode()) {
                type.append("(CL");
                if (connectionStatus.isConnectedBle()) {
                    type.append("+BLE");
                }
                type.append(")");
            } else {
                // When neither AP nor CL is reported, the label is "ConnectionType(BLE)" without
                // checking isConnectedBle. This fallback therefore also covers a status where no
                // link is reported at all.
                type.append("(BLE)");
            }
            Bundle bundle = new Bundle();
            // The bundle's only parameter is the connection-type label, stored under the model
            // key.
            bundle.putString(FirebaseTracking.PARAM_MODEL, type.toString());
            FirebaseTracking.track(context, FirebaseTracking.EVENT_CONNECT_ACTION, bundle);
        }
    }

    /**
     * Formats the file format's pixel dimensions as "width x height", so a width of 1920 and a
     * height of 960 give "1920 x 960". The digits follow the device's default locale, and options
     * must return a non-null file format.
     */
    public static String makeSize(Options options) {
        FileFormat fileFormat = options.getFileFormat();
        return String.format(Locale.getDefault(), "%d x %d", fileFormat.getWidth(), fileFormat.getHeight());
    }

    /**
     * Builds one comma-separated label of key:value pairs from the current shooting settings, in a
     * fixed order: model, exposure program, shutter speed, white balance, exposure compensation,
     * ISO, aperture, exposure delay and function, then the optional keys. Every argument is
     * dereferenced, so none of them may be null.
     */
    public static String makeSettingParamLabel(CameraFirmVersion cameraFirmVersion,
                                               Options options, AppExposureProgram exposureProgram, AppExposureDelay exposureDelay, AppFunction appFunction) {
        StringBuilder str = new StringBuilder();
        // Keeps the model name from its thirteenth character onward. A name of exactly 12
        // characters leaves an empty value, and a shorter name makes substring throw
        // StringIndexOutOfBoundsException.
        str.append("m:").append(cameraFirmVersion.getModelName().substring(12));
        str.append(",expg:").append(exposureProgram.getShortString());
        // Option values are appended as they are, so an option object that is null shows up as the
        // text "null" in the label.
        str.append(",ss:").append(options.getShutterSpeed());
        str.append(",wb:").append(options.getWhiteBalance());
        str.append(",ev:").append(options.getExposureCompensation());
        str.append(",iso:").append(options.getIso());
        str.append(",f:").append(options.getApertureValue());
        str.append(",ed:").append(exposureDelay.getExposureDelay());
        str.append(",func:").append(appFunction.getValue());

        // The preset key appears only when a preset is set. Its raw value is converted to a short
        // code through AppPreset.getFromValue.
        if (options.getPreset() != null) {
            str.append(",pre:").append(AppPreset.getFromValue(options.getPreset()).getShortString());
        }

        // The top/bottom correction and stitching keys are added only when
        // cameraFirmVersion.canUseIntervalZenith() is true, the shooting method equals the
        // interval value, and the camera is not connected over BLE alone. Even then, each key is
        // skipped if its option is null. Calling equals on the constant's value means a null
        // shooting method simply fails the check.
        if (cameraFirmVersion.canUseIntervalZenith() && AppShootingMethod.INTERVAL.getValue().equals(options.getShootingMethod()) && !ThetaController.isConnectedOnlyBle()) {
            if (options.getTopBottomCorrection() != null) {
                str.append(",tbc:").append(AppTopBottomCorrection.getFromValue(options.getTopBottomCorrection()).getShortString());
            }
            if (options.getImageStitching() != null) {
                str.append(",stc:").append(AppImageStitching.getFromValue(options.getImageStitching()).getShortString());
            }
        }
        return str.toString();
    }

    /**
     * Maps a recording length in seconds to a Japanese bucket label. The seconds are first
     * truncated to whole minutes, so 119 seconds counts as 1 minute and gives "1分以下", while 150
     * seconds becomes 2 minutes and gives "3分以下".
     */
    public static String makeRecordingTimeLabel(int recordedTime) {
        // second holds the whole minutes returned by TimeUnit, and every check below compares it
        // against minute limits.
        long second = TimeUnit.SECONDS.toMinutes(recordedTime);
        String time = "";
        // The checks run from the smallest limit upward, so each value lands in the first bucket
        // it fits. Values of 0 and 1 give "1分以下", 4 and 5 give "5分以下", and 9 gives "10分未満". The
        // 25-minute check comes before the last case, so 10 to 24 minutes give "10分以上" and 25 or
        // more give "25分".
        if (second <= 1) {
            time = "1分以下";
        } else if (second <= 3) {
            time = "3分以下";
        } else if (second <= 5) {
            time = "5分以下";
        } else if (second < 10) {
            time = "10分未満";
        } else if (second >= 25) {
            time = "25分";
        } else {
            time = "10分以上";
        }
        return time;
    }

    /**
     * Returns the filter event name for the filter's current type, or null when the type matches
     * none of the four cases. A null type makes the enum switch throw NullPointerException, so the
     * Filter's type must be set.
     */
    public static String makeFilterEvent(Filter filter) {
        String event = null;
        switch (filter.getFilter()) {
            case ALL:
                event = FirebaseTracking.EVENT_FILTER_ALL;
                break;
            case IMAGE:
                event = FirebaseTracking.EVENT_FILTER_IMAGE;
                break;
            case MOVIE:
                event = FirebaseTracking.EVENT_FILTER_MOVIE;
                break;
            case FAVORITE:
                event = FirebaseTracking.EVENT_FILTER_FAVORITE;
                break;
        }
        return event;
    }

    /**
     * Sends one EVENT_RELEASE_COUNTS event for each year and month in releaseCounts that has not
     * been sent before and is not the current month. releaseCounts maps a year to a map from month
     * to that month's counts. releaseCountsDate records the year-month keys already sent and is
     * updated here, so passing the same object on later calls stops a month from being sent twice.
     * Events go out in the maps' own iteration order.
     */
    public static void sendReleaseCounts(Context context, ReleaseCounts releaseCounts, ReleaseCountsDate releaseCountsDate, CameraFirmVersion cameraFirmVersion) {
        Map<Integer, Map<Integer, ReleaseCountDateMonthsParamters>> countsMap = releaseCounts.getReleaseCounts();
        Iterator<Map.Entry<Integer, Map<Integer, ReleaseCountDateMonthsParamters>>> ite = countsMap.entrySet().iterator();
        while (ite.hasNext()) {
            Map.Entry<Integer, Map<Integer, ReleaseCountDateMonthsParamters>> yearEntry = ite.next();
            Map<Integer, ReleaseCountDateMonthsParamters> val = yearEntry.getValue();
            for (Map.Entry<Integer, ReleaseCountDateMonthsParamters> date : val.entrySet()) {
                StringBuilder dateKey = new StringBuilder();
                // The key is the year followed by the month padded to two digits, so month 4 adds
                // "04" and month 11 adds "11". The same key is sent as PARAM_DATE and stored in
                // releaseCountsDate.
                dateKey.append(yearEntry.getKey()).append(String.format("%02d", date.getKey()));
                StringBuilder model = new StringBuilder();
                // The model label is the same for every month, because it comes only from
                // cameraFirmVersion.
                model.append(cameraFirmVersion.getModelName()).append("(").append(cameraFirmVersion.getFirmwareVersion()).append(")");
                StringBuilder image = new StringBuilder();
                ReleaseCountImageParameters releaseCountImageParameters = date.getValue().getImage();
                // Each count group is packed into one string of short key:value pairs so that it
                // fits in a single bundle parameter. The image, video and stream objects for every
                // month must be non-null, because their strings are built even for months that are
                // not sent.
                image.append("a:").append(releaseCountImageParameters.getAll()).append(",m:").append(releaseCountImageParameters.getMySetting()).append(",s:").append(releaseCountImageParameters.getSelftTimer()).append(",p:").append(releaseCountImageParameters.getPreset());
                StringBuilder movie = new StringBuilder();
                ReleaseCountVideoParamters releaseCountVideoParamters = date.getValue().getVideo();
                // After the total, my-setting and self-timer counts, each duration key matches the
                // getter it is read from: for example, 20s comes from getUnder20Sec, 25 from
                // getUnder25Min and o25 from getOver25Min.
                movie.append("a:").append(releaseCountVideoParamters.getAll()).append(",m:").append(releaseCountVideoParamters.getMySetting()).append(",s:").append(releaseCountVideoParamters.getSelfTimer()).append(",20s:").append(releaseCountVideoParamters.getUnder20Sec()).append(",40s:").append(releaseCountVideoParamters.getUnder40Sec()).append(",1:").append(releaseCountVideoParamters.getUnder1Min()).append(",3:").append(releaseCountVideoParamters.getUnder3Min()).append(",5:").append(releaseCountVideoParamters.getUnder5Min()).append(",10:").append(releaseCountVideoParamters.getUnder10Min()).append(",25:").append(releaseCountVideoParamters.getUnder25Min()).append(",o25:").append(releaseCountVideoParamters.getOver25Min());
                StringBuilder stream = new StringBuilder();
                ReleaseCountStreamParamters releaseCountStreamParamters = date.getValue().getStream();
                // Stream counts use the same scheme, with the total followed by the keys 1, 3, 10
                // and o10 read from their matching getters.
                stream.append("a:").append(releaseCountStreamParamters.getAll()).append(",1:").append(releaseCountStreamParamters.getUnder1Min()).append(",3:").append(releaseCountStreamParamters.getUnder3Min()).append(",10:").append(releaseCountStreamParamters.getUnder10Min()).append(",o10:").append(releaseCountStreamParamters.getOver10Min());
                // The current year and month come from the device clock in the default time zone
                // and are read again for each month entry.
                YearMonth today = new YearMonth();
                int currentYear = today.getYear();
                int currentMonth = today.getMonthOfYear();
                //送信条件
                if (!releaseCountsDate.contains(dateKey.toString()) && !(date.getKey().equals(currentMonth) && yearEntry.getKey().equals(currentYear))) {
                    // The key is recorded before track is called, so from this point on the month
                    // counts as sent.
                    releaseCountsDate.putDate(dateKey.toString());

                    Bundle bundle = new Bundle();
                    bundle.putString(PARAM_DATE, dateKey.toString());
                    bundle.putString(PARAM_MODEL, model.toString());
                    bundle.putString(PARAM_IMAGE_COUNTS, image.toString());
                    bundle.putString(PARAM_VIDEO_COUNTS, movie.toString());
                    bundle.putString(PARAM_STREAM_COUNTS, stream.toString());
                    track(context, EVENT_RELEASE_COUNTS, bundle);
                }
            }
        }
    }


    /**
     * Logs EVENT_AUTH_OF_LOCATION with status under PARAM_DATA. The status string is passed
     * through unchanged, including null.
     */
    public static void trackAuthOfLocation(Context context, String status){
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_DATA, status);
        track(context, EVENT_AUTH_OF_LOCATION, bundle);
    }


}
