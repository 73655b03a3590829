/*
 * Shows each plugin's name as one row of a RecyclerView and passes taps back to the caller's
 * listener together with the tapped plugin. The list is fixed when the adapter is built:
 * getItemCount returns its size and onBindViewHolder reads it by position.
 */
package com.galvitro.ui.license

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView
import com.galvitro.databinding.ListItemLicenseBinding
import com.galvitro.thetalibrary.objects.PluginsObject

class PluginLicenseAdapter(private val pluginLicenseList: List<PluginsObject>, private val listener: OnListener) :
    RecyclerView.Adapter<PluginLicenseAdapter.ViewHolder>() {

    /**
     * Callback for a tapped row; the adapter does nothing else with the click.
     */
    interface OnListener {
        fun onItemClick(item: PluginsObject)
    }

    inner class ViewHolder(val binding: ListItemLicenseBinding) : RecyclerView.ViewHolder(binding.root) {
        val linearLayout: LinearLayoutCompat = binding.linearLayout
        val licenseText: AppCompatTextView = binding.licenseText
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ListItemLicenseBinding.inflate(
            LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = pluginLicenseList[position]
        holder.licenseText.text = item.pluginName
        // The listener is set again on every bind and replaces the one left by the holder's
        // previous item, so a recycled row reports the plugin it now shows.
        holder.linearLayout.setOnClickListener {
            this.listener.onItemClick(item)
        }
    }

    override fun getItemCount(): Int {
        return pluginLicenseList.size
    }
}
