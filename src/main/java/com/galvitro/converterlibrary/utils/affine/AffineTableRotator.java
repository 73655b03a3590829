/*
 * Resamples an affine table for a yaw and pitch rotation of the sphere. rotate maps each grid
 * point to a unit direction, with columns as azimuth over a full turn and rows as polar angle over
 * a half turn. It then applies the rotation matrix and converts the result back to angles scaled
 * to 0..1. transrateAffineTable reads the original table at those coordinates through
 * bilinearFromTable and returns a table of the same size.
 */
package com.galvitro.converterlibrary.utils.affine;

import com.galvitro.converterlibrary.utils.Matrix3;
import com.galvitro.converterlibrary.utils.Vector2;
import com.galvitro.converterlibrary.utils.Vector3;

public class AffineTableRotator {

    private static float PI = (float)Math.PI;
    private static float PI2= (float)Math.PI * 2f;

    private AffineTableRotator() {
    }

    public static AffineTable rotate(AffineTable table, Vector3 cpRotate) {
        // Only components 1 and 2 of cpRotate are used, as yaw and pitch angles in radians;
        // component 0 is ignored.
        float yaw = cpRotate.toFloat()[1];
        float pitch = cpRotate.toFloat()[2];

        /*
         * Rotation matrix
         * m[0][0] = cos(yaw) , m[0][1] = sin(yaw) sin(pitch)  , m[0][2] = sin(yaw) cos(pitch)
         * m[1][0] = 0        , m[1][1] = cos(pitch)           , m[1][2] = -sin(pitch)
         * m[2][0] = -sin(yaw), m[2][1] = cos(yaw) sin(pitch) , m[2][2] = cos(yaw) cos(pitch)
         */
        Matrix3 m = new Matrix3(Math.cos((double) yaw), Math.sin((double) yaw) * Math.sin((double) pitch), Math.sin((double) yaw) * Math.cos((double) pitch), 0.0, Math.cos((double) pitch), -Math.sin((double) pitch), -Math.sin((double) yaw), Math.cos((double) yaw) * Math.sin((double) pitch), Math.cos((double) yaw) * Math.cos((double) pitch));

        Vector2[] rotateList = new Vector2[table.getRows() * table.getCols()];
        // Columns span a full turn inclusive, so with 5 columns, column 2 sits at pi and columns 0
        // and 4 land on the same azimuth.
        float xAngleRate = 1.0f / (table.getCols() - 1);
        float yAngleRate = 1.0f / (table.getRows() - 1);
        int yCounter = 0;
        for (int y = 0; y < table.getRows(); y++) {
            for (int x = 0; x < table.getCols(); x++) {
                // Row 0 gives the pole direction (0, 0, 1), because its sine term is zero.
                float sx = (float) (Math.sin((double) (yAngleRate * PI * (float) y)) * Math.cos((double) (xAngleRate * PI2 * (float) x)));
                float sy = (float) (Math.sin((double) (yAngleRate * PI * (float) y)) * Math.sin((double) (xAngleRate * PI2 * (float) x)));
                float sz = (float) Math.cos((double) (yAngleRate * PI * (float) y));
                Vector3 vec3 = m.multi(new Vector3(sx, sy, sz));
                // z is capped at 1 so that rounding just above 1 does not make acos return NaN.
                float _xPos = (float) Math.atan2(vec3.getY(), vec3.getX());
                float _yPos = (float) Math.acos(vec3.getZ() < 1.0
                        ? vec3.getZ()
                        : 1.0 / 1.0);
                // Wraps the azimuth into 0..2pi and scales it to 0..1, so -pi/2 becomes 3pi/2 and
                // then 0.75.
                while (_xPos < 0)
                    _xPos += PI2;
                while (PI2 <= _xPos)
                    _xPos -= PI2;
                _xPos /= PI2;
                while (_yPos < 0)
                    _yPos += PI;
                while ( _yPos > PI)
                    _yPos -= PI;
                _yPos /= PI;
                rotateList[yCounter + x] = new Vector2(_xPos , _yPos);
            }
            yCounter += table.getCols();
        }

        AffineTable tmpTable = new AffineTable(table.getCols(), table.getRows(), rotateList);
        AffineTable transTable = transrateAffineTable(tmpTable, table);

        return transTable;
    }

    // Samples transTable at the positions stored in origTable
    private static AffineTable transrateAffineTable(AffineTable origTable , AffineTable transTable) {
        // The loops use transTable's size but index with origTable's column count, so both tables
        // must share cols and rows.
        Vector2[] tmpList = new Vector2[transTable.getRows() * transTable.getCols()];

        for (int y = 0; y < transTable.getRows(); y++) {
            for (int x = 0; x < transTable.getCols(); x++) {
                Vector2 vec2 = bilinearFromTable(transTable, (float)origTable.get(x + y * origTable.getCols()).getX(), (float)origTable.get(x + y * origTable.getCols()).getY());
                tmpList[x + y * origTable.getCols()] = vec2;
            }
        }

        AffineTable tmpTable = new AffineTable(transTable.getCols(), transTable.getRows(), tmpList);
        return tmpTable;
    }

    static private Vector2 bilinearFromTable(AffineTable table, float a, float b) {
        int numSquaresPerLineX = table.getCols() - 1;
        int numSquaresPerLineY = table.getRows() - 1;

        // Scales a from 0..1 into cell units: with 5 columns, a = 0.9 gives x = 3.6, x0 = 3, x1 =
        // 4 and t = 0.6.
        float x = a / (1.0f / numSquaresPerLineX);
        float y = b / (1.0f / numSquaresPerLineY);
        int x0 = (int) (x);
        int y0 = (int) (y);
        int x1 = x0 + 1;
        // x1 wraps past the last column: with 5 columns, x0 = 4 gives x1 = 5 and then 1. y1 is
        // instead clamped at the last row.
        while(numSquaresPerLineX < x1)
            x1 -= numSquaresPerLineX;
        while( x1 < 0)
            x1 += numSquaresPerLineX;
        int y1 = y0 + 1;
        if(y1 == numSquaresPerLineY + 1)
            y1 = numSquaresPerLineY;
        float t = x - x0;
        float u = y - y0;
        int i00 = x0 + (table.getCols()) * y0;
        int i10 = x1 + (table.getCols()) * y0;
        int i01 = x0 + (table.getCols()) * y1;
        int i11 = x1 + (table.getCols()) * y1;
        float tx = linearInterpolation((float)table.get(i00).getX(), (float)table.get(i10).getX(), (float)table.get(i01).getX(), (float)table.get(i11).getX(), t, u);
        float ty = linearInterpolation((float)table.get(i00).getY(), (float)table.get(i10).getY(), (float)table.get(i01).getY(), (float)table.get(i11).getY(), t, u);
        return new Vector2(tx,ty);
    }

    /**
     * Blends along t within each row pair, then along u between the two rows; t = u = 0.5 averages
     * the four corners.
     */
    static private float linearInterpolation(float fp00, float fp10, float fp01, float fp11, float t, float u) {
        return (1 - u) * (fp00 * (1 - t) + fp10 * t) + u * (fp01 * (1 - t) + fp11 * t);
    }

}
