/*
 * Maps pinch gestures to the sight's angle: spreading the fingers lowers it and pinching raises
 * it, by one fifth of the change in finger span. comparePos holds the previous span; it is seeded
 * in onScaleBegin and reset to 0 in onScaleEnd. A MovieController reporting isPauseMovie() is
 * paused when a pinch begins.
 */
package com.galvitro.activity;

import android.view.ScaleGestureDetector;

import com.galvitro.movie.MovieController;
import com.galvitro.opengl.SightPosition;

public class SphereScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    private static final int PINCH_ADJUST = 5; // Adjust sensitivity of pinch in/out
    private final SightPosition sight;
    private float comparePos = 0;
    private MovieController controller;

    public SphereScaleGestureListener( SightPosition sight ) {
      this.sight = sight;
    }

    SphereScaleGestureListener(SightPosition sight, MovieController movieController) {
      this.sight = sight;
      this.controller = movieController;
    }

    @Override
    public boolean onScale(final ScaleGestureDetector scaleGestureDetector){

      final float pos = scaleGestureDetector.getCurrentSpan();
      float angle = sight.getAngle();

      // Example: a span going from 300 to 350 lowers the angle by (350-300)/5 = 10, and equal
      // spans leave it unchanged.
      if( comparePos < pos ){
        angle = angle -(pos - comparePos)/ PINCH_ADJUST;
      }else if( comparePos > pos ){
        angle = angle +(comparePos - pos)/ PINCH_ADJUST;
      }

      sight.setAngle( angle );
      comparePos = pos;
      return super.onScale(scaleGestureDetector);
    }

    @Override
    public boolean onScaleBegin(final ScaleGestureDetector scaleGestureDetector) {
      if(controller!=null&& controller.isPauseMovie()){
        controller.pause();
        controller.setScrolledOrScaled(true);
      }
      // Seeding from the starting span stops the first onScale from measuring against 0, which
      // would shift the angle by the whole span divided by 5. The superclass returns true here,
      // which lets the detector go on to call onScale.
      comparePos = scaleGestureDetector.getCurrentSpan();
      return super.onScaleBegin(scaleGestureDetector);
    }

    @Override
    public void onScaleEnd(final ScaleGestureDetector scaleGestureDetector) {
      comparePos = 0;
      super.onScaleEnd(scaleGestureDetector);
    }
  }
