/*
 * Converts GpsInfoObject to and from a JSON object with Moshi. fromJson reads keys in any order
 * and skips unknown ones. It records in a bit mask which optional keys appeared, so a missing
 * _datum falls back to "WGS84" while an explicit null stays null. toJson writes the five keys in a
 * fixed order.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@OptIn(ExperimentalStdlibApi::class, ExperimentalStdlibApi::class)
class GpsInfoObjectJsonAdapter(moshi: Moshi) : JsonAdapter<GpsInfoObject>() {
    /**
     * selectName returns the index of a name in this list, so this order must match the when
     * branches in fromJson, from 0 for lat to 4 for _datum.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("lat", "lng", "_altitude",
        "_dateTimeZone", "_datum")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter<Double>(Double::class.java,
        emptySet(), "lat")

    /**
     * Uses the boxed Double type so that _altitude can decode to null, while a null read through
     * doubleAdapter makes fromJson throw.
     */
    @OptIn(ExperimentalStdlibApi::class)
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter<Double?>(Double::class.javaObjectType,
        emptySet(), "altitude")

    @OptIn(ExperimentalStdlibApi::class)
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
        emptySet(), "dateTimeZone")
    override fun toString(): String = buildString(35) {
            append("GeneratedJsonAdapter(").append("GpsInfoObject")
                .append(')')
        }

    override fun fromJson(reader: JsonReader): GpsInfoObject {
        var lat: Double? = null
        var lng: Double? = null
        var altitude: Double? = null
        var dateTimeZone: String? = null
        var datum: String? = null
        reader.beginObject()
        // Starts with every bit set. Bits 0x4, 0x8 and 0x10 are cleared when _altitude,
        // _dateTimeZone and _datum are seen, even if their value is null.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                // A JSON null for lat or lng throws at once, but an absent key is only reported
                // after the object ends.
                0 -> lat = this.doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lat", "lat", reader)
                1 -> lng = this.doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lng", "lng", reader)
                2 -> {
                    altitude = this.nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    dateTimeZone = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    datum = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                -1 -> {
                    // Unknown name, skip.
                    reader.skipName()
                    // Drops the unknown key and its whole value, including any nested object or
                    // array.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -29 means all three optional properties were present in the JSON
        if (mask0 == -29) {
            @Suppress("UNCHECKED_CAST")
            return GpsInfoObject(
                lat = lat ?: throw Util.missingProperty("lat", "lat", reader),
                lng = lng ?: throw Util.missingProperty("lng", "lng", reader),
                altitude = altitude,
                dateTimeZone = dateTimeZone,
                datum = datum
            )
        } else {
            // Reached when any optional key is absent. For example, JSON with only lat, lng and
            // _datum gives -1 & ~0x10 = -17, so bit 0x10 is clear and the datum that was read is
            // kept. If _datum is absent, the bit stays set and "WGS84" is used.
            @Suppress("UNCHECKED_CAST")
            return GpsInfoObject(
                lat = lat ?: throw Util.missingProperty("lat", "lat", reader),
                lng = lng ?: throw Util.missingProperty("lng", "lng", reader),
                altitude = altitude,
                dateTimeZone = dateTimeZone,
                datum = if ((mask0 and 0x10) != 0) "WGS84" else datum
            )
        }
    }

    /**
     * Passes null optional values to the nullable adapters, and the writer's null handling decides
     * whether those keys appear in the output.
     */
    override fun toJson(writer: JsonWriter, value_: GpsInfoObject?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("lat")
        this.doubleAdapter.toJson(writer, value_.lat)
        writer.name("lng")
        this.doubleAdapter.toJson(writer, value_.lng)
        writer.name("_altitude")
        this.nullableDoubleAdapter.toJson(writer, value_.altitude)
        writer.name("_dateTimeZone")
        this.nullableStringAdapter.toJson(writer, value_.dateTimeZone)
        writer.name("_datum")
        this.nullableStringAdapter.toJson(writer, value_.datum)
        writer.endObject()
    }
}
