/*
 * Names the states of sharing a sphere image: shown, in progress, and three outcomes.
 */
package com.galvitro.sphere;

public enum ShareStatus {
    ShowSphere,
    Sharing,
    Success,
    Failure,
    Cancel,
}
