/*
 * Converts ApplicationsObject to and from a JSON object with twelve keys, each holding a nullable
 * string or boolean. fromJson matches every key to its index in options, reads the value with the
 * shared string or boolean adapter, and clears that index's bit in a mask. After the object ends,
 * the mask decides which constructor builds the result: the plain constructor, or a defaults
 * constructor found by reflection. The defaults constructor is looked up once and cached in
 * constructorRef. toJson writes all twelve keys in the same fixed order as options.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ApplicationsObjectJsonAdapter(moshi: Moshi) : JsonAdapter<ApplicationsObject>() {
    /**
     * The order of these names fixes the index that selectName returns. That index picks both the
     * branch and the mask bit in fromJson, so adding or reordering a name means changing both.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("pluginName",
            "packageName",
            "version",
            "type",
            "running",
            "foreground",
            "boot",
            "force",
            "bootOptions",
            "webServer",
            "exitStatus",
            "message")
    /**
     * One adapter serves all seven string properties and reads JSON null as Kotlin null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "pluginName")
    /**
     * Boolean::class.javaObjectType asks for the boxed java.lang.Boolean, so the five boolean
     * properties can hold null.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "running")

    /**
     * Caches the defaults constructor after its first reflective lookup. Volatile makes a value
     * set on one thread visible to others, and a race only means the lookup runs twice with the
     * same result.
     */
    @Volatile
    private var constructorRef: Constructor<ApplicationsObject>? = null

    /**
     * The capacity 40 is the exact length of "GeneratedJsonAdapter(ApplicationsObject)": 21 + 18 +
     * 1 characters.
     */
    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("ApplicationsObject").append(')') }

    override fun fromJson(reader: JsonReader): ApplicationsObject {
        // Each bit cleared here marks a property that was present in the JSON.
        var mask0 = -1
        var _pluginName: String? = null
        var _packageName: String? = null
        var _version: String? = null
        var _type: String? = null
        var _running: Boolean? = null
        var _foreground: Boolean? = null
        var _boot: Boolean? = null
        var _force: Boolean? = null
        var _bootOptions: String? = null
        var _webServer: Boolean? = null
        var _exitStatus: String? = null
        var _message: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A key given twice is read twice; the later value wins and its bit stays cleared.
            when (reader.selectName(options)) {
                0 -> {
                    // A key present with JSON null still clears its bit, so the property ends up
                    // null rather than taking its default.
                    _pluginName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1.inv()
                }

                1 -> {
                    _packageName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }

                2 -> {
                    _version = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }

                3 -> {
                    _type = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }

                4 -> {
                    _running = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }

                5 -> {
                    _foreground = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }

                6 -> {
                    _boot = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }

                7 -> {
                    _force = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x80.inv()
                }

                8 -> {
                    _bootOptions = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x100.inv()
                }

                9 -> {
                    _webServer = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x200.inv()
                }

                10 -> {
                    _exitStatus = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x400.inv()
                }

                11 -> {
                    _message = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x800.inv()
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Clearing all twelve low bits of -1 leaves 0xFFFFF000, which is -4096, so this holds only
        // when every key was seen. Example: JSON holding only pluginName and running leaves mask0
        // = -1 & ~0x1 & ~0x10 = -18, so the defaults path is taken.
        if (mask0 == -4096) {
            // All properties were present.
            return ApplicationsObject(
                    _pluginName,
                    _packageName,
                    _version,
                    _type,
                    _running,
                    _foreground,
                    _boot,
                    _force,
                    _bootOptions,
                    _webServer,
                    _exitStatus,
                    _message)
        }
        // Some properties were missing; let the synthetic constructor apply their defaults.
        val localConstructor: Constructor<ApplicationsObject> = this.constructorRef
                ?: ApplicationsObject::class.java.getDeclaredConstructor(
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        Boolean::class.javaObjectType,
                        Boolean::class.javaObjectType,
                        Boolean::class.javaObjectType,
                        Boolean::class.javaObjectType,
                        String::class.java,
                        Boolean::class.javaObjectType,
                        String::class.java,
                        String::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // The mask goes in as the extra Int, so each bit still set tells the constructor which
        // parameter to replace with its default. The trailing null fills the
        // DEFAULT_CONSTRUCTOR_MARKER slot.
        return localConstructor.newInstance(
                _pluginName,
                _packageName,
                _version,
                _type,
                _running,
                _foreground,
                _boot,
                _force,
                _bootOptions,
                _webServer,
                _exitStatus,
                _message,
                mask0,
                null)
    }

    override fun toJson(writer: JsonWriter, value_: ApplicationsObject?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property is handed to its adapter even when null, in options order. Whether a null
        // appears in the output is left to the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("pluginName")
        nullableStringAdapter.toJson(writer, value_.pluginName)
        writer.name("packageName")
        nullableStringAdapter.toJson(writer, value_.packageName)
        writer.name("version")
        nullableStringAdapter.toJson(writer, value_.version)
        writer.name("type")
        nullableStringAdapter.toJson(writer, value_.type)
        writer.name("running")
        nullableBooleanAdapter.toJson(writer, value_.running)
        writer.name("foreground")
        nullableBooleanAdapter.toJson(writer, value_.foreground)
        writer.name("boot")
        nullableBooleanAdapter.toJson(writer, value_.boot)
        writer.name("force")
        nullableBooleanAdapter.toJson(writer, value_.force)
        writer.name("bootOptions")
        nullableStringAdapter.toJson(writer, value_.bootOptions)
        writer.name("webServer")
        nullableBooleanAdapter.toJson(writer, value_.webServer)
        writer.name("exitStatus")
        nullableStringAdapter.toJson(writer, value_.exitStatus)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)
        writer.endObject()
    }
}
