/*
 * Converts PreviewFormatObject to and from a JSON object with the integer keys width, height and
 * framerate through Moshi. fromJson matches each key against a fixed options table and hands every
 * value to one shared Int adapter. It skips unknown keys and builds the object only once all three
 * keys were seen. toJson writes the same three keys in a fixed order and refuses a null value.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PreviewFormatObjectJsonAdapter(moshi: Moshi) : JsonAdapter<PreviewFormatObject>() {
    /**
     * The order here sets the index selectName returns: 0 for width, 1 for height, 2 for
     * framerate, and -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("width", "height", "framerate")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "width")

    override fun toString(): String {
        // 41 is the exact length of the result: 21 for the prefix, 19 for the class name and 1 for
        // the closing bracket.
        val sb = StringBuilder(41)
        sb.append("GeneratedJsonAdapter(").append("PreviewFormatObject").append(')')
        return sb.toString()
    }

    override fun fromJson(reader: JsonReader): PreviewFormatObject {
        reader.beginObject()
        var width: Int? = null
        var height: Int? = null
        var framerate: Int? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null throws here instead of leaving width unset, and a
                    // repeated key overwrites the earlier value.
                    width = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "width",
                        "width",
                        reader
                    )
                }

                1 -> {
                    height = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "height",
                        "height",
                        reader
                    )
                }

                2 -> {
                    framerate = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "framerate",
                        "framerate",
                        reader
                    )
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both calls are needed so the reader moves past the key and its value before
                    // the next hasNext check.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Each missing key throws, checked in the order width, height, framerate, so {"width":1}
        // reports height.
        return PreviewFormatObject(
            width = width ?: throw Util.missingProperty(
                "width",
                "width",
                reader
            ),
            height = height ?: throw Util.missingProperty(
                "height",
                "height",
                reader
            ),
            framerate = framerate ?: throw Util.missingProperty(
                "framerate",
                "framerate",
                reader
            )
        )
    }

    override fun toJson(writer: JsonWriter, value: PreviewFormatObject?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("width")
        intAdapter.toJson(writer, value.width)
        writer.name("height")
        intAdapter.toJson(writer, value.height)
        writer.name("framerate")
        intAdapter.toJson(writer, value.framerate)
        writer.endObject()
    }
}
