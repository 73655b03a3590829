/*
 * Converts CameraSetOptionsOSC1 to and from JSON with Moshi. The nested options object goes
 * through the OptionsOSC1 adapter, and sessionId goes through a nullable String adapter. When
 * reading, a bit mask records whether sessionId appeared, and that decides between the plain
 * constructor and a defaults constructor found by reflection. Writing always emits both keys in
 * the same order.
 */
package com.galvitro.thetalibrary.http.request.commands

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.galvitro.thetalibrary.objects.OptionsOSC1
import java.lang.reflect.Constructor

class CameraSetOptionsOSC1JsonAdapter(moshi: Moshi) : JsonAdapter<CameraSetOptionsOSC1>() {

  /**
   * Name table for selectName. Index 0 is options and 1 is sessionId, and the branch numbers in
   * fromJson depend on this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("options",
      "sessionId")

  private val optionsOSC1Adapter: JsonAdapter<OptionsOSC1> = moshi.adapter(OptionsOSC1::class.java,
      emptySet(), "options")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "sessionId")

  /**
   * Defaults constructor, looked up on the first read that lacks sessionId and reused after that.
   */
  @Volatile
  private var constructorRef: Constructor<CameraSetOptionsOSC1>? = null

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("CameraSetOptionsOSC1").append(')')
  }

  override fun fromJson(reader: JsonReader): CameraSetOptionsOSC1 {
    var options: OptionsOSC1? = null
    var sessionId: String? = null
    // All bits set means no defaulted parameter has been supplied yet. Clearing bit 1 records that
    // sessionId was present, even as a JSON null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> {
          options = optionsOSC1Adapter.fromJson(reader)
          if (options == null) {
              throw Util.unexpectedNull("options_", "options", reader)
          }
        }
        1 -> {
          sessionId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 1).inv()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffd is -1 with only bit 1 cleared, meaning sessionId was seen. Otherwise the mask
    // (-1) tells the defaults constructor to fill in sessionId itself.
    if (mask0 == 0xfffffffd.toInt()) {
      if (options == null) {
          throw Util.missingProperty("options_", "options", reader)
      }
      return CameraSetOptionsOSC1(options, sessionId)
    } else {
      val localConstructor: Constructor<CameraSetOptionsOSC1> = this.constructorRef ?:
          CameraSetOptionsOSC1::class.java.getDeclaredConstructor(OptionsOSC1::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
      }
      if (options == null) {
          throw Util.missingProperty("options_", "options", reader)
      }

      return localConstructor.newInstance(options, sessionId, mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: CameraSetOptionsOSC1?) {
    requireNotNull(value_) { "value_ was null! Wrap in .nullSafe() to write nullable values." }
    writer.beginObject()
    writer.name("options")
    optionsOSC1Adapter.toJson(writer, value_.options)
    writer.name("sessionId")
    nullableStringAdapter.toJson(writer, value_.sessionId)
    writer.endObject()
  }
}
