/*
 * Hosts a WebView that loads urlRepository.pluginUrl, with JavaScript and DOM storage on,
 * pull-to-refresh and a linear progress bar. The wifiRepository binding spans the view's lifetime:
 * it is made in onViewCreated before the first load and released in onDestroyView.
 */
package com.galvitro.ui.web

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.galvitro.databinding.FragmentPluginWebviewBinding
import com.galvitro.di.repository.UrlRepository
import com.galvitro.di.repository.WifiRepository
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Shows the web UI of the running plug-in, served by the camera. The process is bound to the
 * camera's network while the page is shown.
 */
@AndroidEntryPoint
class PluginWebViewFragment : Hilt_PluginWebViewFragment() {
    private var _binding: FragmentPluginWebviewBinding? = null
    /**
     * Throws IllegalStateException outside onCreateView to onDestroyView, so WebView callbacks use
     * _binding? and do nothing once the view is gone.
     */
    private val binding get() = checkNotNull(_binding)

    @Inject
    lateinit var wifiRepository: WifiRepository

    @Inject
    lateinit var urlRepository: UrlRepository

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentPluginWebviewBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound before loadUrl below, so the first page request is issued after the binding is in
        // place.
        wifiRepository.bindProcessToNetwork()
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.settings.domStorageEnabled = true
        binding.webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                _binding?.swipeRefreshLayout?.isRefreshing = false
            }
        }
        binding.webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                _binding?.linearProgressIndicator?.run {
                    progress = newProgress
                    // Below 100 the bar shows, and at 100 it hides; for example, 40 is visible and
                    // 100 is gone.
                    visibility = if (newProgress < 100) View.VISIBLE else View.GONE
                }
            }
        }
        // The spinner this starts is cleared by onPageFinished when the reload completes.
        binding.swipeRefreshLayout.setOnRefreshListener { binding.webView.reload() }
        binding.webView.loadUrl(urlRepository.pluginUrl)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Paired with the bind in onViewCreated, giving one bind and one unbind per view.
        wifiRepository.unbindProcessToNetwork()
        // Must run before _binding is cleared, because the binding getter throws afterwards.
        binding.webView.destroy()
        _binding = null
    }

    companion object {
        fun newInstance() = PluginWebViewFragment()
    }
}
