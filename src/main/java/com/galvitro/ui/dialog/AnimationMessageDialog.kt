/*
 * Shows a message dialog in one of two modes chosen by the isComplete argument. Before completion
 * it shows shutter instructions and a doNotShowAgain checkbox; after completion it shows a done
 * message and hides the checkbox. OK saves the inverted checkbox state to SharedRepository only in
 * the first mode. Both OK and onCancel post an empty ANIMATION_SHUTTER_RESULT, so a waiting
 * listener is signalled on either path. newInstance stores the flag in arguments, which the bundle
 * delegate reads back.
 */
package com.galvitro.ui.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.skydoves.bundler.bundle
import com.skydoves.bundler.intentOf
import com.galvitro.R
import com.galvitro.databinding.DialogAnimationMessageBinding
import com.galvitro.di.repository.SharedRepository
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class AnimationMessageDialog : Hilt_AnimationMessageDialog() {
    private var _binding: DialogAnimationMessageBinding? = null
    private val binding get() = _binding!!

    /**
     * Falls back to false when the argument is absent, so an instance built without newInstance
     * behaves as the not-yet-complete mode.
     */
    private val isComplete: Boolean by bundle(ARG_IS_COMPLETE, false)

    @Inject
    lateinit var sharedRepository: SharedRepository

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        _binding = DialogAnimationMessageBinding.inflate(requireActivity().layoutInflater)
        // The branch sets both the message text and the checkbox visibility. With the checkbox
        // hidden in the complete mode, its state is never read there.
        if (isComplete) {
            binding.animationInstructions.text =
                    getString(R.string.text_create_animation_photo_done)
            binding.doNotShowAgain.visibility = View.GONE
        } else {
            binding.animationInstructions.text =
                    getString(R.string.text_animation_shutter_dialog_content)
            binding.doNotShowAgain.visibility = View.VISIBLE
        }

        return MaterialAlertDialogBuilder(requireContext())
            .setView(binding.root)
            .setPositiveButton(requireContext().getString(R.string.text_general_ok)) {
                _: DialogInterface,
                _: Int ->
                // The "do not show again" choice only applies before the animation is done
                if (!isComplete) {
                    sharedRepository.saveShowAnimationShutterDialog(
                        !binding.doNotShowAgain.isChecked
                    )
                }
                setFragmentResult(ANIMATION_SHUTTER_RESULT, bundleOf())
            }
            .create()
            .apply {
                // Applied to the created AlertDialog object rather than through the
                // DialogFragment's own cancelable setting.
                setCancelable(false)
                setCanceledOnTouchOutside(false)
            }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Sends the same empty result as OK, so a listener waiting on this key still proceeds if
        // the dialog is cancelled.
        setFragmentResult(ANIMATION_SHUTTER_RESULT, bundleOf())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    fun show(manager: FragmentManager) {
        super.show(manager, TAG)
    }

    companion object {
        fun newInstance(complete: Boolean = false): AnimationMessageDialog {
            return AnimationMessageDialog().apply {
                // The Intent's extras become the arguments bundle, under the same key that the
                // isComplete delegate reads.
                arguments = intentOf { +(ARG_IS_COMPLETE to complete) }.extras
            }
        }

        const val ANIMATION_SHUTTER_RESULT = "animationShutterResult"
        private const val TAG = "AnimationMessageDialog"
        private const val ARG_IS_COMPLETE = "isComplete"
    }
}
