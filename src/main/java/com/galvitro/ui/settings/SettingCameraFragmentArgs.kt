/*
 * Holds the two arguments of the camera settings screen and converts them to and from a Bundle or
 * a SavedStateHandle. Every converter uses the keys "title" and "isTransferSetting". The readers
 * throw IllegalArgumentException when a key is missing or title is null. So a round trip through
 * toBundle and then fromBundle gives back an equal object.
 */
package com.galvitro.ui.settings

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class SettingCameraFragmentArgs(
    val title: String,
    val isTransferSetting: Boolean
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("title", this.title)
        result.putBoolean("isTransferSetting", this.isTransferSetting)
        return result
    }

    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("title", this.title)
        result.set("isTransferSetting", this.isTransferSetting)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SettingCameraFragmentArgs {
            bundle.setClassLoader(SettingCameraFragmentArgs::class.java.classLoader)
            val __title : String?
            if (bundle.containsKey("title")) {
                __title = bundle.getString("title")
                if (__title == null) {
                    throw IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"title\" is missing and does not have an android:defaultValue")
            }
            val __isTransferSetting : Boolean
            // Unlike title, the flag needs only a presence check, because getBoolean returns a
            // primitive and cannot report null.
            if (bundle.containsKey("isTransferSetting")) {
                __isTransferSetting = bundle.getBoolean("isTransferSetting")
            } else {
                throw IllegalArgumentException("Required argument \"isTransferSetting\" is missing and does not have an android:defaultValue")
            }
            return SettingCameraFragmentArgs(__title, __isTransferSetting)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): SettingCameraFragmentArgs {
            val __title : String?
            if (savedStateHandle.contains("title")) {
                // The value is read into a nullable local because the handle may store null under
                // a present key, and that case is rejected just below.
                __title = savedStateHandle["title"]
                if (__title == null) {
                    throw IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"title\" is missing and does not have an android:defaultValue")
            }
            val __isTransferSetting : Boolean?
            if (savedStateHandle.contains("isTransferSetting")) {
                // A SavedStateHandle can hold null under this key, unlike a Bundle boolean, so
                // null is checked explicitly. For example, a handle with "isTransferSetting" set
                // to null passes the contains check but fails here.
                __isTransferSetting = savedStateHandle["isTransferSetting"]
                if (__isTransferSetting == null) {
                    throw IllegalArgumentException("Argument \"isTransferSetting\" of type boolean does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"isTransferSetting\" is missing and does not have an android:defaultValue")
            }
            // After the checks above, both locals are smart-cast to non-null for the constructor.
            return SettingCameraFragmentArgs(__title, __isTransferSetting)
        }
    }
}
