/*
 * Four plain constants classifying a firmware update, carrying no data.
 */
package com.galvitro.thetalibrary.values

enum class FirmwareUpType {
    FULL, DIFF, LATEST, CANNOT
}
