/*
 * Runs the splash screen: it shows the splash fragment, asks in turn for Bluetooth and location
 * permissions, then opens the shooting screen, the connection-selection screen or the main screen.
 * onStart asks the view model to check migration. Its result starts the permission chain:
 * checkBluetoothPermission, then checkLocationPermission, then locationPermissionGranted or the
 * denial branch of the location launcher. Most view-model events and permission outcomes delay
 * navigation by WAITE_TIME and then call finish(), so the splash never stays on the back stack;
 * the plugin-running event is the one exception.
 */
package com.galvitro.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.commitNow
import com.skydoves.bundler.intentOf
import com.galvitro.R
import com.galvitro.common.event.EventObserver
import com.galvitro.databinding.ActivitySplashBinding
import com.galvitro.di.repository.DisconnectRepository
import com.galvitro.di.repository.FirebaseRepository
import com.galvitro.di.repository.SharedRepository
import com.galvitro.di.repository.WifiRepository
import com.galvitro.service.BleAutoConnectionService
import com.galvitro.service.ThetaConnectionForegroundService
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.values.ConnectWifiStatus
import com.galvitro.thetalibrary.values.DisconnectStatus
import com.galvitro.ui.dialog.MessageDialog
import com.galvitro.ui.splash.SplashFragment
import com.galvitro.ui.splash.SplashViewModel
import com.galvitro.values.ConnectionType
import dagger.hilt.android.AndroidEntryPoint
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Injected repositories supply stored flags, Wi-Fi state and analytics calls; the two permission
 * launchers are created in onCreate because result launchers must be registered before the
 * activity reaches STARTED.
 */
@AndroidEntryPoint
class SplashActivity : AppCompatActivity() {
    @Inject lateinit var disconnectRepository: DisconnectRepository
    @Inject lateinit var firebaseRepository: FirebaseRepository
    @Inject lateinit var wifiRepository: WifiRepository
    @Inject lateinit var sharedRepository: SharedRepository
    private val viewModel: SplashViewModel by viewModels()
    private lateinit var binding: ActivitySplashBinding
    private lateinit var locationPermissionResultLauncher: ActivityResultLauncher<String>
    private lateinit var bluetoothPermissionResultLauncher: ActivityResultLauncher<Array<String>>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // On recreation the fragment manager restores the existing fragment, so the splash
        // fragment is added only on first creation to avoid a duplicate; commitNow applies the
        // change at once.
        if (savedInstanceState == null) {
            supportFragmentManager.commitNow(allowStateLoss = true) {
                replace(R.id.container, SplashFragment.newInstance())
            }
        }

        // On this event the connection foreground service is started and the view model is asked
        // to prepare the transition to the shooting screen.
        viewModel.connectedLiveData.observe(this) {
            startForegroundService(
                Intent(
                    applicationContext,
                    ThetaConnectionForegroundService::class.java
                )
            )
            viewModel.prepareTransition()
        }

        // Each of these navigation observers waits 1000 ms on the main looper before starting the
        // next screen and finishing this one.
        viewModel.prepareTransitionLiveData.observe(this, EventObserver {
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                intentOf<ShootingActivity> {
                    startActivity(this@SplashActivity)
                }
                finish()
            }, WAITE_TIME)
        })

        viewModel.notRegisteredLiveData.observe(this, EventObserver {
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                intentOf<SelectConnectionActivity> {
                    putExtra("type" to ConnectionType.SHOOTING)
                    // The value carried by the not-registered event is forwarded as the SSID
                    // extra.
                    putExtra("ssid" to it)
                    startActivity(this@SplashActivity)
                }
                finish()
            }, WAITE_TIME)
        })

        viewModel.recentNewsLiveData.observe(this) {
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                intentOf<MainActivity> {
                    putExtra("hasImportantNews" to it.hasImportantNews)
                    putExtra("sumNews" to it.recentNewsSum)
                    startActivity(this@SplashActivity)
                }
                finish()
            }, WAITE_TIME)
        }

        // Migration completion picks the first permission step: a stored BLE device or the
        // always-send-GPS setting routes through the Bluetooth check, which still ends in the
        // location check.
        viewModel.migrationLiveData.observe(this) {
            if (sharedRepository.loadBleDeviceInfo().isNotEmpty()
                || sharedRepository.loadAlwaysSendGps()
            ) {
                checkBluetoothPermission()
            } else {
                checkLocationPermission()
            }
        }

        // When a plugin is running, MainActivity opens immediately, with no delay and no news
        // extras.
        viewModel.pluginRunningLiveData.observe(this) {
            intentOf<MainActivity> {
                startActivity(this@SplashActivity)
            }
            finish()
        }

        viewModel.checkNews()
        viewModel.getAGpsInfo()

        // On a location denial, MainActivity still opens after the delay with the current
        // recent-news summary, and the refusal is reported to the Firebase repository.
        locationPermissionResultLauncher =
            registerForActivityResult(ActivityResultContracts.RequestPermission()) { allow ->
                if (allow) {
                    locationPermissionGranted()
                } else {
                    Handler(Looper.getMainLooper()).postDelayed({
                        val recentNews = viewModel.getRecentNews()
                        intentOf<MainActivity> {
                            putExtra("hasImportantNews" to recentNews.hasImportantNews)
                            putExtra("sumNews" to recentNews.recentNewsSum)
                            startActivity(this@SplashActivity)
                        }
                        finish()
                        firebaseRepository.sendAuthOfLocation(false)
                    }, WAITE_TIME)
                }
            }

        // The grant results are ignored: the flag that a request was made is saved either way and
        // the flow moves on to location, so later launches skip the Bluetooth dialog.
        bluetoothPermissionResultLauncher =
            registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
                sharedRepository.saveIsRequestBluetoothPermission()
                checkLocationPermission()
            }
    }

    override fun onStart() {
        super.onStart()

        // Runs on every start, so returning to the activity can trigger the migration check and
        // the permission chain again.
        viewModel.checkMigrate()
    }

    /**
     * Called only once fine location is granted, either already held or just allowed.
     */
    private fun locationPermissionGranted() {
        if (sharedRepository.loadAlwaysSendGps()) {
            startForegroundService(Intent(this, BleAutoConnectionService::class.java))
        }

        // If the phone is on a THETA Wi-Fi network, the status is set before branching:
        // PTPIP_CONNECTED when ThetaObject.isV1() is true, otherwise CONNECTED.
        if (wifiRepository.isConnectingTheta()) {
            ThetaObject.setConnectWifiStatus(if (ThetaObject.isV1()) {
                ConnectWifiStatus.PTPIP_CONNECTED
            } else {
                ConnectWifiStatus.CONNECTED
            })
            // A registered camera triggers the connection request for shooting and stores the
            // connection record for its SSID; an unregistered one sends the user to select a
            // connection for that SSID.
            if (wifiRepository.isConnectingRegisteredTheta()) {
                viewModel.isConnection(ConnectionType.SHOOTING)
                sharedRepository.saveConnectedThetaDate(wifiRepository.getSsid())
            } else {
                Handler(Looper.getMainLooper()).postDelayed({
                    intentOf<SelectConnectionActivity> {
                        putExtra("type" to ConnectionType.SHOOTING)
                        putExtra("ssid" to wifiRepository.getSsid())
                        startActivity(this@SplashActivity)
                    }
                    finish()
                }, WAITE_TIME)
            }
        } else {
            // Without a THETA Wi-Fi connection, a Wi-Fi disconnect is recorded and MainActivity
            // opens with the news summary.
            disconnectRepository.disconnected(DisconnectStatus.WIFI)
            Handler(Looper.getMainLooper()).postDelayed({
                val recentNews = viewModel.getRecentNews()
                intentOf<MainActivity> {
                    putExtra("hasImportantNews" to recentNews.hasImportantNews)
                    putExtra("sumNews" to recentNews.recentNewsSum)
                    startActivity(this@SplashActivity)
                }
                finish()
            }, WAITE_TIME)

        }
        // Runs synchronously in every granted path, before any delayed navigation fires.
        firebaseRepository.sendAuthOfLocation(true)
    }

    /**
     * There are four outcomes. If the permission is already held, the flow continues directly. If
     * the system says a rationale should be shown, the explanation dialog appears before each
     * request. If the explanation flag is already saved, the request is launched directly.
     * Otherwise the explanation is shown once and the flag is saved when it is confirmed.
     */
    private fun checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            locationPermissionGranted()
        } else if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
            val message = getString(R.string.text_gps_demand_permission)
            // The dialog cannot be dismissed, so the user must press the positive button for the
            // flow to continue.
            val dialog = MessageDialog.newInstance(message, CODE_CONFIRM_GPS_ON, false)
            dialog.isCancelable = false
            dialog.show(supportFragmentManager)
            // Only one fragment-result listener is kept per key, so this replaces any earlier
            // "messagePositiveKey" listener; it is tied to this activity's lifecycle.
            supportFragmentManager.setFragmentResultListener(
                "messagePositiveKey",
                this
            ) { _, _ ->
                locationPermissionResultLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
            }
        } else if (sharedRepository.loadIsPermissionExplanation()) {
            locationPermissionResultLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
        } else {
            val message = getString(R.string.text_gps_demand_permission)
            val dialog = MessageDialog.newInstance(message, CODE_CONFIRM_GPS_ON, false)
            dialog.isCancelable = false
            dialog.show(supportFragmentManager)
            supportFragmentManager.setFragmentResultListener(
                "messagePositiveKey",
                this
            ) { _, _ ->
                sharedRepository.saveIsPermissionExplanation()
                locationPermissionResultLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
            }
        }
    }

    /**
     * The listener is registered before the dialog is shown, and it launches the request only when
     * the result bundle carries the Bluetooth request code (11).
     */
    private fun showBluetoothPermissionExplanationDialog() {
        supportFragmentManager.setFragmentResultListener(
            "messagePositiveKey",
            this
        ) { _, bundle ->
            val requestCode = bundle.getInt("requestCodeKey")

            if (requestCode == CODE_CONFIRM_BLUETOOTH_PERMISSION) {
                bluetoothPermissionResultLauncher.launch(PERMISSIONS_BLUETOOTH)
            }
        }

        val message = getString(R.string.text_bluetooth_demand_permission_already)
        val dialog = MessageDialog.newInstance(message, CODE_CONFIRM_BLUETOOTH_PERMISSION, false)
        dialog.isCancelable = false
        dialog.show(supportFragmentManager)
    }

    private fun checkBluetoothPermission() {
        // BLUETOOTH_SCAN and BLUETOOTH_CONNECT are runtime permissions only from Android 12 (API
        // 31); older versions go straight to the location check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            var hasPermission = true

            // The result is ANDed across both permissions. For example, SCAN granted and CONNECT
            // denied gives false, and once it is false it cannot become true again.
            PERMISSIONS_BLUETOOTH.forEach {
                hasPermission =
                    hasPermission && ContextCompat.checkSelfPermission(
                        applicationContext,
                        it
                    ) == PackageManager.PERMISSION_GRANTED
            }

            if (hasPermission) {
                checkLocationPermission()
            } else if (sharedRepository.loadIsRequestBluetoothPermission()) {
                checkLocationPermission()
            } else {
                showBluetoothPermissionExplanationDialog()
            }
        } else {
            checkLocationPermission()
        }
    }

    companion object {
        /**
         * Request codes passed to MessageDialog; only the Bluetooth code is read back from the
         * result bundle.
         */
        private const val CODE_CONFIRM_GPS_ON = 10
        private const val CODE_CONFIRM_BLUETOOTH_PERMISSION = 11
        // Delay before leaving the splash screen, in milliseconds
        private val WAITE_TIME =
            TimeUnit.MILLISECONDS.convert(1L, TimeUnit.SECONDS)
        /**
         * The permission set requested and checked as a group on Android 12 and above.
         */
        private val PERMISSIONS_BLUETOOTH = arrayOf(
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT
        )
    }

}
