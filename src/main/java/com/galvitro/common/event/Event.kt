/*
 * hasBeenHandled changes only through getContentIfNotHandled. peekContent leaves it alone, so
 * peeking first does not use up the event.
 */
package com.galvitro.common.event

/**
 * Wraps a value posted through LiveData so that it is consumed once: getContentIfNotHandled gives
 * it the first time and null afterwards, peekContent always gives it.
 */
open class Event<out T>(private val content: T) {

    var hasBeenHandled = false
        private set

    fun getContentIfNotHandled(): T? =
        if (hasBeenHandled) {
            null
        } else {
            hasBeenHandled = true
            content
        }

    fun peekContent(): T = content
}
