/*
 * Converts TwitterItem to and from a JSON object with four string fields, token, tokenSecret,
 * screenName and name, sharing one Moshi String adapter for all of them. fromJson collects each
 * value into a local while scanning the keys and builds the item only after the object closes.
 * toJson writes the same four keys in that order.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * TwitterItemのJSONアダプター
 *
 */
class TwitterItemJsonAdapter(moshi: Moshi) : JsonAdapter<TwitterItem>() {
  /**
   * The order here fixes the when branches below: selectName returns 0 for token through 3 for
   * name, and -1 for any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("token", "tokenSecret", "screenName", "name")
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "token")

  override fun toString(): String = buildString(33) { append("GeneratedJsonAdapter(").append("TwitterItem").append(')') }

  override fun fromJson(reader: JsonReader): TwitterItem {
    var token: String? = null
    var tokenSecret: String? = null
    var screenName: String? = null
    var name: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for any known key throws unexpectedNull at once instead of being kept as
        // null. If a key repeats, the later value overwrites the earlier one.
        0 -> token = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("token", "token", reader)
        1 -> tokenSecret = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tokenSecret", "tokenSecret", reader)
        2 -> screenName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("screenName", "screenName", reader)
        3 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that never appeared throws missingProperty, so all four fields are required. The
    // values are passed to the constructor positionally in this order.
    return TwitterItem(token ?: throw Util.missingProperty("token", "token", reader),
        tokenSecret ?: throw Util.missingProperty("tokenSecret", "tokenSecret", reader),
        screenName ?: throw Util.missingProperty("screenName", "screenName", reader),
        name ?: throw Util.missingProperty("name", "name", reader))
  }

  override fun toJson(writer: JsonWriter, value: TwitterItem?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("token")
    stringAdapter.toJson(writer, value.token)
    writer.name("tokenSecret")
    stringAdapter.toJson(writer, value.tokenSecret)
    writer.name("screenName")
    stringAdapter.toJson(writer, value.screenName)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.endObject()
  }
}
