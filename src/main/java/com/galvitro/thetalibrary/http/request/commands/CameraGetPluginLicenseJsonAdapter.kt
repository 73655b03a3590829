/*
 * Converts the plugin-license request body between JSON and CameraGetPluginLicense, whose only
 * field, packageName, is required and non-null. fromJson walks the object key by key, reads
 * packageName through stringAdapter, and throws if it is null or absent; toJson always writes that
 * single key.
 */
package com.galvitro.thetalibrary.http.request.commands

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CameraGetPluginLicenseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CameraGetPluginLicense>() {
    /**
     * selectName returns 0 for packageName and -1 for any other key, which is then skipped.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("packageName")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "packageName")

    /**
     * The capacity of 44 is exactly the length of the result: 21 for the prefix, 22 for the class
     * name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(44) {
            append("GeneratedJsonAdapter(").append("CameraGetPluginLicense").append(')') }

    override fun fromJson(reader: JsonReader): CameraGetPluginLicense {
        var packageName: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null is rejected here, and a repeated key simply overwrites the
                // earlier value.
                0 -> packageName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("packageName",
                        "packageName", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If the value is still null here, the key never appeared, so it is reported as a missing
        // property rather than as a null.
        return CameraGetPluginLicense(
                packageName = packageName ?: throw Util.missingProperty("packageName", "packageName",
                        reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: CameraGetPluginLicense?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("packageName")
        stringAdapter.toJson(writer, value_.packageName)
        writer.endObject()
    }
}
