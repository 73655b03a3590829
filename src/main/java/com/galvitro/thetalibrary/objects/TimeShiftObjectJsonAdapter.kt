/*
 * Converts between JSON objects and TimeShiftObject with Moshi. fromJson records in a bit mask
 * which of the three keys appeared. If all three were present, it uses the primary constructor.
 * Otherwise it uses Kotlin's defaults-aware constructor, looked up by reflection once and cached,
 * so that absent properties take their declared defaults. toJson writes all three keys in a fixed
 * order.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TimeShiftObjectJsonAdapter(moshi: Moshi) : JsonAdapter<TimeShiftObject>() {

    private val options: JsonReader.Options =
        JsonReader.Options.of("firstShooting", "firstInterval", "secondInterval")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "firstShooting")
    /**
     * Shared by firstInterval and secondInterval.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "firstInterval")

    @Volatile
    private var constructorRef: Constructor<TimeShiftObject>? = null
    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "TimeShiftObject" + ")"
    }

    override fun fromJson(reader: JsonReader): TimeShiftObject {
        var firstShooting: String? = null
        var firstInterval: Int? = null
        var secondInterval: Int? = null
        // A cleared bit marks a defaulted property that was present in the JSON
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    firstShooting = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFFE.toInt()
                }
                1 -> {
                    // Each key clears its own bit (0, 1 or 2). An explicit JSON null still clears
                    // the bit, so null is stored rather than defaulted, which gives the same
                    // result here because the declared defaults are also null.
                    firstInterval = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFFD.toInt()
                }
                2 -> {
                    secondInterval = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFFB.toInt()
                }
            }
        }
        reader.endObject()
        // 0xFFFFFFF8 has bits 0 to 2 cleared, meaning all three keys were read; for example, JSON
        // with only firstShooting and secondInterval leaves 0xFFFFFFFA, so bit 1 is still set and
        // the defaults path fills in firstInterval.
        return if (mask0 == 0xFFFFFFF8.toInt()) {
            @Suppress("UNCHECKED_CAST")
            TimeShiftObject(
                firstShooting, firstInterval, secondInterval) }
        else {
            @Suppress("LocalVariableName")
            val localConstructorRef = constructorRef
            val constructor = localConstructorRef
                    ?: TimeShiftObject::class.java.getDeclaredConstructor(String::class.java, Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it
                    }
            // The trailing null fills the marker parameter that tells this constructor apart from
            // the primary one.
            constructor.newInstance(
                firstShooting, firstInterval, secondInterval, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: TimeShiftObject?) {
        if (value == null) {
            // Null top-level values are refused; wrap the adapter with nullSafe() to allow them.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("firstShooting")
        nullableStringAdapter.toJson(writer, value.firstShooting)
        writer.name("firstInterval")
        nullableIntAdapter.toJson(writer, value.firstInterval)
        writer.name("secondInterval")
        nullableIntAdapter.toJson(writer, value.secondInterval)
        writer.endObject()
    }
}
