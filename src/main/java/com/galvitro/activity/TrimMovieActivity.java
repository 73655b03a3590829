/*
 * Lets the user pick a time range of a movie file given as a file Uri, shows the predicted output
 * size, then trims that range into a new file and hands it on to a destination. onCreate loads the
 * file into MovieRangePlayer, and once the player is prepared it derives a bitrate that every size
 * estimate depends on. Moving a TimeRangeSelector handle updates both the player bounds and the
 * estimate. The action-bar button either forwards the range to ShareActivity or runs createMovie,
 * optionally after a top-bottom conversion with ConverterTask; createMovie trims in the
 * background, scans the result into the media store and passes the content Uri to share, which
 * routes it by destination component.
 */
package com.galvitro.activity;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.galvitro.R;
import com.galvitro.converterlibrary.ConverterTask;
import com.galvitro.converterlibrary.exception.ConverterException;
import com.galvitro.converterlibrary.exception.FileExistsException;
import com.galvitro.dualfisheye.MovieCreator;
import com.galvitro.dualfisheye.mp4.MediaCodecException;
import com.galvitro.dualfisheye.mp4.MediaCodecNotFoundException;
import com.galvitro.dualfisheye.mp4.TrackNotFoundException;
import com.galvitro.exiflibrary.Box2;
import com.galvitro.providerlibrary.common.values.VideoTopBottomCorrection;
import com.galvitro.util.FileUtil;
import com.galvitro.util.FirebaseTracking;
import com.galvitro.util.OnProgressListener;
import com.galvitro.view.dialog.SimpleProgressDialog;
import com.galvitro.view.trimmovie.MovieRangePlayer;
import com.galvitro.view.trimmovie.TimeRangeSelector;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Holds the views, the derived bitrate and the token strings used by the GetCodeActivity route;
 * trimButton and bitrate are filled later than onCreate, so code reading them must tolerate null
 * and zero.
 */
public class TrimMovieActivity extends ThetaBaseActivity {

    /**
     * Request code used by start; onActivityResult does not check it and finishes on any
     * RESULT_OK.
     */
    public static int REQUEST_CODE_START = 1;
    private static final String EXTRA_NAME_DESTINATION_COMPONENT = "EXTRA_NAME_DESTINATION_COMPONENT";

    /**
     * Size cap in bytes, applied only when the destination is ShareActivity: 1.75 × 1024³ =
     * 1,879,048,192, which still fits in an int for maxDuration.
     */
    private static final double FACEBOOK_LIMIT_BYTES = 1.75 * 1024 * 1024 * 1024;

    /**
     * Scale shared by the progress dialogs and both progress callbacks; a fraction of 0.5 becomes
     * 500 of 1000.
     */
    private static final int TRIM_PROGRESS_MAX = 1000;

    private MovieRangePlayer movieRangePlayer;
    private TimeRangeSelector timeRangeSelector;
    private TextView spaceRequirement;
    private View tooLongAlert;
    /**
     * Average bits per second of the source, set in onPrepared; it stays 0 before that, so every
     * size estimate is 0 until then.
     */
    private int bitrate;
    /**
     * Created in onCreateOptionsMenu, so it can still be null when updateSpaceRequirement first
     * runs.
     */
    private Button trimButton;

    /**
     * access_token and refresh_token are filled by refreshToken; filename is filled by
     * getFile(Uri) before share saves it.
     */
    private String access_token;
    private String refresh_token;
    private String name;
    private String filename;

    /**
     * Passes the movie as a file Uri in the intent data, which getFile requires, and the optional
     * destination component as an extra read by isSharingOnFacebook and share.
     */
    public static void start(Activity activity, File original, ComponentName otherComponent) {
        Intent intent = new Intent(activity, TrimMovieActivity.class);
        intent.setData(Uri.fromFile(original));
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_NAME_DESTINATION_COMPONENT, otherComponent);
        activity.startActivityForResult(intent, REQUEST_CODE_START);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trim_movie);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        movieRangePlayer = (MovieRangePlayer) findViewById(R.id.movie_range_player);
        timeRangeSelector = (TimeRangeSelector) findViewById(R.id.movie_range_selector);
        spaceRequirement = (TextView) findViewById(R.id.space_requirement);
        tooLongAlert = findViewById(R.id.too_longer_alert);

        // A non-file Uri yields null, and the screen closes at once.
        final File file = getFile();
        if (file == null) {
            finish();
            return;
        }
        // Free space is checked before any UI setup; on failure sizeOverToShareConvert is shown
        // and the screen closes.
        if (!MovieCreator.hasFreeSpace(file)) {
            sizeOverToShareConvert.show();
            finish();
            return;
        }
        // Shows a 0 estimate until the player is prepared and the bitrate is known.
        preInitializeView();

        movieRangePlayer.setOnStateChangeListener(
                new MovieRangePlayer.OnStateChangeListener() {
                    @Override
                    public void onStateChange(final MovieRangePlayer.State state) {
                        // Posting through the selector's Handler runs the change on the thread
                        // that owns the view, whatever thread the player calls back on.
                        timeRangeSelector.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                switch (state) {
                                    case PLAY:
                                        timeRangeSelector.showCurrentPosition();
                                        break;
                                    case PAUSE:
                                        timeRangeSelector.hideCurrentPosition();
                                        break;
                                }
                            }
                        });
                    }
                });

        movieRangePlayer.setOnCurrentPositionUpdateListener(
                new MovieRangePlayer.OnCurrentPositionUpdateListener() {
                    @Override
                    public void onCurrentPositionUpdate(final int currentPosition) {
                        // Positions are shown only while playing; updates that arrive while paused
                        // are dropped.
                        if (movieRangePlayer.isPlaying()) {
                            timeRangeSelector.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    timeRangeSelector.setCurrentPosition(currentPosition);
                                }
                            });
                        }
                    }
                });

        movieRangePlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Bitrate is bytes × 8 divided by seconds; for example, 100,000,000 bytes over
                // 50,000 ms gives 800,000,000 / 50.0 = 16,000,000 bit/s. A zero duration divides
                // by 0.0, and the int cast clamps the infinite result to Integer.MAX_VALUE.
                bitrate = (int) (file.length() * 8L / (mediaPlayer.getDuration() / 1000.0));
                // initializeView needs both the duration and this bitrate, so it runs only after
                // preparation.
                initializeView();
            }
        });
        // finish() only schedules closing, so the tracking call below still runs when the source
        // cannot be opened.
        try {
            movieRangePlayer.setDataSource(file);
        } catch (IOException e) {
            finish();
        }
        FirebaseTracking.track(getApplicationContext(), "show_share_movie", null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is paused whenever the screen leaves the foreground.
        movieRangePlayer.pause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The button lives in the action view of an untitled menu item, so its text and click
        // handling go through trimButton rather than menu selection.
        MenuItem item = menu.add("");
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        item.setActionView(R.layout.trim_button);

        trimButton = (Button) item.getActionView();
        // Stays disabled until updateSpaceRequirement runs with the button present and an estimate
        // under the cap.
        trimButton.setEnabled(false);

        // The label depends on whether the destination is ShareActivity, where the button only
        // moves on to the next step.
        if (isSharingOnFacebook()) {
            trimButton.setText(R.string.next);
        } else {
            trimButton.setText(R.string.export_trim_movie);
        }

        trimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final File file = getFile();
                // The source may have been removed since onCreate; in that case the screen simply
                // closes.
                if (file == null || !file.exists()) {
                    finish();
                } else {
                    // Selector times are in milliseconds, while the trim and share steps take
                    // microseconds, so 1,500 ms becomes 1,500,000 µs.
                    final long beginningTimeUs = timeRangeSelector.getLeftTime() * 1000;
                    final long endTimeUs = timeRangeSelector.getRightTime() * 1000;
                    if (isSharingOnFacebook()) {
                        // For the ShareActivity destination no file is written here; the range is
                        // passed along, and ShareActivity's result reaches onActivityResult.
                        ShareActivity.startForResult(TrimMovieActivity.this, file, beginningTimeUs, endTimeUs, 0);
                    } else {
                        // Defaults to APPLY, so only a file whose metadata reports DISAPPLY can
                        // trigger conversion. That value is read only for one model string, and
                        // any failure while opening the file keeps the default.
                        VideoTopBottomCorrection topBottomCorrection = VideoTopBottomCorrection.APPLY;
                        try (Box2 box = new Box2(file.getAbsolutePath())) {
                            if (box.getModel().equals("RICOH THETA SC2")) {
                                topBottomCorrection = box.getTopBottomCorrection();
                            }
                        } catch (Exception e) {
                            Timber.e(e);
                        }
                        // Conversion happens only when the stored top-bottom preference is on and
                        // the file does not already have the correction applied.
                        SharedPreferences sharedPreferences = getSharedPreferences("RICOH_THETA", MODE_PRIVATE);
                        boolean isTopBottomCorrectionEnabled = sharedPreferences.getBoolean("SHARED_PREFERENCE_KEY_TOP_BOTTOM", false);
                        if (isTopBottomCorrectionEnabled && topBottomCorrection == VideoTopBottomCorrection.DISAPPLY) {
                            final ProgressDialog dialog = createDialog(getString(R.string.top_converting_movie));
                            final DialogFragment cancelingDialog = new SimpleProgressDialog();
                            cancelingDialog.setCancelable(false);

                            // The converted output goes to a fresh file derived from the source,
                            // and createMovie then trims that file rather than the source.
                            File newFile = MovieCreator.createNewFile(file);
                            final String filePath = newFile.getAbsolutePath();
                            try {
                                final ConverterTask converterTask = new ConverterTask(TrimMovieActivity.this.getApplicationContext(), file.getAbsolutePath(), filePath, new ConverterTask.Callback() {

                                    @Override
                                    public void onProgress(double progress) {
                                        // Uses the same 0 to 1000 scale as the dialog maximum.
                                        dialog.setProgress((int) (progress * TRIM_PROGRESS_MAX));
                                    }

                                    @Override
                                    public void onCancelled(boolean fail) {
                                        // fail is true when the conversion errored and false when
                                        // the user cancelled; in both cases the partial output
                                        // file is deleted.
                                        if (fail) {
                                            dialog.dismiss();
                                            failMessageToast.showWithUI(TrimMovieActivity.this);
                                        } else {
                                            // The canceling dialog was shown by the negative
                                            // button below only in the user-cancel path.
                                            cancelingDialog.dismiss();
                                        }
                                        FileUtil.deleteFile(filePath);
                                    }

                                    @Override
                                    public void onConverted(String outputPath) {
                                        dialog.dismiss();
                                        FirebaseTracking.track(TrimMovieActivity.this, "post_with_zenith_correction", null);
                                        File createdFile = new File(filePath);
                                        // Trimming starts from the converted file using the same
                                        // range.
                                        createMovie(createdFile, beginningTimeUs, endTimeUs);
                                    }
                                });
                                converterTask.execute();

                                // The button first shows a non-cancelable waiting dialog and then
                                // requests cancellation; onCancelled dismisses that dialog once
                                // the task stops.
                                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        cancelingDialog.show(getFragmentManager().beginTransaction(), "ProgressDialog");
                                        converterTask.cancel(true);
                                    }
                                });

                                dialog.show();
                            } catch (ConverterException | FileExistsException e) {
                                Timber.e(e);
                            }
                        } else {
                            createMovie(file, beginningTimeUs, endTimeUs);
                        }
                    }
                }
            }
        });

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result, such as one from ShareActivity started in the button handler or in share,
        // closes this screen too.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    private void preInitializeView() {
        updateSpaceRequirement(0);
    }

    private void initializeView() {
        int duration = movieRangePlayer.getDuration();

        timeRangeSelector.setDuration(duration);
        // For ShareActivity, a movie whose predicted size exceeds the cap has its right handle
        // pulled in; at 2140 bytes/ms the cap allows 1,879,048,192 / 2140, truncated to 878,059
        // ms.
        if (isSharingOnFacebook() && ((double) duration * getPredictionBytesPerMillisec() > FACEBOOK_LIMIT_BYTES)) {
            timeRangeSelector.setRightTime(maxDuration((int) FACEBOOK_LIMIT_BYTES));
        }
        // The right time alone is used as the selected length, as if the range began at zero.
        updateSpaceRequirement(timeRangeSelector.getRightTime());

        timeRangeSelector.setOnLeftValueChangeListener(
                new TimeRangeSelector.OnValueChangeListener() {
                    @Override
                    public void onValueChange() {
                        int leftTime = timeRangeSelector.getLeftTime();
                        int duration = timeRangeSelector.getRightTime() - leftTime;
                        updateSpaceRequirement(duration);
                        // Moving the left handle sets the playback start and seeks there, so the
                        // new first frame is shown.
                        movieRangePlayer.setBeginning(leftTime);
                        movieRangePlayer.seekTo(leftTime);
                    }
                }
        );

        timeRangeSelector.setOnRightValueChangeListener(
                new TimeRangeSelector.OnValueChangeListener() {
                    @Override
                    public void onValueChange() {
                        int rightTime = timeRangeSelector.getRightTime();
                        int duration = rightTime - timeRangeSelector.getLeftTime();
                        updateSpaceRequirement(duration);
                        // Moving the right handle sets the playback end and shows the last frame
                        // of the range.
                        movieRangePlayer.setEnd(rightTime);
                        movieRangePlayer.seekTo(rightTime);
                    }
                }
        );
   }

    /**
     * Only file Uris are accepted; any other scheme returns null, which callers treat as a reason
     * to finish.
     */
    private File getFile() {
        Uri uri = getIntent().getData();

        if (!ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return null;
        }
        return new File(uri.getPath());
    }

    private void updateSpaceRequirement(int duration) {
        // Predicted bytes are milliseconds × bytes per millisecond; 10,000 ms at 2140 bytes/ms is
        // 21,400,000 bytes, shown as about 20.41 MB.
        final double req = duration * getPredictionBytesPerMillisec();
        spaceRequirement.setText(String.format(getString(R.string.requirement_capacity), req / 1024.0 / 1024.0));
        // At or above the cap, and only for the ShareActivity destination, export is blocked and
        // the alert shown; otherwise the alert stays laid out but invisible.
        if (isSharingOnFacebook() && req >= FACEBOOK_LIMIT_BYTES) {
            if (trimButton != null) {
                trimButton.setEnabled(false);
            }
            tooLongAlert.setVisibility(View.VISIBLE);
        } else {
            if (trimButton != null) {
                trimButton.setEnabled(true);
            }
            tooLongAlert.setVisibility(View.INVISIBLE);
        }
    }

    private double getPredictionBytesPerMillisec() {
        // bitrate / Byte.SIZE is integer division, done before the 1.07 margin is applied;
        // 16,000,000 bit/s becomes 2,000,000 bytes/s, × 1.07 = 2,140,000, then 2140 bytes/ms.
        return (bitrate / Byte.SIZE * 1.07) / 1000.0;
    }

    /**
     * The inverse of the estimate: the longest duration in ms whose predicted size fits the given
     * bytes, truncated toward zero.
     */
    private int maxDuration(int remainBytes) {
        return (int) ((double) remainBytes / getPredictionBytesPerMillisec());
    }

    /**
     * True only when the destination extra names ShareActivity itself; a null or any other
     * component gives false.
     */
    private boolean isSharingOnFacebook() {
        ComponentName componentName = getIntent().getParcelableExtra(EXTRA_NAME_DESTINATION_COMPONENT);
        return componentName != null
                && componentName.getClassName().equals(ShareActivity.class.getName());
    }

    /**
     * Runs on the UI thread: it checks space, stops playback, shows a progress dialog and starts a
     * background task whose result is a media-store Uri or null.
     */
    private void createMovie(final File originalCreatedFile, final long beginningTimeUs, final long endTimeUs) {
        // Checked again against the file actually being trimmed, which may be the converted copy.
        if (!MovieCreator.hasFreeSpace(originalCreatedFile)) {
            sizeOverToShareConvert.show();
            return;
        }
        // Playback stays stopped while the task runs; the cancel and failure paths resume it.
        movieRangePlayer.stop();

        final ProgressDialog waitDialog = createDialog(getString(R.string.converting_movie));

        final DialogFragment cancelingDialog = new SimpleProgressDialog();
        cancelingDialog.setCancelable(false);

        final TrimMovieActivity context = this;
        final AsyncTask<Void, Integer, Uri> movieCreateTask = new AsyncTask<Void, Integer, Uri>() {
            @Override
            protected Uri doInBackground(Void... params) {
                try {
                    // MovieCreator derives the new output file from the input, and the trimmed
                    // movie is written there.
                    File newFile = MovieCreator.createNewFile(originalCreatedFile);
                    String filePath = newFile.getAbsolutePath();
                    MovieCreator.trimMovie(context, originalCreatedFile.getAbsolutePath(), filePath, beginningTimeUs, endTimeUs,
                            new OnProgressListener() {
                                @Override
                                public void onProgress(double progress) {
                                    publishProgress((int) (progress * TRIM_PROGRESS_MAX));
                                }
                            }
                    );
                    // Blocks this background thread until the media scanner reports on the new
                    // file.
                    return getUri(context, filePath);
                } catch (InterruptedException e) {
                    Timber.e(e, "Creating MP4 canceled.");
                } catch (IOException | ExecutionException | MediaCodecNotFoundException | TrackNotFoundException | MediaCodecException e) {
                    Timber.e(e, "Creating MP4 failed.");
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                waitDialog.setProgress(values[0]);
            }

            // Runs on the UI thread after cancellation; the player is resumed, and the canceling
            // dialog is always dismissed, even when resume fails and the screen finishes.
            @Override
            protected void onCancelled() {
                try {
                    movieRangePlayer.resume();
                    ComponentName componentName = getIntent().getParcelableExtra(EXTRA_NAME_DESTINATION_COMPONENT);
                    if (componentName != null && componentName.getClassName().contains("youtube")) {
                        FirebaseTracking.track(context, "post_youtube_cancelled", null);
                    }
                } catch (IOException e) {
                    Timber.e(e, "Resume failed.");
                    Toast.makeText(TrimMovieActivity.this, getString(R.string.moviesphere_err_failed_to_access), Toast.LENGTH_SHORT).show();
                    finish();
                } finally {
                    cancelingDialog.dismiss();
                }
            }

            @Override
            protected void onPostExecute(Uri uri) {
                waitDialog.dismiss();
                // A null Uri means trimming or scanning failed: the user is told and playback
                // resumes, and if resume also fails the screen closes.
                if (uri == null) {
                    Toast.makeText(context, R.string.failed_to_convert_movie, Toast.LENGTH_LONG).show();
                    FirebaseTracking.track(context, "trim_failed", null);
                    try {
                        movieRangePlayer.resume();
                    } catch (IOException e) {
                        Timber.e(e, "Resume failed.");
                        Toast.makeText(TrimMovieActivity.this, getString(R.string.moviesphere_err_failed_to_access), Toast.LENGTH_SHORT).show();

                        ComponentName componentName = getIntent().getParcelableExtra(EXTRA_NAME_DESTINATION_COMPONENT);
                        if (componentName != null && componentName.getClassName().contains("youtube")) {
                            FirebaseTracking.track(context, "post_youtube_failed", null);
                        }
                        finish();
                    }
                } else {
                    FirebaseTracking.track(context, "trim_succeeded", null);
                    ComponentName componentName = getIntent().getParcelableExtra(EXTRA_NAME_DESTINATION_COMPONENT);
                    // On success, the content Uri goes to share along with the original
                    // destination, which may be null.
                    share(uri, componentName);
                }
            }
        };

        // Cancel shows a non-cancelable waiting dialog and then interrupts the task; onCancelled
        // dismisses that dialog.
        waitDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                cancelingDialog.show(getFragmentManager().beginTransaction(), "ProgressDialog");
                movieCreateTask.cancel(true);
            }
        });
        waitDialog.show();

        movieCreateTask.execute();
    }

    /**
     * Builds a horizontal bar from 0 to TRIM_PROGRESS_MAX with the number text blanked; back
     * presses do not dismiss it, only the negative button the caller sets.
     */
    private ProgressDialog createDialog(String title) {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(title);
        dialog.setCancelable(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setProgressNumberFormat("");
        dialog.setMax(TRIM_PROGRESS_MAX);
        return dialog;
    }

    /**
     * Turns a file path into the Uri the media scanner assigns, blocking the calling thread until
     * the scan completes; it is called from doInBackground, so the UI is not held.
     */
    private static Uri getUri(Context context, final String path) {
        final String[] paths = {path};
        final String[] mimeTypes = {FileUtil.getMimeType(path)};

        // Capacity 1 is enough because only one path is scanned, so one completion is expected.
        final BlockingQueue<Uri> uriQ = new ArrayBlockingQueue<Uri>(1);

        MediaScannerConnection.scanFile(context,
                paths,
                mimeTypes,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String s, Uri uri) {
                        // The Uri passed here may be null if the scan fails; it is queued as
                        // Uri.EMPTY so take() still returns, and null is given back.
                        uriQ.add(uri != null ? uri : Uri.EMPTY);
                    }
                });

        try {
            Uri uri = uriQ.take();
            return uri != Uri.EMPTY ? uri : null;
        } catch (InterruptedException e) {
            return null;
        }
    }

    /**
     * Routes the result by destination: no destination opens a chooser, ShareActivity gets a
     * result request, GetCodeActivity goes through the stored-token check, and any other component
     * receives the SEND intent directly.
     */
    private void share(Uri uri, ComponentName otherComponent) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);

        // finish() only schedules closing, so the chooser is still started from this activity.
        if (otherComponent == null) {
            finish();
            startActivity(Intent.createChooser(intent, getString(R.string.share_movie)));
        } else {
            if (otherComponent.getClassName().contains("youtube")) {
                FirebaseTracking.track(this, "post_youtube_succeed", null);
            }
            intent.setComponent(otherComponent);
            if (otherComponent.getClassName().equals(ShareActivity.class.getName())) {
                // ShareActivity's OK result reaches onActivityResult, which then closes this
                // screen.
                startActivityForResult(intent, 0);
            } else {
                // Sets filename to the path behind the scanned Uri before it is saved to
                // preferences.
                getFile(uri);
                SharedPreferences.Editor editor = getSharedPreferences("youkuData",
                        MODE_PRIVATE).edit();
                editor.putString("filename", filename);
                editor.commit();
                if (otherComponent.getClassName().equals(GetCodeActivity.class.getName())) {
                    SharedPreferences prefs = getSharedPreferences("youkuData",
                            MODE_PRIVATE);
                    refresh_token = prefs.getString("refresh_token", "none");
                    name = prefs.getString("name", "none");
                    // Missing stored tokens send the user to GetCodeActivity first; the "none"
                    // default marks an absent key.
                    if (refresh_token.equals("none") || name.equals("none")) {
                        Intent intent2 = new Intent();
                        intent2.setClass(TrimMovieActivity.this, GetCodeActivity.class);
                        startActivity(intent2);
                    } else {
                        // The token request is waited for off the UI thread.
                        new Thread(new Runnable() {
                            // ShareMovieActivity opens after refreshToken returns, whether or not
                            // the refresh succeeded.
                            public void run() {
                                refreshToken();
                                Intent intent2 = new Intent();
                                intent2.setClass(TrimMovieActivity.this, ShareMovieActivity.class);
                                startActivity(intent2);
                            }
                        }).start();
                    }
                } else {
                    // Other destinations get the SEND intent, carrying the stream Uri and
                    // addressed to that component.
                    finish();
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Posts the stored refresh token and client credentials from string resources as a form to the
     * token endpoint, and on HTTP 200 stores the new access and refresh tokens in the fields and
     * in youkuData. The caller waits on join, so the fields written by the worker are visible to
     * it afterwards.
     */
    private String refreshToken() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "https://openapi.youku.com/v2/oauth2/token";
                HttpPost request = new HttpPost(url);
                List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
                param.add(new BasicNameValuePair("client_id", getString(R.string.client_id)));
                param.add(new BasicNameValuePair("client_secret", getString(R.string.client_secret)));
                param.add(new BasicNameValuePair("grant_type", "refresh_token"));
                param.add(new BasicNameValuePair("refresh_token", refresh_token));
                try {
                    // set param into request
                    request.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));

                    // send request
                    HttpResponse response = new DefaultHttpClient().execute(request);

                    // get response
                    int statusCode = response.getStatusLine().getStatusCode();
                    // Any other status leaves the fields and preferences unchanged, and exceptions
                    // are only printed.
                    if (statusCode == 200) {
                        // get response content
                        String content = EntityUtils.toString(response.getEntity());
                        JSONObject object = new JSONObject(content);
                        access_token = object.getString("access_token");
                        // The returned refresh token replaces the old one, so the next refresh
                        // uses it.
                        refresh_token = object.getString("refresh_token");

                        SharedPreferences.Editor editor = getSharedPreferences("youkuData", MODE_PRIVATE).edit();
                        editor.putString("access_token", access_token);
                        editor.putString("refresh_token", refresh_token);
                        editor.commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Returns whatever access_token holds, which is left unchanged, and possibly null, when
        // the request fails.
        return access_token;
    }

    /**
     * Sets filename from the Uri: the DATA column of the first row for content Uris, the path for
     * file Uris; any other scheme leaves it unchanged.
     */
    private void getFile(Uri uri) {
        String scheme = uri.getScheme().toString();
        if (scheme.compareTo("content") == 0) {
            Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor.moveToFirst()) {
                filename = cursor.getString(0);
            }
        }
        // file:///...
        else if (scheme.compareTo("file") == 0) {
            filename = uri.toString();
            filename = uri.toString().replace("file://", "");
            if (!filename.startsWith("/mnt")) {
                filename = "/mnt" + filename;
            }
        }
    }
}
