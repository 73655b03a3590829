/*
 * Lets the user pick a time range of a local movie file, previews that range, estimates the output
 * size, and then either trims the movie into a new file or passes the range to ShareActivity.
 * onCreate connects a MovieRangePlayer and a TimeRangeSelector; once the player is prepared, a bit
 * rate worked out from file size and duration drives every size estimate. The toolbar button calls
 * createMovie, whose AsyncTask trims in the background and registers the output with the media
 * scanner. On success it stores the output path in the "youkuData" preferences and opens a share
 * popup. Choosing the upload entry either starts GetCodeActivity or refreshes the stored tokens
 * over HTTP and then starts ShareMovieActivity.
 */
package cn.galvitro.activity;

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
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.galvitro.R;
import cn.galvitro.dualfisheye.MovieCreator;
import cn.galvitro.dualfisheye.mp4.MediaCodecException;
import cn.galvitro.dualfisheye.mp4.MediaCodecNotFoundException;
import cn.galvitro.dualfisheye.mp4.TrackNotFoundException;
import cn.galvitro.util.FileUtil;
import cn.galvitro.util.FirebaseTracking;
import cn.galvitro.util.OnProgressListener;
import cn.galvitro.view.dialog.SimpleProgressDialog;
import cn.galvitro.view.trimmovie.MovieRangePlayer;
import cn.galvitro.view.trimmovie.TimeRangeSelector;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import timber.log.Timber;

public class TrimMovieActivity extends ThetaBaseActivity {
    /**
     * Extra key under which start stores the ComponentName; createMovie's success path reads it
     * back and passes it to share.
     */
    private static final String EXTRA_NAME_DESTINATION_COMPONENT = "EXTRA_NAME_DESTINATION_COMPONENT";
    /**
     * Request code used by start; onActivityResult finishes on any RESULT_OK, whatever the request
     * code.
     */
    public static  int REQUEST_CODE_START = 1;
    /**
     * Scale of the progress bar: a trim rate of 0.42 is published as 420 out of 1000.
     */
    private static final int TRIM_PROGRESS_MAX = 1000;
    /**
     * 1.75 × 1024³ = 1,879,048,192 bytes, which still fits in an int, so maxDuration's int cast of
     * it does not overflow.
     */
    private static final double FACEBOOK_LIMIT_BYTES = 1.75 * 1024 * 1024 * 1024;

    private MovieRangePlayer movieRangePlayer;
    private TimeRangeSelector timeRangeSelector;
    private TextView spaceRequirement;
    private View tooLongAlert;
    private Button trimButton;
    private String filename;
    /**
     * Token and name fields are filled from the "youkuData" preferences in itemsOnClick;
     * refreshToken overwrites both token fields on a 200 reply.
     */
    private String refresh_token = null;
    private String access_token = null;
    private String name = null;

    /**
     * Source bit rate in bits per second, set in onPrepared; it stays zero until then, so any
     * estimate made earlier reads 0 MB.
     */
    private int bitrate;

    /**
     * Opens the trimmer for a file. The Uri must use the file scheme, because getFile returns null
     * for anything else and onCreate then finishes at once.
     */
    public static void start(Activity activity, File file, ComponentName component) {
        Intent intent = new Intent(activity, TrimMovieActivity.class);
        intent.setData(Uri.fromFile(file));
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_NAME_DESTINATION_COMPONENT, component);
        activity.startActivityForResult(intent, REQUEST_CODE_START);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_trim_movie);
        setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
        movieRangePlayer = (MovieRangePlayer)findViewById(R.id.movie_range_player);
        timeRangeSelector = (TimeRangeSelector)findViewById(R.id.movie_range_selector);
        spaceRequirement = (TextView)findViewById(R.id.space_requirement);
        tooLongAlert = findViewById(R.id.too_longer_alert);

        // Checked before any view is bound to data: a non-file Uri, or too little free space, ends
        // the screen; the space case shows sizeOverToShareConvert first.
        final File file = getFile();
        if (file == null) {
            finish();
            return;
        }
        if (!MovieCreator.hasFreeSpace(file)) {
            sizeOverToShareConvert.show();
            finish();
            return;
        }

        // Shows 0 MB until the player is prepared, since bitrate is still zero here.
        preInitializeView();

        movieRangePlayer.setOnStateChangeListener(new MovieRangePlayer.OnStateChangeListener() {
            @Override
            public void onStateChange(final MovieRangePlayer.State state) {
                // Posted to the selector's handler so the selector is changed on the thread that
                // owns the view, whatever thread the player calls back on.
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

        movieRangePlayer.setOnCurrentPositionUpdateListener(new MovieRangePlayer.OnCurrentPositionUpdateListener() {
            @Override
            public void onCurrentPositionUpdate(final int currentPosition) {
                // Updates only while playing, so seeks made by the range listeners while paused
                // don't move the position marker.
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
            public void onPrepared(MediaPlayer mp) {
                // Compute bit rate
                bitrate = (int) (file.length() * 8 / (mp.getDuration() / 1000.0));
                // Runs only after bitrate is set, because initializeView's size estimate depends
                // on it. Example: a 104,857,600-byte file lasting 60,000 ms gives 838,860,800 bits
                // / 60.0 s ≈ 13,981,013 bit/s.
                initializeView();
            }
        });
        // If the file can't be opened, the screen closes without any listener firing.
        try {
            movieRangePlayer.setDataSource(file);
        } catch (IOException e) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        movieRangePlayer.pause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.add("");
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menuItem.setActionView(R.layout.trim_button);
        // Starts disabled; updateSpaceRequirement enables it when the estimate is within limits,
        // and it checks for null because it may run before this menu is built.
        trimButton = (Button)menuItem.getActionView();
        trimButton.setEnabled(false);
        if (isSharingOnFacebook()) {
            trimButton.setText(R.string.next);
        } else {
            trimButton.setText(R.string.export_trim_movie);
        }
        trimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final File file = getFile();
                if (file == null || !file.exists()) {
                    finish();
                    return;
                }
                // Selector times are in milliseconds, but the trim and share calls take
                // microseconds, so 2,500 ms becomes 2,500,000 µs.
                long beginningTimeUs = timeRangeSelector.getLeftTime() * 1000;
                long endTimeUs = timeRangeSelector.getRightTime() * 1000;

                if (isSharingOnFacebook()) {
                    // Uses request code 0 here; a RESULT_OK from ShareActivity closes this screen
                    // through onActivityResult.
                    ShareActivity.startForResult(TrimMovieActivity.this, file, beginningTimeUs, endTimeUs, 0);
                } else {
                    createMovie(file, beginningTimeUs, endTimeUs);
                }
            }
        });

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any successful child result closes the trimmer; other results leave it open.
        if (resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    private void preInitializeView() {
        updateSpaceRequirement(0);
    }

    private void initializeView() {
        // The duration in ms from the prepared player sets the selector's full range.
        int duration = movieRangePlayer.getDuration();
        timeRangeSelector.setDuration(duration);
        if (isSharingOnFacebook()) {
            // Holds bytes despite its name: duration × bytes per ms. If the whole clip would
            // exceed the limit, the right handle is pulled in to maxDuration, about 1,004,860 ms
            // at 1,869.96 bytes/ms.
            double spaceInMillis = duration * getPredictionBytesPerMillisec();
            if (spaceInMillis > FACEBOOK_LIMIT_BYTES) {
                timeRangeSelector.setRightTime(maxDuration((int)(FACEBOOK_LIMIT_BYTES)));
            }
        }
        updateSpaceRequirement(timeRangeSelector.getRightTime());
        timeRangeSelector.setOnLeftValueChangeListener(new TimeRangeSelector.OnValueChangeListener() {
            @Override
            public void onValueChange() {
                // Moving either handle recomputes the estimate for the span between the handles,
                // moves the player's bound there, and seeks so the preview shows the frame at that
                // handle.
                int leftTime = timeRangeSelector.getLeftTime();
                int duration = timeRangeSelector.getRightTime() - leftTime;
                updateSpaceRequirement(duration);
                movieRangePlayer.setBeginning(leftTime);
                movieRangePlayer.seekTo(leftTime);

            }
        });
        timeRangeSelector.setOnRightValueChangeListener(new TimeRangeSelector.OnValueChangeListener() {
            @Override
            public void onValueChange() {
                int rightTime = timeRangeSelector.getRightTime();
                int duration = rightTime - timeRangeSelector.getLeftTime();
                updateSpaceRequirement(duration);
                movieRangePlayer.setEnd(rightTime);
                movieRangePlayer.seekTo(rightTime);
            }
        });
    }

    private File getFile() {
        Uri uri = getIntent().getData();
        // Only file: Uris map to a File; content: and any other scheme return null.
        if (!ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return null;
        }
        return new File(uri.getPath());
    }

    private void updateSpaceRequirement(int duration) {
        // Example: 10,000 ms at 1,869.96 bytes/ms is 18,699,600 bytes, shown as about 17.83 MB
        // after dividing by 1024 twice.
        double bytes = duration * getPredictionBytesPerMillisec();
        spaceRequirement.setText(String.format(getString(R.string.requirement_capacity), bytes / 1024 / 1024));
        // Past the limit while sharing on Facebook, the button is disabled and the alert shown;
        // otherwise the button is enabled and the alert hidden. INVISIBLE keeps the alert's layout
        // space.
        if (isSharingOnFacebook() && bytes >= FACEBOOK_LIMIT_BYTES) {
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

    /**
     * bitrate / 8 is integer division, so bits per second become whole bytes per second before
     * scaling. Example: 13,981,013 bit/s → 1,747,626 B/s × 1.07 / 1000 ≈ 1,869.96 bytes per ms.
     */
    private double getPredictionBytesPerMillisec() {
        // The output size is estimated as 1.07 times the original
        return bitrate / 8 * 1.07 / 1000;
    }

    /**
     * Inverse of the estimate: bytes divided by bytes per ms, truncated to whole milliseconds.
     */
    private int maxDuration(int bytes) {
        return (int) (bytes / getPredictionBytesPerMillisec());
    }

    private void createMovie(final File originalFile, final long beginningTimeUs, final long endTimeUs) {
        // Checked again here because free space may have changed since onCreate.
        if (!MovieCreator.hasFreeSpace(originalFile)) {
            sizeOverToShareConvert.show();
            return;
        }

        // Stops the preview before the trim reads the same file; the cancel and failure paths
        // resume it.
        movieRangePlayer.stop();

        final ProgressDialog waitDialog = createDialog();
        // Shown only after cancel is pressed, and not cancelable, so the user waits until
        // onCancelled dismisses it.
        final DialogFragment cancelingDialog = new SimpleProgressDialog();
        cancelingDialog.setCancelable(false);
        final Context context = this;
        final AsyncTask movieCreateTask = new AsyncTask<Void, Integer, Uri>() {
            @Override
            protected Uri doInBackground(Void... params) {
                try {
                    String outputFilePath = MovieCreator.createNewFile(originalFile).getAbsolutePath();
                    MovieCreator.trimMovie(context, originalFile.getAbsolutePath(), outputFilePath, beginningTimeUs, endTimeUs, new OnProgressListener() {
                        @Override
                        public void onProgress(double rate) {
                            Integer val = (int) (rate * TRIM_PROGRESS_MAX);
                            publishProgress(val);
                        }
                    });
                    // Blocks this background thread until the media scanner reports a content Uri
                    // for the new file.
                    return getUri(context, outputFilePath);
                } catch (InterruptedException e) {
                    // cancel(true) interrupts this thread, which arrives here. The task then
                    // returns null, but for a cancelled task onCancelled runs instead of
                    // onPostExecute.
                    Timber.e(e, "Creating MP4 canceled.");
                } catch (IOException | ExecutionException | MediaCodecNotFoundException | TrackNotFoundException | MediaCodecException e) {
                    Timber.e(e, "Creating MP4 failed.");
                }
                // null signals failure to onPostExecute.
                return null;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                waitDialog.setProgress(values[0]);
            }

            @Override
            protected void onCancelled() {
                try {
                    // Restarts the preview that createMovie stopped. If reopening fails, the
                    // screen closes with a toast; the canceling dialog is dismissed either way.
                    movieRangePlayer.resume();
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
                // null covers every caught trim failure and a scan that reported no Uri.
                if (uri == null) {
                    Toast.makeText(context, R.string.failed_to_convert_movie, Toast.LENGTH_LONG).show();
                    FirebaseTracking.track(context, "trim_failed", null);
                    try {
                        movieRangePlayer.resume();
                    } catch (IOException e) {
                        Timber.e(e, "Resume failed.");
                        Toast.makeText(TrimMovieActivity.this, getString(R.string.moviesphere_err_failed_to_access), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    return;
                }

                FirebaseTracking.track(context, "trim_succeeded", null);
                // The ComponentName that start stored in the intent.
                ComponentName component = getIntent().getParcelableExtra(EXTRA_NAME_DESTINATION_COMPONENT);
                share(uri, component);
            }
        };

        // Pressing cancel shows the canceling dialog and then interrupts the task; AlertDialog
        // buttons dismiss their dialog on click, so the wait dialog closes too.
        waitDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelingDialog.show(getFragmentManager().beginTransaction(), "ProgressDialog");
                movieCreateTask.cancel(true);
            }
        });
        // Shown before execute, so every progress update has a visible dialog to update.
        waitDialog.show();
        movieCreateTask.execute(new Void[0]);

    }

    private ProgressDialog createDialog() {
        ProgressDialog result = new ProgressDialog(this);
        result.setMessage(getString(R.string.converting_movie));
        result.setCancelable(false);
        result.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // An empty number format hides the "n/1000" counter, leaving the bar and the percentage.
        result.setProgressNumberFormat("");
        result.setMax(TRIM_PROGRESS_MAX);
        return result;
    }

    private static Uri getUri(Context context, String path) {
        String[] paths = {path};
        String[] mimeTypes = {FileUtil.getMimeType(path)};
        // Capacity 1 is enough for the single callback. Uri.EMPTY stands in for a null Uri because
        // blocking queues reject null elements.
        final BlockingQueue<Uri> queue = new ArrayBlockingQueue<>(1);
        MediaScannerConnection.scanFile(context, paths, mimeTypes, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                queue.add(uri != null ? uri : Uri.EMPTY);
            }
        });
        try {
            // take() waits with no timeout; an interrupt makes the method return null.
            Uri uri = queue.take();
            return uri != Uri.EMPTY ? uri : null;
        } catch (InterruptedException e) {
        }
        return null;
    }

    private void getFile(Uri uri){
        if(uri.getScheme().toString().compareTo("content")==0)
        {
            Cursor cursor= getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
            if (cursor.moveToFirst())
            {

                filename = cursor.getString(0);
            }
        }
        else if(uri.getScheme().toString().compareTo("file")==0)
        {
            filename = uri.toString();
            filename = uri.toString().replace("file://", "");
            if(!filename.startsWith("/mnt"))
            {
                filename = "/mnt" + filename;
            }
        }
    }

    private void share(Uri uri, ComponentName component) {
        // filename is written under "filename" with commit(), which writes synchronously before
        // the popup appears.
        getFile(uri);
        SharedPreferences sharedPref = getSharedPreferences("youkuData", Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPrefeditor = sharedPref.edit();
        sharedPrefeditor.putString("filename", filename);
        sharedPrefeditor.commit();
        menuWindow = new SelectPicPopupWindow(TrimMovieActivity.this, itemsOnClick);
        // The popup is anchored at the view with id trim, at bottom centre with no offset.
        menuWindow.showAtLocation(TrimMovieActivity.this.findViewById(R.id.trim), Gravity.BOTTOM | Gravity.CENTER, 0, 0);
    }

    /**
     * Created in share and dismissed in itemsOnClick, so share must run before any item click.
     */
    SelectPicPopupWindow menuWindow;
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            menuWindow.dismiss();
            switch (v.getId()) {
                // Only this item is handled; other ids just dismiss the popup.
                case (R.id.btn_youku):
                    SharedPreferences sharedPref = getSharedPreferences("youkuData", Context.MODE_PRIVATE);
                    refresh_token = sharedPref.getString("refresh_token", "none");
                    name = sharedPref.getString("name", "none");
                    // "none" is the default for a missing key, so if either value is missing the
                    // user is sent to GetCodeActivity to authorize first.
                    if(refresh_token.equals("none") || name.equals("none")) {
                        Intent intent = new Intent();
                        intent.setClass(TrimMovieActivity.this, GetCodeActivity.class);
                        startActivity(intent);
                    } else {
                        // Waits off the UI thread until the token request finishes, so the upload
                        // screen starts after the stored tokens have been replaced.
                        new Thread(new Runnable() {
                            public void run() {
                                refreshToken();
                                Intent intent = new Intent();
                                intent.setClass(TrimMovieActivity.this, ShareMovieActivity.class);
                                startActivity(intent);
                            }
                        }).start();
                    }
                    break;
            }
        }

    };

    /**
     * Constant false, so the Facebook branches never run: the button reads export_trim_movie,
     * clicks call createMovie, and no size limit disables the button.
     */
    private boolean isSharingOnFacebook() {
        return false;
    }

    /**
     * Posts a form-encoded refresh_token grant with the client id and client secret from string
     * resources and the current refresh_token field. It then joins the worker, so the caller sees
     * the updated fields on return.
     */
    private String refreshToken() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String refresh_request_url = "https://openapi.youku.com/v2/oauth2/token";
                HttpPost httpPost = new HttpPost(refresh_request_url);
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("client_id", getString(R.string.client_id)));
                params.add(new BasicNameValuePair("client_secret", getString(R.string.client_secret)));
                params.add(new BasicNameValuePair("grant_type", "refresh_token"));
                params.add(new BasicNameValuePair("refresh_token", refresh_token));

                try {
                    httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                    DefaultHttpClient httpClient = new DefaultHttpClient();

                    HttpResponse response = null;
                    response = httpClient.execute(httpPost);

                    // Only a 200 reply updates the fields and the "youkuData" preferences; any
                    // other status or any exception leaves the previous tokens in place.
                    if (response.getStatusLine().getStatusCode() == 200) {
                        String json = EntityUtils.toString(response.getEntity());
                        JSONObject object = new JSONObject(json);
                        access_token = object.getString("access_token");
                        refresh_token = object.getString("refresh_token");
                        SharedPreferences sharedPref = getSharedPreferences("youkuData", Context.MODE_PRIVATE);
                        SharedPreferences.Editor sharedPrefeditor = sharedPref.edit();
                        sharedPrefeditor.putString("access_token", access_token);
                        sharedPrefeditor.putString("refresh_token", refresh_token);
                        sharedPrefeditor.commit();
                    }

                }
                catch(Exception e) {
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
        // access_token stays null if no refresh has succeeded in this activity instance.
        return access_token;
    }
}
