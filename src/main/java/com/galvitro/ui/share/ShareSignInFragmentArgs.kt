/*
 * Passes one required String argument, "textName", to a navigation destination, converting it to
 * and from a Bundle or a SavedStateHandle. The two writers store it under the same key that
 * fromBundle and fromSavedStateHandle read, so that key string must stay the same in all four
 * methods. Both readers throw IllegalArgumentException when the key is absent or holds null, so
 * every instance they build has a non-null textName.
 */
package com.galvitro.ui.share

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import kotlin.jvm.JvmStatic

data class ShareSignInFragmentArgs(
    val textName: String
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("textName", this.textName)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("textName", this.textName)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ShareSignInFragmentArgs {
            bundle.classLoader = ShareSignInFragmentArgs::class.java.classLoader
            val __textName : String?
            if (bundle.containsKey("textName")) {
                __textName = bundle.getString("textName")
                // A key that is present but maps to null fails with its own message, apart from
                // the missing-key case below.
                if (__textName == null) {
                    throw IllegalArgumentException("Argument \"textName\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"textName\" is missing and does not have an android:defaultValue")
            }
            return ShareSignInFragmentArgs(__textName)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                ShareSignInFragmentArgs {
            val __textName : String?
            if (savedStateHandle.contains("textName")) {
                __textName = savedStateHandle.get<String?>("textName")
                if (__textName == null) {
                    throw IllegalArgumentException("Argument \"textName\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"textName\" is missing and does not have an android:defaultValue")
            }
            return ShareSignInFragmentArgs(__textName)
        }
    }
}
