package com.welnetec.thetaplus.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;

import com.galvitro.spherelibrary.common.Texture;
import com.welnetec.theta.opengl.GLESutil;
import com.welnetec.theta.opengl.ImageCorrectionItems;
import com.welnetec.theta.opengl.OpenGLException;
import com.welnetec.theta.opengl.ShaderProgram;
import com.welnetec.theta.opengl.util.ShaderUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * @class ACVFilter
 *
 * Tone curves read from a Photoshop curves (.acv) file: a big-endian version and curve count,
 * then per curve a point count and (output, input) pairs in 0..255. The first curve is the
 * composite (RGB) one, then red, green and blue. Each channel goes through its own curve, then
 * through the composite curve; curves are natural cubic splines through their points.
 */
public class ACVFilter extends AbstractFilter {
	private static final String TAG = "ACVFilter";
	private static final String VSH_FILE = "default.vsh";
	private static final String FSH_FILE = "acv.fsh";
	/** Sampler of the 256 x 1 tone curve texture in acv.fsh: r, g, b hold the three channels' curves. */
	private static final String TONE_CURVE = "u_ToneCurve";
	private static final int CURVE_SIZE = 256;

	private ShaderProgram shaderProgram = null;
	private Texture toneCurveTexture = null;
	private int[][] curves = identityCurves();

	@Override
	public ShaderProgram getShaderProgram() throws IOException, OpenGLException {
		if (shaderProgram == null) {
			shaderProgram = ShaderUtil.initialize(VSH_FILE, FSH_FILE);
		}
		return shaderProgram;
	}

	@Override
	public void onInit() {
		Bitmap curveBitmap = Bitmap.createBitmap(CURVE_SIZE, 1, Bitmap.Config.ARGB_8888);
		int[] row = new int[CURVE_SIZE];
		for (int i = 0; i < CURVE_SIZE; i++) {
			row[i] = 0xff000000 | (curves[0][i] << 16) | (curves[1][i] << 8) | curves[2][i];
		}
		curveBitmap.setPixels(row, 0, CURVE_SIZE, 0, 0, CURVE_SIZE, 1);
		toneCurveTexture = new Texture(curveBitmap, GLES20.GL_TEXTURE1, GLES20.GL_LINEAR, GLES20.GL_LINEAR);
		curveBitmap.recycle();
	}

	@Override
	public void onInitialized() {
		if (shaderProgram != null) {
			shaderProgram.enableUniformHandle(TONE_CURVE);
		}
	}

	@Override
	public void onDraw() {
		if (toneCurveTexture != null && shaderProgram != null) {
			toneCurveTexture.active();
			shaderProgram.setUniform(TONE_CURVE, toneCurveTexture.getSamplerId());
		}
	}

	@Override
	public void destroy() {
		if (toneCurveTexture != null) {
			toneCurveTexture.release();
			toneCurveTexture = null;
		}
		if (shaderProgram != null) {
			shaderProgram.exit();
			shaderProgram = null;
		}
	}

	/**
	 * Reads the curves of an .acv file; the stream is closed.
	 */
	public void setFromCurveFileInputStream(InputStream input) throws IOException {
		curves = readCurves(input);
	}

	/**
	 * フィルター処理
	 * @param src 入力画像
	 * @param acvFile ACVファイル名
	 * @param items 画像補正
	 * @param listener 実行経過を取得するリスナー
	 * @return フィルター後の画像、キャンセルされた時や読み込めない時はnull
	 */
	public static Bitmap doFilter(Bitmap src, String acvFile, ImageCorrectionItems items, FilterProgressListener listener) {
		mCancelDoFilterFlag = false;
		mProgressCount = 0;

		if (src == null) {
			return null;
		}
		int[][] curves;
		try {
			curves = readCurves(GLESutil.openACVFile(acvFile));
		} catch (IOException e) {
			Log.e(TAG, "cannot read " + acvFile, e);
			return null;
		}

		double hl = 0, sh = 0, br = 0, ct = 0, s = 0, e = 0, tp = 0;
		if (items != null) {
			hl = items.getHighlight();
			sh = items.getShadow();
			br = items.getBrightness();
			ct = items.getContrast();
			s = items.getSaturation();
			e = items.getExposure();
			tp = items.getDrawTemperature();
		}

		int width = src.getWidth();
		int height = src.getHeight();
		Bitmap dist = src.copy(Bitmap.Config.ARGB_8888, true);
		int[] pixels = new int[width];
		for (int y = 0; y < height; y++) {
			if (mCancelDoFilterFlag) {
				Log.d(TAG, "doFilter() canceled. ");
				return null;
			}
			src.getPixels(pixels, 0, width, 0, y, width, 1);
			for (int x = 0; x < width; x++) {
				int pixel = pixels[x];
				pixel = (pixel & 0xff000000)
						| (curves[0][(pixel >> 16) & 0xff] << 16)
						| (curves[1][(pixel >> 8) & 0xff] << 8)
						| curves[2][pixel & 0xff];
				if (items != null) {
					pixel = nativeDoImageCorrection(pixel, hl, sh, br, ct, s, e, tp);
				}
				pixels[x] = pixel;
			}
			dist.setPixels(pixels, 0, width, 0, y, width, 1);

			if (listener != null) {
				mProgressCount++;
				listener.onFilterProgress(height, mProgressCount);
			}
		}
		return dist;
	}

	/**
	 * The red, green and blue look-up tables of an .acv file, the composite curve applied after
	 * each channel's own curve.
	 */
	private static int[][] readCurves(InputStream input) throws IOException {
		DataInputStream in = new DataInputStream(input);
		try {
			in.readUnsignedShort();	// version
			int count = in.readUnsignedShort();
			int[][] tables = new int[Math.max(count, 4)][];
			for (int c = 0; c < count; c++) {
				int points = in.readUnsignedShort();
				double[] xs = new double[points];
				double[] ys = new double[points];
				for (int p = 0; p < points; p++) {
					ys[p] = in.readUnsignedShort();
					xs[p] = in.readUnsignedShort();
				}
				tables[c] = spline(xs, ys);
			}
			int[] identity = identityCurves()[0];
			int[] composite = tables[0] != null ? tables[0] : identity;
			int[][] result = new int[3][CURVE_SIZE];
			for (int channel = 0; channel < 3; channel++) {
				int[] own = tables[channel + 1] != null ? tables[channel + 1] : identity;
				for (int i = 0; i < CURVE_SIZE; i++) {
					result[channel][i] = composite[own[i]];
				}
			}
			return result;
		} finally {
			in.close();
		}
	}

	private static int[][] identityCurves() {
		int[][] result = new int[3][CURVE_SIZE];
		for (int channel = 0; channel < 3; channel++) {
			for (int i = 0; i < CURVE_SIZE; i++) {
				result[channel][i] = i;
			}
		}
		return result;
	}

	/**
	 * A 256-entry table of the natural cubic spline through the points (x ascending); flat
	 * before the first point and after the last.
	 */
	private static int[] spline(double[] xs, double[] ys) {
		int n = xs.length;
		int[] table = new int[CURVE_SIZE];
		if (n == 0) {
			return identityCurves()[0];
		}
		// second derivatives, tridiagonal system with zero ends
		double[] d2 = new double[n];
		double[] u = new double[n];
		for (int i = 1; i < n - 1; i++) {
			double sig = (xs[i] - xs[i - 1]) / (xs[i + 1] - xs[i - 1]);
			double p = sig * d2[i - 1] + 2.0;
			d2[i] = (sig - 1.0) / p;
			u[i] = (ys[i + 1] - ys[i]) / (xs[i + 1] - xs[i]) - (ys[i] - ys[i - 1]) / (xs[i] - xs[i - 1]);
			u[i] = (6.0 * u[i] / (xs[i + 1] - xs[i - 1]) - sig * u[i - 1]) / p;
		}
		if (n > 1) {
			d2[n - 1] = 0;
		}
		for (int k = n - 2; k >= 0; k--) {
			d2[k] = d2[k] * d2[k + 1] + u[k];
		}
		int seg = 0;
		for (int x = 0; x < CURVE_SIZE; x++) {
			double y;
			if (x <= xs[0]) {
				y = ys[0];
			} else if (x >= xs[n - 1]) {
				y = ys[n - 1];
			} else {
				while (x > xs[seg + 1]) {
					seg++;
				}
				double h = xs[seg + 1] - xs[seg];
				double a = (xs[seg + 1] - x) / h;
				double b = (x - xs[seg]) / h;
				y = a * ys[seg] + b * ys[seg + 1]
						+ ((a * a * a - a) * d2[seg] + (b * b * b - b) * d2[seg + 1]) * (h * h) / 6.0;
			}
			table[x] = (int) Math.max(0, Math.min(255, Math.round(y)));
		}
		return table;
	}
}
