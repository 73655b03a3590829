/*
 * Pairs a camera angle with animation data under an index, which is 0 when the secondary
 * constructor is used.
 */
package com.galvitro.convertlibrary.tween

import com.galvitro.convertlibrary.tween.values.AnimationData
import com.galvitro.convertlibrary.tween.values.CameraAngle

class ViewPoint(val index: Int, val cameraAngle: CameraAngle, val animationData: AnimationData) {

    companion object {
        private const val INDEX_DEFAULT = 0
    }

    constructor(cameraAngle: CameraAngle, animationData: AnimationData) : this(INDEX_DEFAULT, cameraAngle, animationData)
}
