/*
 * Shows one row per plugin with its name and either a checkbox or an order label, and tracks the
 * single row the user has ticked. Each list entry pairs a plugin with an Int. On a Z1 device, the
 * values 1 to 3 replace the checkbox with a numbered label, while on a V device every row shows a
 * checkbox. Tapping any checkbox records that row, notifies the listener and rebinds every row so
 * only that row stays checked. getSelectedItem reads the recorded row afterwards.
 */
package com.galvitro.ui.plugin

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView

import com.galvitro.R
import com.galvitro.databinding.ListItemPluginsBinding
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.objects.PluginsObject

import kotlin.Pair

/**
 * Adapter for Recycler for Adding Plugin.
 */
class PluginAddAdapter(
        private val context: Context,
        val list: List<Pair<PluginsObject, Int>>,
        private val onListener: OnListener
) : RecyclerView.Adapter<PluginAddAdapter.ViewHolder>() {

    /**
     * Adapter position of the last tapped checkbox. It stays -1 until the first tap, which
     * switches the checked state from each plugin's boot flag to this single selection.
     */
    private var selectedPosition: Int = -1

    interface OnListener {
        /**
         * Called after a checkbox tap, once selectedPosition is updated and before the rows are
         * redrawn.
         */
        fun onChecked()
    }

    /**
     * ViewHolder.
     */
    inner class ViewHolder(
            val binding: ListItemPluginsBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        val linearLayout: LinearLayoutCompat = binding.linearLayout
        val titleText: AppCompatTextView = binding.titleText
        val dragImage: AppCompatImageView = binding.dragImage
        val checkBox: AppCompatCheckBox = binding.checkBox
        val orderText: AppCompatTextView = binding.orderText
        val arrowImage: AppCompatImageView = binding.arrowImage
    }

    /**
     * Setup ViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ListItemPluginsBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
        )
        return ViewHolder(binding)
    }

    /**
     * Bind View data for ViewHolder.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        holder.titleText.text = item.first.pluginName

        // The drag handle and arrow are hidden for every row in this adapter.
        holder.dragImage.visibility = View.GONE
        holder.arrowImage.visibility = View.GONE

        // Example: on a Z1, an entry whose Int is 2 shows the second numbered label and no
        // checkbox, while an entry with 0 shows a checkbox.
        if (ThetaObject.isZ1()) {
            when (item.second) {
                1 -> {
                    holder.checkBox.visibility = View.GONE
                    holder.orderText.visibility = View.VISIBLE
                    holder.orderText.text = context.getString(R.string.text_plugin_number_1)
                }

                2 -> {
                    holder.checkBox.visibility = View.GONE
                    holder.orderText.visibility = View.VISIBLE
                    holder.orderText.text = context.getString(R.string.text_plugin_number_2)
                }

                3 -> {
                    holder.checkBox.visibility = View.GONE
                    holder.orderText.visibility = View.VISIBLE
                    holder.orderText.text = context.getString(R.string.text_plugin_number_3)
                }

                else -> {
                    holder.checkBox.visibility = View.VISIBLE
                    holder.orderText.visibility = View.GONE
                }
            }

        } else if (ThetaObject.isV()) {
            holder.checkBox.visibility = View.VISIBLE
            holder.orderText.visibility = View.GONE
        }

        // The position is read from the holder at tap time rather than taken from the bound
        // position, because the row may have moved since binding; a full rebind then refreshes
        // every checkbox.
        holder.checkBox.setOnClickListener {
            selectedPosition = holder.adapterPosition
            onListener.onChecked()
            notifyDataSetChanged()
        }

        // After a tap, only the selected row is checked. Before any tap, rows with the boot flag
        // set are checked. Other rows are unchecked.
        if (selectedPosition > -1) {
            holder.checkBox.isChecked = selectedPosition == position
        } else {
            holder.checkBox.isChecked = item.first.boot!!
        }
    }

    /**
     * Returns the total number of items in the list.
     */
    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Returns the selected the item based on the specified position.
     */
    fun getItem(position: Int): PluginsObject {
        return list[position].first
    }

    /**
     * Returns the selected the item.
     */
    fun getSelectedItem(): PluginsObject {
        // Only meaningful after a tap has set selectedPosition.
        return list[selectedPosition].first
    }
}
