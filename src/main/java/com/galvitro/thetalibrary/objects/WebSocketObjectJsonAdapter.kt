/*
 * Reads and writes WebSocketObject as a JSON object with optional "state" and "options" keys,
 * handing each value to the Moshi adapter for its type. fromJson records which keys appeared by
 * clearing bits in a mask. When both keys appeared, it calls the constructor directly. Otherwise
 * it reflectively calls a constructor that takes the mask, so the data class defaults fill in
 * absent parameters. toJson writes both names whatever their values.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class WebSocketObjectJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<WebSocketObject>() {
  private val options: JsonReader.Options = JsonReader.Options.of("state", "options")

  private val nullableWebSocketStateObjectAdapter: JsonAdapter<WebSocketStateObject?> =
      moshi.adapter(WebSocketStateObject::class.java, emptySet(), "state")

  private val nullableOptionsAdapter: JsonAdapter<Options?> = moshi.adapter(Options::class.java,
      emptySet(), "options")

  @Volatile
  private var constructorRef: Constructor<WebSocketObject>? = null

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("WebSocketObject").append(')') }

  override fun fromJson(reader: JsonReader): WebSocketObject {
    var state: WebSocketStateObject? = null
    var options: Options? = null
    // Bits still set mark parameters that were absent and need their defaults.
    var mask = -1

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> {
          state = nullableWebSocketStateObjectAdapter.fromJson(reader)
          // Clearing bit 0 marks state as supplied even when its JSON value was null, so an
          // explicit null is kept rather than replaced by the default.
          mask = mask and (1 shl 0).inv()
        }
        1 -> {
          options = nullableOptionsAdapter.fromJson(reader)
          mask = mask and (1 shl 1).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Starting from -1, clearing bits 0 and 1 gives -4 (the inverse of 3); any other value means
    // at least one key was absent.
    if (mask == ((1 shl 0) or (1 shl 1)).inv()) {
      // Every defaulted parameter was present, call the constructor directly.
      return WebSocketObject(state = state, options = options)
    } else {
      // Go through the synthetic constructor that fills in the defaults.
      val localConstructor: Constructor<WebSocketObject> = this.constructorRef ?:
          WebSocketObject::class.java.getDeclaredConstructor(WebSocketStateObject::class.java,
          Options::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // With only "state" in the JSON, mask is -3, so bit 1 is still set and the constructor uses
      // the default for options.
      return localConstructor.newInstance(state, options, mask, null)
    }
  }

  override fun toJson(writer: JsonWriter,
      @Suppress("ktlint:standard:param-list-wrapping") value_: WebSocketObject?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("state")
    nullableWebSocketStateObjectAdapter.toJson(writer, value_.state)
    writer.name("options")
    nullableOptionsAdapter.toJson(writer, value_.options)
    writer.endObject()
  }
}
