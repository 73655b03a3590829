package com.galvitro.ui.web

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.skydoves.bundler.bundle
import com.galvitro.R
import com.galvitro.common.utils.WxShareUtil
import com.galvitro.databinding.FragmentWebBinding
import com.galvitro.db.entity.ThetaEntity
import com.galvitro.di.repository.ToastRepository
import com.galvitro.thetalibrary.values.Share
import com.galvitro.ui.MainActivity
import com.galvitro.ui.share.ShareCommonProcessFragment
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class WeiboLoginWebFragment : Hilt_WeiboLoginWebFragment() {

    @Inject
    lateinit var toastRepository: ToastRepository

    /**
     * Read lazily from the fragment arguments; the non-null ones fall back to the given defaults
     * (false, 0.0) when their key is absent.
     */
    private val thetaEntity: ThetaEntity? by bundle("thetaEntity")
    private val share: Share? by bundle("share")
    private val isDesignatedComposition: Boolean by bundle("isDesignatedComposition", false)
    private val yaw: Double by bundle("yaw", 0.0)
    private val pitch: Double by bundle("pitch", 0.0)
    /**
     * Keyed by ARG_URL and ARG_IS_NEED from the companion, so callers must use those same keys
     * when building the arguments.
     */
    private val weiboUrl: String by bundle(ARG_URL, "")
    private val isNeedLoginTheta360 : Boolean by bundle(ARG_IS_NEED, false)

    private var _binding: FragmentWebBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; any access outside that window throws.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentWebBinding.inflate(inflater, container, false)
        return binding.root
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // commitNow runs the replace synchronously, so the child fragment is attached before the
        // WebView is set up. A repeat of onViewCreated swaps the old child out instead of stacking
        // a second one.
        childFragmentManager.beginTransaction()
            .replace(
                R.id.generalContainer,
                ShareCommonProcessFragment.newInstance(
                    share,
                    thetaEntity,
                    isDesignatedComposition = isDesignatedComposition,
                    yaw = yaw,
                    pitch = pitch,
                    isNeedLogin = isNeedLoginTheta360
                )
            )
            .commitNow()

        with(binding.webView) {
            with(settings) {
                javaScriptEnabled = true
                javaScriptCanOpenWindowsAutomatically = true
                loadWithOverviewMode = true
                useWideViewPort = true
                domStorageEnabled = true
                setSupportZoom(true)
            }
            webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    // Progress of 99 or more counts as finished. For example, 99 hides the
                    // indicator and stops the refresh spinner, while 45 only moves the bar.
                    if (newProgress >= 99) {
                        binding.linearProgressIndicator.hide()
                        binding.swipeRefreshLayout.isRefreshing = false
                    } else {
                        binding.linearProgressIndicator.progress = newProgress
                    }
                }
            }
            webViewClient = object : WebViewClient() {
                override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    // Shown again on every page start, because both finish paths hide it.
                    binding.linearProgressIndicator.show()
                }

                override fun onPageFinished(view: WebView, url: String) {
                    super.onPageFinished(view, url)
                    binding.linearProgressIndicator.hide()
                    binding.swipeRefreshLayout.isRefreshing = false
                }

                override fun shouldOverrideUrlLoading(
                    view: WebView, request: WebResourceRequest
                ): Boolean {
                    // The result of super is ignored; the branches below decide whether the
                    // WebView loads the URL.
                    super.shouldOverrideUrlLoading(view, request)
                    val url = request.url.toString()

                    // Cookies, including third-party ones for this WebView, are enabled again on
                    // every intercepted navigation.
                    CookieManager.getInstance().setAcceptCookie(true)
                    CookieManager.getInstance()
                        .setAcceptThirdPartyCookies(binding.webView, true)
                    // The WebView cannot load a custom-scheme link. Returning true cancels the
                    // load whether or not the app could be opened.
                    if (url.startsWith(ARG_SINA_WEIBO)) {
                        val intent = Intent(Intent.ACTION_VIEW)
                        val uri = Uri.parse(url)
                        intent.data = uri
                        if (WxShareUtil.isWeiboInstalled(requireContext())) {
                            startActivity(intent)
                        } else {
                            toastRepository.showWeiboInvalid()
                        }
                        return true
                    } else if ((url.contains(ARG_CODE)) && !url.startsWith(ARG_SINA_WEIBO)) {

                        val intent = Intent(Intent.ACTION_VIEW)
                        val uri = Uri.parse(url)
                        intent.data = uri
                        // setClass makes the intent explicit to MainActivity, with the full URL as
                        // its data. CLEAR_TOP finishes any activities above an existing
                        // MainActivity.
                        intent.setClass(context, MainActivity::class.java)

                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        // Clears the web session before leaving, so the next load starts without
                        // these cookies.
                        CookieManager.getInstance().removeAllCookies(null)
                        startActivity(intent)
                        return true
                    }
                    // Returning false lets the WebView load every remaining URL itself.
                    return false
                }

                override fun onReceivedHttpError(
                    view: WebView, request: WebResourceRequest?, errorResponse: WebResourceResponse?
                ) {
                    super.onReceivedHttpError(view, request, errorResponse)
                }

            }
            // Loaded only after both clients are set, so the first page's callbacks are received.
            loadUrl(weiboUrl)
        }
        with(binding) {
            swipeRefreshLayout.viewTreeObserver.addOnScrollChangedListener(
                onScrollChangedListener
            )
            // The spinner is cleared later by the progress and page-finished callbacks, not here.
            swipeRefreshLayout.setOnRefreshListener {
                webView.reload()
            }
        }
    }

    /**
     * Enables refresh only at scrollY 0, so a downward swipe inside a scrolled page scrolls it
     * instead of reloading.
     */
    private val onScrollChangedListener = ViewTreeObserver.OnScrollChangedListener {
        binding.swipeRefreshLayout.isEnabled = binding.webView.scrollY == 0
    }

    override fun onStop() {
        // Removed here, before onDestroyView clears the binding that the listener reads.
        binding.swipeRefreshLayout.viewTreeObserver.removeOnScrollChangedListener(
            onScrollChangedListener
        )
        super.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The WebView is destroyed before the binding is dropped, because afterward there is no
        // reference left to reach it.
        binding.webView.destroy()
        _binding = null
    }


    /**
     * Returns true when it used the back action to step back in the page history, and false when
     * there is no history left.
     */
    fun isGoBack(): Boolean {
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
            return true
        }
        return false
    }

    companion object {
        const val ARG_SINA_WEIBO = "sinaweibo://"
        const val ARG_URL = "url"
        const val ARG_CODE = "code="
        const val ARG_IS_NEED = "isNeedLogin"
    }

}
