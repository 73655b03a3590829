/*
 * Converts CommandsRequest to and from a JSON object with Moshi. fromJson accepts the keys in any
 * order, matching each key to an index through the options table, and builds the object only after
 * the closing brace, so a missing name can be reported. toJson writes name and then parameters,
 * handing each value to an adapter taken from the Moshi instance at construction.
 */
package com.galvitro.thetalibrary.http.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("NAME_SHADOWING", "RedundantVisibilityModifier")
public class CommandsRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<CommandsRequest>() {
    /**
     * Index order must match the when branches in fromJson: 0 is name and 1 is parameters.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("name", "parameters")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "name")

    /**
     * Typed as Any, so parameters takes any JSON value, including null.
     */
    private val nullableAnyAdapter: JsonAdapter<Any?> =
        moshi.adapter(Any::class.java, emptySet(), "parameters")

    override fun toString(): String = "GeneratedJsonAdapter(${"CommandsRequest"})"

    override fun fromJson(reader: JsonReader): CommandsRequest {
        var name: String? = null
        var parameters: Any? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null for name fails here; a name that is absent fails later, when
                // the object is built.
                0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                1 -> parameters = nullableAnyAdapter.fromJson(reader)
                -1 -> {
                    // Unknown keys are skipped with their values, so extra fields are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return CommandsRequest(
            name = name ?: throw Util.missingProperty("name", "name", reader),
            parameters = parameters
        )
    }

    override fun toJson(writer: JsonWriter, value: CommandsRequest?) {
        // Null requests are rejected rather than written; nullSafe() wraps this adapter to allow
        // them.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("parameters")
        nullableAnyAdapter.toJson(writer, value.parameters)
        writer.endObject()
    }
}
