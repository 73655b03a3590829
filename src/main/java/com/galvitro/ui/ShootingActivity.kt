/*
 * Hosts the shooting screen for the camera held in ThetaObject. It swaps ShootingFragment,
 * SynthesizingFragment and DownloadFragment in R.id.container as ShootingViewModel events arrive,
 * and passes mode buttons, volume keys and menu taps to the fragment or the view model. A finished
 * shot goes from the synthesizing event through a storage permission check and, where needed, a
 * chain of StorageGuidanceDialog steps joined by the "storageRequestKey" fragment result, then to
 * the download and the fullscreen viewer. In animation-photo mode it also runs a system camera
 * capture into a temp file whose Uri is kept in animationTempUri. Flags such as
 * isNeedCloseWebSocket and isNeedPrepareTransition carry state between the lifecycle callbacks and
 * the event handlers.
 */
package com.galvitro.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.skydoves.bundler.intentOf
import com.galvitro.R
import com.galvitro.common.event.EventObserver
import com.galvitro.common.results.PrepareTransitionResult
import com.galvitro.databinding.ActivityShootingBinding
import com.galvitro.di.repository.BleRepository
import com.galvitro.di.repository.FirebaseRepository
import com.galvitro.di.repository.SharedRepository
import com.galvitro.di.repository.StorageRepository
import com.galvitro.di.repository.ToastRepository
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.utils.DateTimeUtil
import com.galvitro.thetalibrary.values.CameraControlSource
import com.galvitro.thetalibrary.values.CaptureMode
import com.galvitro.thetalibrary.values.CaptureStatus
import com.galvitro.thetalibrary.values.DownloadErrors
import com.galvitro.thetalibrary.values.FunctionNewNotification
import com.galvitro.thetalibrary.values.Preset
import com.galvitro.thetalibrary.values.ShootingMethod
import com.galvitro.ui.dialog.AnimationMessageDialog
import com.galvitro.ui.dialog.ConvertDialog
import com.galvitro.ui.dialog.LockDialog
import com.galvitro.ui.dialog.StorageGuidanceDialog
import com.galvitro.ui.settings.values.SettingsType
import com.galvitro.ui.shooting.DownloadFragment
import com.galvitro.ui.shooting.ShootingControlFragment
import com.galvitro.ui.shooting.ShootingFragment
import com.galvitro.ui.shooting.ShootingViewModel
import com.galvitro.ui.shooting.SynthesizingFragment
import com.galvitro.ui.shooting.bracket.BracketListFragment
import com.galvitro.ui.view.prompt.TapTargetPrompt
import com.galvitro.values.ConnectionType
import com.galvitro.values.StorageGuidanceType
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import javax.inject.Inject
import timber.log.Timber

/**
 * Implements the listener interfaces of the hosted fragments, so ShootingFragment,
 * ShootingControlFragment and BracketListFragment call back here for capture status, mode changes,
 * clickability, album and bracket navigation.
 */
@AndroidEntryPoint
class ShootingActivity : AppCompatActivity(), ShootingControlFragment.OnListener,
    ShootingFragment.OnListener, BracketListFragment.OnListener {

    companion object {
        /**
         * Joined to a fixed prefix in launchCameraApp to form the FileProvider authority; the
         * result must match the authority declared for the provider, or getUriForFile throws
         * IllegalArgumentException.
         */
        private const val FILE_PROVIDER = ".authorities.fileprovider"
        /**
         * Name prefix for the temp JPEG the camera app writes; a filename date-time string follows
         * it, and createTempFile adds its own random part before ".jpg".
         */
        private const val ANIMATION_PHOTO_TEMP = "ANIMATION_PHOTO_TEMP_"
    }

    /**
     * The repositories are field-injected by Hilt during onCreate, so they are usable from
     * onCreate onward but not in constructors or field initializers.
     */
    @Inject
    lateinit var bleRepository: BleRepository

    @Inject
    lateinit var toastRepository: ToastRepository

    @Inject
    lateinit var sharedRepository: SharedRepository

    @Inject
    lateinit var storageRepository: StorageRepository

    @Inject
    lateinit var firebaseRepository: FirebaseRepository

    private lateinit var binding: ActivityShootingBinding

    /**
     * Read each time the options menu is built; onChangeClickable updates it and calls
     * invalidateOptionsMenu so the settings item is rebuilt with the new state.
     */
    private var isSettingButtonEnabled: Boolean = true
    private val viewModel: ShootingViewModel by viewModels()
    /**
     * URL of the latest file to download, set from downLoadLiveData and handed to DownloadFragment
     * once storage access is settled; it keeps its value across all the guidance dialogs.
     */
    private var fileUrl = ""
    /**
     * Passed to ShootingFragment.sendCaptureMode. Starts true, turns false after a successful
     * SHOOTING prepareTransition, and turns true again when the camera takes control.
     */
    private var isNeedPrepareTransition = true
    /**
     * Passed to stopWebSocket in onPause. Set false just before opening settings, the fullscreen
     * viewer for a non-animation shot, or bracket setting, and reset to true in onResume when the
     * camera supports locking.
     */
    private var isNeedCloseWebSocket = true
    /**
     * Type of the last confirmed guidance dialog; the storage-picker callback on API levels above
     * Q uses it to tell a Pictures pick from a Movies pick.
     */
    private var guidanceType = StorageGuidanceType.ROOT
    /**
     * Guards the observer block in onStart so each LiveData gets one observer per activity
     * instance, even though onStart runs on every return to the foreground.
     */
    private var isObserversAdded = false

    /**
     * Launchers must be registered before the activity reaches STARTED, which is why they are
     * lateinit and all assigned in onCreate.
     */
    private lateinit var storagePermissionResultLauncher: ActivityResultLauncher<String>
    private lateinit var activityResultLauncher: ActivityResultLauncher<Intent>
    private lateinit var cameraPermissionResultLauncher: ActivityResultLauncher<String>
    private lateinit var animationPermissionResultLauncher: ActivityResultLauncher<String>
    private lateinit var animationPhotoResultLauncher: ActivityResultLauncher<Uri>
    private lateinit var settingShootResultLauncher: ActivityResultLauncher<Intent>

    /**
     * Pictures tree Uri picked in the first guidance round above Q; saved in onSaveInstanceState
     * and restored in onCreate so the later Movies round can register it after a recreation.
     */
    private lateinit var imageExternalUri: Uri
    /**
     * FileProvider Uri of the temp JPEG for animation photos. Null means no capture is pending,
     * and onResume then launches the camera app; settingShootResultLauncher clears it to force a
     * new capture.
     */
    private var animationTempUri: Uri? = null
    /**
     * Message dialog shown after an animation photo is processed; dismissed and cleared before
     * each new result.
     */
    private var animationDialog: AnimationMessageDialog? = null
    /**
     * Progress dialog for animation-photo conversion, fed by animationPhotoProgressLiveData.
     */
    private var animationPhotoDialog: ConvertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the Pictures Uri saved by onSaveInstanceState; on a fresh start the bundle is
        // null and the lateinit field stays unassigned.
        savedInstanceState?.getParcelable<Uri>("imageExternalUri")?.let { imageExternalUri = it }
        binding = ActivityShootingBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayShowTitleEnabled(false)
            setDisplayHomeAsUpEnabled(true)
        }

        // The mode buttons only forward to the current ShootingFragment; while another fragment
        // fills the container, sendCaptureMode ignores the tap.
        binding.imageButton.setOnClickListener {
            sendCaptureMode(CaptureMode.IMAGE)
        }

        binding.videoButton.setOnClickListener {
            sendCaptureMode(CaptureMode.VIDEO)
        }

        binding.presetButton.setOnClickListener {
            sendCaptureMode(CaptureMode.PRESET)
        }

        // The three permission launchers share permissionDenied for refusals; only the granted
        // path differs between them.
        storagePermissionResultLauncher =
            registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
                if (isGranted) {
                    storagePermissionGranted()
                } else {
                    permissionDenied()
                }
            }

        cameraPermissionResultLauncher =
            registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
                if (isGranted) {
                    cameraPermissionGranted()
                } else {
                    permissionDenied()
                }
            }

        animationPermissionResultLauncher =
            registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
                if (isGranted) {
                    animationPermissionGranted()
                } else {
                    permissionDenied()
                }
            }

        // TakePicture writes into the Uri passed at launch, animationTempUri, and reports only
        // success. On success V1 cameras start shooting at once, while others first ask
        // confirmAnimation and get the answer on confirmAnimationLiveData. Cancel or failure opens
        // shooting settings instead.
        animationPhotoResultLauncher =
            registerForActivityResult(ActivityResultContracts.TakePicture()) { success ->
                if (success) {
                    if (ThetaObject.isV1()) {
                        viewModel.startShooting()
                    } else {
                        viewModel.confirmAnimation()
                    }
                } else {
                    val intent = Intent(this, SettingsActivity::class.java)
                    intent.putExtra("type", SettingsType.SHOOTING)
                    settingShootResultLauncher.launch(intent)
                }
            }

        // On return from shooting settings, if animation photo is still chosen, clearing the Uri
        // makes onResume launch the camera app again; otherwise the Uri is left as it is.
        settingShootResultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                if (sharedRepository.loadShootingMethod() == ShootingMethod.ANIMATION_PHOTO) {
                    animationTempUri = null
                }
            }

        // Result of the storage picker opened by requestSdcardAccess, handled per API level: below
        // Q any picked Uri is accepted, on Q it must be the SD card root, and above Q it runs the
        // two-round Pictures-then-Movies guidance chosen by guidanceType.
        activityResultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    // Below Q a picked Uri is registered and the download starts; a cancel returns
                    // to ShootingFragment, restarts the camera app in animation mode, and shows
                    // transfer failed.
                    if (it.resultCode == Activity.RESULT_OK && it.data != null) {
                        it.data?.data?.let { uri ->
                            storageRepository.registerUri(uri)
                            updateSdcardPreference(true)
                            supportFragmentManager.beginTransaction()
                                .replace(R.id.container, DownloadFragment.newInstance(fileUrl))
                                .commitNow()
                        }
                    } else {
                        supportFragmentManager.beginTransaction()
                            .replace(R.id.container, ShootingFragment.newInstance()).commitNow()
                        if (sharedRepository.loadShootingMethod() == ShootingMethod.ANIMATION_PHOTO) launchCameraApp()
                        toastRepository.showTransferFailed()
                    }
                } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                    if (it.resultCode == Activity.RESULT_OK && it.data != null) {
                        it.data?.data?.let { uri ->
                            if (storageRepository.isSdRoot(uri)) {
                                storageRepository.registerUri(uri)
                                updateSdcardPreference(true)
                                supportFragmentManager.beginTransaction()
                                    .replace(R.id.container, DownloadFragment.newInstance(fileUrl))
                                    .commitNow()
                            } else {
                                val dialog =
                                    StorageGuidanceDialog.newInstance(StorageGuidanceType.ROOT_ERROR)
                                dialog.show(supportFragmentManager)
                            }
                        }
                    } else {
                        val dialog =
                            StorageGuidanceDialog.newInstance(StorageGuidanceType.ROOT_ERROR)
                        dialog.show(supportFragmentManager)
                    }
                } else {
                    if (it.resultCode == Activity.RESULT_OK && it.data != null) {
                        it.data?.data?.let { uri ->
                            when (guidanceType) {
                                StorageGuidanceType.PICTURES_SECOND_SCREEN,
                                StorageGuidanceType.PICTURES_ERROR,
                                -> {
                                    // Right folder: the Uri is kept and SECOND_STEP starts the
                                    // Movies round. Wrong folder: PICTURES_ERROR, whose confirmed
                                    // result leads back to FIRST_STEP.
                                    if (storageRepository.isPictures(uri)) {
                                        imageExternalUri = uri
                                        val dialog = StorageGuidanceDialog.newInstance(
                                            StorageGuidanceType.SECOND_STEP
                                        )
                                        dialog.show(supportFragmentManager)
                                    } else {
                                        val dialog = StorageGuidanceDialog.newInstance(
                                            StorageGuidanceType.PICTURES_ERROR
                                        )
                                        dialog.show(supportFragmentManager)
                                    }
                                }
                                StorageGuidanceType.MOVIES_SECOND_SCREEN,
                                StorageGuidanceType.MOVIES_ERROR,
                                -> {
                                    if (storageRepository.isMovies(uri)) {
                                        // imageExternalUri is set by a successful Pictures pick
                                        // above and kept in the saved state. This path expects
                                        // the Pictures round to have come first.
                                        storageRepository.registerUri(imageExternalUri)
                                        // The Movies Uri is registered with false as its second
                                        // argument, unlike the Pictures Uri. After both, the SD
                                        // preference is saved and DONE is shown, whose result
                                        // opens DownloadFragment for fileUrl.
                                        storageRepository.registerUri(uri, false)
                                        updateSdcardPreference(true)
                                        val dialog = StorageGuidanceDialog.newInstance(
                                            StorageGuidanceType.DONE
                                        )
                                        dialog.show(supportFragmentManager)
                                    } else {
                                        // A wrong Movies folder shows MOVIES_ERROR, whose
                                        // confirmed result leads back to SECOND_STEP and the
                                        // Movies screens.
                                        val dialog = StorageGuidanceDialog.newInstance(
                                            StorageGuidanceType.MOVIES_ERROR
                                        )
                                        dialog.show(supportFragmentManager)
                                    }
                                }
                                else -> Unit
                            }
                        }
                    } else {
                        // Cancelled picker above Q: only the two second-screen types show their
                        // error dialog; for any other guidanceType nothing is shown and the
                        // container keeps its fragment.
                        when (guidanceType) {
                            StorageGuidanceType.PICTURES_SECOND_SCREEN -> {
                                val dialog =
                                    StorageGuidanceDialog.newInstance(StorageGuidanceType.PICTURES_ERROR)
                                dialog.show(supportFragmentManager)
                            }

                            StorageGuidanceType.MOVIES_SECOND_SCREEN -> {
                                val dialog =
                                    StorageGuidanceDialog.newInstance(StorageGuidanceType.MOVIES_ERROR)
                                dialog.show(supportFragmentManager)
                            }
                            else -> Unit
                        }
                    }
                }
            }

        // Every StorageGuidanceDialog reports here with storageAccessKey and its own type.
        // Confirmed steps chain: PICTURES_ERROR to FIRST_STEP to PICTURES_FIRST_SCREEN to
        // PICTURES_SECOND_SCREEN, and MOVIES_ERROR to SECOND_STEP to MOVIES_FIRST_SCREEN to
        // MOVIES_SECOND_SCREEN. Unlisted types, such as the second screens, ROOT and ROOT_ERROR,
        // open the system picker; DONE starts the download.
        supportFragmentManager.setFragmentResultListener(
            "storageRequestKey",
            this
        ) { _, bundle ->
            if (bundle.getBoolean("storageAccessKey")) {
                // Stored before branching so the picker callback can tell which step opened it.
                guidanceType =
                    bundle.getSerializable("storageGuidanceTypeKey") as StorageGuidanceType
                val type =
                    bundle.getSerializable("storageGuidanceTypeKey") as StorageGuidanceType
                when (type) {
                    StorageGuidanceType.PICTURES_ERROR -> {
                        val dialog = StorageGuidanceDialog.newInstance(StorageGuidanceType.FIRST_STEP)
                        dialog.show(supportFragmentManager)
                    }
                    StorageGuidanceType.MOVIES_ERROR -> {
                        val dialog = StorageGuidanceDialog.newInstance(StorageGuidanceType.SECOND_STEP)
                        dialog.show(supportFragmentManager)
                    }
                    StorageGuidanceType.FIRST_STEP -> {
                        val dialog =
                            StorageGuidanceDialog.newInstance(StorageGuidanceType.PICTURES_FIRST_SCREEN)
                        dialog.show(supportFragmentManager)
                    }
                    StorageGuidanceType.PICTURES_FIRST_SCREEN -> {
                        val dialog =
                            StorageGuidanceDialog.newInstance(StorageGuidanceType.PICTURES_SECOND_SCREEN)
                        dialog.show(supportFragmentManager)
                    }
                    StorageGuidanceType.SECOND_STEP -> {
                        val dialog =
                            StorageGuidanceDialog.newInstance(StorageGuidanceType.MOVIES_FIRST_SCREEN)
                        dialog.show(supportFragmentManager)
                    }
                    StorageGuidanceType.MOVIES_FIRST_SCREEN -> {
                        val dialog =
                            StorageGuidanceDialog.newInstance(StorageGuidanceType.MOVIES_SECOND_SCREEN)
                        dialog.show(supportFragmentManager)
                    }
                    StorageGuidanceType.DONE -> {
                        supportFragmentManager.beginTransaction()
                            .replace(R.id.container, DownloadFragment.newInstance(fileUrl))
                            .commitNow()
                    }
                    else -> {
                        guidanceType = type
                        requestSdcardAccess()
                    }
                }
            } else {
                // A declined step abandons the transfer: back to ShootingFragment, a new camera
                // capture in animation-photo mode, and a transfer-failed toast.
                supportFragmentManager.beginTransaction()
                    .replace(R.id.container, ShootingFragment.newInstance()).commitNow()
                if (sharedRepository.loadShootingMethod() == ShootingMethod.ANIMATION_PHOTO) launchCameraApp()
                toastRepository.showTransferFailed()
            }
        }

        // Animation photo is not kept on a BLE-only link, so the saved method falls back to NORMAL
        // here; this runs before onResume, which would otherwise launch the camera app.
        if (sharedRepository.loadShootingMethod() == ShootingMethod.ANIMATION_PHOTO
            && ThetaObject.isConnectedOnlyBle()
        ) {
            sharedRepository.saveShootingMethod(ShootingMethod.NORMAL)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The isInitialized check is needed because reading an unassigned lateinit throws; before
        // any Pictures pick nothing is saved.
        if (::imageExternalUri.isInitialized) outState.putParcelable("imageExternalUri", imageExternalUri)
    }

    override fun onStart() {
        super.onStart()
        if (ThetaObject.isConnected()) {
            // ShootingFragment is added only when the container is empty, so a fragment restored
            // by the FragmentManager after recreation is kept.
            if (supportFragmentManager.findFragmentById(R.id.container) == null) {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.container, ShootingFragment.newInstance()).commitNow()
            }

            // The bracket title replaces the mode icons only when bracket shooting is chosen and
            // the saved capture mode is an image mode.
            if (sharedRepository.isShootingMethodBracket() && sharedRepository.loadCaptureMode().isImage()) {
                binding.bracketTitleLinear.visibility = View.VISIBLE
                binding.captureModeIconLinear.visibility = View.GONE
            } else {
                binding.bracketTitleLinear.visibility = View.GONE
                binding.captureModeIconLinear.visibility = View.VISIBLE
            }

            // The preset button is shown only for models that can use presets.
            binding.presetButton.visibility = if (!ThetaObject.canUsePreset()) View.GONE else View.VISIBLE

            // The observers below are bound to this activity's lifecycle, so they go away with it;
            // the flag stops a second set on later onStart calls.
            if (!isObserversAdded) {
            isObserversAdded = true
            viewModel.presetLiveData.observe(this, EventObserver{
                setPreset(true)
            })

            // Runs when the result has no network, or when none of the CL, BLE and Theta-connected
            // checks holds; && binds tighter than ||, so a null network triggers it even while BLE
            // is connected.
            viewModel.connectivityLiveData.observe(this) { connectionResult ->
                if (!ThetaObject.isConnectedCL() && !ThetaObject.isConnectedBle() && !connectionResult.isThetaConnected || connectionResult.network == null) {
                    postProcessDisconnected()
                }
            }

            viewModel.errorLiveData.observe(this, EventObserver{
                onDisconnected()
            })

            // A take-picture event blacks out the background, hides the action bar and shows
            // SynthesizingFragment with the event value; downLoadLiveData later restores a
            // transparent background.
            viewModel.sendTakePictureLiveData.observe(this, EventObserver{
                binding.root.setBackgroundColor(Color.BLACK)
                supportActionBar!!.hide()
                supportFragmentManager.beginTransaction()
                    .replace(R.id.container, SynthesizingFragment.newInstance(it)).commitNow()
            })

            // A non-empty URL starts the storage checks unless a LockDialog is showing, in which
            // case the URL is not stored. An empty value means no file: animation mode reopens
            // shooting settings, other modes return to ShootingFragment.
            viewModel.downLoadLiveData.observe(this, EventObserver{
                Timber.d("downloadLiveData $it")
                binding.root.setBackgroundColor(Color.TRANSPARENT)
                if (it.isNotEmpty()) {
                    if (supportFragmentManager.findFragmentByTag(LockDialog.TAG) == null) {
                        fileUrl = it
                        checkStoragePermission()
                    }
                } else {
                    if (sharedRepository.loadShootingMethod() == ShootingMethod.ANIMATION_PHOTO) {
                        val intent = Intent(this, SettingsActivity::class.java)
                        intent.putExtra("type", SettingsType.SHOOTING)
                        settingShootResultLauncher.launch(intent)
                    } else {
                        supportFragmentManager.beginTransaction()
                            .replace(R.id.container, ShootingFragment.newInstance()).commitNow()
                    }
                }
            })

            // Same screen change as a take-picture event, but SynthesizingFragment gets an empty
            // string.
            viewModel.initiateCaptureLiveData.observe(this, EventObserver{
                binding.root.setBackgroundColor(Color.BLACK)
                supportActionBar!!.hide()
                supportFragmentManager.beginTransaction()
                    .replace(R.id.container, SynthesizingFragment.newInstance("")).commitNow()
            })

            // V1 path: a non-zero value goes to the storage checks with the current fileUrl; zero
            // returns to ShootingFragment.
            viewModel.downLoadV1LiveData.observe(this, EventObserver{
                binding.root.setBackgroundColor(Color.TRANSPARENT)
                if (it != 0) {
                    checkStoragePermission()
                } else {
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.container, ShootingFragment.newInstance()).commitNow()
                }
            })

            // Skipped while a LockDialog is showing. Otherwise the container is emptied and
            // FullscreenActivity opens with the result. Animation mode also passes the temp image
            // Uri as a string and leaves the socket flag unchanged; other modes set it false so
            // the socket stays open across the switch.
            viewModel.downloadCompletedLiveData.observe(this, EventObserver{
                if (supportFragmentManager.findFragmentByTag(LockDialog.TAG) == null) {
                    val f = supportFragmentManager.findFragmentById(R.id.container)
                    f?.let {
                        supportFragmentManager.beginTransaction().remove(f).commitNow()
                    }
                    if (sharedRepository.loadShootingMethod() == ShootingMethod.ANIMATION_PHOTO) {
                        intentOf<FullscreenActivity> {
                            putExtra("thetaEntity" to it)
                            putExtra("isShowControlFrame" to false)
                            putExtra("animationUri" to animationTempUri.toString())
                            startActivity(this@ShootingActivity)
                        }
                    } else {
                        isNeedCloseWebSocket = false
                        intentOf<FullscreenActivity> {
                            putExtra("thetaEntity" to it)
                            putExtra("isShowControlFrame" to false)
                            startActivity(this@ShootingActivity)
                        }
                    }
                }
            })

            // The action bar comes back for every error. DISCONNECTED leaves for MainActivity; the
            // other listed errors show their own toast and return to ShootingFragment; unlisted
            // values do nothing more.
            viewModel.downloadErrorLiveData.observe(this, EventObserver{
                supportActionBar!!.show()
                when (it) {
                    DownloadErrors.DISCONNECTED -> {
                        toastRepository.showFailedToConnect()
                        this.startMainActivity()
                    }

                    DownloadErrors.DEVICE_BUSY -> {
                        toastRepository.showDeviceBusy()
                        supportFragmentManager.beginTransaction()
                            .replace(R.id.container, ShootingFragment.newInstance()).commitNow()
                    }

                    DownloadErrors.STORE_FULL -> {
                        toastRepository.showInsufficientFreeSpace()
                        supportFragmentManager.beginTransaction()
                            .replace(R.id.container, ShootingFragment.newInstance()).commitNow()
                    }

                    DownloadErrors.FAIL_SAVE -> {
                        toastRepository.showTransferFailed()
                        supportFragmentManager.beginTransaction()
                            .replace(R.id.container, ShootingFragment.newInstance()).commitNow()
                    }

                    DownloadErrors.FAIL_PLAY -> {
                        toastRepository.showFailedToPlay()
                        supportFragmentManager.beginTransaction()
                            .replace(R.id.container, ShootingFragment.newInstance()).commitNow()
                    }

                    else -> Unit
                }
            })


            // Location goes to the camera only if the user turned GPS on or the model supports
            // assisted GPS; the same test in onResume decides whether updates start.
            viewModel.locationLiveData.observe(this) {
                if (sharedRepository.loadGpsInfo() || ThetaObject.canUseAGps()) {
                    viewModel.sendGpsInfo(it)
                }
            }

            // Answers prepareTransition requests. SHOOTING_SETTING opens settings with the socket
            // kept open; SHOOTING marks the transition done and lets ShootingFragment finish the
            // mode change. A busy camera only toasts; any other error clears ThetaObject and
            // finishes.
            viewModel.prepareTransitionLiveData.observe(this, EventObserver{
                if (it is PrepareTransitionResult.Success) {
                    when (it.connectionType) {
                        ConnectionType.SHOOTING_SETTING -> {
                            isNeedCloseWebSocket = false
                            val intent = Intent(this, SettingsActivity::class.java)
                            intent.putExtra("type", SettingsType.SHOOTING)
                            settingShootResultLauncher.launch(intent)
                        }
                        ConnectionType.SHOOTING -> {
                            isNeedPrepareTransition = false
                            val f = supportFragmentManager.findFragmentById(R.id.container)
                            if (f is ShootingFragment) {
                                f.postProcessChangeCaptureMode()
                            }
                        }
                        else -> Unit
                    }
                } else if (it is PrepareTransitionResult.DevicedBusyError) {
                    toastRepository.showDeviceBusy()
                } else if (it is PrepareTransitionResult.Error) {
                    toastRepository.showFailedToConnect()
                    ThetaObject.clean()
                    finish()
                }
            })

            viewModel.animationPhotoProgressLiveData.observe(this) {
                animationPhotoDialog?.setProgress(it)
            }

            // Both dialogs are dismissed first. On success the temp image from launchCameraApp is
            // saved to the gallery, so animationTempUri must be set here, and a message dialog is
            // shown; on failure a new capture starts.
            viewModel.animationPhotoResultLiveData.observe(this, EventObserver{ success ->
                animationPhotoDialog?.dismiss()
                animationPhotoDialog = null
                animationDialog?.dismiss()
                animationDialog = null
                if (success) {
                    viewModel.saveAnimationImageToGallery(animationTempUri!!)
                    animationDialog = AnimationMessageDialog.newInstance(success).also {
                        it.show(supportFragmentManager)
                    }
                } else {
                    launchCameraApp()
                }
            })

            // A ConvertDialog is created only while no message dialog is held; otherwise the
            // existing animationPhotoDialog, if any, is shown again.
            viewModel.visibleAnimationPhotoDialogLiveData.observe(this, EventObserver{
                if (it) {
                    if (animationDialog == null) {
                        animationPhotoDialog = ConvertDialog.newInstance(true, false)
                    }
                    animationPhotoDialog?.show(supportFragmentManager)
                }
            })

            // A confirmed animation takes the picture; otherwise the user is told the animation
            // setting changed and a SHOOTING transition is prepared.
            viewModel.confirmAnimationLiveData.observe(this, EventObserver{
                if (it) {
                    viewModel.sendTakePicture()
                } else {
                    toastRepository.showAnimationChanged()
                    viewModel.prepareTransition(ConnectionType.SHOOTING)
                }
            })

            // A BLE disconnect event takes the same exit as a lost connection above.
            viewModel.bleConnectivityLiveData.observe(this, EventObserver{
                postProcessDisconnected()
            })

            viewModel.errorDeviceBusyLiveData.observe(this, EventObserver{
                toastRepository.showDeviceBusy()
            })

            // Acts only on a change of control source. When the camera takes over, preview and
            // update checks stop, the next mode change must prepare a transition again, and a
            // LockDialog covers the screen until its lockKey result arrives.
            viewModel.cameraControlSourceLiveData.observe(this, EventObserver{
                if (ThetaObject.currentCameraControlSource != it) {
                    ThetaObject.currentCameraControlSource = it
                    if (it == CameraControlSource.CAMERA) {
                        isNeedPrepareTransition = true
                        val f = supportFragmentManager.findFragmentById(R.id.container)
                        if(f is ShootingFragment) {
                            f.stopPreview()
                        }
                        viewModel.stopCheckForUpdate()
                        LockDialog.newInstance(ConnectionType.SHOOTING).show(supportFragmentManager)
                    }
                }
            })

            // Returns the container to the ShootingFragment waiting screen.
            viewModel.changeForWaitingScreenLiveData.observe(this, EventObserver{
                supportFragmentManager.beginTransaction()
                    .replace(R.id.container, ShootingFragment.newInstance())
                    .commitNow()
            })
            }

            // Registered on every onStart; a new listener for the same key replaces the old one. A
            // running plugin sends the user to MainActivity, a granted lock restores
            // ShootingFragment, and anything else disconnects.
            supportFragmentManager.setFragmentResultListener(
                "lockKey",
                this
            ) { _, bundle ->
                if(ThetaObject.isRunningPlugin()) {
                    toastRepository.showRunningPluginToast()
                    val intent = Intent(this, MainActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                } else if(bundle.getBoolean("LockResultKey")) {
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.container, ShootingFragment.newInstance())
                        .commitNow()
                } else {
                    onDisconnected()
                }
            }
        } else {
            // No camera connection at start: leave for MainActivity.
            onDisconnected()
        }
    }

    override fun onResume() {
        super.onResume()
        // The BLE listener is added here and removed in onPause under the same BLE-only check.
        if (ThetaObject.isConnectedOnlyBle()) {
            viewModel.setBleConnectListener()
        }
        // The close flag is reset to true on each resume; paths that leave for settings or the
        // viewer set it false again just before they go.
        if (ThetaObject.canUseLockTheta()) {
            isNeedCloseWebSocket = true
            viewModel.sendWebSocket()
            // The app claims control only while no LockDialog is showing, so a lock raised by the
            // camera is left in place.
            if(supportFragmentManager.findFragmentByTag(LockDialog.TAG) == null) {
                viewModel.sendCameraControlSource(CameraControlSource.APP)
            }
        }
        if (sharedRepository.loadGpsInfo() || ThetaObject.canUseAGps()) {
            viewModel.locationLiveData.start()
        }
        // A pending animation capture is detected by a null animationTempUri; onCreate may already
        // have switched the method to NORMAL for BLE-only links.
        if (sharedRepository.loadShootingMethod() == ShootingMethod.ANIMATION_PHOTO && animationTempUri == null) {
            launchCameraApp()
        }
    }

    override fun onPause() {
        super.onPause()
        // V1 update checks keep running while SynthesizingFragment fills the container; with any
        // other fragment they stop.
        if (supportFragmentManager.findFragmentById(R.id.container) !is SynthesizingFragment) {
            viewModel.stopCheckForUpdateV1()
        }
        viewModel.locationLiveData.stop()
        if (ThetaObject.isConnectedOnlyBle()) {
            viewModel.releaseBleConnectListener()
        }
        // Whether the socket is actually closed depends on isNeedCloseWebSocket, false when the
        // pause comes from opening settings, the viewer or bracket setting.
        viewModel.stopWebSocket(isNeedCloseWebSocket)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_shooting, menu)
        // Item 0 takes its enabled state from isSettingButtonEnabled, refreshed through
        // invalidateOptionsMenu.
        menu?.getItem(0)?.isEnabled = isSettingButtonEnabled
        val fn = FunctionNewNotification.getFromModel(ThetaObject.getModel())
        if (fn != null && !sharedRepository.loadFunctionNewNotification(fn)) {
            // Posted so the view lookup runs on a later main-thread pass, not during menu
            // inflation. If the view is not found, no hint is shown and the flag stays unsaved, so
            // the hint is tried again the next time the menu is built.
            Handler(Looper.getMainLooper()).post {
                findViewById<View>(R.id.action_settings)?.let { actionView ->
                    TapTargetPrompt().showHintByView(
                        this,
                        true,
                        actionView,
                        fn.textId
                    )
                    sharedRepository.saveFunctionNewNotification(fn)
                }
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                this.startMainActivity()
            }
            R.id.action_settings -> {
                // Settings do not open directly: prepareTransition answers on
                // prepareTransitionLiveData, whose SHOOTING_SETTING branch launches
                // SettingsActivity.
                viewModel.prepareTransition(ConnectionType.SHOOTING_SETTING)
            }
            else -> {
                // なにもしない
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // After the default back handling, MainActivity is started with isCamera false and this
        // activity finished.
        this.startMainActivity()
    }

    /**
     * Volume keys act as a shutter and are consumed, so they never change the volume here. Idle
     * starts shooting through ShootingFragment; SHOOTING, SELF_TIMER_COUNTDOWN and CONVERTING stop
     * capture; bracket and time-shift captures stop only when the model or shooting method allows
     * it; other statuses do nothing.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP,
            KeyEvent.KEYCODE_VOLUME_DOWN,
            -> {
                when (ThetaObject.currentCaptureStatus) {
                    CaptureStatus.IDLE -> {
                        val f = supportFragmentManager.findFragmentById(R.id.container)
                        if (f is ShootingFragment) {
                            f.startShooting()
                            firebaseRepository.trackVolumeShutter()
                        }
                    }
                    CaptureStatus.SHOOTING,
                    CaptureStatus.SELF_TIMER_COUNTDOWN,
                    CaptureStatus.CONVERTING,
                    -> {
                        viewModel.sendStopCapture()
                    }
                    CaptureStatus.BRACKET_SHOOTING -> {
                        if (ThetaObject.canUseCancelBracketShooting()) {
                            viewModel.sendStopCapture()
                        }
                    }
                    CaptureStatus.TIME_SHIFT_SHOOTING -> {
                        if (sharedRepository.loadShootingMethod() == ShootingMethod.TIME_SHIFT) {
                            viewModel.sendStopCapture()
                        }
                    }
                    else -> Unit
                }
                return true
            }
            else -> return super.onKeyDown(keyCode, event)
        }
    }

    override fun onCameraAlbum() {
        // Opens MainActivity on the camera album and finishes this screen.
        intentOf<MainActivity> {
            putExtra("isCamera" to true)
            startActivity(this@ShootingActivity)
        }
        finish()
    }

    override fun onEnablePreset() {
        setPreset(true)
    }

    override fun onChangeCaptureStatus(captureStatus: CaptureStatus) {
        // Only the idle status shows the action bar again; the synthesizing events are what hide
        // it.
        if (captureStatus == CaptureStatus.IDLE) {
            supportActionBar!!.show()
        }
    }

    /**
     * IMAGE and INTERVAL show the bracket title when bracket shooting is chosen and otherwise
     * highlight the camera icon; VIDEO highlights video; PRESET lights the preset icon and turns
     * both others off. Other modes only show the action bar.
     */
    override fun onCaptureModeChanged(captureMode: CaptureMode) {
        supportActionBar!!.show()
        when (captureMode) {
            CaptureMode.IMAGE,
            CaptureMode.INTERVAL,
            -> {
                if (sharedRepository.isShootingMethodBracket()) {
                    binding.captureModeIconLinear.visibility = View.GONE
                    binding.bracketTitleLinear.visibility = View.VISIBLE
                } else {
                    setPreset(false)
                    binding.captureModeIconLinear.visibility = View.VISIBLE
                    binding.bracketTitleLinear.visibility = View.GONE
                    binding.imageButton.setImageResource(R.drawable.selector_btn_modecamera_on)
                    binding.videoButton.setImageResource(R.drawable.selector_btn_modevideo_off)
                }
            }
            CaptureMode.VIDEO -> {
                setPreset(false)
                binding.captureModeIconLinear.visibility = View.VISIBLE
                binding.bracketTitleLinear.visibility = View.GONE
                binding.imageButton.setImageResource(R.drawable.selector_btn_modecamera_off)
                binding.videoButton.setImageResource(R.drawable.selector_btn_modevideo_on)
            }
            CaptureMode.PRESET -> {
                setPreset(true)
                binding.captureModeIconLinear.visibility = View.VISIBLE
                binding.bracketTitleLinear.visibility = View.GONE
                binding.imageButton.setImageResource(R.drawable.selector_btn_modecamera_off)
                binding.videoButton.setImageResource(R.drawable.selector_btn_modevideo_off)
            }
            else -> Unit
        }
    }

    override fun onChangeClickable(isClickable: Boolean) {
        binding.imageButton.isClickable = isClickable
        // V1 cameras never get a clickable video button, whatever isClickable is.
        if (ThetaObject.isV1()) {
            binding.videoButton.isClickable = false
        } else {
            binding.videoButton.isClickable = isClickable
        }
        binding.presetButton.isClickable = isClickable
        binding.modeSelectLayout.isEnabled = isClickable
        binding.captureModeIconLinear.isEnabled = isClickable

        // Settings stay disabled on V1 while in video mode
        val videoModeAndV1 =
            (ThetaObject.isV1() && sharedRepository.loadCaptureMode() == CaptureMode.VIDEO)
        isSettingButtonEnabled = if (videoModeAndV1) false else isClickable

        // Forces onCreateOptionsMenu to run again so item 0 picks up the new
        // isSettingButtonEnabled.
        invalidateOptionsMenu()
    }

    override fun onStartBracketSetting() {
        // Keeps the socket open while the user is away in bracket setting.
        isNeedCloseWebSocket = false
    }

    private fun sendCaptureMode(captureMode: CaptureMode) {
        val f = supportFragmentManager.findFragmentById(R.id.container)
        // Only a ShootingFragment can change the mode; the current isNeedPrepareTransition tells
        // it whether a transition must be prepared first.
        if (f is ShootingFragment) {
            f.sendCaptureMode(captureMode, isNeedPrepareTransition)
        }
    }

    private fun setPreset(isEnable: Boolean) {
        val preset = sharedRepository.loadPreset()
        // Picks the on or off icon for the saved preset; presets outside the four listed leave the
        // button image unchanged.
        when (preset) {
            Preset.FACE -> binding.presetButton.setImageResource(if (isEnable) R.drawable.selector_btn_modeportrait_on else R.drawable.selector_btn_modeportrait_off)
            Preset.NIGHT_VIEW -> binding.presetButton.setImageResource(if (isEnable) R.drawable.selector_btn_modenight_on else R.drawable.selector_btn_modenight_off)
            Preset.DUAL -> binding.presetButton.setImageResource(if (isEnable) R.drawable.selector_btn_modewindow_on else R.drawable.selector_btn_modewindow_off)
            Preset.ROOM -> binding.presetButton.setImageResource(if (isEnable) R.drawable.selector_btn_moderoom_on else R.drawable.selector_btn_moderoom_off)
            else -> Unit
        }
    }

    private fun startMainActivity() {
        // Normal exit: MainActivity without the camera album, then finish.
        intentOf<MainActivity> {
            putExtra("isCamera" to false)
            startActivity(this@ShootingActivity)
        }
        finish()
    }

    private fun launchCameraApp() {
        // Starts an animation capture: the view model sends the animation parameters, a temp JPEG
        // is created in the app's external Pictures folder and exposed through FileProvider, then
        // the permission chain runs camera, then storage, then TakePicture into that Uri.
        viewModel.sendAnimationPhotoParameters()
        val tempFile: File = File.createTempFile(
            ANIMATION_PHOTO_TEMP + DateTimeUtil.getDateTimeForFilename(),
            ".jpg",
            this.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        )
        // The Uri is stored before any permission prompt, so the TakePicture launch in
        // animationPermissionGranted and the later gallery save use the same file.
        animationTempUri = FileProvider.getUriForFile(
            this,
            "cn.galvitro" + FILE_PROVIDER,
            tempFile
        )
        Timber.i("animationTempUri: $animationTempUri")
        this.checkCameraPermission()
    }

    private fun postProcessDisconnected() {
        // Unlike onDisconnected, this brings MainActivity forward with CLEAR_TOP instead of
        // calling finish, and passes no isCamera extra.
        ThetaObject.clean()
        toastRepository.showFailedToConnect()
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

    private fun onDisconnected() {
        // Shows the failure, clears ThetaObject and returns to MainActivity without the camera
        // album, finishing this screen.
        toastRepository.showFailedToConnect()
        ThetaObject.clean()
        intentOf<MainActivity> {
            putExtra("isCamera" to false)
            startActivity(this@ShootingActivity)
        }
        finish()
    }

    private fun requestSdcardAccess() {
        // The result arrives in activityResultLauncher's callback, which reads guidanceType, so
        // guidanceType must be set before this runs.
        val intent = storageRepository.createRequestIntent()
        activityResultLauncher.launch(intent)
    }

    private fun updateSdcardPreference(isExternal: Boolean) {
        // Saves the storage choice and reports it to analytics; every call shown passes true.
        sharedRepository.saveSdCard(isExternal)
        firebaseRepository.sendStorageLocation(isExternal)
    }

    private fun requestSdcardProcess(guidanceType: StorageGuidanceType) {
        // Below Q the picker opens at once; on Q the ROOT guidance is shown; above Q the given
        // type starts the guided steps. Only the branch above Q uses the argument.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            requestSdcardAccess()
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            val dialog = StorageGuidanceDialog.newInstance(StorageGuidanceType.ROOT)
            dialog.show(supportFragmentManager)
        } else {
            val dialog = StorageGuidanceDialog.newInstance(guidanceType)
            dialog.show(supportFragmentManager)
        }
    }

    private fun storagePermissionGranted() {
        // If storage still needs setting up, SynthesizingFragment is told a storage prompt is
        // coming and guidance starts at FIRST_STEP; otherwise the download begins at once with
        // fileUrl.
        if (storageRepository.isNeedShowPermissionRequest(true)) {
            val f = supportFragmentManager.findFragmentById(R.id.container)
            if (f is SynthesizingFragment) {
                f.setIsShowStoragePermission()
            }
            requestSdcardProcess(StorageGuidanceType.FIRST_STEP)
        } else {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, DownloadFragment.newInstance(fileUrl)).commitNow()
        }
    }

    private fun cameraPermissionGranted() {
        // Camera access alone is not enough; the storage permission is checked next before the
        // camera app opens.
        this.checkAnimationPermission()
    }

    private fun animationPermissionGranted() {
        // Last step of the launchCameraApp chain; the result goes to the TakePicture callback in
        // onCreate.
        animationPhotoResultLauncher.launch(animationTempUri)
    }

    private fun checkStoragePermission() {
        // API level R and above ask for read access, older versions for write access.
        val permission: String =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Manifest.permission.READ_EXTERNAL_STORAGE
            } else {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            }

        when {
            ContextCompat.checkSelfPermission(
                applicationContext,
                permission
            ) ==
                PackageManager.PERMISSION_GRANTED
            -> {
                this.storagePermissionGranted()
            }
            // When a rationale should be shown, no request is made and it is handled as a denial.
            shouldShowRequestPermissionRationale(permission) -> {
                permissionDenied()
            }
            else -> {
                storagePermissionResultLauncher.launch(permission)
            }
        }
    }

    private fun checkCameraPermission() {
        // A grant continues to the storage check; a refusal, or a case where a rationale is due,
        // ends in permissionDenied.
        val permission = Manifest.permission.CAMERA
        when {
            ContextCompat.checkSelfPermission(applicationContext, permission) ==
                PackageManager.PERMISSION_GRANTED
            -> {
                this.cameraPermissionGranted()
            }
            shouldShowRequestPermissionRationale(permission) -> {
                permissionDenied()
            }
            else -> {
                cameraPermissionResultLauncher.launch(permission)
            }
        }
    }

    private fun checkAnimationPermission() {
        // Same permission choice as checkStoragePermission, but a grant launches TakePicture
        // instead of the download flow.
        val permission: String =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Manifest.permission.READ_EXTERNAL_STORAGE
            } else {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            }

        when {
            ContextCompat.checkSelfPermission(
                applicationContext,
                permission
            ) ==
                PackageManager.PERMISSION_GRANTED
            -> {
                this.animationPermissionGranted()
            }
            shouldShowRequestPermissionRationale(permission) -> {
                permissionDenied()
            }
            else -> {
                animationPermissionResultLauncher.launch(permission)
            }
        }
    }

    private fun permissionDenied() {
        // Shared by all three permission paths. Animation mode goes back to shooting settings,
        // whose result clears animationTempUri so onResume retries; other modes return to
        // ShootingFragment.
        toastRepository.showPermissionsNotAllowed()
        if (sharedRepository.loadShootingMethod() == ShootingMethod.ANIMATION_PHOTO) {
            val intent = Intent(this, SettingsActivity::class.java)
            intent.putExtra("type", SettingsType.SHOOTING)
            settingShootResultLauncher.launch(intent)
        } else {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, ShootingFragment.newInstance()).commitNow()
        }
    }
}
