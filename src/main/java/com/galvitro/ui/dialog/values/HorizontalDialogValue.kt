package com.galvitro.ui.dialog.values

/**
 * Horizontal Dialog Values
 *
 */
sealed class HorizontalDialogValue {

    /**
     * Setup
     */
    data class SetUp(
        val message: String,
        val max: Int
    ) : HorizontalDialogValue()

    /**
     * Progress
     */
    data class Progress(
        val max: Int,
        val progress: Int
    ): HorizontalDialogValue()

    /**
     * Completed
     */
    object Completed : HorizontalDialogValue()
}
