/*
 * Names the two microphone channel layouts by their text value.
 */
package com.galvitro.thetalibrary.values

enum class MicrophoneChannel constructor(val value: String) {
    CH_4_1("4ch+1ch"),
    CH_1("1ch"),
    ;

}
