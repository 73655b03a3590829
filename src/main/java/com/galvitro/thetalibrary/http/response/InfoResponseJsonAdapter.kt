/*
 * Converts between the JSON object describing a device and an InfoResponse, in both directions,
 * through Moshi. fromJson walks the object once, matches each name against the options table and
 * hands its value to a per-type adapter. A required field fails as soon as it reads null, and
 * fails again after the object ends if it never appeared. A bitmask records which of the two
 * MAC-address fields were present, and it decides whether the constructor is called directly or
 * through a cached reflective constructor that applies defaults. toJson writes all thirteen fields
 * back under the same JSON names.
 */
package com.galvitro.thetalibrary.http.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.galvitro.thetalibrary.objects.EndPointsObject
import java.lang.reflect.Constructor

class InfoResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<InfoResponse>() {
    /**
     * Names are matched by index, so this order must match the when branches in fromJson: 0 is
     * manufacturer and 12 is apiLevel. The two MAC addresses are read and written under
     * underscore-prefixed JSON names, while the properties have no underscore.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("manufacturer",
            "model", "serialNumber", "_wlanMacAddress", "_bluetoothMacAddress", "firmwareVersion",
            "supportUrl", "gps", "gyro", "uptime", "api", "endpoints", "apiLevel")

    /**
     * Each adapter is shared by every field of its type, so this one reads and writes
     * manufacturer, model, serialNumber, firmwareVersion and supportUrl.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "manufacturer")

    /**
     * Same String type as stringAdapter, but its result is kept even when null, because
     * wlanMacAddress and bluetoothMacAddress may be null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "wlanMacAddress")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
            emptySet(), "gps")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "uptime")

    private val listOfStringAdapter: JsonAdapter<List<String>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "api")

    private val endPointsObjectAdapter: JsonAdapter<EndPointsObject> =
            moshi.adapter(EndPointsObject::class.java, emptySet(), "endpoints")

    /**
     * Int::class.javaObjectType gives the boxed Integer type, since list elements cannot be
     * primitive ints.
     */
    private val listOfIntAdapter: JsonAdapter<List<Int>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType), emptySet(),
            "apiLevel")

    @Volatile
    private var constructorRef: Constructor<InfoResponse>? = null

    /**
     * The capacity of 34 is the exact length of the result: 21 characters for the prefix with its
     * opening parenthesis, 12 for InfoResponse and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("InfoResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): InfoResponse? {
        reader.beginObject()
        // Every value starts as null, so after the loop a null means the name never appeared; a
        // JSON null on a required field is rejected earlier, inside its branch.
        var manufacturerValue: String? = null
        var modelValue: String? = null
        var serialNumberValue: String? = null
        var wlanMacAddressValue: String? = null
        var bluetoothMacAddressValue: String? = null
        var firmwareVersionValue: String? = null
        var supportUrlValue: String? = null
        var gpsValue: Boolean? = null
        var gyroValue: Boolean? = null
        var uptimeValue: Int? = null
        var apiValue: List<String>? = null
        var endpointsValue: EndPointsObject? = null
        var apiLevelValue: List<Int>? = null
        // Starts with all 32 bits set. Bit n stands for constructor parameter n, and a set bit
        // asks the defaults constructor to use that parameter's default. Only bits 3
        // (wlanMacAddress) and 4 (bluetoothMacAddress) are ever cleared here.
        var mask0 = -1
        while (reader.hasNext()) {
            // A repeated name overwrites the earlier value, so the last occurrence wins.
            when (reader.selectName(options)) {
                0 -> {
                    manufacturerValue = stringAdapter.fromJson(reader)
                    if (manufacturerValue == null) {
                        throw Util.unexpectedNull("manufacturer", "manufacturer", reader)
                    }
                }
                1 -> {
                    modelValue = stringAdapter.fromJson(reader)
                    if (modelValue == null) {
                        throw Util.unexpectedNull("model", "model", reader)
                    }
                }
                2 -> {
                    serialNumberValue = stringAdapter.fromJson(reader)
                    if (serialNumberValue == null) {
                        throw Util.unexpectedNull("serialNumber", "serialNumber", reader)
                    }
                }
                // The bit is cleared even when the value is JSON null, so an explicit null
                // replaces the property's default with null instead of leaving the default in
                // place.
                3 -> {
                    wlanMacAddressValue = nullableStringAdapter.fromJson(reader)
                    // Clears this parameter's bit in the defaults mask.
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    bluetoothMacAddressValue = nullableStringAdapter.fromJson(reader)
                    // Clears this parameter's bit in the defaults mask.
                    mask0 = mask0 and 0x00000010.inv()
                }
                5 -> {
                    firmwareVersionValue = stringAdapter.fromJson(reader)
                    if (firmwareVersionValue == null) {
                        throw Util.unexpectedNull("firmwareVersion", "firmwareVersion", reader)
                    }
                }
                6 -> {
                    supportUrlValue = stringAdapter.fromJson(reader)
                    if (supportUrlValue == null) {
                        throw Util.unexpectedNull("supportUrl", "supportUrl", reader)
                    }
                }
                7 -> {
                    gpsValue = booleanAdapter.fromJson(reader)
                    if (gpsValue == null) {
                        throw Util.unexpectedNull("gps", "gps", reader)
                    }
                }
                8 -> {
                    gyroValue = booleanAdapter.fromJson(reader)
                    if (gyroValue == null) {
                        throw Util.unexpectedNull("gyro", "gyro", reader)
                    }
                }
                9 -> {
                    uptimeValue = intAdapter.fromJson(reader)
                    if (uptimeValue == null) {
                        throw Util.unexpectedNull("uptime", "uptime", reader)
                    }
                }
                10 -> {
                    apiValue = listOfStringAdapter.fromJson(reader)
                    if (apiValue == null) {
                        throw Util.unexpectedNull("api", "api", reader)
                    }
                }
                11 -> {
                    endpointsValue = endPointsObjectAdapter.fromJson(reader)
                    if (endpointsValue == null) {
                        throw Util.unexpectedNull("endpoints", "endpoints", reader)
                    }
                }
                12 -> {
                    apiLevelValue = listOfIntAdapter.fromJson(reader)
                    if (apiLevelValue == null) {
                        throw Util.unexpectedNull("apiLevel", "apiLevel", reader)
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the value too, including any nested object or array, leaves the
                    // reader at the next name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffffe7 is -1 with bits 3 and 4 (0x18) cleared, so it matches only when both
        // MAC-address names were seen. Example: if only _wlanMacAddress is present, mask0 is
        // 0xfffffff7, which fails this test; the reflective path then runs with bit 4 still set,
        // so bluetoothMacAddress takes its default.
        if (mask0 == 0xffffffe7.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            return InfoResponse(
                manufacturer = manufacturerValue ?: throw
                        Util.missingProperty("manufacturer", "manufacturer", reader),
                model = modelValue ?: throw Util.missingProperty("model", "model", reader),
                serialNumber = serialNumberValue ?: throw Util.missingProperty("serialNumber",
                        "serialNumber", reader),
                wlanMacAddress = wlanMacAddressValue,
                bluetoothMacAddress = bluetoothMacAddressValue,
                firmwareVersion = firmwareVersionValue ?: throw
                        Util.missingProperty("firmwareVersion", "firmwareVersion", reader),
                supportUrl = supportUrlValue ?: throw Util.missingProperty("supportUrl",
                        "supportUrl", reader),
                gps = gpsValue ?: throw Util.missingProperty("gps", "gps", reader),
                gyro = gyroValue ?: throw Util.missingProperty("gyro", "gyro", reader),
                uptime = uptimeValue ?: throw Util.missingProperty("uptime", "uptime", reader),
                api = apiValue ?: throw Util.missingProperty("api", "api", reader),
                endpoints = endpointsValue ?: throw Util.missingProperty("endpoints", "endpoints",
                        reader),
                apiLevel = apiLevelValue ?: throw Util.missingProperty("apiLevel", "apiLevel",
                        reader)
            )
        }

        // Reflectively invoke the synthetic defaults constructor
        val localConstructor: Constructor<InfoResponse> = this.constructorRef ?:
        InfoResponse::class.java.getDeclaredConstructor(String::class.java,
                String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, Boolean::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                List::class.java, EndPointsObject::class.java, List::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { this.constructorRef = it }
        // The lookup above lists the 13 property types in InfoResponse's parameter order, then an
        // Int for the mask and the marker class; any mismatch makes getDeclaredConstructor throw.
        // The arguments follow that same order, and required fields still throw missingProperty if
        // they were absent.
        val localResult = localConstructor.newInstance(
            manufacturerValue ?: throw Util.missingProperty("manufacturer", "manufacturer", reader),
            modelValue ?: throw Util.missingProperty("model", "model", reader),
            serialNumberValue ?: throw Util.missingProperty("serialNumber", "serialNumber", reader),
            wlanMacAddressValue,
            bluetoothMacAddressValue,
            firmwareVersionValue ?: throw Util.missingProperty("firmwareVersion", "firmwareVersion",
                    reader),
            supportUrlValue ?: throw Util.missingProperty("supportUrl", "supportUrl", reader),
            gpsValue ?: throw Util.missingProperty("gps", "gps", reader),
            gyroValue ?: throw Util.missingProperty("gyro", "gyro", reader),
            uptimeValue ?: throw Util.missingProperty("uptime", "uptime", reader),
            apiValue ?: throw Util.missingProperty("api", "api", reader),
            endpointsValue ?: throw Util.missingProperty("endpoints", "endpoints", reader),
            apiLevelValue ?: throw Util.missingProperty("apiLevel", "apiLevel", reader),
            mask0,
            /*DefaultConstructorMarker*/null
        )
        return localResult
    }

    /**
     * Writes every property under the names in options, including the underscore-prefixed
     * MAC-address names, so fromJson can read the output back.
     */
    override fun toJson(writer: JsonWriter, value_: InfoResponse?) {
        // A null InfoResponse is refused here rather than written as JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("manufacturer")
        stringAdapter.toJson(writer, value_.manufacturer)
        writer.name("model")
        stringAdapter.toJson(writer, value_.model)
        writer.name("serialNumber")
        stringAdapter.toJson(writer, value_.serialNumber)
        writer.name("_wlanMacAddress")
        // A null MAC address is written as a JSON null value; whether its name is kept then
        // depends on the writer's serializeNulls setting.
        nullableStringAdapter.toJson(writer, value_.wlanMacAddress)
        writer.name("_bluetoothMacAddress")
        nullableStringAdapter.toJson(writer, value_.bluetoothMacAddress)
        writer.name("firmwareVersion")
        stringAdapter.toJson(writer, value_.firmwareVersion)
        writer.name("supportUrl")
        stringAdapter.toJson(writer, value_.supportUrl)
        writer.name("gps")
        booleanAdapter.toJson(writer, value_.gps)
        writer.name("gyro")
        booleanAdapter.toJson(writer, value_.gyro)
        writer.name("uptime")
        intAdapter.toJson(writer, value_.uptime)
        writer.name("api")
        listOfStringAdapter.toJson(writer, value_.api)
        writer.name("endpoints")
        endPointsObjectAdapter.toJson(writer, value_.endpoints)
        writer.name("apiLevel")
        listOfIntAdapter.toJson(writer, value_.apiLevel)
        writer.endObject()
    }
}
