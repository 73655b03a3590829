/*
 * Collects the file names in the "license" asset folder and publishes them as a list through
 * licenseLiveData. When LocationUtil.isChina() is true, three specific license files are dropped.
 */
package com.galvitro.ui.version

import android.content.res.AssetManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.galvitro.thetalibrary.utils.LocationUtil
import java.io.File
import javax.inject.Inject

class VersionViewModel @Inject constructor(
    private var assetManager: AssetManager,
) : ViewModel() {

    val licenseLiveData = MutableLiveData<List<File>>()

    fun getLicense() {
        val listLicense = mutableListOf<File>()
        // The !! throws if the asset manager returns null for the folder.
        val list = assetManager.list(LICENSE)!!
        // map is used only for its side effect; its result is discarded and listLicense holds the
        // output.
        list.map {
            if (LocationUtil.isChina()) {
                if (it != FACEBOOK_SDK_FOR_ANDROID && it != TWITTER4J && it != TWITTER_TEXT) {
                    listLicense.add(File(it))
                }
            } else {
                // Each File wraps only the bare asset name, not a path inside the folder.
                listLicense.add(File(it))
            }
        }
        // postValue delivers on the main thread, so getLicense may be called from any thread.
        licenseLiveData.postValue(listLicense)
    }

    companion object {
        private const val LICENSE = "license"
        private const val TWITTER_TEXT = "twitter-text.txt"
        private const val FACEBOOK_SDK_FOR_ANDROID = "Facebook_SDK_for Android.txt"
        private const val TWITTER4J = "Twitter4J.txt"
    }
}
