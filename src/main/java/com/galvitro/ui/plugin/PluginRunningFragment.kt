/*
 * Shows the running-plugin screen and reacts to PluginViewModel LiveData. On each start it asks
 * the view model for the running state and the whitelist check. A false running state sends the
 * user to the camera settings screen. The whitelist result decides whether the web UI button
 * appears and what it opens. On API 29 and above it opens PluginActivity or a warning dialog. A
 * fragment result under "pluginWarningRequestKey" then opens the plugin URL or the Wi-Fi settings.
 * Below API 29 it opens the URL directly.
 */
package com.galvitro.ui.plugin

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.galvitro.R
import com.galvitro.common.event.EventObserver
import com.galvitro.databinding.FragmentPluginRunningBinding
import com.galvitro.di.repository.FirebaseRepository
import com.galvitro.di.repository.ProgressRepository
import com.galvitro.di.repository.UrlRepository
import com.galvitro.di.repository.WifiRepository
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.ui.PluginActivity
import com.galvitro.ui.dialog.PluginWarningDialog
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class PluginRunningFragment : Hilt_PluginRunningFragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView; binding throws if read outside that
     * window.
     */
    private var _binding: FragmentPluginRunningBinding? = null
    private val binding: FragmentPluginRunningBinding
        get() = _binding!!

    /**
     * The viewModels() delegate scopes this PluginViewModel to the fragment.
     */
    private val viewModel: PluginViewModel by viewModels()

    @Inject
    lateinit var progressRepository: ProgressRepository

    @Inject
    lateinit var firebaseRepository: FirebaseRepository

    @Inject
    lateinit var wifiRepository: WifiRepository

    @Inject
    lateinit var urlRepository: UrlRepository

    companion object {
        fun newInstance() = PluginRunningFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentPluginRunningBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.cameraVersionLinear.setOnClickListener {
            findNavController().navigate(R.id.cameraVersionFragment)
        }

        // The button stays hidden until a whitelist event confirms that
        // ThetaObject.isPluginWebServer() is true.
        binding.webViewButton.visibility = View.GONE

        // On a false running state, navigates to settings with the camera settings title and a
        // false flag.
        viewModel.pluginRunningLiveData.observe(viewLifecycleOwner, EventObserver {
            if (!it) {
                findNavController().navigate(
                    PluginRunningFragmentDirections.actionPlugRunningFragmentToSetting(
                        getString(R.string.text_title_settings_camera),
                        false
                    )
                )
            }
        })

        // Passes each spinner value to progressRepository together with parentFragmentManager.
        viewModel.progressSpinnerLiveData.observe(viewLifecycleOwner, {
            progressRepository.showProgressSpinnerDialog(parentFragmentManager, it)
        })

        // The click listener is reset on each event, so a click uses the showWarning value from
        // the latest check.
        viewModel.runningPluginWhiteListLiveData.observe(viewLifecycleOwner, EventObserver { showWarning ->
            if (ThetaObject.isPluginWebServer()) {
                binding.webViewButton.visibility = View.VISIBLE
                binding.webViewButton.setOnClickListener {
                    // API 29 and above go through PluginActivity or the warning dialog; older
                    // versions hand the plugin URL to an ACTION_VIEW intent.
                    if (Build.VERSION.SDK_INT >= 29) {
                        if (showWarning) {
                            val dialog = PluginWarningDialog.newInstance()
                            dialog.show(parentFragmentManager)
                        } else {
                            startActivity(
                                Intent(
                                    requireContext(),
                                    PluginActivity::class.java,
                                )
                            )
                        }
                    } else {
                        startActivity(
                            Intent(Intent.ACTION_VIEW, Uri.parse(urlRepository.pluginUrl))
                        )
                    }

                    // Logged on every click, whichever branch ran.
                    firebaseRepository.trackPluginOpenWebUI()
                }
            } else {
                binding.webViewButton.visibility = View.GONE
            }
        })

        // Registered here to receive the warning dialog flow's answer: true under "isPositiveKey"
        // opens the plugin URL, anything else opens the system Wi-Fi settings.
        setFragmentResultListener("pluginWarningRequestKey") { _, bundle ->
            if (bundle.getBoolean("isPositiveKey")) {
                startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse(urlRepository.pluginUrl))
                )
            } else {
                startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
            }
        }
    }

    /**
     * Queried on every start, so coming back to the screen refreshes the navigation check and the
     * button.
     */
    override fun onStart() {
        super.onStart()
        viewModel.getRunningState()
        viewModel.checkRunningPluginWhiteList()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The dialog was shown on parentFragmentManager, so it would remain after this view is
        // gone unless it is dismissed here.
        val dialog =
            parentFragmentManager.findFragmentByTag(PluginWarningDialog.TAG) as? PluginWarningDialog
        dialog?.dismiss()

        // Cleared last, so the views are released once nothing else needs them.
        _binding = null
    }
}
