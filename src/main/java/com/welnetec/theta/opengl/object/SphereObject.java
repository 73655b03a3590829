/*
 * Builds a textured UV sphere once, at construction, as one interleaved vertex buffer and one
 * element buffer, then draws it each frame in two steps. prepare binds the texture and vertex
 * buffer and points the position, color and UV attributes into it. doDraw rotates the model matrix
 * by the tilt angles, uploads the matrices, culls front faces and draws the indexed triangles.
 * Radius and color are static fields that are read while the vertex array is filled.
 */
package com.welnetec.theta.opengl.object;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.welnetec.theta.opengl.OpenGLException;
import com.welnetec.theta.opengl.OpenGLRenderer;
import com.galvitro.spherelibrary.common.Texture;
import com.galvitro.mathlibrary.opengl.VertexBufferObject;
import com.welnetec.theta.util.Vector3;

import java.io.IOException;

public class SphereObject extends BaseObject {
	/** longitude（経度）分割数 */
	private static final short	LONGITUDE_STEPS	= 80;
	/** latitude（緯度）分割数(180°を何分割するか) */
	private static final short	LATITUDE_STEPS	= 40;
	
	/** 頂点バッファのサイズ */
	private static final int	SPHERE_BUFFER_STRIDE	= (3 + 4 + 2) * (Float.SIZE / 8);
	/**
	 * Each vertex is 9 floats: position (3), RGBA (4) and UV (2). That makes the stride 36 bytes,
	 * with color starting at byte 12 and UV at byte 28.
	 */
	private static final int	TEXTURE_PARAM_OFFSET	= (3 + 4) * (Float.SIZE / 8);
	private static final int	COLOR_PARAM_OFFSET		= 3 * Float.SIZE / 8;
	
	protected static double		radius			= 1.0;				// 半径
	
	/** 色 */
	private static float[]		color			= {1.0f, 1.0f, 1.0f, 1.0f};
	
	/** 頂点バッファ */
	private VertexBufferObject	sphereVertices;
	private VertexBufferObject	sphereIndices;
	
	private double				elevationAngle	= 0.0;				// 角度
	private double				horizontalAngle	= 0.0;
	
	/** OpenGL シェーダ操作用 */
	private OpenGLRenderer		renderer		= null;
	
	/**
	 * オブジェクト作成
	 *
	 * @param renderer 自オブジェクトに対応するシェーダ
	 * @param texture テクスチャ
	 * @param elevationAngle 仰角
	 * @param horizontalAngle 水平角
	 * @param radius 半径
	 * @throws IOException
	 * @throws OpenGLException
	 */
	public SphereObject(final OpenGLRenderer renderer, final Texture texture, final double elevationAngle,
						final double horizontalAngle, double radius) throws IOException, OpenGLException {
		this.renderer = renderer;
		this.elevationAngle = elevationAngle;
		this.horizontalAngle = horizontalAngle;
		// This has to be set before sphereVertices() runs, because that static method reads the
		// radius from this shared field. Buffers already built for other spheres keep the radius
		// they were made with.
		SphereObject.radius = radius;
		
		sphereVertices = VertexBufferObject.Companion.newArray(sphereVertices());
		sphereIndices = VertexBufferObject.Companion.newUnsignedElementArray(sphereIndices());
		
		this.texture = texture;
	}
	
	public SphereObject(final OpenGLRenderer renderer, final Texture texture, final double elevationAngle,
	                    final double horizontalAngle) throws IOException, OpenGLException {
		this(renderer, texture, elevationAngle, horizontalAngle, 1.0);
	}
	
	/**
	 * 頂点バッファオブジェクト作成 <br>
	 * 経度線と緯度線を引き、その交点を頂点 <br>
	 * 矩形(6頂点)を重ねて球体
	 *
	 * @return
	 */
	private static float[] sphereVertices() {
		// There are 41 rows of 81 vertices, giving 3321 vertices of 9 floats, or 29889 entries.
		// The first and last columns share a position but carry u = 0 and u = 1, so the texture
		// wraps fully around.
		int indexCount = ((LATITUDE_STEPS + 1) * (LONGITUDE_STEPS + 1)) * (3 + 4 + 2);
		float[] sphereVertices = new float[indexCount];
		
		int index = 0;
		for (int lat = 0; lat <= LATITUDE_STEPS; lat++) {
			// v runs from 0 to 1 as the polar angle runs from 0 to π. Row 0 is therefore the top
			// pole (y = radius) and row 40 the bottom (y = -radius).
			double v = lat / (double) LATITUDE_STEPS;
			
			// 緯度
			final double latangle = (Math.PI * v);
			final double cos = StrictMath.cos(latangle);
			final double sin = StrictMath.sin(latangle);
			for (int lng = 0; lng <= LONGITUDE_STEPS; lng++) {
				double u = lng / (double) LONGITUDE_STEPS;
				
				// 経度
				final double longAngle = ((Math.PI * 2) * u - Math.PI / 2);
				
				// 頂点座標 の設定を行う
				sphereVertices[index++] = (float) (StrictMath.cos(longAngle) * sin * radius);	// x
				sphereVertices[index++] = (float) (cos * radius);								// y
				sphereVertices[index++] = (float) (StrictMath.sin(longAngle) * sin * radius);	// z
				
				sphereVertices[index++] = color[0];	// rgb
				sphereVertices[index++] = color[1];	// rgb
				sphereVertices[index++] = color[2];	// rgb
				sphereVertices[index++] = color[3];	// alpha
				
				sphereVertices[index++] = (float) (u * 1);	// u
				sphereVertices[index++] = (float) v;		// v
			}
		}
		
		return sphereVertices;
	}
	
	/**
	 * バッファ番号作成 <br>
	 * 親: sphereVertices() メソッド周
	 *
	 * @return
	 */
	private static short[] sphereIndices() {
		// Each of the 40×80 cells gives two triangles of 3 indices, 19200 in all; the largest
		// index, 3320, fits in a short.
		int indexCount = LATITUDE_STEPS * LONGITUDE_STEPS * 6;
		short[] sphereIndices = new short[indexCount];
		
		int index = 0;
		for (short lat = 0; lat < LATITUDE_STEPS; ++lat) {
			// a1 is a vertex on the current row and a2 the same column on the next row, 81
			// vertices later; for lat = 1 they start at 81 and 162.
			short a1 = (short) (lat * (LONGITUDE_STEPS + 1));
			short a2 = (short) (a1 + LONGITUDE_STEPS + 1);
			for (short lng = 0; lng < LONGITUDE_STEPS; ++lng, ++a1, ++a2) {
				sphereIndices[index++] = a1;
				sphereIndices[index++] = (short) (a1 + 1);
				sphereIndices[index++] = a2;
				sphereIndices[index++] = a2;
				sphereIndices[index++] = (short) (a1 + 1);
				sphereIndices[index++] = (short) (a2 + 1);
			}
		}
		
		return sphereIndices;
	}
	
	@Override
	protected void prepare() {
		if (sphereVertices == null || sphereIndices == null) {
			return;
		}
		
		/** テクスチャ、UV、頂点、色をシェーダー用のバッファにセットする */
		if (renderer != null) {
			renderer.applyTexture("u_Tex", texture);
		}
		// The attribute pointers below are set while sphereVertices is bound, and doDraw unbinds
		// it only after drawing, so prepare must run before doDraw in each frame.
		sphereVertices.bind();
		if (renderer != null) {
			renderer.setUVBufferAttribute("a_UV", 2, SPHERE_BUFFER_STRIDE, TEXTURE_PARAM_OFFSET);
		}
		if (renderer != null) {
			renderer.setVertexBufferAttibute("a_Position", 3, SPHERE_BUFFER_STRIDE, 0);
		}
		if (renderer != null) {
			renderer.setColorBufferAttibute("a_Color", 4, SPHERE_BUFFER_STRIDE, COLOR_PARAM_OFFSET);
		}
	}
	
	/**
	 * 描画
	 *
	 * @param pWidth viewのwidth
	 * @param pHeight viewのheight
	 * @param mMatrix sphereのmatrix
	 * @param vpMatrix 射影空間行列(view,projection)
	 */
	@Override
	protected void doDraw(final int pWidth, final int pHeight, final float[] mMatrix, final float[] vpMatrix) {
		if (sphereVertices == null || sphereIndices == null) {
			return;
		}
		/** 方向に応じて回転 */
		Matrix.rotateM(mMatrix, 0, (float) -elevationAngle, 1f, 0f, 0f);
		// Both rotations multiply into the caller's mMatrix in place, in degrees: first about x by
		// the negated elevation, then about z by the horizontal angle.
		Matrix.rotateM(mMatrix, 0, (float) horizontalAngle, 0f, 0f, 1f);
		
		// 適応
		if (renderer != null) {
			updateMatrix(renderer, mMatrix, vpMatrix); // float[] mMatrix, vpMatrix
		}
		/** 球内側の面のみ描画向け */
		GLES20.glCullFace(GLES20.GL_FRONT);
		GLES20.glEnable(GLES20.GL_CULL_FACE);
		
		// 適応
		if (renderer != null) {
			renderer.resize(pWidth, pHeight);
		}
		
		// 描画
		sphereIndices.bind();
		sphereIndices.drawTriangles();
		sphereIndices.unbind();
		sphereVertices.unbind();
	}
	
	@Override
	public void setTiltAngle(double elevationAngle, double horizontalAngle) {
		this.elevationAngle = elevationAngle;
		this.horizontalAngle = horizontalAngle;
	}
	
	public Vector3 getPos(int pWidth, int pHeight, int touchX, int touchY, double touchRange) {
		// OpenGLで描画開始時のカメラ位置が原点(0, 0, 0)にある場合、projectionで設定した錘をz=1で断ち切った平面に投影される
		// 平面の大きさはaspect ratio(w/h)と視野角で表現される

		double aspectRatio = ((double) pWidth / pHeight) * (4d);
		// For a 1000×500 view with touchRange π/2 and a touch at (250, 0): aspectRatio is 8 and
		// sectionView is 1. The projected point is then x = 2, y = 0, and the result is (1, 0, 0).
		double sectionView = Math.tan(touchRange / 2d);
		
		// 中心からの相対の投影点を算出後、正規化
		double relativeVirtureProjX = (aspectRatio * sectionView / pWidth) * (touchX);
		double relativeVirtureProjY = (4d * sectionView / pHeight) * (touchY);
		
		// 正規化後、投影された仮想点から薄い膜が原点からせん断された平面がz=1にあるとき、(x, y)と直交する点のxyzは連立方程式を満たす
		double posX = (4 * relativeVirtureProjX) / (relativeVirtureProjX * relativeVirtureProjX + relativeVirtureProjY * relativeVirtureProjY + 4);
		// Together with posZ this yields (4x, 4y, 4 - x² - y²) / (x² + y² + 4), whose length is 1.
		// posY and posZ divide by x, so touchX = 0 gives NaN there.
		double posY = (relativeVirtureProjY / relativeVirtureProjX) * posX;
		double posZ = (posX / relativeVirtureProjX) * 2d - 1;
		
		return new Vector3(posX, posY, posZ);
	}
	
	@Override
	public void release() {
		// The buffers are nulled after closing, so a repeated release skips them and prepare and
		// doDraw return early.
		super.release();
		if (sphereIndices != null) {
			sphereIndices.close();
			sphereIndices = null;
		}
		if (sphereVertices != null) {
			sphereVertices.close();
			sphereVertices = null;
		}
		texture = null;
		renderer = null;
	}
}
