/*
 * Shows the discovered network services by name and reports the one the user taps back to the
 * caller. The caller builds it with newInstance, which stores the service list in the arguments.
 * onCreateDialog reads that list, shows each serviceName as an item, and on a tap publishes the
 * matching NsdServiceInfo as a fragment result before dismissing.
 */
package com.galvitro.ui.dialog

import android.app.Dialog
import android.net.nsd.NsdServiceInfo
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.skydoves.bundler.bundleArrayList
import com.skydoves.bundler.intentOf
import com.galvitro.R
import com.galvitro.ui.connection.SelectConnectionViewModel
import dagger.hilt.android.AndroidEntryPoint

/**
 *
 * Delivers the selection as Fragment Result
 *  - Key: NSD_SERVICE_INFO_REQUEST_KEY
 *  - Bundle Key: NSD_SERVICE_INFO_SELECTED_KEY
 *
 */

@AndroidEntryPoint
class NsdServiceInfoListDialog : DialogFragment() {

    private val viewModel: SelectConnectionViewModel by activityViewModels()

    /**
     * Read lazily from the arguments set by newInstance; onCreateDialog asserts it is non-null, so
     * showing the dialog without those arguments throws.
     */
    private val nsdServiceInfoList: ArrayList<NsdServiceInfo>? by bundleArrayList(ARG_NSD_SERVICE_INFO)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Names are added in list order, so the tapped index which selects the same entry in
        // nsdServiceInfoList; for example, tapping the third name returns element 2.
        val nsdServiceNameList = arrayListOf<String>()
        nsdServiceInfoList!!.forEach {
            nsdServiceNameList.add(it.serviceName)
        }
        return activity.let {
            MaterialAlertDialogBuilder(requireContext())
                .setTitle(requireContext().getString(R.string.dialog_cl_camera_list))
                .setItems(nsdServiceNameList.toTypedArray()) { _, which ->
                    setFragmentResult(NSD_SERVICE_INFO_REQUEST_KEY, bundleOf(NSD_SERVICE_INFO_SELECTED_KEY to nsdServiceInfoList!![which]))
                    dismiss()
                }
                .create()
        }
    }

    fun show(manager: FragmentManager) {
        show(manager, TAG)
    }

    companion object {
        const val NSD_SERVICE_INFO_REQUEST_KEY = "nsdServiceInfoRequestKey"
        const val NSD_SERVICE_INFO_SELECTED_KEY = "nsdServiceInfoSelectedKey"
        private const val ARG_NSD_SERVICE_INFO = "nsdServiceInfoList"
        private const val TAG = "NsdServiceInfoListDialog"

        /**
         * Puts the list into an intent's extras and uses them as the fragment arguments, which the
         * fragment manager keeps when the dialog is recreated.
         */
        fun newInstance(nsdServiceInfoList: ArrayList<NsdServiceInfo>) = NsdServiceInfoListDialog().apply {
            arguments = intentOf {
                +(ARG_NSD_SERVICE_INFO to nsdServiceInfoList)
            }.extras
        }
    }
}
