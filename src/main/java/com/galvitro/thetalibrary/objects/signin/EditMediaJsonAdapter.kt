/*
 * Converts between JSON objects and EditMedia by handing each of the two known keys to a nested
 * adapter obtained from the Moshi instance at construction. Reading accepts keys in any order,
 * keeps each decoded value in a local, and skips unknown keys. The object is built only after the
 * closing brace, so a missing key is detected once the whole object has been seen. Writing always
 * emits both keys in a fixed order: equirectangular, then metadata.
 */
package com.galvitro.thetalibrary.objects.signin

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class EditMediaJsonAdapter(moshi: Moshi) : JsonAdapter<EditMedia>() {
    /**
     * The index of each name here is the number that the when branches in fromJson match on, so
     * reordering the names requires reordering the branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("equirectangular", "metadata")

    private val equirectangularAdapter: JsonAdapter<Equirectangular> =
            moshi.adapter<Equirectangular>(Equirectangular::class.java, emptySet(),
                    "equirectangular")

    private val metaDataAdapter: JsonAdapter<MetaData> = moshi.adapter<MetaData>(MetaData::class.java,
            emptySet(), "metadata")

    override fun fromJson(reader: JsonReader): EditMedia? {
        var equirectangular: Equirectangular? = null
        var metadata: MetaData? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A repeated key overwrites the earlier value. An explicit JSON null fails here as
                // an unexpected null, not later as a missing property.
                0 -> equirectangular = equirectangularAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("equirectangular",
                                "equirectangular", reader)
                1 -> metadata = metaDataAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("metadata", "metadata",
                                reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return EditMedia(
                equirectangular = equirectangular ?: throw Util.missingProperty("equirectangular",
                        "equirectangular", reader),
                metadata = metadata ?: throw Util.missingProperty("metadata", "metadata", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: EditMedia?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("equirectangular")
        equirectangularAdapter.toJson(writer, value.equirectangular)
        writer.name("metadata")
        metaDataAdapter.toJson(writer, value.metadata)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(EditMedia)"
    }
}
