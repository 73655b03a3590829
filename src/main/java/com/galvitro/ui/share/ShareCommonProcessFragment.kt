/*
 * Shows Twitter and Weibo rows and runs their sign-in flows through ShareViewModel, then moves on
 * to other screens based on the results. A tap on a row either asks to turn off an existing share
 * setting (when the parent is ShareSettingsFragment) or starts a login. The view model's LiveData
 * results then open the Twitter authentication page, navigate to a Weibo web login screen, or
 * launch ShareActivity. The Twitter flow spans separate calls that share the oAuthAuthorization
 * and requestToken fields. A login first stores the request token here, and setTwitterState later
 * completes the flow with a verifier. The launch arguments from newInstance are passed unchanged
 * to whichever screen comes next.
 */
package com.galvitro.ui.share

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.skydoves.bundler.bundle
import com.galvitro.R
import com.galvitro.common.event.EventObserver
import com.galvitro.common.results.SnsLoginResult
import com.galvitro.common.results.Theta360LoginResult
import com.galvitro.databinding.FragmentShareCommonProcessBinding
import com.galvitro.db.entity.ThetaEntity
import com.galvitro.di.repository.ProgressRepository
import com.galvitro.di.repository.SharedRepository
import com.galvitro.di.repository.ToastRepository
import com.galvitro.thetalibrary.utils.LocationUtil
import com.galvitro.thetalibrary.values.Share
import com.galvitro.ui.ShareActivity
import com.galvitro.ui.dialog.MessageDialog
import com.galvitro.ui.dialog.ProgressSpinnerDialog
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import twitter4j.auth.OAuthAuthorization
import twitter4j.auth.RequestToken
import twitter4j.conf.ConfigurationContext

@AndroidEntryPoint
class ShareCommonProcessFragment : Hilt_ShareCommonProcessFragment() {

    /**
     * Argument keys double as intent and navigation bundle keys, so the receiving screens must
     * read the same strings.
     */
    companion object {
        private const val ARG_SHARE = "share"
        private const val ARG_THETA_ENTITY = "thetaEntity"
        private const val ARG_IS_DESIGNATED_COMPOSITION = "isDesignatedComposition"
        private const val ARG_YAW = "yaw"
        private const val ARG_PITCH = "pitch"
        private const val ARG_IS_NEED_LOGIN = "isNeedLogin"

        /**
         * Request codes are sent with the confirmation dialog and read back from "requestCodeKey"
         * in the messagePositiveKey listener to decide which share setting to clear.
         */
        private const val CODE_CONFIRM_TWITTER_SHARE_OFF_DIALOG = 1
        private const val CODE_CONFIRM_WEIBO_SHARE_OFF_DIALOG = 2
        private const val ARG_URL = "url"
        private const val CALL_BACK_URL_HOST = "twitter/main/"
        private const val CALL_BACK_PARAMETER = "?withPersist=true"

        /**
         * Packs every parameter into arguments; share and thetaEntity may be null, and the lazy
         * readers below fall back to false or 0.0 when arguments are absent.
         */
        fun newInstance(
            share: Share?,
            thetaEntity: ThetaEntity?,
            isDesignatedComposition: Boolean,
            yaw: Double,
            pitch: Double,
            isNeedLogin: Boolean
        ) =
            ShareCommonProcessFragment().apply {
                arguments = bundleOf(
                    ARG_SHARE to share,
                    ARG_THETA_ENTITY to thetaEntity,
                    ARG_IS_DESIGNATED_COMPOSITION to isDesignatedComposition,
                    ARG_YAW to yaw,
                    ARG_PITCH to pitch,
                    ARG_IS_NEED_LOGIN to isNeedLogin
                )
            }
    }

    private val viewModel by viewModels<ShareViewModel>()
    /**
     * Read through the bundler delegate; it stays null when no Share was passed, which turns off
     * the image extras in commonTheta360LoginResultProcess.
     */
    private val share: Share? by bundle<Share>(ARG_SHARE)
    /**
     * LazyThreadSafetyMode.NONE assumes these are first read on a single thread, such as the main
     * thread that runs lifecycle callbacks and click handlers.
     */
    private val thetaEntity: ThetaEntity? by lazy(LazyThreadSafetyMode.NONE) { arguments?.getParcelable(ARG_THETA_ENTITY) }
    private val isDesignatedComposition: Boolean by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getBoolean(
            ARG_IS_DESIGNATED_COMPOSITION
        ) ?: false
    }
    /**
     * Bundle.getDouble also returns 0.0 for a missing key, so a missing yaw or pitch and a null
     * bundle both give 0.0.
     */
    private val yaw: Double by lazy(LazyThreadSafetyMode.NONE) { arguments?.getDouble(ARG_YAW) ?: 0.0 }
    private val pitch: Double by lazy(LazyThreadSafetyMode.NONE) { arguments?.getDouble(ARG_PITCH) ?: 0.0 }
    private val isNeedLogin: Boolean by lazy(LazyThreadSafetyMode.NONE) { arguments?.getBoolean(ARG_IS_NEED_LOGIN) ?: false }

    @Inject
    lateinit var sharedRepository: SharedRepository

    @Inject
    lateinit var progressRepository: ProgressRepository

    @Inject
    lateinit var toastRepository: ToastRepository

    /**
     * One authorization object lives for the whole fragment, and its consumer key is set in
     * onCreate. The same instance must reach both loginTwitter and setTwitterState so the request
     * token and verifier match.
     */
    private val oAuthAuthorization = OAuthAuthorization(ConfigurationContext.getInstance())
    /**
     * Set only when a Twitter login returns a response. It stays null until then, and
     * setTwitterState relies on it being set.
     */
    private var requestToken: RequestToken? = null
    private var progressSpinnerDialog: ProgressSpinnerDialog? = null
    private var callBackUrl = ""
    /**
     * True only when a login started while the parent was ShareSignInFragment.
     * commonTheta360LoginResultProcess sets it back to false.
     */
    private var isNeedLoginTheta360 = false
    private var _binding: FragmentShareCommonProcessBinding? = null

    /**
     * Throws if used between onDestroyView and the next onCreateView.
     */
    private val binding get() = _binding!!

    private var isShareSettingsFragment: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The parent type is checked once here and decides both the row behaviour and how setView
        // fills the status texts.
        isShareSettingsFragment = parentFragment is ShareSettingsFragment
        oAuthAuthorization.setOAuthConsumer(
            requireContext().getString(R.string.twitter_consumer_key),
            requireContext().getString(R.string.twitter_consumer_secret)
        )
        // Built once with the app's scheme resource and passed to every Twitter login request.
        callBackUrl =
            "${requireContext().getString(R.string.scheme)}://${CALL_BACK_URL_HOST}${CALL_BACK_PARAMETER}"
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentShareCommonProcessBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setView()

        binding.twLinear.setOnClickListener {
            // In settings, an existing Twitter setting leads to a confirmation dialog to turn
            // sharing off, and no setting starts a login. Outside settings, a tap always starts a
            // login.
            if (isShareSettingsFragment) {
                sharedRepository.loadTwitterShareSetting()?.also {
                    MessageDialog.newInstance(
                        getString(R.string.text_choose_twitter_share_off),
                        CODE_CONFIRM_TWITTER_SHARE_OFF_DIALOG,
                        true
                    ).show(parentFragmentManager)
                } ?: run {
                    viewModel.loginTwitter(oAuthAuthorization, callBackUrl)
                }
            } else {
                viewModel.loginTwitter(oAuthAuthorization, callBackUrl)
            }
        }

        binding.wbLinear.setOnClickListener {
            // Same branching as the Twitter row, using the Weibo setting and the Weibo request
            // code.
            if (isShareSettingsFragment) {
                sharedRepository.loadWeiboShareSetting()?.also {
                    MessageDialog.newInstance(
                        getString(R.string.text_choose_weibo_share_off),
                        CODE_CONFIRM_WEIBO_SHARE_OFF_DIALOG,
                        true
                    ).show(parentFragmentManager)
                } ?: run {
                    viewModel.loginWeibo()
                }
            } else {
                viewModel.loginWeibo()
            }
        }

        viewModel.snsLoginLiveData.observe(viewLifecycleOwner, EventObserver {
            if (it is SnsLoginResult.Success) {
                // A success without a request token counts as a failed login and shows the same
                // toast as an error.
                it.response?.let { requestToken ->
                    this.requestToken = requestToken
                    isNeedLoginTheta360 = parentFragment is ShareSignInFragment
                    // Hands the authentication URL to whatever app handles ACTION_VIEW, normally a
                    // browser.
                    val i = Intent(Intent.ACTION_VIEW, Uri.parse(requestToken.authenticationURL))
                    startActivity(i)
                } ?: run {
                    toastRepository.showFailedLogin()
                }
            } else if (it is SnsLoginResult.WeiboSuccess) {
                it.token?.let { token ->
                    isNeedLoginTheta360 = parentFragment is ShareSignInFragment
                    // The next screen gets the token under "url". Under the isNeedLogin key it
                    // gets isNeedLoginTheta360, the sign-in-parent flag, instead of this
                    // fragment's own isNeedLogin argument.
                    findNavController().navigate(
                        R.id.action_signInFragment_to_weiboLoginWebFragment,
                        bundleOf(
                            "url" to token,
                            ARG_THETA_ENTITY to thetaEntity,
                            ARG_SHARE to share,
                            ARG_IS_DESIGNATED_COMPOSITION to isDesignatedComposition,
                            ARG_YAW to yaw,
                            ARG_PITCH to pitch,
                            ARG_IS_NEED_LOGIN to isNeedLoginTheta360
                        )
                    )
                } ?: run {
                    toastRepository.showFailedLogin()
                }
            } else if (it is SnsLoginResult.Error) {
                toastRepository.showFailedLogin()
            }
        })

        viewModel.twUserNameLiveData.observe(viewLifecycleOwner) {
            setTwStatusText(it)
        }

        // Once a Weibo user name arrives, the status text is updated and the back stack is popped
        // to leave the web login screen.
        viewModel.wbUserNameLiveData.observe(viewLifecycleOwner) {
            setWbStatusText(it)
            findNavController().popBackStack()
        }

        // Only a true result launches ShareActivity, with the "weibo" flag and the image
        // arguments; false does nothing.
        viewModel.wbSignInResultLiveData.observe(viewLifecycleOwner) {
            if (it) {
                val intent = Intent(context, ShareActivity::class.java)
                intent.putExtra("weibo", true)
                intent.putExtra("thetaEntity", thetaEntity)
                intent.putExtra("isDesignatedComposition", isDesignatedComposition)
                intent.putExtra("yaw", yaw)
                intent.putExtra("pitch", pitch)
                startActivity(intent)
            }
        }

        viewModel.progressSpinnerLiveData.observe(viewLifecycleOwner) {
            if (it) {
                // A new dialog is created for each true value and shown on the parent's fragment
                // manager; false dismisses whichever dialog was stored last.
                progressSpinnerDialog = ProgressSpinnerDialog.newInstance(
                    getString(R.string.text_connecting)
                )
                progressSpinnerDialog?.show(parentFragmentManager)
            } else {
                progressSpinnerDialog?.dismiss()
            }
        }

        viewModel.theta360LiveData.observe(viewLifecycleOwner, EventObserver {
            commonTheta360LoginResultProcess(it)
        })

        // The positive result of a confirmation dialog is routed by request code, and only codes 1
        // and 2 clear a setting.
        setFragmentResultListener("messagePositiveKey") { _, bundle ->
            val requestCode = bundle.getInt("requestCodeKey")
            if (requestCode == CODE_CONFIRM_TWITTER_SHARE_OFF_DIALOG) {
                viewModel.clearTwitterShareSetting()
            }

            if (requestCode == CODE_CONFIRM_WEIBO_SHARE_OFF_DIALOG) {
                viewModel.clearWeiboShareSetting()
            }
        }

        // On logout the stored authentication is removed and setView redraws the rows from the
        // now-empty settings.
        setFragmentResultListener("logoutKey") { _, _ ->
            sharedRepository.deleteAuthenticationInfo()
            setView()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dismissing here keeps a spinner from outliving the view that created it.
        progressSpinnerDialog?.dismiss()
        progressSpinnerDialog = null

        _binding = null
    }

    /**
     * Toggles both rows together with their titles; this needs a live binding.
     */
    fun changeViewEnabled(isEnabled: Boolean) {
        binding.twLinear.isEnabled = isEnabled
        binding.twTitleText.isEnabled = isEnabled
        binding.wbLinear.isEnabled = isEnabled
        binding.wbTitleText.isEnabled = isEnabled
    }

    fun commonTheta360LoginResultProcess(result: Theta360LoginResult) {
        // A success opens ShareActivity only when a Share was passed; without one, no activity
        // starts.
        if (result is Theta360LoginResult.Success) {
            share?.let {
                val intent = Intent(context, ShareActivity::class.java)
                intent.putExtra("thetaEntity", thetaEntity)
                intent.putExtra("isDesignatedComposition", isDesignatedComposition)
                intent.putExtra("yaw", yaw)
                intent.putExtra("pitch", pitch)
                startActivity(intent)
            }
        } else if (result is Theta360LoginResult.Error) {
            // An error always opens ShareActivity in account-creation mode with the SNS and access
            // token, and adds the image extras only when a Share exists.
            val intent = Intent(context, ShareActivity::class.java)
            intent.putExtra("createAccount", true)
            intent.putExtra("sns", result.sns)
            intent.putExtra("accessToken", result.accessToken)
            share?.let {
                intent.putExtra("thetaEntity", thetaEntity)
                intent.putExtra("isDesignatedComposition", isDesignatedComposition)
                intent.putExtra("yaw", yaw)
                intent.putExtra("pitch", pitch)
            }
            startActivity(intent)
        }
        // For every result type, the flag is reset and the back stack is popped up to and
        // including signInFragment.
        isNeedLoginTheta360 = false
        findNavController().popBackStack(R.id.signInFragment, true)
    }

    /**
     * Twitter visibility is set on every call so that a redraw after logout keeps it consistent
     * with the region check.
     */
    fun setView() {
        // Twitter is hidden in China
        if (LocationUtil.isChina()) {
            binding.twLinear.visibility = View.GONE
        } else {
            binding.twLinear.visibility = View.VISIBLE
        }

        if (isShareSettingsFragment) {
            // Twitter
            val twShareSetting = sharedRepository.loadTwitterShareSetting()
            setTwStatusText(twShareSetting?.screenName)

            // Weibo
            val wbShareSetting = sharedRepository.loadWeiboShareSetting()
            setWbStatusText(wbShareSetting?.screenName)

            // A row is disabled when its shared screen name equals the stored account name. For
            // example, account "abc" with Weibo screenName "abc" disables the Weibo row. Weibo
            // compares screenName, while Twitter compares name.
            binding.wbLinear.isEnabled = sharedRepository.loadAccountName() != wbShareSetting?.screenName
            binding.twLinear.isEnabled = sharedRepository.loadAccountName() != twShareSetting?.name
        } else {
            // Twitter
            binding.twStatusText.text = ""
            // Outside settings, the rows act as plain login buttons with no status.
            binding.twTitleText.text = getString(R.string.text_login_with_twitter)

            // Weibo
            binding.wbStatusText.text = ""
            binding.wbTitleText.text = getString(R.string.text_login_with_weibo)
        }
    }

    fun setTwitterState(verifier: String) {
        // Throws if no Twitter login has stored a request token yet. The flag passed here decides
        // the next step inside the view model.
        viewModel.setTwitterState(oAuthAuthorization, requestToken!!, verifier, isNeedLoginTheta360)
    }

    fun setWeiboState(code: String, isWeibo: Boolean) {
        // Passes this fragment's own isNeedLogin argument, not isNeedLoginTheta360.
        viewModel.setWeiboState(code, isNeedLogin, isWeibo)
    }

    private fun setTwStatusText(userName: String?) {
        // Null or empty shows the "off" text; otherwise a name such as alice is shown as @alice.
        if (userName.isNullOrEmpty()) {
            binding.twStatusText.text =
                getString(R.string.text_share_status_off)
        } else {
            binding.twStatusText.text = String.format("@%s", userName)
        }
    }

    private fun setWbStatusText(userName: String?) {
        if (userName.isNullOrEmpty()) {
            binding.wbStatusText.text =
                getString(R.string.text_share_status_off)
        } else {
            binding.wbStatusText.text = String.format("@%s", userName)
        }
    }
}
