/*
 * Shows a web page whose address comes from the injected UrlRepository and passes agree-button
 * clicks to the host. The host context must implement OnListener, which is captured in onAttach.
 * The view binding exists only between onCreateView and onDestroyView.
 */
package com.galvitro.ui.service

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.galvitro.databinding.FragmentServiceBinding
import com.galvitro.di.repository.UrlRepository
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class ServiceFragment : Fragment() {

    interface OnListener {
        fun onAgree()
    }

    private var _binding: FragmentServiceBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, because _binding is null at those
     * times.
     */
    private val binding get() = _binding!!
    private var onListener: OnListener? = null

    @Inject
    lateinit var urlRepository: UrlRepository

    companion object {

        fun newInstance(): ServiceFragment {
            return ServiceFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentServiceBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val url = urlRepository.getServiceUrl()
        binding.webView.loadUrl(url)
        binding.agreeButton.setOnClickListener { onListener?.onAgree() }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement OnListener makes attach fail with a RuntimeException.
        // Otherwise onListener is set before onCreateView and onViewCreated run.
        if (context is OnListener) {
            onListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement FullscreenImageFragment")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the view hierarchy, since the fragment instance can
        // outlive its view.
        _binding = null
    }
}
