/*
 * Holds one Wi-Fi access point setting, with Moshi generating its JSON adapter and Parcelable
 * letting instances travel in Android Bundles and Intents. The private Parcel constructor must
 * read fields in exactly the order writeToParcel writes them. Nullable Boolean and Int fields
 * travel as a presence flag followed by the value.
 */
package com.galvitro.thetalibrary.objects

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AccessPointsObject(
    val ssid: String,
    val ssidStealth: Boolean? = null,
    val security: String? = null,
    val password: String? = null,
    val connectionPriority: Int? = null,
    val ipAddressAllocation: String? = null,
    val ipAddress: String? = null,
    val subnetMask: String? = null,
    val defaultGateway: String? = null
) : Parcelable {
    /**
     * ssid is always written as a non-null string, so the !! holds for parcels made by
     * writeToParcel. For each flagged field, 0 yields null; any other flag means the next int is
     * the value, with 0 read as false for ssidStealth.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(ssid)
        // A null writes one int and a value writes two, for example priority 3 becomes 1 then 3.
        if (ssidStealth == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(if (ssidStealth) 1 else 0)
        }
        parcel.writeString(security)
        parcel.writeString(password)
        if (connectionPriority == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(connectionPriority)
        }
        parcel.writeString(ipAddressAllocation)
        parcel.writeString(ipAddress)
        parcel.writeString(subnetMask)
        parcel.writeString(defaultGateway)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android rebuilds instances through this static CREATOR field.
     */
    companion object CREATOR : Parcelable.Creator<AccessPointsObject> {
        override fun createFromParcel(parcel: Parcel): AccessPointsObject {
            return AccessPointsObject(parcel)
        }

        override fun newArray(size: Int): Array<AccessPointsObject?> {
            return arrayOfNulls(size)
        }
    }
}
