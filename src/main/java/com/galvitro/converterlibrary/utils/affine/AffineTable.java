/*
 * Holds a cols-by-rows grid of Vector2 points as one flat row-major array, read as get(x + y *
 * cols). Only this package can build a table or query its size.
 */
package com.galvitro.converterlibrary.utils.affine;

import com.galvitro.mathlibrary.math.Vector2;

public class AffineTable {
    private int mCols;
    private int mRows;
    private Vector2[] mTable;

    AffineTable(int cols, int rows, Vector2[] table) {
        mCols = cols;
        mRows = rows;
        mTable = table;
    }

    int getCols() {
        return mCols;
    }

    int getRows() {
        return mRows;
    }

    public Vector2 get(int index) {
        return mTable[index];
    }
}
