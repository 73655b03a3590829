/*
 * Sets the shown play time to the wrapper's full duration, then passes false to setPlayImage.
 */
package com.galvitro.ui.fullscreen

import com.galvitro.spherelibrary.ExoPlayerWrapper

internal fun applyPlaybackDuration(fragment: FullscreenVideoFragment, wrapper: ExoPlayerWrapper) {
    fragment.setPlayTime(wrapper.duration)
    fragment.setPlayImage(false)
}
