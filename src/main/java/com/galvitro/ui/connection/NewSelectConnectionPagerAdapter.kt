/*
 * ViewPager2 adapter that creates one connect fragment for each ConnectInfo in its own mutable
 * copy of the list. Item ids come from each entry's hashCode, and containsItem checks against the
 * same ids so FragmentStateAdapter can tell which saved fragments are still valid. refresh diffs
 * the new list by SSID, replaces the contents, and dispatches the changes.
 */
package com.galvitro.ui.connection

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DiffUtil
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.galvitro.thetalibrary.objects.ConnectInfo

class NewSelectConnectionPagerAdapter(
    fm: Fragment,
    val list: List<ConnectInfo>
) : FragmentStateAdapter(fm) {

    /**
     * A separate copy, so refresh can clear and refill it without touching the caller's list.
     */
    private val connectInfoList = list.toMutableList()

    override fun getItemCount(): Int = connectInfoList.size

    override fun createFragment(position: Int): Fragment {
        val connectInfo = connectInfoList[position]
        return NewSelectConnectionConnectFragment.newInstance(connectInfo)
    }

    override fun containsItem(itemId: Long): Boolean {
        // Must use the same hashCode mapping as getItemId, or fragments kept for existing entries
        // would be dropped.
        return connectInfoList.map { it.hashCode().toLong() }.contains(itemId)
    }

    override fun getItemId(position: Int): Long {
        return connectInfoList[position].hashCode().toLong()
    }

    fun refresh(newList: MutableList<ConnectInfo>) {
        val postDiffCallback = object : DiffUtil.Callback() {
            override fun getOldListSize(): Int = connectInfoList.size
            override fun getNewListSize(): Int = newList.size

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                val old = connectInfoList[oldItemPosition]
                val new = newList[newItemPosition]
                return old.ssid == new.ssid
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                val old = connectInfoList[oldItemPosition]
                val new = newList[newItemPosition]
                // Comparing only the SSID means an entry whose SSID is unchanged never receives a
                // change notification.
                return old.ssid == new.ssid
            }
        }

        // Computed before the list is replaced, because the callback reads connectInfoList as the
        // old list. For example, old [A, B] and new [B, C] yield a removal of A and an insertion
        // of C.
        val diff = DiffUtil.calculateDiff(postDiffCallback)
        connectInfoList.clear()
        connectInfoList.addAll(newList)
        diff.dispatchUpdatesTo(this)
    }
}
