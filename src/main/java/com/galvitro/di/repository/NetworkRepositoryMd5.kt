/*
 * Holds a private helper that turns one byte into two hex digits.
 */
package com.galvitro.di.repository

/**
 * The output is zero-padded and lowercase, so 10 gives "0a" and -1 gives "ff".
 */
private val md5 = { it: Byte -> "%02x".format(it) }
