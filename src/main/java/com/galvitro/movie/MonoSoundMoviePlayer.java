package com.galvitro.movie;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Surface;

import cn.galvitro.R;
import com.galvitro.api.ThetaApiConnector;
import com.galvitro.api.ThetaApiException;
import com.galvitro.util.FirebaseTracking;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

/**
 * Movie player that can play Monoral Sound THETA movies.
 */
public class MonoSoundMoviePlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener {
    /**
     * What is failure of loading content.
     */
    private static final int MEDIA_PLAYER_MEDIA_ERROR_IO = -1004;
    private static final int MEDIA_PLAYER_MEDIA_ERROR_MALFORMED = -1007;
    private static final int MEDIA_PLAYER_MEDIA_ERROR_UNSUPPORTED = -1010;
    private static final int MEDIA_PLAYER_MEDIA_ERROR_TIMED_OUT = -110;

    /**
     * What is displaying frame.
     */
    private static final int MEDIA_PLAYER_MEDIA_INFO_VIDEO_RENDERING_START = 3;

    private final static Map<Integer, String> MEDIAPLAYER_MESSAGES;

    static {
        // Shared by toMessage for both what and extra codes, so a code that appears in both sets
        // gets the same text.
        final Map<Integer, String> messages = new HashMap<>();
        messages.put(MediaPlayer.MEDIA_ERROR_IO, "IO");
        messages.put(MediaPlayer.MEDIA_ERROR_MALFORMED, "Malformed");
        messages.put(MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK, "Not valid for progressive");
        messages.put(MediaPlayer.MEDIA_ERROR_SERVER_DIED, "Server died");
        messages.put(MediaPlayer.MEDIA_ERROR_TIMED_OUT, "Timeout");
        messages.put(MediaPlayer.MEDIA_ERROR_UNKNOWN, "UNKNOWN");
        messages.put(MediaPlayer.MEDIA_ERROR_UNSUPPORTED, "Unsupported");
        messages.put(MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING, "Bad interleaving");
        messages.put(MediaPlayer.MEDIA_INFO_BUFFERING_END, "Buffering end");
        messages.put(MediaPlayer.MEDIA_INFO_BUFFERING_START, "Buffering start");
        messages.put(MediaPlayer.MEDIA_INFO_METADATA_UPDATE, "Metadata update");
        messages.put(MediaPlayer.MEDIA_INFO_NOT_SEEKABLE, "Not seekable");
        messages.put(MEDIA_PLAYER_MEDIA_INFO_VIDEO_RENDERING_START, "Rendering start");
        messages.put(MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING, "Video track lagging");
        // Maps code 0 to an empty text, so a zero extra code adds nothing to the log message.
        messages.put(0, "");
        MEDIAPLAYER_MESSAGES = Collections.unmodifiableMap(messages);
    }

    /** Represents supported local file scheme list. */
    private static final Set<String> LOCAL_SCHEMES;

    static {
        // Schemes in this set are prepared synchronously; any other scheme is prepared
        // asynchronously.
        final Set<String> schemes = new HashSet<>();

        /*
         * Local schemes of {@code MediaPlayer}:
         *
         *   {@link android.content.ContentResolver#SCHEME_CONTENT content://}.
         *   {@link android.content.ContentResolver#SCHEME_FILE file://}.
         *
         * Other schemes are prepared asynchronously.
         */
        schemes.add(ContentResolver.SCHEME_CONTENT);
        schemes.add(ContentResolver.SCHEME_FILE);

        LOCAL_SCHEMES = Collections.unmodifiableSet(schemes);
    }

    /**
     * Initializes instance of {@link MonoSoundMoviePlayer}.
     *
     * @param context    Context of application environment.
     * @param movieFile  Playable movie file.
     * @return           Instance of {@link MonoSoundMoviePlayer} specified {@code movieFile}.
     * @throws IOException      {@code movieFile} is null or cannot be set as data source.
     * @see MediaPlayer#setDataSource(Context, Uri)
     */
    public static MonoSoundMoviePlayer newInstance(Context context, Uri movieFile) throws IOException {
        return new MonoSoundMoviePlayer(context, movieFile);
    }

    //region Internal State
    private enum PlayerStatus {
        /**
         * The first flag allows start and seek, the second allows pause; only Started and Paused
         * allow pausing.
         */
        Null(false, false),
        Initialized(false, false),
        Preparing(false, false),
        Prepared(true, false),
        Started(true, true),
        Paused(true, true),
        Stopped(false, false),
        Error(false, false);

        private final boolean play;
        private final boolean pause;

        PlayerStatus(boolean play, boolean pause) {
            this.play = play;
            this.pause = pause;
        }

        public boolean canPause() {
            return this.pause;
        }

        public boolean canPlay() {
            return this.play;
        }

        public boolean canPrepare() {
            // Only Stopped allows a re-prepare of the existing player; nothing in this class sets
            // the status to Stopped.
            return Stopped == this;
        }
    }

    /** State of {@link android.media.MediaPlayer}. */
    private PlayerStatus status = PlayerStatus.Null;
    //endregion

    private final Object playerLock = new Object();
    private MediaPlayer player;
    private int position = 0;
    private Uri movieFile;
    private boolean looping;
    private boolean surfacePrepared;
    private final Context context;

    //region Event Listeners
    private android.media.MediaPlayer.OnCompletionListener completionListener;
    private android.media.MediaPlayer.OnInfoListener infoListener;
    private android.media.MediaPlayer.OnErrorListener errorListener;
    private android.media.MediaPlayer.OnPreparedListener preparedListener;
    private android.media.MediaPlayer.OnSeekCompleteListener seekCompleteListener;
    private ProgressDialog loadingIndicator;
    //endregion

    private MonoSoundMoviePlayer(Context context, Uri movieFile) throws IOException {
        // The player is built before any field is set, so a failing URI throws before the object
        // exists.
        final MediaPlayer player = newPlayer(context, movieFile);
        this.context = context;
        this.movieFile = movieFile;
        this.player = player;
    }

    public Uri getMovieFileUri() {
        return this.movieFile;
    }

    public int videoWidth() {
        return this.player.getVideoWidth();
    }

    public void setSurface(Surface surface) {
        final MediaPlayer player = this.getPlayer();
        if (null != player) {
            player.setSurface(surface);
            this.surfacePrepared = true;
        }
    }

    public boolean isValid() {
        final MediaPlayer player = getPlayer();
        // An unresolved app-scheme URI counts as valid, because it has no player to measure yet.
        return this.isUnresolved() || this.isAspectSizeValid(player);
    }

    private boolean isAspectSizeValid(MediaPlayer player) {
        if (null == player) return false;
        // Height divided by width; equirectangular 2:1 video, e.g. 1920x960, gives 0.5. A zero
        // width gives NaN or infinity and so fails the check.
        final float aspectSize = (float)player.getVideoHeight() / (float)player.getVideoWidth();
        // An exact float comparison, so any size whose ratio is not exactly 0.5 counts as invalid.
        return 0.5f == aspectSize;
    }

    public boolean isSurfacePreparing() {
        final MediaPlayer player = this.getPlayer();
        // True only while a player exists and no surface has been set on it yet.
        return (this.surfacePrepared) ? false : null != player;
    }

    public boolean isUnresolved() {
        // Compares the scheme with the app's own scheme string; these URIs must be resolved before
        // playback.
        return this.context.getString(R.string.app_scheme).equals(this.movieFile.getScheme());
    }

    public void resolveMovie() throws ThetaApiException {
        // Replaces the URI with a shared source looked up by the path; the player is not rebuilt
        // here.
        this.movieFile = Uri.parse(ThetaApiConnector.getSharedMovieSource(movieFile.getPath()));
    }

    public boolean isPrepared() {
        return status.canPlay();
    }

    public boolean isPaused() {
        return status == PlayerStatus.Paused;
    }

    public boolean isLooping() {
        return this.looping;
    }

    public void setLooping(boolean looping) {
        // The setting is applied to the live player if there is one, and stored so that onPrepared
        // can apply it to later players.
        this.setLoopingOfPlayer(looping);
        this.looping = looping;
    }

    /**
     * Register a callback to be invoked when the media source is ready for playback.
     *
     * @param listener the callback that will be run
     * @see MediaPlayer#setOnPreparedListener(android.media.MediaPlayer.OnPreparedListener)
     */
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    /**
     * Register a callback to be invoked when a seek operation has been completed.
     *
     * @param listener the callback that will be run
     * @see MediaPlayer#setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener)
     */
    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
        this.seekCompleteListener = listener;
        final MediaPlayer player = this.getPlayer();
        if (null != player) {
            player.setOnSeekCompleteListener(listener);
        }
    }

    /**
     * Register a callback to be invoked when playback of a media source has completed.
     *
     * @param listener the callback that will be run
     */
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        this.completionListener = listener;
        final MediaPlayer player = this.getPlayer();
        if (null != player) {
            player.setOnCompletionListener(listener);
        }
    }

    /**
     * Register a callback to be invoked when an error occurs during
     * asynchronous operations associated with the player.
     *
     * @param listener the callback that will be run
     * @see MediaPlayer#setOnErrorListener(android.media.MediaPlayer.OnErrorListener)
     */
    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        this.errorListener = listener;
    }

    /**
     * Starts or resumes playback if the player is prepared.
     */
    public void start() {
        if (this.status.canPlay()) {
            this.player.start();
            this.status = PlayerStatus.Started;
        }
    }

    /**
     * Pauses playback if it is started or already paused.
     *
     * @throws IllegalStateException If the internal player engine has not been
     *                               initialized or has been released.
     */
    public void pause() throws IllegalStateException {
        if (status.canPause()) {
            this.player.pause();
            this.status = PlayerStatus.Paused;
        }
    }

    public void seekTo(int msec) {
        if (this.status.canPlay()) {
            this.player.seekTo(msec);
        }
    }

    public void rebuild() throws IOException {
        boolean needPreparing;
        // The lock covers only the check and swap of the player; the loading indicator and prepare
        // run outside it.
        synchronized (playerLock) {
            if (null == this.player) {
                // Returns null for the app scheme, and then prepare() skips all work;
                // resolveMovie() must run first to get a playable URI.
                this.setPlayer(newPlayer(this.context, this.movieFile));
                needPreparing = true;
            } else {
                // An existing player is prepared again only after it has been stopped; in any
                // other state rebuild() does nothing.
                needPreparing = this.status.canPrepare();
            }
        }
        if (!needPreparing) return;

        if (null != this.loadingIndicator) {
            if (!this.loadingIndicator.isShowing()) {
                this.loadingIndicator.show();
            }
        }
        this.prepare();
    }

    public void release() {
        if (null != this.loadingIndicator) this.loadingIndicator.dismiss();

        final MediaPlayer player;
        final boolean started;
        // The player is detached under the lock before it is released, so concurrent callers see
        // null instead of a released instance.
        synchronized (playerLock) {
            player = this.player;
            started = this.status.canPlay();
            this.setPlayer(null);
        }

        if (null != player) {
            // The position is read only while the status allows playback; reading it earlier would
            // record a meaningless value.
            if (started) {
                this.position = player.getCurrentPosition();
            }
            player.release();
        }
    }

    public int getCurrentPosition() {
        final MediaPlayer player = this.getPlayer();
        // Returns 0 when there is no player, not the position saved by release().
        return (null == player) ? 0 : player.getCurrentPosition();
    }

    public int getDuration() {
        // Returns -1 until the player is prepared, and after a stop or an error.
        return this.status.canPlay() ? this.player.getDuration() : -1;
    }

    public boolean isPlaying() {
        final MediaPlayer player = this.getPlayer();
        return (null != player) && player.isPlaying();
    }

    /**
     * Set loading indicator instance with starting playback.
     * Instance will be dismissed on occurring prepared.
     *
     * @param indicator Instance of loading indicator.
     * @see MediaPlayer#prepareAsync()
     */
    public void setLoadingIndicator(ProgressDialog indicator) {
        // When the player is already prepared, onPrepared will not fire again to dismiss the
        // indicator, so it is dismissed at once.
        if (this.status.canPlay()) {
            if (null != indicator) {
                indicator.dismiss();
            }
        }
        this.loadingIndicator = indicator;
    }

    //region Provide Error
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Any error moves the status to Error, which blocks start, pause, seek and a later
        // re-prepare until the player is rebuilt.
        this.status = PlayerStatus.Error;

        // Returns true when no listener is set, so MediaPlayer treats the error as handled and
        // does not call the completion callback.
        return (null == errorListener) || errorListener.onError(mp, what, extra);
    }
    //endregion

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // infoListener is never assigned, so info events are always reported as handled.
        return (null == infoListener) || infoListener.onInfo(mp, what, extra);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        this.status = PlayerStatus.Prepared;

        // Restores the position saved by release(), so a rebuilt player resumes where the old one
        // stopped; a fresh instance starts at 0.
        mp.seekTo(this.position);
        // Looping is stored in this object and reapplied on every prepare, because each rebuild
        // creates a new MediaPlayer that does not keep the old setting.
        this.setLoopingOfPlayer(this.looping);

        if (null != this.loadingIndicator) this.loadingIndicator.dismiss();
        if (null != this.preparedListener) this.preparedListener.onPrepared(mp);

        Bundle bundle = new Bundle();
        // Uses this.player, which is the same instance as mp while no rebuild is in progress.
        bundle.putString("time", FirebaseTracking.makeRecordingTimeLabel(this.player.getDuration()));
        FirebaseTracking.track(this.context, "movie_length", bundle);
    }

    //region Helpers
    private void setLoopingOfPlayer(boolean looping) {
        if (null != this.player) {

            // NOTE: Looping isn't set on Android 5.1.
            if (Build.VERSION_CODES.LOLLIPOP_MR1 == Build.VERSION.SDK_INT) return;
            this.player.setLooping(looping);
        }
    }

    /**
     * Creates new instance of {@link MediaPlayer}.
     *
     * @param movieFile Playable movie file.
     * @param context   Context of application environment.
     * @return          Created instance specified {@code movieFile}, or null for the app scheme.
     * @throws IOException {@link MediaPlayer#setDataSource(Context, Uri)}.
     */
    private static MediaPlayer newPlayer(Context context, Uri movieFile) throws IOException {
        // A null URI fails with IOException rather than NullPointerException, which matches the
        // documented contract of newInstance.
        if (null == movieFile) {
            IOException exception = new IOException("No movie file.");
            Timber.d(exception, "No URI specified.");
            throw exception;
        } else if (context.getString(R.string.app_scheme).equals(movieFile.getScheme())) {
            // No MediaPlayer can be built for the app scheme; callers must handle a null player.
            return null;
        }

        final MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(context, movieFile);
        initializePlayer(mediaPlayer);
        return mediaPlayer;
    }

    /**
     * Provide initialization process of {@link MediaPlayer}.
     *
     * @param player Instance of {@link MediaPlayer}.
     */
    private static void initializePlayer(MediaPlayer player) {
        // One listener instance handles all four callbacks for logging; prepare() may replace the
        // completion and seek callbacks.
        final DefaultListener listener = new DefaultListener();
        player.setOnBufferingUpdateListener(listener);
        player.setOnCompletionListener(listener);
        player.setOnVideoSizeChangedListener(listener);
        player.setOnSeekCompleteListener(listener);
    }


    /**
     * Creates log message parsing {@code what} and {@code extra} code.
     *
     * @return Description what is event specified code.
     */
    private static String toMessage(int what, int extra) {
        final String whatMessage = MEDIAPLAYER_MESSAGES.get(what);
        // Codes missing from the table fall back to their raw number, e.g. "what: 42".
        final String whatText = (null != whatMessage) ? whatMessage : "what: " + what;

        final String extraMessage = MEDIAPLAYER_MESSAGES.get(extra);
        final String extraText = (null != extraMessage) ? extraMessage : "extra: " + extra;

        return whatText + ", " + extraText;
    }
    //endregion

    //region BoilerPlates for MediaPlayer
    /**
     * Prepares the player for playback; synchronously for local schemes,
     * asynchronously otherwise.
     *
     * @see MediaPlayer#prepare()
     * @see MediaPlayer#prepareAsync()
     */
    public MonoSoundMoviePlayer prepare() throws IOException {
        final MediaPlayer player = this.getPlayer();

        if (null != player) {
            // The listeners are set on each prepare because rebuild() may have replaced the
            // player, and a new player carries only the DefaultListener logging set.
            player.setOnPreparedListener(this);
            player.setOnErrorListener(this);
            player.setOnInfoListener(this);

            // A null stored listener leaves the DefaultListener in place, so seek and completion
            // events are still logged.
            if (null != this.seekCompleteListener) {
                player.setOnSeekCompleteListener(this.seekCompleteListener);
            }
            if (null != this.completionListener) {
                player.setOnCompletionListener(completionListener);
            }

            final String scheme = this.movieFile.getScheme();
            if (LOCAL_SCHEMES.contains(scheme)) {
                player.prepare();
            } else {
                // Remote sources are prepared in the background, and onPrepared later moves the
                // status to Prepared so that start() and seekTo() take effect.
                this.status = PlayerStatus.Preparing;
                player.prepareAsync();
            }
        }
        return this;
    }

    private MediaPlayer getPlayer() {
        return this.player;
    }

    private void setPlayer(MediaPlayer player) {
        // Every new or cleared player resets the status and the surface flag, so a surface set on
        // the old player must be set again.
        this.status = (null != player) ? PlayerStatus.Initialized : PlayerStatus.Null;
        this.surfacePrepared = false;
        this.player = player;
    }

    /**
     * Implements the buffer, completion, size changed and seek complete listener.
     */
    private static class DefaultListener implements MediaPlayer.OnBufferingUpdateListener,
            MediaPlayer.OnCompletionListener, MediaPlayer.OnVideoSizeChangedListener,
            MediaPlayer.OnSeekCompleteListener {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            Timber.d("Buffer updated: %d", percent);
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            Timber.d("Complete!");
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            Timber.d("Video size changed %dx%d", width, height);
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            Timber.d("Seek complete");
        }
    }
    //endregion
}
