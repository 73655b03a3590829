/*
 * Shows up to three plugin slots from a view model and lets the user boot one of them. onStart
 * asks the view model for the ordered plugins, and the pluginListLiveData event fills the slots,
 * with a separate layout path for isZ1 and for isV. A boot button calls viewModel.bootPlugins, and
 * the bootPluginsLiveData event then navigates to the running screen. The binding is valid only
 * from onCreateView until onDestroyView, and the spinner and device-busy messages go to the
 * injected repositories.
 */
package com.galvitro.ui.plugin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.galvitro.R
import com.galvitro.common.event.EventObserver
import com.galvitro.databinding.FragmentPluginBinding
import com.galvitro.di.repository.ProgressRepository
import com.galvitro.di.repository.ToastRepository
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.objects.PluginsObject
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class PluginFragment : Hilt_PluginFragment() {

    @Inject
    lateinit var progressRepository: ProgressRepository
    @Inject
    lateinit var toastRepository: ToastRepository

    private var _binding: FragmentPluginBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView clears the backing field.
     */
    private val binding get() = _binding!!

    private val viewModel: PluginViewModel by viewModels()

    private var pluginList: List<Pair<PluginsObject, Int>>? = null

    companion object {
        fun newInstance() = PluginFragment()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        _binding = FragmentPluginBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_edit, menu)
        // The edit item opens the sort setting screen, and returning true marks the click as
        // handled.
        menu.findItem(R.id.action_edit)?.setOnMenuItemClickListener {
            findNavController().navigate(R.id.action_PluginFragment_to_sort_setting)
            true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each spinner state change is passed to the progress repository, which shows its dialog
        // in the parent fragment manager.
        viewModel.progressSpinnerLiveData.observe(viewLifecycleOwner) {
            progressRepository.showProgressSpinnerDialog(parentFragmentManager, it)
        }

        // Runs when the view model reports a boot, moving on to the plugin running screen.
        viewModel.bootPluginsLiveData.observe(viewLifecycleOwner, EventObserver() {
            findNavController().navigate(R.id.action_PluginFragment_to_pluginRunningFragment)
        })

        binding.addPluginButton.setOnClickListener {
            findNavController().navigate(R.id.action_PluginFragment_to_add_setting)
        }

        viewModel.pluginListLiveData.observe(viewLifecycleOwner, EventObserver {
            // The options menu is switched on only in this branch, and again on every list event.
            if ( ThetaObject.isZ1() ) {
                setHasOptionsMenu( true )

                // Counts entries whose position is not -1, e.g. positions [1, 3, -1] give 2, so
                // the add button stays enabled, while three placed plugins disable it.
                it?.count {plugin ->
                    plugin.second != -1
                }?.let{
                    binding.addPluginButton.isEnabled = it < 3
                }

                it?.forEach { (plugin, position) ->
                    pluginList = it
                    // Positions outside 1..3, including -1, are skipped. Slots are only ever made
                    // visible here and never hidden, so a slot shown by an earlier event stays
                    // shown.
                    when(position) {
                        1 -> {
                            binding.plugin1Linear.visibility = View.VISIBLE
                            binding.plugin1Name.text = plugin.pluginName
                            binding.plugin1BootButton.setOnClickListener {
                                viewModel.bootPlugins(plugin)
                            }
                        }
                        2 -> {
                            binding.plugin2Linear.visibility = View.VISIBLE
                            binding.plugin2Name.text = plugin.pluginName
                            binding.plugin2BootButton.setOnClickListener {
                                viewModel.bootPlugins(plugin)
                            }
                        }
                        3 -> {
                            binding.plugin3Linear.visibility = View.VISIBLE
                            binding.plugin3Name.text = plugin.pluginName
                            binding.plugin3BootButton.setOnClickListener {
                                viewModel.bootPlugins(plugin)
                            }
                        }
                    }
                }
            } else if (ThetaObject.isV()){

                // Picks the first plugin whose boot flag is true, and the !! throws if any flag
                // checked before the match is null.
                val plugin = it?.map { plugin ->
                    plugin.first
                }?.find{ plugin ->
                    plugin.boot!!
                }

                // Only the first slot is used in this branch, and the add button is hidden. If no
                // plugin has boot set, the views are left unchanged.
                if (plugin != null){
                    binding.addPluginButton.visibility = View.GONE
                    binding.plugin1Linear.visibility = View.VISIBLE
                    binding.plugin1Name.text = plugin.pluginName
                    // Tapping the name opens the add setting screen rather than booting the
                    // plugin.
                    binding.plugin1NameLinear.setOnClickListener {
                        findNavController().navigate(R.id.action_PluginFragment_to_add_setting)
                    }
                    binding.plugin1BootButton.setOnClickListener {
                        viewModel.bootPlugins(plugin)
                    }
                }
            }
        })

        viewModel.errorDeviceBusyLiveData.observe(viewLifecycleOwner, EventObserver {
            toastRepository.showDeviceBusy()
        })

    }

    override fun onStart() {
        super.onStart()

        // The list is requested again each time the fragment starts, e.g. after coming back from
        // the add or sort screens.
        viewModel.getOrderedPlugins()

    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Dropping the binding stops the fragment from holding the destroyed view hierarchy.
        _binding = null    }

}
