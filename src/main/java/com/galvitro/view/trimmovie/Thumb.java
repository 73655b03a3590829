/*
 * Tracks a draggable thumb view along a horizontal track. setRange sets the track ends in pixels
 * and resets the drag limits to them. getValue and setValue convert between the view's x and a
 * fraction of that track. startDrag records how far the touch is from the view's x, so drag keeps
 * that offset, and every move is clamped between the current limits, which callers may narrow.
 */
package com.galvitro.view.trimmovie;

import android.view.View;

class Thumb {

    private View view;
    private float diffOnDrag;
    private int left;
    private float leftLimit;
    private int right;
    private float rightLimit;

    public Thumb(View view) {
        this.view = view;
    }

    public void setRange(int left, int right) {
        this.left = left;
        this.leftLimit = left;
        this.right = right;
        this.rightLimit = right;
    }

    public float getLeftLimit() {
        return leftLimit;
    }

    public float getRightLimit() {
        return rightLimit;
    }

    public void setLeftLimit(float leftLimit) {
        this.leftLimit = leftLimit;
    }

    public void setRightLimit(float rightLimit) {
        this.rightLimit = rightLimit;
    }

    public View getView() {
        return view;
    }

    public double getValue() {
        // Uses the view's left x. For example, with left 100, right 500 and x 300, the result is
        // 0.5.
        return ((double) view.getX() - left) / (double) (right - left);
    }

    public void setValue(double value) {
        view.setX((float) value * (right - left) + left);
    }

    public void startDrag(float rawX) {
        diffOnDrag = rawX - view.getX();
    }

    public void drag(float rawX) {
        move(rawX - diffOnDrag);
    }

    public float getDistance(float rawX) {
        // Horizontal distance from the touch to the thumb's center, which can be used to pick the
        // closer of two thumbs.
        return Math.abs(view.getX() + view.getWidth() / 2 - rawX);
    }

    private void move(float x) {
        view.setX(bounds(leftLimit, x, rightLimit));
    }

    private float bounds(float min, float x, float max) {
        return Math.max(min, Math.min(x, max));
    }

}
