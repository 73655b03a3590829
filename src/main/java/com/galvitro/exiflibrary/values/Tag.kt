/*
 * Maps each known tag to its 16-bit code held as a signed Short, and finds the entry whose code
 * matches a Short read from data.
 */
package com.galvitro.exiflibrary.values

enum class Tag constructor(val value: Short) {
    SPHEREHDR(2),// 0x0002
    SPHEREPITCHROLL(3),// 0x0003
    SPHERECOMPASS(4),// 0x0004
    CAMSERIAL(5),// 0x0005
    SPHERENOISEREDUCTION(6),// 0x0006
    SPHERE_ADJ_ZENITH(7), // 0x0007
    SPHEREDRCOMP(8),// 0x0008
    SPHEREHHHDR(14),// 0x000e,
    SPHEREFACEMODE(16),// 0x0010
    SPHERENIGHTPORTRAITMODE(17),// 0x0011
    SPHEREDUALMODE(18),// 0x0012
    SPHEREROOMMODE(19),// 0x0013
    IMAGEDESCRIPTION(270), // 0x010e
    MAKE(271), // 0x010f
    MODEL(272), // 0x0110
    IMAGEQUALITY(4096), // 0x1000
    WBMODE(4099), // 0x1003
    WBCOLORTEMP(4871), // 0x1307
    /**
     * Negative codes are the signed Short form of codes above 32767; e.g. -24571 is 40965 minus
     * 65536.
     */
    INTEROP_POINTER(-24571),
    EXIF_POINTER(-30871),
    GPS_POINTER(-30683),
    MAKER_NOTE(-28036),
    RECEPTOR_POINTER(16385);

    companion object {
        /**
         * Scans entries in declaration order and returns the first whose code equals value; a null
         * value or an unknown code gives null.
         */
        fun getFromValue(value: Short?): Tag? {
            for (tag in Tag.values()) {
                if (value != null && tag.value == value) {
                    return tag
                }
            }

            return null
        }
    }
}
