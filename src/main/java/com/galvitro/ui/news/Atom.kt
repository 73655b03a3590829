/*
 * Mutable news entry whose fields all default to empty, false or zero.
 */
package com.galvitro.ui.news

data class Atom(
    var title: String = "",
    var published: String = "",
    var link: String = "",
    var important: Boolean = false,
    var id: Long = 0L
)
