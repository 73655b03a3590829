/*
 * Holds connection details (ssid, password, dateTime) that Moshi can serialize and Android can
 * pass through a Parcel. writeToParcel writes the three strings in order and Creator reads them
 * back in that same order, so the two must change together.
 */
package com.galvitro.thetalibrary.objects

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ConnectInfo(
    val ssid: String,
    var password: String,
    var dateTime: String
) : Parcelable {

    /*
    *=====================================================================================
    * Parcelable Interface
    *=====================================================================================
    */

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.ssid)
        dest.writeString(this.password)
        dest.writeString(this.dateTime)
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }

    class Creator : Parcelable.Creator<ConnectInfo> {
        override fun createFromParcel(source: Parcel) =
            ConnectInfo(source.readString()!!, source.readString()!!, source.readString()!!)
        override fun newArray(size: Int): Array<ConnectInfo?> = arrayOfNulls(size)
    }
}
