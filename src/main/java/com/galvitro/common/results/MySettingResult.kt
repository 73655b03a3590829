/*
 * Settings operation results: get with a success flag, set, delete, or a generic error.
 */
package com.galvitro.common.results

sealed class MySettingResult {
    data class Get(val isSuccess: Boolean) : MySettingResult()
    object Set : MySettingResult()
    object Delete : MySettingResult()
    object Error : MySettingResult()
}
