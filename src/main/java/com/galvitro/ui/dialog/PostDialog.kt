/*
 * Shows a progress dialog while ShareViewModel shares a file and then, if chosen, posts it to the
 * selected SNS targets. It reports the outcome to the parent as a fragment result under
 * POST_REQUEST_KEY. newInstance packs the flags, comment and file into arguments. onCreate reads
 * them, sizes the progress scale, starts the share and observes two LiveData streams: the first
 * drives progress and either finishes or hands off to postSns, the second carries the SNS outcome.
 */
package com.galvitro.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.util.Rational
import android.widget.ProgressBar
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.skydoves.bundler.bundle
import com.skydoves.bundler.bundleNonNull
import com.skydoves.bundler.intentOf
import com.galvitro.R
import com.galvitro.common.event.EventObserver
import com.galvitro.common.results.PostResult
import com.galvitro.databinding.DialogPostBinding
import com.galvitro.ui.share.ShareViewModel
import dagger.hilt.android.AndroidEntryPoint
import java.io.File

@AndroidEntryPoint
class PostDialog : Hilt_PostDialog() {
    private val viewModel: ShareViewModel by viewModels()
    private var _binding: DialogPostBinding? = null
    /**
     * Valid only between onCreateDialog and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!

    /**
     * Each flag reads the fragment arguments under its key and falls back to false when absent.
     */
    private val isPostTwitter by bundle(ARG_IS_POST_TWITTER, false)
    private val isPostWeibo by bundle(ARG_IS_POST_WEIBO, false)
    private val isPostWechat by bundle(ARG_IS_POST_WECHAT, false)
    private val comment by bundle(ARG_COMMENT, "")
    /**
     * Unlike the other arguments this one has no default, so the dialog needs the file set by
     * newInstance.
     */
    private val shareFile by bundleNonNull<File>(ARG_SHARE_FILE)
    private var maxProgressSize = DEFAULT_MAX_PROGRESS_SIZE
    private var isRunning = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each selected SNS adds one step to the progress denominator: with all three it becomes
        // 8, with none it stays 5.
        if (isPostTwitter) maxProgressSize++
        if (isPostWeibo) maxProgressSize++
        if (isPostWechat) maxProgressSize++

        isRunning = true
        // Sharing starts here, and its results arrive as events through the two LiveData streams
        // observed below.
        viewModel.startShare(comment, shareFile)
        viewModel.shareResultLiveData.observe(this, EventObserver {
            when (it) {
                is PostResult.Success -> {
                    // Adds one step for the finished share, e.g. 1/8 of 100 gives 12 when all
                    // three SNS targets are chosen.
                    setProgress(1)
                    // With any SNS target selected, the result is deferred to
                    // postSnsResultLiveData; otherwise the share response alone completes the
                    // flow.
                    if (isPostTwitter || isPostWeibo || isPostWechat) {
                        viewModel.postSns(
                            it.postResponse!!,
                            isPostTwitter,
                            isPostWeibo,
                            isPostWechat,
                            shareFile,
                            parentFragmentManager
                        )
                    } else {
                        isRunning = false
                        setFragmentResult(
                            POST_REQUEST_KEY, bundleOf(
                                RESULT_SUCCESS_POST_KEY to true,
                                SPHERE_URI_KEY to it.postResponse!!.sphereUri
                            )
                        )
                        dismiss()
                    }
                }
                is PostResult.Failed -> {
                    isRunning = false
                    // A failed share reports its error value and closes the dialog without any SNS
                    // post.
                    setFragmentResult(
                        POST_REQUEST_KEY, bundleOf(
                            RESULT_SUCCESS_POST_KEY to false,
                            ERROR_TYPE_KEY to it.postErrors.value
                        )
                    )
                    dismiss()
                }
                is PostResult.Progress -> {
                    setProgress(it.progress)
                }
            }
        })
        // Carries the outcome of the SNS step; on success the response's note is also returned
        // under COMMENT_KEY.
        viewModel.postSnsResultLiveData.observe(this, EventObserver {
            when (it) {
                is PostResult.Success -> {
                    setFragmentResult(
                        POST_REQUEST_KEY, bundleOf(
                            RESULT_SUCCESS_POST_KEY to true,
                            SPHERE_URI_KEY to it.postResponse!!.sphereUri,
                            COMMENT_KEY to it.postResponse.note
                        )
                    )
                    dismiss()
                }
                is PostResult.Failed -> {
                    setFragmentResult(
                        POST_REQUEST_KEY, bundleOf(
                            RESULT_SUCCESS_POST_KEY to false,
                            ERROR_TYPE_KEY to it.postErrors.value
                        )
                    )
                    dismiss()
                }
                else -> {
                    // Any other result type, such as progress, closes the dialog without setting a
                    // fragment result.
                    dismiss()
                }
            }
            isRunning = false
        })
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The binding is inflated here because the layout is placed inside the AlertDialog rather
        // than returned from onCreateView.
        _binding = DialogPostBinding.inflate(requireActivity().layoutInflater)
        return MaterialAlertDialogBuilder(requireContext())
            .setView(binding.root)
            .setMessage(requireContext().getString(R.string.text_posting_image))
            .setNegativeButton(R.string.text_general_cancel) { _, _ ->
                setFragmentResult(POST_REQUEST_KEY, bundleOf(CANCEL_POST_KEY to true))
            }
            .create().apply {
                // Touching outside does not close the dialog.
                setCanceledOnTouchOutside(false)
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    fun show(manager: FragmentManager) {
        super.show(manager, TAG)
    }

    private fun setProgress(incrementCount: Int) {
        // Converts a step count to a percentage of maxProgressSize, and toInt truncates: with 5
        // steps each step adds 20, with 8 steps each adds 12.
        val progress = Rational(incrementCount, maxProgressSize).toFloat() * 100
        dialog!!.findViewById<ProgressBar>(R.id.progressBar)!!.apply {
            // Progress accumulates, since each call adds to the bar's current value rather than
            // replacing it.
            this.progress = this.progress + progress.toInt()
        }
    }

    companion object {
        private const val TAG = "PostDialog"

        /**
         * The parent listens on this key, and every result bundle set here carries either
         * RESULT_SUCCESS_POST_KEY or CANCEL_POST_KEY.
         */
        const val POST_REQUEST_KEY = "postRequestKey"
        const val RESULT_SUCCESS_POST_KEY = "successPostKey"
        const val CANCEL_POST_KEY = "cancelPostKey"
        const val SPHERE_URI_KEY = "sphereUriKey"
        const val COMMENT_KEY = "commentKey"
        const val ERROR_TYPE_KEY = "errorPostKey"
        private const val ARG_IS_POST_TWITTER = "isPostTwitter"
        private const val ARG_IS_POST_WEIBO = "isPostWeibo"
        private const val ARG_IS_POST_WECHAT = "isPostWechat"
        private const val ARG_COMMENT = "comment"
        private const val ARG_SHARE_FILE = "shareFile"

        /**
         * Base number of steps on the progress scale before onCreate adds the SNS targets.
         */
        private const val DEFAULT_MAX_PROGRESS_SIZE = 5

        fun newInstance(
            isPostTwitter: Boolean,
            isPostWeibo: Boolean,
            isPostWechat: Boolean,
            comment: String,
            shareFile: File,
        ) = PostDialog().apply {
            // Arguments are built as intent extras so the bundle delegates above can read them
            // back by the same keys.
            arguments = intentOf {
                +(ARG_IS_POST_TWITTER to isPostTwitter)
                +(ARG_IS_POST_WEIBO to isPostWeibo)
                +(ARG_IS_POST_WECHAT to isPostWechat)
                +(ARG_COMMENT to comment)
                +(ARG_SHARE_FILE to shareFile)
            }.extras
        }
    }
}
