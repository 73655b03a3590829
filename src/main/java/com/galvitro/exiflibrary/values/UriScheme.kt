package com.galvitro.exiflibrary.values

/**
 * Schemes of the media Uris that Box can resolve to a file path.
 */
enum class UriScheme(val value: String) {
    File("file"),
    CONTENT("content"),
}
