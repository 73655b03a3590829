/*
 * Fragment that drives the control panel of a movie player: play and pause buttons, a seek bar
 * with position and duration text, a repeat toggle saved in shared preferences, a reset-sight
 * button and a VR view button. The hosting activity must implement Holder; onCreate takes the
 * player from it, and onCreateView inflates the panel and calls initPanel, which syncs the widgets
 * to the player and installs listeners on both. When the movie completes, the panel either shows
 * the play button or, when looping, rebuilds the player and restarts it on a background task. The
 * completed, seeking and isForeground flags are shared between these listeners, and run()
 * refreshes the seek position so the fragment can be posted as a Runnable.
 */
package com.galvitro.movie;

import android.animation.Animator;
import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.galvitro.R;
import com.galvitro.activity.MovieSphereViewActivity;
import com.galvitro.eventlistener.OnMovieErrorListener;
import com.galvitro.spherelibrary.values.SplitPattern;
import com.galvitro.thetaexiflibrary.Mpeg4ReadException;
import com.galvitro.view.sphere.MovieControllerAnimator;

import java.io.IOException;

import timber.log.Timber;

public class MovieController extends Fragment implements Runnable {

    /**
     * Only stored and exposed through the accessors below; nothing else in this class reads these
     * two flags.
     */
    private boolean isPauseMovie;
    private boolean isScrolledOrScaled;

    public boolean isPauseMovie() {
        return isPauseMovie;
    }

    public void setPauseMovie(boolean pauseMovie) {
        isPauseMovie = pauseMovie;
    }

    public boolean isScrolledOrScaled() {
        return isScrolledOrScaled;
    }

    public void setScrolledOrScaled(boolean scrolledOrScaled) {
        isScrolledOrScaled = scrolledOrScaled;
    }

    /**
     * Holder interface.
     */
    public interface Holder {
        /**
         * @return {@code OnClickListener} for the reset sight button. If this method returns
         * {@code null}, the button is left without a listener.
         */
        View.OnClickListener getResetSightButtonListener();

        /**
         * @return {@code true} if the panel is visible at first, {@code false} otherwise.
         */
        boolean isMovieControllerVisibleInitially();

        /**
         * @return the movie player.
         */
        ThetaMoviePlayer getMoviePlayer();
    }
    /**
     * Receives every exception raised while starting, seeking or rebuilding the player.
     */
    private OnMovieErrorListener errorListener;

    /**
     * The latest show or hide animator, kept so that a new one can cancel it while it is still
     * running.
     */
    private Animator animation;

    private ThetaMoviePlayer movie;
    private LinearLayout panel;
    private ImageButton btnBottomVR;
    private SharedPreferences prefs;
    /**
     * Set by play() when no player exists yet; onCreate checks it after fetching the player and
     * starts playback then.
     */
    private boolean autoPlay = false;
    /**
     * True between onResume and onPause; a looping completion rebuilds the player only while this
     * is true.
     */
    private boolean isForeground = false;
    /**
     * Set after a non-looping or paused completion so that updatePanel stops overwriting the final
     * position; play() and a new seek-bar touch clear it.
     */
    private boolean completed = false;
    private boolean seeking = false;

    /*
    ViewMode Setting Button
     */
    public static final String HEAD_TRACKING_ENABLED = "HEAD_TRACKING_ENABLED";
    /**
     * Argument keys read in onCreateView: HEAD_TRACKING_ENABLED shows the VR button, and
     * VR_VIEW_ON starts the reset-sight button disabled.
     */
    public static final String VR_VIEW_ON = "VR_VIEW_ON";

    /*
    Control View Button
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private SeekBar positionSeeker;
    private TextView positionText;
    private TextView durationText;
    private ToggleButton repeatButton;
    private ImageButton resetSightButton;

    private RestartEnforcer restartEnforcer;
    /**
     * Calls player.start() off the UI thread and forwards failures to the error listener; run()
     * executes the task so it can be posted as a Runnable, but each instance can execute only
     * once.
     */
    private class RestartEnforcer extends AsyncTask<Void, Void, Void> implements Runnable {
        private final ThetaMoviePlayer player;
        public RestartEnforcer(final ThetaMoviePlayer player) {
            this.player = player;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                player.start();
            } catch (IOException|Mpeg4ReadException e) {
                errorListener.onException(e);
            }
            return null;
        }

        @Override
        public void run() {
            execute();
        }
    }

    /**
     * For the system restoring the fragment. The holder has no player before its onResume, so the
     * restored fragment builds no panel and reports no error; the holder adds its own controller.
     */
    public MovieController() {
    }

    public MovieController(OnMovieErrorListener errorListener){
        this.errorListener = errorListener;
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        // The holder may not have a player yet, in which case onCreateView returns no view.
        movie = getHolder().getMoviePlayer();
        restartEnforcer = new RestartEnforcer(movie);
        // Mode 0 is a private preferences file; it also stores the repeat setting read in
        // onCreateView.
        prefs = getActivity().getSharedPreferences("RICOH_THETA", 0);

        // This only happens if play() was called before onCreate while no player existed; the
        // buttons are not inflated yet, which enablePauseButton tolerates.
        if (autoPlay) {
            try {
                play();
            } catch (IOException|Mpeg4ReadException e) {
                errorListener.onException(e);
            }
        }
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {

        // Arguments must have been set; a missing key reads as false.
        Bundle bundle = getArguments();
        final boolean hasBtnHeadTracking = bundle.getBoolean(HEAD_TRACKING_ENABLED);
        final boolean hasBtnVrViewOn = bundle.getBoolean(VR_VIEW_ON);

        View view = inflater.inflate(R.layout.fragment_movie_controller_view, container, false);

        panel = (LinearLayout) view.findViewById(R.id.layout_movie_controller_area);
        playButton = findImageButton(view, R.id.movie_play);
        pauseButton = findImageButton(view, R.id.movie_pause);
        positionSeeker = (SeekBar) view.findViewById(R.id.movie_seek);
        repeatButton = (ToggleButton) view.findViewById(R.id.movie_repeat);
        positionText = (TextView) view.findViewById(R.id.movie_position);
        durationText = (TextView) view.findViewById(R.id.movie_duration);

        // The reset-sight button is looked up and wired only when the holder supplies a listener;
        // otherwise the field stays null.
        View.OnClickListener listener = getHolder().getResetSightButtonListener();
        if (listener != null) {
            resetSightButton = findImageButton(view, R.id.movie_reset_site);
            resetSightButton.setOnClickListener(listener);
            if (hasBtnVrViewOn) {
                resetSightButton.setEnabled(false);
            }
        }

        // Repeat defaults to on until the user changes the toggle.
        boolean repeating = prefs.getBoolean("SHARED_PREFERENCE_KEY_MOVIE_REPEATING", true);

        if (movie == null) {
            return null;
        }
        // Applied before initPanel attaches the toggle listener, so checking the toggle here does
        // not write the preference back.
        movie.setLooping(repeating);
        repeatButton.setChecked(repeating);


        btnBottomVR = (ImageButton) view.findViewById(R.id.movie_vr_view);
        // The VR button asks the host, which must be a MovieSphereViewActivity, to open its
        // view-change dialog.
        if (hasBtnHeadTracking) {
            btnBottomVR.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MovieSphereViewActivity)getActivity()).callChangeViewDialog();
                }
            });
        } else {
            btnBottomVR.setVisibility(View.GONE);
        }
        initPanel();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // INVISIBLE rather than GONE keeps the panel laid out, so its height stays available to
        // setBottomY.
        if (!getHolder().isMovieControllerVisibleInitially()) {
            panel.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isForeground = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isForeground = false;
    }

    public void rebuildMovie() throws IOException, Mpeg4ReadException {
        movie.rebuild();
    }

    /**
     * Rebuilds the player and runs initPanel again, which re-syncs the widgets and reinstalls the
     * player listeners.
     */
    public void onRestart() throws IOException, Mpeg4ReadException {
        if (movie == null) {
            return ;
        }
        movie.rebuild();
        initPanel();
    }

    /**
     * The panel of the movie's controls; null until the view is created.
     */
    public LinearLayout getControllerPanel() {
        return panel;
    }

    public void setBottomY(int y) {
        if (panel != null) {
            // Places the panel so that its bottom edge sits at y; for example y = 1000 with a
            // panel 120 px high puts its top at 880.
            panel.setY(y - panel.getHeight());
        }
    }

    /**
     * Cancelling first stops a running hide from fighting the new show.
     */
    public void show() {
        if (isAnimating()) {
            animation.cancel();
        }
        animation = MovieControllerAnimator.show(panel);
    }

    public void hide() {
        if (isAnimating()) {
            animation.cancel();
        }
        animation = MovieControllerAnimator.hide(panel);
    }

    public void changeViewMode(SplitPattern splitPattern) {
        // The reset-sight button works in full-screen and two-pane modes and is disabled in any
        // other split pattern.
        if (splitPattern.equals(SplitPattern.FullScreen)) {
            resetSightButton.setEnabled(true);
        } else if (splitPattern.equals(SplitPattern.TwoPane)) {
            resetSightButton.setEnabled(true);
        } else {
            resetSightButton.setEnabled(false);
        }
    }

    /**
     * Starts from the given position, but only once the player is prepared; with no player it only
     * sets autoPlay, and onCreate later calls play() without a position.
     */
    public void play(int position) throws IOException, Mpeg4ReadException {
        if (movie == null) {
            autoPlay = true;
            return;
        }
        if (movie.isPrepared()) {
            enablePauseButton();
            completed = false;
            movie.start(position);
        }
    }

    public void play() throws IOException, Mpeg4ReadException {
        if (movie == null) {
            autoPlay = true;
            return;
        }

        if (movie.isPrepared()) {
            enablePauseButton();
            completed = false;
            movie.start();
        }
    }

    /**
     * Does nothing until the player is prepared.
     */
    public void pause() {
        if (movie.isPrepared()) {
            enablePlayButton();
            movie.pause();
        }
    }

    public void releaseMovie() {
        movie.release();
    }

    /**
     * After completion the seek bar keeps the final position instead of following the player.
     */
    public void updatePanel() {

        if (!completed) {
            setPositionSeekerPos(movie.getCurrentPosition());
        }
    }

    @Override
    public void run() {
        updatePanel();
    }

    private static ImageButton findImageButton(final View v, final int id) {
        return (ImageButton)v.findViewById(id);
    }

    private void initPanel() {
        // Brings the duration, position and play/pause state in line with the player before the
        // listeners are attached.
        setDuration(movie.getDuration());
        setPositionSeekerPos(movie.getCurrentPosition());

        if (movie.isPlaying()) {
            enablePauseButton();
        } else {
            enablePlayButton();
        }

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    play();
                } catch (IOException|Mpeg4ReadException e) {
                    errorListener.onException(e);
                }
            }
        });
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pause();
            }
        });

        positionSeeker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Records whether the movie was playing when the drag began, so that releasing the
            // thumb resumes playback only in that case.
            private boolean played;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser filters out the setProgress calls from setPositionSeekerPos, which
                // would otherwise seek back to the position just reported; while seeking is true,
                // drags also do not seek.
                if (fromUser && !seeking) {
                    if (movie.isPrepared()) {
                        try {
                            movie.seekTo(progress, false);
                        } catch (IOException|Mpeg4ReadException e) {
                            errorListener.onException(e);
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                played = movie.isPlaying();
                pause();
                completed = false;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (played) {
                    try {
                        play();
                    } catch (IOException|Mpeg4ReadException e) {
                        errorListener.onException(e);
                    }
                }
            }
        });

        repeatButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setRepeating(isChecked);
            }
        });
        ThetaMoviePlayer.OnCompletionListener listener = new ThetaMoviePlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                // A paused or non-looping player ends in a stopped state at its final position;
                // otherwise the movie is restarted from the beginning.
                if (movie.isPaused() || !movie.isLooping()) {
                    enablePlayButton();
                    setPositionSeekerPos(movie.getCurrentPosition());
                    completed = true;
                } else {
                    Timber.d("onCompletion() was called but isLooping() returned true. Restart the movie.");
                    try {
                        // The player is rebuilt and rewound only in the foreground, but the
                        // restart task below runs in either case.
                        if (isForeground) {
                            rebuildMovie();
                            movie.seekTo(0, true);
                        }
                    } catch (IOException|Mpeg4ReadException e) {
                        Timber.e(e, "fail to rebuild movie onCompletion()");
                        errorListener.onException(e);
                        return;
                    }
                    // An AsyncTask can execute only once, so a new instance is created for each
                    // looping completion.
                    try {
                        // A fresh task is needed for each loop; an IllegalStateException from
                        // execute is ignored and that restart is skipped.
                        restartEnforcer = new RestartEnforcer(movie);
                        restartEnforcer.execute();
                    } catch (IllegalStateException e) {}
                }
            }
        };
        movie.setOnCompletionListener(listener);
        movie.setOnSeekCompleteListener(new ThetaMoviePlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete() {
                setPositionSeekerPos(movie.getCurrentPosition());
            }
        });
        // Once prepared, the panel shows the real duration and starts playback at once.
        movie.setOnPreparedListener(new ThetaMoviePlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                int duration = movie.getDuration();
                setDuration(duration);
                try {
                    play();
                } catch (IOException|Mpeg4ReadException e) {
                    errorListener.onException(e);
                }
            }
        });
    }

    private void enablePlayButton() {
        // Posted to the UI thread so that callers on any thread can use it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
            }
        });
    }

    private void enablePauseButton() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // play() can run from onCreate before onCreateView has found the buttons, so they
                // may still be null here.
                if (playButton == null || pauseButton == null) {
                    return;
                }
                playButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);
            }
        });
    }

    private boolean isAnimating() {
        return (animation != null) && animation.isRunning();
    }


    private void setDuration(int duration) {
        // A zero or negative duration disables seeking and leaves the duration text unchanged.
        if (duration > 0) {
            positionSeeker.setEnabled(true);
            positionSeeker.setMax(duration);
            setTimeText(duration, durationText);
        } else {
            positionSeeker.setEnabled(false);
        }
    }

    private void setPositionSeekerPos(int position) {
        positionSeeker.setProgress(position);
        setTimeText(position, positionText);
    }

    /**
     * Saves the setting under the same key that onCreateView reads, so the choice persists across
     * sessions.
     */
    private void setRepeating(boolean repeat) {
        movie.setLooping(repeat);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("SHARED_PREFERENCE_KEY_MOVIE_REPEATING", repeat);
        editor.apply();
    }

    /**
     * Read elapsed time and set the amount in the second argument TextView
     *
     * @param time time in milliseconds
     * @param txt TextView to prepare text to set into
     */
    private void setTimeText(int time, TextView txt) {
        // A detached fragment has no activity, so the text update is skipped.
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int minute = 0;
                    int second = 0;
                    // For example, 125400 ms gives minute 125400 / 60000 = 2 and second 125 % 60 =
                    // 5; zero or negative times show 0 and 0, and minutes are not limited to 59.
                    if (time > 0) {
                        minute = time / 60000;
                        second = (time / 1000) % 60;
                    }

                    String text = String.format(getResources().getString(R.string.moviesphere_time_format), minute, second);
                    txt.setText(text);
                }
            });
        }
    }

    /**
     * The host activity must implement Holder, or this cast throws ClassCastException.
     */
    private Holder getHolder() {
        return (Holder) getActivity();
    }

}
