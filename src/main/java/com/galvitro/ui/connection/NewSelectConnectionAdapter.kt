/*
 * Shows one row per SSID string and derives the model name, icon and serial number text from that
 * string. Row taps go to an OnListener with the position and the SSID. The adapter keeps the
 * caller's mutable list by reference, so remove() and outside changes share the same data. Outside
 * changes still need a RecyclerView notify call.
 */
package com.galvitro.ui.connection

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView
import com.galvitro.common.utils.SelectConnectionUtil
import com.galvitro.databinding.ListItemNewSelectConnectionBinding
import com.galvitro.thetalibrary.values.theta.ThetaModel

class NewSelectConnectionAdapter(
    private val ssidList: MutableList<String>,
    private val listener: OnListener
) : RecyclerView.Adapter<NewSelectConnectionAdapter.ViewHolder>() {
    /**
     * Receives the tapped row's current position and its SSID string.
     */
    interface OnListener {
        fun onItemClick(position: Int, item: String)
    }

    inner class ViewHolder(val binding: ListItemNewSelectConnectionBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * The views are fetched once per holder from the binding, so each rebind reuses them.
         */
        val linearLayout: LinearLayoutCompat = binding.linearLayout
        val modelNameText: AppCompatTextView = binding.modelNameTextView
        val serialNumberText: AppCompatTextView = binding.serialNumberTextView
        val thetaIcon: AppCompatImageView = binding.thetaIconView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ListItemNewSelectConnectionBinding.inflate(
            LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val ssidStr = ssidList[position]
        // Every bind works out the model, icon and serial text again from the SSID at that
        // position.
        val thetaModel = ThetaModel.getFromShortName(ssidStr)
        holder.modelNameText.setText(thetaModel.displayName)
        holder.thetaIcon.setImageResource(SelectConnectionUtil.getThetaImageResource(thetaModel, ssidStr, true))
        holder.serialNumberText.setText(ThetaModel.makeSerialNumber(ssidStr))
        // The click reads ssidList at the holder's current adapter position, so rows shifted by
        // remove() without rebinding still report their own item.
        holder.linearLayout.setOnClickListener {
            // NO_POSITION means the holder is no longer tied to an item, for example right after
            // its row was removed, so the tap is dropped.
            val currentPosition = holder.adapterPosition
            if (currentPosition != RecyclerView.NO_POSITION) {
                listener.onItemClick(currentPosition, ssidList[currentPosition])
            }
        }
    }

    override fun getItemCount(): Int {
        return ssidList.size
    }

    /**
     * Removes the item from the shared list first, then notifies only that slot. A position
     * outside 0 until size makes removeAt throw before any notification.
     */
    fun remove(position: Int) {
        ssidList.removeAt(position)
        notifyItemRemoved(position)
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    fun getItem(position: Int) = ssidList[position]
}
