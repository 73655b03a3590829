/*
 * Binary size units, each 1024 times the previous, so GB is 1073741824 bytes.
 */
package com.galvitro.thetalibrary.utils

object StorageUtil {
    const val KB = 1024L
    const val  MB = KB * 1024
    const val  GB = MB * 1024
}
