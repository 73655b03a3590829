/*
 * Lists the ISO values allowed as the upper bound for automatic ISO, each with an index, a number
 * and a short code, and picks per-model defaults and display labels through checks in ThetaObject.
 * The lookups scan in declaration order and return null when nothing matches.
 */
package com.galvitro.thetalibrary.values

import com.galvitro.thetalibrary.ThetaObject

enum class IsoAutoHighLimit constructor(val index: Int
                                        , val value: Int
                                        , val ble: Short) {
    ISO_100(0, 100, 100),     //100
    ISO_125(1, 125, 125),    //125
    ISO_160(2, 160, 160),    //160
    ISO_200(3, 200, 200),    //200
    ISO_250(4, 250, 250),    //250
    ISO_320(5, 320, 320),    //320
    ISO_400(6, 400, 400),    //400
    ISO_500(7, 500, 500),    //500
    ISO_640(8, 640, 640),    //640
    ISO_800(9, 800, 800),    //800
    ISO_1000(10, 1000, 1000),   //1000
    ISO_1250(11, 1250, 1250),   //1250
    ISO_1600(12, 1600, 1600), //1600
    ISO_2000(13, 2000, 2000), //2000
    ISO_2500(14, 2500, 2500), //2500
    ISO_3200(15, 3200, 3200), //3200
    ISO_4000(16, 4000, 4000), //4000
    ISO_5000(17, 5000, 5000), //5000
    ISO_6400(18, 6400, 6400), //6400
    ;

    companion object {
        fun getImageDefaultValue(is11k: Boolean): IsoAutoHighLimit {
            // Gives ISO_800 only when the model allows the 11k size and the caller asks for it;
            // otherwise it gives ISO_1600.
            return if(ThetaObject.canUse11kImageSize() && is11k) ISO_800 else ISO_1600
        }

        fun getVideoDefaultValue(): IsoAutoHighLimit {
            return if (ThetaObject.isX()) ISO_1600 else ISO_3200
        }

        fun getPresetDefaultValue(): IsoAutoHighLimit {
            return ISO_1600
        }

        fun getFromValue(value: Int?): IsoAutoHighLimit? {
            // A null value matches no entry, so the result is null rather than an error.
            return values().find { isoAutoHighLimit -> value != null && isoAutoHighLimit.value == value }
        }

        fun getFromBle(ble: Short): IsoAutoHighLimit? {
            return values().find { isoAutoHighLimit -> isoAutoHighLimit.ble == ble }
        }

        fun getDisplays(isImage: Boolean): List<String> {
            val list: MutableList<String> = mutableListOf()
            // Labels follow enum order, and at most seven steps can appear; with both model checks
            // false, the result is "200", "400", "800", "1600", "3200".
            values().forEach { iso: IsoAutoHighLimit ->
                when(iso)
                {
                    ISO_100 -> {
                        if(ThetaObject.canUseIsoAutoHighLimit100()) list.add(iso.value.toString())
                    }
                    ISO_200,
                    ISO_400,
                    ISO_800,
                    ISO_1600,
                    ISO_3200 -> {
                        list.add(iso.value.toString())
                    }
                    ISO_6400 -> {
                        // isImage is read only by this check, so it can change nothing but whether
                        // the last label appears.
                        if(ThetaObject.canUseIsoAutoHighLimit6400(isImage)) list.add(iso.value.toString())
                    }
                    else -> {}
                }
            }
            return list
        }
    }
}
