/*
 * Three album selections: entries not transferred, transferred, or all.
 */
package com.galvitro.values

enum class CameraAlbumType {
    NOT_TRANSFERRED,
    TRANSFERRED,
    ALL
}
