/*
 * Runs an ExoPlayer on a private HandlerThread and gives callers blocking methods for it. Each
 * player call is posted to that thread through runCallableBlocking, which waits for the result or
 * rethrows a failure as IllegalStateException. Player events come back on the same thread through
 * playerListener, which forwards them to the single OnListener. SeekExecutor is touched only on
 * that thread and merges rapid seekTo calls, so at most one seek is in flight and only the latest
 * waiting target is kept.
 */
package com.galvitro.spherelibrary

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.view.Surface
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer
import java.util.concurrent.CountDownLatch
import timber.log.Timber

class ExoPlayerWrapper(
    private val context: Context
) {
    /**
     * Receives events forwarded by playerListener; onSeekCompleted is raised by SeekExecutor when
     * a seek it started reaches STATE_READY, not by ExoPlayer directly.
     */
    interface OnListener {
        fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int)
        fun onPlaybackStateChanged(playbackState: Int)
        fun onSeekCompleted(player: ExoPlayerWrapper)
        fun onVideoSizeChanged(player: ExoPlayerWrapper, videoSize: VideoSize)
        fun onError(player: ExoPlayerWrapper, error: PlaybackException)
    }

    /**
     * Cleared at the start of release, so events raised while the player shuts down reach no
     * listener.
     */
    private var onListener: OnListener? = null

    private val handlerThread = HandlerThread(TAG)
    private val handler: Handler
    /**
     * Once true, runCallableBlocking skips every callable and returns null.
     */
    private var isReleased = false

    /**
     * Both lateinit fields are assigned on the handler thread inside init, and the constructor
     * waits for that, so they are set before any other method runs.
     */
    private lateinit var exoPlayer: ExoPlayer
    private lateinit var seekExecutor: SeekExecutor

    private val playerListener = object : Player.Listener {
        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
            super.onPlayWhenReadyChanged(playWhenReady, reason)
            onListener?.onPlayWhenReadyChanged(playWhenReady, reason)
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            super.onPlaybackStateChanged(playbackState)
            // The seek executor handles the state first, so for one READY event onSeekCompleted is
            // delivered before onPlaybackStateChanged.
            seekExecutor.handlePlaybackStateChanged(playbackState)
            onListener?.onPlaybackStateChanged(playbackState)
        }

        override fun onPositionDiscontinuity(
            oldPosition: Player.PositionInfo,
            newPosition: Player.PositionInfo,
            reason: Int
        ) {
            super.onPositionDiscontinuity(oldPosition, newPosition, reason)
            Timber.Forest.d("onPositionDiscontinuity ${oldPosition.positionMs} -> ${newPosition.positionMs}  reason:$reason")
        }

        override fun onVideoSizeChanged(videoSize: VideoSize) {
            super.onVideoSizeChanged(videoSize)
            Timber.Forest.d("onVideoSizeChanged ${videoSize.width} x ${videoSize.height} ")
            onListener?.onVideoSizeChanged(this@ExoPlayerWrapper, videoSize)
        }

        override fun onPlayerError(error: PlaybackException) {
            super.onPlayerError(error)
            Timber.Forest.e("onPlayerError ${error.errorCode} ${error.errorCodeName}")
            onListener?.onError(this@ExoPlayerWrapper, error)
        }
    }

    init {
        handlerThread.start()
        handler = Handler(handlerThread.looper)
        // Building the player on the handler thread makes that thread's looper the player's
        // application looper, so ExoPlayer's callbacks arrive there too.
        runCallableBlocking(object : Callable<Void?> {
            override fun run(): Void? {
                val audioAttributes = AudioAttributes.Builder()
                    .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                    .setUsage(C.USAGE_MEDIA)
                    .build()
                exoPlayer = ExoPlayer.Builder(context)
                    .setAudioAttributes(audioAttributes, true)
                    .build()
                seekExecutor = SeekExecutor()
                exoPlayer.addListener(playerListener)
                return null
            }
        })
    }

    fun setListener(listener: OnListener?) {
        onListener = listener
    }

    /**
     * Like every other player call, these run on the handler thread.
     */
    fun addListener() {
        runCallableBlocking(object : Callable<Void?> {
            override fun run(): Void? {
                exoPlayer.addListener(playerListener)
                return null
            }
        })
    }

    /**
     * Detaches playerListener, so both OnListener forwarding and seek completion tracking stop
     * until addListener attaches it again.
     */
    fun removeListener() {
        runCallableBlocking(object : Callable<Void?> {
            override fun run(): Void? {
                exoPlayer.removeListener(playerListener)
                return null
            }
        })
    }

    fun setMediaItem(uri: Uri) {
        runCallableBlocking(object : Callable<Void?> {
            override fun run(): Void? {
                val mediaItem = MediaItem.fromUri(uri)
                exoPlayer.setMediaItem(mediaItem)
                return null
            }
        })
    }

    fun setVideoSurface(surface: Surface) {
        runCallableBlocking(object : Callable<Void?> {
            override fun run(): Void? {
                exoPlayer.setVideoSurface(surface)
                return null
            }
        })
    }

    fun prepare() {
        runCallableBlocking(object : Callable<Void?> {
            override fun run(): Void? {
                exoPlayer.prepare()
                return null
            }
        })
    }

    fun play() {
        runCallableBlocking(object : Callable<Void?> {
            override fun run(): Void? {
                // A queued seek target is applied directly before playing, so playback starts from
                // the latest requested position without waiting for the current seek.
                seekExecutor.checkSeekAndExecute()
                exoPlayer.play()
                return null
            }
        })
    }

    fun pause() {
        runCallableBlocking(object : Callable<Void?> {
            override fun run(): Void? {
                seekExecutor.checkSeekAndExecute()
                exoPlayer.pause()
                return null
            }
        })
    }

    fun release() {
        onListener = null
        runCallableBlocking(object : Callable<Void?> {
            override fun run(): Void? {
                // Flushes any waiting seek first, then cancels the pending timeout so it cannot
                // fire after the player is released.
                seekExecutor.checkSeekAndExecute()
                seekExecutor.release()
                exoPlayer.release()
                return null
            }
        })
        isReleased = true
        // quit discards messages still queued on the thread; later calls only log and return null.
        handlerThread.quit()
    }

    fun setVolume(volume: Float) {
        runCallableBlocking(object : Callable<Void?> {
            override fun run(): Void? {
                exoPlayer.volume = volume
                return null
            }
        })
    }

    fun seekTo(position: Long) {
        Timber.Forest.d("seekTo $position")
        // The player's callbacks change the seek state on the player thread, so it is changed only there.
        runCallableBlocking(object : Callable<Void?> {
            override fun run(): Void? {
                seekExecutor.seekTo(position)
                return null
            }
        })
    }

    /**
     * Each getter blocks until the handler thread reads the value; runCallableBlocking returns
     * null here only after release.
     */
    val currentPosition: Long
        get() {
            return runCallableBlocking(object : Callable<Long> {
                override fun run(): Long {
                    return exoPlayer.currentPosition
                }
            })!!
        }

    val duration: Long
        get() {
            return runCallableBlocking(object : Callable<Long> {
                override fun run(): Long {
                    return exoPlayer.duration
                }
            })!!
        }

    val videoSize: VideoSize
        get() {
            return runCallableBlocking(object : Callable<VideoSize> {
                override fun run(): VideoSize {
                    return exoPlayer.videoSize
                }
            })!!
        }

    val isPlaying: Boolean
        get() {
            return runCallableBlocking(object : Callable<Boolean> {
                override fun run(): Boolean {
                    return exoPlayer.isPlaying
                }
            })!!
        }


    /////////////////////////////////////////////////////////////////////////////////////////////////////
    // Seek
    /////////////////////////////////////////////////////////////////////////////////////////////////////
    internal inner class SeekExecutor() {
        /**
         * -1 means no waiting target. hasNext treats every negative value the same way, so a
         * negative position queued during a seek is dropped.
         */
        private var nextSeekPosition = -1L
        private var isSeeking = false
        private var checkTimeoutTask: Runnable? = null

        /**
         * Example: seekTo(1000) seeks at once and sets isSeeking; seekTo(2000) then seekTo(3000)
         * during that seek leave only nextSeekPosition=3000. When READY arrives, or after 2000 ms,
         * the executor seeks to 3000, and 2000 is never applied.
         */
        fun seekTo(position: Long) {
            if (isSeeking) {
                // Schedule next seek.
                nextSeekPosition = position
            } else {
                seekForce(position)
                isSeeking = true
                // Fallback in case READY never arrives for this seek: after 2000 ms the flag is
                // cleared and any queued target is started.
                checkTimeoutTask = Runnable {
                    checkTimeoutTask = null
                    if (isSeeking) {
                        isSeeking = false
                    }
                    nextSeekTo()
                }
                handler.postDelayed(checkTimeoutTask!!, 2000)
            }
        }

        private fun seekForce(position: Long) {
            // Runs inline, since every caller is already on the handler thread.
            runCallableBlocking(object : Callable<Void?> {
                override fun run(): Void? {
                    exoPlayer.seekTo(position)
                    return null
                }
            })
        }

        private fun nextSeekTo() {
            if (hasNext()) {
                Timber.Forest.d("nextSeekTo $nextSeekPosition")
                val next = nextSeekPosition
                // Cleared before calling seekTo so the target is used once; isSeeking is already
                // false here, so seekTo starts it at once.
                nextSeekPosition = -1
                seekTo(next)
            }
        }

        fun isSeeking(): Boolean {
            return isSeeking
        }

        fun hasNext(): Boolean {
            return nextSeekPosition >= 0
        }

        /**
         * Unlike the READY path, this leaves isSeeking false after the direct seek, so that seek
         * gets neither a timeout nor an onSeekCompleted.
         */
        fun checkSeekAndExecute() {
            if (hasNext()) {
                if (checkTimeoutTask != null) {
                    handler.removeCallbacks(checkTimeoutTask!!)
                }
                checkTimeoutTask = null

                seekForce(nextSeekPosition)

                nextSeekPosition = -1
                isSeeking = false
            }
        }

        fun handlePlaybackStateChanged(playbackState: Int) {
            // Any READY while a seek is flagged counts as that seek's completion.
            if (playbackState == Player.STATE_READY && isSeeking) {
                if (checkTimeoutTask != null) {
                    if (checkTimeoutTask != null) {
                        handler.removeCallbacks(checkTimeoutTask!!)
                    }
                    checkTimeoutTask = null
                }
                Timber.Forest.d("onSeekCompleted")
                onListener?.onSeekCompleted(this@ExoPlayerWrapper)
                isSeeking = false
                nextSeekTo()
            }
        }

        fun release() {
            if (checkTimeoutTask != null) {
                handler.removeCallbacks(checkTimeoutTask!!)
            }
            checkTimeoutTask = null
            nextSeekPosition = -1
            isSeeking = false
        }
    }


    class CallableReturnValue<T> {
        var value: T? = null
        var exception: Exception? = null
    }

    interface Callable<T> {
        fun run(): T?
    }

    /**
     * Off the handler thread the callable is posted and the caller blocks. On the handler thread
     * it runs inline, because posting to its own queue and then waiting would block the thread
     * that must count the latch down.
     */
    private fun <T> runCallableBlocking(callable: Callable<T>): T? {
        val value = CallableReturnValue<T>()
        if (isReleased) {
            Timber.Forest.d("runCallableBlocking released.")
        } else if (handlerThread === Thread.currentThread()) {
            try {
                value.value = callable.run()
            } catch (e: Exception) {
                Timber.Forest.e(e)
                value.exception = e
            }
        } else {
            // countDown and await also make the fields written on the handler thread visible to
            // the caller. If the caller is interrupted, the wait ends early and null may come
            // back.
            val latch = CountDownLatch(1)

            handler.post {
                try {
                    value.value = callable.run()
                } catch (e: Exception) {
                    Timber.Forest.e(e)
                    value.exception = e
                }
                latch.countDown()
            }

            try {
                latch.await()
            } catch (e: InterruptedException) {
                Timber.Forest.e(e)
            }
        }
        if (value.exception != null) {
            // The callable's exception is rethrown on the caller's thread, with the original as
            // cause.
            throw IllegalStateException(value.exception)
        }
        return value.value
    }

    companion object {
        private const val TAG = "ExoPlayerWrapper"
    }
}
