/*
 * Reads a ViewMode argument from the fragment on each invocation, choosing the Intent extra getter
 * from the supplied class. The arguments bundle is copied into a new Intent so typed getters
 * apply. Branches are tested in order, and the value found is cast to ViewMode.
 */
package com.galvitro.ui.fullscreen

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment
import com.galvitro.values.ViewMode
import java.io.Serializable

class ViewModeBundleExtra(
    private val fragment: Fragment,
    private val objectType: Class<*>,
    private val key: String
) : () -> ViewMode {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): ViewMode {
        // Nothing is cached, so each call sees the current arguments. If arguments are null the
        // Intent holds no extras, every getter yields null, and the cast to non-null ViewMode
        // throws.
        val bundle = Intent().replaceExtras(fragment.arguments)
        return when {
            // Order decides ties: a String key type stops at CharSequence before reaching
            // Serializable, and a Parcelable that is also Serializable is read as Parcelable.
            Bundle::class.java.isAssignableFrom(objectType) ->
                bundle.getBundleExtra(key) as ViewMode

            CharSequence::class.java.isAssignableFrom(objectType) ->
                bundle.getCharSequenceExtra(key) as ViewMode

            Parcelable::class.java.isAssignableFrom(objectType) ->
                bundle.getParcelableExtra<Parcelable>(key) as ViewMode

            Serializable::class.java.isAssignableFrom(objectType) ->
                bundle.getSerializableExtra(key) as ViewMode

            BooleanArray::class.java.isAssignableFrom(objectType) ->
                bundle.getBooleanArrayExtra(key) as ViewMode

            ByteArray::class.java.isAssignableFrom(objectType) ->
                bundle.getByteArrayExtra(key) as ViewMode

            CharArray::class.java.isAssignableFrom(objectType) ->
                bundle.getCharArrayExtra(key) as ViewMode

            DoubleArray::class.java.isAssignableFrom(objectType) ->
                bundle.getDoubleArrayExtra(key) as ViewMode

            FloatArray::class.java.isAssignableFrom(objectType) ->
                bundle.getFloatArrayExtra(key) as ViewMode

            IntArray::class.java.isAssignableFrom(objectType) ->
                bundle.getIntArrayExtra(key) as ViewMode

            LongArray::class.java.isAssignableFrom(objectType) ->
                bundle.getLongArrayExtra(key) as ViewMode

            ShortArray::class.java.isAssignableFrom(objectType) ->
                bundle.getShortArrayExtra(key) as ViewMode

            else -> throw IllegalArgumentException("Illegal value type $objectType for key \"$key\"")
        }
    }
}
