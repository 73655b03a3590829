/*
 * Hosts the app's main shell: a navigation host with a bottom navigation bar of four top-level
 * screens and a shooting button, plus the camera connection and sharing flows that start from
 * them. Taps on the camera album item or the button set a transition flag and then pass through
 * the location permission check, the GPS provider check and the camera connection check before the
 * view model is asked to connect or prepare shooting. The view model's LiveData results then
 * navigate, open SelectConnectionActivity or ShootingActivity, or show toasts, and a lost
 * connection cleans ThetaObject and sends the user back based on the current screen. Share results
 * store the share type, entity, yaw and pitch in fields that changeShareScreen reads later, so
 * those fields must be set first. Intent extras in onStart and deep-link data in onNewIntent
 * trigger one-time navigation, and each extra is removed once handled.
 */
package com.galvitro.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.snackbar.Snackbar
import com.skydoves.bundler.intentOf
import com.galvitro.R
import com.galvitro.common.event.EventObserver
import com.galvitro.common.results.PrepareTransitionResult
import com.galvitro.common.results.ShareResult
import com.galvitro.common.utils.setSafeClickListener
import com.galvitro.databinding.ActivityMainBinding
import com.galvitro.db.entity.ThetaEntity
import com.galvitro.di.repository.FirebaseRepository
import com.galvitro.di.repository.PhotoRepository
import com.galvitro.di.repository.ProgressRepository
import com.galvitro.di.repository.ShareRepository
import com.galvitro.di.repository.SharedRepository
import com.galvitro.di.repository.ThetaRepository
import com.galvitro.di.repository.ToastRepository
import com.galvitro.di.repository.WifiRepository
import com.galvitro.service.ThetaConnectionForegroundService
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.values.FWFragmentType
import com.galvitro.thetalibrary.values.FirmwareUpState
import com.galvitro.thetalibrary.values.Share
import com.galvitro.thetalibrary.values.firebase.ActiveType
import com.galvitro.ui.dialog.AlertFileSizeDialog
import com.galvitro.ui.dialog.FirmwareDialog
import com.galvitro.ui.dialog.MessageDialog
import com.galvitro.ui.dialog.PermissionDialog
import com.galvitro.ui.firmware.FirmwareDownloadFragment
import com.galvitro.ui.firmware.FirmwareInfoFragment
import com.galvitro.ui.license.PluginLicenseFragment
import com.galvitro.ui.main.MainFragment
import com.galvitro.ui.main.MainFragmentDirections
import com.galvitro.ui.main.MainViewModel
import com.galvitro.ui.main.SettingsAppFragment
import com.galvitro.ui.main.camera.CameraAlbumFragment
import com.galvitro.ui.plugin.PluginListFragment
import com.galvitro.ui.settings.SettingCameraFragment
import com.galvitro.ui.settings.camera.CameraBluetoothFragment
import com.galvitro.ui.settings.camera.CameraWlanPasswordFragment
import com.galvitro.ui.share.ShareCommonProcessFragment
import com.galvitro.ui.share.ShareSettingsFragment
import com.galvitro.ui.share.ShareSignInFragment
import com.galvitro.ui.web.CameraLicenseFragment
import com.galvitro.ui.web.Theta360Fragment
import com.galvitro.ui.web.WebFragment
import com.galvitro.ui.web.WeiboLoginWebFragment
import com.galvitro.values.ConnectionError
import com.galvitro.values.ConnectionType
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import timber.log.Timber

/**
 * Implements the listener interfaces of several fragments so they can call back into this activity
 * for navigation, bottom bar state and connection handling; Hilt fills the injected fields during
 * super.onCreate, so they are usable from there on.
 */
@AndroidEntryPoint
class MainActivity : Hilt_MainActivity(), MainFragment.OnListener,
    FirmwareDownloadFragment.OnListener, FirmwareInfoFragment.OnListener,
    CameraAlbumFragment.OnListener, CameraBluetoothFragment.OnListener,
    SettingCameraFragment.OnListener, SettingsAppFragment.OnListener {

    private lateinit var binding: ActivityMainBinding
    private lateinit var navHostFragment: NavHostFragment
    private lateinit var navController: NavController
    /**
     * Activity-scoped view model whose LiveData streams drive most of the navigation set up in
     * onCreate.
     */
    private val viewModel: MainViewModel by viewModels()

    @Inject
    lateinit var firebaseRepository: FirebaseRepository

    @Inject
    lateinit var toastRepository: ToastRepository

    @Inject
    lateinit var sharedRepository: SharedRepository

    @Inject
    lateinit var thetaRepository: ThetaRepository

    @Inject
    lateinit var progressRepository: ProgressRepository

    @Inject
    lateinit var shareRepository: ShareRepository

    @Inject
    lateinit var wifiRepository: WifiRepository

    @Inject
    lateinit var photoRepository: PhotoRepository

    @Inject
    lateinit var locationManager: LocationManager

    @Inject
    lateinit var wifiManager: WifiManager

    /**
     * Launched only from the explanation dialog; its callback either continues with
     * locationPermissionGranted or handles the refusal.
     */
    private lateinit var locationPermissionResultLauncher: ActivityResultLauncher<String>
    /**
     * Its result callback is empty, so whatever SelectConnectionActivity returns through this
     * launcher is ignored.
     */
    private lateinit var activityResultLauncher: ActivityResultLauncher<Intent>
    /**
     * Used for FullscreenActivity so that its result can be handed to MainFragment when the user
     * comes back.
     */
    private lateinit var fullScreenActivityResultLauncher: ActivityResultLauncher<Intent>
    /**
     * Used for the system location settings screen; on return it retries the connection for the
     * pending transition flag.
     */
    private lateinit var actionLocationResultLauncher: ActivityResultLauncher<Intent>
    /**
     * Used for the system Wi-Fi settings screen; on return it retries the pending share when
     * internet is available.
     */
    private lateinit var actionConnectionResultLauncher: ActivityResultLauncher<Intent>

    /**
     * Records whether the camera album item started the location and connection checks; read and
     * cleared by locationPermissionGranted and by the location settings callback.
     */
    private var isCameraAlbumTransition = false
    /**
     * Same as the album flag but for the shooting button; when both are set, the album flag is
     * checked first wherever they are read.
     */
    private var isShootingTransition = false
    private var gpsSnackBar: Snackbar? = null

    private var isConnected = false

    /**
     * Share state filled by each share result, success or failure, and read later by
     * changeShareScreen and the Wi-Fi settings callback; reading it before the first result throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var share: Share
    private lateinit var shareThetaEntity: ThetaEntity
    private var yaw: Double = 0.0
    private var pitch: Double = 0.0

    /**
     * Read lazily at first use in onStart; a missing extra or one of another type falls back to
     * InfoFragment, and the value stays cached even after onStart removes the "fwType" extra.
     */
    private val fwType: FWFragmentType by lazy { intent.getSerializableExtra("fwType") as? FWFragmentType ?: FWFragmentType.InfoFragment }

    companion object {
        /**
         * Request codes put into dialogs and compared with the "requestCodeKey" of a positive
         * result, because several dialogs report under the same "messagePositiveKey" result key.
         * CODE_CONFIRM_GPS_ON is shared by the GPS dialog, the permission explanation dialog and
         * the settings dialog, and each of them registers its own listener.
         */
        private const val CODE_CONFIRM_CONNECT_INTERNET = 10
        private const val CODE_CONFIRM_GPS_ON = 11

        /**
         * Keys for intent extras read in onStart and onNewIntent, also reused as bundle keys when
         * navigating to the share screens.
         */
        const val ARG_IS_CAMERA = "isCamera"
        const val ARG_IS_CAMERA_SETTING = "isCameraSetting"
        const val ARG_IS_FW_UPDATE = "isFWUpdate"
        const val ARG_SUM_NEWS = "sumNews"
        const val ARG_IMPORTANT_NEWS = "hasImportantNews"
        const val ARG_CHANGE_SHARE_SCREEN = "changeShareScreen"
        const val ARG_SHARE_THETA_ENTITY = "shareThetaEntity"
        const val ARG_SHARE = "share"
        const val ARG_YAW = "yaw"
        const val ARG_PITCH = "pitch"
    }

    /**
     * Registers all result launchers here, because registerForActivityResult must be called before
     * the activity reaches STARTED. The binding has to be inflated before the nav host is looked
     * up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.appBar.toolbar)
        // The cast throws if the view with this id is not a NavHostFragment.
        navHostFragment = supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
        navController = navHostFragment.navController
        // These destinations show no Up arrow in the action bar; every other destination does.
        val topLevelDestinationIds = setOf(
            R.id.mainFragment,
            R.id.cameraAlbumFragment,
            R.id.theta360Fragment,
            R.id.settingsAppFragment
        )
        // There is no drawer layout, and the fallback reports an Up that cannot be handled as not
        // handled.
        val appBarConfiguration = AppBarConfiguration.Builder(topLevelDestinationIds)
            .setOpenableLayout(null)
            .setFallbackOnNavigateUpListener { false }
            .build()

        // On each back stack change, a top-level screen disables only the currently selected
        // bottom item so that tapping it again does nothing; any other screen enables every item
        // so the user can leave. The current screen is taken as the nav host's first child
        // fragment.
        navHostFragment.childFragmentManager.addOnBackStackChangedListener {
            val fragments = navHostFragment.childFragmentManager.fragments
            if (fragments[0] is MainFragment ||
                fragments[0] is CameraAlbumFragment ||
                fragments[0] is Theta360Fragment ||
                fragments[0] is SettingsAppFragment
            ) {
                changeEnableSelectedBottomNavigation(binding.bottomNavigationView.selectedItemId)
            } else {
                changeEnableSelectedBottomNavigation(-1)
            }
        }

        setupActionBarWithNavController(navController, appBarConfiguration)
        val bottomNavigationView = binding.bottomNavigationView
        bottomNavigationView.setupWithNavController(navController)
        // Replaces the item listener installed by setupWithNavController. Returning false leaves
        // the tapped item unselected: the album item waits for a successful connection, after
        // which the prepareTransition observer checks it and navigates. The other three items pop
        // back to an existing copy on the back stack and navigate only when none exists, so
        // repeated taps do not stack duplicates.
        bottomNavigationView.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.cameraAlbumFragment -> {
                    isCameraAlbumTransition = true
                    checkLocationPermission()
                    false
                }
                R.id.mainFragment -> {
                    if (!navController.popBackStack(R.id.mainFragment, false)) {
                        navController.navigate(R.id.mainFragment)
                    }
                    true
                }
                R.id.settingsAppFragment -> {
                    if (!navController.popBackStack(R.id.settingsAppFragment, false)) {
                        navController.navigate(R.id.settingsAppFragment)
                    }
                    true
                }
                R.id.theta360Fragment -> {
                    if (!navController.popBackStack(R.id.theta360Fragment, false)) {
                        navController.navigate(R.id.theta360Fragment)
                    }
                    true
                }
                else -> {
                    false
                }
            }
        }

        // A grant continues the pending transition. A refusal shows a toast and reports the
        // refusal to analytics.
        locationPermissionResultLauncher = registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) {
            if (it) {
                locationPermissionGranted()
            } else {
                toastRepository.showFailedToConnect()
                firebaseRepository.sendAuthOfLocation(false)
                // With no rationale due after a refusal, the system won't prompt again, so the
                // user is sent to app settings instead.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    showLocationPermissionSettingDialog()
                }
            }
        }

        // Starts the same permission and connection chain as the album item, but for shooting.
        binding.fab.setSafeClickListener {
            isShootingTransition = true
            checkLocationPermission()
            firebaseRepository.trackShutterTabTapped()
        }

        // Applies the disabled state to the item selected at startup, since no back stack change
        // has happened yet.
        changeEnableSelectedBottomNavigation(binding.bottomNavigationView.selectedItemId)
        viewModel.checkLastFirmware()

        activityResultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
        }

        // An OK result with data passes the entity id (default 0) and the thumbnail-change flag to
        // MainFragment, and the !! throws if that data carries no extras. Any other result asks
        // MainFragment to refresh instead. The album review count is saved on every return,
        // whatever the result.
        fullScreenActivityResultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            val fragment = navHostFragment.childFragmentManager.fragments[0]
            if (result.resultCode == Activity.RESULT_OK) {
                result.data?.let {
                    val thetaId = it.extras!!.getLong("thetaEntityID", 0)
                    val isChange = it.extras!!.getBoolean("isChangeThumbnail", false)
                    if (fragment is MainFragment) {
                        fragment.setPostProcessFullScreen(thetaId, isChange)
                    }
                }
            } else {
                if (fragment is MainFragment) {
                    fragment.setIsNeedRefreshView(true)
                }
            }
            sharedRepository.saveReviewCountAlbum()
        }

        // The connection type follows the pending flag, with camera checked first. Both flags are
        // then cleared, so a later return from settings triggers nothing.
        actionLocationResultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            if (isCameraAlbumTransition) {
                viewModel.isConnection(ConnectionType.CAMERA)
            } else if (isShootingTransition) {
                viewModel.isConnection(ConnectionType.SHOOTING)
            }
            isCameraAlbumTransition = false
            isShootingTransition = false
        }

        // Repeats the share decision from shareLiveData using the stored fields, but only when the
        // internet is reachable after returning from Wi-Fi settings. For example, a 1.5e9-byte
        // video with the alert enabled shows the size dialog, while a 5e8-byte video goes straight
        // to the share screen.
        actionConnectionResultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            if (!wifiRepository.isConnectedToInternet()) {
                toastRepository.showUnAvailableInternet()
            } else {
                // mime type 3 is a video; warn above 1 GiB
                if (shareThetaEntity.mimeType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    if (shareThetaEntity.fileSize > 1.0737418E9f && sharedRepository.loadShowAlertFileSizeDialog()) {
                        showAlertFileSizeDialog()
                    } else {
                        changeShareScreen()
                    }
                } else {
                    changeShareScreen()
                }
            }
        }

        // A connected camera only triggers a PREPARE connection, which the prepareTransition
        // observer handles by logging and not changing the screen. On disconnection the foreground
        // service is always stopped, but screen-specific cleanup runs only when the CL link is
        // down or no network is reported.
        viewModel.connectivityLiveData.observe(this, {
            if (it.isThetaConnected) {
                viewModel.isConnection(ConnectionType.PREPARE)
            } else {
                stopService(Intent(applicationContext, ThetaConnectionForegroundService::class.java))
                val fragment = navHostFragment.childFragmentManager.fragments[0]
                if (!ThetaObject.isConnectedCL() || it.network == null) {
                    // The first matching branch wins. Settings screens that can work over BLE keep
                    // their state while BLE is still connected. Camera-specific screens return to
                    // the settings tab.
                    when {
                        fragment is SettingCameraFragment -> {
                            toastRepository.showFailedToConnect()
                            ThetaObject.clean()
                            if (!navController.popBackStack(R.id.settingsAppFragment, false)) {
                                navController.navigate(R.id.settingsAppFragment)
                            }
                        }
                        fragment is CameraWlanPasswordFragment -> {
                            toastRepository.showFailedToConnect()
                            ThetaObject.clean()
                            if (!navController.popBackStack(R.id.settingsAppFragment, false)) {
                                navController.navigate(R.id.settingsAppFragment)
                            }
                        }
                        fragment is FirmwareInfoFragment || fragment is FirmwareDownloadFragment || fragment is ShareSignInFragment -> {
                            toastRepository.showFailedToConnect()
                            ThetaObject.clean()
                        }
                        fragment is SettingsAppFragment -> {
                            if (!ThetaObject.isConnectedBle()) {
                                toastRepository.showFailedToConnect()
                                ThetaObject.clean()
                            }
                        }
                        fragment is CameraBluetoothFragment -> {
                            if (!ThetaObject.isConnectedBle()) {
                                toastRepository.showFailedToConnect()
                                ThetaObject.clean()
                                if (!navController.popBackStack(R.id.settingsAppFragment, false)) {
                                    navController.navigate(R.id.settingsAppFragment)
                                }
                            }
                        }
                        // Setting the selected item runs the item listener above, which pops back
                        // to or navigates to mainFragment.
                        fragment !is MainFragment -> {
                            toastRepository.showFailedToConnect()
                            ThetaObject.clean()
                            binding.bottomNavigationView.selectedItemId = R.id.mainFragment
                        }
                        fragment is CameraAlbumFragment -> {
                            toastRepository.showFailedToConnect()
                            ThetaObject.clean()
                            if (!navController.popBackStack(R.id.mainFragment, false)) {
                                navController.navigate(R.id.mainFragment)
                            }
                        }
                    }
                    // Refreshes the connection state shown on these two screens after cleanup.
                    if (fragment is SettingsAppFragment) {
                        fragment.changeConnectState()
                    } else if (fragment is CameraBluetoothFragment) {
                        fragment.changeConnectionStatus()
                    }
                }
                // Runs on every disconnection, even when no cleanup branch ran.
                setBadgeVisibility()
            }
        })

        // Setting the selected item goes through the item listener, so this starts the same
        // permission and connection chain as tapping the album item.
        viewModel.cameraLiveData.observe(this, {
            binding.bottomNavigationView.selectedItemId = R.id.cameraAlbumFragment
        })

        // EventObserver hands each event to this block once. Starts the foreground service while
        // the camera is connected, then passes the event content to prepareTransition, whose
        // outcome arrives in prepareTransitionLiveData.
        viewModel.connectedLiveData.observe(
            this,
            EventObserver {
                isConnected = true

                if (viewModel.connectionErrorLiveData.value?.getContentIfNotHandled() == ConnectionError.LOCATION) {
                    gpsSnackBar?.dismiss()
                }
                val intent =
                    Intent(applicationContext, ThetaConnectionForegroundService::class.java)
                startForegroundService(intent)
                viewModel.writeFileAGps()
                viewModel.prepareTransition(it)
                setBadgeVisibility()
            }
        )

        // A LOCATION error asks the user to turn on GPS. CAMERA and FW_UPDATE open
        // SelectConnectionActivity through the launcher whose result is ignored, and SHOOTING
        // starts it directly. Other errors are ignored.
        viewModel.connectionErrorLiveData.observe(
            this,
            EventObserver {
                isConnected = false

                when (it) {
                    ConnectionError.LOCATION -> showGpsDialog()
                    ConnectionError.CAMERA -> {
                        val intent = Intent(this, SelectConnectionActivity::class.java)
                        intent.putExtra("type", ConnectionType.CAMERA)
                        activityResultLauncher.launch(intent)
                    }
                    ConnectionError.SHOOTING -> {
                        intentOf<SelectConnectionActivity> {
                            putExtra("type", ConnectionType.SHOOTING)
                            startActivity(this@MainActivity)
                        }
                    }
                    ConnectionError.FW_UPDATE -> {
                        val intent = Intent(this, SelectConnectionActivity::class.java)
                        intent.putExtra(
                            "type",
                            ConnectionType.FW_UPDATE
                        )
                        activityResultLauncher.launch(intent)
                    }
                    else -> {
                    }
                }
            }
        )

        // Result of moveShooting. A successful SHOOTING transition opens ShootingActivity and
        // finishes this activity, so the main screen is not kept behind it; a busy device and
        // other failures only show toasts.
        viewModel.moveShootingLiveData.observe(
            this,
            EventObserver {
                if (it is PrepareTransitionResult.Success) {
                    isConnected = true

                    if (viewModel.connectionErrorLiveData.value?.getContentIfNotHandled() == ConnectionError.LOCATION) {
                        gpsSnackBar?.dismiss()
                    }

                    setBadgeVisibility()

                    when (it.connectionType) {
                        ConnectionType.SHOOTING -> {
                            intentOf<ShootingActivity> {
                                startActivity(this@MainActivity)
                            }
                            finish()
                        }
                        else -> {
                        }
                    }
                } else if (it is PrepareTransitionResult.DevicedBusyError) {
                    toastRepository.showDeviceBusy()
                } else if (it is PrepareTransitionResult.Error) {
                    toastRepository.showFailedToConnect()
                }
            }
        )

        // For CAMERA, an album already on the back stack is popped to. Otherwise the album item is
        // checked by hand, because the item listener returned false for it, and then the album is
        // opened.
        viewModel.prepareTransitionLiveData.observe(
            this,
            EventObserver {
                if (it is PrepareTransitionResult.Success) {
                    when (it.connectionType) {
                        ConnectionType.PREPARE -> {
                            Timber.d("only connection, not change screen")
                        }
                        ConnectionType.CAMERA -> {
                            if (!navController.popBackStack(R.id.cameraAlbumFragment, false)) {
                                binding.bottomNavigationView.menu.findItem(R.id.cameraAlbumFragment)
                                    .isChecked = true
                                navController.navigate(R.id.cameraAlbumFragment)
                            }
                        }
                        ConnectionType.SHOOTING -> {
                            intentOf<ShootingActivity> {
                                startActivity(this@MainActivity)
                            }
                            finish()
                        }
                        else -> {
                        }
                    }
                } else if (it is PrepareTransitionResult.DevicedBusyError) {
                    toastRepository.showDeviceBusy()
                } else if (it is PrepareTransitionResult.Error) {
                    toastRepository.showFailedToConnect()
                }
            }
        )

        // Both outcomes store the share state first, because changeShareScreen or the Wi-Fi
        // settings callback reads it later.
        viewModel.shareLiveData.observe(
            this,
            EventObserver {
                if (it is ShareResult.Success) {
                    share = it.share
                    shareThetaEntity = it.thetaEntity
                    yaw = it.yaw
                    pitch = it.pitch

                    // mime type 3 is a video; warn above 1 GiB
                    if (shareThetaEntity.mimeType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                        if (shareThetaEntity.fileSize > 1.0737418E9f && sharedRepository.loadShowAlertFileSizeDialog()) {
                            showAlertFileSizeDialog()
                        } else {
                            changeShareScreen()
                        }
                    } else {
                        changeShareScreen()
                    }
                } else if (it is ShareResult.Failed) {
                    share = it.share
                    shareThetaEntity = it.thetaEntity
                    yaw = it.yaw
                    pitch = it.pitch

                    // The positive answer opens Wi-Fi settings, and the return is handled by
                    // actionConnectionResultLauncher. Registering the listener again replaces any
                    // earlier one for the same key and owner.
                    val dialog = MessageDialog.newInstance(
                        getString(R.string.text_internet_unavailable), CODE_CONFIRM_CONNECT_INTERNET, true
                    )
                    dialog.show(supportFragmentManager)
                    supportFragmentManager.setFragmentResultListener("messagePositiveKey", this) { _, bundle ->
                        if (bundle.getInt("requestCodeKey") == CODE_CONFIRM_CONNECT_INTERNET) {
                            val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
                            actionConnectionResultLauncher.launch(intent)
                        }
                    }
                }
            }
        )

        // Forwards each spinner state to the progress repository, which owns the dialog.
        viewModel.progressSpinnerLiveData.observe(
            this,
            {
                progressRepository.showProgressSpinnerDialog(supportFragmentManager, it)
            }
        )

        viewModel.pluginRunningLiveData.observe(this, {
            navController.navigate(R.id.pluginRunningFragment)
        })

        // A missing news count is passed on as 0.
        viewModel.showNewsNotification(intent.getIntExtra(ARG_SUM_NEWS, 0))
    }

    /**
     * Each one-time extra is removed after use, so a later onStart of the same activity does not
     * repeat the navigation. Several extras can fire in one pass, in the order written.
     */
    override fun onStart() {
        super.onStart()

        setBadgeVisibility()
        if (intent.getBooleanExtra(ARG_IS_CAMERA, false)) {
            navController.navigate(R.id.cameraAlbumFragment)
            intent.removeExtra(ARG_IS_CAMERA)
        }
        // Disables the settings item as if it were selected, then opens camera settings through
        // the action from the main screen.
        if (intent.getBooleanExtra(ARG_IS_CAMERA_SETTING, false)) {
            changeEnableSelectedBottomNavigation(R.id.settingsAppFragment)
            val title = getString(R.string.text_title_settings_camera)
            val action =
                MainFragmentDirections.actionNavMainFragmentToSettingCameraFragment(title, false)
            navController.navigate(action)
            intent.removeExtra(ARG_IS_CAMERA_SETTING)
        }
        if (intent.getBooleanExtra(ARG_IS_FW_UPDATE, false)) {
            changeEnableSelectedBottomNavigation(R.id.settingsAppFragment)
            // The when covers both FWFragmentType values, so the navigation target is always
            // defined.
            val navigateListId = when (fwType) {
                FWFragmentType.InfoFragment -> R.id.firmwareInfoFragment
                FWFragmentType.DownloadFragment -> R.id.firmwareDownloadFragment
            }
            // A download page opened anew (the camera was reconnected) sends the file downloaded before.
            navController.navigate(
                navigateListId, bundleOf("state" to FirmwareUpState.AFTER_DL, "savedFileName" to viewModel.firmwareFileName)
            )
            intent.removeExtra(ARG_IS_FW_UPDATE)
            intent.removeExtra("fwType")
        }
        if (intent.getBooleanExtra(ARG_IMPORTANT_NEWS, false)) {
            binding.bottomNavigationView.menu.findItem(R.id.settingsAppFragment).isChecked = true
            navController.navigate(R.id.newsFragment)
            intent.removeExtra(ARG_IMPORTANT_NEWS)
        }
        // isDesignatedComposition is true only for CURRENT_COMPOSITION, the same rule
        // changeShareScreen uses. Missing yaw and pitch default to 0.0.
        if (intent.getBooleanExtra(ARG_CHANGE_SHARE_SCREEN, false)) {
            val shareThetaEntity = intent.getParcelableExtra<ThetaEntity?>(ARG_SHARE_THETA_ENTITY)
            val share = intent.getSerializableExtra(ARG_SHARE)
            val isDesignatedComposition = share == Share.CURRENT_COMPOSITION
            val yaw = intent.getDoubleExtra(ARG_YAW, 0.0)
            val pitch = intent.getDoubleExtra(ARG_PITCH, 0.0)
            intent.removeExtra(ARG_CHANGE_SHARE_SCREEN)
            binding.bottomNavigationView.menu.findItem(R.id.settingsAppFragment).isChecked = true
            navController.navigate(
                R.id.signInFragment,
                bundleOf(
                    "thetaEntity" to shareThetaEntity,
                    ARG_SHARE to share,
                    "isDesignatedComposition" to isDesignatedComposition,
                    ARG_YAW to yaw,
                    ARG_PITCH to pitch
                )
            )
        }
        // Passes the stored share values and the url on to the web login screen unchanged, with
        // isDesignatedComposition read as a serializable extra rather than recomputed.
        if (intent.getBooleanExtra("weibo", false)) {
            val url = intent.getSerializableExtra("url")
            val shareThetaEntity =
                intent.getParcelableExtra<ThetaEntity?>("thetaEntity")
            val share = intent.getSerializableExtra(ARG_SHARE)
            val isDesignatedComposition =
                intent.getSerializableExtra("isDesignatedComposition")
            val yaw = intent.getDoubleExtra(ARG_YAW, 0.0)
            val pitch = intent.getDoubleExtra(ARG_PITCH, 0.0)
            intent.removeExtra("weibo")
            navController.navigate(
                R.id.weiboLoginWebFragment,
                bundleOf(
                    "url" to url,
                    "thetaEntity" to shareThetaEntity,
                    ARG_SHARE to share,
                    "isDesignatedComposition" to isDesignatedComposition,
                    ARG_YAW to yaw,
                    ARG_PITCH to pitch
                )
            )
        }
    }

    /**
     * Dismisses the progress dialog and the snackbar so they do not stay over a paused activity.
     */
    override fun onPause() {
        super.onPause()
        progressRepository.destroyDialog()
        gpsSnackBar?.dismiss()
    }

    /**
     * Stops the connection service before the activity is torn down.
     */
    override fun onDestroy() {
        stopService(Intent(applicationContext, ThetaConnectionForegroundService::class.java))
        super.onDestroy()
    }

    /**
     * setIntent is not called, so onStart keeps reading the original intent. When the new intent
     * has a data URI, its query parameters are routed to the share flow. Without a URI, only the
     * important-news extra is handled.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.data?.let {
            val twitterOauthVerifier = it.getQueryParameter("oauth_verifier")
            val twitterWithPersist = it.getQueryParameter("withPersist")
            val weiboCode = it.getQueryParameter("code")
            val weiboState = it.getQueryParameter("state")

            val fragment = navHostFragment.childFragmentManager.fragments[0]
            // parseBoolean returns true only for "true", ignoring case, so a missing withPersist
            // parameter skips this branch. The verifier goes to the first child of the share
            // screen only when that child is a ShareCommonProcessFragment.
            if (java.lang.Boolean.parseBoolean(twitterWithPersist) &&
                (fragment is ShareSignInFragment || fragment is ShareSettingsFragment) &&
                twitterOauthVerifier != null
            ) {
                val childFragment = fragment.childFragmentManager.fragments[0]
                if (childFragment is ShareCommonProcessFragment) {
                    childFragment.setTwitterState(twitterOauthVerifier)
                }
            }
            // The boolean tells whether a state parameter was present. For example, a URI with
            // code=abc and state=x leads to setWeiboState("abc", true), while one with only
            // code=abc leads to setWeiboState("abc", false).
            if ((fragment is WeiboLoginWebFragment || fragment is ShareSignInFragment || fragment is ShareSettingsFragment) && weiboCode != null) {
                val childFragment = fragment.childFragmentManager.fragments[0]
                if (childFragment is ShareCommonProcessFragment) {
                    if (weiboState != null) {
                        childFragment.setWeiboState(weiboCode, true)
                    } else {
                        childFragment.setWeiboState(weiboCode, false)
                    }
                }
            }
        } ?: intent?.let {
            if (it.getBooleanExtra(ARG_IMPORTANT_NEWS, false)) {
                navController.navigate(R.id.newsFragment)
                binding.bottomNavigationView.menu.findItem(R.id.settingsAppFragment).isChecked = true
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        return findNavController(R.id.navHostFragment).navigateUp()
    }

    /**
     * Opens FullscreenActivity for the tapped entity with its control frame shown and a file check
     * requested; the result comes back through fullScreenActivityResultLauncher.
     */
    override fun onAppThumbnailClick(
        thetaEntity: ThetaEntity,
        entityList: Array<ThetaEntity>
    ) {
        val intent = Intent(this, FullscreenActivity::class.java)
        intent.putExtra("thetaEntity", thetaEntity)
        intent.putExtra("isShowControlFrame", true)
        intent.putExtra("isNeedCheckFile", true)
        fullScreenActivityResultLauncher.launch(intent)
    }

    /**
     * Goes through the item listener, which pops back to or navigates to mainFragment.
     */
    override fun goToMainFragmentWithError() {
        binding.bottomNavigationView.selectedItemId = R.id.mainFragment
    }

    override fun showFab(visible: Boolean) {
        binding.fab.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Only the back key is intercepted. For screens with their own back handling, an isGoBack
     * result of true consumes the key here, and false falls through to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            when (val fragment = navHostFragment.childFragmentManager.fragments[0]) {
                is WebFragment -> {
                    if (fragment.isGoBack()) return true
                }
                is Theta360Fragment -> {
                    if (fragment.isGoBack()) return true
                }
                is FirmwareDownloadFragment -> {
                    // The firmware download screen always asks for confirmation first and returns
                    // without reaching super.onKeyDown.
                    val message = getString(R.string.text_finish_frimup_message)
                    val dialog = FirmwareDialog.newInstance("", message, FirmwareDownloadFragment.CODE_CONFIRM_REQUEST_FIRMWARE_END)
                    dialog.show(navHostFragment.childFragmentManager)
                    return false
                }
                is CameraLicenseFragment -> {
                    if (fragment.isGoBack()) return true
                }
                is WeiboLoginWebFragment -> {
                    if (fragment.isGoBack()) return true
                }
                is PluginListFragment -> {
                    // In edit mode, when the plugin list can be used, the screen switches back to
                    // the list and reloads the plugin order instead of leaving.
                    if (fragment.isEditScreen()) {
                        if (ThetaObject.canUsePluginList()) {
                            fragment.changeScreen(isChangeToEditScreen = false, isNeedGetOrderedPluginsAgain = true)
                            return false
                        }
                    }
                }
                is PluginLicenseFragment -> {
                    if (fragment.isGoBack()) return true
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Losing BLE matters only when Wi-Fi is also down. In that case the state is cleaned and the
     * user returns to the settings tab.
     */
    override fun onBleDisconnected() {
        if (!ThetaObject.isConnectedWifi()) {
            toastRepository.showFailedToConnect()
            ThetaObject.clean()
            if (!navController.popBackStack(R.id.settingsAppFragment, false)) {
                navController.navigate(R.id.settingsAppFragment)
            }
        }
    }

    override fun enableGpsProvider() {
        showGpsDialog()
    }

    /**
     * A positive answer opens the system location settings, and the return is handled by
     * actionLocationResultLauncher, which retries the connection for the pending flag.
     */
    private fun showGpsDialog() {
        val dialog = PermissionDialog.newInstance(
            CODE_CONFIRM_GPS_ON,
            getString(R.string.text_gps_dialog_message)
        )
        dialog.show(supportFragmentManager)
        supportFragmentManager.setFragmentResultListener("messagePositiveKey", this) { _, bundle ->
            if (bundle.getInt("requestCodeKey") == CODE_CONFIRM_GPS_ON) {
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                actionLocationResultLauncher.launch(intent)
            }
        }
    }

    // -1 enables every item; otherwise only the selected item is disabled
    private fun changeEnableSelectedBottomNavigation(selectItemId: Int) {
        // For example, with four items and the settings id passed in, the settings item is
        // disabled and the other three are enabled.
        val bottomNavigationView = binding.bottomNavigationView
        if (selectItemId == -1) {
            for (i in 0 until bottomNavigationView.menu.size()) {
                bottomNavigationView.menu.getItem(i).isEnabled = true
            }
        } else {
            bottomNavigationView.menu.findItem(selectItemId).isEnabled = false
            for (i in 0 until bottomNavigationView.menu.size()) {
                if (selectItemId != bottomNavigationView.menu.getItem(i).itemId) {
                    bottomNavigationView.menu.getItem(i).isEnabled = true
                }
            }
        }
    }

    /**
     * Any result under this key continues the share; the result bundle is not read.
     */
    private fun showAlertFileSizeDialog() {
        val dialog = AlertFileSizeDialog.newInstance()
        dialog.show(supportFragmentManager)
        supportFragmentManager.setFragmentResultListener("alertFileSizeResult", this) { _, _ ->
            changeShareScreen()
        }
    }

    /**
     * Chooses the share path from the stored share type and reads shareThetaEntity, yaw and pitch
     * set by the last share result. Types without a branch do nothing.
     */
    private fun changeShareScreen() {
        when (share) {
            // Without a saved access token, the user is sent to the sign-in screen with the same
            // arguments onStart uses; with a token, ShareActivity opens directly. The analytics
            // event is sent in both cases.
            Share.CURRENT_COMPOSITION, Share.NO_SSTTING_COMPOSITION -> {
                val isDesignatedComposition = share == Share.CURRENT_COMPOSITION
                val accessToken = sharedRepository.loadAccessToken()
                if (accessToken == null) {
                    binding.bottomNavigationView.menu.findItem(R.id.settingsAppFragment).isChecked =
                        true
                    navController.navigate(
                        R.id.signInFragment,
                        bundleOf(
                            "thetaEntity" to shareThetaEntity,
                            ARG_SHARE to share,
                            "isDesignatedComposition" to isDesignatedComposition,
                            ARG_YAW to yaw,
                            ARG_PITCH to pitch
                        )
                    )
                } else {
                    intentOf<ShareActivity> {
                        putExtra("thetaEntity" to shareThetaEntity)
                        putExtra("isDesignatedComposition" to isDesignatedComposition)
                        putExtra(ARG_YAW to yaw)
                        putExtra(ARG_PITCH to pitch)
                        startActivity(this@MainActivity)
                    }
                }
                firebaseRepository.sendShareImage(ActiveType.AMAZON)
            }
            // The share dialog is shown only when MainFragment is the current screen, but the
            // analytics event is sent regardless. Its kind depends on whether the type is the
            // image or the video variant.
            Share.FACEBOOK, Share.FACEBOOK_VIDEO -> {
                val fragment = navHostFragment.childFragmentManager.fragments[0]
                if (fragment is MainFragment) {
                    fragment.showFacebookDialog(shareThetaEntity)
                }
                if (share == Share.FACEBOOK) {
                    firebaseRepository.sendShareImage(ActiveType.FACEBOOK)
                } else {
                    firebaseRepository.sendShareMovie(ActiveType.FACEBOOK)
                }
            }
            Share.SHARE_IMAGE_OTHER_ -> {
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "image/*"
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(shareThetaEntity.fileUri))
                startActivity(Intent.createChooser(shareIntent, ""))
            }
            Share.YOUTUBE -> {
                // The !! throws if the share repository holds no component.
                val youtubeComponent = shareRepository.youtubeComponent!!
                intentOf<ShareActivity> {
                    putExtra("thetaEntity" to shareThetaEntity)
                    putExtra("component" to youtubeComponent)
                    startActivity(this@MainActivity)
                }
                firebaseRepository.sendShareMovie(ActiveType.YOUTUBE)
            }
            Share.OTHER -> {
                intentOf<ShareActivity> {
                    putExtra("thetaEntity" to shareThetaEntity)
                    startActivity(this@MainActivity)
                }
                firebaseRepository.trackShowShareMovie()
            }
            else -> {
            }
        }
    }

    /**
     * Sets every item to the same state. Unlike changeEnableSelectedBottomNavigation it does not
     * keep the selected item disabled, and the next back stack change applies that rule again.
     */
    override fun enableBottomNavigation(enable: Boolean) {
        val bottomView = binding.bottomNavigationView
        val bottomNavigationMenu = bottomView.menu
        for (i in 0 until bottomNavigationMenu.size()) {
            val menuItem = bottomNavigationMenu.getItem(i)
            menuItem.isEnabled = enable
        }
    }

    /**
     * getOrCreateBadge returns the same badge on later calls, so this only toggles its visibility.
     * When the settings screen is showing, it also refreshes its own firmware badge.
     */
    private fun setBadgeVisibility() {
        binding.bottomNavigationView.getOrCreateBadge(R.id.settingsAppFragment).apply {
            isVisible = sharedRepository.isLatestFirmUnder()
        }
        val fragment = navHostFragment.childFragmentManager.fragments[0]
        if (fragment is SettingsAppFragment) {
            fragment.changeFwUpdateBadgeVisibility()
        }
    }

    /**
     * With GPS on and a connection that is not BLE-only, the existing connection is reused. The
     * album opens through the view model's camera check, and shooting through moveShooting.
     * Otherwise SelectConnectionActivity opens with the matching type, and with no type extra when
     * neither flag is set.
     */
    private fun locationPermissionGranted() {
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (ThetaObject.isConnected() && !ThetaObject.isConnectedOnlyBle()) {
                if (isCameraAlbumTransition) {
                    viewModel.isConnection(ConnectionType.CAMERA)
                } else if (isShootingTransition) {
                    viewModel.moveShooting()
                }
            } else {
                intentOf<SelectConnectionActivity> {
                    if (isCameraAlbumTransition) {
                        putExtra("type", ConnectionType.CAMERA)
                    } else if (isShootingTransition) {
                        putExtra("type", ConnectionType.SHOOTING)
                    }
                    startActivity(this@MainActivity)
                }
            }
            // Both flags are cleared only on the GPS-on path. When GPS is off, they stay set so
            // the location settings callback can still tell which transition to retry.
            isShootingTransition = false
            isCameraAlbumTransition = false

            firebaseRepository.sendAuthOfLocation(true)
        } else {
            showGpsDialog()
        }
    }

    /**
     * Shown before the permission request. Being non-cancelable, it cannot be closed with back or
     * an outside tap.
     */
    private fun showLocationPermissionExplanationDialog() {
        val dialog = MessageDialog.newInstance(
            getString(R.string.text_gps_demand_permission),
            CODE_CONFIRM_GPS_ON,
            false
        )
        dialog.isCancelable = false
        dialog.show(supportFragmentManager)
        val permission = Manifest.permission.ACCESS_FINE_LOCATION
        supportFragmentManager.setFragmentResultListener("messagePositiveKey", this) { _, bundle ->
            if (bundle.getInt("requestCodeKey") == CODE_CONFIRM_GPS_ON) {
                // The permission is requested here. A refusal the system won't prompt for again
                // is handled in the result callback.
                locationPermissionResultLauncher.launch(permission)
            }
        }
    }

    /**
     * Used once the system will no longer prompt. A positive answer opens the application details
     * settings screen for the package URI written here.
     */
    private fun showLocationPermissionSettingDialog() {
        val dialog = PermissionDialog.newInstance(
            CODE_CONFIRM_GPS_ON,
            getString(R.string.text_gps_demand_permission_settings)
        )
        dialog.isCancelable = false
        dialog.show(supportFragmentManager)
        supportFragmentManager.setFragmentResultListener("messagePositiveKey", this) { _, bundle ->
            if (bundle.getInt("requestCodeKey") == CODE_CONFIRM_GPS_ON) {
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                val uri = Uri.parse("package:cn.galvitro")
                intent.data = uri
                startActivity(intent)
            }
        }
    }

    /**
     * When already granted, it continues straight away. Otherwise it explains first, and the
     * permission is requested only after the user confirms.
     */
    private fun checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            locationPermissionGranted()
        } else {
            showLocationPermissionExplanationDialog()
        }
    }
}
