/*
 * Lets the user preview a spherical video, choose a trim range, see an estimated output size, and
 * then trim the video and share the result. onViewCreated reads correction metadata and the file
 * size, then prepares an ExoPlayerWrapper; the player's first READY state sets the bitrate and the
 * slider ranges. The post menu item assigns outputUri, then trims the video directly, or converts
 * it first and trims the converted temp file. The view model's result events dismiss the progress
 * dialog, and a successful trim sends outputUri out with ACTION_SEND. The position of the playing
 * frame is written on the UI thread and read by a polling coroutine, and a CountDownLatch lets a
 * background thread wait for a seek to complete.
 */
package com.galvitro.ui.share

import android.content.ComponentName
import android.content.ContentResolver
import android.content.Intent
import android.content.Intent.ACTION_SEND
import android.content.Intent.EXTRA_STREAM
import android.content.Intent.createChooser
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Animation.AnimationListener
import android.view.animation.AnimationUtils
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.common.util.UnstableApi
import com.google.android.material.slider.RangeSlider
import com.google.android.material.slider.Slider
import com.skydoves.bundler.bundle
import com.skydoves.bundler.bundleNonNull
import com.skydoves.bundler.intentOf
import com.galvitro.R
import com.galvitro.common.event.EventObserver
import com.galvitro.common.utils.setSafeClickListener
import com.galvitro.convertlibrary.values.ConvertResult
import com.galvitro.databinding.FragmentShareVideoBinding
import com.galvitro.db.entity.ThetaEntity
import com.galvitro.di.repository.FirebaseRepository
import com.galvitro.di.repository.PhotoRepository
import com.galvitro.di.repository.SharedRepository
import com.galvitro.di.repository.ToastRepository
import com.galvitro.exiflibrary.Box
import com.galvitro.exiflibrary.dualfish.common.DualFishParameters
import com.galvitro.spherelibrary.ExoPlayerWrapper
import com.galvitro.spherelibrary.GLRenderer
import com.galvitro.ui.dialog.ConvertDialog
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

@AndroidEntryPoint
class ShareVideoFragment : Hilt_ShareVideoFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; outside that window, binding throws
     * IllegalStateException through checkNotNull.
     */
    private var _binding: FragmentShareVideoBinding? = null
    private val binding: FragmentShareVideoBinding
        get() = checkNotNull(_binding)

    private val viewModel: ShareViewModel by viewModels()

    @Inject
    lateinit var photoRepository: PhotoRepository

    @Inject
    lateinit var sharedRepository: SharedRepository

    @Inject
    lateinit var firebaseRepository: FirebaseRepository

    @Inject
    lateinit var contentResolver: ContentResolver

    @Inject
    lateinit var toastRepository: ToastRepository

    /**
     * Read from the arguments set in newInstance; its fileUri and appFileName are force-unwrapped
     * later.
     */
    private val thetaEntity: ThetaEntity by bundleNonNull(ARG_THETA_ENTITY)
    /**
     * When present, the share intent goes straight to this component; when null, a chooser is
     * shown.
     */
    private val componentName: ComponentName? by bundle(ARG_COMPONENT)
    /**
     * Assigned only in the post menu click, so trimVideo and the success handlers must run after
     * that click.
     */
    private lateinit var outputUri: Uri
    private var convertDialog: ConvertDialog? = null
    /**
     * Trim bounds in milliseconds, taken from the range slider's percentages of the player
     * duration.
     */
    private var startTime: Long = 0L
    private var endTime: Long = 0L
    /**
     * Size of the input in bytes; stays 0 when the descriptor is null or stat fails, which makes
     * the bitrate and the size estimate 0.
     */
    private var fileSize: Long = 0L
    /**
     * Bits per second, recomputed on each READY state.
     */
    private var bitrate: Int = 0
    private var watcher: Job? = null
    /**
     * Created by playVideo before a seek and counted down in onSeekCompleted, so playback starts
     * only after the seek lands or a one-second timeout passes.
     */
    private var latch: CountDownLatch? = null
    /**
     * True only while a finger is on the time slider, so the slider's own updates from setPlayTime
     * do not seek the player back.
     */
    private var isChangeByUser = false
    /**
     * Written on the UI thread in onUpdatePosition and read by the watcher on Dispatchers.Default;
     * holds the position in ms truncated to Int.
     */
    private val currentFramePosition = AtomicInteger()
    /**
     * When the file already has top/bottom correction, the zenith conversion is skipped before
     * trimming.
     */
    private var isZenithApply = false
    private var dualFishParameters: DualFishParameters? = null
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * Main-looper handler that carries UI work from player callbacks and background threads.
     */
    private val handler = Handler(Looper.getMainLooper())
    private lateinit var mediaPlayer: ExoPlayerWrapper
    /**
     * READY recurs after each seek, so this limits slider setup to the first READY.
     */
    private var isPrepared = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentShareVideoBinding.inflate(inflater, container, false)
        return binding.root
    }

    @androidx.annotation.OptIn(UnstableApi::class)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireActivity().title = getString(R.string.text_title_activity_share_movie)

        setHasOptionsMenu(true)

        // Throws if fileUri is null.
        val inputUri = Uri.parse(thetaEntity.fileUri!!)
        val box = Box(requireContext(), inputUri)
        dualFishParameters = box.dualFishParameters
        isZenithApply = box.isTopBottomCorrectionApply

        // use closes the descriptor; a null descriptor leaves fileSize at 0.
        contentResolver.openFileDescriptor(inputUri, "r")?.use {
            try {
                fileSize = it.statSize
            } catch (exception: Exception) {
                Timber.e(exception)
            }
        }

        binding.equirectanglarView.setPreview(dualFishParameters)

        mediaPlayer = ExoPlayerWrapper(requireContext())
        mediaPlayer.setListener(exoPlayerListener)

        mediaPlayer.setMediaItem(Uri.parse(thetaEntity.fileUri!!))
        mediaPlayer.prepare()

        // Provisional range from the recorded time; replaced by the player duration on the first
        // READY.
        thetaEntity.recordTime?.let {
            binding.slider.valueTo = it.toInt().toFloat()
        }
        // Fires for drags and for programmatic updates, so it seeks only while the user is
        // touching.
        binding.slider.addOnChangeListener { _, value, _ ->
            if (isChangeByUser) {
                mediaPlayer.seekTo(value.toLong())
            }
        }
        binding.slider.addOnSliderTouchListener(object : Slider.OnSliderTouchListener {
            override fun onStartTrackingTouch(slider: Slider) {
                isChangeByUser = true
            }

            override fun onStopTrackingTouch(slider: Slider) {
                isChangeByUser = false
            }
        })

        binding.equirectanglarView.apply {
            setOnDrawListener(onDrawListener)
            setSafeClickListener {
                if (binding.playButton.visibility == View.VISIBLE) {
                    changePlayPauseButtonVisibility(false)
                } else {
                    changePlayPauseButtonVisibility(true)
                }
            }
        }

        // Pauses playback as soon as the trim handles are grabbed.
        binding.rangeSlider.addOnSliderTouchListener(object : RangeSlider.OnSliderTouchListener {
            override fun onStartTrackingTouch(slider: RangeSlider) {
                stopVideo()
            }

            override fun onStopTrackingTouch(slider: RangeSlider) {
            }
        })

        // Values are percentages. Example: duration 60,000 ms with thumb 0 at 25 gives startTime
        // 15,000. Thumb index 0 sets the start and any other index sets the end; either way the
        // player seeks to startTime afterwards.
        binding.rangeSlider.addOnChangeListener { slider, _, _ ->
            val value = slider.values[slider.activeThumbIndex]
            when (slider.activeThumbIndex) {
                0 -> {
                    startTime = (mediaPlayer.duration * value / 100).toLong()
                    binding.startText.text =
                        getTimeLabelText(getString(R.string.text_trim_start), startTime)
                }
                else -> {
                    endTime = (mediaPlayer.duration * value / 100).toLong()
                    binding.endText.text =
                        getTimeLabelText(getString(R.string.text_trim_end), endTime)
                }
            }
            setFileSizeText()
            mediaPlayer.seekTo(startTime)
        }

        // Toggles playback, then fades the button out; pausing fades it back in through
        // onPlayWhenReadyChanged.
        binding.playButton.setSafeClickListener {
            if (mediaPlayer.isPlaying) {
                stopVideo()
            } else {
                playVideo()
            }

            changePlayPauseButtonVisibility(false)
        }

        // Trim progress and convert progress drive the same dialog.
        viewModel.progressTrimmerLiveData.observe(viewLifecycleOwner) {
            convertDialog?.setProgress(it)
        }

        // The dialog is dismissed for every result, but only SUCCESS shares outputUri; other
        // results leave the user on this screen.
        viewModel.trimmingResultLiveData.observe(viewLifecycleOwner, EventObserver {
            convertDialog?.dismiss()
            when (it) {
                ConvertResult.SUCCESS -> {
                    startShare(outputUri)
                }
                else -> {
                    // NO OP
                }
            }
        })

        viewModel.progressConvertLiveData.observe(viewLifecycleOwner) {
            convertDialog?.setProgress(it)
        }

        // Conversion is the first of two steps: on success a new dialog tracks the trim, which
        // reads the temp file in filesDir.
        viewModel.convertResultLiveData.observe(viewLifecycleOwner, EventObserver {
            convertDialog?.dismiss()
            when (it) {
                ConvertResult.SUCCESS -> {
                    convertDialog =
                        ConvertDialog.newInstance(isAnimationPhoto = false, isNeedShareConvert = false)
                    convertDialog?.show(parentFragmentManager)
                    val exportTempUri = Uri.fromFile(
                        File(
                            requireContext().filesDir,
                            "temp_exported1.mp4"
                        )
                    )
                    trimVideo(exportTempUri)
                }
                else -> {
                    // NO OP
                }
            }
        })

        firebaseRepository.trackTrimStart()
    }

    override fun onResume() {
        super.onResume()
        // onPause detaches and releases the renderer, so both are re-attached here.
        binding.equirectanglarView.apply {
            setOnDrawListener(onDrawListener)
            onResume()
        }
        mediaPlayer.addListener()
        // A true "requestCodeKey" from the dialog cancels the write in progress and drops the
        // dialog reference.
        setFragmentResultListener("convertCancelKey") { _, result ->
            if (result.getBoolean("requestCodeKey")) {
                convertDialog?.dismiss()
                convertDialog = null
                viewModel.cancelWrite()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops callbacks before pausing so the pause does not drive UI updates on a view that is
        // going away.
        mediaPlayer.removeListener()
        mediaPlayer.pause()
        binding.equirectanglarView.apply {
            setOnDrawListener(null)
            onPause()
            release()
        }
        // Resets the icon to play, since the player is now paused.
        setPlayImage(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The watcher is cancelled after the player is released, and the binding is cleared last
        // so any earlier step can still reach the views.
        executor.shutdown()
        mediaPlayer.pause()
        mediaPlayer.release()
        watcher?.cancel()
        watcher = null
        _binding = null
    }

    @Deprecated("Deprecated in Java")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Cleared first so that recreating the menu does not duplicate items.
        menu.clear()
        inflater.inflate(R.menu.menu_share, menu)
        menu.findItem(R.id.action_post)?.setOnMenuItemClickListener {
            val inputUri = Uri.parse(thetaEntity.fileUri!!)
            // Converts only when the repository reports that a share conversion is needed, the
            // full-screen zenith setting is on, and the file is not already corrected.
            val needsConvert = photoRepository.isNeedShareConvert(inputUri) &&
                sharedRepository.loadVideoZenithCorrectionOnFullScreen() && !isZenithApply
            convertDialog =
                ConvertDialog.newInstance(isNeedShareConvert = needsConvert, isAnimationPhoto = false)
            convertDialog?.show(parentFragmentManager)
            // A null appFileName or a null insert Uri throws here; the error is logged and no trim
            // or conversion starts.
            try {
                val filename = photoRepository.createDisplayNameWithSuffix(thetaEntity.appFileName!!, false, 0)
                val insertUri = photoRepository.getInsertUriTrimmedToLocal(filename)
                outputUri = checkNotNull(insertUri)

                if (needsConvert) {
                    firebaseRepository.trackPostWithZenithCorrection()
                    viewModel.convertVideo(inputUri, outputUri)
                } else {
                    trimVideo(inputUri)
                }
            } catch (exception: Exception) {
                Timber.e(exception)
            }
            // Returning true marks the click as handled.
            true
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    @androidx.annotation.OptIn(UnstableApi::class)
    private fun trimVideo(inputUri: Uri) {
        viewModel.trimVideo(inputUri, outputUri, startTime, endTime, dualFishParameters)
    }

    private fun setPlayTime(currentPos: Long) {
        // Clamped because the Material Slider rejects a value above valueTo.
        handler.post {
            if (currentPos.toFloat() > binding.slider.valueTo) {
                binding.slider.value = binding.slider.valueTo
            } else {
                binding.slider.value = currentPos.toFloat()
            }
        }
    }

    private fun setPlayImage(isPlay: Boolean) {
        handler.post {
            if (isPlay) {
                binding.playButton.setImageResource(R.drawable.ic_btn_share_stop)
            } else {
                binding.playButton.setImageResource(R.drawable.ic_btn_share_play)
            }
        }
    }

    /**
     * When hiding, the button goes GONE as the fade starts; when showing, it becomes VISIBLE only
     * as the fade ends.
     */
    private fun changePlayPauseButtonVisibility(isVisible: Boolean) {
        val listener = object : AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
                if (!isVisible) binding.playButton.visibility = View.GONE
            }

            override fun onAnimationEnd(animation: Animation?) {
                if (isVisible) binding.playButton.visibility = View.VISIBLE
            }

            override fun onAnimationRepeat(animation: Animation?) {
                // NO OP
            }
        }
        val fadeAnim = AnimationUtils.loadAnimation(
            requireContext(),
            if (isVisible) R.anim.fadein_play_button else R.anim.fadeout_play_button
        )
        fadeAnim.setAnimationListener(listener)
        requireActivity().runOnUiThread {
            binding.playButton.startAnimation(fadeAnim)
        }
    }

    @androidx.annotation.OptIn(UnstableApi::class)
    private fun refreshSliderValue() {
        startTime = (mediaPlayer.duration * binding.rangeSlider.values[0] / 100).toLong()
        binding.startText.text = getTimeLabelText(getString(R.string.text_trim_start), startTime)
        endTime = (mediaPlayer.duration * binding.rangeSlider.values[1] / 100).toLong()
        binding.endText.text = getTimeLabelText(getString(R.string.text_trim_end), endTime)

        setFileSizeText()
    }

    /**
     * Shows the estimate in MiB. Example: with a bitrate of 16,000,000, 10,000 ms gives 21,400,000
     * bytes, about 20.4.
     */
    private fun setFileSizeText() {
        val byte = (endTime - startTime) * getPredictionBytesPerMilliSec()
        val kbyte = 1024.0
        binding.textFileSize.text = (String.format(
            getString(R.string.text_file_size, byte / kbyte / kbyte)
        ))
    }

    /**
     * Plays at once when the position is inside [startTime, endTime). Otherwise it seeks to the
     * start and a new thread waits for the seek before playing, giving up if the user is dragging
     * and the player is idle.
     */
    private fun playVideo() {
        if (mediaPlayer.isPlaying) {
            return
        }

        val currentPosition = mediaPlayer.currentPosition
        if (startTime <= currentPosition && currentPosition < endTime) {
            startNow(handler)
        } else {
            latch = CountDownLatch(1)
            mediaPlayer.seekTo(startTime)
            Executors.defaultThreadFactory().newThread {
                try {
                    latch?.await(1, TimeUnit.SECONDS)
                } catch (e: InterruptedException) {
                    Timber.e(e, "Interrupted.")
                }

                if (isChangeByUser && !mediaPlayer.isPlaying) {
                    return@newThread
                }

                startNow(handler)
                latch = null
            }.start()
        }
    }

    private fun stopVideo() {
        if (mediaPlayer.isPlaying) {
            mediaPlayer.pause()
        }
    }

    /**
     * Every start restarts the watcher, so the end check always runs during playback.
     */
    private fun startNow(handler: Handler) {
        mediaPlayer.play()
        startWatcher(handler)
    }

    /**
     * Polls every 10 ms and stops playback at endTime, rewinding to startTime on the main thread.
     * Once per run, a position below half of startTime triggers a jump to the start; an interrupt
     * ends the loop.
     */
    private fun startWatcher(handler: Handler) {
        watcher?.cancel()
        watcher = CoroutineScope(Dispatchers.Default).launch {
            var isFollowedFirstSeek = false
            while (true) {
                val currentPosition = currentFramePosition.get()
                if (endTime <= currentPosition) {
                    handler.post {
                        stopVideo()
                        mediaPlayer.seekTo(startTime)
                    }
                    break
                } else {
                    if (!isFollowedFirstSeek && isLessThanBeginning(currentPosition)) {
                        try {
                            skipToBeginning()
                            isFollowedFirstSeek = true
                        } catch (e: InterruptedException) {
                            Timber.e(e, "Interrupted.")
                            break
                        }
                    }
                    delay(10L)
                }
            }
        }
    }

    /**
     * Seeks to startTime, then blocks the calling thread on the one-second await; an
     * InterruptedException passes to the watcher, which stops.
     */
    @Throws(InterruptedException::class)
    private fun skipToBeginning() {
        val latch = CountDownLatch(1)
        mediaPlayer.seekTo(startTime)
        latch.await(1, TimeUnit.SECONDS)
    }

    /**
     * Example: with startTime 10,000, position 3,000 counts as before the beginning and position
     * 6,000 does not.
     */
    private fun isLessThanBeginning(position: Int) = position < startTime / 2

    /**
     * Example: 75,250 ms gives seconds 75, minutes 1 and 75.25 - 60 = 15.25, so the label reads
     * "header 01:15.25".
     */
    private fun getTimeLabelText(header: String, ms: Long): String {
        val seconds = ms / 1000
        val minutes = seconds / 60
        return String.format("%s %02d:%05.2f", header, minutes, ms / 1000.0 - minutes * 60)
    }

    /**
     * bitrate / 8 is integer division, and 1.07 scales the estimate up. Example: 16,000,000 gives
     * 2,000,000 * 1.07 / 1000 = 2,140 bytes per ms.
     */
    private fun getPredictionBytesPerMilliSec(): Double {
        return bitrate / 8 * 1.07 / 1000
    }

    @androidx.annotation.OptIn(UnstableApi::class)
    private val exoPlayerListener = object : ExoPlayerWrapper.OnListener {
        override fun onError(player: ExoPlayerWrapper, error: PlaybackException) {
            // NO OP
        }

        override fun onVideoSizeChanged(player: ExoPlayerWrapper, videoSize: VideoSize) {
            // NO OP
        }

        override fun onSeekCompleted(player: ExoPlayerWrapper) {
            // Releases the thread in playVideo that is waiting for the seek to finish.
            latch?.countDown()
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            if (playbackState == Player.STATE_READY) {
                // Bits per second over the whole file: fileSize bytes times 8 times 1000, divided
                // by the duration in milliseconds. Example: 120,000,000 bytes over 60,000 ms gives
                // 960,000,000,000 / 60,000 = 16,000,000. The divisor is kept at least 1 ms.
                bitrate = ((fileSize * 8 * 1000) / mediaPlayer.duration.coerceAtLeast(1L)).toInt()
                if (!isPrepared) {
                    handler.post {
                        binding.slider.valueTo = mediaPlayer.duration.toFloat()
                        refreshSliderValue()
                    }
                    isPrepared = true
                }
            }

            // At the end of playback, the time slider is pinned to its end and the play button is
            // shown again.
            if (playbackState == Player.STATE_ENDED) {
                setPlayTime(mediaPlayer.duration)
                changePlayPauseButtonVisibility(true)
            }
        }

        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
            // The icon follows playWhenReady, and each pause brings the button back into view.
            setPlayImage(playWhenReady)
            if (!playWhenReady) {
                changePlayPauseButtonVisibility(true)
            }
        }
    }

    /**
     * Receives callbacks from the sphere renderer; set to null in onPause and re-attached in
     * onResume.
     */
    private var onDrawListener = object : GLRenderer.OnDrawListener {
        @androidx.annotation.OptIn(UnstableApi::class)
        override fun onDrawFinished(isUpdateSurface: Boolean) {
            // When the renderer creates a new surface, it is handed to the player on the UI
            // thread.
            if (isUpdateSurface) {
                binding.equirectanglarView.surface?.also {
                    requireActivity().runOnUiThread {
                        mediaPlayer.setVideoSurface(it)
                    }
                }
            }
        }

        override fun onUpdatePosition(yaw: Float, pitch: Float) {
            // On each frame, publishes the player position for the watcher, points the sphere view
            // at that frame and moves the time slider.
            requireActivity().runOnUiThread {
                val position = mediaPlayer.currentPosition
                currentFramePosition.set(position.toInt())

                binding.equirectanglarView.setFrameIndex(position.toInt())
                setPlayTime(position)
            }
        }
    }

    private fun startShare(uri: Uri) {
        val intent = Intent(ACTION_SEND)
        intent.type = "video/*"
        intent.putExtra(EXTRA_STREAM, uri)
        // Shares through an explicit component when one was passed, otherwise through a chooser;
        // either way the hosting activity then finishes.
        componentName?.let {
            intent.component = it
            startActivity(intent)
        } ?: startActivity(createChooser(intent, getString((R.string.text_share_movie))))

        requireActivity().finish()
    }

    companion object {
        const val CANCEL_DELAY = 1000L
        const val ARG_THETA_ENTITY = "ARG_THETA_ENTITY"
        const val ARG_COMPONENT = "ARG_COMPONENT"

        /**
         * Stores the entity and the optional component as arguments, which the bundle delegates
         * above read back.
         */
        fun newInstance(thetaEntity: ThetaEntity, component: ComponentName?) =
            ShareVideoFragment().apply {
                arguments = intentOf {
                    +(ARG_THETA_ENTITY to thetaEntity)
                    +(ARG_COMPONENT to component)
                }.extras
            }
    }
}
