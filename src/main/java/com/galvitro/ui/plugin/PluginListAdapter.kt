/*
 * Shows a mutable list of PluginsObject rows in a RecyclerView in one of two modes chosen by
 * isEditScreen. In edit mode each row shows a drag handle whose touch-down is passed to
 * OnListener.onTouch, and move() then reorders the backing list. In normal mode each row shows an
 * arrow, and a tap reports its plugin through onClick. setEditScreen switches modes and rebinds
 * every row. The list given to the constructor is changed in place by move and remove, so the
 * caller's reference sees the same order that getList returns.
 */
package com.galvitro.ui.plugin

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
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

class PluginListAdapter constructor(
    val context: Context,
    private val pluginList: MutableList<PluginsObject>,
    private var isEditScreen: Boolean,
    private val onListener: OnListener
) : RecyclerView.Adapter<PluginListAdapter.ViewHolder>() {
    /**
     * Holds the binding's row views so each bind reuses them.
     */
    inner class ViewHolder(val binding: ListItemPluginsBinding) : RecyclerView.ViewHolder(binding.root) {
        val linearLayout: LinearLayoutCompat = binding.linearLayout
        val titleText: AppCompatTextView = binding.titleText
        val dragImage: AppCompatImageView = binding.dragImage
        val checkBox: AppCompatCheckBox = binding.checkBox
        val orderText: AppCompatTextView = binding.orderText
        val arrowImage: AppCompatImageView = binding.arrowImage
    }

    /**
     * onTouch receives the holder whose drag handle was pressed, and onClick receives the tapped
     * plugin; a bound row wires only the one that matches the current mode.
     */
    interface OnListener {
        fun onTouch(holder: ViewHolder?)
        fun onClick(plugin: PluginsObject)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = ListItemPluginsBinding.inflate(inflater, parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = pluginList[position]
        when (isEditScreen) {
            // Edit mode: rows can be reordered by dragging
            true -> {
                holder.dragImage.visibility = View.VISIBLE
                holder.checkBox.visibility = View.GONE
                holder.arrowImage.visibility = View.GONE
                // Only ACTION_DOWN is forwarded, so the host hears once per press. Returning true
                // consumes the gesture, so this handle also receives the later move and up events.
                holder.dragImage.setOnTouchListener { _: View?, event: MotionEvent ->
                    if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                        onListener.onTouch(holder)
                    }
                    true
                }
                // Holders are recycled, so a row bound earlier in normal mode would keep its
                // onClick listener unless it is cleared here.
                holder.linearLayout.setOnClickListener(null)
                // When canUsePluginList() is false, the plugin name goes into orderText and the
                // title shows a slot label by position, e.g. position 1 shows
                // text_plugin_number_2. Positions above 2 get no title assignment in this branch.
                when (ThetaObject.canUsePluginList()) {
                    true -> {
                        holder.orderText.visibility = View.GONE
                        holder.titleText.text = item.pluginName
                    }
                    false -> {
                        holder.orderText.visibility = View.VISIBLE
                        holder.orderText.text = item.pluginName
                        when (position) {
                            0 -> {
                                holder.titleText.text = context.getString(R.string.text_plugin_number_1)
                            }
                            1 -> {
                                holder.titleText.text = context.getString(R.string.text_plugin_number_2)
                            }
                            2 -> {
                                holder.titleText.text = context.getString(R.string.text_plugin_number_3)
                            }
                        }
                    }
                }
            }
            // Normal mode hides the edit controls and makes the whole row clickable.
            false -> {
                holder.dragImage.visibility = View.GONE
                holder.checkBox.visibility = View.GONE
                holder.orderText.visibility = View.GONE
                holder.arrowImage.visibility = View.VISIBLE
                holder.titleText.text = item.pluginName

                holder.linearLayout.setOnClickListener { onListener.onClick(pluginList[position]) }
            }
        }
    }

    override fun getItemCount() = pluginList.size

    fun getItem(position: Int) = pluginList[position]

    /**
     * Returns the same mutable list instance, so changes made through it reach the adapter without
     * any notify call.
     */
    fun getList() = this.pluginList

    /**
     * Removes the item first and then inserts it, so toPosition is its index in the final list.
     * Example: [A,B,C] with move(0,2) becomes [B,C] and then [B,C,A]. Both indices must be in
     * range, or the list calls throw.
     */
    fun move(fromPosition: Int, toPosition: Int) {
        val item = this.pluginList[fromPosition]
        this.pluginList.removeAt(fromPosition)
        this.pluginList.add(toPosition, item)
        // In the slot-label mode every title depends on position, so a full rebind refreshes those
        // labels, which notifyItemMoved alone would not rebind.
        when (ThetaObject.canUsePluginList()) {
            true -> notifyItemMoved(fromPosition, toPosition)
            false -> notifyDataSetChanged()
        }
    }

    /**
     * A full refresh follows the removal, so the rows after it are rebound with their new
     * positions.
     */
    fun remove(position: Int) {
        this.pluginList.removeAt(position)
        notifyDataSetChanged()
    }

    /**
     * Rebinding all rows applies the new visibilities and listeners to rows already on screen.
     */
    fun setEditScreen(isEdit: Boolean) {
        this.isEditScreen = isEdit
        notifyDataSetChanged()
    }

    fun getEditScreen() = this.isEditScreen
}
