/*
 * Converts dp to pixels with the display density and reads the current screen width in pixels from
 * the same display metrics.
 */
package com.galvitro.thetalibrary.utils

import android.app.Activity
import android.content.Context

object ScreenUtil {

    /**
     * Rounds to the nearest pixel: 8 dp at density 2.625 is 21 px, 8 dp at 1.5 is 12 px.
     */
    fun dpToPx(context: Context, dp: Int): Int =
        (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    fun getScreenWidth(activity: Activity): Int = activity.resources.displayMetrics.widthPixels
}
