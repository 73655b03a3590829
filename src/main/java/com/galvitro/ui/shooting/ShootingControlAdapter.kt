/*
 * Shows a mixed list of shooting settings in a RecyclerView, drawing each entry as either text or
 * an image. getItemViewType picks the layout from whether the entry is a TextItem or an ImageItem.
 * onCreateViewHolder builds the matching holder. onBindViewHolder casts the entry back and fills
 * that holder in: a text entry gets a display string for its setting type, and an image entry
 * shows a WhiteBalance selector drawable.
 */
package com.galvitro.ui.shooting

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.galvitro.databinding.ListItemShootingImageBinding
import com.galvitro.databinding.ListItemShootingTextBinding
import com.galvitro.thetalibrary.values.Aperture
import com.galvitro.thetalibrary.values.BurstCompensation
import com.galvitro.thetalibrary.values.ColorTemperature
import com.galvitro.thetalibrary.values.Filter
import com.galvitro.thetalibrary.values.Iso
import com.galvitro.thetalibrary.values.Preset
import com.galvitro.thetalibrary.values.ShutterSpeed
import com.galvitro.thetalibrary.values.WhiteBalance

/**
 * itemList is read by position on every call and never changed here, so its size and order must
 * match what the RecyclerView was last told.
 */
class ShootingControlAdapter(
    val context: Context,
    private val itemList: List<Any>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // リストアイテム用のViewHolder
    inner class TextViewHolder(val binding: ListItemShootingTextBinding) : RecyclerView.ViewHolder(binding.root) {
        val textView: AppCompatTextView = binding.titleText
    }

    // リストアイテム用のViewHolder
    inner class ImageViewHolder(val binding: ListItemShootingImageBinding) : RecyclerView.ViewHolder(binding.root) {
        val imageView: AppCompatImageView = binding.imageView
    }

    // ViewHolderの生成
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Both layouts are inflated on every call, though only the one matching viewType is used.
        val textBinding = ListItemShootingTextBinding.inflate(inflater, parent, false)
        val imageBinding = ListItemShootingImageBinding.inflate(inflater, parent, false)

        // viewType comes from getItemViewType; an entry that is neither item kind gets 0 there and
        // so ends in the exception below.
        return when (viewType) {
            VIEW_TYPE_TEXT -> TextViewHolder(textBinding)
            VIEW_TYPE_IMAGE -> ImageViewHolder(imageBinding)
            else -> throw IllegalArgumentException("Unknown viewType $viewType")
        }
    }

    // データの紐付け
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is TextViewHolder -> {
                // The cast holds because getItemViewType gives the text type only to a TextItem; a
                // wrapped value of an unlisted type shows an empty string.
                val item = (itemList[position] as ShootingControlItem.TextItem).item

                // item の種類に応じて表示する文字列を切り替える
                holder.textView.text = when (item) {
                    is Aperture -> item.display
                    is ColorTemperature -> item.displayString
                    is Filter -> context.getString(item.stringId)
                    is Iso -> item.value.toString()
                    is Preset -> context.getString(item.stringId)
                    is ShutterSpeed -> item.display
                    is BurstCompensation -> item.getDisplayString()
                    else -> ""
                }
            }
            is ImageViewHolder -> {
                val item = (itemList[position] as ShootingControlItem.ImageItem).item
                val imageView = holder.imageView

                // An ImageItem wrapping anything other than WhiteBalance throws ClassCastException
                // here.
                imageView.setImageResource((item as WhiteBalance).selectorDrawableId)
            }
        }
    }

    override fun getItemCount(): Int = itemList.size

    /**
     * Returns the entry as stored, so callers get the ShootingControlItem wrapper rather than the
     * setting inside it.
     */
    fun getItem(position: Int): Any {
        return itemList[position]
    }

    override fun getItemViewType(position: Int): Int {
        val item = itemList[position]
        return when (item) {
            is ShootingControlItem.TextItem -> VIEW_TYPE_TEXT
            is ShootingControlItem.ImageItem -> VIEW_TYPE_IMAGE
            else -> 0
        }
    }

    /**
     * Both ids differ from the 0 returned for unknown entries, which onCreateViewHolder rejects.
     */
    companion object {
        private const val VIEW_TYPE_TEXT = 1
        private const val VIEW_TYPE_IMAGE = 2
    }
}
