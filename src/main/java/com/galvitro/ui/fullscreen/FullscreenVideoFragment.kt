/*
 * Plays a 360° video in full screen. An ExoPlayerWrapper renders into the surface of a
 * GLSphereView. For local files a KyoeiAudioPlayer can also play spatial audio, and then the video
 * is muted. The two players are kept aligned by a runnable that repeats every 500 ms on the main
 * looper. It is posted when audio starts and removed whenever audio pauses, stops or is dragged.
 * Each draw pass applies a zenith tilt from per-frame quaternion data, turns the audio toward the
 * view direction and moves the time slider. The lifecycle callbacks build, attach, detach and
 * release the players in that order. The host activity must implement OnListener.
 */
package com.galvitro.ui.fullscreen

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResultListener
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import com.google.android.material.slider.Slider
import com.skydoves.bundler.bundleNonNull
import com.skydoves.bundler.intentOf
import com.galvitro.R
import com.galvitro.common.utils.setSafeClickListener
import com.galvitro.convertlibrary.utils.Tilter
import com.galvitro.databinding.FragmentFullscreenVideoBinding
import com.galvitro.db.entity.ThetaEntity
import com.galvitro.di.repository.FirebaseRepository
import com.galvitro.di.repository.PhotoRepository
import com.galvitro.di.repository.ShareRepository
import com.galvitro.di.repository.SharedRepository
import com.galvitro.di.repository.ToastRepository
import com.galvitro.exiflibrary.Box
import com.galvitro.exiflibrary.correction.QuaternionSensorData
import com.galvitro.exiflibrary.correction.TopBottomCorrection
import com.galvitro.exiflibrary.correction.TopBottomParameter
import com.galvitro.exiflibrary.dualfish.common.DualFishParameters
import com.galvitro.mathlibrary.math.Matrix3
import com.galvitro.spherelibrary.ExoPlayerWrapper
import com.galvitro.spherelibrary.GLRenderer
import com.galvitro.spherelibrary.GLSphereView
import com.galvitro.thetalibrary.objects.FacebookItem
import com.galvitro.thetalibrary.utils.DateTimeUtil
import com.galvitro.thetalibrary.values.Share
import com.galvitro.thetalibrary.values.theta.ThetaModel
import com.galvitro.ui.ShareActivity
import com.galvitro.ui.dialog.FacebookDialog
import com.galvitro.ui.dialog.ShareDialog
import com.galvitro.ui.dialog.SphereDialog
import com.galvitro.values.ViewMode
import dagger.hilt.android.AndroidEntryPoint
import jp.co.cyrito.audioplayer360.KyoeiAudioPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber
import javax.inject.Inject
import kotlin.math.atan2
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Arguments must come from newInstance. onAttach throws unless the hosting context implements
 * OnListener.
 */
@AndroidEntryPoint
class FullscreenVideoFragment : ViewModeInterface, com.galvitro.ui.fullscreen.Hilt_FullscreenVideoFragment() {

    companion object {
        /**
         * Delay in ms before playback restarts when the fragment resumes after onPause.
         */
        private const val PLAYER_WAIT_TIME = 100L
        /**
         * Interval in ms between checks that the background release of the audio player has
         * finished.
         */
        private const val RELEASE_SLEEP_TIME_AT_STOP = 500L
        /**
         * Allowed drift in ms between audio and video before syncMediaplayer corrects it. Half of
         * it (150 by integer division) is used as both the seek lead and the pause length.
         */
        private const val SYNC_PERMISSION_TIME = 300

        /**
         * Packs the entity, view mode and initial camera pitch, yaw and angle into the arguments
         * bundle. The bundleNonNull delegates below read them back under the same keys.
         */
        fun newInstance(
            thetaEntity: ThetaEntity,
            splitIndex: ViewMode,
            pitch: Float = 0.0f,
            yaw: Float = 0.0f,
            angle: Float = 0.0f,
        ): FullscreenVideoFragment =
            FullscreenVideoFragment().apply {
                arguments = intentOf {
                    +(ARG_THETA_ENTITY to thetaEntity)
                    +(ARG_SPLIT_PATTERN to splitIndex)
                    +(ARG_CAMERA_PITCH to pitch)
                    +(ARG_CAMERA_YAW to yaw)
                    +(ARG_CAMERA_ANGLE to angle)
                }.extras
            }

        private const val ARG_THETA_ENTITY = "thetaEntity"
        private const val ARG_SPLIT_PATTERN = "splitPattern"
        private const val ARG_CAMERA_PITCH = "cameraPitch"
        private const val ARG_CAMERA_YAW = "cameraYaw"
        private const val ARG_CAMERA_ANGLE = "cameraAngle"
    }

    /**
     * Scoped to the activity. Here it is used only to hand share-dialog results on.
     */
    private val viewModel: FullScreenViewModel by activityViewModels()

    @Inject
    lateinit var contentResolver: ContentResolver

    @Inject
    lateinit var firebaseRepository: FirebaseRepository

    @Inject
    lateinit var photoRepository: PhotoRepository

    @Inject
    lateinit var shareRepository: ShareRepository

    @Inject
    lateinit var sharedRepository: SharedRepository

    @Inject
    lateinit var toastRepository: ToastRepository

    private var _binding: FragmentFullscreenVideoBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView. Any access outside that window fails on
     * the !! assertion.
     */
    internal val binding: FragmentFullscreenVideoBinding
        get() = _binding!!

    /**
     * Read lazily from the arguments set in newInstance on first access.
     */
    private val thetaEntity: ThetaEntity by bundleNonNull(ARG_THETA_ENTITY)
    private val videoViewMode: ViewMode by bundleNonNull(ARG_SPLIT_PATTERN)
    private val pitch: Float by bundleNonNull(ARG_CAMERA_PITCH)
    private val yaw: Float by bundleNonNull(ARG_CAMERA_YAW)
    private val angle: Float by bundleNonNull(ARG_CAMERA_ANGLE)

    /**
     * Set only when the zenith-correction setting is on and the file is not already top-bottom
     * corrected. When it is non-null, onPrepareDraw tilts the sphere per frame.
     */
    private var quaternionSensorData: QuaternionSensorData? = null
    /**
     * Stays null for http sources. onPrepareOptionsMenu also uses it to decide whether sharing is
     * offered.
     */
    private var dualFishParameters: DualFishParameters? = null
    /**
     * Assigned only for local files. It is read only by calcAudio360TopBottomCorrection, which
     * runs only when is3dAudio is true, and only the same local-file branch can make it true.
     */
    private lateinit var topBottomCorrectionList: List<TopBottomCorrection>
    /**
     * Starts true and is set false by onPause. onResume therefore starts at once the first time
     * and waits PLAYER_WAIT_TIME on every later resume.
     */
    private var isPaused = true
    /**
     * Work launched here runs on the main thread. Player callbacks use it to touch views, and
     * onDestroyView uses it to poll the audio release.
     */
    private val mainScope = CoroutineScope(Dispatchers.Main)
    /**
     * Main-looper handler that runs the audio/video sync loop.
     */
    private val handler = Handler(Looper.getMainLooper())
    internal var mediaPlayer: ExoPlayerWrapper? = null
    internal var audioPlayer: KyoeiAudioPlayer? = null
    /**
     * True only when initAudioPlayer opened the file's audio through setDataSource. It mutes the
     * video and gates most audio-player actions.
     */
    private var is3dAudio: Boolean = false
    /**
     * Called from the audio player's completion callback. With repeat mode on and 3D audio in use,
     * it rewinds and restarts the audio. onDestroyView clears it so later completions do nothing.
     */
    private var playerCallbacks: com.galvitro.ui.fullscreen.FullscreenVideoFragment.PlayerCallback? =
        object : com.galvitro.ui.fullscreen.FullscreenVideoFragment.PlayerCallback {
            override fun onCompletion() {
                if (sharedRepository.loadVideoRepeatMode()) {
                    if (is3dAudio) {
                        audioPlayer?.let {
                            it.stop()
                            it.seekTo(0)
                            it.start()
                        }
                    }
                }
            }
        }

    private var onListener: com.galvitro.ui.fullscreen.FullscreenVideoFragment.OnListener? = null
    /**
     * Ensures the slider maximum and movie length are set only on the first STATE_READY.
     */
    private var isPrepared: Boolean = false
    /**
     * Set when the video ends without repeat, so the play button rewinds to 0 before playing. It
     * is cleared by a user seek or by playWhenReady becoming true.
     */
    private var isPlayCompleted: Boolean = false
    /**
     * True only while the slider is being dragged. The change listener seeks only then, so the
     * programmatic updates made by setPlayTime never seek the player.
     */
    private var isChangeByUser: Boolean = false
    /**
     * Records at touch-down whether the video was already paused, so that touch-up resumes only
     * video that the touch itself paused.
     */
    private var isPausedByUser: Boolean = false
    /**
     * Assigned in onViewCreated, which runs before every callback that posts or removes it.
     */
    private lateinit var runnable: Runnable
    /**
     * Set only for local files. It is read in onPrepareOptionsMenu, and the options menu is
     * enabled only in that same branch.
     */
    private lateinit var captureModel: String

    interface OnListener {
        fun doToggle(isVideo: Boolean, isLongPress: Boolean)
        fun onStatePlaying()
    }

    interface PlayerCallback {
        fun onCompletion()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentFullscreenVideoBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)
        
        // Syncs once, then posts itself again after 500 ms. The loop keeps going until some caller
        // removes it with removeCallbacks.
        runnable = Runnable {
            syncMediaplayer()
            handler.postDelayed(runnable, 500)
        }

        val fileUri = thetaEntity.fileUri
        // Any URI not starting with "http" counts as local. Only local files get the options menu,
        // 3D audio and correction metadata. Remote files hide the controls and give the sphere no
        // dual-fish parameters.
        if (!fileUri!!.startsWith("http")) {
            setHasOptionsMenu(true)

            initAudioPlayer()

            // Get parameters necessary for video correction
            val box = Box(requireContext(), Uri.parse(thetaEntity.fileUri!!))
            // Quaternion data is skipped when the file reports top-bottom correction already
            // applied, so the tilt is not applied twice.
            if (sharedRepository.loadVideoZenithCorrectionOnFullScreen() && !box.isTopBottomCorrectionApply) {
                quaternionSensorData = box.quaternionList
            }
            topBottomCorrectionList = box.topBottomCorrectionList
            dualFishParameters = box.dualFishParameters
            captureModel = box.model

            binding.sphereView.setVideo(dualFishParameters)
        } else {
            binding.sphereControlView.visibility = View.GONE
            binding.sphereView.setVideo(null)
        }

        try {
            // The video is muted when 3D audio carries the sound. If creation throws, the error is
            // logged and mediaPlayer stays null, and every later use is null-safe.
            mediaPlayer = ExoPlayerWrapper(requireContext()).apply {
                setListener(exoPlayerListener)
                setVolume(if (is3dAudio) 0F else 1F)
                setMediaItem(Uri.parse(thetaEntity.fileUri!!))
                prepare()
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
        // Brings the repeat and reset buttons in line with the stored setting and the starting
        // view mode.
        setRepeatImage()
        setRestImage(videoViewMode)

        // ボタン関連
        binding.sphereView.apply {
            // 一時停止設定されていれば動画をコントロールする
            if (sharedRepository.loadPauseViewing()) {
                // Counted once per view creation while the pause-while-viewing setting is on.
                firebaseRepository.trackPlayWithPauseViewing()

                // Touch-down pauses playing video and touch-up resumes it. If the video was
                // already paused at touch-down, isPausedByUser is true and touch-up leaves it
                // paused.
                setListener(object : GLSphereView.OnListener {
                    @SuppressLint("ClickableViewAccessibility")
                    override fun onTouch(motionEvent: MotionEvent) {
                        mediaPlayer?.let {
                            if (motionEvent.action == MotionEvent.ACTION_UP) {
                                if (it.isPlaying.not() && isPausedByUser.not()) {
                                    it.play()
                                }
                            } else if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                                isPausedByUser = it.isPlaying.not()
                                if (it.isPlaying) {
                                    it.pause()
                                }
                            }
                        }
                    }

                    override fun onLongPress() {
                        // Do Nothing
                    }
                })
            }
            // A tap asks the host to toggle its UI, with isVideo set to true and isLongPress set
            // to false.
            setOnClickListener {
                onListener?.doToggle(true, false)
            }
            // Applies the view mode and camera orientation passed in newInstance.
            setViewMode(videoViewMode)
            setPitch(pitch)
            setYaw(yaw)
            setAngle(angle)
        }

        // Slider values are in ms, matching valueTo, which is set to the duration. Clearing
        // isPlayCompleted stops the play button from rewinding after a manual seek.
        binding.slider.addOnChangeListener { _, value, _ ->
            if (isChangeByUser) {
                mediaPlayer?.seekTo(value.toLong())
                isPlayCompleted = false
            }
        }

        // While the user drags, playing 3D audio is stopped and the sync loop is removed. On
        // release that same audio is moved to the video's position, the loop is re-posted and the
        // audio is started again.
        binding.slider.addOnSliderTouchListener(object : Slider.OnSliderTouchListener {
            // Remembers whether this drag stopped the audio, so release restarts only audio that
            // was playing before.
            private var isAudioStoppedByDrag = false

            override fun onStartTrackingTouch(slider: Slider) {
                isChangeByUser = true
                if (is3dAudio) {
                    audioPlayer?.let {
                        if (it.isPlaying) {
                            handler.removeCallbacks(runnable)
                            it.stop()
                            isAudioStoppedByDrag = true
                        }
                    }
                }
            }

            override fun onStopTrackingTouch(slider: Slider) {
                isChangeByUser = false
                if (isAudioStoppedByDrag) {
                    isAudioStoppedByDrag = false
                    audioPlayer?.let {
                        if (!it.isPlaying) {
                            mediaPlayer?.let { player -> it.seekTo(player.currentPosition.toInt()) }
                            handler.post(runnable)
                            it.start()
                        }
                    }
                }
            }
        })

        binding.resetImage.setSafeClickListener {
            binding.sphereView.resetAngle()
        }

        // The icon is set to the state being switched to before the player is toggled. After
        // playback has completed, play starts again from 0.
        binding.playImage.setSafeClickListener {
            mediaPlayer?.let {
                setPlayImage(!it.isPlaying)
                if (it.isPlaying) {
                    it.pause()
                } else {
                    if (isPlayCompleted) {
                        it.seekTo(0)
                    }
                    it.play()
                }
            }
        }

        // Flips the stored repeat mode. STATE_ENDED and the audio completion callback read it.
        binding.repeatImage.setSafeClickListener {
            sharedRepository.saveVideoRepeatMode(!sharedRepository.loadVideoRepeatMode())
            setRepeatImage()
        }

        binding.screenImage.setSafeClickListener {
            SphereDialog.newInstance(false).show(parentFragmentManager)
        }

        // Pads the controls by the system bars on the left, right and bottom, with the top kept at
        // 0. It returns the insets unchanged so other views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(binding.sphereControlView) { _, windowInsets ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            binding.sphereControlView.updatePadding(
                left = insets.left,
                top = 0,
                right = insets.right,
                bottom = insets.bottom
            )
            windowInsets
        }

        // The result of the share dialog is passed on to the view model with both coordinates set
        // to 0.0.
        setFragmentResultListener("shareKey") { _, bundle ->
            val shareContents = bundle.getSerializable("shareContentsKey") as Share
            val thetaEntity = bundle.getParcelable<ThetaEntity>("thetaEntityKey") as ThetaEntity
            viewModel.judgeEnabledNetwork(shareContents, thetaEntity, 0.0, 0.0)
        }

        // The result of the Facebook dialog opens ShareActivity with the entity and the chosen
        // component.
        setFragmentResultListener("facebookKey") { _, bundle ->
            val facebookItem = bundle.getParcelable<FacebookItem>("facebookItemKey")!!
            val thetaEntity = bundle.getParcelable<ThetaEntity>("thetaEntityKey") as ThetaEntity
            val intent = Intent(requireContext(), ShareActivity::class.java).apply {
                putExtra("thetaEntity", thetaEntity)
                putExtra("component", facebookItem.componentName)
            }
            startActivity(intent)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Any host that does not implement OnListener fails fast with a RuntimeException.
        onListener = context as? com.galvitro.ui.fullscreen.FullscreenVideoFragment.OnListener
            ?: throw RuntimeException("$context must implement FullscreenVideoFragment")
    }

    /**
     * Compares positions in ms as diff = audio − video. For example, with audio at 1500 and video
     * at 1100, diff is 400 > 300, so the video seeks to 1650. With audio at 1000 and video at
     * 1400, diff is −400, so the video pauses for 150 ms and resumes. Any diff within ±300 leaves
     * both players alone.
     */
    private fun syncMediaplayer() {

        // Returns without change when 3D audio is unused or either player is missing.
        if (!is3dAudio) return

        val audioPlayer = audioPlayer ?: return
        val mediaPlayer = mediaPlayer ?: return

        val currPos = mediaPlayer.currentPosition
        val audioPos = audioPlayer.getCurrentPosition()

        val diff = audioPos - currPos

        if (diff > SYNC_PERMISSION_TIME) { // 音声が先行しているときは映像を音声の位置までシークする
            Timber.d("sync pos:${currPos} ${audioPos}")
            // Seeks to the audio position plus 150 ms, which puts the video slightly ahead of the
            // audio.
            mediaPlayer.seekTo((audioPos + SYNC_PERMISSION_TIME / 2).toLong())
        } else if (diff < -SYNC_PERMISSION_TIME) {
            // 音声が遅れているときは映像を少し止めて待つ
            Timber.d("sync rev pos:${currPos} ${audioPos}")
            // Holds the video for 150 ms on the calling thread so the lagging audio can catch up.
            mediaPlayer.pause()
            try {
                Thread.sleep((SYNC_PERMISSION_TIME / 2).toLong())
            } catch (e: InterruptedException) {
                Timber.e(e)
            }
            mediaPlayer.play()
        }
    }

    /**
     * Resumes the GL view and re-attaches the draw listener removed in onPause. The first start is
     * immediate because isPaused is still true; later resumes wait 100 ms.
     */
    override fun onResume() {
        super.onResume()
        binding.sphereView.apply {
            onResume()
            setOnDrawListener(onDrawListener)
        }
        // 初回はすぐに再生し、onPause後の再開時は100ms遅延させる
        if (isPaused) {
            startPlayer()
        } else {
            mainScope.launch {
                delay(PLAYER_WAIT_TIME)
                startPlayer()
            }
        }
    }

    /**
     * Re-adds the player listener removed in onPause, then plays and shows the pause icon.
     * Exceptions are logged and swallowed.
     */
    private fun startPlayer() {
        try {
            mediaPlayer?.apply {
                addListener()
                play()
            }
            setPlayImage(true)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * Detaching the draw listener stops tilt, audio-direction and slider updates. Both players are
     * then paused, the sync loop is removed, and the next resume is marked as delayed.
     */
    override fun onPause() {
        super.onPause()
        // OnDrawListenerをnullで上書き無効化
        binding.sphereView.setOnDrawListener(null)
        binding.sphereView.onPause()
        mediaPlayer?.apply {
            removeListener()
            pause()
        }
        handler.removeCallbacks(runnable)
        audioPlayer?.pause()
        isPaused = false
    }

    /**
     * Releases the video player at once. Playing audio is stopped first. The audio player is then
     * released on a separate thread while a coroutine polls every 500 ms. Polling ends once that
     * thread has finished and the player reports not playing at position 0, or throws. It also
     * ends when the thread is no longer alive without having set its flag.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        requireActivity().window.decorView.setOnSystemUiVisibilityChangeListener(null)
        mediaPlayer?.release()
        mediaPlayer = null;
        audioPlayer?.let {
            if (it.isPlaying) {
                handler.removeCallbacks(runnable)
                it.stop()
            }
            // メインスレッドを止めずに音声を解放する
            mainScope.launch {
                // Set by the release thread only after release() returns.
                var isThreadKill = false
                val audioThre = Thread {
                    it.release()
                    isThreadKill = true
                }.apply {
                    // 音声の解放は別スレッドで行う
                    start()
                }
                // 解放の完了を一定間隔で確認する
                do {
                    delay(RELEASE_SLEEP_TIME_AT_STOP)
                    if (isThreadKill) {
                        try {
                            val player = audioPlayer
                            if (player != null && !player.isPlaying() && player.getCurrentPosition() == 0) {
                                break
                            }
                        } catch (e: Exception) {
                            // 解放済みのプレイヤーは例外を投げることがある
                            Timber.d("Player is released")
                            break
                        }
                    }
                    if (!audioThre.isAlive && !isThreadKill) {
                        Timber.d("Interrupt Error!!")
                        audioThre.interrupt()
                        break
                    }
                } while (true)
            }
        }
        // After this, an audio completion no longer reaches the repeat logic, and the binding is
        // no longer accessible.
        playerCallbacks = null
        _binding = null
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first keeps items added by the activity or by earlier inflations from
        // duplicating this menu.
        menu.clear()
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_fullscreen, menu)
        // Share checks run in order. A missing file shows a toast and finishes the activity. Too
        // little free space for the file's size shows a toast. Only then does it open ShareDialog.
        // Every path returns true, so the click is consumed.
        menu.findItem(R.id.action_share)?.setOnMenuItemClickListener {
            if (photoRepository.isExistFile(thetaEntity).not()) {
                toastRepository.showFileNotFound()
                requireActivity().finish()
                return@setOnMenuItemClickListener true
            }

            if (photoRepository.hasFreeSpace(thetaEntity.fileSize).not()) {
                toastRepository.showConvertSizeOver()
                return@setOnMenuItemClickListener true
            }
            ShareDialog.newInstance(thetaEntity).show(parentFragmentManager)
            firebaseRepository.trackMenuButtonTapped()

            true
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // The edit group and post action are always hidden here.
        menu.setGroupVisible(R.id.group_edit_view_actions, false)
        menu.findItem(R.id.action_post).isVisible = false
        // Share stays visible when dual-fish parameters exist. Without them it is shown only for
        // the two models compared.
        if (dualFishParameters == null) {
            if (captureModel != ThetaModel.THETA_V.value && captureModel != ThetaModel.THETA_Z1.value) {
                // dualFishParametersが無く、V・Z1以外の機種であれば共有を非表示にする
                menu.findItem(R.id.action_share).isVisible = false
            }
        }
        super.onPrepareOptionsMenu(menu)
    }

    override fun setViewMode(viewMode: ViewMode) {
        // Forwards the enum's raw value to the sphere view.
        binding.sphereView.setViewMode(viewMode.value)
    }

    fun setPlayTime(currentPos: Long) {
        // Clamps to the slider maximum, since a value above valueTo is not allowed. For example,
        // with valueTo 60000 and position 60020, the slider gets 60000.
        binding.slider.value = when (val pos = currentPos.toFloat()) {
            in (binding.slider.valueTo..Float.MAX_VALUE) -> binding.slider.valueTo
            else -> pos
        }

        // Passes whole seconds, so 61500 ms becomes 61.
        binding.playTimeText.text = DateTimeUtil.getMin((currentPos / 1000).toInt())
    }

    fun showFacebookDialog(thetaEntity: ThetaEntity) {
        // An empty list shows an invalid toast instead of the dialog.
        val items = shareRepository.getFacebookList(false)
        if (items.isNotEmpty()) {
            FacebookDialog.newInstance(thetaEntity, items).show(parentFragmentManager)
        } else {
            toastRepository.showFacebookInvalid()
        }
    }

    /**
     * Acts only while 3D audio is used and the video plays. It reads the top-bottom correction at
     * the audio's current position and posts setDirection to the main looper. The call gets the
     * view's yaw and pitch, the negated correction roll and pitch, and 0 as the last argument.
     */
    fun setCameraAngle(yaw: Float, pitch: Float) {
        mediaPlayer?.let {
            if (is3dAudio && it.isPlaying) {
                audioPlayer?.let { kyoeiAudioPlayer ->
                    val topBottomParameter = calcAudio360TopBottomCorrection(kyoeiAudioPlayer.getCurrentPosition())
                    Handler(Looper.getMainLooper()).post {
                        kyoeiAudioPlayer.setDirection(
                            yaw,
                            pitch,
                            -topBottomParameter.roll,
                            -topBottomParameter.pitch,
                            0f
                        )
                    }
                }
            }
        }
    }

    val controlView: View
        get() = binding.sphereControlView

    val entity: ThetaEntity
        get() = thetaEntity

    fun setRestImage(videoViewMode: ViewMode) {
        // The reset button is enabled in FULLSCREEN and TWO_PANE and dimmed and disabled in both
        // VR modes. Any other mode leaves it as it is.
        when (videoViewMode) {
            ViewMode.FULLSCREEN, ViewMode.TWO_PANE -> {
                binding.resetImage.isEnabled = true
                binding.resetImage.alpha = 1.0f
            }

            ViewMode.VR_FULLSCREEN, ViewMode.VR_TWO_PANE -> {
                binding.resetImage.isEnabled = false
                binding.resetImage.alpha = 0.5f
            }

            else -> {
                // Do Nothing
            }
        }
    }

    private fun setRepeatImage() {
        if (sharedRepository.loadVideoRepeatMode()) {
            binding.repeatImage.setImageResource(R.drawable.ic_btn_repeat_on)
        } else {
            binding.repeatImage.setImageResource(R.drawable.ic_btn_repeat_off)
        }
    }

    /**
     * Runs each draw pass. The tilt stays the identity unless quaternion data exists, the player
     * exists and data is found for the current frame.
     */
    private val onDrawListener = object : GLRenderer.OnDrawListener {
        override fun onPrepareDraw() {
            var tilt: Matrix3 = Matrix3.identity()
            quaternionSensorData?.let {
                mediaPlayer?.let {
                    // Frame index is position × 30 / 1000 in integer arithmetic. For example, 2500
                    // ms gives 75.
                    val frame = it.currentPosition.toInt() * 30 / 1000

                    // A null result for this frame leaves the identity tilt.
                    val quaternion = quaternionSensorData!!.getData(frame)
                    quaternion?.let {
                        tilt = Matrix3(quaternion.toMatrixf())
                        // Frame 0 uses the converted tilt directly. Other frames are yaw-corrected
                        // by the midpoint between the previous and next frames' z angles. The
                        // rotation is negated and multiplied in front of the current tilt, and
                        // without next-frame data the current tilt is used alone.
                        tilt = when (frame) {
                            0 -> {
                                tilt.multi4()
                            }

                            else -> {
                                val currentTilt = tilt.multi4()

                                val preQuaternion = quaternionSensorData!!.getData(frame - 1)
                                val nextQuaternion = quaternionSensorData!!.getData(frame + 1)
                                nextQuaternion?.let {
                                    // Assumes previous-frame data exists whenever next-frame data
                                    // does, because the !! throws otherwise.
                                    val preRotation = Matrix3(preQuaternion!!.toMatrixf())
                                    val nextRotation = Matrix3(nextQuaternion.toMatrixf())
                                    val centerRotation =
                                        Tilter.interpolationByEulerAng(
                                            preRotation.multi5().z,
                                            nextRotation.multi5().z,
                                            0.5
                                        )
                                    val centerMatrix = Matrix3.rotateYaw(-centerRotation)
                                    centerMatrix.multi(currentTilt)
                                }
                                    ?: currentTilt
                            }
                        }

                        // Tracked on every draw pass that applies a quaternion.
                        firebaseRepository.trackPlayWithZenithCorrection()
                    }
                }
            }

            // Always set, so the tilt reverts to the identity when no correction applies.
            binding.sphereView.setTiltMatrix(tilt)
        }

        override fun onDrawFinished(isUpdateSurface: Boolean) {
            // When the renderer reports a new surface, the video player is pointed at it as its
            // output.
            if (isUpdateSurface) {
                binding.sphereView.surface?.let {
                    mediaPlayer?.setVideoSurface(it)
                }
            }
        }

        // Turns the spatial audio toward the view, then moves the slider and time text on the main
        // thread.
        override fun onUpdatePosition(yaw: Float, pitch: Float) {
            setCameraAngle(yaw, pitch)

            mainScope.launch {
                mediaPlayer?.let { setPlayTime(it.currentPosition) }
            }
        }
    }

    /**
     * The index is the position in ms / 1000 × 30, truncated, and it is clamped to the last entry.
     * For example, 2500 gives 75, and with 50 entries it clamps to 49. An empty list gives a
     * default TopBottomParameter().
     */
    private fun calcAudio360TopBottomCorrection(currentPosition: Int): TopBottomParameter =
        if (topBottomCorrectionList.isNotEmpty()) {
            val calcPosition = (currentPosition / 1000.toDouble() * 30).toInt()
            val correctPosition: Int =
                if (topBottomCorrectionList.size <= calcPosition) topBottomCorrectionList.size - 1 else calcPosition
            val roll: Float = calcRoll(
                topBottomCorrectionList[correctPosition].x,
                topBottomCorrectionList[correctPosition].z,
            )
            val pitch: Float = calcPitch(
                topBottomCorrectionList[correctPosition].x,
                topBottomCorrectionList[correctPosition].y,
                topBottomCorrectionList[correctPosition].z,
            )
            TopBottomParameter(roll, pitch)
        } else {
            TopBottomParameter()
        }

    /**
     * Calculate ROLL angle
     *
     * @param x Sensor X axis average value
     * @param z Sensor Z axis average value
     * @return ROLL angle
     */
    private fun calcRoll(x: Short, z: Short): Float {
        // Degrees from atan2(−x, z). For example, x = −100 and z = 100 give atan2(100, 100), which
        // is 45°.
        return (atan2(-x.toDouble(), z.toDouble()) * 180 / Math.PI).toFloat()
    }

    /**
     * Calculate PITCH angle
     *
     * @param x Sensor X axis average value
     * @param y Sensor Y axis average value
     * @param z Sensor Z axis average value
     * @return PITCH angle
     */
    private fun calcPitch(x: Short, y: Short, z: Short): Float {
        // Degrees from atan2(y, √(x² + z²)). For example, x = 0, y = 100 and z = 100 give 45°.
        return (atan2(
            y.toDouble(),
            sqrt(x.toDouble().pow(2.0) + z.toDouble().pow(2.0))
        ) * 180 / Math.PI).toFloat()
    }

    private fun initAudioPlayer() {
        // Configures the player before opening the data source. Its completion is forwarded to
        // playerCallbacks, so repeat handling stops once that field is cleared.
        val player = KyoeiAudioPlayer().apply {
            create(requireContext())
            setHRTF(true)
            setCear(false)
            setAmbiOutputCh(2)
            setCallbacks(object : KyoeiAudioPlayer.PlayerCallbacks {
                override fun onAudioPlayerStarted() {
                    Timber.d("onAudioPlayerStarted")
                }

                override fun onAudioPlayerStopped() {
                    Timber.d("onAudioPlayerStopped")
                }

                override fun onCompletion() {
                    Timber.d("onCompletion")
                    playerCallbacks?.onCompletion()
                }
            })
        }
        // A return value of 0 from setDataSource enables 3D audio. The player is kept either way,
        // and most uses check is3dAudio first.
        is3dAudio = if (player.setDataSource(
                Uri.parse(thetaEntity.fileUri!!),
                requireContext().contentResolver
            ) == 0
        ) {
            Timber.d("Use AudioPlayer360!")
            true
        } else {
            Timber.d("can't use AudioPlayer360!")
            false
        }
        audioPlayer = player
    }

    internal fun setPlayImage(isPlaying: Boolean) {
        if (isPlaying) {
            binding.playImage.setImageResource(R.drawable.ic_btn_pause_on)
        } else {
            binding.playImage.setImageResource(R.drawable.ic_btn_play_on)
        }
    }

    /**
     * Registered in onViewCreated. startPlayer and onPause add and remove it around each resume.
     */
    private val exoPlayerListener = object : ExoPlayerWrapper.OnListener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            when (playbackState) {
                // Only the first READY state sets the slider maximum to the duration, on the main
                // thread, and reports the movie length.
                Player.STATE_READY -> {
                    mediaPlayer?.let {
                        if (isPrepared.not()) {
                            val movieLength = it.duration
                            mainScope.launch { binding.slider.valueTo = movieLength.toFloat() }
                            isPrepared = true
                            firebaseRepository.sendMovieLength(movieLength)
                        }
                    }
                }

                // Rewinds 3D audio. In repeat mode the video restarts from 0. Otherwise playback
                // is marked complete, the play icon is shown and the slider moves to the end.
                Player.STATE_ENDED -> {
                    if (is3dAudio) {
                        audioPlayer?.seekTo(0)
                    }
                    mediaPlayer?.let {
                        if (sharedRepository.loadVideoRepeatMode()) {
                            it.seekTo(0)
                            it.play()
                        } else {
                            isPlayCompleted = true
                            mainScope.launch {
                                setPlayImage(false)
                                setPlayTime(it.duration)
                            }
                        }
                    }
                }
            }
        }

        override fun onVideoSizeChanged(player: ExoPlayerWrapper, videoSize: VideoSize) = Unit

        // Audio follows the video. When playback is wanted, it notifies the host, clears
        // completion and starts the audio and sync loop if they are not running. Otherwise it
        // removes the loop and pauses playing audio.
        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
            if (playWhenReady) {
                onListener?.onStatePlaying()
                isPlayCompleted = false
                audioPlayer?.apply {
                    if (is3dAudio && !isPlaying) {
                        handler.post(runnable)
                        start()
                    }
                }
            } else {
                audioPlayer?.apply {
                    if (is3dAudio && isPlaying) {
                        handler.removeCallbacks(runnable)
                        pause()
                    }
                }
            }
        }

        // After any seek the audio jumps to the video's position, converted to Int ms.
        override fun onSeekCompleted(player: ExoPlayerWrapper) {
            if (is3dAudio) {
                mediaPlayer?.let {
                    audioPlayer?.seekTo(it.currentPosition.toInt())
                }
            }
        }

        // On a playback error, playing 3D audio is paused and the sync loop removed. The video
        // player is left as it is.
        override fun onError(player: ExoPlayerWrapper, error: PlaybackException) {
            audioPlayer?.apply {
                if (is3dAudio && isPlaying) {
                    handler.removeCallbacks(runnable)
                    pause()
                }
            }
        }
    }
}
