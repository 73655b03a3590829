/*
 * Lists access point SSIDs in a RecyclerView, backed by the mutable list passed in, which it reads
 * and changes in place. A touch-down on a row's drag handle hands that row's holder to the
 * listener. A tap on the row reports its current position and item. `move` and `remove` change the
 * list first and then notify the RecyclerView, so callers must use them rather than editing the
 * list directly, or the view and data drift apart.
 */
package com.galvitro.ui.settings.camera

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView
import com.galvitro.databinding.ListItemTextBinding
import com.galvitro.thetalibrary.objects.AccessPointsObject

class CameraAccessPointAdapter(
    private val cameraAccessPointList: MutableList<AccessPointsObject>,
    private val listener: OnListener
) : RecyclerView.Adapter<CameraAccessPointAdapter.ViewHolder>() {
    inner class ViewHolder(val binding: ListItemTextBinding) :
        RecyclerView.ViewHolder(binding.root) {
        val linearLayout: LinearLayoutCompat = binding.linearLayout
        val titleText: AppCompatTextView = binding.titleText
        val dragImage: AppCompatImageView = binding.dragImage
    }

    interface OnListener {
        fun onTouch(holder: ViewHolder)
        fun onItemClick(position: Int, item: AccessPointsObject)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val binding = ListItemTextBinding.inflate(layoutInflater, parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val accessPointsObject = cameraAccessPointList[position]

        holder.titleText.text = accessPointsObject.ssid

        // The handle's listener returns true for every event, so it consumes the whole gesture;
        // only ACTION_DOWN reaches `onTouch`.
        holder.dragImage.setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                listener.onTouch(holder)
            }
            true
        }

        // The position is read at click time, so it follows moves and removes made without a rebind.
        holder.linearLayout.setOnClickListener {
            val currentPosition = holder.adapterPosition
            if (currentPosition != RecyclerView.NO_POSITION) {
                listener.onItemClick(currentPosition, cameraAccessPointList[currentPosition])
            }
        }
    }

    override fun getItemCount(): Int = cameraAccessPointList.size

    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    fun getItem(position: Int): AccessPointsObject {
        return cameraAccessPointList[position]
    }

    // 項目を fromPosition から toPosition へ移動して通知する
    fun move(fromPosition: Int, toPosition: Int) {
        // `toPosition` indexes the list after removal: with [A,B,C], `move(0,2)` gives [B,C] and
        // then [B,C,A].
        val accessPoint = cameraAccessPointList.removeAt(fromPosition)
        cameraAccessPointList.add(toPosition, accessPoint)
        notifyItemMoved(fromPosition, toPosition)
    }

    // 項目を削除して通知する
    fun remove(position: Int) {
        // Only the removal is notified, so later rows shift without a rebind; this is why the
        // click handler reads the position at click time.
        cameraAccessPointList.removeAt(position)
        notifyItemRemoved(position)
    }
}
