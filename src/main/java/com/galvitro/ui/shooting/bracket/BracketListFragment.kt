/*
 * Shows the saved bracket shots in a RecyclerView and rebuilds the list from SharedRepository on
 * every onStart. A tap or the add button opens SettingsActivity with the row's position, or with
 * -1 for a new shot. A left swipe opens DeleteDialog. Its fragment result either deletes the entry
 * through the current adapter listener or rebinds the list to undo the swipe. A delete removes the
 * entry from both the repository and the adapter. When ThetaObject requires it, the shortened list
 * is then sent through the activity-scoped ShootingViewModel.
 */
package com.galvitro.ui.shooting.bracket

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResultListener
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galvitro.R
import com.galvitro.databinding.FragmentBracketListBinding
import com.galvitro.di.repository.SharedRepository
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.ui.SettingsActivity
import com.galvitro.ui.dialog.DeleteDialog
import com.galvitro.ui.shooting.ShootingViewModel
import com.galvitro.ui.settings.values.SettingsType
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * The shots of a bracket shooting: a tap edits one in the bracket settings, the add button
 * appends a new one, a row swiped aside is removed once the delete is confirmed.
 */
@AndroidEntryPoint
class BracketListFragment : Fragment() {
    private var _binding: FragmentBracketListBinding? = null
    /**
     * This is usable only between onCreateView and onDestroyView. Outside that window,
     * checkNotNull throws IllegalStateException.
     */
    private val binding get() = checkNotNull(_binding)

    @Inject
    lateinit var sharedRepository: SharedRepository

    /**
     * The ViewModel is scoped to the host activity, so every fragment of that activity shares this
     * instance.
     */
    private val viewModel: ShootingViewModel by activityViewModels()

    private var onListener: OnListener? = null

    /** The listener of the shown list's adapter: a confirmed delete goes to its onDeleteClick. */
    private var adapterListener: BracketAdapter.OnListener? = null

    interface OnListener {
        fun onStartBracketSetting()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This is set only when the host context implements OnListener. Otherwise it stays null,
        // and startBracketSetting skips the callback.
        onListener = context as? OnListener
    }

    override fun onDetach() {
        super.onDetach()
        onListener = null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentBracketListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.addButton.setOnClickListener {
            startBracketSetting(NEW_BRACKET_POSITION)
        }
        // The drag flags are 0 and onMove refuses every move, so the only gesture that reaches the
        // callback is a left swipe.
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // The swiped row's position goes to the dialog. The result listener below reads
                // the position to delete back from DELETE_POSITION_KEY.
                DeleteDialog.newInstance(viewHolder.adapterPosition, getString(R.string.text_delete_confirm)).show(parentFragmentManager)
            }
        }).attachToRecyclerView(binding.recyclerView)
        // Registered on each view creation. If a confirmed result arrives while adapterListener is
        // still null, the delete is silently dropped.
        setFragmentResultListener(DeleteDialog.DELETE_REQUEST_KEY) { _, bundle ->
            if (bundle.getBoolean(DeleteDialog.DELETE_RESPONSE_KEY)) {
                adapterListener?.onDeleteClick(bundle.getInt(DeleteDialog.DELETE_POSITION_KEY))
            } else {
                // On cancel, rebinding brings the swiped row back into place.
                binding.recyclerView.adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Reloaded on every start: the bracket settings screen may have changed the list.
        val bracketList = sharedRepository.loadBracketParametersList() ?: mutableListOf()
        // lateinit lets the listener, which is built first, refer to the adapter that is built
        // afterwards with that same listener.
        lateinit var adapter: BracketAdapter
        val listener = object : BracketAdapter.OnListener {
            override fun onItemClick(position: Int) {
                startBracketSetting(position)
            }

            override fun onDeleteClick(position: Int) {
                // The repository and the adapter both drop the same index. For example, deleting 1
                // from [A, B, C] leaves [A, C] in each.
                sharedRepository.deleteBracketParameters(position)
                adapter.remove(position)
                // A camera that keeps the shots (and gives them back on each transition) gets the shorter list.
                if (ThetaObject.isNeedSendBracketParameterBySettings()) {
                    viewModel.sendBracketParameters(sharedRepository.loadBracketParametersList() ?: emptyList())
                }
            }
        }
        adapter = BracketAdapter(requireContext(), bracketList, listener)
        // Kept in a field because the delete-dialog result is handled outside onStart and must
        // reach the listener of the adapter currently shown.
        adapterListener = listener
        binding.recyclerView.adapter = adapter
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter is cleared before the binding is dropped, so the RecyclerView stops holding
        // it once the view is gone.
        binding.recyclerView.adapter = null
        _binding = null
    }

    private fun startBracketSetting(position: Int) {
        // The host activity is notified before SettingsActivity starts, both for edits and for the
        // new-shot case.
        onListener?.onStartBracketSetting()
        val intent = Intent(requireContext(), SettingsActivity::class.java)
            .putExtra(SettingsActivity.ARG_TYPE, SettingsType.BRACKET)
            .putExtra(SettingsActivity.ARG_BRACKET_POSITION, position)
        startActivity(intent)
    }

    companion object {
        /** The bracket settings screen takes -1 as "a new shot". */
        private const val NEW_BRACKET_POSITION = -1

        fun newInstance() = BracketListFragment()
    }
}
