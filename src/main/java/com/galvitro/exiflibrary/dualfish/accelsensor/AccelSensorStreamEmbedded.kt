/*
 * Parses a big-endian accelerometer block (a 48-byte header followed by 12-byte samples), smooths
 * each axis, and builds rotation matrices that turn averaged sample vectors onto a vertical axis.
 * load must succeed first, because every later call reads header with !!. Loading also counts
 * samples that lie mostly along ±y, weighted by sideRate, to choose the sign of the target axis
 * stored in reverseVdst. acquireTiltMatrix then averages a window of samples around a frame and
 * applies the Rodrigues rotation in tiltMatrix0WithAxis.
 */
package com.galvitro.exiflibrary.dualfish.accelsensor

import com.galvitro.mathlibrary.math.Matrix3
import com.galvitro.mathlibrary.math.Vector3
import com.galvitro.exiflibrary.dualfish.accelsensor.byteToSInt
import com.galvitro.exiflibrary.dualfish.accelsensor.byteToSShort
import com.galvitro.exiflibrary.dualfish.accelsensor.byteToUShort
import kotlin.math.PI
import kotlin.math.sqrt

// AccelSensorStreamEmbedded の回転行列計算を提供する
class AccelSensorStreamEmbedded {

    /**
     * Header layout, with all fields read as big-endian 32-bit ints: entries at 0, revisionScale
     * at 8, revisionOffset at 12, zAxisScale at 16, offsetX/Y/Z at 24/28/32, flgZeroG at 36,
     * baseRate at 40, oversampleRatio at 44; bytes 4–7 and 20–23 are skipped, and the sample area
     * starts at 48.
     */
    inner class TISPAccelSensorInfoHead(bytes: ByteArray) {
        var entries = 0
        var revisionScale = 0
        var revisionOffset = 0
        var zAxisScale = 0
        var offsetX = 0
        var offsetY = 0
        var offsetZ = 0
        var flgZeroG = 0
        var baseRate = 0
        var oversampleRatio = 0
        lateinit var body : ByteArray

        init {
            val tmpEntries = ByteArray(4)
            val tmpRevisionScale = ByteArray(4)
            val tmpRevisionOffset = ByteArray(4)
            val tmpZAxisScale = ByteArray(4)
            val tmpOffsetX = ByteArray(4)
            val tmpOffsetY = ByteArray(4)
            val tmpOffsetZ = ByteArray(4)
            val tmpFlgZeroG = ByteArray(4)
            val tmpBaseRate = ByteArray(4)
            val tmpOversampleRatio = ByteArray(4)
            // A negative size throws here when the input is shorter than 48 bytes, which is why
            // load rejects such input before constructing this.
            val tmpBody = ByteArray(bytes.size - 48)

            System.arraycopy(bytes, 0, tmpEntries, 0, 4)
            System.arraycopy(bytes, 8, tmpRevisionScale, 0, 4)
            System.arraycopy(bytes, 12, tmpRevisionOffset, 0, 4)
            System.arraycopy(bytes, 16, tmpZAxisScale, 0, 4)
            System.arraycopy(bytes, 24, tmpOffsetX, 0, 4)
            System.arraycopy(bytes, 28, tmpOffsetY, 0, 4)
            System.arraycopy(bytes, 32, tmpOffsetZ, 0, 4)
            System.arraycopy(bytes, 36, tmpFlgZeroG, 0, 4)
            System.arraycopy(bytes, 40, tmpBaseRate, 0, 4)
            System.arraycopy(bytes, 44, tmpOversampleRatio, 0, 4)
            System.arraycopy(bytes, 48, tmpBody, 0, bytes.size - 48)

            entries = tmpEntries.byteToSInt(0)
            revisionScale = tmpRevisionScale.byteToSInt(0)
            revisionOffset = tmpRevisionOffset.byteToSInt(0)
            zAxisScale = tmpZAxisScale.byteToSInt(0)
            offsetX = tmpOffsetX.byteToSInt(0)
            offsetY = tmpOffsetY.byteToSInt(0)
            offsetZ = tmpOffsetZ.byteToSInt(0)
            flgZeroG = tmpFlgZeroG.byteToSInt(0)
            baseRate = tmpBaseRate.byteToSInt(0)
            oversampleRatio = tmpOversampleRatio.byteToSInt(0)
            body = tmpBody
        }
    }

    /**
     * One 12-byte sample made of six big-endian 16-bit fields: x, y, z, geom, thermo and a
     * reserved word that is read but then forced to 0. geom is read unsigned (0..65535); the rest
     * are signed.
     */
    inner class TAccelSensorInfo(body: ByteArray) {
        var x: Short = 0
        var y: Short = 0
        var z: Short = 0
        var geom = 0
        var thermo: Short = 0
        private var reserve: Short = 0

        init {
            val tmpX = ByteArray(2)
            val tmpY = ByteArray(2)
            val tmpZ = ByteArray(2)
            val tmpGeom = ByteArray(2)
            val tmpThermo = ByteArray(2)
            val tmpReserve = ByteArray(2)

            System.arraycopy(body, 0, tmpX, 0, 2)
            System.arraycopy(body, 2, tmpY, 0, 2)
            System.arraycopy(body, 4, tmpZ, 0, 2)
            System.arraycopy(body, 6, tmpGeom, 0, 2)
            System.arraycopy(body, 8, tmpThermo, 0, 2)
            System.arraycopy(body, 10, tmpReserve, 0, 2)

            x = tmpX.byteToSShort(0)
            y = tmpY.byteToSShort(0)
            z = tmpZ.byteToSShort(0)
            geom = tmpGeom.byteToUShort(0)
            thermo = tmpThermo.byteToSShort(0)
            reserve = 0
        }
    }

    companion object {
        var COEFFICIENT = 10
        /**
         * Evaluated once when the class loads (1000/10 = 100), so assigning COEFFICIENT later does
         * not change it.
         */
        var ADJ_COEFFICIENT = 1000 / COEFFICIENT
    }
    private val rawData = mutableListOf<TAccelSensorInfo>()
    private var header: TISPAccelSensorInfoHead? = null
    private var offset = 0
    private var reverseVdst = false
    private var negativeScore = 0.0f
    private var positiveScore = 0.0f

    // 加速度センサーのデータをロードする
    fun load(bytes: ByteArray): Boolean {
        // A result of false for input under 48 bytes leaves the previous state untouched; past
        // that check, header and rawData are already replaced even if validation then fails.
        var ret = false
        if (bytes.size < 48) {
            return ret
        }
        header = TISPAccelSensorInfoHead(bytes)
        rawData.clear()
        reverseVdst = false

        // Each sample needs 12 bytes, so a 120-byte body allows at most 10 entries; negative or
        // larger counts are rejected.
        if (header!!.entries < 0 || header!!.entries > header!!.body.size / (Short.SIZE_BYTES * 6)) {
            return ret
        }

        val x = ShortArray(header!!.entries)
        val y = ShortArray(header!!.entries)
        val z = ShortArray(header!!.entries)

        for (i in 0 until header!!.entries) {
            val body = ByteArray(Short.SIZE_BYTES * 6)
            System.arraycopy(header!!.body, i * (Short.SIZE_BYTES * 6), body, 0, Short.SIZE_BYTES * 6)
            val info = TAccelSensorInfo(body)
            rawData.add(info)

            x[i] = info.x
            y[i] = info.y
            z[i] = info.z
        }

        val filterX = FilterForAccAndGap.filterForAcc(x)
        val filterY = FilterForAccAndGap.filterForAcc(y)
        val filterZ = FilterForAccAndGap.filterForAcc(z)
        for (i in 0 until header!!.entries) {
            // Filtered values replace the raw axes, narrowed through Int to Short, so axis() and
            // everything after it see smoothed data.
            rawData[i].x = filterX[i].toInt().toShort()
            rawData[i].y = filterY[i].toInt().toShort()
            rawData[i].z = filterZ[i].toInt().toShort()
        }

        positiveScore = 0.0f
        negativeScore = 0.0f

        for (i in rawData.indices) {
            var v0 = axis(i)
            val l0: Float = sideRate(v0)
            // A rate above 2 means the horizontal part of the unit vector is under 0.5, i.e. |y| >
            // ~0.866; e.g. (0.3, 0.9, 0.3) normalised gives l≈0.42 and a rate of ≈2.36, which is
            // counted.
            if (l0 > 2.0) {
                if (v0.y > 0.0) {
                    positiveScore += l0
                }
                if (v0.y < 0.0) {
                    negativeScore += l0
                }
            }
        }
        // When near-vertical samples lean more toward +y, the target axis flips to +y (see
        // tiltMatrix0WithAxis).
        if (positiveScore > negativeScore) {
            reverseVdst = true
        }

        ret = true

        // 最終確認
        if (header!!.entries != rawData.size) {
            ret = false
        }

        return ret
    }

    // ロード後のデータ数を取得する
    fun count(): Int {
        return rawData.size
    }

    // ロード後のデータからベースレートを取得する
    fun getBaseRate(): Int {
        return header!!.baseRate
    }

    // 傾き行列を返す(再生用)
    fun acquireTiltMatrixForPlay(frameIndex: Int, tiltAdjustFrameIndex: Int, smoothRange: Int): Matrix3 {
        // Rebuilds the matrix from the nine values of toFloat() in permuted order, negating the
        // last row.
        val m = acquireTiltMatrix(frameIndex, tiltAdjustFrameIndex, smoothRange).toFloat()
        return Matrix3(
            m[8], m[2], m[5],
            m[7], m[1], m[4],
            -m[6], -m[0], -m[3],
        )
    }

    // 傾き行列を返す
    fun acquireTiltMatrix(frameIndex: Int, tiltAdjustFrameIndex: Int, smoothRange: Int): Matrix3 {
        var m: Matrix3

        // -3 gives identity, -2 gives a fixed -π/2 roll, and -1 and any value below -3 both
        // average around frameIndex; 0 and above average around that index instead.
        when (tiltAdjustFrameIndex) {
            -3 -> {
                m = Matrix3.identity()
            }
            -2 -> {
                m = identityShiftedN180()
            }
            -1 -> {
                m = tiltMatrix0WithAxisShiftedN180(axisWithOversampleRatio(frameIndex, smoothRange))
            }
            else -> {
                // 負の値のときは frameIndex を使う
                m = tiltMatrix0WithAxisShiftedN180(
                    axisWithOversampleRatio(if (tiltAdjustFrameIndex >= 0) tiltAdjustFrameIndex else frameIndex, smoothRange)
                )
            }
        }

        return m
    }

    /**
     * Returns 1 / (horizontal length of the unit vector), so it grows as the vector approaches the
     * y axis; the clamp caps it at 100000 for an exactly vertical vector.
     */
    private fun sideRate(axis: Vector3): Float {
        val vLen: Vector3 = axis.divide(axis.length())
        var l = sqrt(vLen.x * vLen.x + vLen.z * vLen.z).toFloat()
        if (l < 0.00001f) {
            l = 0.00001f
        }
        return 1.0f / l
    }

    /**
     * Out-of-range indices clamp to the first or last sample; with no samples a zero vector is
     * returned.
     */
    private fun axis(index: Int): Vector3 {
        var rddx = 0.0f
        var rddy = 0.0f
        var rddz = 0.0f

        if (rawData.size == 0) {
            return Vector3(rddx.toDouble(), rddy.toDouble(), rddz.toDouble())
        }

        var i = index
        if (i < 0) {
            i = 0
        } else if (i >= rawData.size) {
            i = rawData.size - 1
        }

        rddx = rawData[i].x.toFloat()
        rddy = rawData[i].y.toFloat()
        rddz = rawData[i].z.toFloat()

        rddx += header!!.offsetX
        rddy += header!!.offsetY
        rddz += header!!.offsetZ

        // The z correction uses integer arithmetic left to right; e.g. revisionScale 1, thermo
        // 3000, revisionOffset 0 → t1 3000, 3000/100 = 30, zAxisScale 200 × (25−30) = −1000, /100
        // = −10, ×16 = −160.
        if (header!!.flgZeroG > 0) {
            val t1: Int = header!!.revisionScale * rawData[i].thermo + header!!.revisionOffset
            val dz = header!!.zAxisScale * (25 - t1 / ADJ_COEFFICIENT) / ADJ_COEFFICIENT * 16
            rddz += dz
        }

        return Vector3(rddx.toDouble(), rddy.toDouble(), rddz.toDouble())
    }

    private fun tiltMatrix0WithAxis(src: Vector3): Matrix3 {
        // The default target is −y; after load flips reverseVdst, the target is +y and the result
        // is combined with a π roll via m1.multi(m2).
        val m = if (!reverseVdst) {
            tiltMatrix0WithAxis(src, Vector3(0.0, -1.0, 0.0))
        } else {
            val m1 = tiltMatrix0WithAxis(src, Vector3(0.0, 1.0, 0.0))
            val m2 = Matrix3.rotateRoll(PI)
            m1.multi(m2)
        }

        return m
    }

    /**
     * Rotation that carries vSrc (with x and z swapped) onto vDst. Identity is returned for a
     * near-zero source, and also when the two are parallel or opposite, since the cross product
     * then vanishes. Because sin comes from a length it is never negative, so the angle lies in
     * 0..π. Example: src (0,0,1) swaps to (1,0,0); with dst (0,−1,0) the cross product is
     * (0,0,−1), cos 0 and sin 1, giving a 90° turn about −z.
     */
    private fun tiltMatrix0WithAxis(vSrc: Vector3, vDst: Vector3): Matrix3 {
        val m1: Matrix3 = Matrix3.identity()

        if (vSrc.length() < 0.0001) {
            return m1
        }

        // 上向きベクトルを計算する
        val vSrcRev = Vector3(vSrc.z, vSrc.y, vSrc.x)
        val vSrcNorm: Vector3 = vSrcRev.divide(vSrcRev.length())

        // 回転軸の求める
        val vRot = vSrcNorm.cross(vDst)
        if (vRot.length() < 0.0001) {
            return m1
        }
        val norm: Vector3 = vRot.divide(vRot.length())

        // ベクトルのスケーリング済みコサイン、サイン値を求める
        val lenLen = (vSrcNorm.length() * vDst.length()).toFloat()
        val cos = vSrcNorm.dot(vDst).toFloat() / lenLen
        val sin = vSrcNorm.cross(vDst).length().toFloat() / lenLen

        // 回転行列を求める
        val m2 = Matrix3(
            cos + norm.x * norm.x * (1 - cos),
            norm.x * norm.y * (1 - cos) - norm.z * sin,
            norm.z * norm.x * (1 - cos) + norm.y * sin,

            norm.x * norm.y * (1- cos) + norm.z * sin,
            cos + norm.y * norm.y * (1 - cos),
            norm.y * norm.z * (1 - cos) - norm.x * sin,

            norm.z * norm.x * (1 - cos) - norm.y * sin,
            norm.y * norm.z * (1 - cos) + norm.x * sin,
            cos + norm.z * norm.z * (1 - cos)
        )

        return m2
    }

    private fun tiltMatrix0WithAxisShiftedN180(srcX: Vector3): Matrix3 {
        val m1 = tiltMatrix0WithAxis(srcX)
        val m2 = Matrix3.rotateRoll(-PI / 2)
        // The order of m2.multi(m1) matters; matrix products do not commute.
        return m2.multi(m1)
    }

    private fun identityShiftedN180(): Matrix3 {
        val m = Matrix3.rotateRoll(-PI / 2)
        return m
    }

    /**
     * Averages samples in [frame×oversampleRatio − avg, + avg], shifted by offset and clamped to
     * the data. E.g. frame 5, ratio 4, avg 2 → indices 18..22, five samples; with only 20 samples
     * it becomes 18..19, divided by 2.
     */
    private fun axisWithOversampleRatio(frame: Int, avg: Int): Vector3 {

        val centerIndex = frame * header!!.oversampleRatio
        var startIndex = centerIndex - avg + offset
        var endIndex = centerIndex + avg + offset

        var v = Vector3(0.0, 0.0, 0.0)
        if (startIndex < 0) {
            startIndex = 0
        }
        // A window that starts past the end collapses onto the last sample.
        if (startIndex >= rawData.size) {
            startIndex = rawData.size - 1
        }
        if (endIndex >= rawData.size) {
            endIndex = rawData.size - 1
        }
        // Happens only when there is no data or the whole window lies before index 0.
        if (endIndex < 0) {
            return v
        }

        for (i in startIndex..endIndex) {
            v = v.add(axis(i))
        }

        v = v.divide((endIndex - startIndex + 1).toDouble())
        return v
    }

    private fun toRad(deg10: Float): Float {
        // Input is in tenths of a degree; values above 1800 wrap into the negative half-turn, and
        // 1800 maps to π.
        val deg = if (deg10 > 1800) deg10 - 3600 else deg10
        return deg / 1800 * PI.toFloat()
    }
}
