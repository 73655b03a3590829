/*
 * Converts a batch of files one after another on a single background thread. Each map entry pairs
 * a key path with a value path. The key file is moved to the value path, and ConverterTask2 then
 * converts it into the value path with "2" appended. Progress from ConverterTask2 goes through
 * publishProgress, so onProgress runs on the UI thread, while onStart and onConverted are called
 * from the worker thread. mOutputFile tracks the entry in progress so the final callbacks can name
 * it. The cancel flag is checked before and after each conversion.
 */
package com.galvitro.converterlibrary;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import androidx.documentfile.provider.DocumentFile;

import com.galvitro.converterlibrary.values.Result;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;

import timber.log.Timber;

public class ConverterTasks extends AsyncTask<Void, Double, Result> {

    /**
     * Directory name which converted file stores.
     */
    private static final String DIR_THETA = "RICOH THETA";
    /**
     * Forwards each progress value into publishProgress, so onProgressUpdate delivers it on the UI
     * thread.
     */
    private ConverterTask2.Callback mConverterTask2 = new ConverterTask2.Callback() {
        @Override
        public void onProgress(double value) {
            ConverterTasks.this.publishProgress(value);
        }
    };
    private Callback mCallback;
    /**
     * Holds the key of the entry being processed, so an error or cancel can report which file
     * stopped. It stays null if the task is cancelled before the first entry.
     */
    private String mOutputFile;
    /**
     * Replaced with a new converter for each entry. Keeping the current one lets setCancelled stop
     * the conversion already running.
     */
    private ConverterTask2 mConverterTask;
    private Context mContext;
    /**
     * Entries are processed in the map's iteration order, so position numbers follow that order.
     */
    private Map<String, String> mMap;
    private Uri mSdUri;

    /**
     * @param context  Context
     * @param mapFiles Map of files to convert
     * @param sdUri    External storage tree uri, may be null
     * @param callback Callback
     */
    public ConverterTasks(Context context, Map<String, String> mapFiles, Uri sdUri,
                          Callback callback) {
        mContext = context;
        mCallback = callback;
        mMap = mapFiles;
        mSdUri = sdUri;
    }

    @Override
    protected void onPreExecute() {
        mCallback.onProgress(0);
    }


    @Override
    protected Result doInBackground(Void... params) {
        try {
            // Rises only after an entry finishes. For three entries the calls are onStart(1),
            // onStart(2) and onStart(3).
            int position = 1;
            for (Map.Entry<String, String> entry : mMap.entrySet()) {
                // Checked before moving the next file, so a cancel never starts a new rename or
                // conversion.
                if (isCancelled()) {
                    return Result.CANCELLED;
                }

                mCallback.onStart(position);

                mOutputFile = entry.getKey();
                String targetFile = entry.getValue();
                // For example, a target of "/a/b.mp4" gives an intermediate output of "/a/b.mp42".
                String middleOutputFile = targetFile + "2";
                renameFile(mOutputFile, targetFile, mContext, mSdUri);

                mConverterTask = new ConverterTask2(mContext, targetFile, middleOutputFile,
                        mConverterTask2);
                // Runs synchronously on this thread. Any exception it throws ends the whole batch
                // with ERROR and skips the remaining entries.
                mConverterTask.doInBackground();

                // A cancel during the conversion is seen here, and that entry is not reported as
                // converted.
                if (isCancelled()) {
                    return Result.CANCELLED;
                }

                mCallback.onConverted(mOutputFile);
                position = position + 1;
            }
        } catch (Exception e) {
            Timber.e(e);
            return Result.ERROR;
        }

        return Result.SUCCESS;
    }

    @Override
    protected void onProgressUpdate(Double... values) {
        mCallback.onProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Result result) {
        // After cancel(), AsyncTask calls onCancelled() instead of this method, so in practice
        // only SUCCESS and ERROR arrive here.
        if (result == Result.SUCCESS) {
            mCallback.onAllConverted();
        } else if (result == Result.ERROR) {
            mCallback.onCancelled(true, mOutputFile);
        }
    }

    @Override
    protected void onCancelled() {
        // isError false tells the caller this was a cancel and not a failure. The path may be null
        // if no entry had started.
        mCallback.onCancelled(false, mOutputFile);
    }

    /**
     * set Cancel
     */
    public void setCancelled() {
        // Sets the AsyncTask flag that doInBackground polls and may interrupt the worker thread.
        // The running converter is then told to stop on its own.
        cancel(true);
        // no conversion has started yet
        if (mConverterTask != null) {
            mConverterTask.setCancelled();
        }
    }

    /**
     * Moves the file by rename, falling back to copy and delete. A copy failure is only logged,
     * and the source is kept.
     */
    private static void renameFile(String from, String to, Context context, Uri sdUri) {
        File input = new File(from);
        // renameTo signals failure by returning false rather than throwing, for example when
        // source and target lie on different file systems.
        boolean mResult = input.renameTo(new File(to));
        if (!mResult) {
            // rename failed, copy the contents instead
            try (OutputStream output = new FileOutputStream(to);
                 FileInputStream inputStream = new FileInputStream(from)) {
                byte[] buf = new byte[256];
                int len;
                while ((len = inputStream.read(buf)) != -1) {
                    output.write(buf, 0, len);
                }
                output.flush();
            } catch (Exception e) {
                Timber.e(e);
                return;
            }
        }
        // Reached only after a successful copy. If plain file deletion of the source fails and a
        // tree uri exists, the source is deleted through DocumentFile, looked up by bare file name
        // in the DIR_THETA folder.
        if (!mResult && !input.delete()) {
            if (sdUri == null) {
                Timber.w("Rename file failed. from %s to %s", from, to);
            } else {
                DocumentFile file = getThetaDirectory(context, sdUri);
                DocumentFile delFile = file.findFile(getFileNameForPath(from));
                if (delFile != null) {
                    delFile.delete();
                }
            }
        }
    }

    /**
     * Creates the Movies folder and the DIR_THETA folder under the tree when they are missing, so
     * a lookup may return a newly created empty folder.
     */
    private static DocumentFile getThetaDirectory(Context context, Uri sdUri) {
        DocumentFile sd = DocumentFile.fromTreeUri(context, sdUri);
        DocumentFile movie;
        if (sd.findFile(Environment.DIRECTORY_MOVIES) == null) {
            movie = sd.createDirectory(Environment.DIRECTORY_MOVIES);
        } else {
            movie = sd.findFile(Environment.DIRECTORY_MOVIES);
        }
        DocumentFile thetaDir;
        if (movie.findFile(DIR_THETA) == null) {
            thetaDir = movie.createDirectory(DIR_THETA);
        } else {
            thetaDir = movie.findFile(DIR_THETA);
        }
        return thetaDir;
    }

    /**
     * Returns the text after the last "/", so "/x/y/z.mp4" gives "z.mp4". A path without "/" is
     * returned unchanged.
     */
    private static String getFileNameForPath(String fullPath) {
        String[] split = fullPath.split("/");
        return split[split.length - 1];
    }

    public interface Callback {

        /**
         * @param position Order of conversion.(Max value is map size. Starts from 1)
         */
        void onStart(int position);

        /**
         * @param value Progress of conversion.
         */
        void onProgress(double value);

        /**
         * On successful conversion
         *
         * @param path converted file name
         */
        void onConverted(String path);

        /**
         * All file conversion.
         */
        void onAllConverted();

        /**
         * On conversion cancelled or failed.
         *
         * @param isError true if error.
         * @param path    file name being converted
         */
        void onCancelled(boolean isError, String path);
    }
}
