/*
 * Outcome of an operation: it succeeded, was cancelled, or failed.
 */
package com.galvitro.converterlibrary.values;

public enum Result {
    SUCCESS,
    CANCELLED,
    ERROR,
}
