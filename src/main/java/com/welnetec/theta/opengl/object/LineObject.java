/*
 * Draws a polyline in one colour as a GL line strip. setLinePoint stores flat x, y, z triples with
 * sequential indices. makeObject turns them into an index buffer and a vertex buffer of 7 floats
 * per point, and draw builds these lazily before drawing the strip. setColor and setLinePoint
 * close existing buffers, so the next draw rebuilds them from the current points and colour.
 */
package com.welnetec.theta.opengl.object;

import android.graphics.Color;
import android.opengl.GLES20;

import com.welnetec.theta.opengl.OpenGLRenderer;
import com.galvitro.mathlibrary.opengl.VertexBufferObject;

public class LineObject {
    private static float[] color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
    private static float LINE_WIDTH = 5.0f;
    // ライン用VBO
    protected VertexBufferObject mLine;
    protected VertexBufferObject mLineIndex;
    protected short[] mLineIndexList;
    protected float[] mLinePointList;
    protected int mColor = Color.BLUE;
    public LineObject(){
    }
    public void setColor(int color){
        mColor = color;
        if (mLine!= null) {
            mLine.close();
            mLine = null;
        }
        if (mLineIndex!= null) {
            mLineIndex.close();
            mLineIndex = null;
        }
    }
    /**
     * Keeps the caller's array reference; the point count is length/3 with leftover floats
     * dropped, so 9 floats give indices {0,1,2}.
     */
    public void setLinePoint(float[] linePoint){

        mLinePointList=linePoint;
        mLineIndexList=new short[linePoint.length/3];
        for(short i=0;i<mLineIndexList.length;i++){
            mLineIndexList[i]=i;
        }

        if (mLine!= null) {
            mLine.close();
            mLine = null;
        }
        if (mLineIndex!= null) {
            mLineIndex.close();
            mLineIndex = null;
        }
    }
    public void makeObject(){
        if (mLinePointList==null)return;
        if (mLinePointList.length<2)return;
        try {
            mLineIndex = VertexBufferObject.Companion.newUnsignedElementArray(mLineIndexList);
            float r= Color.red(mColor)/255.0f;
            float g= Color.green(mColor)/255.0f;
            float b= Color.blue(mColor)/255.0f;
            float a= Color.alpha(mColor)/255.0f;
            // Each point becomes x, y, z then r, g, b, a (28 bytes); the default Color.BLUE gives
            // (0,0,1,1).
            float[] lineVertices = new float[mLineIndexList.length * 7];
            for (int i=0;i<mLineIndexList.length;i++) {
                lineVertices[i*7+0] = mLinePointList[i*3+0];
                lineVertices[i*7+1] = mLinePointList[i*3+1];
                lineVertices[i*7+2] = mLinePointList[i*3+2];
                lineVertices[i*7+3] = r;
                lineVertices[i*7+4] = g;
                lineVertices[i*7+5] = b;
                lineVertices[i*7+6] = a;
            }
            mLine = VertexBufferObject.Companion.newArray(lineVertices);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Lineを描画.
     *
     */
    public void draw(OpenGLRenderer renderer){
        if (mLinePointList==null)return;
        if (mLinePointList.length<2)return;
        // Rebuilt on first use and after setColor, setLinePoint or release cleared the buffers.
        if (mLine == null){
            makeObject();
        }

        GLES20.glLineWidth(LINE_WIDTH);


        mLine.bind();

        // シェーダへを設定
        renderer.setVertexBufferAttibute("a_Position", 3,
                7*4, 0);
        // The 28-byte stride matches makeObject's layout: position at byte 0 and colour at byte
        // 12.
        renderer.setColorBufferAttibute("a_Color", 4,
                7*4, 3*4);

        mLineIndex.bind();
        // Consecutive points are joined, so n points give n-1 segments.
        mLineIndex.drawElements(GLES20.GL_LINE_STRIP, mLineIndexList.length, 0);
        mLineIndex.unbind();
        mLine.unbind();
    }
    public void release(){

        // The point list is kept, so a later draw rebuilds both buffers.
        if (mLineIndex!= null) {
            mLineIndex.close();
            mLineIndex = null;
        }
        if (mLine!= null) {
            mLine.close();
            mLine = null;
        }
    }


}
