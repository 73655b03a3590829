/*
 * Shows a hint with MaterialTapTargetPrompt that points at a view, at a resource id or at a
 * coordinate. Each show method first picks a matching pair of background and focal, circular or
 * rectangular, through setPromptSetting. It then builds the prompt with the shared hint title, the
 * given secondary text and the chosen pair. The three builders differ only in their setTarget
 * call.
 */
package com.galvitro.ui.view.prompt

import android.app.Activity
import android.view.View
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.galvitro.R
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt
import uk.co.samuelwall.materialtaptargetprompt.extras.PromptBackground
import uk.co.samuelwall.materialtaptargetprompt.extras.PromptFocal
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.CirclePromptFocal
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal

class TapTargetPrompt {
    /**
     * Both fields are reassigned on every show call, so each prompt gets its own fresh background
     * and focal instances.
     */
    private lateinit var promptBackground: PromptBackground
    private lateinit var promptFocal: PromptFocal

    companion object {
        fun newInstance(): TapTargetPrompt { return TapTargetPrompt() }
    }

    fun showHintById(activity: Activity, isCirclePrompt:Boolean, targetResourceId: Int, textResourceId: Int) {
        // This must run before the builder, which reads the lateinit fields; skipping it on a new
        // instance would throw UninitializedPropertyAccessException.
        setPromptSetting(isCirclePrompt)
        // Focal colour 0 is fully transparent, and both capture flags are set, so touches on the
        // focal and outside the prompt are handled by the prompt.
        MaterialTapTargetPrompt.Builder(activity)
            .setPrimaryText(R.string.text_hint)
            .setSecondaryText(textResourceId)
            .setAnimationInterpolator(FastOutSlowInInterpolator())
            .setPromptBackground(promptBackground)
            .setPromptFocal(promptFocal)
            .setFocalColour(0)
            .setCaptureTouchEventOnFocal(true)
            .setCaptureTouchEventOutsidePrompt(true)
            .setTarget(targetResourceId)
            .show()
    }

    /**
     * Same prompt as showHintById, but the target is an existing View instance rather than a
     * resource id.
     */
    fun showHintByView(activity: Activity, isCirclePrompt:Boolean, view: View, textResourceId: Int) {
        setPromptSetting(isCirclePrompt)
        MaterialTapTargetPrompt.Builder(activity)
            .setPrimaryText(R.string.text_hint)
            .setSecondaryText(textResourceId)
            .setAnimationInterpolator(FastOutSlowInInterpolator())
            .setPromptBackground(promptBackground)
            .setPromptFocal(promptFocal)
            .setFocalColour(0)
            .setCaptureTouchEventOnFocal(true)
            .setCaptureTouchEventOutsidePrompt(true)
            .setTarget(view)
            .show()
    }

    /**
     * Targets the point given by left and top instead of a view, for places with no view to anchor
     * to.
     */
    fun showHintByPosition(activity: Activity, isCirclePrompt:Boolean, left: Float, top: Float, textResourceId: Int) {
        setPromptSetting(isCirclePrompt)
        MaterialTapTargetPrompt.Builder(activity)
            .setPrimaryText(R.string.text_hint)
            .setSecondaryText(textResourceId)
            .setAnimationInterpolator(FastOutSlowInInterpolator())
            .setPromptBackground(promptBackground)
            .setPromptFocal(promptFocal)
            .setFocalColour(0)
            .setCaptureTouchEventOnFocal(true)
            .setCaptureTouchEventOutsidePrompt(true)
            .setTarget(left, top)
            .show()
    }

    /**
     * When isCirclePrompt is true, it pairs CirclePrompt with CirclePromptFocal; otherwise it uses
     * the rectangle pair.
     */
    private fun setPromptSetting(isCirclePrompt: Boolean) {
        if (isCirclePrompt) {
            promptBackground = CirclePrompt()
            promptFocal = CirclePromptFocal()
        } else {
            promptBackground = RectanglePrompt()
            promptFocal = RectanglePromptFocal()
        }
    }
}
