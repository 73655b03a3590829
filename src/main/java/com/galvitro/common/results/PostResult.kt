/*
 * Sealed outcome of a post: Success, Failed with PostErrors, or an integer Progress update.
 */
package com.galvitro.common.results

import com.galvitro.thetalibrary.http.response.CreatePostResponse
import com.galvitro.thetalibrary.values.PostErrors

sealed class PostResult {
    data class Success(
        val postResponse: CreatePostResponse?
    ) : PostResult()
    data class Failed(
        val postErrors: PostErrors
    ) : PostResult()
    data class Progress(
        val progress: Int
    ) : PostResult()
}
