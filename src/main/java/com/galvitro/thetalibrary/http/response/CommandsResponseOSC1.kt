package com.galvitro.thetalibrary.http.response

import com.squareup.moshi.JsonClass
import com.galvitro.thetalibrary.objects.ErrorObject
import com.galvitro.thetalibrary.objects.ProgressObject
import com.galvitro.thetalibrary.objects.ResultsObjectOSC1

/**
 * Response data of the command.
 * This is used for OSC APIs Level1
 *
 * @property name Name of the API called. (e.g. camera.listFiles)
 * @property state Status of the command. (e.g. inProgress, done, cancelled, error)
 * @property id ID of the command.
 * @property continuationToken Token to process Command
 * @property progress Details of the command progress.
 * @property results Results of the command.
 * @property error Error object.
 */
@JsonClass(generateAdapter = true)
data class CommandsResponseOSC1(
    val name: String,
    val state: String,
    val id: String? = null,
    val continuationToken: String? = null,
    val progress: ProgressObject? = null,
    val results: ResultsObjectOSC1? = null,
    val error: ErrorObject? = null
)
