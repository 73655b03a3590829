/*
 * Converts CameraGetOptions to and from JSON with a required "optionNames" string array and an
 * optional "sessionId" string. The list adapter comes from Moshi for the parameterized type
 * List<String>, so element parsing is delegated to it. The outer loop only routes names, skips
 * unknown ones and checks presence once the object closes.
 */
package com.galvitro.thetalibrary.http.request.commands

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@OptIn(ExperimentalStdlibApi::class)
class CameraGetOptionsJsonAdapter(moshi: Moshi) : JsonAdapter<CameraGetOptions>() {
  private val options: JsonReader.Options = JsonReader.Options.of("optionNames", "sessionId")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "optionNames")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "sessionId")

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("CameraGetOptions").append(')') }

  override fun fromJson(reader: JsonReader): CameraGetOptions {
    var optionNames: List<String>? = null
    var sessionId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A null array fails here, while an empty array [] is accepted and yields an empty list.
        0 -> optionNames = listOfStringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("optionNames", "optionNames", reader)
        1 -> sessionId = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For {"sessionId":"s"} alone this throws missingProperty for optionNames; for
    // {"optionNames":["a"]} sessionId stays null.
    return CameraGetOptions(
        optionNames = optionNames ?: throw Util.missingProperty("optionNames", "optionNames",
            reader),
        sessionId = sessionId
    )
  }

  override fun toJson(writer: JsonWriter, value: CameraGetOptions?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("optionNames")
    listOfStringAdapter.toJson(writer, value.optionNames)
    // sessionId is named every time, even when null; what the writer then outputs for that null
    // follows its serializeNulls setting.
    writer.name("sessionId")
    nullableStringAdapter.toJson(writer, value.sessionId)
    writer.endObject()
  }
}
