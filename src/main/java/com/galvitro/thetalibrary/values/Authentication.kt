/*
 * Lists the authentication schemes, each with its lowercase string form.
 */
package com.galvitro.thetalibrary.values

enum class Authentication(val value : String) {

    NONE("none"),
    DIGEST("digest")
}
