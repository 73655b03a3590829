package com.welnetec.theta.opengl.object;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.welnetec.theta.opengl.OpenGLRenderer;
import com.galvitro.spherelibrary.common.Texture;

import java.nio.ByteBuffer;

abstract public class BaseObject {
    /** 物体タイプ：スフィア */
    public static final int OBJECT_TYPE_SPHERE = 0;
    /** 物体タイプ：スタンプ */
    public static final int OBJECT_TYPE_STAMP = 1;
    /** 物体タイプ：背景 */
    public static final int OBJECT_TYPE_BACKGROUND = 2;
    /** 物体タイプ：ライン */
    public static final int OBJECT_TYPE_LINE = 3;
    /** 物体タイプ：ビルボード */
    public static final int OBJECT_TYPE_BILLBOARD = 4;
    /** 物体タイプ：サムネイル */
    public static final int OBJECT_TYPE_THUMBNAIL = 5;

    // 頂点情報の要素サイズ（X・Y・Z）
    protected static final int VERTEX_PARAM_SIZE = 3;
    // 色情報の要素サイズ（R・G・B・A）
    protected static final int COLOR_PARAM_SIZE = 4;
    // テクスチャ座標情報の要素サイズ（U・V）
    protected static final int TEXTURE_PARAM_SIZE = 2;
    // インデックス情報の要素サイズ
    protected static final int INDEX_PARAM_SIZE = 6;

    // オブジェクトサイズ
    protected static final float MODEL_WIDTH = 0.5773f;
    protected static final float MODEL_HEIGHT = 0.5773f;

    // テクスチャ画像
    protected Texture texture;

    /**
     * テクスチャ生成.
     *
     * @param image テクスチャ画像
     * @param index テクスチャユニット
     * @return 生成したテクスチャ
     */
    protected Texture createTexture(Bitmap image, int index) {
        return new Texture(image, index,
                GLES20.GL_LINEAR, GLES20.GL_LINEAR);
    }
    /**
     * テクスチャ更新（置き換え）.
     *
     * @param image 新規テクスチャ画像
     * @return 更新したテクスチャ
     */
    public Texture changeTexture(Bitmap image) {
        texture.release();
        // Order matters: release() runs first, then the old texture's unit is read so the new
        // texture keeps the same unit.
        texture = createTexture(image, GLES20.GL_TEXTURE0 + texture.getSamplerId());
        return texture;
    }

    /**
     * 行列更新.
     * @param renderer レンダラ
     * @param modelMatrix モデル行列
     * @param projectionMatrix 射影行列
     */
    public void updateMatrix(OpenGLRenderer renderer, float[] modelMatrix, float[] projectionMatrix) {

        if (renderer != null) {

            renderer.applyModelMatrix(modelMatrix);
            renderer.applyProjectionMatrix(projectionMatrix);
        }
    }
    /**
     * 描画.
     * @param modelMatrix モデル行列
     */
    public void draw(int tileIndexU, int tileIndexV, float[] modelMatrix, float[] projectionMatrix) {
        // prepare() must bind buffers and attributes before doDraw issues the draw call.
        prepare();

        doDraw( tileIndexU, tileIndexV, modelMatrix, projectionMatrix);
    }
    /**
     * VertexBufferの準備
     */
    abstract protected void prepare();
    /**
     * 無効化.
     */
    public void release() {
    }
    /* **
     * 角度設定.
     * @param azimuthalAngle 水平方向角度
     * @param polarAngle 仰角
     */
    abstract public void setTiltAngle(double azimuthalAngle, double polarAngle);
    /**
     * 本体描画
     * @param modelMatrix モデル行列
     * @param projectionMatrix 射影行列
     */
    abstract protected void doDraw(int tileIndexU, int tileIndexV, float[] modelMatrix, float[] projectionMatrix);

    private Bitmap capturedImage;
    /**
     * 画面に描画したオブジェクトを画像としてキャプチャ
     * @param width キャプチャ画像の幅
     * @param height キャプチャ画像の高さ
     */
    protected void capture( int width, int height) {
        // Four bytes per RGBA pixel; width*height*4 can overflow int for very large sizes.
        byte[] array = new byte[width * height * 4];
        ByteBuffer buf = ByteBuffer.wrap(array);
        buf.position(0);
        // With a pack alignment of 4 and RGBA rows, rows are tightly packed, so the buffer size
        // matches exactly.
        GLES20.glPixelStorei(GLES20.GL_PACK_ALIGNMENT, 4);
        GLES20.glFlush();
        // glFinish waits until rendering has completed before the framebuffer is read.
        GLES20.glFinish();
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,
                buf);
        // glReadPixels returns rows bottom-up, so the bitmap is vertically flipped relative to
        // screen order.
        capturedImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        capturedImage.copyPixelsFromBuffer(buf);
        // The copy yields a mutable bitmap; the reference to the first, immutable one is dropped.
        capturedImage = capturedImage.copy(capturedImage.getConfig(), true);

    }
    public Bitmap getImage(){
        return capturedImage;
    }

    /**
     * 極座標系における水平方向角度（ラジアン）を算出.
     *
     * @param x 対象位置（X軸）
     * @param y 対象位置（Y軸）
     * @param z 対象位置（z軸）
     * @return 水平方向角度
     */
    public static double getHorizontalRadAngleInPolarSystem(double x, double y, double z) {
        // 半径
        double r = Math.sqrt(x * x + y * y + z * z);
        // 仰角（ラジアン）
        double polarRadAngle = getVerticallRadAngleInPolarSystem(x, y, z);
        // 水平方向角度（ラジアン）
        double azimuthalRadAngle;
        // For z > 0 the acos result (0..π) is used directly; otherwise the angle is mirrored to 2π
        // - acos, covering the full 0..2π range.
        if (z > 0) {
            // When polarRadAngle is 0 or π (a point on the Y axis) the divisor is 0, which gives
            // NaN or an out-of-range acos argument.
            azimuthalRadAngle = StrictMath.acos(x / (r * StrictMath.sin(polarRadAngle)));
        } else {
            azimuthalRadAngle = Math.PI - StrictMath.acos(x / (r * StrictMath.sin(polarRadAngle))) + Math.PI;
        }
        return azimuthalRadAngle;
    }

    /**
     * 極座標系における仰角（ラジアン）を算出.
     *
     * @param x 対象位置（X軸）
     * @param y 対象位置（Y軸）
     * @param z 対象位置（z軸）
     * @return 仰角
     */
    public static double getVerticallRadAngleInPolarSystem(double x, double y, double z) {
        // 半径
        double r = Math.sqrt(x * x + y * y + z * z);
        // 仰角（ラジアン）
        double polarRadAngle = StrictMath.acos(y / r);
        // Angle measured from the +Y axis, 0..π. r = 0 gives NaN.
        return polarRadAngle;
    }

}
