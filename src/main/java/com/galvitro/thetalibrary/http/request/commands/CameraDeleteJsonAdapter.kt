/*
 * Converts CameraDelete to and from a JSON object holding a single fileUrls array of strings.
 * fromJson skips unknown names and keeps the last fileUrls it sees. It fails if that value is null
 * or absent. toJson writes only that one name.
 */
package com.galvitro.thetalibrary.http.request.commands

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class CameraDeleteJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CameraDelete>() {

    /**
     * Index 0 here is the only branch in fromJson besides -1 for unknown names.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("fileUrls")

    /**
     * The parameterized List<String> type makes Moshi supply a list adapter whose elements are
     * read and written as strings.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "fileUrls")

    /**
     * 34 is 21 characters for the prefix, 12 for the class name and 1 for the closing parenthesis.
     */
    public override fun toString(): String = buildString(34) {
            append("GeneratedJsonAdapter(").append("CameraDelete").append(')')
        }

    public override fun fromJson(reader: JsonReader): CameraDelete {
        var fileUrls: List<String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null here throws unexpectedNull, while an empty array is accepted and
                // yields an empty list.
                0 -> fileUrls = listOfStringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("fileUrls", "fileUrls", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An object without fileUrls, including {}, fails here with missingProperty.
        return CameraDelete(
            fileUrls = fileUrls ?: throw Util.missingProperty("fileUrls", "fileUrls", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value_: CameraDelete?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("fileUrls")
        listOfStringAdapter.toJson(writer, value_.fileUrls)
        writer.endObject()
    }
}
