package com.galvitro.spherelibrary.values

/**
 * Screen split layouts; the VR entries mirror the two plain ones.
 */
enum class SplitPattern {
    FullScreen,
    TwoPane,
    VRFullScreen,
    VRTwoPane,
}
