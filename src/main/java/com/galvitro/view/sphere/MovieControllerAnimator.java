/*
 * Slides a movie controller bar in or out over 200 ms by animating its bottom margin. show runs
 * from the current margin to 0, and hide runs to minus the bar's height, pushing it down by its
 * full height. Each method starts its own animator and returns it, so the caller can cancel it or
 * add listeners.
 */
package com.galvitro.view.sphere;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class MovieControllerAnimator {
    private MovieControllerAnimator() {
    }


    public static Animator show(final LinearLayout movieController) {
        // Requires margin layout params; the same params object is changed on each frame and set
        // back.
        final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) movieController.getLayoutParams();
        final ValueAnimator valueAnimator = ValueAnimator.ofInt(layoutParams.bottomMargin, 0);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // setMargins also sets the left, top and right margins to 0, while hide changes
                // only bottomMargin.
                layoutParams.setMargins(0, 0, 0, (Integer) animation.getAnimatedValue());
                movieController.setLayoutParams(layoutParams);
                movieController.requestLayout();
            }
        });
        valueAnimator.setDuration(200);
        valueAnimator.start();
        return valueAnimator;
    }

    public static Animator hide(final LinearLayout movieController) {
        final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) movieController.getLayoutParams();
        // Height is read once at the start; a bar that has not been laid out yet has height 0, so
        // hide then animates to margin 0.
        int height = movieController.getHeight();
        final ValueAnimator valueAnimator = ValueAnimator.ofInt(layoutParams.bottomMargin, -height);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutParams.bottomMargin = (int) animation.getAnimatedValue();
                movieController.setLayoutParams(layoutParams);
                movieController.requestLayout();
            }
        });
        valueAnimator.setDuration(200);
        valueAnimator.start();
        return valueAnimator;
    }
}
