/*
 * Runs live preview on one background thread whose state sits in static fields shared by start,
 * stop and that thread. setTheta and setEventListener must be called before start, as the thread
 * uses both without null checks. The thread opens the preview connection, reads frames through
 * MjpegInputStream and hands each non-null one to the listener. It reconnects after read failures
 * or too many empty frames, until stop clears the flags or an error ends it.
 */
package com.galvitro.thetalibrary.service;

import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.eventlistener.PreviewEventListener;
import com.galvitro.thetalibrary.http.entity.OptionNames;
import com.galvitro.thetalibrary.http.util.MjpegInputStream;

import java.io.IOException;
import java.net.HttpURLConnection;

import timber.log.Timber;

/**
 * ライブプレビュー機能を提供します。
 */
public class PreviewEventListeningService {
    private static final Object lock = new Object();

    private static Thread eventListeningThread = null;
    /**
     * readMjpegFrameFlag keeps the frame loop running and retryFlag keeps the reconnect loop
     * running; stop clears both, and start sets both before starting a thread.
     */
    private static boolean readMjpegFrameFlag = true;
    private static boolean retryFlag = true;
    private static ThetaController thetaController;
    private static PreviewEventListener previewEventListener;
    private static MjpegInputStream mjpegInputStream;

    private static final int MEASUREMENT_TIME = 1000;
    private static final int MAX_COUNT_MJPEG_FALSE = 5;
    private static final int RETRY_TIMES_TO_START_THREAD = 3;
    private static final int WAIT_FOR_PREVIEW_OPEN_SLEEP_TIME = 2000;

    /**
     * Starts a thread if none is alive. An alive thread with a flag still set is left running. One
     * that is alive but stopping is rechecked after a one-second sleep, up to three times, with
     * the lock held so stop waits. If it is still alive after that, nothing starts.
     */
    public static void start() {
        synchronized (lock) {
            for (int i = 0; i < RETRY_TIMES_TO_START_THREAD; i++) {
                if (eventListeningThread == null || !eventListeningThread.isAlive()) {
                    eventListeningThread = createEventListeningThread();
                    retryFlag = true;
                    readMjpegFrameFlag = true;
                    eventListeningThread.start();
                    break;
                } else {
                    // 停止中のスレッドが終了するのを待ちます
                    if (retryFlag || readMjpegFrameFlag) {
                        break;
                    }
                    try {
                        Thread.sleep(MEASUREMENT_TIME);
                    } catch (InterruptedException e) {
                        Timber.e(e, "Thread.sleep error");
                    }
                }
            }
        }
    }

    /**
     * ライブプレビューを終了します。
     */
    public static void stop() {
        synchronized (lock) {
            if (eventListeningThread != null) {
                // Only clears the flags, so a read already blocked in readMjpegFrame finishes
                // before the thread sees them and ends.
                readMjpegFrameFlag = false;
                retryFlag = false;
            }
        }
    }


    /**
     * 端末を設定します。
     * @param thetaController ThetaController
     */
    public static void setTheta(ThetaController thetaController) {
        PreviewEventListeningService.thetaController = thetaController;
    }

    /**
     * イベントリスナーを設定します。
     * @param previewEventListener PreviewEventListener
     */
    public static void setEventListener(PreviewEventListener previewEventListener) {
        PreviewEventListeningService.previewEventListener = previewEventListener;
    }

    /**
     * ライブプレビューのスレッドを作成します。
     * @return ライブプレビューのスレッド
     */
    private static Thread createEventListeningThread() {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                // Each pass opens a new stream and starts a fresh one-second window for counting
                // null frames.
                while (retryFlag) {
                    long start = System.currentTimeMillis();

                    try {
                        HttpURLConnection livePreview = thetaController.getLivePreview();
                        mjpegInputStream = new MjpegInputStream(livePreview);
                        int count = 0;
                        while (readMjpegFrameFlag) {
                            byte[] frameData;
                            try {
                                frameData = mjpegInputStream.readMjpegFrame();
                                if (frameData != null) {
                                    previewEventListener.onGetFrameData(frameData);
                                } else {
                                    count++;
                                }

                                // After a window of at least a second, five or more null frames in
                                // it drop this connection, or else the count restarts; e.g. 6
                                // nulls in 1.2 s reconnects, while 3 resets the count to zero.
                                if (System.currentTimeMillis() - start >= MEASUREMENT_TIME) {
                                    if (count >= MAX_COUNT_MJPEG_FALSE) {
                                        break;
                                    }
                                    start = System.currentTimeMillis();
                                    count = 0;
                                }
                            } catch (Exception e) {
                                // 読み取りに失敗した場合は接続し直します
                                break;
                            }
                        }
                        // The stream is closed and the thread pauses a second before reopening, if
                        // retryFlag is still set.
                        closeInputStream();
                        try {
                            Thread.sleep(MEASUREMENT_TIME);
                        } catch (InterruptedException e) {
                            Timber.e(e, "Failed Thread.sleep");
                        }
                    } catch (ThetaIOException e) {
                        // A controller I/O failure reports stop and ends the thread.
                        previewEventListener.onError("stop", e);
                        break;
                    } catch (ThetaException e) {
                        // Errors from the capture mode query are reported to the listener without
                        // ending the thread; the status check below still decides whether to
                        // retry.
                        try {
                            // キャプチャーモードを確認してから少し待ちます
                            String captureMode = thetaController.getOptions(new OptionNames().captureMode()).getCaptureMode();
                            if (!captureMode.equals("image")) {
                                previewEventListener.onCaptureModeChange(captureMode);
                            }
                            Thread.sleep(WAIT_FOR_PREVIEW_OPEN_SLEEP_TIME);
                        } catch (InterruptedException ex) {
                            Timber.e(ex, "Thread.sleep error");
                        } catch (ThetaIOException ioException) {
                            previewEventListener.onError("stop", ioException);
                        } catch (ThetaException thetaException) {
                            previewEventListener.onError("stop", thetaException);
                        }

                        // ステータスが1002または1007の場合のみ再試行します
                        if (ThetaException.STATUS_DISABLED_COMMAND != e.getStatus() && ThetaException.STATUS_SERVICE_UNAVAILABLE != e.getStatus()) {
                            break;
                        }
                    } catch (Exception e) {
                        // ストリームを開けなかった場合は終了します
                        break;
                    }
                }
                // Runs on every exit from the reconnect loop, so the stream is closed before the
                // thread clears its own reference.
                closeInputStream();
                eventListeningThread = null;
            }
        });
    }

    /**
     * MJPEGストリームを閉じます。
     */
    private static synchronized void closeInputStream() {
        // Synchronized on the class, not on lock; close errors are only logged and the field is
        // cleared either way.
        if (mjpegInputStream != null) {
            try {
                mjpegInputStream.close();
            } catch (IOException | ArrayIndexOutOfBoundsException | NullPointerException e) {
                Timber.e(e, "Exception: ");
            }
            mjpegInputStream = null;
        }
    }
}
