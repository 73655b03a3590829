/*
 * Reads and writes CameraSetPluginOrders with Moshi, using a List<String> adapter for its single
 * pluginOrders key. Any other key is skipped, while a null or absent pluginOrders makes reading
 * fail.
 */
package com.galvitro.thetalibrary.http.request.commands

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class CameraSetPluginOrdersJsonAdapter(moshi: Moshi) : JsonAdapter<CameraSetPluginOrders>() {

  /**
   * Only pluginOrders is known, so selectName returns 0 for it and -1 for anything else.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("pluginOrders")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
          "pluginOrders")

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("CameraSetPluginOrders").append(')')
  }

  /**
   * For example, {"pluginOrders":["a"],"x":1} reads as ["a"], with "x" and its value skipped. {}
   * throws a missing-property error after endObject.
   */
  override fun fromJson(reader: JsonReader): CameraSetPluginOrders {
    var pluginOrders: List<String>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          pluginOrders = listOfStringAdapter.fromJson(reader)
          if (pluginOrders == null) {
            throw Util.unexpectedNull("pluginOrders", "pluginOrders", reader)
          }
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    if (pluginOrders == null) {
      throw Util.missingProperty("pluginOrders", "pluginOrders", reader)
    }
    return CameraSetPluginOrders(pluginOrders)
  }

  override fun toJson(writer: JsonWriter, value_: CameraSetPluginOrders?) {
    // Writes exactly one key. A null value here is rejected before anything is written.
    requireNotNull(value_) { "value_ was null! Wrap in .nullSafe() to write nullable values." }
    writer.beginObject()
    writer.name("pluginOrders")
    listOfStringAdapter.toJson(writer, value_.pluginOrders)
    writer.endObject()
  }
}
