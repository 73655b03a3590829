/*
 * Converts a ReleaseCountVideo to and from a JSON object of eleven integer counts: "all",
 * "mySetting", "selfTimer" and duration buckets from "under20sec" to "over25min". When reading,
 * each key is matched against the options table and its value is parsed by the one shared int
 * adapter into a nullable local. The object is built only after the closing brace, and only if
 * every key was seen. When writing, all eleven keys are emitted in a fixed order through the same
 * adapter. The options order and the branch indices in fromJson must stay in step.
 */
package com.galvitro.thetalibrary.objects.firebase

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ReleaseCountVideoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ReleaseCountVideo>() {
    /**
     * Positions here are the indices selectName returns, so "all" is 0 and "over25min" is 10;
     * reordering or inserting a name shifts every branch below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "all", "mySetting", "selfTimer", "under20sec", "under40sec", "under1min",
        "under3min", "under5min", "under10min", "under25min", "over25min"
    )

    /**
     * One adapter serves all eleven fields, since every count is an Int.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.java, emptySet(),
        "all"
    )

    override fun toString(): String =
        StringBuilder(39).run {
            append("GeneratedJsonAdapter(").append("ReleaseCountVideo").append(')')
            toString()
        }

    @Suppress("UNCHECKED_CAST")
    override fun fromJson(reader: JsonReader): ReleaseCountVideo {
        // Each local starts null, so after the loop null means the key never appeared; a key given
        // twice keeps its last value.
        var all0: Int? = null
        var mySetting1: Int? = null
        var selfTimer2: Int? = null
        var under20sec3: Int? = null
        var under40sec4: Int? = null
        var under1min5: Int? = null
        var under3min6: Int? = null
        var under5min7: Int? = null
        var under10min8: Int? = null
        var under25min9: Int? = null
        var over25min10: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName yields -1 for a name not in options, so keys may come in any order and
            // unknown ones are tolerated.
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Both the unknown name and its whole value, even a nested object or array,
                    // must be consumed to leave the reader at the next key.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A null result is rejected here with an error naming the property, so it is
                    // never mistaken later for a missing key.
                    all0 = this.intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("all", "all", reader)
                }
                1 -> {
                    mySetting1 = this.intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("mySetting", "mySetting", reader)
                }
                2 -> {
                    selfTimer2 = this.intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("selfTimer", "selfTimer", reader)
                }
                3 -> {
                    under20sec3 = this.intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("under20sec", "under20sec", reader)
                }
                4 -> {
                    under40sec4 = this.intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("under40sec", "under40sec", reader)
                }
                5 -> {
                    under1min5 = this.intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("under1min", "under1min", reader)
                }
                6 -> {
                    under3min6 = this.intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("under3min", "under3min", reader)
                }
                7 -> {
                    under5min7 = this.intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("under5min", "under5min", reader)
                }
                8 -> {
                    under10min8 = this.intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("under10min", "under10min", reader)
                }
                9 -> {
                    under25min9 = this.intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("under25min", "under25min", reader)
                }
                10 -> {
                    over25min10 = this.intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("over25min", "over25min", reader)
                }
            }
        }
        reader.endObject()
        // Every field is required: a local still null means its key was absent, so an object
        // lacking, say, "under5min" fails even when the other ten are present.
        return ReleaseCountVideo(
            all = all0 ?: throw Util.missingProperty("all", "all", reader),
            mySetting = mySetting1 ?: throw Util.missingProperty("mySetting", "mySetting", reader),
            selfTimer = selfTimer2 ?: throw Util.missingProperty("selfTimer", "selfTimer", reader),
            under20sec = under20sec3 ?: throw Util.missingProperty("under20sec", "under20sec", reader),
            under40sec = under40sec4 ?: throw Util.missingProperty("under40sec", "under40sec", reader),
            under1min = under1min5 ?: throw Util.missingProperty("under1min", "under1min", reader),
            under3min = under3min6 ?: throw Util.missingProperty("under3min", "under3min", reader),
            under5min = under5min7 ?: throw Util.missingProperty("under5min", "under5min", reader),
            under10min = under10min8 ?: throw Util.missingProperty("under10min", "under10min", reader),
            under25min = under25min9 ?: throw Util.missingProperty("under25min", "under25min", reader),
            over25min = over25min10 ?: throw Util.missingProperty("over25min", "over25min", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ReleaseCountVideo?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Keys go out in this fixed order whatever order they were read in, and all eleven are
        // always written.
        writer.name("all")
        intAdapter.toJson(writer, value_.all)
        writer.name("mySetting")
        intAdapter.toJson(writer, value_.mySetting)
        writer.name("selfTimer")
        intAdapter.toJson(writer, value_.selfTimer)
        writer.name("under20sec")
        intAdapter.toJson(writer, value_.under20sec)
        writer.name("under40sec")
        intAdapter.toJson(writer, value_.under40sec)
        writer.name("under1min")
        intAdapter.toJson(writer, value_.under1min)
        writer.name("under3min")
        intAdapter.toJson(writer, value_.under3min)
        writer.name("under5min")
        intAdapter.toJson(writer, value_.under5min)
        writer.name("under10min")
        intAdapter.toJson(writer, value_.under10min)
        writer.name("under25min")
        intAdapter.toJson(writer, value_.under25min)
        writer.name("over25min")
        intAdapter.toJson(writer, value_.over25min)
        writer.endObject()
    }
}
