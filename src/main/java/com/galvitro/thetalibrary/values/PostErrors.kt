/*
 * Maps the post error code strings to constants for lookup by code.
 */
package com.galvitro.thetalibrary.values

enum class PostErrors(val value: String) {
    CREATE_POST_ERROR("createPostError"),
    POST_TWITTER_ERROR("postTwitterError"),
    POST_WEIBO_ERROR("postWeiboError");

    companion object {
        /**
         * Matching is exact and case-sensitive, so "createposterror" returns null, as does any
         * unlisted code.
         */
        fun getFromValue(value: String): PostErrors? {
            for (postErrors in values()) {
                if (postErrors.value == value) {
                    return postErrors
                }
            }
            return null
        }
    }
}
