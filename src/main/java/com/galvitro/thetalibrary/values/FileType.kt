/*
 * Names the file type categories by their lowercase string values.
 */
package com.galvitro.thetalibrary.values

enum class FileType(val value: String) {
    IMAGE("image"),
    VIDEO("video"),
    ALL("all")
}
