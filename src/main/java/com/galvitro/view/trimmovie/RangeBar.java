/*
 * Narrows a bar view to a part of its first laid-out extent. init records its bounds and must run
 * after layout, and updateRange moves each edge inward by a fraction of the initial width.
 */
package com.galvitro.view.trimmovie;

import android.view.View;

public class RangeBar {

    private int initialWidth;
    private View view;
    private int initialLeft;
    private int initialRight;

    public void init(View view) {
        this.view = view;
        initialWidth = view.getWidth();
        initialLeft = view.getLeft();
        initialRight = view.getRight();
    }

    public void updateRange(double startRate, double endRate) {
        view.setLeft(initialLeft + (int) (initialWidth * startRate));
        // For example, with width 400, left 100 and right 500, rates 0.25 and 0.75 give left 200
        // and right 400.
        view.setRight(-(int) (initialWidth * (1 - endRate)) + initialRight);
    }

    public int getInitialWidth() {
        return initialWidth;
    }

}
