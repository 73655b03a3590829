/*
 * Converts CameraSetOptions to and from JSON, where options is required and sessionId has a
 * constructor default. fromJson records in a bit mask whether sessionId appeared. If it did, the
 * public constructor is called directly. Otherwise a reflective call to Kotlin's default-argument
 * constructor applies the declared default. That constructor is looked up on first need and cached
 * in a volatile field shared across calls.
 */
package com.galvitro.thetalibrary.http.request.commands

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.galvitro.thetalibrary.objects.Options
import java.lang.reflect.Constructor

class CameraSetOptionsJsonAdapter(moshi: Moshi) : JsonAdapter<CameraSetOptions>() {
  private val options: JsonReader.Options = JsonReader.Options.of("options", "sessionId")

  private val optionsAdapter: JsonAdapter<Options> = moshi.adapter(Options::class.java, emptySet(),
      "options")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "sessionId")

  @Volatile
  private var constructorRef: Constructor<CameraSetOptions>? = null

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("CameraSetOptions").append(')')
      } 

  override fun fromJson(reader: JsonReader): CameraSetOptions {
    reader.beginObject()
    var options_: Options? = null
    var sessionId: String? = null
    // All bits set; bit 1 marks sessionId as not yet supplied.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> {
          options_ = optionsAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("options_", "options", reader)
        }
        1 -> {
          // An explicit JSON null still counts as present, overriding the default.
          sessionId = nullableStringAdapter.fromJson(reader)
          // Clears bit 1: -1 becomes 0xfffffffd.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This value means sessionId was read, so the plain constructor suffices.
    if (mask0 == 0xfffffffd.toInt()) {
      @Suppress("UNCHECKED_CAST")
      return CameraSetOptions(
          options = options_ ?: throw Util.missingProperty("options_", "options", reader),
          sessionId = sessionId
      )
    }
    // The parameters are Options, String, an int mask and the marker, matching Kotlin's
    // default-argument constructor.
    val localConstructor: Constructor<CameraSetOptions> = this.constructorRef ?:
        CameraSetOptions::class.java.getDeclaredConstructor(Options::class.java,
        String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
            this.constructorRef = it }
    val arguments: Array<Any?> = arrayOfNulls(4)
    arguments[0] = options_ ?: throw Util.missingProperty("options_", "options", reader)
    arguments[1] = sessionId
    // With the mask still -1, bit 1 is set, so sessionId takes its declared default rather than
    // the null in slot 1.
    arguments[2] = mask0
    arguments[3] = null
    return localConstructor.newInstance(*arguments)
  }

  override fun toJson(writer: JsonWriter, value: CameraSetOptions?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("options")
    optionsAdapter.toJson(writer, value.options)
    writer.name("sessionId")
    // Whether a null sessionId is written follows the writer's serializeNulls setting.
    nullableStringAdapter.toJson(writer, value.sessionId)
    writer.endObject()
  }
}
