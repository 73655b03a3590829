package com.galvitro.ui

import android.app.Activity
import java.io.Serializable
import com.galvitro.thetalibrary.values.FWFragmentType

/** Reads the intent extra for [key] typed by [typedDefault]; falls back to [defaultValue] unless it is a [FWFragmentType]. */
internal class MainFragmentTypeExtraLookup(
    private val activity: Activity,
    private val defaultValue: Any?,
    private val typedDefault: Any?,
    private val key: String
) : () -> Any? {
    /**
     * Returns the extra if it is an FWFragmentType, otherwise defaultValue.
     */
    override fun invoke(): Any? {
        val intent = activity.intent
        val value: Any? = when (typedDefault) {
            is Boolean -> intent.getBooleanExtra(key, typedDefault)
            is Byte -> intent.getByteExtra(key, typedDefault)
            is Char -> intent.getCharExtra(key, typedDefault)
            is Double -> intent.getDoubleExtra(key, typedDefault)
            is Float -> intent.getFloatExtra(key, typedDefault)
            is Int -> intent.getIntExtra(key, typedDefault)
            is Long -> intent.getLongExtra(key, typedDefault)
            is Short -> intent.getShortExtra(key, typedDefault)
            is CharSequence -> intent.getStringExtra(key)
            is Serializable -> intent.getSerializableExtra(key)
            else -> throw IllegalArgumentException(
                "Illegal value type ${typedDefault!!.javaClass} for key \"$key\""
            )
        }
        return value as? FWFragmentType ?: defaultValue
    }
}
