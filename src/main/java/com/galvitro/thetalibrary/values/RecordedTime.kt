/*
 * Wraps a single integer recorded time value in a data class.
 */
package com.galvitro.thetalibrary.values

data class RecordedTime(val value: Int)
