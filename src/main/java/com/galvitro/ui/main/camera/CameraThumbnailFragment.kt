/*
 * Shows one album's camera thumbnails in a grid and sends the chosen files from the camera to
 * phone storage. MainViewModel LiveData fill the adapter, and taps and long presses fill
 * selectedThetaEntityList. transfer() checks storage access, removes files that cannot be sent,
 * and then starts the queue. downloadFirstItem takes the head of the list, and each Completed
 * event runs checkComplete, which starts the next file or ends through finish. Dialog answers come
 * back through fragment result keys registered in onResume and feed back into transfer or
 * downloadFirstItem. The parent fragment is told about title and action-mode changes through
 * OnThumbFragmentListener.
 */
package com.galvitro.ui.main.camera

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.skydoves.bundler.bundle
import com.skydoves.bundler.bundleNonNull
import com.galvitro.R
import com.galvitro.common.event.EventObserver
import com.galvitro.common.results.DownloadStateResult
import com.galvitro.common.utils.PhotoUtil
import com.galvitro.databinding.FragmentThumbnailBinding
import com.galvitro.db.entity.ThetaEntity
import com.galvitro.di.repository.FirebaseRepository
import com.galvitro.di.repository.NetworkRepository
import com.galvitro.di.repository.ProgressRepository
import com.galvitro.di.repository.SharedRepository
import com.galvitro.di.repository.StorageRepository
import com.galvitro.di.repository.ToastRepository
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.utils.PackageUtil
import com.galvitro.thetalibrary.values.DownloadErrors
import com.galvitro.thetalibrary.values.FunctionNotification
import com.galvitro.ui.FullscreenActivity
import com.galvitro.ui.dialog.DownloadFileDialog
import com.galvitro.ui.dialog.MessageDialog
import com.galvitro.ui.dialog.StorageGuidanceDialog
import com.galvitro.ui.dialog.TransferDialog
import com.galvitro.ui.dialog.ZenithDialog
import com.galvitro.ui.main.MainViewModel
import com.galvitro.ui.view.prompt.TapTargetPrompt
import com.galvitro.values.CameraAlbumType
import com.galvitro.values.StorageGuidanceType
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Hilt-injected fragment, one instance per album tab; the position and type arguments decide which
 * album it loads and whether it may show the progress spinner.
 */
@AndroidEntryPoint
class CameraThumbnailFragment : Hilt_CameraThumbnailFragment() {

    companion object {
        const val ARG_POSITION = "position"
        const val ARG_TYPE = "type"
        /**
         * Compared against each selected entity's fileSize in startDownloadFile; on OSC1, any file
         * above it sends the selection through TransferDialog instead of the zenith checks.
         */
        private const val TRANSFER_DIALOG_SIZE_45MB = 47185920f
        /**
         * Request code given to MessageDialog in showCanNotTransfer and matched again in the
         * "messagePositiveKey" listener to resume the transfer.
         */
        private const val CODE_CONFIRM_CAN_NOT_TRANSFER = 0

        /**
         * Arguments are read lazily by the bundle delegates; ARG_TYPE must be present because
         * cameraAlbumType is read with bundleNonNull.
         */
        fun newInstance(position: Int, cameraAlbumType: CameraAlbumType): CameraThumbnailFragment =
            CameraThumbnailFragment().apply {
                arguments = bundleOf(
                    ARG_POSITION to position,
                    ARG_TYPE to cameraAlbumType
                )
            }
    }

    @Inject
    lateinit var storageRepository: StorageRepository

    @Inject
    lateinit var fireBaseRepository: FirebaseRepository

    @Inject
    lateinit var progressRepository: ProgressRepository

    @Inject
    lateinit var networkRepository: NetworkRepository

    @Inject
    lateinit var sharedRepository: SharedRepository

    @Inject
    lateinit var toastRepository: ToastRepository

    /**
     * Defaults to 0 and is compared with CameraAlbumType.NOT_TRANSFERRED.ordinal, so the spinner
     * check treats it as an album type ordinal.
     */
    private val position: Int by bundle(ARG_POSITION, 0)
    /**
     * Passed to getThetaEntityMap in reload to choose which album's entities are listed.
     */
    private val cameraAlbumType: CameraAlbumType by bundleNonNull(ARG_TYPE)

    private val viewModel: MainViewModel by viewModels()

    private var _binding: FragmentThumbnailBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * because of the non-null assertion.
     */
    private val binding get() = _binding!!
    /**
     * Created in onViewCreated; most calls assert it non-null, so they rely on the view having
     * been created.
     */
    private var cameraThumbnailAdapter: CameraThumbnailAdapter? = null

    /**
     * One dialog is reused for every file in a multi-file download; closeDownloadFileDialog
     * dismisses it and clears this field.
     */
    private var downloadFileDialog: DownloadFileDialog? = null

    /**
     * maxCount and currentCount are 1-based progress counters. For 3 files, startDownloadFile sets
     * 3 and 1; each Completed event moves currentCount to 2, then 3, and a Completed at 3 == 3
     * calls finish(true).
     */
    private var maxCount = 0
    private var currentCount = 0

    /**
     * Pictures folder picked in the step-by-step guidance above Android Q. It is held until the
     * Movies folder is picked, and then both are registered; it survives recreation through
     * onSaveInstanceState.
     */
    private lateinit var imageExternalUri: Uri
    /**
     * The entity most recently handed to startDownload. A non-null value keeps the spinner hidden,
     * and finish(true) opens it in the fullscreen viewer.
     */
    private var downloadThetaEntity: ThetaEntity? = null

    /**
     * Set in onAttach only when the parent fragment implements the interface and cleared in
     * onDetach, so most calls use safe access.
     */
    private var onThumbFragmentListener: OnThumbFragmentListener? = null
    /**
     * Folder-picker launcher registered in onViewCreated; the permission launcher below is
     * registered in onAttach.
     */
    private lateinit var activityResultLauncher: ActivityResultLauncher<Intent>
    private lateinit var storagePermissionResultLauncher: ActivityResultLauncher<String>

    /**
     * Last step reported by StorageGuidanceDialog. Above Android Q, the picker result uses it to
     * decide whether the chosen folder must be Pictures or Movies.
     */
    private var guidanceType = StorageGuidanceType.ROOT

    /**
     * Holds both the current selection and the download queue: transfer filters it, and
     * downloadFirstItem removes entries one at a time from the front.
     */
    val selectedThetaEntityList = mutableListOf<ThetaEntity>()
    /**
     * Set only by turnMultiSelectMode and cleared only by actionModeToggle(false). While it is
     * true, reload does nothing and finish never opens the viewer.
     */
    private var isMultiSelectMode = false

    interface OnThumbFragmentListener {
        fun cancelTransfer()
        fun enableTabLayoutToggle(enable: Boolean)
        fun finishAction(showTab: Boolean)
        fun startAction(reset: Boolean = false)
        fun updateByExchangeSdCard(isDownLoadError: Boolean)
        fun updateTitle(count: Int = 0)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment framework adds the returned root view to the
        // container itself.
        _binding = FragmentThumbnailBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Restores the Pictures folder so the Movies step can still register it after the fragment
        // is recreated.
        savedInstanceState?.getParcelable<Uri>("imageExternalUri")?.let { imageExternalUri = it }
        // Starts with an empty list; cameraThumbnailLiveData fills it.
        cameraThumbnailAdapter = CameraThumbnailAdapter(
            requireContext(),
            mutableListOf<CameraThumbnailItem>(),
            object : CameraThumbnailAdapter.OnListener {
                // In multi-select mode a tap toggles the item; otherwise the tap replaces the
                // selection with this one entity and goes straight to the permission check and
                // transfer.
                override fun onItemClick(position: Int, thetaEntity: ThetaEntity, isChecked: Boolean) {
                    if (isMultiSelectMode) {
                        // A true isChecked leads to removal, so it is treated as the item's state
                        // before this tap. Removal matches on id, not on the instance.
                        if (isChecked) {
                            selectedThetaEntityList.find { it.id == thetaEntity.id }?.let {
                                selectedThetaEntityList.remove(it)
                            }
                        } else {
                            selectedThetaEntityList.add(thetaEntity)
                        }
                        cameraThumbnailAdapter!!.selectToggle(position)
                        onThumbFragmentListener?.updateTitle(selectedThetaEntityList.size)
                    } else {
                        selectedThetaEntityList.clear()
                        selectedThetaEntityList.add(thetaEntity)
                        // The title count is updated only for files that still need a download and
                        // are not DNG; transfer handles the other cases with the viewer or a
                        // toast.
                        if (!thetaEntity.transferred && !PhotoUtil.isDNG(thetaEntity.cameraFileName)) {
                            onThumbFragmentListener?.updateTitle(selectedThetaEntityList.size)
                        }
                        // Either calls transfer at once, asks for the permission first, or shows a
                        // message and resets the selection.
                        checkStoragePermission()
                    }
                }

                // A long press enters multi-select with the pressed item already chosen, so the
                // title shows 1.
                override fun onItemLongClick(position: Int, thetaEntity: ThetaEntity) {
                    if (!isMultiSelectMode) {
                        turnMultiSelectMode(thetaEntity)
                        cameraThumbnailAdapter!!.selectToggle(position)
                        onThumbFragmentListener?.startAction(true)
                        onThumbFragmentListener?.updateTitle(selectedThetaEntityList.size)
                    }
                }
            }
        )
        binding.recyclerView.apply {
            // Reads the scroll position before the layout manager is replaced. On the first
            // creation there is none, so it uses 0; a previously set GridLayoutManager is a
            // LinearLayoutManager, so the cast holds.
            val firstPosition = when (this.layoutManager) {
                null -> 0
                else -> (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
            }
            adapter = cameraThumbnailAdapter
            // Both the span count and the per-item span sizes come from the adapter.
            layoutManager = GridLayoutManager(
                requireContext(),
                cameraThumbnailAdapter!!.spanCount
            ).apply {
                spanSizeLookup = cameraThumbnailAdapter!!.spanSizeLookup
            }
            (this.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            scrollToPosition(firstPosition)
        }

        // The spinner is shown only on the NOT_TRANSFERRED tab, only when the progress dialog is
        // neither added nor shown, and only before any download has begun; every other emission
        // hides it.
        viewModel.progressSpinnerLiveData.observe(viewLifecycleOwner) {
            if (it && position == CameraAlbumType.NOT_TRANSFERRED.ordinal &&
                !progressRepository.isAdded() && !progressRepository.shown() &&
                downloadThetaEntity == null
            ) {
                showProgressSpinnerDialog(it)
            } else {
                showProgressSpinnerDialog(false)
            }
        }

        viewModel.cameraThumbnailLiveData.observe(viewLifecycleOwner) {
            // toMutableList makes a copy, so adding the placeholder does not change the LiveData
            // value.
            val thumbnailList = it.toMutableList()
            if (thumbnailList.isEmpty()) {
                // An empty album shows a single placeholder row with a "no image" text instead of
                // a blank grid.
                thumbnailList.add(CameraThumbnailItem.Empty(getString(R.string.text_no_image)))
            }
            cameraThumbnailAdapter!!.update(thumbnailList)
            // Shows a one-time settings hint on a new install. The flag is saved before the prompt
            // is shown, so it appears once per camera model, and the OSC2 check runs before the
            // OSC1 check.
            if (PackageUtil.isNewInstall(requireContext()) &&
                ThetaObject.isConnectedOSC2() &&
                !sharedRepository.loadFunctionNotification(FunctionNotification.NOTICE_CAMERA_SETTING_BUTTON_OSC2)
            ) {
                sharedRepository.saveFunctionNotification(
                    FunctionNotification.NOTICE_CAMERA_SETTING_BUTTON_OSC2
                )
                TapTargetPrompt().showHintById(
                    requireActivity(),
                    true,
                    R.id.action_settings,
                    R.string.text_hint_label_camera_setting_osc2
                )
            } else if (PackageUtil.isNewInstall(requireContext()) &&
                ThetaObject.isConnectedOSC1() &&
                !sharedRepository.loadFunctionNotification(FunctionNotification.NOTICE_CAMERA_SETTING_BUTTON_OSC1)
            ) {
                sharedRepository.saveFunctionNotification(
                    FunctionNotification.NOTICE_CAMERA_SETTING_BUTTON_OSC1
                )
                TapTargetPrompt().showHintById(
                    requireActivity(),
                    true,
                    R.id.action_settings,
                    R.string.text_hint_label_camera_setting_osc1
                )
            }
            // Hands the list just shown, including the placeholder when the album is empty, back
            // to the view model after every update.
            viewModel.getCameraThumbnail(thumbnailList)
        }

        viewModel.downloadFileThumbLiveData.observe(viewLifecycleOwner, EventObserver {
            // Patches a single thumbnail in the adapter without rebuilding the list.
            cameraThumbnailAdapter!!.updateThumbnail(it)
        })

        viewModel.allEntitiesLiveData.observe(viewLifecycleOwner, EventObserver {
            // Replaces the whole selection with the entities the view model sends, then refreshes
            // the list.
            selectedThetaEntityList.clear()
            selectedThetaEntityList.addAll(it)
            reload()
        })

        viewModel.isNeedReloadLiveData.observe(viewLifecycleOwner, EventObserver {
            reload()
        })
        // Asks the view model whether this camera's list needs a refresh; a positive answer
        // arrives on isNeedReloadLiveData.
        viewModel.judgeIsNeedReload(ThetaObject.getSerialNumber())

        viewModel.downloadProgressLiveData.observe(viewLifecycleOwner) {
            // Does nothing while no download dialog is open.
            downloadFileDialog?.setProgress(it)
        }

        viewModel.downloadStateLiveData.observe(viewLifecycleOwner, EventObserver {
            when (it) {
                is DownloadStateResult.Completed -> {
                    // checkComplete either starts the next queued file or finishes the batch.
                    checkComplete()
                }
                is DownloadStateResult.DownloadError -> {
                    // Every download error stops conversion and closes the dialog. When an SD card
                    // can be used, the parent handles the error; otherwise a toast chosen by the
                    // error type is shown.
                    viewModel.cancelFromConversion()
                    closeDownloadFileDialog()
                    if (ThetaObject.canUseSdCard()) {
                        onThumbFragmentListener?.updateByExchangeSdCard(true)
                    } else {
                        when (it.error) {
                            DownloadErrors.DISCONNECTED -> {
                                toastRepository.showFailedToConnect()

                                // Disconnection leaves for the main destination; the other errors
                                // reset the selection and list through finish(false).
                                findNavController().navigate(R.id.mainFragment)
                            }
                            DownloadErrors.DEVICE_BUSY -> {
                                toastRepository.showDeviceBusy()
                                finish(false)
                            }
                            DownloadErrors.STORE_FULL -> {
                                toastRepository.showInsufficientFreeSpace()
                                finish(false)
                            }
                            DownloadErrors.FAIL_SAVE -> {
                                toastRepository.showTransferFailed()
                                finish(false)
                            }
                            DownloadErrors.FAIL_PLAY -> {
                                toastRepository.showFailedToPlay()
                                finish(false)
                            }
                            else -> {}
                        }
                    }
                }
                is DownloadStateResult.DownloadCancel -> {
                    // A cancelled download ends the same way as a failed one.
                    finish(false)
                }
                else -> {}
            }
        })

        // Handles the folder picker result; what counts as a valid pick depends on the Android
        // version.
        activityResultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                if (result.resultCode == Activity.RESULT_OK && result.data != null) {
                    // Obtain the selected directory
                    result.data?.data?.also { uri ->
                        storageRepository.registerUri(uri)
                        updateSdcardPreference(true)
                        transfer()
                    }
                } else {
                    toastRepository.showTransferFailed()
                    cancelDownload()
                }
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                if (result.resultCode == Activity.RESULT_OK && result.data != null) {
                    result.data?.data?.also { uri ->
                        if (storageRepository.isSdRoot(uri)) {
                            storageRepository.registerUri(uri)
                            updateSdcardPreference(true)
                            transfer()
                        } else {
                            StorageGuidanceDialog.newInstance(StorageGuidanceType.ROOT_ERROR)
                                .show(parentFragmentManager)
                        }
                    }
                } else {
                    StorageGuidanceDialog.newInstance(StorageGuidanceType.ROOT_ERROR)
                        .show(parentFragmentManager)
                }
            } else {
                if (result.resultCode == Activity.RESULT_OK && result.data != null) {
                    result.data?.data?.also { uri ->
                        when (guidanceType) {
                            StorageGuidanceType.PICTURES_SECOND_SCREEN -> {
                                if (storageRepository.isPictures(uri)) {
                                    // Held until the Movies pick succeeds, so nothing is
                                    // registered while only half the setup is done.
                                    imageExternalUri = uri
                                    StorageGuidanceDialog.newInstance(StorageGuidanceType.SECOND_STEP)
                                        .show(parentFragmentManager)
                                } else {
                                    StorageGuidanceDialog.newInstance(StorageGuidanceType.PICTURES_ERROR)
                                        .show(parentFragmentManager)
                                }
                            }
                            StorageGuidanceType.PICTURES_ERROR -> {
                                if (storageRepository.isPictures(uri)) {
                                    imageExternalUri = uri
                                    StorageGuidanceDialog.newInstance(StorageGuidanceType.SECOND_STEP)
                                        .show(parentFragmentManager)
                                } else {
                                    StorageGuidanceDialog.newInstance(StorageGuidanceType.PICTURES_ERROR)
                                        .show(parentFragmentManager)
                                }
                            }
                            StorageGuidanceType.MOVIES_SECOND_SCREEN -> {
                                if (storageRepository.isMovies(uri)) {
                                    // This is a lateinit read. It is set by the Pictures step,
                                    // which the guidance dialog order always runs before the
                                    // Movies step, and restored from the saved state on recreation.
                                    storageRepository.registerUri(imageExternalUri)
                                    // The Pictures folder is registered with the default argument
                                    // and the Movies folder with false; the DONE dialog's answer
                                    // then runs transfer.
                                    storageRepository.registerUri(uri, false)
                                    updateSdcardPreference(true)
                                    StorageGuidanceDialog.newInstance(StorageGuidanceType.DONE)
                                        .show(parentFragmentManager)
                                } else {
                                    StorageGuidanceDialog.newInstance(StorageGuidanceType.MOVIES_ERROR)
                                        .show(parentFragmentManager)
                                }
                            }
                            StorageGuidanceType.MOVIES_ERROR -> {
                                if (storageRepository.isMovies(uri)) {
                                    storageRepository.registerUri(imageExternalUri)
                                    storageRepository.registerUri(uri, false)
                                    updateSdcardPreference(true)
                                    StorageGuidanceDialog.newInstance(StorageGuidanceType.DONE)
                                        .show(parentFragmentManager)
                                } else {
                                    StorageGuidanceDialog.newInstance(StorageGuidanceType.MOVIES_ERROR)
                                        .show(parentFragmentManager)
                                }
                            }
                            else -> {
                            }
                        }
                    }
                } else {
                    // A cancelled pick shows the error screen for the current step; cancels in any
                    // other step do nothing.
                    when (guidanceType) {
                        StorageGuidanceType.PICTURES_SECOND_SCREEN -> {
                            StorageGuidanceDialog.newInstance(StorageGuidanceType.PICTURES_ERROR)
                                .show(parentFragmentManager)
                        }
                        StorageGuidanceType.MOVIES_SECOND_SCREEN -> {
                            StorageGuidanceDialog.newInstance(StorageGuidanceType.MOVIES_ERROR)
                                .show(parentFragmentManager)
                        }
                        else -> {
                        }
                    }
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Keeps a listener only when the parent fragment implements the interface, so this
        // fragment also works without one.
        if (parentFragment is OnThumbFragmentListener) {
            onThumbFragmentListener = parentFragment as OnThumbFragmentListener
        }
        // Registered here, before the fragment is created, because registerForActivityResult must
        // be called before the fragment reaches STARTED.
        storagePermissionResultLauncher = registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted ->
            if (isGranted) {
                transfer()
            } else {
                toastRepository.showPermissionsNotAllowed()
                cancelDownload()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // These listeners are set on every resume; setting a listener for the same key replaces
        // the old one. Confirming the transfer or zenith dialog starts the queue, and declining
        // tells the parent to cancel.
        setFragmentResultListener(
            "transferRequestKey"
        ) { _, bundle ->
            val result = bundle.getBoolean("transferSelectedKey")
            if (result) {
                downloadFirstItem()
            } else {
                onThumbFragmentListener?.cancelTransfer()
            }
        }
        setFragmentResultListener(
            "zenithRequestKey"
        ) { _, bundle ->
            val result = bundle.getBoolean("zenithSelectedKey")
            if (result) {
                downloadFirstItem()
            } else {
                onThumbFragmentListener?.cancelTransfer()
            }
        }

        // Confirming a cancel stops conversion and leaves action mode; declining restarts action
        // mode with a reset.
        setFragmentResultListener(
            "cancelTransferPositiveKey"
        ) { _, bundle ->
            if (bundle.getBoolean("requestCodeKey")) {
                viewModel.cancelFromConversion()
                onThumbFragmentListener?.finishAction(true)
                actionModeToggle(false)
            } else {
                onThumbFragmentListener?.startAction(true)
            }
        }

        setFragmentResultListener(
            "downloadCancelKey"
        ) { _, bundle ->
            if (bundle.getBoolean("requestCodeKey")) {
                // Stops any conversion before resetting the selection and list.
                viewModel.cancelFromConversion()
                finish(false)
            }
        }

        // Runs after unsupported files were removed and the message was confirmed: the transfer
        // resumes with the remaining files, or action mode ends when none remain.
        setFragmentResultListener(
            "messagePositiveKey"
        ) { _, bundle ->
            if (bundle.getInt("requestCodeKey") == CODE_CONFIRM_CAN_NOT_TRANSFER) {
                if (selectedThetaEntityList.isNotEmpty()) {
                    transfer()
                } else {
                    onThumbFragmentListener?.finishAction(false)
                    selectedThetaEntityList.clear()
                }
            }
        }

        // Drives the storage guidance screens. Each confirmed screen opens the next one:
        // FIRST_STEP, PICTURES_FIRST_SCREEN, PICTURES_SECOND_SCREEN, then SECOND_STEP,
        // MOVIES_FIRST_SCREEN, MOVIES_SECOND_SCREEN, and DONE runs transfer.
        setFragmentResultListener(
            "storageRequestKey"
        ) { _, bundle ->
            if (bundle.getBoolean("storageAccessKey")) {
                guidanceType =
                    bundle.getSerializable("storageGuidanceTypeKey") as StorageGuidanceType
                when (bundle.getSerializable("storageGuidanceTypeKey") as StorageGuidanceType) {
                    StorageGuidanceType.FIRST_STEP -> {
                        StorageGuidanceDialog.newInstance(StorageGuidanceType.PICTURES_FIRST_SCREEN)
                            .show(parentFragmentManager)
                    }
                    StorageGuidanceType.PICTURES_FIRST_SCREEN -> {
                        StorageGuidanceDialog.newInstance(StorageGuidanceType.PICTURES_SECOND_SCREEN)
                            .show(parentFragmentManager)
                    }
                    StorageGuidanceType.PICTURES_ERROR -> {
                        StorageGuidanceDialog.newInstance(StorageGuidanceType.FIRST_STEP)
                            .show(parentFragmentManager)
                    }
                    StorageGuidanceType.SECOND_STEP -> {
                        StorageGuidanceDialog.newInstance(StorageGuidanceType.MOVIES_FIRST_SCREEN)
                            .show(parentFragmentManager)
                    }
                    StorageGuidanceType.MOVIES_FIRST_SCREEN -> {
                        StorageGuidanceDialog.newInstance(StorageGuidanceType.MOVIES_SECOND_SCREEN)
                            .show(parentFragmentManager)
                    }
                    StorageGuidanceType.MOVIES_ERROR -> {
                        StorageGuidanceDialog.newInstance(StorageGuidanceType.SECOND_STEP)
                            .show(parentFragmentManager)
                    }
                    StorageGuidanceType.DONE -> {
                        transfer()
                    }
                    else -> {
                        // Types not listed above, such as ROOT, PICTURES_SECOND_SCREEN and
                        // MOVIES_SECOND_SCREEN, open the folder picker; guidanceType has already
                        // been set so the picker result can tell which folder was expected.
                        guidanceType =
                            bundle.getSerializable("storageGuidanceTypeKey") as StorageGuidanceType
                        requestSdcardAccess()
                    }
                }
            } else {
                // Declining any guidance screen ends the transfer attempt.
                toastRepository.showTransferFailed()
                cancelDownload()
            }
        }

        // Refreshes the album on every resume unless multi-select is active.
        reload()
    }

    override fun onPause() {
        super.onPause()
        // Only the spinner and the download dialog are removed here; the view model is not told to
        // stop anything.
        progressRepository.destroyDialog()
        closeDownloadFileDialog()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Checks isInitialized first because reading an unset lateinit property throws.
        if (::imageExternalUri.isInitialized) {
            outState.putParcelable("imageExternalUri", imageExternalUri)
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Prevents callbacks to the parent after detach.
        onThumbFragmentListener = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the adapter before the binding is released; the adapter object stays in its
        // field until the next onViewCreated replaces it.
        binding.recyclerView.adapter = null
        _binding = null
    }

    /**
     * Decides what to do with the current selection. A single already-sent file in single mode
     * opens the viewer; otherwise storage access is checked, unsupported and already-sent files
     * are removed, and the download queue starts. An empty selection does nothing.
     */
    fun transfer() {
        if (selectedThetaEntityList.isNotEmpty()) {
            val count = selectedThetaEntityList.size
            val thetaEntity = selectedThetaEntityList.first()

            // For example, tapping a file already on the phone opens it at once; tapping one not
            // yet sent downloads it first, and finish(true) then opens it.
            if (count == 1 && thetaEntity.transferred && !isMultiSelectMode) {
                val intent = Intent(requireContext(), FullscreenActivity::class.java).apply {
                    putExtra("thetaEntity", thetaEntity)
                    putExtra("isShowControlFrame", false)
                    putExtra("isNeedCheckFile", true)
                }
                startActivity(intent)
            } else {
                // When storage access still has to be set up, the guidance flow runs instead, and
                // transfer is called again from the DONE or picker handlers.
                if (storageRepository.isNeedShowPermissionRequest(true)) {
                    requestSdcardProcess(StorageGuidanceType.FIRST_STEP)
                } else {
                    val canConvert = ThetaObject.canUseConvert5point7k()
                    val hasDNG = selectedThetaEntityList.any { PhotoUtil.isDNG(it.cameraFileName) }
                    val has5point7KVideo = selectedThetaEntityList.any {
                        PhotoUtil.is5point7KVideo(it.cameraFileName, it.width)
                    }
                    val has8KVideo = selectedThetaEntityList.any {
                        PhotoUtil.is8KVideo(it.cameraFileName, it.width)
                    }
                    // DNG files are checked first and the method returns early. For [DNG, 8K
                    // video, JPG], the first pass removes the DNG, the confirmed message runs a
                    // second pass that removes the 8K video, and a third pass downloads the JPG.
                    if (hasDNG) {
                        showCanNotTransfer(true)
                        selectedThetaEntityList.removeAll { PhotoUtil.isDNG(it.cameraFileName) }
                        return
                    } else if ((!canConvert && has5point7KVideo) || has8KVideo) {
                        showCanNotTransfer(false)
                        selectedThetaEntityList.removeAll {
                            (!canConvert && PhotoUtil.is5point7KVideo(it.cameraFileName, it.width)) ||
                                    PhotoUtil.is8KVideo(it.cameraFileName, it.width)
                        }
                        return
                    }
                    // Files already on the phone are skipped; if nothing is left, action mode ends
                    // with the tab shown.
                    selectedThetaEntityList.removeAll { it.transferred }
                    if (selectedThetaEntityList.isNotEmpty()) {
                        // On V1 with a cancel still pending, the selection is kept and only the
                        // busy toast is shown.
                        if (ThetaObject.isV1() && viewModel.downloadCancelState() == true) {
                            toastRepository.showDeviceBusy()
                            return
                        }
                        startDownloadFile()
                    } else {
                        onThumbFragmentListener?.finishAction(true)
                    }
                }
            }
        }
    }

    /**
     * Does nothing in multi-select mode, so a refresh cannot replace the list the user is
     * selecting from.
     */
    fun reload() {
        if (!isMultiSelectMode) {
            viewModel.getThetaEntityMap(ThetaObject.getSerialNumber(), cameraAlbumType)
        }
    }

    fun cancelCameraThumbnailDownload() {
        viewModel.cancelCameraThumbnailDownload()
    }

    /**
     * Turning action mode on changes only the adapter; turning it off also clears the selection
     * and leaves multi-select.
     */
    fun actionModeToggle(isActionMode: Boolean) {
        cameraThumbnailAdapter?.multiSelect(isActionMode)
        if (!isActionMode) {
            selectedThetaEntityList.clear()
            isMultiSelectMode = false
        }
    }

    /**
     * Runs only when multi-select is not already on: it drops any earlier selection and adds the
     * optional seed item.
     */
    fun turnMultiSelectMode(item: ThetaEntity? = null) {
        if (!isMultiSelectMode) {
            isMultiSelectMode = true
            selectedThetaEntityList.clear()
            if (item != null) {
                selectedThetaEntityList += item
            }
        }
    }

    /**
     * Toggles select-all against the displayed thumbnails. With 5 shown and 2 selected, the 3
     * missing are added (compared by equality); calling it again with 5 of 5 selected clears
     * everything. The listener is asserted non-null, so a parent is required.
     */
    fun selectAllAction() {
        val displayedEntityList = getDisplayedEntityList()

        if (selectedThetaEntityList.size < displayedEntityList.size) {
            cameraThumbnailAdapter!!.selectAll(true)
            displayedEntityList.forEach {
                if (!selectedThetaEntityList.contains(it)) {
                    selectedThetaEntityList.add(it)
                }
            }
        } else {
            cameraThumbnailAdapter!!.selectAll(false)
            selectedThetaEntityList.clear()
        }
        onThumbFragmentListener!!.updateTitle(selectedThetaEntityList.size)
    }

    private fun closeDownloadFileDialog() {
        downloadFileDialog?.run {
            // Dismisses only a dialog that is still added; the field is cleared either way, so the
            // next download builds a new one.
            if (isAdded) {
                dismiss()
            }
        }
        downloadFileDialog = null
    }

    /**
     * Ends a download run. Success in single mode cancels all view model jobs and opens the
     * downloaded file in the viewer; every other outcome ends action mode, clears the selection
     * and reloads.
     */
    private fun finish(isDone: Boolean) {
        // Clears the keep-screen-on flag on every outcome.
        requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        closeDownloadFileDialog()
        if (isDone && !isMultiSelectMode) {
            viewModel.cancelAllJob()
            if (downloadThetaEntity != null) {
                val intent = Intent(requireContext(), FullscreenActivity::class.java).apply {
                    putExtra("thetaEntity", downloadThetaEntity)
                    putExtra("isShowControlFrame", false)
                    putExtra("isNeedCheckFile", true)
                }
                startActivity(intent)
            } else {
                onThumbFragmentListener?.finishAction(true)
                selectedThetaEntityList.clear()
                reload()
            }
        } else {
            onThumbFragmentListener?.finishAction(false)
            selectedThetaEntityList.clear()
            reload()
        }
    }

    private fun checkComplete() {
        // currentCount equal to maxCount means the file just completed was the last one; otherwise
        // the progress is reset, the counter moves on and the next file starts.
        if (currentCount == maxCount) {
            finish(true)
        } else {
            downloadFileDialog?.setProgress(0f)
            currentCount++
            downloadFileDialog?.setFileCount(currentCount, maxCount)
            downloadFirstItem()
        }
    }

    private fun cancelDownload() {
        onThumbFragmentListener?.finishAction(true)
        // Also leaves multi-select and clears the selection through actionModeToggle(false).
        actionModeToggle(false)
    }

    private fun showProgressSpinnerDialog(show: Boolean) {
        // Uses the activity's fragment manager, so the spinner belongs to the activity rather than
        // to this fragment.
        val fragmentManager = requireActivity().supportFragmentManager
        val message = requireContext().getString(R.string.text_updating)
        progressRepository.showProgressSpinnerDialog(fragmentManager, show, message)
    }

    /**
     * Collects only Thumbnail items, skipping the empty placeholder and other item types; it
     * returns an empty list when there is no adapter.
     */
    private fun getDisplayedEntityList(): MutableList<ThetaEntity> {
        val result = mutableListOf<ThetaEntity>()
        val list = cameraThumbnailAdapter?.cameraThumbnailItemList

        list?.forEach {
            if (it is CameraThumbnailItem.Thumbnail) {
                result += it.thetaEntity
            }
        }
        return result
    }

    /**
     * Resets the counters, then chooses a confirmation dialog or starts at once. Dialogs are shown
     * only when a video is selected and loadShowAgainDialog is false; their answers return on
     * transferRequestKey or zenithRequestKey and call downloadFirstItem.
     */
    private fun startDownloadFile() {
        maxCount = selectedThetaEntityList.size
        currentCount = 1

        val isVideo = selectedThetaEntityList.find {
            PhotoUtil.isVideo(it.cameraFileName)
        } != null

        if (isVideo && !sharedRepository.loadShowAgainDialog()) {
            // On OSC1, any file over the size limit shows TransferDialog and skips the zenith
            // checks below.
            if (ThetaObject.isOSC1() &&
                selectedThetaEntityList.any { it.fileSize > TRANSFER_DIALOG_SIZE_45MB }
            ) {
                TransferDialog.newInstance(selectedThetaEntityList)
                    .show(parentFragmentManager)
            } else {
                val canConvert = ThetaObject.canUseConvertVideo5kFor4k()
                // When zenith correction is unsupported or already on, ZenithDialog appears only
                // for a 5.7K video that can be converted; otherwise it always appears so the user
                // can choose.
                if (!ThetaObject.canUseVideoZenithCorrection() ||
                    sharedRepository.loadVideoZenithCorrection()
                ) {
                    val has5point7kVideo = selectedThetaEntityList.any {
                        PhotoUtil.is5point7KVideo(it.cameraFileName, it.width)
                    }
                    if (has5point7kVideo && ThetaObject.canUseConvertVideo5kFor4k()) {
                        ZenithDialog.newInstance(
                            selectedThetaEntityList,
                            canConvert
                        ).show(parentFragmentManager)
                    } else {
                        downloadFirstItem()
                    }
                } else {
                    ZenithDialog.newInstance(selectedThetaEntityList, canConvert)
                        .show(parentFragmentManager)
                }
            }
        } else {
            downloadFirstItem()
        }
    }

    /**
     * Takes the head of the queue, remembers it for the viewer and the spinner, and starts its
     * download. An empty queue does nothing, so an extra call has no effect.
     */
    private fun downloadFirstItem() {
        if (selectedThetaEntityList.isNotEmpty()) {
            val thetaEntity = selectedThetaEntityList.first()

            downloadThetaEntity = thetaEntity
            selectedThetaEntityList.remove(thetaEntity)
            // Reuses the open dialog by switching its image and count; a null or already removed
            // dialog leads to a new one.
            if (parentFragmentManager.fragments.contains(downloadFileDialog)) {
                downloadFileDialog?.run {
                    setImage(thetaEntity)
                    setFileCount(currentCount, maxCount)
                }
            } else {
                downloadFileDialog =
                    DownloadFileDialog.newInstance(thetaEntity, currentCount, maxCount)
                downloadFileDialog?.show(parentFragmentManager)
            }

            viewModel.startDownload(thetaEntity)
        }
    }

    private fun requestSdcardAccess() {
        // The intent comes from storageRepository; the result arrives in the
        // activityResultLauncher callback registered in onViewCreated.
        activityResultLauncher.launch(storageRepository.createRequestIntent())
    }

    private fun updateSdcardPreference(isSaveCard: Boolean) {
        // Stores the SD card choice and reports the storage location through fireBaseRepository.
        sharedRepository.saveSdCard(isSaveCard)
        fireBaseRepository.sendStorageLocation(isSaveCard)
    }

    /**
     * Below Q the picker opens at once, on Q the ROOT guidance is shown, and above Q the given
     * step is shown (transfer passes FIRST_STEP).
     */
    private fun requestSdcardProcess(guidanceType: StorageGuidanceType) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            requestSdcardAccess()
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            StorageGuidanceDialog.newInstance(StorageGuidanceType.ROOT)
                .show(parentFragmentManager)
        } else {
            StorageGuidanceDialog.newInstance(guidanceType)
                .show(parentFragmentManager)
        }
    }

    private fun showCanNotTransfer(isDNG: Boolean) {
        // Runs before the unsupported files are removed, so the size still counts them: a single
        // DNG tapped in single mode gets a toast, while any larger or multi-select batch gets a
        // confirm dialog whose answer resumes the transfer.
        if (selectedThetaEntityList.size == 1 && !isMultiSelectMode) {
            if (isDNG) {
                toastRepository.showNotTransferRaw()
            } else {
                toastRepository.showNotTransferVideo()
            }
        } else {
            val message = if (isDNG) {
                getString(R.string.text_not_transfer_raw_selected)
            } else {
                getString(R.string.text_not_transfer_video_selected)
            }
            MessageDialog.newInstance(message, CODE_CONFIRM_CAN_NOT_TRANSFER, false)
                .show(parentFragmentManager)
        }
    }

    private fun checkStoragePermission() {
        // On R and later the read permission is requested; before R the write permission is
        // needed. When the system says to show a rationale, the not-allowed message is shown
        // and the selection is reset.
        val permission =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                READ_EXTERNAL_STORAGE
            } else {
                WRITE_EXTERNAL_STORAGE
            }
        if (ContextCompat.checkSelfPermission(requireContext(), permission) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            transfer()
        } else if (!shouldShowRequestPermissionRationale(permission)) {
            // The answer arrives in the permission launcher registered in onAttach.
            storagePermissionResultLauncher.launch(permission)
        } else {
            toastRepository.showPermissionsNotAllowed()
            cancelDownload()
        }
    }
}
