package com.galvitro.thetalibrary.http.response

import com.squareup.moshi.JsonClass
import com.galvitro.thetalibrary.objects.ErrorObject
import com.galvitro.thetalibrary.objects.ProgressObject
import com.galvitro.thetalibrary.objects.ResultsObject

/**
 * Response data of the command.
 * This is used for OSC APIs Level2
 *
 * @property name Name of the API called. (e.g. camera.listFiles)
 * @property state Status of the command. (e.g. inProgress, done, cancelled, error)
 * @property id ID of the command.
 * @property progress Details of the command progress.
 * @property results Results of the command.
 * @property error Error object.
 */
@JsonClass(generateAdapter = true)
data class CommandsResponse(
    val name: String,
    val state: String,
    val id: String? = null,
    val progress: ProgressObject? = null,
    val results: ResultsObject? = null,
    val error: ErrorObject? = null
)
