/*
 * Shows a swipeable pager of the list from `viewModel.getSortedThetaList()` and opens it on the
 * page whose ssid matches the navigation argument. The view model is shared with the activity, so
 * connection state outlives this fragment's view. Page fragments call back through
 * `NewSelectConnectionConnectFragment.OnListener`, and this class forwards those calls to the view
 * model or to a browser intent. It observes BLE connection results and either requests camera
 * power or shows a failure toast. The options menu and the list button both lead to other
 * destinations.
 */
package com.galvitro.ui.connection

import android.content.Intent
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.material.tabs.TabLayoutMediator
import com.galvitro.R
import com.galvitro.common.event.EventObserver
import com.galvitro.common.results.ConnectBleResult
import com.galvitro.databinding.FragmentNewSelectConnectionPagerBinding
import com.galvitro.di.repository.BleRepository
import com.galvitro.di.repository.ProgressRepository
import com.galvitro.di.repository.SharedRepository
import com.galvitro.di.repository.ToastRepository
import com.galvitro.di.repository.UrlRepository
import com.galvitro.values.ConnectionType
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class NewSelectConnectionPagerFragment : Hilt_NewSelectConnectionPagerFragment(), NewSelectConnectionConnectFragment.OnListener {

    /**
     * Scoped to the activity, so every fragment in the same activity that uses
     * `activityViewModels` gets this same instance and its state.
     */
    private val viewModel: SelectConnectionViewModel by activityViewModels()

    private val args: NewSelectConnectionPagerFragmentArgs by navArgs()

    private var _binding: FragmentNewSelectConnectionPagerBinding? = null

    /**
     * Valid only between `onCreateView` and `onDestroyView`, because `_binding` is null outside
     * that window and `!!` would throw.
     */
    private val binding get() = _binding!!

    @Inject lateinit var wifiManager: WifiManager
    @Inject lateinit var bleRepository: BleRepository
    @Inject lateinit var progressRepository: ProgressRepository
    @Inject lateinit var sharedRepository: SharedRepository
    @Inject lateinit var urlRepository: UrlRepository
    @Inject lateinit var toastRepository: ToastRepository

    lateinit var pagerAdapter: NewSelectConnectionPagerAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentNewSelectConnectionPagerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)

        // The order of this list decides the page order, and `currentIndex` is computed against
        // it.
        val thetaList = viewModel.getSortedThetaList()

        // `indexOf` gives -1 when no entry has the requested ssid, including an empty list or the
        // default empty argument, and that falls back to page 0. For ssids [A, B, C], "B" gives
        // page 1 and "X" gives page 0.
        val currentIndex = thetaList.map { it.ssid }.indexOf(args.ssid).let {
            if (it == -1) {
                0
            } else {
                it
            }
        }

        pagerAdapter = NewSelectConnectionPagerAdapter(this, thetaList)
        binding.viewPager.apply {
            adapter = pagerAdapter
            // With saving off, the pager does not restore its own page after recreation, so the
            // start page always comes from the argument below.
            isSaveEnabled = false
            // Passing `false` jumps straight to the page without a scroll animation.
            setCurrentItem(currentIndex, false)
        }

        binding.listButton.setOnClickListener {
            findNavController().navigate(R.id.action_pager_to_list)
        }

        // The mediator creates one tab per adapter page, and `attach()` is needed before the tabs
        // follow the pager.
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
            tab.id = R.drawable.tab_selector_dot
        }.attach()

        // Bound to the view lifecycle, so results stop arriving after `onDestroyView`. A
        // successful connection leads straight to a camera power request, and each failure case
        // shows its own toast.
        viewModel.connectBleLiveData.observe(viewLifecycleOwner, EventObserver {
            when (it) {
                ConnectBleResult.Connected -> viewModel.getCameraPower()
                ConnectBleResult.FailedToFindService -> toastRepository.showFailedToFindService()
                ConnectBleResult.FailedToConnectBle -> toastRepository.showFailedToConnect()
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_select_connection_register, menu)
    }

    /**
     * After navigating, the result of the superclass call is still returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_select_connection_register -> {
                findNavController().navigate(R.id.action_pager_to_select_register)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Drops the binding so the destroyed view hierarchy is not kept alive while the fragment
     * instance remains.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Called by a page when the user chooses to connect, and passes only the ssid on to the view
     * model.
     */
    override fun onConnectCamera(ssid: String) {
        viewModel.enableNetwork(ssid)
    }

    override fun isConnection(connectionType: ConnectionType, isCL: Boolean) {
        viewModel.isConnection(connectionType, isCL)
    }

    /**
     * `startActivity` throws `ActivityNotFoundException` if no installed app can handle the parsed
     * URL.
     */
    override fun onClickFaq(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
