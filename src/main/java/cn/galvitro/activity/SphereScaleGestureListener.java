/*
 * Turns pinch gestures into changes of the sight angle: spreading the fingers lowers the angle and
 * pinching raises it, by one fifth of the change in span between events.
 */
package cn.galvitro.activity;

import android.view.ScaleGestureDetector;

import cn.galvitro.opengl.SightPosition;

class SphereScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    private float comparePos = 0;
    private static final int PINCH_ADJUST = 5;

    private final SightPosition sight;

    SphereScaleGestureListener(SightPosition sight) {
        this.sight = sight;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float nowSpan = detector.getCurrentSpan();
        float tmpPos = sight.getAngle();
        // Example: a span growing from 100 to 150 lowers the angle by (150-100)/5 = 10. The span
        // at the start of the gesture becomes the reference, so the first event measures from
        // there.
        if (comparePos < nowSpan) {
            tmpPos = tmpPos - (nowSpan - comparePos) / PINCH_ADJUST;
        } else if (comparePos > nowSpan) {
            tmpPos = tmpPos + (comparePos - nowSpan) / PINCH_ADJUST;
        }
        sight.setAngle(tmpPos);
        this.comparePos = nowSpan;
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
