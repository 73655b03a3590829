/*
 * Asks the user to post a store review and reports the choice as a fragment result under
 * REQUEST_CODE_KEY, with true for OK and false for Cancel. The choice is also stored through
 * SharedRepository once the fragment pauses. The done-review flag is saved only after OK, while
 * the album and share review counters are set back to zero every time. isDone carries the OK click
 * from the button callback to onPause.
 */
package com.galvitro.ui.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.galvitro.R
import com.galvitro.di.repository.SharedRepository
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class StoreReviewDialog : Hilt_StoreReviewDialog() {
    @Inject
    lateinit var sharedRepository: SharedRepository

    /**
     * Set only by the OK button, so Cancel or a cancelled dialog leaves the done flag unsaved.
     */
    private var isDone = false

    /**
     * Only the two buttons post a result; closing by cancellation posts none.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return MaterialAlertDialogBuilder(requireContext())
            .setMessage(getString(R.string.text_post_store_review))
            .setPositiveButton(
                requireContext().getString(R.string.text_general_ok),
            ) { _, _ ->
                setFragmentResult(
                    REQUEST_CODE_KEY,
                    bundleOf(
                        STORE_REVIEW_POSITIVE_KEY to true,
                    ),
                )
                isDone = true
            }
            .setNegativeButton(
                requireContext().getString(R.string.text_general_cancel),
            ) { _, _ ->
                setFragmentResult(
                    REQUEST_CODE_KEY,
                    bundleOf(
                        STORE_REVIEW_POSITIVE_KEY to false,
                    ),
                )
            }
            .create()
    }

    /**
     * Runs on every pause, not only when the dialog closes, so sending the app to the background
     * while the dialog is open also zeroes both counters.
     */
    override fun onPause() {
        super.onPause()

        if (isDone) {
            sharedRepository.saveDoneReview(true)
        }
        // Counters restart whichever button was pressed
        sharedRepository.saveReviewCountAlbum(0)
        sharedRepository.saveReviewCountShare(0)
    }

    fun show(manager: FragmentManager) {
        this.show(manager, TAG)
    }

    companion object {
        private const val TAG = "StoreReviewDialog"
        const val REQUEST_CODE_KEY = "storeReviewRequestCodeKey"
        const val STORE_REVIEW_POSITIVE_KEY = "storeReviewPositiveKey"

        fun newInstance(): StoreReviewDialog {
            return StoreReviewDialog()
        }
    }
}
