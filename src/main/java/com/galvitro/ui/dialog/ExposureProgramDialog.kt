/*
 * Shows a single-choice list of exposure program display strings, preselects the one matching the
 * given program, and returns the tapped choice through the fragment result API. newInstance stores
 * the current program and the hasMySetting flag as arguments. onCreateDialog builds the list from
 * those arguments. A tap maps the chosen string back to an ExposureProgram, posts it under
 * EXPOSURE_PROGRAM_REQUEST_KEY with EXPOSURE_PROGRAM_SELECTED_KEY, and closes the dialog.
 */
package com.galvitro.ui.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.skydoves.bundler.bundle
import com.skydoves.bundler.bundleNonNull
import com.galvitro.thetalibrary.values.ExposureProgram
import dagger.hilt.android.AndroidEntryPoint

/**
 * 露出プログラムダイアログ
 */
@AndroidEntryPoint
class ExposureProgramDialog : Hilt_ExposureProgramDialog() {
    // 引数
    private val exposureProgram: ExposureProgram by bundleNonNull(ARG_EXPOSURE_PROGRAM)
    /**
     * Falls back to false when the argument is absent; the value is passed to getDisplays to
     * choose which entries appear.
     */
    private val hasMySetting: Boolean by bundle(ARG_HAS_MY_SETTING, false)
    private lateinit var displayStrings: MutableList<String>

    /**
     * ダイアログ作成
     * @param savedInstanceState Bundle?
     * @return Dialog
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        displayStrings = ExposureProgram.getDisplays(
            requireContext(),
            hasMySetting
        ).toMutableList()
        // If no entry equals the current program's string, find returns null and indexOf(null)
        // gives -1, so no item starts checked.
        val index = displayStrings.indexOf(
            displayStrings.find { display ->
                display == requireContext().getString(exposureProgram.stringId)
            }
        )
        return MaterialAlertDialogBuilder(requireContext())
            .setSingleChoiceItems(displayStrings.toTypedArray(), index) { _, which ->
                val selected = ExposureProgram.getFromString(context = requireContext(), displayStrings[which])
                // 選択された露出プログラムを返す
                selected?.let {
                    // A result is posted only when the tapped string maps back to a program;
                    // otherwise the dialog closes without one.
                    setFragmentResult(
                        EXPOSURE_PROGRAM_REQUEST_KEY,
                        bundleOf(
                            EXPOSURE_PROGRAM_SELECTED_KEY to selected
                        )
                    )
                }
                // Runs on every tap, so one tap always ends the dialog.
                dismiss()
            }
            .create()
    }

    /**
     * ダイアログ表示
     * @param manager FragmentManager
     */
    fun show(manager: FragmentManager) {
        show(manager, TAG)
    }

    companion object {
        const val EXPOSURE_PROGRAM_REQUEST_KEY = "exposureProgramRequestKey"
        const val EXPOSURE_PROGRAM_SELECTED_KEY = "exposureProgramSelectedKey"
        private const val TAG = "ExposureProgramDialog"
        private const val ARG_EXPOSURE_PROGRAM = "exposureProgram"
        private const val ARG_HAS_MY_SETTING = "hasMySetting"

        /**
         * newInstance
         * @param exposureProgram ExposureProgram
         * @param hasMySetting Boolean
         * @return ExposureProgramDialog
         */
        fun newInstance(exposureProgram: ExposureProgram, hasMySetting: Boolean): ExposureProgramDialog {
            return ExposureProgramDialog().apply {
                // Kept in arguments so the delegated properties can read them again when the
                // dialog is recreated.
                arguments = bundleOf(
                    ARG_EXPOSURE_PROGRAM to exposureProgram,
                    ARG_HAS_MY_SETTING to hasMySetting,
                )
            }
        }
    }
}
