/*
 * Wraps a setting so the adapter draws TextItem as text and ImageItem as an image.
 */
package com.galvitro.ui.shooting

sealed class ShootingControlItem {
    data class TextItem(val item: Any) : ShootingControlItem()
    data class ImageItem(val item: Any) : ShootingControlItem()
}
