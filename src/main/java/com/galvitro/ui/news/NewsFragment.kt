/*
 * Shows news from NewsViewModel in a vertical, divided list and opens a tapped item's link in the
 * web screen. onStart asks the view model for news with false, and pull-to-refresh asks again with
 * true. Each emission of rssLiveData installs a new NewsAdapter and stops the refresh spinner. The
 * binding exists only between onCreateView and onDestroyView.
 */
package com.galvitro.ui.news

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.galvitro.R
import com.galvitro.databinding.FragmentNewsBinding
import com.galvitro.db.entity.RssEntity
import com.galvitro.di.repository.UrlRepository
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class NewsFragment : Hilt_NewsFragment() {

    @Inject
    lateinit var urlRepository: UrlRepository

    private var _binding: FragmentNewsBinding? = null

    /**
     * Throws if read while _binding is null, which is before onCreateView and after onDestroyView.
     */
    private val binding get() = _binding!!

    private val viewModel: NewsViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentNewsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // RecyclerView
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext())
            addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
        }

        // Observing with viewLifecycleOwner stops updates once the view is destroyed, so the
        // binding is never touched after it is cleared.
        viewModel.rssLiveData.observe(viewLifecycleOwner) {
            // Each emission replaces the whole adapter instead of updating the old one in place.
            binding.recyclerView.adapter = NewsAdapter(
                requireContext(),
                it,
                listener = object : NewsAdapter.OnListener {
                    override fun onItemClick(position: Int, item: RssEntity) {
                        // The item's link is passed through UrlRepository to add UTM parameters
                        // before it is opened.
                        val link = urlRepository.makeUrlWithUtmParameter(item.link)

                        // move to webpage
                        val action =
                            NewsFragmentDirections.actionNewsFragmentToWebFragment(
                                link,
                                getString(R.string.preference_news)
                            )

                        findNavController().navigate(action)
                    }
                })
            // Any emission stops the spinner, whether or not a pull-to-refresh started it.
            binding.swipeRefreshLayout.isRefreshing = false
        }

        binding.swipeRefreshLayout.setOnRefreshListener {
            viewModel.getNews(true)
        }
    }

    override fun onStart() {
        super.onStart()
        // This runs on every return to the started state, not only on first creation.
        viewModel.getNews(false)
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter holds the context and listener, so it is detached before the binding is
        // dropped.
        binding.recyclerView.adapter = null
        _binding = null
    }
}
