/*
 * Converts WeiboItem to and from a JSON object with the keys token, screenName and mExpiresTime.
 * fromJson collects each field in a nullable local as keys arrive in any order, then builds the
 * item only after the object closes; toJson writes the three keys in a fixed order. One string
 * adapter serves both text fields, and the long adapter handles the expiry value.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class WeiboItemJsonAdapter(moshi: Moshi) : JsonAdapter<WeiboItem>() {
  /**
   * Positions in this list are the indexes selectName returns, so their order must match the
   * numbered when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("token", "screenName",
      "mExpiresTime")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "token")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.javaPrimitiveType,
      emptySet(), "mExpiresTime")

  override fun toString(): String = "GeneratedJsonAdapter(WeiboItem)"

  override fun fromJson(reader: JsonReader): WeiboItem {
    var token: String? = null
    var screenName: String? = null
    var mExpiresTime: Long? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Keys may come in any order, and a repeated key overwrites the earlier value; an explicit
      // JSON null fails at once instead.
      when (reader.selectName(options)) {
        0 -> token = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("token", "token",
            reader)
        1 -> screenName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("screenName",
            "screenName", reader)
        2 -> mExpiresTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mExpiresTime",
            "mExpiresTime", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // For input with an extra key such as {"x":1}, selectName gives -1, so both that name
          // and its value are dropped and reading continues.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return WeiboItem(
        token = token ?: throw Util.missingProperty("token", "token", reader),
        screenName = screenName ?: throw Util.missingProperty("screenName", "screenName", reader),
        mExpiresTime = mExpiresTime ?: throw Util.missingProperty("mExpiresTime", "mExpiresTime",
            reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: WeiboItem?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("token")
    stringAdapter.toJson(writer, value_.token)
    writer.name("screenName")
    stringAdapter.toJson(writer, value_.screenName)
    writer.name("mExpiresTime")
    longAdapter.toJson(writer, value_.mExpiresTime)
    writer.endObject()
  }
}
