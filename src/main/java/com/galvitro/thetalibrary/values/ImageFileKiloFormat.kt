/*
 * Labels the two large image sizes with short kilo names and longer display strings, found by
 * dimensions or by display string.
 */
package com.galvitro.thetalibrary.values

import com.galvitro.thetalibrary.objects.FileFormatObject

enum class ImageFileKiloFormat(
    val kilo: String,
    val size: String,
    val width: Int,
    val height: Int
) {
    FORMAT_11K("11K", "11K(11008×5504)", 11008, 5504),
    FORMAT_5_5K("5.5K", "5.5K(5504×2752)", 5504, 2752);

    companion object {
        /**
         * Every lookup falls back to FORMAT_11K, so none returns null; for example 5376×2688
         * yields FORMAT_11K.
         */
        fun getFromValue(fileFormat: FileFormatObject) = values().find {
            it.width == fileFormat.width && it.height == fileFormat.height
        } ?: FORMAT_11K

        fun getFromValue(width: Int, height: Int) = values().find {
            it.width == width && it.height == height
        } ?: FORMAT_11K

        fun getFromValue(size: String) = values().find {
            it.size == size
        } ?: FORMAT_11K
    }
}
