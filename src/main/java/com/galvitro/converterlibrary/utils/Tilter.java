/*
 * Draws an equirectangular image rotated on the sphere: a full-screen quad is rasterised, and for
 * each output pixel the fragment shader turns its texcoord into a unit direction, rotates it by
 * the `tilt` uniform matrix and samples the source texture at the rotated direction's longitude
 * and latitude. Each constructor compiles the program and resolves all attribute and uniform
 * locations, throwing a RuntimeException if any step fails, so it must run where a GL context is
 * current. The tilt(Texture, Vector3, double) path builds the matrix from a tilt axis and yaw,
 * choosing a builder by isDual and mVideoTopBottomCorrection. tilt(Texture, int) builds it from
 * per-frame quaternion data and carries a smoothed yaw in mDeltaYaw from one call to the next.
 * release() deletes the program when drawing is done.
 */
package com.galvitro.converterlibrary.utils;

import android.opengl.GLES20;

import com.galvitro.providerlibrary.common.values.VideoTopBottomCorrection;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import timber.log.Timber;

/**
 * 正距円筒画像を傾き補正して描画するクラス
 */
public class Tilter {

    private static final int FLOAT_SIZE_BYTES = 4;
    /**
     * Each vertex is five floats (X, Y, Z, U, V), so the stride is 5 * 4 = 20 bytes.
     */
    private static final int TRIANGLE_VERTICES_DATA_STRIDE_BYTES = 5 * FLOAT_SIZE_BYTES;
    private static final int TRIANGLE_VERTICES_DATA_POS_OFFSET = 0;
    /**
     * Offsets count floats, not bytes, because they are applied with FloatBuffer.position(): UV
     * starts after the three position floats.
     */
    private static final int TRIANGLE_VERTICES_DATA_UV_OFFSET = 3;
    /**
     * Latitude runs from +π/2 at v_texcoord.y = 0 down to -π/2 at y = 1, and longitude from 0 to
     * 2π across x. p.y is clamped so that rounding just past ±1 cannot make asin return NaN, and
     * mod folds atan's -π..π result into 0..1. Example with an identity matrix: texcoord (0.25,
     * 0.5) gives theta0 = 0, phi0 = π/2, p = (0, 0, 1), so q = (0.25, 0.5), the same texel.
     */
    private static final String TILT_FRAG_SHADER =
            "varying highp vec2 v_texcoord;\n" +
                    "uniform sampler2D tex;\n" +
                    "uniform highp mat3 tilt;\n" +
                    "const highp float M_PI = 3.14159265358979;\n" +
                    "const highp float M_PI2 = M_PI / 2.0;\n" +
                    "const highp float M_2PI = M_PI * 2.0;\n" +
                    "void main() {\n" +
                    "  highp float theta0 = M_PI2 - M_PI * v_texcoord.y;\n" +
                    "  highp float phi0 = M_2PI * v_texcoord.x;\n" +
                    "  highp float cosTheta = cos(theta0);\n" +
                    "  highp vec3 p = tilt * vec3(cosTheta * cos(phi0), sin(theta0), cosTheta * sin(phi0));\n" +
                    "  if (p.y > 1.0) p.y = 1.0;\n" +
                    "  if (p.y < -1.0) p.y = -1.0;\n" +
                    "  highp float theta = asin(p.y);\n" +
                    "  highp float phi = atan(p.z, p.x);\n" +
                    "  highp vec2 q = vec2(mod(phi / M_2PI, 1.0), 0.5 - theta / M_PI);\n" +
                    "  gl_FragColor = texture2D(tex, q);\n" +
                    "}\n";
    /**
     * Same spherical remap as the RGB shader. Each sample is then converted to RGB with r used as
     * luma, g as the blue-difference chroma and b as the red-difference chroma, both centred on
     * 0.5.
     */
    private static final String YUV_TILT_FRAG_SHADER =
            "varying highp vec2 v_texcoord;\n" +
                    "uniform sampler2D tex;\n" +
                    "uniform highp mat3 tilt;\n" +
                    "const highp float M_PI = 3.14159265358979;\n" +
                    "const highp float M_PI2 = M_PI / 2.0;\n" +
                    "const highp float M_2PI = M_PI * 2.0;\n" +
                    "highp vec4 yvu2rgb(highp vec4 yvu) {\n" +
                    "  lowp float u = yvu.g - 0.5;\n" +
                    "  lowp float v = yvu.b - 0.5;\n" +
                    "  lowp float red = yvu.r + 1.40200 * v;\n" +
                    "  lowp float green = yvu.r - 0.34414 * u - 0.71414 * v;\n" +
                    "  lowp float blue = yvu.r + 1.77200 * u;\n" +
                    "  return vec4(red, green, blue, 1.0);\n" +
                    "}" +
                    "void main() {\n" +
                    "  highp float theta0 = M_PI2 - M_PI * v_texcoord.y;\n" +
                    "  highp float phi0 = M_2PI * v_texcoord.x;\n" +
                    "  highp float cosTheta = cos(theta0);\n" +
                    "  highp vec3 p = tilt * vec3(cosTheta * cos(phi0), sin(theta0), cosTheta * sin(phi0));\n" +
                    "  if (p.y > 1.0) p.y = 1.0;\n" +
                    "  if (p.y < -1.0) p.y = -1.0;\n" +
                    "  highp float theta = asin(p.y);\n" +
                    "  highp float phi = atan(p.z, p.x);\n" +
                    "  highp vec2 q = vec2(mod(phi / M_2PI, 1.0), 0.5 - theta / M_PI);\n" +
                    "  gl_FragColor = yvu2rgb(texture2D(tex, q));\n" +
                    "}\n";

    /**
     * Passes positions through unchanged, so the quad's -1..1 corners fill the whole viewport.
     * Only x and y of the texcoord attribute are used.
     */
    private static final String TILT_VERTEX_SHADER =
            "attribute vec4 aPosition;\n" +
                    "attribute vec4 aTexcoord;\n" +
                    "varying vec2 v_texcoord;\n" +
                    "void main() {\n" +
                    "  gl_Position = aPosition;\n" +
                    "  v_texcoord = vec2(aTexcoord.x, aTexcoord.y);\n" +
                    "}\n";
    /**
     * These strings must match the identifiers in the shader sources. A name that is missing from
     * the linked program gives location -1, and the constructors then throw.
     */
    private static final String VSH_POSITION = "aPosition";
    private static final String VSH_TEXCOORD = "aTexcoord";
    private static final String FSH_TEXTURE = "tex";
    private static final String FSH_TILT = "tilt";

    /**
     * Weight curve used by getWeighted: weight T2LY applies below an angle difference of T2LX and
     * weight T2HY above T2HX, with a linear blend between the two.
     */
    private static final double T2LY = 0.95;
    private static final double T2HY = 0.9025;
    private static final double T2LX = 0.17453292519943295; // 10°
    private static final double T2HX = 0.5235987755982988; // 30°
    /**
     * Four vertices in triangle-strip order (bottom-left, bottom-right, top-left, top-right) form
     * two triangles covering clip space. UV (0,0) sits at the bottom-left corner.
     */
    private final float mTriangleVerticesData[] = {
            // X, Y, Z, U, V
            -1.0f, -1.0f, 0, 0.f, 0.f,
            1.0f, -1.0f, 0, 1.f, 0.f,
            -1.0f, 1.0f, 0, 0.f, 1.f,
            1.0f, 1.0f, 0, 1.f, 1.f,
    };
    /**
     * Direct, native-order buffer, because GL reads the vertex data straight from native memory.
     * Its position is moved during each tilt call.
     */
    private FloatBuffer mTriangleVertices;
    private float[] mTiltMatrix = new float[9];
    private int mProgram;
    private int maPositionHandle;
    private int maTextureCoordHandle;
    private int mTextureHandler;
    private int mTiltMatrixHandle;
    /**
     * Accumulated yaw correction shared between successive tilt(Texture, int) calls. Frame 0
     * resets it, so frames must be drawn in order for the smoothing to hold.
     */
    private double mDeltaYaw;
    private boolean isReverseVdst = false;
    private boolean isDual = false;
    /**
     * Only the quaternion constructor sets this, and tilt(Texture, int) reads it.
     */
    private QuaternionSensorData mQuaternionData;
    /**
     * Left null by the quaternion constructor, so the matrix builders then take their non-APPLY
     * branches.
     */
    private VideoTopBottomCorrection mVideoTopBottomCorrection;

    /**
     * コンストラクタ
     *
     * @param quaternionData クォータニオンのデータ
     */
    public Tilter(QuaternionSensorData quaternionData) {
        mQuaternionData = quaternionData;
        mProgram = GLESUtils.createProgram(TILT_VERTEX_SHADER, TILT_FRAG_SHADER);
        // createProgram signals failure by returning 0.
        if (mProgram == 0) {
            throw new RuntimeException("failed creating program");
        }

        // 20 floats * 4 bytes = 80 bytes. position(0) is needed after put because put leaves the
        // position at the end of the data.
        mTriangleVertices = ByteBuffer.allocateDirect(
                mTriangleVerticesData.length * FLOAT_SIZE_BYTES).order(
                ByteOrder.nativeOrder()).asFloatBuffer();
        mTriangleVertices.put(mTriangleVerticesData).position(0);

        maPositionHandle = GLES20.glGetAttribLocation(mProgram, VSH_POSITION);
        GLESUtils.checkGlError("glGetAttribLocation aPosition");
        if (maPositionHandle == -1) {
            throw new RuntimeException("Could not get attrib location for aPosition");
        }
        maTextureCoordHandle = GLES20.glGetAttribLocation(mProgram, VSH_TEXCOORD);
        GLESUtils.checkGlError("glGetAttribLocation aTextureCoord");
        if (maTextureCoordHandle == -1) {
            throw new RuntimeException("Could not get attrib location for aTextureCoord");
        }
        mTextureHandler = GLES20.glGetUniformLocation(mProgram, FSH_TEXTURE);
        GLESUtils.checkGlError("glGetUniformLocation mTextureHandler");
        if (mTextureHandler == -1) {
            throw new RuntimeException("Could not get attrib location for mTextureHandler");
        }
        mTiltMatrixHandle = GLES20.glGetUniformLocation(mProgram, FSH_TILT);
        GLESUtils.checkGlError("glGetUniformLocation mTiltMatrixHandle");
        if (mTiltMatrixHandle == -1) {
            throw new RuntimeException("Could not get attrib location for mTiltMatrix");
        }
    }

    /**
     * コンストラクタ
     *
     * @param isReverseVdst        video_dstSurfaceが裏/表かどうか
     * @param isYuv                テクスチャをyvuからRGBに変換するかどうか
     * @param isDual               デュアルかどうか
     * @param videoTopBottomCorrection video_topBottomCorrection
     */
    public Tilter(boolean isReverseVdst, boolean isYuv, boolean isDual, VideoTopBottomCorrection videoTopBottomCorrection) {
        this.isReverseVdst = isReverseVdst;
        this.isDual = isDual;
        this.mVideoTopBottomCorrection = videoTopBottomCorrection;
        // isYuv only selects the fragment shader; the vertex shader, uniforms and attributes are
        // the same for both.
        if (isYuv) {
            mProgram = GLESUtils.createProgram(TILT_VERTEX_SHADER, YUV_TILT_FRAG_SHADER);
        } else {
            mProgram = GLESUtils.createProgram(TILT_VERTEX_SHADER, TILT_FRAG_SHADER);
        }

        if (mProgram == 0) {
            throw new RuntimeException("failed creating program");
        }

        mTriangleVertices = ByteBuffer.allocateDirect(
                mTriangleVerticesData.length * FLOAT_SIZE_BYTES).order(
                ByteOrder.nativeOrder()).asFloatBuffer();
        mTriangleVertices.put(mTriangleVerticesData).position(0);

        maPositionHandle = GLES20.glGetAttribLocation(mProgram, VSH_POSITION);
        GLESUtils.checkGlError("glGetAttribLocation aPosition");
        if (maPositionHandle == -1) {
            throw new RuntimeException("Could not get attrib location for aPosition");
        }
        maTextureCoordHandle = GLES20.glGetAttribLocation(mProgram, VSH_TEXCOORD);
        GLESUtils.checkGlError("glGetAttribLocation aTextureCoord");
        if (maTextureCoordHandle == -1) {
            throw new RuntimeException("Could not get attrib location for aTextureCoord");
        }
        mTextureHandler = GLES20.glGetUniformLocation(mProgram, FSH_TEXTURE);
        GLESUtils.checkGlError("glGetUniformLocation mTextureHandler");
        if (mTextureHandler == -1) {
            throw new RuntimeException("Could not get attrib location for mTextureHandler");
        }
        mTiltMatrixHandle = GLES20.glGetUniformLocation(mProgram, FSH_TILT);
        GLESUtils.checkGlError("glGetUniformLocation mTiltMatrixHandle");
        if (mTiltMatrixHandle == -1) {
            throw new RuntimeException("Could not get attrib location for mTiltMatrix");
        }
    }

    public int getProgram() {
        return mProgram;
    }

    /**
     * The attribute and uniform locations are not looked up again here, so a program set here is
     * drawn with the locations found in the constructor.
     */
    public void setProgram(int mProgram) {
        this.mProgram = mProgram;
    }

    /**
     * GLのprogramを削除
     */
    public void release() {
        // Only the GL program is deleted; the vertex buffer lives in Java memory.
        GLES20.glDeleteProgram(mProgram);
    }

    /**
     * 傾き軸とyaw角で補正して描画するtiltメソッド
     *
     * @param textureObject テクスチャ
     * @param tiltAxis      傾き軸 (nullの場合は傾き補正なし)
     * @param originalYaw   補正角度 (ラジアン)
     */
    public void tilt(final Texture textureObject, Vector3 tiltAxis, double originalYaw) {
        // Order per call: clear, bind the program, set the sampler unit and both vertex pointers,
        // upload the matrix, draw. A null tiltAxis uses only the yaw; otherwise isDual picks which
        // axis builder is used.
        Timber.d("start to tilt");
        GLES20.glClearColor(0.0f, 1.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glUseProgram(mProgram);
        GLESUtils.checkGlError("glUseProgram");

        // テクスチャのサンプラー
        GLES20.glUniform1i(mTextureHandler, textureObject.getSamplerId());
        GLESUtils.checkGlError("glUniform1i tex");

        // glVertexAttribPointer with a Buffer reads from its current position. The previous call
        // left it at the UV offset, so it is reset to 0 first.
        mTriangleVertices.position(TRIANGLE_VERTICES_DATA_POS_OFFSET);
        GLES20.glVertexAttribPointer(maPositionHandle, 3, GLES20.GL_FLOAT, false,
                TRIANGLE_VERTICES_DATA_STRIDE_BYTES, mTriangleVertices);
        GLESUtils.checkGlError("glVertexAttribPointer maPosition");
        GLES20.glEnableVertexAttribArray(maPositionHandle);
        GLESUtils.checkGlError("glEnableVertexAttribArray maPositionHandle");
        mTriangleVertices.position(TRIANGLE_VERTICES_DATA_UV_OFFSET);
        GLES20.glVertexAttribPointer(maTextureCoordHandle, 2, GLES20.GL_FLOAT, false,
                TRIANGLE_VERTICES_DATA_STRIDE_BYTES, mTriangleVertices);
        GLESUtils.checkGlError("glVertexAttribPointer maTextureHandle");
        GLES20.glEnableVertexAttribArray(maTextureCoordHandle);
        GLESUtils.checkGlError("glEnableVertexAttribArray maTextureCoordHandle");

        Matrix3 mat;
        if (tiltAxis != null) {
            if (isDual) {
                mat = tiltMatrix0WithAxis_shiftedN180(tiltAxis, originalYaw);
            } else {
                mat = tiltMatrix0WithAxisShiftedN180InputEqui(tiltAxis, originalYaw);
            }
        } else {
            mat = identity_shiftedN180(originalYaw);
        }
        // The matrix is uploaded with transpose false, so toFloatForUniform must already give the
        // layout GL expects.
        FloatBuffer mBuffer = GLESUtils.makeFloatBuffer(mat.toFloatForUniform());
        GLES20.glUniformMatrix3fv(mTiltMatrixHandle, 1, false, mBuffer);

        // draw
        Timber.d("draw!");
        // Four strip vertices give the two triangles of the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLESUtils.checkGlError("glDrawArrays");
        // glFinish blocks until the GPU has finished, so the rendered frame is complete when this
        // method returns.
        GLES20.glFinish();
        Timber.d("Tilter drawed!");

    }

    /**
     * frame毎の補正をするメソッド
     *
     * @param textureObject テクスチャ
     * @param frameIndex    フレームインデックス
     */
    public void tilt(Texture textureObject, int frameIndex) {
        Timber.d("start to tilt");
        GLES20.glClearColor(0.0f, 1.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glUseProgram(mProgram);
        GLESUtils.checkGlError("glUseProgram");

        // テクスチャのサンプラー
        GLES20.glUniform1i(mTextureHandler, textureObject.getSamplerId());
        GLESUtils.checkGlError("glUniform1i tex");

        mTriangleVertices.position(TRIANGLE_VERTICES_DATA_POS_OFFSET);
        GLES20.glVertexAttribPointer(maPositionHandle, 3, GLES20.GL_FLOAT, false,
                TRIANGLE_VERTICES_DATA_STRIDE_BYTES, mTriangleVertices);
        GLESUtils.checkGlError("glVertexAttribPointer maPosition");
        GLES20.glEnableVertexAttribArray(maPositionHandle);
        GLESUtils.checkGlError("glEnableVertexAttribArray maPositionHandle");
        mTriangleVertices.position(TRIANGLE_VERTICES_DATA_UV_OFFSET);
        GLES20.glVertexAttribPointer(maTextureCoordHandle, 2, GLES20.GL_FLOAT, false,
                TRIANGLE_VERTICES_DATA_STRIDE_BYTES, mTriangleVertices);
        GLESUtils.checkGlError("glVertexAttribPointer maTextureHandle");
        GLES20.glEnableVertexAttribArray(maTextureCoordHandle);
        GLESUtils.checkGlError("glEnableVertexAttribArray maTextureCoordHandle");

        // getData is indexed by frame. Frame 0 and the last frame (no next entry) skip smoothing.
        float[] matrix = mQuaternionData.getData(frameIndex).toMatrixf();
        Matrix3 mat = new Matrix3(matrix);
        Matrix3 m_corr;
        // At frame 0, getCurrentMatrix sets mDeltaYaw to this frame's own yaw, seeding the
        // smoothing that later frames apply.
        if (frameIndex == 0) {
            m_corr = getCurrentMatrix(mat);
        } else {
            Matrix3 m_cur = mat.multi2();
            QuaternionData dataPre = mQuaternionData.getData(frameIndex - 1);
            // A null next entry is taken as the end of the data. The previous entry is not
            // null-checked, so any index above 0 needs data at index - 1.
            QuaternionData dataNxt = mQuaternionData.getData(frameIndex + 1);

            if (dataNxt != null) {
                Matrix3 M_3 = new Matrix3(dataPre.toMatrixf());
                Matrix3 M_4 = new Matrix3(dataNxt.toMatrixf());

                // The Z component of multi5() is used as the yaw angle of the current, previous
                // and next frames.
                double a = mat.multi5().getZ();
                double a_p = M_3.multi5().getZ();
                double a_n = M_4.multi5().getZ();

                // With alpha 0.5, the ideal yaw is the midpoint between the previous and next yaw
                // along the shorter arc.
                double alpha = 0.5;
                double a_ideal = interpolationByEulerAng(a_p, a_n, alpha);

                // Example: mDeltaYaw 0, measured a 0.05 rad (under 10°, weight 0.95) and ideal 0.1
                // rad give d_ang = 0.05 * 0.1 = 0.005. The accumulated yaw therefore moves 5% of
                // the way toward the ideal.
                double d_ang = getWeighted(mDeltaYaw, a, a_ideal);

                mDeltaYaw = mDeltaYaw + d_ang;

                m_corr = m_cur.multi(Matrix3.rotateYaw(-mDeltaYaw));
            } else {
                // With no next frame, yaw is snapped to the measured value instead of smoothed.
                m_corr = getCurrentMatrix(mat);
            }
        }

        FloatBuffer mBuffer = GLESUtils.makeFloatBuffer(m_corr.toFloatForUniform());
        GLES20.glUniformMatrix3fv(mTiltMatrixHandle, 1, false, mBuffer);

        // draw
        Timber.d("draw!");
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLESUtils.checkGlError("glDrawArrays");
        GLES20.glFinish();
        Timber.d("Tilter drawed!");

    }

    /**
     * Besides building the matrix, this overwrites mDeltaYaw with the measured yaw, discarding any
     * accumulated smoothing.
     */
    private Matrix3 getCurrentMatrix(Matrix3 mat) {
        Matrix3 m_cur = mat.multi2();
        mDeltaYaw = mat.multi5().getZ();
        return m_cur.multi(Matrix3.rotateYaw(-mDeltaYaw));
    }

    /**
     * Returns the step to add to the expected yaw: a fraction (1 - weight) of the wrapped
     * difference between expect and ideal. The weight depends on how far actual is from expect, so
     * a larger measured jump gives a slightly larger step. The method is pure and static, with no
     * instance state.
     */
    public static double getWeighted(double expect, double actual, double ideal) {
        // 想定値と実測値の角度差を算出
        double d_ang_pre = deltaAng(expect, actual);
        double d_ang_ref = deltaAng(expect, ideal);

        // θ1,θ2,y1,y2を定義
        final double t1_y = T2LY;
        final double t2_y = T2HY;
        final double t1_x = T2LX;
        final double t2_x = T2HX;

        // Angles are compared in radians, as absolute values after wrapping.
        double theta = Math.abs(d_ang_pre);

        // weightを算出
        double weight;
        if (theta < t1_x) {
            weight = t1_y;
        } else if (theta > t2_x) {
            weight = t2_y;
        } else {
            // Linear blend between the two points: at theta = t1_x it gives t1_y, and at t2_x it
            // gives t2_y. At 20° (0.349 rad) it gives (0.9025 + 0.95) / 2 = 0.92625, so the step
            // becomes 0.07375 of the difference.
            weight =((theta-t1_x)*t2_y + (t2_x-theta)*t1_y) / (t2_x - t1_x);
        }

        // 加重平均をとり角度補正を実行
        return (1 - weight) * d_ang_ref;
    }

    private Vector3 QtoE(QuaternionData d) {
        double k = 2.0;

        // roll (x-axis rotation)
        double sinr_cosp = k * (d.getW() * d.getX() + d.getY() * d.getZ());
        double cosr_cosp = 1 - k * (d.getX() * d.getX() + d.getY() * d.getY());
        double roll = StrictMath.atan2(sinr_cosp, cosr_cosp);

        // pitch (y-axis rotation)
        double sinp = k * (d.getW() * d.getY() - d.getZ() * d.getX());
        double pitch;
        if (Math.abs(sinp) >= 1) {
            pitch = StrictMath.copySign(Math.PI / 2, sinp); // use 90 degrees if out of range
        } else {
            pitch = StrictMath.asin(sinp);
        }

        // yaw (z-axis rotation)
        double siny_cosp = k * (d.getW() * d.getZ() + d.getX() * d.getY());
        double cosy_cosp = 1 - k * (d.getY() * d.getY() + d.getZ() * d.getZ());
        double yaw = StrictMath.atan2(siny_cosp, cosy_cosp);

        return new Vector3(roll, pitch, yaw);
    }

    /**
     * The difference is wrapped into [-π, π) with floor, so it works for any size of gap. Example:
     * a_p = 3.0, a_n = -3.0 gives d = 0.283, and the result is 3.0 + 0.1416 ≈ π, the midpoint
     * across the ±π seam rather than 0. The result itself is not wrapped and may exceed π.
     */
    public static double interpolationByEulerAng(double a_p, double a_n, double alpha) {
        // 前後の角度を-π～πに正規化した差分で補間
        final double pi = Math.PI;

        double d = a_n - a_p + pi;
        d -= pi * 2 * (Math.floor(d / (pi * 2)));
        d -= pi;

        return a_p + alpha * d;
    }

    // get delta angle
    private static double deltaAng(double angle1, double angle2) {
        double d = angle2 - angle1;
        double pi = Math.PI;

        if (d > pi) {
            d -= 2 * pi;
        } else if (d < -pi) {
            d += 2 * pi;
        }
        return d;
    }

    /**
     * Builds the axis–angle (Rodrigues) rotation that turns the remapped axis1 onto axis2,
     * rotating about their normalised cross product v. A zero-length axis1, or axis1 parallel or
     * antiparallel to axis2, returns the identity. sinVal comes from a length, so it is never
     * negative, and the angle lies in 0..π.
     */
    private Matrix3 tiltMatrix0WithAxis(Vector3 axis1, Vector3 axis2) {
        if (axis1.length() <= 0.0) {
            return Matrix3.identity();
        }
        // The components are reordered as (-z, y, x) into a new vector, so the caller's vector is
        // left unchanged. For example, (0, 0, -1) becomes (1, 0, 0).
        axis1 = new Vector3(-axis1.getZ(), axis1.getY(), axis1.getX());

        Vector3 u = axis1.divide(axis1.length());
        Vector3 cross = u.cross(axis2);
        if (cross.length() <= 0.0) {
            return Matrix3.identity();
        }
        Vector3 v = cross.divide(cross.length());

        double cosVal = u.dot(axis2) / (u.length() * axis2.length());
        double sinVal = u.cross(axis2).length() / (u.length() * axis2.length());
        return new Matrix3(
                v.getX() * v.getX() * (1.0 - cosVal) + cosVal,
                v.getX() * v.getY() * (1.0 - cosVal) - v.getZ() * sinVal,
                v.getZ() * v.getX() * (1.0 - cosVal) + v.getY() * sinVal,
                v.getX() * v.getY() * (1.0 - cosVal) + v.getZ() * sinVal,
                v.getY() * v.getY() * (1.0 - cosVal) + cosVal,
                v.getY() * v.getZ() * (1.0 - cosVal) - v.getX() * sinVal,
                v.getZ() * v.getX() * (1.0 - cosVal) - v.getY() * sinVal,
                v.getY() * v.getZ() * (1.0 - cosVal) + v.getX() * sinVal,
                v.getZ() * v.getZ() * (1.0 - cosVal) + cosVal);
    }

    /**
     * isReverseVdst chooses the target up direction: -Y directly, or +Y followed by a half-turn
     * roll.
     */
    private Matrix3 tiltMatrix0WithAxis(Vector3 axis) {
        if (isReverseVdst) {
            return tiltMatrix0WithAxis(axis, new Vector3(0, -1, 0));
        } else {
            return tiltMatrix0WithAxis(axis, new Vector3(0, 1, 0)).multi(Matrix3.rotateRoll(Math.PI));
        }
    }

    /**
     * Only the APPLY and APPLY_FIXED_DIRECTION modes apply the yaw, and it is applied before the
     * tilt. Both branches then prepend a -π/2 roll.
     */
    private Matrix3 tiltMatrix0WithAxis_shiftedN180(Vector3 axis, double yaw) {
        Matrix3 result = null;

        if (mVideoTopBottomCorrection == VideoTopBottomCorrection.APPLY ||
                mVideoTopBottomCorrection == VideoTopBottomCorrection.APPLY_FIXED_DIRECTION) {
            result = Matrix3.rotateYaw(-yaw);
            result = tiltMatrix0WithAxis(axis).multi(result);
            result = Matrix3.rotateRoll(-Math.PI / 2).multi(result);
        } else {
            result = tiltMatrix0WithAxis(axis);
            result = Matrix3.rotateRoll(-Math.PI / 2).multi(result);
        }

        return result;
    }

    /**
     * With no tilt axis, the base is a +π/2 roll. In the APPLY modes the yaw is added through
     * rotatePitch(-yaw) on the left.
     */
    private Matrix3 identity_shiftedN180(double yaw) {
        Matrix3 result = null;

        if (mVideoTopBottomCorrection == VideoTopBottomCorrection.APPLY ||
                mVideoTopBottomCorrection == VideoTopBottomCorrection.APPLY_FIXED_DIRECTION) {

            result = Matrix3.rotateRoll(Math.PI / 2);
            result = Matrix3.rotatePitch(-yaw).multi(result);
        } else {
            result = Matrix3.rotateRoll(Math.PI / 2);
        }

        return result;
    }

    /**
     * Starts from a fixed rotation built from axis (0, 0, -1), which the remap turns into (1, 0,
     * 0) before it is rotated onto the up direction. Then the input axis tilt and, in the APPLY
     * modes, the yaw are multiplied on the right. A -π/2 roll on the left finishes the matrix.
     */
    private Matrix3 tiltMatrix0WithAxisShiftedN180InputEqui(Vector3 axis, double yaw) {
        Matrix3 result;
        Matrix3 part = tiltMatrix0WithAxis(new Vector3(0, 0, -1));

        if (mVideoTopBottomCorrection == VideoTopBottomCorrection.APPLY ||
                mVideoTopBottomCorrection == VideoTopBottomCorrection.APPLY_FIXED_DIRECTION) {
            part = part.multi(tiltMatrix0WithAxis(axis));
            part = part.multi(Matrix3.rotateYaw(-yaw));
        } else {
            part = part.multi(tiltMatrix0WithAxis(axis));
        }
        result = Matrix3.rotateRoll(-Math.PI / 2).multi(part);

        return result;
    }
}
