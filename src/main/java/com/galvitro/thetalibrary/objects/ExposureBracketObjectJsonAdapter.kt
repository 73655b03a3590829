/*
 * Converts ExposureBracketObject to and from a JSON object whose only field is a required boolean
 * autoMode, read and written through Moshi's boolean adapter. fromJson reads names until the
 * object ends, keeps the last autoMode it sees and skips any other key. It builds the object only
 * if autoMode appeared, and toJson writes exactly that one field.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Generated JsonAdapter class.
 */
@Suppress("UNCHECKED_CAST")
class ExposureBracketObjectJsonAdapter(moshi: Moshi) :
    JsonAdapter<ExposureBracketObject>() {

    /**
     * selectName returns 0 for autoMode and -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("autoMode")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "autoMode")

    override fun toString(): String = "GeneratedJsonAdapter("+"ExposureBracketObject"+")"

    override fun fromJson(reader: JsonReader): ExposureBracketObject {
        // Stays null until the key is read, so the end of the method can tell that the key was
        // missing.
        var autoMode: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    autoMode = booleanAdapter.fromJson(reader)
                    // An explicit JSON null for autoMode fails here instead of being reported as a
                    // missing property.
                    if (autoMode == null) {
                        throw Util.unexpectedNull("autoMode", "autoMode", reader)
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both the name and its value must be consumed, or the next selectName would
                    // land on the leftover value.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return if (autoMode != null) {
            ExposureBracketObject(
                autoMode = autoMode)
        } else {
            // Reached when the object closes without an autoMode key, for example {} or
            // {"other":1}.
            throw Util.missingProperty("autoMode", "autoMode", reader)
        }
    }

    override fun toJson(writer: JsonWriter, value_: ExposureBracketObject?) {
        if (value_ == null) {
            // Top-level nulls are rejected here; a nullSafe() wrapper handles them instead.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("autoMode")
        booleanAdapter.toJson(writer, value_.autoMode)
        writer.endObject()
    }
}
