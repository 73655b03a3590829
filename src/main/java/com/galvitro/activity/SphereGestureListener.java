/*
 * Turns drag and fling gestures into sight rotation: scrolls add yaw and pitch, flings set fling
 * velocities, and a touch down stops any fling in progress. screenSize, set through
 * setGestureModifier and 1.0 by default, is passed with every change. When built with a
 * MovieController, each scroll made while isPauseMovie() reports true pauses playback and marks it
 * as scrolled.
 */
package com.galvitro.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.galvitro.movie.MovieController;
import com.galvitro.opengl.SightPosition;

public class SphereGestureListener implements GestureDetector.OnGestureListener {
    protected final SightPosition sight;
    private MovieController controller;
    private float screenSize = 1.0f;
    
    public SphereGestureListener( SightPosition sight ) {
      this.sight = sight;
    }

    SphereGestureListener(SightPosition sight, MovieController movieController) {
      this.sight = sight;
      this.controller = movieController;
    }

    @Override
    public boolean onDown(MotionEvent e) {
      sight.stopFling();
      return false;
    }

    @Override
    public void onShowPress(MotionEvent e) { }

    @Override
    public boolean onSingleTapUp(MotionEvent e) { return false; }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      if(controller!=null && controller.isPauseMovie()){
        controller.pause();
        controller.setScrolledOrScaled(true);
      }
      // Vertical distance is negated while horizontal distance is passed as is; onFling does the
      // reverse for velocity. All callbacks return false.
      sight.addYaw( distanceX, screenSize );
      sight.addPitch( -distanceY, screenSize );
      return false;
    }

    @Override
    public void onLongPress(MotionEvent e) { }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      sight.setFlingX( -velocityX, screenSize );
      sight.setFlingY( velocityY, screenSize );
      return false;
    }
    
    public void setGestureModifier( float modifier ) {
      this.screenSize = modifier;
    }
  }
