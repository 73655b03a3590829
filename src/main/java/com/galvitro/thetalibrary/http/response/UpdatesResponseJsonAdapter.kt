/*
 * Converts UpdatesResponse to and from JSON through Moshi. It resolves a String adapter and an Int
 * adapter once at construction. fromJson reads stateFingerprint and throttleTimeout in any order
 * into nullable locals, ignoring other names. It then throws if either field is missing or null.
 * toJson writes both fields in a fixed order, with the timeout as a JSON number.
 */
package com.galvitro.thetalibrary.http.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import kotlin.collections.emptySet

class UpdatesResponseJsonAdapter(moshi: Moshi) : JsonAdapter<UpdatesResponse>() {
    /**
     * Branch 0 is stateFingerprint and branch 1 is throttleTimeout, following this list's order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("stateFingerprint",
        "throttleTimeout")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "stateFingerprint")
    /**
     * Moshi's Int adapter reads with nextInt, so a value that does not fit an Int, such as 1.5,
     * makes reading fail.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(),
        "throttleTimeout")

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("UpdatesResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): UpdatesResponse {
        var stateFingerprint: String? = null
        // The timeout is held as Int? so that absence can be told apart from a real value. A
        // received 0 is accepted as a valid timeout.
        var throttleTimeout: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for either field throws immediately rather than being treated as
                // missing.
                0 -> stateFingerprint = stringAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("stateFingerprint", "stateFingerprint", reader)
                1 -> throttleTimeout = intAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("throttleTimeout", "throttleTimeout", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unknown fields are skipped together with their values, so extra keys do not
                    // break parsing.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Each field still null here was never present. For example, {"stateFingerprint":"x"}
        // throws missingProperty for throttleTimeout.
        return UpdatesResponse(
          stateFingerprint = stateFingerprint ?: throw Util.missingProperty("stateFingerprint",
              "stateFingerprint", reader),
          throttleTimeout = throttleTimeout ?: throw Util.missingProperty("throttleTimeout",
              "throttleTimeout", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: UpdatesResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Writes stateFingerprint before throttleTimeout regardless of the order in which they
        // were read.
        writer.beginObject()
        writer.name("stateFingerprint")
        stringAdapter.toJson(writer, value_.stateFingerprint)
        writer.name("throttleTimeout")
        intAdapter.toJson(writer, value_.throttleTimeout)
        writer.endObject()
    }
}
