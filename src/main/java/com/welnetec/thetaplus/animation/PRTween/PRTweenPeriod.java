package com.welnetec.thetaplus.animation.PRTween;

/**
 * The run of one tween: from startValue to endValue in duration seconds, after delay seconds
 * from startOffset (the clock when it was added). tweenedValue is the current value.
 */
public class PRTweenPeriod {
    public double startValue;
    public double endValue;
    public double duration;
    public double delay = 0.0;
    public double startOffset = 0.0;
    public double tweenedValue;

    public static PRTweenPeriod periodWithStartValue(double startValue, double endValue, double duration) {
        PRTweenPeriod period = new PRTweenPeriod();
        period.startValue = startValue;
        period.endValue = endValue;
        period.duration = duration;
        period.tweenedValue = startValue;
        return period;
    }

    public double getTweenedValue() {
        return tweenedValue;
    }
}
