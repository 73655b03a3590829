/*
 * Shows a plugin warning with two images and three buttons, and reports the user's decision under
 * REQUEST_KEY. onCreateDialog inflates a custom layout, fills both images through
 * getImagesByLanguage, and wires the buttons: complete sends true, setting sends false, and cancel
 * closes the dialog with no result. A listener must therefore treat a missing result as a third
 * outcome.
 */
package com.galvitro.ui.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.galvitro.R
import com.galvitro.databinding.DialogPluginWarningBinding
import dagger.hilt.android.AndroidEntryPoint

/**
 * Delivers the choice as Fragment Result
 *  - Key: REQUEST_KEY
 *  - Bundle Key: IS_POSITIVE_KEY
 */

@AndroidEntryPoint
class PluginWarningDialog : DialogFragment() {

    private var _binding: DialogPluginWarningBinding? = null

    /**
     * Valid only after onCreateDialog has inflated the layout; reading it earlier throws.
     */
    private val binding get() = _binding!!

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Inflated with the activity's inflater and no parent, because the alert dialog attaches
        // the root view itself through setView.
        _binding = DialogPluginWarningBinding.inflate(requireActivity().layoutInflater)
        val imageResources = getImagesByLanguage()

        binding.noticeImage.setImageResource(imageResources.first)
        binding.popupImage.setImageResource(imageResources.second)
        binding.complete.setOnClickListener {

            // is Positive = true
            setFragmentResult(REQUEST_KEY, bundleOf(IS_POSITIVE_KEY to true))
            dismiss()
        }
        binding.setting.setOnClickListener {

            // is Positive = false
            setFragmentResult(REQUEST_KEY, bundleOf(IS_POSITIVE_KEY to false))
            dismiss()
        }
        binding.cancel.setOnClickListener {
            dismiss()
        }

        return activity.let {
            MaterialAlertDialogBuilder(requireContext())
                .setView(binding.root)
                .setTitle(requireContext().getString(R.string.text_plugin_warning_title))
                .create()
        }
    }

    /**
     * The image file names come from string resources, so each locale can name different
     * drawables. getIdentifier turns each name into a drawable ID in this package and returns 0
     * when no drawable has that name. The pair holds the notice image first and the popup image
     * second.
     */
    private fun getImagesByLanguage(): Pair<Int, Int> {
        val noticeImageName =
            requireContext().getString(R.string.text_plugin_warning_notice_image_filename)
        val popupImageName =
            requireContext().getString(R.string.text_plugin_warning_popup_image_filename)

        val noticeImageId = resources.getIdentifier(
            noticeImageName,
            DRAWABLE,
            requireContext().packageName
        )

        val popupImageId = resources.getIdentifier(
            popupImageName,
            DRAWABLE,
            requireContext().packageName
        )

        return noticeImageId to popupImageId
    }

    fun show(manager: FragmentManager) {
        show(manager, TAG)
    }

    companion object {
        const val IS_POSITIVE_KEY = "isPositiveKey"
        const val REQUEST_KEY = "pluginWarningRequestKey"
        val TAG: String = PluginWarningDialog::class.java.simpleName
        private const val DRAWABLE = "drawable"

        fun newInstance() = PluginWarningDialog()
    }
}
