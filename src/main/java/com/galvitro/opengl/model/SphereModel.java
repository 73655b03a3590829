/*
 * Builds a textured UV sphere in vertex and index buffers, loads an image as its texture, and
 * draws it through the BaseModel prepare and doDraw hooks with a shader pair shared by all
 * instances. Each constructor fills both buffers, sets the tilt angles, creates the texture, then
 * compiles the shader and enables its handles. The tilt angles come from the caller or from the
 * file's XMP or Exif data. doDraw builds the projection and view matrices from the SightPosition,
 * rotates by the tilt angles and draws indexed triangles under a lock held across all instances.
 * createCaptureData inverts pitch, tilt and vertical flip to render a square capture, then
 * restores them.
 */
package com.galvitro.opengl.model;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.galvitro.entity.Xmp;
import com.welnetec.theta.opengl.GLESutil;
import com.welnetec.theta.opengl.OpenGLException;
import com.galvitro.opengl.ShaderProgram;
import com.galvitro.opengl.SightPosition;
import com.galvitro.opengl.VertexBufferObject;
import com.galvitro.thetaexiflibrary.ExifReadException;
import com.galvitro.thetaexiflibrary.ExifReader;
import com.galvitro.thetaexiflibrary.entity.OmniInfo;
import com.galvitro.util.ImageUtility;
import com.galvitro.util.XMPUtil;

import java.io.File;
import java.io.IOException;
import java.util.zip.DataFormatException;

/**
 * Shader model for spherical display.
 */
public class SphereModel extends BaseModel {
    /**
     * Static, so doDraw calls from every SphereModel instance run one at a time, not only calls on
     * the same instance.
     */
    private static Object staticLock = new Object();

    private static final String VSH_FILE = "sphereview.vsh";
    private static final String FSH_FILE = "sphereview.fsh";

    // Texture parameters
    private static final int TEXTURE_PARAM_OFFSET = 12;
    /**
     * Each vertex is five 4-byte floats (x, y, z, u, v), so vertices sit 20 bytes apart, and UV
     * begins after the three position floats, 3 × 4 = 12 bytes in.
     */
    private static final int SPHERE_BUFFER_STRIDE = 20;

    // Sphere parameters
    private static final short LATITUDE_SEGMENTS = 40;
    /**
     * With 40 latitude and 80 longitude segments the sphere has 41 × 81 = 3321 vertices, so the
     * highest index, 3320, fits in the short index array.
     */
    private static final short LONGITUDE_SEGMENTS = 80;

    /**
     * Shader sources are cached across instances: the first constructor loads them and later
     * constructors reuse the strings.
     */
    private static String vertexShaderCode;
    private static String fragmentShaderCode;

    private final VertexBufferObject sphereVertices;
    private final VertexBufferObject sphereIndices;

    /**
     * Tilt in degrees, as Matrix.rotateM expects; stays 0.0 when neither the caller nor the file
     * metadata supplies a value.
     */
    private double elevationAngle = 0.0;
    private double horizontalAngle = 0.0;

    /**
     * Only the File constructor assigns this; after the Bitmap constructor, setCameraAndAngle has
     * to be called before doDraw or createCaptureData, since both dereference it.
     */
    private SightPosition sightPosition;

    /**
     * Constructor
     *
     * @param image          Bitmap
     * @param elevationAngle Elevation
     * @param roll           Roll
     * @throws IOException     File access exception
     * @throws OpenGLException GL wrapper exception
     */
    public SphereModel(final Bitmap image, final double elevationAngle, final double roll)
            throws IOException,
            OpenGLException {
        super();

        sphereVertices = VertexBufferObject.newArray(sphereVertices());
        sphereIndices = VertexBufferObject.newUnsignedElementArray(sphereIndices());

        this.elevationAngle = elevationAngle;
        // The roll argument is stored as the horizontal angle, which doDraw applies as a rotation
        // about the Z axis.
        this.horizontalAngle = roll;

        texture = createTexture(image, GLES20.GL_TEXTURE0);

        // Each shader file is read only while its static string is still null.
        if (vertexShaderCode == null) {
            vertexShaderCode = GLESutil.loadShader(VSH_FILE);
        }
        if (fragmentShaderCode == null) {
            fragmentShaderCode = GLESutil.loadShader(FSH_FILE);
        }
        // These handle names must match the names prepare later passes to setAttribute and
        // setUniform.
        shader = new ShaderProgram(vertexShaderCode, fragmentShaderCode);
        shader.enableAttribHandle("a_Position");
        shader.enableAttribHandle("a_UV");
        shader.enableUniformHandle("u_MMatrix");
        shader.enableUniformHandle("u_PMatrix");
        shader.enableUniformHandle("u_Tex");
        shader.enableUniformHandle("flip_vertical");
    }

    /**
     * Constructor
     *
     * @param file            Full path of 2: 1 image to be used for texture
     * @param sightPosition   Camera orientation information
     * @throws OpenGLException   GL wrapper exception
     * @throws IOException       File access exception
     * @throws DataFormatException Image size mismatch
     */
    public SphereModel(final File file, final SightPosition sightPosition)
            throws OpenGLException,
            IOException, DataFormatException {
        super();

        sphereVertices = VertexBufferObject.newArray(sphereVertices());
        sphereIndices = VertexBufferObject.newUnsignedElementArray(sphereIndices());

        // Tilt is read before the texture is made; a file without usable metadata leaves both
        // angles at 0.0.
        this.extractionTiltData(file);

        // A 1024 × 512 target always passes the 2:1 width check, so here only the format check can
        // throw.
        this.createResizeTexture(file, 1024, 512);

        if (vertexShaderCode == null) {
            vertexShaderCode = GLESutil.loadShader(VSH_FILE);
        }

        if (fragmentShaderCode == null) {
            fragmentShaderCode = GLESutil.loadShader(FSH_FILE);
        }

        shader = new ShaderProgram(vertexShaderCode,
                fragmentShaderCode);
        shader.enableAttribHandle("a_Position");
        shader.enableAttribHandle("a_UV");
        shader.enableUniformHandle("u_MMatrix");
        shader.enableUniformHandle("u_PMatrix");
        shader.enableUniformHandle("u_Tex");
        shader.enableUniformHandle("flip_vertical");

        this.sightPosition = sightPosition;
    }


    /**
     * Reads the tilt angles from the XMP data, or else from the Exif data
     *
     * @param file Full path of 2: 1 image to be used for texture
     */
    public void extractionTiltData(final File file) {
        // XMP wins: when it is present, its pitch and roll are taken and Exif is never read. Only
        // when XMP is null is Exif consulted, and each Exif angle that is null leaves its field
        // unchanged. A read error from either source is swallowed, so the angles keep what they
        // held before the call.
        try {
            Xmp xmp = new XMPUtil(file).getXmp();
            if (xmp != null) {
                this.elevationAngle = xmp.getPitchDegrees();
                this.horizontalAngle = xmp.getRollDegrees();
                return;
            } else {
                OmniInfo omniInfo = new ExifReader(file).getOmniInfo();
                if (omniInfo != null) {
                    Double elevationAngle = omniInfo.getElevationAngle();
                    Double horizontalAngle = omniInfo.getHorizontalAngle();
                    if (elevationAngle != null) {
                        this.elevationAngle = elevationAngle;
                    }
                    if (horizontalAngle != null) {
                        this.horizontalAngle = horizontalAngle;
                    }
                    return;
                }
            }
        } catch (ExifReadException | IOException e) {
            //DO NOTHING
        }

    }

    /**
     * Texture creation
     *
     * @param file       Full path of 2: 1 image used for texture
     * @param imageWidth  File image width
     * @param imageHeight File image height
     * @throws DataFormatException Image size mismatch
     */
    private void createResizeTexture(final File file, final int imageWidth,
                                     final int imageHeight) throws DataFormatException {
        //check image format
        if (!ImageUtility.checkImageFormat(file)) {
            throw new DataFormatException();
        }
        //check image size
        if (imageWidth != imageHeight * 2) {
            // Width must be exactly twice the height: 1024 × 512 passes, 1024 × 1024 throws.
            throw new DataFormatException();
        }

        // Only the width is passed to the resizer; the bitmap is recycled as soon as createTexture
        // returns, so createTexture must not keep using it afterwards.
        final Bitmap image = ImageUtility.getResizedImage(file, imageWidth);
        texture = createTexture(image, GLES20.GL_TEXTURE0);
        image.recycle();
    }

    /**
     * Capture process
     *
     * @param size Capture image size
     * @return Captured image
     */
    public Bitmap createCaptureData(final int size) {
        // Vertical flip, pitch and both tilt angles are changed for the capture render, and each
        // step is undone in reverse order after the capture.
        setFlipVertical(true);
        sightPosition.setPitch(-sightPosition.getPitch());
        setTiltAngle(-this.elevationAngle, -this.horizontalAngle);

        // Draw
        GLES20.glViewport(0, 0, size, size);
        GLESutil.clearView();
        // The viewport and draw size are both size × size, so doDraw computes maxSize = size.
        draw(size, size);

        // Get captured image
        capture(size, size);
        GLESutil.clearView();

        // this.elevationAngle already holds the negated value here, so negating it again restores
        // it: 10 becomes -10 for the capture, then 10 again.
        setTiltAngle(-this.elevationAngle, -this.horizontalAngle);
        sightPosition.setPitch(-sightPosition.getPitch());
        setFlipVertical(false);
        return getImage();
    }

    /**
     * Vertex generation
     *
     * @return Array of XYZUV values to render a sphere
     */
    private static float[] sphereVertices() {
        final float radius = 0.9f;
        float[] coord = null;
        // Create sphere vertices
        coord = new float[(LATITUDE_SEGMENTS + 1) * (LONGITUDE_SEGMENTS + 1)
                * (3 + 2)];
        // Vertices run row by row from lat 0 (y = +0.9, a pole) to lat 40 (y = -0.9), each row
        // holding 81 points.
        int i = 0;
        for (int lat = 0; lat <= LATITUDE_SEGMENTS; lat++) {
            final double tr = Math.PI * ((double) lat / LATITUDE_SEGMENTS);
            final double y = StrictMath.cos(tr);
            final double r = StrictMath.sin(tr);
            for (int lon = 0; lon <= LONGITUDE_SEGMENTS; lon++) {
                // Longitude starts at -π/2, so lon = 0 gives sx = 0, sz = -r; lon = 80 repeats
                // that position with u = 1 instead of 0, giving the texture seam its own vertices.
                final double tc = 2.0 * Math.PI * ((double) lon / LONGITUDE_SEGMENTS) - Math.PI
                        * 0.5;
                final double sx = r * StrictMath.cos(tc);
                final double sz = r * StrictMath.sin(tc);
                // UV is linear in the loop counters: u = lon / 80 and v = lat / 40, so v = 0 lands
                // on the y = +0.9 pole.
                final double tu = (double) lon / LONGITUDE_SEGMENTS;
                final double tv = (double) lat / LATITUDE_SEGMENTS;

                coord[i++] = (float) sx * radius;
                coord[i++] = (float) y * radius;
                coord[i++] = (float) sz * radius;
                coord[i++] = (float) tu;
                coord[i++] = (float) tv;
            }
        }

        return coord;
    }

    /**
     * Index list creation
     *
     * @return Array of indexes to render a sphere
     */
    private static short[] sphereIndices() {
        short[] index = null;
        // Triangle index list
        // Calculated as separate triangles
        index = new short[LATITUDE_SEGMENTS * LONGITUDE_SEGMENTS * 3 * 2];
        int i = 0;
        // Each quad gives two triangles: for lat = 0, lon = 0 the indices are 0, 1, 81 and 81, 1,
        // 82, for 40 × 80 × 6 = 19200 indices in all.
        for (short lat = 0; lat < LATITUDE_SEGMENTS; lat++) {
            // Each row holds LONGITUDE_SEGMENTS + 1 vertices
            final short base = (short) ((LONGITUDE_SEGMENTS + 1) * lat);
            for (short lon = 0; lon < LONGITUDE_SEGMENTS; lon++) {
                final short curr = (short) (base + lon);
                // nup is the same longitude one row further on, since rows are LONGITUDE_SEGMENTS
                // + 1 = 81 vertices apart.
                final short nup = (short) (curr + LONGITUDE_SEGMENTS + 1);
                index[i++] = curr;
                index[i++] = (short) (curr + 1);
                index[i++] = nup;
                index[i++] = nup;
                index[i++] = (short) (curr + 1);
                index[i++] = (short) (nup + 1);
            }
        }
        return index;
    }

    /**
     * Rendering preparation
     */
    @Override
    protected void prepare() {
        // Attaches the shader and binds the texture and both buffers; doDraw unbinds the buffers
        // after drawing.
        shader.attach();
        texture.active();
        shader.setUniform("u_Tex", texture.getSamplerId());

        sphereVertices.bind();
        sphereIndices.bind();

        // Stride and offset are byte counts within the interleaved vertex buffer bound just above.
        shader.setAttribute("a_UV", 2, GLES20.GL_FLOAT, SPHERE_BUFFER_STRIDE,
                TEXTURE_PARAM_OFFSET);
        shader.setAttribute("a_Position", 3, GLES20.GL_FLOAT, SPHERE_BUFFER_STRIDE, 0);
        shader.setUniform("flip_vertical", flipVertical);
    }

    /**
     * Rendering
     */
    @Override
    protected void doDraw(final int width, final int height) {
        synchronized (staticLock) {
            // The larger viewport side is passed along with width and height: 1920 × 1080 gives
            // 1920.
            final int maxSize = width > height ? width : height;
            sightPosition
                    .fillPerspective(pMatrix, maxSize, width, height,
                            0.1F,
                            100.0F);
            // The view matrix is rebuilt from sightPosition on every draw, before the tilt
            // rotations are multiplied in.
            sightPosition.fillSight(mMatrix);

            // Apply tilt angles
            Matrix.rotateM(mMatrix, 0, -(float) (this.elevationAngle), 1.0f, 0.0f, 0.0f);
            Matrix.rotateM(mMatrix, 0, (float) (this.horizontalAngle), 0.0f, 0.0f, 1.0f);

            updateMatrix();

            // Front faces are culled, so only back-facing triangles are drawn; culling stays
            // enabled after this method returns.
            GLES20.glCullFace(GLES20.GL_FRONT);
            GLES20.glEnable(GLES20.GL_CULL_FACE);

            sphereIndices.drawTriangles();
            sphereIndices.unbind();
            sphereVertices.unbind();
        }

    }

    /**
     * Set camera orientation
     *
     * @param sightPosition Camera orientation
     */
    public void setCameraAndAngle(SightPosition sightPosition) {
        // Replaces the orientation that every following doDraw reads.
        this.sightPosition = sightPosition;
    }

    /**
     * Set tilt angle
     *
     * @param elevationAngle Elevation
     * @param roll           Roll
     */
    @Override
    public void setTiltAngle(double elevationAngle, double roll) {
        // A plain assignment, which lets createCaptureData negate the angles and then restore
        // them.
        this.elevationAngle = elevationAngle;
        this.horizontalAngle = roll;
    }

    public void releaseTexture() {
        // Releases the texture created in either constructor.
        texture.release();
    }
}
