/*
 * Wraps one of two movie playback backends behind a single player API: a frame-level
 * equirectangular player with spatial audio, or a mono-sound player. Every control, query and
 * listener call is forwarded to whichever backend was chosen. getInstance picks the backend from
 * the camera model string and prepares it, falling back to the mono backend if the spatial one
 * fails to open or prepare. The backends and the flag that selects between them are static, so
 * every instance routes to the backend set by the most recent getInstance call. Listener setters
 * depend on that choice, so they must be called after getInstance.
 */
package cn.galvitro.movie;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

import cn.galvitro.api.ThetaApiException;
import cn.galvitro.eventlistener.OnMovieErrorListener;
import cn.galvitro.opengl.SightPosition;

import com.galvitro.thetaexiflibrary.Mpeg4ReadException;

import java.io.IOException;

import timber.log.Timber;

public class ThetaMoviePlayer {

    public static final float MOVIE_ASPECT_2_1 = 0.5f;
    /**
     * Written by each constructor call and read by every instance method to pick the backend, so
     * all instances share it.
     */
    private static boolean useSpatialSoundPlayer;
    /**
     * Static, so a later getInstance replaces the backend seen by all earlier instances; this one
     * is set to null whenever the mono path is taken.
     */
    private static MovieEquirectangular movieEquirectangular;
    private static MonoSoundMoviePlayer monoSoundMoviePlayer;
    /**
     * Per instance, unlike the backends: releasing through one instance leaves this false on other
     * instances that share the same backend.
     */
    private boolean isReleased = false;

    public interface OnPreparedListener {
        void onPrepared();
    }

    public interface OnCompletionListener {
        void onCompletion();
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete();
    }


    /**
     * Private, so instances only come from getInstance, after a backend has been prepared.
     */
    private ThetaMoviePlayer(boolean useSpatialAudioPlayer) {
        useSpatialSoundPlayer = useSpatialAudioPlayer;
        Timber.d("use SpatialSoundPlayer : %b", useSpatialAudioPlayer);
    }

    /**
     * Only the two model strings listed try the spatial backend; any other model, including null,
     * goes straight to mono. If the spatial backend cannot be created or prepared, the exception
     * is not thrown: the backend is released and mono is used instead. Exceptions from the mono
     * path are not caught.
     */
    public static ThetaMoviePlayer getInstance(Context context, Uri movieFileUri, String model, final ProgressDialog progressDialog, OnMovieErrorListener onMovieErrorListener) throws IOException {
        if ("RICOH THETA V".equals(model) || "RICOH THETA Z1".equals(model)) {
            try {
                movieEquirectangular = MovieEquirectangular.newInstance(context, movieFileUri, onMovieErrorListener);
                movieEquirectangular.setLoadingIndicator(progressDialog);
                movieEquirectangular.prepare();
                return new ThetaMoviePlayer(true);
            } catch (IOException | Mpeg4ReadException e) {
                if (movieEquirectangular != null) {
                    movieEquirectangular.release();
                }
            }
        }
        // Cleared so the mono path never keeps a spatial backend, whether it came from a failed
        // attempt above or from an earlier getInstance call.
        movieEquirectangular = null;
        monoSoundMoviePlayer = MonoSoundMoviePlayer.newInstance(context,movieFileUri);
        monoSoundMoviePlayer.setLoadingIndicator(progressDialog);
        monoSoundMoviePlayer.prepare();
        return new ThetaMoviePlayer(false);
    }

    /**
     * The mono backend seeks to the position before it starts.
     */
    public void start(int position) throws IOException, Mpeg4ReadException {
        if (useSpatialSoundPlayer) {
            // Near the end the spatial backend is not started. For example, with a duration of
            // 10000 and a position of 9900 the remainder is 100, which is not above 160, so it
            // seeks accurately to 0 instead.
            if ((getDuration() - position) > 160) {
                movieEquirectangular.start(position);
            } else {
                seekTo(0, true);
            }
        } else {
            // The seek comes before start so that playback begins at the requested position rather
            // than where the player last stopped.
            monoSoundMoviePlayer.seekTo(position);
            monoSoundMoviePlayer.start();
        }
    }

    public void start() throws IOException, Mpeg4ReadException {
        if (useSpatialSoundPlayer) {
            // Same end-of-movie guard as start(int), measured from the current position instead of
            // a given one.
            if ((getDuration() - getCurrentPosition()) > 160) {
                movieEquirectangular.start();
            } else {
                seekTo(0, true);
            }
        } else {
            monoSoundMoviePlayer.start();
        }
    }

    public void pause() {
        if (useSpatialSoundPlayer) {
            movieEquirectangular.pause();
        } else {
            monoSoundMoviePlayer.pause();
        }
    }

    /**
     * The accurate flag only reaches the spatial backend; the mono backend ignores it.
     */
    public void seekTo(int position, boolean accurate) throws IOException, Mpeg4ReadException {
        if (useSpatialSoundPlayer) {
            movieEquirectangular.seekTo(position, accurate);
        } else {
            monoSoundMoviePlayer.seekTo(position);
        }
    }

    public void resolveMovie() throws ThetaApiException {
        if (useSpatialSoundPlayer) {
            movieEquirectangular.resolveMovie();
        } else {
            monoSoundMoviePlayer.resolveMovie();
        }
    }

    public void rebuild() throws IOException, Mpeg4ReadException {
        if (useSpatialSoundPlayer) {
            movieEquirectangular.rebuild();
        } else {
            monoSoundMoviePlayer.rebuild();
        }
    }

    /**
     * For the spatial backend the result is whatever its stop returns. The mono backend is not
     * stopped here; only its current position is returned.
     */
    public int  stop() {
        if (useSpatialSoundPlayer) {
            return  movieEquirectangular.stop();
        }

        return  monoSoundMoviePlayer.getCurrentPosition();
    }

    public void release() {
        if (useSpatialSoundPlayer) {
            movieEquirectangular.release();
        } else {
            monoSoundMoviePlayer.release();
        }
        // Set after whichever backend was released; it is not reset by any method shown.
        isReleased = true;
    }

    public boolean isReleased() {
        return isReleased;
    }

    public boolean isPrepared() {
        if (useSpatialSoundPlayer) {
            return movieEquirectangular.isPrepared();
        }
        return monoSoundMoviePlayer.isPrepared();
    }

    public boolean isValid(){
        if (useSpatialSoundPlayer) {
            return movieEquirectangular.isValid();
        }
        return monoSoundMoviePlayer.isValid();
    }

    public boolean isPlaying() {
        if (useSpatialSoundPlayer) {
            return movieEquirectangular.isPlaying();
        }
        return monoSoundMoviePlayer.isPlaying();
    }

    public boolean isPaused(){
        if (useSpatialSoundPlayer) {
            return  movieEquirectangular.isPaused();
        }
        return monoSoundMoviePlayer.isPaused();
    }

    public boolean isLooping() {
        if (useSpatialSoundPlayer) {
            return movieEquirectangular.isLooping();
        }
        return monoSoundMoviePlayer.isLooping();
    }

    public boolean isUnresolved() {
        if (useSpatialSoundPlayer) {
            return movieEquirectangular.isUnresolved();
        }
        return monoSoundMoviePlayer.isUnresolved();
    }

    public boolean isSurfacePreparing() {
        if (useSpatialSoundPlayer) {
            return  movieEquirectangular.isSurfacePreparing();
        }
        return  monoSoundMoviePlayer.isSurfacePreparing();
    }

    public void setLooping(boolean isLooping) {
        if (useSpatialSoundPlayer) {
            movieEquirectangular.setLooping(isLooping);
        } else {
            monoSoundMoviePlayer.setLooping(isLooping);
        }
    }

    /**
     * The mono backend has no counterpart for this, so the call does nothing there.
     */
    public void setSightPosition(SightPosition sightPosition) {
        if (useSpatialSoundPlayer) {
            movieEquirectangular.setSightPosition(sightPosition);
        }
    }

    public void setSurface(Surface surface) {
        if (useSpatialSoundPlayer) {
            movieEquirectangular.setSurface(surface);
        } else {
            monoSoundMoviePlayer.setSurface(surface);
        }
    }

    public Uri getMovieFileUri() {
        if (useSpatialSoundPlayer) {
            return movieEquirectangular.getMovieFileUri();
        } else {
            return monoSoundMoviePlayer.getMovieFileUri();
        }
    }

    public int getMovieWidth() {
        if (useSpatialSoundPlayer) {
            return movieEquirectangular.getMovieWidth();
        }
        // The mono backend reports its width through videoWidth rather than getMovieWidth.
        return monoSoundMoviePlayer.videoWidth();
    }

    public int getCurrentPosition() {
        if (useSpatialSoundPlayer) {
            return movieEquirectangular.getCurrentPosition();
        } else {
            return monoSoundMoviePlayer.getCurrentPosition();
        }
    }

    public int getDuration() {
        if (useSpatialSoundPlayer) {
            return movieEquirectangular.getDuration();
        } else {
            return monoSoundMoviePlayer.getDuration();
        }
    }

    /**
     * Adapts the parameterless listener to each backend's own callback type, dropping the player
     * argument the backend passes in.
     */
    public void setOnCompletionListener(final OnCompletionListener listener) {
        if (useSpatialSoundPlayer) {
            movieEquirectangular.setOnCompletionListener(new MovieEquirectangular.OnCompletionListener() {
                @Override
                public void onCompletion() {
                    listener.onCompletion();
                }
            });
        } else {
            monoSoundMoviePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    listener.onCompletion();
                }
            });
        }
    }

    /**
     * Same adaptation as setOnCompletionListener, here for the spatial backend's and MediaPlayer's
     * seek callbacks.
     */
    public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
        if (useSpatialSoundPlayer) {
            movieEquirectangular.setOnSeekCompleteListener(new FrameLevelMoviePlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(FrameLevelMoviePlayer player) {
                    listener.onSeekComplete();
                }
            });
        } else {
            monoSoundMoviePlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mediaPlayer) {
                    listener.onSeekComplete();
                }
            });
        }
    }

    /**
     * Same adaptation for prepare callbacks; a listener set after preparation has finished may
     * never be called.
     */
    public void setOnPreparedListener(final OnPreparedListener listener) {
        if (useSpatialSoundPlayer) {
            movieEquirectangular.setOnPreparedListener(new FrameLevelMoviePlayer.OnPreparedListener() {
                @Override
                public void onPrepared(FrameLevelMoviePlayer player) {
                    listener.onPrepared();
                }
            });
        } else {
            monoSoundMoviePlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    listener.onPrepared();
                }
            });
        }
    }

}
