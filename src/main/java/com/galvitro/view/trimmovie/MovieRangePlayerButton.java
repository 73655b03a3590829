/*
 * Manages a pair of play and pause buttons over a host view. The play state picks which button is
 * visible, while a shared alpha fade shows or hides both of them. Tapping the host view toggles
 * the fade. A release on a button that has faded out first fades the controls back in instead of
 * firing its click listener. visibility records whether the controls count as shown; it turns
 * false when a fade-out starts.
 */
package com.galvitro.view.trimmovie;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.View;

public class MovieRangePlayerButton {

    private View playButton;
    private View pauseButton;
    /**
     * True while the controls count as shown. hide sets it false at once, and hideSlowly sets it
     * false only when its delayed fade actually starts.
     */
    private boolean visibility;
    private View.OnClickListener onPlayClickListener;
    private View.OnClickListener onPauseClickListener;

    public MovieRangePlayerButton(View view, View playButton, View pauseButton) {
        this.visibility = true;
        this.playButton = playButton;
        this.pauseButton = pauseButton;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchButtonVisibility();
            }
        });
        playButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every non-release event is consumed, so the button keeps receiving the gesture.
                // On release, returning false lets the view's own onTouchEvent handle it as well.
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return true;
                }
                // A faded button still receives touches because only its alpha changed. The first
                // release therefore only brings the controls back.
                if (!visibility) {
                    switchButtonVisibility();
                } else if (onPlayClickListener != null) {
                    onPlayClickListener.onClick(v);
                }
                return false;
            }
        });
        pauseButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return true;
                }
                if (!visibility) {
                    switchButtonVisibility();
                } else if (onPauseClickListener != null) {
                    onPauseClickListener.onClick(v);
                }
                return false;
            }
        });
    }

    public void setOnPlayClickListener(View.OnClickListener onPlayClickListener) {
        this.onPlayClickListener = onPlayClickListener;
    }

    public void setOnPauseClickListener(View.OnClickListener onPauseClickListener) {
        this.onPauseClickListener = onPauseClickListener;
    }

    /**
     * Called when playback pauses: it shows play, hides pause, and fades both back in right away.
     */
    public void pause() {
        playButton.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.INVISIBLE);
        show();
    }

    public void play() {
        playButton.setVisibility(View.INVISIBLE);
        pauseButton.setVisibility(View.VISIBLE);
        // Playback leaves the pause button visible, then it fades away on its own after a delay.
        hideSlowlyButton();
    }

    private void switchButtonVisibility() {
        if (visibility) {
            hide();
        } else {
            show();
        }
    }

    private void show() {
        playButton.clearAnimation();
        // Each view reuses a single ViewPropertyAnimator, so the 1 s delay and listener from
        // hideSlowly would persist. They are reset here, and starting this alpha animation
        // replaces the pending slow fade.
        playButton.animate().setStartDelay(0).alpha(1).setDuration(200).setListener(null).start();
        pauseButton.clearAnimation();
        pauseButton.animate().setStartDelay(0).alpha(1).setDuration(200).setListener(null).start();
        visibility = true;
    }

    private void hide() {
        playButton.clearAnimation();
        playButton.animate().setStartDelay(0).alpha(0).setDuration(200).setListener(null).start();
        pauseButton.clearAnimation();
        pauseButton.animate().setStartDelay(0).alpha(0).setDuration(200).setListener(null).start();
        visibility = false;
    }

    private void hideSlowlyButton() {
        hideSlowly(playButton);
        hideSlowly(pauseButton);
    }

    private void hideSlowly(View view) {
        // Waits 1 s, then fades out over 1 s, so the controls are gone about 2 s after play. A tap
        // during the first second still counts as shown and hides them at once.
        view.animate().setStartDelay(1000).alpha(0).setDuration(1000).setListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        MovieRangePlayerButton.this.visibility = false;
                    }
                }
        ).start();
    }

}
