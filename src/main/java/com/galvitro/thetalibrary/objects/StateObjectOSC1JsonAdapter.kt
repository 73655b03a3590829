/*
 * Converts StateObjectOSC1 to and from JSON with Moshi. fromJson walks the object once and matches
 * each key against a fixed name table. It hands each value to a per-type adapter and records in a
 * bitmask which defaulted properties were seen. It then builds the object through the normal
 * constructor, or, when some defaulted key was absent, through the reflective defaults constructor
 * cached in constructorRef. toJson writes all eleven properties back under the same keys in the
 * same order.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused", "DEPRECATION")
class StateObjectOSC1JsonAdapter(moshi: Moshi) : JsonAdapter<StateObjectOSC1>() {

  /**
   * Key order here fixes the index selectName returns, which is both the when branch and the mask
   * bit for that property; reordering keys without updating both breaks decoding.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("_apiVersion", "batteryLevel",
      "_batteryState", "_cameraError", "_captureStatus", "_compositeShootingElapsedTime",
      "_latestFileUri", "_recordableTime", "_recordedTime", "sessionId", "storageChanged")

  /**
   * Shared by the three required string properties; the numeric adapters below use
   * javaPrimitiveType for required values and javaObjectType for nullable ones.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "apiVersion")

  private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.javaPrimitiveType,
      emptySet(), "batteryLevel")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "cameraError")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "compositeShootingElapsedTime")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "latestFileUri")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "recordableTime")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "storageChanged")

  @Volatile
  private var constructorRef: Constructor<StateObjectOSC1>? = null

  /**
   * The capacity 37 equals the built text's length: 21 for the prefix, 15 for the class name, 1
   * for the closing parenthesis.
   */
  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("StateObjectOSC1").append(')')
  }

  override fun fromJson(reader: JsonReader): StateObjectOSC1? {
    var result: StateObjectOSC1? = null
    // All bits set means every defaulted property counts as missing; reading key index i clears
    // bit i, e.g. _cameraError (index 3) clears 8.
    var mask0 = -1
    reader.beginObject()
    var apiVersion: String? = null
    var batteryLevel: Float? = null
    var batteryState: String? = null
    var cameraError: List<String>? = null
    var captureStatus: String? = null
    var compositeShootingElapsedTime: Int? = null
    var latestFileUri: String? = null
    var recordableTime: Int? = null
    var recordedTime: Int? = null
    var sessionId: String? = null
    var storageChanged: Boolean? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown keys are discarded with their values, so extra fields in the input never fail
          // parsing.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          apiVersion = stringAdapter.fromJson(reader)
          // A required key present with JSON null fails here, separately from a key that is
          // absent, which fails later with missingProperty.
          if (apiVersion == null) {
            throw Util.unexpectedNull("apiVersion", "_apiVersion", reader)
          }
        }
        1 -> {
          batteryLevel = floatAdapter.fromJson(reader)
          if (batteryLevel == null) {
            throw Util.unexpectedNull("batteryLevel", "batteryLevel", reader)
          }
        }
        2 -> {
          batteryState = stringAdapter.fromJson(reader)
          if (batteryState == null) {
            throw Util.unexpectedNull("batteryState", "_batteryState", reader)
          }
        }
        3 -> {
          cameraError = nullableListOfStringAdapter.fromJson(reader)
          // The bit is cleared even when the value is null, so an explicit null counts as
          // supplied.
          mask0 = mask0 and 8.inv()
        }
        4 -> {
          captureStatus = stringAdapter.fromJson(reader)
          if (captureStatus == null) {
            throw Util.unexpectedNull("captureStatus", "_captureStatus", reader)
          }
        }
        5 -> {
          compositeShootingElapsedTime = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 32.inv()
        }
        6 -> {
          latestFileUri = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 64.inv()
        }
        7 -> {
          recordableTime = intAdapter.fromJson(reader)
          if (recordableTime == null) {
            throw Util.unexpectedNull("recordableTime", "_recordableTime", reader)
          }
        }
        8 -> {
          recordedTime = intAdapter.fromJson(reader)
          if (recordedTime == null) {
            throw Util.unexpectedNull("recordedTime", "_recordedTime", reader)
          }
        }
        9 -> {
          sessionId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 512.inv()
        }
        10 -> {
          storageChanged = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 1024.inv()
        }
      }
    }
    reader.endObject()
    // 0xfffff997 is -1 with bits 8, 32, 64, 512 and 1024 cleared (sum 1640 = 0x668), so it matches
    // only when all five defaulted keys were read; any absent one leaves its bit set and takes the
    // else branch.
    if (mask0 == 0xfffff997.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      @Suppress("UNCHECKED_CAST")
      result = StateObjectOSC1(
        apiVersion = apiVersion ?: throw Util.missingProperty("apiVersion", "_apiVersion", reader),
            batteryLevel = batteryLevel ?: throw Util.missingProperty("batteryLevel",
              "batteryLevel", reader),
            batteryState = batteryState ?: throw Util.missingProperty("batteryState",
              "_batteryState", reader),
            cameraError = cameraError,
            captureStatus = captureStatus ?: throw Util.missingProperty("captureStatus",
              "_captureStatus", reader),
            compositeShootingElapsedTime = compositeShootingElapsedTime,
            latestFileUri = latestFileUri,
            recordableTime = recordableTime ?: throw Util.missingProperty("recordableTime",
              "_recordableTime", reader),
            recordedTime = recordedTime ?: throw Util.missingProperty("recordedTime",
              "_recordedTime", reader),
            sessionId = sessionId,
            storageChanged = storageChanged
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<StateObjectOSC1> = this.constructorRef ?:
          StateObjectOSC1::class.java.getDeclaredConstructor(String::class.java, Float::class.java,
              String::class.java, List::class.java, String::class.java, Int::class.javaObjectType,
              String::class.java, Int::class.java, Int::class.java, String::class.java,
              Boolean::class.javaObjectType, Int::class.java,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
        }
      // The mask goes in after the eleven values, and its set bits tell the constructor to use the
      // default; the trailing null fills the marker parameter. For example, with only sessionId
      // absent, bit 512 stays set, so sessionId gets its default and the passed null is not used.
      result = localConstructor.newInstance(
            apiVersion ?: throw Util.missingProperty("apiVersion", "_apiVersion", reader),
            batteryLevel ?: throw Util.missingProperty("batteryLevel", "batteryLevel", reader),
            batteryState ?: throw Util.missingProperty("batteryState", "_batteryState", reader),
            cameraError,
            captureStatus ?: throw Util.missingProperty("captureStatus", "_captureStatus", reader),
            compositeShootingElapsedTime,
            latestFileUri,
            recordableTime ?: throw Util.missingProperty("recordableTime", "_recordableTime",
                reader),
            recordedTime ?: throw Util.missingProperty("recordedTime", "_recordedTime", reader),
            sessionId,
            storageChanged,
            mask0,
            null
      )
    }
    // result is non-null here, since each branch either assigns it or throws.
    return result
  }

  override fun toJson(writer: JsonWriter, value_: StateObjectOSC1?) {
    // Rejects null instead of writing JSON null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every property is written, including nullable ones; whether a null value's key appears is up
    // to the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("_apiVersion")
    stringAdapter.toJson(writer, value_.apiVersion)
    writer.name("batteryLevel")
    floatAdapter.toJson(writer, value_.batteryLevel)
    writer.name("_batteryState")
    stringAdapter.toJson(writer, value_.batteryState)
    writer.name("_cameraError")
    nullableListOfStringAdapter.toJson(writer, value_.cameraError)
    writer.name("_captureStatus")
    stringAdapter.toJson(writer, value_.captureStatus)
    writer.name("_compositeShootingElapsedTime")
    nullableIntAdapter.toJson(writer, value_.compositeShootingElapsedTime)
    writer.name("_latestFileUri")
    nullableStringAdapter.toJson(writer, value_.latestFileUri)
    writer.name("_recordableTime")
    intAdapter.toJson(writer, value_.recordableTime)
    writer.name("_recordedTime")
    intAdapter.toJson(writer, value_.recordedTime)
    writer.name("sessionId")
    nullableStringAdapter.toJson(writer, value_.sessionId)
    writer.name("storageChanged")
    nullableBooleanAdapter.toJson(writer, value_.storageChanged)
    writer.endObject()
  }
}
