/*
 * Shows the sign-in step of the share flow. It embeds a ShareCommonProcessFragment in
 * generalContainer, built from this fragment's arguments, and shows a terms-of-use agreement text
 * with tappable links. The agreement checkbox enables or disables both the Facebook login row and
 * the child fragment's controls through changeViewEnabled. Facebook login runs through
 * ShareViewModel, whose Theta360 login results are forwarded to the child and whose progress flag
 * shows or hides a spinner dialog. The child must be in place before changeViewEnabled or the
 * login observer runs, because both cast the container's fragment directly.
 */
package com.galvitro.ui.share

import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.viewModels
import com.facebook.CallbackManager
import com.galvitro.R
import com.galvitro.common.event.EventObserver
import com.galvitro.databinding.FragmentShareSignInBinding
import com.galvitro.db.entity.ThetaEntity
import com.galvitro.di.repository.SharedRepository
import com.galvitro.di.repository.ToastRepository
import com.galvitro.di.repository.UrlRepository
import com.galvitro.thetalibrary.utils.LocationUtil
import com.galvitro.thetalibrary.values.Share
import com.galvitro.ui.dialog.ProgressSpinnerDialog
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class ShareSignInFragment : Hilt_ShareSignInFragment() {

    companion object {

        /**
         * Argument keys read by the lazy properties below.
         */
        const val ARG_THETA_ENTITY_KEY = "thetaEntity"
        const val ARG_SHARE_KEY = "share"
        const val ARG_IS_DESIGNATED_COMPOSITION = "isDesignatedComposition"
        const val ARG_YAW = "yaw"
        const val ARG_PITCH = "pitch"

        const val URL = "url"
        const val TITLE = "title"
    }

    @Inject
    lateinit var toastRepository: ToastRepository

    @Inject
    lateinit var sharedRepository: SharedRepository

    @Inject
    lateinit var callbackManager: CallbackManager

    @Inject
    lateinit var urlRepository: UrlRepository

    private val viewModel by viewModels<ShareViewModel>()

    private val thetaEntity: ThetaEntity? by lazy {
        // Wrapping the arguments in an Intent allows the typed extra getters to be used; if the
        // key is absent, the entity is null.
        Intent().replaceExtras(arguments).getParcelableExtra(ARG_THETA_ENTITY_KEY)
    }

    private val share: Share? by lazy {
        // The safe cast yields null rather than throwing when the stored value is not a Share.
        Intent().replaceExtras(arguments).getSerializableExtra(ARG_SHARE_KEY) as? Share
    }

    private val isDesignatedComposition: Boolean by lazy {
        // Falls back to false when the argument is absent, as yaw and pitch fall back to 0.0.
        Intent().replaceExtras(arguments).getBooleanExtra(ARG_IS_DESIGNATED_COMPOSITION, false)
    }

    private val yaw: Double by lazy {
        Intent().replaceExtras(arguments).getDoubleExtra(ARG_YAW, 0.0)
    }

    private val pitch: Double by lazy {
        Intent().replaceExtras(arguments).getDoubleExtra(ARG_PITCH, 0.0)
    }

    private var progressSpinnerDialog: ProgressSpinnerDialog? = null

    private var _binding: FragmentShareSignInBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentShareSignInBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // commitNow attaches the child synchronously, so the lookups by container id in onStart
        // and in the login observer find it; isNeedLogin is passed as false.
        childFragmentManager.beginTransaction()
            .replace(
                R.id.generalContainer,
                ShareCommonProcessFragment.newInstance(
                    share = share,
                    thetaEntity = thetaEntity,
                    isDesignatedComposition = isDesignatedComposition,
                    yaw = yaw,
                    pitch = pitch,
                    isNeedLogin = false
                )
            ).commitNow()

        val url = urlRepository.termsOfUseUrl
        // The terms URL is inserted into the HTML string resource, and the parsed result turns it
        // into a link span.
        binding.agreementText.text = HtmlCompat.fromHtml(
            getString(R.string.text_agreement, url),
            HtmlCompat.FROM_HTML_MODE_COMPACT
        )
        binding.agreementText.setLinkTextColor(
            ResourcesCompat.getColor(
                binding.agreementText.resources,
                R.color.colorPrimary,
                null
            )
        )
        // Without this movement method, taps on the link spans would not open them.
        binding.agreementText.movementMethod = LinkMovementMethod.getInstance()

        // Facebook Login
        binding.fbLinear.setOnClickListener {
            viewModel.loginFacebook(this@ShareSignInFragment)
        }

        binding.agreementCheck.setOnCheckedChangeListener { _, isChecked ->
            changeViewEnabled(isChecked)
        }

        // Theta360のログイン結果
        viewModel.theta360LiveData.observe(viewLifecycleOwner, EventObserver { result ->
            val frg =
                childFragmentManager.findFragmentById(R.id.generalContainer) as ShareCommonProcessFragment
            // Assumes generalContainer still holds a ShareCommonProcessFragment; any other
            // fragment there makes the cast throw.
            frg.commonTheta360LoginResultProcess(result)
        })

        // ProgressBar
        viewModel.progressSpinnerLiveData.observe(viewLifecycleOwner) {
            // True creates a new dialog and shows it on the parent fragment manager; false
            // dismisses only the most recently stored one.
            if (it){
                progressSpinnerDialog = ProgressSpinnerDialog.newInstance(getString(R.string.text_connecting))
                progressSpinnerDialog?.show(parentFragmentManager)
            } else {
                progressSpinnerDialog?.dismiss()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Hands the result to the Facebook CallbackManager so the login callback registered with
        // it receives the outcome.
        callbackManager.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onStart() {
        super.onStart()
        // Re-applies the enabled state from the checkbox's current value each time the fragment
        // starts, so the controls match it after a restore.
        changeViewEnabled(binding.agreementCheck.isChecked)
        changeViewVisible()
    }

    override fun onPause() {
        super.onPause()
        // Dismisses and drops the dialog so it does not stay on screen while the fragment is
        // paused.
        progressSpinnerDialog?.dismiss()
        progressSpinnerDialog = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the binding so the destroyed view hierarchy is no longer referenced.
        _binding = null
    }

    private fun changeViewVisible() {
        // 中国の場合 Facebookログインは非表示です
        binding.fbLinear.visibility = if (LocationUtil.isChina().not()) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Unchecking the box passes false, which disables the Facebook row, its title, and the child's
     * controls together.
     */
    private fun changeViewEnabled(isEnabled: Boolean) {
        binding.fbLinear.isEnabled = isEnabled
        binding.fbTitleText.isEnabled = isEnabled

        val frg =
            childFragmentManager.findFragmentById(R.id.generalContainer) as ShareCommonProcessFragment
        frg.changeViewEnabled(isEnabled)
    }
}
