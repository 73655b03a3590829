/*
 * Shows the installed firmware version of a connected camera, or the latest firmware for all
 * models when no camera is known. From there it either reports that the camera is up to date or
 * navigates to the download screen. `onStart` calls `checkAndChangeView`, which takes model,
 * version and list from the view model when a camera is connected, and otherwise fetches firmware
 * JSON over the internet. The list observer stores the result and either fills an all-models list
 * or calls `checkUpdate`. `thetaModel`, `version`, `listFirmwareInfo` and `flagInternetConnect`
 * carry state between these steps. Dialog answers come back through a fragment result listener
 * keyed by request code.
 */
package com.galvitro.ui.firmware

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.skydoves.bundler.Bundler
import com.galvitro.R
import com.galvitro.common.event.EventObserver
import com.galvitro.common.utils.FirmwareUtil
import com.galvitro.databinding.FragmentFirmwareInfoBinding
import com.galvitro.di.repository.ProgressRepository
import com.galvitro.di.repository.ThetaRepository
import com.galvitro.di.repository.ToastRepository
import com.galvitro.di.repository.UrlRepository
import com.galvitro.di.repository.WifiRepository
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.objects.FirmwareInfo
import com.galvitro.thetalibrary.values.FWFragmentType
import com.galvitro.thetalibrary.values.FirmwareModelUrls
import com.galvitro.thetalibrary.values.FirmwareUpState
import com.galvitro.thetalibrary.values.FirmwareUpType
import com.galvitro.thetalibrary.values.theta.ThetaModel
import com.galvitro.ui.SelectConnectionActivity
import com.galvitro.ui.dialog.FirmwareDialog
import com.galvitro.ui.dialog.FirmwareErrorDialog
import com.galvitro.values.ConnectionType
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import javax.inject.Inject

@AndroidEntryPoint
class FirmwareInfoFragment : Fragment() {

    @Inject
    lateinit var urlRepository: UrlRepository

    @Inject
    lateinit var progressRepository: ProgressRepository

    @Inject
    lateinit var toastRepository: ToastRepository

    @Inject
    lateinit var wifiRepository: WifiRepository

    @Inject
    lateinit var thetaRepository: ThetaRepository

    /**
     * Set in `onAttach` only when the host context implements `OnListener`, and cleared in
     * `onDetach`.
     */
    private var onListener: OnListener? = null

    /**
     * A null value means no camera model is known. In that case a fetched list is shown as an
     * all-models list instead of being checked for an update.
     */
    private var thetaModel: ThetaModel? = null
    /**
     * Assigned only by the camera button or by `checkAndChangeView`, and read by `checkUpdate`,
     * `findTargetFirmFile` and `viewChangeForCamera`. Reading it before either assignment throws.
     */
    private lateinit var version: String
    /**
     * Non-null only after a non-empty list arrives from the observer, or after
     * `checkAndChangeView` copies the view model's list.
     */
    private var listFirmwareInfo: List<FirmwareInfo>? = null

    private val viewModel: FirmwareViewModel by viewModels()

    // Use for check Internet access or not.
    private var flagCameraConnect = false
    /**
     * Starts true. It becomes false when there is no internet or when the user goes to camera
     * connection, and true again after returning from Wi-Fi settings. While false, `onStart` shows
     * the latest-version layout instead of fetching.
     */
    private var flagInternetConnect = true
    /**
     * Registered in `onViewCreated`, before the result listener that launches it can fire.
     */
    private lateinit var actionConnectionResultLauncherInternet: ActivityResultLauncher<Intent>

    private var _binding: FragmentFirmwareInfoBinding? = null
    /**
     * Valid only between `onCreateView` and `onDestroyView`; `checkNotNull` throws outside that
     * window.
     */
    private val binding get() = checkNotNull(_binding)

    /**
     * The host hides its FAB while this screen is resumed and shows it again on detach.
     */
    interface OnListener {
        fun showFab(isShow: Boolean)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Cleared on each new view so a model or list from a previous view cannot drive
        // `checkUpdate`.
        thetaModel = null
        listFirmwareInfo = null

        viewModel.clearOnCreate()
        _binding = FragmentFirmwareInfoBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // `commitNow` puts the progress fragment into its container synchronously, before the
        // listeners below are wired.
        childFragmentManager.beginTransaction()
                .replace(R.id.generalContainer, FirmwareProgressFragment.newInstance())
                .commitNow()

        // The activity result is ignored. Any return from Wi-Fi settings re-enables the internet
        // fetch for the next `onStart`.
        actionConnectionResultLauncherInternet =
                registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                    flagInternetConnect = true
                }

        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext())
            addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
        }

        // Without a camera, the dialog's positive answer (network code) opens
        // `SelectConnectionActivity`. With a camera, the model and version are read fresh and
        // checked against the current list.
        binding.cameraVersionButton.setOnClickListener {
            if (!ThetaObject.isConnected()) {
                val dialog = FirmwareDialog.newInstance(
                        getString(R.string.text_warning_connect_theta_title),
                        getString(R.string.text_failed_to_get_camera_version_message),
                        CODE_CONFIRM_REQUEST_NETWORK)
                dialog.show(parentFragmentManager)
            } else {
                thetaModel = ThetaObject.getModel()
                version = ThetaObject.getFirmwareVersion()
                checkUpdate()
            }
        }

        // With a known model only that model's JSON is fetched. Otherwise the view switches to the
        // latest layout and all models are fetched. Without internet, the dialog's positive answer
        // opens Wi-Fi settings.
        binding.latestVersionButton.setOnClickListener {
            if (wifiRepository.isConnectedToInternet()) {
                thetaModel?.let {
                    viewModel.getFirmwareJson(it)
                } ?: run {
                    binding.cameraVersionLinear.visibility = View.GONE
                    binding.latestVersionLinear.visibility = View.VISIBLE
                    binding.firmupMessageText.visibility = View.VISIBLE
                    viewModel.getAllFirmwareJson()
                }
            } else {
                val dialog = FirmwareDialog.newInstance(
                        getString(R.string.text_connect_internet_title),
                        getString(R.string.text_failed_to_get_json_message),
                        CODE_CONFIRM_REQUEST_INTERNET)
                dialog.show(parentFragmentManager)
            }
        }

        // `LinkMovementMethod` is what makes the FAQ link in the HTML text clickable.
        binding.firmupMessageText.apply {
            text = HtmlCompat.fromHtml(
                    getString(R.string.text_weblink_fw_faq, urlRepository.getFwFaqUrl()),
                    HtmlCompat.FROM_HTML_MODE_COMPACT)
            setLinkTextColor(ResourcesCompat.getColor(resources,
                    R.color.colorPrimary, null))
            movementMethod = LinkMovementMethod.getInstance()
        }

        // An empty list is treated as no internet and only shows a toast. A non-empty list is kept
        // for `checkUpdate`.
        viewModel.firmwareListLiveData.observe(viewLifecycleOwner, EventObserver {
            if (it.isNotEmpty()) {
                listFirmwareInfo = it
                if (thetaModel == null) {
                    binding.latestVersionText.visibility = View.VISIBLE
                    binding.recyclerView.adapter = FirmwareInfoAdapter(
                            requireContext(), it, object : FirmwareInfoAdapter.OnListener {
                        override fun onItemClick(position: Int, item: FirmwareInfo) {
                            // Models with no info URL entry fall back to the V firmware page.
                            val modelUrl = FirmwareModelUrls.getFromValue(item.model)
                            var id = modelUrl?.infoUrl
                            if(id==null){
                                id = R.string.text_uri_theta_v_firmware
                            }
                            val url = urlRepository.getFirmInfoUrl(id)
                            val title = getString(R.string.text_firmware_update)
                            val action =
                                    FirmwareInfoFragmentDirections.actionFirmwareInfoFragmentToWebFragment(
                                            url, title)
                            findNavController().navigate(action)
                        }
                    })
                } else {
                    checkUpdate()
                }
            } else {
                toastRepository.showUnAvailableInternet()
            }
        })

        // Shows or hides the spinner dialog as the view model's progress value changes.
        viewModel.progressSpinnerLiveData.observe(viewLifecycleOwner) {
            progressRepository.showProgressSpinnerDialog(parentFragmentManager, it)
        }

        // The request code in the bundle identifies which dialog was confirmed. Codes other than
        // the network and internet codes take no action.
        setFragmentResultListener("positiveMessageKey") { _, bundle ->
            when (bundle.getInt("requestCodeKey")) {
                CODE_CONFIRM_REQUEST_NETWORK -> {
                    flagCameraConnect = true
                    flagInternetConnect = false
                    // These flags make the next `onStart` skip the internet fetch when no camera
                    // ends up connected.
                    Bundler(Intent(requireActivity(), SelectConnectionActivity::class.java))
                            .putExtra("type", ConnectionType.FW_UPDATE)
                            .putExtra("fwType", FWFragmentType.InfoFragment)
                            .startActivity(requireActivity())
                }
                CODE_CONFIRM_REQUEST_INTERNET -> {
                    val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
                    // `ThetaObject.clean()` runs before the Wi-Fi settings screen is launched.
                    ThetaObject.clean()
                    actionConnectionResultLauncherInternet.launch(intent)
                }
            }
        }
    }

    /**
     * Runs on every return to this screen, for example from connection selection or Wi-Fi
     * settings. It resets to the main layout before choosing the view again.
     */
    override fun onStart() {
        super.onStart()
        binding.mainLinear.visibility = View.VISIBLE
        binding.latestInfoLinear.visibility = View.GONE
        checkAndChangeView()
    }

    override fun onResume() {
        super.onResume()
        onListener?.showFab(false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnListener) {
            onListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        onListener?.showFab(true)
        onListener = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter is detached while the binding still exists, then the binding is dropped.
        binding.recyclerView.adapter = null
        _binding = null
    }

    /**
     * An unsupported connected model gets an error dialog. Otherwise the entry matching
     * `thetaModel` is found, and its `firmwareList[0]` is treated as the latest. For example, with
     * revisions [R3, R2] and a version resolving to R3, "latest" is shown. If the version resolves
     * to R2 or to nothing, the code navigates to download. `firmwareList` must be non-empty for
     * the `[0]` access.
     */
    private fun checkUpdate() {
        if (ThetaObject.isConnected() && !ThetaObject.canUseFirmwareUpdate()) {
            val dialog = FirmwareErrorDialog.newInstance(
                    getString(R.string.text_unsupported_model_message),
                    CODE_CONFIRM_CHECK_WITH_DIFFERENT_MODEL)
            dialog.show(parentFragmentManager)
        } else {
            if (listFirmwareInfo != null) {
                for (info in listFirmwareInfo!!) {
                    if (info.model == thetaModel) {
                        val file = findTargetFirmFile(info)
                        val fromFirmwareInfo =
                                FirmwareUtil.getFromVersion(info.firmwareList, version)
                        if (fromFirmwareInfo != null
                                && info.firmwareList[0].revision == fromFirmwareInfo.revision) {
                            binding.latestInfoText.text = String.format(
                                    "%s\n\n%s",
                                    String.format(getString(R.string.text_firm_current_version),
                                            thetaModel!!.value,
                                            version),
                                    getString(R.string.text_firm_latest))
                            binding.mainLinear.visibility = View.GONE
                            binding.latestInfoLinear.visibility = View.VISIBLE
                        } else {
                            // If `findTargetFirmFile` finds an already stored file, download
                            // starts at `AFTER_DL` with its name. Otherwise it starts at
                            // `BEFORE_DL` with no file.
                            val command = file?.let {
                                FirmwareInfoFragmentDirections
                                        .actionFirmwareInfoFragmentToFirmwareDownloadFragment(
                                                FirmwareUpState.AFTER_DL, file.name)
                            } ?: kotlin.run {
                                FirmwareInfoFragmentDirections
                                        .actionFirmwareInfoFragmentToFirmwareDownloadFragment(
                                                FirmwareUpState.BEFORE_DL, null)
                            }
                            findNavController().navigate(command)
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills the current-version text only when a model is known. An unsupported connected model
     * also gets an error dialog, and the camera layout is hidden again.
     */
    private fun viewChangeForCamera() {
        thetaModel?.let {
            binding.currentVersionText.text = String.format(
                    getString(R.string.text_firm_current_version), it.value, version)
        }
        binding.cameraVersionLinear.visibility = View.VISIBLE
        binding.latestVersionLinear.visibility = View.GONE
        binding.firmupMessageText.visibility = View.GONE
        if (ThetaObject.isConnected() && !ThetaObject.canUseFirmwareUpdate()) {
            val dialog = FirmwareErrorDialog.newInstance(
                    getString(R.string.text_unsupported_model_message),
                    CODE_CONFIRM_CHECK_WITH_DIFFERENT_MODEL)
            dialog.show(parentFragmentManager)
            binding.cameraVersionLinear.visibility = View.GONE
        }
    }

    /**
     * Shows the latest-version layout with the FAQ link and hides the camera layout.
     */
    private fun viewChangeForLatest() {
        binding.cameraVersionLinear.visibility = View.GONE
        binding.latestVersionLinear.visibility = View.VISIBLE
        binding.firmupMessageText.visibility = View.VISIBLE
    }

    /**
     * When connected, `version` comes from the view model with `!!`, so a null version there
     * throws. When disconnected, a model known from an earlier click gets the camera layout plus a
     * fetch for that model; otherwise all models are fetched.
     */
    private fun checkAndChangeView() {
        if (ThetaObject.isConnected()) {
            thetaModel = viewModel.getModel()
            version = viewModel.getVersion()!!
            listFirmwareInfo = viewModel.geUpdateInfoList()
            if (listFirmwareInfo != null && listFirmwareInfo!!.isNotEmpty()) {
                checkUpdate()
            } else {
                viewChangeForCamera()
            }
        } else {
            if (flagInternetConnect && wifiRepository.isConnectedToInternet()) {
                thetaModel?.let {
                    viewChangeForCamera()
                    viewModel.getFirmwareJson(it)
                } ?: kotlin.run {
                    viewModel.getAllFirmwareJson()
                }
            } else {
                flagInternetConnect = false
                viewChangeForLatest()
            }
        }
    }

    /**
     * A `DIFF` update type selects the patch file path of `firmwareList[0]`; any other type,
     * including null when the current version is not in the list, selects the full file path. Only
     * the top level of `filesDir` is scanned, for an exact name match. A null path gives a null
     * name, which no file name equals, so the method returns null.
     */
    private fun findTargetFirmFile(firmwareInfo: FirmwareInfo): File? {
        val updateType = FirmwareUtil.getFromVersion(firmwareInfo.firmwareList, version)?.let {
            viewModel.checkUpdateType(it, firmwareInfo.firmwareList)
        }
        val fileName = (if (updateType == FirmwareUpType.DIFF) {
            firmwareInfo.firmwareList[0].patchFilePath
        } else {
            firmwareInfo.firmwareList[0].filePath
        })?.let { path ->
            FirmwareUtil.getFileNameForPath(path)
        } ?: run {
            null
        }

        requireContext().filesDir.listFiles()?.let {
            for (file in it) {
                if (file.name == fileName) {
                    return file
                }
            }
        }
        return null
    }

    /**
     * These codes are passed to the dialogs and come back under `requestCodeKey` in the result
     * bundle.
     */
    companion object {
        private const val CODE_CONFIRM_REQUEST_NETWORK: Int = 0
        private const val CODE_CONFIRM_REQUEST_INTERNET: Int = 1
        private const val CODE_CONFIRM_CHECK_WITH_DIFFERENT_MODEL: Int = 2
    }

}
