/*
 * Carries the single required navigation argument licenseFile and converts it to and from a Bundle
 * or a SavedStateHandle under the same key. Both readers reject a missing key or a null value with
 * IllegalArgumentException, so an instance built by them always holds a non-null string.
 */
package com.galvitro.ui.version

import android.os.Bundle

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class AppLicenseFragmentArgs(
    val licenseFile: String
) : NavArgs {
    /**
     * Writes the value under the key both readers expect, so toBundle followed by fromBundle
     * returns an equal instance.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("licenseFile", this.licenseFile)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("licenseFile", this.licenseFile)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): AppLicenseFragmentArgs {
            // Sets the class loader so the bundle can unparcel its contents with this app's
            // classes.
            bundle.classLoader = AppLicenseFragmentArgs::class.java.classLoader
            val __licenseFile : String?
            if (bundle.containsKey("licenseFile")) {
                __licenseFile = bundle.getString("licenseFile")
                if (__licenseFile == null) {
                    throw IllegalArgumentException("Argument \"licenseFile\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"licenseFile\" is missing and does not have an android:defaultValue")
            }
            return AppLicenseFragmentArgs(__licenseFile)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): AppLicenseFragmentArgs {
            val __licenseFile : String?
            if (savedStateHandle.contains("licenseFile")) {
                __licenseFile = savedStateHandle["licenseFile"]
                if (__licenseFile == null) {
                    throw IllegalArgumentException("Argument \"licenseFile\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"licenseFile\" is missing and does not have an android:defaultValue")
            }
            return AppLicenseFragmentArgs(__licenseFile)
        }
    }
}
