/*
 * Feeds a RecyclerView grid of camera media from a flat list of CameraThumbnailItem values, each a
 * date section, a thumbnail or an empty-state row. Each value maps to one of three view types and
 * is bound by the matching holder. Sections and empty rows fill a whole grid row through
 * spanSizeLookup, so the hosting GridLayoutManager should use spanCount and this lookup together.
 * Thumbnail rows load an image with Glide, show video, RAW, file-size, favorite and selection
 * badges, and report taps and long presses to OnListener. Selection and multi-select flags live on
 * the Thumbnail items themselves, and the mutator methods change them in place and then notify the
 * affected rows.
 */
package com.galvitro.ui.main.camera

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.signature.ObjectKey
import com.google.android.material.checkbox.MaterialCheckBox
import com.galvitro.R
import com.galvitro.common.utils.PhotoUtil
import com.galvitro.common.utils.setSafeClickListener
import com.galvitro.databinding.ListItemEmptyBinding
import com.galvitro.databinding.ListItemThumbnailCameraBinding
import com.galvitro.databinding.ListItemThumbnailCameraHeaderBinding
import com.galvitro.db.entity.ThetaEntity
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.values.ViewType
import java.io.File
import kotlin.math.roundToInt

/**
 * cameraThumbnailItemList is public and reassignable, and every position-based method indexes it
 * directly, so it must match what was last notified to the RecyclerView.
 */
class CameraThumbnailAdapter(
    val context: Context,
    var cameraThumbnailItemList: List<CameraThumbnailItem>,
    private val listener: OnListener,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val spanCount = SPAN_COUNT
    val spanSizeLookup: GridLayoutManager.SpanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            // Returns 0 for an empty list; otherwise Section and Empty take all 4 columns and
            // Thumbnail takes one, so a section followed by 6 thumbnails lays out as a header row,
            // then rows of 4 and 2.
            var count = if (cameraThumbnailItemList.isNotEmpty()) {
                when (cameraThumbnailItemList[position]) {
                    is CameraThumbnailItem.Section -> SPAN_COUNT
                    is CameraThumbnailItem.Thumbnail -> 1
                    is CameraThumbnailItem.Empty -> SPAN_COUNT
                }
            } else {
                0
            }
            return count
        }
    }

    interface OnListener {
        fun onItemClick(pos: Int, entity: ThetaEntity, isChecked: Boolean)
        fun onItemLongClick(pos: Int, entity: ThetaEntity)
    }

    /**
     * viewType comes from getItemViewType below; any other value throws IllegalArgumentException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = ListItemThumbnailCameraBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        val binding2 = ListItemThumbnailCameraHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        val binding3 = ListItemEmptyBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        when (viewType) {
            ViewType.VIEW_TYPE_SECTION.value -> return HeaderViewHolder(binding2)
            ViewType.VIEW_TYPE_THUMBNAIL.value -> return ThumbnailViewHolder(binding)
            ViewType.VIEW_TYPE_EMPTY.value -> return EmptyViewHolder(binding3)
            else -> throw IllegalArgumentException("Unknown viewType $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
        // The casts below rely on the holder type having been chosen from this same list by
        // getItemViewType.
        val item = cameraThumbnailItemList[holder.adapterPosition]
        when (holder) {
            is HeaderViewHolder -> {
                holder.dateText.text = (item as CameraThumbnailItem.Section).date
            }

            is ThumbnailViewHolder -> {
                item as CameraThumbnailItem.Thumbnail
                val item3 = item.thetaEntity
                // With no stored thumbnail file, DNG files show a RAW placeholder drawable and
                // anything else shows a round background.
                if (item3.cameraThumbFileName.isNullOrEmpty()) {
                    if (PhotoUtil.isDNG(item3.cameraFileName)) {
                        Glide.with(context).load(R.drawable.ic_parts_camera_album_raw_ae)
                            .into(holder.imageView)
                    } else {
                        Glide.with(context).load(R.drawable.round_bg).into(holder.imageView)
                    }
                } else {
                    // The thumbnail is read from the app's filesDir and circle-cropped. The entity
                    // id is the cache signature, so each entity gets its own cache entry, and id!!
                    // throws if the id is null.
                    Glide.with(context)
                        .asBitmap()
                        .load(Uri.fromFile(File(context.filesDir, item3.cameraThumbFileName.toString())))
                        .circleCrop()
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .signature(ObjectKey(item.thetaEntity.id!!))
                        .priority(Priority.IMMEDIATE)
                        .into(holder.imageView)
                }
                // Any mimeType other than MEDIA_TYPE_IMAGE is treated as video and shows the video
                // badge and file size.
                if (item3.mimeType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                    holder.videoLinear.visibility = GONE
                    holder.fileSizeText.visibility = GONE
                } else {
                    holder.rawLinear.visibility = GONE
                    holder.videoLinear.visibility = VISIBLE
                    holder.fileSizeText.visibility = VISIBLE

                    val is57kVideo = PhotoUtil.is5point7KVideo(item3.cameraFileName, item3.width)
                    val is8kVideo = PhotoUtil.is8KVideo(item3.cameraFileName, item3.width)
                    // The prohibit icon always shows for 8K video, and for 5.7K video only when
                    // ThetaObject.canUseConvert5point7k() returns false.
                    holder.prohibitImageVideo.visibility = if ((is57kVideo && !ThetaObject.canUseConvert5point7k()) || is8kVideo) VISIBLE else GONE
                }

                // This runs after the media-type branch, so the DNG check has the final say on the
                // RAW badge for both images and videos.
                if (PhotoUtil.isDNG(item3.cameraFileName)) {
                    holder.rawLinear.visibility = VISIBLE
                    holder.rawText.text = context.getString(R.string.text_file_type_row)
                } else {
                    holder.rawLinear.visibility = GONE
                }
                // Sizes are bucketed at 10 MiB, 1 GiB and 10 GiB. For example, 5 MiB gives
                // "5.0MB", 50 MiB gives " 50MB" because %3d pads to width 3, 2.5 GiB gives "2.5GB"
                // and 12 GiB gives " 12GB". String.format uses the default locale, so the decimal
                // separator can be a comma.
                val fileSize: String = if (item3.fileSize < 1024 * 1024 * 10f) { // 10MB未満
                    String.format("%1.1fMB", item3.fileSize / (1024 * 1024f))
                } else if (item3.fileSize < 1024 * 1024 * 1024f) { // 1GB未満
                    String.format("%3dMB", (item3.fileSize / (1024 * 1024f)).roundToInt())
                } else if (item3.fileSize < 1024 * 1024 * 1024 * 10f) { // 10GB未満
                    String.format("%1.1fGB", item3.fileSize / (1024 * 1024 * 1024f))
                } else {
                    String.format("%3dGB", (item3.fileSize / (1024 * 1024 * 1024f)).roundToInt())
                }
                holder.fileSizeText.text = fileSize
                // The checkbox appears only in multi-select mode.
                holder.checkBox.visibility = if (item.isMultiSelectMode) VISIBLE else GONE
                holder.checkBox.isChecked = item.isSelected
                // pos is captured at bind time, while isSelected is re-read from the list when the
                // click happens. The listener therefore gets the selection state current at the
                // moment of the click.
                holder.imageView.setSafeClickListener {
                    listener.onItemClick(pos, item3, (cameraThumbnailItemList[pos] as CameraThumbnailItem.Thumbnail).isSelected)
                }
                holder.imageView.setOnLongClickListener {
                    listener.onItemLongClick(pos, item3)
                    // Returning true consumes the long press, so no click fires after it.
                    true
                }
                holder.checkBox.setOnClickListener {
                    listener.onItemClick(pos, item3, (cameraThumbnailItemList[pos] as CameraThumbnailItem.Thumbnail).isSelected)
                }

                // Selected thumbnails are dimmed to half opacity; unselected ones are reset to
                // full opacity because holders are recycled.
                if (item.isSelected) {
                    holder.imageView.alpha = 0.5f
                } else {
                    holder.imageView.alpha = 1f
                }

                holder.favoriteImage.visibility = if (item3.favoriteCamera) VISIBLE else GONE
            }

            is EmptyViewHolder -> {
                // Empty rows show only the text carried by the item.
                holder.emptyText.text = (item as CameraThumbnailItem.Empty).emptyText
            }
        }
    }

    override fun getItemCount(): Int = cameraThumbnailItemList.size

    /**
     * This mapping must agree with the cases in onCreateViewHolder and spanSizeLookup.
     */
    override fun getItemViewType(position: Int): Int = when (cameraThumbnailItemList[position]) {
        is CameraThumbnailItem.Section -> ViewType.VIEW_TYPE_SECTION.value
        is CameraThumbnailItem.Thumbnail -> ViewType.VIEW_TYPE_THUMBNAIL.value
        is CameraThumbnailItem.Empty -> ViewType.VIEW_TYPE_EMPTY.value
    }

    /**
     * Keeps the given list by reference and redraws every row.
     */
    fun update(list: List<CameraThumbnailItem>) {
        cameraThumbnailItemList = list
        notifyDataSetChanged()
    }

    /**
     * Copies only the thumbnail file name into the first Thumbnail whose entity id matches, then
     * refreshes that row and stops. When no row matches, nothing changes.
     */
    fun updateThumbnail(thetaEntity: ThetaEntity) {
        cameraThumbnailItemList.forEachIndexed { index, cameraThumbnailItem ->
            if (cameraThumbnailItem is CameraThumbnailItem.Thumbnail && cameraThumbnailItem.thetaEntity.id == thetaEntity.id) {
                cameraThumbnailItem.thetaEntity.cameraThumbFileName = thetaEntity.cameraThumbFileName
                notifyItemChanged(index)
                return
            }
        }
    }

    fun selectToggle(position: Int) {
        // Non-thumbnail positions are ignored, and an out-of-range position throws.
        if (cameraThumbnailItemList[position] is CameraThumbnailItem.Thumbnail) {
            (cameraThumbnailItemList[position] as CameraThumbnailItem.Thumbnail).isSelected = (cameraThumbnailItemList[position] as CameraThumbnailItem.Thumbnail).isSelected.not()
            notifyItemChanged(position)
        }
    }

    /**
     * Sets the mode on every Thumbnail and notifies each of those rows one by one, which redraws
     * their checkboxes.
     */
    fun multiSelect(isMultiSelectMode: Boolean) {
        cameraThumbnailItemList.forEachIndexed { index, cameraThumbnailItem ->
            if (cameraThumbnailItem is CameraThumbnailItem.Thumbnail) {
                cameraThumbnailItem.isMultiSelectMode = isMultiSelectMode
                notifyItemChanged(index)
            }
        }
    }

    /**
     * Sets the same selection on every Thumbnail; sections and empty rows are skipped.
     */
    fun selectAll(isSelected: Boolean) {
        cameraThumbnailItemList.forEachIndexed { index, cameraThumbnailItem ->
            if (cameraThumbnailItem is CameraThumbnailItem.Thumbnail) {
                cameraThumbnailItem.isSelected = isSelected
                notifyItemChanged(index)
            }
        }
    }

    /**
     * The holders cache view references from their bindings so binding does not look them up
     * again.
     */
    inner class HeaderViewHolder(val binding: ListItemThumbnailCameraHeaderBinding) : RecyclerView.ViewHolder(binding.root) {
        val dateText: AppCompatTextView = binding.dateText
    }

    inner class ThumbnailViewHolder(val binding: ListItemThumbnailCameraBinding) : RecyclerView.ViewHolder(binding.root) {
        val imageView: AppCompatImageView = binding.imageView
        val videoLinear: LinearLayoutCompat = binding.videoLinear
        val prohibitImageVideo: AppCompatImageView = binding.prohibitImageVideo
        val fileSizeText: AppCompatTextView = binding.fileSizeText
        val rawLinear: LinearLayoutCompat = binding.rawLinear
        val rawText: AppCompatTextView = binding.rawText
        val checkBox: MaterialCheckBox = binding.checkBox
        val favoriteImage: AppCompatImageView = binding.favoriteImage
    }

    inner class EmptyViewHolder(val binding: ListItemEmptyBinding) : RecyclerView.ViewHolder(binding.root) {
        val emptyText: AppCompatTextView = binding.emptyText
    }

    companion object {
        /**
         * Number of grid columns; a Thumbnail takes one, and Section and Empty rows take all of
         * them.
         */
        private const val SPAN_COUNT = 4
    }
}
