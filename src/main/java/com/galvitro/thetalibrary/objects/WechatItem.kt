/*
 * Carries an icon bitmap, a label and a component name across a Parcel. writeToParcel writes the
 * three fields in a fixed order, and CREATOR reads them back in that same order.
 */
package com.galvitro.thetalibrary.objects

import android.content.ComponentName
import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable

data class WechatItem(val icon: Bitmap, val label: String, val componentName: ComponentName) :
    Parcelable {


    companion object {

        /**
         * Android finds this creator through a static field named CREATOR, which JvmField
         * provides. The !! calls make a null read throw rather than build a partial item.
         */
        @JvmField
       val CREATOR = object : Parcelable.Creator<WechatItem> {
            /** parcel에서 WechatItem를 읽어 반환합니다. */
            override fun createFromParcel(parcel: Parcel) = WechatItem(
                parcel.readParcelable(WechatItem::class.java.classLoader)!!,
                parcel.readString()!!,
                parcel.readParcelable(WechatItem::class.java.classLoader)!!
            )

            /** size만큼 크기의 새 Array를 반환합니다. */
            override fun newArray(size: Int): Array<WechatItem?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents() = 0

    /* 매개 변수에 전달 된 매개 변수에 icon, label, componentName 값을 씁니다. */
    override fun writeToParcel(out: Parcel, flags: Int) {
        // This order must match the reads in createFromParcel, since a Parcel has no field names.
        out.writeParcelable(icon, flags)
        out.writeString(label)
        out.writeParcelable(componentName, flags)
    }
}
