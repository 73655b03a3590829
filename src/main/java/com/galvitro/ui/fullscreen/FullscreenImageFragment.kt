/*
 * Shows one photo, or the thumbnail of one video, on a GLSphereView in full screen, using the
 * arguments that newInstance packs. onViewCreated resolves the URI, reads the XMP metadata
 * synchronously through the ContentResolver, and then starts a Glide load into target. The
 * target's callback applies the view mode and the starting camera angle, where arguments take
 * priority over XMP values. The options menu takes its check states from SharedRepository when it
 * is created, and onPrepareOptionsMenu decides which items are visible from image or video, VR
 * mode and 3D type. Results from the delete, share and Facebook dialogs come back through fragment
 * result keys and go to the activity-scoped view model or to intents.
 */
package com.galvitro.ui.fullscreen

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResultListener
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.skydoves.bundler.bundle
import com.skydoves.bundler.bundleNonNull
import com.skydoves.bundler.intentOf
import com.galvitro.R
import com.galvitro.common.utils.setSafeClickListener
import com.galvitro.databinding.FragmentFullscreenImageBinding
import com.galvitro.db.entity.ThetaEntity
import com.galvitro.di.repository.ExternalRepository
import com.galvitro.di.repository.FirebaseRepository
import com.galvitro.di.repository.PhotoRepository
import com.galvitro.di.repository.ShareRepository
import com.galvitro.di.repository.SharedRepository
import com.galvitro.di.repository.ToastRepository
import com.galvitro.exiflibrary.objects.Xmp
import com.galvitro.exiflibrary.utils.XmpUtil
import com.galvitro.spherelibrary.GLSphereView
import com.galvitro.thetalibrary.objects.FacebookItem
import com.galvitro.thetalibrary.utils.PackageUtil
import com.galvitro.thetalibrary.values.FunctionNotification
import com.galvitro.thetalibrary.values.Share
import com.galvitro.thetalibrary.values.ThreeDimensionsType
import com.galvitro.ui.ShareActivity
import com.galvitro.ui.dialog.DeleteFileDialog
import com.galvitro.ui.dialog.FacebookDialog
import com.galvitro.ui.dialog.ShareDialog
import com.galvitro.ui.view.prompt.TapTargetPrompt
import com.galvitro.values.ViewMode
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import javax.inject.Inject
import timber.log.Timber

@AndroidEntryPoint
class FullscreenImageFragment : Hilt_FullscreenImageFragment(), ViewModeInterface {
    /**
     * Set in onCreateView; every view access goes through binding below.
     */
    private var _binding: FragmentFullscreenImageBinding? = null

    /**
     * Non-null accessor that throws if it is read before onCreateView, for example through
     * sphereViewYaw.
     */
    private val binding get() = _binding!!

    /**
     * The host activity, cast in onAttach and cleared in onDetach; callers use ?. so calls do
     * nothing while detached.
     */
    private var onListener: OnListener? = null

    @Inject
    lateinit var contentResolver: ContentResolver

    @Inject
    lateinit var externalRepository: ExternalRepository

    @Inject
    lateinit var firebaseRepository: FirebaseRepository

    @Inject
    lateinit var sharedRepository: SharedRepository

    @Inject
    lateinit var photoRepository: PhotoRepository

    @Inject
    lateinit var shareRepository: ShareRepository

    @Inject
    lateinit var toastRepository: ToastRepository

    /**
     * XMP metadata of the displayed photo.
     */
    private var xmp: Xmp? = null

    /**
     * activityViewModels scopes the model to the host activity, so its LiveData and delete or
     * thumbnail work are shared with the activity and its other fragments.
     */
    private val viewModel: FullScreenViewModel by activityViewModels()

    /**
     * Registered in onAttach because registerForActivityResult must be called before the fragment
     * is created; onViewCreated then launches it from needsPermissionLiveData.
     */
    private lateinit var activityResultLauncher: ActivityResultLauncher<IntentSenderRequest>

    /**
     * Theta entity.
     */
    val entity get() = thetaEntity

    /**
     * Read from the arguments bundle that newInstance writes; it is the entity every action here
     * works on.
     */
    val thetaEntity: ThetaEntity by bundleNonNull(ARG_THETA_ENTITY)

    /**
     * Defaults to false; when false, the edit-actions menu group is hidden and no long-press
     * listener is installed on the sphere.
     */
    private val isNeedShowEditViewActionMenu: Boolean by bundle(ARG_IS_NEED_SHOW_EDIT_VIEW_ACTION_MENU, false)

    /**
     * Stored under ARG_SPLIT_PATTERN; it is applied only once the bitmap arrives in target.
     */
    private val imageViewMode: ViewMode by bundleNonNull(ARG_SPLIT_PATTERN)

    /**
     * 0f means not given: getInitialCameraAngle then replaces it with the XMP head degrees when
     * metadata is present.
     */
    private val initialYaw: Float by bundle(ARG_INITIAL_YAW, 0f)

    private val initialPitch: Float by bundle(ARG_INITIAL_PITCH, 0f)

    private val initialAngle: Float by bundle(ARG_INITIAL_ANGLE, 0f)

    /**
     * Null for entities without a database id; target skips the neighbour lookup in that case.
     */
    val entityId: Long? get() = thetaEntity.id

    /**
     * These three read the live camera of the sphere view; they feed thumbnail updates and
     * "current composition" sharing, so they need the binding to exist.
     */
    val sphereViewPitch get() = binding.sphereView.pitch

    val sphereViewYaw get() = binding.sphereView.yaw

    val sphereViewAngle get() = binding.sphereView.angle

    /**
     * Written by setViewMode for images only: true for any mode other than FULLSCREEN.
     * onPrepareOptionsMenu uses it to hide the thumbnail actions.
     */
    private var isImageVr = false

    /**
     * Kept so that changeCheckActionExifMenu can update the check mark later; it stays null until
     * onCreateOptionsMenu runs.
     */
    private var menuActionExif: MenuItem? = null

    /**
     * Receives the bitmap from the Glide load in onViewCreated; view mode and camera are set only
     * here, so they take effect after decoding.
     */
    private val target = object : CustomTarget<Bitmap>() {

        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            // Runs before setBitmap so that the sphere view and isImageVr already reflect the mode
            // when the image is drawn.
            setViewMode(imageViewMode)

            binding.sphereView.apply {
                // Slots are [yaw, pitch, angle, posePitch, poseRoll]. For example, args yaw=0,
                // pitch=10, angle=200 with an XMP head of 90 give yaw 90, pitch 10, angle 200.
                val initialCameraAngle = getInitialCameraAngle()
                setYaw(initialCameraAngle[0])
                setPitch(initialCameraAngle[1])
                setAngle(initialCameraAngle[2])
                // The XMP pose pitch and roll, or 0 when xmp is null, go to setBitmap as its last
                // two values.
                setBitmap(resource, false, initialCameraAngle[3], initialCameraAngle[4])
            }
            // Only entities that have a database id can have older or newer neighbours looked up.
            if (thetaEntity.id != null) {
                viewModel.findOlderAndNewerFile(thetaEntity)
            }
        }

        // Left empty; no placeholder is shown and nothing else is cleared here.
        override fun onLoadCleared(placeholder: Drawable?) {}
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // attachToParent is false because the FragmentManager adds the returned root itself.
        _binding = FragmentFullscreenImageBinding.inflate(inflater, container, false)
        return binding.root
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without this call, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
        // fragment.
        setHasOptionsMenu(true)

        // The view model posts an IntentSender when an operation needs the user's consent; the
        // launcher's OK result retries the thumbnail update.
        viewModel.needsPermissionLiveData.observe(viewLifecycleOwner) { sender ->
            activityResultLauncher.launch(IntentSenderRequest.Builder(sender).build())
        }

        // Images use their content URI; videos use a thumbnail file in filesDir, and this is null
        // when that file is gone.
        val sphereUri = getSphereUri()

        /**
         * The video thumbnail file may no longer exist.
         */
        if (sphereUri == null) {
            // Finishes the whole host activity, not just this fragment.
            toastRepository.showFailedToLoadTheta360Video()
            requireActivity().finish()
        } else {
            // If openInputStream returns null, xmp stays null. The thumbnail menu actions and the
            // launcher result then fail on xmp!!.
            runCatching { contentResolver.openInputStream(sphereUri) }
                .onFailure { e -> Timber.e(e); xmp = Xmp() }
                .getOrNull()?.use {
                try {
                    // appFileName must be non-null. A null result from XmpUtil is turned into an
                    // exception so that it reaches the same fallback as a parse error.
                    xmp = XmpUtil.getXmp(it, thetaEntity.appFileName!!) ?: throw Exception()
                    /**
                     * Reload the menu so that it reflects the loaded metadata.
                     */
                    requireActivity().invalidateOptionsMenu()
                } catch (e: Exception) {
                    Timber.e(e)
                    // Possibility for inappropriate photo. Fall back to default metadata to prevent crashes.
                    xmp = Xmp()
                }
            }

            binding.sphereView.apply {
                // A tap toggles the surrounding UI; isVideo is passed as the inverse of isImage.
                setSafeClickListener {
                    onListener?.apply {
                        doToggle(!isImage(), false)
                    }
                }

                // Long press is only wired for images in edit mode, and it toggles only while the
                // sphere view reports full screen.
                if (isNeedShowEditViewActionMenu && isImage()) {
                    setListener(object : GLSphereView.OnListener {
                        override fun onLongPress() {
                            if (isFullScreen) {
                                onListener?.doToggle(!isImage(), true)
                            }
                        }

                        override fun onTouch(motionEvent: MotionEvent) {}
                    })
                }
            }

            // Images never show play buttons. For videos the centre button is made visible here,
            // and setViewMode later chooses between it and the left and right pair.
            if (isImage()) {
                binding.playButton.apply {
                    visibility = View.GONE
                }
            } else {
                binding.playButton.apply {
                    visibility = View.VISIBLE
                    setOnClickListener {
                        // getCameraAngle gives the order pitch, yaw, angle, which differs from the
                        // yaw-first order in getInitialCameraAngle.
                        onListener?.onPlay(thetaEntity, getCameraAngle())
                    }
                }

                binding.playButtonRight.apply {
                    setOnClickListener {
                        onListener?.onPlay(thetaEntity, getCameraAngle())
                    }
                }

                binding.playButtonLeft.apply {
                    setOnClickListener {
                        onListener?.onPlay(thetaEntity, getCameraAngle())
                    }
                }

                // The EXIF area is hidden for videos.
                onListener?.apply {
                    hideExifView()
                }
            }

            // The load starts after the XMP read above has finished on this thread, so
            // getInitialCameraAngle in target already sees the metadata.
            Glide.with(requireContext())
                .asBitmap()
                .load(sphereUri)
                .into(target as Target<Bitmap>)

            // On the pre-R delete path, deletion goes ahead only when the result bundle's
            // "requestCodeKey" boolean is true.
            setFragmentResultListener("deleteFilePositiveKey") { _, bundle ->
                if (bundle.getBoolean("requestCodeKey")) {
                    viewModel.delete(thetaEntity)
                }
            }

            setFragmentResultListener("shareKey") { _, bundle ->
                val shareContent = bundle.getSerializable("shareContentsKey") as Share
                // This local thetaEntity comes from the result bundle and shadows the fragment's
                // argument entity.
                val thetaEntity = bundle.getParcelable<ThetaEntity>("thetaEntityKey")!!
                // Both are 0 unless the current composition is shared.
                val yaw = if (shareContent == Share.CURRENT_COMPOSITION) {
                    sphereViewYaw.toDouble()
                } else {
                    0.0
                }
                val pitch = if (shareContent == Share.CURRENT_COMPOSITION) {
                    sphereViewPitch.toDouble()
                } else {
                    0.0
                }

                // Hands the choice and angles to the view model; with Share.CURRENT_COMPOSITION
                // and a view at yaw 30 and pitch -10, those values are sent as doubles.
                viewModel.judgeEnabledNetwork(shareContent, thetaEntity, yaw, pitch)
            }

            // Images are sent directly with ACTION_SEND to the chosen component; videos go through
            // ShareActivity with the entity and component as extras.
            setFragmentResultListener("facebookKey") { _, bundle ->
                val item = bundle.getParcelable<FacebookItem>("facebookItemKey")!!
                val thetaEntity = bundle.getParcelable<ThetaEntity>("thetaEntityKey")!!

                if (isImage()) {
                    val intent = Intent(Intent.ACTION_SEND).apply {
                        type = "image/*"
                        putExtra(Intent.EXTRA_STREAM, Uri.parse(thetaEntity.fileUri!!))
                        component = item.componentName
                    }
                    startActivity(intent)
                } else {
                    val intent = Intent(requireContext(), ShareActivity::class.java).apply {
                        putExtra("thetaEntity", thetaEntity)
                        putExtra("component", item.componentName)
                    }
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * The menu is inflated and its check states are restored here, but which items are visible is
     * decided in onPrepareOptionsMenu.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_fullscreen, menu)

        // Sharing
        menu.findItem(R.id.action_share)?.apply {
            setOnMenuItemClickListener {

                // File existence is checked on each tap; a missing file shows a toast and closes
                // the activity.
                if (!photoRepository.isExistFile(thetaEntity)) {
                    toastRepository.showFileNotFound()
                    requireActivity().finish()
                } else {

                    // For videos, ShareDialog opens only when hasFreeSpace accepts the file size;
                    // images skip this check.
                    if (thetaEntity.mimeType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO &&
                        !photoRepository.hasFreeSpace(thetaEntity.fileSize)
                    ) {
                        toastRepository.showConvertSizeOver()
                    } else {
                        ShareDialog.newInstance(
                            thetaEntity = thetaEntity,
                        ).show(parentFragmentManager)
                        firebaseRepository.trackMenuButtonTapped()
                    }
                }

                // Returning true consumes the click, so onOptionsItemSelected is not called for
                // this item.
                true
            }
        }

        // Launch THETA+.
        menu.findItem(R.id.action_theta_plus)?.apply {
            setOnMenuItemClickListener { item ->
                externalRepository.createThetaPlusIntent(Uri.parse(thetaEntity.fileUri!!))
                    .also { intent -> startActivity(intent) }
                firebaseRepository.trackMenuButtonTapped()

                true
            }
        }

        // zenith correction when saving video
        menu.findItem(R.id.action_convert)?.apply {

            // The zenith-correction choice persists across screens through SharedRepository.
            isChecked = sharedRepository.loadVideoZenithCorrectionOnFullScreen()

            // Checkable items are flipped by hand and the new value is saved; the other checkable
            // items below follow the same pattern.
            setOnMenuItemClickListener { item ->
                with(item) {
                    isChecked = !isChecked
                }

                sharedRepository.saveVideoZenithCorrectionOnFullScreen(item.isChecked)
                firebaseRepository.trackMenuButtonTapped()

                true
            }
        }

        // action EXIF
        menuActionExif = menu.findItem(R.id.action_exif)?.apply {
            // The stored EXIF preference is restored only for images in edit mode; otherwise the
            // item keeps the check state from the menu XML.
            if (isNeedShowEditViewActionMenu && isImage()) {
                isChecked = sharedRepository.loadExifShow()
            }

            setOnMenuItemClickListener { item ->
                with(item) {
                    isChecked = !isChecked
                }

                sharedRepository.saveExifShow(item.isChecked)
                // The host shows or hides its EXIF area to match.
                onListener?.onClickExifMenu(item.isChecked)
                firebaseRepository.trackMenuButtonTapped()

                true
            }
        }

        // pause viewing
        menu.findItem(R.id.action_pause_viewing)?.apply {

            isChecked = sharedRepository.loadPauseViewing()

            setOnMenuItemClickListener { item ->
                with(item) {
                    isChecked = !isChecked
                }

                sharedRepository.savePauseViewing(item.isChecked)
                firebaseRepository.trackMenuButtonTapped()

                true
            }
        }

        // action thumbnail
        menu.findItem(R.id.action_thumbnail)?.apply {
            // Saves the current yaw, pitch, angle and sphere bitmap as the thumbnail;
            // getSphereBitmap throws if no bitmap has been set yet.
            setOnMenuItemClickListener { item ->
                viewModel.updateThumbnail(
                    thetaEntity,
                    xmp!!,
                    0f,
                    0f,
                    sphereViewYaw,
                    sphereViewPitch,
                    sphereViewAngle,
                    getSphereBitmap(),
                )
                firebaseRepository.trackMenuButtonTapped()
                firebaseRepository.trackThumbnailCustomized()
                true
            }
        }

        // Reset thumbnail
        menu.findItem(R.id.reset_thumbnail)?.apply {
            // Restores the thumbnail using the loaded XMP metadata.
            setOnMenuItemClickListener { item ->
                viewModel.resetThumbnail(thetaEntity, xmp!!)
                firebaseRepository.trackMenuButtonTapped()
                firebaseRepository.trackThumbnailReset()
                true
            }
        }

        // Show the menu hint once, after the toolbar has laid out its menu
        if (PackageUtil.isNewInstall(requireContext()) &&
            isNeedShowEditViewActionMenu &&
            !sharedRepository.loadFunctionNotification(FunctionNotification.NOTICE_SPHERE_MENU)
        ) {
            // The notice is marked as seen before it is posted, so the hint appears at most once.
            sharedRepository.saveFunctionNotification(FunctionNotification.NOTICE_SPHERE_MENU)

            // Delayed by 100 ms on the main looper so the toolbar has time to add its
            // ActionMenuView; the hint anchors to that view's last child.
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                val toolbar = requireActivity().findViewById<Toolbar>(R.id.toolbar)!!
                val childAt = toolbar.getChildAt(toolbar.childCount - 1)
                if (childAt is ActionMenuView) {
                    TapTargetPrompt().showHintByView(
                        requireActivity(),
                        true,
                        childAt.getChildAt(childAt.childCount - 1),
                        R.string.text_hint_label_app_sphere_menu,
                    )
                }
            }, 100)

            super.onCreateOptionsMenu(menu, inflater)
        }
    }

    /**
     * Runs again after each invalidateOptionsMenu, for example after the XMP load or a
     * non-FULLSCREEN mode for a video.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        if (isNeedShowEditViewActionMenu) {
            if (isImageVr) {
                menu.findItem(R.id.reset_thumbnail).isVisible = false
            } else {
                // Shown only when XMP is loaded and its initial pitch is nonzero. For example,
                // 15.0 makes it visible and 0.0 hides it.
                menu.findItem(R.id.reset_thumbnail).isVisible =
                    xmp != null && xmp?.initialPitchDegrees != 0.0
            }

            if (isImage()) {
                menu.findItem(R.id.action_pause_viewing).isVisible = false
                menu.findItem(R.id.action_convert).isVisible = false
                // For images, EXIF is offered only while the sphere view is in full screen.
                menu.findItem(R.id.action_exif).isVisible =
                    binding.sphereView.isFullScreen && isImage()

                if (isImageVr) {
                    menu.findItem(R.id.action_thumbnail).isVisible = false
                }
            } else {
                // 3D videos hide sharing, THETA+, convert, EXIF and pause viewing.
                if (ThreeDimensionsType.isThreeDimensions(thetaEntity.threeDimensionsType)) {
                    menu.findItem(R.id.action_share).isVisible = false
                    menu.findItem(R.id.action_theta_plus).isVisible = false
                    menu.findItem(R.id.action_convert).isVisible = false
                    menu.findItem(R.id.action_exif).isVisible = false
                    menu.findItem(R.id.action_pause_viewing).isVisible = false
                } else {
                    // The convert option depends on photoRepository.isNeedShareConvert for this
                    // file.
                    menu.findItem(R.id.action_convert).isVisible =
                        photoRepository.isNeedShareConvert(Uri.parse(thetaEntity.fileUri!!))
                    menu.findItem(R.id.action_exif).isVisible = false
                    menu.findItem(R.id.action_pause_viewing).isVisible = true
                }
            }
        } else {
            // Outside edit mode, the whole edit-actions group is hidden at once.
            menu.setGroupVisible(R.id.group_edit_view_actions, false)
        }

        // action_post is hidden in every case.
        menu.findItem(R.id.action_post).isVisible = false

        super.onPrepareOptionsMenu(menu)
    }

    /**
     * Only delete is handled here; the other items consume their clicks in their own listeners.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_delete -> delete()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // Pauses the GL sphere view together with the fragment.
        binding.sphereView.onPause()
    }

    override fun onResume() {
        super.onResume()
        binding.sphereView.apply {
            // The sphere is redrawn before its own onResume.
            reDraw()
            onResume()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws if the host activity does not implement OnListener.
        onListener = context as? OnListener
            ?: throw RuntimeException("$context must implement FullscreenImageFragment")

        // Only RESULT_OK retries updateThumbnail with the current camera and bitmap plus a final
        // true; any other result does nothing.
        activityResultLauncher = registerForActivityResult(
            ActivityResultContracts.StartIntentSenderForResult(),
        ) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                viewModel.updateThumbnail(
                    thetaEntity,
                    xmp!!,
                    0f,
                    0f,
                    sphereViewYaw,
                    sphereViewPitch,
                    sphereViewAngle,
                    getSphereBitmap(),
                    true,
                )
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Callbacks from views that outlive attachment then do nothing.
        onListener = null
    }

    /**
     * Final processing after deletion.
     */
    fun postProcessDelete() {
        // Delegates to the view model with the argument entity.
        viewModel.postProcessDelete(thetaEntity)
    }

    /**
     * Toggles the favorite state.
     */
    fun turnFavorite() {
        // Delegates to the view model with the argument entity.
        viewModel.turnFavorite(thetaEntity)
    }

    /**
     * Delete
     */
    fun delete() {
        // On Android R and later, the view model is called directly; older versions first show
        // DeleteFileDialog, whose result arrives on "deleteFilePositiveKey".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            viewModel.delete(thetaEntity)
        } else {
            DeleteFileDialog.newInstance().show(parentFragmentManager)
        }
    }

    /**
     * Throws until the sphere view holds a bitmap.
     */
    private fun getSphereBitmap() = binding.sphereView.sphereBitmap!!

    fun changeCheckActionExifMenu(isCheck: Boolean) {
        // Lets the host sync the EXIF check mark; it does nothing before the menu is created.
        menuActionExif?.isChecked = isCheck
    }

    /**
     * Callbacks to the host activity.
     */
    interface OnListener {
        /**
         * Plays the video from the given camera angle.
         */
        fun onPlay(thetaEntity: ThetaEntity, cameraAngle: List<Float>)

        /**
         * Toggles the surrounding UI after a tap or long press on the sphere.
         */
        fun doToggle(isVideo: Boolean, isLongPress: Boolean)

        /**
         * Hide EXIF display area.
         */
        fun hideExifView()

        /**
         * Operate the display or non-display of the EXIF area according to the check of the menu.
         */
        fun onClickExifMenu(isChecked: Boolean)
    }

    /**
     * Displays a dialog for selecting Facebook systems.
     *
     * @param thetaEntity Entities.
     */
    fun showFacebookDialog(thetaEntity: ThetaEntity) {
        // The list depends on whether the entity is an image; an empty list shows a toast instead
        // of the dialog.
        val list = shareRepository.getFacebookList(isImage())
        if (list.isNotEmpty()) {
            FacebookDialog.newInstance(thetaEntity, list).show(parentFragmentManager)
        } else {
            toastRepository.showFacebookInvalid()
        }
    }

    /**
     * Update the shape of the view mode.
     *
     * @param viewMode The shape of the mode.
     */
    override fun setViewMode(viewMode: ViewMode) {
        // Images only record VR state. Videos pick their play buttons; for example, TWO_PANE hides
        // the centre button and shows the left and right ones.
        if (isImage()) {
            isImageVr = viewMode != ViewMode.FULLSCREEN
        } else {
            when (viewMode) {
                ViewMode.FULLSCREEN, ViewMode.VR_FULLSCREEN -> {
                    binding.playButton.visibility = View.VISIBLE
                    binding.playButtonLeft.visibility = View.GONE
                    binding.playButtonRight.visibility = View.GONE
                }

                ViewMode.TWO_PANE, ViewMode.VR_TWO_PANE -> {
                    binding.playButton.visibility = View.GONE
                    binding.playButtonLeft.visibility = View.VISIBLE
                    binding.playButtonRight.visibility = View.VISIBLE
                }

                else -> {}
            }

            // For videos, any mode other than FULLSCREEN rebuilds the menu.
            if (viewMode != ViewMode.FULLSCREEN) {
                requireActivity().invalidateOptionsMenu()
            }
        }

        // The sphere view receives the mode's value, not the enum itself.
        binding.sphereView.setViewMode(viewMode.value)
    }

    /**
     * Only MEDIA_TYPE_IMAGE counts as an image; every other mimeType value is handled as a video.
     */
    internal fun isImage(): Boolean = thetaEntity.mimeType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE

    /**
     * Initial camera angle from the arguments, falling back to the XMP values, plus the pose pitch and roll.
     */
    private fun getInitialCameraAngle(): MutableList<Float> {
        // A zero in a slot means "not given". Because of this, an explicit 0f argument cannot
        // override a nonzero XMP value.
        val cameraAngle = mutableListOf(initialYaw, initialPitch, initialAngle, 0f, 0f)

        // When xmp is null, the arguments are used unchanged and the pose pitch and roll stay 0.
        xmp?.apply {
            if (initialYaw == 0f) {
                cameraAngle[0] = initialHeadDegrees.toFloat()
            }
            if (initialPitch == 0f) {
                cameraAngle[1] = initialPitchDegrees.toFloat()
            }
            if (initialAngle == 0f) {
                cameraAngle[2] = initialHorizontalFovDegrees.toFloat()
            }
            cameraAngle[3] = posePitchDegrees.toFloat()
            cameraAngle[4] = poseRollDegrees.toFloat()
        }
        return cameraAngle
    }

    private fun getSphereUri(): Uri? {
        return if (thetaEntity.mimeType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
            Uri.parse(thetaEntity.fileUri!!)
        } else {
            // appVideoThumbFileName must be non-null for videos; the file is looked up in the
            // app's private files directory.
            val file = File(requireContext().filesDir, thetaEntity.appVideoThumbFileName!!)
            if (file.exists()) {
                Uri.fromFile(file)
            } else {
                null
            }
        }
    }

    private fun getCameraAngle(): List<Float> {
        val cameraAngle = mutableListOf<Float>()

        binding.sphereView.apply {
            // The order is pitch, yaw, angle, as OnListener.onPlay receives it.
            cameraAngle.add(pitch)
            cameraAngle.add(yaw)
            cameraAngle.add(angle)
        }

        return cameraAngle
    }

    companion object {
        /**
         * These keys are shared between newInstance and the bundle delegates above.
         */
        const val ARG_THETA_ENTITY = "thetaEntity"

        const val ARG_IS_NEED_SHOW_EDIT_VIEW_ACTION_MENU = "isNeedShowEditViewActionMenu"

        private const val ARG_SPLIT_PATTERN = "splitPattern"

        private const val ARG_INITIAL_YAW = "initialYaw"

        private const val ARG_INITIAL_PITCH = "initialPitch"

        private const val ARG_INITIAL_ANGLE = "initialAngle"

        /**
         * initialAngle defaults to 200f, so unlike yaw and pitch, the angle falls back to XMP only
         * when a caller passes 0f.
         */
        fun newInstance(
            thetaEntity: ThetaEntity,
            isNeedShowEditViewActionMenu: Boolean,
            viewMode: ViewMode,
            initialYaw: Float = 0f,
            initialPitch: Float = 0f,
            initialAngle: Float = 200f,
        ): FullscreenImageFragment {
            val fragment = FullscreenImageFragment()
            // intentOf builds an Intent only to collect the extras, which then become the
            // fragment's arguments.
            val args = intentOf {
                +(ARG_THETA_ENTITY to thetaEntity)
                +(ARG_IS_NEED_SHOW_EDIT_VIEW_ACTION_MENU to isNeedShowEditViewActionMenu)
                +(ARG_SPLIT_PATTERN to viewMode)
                +(ARG_INITIAL_YAW to initialYaw)
                +(ARG_INITIAL_PITCH to initialPitch)
                +(ARG_INITIAL_ANGLE to initialAngle)
            }.extras
            fragment.arguments = args
            return fragment
        }
    }
}
