/*
 * Converts BracketParametersObject to and from JSON with Moshi under its seven property names.
 * Reading clears one bit of a presence mask for each field found and skips unknown names. If all
 * seven appeared, the plain constructor is used. Otherwise a cached reflected constructor fills
 * the absent fields from their defaults. Writing emits all seven names in a fixed order through
 * shared per-type adapters.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class BracketParametersObjectJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BracketParametersObject>() {

    /**
     * selectName returns a name's index in this list, so the order here must match the when
     * branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("exposureProgram",
        "aperture",
        "shutterSpeed",
        "iso",
        "exposureCompensation",
        "whiteBalance",
        "_colorTemperature")

    /**
     * Every Int? field shares this adapter: exposureProgram, iso and _colorTemperature all read
     * and write through it.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "exposureProgram")

    private val nullableFloatAdapter: JsonAdapter<Float?> = moshi.adapter(Float::class.javaObjectType,
        emptySet(), "aperture")

    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
        emptySet(), "shutterSpeed")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "whiteBalance")

    /**
     * Looked up on the first read that lacks a field and reused after that; volatile makes that
     * lookup visible to other threads.
     */
    @Volatile
    private var constructorRef: Constructor<BracketParametersObject>? = null

    override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter(").append("BracketParametersObject").append(')')
    }

    override fun fromJson(reader: JsonReader): BracketParametersObject {
        var exposureProgram: Int? = null
        var aperture: Float? = null
        var shutterSpeed: Double? = null
        var iso: Int? = null
        var exposureCompensation: Float? = null
        var whiteBalance: String? = null
        var _colorTemperature: Int? = null
        // All bits start set, and finding a field clears its own bit, from bit 0 for
        // exposureProgram up to bit 6 for _colorTemperature, so a bit still set means that field
        // was absent.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A repeated name overwrites the earlier value, and an explicit JSON null is
                    // stored and still counts as present.
                    exposureProgram = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (1.inv())
                }
                1 -> {
                    aperture = nullableFloatAdapter.fromJson(reader)
                    mask0 = mask0 and (2.inv())
                }
                2 -> {
                    shutterSpeed = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and (4.inv())
                }
                3 -> {
                    iso = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (8.inv())
                }
                4 -> {
                    exposureCompensation = nullableFloatAdapter.fromJson(reader)
                    mask0 = mask0 and (16.inv())
                }
                5 -> {
                    whiteBalance = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (32.inv())
                }
                6 -> {
                    _colorTemperature = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (64.inv())
                }
                -1 -> {
                    // Names not in options are dropped along with their value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -128 is -1 with the low seven bits cleared, so every name appeared; JSON holding only
        // iso gives -1 and 8.inv(), which is -9, and takes the else branch.
        return if (mask0 == -128) {
            BracketParametersObject(
                exposureProgram,
                aperture,
                shutterSpeed,
                iso,
                exposureCompensation,
                whiteBalance,
                _colorTemperature
            )
        } else {
            // Some fields were absent: use the synthetic defaults constructor with the presence mask
            val localConstructor = this.constructorRef ?:
                    BracketParametersObject::class.java.getDeclaredConstructor(Int::class.javaObjectType,
                    Float::class.javaObjectType, Double::class.javaObjectType, Int::class.javaObjectType, Float::class.javaObjectType, String::class.java, Int::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).apply {
                        this@BracketParametersObjectJsonAdapter.constructorRef = this
                    }
            // Each bit still set in the mask tells Kotlin's defaults constructor to use that
            // parameter's declared default, so with -9 every field but iso becomes null; the final
            // null fills the marker parameter.
            localConstructor.newInstance(
                exposureProgram,
                aperture,
                shutterSpeed,
                iso,
                exposureCompensation,
                whiteBalance,
                _colorTemperature,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: BracketParametersObject?) {
        if (value == null) {
            // Refuses null; wrapping the adapter with nullSafe lets null be written instead.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("exposureProgram")
        nullableIntAdapter.toJson(writer, value.exposureProgram)
        writer.name("aperture")
        nullableFloatAdapter.toJson(writer, value.aperture)
        writer.name("shutterSpeed")
        nullableDoubleAdapter.toJson(writer, value.shutterSpeed)
        writer.name("iso")
        nullableIntAdapter.toJson(writer, value.iso)
        writer.name("exposureCompensation")
        nullableFloatAdapter.toJson(writer, value.exposureCompensation)
        writer.name("whiteBalance")
        nullableStringAdapter.toJson(writer, value.whiteBalance)
        writer.name("_colorTemperature")
        nullableIntAdapter.toJson(writer, value._colorTemperature)
        writer.endObject()
    }
}
