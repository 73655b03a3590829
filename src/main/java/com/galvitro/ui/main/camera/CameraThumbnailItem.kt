/*
 * Models the rows of the camera thumbnail list: date headers, entity-backed thumbnails and an
 * empty-state placeholder.
 */
package com.galvitro.ui.main.camera

import com.galvitro.db.entity.ThetaEntity

/**
 * Items shown in the camera thumbnail list.
 */
sealed class CameraThumbnailItem {
    data class Section(val date: String) : CameraThumbnailItem()
    /**
     * The selection flags are mutable vars but take part in data-class equality and hashCode.
     */
    data class Thumbnail(
        val thetaEntity: ThetaEntity,
        var isMultiSelectMode: Boolean,
        var isSelected: Boolean
    ) : CameraThumbnailItem()

    data class Empty(val emptyText: String) : CameraThumbnailItem()
}
