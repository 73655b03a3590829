/*
 * Converts between JSON objects and ThreeObject with Moshi, using one nested adapter per property
 * type and matching keys through a precomputed name table. fromJson collects the four fields into
 * locals and then takes one of two construction paths. If "type" was present, it calls the primary
 * constructor. If "type" was absent, it calls Kotlin's defaults-aware constructor, found by
 * reflection and cached, so that type takes its declared default. The three list properties are
 * required, and a missing or null one fails the read. toJson writes the same four keys back in a
 * fixed order.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ThreeObjectJsonAdapter(moshi: Moshi) : JsonAdapter<ThreeObject>() {

    /**
     * The index of each name in this table is the value selectName returns, so the when branches
     * in fromJson depend on the order of these four names.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("type", "texLoadTbl", "rotationTbl", "positionTbl")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "type")
    private val listOfIntAdapter: JsonAdapter<List<Int>> = moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType), emptySet(), "texLoadTbl")
    /**
     * One adapter serves both rotationTbl and positionTbl, since they share the List<List<Double>>
     * type.
     */
    private val listOfListOfDoubleAdapter: JsonAdapter<List<List<Double>>> = moshi.adapter(Types.newParameterizedType(List::class.java, Types.newParameterizedType(List::class.java, Double::class.javaObjectType)), emptySet(), "rotationTbl")

    @Volatile
    private var constructorRef: Constructor<ThreeObject>? = null
    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "ThreeObject" + ")"
    }

    override fun fromJson(reader: JsonReader): ThreeObject {
        var type: String? = null
        var texLoadTbl: List<Int>? = null
        var rotationTbl: List<List<Double>>? = null
        var positionTbl: List<List<Double>>? = null
        // A cleared bit marks a defaulted property that was present in the JSON
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // An unknown key is consumed together with its value so the loop can keep
                    // stepping through the object.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    type = nullableStringAdapter.fromJson(reader)
                    // Clears bit 0, the bit of the only defaulted parameter; for example, -1
                    // becomes 0xFFFFFFFE.
                    mask0 = mask0 and 0xFFFFFFFE.toInt()
                }
                1 -> {
                    // An explicit JSON null for a required list throws here at once, while an
                    // absent key is only reported after the object has been read.
                    texLoadTbl = listOfIntAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("texLoadTbl", "texLoadTbl", reader)
                }
                2 -> rotationTbl = listOfListOfDoubleAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("rotationTbl", "rotationTbl", reader)
                3 -> positionTbl = listOfListOfDoubleAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("positionTbl", "positionTbl", reader)
            }
        }
        reader.endObject()
        // This equality holds only when "type" was read, so every argument is known and the plain
        // constructor can be used.
        if (mask0 == 0xFFFFFFFE.toInt()) {
            @Suppress("UNCHECKED_CAST")
            return ThreeObject(
                    type,
                    texLoadTbl ?: throw Util.missingProperty("texLoadTbl", "texLoadTbl", reader),
                    rotationTbl
                            ?: throw Util.missingProperty("rotationTbl", "rotationTbl", reader),
                    positionTbl
                            ?: throw Util.missingProperty("positionTbl", "positionTbl", reader)
            )
        } else {
            @Suppress("LocalVariableName")
            val localConstructorRef = constructorRef
            // The parameters mirror the synthetic constructor: the four properties, an int mask
            // whose set bit 0 asks for type's default, and the marker type; the final null
            // argument below fills the marker slot.
            val constructor = localConstructorRef
                    ?: ThreeObject::class.java.getDeclaredConstructor(String::class.java, MutableList::class.java, MutableList::class.java, MutableList::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it
                    }
            return constructor.newInstance(
                    type,
                    texLoadTbl ?: throw Util.missingProperty("texLoadTbl", "texLoadTbl", reader),
                    rotationTbl
                            ?: throw Util.missingProperty("rotationTbl", "rotationTbl", reader),
                    positionTbl
                            ?: throw Util.missingProperty("positionTbl", "positionTbl", reader),
                    mask0,
                    null)
        }
    }

    override fun toJson(writer: JsonWriter, value: ThreeObject?) {
        if (value == null) {
            // Null top-level values are refused; callers that need them wrap this adapter with
            // nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Every key is always named, and whether a null type shows up in the output depends on the
        // writer's null-serialization setting.
        writer.name("type")
        nullableStringAdapter.toJson(writer, value.type)
        writer.name("texLoadTbl")
        listOfIntAdapter.toJson(writer, value.texLoadTbl)
        writer.name("rotationTbl")
        listOfListOfDoubleAdapter.toJson(writer, value.rotationTbl)
        writer.name("positionTbl")
        listOfListOfDoubleAdapter.toJson(writer, value.positionTbl)
        writer.endObject()
    }
}
