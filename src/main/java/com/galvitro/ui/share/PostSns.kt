/*
 * Shares a created post to each social network the caller selected, in the order Twitter, Weibo,
 * then WeChat, and reports the outcome through LiveData. Twitter and Weibo posts are built from
 * the post's note and sphere URI and sent through the share repository. A non-null return from the
 * repository means failure and is wrapped in a Failed event. WeChat instead opens a dialog for the
 * user, and only when the repository's WeChat list is non-empty. After all selected targets are
 * handled, a Success event carrying the post response is posted.
 */
package com.galvitro.ui.share

import androidx.fragment.app.FragmentManager
import com.galvitro.common.event.Event
import com.galvitro.common.results.PostResult
import com.galvitro.thetalibrary.http.response.CreatePostResponse
import com.galvitro.ui.dialog.WechatDialog
import java.io.File

internal suspend fun ShareViewModel.postSns(
    isPostTwitter: Boolean,
    postResponse: CreatePostResponse,
    isPostWeibo: Boolean,
    shareFile: File,
    isPostWechat: Boolean,
    fragment: FragmentManager
) {
    if (isPostTwitter) {
        val note = createNote(postResponse.note)
        val tweetNote = makeTweetNote(note, postResponse.sphereUri)
        val result = shareRepository.postSnsTwitter(tweetNote)
        // Failures go to postSnsResultLiveData while successes go to shareResultLiveData, so
        // observers of each LiveData see different events.
        if (result != null) {
            postSnsResultLiveData.postValue(Event(PostResult.Failed(result)))
            firebaseRepository.trackShareImageToTwitterFail()
        } else {
            shareResultLiveData.postValue(Event(PostResult.Progress(1)))
            firebaseRepository.trackShareImageToTwitterSuccess()
        }
    }
    if (isPostWeibo) {
        val note = createNote(postResponse.note)
        val weiboNote = makeWeiboNote(note, postResponse.sphereUri)
        val result = shareRepository.postSnsWeibo(weiboNote, shareFile)
        if (result != null) {
            postSnsResultLiveData.postValue(Event(PostResult.Failed(result)))
        } else {
            shareResultLiveData.postValue(Event(PostResult.Progress(1)))
        }
    }
    if (isPostWechat) {
        val note = createNote(postResponse.note)
        val wechatList = shareRepository.wechatList
        if (wechatList.isNotEmpty()) {
            WechatDialog.newInstance(
                wechatList,
                note,
                postResponse.sphereUri,
                shareFile.absolutePath
            ).show(fragment)
        }
    }
    postSnsResultLiveData.postValue(Event(PostResult.Success(postResponse)))
}
