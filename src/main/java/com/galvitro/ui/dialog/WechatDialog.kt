/*
 * Shows a Material list dialog of WechatItem entries and reports the tapped one back through the
 * fragment result API. newInstance packs the list and three strings into the arguments, and the
 * delegated properties read them back. onCreateDialog builds an adapter over that list. A tap
 * sends a result under WECHAT_KEY holding the chosen item plus the three strings, then closes the
 * dialog.
 */
package com.galvitro.ui.dialog

import android.app.Dialog
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.skydoves.bundler.Bundler
import com.skydoves.bundler.bundle
import com.skydoves.bundler.bundleArrayList
import com.galvitro.thetalibrary.objects.WechatItem
import com.galvitro.thetalibrary.utils.ScreenUtil
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class WechatDialog : Hilt_WechatDialog() {

    /**
     * Nullable because the argument may be absent; onCreateDialog uses !! on it, so instances must
     * come from newInstance.
     */
    private val wechatItemList by bundleArrayList<WechatItem>(ARG_WECHAT)
    /**
     * Each string falls back to an empty string when its argument is missing.
     */
    private val note by bundle(ARG_WECHAT_NOTE, "")
    private val sphereUrl by bundle(ARG_WECHAT_SPHERE_URL, "")
    private val thumbnailUrl by bundle(ARG_WECHAT_THUMBNAIL, "")

    companion object {
        // WECHAT_KEY is the request key listeners register for; the next four are keys inside that
        // result bundle. The ARG_ keys below are used only for the arguments.
        const val WECHAT_KEY = "wechatKey"
        const val WECHAT_ITEM_KEY = "wechatItemKey"
        const val WECHAT_NOTE_KEY = "wechatNoteKey"
        const val WECHAT_SPHERE_URL_KEY = "wechatSphereUrlKey"
        const val WECHAT_THUMBNAIL_KEY = "wechatThumbnailKey"
        private const val TAG = "WechatDialog"
        private const val ARG_WECHAT = "wechat"
        private const val ARG_WECHAT_NOTE = "note"
        private const val ARG_WECHAT_SPHERE_URL = "sphereUrl"
        private const val ARG_WECHAT_THUMBNAIL = "thumbnail"

        fun newInstance(
            wechatItemList: ArrayList<WechatItem>,
            note: String,
            sphereUrl: String,
            thumbnailUrl: String
        ): WechatDialog {
            val dialog = WechatDialog()
            val bundler = Bundler().apply {
                +(ARG_WECHAT to wechatItemList)
                +(ARG_WECHAT_SPHERE_URL to sphereUrl)
                +(ARG_WECHAT_NOTE to note)
                +(ARG_WECHAT_THUMBNAIL to thumbnailUrl)
            }
            // The Bundler's intent extras become the fragment arguments, which FragmentManager
            // restores after recreation.
            dialog.arguments = bundler.intent.extras
            return dialog
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val adapter = object : ArrayAdapter<WechatItem?>(
            requireContext(), android.R.layout.select_dialog_item, android.R.id.text1, wechatItemList!!
        ) {
            // Replaces the default row text with the item label at 14sp and puts its bitmap icon
            // on the left, 8dp from the text.
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val v = super.getView(position, convertView, parent)
                val tv = v.findViewById<View>(android.R.id.text1) as TextView
                tv.text = getItem(position)!!.label
                tv.textSize = 14f
                tv.setCompoundDrawablesWithIntrinsicBounds(
                    BitmapDrawable(
                        resources,
                        getItem(position)!!.icon
                    ), null, null, null
                )
                tv.compoundDrawablePadding = ScreenUtil.dpToPx(requireContext(), 8)
                return v
            }
        }

        // which is the tapped row position, so it indexes the same list the adapter shows.
        val dialog = MaterialAlertDialogBuilder(requireContext())
            .setAdapter(adapter) { _, which ->
                setFragmentResult(
                    WECHAT_KEY, bundleOf(
                        WECHAT_ITEM_KEY to wechatItemList!![which],
                        WECHAT_NOTE_KEY to note,
                        WECHAT_SPHERE_URL_KEY to sphereUrl,
                        WECHAT_THUMBNAIL_KEY to thumbnailUrl
                    )
                )
                dismiss()
            }
            .create()
        // Only outside touches are blocked; Back can still cancel, and cancelling sends no result.
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    /**
     * Always shows under the fixed TAG.
     */
    fun show(manager: FragmentManager) = show(manager, TAG)
}
