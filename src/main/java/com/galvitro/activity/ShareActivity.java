/*
 * Trims a movie to a time range and posts the trimmed copy to Facebook with the user's comment and
 * optional hashtags, showing progress in one dialog. startForResult puts the source file and the
 * start and end times in microseconds into the launch intent, and startShare reads them back on a
 * background thread. Trimming writes a temporary file in app-private storage, which is deleted in
 * onCreate and again after each share attempt. Trimming fills the first half of a 0–1000 progress
 * bar and uploading fills the second half. On success the activity finishes with RESULT_OK; on
 * failure an error dialog names the stage that failed.
 */
package com.galvitro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.galvitro.R;
import com.galvitro.dualfisheye.MovieCreator;
import com.galvitro.dualfisheye.mp4.MediaCodecException;
import com.galvitro.dualfisheye.mp4.MediaCodecNotFoundException;
import com.galvitro.dualfisheye.mp4.TrackNotFoundException;
import com.galvitro.entity.Facebook;
import com.galvitro.sns.FacebookVideoUploader;
import com.galvitro.sns.SNSNoteBuilder;
import com.galvitro.util.FirebaseTracking;
import com.galvitro.util.OnProgressListener;
import com.galvitro.util.StorageException;
import cn.galvitro.view.post.Comment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;

import timber.log.Timber;

public class ShareActivity extends ThetaBaseActivity {

    private View wifiStatus;
    private Comment comment;
    private View shareButton;

    /**
     * Range of the progress bar, split evenly between the two stages: trimming maps its progress
     * onto 0–500 and uploading onto 500–1000, so an upload progress of 0.5 becomes 500 * 0.5 + 500
     * = 750.
     */
    private static final int SHARE_PROGRESS_MAX = 1000;
    private static final int SHARE_PROGRESS_HALF = SHARE_PROGRESS_MAX/2;

    private static final String EXTRA_FILE="EXTRA_FILE";
    private static final String EXTRA_BEGINNING_TIME_US="EXTRA_BEGINNING_TIME_US";
    private static final String EXTRA_END_TIME_US="EXTRA_END_TIME_US";

    /**
     * Name of the trimmed copy inside getFilesDir(); doInBackground writes to a file of the same
     * name, and deleteFile removes it by this name.
     */
    private static final String TEMPORARY_FILENAME="temp.mp4";

    /**
     * Starts the share screen for a result. SINGLE_TOP with CLEAR_TOP brings an existing
     * ShareActivity in the task to the front instead of stacking a second one. The File travels as
     * a Serializable extra, and the times are microsecond offsets into the movie.
     */
    public static void startForResult(Activity activity, File file, long beginningTimeUs, long endTimeUs, int requestCode) {
        Intent intent = new Intent(activity, ShareActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_FILE, file);
        intent.putExtra(EXTRA_BEGINNING_TIME_US, beginningTimeUs);
        intent.putExtra(EXTRA_END_TIME_US, endTimeUs);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Removes any trimmed copy left by an earlier run before a new share can begin.
        deleteFile(TEMPORARY_FILENAME);

        wifiStatus = findViewById(R.id.wifi_status);

        comment = (Comment) findViewById(R.id.comment);
        comment.setMaxLengthComment(256);
        comment.setTextCountVisibility(true);
        comment.setThumbnail(null);
        TextView commentEditText = (TextView) comment.findViewById(R.id.photo_comment);
        commentEditText.setHint(getString(R.string.text_edit_text_comment_hint));
    }

    @Override
    protected void onResume() {
        super.onResume();
        wifiStatus.invalidate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The post button and the comment-count listener are wired here, when the options menu is
        // created, and not in onCreate; returning true lets the menu be shown.
        shareButton= findViewById(R.id.btn_post);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startShare();
            }
        });

        comment.setOnCommentCountChangeListener(new Comment.OnCommentCountChangeListener() {
            @Override
            public void onCommentCountChange(int count) {
                shareButton.setEnabled(count >= 0);
            }
        });

        return true;
    }

    private void startShare() {
        // Closes the soft keyboard before the modal progress dialog appears over the form.
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(comment.getWindowToken(), 0);

        // Each switch that is on adds its tag string; the list, which may be empty, goes with the
        // comment text into the video description.
        List<String> hashTagList = new ArrayList<>();
        if (comment.isHashTagSwitchChecked()) {
            hashTagList.add(getString(R.string.text_hash_tag));
        }
        if (comment.isLocalHashTagSwitchChecked()) {
            hashTagList.add(getString(R.string.text_local_hash_tag));
        }

        final String description = SNSNoteBuilder.makeForFacebookVideo(comment.getText(), hashTagList);
        // Created on the UI thread and shared by the background progress callbacks and by
        // onPostExecute, which dismisses it on failure.
        final ProgressDialog progressDialog = createDialog();

        // The task returns null on success, or the exception that stopped it, so all result
        // handling happens in onPostExecute on the UI thread.
        AsyncTask<Void, Void, Exception> shareTask = new AsyncTask<Void, Void, Exception>() {

            @Override
            protected Exception doInBackground(Void... params) {
                Intent intent = getIntent();
                File movieFile = (File) intent.getSerializableExtra(EXTRA_FILE);
                // Both times default to 0 when the intent has no such extra.
                long beginingTimeUs = intent.getLongExtra(EXTRA_BEGINNING_TIME_US, 0);
                long endTimeUs = intent.getLongExtra(EXTRA_END_TIME_US, 0);

                try {
                    // A lack of free space is raised as StorageException, which the third catch
                    // below wraps together with upload errors.
                    if (!MovieCreator.hasFreeSpace(movieFile)) {
                        throw new StorageException("Storage full.");
                    }

                    String filename = "temp.mp4";
                    String outputFile = new File(getFilesDir(), filename).getAbsolutePath();

                    // Blocks until trimming is done; its fractional progress is scaled onto the
                    // first half of the bar.
                    MovieCreator.trimMovie(getApplicationContext(), movieFile.getAbsolutePath(), outputFile, beginingTimeUs, endTimeUs,
                            new OnProgressListener() {
                                @Override
                                public void onProgress(double progress) {
                                    progressDialog.setProgress((int) (SHARE_PROGRESS_HALF * progress));
                                }
                            }
                    );

                    // Uploads the trimmed file with the description built on the UI thread, and
                    // waits for the upload to finish; progress fills the second half of the bar.
                    Facebook.postMovieAndWait(new File(outputFile),description,new OnProgressListener() {
                        @Override
                        public void onProgress(double progress) {
                            progressDialog.setProgress((int) (SHARE_PROGRESS_HALF * progress + SHARE_PROGRESS_HALF));
                        }
                    });

                    return null;
                } catch (ExecutionException | TrackNotFoundException | MediaCodecNotFoundException | IOException | MediaCodecException e) {
                    return new CreatingMovieException(e);
                } catch (InterruptedException e) {
                    Timber.i("share canceled.");
                    return e;
                } catch (StorageException | FacebookVideoUploader.UploadException | JSONException e) {
                    return new PostingToFacebookException(e);
                } finally {
                    // Runs on success, on failure and on interruption, so the temporary copy is
                    // removed after every attempt.
                    deleteFile(TEMPORARY_FILENAME);
                }
            }

            @Override
            protected void onPostExecute(Exception result) {
                // Success records a "share_movie" analytics event tagged "facebook", shows a toast
                // and returns RESULT_OK to the caller.
                if (result == null) {//success
                    Bundle bundle = new Bundle();
                    bundle.putString("activityType", "facebook");
                    FirebaseTracking.track(ShareActivity.this, "share_movie", bundle);
                    Toast.makeText(getApplicationContext(), R.string.succeeded_sharing_movie, Toast.LENGTH_LONG).show();
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {//failed
                    // The progress dialog is closed before the error dialog for the failed stage
                    // is shown.
                    progressDialog.dismiss();
                    if (result instanceof  StorageException) {
                        createErrorDialog(R.string.text_fail_to_share_convert_size_over).show();
                        Timber.e(result, "share failed.");
                    }else if(result instanceof  CreatingMovieException) {
                        createErrorDialog(R.string.failed_to_convert_movie).show();
                        Timber.e(result, "share failed.");
                    } else if(result instanceof  PostingToFacebookException) {
                        createErrorDialog(R.string.text_failed_to_facebook).show();
                        Timber.e(result, "share failed.");
                    }else {
                        // A result of any other type is rethrown as a RuntimeException on the UI
                        // thread.
                        throw new RuntimeException(result);
                    }
                }
            }
        };

        // cancel(true) interrupts the worker thread, and blocking calls there may then end with
        // InterruptedException.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                shareTask.cancel(true);
            }
        });

        // The dialog is shown before the task starts, so the first progress updates already have a
        // visible bar.
        progressDialog.show();
        shareTask.execute();
    }

    /**
     * Builds a themed horizontal progress dialog with a range of 0–1000 that neither the back key
     * nor a touch outside closes; the empty number format hides the count text.
     */
    private ProgressDialog createDialog() {
        ProgressDialog dialog = new ProgressDialog(new ContextThemeWrapper(ShareActivity.this, R.style.ThetaDialog));
        dialog.setMessage(getString(R.string.sharing_movie));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(SHARE_PROGRESS_MAX);
        dialog.setProgressNumberFormat("");//hide the progress number
        return dialog;
    }

    /**
     * Builds a themed error dialog with a fixed title and the given message; the close button has
     * a null listener, so it only dismisses the dialog, and a touch outside does nothing.
     */
    private Dialog createErrorDialog(int messageId){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(ShareActivity.this, R.style.ThetaDialog));
        AlertDialog dialog = alertDialog
            .setTitle(R.string.error)
            .setMessage(messageId)
            .setPositiveButton(R.string.close, null)
            .create();

        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Marks a failure while trimming or converting the movie; the cause is kept for the log.
     */
    private static class CreatingMovieException extends Exception{
        public CreatingMovieException(Exception e) {
            super(e);
        }
    }
    /**
     * Marks a failure in the storage check or in the upload; the cause is kept for the log.
     */
    private static class PostingToFacebookException extends Exception{
        public PostingToFacebookException(Exception e) {
            super(e);
        }
    }
}
