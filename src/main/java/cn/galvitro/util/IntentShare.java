/*
 * Shares a movie with another app: it checks free storage, rewrites the whole movie into a new
 * file on a background task while a dialog shows percent done, then registers that file with the
 * media scanner to get a content Uri for a send chooser. onCompleteListener is called on success,
 * on conversion failure and on cancel, and each of these records an analytics event. share builds
 * a dialog and starts an AsyncTask, so it runs on the main thread.
 */
package cn.galvitro.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import cn.galvitro.R;
import com.galvitro.dualfisheye.MovieCreator;
import com.galvitro.util.OnProgressListener;
import com.galvitro.dualfisheye.mp4.MediaCodecException;
import com.galvitro.dualfisheye.mp4.MediaCodecNotFoundException;
import com.galvitro.dualfisheye.mp4.TrackNotFoundException;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import com.galvitro.util.FileUtil;
import com.galvitro.util.StorageException;

/**
 * This is utility class for Intent.
 */
public class IntentShare {

    /**
     * Extra margin of 1 MiB added to the file size before doubling in the storage check.
     */
    private static final long CONVERT_BUFFER_SIZE = 1024 * 1024L;

    /**
     * Start other application for share the file.
     * @param context Context
     * @param originalFile File object
     * @param onCompleteListener listener when done
     * @throws StorageException If there is insufficient storage, StorageException is thrown
     */
    public static void share(final Context context, final File originalFile,
                             final OnCompleteListener onCompleteListener)
            throws StorageException{

        File sdcard = new File(Environment.getExternalStorageDirectory().getPath());
        // For a 100 MiB movie, (100 + 1) * 2 = 202 MiB must be free on external storage, or
        // StorageException is thrown before any dialog appears.
        long requiredStorageSize = (originalFile.length() + CONVERT_BUFFER_SIZE) * 2;
        if (requiredStorageSize > sdcard.getFreeSpace()) {
            throw new StorageException("Not Enough Storage. requiredStorageSize:" + requiredStorageSize);
        }

        // Made before the task because the task's callbacks capture it.
        final ProgressDialog waitDialog = new ProgressDialog(context);

        final AsyncTask<Void, Integer, Uri> movieCreateTask = new AsyncTask<Void, Integer, Uri>() {

            @Override
            protected Uri doInBackground(Void... arg0) {

                Uri fileUri;
                try {

                    // The whole movie gets its spherical metadata: trimmed from 0 to past its end.
                    String newFilePath = MovieCreator.createNewFile(originalFile).getAbsolutePath();
                    MovieCreator.trimMovie(context, originalFile.getAbsolutePath(), newFilePath, 0, Long.MAX_VALUE, new OnProgressListener() {
                        @Override
                        public void onProgress(double progress) {

                            Integer[] param = new Integer[1];
                            // Scaled by 100 and truncated to fit the dialog range of 0 to 100;
                            // 0.375 becomes 37.
                            param[0] = (int) (progress * 100);
                            publishProgress(param);
                        }
                    });

                    // getUri blocks until the scan finishes, which is acceptable here only because
                    // this runs off the main thread.
                    fileUri = getUri(context, newFilePath);
                } catch (IOException | InterruptedException | ExecutionException
                        | MediaCodecNotFoundException| TrackNotFoundException | MediaCodecException e) {
                    Log.e("IntentShare", "Creating MP4 failed.", e);
                    // A null result tells onPostExecute that conversion or scanning failed.
                    fileUri = null;
                }

                return fileUri;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                // Runs on the main thread, so the dialog can be updated directly.
                waitDialog.setProgress(values[0]);
            }

            @Override
            protected void onPostExecute(Uri uri) {

                // Dismissed first so the dialog closes whether sharing goes ahead or fails.
                waitDialog.dismiss();

                if (uri != null) {

                    //Share intent
                    Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_SEND);
                    intent.setType("video/*");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);

                    GoogleAnalyticsTracking.track(context, "uiAction",  "share_movie_other_app", "success");

                    context.startActivity(Intent.createChooser(intent,
                            context.getString(R.string.share_movie)));

                    if (onCompleteListener != null) {
                        onCompleteListener.onComplete();
                    }

                } else {
                    Toast.makeText(context,
                            R.string.failed_to_convert_movie,
                            Toast.LENGTH_LONG).show();

                    GoogleAnalyticsTracking.track(context, "uiAction",  "share_movie_other_app", "fail");
                    if (onCompleteListener != null) {
                        onCompleteListener.onComplete();
                    }
                }
            }
        };

        waitDialog.setMessage(context.getString(R.string.converting_movie));
        // Back-press can't close it, so the cancel button is the only way out and it also stops
        // the task.
        waitDialog.setCancelable(false);
        waitDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel(true) interrupts the background thread; an InterruptedException
                        // from trimming or from waiting on the scan is caught and yields null.
                        movieCreateTask.cancel(true);

                        if (onCompleteListener != null) {
                            onCompleteListener.onComplete();
                        }

                        GoogleAnalyticsTracking.track(context, "uiAction",  "share_movie_other_app", "cancel");
                    }
                });
        waitDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // An empty format hides the numeric counter, leaving only the percentage.
        waitDialog.setProgressNumberFormat("");
        waitDialog.setMax(100);
        waitDialog.show();

        movieCreateTask.execute();
    }

    private static Uri getUri(final Context context, String filePath) {
        final String paths[] = new String[]{filePath};
        String types[] = new String[]{FileUtil.getMimeType(filePath)};

        // A one-slot queue hands the scanner's callback result to this waiting thread; Uri.EMPTY
        // stands in for a null Uri because the queue rejects null elements.
        final BlockingQueue<Uri> queue = new ArrayBlockingQueue<>(1);
        MediaScannerConnection.scanFile(context, paths, types,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        queue.add(uri != null ? uri : Uri.EMPTY);
                    }
                });

        Uri uri = null;
        try {
            // Blocks with no timeout until the scan callback fires.
            uri = queue.take();
            if (uri == Uri.EMPTY) {
                uri = null;
            }
        }  catch (InterruptedException e) {
            // An interrupt, such as from cancelling the task, gives up and returns null.
            uri = null;
        }

        return uri;
    }

    public interface OnCompleteListener {
        void onComplete();
    }
}
