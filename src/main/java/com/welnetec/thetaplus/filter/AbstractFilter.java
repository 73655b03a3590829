/*
 * Holds what every filter shares: GL hooks through which a renderer gets the shader program and
 * draws, static state for the bitmap filtering that subclasses run on worker threads, and a
 * per-pixel colour correction. cancelDoFilter only raises the shared flag, and because the flag is
 * volatile, other threads see the change at once. nativeDoImageCorrection reads only its arguments
 * and the constants below.
 */
package com.welnetec.thetaplus.filter;

import com.welnetec.theta.opengl.OpenGLException;
import com.welnetec.theta.opengl.ShaderProgram;

import java.io.IOException;

/**
 * Base of the image filters: the GL side gives the shader program the renderer draws with, and
 * the static side (doFilter in each subclass) filters a bitmap on worker threads that share the
 * cancel flag and the progress count below.
 */
public abstract class AbstractFilter {

	/**
	 * Reports filtered rows: progress of max (the bitmap's height).
	 */
	public interface FilterProgressListener {
		void onFilterProgress(int max, int progress);
	}

	protected static volatile boolean mCancelDoFilterFlag = false;
	protected static int mProgressCount = 0;
	protected static final Object mSyncObject = new Object();
	protected static final Object mSetPixelsSyncObject = new Object();

	// Rec. 601 luma weights for the saturation correction.
	private static final double LUMA_R = 0.299;
	private static final double LUMA_G = 0.587;
	private static final double LUMA_B = 0.114;
	// Colour the temperature correction blends towards (overlay blend).
	private static final double[] WARM_FILTER = {0.93, 0.54, 0.0};

	public abstract ShaderProgram getShaderProgram() throws IOException, OpenGLException;

	public abstract void onInit();

	public abstract void onInitialized();

	public abstract void onDraw();

	public abstract void destroy();

	/**
	 * フィルター処理を中断
	 */
	public static void cancelDoFilter() {
		mCancelDoFilterFlag = true;
	}

	/**
	 * Applies the image correction items to one ARGB pixel, as the renderer's shader does:
	 * highlight/shadow, exposure, brightness, contrast, saturation, then white balance. Alpha is
	 * kept.
	 */
	protected static int nativeDoImageCorrection(int pixel, double highlight, double shadow, double brightness,
			double contrast, double saturation, double exposure, double temperature) {
		// Channels become 0..1 doubles and are not clamped again until the temperature step, so
		// they can leave that range in between.
		double[] c = {((pixel >> 16) & 0xff) / 255.0, ((pixel >> 8) & 0xff) / 255.0, (pixel & 0xff) / 255.0};

		// highlight (1 = none) and shadow (0 = none) move the luminance, the colour follows it
		double lum = 0.3 * (c[0] + c[1] + c[2]);
		// Black pixels (lum 0) skip this step, which divides by lum. Example with shadow 1 and lum
		// 0.25: sh = 0.5 - 0.76*0.25 - 0.25 = 0.06, and hl stays 0 for highlight 1, so every
		// channel is scaled by 0.31/0.25 = 1.24.
		if (lum > 0) {
			double sh = clamp(Math.pow(lum, 1.0 / (shadow + 1.0)) - 0.76 * Math.pow(lum, 2.0 / (shadow + 1.0)) - lum, 0.0, 1.0);
			double hl = clamp(1.0 - (Math.pow(1.0 - lum, 1.0 / (2.0 - highlight))
					- 0.8 * Math.pow(1.0 - lum, 2.0 / (2.0 - highlight))) - lum, -1.0, 0.0);
			double scale = (lum + sh + hl) / lum;
			for (int i = 0; i < 3; i++) {
				c[i] *= scale;
			}
		}

		// Exposure is in stops: 1 doubles each channel and -1 halves it. Brightness is then added,
		// and contrast stretches around 0.5, so brightness 0 and contrast 1 change nothing.
		double exposureScale = Math.pow(2.0, exposure);
		for (int i = 0; i < 3; i++) {
			c[i] = c[i] * exposureScale + brightness;
			c[i] = (c[i] - 0.5) * contrast + 0.5;
		}

		double luma = c[0] * LUMA_R + c[1] * LUMA_G + c[2] * LUMA_B;
		for (int i = 0; i < 3; i++) {
			// Saturation 0 sets every channel to the luma (grey), and 1 leaves the channels
			// unchanged.
			c[i] = luma + (c[i] - luma) * saturation;
		}

		// temperature: 0 at 5000K; mixes towards the warm overlay (negative values cool)
		for (int i = 0; i < 3; i++) {
			double v = clamp(c[i], 0.0, 1.0);
			// This is an overlay blend of the clamped value with the warm colour. For blue, whose
			// warm value is 0, v 0.25 gives warm 0, so temperature 1 removes blue there.
			double warm = v < 0.5 ? 2.0 * v * WARM_FILTER[i] : 1.0 - 2.0 * (1.0 - v) * (1.0 - WARM_FILTER[i]);
			c[i] = v + (warm - v) * temperature;
		}

		return (pixel & 0xff000000)
				| ((int) Math.round(clamp(c[0], 0.0, 1.0) * 255) << 16)
				| ((int) Math.round(clamp(c[1], 0.0, 1.0) * 255) << 8)
				| (int) Math.round(clamp(c[2], 0.0, 1.0) * 255);
	}

	private static double clamp(double v, double min, double max) {
		return Math.max(min, Math.min(max, v));
	}
}
