/*
 * Shows the SSIDs of the registered connections in a list and removes an entry when the user
 * swipes it left and then confirms. The adapter is rebuilt in onStart from the view model's sorted
 * list. A tap on a row navigates to the pager, passing that row's SSID. A swipe opens DeleteDialog
 * with the row position, and the fragment-result listener set up in onViewCreated either deletes
 * the entry or restores the row. When the last stored connection is deleted, control goes back to
 * the main activity.
 */
package com.galvitro.ui.connection

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResultListener
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galvitro.R
import com.galvitro.databinding.FragmentNewSelectConnectionListBinding
import com.galvitro.di.repository.ProgressRepository
import com.galvitro.di.repository.SharedRepository
import com.galvitro.di.repository.ToastRepository
import com.galvitro.di.repository.UrlRepository
import com.galvitro.ui.SelectConnectionActivity
import com.galvitro.ui.dialog.DeleteDialog
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class NewSelectConnectionListFragment : Hilt_NewSelectConnectionListFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView, so the binding getter throws if it is
     * used outside that window.
     */
    private var _binding: FragmentNewSelectConnectionListBinding? = null
    private val binding get() = _binding!!

    @Inject
    lateinit var sharedRepository: SharedRepository

    @Inject
    lateinit var toastRepository: ToastRepository

    @Inject
    lateinit var urlRepository: UrlRepository

    @Inject
    lateinit var progressRepository: ProgressRepository

    /**
     * Stays null if the sorted list was empty at onStart, and the delete listener's !! relies on
     * it having been set.
     */
    private var registeredAdapter: NewSelectConnectionAdapter? = null

    /**
     * Scoped to the host activity, so every fragment in that activity that asks for it gets the
     * same instance.
     */
    private val viewModel: SelectConnectionViewModel by activityViewModels()

    // Swiping an entry to the left asks for confirmation before deleting it
    private val itemTouchHelper: ItemTouchHelper by lazy {
        // Zero drag flags and LEFT only, so rows can only be swiped leftward and never dragged.
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            // Returning false keeps a drag from ever reordering rows.
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean = false

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // The position travels through the dialog so the result can name the row. The
                // swiped row stays off screen until the adapter is notified.
                val position = viewHolder.adapterPosition
                val message = getString(R.string.text_delete_select_connection_confirm)
                val deleteDialog = DeleteDialog.newInstance(
                    position,
                    message
                )
                deleteDialog.show(parentFragmentManager)
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentNewSelectConnectionListBinding.inflate(inflater, container, false)
        return binding.root
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Required for onCreateOptionsMenu and onOptionsItemSelected below to be called.
        setHasOptionsMenu(true)

        binding.registeredRecyclerView.apply {
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
            layoutManager = LinearLayoutManager(context)
        }

        // The result bundle holds the row under "deletePositionKey" and the decision as a boolean
        // under "deleteRequestKey". If that boolean is absent it reads as false, which is handled
        // as a cancel.
        setFragmentResultListener("deleteRequestKey") { _, bundle ->
            val position = bundle.getInt("deletePositionKey")
            val shouldDelete = bundle.getBoolean("deleteRequestKey")
            if (shouldDelete) {
                // The SSID is read before remove, because removing the row shifts every later
                // position down by one.
                val item = registeredAdapter!!.getItem(position)
                registeredAdapter?.remove(position)
                sharedRepository.removeConnectedTheta(item)
                // Checks the stored list rather than the adapter. The cast assumes the host is
                // SelectConnectionActivity.
                if (sharedRepository.loadConnectedThetaList().isEmpty()) {
                    (requireActivity() as SelectConnectionActivity).backMainActivity()
                }
            } else {
                // Restore the swiped row when deletion is cancelled
                registeredAdapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // Runs on every start, so the list reflects the view model's current data each time the
        // fragment becomes visible again.
        val connectedThetaList = viewModel.getSortedThetaList()
        if (connectedThetaList.isNotEmpty()) {
            // The adapter holds only SSID strings, in sorted order. Click and swipe positions
            // index into this list.
            registeredAdapter = NewSelectConnectionAdapter(
                connectedThetaList.map { it.ssid }.toMutableList(),
                object : NewSelectConnectionAdapter.OnListener {
                    override fun onItemClick(position: Int, item: String) {
                        val action =
                            NewSelectConnectionListFragmentDirections.actionListToPager(item)
                        // The SSID becomes the "ssid" argument of the pager destination.
                        findNavController().navigate(action)
                    }
                }
            )
        }

        // Runs on every start. Attaching the helper to the RecyclerView it is already attached to
        // does nothing.
        itemTouchHelper.attachToRecyclerView(binding.registeredRecyclerView)
        // May be null, which leaves the list blank.
        binding.registeredRecyclerView.adapter = registeredAdapter
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_select_connection_register, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_select_connection_register -> {
                // After navigating, the method still returns the superclass result.
                findNavController().navigate(R.id.action_list_to_select_register)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the adapter from the RecyclerView before the binding reference is released.
        binding.registeredRecyclerView.adapter = null
        _binding = null
    }
}
