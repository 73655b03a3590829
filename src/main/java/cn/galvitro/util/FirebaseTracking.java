/*
 * Sends analytics events to Firebase and builds the labels attached to them. Every report goes
 * through track, which passes an event name from the EVENT_ constants and a Bundle keyed by the
 * PARAM_ constants to FirebaseAnalytics. connect builds and sends the connect_action event itself.
 * The make methods only return strings for callers to send: the image size, a compact settings
 * label, a bucketed recording time, and the event for a gallery filter. No state is kept between
 * calls.
 */
package cn.galvitro.util;

import android.content.Context;
import android.os.Bundle;

import cn.galvitro.camera.settingvalue.AppExposureDelay;
import cn.galvitro.camera.settingvalue.AppExposureProgram;
import cn.galvitro.camera.settingvalue.AppFunction;
import cn.galvitro.entity.CameraFirmVersion;
import cn.galvitro.entity.Filter;
import cn.galvitro.entity.ThetaConnectStatus;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.galvitro.thetalibrary.http.entity.FileFormat;
import com.galvitro.thetalibrary.http.entity.Options;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class FirebaseTracking {

    /**
     * Event names passed by track to FirebaseAnalytics.logEvent. The string value, not the
     * constant's name, is what gets logged, so changing a value makes reports treat it as a
     * different event. Some values use mixed case, for example "share_image_to_Twitter_success".
     */
    public static final String EVENT_OPEN_CAPTURE_VIEW_CONTROLLER = "open_capture_view_controller";
    public static final String EVENT_TAKE_PICTURE = "take_picture";
    public static final String EVENT_VOLUME_SHUTTER = "volume_shutter";
    public static final String EVENT_START_RECORDING = "start_recording";
    public static final String EVENT_STOP_RECORDING = "stop_recording";
    public static final String EVENT_MOVIE_LENGTH = "movie_length";
    public static final String EVENT_RECORDING_TIME = "recording_time";
    public static final String EVENT_START_COMPOSITE = "start_composite";
    public static final String EVENT_STOP_COMPOSITE = "stop_composite";
    public static final String EVENT_START_INTERVAL = "start_interval";
    public static final String EVENT_STOP_INTERVAL = "stop_interval";
    public static final String EVENT_START_BRACKET = "start_bracket";
    public static final String EVENT_STOP_BRACKET = "stop_bracket";
    public static final String EVENT_EXIF_SHOW = "exif_show";
    public static final String EVENT_FAVORITE_ADD = "favorite_add";
    public static final String EVENT_FAVORITE_REMOVE = "favorite_remove";
    public static final String EVENT_FILTER_ALL = "filter_all";
    public static final String EVENT_FILTER_IMAGE = "filter_image";
    public static final String EVENT_FILTER_MOVIE = "filter_movie";
    public static final String EVENT_FILTER_FAVORITE = "filter_favorite";
    public static final String EVENT_LIST_ALL = "list_all";
    public static final String EVENT_CONNECT_ACTION = "connect_action";
    public static final String EVENT_THUMBNAIL_RESET = "thumbnail_reset";
    public static final String EVENT_THUMBNAIL_CUSTOMIZED = "thumbnail_customized";
    public static final String EVENT_CHANGE_OFF_DELAY = "change_off_delay";
    public static final String EVENT_SHARE_IMAGE = "share_image";
    public static final String EVENT_SHARE_IMAGE_TO_TWITTER_SUCCESS = "share_image_to_Twitter_success";
    public static final String EVENT_SHARE_IMAGE_TO_TWITTER_FAIL = "share_image_to_Twitter_fail";
    public static final String EVENT_SHARE_MOVIE = "share_movie";
    public static final String EVENT_EDIT_WITH_THETA_PLUS = "edit_with_theta_plus";
    public static final String EVENT_EDIT_IMAGE_WITH_THETA_PLUS = "edit_image_with_theta_plus";
    public static final String EVENT_FROM_THETA_PLUS = "share_from_THETAPlus";
    public static final String EVENT_STORE_REVIEW = "store_review";
    public static final String EVENT_FW_DOWNLOAD_START = "fw_download_start";
    public static final String EVENT_FW_DOWNLOAD_SUCCEEDED = "fw_download_succeeded";
    public static final String EVENT_FW_DOWNLOAD_FAILED = "fw_download_failed";
    public static final String EVENT_FW_DOWNLOAD_CANCELLED = "fw_download_cancelled";
    public static final String EVENT_FW_UPLOAD_START = "fw_upload_start";
    public static final String EVENT_FW_UPLOAD_SUCCEEDED = "fw_upload_succeeded";
    public static final String EVENT_FW_UPLOAD_FAILED = "fw_upload_failed";
    public static final String EVENT_FW_UPLOAD_CANCELLED = "fw_upload_cancelled";
    public static final String EVENT_PRESENTATION_MODE_NORMAL = "presentation_mode_normal";
    public static final String EVENT_PRESENTATION_MODE_VR_ONE = "presentation_mode_VR_one";
    public static final String EVENT_PRESENTATION_MODE_VR_TWO = "presentation_mode_VR_two";
    public static final String EVENT_STITCHING_ENABLED = "stitching_enabled";
    public static final String EVENT_STITCHING_DISABLED = "stitching_disabled";
    public static final String EVENT_TOP_BOTTOM_CORRECTION_APPLIED = "top_bottom_correction_applied";
    public static final String EVENT_TOP_BOTTOM_CORRECTION_NOT_APPLIED = "top_bottom_correction_not_applied";
    public static final String EVENT_VISIBILITY_REDUCTION_ENABLED = "visibility_reduction_enabled";
    public static final String EVENT_VISIBILITY_REDUCTION_DISABLED = "visibility_reduction_disabled";
    public static final String EVENT_MYSETTING_REGISTERED = "mysetting_registered";
    public static final String EVENT_MYSETTING_LOADED = "mysetting_loaded";
    public static final String EVENT_MYSETTING_DELETED = "mysetting_deleted";
    public static final String EVENT_WIFI_PASSWORD_CHANGED = "wifi_password_changed";
    public static final String EVENT_POST_YOUTUBE_SUCCEED = "post_youtube_succeed";
    public static final String EVENT_POST_YOUTUBE_CANCELLED = "post_youtube_cancelled";
    public static final String EVENT_POST_YOUTUBE_FAILED = "post_youtube_failed";
    public static final String EVENT_MENU_BUTTON_TAPPED = "menu_button_tapped";
    public static final String EVENT_PLUGIN_OPEN_WEBUI = "plugin_open_webui";
    public static final String EVENT_PLUGIN_ORDER_CHANGED = "plugin_order_changed";
    public static final String EVENT_PLUGIN_BOOT_FAILED = "plugin_boot_failed";
    public static final String EVENT_PLUGIN_BOOT_SUCCESS = "plugin_boot_success";
    public static final String EVENT_SHUTTER_TAB_TAPPED = "shutter_tab_tapped";
    public static final String EVENT_TRIM_SUCCEEDED = "trim_succeeded";
    public static final String EVENT_TRIM_FAILED = "trim_failed";
    public static final String EVENT_TRANSPORT_COMPLETED = "transport_completed";
    public static final String EVENT_TRANSPORT_CANCELLED = "transport_cancelled";
    public static final String EVENT_TRANSPORT_START = "transport_start";
    public static final String EVENT_TRANSFER_METHOD_MOVE = "transfer_method_move";
    public static final String EVENT_TRANSFER_METHOD_COPY = "transfer_method_copy";
    public static final String EVENT_IMPORT = "import";

    /**
     * Keys for the event parameter Bundle. As with the event names, the string value is what gets
     * logged. connect puts its connection type label under PARAM_MODEL.
     */
    public static final String PARAM_MODEL = "model";
    public static final String PARAM_POSTVIEW = "post";
    public static final String PARAM_VIEW = "view";
    public static final String PARAM_SIZE = "size";
    public static final String PARAM_TIME = "time";
    public static final String PARAM_SHOTS = "shots";
    public static final String PARAM_TOTAL = "total";
    public static final String PARAM_OFF_DELAY = "offDelay";
    public static final String PARAM_ORDER = "order";
    public static final String PARAM_INTERVAL = "interval";
    public static final String PARAM_NAME = "name";
    public static final String PARAM_DATA = "data";
    public static final String PARAM_ACTIVITY_TYPE = "activityType";

    public static void track(Context context, String event, Bundle bundle) {
        // The instance is fetched on every call rather than kept in a field, so callers only need
        // a Context. The bundle goes to logEvent exactly as given.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.logEvent(event, bundle);
    }

    public static void connect(Context context, ThetaConnectStatus status) {

        StringBuilder sb = new StringBuilder();
        // A null status sends no event at all.
        if (status != null) {

            sb.append(status.getModelName())
                    .append("(")
                    .append(status.getCameraFirmVersion().getFirmwareVersion())
                    .append(")");

            // AP takes precedence over CL when both report connected, and "+BLE" is added only
            // inside those two cases. With neither, the label is "ConnectionType(BLE)" no matter
            // what isConnectedBle returns. For example, AP with BLE gives "ConnectionType(AP+BLE)"
            // and CL alone gives "ConnectionType(CL)".
            StringBuilder sbConnectionType = new StringBuilder();
            sbConnectionType.append("ConnectionType");

            if (status.isConnectedApMode()) {
                sbConnectionType.append("(AP");
                if (status.isConnectedBle()) {
                    sbConnectionType.append("+BLE");
                }
                sbConnectionType.append(")");
            } else if (status.isConnectedClMode()) {
                sbConnectionType.append("(CL");
                if (status.isConnectedBle()) {
                    sbConnectionType.append("+BLE");
                }
                sbConnectionType.append(")");
            } else {
                sbConnectionType.append("(BLE)");
            }

            Bundle bundle = new Bundle();
            // The connection type label is the only parameter in the bundle, stored under
            // PARAM_MODEL and sent as connect_action.
            bundle.putString(PARAM_MODEL, sbConnectionType.toString());
            track(context, FirebaseTracking.EVENT_CONNECT_ACTION, bundle);
        }
    }

    public static String makeSize(Options options) {
        // Formats the file format's width and height with the default locale as "width x height",
        // so 5376 and 2688 give "5376 x 2688".
        FileFormat fileFormat = options.getFileFormat();
        String size = String.format(Locale.getDefault(),
                "%d x %d",
                fileFormat.getWidth(),
                fileFormat.getHeight());
        return size;
    }

    public static String makeSettingParamLabel(
            CameraFirmVersion version, Options options, AppExposureProgram appExposureProgram, AppExposureDelay appExposureDelay, AppFunction appFunction) {
        StringBuilder sbLabel = new StringBuilder();

        // Builds comma-separated key:value pairs in a fixed order: m, expg, ss, wb, ev, iso, f,
        // ed, func. The m part drops the first 12 characters of the model name, so a name shorter
        // than 12 characters throws StringIndexOutOfBoundsException. An option that is null
        // appears as "null".
        sbLabel.append("m:").append(version.getModelName().substring(12))
                .append(",expg:").append(appExposureProgram.getShortString())
                .append(",ss:").append(options.getShutterSpeed())
                .append(",wb:").append(options.getWhiteBalance())
                .append(",ev:").append(options.getExposureCompensation())
                .append(",iso:").append(options.getIso())
                .append(",f:").append(options.getApertureValue())
                .append(",ed:").append(appExposureDelay.getExposureDelay())
                .append(",func:").append(appFunction.getValue());

        return sbLabel.toString();
    }

    public static String makeRecordingTimeLabel(int captureTime) {
        String recordingtime = "";
        // toMinutes truncates, so buckets are chosen by whole minutes. 119 s counts as 1 minute
        // and gets "1分以下" (one minute or less), 239 s counts as 3 and gets "3分以下", and 599 s
        // counts as 9 and gets "10分未満" (under ten minutes).
        long minutes = TimeUnit.SECONDS.toMinutes(captureTime);

        // Buckets are checked in order: up to 1, 3 and 5 minutes inclusive, then under 10, then 10
        // to 24 labelled "10分以上" (ten or more), then 25 or more labelled "25分". A negative time
        // also lands in the first bucket.
        if (minutes <= 1) {
            recordingtime = "1分以下";
        } else if (minutes <= 3) {
            recordingtime = "3分以下";
        } else if (minutes <= 5) {
            recordingtime = "5分以下";
        } else if (minutes < 10) {
            recordingtime = "10分未満";
        } else if (minutes < 25) {
            recordingtime = "10分以上";
        } else {
            recordingtime = "25分";
        }
        return recordingtime;
    }

    public static String makeFilterEvent(Filter filter) {
        String event = null;
        // Maps each of ALL, IMAGE, MOVIE and FAVORITE to its filter event. Any other value returns
        // null.
        switch (filter.getFilter()) {
            case ALL:
                event = EVENT_FILTER_ALL;
                break;
            case IMAGE:
                event = EVENT_FILTER_IMAGE;
                break;
            case MOVIE:
                event = EVENT_FILTER_MOVIE;
                break;
            case FAVORITE:
                event = EVENT_FILTER_FAVORITE;
                break;
        }
        return event;
    }
}
