/*
 * Shows one media item full screen: either an entity passed in the extras, or a remote video whose
 * URL arrives as intent data. The item is hosted in R.id.container as a FullscreenImageFragment or
 * a FullscreenVideoFragment. onCreate picks the fragment and wires click handlers,
 * FullScreenViewModel observers, activity result launchers and fragment result listeners. Later
 * decisions look up the current fragment in the container each time instead of keeping a reference
 * to it. Toolbar, control frame, EXIF panel and system bars are revealed or hidden by runnables
 * posted on hideHandler; each new show or hide cancels the other's pending runnable. Sharing runs
 * through shareLiveData, an optional Wi-Fi settings detour and a large-video warning before
 * changeShareScreen starts the target activity.
 */
package com.galvitro.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.updatePadding
import com.skydoves.bundler.bundle
import com.skydoves.bundler.intentOf
import com.galvitro.R
import com.galvitro.common.event.EventObserver
import com.galvitro.common.results.MediaStoreResult
import com.galvitro.common.results.ShareResult
import com.galvitro.common.utils.setSafeClickListener
import com.galvitro.databinding.ActivityFullscreenBinding
import com.galvitro.db.entity.ThetaEntity
import com.galvitro.di.repository.FirebaseRepository
import com.galvitro.di.repository.PhotoRepository
import com.galvitro.di.repository.ShareRepository
import com.galvitro.di.repository.SharedRepository
import com.galvitro.di.repository.ThetaRepository
import com.galvitro.di.repository.ToastRepository
import com.galvitro.di.repository.WifiRepository
import com.galvitro.thetalibrary.values.Share
import com.galvitro.thetalibrary.values.firebase.ActiveType
import com.galvitro.ui.dialog.AlertFileSizeDialog
import com.galvitro.ui.dialog.AnimationMessageDialog
import com.galvitro.ui.dialog.ConvertDialog
import com.galvitro.ui.dialog.MessageDialog
import com.galvitro.ui.dialog.ProgressSpinnerDialog
import com.galvitro.ui.dialog.SphereDialog
import com.galvitro.ui.fullscreen.FullScreenViewModel
import com.galvitro.ui.fullscreen.FullscreenImageFragment
import com.galvitro.ui.fullscreen.FullscreenVideoFragment
import com.galvitro.ui.fullscreen.ViewModeInterface
import com.galvitro.values.ViewMode
import dagger.hilt.android.AndroidEntryPoint
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import timber.log.Timber

/**
 * Receives the callbacks of both fullscreen fragments and of SphereDialog: doToggle, onPlay,
 * onStatePlaying, onClickExifMenu, hideExifView and onSelected.
 */
@AndroidEntryPoint
class FullscreenActivity : BaseActivity(), FullscreenImageFragment.OnListener,
    FullscreenVideoFragment.OnListener, SphereDialog.OnListener {
    @Inject
    lateinit var shareRepository: ShareRepository

    @Inject
    lateinit var photoRepository: PhotoRepository

    @Inject
    lateinit var wifiRepository: WifiRepository

    @Inject
    lateinit var sharedRepository: SharedRepository

    @Inject
    lateinit var thetaRepository: ThetaRepository

    @Inject
    lateinit var toastRepository: ToastRepository

    @Inject
    lateinit var firebaseRepository: FirebaseRepository

    /**
     * Set in onCreate and read with !! everywhere else, so no member may touch it before
     * setContentView has run.
     */
    private var binding: ActivityFullscreenBinding? = null
    private val viewModel: FullScreenViewModel by viewModels()
    /**
     * Holds the last posted hide and show runnables, so that show can cancel a pending hide and
     * hide can cancel a pending show before either touches the bars.
     */
    private var hideVisibilityRunnable: Runnable? = null
    private var showVisibilityRunnable: Runnable? = null
    /**
     * The entity on screen. Its neighbours are filled only by thetaEntityLiveData and are reset to
     * null in changeView, so the navigation buttons do nothing until the view model publishes the
     * neighbours again.
     */
    private var thetaEntity: ThetaEntity? = null
    private var olderThetaEntity: ThetaEntity? = null
    private var newerThetaEntity: ThetaEntity? = null
    /**
     * True only when the activity was started with an http intent URI; it skips the initial
     * fragment commit and the first show call.
     */
    private var isTheta360Video = false
    private var progressSpinnerDialog: ProgressSpinnerDialog? = null
    private lateinit var actionConnectionResultLauncher: ActivityResultLauncher<Intent>
    /**
     * Runs the MediaStore consent request that the view model returns when a delete needs the
     * user's approval.
     */
    private lateinit var activityResultLauncher: ActivityResultLauncher<IntentSenderRequest>
    /**
     * Assigned only in the shareLiveData observer, and always before changeShareScreen or the
     * Wi-Fi retry can read it.
     */
    private lateinit var share: Share
    private var yaw = 0.0
    private var pitch = 0.0
    private var animationConvertDialog: ConvertDialog? = null
    private var animationMessageDialog: AnimationMessageDialog? = null
    /**
     * Parsed from animationTempUriString in onCreate and later dereferenced with !! by the
     * animation observers and the cancel listener.
     */
    private var animationTempUri: Uri? = null

    /**
     * Intent extras, read lazily with defaults; an empty animationTempUriString means no animation
     * write is requested.
     */
    private val isDeviceImage: Boolean by bundle(ARG_IS_DEVICE_IMAGE, false)
    private val isNeedCheckFile: Boolean by bundle(ARG_NEED_CHECK_FILE, false)
    private val animationTempUriString: String by bundle(ARG_ANIMATION_URI, "")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityFullscreenBinding.inflate(layoutInflater)
        setContentView(binding!!.root)

        // Draw behind the system bars; the bottom insets are applied to the control frame below.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        setSupportActionBar(binding!!.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Null when the activity was opened through a URI instead of an entity extra.
        val arguments: ThetaEntity? by bundle(ARG_THETA_ENTITY)

        if (arguments != null) {
            thetaEntity = arguments
        } else {
            val fileUri = intent.data
            // A placeholder entity is set so that the later thetaEntity!! reads do not throw;
            // non-http URIs keep it and fall into the normal fragment path below.
            thetaEntity = photoRepository.createDummyEntity(null, true)
            // The prefix test also accepts https, because "https" starts with "http".
            if (fileUri != null && fileUri.toString().startsWith("http")) {
                fromTheta360(fileUri)
                isTheta360Video = true
                // The spinner stays up until onStatePlaying reports playback.
                progressSpinnerDialog =
                    ProgressSpinnerDialog.newInstance(getString(R.string.text_theta360_video_loading))
                progressSpinnerDialog!!.show(supportFragmentManager)
            }
        }

        if (!isTheta360Video) {
            // After recreation the FragmentManager restores the previous fragment, so committing
            // again would replace it and drop its state.
            if (savedInstanceState == null) {
                // Device items always open in the image fragment, whatever their mimeType; a video
                // among them reaches FullscreenVideoFragment only through onPlay.
                if (isDeviceImage || thetaEntity!!.mimeType != MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    // commitNow makes the fragment findable at once, which onPostCreate depends
                    // on.
                    supportFragmentManager.beginTransaction()
                        .replace(
                            R.id.container,
                            FullscreenImageFragment.newInstance(
                                thetaEntity!!,
                                isDeviceImage,
                                viewModeImage
                            )
                        )
                        .commitNow()
                } else {
                    supportFragmentManager.beginTransaction()
                        .replace(
                            R.id.container,
                            FullscreenVideoFragment.newInstance(thetaEntity!!, viewModeImage)
                        )
                        .commitNow()
                }
            }
        } else {
            // For a remote video the action bar stays hidden until the fragment is committed by
            // the theta360UriLiveData observer.
            supportActionBar?.hide()
        }

        if (isDeviceImage) {
            // The button is disabled before switching, so a second tap cannot start another
            // change. thetaEntityLiveData enables it again only if the new item has a neighbour.
            binding!!.olderButton.setOnClickListener {
                olderThetaEntity?.let {
                    binding!!.olderButton.isEnabled = false
                    changeView(it)
                }
            }
            binding!!.newerButton.setOnClickListener {
                newerThetaEntity?.let {
                    binding!!.newerButton.isEnabled = false
                    changeView(it)
                }
            }
            // The fragment performs the favorite toggle; the icon changes only when
            // updateFavoriteLiveData reports the new state.
            binding!!.favoriteButton.also {
                updateFavoriteIcon(thetaEntity!!.favorite)
                it.setOnClickListener {
                    val fragment = supportFragmentManager.findFragmentById(R.id.container)
                    if (fragment is FullscreenImageFragment) {
                        fragment.turnFavorite()
                    }
                }
            }
        }
        binding!!.vrButton.setSafeClickListener {
            SphereDialog.newInstance(true).show(supportFragmentManager)
        }

        // The top padding is forced to 0 because only the left, right and bottom bars overlap the
        // control frame.
        ViewCompat.setOnApplyWindowInsetsListener(binding!!.bottomConstraint) { _, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Keep the control frame clear of the system bars
            binding!!.bottomConstraint.updatePadding(
                systemBars.left,
                0,
                systemBars.right,
                systemBars.bottom
            )
            // The insets are returned unconsumed, so other views in the hierarchy still receive
            // them.
            insets
        }

        // Both calls read thetaEntity, so they must run after it is assigned above.
        setVisibilityControlFrame()
        updateExifView(thetaEntity!!)

        // An IntentSender result means the system needs user consent first. On Success the view
        // moves to the newer neighbour, or to the older one if there is no newer; with neither,
        // the activity closes.
        viewModel.deleteResultLiveData.observe(this, EventObserver { mSResult ->
            when (mSResult) {
                is MediaStoreResult.IntentSender -> {
                    activityResultLauncher.launch(
                        IntentSenderRequest.Builder(mSResult.intentSender).build()
                    )
                }
                is MediaStoreResult.Fail -> toastRepository.showDeleteError()
                is MediaStoreResult.Success -> {
                    if (newerThetaEntity == null && olderThetaEntity == null) {
                        toastRepository.showFileNotFound()
                        finish()
                    } else {
                        newerThetaEntity?.let {
                            changeView(it)
                        } ?: olderThetaEntity?.let {
                            changeView(it)
                        }
                    }
                }
            }
        })

        // Returns the current entity's id with a thumbnail-changed flag to the caller;
        // thetaEntity.id must be non-null here.
        viewModel.updateThumbnailLiveData.observe(this, EventObserver {
            val mIntent = Intent()
            mIntent.putExtra(KEY_THETA_ENTITY_ID, thetaEntity!!.id!!)
            mIntent.putExtra(KEY_IS_CHANGE_THUMBNAIL, true)
            setResult(RESULT_OK, mIntent)
            finish()
        })

        // The map is keyed by MAP_KEY_THETA_ENTITY_NEW and MAP_KEY_THETA_ENTITY_OLD; a missing key
        // leaves that neighbour null and its button disabled.
        viewModel.thetaEntityLiveData.observe(this, EventObserver { map ->
            newerThetaEntity = map[MAP_KEY_THETA_ENTITY_NEW]
            olderThetaEntity = map[MAP_KEY_THETA_ENTITY_OLD]
            binding!!.newerButton.isEnabled = newerThetaEntity != null
            binding!!.olderButton.isEnabled = olderThetaEntity != null
        })

        viewModel.updateFavoriteLiveData.observe(this, EventObserver { isFavorite ->
            updateFavoriteIcon(isFavorite)
        })

        // Both results store share, yaw and pitch first, because the later retry and
        // changeShareScreen read these fields instead of the event.
        viewModel.shareLiveData.observe(this, EventObserver {
            if (it is ShareResult.Success) {
                share = it.share
                yaw = it.yaw
                pitch = it.pitch
                // Videos go through checkVideoFileSize, which may insert the size warning before
                // sharing.
                if (it.thetaEntity.mimeType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    checkVideoFileSize(it.thetaEntity)
                } else {
                    changeShareScreen(it.thetaEntity)
                }
            } else if (it is ShareResult.Failed) {
                share = it.share
                yaw = it.yaw
                pitch = it.pitch
                // Confirming this dialog returns CODE_CONFIRM_CONNECT_INTERNET through the
                // messagePositiveKey listener, which opens the Wi-Fi settings.
                MessageDialog.newInstance(
                    message = getString(R.string.text_internet_unavailable),
                    requestCode = CODE_CONFIRM_CONNECT_INTERNET,
                    isConfirm = true
                ).show(supportFragmentManager)
            }
        })

        // Observed without EventObserver, so every progress value reaches the dialog.
        viewModel.animationPhotoProgressLiveData.observe(this) {
            animationConvertDialog?.setProgress(it)
        }

        // Both dialogs are cleared first. On true the temp file is saved to the gallery and a
        // message dialog appears; on false the user goes back to ShootingActivity.
        viewModel.animationPhotoResultLiveData.observe(this, EventObserver {
            animationConvertDialog?.dismiss()
            animationConvertDialog = null
            animationMessageDialog?.dismiss()
            animationMessageDialog = null
            if (it) {
                viewModel.saveAnimationImageToGallery(animationTempUri!!)
                animationMessageDialog = AnimationMessageDialog.newInstance(it)
                animationMessageDialog!!.show(supportFragmentManager)
            } else {
                intentOf<ShootingActivity> { startActivity(this@FullscreenActivity) }
                finish()
            }
        })

        // A new ConvertDialog is made only when no message dialog is held; otherwise whatever
        // animationConvertDialog still holds is shown, if anything.
        viewModel.visibleAnimationPhotoDialogLiveData.observe(this, EventObserver {
            if (it) {
                if (animationMessageDialog == null) {
                    animationConvertDialog =
                        ConvertDialog.newInstance(isAnimationPhoto = true, isNeedShareConvert = false)
                }
                animationConvertDialog?.show(supportFragmentManager)
            }
        })

        // A non-null result replaces the placeholder's fileUri with the resolved source before the
        // video fragment is created from it; null ends the activity.
        viewModel.theta360UriLiveData.observe(this) {
            if (it != null) {
                thetaEntity!!.fileUri = it.source
                supportFragmentManager.beginTransaction()
                    .replace(
                        R.id.container,
                        FullscreenVideoFragment.newInstance(thetaEntity!!, viewModeImage)
                    )
                    .commitNow()
            } else {
                toastRepository.showFailedToLoadTheta360Video()
                finish()
            }
        }

        // Runs when the user returns from the Wi-Fi settings. It checks the connection again and
        // retries the share with the entity of whichever fragment is now in the container.
        actionConnectionResultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                if (!wifiRepository.isConnectedToInternet()) {
                    toastRepository.showUnAvailableInternet()
                } else {
                    val fragment = supportFragmentManager.findFragmentById(R.id.container)
                    if (fragment is FullscreenImageFragment) {
                        val selectThetaEntity = fragment.entity
                        // An image fragment can hold a video entity, so the mimeType check decides
                        // whether the size warning applies.
                        if (selectThetaEntity.mimeType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                            checkVideoFileSize(selectThetaEntity)
                        } else {
                            changeShareScreen(selectThetaEntity)
                        }
                    } else if (fragment is FullscreenVideoFragment) {
                        checkVideoFileSize(fragment.entity)
                    }
                }
            }

        // Only a RESULT_OK consent lets the image fragment finish its delete; a refusal changes
        // nothing.
        activityResultLauncher =
            registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) {
                if (it.resultCode == RESULT_OK) {
                    val fragment = supportFragmentManager.findFragmentById(R.id.container)
                    if (fragment is FullscreenImageFragment) {
                        fragment.postProcessDelete()
                    }
                }
            }

        // The same "requestCodeKey" name carries an Int here and a Boolean in the convert-cancel
        // listener below.
        supportFragmentManager.setFragmentResultListener(
            "messagePositiveKey",
            this
        ) { _, bundle ->
            val requestCode = bundle.getInt("requestCodeKey")
            if (requestCode == CODE_CONFIRM_CONNECT_INTERNET) {
                actionConnectionResultLauncher.launch(Intent(Settings.ACTION_WIFI_SETTINGS))
            }
        }

        // Cancelling the conversion stops the write, still saves the temp URI to the gallery, and
        // leaves for ShootingActivity.
        supportFragmentManager.setFragmentResultListener(
            "convertCancelKey", this
        ) { _, bundle ->
            val isCancel = bundle.getBoolean("requestCodeKey")
            if (isCancel) {
                viewModel.cancelWrite()
                viewModel.saveAnimationImageToGallery(animationTempUri!!)
                intentOf<ShootingActivity> { startActivity(this@FullscreenActivity) }
                finish()
            }
        }

        supportFragmentManager.setFragmentResultListener(
            "animationShutterResult",
            this
        ) { _, _ ->
            animationMessageDialog = null
            intentOf<ShootingActivity> { startActivity(this@FullscreenActivity) }
            finish()
        }

        if (sharedRepository.loadExifShow()) {
            firebaseRepository.trackExifShow()
        }

        // show(!isImage()) passes false for images, so the EXIF panel may appear; for other types
        // it passes true and the panel stays hidden.
        if (animationTempUriString.isEmpty()) {
            if (!isTheta360Video) {
                show(!isImage())
            }
        } else {
            // In animation mode the controls stay hidden while the view model writes the animation
            // for the current entity.
            binding!!.bottomConstraint.visibility = View.GONE
            binding!!.toolbar.visibility = View.GONE
            animationTempUri = Uri.parse(animationTempUriString)
            viewModel.writeAnimation(this, thetaEntity!!, animationTempUri!!)
        }
    }

    /**
     * This runs after onCreate's commitNow, so the lookup finds the committed fragment. Only
     * images start the three-second auto hide.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Images start the delayed hide of the controls
        val fragment = supportFragmentManager.findFragmentById(R.id.container)
        if (fragment is FullscreenImageFragment) {
            delayedHide()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Forwarded from the fragments' tap and long-press handling.
     */
    override fun doToggle(isVideo: Boolean, isLongPress: Boolean) {
        toggle(isVideo, isLongPress)
    }

    override fun onStatePlaying() {
        progressSpinnerDialog?.dismiss()
    }

    /**
     * Cancels any pending delayed hide and stops the control frame's animation. It then adds a
     * video fragment on top of the image fragment with the back stack entry "Movie", so back
     * returns to the image. cameraAngle must hold at least three values (indexes 0 to 2).
     * commitAllowingStateLoss does not throw if the state was already saved.
     */
    override fun onPlay(thetaEntity: ThetaEntity, cameraAngle: List<Float>) {
        hideRunnable?.let { hideHandler.removeCallbacks(it) }
        binding!!.bottomConstraint.clearAnimation()
        supportFragmentManager.beginTransaction()
            .add(
                R.id.container,
                FullscreenVideoFragment.newInstance(
                    thetaEntity,
                    viewModeImage,
                    cameraAngle[0],
                    cameraAngle[1],
                    cameraAngle[2]
                )
            )
            .addToBackStack("Movie")
            .commitAllowingStateLoss()
        // Turned back on in onBackPressed when the video fragment is leaving.
        isBracketCompleteEnabled = false
        invalidateOptionsMenu()
        // The video fragment has its own controlView, which show and hide animate instead of this
        // frame.
        binding!!.bottomConstraint.visibility = View.GONE

        show(true)
    }

    override fun onClickExifMenu(isChecked: Boolean) {
        binding!!.exifView.visibility = if (isChecked) View.VISIBLE else View.GONE
    }

    override fun hideExifView() {
        binding!!.exifView.visibility = View.GONE
    }

    /**
     * Runs on the main looper, so every posted show and hide runnable touches views on the UI
     * thread.
     */
    private var hideHandler = Handler(Looper.getMainLooper())
    private var hideRunnable: Runnable? = null
    /**
     * The last view mode chosen while an image was shown. New fragments are created with it, and
     * onBackPressed restores the orientation from it.
     */
    private var viewModeImage = ViewMode.FULLSCREEN

    /**
     * When a video is on top, the menu and orientation are restored for the image underneath. When
     * an image is on top, its entity id is set as the result before super closes the activity.
     */
    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.container)
        if (fragment != null) {
            if (fragment is FullscreenVideoFragment) {
                isBracketCompleteEnabled = true
                invalidateOptionsMenu()
                setOrientation(viewModeImage)
            } else if (fragment is FullscreenImageFragment) {
                val mSelectEntityId = fragment.entityId
                if (mSelectEntityId != null) {
                    val mIntent = Intent()
                    mIntent.putExtra(KEY_THETA_ENTITY_ID, mSelectEntityId.toLong())
                    setResult(RESULT_OK, mIntent)
                }
            }
        }
        // super pops the "Movie" entry if one exists; otherwise it finishes the activity.
        super.onBackPressed()
        // When the action bar is hidden the controls are shown; otherwise the frame is made
        // visible again, since onPlay set it to GONE. Either way a new hide is scheduled.
        if (!isFullscreen()) {
            show(true)
        } else {
            binding!!.bottomConstraint.visibility = View.VISIBLE
        }
        delayedHide()
    }

    /**
     * The cast assumes the container holds a fragment implementing ViewModeInterface. Only image
     * fragments update viewModeImage, so a mode chosen during video playback is not kept after
     * back.
     */
    override fun onSelected(viewMode: ViewMode) {
        setOrientation(viewMode)
        val fragment = supportFragmentManager.findFragmentById(R.id.container)
        if (fragment is FullscreenImageFragment) {
            viewModeImage = viewMode
        }
        (fragment as ViewModeInterface).setViewMode(viewMode)
        if (fragment is FullscreenVideoFragment) {
            fragment.setRestImage(viewMode)
        }
        firebaseRepository.sendPresentationMode(viewMode)
    }

    /**
     * Returns true while the action bar is showing, and false when it is hidden or absent.
     */
    private fun isFullscreen(): Boolean {
        return supportActionBar?.isShowing ?: false
    }

    /**
     * While the bars are showing, a long press flips the EXIF panel and a tap hides everything;
     * while they are hidden, any tap shows them.
     */
    private fun toggle(isVideo: Boolean, isLongPress: Boolean) {
        if (isFullscreen()) {
            if (isLongPress) {
                changeVisibleExifView()
            } else {
                hide()
            }
        } else {
            show(isVideo)
        }
    }

    /**
     * Cancels a pending hide and posts the reveal 300 ms later. The EXIF panel is animated in only
     * for a device image (not a video) with the preference on and the FULLSCREEN mode; in every
     * other case it is set to GONE.
     */
    private fun show(isVideo: Boolean) {
        hideVisibilityRunnable?.let { hideHandler.removeCallbacks(it) }
        val runnable = Runnable {
            Timber.d("show")
            supportActionBar?.show()
            slideAnimation(binding!!.appBarLayout, true, true)
            val fragment = supportFragmentManager.findFragmentById(R.id.container)
            if (fragment is FullscreenVideoFragment) {
                slideAnimation(fragment.controlView, true, false)
            } else {
                if (binding!!.bottomConstraint.visibility != View.VISIBLE) {
                    binding!!.bottomConstraint.visibility = View.VISIBLE
                }
                slideAnimation(binding!!.bottomConstraint, true, false)
            }
            if (isDeviceImage && !isVideo) {
                if (sharedRepository.loadExifShow() && viewModeImage == ViewMode.FULLSCREEN) {
                    slideAnimation(binding!!.exifView, true, false)
                } else {
                    binding!!.exifView.visibility = View.GONE
                }
            } else {
                binding!!.exifView.visibility = View.GONE
            }

            WindowInsetsControllerCompat(window, binding!!.root).show(
                WindowInsetsCompat.Type.statusBars() and WindowInsetsCompat.Type.systemBars()
            )
        }
        // The runnable is stored so that a hide arriving within the delay can cancel it.
        hideHandler.postDelayed(runnable, UI_ANIMATION_DELAY.toLong())
        showVisibilityRunnable = runnable
    }

    /**
     * The slide-out animations start at once. The system bars and the action bar are hidden only
     * after UI_ANIMATION_DELAY, so the toolbar slides out before it disappears.
     */
    private fun hide() {
        Timber.d("hide")
        if (binding!!.exifView.visibility == View.VISIBLE) {
            slideAnimation(binding!!.exifView, show = false, isAppbar = false)
        }
        slideAnimation(binding!!.appBarLayout, false, true)
        val fragment = supportFragmentManager.findFragmentById(R.id.container)
        if (fragment is FullscreenVideoFragment) {
            slideAnimation(fragment.controlView, false, false)
        } else {
            slideAnimation(binding!!.bottomConstraint, false, false)
        }
        showVisibilityRunnable?.let { hideHandler.removeCallbacks(it) }
        val runnable = Runnable {
            val windowInsetsController =
                WindowInsetsControllerCompat(
                    window,
                    binding!!.root
                )
            windowInsetsController.hide(
                WindowInsetsCompat.Type.statusBars() and WindowInsetsCompat.Type.systemBars()
            )
            // With this behavior, a swipe reveals the system bars only for a moment.
            windowInsetsController.systemBarsBehavior =
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

            supportActionBar?.hide()
        }
        hideHandler.postDelayed(runnable, UI_ANIMATION_DELAY.toLong())
        hideVisibilityRunnable = runnable
    }

    /**
     * Replaces any earlier scheduled hide, so the three-second countdown always restarts from the
     * latest call.
     */
    private fun delayedHide() {
        hideRunnable?.let { hideHandler.removeCallbacks(it) }
        val runnable = Runnable { hide() }
        hideHandler.postDelayed(runnable, UI_HIDE_DELAY)
        hideRunnable = runnable
    }

    /**
     * Works only for an image fragment. It flips the panel, saves the new state as the EXIF
     * preference, and keeps the fragment's menu check in step.
     */
    private fun changeVisibleExifView() {
        Timber.d("changeVisibleExifView")
        val fragment = supportFragmentManager.findFragmentById(R.id.container)
        if (fragment is FullscreenImageFragment) {
            if (binding!!.exifView.visibility == View.VISIBLE) {
                fragment.changeCheckActionExifMenu(false)
                sharedRepository.saveExifShow(false)
                slideAnimation(binding!!.exifView, false, false)
            } else {
                fragment.changeCheckActionExifMenu(true)
                sharedRepository.saveExifShow(true)
                slideAnimation(binding!!.exifView, true, false)
            }
        }
    }

    /**
     * Picks one of four animations from isAppbar and show; for example show false with isAppbar
     * true loads slideout_appbar. The view is then set to GONE when that animation ends.
     */
    private fun slideAnimation(
        targetView: View, show: Boolean,
        isAppbar: Boolean
    ) {
        val listener = object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                if (!show) {
                    targetView.visibility = View.GONE
                }
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        }
        // Animation setting
        val animation: Animation = if (isAppbar) {
            if (show) {
                AnimationUtils.loadAnimation(
                    targetView.context,
                    R.anim.slidein_appbar
                )
            } else {
                AnimationUtils.loadAnimation(
                    targetView.context,
                    R.anim.slideout_appbar
                )
            }
        } else if (show) {
            AnimationUtils.loadAnimation(
                targetView.context,
                R.anim.slidein_control
            )
        } else {
            AnimationUtils.loadAnimation(
                targetView.context,
                R.anim.slideout_control
            )
        }
        animation.setAnimationListener(listener)
        // Animation starts after Animation setting and ControlView visible setting
        targetView.visibility = View.VISIBLE

        targetView.startAnimation(animation)
    }

    private fun isImage(): Boolean {
        return thetaEntity!!.mimeType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
    }

    /**
     * Called from changeView and updateExifView, so a missing file found while refreshing the EXIF
     * panel also ends the activity.
     */
    private fun checkExistFile(thetaEntity: ThetaEntity): Boolean {
        // Returns false only when checking is enabled and the file is missing. When checking is
        // disabled it returns true without checking. A missing file finishes the activity and
        // shows a toast.
        if (isNeedCheckFile) {
            return if (viewModel.isExistFile(thetaEntity)) {
                true
            } else {
                toastRepository.showFileNotFound()
                finish()
                false
            }
        }
        return true
    }

    /**
     * Returns without changing any state when the file is missing. Otherwise it takes the yaw,
     * pitch and angle of the current image fragment (all 0 if the container holds something else),
     * so the next image opens with the same orientation. The replacement is always an image
     * fragment with isDeviceImage true.
     */
    private fun changeView(thetaEntity: ThetaEntity) {
        if (isNeedCheckFile && !checkExistFile(thetaEntity)) return
        this.thetaEntity = thetaEntity
        updateFavoriteIcon(thetaEntity.favorite)
        updateExifView(thetaEntity)
        // The neighbours are cleared so that a stale older or newer entity cannot be opened before
        // the view model publishes the new pair.
        newerThetaEntity = null
        olderThetaEntity = null

        var yaw = 0.0f
        var pitch = 0.0f
        var angle = 0f

        val fragment = supportFragmentManager.findFragmentById(R.id.container)
        if (fragment is FullscreenImageFragment) {
            yaw = fragment.sphereViewYaw
            pitch = fragment.sphereViewPitch
            angle = fragment.sphereViewAngle
        }

        supportFragmentManager.beginTransaction()
            .replace(
                R.id.container,
                FullscreenImageFragment.newInstance(
                    thetaEntity,
                    true,
                    viewModeImage,
                    yaw,
                    pitch,
                    angle
                )
            )
            .commitNow()
    }

    private fun updateFavoriteIcon(isFavorite: Boolean) {
        if (isFavorite) {
            binding!!.favoriteButton.setImageResource(R.drawable.ic_timeline_btn_favorite_white_normal_on)
        } else {
            binding!!.favoriteButton.setImageResource(R.drawable.ic_timeline_btn_favorite_white_normal_off)
        }
    }

    /**
     * The panel is filled only for an existing device image file, and appFileName and fileUri must
     * be non-null. Its visibility follows the stored preference.
     */
    private fun updateExifView(thetaEntity: ThetaEntity) {
        if (isDeviceImage && checkExistFile(thetaEntity) && thetaEntity.mimeType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
            binding!!.exifView.setImage(thetaEntity.appFileName!!, Uri.parse(thetaEntity.fileUri!!))
            binding!!.exifView.visibility =
                if (sharedRepository.loadExifShow()) View.VISIBLE else View.GONE
            if (sharedRepository.loadExifShow()) {
                firebaseRepository.trackExifShow()
            }
        } else {
            binding!!.exifView.visibility = View.GONE
        }
    }

    /**
     * vrButton is set only for non-device items, where it is visible for images alone; for device
     * items it keeps its layout state.
     */
    private fun setVisibilityControlFrame() {
        if (isDeviceImage) {
            binding!!.newerButton.visibility = View.VISIBLE
            binding!!.olderButton.visibility = View.VISIBLE
            binding!!.favoriteButton.visibility = View.VISIBLE
        } else {
            binding!!.newerButton.visibility = View.GONE
            binding!!.olderButton.visibility = View.GONE
            binding!!.favoriteButton.visibility = View.GONE
            binding!!.vrButton.visibility =
                if (thetaEntity!!.mimeType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) View.VISIBLE else View.GONE
        }
    }

    private fun changeShareScreen(thetaEntity: ThetaEntity) {
        when (share) {
            Share.CURRENT_COMPOSITION, Share.NO_SSTTING_COMPOSITION -> {
                val isDesignatedComposition = share == Share.CURRENT_COMPOSITION
                if (sharedRepository.loadAccessToken() == null) {
                    intentOf<MainActivity> {
                        putExtra("changeShareScreen" to true)
                        putExtra("shareThetaEntity" to thetaEntity)
                        putExtra("share" to share)
                        putExtra("yaw" to yaw)
                        putExtra("pitch" to pitch)
                        startActivity(this@FullscreenActivity)
                    }
                } else {
                    intentOf<ShareActivity> {
                        putExtra("thetaEntity" to thetaEntity)
                        putExtra("isDesignatedComposition" to isDesignatedComposition)
                        putExtra("yaw" to yaw)
                        putExtra("pitch" to pitch)
                        startActivity(this@FullscreenActivity)
                    }
                }
                firebaseRepository.sendShareImage(ActiveType.AMAZON)
            }
            Share.FACEBOOK -> {
                val fragment = supportFragmentManager.findFragmentById(R.id.container)
                if (fragment is FullscreenImageFragment) {
                    fragment.showFacebookDialog(thetaEntity)
                }
                firebaseRepository.sendShareImage(ActiveType.FACEBOOK)
            }
            Share.FACEBOOK_VIDEO -> {
                val fragment = supportFragmentManager.findFragmentById(R.id.container)
                if (fragment is FullscreenVideoFragment) {
                    fragment.showFacebookDialog(thetaEntity)
                } else if (fragment is FullscreenImageFragment) {
                    fragment.showFacebookDialog(thetaEntity)
                }
                firebaseRepository.sendShareMovie(ActiveType.FACEBOOK)
            }
            Share.SHARE_IMAGE_OTHER_ -> {
                val intent = Intent().apply {
                    action = Intent.ACTION_SEND
                    type = "image/*"
                    putExtra(Intent.EXTRA_STREAM, Uri.parse(thetaEntity.fileUri))
                }
                startActivity(Intent.createChooser(intent, ""))
            }
            Share.OTHER -> {
                intentOf<ShareActivity> {
                    putExtra("thetaEntity" to thetaEntity)
                    startActivity(this@FullscreenActivity)
                }
                firebaseRepository.trackShowShareMovie()
            }
            Share.YOUTUBE -> {
                val youtubeComponent = shareRepository.youtubeComponent!!
                intentOf<ShareActivity> {
                    putExtra("thetaEntity" to thetaEntity)
                    putExtra("component" to youtubeComponent)
                    startActivity(this@FullscreenActivity)
                }
                firebaseRepository.sendShareMovie(ActiveType.YOUTUBE)
            }
            else -> {
                return
            }
        }
    }

    private var isBracketCompleteEnabled = true

    /**
     * The VR modes hide the EXIF panel and lock the screen to landscape; FULLSCREEN and TWO_PANE
     * leave the orientation to the system.
     */
    private fun setOrientation(viewMode: ViewMode) {
        if (viewMode == ViewMode.VR_FULLSCREEN || viewMode == ViewMode.VR_TWO_PANE) {
            hideExifView()
            invalidateOptionsMenu()
        }
        requestedOrientation = when (viewMode) {
            ViewMode.FULLSCREEN, ViewMode.TWO_PANE -> {
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            }
            ViewMode.VR_FULLSCREEN, ViewMode.VR_TWO_PANE -> {
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
        }
    }

    /**
     * Each call registers the listener again under "alertFileSizeResult", replacing the earlier
     * one. Any result for that key goes on to share the entity passed to the latest call.
     */
    private fun showAlertFileSizeDialog(thetaEntity: ThetaEntity) {
        AlertFileSizeDialog.newInstance().show(supportFragmentManager)
        supportFragmentManager.setFragmentResultListener(
            "alertFileSizeResult",
            this
        ) { _, _ ->
            changeShareScreen(thetaEntity)
        }
    }

    /**
     * The resolved source comes back through theta360UriLiveData.
     */
    private fun fromTheta360(fileUri: Uri) {
        viewModel.getTheta360MovieUrl(fileUri)
        firebaseRepository.trackPlayMovieFromDownload()
    }

    /**
     * ONE_GB is 1073741824 bytes. A 1.5 GB video with the warning preference on opens the dialog
     * first; a 900 MB video goes straight to changeShareScreen.
     */
    private fun checkVideoFileSize(thetaEntity: ThetaEntity) {
        if (thetaEntity.fileSize > ONE_GB && sharedRepository.loadShowAlertFileSizeDialog()) {
            showAlertFileSizeDialog(thetaEntity)
        } else {
            changeShareScreen(thetaEntity)
        }
    }

    companion object {
        /**
         * 3000 ms before delayedHide hides the controls. UI_ANIMATION_DELAY delays the system-bar
         * changes in show and hide by 300 ms.
         */
        val UI_HIDE_DELAY = TimeUnit.SECONDS.toMillis(3)
        private const val CODE_CONFIRM_CONNECT_INTERNET = 10
        const val ARG_THETA_ENTITY = "thetaEntity"
        const val ARG_IS_DEVICE_IMAGE = "isShowControlFrame"
        const val ARG_NEED_CHECK_FILE = "isNeedCheckFile"
        const val ARG_ANIMATION_URI = "animationUri"
        const val KEY_THETA_ENTITY_ID = "thetaEntityID"
        const val KEY_IS_CHANGE_THUMBNAIL = "isChangeThumbnail"
        const val MAP_KEY_THETA_ENTITY_NEW = "newerEntity"
        const val MAP_KEY_THETA_ENTITY_OLD = "olderEntity"
        private const val UI_ANIMATION_DELAY = 300
        private const val ONE_GB = 1024 * 1024 * 1024
    }
}
