/*
 * Plays one 360-degree movie by pairing a frame-level video player with a separate audio player;
 * the audio player's position is the clock that paces the video frames, and also answers position,
 * duration and playing queries. A PlayerStatus value gates start, pause, seek and re-prepare, and
 * is reset whenever the players are swapped. A URI whose scheme matches the app's own scheme gets
 * no players; after resolveMovie replaces the URI, rebuild creates and prepares them. Release
 * saves the audio position, and the next onPrepared seeks back to it. playerLock guards swapping
 * the player pair between rebuild and release.
 */
package com.galvitro.movie;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import cn.galvitro.R;
import com.galvitro.api.ThetaApiConnector;
import com.galvitro.api.ThetaApiException;
import com.galvitro.eventlistener.OnMovieErrorListener;
import com.galvitro.movie.audio.AudioPlayer;
import com.galvitro.opengl.SightPosition;
import com.galvitro.thetaexiflibrary.Mpeg4ReadException;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

public class MovieEquirectangular implements FrameLevelMoviePlayer.OnPreparedListener {
    /**
     * Playback position in milliseconds saved by release and sought to again when onPrepared runs.
     */
    private int position = 0;
    private boolean looping;
    private FrameLevelMoviePlayer moviePlayer;
    private AudioPlayer audioPlayer;
    private PlayerStatus status = PlayerStatus.Null;

    private Uri movieFileUri;
    private final Context context;
    /**
     * Held only while reading or swapping the player pair; preparing and releasing happen after it
     * is dropped.
     */
    private final Object playerLock = new Object();
    private FrameLevelMoviePlayer.OnPreparedListener preparedListener;
    private FrameLevelMoviePlayer.OnSeekCompleteListener seekCompleteListener;
    /**
     * Cleared by setPlayer, so every newly created player needs setSurface again before
     * isSurfacePreparing turns false.
     */
    private boolean surfacePrepared;
    private ProgressDialog loadingIndicator;
    private final OnMovieErrorListener movieErrorListener;
    private OnCompletionListener completionListener;

    public static MovieEquirectangular newInstance(Context context, Uri resource, OnMovieErrorListener listener)
            throws IOException, Mpeg4ReadException {
        return new MovieEquirectangular(context, resource, listener);
    }

    /**
     * Both players are null when the URI uses the app scheme, leaving the object in the Null
     * status until it is resolved and rebuilt; a null URI throws IOException.
     */
    private MovieEquirectangular(Context context, Uri resource, OnMovieErrorListener listener)
            throws IOException, Mpeg4ReadException {
        this.context = context;
        movieFileUri = resource;
        movieErrorListener = listener;
        audioPlayer = newAudioPlayer(context, resource);
        if (audioPlayer != null) {
            audioPlayer.setOnMovieErrorListener(listener);
        }
        moviePlayer = newMoviePlayer(context, resource);
        if (moviePlayer != null) {
            initializeMoviePlayer(moviePlayer, audioPlayer);
        }
    }

    /**
     * Camera angle reaches the audio player only while audio is playing, so angle changes made
     * while paused are not sent.
     */
    public void setSightPosition(SightPosition position) {
        if (audioPlayer == null) {
            return;
        }

        if (isPlaying()) {
            audioPlayer.setCameraAngle(position.getYaw(), position.getPitch());
        }
    }

    public Uri getMovieFileUri() {
        return movieFileUri;
    }

    public int getMovieWidth() {
        if (moviePlayer == null) {
            return 0;
        }
        return moviePlayer.getVideoWidth();
    }

    public void setSurface(Surface surface) {

        if (moviePlayer != null) {
            moviePlayer.setSurface(surface);
            surfacePrepared = true;
        }
    }

    /**
     * True only between creating a player and handing it a surface; always false while no player
     * exists.
     */
    public boolean isSurfacePreparing() {
        return !surfacePrepared && moviePlayer != null;
    }

    /**
     * An unresolved URI counts as valid because there is no player yet whose frame size could be
     * checked.
     */
    public boolean isValid() {
        return isUnresolved() || isAspectSizeValid();
    }

    private boolean isAspectSizeValid() {
        if (moviePlayer == null) {
            return false;
        }

        // Requires height to be exactly half the width, e.g. 3840x1920 gives 0.5 and passes; a
        // zero width gives NaN or Infinity and fails.
        return (float) moviePlayer.getVideoHeight() / (float) moviePlayer.getVideoWidth() == 0.5f;
    }

    public boolean isUnresolved() {
        return context.getString(R.string.app_scheme).equals(movieFileUri.getScheme());
    }

    /**
     * Only the URI changes here; because moviePlayer is still null, the next rebuild builds and
     * prepares players for the new source.
     */
    public void resolveMovie() throws ThetaApiException {
        movieFileUri = Uri.parse(ThetaApiConnector.getSharedMovieSource(movieFileUri.getPath()));
    }

    public boolean isPrepared() {
        return status.canPlay();
    }

    public boolean isPaused() {
        return status == PlayerStatus.Paused;
    }

    public boolean isLooping() {
        return looping;
    }

    /**
     * The flag is kept so onPrepared can apply it again to a freshly prepared player.
     */
    public void setLooping(boolean looping) {
        setLoopingOfPlayer(looping);
        this.looping = looping;
    }

    public void setOnPreparedListener(FrameLevelMoviePlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnSeekCompleteListener(FrameLevelMoviePlayer.OnSeekCompleteListener listener) {
        seekCompleteListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
        if (audioPlayer != null) {
            audioPlayer.setOnCompletionListener(listener);
        }
    }

    /**
     * The seek goes to the audio player first, because the video follows the audio clock.
     */
    public void start(int position) throws IOException, Mpeg4ReadException {
        if (status.canPlay()) {
            audioPlayer.seekTo(position);
            playStart(position);
        }
    }

    /**
     * Resumes from wherever the audio player currently stands, e.g. after pause or a seek.
     */
    public void start() throws IOException, Mpeg4ReadException {
        if (status.canPlay()) {
            playStart(audioPlayer.getCurrentPosition());
        }
    }

    private void playStart(int position) throws IOException, Mpeg4ReadException {
        audioPlayer.start();
        status = PlayerStatus.Started;
    }

    public void pause() {
        if (status.canPause()) {
            audioPlayer.pause();
            status = PlayerStatus.Paused;
        }
    }

    /**
     * Status becomes Stopped even without players, which lets rebuild re-prepare the existing
     * pair; the returned position is read before stopping and is 0 when either player is missing.
     */
    public int stop() {
        status = PlayerStatus.Stopped;

        int position = 0;
        if (audioPlayer != null && moviePlayer != null) {
            position = audioPlayer.getCurrentPosition();
            audioPlayer.stop();
            moviePlayer.stop();
        }

        return position;
    }

    /**
     * The seek is skipped unless the status allows playback; a seek to 0 with isPlaying true also
     * restarts playback from the audio position.
     */
    public void seekTo(int msec, boolean isPlaying) throws IOException, Mpeg4ReadException {
        if (status.canPlay()) {
            audioPlayer.seekTo(msec);
        }

        if (msec == 0 && isPlaying) {
            start();
        }
    }

    /**
     * With no movie player, a new pair is created and set to Initialized, so preparing always
     * follows; otherwise only a Stopped pair is prepared again. Prepare runs outside the lock.
     */
    public void rebuild() throws IOException, Mpeg4ReadException {
        boolean canPrepare;
        synchronized (playerLock) {
            if (moviePlayer == null) {
                AudioPlayer audioPlayer = newAudioPlayer(context, movieFileUri);
                audioPlayer.setOnMovieErrorListener(movieErrorListener);
                if (completionListener != null) {
                    audioPlayer.setOnCompletionListener(completionListener);
                }
                FrameLevelMoviePlayer moviePlayer = newMoviePlayer(context, movieFileUri);
                initializeMoviePlayer(moviePlayer, audioPlayer);
                setPlayer(moviePlayer, audioPlayer);
                canPrepare = true;
            } else {
                canPrepare = status.canPrepare();
            }
        }

        if (canPrepare) {
            // Showing the dialog is posted to the main looper so rebuild can be called from
            // another thread; onPrepared dismisses it.
            if (loadingIndicator != null && !loadingIndicator.isShowing()) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingIndicator.show();
                    }
                });
            }
            prepare();
        }
    }

    /**
     * The players are detached under the lock and released after it is dropped, so rebuild sees
     * moviePlayer as null and builds a new pair.
     */
    public void release() {
        if (loadingIndicator != null) {
            loadingIndicator.dismiss();
        }

        FrameLevelMoviePlayer moviePlayer;
        AudioPlayer audioPlayer;
        boolean canPlay;
        synchronized (playerLock) {
            moviePlayer = MovieEquirectangular.this.moviePlayer;
            audioPlayer = MovieEquirectangular.this.audioPlayer;
            canPlay = status.canPlay();
            setPlayer(null, null);
        }

        if (moviePlayer != null) {
            moviePlayer.release();
        }

        if (audioPlayer != null) {
            // Position is saved only from Prepared, Started or Paused; otherwise the earlier saved
            // value stays for the next onPrepared.
            if (canPlay) {
                position = audioPlayer.getCurrentPosition();
            }

            audioPlayer.release();
        }
    }

    public int getCurrentPosition() {
        return audioPlayer != null ? audioPlayer.getCurrentPosition() : 0;
    }

    /**
     * Returns -1 until the status allows playback.
     */
    public int getDuration() {
        return status.canPlay() ? audioPlayer.getDuration() : -1;
    }

    public boolean isPlaying() {
        return audioPlayer != null && audioPlayer.isPlaying();
    }

    public void setLoadingIndicator(ProgressDialog loadingIndicator) {
        this.loadingIndicator = loadingIndicator;
    }

    /**
     * Setting Prepared before seekTo matters, since seekTo ignores the request in any status that
     * cannot play.
     */
    @Override
    public void onPrepared(FrameLevelMoviePlayer player)
            throws IOException, Mpeg4ReadException {
        status = PlayerStatus.Prepared;

        seekTo(position, false);
        setLoopingOfPlayer(looping);

        if (loadingIndicator != null) {
            loadingIndicator.dismiss();
        }

        if (preparedListener != null) {
            // The outside listener gets null rather than the internal player.
            preparedListener.onPrepared(null);
        }
    }

    private void setLoopingOfPlayer(boolean looping) {
        if (moviePlayer == null && audioPlayer == null) {
            return;
        }

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            return;
        }
    }

    /**
     * A null URI is logged and thrown as IOException; an app-scheme URI yields null because there
     * is nothing to play until it is resolved.
     */
    private FrameLevelMoviePlayer newMoviePlayer(Context context, Uri resource)
            throws IOException {

        if (resource == null) {
            IOException e = new IOException("No movie file.");
            Timber.d(e, "No URI specified.");
            throw e;
        }
        if (context.getString(R.string.app_scheme).equals(resource.getScheme())) {
            return null;
        }

        FrameLevelMoviePlayer player = new FrameLevelMoviePlayer();
        player.setDataSource(context, resource);

        return player;
    }

    private AudioPlayer newAudioPlayer(Context context, Uri resource)
            throws IOException, Mpeg4ReadException {

        if (resource == null) {
            IOException e = new IOException("No movie file.");
            Timber.d(e, "No URI specified.");
            throw e;
        }
        if (context.getString(R.string.app_scheme).equals(resource.getScheme())) {
            return null;
        }

        AudioPlayer player = new AudioPlayer(context, resource);


        return player;
    }

    /**
     * The pace maker captures this audio player, not the field, so it keeps reading the player it
     * was paired with after a rebuild.
     */
    private void initializeMoviePlayer(final FrameLevelMoviePlayer moviePlayer,
                                       final AudioPlayer audioPlayer) {
        Timber.d("Initialize MediaPlayer %d", moviePlayer.hashCode());
        // The audio track drives video frame timing.
        moviePlayer.setPaceMaker(new FrameLevelMoviePlayer.PaceMakerIF() {
            @Override
            public int getCurrentPosition() {
                // With no audio player the clock stays at 0 and the video does not advance.
                return audioPlayer == null ? 0 : audioPlayer.getCurrentPosition();
            }
        });
    }

    /**
     * Each code is looked up on its own, falling back to a raw label; e.g. what -1004 and extra 42
     * give "IO, extra: 42".
     */
    private static String toMessage(int what, int extra) {
        String whatMessage = MEDIAPLAYER_MESSAGES.get(what);
        whatMessage = whatMessage == null ? "what: " + what : whatMessage;
        String extraMessage = MEDIAPLAYER_MESSAGES.get(extra);
        extraMessage = extraMessage == null ? "extra: " + extra : extraMessage;
        return whatMessage + ", " + extraMessage;
    }

    /**
     * Does nothing unless both players exist; this object becomes the movie player's prepared
     * listener, so onPrepared follows.
     */
    public void prepare() throws IOException, Mpeg4ReadException {
        if (moviePlayer != null && audioPlayer != null) {
            moviePlayer.setOnPreparedListener(this);

            // For content and file URIs the status is left as it is; for other schemes it becomes
            // Preparing first, which blocks play and re-prepare until onPrepared.
            if (LOCAL_SCHEMES.contains(movieFileUri.getScheme())) {
                audioPlayer.prepare();
                moviePlayer.prepare();
            } else {
                status = PlayerStatus.Preparing;
                audioPlayer.prepare();
                moviePlayer.prepare();
            }
        }
    }

    /**
     * The status is derived from the movie player alone: Initialized when one is given, Null when
     * detached.
     */
    private void setPlayer(FrameLevelMoviePlayer moviePlayer, AudioPlayer audioPlayer) {
        status = moviePlayer != null ? PlayerStatus.Initialized : PlayerStatus.Null;
        surfacePrepared = false;
        this.moviePlayer = moviePlayer;
        this.audioPlayer = audioPlayer;
    }

    public interface OnCompletionListener {
        void onCompletion();
    }

    private static class DefaultListener
            implements MediaPlayer.OnBufferingUpdateListener,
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

    /**
     * canPlay holds for Prepared, Started and Paused; canPause only for Started and Paused.
     */
    private enum PlayerStatus {
        Null(false, false),
        Initialized(false, false),
        Preparing(false, false),
        Prepared(true, false),
        Started(true, true),
        Paused(true, true),
        Stopped(false, false),
        Error(false, false);

        private final boolean isPlay;
        private final boolean isPause;

        PlayerStatus(boolean isPlay, boolean isPause) {
            this.isPlay = isPlay;
            this.isPause = isPause;
        }

        public boolean canPause() {
            return isPause;
        }

        public boolean canPlay() {
            return isPlay;
        }

        /**
         * Only Stopped allows re-preparing an existing player pair in rebuild.
         */
        public boolean canPrepare() {
            return Stopped == this;
        }

        public boolean isPlaying() {
            return this == Started;
        }
    }

    private static final int MEDIA_PLAYER_MEDIA_ERROR_IO = -1004;
    private static final int MEDIA_PLAYER_MEDIA_ERROR_MALFORMED = -1007;
    private static final int MEDIA_PLAYER_MEDIA_ERROR_TIMED_OUT = -110;
    private static final int MEDIA_PLAYER_MEDIA_ERROR_UNSUPPORTED = -1010;
    private static final int MEDIA_PLAYER_MEDIA_INFO_VIDEO_RENDERING_START = 3;
    /**
     * Shared lookup for toMessage, holding both error and info codes, so a what or extra code gets
     * a short label.
     */
    private static final Map<Integer, String> MEDIAPLAYER_MESSAGES;

    static {
        Map<Integer, String> map = new HashMap<>();
        map.put(MEDIA_PLAYER_MEDIA_ERROR_IO, "IO");
        map.put(MEDIA_PLAYER_MEDIA_ERROR_MALFORMED, "Malformed");
        map.put(MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK,
                "Not valid for progressive");
        map.put(MediaPlayer.MEDIA_ERROR_SERVER_DIED, "Server died");
        map.put(MEDIA_PLAYER_MEDIA_ERROR_TIMED_OUT, "Timeout");
        map.put(MediaPlayer.MEDIA_ERROR_UNKNOWN, "UNKNOWN");
        map.put(MEDIA_PLAYER_MEDIA_ERROR_UNSUPPORTED, "Unsupported");
        map.put(MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING, "Bad interleaving");
        map.put(MediaPlayer.MEDIA_INFO_BUFFERING_END, "Buffering end");
        map.put(MediaPlayer.MEDIA_INFO_BUFFERING_START, "Buffering start");
        map.put(MediaPlayer.MEDIA_INFO_METADATA_UPDATE, "Metadata update");
        map.put(MediaPlayer.MEDIA_INFO_NOT_SEEKABLE, "Not seekable");
        map.put(MEDIA_PLAYER_MEDIA_INFO_VIDEO_RENDERING_START, "Rendering start");
        map.put(MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING, "Video track lagging");
        // Code 0 maps to an empty label, so a zero extra adds nothing after the comma.
        map.put(0, "");
        MEDIAPLAYER_MESSAGES = Collections.unmodifiableMap(map);
    }

    /**
     * Schemes for on-device content, for which prepare does not enter the Preparing status.
     */
    private static final Set<String> LOCAL_SCHEMES;

    static {
        Set<String> set = new HashSet<>();
        set.add(ContentResolver.SCHEME_CONTENT);
        set.add(ContentResolver.SCHEME_FILE);
        LOCAL_SCHEMES = Collections.unmodifiableSet(set);
    }
}
