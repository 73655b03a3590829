/*
 * A dialog that can't be cancelled gets a list of ThetaEntity items and a 4K flag from its
 * arguments, shows one of two messages, and reports the user's choice through the fragment result
 * API under ZENITH_REQUEST_KEY. OK stores the checkbox state in the activity-scoped MainViewModel
 * and returns the list with ZENITH_SELECTED_KEY set to true. Cancel returns only
 * ZENITH_CANCEL_TRANSFER_KEY. Create it through newInstance so the arguments exist before the
 * delegates read them.
 */
package com.galvitro.ui.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResult
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.skydoves.bundler.Bundler
import com.skydoves.bundler.bundle
import com.skydoves.bundler.bundleArrayList
import com.galvitro.R
import com.galvitro.databinding.DialogZenithBinding
import com.galvitro.db.entity.ThetaEntity
import com.galvitro.ui.main.MainViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class ZenithDialog : Hilt_ZenithDialog() {
    private var _binding: DialogZenithBinding? = null

    /**
     * Throws if read before onCreateDialog inflates the view or after onDestroyView clears it.
     */
    private val binding get() = _binding!!

    private val viewModel: MainViewModel by activityViewModels()

    /**
     * Read from the arguments bundle, and null when the key is absent.
     */
    private val thetaEntityList: ArrayList<ThetaEntity>? by bundleArrayList(ARG_THETA_ENTITY_LIST)

    /**
     * Defaults to false when missing, which selects the branch with a title.
     */
    private val isConvertFor4k: Boolean by bundle(ARG_IS_CONVERT_FOR_4K, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back presses and outside taps won't dismiss it, so the two buttons close it.
        isCancelable = false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        _binding = DialogZenithBinding.inflate(requireActivity().layoutInflater)

        val builder = MaterialAlertDialogBuilder(requireContext())

        // The 4K branch sets only the message and leaves the dialog without a title.
        if (isConvertFor4k) {
            binding.messageText.text = requireContext().getString(R.string.dialog_convert_dialog_notes_5_7k)
        } else {
            builder.setTitle(requireContext().getString(R.string.dialog_title_convert_iso))
            binding.messageText.text = requireContext().getString(R.string.dialog_convert_dialog_notes)
        }

        builder.setView(binding.root)
            .setPositiveButton(R.string.text_general_ok) { _, _ ->
                viewModel.setShowAgainDialog(binding.zenithCheck.isChecked)
                setFragmentResult(
                    ZENITH_REQUEST_KEY,
                    bundleOf(
                        ZENITH_SELECTED_KEY to true,
                        ARG_THETA_ENTITY_LIST to thetaEntityList
                    )
                )
            }
            .setNegativeButton(requireContext().getString(R.string.text_general_cancel)) { _, _ ->
                setFragmentResult(
                    ZENITH_REQUEST_KEY,
                    bundleOf(ZENITH_CANCEL_TRANSFER_KEY to true)
                )
            }

        return builder.create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing it keeps the binding from holding views after they are destroyed.
        _binding = null
    }

    fun show(manager: FragmentManager) {
        show(manager, TAG)
    }

    companion object {
        private const val TAG = "ZenithDialog"
        const val ARG_THETA_ENTITY_LIST = "thetaEntityList"
        const val ZENITH_REQUEST_KEY = "zenithRequestKey"
        const val ZENITH_SELECTED_KEY = "zenithSelectedKey"
        const val ZENITH_CANCEL_TRANSFER_KEY = "zenithCancelTransferKey"
        const val ARG_IS_CONVERT_FOR_4K = "isConvertFor4k"

        fun newInstance(thetaEntityList: List<ThetaEntity>, isConvertFor4k: Boolean): ZenithDialog {
            return ZenithDialog().apply {
                // The list is copied into an ArrayList to match the bundleArrayList delegate that
                // reads it back.
                arguments = Bundler().apply {
                    +(ARG_THETA_ENTITY_LIST to ArrayList(thetaEntityList))
                    +(ARG_IS_CONVERT_FOR_4K to isConvertFor4k)
                }.intent.extras
            }
        }
    }
}
