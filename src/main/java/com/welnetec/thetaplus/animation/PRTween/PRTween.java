/*
 * Drives tweens from one clock, timeOffset, counted in seconds. addTweenOperation stamps each
 * operation with the current clock. Each update computes the value of every started operation
 * through PRTweenTimingFunction and calls its update callback. Finished and invalidated operations
 * are removed after the pass, and each then gets its completion or invalidation call. Every public
 * method is synchronized on the instance, so the timer thread and callers share the list and clock
 * under one lock, and callbacks run while that lock is held.
 */
package com.welnetec.thetaplus.animation.PRTween;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One shared clock for the animations: while started, a timer advances it by 1/60 s a tick and
 * drives each added operation; stopped, update() advances it only when called (as the video
 * encoders do frame by frame). Paused, it does not advance at all.
 */
public class PRTween {

    public interface Update {
        void onUpdate(PRTweenPeriod period);
    }

    public interface Complete {
        void onComplete(PRTweenPeriod period);
    }

    private static final double FRAME_RATE = 1.0 / 60.0;
    /**
     * 1/60 s is truncated to 16 ms, so each tick comes slightly sooner than the 1/60 s the clock
     * moves per update.
     */
    private static final long WAIT_TIME_MS = (long) (FRAME_RATE * 1000.0);

    private static PRTween sInstance;

    private final List<PRTweenOperation> operations = new ArrayList<>();
    private Timer timer;
    private boolean paused = false;
    private double timeOffset = 0.0;

    public static synchronized PRTween sharedInstance() {
        if (sInstance == null) {
            sInstance = new PRTween();
            // The shared instance starts its timer the first time it is fetched.
            sInstance.start();
        }
        return sInstance;
    }

    public synchronized void start() {
        if (timer == null) {
            timer = new Timer();
            // Timer.schedule with a period runs at fixed delay: the first update runs at once, and
            // each later one runs 16 ms after the previous one was scheduled.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    update();
                }
            }, 0, WAIT_TIME_MS);
        }
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
    }

    public synchronized double getTimeOffset() {
        return timeOffset;
    }

    public synchronized PRTweenOperation addTweenOperation(PRTweenOperation operation) {
        operation.period.startOffset = timeOffset;
        operations.add(operation);
        return operation;
    }

    /**
     * Advances the clock by one frame, updates the running operations and completes the ended
     * ones.
     * @return the clock, in seconds
     */
    public synchronized double update() {
        if (paused) {
            return timeOffset;
        }
        timeOffset += FRAME_RATE;

        List<PRTweenOperation> expired = new ArrayList<>();
        // The loop runs over a copy, so a callback that adds an operation does not break the
        // iteration.
        for (PRTweenOperation operation : new ArrayList<>(operations)) {
            PRTweenPeriod period = operation.period;
            if (operation.isInvalid()) {
                expired.add(operation);
                continue;
            }
            double start = period.startOffset + period.delay;
            // An operation added at clock 1.0 with delay 0.5 first moves on the first update that
            // takes the clock past 1.5.
            if (timeOffset <= start) {
                continue;
            }
            // Past the end, the value is pinned to endValue. The update callback still gets that
            // value once, and completion follows after the loop.
            if (timeOffset <= start + period.duration) {
                period.tweenedValue = PRTweenTimingFunction.compute(operation.timingFunction,
                        timeOffset - start, period.startValue, period.endValue - period.startValue, period.duration);
            } else {
                period.tweenedValue = period.endValue;
                expired.add(operation);
            }
            if (operation.updateSelector != null) {
                operation.updateSelector.onUpdate(period);
            }
        }

        // Removal and callbacks wait until the pass is over. An invalidated operation gets only
        // its invalidation call, never completion.
        for (PRTweenOperation operation : expired) {
            operations.remove(operation);
            if (operation.isInvalid()) {
                operation.notifyInvalidation();
            } else if (operation.completeSelector != null) {
                operation.completeSelector.onComplete(operation.period);
            }
        }
        return timeOffset;
    }
}
