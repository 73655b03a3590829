/*
 * Holds a time-shift shooting setting with three optional fields. It can be read from JSON through
 * a generated Moshi adapter and passed between Android components as a Parcelable.
 */
package com.galvitro.thetalibrary.objects

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TimeShiftObject(
        val firstShooting: String? = null,
        val firstInterval: Int? = null,
        val secondInterval: Int? = null) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    // Nullable ints are written as a presence flag followed by the value
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // createFromParcel must read in exactly this order: the string, then flag and value for
        // firstInterval, then flag and value for secondInterval; for example, firstInterval 5 with
        // secondInterval null gives the ints 1, 5, 0.
        parcel.writeString(firstShooting)
        if (firstInterval == null)
            parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(firstInterval)
        }
        if (secondInterval == null)
            parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(secondInterval)
        }
    }

    companion object CREATOR : Parcelable.Creator<TimeShiftObject> {
        override fun createFromParcel(parcel: Parcel): TimeShiftObject {
            // Kotlin evaluates arguments left to right, so each flag is read before the value it
            // guards.
            return TimeShiftObject(parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt())        }

        override fun newArray(i: Int): Array<TimeShiftObject?>  = arrayOfNulls(i)
    }
}
