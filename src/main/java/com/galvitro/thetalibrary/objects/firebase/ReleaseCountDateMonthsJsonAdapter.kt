/*
 * Converts between ReleaseCountDateMonths and a JSON object whose keys _image, _video and _stream
 * each hold a nested object. Each nested value is handled by a delegate adapter obtained from
 * Moshi, so this class deals only with the outer object, the key mapping and the required-field
 * checks.
 */
package com.galvitro.thetalibrary.objects.firebase

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ReleaseCountDateMonthsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ReleaseCountDateMonths>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "_image", "_video", "_stream"
    )
    private val releaseCountImageAdapter: JsonAdapter<ReleaseCountImage> =
        moshi.adapter(ReleaseCountImage::class.java, emptySet(), "image")
    private val releaseCountVideoAdapter: JsonAdapter<ReleaseCountVideo> =
        moshi.adapter(ReleaseCountVideo::class.java, emptySet(), "video")
    private val releaseCountStreamAdapter: JsonAdapter<ReleaseCountStream> =
        moshi.adapter(ReleaseCountStream::class.java, emptySet(), "stream")

    override fun fromJson(reader: JsonReader): ReleaseCountDateMonths {
        var image: ReleaseCountImage? = null
        var video: ReleaseCountVideo? = null
        var stream: ReleaseCountStream? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Each elvis throw stops reading as soon as a nested object is JSON null, and a
            // repeated key replaces the earlier value.
            when (reader.selectName(options)) {
                0 -> image = releaseCountImageAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("image", "_image", reader)
                1 -> video = releaseCountVideoAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("video", "_video", reader)
                2 -> stream = releaseCountStreamAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("stream", "_stream", reader)
                -1 -> {
                    // selectName leaves an unmatched name unread, so the name and its value are
                    // both skipped and unknown keys are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key missing from the object leaves its local null, and it fails here; the checks run
        // in the order image, video, stream.
        return ReleaseCountDateMonths(
            image = image ?: throw Util.missingProperty("image", "_image", reader),
            video = video ?: throw Util.missingProperty("video", "_video", reader),
            stream = stream ?: throw Util.missingProperty("stream", "_stream", reader)
        )
    }

    /**
     * A null value throws rather than writing JSON null; otherwise all three keys are written,
     * each delegating to its nested adapter.
     */
    override fun toJson(writer: JsonWriter, value_: ReleaseCountDateMonths?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("_image")
        releaseCountImageAdapter.toJson(writer, value_.image)
        writer.name("_video")
        releaseCountVideoAdapter.toJson(writer, value_.video)
        writer.name("_stream")
        releaseCountStreamAdapter.toJson(writer, value_.stream)
        writer.endObject()
    }

    /**
     * Capacity 44 matches the result's length: 21 for the prefix, 22 for ReleaseCountDateMonths
     * and 1 for the parenthesis.
     */
    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("ReleaseCountDateMonths").append(')')
    }
}
