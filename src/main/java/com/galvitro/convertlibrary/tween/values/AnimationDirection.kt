/*
 * Maps the direction strings used in animation settings to enum entries.
 */
package com.galvitro.convertlibrary.tween.values

enum class AnimationDirection(val value: String) {
    DIRECTION_UP("up"),
    DIRECTION_DOWN("down"),
    DIRECTION_RIGHT("right"),
    DIRECTION_LEFT("left"),
    DIRECTION_SHORT("short"),
    DIRECTION_LONG("long");

    companion object {
        /**
         * This is an exact, case-sensitive match, and it returns null when nothing matches.
         */
        fun getFromDirection(value: String): AnimationDirection? = values().find { it.value == value }
    }
}
