/*
 * Angle and scalar helpers: wrapping into a single turn, unit conversion, clamping and
 * straight-line interpolation, all as independent static functions.
 */
package com.welnetec.theta.opengl.util;

public class MathUtil {

    /**
     * Java's % keeps the sign of the dividend, so negatives need the extra turn: -30 gives -30 %
     * 360 = -30, then 330; 720 gives 0.
     */
    public static double in360Degree(double degree) {
        degree = degree % 360.0;
        if (degree < 0) {
            degree = degree + 360.0;
        }
        return degree;
    }

    public static double degreeToRadian(double degree) {
        return degree * Math.PI / 180.0;
    }

    public static double radianToDegree(double rad) {
        return rad * 180.0 / Math.PI;
    }

    /**
     * Steps by whole turns until the value lies in [0, 2π); for example, -π becomes π after one
     * step.
     */
    public static double normalize0To2Pi(double degree) {
        while (!(0 <= degree && degree < 2.0 * Math.PI)) {
            if (0 > degree) {
                degree += 2.0 * Math.PI;
            } else if (degree >= 2.0 * Math.PI) {
                degree -= 2.0 * Math.PI;
            }

        }
        return degree;
    }


    public static double clamp(double value, double min, double max) {
        if (value < min) {
            return min;
        } else if (value > max) {
            return max;
        } else {
            return value;
        }
    }

    /**
     * Example: x0=0, x1=10, y0=100, y1=200, x=5 gives 100 + 100 * 0.5 = 150; an x outside [x0, x1]
     * extrapolates.
     */
    public static double linearInterpolation(double x0, double x1, double y0, double y1, double x) {
        return y0 + (y1 - y0) * ((x - x0) / (x1 - x0));
    }


}
