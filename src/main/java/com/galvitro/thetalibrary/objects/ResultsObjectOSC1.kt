/*
 * Holds a result object that Moshi reads through a generated adapter. Every property is nullable
 * and defaults to null, so any key may be missing from the JSON.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResultsObjectOSC1(
    var options: OptionsOSC1? = null,
    var entries: List<EntriesObjectOSC1>? = null,
    var totalEntries: Int? = null,
    val exif: ExifObject? = null,
    val xmp: XmpObject? = null,
    val continuationToken: String? = null,
    var sessionId: String? = null,
    var timeout: Int? = null
)
