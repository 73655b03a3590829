/*
 * Maps each selectable filter to a numeric id, an implementing class and an optional curve file
 * name, and runs that class's static doFilter or cancelDoFilter through reflection. The
 * one-argument doFilter passes the constant's own curve file. Constants with a null file therefore
 * reach the three-argument static doFilter of their class, and the rest reach the four-argument
 * form. Any reflection failure is printed and leaves the result null.
 */
package com.welnetec.thetaplus.filter;

import android.graphics.Bitmap;

import com.welnetec.theta.opengl.ImageCorrectionItems;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 画像フィルター
 *
 *
 */
public class ImageFilter {
	public static enum FilterType {
		NONE(0, None.class, null),
		MONO(1, Pyxis.class, null),
		VIRGO(2, ACVFilter.class, "Transfer.acv"),
		GEMINI(3, ACVFilter.class, "Process.acv"),
		ORION(4, ACVFilter.class, "Fade.acv"),
		LIBRA(5, ACVFilter.class, "Chrome.acv"),
		THETA1(6, ACVFilter.class, "THETA1.acv"),
		THETA2(7, ACVFilter.class, "THETA2.acv"),
		THETA3(8, ACVFilter.class, "THETA3.acv"),
		THETA4(9, ACVFilter.class, "THETA4.acv"),
		THETA5(10, ACVFilter.class, "THETA5.acv");

		/**
		 * Indexed by type, not by ordinal. The ids run 0 to 10 in declaration order, so each
		 * constant has one entry here; THETA1 with id 6 shows as "Pavo".
		 */
		private static final String[] DESCRIPTIONS = {"None", "Pyxis", "Virgo", "Gemini", "Orion", "Libra", "Pavo", "Lynx", "Grus", "Carina", "Vela", };
		int type;
		Class filter;
		String acvFile;

		private FilterType(int type, Class filter, String acvFile) {
			this.type = type;
			this.filter = filter;
			this.acvFile = acvFile;
		}

		/**
		 * フィルターID を取得
		 * @return int
		 */
		public int getTypeId() {
			return type;
		}

		/**
		 * ACVファイル名を取得
		 * @return String
		 */
		public String getAcvFile() {
			return acvFile;
		}

		/**
		 * フィルター処理
		 * @param src
		 * @return
		 */
		public Bitmap doFilter(Bitmap src) {
			return doFilter(src, acvFile, null, null);
		}

		/**
		 * フィルター処理
		 * @param src
		 * @param acvFile
		 * @param items	画像補正
		 * @param listener	実行経過を取得するリスナー
		 * @return
		 */
		public Bitmap doFilter(Bitmap src, String acvFile, ImageCorrectionItems items, AbstractFilter.FilterProgressListener listener) {
			Bitmap result = null;

			try {
				if ( acvFile != null) {
					// Invoking with a null receiver means the filter class must expose the method
					// as public static; an exception thrown by the filter arrives here wrapped in
					// InvocationTargetException.
					result = (Bitmap)filter.getMethod(
							"doFilter", Bitmap.class, String.class, ImageCorrectionItems.class, AbstractFilter.FilterProgressListener.class)
							.invoke(null, src, acvFile, items, listener);
				} else {
					result = (Bitmap)filter.getMethod(
							"doFilter", Bitmap.class, ImageCorrectionItems.class, AbstractFilter.FilterProgressListener.class)
							.invoke(null, src, items, listener);
				}
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

			return result;
		}

		/**
		 * フィルター処理を中断
		 */
		public void cancelDoFilter() {
			try {
				Method method = filter.getMethod("cancelDoFilter");
				if (method != null) {
					method.invoke(null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public String toString() {
			return DESCRIPTIONS[type];
		}

		/**
		 * Indexes the declared constants, so an ordinal outside 0 to 10 throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public static FilterType fromOrdinal(int ordinal) {
			return FilterType.class.getEnumConstants()[ordinal];
		}
	}


}
