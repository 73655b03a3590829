/*
 * Copies a photo into app-private storage and lets the user write a comment with optional hash
 * tags, pick Twitter, Weibo and WeChat targets, and start a post. onCreate reads the photo's XMP,
 * writes the copy that will be posted, and asks the view model for a thumbnail. onViewCreated
 * restores every switch from saved settings, wires the SNS login flows, and listens for post,
 * dialog and WeChat results. The options menu's post item assembles the final text and opens
 * PostDialog. setTwitterState finishes a Twitter login begun here and needs the request token that
 * the login result stored.
 */
package com.galvitro.ui.share

import android.content.ContentResolver
import android.content.Context.MODE_PRIVATE
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.core.net.toUri
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.skydoves.bundler.bundle
import com.skydoves.bundler.bundleNonNull
import com.skydoves.bundler.intentOf
import com.galvitro.R
import com.galvitro.common.event.EventObserver
import com.galvitro.common.results.SnsLoginResult
import com.galvitro.common.utils.WxShareUtil
import com.galvitro.databinding.FragmentShareImageBinding
import com.galvitro.db.entity.ThetaEntity
import com.galvitro.di.repository.FirebaseRepository
import com.galvitro.di.repository.PhotoRepository
import com.galvitro.di.repository.ShareRepository
import com.galvitro.di.repository.SharedRepository
import com.galvitro.di.repository.ToastRepository
import com.galvitro.di.repository.UrlRepository
import com.galvitro.exiflibrary.objects.Xmp
import com.galvitro.exiflibrary.utils.XmpUtil
import com.galvitro.thetalibrary.objects.WechatItem
import com.galvitro.thetalibrary.utils.LocationUtil
import com.galvitro.thetalibrary.values.PostErrors
import com.galvitro.thetalibrary.values.Share
import com.galvitro.ui.MainActivity
import com.galvitro.ui.dialog.MessageDialog
import com.galvitro.ui.dialog.PostDialog
import com.galvitro.ui.dialog.PostFailedDialog

import dagger.hilt.android.AndroidEntryPoint

import java.io.File

import javax.inject.Inject

import kotlin.io.copyTo
import kotlin.io.use
import kotlin.text.removeSurrounding

import timber.log.Timber

import twitter4j.auth.OAuthAuthorization
import twitter4j.auth.RequestToken
import twitter4j.conf.ConfigurationContext

@AndroidEntryPoint
class ShareImageFragment : Hilt_ShareImageFragment() {
    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private var _binding: FragmentShareImageBinding? = null

    @Inject
    lateinit var contentResolver: ContentResolver

    @Inject
    lateinit var firebaseRepository: FirebaseRepository

    @Inject
    lateinit var inputMethodManager: InputMethodManager

    @Inject
    lateinit var photoRepository: PhotoRepository

    @Inject
    lateinit var shareRepository: ShareRepository

    @Inject
    lateinit var sharedRepository: SharedRepository

    @Inject
    lateinit var toastRepository: ToastRepository

    @Inject
    lateinit var urlRepository: UrlRepository

    @Inject
    lateinit var wifiManager: WifiManager

    private val viewModel: com.galvitro.ui.share.ShareViewModel by viewModels()

    /**
     * Throws outside the view lifecycle, so every listener and watcher that touches it must only
     * run while the view exists.
     */
    private val binding get() = _binding!!

    /**
     * The arguments are read lazily from the fragment's arguments bundle; thetaEntity must be
     * present, while the others fall back to their defaults, and share is null when absent.
     */
    private val thetaEntity: ThetaEntity by bundleNonNull(ARG_THETA_ENTITY)
    private val isDesignatedComposition: Boolean by bundle(ARG_IS_DESIGNATED_COMPOSITION, false)
    private val yaw: Double by bundle(ARG_YAW, 0.0)
    private val pitch: Double by bundle(ARG_PITCH, 0.0)
    private val share: Share? by bundle(ARG_SHARE)
    private val isWeibo: Boolean by bundle(ARG_WEIBO, false)

    /**
     * Assigned in onCreateOptionsMenu; textWatcher reads it, so the menu must exist before the
     * comment text changes.
     */
    private lateinit var menuItem: MenuItem
    /**
     * Set by a successful post result or by a WeChat result, and read when the user confirms the
     * browser dialog.
     */
    private lateinit var sphereUri: String
    private lateinit var shareFile: File
    /**
     * If openInputStream returns null, the use block is skipped and this stays uninitialised, so
     * the designated-composition branch would then throw on access.
     */
    private lateinit var xmp: Xmp
    private lateinit var comments: String
    /**
     * Filled by a Twitter login result and consumed by setTwitterState.
     */
    private var requestToken: RequestToken? = null

    /**
     * One authorization per fragment: the consumer is set in onCreate, and the same object is
     * reused for login and for the token exchange.
     */
    private val oAuthAuthorization = OAuthAuthorization(ConfigurationContext.getInstance())
    private var callBackUrl: String = ""

    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // Posting is allowed only while the text fits the budget left after the tags; with
            // both tags on and tag texts of 9 and 5 characters the budget is 256-16=240, so 241
            // characters disable the item.
            menuItem.isEnabled = s.toString().length <= COMMENT_MAX_COUNT - countHashTagLength()
            setTextCount()
        }

        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        oAuthAuthorization.setOAuthConsumer(
            requireContext().getString(R.string.twitter_consumer_key),
            requireContext().getString(R.string.twitter_consumer_secret)
        )
        callBackUrl = requireContext().getString(R.string.scheme) + "://" + CALL_BACK_URL_HOST + CALL_BACK_PARAMETER

        // fileUri and appFileName must be non-null. Any exception inside, including a null result
        // from getXmp, falls back to an empty Xmp.
        contentResolver.openInputStream(thetaEntity.fileUri!!.toUri())?.use { inputStream ->
            try {
                xmp = XmpUtil.getXmp(inputStream, thetaEntity.appFileName!!)!!
                requireActivity().invalidateOptionsMenu()
            } catch (e: Exception) {
                Timber.e(e)
                xmp = Xmp()
            }
        }

        // For a designated composition, yaw and pitch become the initial view in the XMP, which is
        // then written into the copy.
        if (isDesignatedComposition) {
            xmp.initialHeadDegrees = yaw
            xmp.initialPitchDegrees = pitch
            // The first stream was closed by use, so the source is opened again.
            contentResolver.openInputStream(thetaEntity.fileUri!!.toUri())?.use { inputStream ->
                val destinationText =
                    XmpUtil.decodeToString(xmp, "2.9.1")
                val outputStream = requireContext().openFileOutput(DESIGNATED_COMPOSITION_FILE_NAME, MODE_PRIVATE)
                // Streams the original image into the private file while replacing its XMP with
                // destinationText.
                XmpUtil.updateXmp(inputStream, outputStream, destinationText)
            }
            // Resolves to the file just written in the app's private files directory; PostDialog
            // later receives it.
            shareFile = requireContext().getFileStreamPath(DESIGNATED_COMPOSITION_FILE_NAME)
        } else {
            contentResolver.openInputStream(thetaEntity.fileUri!!.toUri())?.use { inputStream ->
                val outputStream = requireContext().openFileOutput(
                    NOT_DESIGNATED_COMPOSITION_FILE_NAME,
                    MODE_PRIVATE
                )
                // Without a designated composition, the bytes are copied unchanged.
                inputStream.copyTo(outputStream)
            }
            shareFile = requireContext().getFileStreamPath(NOT_DESIGNATED_COMPOSITION_FILE_NAME)
        }

        // The result is announced through thumbnailLiveData, whose observer loads "thumbnail.jpg".
        viewModel.createThumbnail(thetaEntity, yaw.toFloat(), pitch.toFloat())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentShareImageBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireActivity().setTitle(getString(R.string.text_title_activity_share))
        // Needed so that onCreateOptionsMenu is called and menuItem gets set.
        setHasOptionsMenu(true)

        // The checked state is restored before the listener is attached, so restoring does not
        // write it back; later toggles persist it, show or hide the tag, and recount.
        binding.hashTagSwitch.apply {
            isChecked = sharedRepository.loadHashTagSwitch()
            setOnCheckedChangeListener { _, isChecked ->
                sharedRepository.saveHashTagSwitch(isChecked)
                binding.hashTagText.visibility = if (isChecked) VISIBLE else GONE
                setTextCount()
                setPostTextEditFilter()
            }
        }

        // The Twitter row is hidden whenever LocationUtil.isChina() is true.
        if (LocationUtil.isChina()) binding.twLinear.visibility = GONE

        binding.localHashTagText.text = shareRepository.getHashTag()
        // An empty local hash tag hides its row and forces the switch off with no listener
        // attached, so the forced value is not saved and countHashTagLength adds nothing for it.
        binding.localHashTagSwitch.apply {
            text = shareRepository.getHashTag()
            if (text.isNotEmpty()) {
                isChecked = sharedRepository.loadLocalHashTagSwitch()
                setOnCheckedChangeListener { _, isChecked ->
                    sharedRepository.saveLocalHashTagSwitch(isChecked)
                    binding.localHashTagText.visibility = if (isChecked) VISIBLE else GONE
                    setTextCount()
                    setPostTextEditFilter()
                }
            } else {
                binding.localHashTagLinear.visibility = GONE
                isChecked = false
            }
        }

        binding.twSwitch.apply {
            // Here the listener is attached before the restore, so restoring the value also writes
            // it back through saveIsPostTwitter.
            if (sharedRepository.loadTwitterShareSetting() != null) {
                setOnCheckedChangeListener { _, isChecked ->
                    sharedRepository.saveIsPostTwitter(isChecked)
                }
                isChecked = sharedRepository.loadIsPostTwitter()
            } else {
                // With no saved Twitter setting the switch cannot toggle: every touch is consumed,
                // and lifting the finger starts the OAuth login instead.
                isClickable = false
                setOnTouchListener { _, event ->
                    when (event.actionMasked) {
                        MotionEvent.ACTION_UP ->
                            viewModel.loginTwitter(oAuthAuthorization, callBackUrl)
                    }
                    true
                }
            }
        }

        // The cases are checked in this order. A return from Weibo login (isWeibo) turns posting
        // on and saves it, because the listener is set first. A stored setting with an unexpired
        // token is restored. Otherwise, touching starts the Weibo login.
        binding.wbSwitch.apply {
            when {
                isWeibo -> {
                    setOnCheckedChangeListener { _, isChecked ->
                        sharedRepository.saveIsPostWeibo(isChecked)
                    }
                    isChecked = true
                    isClickable = true
                    setOnTouchListener(null)
                }
                sharedRepository.loadWeiboShareSetting() != null &&
                        !sharedRepository.loadIsWeiboTokenExpired() -> {
                    setOnCheckedChangeListener { _, isChecked ->
                        sharedRepository.saveIsPostWeibo(isChecked)
                    }
                    isChecked = sharedRepository.loadIsPostWeibo()
                }
                else -> {
                    isClickable = false
                    setOnTouchListener { _, event ->
                        when (event.actionMasked) {
                            MotionEvent.ACTION_UP ->
                                viewModel.loginWeibo()
                        }
                        true
                    }
                }
            }
        }

        binding.wcSwitch.apply {
            // Without a usable WeChat app, every touch is consumed and only shows a toast, so the
            // switch never changes.
            if (!WxShareUtil.isWxAppInstalledAndSupported(requireContext())) {
                setOnTouchListener { _, event ->
                    when (event.actionMasked) {
                        MotionEvent.ACTION_UP ->
                            toastRepository.showWechatInvalid()
                    }
                    true
                }
            } else {
                setOnCheckedChangeListener { _, isChecked ->
                    sharedRepository.saveIsPostWechat(isChecked)
                }
                isChecked = sharedRepository.loadIsPostWechat()
            }
        }

        // Attached after the switches are restored, so the restored tag state already counts on
        // the first edit.
        binding.postEdit.addTextChangedListener(textWatcher)

        // Each thumbnail event reloads the file from disk.
        viewModel.thumbnailLiveData.observe(viewLifecycleOwner, EventObserver {
            Glide
                .with(requireContext())
                .asBitmap()
                .load(requireContext().getFileStreamPath("thumbnail.jpg"))
                .centerCrop()
                .apply {
                    // A circle crop is requested unless the composition is designated and the
                    // entity's camera file name is not "dummyThetaEntityShare".
                    if (isDesignatedComposition && thetaEntity.cameraFileName != "dummyThetaEntityShare") {
                        this
                    } else {
                        circleCrop()
                    }
                }
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .priority(Priority.IMMEDIATE)
                .into(binding.imageView)
        })

        // A Twitter success with a token stores requestToken and opens its authentication URL in a
        // browser, while a null token or an Error shows the login-failed toast.
        viewModel.snsLoginLiveData.observe(viewLifecycleOwner, EventObserver {
            if (it is SnsLoginResult.Success) {
                if (it.response != null) {
                    requestToken = it.response
                    val uri = requestToken!!.authenticationURL.toUri()
                    startActivity(Intent(Intent.ACTION_VIEW).apply { data = uri })
                } else {
                    toastRepository.showFailedLogin()
                }
            } else if (it is SnsLoginResult.WeiboSuccess) {
                if (it.token != null) {
                    // A Weibo success relaunches MainActivity with every argument this fragment
                    // received, plus ARG_WEIBO set to true and the token with "&state=isWeibo"
                    // appended, e.g. "abc" becomes "abc&state=isWeibo".
                    startActivity(
                        Intent(requireContext(), MainActivity::class.java).apply {
                            putExtra(ARG_WEIBO, true)
                            putExtra(ARG_URL, "${it.token}&state=isWeibo")
                            putExtra(ARG_THETA_ENTITY, thetaEntity)
                            putExtra(ARG_SHARE, share)
                            putExtra(ARG_IS_DESIGNATED_COMPOSITION, isDesignatedComposition)
                            putExtra(ARG_YAW, yaw)
                            putExtra(ARG_PITCH, pitch)
                        }
                    )
                } else {
                    toastRepository.showFailedLogin()
                }
            } else if (it is SnsLoginResult.Error) {
                toastRepository.showFailedLogin()
            }
        })

        // Called after the switches are restored, because it reads their checked states.
        setView()

        // Cancel is checked before success, so a bundle with both set only stops the share.
        setFragmentResultListener("postRequestKey") { _, bundle ->
            when {
                bundle.getBoolean("cancelPostKey") -> viewModel.stopShare()
                bundle.getBoolean("successPostKey") -> {
                    // Required on success; a missing value throws.
                    sphereUri = bundle.getString("sphereUriKey")!!

                    sharedRepository.saveReviewCountShare()

                    // When WeChat posting is on, the completion dialog is not shown here.
                    if (!sharedRepository.loadIsPostWechat()) {
                        val text = getString(R.string.text_post_complete)
                        MessageDialog.newInstance(text, CODE_CONFIRM_CHECK_WITH_BROWSER, true).show(parentFragmentManager)
                    }
                }
                else ->
                    when (val errorMessage = bundle.getString("errorPostKey")) {
                        // Twitter and Weibo failures pass true to PostFailedDialog; any other or
                        // missing error passes false.
                        PostErrors.POST_TWITTER_ERROR.value ->  {
                            val text = getString(R.string.text_failed_to_tweet)
                            PostFailedDialog.newInstance(text, true).show(parentFragmentManager)
                        }
                        PostErrors.POST_WEIBO_ERROR.value ->  {
                            val text = getString(R.string.text_failed_to_weibo)
                            PostFailedDialog.newInstance(text, true).show(parentFragmentManager)
                        }
                        else -> {
                            val text = getString(R.string.text_failed_to_post)
                            PostFailedDialog.newInstance(text, false).show(parentFragmentManager)
                        }
                    }
            }
        }
        // The request code keeps results from other message dialogs that share this key from
        // acting; only the completion dialog opens the posted page with UTM parameters and then
        // closes the activity.
        setFragmentResultListener("messagePositiveKey") { _, bundle ->
            when (bundle.getInt("requestCodeKey")) {
                CODE_CONFIRM_CHECK_WITH_BROWSER -> {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            urlRepository.makeUrlWithUtmParameter(sphereUri).toUri()
                        )
                    )
                    requireActivity().finish()
                }
            }
        }
        // Declining the completion dialog just closes the activity.
        setFragmentResultListener("messageNegativeKey") { _, bundle ->
            when (bundle.getInt("requestCodeKey")) {
                CODE_CONFIRM_CHECK_WITH_BROWSER -> {
                    requireActivity().finish()
                }
            }
        }

        // Every extra is required. The component's class name "wechat" selects false as
        // shareToWx's last argument, and any other name selects true. Both calls attach the same
        // thumbnail, and trackWechat receives shareToWx's return value.
        setFragmentResultListener("wechatKey") { _, bundle ->
            val wechatItem = bundle.getParcelable<WechatItem>("wechatItemKey")!!
            sphereUri = bundle.getString("wechatSphereUrlKey")!!
            comments = bundle.getString("wechatNoteKey")!!
            firebaseRepository.trackWechat(
                if (wechatItem.componentName.className == "wechat") {
                    WxShareUtil.shareToWx(
                        requireContext(),
                        sphereUri,
                        comments,
                        requireContext().getFileStreamPath("thumbnail.jpg").absolutePath,
                        false
                    )
                } else {
                    WxShareUtil.shareToWx(
                        requireContext(),
                        sphereUri,
                        comments,
                        requireContext().getFileStreamPath("thumbnail.jpg").absolutePath,
                        true
                    )
                }
            )
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_share_image, menu)
        // If the menu lacks this item, menuItem stays uninitialised.
        menu.findItem(R.id.action_post_image)?.let {
            menuItem = it
            menuItem.setOnMenuItemClickListener {
                // The keyboard is hidden before the dialog opens.
                inputMethodManager.hideSoftInputFromWindow(requireView().windowToken, 0)
                val comment = binding.postEdit.text.toString()
                // The general tag gets a leading separator only when there is comment text: "Nice"
                // with "#a" gives " #a", while an empty comment gives "#a".
                val hashTag =
                    if (binding.hashTagSwitch.isChecked) {
                        if (comment.isEmpty()) {
                            binding.hashTagText.text.toString()
                        } else {
                            String.format(SEPARATOR + "%s", binding.hashTagText.text.toString())
                        }
                    } else {
                        ""
                    }
                // when enabled, this already contains the hash tag in front of the local one
                val localHashTag =
                    if (binding.localHashTagSwitch.isChecked) {
                        if (comment.isEmpty()) {
                            if (hashTag.isEmpty()) {
                                binding.localHashTagText.text.toString()
                            } else {
                                String.format(
                                    hashTag + SEPARATOR + "%s",
                                    binding.localHashTagText.text.toString()
                                )
                            }
                        } else {
                            // Continuing the example with local tag "#b", this gives " #a #b", and
                            // with an empty comment "#a #b"; with only the local tag on and an
                            // empty comment, the result is "#b".
                            String.format(
                                hashTag + SEPARATOR + "%s",
                                binding.localHashTagText.text.toString()
                            )
                        }
                    } else {
                        ""
                    }
                // Only one tag string is appended, because localHashTag already includes hashTag
                // when both are on; "Nice" then becomes "Nice #a #b".
                var finalComment = comment
                if (localHashTag.isNotEmpty()) finalComment += localHashTag
                else if (hashTag.isNotEmpty()) finalComment += hashTag
                // The targets are read from the switches at tap time, not from saved settings.
                val isPostTwitter = binding.twSwitch.isChecked
                val isPostWeibo = binding.wbSwitch.isChecked
                val isPostWechat = binding.wcSwitch.isChecked

                // The dialog's outcome comes back through the "postRequestKey" listener.
                val dialog =
                    PostDialog.newInstance(
                        isPostTwitter,
                        isPostWeibo,
                        isPostWechat,
                        finalComment,
                        shareFile
                    )
                dialog.show(parentFragmentManager)
                // Returning true consumes the click.
                true
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Any binding access after this throws until the view is created again.
        _binding = null
    }

    /**
     * Expects the OAuth verifier from the Twitter callback and the requestToken stored earlier by
     * this same instance. The listener is set before checking, so true is saved, and the login
     * touch handler is removed.
     */
    fun setTwitterState(verifier: String) {
        binding.twSwitch.apply {
            setOnCheckedChangeListener { _, isChecked ->
                sharedRepository.saveIsPostTwitter(isChecked)
            }
            isChecked = true
            isClickable = true
            setOnTouchListener(null)
        }

        // Exchanges the request token and verifier through the shared oAuthAuthorization.
        viewModel.setTwitterState(oAuthAuthorization, requestToken!!, verifier, false)
    }

    /**
     * set view(WiFi, hash tag, local hash tag)
     */
    private fun setView() {
        // Android reports "<unknown ssid>" when no SSID is available; otherwise the surrounding
        // quotes are stripped, so "\"Home\"" shows as Home.
        val ssid = wifiManager.connectionInfo.ssid
        binding.wifiStateLinear.invalidate()
        binding.wifiStatusText.invalidate()
        binding.wifiStatusText.text =
            if (ssid == "<unknown ssid>") {
                getString(R.string.text_not_connected)
            } else {
                ssid.removeSurrounding("\"")
            }
        // Tag visibility mirrors the restored switch states.
        binding.hashTagText.visibility = binding.hashTagSwitch.isChecked.let { if (it) VISIBLE else GONE }
        binding.localHashTagText.visibility = binding.localHashTagSwitch.isChecked.let { if (it) VISIBLE else GONE }

        setTextCount()
        setPostTextEditFilter()
    }

    /**
     * count remaining number of characters to enter
     */
    private fun setTextCount() {
        binding.postEdit.text?.let {
            // The count can go negative: 250 characters plus 16 tag characters shows 256-266=-10.
            binding.countText.text = (COMMENT_MAX_COUNT - (it.length + countHashTagLength())).toString()
        }
    }

    /**
     * builds a length filter for the remaining characters; it is not attached to the edit text
     */
    private fun setPostTextEditFilter() {
        InputFilter.LengthFilter(COMMENT_MAX_COUNT - countHashTagLength())
    }

    /**
     * Each enabled tag counts its text length plus 1 for its separator; tags of 9 and 5 characters
     * give 10+6=16.
     */
    private fun countHashTagLength(): Int {
        val hashTagLength =
            if (binding.hashTagSwitch.isChecked) {
                binding.hashTagText.text.length + 1
            } else {
                0
            }

        return if (binding.localHashTagSwitch.isChecked) {
            hashTagLength + binding.localHashTagText.text.length + 1
        } else {
            hashTagLength
        }
    }

    /**
     * The argument keys are shared with the intent built for the Weibo relaunch.
     */
    companion object {
        const val ARG_THETA_ENTITY = "thetaEntity"
        const val ARG_IS_DESIGNATED_COMPOSITION = "isDesignatedComposition"
        const val ARG_YAW = "yaw"
        const val ARG_PITCH = "pitch"
        const val ARG_WEIBO = "weibo"
        const val ARG_WECHAT = "wechat"
        const val ARG_URL = "url"
        const val ARG_SHARE = "share"
        const val ARG_TITLE = "title"
        /**
         * Each share overwrites the previous file of the same name in private storage.
         */
        private const val DESIGNATED_COMPOSITION_FILE_NAME = "designatedCompositionFile.jpg"
        private const val NOT_DESIGNATED_COMPOSITION_FILE_NAME =
            "notDesignatedCompositionFile.jpg"
        /**
         * The budget covers the comment and all enabled tags together.
         */
        private const val COMMENT_MAX_COUNT = 256
        private const val SEPARATOR = " "
        private const val CALL_BACK_URL_HOST = "twitter/share/"
        private const val CALL_BACK_PARAMETER = "?withPersist=true"

        /**
         * Marks the post-complete message dialog in the result listeners.
         */
        private const val CODE_CONFIRM_CHECK_WITH_BROWSER = 0

        /**
         * Packs the arguments through intentOf's extras; share is not included, so it reads as
         * null.
         */
        fun newInstance(
            thetaEntity: ThetaEntity,
            isDesignatedComposition: Boolean,
            yaw: Double,
            pitch: Double,
            isWeibo: Boolean,
        ) = ShareImageFragment().apply {
            arguments = intentOf {
                +(ARG_THETA_ENTITY to thetaEntity)
                +(ARG_IS_DESIGNATED_COMPOSITION to isDesignatedComposition)
                +(ARG_YAW to yaw)
                +(ARG_PITCH to pitch)
                +(ARG_WEIBO to isWeibo)
            }.extras
        }
    }
}
