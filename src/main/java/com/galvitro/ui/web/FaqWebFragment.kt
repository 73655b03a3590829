/*
 * Loads the page named by the "url" argument into a WebView. A swipe-to-refresh gesture reloads
 * it, and each finished page load stops the refresh spinner. The linear progress bar is hidden
 * from the start, and the WebView is destroyed along with the view.
 */
package com.galvitro.ui.web

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.galvitro.databinding.FragmentWebBinding
import dagger.hilt.android.AndroidEntryPoint

/**
 * Shows the FAQ page given by the "url" argument inside the app.
 */
@AndroidEntryPoint
class FaqWebFragment : Fragment() {
    private var _binding: FragmentWebBinding? = null
    private val binding get() = checkNotNull(_binding)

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
        binding.linearProgressIndicator.visibility = View.GONE
        binding.webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: android.webkit.WebView, url: String?) {
                // Uses _binding rather than binding, so a page that finishes loading after
                // onDestroyView is ignored instead of throwing.
                _binding?.swipeRefreshLayout?.isRefreshing = false
            }
        }
        binding.swipeRefreshLayout.setOnRefreshListener { binding.webView.reload() }
        // requireArguments throws if the fragment has no arguments. A missing url becomes an empty
        // string passed to loadUrl.
        binding.webView.loadUrl(requireArguments().getString(ARG_URL).orEmpty())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The WebView is destroyed while the binding still holds it. The binding is cleared only
        // afterwards.
        binding.webView.destroy()
        _binding = null
    }

    companion object {
        private const val ARG_URL = "url"
    }
}
