/*
 * Groups three result holders, each pairing one payload (a mutable String-to-Int map, a
 * ThetaEntity list or an AppThumbnailItem list) with an isQuery flag.
 */
package com.galvitro.common.results

import com.galvitro.db.entity.ThetaEntity
import com.galvitro.ui.main.AppThumbnailItem

sealed class ThumbnailResult {
    data class DisplayNameResult(
        val map: MutableMap<String, Int>,
        val isQuery: Boolean
    )

    data class AppThumbnailResult(
        val list: List<ThetaEntity>,
        val isQuery: Boolean
    )

    data class AppThumbnailItemResult(
        val list: List<AppThumbnailItem>,
        val isQuery: Boolean
    )
}
