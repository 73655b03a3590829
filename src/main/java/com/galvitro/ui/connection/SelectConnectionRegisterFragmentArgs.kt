/*
 * Typed holder for the register screen's single required argument, ssid. It converts that argument
 * to and from a Bundle or a SavedStateHandle. Both readers throw IllegalArgumentException when the
 * key is missing or its value is null, so an instance built by them always holds a non-null ssid.
 */
package com.galvitro.ui.connection

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class SelectConnectionRegisterFragmentArgs(
    val ssid: String
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("ssid", this.ssid)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("ssid", this.ssid)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SelectConnectionRegisterFragmentArgs {
            // Sets the class loader before any read, so that values in the bundle are unparcelled
            // with this class's loader.
            bundle.classLoader = SelectConnectionRegisterFragmentArgs::class.java.classLoader
            val __ssid : String?
            if (bundle.containsKey("ssid")) {
                __ssid = bundle.getString("ssid")
                if (__ssid == null) {
                    throw IllegalArgumentException("Argument \"ssid\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"ssid\" is missing and does not have an android:defaultValue")
            }
            return SelectConnectionRegisterFragmentArgs(__ssid)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                SelectConnectionRegisterFragmentArgs {
            val __ssid : String?
            if (savedStateHandle.contains("ssid")) {
                // Uses the same rules as fromBundle: a stored null and a missing key each throw.
                __ssid = savedStateHandle["ssid"]
                if (__ssid == null) {
                    throw IllegalArgumentException("Argument \"ssid\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"ssid\" is missing and does not have an android:defaultValue")
            }
            return SelectConnectionRegisterFragmentArgs(__ssid)
        }
    }
}
