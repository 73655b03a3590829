/*
 * Holds the fields of a JSON result object. Every field is nullable and defaults to null, so a key
 * absent from the JSON leaves its field null.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.galvitro.thetalibrary.objects.firebase.ReleaseCountDateMonths

/**
 * Moshi generates the adapter; two fields use JSON keys with a leading underscore, _dngFileUrl and
 * _releaseCounts.
 */
@JsonClass(generateAdapter = true)
data class ResultsObject(
    var options: Options? = null,
    var entries: List<EntriesObject>? = null,
    var fileUri: String? = null,
    var fileUrl: String? = null,
    var totalEntries: Int? = null,
    var continuationToken: String? = null,
    var deviceName: String? = null,
    @Json(name = "_dngFileUrl")
    var dngFileUrl: String? = null,
    val fileUrls: List<String>? = null,
    var accessPoints: List<AccessPointsObject>? = null,
    var plugins: List<PluginsObject>? = null,
    var applications: List<ApplicationsObject>? = null,
    var pluginOrders: List<String>? = null,
    @Json(name = "_releaseCounts")
    var releaseCounts: Map<String, Map<String, ReleaseCountDateMonths>>? = null,
)
