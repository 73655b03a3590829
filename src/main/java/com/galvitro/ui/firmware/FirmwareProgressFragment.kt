/*
 * Shows firmware update progress as a chain of five images: server, arrow, smartphone, arrow and
 * camera. The drawable of each image changes with the FirmwareUpState passed to changeViewState.
 * The view binding exists only between onCreateView and onDestroyView. changeViewState must
 * therefore be called only while the view exists, because the binding accessor throws a
 * NullPointerException outside that window. The fragment keeps no state of its own, so the caller
 * must call changeViewState again after the view is recreated.
 */
package com.galvitro.ui.firmware

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.galvitro.R
import com.galvitro.databinding.FragmentFirmwareProgressBinding
import com.galvitro.thetalibrary.values.FirmwareUpState
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class FirmwareProgressFragment : Fragment() {
    private var _binding: FragmentFirmwareProgressBinding? = null
    /**
     * The non-null accessor throws if it is used before onCreateView or after onDestroyView.
     */
    private val binding: FragmentFirmwareProgressBinding
        get() = _binding!!

    companion object {
        fun newInstance(): FirmwareProgressFragment {
            return FirmwareProgressFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentFirmwareProgressBinding.inflate(
            inflater,
            container,
            false
        )
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The reference is cleared because the fragment can outlive its view, and holding the
        // binding would keep the destroyed views alive.
        _binding = null
    }

    /**
     * Each listed state sets all five images at once, so the result does not depend on the
     * previous state. Any state not listed falls to the empty else branch and leaves the images as
     * they were.
     */
    fun changeViewState(upType: FirmwareUpState) {
        when (upType) {
            FirmwareUpState.BEFORE_DL -> {
                binding.firmUpServer.setImageResource(R.drawable.ic_farmup_server_normal)
                binding.firmUpServerArrow.setImageResource(R.drawable.ic_base_farmup_arrow_normal)
                binding.firmUpSmartPhone.setImageResource(R.drawable.ic_tab_device_image_current)
                binding.firmUpSmartPhoneArrow.setImageResource(R.drawable.ic_base_farmup_arrow_normal)
                binding.firmUpCamera.setImageResource(R.drawable.ic_tab_camera_image_current)
            }
            // While downloading, the server, the first arrow and the smartphone are highlighted,
            // and the second arrow and the camera are shown disabled.
            FirmwareUpState.DOWNLOADING -> {
                binding.firmUpServer.setImageResource(R.drawable.ic_firmup_server_current)
                binding.firmUpServerArrow.setImageResource(R.drawable.ic_firmup_arrow_current)
                binding.firmUpSmartPhone.setImageResource(R.drawable.ic_firmup_smartphone_current)
                binding.firmUpSmartPhoneArrow.setImageResource(R.drawable.ic_firmup_arrow_disable)
                binding.firmUpCamera.setImageResource(R.drawable.ic_firmup_theta_disable)
            }
            // After download, only the smartphone stays current and every other image is disabled.
            FirmwareUpState.AFTER_DL -> {
                binding.firmUpServer.setImageResource(R.drawable.ic_firmup_server_disable)
                binding.firmUpServerArrow.setImageResource(R.drawable.ic_firmup_arrow_disable)
                binding.firmUpSmartPhone.setImageResource(R.drawable.ic_firmup_smartphone_current)
                binding.firmUpSmartPhoneArrow.setImageResource(R.drawable.ic_firmup_arrow_disable)
                binding.firmUpCamera.setImageResource(R.drawable.ic_firmup_theta_disable)
            }
            // While uploading, the server side returns to normal images, and the smartphone, the
            // second arrow and the camera are highlighted.
            FirmwareUpState.UPLOADING -> {
                binding.firmUpServer.setImageResource(R.drawable.ic_farmup_server_normal)
                binding.firmUpServerArrow.setImageResource(R.drawable.ic_base_farmup_arrow_normal)
                binding.firmUpSmartPhone.setImageResource(R.drawable.ic_firmup_smartphone_current)
                binding.firmUpSmartPhoneArrow.setImageResource(R.drawable.ic_firmup_arrow_current)
                binding.firmUpCamera.setImageResource(R.drawable.ic_firmup_theta_current)
            }
            // After upload, everything is normal except the camera, which stays in its current
            // image.
            FirmwareUpState.AFTER_UL -> {
                binding.firmUpServer.setImageResource(R.drawable.ic_farmup_server_normal)
                binding.firmUpServerArrow.setImageResource(R.drawable.ic_base_farmup_arrow_normal)
                binding.firmUpSmartPhone.setImageResource(R.drawable.ic_tab_device_image_current)
                binding.firmUpSmartPhoneArrow.setImageResource(R.drawable.ic_base_farmup_arrow_normal)
                binding.firmUpCamera.setImageResource(R.drawable.ic_firmup_theta_current)
            }
            else -> {
            }
        }
    }
}
