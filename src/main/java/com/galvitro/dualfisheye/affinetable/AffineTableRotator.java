/*
 * Re-samples an affine table as if the sphere it covers were rotated. Each grid point is read as
 * an equirectangular position (u across 0..2π, v down 0..π) and turned into a unit-sphere vector.
 * That vector is rotated by a matrix built only from the Y and Z components of the given angle,
 * then converted back to u, v in 0..1. transrateAffineTable then samples the original table
 * bilinearly at those u, v, so the result keeps the grid size but holds values taken from the
 * rotated positions.
 */
package com.galvitro.dualfisheye.affinetable;

import com.galvitro.converterlibrary.utils.Matrix3;
import com.galvitro.converterlibrary.utils.Vector3;
import com.galvitro.mathlibrary.math.Vector2;

public class AffineTableRotator {
    private AffineTableRotator() {

    }

    private static float PI = 3.14159274f;
    private static float PI2 = 6.28318548f;

    public static AffineTable rotate(AffineTable table, Vector3 angle) {

        float angleY = angle.toFloat()[1];
        float angleZ = angle.toFloat()[2];

        Matrix3 rotateMatrix = new Matrix3(
                Math.cos(angleY), Math.sin(angleY) * Math.sin(angleZ), Math.sin(angleY) * Math.cos(angleZ),
                0, Math.cos(angleZ), -Math.sin(angleZ),
                -Math.sin(angleY), Math.cos(angleY) * Math.sin(angleZ), Math.cos(angleY) * Math.cos(angleZ));

        Vector2[] rotatedTable = new Vector2[table.getRows() * table.getCols()];
        // Maps grid indices onto 0..1, so the table needs at least 2 columns and 2 rows. With 5
        // columns the step is 0.25, and x = 2 gives U = π.
        float stepCols = 1.0f / (float) (table.getCols() - 1);
        float stepRows = 1.0f / (float) (table.getRows() - 1);
        Vector3 dstUnitSphereVec = null;
        for (int i = 0; i < table.getRows(); i++) {
            for (int x = 0; x < table.getCols(); x++) {
                float U = PI2 * stepCols * x;
                double theta = PI * stepRows * i;

                float xU = (float) (Math.sin(theta) * Math.cos(U));
                float yU = (float) (Math.sin(theta) * Math.sin(U));
                float zU = (float) Math.cos(theta);
                float radius = 1.0f;

                dstUnitSphereVec = rotateMatrix.multi(new Vector3(xU, yU, zU));


                float azimuth = (float) Math.atan2(dstUnitSphereVec.getY(), dstUnitSphereVec.getX());
                // Z is capped at the radius of 1 so that rounding just above 1 cannot make acos
                // return NaN.
                float polar = (float) Math.acos((dstUnitSphereVec.getZ() < radius ? dstUnitSphereVec.getZ() : radius) / radius);

                // atan2 returns -π..π, so negative angles are shifted into 0..2π; for example,
                // -π/2 becomes 3π/2, which gives u = 0.75.
                if (azimuth < 0.0f) {
                    azimuth += PI2;
                }
                if (PI2 <= azimuth) {
                    azimuth -= PI2;
                }
                float u = azimuth / PI2;
                if (polar < 0.0f) {
                    polar += PI;
                } else if (polar >  PI) {
                    polar -= PI;
                }
                float v = polar / PI;

                rotatedTable[i * table.getCols() + x] = new Vector2(u, v);

            }
        }

        // The rotated u, v grid is only a set of lookup positions; the values returned come from
        // the original table.
        return transrateAffineTable(new AffineTable(table.getCols(), table.getRows(),rotatedTable), table);
    }

    private static AffineTable transrateAffineTable(AffineTable rotatedTable, AffineTable table) {
        Vector2[] transratedRotatedTable = new Vector2[table.getRows()*table.getCols()];

        for (int y = 0; y < table.getRows(); y++) {
            for (int x = 0; x < table.getCols(); x++) {

                Vector2 add = bilinearFromTable(table,
                        (float) rotatedTable.get(y * rotatedTable.getCols() + x).getX(),
                        (float) rotatedTable.get(y * rotatedTable.getCols() + x).getY());


                transratedRotatedTable[y * rotatedTable.getCols() + x] = add;
            }
        }

        return new AffineTable(table.getCols(), table.getRows(), transratedRotatedTable);
    }


    private static Vector2 bilinearFromTable(final AffineTable table, final float u, final float v) {


        final int methods = 1;

        final int width = table.getCols() - 1;
        final int height = table.getRows() - 1;

        final Vector2 add;

        {
            // Scales u and v to cell units; with width 4, u = 0.6 gives fx0 = 2.4, so x0 = 2, x1 =
            // 3 and the weight is 0.4.
            final float fx0 = (u / (1.0f / width));
            final float fy0 = (v / (1.0f / height));

            int x0 = (int) fx0;
            int x1 = x0 + methods;

            int wdth = width;
            // Wraps x1 past the last column back by width, so at u = 1 with width 4 the value x1 =
            // 5 becomes 1, reading across the 0/2π seam.
            for (; wdth < x1; x1 -= wdth) {

            }
            for (; x1 < 0; x1 += wdth) {
            }
            int y0 = (int) fy0;
            int y1 = y0 + methods;

            int hht = height;
            // On the bottom row there is no row below, so both row samples use y0.
            if (y1 == hht + 1) {
                y1 = y0;
            }

            int i0_0 = y0 * table.getCols() + x0;
            int i0_1 = y0 * table.getCols() + x1;
            int i1_0 = y1 * table.getCols() + x0;
            int i1_1 = y1 * table.getCols() + x1;

            // The fractional parts of fx0 and fy0 become the interpolation weights across columns
            // and down rows.
            float u2 = fx0 - (float) x0;
            float v2 = fy0 - (float) y0;

            float tuX = linearInterpolation((float) table.get(i0_0).getX(),
                    (float) table.get(i0_1).getX(), (float) table.get(i1_0).getX(),
                    (float) table.get(i1_1).getX(), u2, v2);
            float tuY = linearInterpolation((float) table.get(i0_0).getY(),
                    (float) table.get(i0_1).getY(), (float) table.get(i1_0).getY(),
                    (float) table.get(i1_1).getY(), u2, v2);

            add = new Vector2(tuX,tuY);
        }

        return add;
    }

    /**
     * Here y weights across columns (x00 toward x10) and t weights down rows (first row toward
     * second). For example, y = 0.4 and t = 0 give 0.6*x00 + 0.4*x10.
     */
    private static float linearInterpolation(final float x00,
                                             final float x10,
                                             final float x01,
                                             final float x11,
                                             final float y,
                                             final float t) {

        return ((1.0f - t) * ((x00 * (1.0f - y)) + (x10 * y)) + (t * (x01 * (1.0f - y) + x11 * y)));
    }
}
