/*
 * Holds the wire strings for the two HDR states, "off" and "hdr".
 */
package com.galvitro.thetalibrary.values

enum class Hdr(val value: String) {
    OFF("off"),
    HDR("hdr");
}
