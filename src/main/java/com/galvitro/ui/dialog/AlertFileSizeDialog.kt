/*
 * Shows an alert whose layout has a doNotShowAgain checkbox and a single OK button. OK saves the
 * inverted checkbox state through the injected SharedRepository, then posts an empty fragment
 * result under ALERT_FILE_SIZE_RESULT for a listener on the same FragmentManager.
 */
package com.galvitro.ui.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.galvitro.R
import com.galvitro.databinding.DialogAlertFileSizeBinding
import com.galvitro.di.repository.SharedRepository
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class AlertFileSizeDialog : Hilt_AlertFileSizeDialog() {
    private var _binding: DialogAlertFileSizeBinding? = null
    /**
     * Non-null view of the binding, valid only between onCreateDialog and onDestroyView; reading
     * it outside that window throws.
     */
    private val binding get() = _binding!!

    @Inject
    lateinit var sharedRepository: SharedRepository

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        _binding = DialogAlertFileSizeBinding.inflate(requireActivity().layoutInflater)
        return MaterialAlertDialogBuilder(requireContext())
            .setView(binding.root)
            .setPositiveButton(requireContext().getString(R.string.text_general_ok)) { _, _ ->
                // The stored flag means "show again", so it is the inverse of the checkbox
                sharedRepository.saveShowAlertFileSizeDialog(!binding.doNotShowAgain.isChecked)
                // The empty bundle carries no data, so the result's arrival is the whole signal.
                // It is sent only from this OK handler.
                setFragmentResult(ALERT_FILE_SIZE_RESULT, bundleOf())
            }
            .create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment keeps no reference to the destroyed layout.
        _binding = null
    }

    fun show(manager: FragmentManager) {
        super.show(manager, TAG)
    }

    companion object {
        fun newInstance(): AlertFileSizeDialog {
            return AlertFileSizeDialog()
        }

        const val ALERT_FILE_SIZE_RESULT = "alertFileSizeResult"
        private const val TAG = "AlertFileSizeDialog"
    }
}
