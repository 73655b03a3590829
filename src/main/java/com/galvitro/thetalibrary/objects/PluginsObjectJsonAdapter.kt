/*
 * Converts between JSON objects and PluginsObject with Moshi, with one JSON key per property under
 * the same name. fromJson matches each key to an index in options and reads its value with the
 * nullable string or Boolean adapter. It records the keys it has seen in a bit mask and skips
 * unknown keys. When every key was present it calls the primary constructor directly; otherwise a
 * constructor found by reflection fills the missing properties from their declared defaults.
 * toJson writes all twelve keys in a fixed order.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PluginsObjectJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PluginsObject>() {
    /**
     * Each name's position here is the index selectName returns, and the when branches in fromJson
     * rely on that order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("pluginName", "packageName",
        "version", "type", "running", "foreground", "boot", "force", "bootOptions", "webServer",
        "exitStatus", "message")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
        emptySet(), "pluginName")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter<Boolean?>(Boolean::class.javaObjectType,
        emptySet(), "running")

    /**
     * Caches the reflective constructor lookup; a concurrent first call may repeat the lookup,
     * which only costs time.
     */
    @Volatile
    private var constructorRef: Constructor<PluginsObject>? = null

    /**
     * The capacity 35 is the length of the built text: 21 for the prefix, 13 for the class name
     * and 1 for the closing parenthesis.
     */
    public override fun toString(): String = buildString(35) {
            append("GeneratedJsonAdapter(").append("PluginsObject").append(')')
        }

    public override fun fromJson(reader: JsonReader): PluginsObject {
        var pluginName: String? = null
        var packageName: String? = null
        var version: String? = null
        var type: String? = null
        var running: Boolean? = null
        var foreground: Boolean? = null
        var boot: Boolean? = null
        var force: Boolean? = null
        var bootOptions: String? = null
        var webServer: Boolean? = null
        var exitStatus: String? = null
        var message: String? = null
        // All bits start set; reading property i clears bit i (value 1 shl i), so a bit that is
        // still set means that key was absent.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    pluginName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1.inv())
                }
                1 -> {
                    packageName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (2.inv())
                }
                2 -> {
                    version = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (4.inv())
                }
                3 -> {
                    type = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (8.inv())
                }
                4 -> {
                    // An explicit JSON null stores null and still clears the bit, so the property
                    // becomes null rather than its false default.
                    running = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and (16.inv())
                }
                5 -> {
                    foreground = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and (32.inv())
                }
                6 -> {
                    boot = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and (64.inv())
                }
                7 -> {
                    force = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and (128.inv())
                }
                8 -> {
                    bootOptions = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (256.inv())
                }
                9 -> {
                    webServer = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and (512.inv())
                }
                10 -> {
                    exitStatus = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1024.inv())
                }
                11 -> {
                    message = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (2048.inv())
                }
                -1 -> {
                    // Unmatched keys are consumed along with their values so the loop can move
                    // past them.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffff000 means all twelve low bits were cleared, that is, every key appeared at least
        // once.
        if (mask0 == 0xfffff000.toInt()) {
            return PluginsObject(
                pluginName = pluginName,
                packageName = packageName,
                version = version,
                type = type,
                running = running,
                foreground = foreground,
                boot = boot,
                force = force,
                bootOptions = bootOptions,
                webServer = webServer,
                exitStatus = exitStatus,
                message = message
            )
        } else {
            // The parameter types follow the property order, then an Int for the mask and a marker
            // type, matching the constructor Kotlin provides for default arguments.
            val localConstructor: Constructor<PluginsObject> = this.constructorRef ?:
                    PluginsObject::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                        String::class.java, String::class.java, Boolean::class.javaObjectType, Boolean::class.javaObjectType,
                            Boolean::class.javaObjectType, Boolean::class.javaObjectType, String::class.java,
                            Boolean::class.javaObjectType, String::class.java, String::class.java, Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { this.constructorRef = it }
            // Passes the mask so that set bits select defaults; for example, a body with only
            // pluginName gives mask0 0xfffffffe, so the other eleven properties take their
            // declared defaults: false for the flags and null for the strings.
            return localConstructor.newInstance(
                pluginName,
                packageName,
                version,
                type,
                running,
                foreground,
                boot,
                force,
                bootOptions,
                webServer,
                exitStatus,
                message,
                mask0,
                null
            )
        }
    }

    public override fun toJson(writer: JsonWriter, value_: PluginsObject?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Null properties still go through the nullable adapters; whether the writer keeps or
        // drops those null entries depends on its serializeNulls setting.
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
