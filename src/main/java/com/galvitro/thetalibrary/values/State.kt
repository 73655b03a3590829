/*
 * Three status constants, each holding its camel-case string.
 */
package com.galvitro.thetalibrary.values

enum class State(val value: String) {
    DONE("done"),
    IN_PROGRESS("inProgress"),
    ERROR("error"),
    ;
}
