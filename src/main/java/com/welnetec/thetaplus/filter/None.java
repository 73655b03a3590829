/*
 * Applies image correction to a bitmap with no extra colour effect, splitting the rows into one
 * band per processor and running each band on its own thread. doFilter resets the shared cancel
 * flag and progress count, copies the source into a mutable ARGB_8888 bitmap, starts a
 * filterThread per band and joins them all before returning the copy. Workers read source rows,
 * pass each pixel through nativeDoImageCorrection and write finished rows back under a shared
 * lock. Because the cancel flag is shared, setting it stops every band at its next row. The shader
 * program is created lazily per instance and released by destroy.
 */
package com.welnetec.thetaplus.filter;

import android.graphics.Bitmap;
import android.util.Log;

import com.welnetec.theta.opengl.ImageCorrectionItems;
import com.welnetec.theta.opengl.OpenGLException;
import com.welnetec.theta.opengl.ShaderProgram;
import com.welnetec.theta.opengl.util.ShaderUtil;

import java.io.IOException;

/**
 * @class None
 *
 *
 */
public class None extends AbstractFilter {
	private static final String TAG = "None";
	private static final String VSH_FILE = "default.vsh";
	private static final String FSH_FILE = "none.fsh";

	private ShaderProgram shaderProgram = null;

    @Override
    public ShaderProgram getShaderProgram() throws IOException, OpenGLException {
    	// Created on first request; destroy clears it, so a later call builds a new one.
    	if (shaderProgram == null) {
    		shaderProgram = ShaderUtil.initialize(VSH_FILE, FSH_FILE);
    	}
        return shaderProgram;
    }

    @Override
    public void onInit() {
    }

    @Override
    public void onInitialized() {
    }

    @Override
    public void onDraw() {
    }

    @Override
    public void destroy() {
    	if (shaderProgram != null) {
    		shaderProgram.exit();
    		shaderProgram = null;
    	}
    }

	/**
	 * フィルター処理
	 * @param src 入力画像
	 * @return
	 */
    public static Bitmap doFilter(Bitmap src, ImageCorrectionItems items, FilterProgressListener listener) {
    	int width, height;
	    Bitmap dist = null;

	    mCancelDoFilterFlag = false;
    	mProgressCount = 0;

    	// Without correction items there is nothing to change, so the same Bitmap object is
    	// returned rather than a copy.
    	if (items == null) {
    		return src;
    	}

    	if (src != null){
    		width = src.getWidth();
    		height = src.getHeight();

		    // The copy must be mutable because the workers write into it with setPixels,
		    // overwriting it row by row.
		    dist=src.copy(Bitmap.Config.ARGB_8888,true);

		    Bitmap tmpSrc = src;
		    Bitmap tmpDist = dist;

	    	int threadNum = Runtime.getRuntime().availableProcessors();
	    	if ( threadNum < 1) {
	    		threadNum = 1;
	    	}
	    	Log.d(TAG, String.format("thread count: %d", threadNum));
	    	int start = 0;
	    	// The last band absorbs the remainder: for height 10 and 4 threads the first bands
	    	// are 2 rows each and the last band takes rows 6 to 9.
	    	int count = height / threadNum;
	    	int heightRemaining = height;
	    	Thread threads[] = new Thread[threadNum];
	    	for (int i = 0 ; i < threadNum; i++ ) {
	    		// When height is below the thread count, count is 0, so every band but the last is
	    		// empty; for height 3 and 4 threads the last band takes rows 0 to 2.
	    		if (i == threadNum - 1 || heightRemaining < count) {
	    			count = heightRemaining;
	    			heightRemaining = count;
	    		} else {
	    			heightRemaining -= count;
	    		}
	    		filterThread ft = new filterThread(tmpSrc, tmpDist, start, count, items, listener);
		    	start += count;

		    	threads[i] = new Thread(ft);
		    	threads[i].start();
	    	}

	    	for (int i = 0 ; i < threadNum; i++ ) {
	    		try {
	    			threads[i].join();
				} catch (Exception e) {
					e.printStackTrace();
				}
	    	}

	    	// キャンセルされていたらnullを返す
	    	if ( mCancelDoFilterFlag) {
		    	Log.d(TAG, "doFilter() canceled. ");
	    		return null;
	    	}
		}

    	// Null when src was null, since no copy was made.
    	return dist;
    }

	/**
	 * フィルター処理スレッド
	 *
	 *
	 */
	static public class filterThread implements Runnable {
    	private Bitmap mSrc;
    	private Bitmap mDist;
    	private int mStart = 0;
    	private int mCount = 0;
    	ImageCorrectionItems mImageCorrectionItems;
    	FilterProgressListener mListener;

    	public filterThread(Bitmap src, Bitmap dist, int start, int count, ImageCorrectionItems items, FilterProgressListener listener) {
    		mSrc = src;
    		mDist = dist;
    		mStart = start;
    		mCount = count;
    		mImageCorrectionItems = items;
    		mListener = listener;
    	}

		@Override
		public void run() {
	    	int pixel = 0;
	    	int width, height, maxLines = 0;
	    	double hl = 0, sh = 0, br = 0, ct = 0, s = 0F, e = 0, tp = 0;

    		width = mSrc.getWidth();
    		height = mSrc.getHeight();

		    int[] pixels = new int[width];

		    Log.d(TAG, String.format("start thread. %d count: %d height: %d", mStart, mCount, height));

			if (mImageCorrectionItems != null) {
				hl = mImageCorrectionItems.getHighlight();
				sh = mImageCorrectionItems.getShadow();
				br = mImageCorrectionItems.getBrightness();
				ct = mImageCorrectionItems.getContrast();
				s = mImageCorrectionItems.getSaturation();
				e = mImageCorrectionItems.getExposure();
				tp = mImageCorrectionItems.getDrawTemperature();
			}

			maxLines = mStart + mCount;
			for (int y = mStart; y < maxLines; y++) {
				// Checked once per row, so a cancel leaves rows already written in the copy, but
				// doFilter then returns null.
				if (mCancelDoFilterFlag) {
			    	Log.d(TAG, "doFilter() canceled. ");
					return;
				}


				// Each worker owns its one-row buffer, so only the write to the shared destination
				// needs locking.
				mSrc.getPixels(pixels, 0, width, 0, y, width, 1);

		        for (int x = 0; x < width; x++) {
		            pixel = pixels[x];
		            if (mImageCorrectionItems != null) {
		                pixel = nativeDoImageCorrection(pixel, hl, sh, br, ct, s, e, tp);
		            }

		            pixels[x] = pixel;
		        }

		        // 排他制御しておく。1行単位
		        synchronized ( mSetPixelsSyncObject) {
					mDist.setPixels(pixels, 0, width, 0, y, width, 1);
				}

				if (mListener != null) {
			        // mProgressCount is shared by all bands, so the listener sees a running total
			        // against the full height, e.g. 1 to 1000 for a 1000-row image, called from
			        // worker threads while the lock is held.
			        synchronized (mSyncObject) {
			        	mProgressCount++;
						mListener.onFilterProgress(height, mProgressCount);
					}
				}
			}

		    Log.d(TAG, String.format("end thread. %d count: %d", mStart, mCount));
		}
	}
}
