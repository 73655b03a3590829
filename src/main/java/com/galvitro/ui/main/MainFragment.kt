/*
 * Shows the app's photos and videos as a thumbnail grid or a single-column timeline, and drives
 * the actions on them: opening, favoriting, sharing, deleting, importing, filtering and picking
 * from the gallery. Data flows one way. The activity-scoped MainViewModel posts thumbnail lists,
 * delete results and import work states, and the observers set up in onViewCreated rebuild the
 * adapter through refreshView or react to the outcome. The list deleteThetaEntityList is shared by
 * selection mode, the per-item trash button and the delete confirmation paths, so each delete path
 * clears it once the delete ends. Dialogs answer through fragment result keys, and system screens
 * answer through the registered result launchers.
 */
package com.galvitro.ui.main

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatToggleButton
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResultListener
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.work.WorkInfo
import com.galvitro.R
import com.galvitro.common.event.EventObserver
import com.galvitro.common.results.MediaStoreResult
import com.galvitro.common.utils.PhotoUtil
import com.galvitro.common.utils.UpdateUtil
import com.galvitro.databinding.FragmentMainBinding
import com.galvitro.db.entity.ThetaEntity
import com.galvitro.di.repository.FirebaseRepository
import com.galvitro.di.repository.PhotoRepository
import com.galvitro.di.repository.ProgressRepository
import com.galvitro.di.repository.ShareRepository
import com.galvitro.di.repository.SharedRepository
import com.galvitro.di.repository.ToastRepository
import com.galvitro.service.UpdateCheckVersionService
import com.galvitro.thetalibrary.objects.FacebookItem
import com.galvitro.thetalibrary.objects.UpdateInfo
import com.galvitro.thetalibrary.utils.LocationUtil
import com.galvitro.thetalibrary.utils.PackageUtil
import com.galvitro.thetalibrary.values.FunctionNotification
import com.galvitro.thetalibrary.values.Share
import com.galvitro.ui.FullscreenActivity
import com.galvitro.ui.ShareActivity
import com.galvitro.ui.dialog.DeleteFileDialog
import com.galvitro.ui.dialog.FacebookDialog
import com.galvitro.ui.dialog.ShareDialog
import com.galvitro.ui.dialog.ShowAlbumDialog
import com.galvitro.ui.dialog.StoreReviewDialog
import com.galvitro.ui.view.prompt.TapTargetPrompt
import com.galvitro.values.ListFilter
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class MainFragment : Fragment() {

    companion object {
        /**
         * Sentinel for lastFullScreenPosition, meaning that no item is waiting for the return
         * animation after the full-screen viewer.
         */
        private const val NOT_SET_POSITION = -1
        /**
         * Column count for the grid layout, which changeLayout also stores into the adapter's
         * spanCount.
         */
        const val THUMBNAIL_VIEW_SPAN_COUNT = 3
        private const val TIMELINE_VIEW_SPAN_COUNT = 1
        /**
         * Review prompt thresholds. isShowStoreReview is true once the share count reaches 3 or
         * the album count reaches 10, unless a review was already done.
         */
        private const val SHOW_REVIEW_COUNT_SHARE = 3
        private const val SHOW_REVIEW_COUNT_ALBUM = 10
        /**
         * Request code and permission set, used only by verifyStoragePermissions through
         * ActivityCompat.requestPermissions.
         */
        private const val REQUEST_EXTERNAL_STORAGE = 1
        private val PERMISSIONS_STORAGE = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )

        fun newInstance(): MainFragment {
            return MainFragment()
        }

        /**
         * Kept in the companion object, so it lives as long as the process. Once set to false, the
         * update check in onViewCreated does not run again, even when the fragment is recreated.
         */
        @JvmField
        var isFistActivityToUpdateAPP: Boolean? = true
    }

    @Inject
    lateinit var progressRepository: ProgressRepository

    @Inject
    lateinit var firebaseRepository: FirebaseRepository

    @Inject
    lateinit var photoRepository: PhotoRepository

    @Inject
    lateinit var sharedRepository: SharedRepository

    @Inject
    lateinit var shareRepository: ShareRepository

    @Inject
    lateinit var toastRepository: ToastRepository

    /**
     * Non-null only between onCreateView and onDestroyView. The binding getter throws outside that
     * window, so every callback that touches views must run while the view exists.
     */
    private var _binding: FragmentMainBinding? = null
    private val binding get() = _binding!!

    /**
     * Scoped to the activity, so this MainViewModel and its LiveData outlive this fragment's view
     * and are shared with the activity's other fragments.
     */
    private val viewModel: MainViewModel by activityViewModels()

    /**
     * Replaced on every refreshView, and null until the first thumbnail list arrives. Callbacks
     * that use !! rely on a list having been delivered first.
     */
    private var appThumbnailAdapter: AppThumbnailAdapter? = null
    /**
     * Non-null only while selection mode is active: it is set in onCreateActionMode and cleared in
     * onDestroyActionMode. Tap and result handlers use it to tell a selection tap from a normal
     * one.
     */
    private var actionMode: ActionMode? = null
    /**
     * Adapter index of the item last reached from the full-screen viewer. postProcessFullScreen
     * sets it, and refreshView resets it to NOT_SET_POSITION after starting the animation in grid
     * mode.
     */
    private var lastFullScreenPosition = NOT_SET_POSITION

    /** 削除対象データリスト */
    private var deleteThetaEntityList: MutableList<ThetaEntity> = ArrayList()

    /**
     * View angles captured by onShareClick and passed on when the share dialog answers. They are
     * reset to zero when no composition is chosen.
     */
    private var shareYaw: Double = 0.0
    private var sharePitch: Double = 0.0

    /**
     * True from the moment the import work is enqueued. It blocks another import from the menu
     * until the work succeeds, fails or is cancelled.
     */
    private var isRunningImport = false

    /**
     * One-shot flags read by the next refreshView. isNeedScrollToTop takes priority over
     * isNeedPostProcess, and each flag is reset when used.
     */
    private var isCustomized = false
    private var isNeedPostProcess = false
    private var isNeedRefreshView = false
    private var isNeedScrollToTop = false
    /**
     * Entity id, not an adapter position. postProcessFullScreen looks it up in the rebuilt list.
     */
    private var savedIndex: Long = 0

    /**
     * The host activity, set in onAttach and dropped in onDetach.
     */
    private var onListener: OnListener? = null

    /**
     * The permission launcher is registered in onAttach; the other two launchers are registered in
     * onViewCreated.
     */
    private lateinit var storagePermissionResultLauncher: ActivityResultLauncher<String>
    private lateinit var activityResultLauncher: ActivityResultLauncher<IntentSenderRequest>
    private lateinit var albumActionResult: ActivityResultLauncher<Intent>

    /** メニュー */
    private lateinit var filterAction: MenuItem

    /**
     * Implemented by the host activity. It receives the tapped entity together with every entity
     * currently displayed, in list order.
     */
    interface OnListener {
        fun onAppThumbnailClick(thetaEntity: ThetaEntity, entityList: Array<ThetaEntity>)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The layout is inflated without being attached; the fragment manager attaches the
        // returned root itself.
        _binding = FragmentMainBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Wires every observer, fragment result listener and result launcher. The LiveData observers
     * use viewLifecycleOwner, so they stop when the view is destroyed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // ActionBar へのメニュー登録
        setHasOptionsMenu(true)

        // Each thumbnail event replaces the adapter. If the result has no Thumbnail rows, the
        // adapter is refilled with a single Empty row carrying the no-image text. When isQuery is
        // false, a toast is also shown and an analytics event is tracked.
        viewModel.appThumbnailLiveData.observe(viewLifecycleOwner, EventObserver {
            refreshView(it.list)
            if (displayedEntityList.isEmpty()) {
                val message = getString(R.string.text_no_image)
                appThumbnailAdapter!!.update(mutableListOf(AppThumbnailItem.Empty(message)))
            }
            if (!it.isQuery) {
                toastRepository.showNotAppThumbnail()
                firebaseRepository.trackNotAppThumbnail()
            }
        })

        // Delete outcome. Success removes each queued entity from the adapter and reloads.
        // IntentSender means the system must confirm the delete, so the queue is kept and the
        // confirmation is launched. Fail only shows an error toast.
        viewModel.deleteResultLiveData.observe(viewLifecycleOwner, EventObserver {
            when (it) {
                is MediaStoreResult.Success -> {
                    // Must run before the clear below, which empties this same list.
                    deleteThetaEntityList.forEach { appThumbnailAdapter!!.delete(it) }
                    viewModel.getAppThumbnail()
                }
                is MediaStoreResult.IntentSender -> {
                    activityResultLauncher.launch(
                        IntentSenderRequest.Builder(it.intentSender).build(),
                    )
                }
                is MediaStoreResult.Fail -> toastRepository.showDeleteError()
            }
            // Except while the system confirmation is pending, the delete is complete: selection
            // mode ends, the queue empties and the row buttons are enabled again.
            if (it !is MediaStoreResult.IntentSender) {
                actionMode?.finish()
                deleteThetaEntityList.clear()
                setEnableItemView(true)
            }
        })

        // Only the first WorkInfo is inspected. ENQUEUED marks an import as running; SUCCEEDED
        // clears the flag and reloads; FAILED or CANCELLED only clears it. Any other state, such
        // as RUNNING, leaves the flag as it is.
        viewModel.outputWorkInfoLiveData.observe(viewLifecycleOwner) { workInfoList ->
            if (workInfoList.isNotEmpty()) {
                when (workInfoList[0].state) {
                    WorkInfo.State.ENQUEUED -> isRunningImport = true
                    WorkInfo.State.SUCCEEDED -> {
                        isRunningImport = false
                        viewModel.getAppThumbnail()
                    }
                    WorkInfo.State.FAILED, WorkInfo.State.CANCELLED -> isRunningImport = false
                    else -> Unit
                }
            }
        }

        binding.swipeRefreshLayout.setOnRefreshListener {
            // The pull indicator is switched off at once rather than when the new data arrives.
            binding.swipeRefreshLayout.isRefreshing = false
            viewModel.getAppThumbnail()
        }

        // Target chosen in FacebookDialog. Images are sent straight to the chosen component with
        // ACTION_SEND and their content URI. Any other type goes through ShareActivity, which
        // receives the entity and the component.
        setFragmentResultListener("facebookKey") { _, bundle ->
            val facebookItem =
                bundle.getParcelable<FacebookItem>("facebookItemKey")!!
            val thetaEntity =
                bundle.getParcelable<ThetaEntity>("thetaEntityKey")!!
            if (thetaEntity.mimeType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "image/*"
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(thetaEntity.fileUri!!))
                intent.component = facebookItem.componentName
                startActivity(intent)
            } else {
                val intent = Intent(requireContext(), ShareActivity::class.java)
                intent.putExtra("thetaEntity", thetaEntity)
                intent.putExtra("component", facebookItem.componentName)
                startActivity(intent)
            }
        }

        // Answer from DeleteFileDialog. If requestCodeKey is true, the queued list is deleted.
        // Otherwise, for a dialog opened from a trash button (position above -1), that row's
        // selection toggle is undone and the queue is cleared. A negative answer with position -1
        // leaves selection mode and its queue untouched.
        setFragmentResultListener("deleteFilePositiveKey") { _, bundle ->
            val isRequestCode = bundle.getBoolean("requestCodeKey")
            val position = bundle.getInt("deletePositionKey")
            if (isRequestCode) {
                viewModel.delete(deleteThetaEntityList)
            } else {
                if (position > -1) {
                    appThumbnailAdapter!!.selectItemToggle(position)
                    deleteThetaEntityList.clear()
                    setEnableItemView(true)
                }
            }
        }

        // Share choice from ShareDialog. NO_SSTTING_COMPOSITION discards the angles stored by
        // onShareClick. The choice, the entity and the angles are then handed to
        // judgeEnabledNetwork.
        setFragmentResultListener("shareKey") { _, bundle ->
            val shareContents =
                bundle.getSerializable("shareContentsKey") as Share
            val thetaEntity =
                bundle.getParcelable<ThetaEntity>("thetaEntityKey")!!
            if (shareContents == Share.NO_SSTTING_COMPOSITION) {
                shareYaw = 0.0
                sharePitch = 0.0
            }
            viewModel.judgeEnabledNetwork(
                shareContents,
                thetaEntity,
                shareYaw,
                sharePitch,
            )
        }

        // Album dialog result. It opens the system picker filtered to the chosen MIME type, and
        // the picked item comes back in albumActionResult.
        setFragmentResultListener("showAlbumRequestCodeKey") { _, bundle ->
            val mimeType =
                bundle.getSerializable("mimeTypeKey") as String
            val intent = Intent(Intent.ACTION_PICK)
            intent.type = mimeType
            albumActionResult.launch(intent)
        }

        // Only a positive answer opens the store review link in the store app's package and tracks
        // the event.
        setFragmentResultListener("storeReviewRequestCodeKey") { _, bundle ->
            if (bundle.getBoolean("storeReviewPositiveKey")) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.action = Intent.ACTION_VIEW
                intent.data =
                    Uri.parse(getString(R.string.prefix_store_review_link))
                intent.setPackage(getString(R.string.play_store_package_name))
                startActivity(intent)
                firebaseRepository.trackStoreReview()
            }
        }

        // Handles the picked item; a cancelled pick has no data and does nothing. Whether the item
        // is an image is decided by whether its URI text contains "image". For example, a media
        // URI with an images path counts as an image, and every other URI counts as not an image.
        albumActionResult = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
        ) { result ->
            result.data?.data?.let {
                val mediaType = it.toString()
                val contains = mediaType.contains("image")
                val galleryType = if (contains) {
                    1
                } else {
                    3
                }

                // A pick that is not a THETA image reopens the picker of the same kind. The user
                // therefore stays in the picker until choosing a valid item or cancelling.
                if (!photoRepository.isThetaImage(it)) {
                    toastRepository.showNotThetaImage()
                    // THETA 以外の画像が選択された場合に再度ギャラリーダイアログを表示する
                    val intent: Intent
                    intent = Intent(Intent.ACTION_PICK)
                    intent.type = PhotoUtil.getMimeTypeString(contains)
                    albumActionResult.launch(intent)
                } else {
                    val fileName = photoRepository.getFileName(it, contains)
                    val itemUri = it.toString()
                    // The picked item is shown through a dummy entity, because the full-screen
                    // viewer is opened with its control frame hidden.
                    val entity = photoRepository.createDummyEntity(it, true, fileName)
                    val intent = Intent(requireContext(), FullscreenActivity::class.java)
                    intent.putExtra("thetaEntity", entity)
                    intent.putExtra("isShowControlFrame", false)
                    startActivity(intent)
                }
            }
        }
        // Result of the system delete confirmation. On OK, the view model finishes the delete for
        // the queued list. On refusal, the queue is dropped only outside selection mode, so an
        // active selection survives a refused confirmation.
        activityResultLauncher =
            registerForActivityResult(
                ActivityResultContracts.StartIntentSenderForResult(),
            ) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    viewModel.postProcessDelete(deleteThetaEntityList)
                } else {
                    if (actionMode == null) {
                        deleteThetaEntityList.clear()
                        setEnableItemView(true)
                    }
                }
            }

        // Runs at most once per process, and only with a network connection and when
        // LocationUtil.isChina() is true. Storage permission is asked for first. The service then
        // runs on a plain background thread with parentFragmentManager, and the flag is cleared.
        if (UpdateCheckVersionService.isNetworkConnected(requireContext())) {
            if (isFistActivityToUpdateAPP!! && LocationUtil.isChina()) {
                verifyStoragePermissions()
                val updateCheckVersionService =
                    UpdateCheckVersionService(requireContext(), parentFragmentManager)
                Thread(updateCheckVersionService).start()
                isFistActivityToUpdateAPP = false
            }
        }

        // Starts the APK download described by the returned UpdateInfo.
        setFragmentResultListener("updateRequestKey") { _, bundle ->
            val updateInfo = bundle.getParcelable<UpdateInfo>("updateInfo")!!
            UpdateUtil.downLoadApk(updateInfo, requireContext())
        }
    }

    /**
     * The host must implement OnListener, or attaching fails with a RuntimeException. The
     * permission launcher registered here starts the import when permission is granted and shows a
     * toast when it is denied.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnListener) {
            this.onListener = context
        } else {
            throw RuntimeException("$context must implement OnMainFragmentListener")
        }

        storagePermissionResultLauncher = registerForActivityResult(
            ActivityResultContracts.RequestPermission(),
        ) { isGranted ->
            if (isGranted) {
                viewModel.import()
            } else {
                toastRepository.showPermissionsNotAllowed()
            }
        }
    }

    /**
     * Shows the store review dialog when a threshold is met and isChina() is false. The list is
     * reloaded on every resume except in selection mode, because a reload builds a new adapter in
     * refreshView and would replace the one holding the selection.
     */
    override fun onResume() {
        super.onResume()
        if (isShowStoreReview() && !LocationUtil.isChina()) {
            val dialog = StoreReviewDialog.newInstance()
            dialog.show(parentFragmentManager)
        }
        if (actionMode == null) {
            viewModel.getAppThumbnail()
        }
    }

    /**
     * Shows the 360 tab hint once, and only for a new install. The notification flag is saved
     * before the prompt, so the hint is not shown again on later starts.
     */
    override fun onStart() {
        super.onStart()
        if (PackageUtil.isNewInstall(requireContext()) &&
            !sharedRepository.loadFunctionNotification(
                FunctionNotification.NOTICE_360TAB,
            )
        ) {
            sharedRepository.saveFunctionNotification(FunctionNotification.NOTICE_360TAB)
            val prompt = TapTargetPrompt()
            prompt.showHintById(
                requireActivity(),
                true,
                R.id.theta360Fragment,
                R.string.text_notice_tab_360_label,
            )
        }
    }

    /**
     * Removes any progress dialog while the fragment is not in the foreground.
     */
    override fun onPause() {
        super.onPause()
        progressRepository.destroyDialog()
    }

    override fun onDetach() {
        super.onDetach()
        onListener = null
    }

    /**
     * Selection mode is finished first, because its onDestroyActionMode uses binding and the
     * adapter. After that, the adapter is detached and the binding released.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        actionMode?.finish()
        binding.recyclerView.adapter = null
        _binding = null
    }

    /**
     * filterAction is stored here for changeFilterIcon, so that method works only after the menu
     * exists. The toggle starts from loadAppListLinear. Flipping it saves the choice, asks for a
     * scroll to the top and reloads, and refreshView then applies the layout through changeLayout.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_main, menu)
        filterAction = menu.findItem(R.id.action_filter)

        val thumbnailTimeline: MenuItem = menu.findItem(R.id.action_thumbnail)
        val thumbnailToggle: AppCompatToggleButton = thumbnailTimeline.actionView!!
            .findViewById<AppCompatToggleButton>(R.id.thumbnailToggle)!!
        thumbnailToggle.isChecked = sharedRepository.loadAppListLinear()
        thumbnailToggle
            .setOnCheckedChangeListener { buttonView, isChecked ->
                buttonView.isChecked = isChecked
                sharedRepository.saveAppListLinear(buttonView.isChecked)
                isNeedScrollToTop = true
                viewModel.getAppThumbnail()
            }
    }

    /**
     * Select is enabled only when the adapter has rows. The filter icon shows its off state for
     * ALL and its normal state for any other filter, and the stored filter's item is checked. For
     * example, VIDEO checks action_filter_video and sets the normal icon.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        val item: MenuItem? = menu.findItem(R.id.action_select)
        item?.let {
            appThumbnailAdapter?.let { adapter -> it.isEnabled = adapter.itemCount > 0 }
        }
        val filter = sharedRepository.loadListFilter()
        when (filter) {
            ListFilter.ALL -> {
                changeFilterIcon(true)
                menu.findItem(R.id.action_filter_all)?.isChecked = true
            }
            ListFilter.IMAGE -> {
                changeFilterIcon(false)
                menu.findItem(R.id.action_filter_image)?.isChecked = true
            }
            ListFilter.VIDEO -> {
                changeFilterIcon(false)
                menu.findItem(R.id.action_filter_video)?.isChecked = true
            }
            ListFilter.THREE_DIMENSIONS -> {
                changeFilterIcon(false)
                menu.findItem(R.id.action_filter_3d)?.isChecked = true
            }
            ListFilter.FAVORITE -> {
                changeFilterIcon(false)
                menu.findItem(R.id.action_filter_favorite)?.isChecked = true
            }
            else -> Unit
        }
    }

    /**
     * Import is refused with a toast while an import runs; otherwise storage permission is checked
     * first. Each filter item saves its filter, updates the icon and reloads from the top through
     * commonFilterAction.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_album ->
                ShowAlbumDialog.newInstance().show(parentFragmentManager)
            R.id.action_import -> {
                if (isRunningImport) {
                    toastRepository.showRunningImport()
                } else {
                    checkStoragePermission()
                }
            }
            R.id.action_select ->
                requireActivity().startActionMode(actionModeCallback)
            R.id.action_filter_3d -> {
                sharedRepository.saveListFilter(ListFilter.THREE_DIMENSIONS)
                changeFilterIcon(false)
                commonFilterAction(item)
            }
            R.id.action_filter_all -> {
                sharedRepository.saveListFilter(ListFilter.ALL)
                changeFilterIcon(true)
                commonFilterAction(item)
            }
            R.id.action_filter_favorite -> {
                sharedRepository.saveListFilter(ListFilter.FAVORITE)
                changeFilterIcon(false)
                commonFilterAction(item)
            }
            R.id.action_filter_image -> {
                sharedRepository.saveListFilter(ListFilter.IMAGE)
                changeFilterIcon(false)
                commonFilterAction(item)
            }
            R.id.action_filter_video -> {
                sharedRepository.saveListFilter(ListFilter.VIDEO)
                changeFilterIcon(false)
                commonFilterAction(item)
            }
            else -> Unit
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Asks for targets that match the entity type, image or not. If the returned list is empty, a
     * toast is shown instead of the dialog.
     */
    fun showFacebookDialog(thetaEntity: ThetaEntity) {
        val facebookList = shareRepository.getFacebookList(
            thetaEntity.mimeType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE,
        )
        if (facebookList.isNotEmpty()) {
            val dialog = FacebookDialog.newInstance(thetaEntity, facebookList)
            dialog.show(parentFragmentManager)
        } else {
            toastRepository.showFacebookInvalid()
        }
    }

    /**
     * Stores the id and the customized flag until the next refreshView, which hands them to
     * postProcessFullScreen.
     */
    fun setPostProcessFullScreen(id: Long, isCustomized: Boolean) {
        isNeedPostProcess = true
        savedIndex = id
        this.isCustomized = isCustomized
    }

    fun setIsNeedRefreshView(isNeedRefresh: Boolean) {
        isNeedRefreshView = isNeedRefresh
    }

    /**
     * Scans the rows for the first Thumbnail whose entity id equals id. It records that index for
     * the return animation, applies customized when asked, scrolls there and stops. For example,
     * with rows [Thumbnail id 4, Thumbnail id 7] and id 7, the index is 1. With no match, nothing
     * changes.
     */
    private fun postProcessFullScreen(id: Long, isCustomized: Boolean) {
        val thetaEntityList = appThumbnailAdapter!!.appThumbnailItemList
        thetaEntityList.forEachIndexed { index, it ->
            if (it is AppThumbnailItem.Thumbnail) {
                val thumbnailId = it.thetaEntity.id
                if (thumbnailId != null && thumbnailId == id) {
                    lastFullScreenPosition = index
                    if (isCustomized) {
                        appThumbnailAdapter!!.customized(
                            lastFullScreenPosition,
                            it.thetaEntity,
                        )
                    }
                    binding.recyclerView.scrollToPosition(lastFullScreenPosition)
                    return
                }
            }
        }
    }

    /**
     * Applies the stored display mode. When loadAppListLinear is true, it sets a 3-column
     * GridLayoutManager using the adapter's span lookup, a thumbnail decoration and
     * pull-to-refresh. When false, it sets one span, a LinearLayoutManager, a timeline decoration
     * and no pull-to-refresh. The grid layout is set only when an adapter exists.
     */
    private fun changeLayout() {
        if (sharedRepository.loadAppListLinear()) {
            binding.swipeRefreshLayout.isEnabled = true
            appThumbnailAdapter?.let {
                it.spanCount = THUMBNAIL_VIEW_SPAN_COUNT
                val itemDecoCount = binding.recyclerView.itemDecorationCount
                for (i in 0 until itemDecoCount) {
                    binding.recyclerView.removeItemDecorationAt(i)
                }
                val gridLayoutManager = GridLayoutManager(requireContext(), it.spanCount)
                gridLayoutManager.spanSizeLookup = it.spanSizeLookup
                binding.recyclerView.layoutManager = gridLayoutManager
                if (binding.recyclerView.itemDecorationCount == 0) {
                    binding.recyclerView.addItemDecoration(
                        AppThumbnailItemDecoration(
                            resources
                                .getDimensionPixelSize(R.dimen.thumbnail_item_margin_edge),
                        ),
                    )
                }
            }
        } else {
            binding.swipeRefreshLayout.isEnabled = false
            appThumbnailAdapter?.let {
                it.spanCount = TIMELINE_VIEW_SPAN_COUNT
                val itemDecoCount = binding.recyclerView.itemDecorationCount
                for (i in 0 until itemDecoCount) {
                    binding.recyclerView.removeItemDecorationAt(i)
                }
            }
            binding.recyclerView.addItemDecoration(
                AppTimelineItemDecoration(
                    resources.getDimensionPixelSize(R.dimen.timeline_item_margin_edge),
                ),
            )
            binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        }
    }

    /**
     * Switches the buttons of each row. findViewHolderForAdapterPosition returns null for rows
     * that are not laid out, so only rows currently on screen change.
     */
    private fun setEnableItemView(isEnable: Boolean) {
        val itemCount = binding.recyclerView.adapter?.itemCount
        itemCount?.let {
            for (i in 0 until it) {
                val viewHolder =
                    binding.recyclerView.findViewHolderForAdapterPosition(i)
                if (viewHolder is AppThumbnailAdapter.ViewHolder) {
                    viewHolder.imageView.isEnabled = isEnable
                    viewHolder.trashImage.isEnabled = isEnable
                    viewHolder.favoriteImage.isEnabled = isEnable
                    viewHolder.shareImage.isEnabled = isEnable
                }
            }
        }
    }

    /**
     * Needs onCreateOptionsMenu to have run first, because filterAction is lateinit.
     */
    private fun changeFilterIcon(isAll: Boolean) {
        if (isAll) {
            filterAction.setIcon(R.drawable.ic_navigation_btn_filter_off)
        } else {
            filterAction.setIcon(R.drawable.ic_navigation_btn_filter_normal)
        }
    }

    /**
     * Replaces the adapter with one built from the new list, then restores the scroll position.
     * The first visible position is read before the swap. The cast also holds in grid mode,
     * because GridLayoutManager extends LinearLayoutManager.
     */
    private fun refreshView(appThumbnailItemList: List<AppThumbnailItem>) {
        val lastPosition: Int =
            if (binding.recyclerView.layoutManager != null) {
                (
                    binding.recyclerView
                        .layoutManager as LinearLayoutManager
                    ).findFirstVisibleItemPosition()
            } else {
                0
            }
        appThumbnailAdapter =
            AppThumbnailAdapter(
                requireContext(),
                appThumbnailItemList.toMutableList(),
                object : AppThumbnailAdapter.OnListener {
                    // In selection mode, a tap toggles the row's selection; otherwise the host
                    // opens the entity along with the full displayed list.
                    override fun onItemClick(position: Int, entity: ThetaEntity) {
                        if (actionMode != null) {
                            updateSelection(entity)
                            appThumbnailAdapter!!.selectItemToggle(position)
                        } else {
                            onListener?.onAppThumbnailClick(
                                entity,
                                displayedEntityList.toTypedArray(),
                            )
                        }
                    }

                    // A long press outside selection mode starts selection mode with the pressed
                    // row selected.
                    override fun onItemLongClick(position: Int, entity: ThetaEntity) {
                        if (actionMode == null) {
                            requireActivity().startActionMode(actionModeCallback)
                            appThumbnailAdapter!!.selectItemToggle(position)
                            updateSelection(entity)
                        }
                    }

                    override fun onFavoriteClick(position: Int, entity: ThetaEntity) {
                        viewModel.updateEntity(entity)
                        appThumbnailAdapter!!.favoriteToggle(position, entity)
                        firebaseRepository.sendFavoriteChanged(entity.favorite)
                    }

                    // The trash button deletes exactly this entity, so the queue is reset to hold
                    // it alone. On Android 11 and later, an entity not on an SD card is deleted at
                    // once. In every other case, the confirmation dialog gets the position, so a
                    // refusal can undo the toggle.
                    override fun onTrashClick(position: Int, entity: ThetaEntity) {
                        appThumbnailAdapter!!.selectItemToggle(position)
                        deleteThetaEntityList.clear()
                        deleteThetaEntityList.add(entity)

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            if (photoRepository.includesSDCard(deleteThetaEntityList)) {
                                val dialog = DeleteFileDialog.newInstance(position)
                                dialog.show(parentFragmentManager)
                            } else {
                                viewModel.delete(deleteThetaEntityList)
                            }
                        } else {
                            val dialog = DeleteFileDialog.newInstance(position)
                            dialog.show(parentFragmentManager)
                        }
                    }

                    override fun onShareClick(
                        position: Int,
                        entity: ThetaEntity,
                        yaw: Double,
                        pitch: Double,
                    ) {
                        // Checks run in order: a missing file first, then free space for videos
                        // sized from fileSize, then the share dialog. The angles are kept for the
                        // shareKey result.
                        if (!photoRepository.isExistFile(entity)) {
                            toastRepository.showFileNotFound()
                        } else if (entity.mimeType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO &&
                            !photoRepository.hasFreeSpace(entity.fileSize)
                        ) {
                            toastRepository.showConvertSizeOver()
                        } else {
                            shareYaw = yaw
                            sharePitch = pitch
                            val dialog = ShareDialog.newInstance(entity)
                            dialog.show(parentFragmentManager)
                        }
                    }

                    // Same toggle as a tap in selection mode.
                    override fun onCheckClick(
                        position: Int,
                        entity: ThetaEntity,
                        isChecked: Boolean,
                    ) {
                        updateSelection(entity)
                        appThumbnailAdapter!!.selectItemToggle(position)
                    }
                },
            )
        // Only the previous adapter is touched here, before it is replaced. Change animations are
        // turned off, so rebinding a row does not cross-fade.
        binding.recyclerView.apply {
            adapter?.let {
                if (!it.hasObservers()) {
                    it.setHasStableIds(true)
                }
            }
            adapter = appThumbnailAdapter
            // A plain linear layout is set first; changeLayout below replaces it with the mode
            // stored in preferences.
            layoutManager = LinearLayoutManager(context)
            setHasFixedSize(true)
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
        if (appThumbnailAdapter != null) {
            binding.recyclerView.adapter = appThumbnailAdapter
        }

        changeLayout()

        showProgressSpinnerDialog(false)

        // Priority order: a requested scroll to the top, then the return from the full-screen
        // viewer, then the earlier first visible position. For example, after a filter change the
        // list shows row 0 even if a return from the viewer is also pending.
        if (isNeedScrollToTop) {
            // 表示形式・フィルターの切り替え直後は先頭にスクロール
            binding.recyclerView.scrollToPosition(0)
            isNeedScrollToTop = false
        } else if (isNeedPostProcess) {
            isNeedPostProcess = false
            postProcessFullScreen(savedIndex, isCustomized)
        } else {
            (binding.recyclerView.layoutManager as LinearLayoutManager)
                .scrollToPosition(lastPosition)
        }

        // The return animation plays only in grid mode. In timeline mode, the index stays set
        // until a later refresh in grid mode.
        if (lastFullScreenPosition != NOT_SET_POSITION) {
            if (sharedRepository.loadAppListLinear()) {
                appThumbnailAdapter!!.setAnimation(lastFullScreenPosition)
                lastFullScreenPosition = NOT_SET_POSITION
            }
        }
    }

    /**
     * Shared tail of every filter item: checks the item, then reloads with a scroll to the top.
     */
    private fun commonFilterAction(menuItem: MenuItem) {
        isNeedScrollToTop = true
        menuItem.isChecked = true
        viewModel.getAppThumbnail()
    }

    private fun showProgressSpinnerDialog(isShow: Boolean) {
        progressRepository.showProgressSpinnerDialog(
            requireActivity().supportFragmentManager,
            isShow,
            requireContext().getString(R.string.text_updating),
        )
    }

    /**
     * Selection mode uses deleteThetaEntityList as its selection, and its callbacks drive the
     * adapter's multi-select state.
     */
    private val actionModeCallback: ActionMode.Callback =
        object : ActionMode.Callback {
            override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                actionMode = mode
                val inflater = mode.menuInflater
                inflater?.inflate(R.menu.menu_main_selection, menu)
                // 2番目の項目はオーバーフローメニューに表示する
                menu.getItem(1).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
                binding.swipeRefreshLayout.isEnabled = false
                appThumbnailAdapter!!.multiSelect(true)
                return true
            }

            override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                return true
            }

            // Delete does nothing with an empty selection. On Android 11 and later, a selection
            // with no SD card items is deleted at once; otherwise a confirmation dialog is shown
            // without a position.
            override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.action_delete -> {
                        if (!deleteThetaEntityList.isEmpty()) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                if (photoRepository.includesSDCard(deleteThetaEntityList)) {
                                    val dialog = DeleteFileDialog.newInstance()
                                    dialog.show(parentFragmentManager)
                                } else {
                                    viewModel.delete(deleteThetaEntityList)
                                }
                            } else {
                                val dialog = DeleteFileDialog.newInstance()
                                dialog.show(parentFragmentManager)
                            }
                        }
                    }
                    // Select all works as a toggle. When every Thumbnail is already queued, the
                    // queue is cleared; otherwise the displayed entities that are missing are
                    // added. For example, with 5 thumbnails and 5 queued, the queue clears; with 2
                    // queued, the other 3 are added.
                    R.id.action_select_all -> {
                        if (deleteThetaEntityList.isNotEmpty() &&
                            deleteThetaEntityList.size >=
                            appThumbnailAdapter!!.appThumbnailItemList
                                .count {
                                    it is AppThumbnailItem.Thumbnail
                                }
                        ) {
                            deleteThetaEntityList.clear()
                        } else {
                            displayedEntityList.forEach {
                                if (!deleteThetaEntityList.contains(it)) {
                                    deleteThetaEntityList.add(it)
                                }
                            }
                        }
                        appThumbnailAdapter!!.selectAll(deleteThetaEntityList.isNotEmpty())
                        updateCount()
                    }
                }
                return true
            }

            // Undoes everything onCreateActionMode set up and empties the queue; actionMode is
            // cleared so taps open items again.
            override fun onDestroyActionMode(mode: ActionMode) {
                appThumbnailAdapter!!.multiSelect(false)
                deleteThetaEntityList.clear()
                appThumbnailAdapter!!.selectAll(false)
                actionMode = null
                binding.swipeRefreshLayout.isEnabled = true
            }
        }

    /**
     * Adds the entity if it is absent and removes it if present, then refreshes the title.
     */
    private fun updateSelection(item: ThetaEntity) {
        if (!deleteThetaEntityList.contains(item)) {
            deleteThetaEntityList.add(item)
        } else {
            deleteThetaEntityList.remove(item)
        }
        updateCount()
    }

    /**
     * The title shows the select prompt for 0 items and the count otherwise; for example, 2 queued
     * entities give text_selecting formatted with 2.
     */
    private fun updateCount() {
        if (deleteThetaEntityList.size == 0) {
            actionMode?.title = getString(R.string.text_select_item)
        } else {
            val count = deleteThetaEntityList.size
            actionMode?.title = requireContext().getString(R.string.text_selecting, count)
        }
    }

    /**
     * Entities of the Thumbnail rows in adapter order, skipping Empty rows. It is a new list on
     * each read, and empty when no adapter exists yet.
     */
    private val displayedEntityList: List<ThetaEntity>
        get() {
            val result = ArrayList<ThetaEntity>()
            appThumbnailAdapter?.appThumbnailItemList?.forEach {
                if (it is AppThumbnailItem.Thumbnail) {
                    result.add(it.thetaEntity)
                }
            }
            return result
        }

    /**
     * Once a review is done, this is always false. Otherwise, for example, an album count of 10
     * with a share count of 0 gives true, while counts of 9 and 2 give false.
     */
    private fun isShowStoreReview(): Boolean {
        val wasDoneReview = sharedRepository.loadDoneReview()
        if (!wasDoneReview) {
            val countAlbum = sharedRepository.loadReviewCountAlbum()
            val countShare = sharedRepository.loadReviewCountShare()
            return countAlbum >= SHOW_REVIEW_COUNT_ALBUM || countShare >= SHOW_REVIEW_COUNT_SHARE
        }
        return false
    }

    /**
     * Android 11 and later ask for read access; earlier versions ask for write access. If
     * permission is granted, the import starts. If a rationale is due, only a toast appears and no
     * request is made. Otherwise the request goes through the launcher registered in onAttach.
     */
    private fun checkStoragePermission() {
        val permission =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Manifest.permission.READ_EXTERNAL_STORAGE
            } else {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            }

        when {
            ContextCompat.checkSelfPermission(
                requireContext(),
                permission,
            ) == PackageManager.PERMISSION_GRANTED -> {
                viewModel.import()
            }
            shouldShowRequestPermissionRationale(permission) -> {
                toastRepository.showPermissionsNotAllowed()
            }
            else -> {
                storagePermissionResultLauncher.launch(permission)
            }
        }
    }

    /**
     * Requests both storage permissions only when write access is missing; it runs just before the
     * update check starts.
     */
    private fun verifyStoragePermissions() {
        val permission = ContextCompat.checkSelfPermission(
            requireActivity(),
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
        )
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                requireActivity(),
                PERMISSIONS_STORAGE,
                REQUEST_EXTERNAL_STORAGE,
            )
        }
    }
}
