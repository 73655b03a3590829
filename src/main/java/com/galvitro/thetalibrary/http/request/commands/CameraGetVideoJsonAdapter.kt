/*
 * Reads and writes CameraGetVideo JSON, where fileUri is required and type has a default. fromJson
 * uses mask0 to record whether type appeared. If it did, fromJson calls the plain constructor. If
 * not, it calls Kotlin's defaults-aware constructor through reflection, and looks that constructor
 * up only once, keeping it in constructorRef.
 */
package com.galvitro.thetalibrary.http.request.commands

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CameraGetVideoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CameraGetVideo>() {
    private val options: JsonReader.Options = JsonReader.Options.of("fileUri", "type")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "fileUri")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "type")

    /**
     * Volatile so that a constructor found on one thread is seen by other threads; two racing
     * threads may each look it up, with the same result.
     */
    @Volatile
    private var constructorRef: Constructor<CameraGetVideo>? = null

    override fun toString(): String = buildString(36) {
            append("GeneratedJsonAdapter(").append("CameraGetVideo").append(')') }

    override fun fromJson(reader: JsonReader): CameraGetVideo {
        var fileUri: String? = null
        var type: String? = null
        // Every bit starts set, meaning each parameter would use its default; reading an optional
        // key clears that key's bit.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> fileUri = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fileUri",
                        "fileUri", reader)
                1 -> {
                    type = nullableStringAdapter.fromJson(reader)
                    // Clears bit 1 (value 2), which is type's constructor position, even when the
                    // JSON value is null.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // This equals 0xfffffffd only when type was present, so no default is needed and no
        // reflection is used.
        if (mask0 == 0xfffffffd.toInt()) {
            return CameraGetVideo(
                fileUri = fileUri ?: throw Util.missingProperty("fileUri", "fileUri", reader),
                type = type
            )
        } else {
            @Suppress("UNCHECKED_CAST") val localConstructor =
                    this.constructorRef
                    ?: CameraGetVideo::class.java.getDeclaredConstructor(String::class.java,
                            String::class.java, Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The mask tells the constructor which parameters to take from their defaults, and the
            // trailing null fills the marker slot.
            return localConstructor.newInstance(
                fileUri ?: throw Util.missingProperty("fileUri", "fileUri", reader),
                type,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: CameraGetVideo?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("fileUri")
        stringAdapter.toJson(writer, value_.fileUri)
        writer.name("type")
        // A null type is passed to the writer, whose serializeNulls setting decides whether the
        // key is kept.
        nullableStringAdapter.toJson(writer, value_.type)
        writer.endObject()
    }
}
