/*
 * Feeds a RecyclerView grid with three kinds of rows from one mutable AppThumbnailItem list: date
 * section headers, media thumbnails and an empty-state message. getItemViewType maps each item to
 * a view type, onCreateViewHolder builds the matching holder, and onBindViewHolder fills it, while
 * spanSizeLookup and spanCount decide how wide each row is. When spanCount is 3 a thumbnail is
 * drawn as a flat Glide image; otherwise its bitmap goes to a GLSphereView, using angles read from
 * the file's XMP data. Clicks go out through OnListener, and the public mutators change item flags
 * or the list and then notify the adapter so the affected rows rebind.
 */
package com.galvitro.ui.main

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.galvitro.R
import com.galvitro.common.utils.ThetaEntityUtil
import com.galvitro.common.utils.setSafeClickListener
import com.galvitro.databinding.ListItemEmptyBinding
import com.galvitro.databinding.ListItemThumbnailAppBinding
import com.galvitro.databinding.ListItemThumbnailAppHeaderBinding
import com.galvitro.db.entity.ThetaEntity
import com.galvitro.exiflibrary.utils.XmpUtil
import com.galvitro.spherelibrary.GLSphereView
import com.galvitro.thetalibrary.values.ThreeDimensionsType
import com.galvitro.values.ViewType
import java.io.File
import timber.log.Timber

/**
 * The adapter holds appThumbnailItemList by reference, so item flags changed here are seen by
 * whoever else holds the same list.
 */
class AppThumbnailAdapter(
    private val context: Context,
    var appThumbnailItemList: MutableList<AppThumbnailItem>,
    private val listener: OnListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * One holder serves both thumbnail layouts, so onBindViewHolder must set the visibility of
     * every view in both branches, or a recycled holder keeps the other layout's state.
     */
    inner class ViewHolder(
        val binding: ListItemThumbnailAppBinding,
    ) :
        RecyclerView.ViewHolder(binding.root) {
        val imageView: AppCompatImageView = binding.imageView
        val sphereView: GLSphereView = binding.sphereView
        val favoriteImageTop: AppCompatImageView = binding.favoriteImageTop
        val favoriteImage: AppCompatImageButton = binding.favoriteImage
        val trashImage: AppCompatImageButton = binding.trashImage
        val shareImage: AppCompatImageButton = binding.shareImage
        val footerLinear: LinearLayoutCompat = binding.footerLinear
        val videoLinearThumbnail: LinearLayoutCompat = binding.footerLinearThumbnail
        val videoLinear: LinearLayoutCompat = binding.videoLinear
        val recordTimeText: AppCompatTextView = binding.recordTimeText
        val recordTimeTextThumbnailView: AppCompatTextView = binding.recordTimeTextThumbnailView
        val checkBox: AppCompatCheckBox = binding.checkBox
        val footerControls: ConstraintLayout = binding.footerControls
        val checkScreen: FrameLayout = binding.checkScreen
    }

    inner class HeaderViewHolder(
        val binding: ListItemThumbnailAppHeaderBinding,
    ) : RecyclerView.ViewHolder(binding.root) {
        val dateThumbnailText: AppCompatTextView = binding.dateThumbnailText
        val dateTimelineText: AppCompatTextView = binding.dateTimelineText
    }

    inner class EmptyViewHolder(
        val binding: ListItemEmptyBinding,
    ) : RecyclerView.ViewHolder(binding.root) {
        val emptyText: AppCompatTextView = binding.emptyText
    }

    /**
     * Each callback gets the position captured when the row was bound, together with that row's
     * entity.
     */
    interface OnListener {
        fun onItemClick(position: Int, entity: ThetaEntity)
        fun onItemLongClick(position: Int, entity: ThetaEntity)
        fun onTrashClick(position: Int, entity: ThetaEntity)
        fun onFavoriteClick(position: Int, entity: ThetaEntity)
        /**
         * yaw and pitch are read from the row's sphere view at click time, not taken from the XMP
         * values used at bind time.
         */
        fun onShareClick(position: Int, entity: ThetaEntity, yaw: Double, pitch: Double)
        fun onCheckClick(position: Int, entity: ThetaEntity, isChecked: Boolean)
    }

    /**
     * Read on every bind and span lookup; the value 3 selects the flat thumbnail layout. Existing
     * rows change layout only after they are rebound.
     */
    var spanCount = 1

    /**
     * Intended to be set on the GridLayoutManager so that section and empty rows span the full
     * width. With spanCount 6, for example, a thumbnail takes 6 / 3 = 2 spans, which is still
     * three per row.
     */
    val spanSizeLookup: GridLayoutManager.SpanSizeLookup =
        object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when {
                    // An empty list gives a span size of 0 and skips the index lookups below.
                    appThumbnailItemList.isEmpty() -> 0
                    appThumbnailItemList[position] is AppThumbnailItem.Section -> spanCount
                    // With spanCount 3 a thumbnail takes one span, three per row; sections always
                    // fill the whole row. A spanCount below 3 gives a span size of at least 1 here.
                    appThumbnailItemList[position] is AppThumbnailItem.Thumbnail -> maxOf(1, spanCount / 3)
                    else -> spanCount
                }
            }
        }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        // All three bindings are inflated on every call, and only the one matching viewType is
        // wrapped in a holder.
        val view = ListItemThumbnailAppBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        val viewHeader = ListItemThumbnailAppHeaderBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        val viewEmpty = ListItemEmptyBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        // viewType comes from getItemViewType, so only the three ViewType values should arrive
        // here; any other value throws.
        return when (viewType) {
            ViewType.VIEW_TYPE_SECTION.value -> HeaderViewHolder(viewHeader)
            ViewType.VIEW_TYPE_THUMBNAIL.value -> ViewHolder(view)
            ViewType.VIEW_TYPE_EMPTY.value -> EmptyViewHolder(viewEmpty)
            else -> throw IllegalArgumentException("Unknown viewType $viewType")
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // The item is read at the holder's adapter position, while the click listeners set below
        // pass the bind-time position parameter.
        val pos = holder.adapterPosition
        val appItem = appThumbnailItemList[pos]
        // isTimeline decides both the header text view and the thumbnail layout below.
        val isTimeline = spanCount == 3
        when (holder) {
            is HeaderViewHolder -> {
                val sectionItem = appItem as AppThumbnailItem.Section
                // Exactly one of the two date text views is shown, so a recycled header never
                // shows both.
                if (isTimeline) {
                    holder.dateTimelineText.visibility = View.GONE
                    holder.dateThumbnailText.visibility = View.VISIBLE
                    holder.dateThumbnailText.text = sectionItem.date
                } else {
                    holder.dateTimelineText.visibility = View.VISIBLE
                    holder.dateThumbnailText.visibility = View.GONE
                    holder.dateTimelineText.text = sectionItem.date
                }
            }
            is ViewHolder -> {
                val itemData = appItem as AppThumbnailItem.Thumbnail
                val mimeType = itemData.thetaEntity.mimeType
                // mimeType 1 counts as an image here. Note the record time row is shown in the branch
                // where isImage is false, in both layouts.
                val isImage = (mimeType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)
                // Flat layout: the image view is shown, the sphere view is hidden, and the
                // favorite flag appears only as the top badge.
                if (isTimeline) {
                    holder.imageView.visibility = View.VISIBLE
                    holder.sphereView.visibility = View.GONE
                    holder.favoriteImageTop.visibility = if (itemData.thetaEntity.favorite) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                    holder.videoLinear.visibility = View.GONE
                    if (isImage) {
                        holder.videoLinearThumbnail.visibility = View.GONE
                    } else {
                        holder.videoLinearThumbnail.visibility = View.VISIBLE
                        val time = itemData.thetaEntity.recordTime
                        holder.recordTimeTextThumbnailView.text = ThetaEntityUtil.formatRecordTime(time)
                    }
                    // The saved thumbnail file in filesDir wins; the in-memory bitmap is used only
                    // when no file name is stored.
                    val thumbnailImage = if (itemData.thetaEntity.appImageThumbFileName != null) {
                        Uri.fromFile(File(context.filesDir, itemData.thetaEntity.appImageThumbFileName!!))
                    } else {
                        itemData.bitmap
                    }
                    // Caching is off in memory and on disk, so each bind decodes the source again
                    // and picks up a thumbnail file that was rewritten under the same name.
                    Glide.with(holder.imageView)
                        .asBitmap()
                        .load(thumbnailImage)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .priority(Priority.IMMEDIATE)
                        .apply {
                            // The flag is cleared before the request is sent, so the one-second
                            // cross-fade runs once per setAnimation call and not on later rebinds.
                            if (itemData.isNeedFadeInAnimation) {
                                itemData.isNeedFadeInAnimation = false
                                transition(BitmapTransitionOptions.withCrossFade(1000))
                            }
                        }
                        .into(holder.imageView)
                    // In this layout only the image view takes item clicks and long clicks; a long
                    // click returns true, so it is consumed and no ordinary click follows.
                    holder.imageView.setOnClickListener {
                        listener.onItemClick(position, itemData.thetaEntity)
                    }
                    holder.imageView.setOnLongClickListener {
                        listener.onItemLongClick(position, itemData.thetaEntity)
                        true
                    }
                } else {
                    // Sphere layout: the image view is hidden, and the favorite state is shown by
                    // the footer button's icon instead of the top badge.
                    holder.imageView.visibility = View.GONE
                    holder.sphereView.visibility = View.VISIBLE
                    holder.favoriteImage.setImageResource(
                        if (itemData.thetaEntity.favorite) {
                            R.drawable.ic_timeline_btn_favorite_white_normal_on
                        } else {
                            R.drawable.ic_timeline_btn_favorite_white_normal_off
                        }
                    )
                    holder.favoriteImageTop.visibility = View.GONE
                    holder.videoLinearThumbnail.visibility = View.GONE
                    if (!isImage) {
                        holder.videoLinear.visibility = View.VISIBLE
                        val time = itemData.thetaEntity.recordTime
                        holder.recordTimeText.text = ThetaEntityUtil.formatRecordTime(time)
                    } else {
                        holder.videoLinear.visibility = View.GONE
                    }
                    // Image items load from fileUri; other items load the app video thumbnail file
                    // from filesDir. Both use !!, so a null name throws here.
                    val thumbnailImage = if (isImage) {
                        Uri.parse(itemData.thetaEntity.fileUri!!)
                    } else {
                        Uri.fromFile(File(context.filesDir, itemData.thetaEntity.appVideoThumbFileName!!))
                    }
                    // All four angles default to 0 and stay at 0 if the XMP cannot be read.
                    var yaw = 0.0F
                    var pitch = 0.0F
                    var elevationAngle = 0.0F
                    var horizonAngle = 0.0F
                    // The XMP is read synchronously on the bind thread before the Glide request
                    // starts. If openInputStream returns null, the block is skipped and nothing is
                    // logged. A missing XMP result throws, so it is logged in the same way as a
                    // read failure.
                    try {
                        context.contentResolver.openInputStream(thumbnailImage)?.use { inputStream ->
                            XmpUtil.getXmp(inputStream, "appFileName")?.also {
                                yaw = it.initialHeadDegrees.toFloat()
                                pitch = it.initialPitchDegrees.toFloat()
                                elevationAngle = it.posePitchDegrees.toFloat()
                                horizonAngle = it.poseRollDegrees.toFloat()
                            } ?: throw Exception()
                        }
                    } catch (e: Exception) {
                        Timber.e(e)
                    }
                    // DATA keeps the source data in Glide's disk cache. The bitmap is requested at
                    // 1024 by 512, a 2:1 size, and the target image view stays hidden.
                    Glide.with(holder.imageView)
                        .asBitmap()
                        .load(thumbnailImage)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .priority(Priority.IMMEDIATE)
                        .override(1024, 512)
                        .listener(object : RequestListener<Bitmap> {
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Bitmap>,
                                isFirstResource: Boolean
                            ): Boolean {
                                // Returning true tells Glide the failure is handled, so no error
                                // drawable is set on the target and the sphere view keeps whatever
                                // it showed before.
                                return true
                            }

                            // Returning true below stops Glide from setting the bitmap on the
                            // hidden image view; the bitmap goes to the sphere view instead,
                            // together with the angles captured above.
                            override fun onResourceReady(
                                resource: Bitmap,
                                model: Any,
                                target: Target<Bitmap>?,
                                dataSource: DataSource,
                                isFirstResource: Boolean
                            ): Boolean {
                                holder.sphereView.apply {
                                    visibility = View.VISIBLE
                                    this.yaw = yaw
                                    this.pitch = pitch
                                    setBitmap(resource, false, elevationAngle, horizonAngle)
                                }
                                return true
                            }
                        })
                        .into(holder.imageView)
                    holder.sphereView.setOnClickListener {
                        listener.onItemClick(position, itemData.thetaEntity)
                    }
                    holder.favoriteImage.setOnClickListener {
                        listener.onFavoriteClick(position, itemData.thetaEntity)
                    }
                    // Trash and share use setSafeClickListener, while favorite uses a plain click
                    // listener.
                    holder.trashImage.setSafeClickListener {
                        listener.onTrashClick(position, itemData.thetaEntity)
                    }
                    holder.shareImage.setSafeClickListener {
                        listener.onShareClick(
                            position,
                            itemData.thetaEntity,
                            holder.sphereView.getYaw().toDouble(),
                            holder.sphereView.getPitch().toDouble()
                        )
                    }
                }
                // In multi-select mode the check box replaces both footers. Outside it, the
                // footerLinear button row is shown only in the sphere layout.
                if (itemData.isMultiSelectMode) {
                    holder.checkBox.visibility = View.VISIBLE
                    holder.footerControls.visibility = View.GONE
                    holder.footerLinear.visibility = View.GONE
                } else {
                    holder.checkBox.visibility = View.GONE
                    holder.footerControls.visibility = View.VISIBLE
                    holder.footerLinear.visibility = if (isTimeline) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                    // Share is hidden for entities whose threeDimensionsType is reported as
                    // three-dimensional by ThreeDimensionsType.
                    holder.shareImage.visibility = if (ThreeDimensionsType.isThreeDimensions(itemData.thetaEntity.threeDimensionsType)) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                }
                // A check box tap is reported as onItemClick, so the listener decides what
                // selection does; the visible state then comes from isSelected on the next bind.
                holder.checkBox.setOnClickListener {
                    listener.onItemClick(position, itemData.thetaEntity)
                }
                // Both the check box and the checkScreen overlay follow isSelected on every bind,
                // in either mode.
                holder.checkBox.isChecked = itemData.isSelected
                holder.checkScreen.visibility =
                    if (itemData.isSelected) View.VISIBLE else View.GONE
            }
            is EmptyViewHolder -> {
                // The cast holds because getItemViewType gives EmptyViewHolder only for Empty
                // items.
                holder.emptyText.text = (appItem as AppThumbnailItem.Empty).emptyText
            }
        }
    }

    override fun getItemCount(): Int {
        return appThumbnailItemList.size
    }

    /**
     * This when has no else branch, so it must cover every subtype of AppThumbnailItem. Adding a
     * subtype requires a new ViewType here and in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return when (appThumbnailItemList[position]) {
            is AppThumbnailItem.Section -> {
                ViewType.VIEW_TYPE_SECTION.value
            }
            is AppThumbnailItem.Thumbnail -> {
                ViewType.VIEW_TYPE_THUMBNAIL.value
            }
            is AppThumbnailItem.Empty -> {
                ViewType.VIEW_TYPE_EMPTY.value
            }
        }
    }

    /**
     * Iterates over a snapshot, so the removal cannot disturb the loop. Entities are compared with
     * equals, and only the first match is removed; if nothing matches, the list and the view are
     * left unchanged.
     */
    fun delete(thetaEntity: ThetaEntity) {
        val list = appThumbnailItemList.toList()
        list.forEachIndexed { index, item ->
            if (item is AppThumbnailItem.Thumbnail) {
                if (item.thetaEntity == thetaEntity) {
                    appThumbnailItemList.removeAt(index)
                    notifyItemRemoved(index)
                    return
                }
            }
        }
    }

    /**
     * Keeps the caller's list itself, not a copy, and redraws every row, which also applies a new
     * spanCount to existing rows.
     */
    fun update(list: MutableList<AppThumbnailItem>) {
        appThumbnailItemList = list
        notifyDataSetChanged()
    }

    /**
     * Only Thumbnail items change, and each changed index is notified separately; section and
     * empty rows keep their state.
     */
    fun selectAll(isSelected: Boolean) {
        appThumbnailItemList.forEachIndexed { index, item ->
            if (item is AppThumbnailItem.Thumbnail) {
                item.isSelected = isSelected
                notifyItemChanged(index)
            }
        }
    }

    /**
     * Section or empty positions are ignored. The position must be inside the list, or the lookup
     * throws.
     */
    fun selectItemToggle(position: Int) {
        if (appThumbnailItemList[position] is AppThumbnailItem.Thumbnail) {
            val item = appThumbnailItemList[position] as AppThumbnailItem.Thumbnail
            item.isSelected = !item.isSelected
            notifyItemChanged(position)
        }
    }

    /**
     * The favorite flag flips only when the row still holds an entity equal to the one given, but
     * the row is notified either way.
     */
    fun favoriteToggle(position: Int, entity: ThetaEntity) {
        if (appThumbnailItemList[position] is AppThumbnailItem.Thumbnail) {
            val item = appThumbnailItemList[position] as AppThumbnailItem.Thumbnail
            if (item.thetaEntity == entity) {
                item.thetaEntity.favorite = !item.thetaEntity.favorite
            }
            notifyItemChanged(position)
        }
    }

    /**
     * Marks the item as customized when the ids match. The whole list is redrawn whenever the
     * position holds a thumbnail, even when the ids differ.
     */
    fun customized(position: Int, entity: ThetaEntity) {
        if (appThumbnailItemList[position] is AppThumbnailItem.Thumbnail) {
            val item = appThumbnailItemList[position] as AppThumbnailItem.Thumbnail
            if (item.thetaEntity.id == entity.id) {
                item.isCustomized = true
            }
            notifyDataSetChanged()
        }
    }

    /**
     * Turning the mode on or off rebinds every thumbnail row, which swaps its check box and
     * footers as described in onBindViewHolder.
     */
    fun multiSelect(isMultiSelectMode: Boolean) {
        appThumbnailItemList.forEachIndexed { index, item ->
            if (item is AppThumbnailItem.Thumbnail) {
                item.isMultiSelectMode = isMultiSelectMode
                notifyItemChanged(index)
            }
        }
    }

    /**
     * Only sets the flag and does not notify, so the fade runs on the next bind of that row,
     * whatever triggers it.
     */
    fun setAnimation(position: Int) {
        if (appThumbnailItemList[position] is AppThumbnailItem.Thumbnail) {
            val item = appThumbnailItemList[position] as AppThumbnailItem.Thumbnail
            item.isNeedFadeInAnimation = true
        }
    }
}
