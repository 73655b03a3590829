/*
 * compute maps elapsed time t, from 0 to d, to a value between begin and begin + change, with the
 * curve chosen by the enum. Each branch gives begin at t = 0 and begin + change at t = d.
 */
package com.welnetec.thetaplus.animation.PRTween;

/**
 * Easing curves: the value at time t of a change from begin by change over duration d.
 */
public class PRTweenTimingFunction {

    public enum Function {
        PRTweenTimingFunctionLinear,
        PRTweenTimingFunctionQuadIn,
        PRTweenTimingFunctionQuadOut,
        PRTweenTimingFunctionQuadInOut,
        PRTweenTimingFunctionExpoInOut,
        PRTweenTimingFunctionBackInOut,
    }

    private static final double BACK_OVERSHOOT = 1.70158;

    /**
     * A null function is linear.
     */
    public static double compute(Function function, double t, double begin, double change, double d) {
        if (function == null) {
            function = Function.PRTweenTimingFunctionLinear;
        }
        switch (function) {
            case PRTweenTimingFunctionQuadIn:
                t /= d;
                return change * t * t + begin;
            case PRTweenTimingFunctionQuadOut:
                t /= d;
                return -change * t * (t - 2) + begin;
            case PRTweenTimingFunctionQuadInOut:
                // The in-out curves divide t by half the duration, so t runs from 0 to 2: the
                // first half eases in and the second eases out. With begin 0, change 10 and d 2, t
                // = 0.5 gives 10/2 × 0.25 = 1.25.
                t /= d / 2;
                if (t < 1) {
                    return change / 2 * t * t + begin;
                }
                t--;
                return -change / 2 * (t * (t - 2) - 1) + begin;
            case PRTweenTimingFunctionExpoInOut:
                // The ends are returned directly, because the formula gives 2^-10 of the half
                // change at t = 0 instead of exactly 0.
                if (t == 0) {
                    return begin;
                }
                if (t == d) {
                    return begin + change;
                }
                t /= d / 2;
                if (t < 1) {
                    return change / 2 * Math.pow(2, 10 * (t - 1)) + begin;
                }
                return change / 2 * (-Math.pow(2, -10 * (t - 1)) + 2) + begin;
            case PRTweenTimingFunctionBackInOut:
                // s is about 2.595. It makes the curve dip below begin at the start and rise past
                // begin + change before settling.
                double s = BACK_OVERSHOOT * 1.525;
                t /= d / 2;
                if (t < 1) {
                    return change / 2 * (t * t * ((s + 1) * t - s)) + begin;
                }
                t -= 2;
                return change / 2 * (t * t * ((s + 1) * t + s) + 2) + begin;
            default:
                // Linear is reached through default. With begin 0, change 10 and d 2, t = 0.5
                // gives 2.5.
                return change * t / d + begin;
        }
    }
}
