/*
 * Lets the user pick a share destination for one ThetaEntity and returns the choice through the
 * fragment result API. onCreateDialog reads the entity, decides from its mimeType whether it is a
 * movie, and asks Share for matching labels. Other entities get a plain text list, while movies
 * get rows with icons built by makeAdapter through ShareRepository. A tap maps the label back to a
 * Share value, posts it with the entity under SHARE_KEY, and then dismisses the dialog.
 */
package com.galvitro.ui.dialog

import android.app.Dialog
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import com.skydoves.bundler.bundleNonNull
import com.skydoves.bundler.intentOf
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.galvitro.R
import com.galvitro.db.entity.ThetaEntity
import com.galvitro.di.repository.ShareRepository
import com.galvitro.thetalibrary.objects.ShareDialogItem
import com.galvitro.thetalibrary.values.Share
import com.galvitro.thetalibrary.utils.ScreenUtil
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class ShareDialog : DialogFragment() {

    @Inject
    lateinit var shareRepository: ShareRepository

    /**
     * Read from the arguments written by newInstance, so the dialog must be created through
     * newInstance.
     */
    private val thetaEntity by bundleNonNull<ThetaEntity>(ARG_THETA_ENTITY)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val mimeType = thetaEntity.mimeType
        // True only when mimeType equals MediaStore's MEDIA_TYPE_VIDEO constant, and any other
        // value takes the plain list branch.
        val isMovie = if (mimeType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) true else false
        val shareList = Share.getEntries(requireContext(), isMovie)

        return if (!isMovie) {
            MaterialAlertDialogBuilder(requireContext())
                .setTitle(getString(R.string.text_share))
                .setItems(shareList) { _, i ->
                    val shareItem = Share.getFromValue(requireContext(), shareList[i], isMovie)!!
                    // The tapped index i picks a label from shareList, which is turned back into a
                    // Share value, and listeners for SHARE_KEY receive both that value and the
                    // entity.
                    setFragmentResult(
                        SHARE_KEY,
                        bundleOf(
                            SHARE_CONTENTS_KEY to shareItem,
                            THETA_ENTITY_KEY to thetaEntity
                        )
                    )
                    dismiss()
                }.create()

        } else {
            // Movies use setAdapter instead of setItems so each row can carry an icon, and the
            // result bundle uses the same keys as the other branch.
            MaterialAlertDialogBuilder(requireContext())
                .setTitle(getString(R.string.text_share_movie))
                .setAdapter(makeAdapter(shareList)) { _, i ->
                    val shareItem = Share.getFromValue(requireContext(), shareList[i], isMovie)!!
                    setFragmentResult(
                        SHARE_KEY,
                        bundleOf(
                            SHARE_CONTENTS_KEY to shareItem,
                            THETA_ENTITY_KEY to thetaEntity
                        )
                    )
                    dismiss()
                }.create()
        }
    }

    fun show(manager: FragmentManager) {
        show(manager, TAG)
    }

    private fun makeAdapter(shareList: Array<String>): ArrayAdapter<ShareDialogItem> {
        // Each label is resolved with isMovie fixed to true, since only the movie branch calls
        // this. Only FACEBOOK_VIDEO and YOUTUBE get a bitmap, and every other entry gets a null
        // icon.
        val adapterList = shareList.map { entry ->
            val icon = when (Share.getFromValue(requireContext(), entry, true)) {
                Share.FACEBOOK_VIDEO -> {
                    shareRepository.getBitmap(ContextCompat.getDrawable(requireContext(), R.drawable.ic_appicon_fb)!!)
                }
                Share.YOUTUBE -> {
                    // The icon is loaded from the ResolveInfo that ShareRepository returns, so
                    // that result must be non-null here.
                    shareRepository.getBitmap(
                        shareRepository.getYoutubeResolveInfo()!!.loadIcon(requireContext().packageManager)
                    )
                }
                else -> null
            }
            ShareDialogItem(icon, entry)
        }

        return object: ArrayAdapter<ShareDialogItem>(
            requireContext(),
            android.R.layout.select_dialog_item,
            android.R.id.text1,
            adapterList
        ) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent)
                val textView = view.findViewById<TextView>(android.R.id.text1)!!
                // Sets the item's label in place of the text super wrote, and puts the item's icon
                // to the left of it.
                textView.text = getItem(position)!!.label
                textView.setTextSize(14f)
                textView.setCompoundDrawablesWithIntrinsicBounds(
                    BitmapDrawable(textView.resources, getItem(position)!!.icon),
                    null,
                    null,
                    null
                )
                // Leaves 8 dp between icon and label, converted to pixels for the screen density.
                textView.compoundDrawablePadding = ScreenUtil.dpToPx(requireContext(), 8)
                return view
            }
        }
    }

    companion object {
        private val TAG = ShareDialog::class.java.simpleName
        /**
         * Public keys shared with the caller that listens for the fragment result and reads its
         * bundle.
         */
        const val SHARE_KEY = "shareKey"
        const val SHARE_CONTENTS_KEY = "shareContentsKey"
        const val THETA_ENTITY_KEY = "thetaEntityKey"

        private const val ARG_THETA_ENTITY = "thetaEntity"

        fun newInstance(
            thetaEntity: ThetaEntity
        ): ShareDialog =
            ShareDialog().apply {
                arguments = intentOf {
                    +(ARG_THETA_ENTITY to thetaEntity)
                }.extras
            }
    }
}
