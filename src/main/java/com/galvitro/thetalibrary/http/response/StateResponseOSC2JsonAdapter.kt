/*
 * Converts StateResponseOSC2 to and from JSON through Moshi. It resolves one String adapter and
 * one StateObjectOSC2 adapter up front and reuses them for every call. fromJson gathers
 * fingerprint and state in any order into nullable locals and skips unrecognised names. It then
 * requires both fields before building the result. toJson writes both fields back in a fixed
 * order.
 */
package com.galvitro.thetalibrary.http.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.galvitro.thetalibrary.objects.StateObjectOSC2
import kotlin.collections.emptySet

class StateResponseOSC2JsonAdapter(moshi: Moshi) : JsonAdapter<StateResponseOSC2>() {
    /**
     * selectName returns 0 for fingerprint and 1 for state, matching this order, or -1 for any
     * other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("fingerprint", "state")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "fingerprint")
    private val stateObjectOSC2Adapter: JsonAdapter<StateObjectOSC2> =
      moshi.adapter<StateObjectOSC2>(StateObjectOSC2::class.java, emptySet(), "state")

    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("StateResponseOSC2").append(')')
    }

    override fun fromJson(reader: JsonReader): StateResponseOSC2 {
        var fingerprint: String? = null
        var state: StateObjectOSC2? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null throws unexpectedNull here, which is separate from a field that
                // is absent. A duplicate name keeps the last value read.
                0 -> fingerprint = stringAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("fingerprint", "fingerprint", reader)
                1 -> state = stateObjectOSC2Adapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("state", "state", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes a nested object or array whole, so an unknown field of
                    // any shape is passed over.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The null checks run only after endObject, so an absent field is reported once the whole
        // object has been read. For example, {"state":{}} fails on fingerprint.
        return StateResponseOSC2(
          fingerprint = fingerprint ?: throw Util.missingProperty("fingerprint", "fingerprint",
              reader),
          state = state ?: throw Util.missingProperty("state", "state", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: StateResponseOSC2?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Output order is fingerprint then state, which does not depend on input order.
        writer.beginObject()
        writer.name("fingerprint")
        stringAdapter.toJson(writer, value_.fingerprint)
        writer.name("state")
        stateObjectOSC2Adapter.toJson(writer, value_.state)
        writer.endObject()
    }
}
