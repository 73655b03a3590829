/*
 * Converts ModeObject to and from JSON with the optional keys filter and lens, reading and writing
 * both through one nullable String adapter. fromJson records in a bit mask which keys appeared.
 * When either key is missing, it builds the object through a cached reflective call to Kotlin's
 * default-argument constructor so that the class's declared defaults apply; when both are present,
 * it calls the constructor directly.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ModeObjectJsonAdapter(moshi: Moshi) : JsonAdapter<ModeObject>() {

    private val options: JsonReader.Options = JsonReader.Options.of("filter",
            "lens")

    /**
     * One adapter serves both fields because both are nullable strings.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "filter")

    /**
     * fromJson fills this on the first read that lacks a key; it is volatile so other threads see
     * it, and a race only repeats the same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<ModeObject>? = null

    override fun fromJson(reader: JsonReader): ModeObject {
        var filter: String? = null
        var lens: String? = null
        // Bit 0 tracks filter and bit 1 tracks lens; a bit is cleared when its key appears, even
        // if the value is null.
        var mask: Int = 0xffffffff.toInt()
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    filter = nullableStringAdapter.fromJson(reader)
                    mask = mask and (0x1.inv())
                }
                1 -> {
                    lens = nullableStringAdapter.fromJson(reader)
                    mask = mask and (0x2.inv())
                }
            }
        }
        reader.endObject()
        // Example: with only lens present, the mask is 0xfffffffd, so bit 0 is still set and the
        // reflective path fills filter from its default.
        if (mask == 0xfffffffc.toInt()) {
            return ModeObject(
                    filter,
                    lens)
        } else {
            val localConstructor: Constructor<ModeObject>? = this.constructorRef
            val localConstructorFinal: Constructor<ModeObject>
            if (localConstructor == null) {
                // The parameter types are String and String, then the int mask and marker that
                // Kotlin appends for default arguments.
                localConstructorFinal =
                        ModeObject::class.java.getDeclaredConstructor(String::class.java,
                                String::class.java, Int::class.javaPrimitiveType,
                                Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = localConstructorFinal
            } else {
                localConstructorFinal = localConstructor
            }
            return localConstructorFinal.newInstance(
                    filter,
                    lens,
                    mask, null)
        }
    }

    /**
     * A null ModeObject throws, while null field values are passed to the nullable adapter.
     */
    override fun toJson(writer: JsonWriter, value_: ModeObject?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("filter")
        nullableStringAdapter.toJson(writer, value_.filter)
        writer.name("lens")
        nullableStringAdapter.toJson(writer, value_.lens)
        writer.endObject()
    }

    override fun toString(): String {
        // 32 = 21 for the prefix + 10 for the class name + 1 for the parenthesis.
        val sb: StringBuilder = StringBuilder(32)
        sb.append("GeneratedJsonAdapter(").append("ModeObject").append(')')
        return sb.toString()
    }
}
