/*
 * Live preview result: either the HttpURLConnection on success, or an Errors value on failure.
 */
package com.galvitro.common.results

import com.galvitro.thetalibrary.values.Errors

import java.net.HttpURLConnection

sealed class LivePreviewResult {
    data class Success(val httpURLConnection: HttpURLConnection) : LivePreviewResult()
    data class Error(val error: Errors) : LivePreviewResult()
}
