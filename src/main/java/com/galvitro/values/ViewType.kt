/*
 * Each constant carries the Int used as an adapter item view type.
 */
package com.galvitro.values

/**
 * Item view types of the thumbnail lists: a date section header, a thumbnail, or the empty view.
 */
enum class ViewType(val value: Int) {
    VIEW_TYPE_SECTION(0),
    VIEW_TYPE_THUMBNAIL(1),
    VIEW_TYPE_EMPTY(2);
}
