/*
 * Plays a trimmed range of a movie, from beginning up to but not including end, inside an inflated
 * layout that holds the GL view and the play and pause buttons. player is null until the GL view
 * reports preparation. At that point it is parked at beginning, end is set to the full duration,
 * and the buttons are wired; the methods that use player need that callback to have run. start
 * seeks into the range when needed, plays, and then runs a watcher thread that reports the
 * position about every 10 ms. When playback stops or reaches end, the watcher posts pause back to
 * the thread that called start. isPlaying is this view's own flag: start and pause change it, and
 * the background threads read it.
 */
package com.galvitro.view.trimmovie;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.galvitro.R;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class MovieRangePlayer extends FrameLayout {

    public enum State {
        PAUSE,
        PLAY
    }

    public interface OnStateChangeListener {
        void onStateChange(State state);
    }

    public interface OnCurrentPositionUpdateListener {
        void onCurrentPositionUpdate(int position);
    }

    /**
     * This is the renderer's RendererFriendlyMediaPlayer, handed over by its prepared callback, so
     * seeks issued here can be held back until a frame is drawn.
     */
    private MediaPlayer player;
    private boolean isPlaying;
    private MovieRangePlayerButton button;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    /**
     * The range bounds are in milliseconds; the range includes beginning and excludes end.
     */
    private int beginning;
    private int end;
    private OnStateChangeListener onStateChangeListener;
    private OnCurrentPositionUpdateListener onCurrentPositionUpdateListener;

    public MovieRangePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.movie_range_player, this);

        button = new MovieRangePlayerButton(this, findViewById(R.id.play_button), findViewById(R.id.pause_button));
        getEquirectangularMovieGLSurfaceView().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                player = mp;
                initPlayer();
                // This overwrites any value given to setEnd before preparation.
                end = mp.getDuration();
                button.setOnPlayClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        start();
                    }
                });
                button.setOnPauseClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pause();
                    }
                });
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mp);
                }
            }
        });

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        ViewGroup.LayoutParams params = getEquirectangularMovieGLSurfaceView().getLayoutParams();
        // The height is half the display width, for example 1080 px gives 540 px, which is the 2:1
        // shape of an equirectangular frame when the view spans the display.
        params.height = getResources().getDisplayMetrics().widthPixels / 2;
        getEquirectangularMovieGLSurfaceView().setLayoutParams(params);

    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setDataSource(File file) throws IOException {
        getEquirectangularMovieGLSurfaceView().setDataSource(file);
    }

    public void setBeginning(int beginning) {
        this.beginning = beginning;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
        this.onPreparedListener = onPreparedListener;
    }

    public void setOnStateChangeListener(OnStateChangeListener onStateChangeListener) {
        this.onStateChangeListener = onStateChangeListener;
    }

    public void setOnCurrentPositionUpdateListener(OnCurrentPositionUpdateListener onCurrentPositionUpdateListener) {
        this.onCurrentPositionUpdateListener = onCurrentPositionUpdateListener;
    }

    public void seekTo(int position) {
        pause();
        // A one-shot listener reports the position reached once the seek completes, then removes
        // itself.
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                player.setOnSeekCompleteListener(null);
                if (onCurrentPositionUpdateListener != null) {
                    onCurrentPositionUpdateListener.onCurrentPositionUpdate(player.getCurrentPosition());
                }
            }
        });
        player.seekTo(position);
    }

    public int getDuration() {
        return player.getDuration();
    }

    public void pause() {
        // This makes pause a no-op when already paused, so the state listener fires only on a real
        // change.
        if (!isPlaying) {
            return;
        }
        player.setVolume(0, 0);
        player.pause();
        isPlaying = false;
        button.pause();
        if (onStateChangeListener != null) {
            onStateChangeListener.onStateChange(MovieRangePlayer.State.PAUSE);
        }
    }

    public void stop() {
        pause();
        // After reset the player is idle; resume must prepare it again before playing.
        getEquirectangularMovieGLSurfaceView().reset();
    }

    public void resume() throws IOException {
        getEquirectangularMovieGLSurfaceView().resume();
    }

    private void start() {
        if (isPlaying) {
            return;
        }
        isPlaying = true;
        button.play();

        // The Handler binds to the calling thread, normally the UI thread from a button click. The
        // watcher posts its final pause through it.
        final Handler handler = new Handler();
        // For example, with beginning 2000 and end 5000, a position of 3000 starts at once, while
        // 6000 or 1000 first seeks to 2000.
        if (beginning <= player.getCurrentPosition() && player.getCurrentPosition() < end) {
            startNow(handler);
            return;
        }
        final CountDownLatch latch = new CountDownLatch(1);
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                latch.countDown();
            }
        });
        player.seekTo(beginning);
        // A background thread waits for the seek to complete, for at most 1 s. It then starts
        // playback from that thread, unless pause cleared isPlaying meanwhile.
        Executors.defaultThreadFactory().newThread(new Runnable() {
            @Override
            public void run() {
                try {
                    latch.await(1, TimeUnit.SECONDS); // start anyway after 1 second
                } catch (InterruptedException e) {
                    Timber.e(e, "Interrupted.");
                }
                if (!isPlaying) { // paused while seeking
                    return;
                }
                startNow(handler);
                // The listener is removed only after startNow, so the latch is counted down at
                // most once.
                player.setOnSeekCompleteListener(null);
            }
        }).start();
    }

    private void startNow(Handler handler) {
        player.setVolume(1, 1);
        player.start();
        if (onCurrentPositionUpdateListener != null) {
            onCurrentPositionUpdateListener.onCurrentPositionUpdate(player.getCurrentPosition());
        }
        if (onStateChangeListener != null) {
            onStateChangeListener.onStateChange(MovieRangePlayer.State.PLAY);
        }
        startWatcher(handler);
    }

    private void startWatcher(final Handler handler) {
        // The loop polls every 10 ms and reports each position. It stops once the player is no
        // longer playing or the position reaches end, and then runs pause on the handler's thread.
        // If pause already ran, that call is a no-op.
        Executors.defaultThreadFactory().newThread(new Runnable() {
            @Override
            public void run() {
                boolean skipped = false;
                while (true) {
                    int position = player.getCurrentPosition();
                    if (onCurrentPositionUpdateListener != null) {
                        onCurrentPositionUpdateListener.onCurrentPositionUpdate(position);
                    }
                    if (!player.isPlaying() || end <= position) {
                        break;
                    }
                    // At most once per watcher, a position below half of beginning jumps back to
                    // beginning. For example, with beginning 4000, position 1500 is moved and 2500
                    // is not. The watcher blocks for up to 1 s during that seek.
                    if (!skipped && isLessThanBeginning(position)) {
                        skipped = true;
                        try {
                            skipToBeginning();
                        } catch (InterruptedException e) {
                            Timber.e(e, "Interrupted.");
                            return;
                        }
                    }
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        Timber.e(e, "Interrupted.");
                        return;
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        pause();
                    }
                });
            }
        }).start();
    }

    private boolean isLessThanBeginning(int position) {
        // Integer division, so a beginning of 3001 gives a threshold of 1500.
        return position < beginning / 2;
    }

    private void skipToBeginning() throws InterruptedException {
        final CountDownLatch latch = new CountDownLatch(1);
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                player.setOnSeekCompleteListener(null);
                latch.countDown();
            }
        });
        player.seekTo(beginning);
        // Whether the seek finished or timed out, the position is reported so the listener sees
        // where playback continues.
        latch.await(1, TimeUnit.SECONDS); // go on after 1 second at most
        if (onCurrentPositionUpdateListener != null) {
            onCurrentPositionUpdateListener.onCurrentPositionUpdate(player.getCurrentPosition());
        }
    }

    private void initPlayer() {
        // Start and pause silently, then move to the beginning of the range.
        player.setVolume(0, 0);
        player.start();
        player.pause();
        player.seekTo(beginning);
        player.setVolume(1, 1);
    }

    private EquirectangularMovieGLSurfaceView getEquirectangularMovieGLSurfaceView() {
        // The GL view is looked up in the inflated layout on every call rather than being cached.
        return (EquirectangularMovieGLSurfaceView) findViewById(R.id.gl_surface_view);
    }

}
