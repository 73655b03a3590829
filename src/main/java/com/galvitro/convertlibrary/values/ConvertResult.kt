/*
 * Three possible outcomes of a conversion: success, cancelled, or error.
 */
package com.galvitro.convertlibrary.values

enum class ConvertResult {
    SUCCESS,
    CANCELLED,
    ERROR
}
