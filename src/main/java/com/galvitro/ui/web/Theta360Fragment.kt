/*
 * Loads urlRepository.theta360Url in a WebView and routes each clicked link by prefix. URLs under
 * the top URL stay in the view, but those under the top URL plus "/m" and all others leave through
 * an ACTION_VIEW intent built by makeUrlWithUtmParameter. WebView history survives recreation
 * through saveState and restoreState, and isGoBack lets the host step back through it.
 */
package com.galvitro.ui.web

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.galvitro.databinding.FragmentWebBinding
import com.galvitro.di.repository.UrlRepository
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * The web gallery tab. Pages of the gallery's own host stay in the WebView; movie pages and
 * every other link open outside the app, with the app's tracking parameters.
 */
@AndroidEntryPoint
class Theta360Fragment : Hilt_Theta360Fragment() {
    private var _binding: FragmentWebBinding? = null
    private val binding get() = checkNotNull(_binding)

    @Inject
    lateinit var urlRepository: UrlRepository

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentWebBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val topUrl = urlRepository.theta360Url
        // Because movieUrl itself starts with topUrl, the movie check must come after the top-URL
        // check and exclude it, or movie pages would stay inside.
        val movieUrl = "$topUrl/m"
        val signOutUrl = "$topUrl/sign_out"

        binding.webView.settings.javaScriptEnabled = true
        binding.webView.settings.domStorageEnabled = true
        binding.webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val url = request.url.toString()
                if (url.startsWith(signOutUrl)) {
                    // Cookies are cleared asynchronously, with no callback awaited. The sign-out
                    // URL starts with topUrl and not movieUrl, so it still loads in the WebView.
                    CookieManager.getInstance().removeAllCookies(null)
                }
                // Returning false lets the WebView load the page itself.
                if (url.startsWith(topUrl) && !url.startsWith(movieUrl)) {
                    return false
                }
                // Returning true afterwards stops the WebView from also loading the link.
                startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse(urlRepository.makeUrlWithUtmParameter(url)))
                )
                return true
            }

            override fun onPageFinished(view: WebView, url: String?) {
                _binding?.swipeRefreshLayout?.isRefreshing = false
            }
        }
        binding.webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                _binding?.linearProgressIndicator?.run {
                    progress = newProgress
                    visibility = if (newProgress < 100) View.VISIBLE else View.GONE
                }
            }
        }
        binding.swipeRefreshLayout.setOnRefreshListener { binding.webView.reload() }
        // A fresh start loads the top URL; a recreated view restores the saved history instead of
        // reloading.
        if (savedInstanceState == null) {
            binding.webView.loadUrl(topUrl)
        } else {
            binding.webView.restoreState(savedInstanceState)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The view can already be destroyed when this runs, for example on the back stack, so
        // saving is skipped then.
        _binding?.webView?.saveState(outState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Destroyed before _binding is cleared, since the binding getter throws afterwards.
        binding.webView.destroy()
        _binding = null
    }

    /**
     * Returns true when the WebView consumed a back step, and false when the caller should handle
     * back itself.
     */
    fun isGoBack(): Boolean {
        // Returns false with no view, so the host handles back itself.
        val webView = _binding?.webView ?: return false
        if (webView.canGoBack()) {
            webView.goBack()
            return true
        }
        return false
    }
}
