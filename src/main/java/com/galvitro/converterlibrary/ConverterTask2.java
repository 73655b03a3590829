/*
 * doInBackground starts a Convert on a work file and blocks on a latch until its completion
 * callback, then moves the work file into place or deletes it. setCancelled may be called from
 * another thread. It sets a flag that is checked both before and after the Convert is created, and
 * it cancels the Convert's job if one exists.
 */
package com.galvitro.converterlibrary;

import android.content.Context;
import android.net.Uri;

import com.galvitro.convertlibrary.BaseCoroutine;
import com.galvitro.convertlibrary.Convert;
import com.galvitro.convertlibrary.values.ConvertResult;
import com.galvitro.converterlibrary.exception.ConverterException;
import com.galvitro.converterlibrary.exception.FileExistsException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/**
 * One conversion of an equirectangular movie (levelled by the camera's attitude data), done by
 * the library's Convert and run on the caller's thread: doInBackground returns when the output
 * file is written, or the conversion failed or was cancelled.
 */
public class ConverterTask2 {

    private final Context mContext;
    private final File mInputFile;
    private final File mOutputFile;
    private final Callback mCallback;
    /**
     * Written by doInBackground and read by setCancelled on another thread, hence volatile; null
     * until the conversion starts.
     */
    private volatile Convert mConvert;
    private volatile boolean mCancelled;

    /**
     * @param context    context
     * @param inputFile  Input file(Full path)
     * @param outputFile Output file(Full path); must not exist yet
     * @param callback   Callback
     * @throws ConverterException  the input file is missing
     * @throws FileExistsException the output file exists
     */
    public ConverterTask2(Context context, String inputFile, String outputFile, Callback callback)
            throws ConverterException, FileExistsException {
        mContext = context;
        mInputFile = new File(inputFile);
        mOutputFile = new File(outputFile);
        mCallback = callback;
        // isFile rejects a missing path and a directory alike.
        if (!mInputFile.isFile()) {
            throw new ConverterException("Input file not found: " + inputFile);
        }
        // exists is also true for a directory, so any existing entry is refused.
        if (mOutputFile.exists()) {
            throw new FileExistsException("Output file exists: " + outputFile);
        }
    }

    /**
     * Converts, waiting for the end. Convert writes into the app's files; the result is then moved
     * to the output file.
     *
     * @throws ConverterException the conversion failed
     */
    public void doInBackground() throws ConverterException, IOException, InterruptedException {
        if (mCancelled) {
            return;
        }
        // For an output named out.mp4, the work file is out.mp4.converting in the app's files
        // directory.
        String workName = mOutputFile.getName() + ".converting";
        // Released by onComplete. await has no timeout, so this method returns only after Convert
        // reports a result.
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<ConvertResult> result = new AtomicReference<>();
        mConvert = new Convert(mContext, Uri.fromFile(mInputFile), workName, new BaseCoroutine.OnConvertListener() {
            @Override
            public void onProgress(double progress) {
                mCallback.onProgress(progress);
            }

            @Override
            public void onComplete(ConvertResult convertResult) {
                result.set(convertResult);
                done.countDown();
            }
        });
        // A cancel that arrived while the Convert was being created saw a null mConvert and could
        // not stop its job; calling setCancelled again here does.
        if (mCancelled) {
            setCancelled();
        }
        done.await();
        File work = new File(mContext.getFilesDir(), workName);
        // Any result other than SUCCESS deletes the partial work file; only ERROR throws, and any
        // other result ends silently.
        if (result.get() != ConvertResult.SUCCESS) {
            work.delete();
            if (result.get() == ConvertResult.ERROR) {
                throw new ConverterException("Conversion failed: " + mInputFile);
            }
            return;
        }
        // renameTo can fail, for example across file systems. The fallback copies the bytes and
        // deletes the work file even if the copy throws.
        if (!work.renameTo(mOutputFile)) {
            try (InputStream in = new FileInputStream(work); OutputStream out = new FileOutputStream(mOutputFile)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            } finally {
                work.delete();
            }
        }
    }

    /**
     * Stops the conversion; doInBackground then returns without an output file.
     */
    public void setCancelled() {
        mCancelled = true;
        // Reads the volatile field once, so the null check and the cancel use the same Convert.
        Convert convert = mConvert;
        if (convert != null) {
            // The cast picks the Job.cancel overload that takes a CancellationException; a bare
            // null would match more than one overload.
            convert.getConvertJob().cancel((CancellationException) null);
        }
    }

    public interface Callback {

        /**
         * @param value Progress of conversion (0 to 1).
         */
        void onProgress(double value);
    }
}
