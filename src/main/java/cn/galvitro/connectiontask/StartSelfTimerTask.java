/*
 * Counts a self-timer down in one-second ticks and lets the caller stop it. The AsyncTask does no
 * background work; onPreExecute schedules countDownTimerTask on a CountDownTimer, a
 * java.util.Timer subclass, at a fixed 1000 ms rate with the first tick moved earlier by half the
 * measured communication time. Each tick marks the timer as running, decrements remainingTime and
 * calls the callback from the Timer thread. stopSelfTimer asks the camera to stop through
 * StopSelfTimerTask before stopping locally, while cancelSelfTimer only stops the local countdown.
 */
package cn.galvitro.connectiontask;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

public class StartSelfTimerTask extends AsyncTask<Void, Void, Void> {
    /**
     * Tick period in milliseconds, used as the fixed rate and as the base for the first delay.
     */
    private final int COUNTDOWN_INTERVAL = 1000;
    private final int DUMMY = 10;

    class CountDownTimer extends Timer {

        /**
         * Becomes true at the first tick and false on cancel(); read by isCountDownRunning.
         */
        private boolean isCountDownRunnable = false;

        @Override
        public void scheduleAtFixedRate(TimerTask task, long delay, long period) {
            super.scheduleAtFixedRate(task, delay, period);
        }

        @Override
        public void cancel() {
            // A cancelled Timer drops its scheduled tasks and cannot be scheduled again; clearing
            // the flag makes isCountDownRunning report false from then on.
            super.cancel();
            isCountDownRunnable = false;
        }

        /**
         * This method is CAUTION!!
         * If TimerTask#cancel was called , this method will be not called.
         */
        public void run() {
            // Called by the tick task, so the flag turns true only when the first tick fires, not
            // when the task is scheduled.
            isCountDownRunnable = true;
        }
    }

    private CallBack callBack;
    private CountDownTimer countDownTimer;
    private TimerTask countDownTimerTask;
    private int remainingTime;
    private long communicationTime;

    public StartSelfTimerTask(int remainingTime, long communicationTime, CallBack callBack) {
        // Example with remainingTime 3: the ticks report 2, then 1, then reach 0, cancel the timer
        // and call onCountDownComplete, so onCountDown never receives 0.
        countDownTimerTask = new TimerTask() {
            @Override
            public void run() {
                countDownTimer.run();
                StartSelfTimerTask.this.remainingTime--;
                if (StartSelfTimerTask.this.remainingTime <= 0) {
                    countDownTimer.cancel();
                    StartSelfTimerTask.this.callBack.onCountDownComplete();
                } else {
                    StartSelfTimerTask.this.callBack.onCountDown(StartSelfTimerTask.this.remainingTime);
                }
            }
        };

        this.remainingTime = remainingTime;
        this.communicationTime = communicationTime;
        // The timer is created here but not started; onPreExecute schedules it.
        countDownTimer = new CountDownTimer();
        this.callBack = callBack;
    }

    public StartSelfTimerTask(CallBack callBackListener) {
        countDownTimerTask = new TimerTask() {
            @Override
            public void run() {
                countDownTimer.run();
                remainingTime--;
                if (remainingTime <= 0) {
                    countDownTimer.cancel();
                    callBack.onCountDownComplete();
                } else {
                    callBack.onCountDown(remainingTime);
                }
            }
        };

        // remainingTime starts at DUMMY and communicationTime keeps its default of 0.
        this.remainingTime = DUMMY;
        this.callBack = callBackListener;
    }

    @Override
    protected void onPreExecute() {
        // Half the measured round trip is taken off the first delay: communicationTime 400 gives
        // 1000 - 200 = 800 ms; 2000 or more gives 0 or less, and then nothing is scheduled.
        long delay = COUNTDOWN_INTERVAL - communicationTime / 2;

        if (delay > 0 && countDownTimer != null) {
            try {
                // Throws IllegalStateException if the timer or task was already cancelled, for
                // example by cancelSelfTimer; this is logged and ignored.
                countDownTimer.scheduleAtFixedRate(countDownTimerTask, delay, COUNTDOWN_INTERVAL);
            } catch (IllegalStateException e) {
                Timber.e(e, "Countdown already canceled.");
            }
        }

    }

    public interface CallBack {
        void onCountDown(int remainingTime);
        void onCountDownComplete();
        void onCancel();
        void onCancelNotAllowed();
    }
    public void stopSelfTimer(final Context context) {
                // Stopping is allowed only while more than 2 ticks remain; with 2 or fewer the
                // caller gets onCancelNotAllowed without the camera being contacted.
                if (remainingTime > 2) {
                    // The local timer is cancelled only after the camera confirms the stop; on
                    // error the countdown keeps running. The thread pool executor keeps this
                    // request from waiting behind other AsyncTasks on the serial executor.
                    new StopSelfTimerTask(context, new StopSelfTimerTask.CallBackTask() {
                        @Override
                        public void onComplete() {
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }
                            if (callBack != null) {
                                callBack.onCancel();
                            }
                        }
                        @Override
                        public void onError(ThetaCommandResult result) {
                            if(callBack != null) {
                                callBack.onCancelNotAllowed();
                            }

                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    if (callBack != null) {
                        callBack.onCancelNotAllowed();
                    }
                }
    }
    /**
     * Stops only the local countdown, without a camera command or a callback; the TimerTask is
     * cancelled as well so it is never run again.
     */
    public void cancelSelfTimer(){
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (countDownTimerTask != null) {
            countDownTimerTask.cancel();
        }
    }

    /**
     * False when no timer exists; otherwise true from the first tick until cancel().
     */
    public boolean isCountDownRunning() {
        if(countDownTimer == null) {
            return false;
        } else {
            return countDownTimer.isCountDownRunnable;
        }
    }

    /**
     * Nothing runs here; the countdown lives in onPreExecute and on the Timer thread.
     */
    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }
}
