/*
 * Builds the license screen from two lists. The camera license list is always set up and opens the
 * camera license screen. The plugin license list is set up only when ThetaObject.canUsePlugin() is
 * true, and it is filled whenever the view model delivers a plugin list. onStart requests that
 * list under the same check, so each start reloads it. A progress spinner follows the view model's
 * spinner LiveData. onDestroyView clears both adapters and then the binding.
 */
package com.galvitro.ui.license

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.galvitro.common.event.EventObserver
import com.galvitro.databinding.FragmentLicenseBinding
import com.galvitro.di.repository.ProgressRepository
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.objects.PluginsObject
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * LicenseFragment
 */
@AndroidEntryPoint
class LicenseFragment : Hilt_LicenseFragment() {

    private val viewModel: LicenseViewModel by viewModels()

    private var _binding: FragmentLicenseBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; any use outside that window throws
     * NullPointerException.
     */
    private val binding get() = _binding!!

    @Inject lateinit var progressRepository: ProgressRepository

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentLicenseBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Camera license
        val cameraLicenseRecyclerView = binding.cameraLicenseRecyclerView
        cameraLicenseRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        cameraLicenseRecyclerView.addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
        val cameraLicenseAdapter = CameraLicenseAdapter(requireContext(), object : CameraLicenseAdapter.OnListener {
            override fun onItemClick() {
                findNavController().navigate(LicenseFragmentDirections.actionLicenseFragmentToCameraLicenseFragment())
            }
        })
        binding.cameraLicenseRecyclerView.adapter = cameraLicenseAdapter

        // Plugin license
        if (ThetaObject.canUsePlugin()) {
            val pluginLicenseRecyclerView = binding.pluginLicenseRecyclerView
            pluginLicenseRecyclerView.layoutManager = LinearLayoutManager(requireContext())
            pluginLicenseRecyclerView.addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))

            // Each delivered list creates a new adapter that replaces the previous one, so a
            // reload in onStart rebuilds the whole plugin list.
            viewModel.getPluginListLiveData.observe(viewLifecycleOwner, EventObserver { pluginList ->
                val pluginLicenseAdapter = PluginLicenseAdapter(pluginList, object : PluginLicenseAdapter.OnListener {
                    override fun onItemClick(item: PluginsObject) {
                        val  pluginName = item.pluginName
                        // Throws NullPointerException if the plugin has no name, because the
                        // action needs a non-null title.
                        findNavController().navigate(LicenseFragmentDirections.actionLicenseFragmentToPluginLicenseFragment(pluginName!!, item))
                    }
                })
                binding.pluginLicenseRecyclerView.adapter = pluginLicenseAdapter
            })
        } else {
            // Without plugin support only the title is hidden; the plugin RecyclerView gets no
            // layout manager or adapter.
            binding.pluginTitleText.visibility = View.GONE
        }

        // Shows the spinner dialog when the value is true and hides it when false, in the parent
        // fragment's manager.
        viewModel.progressSpinnerLiveData.observe(viewLifecycleOwner) { show ->
            progressRepository.showProgressSpinnerDialog(parentFragmentManager, show)
        }

    }

    override fun onStart() {
        super.onStart()
        // Uses the same check as onViewCreated, so no list is requested when nothing observes it.
        if (ThetaObject.canUsePlugin()){
            viewModel.getPluginList()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Adapters are cleared while the binding still exists, because the getter throws once
        // _binding is null.
        binding.pluginLicenseRecyclerView.adapter = null
        binding.cameraLicenseRecyclerView.adapter = null
        _binding = null
    }
}
