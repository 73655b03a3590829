/*
 * Converts CameraSetBluetoothDevice to and from a JSON object whose only field is a required
 * "uuid" string. Moshi's String adapter reads and writes the value.
 */
package com.galvitro.thetalibrary.http.request.commands

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CameraSetBluetoothDeviceJsonAdapter(
  moshi: Moshi
) : JsonAdapter<CameraSetBluetoothDevice>() {
  private val options: JsonReader.Options = JsonReader.Options.of("uuid")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "uuid")

  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("CameraSetBluetoothDevice").append(')') }

  /**
   * Each repeated "uuid" key is read again, so the last one wins. Any other key is skipped along
   * with its value.
   */
  override fun fromJson(reader: JsonReader): CameraSetBluetoothDevice {
    reader.beginObject()
    var uuid: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null for uuid fails here rather than counting as absent.
          uuid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uuid", "uuid",
              reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Reaching the end of the object without any uuid key fails with a missing-property error.
    return CameraSetBluetoothDevice(
        uuid = uuid ?: throw Util.missingProperty("uuid", "uuid", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: CameraSetBluetoothDevice?) {
    if (value == null) {
      // Null values are rejected; wrapping the adapter with nullSafe() writes JSON null instead.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("uuid")
    stringAdapter.toJson(writer, value.uuid)
    writer.endObject()
  }
}
