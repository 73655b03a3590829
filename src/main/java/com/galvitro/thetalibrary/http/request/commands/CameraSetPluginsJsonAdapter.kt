/*
 * Reads and writes CameraSetPlugins with Moshi, sharing one String adapter for packageName and
 * bootOptions and one Boolean adapter for boot and force. fromJson collects the four values in any
 * key order and skips unknown keys. It fails on the first explicit null and, after the object
 * closes, on the first missing key, checked in declaration order.
 */
package com.galvitro.thetalibrary.http.request.commands

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CameraSetPluginsJsonAdapter(moshi: Moshi) : JsonAdapter<CameraSetPlugins>() {

  /**
   * The order of these names fixes the when branch indices 0 to 3 in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("packageName", "boot", "force",
      "bootOptions")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "packageName")

  /**
   * Adapter for the primitive boolean type, so a JSON null never yields a value and is reported as
   * unexpectedNull instead.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "boot")

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("CameraSetPlugins").append(')')
  }

  override fun fromJson(reader: JsonReader): CameraSetPlugins {
    var packageName: String? = null
    // Nullable locals serve as "not seen yet" markers. None of the four properties has a default,
    // so every key must appear.
    var boot: Boolean? = null
    var force: Boolean? = null
    var bootOptions: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          packageName = stringAdapter.fromJson(reader)
          if (packageName == null) {
            throw Util.unexpectedNull("packageName", "packageName", reader)
          }
        }
        1 -> {
          boot = booleanAdapter.fromJson(reader)
          if (boot == null) {
            throw Util.unexpectedNull("boot", "boot", reader)
          }
        }
        2 -> {
          force = booleanAdapter.fromJson(reader)
          if (force == null) {
            throw Util.unexpectedNull("force", "force", reader)
          }
        }
        3 -> {
          bootOptions = stringAdapter.fromJson(reader)
          if (bootOptions == null) {
            throw Util.unexpectedNull("bootOptions", "bootOptions", reader)
          }
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For {"packageName":"p","boot":true}, the first check to fail is the one for force, since
    // checks run in this order.
    if (packageName == null) {
      throw Util.missingProperty("packageName", "packageName", reader)
    }
    if (boot == null) {
      throw Util.missingProperty("boot", "boot", reader)
    }
    if (force == null) {
      throw Util.missingProperty("force", "force", reader)
    }
    if (bootOptions == null) {
      throw Util.missingProperty("bootOptions", "bootOptions", reader)
    }
    return CameraSetPlugins(
        packageName = packageName,
        boot = boot,
        force = force,
        bootOptions = bootOptions
    )
  }

  /**
   * Keys are written in the same fixed order as the name table, whatever the order in the JSON
   * that was read.
   */
  override fun toJson(writer: JsonWriter, value_: CameraSetPlugins?) {
    requireNotNull(value_) { "value_ was null! Wrap in .nullSafe() to write nullable values." }
    writer.beginObject()
    writer.name("packageName")
    stringAdapter.toJson(writer, value_.packageName)
    writer.name("boot")
    booleanAdapter.toJson(writer, value_.boot)
    writer.name("force")
    booleanAdapter.toJson(writer, value_.force)
    writer.name("bootOptions")
    stringAdapter.toJson(writer, value_.bootOptions)
    writer.endObject()
  }
}
