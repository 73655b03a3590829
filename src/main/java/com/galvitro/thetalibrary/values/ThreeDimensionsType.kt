/*
 * Two type identifiers. isThreeDimensions is true only on an exact, case-sensitive match with
 * either value.
 */
package com.galvitro.thetalibrary.values

enum class ThreeDimensionsType(val value: String) {
    WALK("com.galvitro.walk"),
    AROUND("com.galvitro.around"),
    ;

    companion object {
        fun isThreeDimensions(Type: String): Boolean =
            Type == WALK.value || Type == AROUND.value
    }
}
