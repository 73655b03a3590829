/*
 * Models the three kinds of rows a thumbnail list can hold: an entity thumbnail with mutable
 * display state and an optional bitmap, a date section header, and an empty-state message.
 */
package com.galvitro.ui.main

import android.graphics.Bitmap
import com.galvitro.db.entity.ThetaEntity

sealed class AppThumbnailItem {

    data class Thumbnail(

        val thetaEntity: ThetaEntity,

        var isMultiSelectMode: Boolean = false,

        var isSelected: Boolean = false,

        var isCustomized: Boolean = false,

        var isNeedFadeInAnimation: Boolean = false,

        var bitmap: Bitmap? = null

    ) : AppThumbnailItem()

    data class Section(

        val date: String

    ) : AppThumbnailItem()

    data class Empty(

        val emptyText: String

    ) : AppThumbnailItem()

}
