/*
 * Copies the player's current position into the fragment's play time, but only while it is
 * playing.
 */
package com.galvitro.ui.fullscreen

internal fun updatePlayPosition(fragment: FullscreenVideoFragment) {
    // No player yet means nothing to update.
    val wrapper = fragment.mediaPlayer ?: return
    if (wrapper.isPlaying) {
        fragment.setPlayTime(wrapper.currentPosition)
    }
}
