/*
 * Shows one saved camera on a page of the connection pager and runs the ways to connect to it:
 * joining the camera's Wi‑Fi access point (automatically over Bluetooth Low Energy when the model
 * allows it, otherwise by handing the SSID to the parent), a BLE connection, a CL connection to a
 * service found by network service discovery, and deleting the saved entry. Button clicks check
 * Bluetooth permissions and the phone's radios, then call SelectConnectionViewModel. Its LiveData
 * events are observed here, and each one starts the next step: BLE connect, camera power query,
 * power on or second authentication, WLAN info, WLAN power on, and finally the SSID goes to the
 * parent. Dialog answers come back through string-keyed fragment result listeners. The parent
 * fragment gets outcomes through OnListener. The result launchers are assigned at the end of
 * onViewCreated and are only used from lambdas that run later.
 */
package com.galvitro.ui.connection

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.net.nsd.NsdServiceInfo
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
import androidx.core.os.postDelayed
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.google.android.material.snackbar.Snackbar
import com.skydoves.bundler.bundleNonNull
import com.skydoves.bundler.intentOf
import com.galvitro.R
import com.galvitro.common.event.EventObserver
import com.galvitro.common.results.ConnectBleResult
import com.galvitro.common.results.GetWlanInfoResult
import com.galvitro.common.utils.SelectConnectionUtil
import com.galvitro.databinding.FragmentNewSelectConnectionConnectBinding
import com.galvitro.di.repository.BleRepository
import com.galvitro.di.repository.FirebaseRepository
import com.galvitro.di.repository.ProgressRepository
import com.galvitro.di.repository.SharedRepository
import com.galvitro.di.repository.ToastRepository
import com.galvitro.di.repository.UrlRepository
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.objects.ConnectInfo
import com.galvitro.thetalibrary.values.AppConnectionConfirmation
import com.galvitro.thetalibrary.values.AppConnectionConfirmationStatus
import com.galvitro.thetalibrary.values.CameraPower
import com.galvitro.thetalibrary.values.ConnectWifiStatus
import com.galvitro.thetalibrary.values.WlanPower
import com.galvitro.thetalibrary.values.theta.ThetaModel
import com.galvitro.ui.SelectConnectionActivity
import com.galvitro.ui.dialog.AppConnectionConfirmationDialog
import com.galvitro.ui.dialog.DeleteDialog
import com.galvitro.ui.dialog.DigestAuthenticationDialog
import com.galvitro.ui.dialog.FailedBluetoothDialog
import com.galvitro.ui.dialog.MessageDialog
import com.galvitro.ui.dialog.MessageLinkDialog
import com.galvitro.ui.dialog.NsdServiceInfoListDialog
import com.galvitro.ui.dialog.PermissionDialog
import com.galvitro.values.ConnectionType
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import timber.log.Timber

@AndroidEntryPoint
class NewSelectConnectionConnectFragment : Hilt_NewSelectConnectionConnectFragment() {

    /**
     * Backing field for the view binding. It is non-null only between onCreateView and
     * onDestroyView.
     */
    private var _binding: FragmentNewSelectConnectionConnectBinding? = null
    /**
     * Throws if read outside the view's lifetime. The delayed callback in actionR40ResultLauncher
     * checks _binding directly for this reason.
     */
    private val binding get() = _binding!!

    /**
     * Fragment-scoped view model. All connection steps go through it, and this fragment observes
     * its LiveData to chain them.
     */
    internal val viewModel: SelectConnectionViewModel by viewModels()

    /**
     * Camera entry read from the ARG_INFO argument that newInstance puts in. Its ssid drives the
     * model lookup, the serial number and every connect call.
     */
    internal val connectInfo: ConnectInfo by bundleNonNull(ARG_INFO)

    @Inject
    lateinit var bleRepository: BleRepository

    @Inject
    lateinit var firebaseRepository: FirebaseRepository

    @Inject
    lateinit var progressRepository: ProgressRepository

    @Inject
    lateinit var sharedRepository: SharedRepository

    @Inject
    lateinit var toastRepository: ToastRepository

    @Inject
    lateinit var urlRepository: UrlRepository

    @Inject
    lateinit var wifiManager: WifiManager

    /**
     * Callbacks to the parent fragment. onAttach only wires them when the parent implements this
     * interface.
     */
    interface OnListener {
        fun onConnectCamera(ssid: String)
        fun onClickFaq(url: String)
        /**
         * The Boolean is true for CL connections (NSD resolve or digest auth) and false for the
         * plain BLE path where the camera is already on.
         */
        fun isConnection(connectionType: ConnectionType, isCL: Boolean)
    }

    /**
     * Null when the parent does not implement OnListener or after onDetach. Every call site uses
     * ?. so those cases do nothing.
     */
    internal var onListener: OnListener? = null

    /**
     * Set in onViewCreated from connectInfo.ssid. Any read before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var thetaModel: ThetaModel

    /**
     * Read from urlRepository in onCreate. It is used as the link of the "failed to find" dialog
     * when service discovery returns nothing.
     */
    private lateinit var faqUrl: String

    /**
     * The NSD service the user picked. It is written by the "nsdServiceInfoRequestKey" listener
     * before resolveService is called. The resolve observer reads it back with !!, so that order
     * must hold.
     */
    private var nsdServiceInfo: NsdServiceInfo? = null

    private var wlanSnackBar: Snackbar? = null

    /**
     * Kept so the status notification observer can dismiss the confirmation dialog on ACCEPT or
     * NOT_ACCEPT.
     */
    private var appConnectionConfirmationDialog: AppConnectionConfirmationDialog? = null

    // Register launcher
    private lateinit var bleConnectBluetoothPermissionResultLauncher: ActivityResultLauncher<Array<String>>
    /**
     * Requests the Bluetooth permissions for the WLAN auto-connect path. It runs wlanAutoConnect
     * when at least one is granted.
     */
    private lateinit var wlanConnectBluetoothPermissionResultLauncher: ActivityResultLauncher<Array<String>>
    /**
     * Bluetooth-enable request for the BLE path. It starts a scan only if the phone's Bluetooth is
     * on afterwards.
     */
    private lateinit var actionBluetoothResultLauncher: ActivityResultLauncher<Intent>
    /**
     * Opens app settings for the BLE path. On return it re-checks both permissions and runs
     * bleConnect if all are granted.
     */
    private lateinit var actionBleAppSettingsResultLauncher: ActivityResultLauncher<Intent>
    /**
     * Bluetooth-enable request for the WLAN auto path. On RESULT_OK it retries wlanAutoConnect
     * after WLAN_ON_PERIOD.
     */
    private lateinit var actionR40ResultLauncher: ActivityResultLauncher<Intent>
    /**
     * Opens app settings for the WLAN auto path. On return it re-checks permissions and runs
     * wlanAutoConnect if all are granted.
     */
    private lateinit var actionWlanAppSettingsResultLauncher: ActivityResultLauncher<Intent>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injected fields are set by the time onCreate runs, so urlRepository can be read here.
        faqUrl = urlRepository.faqUrl
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentNewSelectConnectionConnectBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The model is derived from the SSID's short name. It decides the icon, the display name
        // and which buttons are visible.
        thetaModel = ThetaModel.getFromShortName(connectInfo.ssid)

        binding.thetaIconView.setImageResource(
            SelectConnectionUtil.getThetaImageResource(thetaModel, connectInfo.ssid, false)
        )

        // The serial number shown is derived from the SSID string itself, not fetched from the
        // camera.
        binding.serialNumberTextView.text = ThetaModel.makeSerialNumber(connectInfo.ssid)
        binding.modelNameTextView.text = thetaModel.displayName

        // Two paths. Models that allow WLAN auto-connect go through the permission check and then
        // BLE. Other models need Wi‑Fi on, and the SSID is then passed straight to the parent.
        binding.apButton.setOnClickListener {
            if (ThetaModel.canUseWlanAutoConnect(connectInfo.ssid)) {
                // The launchers are lateinit properties assigned later in this method. This is
                // fine because the lambda runs only on click, after onViewCreated has finished.
                checkBluetoothPermission(
                    wlanConnectBluetoothPermissionResultLauncher,
                    actionWlanAppSettingsResultLauncher
                ) {
                    wlanAutoConnect()
                }
            } else {
                // Without Wi‑Fi enabled the parent is not told anything. A snackbar with a
                // shortcut to Wi‑Fi settings is shown instead.
                if (wifiManager.isWifiEnabled) {
                    onListener?.onConnectCamera(connectInfo.ssid)
                } else {
                    showWlanSnackBar()
                }
            }
        }

        // BLE connect is allowed only when the activity is in SHOOTING mode and at least one BLE
        // device is registered. Otherwise an OK-only message explains why.
        binding.bleButton.apply {
            visibility =
                if (ThetaObject.isVisibleBleButton(thetaModel)) View.VISIBLE else View.GONE
            setOnClickListener {
                // Any connection type other than SHOOTING gets the "BLE cannot use" message.
                if ((requireActivity() as SelectConnectionActivity).connectionType != ConnectionType.SHOOTING) {
                    val dialog = MessageDialog.newInstance(
                        requireContext().getString(R.string.text_ble_cannot_use),
                        CODE_CONFIRM_ONLY_MESSAGE,
                        false
                    )
                    dialog.show(parentFragmentManager)
                } else if (sharedRepository.loadBleDeviceInfo().isEmpty()) {
                    val dialog = MessageDialog.newInstance(
                        requireContext().getString(R.string.text_ble_not_registered),
                        CODE_CONFIRM_ONLY_MESSAGE,
                        false
                    )
                    dialog.show(parentFragmentManager)
                } else {
                    checkBluetoothPermission(
                        bleConnectBluetoothPermissionResultLauncher,
                        actionBleAppSettingsResultLauncher
                    ) {
                        bleConnect()
                    }
                }
            }
        }

        // Visibility is set first. The click listener is attached only if the current Wi‑Fi SSID
        // is non-null and is not one that ends with "OSC" and contains "THETA".
        binding.clButton.apply {
            visibility = if (ThetaObject.isVisibleClButton(thetaModel)) View.VISIBLE else View.GONE
            // If connectionInfo.ssid is null, the return@apply leaves the button without a click
            // handler.
            val ssid = wifiManager.connectionInfo.ssid ?: return@apply
            if (ssid.endsWith("OSC") && ssid.contains("THETA")) {
                return@apply
            }

            // With Wi‑Fi enabled, the click starts NSD discovery. The results arrive in
            // nsdServiceInfoListLiveData below.
            setOnClickListener {
                if (wifiManager.isWifiEnabled) {
                    viewModel.discoverServices()
                } else {
                    showWlanSnackBar()
                }
            }
        }

        binding.deleteButton.setOnClickListener {
            // The dialog carries the entry's index in the sorted list. The "deleteRequestKey"
            // listener uses that index to look the entry up again.
            DeleteDialog.newInstance(
                viewModel.getSortedThetaList().indexOf(connectInfo),
                getString(R.string.text_delete_select_connection_confirm),
            ).show(parentFragmentManager)
        }

        // A non-empty list shows a picker. The chosen entry comes back under
        // "nsdServiceInfoRequestKey". An empty list shows the failure message with the FAQ link,
        // whose tap arrives under "linkRequestKey".
        viewModel.nsdServiceInfoListLiveData.observe(viewLifecycleOwner, EventObserver {
            if (it.isNotEmpty()) {
                NsdServiceInfoListDialog.newInstance(it).show(parentFragmentManager)
            } else {
                MessageLinkDialog.newInstance(
                    message = getString(R.string.text_failed_to_find),
                    url = faqUrl,
                ).show(parentFragmentManager)
            }
        })

        // Runs after resolveService for the picked service. Failed resolves are ignored here.
        viewModel.resolveServiceLiveData.observe(viewLifecycleOwner, EventObserver { isSuccessful ->
            if (isSuccessful) {
                // If the service name equals the stored CL username, the saved credentials are
                // reused and the connection is reported at once. Otherwise digest credentials are
                // asked for first.
                if (nsdServiceInfo!!.serviceName == sharedRepository.loadCLUsername()) {
                    progressRepository.showProgressSpinnerDialog(
                        requireActivity().supportFragmentManager,
                        true
                    )
                    ThetaObject.setConnectWifiStatus(ConnectWifiStatus.CL_CONNECTED)
                    onListener?.isConnection(
                        (requireActivity() as SelectConnectionActivity).connectionType,
                        true
                    )
                } else {
                    // The credentials from this dialog come back through the
                    // "digestAuthenticationResult" listener.
                    DigestAuthenticationDialog.newInstance(nsdServiceInfo!!)
                        .show(parentFragmentManager)
                }
            }
        })

        // Only Connected moves forward, to a power query. The two failure results each show their
        // own toast, and any other result is ignored.
        viewModel.connectBleLiveData.observe(viewLifecycleOwner, EventObserver {
            if (it == ConnectBleResult.Connected) {
                viewModel.getCameraPower()
            } else if (it == ConnectBleResult.FailedToFindService) {
                toastRepository.showFailedToFindService()
            } else if (it == ConnectBleResult.FailedToConnectBle) {
                toastRepository.showFailedToConnect()
            }
        })

        // The same power result is handled differently depending on whether the model allows WLAN
        // auto-connect.
        viewModel.cameraPowerLiveData.observe(
            viewLifecycleOwner,
            EventObserver { cameraPower ->
                if (ThetaModel.canUseWlanAutoConnect(connectInfo.ssid)) {
                    when (cameraPower) {
                        // AP Auto
                        CameraPower.ON -> viewModel.checkSecondAuthBluetooth(connectInfo.ssid)
                        CameraPower.SLEEP -> viewModel.setCameraPowerOn(true)

                        else -> {
                            bleRepository.disconnect()
                            toastRepository.showFailedToConnect()
                        }
                    }
                    return@EventObserver
                }

                // BLE path: ON reports a non-CL connection. SLEEP asks the user first. FAILED
                // rescans. Anything else shows a failure toast.
                when (cameraPower) {
                    // BLE
                    CameraPower.ON -> onListener?.isConnection(
                        (requireActivity() as SelectConnectionActivity).connectionType, false
                    )

                    CameraPower.SLEEP -> {
                        // The "messagePositiveKey" key is shared with the permission dialogs.
                        // Registering here replaces any listener already set for that key, so the
                        // handler must be set just before its own dialog is shown.
                        setFragmentResultListener("messagePositiveKey") { _, _ ->
                            viewModel.setCameraPowerOn(true)
                        }
                        MessageDialog.newInstance(
                            getString(R.string.text_camera_power_on),
                            CODE_CONFIRM_CAMERA_POWER_ON_DIALOG,
                            true
                        ).show(parentFragmentManager)
                    }

                    CameraPower.FAILED -> viewModel.startScanBle(true)
                    else -> toastRepository.showFailedToConnect()
                }
            })

        // Result of setCameraPowerOn. The analytics event is sent whether or not power-on
        // succeeded.
        viewModel.setCameraPowerLiveData.observe(
            viewLifecycleOwner,
            EventObserver { isSuccessful ->
                firebaseRepository.sendApModeConnectWithWake(thetaModel.toString())
                if (isSuccessful) {
                    // After waking, the auto path continues with second authentication. The BLE
                    // path rescans with startScanBle(true).
                    if (ThetaModel.canUseWlanAutoConnect(connectInfo.ssid)) {
                        viewModel.checkSecondAuthBluetooth(connectInfo.ssid)
                    } else {
                        viewModel.startScanBle(true)
                    }
                } else {
                    toastRepository.showFailedToConnect()
                }
            })

        // ConnectCamera either first turns the camera's WLAN to AP mode or hands the SSID over at
        // once. Failed drops the BLE link.
        viewModel.getWlanInfoLiveData.observe(viewLifecycleOwner, EventObserver { action ->
            when (action) {
                is GetWlanInfoResult.ConnectCamera -> {
                    if (action.isNeedWlanPowerOn) {
                        viewModel.setWlanPower(WlanPower.AP_ON)
                    } else {
                        onListener?.onConnectCamera(connectInfo.ssid)
                    }
                }

                is GetWlanInfoResult.Failed -> {
                    bleRepository.disconnect()
                    toastRepository.showFailedToConnect()
                }
            }
        })

        // Result of setWlanPower(AP_ON), sent from the WLAN info step above.
        viewModel.setWlanPowerLiveData.observe(viewLifecycleOwner, EventObserver {
            if (it) {
                // Wait for the camera's WLAN to come up before connecting
                Handler(Looper.getMainLooper()).postDelayed(SelectConnectionViewModel.WLAN_ON_PERIOD) {
                    onListener?.onConnectCamera(connectInfo.ssid)
                }
            } else {
                toastRepository.showFailedToConnect()
            }
        })

        // Each emission is a (show, message) pair that is forwarded to the spinner dialog as-is.
        viewModel.progressSpinnerLiveData.observe(viewLifecycleOwner) { (isShow, message) ->
            progressRepository.showProgressSpinnerDialog(parentFragmentManager, isShow, message)
        }

        // Second auth
        viewModel.getAppConnectionConfirmationStatusLiveData.observe(
            viewLifecycleOwner,
            EventObserver {
                // IDLE and NOT_ACCEPT both make the app send DISPLAYING. ACCEPT goes straight to
                // reading WLAN info for this SSID. Other statuses are ignored.
                when (it) {
                    AppConnectionConfirmationStatus.IDLE -> viewModel.sendAppConnectionConfirmation(
                        AppConnectionConfirmation.DISPLAYING
                    )

                    AppConnectionConfirmationStatus.ACCEPT -> viewModel.getWlanInfo(connectInfo.ssid)
                    AppConnectionConfirmationStatus.NOT_ACCEPT -> viewModel.sendAppConnectionConfirmation(
                        AppConnectionConfirmation.DISPLAYING
                    )

                    else -> Unit
                }
            })

        // true shows the confirmation dialog and then polls the status. false shows the Bluetooth
        // failure dialog with retry, check and register choices.
        viewModel.appConnectionLiveData.observe(viewLifecycleOwner, EventObserver {
            if (it) {
                appConnectionConfirmationDialog = AppConnectionConfirmationDialog.newInstance()
                appConnectionConfirmationDialog?.show(parentFragmentManager)

                viewModel.getAppConnectionConfirmationStatus()
            } else {
                FailedBluetoothDialog.newInstance().show(parentFragmentManager)
            }
        })

        viewModel.notificationAppConnectionConfirmationStatusLiveData.observe(
            viewLifecycleOwner,
            EventObserver {
                // Status pushed by notification. Both final answers close the confirmation dialog.
                // Only ACCEPT continues, to getWlanInfo without the SSID argument.
                when (it) {
                    AppConnectionConfirmationStatus.ACCEPT -> {
                        appConnectionConfirmationDialog?.dismiss()

                        viewModel.getWlanInfo()
                    }

                    AppConnectionConfirmationStatus.NOT_ACCEPT -> {
                        appConnectionConfirmationDialog?.dismiss()
                        toastRepository.showFailedToConnect()
                    }

                    else -> Unit
                }
            })

        viewModel.secondAuthFailedLiveData.observe(viewLifecycleOwner, EventObserver {
            FailedBluetoothDialog.newInstance().show(parentFragmentManager)
        })

        // Choices from FailedBluetoothDialog: retry runs the whole auto-connect again, check opens
        // a help URL in a viewer, and register moves to the registration screen.
        setFragmentResultListener("failedBluetoothResultKey") { _, bundle ->
            when (bundle.getInt("failedBluetoothRequestCodeKey")) {
                FailedBluetoothDialog.RESULT_CODE_RETRY -> wlanAutoConnect()
                FailedBluetoothDialog.RESULT_CODE_CHECK ->
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(urlRepository.getFailedBluetoothCheckUrl(requireContext()))
                        )
                    )

                FailedBluetoothDialog.RESULT_CODE_REGISTER -> {
                    findNavController().navigate(R.id.action_pager_to_register)
                }
            }
        }

        // The URL from the link dialog is required. The !! throws if the key is missing.
        setFragmentResultListener("linkRequestKey") { _, bundle ->
            onListener?.onClickFaq(bundle.getString("urlKey")!!)
        }

        // The credentials are saved before CL_CONNECTED is set and the parent is told, so later
        // code can read them from sharedRepository.
        setFragmentResultListener("digestAuthenticationResult") { _, bundle ->
            progressRepository.showProgressSpinnerDialog(requireActivity().supportFragmentManager, true)
            val userName = bundle.getString("digestAuthenticationUserName")!!
            val password = bundle.getString("digestAuthenticationPassword")!!
            sharedRepository.saveCLPassword(password)
            sharedRepository.saveCLUsername(userName)
            ThetaObject.setConnectWifiStatus(ConnectWifiStatus.CL_CONNECTED)
            onListener?.isConnection(
                (requireActivity() as SelectConnectionActivity).connectionType,
                true
            )
        }

        // The field must be set before resolveService, because the resolve observer reads
        // nsdServiceInfo back with !!.
        setFragmentResultListener("nsdServiceInfoRequestKey") { _, bundle ->
            nsdServiceInfo = bundle.getParcelable<NsdServiceInfo>("nsdServiceInfoSelectedKey")!!
            viewModel.resolveService(nsdServiceInfo!!)
        }

        // The Boolean stored under the same name as the request key means the user confirmed. A
        // cancel does nothing.
        setFragmentResultListener("deleteRequestKey") { _, bundle ->
            val position = bundle.getInt("deletePositionKey")
            if (bundle.getBoolean("deleteRequestKey")) {
                val cameraInfo =
                    viewModel.getSortedThetaList()[position] as ConnectInfo
                sharedRepository.removeConnectedTheta(cameraInfo.ssid)
                // Removing the last saved camera returns to the main activity. Otherwise the
                // parent pager is refreshed with the re-sorted list.
                if (sharedRepository.loadConnectedThetaList().isEmpty()) {
                    (requireActivity() as SelectConnectionActivity).backMainActivity()
                } else {
                    (parentFragment as NewSelectConnectionPagerFragment).pagerAdapter.refresh(
                        viewModel.getSortedThetaList().toMutableList()
                    )
                }
            }
        }

        setFragmentResultListener("appConnectionConfirmationPositiveKey") { _, bundle ->
            val requestCode = bundle.getBoolean("requestCodeKey")
            // Only a false requestCodeKey sends IDLE. A true value is ignored.
            if (!requestCode) viewModel.sendAppConnectionConfirmation(AppConnectionConfirmation.IDLE)
        }

        actionBluetoothResultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                // If the user still left Bluetooth off, nothing happens.
                if (bleRepository.checkPhoneBluetoothPower()) {
                    viewModel.startScanBle(true)
                }
            }

        actionR40ResultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                // RESULT_OK means the user turned Bluetooth on. The retry waits WLAN_ON_PERIOD and
                // is skipped if onDestroyView has cleared _binding meanwhile.
                if (it.resultCode == Activity.RESULT_OK) {
                    Handler(Looper.getMainLooper()).postDelayed(
                        { if (_binding != null) wlanAutoConnect() },
                        SelectConnectionViewModel.WLAN_ON_PERIOD
                    )
                } else {
                    Timber.d("Bluetooth cancel")
                }
            }

        actionWlanAppSettingsResultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                // Before Android 12 (S) there are no runtime BLUETOOTH_SCAN or BLUETOOTH_CONNECT
                // permissions, and checkBluetoothPermission runs the action directly. So returning
                // from settings does nothing there.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    return@registerForActivityResult
                }

                var isAllGranted = true
                // This stops at the first permission that is not granted. Both must be granted to
                // continue. For example, SCAN granted and CONNECT denied gives false.
                for (permission in PERMISSIONS_BLUETOOTH) {
                    isAllGranted =
                        isAllGranted and (ContextCompat.checkSelfPermission(
                            requireContext(),
                            permission
                        ) == PackageManager.PERMISSION_GRANTED)
                    if (!isAllGranted) {
                        break
                    }
                }
                if (isAllGranted) {
                    wlanAutoConnect()
                }
            }

        actionBleAppSettingsResultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                // Same check as the WLAN settings launcher, but the follow-up is bleConnect.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    return@registerForActivityResult
                }

                var isAllGranted = true
                for (permission in PERMISSIONS_BLUETOOTH) {
                    isAllGranted =
                        isAllGranted and (ContextCompat.checkSelfPermission(
                            requireContext(),
                            permission
                        ) == PackageManager.PERMISSION_GRANTED)
                    if (!isAllGranted) {
                        break
                    }
                }
                if (isAllGranted) {
                    bleConnect()
                }
            }

        wlanConnectBluetoothPermissionResultLauncher =
            registerForActivityResult(
                ActivityResultContracts.RequestMultiplePermissions()
            ) {
                // The request is recorded whatever the user answered. It then continues when at
                // least one of the two permissions was granted, not necessarily both.
                sharedRepository.saveIsRequestBluetoothPermission()
                if (it.containsValue(true)) {
                    wlanAutoConnect()
                }
            }
        bleConnectBluetoothPermissionResultLauncher =
            registerForActivityResult(
                ActivityResultContracts.RequestMultiplePermissions()
            ) {
                // Same as the WLAN launcher above, but it continues with bleConnect.
                sharedRepository.saveIsRequestBluetoothPermission()
                if (it.containsValue(true)) {
                    bleConnect()
                }
            }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // parentFragment is the pager page host. If it does not implement OnListener, onListener
        // stays null and all callbacks are skipped.
        if (parentFragment is OnListener) {
            onListener = (parentFragment as OnListener)
        }
    }

    override fun onDetach() {
        super.onDetach()
        onListener = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding means any later binding access throws. The delayed WLAN retry
        // checks _binding for this reason.
        _binding = null
    }

    /**
     * Anchored on the activity's coordinatorLayout. The !! throws if that view is missing. The
     * action opens the system Wi‑Fi settings.
     */
    private fun showWlanSnackBar() {
        Snackbar.make(
            requireActivity().findViewById<View>(R.id.coordinatorLayout)!!,
            requireContext().getString(R.string.text_enable_wifi),
            Snackbar.LENGTH_SHORT
        ).apply {
            setAction(
                requireContext().getString(R.string.text_connection_status_wifi),
                View.OnClickListener {
                    startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
                })
            show()
        }.also { wlanSnackBar = it }
    }

    private fun showBluetoothPermissionExplanationDialog(
        permissionLauncher: ActivityResultLauncher<Array<String>>,
        settingLauncher: ActivityResultLauncher<Intent>,
    ) {
        // The positive button requests the permissions again while the system still shows its
        // prompt; once they were refused for good it offers the app settings via settingLauncher.
        setFragmentResultListener("messagePositiveKey", BluetoothPermissionExplanationListener(permissionLauncher, this, settingLauncher))
        // Not cancelable, so the user has to press the button, whose result goes to the listener
        // registered just above.
        MessageDialog.newInstance(getString(R.string.text_bluetooth_demand_permission), CODE_CONFIRM_BLUETOOTH_PERMISSION, false)
            .apply { isCancelable = false }
            .show(parentFragmentManager)
    }

    /**
     * The positive button opens this app's details page in system settings. Its result returns to
     * the given launcher, which re-checks the permissions.
     */
    internal fun showBluetoothPermissionSettingDialog(launcher: ActivityResultLauncher<Intent>) {
        // This replaces any other "messagePositiveKey" listener, including the explanation one,
        // for as long as this dialog is the current one.
        setFragmentResultListener("messagePositiveKey") { key, bundle ->
            // アプリ情報画面へ遷移
            val intent: Intent = Intent().apply {
                action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                data = Uri.parse("package:" + requireContext().packageName)
            }
            launcher.launch(intent)
        }
        PermissionDialog.newInstance(CODE_CONFIRM_BLUETOOTH_PERMISSION, getString(R.string.text_bluetooth_demand_permission_settings))
            .apply { isCancelable = false }
            .show(parentFragmentManager)
    }

    // region WLAN AP auto
    internal fun wlanAutoConnect() {
        // Checks in order: phone Bluetooth, then Wi‑Fi, then an existing BLE link. An existing
        // link skips scanning and goes to the power query. Otherwise it scans for this SSID and
        // model, not as a plain BLE selection.
        val isBluetoothEnabled = bleRepository.checkPhoneBluetoothPower()
        if (isBluetoothEnabled) {
            if (wifiManager.isWifiEnabled) {
                if (ThetaObject.isConnectedBle()) {
                    viewModel.getCameraPower()
                } else {
                    viewModel.startScanBle(
                        isSelectBleConnection = false,
                        ssid = connectInfo.ssid,
                        thetaModel = thetaModel.toString()
                    )
                }
            } else {
                // Wi‑Fi off stops the flow with a settings snackbar. Bluetooth is on at this
                // point, so no enable request is made.
                showWlanSnackBar()
            }
        } else {
            // Bluetooth の有効化が必要
            actionR40ResultLauncher.launch(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
        }
    }
    // endregion WLAN AP auto

    // region BLE
    private fun bleConnect() {
        // Same order as wlanAutoConnect without the Wi‑Fi check. It scans with startScanBle(true)
        // when no BLE link exists.
        if (bleRepository.checkPhoneBluetoothPower()) {
            if (ThetaObject.isConnectedBle()) {
                viewModel.getCameraPower()
            } else {
                viewModel.startScanBle(true)
            }
        } else {
            // Bluetooth の有効化が必要
            actionBluetoothResultLauncher.launch(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
        }
    }
    // endregion BLE

    // region permission
    private fun checkBluetoothPermission(
        permissionLauncher: ActivityResultLauncher<Array<String>>,
        settingLauncher: ActivityResultLauncher<Intent>,
        grantedProcess: () -> Unit,
    ) {
        // BLUETOOTH_SCAN and BLUETOOTH_CONNECT are runtime permissions only from Android 12 (S)
        // onward, so older versions run the action at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            grantedProcess()
            return
        }
        var isAllGranted = true
        for (permission in PERMISSIONS_BLUETOOTH) {
            isAllGranted =
                isAllGranted and (ContextCompat.checkSelfPermission(
                    requireContext(),
                    permission
                ) == PackageManager.PERMISSION_GRANTED)
            if (!isAllGranted) {
                break
            }
        }
        // If all are granted, the action runs. If not, the explanation dialog is shown with the
        // launchers for this path, so the follow-up later runs the matching connect method.
        if (isAllGranted) {
            grantedProcess()
        } else {
            showBluetoothPermissionExplanationDialog(permissionLauncher, settingLauncher)
        }
    }
    // endregion permission

    companion object {

        /**
         * Bundle key shared by newInstance and the bundleNonNull delegate that reads connectInfo.
         */
        const val ARG_INFO = "info"

        /**
         * The ConnectInfo is put into an Intent's extras, and that Bundle becomes the fragment
         * arguments. This keeps it across re-creation.
         */
        fun newInstance(connectInfo: ConnectInfo) = NewSelectConnectionConnectFragment().apply {
            arguments = intentOf {
                +(ARG_INFO to connectInfo)
            }.extras
        }

        /**
         * Request codes that tell MessageDialog or PermissionDialog instances apart: power-on
         * confirmation, OK-only message, and the permission prompts.
         */
        private const val CODE_CONFIRM_CAMERA_POWER_ON_DIALOG = 0
        private const val CODE_CONFIRM_ONLY_MESSAGE = 1
        private const val CODE_CONFIRM_BLUETOOTH_PERMISSION = 10

        // region permission
        internal val PERMISSIONS_BLUETOOTH =
            arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        // endregion permission
    }
}
