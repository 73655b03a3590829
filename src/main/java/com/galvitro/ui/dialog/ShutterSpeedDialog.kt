/*
 * Lets the user pick a shutter speed from a NumberPicker, starting at the ShutterSpeed passed to
 * newInstance, and on OK returns the chosen value under SHUTTER_SPEED_REQUEST_KEY. The picker
 * shows the speeds that ShutterSpeed.getList gives for image capture in manual exposure, and their
 * display strings act both as labels and as the key to map the choice back to a ShutterSpeed. The
 * view binding is created in onCreateDialog and cleared in onDestroyView, so binding may only be
 * used between the two.
 */
package com.galvitro.ui.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.skydoves.bundler.bundleNonNull
import com.galvitro.R
import com.galvitro.databinding.DialogNumberPickerBinding
import com.galvitro.thetalibrary.values.CaptureMode
import com.galvitro.thetalibrary.values.ExposureProgram
import com.galvitro.thetalibrary.values.ShutterSpeed
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class ShutterSpeedDialog : DialogFragment() {
    companion object {
        private const val TAG = "ShutterSpeedDialog"

        private const val ARG_SHUTTER_SPEED = "shutterSpeed"

        const val SHUTTER_SPEED_REQUEST_KEY = "shutterSpeedRequestKey"

        const val SHUTTER_SPEED_SELECTED_KEY = "shutterSpeedSelectedKey"

        fun newInstance(shutterSpeed: ShutterSpeed): ShutterSpeedDialog =
            ShutterSpeedDialog().apply {
                arguments =
                    bundleOf(
                        ARG_SHUTTER_SPEED to shutterSpeed,
                    )
            }
    }

    private var _binding: DialogNumberPickerBinding? = null
    /**
     * Throws if read before onCreateDialog inflates the layout or after onDestroyView clears it.
     */
    private val binding: DialogNumberPickerBinding get() = _binding!!

    /**
     * Read from the arguments on first access, so the dialog must be created through newInstance.
     */
    private val shutterSpeed: ShutterSpeed by bundleNonNull(ARG_SHUTTER_SPEED)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        _binding = DialogNumberPickerBinding.inflate(requireActivity().layoutInflater)

        val displayStrings =
            ShutterSpeed
                .getList(CaptureMode.IMAGE, ExposureProgram.MANUAL)
                .map { it.display }

        binding.numberPicker.apply {
            minValue = 0
            // The picker values are indexes into displayStrings, so a list of 5 speeds gives the
            // range 0 to 4.
            maxValue = displayStrings.size - 1
            displayedValues = displayStrings.toTypedArray()
            // Stops scrolling past the last speed back to the first, keeping the list ordered end
            // to end.
            wrapSelectorWheel = false
            // Preselects the index whose label equals the current speed's display text.
            val one: Int = displayStrings.indexOf(shutterSpeed.display)
            value = one
        }

        val dialog =
            MaterialAlertDialogBuilder(requireContext())
                .setTitle(requireContext().getString(R.string.dialog_title_shutter_speed))
                .setView(binding.root)
                .setPositiveButton(R.string.text_general_ok) { _, _ ->

                    val shutterSpeedString = displayStrings.toTypedArray()[binding.numberPicker.value]
                    // Maps the label back to its ShutterSpeed; the non-null assertion assumes
                    // getFromDisplay knows every label getList produced.
                    val selectedShutterSpeed = ShutterSpeed.getFromDisplay(shutterSpeedString)!!
                    setFragmentResult(
                        SHUTTER_SPEED_REQUEST_KEY,
                        bundleOf(SHUTTER_SPEED_SELECTED_KEY to selectedShutterSpeed),
                    )
                }.setNegativeButton(R.string.text_general_cancel, null)
                .create()

        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the dialog's view tree is not held after the view is destroyed.
        _binding = null
    }

    fun show(manager: FragmentManager) {
        show(manager, TAG)
    }
}
