/*
 * Holds the share settings screen's navigation arguments, a persist flag plus an OAuth token and
 * verifier, and converts them to and from a Bundle or a SavedStateHandle. Both directions use the
 * keys "withPersist", "oauth_token" and "oauth_verifier", so the property and key names differ for
 * the two strings. When reading, a missing key falls back to the constructor default. A key that
 * is present but holds null throws IllegalArgumentException.
 */
package com.galvitro.ui.share

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * Defaults match the reader fallbacks: false, and "None" for both strings.
 */
data class ShareSettingsFragmentArgs(
    val withPersist: Boolean = false,
    val oauthToken: String = "None",
    val oauthVerifier: String = "None"
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putBoolean("withPersist", this.withPersist)
        result.putString("oauth_token", this.oauthToken)
        result.putString("oauth_verifier", this.oauthVerifier)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("withPersist", this.withPersist)
        result.set("oauth_token", this.oauthToken)
        result.set("oauth_verifier", this.oauthVerifier)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ShareSettingsFragmentArgs {
            // Sets the class loader on the bundle before it is read.
            bundle.classLoader = ShareSettingsFragmentArgs::class.java.classLoader
            val __withPersist : Boolean
            if (bundle.containsKey("withPersist")) {
                // getBoolean gives false if the stored value is not a Boolean, so a present but
                // mistyped key reads the same as false.
                __withPersist = bundle.getBoolean("withPersist")
            } else {
                __withPersist = false
            }
            val __oauthToken : String?
            if (bundle.containsKey("oauth_token")) {
                __oauthToken = bundle.getString("oauth_token")
                // A key holding null is rejected here rather than replaced by "None". Only an
                // absent key gets the default.
                if (__oauthToken == null) {
                    throw IllegalArgumentException("Argument \"oauth_token\" is marked as non-null but was passed a null value.")
                }
            } else {
                __oauthToken = "None"
            }
            val __oauthVerifier : String?
            if (bundle.containsKey("oauth_verifier")) {
                __oauthVerifier = bundle.getString("oauth_verifier")
                if (__oauthVerifier == null) {
                    throw IllegalArgumentException("Argument \"oauth_verifier\" is marked as non-null but was passed a null value.")
                }
            } else {
                __oauthVerifier = "None"
            }
            return ShareSettingsFragmentArgs(__withPersist, __oauthToken, __oauthVerifier)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ShareSettingsFragmentArgs {
            val __withPersist : Boolean?
            if (savedStateHandle.contains("withPersist")) {
                // The handle's typed getter returns a nullable value, so the Boolean gets the
                // explicit null check that the Bundle path does not need.
                __withPersist = savedStateHandle["withPersist"]
                if (__withPersist == null) {
                    throw IllegalArgumentException("Argument \"withPersist\" of type boolean does not support null values")
                }
            } else {
                __withPersist = false
            }
            val __oauthToken : String?
            if (savedStateHandle.contains("oauth_token")) {
                __oauthToken = savedStateHandle["oauth_token"]
                if (__oauthToken == null) {
                    throw IllegalArgumentException("Argument \"oauth_token\" is marked as non-null but was passed a null value")
                }
            } else {
                __oauthToken = "None"
            }
            val __oauthVerifier : String?
            if (savedStateHandle.contains("oauth_verifier")) {
                __oauthVerifier = savedStateHandle["oauth_verifier"]
                if (__oauthVerifier == null) {
                    throw IllegalArgumentException("Argument \"oauth_verifier\" is marked as non-null but was passed a null value")
                }
            } else {
                __oauthVerifier = "None"
            }
            // For example, a handle holding only "oauth_token" = "abc" yields withPersist false,
            // token "abc" and verifier "None".
            return ShareSettingsFragmentArgs(__withPersist, __oauthToken, __oauthVerifier)
        }
    }
}
