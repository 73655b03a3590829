/*
 * Static helpers for media files: deleting and renaming files and asking the media scanner to
 * reindex them, deriving extensions, MIME types and names from paths, picking a free numbered file
 * name, and turning content, file and web URIs into local paths. Some methods also read or update
 * Photo records through DBAdapter. A fixed temp file in the external photo and movie directories
 * is the path generateTempFilePath returns and the one deleteTempFile removes. Every field is a
 * constant, so nothing is kept between calls.
 */
package cn.galvitro.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;

import cn.galvitro.R;
import cn.galvitro.db.DBAdapter;
import cn.galvitro.entity.Photo;

import com.galvitro.thetalibrary.ThetaController;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

public class FileUtil {

    /** 图片扩展名_JPG */
    private static final String[] IMAGE_EXTENTION_LIST = {"jpg", "jpeg"};
    /** 视频扩展名_MP4 */
    private static final String[] VIDEO_EXTENTION_LIST = {"mp4"};
    /** 图片格式 */
    public static final String MIME_TYPE_JPEG = "image/jpeg";
    /** 视频格式_1 */
    public static final String MIME_TYPE_MPEG = "video/mpeg";
    /** 视频格式_2 */
    public static final String MIME_TYPE_MP4 = "video/mp4";
    /** 文件URI协议 */
    private static final String CONTENT_SCHEME = "content";
    /** 文件URI协议 */
    private static final String FILE_SCHEME = "file";
    /** 网络URI协议_https */
    private static final String HTTPS_SCHEME = "https";
    /** 网络URI协议_http */
    private static final String HTTP_SCHEME = "http";
    /** Publish视频地址包含字符 */
    private static final String PATH_PREFIX = "/m/";

    /**
     * Used by both generateTempFilePath and deleteTempFile, so each media directory has exactly
     * one temp path: its directory constant followed by "temp".
     */
    private static final String TEMP_FILE_NAME = "temp";

    /**
     * Returns true when the file existed, even if delete itself failed, and false without touching
     * anything otherwise. After deleting, the path is rescanned so the media store can update its
     * entry.
     */
    public static boolean deleteExternalImageFile(Context context, String fileName) {
        File deleteFile = new File(fileName);
        if (deleteFile.exists()) {
            deleteFile.delete();
            updateExternalMedia(context, fileName);
            return true;
        } else {
            return false;
        }
    }

    public static void updateExternalMedia(Context context, String fileName) {
        MediaScannerConnection.OnScanCompletedListener callback =
                new MediaScannerConnection.OnScanCompletedListener() {
                    /**
                     * スキャン終了
                     */
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Timber.d("Scanned %s:", path);
                        Timber.d("-> uri=%s", uri);
                    }
                };

        // An unknown extension gives an empty MIME type, and that empty value is passed to the
        // scanner unchanged.
        String mimeType = getMimeType(fileName);

        MediaScannerConnection.scanFile(
                context,
                new String[]{fileName},
                new String[]{mimeType},
                callback);
    }

    public static String getExtention(String fileName) {
        String extention = "";
        // Uses the last dot, so "a.tar.gz" gives "gz". A name without a dot, or ending in a dot,
        // gives "".
        int pos = fileName.lastIndexOf(".");
        if (pos != -1) {
            extention = fileName.substring(pos + 1);
        }

        return extention;
    }

    public static String getMimeType(String fileName) {
        String mimeType = "";

        // Matching ignores case, so "IMG_1.JPG" gives "image/jpeg" and "clip.Mp4" gives
        // "video/mp4". MIME_TYPE_MPEG is never chosen here, and any other extension leaves "".
        String extention = getExtention(fileName);

        for (String item : IMAGE_EXTENTION_LIST) {
            if (extention.equalsIgnoreCase(item)) {
                mimeType = MIME_TYPE_JPEG;
                break;
            }
        }
        for (String item : VIDEO_EXTENTION_LIST) {
            if (extention.equalsIgnoreCase(item)) {
                mimeType = MIME_TYPE_MP4;
                break;
            }
        }

        return mimeType;
    }

    public static String getRemoveExtentionForFileName(String fileName) {
        String removeFileName;
        // Keeps everything before the first dot, not the last one: "a.b.jpg" gives "a" and ".jpg"
        // gives "".
        removeFileName = fileName.split("\\.")[0];

        return removeFileName;
    }

    public static String getFileNameForPath(String filePath) {
        String[] filePathName = filePath.split("/");

        return filePathName[filePathName.length - 1];
    }

    public static String getFileUriForPath(String filePath) {
        // With an OSC1 connection only the last two segments are kept, so "/x/100DIR/IMG1.JPG"
        // becomes "100DIR/IMG1.JPG". With OSC2, or with any other state, the path comes back
        // unchanged.
        if (ThetaController.getConnectionStatus().isConnectedOsc1()) {
            String[] filePathName = filePath.split("/");

            return filePathName[filePathName.length - 2] + "/" + filePathName[filePathName.length - 1];
        } else if (ThetaController.getConnectionStatus().isConnectedOsc2()) {

            return filePath;
        }

        return filePath;
    }

    /**创建可用文件名*/
    public static String generateAvailableFilePath(String filePath, int suffix) {

        // The search starts with the requested path itself, so that path is returned untouched
        // when nothing exists there. A suffix of 0 makes "_1" the first numbered try.
        return createAvailableFilePath(filePath, filePath, suffix);
    }

    /**创建可用文件名*/
    private static String createAvailableFilePath(String baseFileName,String fileName, int suffix) {
        File file = new File(fileName);
        // Each retry inserts "_n" before the last dot of the base name, not of the previous try.
        // For "/d/pic.jpg" with suffix 0 the tries are "/d/pic_1.jpg", then "/d/pic_2.jpg", and so
        // on until a name is free, with one recursive call for each taken name.
        if (file.exists()) {
            suffix++;
            StringBuilder sb = new StringBuilder(baseFileName);
            int index = sb.lastIndexOf(".");
            sb.insert(index, "_" + suffix);
            return createAvailableFilePath(baseFileName,sb.toString(), suffix);
        } else {
            return fileName;
        }
    }

    public static void deletedFileCleanUp(Context context, String fileName) {
        try {
            DBAdapter dbAdapter = new DBAdapter(context);
            Photo photo = dbAdapter.select(fileName, null, null, null);
            // The app-made thumbnail is removed from internal storage first. If a camera thumbnail
            // is still recorded, the record is kept with its image path and app thumbnail cleared.
            // Otherwise the record is deleted.
            context.deleteFile(photo.getAppThumbFileName());
            if (photo.getCameraThumbFileName() != null) {

                photo.setImageFilePath(null);
                photo.setAppThumbFileName(null);
                dbAdapter.save(photo);
            } else {
                dbAdapter.delete(photo);
            }
        } catch (IOException | NullPointerException e) {

        }
    }

    public static boolean checkFileExists(Context context, String fileUrl) {
        try {
            DBAdapter dbAdapter = new DBAdapter(context);
            Photo photo = dbAdapter.select(fileUrl, null, null, null);
            if (photo == null) {
                return false;
            }
            // JPG records check the given path, resolved against the app's private files directory
            // when it is relative. Every other format checks the record's video file name. Any
            // exception, including one from a null format, gives false.
            if (photo.getObjectFormat().equals("JPG")) {
                File file = new File(fileUrl);
                if (!file.isAbsolute()) {
                    file = context.getFileStreamPath(fileUrl);
                }
                if (!file.exists()) {
                    return false;
                }
            } else {
                String filePath = photo.getVideoFileName();
                if (filePath == null) {
                    return false;
                }

                File file = new File(filePath);

                if (!file.exists()) {

                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getFilePath(Context context, Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor;
        try {
            // Reads the "_data" column of the first row. A NullPointerException from the query, a
            // null cursor or an empty result each give null, and the finally block closes the
            // cursor on every return.
            cursor = resolver.query(uri, new String[]{"_data"}, null, null, null);
        } catch (NullPointerException e) {
            return null;
        }
        if (cursor == null) {
            return null;
        }

        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * 获取视频地址
     */
    public static String getMovieFilePath(Context context, Uri uri) {
        // A published movie page is rewritten into the app's own scheme with its path kept, then
        // goes through the same scheme switch as any other URI. Content URIs are unwrapped and
        // looked up, file URIs give their path, and anything else gives null.
        if (isPublishedMoviePage(context, uri)) {
            uri = Uri.parse(context.getString(R.string.app_scheme) + "://." + uri.getPath());
        }

        switch (uri.getScheme()) {
            case CONTENT_SCHEME:
                return getFilePath(context, resolveIrregularUri(uri));
            case FILE_SCHEME:
                return uri.getPath();
            default:
                return null;
        }
    }

    /**
     * 判断视频地址
     */
    public static boolean isPublishedMoviePage(Context context, Uri uri) {
        // Needs an http or https scheme and a path starting with PATH_PREFIX. The server_webhost
        // resource is compared with the host together with the http test.
        return (HTTPS_SCHEME.equals(uri.getScheme())
                || HTTP_SCHEME.equals(uri.getScheme()) && context.getString(R.string.server_webhost).equals(uri.getHost()))
                && uri.getPath().startsWith(PATH_PREFIX);
    }

    /**
     * 处理视频地址
     */
    private static Uri resolveIrregularUri(Uri uri) {
        /*
        Google Photos content provider URIs wrap the real URI. Like below
        e.g. content://com.google.android.apps.photos.contentprovider/-1/1/
                content:%2F%2Fmedia%2Fexternal%2Fimages%2Fmedia%2F909/ACTUAL
         */
        if (CONTENT_SCHEME.equals(uri.getScheme()) && "com.google.android.apps.photos.contentprovider".equals(uri.getAuthority())) {
            // The pattern expects two integer segments, each of which may be negative, then the
            // wrapped URI, then "/ACTUAL". The captured middle part is parsed as the new URI. A
            // path that doesn't match, or any other authority, leaves the URI as it was given.
            Matcher matcher = Pattern.compile("^/-?\\d+/-?\\d+/(.+)/ACTUAL$").matcher(uri.getPath());
            if (!matcher.find()) {
                return uri;
            }

            uri = Uri.parse(matcher.group(1));
        }

        return uri;
    }

    public static void deleteTempFile() {

        String externalJpegTempPath = Photo.EXTERNAL_PHOTO_DIR + TEMP_FILE_NAME;
        String externalMp4TempPath = Photo.EXTERNAL_MOVIE_DIR + TEMP_FILE_NAME;

        deleteFile(externalJpegTempPath);
        deleteFile(externalMp4TempPath);
    }

    public static String generateTempFilePath(String fileName) {

        // The check is case-sensitive, so "R1.MP4" selects the movie directory, while "r1.mp4" or
        // any other name selects the photo directory.
        if (fileName.endsWith("MP4")) {
            return Photo.EXTERNAL_MOVIE_DIR + TEMP_FILE_NAME;
        } else {
            return Photo.EXTERNAL_PHOTO_DIR + TEMP_FILE_NAME;
        }
    }

    public static void renameFile(String starFileName, String endFileName) {
        File file = new File(starFileName);
        File reNameFile = new File(endFileName);

        // The result of renameTo is not passed back to the caller.
        file.renameTo(reNameFile);
    }

    public static void deleteFile(String fileName) {
        File deleteFile = new File(fileName);
        if (deleteFile.exists()) {
            deleteFile.delete();
        }
    }

}
