/*
 * Normal and VR variants of the full-screen and two-pane layouts.
 */
package com.galvitro.sphere;

/**
 * 表示画面の分割パターン
 */
public enum SplitPattern {
    FullScreen,
    TwoPane,
    VRFullScreen,
    VRTwoPane,
}
