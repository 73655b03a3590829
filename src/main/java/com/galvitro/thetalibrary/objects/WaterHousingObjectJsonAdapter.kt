/*
 * Converts WaterHousingObject to and from a JSON object with three required boolean keys, using
 * one Moshi boolean adapter for every value. fromJson matches each key by its index in a fixed
 * option list and skips unknown keys. It throws if any key holds null or is missing. toJson
 * rejects a null object and writes all three keys in a fixed order.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class WaterHousingObjectJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<WaterHousingObject>() {
  /**
   * The index order here matches the 0, 1 and 2 branches in fromJson, so reordering these names
   * would put values into the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("waterHousing", "underWater",
      "land")

  /**
   * All three properties share this adapter because they have the same primitive boolean type.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "waterHousing")

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("WaterHousingObject").append(')') }

  override fun fromJson(reader: JsonReader): WaterHousingObject {
    var waterHousing: Boolean? = null
    var underWater: Boolean? = null
    var land: Boolean? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for a known key throws at once rather than being treated as an absent key.
        0 -> waterHousing = booleanAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("waterHousing", "waterHousing", reader)
        1 -> underWater = booleanAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("underWater", "underWater", reader)
        2 -> land = booleanAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("land", "land", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Each local stays null until its key is read, so an absent key fails here; for example,
    // {"waterHousing":true,"land":false} throws a missing-property error for underWater.
    return WaterHousingObject(
        waterHousing = waterHousing ?: throw Util.missingProperty("waterHousing", "waterHousing",
            reader),
        underWater = underWater ?: throw Util.missingProperty("underWater", "underWater", reader),
        land = land ?: throw Util.missingProperty("land", "land", reader)
    )
  }

  override fun toJson(writer: JsonWriter,
      @Suppress("ktlint:standard:param-list-wrapping") value_: WaterHousingObject?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("waterHousing")
    booleanAdapter.toJson(writer, value_.waterHousing)
    writer.name("underWater")
    booleanAdapter.toJson(writer, value_.underWater)
    writer.name("land")
    booleanAdapter.toJson(writer, value_.land)
    writer.endObject()
  }
}
