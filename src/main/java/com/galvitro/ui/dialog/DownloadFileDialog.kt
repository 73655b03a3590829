/*
 * Progress dialog for a batch download of camera files. newInstance stores the entity and counts
 * in arguments so a re-created dialog can rebuild from them; onCreateDialog inflates the binding
 * and fills it once, and the owner then pushes updates through setImage, setFileCount and
 * setProgress. Those setters share the nullable binding, so they take effect only between
 * onCreateDialog and onDestroyView. Every cancel path ends in cancel(), which posts a fragment
 * result to the parent fragment manager.
 */
package com.galvitro.ui.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import com.bumptech.glide.Glide
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.skydoves.bundler.Bundler
import com.skydoves.bundler.bundle
import com.skydoves.bundler.bundleNonNull
import com.galvitro.R
import com.galvitro.databinding.DialogDownloadFileBinding
import com.galvitro.db.entity.ThetaEntity
import dagger.hilt.android.AndroidEntryPoint
import java.io.File

/**
 * Shows the file being downloaded from the camera, its place in the batch and the download
 * progress. Cancel (or back) sends DOWNLOAD_CANCEL_KEY; the caller stops the download.
 */
@AndroidEntryPoint
class DownloadFileDialog : DialogFragment() {

    /**
     * Read lazily from arguments on first access; the entity has to be present, while missing
     * counts read as 0.
     */
    private val initialThetaEntity: ThetaEntity by bundleNonNull(ARG_THETA_ENTITY)
    private val initialCurrentCount: Int by bundle(ARG_CURRENT_COUNT, 0)
    private val initialMaxCount: Int by bundle(ARG_MAX_COUNT, 0)

    private var _binding: DialogDownloadFileBinding? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The view is inflated here rather than in onCreateView because the alert dialog takes it
        // through setView.
        _binding = DialogDownloadFileBinding.inflate(requireActivity().layoutInflater)
        setImage(initialThetaEntity)
        setFileCount(initialCurrentCount, initialMaxCount)
        setProgress(0f)

        return MaterialAlertDialogBuilder(requireContext())
            .setView(_binding!!.root)
            .setNegativeButton(R.string.text_cancel) { _, _ ->
                cancel()
            }.setOnKeyListener { _, keyCode, event ->
                // Back cancels the download like the button does.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                    // The dialog is made non-cancelable below, so back does not close it by
                    // itself; dismiss is called explicitly after reporting.
                    cancel()
                    dismiss()
                    true
                } else {
                    // Also returns true for the back key's ACTION_DOWN, so both halves of the
                    // press are consumed; other keys return false and pass on.
                    keyCode == KeyEvent.KEYCODE_BACK
                }
            }.create().apply {
                setCancelable(false)
                setCanceledOnTouchOutside(false)
            }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        cancel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here turns later setter calls from the owner into no-ops instead of
        // touching a destroyed view.
        _binding = null
    }

    /**
     * @param progress the share of the current file downloaded, 0 to 100
     */
    fun setProgress(progress: Float) {
        _binding?.run {
            // Fractions are truncated: 42.9 sets the bar to 42 and the text to "42%".
            progressBar.progress = progress.toInt()
            progressText.text = String.format("%d%%", progress.toInt())
        }
    }

    fun setFileCount(currentCount: Int, maxCount: Int) {
        // For example 3 and 10 show as "3/10".
        _binding?.fileCountText?.text = String.format("%d/%d", currentCount, maxCount)
    }

    fun setImage(thetaEntity: ThetaEntity) {
        _binding?.run {
            messageText.text = thetaEntity.cameraFileName
            val thumbFileName = thetaEntity.cameraThumbFileName
            // A thumbnail name that is null or empty shows the round_bg drawable; otherwise the
            // name is taken relative to the app's filesDir.
            if (thumbFileName.isNullOrEmpty()) {
                Glide.with(imageView).load(R.drawable.round_bg).into(imageView)
            } else {
                Glide.with(imageView)
                    .load(Uri.fromFile(File(requireContext().filesDir, thumbFileName)))
                    .into(imageView)
            }
        }
    }

    fun show(manager: FragmentManager) {
        super.show(manager, TAG)
    }

    private fun cancel() {
        // setFragmentResult posts to the parent fragment manager, where the owner's listener for
        // DOWNLOAD_CANCEL_KEY finds REQUEST_CODE_KEY set to true.
        setFragmentResult(DOWNLOAD_CANCEL_KEY, bundleOf(REQUEST_CODE_KEY to true))
    }

    companion object {
        private const val TAG = "DownloadFileDialog"
        private const val ARG_THETA_ENTITY = "thetaEntity"
        private const val ARG_CURRENT_COUNT = "currentCount"
        private const val ARG_MAX_COUNT = "maxCount"
        const val DOWNLOAD_CANCEL_KEY = "downloadCancelKey"
        const val REQUEST_CODE_KEY = "requestCodeKey"

        fun newInstance(thetaEntity: ThetaEntity, currentCount: Int, maxCount: Int): DownloadFileDialog =
            DownloadFileDialog().apply {
                // Bundler collects the pairs into an Intent whose extras become the arguments, so
                // a re-created dialog reads the same values.
                arguments = Bundler().apply {
                    +(ARG_THETA_ENTITY to thetaEntity)
                    +(ARG_CURRENT_COUNT to currentCount)
                    +(ARG_MAX_COUNT to maxCount)
                }.intent.extras
            }
    }
}
