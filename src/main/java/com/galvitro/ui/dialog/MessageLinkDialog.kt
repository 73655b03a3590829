/*
 * Shows a message built from an HTML template with the URL filled in, and renders the link in the
 * primary color. Tapping a link posts the tapped URL as a fragment result under LINK_REQUEST_KEY
 * and closes the dialog, while OK just closes it. newInstance stores the message and URL as
 * arguments, the bundle delegates read them back, and the view binding lives from onCreateDialog
 * until onDestroyView.
 */
package com.galvitro.ui.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.core.text.HtmlCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.skydoves.bundler.bundle
import com.skydoves.bundler.intentOf
import com.galvitro.R
import com.galvitro.common.utils.ClickLinkMovementMethod
import com.galvitro.databinding.DialogMessageLinkBinding
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class MessageLinkDialog : DialogFragment() {

    companion object {
        const val LINK_REQUEST_KEY = "linkRequestKey"
        const val URL_KEY = "urlKey"

        private const val TAG = "MessageLinkDialog"
        private const val ARG_MESSAGE = "message"
        private const val ARG_URL = "url"

        fun newInstance(message: String, url: String): MessageLinkDialog {
            return MessageLinkDialog().apply {
                arguments = intentOf {
                    +(ARG_MESSAGE to message)
                    +(ARG_URL to url)
                }.extras
            }
        }
    }

    private var _binding: DialogMessageLinkBinding? = null
    private val binding get() = _binding!!

    /**
     * The delegates read the arguments when first used, and fall back to an empty string if an
     * argument is missing.
     */
    private val message: String by bundle(ARG_MESSAGE, "")
    private val url: String by bundle(ARG_URL, "")

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        _binding = DialogMessageLinkBinding.inflate(requireActivity().layoutInflater)
        with(binding.messageText) {
            // The message is a format template: for example, Read <a href="%s">this</a> with url u
            // becomes an anchor pointing at u. A template without %s shows no URL, and a literal
            // percent sign must be written as %%.
            text = HtmlCompat.fromHtml(message.format(url), HtmlCompat.FROM_HTML_MODE_COMPACT)
            setLinkTextColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.colorPrimary,
                    null
                )
            )
            // The url parameter here is the link that was actually tapped, and it shadows the url
            // property.
            movementMethod = ClickLinkMovementMethod(object : ClickLinkMovementMethod.OnUrlClickListener {
                override fun onUrlClick(url: String) {
                    setFragmentResult(LINK_REQUEST_KEY, bundleOf(URL_KEY to url))
                    dismiss()
                }
            })
        }
        return MaterialAlertDialogBuilder(requireContext())
            .setView(binding.root)
            .setPositiveButton(R.string.text_general_ok) { _, _ -> }
            .create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this line the binding getter throws, so binding must not be used once the view is
        // destroyed.
        _binding = null
    }

    fun show(manager: FragmentManager) {
        super.show(manager, TAG)
    }
}
