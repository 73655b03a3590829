/*
 * Resamples an affine lookup table for a given tilt. rotate turns the tilt's [1] and [2]
 * components into a rotation matrix. It walks a grid of sphere directions, with the polar angle
 * running down the rows and the azimuth across the columns, rotates each direction, and records
 * where it lands as a normalized (azimuth, polar) pair. transrateAffineTable then bilinearly
 * samples the source table at each recorded pair, so every output cell holds the source value seen
 * in the rotated direction. The object keeps no state between calls.
 */
package com.galvitro.exiflibrary.dualfish.affine

import com.galvitro.mathlibrary.math.Matrix3
import com.galvitro.mathlibrary.math.Vector2
import com.galvitro.mathlibrary.math.Vector3
import kotlin.math.acos
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

object AffineTableRotator {
    private val PI2 = Math.PI.toFloat() * 2f
    private val PI = Math.PI.toFloat()
    /* ============================================================================
        ＜概要＞
        回転後のアフィンテーブルを作成する

        アフィンテーブルsourceを、傾き角tiltに対して回転させて、
        新しいアフィンテーブルを作成する

        ＜Parameters＞
        AffineTable source        回転前のアフィンテーブルの配列の情報
        Vector3 tilt        傾き角[rad]（[1]と[2]の成分を使用）

        ============================================================================ */
    fun rotate(source: AffineTable, tilt: Vector3): AffineTable {
        val yaw = tilt.toFloat()[1].toDouble()
        val pitch = tilt.toFloat()[2].toDouble()

        // With yaw and pitch both zero this is the identity, so each direction maps to itself and
        // the output matches the source up to interpolation and rounding.
        val rot = Matrix3(
            cos(yaw),
            sin(yaw) * sin(pitch),
            sin(yaw) * cos(pitch),
            0.0,
            cos(pitch),
            -sin(pitch),
            -sin(yaw),
            sin(pitch) * cos(yaw),
            cos(pitch) * cos(yaw),
        )

        // 入力アフィンテーブルから出力アフィンテーブルを作る
            val newTablePtr =
                arrayOfNulls<Vector2>(source.rows * source.cols)

            // The per-cell angle steps put the last column at 2π and the last row at π; for
            // example, 5 columns give a step of 0.25·2π. Both steps need at least two rows and two
            // columns to be finite.
            val azmAdd = 1.0f / (source.cols - 1)
            val plrAdd = 1.0f / (source.rows - 1)
            for (pliVal in 0 until source.rows) {
                // The polar angle runs from 0 at the first row to π at the last row.
                val plrAng: Double = (plrAdd * PI * pliVal).toDouble()
                for (aziVal in 0 until source.cols) {
                    // 単位ベクトルを回転
                    val azmAng: Double = (azmAdd * PI2 * aziVal).toDouble()
                    // The polar angle is measured from +z, so every column of the first row is the
                    // same point (0,0,1).
                    var dirVec = Vector3(
                        (sin(plrAng) * cos(azmAng)).toFloat(),
                        (sin(plrAng) * sin(azmAng)).toFloat(),
                        cos(plrAng).toFloat()
                    )

                    dirVec = rot.multi(dirVec)

                    // 単位ベクトルの角度計算（zは1.0以下に制限）
                    var newAzmAng = atan2(dirVec.y, dirVec.x).toFloat()
                    // acos is defined only up to 1, and rounding in the rotation can push z just
                    // above 1, which would give NaN without the clamp.
                    var newPlrAng =
                        acos((if (dirVec.z < 1.0) dirVec.z else 1.0) / 1.0f).toFloat()

                    // 角度の丸め込み
                    while (newAzmAng < 0.0f) {
                        // atan2 returns -π..π, so negative results move up by 2π; for example,
                        // -π/2 becomes 3π/2, which normalizes to 0.75.
                        newAzmAng += PI2
                    }
                    while (newAzmAng >= PI2) {
                        newAzmAng -= PI2
                    }

                    newAzmAng /= PI2

                    // acos already returns 0..π, so these loops leave its normal results
                    // unchanged.
                    while (newPlrAng < 0.0f) {
                        newPlrAng += PI
                    }
                    while (newPlrAng > PI) {
                        newPlrAng -= PI
                    }

                    // The polar value is now in [0,1], where 1 means pointing along -z.
                    newPlrAng /= PI

                    val newVec = Vector2(newAzmAng, newPlrAng)
                    // The table is row-major, with row pliVal and column aziVal;
                    // transrateAffineTable reads it back with the same index.
                    newTablePtr[pliVal * source.cols + aziVal] = newVec
                }
            }

            // This grid holds coordinates into the source table, not source values.
            val newDualAirPtr =
                AffineTable(
                    source.cols,
                    source.rows,
                    newTablePtr
                )

            // The source table is passed on as-is, as the table to sample.
            val oldDualAirPtr =
                source

            // 回転テーブルを元に入力アフィンテーブルを変換
            val outputTablePtr =
                transrateAffineTable(newDualAirPtr, oldDualAirPtr)

            return outputTablePtr
        }

    /* ============================================================================
        ＜概要＞
        回転テーブルの各座標で魚眼アフィンテーブルの値を求め、変換後のアフィンテーブルを作成する

        ＜Parameters＞
        AffineTable rotationTable            回転後のアフィンテーブルの配列の情報
        AffineTable fisheyeAffineTbl               回転前のアフィンテーブルの配列の情報

        出力パラメータ：
        変換後のアフィンテーブルの配列の情報
    ============================================================================ */
    private fun transrateAffineTable(
        rotationTable: AffineTable,
        fisheyeAffineTbl: AffineTable
    ): AffineTable {
        val tmpTransrateTable =
            arrayOfNulls<Vector2>(fisheyeAffineTbl.rows * fisheyeAffineTbl.cols)

        for (pliVal in 0 until fisheyeAffineTbl.rows) {
            for (aziVal in 0 until fisheyeAffineTbl.cols) {

                // 最終的に求めたい値(テクスチャ座標)
                val imgX: Float =
                    rotationTable[rotationTable.cols * (pliVal) + (aziVal)]!!.x
                        .toFloat() // [0.0 - 1.0]
                // imgX is the normalized azimuth and imgY the normalized polar value written by
                // rotate, so they select a source column and a source row respectively.
                val imgY: Float =
                    rotationTable[rotationTable.cols * (pliVal) + (aziVal)]!!.y
                        .toFloat() // [0.0 - 1.0]

                // アフィンテーブルを出力テクスチャに変換
                val azimuth = bilinearFromTable(
                    fisheyeAffineTbl,
                    imgX,
                    imgY
                )
                // Each output cell takes the source value at the rotated direction, not at the
                // cell's own direction.
                tmpTransrateTable[rotationTable.cols * (pliVal) + (aziVal)] = azimuth
            }
        }
        return AffineTable(
            fisheyeAffineTbl.cols,
            fisheyeAffineTbl.rows,
            tmpTransrateTable
        )
    }

    /* ============================================================================
        ＜概要＞
        配列から座標に対する値をバイリニア法で求める

        ＜Parameters＞
        AffineTable afnTbl                  配列の情報
        float xPix                          求めたい座標のx座標[0.0-1.0]
        float yPix                          求めたい座標のy座標[0.0-1.0]

        出力パラメータ
        座標の値 [0.0-1.0]
    ============================================================================ */
    private fun bilinearFromTable(afnTbl: AffineTable, xPix: Float, yPix: Float): Vector2 {
        // [0.0-1.0] の座標系から [0~width] or [0~height] の座標系に変換
        var pixPosX: Float = xPix / (1.0f / (afnTbl.cols - 1))
        // Dividing by 1/(n-1) scales by n-1; for example, xPix 0.3 with 5 columns gives 1.2, and
        // yPix 0.75 with 3 rows gives 1.5.
        var pixPosY: Float = yPix / (1.0f / (afnTbl.rows - 1))

        // バイリニア法で値を求めるために、周囲の座標値を求める
        var valX0 = pixPosX.toInt()
        // For these non-negative positions, toInt truncates to the floor, so 1.2 gives column 1
        // and 1.5 gives row 1.
        var valY0 = pixPosY.toInt()
        var valX1 = valX0 + 1
        var valY1 = valY0 + 1

        // タテ方向
        if (valY1 == afnTbl.rows) {
            // A yPix of 1.0 puts valY0 on the last row; clamping valY1 keeps the index in range,
            // and the zero fraction gives that row all the weight.
            valY1 = afnTbl.rows - 1
        }
        // ヨコ方向
        while (valX1 > afnTbl.cols - 1) {
            // Stepping past the last column wraps by cols-1 rather than cols; with 5 columns, 5
            // becomes 1, so column 4 is followed by column 1.
            valX1 -= afnTbl.cols - 1
        }
        while (valX1 < 0) {
            valX1 += afnTbl.cols - 1
        }

        // 求めたい座標の値を0.0-1.0とする
        pixPosX -= valX0.toFloat()
        // These are the fractional offsets inside the cell, 0.2 and 0.5 in the example above.
        pixPosY -= valY0.toFloat()

        // バイリニア法で使う、周りの４ピクセルの位置を算出
        val index00 = valX0 + afnTbl.cols * valY0
        // Each index is x plus cols times y, the same row-major layout that rotate writes.
        val index01 = valX1 + afnTbl.cols * valY0
        val index10 = valX0 + afnTbl.cols * valY1
        val index11 = valX1 + afnTbl.cols * valY1

        // バイリニア法で周りの４ピクセルの値から補間
        val x = linearInterpolation(
            afnTbl[index00]!!.x.toFloat(), afnTbl[index01]!!.x.toFloat(), afnTbl[index10]!!.x.toFloat(), afnTbl[index11]!!.x.toFloat(),
            pixPosX, pixPosY
        )
        val y = linearInterpolation(
            afnTbl[index00]!!.y.toFloat(), afnTbl[index01]!!.y.toFloat(), afnTbl[index10]!!.y.toFloat(), afnTbl[index11]!!.y.toFloat(),
            pixPosX, pixPosY
        )

        return Vector2(x, y)
    }

    /* ============================================================================
        ＜概要＞
        線形補間

        ＜Parameters＞
        元になる値　２次元平面の４つの角の値
        求める値の座標(0.0-1.0)

        出力パラメータ：
        valPosX,valPosYの位置の値を求めて、戻す
    ============================================================================ */
    private fun linearInterpolation(
        defVal00: Float,
        defVal01: Float,
        defVal10: Float,
        defVal11: Float,
        valPosX: Float,
        valPosY: Float
    ): Float {
        // Interpolates along x within each row, then blends the two rows along y; for example,
        // corners 0,1,2,3 with x 0.25 and y 0.5 give rows of 0.25 and 2.25 and a result of 1.25.
        val invPosX = 1.0f - valPosX
        return (1.0f - valPosY) * (defVal00 * invPosX + defVal01 * valPosX) +
                valPosY * (invPosX * defVal10 + valPosX * defVal11)
    }
}
