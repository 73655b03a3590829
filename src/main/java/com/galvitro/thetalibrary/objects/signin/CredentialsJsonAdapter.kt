/*
 * Reads and writes Credentials as a JSON object with four string keys and one numeric key,
 * "expires_date", held as a Long. fromJson collects each recognised value into a nullable local
 * and skips unknown keys. After endObject it requires all five values before building the object.
 * toJson writes the five keys back in a fixed order. The JSON keys are snake_case, while errors
 * and constructor arguments use camelCase property names.
 */
package com.galvitro.thetalibrary.objects.signin

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CredentialsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Credentials>() {
    /**
     * Index order defines the branches in fromJson: "access_key_id" is 0 and "expires_date" is 4.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("access_key_id",
        "secret_access_key", "session_token", "expiration", "expires_date")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "accessKeyId")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
        emptySet(), "expireDate")

    override fun toString(): String =
        StringBuilder(33).run {
            append("GeneratedJsonAdapter(").append("Credentials").append(')')
            toString()
        }

    @Suppress("UNCHECKED_CAST")
    override fun fromJson(reader: JsonReader): Credentials {
        // A null local after the loop means the key never appeared; if a key repeats, the later
        // value wins.
        var accessKeyId0: String? = null
        var secretAccessKey1: String? = null
        var sessionToken2: String? = null
        var expiration3: String? = null
        var expireDate4: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // An unknown key is skipped along with its full value, so the next hasNext
                    // sees the following key.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // The error names both the property "accessKeyId" and the JSON key
                    // "access_key_id".
                    accessKeyId0 = this.stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("accessKeyId", "access_key_id", reader)
                }
                1 -> {
                    secretAccessKey1 = this.stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("secretAccessKey", "secret_access_key", reader)
                }
                2 -> {
                    sessionToken2 = this.stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("sessionToken", "session_token", reader)
                }
                3 -> {
                    expiration3 = this.stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("expiration", "expiration", reader)
                }
                4 -> {
                    // This is the only field read through longAdapter; a null here is rejected
                    // just like the string fields.
                    expireDate4 = this.longAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("expireDate", "expires_date", reader)
                }
            }
        }
        reader.endObject()
        // Runs only after endObject has consumed the closing brace, so a missing key is reported
        // after the whole object is read.
        return Credentials(
                accessKeyId = accessKeyId0 ?: throw Util.missingProperty("accessKeyId",
                        "access_key_id", reader),
                secretAccessKey = secretAccessKey1
                        ?: throw Util.missingProperty("secretAccessKey", "secret_access_key",
                                reader),
                sessionToken = sessionToken2 ?: throw
                Util.missingProperty("sessionToken", "session_token", reader),
                expiration = expiration3 ?: throw
                Util.missingProperty("expiration", "expiration", reader),
                expireDate = expireDate4 ?: throw
                Util.missingProperty("expireDate", "expires_date", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: Credentials?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("access_key_id")
        this.stringAdapter.toJson(writer, value_.accessKeyId)
        writer.name("secret_access_key")
        this.stringAdapter.toJson(writer, value_.secretAccessKey)
        writer.name("session_token")
        this.stringAdapter.toJson(writer, value_.sessionToken)
        writer.name("expiration")
        this.stringAdapter.toJson(writer, value_.expiration)
        // The key differs from the property name expireDate and matches what fromJson reads, so a
        // written object reads back unchanged.
        writer.name("expires_date")
        this.longAdapter.toJson(writer, value_.expireDate)
        writer.endObject()
    }
}
