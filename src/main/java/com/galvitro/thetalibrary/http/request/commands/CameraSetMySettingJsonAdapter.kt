/*
 * Converts CameraSetMySetting to and from a JSON object with two required fields, a "mode" string
 * and an "options" object. Each value goes through the adapter Moshi supplies for its type.
 * Reading stores each value in a nullable local, chosen by the index selectName returns, and
 * builds the object only when both are present. Writing emits mode first and then options.
 */
package com.galvitro.thetalibrary.http.request.commands

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.galvitro.thetalibrary.objects.Options

class CameraSetMySettingJsonAdapter(moshi: Moshi) : JsonAdapter<CameraSetMySetting>() {
  /**
   * Index 0 maps to mode and index 1 to options in fromJson's when branches, so reordering these
   * names means reordering the branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("mode", "options")
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "mode")
  private val optionsAdapter: JsonAdapter<Options> = moshi.adapter(Options::class.java, emptySet(),
      "options")

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("CameraSetMySetting").append(')') }

  override fun fromJson(reader: JsonReader): CameraSetMySetting {
    reader.beginObject()
    var mode: String? = null
    var options_: Options? = null
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> {
          mode = stringAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("mode", "mode", reader)
        }
        1 -> {
          // A JSON null here fails at once; the error names the local options_ and the JSON key
          // options.
          options_ = optionsAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("options_", "options", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Arguments are checked in the order written, so input {"mode":"x"} reports options as
    // missing, while an empty object reports mode.
    return CameraSetMySetting(
        mode = mode ?: throw Util.missingProperty("mode", "mode", reader),
        options = options_ ?: throw Util.missingProperty("options_", "options", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: CameraSetMySetting?) {
    // Null is rejected; nullSafe() is needed to write JSON null.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("mode")
    stringAdapter.toJson(writer, value.mode)
    writer.name("options")
    optionsAdapter.toJson(writer, value.options)
    writer.endObject()
  }
}
