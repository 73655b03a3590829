/*
 * Sealed outcome: Success, or Error carrying a ResponseCode that may be null.
 */
package com.galvitro.common.results

import com.galvitro.ptpiplibrary.values.ResponseCode

sealed class PtpipResult {
    object Success: PtpipResult()
    data class Error(
        val responseCode: ResponseCode?
    ): PtpipResult()
}
