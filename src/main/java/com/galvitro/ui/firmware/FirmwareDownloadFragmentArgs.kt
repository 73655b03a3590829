/*
 * Packs and unpacks the navigation arguments for FirmwareDownloadFragment: a required
 * FirmwareUpState and an optional saved file name. toBundle and toSavedStateHandle write them
 * under the keys "state" and "savedFileName", and fromBundle and fromSavedStateHandle read those
 * same keys back, so the key strings must stay identical across all four methods. The state is
 * stored as Parcelable or Serializable, chosen by a run-time check on the FirmwareUpState class.
 * An enum passes the Serializable check, since Java enums implement Serializable. On reading, a
 * missing or null state throws IllegalArgumentException, while an absent savedFileName becomes
 * null.
 */
package com.galvitro.ui.firmware

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.galvitro.thetalibrary.values.FirmwareUpState
import java.io.Serializable

/**
 * Args for [FirmwareDownloadFragment]
 */
data class FirmwareDownloadFragmentArgs(
    val state: FirmwareUpState,
    val savedFileName: String? = null
) :
    NavArgs {
    /**
     * A null savedFileName is still written under its key, so fromBundle finds the key and reads
     * null back.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("savedFileName", this.savedFileName)
        // Parcelable is tested first, so a type that implements both interfaces is stored as
        // Parcelable.
        if (Parcelable::class.java.isAssignableFrom(FirmwareUpState::class.java)) {
            result.putParcelable("state", this.state as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(FirmwareUpState::class.java)) {
            result.putSerializable("state", this.state as Serializable)
        } else {
            throw UnsupportedOperationException(
                "${FirmwareUpState::class.java.name} must implement Parcelable or Serializable or must be an Enum."
            )
        }

        return result
    }

    /**
     * Uses the same keys and the same Parcelable-then-Serializable order as toBundle, so
     * fromSavedStateHandle can read the result back.
     */
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result["savedFileName"] = this.savedFileName
        if (Parcelable::class.java.isAssignableFrom(FirmwareUpState::class.java)) {
            result["state"] = this.state as Parcelable
        } else if (Serializable::class.java.isAssignableFrom(FirmwareUpState::class.java)) {
            result["state"] = this.state as Serializable
        } else {
            throw UnsupportedOperationException(
                "${FirmwareUpState::class.java.name} must implement Parcelable or Serializable or must be an Enum."
            )
        }

        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): FirmwareDownloadFragmentArgs {
            // The class loader is set before any read so that a Parcelable state class can be
            // unmarshalled with the app's loader.
            bundle.classLoader = FirmwareDownloadFragmentArgs::class.java.classLoader
            val savedFileName: String? = if (bundle.containsKey("savedFileName")) {
                bundle.getString("savedFileName")
            } else {
                null
            }
            val state: FirmwareUpState?
            if (bundle.containsKey("state")) {
                // This type check runs only when the key is present, so a missing key reaches the
                // IllegalArgumentException below instead.
                if (!Parcelable::class.java.isAssignableFrom(FirmwareUpState::class.java) &&
                    !Serializable::class.java.isAssignableFrom(
                        FirmwareUpState::class.java
                    )
                ) {
                    throw UnsupportedOperationException(
                        "${FirmwareUpState::class.java.name} must implement Parcelable or Serializable or must be an Enum."
                    )
                }

                // The cast is to the nullable type, so a stored null passes the cast and is
                // rejected by the explicit check that follows.
                state = bundle.get("state") as FirmwareUpState?
                if (state == null) {
                    throw IllegalArgumentException(
                        "Argument \"state\" is marked as non-null but was passed a null value."
                    )
                }
            } else {
                throw IllegalArgumentException(
                    "Required argument \"state\" is missing and does not have an android:defaultValue"
                )
            }
            return FirmwareDownloadFragmentArgs(
                state,
                savedFileName
            )
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): FirmwareDownloadFragmentArgs {
            // A key that is present but holds null and a key that is absent both give null here.
            val savedFileName: String? = if (savedStateHandle.contains("savedFileName")) {
                savedStateHandle["savedFileName"]
            } else {
                null
            }
            val state: FirmwareUpState?
            if (savedStateHandle.contains("state")) {
                if (!Parcelable::class.java.isAssignableFrom(FirmwareUpState::class.java) &&
                    !Serializable::class.java.isAssignableFrom(FirmwareUpState::class.java)
                ) {
                    throw UnsupportedOperationException(
                        "${FirmwareUpState::class.java.name} must implement Parcelable or Serializable or must be an Enum."
                    )
                }

                // The value is cast to the nullable type for the same reason as in fromBundle, so
                // a stored null is reported as a missing non-null argument.
                state = savedStateHandle["state"] as FirmwareUpState?
                if (state == null) {
                    throw IllegalArgumentException(
                        "Argument \"state\" is marked as non-null but was passed a null value"
                    )
                }
            } else {
                throw IllegalArgumentException(
                    "Required argument \"state\" is missing and does not have an android:defaultValue"
                )
            }
            return FirmwareDownloadFragmentArgs(
                state,
                savedFileName
            )
        }
    }
}
