/*
 * Drives the camera shooting screen by keeping an info child fragment, a control child fragment, a
 * general container for countdown, bracket-list or alert screens, and three preview views in step
 * with the camera. Events from the activity-scoped view model trigger layout rebuilds and status
 * changes. Stored settings from sharedRepository, chiefly capture mode, shooting method, preview
 * type and exposure delay, decide which builder runs. changeCaptureMode dispatches to
 * createShootingImage, createShootingVideo or createShootingPreset, and changeByStatus maps each
 * camera capture status to an idle rebuild, a self-timer screen or a countdown screen. The two
 * child fragments are committed in onViewCreated before any observer or onStart casts them, and
 * the host activity must implement OnListener.
 */
package com.galvitro.ui.shooting

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels

import com.galvitro.R
import com.galvitro.common.event.EventObserver
import com.galvitro.databinding.FragmentShootingBinding
import com.galvitro.di.repository.FirebaseRepository
import com.galvitro.di.repository.ProgressRepository
import com.galvitro.di.repository.SharedRepository
import com.galvitro.di.repository.ToastRepository
import com.galvitro.spherelibrary.GLSphereView
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.values.BurstMode
import com.galvitro.thetalibrary.values.CaptureMode
import com.galvitro.thetalibrary.values.CaptureStatus
import com.galvitro.thetalibrary.values.ExposureCompensation
import com.galvitro.thetalibrary.values.ExposureDelay
import com.galvitro.thetalibrary.values.ExposureProgram
import com.galvitro.thetalibrary.values.Function
import com.galvitro.thetalibrary.values.Iso
import com.galvitro.thetalibrary.values.ShootingMethod
import com.galvitro.thetalibrary.values.ShutterSpeed
import com.galvitro.thetalibrary.values.VideoFileFormat
import com.galvitro.thetalibrary.values.WhiteBalance
import com.galvitro.ui.shooting.bracket.BracketListFragment
import com.galvitro.values.PreviewType

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import timber.log.Timber

/**
 * Hilt injects the four repositories before onCreate. Every helper reads the current settings from
 * sharedRepository on each call instead of caching them, so a setting saved by another screen
 * takes effect on the next rebuild.
 */
@AndroidEntryPoint
class ShootingFragment : Fragment() {
    /**
     * Scoped to the activity, so sibling fragments of the same activity share this view model
     * instance and its events.
     */
    private val viewModel: ShootingViewModel by activityViewModels()
    /**
     * Non-null only between onCreateView and onDestroyView. Reading binding outside that window
     * throws from the !! in the getter below.
     */
    private var _binding: FragmentShootingBinding? = null

    @Inject
    lateinit var toastRepository: ToastRepository

    @Inject
    lateinit var progressRepository: ProgressRepository

    @Inject
    lateinit var sharedRepository: SharedRepository

    @Inject
    lateinit var firebaseRepository: FirebaseRepository

    /**
     * Set in onAttach and cleared in onDetach. Every call goes through ?., so callbacks are
     * silently skipped while the fragment is detached.
     */
    private var onListener: OnListener? = null
    private val binding get() = _binding!!
    /**
     * Evaluated once, when the fragment object is constructed. It is true if the camera was in
     * continuous, bracket or burst shooting at that moment. onStop sets it to true when the screen
     * is left during one of those states, and an IDLE status that follows one of them sets it back
     * to false. Its only use is as the argument to setProcessingCountDown.
     */
    private var isNeedHideProcessingPicturesProgress =
        ThetaObject.getCaptureStatus() == CaptureStatus.CONTINUOUS_SHOOTING ||
        ThetaObject.getCaptureStatus() == CaptureStatus.BRACKET_SHOOTING ||
        ThetaObject.getCaptureStatus() == CaptureStatus.BURST_SHOOTING
    /**
     * Set in onStart when a burst-mode command is sent, and cleared only by the burstModeLiveData
     * event. While it is true, the previewType observer skips starting the live preview and
     * onStart sends no further burst-mode command.
     */
    private var isBurstMode = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned root itself.
        _binding = FragmentShootingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // commitNow places both children synchronously. Every later findFragmentById(...) as
        // ShootingInfoFragment / ShootingControlFragment cast depends on them already existing,
        // and a missing child would make those casts throw. Using replace also swaps out any
        // children restored with a recreated view.
        childFragmentManager.beginTransaction()
            .replace(
                R.id.infoContainer,
                ShootingInfoFragment.newInstance()
            )
            .replace(
                R.id.controlContainer,
                ShootingControlFragment.newInstance()
            )
            .commitNow()

        // A tap anywhere on the bare fragment root collapses the parameter panel of the control
        // fragment.
        view.setOnClickListener {
            hideParameter()
        }

        // Touches on the 360° sphere view close the parameter panel the same way. A long press is
        // ignored.
        binding.fullScreenView.setListener(object : GLSphereView.OnListener {
            override fun onTouch(motionEvent: MotionEvent) {
                hideParameter()
            }

            override fun onLongPress() {
                // No Operation
            }
        })

        // Advances from the stored preview type to the next one and hands that type to the view
        // model. The views and the button icon are switched in the previewTypeLiveData handler,
        // not here.
        binding.changePreviewFloatingAction.setOnClickListener {
            Timber.d("changePreviewFloatingAction")
            val previewType = PreviewType.getNext(sharedRepository.loadPreviewType())
            viewModel.updatePreview(previewType)
        }
        // Sets the initial icon from the stored type, so the button is correct before any preview
        // event arrives.
        setPreviewBtnImage(sharedRepository.loadPreviewType())
        // Top/bottom correction is sent before the rebuild, but only when
        // isNeedSendTopBottomCorrection allows it: not video, the camera supports it, the method
        // is not ANIMATION_PHOTO, and the connection is not BLE-only.
        viewModel.captureModeLiveData.observe(
            viewLifecycleOwner,
            EventObserver { captureMode ->
                Timber.d("captureModeLiveData $captureMode")
                if (isNeedSendTopBottomCorrection()) {
                    viewModel.sendTopBottomCorrection()
                }
                postProcessChangeCaptureMode()
            }
        )

        // The handler is empty, so this event causes no screen change.
        viewModel.updateExposureProgramLiveData.observe(viewLifecycleOwner, EventObserver { })
        // Every status update goes through changeByStatus, the same path onStart uses for the
        // status read at start.
        viewModel.captureStatusLiveData.observe(
            viewLifecycleOwner,
            EventObserver { captureStatus ->
                changeByStatus(captureStatus)
            }
        )

        // The layout is rebuilt from the stored capture mode first. Only MY_SETTING then also
        // switches settings and records the analytics event.
        viewModel.functionLiveData.observe(viewLifecycleOwner, EventObserver {
            changeCaptureMode()
            if (it == Function.MY_SETTING) {
                viewModel.switchToMySetting()
                firebaseRepository.trackMysettingLoaded()
            }
        })

        // Uses a plain observer rather than EventObserver, since every frame has to be drawn.
        // Frames are dropped when an OSC1 connection is in VIDEO mode. Otherwise the stored
        // preview type picks the target view: EQUI goes to mjpegView, FULL goes to the sphere
        // view, and NONE or OFF discards the frame. For example, OSC1 in IMAGE mode with EQUI
        // stored draws into mjpegView.
        viewModel.previewLiveData.observe(viewLifecycleOwner) { bitmap ->
            if (!ThetaObject.isConnectedOSC1() ||
                sharedRepository.loadCaptureMode() != CaptureMode.VIDEO
            ) {
                val previewType = sharedRepository.loadPreviewType()
                if (previewType == PreviewType.EQUI) {
                    binding.mjpegView.setBitmap(bitmap)
                } else if (previewType == PreviewType.FULL) {
                    binding.fullScreenView.setBitmap(bitmap, true, 0.0f, 0.0f)
                }
            }
        }

        // mjpegView is stopped for every preview-type event. Views, icon and the stream restart
        // change only for the listed shooting methods, so BRACKET and ANIMATION_PHOTO leave the
        // preview stopped. For OFF or NONE the handler returns after updating views and icon, so
        // no stream is started.
        viewModel.previewTypeLiveData.observe(viewLifecycleOwner, EventObserver { previewType ->
            binding.mjpegView.stop()
            when (sharedRepository.loadShootingMethod()) {
                ShootingMethod.NORMAL, ShootingMethod.INTERVAL, ShootingMethod.COMPOSITE, ShootingMethod.CONTINUOUS, ShootingMethod.AE_BRACKET, ShootingMethod.TIME_SHIFT -> {
                    setPreviewType(previewType)
                    setPreviewBtnImage(previewType)
                    if (previewType == PreviewType.OFF || previewType == PreviewType.NONE) {
                        return@EventObserver
                    }
                    // The live preview restarts on OSC2, or on OSC1 when the capture mode is not
                    // VIDEO, and only while no burst-mode command is pending.
                    if (ThetaObject.isOSC2() || (
                        ThetaObject.isOSC1() &&
                            sharedRepository.loadCaptureMode() != CaptureMode.VIDEO
                        )
                    ) {
                        if (!isBurstMode) {
                            Timber.d("isBurstMode: " + "startLivePreview")
                            binding.mjpegView.start()
                            viewModel.startLivePreview()
                        }
                    }
                }
                else -> {
                }
            }
        })

        // Puts the screen into the self-timer state. Outer clicks and the preview button are
        // disabled, the control fragment is told this is a self-timer shot, with image versus
        // video taken from the capture mode, and the preview is stopped and all preview views
        // hidden.
        viewModel.createSelfTimerLiveData.observe(viewLifecycleOwner, EventObserver {
            onListener?.onChangeClickable(false)
            binding.changePreviewFloatingAction.isEnabled = false
            (
                childFragmentManager.findFragmentById(R.id.controlContainer) as ShootingControlFragment
                ).changeShooting(
                sharedRepository.loadCaptureMode() != CaptureMode.VIDEO,
                isTimeShift = false,
                isSelfTimer = true
            )
            viewModel.stopLivePreview()
            setPreviewType(PreviewType.OFF)
            // setSelfTimer is called only after commitNow, so the execution fragment is already
            // attached to generalContainer when it starts its countdown.
            val fragment: ShootingExecutionFragment =
                ShootingExecutionFragment.newInstance()
            childFragmentManager.beginTransaction()
                .replace(R.id.generalContainer, fragment)
                .commitNow()
            fragment.setSelfTimer()
        })

        // The general container is removed only if it holds an execution fragment, so a bracket
        // list or other child is left in place. Outer clicks are re-enabled either way. The
        // preview button is not touched here.
        viewModel.stopSelfTimerLiveData.observe(viewLifecycleOwner, EventObserver {
            val shootingExecutionFragment =
                childFragmentManager
                    .findFragmentById(R.id.generalContainer)
            if (shootingExecutionFragment is ShootingExecutionFragment) {
                childFragmentManager.beginTransaction()
                    .remove(shootingExecutionFragment)
                    .commitNow()
            }
            onListener?.onChangeClickable(true)
        })

        // Re-evaluates the self-timer badge and the bracket delay flag from the stored exposure
        // delay.
        viewModel.exposureDelayLiveData.observe(viewLifecycleOwner, EventObserver {
            setExposureDelay()
        })

        // The store-full toast is shown on any connection. Only over Wi-Fi, CL or PTP/IP are the
        // idle controls restored, the self-timer stopped and the layout rebuilt for the stored
        // capture mode. A BLE-only connection gets just the toast.
        viewModel.errorStoreFullLiveData.observe(viewLifecycleOwner, EventObserver {
            toastRepository.showStoreFullShooting()

            if (ThetaObject.isConnectedWifi() ||
                ThetaObject.isConnectedCL() ||
                ThetaObject.isConnectedPtpip()
            ) {
                changeCommonByCaptureStatus(true)
                viewModel.stopSelfTimer()
                when (sharedRepository.loadCaptureMode()) {
                    CaptureMode.IMAGE, CaptureMode.INTERVAL -> {
                        createShootingImage()
                    }
                    CaptureMode.VIDEO -> {
                        createShootingVideo()
                    }
                    CaptureMode.PRESET -> {
                        createShootingPreset()
                    }
                    else -> {
                    }
                }
            }
        })

        // Rebuilds the interval section of the info fragment when the capture interval changes.
        viewModel.changeCaptureInterval.observe(viewLifecycleOwner, EventObserver {
            (
                childFragmentManager.findFragmentById(R.id.infoContainer) as ShootingInfoFragment
                ).createInterval()
        })

        // The boolean is passed straight through as the enabled state of the shutter button.
        viewModel.visibleBracketShutterButtonLiveData.observe(
            viewLifecycleOwner,
            EventObserver { bool ->
                (
                    childFragmentManager.findFragmentById(R.id.controlContainer) as ShootingControlFragment
                    ).setEnableShutterButton(bool)
            }
        )

        // A plain observer, so the latest show/hide state is delivered again when the view is
        // recreated. The dialog is shown on the parent fragment manager, not this fragment's
        // children.
        viewModel.progressSpinnerLiveData.observe(viewLifecycleOwner) { isShow ->
            progressRepository.showProgressSpinnerDialog(parentFragmentManager, isShow)
        }

        viewModel.errorDeviceBusyLiveData.observe(viewLifecycleOwner, EventObserver {
            toastRepository.showDeviceBusy()
        })

        // true shows the battery-insert alert screen, and false removes it and restores the
        // preview.
        viewModel.batteryInsertLiveData.observe(viewLifecycleOwner, EventObserver { isInsert ->
            changeScreenForBatteryInsert(isInsert)
        })

        viewModel.canNotRecordLowBatteryLiveData.observe(viewLifecycleOwner, EventObserver {
            toastRepository.showCanNotRecordLowBattery()
        })

        // The camera has answered the burst-mode command. Clearing the flag lets live preview
        // start again, and the idle-state controls and preview are restored.
        viewModel.burstModeLiveData.observe(viewLifecycleOwner, EventObserver {
            isBurstMode = false
            changeCommonByCaptureStatus(true)
        })
    }

    /**
     * Does nothing unless the camera is connected. The layout is rebuilt first, then update
     * polling starts for each transport present, and the screen is then synced to the camera's
     * current capture status.
     */
    override fun onStart() {
        super.onStart()
        // Read before changeByStatus, which may switch the saved shooting method
        val shootingMethod = sharedRepository.loadShootingMethod()
        if (ThetaObject.isConnected()) {
            changeCaptureMode()

            // These are separate ifs rather than else-ifs, so every transport that reports as
            // connected starts its own update check.
            if (ThetaObject.isConnectedWifi()) {
                viewModel.startCheckForUpdateV2()
            }
            if (ThetaObject.isConnectedPtpip()) {
                viewModel.startCheckForUpdateV1()
            }
            // A BLE-only connection has no preview, so the preview type is forced to NONE and the
            // toggle button is disabled.
            if (ThetaObject.isConnectedOnlyBle()) {
                viewModel.startCheckForUpdateBle()
                viewModel.updatePreview(PreviewType.NONE)
                binding.changePreviewFloatingAction.isEnabled = false
            }

            // Read once and used both for changeByStatus and for the IDLE branch below.
            val currentCaptureStatus = ThetaObject.getCaptureStatus()
            changeByStatus(currentCaptureStatus)
            if (currentCaptureStatus == CaptureStatus.IDLE) {
                // Bracket layouts and V1 cameras get no preview refresh.
                if (shootingMethod != ShootingMethod.BRACKET &&
                    !ThetaObject.isV1()
                ) {
                    viewModel.refreshPreview(sharedRepository.loadPreviewType())
                }

                // A second rebuild happens when checkIllegalParameters returns true for the stored
                // mode. This only applies when the method is not ANIMATION_PHOTO, the camera lacks
                // the lock feature, and either the mode is not VIDEO or parameters may change
                // during video.
                if (shootingMethod != ShootingMethod.ANIMATION_PHOTO &&
                    !ThetaObject.canUseLockTheta() &&
                    (
                        ThetaObject.canUseChangeParameterOnVideo() ||
                            sharedRepository.loadCaptureMode() != CaptureMode.VIDEO
                        ) &&
                    viewModel.checkIllegalParameters(sharedRepository.loadCaptureMode())
                ) {
                    changeCaptureMode()
                }

                // On cameras that support battery removal in video mode, the battery-insert alert
                // is shown when the stored video file format calls for it.
                if (ThetaObject.canUseRemoveBattery()) {
                    if (sharedRepository.loadCaptureMode() == CaptureMode.VIDEO &&
                        VideoFileFormat.isNeedShowAlertFormatSize(sharedRepository.getVideoFileFormat())
                    ) {
                        changeScreenForBatteryInsert(ThetaObject.batteryInsert)
                    }
                }

                // V1 cameras in image interval shooting have the interval sent here.
                if (shootingMethod == ShootingMethod.INTERVAL &&
                    sharedRepository.loadCaptureMode() != CaptureMode.VIDEO &&
                    ThetaObject.isV1()
                ) {
                    viewModel.setInterval()
                }

                if (isNeedSendTopBottomCorrection()) {
                    viewModel.sendTopBottomCorrection()
                }

                // AE_BRACKET asks for burst mode ON and any other method asks for OFF. Both
                // branches set isBurstMode, so once one command has been sent nothing more is
                // sent, and the live preview is not restarted, until burstModeLiveData clears the
                // flag.
                if (ThetaObject.canUseAEBracket()) {
                    if (sharedRepository.loadShootingMethod() == ShootingMethod.AE_BRACKET) {
                        if (!isBurstMode) {
                            Timber.d("isBurstMode: " + "ON")
                            isBurstMode = true
                            viewModel.sendBurstMode(BurstMode.ON)
                        }
                    } else {
                        if (!isBurstMode) {
                            Timber.d("isBurstMode: " + "OFF")
                            isBurstMode = true
                            viewModel.sendBurstMode(BurstMode.OFF)
                        }
                    }
                }
            } else {
                // The camera is busy, so V1 reads back the interval, all preview views are hidden
                // and the preview toggle is disabled.
                if (ThetaObject.isV1()) {
                    viewModel.getInterval()
                }
                setPreviewType(PreviewType.OFF)
                binding.changePreviewFloatingAction.isEnabled = false
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The host activity must implement OnListener, otherwise attaching throws.
        if (context is OnListener) {
            onListener = context
        } else {
            throw RuntimeException("$context must implement ShootingControlFragment")
        }
    }

    /**
     * Update polling is stopped on every stop. The preview is stopped unless the method is
     * BRACKET. If the screen is left during continuous, bracket or burst shooting, the flag is
     * raised so the next processing countdown receives true.
     */
    override fun onStop() {
        viewModel.stopCheckForUpdate()
        viewModel.stopCheckForUpdateBle()
        if (sharedRepository.loadShootingMethod() != ShootingMethod.BRACKET) {
            stopPreview()
        }
        if (ThetaObject.currentCaptureStatus == CaptureStatus.CONTINUOUS_SHOOTING ||
            ThetaObject.currentCaptureStatus == CaptureStatus.BRACKET_SHOOTING ||
            ThetaObject.currentCaptureStatus == CaptureStatus.BURST_SHOOTING
        ) {
            isNeedHideProcessingPicturesProgress = true
        }
        super.onStop()
    }

    override fun onPause() {
        super.onPause()
        // Removes any progress dialog so it does not outlive the visible screen.
        progressRepository.destroyDialog()
    }

    override fun onDetach() {
        super.onDetach()
        onListener = null
    }

    /**
     * After this point binding throws, so view-touching calls must not come later.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Public entry point for the host. It only forwards to the view model, and the resulting
     * capture-mode event comes back through captureModeLiveData.
     */
    fun sendCaptureMode(captureMode: CaptureMode, isNeedPrepareTransition: Boolean) {
        viewModel.sendCaptureMode(captureMode, isNeedPrepareTransition)
    }

    /**
     * Requires the view to have been created, because it casts the control child placed in
     * onViewCreated.
     */
    fun startShooting() {
        val fragment =
            childFragmentManager.findFragmentById(R.id.controlContainer) as ShootingControlFragment
        fragment.startShooting()
    }

    /**
     * Stops both the camera stream request and the local MJPEG view.
     */
    fun stopPreview() {
        viewModel.stopLivePreview()
        binding.mjpegView.stop()
    }

    /**
     * Rebuilds the layout for the stored mode, re-applies MY_SETTING when that function is active,
     * and on SC2 asks the view model to refresh the preview with the stored type.
     */
    fun postProcessChangeCaptureMode() {
        changeCaptureMode()
        if (ThetaObject.function == Function.MY_SETTING) {
            viewModel.switchToMySetting()
        }
        if (ThetaObject.isSC2()) {
            viewModel.updatePreview(sharedRepository.loadPreviewType())
        }
    }

    /**
     * The listener is notified before the layout is rebuilt for the mode. Modes other than IMAGE,
     * INTERVAL, VIDEO and PRESET only trigger the notification.
     */
    private fun changeCaptureMode() {
        val captureMode = sharedRepository.loadCaptureMode()
        onListener?.onCaptureModeChanged(captureMode)
        when (captureMode) {
            CaptureMode.IMAGE, CaptureMode.INTERVAL -> {
                createShootingImage()
                // The preview button is enabled here only when the camera is idle and supports
                // battery removal. Otherwise its state is left as set elsewhere.
                if (ThetaObject.currentCaptureStatus == CaptureStatus.IDLE) {
                    if (ThetaObject.canUseRemoveBattery()) {
                        binding.changePreviewFloatingAction.isEnabled = true
                    }
                }
            }
            CaptureMode.VIDEO -> {
                createShootingVideo()
                if (ThetaObject.currentCaptureStatus == CaptureStatus.IDLE) {
                    if (ThetaObject.canUseRemoveBattery() &&
                        VideoFileFormat.isNeedShowAlertFormatSize(sharedRepository.getVideoFileFormat())
                    ) {
                        changeScreenForBatteryInsert(ThetaObject.batteryInsert)
                    }
                }
            }
            CaptureMode.PRESET -> {
                // On SC2B with the time-shift flag on and a delay other than OFF, the delay value
                // is sent as the time-shift setting before the preset layout is built.
                if (ThetaObject.isSC2B() && sharedRepository.loadTimeShiftFlag() &&
                    sharedRepository.loadExposureDelay() != ExposureDelay.EXPOSURE_DELAY_OFF
                ) {
                    viewModel.sendTimeShift(sharedRepository.loadExposureDelay().value)
                }
                createShootingPreset()
            }
            else -> {
            }
        }
    }

    /**
     * Builds the still-image layout. The general container is cleared and the preview views are
     * reset first, then the stored method picks the info section, title and control parameters.
     * The boolean passed to createImageParameters is true for INTERVAL, COMPOSITE, CONTINUOUS and
     * AE_BRACKET, and false for NORMAL, ANIMATION_PHOTO and TIME_SHIFT.
     */
    private fun createShootingImage() {
        clearGeneralContainer()

        // These casts throw if the children are missing, so this must run after onViewCreated.
        val infoFragment = childFragmentManager.findFragmentById(R.id.infoContainer) as ShootingInfoFragment
        val controlFragment = childFragmentManager.findFragmentById(R.id.controlContainer) as ShootingControlFragment

        // Only refreshed while idle, so a running capture is not given a new preview.
        if (ThetaObject.getCaptureStatus() == CaptureStatus.IDLE) {
            if (sharedRepository.loadShootingMethod() != ShootingMethod.BRACKET &&
                !ThetaObject.isV1()
            ) {
                viewModel.refreshPreview(sharedRepository.loadPreviewType())
            }
        }

        when (sharedRepository.loadShootingMethod()) {
            ShootingMethod.NORMAL -> {
                changeCommonByShootingMethod(false)
                binding.shootingMethodText.text =
                    getString(sharedRepository.loadShootingMethod().stringId)

                infoFragment.createImage()
                controlFragment.createImageParameters(false)
            }
            ShootingMethod.INTERVAL -> {
                changeCommonByShootingMethod(false)
                binding.shootingMethodText.text =
                    getString(sharedRepository.loadShootingMethod().stringId)

                infoFragment.createInterval()
                controlFragment.createImageParameters(true)
            }
            ShootingMethod.COMPOSITE -> {
                changeCommonByShootingMethod(false)
                if (ThetaObject.canUseComposite()) {
                    binding.shootingMethodText.text =
                        getString(sharedRepository.loadShootingMethod().stringId)

                    infoFragment.createComposite()
                    controlFragment.createImageParameters(true)
                } else {
                    binding.shootingMethodText.text =
                        getString(ShootingMethod.NORMAL.stringId)
                    sharedRepository.saveShootingMethod(
                        ShootingMethod.NORMAL
                    )

                    infoFragment.createImage()
                    controlFragment.createImageParameters(false)
                }
            }
            ShootingMethod.BRACKET -> {
                // One-time migration of the bracket list. It runs only when the migration flag is
                // unset, the function is not MY_SETTING, the camera lacks full bracket parameters
                // but supports V3 ones. The list loaded with true is saved back, and the flag is
                // set only on this path, so other cameras re-check on every call.
                if (!sharedRepository.loadMigrateBracketPreference()) {
                    if (ThetaObject.function != Function.MY_SETTING) {
                        if (!ThetaObject.canUseBracketFullParameter()) {
                            if (ThetaObject.canUseV3BracketParameter()) {
                                val bracketParametersList =
                                    sharedRepository.loadBracketParametersList(
                                        true
                                    )
                                if (bracketParametersList != null) {
                                    sharedRepository.saveBracketParametersList(
                                        bracketParametersList
                                    )
                                }
                                sharedRepository.saveMigrateBracketPreference(true)
                            }
                        }
                    }
                }
                // The stored bracket list is sanitised before the controls read it. Passing true
                // hides the preview, info section and title.
                checkIllegalBracketParameter()
                changeCommonByShootingMethod(true)
                controlFragment.createBracketParameters()

                // The bracket list fills the general container only when the info child exists.
                if (childFragmentManager.findFragmentById(R.id.infoContainer) != null) {
                    childFragmentManager.beginTransaction()
                        .replace(
                            R.id.generalContainer,
                            BracketListFragment.newInstance()
                        )
                        .commitNow()
                }
            }
            ShootingMethod.ANIMATION_PHOTO -> {
                changeCommonByShootingMethod(false)
                binding.shootingMethodText.text =
                    getString(sharedRepository.loadShootingMethod().stringId)

                infoFragment.createImage()
                controlFragment.createImageParameters(false)
            }
            ShootingMethod.CONTINUOUS -> {
                changeCommonByShootingMethod(false)
                binding.shootingMethodText.text =
                    getString(sharedRepository.loadShootingMethod().stringId)

                infoFragment.createContinuous()
                controlFragment.createImageParameters(true)
            }
            ShootingMethod.TIME_SHIFT -> {
                changeCommonByShootingMethod(false)
                binding.shootingMethodText.text =
                    getString(sharedRepository.loadShootingMethod().stringId)

                infoFragment.createTimeShift()
                controlFragment.createImageParameters(false)
            }
            ShootingMethod.AE_BRACKET -> {
                changeCommonByShootingMethod(false)
                binding.shootingMethodText.text =
                    getString(sharedRepository.loadShootingMethod().stringId)

                infoFragment.createAEBracket()
                controlFragment.createImageParameters(true)
            }
            else -> {
            }
        }
    }

    /**
     * Builds the video layout. On OSC1 connections the preview is turned OFF and both the preview
     * button and the control guideline are hidden. V1 hides them as well, and every other camera
     * shows them.
     */
    private fun createShootingVideo() {
        clearGeneralContainer()

        val infoFragment = childFragmentManager.findFragmentById(R.id.infoContainer) as ShootingInfoFragment
        val controlFragment = childFragmentManager.findFragmentById(R.id.controlContainer) as ShootingControlFragment

        changeCommonByShootingMethod(false)
        binding.shootingMethodText.text =
            getString(R.string.text_shooting_method_video)

        infoFragment.createVideo()
        controlFragment.createVideoParameters()

        if (ThetaObject.isConnectedOSC1()) {
            viewModel.updatePreview(PreviewType.OFF)
        }

        if (ThetaObject.isV1()) {
            binding.changePreviewFloatingAction.visibility = View.GONE
            binding.controlGuideLine.visibility = View.GONE
        } else {
            binding.changePreviewFloatingAction.visibility =
                if (ThetaObject.isConnectedOSC1()) View.GONE else View.VISIBLE
            binding.controlGuideLine.visibility =
                if (ThetaObject.isConnectedOSC1()) View.GONE else View.VISIBLE
        }
    }

    /**
     * Builds the preset layout. NORMAL, COMPOSITE and BRACKET show the image info, titled as time
     * shift when the flag is on and the delay is not OFF. INTERVAL on SC2B is shown as normal
     * shooting. Any other method leaves the info section and title unchanged, but preset controls
     * are always built.
     */
    private fun createShootingPreset() {
        clearGeneralContainer()

        val infoFragment = childFragmentManager.findFragmentById(R.id.infoContainer) as ShootingInfoFragment
        val controlFragment = childFragmentManager.findFragmentById(R.id.controlContainer) as ShootingControlFragment

        changeCommonByShootingMethod(false)

        when (sharedRepository.loadShootingMethod()) {
            ShootingMethod.NORMAL, ShootingMethod.COMPOSITE, ShootingMethod.BRACKET -> {
                infoFragment.createImage()
                binding.shootingMethodText.text =
                    if (sharedRepository.loadTimeShiftFlag() &&
                        sharedRepository.loadExposureDelay() !=
                        ExposureDelay.EXPOSURE_DELAY_OFF
                    ) {
                        getString(R.string.preference_time_shift)
                    } else {
                        getString(ShootingMethod.NORMAL.stringId)
                    }
            }
            ShootingMethod.INTERVAL -> {
                if (ThetaObject.isSC2B()) {
                    infoFragment.createImage()
                    binding.shootingMethodText.text =
                        getString(ShootingMethod.NORMAL.stringId)
                } else {
                    infoFragment.createInterval()
                    binding.shootingMethodText.text =
                        getString(sharedRepository.loadShootingMethod().stringId)
                }
            }
            else -> {
            }
        }

        controlFragment.createPresetParameters()
    }

    /**
     * true restores the idle state: the stored preview type, or NONE on V1. false turns the
     * preview OFF. The preview button is enabled only when true, not BLE-only and not V1. For
     * example, an idle V1 camera gets NONE, a disabled button and clickable outer controls.
     */
    private fun changeCommonByCaptureStatus(enableShutter: Boolean) {
        Timber.d("changeCommonByCaptureStatus(isIdle: $enableShutter)")
        if (enableShutter) {
            if (ThetaObject.isV1()) {
                viewModel.updatePreview(PreviewType.NONE)
            } else {
                viewModel.updatePreview(sharedRepository.loadPreviewType())
            }
        } else {
            viewModel.updatePreview(PreviewType.OFF)
        }
        binding.changePreviewFloatingAction.isEnabled =
            enableShutter && !ThetaObject.isConnectedOnlyBle() && !ThetaObject.isV1()
        onListener?.onChangeClickable(enableShutter)
    }

    /**
     * true is the bracket layout, which hides the preview button, preview, info section and title.
     * false shows them, with V1 cameras getting NONE and no button. Both end in setExposureDelay,
     * so the self-timer badge follows every layout change.
     */
    private fun changeCommonByShootingMethod(boolean: Boolean) {
        if (boolean) {
            binding.changePreviewFloatingAction.visibility = View.GONE
            setPreviewType(PreviewType.OFF)
            binding.infoContainer.visibility = View.GONE
            binding.shootingMethodText.visibility = View.GONE
        } else {
            if (ThetaObject.isV1()) {
                binding.changePreviewFloatingAction.visibility = View.GONE
                setPreviewType(PreviewType.NONE)
            } else {
                binding.changePreviewFloatingAction.visibility = View.VISIBLE
                setPreviewType(sharedRepository.loadPreviewType())
            }
            binding.infoContainer.visibility = View.VISIBLE
            binding.shootingMethodText.visibility = View.VISIBLE
        }
        setExposureDelay()
    }

    /**
     * Replaces the general container with a fresh execution fragment before configuring it. Video
     * is checked first, then time shift, then the stored method. Methods without a branch, such as
     * NORMAL, get the fragment with no countdown set up. For example, an image with CONTINUOUS
     * gives setProcessingCountDown(isNeedHideProcessingPicturesProgress).
     */
    private fun createCountDownView(isImage: Boolean, isTimeShift: Boolean) {
        val fragment: ShootingExecutionFragment = ShootingExecutionFragment.newInstance()

        childFragmentManager.beginTransaction()
            .replace(R.id.generalContainer, fragment)
            .commitNow()

        if (!isImage) {
            fragment.setVideoCountDown()
            return
        }
        if (isTimeShift) {
            fragment.setTimeShiftCountDown()
            return
        }
        when (sharedRepository.loadShootingMethod()) {
            ShootingMethod.INTERVAL -> fragment.setIntervalCountDown()
            ShootingMethod.COMPOSITE -> fragment.setCompositeCountDown()
            ShootingMethod.BRACKET -> {
                // Some cameras show processing progress during bracket shooting instead of the
                // bracket countdown.
                if (ThetaObject.isNeedShowProgressInBracketShooting()) {
                    fragment.setProcessingCountDown(isNeedHideProcessingPicturesProgress)
                } else {
                    fragment.setBracketCountDown()
                }
            }
            ShootingMethod.CONTINUOUS,
            ShootingMethod.AE_BRACKET
            -> fragment.setProcessingCountDown(isNeedHideProcessingPicturesProgress)
            else -> {
            }
        }
    }

    /**
     * When the camera cannot use a self-timer in this mode, only the badge is hidden and the
     * control fragment keeps its bracket flag. An OFF delay, ANIMATION_PHOTO or TIME_SHIFT hides
     * the badge and clears the flag.
     */
    private fun setExposureDelay() {
        if (ThetaObject.canUseSelfTimer(sharedRepository.loadCaptureMode())) {
            val exposureDelay = sharedRepository.loadExposureDelay()
            val method = sharedRepository.loadShootingMethod()
            val controlFragment =
                childFragmentManager.findFragmentById(R.id.controlContainer) as ShootingControlFragment
            if (exposureDelay == ExposureDelay.EXPOSURE_DELAY_OFF ||
                method == ShootingMethod.ANIMATION_PHOTO ||
                method == ShootingMethod.TIME_SHIFT
            ) {
                controlFragment.setExposureDelayBracket(false)
                binding.shootingSelfTimerView.visibility = View.GONE
            } else {
                // Image bracket shooting shows the delay inside the control fragment instead of
                // the badge. The badge text is still updated in both cases.
                if (sharedRepository.loadCaptureMode() == CaptureMode.IMAGE &&
                    sharedRepository.loadShootingMethod() == ShootingMethod.BRACKET
                ) {
                    controlFragment.setExposureDelayBracket(true)
                    binding.shootingSelfTimerView.visibility = View.GONE
                } else {
                    controlFragment.setExposureDelayBracket(false)
                    binding.shootingSelfTimerView.visibility = View.VISIBLE
                }
                binding.shootingSelfTimerView.setSelfTimerText(exposureDelay)
            }
        } else {
            binding.shootingSelfTimerView.visibility = View.GONE
        }
    }

    /**
     * Types not listed leave the current icon unchanged. NONE and OFF share the no-preview icon.
     */
    private fun setPreviewBtnImage(previewType: PreviewType) {
        binding.changePreviewFloatingAction.apply {
            when (previewType) {
                PreviewType.FULL -> {
                    setImageResource(R.drawable.selector_btn_360)
                }
                PreviewType.EQUI -> {
                    setImageResource(R.drawable.selector_btn_pano)
                }
                PreviewType.NONE,
                PreviewType.OFF
                -> {
                    setImageResource(R.drawable.selector_btn_nopreview)
                }
                else -> {
                }
            }
        }
    }

    /**
     * Only changes visibility: FULL, EQUI and NONE show exactly one view each, and OFF hides all
     * three. Streams are not started or stopped here.
     */
    private fun setPreviewType(previewType: PreviewType) {
        Timber.d("setPreviewType($previewType)")
        when (previewType) {
            PreviewType.FULL -> {
                binding.noPreviewView.visibility = View.GONE
                binding.mjpegView.visibility = View.GONE
                binding.fullScreenView.visibility = View.VISIBLE
            }
            PreviewType.EQUI -> {
                binding.noPreviewView.visibility = View.GONE
                binding.mjpegView.visibility = View.VISIBLE
                binding.fullScreenView.visibility = View.GONE
            }
            PreviewType.NONE -> {
                binding.noPreviewView.visibility = View.VISIBLE
                binding.mjpegView.visibility = View.GONE
                binding.fullScreenView.visibility = View.GONE
            }
            PreviewType.OFF -> {
                binding.noPreviewView.visibility = View.GONE
                binding.mjpegView.visibility = View.GONE
                binding.fullScreenView.visibility = View.GONE
            }
            else -> {
            }
        }
    }

    /**
     * Restores the stored preview views except on V1, then removes whatever fills the general
     * container, synchronously, so a following replace starts from an empty container.
     */
    private fun clearGeneralContainer() {
        if (!ThetaObject.isV1()) {
            setPreviewType(sharedRepository.loadPreviewType())
        }
        val fragment = childFragmentManager.findFragmentById(R.id.generalContainer)
        if (fragment != null) {
            childFragmentManager.beginTransaction().remove(fragment).commitNow()
        }
    }

    /**
     * Maps a camera status to the screen. IDLE restores controls and notifies the listener, and
     * rebuilds the layout only when the previous status was a countdown or shooting state. For
     * example, IDLE after CONVERTING returns without a rebuild. Busy states disable controls and
     * fill the general container.
     */
    private fun changeByStatus(captureStatus: CaptureStatus) {
        val infoFragment =
            childFragmentManager.findFragmentById(R.id.infoContainer) as ShootingInfoFragment
        val controlFragment =
            childFragmentManager.findFragmentById(R.id.controlContainer) as ShootingControlFragment

        Timber.d("changeByStatus(captureStatus: $captureStatus)")

        when (captureStatus) {
            CaptureStatus.IDLE -> {
                changeCommonByCaptureStatus(true)
                onListener?.onChangeCaptureStatus(captureStatus)
                val captureMode = sharedRepository.loadCaptureMode()
                when (captureMode) {
                    CaptureMode.IMAGE, CaptureMode.INTERVAL -> {
                        if (ThetaObject.prevCaptureStatus != CaptureStatus.SELF_TIMER_COUNTDOWN &&
                            ThetaObject.prevCaptureStatus != CaptureStatus.SHOOTING &&
                            ThetaObject.prevCaptureStatus != CaptureStatus.BRACKET_SHOOTING &&
                            ThetaObject.prevCaptureStatus != CaptureStatus.CONTINUOUS_SHOOTING &&
                            ThetaObject.prevCaptureStatus != CaptureStatus.BURST_SHOOTING &&
                            ThetaObject.prevCaptureStatus != CaptureStatus.TIME_SHIFT_SHOOTING
                        ) {
                            return
                        }
                        // Leaving a self-timer countdown also stops the view model's self-timer
                        // before the rebuild.
                        if (ThetaObject.prevCaptureStatus == CaptureStatus.SELF_TIMER_COUNTDOWN) {
                            viewModel.stopSelfTimer()
                        } else if (ThetaObject.prevCaptureStatus == CaptureStatus.CONTINUOUS_SHOOTING ||
                            ThetaObject.prevCaptureStatus == CaptureStatus.BRACKET_SHOOTING ||
                            ThetaObject.prevCaptureStatus == CaptureStatus.BURST_SHOOTING
                        ) {
                            // The run that raised the hide flag has ended, so later processing
                            // countdowns receive false again.
                            isNeedHideProcessingPicturesProgress = false
                        }
                        createShootingImage()
                    }
                    CaptureMode.VIDEO -> {
                        // Video only rebuilds after a self-timer countdown or an actual recording.
                        // Other previous states keep the current layout.
                        if (ThetaObject.prevCaptureStatus != CaptureStatus.SELF_TIMER_COUNTDOWN &&
                            ThetaObject.prevCaptureStatus != CaptureStatus.SHOOTING
                        ) {
                            return
                        }
                        if (ThetaObject.prevCaptureStatus == CaptureStatus.SELF_TIMER_COUNTDOWN) {
                            viewModel.stopSelfTimer()
                        }
                        createShootingVideo()
                    }
                    CaptureMode.PRESET -> {
                        if (ThetaObject.prevCaptureStatus != CaptureStatus.SELF_TIMER_COUNTDOWN &&
                            ThetaObject.prevCaptureStatus != CaptureStatus.SHOOTING &&
                            ThetaObject.prevCaptureStatus != CaptureStatus.TIME_SHIFT_SHOOTING
                        ) {
                            return
                        }
                        if (ThetaObject.prevCaptureStatus == CaptureStatus.SELF_TIMER_COUNTDOWN) {
                            viewModel.stopSelfTimer()
                        }
                        createShootingPreset()
                    }
                    else -> {
                    }
                }
            }
            CaptureStatus.SELF_TIMER_COUNTDOWN -> {
                changeCommonByCaptureStatus(false)

                // An execution fragment already started by createSelfTimerLiveData is kept, so its
                // running countdown is not replaced.
                if (childFragmentManager.findFragmentById(R.id.generalContainer) !is ShootingExecutionFragment) {
                    val fragment: ShootingExecutionFragment =
                        ShootingExecutionFragment.newInstance()
                    childFragmentManager.beginTransaction()
                        .replace(R.id.generalContainer, fragment)
                        .commitNow()
                }

                when (sharedRepository.loadCaptureMode()) {
                    CaptureMode.IMAGE, CaptureMode.INTERVAL -> {
                        when (sharedRepository.loadShootingMethod()) {
                            ShootingMethod.NORMAL -> {
                                infoFragment.createImage()
                                // The arguments are isImage, isTimeShift and isSelfTimer, in the
                                // order named at the self-timer call above.
                                controlFragment.changeShooting(true, false, true)
                            }
                            ShootingMethod.INTERVAL -> {
                                infoFragment.createInterval()
                                controlFragment.changeShooting(true, false, true)
                            }
                            ShootingMethod.COMPOSITE -> {
                                infoFragment.createComposite()
                                controlFragment.changeShooting(true, false, true)
                            }
                            ShootingMethod.BRACKET -> {
                                // The bracket layout hid the info section and badge, so they are
                                // shown again for the countdown.
                                binding.infoContainer.visibility = View.VISIBLE
                                binding.shootingSelfTimerView.visibility = View.VISIBLE
                                infoFragment.createBracket()
                                // Uses the first stored bracket entry. This throws if the list is
                                // null or empty.
                                controlFragment.changeShootingBracket(
                                    sharedRepository.loadBracketParametersList()!!.first(),
                                    true
                                )
                            }
                            ShootingMethod.CONTINUOUS -> {
                                infoFragment.createContinuous()
                                controlFragment.changeShooting(true, false, true)
                            }
                            ShootingMethod.TIME_SHIFT -> {
                                infoFragment.createTimeShift()
                                controlFragment.changeShooting(true, true, true)
                            }
                            ShootingMethod.AE_BRACKET -> {
                                infoFragment.createAEBracket()
                                controlFragment.changeShooting(true, false, true)
                            }
                            else -> {
                            }
                        }
                    }
                    CaptureMode.VIDEO -> {
                        infoFragment.createVideo()
                        controlFragment.changeShooting(false, false, true)
                    }
                    // Preset methods other than NORMAL and INTERVAL keep the current info section.
                    // The controls are always put into the self-timer image state.
                    CaptureMode.PRESET -> {
                        when (sharedRepository.loadShootingMethod()) {
                            ShootingMethod.NORMAL -> {
                                infoFragment.createImage()
                            }
                            ShootingMethod.INTERVAL -> {
                                infoFragment.createInterval()
                            }
                            else -> {
                            }
                        }
                        controlFragment.changeShooting(true, false, true)
                    }
                    else -> {
                    }
                }
            }
            // A normal shot or recording: the preview is stopped and the countdown view matches
            // the mode, with video getting the video countdown.
            CaptureStatus.SHOOTING -> {
                changeCommonByCaptureStatus(false)
                viewModel.stopLivePreview()
                when (sharedRepository.loadCaptureMode()) {
                    CaptureMode.IMAGE, CaptureMode.INTERVAL -> {
                        controlFragment.changeShooting(true, false, false)
                        createCountDownView(true, false)
                    }
                    CaptureMode.VIDEO -> {
                        controlFragment.changeShooting(false, false, false)
                        createCountDownView(false, false)
                    }
                    CaptureMode.PRESET -> {
                        controlFragment.changeShooting(true, false, false)
                        createCountDownView(true, false)
                    }
                    else -> {
                    }
                }
            }
            // Bracket shooting shows the info section again and drives the controls from the first
            // stored bracket entry. This throws if the list is null or empty.
            CaptureStatus.BRACKET_SHOOTING -> {
                changeCommonByCaptureStatus(false)
                binding.infoContainer.visibility = View.VISIBLE
                infoFragment.createBracket()
                controlFragment.changeShootingBracket(
                    sharedRepository.loadBracketParametersList()!!.first(),
                    false
                )
                createCountDownView(true, false)
            }
            CaptureStatus.TIME_SHIFT_SHOOTING -> {
                changeCommonByCaptureStatus(false)
                controlFragment.changeShooting(true, true, false)
                createCountDownView(true, true)
            }
            // Burst and continuous shooting share the same screen, with the second argument of
            // changeShooting set to true, as for time shift.
            CaptureStatus.BURST_SHOOTING,
            CaptureStatus.CONTINUOUS_SHOOTING
            -> {
                changeCommonByCaptureStatus(false)
                viewModel.stopLivePreview()
                controlFragment.changeShooting(true, true, false)
                createCountDownView(true, false)
            }
            // The conversion state only logs and leaves the screen unchanged.
            CaptureStatus.CONVERTING -> {
                Timber.d("changeByStatus(captureStatus: $captureStatus)")
            }
            else -> {
            }
        }
    }

    private fun hideParameter() {
        (childFragmentManager.findFragmentById(R.id.controlContainer) as ShootingControlFragment).hideParameter()
    }

    /**
     * true puts the alert screen in the general container and turns the preview OFF. false clears
     * the container and restores the stored preview. In both cases the controls and the preview
     * button are enabled only while no alert is shown.
     */
    private fun changeScreenForBatteryInsert(isBatteryInsert: Boolean) {
        val controlFragment =
            childFragmentManager.findFragmentById(R.id.controlContainer) as ShootingControlFragment
        if (isBatteryInsert) {
            val fragment: ShootingExecutionFragment = ShootingExecutionFragment.newInstance()

            childFragmentManager.beginTransaction()
                .replace(R.id.generalContainer, fragment)
                .commitNow()

            viewModel.updatePreview(PreviewType.OFF)
            fragment.setShootingVideoAlert()
        } else {
            clearGeneralContainer()
            viewModel.updatePreview(sharedRepository.loadPreviewType())
        }
        controlFragment.setEnableControllerForAlertScreen(!isBatteryInsert)
        binding.changePreviewFloatingAction.isEnabled = !isBatteryInsert
    }

    /**
     * All four conditions must hold. Video mode, unsupported cameras, ANIMATION_PHOTO and BLE-only
     * connections never send correction.
     */
    private fun isNeedSendTopBottomCorrection(): Boolean {
        return sharedRepository.loadCaptureMode() != CaptureMode.VIDEO &&
                ThetaObject.canUseImageTopBottomCorrection() &&
                sharedRepository.loadShootingMethod() != ShootingMethod.ANIMATION_PHOTO &&
                !ThetaObject.isConnectedOnlyBle()
    }

    /**
     * Repairs every stored bracket entry in place and saves the list back. A null list is skipped.
     * Entries lacking white balance, compensation and program get manual-exposure defaults on V3
     * cameras, and entries lacking only white balance get colour temperature for old-type
     * parameters. Out-of-list ISO or shutter values are reset to defaults, and a null ISO or
     * shutter throws.
     */
    private fun checkIllegalBracketParameter() {
        val bracketParametersList = sharedRepository.loadBracketParametersList()
        bracketParametersList?.let {
            for (bracketParameter in it) {
                if (bracketParameter.whiteBalance == null &&
                    bracketParameter.exposureCompensation == null &&
                    bracketParameter.exposureProgram == null
                ) {
                    if (ThetaObject.canUseV3BracketParameter()) {
                        bracketParameter.exposureProgram = ExposureProgram.MANUAL.value
                        bracketParameter.exposureCompensation = ExposureCompensation.getDefaultValue().value
                        bracketParameter.whiteBalance = WhiteBalance.COLOR_TEMPERATURE.value
                    }
                }
                if (bracketParameter.whiteBalance == null && !ThetaObject.isNewTypeBracketParameter()) {
                    if (ThetaObject.canUseV3BracketParameter()) {
                        bracketParameter.whiteBalance = WhiteBalance.COLOR_TEMPERATURE.value
                    }
                }
                // ISO is checked against the image ISO-priority list, and shutter speed against
                // the image manual list below.
                if (!Iso.getList(CaptureMode.IMAGE, ExposureProgram.ISO_PRIORITY).contains(
                        Iso.getFromValue(bracketParameter.iso!!)
                    )
                ) {
                    bracketParameter.iso = Iso.getDefaultValue().value
                }
                if (!ShutterSpeed.getList(CaptureMode.IMAGE, ExposureProgram.MANUAL).contains(
                        ShutterSpeed.getFromValue(bracketParameter.shutterSpeed!!)
                    )
                ) {
                    bracketParameter.shutterSpeed = ShutterSpeed.defaultValue.value
                }
            }
            sharedRepository.saveBracketParametersList(it)
        }
    }

    /**
     * Implemented by the host activity. This fragment reports capture-mode changes, idle status
     * and whether outer controls should be clickable.
     */
    interface OnListener {
        fun onCaptureModeChanged(captureMode: CaptureMode)
        fun onChangeCaptureStatus(captureStatus: CaptureStatus)
        fun onChangeClickable(isClickable: Boolean)
        fun onEnablePreset()
    }

    companion object {
        fun newInstance() = ShootingFragment()
    }
}
