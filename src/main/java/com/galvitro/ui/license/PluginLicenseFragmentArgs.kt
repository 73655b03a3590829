/*
 * Carries a non-null title and a PluginsObject between navigation destinations, converting them to
 * and from a Bundle or a SavedStateHandle under the keys "title" and "pluginsObject". The writing
 * methods store both values and the reading methods look them up under the same keys, so the keys
 * must stay in step across all four methods. Reading requires both keys to be present with
 * non-null values, otherwise an IllegalArgumentException is thrown. PluginsObject is stored as
 * Parcelable if it implements that interface, else as Serializable, and if it is neither, every
 * conversion throws UnsupportedOperationException.
 */
package com.galvitro.ui.license

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.galvitro.thetalibrary.objects.PluginsObject
import java.io.Serializable

data class PluginLicenseFragmentArgs(
    val title: String,
    val pluginsObject: PluginsObject
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("title", this.title)
        // The check is made on the class at runtime, and Parcelable wins when PluginsObject
        // implements both interfaces.
        if (Parcelable::class.java.isAssignableFrom(PluginsObject::class.java)) {
            result.putParcelable("pluginsObject", this.pluginsObject as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(PluginsObject::class.java)) {
            result.putSerializable("pluginsObject", this.pluginsObject as Serializable)
        } else {
            throw UnsupportedOperationException(PluginsObject::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    /**
     * Mirrors toBundle, with the same keys and the same Parcelable-before-Serializable order.
     */
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result["title"] = this.title
        if (Parcelable::class.java.isAssignableFrom(PluginsObject::class.java)) {
            result["pluginsObject"] = this.pluginsObject as Parcelable
        } else if (Serializable::class.java.isAssignableFrom(PluginsObject::class.java)) {
            result["pluginsObject"] = this.pluginsObject as Serializable
        } else {
            throw UnsupportedOperationException(PluginsObject::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PluginLicenseFragmentArgs {
            // The class loader is set before reading so that a Parcelable PluginsObject can be
            // rebuilt from this app's classes; without it, unmarshalling may fail to find the
            // class.
            bundle.classLoader = PluginLicenseFragmentArgs::class.java.classLoader
            val __title : String?
            if (bundle.containsKey("title")) {
                __title = bundle.getString("title")
                if (__title == null) {
                    throw IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"title\" is missing and does not have an android:defaultValue")
            }
            val __pluginsObject : PluginsObject?
            if (bundle.containsKey("pluginsObject")) {
                if (!Parcelable::class.java.isAssignableFrom(PluginsObject::class.java) &&
                    !Serializable::class.java.isAssignableFrom(PluginsObject::class.java)) {
                    throw UnsupportedOperationException(PluginsObject::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
                // The stored value is cast back to PluginsObject; a non-null value of another type
                // under this key fails this cast with ClassCastException rather than
                // IllegalArgumentException.
                __pluginsObject = bundle.get("pluginsObject") as PluginsObject?
                if (__pluginsObject == null) {
                    throw IllegalArgumentException("Argument \"pluginsObject\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"pluginsObject\" is missing and does not have an android:defaultValue")
            }
            // Reaching this line means both values passed every check, so the constructor receives
            // non-null arguments.
            return PluginLicenseFragmentArgs(__title, __pluginsObject)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): PluginLicenseFragmentArgs {
            // Applies the same presence and null checks as fromBundle, without the class loader
            // step.
            val __title : String?
            if (savedStateHandle.contains("title")) {
                __title = savedStateHandle["title"]
                if (__title == null) {
                    throw IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"title\" is missing and does not have an android:defaultValue")
            }
            val __pluginsObject : PluginsObject?
            if (savedStateHandle.contains("pluginsObject")) {
                if (!Parcelable::class.java.isAssignableFrom(PluginsObject::class.java) &&
                    !Serializable::class.java.isAssignableFrom(PluginsObject::class.java)) {
                    throw UnsupportedOperationException(PluginsObject::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
                __pluginsObject = savedStateHandle["pluginsObject"]
                if (__pluginsObject == null) {
                    throw IllegalArgumentException("Argument \"pluginsObject\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"pluginsObject\" is missing and does not have an android:defaultValue")
            }
            return PluginLicenseFragmentArgs(__title, __pluginsObject)
        }
    }
}
