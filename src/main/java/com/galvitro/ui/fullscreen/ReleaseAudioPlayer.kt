/*
 * Tears down the audio player after a 500 ms suspend, then drops the fragment's reference to it.
 */
package com.galvitro.ui.fullscreen

import jp.co.cyrito.audioplayer360.KyoeiAudioPlayer
import kotlinx.coroutines.delay

internal suspend fun releaseAudioPlayer(audioPlayer: KyoeiAudioPlayer, fragment: FullscreenVideoFragment) {
    // delay only suspends the caller, so this must run in a coroutine, and cancelling that
    // coroutine here skips every release step below.
    delay(500)
    audioPlayer.reset()
    audioPlayer.release()
    audioPlayer.setCallbacks(null)
    fragment.audioPlayer = null
}
