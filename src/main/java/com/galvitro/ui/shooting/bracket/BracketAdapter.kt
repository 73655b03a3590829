/*
 * Binds a mutable list of bracket parameters to rows that show a two-digit index, aperture,
 * shutter speed, ISO and white balance. Each row reports clicks by position through OnListener.
 * remove edits the same list the adapter was built with and rebinds every row.
 */
package com.galvitro.ui.shooting.bracket

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.galvitro.R
import com.galvitro.databinding.ListItemBracketBinding
import com.galvitro.thetalibrary.objects.BracketParametersObject
import com.galvitro.thetalibrary.values.ColorTemperature
import com.galvitro.thetalibrary.values.ShutterSpeed

class BracketAdapter(
    private val context: Context,
    private val bracketList: MutableList<BracketParametersObject>,
    private val listener: OnListener
) : RecyclerView.Adapter<BracketAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(
            ListItemBracketBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Pads one-based indexes below 10, so position 0 shows "01", position 8 shows "09" and
        // position 9 shows "10".
        holder.indexText.text = "${position + 1}"
            .let { value ->
                if (value.toInt() < 10) "0$value" else value
            }

        bracketList[position]
            .let { bracketParams ->
                val aperture = bracketParams.aperture
                // Aperture may be null; its view is hidden in that case and shown again when a
                // recycled holder gets a value.
                if (aperture != null) {
                    holder.apertureText.isVisible = true
                    holder.apertureText.text = context.getString(
                        R.string.text_bracket_params_f,
                        "$aperture, "
                    )
                } else {
                    holder.apertureText.isVisible = false
                }
                // shutterSpeed and _colorTemperature must be non-null, and the shutter value must
                // map to a ShutterSpeed entry, or binding throws NullPointerException.
                holder.shutterSpeedText.text = context.getString(
                    R.string.text_bracket_params_ss,
                    ShutterSpeed.getFromValue(bracketParams.shutterSpeed!!)!!.display + ", "
                )
                holder.isoText.text = context.getString(R.string.text_bracket_params_iso, "${bracketParams.iso}, ")
                holder.colorTemperatureText.text = context.getString(
                    R.string.text_bracket_params_wb,
                    ColorTemperature.getDisplay(bracketParams._colorTemperature!!)
                )
            }
        // The listener captures the position at bind time, which stays correct only because remove
        // rebinds every row.
        holder.linearLayout.setOnClickListener {
            listener.onItemClick(position)
        }
    }

    override fun getItemCount(): Int = bracketList.size

    /**
     * Throws IndexOutOfBoundsException for a position outside the list, and the full refresh
     * renumbers the index labels of the rows that remain.
     */
    fun remove(position: Int) {
        bracketList.removeAt(position)
        notifyDataSetChanged()
    }

    inner class ViewHolder(val binding: ListItemBracketBinding) : RecyclerView.ViewHolder(binding.root) {
        val linearLayout: LinearLayoutCompat = binding.linearLayout
        val indexText: AppCompatTextView = binding.indexText
        val apertureText: AppCompatTextView = binding.apertureText
        val shutterSpeedText: AppCompatTextView = binding.shutterSpeedText
        val isoText: AppCompatTextView = binding.isoText
        val colorTemperatureText: AppCompatTextView = binding.colorTemperatureText
    }

    interface OnListener {
        fun onItemClick(position: Int)

        fun onDeleteClick(position: Int)
    }
}
