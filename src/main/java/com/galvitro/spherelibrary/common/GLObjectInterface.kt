/*
 * Contract for objects whose GL resources release frees.
 */
package com.galvitro.spherelibrary.common

interface GLObjectInterface {
    fun release()
}
