/*
 * Exception for failed GL calls, built from a message or a wrapped exception.
 */
package com.galvitro.mathlibrary.opengl.exception

class GLException : Exception {
    constructor(e: Exception) : super(e)
    constructor(message: String) : super(message)
}
