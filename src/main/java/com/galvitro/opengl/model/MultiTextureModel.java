/*
 * Draws a sphere whose two halves of the longitude range are textured from two separate textures,
 * such as the two halves of one side-by-side image split by createTexture. Each vertex carries a
 * position and one UV pair per texture in a single interleaved buffer. The index buffer covers the
 * left half of every row and is then copied with a fixed offset for the right half. draw runs
 * prepare to attach the shader and bind the textures and attributes, then doDraw builds projection
 * and view from the stored SightPosition and tilt angles, uploads them, and draws.
 * setCameraAndAngle must be called before the first draw, since doDraw reads sightPosition.
 */
package com.galvitro.opengl.model;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.welnetec.theta.opengl.GLESutil;
import com.welnetec.theta.opengl.OpenGLException;
import com.galvitro.opengl.ShaderProgram;
import com.galvitro.opengl.SightPosition;
import com.galvitro.opengl.Texture;
import com.galvitro.opengl.VertexBufferObject;
import com.galvitro.util.VertexDataTextured;

import java.io.IOException;
import java.nio.ByteBuffer;

public class MultiTextureModel
{
    protected static final String THETAX_POSITION = "a_Position";
    protected static final String THETAX_UV_L = "a_UV_L";
    protected static final String THETAX_UV_R = "a_UV_R";
    protected static final String TEXTURE_L   = "u_TexL";
    protected static final String TEXTURE_R   = "u_TexR";

    protected static final String MODEL_MATRIX = "u_MMatrix";
    protected static final String PROJECTION_MATRIX = "u_PMatrix";
    protected static final String FLIP_VERTICAL = "flip_vertical";

    protected static final int VERTEX_PARAM_SIZE = 3;
    protected static final int TEXTURE_PARAM_SIZE = 2;
    protected static final int INDEX_PARAM_SIZE = 6;

    /**
     * Static and separate from BaseModel's arrays: all MultiTextureModel instances share these two
     * matrices.
     */
    protected static float[] mMatrix = new float[16];
    protected static float[] pMatrix = new float[16];

    protected Texture[] textures = new Texture[2];

    private static String vertexShaderCode;
    private static String fragmentShaderCode;

    private static final String VSH_FILE = "multitextures_sphereview.vsh";
    private static final String FSH_FILE = "multitextures_sphereview.fsh";

    private final VertexBufferObject sphereVertices = VertexBufferObject.newArray(sphereVertices());
    private final VertexBufferObject sphereIndexes = VertexBufferObject.newUnsignedElementArray(sphereIndices());

    private Bitmap capturedImage;

    /**
     * Vertex layout is 3 position floats, then the left-texture UV, then the right-texture UV: 7 ×
     * 4 = 28 bytes, with UV offsets 12 and 20.
     */
    private static final int SPHERE_BUFFER_STRIDE = (VERTEX_PARAM_SIZE + TEXTURE_PARAM_SIZE * 2) * 4;
    private static final int TEXTURE_PARAM_OFFSET = VERTEX_PARAM_SIZE * 4;
    private static final int TEXTURE_2ND_OFFSET = (VERTEX_PARAM_SIZE+TEXTURE_PARAM_SIZE) * 4;
    protected ShaderProgram shader;

    private static final short SphereUCount = 80;
    private static final short SphereVCount = 40;

    private SightPosition sightPosition;
    private double elevationAngle = 0.0f;
    private double horizontalAngle = 0.0f;


    public MultiTextureModel(final Texture[] texture, final double elevationAngle, final double horizontalAngle) throws IOException, OpenGLException {
        this.elevationAngle = elevationAngle;
        this.horizontalAngle = horizontalAngle;
        // Only the first two entries are used, so the array needs at least two. The textures are
        // stored as given.
        textures[0]=texture[0];
        textures[1]=texture[1];
        if (vertexShaderCode == null) {
            vertexShaderCode = GLESutil.loadShader(VSH_FILE);
        }

        if (fragmentShaderCode == null) {
            fragmentShaderCode = GLESutil.loadShader(FSH_FILE);
        }

        shader = new ShaderProgram(vertexShaderCode, fragmentShaderCode);
        shader.enableAttribHandle(THETAX_POSITION);
        shader.enableAttribHandle(THETAX_UV_L);
        shader.enableAttribHandle(THETAX_UV_R);
        shader.enableUniformHandle(MODEL_MATRIX);
        shader.enableUniformHandle(PROJECTION_MATRIX);
        shader.enableUniformHandle(TEXTURE_L);
        shader.enableUniformHandle(TEXTURE_R);
    }

    protected void createTexture(final Bitmap image, final int unitL, final int unitR) {
        // Splits at width / 2: a 3840 × 1920 image gives two 1920 × 1920 halves. For an odd width
        // such as 5, each half is 2 columns wide and the last column is dropped.
        Bitmap imageL=Bitmap.createBitmap(image,0,0,image.getWidth()/2,image.getHeight());
        Bitmap imageR=Bitmap.createBitmap(image,image.getWidth()/2,0,image.getWidth()/2,image.getHeight());
        textures[0]= new Texture(imageL, unitL);
        textures[1]= new Texture(imageR, unitR);
    }

    public void changeTexture(final Bitmap image) {
        // Both textures are released before their units are read back, so the new pair reuses the
        // same units.
        textures[0].release();
        textures[1].release();
        createTexture(image, textures[0].getTextureUnit(), textures[1].getTextureUnit());
    }

    public void updateMatrix() {
        shader.setUniformMatrix4(MODEL_MATRIX, mMatrix);
        shader.setUniformMatrix4(PROJECTION_MATRIX, pMatrix);
    }

    protected void prepare() {
        shader.attach();
        textures[0].active();
        textures[1].active();
        shader.setUniform(TEXTURE_L, textures[0].getSamplerId());
        shader.setUniform(TEXTURE_R, textures[1].getSamplerId());
        sphereVertices.bind();
        shader.setAttribute(THETAX_UV_L, TEXTURE_PARAM_SIZE, GLES20.GL_FLOAT, SPHERE_BUFFER_STRIDE, TEXTURE_PARAM_OFFSET);
        shader.setAttribute(THETAX_UV_R, TEXTURE_PARAM_SIZE, GLES20.GL_FLOAT, SPHERE_BUFFER_STRIDE, TEXTURE_2ND_OFFSET);
        shader.setAttribute(THETAX_POSITION, VERTEX_PARAM_SIZE, GLES20.GL_FLOAT, SPHERE_BUFFER_STRIDE, 0);
        // flip_vertical is always false here.
        shader.setUniform(FLIP_VERTICAL, false);
    }

    protected void doDraw(final int width, final int height) {
        // The larger side drives the perspective: for 1080 × 1920 the size is 1920.
        int size=(width>height)? width:height;
        sightPosition.fillPerspective(pMatrix,size, width, height,0.1f,100f);
        sightPosition.fillSight(mMatrix);
        // rotateM multiplies on the right and takes degrees, so vertices are turned by
        // horizontalAngle about Z first and then by -elevationAngle about X, before the sight
        // matrix applies.
        Matrix.rotateM(mMatrix, 0, (float) -elevationAngle, 1.0f, 0f, 0f);
        Matrix.rotateM(mMatrix, 0, (float) horizontalAngle, 0.0f, 0f, 1f);
        // Uploads to the shader that prepare attached, so doDraw must follow prepare.
        updateMatrix();
        // Front faces are culled, so only triangles wound the other way are drawn.
        GLES20.glCullFace(GLES20.GL_FRONT);
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        sphereIndexes.bind();
        sphereIndexes.drawTriangles();
        sphereIndexes.unbind();
        sphereVertices.unbind();
    }

    public void draw(final int width, final int height) {
        prepare();
        doDraw(width, height);
    }

    protected void capture(final int width, final int height) {
        // Same readback as in BaseModel: width × height × 4 bytes, waited on with glFinish, read
        // bottom row first, then copied into a mutable bitmap.
        ByteBuffer buf = ByteBuffer.wrap(new byte[width * height * 4]);
        buf.position(0);

        GLES20.glPixelStorei( GLES20.GL_PACK_ALIGNMENT, 4 );
        GLES20.glFlush();
        GLES20.glFinish();
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);

        capturedImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        capturedImage.copyPixelsFromBuffer(buf );
        capturedImage = capturedImage.copy(capturedImage.getConfig(), true );
    }

    public Bitmap getImage() {
        // Returns null until capture has run.
        return capturedImage;
    }

    private static VertexDataTextured[] sphereVertices() {
        // each row carries one extra vertex duplicated at the seam between the two textures
        VertexDataTextured[] vertices = new VertexDataTextured[(SphereUCount +2) * (SphereVCount +1)];

        for(int i=0; i<vertices.length;i++){
            vertices[i] = new VertexDataTextured();
        }

        int idx = 0;
        for( int v = 0; v <= SphereVCount ; v ++ ) {
            double tv = (double)v / (double) SphereVCount;
            double elev = Math.PI * tv;
            double s = StrictMath.sin( elev );
            double c = StrictMath.cos( elev );

            // start marks the first vertex of the current half so the backfills below cover only
            // that half. Each finished row holds left-half vertices at offsets 0–40 and right-half
            // ones at 41–81.
            int start=idx;
            for( int u = 0 ; u <= SphereUCount  ; u ++ ){
                double tu = (double)u / (double) SphereUCount;
                double head = 2 * Math.PI * tu - Math.PI / 2 ;
                vertices[idx].vertex.setX((float)(StrictMath.cos(head) * s)*0.9f);
                vertices[idx].vertex.setY((float)(0.9f*c));
                vertices[idx].vertex.setZ((float)(StrictMath.sin(head) * s)*0.9f);
                // Left half: u = 0..39 map onto the left texture with U = tu × 2, so u = 20 gives
                // 0.5.
                if(u<SphereUCount /2) {
                    vertices[idx].texcoord1.setX((float)(tu * 2.0));
                    vertices[idx].texcoord1.setY((float)(tv));

                }else if(u==SphereUCount /2){
                    vertices[idx].texcoord1.setX((float)(tu * 2.0));
                    vertices[idx].texcoord1.setY((float)(tv));
                    // At the middle column the left texture reaches U = 1. Every left-half vertex
                    // of this row, including this one, gets that same (1, tv) as its right-texture
                    // UV, which pins it to the right texture's edge.
                    for(int i=start; i<=idx; i++){
                        vertices[i].texcoord2.setX(vertices[idx].texcoord1.getX());
                        vertices[i].texcoord2.setY(vertices[idx].texcoord1.getY());
                    }

                    // Inserts a second vertex at the same position to start the right half with
                    // right-texture U = 0. Together with the loop's own increment, this column
                    // advances idx by two.
                    idx++;
                    vertices[idx].vertex.setX(vertices[idx-1].vertex.getX());
                    vertices[idx].vertex.setY(vertices[idx-1].vertex.getY());
                    vertices[idx].vertex.setZ(vertices[idx-1].vertex.getZ());

                    vertices[idx].texcoord2.setX(0.0f);
                    vertices[idx].texcoord2.setY((float)(tv));
                    start=idx;
                }else{
                    // Right half: u = 41..80 give U = (u − 40) / 40, so u = 60 gives 0.5 and u =
                    // 80 gives 1.
                    vertices[idx].texcoord2.setX((float)(u-SphereUCount /2)/ ((float) SphereUCount /2));
                    vertices[idx].texcoord2.setY((float)(tv));
                    if(u == SphereUCount) {
                        // At the last column, every right-half vertex from the duplicate onward
                        // gets the left-texture UV (1, tv), so the inserted vertex's left UV is
                        // also set here.
                        for(int i=start; i<=idx; i++){
                            vertices[i].texcoord1.setX(vertices[idx].texcoord2.getX());
                            vertices[i].texcoord1.setY(vertices[idx].texcoord2.getY());
                        }
                    }
                }
                idx++;
            }
        }

        return vertices;
    }

    private static short[] sphereIndices() {
        // first and last rows hold one triangle per cell, the others two; doubled for the second half
        short[] indices = new short[
                ((SphereUCount / 2)* (SphereVCount - 2) *6+(SphereUCount / 2)* 2 *3)*2];

        int idx = 0;

        for( short vy = 1; vy <= SphereVCount ; vy++ )
        {
            for( short vx = 1; vx <= SphereUCount /2  ; vx ++ )
            {
                // Rows are 82 vertices apart: i0 and i1 are the right and left corners in row vy,
                // and i3 and i2 are the same corners in row vy − 1.
                short i0 = (short)((SphereUCount +2) * vy + vx);
                short i1 = (short)((SphereUCount +2) * vy + vx - 1);
                short i2 = (short)((SphereUCount +2)*(vy - 1) + vx - 1);
                short i3 = (short)((SphereUCount +2)*(vy - 1) + vx);
                // In the polar rows one corner pair collapses to a single point because sin is 0
                // there. Only the triangle that avoids using both pole vertices is kept: (i0, i2,
                // i3) at the bottom and (i0, i1, i2) at the top.
                if( vy == SphereVCount ) {
                    indices[idx++] = i0;
                    indices[idx++] = i2;
                    indices[idx++] = i3;
                } else if( vy == 1) {
                    indices[idx++] = i0;
                    indices[idx++] = i1;
                    indices[idx++] = i2;
                }else {
                    indices[idx++] = i0;
                    indices[idx++] = i1;
                    indices[idx++] = i2;
                    indices[idx++] = i0;
                    indices[idx++] = i2;
                    indices[idx++] = i3;
                }
            }
        }
        int s=idx;
        for(int i=0; i<s; i++){
            // Adding 41 moves each left-half index to the same column of the right half, whose
            // first vertex is the duplicate at offset 41. For example, (83, 82, 0) becomes (124,
            // 123, 41), and the largest index, 3320, becomes 3361, the last vertex.
            indices[idx++]=(short)(indices[i]+ SphereUCount /2+1);
        }
        return indices;
    }

    public void setCameraAndAngle(final SightPosition position){
        // Only the reference is stored, and doDraw fills both matrices from it on every frame.
        sightPosition=position;
    }

    public void setTiltAngle( final double elevationAngle, final double horizontalAngle ){
        // Angles are in degrees and are applied by rotateM at the next doDraw.
        this.elevationAngle=elevationAngle;
        this.horizontalAngle=horizontalAngle;
    }

}
