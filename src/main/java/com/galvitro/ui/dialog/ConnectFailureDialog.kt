/*
 * Shows a connection-failure notice with a fixed guide image and a message that can contain a
 * clickable link. The message is a format pattern. The url is inserted into it, the result is
 * parsed as HTML, and its links are tinted with colorPrimary and made clickable. Both strings come
 * in through the fragment arguments set by newInstance. The binding lives from onCreateDialog
 * until onDestroyView.
 */
package com.galvitro.ui.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.method.LinkMovementMethod
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.FragmentManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.skydoves.bundler.Bundler
import com.skydoves.bundler.bundle
import com.galvitro.R
import com.galvitro.databinding.DialogConnectFailureBinding

/**
 * Dialog for failed connect to ap.
 */
class ConnectFailureDialog : AppCompatDialogFragment() {
    private var _binding: DialogConnectFailureBinding? = null

    private val binding: DialogConnectFailureBinding
        get() = checkNotNull(_binding)

    /**
     * message is used as a format pattern with url as its only argument. If the pattern has no
     * placeholder, the url is left out. With both values empty, the text is empty.
     */
    private val message: String by bundle(ARG_MESSAGE, "")
    private val url: String by bundle(ARG_URL, "")

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        _binding = DialogConnectFailureBinding.inflate(requireActivity().layoutInflater)
        binding.apply {
            textConnectFailureDialog.apply {
                // In compact mode, block elements are separated by a single line break. The
                // divider flag applies the same single break to div elements.
                text = HtmlCompat.fromHtml(
                    String.format(message, url),
                    HtmlCompat.FROM_HTML_MODE_COMPACT or HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_DIV,
                )
                setLinkTextColor(
                    ResourcesCompat.getColor(
                        resources,
                        R.color.colorPrimary,
                        null,
                    ),
                )
                // Without LinkMovementMethod, the link spans would be drawn but taps on them would
                // do nothing.
                movementMethod = LinkMovementMethod.getInstance()
            }
            imageConnectFailureDialog.setImageResource(R.drawable.ic_connect_guide_img_02_highlighting)
        }

        // The OK listener is empty, so pressing it only dismisses the dialog. Cancelation stays
        // on, so back press closes the dialog as well.
        return MaterialAlertDialogBuilder(requireContext())
            .setView(binding.root)
            .setPositiveButton(R.string.text_general_ok) { _: DialogInterface, _: Int ->
            }
            .create()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Dropping the binding here makes binding throw if it is read after the view is destroyed.
        _binding = null
    }

    fun show(manager: FragmentManager): Unit = show(manager, TAG)

    companion object {
        private const val TAG = "ConnectFailureDialog"

        private const val ARG_MESSAGE = "message"
        private const val ARG_URL = "url"

        fun newInstance(
            message: String,
            url: String,
        ) = ConnectFailureDialog().apply {
            // Both strings are stored in the arguments, which the message and url delegates read
            // back, also after the fragment is recreated.
            arguments = Bundler().apply {
                +(ARG_MESSAGE to message)
                +(ARG_URL to url)
            }.intent.extras
        }
    }
}
