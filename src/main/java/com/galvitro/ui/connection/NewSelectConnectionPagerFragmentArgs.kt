/*
 * Holds the pager's single navigation argument, `ssid`, which defaults to an empty string. It
 * converts that argument to and from a `Bundle` or a `SavedStateHandle`. Both readers treat a
 * missing key as the default and a key present with a null value as an error.
 */
package com.galvitro.ui.connection

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import kotlin.jvm.JvmStatic

@Suppress("UNCHECKED_CAST")
data class NewSelectConnectionPagerFragmentArgs(
    val ssid: String = ""
) : NavArgs {
    @Suppress("DEPRECATION")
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
        @Suppress("DEPRECATION")
        fun fromBundle(bundle: Bundle): NewSelectConnectionPagerFragmentArgs {
            // Sets the class loader on the bundle before any value is read from it.
            bundle.classLoader = NewSelectConnectionPagerFragmentArgs::class.java.classLoader
            val __ssid : String?
            if (bundle.containsKey("ssid")) {
                __ssid = bundle.getString("ssid")
                if (__ssid == null) {
                    throw IllegalArgumentException("Argument \"ssid\" is marked as non-null but was passed a null value.")
                }
            } else {
                __ssid = ""
            }
            return NewSelectConnectionPagerFragmentArgs(__ssid)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): NewSelectConnectionPagerFragmentArgs {
            // Mirrors `fromBundle` for a `SavedStateHandle`, with the same default-versus-null
            // rule.
            val __ssid : String?
            if (savedStateHandle.contains("ssid")) {
                __ssid = savedStateHandle["ssid"]
                if (__ssid == null) {
                    throw IllegalArgumentException("Argument \"ssid\" is marked as non-null but was passed a null value")
                }
            } else {
                __ssid = ""
            }
            return NewSelectConnectionPagerFragmentArgs(__ssid)
        }
    }
}
