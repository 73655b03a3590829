/*
 * Shows a list of FirmwareInfo entries in a RecyclerView, one row per entry. Each row gives the
 * model name with the version and release date of the first firmware in that entry. Rows are
 * inflated through ListItemFirmwareBinding and filled on bind, and a tap on a row's layout passes
 * its position and item to the OnListener. The list is kept as given, and its size is the item
 * count.
 */
package com.galvitro.ui.firmware

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView
import com.galvitro.R
import com.galvitro.databinding.ListItemFirmwareBinding
import com.galvitro.thetalibrary.objects.FirmwareInfo
import com.galvitro.thetalibrary.utils.DateTimeUtil

/**
 * Firmware Info Adapter
 *
 */
class FirmwareInfoAdapter(
    private val context: Context,
    private val firmwareInfoList: List<FirmwareInfo>,
    private val listener: OnListener
) :
    RecyclerView.Adapter<FirmwareInfoAdapter.ViewHolder>() {

    interface OnListener {
        fun onItemClick(position: Int, item: FirmwareInfo)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding =
            ListItemFirmwareBinding.inflate(LayoutInflater.from(parent.context), parent, false)

        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = firmwareInfoList[position]

        // Each item needs at least one entry in firmwareList, and that first entry needs a
        // non-null date; otherwise binding throws.
        val text = String.format(context.getString(R.string.text_firm_current_version),
            item.model.value,
            String.format(
                "%s %s",
                item.firmwareList[0].version,
                DateTimeUtil.getLatestReleaseDate(item.firmwareList[0].date!!)
            )
        )
        holder.versionText.text = text

        // The click listener is set again on every bind, so a recycled holder reports the item it
        // now shows.
        holder.linearLayout.setOnClickListener {
            listener.onItemClick(position, firmwareInfoList[position])
        }
    }

    override fun getItemCount(): Int {
        return firmwareInfoList.size
    }

    inner class ViewHolder(val binding: ListItemFirmwareBinding) :
        RecyclerView.ViewHolder(binding.root) {
        val linearLayout: LinearLayoutCompat = binding.linearLayout
        val versionText: AppCompatTextView = binding.versionText
    }
}
