/*
 * Converts between JSON objects and ResultsObjectOSC1 using Moshi, with one delegate adapter per
 * property type built once from the supplied Moshi instance. fromJson matches each key against a
 * fixed name table and reads its value with the matching delegate. It records in a bitmask which
 * of the eight properties appeared, then builds the object through the primary constructor or,
 * when any key was absent, through a default-applying constructor that is found by reflection and
 * cached across calls. toJson writes the same eight names back in a fixed order.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * [JsonAdapter] for [ResultsObjectOSC1].
 */
public class ResultsObjectOSC1JsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ResultsObjectOSC1>() {
  /**
   * Index order here must match the branches in fromJson: selectName returns 0 for "options"
   * through 7 for "timeout", and -1 for any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("options", "entries",
      "totalEntries", "exif", "xmp", "continuationToken", "sessionId", "timeout")

  private val nullableOptionsOSC1Adapter: JsonAdapter<OptionsOSC1?> =
      moshi.adapter(OptionsOSC1::class.java, emptySet(), "options")

  private val nullableListOfEntriesObjectOSC1Adapter: JsonAdapter<List<EntriesObjectOSC1>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, EntriesObjectOSC1::class.java),
      emptySet(), "entries")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "totalEntries")

  private val nullableExifObjectAdapter: JsonAdapter<ExifObject?> =
      moshi.adapter(ExifObject::class.java, emptySet(), "exif")

  private val nullableXmpObjectAdapter: JsonAdapter<XmpObject?> = moshi.adapter(XmpObject::class.java,
      emptySet(), "xmp")

  /**
   * This one adapter reads and writes both continuationToken and sessionId, just as
   * nullableIntAdapter serves both totalEntries and timeout.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "continuationToken")

  // Cached synthetic constructor that applies default values for absent properties.
  @Volatile
  private var constructorRef: Constructor<ResultsObjectOSC1>? = null

  /**
   * The capacity 39 is the exact length of the result: 21 characters for the prefix, 17 for the
   * class name and 1 for the closing parenthesis.
   */
  public override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("ResultsObjectOSC1").append(')') }

  public override fun fromJson(reader: JsonReader): ResultsObjectOSC1? {
    var options: OptionsOSC1? = null
    var entries: List<EntriesObjectOSC1>? = null
    var totalEntries: Int? = null
    var exif: ExifObject? = null
    var xmp: XmpObject? = null
    var continuationToken: String? = null
    var sessionId: String? = null
    var timeout: Int? = null
    // One bit per property; a cleared bit means the property was present.
    var mask0 = -1

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> {
          options = this.nullableOptionsOSC1Adapter.fromJson(reader)
          // An explicit JSON null still clears the bit, so the property is passed as null rather
          // than replaced by its default; a repeated key overwrites the earlier value.
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          entries = this.nullableListOfEntriesObjectOSC1Adapter.fromJson(reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          totalEntries = this.nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          exif = this.nullableExifObjectAdapter.fromJson(reader)
          mask0 = mask0 and 8.inv()
        }
        4 -> {
          xmp = this.nullableXmpObjectAdapter.fromJson(reader)
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          continuationToken = this.nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x20.inv()
        }
        6 -> {
          sessionId = this.nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x40.inv()
        }
        7 -> {
          timeout = this.nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x80.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -256 is -1 with the low eight bits cleared, meaning all eight names appeared, so the primary
    // constructor is called directly. With only "entries" and "totalEntries" present, mask0 is -1
    // and ~2 and ~4, which is -7, so it takes the constructor path below.
    if (mask0 == -256) {
      return ResultsObjectOSC1(
          options = options,
          entries = entries,
          totalEntries = totalEntries,
          exif = exif,
          xmp = xmp,
          continuationToken = continuationToken,
          sessionId = sessionId,
          timeout = timeout
      )
    }
    // The parameter types are the eight properties followed by an Int bitmask and the marker type
    // that Kotlin's default-argument constructor takes; the first lookup is stored so later calls
    // skip reflection.
    val localConstructor: Constructor<ResultsObjectOSC1> = this.constructorRef
        ?: ResultsObjectOSC1::class.java.getDeclaredConstructor(OptionsOSC1::class.java,
            List::class.java, Int::class.javaObjectType, ExifObject::class.java,
            XmpObject::class.java, String::class.java, String::class.java, Int::class.javaObjectType,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
            this.constructorRef = it }
    // Each bit still set in mask0 makes the constructor use the declared default for that
    // parameter instead of the value passed, and the trailing null fills the marker slot.
    return localConstructor.newInstance(
        options,
        entries,
        totalEntries,
        exif,
        xmp,
        continuationToken,
        sessionId,
        timeout,
        mask0,
        null
    )
  }

  /**
   * A null value throws instead of writing JSON null, so callers must wrap the adapter with
   * nullSafe(). Null property values are still handed to the delegates, so whether those keys
   * appear depends on the writer's null handling.
   */
  public override fun toJson(writer: JsonWriter, value: ResultsObjectOSC1?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("options")
    this.nullableOptionsOSC1Adapter.toJson(writer, value.options)
    writer.name("entries")
    this.nullableListOfEntriesObjectOSC1Adapter.toJson(writer, value.entries)
    writer.name("totalEntries")
    this.nullableIntAdapter.toJson(writer, value.totalEntries)
    writer.name("exif")
    this.nullableExifObjectAdapter.toJson(writer, value.exif)
    writer.name("xmp")
    this.nullableXmpObjectAdapter.toJson(writer, value.xmp)
    writer.name("continuationToken")
    this.nullableStringAdapter.toJson(writer, value.continuationToken)
    writer.name("sessionId")
    this.nullableStringAdapter.toJson(writer, value.sessionId)
    writer.name("timeout")
    this.nullableIntAdapter.toJson(writer, value.timeout)
    writer.endObject()
  }
}
