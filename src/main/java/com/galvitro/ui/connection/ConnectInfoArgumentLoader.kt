/*
 * Reads the ConnectInfo passed in the fragment's arguments by copying those arguments into a blank
 * Intent and calling the Intent getter that fits objectType. The branches are checked in order and
 * the first assignable type wins, so Bundle, which is itself Parcelable, must stay above the
 * Parcelable check. Whatever the getter returns is cast to ConnectInfo.
 */
package com.galvitro.ui.connection

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment
import com.galvitro.thetalibrary.objects.ConnectInfo
import java.io.Serializable

class ConnectInfoArgumentLoader(
    private val fragment: Fragment,
    private val objectType: Class<*>,
    private val key: String
) : () -> ConnectInfo {
    override fun invoke(): ConnectInfo {
        // replaceExtras with null arguments erases all extras, so every getter below then returns
        // null.
        val intent = Intent().replaceExtras(fragment.arguments)
        // A type that matches no branch throws IllegalArgumentException. A missing key yields
        // null, and the non-null cast then throws instead of returning.
        return when {
            Bundle::class.java.isAssignableFrom(objectType) -> intent.getBundleExtra(key)
            CharSequence::class.java.isAssignableFrom(objectType) -> intent.getCharSequenceExtra(key)
            Parcelable::class.java.isAssignableFrom(objectType) -> intent.getParcelableExtra<Parcelable>(key)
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
        } as ConnectInfo
    }
}
