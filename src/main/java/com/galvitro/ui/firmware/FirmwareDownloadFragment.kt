/*
 * Runs a camera firmware update screen in stages: it fetches update info, downloads the firmware
 * file to the phone, then sends it to the connected camera. onStart calls connect(), which reads
 * the camera model and version from the view model and either requests the firmware list or
 * rechecks a downloaded file, and the results come back through LiveData observers. Button taps
 * open dialogs, and the dialogs' answers return through fragment-result listeners as request codes
 * from the companion object. Each stage change goes through changeViewState(), which records
 * upState, forwards it to the child progress fragment and updates the buttons, the progress row
 * and the keep-screen-on flag.
 */
package com.galvitro.ui.firmware

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import com.galvitro.R
import com.galvitro.common.event.EventObserver
import com.galvitro.common.utils.FirmUpManagerUtil
import com.galvitro.common.utils.FirmwareUtil
import com.galvitro.databinding.FragmentFirmwareDownloadBinding
import com.galvitro.di.repository.ThetaRepository
import com.galvitro.di.repository.ToastRepository
import com.galvitro.di.repository.UrlRepository
import com.galvitro.di.repository.WifiRepository
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.values.DownloadErrors
import com.galvitro.thetalibrary.values.FWFragmentType
import com.galvitro.thetalibrary.values.FirmwareCheckUpResult
import com.galvitro.thetalibrary.values.FirmwareUpState
import com.galvitro.thetalibrary.values.FirmwareUpType
import com.galvitro.thetalibrary.values.theta.ThetaModel
import com.galvitro.ui.SelectConnectionActivity
import com.galvitro.ui.dialog.FirmwareDialog
import com.galvitro.ui.dialog.FirmwareErrorDialog
import com.galvitro.ui.dialog.MessageDialog
import com.galvitro.values.ConnectionType
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class FirmwareDownloadFragment : Hilt_FirmwareDownloadFragment() {
    /**
     * Holds the view binding only between onCreateView and onDestroyView. The binding getter below
     * throws outside that window, so delayed callbacks read _binding instead.
     */
    private var _binding: FragmentFirmwareDownloadBinding? = null
    private val binding get() = _binding!!

    /**
     * Set in connect() together with thetaModel, and read by the firmware-list observer to build
     * the current-version text.
     */
    private lateinit var version: String
    /**
     * True only when the navigation args carry savedFileName. In that case
     * changeViewState(AFTER_DL) hides and resets the progress row instead of showing a finished
     * download.
     */
    private var isExistFirmFile: Boolean = false
    private lateinit var thetaModel: ThetaModel
    /**
     * Comes from the args, from the view model after a configuration change, or from the download
     * URL when a download starts. Upload and the firmware check both need it.
     */
    private lateinit var fileName: String
    /**
     * Current stage of the update. It mirrors the last changeViewState() call, except that the
     * start-upload button sets AFTER_DL directly before the camera check.
     */
    private lateinit var upState: FirmwareUpState
    /**
     * Latest result from firmwareDLListLiveData. It stays null until the first delivery, and while
     * it is null the size check, the total-size text, the URL choice and the full-firmware warning
     * are all skipped.
     */
    private var firmData: FirmwareData? = null

    private val viewModel: FirmwareViewModel by viewModels()
    private val args: FirmwareDownloadFragmentArgs by navArgs()

    @Inject
    lateinit var toastRepository: ToastRepository

    @Inject
    lateinit var wifiRepository: WifiRepository

    @Inject
    lateinit var urlRepository: UrlRepository

    @Inject
    lateinit var thetaRepository: ThetaRepository

    private var onListener: OnListener? = null

    /**
     * The host activity must implement this. onAttach throws otherwise, and the fragment uses it
     * to hide or show the host's FAB and to leave after a connection error.
     */
    interface OnListener {
        fun showFab(shouldShow: Boolean)

        fun goToMainFragmentWithError()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentFirmwareDownloadBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // commitNow adds the progress fragment synchronously. changeViewState() casts
        // findFragmentById on this container to a non-null FirmwareProgressFragment, and it is
        // first called from connect() in onStart.
        childFragmentManager.beginTransaction()
            .replace(R.id.generalContainer, FirmwareProgressFragment.newInstance()).commitNow()

        // Runs when the user comes back from the Wi-Fi settings screen opened by the
        // CODE_CONFIRM_REQUEST_NETWORK answer. If there is still no internet, the same dialog with
        // the same code appears again, so the user can retry as often as needed.
        actionConnectionResultLauncher =
            registerForActivityResult(
                ActivityResultContracts.StartActivityForResult(),
            ) {
                if (wifiRepository.isConnectedToInternet()) {
                    showStartDownloadDialog()
                } else {
                    FirmwareDialog.newInstance(
                        getString(R.string.text_connect_internet_title),
                        getString(R.string.text_failed_to_get_json_message),
                        CODE_CONFIRM_REQUEST_NETWORK,
                    ).show(parentFragmentManager)
                }
            }

        // Checks in order: internet first, then firmData, which must have arrived, then free
        // space. The free bytes on the data partition must strictly exceed fileSize. For example,
        // 500 MB free against a 600 MB file shows the storage-shortage dialog instead of the start
        // dialog.
        binding.startDownloadButton.setOnClickListener {
            if (wifiRepository.isConnectedToInternet()) {
                firmData?.run {
                    val partition = Environment.getDataDirectory()
                    if (partition.freeSpace.toFloat() > fileSize) {
                        showStartDownloadDialog()
                    } else {
                        FirmwareErrorDialog.newInstance(
                            getString(R.string.text_error_storage_shortage),
                            CODE_CONFIRM_CHECK_WITH_INSUFFICIENT_CAPACITY,
                            getString(R.string.text_no_free_space_title),
                        ).show(parentFragmentManager)
                    }
                }
            } else {
                FirmwareDialog.newInstance(
                    getString(R.string.text_connect_internet_title),
                    getString(R.string.text_failed_to_download_firmware_message),
                    CODE_CONFIRM_REQUEST_NETWORK,
                ).show(parentFragmentManager)
            }
        }

        binding.cancelDownloadButton.setOnClickListener {
            // Only an active download or upload can be cancelled. Each asks for confirmation, and
            // the answer comes back through the "messagePositiveKey" listener. Any other stage
            // ignores the tap.
            when (upState) {
                FirmwareUpState.DOWNLOADING -> {
                    MessageDialog.newInstance(
                        getString(R.string.text_download_cancel),
                        CODE_CONFIRM_REQUEST_FIRM_DL_CANCEL,
                        true,
                    ).show(parentFragmentManager)
                }

                FirmwareUpState.UPLOADING -> {
                    MessageDialog.newInstance(
                        getString(R.string.text_upload_cancel),
                        CODE_CONFIRM_REQUEST_FIRM_UPLOAD_CANCEL,
                        true,
                    ).show(parentFragmentManager)
                }

                else -> return@setOnClickListener
            }
        }

        binding.startUploadButton.setOnClickListener {
            // upState is set before the connection test, so if the user goes off to connect the
            // camera, connect() on return takes its AFTER_DL branch and runs checkFirmUp itself.
            upState = FirmwareUpState.AFTER_DL
            if (ThetaObject.isConnected()) {
                firmData?.let {
                    // The check result comes back through checkUpStateLiveData. Only
                    // FirmwareCheckUpResult.UPLOAD leads on to the upload confirmation.
                    viewModel.checkFirmUp(
                        it.firmwareInfo,
                        fileName,
                    )
                }
            } else {
                FirmwareDialog.newInstance(
                    getString(R.string.text_warning_connect_theta_title),
                    String.format(
                        getString(R.string.text_failed_to_send_firmware_message),
                        thetaModel.value,
                    ),
                    CODE_CONFIRM_REQUEST_CONNECT_THETA,
                ).show(parentFragmentManager)
            }
        }

        // Firmware Download
        viewModel.downloadCompletedLiveData.observe(viewLifecycleOwner) {
            // Completion sets the bar to 100, the same scale as the progress values handled below,
            // so the bar shows full whatever the last progress update was.
            binding.progressBar.progress = 100
            changeViewState(FirmwareUpState.AFTER_DL)
        }

        viewModel.downloadProgressLiveData.observe(viewLifecycleOwner) {
            // The value is a percentage. convertUnitSize turns it into megabytes of fileSize, so
            // the text shows bytes transferred so far rather than the percentage.
            binding.progressBar.progress = it.toInt()
            binding.updateProgressText.text =
                String.format("%s%s", convertUnitSize(it), getString(R.string.text_unit_mb))
        }

        viewModel.downloadErrorLiveData.observe(viewLifecycleOwner) {
            FirmwareErrorDialog.newInstance(
                getString(R.string.text_dl_fail_message),
                CODE_CONFIRM_CHECK_WITH_DOWNLOAD_ERROR,
                getString(R.string.text_dl_fail_title),
            ).show(parentFragmentManager)
        }

        // Firmware Upload
        viewModel.uploadCompletedLiveData.observe(viewLifecycleOwner) {
            binding.progressBar.progress = 100
            changeViewState(FirmwareUpState.AFTER_UL)
        }

        viewModel.uploadProgressLiveData.observe(viewLifecycleOwner) {
            binding.progressBar.progress = it.toInt()
            binding.updateProgressText.text =
                String.format("%s%s", convertUnitSize(it), getString(R.string.text_unit_mb))
        }

        viewModel.uploadErrorLiveData.observe(viewLifecycleOwner) {
            // A full camera store gets its own message. Confirming it returns to AFTER_DL so the
            // upload can be tried again. Any other error shows the generic camera-failure dialog,
            // and confirming that also returns to AFTER_DL.
            if (it == DownloadErrors.STORE_FULL) {
                MessageDialog.newInstance(
                    getString(R.string.text_no_free_space_firm_update),
                    CODE_CONFIRM_NO_FREE_SPACE,
                    false,
                ).show(parentFragmentManager)
            } else {
                FirmwareErrorDialog.newInstance(
                    getString(R.string.text_failed_to_camera_message),
                    CODE_CONFIRM_CHECK_WITH_UPLOAD_ERROR,
                    getString(R.string.text_failed_to_camera_title),
                ).show(parentFragmentManager)
            }
        }

        viewModel.firmwareDLListLiveData.observe(viewLifecycleOwner) { it ->
            binding.currentVersionText.text =
                String.format(getString(R.string.text_firm_current_version), thetaModel.value, version)

            // Takes the version of the first entry in firmwareList as the latest version.
            val latestVersion =
                it.firmwareInfo.firmwareList.get(0).version
            binding.latestVersionText.text =
                String.format(
                    getString(R.string.text_firm_latest_version),
                    thetaModel.value,
                    latestVersion,
                    String.format("%s%s", it.convertedSize, getString(R.string.text_unit_mb)),
                )
            this.firmData = it
            // Reapplies the current stage now that firmData exists, so the parts that depend on
            // it, such as the full-firmware warning, are set correctly.
            changeViewState(upState)
        }

        viewModel.errorLiveData.observe(viewLifecycleOwner) {
            // Any view-model error clears the camera object and asks the host to go back to its
            // main screen. The update flow does not continue after this.
            toastRepository.showFailedToConnect()
            ThetaObject.clean()
            onListener?.goToMainFragmentWithError()
        }

        viewModel.isRunningPluginLiveData.observe(
            viewLifecycleOwner,
            EventObserver {
                toastRepository.showRunningPluginToast()
            },
        )

        viewModel.checkUpStateLiveData.observe(
            viewLifecycleOwner,
            EventObserver { type ->
                when (type) {
                    // The only result that can lead to an upload. Confirming this dialog comes
                    // back through "firmwareErrorMessageKey" with
                    // CODE_CONFIRM_CHECK_WITH_UPLOAD_CONFIRM, which starts uploadFirmware.
                    FirmwareCheckUpResult.UPLOAD -> {
                        FirmwareErrorDialog.newInstance(
                            getString(R.string.text_start_upload_message),
                            CODE_CONFIRM_CHECK_WITH_UPLOAD_CONFIRM,
                            getString(R.string.text_start_upload_title),
                            R.string.text_general_ok,
                        ).show(parentFragmentManager)
                    }

                    FirmwareCheckUpResult.BATTERY_LOW -> {
                        FirmwareErrorDialog.newInstance(
                            getString(R.string.text_battery_low_message),
                            CODE_CONFIRM_CHECK_WITH_BATTERY_LOW,
                            getString(R.string.text_battery_low_title),
                        ).show(parentFragmentManager)
                    }

                    FirmwareCheckUpResult.DIFFERENT_MODEL -> {
                        FirmwareErrorDialog.newInstance(
                            String.format(
                                getString(R.string.text_different_model_for_firmware_update),
                                viewModel.getModel()?.value,
                            ),
                            CODE_CONFIRM_CHECK_WITH_DIFFERENT_MODEL,
                            getString(R.string.text_different_camera_title),
                        ).show(parentFragmentManager)
                    }

                    // Shows a different message from DIFFERENT_MODEL but returns the same request
                    // code, and no listener here handles that code.
                    FirmwareCheckUpResult.UNSUPPORTED_MODEL -> {
                        FirmwareErrorDialog.newInstance(
                            getString(R.string.text_unsupported_model_message),
                            CODE_CONFIRM_CHECK_WITH_DIFFERENT_MODEL,
                        ).show(parentFragmentManager)
                    }

                    // Both results share one message and one code.
                    FirmwareCheckUpResult.DIFFERENT_FIRM, FirmwareCheckUpResult.CANNOT -> {
                        FirmwareErrorDialog.newInstance(
                            getString(R.string.text_Different_firmware_message),
                            CODE_CONFIRM_CHECK_WITH_DIFFERENT_FIRM,
                        ).show(parentFragmentManager)
                    }

                    FirmwareCheckUpResult.INSUFFICIENT_CAPACITY -> {
                        FirmwareErrorDialog.newInstance(
                            getString(R.string.text_no_free_space),
                            CODE_CONFIRM_CHECK_WITH_INSUFFICIENT_CAPACITY,
                            getString(R.string.text_no_free_space_title),
                        ).show(parentFragmentManager)
                    }

                    FirmwareCheckUpResult.CONNECT_BLUETOOTH_ONLY -> {
                        FirmwareErrorDialog.newInstance(
                            getString(R.string.text_failed_to_wifi_connect),
                            CODE_CONFIRM_CHECK_WITH_BLUETOOTH_ONLY,
                        ).show(parentFragmentManager)
                    }

                    // Shows the same dialog as tapping start-upload without a camera connection.
                    // Confirming it opens SelectConnectionActivity.
                    FirmwareCheckUpResult.DISCONNECT -> {
                        FirmwareDialog.newInstance(
                            getString(R.string.text_warning_connect_theta_title),
                            String.format(
                                getString(R.string.text_failed_to_send_firmware_message),
                                thetaModel.value,
                            ),
                            CODE_CONFIRM_REQUEST_CONNECT_THETA,
                        ).show(parentFragmentManager)
                    }

                    else -> {}
                }
            },
        )

        // This is one of three listeners on the parent fragment manager, which is where the
        // dialogs are shown. Each reads the request code from "requestCodeKey". The codes handled
        // here are the ones passed to FirmwareDialog in this class.
        setFragmentResultListener("positiveMessageKey") { _, bundle ->
            val code = bundle.getInt("requestCodeKey")
            when (code) {
                CODE_CONFIRM_REQUEST_NETWORK -> {
                    // The camera object is cleared before the phone is sent to the Wi-Fi settings
                    // to reach the internet. The result launcher then re-checks the connection on
                    // return.
                    ThetaObject.clean()
                    val networkIntent = Intent(Settings.ACTION_WIFI_SETTINGS)
                    actionConnectionResultLauncher.launch(networkIntent)
                }

                CODE_CONFIRM_REQUEST_START_DOWNLOAD -> {
                    // Keeps only the update entries for this camera model. For each one it takes
                    // the first firmware item's patch path when firmType is DIFF, or its full file
                    // path otherwise. lastOrNull keeps the last match. If no entry matches or
                    // firmData is null, the value is null and nothing starts.
                    val urlValue =
                        viewModel.geUpdateInfoList()
                            .filter { it.model == thetaModel }
                            .map {
                                firmData?.let { data ->
                                    when (data.firmType) {
                                        FirmwareUpType.DIFF ->
                                            it.firmwareList[0].patchFilePath

                                        else ->
                                            it.firmwareList[0].filePath
                                    }
                                }
                            }.lastOrNull()
                    urlValue?.let {
                        // Any earlier firmware files are deleted before the new download starts.
                        FirmUpManagerUtil.deleteAllFirmFile(requireContext())
                        fileName = FirmwareUtil.getFileNameForPath(urlValue)
                        // Stored on the view model as well, so onCreate can restore it if the
                        // fragment is recreated during the download.
                        viewModel.fileName = fileName
                        val fileUrl = urlRepository.getFirmDownloadUrl(it)
                        viewModel.downloadFirmware(fileUrl, fileName)
                        changeViewState(FirmwareUpState.DOWNLOADING)
                        binding.progressBar.progress = 0
                        binding.updateProgressText.text =
                            String.format("%s%s", 0, getString(R.string.text_unit_mb))
                        firmData?.run {
                            binding.firmTotalSizeText.text =
                                String.format(
                                    "%s%s",
                                    convertedSize,
                                    getString(R.string.text_unit_mb),
                                )
                        }
                    }
                }

                // Opens SelectConnectionActivity with plain startActivity, so no result comes
                // back. When the user returns, onStart calls connect() again and picks up from
                // upState.
                CODE_CONFIRM_REQUEST_CONNECT_THETA -> {
                    val intent =
                        Intent(requireActivity(), SelectConnectionActivity::class.java).apply {
                            putExtra("type", ConnectionType.FW_UPDATE)
                            putExtra("fwType", FWFragmentType.DownloadFragment)
                        }
                    requireActivity().startActivity(intent)
                }

                CODE_CONFIRM_REQUEST_FIRMWARE_END -> {
                    // Pops two entries from the parent back stack.
                    parentFragmentManager.popBackStack()
                    parentFragmentManager.popBackStack()
                }
            }
        }

        // Handles the MessageDialog answers: a full camera store, download cancel and upload
        // cancel.
        setFragmentResultListener("messagePositiveKey") { _, bundle ->
            val code = bundle.getInt("requestCodeKey")
            when (code) {
                CODE_CONFIRM_NO_FREE_SPACE -> changeViewState(FirmwareUpState.AFTER_DL)
                CODE_CONFIRM_REQUEST_FIRM_DL_CANCEL -> {
                    viewModel.cancelDownLoad()
                    changeViewState(FirmwareUpState.BEFORE_DL)
                }

                CODE_CONFIRM_REQUEST_FIRM_UPLOAD_CANCEL -> {
                    viewModel.cancelUpload()
                    changeViewState(FirmwareUpState.AFTER_DL)
                    // SC2 only
                    if (ThetaObject.isSC2()) {
                        binding.startDownloadButton.isEnabled = false
                        val delay = Handler(Looper.getMainLooper())
                        delay.postDelayed({
                            _binding?.startDownloadButton?.isEnabled = true
                        }, 10000)
                    }
                }
            }
        }

        // Handles the FirmwareErrorDialog answers that need an action. Error codes not listed here
        // only close their dialog.
        setFragmentResultListener("firmwareErrorMessageKey") { _, bundle ->
            val code = bundle.getInt("requestCodeKey")
            when (code) {
                CODE_CONFIRM_CHECK_WITH_UPLOAD_CONFIRM -> {
                    // Uses the fileName from the download or from the args. The upload's progress,
                    // completion and errors come back through the upload LiveData observers.
                    viewModel.uploadFirmware(fileName)
                    changeViewState(FirmwareUpState.UPLOADING)
                }

                CODE_CONFIRM_CHECK_WITH_DOWNLOAD_ERROR -> changeViewState(FirmwareUpState.BEFORE_DL)
                CODE_CONFIRM_CHECK_WITH_UPLOAD_ERROR -> changeViewState(FirmwareUpState.AFTER_DL)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A saved file name from navigation means a firmware file already exists. That sets
        // isExistFirmFile for the rest of this instance.
        args.savedFileName?.let {
            fileName = it
            isExistFirmFile = true
        }
        upState = args.state
        // A transfer that kept running through a configuration change shows its state again.
        if (viewModel.downloadJob?.isActive == true) {
            fileName = viewModel.fileName
            upState = FirmwareUpState.DOWNLOADING
        } else if (viewModel.uploadJob?.isActive == true) {
            fileName = viewModel.fileName
            upState = FirmwareUpState.UPLOADING
        }
    }

    /**
     * Runs each time the fragment starts, including after returning from Wi-Fi settings or
     * SelectConnectionActivity, so the model, version and firmware state are read again every
     * time.
     */
    override fun onStart() {
        super.onStart()
        connect()
    }

    override fun onDestroy() {
        // Clears keep-screen-on in case the fragment is destroyed during a transfer. Transfers are
        // cancelled only when the activity is not just changing configuration, so a rotation keeps
        // the view-model jobs running for onCreate to pick up.
        requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        if (!requireActivity().isChangingConfigurations) {
            viewModel.cancelDownLoad()
            viewModel.cancelUpload()
        }
        super.onDestroy()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast gives null for a host that does not implement OnListener, which then throws.
        // The host's FAB stays hidden while this fragment is attached and is shown again in
        // onDetach.
        onListener = context as? OnListener
        if (onListener == null) {
            throw RuntimeException("$context must implement OnListener")
        }
        onListener?.showFab(false)
    }

    override fun onDetach() {
        super.onDetach()
        onListener?.showFab(true)
        onListener = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view binding. After this only _binding may be read, since the binding getter
        // would throw.
        _binding = null
    }

    /**
     * Converts a percentage of the file into megabytes. With progress 25 and fileSize 209715200
     * bytes: 25 × 209715200 / 1048576 / 100 = 50, giving "50". It returns an empty string while
     * firmData is null. The inner return leaves the function directly with the formatted value.
     */
    private fun convertUnitSize(progress: Float): String {
        return firmData?.let {
            val size = it.fileSize
            return String.format("%.0f", progress * size / (1024 * 1024) / 100)
        } ?: ""
    }

    /**
     * The title shows the converted size followed by the MB unit, and it is empty if firmData is
     * missing. Confirming comes back as CODE_CONFIRM_REQUEST_START_DOWNLOAD, which works out the
     * URL and starts the download.
     */
    private fun showStartDownloadDialog() {
        FirmwareDialog.newInstance(
            firmData?.run {
                getString(
                    R.string.text_start_download_title,
                    "$convertedSize${getString(R.string.text_unit_mb)}",
                )
            } ?: "",
            getString(R.string.text_start_download_message),
            CODE_CONFIRM_REQUEST_START_DOWNLOAD,
            R.string.text_start_download,
        ).show(parentFragmentManager)
    }

    private fun changeViewState(type: FirmwareUpState) {
        // The child fragment must already be in generalContainer, which onViewCreated ensures with
        // commitNow. upState is updated before any view changes, so later taps see the new stage.
        val dFragment =
            childFragmentManager.findFragmentById(R.id.generalContainer) as FirmwareProgressFragment
        upState = type
        dFragment.changeViewState(type)
        when (type) {
            FirmwareUpState.BEFORE_DL -> {
                // The keep-screen-on flag is added only while downloading or uploading. Every
                // other stage handled here clears it.
                requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                binding.progressLinear.visibility = View.GONE
                binding.cancelDownloadButton.visibility = View.GONE
                binding.startDownloadButton.visibility = View.VISIBLE
                binding.startUploadButton.visibility = View.GONE
                firmData?.run {
                    // For SC2 models the full-firmware warning keeps whatever visibility it had.
                    // For other models it is shown only when firmType is FULL.
                    if (thetaModel == ThetaModel.THETA_SC2 || thetaModel == ThetaModel.THETA_SC2_B2B) {
                        // the warning is left as it is for SC2 models
                        return@run
                    }

                    when (firmType) {
                        FirmwareUpType.FULL -> binding.fullWarningText.visibility = View.VISIBLE
                        else -> binding.fullWarningText.visibility = View.GONE
                    }
                }
            }

            FirmwareUpState.AFTER_DL -> {
                requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                // With a file from an earlier session, the progress row is reset to 0 and hidden,
                // and the total size is filled in. After a fresh download the row stays visible at
                // 100.
                if (isExistFirmFile) {
                    binding.progressBar.progress = 0
                    binding.updateProgressText.text =
                        String.format("%s%s", 0, getString(R.string.text_unit_mb))
                    binding.progressLinear.visibility = View.GONE
                    firmData?.run {
                        binding.firmTotalSizeText.text =
                            String.format(
                                "%s%s",
                                convertedSize,
                                getString(R.string.text_unit_mb),
                            )
                    }
                } else {
                    binding.progressLinear.visibility = View.VISIBLE
                }
                binding.firmupProcessMessageText.text =
                    getString(R.string.text_firmup_process_Download_complete)
                binding.cancelDownloadButton.visibility = View.GONE
                binding.startDownloadButton.visibility = View.GONE
                binding.startUploadButton.visibility = View.VISIBLE
                binding.fullWarningText.visibility = View.GONE
            }

            FirmwareUpState.AFTER_UL -> {
                requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                binding.progressLinear.visibility = View.VISIBLE
                binding.firmupProcessMessageText.text =
                    when (ThetaObject.getModel()) {
                        // THETA_V, THETA_Z1 and THETA_X get the auto-start message. All other
                        // models get the manual-start message.
                        ThetaModel.THETA_V, ThetaModel.THETA_Z1, ThetaModel.THETA_X ->
                            getString(R.string.text_firmup_process_upload_complete_auto_start)

                        else ->
                            getString(R.string.text_firmup_process_upload_complete_manual_start)
                    }
                binding.firmUpCompletedDescText.visibility = View.VISIBLE
                binding.firmUpCompletedDescText.text =
                    when (ThetaObject.getModel()) {
                        // SC2 text is used as the fallback for any model not listed.
                        ThetaModel.THETA_V -> getString(R.string.text_transfer_complete_message_v)
                        ThetaModel.THETA_Z1 -> getString(R.string.text_transfer_complete_message_z1)
                        ThetaModel.THETA_X -> getString(R.string.text_transfer_complete_message_x)
                        else -> getString(R.string.text_transfer_complete_message_sc2)
                    }
                // After upload all action buttons and version rows are hidden, so this screen
                // offers no further step.
                binding.cameraVersionLinear.visibility = View.GONE
                binding.latestVersionLinear.visibility = View.GONE
                binding.cancelDownloadButton.visibility = View.GONE
                binding.startDownloadButton.visibility = View.GONE
                binding.startUploadButton.visibility = View.GONE
            }

            FirmwareUpState.DOWNLOADING -> {
                requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                binding.progressLinear.visibility = View.VISIBLE
                binding.cancelDownloadButton.visibility = View.VISIBLE
                binding.startDownloadButton.visibility = View.GONE
                binding.startUploadButton.visibility = View.GONE
                binding.fullWarningText.visibility = View.GONE
            }

            FirmwareUpState.UPLOADING -> {
                requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                binding.progressLinear.visibility = View.VISIBLE
                binding.firmupProcessMessageText.text = getString(R.string.text_firmup_process_Upload_start)
                binding.cancelDownloadButton.visibility = View.VISIBLE
                binding.startDownloadButton.visibility = View.GONE
                binding.startUploadButton.visibility = View.GONE
                binding.fullWarningText.visibility = View.GONE
            }

            else -> {}
        }
    }

    /**
     * Asserts that the view model has a model and version, since both lateinit fields are needed
     * by the observers and dialogs. BEFORE_DL and an existing file both request the firmware JSON.
     * Any other stage reruns the camera check directly, but only if the camera is connected and
     * firmData is already known.
     */
    private fun connect() {
        thetaModel = viewModel.getModel()!!
        version = viewModel.getVersion()!!

        if (upState == FirmwareUpState.BEFORE_DL) {
            // Takes the view model's file name when one is set, so a name from an earlier download
            // in the same view model is kept.
            viewModel.fileName?.let { fileName = it }
            viewModel.getFirmwareJson(thetaModel)
        } else if (isExistFirmFile) {
            viewModel.getFirmwareJson(thetaModel)
        } else {
            if (ThetaObject.isConnected()) {
                firmData?.let {
                    viewModel.checkFirmUp(
                        it.firmwareInfo,
                        fileName,
                    )
                }
            }
        }
        // Always applies upState, even before any firmware data has arrived. The firmware-list
        // observer applies it again once the data is in.
        changeViewState(upState)
    }

    companion object {
        /**
         * The values are distinct, so each code returned under "requestCodeKey" leads to exactly
         * one branch of the listeners above.
         */
        private const val CODE_CONFIRM_REQUEST_FIRM_DL_CANCEL = 0
        private const val CODE_CONFIRM_REQUEST_NETWORK = 1
        private const val CODE_CONFIRM_REQUEST_START_DOWNLOAD = 2
        const val CODE_CONFIRM_REQUEST_FIRMWARE_END = 3
        private const val CODE_CONFIRM_REQUEST_CONNECT_THETA = 4
        private const val CODE_CONFIRM_REQUEST_FIRM_UPLOAD_CANCEL = 5

        private const val CODE_CONFIRM_CHECK_WITH_BATTERY_LOW = 10
        private const val CODE_CONFIRM_CHECK_WITH_DIFFERENT_MODEL = 11
        private const val CODE_CONFIRM_CHECK_WITH_UNSUPPORTED_MODEL = 12
        private const val CODE_CONFIRM_CHECK_WITH_DIFFERENT_FIRM = 13
        private const val CODE_CONFIRM_CHECK_WITH_INSUFFICIENT_CAPACITY = 14
        private const val CODE_CONFIRM_CHECK_WITH_BLUETOOTH_ONLY = 15

        private const val CODE_CONFIRM_CHECK_WITH_DOWNLOAD_ERROR = 20
        private const val CODE_CONFIRM_CHECK_WITH_UPLOAD_ERROR = 21
        private const val CODE_CONFIRM_CHECK_WITH_UPLOAD_CONFIRM = 22
        private const val CODE_CONFIRM_NO_FREE_SPACE = 23
    }

    /**
     * Assigned in onViewCreated. It must be assigned before the CODE_CONFIRM_REQUEST_NETWORK
     * answer can launch it.
     */
    private lateinit var actionConnectionResultLauncher: ActivityResultLauncher<Intent>
}
