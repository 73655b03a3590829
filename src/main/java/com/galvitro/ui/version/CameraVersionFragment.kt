/*
 * Fills a read-only camera details screen once, in onViewCreated, from values returned by
 * ThetaObject. Model, firmware version, serial number and host address are copied straight into
 * text views. The WLAN MAC row is hidden entirely when ThetaObject reports no address. Nothing is
 * refreshed afterwards, so the screen shows the values that were present when the view was
 * created.
 */
package com.galvitro.ui.version

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.galvitro.databinding.FragmentCameraVersionBinding
import com.galvitro.thetalibrary.ThetaObject
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class CameraVersionFragment : Hilt_CameraVersionFragment() {
    private var _binding: FragmentCameraVersionBinding? = null

    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentCameraVersionBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A null model gives a null text, which leaves the field empty instead of failing.
        binding.modelText.text = ThetaObject.getModel()?.value
        binding.firmwareVersionText.text = ThetaObject.getFirmwareVersion()
        binding.serialNumberText.text = ThetaObject.getSerialNumber()
        binding.ipAddressText.text = ThetaObject.getHostAddress()
        val wlanMacAddress = ThetaObject.getWlanMacAddress()
        // A null address hides the whole row instead of showing an empty label.
        if (wlanMacAddress != null) {
            binding.wlanMacAddressText.text = wlanMacAddress
        } else {
            binding.wlanMacAddressLinear.visibility = View.GONE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
