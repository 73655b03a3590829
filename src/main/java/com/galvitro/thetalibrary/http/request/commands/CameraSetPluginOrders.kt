/*
 * Request body carrying a list of plugin names as strings.
 */
package com.galvitro.thetalibrary.http.request.commands

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CameraSetPluginOrders(
  val pluginOrders: List<String>
)
