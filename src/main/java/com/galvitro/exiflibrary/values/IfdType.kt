/*
 * Seven constants naming directory kinds, with no data attached.
 */
package com.galvitro.exiflibrary.values

enum class IfdType {
    PRIMARY,
    EXIF,
    GPS,
    MAKER_NOTE,
    INTEROP,
    RECEPTOR,
    THUMBNAIL
}
