/*
 * Wraps a flat array of Vector2 grid points together with its column and row counts; get(i) reads
 * that array by flat index, and callers fill and walk it row by row.
 */
package com.galvitro.dualfisheye.affinetable;

import com.galvitro.mathlibrary.math.Vector2;

public class AffineTable {
    private int cols;
    private int rows;

    private Vector2[] table;

    public AffineTable(final int cols, final int rows, final Vector2[] table){
        this.cols = cols;
        this.rows = rows;
        this.table = table;
    }

    public int getCols() {
        return cols;
    }

    public int getRows() {
        return rows;
    }

    public Vector2 get(int i){
        return this.table[i];
    }
}
