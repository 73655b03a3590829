/*
 * Fragment that shows the camera license page in a WebView. Hilt injects the repositories that
 * supply the URL, the credentials and the network binding. The process is bound to the network
 * before the page loads and unbound when the view is destroyed. HTTP auth challenges are answered
 * with stored credentials only for the license URL's host.
 */
package com.galvitro.ui.web

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.HttpAuthHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import com.galvitro.databinding.FragmentCameraLicenseBinding
import com.galvitro.di.repository.SharedRepository
import com.galvitro.di.repository.UrlRepository
import com.galvitro.di.repository.WifiRepository
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class CameraLicenseFragment : Hilt_CameraLicenseFragment() {
    private var _binding: FragmentCameraLicenseBinding? = null
    /**
     * Throws IllegalStateException if used outside the view lifecycle, between onDestroyView and
     * the next onCreateView.
     */
    private val binding get() = checkNotNull(_binding)

    @Inject
    lateinit var sharedRepository: SharedRepository
    @Inject
    lateinit var wifiRepository: WifiRepository
    @Inject
    lateinit var urlRepository: UrlRepository

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCameraLicenseBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Bound before loadUrl so the page request uses that network; onDestroyView undoes it, so
        // the two calls must stay paired.
        wifiRepository.bindProcessToNetwork()
        binding.webView.webViewClient = object : WebViewClient() {
            override fun onReceivedHttpAuthRequest(
                view: WebView?,
                handler: HttpAuthHandler,
                host: String?,
                realm: String?
            ) {
                // Only the camera's host is answered with the stored credentials; challenges from
                // other hosts are cancelled.
                if (host != Uri.parse(urlRepository.getCameraLicenseUrl()).host) {
                    handler.cancel()
                    return
                }
                handler.proceed(
                    sharedRepository.loadCLUsername(),
                    sharedRepository.loadCLPassword()
                )
            }
        }
        binding.webView.loadUrl(
            urlRepository.getCameraLicenseUrl()
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The WebView is destroyed before _binding is cleared, because binding access throws once
        // it is null.
        wifiRepository.unbindProcessToNetwork()
        binding.webView.destroy()
        _binding = null
    }

    /**
     * Returns true when it has stepped back in the WebView's history. It returns false when there
     * is no history, so the caller can handle back itself.
     */
    fun isGoBack(): Boolean {
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
            return true
        }
        return false
    }
}
