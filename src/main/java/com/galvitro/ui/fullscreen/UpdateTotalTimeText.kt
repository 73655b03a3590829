/*
 * Shows the total duration as text and sets the slider's upper bound to that duration in
 * milliseconds.
 */
package com.galvitro.ui.fullscreen

import com.galvitro.thetalibrary.utils.DateTimeUtil
import java.util.concurrent.TimeUnit

internal fun updateTotalTimeText(fragment: FullscreenVideoFragment, duration: Long) {
    val totalDate =
        DateTimeUtil.getMin(TimeUnit.SECONDS.convert(duration, TimeUnit.MILLISECONDS).toInt())
    fragment.binding.totalTimeText.text = totalDate

    // valueTo stays in milliseconds, matching play positions.
    fragment.binding.slider.valueTo = duration.toFloat()
}
