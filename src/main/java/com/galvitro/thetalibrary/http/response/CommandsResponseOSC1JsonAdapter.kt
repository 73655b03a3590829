/*
 * Converts CommandsResponseOSC1 to and from JSON with Moshi, in the shape of Moshi's generated
 * adapters. The constructor gets one delegate adapter per property type from the given Moshi
 * instance. fromJson reads the keys in any order into locals and records in a bitmask which
 * optional keys appeared. That mask then decides whether the primary constructor or a reflectively
 * found defaults constructor builds the result. toJson writes every property back under the same
 * keys.
 */
package com.galvitro.thetalibrary.http.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.galvitro.thetalibrary.objects.ErrorObject
import com.galvitro.thetalibrary.objects.ProgressObject
import com.galvitro.thetalibrary.objects.ResultsObjectOSC1
import java.lang.reflect.Constructor

/**
 * COPY OF GENERATED CODE BY MOSHI
 */

class CommandsResponseOSC1JsonAdapter(moshi: Moshi) : JsonAdapter<CommandsResponseOSC1>() {
    /**
     * selectName returns the position of a key in this list, so reordering it breaks the matching
     * branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name",
        "state",
        "id",
        "continuationToken",
        "progress",
        "results",
        "error")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "name")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "id")
    private val nullableProgressObjectAdapter: JsonAdapter<ProgressObject?> =
        moshi.adapter(ProgressObject::class.java, emptySet(), "progress")
    private val nullableResultsObjectOSC1Adapter: JsonAdapter<ResultsObjectOSC1?>
            = moshi.adapter(
        ResultsObjectOSC1::class.java, emptySet(), "results")
    private val nullableErrorObjectAdapter: JsonAdapter<ErrorObject?> =
        moshi.adapter(ErrorObject::class.java, emptySet(), "error")


    /**
     * The defaults constructor, looked up on first need and cached. Volatile makes a stored value
     * visible to other threads, and a race only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<CommandsResponseOSC1>? = null

    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("CommandsResponseOSC1").append(')')
    }

    override fun fromJson(reader: JsonReader): CommandsResponseOSC1 {
        var name: String? = null
        var state: String? = null
        var id: String? = null
        var continuationToken: String? = null
        var progress: ProgressObject? = null
        var results: ResultsObjectOSC1? = null
        var error: ErrorObject? = null
        // Starts with every bit set. Reading an optional key clears its bit, from id at bit 2 to
        // error at bit 6, while bits 0 and 1 for name and state are never cleared.
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Keys not in options are skipped together with their values, so extra fields
                    // are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null for a required key fails here, while a key that never
                // appears fails after endObject with missingProperty.
                0 -> name = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("name", "name", reader)
                1 -> state = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("state", "state", reader)
                2 -> {
                    // The bit is cleared even when the value read is null, so an explicit null is
                    // kept instead of being replaced by a default.
                    id = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffb.toInt()
                }
                3 -> {
                    continuationToken = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffff7.toInt()
                }
                4 -> {
                    progress = nullableProgressObjectAdapter.fromJson(reader)
                    mask = mask and 0xffffffef.toInt()
                }
                5 -> {
                    results = nullableResultsObjectOSC1Adapter.fromJson(reader)
                    mask = mask and 0xffffffdf.toInt()
                }
                6 -> {
                    error = nullableErrorObjectAdapter.fromJson(reader)
                    mask = mask and 0xffffffbf.toInt()
                }
            }
        }
        reader.endObject()
        // 0xffffff83 is -1 with bits 2 to 6 cleared, meaning all five optional keys were present,
        // so the primary constructor can be called directly.
        if (mask == 0xffffff83.toInt()) {
            return CommandsResponseOSC1(
                name = name ?: throw Util.missingProperty("name", "name", reader),
                state = state ?: throw Util.missingProperty("state", "state", reader),
                id = id,
                continuationToken = continuationToken,
                progress = progress,
                results = results,
                error = error
            )
        } else {
            // Otherwise the Kotlin default-arguments constructor is used: it takes the mask, and
            // each parameter whose bit is still set gets its default. For example, JSON with only
            // name, state and id leaves the mask at 0xfffffffb, so the last four parameters take
            // defaults.
            @Suppress("UNCHECKED_CAST")
            val localConstructorRef = this.constructorRef ?:
            CommandsResponseOSC1::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                ProgressObject::class.java,
                ResultsObjectOSC1::class.java,
                ErrorObject::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
            return localConstructorRef.newInstance(
                name ?: throw Util.missingProperty("name", "name", reader),
                state ?: throw Util.missingProperty("state", "state", reader),
                id,
                continuationToken,
                progress,
                results,
                error,
                mask,
                null
            )
        }
    }

    /**
     * A null value is rejected. All seven keys are written each time, and whether null-valued ones
     * appear depends on the writer's null setting.
     */
    override fun toJson(writer: JsonWriter, value_: CommandsResponseOSC1?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("state")
        stringAdapter.toJson(writer, value_.state)
        writer.name("id")
        nullableStringAdapter.toJson(writer, value_.id)
        writer.name("continuationToken")
        nullableStringAdapter.toJson(writer, value_.continuationToken)
        writer.name("progress")
        nullableProgressObjectAdapter.toJson(writer, value_.progress)
        writer.name("results")
        nullableResultsObjectOSC1Adapter.toJson(writer, value_.results)
        writer.name("error")
        nullableErrorObjectAdapter.toJson(writer, value_.error)
        writer.endObject()
    }
}
