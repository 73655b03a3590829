/*
 * Builds short ObjectAnimator slides whose listener remembers the view's position at creation and
 * shows the view when a slide starts. In slides a view up into place from below; Out slides it
 * down by its own height and then hides it. Either direction leaves the view at its original
 * coordinates, including after a cancel.
 */
package cn.galvitro.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.util.Property;
import android.view.View;

/**
 * Listener for slide animations of a view; restores its position and visibility on animation events.
 */
public class SlideAnimation implements Animator.AnimatorListener {

    /**
     * Animates the listener's own view for SHORT_ANIMATION (200 ms) and registers the listener;
     * the caller decides when to start it.
     */
    public static ObjectAnimator newAnimation(SlideAnimation animator, Property<View, Float> property, float... values) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(animator.getView(), property, values);
        objectAnimator.addListener(animator);
        objectAnimator.setDuration(SHORT_ANIMATION);
        return objectAnimator;
    }

    public static final long SHORT_ANIMATION = 200;

    private final View view;
    private final float x;
    private final float y;

    public SlideAnimation(View view) {
        this.view = view;

        // Captured when the listener is created, which newAnimation does before the animation
        // runs; resetPosition returns here.
        this.x = view.getX();
        this.y = view.getY();
    }

    @Override
    public void onAnimationStart(Animator animation) {
        setVisible();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        resetPosition();
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    protected View getView() {
        return view;
    }

    protected void resetPosition() {
        view.setX(x);
        view.setY(y);
    }
    
    protected void setVisibility(int visibility) {
        view.setVisibility(visibility);
    }

    protected void setVisible() {
        setVisibility(View.VISIBLE);
    }

    protected void setInvisible() {
        setVisibility(View.INVISIBLE);
    }

    public static class In extends SlideAnimation {

        public static ObjectAnimator slideUp(View view) {
            ObjectAnimator animation = newSlideUp(view);
            animation.start();
            return animation;
        }

        public static ObjectAnimator newSlideUp(View view) {
            float y = view.getY();
            // E.g. y 100 and height 300 animate Y from 399 to 100, ending where the view started.
            return In.newAnimation(view, View.Y, y + view.getHeight() - 1, y);
        }

        public static ObjectAnimator newAnimation(View view, Property<View, Float> property, float... values) {
            return SlideAnimation.newAnimation(new In(view), property, values);
        }

        public In(View view) {
            super(view);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // A cancelled slide-in hides the view and puts it back in place.
            setInvisible();
            resetPosition();
        }

    }

    public static class Out extends SlideAnimation {

        public static ObjectAnimator slideDown(View view) {
            ObjectAnimator animation = newSlideDown(view);
            animation.start();
            return animation;
        }

        public static ObjectAnimator newSlideDown(View view) {
            float y = view.getY();
            // E.g. y 100 and height 300 animate Y from 100 to 400; onAnimationEnd then hides the
            // view and resets Y to 100.
            return Out.newAnimation(view, View.Y, y, y + view.getHeight());
        }

        public static ObjectAnimator newAnimation(View view, Property<View, Float> property, float... values) {
            return SlideAnimation.newAnimation(new Out(view), property, values);
        }

        public Out(View view) {
            super(view);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // A cancelled slide-out leaves the view visible at its starting position.
            setVisible();
            resetPosition();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            setInvisible();
            resetPosition();
        }

    }

}
