/*
 * Lists the six stitching modes with the exact string each uses as its value.
 */
package com.galvitro.thetalibrary.values

enum class ImageStitching(val value: String) {
    AUTO("auto"),
    NONE("none"),
    STATIC("static"),
    DYNAMIC_AUTO("dynamicAuto"),
    DYNAMIC_SAVE("dynamicSave"),
    DYNAMIC_LOAD("dynamicLoad");
}
