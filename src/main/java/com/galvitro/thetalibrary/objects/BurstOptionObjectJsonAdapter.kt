/*
 * Maps a six-key JSON object of burst settings to and from BurstOptionObject with Moshi's
 * streaming reader and writer. fromJson matches each key against the options table and decodes its
 * value with one of two primitive adapters into a nullable local. It builds the object only after
 * the closing brace is consumed and every property has been seen. toJson writes all six keys in a
 * fixed order with the same adapters, so its output has every key fromJson requires.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class BurstOptionObjectJsonAdapter(moshi: Moshi) : JsonAdapter<BurstOptionObject>() {
    /**
     * Order matters: selectName returns the position of a matched key in this list, and the when
     * branches in fromJson are keyed on those positions, so reordering or inserting a name shifts
     * every branch after it.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of(
                    "_burstCaptureNum",
                    "_burstBracketStep",
                    "_burstCompensation",
                    "_burstMaxExposureTime",
                    "_burstEnableIsoControl",
                    "_burstOrder")

    /**
     * This one instance decodes and encodes all four Int properties, not only _burstCaptureNum,
     * and floatAdapter below serves both Float properties in the same way.
     */
    private val intAdapter: JsonAdapter<Int> =
            moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "_burstCaptureNum")

    private val floatAdapter: JsonAdapter<Float> =
            moshi.adapter(Float::class.javaPrimitiveType, emptySet(), "_burstBracketStep")

    override fun toString(): String = "GeneratedJsonAdapter(${"BurstOptionObject"})"

    override fun fromJson(reader: JsonReader): BurstOptionObject {
        // Each local stays null until its key is read, which is how the check after endObject
        // finds absent properties.
        var _burstCaptureNum: Int? = null
        var _burstBracketStep: Float? = null
        var _burstCompensation: Float? = null
        var _burstMaxExposureTime: Int? = null
        var _burstEnableIsoControl: Int? = null
        var _burstOrder: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // An unmatched key gives -1 and is skipped together with its value, so
            // {"_burstOrder":1,"extra":true} just ignores extra; a repeated key is read again and
            // the last value wins.
            when (reader.selectName(options)) {
                // A JSON null for a known key throws here at once rather than counting as missing,
                // since none of the six properties is nullable.
                0 -> _burstCaptureNum = intAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("_burstCaptureNum", "_burstCaptureNum",
                                reader)
                1 -> _burstBracketStep = floatAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("_burstBracketStep", "_burstBracketStep",
                                reader)
                2 -> _burstCompensation = floatAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("_burstCompensation", "_burstCompensation",
                                reader)
                3 -> _burstMaxExposureTime = intAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("_burstMaxExposureTime", "_burstMaxExposureTime",
                                reader)
                4 -> _burstEnableIsoControl = intAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("_burstEnableIsoControl", "_burstEnableIsoControl",
                                reader)
                5 -> _burstOrder = intAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("_burstOrder", "_burstOrder",
                                reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Checks run in declaration order, so the first absent key is the one reported: an object
        // lacking both _burstCompensation and _burstOrder fails naming _burstCompensation.
        val CREATOR =
                if (_burstCaptureNum == null) throw
                        Util.missingProperty("_burstCaptureNum", "_burstCaptureNum", reader)
                else if (_burstBracketStep == null) throw
                        Util.missingProperty("_burstBracketStep", "_burstBracketStep", reader)
                else if (_burstCompensation == null) throw
                        Util.missingProperty("_burstCompensation", "_burstCompensation", reader)
                else if (_burstMaxExposureTime == null) throw
                        Util.missingProperty("_burstMaxExposureTime", "_burstMaxExposureTime", reader)
                else if (_burstEnableIsoControl == null) throw
                        Util.missingProperty("_burstEnableIsoControl", "_burstEnableIsoControl", reader)
                else if (_burstOrder == null) throw
                        Util.missingProperty("_burstOrder", "_burstOrder", reader)
                else BurstOptionObject(_burstCaptureNum, _burstBracketStep, _burstCompensation,
                        _burstMaxExposureTime, _burstEnableIsoControl, _burstOrder)

        return CREATOR
    }

    override fun toJson(writer: JsonWriter, value_: BurstOptionObject?) {
        // Null is rejected, so callers that must write null need the nullSafe() wrapper the
        // message names.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Every property is written, zero values included.
        writer.name("_burstCaptureNum")
        intAdapter.toJson(writer, value_._burstCaptureNum)
        writer.name("_burstBracketStep")
        floatAdapter.toJson(writer, value_._burstBracketStep)
        writer.name("_burstCompensation")
        floatAdapter.toJson(writer, value_._burstCompensation)
        writer.name("_burstMaxExposureTime")
        intAdapter.toJson(writer, value_._burstMaxExposureTime)
        writer.name("_burstEnableIsoControl")
        intAdapter.toJson(writer, value_._burstEnableIsoControl)
        writer.name("_burstOrder")
        intAdapter.toJson(writer, value_._burstOrder)
        writer.endObject()
    }
}
