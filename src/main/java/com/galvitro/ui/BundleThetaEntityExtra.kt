/*
 * Resolves an intent extra of the host activity as a ThetaEntity. It picks the Intent getter from
 * the declared objectType and yields null when the stored value is absent or of another type.
 */
package com.galvitro.ui

import android.app.Activity
import android.os.Bundle
import android.os.Parcelable
import com.galvitro.db.entity.ThetaEntity
import java.io.Serializable

/** Reads the intent extra for [key] according to [objectType] and returns it if it is a [ThetaEntity]. */
internal class BundleThetaEntityExtra(
    private val activity: Activity,
    private val objectType: Class<*>,
    private val key: String
) : () -> ThetaEntity? {
    override fun invoke(): ThetaEntity? {
        val intent = activity.intent
        val value: Any? = when {
            // Bundle is tested before Parcelable because Bundle implements Parcelable; if the
            // order were swapped, a Bundle type would be read through getParcelableExtra instead.
            Bundle::class.java.isAssignableFrom(objectType) -> intent.getBundleExtra(key)
            CharSequence::class.java.isAssignableFrom(objectType) -> intent.getCharSequenceExtra(key)
            Parcelable::class.java.isAssignableFrom(objectType) -> intent.getParcelableExtra<Parcelable>(key)
            // A String type matches the CharSequence branch above first, since String is both a
            // CharSequence and Serializable, so it is read with getCharSequenceExtra.
            Serializable::class.java.isAssignableFrom(objectType) -> intent.getSerializableExtra(key)
            BooleanArray::class.java.isAssignableFrom(objectType) -> intent.getBooleanArrayExtra(key)
            ByteArray::class.java.isAssignableFrom(objectType) -> intent.getByteArrayExtra(key)
            CharArray::class.java.isAssignableFrom(objectType) -> intent.getCharArrayExtra(key)
            DoubleArray::class.java.isAssignableFrom(objectType) -> intent.getDoubleArrayExtra(key)
            FloatArray::class.java.isAssignableFrom(objectType) -> intent.getFloatArrayExtra(key)
            IntArray::class.java.isAssignableFrom(objectType) -> intent.getIntArrayExtra(key)
            LongArray::class.java.isAssignableFrom(objectType) -> intent.getLongArrayExtra(key)
            ShortArray::class.java.isAssignableFrom(objectType) -> intent.getShortArrayExtra(key)
            else -> throw IllegalArgumentException("Illegal value type $objectType for key \"$key\"")
        }
        // The safe cast turns a missing extra, or any value that is not a ThetaEntity, into null
        // instead of throwing.
        return value as? ThetaEntity
    }
}
