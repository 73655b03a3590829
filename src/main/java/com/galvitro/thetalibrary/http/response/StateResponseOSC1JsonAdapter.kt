/*
 * Converts StateResponseOSC1 to and from JSON through Moshi. The constructor resolves a String
 * adapter and a StateObjectOSC1 adapter once from the given Moshi instance. fromJson and toJson
 * then hand each field's value to those adapters. Reading collects both fields into nullable
 * locals while it walks the object's names. It builds the data class only after the object is
 * closed, so a missing or null field fails instead of yielding a partly filled value.
 */
package com.galvitro.thetalibrary.http.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.galvitro.thetalibrary.objects.StateObjectOSC1
import kotlin.collections.emptySet

class StateResponseOSC1JsonAdapter(moshi: Moshi) : JsonAdapter<StateResponseOSC1>() {
    /**
     * Each name's position here is the number selectName returns below: 0 for fingerprint and 1
     * for state. Reordering this list would change which branch handles which name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("fingerprint", "state")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "fingerprint")
    private val stateObjectOSC1Adapter: JsonAdapter<StateObjectOSC1> =
      moshi.adapter<StateObjectOSC1>(StateObjectOSC1::class.java, emptySet(), "state")

    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("StateResponseOSC1").append(')')
    }

    override fun fromJson(reader: JsonReader): StateResponseOSC1 {
        var fingerprint: String? = null
        var state: StateObjectOSC1? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for either field throws at once, because both constructor parameters
                // are non-null. If a name repeats, the later value overwrites the earlier one.
                0 -> fingerprint = stringAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("fingerprint", "fingerprint", reader)
                1 -> state = stateObjectOSC1Adapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("state", "state", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the value as well as the name leaves the reader on the next name,
                    // so unknown fields such as extra keys do not stop parsing.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A field that never appeared is still null here and raises missingProperty. For example,
        // {"fingerprint":"a"} with no state fails on state.
        return StateResponseOSC1(
          fingerprint = fingerprint ?: throw Util.missingProperty("fingerprint", "fingerprint",
              reader),
          state = state ?: throw Util.missingProperty("state", "state", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: StateResponseOSC1?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Writes fingerprint and then state in this fixed order, whatever order they were read in.
        writer.beginObject()
        writer.name("fingerprint")
        stringAdapter.toJson(writer, value_.fingerprint)
        writer.name("state")
        stateObjectOSC1Adapter.toJson(writer, value_.state)
        writer.endObject()
    }
}
