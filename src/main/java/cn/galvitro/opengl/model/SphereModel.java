package cn.galvitro.opengl.model;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import cn.galvitro.entity.Xmp;
import cn.galvitro.opengl.GLESutil;
import cn.galvitro.opengl.OpenGLException;
import cn.galvitro.opengl.ShaderProgram;
import cn.galvitro.opengl.SightPosition;
import cn.galvitro.opengl.VertexBufferObject;
import cn.galvitro.util.ImageUtility;
import cn.galvitro.util.XMPUtil;

import com.galvitro.thetaexiflibrary.ExifReadException;
import com.galvitro.thetaexiflibrary.ExifReader;
import com.galvitro.thetaexiflibrary.entity.OmniInfo;

import java.io.File;
import java.io.IOException;
import java.util.zip.DataFormatException;

/**
 * The type Sphere model.
 */
public class SphereModel extends BaseModel {

    /**
     * The constant FSH_FILE.
     */
    private static final String FSH_FILE = "sphereview.fsh";
    /**
     * The constant VSH_FILE.
     */
    private static final String VSH_FILE = "sphereview.vsh";

    /**
     * The constant staticLock.
     */
    private static Object staticLock = new Object();
    /**
     * The constant vertexShaderCode.
     */
    private static String vertexShaderCode;
    /**
     * The constant fragmentShaderCode.
     */
    private static String fragmentShaderCode;

    /**
     * The constant __DU.
     */
    private static final short __DU = 80;
    /**
     * The constant __DV.
     */
    private static final short __DV = 40;
    /**
     * The constant SPHERE_BUFFER_STRIDE (5 floats per vertex, in bytes).
     */
    private static final int SPHERE_BUFFER_STRIDE = 20;
    /**
     * The constant TEXTURE_PARAM_OFFSET (3 position floats, in bytes).
     */
    private static final int TEXTURE_PARAM_OFFSET = 12;

    /**
     * The Sphere vertices.
     */
    private final VertexBufferObject sphereVertices;
    /**
     * The Sphere indices.
     */
    private final VertexBufferObject sphereIndices;
    /**
     * The Elevation angle.
     */
    private double elevationAngle = 0.0;
    /**
     * The Horizontal angle.
     */
    private double horizontalAngle = 0.0;
    /**
     * The Sight position.
     */
    private SightPosition sightPosition;

    /**
     * Instantiates a new Sphere model.
     *
     * @param bitmap          the bitmap
     * @param elevationAngle  the elevation angle
     * @param horizontalAngle the horizontal angle
     * @throws IOException        the io exception
     * @throws OpenGLException the open gl exception
     */
    public SphereModel(final Bitmap bitmap, double elevationAngle, double horizontalAngle)
            throws IOException, OpenGLException {
        // Both buffers are built before the texture and shader, so a failure while loading shaders
        // still leaves these GL buffers allocated.
        this.sphereVertices = VertexBufferObject.newArray(sphereVertices());
        this.sphereIndices = VertexBufferObject.newUnsignedElementArray(sphereIndices());
        this.elevationAngle = elevationAngle;
        this.horizontalAngle = horizontalAngle;
        this.texture = createTexture(bitmap, GLES20.GL_TEXTURE0);


        // Shader sources are cached in static fields and read from disk only once per process. The
        // check is not under staticLock, so two models built at the same time may both load the
        // files.
        if (vertexShaderCode == null) {
            vertexShaderCode = GLESutil.loadShader(VSH_FILE);
        }
        if (fragmentShaderCode == null) {
            fragmentShaderCode = GLESutil.loadShader(FSH_FILE);
        }

        // The attribute and uniform names must match the identifiers declared in sphereview.vsh
        // and sphereview.fsh; prepare() looks them up by these same strings.
        shader = new ShaderProgram(vertexShaderCode, fragmentShaderCode);
        shader.enableAttribHandle("a_Position");
        shader.enableAttribHandle("a_UV");
        shader.enableUniformHandle("u_MMatrix");
        shader.enableUniformHandle("u_PMatrix");
        shader.enableUniformHandle("u_Tex");
        shader.enableUniformHandle("flip_vertical");
    }

    /**
     * Instantiates a new Sphere model.
     *
     * @param file        the file
     * @param sightPosition the sight position
     * @throws OpenGLException    the open gl exception
     * @throws IOException        the io exception
     * @throws DataFormatException the data format exception
     */
    public SphereModel(final File file, SightPosition sightPosition)
            throws OpenGLException, IOException, DataFormatException {
        this.sphereVertices = VertexBufferObject.newArray(sphereVertices());
        this.sphereIndices = VertexBufferObject.newUnsignedElementArray(sphereIndices());

        // Tilt is read before the texture is created. If the file has neither XMP nor Omni
        // metadata, both angles stay 0.0.
        extractionTiltData(file);
        // Only a 2:1 size passes the check in createResizeTexture, so 1024 by 512 is the
        // equirectangular size used here.
        createResizeTexture(file, 1024, 512);

        if (vertexShaderCode == null) {
            vertexShaderCode = GLESutil.loadShader(VSH_FILE);
        }
        if (fragmentShaderCode == null) {
            fragmentShaderCode = GLESutil.loadShader(FSH_FILE);
        }

        shader = new ShaderProgram(vertexShaderCode, fragmentShaderCode);
        shader.enableAttribHandle("a_Position");
        shader.enableAttribHandle("a_UV");
        shader.enableUniformHandle("u_MMatrix");
        shader.enableUniformHandle("u_PMatrix");
        shader.enableUniformHandle("u_Tex");
        shader.enableUniformHandle("flip_vertical");
        // sightPosition is assigned last. If any earlier step throws, the object is never
        // returned, so no caller sees a model without a sight position.
        this.sightPosition = sightPosition;
    }

    /**
     * Extraction tilt data.
     *
     * @param file the file
     */
    public void extractionTiltData(File file) {
        try {
            XMPUtil xmpUtil = new XMPUtil(file);

            Xmp xmp = xmpUtil.getXmp();
            // XMP takes priority. When XMP is present, its pitch and roll replace the angles even
            // if EXIF Omni data also exists.
            if (xmp != null) {
                this.elevationAngle = xmp.getPitchDegrees();
                this.horizontalAngle = xmp.getRollDegrees();
            } else {
                ExifReader reader = new ExifReader(file);
                OmniInfo omniInfo = reader.getOmniInfo();
                if (omniInfo != null) {
                    Double pitchDegree = omniInfo.getElevationAngle();
                    Double rollDegree = omniInfo.getHorizontalAngle();
                    // A null angle from the Omni info leaves the current value in place, so one
                    // axis can come from EXIF while the other keeps its default.
                    if (pitchDegree != null) {
                        this.elevationAngle = pitchDegree;
                    }
                    if (rollDegree != null) {
                        this.horizontalAngle = rollDegree;
                    }
                }
            }
        } catch (ExifReadException | IOException e) {
            /* NOP */
        }
    }

    /**
     * Create resize texture.
     *
     * @param file   the file
     * @param width  the width
     * @param height the height
     * @throws DataFormatException the data format exception
     */
    private void createResizeTexture(final File file, final int width, final int height)
            throws DataFormatException {

        // An unsupported format, or a width that is not exactly twice the height, is rejected
        // before any bitmap is decoded.
        if (!ImageUtility.checkImageFormat(file) || width != height * 2) {
            throw new DataFormatException();
        }

        Bitmap bitmap = ImageUtility.getResizedImage(file, width);
        this.texture = createTexture(bitmap, GLES20.GL_TEXTURE0);
        // The bitmap can be recycled right away because createTexture has already handed its
        // pixels to GL, and the texture keeps no use of the Bitmap.
        bitmap.recycle();
    }

    /**
     * Create capture data bitmap.
     *
     * @param imageSize the image size
     * @return the bitmap
     */
    public Bitmap createCaptureData(int imageSize) {

        // Capture flips the image, the pitch and the tilt, then undoes every change in reverse
        // order afterwards. Each step negates the current value, so the pairs must stay balanced
        // or the live view stays inverted.
        setFlipVertical(true);
        sightPosition.setPitch(-sightPosition.getPitch());
        // Setting the tilt to its own negation flips the sign. Calling it a second time after
        // capture restores the original angles.
        setTiltAngle(-elevationAngle, -horizontalAngle);

        // The viewport is square at imageSize and is not restored here, so the next normal draw
        // must set its own viewport.
        GLES20.glViewport(0, 0, imageSize, imageSize);

        GLESutil.clearView();
        draw(imageSize, imageSize);
        capture(imageSize, imageSize);
        GLESutil.clearView();

        setTiltAngle(-elevationAngle, -horizontalAngle);
        sightPosition.setPitch(-sightPosition.getPitch());
        setFlipVertical(false);
        // getImage returns what capture() read back, taken while the view was flipped.
        return getImage();
    }

    /**
     * An array of vertex data for the sphere, with equirectangular
     * texture mapping. This includes the position and texture coordinates
     * for each vertex.
     *
     * @return the sphere vertices.
     */
    private static float[] sphereVertices() {
        final float r = 0.9f;
        // Each row has __DU + 1 vertices and there are __DV + 1 rows, because the seam and the
        // poles repeat positions so texture coordinates can reach 1.0. That is 41 * 81 * 5 = 16605
        // floats.
        final int vertexDataSize = (__DV + 1) * (__DU + 1) * 5;
        final float[] vertexData = new float[vertexDataSize];

        int offs = 0;
        for (int iv = 0; iv <= __DV; ++iv) {
            double tv = (double) iv / (double) __DV;
            // tv runs from 0 at the top pole, where y = cos(0) = 1, to 1 at the bottom pole, where
            // y = -1. The ring radius sin(pi * tv) is 0 at both poles.
            double svf = StrictMath.sin(Math.PI * tv);
            double y = StrictMath.cos(Math.PI * tv);

            double z, x;

            for (int iu = 0; iu <= __DU; ++iu, offs += 5) {
                double tu = (double) iu / (double) __DU;
                // The phase is shifted by -pi/2, so tu = 0 lies at x = 0, z = -1 instead of on the
                // +x axis. This sets where the image seam falls on the sphere.
                double suf = StrictMath.cos(2.0 * Math.PI * tu - Math.PI / 2.0);
                double suz = StrictMath.sin(2.0 * Math.PI * tu - Math.PI / 2.0);

                // sphere position
                x = suf * svf;
                z = suz * svf;
                // A radius of 0.9 keeps the sphere inside the far plane of 100 and clear of the
                // near plane of 0.1.
                vertexData[offs + 0] = (float) x * r;
                vertexData[offs + 1] = (float) y * r;
                vertexData[offs + 2] = (float) z * r;

                // texture coordinates
                vertexData[offs + 3] = (float) (1 * tu);
                vertexData[offs + 4] = (float) tv;
            }
        }
        return vertexData;
    }

    /**
     * The indices used to define triangle primitives for the sphere model.
     * Paired with the vertex data, an ordered list of verts that connects them
     * into a triangle mesh.
     *
     * @return the short [ ]
     */
    private static short[] sphereIndices() {
        // Each of the 40 * 80 quads gives 2 triangles of 3 indices, for 19200 shorts. The largest
        // index, 41 * 81 - 1 = 3320, fits in a short.
        final int indexDataSize = __DV * __DU * 2 * 3;
        final short[] indexData = new short[indexDataSize];

        int i = 0;
        for (short uVertex = 0; uVertex < __DV; ++uVertex) {
            final short uVertexNext = (short) (uVertex + 1);
            for (short vVertex = 0; vVertex < __DU; ++vVertex) {
                // The row stride is __DU + 1 because of the duplicated seam vertex. So uvSquare +
                // 1 never wraps into the next row.
                final short uvSquare = (short) ((__DU + 1) * uVertex + vVertex);
                final short uvSquareNext = (short) ((__DU + 1) * uVertexNext + vVertex);

                indexData[i++] = uvSquare;
                indexData[i++] = (short) (uvSquare + 1);
                indexData[i++] = uvSquareNext;

                indexData[i++] = uvSquareNext;
                indexData[i++] = (short) (uvSquare + 1);
                indexData[i++] = (short) (uvSquareNext + 1);
            }
        }

        return indexData;
    }

    @Override
    protected void prepare() {
        shader.attach();
        texture.active();

        shader.setUniform("u_Tex", texture.getSamplerId());
        // Both buffers must be bound before setAttribute, because the attribute offsets are read
        // against the currently bound array buffer.
        sphereVertices.bind();
        sphereIndices.bind();
        // Each vertex is 20 bytes: 3 position floats at offset 0 and 2 UV floats at offset 12.
        shader.setAttribute("a_UV", 2, GLES20.GL_FLOAT,
                SPHERE_BUFFER_STRIDE, TEXTURE_PARAM_OFFSET);
        shader.setAttribute("a_Position", 3, GLES20.GL_FLOAT,
                SPHERE_BUFFER_STRIDE, 0);
        shader.setUniform("flip_vertical", flipVertical);
    }

    @Override
    protected void doDraw(final int width, final int height) {
        // This lock is shared by all instances, so draws from several models never interleave
        // their matrix and cull setup.
        synchronized (staticLock) {
            int longSide;
            // Ties go to height, so a square viewport uses its height as the long side.
            if (width > height) {
                longSide = width;
            } else {
                longSide = height;
            }
            /**
             * Apply perspective, camera and tilt angle.
             */
            sightPosition.fillPerspective(pMatrix, longSide, width, height, 0.1f, 100);
            sightPosition.fillSight(mMatrix);
            // The elevation angle is negated, while the horizontal angle is applied as given. This
            // order, X then Z, matches the sign flip done during capture.
            Matrix.rotateM(mMatrix, 0, (float) -elevationAngle, 1, 0, 0);
            Matrix.rotateM(mMatrix, 0, (float) horizontalAngle, 0, 0, 1);
            updateMatrix();

            // Front faces are culled because the camera sits inside the sphere and sees the back
            // faces. Flipping the winding of sphereIndices would hide the sphere.
            GLES20.glCullFace(GLES20.GL_FRONT);
            GLES20.glEnable(GLES20.GL_CULL_FACE);

            /** draw */
            sphereIndices.drawTriangles();
            // Both buffers are unbound after every draw, so prepare() must bind them again each
            // frame.
            sphereIndices.unbind();
            sphereVertices.unbind();
        }
    }

    public void setCameraAndAngle(SightPosition sightPosition) {
        this.sightPosition = sightPosition;
    }

    @Override
    public void setTiltAngle(double elevationAngle, double horizontalAngle) {
        this.elevationAngle = elevationAngle;
        this.horizontalAngle = horizontalAngle;
    }

    /**
     * release OpenGL ES 2.0 texture
     */
    public void releaseTexture() {
        this.texture.release();
    }
}
