/*
 * Reads and writes UpdateInfo as a JSON object in which each of the three keys may be absent or
 * null. fromJson records in a bitmask which keys appeared. If all three were seen, it calls the
 * plain constructor. Otherwise it calls the default-arguments constructor by reflection, so absent
 * fields take their declared defaults. That constructor is cached in a volatile field shared
 * across calls.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * アップデート情報のJSONアダプター
 *
 */
class UpdateInfoJsonAdapter(moshi: Moshi) : JsonAdapter<UpdateInfo>() {
  private val options: JsonReader.Options = JsonReader.Options.of("version", "url", "description")
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "version")

  override fun toString(): String = buildString(32) { append("GeneratedJsonAdapter(").append("UpdateInfo").append(')') }

  @Volatile private var constructorRef: Constructor<UpdateInfo>? = null

  override fun fromJson(reader: JsonReader): UpdateInfo {
    var version: String? = null
    var url: String? = null
    var description: String? = null
    // The mask starts with every bit set. Clearing bit 0, 1 or 2 marks version, url or description
    // as supplied, and any bits still set tell the defaults constructor which parameters to fill
    // in.
    var mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          version = nullableStringAdapter.fromJson(reader)
          mask = mask and 1.inv()
        }
        1 -> {
          url = nullableStringAdapter.fromJson(reader)
          mask = mask and 2.inv()
        }
        2 -> {
          description = nullableStringAdapter.fromJson(reader)
          mask = mask and 4.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -8 is -1 with its low three bits cleared, which means every key was seen. For example, if
    // only version is present the mask is -2, and the reflective path runs.
    return if (mask == -8) {
      UpdateInfo(version, url, description)
    } else {
      val localConstructor: Constructor<UpdateInfo> =
          constructorRef ?: UpdateInfo::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java,
              Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
            constructorRef = it
          }
      // The arguments are the three strings, then the mask, then null for the marker parameter.
      localConstructor.newInstance(version, url, description, mask, null)
    }
  }

  override fun toJson(writer: JsonWriter, value: UpdateInfo?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("version")
    nullableStringAdapter.toJson(writer, value.version)
    writer.name("url")
    nullableStringAdapter.toJson(writer, value.url)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value.description)
    writer.endObject()
  }
}
