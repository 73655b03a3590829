/*
 * Reads and writes ShutterVolumeObject as a JSON object with two required integer keys, using one
 * shared Int adapter for both. fromJson collects both values while skipping unknown keys, then
 * fails if either key never appeared; toJson writes both keys in a fixed order.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * [JsonAdapter] for [ShutterVolumeObject].
 */
public class ShutterVolumeObjectJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ShutterVolumeObject>() {
  private val options: JsonReader.Options = JsonReader.Options.of("minShutterVolume",
      "maxShutterVolume")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "minShutterVolume")

  /**
   * 41 is the exact length of the result: 21 characters for the prefix, 19 for the class name and
   * 1 for the closing parenthesis.
   */
  public override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("ShutterVolumeObject").append(')') }

  public override fun fromJson(reader: JsonReader): ShutterVolumeObject {
    var minShutterVolume: Int? = null
    var maxShutterVolume: Int? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> {
          // An explicit JSON null fails at once with unexpectedNull, and when a key repeats, the
          // last value wins.
          minShutterVolume = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("minShutterVolume", "minShutterVolume", reader)
        }
        1 -> {
          maxShutterVolume = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("maxShutterVolume", "maxShutterVolume", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Absence is checked only after the whole object has been read, so a key that never appeared
    // raises missingProperty naming that property.
    return ShutterVolumeObject(
        minShutterVolume = minShutterVolume ?: throw Util.missingProperty("minShutterVolume",
            "minShutterVolume", reader),
        maxShutterVolume = maxShutterVolume ?: throw Util.missingProperty("maxShutterVolume",
            "maxShutterVolume", reader)
    )
  }

  /**
   * A null value throws rather than emitting JSON null, so callers must wrap the adapter with
   * nullSafe() to allow one.
   */
  public override fun toJson(writer: JsonWriter, value: ShutterVolumeObject?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("minShutterVolume")
    this.intAdapter.toJson(writer, value.minShutterVolume)
    writer.name("maxShutterVolume")
    this.intAdapter.toJson(writer, value.maxShutterVolume)
    writer.endObject()
  }
}
