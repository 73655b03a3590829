/*
 * Produces a grey image, optionally with image correction. Without correction items, doFilter
 * draws the source once through a zero-saturation colour matrix. With them, it splits the rows
 * into one band per processor, copies the source into a mutable ARGB_8888 bitmap and runs a
 * filterThread per band, joining all of them before returning the copy. Each worker averages the
 * red, green and blue of every pixel into a grey value, keeps its alpha, applies
 * nativeDoImageCorrection and writes the row back under a shared lock. The cancel flag and
 * progress count are shared statics reset at the start of each doFilter call.
 */
package com.welnetec.thetaplus.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.Log;

import com.welnetec.theta.opengl.ImageCorrectionItems;
import com.welnetec.theta.opengl.OpenGLException;
import com.welnetec.theta.opengl.ShaderProgram;
import com.welnetec.theta.opengl.util.ShaderUtil;

import java.io.IOException;

/**
 * @class Pyxis
 *
 */
public class Pyxis extends AbstractFilter {
	private static final String TAG = "None";
	private static final String VSH_FILE = "default.vsh";
	private static final String FSH_FILE = "pyxis.fsh";

	private ShaderProgram shaderProgram = null;

    @Override
    public ShaderProgram getShaderProgram() throws IOException, OpenGLException {
    	// Built on first request and cleared by destroy, so the next request builds a new program.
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
	 * @param src
	 * @param items	画像補正
	 * @param listener	実行経過を取得するリスナー
	 * @return
	 */
    public static Bitmap doFilter(Bitmap src, ImageCorrectionItems items, FilterProgressListener listener) {
    	int width, height;
	    Bitmap dist = null;

	    mCancelDoFilterFlag = false;
    	mProgressCount = 0;

    	// This path uses the platform colour matrix rather than the per-pixel average below and
    	// yields an RGB_565 bitmap; it never calls the listener and never checks the cancel flag.
    	if (items == null) {
    		return getMonochromeBitmap(src);
    	}

    	if (src != null){
    		width = src.getWidth();
    		height = src.getHeight();

		    dist=src.copy(Bitmap.Config.ARGB_8888,true);

		    Bitmap tmpSrc = src;
		    Bitmap tmpDist = dist;

	    	int threadNum = Runtime.getRuntime().availableProcessors();
	    	if ( threadNum < 1) {
	    		threadNum = 1;
	    	}
	    	Log.d(TAG, String.format("thread count: %d", threadNum));
	    	int start = 0;
	    	// Bands are height / threadNum rows each; the last band also takes the remainder rows,
	    	// e.g. height 10 with 4 threads gives the last band rows 6 to 9.
	    	int count = height / threadNum;
	    	int heightRemaining = height;
	    	Thread threads[] = new Thread[threadNum];
	    	for (int i = 0 ; i < threadNum; i++ ) {
	    		// For height 3 and 4 threads count is 0, so the first three bands are empty and
	    		// the last band, sized as height minus start, takes rows 0 to 2.
	    		if (heightRemaining < count) {
	    			count = heightRemaining;
	    		} else {
	    			heightRemaining -= count;
	    		}
	    		if (i == threadNum - 1) {
	    			count = height - start;
	    		}
	    		filterThread ft = new filterThread(tmpSrc, tmpDist, start, count, items, listener);
		    	start += count;

		    	threads[i] = new Thread(ft);
		    	threads[i].start();
	    	}

	    	// All workers are joined before the cancel check, so a cancelled call still waits for
	    	// every band to reach its next row boundary.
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
	    	int gray = 0;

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
				// Checked once per row; rows already written stay in the copy, but doFilter
				// returns null once it sees the flag.
				if (mCancelDoFilterFlag) {
			    	Log.d(TAG, "doFilter() canceled. ");
					return;
				}


				mSrc.getPixels(pixels, 0, width, 0, y, width, 1);

		        for (int x = 0; x < width; x++) {
		            pixel = pixels[x];

		            // モノクロ化
		            gray = ((pixels[x] & 0x00ff0000) >> 16) + ((pixels[x] & 0x0000ff00) >> 8) + (pixels[x] & 0x000000ff);
		            // gray holds the sum of red, green and blue, and dividing by 3 truncates: 30,
		            // 60 and 90 sum to 180 and give 60, while 1, 1 and 0 give 0.
		            gray /= 3;
		            // Alpha is shifted down from the top byte and passed back to Color.argb, so
		            // the pixel keeps its transparency while red, green and blue all become gray.
		            pixel = Color.argb((pixels[x] & 0xff000000) >> 24, gray, gray, gray);

		            // 補正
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
			        synchronized (mSyncObject) {
			        	mProgressCount++;
						// Progress is a total across all bands against the full height, reported
						// from worker threads while mSyncObject is held.
						mListener.onFilterProgress(height, mProgressCount);
					}
				}
			}

		    Log.d(TAG, String.format("end thread. %d count: %d", mStart, mCount));
		}
	}

	/**
	 * モノクロビットマップを取得
	 * @return Bitmap
	 */
	private static Bitmap getMonochromeBitmap(Bitmap bitmapSrc){
	    // RGB_565 has no alpha channel, so transparency in the source does not survive on this
	    // path.
	    Bitmap dstBitmap = Bitmap.createBitmap(bitmapSrc.getWidth(), bitmapSrc.getHeight(), Bitmap.Config.RGB_565);
	    Canvas canvas = new Canvas(dstBitmap);
	    ColorMatrix colorMatrix = new ColorMatrix();
	    // Saturation 0 turns the matrix into a grey conversion, applied while drawing the source
	    // onto the new bitmap at its top-left corner.
	    colorMatrix.setSaturation(0);
	    Paint paint = new Paint();
	    paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
	    canvas.drawBitmap(bitmapSrc, 0, 0, paint);
	    return dstBitmap;
	}
}
