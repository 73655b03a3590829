/*
 * Scans the device media store for images and then videos whose path contains RICOH_THETA/, keeps
 * camera captures that are not yet recorded, and saves a Photo record for each through DBAdapter.
 * A problem with one file is logged and only that file is skipped. An exception that escapes
 * either scan makes the whole run report onError, and an image-scan failure means videos are never
 * scanned. For each video it also writes a poster-frame JPEG into app-private storage and stores
 * that file name on the record. The outcome reaches the ImportCallback on the UI thread.
 */
package com.galvitro.connectiontask;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.galvitro.db.DBAdapter;
import com.galvitro.dualfisheye.DualfisheyeParametersReader;
import com.galvitro.dualfisheye.PosterFrameCreator;
import com.galvitro.entity.Photo;
import com.galvitro.exiflibrary.Box2;
import com.galvitro.exiflibrary.Exif;
import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import timber.log.Timber;

public class ImportTask extends AsyncTask<Void, Void, Boolean> {

    private Context context;
    private ContentResolver resolver;
    private DBAdapter dbAdapter;
    private ImportCallback callback;

    public ImportTask(Context context, ImportCallback callback) {
        super();
        this.context = context;
        this.resolver = context.getContentResolver();
        this.dbAdapter = new DBAdapter(context);
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Timber.i("Importing start.");
        try {
            importImages();
            importVideos();
            Timber.i("Importing complete.");
            return true;
        } catch (Exception e) {
            Timber.e(e);
            return false;
        }
    }

    @Override
    public void onPostExecute(Boolean result) {
        if (result) {
            callback.onComplete();
        } else {
            callback.onError();
        }
    }

    private void importImages() {
        Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.HEIGHT,
                MediaStore.Images.Media.WIDTH,
                MediaStore.Images.Media.DATE_ADDED
        };
        // Parameterized LIKE filter: the MIME type must start with image/ and the file path must
        // contain RICOH_THETA/ anywhere.
        String selection = MediaStore.Images.Media.MIME_TYPE + " LIKE ?" + " AND " + MediaStore.Images.Media.DATA + " LIKE ?";
        String[] selectionArgs = {"image/%", "%RICOH_THETA/%"};

        try (Cursor baseCursor = resolver.query(baseUri, projection, selection, selectionArgs, null)) {
            while (baseCursor.moveToNext()) {
                String path = baseCursor.getString(baseCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                long size = baseCursor.getLong(baseCursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                String title = baseCursor.getString(baseCursor.getColumnIndex(MediaStore.Images.Media.TITLE));
                int height = baseCursor.getInt(baseCursor.getColumnIndex(MediaStore.Images.Media.HEIGHT));
                int width = baseCursor.getInt(baseCursor.getColumnIndex(MediaStore.Images.Media.WIDTH));
                long dateAdded = baseCursor.getLong(baseCursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                // DATE_ADDED is in seconds and Date needs milliseconds, e.g. 1600000000 becomes
                // 1600000000000; this value is only the fallback capture time when EXIF has no
                // datetime.
                dateAdded *= 1000;

                // Only 2:1 equirectangular frames pass, e.g. 5376x2688 is kept and 4000x3000 is
                // skipped.
                if (!(width == height * 2)) {
                    Timber.d("This is Not Theta Photo : %s", path);
                    continue;
                }

                // Dedupes by media-store title before opening the file, so records saved earlier
                // are not read again.
                if (dbAdapter.check(title)) {
                    Timber.d("This is already imported : %s", path);
                    continue;
                }

                Date recordingDatetime = new Date(dateAdded);
                ExifInterface exifInterface;
                Exif exif;

                try {
                    exifInterface = new ExifInterface(path);
                    exif = new Exif(context, Uri.fromFile(new File(path)), true, 0);

                    String model = exifInterface.getAttribute("Model");
                    if (model == null || model.isEmpty()) {
                        Timber.d("Broken EXIF info. : %s", path);
                        continue;
                    } else {
                        // Spaces are removed from the EXIF model before it is looked up in
                        // ALL_MODELS.
                        if (!ThetaController.ALL_MODELS.contains(model.replace(" ", ""))) {
                            Timber.d("This model is NOT supported. : %s", path);
                            continue;
                        }
                    }

                    String serialNumber = exif.getSerial();
                    if (serialNumber == null || serialNumber.isEmpty()) {
                        Timber.d("Broken EXIF info. : %s", path);
                        continue;
                    } else {
                        // Keeps only the last 8 characters, e.g. "00112233445566" becomes
                        // "33445566".
                        serialNumber = serialNumber.substring(serialNumber.length() - 8);
                    }

                    String exifDate = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
                    if (!(exifDate == null || exifDate.isEmpty())) {
                        // A value containing "T" is parsed in the ISO-like form, anything else in
                        // the EXIF colon form, both in the device's default time zone; a parse
                        // failure throws and is caught below, skipping the file.
                        String pattern = exifDate.contains("T") ? "yyyy-MM-dd'T'HH:mm:ss" : "yyyy:MM:dd HH:mm:ss";
                        recordingDatetime = new SimpleDateFormat(pattern).parse(exifDate);
                    }

                    // The image path fills the second argument and "JPG" the type, while the slots
                    // importVideos uses for the video file name and duration stay null and 0.
                    Photo photo = new Photo(
                            0,
                            path,
                            null,
                            null,
                            "JPG",
                            size,
                            recordingDatetime,
                            title,
                            null,
                            0,
                            null,
                            serialNumber,
                            false,
                            model);

                    try {
                        // A save failure skips only this image; the loop goes on with the next
                        // row.
                        dbAdapter.save(photo);
                    } catch (Exception e) {
                        Timber.e(e, "Import Failure -> %s", path);
                        continue;
                    }

                    Timber.d("Imported Image -> %s", path);

                } catch (Exception e) {
                    // Any failure reading or parsing the metadata skips this file without stopping
                    // the scan.
                    Timber.e(e, "Broken EXIF info, : %s", path);
                    continue;
                }
            }
        }
    }

    private void importVideos() {
        Uri baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.HEIGHT,
                MediaStore.Video.Media.WIDTH,
                MediaStore.Video.Media.DATE_ADDED
        };
        // Same path filter as for images, restricted to MIME types starting with video/.
        String selection = MediaStore.Video.Media.MIME_TYPE + " LIKE ?" + " AND " + MediaStore.Images.Media.DATA + " LIKE ?";
        String[] selectionArgs = {"video/%", "%RICOH_THETA/%"};

        try (Cursor baseCursor = resolver.query(baseUri, projection, selection, selectionArgs, null)) {
            while (baseCursor.moveToNext()) {
                String path = baseCursor.getString(baseCursor.getColumnIndex(MediaStore.Video.Media.DATA));
                String mimeType = baseCursor.getString(baseCursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));
                long size = baseCursor.getLong(baseCursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                String title = baseCursor.getString(baseCursor.getColumnIndex(MediaStore.Video.Media.TITLE));
                int height = baseCursor.getInt(baseCursor.getColumnIndex(MediaStore.Video.Media.HEIGHT));
                int width = baseCursor.getInt(baseCursor.getColumnIndex(MediaStore.Video.Media.WIDTH));
                long dateAdded = baseCursor.getLong(baseCursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));
                dateAdded *= 1000;

                boolean isThetaVideo = width == height * 2;
                // A file is kept if it is 2:1 or if dual-fisheye parameters can be read from it,
                // e.g. 3840x1920 passes on its ratio while a 1920x1080 file passes only when
                // readOrNull returns non-null.
                boolean isThetaPhoto = DualfisheyeParametersReader.readOrNull(new File(path)) != null;
                if (!isThetaVideo && !isThetaPhoto) {
                    Timber.d("This is Not Theta Photo : %s", path);
                    continue;
                }

                if (mimeType.equals("video/mp4")) {
                    // MP4 records are checked under both the full path and the bare file name,
                    // since an earlier record may hold either form.
                    if (dbAdapter.checkVideoFileName(path) || dbAdapter.checkVideoFileName(FileUtil.getFileNameForPath(path))) {
                        Timber.d("This is already imported : %s", path);
                        continue;
                    }
                }

                if (dbAdapter.check(title)) {
                    Timber.d("This is already imported : %s", path);
                    continue;
                }

                Date recordingDatetime = new Date(dateAdded);
                int seconds;

                Box2 box;
                try {
                    // Opened outside the try-with-resources so a failing constructor just skips
                    // the file; once opened, the block below closes it even when the loop
                    // continues.
                    box = new Box2(path);
                } catch (Exception e) {
                    Timber.e(e, "Broken BOX Info. : %s", path);
                    continue;
                }

                String model;
                String serialNumber;
                try (Box2 box2 = box) {
                    model = box2.getModel();
                    // A null model throws NullPointerException here, caught below, which skips the
                    // file.
                    if (!ThetaController.ALL_MODELS.contains(model.replace(" ", ""))) {
                        Timber.d("This model is NOT supported. : %s", path);
                        continue;
                    }

                    serialNumber = box2.getSerialNumber();
                    if (serialNumber == null || serialNumber.isEmpty()) {
                        Timber.d("Broken BOX Info. : %s", path);
                        continue;
                    } else {
                        serialNumber = serialNumber.substring(serialNumber.length() - 8);
                    }

                    String boxDate = box2.getDateTime();
                    if (!(boxDate == null || boxDate.isEmpty())) {
                        String pattern = boxDate.contains("T") ? "yyyy-MM-dd'T'HH:mm:ss" : "yyyy:MM:dd HH:mm:ss";
                        SimpleDateFormat format = new SimpleDateFormat(pattern);
                        // Box dates are read as Asia/Tokyo time, while image EXIF dates use the
                        // device default zone.
                        format.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
                        recordingDatetime = format.parse(boxDate);
                    }
                } catch (Exception e) {
                    Timber.e(e, "Broken BOX Info. : %s", path);
                    continue;
                }

                String MODEL = model;
                String SERIAL_NUMBER = serialNumber;

                MediaMetadataRetriever retriever = null;
                try {
                    retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(context, Uri.fromFile(new File(path)));
                    // The duration comes back in milliseconds and is truncated to whole seconds,
                    // e.g. "65432" gives 65; a missing value makes parseInt throw and skips the
                    // file.
                    seconds = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
                } catch (Exception e) {
                    Timber.e(e, "Duration getting failed : %s", path);
                    continue;
                } finally {
                    // Runs even when the catch continues the loop, so the retriever is released
                    // for every file that reached this point.
                    try {
                        retriever.release();
                    } catch (IOException e) {
                        Timber.e(e);
                    }
                }
                String videoFileName = path;
                // The record starts with no image path; it is filled in below with the poster
                // frame name.
                Photo photo = new Photo(
                        0,
                        null,
                        null,
                        null,
                        "MP4",
                        size,
                        recordingDatetime,
                        title,
                        videoFileName,
                        seconds,
                        null,
                        SERIAL_NUMBER,
                        false,
                        MODEL);
                try {
                    // The image path becomes the poster-frame name plus ".JPG" and the frame is
                    // written under that name; if either step fails the video is skipped, so no
                    // record is saved without its thumbnail.
                    photo.setImageFilePath(String.format("%s%s", photo.createMoviePosterFrameFileName(), ".JPG"));
                    createMoviePosterFrame(photo.getVideoFileName(), photo.getImageFilePath());
                } catch (Exception e) {
                    Timber.e(e, "Timeline thumbnail creating failed : %s", path);
                    continue;
                }

                try {
                    dbAdapter.save(photo);
                } catch (Exception e) {
                    Timber.e(e, "Import Failure -> %s", path);
                    continue;
                }

                Timber.d("Imported video -> %s", path);
            }
        }
    }

    /**
     * Renders a poster-frame bitmap from the video and writes it as a quality-100 JPEG to an
     * app-private file. Because openFileOutput is used, outFilePath is a plain file name in the
     * app's files directory, not a path. A failed compress raises IOException, and the bitmap is
     * recycled in every case once decoding has succeeded.
     */
    protected void createMoviePosterFrame(String sourceFilePath, String outFilePath) throws PosterFrameCreator.PosterFrameCreatingFailedException, IOException {
        Bitmap posterFrameBitmap = PosterFrameCreator.create(new File(sourceFilePath));
        try (FileOutputStream posterFrameFileOutputStream = context.openFileOutput(outFilePath, Context.MODE_PRIVATE)) {
            if (!posterFrameBitmap.compress(Bitmap.CompressFormat.JPEG, 100, posterFrameFileOutputStream)) {
                Timber.d("%s is failed compress.", outFilePath);
                throw new IOException();
            }
        } finally {
            posterFrameBitmap.recycle();
        }
    }

    public interface ImportCallback {
        void onError();
        void onComplete();
    }
}
