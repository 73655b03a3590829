/*
 * Numbers three preview sizes, from 1 for SMALL up to 3 for LARGE.
 */
package com.galvitro.thetalibrary.values

enum class LivePreviewSize constructor(val value: Int) {
    SMALL(1),
    MEDIUM(2),
    LARGE(3),
}
