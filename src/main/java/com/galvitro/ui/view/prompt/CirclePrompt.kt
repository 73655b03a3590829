/*
 * Circle prompt background that also darkens the whole screen behind the prompt. prepare sizes a
 * full-screen rectangle, and update scales the dimming alpha with the prompt's alpha modifier.
 * draw then paints that rectangle before the circle, so the circle stays on top.
 */
package com.galvitro.ui.view.prompt

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import uk.co.samuelwall.materialtaptargetprompt.extras.PromptOptions
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.CirclePromptBackground

class CirclePrompt : CirclePromptBackground() {

    private val dimBounds = RectF()

    private var dimPaint = Paint()

    override fun prepare(
        options: PromptOptions<*>, clipToBounds: Boolean, clipBounds: Rect
    ) {
        // Setting Color.BLACK also resets alpha to 255, so the dimming only takes effect once
        // update has run after prepare.
        dimPaint.color = Color.BLACK
        super.prepare(
            options, clipToBounds, clipBounds
        )
        // Calculate bounds to cover the entire screen
        val displayMetrics = Resources.getSystem().displayMetrics
        // Covers the system display from the origin, not just the prompt's clip bounds.
        dimBounds.set(
            0f, 0f, displayMetrics.widthPixels.toFloat(), displayMetrics.heightPixels.toFloat()
        )
    }

    override fun update(options: PromptOptions<*>, revealModifier: Float, alphaModifier: Float) {
        super.update(options, revealModifier, alphaModifier)

        // An alphaModifier of 1 gives alpha 200 of 255, and 0.5 gives 100, so the screen dims and
        // fades together with the prompt.
        dimPaint.alpha = (200 * alphaModifier).toInt()
    }

    override fun draw(canvas: Canvas) {
        canvas.drawRect(dimBounds, dimPaint)
        super.draw(canvas)
    }
}
