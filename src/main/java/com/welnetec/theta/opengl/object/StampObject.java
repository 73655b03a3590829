/*
 * Declares a BaseObject subclass whose prepare, doDraw and setTiltAngle are empty, so it draws
 * nothing of its own.
 */
package com.welnetec.theta.opengl.object;

public class StampObject extends BaseObject{
    @Override
    protected void prepare() {

    }

    @Override
    protected void doDraw(int pWidth, int pHeight, float[] mMatrix, float[] vpMatrix) {

    }

    @Override
    public void setTiltAngle(double elevationAngle, double horizontalAngle) {

    }
}
