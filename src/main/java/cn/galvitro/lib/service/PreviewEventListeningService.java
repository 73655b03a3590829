/*
 * Runs one background thread that opens a live preview connection from the shared controller,
 * reads MJPEG frames from it and passes each non-null frame to the registered listener. All state
 * is static, so setTheta and setEventListener should be called before start; otherwise the first
 * call on a null reference ends the loop. start launches a thread only when none is running, and
 * stop clears both loop flags under the same lock and then waits for the thread. When a read loop
 * ends, the stream is closed and, while retrying is allowed, a new connection is opened after a
 * one-second pause.
 */
package cn.galvitro.lib.service;

import android.util.Log;

import cn.galvitro.lib.ThetaController;
import cn.galvitro.lib.ThetaException;
import cn.galvitro.lib.ThetaIOException;
import cn.galvitro.lib.eventlistener.PreviewEventListener;
import cn.galvitro.lib.http.util.MjpegInputStream;

import java.io.IOException;
import java.net.HttpURLConnection;

public class PreviewEventListeningService {
	/**
	 * Length in milliseconds of each window over which null frames are counted.
	 */
	private static final int MEASUREMENT_TIME=1000;
	/**
	 * A window with this many null frames or more ends the current connection.
	 */
	private static final int MAX_COUNT_MJPEG_FALSE=5;
	private static final int WAIT_FOR_PREVIEW_OPEN_SLEEP_TIME=2000;
	private static final int WAIT_FOR_PREVIEW_STOP_TIME=3000;
	private static Thread eventListeningThread = null;
	private static ThetaController thetaController = null;
	private static PreviewEventListener previewEventListener = null;
	private static MjpegInputStream mjpegInputStream = null;
	/**
	 * readMjpegFrameFlag keeps the inner frame loop running and retryFlag keeps the outer
	 * reconnect loop running; stop clears both.
	 */
	private static boolean readMjpegFrameFlag = true;
	private static boolean retryFlag=true;
	private static final Object lock = new Object();

	public static void start(){
		synchronized (lock) {
			// A new thread is made only when none exists or the last one has finished, so repeated
			// calls never start two readers.
			if(eventListeningThread==null || !eventListeningThread.isAlive()) {
				eventListeningThread = createEventListeningThread();
				// Both flags are set again because an earlier stop leaves them false, and the new
				// thread would otherwise exit at once.
				retryFlag=true;
				readMjpegFrameFlag=true;
				eventListeningThread.start();
			}
		}
	}

	public static void stop(){
		synchronized (lock) {
			if(eventListeningThread != null){
				readMjpegFrameFlag=false;
				retryFlag=false;

				try {
					// Waits at most three seconds; a thread still blocked in a read can outlive
					// this call, and start stays blocked on the lock meanwhile.
					eventListeningThread.join(WAIT_FOR_PREVIEW_STOP_TIME);
				}catch(InterruptedException e){ //no process
				}
			}
		}
	}

	public static void setTheta(ThetaController theta) {
		thetaController = theta;
	}

	public static void setEventListener(PreviewEventListener eventListener) {
		previewEventListener = eventListener;
	}

	private static Thread createEventListeningThread() {
		return new Thread(new Runnable() {
			public void run() {
				while(retryFlag){
					int count = 0;
					byte[] buff = null;
					long startTime = System.currentTimeMillis();
					final HttpURLConnection httpConnection;
					try {
						httpConnection = thetaController.getLivePreview();
					} catch (ThetaException e) {
						try {
							// Pauses before deciding, so a retried open is spaced two seconds from
							// the failed one.
							Thread.sleep(WAIT_FOR_PREVIEW_OPEN_SLEEP_TIME);
						} catch (InterruptedException ie) {
							Log.e("createEventListeningThread",
									"Thread.sleep error", ie);
						}
						// retry only for status 1002 and 1007
						if (ThetaException.STATUS_DISABLED_COMMAND == e.getStatus() ||
								ThetaException.STATUS_SERVICE_UNAVAILABLE == e.getStatus()) {
							continue;
						}
						// Any other status ends the thread instead of retrying.
						break;
					}catch(ThetaIOException e) {
						// I/O failures are reported to the listener with "stop" and end the
						// thread.
						previewEventListener.onError("stop",e);
						break;
					}catch (Exception e) {
						break;
					}
					try {
						mjpegInputStream = new MjpegInputStream(httpConnection);
					}catch (IOException e) {
						break;
					} catch (Exception e) {
						break;
					}

					// Null frames are counted per window: once MEASUREMENT_TIME has passed, fewer
					// than MAX_COUNT_MJPEG_FALSE nulls opens a new window, and otherwise the loop
					// ends. For example, 3 nulls in a second reset count to 0, while 5 force a
					// reconnect.
					while (true && readMjpegFrameFlag) {
						try {
							buff = mjpegInputStream.readMjpegFrame();
							if(buff != null) {
								previewEventListener.onGetFrameData(buff);
							}else{
								count++;
							}
							if (System.currentTimeMillis() - startTime < MEASUREMENT_TIME) {
								continue;
							}
							if (count < MAX_COUNT_MJPEG_FALSE) {
								startTime = System.currentTimeMillis();
								count = 0;
								continue;
							}
							break;
						}catch (NullPointerException e) {
							// Any exception while reading ends only this connection; the outer
							// loop reconnects if retryFlag is still set.
							break;
						} catch (IOException e) {
							break;
						} catch (Exception e) {
							break;
						}
					}
					// Closing here lets the next pass replace the stream with one from a fresh
					// connection.
					closeInputStream();
					try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ie) {
                        Log.d("getLivePreview retry", "Failed Thread.sleep", ie);
                    }
				}
				closeInputStream();
				// Clearing the reference lets a later start see that no thread is running.
				eventListeningThread=null;
			}
		});
	}

	/**
	 * Close errors are logged and swallowed, and the field is nulled either way so a second call
	 * does nothing.
	 */
	private static synchronized void closeInputStream() {
		if(mjpegInputStream!=null) {
			try {
				mjpegInputStream.close();
			} catch (IOException | ArrayIndexOutOfBoundsException | NullPointerException ex) {
				Log.d("closeInputStream", "Exception: ", ex);
			}
			mjpegInputStream = null;
		}
	}
}
