/*
 * Produces a required CameraAlbumType from a fragment's arguments. The arguments are wrapped in an
 * Intent, objectType selects the typed getter, and the result is force-cast, so a missing or
 * mismatched extra throws an exception rather than yielding null.
 */
package com.galvitro.ui.main.camera

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment
import com.galvitro.values.CameraAlbumType
import java.io.Serializable

// Reads a required CameraAlbumType extra from the fragment's bundler.
class CameraThumbnailFragmentNonNullBundle(
    private val thisFragmentNonNullTypedBundler: Fragment,
    private val objectType: Class<*>,
    private val key: String
) : (() -> CameraAlbumType) {
  /**
   * The arguments are read again on every call, so a later change to them is seen on the next
   * invocation.
   */
  override fun invoke(): CameraAlbumType {
    val intent: Intent = Intent().replaceExtras(thisFragmentNonNullTypedBundler.arguments)
    // Branches are tested top to bottom, and the first type objectType is assignable to wins.
    // Order matters because Bundle is itself Parcelable and must be matched before the Parcelable
    // branch.
    return when {
        Bundle::class.java.isAssignableFrom(objectType) ->
            intent.getBundleExtra(key) as CameraAlbumType
        CharSequence::class.java.isAssignableFrom(objectType) ->
            intent.getCharSequenceExtra(key) as CameraAlbumType
        // Parcelable comes before Serializable, so a class implementing both is read as a parcel.
        Parcelable::class.java.isAssignableFrom(objectType) ->
            intent.getParcelableExtra<Parcelable>(key) as CameraAlbumType
        Serializable::class.java.isAssignableFrom(objectType) ->
            intent.getSerializableExtra(key) as CameraAlbumType
        BooleanArray::class.java.isAssignableFrom(objectType) ->
            intent.getBooleanArrayExtra(key) as CameraAlbumType
        ByteArray::class.java.isAssignableFrom(objectType) ->
            intent.getByteArrayExtra(key) as CameraAlbumType
        CharArray::class.java.isAssignableFrom(objectType) ->
            intent.getCharArrayExtra(key) as CameraAlbumType
        DoubleArray::class.java.isAssignableFrom(objectType) ->
            intent.getDoubleArrayExtra(key) as CameraAlbumType
        FloatArray::class.java.isAssignableFrom(objectType) ->
            intent.getFloatArrayExtra(key) as CameraAlbumType
        IntArray::class.java.isAssignableFrom(objectType) ->
            intent.getIntArrayExtra(key) as CameraAlbumType
        LongArray::class.java.isAssignableFrom(objectType) ->
            intent.getLongArrayExtra(key) as CameraAlbumType
        ShortArray::class.java.isAssignableFrom(objectType) ->
            intent.getShortArrayExtra(key) as CameraAlbumType
        else -> throw IllegalArgumentException("Illegal value type $objectType for key \"$key\"")
      }
  }
}
