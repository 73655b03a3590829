/*
 * Shows a one-row list whose text is the camera license title and passes a tap on that row to the
 * listener given by the owner. The row list is built once from a string resource when the adapter
 * is created, so the item count is always one.
 */
package com.galvitro.ui.license

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView
import com.galvitro.R
import com.galvitro.databinding.ListItemLicenseBinding

/**
 * RecyclerViewAdapter for LicenseFragment
 */
class CameraLicenseAdapter(
    context: Context,
    private val listener: OnListener
) : RecyclerView.Adapter<CameraLicenseAdapter.ViewHolder>() {

    /**
     * Read from resources only at construction, so the title follows the context passed in rather
     * than the parent view's context.
     */
    private val titleList: List<String> = listOf(context.getString(R.string.preference_title_camera_license))

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding: ListItemLicenseBinding = ListItemLicenseBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun getItemCount(): Int = titleList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.licenseText.text = titleList[position]
        // The click is set on the row's layout, so a tap anywhere on the row reaches the listener,
        // which takes no position or item.
        holder.linearLayout.setOnClickListener {
            listener.onItemClick()
        }
    }

    inner class ViewHolder(val binding: ListItemLicenseBinding) : RecyclerView.ViewHolder(binding.root) {
        val linearLayout: LinearLayoutCompat = binding.linearLayout
        val licenseText: AppCompatTextView = binding.licenseText

    }

    interface OnListener {
        fun onItemClick()
    }
}
