/*
 * Converts ResultsObject to and from a JSON object through Moshi, handing each key's value to a
 * nested adapter built once from the supplied Moshi instance. fromJson matches each incoming key
 * to its position in the name table and records in a bitmask which of the fourteen keys appeared.
 * When all fourteen keys are present, it calls the primary constructor directly. Otherwise it
 * calls a cached, reflectively found defaults constructor with that mask, so absent properties
 * take their declared defaults. toJson writes the properties in a fixed order under the same
 * names, so the two directions stay symmetric.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.galvitro.thetalibrary.objects.firebase.ReleaseCountDateMonths
import java.lang.reflect.Constructor

class ResultsObjectJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ResultsObject>() {
  /**
   * The position of each name here is the index selectName returns, so the case numbers and mask
   * bits in fromJson must follow this order exactly. The wire names "_dngFileUrl" and
   * "_releaseCounts" map to the properties dngFileUrl and releaseCounts.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("options", "entries", "fileUri",
      "fileUrl", "totalEntries", "continuationToken", "deviceName", "_dngFileUrl", "fileUrls",
      "accessPoints", "plugins", "applications", "pluginOrders", "_releaseCounts")

  private val nullableOptionsAdapter: JsonAdapter<Options?> =
      moshi.adapter(Options::class.java, emptySet(), "options")

  private val nullableListOfEntriesObjectAdapter: JsonAdapter<List<EntriesObject>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, EntriesObject::class.java),
      emptySet(), "entries")

  /**
   * Shared by fileUri, fileUrl, continuationToken, deviceName and _dngFileUrl, since all five are
   * nullable strings.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "fileUri")

  /**
   * Int::class.javaObjectType asks for boxed Integer, so a JSON null becomes a Kotlin null instead
   * of failing as a primitive would.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "totalEntries")

  /**
   * Reused for both fileUrls and pluginOrders.
   */
  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "fileUrls")

  private val nullableListOfAccessPointsObjectAdapter: JsonAdapter<List<AccessPointsObject>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, AccessPointsObject::class.java),
      emptySet(), "accessPoints")

  private val nullableListOfPluginsObjectAdapter: JsonAdapter<List<PluginsObject>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, PluginsObject::class.java),
      emptySet(), "plugins")

  private val nullableListOfApplicationsObjectAdapter: JsonAdapter<List<ApplicationsObject>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ApplicationsObject::class.java),
      emptySet(), "applications")

  private val nullableMapOfStringMapOfStringReleaseCountDateMonthsAdapter:
      JsonAdapter<Map<String, Map<String, ReleaseCountDateMonths>>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
          Types.newParameterizedType(Map::class.java, String::class.java,
              ReleaseCountDateMonths::class.java)), emptySet(), "releaseCounts")

  @Volatile
  private var constructorRef: Constructor<ResultsObject>? = null

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("ResultsObject").append(')') }

  override fun fromJson(reader: JsonReader): ResultsObject {
    // Starts with every bit set, and each recognised key clears its own bit. A bit still set at
    // the end marks a parameter that must fall back to its default.
    var _mask0 = -1
    var options: Options? = null
    var entries: List<EntriesObject>? = null
    var fileUri: String? = null
    var fileUrl: String? = null
    var totalEntries: Int? = null
    var continuationToken: String? = null
    var deviceName: String? = null
    var dngFileUrl: String? = null
    var fileUrls: List<String>? = null
    var accessPoints: List<AccessPointsObject>? = null
    var plugins: List<PluginsObject>? = null
    var applications: List<ApplicationsObject>? = null
    var pluginOrders: List<String>? = null
    var releaseCounts: Map<String, Map<String, ReleaseCountDateMonths>>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> {
          options = nullableOptionsAdapter.fromJson(reader)
          // A key present with an explicit null value still clears its bit, so that property is
          // passed as null rather than defaulted.
          _mask0 = _mask0 and 0x1.inv()
        }
        1 -> {
          entries = nullableListOfEntriesObjectAdapter.fromJson(reader)
          _mask0 = _mask0 and 0x2.inv()
        }
        2 -> {
          fileUri = nullableStringAdapter.fromJson(reader)
          _mask0 = _mask0 and 0x4.inv()
        }
        3 -> {
          fileUrl = nullableStringAdapter.fromJson(reader)
          _mask0 = _mask0 and 0x8.inv()
        }
        4 -> {
          totalEntries = nullableIntAdapter.fromJson(reader)
          _mask0 = _mask0 and 0x10.inv()
        }
        5 -> {
          continuationToken = nullableStringAdapter.fromJson(reader)
          _mask0 = _mask0 and 0x20.inv()
        }
        6 -> {
          deviceName = nullableStringAdapter.fromJson(reader)
          _mask0 = _mask0 and 0x40.inv()
        }
        7 -> {
          dngFileUrl = nullableStringAdapter.fromJson(reader)
          _mask0 = _mask0 and 0x80.inv()
        }
        8 -> {
          fileUrls = nullableListOfStringAdapter.fromJson(reader)
          _mask0 = _mask0 and 0x100.inv()
        }
        9 -> {
          accessPoints = nullableListOfAccessPointsObjectAdapter.fromJson(reader)
          _mask0 = _mask0 and 0x200.inv()
        }
        10 -> {
          plugins = nullableListOfPluginsObjectAdapter.fromJson(reader)
          _mask0 = _mask0 and 0x400.inv()
        }
        11 -> {
          applications = nullableListOfApplicationsObjectAdapter.fromJson(reader)
          _mask0 = _mask0 and 0x800.inv()
        }
        12 -> {
          pluginOrders = nullableListOfStringAdapter.fromJson(reader)
          _mask0 = _mask0 and 0x1000.inv()
        }
        13 -> {
          releaseCounts =
              nullableMapOfStringMapOfStringReleaseCountDateMonthsAdapter.fromJson(reader)
          _mask0 = _mask0 and 0x2000.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both the name and its value must be consumed, or the next selectName would read the
          // leftover value as a name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffc000 has exactly the low fourteen bits clear, meaning every key was seen. For example,
    // if only "entries" and "totalEntries" arrive, the mask is -1 with bits 0x2 and 0x10 cleared,
    // which is 0xffffffed. That value does not match, so the defaults path runs.
    return if (_mask0 == 0xffffc000.toInt()) {
      ResultsObject(
        options = options,
        entries = entries,
        fileUri = fileUri,
        fileUrl = fileUrl,
        totalEntries = totalEntries,
        continuationToken = continuationToken,
        deviceName = deviceName,
        dngFileUrl = dngFileUrl,
        fileUrls = fileUrls,
        accessPoints = accessPoints,
        plugins = plugins,
        applications = applications,
        pluginOrders = pluginOrders,
        releaseCounts = releaseCounts
      )
    } else {
      // Looks up the synthetic constructor Kotlin generates for parameters with defaults: the
      // fourteen property types, then a primitive Int mask, then the marker type. The parameter
      // list must stay in step with ResultsObject's constructor, or the lookup throws
      // NoSuchMethodException.
      val localConstructor: Constructor<ResultsObject> = this.constructorRef ?:
          ResultsObject::class.java.getDeclaredConstructor(Options::class.java,
          List::class.java, String::class.java, String::class.java, Int::class.javaObjectType,
          String::class.java, String::class.java, String::class.java, List::class.java,
          List::class.java, List::class.java, List::class.java, List::class.java, Map::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      // Arguments follow the same order as the types above. The mask tells the constructor which
      // arguments to replace with defaults, and the trailing null fills the marker parameter.
      localConstructor.newInstance(
          options,
          entries,
          fileUri,
          fileUrl,
          totalEntries,
          continuationToken,
          deviceName,
          dngFileUrl,
          fileUrls,
          accessPoints,
          plugins,
          applications,
          pluginOrders,
          releaseCounts,
          _mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ResultsObject?) {
    // A null value is rejected instead of being written as JSON null; callers that need that must
    // use the nullSafe() wrapper.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every property is written under its name. A null value's key is dropped or kept according to
    // the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("options")
    nullableOptionsAdapter.toJson(writer, value_.options)
    writer.name("entries")
    nullableListOfEntriesObjectAdapter.toJson(writer, value_.entries)
    writer.name("fileUri")
    nullableStringAdapter.toJson(writer, value_.fileUri)
    writer.name("fileUrl")
    nullableStringAdapter.toJson(writer, value_.fileUrl)
    writer.name("totalEntries")
    nullableIntAdapter.toJson(writer, value_.totalEntries)
    writer.name("continuationToken")
    nullableStringAdapter.toJson(writer, value_.continuationToken)
    writer.name("deviceName")
    nullableStringAdapter.toJson(writer, value_.deviceName)
    // Uses the same underscored name that fromJson reads, so written output parses back into
    // dngFileUrl.
    writer.name("_dngFileUrl")
    nullableStringAdapter.toJson(writer, value_.dngFileUrl)
    writer.name("fileUrls")
    nullableListOfStringAdapter.toJson(writer, value_.fileUrls)
    writer.name("accessPoints")
    nullableListOfAccessPointsObjectAdapter.toJson(writer, value_.accessPoints)
    writer.name("plugins")
    nullableListOfPluginsObjectAdapter.toJson(writer, value_.plugins)
    writer.name("applications")
    nullableListOfApplicationsObjectAdapter.toJson(writer, value_.applications)
    writer.name("pluginOrders")
    nullableListOfStringAdapter.toJson(writer, value_.pluginOrders)
    // Same underscored name as in the table, so the value round-trips into releaseCounts.
    writer.name("_releaseCounts")
    nullableMapOfStringMapOfStringReleaseCountDateMonthsAdapter.toJson(writer, value_.releaseCounts)
    writer.endObject()
  }
}
