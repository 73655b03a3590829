/*
 * Converts PostRequest to and from a JSON object with three required string fields, where shareId
 * is renamed to sphere_id. fromJson collects the fields in any order through the options table and
 * validates them only after the object is closed. toJson writes the fields in a fixed order under
 * their JSON names, so its output reads back through fromJson.
 */
package com.galvitro.thetalibrary.http.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("NAME_SHADOWING", "RedundantVisibilityModifier")
public class PostRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PostRequest>() {
    /**
     * These are JSON names, not property names, so sphere_id is index 0 and goes to the shareId
     * branch.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("sphere_id", "note", "privacy")

    /**
     * One String adapter serves all three fields because they share a type.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "shareId")

    override fun toString(): String = "GeneratedJsonAdapter(${"PostRequest"})"

    override fun fromJson(reader: JsonReader): PostRequest {
        var shareId: String? = null
        var note: String? = null
        var privacy: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null throws at once and names both the property and the key, for
                // example shareId and sphere_id.
                0 -> shareId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("shareId", "sphere_id", reader)
                1 -> note = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("note", "note", reader)
                2 -> privacy = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("privacy", "privacy", reader)
                -1 -> {
                    // Keys outside the options table are dropped along with their values.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Checked only after the whole object is read; the first missing field, in the order
        // shareId, note, privacy, throws.
        return PostRequest(
            shareId = shareId ?: throw Util.missingProperty("shareId", "sphere_id", reader),
            note = note ?: throw Util.missingProperty("note", "note", reader),
            privacy = privacy ?: throw Util.missingProperty("privacy", "privacy", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: PostRequest?) {
        // Rejects null rather than writing it; nullSafe() wraps this adapter to allow it.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        // Writes the renamed key so that fromJson matches it to index 0.
        writer.name("sphere_id")
        stringAdapter.toJson(writer, value.shareId)
        writer.name("note")
        stringAdapter.toJson(writer, value.note)
        writer.name("privacy")
        stringAdapter.toJson(writer, value.privacy)
        writer.endObject()
    }
}
