/*
 * Describes one installed plugin or app and its run state, serialised to JSON by a Moshi-generated
 * adapter and to Android Parcels by hand. The private Parcel constructor reads in exactly the
 * order writeToParcel writes. Every field is nullable: Strings use writeString's own null
 * handling, and each Boolean is sent as a presence flag followed by 1 or 0.
 */
package com.galvitro.thetalibrary.objects

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

/**
 * Through Moshi's generated adapter, a Boolean key absent from the JSON takes false from its
 * default, while an explicit JSON null stays null and survives the parcel round trip as a 0 flag.
 */
@JsonClass(generateAdapter = true)
data class ApplicationsObject(
    val pluginName: String? = null,
    val packageName: String? = null,
    val version: String? = null,
    val type: String? = null,
    val running: Boolean? = false,
    val foreground: Boolean? = false,
    val boot: Boolean? = false,
    val force: Boolean? = false,
    val bootOptions: String? = null,
    val webServer: Boolean? = false,
    val exitStatus: String? = null,
    val message: String? = null
) : Parcelable {
    /**
     * Strings and flagged Booleans are interleaved here in exactly the write order. A flag of 0
     * gives null; otherwise the following int is read, and any nonzero value becomes true.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString()
    )

    /**
     * running = true writes 1 then 1, while running = null writes only 0, so every later field
     * depends on reading the same flags back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(pluginName)
        parcel.writeString(packageName)
        parcel.writeString(version)
        parcel.writeString(type)
        if (running == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(if (running) 1 else 0)
        }
        if (foreground == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(if (foreground) 1 else 0)
        }
        if (boot == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(if (boot) 1 else 0)
        }
        if (force == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(if (force) 1 else 0)
        }
        parcel.writeString(bootOptions)
        if (webServer == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(if (webServer) 1 else 0)
        }
        parcel.writeString(exitStatus)
        parcel.writeString(message)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ApplicationsObject> {
        override fun createFromParcel(parcel: Parcel): ApplicationsObject {
            return ApplicationsObject(parcel)
        }

        override fun newArray(size: Int): Array<ApplicationsObject?> {
            return arrayOfNulls(size)
        }
    }
}
