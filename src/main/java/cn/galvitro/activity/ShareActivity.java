/*
 * Screen where the user writes a comment before sharing a movie file. A caller starts it for a
 * result and passes the file and a start and end time in microseconds as extras. Creating the
 * screen deletes any leftover temporary movie from the app's private files and sets the comment
 * field to at most 256 characters, with a visible counter and no thumbnail. The post button is
 * wired when the options menu is created, and its enabled state follows the comment-count
 * listener.
 */
package cn.galvitro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import cn.galvitro.R;
import cn.galvitro.view.post.Comment;

import java.io.File;

public class ShareActivity extends ThetaBaseActivity {

    /**
     * Keys for the extras filled by startForResult; a reader must use the same names to get the
     * file and the time range.
     */
    private static final String EXTRA_FILE = "EXTRA_FILE";
    private static final String EXTRA_BEGINNING_TIME_US = "EXTRA_BEGINNING_TIME_US";
    private static final String EXTRA_END_TIME_US = "EXTRA_END_TIME_US";

    /**
     * Name of the temporary movie in the app's private file area, removed in onCreate so an
     * earlier run's copy is not carried over.
     */
    private static final String TEMPORARY_FILENAME = "temp.mp4";

    private static final int SHARE_PROGRESS_MAX = 1000;
    private static final int SHARE_PROGRESS_HALF = (int) (SHARE_PROGRESS_MAX * 0.5);

    private View wifiStatus;
    private Comment comment;
    private View shareButton;

    /**
     * Times are in microseconds, matching the _US keys. SINGLE_TOP and CLEAR_TOP bring back an
     * existing instance rather than stacking another.
     */
    public static void startForResult(Activity activity, File file, long beginningTimeUs,
            long endTimeUs, int requestCode) {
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

        // deleteFile works inside the app's private files directory and simply returns false when
        // no such file exists.
        deleteFile(TEMPORARY_FILENAME);

        wifiStatus = findViewById(R.id.wifi_status);

        comment = (Comment) findViewById(R.id.comment);
        comment.setMaxLengthComment(256);
        comment.setTextCountVisibility(true);
        comment.setThumbnail(null);
        ((TextView) comment.findViewById(R.id.photo_comment))
                .setHint(getString(R.string.text_edit_text_comment_hint));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forces the Wi-Fi status view to redraw whenever the screen returns to the foreground.
        wifiStatus.invalidate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The post button is looked up when the menu is created, not in onCreate, so shareButton
        // is null before this runs.
        shareButton = findViewById(R.id.btn_post);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

    private ProgressDialog createDialog() {
        ProgressDialog dialog = new ProgressDialog(
                new ContextThemeWrapper(this, R.style.ThetaDialog));
        dialog.setMessage(getString(R.string.sharing_movie));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(SHARE_PROGRESS_MAX);
        dialog.setProgressNumberFormat("");
        return dialog;
    }

    private Dialog createErrorDialog(int messageId) {
        AlertDialog dialog = new AlertDialog.Builder(
                new ContextThemeWrapper(this, R.style.ThetaDialog)).setTitle(R.string.error)
                .setMessage(messageId).setPositiveButton(R.string.close, null).create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    private static class CreatingMovieException extends Exception {
        public CreatingMovieException(Exception e) {
            super(e);
        }
    }

    private static class PostingToFacebookException extends Exception {
        public PostingToFacebookException(Exception e) {
            super(e);
        }
    }
}
