/*
 * Turns pinch gestures into changes of a SightPosition's angle. comparePos holds the finger span
 * from the previous event: it is set when a pinch starts and cleared when it ends. Spreading the
 * fingers lowers the angle and pinching raises it, by the span change divided by PINCH_ADJUST.
 */
package cn.galvitro;

import android.view.ScaleGestureDetector;

import cn.galvitro.opengl.SightPosition;

/**
 * scaleGestureDetectorを用いたピンチイン・ピンチアウトの実装
 */
class SphereScaleGestureListener extends
        ScaleGestureDetector.SimpleOnScaleGestureListener {

    private static final int PINCH_ADJUST = 5;
    private final SightPosition sight;
    private float comparePos = 0;

    SphereScaleGestureListener(SightPosition pos) {
        this.sight = pos;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float currentPos = detector.getCurrentSpan();
        float cp = sight.getAngle();
        // For example, a span that grows from 250 to 300 takes (300 - 250) / 5 = 10 off the angle.
        // An unchanged span leaves the angle as it is.
        if (comparePos < currentPos) { // 2本指の距離が離れた(ピンチアウト)
            cp = cp
                    - (float) (currentPos - comparePos)
                    / PINCH_ADJUST;
        } else if (comparePos > currentPos) { // 2本指の距離が短くなった(ピンチイン)
            cp = cp
                    + (float) (comparePos - currentPos)
                    / PINCH_ADJUST;
        }
        sight.setAngle(cp);
        // Keeps each step relative to the last event rather than to where the pinch began.
        comparePos = currentPos;
        return super.onScale(detector);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        comparePos = detector.getCurrentSpan();
        return super.onScaleBegin(detector);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        comparePos = 0;
        super.onScaleEnd(detector);
    }
}
