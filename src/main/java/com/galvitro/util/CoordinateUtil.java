/*
 * Maps destination positions given in normalized 0..1 coordinates back to source positions on a
 * longitude/latitude panorama, for a tiny-planet view and for a tilted view. getTiltMatrixStrict
 * builds the Matrix3 from pitch and roll that getSourcePositionForTilt expects.
 * getAbsolutePosition turns a normalized coordinate into a wrapped index.
 */
package com.galvitro.util;

import com.galvitro.converterlibrary.utils.Matrix3;
import com.galvitro.converterlibrary.utils.Vector3;
import com.galvitro.mathlibrary.math.Vector2;

public class CoordinateUtil {

    /**
     * Calculate source position on Tiny planet projection.
     *
     * @param destPosition Position on destination.
     * @param zoom         Zoom rate
     * @return Position on source.
     */
    public static Vector2 getSourcePositionForLittlePlanet(Vector2 destPosition, float zoom) {

        // Centres on (0.5, 0.5) and scales by zoom; for example, dest (0.75, 0.5) with zoom 2
        // gives x=0.5 and y=0.
        double x = (destPosition.getX() - 0.5) * zoom;
        double y = (destPosition.getY() - 0.5) * zoom;

        double radius = StrictMath.sqrt(StrictMath.pow(x, 2) + StrictMath.pow(y, 2));
        double theta = StrictMath.atan2(x, y);
        // Radius 0 gives phi=π and iy 0, radius 1 gives π/2 and iy 0.5, and larger radii push phi
        // toward 0 and iy toward 1.
        double phi = 2 * StrictMath.atan2(1, radius);

        double ix = (theta / (2 * Math.PI));
        double iy = 1 - (phi / Math.PI);
        // atan2 yields -π..π, so ix starts in -0.5..0.5; subtracting floor wraps it into 0..1, so
        // -0.25 becomes 0.75.
        ix = ix - StrictMath.floor(ix);
        return new Vector2(ix, iy);
    }

    /**
     * Calculate source position on Tilt projection.
     *
     * @param destPosition     Position on destination.
     * @param tiltMatrixStrict tilt matrix
     * @return Position on source.
     */
    public static Vector2 getSourcePositionForTilt(Vector2 destPosition, Matrix3 tiltMatrixStrict) {

        double x = destPosition.getX();
        double y = destPosition.getY();

        // Turns v into latitude, from +π/2 at the top to -π/2 at the bottom, and u into longitude
        // 0..2π.
        y = (1 - y) * Math.PI - Math.PI / 2;
        x = x * Math.PI * 2;

        // Unit vector with Y as the vertical axis, which the tilt matrix then rotates.
        Vector3 vec = new Vector3(
                StrictMath.cos(y) * StrictMath.cos(x),
                StrictMath.sin(y),
                StrictMath.cos(y) * StrictMath.sin(x));

        vec = tiltMatrixStrict.multi(vec);

        double theta = StrictMath.asin(vec.getY());
        double phi = StrictMath.atan2(vec.getZ(), vec.getX());

        double ix = phi / (2 * Math.PI);
        // ix stays in -0.5..0.5 here, since this path does not wrap it the way the tiny-planet
        // path does.
        double iy = 0.5 - theta / Math.PI;

        return new Vector2(ix, iy);
    }

    /**
     * Convert pitch and roll to Matrix.
     *
     * @param pitch Pitch(Degree)
     * @param roll  Roll(Degree)
     * @return tilt matrix
     */
    public static Matrix3 getTiltMatrixStrict(double pitch, double roll) {

        // co and ca hold the cosine and sine of pitch, so and sa those of roll, all converted from
        // degrees and narrowed to float.
        float co = (float) StrictMath.cos((Math.PI * (pitch)) / 180);
        float ca = (float) StrictMath.sin((Math.PI * (pitch)) / 180);
        float so = (float) StrictMath.cos((Math.PI * (roll)) / 180);
        float sa = (float) StrictMath.sin((Math.PI * (roll)) / 180);

        // revXYZ and revZYX are transposes of each other, so the pitch and roll rotations sit
        // between a swap of axes and its inverse.
        Matrix3 revXYZ = new Matrix3(0, 0, -1, 0, 1, 0, 1, 0, 0);
        Matrix3 pitchRotMatrix = new Matrix3(1, 0, 0, 0, co, -ca, 0, ca, co);
        Matrix3 rollRotMatrix = new Matrix3(so, sa, 0, -sa, so, 0, 0, 0, 1);
        Matrix3 revZYX = new Matrix3(0, 0, 1, 0, 1, 0, -1, 0, 0);

        return revXYZ.multi(pitchRotMatrix).multi(rollRotMatrix).multi(revZYX);
    }


    public static int getAbsolutePosition(double position, int totalLength) {
        // Java's remainder keeps the dividend's sign, so negatives need correcting; position -0.25
        // with length 8 rounds to -2 and becomes 6. A length of 0 throws ArithmeticException.
        int absolutePosition = (int) StrictMath.round((position * totalLength)) % totalLength;
        if (absolutePosition < 0) {
            absolutePosition += StrictMath.abs(totalLength);
        }
        return absolutePosition;
    }
}
