/*
 * Builds the navigation actions that leave the firmware info screen. Callers use the companion
 * factory functions, which wrap their arguments in private data classes implementing
 * NavDirections. Each class pairs a fixed action id with a Bundle built from its fields, and the
 * destination must read the same string keys back.
 */
package com.galvitro.ui.firmware

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.galvitro.R
import com.galvitro.thetalibrary.values.FirmwareUpState
import java.io.Serializable

class FirmwareInfoFragmentDirections private constructor() {
    private data class ActionFirmwareInfoFragmentToWebFragment(
        val url: String,
        val title: String
    ) : NavDirections {
        override val actionId: Int = R.id.action_firmwareInfoFragment_to_webFragment

        /**
         * A new Bundle is built on every read, so each navigation gets its own copy of "url" and
         * "title".
         */
        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("url", this.url)
                result.putString("title", this.title)
                return result
            }
    }

    private data class ActionFirmwareInfoFragmentToFirmwareDownloadFragment(
        val state: FirmwareUpState,
        val savedFileName: String? = null
    ) : NavDirections {
        override val actionId: Int = R.id.action_firmwareInfoFragment_to_firmwareDownloadFragment

        /**
         * The type checks below run at runtime, so an unsupported FirmwareUpState only fails when
         * arguments is read, not when the directions object is built.
         */
        @Suppress("CAST_NEVER_SUCCEEDS")
        override val arguments: Bundle
            get() {
                val result = Bundle()
                // A null savedFileName is still written, so the key is always present in the
                // Bundle and holds null.
                result.putString("savedFileName", this.savedFileName)
                // Parcelable is checked before Serializable, so a type that implements both is
                // stored with putParcelable.
                if (Parcelable::class.java.isAssignableFrom(FirmwareUpState::class.java)) {
                    result.putParcelable("state", this.state as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(FirmwareUpState::class.java)) {
                    result.putSerializable("state", this.state as Serializable)
                } else {
                    // This message is only thrown when FirmwareUpState is neither Parcelable nor
                    // Serializable.
                    throw UnsupportedOperationException(FirmwareUpState::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                return result
            }
    }

    companion object {
        public fun actionFirmwareInfoFragmentToWebFragment(url: String, title: String): NavDirections =
                ActionFirmwareInfoFragmentToWebFragment(url, title)

        public fun
                /**
                 * savedFileName defaults to null, so callers that only have a state can pass it
                 * alone.
                 */
                actionFirmwareInfoFragmentToFirmwareDownloadFragment(state: FirmwareUpState,
                savedFileName: String? = null): NavDirections =
                ActionFirmwareInfoFragmentToFirmwareDownloadFragment(state, savedFileName)
    }
}
