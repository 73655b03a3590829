/*
 * Converts MetadataObjectOSC1 to and from a JSON object with the keys exif and xmp, handing each
 * nested value to the ExifObject or XmpObject adapter looked up from Moshi at construction.
 * Neither field has a default, so fromJson always calls the constructor directly and needs no
 * reflection or bit mask.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MetadataObjectOSC1JsonAdapter(moshi: Moshi) : JsonAdapter<MetadataObjectOSC1>() {

    private val options: JsonReader.Options = JsonReader.Options.of("exif",
            "xmp")

    private val exifObjectAdapter: JsonAdapter<ExifObject> = moshi.adapter(ExifObject::class.java,
            emptySet(), "exif")

    private val xmpObjectAdapter: JsonAdapter<XmpObject> = moshi.adapter(XmpObject::class.java,
            emptySet(), "xmp")

    override fun fromJson(reader: JsonReader): MetadataObjectOSC1 {
        var exif: ExifObject? = null
        var xmp: XmpObject? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys are skipped, and a repeated key overwrites the earlier value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit null throws at once, while an absent key is reported only after
                    // the whole object has been read.
                    exif = exifObjectAdapter.fromJson(reader) ?: throw Util.unexpectedNull("exif",
                            "exif", reader)
                }
                1 -> {
                    xmp = xmpObjectAdapter.fromJson(reader) ?: throw Util.unexpectedNull("xmp",
                            "xmp", reader)
                }
            }
        }
        reader.endObject()
        return MetadataObjectOSC1(
                exif ?: throw Util.missingProperty("exif", "exif", reader),
                xmp ?: throw Util.missingProperty("xmp", "xmp", reader))
    }

    /**
     * Both nested objects are always written in exif, xmp order, whatever order the input had.
     */
    override fun toJson(writer: JsonWriter, value_: MetadataObjectOSC1?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("exif")
        exifObjectAdapter.toJson(writer, value_.exif)
        writer.name("xmp")
        xmpObjectAdapter.toJson(writer, value_.xmp)
        writer.endObject()
    }

    override fun toString(): String {
        // 40 = 21 for the prefix + 18 for the class name + 1 for the parenthesis, which is the
        // exact result length.
        val sb: StringBuilder = StringBuilder(40)
        sb.append("GeneratedJsonAdapter(").append("MetadataObjectOSC1").append(')')
        return sb.toString()
    }
}
