/*
 * Room entity for the photo table that is also written to and read from an Android Parcel by hand.
 * writeToParcel writes the fields in a fixed order, and Creator.createFromParcel reads them back
 * in the same order. Each nullable Int or Boolean is preceded by an int flag: 0 for null and 1 for
 * a value.
 */
package com.galvitro.db.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "photo")
data class V2Entity(
    @PrimaryKey(autoGenerate = false) var id: Int,
    val imageFilePath: String? = null,
    val appThumbFileName: String? = null,
    val cameraThumbFileName: String? = null,
    var objectFormat: String? = null,
    var objectCompressedSize: Int? = null,
    val captureDate: String? = null,
    val fileName: String? = null,
    val videoFileName: String? = null,
    var videoPlayTime: Int? = null,
    val serialNumber: String? = null,
    var favorite: Boolean? = null,
    val modelName: String? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here must match the read order in createFromParcel field for field; moving
     * or adding a field on only one side shifts every later read.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeString(imageFilePath)
        out.writeString(appThumbFileName)
        out.writeString(cameraThumbFileName)
        out.writeString(objectFormat)

        // An objectCompressedSize of 2048 writes 1 then 2048, while null writes only 0, so the
        // reader must check the flag before reading a value.
        if (objectCompressedSize == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(objectCompressedSize!!)
        }

        out.writeString(captureDate)
        out.writeString(fileName)
        out.writeString(videoFileName)

        if (videoPlayTime == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(videoPlayTime!!)
        }

        out.writeString(serialNumber)

        if (favorite == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // A present favorite takes two ints: true writes 1,1 and false writes 1,0.
            out.writeInt(if (favorite!!) 1 else 0)
        }

        out.writeString(modelName)
    }

    class Creator : Parcelable.Creator<V2Entity> {
        override fun createFromParcel(parcel: Parcel): V2Entity {
            val id = parcel.readInt()

            val imageFilePath = parcel.readString()
            val appThumbFileName = parcel.readString()
            val cameraThumbFileName = parcel.readString()
            val objectFormat = parcel.readString()
            // The flag is read in the condition before the value is read in the else branch,
            // matching the write order.
            val objectCompressedSize = if (parcel.readInt() == 0)
                null else parcel.readInt()
            val captureDate = parcel.readString()
            val fileName = parcel.readString()
            val videoFileName = parcel.readString()
            val videoPlayTime = if (parcel.readInt() == 0)
                null else parcel.readInt()
            val serialNumber = parcel.readString()
            val favorite = if (parcel.readInt() == 0)
                // Any nonzero value reads back as true.
                null else parcel.readInt() != 0
            val modelName = parcel.readString()

            return V2Entity(
                id,
                imageFilePath,
                appThumbFileName,
                cameraThumbFileName,
                objectFormat,
                objectCompressedSize,
                captureDate,
                fileName,
                videoFileName,
                videoPlayTime,
                serialNumber,
                favorite,
                modelName
            )
        }

        override fun newArray(size: Int): Array<V2Entity?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<V2Entity> = Creator()
    }
}
