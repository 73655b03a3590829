/*
 * Supplies a ViewPager2 with three CameraThumbnailFragment tabs, filtered as not transferred,
 * transferred and all, with titles from string resources in the same order. Index-based commands
 * from the host go through fragmentAt, which looks the page up in the child fragment manager by
 * the tag FragmentStateAdapter gives it ("f" plus its item id) and falls back to the prebuilt
 * list. Reload and download cancel reach only pages that are currently added.
 */
package com.galvitro.ui.main.camera

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.galvitro.R
import com.galvitro.db.entity.ThetaEntity
import com.galvitro.values.CameraAlbumType

class CameraAlbumAdapter(
    context: Context,
    fm: Fragment
) : FragmentStateAdapter(fm) {

    /**
     * Position, key and album type line up: index 0 is NOT_TRANSFERRED, 1 is TRANSFERRED and 2 is
     * ALL, and titleList keeps the same order.
     */
    private var fragmentList = listOf(
        CameraThumbnailFragment.newInstance(FRAGMENT_KEY_0, CameraAlbumType.NOT_TRANSFERRED),
        CameraThumbnailFragment.newInstance(FRAGMENT_KEY_1, CameraAlbumType.TRANSFERRED),
        CameraThumbnailFragment.newInstance(FRAGMENT_KEY_2, CameraAlbumType.ALL),
    )

    private val titleList = listOf(
        context.getString(R.string.text_not_transfered),
        context.getString(R.string.text_already_transfered),
        context.getString(R.string.text_all),
    )

    private val fragmentManager = fm.childFragmentManager

    /**
     * With the default ids getItemId(index) returns index, so index 1 looks up tag f1; if nothing
     * is attached under that tag, the prebuilt fragment is returned instead.
     */
    private fun fragmentAt(index: Int): CameraThumbnailFragment =
        fragmentManager.findFragmentByTag("f${getItemId(index)}") as? CameraThumbnailFragment
            ?: fragmentList[index]

    override fun getItemCount(): Int {
        return fragmentList.size
    }

    /**
     * Returns the prebuilt instance rather than a new one; the index-based calls below prefer
     * the fragment the adapter has attached or restored, so they reach the fragment actually shown.
     */
    override fun createFragment(position: Int): Fragment {
        return fragmentList[position]
    }

    fun getTitle(position: Int): String {
        return titleList[position]
    }

    fun reload(index: Int) {
        fragmentAt(index).takeIf { it.isAdded }?.reload()
    }

    fun reloadAll() {
        fragmentList.indices.map { fragmentAt(it) }.forEach {
            it.takeIf { fragment -> fragment.isAdded }?.reload()
        }
    }

    fun actionModeToggle(index: Int, actionMode: Boolean) {
        // Unlike reload, this has no isAdded check, so it can reach a fragment that is not
        // attached.
        fragmentAt(index).actionModeToggle(actionMode)
    }

    fun turnMultiSelectMode(index: Int) {
        fragmentAt(index).turnMultiSelectMode()
    }

    fun selectAllAction(index: Int) {
        fragmentAt(index).selectAllAction()
    }

    fun getSelectedEntityList(index: Int): MutableList<ThetaEntity> {
        return fragmentAt(index).selectedThetaEntityList
    }

    fun transfer(index: Int) {
        fragmentAt(index).transfer()
    }

    fun cancelCameraThumbnailDownload() {
        fragmentList.indices.map { fragmentAt(it) }.forEach {
            it.takeIf { fragment -> fragment.isAdded }?.cancelCameraThumbnailDownload()
        }
    }

    companion object {
        private const val FRAGMENT_KEY_0 = 0
        private const val FRAGMENT_KEY_1 = 1
        private const val FRAGMENT_KEY_2 = 2
    }

}
