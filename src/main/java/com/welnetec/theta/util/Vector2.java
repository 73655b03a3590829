package com.welnetec.theta.util;

/**
 * A point or rotation in two doubles.
 */
public class Vector2 {
    public double x;
    public double y;

    public Vector2() {
    }

    public Vector2(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public Vector2(Vector2 src) {
        this(src.x, src.y);
    }
}
