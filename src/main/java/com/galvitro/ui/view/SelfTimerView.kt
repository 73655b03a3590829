/*
 * Custom ConstraintLayout that inflates its self-timer layout into itself and shows a summary of
 * an exposure delay in that layout's sub text.
 */
package com.galvitro.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.galvitro.databinding.ViewSelfTimerBinding
import com.galvitro.thetalibrary.values.ExposureDelay

class SelfTimerView : ConstraintLayout {
    private val binding: ViewSelfTimerBinding

    constructor(context: Context) : super(context, null) {
        // Both constructors inflate with this view as parent, so code-built and XML-built
        // instances end up with the same child views.
        binding = ViewSelfTimerBinding.inflate(LayoutInflater.from(context), this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        binding = ViewSelfTimerBinding.inflate(LayoutInflater.from(context), this)
    }

    fun setSelfTimerText(exposureDelay: ExposureDelay) {
        // The text comes from ExposureDelay.getSummary, using this view's context and the delay's
        // value.
        binding.subText.text = ExposureDelay.getSummary(context, exposureDelay.value)
    }
}
