/*
 * MediaStore operation result: success, failure, or an IntentSender returned to the caller.
 */
package com.galvitro.common.results

sealed class MediaStoreResult {
    data class IntentSender(val intentSender: android.content.IntentSender): MediaStoreResult()
    object Success: MediaStoreResult()
    object Fail: MediaStoreResult()
}
