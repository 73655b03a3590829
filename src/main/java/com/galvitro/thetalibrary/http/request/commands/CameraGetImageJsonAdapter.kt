/*
 * Converts CameraGetImage to and from JSON, mapping the Kotlin property type to the JSON name
 * "_type". Reading collects both values in any order and skips unknown names. It builds the object
 * only after the object closes, so a missing or null "fileUri" throws, while "_type" may be absent
 * or null. Writing emits both names in a fixed order.
 */
package com.galvitro.thetalibrary.http.request.commands

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@OptIn(ExperimentalStdlibApi::class)
class CameraGetImageJsonAdapter(moshi: Moshi) : JsonAdapter<CameraGetImage>() {
  private val options: JsonReader.Options = JsonReader.Options.of("fileUri", "_type")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "fileUri")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "type")

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("CameraGetImage").append(')') }

  override fun fromJson(reader: JsonReader): CameraGetImage {
    var fileUri: String? = null
    var type: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> fileUri = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fileUri",
            "fileUri", reader)
        // There is no null check here: an absent "_type" and a JSON null both leave type null,
        // which the constructor accepts.
        1 -> type = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return CameraGetImage(
        fileUri = fileUri ?: throw Util.missingProperty("fileUri", "fileUri", reader),
        type = type
    )
  }

  override fun toJson(writer: JsonWriter, value: CameraGetImage?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("fileUri")
    stringAdapter.toJson(writer, value.fileUri)
    // For a null type, whether "_type": null appears in the output depends on the writer's
    // serializeNulls setting.
    writer.name("_type")
    nullableStringAdapter.toJson(writer, value.type)
    writer.endObject()
  }
}
