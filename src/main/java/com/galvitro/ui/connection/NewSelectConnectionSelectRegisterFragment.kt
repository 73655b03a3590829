/*
 * Starts camera registration over Bluetooth Low Energy, or navigates to another registration
 * screen. A tap first checks the Android 12+ Bluetooth scan and connect permissions.
 * wlanAutoConnect then checks the phone's Bluetooth and Wi-Fi and either reads the camera's power
 * or starts a BLE scan. From there each step is driven by view-model LiveData events: camera
 * power, waking a sleeping camera, second authentication, the app connection confirmation, Wi-Fi
 * info, optionally turning the camera's access point on, and joining its network by SSID. Failures
 * end in a toast, the Bluetooth failure dialog or a Wi-Fi snackbar.
 */
package com.galvitro.ui.connection

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResultListener
import androidx.navigation.fragment.findNavController
import com.google.android.material.snackbar.Snackbar
import com.galvitro.R
import com.galvitro.common.event.EventObserver
import com.galvitro.common.results.ConnectBleResult
import com.galvitro.common.results.GetWlanInfoResult
import com.galvitro.databinding.FragmentNewSelectConnectionSelectRegisterBinding
import com.galvitro.di.repository.BleRepository
import com.galvitro.di.repository.ProgressRepository
import com.galvitro.di.repository.SharedRepository
import com.galvitro.di.repository.ToastRepository
import com.galvitro.di.repository.UrlRepository
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.values.AppConnectionConfirmation
import com.galvitro.thetalibrary.values.AppConnectionConfirmationStatus
import com.galvitro.thetalibrary.values.CameraPower
import com.galvitro.thetalibrary.values.WlanPower
import com.galvitro.ui.dialog.AppConnectionConfirmationDialog
import com.galvitro.ui.dialog.FailedBluetoothDialog
import com.galvitro.ui.dialog.MessageDialog
import com.galvitro.ui.dialog.PermissionDialog
import com.galvitro.values.RegisterCameraType
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import timber.log.Timber

@AndroidEntryPoint
class NewSelectConnectionSelectRegisterFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; the delayed callbacks check it so they
     * do nothing once the view is gone.
     */
    private var _binding: FragmentNewSelectConnectionSelectRegisterBinding? = null
    /**
     * Throws NullPointerException if read outside that window.
     */
    private val binding get() = _binding!!

    /**
     * Assigned in onViewCreated, so wlanAutoConnect and the permission helpers must not run before
     * it.
     */
    private lateinit var actionR40ResultLauncher: ActivityResultLauncher<Intent>
    private lateinit var bluetoothPermissionResultLauncher: ActivityResultLauncher<Array<String>>
    private lateinit var actionAppSettingsResultLauncher: ActivityResultLauncher<Intent>

    /**
     * Scoped to the activity, so its state and LiveData outlive this fragment's view and are
     * shared with other fragments of the same activity.
     */
    private val viewModel by activityViewModels<SelectConnectionViewModel>()

    /**
     * Holds the most recent Wi-Fi snackbar; each showWlanSnackBar call replaces it.
     */
    private var wlanSnackBar: Snackbar? = null
    /**
     * Set when appConnectionLiveData reports true, so the notification observer can dismiss that
     * dialog; null before then.
     */
    private var appConnectionConfirmationDialog: AppConnectionConfirmationDialog? = null
    /**
     * Holds the SSID between asking the camera to turn its access point on and the delayed join;
     * wlanAutoConnect clears it so a value from an earlier attempt is never joined.
     */
    internal var wlanPowerOnTargetSsid: String? = null

    @Inject
    lateinit var wifiManager: WifiManager

    @Inject
    lateinit var urlRepository: UrlRepository

    @Inject
    lateinit var bleRepository: BleRepository

    @Inject
    lateinit var progressRepository: ProgressRepository

    @Inject
    lateinit var toastRepository: ToastRepository

    @Inject
    lateinit var sharedRepository: SharedRepository

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _binding =
            FragmentNewSelectConnectionSelectRegisterBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.registerXLinear.setOnClickListener {
            // The registration type is stored before the permission check, so it is saved even if
            // the permissions are then refused.
            sharedRepository.saveRegisterCameraType(RegisterCameraType.VIA_BLE)
            checkBluetoothPermission()
        }

        binding.registerOtherText.setOnClickListener {
            findNavController().navigate(R.id.action_select_register_to_register)
        }

        // Handles the system enable-Bluetooth prompt: on OK the flow restarts after
        // WLAN_ON_PERIOD, and on cancel it only logs.
        actionR40ResultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                if (it.resultCode == Activity.RESULT_OK) {
                    Handler(Looper.getMainLooper()).postDelayed({
                        // Skips the retry if the view was destroyed during the delay.
                        if (_binding == null) return@postDelayed
                        wlanAutoConnect()
                    }, SelectConnectionViewModel.WLAN_ON_PERIOD)
                    return@registerForActivityResult
                }
                Timber.d("Bluetooth cancel")
            }

        actionAppSettingsResultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                // Below Android 12 the runtime Bluetooth permissions do not exist, so nothing is
                // retried; otherwise the flow resumes only if both permissions are now granted.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    return@registerForActivityResult
                }
                for (permission in PERMISSIONS_BLUETOOTH) {
                    if (ContextCompat.checkSelfPermission(
                            requireContext(),
                            permission
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        return@registerForActivityResult
                    }
                }
                wlanAutoConnect()
            }

        bluetoothPermissionResultLauncher =
            registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result: Map<String, @JvmSuppressWildcards Boolean> ->
                sharedRepository.saveIsRequestBluetoothPermission()
                // Continues if at least one permission was granted; for example, SCAN granted and
                // CONNECT denied still calls wlanAutoConnect.
                if (result.containsValue(true)) {
                    wlanAutoConnect()
                }
            }

        viewModel.connectBleLiveData.observe(
            viewLifecycleOwner,
            EventObserver {
                when (it) {
                    // Once the BLE link is up, the next step is reading the camera's power state.
                    ConnectBleResult.Connected -> {
                        viewModel.getCameraPower()
                    }

                    ConnectBleResult.FailedToFindService -> {
                        toastRepository.showFailedToFindService()
                    }

                    ConnectBleResult.FailedToConnectBle -> {
                        val dialog = FailedBluetoothDialog.newInstance()
                        dialog.show(parentFragmentManager)
                    }
                }
            }
        )

        viewModel.cameraPowerLiveData.observe(
            viewLifecycleOwner,
            EventObserver {
                // ON goes straight to second authentication, and SLEEP asks the camera to wake and
                // waits for setCameraPowerLiveData. Any other state drops the BLE link and reports
                // failure.
                when (it) {
                    CameraPower.ON -> {
                        viewModel.checkSecondAuthBluetooth()
                    }

                    CameraPower.SLEEP -> {
                        viewModel.setCameraPowerOn(true)
                    }

                    else -> {
                        bleRepository.disconnect()
                        toastRepository.showFailedToConnect()
                        return@EventObserver
                    }
                }
            }
        )

        viewModel.setCameraPowerLiveData.observe(
            viewLifecycleOwner,
            EventObserver {
                // A successful wake continues exactly as the ON case does.
                if (it) {
                    viewModel.checkSecondAuthBluetooth()
                } else {
                    toastRepository.showFailedToConnect()
                }
            }
        )

        viewModel.getWlanInfoLiveData.observe(
            viewLifecycleOwner,
            EventObserver {
                when (it) {
                    is GetWlanInfoResult.ConnectCamera -> {
                        // If the camera's access point is off, the SSID is kept and AP_ON is
                        // requested; the join then happens in the setWlanPowerLiveData observer.
                        // Otherwise the network is joined at once.
                        if (it.isNeedWlanPowerOn) {
                            wlanPowerOnTargetSsid = it.ssid
                            viewModel.setWlanPower(WlanPower.AP_ON)
                        } else {
                            connectCamera(it.ssid)
                        }
                    }

                    is GetWlanInfoResult.Failed -> {
                        bleRepository.disconnect()
                        toastRepository.showFailedToConnect()
                    }

                    else -> {
                        // Other results are ignored.
                        return@EventObserver
                    }
                }
            }
        )

        viewModel.setWlanPowerLiveData.observe(
            viewLifecycleOwner,
            EventObserver {
                if (it) {
                    // Waits WLAN_ON_PERIOD after the access point is switched on before joining.
                    // If wlanAutoConnect ran during the delay, the SSID is null and no join
                    // happens.
                    Handler(Looper.getMainLooper()).postDelayed({
                        if (_binding == null) return@postDelayed
                        wlanPowerOnTargetSsid?.let { ssid ->
                            connectCamera(ssid)
                        }
                    }, SelectConnectionViewModel.WLAN_ON_PERIOD)
                } else {
                    toastRepository.showFailedToConnect()
                }
            }
        )

        viewModel.getAppConnectionConfirmationStatusLiveData.observe(
            viewLifecycleOwner,
            EventObserver { status ->
                when (status) {
                    // IDLE and NOT_ACCEPT both send DISPLAYING so the camera shows its
                    // confirmation prompt; ACCEPT skips straight to reading Wi-Fi info.
                    AppConnectionConfirmationStatus.IDLE -> {
                        viewModel.sendAppConnectionConfirmation(AppConnectionConfirmation.DISPLAYING)
                    }

                    AppConnectionConfirmationStatus.ACCEPT -> {
                        viewModel.getWlanInfo()
                    }

                    AppConnectionConfirmationStatus.NOT_ACCEPT -> {
                        viewModel.sendAppConnectionConfirmation(AppConnectionConfirmation.DISPLAYING)
                    }

                    else -> {
                        return@EventObserver
                    }
                }
            }
        )

        viewModel.appConnectionLiveData.observe(
            viewLifecycleOwner,
            EventObserver {
                if (it) {
                    // The dialog is shown and the current status is polled at once, so the answer
                    // can arrive through either the polled status observer or the notification
                    // observer below.
                    appConnectionConfirmationDialog = AppConnectionConfirmationDialog.newInstance()
                    appConnectionConfirmationDialog?.show(parentFragmentManager)
                    viewModel.getAppConnectionConfirmationStatus()
                } else {
                    val dialog = FailedBluetoothDialog.newInstance()
                    dialog.show(parentFragmentManager)
                }
            }
        )

        viewModel.notificationAppConnectionConfirmationStatusLiveData.observe(
            viewLifecycleOwner,
            EventObserver { status ->
                when (status) {
                    // A notified answer closes the dialog either way; only ACCEPT continues the
                    // flow.
                    AppConnectionConfirmationStatus.ACCEPT -> {
                        appConnectionConfirmationDialog?.dismiss()
                        viewModel.getWlanInfo()
                    }

                    AppConnectionConfirmationStatus.NOT_ACCEPT -> {
                        appConnectionConfirmationDialog?.dismiss()
                        toastRepository.showFailedToConnect()
                    }

                    else -> {
                        return@EventObserver
                    }
                }
            }
        )

        viewModel.secondAuthFailedLiveData.observe(viewLifecycleOwner, EventObserver {
            // A second-authentication failure reuses the Bluetooth failure dialog, so its buttons
            // are handled by the failedBluetoothResultKey listener below.
            val dialog = FailedBluetoothDialog.newInstance()
            dialog.show(parentFragmentManager)
        })

        // 0: retry, 1: open the help page, 2: register another way
        setFragmentResultListener("failedBluetoothResultKey") { _, bundle ->
            when (bundle.getInt("failedBluetoothRequestCodeKey")) {
                FailedBluetoothDialog.RESULT_CODE_RETRY -> {
                    // Retry restarts from the Bluetooth and Wi-Fi checks without re-checking
                    // permissions.
                    wlanAutoConnect()
                }

                FailedBluetoothDialog.RESULT_CODE_CHECK -> {
                    val openUrlIntent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(urlRepository.getFailedBluetoothCheckUrl(requireContext()))
                    )
                    startActivity(openUrlIntent)
                }

                FailedBluetoothDialog.RESULT_CODE_REGISTER -> {
                    findNavController().navigate(
                        R.id.action_select_register_to_register
                    )
                }
            }
        }

        setFragmentResultListener("appConnectionConfirmationPositiveKey") { _, bundle ->
            val requestCode = bundle.getBoolean("requestCodeKey")
            // A true value leaves the camera as it is; false sends IDLE to the camera.
            if (requestCode) {
                // do nothing
            } else {
                viewModel.sendAppConnectionConfirmation(AppConnectionConfirmation.IDLE)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view so it is not held after destruction; pending delayed callbacks see
        // null and stop.
        _binding = null
    }

    /**
     * Checks run in this order: phone Bluetooth, then phone Wi-Fi, then reuse of an existing BLE
     * link or a new scan. For example, with Bluetooth on and Wi-Fi off, only the snackbar appears
     * and no BLE work starts.
     */
    internal fun wlanAutoConnect() {
        wlanPowerOnTargetSsid = null
        if (bleRepository.checkPhoneBluetoothPower()) {
            if (wifiManager.isWifiEnabled) {
                if (ThetaObject.isConnectedBle()) {
                    viewModel.getCameraPower()
                } else {
                    viewModel.startScanBle(false)
                }
            } else {
                showWlanSnackBar()
            }
        } else {
            val enableBluetoothIntent =
                Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            actionR40ResultLauncher.launch(enableBluetoothIntent)
        }
    }

    internal fun connectCamera(ssid: String) {
        // Wi-Fi is checked again because the user can switch it off between the first check and
        // the join.
        if (wifiManager.isWifiEnabled) {
            viewModel.enableNetwork(ssid)
        } else {
            showWlanSnackBar()
        }
    }

    /**
     * The action opens the system Wi-Fi settings with plain startActivity, so nothing in this
     * fragment resumes the flow when the user returns.
     */
    private fun showWlanSnackBar() {
        wlanSnackBar = Snackbar.make(
            binding.constraintLayout,
            requireContext().getString(R.string.text_enable_wifi),
            Snackbar.LENGTH_LONG
        ).setAction(requireContext().getString(R.string.text_connection_status_wifi)) {
            startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
        }
        wlanSnackBar?.show()
    }

    private fun showBluetoothPermissionExplanationDialog() {
        // setFragmentResultListener replaces any earlier listener for the same key, so whichever
        // of this method or showBluetoothPermissionSettingDialog ran last handles
        // messagePositiveKey.
        setFragmentResultListener("messagePositiveKey") { _, bundle ->
            when (bundle.getInt("requestCodeKey")) {
                REQUEST_BLUETOOTH_PERMISSION -> {
                    // If the system would show a rationale for both permissions, the request is
                    // made again. If no request was ever made, it is the first request. Otherwise,
                    // for example after both were permanently denied with the flag already saved,
                    // the user is sent to app settings.
                    if (PERMISSIONS_BLUETOOTH.all {
                            shouldShowRequestPermissionRationale(it)
                        }) {
                        bluetoothPermissionResultLauncher.launch(PERMISSIONS_BLUETOOTH)
                    } else if (!sharedRepository.loadIsRequestBluetoothPermission()) {
                        bluetoothPermissionResultLauncher.launch(PERMISSIONS_BLUETOOTH)
                    } else {
                        showBluetoothPermissionSettingDialog()
                    }
                }
            }
        }
        val message = getString(R.string.text_bluetooth_demand_permission)
        val messageDialog = MessageDialog.newInstance(
            message,
            REQUEST_BLUETOOTH_PERMISSION,
            false
        )
        // Not cancelable, so the user can only leave through the dialog's buttons.
        messageDialog.isCancelable = false
        messageDialog.show(parentFragmentManager)
    }

    private fun showBluetoothPermissionSettingDialog() {
        setFragmentResultListener("messagePositiveKey") { _, bundle ->
            when (bundle.getInt("requestCodeKey")) {
                REQUEST_BLUETOOTH_PERMISSION -> {
                    // Opens the system app-details page for the package named in the URI; on
                    // return, actionAppSettingsResultLauncher rechecks the permissions.
                    val intent = Intent().apply {
                        action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        data = Uri.parse("package:cn.galvitro")
                    }
                    actionAppSettingsResultLauncher.launch(intent)
                }
            }
        }
        val message = getString(R.string.text_bluetooth_demand_permission_settings)
        val messageDialog = PermissionDialog.newInstance(REQUEST_BLUETOOTH_PERMISSION, message)
        messageDialog.isCancelable = false
        messageDialog.show(parentFragmentManager)
    }

    private fun checkBluetoothPermission() {
        // On Android 12 and later, the first missing permission shows the explanation dialog and
        // stops. Earlier versions need no runtime Bluetooth permission and go straight on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            for (permission in PERMISSIONS_BLUETOOTH) {
                if (ContextCompat.checkSelfPermission(
                        requireContext(),
                        permission
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    showBluetoothPermissionExplanationDialog()
                    return
                }
            }
            wlanAutoConnect()
        } else {
            wlanAutoConnect()
        }
    }

    companion object {
        /**
         * Request code given to both permission dialogs and matched in the messagePositiveKey
         * listener.
         */
        private const val REQUEST_BLUETOOTH_PERMISSION = 10
        /**
         * Runtime permissions added in Android 12 for scanning and connecting; they are only
         * checked when SDK_INT is at least S.
         */
        private val PERMISSIONS_BLUETOOTH = arrayOf(
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT
        )
    }
}
