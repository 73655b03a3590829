/*
 * Guidance steps declared from ROOT through picture and movie screens to DONE.
 */
package com.galvitro.values

enum class StorageGuidanceType {

    ROOT,
    ROOT_ERROR,
    FIRST_STEP,
    PICTURES_FIRST_SCREEN,
    PICTURES_SECOND_SCREEN,
    PICTURES_ERROR,
    SECOND_STEP,
    MOVIES_FIRST_SCREEN,
    MOVIES_SECOND_SCREEN,
    MOVIES_ERROR,
    DONE

}
