/*
 * Puts one of two movie players behind a single API and forwards playback calls and state queries
 * to whichever one was chosen. getInstance picks MovieEquirectangular with spatial sound for the
 * two model strings it checks. It falls back to MonoSoundMoviePlayer for other models, or when
 * building or preparing the spatial player throws IOException or Mpeg4ReadException. Both players
 * and the choice flag live in static fields, so each getInstance call replaces them for every
 * existing instance. Callbacks are adapted through small wrappers that drop the underlying player
 * argument.
 */
package com.galvitro.movie;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

import com.galvitro.api.ThetaApiException;
import com.galvitro.eventlistener.OnMovieErrorListener;
import com.galvitro.opengl.SightPosition;
import com.galvitro.thetaexiflibrary.Mpeg4ReadException;

import java.io.IOException;

import timber.log.Timber;

public class ThetaMoviePlayer {

    /**
     * Callbacks exposed without a player argument; the adapters at the end of the class translate
     * each player's own listener into these.
     */
    public interface OnPreparedListener {
        void onPrepared();
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete();
    }

    /**
     * Interface definition for a callback to be invoked when playback of
     * the media source has completed.
     */
    public interface OnCompletionListener {
        /**
         * Called when the end of a media source has been reached
         * during playback.
         */
        void onCompletion();
    }

    /**
     * Height over width of a 2:1 frame: 1 / 2 = 0.5.
     */
    public final static float MOVIE_ASPECT_2_1 = 0.5f;

    /**
     * Static, so shared by all instances, and reassigned or set to null by each getInstance call.
     */
    private static MovieEquirectangular movieEquirectangular;

    private static MonoSoundMoviePlayer monoSoundMoviePlayer;

    /**
     * Selects the player that the methods forward to; the constructor sets it, so the most
     * recently created instance decides for all of them.
     */
    private static boolean useSpatialSoundPlayer;

    /**
     * Per instance, unlike the players, and only set by release.
     */
    private boolean isReleased = false;

    private ThetaMoviePlayer(boolean useSpatialSoundPlayer) {
        ThetaMoviePlayer.useSpatialSoundPlayer = useSpatialSoundPlayer;
        Timber.d("use SpatialSoundPlayer : %b", useSpatialSoundPlayer);
    }

    public static ThetaMoviePlayer getInstance(
            Context context, Uri uri, String model, ProgressDialog progressDialog, OnMovieErrorListener listener) throws IOException {
        // Only these two exact model strings try the spatial player; any other value, including
        // null, goes straight to the mono path.
        if ("RICOH THETA V".equals(model) || "RICOH THETA Z1".equals(model)) {
            try {
                movieEquirectangular = MovieEquirectangular.newInstance(
                        context,
                        uri,
                        listener
                );
                movieEquirectangular.setLoadingIndicator(progressDialog);
                // If setLoadingIndicator, prepare or newInstance throws one of the caught types, a
                // non-null spatial player is released and control falls through to the mono path;
                // other exception types propagate.
                movieEquirectangular.prepare();
                return new ThetaMoviePlayer(true);
            } catch (IOException | Mpeg4ReadException e) {
                if (movieEquirectangular != null) {
                    movieEquirectangular.release();
                }
            }
        }
        // Cleared so the mono path keeps no spatial player reference.
        movieEquirectangular = null;

        monoSoundMoviePlayer = MonoSoundMoviePlayer.newInstance(context, uri);
        monoSoundMoviePlayer.setLoadingIndicator(progressDialog);
        // An IOException from the mono prepare reaches the caller; there is no further fallback.
        monoSoundMoviePlayer.prepare();

        return new ThetaMoviePlayer(false);
    }

    public void start(int seekTo) throws IOException, Mpeg4ReadException {
        if (useSpatialSoundPlayer) {
            // With 160 or less left before getDuration, playback is not started and the player
            // only seeks exactly to 0; for example, duration 10000 and seekTo 9900 leave 100, so
            // it seeks to 0.
            int margin = 160;
            if (getDuration() - seekTo > margin) {
                movieEquirectangular.start(seekTo);
            } else {
                seekTo(0, true);
            }
        } else {
            monoSoundMoviePlayer.seekTo(seekTo);
            monoSoundMoviePlayer.start();
        }
    }

    public void start() throws IOException, Mpeg4ReadException {
        if (useSpatialSoundPlayer) {
            int margin = 160;
            // Same end-of-movie check as start(int), measured from the current position instead of
            // a requested one.
            if (getDuration() - getCurrentPosition() > margin) {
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
     * exact is passed only to the spatial player; the mono path seeks with the millisecond value
     * alone.
     */
    public void seekTo(int millisecond, boolean exact)
            throws IOException, Mpeg4ReadException {
        if (useSpatialSoundPlayer) {
            movieEquirectangular.seekTo(millisecond, exact);
        } else {
            monoSoundMoviePlayer.seekTo(millisecond);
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
     * Returns a position: the spatial player's stop result, or on the mono path only its current
     * position, with no stop call made.
     */
    public int stop() {
        if (useSpatialSoundPlayer) {
            return movieEquirectangular.stop();
        } else {
            return monoSoundMoviePlayer.getCurrentPosition();
        }
    }

    public void release() {
        if (useSpatialSoundPlayer) {
            movieEquirectangular.release();
        } else {
            monoSoundMoviePlayer.release();
        }
        // Set after either release call returns; if that call throws, the flag stays false.
        isReleased = true;
    }

    public boolean isReleased() {
        return isReleased;
    }

    /**
     * These state queries answer from whichever player the static flag selects.
     */
    public boolean isPrepared() {
        if (useSpatialSoundPlayer) {
            return movieEquirectangular.isPrepared();
        } else {
            return monoSoundMoviePlayer.isPrepared();
        }
    }

    public boolean isValid() {
        if (useSpatialSoundPlayer) {
            return movieEquirectangular.isValid();
        } else {
            return monoSoundMoviePlayer.isValid();
        }
    }

    public boolean isPlaying() {
        if (useSpatialSoundPlayer) {
            return movieEquirectangular.isPlaying();
        } else {
            return monoSoundMoviePlayer.isPlaying();
        }
    }

    public boolean isPaused() {
        if (useSpatialSoundPlayer) {
            return movieEquirectangular.isPaused();
        } else {
            return monoSoundMoviePlayer.isPaused();
        }
    }

    public boolean isLooping() {
        if (useSpatialSoundPlayer) {
            return movieEquirectangular.isLooping();
        } else {
            return monoSoundMoviePlayer.isLooping();
        }
    }

    public boolean isUnresolved() {
        if (useSpatialSoundPlayer) {
            return movieEquirectangular.isUnresolved();
        } else {
            return monoSoundMoviePlayer.isUnresolved();
        }
    }

    public boolean isSurfacePreparing() {
        if (useSpatialSoundPlayer) {
            return movieEquirectangular.isSurfacePreparing();
        } else {
            return monoSoundMoviePlayer.isSurfacePreparing();
        }
    }

    public void setLooping(boolean loop) {
        if (useSpatialSoundPlayer) {
            movieEquirectangular.setLooping(loop);
        } else {
            monoSoundMoviePlayer.setLooping(loop);
        }
    }

    /**
     * Only the spatial player receives the sight position; on the mono path the call does nothing.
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
        } else {
            return monoSoundMoviePlayer.videoWidth();
        }
    }

    public int getCurrentPosition() {
        if (useSpatialSoundPlayer) {
            return movieEquirectangular.getCurrentPosition();
        } else {
            return monoSoundMoviePlayer.getCurrentPosition();
        }
    }

    /**
     * getDuration and getCurrentPosition feed the end-of-movie checks in both start methods.
     */
    public int getDuration() {
        if (useSpatialSoundPlayer) {
            return movieEquirectangular.getDuration();
        } else {
            return monoSoundMoviePlayer.getDuration();
        }
    }

    public void setOnCompletionListener(final OnCompletionListener listener) {
        if (useSpatialSoundPlayer) {
            // Each wrapper captures listener and calls it with no arguments; a null listener
            // throws NullPointerException only when the event is delivered.
            movieEquirectangular.setOnCompletionListener(new MovieEquirectangular.OnCompletionListener() {
                @Override
                public void onCompletion() {
                    listener.onCompletion();
                }
            });
        } else {
            // MediaPlayer callbacks pass the MediaPlayer, which is dropped here.
            monoSoundMoviePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    listener.onCompletion();
                }

            });
        }
    }

    public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
        if (useSpatialSoundPlayer) {
            // The spatial player reports seek and prepare events through the FrameLevelMoviePlayer
            // listener types, which this wrapper and the one in setOnPreparedListener adapt.
            movieEquirectangular.setOnSeekCompleteListener(new FrameLevelMoviePlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(FrameLevelMoviePlayer mediaPlayer) {
                    listener.onSeekComplete();
                }
            });
        } else {
            monoSoundMoviePlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    listener.onSeekComplete();
                }

            });
        }
    }

    public void setOnPreparedListener(final OnPreparedListener listener) {
        if (useSpatialSoundPlayer) {
            movieEquirectangular.setOnPreparedListener(new FrameLevelMoviePlayer.OnPreparedListener() {
                @Override
                public void onPrepared(FrameLevelMoviePlayer mediaPlayer) {
                    listener.onPrepared();
                }
            });
        } else {
            monoSoundMoviePlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    listener.onPrepared();
                }

            });
        }
    }

}
