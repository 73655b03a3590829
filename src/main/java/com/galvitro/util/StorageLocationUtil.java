/*
 * Stores the chosen storage location in private preferences and reads it back, checks for a
 * removable volume on Android 7.0 and later, and writes, copies or deletes photo and video files
 * through a document-tree URI the user granted. Every tree operation goes through
 * getThetaDirectory, which picks and creates folders under that URI. getPath then queries
 * MediaStore for the saved file's path and retries while the media index catches up. canUseSdCard
 * runs one write-and-delete test and caches the outcome in the same preferences file.
 */
package com.galvitro.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.MediaStore;
import androidx.documentfile.provider.DocumentFile;

import com.galvitro.entity.StorageLocation;
import com.galvitro.view.dialog.StorageGuidanceDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.OutputStream;

import timber.log.Timber;

public class StorageLocationUtil {

    /**
     * Records the location's type number, and its tree URI when it has one, then logs an analytics
     * event for internal or external. When the URI is null its key is left untouched, so any URI
     * stored earlier stays in preferences.
     */
    public static void putLocationToPref(final Context context, final StorageLocation location) {

        // Save setting to preference.
        final SharedPreferences sharedPreferences = context.getSharedPreferences("RICOH_THETA", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        final int type = location.getType().getNum();
        editor.putInt("SHARED_PREFERENCE_KEY_STORAGE_LOCATION_TYPE", type);
        if (location.getUri() != null) {
            editor.putString("SHARED_PREFERENCE_KEY_STORAGE_LOCATION_URI", location.getUri().toString());
        }
        editor.apply();

        // Tracking
        if (location.getType().isInternal()) {
            FirebaseTracking.track(context, "storage_location_internal", null);
        } else {
            FirebaseTracking.track(context, "storage_location_external", null);
        }
    }

    /**
     * Fills the given object in place rather than returning a new one. An unset type key reads as
     * 0 and goes through StorageLocationType.getFromNum; a missing URI key sets the URI to null.
     */
    public static void getLocationFromPref(final Context context, final StorageLocation location) {

        final SharedPreferences sharedPreferences = context.getSharedPreferences("RICOH_THETA", Context.MODE_PRIVATE);
        final int type = sharedPreferences.getInt("SHARED_PREFERENCE_KEY_STORAGE_LOCATION_TYPE", 0);
        location.setType(StorageLocation.StorageLocationType.getFromNum(type));

        final String uri = sharedPreferences.getString("SHARED_PREFERENCE_KEY_STORAGE_LOCATION_URI", null);
        if (uri == null) {
            location.setUri(null);
        } else {
            location.setUri(Uri.parse(uri));
        }
    }

    /**
     * Same as the overload below, using the location from StorageLocation.getInstance.
     */
    public static void deleteFile(final Context context, final String filename) {
        deleteFile(context, filename, StorageLocation.getInstance(context));
    }

    /**
     * Does nothing unless a tree URI is stored, and a name not found in the target folder is
     * skipped silently. The folder is chosen from the file's MIME type in the same way as when it
     * was written.
     */
    public static void deleteFile(final Context context, final String filename, final StorageLocation location) {
        if (hasSdCardPermission(location)) {
            final DocumentFile thetaDirectory = getThetaDirectory(context, location, FileUtil.getMimeType(filename));
            final DocumentFile file = thetaDirectory.findFile(filename);
            if (file != null) {
                file.delete();
            }
        }
    }

    /**
     * All three conditions must hold: a removable volume is present, the external type is
     * selected, and a tree URI is stored.
     */
    public static boolean isSaveToSdCard(final Context context, final StorageLocation location) {
        return hasSdCard(context) && location.getType().isExternal() && hasSdCardPermission(location);
    }

    /**
     * Below Android 7.0 the volume API is not called, so this always returns false there.
     */
    public static boolean hasSdCard(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            final StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            for (StorageVolume volume : storageManager.getStorageVolumes()) {
                if (volume != null && volume.isRemovable()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only a non-null stored URI counts here; the grant itself is not queried.
     */
    public static boolean hasSdCardPermission(final StorageLocation location) {
        return location.getUri() != null;
    }

    /**
     * The loop does not stop at the first match, so if there are several removable volumes, the
     * intent comes from the last one. It returns null when there are none. Android 10 and later
     * get an open-document-tree intent for the volume; older versions get a whole-volume access
     * intent. Below Android 7.0 it throws, so callers must check the version first.
     */
    public static Intent createRequestIntent(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            final StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            Intent intent = null;
            for (StorageVolume volume : storageManager.getStorageVolumes()) {
                if (volume.isRemovable()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        intent = volume.createOpenDocumentTreeIntent();
                    } else {
                        intent = volume.createAccessIntent(null);
                    }
                }
            }
            return intent;
        } else {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Returns the UUID of the first removable volume, or an empty string when there is none. It
     * throws below Android 7.0.
     */
    public static String getUuid(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            final StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            for (StorageVolume volume : storageManager.getStorageVolumes()) {
                if (volume.isRemovable()) {
                    return volume.getUuid();
                }
            }
            return "";
        } else {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Shows nothing below Android 10. With rootFail true, the dialog gets a "rootFail" argument
     * set to true; otherwise it gets no arguments at all.
     */
    public static void showSdRootDialog(final Activity activity, final boolean rootFail) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (rootFail) {
                final Bundle args = new Bundle();
                args.putBoolean("rootFail", true);
                final StorageGuidanceDialog dialog = new StorageGuidanceDialog();
                dialog.setArguments(args);
                dialog.showAllowingStateLoss(activity.getFragmentManager());
            } else {
                final StorageGuidanceDialog dialog = new StorageGuidanceDialog();
                dialog.showAllowingStateLoss(activity.getFragmentManager());
            }
        }
    }

    /**
     * Looks up the file's filesystem path through MediaStore and blocks the calling thread for up
     * to about ten seconds. Returns null on timeout.
     */
    public static String getPath(final Context context, final String filename) {
        String path = null;
        String mimeType = FileUtil.getMimeType(filename);
        Uri uri;
        // Only image/jpeg is searched in the image table; every other MIME type is searched in the
        // video table.
        if ("image/jpeg".equals(mimeType)) {
            //for image
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else {
            //for movie
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }

        String[] projection = new String[] { MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.TITLE };
        String selection = MediaStore.Files.FileColumns.TITLE + " = ?";
        // Matches on the title column, so the filename is first passed through
        // FileUtil.getRemoveExtentionForFileName.
        String[] selectionArgs = new String[] {FileUtil.getRemoveExtentionForFileName(filename) };

        int count = 0;
        // Retries about once a second while the media scanner has not indexed the file yet, giving
        // up with null after 11 tries, roughly 10 seconds. An exception also counts as a try and
        // loops again at once.
        while (path == null) {
            try (final Cursor cursor = context.getContentResolver().query(uri,
                    projection, selection, selectionArgs, null)) {
               if (cursor != null) {
                   // If several rows share the title, the path from the last row is the one
                   // returned.
                   while (cursor.moveToNext()) {
                       path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                   }
               }

               if (path == null) {
                   if (10 <= count) {
                       Timber.w("GETTING PATH IN SD TIMEOUT");
                       return null;
                   } else {
                       count++;
                       Thread.sleep(1000L);
                   }
               }
            } catch (Exception e) {
                Timber.e(e);
                // Post-increment: the check uses the old count. Unlike the empty-result branch,
                // this branch does not sleep before the next try.
                if (10 <= count++) {
                    Timber.w("GETTING PATH IN SD TIMEOUT");
                    return null;
                }
            }
        }
        return path;
    }

    /**
     * Despite the name, this copies the old file into the tree folder under the new name and then
     * removes the old file. It returns the MediaStore path of the new name, or null if that lookup
     * times out.
     */
    public static String renameFile(final Context context, final String oldFileUrl, final String newFilename,
                         final StorageLocation location) {

        OutputStream outputStream;
        try {
            outputStream = createNewFileStream(context, location, newFilename);
        } catch (Exception e) {
            Timber.e(e);
            // If the stream cannot be created, the code still returns whatever path MediaStore
            // finds for the new name.
            return getPath(context, newFilename);
        }

        try (FileInputStream fileInputStream = new FileInputStream(oldFileUrl)) {
            byte[] buff = new byte[256];
            int n;
            while ((n = fileInputStream.read(buff)) != -1) {
                // A null stream from createNewFileStream makes this write throw. The catch below
                // then logs it, and the old file is not deleted.
                outputStream.write(buff, 0, n);
            }
            outputStream.flush();
            // The source is removed only after every byte has been written and flushed.
            FileUtil.deleteExternalImageFile(context, oldFileUrl);
        } catch (Exception e) {
            Timber.e(e);
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        }
        return getPath(context, newFilename);
    }

    /**
     * An existing document with the same name is reused, and the new stream writes over it;
     * otherwise a new document is created. Returns null if the resolver cannot open the URI.
     */
    public static OutputStream createNewFileStream(final Context context, final StorageLocation location, final String filename) {

        String mimeType = FileUtil.getMimeType(filename);

        final DocumentFile thetaDirectory = getThetaDirectory(context, location, mimeType);
        Uri uri = null;
        // findFile scans the folder, and here it runs twice when the file exists.
        if (null != thetaDirectory.findFile(filename)) {
            DocumentFile file = thetaDirectory.findFile(filename);
            uri = file.getUri();
        } else {
            final DocumentFile file = thetaDirectory.createFile(mimeType, filename);
            uri = file.getUri();
        }

        ContentResolver resolver = context.getContentResolver();
        OutputStream outputStream = null;
        try {
            outputStream = resolver.openOutputStream(uri);
        } catch (FileNotFoundException e) {
            Timber.e(e);
        }
        return outputStream;
    }

    /**
     * A path the app can write to directly is treated as not being on the SD card. Any other path
     * is reported as on the card only if a document with its file name exists in the matching tree
     * folder.
     */
    public static boolean isOnSdCard(final Context context, final StorageLocation location, final String fileUrl) {
        final File file = new File(fileUrl);
        if (file.canWrite()) {
            return false;
        }
        final String fileName = FileUtil.getFileNameForPath(fileUrl);
        final DocumentFile thetaDirectory = getThetaDirectory(context, location, FileUtil.getMimeType(fileName));
        final DocumentFile documentFile = thetaDirectory.findFile(fileName);
        return documentFile != null;
    }

    /**
     * Tests once and caches the result in preferences; later calls read only the cached 1 or 0. A
     * failed test stores 0, and that value stays until the preference is cleared.
     */
    public static boolean canUseSdCard(final Context context, final StorageLocation location) {
        boolean result = false;
        SharedPreferences sharedPreferences = context.getSharedPreferences("RICOH_THETA", Context.MODE_PRIVATE);
        // 999: not tested yet, 1: writable, 0: not writable
        int writeTest = sharedPreferences.getInt("SHARED_PREFERENCE_KEY_CAN_USE_SDCARD", 999);
        if (writeTest == 999) {
            OutputStream stream = null;
            try {
                // Opening the stream creates dummy.mp4 in the Movies branch of the tree, so the
                // test exercises the folder videos are written to.
                stream = createNewFileStream(context, location, "dummy.mp4");
            } catch (Exception e) {
                Timber.e(e);
            }
            if (stream != null) {
                try {
                    deleteFile(context, "dummy.mp4", location);

                    boolean fileDeleted = false;
                    final DocumentFile thetaDirectory = getThetaDirectory(context, location, FileUtil.getMimeType("dummy.mp4"));
                    // Each failed check adds one to i inside the loop as well as in the loop
                    // header. So at most two checks run: i=0 fails, i becomes 2 after a one-second
                    // pause, that check fails, and the loop ends with result false.
                    for (int i = 0; i < 3; i++) {
                        if (thetaDirectory.findFile("dummy.mp4") == null) {
                            fileDeleted = true;
                        } else {
                            fileDeleted = false;
                        }
                        result = fileDeleted;
                        if (fileDeleted) {
                            break;
                        } else {
                            i++;
                            Thread.sleep(1000L);
                        }
                    }
                } catch (Exception e) {
                    Timber.e(e);
                } finally {
                    try {
                        // Closes the dummy file's stream only after the delete and the checks
                        // above, so those run while the stream is still open.
                        stream.close();
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                }
            }
            // Stores the outcome even when the stream could not be opened, in which case result is
            // still false and 0 is stored.
            sharedPreferences.edit().putInt("SHARED_PREFERENCE_KEY_CAN_USE_SDCARD",
                    result ? 1 : 0).apply();
        } else {
            result = writeTest == 1;
        }
        return result;
    }

    /**
     * Under the tree root, it creates Pictures and Movies if they are missing, both of them on
     * every call. It picks Pictures for image/jpeg and Movies for any other type, then finds or
     * creates a fixed subfolder inside. For example, image/jpeg resolves to
     * root/Pictures/subfolder and video/mp4 to root/Movies/subfolder.
     */
    private static DocumentFile getThetaDirectory(final Context context, final StorageLocation location, String mimeType) {
        final DocumentFile documentFile = DocumentFile.fromTreeUri(context, location.getUri());
        DocumentFile fileDirectory;
        if (documentFile.findFile(Environment.DIRECTORY_PICTURES) == null) {
            fileDirectory = documentFile.createDirectory(Environment.DIRECTORY_PICTURES);
        } else {
            fileDirectory = documentFile.findFile(Environment.DIRECTORY_PICTURES);
        }
        final DocumentFile moviesDirectory;
        if (documentFile.findFile(Environment.DIRECTORY_MOVIES) == null) {
            moviesDirectory = documentFile.createDirectory(Environment.DIRECTORY_MOVIES);
        } else {
            moviesDirectory = documentFile.findFile(Environment.DIRECTORY_MOVIES);
        }

        if (!mimeType.equals("image/jpeg")) {
            fileDirectory = moviesDirectory;
        }

        final DocumentFile thetaDirectory;
        if (fileDirectory.findFile("RICOH THETA") == null) {
            thetaDirectory = fileDirectory.createDirectory("RICOH THETA");
        } else {
            thetaDirectory = fileDirectory.findFile("RICOH THETA");
        }
        return thetaDirectory;
    }

    /**
     * Returns the Pictures folder at the tree root, creating it if needed, with no subfolder
     * beneath it.
     */
    private static DocumentFile getImageDirectory(Context context, StorageLocation location) {
        final DocumentFile documentFile = DocumentFile.fromTreeUri(context, location.getUri());
        DocumentFile fileDirectory;
        if (documentFile.findFile(Environment.DIRECTORY_PICTURES) == null) {
            fileDirectory = documentFile.createDirectory(Environment.DIRECTORY_PICTURES);
        } else {
            fileDirectory = documentFile.findFile(Environment.DIRECTORY_PICTURES);
        }
        return fileDirectory;
    }

    /**
     * Works like createNewFileStream but targets the top of Pictures rather than the subfolder.
     * The MIME type is used only when creating the document.
     */
    public static OutputStream createAnimationImageFileStream(final Context context, final StorageLocation location, final String filename) {

        String mimeType = FileUtil.getMimeType(filename);

        final DocumentFile imageDirectory = getImageDirectory(context, location);
        Uri uri = null;
        if (null != imageDirectory.findFile(filename)) {
            DocumentFile file = imageDirectory.findFile(filename);
            uri = file.getUri();
        } else {
            final DocumentFile file = imageDirectory.createFile(mimeType, filename);
            uri = file.getUri();
        }

        ContentResolver resolver = context.getContentResolver();
        OutputStream outputStream = null;
        try {
            outputStream = resolver.openOutputStream(uri);
        } catch (FileNotFoundException e) {
            Timber.e(e);
        }
        return outputStream;
    }

    /**
     * Copies the source into Pictures under the given name and leaves the source in place. Returns
     * the MediaStore path, looked up with the same up-to-ten-second wait.
     */
    public static String saveAnimationImageToSD(Context context, final String fileUrl, final String filename, final StorageLocation location) {
        OutputStream outputStream;
        try {
            outputStream = createAnimationImageFileStream(context, location, filename);
        } catch (Exception e) {
            Timber.e(e);
            return getPath(context, filename);
        }

        try (FileInputStream fileInputStream = new FileInputStream(fileUrl)) {
            byte[] buff = new byte[256];
            int n;
            while ((n = fileInputStream.read(buff)) != -1) {
                outputStream.write(buff, 0, n);
            }
            outputStream.flush();
        } catch (Exception e) {
            Timber.e(e);
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        }
        return getPath(context, filename);
    }
}
