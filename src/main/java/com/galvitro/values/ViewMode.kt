/*
 * Display modes, each tying a position index, a SplitPattern layout, a label resource and whether
 * still images may use it. Picker labels come from getList, and a chosen label maps back through
 * getFromValue; both must get the same isImage flag so they filter alike. Instances cross Parcels
 * by enum name, written in writeToParcel and resolved by CREATOR through valueOf.
 */
package com.galvitro.values

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.galvitro.R
import com.galvitro.spherelibrary.values.SplitPattern

enum class ViewMode(val index: Int, val value: SplitPattern, val resId: Int, val isAvailableImage: Boolean) : Parcelable {
    FULLSCREEN(0, SplitPattern.FullScreen, R.string.text_panes_single, true),
    TWO_PANE(1, SplitPattern.TwoPane, R.string.text_panes_twin, false),
    VR_FULLSCREEN(2, SplitPattern.VRFullScreen, R.string.text_vr_view_one, true),
    VR_TWO_PANE(3, SplitPattern.VRTwoPane, R.string.text_vr_view_two, true);

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
    }

    companion object {
        /**
         * Labels come out in declaration order; with isImage, TWO_PANE is skipped, giving three
         * entries, otherwise four.
         */
        fun getList(context: Context, isImage: Boolean): Array<String> {
            val list = ArrayList<String>()
            for (mode in values()) {
                if (isImage) {
                    if (mode.isAvailableImage) {
                        list.add(context.getString(mode.resId))
                    }
                } else {
                    list.add(context.getString(mode.resId))
                }
            }
            return list.toTypedArray()
        }

        /**
         * Compares localized label text, so it needs the same resources as getList; for an image,
         * the TWO_PANE label returns null.
         */
        fun getFromValue(context: Context, value: String, isImage: Boolean): ViewMode? {
            for (mode in values()) {
                if (isImage) {
                    if (mode.isAvailableImage) {
                        if (context.getString(mode.resId) == value) {
                            return mode
                        }
                    }
                } else {
                    if (context.getString(mode.resId) == value) {
                        return mode
                    }
                }
            }
            return null
        }

        /**
         * Indexes here follow declaration order, 0 to 3; any other index gives null.
         */
        fun getFromIndex(index: Int): ViewMode? {
            for (type in values()) {
                if (index == type.index) return type
            }
            return null
        }

        @JvmField
        val CREATOR: Parcelable.Creator<ViewMode> = object : Parcelable.Creator<ViewMode> {
            // A missing string throws through !!, and an unknown name makes valueOf throw
            // IllegalArgumentException.
            override fun createFromParcel(p: Parcel) = valueOf(p.readString()!!)
            override fun newArray(size: Int) = arrayOfNulls<ViewMode?>(size)
        }
    }
}
