/*
 * Builds and drives the shooting control strip: a row of tappable parameter tiles, one horizontal
 * snapping picker list shared by all of them, an exposure-compensation seek bar, and the shutter,
 * exposure-program and album buttons. Which tiles appear is chosen from the stored exposure
 * program, capture mode and shooting method each time setParameterItems or setPresetParameter
 * runs, and refreshItems rebuilds the item lists and adapters at that moment. Tapping a tile
 * points the one RecyclerView at that tile's adapter and scrolls it to the stored value. When a
 * scroll snaps, the centred item is written to the tile and sent through the activity-scoped
 * ShootingViewModel. View model events and the exposure-program dialog result flow back in to
 * redraw the strip, while the host calls the public methods to switch between idle, recording and
 * bracket layouts.
 */
package com.galvitro.ui.shooting

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResultListener
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.galvitro.R
import com.galvitro.common.event.EventObserver
import com.galvitro.databinding.FragmentShootingControlBinding
import com.galvitro.di.repository.SharedRepository
import com.galvitro.di.repository.ToastRepository
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.objects.BracketParametersObject
import com.galvitro.thetalibrary.utils.ScreenUtil
import com.galvitro.thetalibrary.values.Aperture
import com.galvitro.thetalibrary.values.BurstCompensation
import com.galvitro.thetalibrary.values.CaptureMode
import com.galvitro.thetalibrary.values.ColorTemperature
import com.galvitro.thetalibrary.values.ExposureCompensation
import com.galvitro.thetalibrary.values.ExposureDelay
import com.galvitro.thetalibrary.values.ExposureProgram
import com.galvitro.thetalibrary.values.Filter
import com.galvitro.thetalibrary.values.Function
import com.galvitro.thetalibrary.values.Iso
import com.galvitro.thetalibrary.values.Preset
import com.galvitro.thetalibrary.values.ShootingMethod
import com.galvitro.thetalibrary.values.ShutterSpeed
import com.galvitro.thetalibrary.values.WhiteBalance
import com.galvitro.ui.dialog.ExposureProgramDialog
import com.galvitro.ui.view.ParameterView
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import timber.log.Timber

/**
 * Hilt injects the two repositories during onAttach, so they are ready by onViewCreated and in
 * every method called after it.
 */
@AndroidEntryPoint
class ShootingControlFragment : Hilt_ShootingControlFragment() {

    /**
     * Callback into the host activity, used here only by the camera album button; onAttach throws
     * unless the host implements it.
     */
    interface OnListener {
        fun onCameraAlbum()
    }

    /**
     * Source of every stored shooting setting read when the strip is rebuilt; this class writes
     * back to it only the exposure program, and only when leaving My Setting.
     */
    @Inject
    lateinit var sharedRepository: SharedRepository

    @Inject
    lateinit var toastRepository: ToastRepository


    /**
     * Holds the inflated views between onCreateView and onDestroyView; binding throws outside that
     * window, so public methods must only be called while the view exists.
     */
    private var _binding: FragmentShootingControlBinding? = null
    private val binding get() = _binding!!
    /**
     * Scoped to the activity, so the same ShootingViewModel instance is shared with the host and
     * any sibling fragment that asks for it.
     */
    private val viewModel: ShootingViewModel by activityViewModels()

    /**
     * Backing data for the picker adapters. Each list is cleared and refilled in place by its
     * refresh method, and setAdapterPosition compares against these fields to decide how the
     * stored value is looked up.
     */
    private val apertureList = ArrayList<ShootingControlItem.TextItem>()
    private val colorTemperatureList = ArrayList<ShootingControlItem.TextItem>()
    private val filterList = ArrayList<ShootingControlItem.TextItem>()
    private val isoList = ArrayList<ShootingControlItem.TextItem>()
    private val presetList = ArrayList<ShootingControlItem.TextItem>()
    private val shutterSpeedList = ArrayList<ShootingControlItem.TextItem>()
    /**
     * White balance items are ImageItems rather than TextItems, which is why white balance has its
     * own showWhiteBalanceList path.
     */
    private val whiteBalanceList = ArrayList<ShootingControlItem.ImageItem>()

    private val burstCompensationList = ArrayList<ShootingControlItem.TextItem>()

    /**
     * Null until refreshItems first runs, then replaced with a new instance on every refresh. The
     * snap listener and setRecyclerViewPosition compare the RecyclerView's current adapter against
     * these fields to know which parameter is being edited.
     */
    private var apertureGroupAdapter: ShootingControlAdapter? = null
    private var shutterSpeedGroupAdapter: ShootingControlAdapter? = null
    private var isoGroupAdapter: ShootingControlAdapter? = null
    private var whiteBalanceGroupAdapter: ShootingControlAdapter? = null
    private var colorTemperatureGroupAdapter: ShootingControlAdapter? = null
    private var filterGroupAdapter: ShootingControlAdapter? = null
    private var presetGroupAdapter: ShootingControlAdapter? = null
    private var burstCompensationGroupAdapter: ShootingControlAdapter? = null

    /**
     * Parameter tiles are created once per view in onViewCreated and reused. The layout builders
     * remove all views from parameterControlLinear before adding tiles again, because a View can
     * have only one parent.
     */
    private lateinit var apertureLinear: ParameterView
    private lateinit var ssLinear: ParameterView
    private lateinit var isoLinear: ParameterView
    private lateinit var wbLinear: ParameterView
    private lateinit var ctLinear: ParameterView
    private lateinit var evLinear: ParameterView
    private lateinit var filterLinear: ParameterView
    private lateinit var burstCompensationLinear: ParameterView
    private lateinit var presetLinear: ParameterView

    /**
     * Set in onAttach; the album button dereferences it with !!.
     */
    private var onListener: OnListener? = null

    /**
     * Kept as fields so the shutter button can be switched between starting and stopping a capture
     * by swapping its click listener instead of checking state on each tap.
     */
    private val onClickListenerStart = View.OnClickListener { startShooting() }
    private val onClickListenerStop = View.OnClickListener { stopShooting() }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentShootingControlBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Closes any open picker or seek bar first. It then opens the exposure program dialog with
        // MY_SETTING while that function is active, otherwise with the stored program, together
        // with whether a My Setting exists. The choice comes back through the fragment result
        // listener registered at the end of this method.
        binding.epButton.setOnClickListener {
            hideParameter()
            val epType = if (ThetaObject.function == Function.MY_SETTING) {
                ExposureProgram.MY_SETTING
            } else {
                sharedRepository.loadExposureProgram()
            }
            val exposureProgramDialog = ExposureProgramDialog.newInstance(
                epType,
                sharedRepository.hasMySetting(
                )
            )
            exposureProgramDialog.show(parentFragmentManager)
        }
        binding.shutterButton.setOnClickListener(onClickListenerStart)
        binding.cameraAlbumButton.setOnClickListener { onListener!!.onCameraAlbum() }

        // SnapOnScrollListener calls this with the adapter position that the scroll settled on.
        // The adapter attached at that moment tells which parameter is being edited. Each branch
        // casts the item to its value type, shows it on the matching tile and sends it to the view
        // model, so the tile and the request always use the same value.
        val onSnapPositionChangeListener: SnapOnScrollListener.OnListener =
            object : SnapOnScrollListener.OnListener {
                override fun changeListener(position: Int) {
                    // NO_POSITION arrives when no item is snapped, for example while the list is
                    // empty; nothing is updated in that case.
                    if (position != RecyclerView.NO_POSITION) {
                        when (binding.recyclerView.adapter) {
                            apertureGroupAdapter -> {
                                val textItem =
                                    apertureGroupAdapter!!.getItem(position) as ShootingControlItem.TextItem
                                val aperture: Aperture = textItem.item as Aperture
                                apertureLinear.setValue(aperture.display)
                                viewModel.sendAperture(aperture)
                            }
                            shutterSpeedGroupAdapter -> {
                                val textItem =
                                    shutterSpeedGroupAdapter!!.getItem(position) as ShootingControlItem.TextItem
                                val shutterSpeed: ShutterSpeed = textItem.item as ShutterSpeed
                                ssLinear.setValue(shutterSpeed.display)
                                viewModel.sendShutterSpeed(shutterSpeed)
                            }
                            isoGroupAdapter -> {
                                val textItem =
                                    isoGroupAdapter!!.getItem(position) as ShootingControlItem.TextItem
                                val iso: Iso = textItem.item as Iso
                                isoLinear.setValue(iso.value.toString())
                                viewModel.sendIso(iso)
                            }
                            filterGroupAdapter -> {
                                val textItem =
                                    filterGroupAdapter!!.getItem(position) as ShootingControlItem.TextItem
                                val filter: Filter = textItem.item as Filter
                                filterLinear.setValue(getString(filter.stringId))
                                // The tile always shows the chosen filter, but the filter is sent
                                // to the view model only when the stored shooting method is
                                // neither INTERVAL nor COMPOSITE.
                                if (!isIntervalOrComposite()) viewModel.sendFilter(filter)
                            }
                            burstCompensationGroupAdapter -> {
                                val textItem =
                                    burstCompensationGroupAdapter!!.getItem(position) as ShootingControlItem.TextItem
                                val burstCompensation: BurstCompensation =
                                    textItem.item as BurstCompensation
                                burstCompensationLinear.setValue(burstCompensation.getDisplayString())
                                viewModel.sendBurstCompensation(burstCompensation)
                            }
                            whiteBalanceGroupAdapter -> {
                                val imageItem =
                                    whiteBalanceGroupAdapter!!.getItem(position) as ShootingControlItem.ImageItem
                                val whiteBalance: WhiteBalance = imageItem.item as WhiteBalance
                                // The white balance tile shows an icon, so it gets the value's
                                // drawable rather than text.
                                wbLinear.setResource(whiteBalance.linearDrawableId)
                                viewModel.sendWhiteBalance(whiteBalance)
                            }
                            colorTemperatureGroupAdapter -> {
                                val textItem =
                                    colorTemperatureGroupAdapter!!.getItem(position) as ShootingControlItem.TextItem
                                val colorTemperature: ColorTemperature =
                                    textItem.item as ColorTemperature
                                ctLinear.setValue(colorTemperature.displayString)
                                // Only the numeric value of the color temperature is sent, not the
                                // ColorTemperature object.
                                viewModel.sendColorTemperature(colorTemperature.value)
                            }
                            presetGroupAdapter -> {
                                val textItem =
                                    presetGroupAdapter!!.getItem(position) as ShootingControlItem.TextItem
                                val preset: Preset = textItem.item as Preset
                                presetLinear.setValue(getString(preset.stringId))
                                viewModel.sendPreset(preset)
                            }
                        }
                    }
                }
            }

        // The snap helper makes a fling settle on a single item. The scroll listener is built
        // around the same helper so it can read which item the helper snapped to.
        val helper: SnapHelper = HorizontalSnapHelper()
        helper.attachToRecyclerView(binding.recyclerView)
        val snapOnScrollListener = SnapOnScrollListener(helper, onSnapPositionChangeListener)
        val wid = ScreenUtil.getScreenWidth(requireActivity())
        // Half the screen width is used as padding on both sides so the first and last items can
        // be scrolled to the middle; a 1080 px wide screen gives 540 px on each side.
        val padding = wid / 2
        binding.recyclerView.addOnScrollListener(snapOnScrollListener)
        // The divider decoration is added only if the drawable resolves; otherwise the list goes
        // without dividers.
        ContextCompat.getDrawable(requireContext(), R.drawable.divider_horizontal)
            ?.let { drawableDecoration ->
                val divider = DividerItemDecoration(requireContext(), DividerItemDecoration.HORIZONTAL)
                divider.setDrawable(drawableDecoration)
                binding.recyclerView.addItemDecoration(divider)
            }
        binding.recyclerView.addItemDecoration(ShootingControlItemDecoration())
        binding.recyclerView.setPadding(padding, 0, padding, 0)
        binding.recyclerView.layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        // One LayoutParams object with weight 1 is shared by every tile, so whichever tiles are
        // added to parameterControlLinear split its space evenly.
        val layoutParams: LinearLayoutCompat.LayoutParams =
            LinearLayoutCompat.LayoutParams(
                LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                1.0f
            )

        apertureLinear = ParameterView(requireContext()).apply { this.layoutParams = layoutParams }
        apertureLinear.setText(getString(R.string.text_options_aperture))

        ssLinear = ParameterView(requireContext()).apply { this.layoutParams = layoutParams }
        ssLinear.setText(getString(R.string.text_options_shutterspeed))

        isoLinear = ParameterView(requireContext()).apply { this.layoutParams = layoutParams }
        isoLinear.setText(getString(R.string.text_options_iso))

        evLinear = ParameterView(requireContext()).apply { this.layoutParams = layoutParams }
        evLinear.setText(getString(R.string.text_options_ev))

        filterLinear = ParameterView(requireContext()).apply { this.layoutParams = layoutParams }
        filterLinear.setText(getString(R.string.text_options_filter))

        burstCompensationLinear =
            ParameterView(requireContext()).apply { this.layoutParams = layoutParams }
        // Carries the same EV label as evLinear. setParameterItems adds either this tile or
        // evLinear, never both, so the label is never shown twice.
        burstCompensationLinear.setText(getString(R.string.text_options_ev))

        ctLinear = ParameterView((requireContext())).apply { this.layoutParams = layoutParams }
        // Labelled as white balance because it takes the place of wbLinear when the stored white
        // balance is COLOR_TEMPERATURE.
        ctLinear.setText(getString(R.string.text_options_wb))

        wbLinear = ParameterView((requireContext())).apply { this.layoutParams = layoutParams }
        wbLinear.createImage(getString(R.string.text_options_wb))

        presetLinear = ParameterView(requireContext()).apply { this.layoutParams = layoutParams }
        presetLinear.setText(getString(R.string.preference_preset))

        // Each lambda reads the adapter field when the tile is tapped, not when the listener is
        // created, so it always uses the adapter from the most recent refreshItems.
        apertureLinear.setOnClickListener{ showAdapterList(binding.recyclerView, apertureGroupAdapter, apertureList) }
        ssLinear.setOnClickListener { showAdapterList(binding.recyclerView, shutterSpeedGroupAdapter, shutterSpeedList) }
        isoLinear.setOnClickListener { showAdapterList(binding.recyclerView, isoGroupAdapter, isoList) }
        wbLinear.setOnClickListener { showWhiteBalanceList(binding.recyclerView) }
        ctLinear.setOnClickListener { showAdapterList(binding.recyclerView, colorTemperatureGroupAdapter, colorTemperatureList) }
        // The EV tile has no picker list; it opens or closes the seek bar instead.
        evLinear.setOnClickListener { toggleSeekBar() }
        filterLinear.setOnClickListener { showAdapterList(binding.recyclerView, filterGroupAdapter, filterList) }
        burstCompensationLinear.setOnClickListener { showAdapterList(binding.recyclerView, burstCompensationGroupAdapter, burstCompensationList) }
        presetLinear.setOnClickListener { showAdapterList(binding.recyclerView, presetGroupAdapter, presetList) }

        binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            // The value is sent only when the finger is lifted, so dragging across several steps
            // produces a single request. The !! assumes every seek bar progress is an index that
            // ExposureCompensation.getFromIndex knows.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                val exposureCompensation: ExposureCompensation =
                    ExposureCompensation.getFromIndex(
                        seekBar.progress
                    )!!
                evLinear.setValue(exposureCompensation.getDisplayString())
                viewModel.sendExposureCompensation(exposureCompensation)
            }
        })


        // Sets the seek bar's starting position from the stored exposure compensation value; the
        // !! on the next line throws if that value has no matching entry.
        val exposureCompensation: ExposureCompensation? =
            ExposureCompensation.getFromValue(
                sharedRepository.loadExposureCompensation().value.toFloat()
            )
        binding.seekBar.progress = exposureCompensation!!.index
        // When an exposure program event arrives, the EP button icon is updated first, then the
        // tiles are rebuilt for the stored capture mode. Tile values are reloaded only when
        // ThetaObject.canUseLockTheta() is true.
        viewModel.epLiveData.observe(viewLifecycleOwner, EventObserver {
            if (it == ExposureProgram.MY_SETTING) {
                setMySettingEpButtonImage(ThetaObject.prevMySettingChanged ?: false)
            } else {
                binding.epButton.setImageResource(it.drawableId)
            }

            when (sharedRepository.loadCaptureMode()) {
                CaptureMode.IMAGE, CaptureMode.INTERVAL -> {
                    setParameterItems(true)
                    if (ThetaObject.canUseLockTheta()) {
                        when (sharedRepository.loadShootingMethod()) {
                            // NORMAL and TIME_SHIFT keep the stored filter on the filter tile,
                            // while INTERVAL and CONTINUOUS make it show OFF; any other method
                            // leaves the tile values as they were.
                            ShootingMethod.NORMAL, ShootingMethod.TIME_SHIFT -> createViewValuesForNormal(
                                false
                            )
                            ShootingMethod.INTERVAL, ShootingMethod.CONTINUOUS -> createViewValuesForNormal(
                                true
                            )
                            else -> {
                            }
                        }
                    }
                }
                CaptureMode.VIDEO -> {
                    // Video passes false, so no filter tile is added to the row.
                    setParameterItems(false)
                    if (ThetaObject.canUseLockTheta()) {
                        createViewValuesForNormal(false)
                    }
                }
                CaptureMode.PRESET -> {
                    // The preset layout is rebuilt here without reloading tile values.
                    setPresetParameter()
                }
                else -> {
                }
            }
        })

        // A My Setting change only repaints the EP button, and only while the active function is
        // MY_SETTING.
        viewModel.mySettingChangedLiveData.observe(viewLifecycleOwner, EventObserver { v ->
            if (ThetaObject.function == Function.MY_SETTING) {
                setMySettingEpButtonImage(v)
            }
        })

        viewModel.showBracketItemLiveData.observe(viewLifecycleOwner, EventObserver {
            // The strip is locked to the bracket values with isSelfTimer false, so the
            // shutter-enable rules in changeShooting treat the capture as having no self timer.
            changeShootingBracket(it, false)
        })

        viewModel.errorDeviceBusyLiveData.observe(viewLifecycleOwner, EventObserver {
            toastRepository.showDeviceBusy()
        })

        viewModel.stopCaptureLiveData.observe(viewLifecycleOwner, EventObserver {
            toastRepository.showRecordingFinished()
        })

        viewModel.changeEnableShutterButtonLiveData.observe(viewLifecycleOwner, EventObserver { v->
            setEnableShutterButton(v)
        })

        // Handles the exposure program dialog's result. MY_SETTING only switches the function. Any
        // other program is sent to the view model, and leaving My Setting also restores the NORMAL
        // function and stores the program. Under AE_BRACKET the burst maximum exposure time is
        // sent for the new program as well.
        setFragmentResultListener("exposureProgramRequestKey") { _, bundle ->
            val selectProgram = bundle.getSerializable("exposureProgramSelectedKey") as ExposureProgram

            if (selectProgram == ExposureProgram.MY_SETTING) {
                viewModel.sendFunction(Function.MY_SETTING)
            } else {
                viewModel.sendExposureProgram(selectProgram)
                // ThetaObject.function is set to NORMAL before sendFunction, so later reads in
                // this class, such as setEpButton and the EP button click, stop taking the
                // MY_SETTING branch.
                if (ThetaObject.function == Function.MY_SETTING) {
                    ThetaObject.function = Function.NORMAL
                    viewModel.sendFunction(Function.NORMAL)
                    sharedRepository.saveExposureProgram(selectProgram)
                }
                if (sharedRepository.loadShootingMethod() == ShootingMethod.AE_BRACKET) {
                    viewModel.sendBurstMaxExposureTime(selectProgram)
                }
            }
            // Shutter priority puts the shutter speed tile on screen, so its text is reloaded from
            // the stored value.
            if (selectProgram == ExposureProgram.SHUTTER_PRIORITY) {
                ssLinear.setValue(sharedRepository.loadShutterSpeed().display)
            }
        }
    }

    /**
     * Toggles the shared picker list. If the list is showing this adapter, it is hidden. If it
     * shows another adapter, it switches to this one. If it is hidden, the seek bar is closed and
     * the list is opened. groupAdapter!! requires that refreshItems has run, which every
     * tile-adding path does first.
     */
    private fun showAdapterList(recyclerView: RecyclerView, groupAdapter: ShootingControlAdapter?, itemList: List<ShootingControlItem.TextItem>) {
        if (recyclerView.visibility == View.VISIBLE) {
            if (recyclerView.adapter == groupAdapter) { // 同じボタンでリストを非表示
                recyclerView.visibility = View.GONE
            } else { // 別のボタンでリストを表示
                recyclerView.adapter = groupAdapter
                // setAdapterPosition ends in setRecyclerViewPosition, which sets the adapter again
                // and installs a new layout manager positioned on the stored value.
                setAdapterPosition(itemList, groupAdapter!!)
                recyclerView.visibility = View.VISIBLE
            }
        } else { // リストを表示
            binding.seekBar.visibility = View.GONE
            recyclerView.adapter = groupAdapter
            setAdapterPosition(itemList, groupAdapter!!)
            recyclerView.visibility = View.VISIBLE
        }
    }

    /**
     * Same three cases as showAdapterList, written out for the ImageItem list. In the hidden case
     * the adapter is set only inside setRecyclerViewPosition.
     */
    private fun showWhiteBalanceList(recyclerView: RecyclerView) {
        if (recyclerView.visibility == View.VISIBLE) {
            if (recyclerView.adapter == whiteBalanceGroupAdapter) {
                recyclerView.visibility = View.GONE
            } else {
                recyclerView.adapter = whiteBalanceGroupAdapter
                setAdapterPosition(whiteBalanceList, whiteBalanceGroupAdapter!!)
                recyclerView.visibility = View.VISIBLE
            }
        } else {
            binding.seekBar.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
            setAdapterPosition(whiteBalanceList, whiteBalanceGroupAdapter!!)
        }
    }

    /**
     * Opening the seek bar closes the picker list, so at most one of the two editors is visible at
     * a time.
     */
    private fun toggleSeekBar() {
        if (binding.seekBar.isVisible) {
            binding.seekBar.visibility = View.GONE
        } else {
            binding.recyclerView.visibility = View.GONE
            binding.seekBar.visibility = View.VISIBLE
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Fails fast if the host cannot receive OnListener callbacks; the message names the host
        // context.
        onListener = when (context) {
            is OnListener -> context
            else -> throw RuntimeException("$context must implement ShootingControlFragment")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The adapter is detached while binding can still be read. Once _binding is null, binding
        // throws until the next onCreateView.
        binding.recyclerView.adapter = null
        _binding = null
    }

    /**
     * Closes both editors; the layout builders and the EP button call it before changing the
     * strip.
     */
    fun hideParameter() {
        binding.seekBar.isVisible = false
        binding.recyclerView.visibility = View.GONE
    }

    /**
     * The stored exposure delay is written into the self-timer view only when it is being shown.
     */
    fun setExposureDelayBracket(isEnabled: Boolean) {
        if (isEnabled) {
            binding.bracketSelfTimerView.setSelfTimerText(sharedRepository.loadExposureDelay())
        }
        binding.bracketSelfTimerView.visibility = if (isEnabled) View.VISIBLE else View.GONE
    }

    /**
     * Builds the idle image layout in this order: tiles chosen and lists refreshed, editors
     * closed, values filled, shutter set to start, rows shown and tiles enabled, then the EP
     * button shown. isNeedSetFilterOffValue makes the filter tile show OFF instead of the stored
     * filter.
     */
    fun createImageParameters(isNeedSetFilterOffValue: Boolean) {
        setParameterItems(true)
        hideParameter()
        createViewValuesForNormal(isNeedSetFilterOffValue)
        setShutterButtonImage(false)
        setVisibilityImage()
        setEpButton(true)
    }

    /**
     * Builds the idle video layout. The EP button appears only if the connection supports changing
     * the program for video. setVisibilityImage shows the parameter row first, and the lines below
     * then hide it again for V1 or OSC1 connections.
     */
    fun createVideoParameters() {
        setParameterItems(false)
        hideParameter()
        createViewValuesForNormal(false)
        binding.shutterButton.isEnabled = true
        binding.shutterButton.setImageResource(R.drawable.selector_btn_shutter_video)
        binding.shutterButton.setOnClickListener(onClickListenerStart)
        setVisibilityImage()

        if (ThetaObject.canUseChangeEPOnVideo()) {
            setEpButton(true)
        } else {
            setEpButton(false)
        }
        if (ThetaObject.isV1()) {
            binding.parameterControlLinear.visibility = View.GONE
        } else {
            binding.parameterControlLinear.visibility =
                if (ThetaObject.isConnectedOSC1()) View.GONE else View.VISIBLE
        }
    }

    /**
     * Preset layout: no EP button, and the shutter is bound to start.
     */
    fun createPresetParameters() {
        setPresetParameter()
        hideParameter()
        createViewValuesForNormal(false)
        setShutterButtonImage(false)
        setVisibilityImage()
        setEpButton(false)
    }

    /**
     * Switches the strip into the capturing state: album, EP button and tiles are disabled and the
     * shutter shows the recording icon. The parameter row is hidden for video over OSC1 or PTP/IP
     * connections.
     */
    fun changeShooting(isImage: Boolean, isTimeShift: Boolean, isSelfTimer: Boolean) {
        hideParameter()
        binding.parameterControlLinear.visibility =
            if ((ThetaObject.isConnectedOSC1() || ThetaObject.isConnectedPtpip()) && !isImage) {
                View.GONE
            } else {
                View.VISIBLE
            }

        binding.cameraAlbumButton.isEnabled = false
        binding.epButton.isEnabled = false
        setEnabledLinear(false)
        if (isImage) {
            binding.shutterButton.setImageResource(R.drawable.selector_btn_shutter_recording_image)
        } else {
            binding.shutterButton.setImageResource(R.drawable.selector_btn_shutter_recording_video)
        }

        when {
            isTimeShift && sharedRepository.loadShootingMethod() != ShootingMethod.TIME_SHIFT -> {
                binding.shutterButton.isEnabled = false
            }
            !ThetaObject.canUseCancelBracketShooting() && sharedRepository.loadShootingMethod() == ShootingMethod.BRACKET && !isSelfTimer -> {
                binding.shutterButton.isEnabled = false
            }
            isImage && sharedRepository.loadShootingMethod() == ShootingMethod.AE_BRACKET && !isSelfTimer -> {
                binding.shutterButton.isEnabled = false
            }
            else -> {
                binding.shutterButton.isEnabled = true
                binding.shutterButton.setOnClickListener(onClickListenerStop)
            }
        }
    }

    /**
     * Shows the fixed values of a bracket step. The aperture tile is added only when the bracket
     * carries an aperture, and it is disabled. Shutter speed, ISO and color temperature tiles are
     * always added. changeShooting then disables every tile. The !! calls throw if the bracket's
     * shutter speed or color temperature is missing or has no display form.
     */
    fun changeShootingBracket(bracketParameters: BracketParametersObject, isSelfTimer: Boolean) {
        val linear = binding.parameterControlLinear
        // Tiles from the previous layout are removed first because the same tile instances are
        // added back below.
        linear.removeAllViews()

        val apertureForBracket = bracketParameters.aperture
        if (apertureForBracket != null) {
            val aperture = Aperture.getDisplay(apertureForBracket)
            linear.addView(apertureLinear)
            apertureLinear.setValue(aperture!!)
            apertureLinear.isEnabled = false
        }
        linear.addView(ssLinear)
        linear.addView(isoLinear)
        linear.addView(ctLinear)
        linear.visibility = View.VISIBLE

        val shutterSpeed = ShutterSpeed.getDisplay(bracketParameters.shutterSpeed!!)
        ssLinear.setValue(shutterSpeed!!)
        isoLinear.setValue(bracketParameters.iso.toString())

        ctLinear.setValue(ColorTemperature.getDisplay(bracketParameters._colorTemperature!!))

        changeShooting(true, false, isSelfTimer)
        setExposureDelayBracket(false)
    }

    /**
     * The shutter is disabled at once so a second tap cannot start another capture. It stays
     * disabled until a changeEnableShutterButton event or a layout method enables it again.
     */
    fun startShooting() {
        binding.shutterButton.isEnabled = false
        viewModel.startShooting()
    }

    fun setEnableShutterButton(isEnable: Boolean) {
        binding.shutterButton.isEnabled = isEnable
    }

    /**
     * Enables or disables every control the user can act on: shutter, tiles and EP button.
     */
    fun setEnableControllerForAlertScreen(isEnable: Boolean) {
        setEnableShutterButton(isEnable)
        setEnabledLinear(isEnable)
        binding.epButton.isEnabled = isEnable
    }

    /**
     * Bracket idle layout: the value and parameter rows are hidden, and the self-timer view
     * appears unless the stored delay is EXPOSURE_DELAY_OFF. The shutter is enabled only if
     * checkBracketParameters returns true.
     */
    fun createBracketParameters() {
        if (sharedRepository.loadExposureDelay() == ExposureDelay.EXPOSURE_DELAY_OFF) {
            setExposureDelayBracket(false)
        } else {
            setExposureDelayBracket(true)
        }
        binding.valueLinear.visibility = View.GONE
        binding.parameterControlLinear.visibility = View.GONE
        binding.cameraAlbumButton.isEnabled = !ThetaObject.isConnectedOnlyBle()
        setShutterButtonImage(true)
        setEpButton(false)
    }

    /**
     * The shutter is disabled before the stop request is sent, so a repeated tap cannot send a
     * second stop.
     */
    private fun stopShooting() {
        binding.shutterButton.isEnabled = false
        viewModel.sendStopCapture()
    }

    /**
     * Sets every direct child of the parameter row, and for children that are LinearLayouts their
     * direct children as well; views nested deeper are left unchanged.
     */
    private fun setEnabledLinear(isEnabled: Boolean) {
        binding.parameterControlLinear.children.forEach { view ->
            view.isEnabled = isEnabled
            when (view) {
                is LinearLayout -> view.children.forEach {
                    it.isEnabled = isEnabled
                }
            }
        }
    }

    /**
     * Shows both rows and enables the tiles. The album button stays disabled when the connection
     * is BLE only.
     */
    private fun setVisibilityImage() {
        binding.parameterControlLinear.visibility = View.VISIBLE
        binding.valueLinear.visibility = View.VISIBLE
        binding.cameraAlbumButton.isEnabled = !ThetaObject.isConnectedOnlyBle()
        setEnabledLinear(true)
    }

    private fun setShutterButtonImage(isBracket: Boolean) {
        // Outside bracket mode the shutter is always enabled; in bracket mode it depends on the
        // stored bracket parameters being valid.
        binding.shutterButton.isEnabled = if (isBracket) sharedRepository.checkBracketParameters() else true

        binding.shutterButton.setImageResource(R.drawable.selector_btn_shutter)
        binding.shutterButton.setOnClickListener(onClickListenerStart)
    }

    /**
     * When enabling, the icon follows the active function and stored program. When disabling, the
     * button is only hidden, and its enabled state is left as it was.
     */
    private fun setEpButton(isEnable: Boolean) {
        if (isEnable) {
            if (ThetaObject.function == Function.MY_SETTING) {
                setMySettingEpButtonImage(ThetaObject.prevMySettingChanged ?: false)
            } else {
                binding.epButton.setImageResource(sharedRepository.loadExposureProgram().drawableId)
            }
            binding.epButton.visibility = View.VISIBLE
            binding.epButton.isEnabled = true
        } else {
            binding.epButton.visibility = View.GONE
        }
    }

    /**
     * Fills every tile from the stored settings, including tiles not currently in the row, so a
     * later layout switch shows current values. The seek bar is also moved to the stored exposure
     * compensation, and the !! throws if that value has no entry.
     */
    private fun createViewValuesForNormal(isSetFilterOff: Boolean) {
        val ev = sharedRepository.loadExposureCompensation()
        apertureLinear.setValue(sharedRepository.loadAperture().display)
        ssLinear.setValue(sharedRepository.loadShutterSpeed().display)
        isoLinear.setValue(sharedRepository.loadIso().value.toString())
        evLinear.setValue(ev.getDisplayString())
        burstCompensationLinear.setValue(sharedRepository.loadBurstOption()._burstCompensation.toString())
        ctLinear.setValue(ColorTemperature.getDisplay(sharedRepository.loadColorTemperature()))
        wbLinear.setResource(sharedRepository.loadWhiteBalance().linearDrawableId)
        presetLinear.setValue(getString(sharedRepository.loadPreset().stringId))

        // When the connection cannot use filters the filter tile is hidden; otherwise
        // isSetFilterOff decides between showing OFF and showing the stored filter.
        if (ThetaObject.canUseFilter()) {
            if (isSetFilterOff) {
                filterLinear.setValue(getString(Filter.OFF.stringId))
            } else {
                filterLinear.setValue(getString(sharedRepository.loadFilter().stringId))
            }
        } else {
            filterLinear.visibility = View.GONE
        }

        binding.seekBar.progress =
            ExposureCompensation.getFromValue(
                ev.value.toFloat(),
            )!!.index
    }

    /**
     * Lists are refreshed before the row is rebuilt so the pickers match the stored program and
     * mode. NORMAL_PROGRAM: EV or burst, CT or WB, then filter for images. SHUTTER_PRIORITY,
     * ISO_PRIORITY and APERTURE_PRIORITY: their own tile, CT or WB, then burst or EV. MANUAL:
     * aperture if supported, shutter speed, ISO, then CT or WB, with no EV tile. Any other program
     * leaves the row empty.
     */
    private fun setParameterItems(isImage: Boolean) {
        refreshItems()
        binding.parameterControlLinear.removeAllViews()
        when (sharedRepository.loadExposureProgram()) {
            ExposureProgram.NORMAL_PROGRAM -> {
                // In this branch the burst check reads the stored capture mode's isImage(),
                // whereas the other programs use the isImage argument.
                if (sharedRepository.loadCaptureMode().isImage() && sharedRepository.loadShootingMethod() == ShootingMethod.AE_BRACKET) {
                    binding.parameterControlLinear.addView(burstCompensationLinear)
                } else {
                    binding.parameterControlLinear.addView(evLinear)
                }
                if (isEnableChangeColorTemperature()) {
                    binding.parameterControlLinear.addView(ctLinear)
                } else {
                    binding.parameterControlLinear.addView(wbLinear)
                }
                if (isImage) binding.parameterControlLinear.addView(filterLinear)
            }
            ExposureProgram.SHUTTER_PRIORITY -> {
                binding.parameterControlLinear.addView(ssLinear)
                if (isEnableChangeColorTemperature()) {
                    binding.parameterControlLinear.addView(ctLinear)
                } else {
                    binding.parameterControlLinear.addView(wbLinear)
                }
                if (isImage && sharedRepository.loadShootingMethod() == ShootingMethod.AE_BRACKET) {
                    binding.parameterControlLinear.addView(burstCompensationLinear)
                } else {
                    binding.parameterControlLinear.addView(evLinear)
                }
            }
            ExposureProgram.ISO_PRIORITY -> {
                binding.parameterControlLinear.addView(isoLinear)
                if (isEnableChangeColorTemperature()) {
                    binding.parameterControlLinear.addView(ctLinear)
                } else {
                    binding.parameterControlLinear.addView(wbLinear)
                }
                if (isImage && sharedRepository.loadShootingMethod() == ShootingMethod.AE_BRACKET) {
                    binding.parameterControlLinear.addView(burstCompensationLinear)
                } else {
                    binding.parameterControlLinear.addView(evLinear)
                }
            }
            ExposureProgram.MANUAL -> {
                if (ThetaObject.canUseAperture()) binding.parameterControlLinear.addView(apertureLinear)
                binding.parameterControlLinear.addView(ssLinear)
                binding.parameterControlLinear.addView(isoLinear)
                if (isEnableChangeColorTemperature()) {
                    binding.parameterControlLinear.addView(ctLinear)
                } else {
                    binding.parameterControlLinear.addView(wbLinear)
                }
            }
            ExposureProgram.APERTURE_PRIORITY -> {
                if (ThetaObject.canUseAperture()) binding.parameterControlLinear.addView(
                    apertureLinear
                )
                if (isEnableChangeColorTemperature()) {
                    binding.parameterControlLinear.addView(ctLinear)
                } else {
                    binding.parameterControlLinear.addView(wbLinear)
                }
                if (isImage && sharedRepository.loadShootingMethod() == ShootingMethod.AE_BRACKET) {
                    binding.parameterControlLinear.addView(burstCompensationLinear)
                } else {
                    binding.parameterControlLinear.addView(evLinear)
                }
            }
            else -> {}
        }
    }

    /**
     * Lists are always refreshed, but the row is rebuilt only when presets are supported;
     * otherwise the previous tiles stay. SC2B connections get a CT or WB tile in place of the
     * preset tile.
     */
    private fun setPresetParameter() {
        refreshItems()
        if (ThetaObject.canUsePreset()) {
            binding.parameterControlLinear.removeAllViews()
            binding.parameterControlLinear.addView(evLinear)
            if (!ThetaObject.isSC2B()) {
                binding.parameterControlLinear.addView(presetLinear)
            } else {
                if (isEnableChangeColorTemperature()) {
                    binding.parameterControlLinear.addView(ctLinear)
                } else {
                    binding.parameterControlLinear.addView(wbLinear)
                }
            }
        }
    }

    /**
     * Rebuilds every list and creates new adapters. Shutter speed and ISO items depend on the
     * stored program and capture mode, white balance on the capture mode, and filters on the
     * shooting method and image file format.
     */
    private fun refreshItems() {
        val exposureProgram = sharedRepository.loadExposureProgram()
        refreshShutterSpeedItems(exposureProgram)
        refreshIsoItems(exposureProgram, sharedRepository.loadCaptureMode())
        refreshWhiteBalanceItems()
        refreshColorTemperatureItems()
        refreshFilterItems()
        refreshApertureItems()
        refreshPresetItems()
        refreshBurstCompensationItems()
    }

    /**
     * Attaches the adapter and measures an offset for the chosen item. White balance uses half the
     * fixed item width from resources. Text items measure their label, and any other adapter gets
     * 0. A new NoScrollManager receives the position and the negated offset. The ?. calls skip
     * selection for items that have no view yet.
     */
    private fun setRecyclerViewPosition(groupAdapter: ShootingControlAdapter, position: Int) {
        Timber.d("position: $position")
        binding.recyclerView.adapter = groupAdapter
        val margin: Float = when (groupAdapter) {
            shutterSpeedGroupAdapter -> {
                val textItem =
                    groupAdapter.getItem(position) as ShootingControlItem.TextItem
                val shutterSpeed: ShutterSpeed = textItem.item as ShutterSpeed
                getTextItemOffset(position, shutterSpeed.display)
            }
            isoGroupAdapter -> {
                val textItem =
                    groupAdapter.getItem(position) as ShootingControlItem.TextItem
                val iso: Iso = textItem.item as Iso
                getTextItemOffset(position, iso.value.toString())
            }
            whiteBalanceGroupAdapter -> {
                resources.getDimension(R.dimen.list_item_white_balance_width) / 2
            }
            colorTemperatureGroupAdapter -> {
                val textItem =
                    groupAdapter.getItem(position) as ShootingControlItem.TextItem
                val colorTemperature: ColorTemperature =
                    textItem.item as ColorTemperature
                getTextItemOffset(position, colorTemperature.displayString)
            }
            filterGroupAdapter -> {
                val textItem =
                    groupAdapter.getItem(position) as ShootingControlItem.TextItem
                val filter: Filter = textItem.item as Filter
                getTextItemOffset(position, resources.getString(filter.stringId))
            }
            burstCompensationGroupAdapter -> {
                val textItem =
                    groupAdapter.getItem(position) as ShootingControlItem.TextItem
                val burstCompensation: BurstCompensation =
                    textItem.item as BurstCompensation
                getTextItemOffset(position, burstCompensation.getDisplayString())
            }
            presetGroupAdapter -> {
                val textItem =
                    groupAdapter.getItem(position) as ShootingControlItem.TextItem
                val preset: Preset = textItem.item as Preset
                getTextItemOffset(position, resources.getString(preset.stringId))
            }
            apertureGroupAdapter -> {
                val textItem =
                    groupAdapter.getItem(position) as ShootingControlItem.TextItem
                val aperture: Aperture = textItem.item as Aperture
                getTextItemOffset(position, aperture.display)
            }
            else -> 0f
        }
        val layoutManager = NoScrollManager(
            requireContext(),
            position,
            margin.toInt() * -1
        )
        binding.recyclerView.layoutManager = layoutManager

        layoutManager.findViewByPosition(0)?.isSelected = false
        layoutManager.findViewByPosition(position)?.isSelected = true
    }

    /**
     * Estimates half the width of a text item. For example, with a text margin of 8 px and a label
     * measuring 40 px, a later position gives (16 + 40) / 2 = 28 px. At position 0 the width is
     * multiplied by 1.5 first, giving (16 + 60) / 2 = 38 px. A new AppCompatTextView is made only
     * to measure with its default paint.
     */
    private fun getTextItemOffset(position: Int, text: String): Float {
        val margin: Float = resources.getDimension(R.dimen.text_margin)
        val textWidth: Float =
            if (position == 0) {
                1.5f * AppCompatTextView(requireContext()).paint.measureText(text)
            } else {
                AppCompatTextView(requireContext()).paint.measureText(text)
            }
        return (margin * 2 + textWidth) / 2
    }

    private fun refreshShutterSpeedItems(exposureProgram: ExposureProgram) {
        // The same list instance is cleared and refilled so the field keeps its identity; only the
        // adapter is replaced.
        shutterSpeedList.clear()
        for (shutterSpeed in ShutterSpeed.getList(
            sharedRepository.loadCaptureMode(),
            exposureProgram
        )) {
            shutterSpeedList.add(ShootingControlItem.TextItem(shutterSpeed))
        }
        shutterSpeedGroupAdapter =
            ShootingControlAdapter(requireContext(), shutterSpeedList)
    }

    private fun refreshIsoItems(exposureProgram: ExposureProgram, captureMode: CaptureMode) {
        isoList.clear()
        for (iso in Iso.getList(captureMode, exposureProgram)) {
            isoList.add(ShootingControlItem.TextItem(iso))
        }
        isoGroupAdapter =
            ShootingControlAdapter(requireContext(), isoList)
    }

    private fun refreshColorTemperatureItems() {
        colorTemperatureList.clear()
        // Each raw value from ColorTemperature.getValues is converted to Int and wrapped in a new
        // ColorTemperature.
        for (colorTemperature in ColorTemperature.getValues()) {
            colorTemperatureList.add(
                ShootingControlItem.TextItem(
                    ColorTemperature(
                        colorTemperature.toInt()
                    )
                )
            )
        }
        colorTemperatureGroupAdapter =
            ShootingControlAdapter(requireContext(), colorTemperatureList)
    }

    private fun refreshWhiteBalanceItems() {
        whiteBalanceList.clear()
        for (whiteBalance in WhiteBalance.getList(sharedRepository.loadCaptureMode(), false)) {
            whiteBalanceList.add(ShootingControlItem.ImageItem(whiteBalance))
        }
        whiteBalanceGroupAdapter =
            ShootingControlAdapter(requireContext(), whiteBalanceList)
    }

    private fun refreshPresetItems() {
        presetList.clear()
        // Items come from Preset.getB2CList in the order it returns them.
        for (preset in Preset.getB2CList()) {
            presetList.add(ShootingControlItem.TextItem(preset))
        }
        presetGroupAdapter =
            ShootingControlAdapter(requireContext(), presetList)
    }

    private fun refreshFilterItems() {
        filterList.clear()
        // The loop has no braces; only the add on the next line is its body, and the adapter is
        // created once, after the loop.
        for (filter in Filter.getList(
            sharedRepository.loadShootingMethod(),
            sharedRepository.loadImageFileFormat()
        ))
            filterList.add(ShootingControlItem.TextItem(filter))

        filterGroupAdapter =
            ShootingControlAdapter(requireContext(), filterList)
    }

    private fun refreshBurstCompensationItems() {
        burstCompensationList.clear()
        for (burstCompensation in BurstCompensation.getList()) {
            burstCompensationList.add(ShootingControlItem.TextItem(burstCompensation))
        }
        burstCompensationGroupAdapter =
            ShootingControlAdapter(requireContext(), burstCompensationList)
    }

    private fun refreshApertureItems() {
        apertureList.clear()
        for (aperture in Aperture.getList()) {
            apertureList.add(ShootingControlItem.TextItem(aperture))
        }
        apertureGroupAdapter =
            ShootingControlAdapter(requireContext(), apertureList)
    }

    /**
     * True makes the layout builders show the color temperature tile in place of the white balance
     * tile.
     */
    private fun isEnableChangeColorTemperature(): Boolean {
        return sharedRepository.loadWhiteBalance() == WhiteBalance.COLOR_TEMPERATURE
    }

    /**
     * Used only to keep filter changes from being sent during INTERVAL or COMPOSITE shooting.
     */
    private fun isIntervalOrComposite(): Boolean {
        val shootingMethod = sharedRepository.loadShootingMethod()
        return shootingMethod == ShootingMethod.INTERVAL || shootingMethod == ShootingMethod.COMPOSITE
    }

    /**
     * Finds the index of the stored value by building an equal item and calling indexOf, which
     * returns -1 when the value is not in the list. Anything below 1 becomes 0. For example, a
     * stored ISO missing from the current mode's list selects the first item. Burst compensation
     * throws through !! if the stored value is unknown.
     */
    private fun setAdapterPosition(itemList: List<ShootingControlItem>, groupAdapter: ShootingControlAdapter) {
        val position: Int = when (itemList) {
            shutterSpeedList -> {
                itemList.indexOf(ShootingControlItem.TextItem(sharedRepository.loadShutterSpeed()))
            }
            isoList -> {
                itemList.indexOf(ShootingControlItem.TextItem(sharedRepository.loadIso()))
            }
            whiteBalanceList -> {
                itemList.indexOf(ShootingControlItem.ImageItem(sharedRepository.loadWhiteBalance()))
            }
            colorTemperatureList -> {
                // Color temperature is matched on its numeric value by a separate scan rather than
                // by indexOf.
                getColorTemperatureIndex(ColorTemperature(sharedRepository.loadColorTemperature()))
            }
            filterList -> {
                itemList.indexOf(ShootingControlItem.TextItem(sharedRepository.loadFilter()))
            }
            burstCompensationList -> {
                itemList.indexOf(
                    ShootingControlItem.TextItem(
                        BurstCompensation.getFromValue(
                            sharedRepository.loadBurstOption()._burstCompensation
                        )!!
                    )
                )
            }
            presetList -> {
                itemList.indexOf(ShootingControlItem.TextItem(sharedRepository.loadPreset()))
            }
            apertureList -> {
                itemList.indexOf(ShootingControlItem.TextItem(sharedRepository.loadAperture()))
            }
            else -> 0
        }
        setRecyclerViewPosition(groupAdapter, if (position > 0) position else 0)
    }

    /**
     * Linear scan comparing the numeric value; when nothing matches it returns 0, so the first
     * item is selected.
     */
    private fun getColorTemperatureIndex(ct: ColorTemperature): Int {
        var index = 0
        for (item in colorTemperatureList) {
            val itemCT = item.item as ColorTemperature
            if (itemCT.value == ct.value) {
                return index
            }
            index++
        }
        return 0
    }

    /**
     * Takes the program from the stored My Setting when it has one, otherwise the stored program;
     * the !! throws if the My Setting value maps to no program. Five programs each have a plain
     * and a changed icon. Any other program leaves the current icon unchanged.
     */
    private fun setMySettingEpButtonImage(isChanged: Boolean) {
        val mySetting = sharedRepository.loadMySetting()
        val exposureProgram: ExposureProgram = if (mySetting?.exposureProgram == null) {
            sharedRepository.loadExposureProgram()
        } else {
            ExposureProgram.getFromValue(mySetting.exposureProgram)!!
        }

        if (isChanged) {
            when (exposureProgram) {
                ExposureProgram.NORMAL_PROGRAM -> {
                    binding.epButton.setImageResource(R.drawable.selector_btn_mode_my_auto_changed)
                }
                ExposureProgram.SHUTTER_PRIORITY -> {
                    binding.epButton.setImageResource(R.drawable.selector_btn_mode_my_shutter_changed)
                }
                ExposureProgram.ISO_PRIORITY -> {
                    binding.epButton.setImageResource(R.drawable.selector_btn_mode_my_iso_changed)
                }
                ExposureProgram.MANUAL -> {
                    binding.epButton.setImageResource(R.drawable.selector_btn_mode_my_manual_changed)
                }
                ExposureProgram.APERTURE_PRIORITY -> {
                    binding.epButton.setImageResource(R.drawable.selector_btn_mode_my_priority_changed)
                }
                else -> {}
            }
        } else {
            when (exposureProgram) {
                ExposureProgram.NORMAL_PROGRAM -> {
                    binding.epButton.setImageResource(R.drawable.selector_btn_mode_my_auto)
                }
                ExposureProgram.SHUTTER_PRIORITY -> {
                    binding.epButton.setImageResource(R.drawable.selector_btn_mode_my_shutter)
                }
                ExposureProgram.ISO_PRIORITY -> {
                    binding.epButton.setImageResource(R.drawable.selector_btn_mode_my_iso)
                }
                ExposureProgram.MANUAL -> {
                    binding.epButton.setImageResource(R.drawable.selector_btn_mode_my_manual)
                }
                ExposureProgram.APERTURE_PRIORITY -> {
                    binding.epButton.setImageResource(R.drawable.selector_btn_mode_my_priority)
                }
                else -> {}
            }
        }
    }

    companion object {
        /**
         * Takes no arguments, so the fragment carries no state in its arguments bundle; everything
         * is read from sharedRepository and the shared view model.
         */
        fun newInstance(): ShootingControlFragment {
            return ShootingControlFragment()
        }
    }
}
