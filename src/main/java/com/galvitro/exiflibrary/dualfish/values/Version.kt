/*
 * Lists three version constants, with UNKNOWN as one possible value.
 */
package com.galvitro.exiflibrary.dualfish.values

enum class Version {
    UNKNOWN,
    M15,
    S
}
