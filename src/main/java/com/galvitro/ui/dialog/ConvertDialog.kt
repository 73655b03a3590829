/*
 * Shows a progress dialog while a photo or video conversion runs, and reports when the user
 * cancels it. Build it with newInstance, because the two boolean arguments choose the message and
 * whether a percentage is shown. The caller then pushes updates through setProgress, which takes
 * effect only while the dialog is between onStart and onStop. Cancelling, whether by the button or
 * by onCancel, posts a fragment result under CONVERT_CANCEL_KEY for a listener to stop the work.
 */
package com.galvitro.ui.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.skydoves.bundler.Bundler
import com.skydoves.bundler.bundle
import com.galvitro.R
import com.galvitro.databinding.DialogConvertProgressBinding
import com.galvitro.di.repository.PhotoRepository
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class ConvertDialog : HiltAppCompatDialogFragment() {
    @Inject
    lateinit var photoRepository: PhotoRepository

    /**
     * Read lazily from the arguments that newInstance writes; it defaults to false when the
     * argument is missing.
     */
    private val isAnimationPhoto: Boolean by bundle(ARG_IS_ANIMATION_PHOTO, false)
    private val isNeedShareConvert: Boolean by bundle(ARG_IS_NEED_SHARE_CONVERT, false)
    private var _binding: DialogConvertProgressBinding? = null
    /**
     * Non-null only from onCreateDialog until onDestroyView; reading it outside that window
     * throws.
     */
    private val binding get() = _binding!!
    /**
     * Set in onStart and cleared in onStop, so setProgress never writes to views while the dialog
     * is not started.
     */
    private var isHasStarted = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        _binding = DialogConvertProgressBinding.inflate(requireActivity().layoutInflater)

        // An animation save hides the percentage text and ignores the share flag; otherwise the
        // share flag picks one of the two conversion messages.
        val strMessage =
            if (isAnimationPhoto) {
                binding.progressText.visibility = View.GONE
                getString(R.string.text_animation_saving)
            } else {
                binding.progressText.visibility = View.VISIBLE
                if (isNeedShareConvert) {
                    getString(R.string.text_converting_video_zenith)
                } else {
                    getString(R.string.text_converting_video)
                }
            }

        val builder =
            MaterialAlertDialogBuilder(requireContext())
                .setMessage(strMessage)
                .setNegativeButton(R.string.text_cancel) { _, _ ->
                    cancel()
                }.setOnKeyListener { _, keyCode, _ ->
                    // Swallow the back key so the dialog can only be closed via the cancel button
                    when (keyCode) {
                        KeyEvent.KEYCODE_BACK -> true
                        else -> false
                    }
                }.setView(binding.root)
        // Taps outside and the back key are both blocked, which leaves the negative button as the
        // way for the user to close the dialog.
        return builder.create().apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
    }

    override fun onStart() {
        super.onStart()
        isHasStarted = true
    }

    override fun onStop() {
        super.onStop()
        isHasStarted = false
    }

    /**
     * Routes any cancel of the dialog to the same result as the button, so the listener sees one
     * signal either way.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        cancel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * For example, 42 shows "42%" (unless this is an animation save) and sets the bar to 42; calls
     * before onStart or after onStop are dropped.
     */
    fun setProgress(progress: Int) {
        if (isHasStarted) {
            if (!isAnimationPhoto) {
                binding.progressText.text = String.format("%d%%", progress)
            }
            binding.progressBar.progress = progress
        }
    }

    fun show(manager: FragmentManager) {
        super.show(manager, TAG)
    }

    /**
     * The bundle always carries true under REQUEST_CODE_KEY, so a listener only has to react to
     * CONVERT_CANCEL_KEY.
     */
    private fun cancel() {
        setFragmentResult(CONVERT_CANCEL_KEY, bundleOf(REQUEST_CODE_KEY to true))
    }

    companion object {
        private const val TAG = "ConvertDialog"
        private const val ARG_IS_ANIMATION_PHOTO = "isAnimationPhoto"
        private const val ARG_IS_NEED_SHARE_CONVERT = "isNeedShareConvert"
        const val CONVERT_CANCEL_KEY = "convertCancelKey"
        const val REQUEST_CODE_KEY = "requestCodeKey"

        fun newInstance(
            isAnimationPhoto: Boolean,
            isNeedShareConvert: Boolean,
        ): ConvertDialog =
            ConvertDialog().apply {
                // Both flags go into the fragment arguments, which the framework restores when it
                // recreates the dialog.
                arguments =
                    Bundler().apply {
                        +(ARG_IS_ANIMATION_PHOTO to isAnimationPhoto)
                        +(ARG_IS_NEED_SHARE_CONVERT to isNeedShareConvert)
                    }.intent.extras
            }
    }
}
