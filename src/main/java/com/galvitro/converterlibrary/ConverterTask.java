package com.galvitro.converterlibrary;

import android.content.Context;
import android.os.AsyncTask;

import com.galvitro.converterlibrary.exception.ConverterException;
import com.galvitro.converterlibrary.exception.FileExistsException;
import com.galvitro.converterlibrary.values.Result;

import timber.log.Timber;

/**
 * Runs a single conversion through ConverterTask2, forwarding its progress to the callback. An
 * error ends in onCancelled(true), a user cancel in onCancelled(false).
 */
public class ConverterTask extends AsyncTask<Void, Double, Result> {

    private ConverterTask2.Callback mConverterTask2 = new ConverterTask2.Callback() {
        @Override
        public void onProgress(double value) {
            // Goes through publishProgress, so progress reaches the callback on the UI thread.
            ConverterTask.this.publishProgress(value);
        }
    };
    private Callback mCallback;
    private String mOutputFile;
    private ConverterTask2 mConverterTask;

    /**
     * @param context    context
     * @param inputFile  Input file(Full path)
     * @param outputFile Output file
     * @param callback   Callback
     * @throws ConverterException
     * @throws FileExistsException
     */
    public ConverterTask(Context context, String inputFile, String outputFile, Callback callback)
            throws ConverterException, FileExistsException {
        mCallback = callback;
        mOutputFile = outputFile;
        mConverterTask = new ConverterTask2(context, inputFile, outputFile, mConverterTask2);
    }

    @Override
    protected void onPreExecute() {
        mCallback.onProgress(0);
    }

    @Override
    protected Result doInBackground(Void... params) {
        try {
            mConverterTask.doInBackground();
        } catch (Exception e) {
            Timber.e(e);
            return Result.ERROR;
        }

        // The conversion may return normally after being cancelled, so the cancel flag decides the
        // result rather than the absence of an exception.
        if (isCancelled()) {
            return Result.CANCELLED;
        }
        return Result.SUCCESS;
    }

    @Override
    protected void onProgressUpdate(Double... values) {
        mCallback.onProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Result result) {
        if (result == Result.SUCCESS) {
            mCallback.onConverted(mOutputFile);
        } else if (result == Result.ERROR) {
            mCallback.onCancelled(true);
        }
    }

    @Override
    protected void onCancelled() {
        mCallback.onCancelled(false);
    }

    /**
     * set Cancel
     */
    public void setCancelled() {
        // Marking the AsyncTask cancelled first means isCancelled() is already true when the
        // converter stops.
        cancel(true);
        mConverterTask.setCancelled();
    }

    public interface Callback {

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
         * On conversion cancelled or failed.
         */
        void onCancelled(boolean isError);
    }
}
