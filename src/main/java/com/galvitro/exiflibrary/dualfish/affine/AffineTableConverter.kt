/*
 * Turns the pair of affine tables in DualFishParameters into GL mesh buffers, one per frame. Each
 * table is normalized (photo coordinates to movie coordinates, then divided by 960), and the M15 A
 * frame is also rotated. toUVMappingBuffers then lays a -1..1 vertex grid over the table, squeezes
 * the texture coordinates into one half of a side-by-side texture, and adds a triangle-strip index
 * list.
 */
package com.galvitro.exiflibrary.dualfish.affine

import com.galvitro.exiflibrary.dualfish.common.DualFishParameters
import com.galvitro.exiflibrary.dualfish.common.UVMappingBuffers
import com.galvitro.exiflibrary.dualfish.values.Version
import com.galvitro.mathlibrary.math.ArrayExtension.makeFloatBuffer
import com.galvitro.mathlibrary.math.ArrayExtension.makeShortBuffer
import com.galvitro.mathlibrary.math.Vector2
import com.galvitro.mathlibrary.math.Vector3

/**
 * AffineTable のデータを GL の頂点・テクスチャ座標・インデックス用バッファに変換する。
 */
object AffineTableConverter {

    fun getAUVMappingBuffers(parameters: DualFishParameters): UVMappingBuffers {
        // isA picks the A transform for M15; other versions ignore it.
        var table = normalize(parameters.aAffineTable, parameters.version, true)

        // M15 のフレームA はY軸回りに -90° 回転させる
        if (parameters.version == Version.M15) {
            table = AffineTableRotator.rotate(table, Vector3(0.0, -Math.PI / 2, 0.0))
        }

        // M15 frame A goes to the left half of the texture, frame B to the right; for other
        // versions the sides are swapped.
        return toUVMappingBuffers(table, parameters.version == Version.M15)
    }

    fun getBUVMappingBuffers(parameters: DualFishParameters): UVMappingBuffers {
        // Frame B is never rotated.
        val table = normalize(parameters.bAffineTable, parameters.version, false)
        return toUVMappingBuffers(table, parameters.version != Version.M15)
    }

    /**
     * アフィンテーブルのデータをスティッチング用の座標系に変形する。
     */
    private fun normalize(affineTable: AffineTable, version: Version, isA: Boolean): AffineTable {
        // Reads cols * rows entries, each of which must be non-null or !! throws.
        val normalizedTable = arrayOfNulls<Vector2>(affineTable.cols * affineTable.rows)
        for (i in normalizedTable.indices) {
            val uv = affineTable[i]!!
            val vec = if (version == Version.M15) {
                if (isA) transformM15PhotoToMovieA(uv) else transformM15PhotoToMovieB(uv)
            } else {
                transformSPhotoToMovie(uv)
            }
            // Dividing by 960 maps movie coordinates to roughly 0..1 texture units.
            normalizedTable[i] = vec.divide(960.0)
        }
        return AffineTable(affineTable.cols, affineTable.rows, normalizedTable)
    }

    private val THETAS_PHOTO_VEC = Vector2(1458.0, 1458.0)
    private val THETAS_DEVIATION_VEC = Vector2(960.0, 960.0)
    /**
     * Works out to 1458 / 3 - 960 = -474 on both axes.
     */
    private val THETAS_FROM_SENSOR_VEC = THETAS_PHOTO_VEC.divide(3.0).subtract(THETAS_DEVIATION_VEC)

    private val THETAM_PHOTO_VEC = Vector2(1952.0, 1932.0)
    private val THETAM_BASE_VEC = Vector2(960.0, 960.0)
    /**
     * ((1952, 1932) / 2 - (960, 960)) / 2 works out to (8, 3).
     */
    private val THETAM_DEVIATION_VEC = THETAM_PHOTO_VEC.divide(2.0).subtract(THETAM_BASE_VEC).divide(2.0)

    private val THETAM_MOVIE_A_VEC = Vector2(6.0, 1.0)
    private const val THETAM_MOVIE_A_WIDTH_DEVIATION = 6
    private val THETAM_MOVIE_B_VEC = Vector2(5.0, 1.0)
    private const val THETAM_MOVIE_B_WIDTH_DEVIATION = 0
    private const val THETA_M15_OUT_SCALE = 1.0062893081761006

    // THETA S の写真座標を動画用の座標に変換する
    private fun transformSPhotoToMovie(src: Vector2): Vector2 {
        // Equals src / 3 + 474. Example: (1458, 0) gives (960, 474), and normalize's division by
        // 960 then gives (1.0, 0.49375).
        return src.divide(3.0).subtract(THETAS_FROM_SENSOR_VEC)
    }

    // M15 の写真座標をX方向に反転し、動画用の座標に変換する
    private fun transformM15PhotoToMovie(src: Vector2, movieVec: Vector2, widthDeviation: Int): Vector2 {
        // Mirrors x across the photo width: x = 0 becomes 1951, and x = 1951 becomes 0.
        val srcRevertVec = Vector2(THETAM_PHOTO_VEC.x - 1 - src.x, src.y)
        val vec = srcRevertVec.divide(2.0).subtract(THETAM_DEVIATION_VEC).subtract(movieVec)
        // Example for frame A at (0, 0): mirrored (1951, 0), halved (975.5, 0), then minus (8, 3)
        // and (6, 1) gives (961.5, -4); x minus 6 is 955.5, scaled to about 961.5.
        return Vector2((vec.x - widthDeviation) * THETA_M15_OUT_SCALE, vec.y)
    }

    private fun transformM15PhotoToMovieA(src: Vector2): Vector2 =
        transformM15PhotoToMovie(src, THETAM_MOVIE_A_VEC, THETAM_MOVIE_A_WIDTH_DEVIATION)

    private fun transformM15PhotoToMovieB(src: Vector2): Vector2 =
        transformM15PhotoToMovie(src, THETAM_MOVIE_B_VEC, THETAM_MOVIE_B_WIDTH_DEVIATION)

    private fun toUVMappingBuffers(src: AffineTable, isRevert: Boolean): UVMappingBuffers {
        // 頂点のx y座標 (z座標は 0)
        val vertices = FloatArray(src.cols * src.rows * 3)
        //テクスチャのu v座標
        val texcoords = FloatArray(src.cols * src.rows * 2)

        // cols and rows must be at least 2; with 1, 2 * k / x is 0 / 0f, which is NaN.
        val x = (src.cols - 1).toFloat()
        val y = (src.rows - 1).toFloat()
        var i = 0
        for (j in 0 until src.rows) {
            for (k in 0 until src.cols) {
                // 表示画像の座標を-1 ～ 1に正規化
                vertices[i * 3] = -1 + 2 * k / x
                // Example with 3 columns: k = 0, 1, 2 gives x = -1, 0, 1; rows map the same way on
                // y.
                vertices[i * 3 + 1] = -1 + 2 * j / y
                vertices[i * 3 + 2] = 0.0f

                // Halving u squeezes the frame into one half of a side-by-side texture; +0.5
                // selects the right half.
                val uv = src[i]!!
                // Example: u = 0.6 becomes 0.3 when isRevert and 0.8 otherwise; v is kept.
                texcoords[i * 2] = (if (isRevert) uv.x / 2 else uv.x / 2 + 0.5).toFloat()
                texcoords[i * 2 + 1] = uv.y.toFloat()
                i++
            }
        }

        // One triangle strip over all rows, joined by repeated indices that form degenerate
        // triangles.
        val indices = mutableListOf<Short>()
        // Example for 3 columns and 2 rows: 3, 3, 0, 4, 1, 5, 2, 2. Each row pair adds 2 * cols +
        // 2 indices, and vertex numbers above 32767 wrap when cast to Short.
        for (j in 0 until src.rows - 1) {
            val nextRowIndex = j + 1
            indices.add((nextRowIndex * src.cols).toShort())
            for (k in 0 until src.cols) {
                indices.add((nextRowIndex * src.cols + k).toShort())
                indices.add((j * src.cols + k).toShort())
            }
            //新しい行の折り返しに重複して指定する点を追加
            indices.add((src.cols - 1 + j * src.cols).toShort())
        }

        return UVMappingBuffers(
            vertices.makeFloatBuffer(),
            texcoords.makeFloatBuffer(),
            indices.toShortArray().makeShortBuffer()
        )
    }
}
