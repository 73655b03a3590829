/*
 * Reads and writes ReleaseCountImage as a JSON object with four required integer members. fromJson
 * reads each member into a nullable local by matching its name against the options table, then
 * builds the object only once all four have been seen. toJson writes the same four names in a
 * fixed order. Both directions share one Int adapter, which is taken from the Moshi instance when
 * the adapter is constructed.
 */
package com.galvitro.thetalibrary.objects.firebase

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * ReleaseCountImage をJSON文字列に変換
 */
class ReleaseCountImageJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ReleaseCountImage>() {

    /**
     * The position of each name here is the index that selectName returns, so the branches in
     * fromJson must follow this order, and inserting a name shifts every later branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "all", 
        "mySetting",
        "selfTimer", 
        "preset"
    )

    /**
     * The one adapter serves all four members; "all" is only the field name handed to Moshi for
     * its messages.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
        emptySet(), "all")

    override fun toString(): String {
        val tmp = "ReleaseCountImage"

        // A capacity of 39 fits the result exactly: 21 characters for "GeneratedJsonAdapter(", 17
        // for the type name and 1 for ')'.
        return StringBuilder(39).run {
            append("GeneratedJsonAdapter(").append(tmp).append(')')
            toString()
        }
    }

    override fun fromJson(reader: JsonReader): ReleaseCountImage {
        var all: Int? = null
        var mySetting: Int? = null
        var selfTimer: Int? = null
        var preset: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null throws here, but an absent name is caught only after the
                // loop; when a name is repeated, the last value wins.
                0 -> all = intAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("all", "all", reader)
                1 -> mySetting = intAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("mySetting", "mySetting", reader)
                2 -> selfTimer = intAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("selfTimer", "selfTimer", reader)
                3 -> preset = intAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("preset", "preset", reader)
                -1 -> {
                    // Unknown names are skipped along with their values, so extra members in the
                    // input are ignored, not rejected.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Any member never read leaves its local null and throws a missing-property error, so
        // {"all":1,"mySetting":2,"selfTimer":3} fails on preset.
        return ReleaseCountImage(
            all = all ?: throw Util.missingProperty("all", "all", reader),
            mySetting = mySetting ?: throw Util.missingProperty("mySetting", "mySetting", reader),
            selfTimer = selfTimer ?: throw Util.missingProperty("selfTimer", "selfTimer", reader),
            preset = preset ?: throw Util.missingProperty("preset", "preset", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ReleaseCountImage?) {
            // A null value cannot be written as an object, so the caller must wrap the adapter
            // with nullSafe to allow it.
            if(value_ == null) {
                throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
            }

            writer.beginObject()
            writer.name("all")
            intAdapter.toJson(writer, value_.all)
            writer.name("mySetting")
            intAdapter.toJson(writer, value_.mySetting)
            writer.name("selfTimer")
            intAdapter.toJson(writer, value_.selfTimer)
            writer.name("preset")
            intAdapter.toJson(writer, value_.preset)
            writer.endObject()
    }

}
