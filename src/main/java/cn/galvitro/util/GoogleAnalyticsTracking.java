package cn.galvitro.util;

import android.content.Context;

import cn.galvitro.R;
import com.galvitro.camera.settingvalue.AppApertureValue;
import com.galvitro.camera.settingvalue.AppAutoBracket;
import com.galvitro.camera.settingvalue.AppBitrate;
import com.galvitro.camera.settingvalue.AppCaptureInterval;
import com.galvitro.camera.settingvalue.AppCaptureNumber;
import com.galvitro.camera.settingvalue.AppCompositeOutputInterval;
import com.galvitro.camera.settingvalue.AppCompositeShootingTime;
import com.galvitro.camera.settingvalue.AppExposureCompensation;
import com.galvitro.camera.settingvalue.AppExposureDelay;
import com.galvitro.camera.settingvalue.AppExposureProgram;
import com.galvitro.camera.settingvalue.AppFilterOption;
import com.galvitro.camera.settingvalue.AppMaxRecordableTime;
import com.galvitro.camera.settingvalue.AppMicGain;
import com.galvitro.camera.settingvalue.AppShootingIsoSpeed;
import com.galvitro.camera.settingvalue.AppShootingMethod;
import com.galvitro.camera.settingvalue.AppShutterSpeed;
import com.galvitro.camera.settingvalue.AppVideoIsoSpeed;
import com.galvitro.camera.settingvalue.AppVideoStitching;
import com.galvitro.camera.settingvalue.AppVisibilityReduction;
import com.galvitro.camera.settingvalue.AppWhiteBalance;
import com.galvitro.entity.ThetaConnectStatus;

import com.amazonaws.util.StringUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.http.entity.FileFormat;
import com.galvitro.thetalibrary.http.entity.InfoResponseBody;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.thetalibrary.http.entity.Plugins;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class GoogleAnalyticsTracking {

    /**
     * Event label for an action that was carried out; LABEL_DELETE_EXEC reuses this same string.
     */
    public static final String LABEL_EXECUTION = "execution";

    /**
     * Event categories passed to track; connect always sends under CATEGORY_CONNECT_ACTION.
     */
    public static final String CATEGORY_UI_ACTION = "uiAction";
    public static final String CATEGORY_CONNECT_ACTION = "connectAction";
    public static final String CATEGORY_CAMERA_ACTION = "cameraAction";

    /**
     * Joins label pieces in makeTrackLabel and begins the FROM_*_ALBUM_LITS suffixes, so nested
     * labels stay one flat space-separated list.
     */
    public static final String SEPARATOR = " ";
    public static final String LABEL_CLMODE_AP_ADD = "clmode_access_point_add";
    public static final String LABEL_CLMODE_AP_MOVE = "clmode_access_point_move";
    public static final String LABEL_CLMODE_AP_DELETE = "clmode_access_point_delete";
    public static final String LABEL_VISIBILITY_REDUCTION = "visibility_reduction";
    public static final String LABEL_DELETE_EXEC = LABEL_EXECUTION;

    public static final String LABEL_START_RESCAN = "start_rescan";
    public static final String ACTION_RESCAN_ACCESS_POINT = "rescan_wifi_access_point";

    /**
     * Outcome labels and the action names for the connection flow; a caller passes these straight
     * to track.
     */
    public static final String LABEL_SUCCESS = "success";
    public static final String LABEL_FAIL = "failure";
    public static final String ACTION_CONNECT_THETA = "connect_theta";
    public static final String ACTION_CONNECTING_THETA = "start_connecting_theta";
    public static final String LABEL_SUCCESS_CONNECTING_THETA = "success_connecting_theta";
    public static final String LABEL_CONNECT_REGISTERED_THETA = "connecting_registered_theta";
    public static final String LABEL_CONNECT_UNREGISTERED_THETA = "connecting_unregistered_theta";
    public static final String LABEL_FAIL_ADD_NETWORK = "fail_add_network";
    public static final String LABEL_FAIL_LOST_ACCESS_POINT = "fail_connecting_lost_theta";
    public static final String LABEL_FAIL_DISCONNECT_ACCESS_POINT = "fail_disconnect_theta";
    public static final String ACTION_CONNECT_THETA_CLMODE = "connect_theta_clmode";
    public static final String ACTION_UPDATE_NETWORK = "update_network";

    /**
     * Capture actions, one for each shooting method, plus actions for stopping capture and ending
     * a recording.
     */
    public static final String ACTION_TAKE_PHOTO_NORMAL = "take_photo_normal";
    public static final String ACTION_TAKE_PHOTO_SELFTIMER = "take_photo_selfTimer";
    public static final String ACTION_TAKE_PHOTO_COMPOSITE = "take_photo_composite";
    public static final String ACTION_TAKE_PHOTO_TIMELAPSE = "take_photo_timelapse";
    public static final String ACTION_TAKE_PHOTO_BRACKET = "take_photo_bracket";
    public static final String ACTION_START_RECORDING = "start_recording";
    public static final String ACTION_STOP_CAPTURE = "stop_capture";
    public static final String ACTION_FINISH_RECORDING = "finish_recording";

    public static final String LABEL_POST = "post";
    public static final String LABEL_CANCEL = "cancel";

    public static final String ACTION_INTERVAL_CAPTURE = "interval_capture";
    public static final String ACTION_STILL_CAPTURE = "still_capture";
    public static final String ACTIOIN_STORE_REVIEW = "store_review";

    /**
     * Ends in a colon, so the caller appends the value directly instead of going through
     * makeLabel.
     */
    public static final String LABEL_IMAGE_SIZE = "ImageSize:";

    public static final String ACTION_PLAY_MOVIE_FROM_ASSETS = "play_movie_from_assets";
    public static final String ACTION_PLAY_MOVIE_FROM_PHOTOS = "play_movie_from_photos";
    public static final String ACTION_PLAY_MOVIE_FROM_DOWNLOAD = "play_movie_from_download";

    /**
     * Each suffix begins with a space so it can be added straight after an action or label with no
     * extra separator.
     */
    public static final String FROM_APP = " from app";
    public static final String FROM_CAMERA = " from camera";
    public static final String FROM_GALLERY = " from gallery";
    public static final String FROM_THETA_PLUS = " from THETA PLUS";
    public static final String FROM_TIMELINE = " from timeline";
    public static final String ACTION_IMPORT = "import";
    public static final String ACTION_IMPORT_EXTERNAL = "import_external";
    public static final String ACTION_MOVE_OLD = "move_old";
    public static final String ACTION_MOVE_NEW = "move_new";
    public static final String ACTION_PLAY_TIME = "play_time";
    public static final String ACTION_SHARE_MOVIE_OTHER_APP = "share_movie_other_app";
    public static final String LABEL_POST_MOVIE_YOUTUBE = "post_movie_youtube";
    public static final String ACTION_EDIT_FIRST_VIEW_FROM_MOVIE = "edit_first_view_from_movie";
    public static final String ACTION_EDIT_FIRST_VIEW_FROM_PHOTO = "edit_first_view_from_photo";
    public static final String ACTION_INIT_FIRST_VIEW_FROM_MOVIE = "init_first_view_from_movie";
    public static final String ACTION_INIT_FIRST_VIEW_FROM_PHOTO = "init_first_view_from_photo";
    public static final String ACTION_RECORDING_TIME = "recording_time";
    public static final String ACTION_MOVIE_LENGTH = "movie_length";
    public static final String LABEL_SPHEREVIEW_OPEN = "sphereview open";
    public static final String ERROR_SPHEREVIEW_OPEN = "failed to open sphereview";
    public static final String ACTION_MOVIE_SPHEREVIEW = "movie_sphere_view";
    public static final String ACTION_MY_SETTING_CANCEL = "my_setting_cancel";
    public static final String ACTION_MY_SETTING_ISO = "my_setting_iso";
    public static final String ACTION_MY_SETTING_MANUAL = "my_setting_manual";
    public static final String ACTION_MY_SETTING_AUTO = "my_setting_auto";
    public static final String ACTION_MY_SETTING_SHUTTER = "my_setting_shutter";
    public static final String ACTION_CAMERA_SETTING_AUTO = "camera_setting_auto";
    public static final String ACTION_CAMERA_SETTING_ISOSPEED = "camera_setting_isospeed";
    public static final String ACTION_CAMERA_SETTING_MANUAL = "camera_setting_manual";
    public static final String ACTION_CAMERA_SETTING_SHUTTERSPEED = "camera_setting_shutterspeed";
    public static final String ACTION_READ_NEWS = "read_news";
    /**
     * Ends in " = ", so the video size is appended directly by the caller.
     */
    public static final String LABEL_VIDEO_SIZE = "VideoSize = ";
    public static final String ACTION_CHANGE_MOVIE_SIZE = "change_movie_size";
    public static final String LABEL_MAX_RECORDABLE_TIME = "max recordable";
    public static final String LABEL_EXPOSURE_DELAY = "exposureDelay";
    public static final String ACTION_CHANGE_MOVIE_SETTING = "change_movie_setting";
    public static final String ACTION_CHANGE_SHOOT_SETTING = "change_shoot_setting";
    public static final String ACTION_CLMODE_AP_SETTING = "clmode_access_point_setting";
    public static final String ACTION_BLE_SETTING = "bluetooth_setting";
    public static final String ACTION_CHANGE_FUNCTION = "change_function";
    public static final String ACTION_CHANGE_SHUTTER_VOLUME = "change_shutter_volume";
    public static final String ACTION_FIRMWARE_UPDATE_UPLOAD_COMPLETE = "firmware_update_upload_complete\n";
    public static final String ACTION_FIRMWARE_UPDATE_UPLOAD_CANCEL = "firmware_update_upload_cancel\n";
    public static final String ACTION_FIRMWARE_UPDATE_UPLOAD_ERROR = "firmware_update_upload_error\n";
    public static final String ACTION_FIRMWARE_UPDATE_DOWNLOAD_ERROR = "firmware_update_download_error";
    public static final String ACTION_FIRMWARE_UPDATE_DOWNLOAD_COMPLETE = "firmware_update_download_complete";
    public static final String ACTION_FIRMWARE_UPDATE_DOWNLOAD_CANCEL = "firmware_update_download_cancel";

    /**
     * Error texts sent as labels when an operation fails; they are plain sentences, not
     * "name=value" pieces.
     */
    public static final String ERROR_WITH_DEVICE_BUSY = "error with device busy";
    public static final String ERROR_WITH_MODE_MISS_MATCH = "error with capture mode miss match";
    public static final String ERROR_WITH_WIFI_DISCONNECTED = "error with wifi disconnected";
    public static final String ERROR_WITH_CAMERA_DISCONNECTED = "error with camera disconnected";
    public static final String ERROR_WITH_INVALID_PARAMETER = "error with invalid parameter";
    public static final String ERROR_INITIATING_UPLOAD = "error with initiating upload.";
    public static final String ERROR_PUTTING_METADATA = "error with putting metadata.";
    public static final String ERROR_PUTTING_EQUIRECTANGULAR = "error with putting equirectangular.";
    public static final String ERROR_COMPLETING_UPLOAD = "error with completing upload.";
    public static final String ERROR_WITH_FILE_IS_NOT_EXIST = "error with file is not exist";
    public static final String ERROR_CREATING_MOVIE = "error with creating movie";
    public static final String ERROR_CREATING_POST = "error with creating post.";
    public static final String ERROR_WITH_STORE_FULL = "error with store full";
    public static final String ERROR_WITH_CANT_READ = "error with can't read";
    public static final String ERROR_WITH_WRONG_ASPECT = "error with wrong aspect";
    public static final String ERROR_WITH_FILE_IS_NOT_JPEG = "error with file is not JPEG";
    public static final String ERROR_PLUGIN_IS_STARTED = "error with plugin is started";

    public static final String LABEL_CANCEL_FIRMWARE_UPDATE = "cancel from firmware_update";
    public static final String LABEL_CANCEL_FROM_ALBUM_LIST = "cancel from album_list";
    /**
     * Begins with SEPARATOR, so it can be appended to an existing label without adding a space
     * first.
     */
    public static final String FROM_APP_ALBUM_LITS = SEPARATOR + "from gallapp_album_listery";
    public static final String FROM_CAMERA_ALBUM_LITS = SEPARATOR + "from camera_album_list";

    public static final String ACTION_DELETE = "delete";

    /**
     * Keys that makeIsoAutoHighLimitLabel, makeVideoStitchLabel and makeMicGainLabel turn into
     * "name=value" pieces.
     */
    public static final String LABEL_ISO_AUTO_LIMIT = "iso_auto_hi_limit";
    public static final String LABEL_VIDEO_STITCH = "video_stitch";
    public static final String LABEL_MIC_GAIN = "mic gain";
    public static final String LABEL_POST_1STVIEW_OFF = "1stView off";
    public static final String LABEL_POST_1STVIEW_ON = "1stView on";
    public static final String VALUE_POSTVIEW = "PostView";
    public static final String VALUE_NO_POSTVIEW = "No PostView";
    public static final String LABEL_REVIEW_YES = "yes";
    public static final String LABEL_REVIEW_NO = "no";
    public static final String ACTION_CHANGE_POWER_OFF = "change_power_off";
    public static final String ACTION_CHANGE_CLMODE_PASSWORD = "change_clmode_password";
    public static final String ACTION_CHANGE_WIFI_PASSWORD = "change_wifi_password";
    public static final String ACTION_CHANGE_WIFI_FREQUENCY = "change_wifi_frequency";
    /**
     * Holds the same string as ACTION_CHANGE_WIFI_PASSWORD, so events sent with either constant
     * carry an identical action.
     */
    public static final String ACTION_VIEW_CHANGE_WIFI_PASSWORD = "change_wifi_password";
    public static final String ACTION_CHANGE_CAPTURE_INTERVAL = "change_timelapse_interval";

    public static final String ACTION_VIEW_CHANGE_TRANSFER_PROCEDURE = "change_transfer_procedure";
    public static final String LABEL_TRANSFER_PROCEDURE_COPY = "copy";
    public static final String LABEL_TRANSFER_PROCEDURE_MOVE = "move";

    public static final String ACTION_POST = "post";

    public static final String ACTION_VIEW_PHOTO_FROM_ASSETS = "view_photo_from_assets";
    public static final String ACTION_VIEW_PHOTO_FROM_PHOTOS = "view_photo_from_photos";
    public static final String ACTION_VIEW_PHOTO_FROM_DOWNLOAD = "view_photo_from_download";
    public static final String ACTION_VIEW_PHOTO_FROM_POSTVIEW = "view_photo_from_postview";
    public static final String ACTION_VIEW_MOVIE_FROM_ASSETS = "view_movie_from_assets";
    public static final String ACTION_VIEW_MOVIE_TRANSPORTED = "movie_transported";

    public static final String ACTION_LAUNCHER_THETAPLUS = "launcher_thetaplus";
    public static final String ACTION_INSTALL_THETAPLUS = "install_thetaplus";
    public static final String LABEL_INSTALL_BY_APP = "install_by_app";
    public static final String LABEL_INSTALL_BY_BROWSER = "install_by_browser";

    /**
     * RECORD_TIME_MINUTE is used below as seconds per minute: the label builders divide or take
     * the remainder by it to turn second counts into minutes.
     */
    public static final int RECORD_TIME_SECOND = 1000;
    public static final int RECORD_TIME_MINUTE = 60;

    /**
     * Keys for the interval, composite and bracket pieces that makeIntervalLabel,
     * makeCompositeLabel and getAutoBracketLabel build.
     */
    public static final String LABEL_CAPTURE_INTERVAL = "interval";
    public static final String LABEL_CAPTURE_NUMBER = "number";
    public static final String LABEL_TIMELAPSE_POST_SWITCH_ON = "post_view_on";
    public static final String LABEL_TIMELAPSE_POST_SWITCH_OFF = "post_view_off";
    public static final String LABEL_COMPOSITE_TIME = "composite_time";
    public static final String LABEL_COMPOSITE_OUTPUT = "composite_output";
    public static final String LABEL_BRACKET_CAPTURING_COUNT = "bracket_count";
    public static final String LABEL_BRACKET_CAPTURING_TOTAL_COUNT = "bracket_total_count";
    public static final String ACTION_CHANGE_CAPTURE_NUMBER = "change_timelapse_number";
    public static final String ACTION_CHANGE_IMAGE_SIZE = "change_image_size";

    public static final String ACTION_CHANGE_COMPOSITE_SHOOTING_TIME = "change_composite_shoot_time";
    public static final String ACTION_CHANGE_COMPOSITE_OUTPUT_INTERVAL = "change_composite_output_interval";

    public static final String LABEL_TWITTER_ON = "twitter";
    public static final String LABEL_FAIL_POSTING_TWITTER = "failTwitter";
    public static final String LABEL_FACEBOOK_ON = "facebook";
    public static final String LABEL_HASH_TAG_ON = "hashTag";
    public static final String ERROR_FIRMWARE_DOWNLOAD = "error from firmware_download";
    public static final String LABEL_READ_FAQ = "read_faq";
    public static final String LABEL_READ_MANUAL = "read_manual";
    public static final String ACTION_CHANGE_MODE = "change_mode";
    public static final String LABEL_READ_PRIVACY_POLICY = "read_privacy_policy";
    public static final String ACTION_SELECT_PLUGIN = "select_plugin";
    public static final String ACTION_ORDER_PLUGIN = "order_plugin";
    public static final String ACTION_SET_PLUGIN = "set_plugin";
    public static final String ACTION_START_PLUGIN = "start_plugin";
    public static final String ACTION_SETTING_TOP = "setting_top";
    public static final String ACTION_SPHEREVIEW = "sphereview";
    public static final String ACTION_PREVIEW_SELECT = "preview_select";
    public static final String LABEL_CONNECT_ON = "connect_on";
    public static final String LABEL_CONNECT_OFF = "connect_off";
    public static final String ACTION_DELETE_MY_SETTING = "deleteMySetting";
    /**
     * Keys for the pieces of makeMySettingLabel and getExposureProgramParamLabel; the
     * colon-suffixed LABEL_FILE_FORMAT gives "file_format:=" once makeLabel adds its "=".
     */
    public static final String LABEL_SHOOTING_METHOD = "shootingMethod";
    public static final String ERROR_WITH_BLUETOOTH_DISCONNECTED = "error with bluetooth disconnected";
    public static final String ERROR_WITH_NOT_SAVED_IN_DEVICE = "error with not saved in device";

    public static final String LABEL_MY_SETTING_MODE = "mySettingMode";
    public static final String LABEL_FILE_FORMAT = "file_format:";
    public static final String LABEL_SHUTTERSPEED = "shutterspeed";
    public static final String LABEL_ISOSPEED = "isospeed";
    public static final String LABEL_PRIORITY_SHUTTERSPEED = "shutterspeed:";
    public static final String LABEL_PRIORITY_ISOSPEED = "isospeed:";
    public static final String LABEL_PRIORITY_APERTURE = "aperture:";
    public static final String LABEL_APERTURE = "aperture";

    public static final String LABEL_MANUAL = "manual:";
    public static final String ACTION_SET_MY_SETTING = "setMySetting";
    public static final String ACTION_GET_MY_SETTING = "getMySetting";

    public static final String LABEL_MY_SETTING = "my_setting:";

    public static final String LABEL_AUTO = "auto:";
    public static final String LABEL_EXPOSURE = "exposure";
    public static final String LABEL_EXPOSURE_PROGRAM = "exposureProgram";
    public static final String LABEL_WHITEBALANCE = "whitebalance";
    public static final String LABEL_FILTER = "optionsetting";

    public static final String LABEL_COLOR_TEMPERATURE_ON = "color_temperature_on";
    public static final String LABEL_COLOR_TEMPERATURE_OFF = "color_temperature_off";

    /**
     * Names written by makeThetaInformationLabel before each value.
     */
    public static final String LABEL_MODEL_NAME = "ModelName";
    public static final String LABEL_FIRM_VERSION = "FirmVersion";

    public static final String ACTION_MOVIE_INFORMATION = "movie_information";
    public static final String ACTION_THETA_INFORMATION = "theta_information";

    /**
     * Sends one event under the given category and action, with the label prefixed by the camera
     * it came from. The model and firmware are read at the moment of the call, so an event sent
     * while no camera info is present carries the bare label.
     */
    public static void track(Context con, String category, String action, String label) {
        StringBuilder sb2 = new StringBuilder();
        // ThetaController.info is static, shared state; when it is null, or either field is null,
        // the prefix is skipped and the label is sent unchanged.
        InfoResponseBody inthetaInfo = ThetaController.info;
        String model = inthetaInfo == null ? null : inthetaInfo.getModel();
        String firm = inthetaInfo == null ? null : inthetaInfo.getFirmwareVersion();
        // Prefix the label with the last word of the model name and the firmware version
        if (model != null && firm != null) {
            // Only the last space-separated word of the model is kept: for model "A B C", firmware
            // "1.2" and label "execution", the sent label is "C(1.2):execution". A model with no
            // spaces is kept whole.
            String model_temp[] = model.split(" ");
            String model_ = model_temp[model_temp.length - 1];
            sb2.append(model_).append("(").append(firm).append("):");
        }
        sb2.append(label);
        label = sb2.toString();
        // Logs action and final label to the debug log before sending, so the logged text matches
        // what is sent.
        Timber.d("%s || %s", action, label);
        // A new tracker is made from the XML config on every call rather than kept in a field.
        Tracker t = GoogleAnalytics.getInstance(con).newTracker(R.xml.global_tracker);
        t.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

    /**
     * Sends one connection event: the action is "model(firmware)" and the label names the link
     * type. A null status sends nothing, but a non-null status must give a non-null firmware
     * object, because it is dereferenced at once.
     */
    public static void connect(Context con, ThetaConnectStatus mStatus) {
        if (mStatus == null) {
            return;
        }
        StringBuilder sb2 = new StringBuilder();
        sb2.append(mStatus.getModelName());
        sb2.append("(").append(mStatus.getCameraFirmVersion().getFirmwareVersion()).append(")");
        StringBuilder sb3 = new StringBuilder();
        sb3.append("ConnectionType");
        // AP is checked before CL, so a status that reports both is labelled AP. The five possible
        // labels are "ConnectionType(AP)", "(AP+BLE)", "(CL)", "(CL+BLE)", and
        // "ConnectionType(BLE)" when neither AP nor CL is reported; that last branch does not
        // check isConnectedBle.
        if (mStatus.isConnectedApMode()) {
            sb3.append("(AP");
            if (mStatus.isConnectedBle()) {
                sb3.append("+BLE");
            }
            sb3.append(")");
        } else if (mStatus.isConnectedClMode()) {
            sb3.append("(CL");
            if (mStatus.isConnectedBle()) {
                sb3.append("+BLE");
            }
            sb3.append(")");
        } else {
            sb3.append("(BLE)");
        }
        // This method does not go through track, so the label gets no model/firmware prefix and is
        // not logged.
        Tracker t = GoogleAnalytics.getInstance(con).newTracker(R.xml.global_tracker);
        t.send(new HitBuilders.EventBuilder()
                .setCategory(CATEGORY_CONNECT_ACTION)
                .setAction(sb2.toString())
                .setLabel(sb3.toString())
                .build());
    }

    /**
     * Joins the pieces in list order with one space, e.g. ["exposure=0.3", "whitebalance=auto"]
     * gives "exposure=0.3 whitebalance=auto". Pieces that were themselves joined here come out as
     * more space-separated words.
     */
    public static String makeTrackLabel(List<String> trackLabelList) {
        return StringUtils.join(SEPARATOR, trackLabelList.toArray(new String[trackLabelList.size()]));
    }

    /**
     * Builds "name=value", e.g. ("exposureDelay", "10s") gives "exposureDelay=10s". StringBuilder
     * writes a null name or value as the text "null".
     */
    public static String makeLabel( String name , String value) {
        StringBuilder exposureSb = new StringBuilder();
        exposureSb.append( name );
        exposureSb.append("=").append( value );
        return exposureSb.toString();
    }

    /**
     * Same "name=value" form for an int, e.g. ("number", 5) gives "number=5".
     */
    public static String makeLabel( String name , int value) {
        StringBuilder exposureSb = new StringBuilder();
        exposureSb.append( name );
        exposureSb.append("=").append( value);
        return exposureSb.toString();
    }

    /**
     * Same form for a double; Java's default double text is used, so 0.3 gives "x=0.3" and 1.0
     * gives "x=1.0".
     */
    public static String makeLabel( String name , double value) {
        StringBuilder exposureSb = new StringBuilder();
        exposureSb.append( name );
        exposureSb.append("=").append( value);
        return exposureSb.toString();

    }

    /**
     * Takes seconds. Below 60 the value is shown as is, e.g. 45 gives "45(s)"; from 60 up, whole
     * minutes are shown and the remainder is dropped, e.g. 150 gives "2(m)".
     */
    public static String makeVideoTimeLabel(int videoTime) {
        String videoLabel = (videoTime < RECORD_TIME_MINUTE) ?
                videoTime + "(s)" :
                videoTime / RECORD_TIME_MINUTE + "(m)";
        return videoLabel;
    }

    /**
     * Splits seconds into minutes and the remaining seconds, e.g. 125 gives "2m5s", 60 gives
     * "1m0s" and 0 gives "0m0s".
     */
    public static String makeIntervalTimeLabel(int intervalTime) {

        int minute = intervalTime / RECORD_TIME_MINUTE;
        int second = intervalTime % RECORD_TIME_MINUTE;
        String intervalLabel = minute + "m" + second + "s";

        return intervalLabel;
    }

    /**
     * Leaves out any part that is zero or negative: (1, 30) gives "1h30m", (2, 0) gives "2h", and
     * (0, 0) gives an empty string.
     */
    public static String makeCompositeShootingTimeLabel(int hour, int minute) {

        StringBuilder sb = new StringBuilder();

        if (hour > 0) {
            sb.append(hour);
            sb.append("h");
        }
        if (minute > 0) {
            sb.append(minute);
            sb.append("m");
        }

        return sb.toString();
    }

    /**
     * Takes seconds and shows whole minutes, e.g. 600 gives "10m" and 30 gives "0m"; zero or
     * negative gives "OFF".
     */
    public static String makeCompositeOutputIntervalLabel(int outputTime) {
        StringBuilder sb = new StringBuilder();

        if (outputTime > 0) {
            sb.append(outputTime / RECORD_TIME_MINUTE);
            sb.append("m");
        } else {
            sb.append("OFF");
        }

        return sb.toString();
    }

    /**
     * Seconds of delay, e.g. 10 gives "exposureDelay=10s".
     */
    public static String makeSelfTimerLabel(int selfTimer) {
        String selfTimerLabel = selfTimer + "s";
        return makeLabel(LABEL_EXPOSURE_DELAY, selfTimerLabel);
    }

    public static String makePowerOffLabel(int powerOff) {
        // 65535 means auto power off is disabled
        String powerOffLabel = (powerOff != 65535) ? powerOff / 3600 + "(h)" : "OFF";
        return powerOffLabel;
    }

    public static String makeIsoAutoHighLimitLabel(int isoAutoHighLimit) {
        return makeLabel(LABEL_ISO_AUTO_LIMIT, isoAutoHighLimit);
    }

    public static String makeVideoStitchLabel(AppVideoStitching appVideoStitching) {
        return makeLabel(LABEL_VIDEO_STITCH, appVideoStitching.getValue());
    }

    public static String makeMicGainLabel(AppMicGain appMicGain) {
        return makeLabel(LABEL_MIC_GAIN, appMicGain.getValue());
    }

    public static String makeBitrateLabel(AppBitrate appBitrate) {
        return makeLabel(LABEL_MIC_GAIN, appBitrate.getValue());

    }

    /**
     * Gives "FirmVersion = <firmware>, ModelName = <model>", with spaces around "=", unlike
     * makeLabel.
     */
    public static String makeThetaInformationLabel(String fairVersion, String modelName) {
        StringBuilder exposureSb = new StringBuilder();
        exposureSb.append( LABEL_FIRM_VERSION );
        exposureSb.append(" = ").append( fairVersion );
        exposureSb.append( ", " );
        exposureSb.append( LABEL_MODEL_NAME );
        exposureSb.append(" = ").append( modelName );
        return exposureSb.toString();

    }

    /**
     * Joins size and bitrate with the multiplication sign (×), not the letter x, e.g.
     * "<size>×<bitrate>".
     */
    public static String makePixelLabel(String movieSize, String bitrate ) {
        StringBuilder exposureSb = new StringBuilder();
        exposureSb.append( movieSize );
        exposureSb.append( "×" ).append( bitrate );
        return exposureSb.toString();

    }

    /**
     * Exposure compensation always comes first; the filter piece is added only when filter is
     * non-null, giving "exposure=… optionsetting=…".
     */
    public static String makeAutoModeLabel(AppExposureCompensation exposureCompensation, AppFilterOption filter) {
        List<String> trackLabelList = new ArrayList<>();
        trackLabelList.add(getExposureCompensationLabel(exposureCompensation));
        if(filter != null) {
            trackLabelList.add(getFilterLabel(filter));
        }
        return makeTrackLabel(trackLabelList);
    }

    /**
     * Order is compensation, white balance, shutter speed. The Context is needed only for shutter
     * speed, which getShutterSpeedLabel renders through toString(con).
     */
    public static String makeShutterSpeedModeLabel(Context con, AppExposureCompensation exposureCompensation, String colorTemperature, AppShutterSpeed appShutterSpeed) {
        List<String> trackLabelList = new ArrayList<>();
        trackLabelList.add(getExposureCompensationLabel(exposureCompensation));
        trackLabelList.add(getWhiteBalanceLabel(colorTemperature));
        trackLabelList.add(getShutterSpeedLabel(con,appShutterSpeed));
        return makeTrackLabel(trackLabelList);
    }

    /**
     * Same order as the shutter variant, with the still-image ISO as the last piece.
     */
    public static String makeShootingIsoSpeedModeLabel(AppExposureCompensation exposureCompensation, String colorTemperature, AppShootingIsoSpeed appShootingIsoSpeed) {
        List<String> trackLabelList = new ArrayList<>();
        trackLabelList.add(getExposureCompensationLabel(exposureCompensation));
        trackLabelList.add(getWhiteBalanceLabel(colorTemperature));
        trackLabelList.add(getShootingIsoSpeedLabel(appShootingIsoSpeed));
        return makeTrackLabel(trackLabelList);
    }

    /**
     * Same order, with the video ISO type as the last piece; getMovieIsoSpeedLabel uses the same
     * "isospeed" key as the still-image variant.
     */
    public static String makeMovieIsoSpeedModeLabel(AppExposureCompensation exposureCompensation, String colorTemperature, AppVideoIsoSpeed movieIsoSpeed) {
        List<String> trackLabelList = new ArrayList<>();
        trackLabelList.add(getExposureCompensationLabel(exposureCompensation));
        trackLabelList.add(getWhiteBalanceLabel(colorTemperature));
        trackLabelList.add(getMovieIsoSpeedLabel(movieIsoSpeed));
        return makeTrackLabel(trackLabelList);
    }

    /**
     * Same order, ending with the aperture piece.
     */
    public static String makeApertureModeLabel(AppExposureCompensation exposureCompensation, String colorTemperature, AppApertureValue appApertureValue) {
        List<String> trackLabelList = new ArrayList<>();
        trackLabelList.add(getExposureCompensationLabel(exposureCompensation));
        trackLabelList.add(getWhiteBalanceLabel(colorTemperature));
        trackLabelList.add(getApertureLabel(appApertureValue));
        return makeTrackLabel(trackLabelList);
    }

    /**
     * Manual order is shutter, ISO, white balance, with no exposure compensation because exposure
     * is set directly.
     */
    public static String makeShootingManualModeLabel(Context con, AppShutterSpeed appShutterSpeed, AppShootingIsoSpeed appShootingIsoSpeed, String colorTemperature) {
        List<String> trackLabelList = new ArrayList<>();
        trackLabelList.add(getShutterSpeedLabel(con,appShutterSpeed));
        trackLabelList.add(getShootingIsoSpeedLabel(appShootingIsoSpeed));
        trackLabelList.add(getWhiteBalanceLabel(colorTemperature));
        return makeTrackLabel(trackLabelList);
    }

    /**
     * Same as the four-argument form, with aperture added as the first piece;
     * getExposureProgramParamLabel calls this form.
     */
    public static String makeShootingManualModeLabel(Context con, AppApertureValue appApertureValue, AppShutterSpeed appShutterSpeed, AppShootingIsoSpeed appShootingIsoSpeed, String colorTemperature) {
        List<String> trackLabelList = new ArrayList<>();
        trackLabelList.add(getApertureLabel(appApertureValue));
        trackLabelList.add(getShutterSpeedLabel(con,appShutterSpeed));
        trackLabelList.add(getShootingIsoSpeedLabel(appShootingIsoSpeed));
        trackLabelList.add(getWhiteBalanceLabel(colorTemperature));
        return makeTrackLabel(trackLabelList);
    }

    /**
     * Video manual label: shutter, video ISO, white balance.
     */
    public static String makeMovieManualModeLabel(Context con, AppShutterSpeed appShutterSpeed, AppVideoIsoSpeed movieIsoSpeed, String colorTemperature) {
        List<String> trackLabelList = new ArrayList<>();
        trackLabelList.add(getShutterSpeedLabel(con,appShutterSpeed));
        trackLabelList.add(getMovieIsoSpeedLabel(movieIsoSpeed));
        trackLabelList.add(getWhiteBalanceLabel(colorTemperature));
        return makeTrackLabel(trackLabelList);
    }

    /**
     * Video manual label with aperture first; getExposureProgramParamLabel calls this form for
     * FULL_MANUAL when using is false.
     */
    public static String makeMovieManualModeLabel(Context con, AppApertureValue appApertureValue, AppShutterSpeed appShutterSpeed, AppVideoIsoSpeed movieIsoSpeed, String colorTemperature) {
        List<String> trackLabelList = new ArrayList<>();
        trackLabelList.add(getApertureLabel(appApertureValue));
        trackLabelList.add(getShutterSpeedLabel(con,appShutterSpeed));
        trackLabelList.add(getMovieIsoSpeedLabel(movieIsoSpeed));
        trackLabelList.add(getWhiteBalanceLabel(colorTemperature));
        return makeTrackLabel(trackLabelList);
    }

    /**
     * Describes a saved set of options as one flat label. `using` picks the mode: true is "image",
     * false is "movie". Mode, file format and self-timer pieces come first in both modes. For
     * image, the shooting method and its pieces follow; for movie, max recordable time and then
     * the exposure program pieces follow. options and its file format must be non-null, because
     * both are dereferenced.
     */
    public static String makeMySettingLabel(Context con, boolean using, Options options) {
        List<String> trackLabelList = new ArrayList<>();
        trackLabelList.add(getMySettingMode(using));
        FileFormat fileFormat = options.getFileFormat();
        trackLabelList.add(getFileFormatLabel(fileFormat));
        // The delay is mapped through AppExposureDelay and back to seconds before labelling, so
        // the label shows that type's value, not the raw option.
        AppExposureDelay delayValue = AppExposureDelay.getFromValue(options.getExposureDelay());
        trackLabelList.add(GoogleAnalyticsTracking.makeSelfTimerLabel(delayValue.getExposureDelay()));
        if(using){
            AppShootingMethod appShootingMethod = AppShootingMethod.getFromValue(options.getShootingMethod());
            trackLabelList.add(getShootingMethod(appShootingMethod));
            // NORMAL and SELF_TIMER share one branch. INTERVAL and COMPOSITE add their own pieces
            // after the exposure program. BRACKET puts its bracket list in place of the exposure
            // program, because each bracket carries its own exposure values. Any other method adds
            // nothing more.
            switch (appShootingMethod){
                case NORMAL:
                case SELF_TIMER:
                    trackLabelList.add(getExposureProgramParamLabel(con,using,options));
                    break;
                case INTERVAL:
                    trackLabelList.add(getExposureProgramParamLabel(con,using,options));
                    AppCaptureInterval appCaptureInterval = AppCaptureInterval.getFromValue(options.getCaptureInterval());
                    // Note the different factory name on AppCaptureNumber (getFormValue), unlike
                    // the getFromValue used everywhere else here.
                    AppCaptureNumber appCaptureNumber = AppCaptureNumber.getFormValue(options.getCaptureNumber());
                    trackLabelList.add(GoogleAnalyticsTracking.makeIntervalLabel(appCaptureInterval,appCaptureNumber));
                    break;
                case COMPOSITE:
                    trackLabelList.add(getExposureProgramParamLabel(con,using,options));
                    AppCompositeShootingTime compositeShootingTime = AppCompositeShootingTime.getFromValue(options.getCompositeShootingTime());
                    AppCompositeOutputInterval appCompositeOutputInterval = AppCompositeOutputInterval.getFromValue(options.getCompositeShootingOutputInterval());
                    trackLabelList.add(GoogleAnalyticsTracking.makeCompositeLabel(compositeShootingTime,appCompositeOutputInterval));

                    break;
                case BRACKET:
                    AppAutoBracket appAutoBracket = AppAutoBracket.getFromValue(options.getAutoBracket());
                    trackLabelList.add(getAutoBracketLabel(appAutoBracket));

                    break;
                default:
                    break;
            }
        }else{
            // Movie mode has no shooting-method branch; the max recordable time, in whole minutes,
            // comes before the exposure program.
            AppMaxRecordableTime maxRecordableTime = AppMaxRecordableTime.getFromValue(options.getMaxRecordableTime());
            trackLabelList.add(getMaxRecordableLabel(maxRecordableTime));
            trackLabelList.add(getExposureProgramParamLabel(con, using, options));
        }
        return makeTrackLabel(trackLabelList);
    }
    /**
     * Returns "exposureProgram=…" followed by the pieces that program uses. The same raw ISO
     * option is read as a still or a video ISO type depending on `using`. Programs not listed here
     * give only the program piece.
     */
    private static String getExposureProgramParamLabel(Context con,boolean using,Options options) {
        List<String> trackLabelList = new ArrayList<>();
        AppExposureProgram exposureProgram = AppExposureProgram.getFromValue(options.getExposureProgram());
        trackLabelList.add(getExposureProgramLabel(exposureProgram));
        switch (exposureProgram){
            case AUTO:
                // exposureCompensation, filter, whiteBalance, appApertureValue and shutterSpeed
                // are declared in earlier cases and reused by later ones, because all cases share
                // one switch scope. Moving or removing an earlier case's declaration stops the
                // later cases from compiling.
                AppExposureCompensation exposureCompensation = AppExposureCompensation.getFromValue(options.getExposureCompensation());
                AppFilterOption filter = AppFilterOption.getFromValue(options.getFilter());
                trackLabelList.add(GoogleAnalyticsTracking.makeAutoModeLabel(exposureCompensation,filter));
                break;
            case PRIORITY_APERTURE:
                exposureCompensation = AppExposureCompensation.getFromValue(options.getExposureCompensation());
                AppWhiteBalance whiteBalance = AppWhiteBalance.getFromValue(options.getWhiteBalance());
                AppApertureValue appApertureValue = AppApertureValue.getFromValue(options.getApertureValue());
                // The white balance is passed as its value string, and getWhiteBalanceLabel writes
                // it under the "whitebalance" key.
                trackLabelList.add(GoogleAnalyticsTracking.makeApertureModeLabel(exposureCompensation,whiteBalance.getValue(),appApertureValue));
                break;
            case PRIORITY_SHUTTER:
                exposureCompensation = AppExposureCompensation.getFromValue(options.getExposureCompensation());
                whiteBalance = AppWhiteBalance.getFromValue(options.getWhiteBalance());
                AppShutterSpeed shutterSpeed = AppShutterSpeed.getFromValue(options.getShutterSpeed());
                trackLabelList.add(GoogleAnalyticsTracking.makeShutterSpeedModeLabel(con,exposureCompensation,whiteBalance.getValue(),shutterSpeed));
                break;
            case PRIORITY_ISO:
                exposureCompensation = AppExposureCompensation.getFromValue(options.getExposureCompensation());
                whiteBalance = AppWhiteBalance.getFromValue(options.getWhiteBalance());
                // `using` is true for image settings, so ISO is read as a still-image speed;
                // otherwise it is read as a video speed.
                if(using){
                    AppShootingIsoSpeed isoSpeed = AppShootingIsoSpeed.getFromValue(options.getIso());
                    trackLabelList.add(GoogleAnalyticsTracking.makeShootingIsoSpeedModeLabel(exposureCompensation, whiteBalance.getValue(), isoSpeed));
                }else{
                    AppVideoIsoSpeed movieIsoSpeed = AppVideoIsoSpeed.getFromValue(options.getIso());
                    trackLabelList.add(GoogleAnalyticsTracking.makeMovieIsoSpeedModeLabel(exposureCompensation, whiteBalance.getValue(), movieIsoSpeed));
                }
                break;
            // Full manual has no exposure compensation piece, and it uses the five-argument manual
            // builders, which put aperture first.
            case FULL_MANUAL:
                appApertureValue = AppApertureValue.getFromValue(options.getApertureValue());
                shutterSpeed = AppShutterSpeed.getFromValue(options.getShutterSpeed());
                whiteBalance = AppWhiteBalance.getFromValue(options.getWhiteBalance());
                if(using){
                    AppShootingIsoSpeed isoSpeed = AppShootingIsoSpeed.getFromValue(options.getIso());
                    trackLabelList.add(GoogleAnalyticsTracking.makeShootingManualModeLabel(con, appApertureValue, shutterSpeed, isoSpeed, whiteBalance.getValue()));
                }else{
                    AppVideoIsoSpeed movieIsoSpeed = AppVideoIsoSpeed.getFromValue(options.getIso());
                    trackLabelList.add(GoogleAnalyticsTracking.makeMovieManualModeLabel(con, appApertureValue, shutterSpeed, movieIsoSpeed, whiteBalance.getValue()));
                }
                break;
            default:
                break;
        }

        return makeTrackLabel(trackLabelList);
    }

    private static String getShootingMethod(AppShootingMethod shootingMethod) {
        String label = makeLabel(LABEL_SHOOTING_METHOD, shootingMethod.getValue());
        return label;
    }

    /**
     * Gives "mySettingMode=image" when using is true, otherwise "mySettingMode=movie".
     */
    private static String getMySettingMode(boolean using) {
        String mode = using ? "image" : "movie";
        return makeLabel(LABEL_MY_SETTING_MODE, mode);
    }

    /**
     * Uses the program's toString() rather than a getValue() like the other getters, so the label
     * text depends on how AppExposureProgram renders itself.
     */
    private static String getExposureProgramLabel(AppExposureProgram exposureProgram) {
        return makeLabel(LABEL_EXPOSURE_PROGRAM, exposureProgram.toString());
    }

    private static String getExposureCompensationLabel(AppExposureCompensation ev) {
        return makeLabel(LABEL_EXPOSURE, ev.getValue());
    }

    private static String getFilterLabel(AppFilterOption filterOption) {
        return makeLabel(LABEL_FILTER, filterOption.getValue());
    }

    private static String getWhiteBalanceLabel(String whiteBalance) {
        return makeLabel(LABEL_WHITEBALANCE, whiteBalance);
    }

    /**
     * Shutter speed is the only piece rendered with a Context, which is why Context is passed down
     * through the shutter and manual builders.
     */
    private static String getShutterSpeedLabel(Context con,AppShutterSpeed shutterSpeed) {
        return makeLabel(LABEL_SHUTTERSPEED, shutterSpeed.toString(con));
    }

    /**
     * Still and video ISO both write under the same "isospeed" key, so the mode piece is what
     * tells them apart in a report.
     */
    private static String getShootingIsoSpeedLabel(AppShootingIsoSpeed isoSpeed) {
        return makeLabel(LABEL_ISOSPEED, isoSpeed.getIsoSpeed());
    }

    private static String getMovieIsoSpeedLabel(AppVideoIsoSpeed isoSpeed) {
        return makeLabel(LABEL_ISOSPEED, isoSpeed.getIsoSpeed());
    }

    private static String getApertureLabel(AppApertureValue appApertureValue) {
        return makeLabel(LABEL_APERTURE, appApertureValue.getValue());
    }

    /**
     * Gives "file_format:=<type>,<width>*<height>". The doubled punctuation comes from
     * LABEL_FILE_FORMAT ending in a colon.
     */
    private static String getFileFormatLabel(FileFormat fileFormat) {
        return makeLabel(LABEL_FILE_FORMAT, fileFormat.getType()+","+fileFormat.getWidth()+"*"+fileFormat.getHeight());
    }

    /**
     * Seconds shown as whole minutes, with the remainder dropped, e.g. 1500 gives "max
     * recordable=25m".
     */
    private static String getMaxRecordableLabel(AppMaxRecordableTime maxRecordableTime) {
        return makeLabel(LABEL_MAX_RECORDABLE_TIME, maxRecordableTime.getSeconds()/RECORD_TIME_MINUTE+"m");
    }

    /**
     * Keeps only plugins whose isBoot() is true and joins their names with spaces in list order. A
     * list with no such plugins gives a label with no names.
     */
    public static String makeSelectedPluginLabel(Context con, List<Plugins> pluginList) {
        List<String> trackNameList = new ArrayList<>();
        for (Plugins mPlugin : pluginList) {
            if (mPlugin.isBoot()) {
                trackNameList.add(mPlugin.getPluginName());
            }
        }
        return makeTrackLabel(trackNameList);
    }

    /**
     * Gives "interval=<m>m<s>s number=<n>", e.g. "interval=1m5s number=10" for an interval value
     * of 65 seconds.
     */
    public static String makeIntervalLabel(AppCaptureInterval appCaptureInterval, AppCaptureNumber appCaptureNumber) {
        List<String> trackNameList = new ArrayList<>();
        trackNameList.add(getCaptureIntervalLabel(appCaptureInterval));
        trackNameList.add(getCaptureNumberLabel(appCaptureNumber));
        return makeTrackLabel(trackNameList);
    }

    /**
     * The interval value is read as seconds and formatted by makeIntervalTimeLabel.
     */
    public static String getCaptureIntervalLabel(AppCaptureInterval captureInterval) {
        return makeLabel(LABEL_CAPTURE_INTERVAL, makeIntervalTimeLabel(captureInterval.getValue()));
    }

    public static String getCaptureNumberLabel(AppCaptureNumber captureNumber) {
        return makeLabel(LABEL_CAPTURE_NUMBER, captureNumber.getValue());
    }


    /**
     * Gives "composite_time=<time> composite_output=<interval>", e.g. "composite_time=1h30m
     * composite_output=10m" for 1 h 30 min and an interval of 600 s.
     */
    public static String makeCompositeLabel(AppCompositeShootingTime compositeShootingTime, AppCompositeOutputInterval appCompositeOutputInterval) {
        List<String> trackNameList = new ArrayList<>();
        trackNameList.add(getCompositeShootingTime(compositeShootingTime));
        trackNameList.add(makeCaptureNumberLabel(appCompositeOutputInterval));
        return makeTrackLabel(trackNameList);
    }

    /**
     * An hour and minute of zero give "composite_time=" with an empty value, since
     * makeCompositeShootingTimeLabel leaves both parts out.
     */
    public static String getCompositeShootingTime(AppCompositeShootingTime compositeShootingTime) {
        return makeLabel(LABEL_COMPOSITE_TIME, makeCompositeShootingTimeLabel(compositeShootingTime.getHour(), compositeShootingTime.getMinute()));
    }

    /**
     * Values of zero or below give "composite_output=OFF".
     */
    public static String makeCaptureNumberLabel(AppCompositeOutputInterval appCompositeOutputInterval) {
        return makeLabel(LABEL_COMPOSITE_OUTPUT, makeCompositeOutputIntervalLabel(appCompositeOutputInterval.getValue()));
    }

    /**
     * Starts with "bracket_total_count=N", then, for each bracket from index 0, "bracket_count=i"
     * followed by that bracket's settings. For two brackets without full parameters:
     * "bracket_total_count=2 bracket_count=0 shutterspeed=… isospeed=… whitebalance=…
     * bracket_count=1 …". getBracketParameters() must hold at least getBracketNumber() entries, or
     * get(i) throws.
     */
    public static String getAutoBracketLabel(AppAutoBracket appAutoBracket) {
        List<String> trackNameList = new ArrayList<>();
        trackNameList.add(makeLabel(LABEL_BRACKET_CAPTURING_TOTAL_COUNT, appAutoBracket.getBracketNumber()));
        for(int i = 0; i< appAutoBracket.getBracketNumber();i++) {
            trackNameList.add(makeLabel(LABEL_BRACKET_CAPTURING_COUNT, i));
            // With full parameters, the aperture piece goes between ISO and white balance;
            // otherwise it is left out.
            if(appAutoBracket.isFullParameter()) {
                trackNameList.add(makeLabel(LABEL_SHUTTERSPEED, appAutoBracket.getBracketParameters().get(i).getShutterSpeed()));
                trackNameList.add(makeLabel(LABEL_ISOSPEED, appAutoBracket.getBracketParameters().get(i).getIso()));
                trackNameList.add(makeLabel(LABEL_APERTURE, appAutoBracket.getBracketParameters().get(i).getAperture()));
                trackNameList.add(makeLabel(LABEL_WHITEBALANCE, appAutoBracket.getBracketParameters().get(i).getColorTemperature()));
            }else{
                trackNameList.add(makeLabel(LABEL_SHUTTERSPEED, appAutoBracket.getBracketParameters().get(i).getShutterSpeed()));
                trackNameList.add(makeLabel(LABEL_ISOSPEED, appAutoBracket.getBracketParameters().get(i).getIso()));
                trackNameList.add(makeLabel(LABEL_WHITEBALANCE, appAutoBracket.getBracketParameters().get(i).getColorTemperature()));
            }
        }
        return makeTrackLabel(trackNameList);
    }

    /**
     * Gives "visibility_reduction=<value>" from the setting's getValue().
     */
    public static String makevisibilityReductionLabel(AppVisibilityReduction visibilityReductionValue) {
        return makeLabel(LABEL_VISIBILITY_REDUCTION, visibilityReductionValue.getValue());
    }

}
