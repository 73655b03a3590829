/*
 * Loads the URL from the ARG_URL argument in a WebView, and shows ARG_TITLE in the host's support
 * action bar when both exist. A clicked link stays inside only if its host equals the starting
 * URL's host; all other links open through ACTION_VIEW with makeUrlWithUtmParameter applied.
 * Pull-to-refresh and the progress bar work as in the other web fragments, and isGoBack exposes
 * WebView history.
 */
package com.galvitro.ui.web

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.galvitro.databinding.FragmentWebBinding
import com.galvitro.di.repository.UrlRepository
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Shows the page given by the "url" argument under the "title" argument (news, manuals,
 * sign-up pages). Links to other sites open outside the app.
 */
@AndroidEntryPoint
class WebFragment : Hilt_WebFragment() {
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
        // requireArguments throws IllegalStateException if the fragment was created without an
        // arguments bundle.
        val url = requireArguments().getString(ARG_URL).orEmpty()
        // The title is skipped when it is absent, when the host isn't an AppCompatActivity, or
        // when it has no action bar.
        requireArguments().getString(ARG_TITLE)?.let {
            (activity as? AppCompatActivity)?.supportActionBar?.title = it
        }
        // The host is captured once from the starting URL. The comparison is exact string
        // equality, so a subdomain of that host counts as another site.
        val host = Uri.parse(url).host
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                if (request.url.host == host) {
                    return false
                }
                // Off-host links go to whatever handles ACTION_VIEW, and returning true keeps the
                // WebView from loading them too.
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(urlRepository.makeUrlWithUtmParameter(request.url.toString()))
                    )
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
        // Unlike Theta360Fragment, this always loads the argument URL and keeps no saved WebView
        // state.
        binding.webView.loadUrl(url)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs before _binding is cleared, because the binding getter throws afterwards.
        binding.webView.destroy()
        _binding = null
    }

    /**
     * Returns true when the WebView consumed a back step, and false when the caller should handle
     * back itself.
     */
    fun isGoBack(): Boolean {
        // With no view, it returns false and the host handles back.
        val webView = _binding?.webView ?: return false
        if (webView.canGoBack()) {
            webView.goBack()
            return true
        }
        return false
    }

    companion object {
        /**
         * Keys callers must use when filling the arguments bundle read in onViewCreated.
         */
        const val ARG_URL = "url"
        const val ARG_TITLE = "title"
    }
}
