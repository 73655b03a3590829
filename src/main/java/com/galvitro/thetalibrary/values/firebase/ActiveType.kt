/*
 * Enum pairing three service names with their lowercase string values.
 */
package com.galvitro.thetalibrary.values.firebase

enum class ActiveType(val value: String) {
    AMAZON("amazon"), FACEBOOK("facebook"), YOUTUBE("youtube")
}
