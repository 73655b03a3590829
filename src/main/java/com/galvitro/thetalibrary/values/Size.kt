/*
 * Panorama image sizes stored as "WIDTHxHEIGHT" strings.
 */
package com.galvitro.thetalibrary.values

enum class Size(val value: String) {
    FORMAT_7K("6720x3360"),
    FORMAT_5K("5376x2688"),
    FORMAT_4K("3840x1920"),
    FORMAT_2K("1920x960"),
    ;

    /**
     * Width and height are parsed again on each access, so FORMAT_4K gives 3840 and 1920.
     */
    val width: Int get() = value.split("x")[0].toInt()
    val height: Int get() = value.split("x")[1].toInt()

    companion object {
        // Matches the whole string exactly and returns null when nothing matches.
        fun getValue(_size: String): Size? {
            for (size in Size.values()) {
                if (size.value == _size) {
                    return size
                }
            }
            return null
        }
    }
}
