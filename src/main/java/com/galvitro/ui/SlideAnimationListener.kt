/*
 * Animation listener that hides the given view once a slide-out animation ends.
 */
package com.galvitro.ui

import android.view.View
import android.view.animation.Animation

internal class SlideAnimationListener(
    private val isSlideIn: Boolean,
    private val slideAnimation: View
) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {}

    override fun onAnimationEnd(animation: Animation?) {
        // Slide-in leaves visibility untouched; only slide-out sets GONE, which also frees the
        // view's layout space.
        if (!isSlideIn) slideAnimation.visibility = View.GONE
    }

    override fun onAnimationRepeat(animation: Animation?) {}
}
