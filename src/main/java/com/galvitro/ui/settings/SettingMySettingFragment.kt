/*
 * Shows the My Setting screen. It reads the capture mode once, wires the set, load and delete
 * buttons to the activity-scoped SettingsViewModel, and listens on mySettingLiveData for the
 * outcome. A Set or Delete result shows a toast, and every result re-reads the stored My Setting
 * to enable or disable the load button. The binding exists only between onCreateView and
 * onDestroyView.
 */
package com.galvitro.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.galvitro.R
import com.galvitro.common.event.EventObserver
import com.galvitro.common.results.MySettingResult
import com.galvitro.databinding.FragmentSettingMySettingBinding
import com.galvitro.di.repository.FirebaseRepository
import com.galvitro.di.repository.SharedRepository
import com.galvitro.di.repository.ToastRepository
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.ui.SettingsActivity
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * My Setting of the present capture mode: store the camera's present shooting settings as its My
 * Setting, load the stored one onto the camera, or delete it.
 */
@AndroidEntryPoint
class SettingMySettingFragment : Fragment() {
    private var _binding: FragmentSettingMySettingBinding? = null
    /**
     * checkNotNull throws IllegalStateException when this is used before onCreateView or after
     * onDestroyView.
     */
    private val binding get() = checkNotNull(_binding)

    /**
     * Scoped to the activity, so the same instance serves the other settings fragments hosted
     * there.
     */
    private val viewModel: SettingsViewModel by activityViewModels()

    @Inject
    lateinit var sharedRepository: SharedRepository

    @Inject
    lateinit var toastRepository: ToastRepository

    @Inject
    lateinit var firebaseRepository: FirebaseRepository

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSettingMySettingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireActivity() as SettingsActivity).supportActionBar?.title =
            getString(R.string.preference_my_setting)

        // Read once per view; all three buttons act on this mode until the view is created again.
        val captureMode = sharedRepository.loadCaptureMode()
        binding.infoMySettingText.text = getString(R.string.text_my_setting_info)
        // Shown only when ThetaObject.isSC2 or isSC2B is true.
        binding.infoMySettingSC2Text.visibility =
            if (ThetaObject.isSC2() || ThetaObject.isSC2B()) View.VISIBLE else View.GONE
        binding.resetMySettingText.text = getString(R.string.text_my_setting_reset_info)
        binding.getMySettingButton.isEnabled = sharedRepository.loadMySetting() != null

        binding.setMySettingButton.setOnClickListener {
            viewModel.setMySetting(captureMode)
        }
        binding.getMySettingButton.setOnClickListener {
            // saveMySetting is true, so the loaded setting is also stored in the app before the
            // camera applies it.
            viewModel.clickMySettingLoad(captureMode, saveMySetting = true)
        }
        binding.deleteMySettingButton.setOnClickListener {
            viewModel.deleteMySetting(captureMode)
        }

        viewModel.mySettingLiveData.observe(viewLifecycleOwner, EventObserver { result ->
            when (result) {
                is MySettingResult.Set -> toastRepository.showSetMySetting()
                is MySettingResult.Delete -> toastRepository.showDeleteMySetting()
                is MySettingResult.Get, is MySettingResult.Error -> Unit
            }
            // Runs for every result, including Error, so the button follows what is stored. The
            // null-safe access skips the update once the binding is cleared.
            _binding?.getMySettingButton?.isEnabled = sharedRepository.loadMySetting() != null
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so that the view hierarchy is not held after the view is destroyed.
        _binding = null
    }

    companion object {
        fun newInstance() = SettingMySettingFragment()
    }
}
