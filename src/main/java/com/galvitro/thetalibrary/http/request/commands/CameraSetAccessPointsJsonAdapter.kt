/*
 * Converts CameraSetAccessPoints to and from a JSON object with nine keys. It uses one adapter for
 * each value type: String, boxed Boolean, boxed Int, and a nullable String adapter that the six
 * optional text fields share. fromJson reads values by index into locals and clears one bit in
 * mask0 for each optional key it finds. It then picks the primary constructor when all eight
 * optional keys were present, or otherwise a cached reflective constructor that fills in the null
 * defaults. toJson writes all nine keys in declaration order.
 */
package com.galvitro.thetalibrary.http.request.commands

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CameraSetAccessPointsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CameraSetAccessPoints>() {
    /**
     * selectName returns the index in this list, so indices 0 to 8 must stay aligned with the
     * branches in fromJson and with the mask bits 1 to 8.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ssid",
        "ssidStealth", "security", "password", "connectionPriority", "ipAddressAllocation",
        "ipAddress", "subnetMask", "defaultGateway")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java,
            emptySet(), "ssid")

    /**
     * javaObjectType asks for boxed Boolean so that a JSON null can be read as null;
     * nullableIntAdapter does the same for Int.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType,
            emptySet(), "ssidStealth")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java,
            emptySet(), "security")

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType,
            emptySet(), "connectionPriority")

    override fun toString(): String =
        buildString(43) {
            append("GeneratedJsonAdapter(").append("CameraSetAccessPoints").append(')')
        }

    /**
     * Holds the reflective constructor lookup so later calls reuse it; volatile makes one thread's
     * write visible to others.
     */
    @Volatile
    private var constructorRef: Constructor<CameraSetAccessPoints>? = null

    override fun fromJson(reader: JsonReader): CameraSetAccessPoints {
        var ssid: String? = null
        var ssidStealth: Boolean? = null
        var security: String? = null
        var password: String? = null
        var connectionPriority: Int? = null
        var ipAddressAllocation: String? = null
        var ipAddress: String? = null
        var subnetMask: String? = null
        var defaultGateway: String? = null
        // Bit 0 stands for ssid and is never cleared because ssid has no default; bits 1 to 8 are
        // cleared as their optional keys are read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // If a key repeats, the later value overwrites the earlier one, and clearing the same
            // bit again changes nothing.
            when (reader.selectName(options)) {
                0 -> {
                    ssid = stringAdapter.fromJson(reader)
                    // An explicit JSON null for ssid is rejected here instead of being stored.
                    if (ssid == null) {
                        throw Util.unexpectedNull("ssid", "ssid", reader)
                    }
                }
                1 -> {
                    ssidStealth = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    security = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    password = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    connectionPriority = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
                5 -> {
                    ipAddressAllocation = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000020.inv()
                }
                6 -> {
                    ipAddress = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000040.inv()
                }
                7 -> {
                    subnetMask = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000080.inv()
                }
                8 -> {
                    defaultGateway = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000100.inv()
                }
                -1 -> {
                    // Names not in options, such as "foo", are dropped along with their values so
                    // that reading can continue.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffe01 is -1 with bits 1 to 8 cleared, meaning all eight optional keys appeared,
        // even if some had null values.
        if (mask0 == 0xfffffe01.toInt()) {
            @Suppress("UNCHECKED_CAST")
            return CameraSetAccessPoints(
                ssid = ssid as kotlin.String,
                ssidStealth = ssidStealth,
                security = security,
                password = password,
                connectionPriority = connectionPriority,
                ipAddressAllocation = ipAddressAllocation,
                ipAddress = ipAddress,
                subnetMask = subnetMask,
                defaultGateway = defaultGateway
            )
        }
        // The parameter types mirror the declared properties in order, with boxed types for the
        // nullable Boolean and Int. For example, if only ssid and password were present, mask0 is
        // 0xfffffff7, so every other optional parameter gets its null default.
        val localConstructor: Constructor<CameraSetAccessPoints> = this.constructorRef ?:
                CameraSetAccessPoints::class.java.getDeclaredConstructor(
                    kotlin.String::class.java,
                    Boolean::class.javaObjectType, kotlin.String::class.java,
                    kotlin.String::class.java,
                    Int::class.javaObjectType,
                    kotlin.String::class.java, kotlin.String::class.java,
                    kotlin.String::class.java, kotlin.String::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
        return localConstructor.newInstance(
            ssid ?: throw Util.missingProperty("ssid", "ssid", reader),
            ssidStealth,
            security,
            password,
            connectionPriority,
            ipAddressAllocation,
            ipAddress,
            subnetMask,
            defaultGateway,
            mask0,
            null
        )
    }

    /**
     * A null value_ is refused rather than written as a JSON null. Null properties are still
     * passed to their adapters, so the writer decides how they appear.
     */
    override fun toJson(writer: JsonWriter, value_: CameraSetAccessPoints?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ssid")
        stringAdapter.toJson(writer, value_.ssid)

        writer.name("ssidStealth")
        nullableBooleanAdapter.toJson(writer, value_.ssidStealth)

        writer.name("security")
        nullableStringAdapter.toJson(writer, value_.security)

        writer.name("password")
        nullableStringAdapter.toJson(writer, value_.password)

        writer.name("connectionPriority")
        nullableIntAdapter.toJson(writer, value_.connectionPriority)

        writer.name("ipAddressAllocation")
        nullableStringAdapter.toJson(writer, value_.ipAddressAllocation)

        writer.name("ipAddress")
        nullableStringAdapter.toJson(writer, value_.ipAddress)

        writer.name("subnetMask")
        nullableStringAdapter.toJson(writer, value_.subnetMask)

        writer.name("defaultGateway")
        nullableStringAdapter.toJson(writer, value_.defaultGateway)

        writer.endObject()
    }
}
