/*
 * Shows the camera's files in a tabbed ViewPager2 whose pages come from CameraAlbumAdapter, and
 * runs multi-selection through an ActionMode. While that mode is open, paging, pull-to-refresh,
 * the tabs and the host's bottom navigation are locked. Deleting goes through DeleteFileDialog,
 * and its fragment result calls the V1 or V2 delete on MainViewModel. Transfer first passes a
 * storage permission check. MainViewModel LiveData drives list reloads, the spinner and error
 * toasts. onAttach registers the launchers and requires the host to implement OnListener,
 * onViewCreated builds the adapter, and onDestroyView ends the mode before dropping the adapter
 * and binding.
 */
package com.galvitro.ui.main.camera

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatToggleButton
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import com.galvitro.R
import com.galvitro.common.event.EventObserver
import com.galvitro.databinding.FragmentCameraAlbumBinding
import com.galvitro.di.repository.FirebaseRepository
import com.galvitro.di.repository.ProgressRepository
import com.galvitro.di.repository.SharedRepository
import com.galvitro.di.repository.ToastRepository
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.ui.dialog.DeleteFileDialog
import com.galvitro.ui.dialog.MessageDialog
import com.galvitro.ui.main.MainViewModel
import com.galvitro.values.CameraAlbumType
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class CameraAlbumFragment : Fragment(), CameraThumbnailFragment.OnThumbFragmentListener {
    companion object {
        fun newInstance() =
            CameraAlbumFragment()

        /**
         * Request code handed to MessageDialog by updateByExchangeSdCard and matched in the
         * "messagePositiveKey" listener to trigger a list refresh.
         */
        private const val CODE_CONFIRM_UPDATE = 0
    }

    @Inject
    lateinit var sharedRepository: SharedRepository

    @Inject
    lateinit var progressRepository: ProgressRepository

    @Inject
    lateinit var firebaseRepository: FirebaseRepository

    @Inject
    lateinit var toastRepository: ToastRepository

    private var _binding: FragmentCameraAlbumBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; any access outside that window throws
     * because of the !!.
     */
    private val binding get() = _binding!!
    /**
     * Created in onViewCreated and nulled in onDestroyView, so every !! use below assumes the view
     * is still alive.
     */
    private var cameraAlbumAdapter: CameraAlbumAdapter? = null
    /**
     * Assigned in onAttach from the host context; onAttach throws if the host does not implement
     * OnListener.
     */
    private var onListener: OnListener? = null

    private val viewModel: MainViewModel by viewModels()

    /**
     * Non-null only while the selection mode is shown: set in onCreateActionMode and cleared in
     * onDestroyActionMode. startActionMode uses the null check to avoid opening a second mode.
     */
    var actionMode: ActionMode? = null
    /**
     * Assigned in onCreateOptionsMenu and read later by the activityResultLauncher callback.
     */
    private lateinit var toggleButton: AppCompatToggleButton

    /** Request launcher. */
    private lateinit var activityResultLauncher: ActivityResultLauncher<Intent>
    /**
     * Launched by checkStoragePermission; a grant starts the transfer for the current page, a
     * denial toasts and closes the mode.
     */
    private lateinit var storagePermissionResultLauncher: ActivityResultLauncher<String>

    /**
     * Contract the host activity must fulfil so the fragment can lock its bottom navigation during
     * selection.
     */
    interface OnListener {
        fun enableBottomNavigation(enable: Boolean)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCameraAlbumBinding.inflate(inflater, container, false)
        return binding.root
    }

    @Suppress("LongMethod")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        cameraAlbumAdapter = CameraAlbumAdapter(requireContext(), this)

        binding.viewPager.apply {
            adapter = cameraAlbumAdapter
            // Stops ViewPager2 from saving and restoring its own state, so pages are rebuilt from
            // the adapter.
            isSaveEnabled = false
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    // Switching pages ends any selection and turns action mode off for the newly
                    // shown page.
                    actionMode?.finish()
                    cameraAlbumAdapter!!.actionModeToggle(position, false)
                }
            })
        }

        // Each tab takes its title from the adapter for the same position, and attach() keeps tab
        // selection and pager position in step.
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
            tab.text = cameraAlbumAdapter!!.getTitle(position)
        }.attach()

        // Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
        setHasOptionsMenu(true)

        binding.swipeRefreshLayout.setOnRefreshListener {
            // The refresh spinner stays visible until the getListFilesLiveData observer below
            // clears it.
            viewModel.getListFiles()
        }

        viewModel.getListFilesLiveData.observe(viewLifecycleOwner, EventObserver {
            binding.swipeRefreshLayout.isRefreshing = false
            // Only the page currently shown is reloaded after a list fetch.
            cameraAlbumAdapter!!.reload(binding.viewPager.currentItem)
        })

        viewModel.progressSpinnerLiveData.observe(viewLifecycleOwner) {
            // Each emitted value is passed to the progress repository, which shows or hides the
            // spinner dialog.
            progressRepository.showProgressSpinnerDialog(parentFragmentManager, it)
        }


        viewModel.deleteFromCameraLiveData.observe(viewLifecycleOwner, EventObserver {
            // True means the delete succeeded and the mode is closed; onDestroyActionMode then
            // reloads all pages. False asks to refresh when an SD card is usable, or otherwise
            // shows a delete error.
            if (it) {
                actionMode?.finish()
            } else {
                if (ThetaObject.canUseSdCard()) {
                    updateByExchangeSdCard(false)
                } else {
                    toastRepository.showDeleteError()
                }
            }
        })

        viewModel.errorDeviceBusyLiveData.observe(viewLifecycleOwner, EventObserver {
            toastRepository.showDeviceBusy()
        })

        // Result from DeleteFileDialog: the confirmation flag is read as a boolean under
        // "requestCodeKey". On confirm, the current page's selection is deleted through the API
        // version the camera reports.
        setFragmentResultListener("deleteFilePositiveKey") { _, bundle ->
            val isPositive = bundle.getBoolean("requestCodeKey")
            if (isPositive) {
                if (ThetaObject.isV1()) {
                    viewModel.deleteFromCameraV1(cameraAlbumAdapter!!.getSelectedEntityList(binding.viewPager.currentItem))
                } else {
                    viewModel.deleteFromCameraV2(cameraAlbumAdapter!!.getSelectedEntityList(binding.viewPager.currentItem))
                }
            }
        }

        setFragmentResultListener("messagePositiveKey") { _, bundle ->
            val requestCode = bundle.getInt("requestCodeKey")
            // Only the update-confirmation dialog acts here: it cancels any running conversion
            // before reloading the file list.
            if (requestCode == CODE_CONFIRM_UPDATE) {
                //Update currently conversion status
                viewModel.cancelFromConversion()
                viewModel.getListFiles()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Registered in onAttach so registration happens before the fragment is created. On
        // return, the toggle is re-synced with the stored zenith-correction setting and only
        // written when it differs.
        activityResultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                val isEnable = sharedRepository.loadVideoZenithCorrection()
                if (toggleButton.isChecked != isEnable) {
                    toggleButton.isChecked = isEnable
                }
            }

        storagePermissionResultLauncher =
            registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
                if (isGranted) {
                    cameraAlbumAdapter!!.transfer(binding.viewPager.currentItem)
                } else {
                    toastRepository.showPermissionsNotAllowed()
                    actionMode?.finish()
                }
            }

        // A host that does not implement OnListener fails fast here rather than later when the
        // bottom navigation is toggled.
        if (context is OnListener) {
            onListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement CameraAlbumFragment")
        }
    }

    override fun onStart() {
        super.onStart()

        // When the camera is still connected, the list is refreshed and the open event is logged.
        // Otherwise the user is told, the camera object is cleaned up and the app returns to
        // mainFragment.
        if (ThetaObject.isConnected()) {
            // Skipped while selecting so a refresh does not wipe the user's current selection.
            if (actionMode == null) {
                //Only when currently action does not run
                viewModel.getListFiles()

                firebaseRepository.sendOpenCamImages()

            }
        } else {
            toastRepository.showFailedToConnect()
            ThetaObject.clean()
            findNavController().navigate(R.id.mainFragment)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Must run before the binding is dropped, because onDestroyActionMode reads both the
        // binding and the adapter.
        actionMode?.finish()
        // Detaches the adapter from the pager before both references are released.
        binding.viewPager.adapter = null
        cameraAlbumAdapter = null
        _binding = null
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_camera, menu)

        // The toggle lives inside the action view of action_zenith; the !! requires that menu item
        // to have an action view.
        toggleButton =
            menu.findItem(R.id.action_zenith).actionView!!
                .findViewById<View>(R.id.zenithToggle) as AppCompatToggleButton

        // The toggle is shown and bound to the stored setting only when the camera supports video
        // zenith correction; otherwise it is hidden.
        if (ThetaObject.canUseVideoZenithCorrection()) {
            toggleButton.isChecked = sharedRepository.loadVideoZenithCorrection()
            toggleButton.setOnCheckedChangeListener { buttonView, isChecked ->
                buttonView.isChecked = isChecked
                // Each user change is persisted at once, and activityResultLauncher reads this
                // stored value back.
                sharedRepository.saveVideoZenithCorrection(
                    buttonView.isChecked
                )
            }
        } else {
            //disable auto-zenith correction option
            toggleButton.visibility = View.GONE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_select -> {
                // Passing true discards any stored mode reference so a fresh mode opens, then the
                // current page switches into multi-select.
                startActionMode(true)
                cameraAlbumAdapter!!.turnMultiSelectMode(binding.viewPager.currentItem)
            }
            R.id.action_settings -> {
                val title = getString(R.string.title_transfer_settings)
                val action =
                    CameraAlbumFragmentDirections.actionNavCameraAlbumToSettingCameraFragment(
                        title,
                        true
                    )
                findNavController().navigate(action)
            }
        }
        // The superclass result is returned whether or not an item was handled here.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Called from view pager to update title
     * @param count multi selection item count
     */
    override fun updateTitle(count: Int) {
        // Example: a count of 0 shows the text_select_item string, and a count of 3 formats
        // text_selecting with 3.
        actionMode?.title =
            if (count == 0) {
                getString(R.string.text_select_item)
            } else {
                requireContext().getString(
                    R.string.text_selecting,
                    count
                )
            }
    }

    /**
     * Called from view pager to start operate menu
     * @param reset call reset action mode
     *
     */
    override fun startAction(reset: Boolean) {
        startActionMode(reset)
    }

    /**
     * Called from view pager to finish transfer or confirm action
     * @param showTab whether to display TabLayout
     */
    override fun finishAction(showTab: Boolean) {
        // With showTab false, the tab layout's visibility is left as it is.
        actionMode?.finish()
        if (showTab) {
            binding.tabLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Called from view pager to enable TabLayout toggle when transfer
     * @param enable whether Tab layout touch enable
     */
    override fun enableTabLayoutToggle(enable: Boolean) {
        // Forwards the page's request to the shared tab enable/disable routine.
        changeEnableTabLayout(enable)
    }

    /**
     * Called canceled transfer process
     */
    override fun cancelTransfer() {
        // Restores the three menu items that the download branch hides when a transfer starts.
        actionMode?.menu?.let { menu ->
            menu.findItem(R.id.action_delete).isVisible = true
            menu.findItem(R.id.action_download).isVisible = true
            menu.findItem(R.id.action_select_all).isVisible = true
        }
    }

    /**
     * Show a dialog asking to update the file list after a failed transfer or deletion
     */
    override fun updateByExchangeSdCard(isDownloadError: Boolean) {
        //Close the action menu
        finishAction(isDownloadError)
        // finishAction receives isDownloadError, so the tab layout is made visible only after a
        // failed transfer. The message text is chosen the same way.
        val stringId = if (isDownloadError) {
            R.string.text_failed_transfer_and_update
        } else {
            R.string.text_failed_delete_and_update
        }

        // The dialog's positive result comes back through the "messagePositiveKey" listener with
        // CODE_CONFIRM_UPDATE.
        MessageDialog.newInstance(
            getString(stringId),
            requestCode = CODE_CONFIRM_UPDATE,
            false
        ).show(parentFragmentManager)
    }

    /**
     * Enable or disable touch on the tabs.
     * @param isEnable whether the tabs accept touch
     */
    fun changeEnableTabLayout(isEnable: Boolean) {
        // Relies on the tab strip being the TabLayout's first child and a LinearLayout; each tab
        // view inside it is enabled or disabled.
        val viewTabLayout = binding.tabLayout.getChildAt(0) as LinearLayout
        val countTab = viewTabLayout.childCount
        for (i in 0 until countTab) {
            val tabView = viewTabLayout.getChildAt(i)
            tabView.isEnabled = isEnable
        }
    }

    /**
     * Start ActionMode.
     * @param reset Whether to reset the ActionMode object.
     */
    private fun startActionMode(reset: Boolean = false) {
        // With reset true, a stale reference cannot stop a new mode from starting.
        if (reset) actionMode = null
        if (actionMode == null) {
            // The new mode is stored in actionMode by onCreateActionMode, not here.
            requireActivity().startActionMode(actionModeCallback)
        }
    }

    private val actionModeCallback = object : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            //Cancel running thumbnail downloads
            cameraAlbumAdapter?.cancelCameraThumbnailDownload()

            // Locks the pager, refresh, tabs and bottom navigation; onDestroyActionMode reverses
            // each of these steps.
            binding.viewPager.isUserInputEnabled = false
            binding.swipeRefreshLayout.isEnabled = false
            changeEnableTabLayout(false)
            onListener?.enableBottomNavigation(false)

            //Turn on ActionMode for the current viewpager page
            cameraAlbumAdapter!!.actionModeToggle(binding.viewPager.currentItem, true)
            actionMode = mode
            actionMode?.let {
                it.menuInflater?.inflate(R.menu.menu_camera_selection, menu)
                // The third item of menu_camera_selection is pushed into the overflow, so this
                // depends on the item order in that menu.
                menu.getItem(2).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
                it.title = getString(R.string.text_select_item)
            }

            // The screen stays on while selecting or transferring; the flag is cleared in
            // onDestroyActionMode.
            requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            return true
        }

        override fun onDestroyActionMode(mode: ActionMode) {
            binding.viewPager.isUserInputEnabled = true
            binding.swipeRefreshLayout.isEnabled = true
            changeEnableTabLayout(true)
            onListener?.enableBottomNavigation(true)

            // Cleared here so the next startActionMode call can open a new mode.
            actionMode = null
            //Turn off ActionMode for the current viewpager page
            cameraAlbumAdapter!!.actionModeToggle(binding.viewPager.currentItem, false)
            //Close selectMode when ActionMode is closed
            cameraAlbumAdapter!!.reloadAll()

            requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.action_select_all -> {
                    cameraAlbumAdapter!!.selectAllAction(binding.viewPager.currentItem)
                }

                R.id.action_download -> {
                    // An empty selection is ignored and the mode stays open.
                    if (cameraAlbumAdapter!!.getSelectedEntityList(binding.viewPager.currentItem)
                            .isEmpty()
                    ) {
                        return true
                    }

                    // Compares the page index with the enum ordinal, so tab order must follow
                    // CameraAlbumType. Delete, download and select-all stay hidden until
                    // cancelTransfer restores them or the mode ends.
                    if (binding.viewPager.currentItem != CameraAlbumType.TRANSFERRED.ordinal) {
                        //Only in case folder selected is not [TRANSFERRED]
                        actionMode?.menu?.let { menu ->
                            menu.findItem(R.id.action_delete).isVisible = false
                            menu.findItem(R.id.action_download).isVisible = false
                            menu.findItem(R.id.action_select_all).isVisible = false
                        }
                        checkStoragePermission()
                    }
                }

                // The confirmed deletion comes back through the "deleteFilePositiveKey" result
                // listener.
                R.id.action_delete -> {
                    //Show Dialog to confirm deletion of selected files.
                    if (cameraAlbumAdapter!!.getSelectedEntityList(binding.viewPager.currentItem)
                            .isEmpty()
                    ) {
                        return true
                    }
                    DeleteFileDialog.newInstance()
                        .show(parentFragmentManager)
                }
            }
            // Every clicked item is reported as handled.
            return true
        }
    }

    /**
     * Check storage permission before transfer
     */
    private fun checkStoragePermission() {
        // On API 30 and above, read access is requested; below that, write access is requested.
        val permission: String =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Manifest.permission.READ_EXTERNAL_STORAGE
            } else {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            }

        // If the permission is already granted, the transfer starts at once without a request.
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                permission
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            cameraAlbumAdapter!!.transfer(binding.viewPager.currentItem)
        } else {
            // The request is launched only when no rationale is due; when one is due, the user is
            // told the permission is not allowed and the action mode is closed.
            if (!shouldShowRequestPermissionRationale(permission)) {
                storagePermissionResultLauncher.launch(permission)
            } else {
                toastRepository.showPermissionsNotAllowed()
                actionMode?.finish()
            }
        }
    }
}
