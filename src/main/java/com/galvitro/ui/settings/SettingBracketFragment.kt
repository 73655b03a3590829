/*
 * Lets the user edit one set of bracket exposure values (aperture, shutter speed, ISO and color
 * temperature), starting from a stored list entry or from fixed defaults. Each value lives only as
 * text in its field, and createBracketParameters parses those fields back into a
 * BracketParametersObject whenever values are previewed or saved. Picker dialogs report back
 * through fragment results, which rewrite the matching field and, where the camera supports it,
 * push the current values to the view model for live preview. The complete menu action either
 * sends the whole list through the view model and finishes on its success event, or saves the
 * entry through the shared repository and finishes at once.
 */
package com.galvitro.ui.settings

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import com.skydoves.bundler.bundle
import com.skydoves.bundler.intentOf
import com.galvitro.R
import com.galvitro.common.event.EventObserver
import com.galvitro.common.utils.setSafeClickListener
import com.galvitro.databinding.FragmentSettingBracketBinding
import com.galvitro.di.repository.ProgressRepository
import com.galvitro.di.repository.SharedRepository
import com.galvitro.di.repository.ToastRepository
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.objects.BracketParametersObject
import com.galvitro.thetalibrary.values.Aperture
import com.galvitro.thetalibrary.values.ColorTemperature
import com.galvitro.thetalibrary.values.ExposureCompensation
import com.galvitro.thetalibrary.values.ExposureProgram
import com.galvitro.thetalibrary.values.Iso
import com.galvitro.thetalibrary.values.ShutterSpeed
import com.galvitro.thetalibrary.values.WhiteBalance
import com.galvitro.ui.dialog.ApertureDialog
import com.galvitro.ui.dialog.ColorTemperatureDialog
import com.galvitro.ui.dialog.IsoDialog
import com.galvitro.ui.dialog.ShutterSpeedDialog
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * The host activity must implement OnListener, or onAttach throws.
 */
@AndroidEntryPoint
class SettingBracketFragment : Hilt_SettingBracketFragment() {

    /**
     * Called only after the view model signals that the parameter list was sent, right before the
     * host activity is finished.
     */
    interface OnListener {
        fun onCompleteBracketSetting()
    }

    private val viewModel: SettingsViewModel by viewModels()

    @Inject
    lateinit var progressRepository: ProgressRepository

    @Inject
    lateinit var sharedRepository: SharedRepository

    @Inject
    lateinit var toastRepository: ToastRepository

    // -1 means a new set of parameters is appended to the list
    private val position: Int by bundle(ARG_POSITION, 0)

    private var _binding: FragmentSettingBracketBinding? = null
    /**
     * Throws if touched outside the span from onCreateView to onDestroyView, because _binding is
     * null there.
     */
    private val binding get() = _binding!!

    private var onListener: OnListener? = null

    companion object {
        const val ARG_POSITION = "position"

        fun newInstance(position: Int): SettingBracketFragment {
            return SettingBracketFragment().apply {
                // Stores position under ARG_POSITION for the position delegate to read back;
                // without this argument position falls back to 0.
                arguments = intentOf { +(ARG_POSITION to position) }.extras
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so onCreateOptionsMenu runs and the complete action appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSettingBracketBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // These defaults are shown when no stored list exists; aperture also keeps its default
        // when a stored entry exists but the full parameter set is unsupported.
        var aperture = Aperture.APERTURE_2_1.display
        var shutterSpeed = ShutterSpeed.SHUTTER_SPEED_0_004.display
        var iso = Iso.ISO_400.value.toString()
        var colorTemperature = ColorTemperature.getDefault()

        var bracketParameters: BracketParametersObject? = null
        val bracketParametersList = sharedRepository.loadBracketParametersList()
        if (!bracketParametersList.isNullOrEmpty()) {
            // With position -1, the last stored entry seeds the fields, e.g. a list of 3 gives
            // index 2. Any other position must be a valid index.
            val selectedParameters = if (position == -1) {
                bracketParametersList.last()
            } else {
                bracketParametersList[position]
            }
            bracketParameters = selectedParameters
            // Stored numeric values are mapped back to display strings; an entry with a missing or
            // unmatched value throws at the !!.
            shutterSpeed = ShutterSpeed.getDisplay(selectedParameters.shutterSpeed!!)!!
            iso = Iso.getFromValue(selectedParameters.iso!!)!!.value.toString()
            colorTemperature = ColorTemperature.getDisplay(selectedParameters._colorTemperature!!)
        }

        // When the full parameter set is unsupported, the aperture row is hidden and apertureText
        // stays empty. Reset and createBracketParameters depend on that empty text.
        if (ThetaObject.canUseBracketFullParameter()) {
            bracketParameters?.let {
                aperture = Aperture.getDisplay(it.aperture!!)!!
            }
            binding.apertureText.setText(aperture)
            // The dialog opens on the value currently shown, parsed back from the text; its choice
            // returns under "apertureRequestKey".
            binding.apertureLinear.setOnClickListener {
                ApertureDialog.newInstance(
                    Aperture.getFromDisplay(binding.apertureText.text.toString())!!
                ).show(parentFragmentManager)
            }
        } else {
            binding.apertureLinear.visibility = View.GONE
        }

        binding.shutterSpeedText.setText(shutterSpeed)
        binding.isoText.setText(iso)
        binding.colorTemperatureText.setText(colorTemperature)

        if (!ThetaObject.canUseShowLivePreviewInBracketSetting()) {
            binding.mjpegView.visibility = View.GONE
        }

        // Each picker is seeded from its field's current text and answers under its own request
        // key, handled by the listeners below.
        binding.shutterSpeedLinear.setSafeClickListener {
            ShutterSpeedDialog.newInstance(
                ShutterSpeed.getFromDisplay(binding.shutterSpeedText.text.toString())!!
            ).show(parentFragmentManager)
        }
        binding.isoLinear.setSafeClickListener {
            // The ISO field holds the plain number, so it is parsed with toInt; text that is not a
            // number throws here.
            IsoDialog.newInstance(
                Iso.getFromValue(binding.isoText.text.toString().toInt())!!
            ).show(parentFragmentManager)
        }
        binding.colorTemperatureLinear.setSafeClickListener {
            ColorTemperatureDialog.newInstance(binding.colorTemperatureText.text.toString())
                .show(parentFragmentManager)
        }
        binding.resetButton.setSafeClickListener {
            // Aperture is reset only if it was shown, so a hidden aperture row stays empty.
            if (!binding.apertureText.text.isNullOrEmpty()) {
                binding.apertureText.setText(Aperture.APERTURE_2_1.display)
            }
            binding.shutterSpeedText.setText(ShutterSpeed.SHUTTER_SPEED_0_004.display)
            binding.isoText.setText(Iso.ISO_400.value.toString())
            binding.colorTemperatureText.setText(ColorTemperature.getDefault())

            // Pushes the restored defaults to the live preview.
            sendBracketParametersLivePreview()
        }

        // Draws each preview frame from the view model into mjpegView.
        viewModel.previewLiveData.observe(viewLifecycleOwner) { bitmap ->
            binding.mjpegView.setBitmap(bitmap)
        }

        viewModel.errorDeviceBusyLiveData.observe(viewLifecycleOwner, EventObserver {
            toastRepository.showDeviceBusy()
        })

        // Fires after sendBracketParameters from the complete action: notify the host, then close
        // the activity.
        viewModel.sendBracketParameterLiveData.observe(viewLifecycleOwner, EventObserver {
            onListener?.onCompleteBracketSetting()
            requireActivity().finish()
        })

        // The show flag opens or closes the progress spinner.
        viewModel.progressSpinnerLiveData.observe(viewLifecycleOwner) { show ->
            progressRepository.showProgressSpinnerDialog(parentFragmentManager, show)
        }

        // Each listener writes the picked value into its field and refreshes the preview. Because
        // the fields are the only state, the next createBracketParameters call picks up the
        // change.
        setFragmentResultListener("apertureRequestKey") { _, bundle ->
            val result = bundle.getSerializable("apertureSelectedKey") as Aperture
            binding.apertureText.setText(result.display)
            sendBracketParametersLivePreview()
        }
        setFragmentResultListener("shutterSpeedRequestKey") { _, bundle ->
            val result =
                bundle.getSerializable("shutterSpeedSelectedKey") as ShutterSpeed
            binding.shutterSpeedText.setText(result.display)
            sendBracketParametersLivePreview()
        }
        setFragmentResultListener("isoRequestKey") { _, bundle ->
            val result = bundle.getSerializable("isoSelectedKey") as Iso
            binding.isoText.setText(result.value.toString())
            sendBracketParametersLivePreview()
        }
        setFragmentResultListener("colorTemperatureRequestKey") { _, bundle ->
            val result: String? = bundle.getString("colorTemperatureSelectedKey")
            binding.colorTemperatureText.setText(result)
            sendBracketParametersLivePreview()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_bracket, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_bracket_complete -> {
                // Two save paths: send the full list through the view model, or store the single
                // entry locally.
                if (ThetaObject.isNeedSendBracketParameterBySettings()) {
                    // With a stored list, position -1 appends and any other position replaces that
                    // index; e.g. a list of 2 with position 1 still has 2 entries, the second one
                    // new. Without a stored list, a one-element list is sent.
                    sharedRepository.loadBracketParametersList()?.let { bracketParametersList ->
                        if (position == -1) {
                            bracketParametersList.add(createBracketParameters())
                        } else {
                            bracketParametersList[position] = createBracketParameters()
                        }
                        viewModel.sendBracketParameters(bracketParametersList)
                    } ?: run {
                        viewModel.sendBracketParameters(mutableListOf(createBracketParameters()))
                    }
                } else {
                    // This path finishes right away and never calls OnListener.
                    sharedRepository.saveBracketParameters(position, createBracketParameters())
                    requireActivity().finish()
                }
            }
        }
        // Returns the superclass result even when the complete action was handled here.
        return super.onOptionsItemSelected(item)
    }

    private fun createBracketParameters(): BracketParametersObject {
        // Aperture may be null when getFromDisplay finds no match, as with the empty hidden field;
        // shutter speed and ISO use !! and throw instead.
        val aperture = Aperture.getFromDisplay(binding.apertureText.text.toString())?.value
        var exposureProgram: Int? = null
        var exposureCompensation: Float? = null
        var whiteBalance: String? = null
        // Models that support V3 parameters get a fixed manual program, the default compensation
        // and color-temperature white balance; on other models these stay null.
        if (ThetaObject.canUseV3BracketParameter()) {
            exposureProgram = ExposureProgram.MANUAL.value
            exposureCompensation = ExposureCompensation.getDefaultValue().value
            whiteBalance = WhiteBalance.COLOR_TEMPERATURE.value
        }
        val shutterSpeed =
            ShutterSpeed.getFromDisplay(binding.shutterSpeedText.text.toString())!!.value
        val iso = Iso.getFromValue(binding.isoText.text.toString().toInt())!!.value
        val colorTemperature = ColorTemperature.getFromValue(
            binding.colorTemperatureText.text.toString()
        )

        return BracketParametersObject(
            exposureProgram = exposureProgram,
            aperture = aperture,
            shutterSpeed = shutterSpeed,
            iso = iso,
            exposureCompensation = exposureCompensation,
            whiteBalance = whiteBalance,
            _colorTemperature = colorTemperature
        )
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so the preview shows the fields' current values.
        sendBracketParametersLivePreview()

        if (ThetaObject.canUseShowLivePreviewInBracketSetting()) {
            binding.mjpegView.start()
            viewModel.startLivePreview()
        }
    }

    override fun onPause() {
        super.onPause()

        // Stops both preview parts even when canUseShowLivePreviewInBracketSetting kept them from
        // starting.
        binding.mjpegView.stop()
        viewModel.stopLivePreview()
    }

    private fun sendBracketParametersLivePreview() {
        // Every preview update passes through this capability check, so unsupported models never
        // build parameters for preview.
        if (ThetaObject.canUseShowLivePreviewInBracketSetting()) {
            viewModel.sendBracketParametersLivePreview(createBracketParameters())
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnListener) {
            onListener = context
        } else {
            throw RuntimeException("$context must implement SettingBracketFragment")
        }
    }

    override fun onDetach() {
        super.onDetach()

        // Clears the host reference so it is not kept after detach.
        onListener = null
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The fragment can outlive its view, so the binding is dropped here and binding must not
        // be used until the next onCreateView.
        _binding = null
    }
}
