/*
 * States a scroll can be in: stopped, horizontal or vertical.
 */
package com.galvitro.values

enum class ScrollDirection {
    STOPPED,
    HORIZONTAL,
    VERTICAL
}
