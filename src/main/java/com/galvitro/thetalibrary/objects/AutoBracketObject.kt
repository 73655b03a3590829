/*
 * Pairs an Int with a list of BracketParametersObject; the annotation has Moshi generate its JSON
 * adapter.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AutoBracketObject(
        var _bracketNumber: Int,
        var _bracketParameters: List<BracketParametersObject>)
