/*
 * Maps UserInfo to and from a JSON object whose single key is screen_name, bound to the screenName
 * property. Reading skips every other key and requires that value to be present and non-null.
 * Writing emits only that key.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * ユーザー情報のJSONアダプター
 *
 */
class UserInfoJsonAdapter(moshi: Moshi) : JsonAdapter<UserInfo>() {
  /**
   * The JSON key differs from the property name, and the error calls below report both names.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("screen_name")
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "screenName")

  override fun toString(): String = buildString(30) { append("GeneratedJsonAdapter(").append("UserInfo").append(')') }

  override fun fromJson(reader: JsonReader): UserInfo {
    var screenName: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null throws unexpectedNull. If the key repeats, the last value wins.
        0 -> screenName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("screenName", "screen_name", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If screen_name never appeared, missingProperty is thrown only after the whole object has
    // been consumed.
    return UserInfo(screenName ?: throw Util.missingProperty("screenName", "screen_name", reader))
  }

  override fun toJson(writer: JsonWriter, value: UserInfo?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("screen_name")
    stringAdapter.toJson(writer, value.screenName)
    writer.endObject()
  }
}
