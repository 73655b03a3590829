package com.galvitro.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import cn.galvitro.R;
import com.galvitro.db.DBAdapter;
import com.galvitro.entity.Photo;
import com.galvitro.entity.StorageLocation;
import com.galvitro.thetalibrary.ThetaController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

/**
 * File utilities class.
 */
public class FileUtil {
    private static final String APP_SCHEME = "theta360";
    private static final String CONTENT_SCHEME = "content";
    private static final String FILE_SCHEME = "file";
    private static final String HTTPS_SCHEME = "https";
    private static final String HTTP_SCHEME = "http";

    private static final String PATH_PREFIX = "/m/";
    private static final String VIDEO_HOST = "video";

    private static final String[] IMAGE_EXTENTION_LIST = {"jpg", "jpeg"};
    public static final String[] VIDEO_EXTENTION_LIST = {"mp4"};

    public static final String MIME_TYPE_MP4 = "video/mp4";
    public static final String MIME_TYPE_MPEG = "video/mpeg";
    public static final String MIME_TYPE_JPEG = "image/jpeg";
    public final static String DIR_THETA = "RICOH THETA";

    public final static String TEMP_FILE_NAME = "temp";
    public final static String ANIMATION_PHOTO_TEMP = "ANIMATION_PHOTO_TEMP";

    /**
     * Delete image file on storage.
     *
     * @param context   Calling Context
     * @param deletePath delete directory
     * @return If noe exist file return false
     */
    public static boolean deleteExternalImageFile(final Context context, final String deletePath) {

        File deleteFile = new File(deletePath);
        // Returns false without touching the storage index or media scanner when the path is
        // absent.
        if (deleteFile.exists()) {
            // The result of delete is ignored, so true means the file existed, not that removal
            // succeeded.
            deleteFile.delete();
            StorageLocationUtil.deleteFile(context, getFileNameForPath(deletePath));
            // Rescanning the deleted path lets the media store drop its stale entry.
            updateExternalMedia(context, deletePath);
            return true;
        }
        return false;
    }

    /**
     * Updated Mediafile.
     *
     * @param context   Calling Context
     * @param savePath filepath
     */
    public static void updateExternalMedia(final Context context, final String savePath) {

        MediaScannerConnection.OnScanCompletedListener scannedListener =
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(final String path, final Uri uri) {
                        Timber.d("Scanned %s:", path);
                        Timber.d("-> uri=%s", uri);
                    }
                };

        // Unknown extensions give an empty MIME type, leaving the scanner to infer it.
        String mimeType = getMimeType(savePath);
        MediaScannerConnection.scanFile(context,
                new String[]{savePath},
                new String[]{mimeType},
                scannedListener
        );
    }

    /**
     * Get extension of file.
     *
     * @param path file path
     * @return extension of file
     */
    public static String getExtention(final String path) {
        String extention = "";
        // Uses the last dot, so "a.b.mp4" yields "mp4". With no dot the result is an empty string.
        int extIndex = path.lastIndexOf(".");
        if (extIndex != -1) {
            extention = path.substring(extIndex + 1);
        }
        return extention;
    }

    /**
     * Get mime type of file.
     *
     * @param path file path
     * @return mime type of file
     */
    public static String getMimeType(final String path) {
        String mimeType = "";
        String extention = getExtention(path);

        // Matching ignores case, so "JPG" and "Jpeg" both give image/jpeg.
        for (String imageExtention : IMAGE_EXTENTION_LIST) {
            if (extention.equalsIgnoreCase(imageExtention)) {
                mimeType = MIME_TYPE_JPEG;
                return mimeType;
            }
        }

        for (String videoExtention : VIDEO_EXTENTION_LIST) {
            if (extention.equalsIgnoreCase(videoExtention)) {
                mimeType = MIME_TYPE_MP4;
                return mimeType;
            }
        }
        return mimeType;
    }

    /**
     * Get removed extension of file name.
     *
     * @param path file path
     * @return removed extension file name.
     */
    public static String getRemoveExtentionForFileName(final String path) {
        // Splits at the first dot, not the last, so "a.b.jpg" yields "a". A directory containing a
        // dot is cut there too.
        return path.split("\\.")[0];
    }

    /**
     * Get before slash removed value of file path.
     *
     * @param path file path
     * @return before slash removed file path
     */
    public static String getFileNameForPath(final String path) {
        String[] splitPath = path.split("/");
        int count = splitPath.length;
        // A trailing slash yields an empty name; String.split drops trailing empty parts, so
        // "a/b/" gives "b".
        return splitPath[count - 1];
    }

    /**
     * Get URI string for file saved in camera.
     *
     * @param path file path
     * @return URI string
     */
    public static String getFileUriForPath(final String path) {
        // On OSC1 the camera URI is the last two path parts, for example "/x/100RICOH/R001.JPG"
        // becomes "100RICOH/R001.JPG". This needs at least two parts. Other connections get the
        // path back unchanged.
        if (ThetaController.getConnectionStatus().isConnectedOsc1()) {
            String[] splitPath = path.split("/");
            int count = splitPath.length;
            return splitPath[count - 2] + "/" + splitPath[count - 1];
        } else if (ThetaController.getConnectionStatus().isConnectedOsc2()) {
        }
        return path;
    }

    /**
     * Generate filepath that is availavle for save files.
     *
     * @param path file path
     * @return available filepath
     */
    public static String generateAvailableFilePath(String path, int incrementCount) {
        return createAvailableFilePath(path, path, incrementCount);
    }

    /**
     * Create filepath and incremented count.
     *
     * @param originalPath original file path
     * @param targetPath   target file path
     * @param incrementCount      incremented count
     * @return incremented filepath
     */
    private static String createAvailableFilePath(String originalPath, String targetPath, int incrementCount) {
        File expectedFile = new File(targetPath);
        // Stops at the first path not on disk. Each retry builds from originalPath, so suffixes
        // never stack.
        if (!expectedFile.exists()) {
            return targetPath;
        } else {
            incrementCount = incrementCount + 1;
            StringBuilder strBuilder = new StringBuilder(originalPath);
            String nextTargetFilePath = strBuilder
                    .insert(strBuilder.lastIndexOf("."), "_" + incrementCount).toString();
            return createAvailableFilePath(originalPath, nextTargetFilePath, incrementCount);
        }
    }

    /**
     * Deleted file cleanUp.
     *
     * @param context     Calling Context
     * @param deletedFile deleted filepath
     */
    public static void deletedFileCleanUp(Context context, String deletedFile) {
        try {
            DBAdapter dbAdapter = new DBAdapter(context);
            // A missing record gives a null photo, and the resulting NullPointerException is
            // swallowed below, so cleanup just stops.
            Photo deletedPhoto = dbAdapter.select(deletedFile, null, null, null);
            context.deleteFile(deletedPhoto.getAppThumbFileName());
            // camera内に他方のファイルが保存されている場合、DBからレコードは削除しない
            if (deletedPhoto.getCameraThumbFileName() != null) {
                deletedPhoto.setImageFilePath(null);
                // camera内には同じサムネイルがあるのでサムネイル情報も削除する
                deletedPhoto.setAppThumbFileName(null);
                dbAdapter.save(deletedPhoto);
            } else {
                dbAdapter.delete(deletedPhoto);
            }
        } catch (IOException e) {
        } catch (NullPointerException e) {
        }
    }

    /**
     * Check file exists.
     *
     * @param context  Calling Context
     * @param filePath saved filepath
     * @return Originally exists, do not exists :true.
     *         Other Exist:false.
     */
    public static boolean checkFileExists(Context context, String filePath) {
        try {
            DBAdapter dbAdapter = new DBAdapter(context);
            Photo photo;

            photo = dbAdapter.select(filePath, null, null, null);

            if (photo == null) {
                return false;
            }

            // JPG and DNG entries are checked by the given path, read relative to app storage when
            // not absolute. Other formats are checked by their stored video path.
            if (photo.getObjectFormat().equals("JPG") || photo.getObjectFormat().equals("DNG")) {
                File f = new File(filePath);
                File expectedFile;
                expectedFile = f.isAbsolute() ? f : context.getFileStreamPath(filePath);
                return expectedFile.exists();
            } else {
                String videoFileName = photo.getVideoFileName();
                if (videoFileName != null) {
                    File f = new File(videoFileName);
                    return f.exists();
                } else {
                    return false;
                }
            }
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Get absolute file path from given contentUri.
     *
     * @param context    Calling Context
     * @param contentUri Uri of selected file
     * @return file path
     */
    public static String getFilePath(final Context context, final Uri contentUri) {
        ContentResolver contentResolver = context.getContentResolver();
        String[] proj = {MediaStore.Images.ImageColumns.DATA};
        Cursor cursor;
        try {
            // Returns null when the query cannot run, when there are no rows, or when the DATA
            // column is null.
            cursor = contentResolver.query(contentUri, proj, null, null, null);
        } catch (NullPointerException e) {
            return null;
        }
        String path = null;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * Get file path of movie.
     *
     * @return file path
     */
    public static String getMovieFilePath(Context context, Uri movieData) {
        Uri ownUri;
        if (isPublishedMoviePage(context, movieData)) {
            // A published movie page URI is rewritten to the app scheme with host "." and the same
            // path. Such a URI then matches neither case below, so the result is null.
            String ownUriString = context.getString(R.string.app_scheme) + "://." + movieData.getPath();
            ownUri = Uri.parse(ownUriString);
        } else {
            ownUri = movieData;
        }

        // A URI with no scheme makes getScheme return null, and switching on a null string throws
        // NullPointerException.
        switch (ownUri.getScheme()) {
            case CONTENT_SCHEME:
                ownUri = resolveIrregularUri(ownUri);
                return FileUtil.getFilePath(context, ownUri);
            case FILE_SCHEME:
                return ownUri.getPath();
            default:
                return null;
        }
    }

    /**
     * Checking original url.
     *
     * @return true or fale
     */
    public static boolean isPublishedMoviePage(Context context, Uri ownVideoUrl) {
        // HTTPS is accepted for any host, while HTTP must match server_webhost; either way the
        // path must start with "/m/".
        return (HTTPS_SCHEME.equals(ownVideoUrl.getScheme())
                || (HTTP_SCHEME.equals(ownVideoUrl.getScheme())
                && context.getString(R.string.server_webhost).equals(ownVideoUrl.getHost())))
                && ownVideoUrl.getPath().startsWith(PATH_PREFIX);
    }

    /**
     * Called application from external application.
     *
     * @param callUri allowed intent-filter.
     */
    public static boolean isExternalMovieAppIntent(Context context, Uri callUri) {
        return APP_SCHEME.equals(callUri.getScheme())
                && VIDEO_HOST.equals(callUri.getHost())
                && callUri.getPath().startsWith(PATH_PREFIX);
    }

    /**
     * Resolve a Google Photos content provider Uri to the Uri it wraps.
     *
     * @param ownUri Uri to resolve
     * @return resolved uri
     */
    private static Uri resolveIrregularUri(Uri ownUri) {
        if (CONTENT_SCHEME.equals(ownUri.getScheme())
                && "com.google.android.apps.photos.contentprovider".equals(ownUri.getAuthority())) {
            // Takes the inner URI embedded between two numeric segments and "/ACTUAL". Any other
            // path is returned unchanged.
            Pattern p = Pattern.compile("^/-?\\d+/-?\\d+/(.+)/ACTUAL$");
            Matcher m = p.matcher(ownUri.getPath());
            if (m.find()) {
                ownUri = Uri.parse(m.group(1));
            }
        }
        return ownUri;
    }

    /**
     *  Delete temp file.
     */
    public static void deleteTempFile() {
        String fileFrom = Photo.EXTERNAL_PHOTO_DIR + FileUtil.TEMP_FILE_NAME;
        // The "2" suffix matches generateTempFilePath2, so both the primary and secondary temp
        // files are cleared.
        String fileTo = fileFrom + "2";
        String fileFromMp4 = Photo.EXTERNAL_MOVIE_DIR + FileUtil.TEMP_FILE_NAME;
        String fileToMp4 = fileFromMp4 + "2";

        FileUtil.deleteFile(fileFrom);
        FileUtil.deleteFile(fileTo);
        FileUtil.deleteFile(fileFromMp4);
        FileUtil.deleteFile(fileToMp4);
    }

    /**
     * Generate temp file path.
     *
     * @return temp file path
     */
    public static String generateTempFilePath(String type) {
        String fileFrom = null;
        // Only a type ending in upper-case "MP4" goes to the movie directory; everything else uses
        // the photo directory.
        if (type.endsWith("MP4")) {
            fileFrom = Photo.EXTERNAL_MOVIE_DIR + FileUtil.TEMP_FILE_NAME;
        } else {
            fileFrom = Photo.EXTERNAL_PHOTO_DIR + FileUtil.TEMP_FILE_NAME;
        }
        return fileFrom;
    }

    /**
     * Generate temp file path from filepath.
     *
     * @return generated temp filepath
     */
    public static String generateTempFilePath2(String filePath) {
        String fileTo = filePath + "2";
        return fileTo;
    }

    /**
     * Rename file.
     *
     * @param from File will be renamed
     * @param to   New file name
     */
    public static void renameFile(String from, String to, Context context, boolean isSaveToSDcard) {
        File fromFile = new File(from);
        File toFile = new File(to);
        if (isSaveToSDcard) {
            StorageLocation storageLocation = StorageLocation.getInstance(context);
            String filename = getFileNameForPath(to);
            StorageLocationUtil.renameFile(context, from, filename, storageLocation);

        } else if (!fromFile.renameTo(toFile)) {
            renameFile(from, to, context);
        }
    }

    /**
     * Rename file.
     *
     * @param from File will be renamed
     * @param to   New file name
     */
    private static void renameFile(String from, String to, Context context) {
        try (FileOutputStream fos = new FileOutputStream(to);
             FileInputStream fis = new FileInputStream(from)) {
            byte[] buf = new byte[256];
            int len;
            while ((len = fis.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
            // The source is only deleted after a full copy. On exception the source is kept and a
            // partial target may remain.
            deleteExternalImageFile(context, from);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Delete file.
     *
     * @param filepath File path
     */
    public static void deleteFile(String filepath) {
        File originalFile = new File(filepath);
        if (originalFile.exists()) {
            originalFile.delete();
        }
    }

    /**
     * Create folder and create FileOutputStream.
     *
     * @return FileOutputstream
     */
    public static FileOutputStream prepareToSavePhoto(String path) throws FileNotFoundException {
        File file = new File(path);
        File folder = file.getParentFile();
        // getParentFile is null for a bare file name, which would throw here. A failed mkdirs
        // shows up as FileNotFoundException below.
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new FileOutputStream(path);
    }

    /**
     * Save bitmap file.
     */
    public static void saveAnimationImageToGallery(Context context, String srcFileName, StorageLocation storageLocation) {
        if (!StorageLocationUtil.isSaveToSdCard(context, storageLocation)) {
            try {
                MediaStore.Images.Media.insertImage(context.getContentResolver(), srcFileName,
                        getFileNameForPath(srcFileName).replace(FileUtil.ANIMATION_PHOTO_TEMP, ""), "");
            } catch (Exception e) {
                Timber.e(e);
            }
        } else {
            String savePath = StorageLocationUtil.saveAnimationImageToSD(context, srcFileName,
                    getFileNameForPath(srcFileName).replace(FileUtil.ANIMATION_PHOTO_TEMP, ""), storageLocation);
            FileUtil.updateExternalMedia(context, savePath);
        }
        // The temp source is removed even when the gallery insert failed.
        deleteFile(srcFileName);
    }
}
