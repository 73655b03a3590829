/*
 * Carries a bitmap icon and its text label through an Android Parcel, writing the icon and then
 * the label and reading them back in that same order.
 */
package com.galvitro.thetalibrary.objects

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable

public data class ShareDialogItem(
    public val icon: Bitmap?,
    public val label: String,
) : Parcelable {

    public override fun describeContents(): Int {
        return 0
    }

    public override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(icon, flags)
        parcel.writeString(label)
    }

    public class Creator : Parcelable.Creator<ShareDialogItem> {
        /**
         * Reads must follow writeToParcel's order, and a null label string makes the !! throw.
         */
        public override fun createFromParcel(parcel: Parcel): ShareDialogItem {
            return ShareDialogItem(
                parcel.readParcelable(ShareDialogItem::class.java.classLoader),
                parcel.readString()!!
            )
        }

        public override fun newArray(size: Int): Array<ShareDialogItem?> = arrayOfNulls(size)
    }

    public companion object {
        @JvmField
        public val CREATOR: Parcelable.Creator<ShareDialogItem> = Creator()
    }
}
