/*
 * Converts CameraPluginControl to and from a JSON object with the keys "action" and "plugin".
 * fromJson reads names by index against the options list and tracks in a bit mask whether "plugin"
 * appeared. It then calls the constructor directly, or calls the default-filling constructor found
 * by reflection and cached in constructorRef. toJson writes both keys back in a fixed order.
 */
package com.galvitro.thetalibrary.http.request.commands

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CameraPluginControlJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CameraPluginControl>() {
    /**
     * selectName returns a name's index in this list, so this order must match the branches in
     * fromJson: 0 is action and 1 is plugin.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("action", "plugin")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java,
            emptySet(), "action")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java,
            emptySet(), "plugin")

    override fun toString(): String =
        buildString(41) {
            append("GeneratedJsonAdapter(").append("CameraPluginControl").append(')')
        }

    /**
     * Holds the reflective constructor lookup so later calls reuse it; volatile makes one thread's
     * write visible to others.
     */
    @Volatile
    private var constructorRef: Constructor<CameraPluginControl>? = null

    override fun fromJson(reader: JsonReader): CameraPluginControl {
        var action: String? = null
        var plugin: String? = null
        // All bits start set, and a set bit tells Kotlin's default-filling constructor to use that
        // parameter's default; clearing bit 1 marks plugin as supplied.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    action = stringAdapter.fromJson(reader)
                    // An explicit JSON null for action is rejected here, and the error names the
                    // property and key.
                    if (action == null) {
                        throw Util.unexpectedNull("action", "action", reader)
                    }
                }
                1 -> {
                    plugin = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffffd is -1 with only bit 1 cleared, so plugin was read and no default is needed.
        if (mask0 == 0xfffffffd.toInt()) {
            @Suppress("UNCHECKED_CAST")
            return CameraPluginControl(
                action = action as kotlin.String,
                plugin = plugin
            )
        }
        // This path runs when plugin was absent, for example when mask0 is still -1; the trailing
        // Int mask and marker select the constructor that fills defaults.
        val localConstructor: Constructor<CameraPluginControl> = this.constructorRef ?:
                CameraPluginControl::class.java.getDeclaredConstructor(kotlin.String::class.java,
                    kotlin.String::class.java, kotlin.Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        return localConstructor.newInstance(
            action ?: throw Util.missingProperty("action", "action", reader),
            plugin,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: CameraPluginControl?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("action")
        stringAdapter.toJson(writer, value_.action)

        writer.name("plugin")
        nullableStringAdapter.toJson(writer, value_.plugin)

        writer.endObject()
    }
}
