/*
 * Three payload-free conversion states: started, cancelled or completed.
 */
package com.galvitro.common.results

sealed class ConvertStateResult {
    object Start : ConvertStateResult()
    object Cancel : ConvertStateResult()
    object Completed : ConvertStateResult()
}
