/*
 * Pairs each entry with a prefixed property name and looks entries up by that name, returning the
 * NONE entry instead of null, so callers always get an entry back.
 */
package com.galvitro.exiflibrary.values

enum class XmpTags(val value: String) {
    PROJECTION_TYPE("GPano:ProjectionType"),
    USE_PANORAMA_VIEWER("GPano:UsePanoramaViewer"),
    CROPPED_AREA_IMAGE_WIDTH_PIXELS("GPano:CroppedAreaImageWidthPixels"),
    CROPPED_AREA_IMAGE_HEIGHT_PIXELS("GPano:CroppedAreaImageHeightPixels"),
    FULL_PANO_WIDTH_PIXELS("GPano:FullPanoWidthPixels"),
    FULL_PANO_HEIGHT_PIXELS("GPano:FullPanoHeightPixels"),
    CROPPED_AREA_LEFT_PIXELS("GPano:CroppedAreaLeftPixels"),
    CROPPED_AREA_TOP_PIXELS("GPano:CroppedAreaTopPixels"),
    POSE_HEAD_DEGREES("GPano:PoseHeadingDegrees"),
    POSE_ROLL_DEGREES("GPano:PoseRollDegrees"),
    POSE_PITCH_DEGREES("GPano:PosePitchDegrees"),
    INITIAL_HEAD_DEGREES("GPano:InitialViewHeadingDegrees"),
    INITIAL_ROLL_DEGREES("GPano:InitialViewRollDegrees"),
    INITIAL_PITCH_DEGREES("GPano:InitialViewPitchDegrees"),
    INITIAL_HORIZONTAL_FOV_DEGREES("GPano:InitialHorizontalFOVDegrees"),
    INITIAL_CAMERA_DOLLY("GPano:InitialCameraDolly"),
    /**
     * getFromValue returns this entry for any name that matches no other entry.
     */
    NONE("");

    companion object {
        /**
         * Matching is exact, case-sensitive String equality; entries are checked in declaration
         * order and the first match wins.
         */
        fun getFromValue(value: String): XmpTags {
            for (tags in XmpTags.values()) {
                if (tags.value == value) {
                    return tags
                }
            }
            return NONE
        }
    }
}
