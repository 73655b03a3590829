/*
 * Models one camera or locally saved media item (JPEG, DNG, MP4 or directory) as a mutable bean,
 * with helpers that derive values from its fields. Both constructors and the public init funnel
 * into the private init, which sets the same fourteen fields. Width, projection type, device
 * model, thumbnail and progress bar are set only through their setters. Sorting goes through
 * compareTo, which puts newer capture times first, and equality matches on any one of three path
 * or thumbnail names. The path builder, the raw and movie checks, the resolution lookup and the
 * model-name reader all call methods on objectFormat, so it must be set before they are called.
 */
package com.galvitro.entity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Environment;

import cn.galvitro.R;
import com.galvitro.db.DBAdapter;
import com.galvitro.exiflibrary.Box2;
import com.galvitro.view.CircleProgressBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

public class Photo implements Comparable<Photo> {

    public static final String CAMERA_THUMB_PREFIX = "camera_thumbs_";
    public static final String APP_THUMB_PREFIX = "little_planet_thumbs_";
    public static final String FORMAT_TYPE_JPEG = "JPG";
    public static final String FORMAT_TYPE_RAW = "DNG";
    public static final String FORMAT_TYPE_MOVIE = "MP4";
    public static final String FORMAT_TYPE_DIRECTORY = "DIR";
    public static final String IMAGE_FILE_EXT = ".JPG";
    public static final String VIDEO_FILE_EXT = ".MP4";
    /**
     * Exact pixel widths that getFileResolution maps to a FileResolution; any other width yields
     * UNDEFINED.
     */
    private static final int IMAGE_WIDTH_SMALL = 2048;
    private static final int IMAGE_WIDTH_LARGE = 5376;
    private static final int MOVIE_WIDTH_SMALL = 1280;
    private static final int MOVIE_WIDTH_MIDDLE = 1920;
    private static final int MOVIE_WIDTH_LARGE = 3840;
    /**
     * Parses capture times in setCaptureDate; the Z pattern expects a numeric offset such as
     * +0000, the form SAMPLE_IMAGE_CAPTURE_DATE uses. This single instance is shared by every
     * Photo object.
     */
    private static final SimpleDateFormat iso8601DateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
    /**
     * Save folders built from the external storage root when the class loads; each ends in a
     * slash, so generateObjectFilePath can append a file name directly.
     */
    public static final String EXTERNAL_PHOTO_DIR = Environment.getExternalStorageDirectory().getPath() + "/Pictures/RICOH THETA/";
    public static final String EXTERNAL_MOVIE_DIR = Environment.getExternalStorageDirectory().getPath() + "/Movies/RICOH THETA/";

    public static final String EXTERNAL_EXPORTED_MOVIE_DIR = Environment.getExternalStorageDirectory().getPath() + "/Movies/RICOH THETA EXPORTED/";

    public static final String SAMPLE_IMAGE_CAPTURE_DATE = "2017-08-31T00:00:00+0000";
    public static final int JPEG_QUALITY = 96;
    private int photoId;
    private String objectFormat;
    private long objectCompressedSize;
    private String fileName;
    private String fileUri;
    private String videoFileName;
    private int videoPlayTime;
    private String appThumbFileName;
    private String cameraThumbFileName;
    private Date captureDate;
    private String imageFilePath;
    private String deviceModel;
    private String serialNumber;
    private String modelName;
    private int width;
    private String projectionType;
    private boolean favorite;
    /**
     * View-side state carried on the entity; init copies neither of these two, nor width,
     * projectionType or deviceModel.
     */
    private Drawable thumb;
    private CircleProgressBar circleProgressBar;

    public enum FileResolution {
        IMAGE_LARGE, IMAGE_SMALL, MOVIE_LARGE, MOVIE_MIDDLE, MOVIE_SMALL, UNDEFINED
    }

    public enum ProjectionType {
        EQUIRECTANGULAR("Equirectangular"), DUALFISHEYE("Dual-Fisheye");

        String projectionType;

        ProjectionType(String projectionType) {
            this.projectionType = projectionType;
        }

        /**
         * Only an exact, case-sensitive match of the Equirectangular label maps to
         * EQUIRECTANGULAR; any other text, including null, falls through to DUALFISHEYE.
         */
        public static ProjectionType getFromValue(String projectionType) {
            ProjectionType type = EQUIRECTANGULAR;
            if (type.projectionType.equals(projectionType)) {
                return EQUIRECTANGULAR;
            } else {
                return DUALFISHEYE;
            }
        }
    }

    public Photo() {
    }

    public Photo(int photoId, String imageFilePath, String appThumbFileName, String cameraThumbFileName,
                 String objectFormat, long objectCompressedSize, Date captureDate, String fileName,
                 String videoFileName, int videoPlayTime, String fileUri, String serialNumber,
                 boolean isFavorite, String modelName) {
        init(photoId, imageFilePath, appThumbFileName, cameraThumbFileName,
                objectFormat, objectCompressedSize, captureDate,
                fileName, videoFileName, videoPlayTime, fileUri, serialNumber,
                isFavorite, modelName);
    }

    public void init(Photo src) {
        init(src.getPhotoId(), src.getImageFilePath(), src.getAppThumbFileName(), src.getCameraThumbFileName(),
                src.getObjectFormat(), src.getObjectCompressedSize(), src.getCaptureDate(),
                src.getFileName(), src.getVideoFileName(), src.getVideoPlayTime(),
                src.getFileUri(), src.getSerialNumber(), src.isFavorite(), src.getModelName());
    }

    private void init(int photoId, String imageFilePath, String appThumbFileName, String cameraThumbFileName,
                      String objectFormat, long objectCompressedSize, Date captureDate, String fileName,
                      String videoFileName, int videoPlayTime, String fileUri, String serialNumber,
                      boolean isFavorite, String modelName) {
        this.photoId = photoId;
        this.imageFilePath = imageFilePath;
        this.appThumbFileName = appThumbFileName;
        this.cameraThumbFileName = cameraThumbFileName;
        this.objectFormat = objectFormat;
        this.objectCompressedSize = objectCompressedSize;
        this.captureDate = captureDate;
        this.fileName = fileName;
        this.fileUri = fileUri;
        this.videoFileName = videoFileName;
        this.videoPlayTime = videoPlayTime;
        this.serialNumber = serialNumber;
        this.favorite = isFavorite;
        this.modelName = modelName;
    }

    public Drawable getThumb() {
        return thumb;
    }

    public void setThumb(Drawable thumb) {
        this.thumb = thumb;
    }

    public int getPhotoId() {
        return photoId;
    }

    public void setPhotoId(int photoId) {
        this.photoId = photoId;
    }

    public String getFileUri() {
        String fileUri;
        if (this.fileUri.indexOf("http://") != -1) {
            String ipAddress = getIpAddress(this.fileUri);
            fileUri = this.fileUri.substring(7 + ipAddress.length());
        } else
            fileUri = this.fileUri;
        return fileUri;
    }

    /**
     * Finds the first run of four dot-separated digit groups anywhere in url and rebuilds it from
     * the parsed numbers. Returns an empty string when there is no match or when any group exceeds
     * 255.
     */
    static String getIpAddress(String url) {
        Pattern p = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)\\.(\\d+)"); //正規表現パターンのコンパイル
        Matcher m = p.matcher(url); // 正規表現パターンのマッチング

        if (m.find()) {
            StringBuilder ipBuilder = new StringBuilder(16);
            for (int i = 1; i <= m.groupCount(); ++i) {
                int field = Integer.parseInt(m.group(i));
                if ((field < 0) || (field > 255))
                    return "";
                if (ipBuilder.length() != 0)
                    ipBuilder.append('.');
                ipBuilder.append(field);
            }
            return ipBuilder.toString();
        } else {
            return "";
        }
    }

    public void setFileUri(String fileUri) {
        this.fileUri = fileUri;
    }

    public Date getCaptureDate() {
        return captureDate;
    }

    public void setCaptureDate(Date captureDate) {
        this.captureDate = captureDate;
    }

    /**
     * Any string that does not fit iso8601DateFormat sets the capture date to null rather than
     * keeping its previous value.
     */
    public void setCaptureDate(String str) {
        try {
            captureDate = iso8601DateFormat.parse(str);
        } catch (ParseException e) {
            captureDate = null;
        }
    }

    public CircleProgressBar getCircleProgressBar() {
        return circleProgressBar;
    }

    public void setCircleProgressBar(CircleProgressBar circleProgressBar) {
        this.circleProgressBar = circleProgressBar;
    }

    /**
     * Orders newest capture first: the other item's date is compared against this one, both cut to
     * whole seconds, so a later other date gives a positive result and this item sorts after it.
     * Ties fall back to file name in ascending order, then to photoId in descending order. For ids
     * 3 here and 5 there, -(3 - 5) = 2, so id 5 comes first.
     */
    @Override
    public int compareTo(Photo another) {
        Date anotherDate = null;
        if (another != null) {
            anotherDate = changeCaptureDateToS(another.getCaptureDate());
        }
        int result = 0;
        // When the other date is missing or fails to reparse, the date step is skipped and the
        // result stays 0 for the fallbacks.
        if (anotherDate != null) {
            result = anotherDate.compareTo(changeCaptureDateToS(getCaptureDate()));
        }
        if (result == 0 && another != null) {
            String anotherFileName = another.getFileName();
            String myFileName = this.getFileName();
            // If either file name is null this step is skipped and photoId decides.
            if (myFileName != null && anotherFileName != null) {
                result = myFileName.compareTo(anotherFileName);
            }
        }
        if (result == 0) {
            result = -(this.photoId - another.getPhotoId());
        }
        return result;
    }

    public String getLocarizedCaptureDate(SimpleDateFormat sdf) {
        return sdf.format(captureDate);
    }

    /**
     * Two photos are equal when any one of imageFilePath, appThumbFileName or cameraThumbFileName
     * is non-null on both sides and equal; a null field never matches.
     */
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof Photo)) {
            return false;
        }
        Photo photo = (Photo) obj;
        String anotherFilePath = photo.getImageFilePath();
        String anotherSmallFileName = photo.getAppThumbFileName();
        String anotherLargeFileName = photo.getCameraThumbFileName();
        if (anotherFilePath != null && this.imageFilePath != null && anotherFilePath.equals(this.imageFilePath)) {
            return true;
        }
        if (anotherSmallFileName != null && this.appThumbFileName != null && anotherSmallFileName.equals(this.appThumbFileName)) {
            return true;
        }
        if (anotherLargeFileName != null && this.cameraThumbFileName != null && anotherLargeFileName.equals(this.cameraThumbFileName)) {
            return true;
        }
        return false;
    }

    /**
     * Splits fileName on dots and inserts the capture time as _yyyyMMddHHmmss between the first
     * two pieces. A.JPG becomes A_ plus fourteen digits plus .JPG under the photo folder, or under
     * the movie folder for MP4. Pieces after the second are dropped. A name without a dot returns
     * null, and so does any format other than JPG, DNG or MP4.
     */
    public String generateObjectFilePath() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("_yyyyMMddHHmmss", Locale.getDefault());

        String path = null;
        String[] splitName = fileName.split("\\.");

        if (splitName.length < 2) {
            return null;
        }

        if (objectFormat.equals(FORMAT_TYPE_JPEG) ||
                objectFormat.equals(FORMAT_TYPE_RAW)) {
            path = EXTERNAL_PHOTO_DIR + splitName[0] + dateFormat.format(captureDate) + "." + splitName[1];
        } else if (objectFormat.equals(FORMAT_TYPE_MOVIE)) {
            path = EXTERNAL_MOVIE_DIR + splitName[0] + dateFormat.format(captureDate) + "." + splitName[1];
        }
        return path;
    }

    public boolean isRawImage() {
        return objectFormat.equals(FORMAT_TYPE_RAW);
    }

    public boolean isMovie() {
        return objectFormat.equals(FORMAT_TYPE_MOVIE);
    }

    public String getObjectFormat() {
        return objectFormat;
    }

    public void setObjectFormat(String objectFormat) {
        this.objectFormat = objectFormat;
    }

    public long getObjectCompressedSize() {
        return objectCompressedSize;
    }

    public void setObjectCompressedSize(long objectCompressedSize) {
        this.objectCompressedSize = objectCompressedSize;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getAppThumbFileName() {
        return appThumbFileName;
    }

    public void setAppThumbFileName(String appThumbFileName) {
        this.appThumbFileName = appThumbFileName;
    }

    public String getCameraThumbFileName() {
        return cameraThumbFileName;
    }

    public void setCameraThumbFileName(String cameraThumbFileName) {
        this.cameraThumbFileName = cameraThumbFileName;
    }

    public String getImageFilePath() {
        return imageFilePath;
    }

    public void setImageFilePath(String imageFilePath) {
        this.imageFilePath = imageFilePath;
    }

    /**
     * Movies with a non-null context resolve the path as an app-private file through
     * getFileStreamPath, without checking that it exists. Everything else is checked for
     * existence: an absolute path as given, a relative one after resolving it through the context.
     * A null path, or a missing file in the checked cases, throws FileNotFoundException.
     */
    public File getImageFile(Context context) throws FileNotFoundException {
        if (imageFilePath == null) {
            throw new FileNotFoundException();
        }
        File file;
        if (FORMAT_TYPE_MOVIE.equals(objectFormat) && context != null) {
            file = context.getFileStreamPath(imageFilePath);
        } else {
            file = new File(imageFilePath);
            if (file.isAbsolute()) {
                if (!file.exists()) {
                    throw new FileNotFoundException(imageFilePath);
                }
            } else {
                file = context.getFileStreamPath(imageFilePath);
                if (!file.exists()) {
                    throw new FileNotFoundException(imageFilePath);
                }
            }
        }
        return file;
    }

    /**
     * Each of these three checks builds a new DBAdapter and passes one field as the only non-null
     * argument to check, in the position that matches that field.
     */
    public boolean isSavedInApp(Context context) {
        DBAdapter dbAdapter = new DBAdapter(context);
        return dbAdapter.check(imageFilePath, null, null, null);
    }

    public boolean hasAppThumbSavedInApp(Context context) {
        DBAdapter dbAdapter = new DBAdapter(context);
        return dbAdapter.check(null, appThumbFileName, null, null);
    }

    public boolean hasCameraThumbSavedInApp(Context context) {
        DBAdapter dbAdapter = new DBAdapter(context);
        return dbAdapter.check(null, null, cameraThumbFileName, null);
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getVideoFileName() {
        return videoFileName;
    }

    public void setVideoFileName(String videoFileName) {
        this.videoFileName = videoFileName;
    }

    public int getVideoPlayTime() {
        return videoPlayTime;
    }

    public void setVideoPlayTime(int videoPlayTime) {
        this.videoPlayTime = videoPlayTime;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Derived on every call from the stored label, so an unset label reports DUALFISHEYE.
     */
    public ProjectionType getProjectionType() {
        return ProjectionType.getFromValue(projectionType);
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean isFavorite) {
        this.favorite = isFavorite;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public int getFavoriteIconId() {
        if (this.isFavorite()) {
            return R.drawable.timeline_btn_favorite_white_normal_on;
        } else {
            return R.drawable.timeline_btn_favorite_white_normal_off;
        }
    }

    public void setProjectionType(String projectionType) {
        this.projectionType = projectionType;
    }

    /**
     * Only JPG is compared against the image widths; every other format, DNG included, is compared
     * against the movie widths. For example, width 1920 gives MOVIE_MIDDLE for MP4 but UNDEFINED
     * for JPG.
     */
    public FileResolution getFileResolution() {
        FileResolution resolution = FileResolution.UNDEFINED;
        if (objectFormat.equals(FORMAT_TYPE_JPEG)) {
            switch (width) {
                case IMAGE_WIDTH_SMALL:
                    resolution = FileResolution.IMAGE_SMALL;
                    break;
                case IMAGE_WIDTH_LARGE:
                    resolution = FileResolution.IMAGE_LARGE;
                    break;
                default:
                    break;
            }
        } else {
            switch (width) {
                case MOVIE_WIDTH_SMALL:
                    resolution = FileResolution.MOVIE_SMALL;
                    break;
                case MOVIE_WIDTH_MIDDLE:
                    resolution = FileResolution.MOVIE_MIDDLE;
                    break;
                case MOVIE_WIDTH_LARGE:
                    resolution = FileResolution.MOVIE_LARGE;
                    break;
                default:
                    break;
            }
        }
        return resolution;
    }

    /**
     * Formats the date without milliseconds and parses it back, cutting it to whole seconds so two
     * times within the same second compare equal. Returns null if parsing fails.
     */
    private Date changeCaptureDateToS(Date captureDate) {
        SimpleDateFormat sdfs = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date result = null;
        try {
            Date captureDateAnother = sdfs.parse(sdfs.format(captureDate));
            result = captureDateAnother;
        } catch (ParseException e) {
        }
        return result;
    }

    /**
     * Joins serial number, capture time in epoch milliseconds and file name with underscores, then
     * replaces every MP4 in the whole string with JPG. Serial X1, time 1000 and R.MP4 give
     * X1_1000_R.JPG.
     */
    public String createMoviePosterFrameFileName() {
        return (serialNumber + "_" + captureDate.getTime() + "_" + fileName).replace(FORMAT_TYPE_MOVIE, FORMAT_TYPE_JPEG);
    }

    /**
     * For JPG, reads the camera model tag from the EXIF data of imageFilePath. For MP4, reads it
     * from a Box2 opened on videoFileName, which try-with-resources closes afterwards. Any
     * exception is logged through Timber and null is returned, as it is for every other format.
     */
    public String getModelNameFromFile() {
        String modelName = null;
        if (this.getObjectFormat().equals(FORMAT_TYPE_JPEG)) {
            try {
                ExifInterface exif = new ExifInterface(getImageFilePath());
                modelName = exif.getAttribute(ExifInterface.TAG_MODEL);
            } catch (Exception e) {
                Timber.e(e);
            }
        } else if (this.getObjectFormat().equals(FORMAT_TYPE_MOVIE)) {
            try (Box2 infe = new Box2(getVideoFileName())) {
                modelName = infe.getModel();
            } catch (Exception e) {
                Timber.e(e);
            }
        }
        return modelName;
    }
}
