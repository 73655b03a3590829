/*
 * Maps lowercase service names to Sns constants. getFromValue returns the constant that matches
 * exactly, or null.
 */
package com.galvitro.thetalibrary.values

enum class Sns(val value: String) {
    FACEBOOK("facebook"),
    TWITTER("twitter"),
    WEIBO("weibo"),
    ;

    companion object {
        fun getFromValue(value: String): Sns? {
            for (sns in Sns.values()) {
                if (sns.value == value) {
                    return sns
                }
            }
            return null
        }
    }
}
