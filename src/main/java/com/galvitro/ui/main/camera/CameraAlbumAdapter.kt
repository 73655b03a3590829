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
     * Tab order is fixed: position 0 not transferred, 1 transferred, 2 all, and titleList must
     * follow the same order.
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

    override fun getItemCount(): Int {
        return fragmentList.size
    }

    /**
     * Returns the prebuilt instance rather than a new one, so the index-based calls below reach
     * the fragment actually shown.
     */
    override fun createFragment(position: Int): Fragment {
        return fragmentList[position]
    }

    fun getTitle(position: Int): String {
        return titleList[position]
    }

    /**
     * Fragments not yet added are skipped, so reloading a tab that was never attached does
     * nothing.
     */
    fun reload(index: Int) {
        fragmentList[index].takeIf { it.isAdded }?.reload()
    }

    fun reloadAll() {
        fragmentList.forEach {
            it.takeIf { fragment -> fragment.isAdded }?.reload()
        }
    }

    /**
     * Unlike reload, this does not check isAdded; an index outside 0..2 throws.
     */
    fun actionModeToggle(index: Int, actionMode: Boolean) {
        fragmentList[index].actionModeToggle(actionMode)
    }

    fun turnMultiSelectMode(index: Int) {
        fragmentList[index].turnMultiSelectMode()
    }

    fun selectAllAction(index: Int) {
        fragmentList[index].selectAllAction()
    }

    /**
     * Selection is read from the fragment at that tab index only.
     */
    fun getSelectedEntityList(index: Int): MutableList<ThetaEntity> {
        return fragmentList[index].selectedThetaEntityList
    }

    fun transfer(index: Int) {
        fragmentList[index].transfer()
    }

    fun cancelCameraThumbnailDownload() {
        fragmentList.forEach {
            it.takeIf { fragment -> fragment.isAdded }?.cancelCameraThumbnailDownload()
        }
    }

    companion object {
        private const val FRAGMENT_KEY_0 = 0
        private const val FRAGMENT_KEY_1 = 1
        private const val FRAGMENT_KEY_2 = 2
    }

}
