/*
 * Asks the user to confirm a Wi-Fi transfer of a list of ThetaEntity files, showing the total size
 * in MiB and an estimated time in minutes. The list arrives through the arguments set by
 * newInstance. OK posts a true flag plus the list under TRANSFER_REQUEST_KEY, and Cancel posts
 * only a false flag.
 */
package com.galvitro.ui.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.skydoves.bundler.Bundler
import com.skydoves.bundler.bundleArrayList
import com.galvitro.R
import com.galvitro.db.entity.ThetaEntity
import dagger.hilt.android.AndroidEntryPoint
import kotlin.math.ceil
import kotlin.math.round

@AndroidEntryPoint
class TransferDialog : DialogFragment() {
    /**
     * Read lazily from the arguments. It is null unless the dialog was built with newInstance, and
     * onCreateDialog asserts that it is non-null.
     */
    private val thetaEntityList: ArrayList<ThetaEntity>? by bundleArrayList<ThetaEntity>(ARG_THETA_ENTITY_LIST)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Blocks the back press and outside taps, so the dialog closes and posts its result only
        // through the OK or Cancel buttons.
        isCancelable = false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Example: files totalling 100,000,000 bytes give 100,000,000 / 47,185,920 ≈ 2.12, rounded
        // up to 3 minutes, and 95.37 MiB, rounded to 95.
        var fileSize = 0f
        thetaEntityList!!.forEach {
            fileSize += it.fileSize
        }

        // 本体Wi-Fi転送推定時間の計算
        val estimatedTime =
            ceil(fileSize / WIFI_TRANSFER_RATE_BYTE_PER_MINUTES.toFloat()).toInt()
        // 本体Wi-Fiファイル転送所要時間 = 45 MiB /分

        // 本体Wi-Fi転送ファイルの合計容量
        val totalSize = round(fileSize / 1024 / 1024).toInt()

        // The OK result carries the same list back, so the receiver can transfer exactly the
        // entities the user confirmed.
        val dialog = MaterialAlertDialogBuilder(requireContext())
            .setTitle(requireContext().getString(R.string.text_transfer))
            .setMessage(
                requireContext().getString(
                    R.string.text_transfer_confirm,
                    estimatedTime,
                    totalSize
                )
            )
            .setPositiveButton(R.string.text_general_ok) { _, _ ->
                setFragmentResult(
                    TRANSFER_REQUEST_KEY, bundleOf(
                        TRANSFER_SELECTED_KEY to true,
                        ARG_THETA_ENTITY_LIST to thetaEntityList
                    )
                )
            }
            .setNegativeButton(R.string.text_general_cancel) { _, _ ->
                setFragmentResult(
                    TRANSFER_REQUEST_KEY, bundleOf(
                        TRANSFER_SELECTED_KEY to false
                    )
                )
            }.create()

        return dialog
    }

    fun show(manager: FragmentManager) {
        show(manager, TAG)
    }

    companion object {
        private const val TAG = "TransferDialog"
        const val TRANSFER_REQUEST_KEY = "transferRequestKey"
        const val TRANSFER_SELECTED_KEY = "transferSelectedKey"
        const val ARG_THETA_ENTITY_LIST = "thetaEntityList"
        const val WIFI_TRANSFER_RATE_BYTE_PER_MINUTES = 47185920L
        /**
         * Copies the list into an ArrayList so it can be stored in the arguments bundle under
         * ARG_THETA_ENTITY_LIST.
         */
        fun newInstance(thetaEntityList: List<ThetaEntity>): TransferDialog {
            return TransferDialog().apply {
                arguments = Bundler().apply {
                    +(ARG_THETA_ENTITY_LIST to ArrayList(thetaEntityList))
                }.intent.extras
            }
        }
    }
}
