/*
 * Catalogs camera models with a model string, short code, Firebase name and release number. It
 * resolves a model either from a reported model string plus serial number, or from a Wi-Fi SSID.
 * Both resolvers split THETA_SC2 into THETA_SC2_B2B: by serial prefix in one case, by a
 * three-character code in the other. makeSerialNumber relies on getFromShortName to decide how to
 * strip the SSID.
 */
package com.galvitro.thetalibrary.values.theta

/**
 * releaseNumber does not follow declaration order (Z1 is 8, SC2 is 6), so ordinal cannot stand in
 * for release order.
 */
enum class ThetaModel(val value: String, val shortName: String, val fireBaseName: String, val releaseNumber: Int) {
    THETA("RICOH THETA", "XL00", "theta", 1),
    THETA_M15("RICOH THETA m15", "XN", "m15", 2),
    THETA_S("RICOH THETA S", "XS", "S", 3),
    THETA_SC("RICOH THETA SC", "YJ", "SC", 4),
    THETA_V("RICOH THETA V", "YL", "V", 5),
    THETA_Z1("RICOH THETA Z1", "YN", "Z1", 8),
    THETA_SC2("RICOH THETA SC2", "YP", "SC2", 6),
    THETA_SC2_B2B("RICOH THETA SC2 for Business", "YP4", "SC2 for Business", 7),
    THETA_X("RICOH THETA X", "YR", "X", 9);
    
    /**
     * The business variant shows the plain SC2 model string.
     */
    val displayName: String
        get() = if (this == THETA_SC2_B2B) THETA_SC2.value else this.value

    companion object {
        private const val PREFIX_MIKU = "HM"
        const val SSID_THETA = "THETA"
        const val SSID_OSC = ".OSC"

        fun getFromValue(
            model: String,
            serialNumber: String
        ): ThetaModel? {
            for (thetaModel in values()) {
                if (thetaModel.value == model) {
                    return when {
                        // For example, model "RICOH THETA SC2" with serial "40001234" resolves to
                        // THETA_SC2_B2B.
                        thetaModel == THETA_SC2 && serialNumber.startsWith("4") -> THETA_SC2_B2B
                        else -> thetaModel
                    }
                }
            }
            return null
        }

        fun getFromShortName(ssid: String): ThetaModel {
            // removePrefix leaves the SSID unchanged if it lacks the prefix.
            val modelName = ssid.removePrefix(SSID_THETA)

            // substring throws StringIndexOutOfBoundsException if fewer than two characters remain
            // after the prefix. THETA's code "XL00" never equals a two-character slice, so THETA
            // is reached only through the fallback.
            return when (modelName.substring(0, 2)) {
                PREFIX_MIKU -> THETA_SC
                THETA_SC2.shortName -> {
                    @Suppress("IfThenToSafeAccess")
                    if (modelName.substring(0, 3) == THETA_SC2_B2B.shortName) {
                        THETA_SC2_B2B
                    } else {
                        THETA_SC2
                    }
                }

                else -> values().find { it.shortName == modelName.substring(0, 2) }
                    ?: THETA
            }
        }

        fun contains(model: String?): Boolean {
            for (thetaModel in values()) {
                if (thetaModel.value == model) {
                    return true
                }
            }
            return false
        }

        /**
         * Only the original THETA and the m15 count as V1. Null matches neither.
         */
        fun isV1Model(model: String?): Boolean {
            return model == THETA.value || model == THETA_M15.value
        }

        fun isTheta(model: String?): Boolean {
            return model == THETA.value
        }

        fun isThetaModel(model: String?): Boolean {
            for (theta in values()) {
                if (model == theta.value) {
                    return true
                }
            }
            return false
        }

        fun canUseWlanAutoConnect(ssid: String): Boolean {
            // Builds "THETAYR", so only SSIDs of THETA_X pass.
            var modeName = String.format("%s%s", SSID_THETA, THETA_X.shortName)
            return ssid.startsWith(modeName)
        }

        fun makeSerialNumber(ssid: String): String {
            // "THETA12345678" resolves to THETA and becomes "XL0012345678", and replace swaps
            // every occurrence. "THETAYL00101234.OSC" becomes "YL00101234".
            return if (ssid.startsWith(SSID_THETA) && getFromShortName(ssid) == THETA) {
                ssid.replace(SSID_THETA, THETA.shortName)
            } else {
                ssid.removePrefix(SSID_THETA).removeSuffix(SSID_OSC)
            }
        }
    }
}
