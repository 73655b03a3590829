/*
 * Lists the view modes that ViewMode offers for an image or for a video and reports the tapped one
 * to the host through OnListener. onAttach requires the attaching context to implement OnListener
 * and throws otherwise. A tap takes the label at that row from displayStrings, looks up the
 * matching ViewMode, and calls onSelected only when the lookup finds one.
 */
package com.galvitro.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.skydoves.bundler.bundle
import com.galvitro.R
import com.galvitro.values.ViewMode
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class SphereDialog : DialogFragment() {
    companion object {
        private const val TAG = "SphereDialog"

        private const val ARG_IS_IMAGE = "isImage"

        fun newInstance(isImage: Boolean): SphereDialog =
            SphereDialog().apply {
                arguments =
                    bundleOf(
                        ARG_IS_IMAGE to isImage,
                    )
            }
    }

    /**
     * Contract the host context must implement to receive the chosen ViewMode.
     */
    interface OnListener {
        fun onSelected(viewMode: ViewMode)
    }

    private var onListener: OnListener? = null
    /**
     * Kept as a field so the item click handler can read the label at the tapped index.
     */
    private lateinit var displayStrings: Array<String>

    /**
     * Falls back to false, the video list, when the argument is missing.
     */
    private val isImage: Boolean by bundle(ARG_IS_IMAGE, false)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        displayStrings = ViewMode.getList(requireContext(), isImage)

        val dialog =
            MaterialAlertDialogBuilder(requireContext())
                .setTitle(getString(R.string.text_change_screen))
                .setItems(displayStrings) { _, which ->
                    ViewMode
                        .getFromValue(requireContext(), displayStrings[which], isImage)
                        ?.also {
                            onListener?.onSelected(it)
                        }
                }.create()

        return dialog
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The context passed to onAttach is the host, so the host itself must implement OnListener
        // or attaching fails.
        if (context !is OnListener) throw RuntimeException("$context must implement SphereDialog")

        onListener = context
    }

    fun show(manager: FragmentManager) {
        show(manager, TAG)
    }
}
