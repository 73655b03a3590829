/*
 * Shows a titled dialog with a custom layout of four buttons after a Bluetooth connection fails.
 * The retry, check and keyboard buttons each post an int code under
 * FAILED_BLUETOOTH_REQUEST_CODE_KEY in a fragment result keyed FAILED_BLUETOOTH_RESULT_KEY, then
 * dismiss. The cancel button only dismisses. The view binding exists from onCreateDialog until
 * onDestroyView.
 */
package com.galvitro.ui.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.galvitro.R
import com.galvitro.databinding.DialogFailedBluetoothBinding
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class FailedBluetoothDialog : Hilt_FailedBluetoothDialog() {

	private var _binding : DialogFailedBluetoothBinding? = null
	/**
	 * Throws if read before onCreateDialog or after onDestroyView, when _binding is null.
	 */
	private val binding get() = _binding!!

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		// Inflated without a parent, since the AlertDialog provides the container through setView.
		_binding = DialogFailedBluetoothBinding.inflate(requireActivity().layoutInflater)

		binding.apply {
			retry.setOnClickListener {
				setFragmentResult(
					FAILED_BLUETOOTH_RESULT_KEY,
					bundleOf(FAILED_BLUETOOTH_REQUEST_CODE_KEY to RESULT_CODE_RETRY)
				)
				dismiss()
			}

			check.setOnClickListener {
				setFragmentResult(
					FAILED_BLUETOOTH_RESULT_KEY,
					bundleOf(FAILED_BLUETOOTH_REQUEST_CODE_KEY to RESULT_CODE_CHECK)
				)
				dismiss()
			}

			keyboard.setOnClickListener {
				setFragmentResult(
					FAILED_BLUETOOTH_RESULT_KEY,
					bundleOf(FAILED_BLUETOOTH_REQUEST_CODE_KEY to RESULT_CODE_REGISTER)
				)
				dismiss()
			}

			// No result is posted here, so listeners see the same outcome as a back-press cancel.
			cancel.setOnClickListener {
				dismiss()
			}
		}

		val dialog = MaterialAlertDialogBuilder(requireContext())
			.setTitle(getString(R.string.text_failed_bluetooth_connection_title))
			.setView(binding.root)
			.create()
		return dialog
	}

	override fun onDestroyView() {
		super.onDestroyView()
		// Releases the binding so the dialog's views are not held after they are destroyed.
		_binding = null
	}

	fun show(manager: FragmentManager) {
		show(manager, TAG)
	}

	companion object {
		private const val TAG = "FailedBluetoothDialog"

		// 結果受け取り用のKey
		const val FAILED_BLUETOOTH_RESULT_KEY = "failedBluetoothResultKey"
		const val FAILED_BLUETOOTH_REQUEST_CODE_KEY = "failedBluetoothRequestCodeKey"

		/**
		 * Listeners compare against these codes: the keyboard button sends RESULT_CODE_REGISTER
		 * (2), not a code of its own.
		 */
		const val RESULT_CODE_RETRY = 0
		const val RESULT_CODE_CHECK = 1
		const val RESULT_CODE_REGISTER = 2

		/**
		 * Takes no arguments, because the dialog's content comes only from its layout and string
		 * resources.
		 */
		fun newInstance(): FailedBluetoothDialog {
			return FailedBluetoothDialog()
		}
	}
}
