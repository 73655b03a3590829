/*
 * Converts CompleteSphericalPhotoResponse to and from a JSON object whose single key, sphere_id,
 * maps to the sphereId property. fromJson scans the object and keeps only that key, and toJson
 * writes the same single key back.
 */
package com.galvitro.thetalibrary.http.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * COPY OF GENERATED CODE BY MOSHI
 */

class CompleteSphericalPhotoResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<CompleteSphericalPhotoResponse>() {

    private val options: JsonReader.Options = JsonReader.Options.of("sphere_id")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "sphereId")

    override fun toString(): String = buildString(52) {
        append("GeneratedJsonAdapter(").append("CompleteSphericalPhotoResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): CompleteSphericalPhotoResponse {
        var sphereId: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit null fails here with unexpectedNull. If the key never appears, the
                // check after endObject throws missingProperty instead.
                0 -> sphereId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("sphereId", "sphere_id", reader)
            }
        }
        reader.endObject()
        return CompleteSphericalPhotoResponse(
            sphereId = sphereId ?: throw Util.missingProperty("sphereId", "sphere_id", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: CompleteSphericalPhotoResponse?) {
        // A null value is refused rather than written as JSON null; wrapping the adapter with
        // nullSafe handles nulls.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("sphere_id")
        stringAdapter.toJson(writer, value_.sphereId)
        writer.endObject()
    }
}
