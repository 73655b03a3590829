/*
 * Declares the one call through which a caller can set the view mode of any implementer.
 */
package com.galvitro.ui.fullscreen

import com.galvitro.values.ViewMode

/**
 * Implemented by the fullscreen image and video fragments, so the host activity can switch
 * the split/VR view mode of whichever one is shown.
 */
interface ViewModeInterface {
    fun setViewMode(viewMode: ViewMode)
}
