/*
 * Drives the share settings screen, which hosts a ShareCommonProcessFragment in a child container
 * and a THETA row whose status text shows the stored account name or an "off" string. Tapping the
 * row shows a logout dialog when an account name is stored, and otherwise navigates to sign-in.
 * Fragment results keyed "messagePositiveKey" clear the Twitter or Weibo share setting in the view
 * model, chosen by request code. The result keyed "logoutKey" deletes the stored authentication
 * and refreshes both the child fragment and this screen.
 */
package com.galvitro.ui.share

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.galvitro.R
import com.galvitro.databinding.FragmentShareSettingsBinding
import com.galvitro.di.repository.LocationRepository
import com.galvitro.di.repository.SharedRepository
import com.galvitro.di.repository.ToastRepository
import com.galvitro.ui.dialog.LogoutDialog
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class ShareSettingsFragment : Fragment() {

    companion object {
        /**
         * Request codes matched against the "requestCodeKey" int in a "messagePositiveKey" result
         * bundle.
         */
        private const val CODE_CONFIRM_TWITTER_SHARE_OFF_DIALOG = 1
        private const val CODE_CONFIRM_WEIBO_SHARE_OFF_DIALOG = 2
    }

    @Inject
    lateinit var locationRepository: LocationRepository

    @Inject
    lateinit var sharedRepository: SharedRepository

    @Inject
    lateinit var toastRepository: ToastRepository

    /**
     * Non-null only from onCreateView to onDestroyView, so the binding getter throws if called
     * outside that window.
     */
    private var _binding: FragmentShareSettingsBinding? = null
    private val binding get() = _binding!!

    private val viewModel: ShareViewModel by viewModels()

    private val args: ShareSettingsFragmentArgs by navArgs()

    /**
     * Copied from the navigation args in onCreate and reset in onStop, so they hold the passed
     * values only until the screen first stops.
     */
    private var withPersist = false
    private var oauthVerifier: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        withPersist = args.withPersist
        oauthVerifier = args.oauthVerifier
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentShareSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // commitNow attaches the child right away, and the logout listener later casts whatever
        // sits in generalContainer to ShareCommonProcessFragment. Each new view replaces the
        // previous child.
        childFragmentManager.beginTransaction()
            .replace(R.id.generalContainer, ShareCommonProcessFragment.newInstance(null, null, false, 0.0, 0.0, false))
            .commitNow()
        binding.thetaLinear.setOnClickListener {
            // An empty account name counts as signed out, the same test setView uses.
            if (sharedRepository.loadAccountName().isNotEmpty()) {
                LogoutDialog.newInstance().show(parentFragmentManager)
            } else {
                val name = getString(R.string.text_theta360)
                val direction = ShareSettingsFragmentDirections.actionSharingFragmentToSignInFragment(name)
                findNavController().navigate(direction)
            }
        }

        // The ktx helper registers on parentFragmentManager, tied to this fragment's lifecycle, so
        // results are delivered only while it is at least started.
        setFragmentResultListener("messagePositiveKey") { _, bundle ->
            when (bundle.getInt("requestCodeKey")) {
                CODE_CONFIRM_TWITTER_SHARE_OFF_DIALOG -> {
                    viewModel.clearTwitterShareSetting()
                }
                CODE_CONFIRM_WEIBO_SHARE_OFF_DIALOG -> {
                    viewModel.clearWeiboShareSetting()
                }
            }
        }

        setFragmentResultListener("logoutKey") { _, _ ->
            sharedRepository.deleteAuthenticationInfo()
            (childFragmentManager.findFragmentById(R.id.generalContainer) as ShareCommonProcessFragment).setView()
            setView()
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so returning from sign-in or a dialog refreshes the account status
        // and the Twitter and Weibo states.
        setView()
        viewModel.setTwitterState()
        viewModel.setWeiboState()
    }

    override fun onStop() {
        super.onStop()
        withPersist = false
        oauthVerifier = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * setText is given a String in both branches. An empty stored name falls back to the "share
     * status off" string.
     */
    private fun setView() {
        val name = sharedRepository.loadAccountName()
        if (name.isNotEmpty()) {
            binding.thetaStatusText.setText(name)
        } else {
            binding.thetaStatusText.setText(getString(R.string.text_share_status_off))
        }
    }
}
