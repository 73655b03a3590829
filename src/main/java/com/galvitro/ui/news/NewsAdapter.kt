/*
 * Binds a fixed list of RSS entities to a RecyclerView, with one row per entity showing its title
 * and its published value converted by DateTimeUtil. Each row tap goes to the OnListener with the
 * row's position and its entity. The list is read again on every bind, so its current size and
 * order decide which rows show.
 */
package com.galvitro.ui.news

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView
import com.galvitro.databinding.ListItemNewsBinding
import com.galvitro.db.entity.RssEntity
import com.galvitro.thetalibrary.utils.DateTimeUtil

class NewsAdapter(
    private val context: Context,
    private val rssEntityList: List<RssEntity>,
    private val listener: OnListener
) :
    RecyclerView.Adapter<NewsAdapter.ViewHolder>() {

    interface OnListener {
        fun onItemClick(position: Int, item: RssEntity)
    }

    inner class ViewHolder(val binding: ListItemNewsBinding) :
        RecyclerView.ViewHolder(binding.root) {
        val linearLayout: LinearLayoutCompat = binding.linearLayout
        val titleText: AppCompatTextView = binding.titleText
        val dateText: AppCompatTextView = binding.dateText
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding: ListItemNewsBinding =
            ListItemNewsBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        return ViewHolder(binding)
    }

    /**
     * A new click listener is set on every bind, so a recycled row never reports the entity it
     * showed before.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.titleText.setText(rssEntityList[position].title)
        // The raw published string goes through DateTimeUtil with the adapter's context, so the
        // date text depends on that conversion.
        holder.dateText.setText(DateTimeUtil.changeRssDateTime(context, rssEntityList[position].published))
        holder.linearLayout.setOnClickListener {
            listener.onItemClick(position, rssEntityList[position])
        }
    }

    override fun getItemCount(): Int {
        return rssEntityList.size
    }
}
