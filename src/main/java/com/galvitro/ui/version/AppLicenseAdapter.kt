/*
 * Shows a list of license files as clickable rows, each labelled with the file name minus its
 * extension and with underscores turned into spaces. A click passes the row position and the full
 * file name, extension included, to the listener given to the constructor.
 */
package com.galvitro.ui.version

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.galvitro.databinding.ListItemLicenseBinding

import java.io.File

class AppLicenseAdapter(
    private val appLicenseList: List<File>,
    private val listener: OnListener
) : RecyclerView.Adapter<AppLicenseAdapter.ViewHolder>() {

    interface OnListener {
        fun onItemClick(position: Int, item: String)
    }

    inner class ViewHolder(val binding: ListItemLicenseBinding) : RecyclerView.ViewHolder(binding.root) {
        val linearLayout = binding.linearLayout
        val licenseText = binding.licenseText
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ListItemLicenseBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val file = appLicenseList[position]
        // For example, Apache_License.txt is shown as Apache License.
        val name = file.nameWithoutExtension.replace("_", " ")
        holder.licenseText.text = name
        holder.linearLayout.setOnClickListener {
            // Sends the full file name with its extension, unlike the label built above.
            listener.onItemClick(position, file.name)
        }
    }

    override fun getItemCount(): Int {
        return appLicenseList.size
    }
}
