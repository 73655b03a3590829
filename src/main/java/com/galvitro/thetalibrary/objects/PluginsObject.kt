/*
 * Holds one plugin's name, package, version, type, status flags, boot options, exit status and
 * message. A Moshi-generated adapter reads it from JSON, and it is passed between Android
 * components as a Parcelable. writeToParcel and createFromParcel must keep the same field order,
 * because a parcel carries no field names.
 */
package com.galvitro.thetalibrary.objects

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

/**
 * The defaults apply only when a constructor call leaves a field out; a JSON null or a parcel null
 * flag still gives null.
 */
@JsonClass(generateAdapter = true)
data class PluginsObject(

        var pluginName: String? = null,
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

): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(pluginName)
        parcel.writeString(packageName)
        parcel.writeString(version)
        parcel.writeString(type)
        // Each nullable Boolean is written as one int saying whether a value follows, then, if it
        // does, a second int holding it; for example false writes 1 then 0, and null writes only
        // 0.
        if (running == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (running == true) 1 else 0)
        }
        if (foreground == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (foreground == true) 1 else 0)
        }
        if (boot == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (boot == true) 1 else 0)
        }
        if (force == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (force == true) 1 else 0)
        }
        // Strings need no flag, since writeString and readString carry null themselves.
        parcel.writeString(bootOptions)
        if (webServer == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (webServer == true) 1 else 0)
        }
        parcel.writeString(exitStatus)
        parcel.writeString(message)

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PluginsObject> {
        /**
         * Kotlin evaluates arguments left to right, so each flag read comes just before its value
         * read, matching the write order; the value read is skipped when the flag is 0.
         */
        override fun createFromParcel(parcel: Parcel): PluginsObject {
            return PluginsObject(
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
        }

        override fun newArray(size: Int): Array<PluginsObject?> {
            return arrayOfNulls(size)
        }
    }

}
