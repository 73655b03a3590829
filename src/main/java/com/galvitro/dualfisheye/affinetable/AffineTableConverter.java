/*
 * Turns the A and B affine tables of a dual-fisheye parameter set into OpenGL mesh buffers. Each
 * table is first normalized: every grid point goes through a model-specific shift from photo to
 * movie pixels and is then divided by 960. For M15 the A table is also re-sampled through
 * AffineTableRotator with a -90° Y rotation. toUVMappingBuffers builds a vertex grid spanning -1
 * to 1 and texture coordinates squeezed into the left or right half of the texture. It also builds
 * a row-by-row strip index list, and packs all three into buffers.
 */
package com.galvitro.dualfisheye.affinetable;

import com.galvitro.converterlibrary.utils.Vector3;
import com.galvitro.dualfisheye.DualfisheyeParameters;
import com.galvitro.dualfisheye.DualfisheyeParameters.Version;
import com.galvitro.dualfisheye.opengl.UVMappingBuffers;
import com.welnetec.theta.opengl.GLESutil;
import com.galvitro.mathlibrary.math.Vector2;

import java.util.ArrayList;
import java.util.List;

/**
 * AffineTable のデータを GL の頂点・テクスチャ座標・インデックス用バッファに変換する。
 */
public class AffineTableConverter {

    /**
     * Static-only helper, so no instances are made.
     */
    private AffineTableConverter() {
        // do nothing.
    }

    public static UVMappingBuffers getAUVMappingBuffers(final DualfisheyeParameters parameters) {

        // The A table uses the A-side M15 offsets; other versions use the same S transform for
        // both tables.
        AffineTable table = normalize(parameters.getAAffineTable(), parameters.getVersion(), true);

        // M15 のフレームA はY軸回りに -90° 回転させる
        if (parameters.getVersion() == Version.M15) {
            table = AffineTableRotator.rotate(table, new Vector3(0, -Math.PI / 2, 0));
        }

        // For M15, A lands in the left half of the texture (x/2); for other versions it lands in
        // the right half.
        return toUVMappingBuffers(table, parameters.getVersion() == Version.M15);
    }

    public static UVMappingBuffers getBUVMappingBuffers(final DualfisheyeParameters parameters) {

        final AffineTable table = normalize(parameters.getBAffineTable(), parameters.getVersion(), false);

        // B always takes the half opposite to A: the right half for M15 and the left half
        // otherwise.
        return toUVMappingBuffers(table, parameters.getVersion() != Version.M15);
    }

    /**
     * アフィンテーブルのデータをスティッチング用の座標系に変形する。
     */
    private static AffineTable normalize(final AffineTable affineTable, final Version version, final boolean isA) {

        final Vector2 normalizedTable[] = new Vector2[affineTable.getCols() * affineTable.getRows()];

        int i =0;
        for (int y = 0; y < affineTable.getRows(); y++) {
            for (int x = 0; x < affineTable.getCols(); x++) {

                final Vector2 vec;
                final Vector2 uv = affineTable.get(i);
                if (version == Version.M15) {
                    if (isA) {
                        vec = transformM15PhotoToMovieA(uv);
                    } else {
                        vec = transformM15PhotoToMovieB(uv);
                    }
                } else {
                    vec = transformSPhotoToMovie(uv);
                }

                // Dividing by 960 turns movie pixels into texture units, e.g. 960 becomes 1.0 and
                // 480 becomes 0.5; i advances in the same row-by-row order as the source table.
                normalizedTable[i++] = vec.divide(960);
            }
        }

        return new AffineTable(affineTable.getCols(), affineTable.getRows(), normalizedTable);
    }


    private static final Vector2 THETAS_PHOTO_VEC = new Vector2(1458, 1458);
    private static final Vector2 THETAS_DEVIATION_VEC = new Vector2(960, 960);
    /**
     * Works out to 1458/3 - 960 = -474 on each axis.
     */
    private static final Vector2 THETAS_FROM_SENSOR_VEC = THETAS_PHOTO_VEC.divide(3).subtract(THETAS_DEVIATION_VEC);

    private static final Vector2 THETAM_PHOTO_VEC = new Vector2(1952, 1932);
    private static final Vector2 THETAM_BASE_VEC = new Vector2(960, 960);
    /**
     * Works out to ((1952/2 - 960)/2, (1932/2 - 960)/2) = (8, 3).
     */
    private static final Vector2 THETAM_DEVIATION_VEC = THETAM_PHOTO_VEC.divide(2).subtract(THETAM_BASE_VEC).divide(2);

    private static final Vector2 THETAM_MOVIE_A_VEC = new Vector2(6, 1);
    private static final int THETAM_MOVIE_A_WIDTH_DEVIATION = 6;
    private static final Vector2 THETAM_MOVIE_B_VEC = new Vector2(5, 1);
    private static final int THETAM_MOVIE_B_WIDTH_DEVIATION = 0;

    // THETA S の写真座標を動画用の座標に変換する
    private static Vector2 transformSPhotoToMovie(final Vector2 src) {

        // This adds 474 after dividing by 3, so photo x = 1458 maps to 486 + 474 = 960, the full
        // normalized width.
        return src.divide(3).subtract(THETAS_FROM_SENSOR_VEC);
    }

    // M15 の写真座標をX方向に反転し、動画用の座標に変換する
    private static Vector2 transformM15PhotoToMovie(final Vector2 src, final Vector2 movie_vec, final int width_defiation) {
        double THETA_M15_OUT_SCALE = 1.0062893081761006;

        // Mirrors X across the 1952-wide photo: x = 0 becomes 1951 and x = 1951 becomes 0, while Y
        // is unchanged.
        final Vector2 srcRevertVec = new Vector2(THETAM_PHOTO_VEC.getX() - 1 - src.getX(), src.getY());

        final Vector2 vec = srcRevertVec
                .divide(2)
                .subtract(THETAM_DEVIATION_VEC)
                .subtract(movie_vec);

        // The scale applies to X only. For A with src (0, 0): the mirror gives (1951, 0), halving
        // gives (975.5, 0), subtracting (8, 3) and (6, 1) gives (961.5, -4), the width shift gives
        // 955.5, and the scale gives about 961.5.
        return new Vector2((vec.getX() - width_defiation) * THETA_M15_OUT_SCALE, vec.getY());
    }


    private static Vector2 transformM15PhotoToMovieA(final Vector2 src) {
        return transformM15PhotoToMovie(src, THETAM_MOVIE_A_VEC, THETAM_MOVIE_A_WIDTH_DEVIATION);
    }

    private static Vector2 transformM15PhotoToMovieB(final Vector2 src) {
        return transformM15PhotoToMovie(src, THETAM_MOVIE_B_VEC, THETAM_MOVIE_B_WIDTH_DEVIATION);
    }

    private static UVMappingBuffers toUVMappingBuffers(final AffineTable src, final boolean isRevert) {

        // 頂点のx y座標 (z座標は使わない)
        final List<Vector2> mappingVertices = new ArrayList<>();
        //テクスチャのu v座標
        final List<Vector2> mappingTexture = new ArrayList<>();

        int i = 0;

        // These are the highest column and row indices, so the table needs at least 2 of each.
        // With 5 columns x = 4, and column k maps to -1 + k/2: -1, -0.5, 0, 0.5, 1.
        float x = (float)(src.getCols() - 1);
        float y = (float)(src.getRows() - 1);

        for (int j = 0; j < src.getRows(); j++) {
            for (int k = 0; k < src.getCols(); k++) {

                // 表示画像の座標を-1 ～ 1に正規化
                mappingVertices.add(new Vector2(
                        (-1) + ((2 * k) / x),
                        (-1) + ((2 * j) / y)));

                // i follows the same row-by-row order as the vertex loops, so each vertex is
                // paired with the table entry at the same grid position.
                final Vector2 mappingTextureVec = src.get(i++);

                // 表示画像の中から左側のみ表示
                if (isRevert) {
                    // Left half: a normalized x of 0..1 becomes 0..0.5.
                    mappingTexture.add(new Vector2(
                            mappingTextureVec.getX() / 2,
                            mappingTextureVec.getY()));
                } else {
                    // Right half: a normalized x of 0..1 becomes 0.5..1.
                    mappingTexture.add(new Vector2(
                            mappingTextureVec.getX() / 2 + 0.5,
                            mappingTextureVec.getY()));
                }
            }
        }
        final List<Short> mappingVerticesIndex = new ArrayList<>();

        // For each pair of adjacent rows, the loop emits the first vertex of the next row, then
        // alternating next-row and current-row vertices, then the last vertex of the current row.
        // The first and last indices repeat their neighbours, which joins the rows into one strip.
        // For example, 3 columns and 2 rows give 3,3,0,4,1,5,2,2, which is (rows-1)*(2*cols+2)
        // indices in all. Indices are stored as short, so the grid must stay within 32768 vertices
        // for them to stay non-negative.
        for (int j =0; j < (src.getRows() - 1) ; j++) {

            int currentRowIndex = j + 0;
            int nextRowIndex = currentRowIndex + 1;

            mappingVerticesIndex.add((short) (nextRowIndex * src.getCols()));

            for (int k = 0; k < src.getCols() ; k++) {

                int currentVerticesNUmber = currentRowIndex * src.getCols() + k;
                int nextRowVerticesNumber = nextRowIndex * src.getCols() + k;

                mappingVerticesIndex.add((short) nextRowVerticesNumber);
                mappingVerticesIndex.add((short) currentVerticesNUmber);
            }

            //新しい行の折り返しに重複して指定する点を追加
            mappingVerticesIndex.add((short) (src.getCols() - 1 + currentRowIndex * src.getCols()));
        }

        return toUVMappingBuffers(mappingVertices, mappingTexture, mappingVerticesIndex);
    }


    /**
     * Flattens the lists into arrays before GLESutil wraps them as buffers: vertices as x,y,z
     * triples and texture coordinates as u,v pairs, in the same order.
     */
    private static UVMappingBuffers toUVMappingBuffers(final List<Vector2> mappingVertices, final List<Vector2> mappingTexture, final List<Short> mappingVerticesIndex) {

        float[] floatVec = new float[mappingVertices.size() * 3];
        {
            int i = 0;
            for (Vector2 vec : mappingVertices) {
                floatVec[i++] = (float) vec.getX();
                floatVec[i++] = (float) vec.getY();
                // Z is fixed at 0, so the vertex buffer has 3 floats per vertex while the texture
                // buffer has 2.
                floatVec[i++] = 0.0f;
            }
        }

        float[] textureVec = new float[mappingTexture.size() * 2];
        {
            int i = 0;
            for (Vector2 vec : mappingTexture) {
                textureVec[i++] = (float) vec.getX();
                textureVec[i++] = (float) vec.getY();
            }
        }

        short[] indexVec = new short[mappingVerticesIndex.size()];
        {
            for (int i = 0; i < mappingVerticesIndex.size(); i++) {
                indexVec[i] = mappingVerticesIndex.get(i);
            }
        }

        return new UVMappingBuffers(GLESutil.makeFloatBuffer(floatVec), GLESutil.makeFloatBuffer(textureVec),
                GLESutil.makeShortBuffer(indexVec));
    }
}
