/*
 * Runs a self-timer countdown on a java.util.Timer that onPreExecute schedules; doInBackground
 * does no work. Each one-second tick decrements remainingTime and reports it, and the tick that
 * reaches zero cancels the timer and reports completion. These callbacks run on the Timer's
 * thread. stopSelfTimer asks the camera to stop through StopSelfTimerTask and cancels locally only
 * after that succeeds, while cancelSelfTimer stops only the local timer.
 */
package com.galvitro.connectiontask;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

/**
 * Start self-timer.
 */

public class StartSelfTimerTask extends AsyncTask<Void, Void, Void> {

    private final int COUNTDOWN_INTERVAL = 1000;
    /**
     * Used as remainingTime when no duration is given and by the constructor that creates no
     * timer.
     */
    private final int DUMMY = 10;

    private int remainingTime = DUMMY; // = Self-timer waiting time(sec).
    private long communicationTime;

    private CountDownTimer countDownTimer;
    private CallBack callBack;

    private TimerTask countDownTimerTask = new TimerTask() {
        @Override
        public void run() {

            // Each tick first marks the countdown as running, so isCountDownRunning turns true
            // only after the first tick fires.
            countDownTimer.run();

            // For example, starting from 3, the ticks report 2 and 1, and the third tick reaches
            // 0, cancels the timer and calls onCountDownComplete.
            remainingTime--;
            if (remainingTime <= 0) {
                countDownTimer.cancel();
                callBack.onCountDownComplete();
            } else {
                callBack.onCountDown(remainingTime);
            }
        }
    };

    public StartSelfTimerTask(int remainingTimeSec, long communicationTime, CallBack callBack) {
        super();

        this.remainingTime = remainingTimeSec;
        this.communicationTime = communicationTime;
        this.countDownTimer = new CountDownTimer();
        this.callBack = callBack;
    }

    /**
     * This constructor leaves countDownTimer null, so onPreExecute schedules nothing.
     * Use the other constructor to start a countdown.
     */
    public StartSelfTimerTask(CallBack callBack) {
        super();

        this.remainingTime = DUMMY;
        this.callBack = callBack;
    }

    @Override
    protected void onPreExecute() {

        // The first tick comes early by half the capture command's round trip. For example, 300 ms
        // gives a delay of 850 ms; 2000 ms or more gives a delay of 0 or less, and no countdown is
        // scheduled.
        long delay = COUNTDOWN_INTERVAL - communicationTime / 2;
        if (delay > 0 && countDownTimer != null) {
            try {
                // Timer throws IllegalStateException if it was already cancelled or this TimerTask
                // was already scheduled.
                countDownTimer.scheduleAtFixedRate(countDownTimerTask,
                        delay,
                        COUNTDOWN_INTERVAL);
            } catch (IllegalStateException e) {
                // Countdown already canceled
                Timber.e(e, "Countdown already canceled.");
            }
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }

    public void stopSelfTimer(Context context) {

        // The camera is asked to stop only when more than 2 seconds remain; at 2 or fewer,
        // onCancelNotAllowed is called without contacting the camera.
        if (remainingTime > 2) {
            StopSelfTimerTask stopSelfTimerTask = new StopSelfTimerTask(context,
                    new StopSelfTimerTask.CallBackTask() {
                        @Override
                        public void onComplete() {
                            // The local countdown stops only after the camera confirms the stop,
                            // and a camera error leaves it running.
                            if (null != countDownTimer) {
                                countDownTimer.cancel();
                            }
                            if (null != callBack) {
                                callBack.onCancel();
                            }
                        }

                        @Override
                        public void onError(ThetaCommandResult commandResult) {
                            if (null != callBack) {
                                callBack.onCancelNotAllowed();
                            }
                        }
                    });
            stopSelfTimerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            if (null != callBack) {
                callBack.onCancelNotAllowed();
            }
        }
    }

    public void cancelSelfTimer() {

        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
        if (null != countDownTimerTask) {
            // Cancelling the task as well as the timer stops further ticks.
            countDownTimerTask.cancel();
        }
    }

    public boolean isCountDownRunning() {
        if (null == countDownTimer) {
            return false;
        } else {
            // This flag is true from the first tick until cancel, and false if no tick has run
            // yet.
            return countDownTimer.isCountDownRunnable;
        }
    }

    public interface CallBack {

        void onCountDown(int remainingTimeSec);

        void onCountDownComplete();

        void onCancel();

        void onCancelNotAllowed();

    }

    /**
     * A Timer that also records whether ticks have begun, cleared again when it is cancelled.
     */
    class CountDownTimer extends Timer {

        private boolean isCountDownRunnable = false;

        @Override
        public void scheduleAtFixedRate(TimerTask task, long delay, long period) {
            super.scheduleAtFixedRate(task, delay, period);
        }

        @Override
        public void cancel() {
            super.cancel();
            isCountDownRunnable = false;
        }

        public void run() {
            isCountDownRunnable = true;
        }
    }
}
