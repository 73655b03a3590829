/*
 * Exception type whose responseCode is set only by the internal message-and-code constructor;
 * every other constructor leaves it null.
 */
package com.galvitro.ptpiplibrary

import com.galvitro.ptpiplibrary.values.ResponseCode

class PtpipException : Exception {

    var responseCode: ResponseCode? = null
        private set

    constructor(message: String, cause: Throwable) : super(message, cause)

    constructor(message: String) : super(message)

    internal constructor(message: String, responseCode: ResponseCode?) : super(message) {
        this.responseCode = responseCode
    }

    internal constructor(cause: Throwable) : super(cause)
}
