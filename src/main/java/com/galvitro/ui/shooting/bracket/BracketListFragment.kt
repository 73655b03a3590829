package com.galvitro.ui.shooting.bracket

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.galvitro.databinding.FragmentBracketListBinding
import com.galvitro.di.repository.SharedRepository
import com.galvitro.ui.SettingsActivity
import com.galvitro.ui.settings.values.SettingsType
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * The shots of a bracket shooting: a tap edits one in the bracket settings, the add button
 * appends a new one, the delete button of a row removes it.
 */
@AndroidEntryPoint
class BracketListFragment : Fragment() {
    private var _binding: FragmentBracketListBinding? = null
    private val binding get() = checkNotNull(_binding)

    @Inject
    lateinit var sharedRepository: SharedRepository

    private var onListener: OnListener? = null

    interface OnListener {
        fun onStartBracketSetting()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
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
    }

    override fun onStart() {
        super.onStart()
        // Reloaded on every start: the bracket settings screen may have changed the list.
        val bracketList = sharedRepository.loadBracketParametersList() ?: mutableListOf()
        lateinit var adapter: BracketAdapter
        adapter = BracketAdapter(requireContext(), bracketList, object : BracketAdapter.OnListener {
            override fun onItemClick(position: Int) {
                startBracketSetting(position)
            }

            override fun onDeleteClick(position: Int) {
                sharedRepository.deleteBracketParameters(position)
                adapter.remove(position)
            }
        })
        binding.recyclerView.adapter = adapter
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding.recyclerView.adapter = null
        _binding = null
    }

    private fun startBracketSetting(position: Int) {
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
