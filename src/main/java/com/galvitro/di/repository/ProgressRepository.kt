package com.galvitro.di.repository

import android.content.Context

import androidx.fragment.app.FragmentManager

import com.galvitro.R
import com.galvitro.ui.dialog.ProgressSpinnerDialog

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Being a singleton, it tracks at most one spinner for the whole app.
 */
@Singleton
class ProgressRepository @Inject constructor(@ApplicationContext private val context: Context) {
    private var progressSpinnerDialog: ProgressSpinnerDialog? = null

    /**
     * Show or dismiss a modal progress dialog
     *
     * @param message dialog content.
     * @param isShow Show if true, dismiss if false.
     */

    fun showProgressSpinnerDialog(
        fragmentManager: FragmentManager,
        isShow: Boolean,
        message: String = context.getString(R.string.text_connecting)
    ) {
        if (isShow) {
            // Any earlier spinner is dismissed first so only one is ever held.
            destroyDialog()
            progressSpinnerDialog = ProgressSpinnerDialog.newInstance(message)
            // A brand-new instance is never added yet, so this guard only skips the show if
            // newInstance returns an already added dialog.
            if (progressSpinnerDialog != null && !progressSpinnerDialog!!.isAdded) {
                progressSpinnerDialog!!.show(fragmentManager)
            }
        } else {
            destroyDialog()
        }
    }

    /**
     * Dismiss a modal progress dialog
     */
    fun destroyDialog() {
        // Safe to call repeatedly; the reference is cleared after dismissing.
        if (progressSpinnerDialog != null) {
            progressSpinnerDialog?.dismiss()
            progressSpinnerDialog = null
        }
    }

    /**
     * Returns whether the progress dialog is being displayed or not
     */
    fun shown(): Boolean {
        // True from creation until destroyDialog, even before the fragment is attached; isAdded
        // checks attachment.
        return progressSpinnerDialog != null
    }

    fun isAdded(): Boolean {
        return progressSpinnerDialog != null && progressSpinnerDialog!!.isAdded
    }
}
