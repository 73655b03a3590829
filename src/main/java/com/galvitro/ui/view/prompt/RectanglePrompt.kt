/*
 * Rectangle prompt background with a full-screen black overlay behind it. prepare recomputes the
 * overlay bounds from the system display metrics on each call, and update ties the overlay's
 * opacity to the prompt's alpha modifier. In draw the overlay goes first and the rectangle is
 * drawn over it.
 */
package com.galvitro.ui.view.prompt

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import uk.co.samuelwall.materialtaptargetprompt.extras.PromptOptions
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground

public class RectanglePrompt : RectanglePromptBackground() {

    private val dimBounds = RectF()
    private var dimPaint = Paint()

    override fun prepare(
        options: PromptOptions<*>,
        clipToBounds: Boolean,
        clipBounds: Rect
    ) {
        // This also makes the paint opaque, so update must run before the overlay has its intended
        // translucency.
        dimPaint.color = Color.BLACK
        super.prepare(
            options,
            clipToBounds,
            clipBounds
        )
        // Calculate bounds to cover the entire screen
        val displayMetrics = Resources.getSystem().displayMetrics
        // Width and height come from Resources.getSystem(), so the overlay spans the whole display
        // whatever the clip bounds passed in.
        dimBounds.set(
            0f,
            0f,
            displayMetrics.widthPixels.toFloat(),
            displayMetrics.heightPixels.toFloat()
        )
    }

    override fun update(
        options: PromptOptions<*>,
        revealModifier: Float,
        alphaModifier: Float
    ) {
        super.update(
            options,
            revealModifier,
            alphaModifier
        )

        // This caps the overlay at alpha 200; for example, an alphaModifier of 0.25 yields 50.
        dimPaint.alpha = (200 * alphaModifier).toInt()
    }

    override fun draw(canvas: Canvas) {
        // Drawing the overlay before super keeps the rectangle background visible above the dimmed
        // screen.
        canvas.drawRect(dimBounds, dimPaint)
        super.draw(canvas)
    }
}
