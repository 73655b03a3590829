/*
 * Holds an app entry's icon, label and component name and lets it pass through a Parcel.
 * writeToParcel writes the icon, then the label, then the component, and createFromParcel reads
 * them back in that same order, so the two must change together. CREATOR is the static field
 * Android looks up to rebuild instances.
 */
package com.galvitro.thetalibrary.objects

import android.content.ComponentName
import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable

data class FacebookItem(
    val icon: Bitmap,
    val label: String,
    val componentName: ComponentName
) : Parcelable {

    class Creator : Parcelable.Creator<FacebookItem> {
        override fun createFromParcel(parcel: Parcel): FacebookItem {
            // Each read is asserted non-null with !!, so a parcel holding a null in any slot
            // throws instead of producing an item.
            return FacebookItem(
                    parcel.readParcelable(FacebookItem::class.java.classLoader)!!,
                    parcel.readString()!!,
                    parcel.readParcelable(FacebookItem::class.java.classLoader)!!)
        }

        override fun newArray(size: Int): Array<FacebookItem?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FacebookItem> = Creator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(icon, flags)
        parcel.writeString(label)
        parcel.writeParcelable(componentName, flags)
    }
}
