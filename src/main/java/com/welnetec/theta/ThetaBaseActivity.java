/*
 * Holds app-wide constants: string keys for stored settings, Intent extra names, dialog and hint
 * tags, display timings and setting defaults. The private constructor blocks instantiation, so
 * everything is reached statically. Two news keys are built at call time by appending the default
 * Locale to a private base string, so news data saved under them is kept apart per locale.
 */
package com.welnetec.theta;

import java.util.Locale;

/**
 * アプリ共通の定数
 */
public class ThetaBaseActivity {

    /**
     * Both values are in seconds, so 1.5 means one and a half seconds; code that needs
     * milliseconds must scale them (1.5 * 1000 = 1500).
     */
    public static final double DISPLAY_TIME_THUMBNAIL = 1.5;//サムネイル表示時間（秒）
    public static final double DISPLAY_DELAY_TIME_ANIMATION = 1.5;//サムネイルまでアニメーションのディレイ（秒）

    /********************
     * SharedPreference Keys
     *******************/
    // SharedPreference file name
    public static final String SHARED_PREFERENCE_FILE_NAME = "RICOH_THETA";
    // twitter login_flow
    public static final String TWITTER_SHARED_PREFERENCE_SECRET = "TWITTER_SHARED_PREFERENCE_SECRET";
    /**
     * Only the key names live here; the values saved under them are read and written elsewhere.
     */
    public static final String TWITTER_SHARED_PREFERENCE_TOKEN = "TWITTER_SHARED_PREFERENCE_TOKEN";
    public static final String SHARED_PREFERENCE_KEY_POSTVIEW = "SHARED_PREFERENCE_KEY_POSTVIEW";

    public static final String SHARED_PREFERENCE_KEY_STILL_CAPTURE_MODE = "SHARED_PREFERENCE_KEY_STILL_CAPTURE_MODE";

    public static final String SHARED_PREFERENCE_KEY_SETTING_DELETE_CAMERA_PHOTO = "SHARED_PREFERENCE_KEY_SETTING_DELETE_CAMERA_PHOTO";
    /**
     * These three keys name stored credential fields and their expiry; changing a key string makes
     * data saved under the old string unreachable.
     */
    public static final String SHARED_PREFERENCE_KEY_ACCESS_KEY_ID = "SHARED_PREFERENCE_KEY_ACCESS_KEY_ID";
    public static final String SHARED_PREFERENCE_KEY_SECRET_ACCESS_KEY = "SHARED_PREFERENCE_KEY_SECRET_ACCESS_KEY";
    public static final String SHARED_PREFERENCE_KEY_EXPIRE_DATE = "SHARED_PREFERENCE_KEY_EXPIRE_DATE";

    public static final String SHARED_PREFERENCE_KEY_WHITEBALANCE = "SHARED_PREFERENCE_KEY_WHITEBALANCE";
    public static final String SHARED_PREFERENCE_KEY_ISOSPEED = "SHARED_PREFERENCE_KEY_ISOSPEED";
    public static final String SHARED_PREFERENCE_KEY_SHUTTERSPEED = "SHARED_PREFERENCE_KEY_SHUTTERSPEED";
    public static final String SHARED_PREFERENCE_KEY_EXPOSURE = "SHARED_PREFERENCE_KEY_EXPOSURE";
    /**
     * Unlike most keys here, these strings are short lowercase words rather than copies of the
     * constant name, so copy the constant instead of retyping its string.
     */
    public static final String SHARED_PREFERENCE_KEY_LOGIN_WITH_SNS = "loginWithSns";
    public static final String SHARED_PREFERENCE_KEY_ACCOUNT_NAME = "SHARED_PREFERENCE_KEY_ACCOUNT_NAME";
    public static final String SHARED_PREFERENCE_KEY_LOGIN_WITH_SNS_TWITTER = "twitter";
    public static final String SHARED_PREFERENCE_KEY_LOGIN_WITH_SNS_FACEBOOK = "facebook";
    public static final String SHARED_PREFERENCE_KEY_PRIVACY_USER_DEFAULT = "privacy_choice";
    public static final String SHARED_PREFERENCE_KEY_TWITTER_SCREEN_NAME = "twitter_screen_name";
    public static final String SHARED_PREFERENCE_KEY_TWITTER_NAME = "twitter_name";
    public static final String SHARED_PREFERENCE_KEY_TWITTER_POST = "twitter_post_switch";
    public static final String SHARED_PREFERENCE_KEY_FACEBOOK_USER_NAME = "facebook_user_name";
    public static final String SHARED_PREFERENCE_KEY_FACEBOOK_POST = "facebook_post_switch";

    public static final String SHARED_PREFERENCE_KEY_SHOOTING_MODE_ID = "SHARED_PREFERENCE_KEY_SHOOTING_MODE_ID";

    public static final String SHARED_PREFERENCE_KEY_HAS_BEEN_CONNECTED_TO_CAMERA_ONCE = "has_been_connected_to_camera_once";
    /**
     * Private, so callers must go through the two getters below, which add the locale suffix.
     */
    private static final String SHARED_PREFERENCE_KEY_NEWS_RSS = "SHARED_PREFERENCE_KEY_NEWS_RSS";
    private static final String SHARED_PREFERENCE_KEY_DATE_GET_NEWS_RSS = "SHARED_PREFERENCE_KEY_DATE_GET_NEWS_RSS";
    public static final String SHARED_PREFERENCE_KEY_RECENT_NEWS_NUMBER = "SHARED_PREFERENCE_KEY_RECENT_NEWS_NUMBER";
    public static final String SHARED_PREFERENCE_KEY_NOTIFICATION_NUMBER = "SHARED_PREFERENCE_KEY_NOTIFICATION_NUMBER";

    public static final String SHARED_PREFERENCE_KEY_TIMELAPSE_INTERVAL = "SHARED_PREFERENCE_KEY_TIMELAPSE_INTERVAL";
    public static final String SHARED_PREFERENCE_KEY_TIMELAPSE_NUMBER = "SHARED_PREFERENCE_KEY_TIMELAPSE_NUMBER";

    public static final String SHARED_PREFERENCE_KEY_MOVIE_REPEATING = "SHARED_PREFERENCE_KEY_MOVIE_REPEATING";

    public static final String SHARED_PREFERENCE_KEY_GAMMA_CORRECTION = "SHARED_PREFERENCE_KEY_GAMMA_CORRECTION";
    public static final String SHARED_PREFERENCE_KEY_GPS = "SHARED_PREFERENCE_KEY_GPS";

    /**
     * Both defaults are on; protected, so only code in this package can read them.
     */
    protected static final boolean SHARED_PREFERENCE_GAMMA_DEFAULT = true;
    protected static final boolean SHARED_PREFERENCE_GPS_DEFAULT = true;

    // バイリングプロダクトとステータス
    public static final String SHARED_PREFERENCE_KEY_BILLING_STATUS_CUSTOM = "SHARED_PREFERENCE_KEY_BILLING_STATUS_CUSTOM";
    /**
     * Trial counter key kept next to the billing status key above.
     */
    public static final String SHARED_PREFERENCE_KEY_CUSTOM_TRIAL_COUNT = "SHARED_PREFERENCE_KEY_CUSTOM_TRIAL_COUNT";

    public static final String SOCIAL_NOTIFICATION_KEY = "socialNotificationKey";
    public static final String SOCIAL_LAST_ID = "socialLastId";

    /**
     * Extra names for passing data between screens; sender and receiver must use the same
     * constant.
     */
    public static final String EXTRA_NAME_OPEN_FROM_APP_ALBUM = "EXTRA_NAME_OPEN_FROM_APP_ALBUM";
    public static final String EXTRA_NAME_LAST_OPENED_IMAGE_FILE_NAME = "EXTRA_NAME_LAST_OPENED_IMAGE_FILE_NAME";
    public static final String EXTRA_NAME_PHOTO_DELETED = "EXTRA_NAME_PHOTO_DELETED";

    // カメラファームアップデートを促すかどうかを指定するためのExtra Name
    public static final String EXTRA_NAME_NEED_TO_FIRMUPDATE = "EXTRA_NAME_NEED_TO_FIRMUPDATE";

    // キャプチャの状態
    public static final String EXTRA_NAME_CAPTURE_STATUS = "EXTRA_NAME_CAPTURE_STATUS";

    public static final String DEFAULT_ZENITH_KEY = "defaultZenithKey";

    /**
     * Tag string for a progress dialog; showing it and finding it again must use the same tag.
     */
    public static final String DIALOG_TAG_SIMPLE_PROGRESS = "SimpleProgressDialog";

    // 呼び出し元を識別する
    public static final String EXTRA_NAME_CALLED_FROM = "calledFrom";

    /**
     * The value styles differ here (uppercase versus camelCase), so refer to the constant rather
     * than its literal string.
     */
    public static final String CALLBACK_IMAGE_FILE_NAME = "CALLBACK_IMAGE_FILE_NAME";

    public static final String CALLBACK_RETURN_ACTIVITY = "returnActivity";

    /**
     * String concatenation uses Locale.toString(), e.g. en_US gives
     * SHARED_PREFERENCE_KEY_NEWS_RSSen_US; after a locale change, data written under the old
     * suffix is no longer found.
     */
    public static String getsharedPreferenceKeyNewsRss() {
        return SHARED_PREFERENCE_KEY_NEWS_RSS + Locale.getDefault();
    }

    /**
     * Same suffix scheme as the news key, so the stored date and the news list line up per locale.
     */
    public static String getsharedPreferenceKeyDateGetNewsRss() {
        return SHARED_PREFERENCE_KEY_DATE_GET_NEWS_RSS + Locale.getDefault();
    }

    /**
     * Activity title.
     */
    protected static CharSequence activityTitle;

    /**
     * Private constructor: the class only holds statics and cannot be instantiated from outside.
     */
    private ThetaBaseActivity() {
    }

    /**
     * ヘルプダイアログ key menu
     */
    public static final String HINT_MOVIE_EDIT_KEY = "hintMovieEditKey";
    /**
     * Each hint key must stay distinct, since a duplicate would make two hints share one stored
     * entry.
     */
    public static final String HINT_WIPE_KEY = "hintWipeKey";
    public static final String HINT_EDIT_ICON_KEY = "hintEditIconKey";
    public static final String HINT_VIEW_KEY = "hintViewKey";
    public static final String HINT_LIVE_PHOTO_KEY = "hintLivePhotoKey";
    public static final String HINT_VIDEO_CROP_KEY = "hintVideoCropKey";
    public static final String HINT_EDIT_TAB_KEY = "hintEditTabKey";
}
