/*
 * A stateless function object that returns false on every call.
 */
package com.galvitro.ui

internal object MainAppBarOpenCheck : () -> Boolean {
    override fun invoke(): Boolean = false
}
