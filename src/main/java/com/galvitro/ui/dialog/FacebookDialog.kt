/*
 * Shows a Material list dialog whose rows come from the FacebookItem list passed through
 * newInstance, each row drawn with the item's label and bitmap icon. Tapping a row posts a
 * fragment result under FACEBOOK_KEY that holds the chosen item and the ThetaEntity from the same
 * arguments, then dismisses. The dialog must be built through newInstance, because both properties
 * read the arguments Bundle written there.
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
import com.skydoves.bundler.bundleArrayList
import com.skydoves.bundler.bundleNonNull
import com.galvitro.db.entity.ThetaEntity
import com.galvitro.thetalibrary.objects.FacebookItem
import com.galvitro.thetalibrary.utils.ScreenUtil
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class FacebookDialog: Hilt_FacebookDialog() {

	/**
	 * Both values are read from the arguments Bundle under the ARG_ keys set in newInstance.
	 */
	private val thetaEntity by bundleNonNull<ThetaEntity>(ARG_THETA_ENTITY)
	private val facebookItemList by bundleArrayList<FacebookItem>(ARG_FACEBOOK)

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		// ListView Adapterの作成
		val adapter = object : ArrayAdapter<FacebookItem>(
			requireContext(),
			android.R.layout.select_dialog_item,
			android.R.id.text1,
			checkNotNull(facebookItemList)
		) {
			// ラベルViewにテキストとアイコンを設定
			override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
				// The super call inflates or reuses the select_dialog_item row, but ArrayAdapter
				// would show the item's toString(), so the label is overwritten next.
				val view: View = super.getView(position, convertView, parent)
				val label = view.findViewById<TextView>(android.R.id.text1)!!

				// テキスト修正
				label.text = this.getItem(position)!!.label
				label.textSize = 14F

				// アイコン修正
				label.setCompoundDrawablesWithIntrinsicBounds(
					BitmapDrawable(resources, this.getItem(position)!!.icon),
					null, null, null)
				// The 8 dp gap between icon and text is converted to pixels for the device's
				// screen density.
				label.compoundDrawablePadding = ScreenUtil.dpToPx(requireContext(), 8)
				return view
			}
		}

		// AlertDialogを作って、そのAlertDialogは保持しない
		val dialog = MaterialAlertDialogBuilder(requireContext())
			.setAdapter(adapter) { _, which ->
				setFragmentResult(
					FACEBOOK_KEY,
					bundleOf(
						FACEBOOK_ITEM_KEY to facebookItemList!![which],
						THETA_ENTITY_KEY to thetaEntity
					)
				)
				dismiss()
			}
			.create()

		// Only outside touches are blocked; the back key can still cancel the dialog, and
		// cancelling posts no result.
		dialog.setCanceledOnTouchOutside(false)
		return dialog
	}

	/**
	 * Uses a fixed tag so the dialog can be found in the FragmentManager by that name.
	 */
	fun show(manager: FragmentManager) {
		show(manager, TAG)
	}

	companion object {
		private const val TAG = "FacebookDialog"
		// argument
		private const val ARG_THETA_ENTITY = "thetaEntity"
		private const val ARG_FACEBOOK = "facebook"
		// 結果受け取り用のKey
		const val FACEBOOK_KEY = "facebookKey"
		const val FACEBOOK_ITEM_KEY = "facebookItemKey"
		const val THETA_ENTITY_KEY = "thetaEntityKey"

		/**
		 * Facebookに投稿するリソースを表示用リストにセットする。
		 */
		fun newInstance(
			thetaEntity: ThetaEntity,
			facebookItemList: ArrayList<FacebookItem>
		) : FacebookDialog {
			// The arguments are the extras of the Intent that Bundler builds from the two pairs.
			return FacebookDialog().apply {
				arguments = Bundler().apply {
					+(ARG_THETA_ENTITY to thetaEntity)
					+(ARG_FACEBOOK to facebookItemList)
				}.intent.extras
			}
		}
	}
}
