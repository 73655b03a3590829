/*
 * Starts a file download in the activity-scoped shooting view model the first time the fragment
 * starts, and shows its progress in a progress bar. A non-empty file URL argument selects the v2
 * download; otherwise v1 is used. Progress arrives as one-shot events from the shared view model.
 */
package com.galvitro.ui.shooting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.activityViewModels

import com.skydoves.bundler.bundle
import com.skydoves.bundler.intentOf
import com.galvitro.common.event.EventObserver
import com.galvitro.databinding.FragmentDownloadBinding

import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class DownloadFragment : Hilt_DownloadFragment() {
    private val viewModel: ShootingViewModel by activityViewModels()

    /**
     * Empty when the argument is absent, which makes onStart call downloadFileV1.
     */
    private val fileUrl: String by bundle(ARG_FILE_URL, "")

    /**
     * onStart runs each time the fragment becomes visible again, so this flag limits the download
     * to one start per fragment instance.
     */
    private var isDownloadStarted: Boolean = false

    private var _binding: FragmentDownloadBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that range throws.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentDownloadBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each progress value makes the bar visible and sets it to the truncated value, so 57.8
        // shows as 57.
        viewModel.downloadProgressLiveData.observe(viewLifecycleOwner, EventObserver { progress: Float ->
            binding.progressBar.run {
                visibility = View.VISIBLE
                setProgress(progress.toInt())
            }
        })
    }

    override fun onStart() {
        super.onStart()

        if (!isDownloadStarted) {
            if (fileUrl.isNotEmpty()) {
                viewModel.downloadFileV2(fileUrl)
            } else {
                viewModel.downloadFileV1()
            }
            isDownloadStarted = true
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the destroyed view while the fragment instance is kept.
        _binding = null
    }

    companion object {
        private const val ARG_FILE_URL = "fileUrl"

        /**
         * The URL goes into the arguments bundle, where fileUrl reads it back.
         */
        fun newInstance(fileUrl: String) = DownloadFragment().apply {
            arguments = intentOf { +(ARG_FILE_URL to fileUrl) }.extras
        }
    }
}
