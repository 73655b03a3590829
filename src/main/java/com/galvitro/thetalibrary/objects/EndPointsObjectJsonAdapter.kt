/*
 * Converts an EndPointsObject to and from a JSON object with httpPort and httpUpdatesPort.
 * fromJson records in a bit mask which keys appeared. When both keys are present, it calls the
 * constructor directly. Otherwise it reflectively finds Kotlin's default-argument constructor,
 * caches it, and passes the mask so that absent fields take their declared default of 80. toJson
 * always writes both fields.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class EndPointsObjectJsonAdapter(moshi: Moshi) : JsonAdapter<EndPointsObject>() {
    /**
     * Index 0 is httpPort and index 1 is httpUpdatesPort; these match mask bits 0 and 1 cleared
     * below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("httpPort", "httpUpdatesPort")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(), "httpPort")

    @Volatile
    private var constructorRef: Constructor<EndPointsObject>? = null

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("EndPointsObject").append(')')
    }

    override fun fromJson(reader: JsonReader): EndPointsObject {
        // The 0 is only a placeholder: while a field's mask bit stays set, the default-argument
        // constructor ignores this value.
        var httpPort: Int? = 0
        var httpUpdatesPort: Int? = 0
        // A bit stays set for each property missing from the JSON, so its default is used
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    httpPort = intAdapter.fromJson(reader)
                    if (httpPort == null) {
                        throw Util.unexpectedNull(
                            "httpPort",
                            "httpPort", reader
                        )
                    }
                    // Clears bit 0 to mark httpPort as supplied.
                    mask = mask and 1.inv()
                }

                1 -> {
                    httpUpdatesPort = intAdapter.fromJson(reader)
                    if (httpUpdatesPort == null) {
                        throw Util.unexpectedNull(
                            "httpUpdatesPort",
                            "httpUpdatesPort", reader
                        )
                    }
                    // Clears bit 1 to mark httpUpdatesPort as supplied.
                    mask = mask and 2.inv()
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Clearing bits 0 and 1 from -1 gives -4, so both keys were read. With only httpPort
        // present the mask is -2, and httpUpdatesPort becomes 80.
        if (mask == -4) {
            return EndPointsObject(httpPort!!, httpUpdatesPort!!)
        } else {
            var reflectionConstructor = constructorRef
            if (reflectionConstructor == null) {
                // This signature takes the two properties, then the mask, then a marker parameter
                // that is passed as null.
                reflectionConstructor = EndPointsObject::class.java.getDeclaredConstructor(
                    Int::class.java, Int::class.java,
                    Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                constructorRef = reflectionConstructor
            }
            return reflectionConstructor.newInstance(
                httpPort,
                httpUpdatesPort,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: EndPointsObject?) {
        // Null is rejected here; wrapping the adapter with nullSafe() writes JSON null instead.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("httpPort")
        intAdapter.toJson(writer, value_.httpPort)
        writer.name("httpUpdatesPort")
        intAdapter.toJson(writer, value_.httpUpdatesPort)
        writer.endObject()
    }
}
