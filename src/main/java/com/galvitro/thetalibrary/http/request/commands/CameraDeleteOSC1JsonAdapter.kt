/*
 * Converts CameraDeleteOSC1 to and from a one-field JSON object holding the "fileUri" string,
 * using a Moshi String adapter fetched once at construction. Reading walks every name, keeps the
 * last "fileUri" value and skips any other name; writing always emits that single field.
 */
package com.galvitro.thetalibrary.http.request.commands

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@OptIn(ExperimentalStdlibApi::class)
class CameraDeleteOSC1JsonAdapter(moshi: Moshi) : JsonAdapter<CameraDeleteOSC1>() {
  private val options: JsonReader.Options = JsonReader.Options.of("fileUri")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "fileUri")

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("CameraDeleteOSC1").append(')') }

  override fun fromJson(reader: JsonReader): CameraDeleteOSC1 {
    var fileUri: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> fileUri = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fileUri",
            "fileUri", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A JSON null for "fileUri" has already failed above with unexpectedNull, so null here means
    // the name never appeared: {} fails with missingProperty, while {"fileUri":"a","x":1} yields
    // fileUri "a".
    return CameraDeleteOSC1(
        fileUri = fileUri ?: throw Util.missingProperty("fileUri", "fileUri", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: CameraDeleteOSC1?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("fileUri")
    stringAdapter.toJson(writer, value.fileUri)
    writer.endObject()
  }
}
