/*
 * Reads and writes WlanAutoConnectInfoObject as a JSON object with the keys ssid, password and
 * wlanPower. Parsing fills three nullable locals as keys appear and skips unknown keys. It checks
 * that all three keys were seen before it builds the object. Writing emits the keys in that same
 * order. The string adapter serves both ssid and password, while WlanPower values go through the
 * adapter that the supplied Moshi instance gives for that type.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.galvitro.thetalibrary.values.WlanPower

public class WlanAutoConnectInfoObjectJsonAdapter(moshi: Moshi) :
    JsonAdapter<WlanAutoConnectInfoObject>() {
  private val options: JsonReader.Options = JsonReader.Options.of("ssid", "password", "wlanPower")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "ssid")

  /**
   * Looked up once when this adapter is built, then reused for every read and write.
   */
  private val wlanPowerAdapter: JsonAdapter<WlanPower> =
      moshi.adapter<WlanPower>(WlanPower::class.java, emptySet(), "wlanPower")

  override fun toString(): String = "GeneratedJsonAdapter(WlanAutoConnectInfoObject)"

  override fun fromJson(reader: JsonReader): WlanAutoConnectInfoObject {
    var ssid: String? = null
    var password: String? = null
    var wlanPower: WlanPower? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> ssid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ssid", "ssid",
            reader)
        1 -> password = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("password",
            "password", reader)
        2 -> wlanPower = wlanPowerAdapter.fromJson(reader) ?: throw Util.unexpectedNull("wlanPower",
            "wlanPower", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // Missing keys are checked only after the closing brace is consumed. For example, {"ssid":"a"}
    // reads cleanly and then fails on password, the first absent key in constructor order.
    reader.endObject()
    return WlanAutoConnectInfoObject(
        ssid = ssid ?: throw Util.missingProperty("ssid", "ssid", reader),
        password = password ?: throw Util.missingProperty("password", "password", reader),
        wlanPower = wlanPower ?: throw Util.missingProperty("wlanPower", "wlanPower", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: WlanAutoConnectInfoObject?) {
    // A null item is rejected rather than written as JSON null, so callers that need null support
    // must wrap this adapter with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ssid")
    stringAdapter.toJson(writer, value_.ssid)
    writer.name("password")
    stringAdapter.toJson(writer, value_.password)
    writer.name("wlanPower")
    wlanPowerAdapter.toJson(writer, value_.wlanPower)
    writer.endObject()
  }
}
