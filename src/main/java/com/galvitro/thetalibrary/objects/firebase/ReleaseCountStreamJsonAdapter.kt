/*
 * Converts ReleaseCountStream to and from a JSON object of five required integer members. fromJson
 * collects each matched name into a nullable local and checks after the loop that all five
 * arrived. toJson always writes the five names in one fixed order, whatever order they had in the
 * input. A single Int adapter, obtained from Moshi when the adapter is constructed, handles every
 * member.
 */
package com.galvitro.thetalibrary.objects.firebase

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * ReleaseCountStream をJSON文字列に変換
 */
class ReleaseCountStreamJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ReleaseCountStream>() {

    /**
     * The indexes 0 to 4 that selectName returns follow this order, and the when branches depend
     * on it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "all", 
        "under1min",
        "under3min", 
        "under10min",
        "over10min"
    )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
        emptySet(), "all")

    override fun toString(): String {
        val tmp = "ReleaseCountStream"

        // A capacity of 40 is the exact length: 21 characters for "GeneratedJsonAdapter(", 18 for
        // "ReleaseCountStream" and 1 for ')'.
        return StringBuilder(40).run {
            append("GeneratedJsonAdapter(").append(tmp).append(')')
            toString()
        }
    }

    override fun fromJson(reader: JsonReader): ReleaseCountStream {
        var all: Int? = null
        var under1min: Int? = null
        var under3min: Int? = null
        var under10min: Int? = null
        var over10min: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A member given as JSON null throws at once, and a repeated name overwrites the
                // earlier value.
                0 -> all = intAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("all", "all", reader)
                1 -> under1min = intAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("under1min", "under1min", reader)
                2 -> under3min = intAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("under3min", "under3min", reader)
                3 -> under10min = intAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("under10min", "under10min", reader)
                4 -> over10min = intAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("over10min", "over10min", reader)
                -1 -> {
                    // An unmatched name needs both its name and its value skipped, or the next
                    // hasNext would stop partway through that member.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()
        // The checks run in argument order, so the error names the first missing member, with all
        // checked first; input lacking only over10min fails at the last check.
        return ReleaseCountStream(
            all = all ?: throw Util.missingProperty("all", "all", reader),
            under1min = under1min ?: throw Util.missingProperty("under1min",
                "under1min", reader),
            under3min = under3min ?: throw Util.missingProperty("under3min",
                "under3min", reader),
            under10min = under10min ?: throw Util.missingProperty("under10min",
                "under10min", reader),
            over10min = over10min ?: throw Util.missingProperty("over10min",
                "over10min", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ReleaseCountStream?) {
            // Null input throws instead of writing JSON null; nullSafe gives the nullable
            // behaviour.
            if(value_ == null) {
                throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
            }

            // The output always contains all five names, because every field is non-null.
            writer.beginObject()
            writer.name("all")
            intAdapter.toJson(writer, value_.all)
            writer.name("under1min")
            intAdapter.toJson(writer, value_.under1min)
            writer.name("under3min")
            intAdapter.toJson(writer, value_.under3min)
            writer.name("under10min")
            intAdapter.toJson(writer, value_.under10min)
            writer.name("over10min")
            intAdapter.toJson(writer, value_.over10min)
            writer.endObject()
    }

}
