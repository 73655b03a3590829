/*
 * Trims a source movie into a new MP4 and registers it as a Photo. createMovieAndImages writes the
 * trimmed file to the exported-movie directory. store then builds the entity, appendImages writes
 * a poster frame JPEG and two thumbnails to app-private storage, and the entity is saved to the
 * database last. Progress runs from the trim, scaled by 97, through the values 97, 98, 99 and 100.
 * A failure deletes the new movie file and whichever image files the entity already names.
 */
package com.galvitro.dualfisheye;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;

import com.galvitro.R;
import com.galvitro.db.DBAdapter;
import com.galvitro.dualfisheye.mp4.MP4Creator;
import com.galvitro.dualfisheye.mp4.MediaCodecException;
import com.galvitro.dualfisheye.mp4.MediaCodecNotFoundException;
import com.galvitro.dualfisheye.mp4.TrackNotFoundException;
import com.galvitro.entity.Photo;
import com.galvitro.service.LittlePlanet;
import com.galvitro.util.FileUtil;
import com.galvitro.util.ImageUtility;
import com.galvitro.util.OnProgressListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.ExecutionException;

public class MovieCreator {
    /**
     * An extra 1 MiB is added to the source size when estimating the space a conversion needs.
     */
    private static final long CONVERT_BUFFER_SIZE = 1024 * 1024;

    private MovieCreator() {
    }

    public static boolean hasFreeSpace(File cacheFile) {
        File sdCard = new File(Environment.getExternalStorageDirectory().getPath());
        // Doubles the source size plus the buffer: a 100 MiB file needs 202 MiB free on external
        // storage.
        long estimateFileSize = 2 * (cacheFile.length() + CONVERT_BUFFER_SIZE);
        return estimateFileSize <= sdCard.getFreeSpace();
    }

    public static void trimMovie(Context context, final String fromFileName, final String toFileName,
        long startTimeMS, long endTimeMS, final OnProgressListener listener)
        throws InterruptedException, ExecutionException, TrackNotFoundException, MediaCodecNotFoundException, IOException, MediaCodecException {

        // A null listener is passed on as null; otherwise each progress call is forwarded
        // unchanged.
        OnProgressListener in = listener == null ? null : new OnProgressListener() {
            @Override
            public void onProgress(double percent) {
                listener.onProgress(percent);
            }
        };
        MP4Creator.create(fromFileName, startTimeMS, endTimeMS, context.getCacheDir().getAbsolutePath(), getStitchedSoftware(context), toFileName, in);
    }

    /**
     * A NameNotFoundException for the app's own package is rethrown unchecked, so this method
     * never returns null.
     */
    private static String getStitchedSoftware(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        return String.format("%s for Android %s", context.getString(R.string.text_header_ricoh_theta), packageInfo.versionName);
    }

    /**
     * Unlike in trimMovie, the listener must be non-null here. startTime and endTime are
     * multiplied by 1000 as longs so the product cannot overflow int, and the stored play time is
     * their difference divided by 1000.
     */
    public static Photo createMovieAndImages(Context context, File fromFile, int startTime, int endTime, int videoPlayTime, final OnProgressListener listener)
        throws InterruptedException, ExecutionException, MediaCodecNotFoundException, IOException, PosterFrameCreator.PosterFrameCreatingFailedException, TrackNotFoundException, MediaCodecException {

        File toFile = createNewFile(fromFile);
        try {
            MP4Creator.create(fromFile.getAbsolutePath(), (long) startTime * 1000L, (long) endTime * 1000L, context.getCacheDir().getAbsolutePath(), getStitchedSoftware(context), toFile.getAbsolutePath(), new OnProgressListener() {
                @Override
                public void onProgress(double percent) {
                    // Multiplying by 97 leaves the range from 97 to 100 for the image and database
                    // steps that follow.
                    listener.onProgress(percent * 97);
                }
            });
            listener.onProgress(97);
            return store(context, toFile, new Date(), (endTime - startTime) / 1000, listener);
        } catch (Throwable e) {
            toFile.delete();
            throw e;
        }
    }

    /**
     * The directory is created first, and the file used is whatever path
     * FileUtil.generateAvailableFilePath returns for the wanted name.
     */
    public static File createNewFile(File fromFile) {
        new File(Photo.EXTERNAL_EXPORTED_MOVIE_DIR).mkdirs();
        File toFile = new File(Photo.EXTERNAL_EXPORTED_MOVIE_DIR, fromFile.getName());
        toFile = new File(FileUtil.generateAvailableFilePath(toFile.getAbsolutePath(), 0));
        return toFile;
    }

    private static Photo store(Context context, File videoFile, Date createDate, int videoPlayTime, OnProgressListener listener) throws IOException, PosterFrameCreator.PosterFrameCreatingFailedException {
        Photo photo = toEntity(videoFile, createDate, videoPlayTime);
        // The database save comes after the images, so a saved entity refers to files that were
        // already written.
        try {
            appendImages(context, videoFile, photo, listener);
            listener.onProgress(100);
            new DBAdapter(context).save(photo);
            return photo;
        } catch (Throwable throwable) {
            // Only files whose names are already set on the entity are deleted, and deleteFile
            // acts on the same app-private directory that openFileOutput writes to.
            if (photo.getImageFilePath() != null) {
                context.deleteFile(photo.getImageFilePath());
            }
            if (photo.getAppThumbFileName() != null) {
                context.deleteFile(photo.getAppThumbFileName());
            }
            if (photo.getCameraThumbFileName() != null) {
                context.deleteFile(photo.getCameraThumbFileName());
            }
            throw throwable;
        }
    }

    private static Photo toEntity(File videoFile, Date createDate, int videoPlayTime) {
        Photo photo = new Photo();
        photo.setObjectFormat("MP4");
        // The compressed size is the video file's length at this moment, after the trim has
        // finished.
        photo.setObjectCompressedSize(videoFile.length());
        photo.setCaptureDate(createDate);
        photo.setVideoFileName(videoFile.getAbsolutePath());
        photo.setVideoPlayTime(videoPlayTime);
        return photo;
    }

    private static void appendImages(Context context, File videoFile, Photo photo, OnProgressListener listener) throws PosterFrameCreator.PosterFrameCreatingFailedException, IOException {
        String nameWithoutExtension = getNameWithoutExtension(videoFile.getName());
        String posterFrameFileName = nameWithoutExtension + ".JPG";
        byte[] posterFrameBytes = createPosterFrame(videoFile);
        output(context, posterFrameBytes, posterFrameFileName);
        photo.setImageFilePath(posterFrameFileName);
        listener.onProgress(98);

        String appThumbFileName = "little_planet_thumbs_" + nameWithoutExtension + ".JPG";
        // The little-planet thumbnail is built from the poster frame file just written, so that
        // write must come first; the circle thumbnail below uses the in-memory bytes.
        compressAndRecycle(context, appThumbFileName, LittlePlanet.create(context.getFileStreamPath(posterFrameFileName)));
        photo.setAppThumbFileName(appThumbFileName);
        listener.onProgress(99);

        String cameraThumbFileName = "camera_thumbs_" + nameWithoutExtension + ".JPG";
        compressAndRecycle(context, cameraThumbFileName, ImageUtility.createCircleThumb(posterFrameBytes));
        photo.setCameraThumbFileName(cameraThumbFileName);
    }

    /**
     * Strips only the last extension and keeps a name whose only dot is its first character:
     * clip.MP4 gives clip, and .hidden stays as it is.
     */
    private static String getNameWithoutExtension(String name) {
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        return name;
    }

    private static byte[] createPosterFrame(File fromFile) throws PosterFrameCreator.PosterFrameCreatingFailedException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Bitmap posterFrame = PosterFrameCreator.create(fromFile);
        try {
            // Recycling in finally frees the bitmap even when compression fails; the bytes are a
            // full-quality JPEG.
            posterFrame.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        } finally {
            posterFrame.recycle();
        }
        return baos.toByteArray();
    }

    private static void output(Context context, byte[] bytes, String fileName) throws IOException {
        FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        try {
            fos.write(bytes);
        } finally {
            fos.close();
        }
    }

    /**
     * The bitmap is recycled even if the output file cannot be opened, so the caller must not use
     * it afterwards.
     */
    private static void compressAndRecycle(Context context, String toFileName, Bitmap original) throws IOException {
        try {
            FileOutputStream fos = context.openFileOutput(toFileName, Context.MODE_PRIVATE);
            try {
                original.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } finally {
                fos.close();
            }
        } finally {
            original.recycle();
        }
    }
}
