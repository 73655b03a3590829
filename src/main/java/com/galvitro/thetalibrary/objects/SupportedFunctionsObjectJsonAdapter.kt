/*
 * Reads and writes the six boolean flags of a SupportedFunctionsObject as a JSON object, using
 * Moshi. fromJson looks up each key by its index in options and parses its value with one shared
 * Boolean adapter. It builds the object only after the whole JSON object has been read. toJson
 * writes the same six keys in the same order, and every flag must be present and non-null in both
 * directions.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * This class can turn JSON into a [SupportedFunctionsObject] instance
 * and a [SupportedFunctionsObject] instance into JSON.
 */
class SupportedFunctionsObjectJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SupportedFunctionsObject>() {
    /**
     * The order of these keys fixes the index that selectName returns, from 0 for selfTimer to 5
     * for composite, so the when branches in fromJson must keep the same order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "selfTimer",
        "hdr",
        "mySetting",
        "interval",
        "bracket",
        "composite")

    /**
     * One adapter serves all six flags, because they share the same Boolean type.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "selfTimer")

    override fun fromJson(reader: JsonReader): SupportedFunctionsObject {
        // Each slot stays null until its key is read, which is how the end of fromJson tells a
        // missing key from a present one; if a key appears twice, its last value wins.
        var selfTimer: Boolean? = null
        var hdr: Boolean? = null
        var mySetting: Boolean? = null
        var interval: Boolean? = null
        var bracket: Boolean? = null
        var composite: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for a flag is rejected here, before the missing-key checks
                // that run after the object is closed.
                0 -> selfTimer = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("selfTimer",
                            "selfTimer", reader)
                1 -> hdr = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("hdr",
                            "hdr", reader)
                2 -> mySetting = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("mySetting",
                            "mySetting", reader)
                3 -> interval = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("interval",
                            "interval", reader)
                4 -> bracket = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("bracket",
                            "bracket", reader)
                5 -> composite = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("composite",
                            "composite", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The name and its value are both consumed, so the next selectName call starts
                    // at a name again.
                    reader.skipValue()
                }
            }
        }
        // The required-field checks below run only after the whole object has been read, so the
        // order of the keys never matters.
        reader.endObject()
        // Example: {"selfTimer":true,"hdr":false} reaches here with four slots still null, so the
        // selfTimer and hdr checks pass and mySetting throws missingProperty.
        return SupportedFunctionsObject(
            selfTimer = selfTimer ?: throw Util.missingProperty("selfTimer",
                "selfTimer", reader),
            hdr = hdr ?: throw Util.missingProperty("hdr", "hdr", reader),
            mySetting = mySetting ?: throw Util.missingProperty("mySetting",
                "mySetting", reader),
            interval = interval ?: throw Util.missingProperty("interval",
                "interval", reader),
            bracket = bracket ?: throw Util.missingProperty("bracket",
                "bracket", reader),
            composite = composite ?: throw Util.missingProperty("composite",
                "composite", reader)
        )
    }

    /**
     * A null value throws instead of being written as JSON null, and the keys are written in the
     * same order as options.
     */
    override fun toJson(writer: JsonWriter, value: SupportedFunctionsObject?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("selfTimer")
        booleanAdapter.toJson(writer, value.selfTimer)
        writer.name("hdr")
        booleanAdapter.toJson(writer, value.hdr)
        writer.name("mySetting")
        booleanAdapter.toJson(writer, value.mySetting)
        writer.name("interval")
        booleanAdapter.toJson(writer, value.interval)
        writer.name("bracket")
        booleanAdapter.toJson(writer, value.bracket)
        writer.name("composite")
        booleanAdapter.toJson(writer, value.composite)
        writer.endObject()
    }

    /**
     * Returns a fixed label that names the target type.
     */
    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "SupportedFunctionsObject" + ")"
    }
}
