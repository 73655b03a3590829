/*
 * Horizontal bar of a message, a progress bar and two buttons, built in code instead of inflated.
 * Each setViewTo* call makes the bar visible and sets the message text, the message's tap action
 * and which of progress, interrupt and retry are shown, so the three states never mix. Button
 * listeners are set once through the setters and persist across states, and progress values
 * persist until initProgress resets them.
 */
package com.galvitro.view.post;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.galvitro.R;

/**
 * The bar that shows how a post goes: while posting, a message, the progress in steps and a
 * button to interrupt; when done, a message the user taps to open the post; on failure, a
 * message and a button to retry.
 */
public class PostStatus extends LinearLayout {

    private final TextView message;
    private final ProgressBar progressBar;
    private final Button interruptButton;
    private final Button retryButton;

    public PostStatus(Context context) {
        this(context, null);
    }

    public PostStatus(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        message = new TextView(context);
        // The horizontal style gives a determinate bar that can show max and progress.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        interruptButton = new Button(context);
        interruptButton.setText(R.string.btn_label_interrupt);
        retryButton = new Button(context);
        retryButton.setText(R.string.btn_label_retry);
        // Message and progress bar split the leftover width equally (zero width, weight 1), while
        // the buttons take their natural width.
        addView(message, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(progressBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(interruptButton);
        // Until the first setViewTo* call every child is visible, both buttons included.
        addView(retryButton);
    }

    public void setViewToProcessing() {
        setVisibility(VISIBLE);
        message.setText(R.string.text_posting_image);
        // Clears any tap action left over from the succeeded state, so tapping while posting does
        // nothing.
        message.setOnClickListener(null);
        progressBar.setVisibility(VISIBLE);
        interruptButton.setVisibility(VISIBLE);
        retryButton.setVisibility(GONE);
    }

    /**
     * Starts the progress over, out of {@code max} steps.
     */
    public void initProgress(int max) {
        progressBar.setMax(max);
        // Resets to 0, e.g. initProgress(4) followed by four incrementProgressBy(1) calls fills
        // the bar; ProgressBar keeps progress between 0 and max, so extra increments change
        // nothing.
        progressBar.setProgress(0);
    }

    public void incrementProgressBy(int diff) {
        // Adds to the current progress; a negative diff moves it back, but not below 0.
        progressBar.incrementProgressBy(diff);
    }

    /**
     * onMessageClick runs when the user taps the message.
     */
    public void setViewToSucceeded(View.OnClickListener onMessageClick) {
        setVisibility(VISIBLE);
        message.setText(R.string.text_post_complete);
        message.setOnClickListener(onMessageClick);
        progressBar.setVisibility(GONE);
        interruptButton.setVisibility(GONE);
        retryButton.setVisibility(GONE);
    }

    public void setViewToFailed() {
        setVisibility(VISIBLE);
        message.setText(R.string.text_failed_to_post);
        // The failed state has no tap action on the message; a retry goes through the retry
        // button's listener.
        message.setOnClickListener(null);
        progressBar.setVisibility(GONE);
        interruptButton.setVisibility(GONE);
        retryButton.setVisibility(VISIBLE);
    }

    public void setOnInterruptClickListener(View.OnClickListener listener) {
        interruptButton.setOnClickListener(listener);
    }

    public void setOnPostRetryClickListener(View.OnClickListener listener) {
        retryButton.setOnClickListener(listener);
    }
}
