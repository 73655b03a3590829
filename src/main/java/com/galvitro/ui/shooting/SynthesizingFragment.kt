/*
 * Fades its view in while fading out a flash image, then waits on camera status until it can hand
 * its container over to the shooting screen. When the camera is connected only over BLE, onStart
 * starts BLE status and swaps in ShootingFragment once an IDLE take-picture event arrives.
 * Otherwise, it starts status polling for the id passed to newInstance, unless the
 * storage-permission flag has been set. onStop stops status each time, and the binding is valid
 * only between onCreateView and onDestroyView.
 */
package com.galvitro.ui.shooting

import android.content.Intent
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.skydoves.bundler.intentOf
import com.galvitro.R
import com.galvitro.common.event.EventObserver
import com.galvitro.databinding.FragmentSynthesizingBinding
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.values.TakePicture
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class SynthesizingFragment : Hilt_SynthesizingFragment() {
    companion object {
        private const val ARG_ID = "id"
        private const val TRANSPARENT = 0.0f
        private const val OPAQUE = 1.0f

        fun newInstance(id: String): SynthesizingFragment =
            SynthesizingFragment().apply {
                // The id travels as an intent extra bundle, and the lazy id property reads it back
                // with the same key.
                arguments = intentOf {
                    +(ARG_ID to id)
                }.extras
            }
    }

    private val viewModel: ShootingViewModel by activityViewModels()

    private val id: String
            by lazy(mode = LazyThreadSafetyMode.NONE) {
                // Falls back to an empty string when there are no arguments or no id, and onStart
                // then skips startStatus.
                Intent().replaceExtras(arguments).getStringExtra(ARG_ID) ?: ""
            }

    /**
     * Once setIsShowStoragePermission sets it, nothing resets it, so the non-BLE path stops
     * starting status for this instance.
     */
    private var isShowStoragePermission = false

    private var _binding: FragmentSynthesizingBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, which clears the backing field.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSynthesizingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val duration = resources.getInteger(android.R.integer.config_mediumAnimTime)
        view.alpha = TRANSPARENT
        view.animate()
            .alpha(OPAQUE)
            .setDuration(duration.toLong())
            .setListener(null)
        // The flash overlay fades out over the same duration, then is set to GONE with its alpha
        // restored to opaque for any later showing.
        with(binding.flashImage) {
            animate()
                .alpha(TRANSPARENT)
                .setDuration(duration.toLong())
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        visibility = View.GONE
                        alpha = OPAQUE
                    }
                })
        }
    }

    override fun onStart() {
        super.onStart()
        if (ThetaObject.isConnectedOnlyBle()) {
            viewModel.startStatusBle()
            viewModel.bleTakePictureLiveData.observe(this, EventObserver {
                // Only IDLE triggers the swap, and the isAdded check avoids touching the activity
                // once the fragment is detached.
                if (it == TakePicture.IDLE) {
                    if (isAdded) {
                        showShooting()
                    }
                }
            })
        } else {
            if (id.isNotEmpty() && !isShowStoragePermission) {
                viewModel.startStatus(id)
            }
        }
    }

    override fun onStop() {
        // Pairs with onStart, so status runs only while the fragment is started.
        viewModel.stopStatus()
        super.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    fun setIsShowStoragePermission() {
        isShowStoragePermission = true
    }

    private fun showShooting() {
        if (isAdded && !isRemoving) {
            val fm = requireActivity().supportFragmentManager
            val fragment = fm.findFragmentById(R.id.container)
            // Replaces only while this fragment still occupies the container, so a repeated IDLE
            // event after the swap commits nothing.
            if (fragment is SynthesizingFragment) {
                fm.beginTransaction()
                    .replace(R.id.container, ShootingFragment.newInstance())
                    .commit()
            }
        }
    }
}
