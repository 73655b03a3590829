/*
 * Describes each still-image format by type, width, height and an optional byte code, and converts
 * between these entries, FileFormatObject, byte codes and size strings for settings screens. Size
 * strings take one of two shapes chosen by ThetaObject.canUseFileFormatKilo(): ImageFileKiloFormat
 * display strings, or "WIDTHxHEIGHT". getSize builds the string and getFileFormat(size) parses it
 * back, so both depend on the same flag.
 */
package com.galvitro.thetalibrary.values

import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.objects.FileFormatObject
import com.galvitro.thetalibrary.values.theta.ThetaModel

enum class ImageFileFormat(
    val type: FileFormatType,
    val width: Int,
    val height: Int,
    var ble: Byte? = null
) {
    JPEG_11008_5504(FileFormatType.IMAGE, 11008, 5504, null),
    JPEG_6720_3360(FileFormatType.IMAGE, 6720, 3360, 6),
    JPEG_5504_5504(FileFormatType.IMAGE, 5504, 5504, null),
    JPEG_5504_2752(FileFormatType.IMAGE, 5504, 2752, null),
    JPEG_5376_2688(FileFormatType.IMAGE, 5376, 2688, 0),
    JPEG_2752_2752(FileFormatType.IMAGE, 2752, 2752, null),
    JPEG_2048_1024(FileFormatType.IMAGE, 2048, 1024, null),
    RAW_6720_3360(FileFormatType.RAW, 6720, 3360, 7);

    companion object {
        fun getFromValue(fileFormat: FileFormatObject): ImageFileFormat? {
            // All of type value, width and height must match; returns null when no entry fits.
            return values().find { it.type.value == fileFormat.type && it.width == fileFormat.width && it.height == fileFormat.height }
        }

        fun getFromValue(type: String, width: Int, height: Int): ImageFileFormat? {
            return values().find { it.type.value == type && it.width == width && it.height == height }
        }

        /**
         * Entries with a null ble never match, so only the three entries with a code can be found.
         */
        fun getFromBle(ble: Byte): ImageFileFormat? {
            return values().find { it.ble == ble }
        }

        /**
         * RAW comes first, then IMAGE; the value lists use the same order so labels and values
         * line up.
         */
        fun getFileFormatTypeEntries(): Array<String> {
            return arrayOf(FileFormatType.RAW.display, FileFormatType.IMAGE.display)
        }

        fun getFileFormatTypeEntriesAEBracket(): Array<String> {
            return arrayOf(FileFormatType.AE_BRACKET_RAW.display, FileFormatType.IMAGE.display)
        }

        fun getFileFormatTypeEntryValues(): Array<String> {
            return arrayOf(FileFormatType.RAW.value, FileFormatType.IMAGE.value)
        }

        fun getFileFormatTypeEntryValuesAEBracket(): Array<String> {
            return arrayOf(
                FileFormatType.AE_BRACKET_RAW.value,
                FileFormatType.IMAGE.value
            )
        }

        fun getSizeEntries(model: ThetaModel): Array<String> {
            val list = mutableListOf<String>()
            values().forEach {
                // The model is checked inside the loop, so for any model other than THETA_X,
                // THETA_S or THETA_SC the method returns an empty array on the first entry. For
                // THETA_X the result follows declaration order: 11008×5504, then 5504×2752.
                when (model) {
                    ThetaModel.THETA_X -> {
                        if (it == JPEG_5504_2752 || it == JPEG_11008_5504) {
                            list.add(it.getSize())
                        }
                    }
                    ThetaModel.THETA_S, ThetaModel.THETA_SC -> {
                        if (it == JPEG_2048_1024 || it == JPEG_5376_2688) {
                            list.add(it.getSize())
                        }
                    }
                    else -> return arrayOf()
                }
            }
            return list.toTypedArray()
        }

        /**
         * Both this and getSizeEntries call getSize() with its default, so each label equals its
         * value.
         */
        fun getSizeEntryValues(model: ThetaModel): Array<String> {
            val list = mutableListOf<String>()
            values().forEach {
                when (model) {
                    ThetaModel.THETA_X -> {
                        if (it == JPEG_5504_2752 || it == JPEG_11008_5504) {
                            list.add(it.getSize())
                        }
                    }
                    ThetaModel.THETA_S, ThetaModel.THETA_SC -> {
                        if (it == JPEG_2048_1024 || it == JPEG_5376_2688) {
                            list.add(it.getSize())
                        }
                    }
                    else -> return arrayOf()
                }
            }
            return list.toTypedArray()
        }

        fun fineSize() = JPEG_5376_2688

        fun jpegSize() = JPEG_6720_3360

        fun getFileFormat(imageFileFormat: ImageFileFormat): FileFormatObject {
            return FileFormatObject(
                imageFileFormat.type.value,
                imageFileFormat.width,
                imageFileFormat.height,
                null
            )
        }

        /**
         * Returns the first entry whose dimensions match the parsed string, or null. In kilo mode
         * "5.5K(5504×2752)" resolves to FORMAT_5_5K and so to JPEG_5504_2752, while an unknown
         * string falls back to FORMAT_11K and so to JPEG_11008_5504.
         */
        fun getFileFormat(size: String): FileFormatObject? {
            if (ThetaObject.canUseFileFormatKilo()) {
                values().forEach {
                    val sizeFormat = ImageFileKiloFormat.getFromValue(size)
                    if (it.width == sizeFormat.width && it.height == sizeFormat.height) {
                        return getFileFormat(it)
                    }
                }
            } else {
                // For example "5376x2688" gives JPEG_5376_2688; a string without "x" throws on
                // split[1], and non-numeric parts throw NumberFormatException.
                val split = size.split("x")
                values().forEach {
                    if (it.width == split[0].toInt() && it.height == split[1].toInt()) {
                        return getFileFormat(it)
                    }
                }
            }
            return null
        }

        fun is11KImage(fileFormat: ImageFileFormat): Boolean {
            return fileFormat == JPEG_11008_5504
        }
    }

    /**
     * In kilo mode returns the short kilo name when isShootingInfo is true, else the display
     * string, and dimensions unknown to ImageFileKiloFormat are reported as 11K. Otherwise returns
     * e.g. "6720x3360" whatever the flag.
     */
    fun getSize(isShootingInfo: Boolean = false): String {
        if (ThetaObject.canUseFileFormatKilo()) {
            ImageFileKiloFormat.getFromValue(width, height).run {
                return when (isShootingInfo) {
                    true -> kilo
                    false -> size
                }
            }
        }
        return "${width}x${height}"
    }
}
