/*
 * Converts between XmpObject and a JSON object with eight capitalised keys, two holding strings
 * and six holding ints. Reading walks the object once and matches each key against a fixed options
 * table, where a key's position picks its branch. Values go into local nullable slots, and
 * XmpObject is built only after the whole object has been read. Writing emits all eight keys in
 * one fixed order through the same two shared adapters, and both directions reject null values.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * XmpObject Json Adapter
 */
@Suppress("MagicNumber")
class XmpObjectJsonAdapter(
    moshi: Moshi
) : JsonAdapter<XmpObject>() {
    /**
     * Positions here must match the when branches in fromJson: index 0 is ProjectionType and index
     * 7 is CroppedAreaTopPixels. Reordering or inserting a name would send values to the wrong
     * local slot.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "ProjectionType", "UsePanoramaViewer", "CroppedAreaImageWidthPixels", "CroppedAreaImageHeightPixels",
        "FullPanoWidthPixels", "FullPanoHeightPixels", "CroppedAreaLeftPixels", "CroppedAreaTopPixels"
    )
    /**
     * This single String adapter serves both ProjectionType and UsePanoramaViewer, even though the
     * name passed refers to only one of them.
     */
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "projectionType")
    /**
     * This primitive int adapter is shared by all six pixel fields, for both reading and writing.
     */
    private val intAdapter = moshi.adapter<Int>(Int::class.javaPrimitiveType, emptySet(), "croppedAreaImageWidthPixels")

    /**
     * Either returns a complete object or throws: a key present with a null value fails inside the
     * loop, and a key that never appears fails after the object ends.
     */
    override fun fromJson(reader: JsonReader): XmpObject {
        var projectionType: String? = null
        var usePanoramaViewer: String? = null
        var croppedAreaImageWidthPixels: Int? = null
        var croppedAreaImageHeightPixels: Int? = null
        var fullPanoWidthPixels: Int? = null
        var fullPanoHeightPixels: Int? = null
        var croppedAreaLeftPixels: Int? = null
        var croppedAreaTopPixels: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // The also block stores the decoded value before the null test, so a JSON null is
                // rejected with both the Kotlin name and the JSON key in the message. A repeated
                // key overwrites the earlier value.
                0 -> if (stringAdapter.fromJson(reader).also { projectionType = it } == null) {
                    throw Util.unexpectedNull("projectionType", "ProjectionType", reader)
                }
                1 -> if (stringAdapter.fromJson(reader).also { usePanoramaViewer = it } == null) {
                    throw Util.unexpectedNull("usePanoramaViewer", "UsePanoramaViewer", reader)
                }
                2 -> if (intAdapter.fromJson(reader).also { croppedAreaImageWidthPixels = it } == null) {
                    throw Util.unexpectedNull("croppedAreaImageWidthPixels", "CroppedAreaImageWidthPixels", reader)
                }
                3 -> if (intAdapter.fromJson(reader).also { croppedAreaImageHeightPixels = it } == null) {
                    throw Util.unexpectedNull("croppedAreaImageHeightPixels", "CroppedAreaImageHeightPixels", reader)
                }
                4 -> if (intAdapter.fromJson(reader).also { fullPanoWidthPixels = it } == null) {
                    throw Util.unexpectedNull("fullPanoWidthPixels", "FullPanoWidthPixels", reader)
                }
                5 -> if (intAdapter.fromJson(reader).also { fullPanoHeightPixels = it } == null) {
                    throw Util.unexpectedNull("fullPanoHeightPixels", "FullPanoHeightPixels", reader)
                }
                6 -> if (intAdapter.fromJson(reader).also { croppedAreaLeftPixels = it } == null) {
                    throw Util.unexpectedNull("croppedAreaLeftPixels", "CroppedAreaLeftPixels", reader)
                }
                7 -> if (intAdapter.fromJson(reader).also { croppedAreaTopPixels = it } == null) {
                    throw Util.unexpectedNull("croppedAreaTopPixels", "CroppedAreaTopPixels", reader)
                }
                -1 -> {
                    // selectName leaves an unmatched name unread, so both the name and its value
                    // must be skipped for unknown keys to pass without error.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A slot that is still null means its key never appeared. For example, an object holding
        // only ProjectionType fails on UsePanoramaViewer, the first missing key in this argument
        // order.
        return XmpObject(
            projectionType ?: throw Util.missingProperty("projectionType", "ProjectionType", reader),
            usePanoramaViewer
                ?: throw Util.missingProperty("usePanoramaViewer", "UsePanoramaViewer", reader),
            croppedAreaImageWidthPixels ?: throw Util.missingProperty(
                "croppedAreaImageWidthPixels",
                "CroppedAreaImageWidthPixels",
                reader
            ),
            croppedAreaImageHeightPixels ?: throw Util.missingProperty(
                "croppedAreaImageHeightPixels",
                "CroppedAreaImageHeightPixels",
                reader
            ),
            fullPanoWidthPixels ?: throw Util.missingProperty(
                "fullPanoWidthPixels",
                "FullPanoWidthPixels",
                reader
            ),
            fullPanoHeightPixels ?: throw Util.missingProperty(
                "fullPanoHeightPixels",
                "FullPanoHeightPixels",
                reader
            ),
            croppedAreaLeftPixels
                ?: throw Util.missingProperty("croppedAreaLeftPixels", "CroppedAreaLeftPixels", reader),
            croppedAreaTopPixels
                ?: throw Util.missingProperty("croppedAreaTopPixels", "CroppedAreaTopPixels", reader)
        )
    }

    /**
     * Unlike reading, a null XmpObject throws here instead of writing JSON null; wrapping the
     * adapter with nullSafe covers nullable values.
     */
    override fun toJson(writer: JsonWriter, value: XmpObject?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Keys are written in options-table order, so output read back by fromJson hits branches 0
        // through 7 in sequence.
        writer.name("ProjectionType")
        stringAdapter.toJson(writer, value.projectionType)
        writer.name("UsePanoramaViewer")
        stringAdapter.toJson(writer, value.usePanoramaViewer)
        writer.name("CroppedAreaImageWidthPixels")
        intAdapter.toJson(writer, value.croppedAreaImageWidthPixels)
        writer.name("CroppedAreaImageHeightPixels")
        intAdapter.toJson(writer, value.croppedAreaImageHeightPixels)
        writer.name("FullPanoWidthPixels")
        intAdapter.toJson(writer, value.fullPanoWidthPixels)
        writer.name("FullPanoHeightPixels")
        intAdapter.toJson(writer, value.fullPanoHeightPixels)
        writer.name("CroppedAreaLeftPixels")
        intAdapter.toJson(writer, value.croppedAreaLeftPixels)
        writer.name("CroppedAreaTopPixels")
        intAdapter.toJson(writer, value.croppedAreaTopPixels)
        writer.endObject()
    }

    override fun toString(): String {
        // Capacity 31 is the exact length of the result: 21 characters for the prefix, 9 for
        // XmpObject and 1 for the closing parenthesis.
        val sb = StringBuilder(31)
        sb.append("GeneratedJsonAdapter(").append("XmpObject").append(')')
        return sb.toString()
    }
}
