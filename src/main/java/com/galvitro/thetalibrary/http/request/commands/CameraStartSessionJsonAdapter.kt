package com.galvitro.thetalibrary.http.request.commands

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Auto-generated. Do not edit.
 */
class CameraStartSessionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CameraStartSession>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of("timeout")

    private val intAdapter = moshi.adapter<Int>(
        Int::class.javaPrimitiveType, emptySet(), "timeout"
    )

    @Volatile
    private var constructorRef: Constructor<CameraStartSession>? =
        null

    override fun toString(): String =
        buildString(40) {
            append("GeneratedJsonAdapter(").append("CameraStartSession")
                .append(')')
        }

    override fun fromJson(reader: JsonReader): CameraStartSession {
        var timeout: Int? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    timeout = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timeout",
                        "timeout", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        if (mask0 == 0xfffffffe.toInt()) {
            // All parameters with defaults are set
            @Suppress("UNCHECKED_CAST")
            return CameraStartSession(timeout as Int)
        }
        val localConstructor: Constructor<CameraStartSession> =
            this.constructorRef ?: CameraStartSession::class.java.getDeclaredConstructor(
                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        return localConstructor.newInstance(timeout ?: 0, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value_: CameraStartSession?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("timeout")
        intAdapter.toJson(writer, value_.timeout)
        writer.endObject()
    }
}
