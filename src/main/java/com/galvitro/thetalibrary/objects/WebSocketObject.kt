/*
 * Holds an optional state and an optional options value, both defaulting to null.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WebSocketObject(
  val state: WebSocketStateObject? = null,
  val options: Options? = null,
)
