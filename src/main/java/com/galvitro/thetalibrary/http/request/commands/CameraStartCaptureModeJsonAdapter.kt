/*
 * Converts CameraStartCaptureMode to and from a JSON object with the keys "_mode" and "sessionId",
 * reading and writing both values through one nullable string adapter. Reading gathers both fields
 * and uses a bit mask to record whether sessionId appeared. It then either calls the constructor
 * directly or, through a cached reflective constructor, lets the class apply its defaults. Writing
 * emits both keys in a fixed order and rejects a null object.
 */
package com.galvitro.thetalibrary.http.request.commands

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * CameraStartCaptureModeJsonAdapter
 * The following class is a GeneratedJsonAdapter class of
 * the CameraStartCaptureMode class from the Moshi library.
 * The "_mode" JSON name is mapped to the mode property.
 */
class CameraStartCaptureModeJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CameraStartCaptureMode>() {
    /**
     * The index order matters: selectName returns 0 for "_mode" and 1 for "sessionId", and the
     * branches in fromJson depend on that.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("_mode", "sessionId")

    private val nullableStringAdapter = moshi.adapter<String?>(
        String::class.java, emptySet(), "mode"
    )

    /**
     * Set on first use; concurrent first calls may each look up the constructor, which only
     * repeats the same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<CameraStartCaptureMode>? =
        null

    override fun toString(): String =
        buildString(44) {
            append("GeneratedJsonAdapter(").append("CameraStartCaptureMode")
                .append(')')
        }

    override fun fromJson(reader: JsonReader): CameraStartCaptureMode {
        var mode: String? = null
        var sessionId: String? = null
        // All bits start set, and bit 1 stands for sessionId; reading it clears that bit, so -1
        // becomes 0xfffffffd.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    mode = nullableStringAdapter.fromJson(reader)
                }
                1 -> {
                    sessionId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If sessionId was present, the mask is 0xfffffffd and the constructor is called directly;
        // if not, it stays -1 and the default-argument constructor receives it and fills in the
        // defaults.
        if (mask0 == 0xfffffffd.toInt()) {
            // All parameters with defaults are set
            @Suppress("UNCHECKED_CAST")
            return CameraStartCaptureMode(mode, sessionId)
        }
        val localConstructor: Constructor<CameraStartCaptureMode> =
            this.constructorRef ?: CameraStartCaptureMode::class.java.getDeclaredConstructor(
                String::class.java, String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        return localConstructor.newInstance(mode, sessionId, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value_: CameraStartCaptureMode?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("_mode")
        nullableStringAdapter.toJson(writer, value_.mode)
        writer.name("sessionId")
        nullableStringAdapter.toJson(writer, value_.sessionId)
        writer.endObject()
    }
}
