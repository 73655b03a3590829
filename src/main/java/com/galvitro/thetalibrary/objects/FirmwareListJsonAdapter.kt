/*
 * Converts between JSON objects and FirmwareList values with Moshi's streaming reader and writer,
 * and hands the array under "firmwares" to a list adapter for FirmwareObject elements. Reading
 * needs that key to be present and non-null. Writing emits exactly that one key.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class FirmwareListJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FirmwareList>() {
    private val options: JsonReader.Options = JsonReader.Options.of("firmwares")

    /**
     * Elements are decoded by whatever adapter this Moshi instance supplies for FirmwareObject.
     */
    private val listOfFirmwareObjectAdapter: JsonAdapter<List<FirmwareObject>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, FirmwareObject::class.java),
            emptySet(),
            "firmwares"
        )

    /**
     * The capacity 34 is the exact length of "GeneratedJsonAdapter(FirmwareList)": 21 + 12 + 1.
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("FirmwareList").append(')')
    }

    override fun fromJson(reader: JsonReader): FirmwareList {
        var firmwares: List<FirmwareObject>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Index 0 is "firmwares". A repeated key overwrites the earlier list, and an explicit
            // JSON null throws at once instead of being stored.
            when (reader.selectName(options)) {
                0 -> firmwares =
                    listOfFirmwareObjectAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("firmwares", "firmwares", reader)
                -1 -> {
                    // -1 means a name not in options. Both the name and its value are skipped so
                    // the reader stays aligned on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // This is checked only after the object closes, so an absent key fails here with
        // missingProperty, while a null value already failed inside the loop.
        return FirmwareList(
            firmwares = firmwares ?: throw Util.missingProperty("firmwares", "firmwares", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: FirmwareList?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("firmwares")
        listOfFirmwareObjectAdapter.toJson(writer, value_.firmwares)
        writer.endObject()
    }
}
