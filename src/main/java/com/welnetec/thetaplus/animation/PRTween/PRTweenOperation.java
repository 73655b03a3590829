package com.welnetec.thetaplus.animation.PRTween;

/**
 * One tween added to PRTween: its period, easing and the callbacks of its target.
 */
public class PRTweenOperation {

    public interface PRTweenInvalidationCallback {
        void onInvalidation();
    }

    public PRTweenPeriod period;
    public Object target;
    public PRTweenTimingFunction.Function timingFunction;
    public PRTween.Update updateSelector;
    public PRTween.Complete completeSelector;

    private boolean invalid = false;
    private PRTweenInvalidationCallback invalidationCallback;

    /**
     * Stops the tween: PRTween drops it on its next update and then calls callback (may be null)
     * instead of the completion.
     */
    public void invalidateWithCallback(PRTweenInvalidationCallback callback) {
        invalidationCallback = callback;
        invalid = true;
    }

    boolean isInvalid() {
        return invalid;
    }

    void notifyInvalidation() {
        if (invalidationCallback != null) {
            invalidationCallback.onInvalidation();
        }
    }
}
