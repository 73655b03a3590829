package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonClass

/**
 * This class stores information for 3 movie when using Ricoh Theta.
 */
@JsonClass(generateAdapter = true)
data class ThreeObject(var type: String? = null,
                       val texLoadTbl: List<Int>,
                       val rotationTbl: List<List<Double>>,
                       val positionTbl: List<List<Double>>) {
    /**
     * Gets the rotation matrix stored at the given index.
     *
     * @param threeIndex This is the number of the separated video.
     * @return is a 3x3 rotation matrix as 1D array, or null if the index is out of range.
     */
    fun getRotationMatrixFromRotationTbl(threeIndex: Int): FloatArray? {
        // Only indices at or above the size give null; a negative index is not checked here and
        // get throws.
        if (rotationTbl.size <= threeIndex) {
            return null
        }
        // Each row must hold at least nine values in row-major order; a shorter row throws on
        // access.
        val tempArray = rotationTbl[threeIndex]
        val rotations = FloatArray(9)
        rotations[0] = tempArray[0].toFloat();
        rotations[1] = tempArray[1].toFloat();
        rotations[2] = tempArray[2].toFloat();
        rotations[3] = tempArray[3].toFloat();
        rotations[4] = tempArray[4].toFloat();
        rotations[5] = tempArray[5].toFloat();
        rotations[6] = tempArray[6].toFloat();
        rotations[7] = tempArray[7].toFloat();
        rotations[8] = tempArray[8].toFloat();
        return rotations
    }

    /**
     * Conversion from number of frame[frame] to time[msec].
     *
     * @return is an array of the start time of the video.
     */
    fun getFramePositionsFromTexLoadTbl(): List<Int> {
        val framePositions: MutableList<Int> = mutableListOf()
        texLoadTbl.forEach {
            // Frames are converted at 30 per second with integer math, truncating: frame 45 gives
            // 45*1000/30 = 1500 ms and frame 1 gives 33 ms.
            framePositions.add(it * 1000 / 30)
        }
        return framePositions
    }
}
