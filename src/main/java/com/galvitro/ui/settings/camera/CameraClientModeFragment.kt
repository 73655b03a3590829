/*
 * Shows the client-mode settings screen: a heading plus two tappable rows that move the navigation
 * graph to the access-point screen or to the digest-password screen. The view binding exists only
 * between onCreateView and onDestroyView, and all view setup happens in onViewCreated, after the
 * binding has been inflated.
 */
package com.galvitro.ui.settings.camera

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.galvitro.R
import com.galvitro.databinding.FragmentCameraClientModeBinding
import dagger.hilt.android.AndroidEntryPoint

/**
 * Client mode settings of the camera: leads to its access points and to its digest password.
 */
@AndroidEntryPoint
class CameraClientModeFragment : Fragment() {
    private var _binding: FragmentCameraClientModeBinding? = null
    /**
     * Throws IllegalStateException if read before onCreateView or after onDestroyView, when
     * _binding is null.
     */
    private val binding get() = checkNotNull(_binding)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCameraClientModeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.descriptionHeadText.text = getString(R.string.text_cl_explanatory_text1)
        binding.apLinear.setOnClickListener {
            findNavController().navigate(R.id.action_cameraClientModeFragment_to_cameraAccessPointFragment)
        }
        binding.digestLinear.setOnClickListener {
            findNavController().navigate(R.id.action_cameraClientModeFragment_to_cameraDigestFragment)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment, which can outlive its view, does not keep the
        // destroyed view hierarchy reachable.
        _binding = null
    }
}
