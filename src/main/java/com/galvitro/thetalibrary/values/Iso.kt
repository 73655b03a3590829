/*
 * Maps each ISO sensitivity step to a list index, its numeric value and two short codes, ble and
 * v1, and works out which steps a camera should offer. The lookup methods scan the entries in
 * declaration order and return the first match, or null if none matches. getList branches on the
 * model checks in ThetaObject: one path filters on v1 alone, and the other filters on the exposure
 * program and then on per-model support. getDisplays turns a single call of getList into text
 * labels.
 */
package com.galvitro.thetalibrary.values

import com.galvitro.thetalibrary.ThetaObject

enum class Iso constructor(val index: Int
                           , val value: Int
                           , val ble: Short
                           , val v1: Short) {
    ISO_AUTO(0, 0, 0, -1),          //Auto
    /**
     * A v1 of 0 keeps an entry out of the list that getList builds when ThetaObject.isV1() is
     * true; ISO_50 to ISO_80 and ISO_2000 to ISO_6400 carry it, so that list runs from ISO_100 to
     * ISO_1600.
     */
    ISO_50(2, 50, 50,0),           //50
    ISO_64(3, 64, 64,0),           //64
    ISO_80(4, 80, 80,0),           //80
    ISO_100(5, 100, 100,100),        //100
    ISO_125(6, 125, 125, 125),       //125
    ISO_160(7, 160, 160, 160),       //160
    ISO_200(8, 200, 200, 200),       //200
    ISO_250(9, 250, 250,250),        //250
    ISO_320(10, 320, 320,320),       //320
    ISO_400(11, 400, 400,400),       //400
    ISO_500(12, 500, 500, 500),      //500
    ISO_640(13, 640, 640, 640),      //640
    ISO_800(14, 800, 800, 800),      //800
    ISO_1000(15, 1000, 1000,1000),   //1000
    ISO_1250(16, 1250, 1250,1250),   //1250
    ISO_1600(17, 1600, 1600, 1600),  //1600
    ISO_2000(18, 2000, 2000,0),   //2000
    ISO_2500(19, 2500, 2500,0),   //2500
    ISO_3200(20, 3200, 3200, 0),  //3200
    ISO_4000(21, 4000, 4000,0),   //4000
    ISO_5000(22, 5000, 5000,0),   //5000
    ISO_6400(23, 6400, 6400,0),   //6400
    ;

    companion object {
        fun getDefaultValue(): Iso {
            return ISO_400
        }

        /**
         * Matches on the plain ISO number, so 0 gives ISO_AUTO and 400 gives ISO_400, while an
         * unlisted number such as 300 gives null.
         */
        fun getFromValue(value: Int): Iso? {
            return values().find { iso -> iso.value == value }
        }

        /**
         * Kotlin picks this overload only for a Short argument, and it matches v1 instead: -1
         * gives ISO_AUTO, while 0 gives ISO_50 because that is the first entry with a v1 of 0.
         */
        fun getFromValue(v1: Short): Iso? {
            return values().find { iso -> iso.v1 == v1 }
        }

        fun getFromBle(ble: Short): Iso? {
            return values().find { iso -> iso.ble == ble }
        }

        fun getList(captureMode: CaptureMode, exposureProgram: ExposureProgram): MutableList<Iso> {
            val list: MutableList<Iso> = mutableListOf()
            // ISO_AUTO is excluded by name because its v1 is -1, not 0; this branch ignores both
            // captureMode and exposureProgram.
            if (ThetaObject.isV1()) {
                values().forEach { iso: Iso ->
                    if (iso !== ISO_AUTO && iso.v1 != 0.toShort()) {
                        list.add(iso)
                    }
                }
            } else {
                values().forEach { iso: Iso ->
                    when (exposureProgram) {
                        // These programs offer ISO_AUTO alone, so the returned list has exactly
                        // one entry.
                        ExposureProgram.NORMAL_PROGRAM
                        ,ExposureProgram.APERTURE_PRIORITY
                        , ExposureProgram.SHUTTER_PRIORITY -> {
                            if (iso === ISO_AUTO) {
                                list.add(iso)
                            }
                        }
                        // Only these programs offer fixed values; ISO_AUTO falls to the empty
                        // else, and any other program leaves the list empty.
                        ExposureProgram.ISO_PRIORITY,
                        ExposureProgram.MANUAL-> {
                            when (iso) {
                                ISO_50 -> {
                                    if(ThetaObject.isX()) list.add(iso)
                                }
                                ISO_64 -> {
                                    if(ThetaObject.isV() || ThetaObject.isSC2()
                                        || ThetaObject.isSC2B() || ThetaObject.isX()
                                    ) list.add(iso)
                                }
                                ISO_80 -> {
                                    if(ThetaObject.isV() || ThetaObject.isZ1()
                                        || ThetaObject.isSC2() || ThetaObject.isSC2B()
                                        || ThetaObject.isX()
                                    ) list.add(iso)
                                }
                                ISO_100,
                                ISO_125,
                                ISO_160,
                                ISO_200,
                                ISO_250,
                                ISO_320,
                                ISO_400,
                                ISO_500,
                                ISO_640,
                                ISO_800,
                                ISO_1000,
                                ISO_1250,
                                ISO_1600 -> list.add(iso)
                                ISO_2000,
                                ISO_2500,
                                ISO_3200 ->{
                                    if(ThetaObject.isV() || ThetaObject.isZ1()
                                        || ThetaObject.isSC2() || ThetaObject.isSC2B()
                                        || ThetaObject.isX()
                                    ) list.add(iso)
                                }
                                // The top three steps depend on captureMode only through
                                // canUseHighIso, the one place where getList reads captureMode.
                                ISO_4000,
                                ISO_5000,
                                ISO_6400 -> {
                                    if(ThetaObject.isZ1()
                                        || ThetaObject.canUseHighIso(captureMode)) list.add(iso)
                                }

                                else -> {}
                            }

                        }
                        else -> {}
                    }
                }
            }
            return list
        }

        fun getDisplays(): List<String> {
            val list: MutableList<String> = mutableListOf()
            // Always passes IMAGE and ISO_PRIORITY, so the labels never include auto; for example,
            // a model that passes none of the extra checks yields "100" through "1600".
            getList(CaptureMode.IMAGE, ExposureProgram.ISO_PRIORITY).map { iso -> iso.value }.forEach { value: Int ->
                list.add(value.toString())
            }
            return list
        }
    }
}
