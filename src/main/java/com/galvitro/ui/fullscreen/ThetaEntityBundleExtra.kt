/*
 * Reads a ThetaEntity argument from the fragment each time it is invoked, choosing the typed
 * Intent getter from the declared object class. The fragment's arguments are copied into a fresh
 * Intent so its typed extra getters can be used. The class is then tested against the branches
 * from top to bottom, and the value found is cast to ThetaEntity.
 */
package com.galvitro.ui.fullscreen

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment
import com.galvitro.db.entity.ThetaEntity
import java.io.Serializable

class ThetaEntityBundleExtra(
    private val fragment: Fragment,
    private val objectType: Class<*>,
    private val key: String
) : () -> ThetaEntity {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): ThetaEntity {
        // Arguments are read on every call, not cached. Null arguments leave the Intent with no
        // extras, so the getter returns null and the cast to the non-null ThetaEntity throws.
        val bundle = Intent().replaceExtras(fragment.arguments)
        return when {
            // The first matching branch wins. String is both CharSequence and Serializable, so it
            // is read by getCharSequenceExtra. A class that is both Parcelable and Serializable
            // takes the Parcelable branch.
            Bundle::class.java.isAssignableFrom(objectType) ->
                bundle.getBundleExtra(key) as ThetaEntity

            CharSequence::class.java.isAssignableFrom(objectType) ->
                bundle.getCharSequenceExtra(key) as ThetaEntity

            Parcelable::class.java.isAssignableFrom(objectType) ->
                bundle.getParcelableExtra<Parcelable>(key) as ThetaEntity

            Serializable::class.java.isAssignableFrom(objectType) ->
                bundle.getSerializableExtra(key) as ThetaEntity

            BooleanArray::class.java.isAssignableFrom(objectType) ->
                bundle.getBooleanArrayExtra(key) as ThetaEntity

            ByteArray::class.java.isAssignableFrom(objectType) ->
                bundle.getByteArrayExtra(key) as ThetaEntity

            CharArray::class.java.isAssignableFrom(objectType) ->
                bundle.getCharArrayExtra(key) as ThetaEntity

            DoubleArray::class.java.isAssignableFrom(objectType) ->
                bundle.getDoubleArrayExtra(key) as ThetaEntity

            FloatArray::class.java.isAssignableFrom(objectType) ->
                bundle.getFloatArrayExtra(key) as ThetaEntity

            IntArray::class.java.isAssignableFrom(objectType) ->
                bundle.getIntArrayExtra(key) as ThetaEntity

            LongArray::class.java.isAssignableFrom(objectType) ->
                bundle.getLongArrayExtra(key) as ThetaEntity

            ShortArray::class.java.isAssignableFrom(objectType) ->
                bundle.getShortArrayExtra(key) as ThetaEntity

            else -> throw IllegalArgumentException("Illegal value type $objectType for key \"$key\"")
        }
    }
}
