/*
 * Reads and writes WeiboAccessToken with Moshi, where all three fields are required non-null
 * strings. fromJson collects values by their options index and checks them only after the whole
 * object has been consumed. It throws if a value is JSON null or a key is absent. toJson writes
 * the same three keys in the same order.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class WeiboAccessTokenJsonAdapter(
    moshi: Moshi
) : JsonAdapter<WeiboAccessToken>() {
    private val options: JsonReader.Options = JsonReader.Options.of("access_token", "expires_in", "uid")

    /**
     * One String adapter serves all three fields. The trailing name is used only in Moshi's error
     * messages.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(),
        "accessToken"
    )

    /**
     * The capacity 38 is exactly the length of the result: 21 characters for the prefix, 16 for
     * the class name and 1 for the closing parenthesis.
     */
    override fun toString(): String {
        return StringBuilder(38)
            .append("GeneratedJsonAdapter(").append("WeiboAccessToken").append(')')
                .toString()
    }

    override fun fromJson(reader: JsonReader): WeiboAccessToken {
        var accessToken: String? = null
        var expireIn: String? = null
        var uid: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null throws at once, and the error names both the property and the JSON
                // key, here accessToken and access_token.
                0 -> accessToken = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("accessToken", "access_token", reader)
                1 -> expireIn = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("expireIn", "expires_in", reader)
                2 -> uid = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("uid", "uid", reader)
                -1 -> {
                    // Unknown keys are skipped name and value together so the loop stays aligned
                    // on the next name.
                    reader.skipName()
                    reader.skipValue()
                }
                else -> {}
            }
        }
        reader.endObject()
        // Any key never seen leaves its local null, which throws missingProperty. For example, a
        // body without uid fails here even if the other two keys are valid.
        return WeiboAccessToken(
            accessToken = accessToken
                ?: throw Util.missingProperty("accessToken", "access_token", reader),
            expireIn = expireIn ?: throw Util.missingProperty("expireIn", "expires_in", reader),
            uid = uid ?: throw Util.missingProperty("uid", "uid", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: WeiboAccessToken?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("access_token")
        stringAdapter.toJson(writer, value_.accessToken)
        writer.name("expires_in")
        stringAdapter.toJson(writer, value_.expireIn)
        writer.name("uid")
        stringAdapter.toJson(writer, value_.uid)
        writer.endObject()
    }
}
