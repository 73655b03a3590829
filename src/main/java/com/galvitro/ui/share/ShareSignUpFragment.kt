/*
 * Shows an account-creation screen for a chosen SNS, prefilling the account name from
 * SharedRepository for Facebook, Twitter or Weibo. The fragment shares ShareViewModel with its
 * host activity. The menu action hides the keyboard and calls signUp with the access token, the
 * typed name and the SNS. A successful SignUpResult then calls loginTheta360 with the same token
 * and SNS, and an error shows a toast. The text watcher writes the lateinit menuItem, so it relies
 * on onCreateOptionsMenu having run before the name text changes.
 */
package com.galvitro.ui.share

import android.content.ContentResolver
import android.net.wifi.WifiManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.activityViewModels
import com.skydoves.bundler.bundle
import com.skydoves.bundler.bundleNonNull
import com.skydoves.bundler.intentOf
import com.galvitro.R
import com.galvitro.common.event.EventObserver
import com.galvitro.common.results.SignUpResult
import com.galvitro.databinding.FragmentShareSignUpBinding
import com.galvitro.di.repository.ProgressRepository
import com.galvitro.di.repository.SharedRepository
import com.galvitro.di.repository.ToastRepository
import com.galvitro.thetalibrary.values.Sns
import com.galvitro.ui.dialog.CreateAccountDialog
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class ShareSignUpFragment : Hilt_ShareSignUpFragment() {

    companion object {
        const val ARG_SNS = "sns"
        const val ARG_ACCESS_TOKEN = "accessToken"
        const val ARG_THETA_ENTITY = "thetaEntity"

        /**
         * The argument keys here must match the ones read by the sns and accessToken delegates
         * below.
         */
        fun newInstance(
            sns: Sns,
            accessToken: String?,
        ): ShareSignUpFragment {
            return ShareSignUpFragment().apply {
                arguments = intentOf {
                    +(ARG_SNS to sns)
                    +(ARG_ACCESS_TOKEN to accessToken)
                }.extras
            }
        }
    }

    @Inject
    lateinit var contentResolver: ContentResolver

    @Inject
    lateinit var progressRepository: ProgressRepository

    @Inject
    lateinit var toastRepository: ToastRepository

    @Inject
    lateinit var sharedRepository: SharedRepository

    @Inject
    lateinit var inputMethodManager: InputMethodManager

    @Inject
    lateinit var wifiManager: WifiManager

    private var _binding: FragmentShareSignUpBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * because _binding is null.
     */
    private val binding get() = _binding!!

    /**
     * Scoped to the activity, so sign-up and progress state outlive this fragment's view and are
     * shared with other fragments of that activity.
     */
    private val viewModel: ShareViewModel by activityViewModels()

    private lateinit var menuItem: MenuItem

    /**
     * sns must be present in the arguments, while accessToken falls back to an empty string when
     * its key is absent.
     */
    private val sns: Sns by bundleNonNull(ARG_SNS)
    private val accessToken: String by bundle(ARG_ACCESS_TOKEN, "")

    // The create-account action is only enabled while an account name is entered.
    private val textWatcher = object : TextWatcher {
        // Here s is the old text, so afterTextChanged sets the final state. For example, deleting
        // the only character first enables the item from the one-character old text, then disables
        // it on the empty new text.
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            menuItem.isEnabled = s.toString().isNotEmpty()
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            menuItem.isEnabled = s.toString().isNotEmpty()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        _binding = FragmentShareSignUpBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireActivity().title = getString(R.string.text_create_account)
        setHasOptionsMenu(true)

        // For any other Sns value the field is left empty and the user types a name.
        when (sns) {
            Sns.FACEBOOK -> binding.accountNameEdit.setText(sharedRepository.loadFacebookUserName())
            Sns.TWITTER -> binding.accountNameEdit.setText(sharedRepository.loadTwitterShareSetting()!!.name)
            Sns.WEIBO -> binding.accountNameEdit.setText(sharedRepository.loadWeiboShareSetting()!!.screenName)
            else -> {
            }
        }

        val accountCreateDialog = CreateAccountDialog.newInstance()
        accountCreateDialog.show(parentFragmentManager)

        // The listener is added after the prefill, so setText above does not run the watcher
        // before the menu item may exist.
        binding.accountNameEdit.addTextChangedListener(textWatcher)

        viewModel.signUpLiveData.observe(
            viewLifecycleOwner,
            EventObserver { result ->
                if (result is SignUpResult.Success) {
                    // The login reuses the same token and SNS that were passed to signUp.
                    viewModel.loginTheta360(accessToken, sns)
                } else if (result is SignUpResult.Error) {
                    toastRepository.showFailedToSignUp()
                }
            }
        )

        // Tied to viewLifecycleOwner, so spinner updates stop once the view is destroyed.
        viewModel.progressSpinnerLiveData.observe(viewLifecycleOwner) {
            progressRepository.showProgressSpinnerDialog(parentFragmentManager, it)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        inflater.inflate(R.menu.menu_share_sign_up, menu)
        menu.findItem(R.id.action_create_account)?.let {
            menuItem = it
            it.setOnMenuItemClickListener {
                // The keyboard is hidden before submitting, and returning true marks the click as
                // handled.
                inputMethodManager.hideSoftInputFromWindow(requireView().windowToken, 0)
                viewModel.signUp(
                    accessToken,
                    binding.accountNameEdit.text.toString(),
                    sns
                )
                true
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment does not keep the destroyed view hierarchy alive.
        _binding = null
    }
}
