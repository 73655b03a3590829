/*
 * Resolves an Int argument for a fragment. The fragment's arguments are wrapped in an Intent, read
 * with the getter matching the inline default's type, and any non-Int result falls back to the
 * nullable default.
 */
package com.galvitro.ui.main.camera

import android.content.Intent
import androidx.fragment.app.Fragment

// Reads an optional Int extra from the fragment's bundler, falling back to defaultValue.
class CameraThumbnailFragmentBundleValue(
    private val thisFragmentVariableBundler: Fragment,
    private val defaultValue: Any?,
    private val defaultValueInlined: Any,
    private val key: String,
) : (() -> Any?) {
  override fun invoke(): Any? {
    val intent: Intent = Intent().replaceExtras(thisFragmentVariableBundler.arguments)
    // The runtime type of defaultValueInlined picks the getter. For an Int, a missing key returns
    // that inline value itself, not defaultValue; for example, an absent key with 0 gives 0.
    val valueInlined =
        when (defaultValueInlined) {
          is Boolean -> intent.getBooleanExtra(key, defaultValueInlined)
          is Byte -> intent.getByteExtra(key, defaultValueInlined)
          is Char -> intent.getCharExtra(key, defaultValueInlined)
          is Double -> intent.getDoubleExtra(key, defaultValueInlined)
          is Float -> intent.getFloatExtra(key, defaultValueInlined)
          is Int -> intent.getIntExtra(key, defaultValueInlined)
          is Long -> intent.getLongExtra(key, defaultValueInlined)
          is Short -> intent.getShortExtra(key, defaultValueInlined)
          is CharSequence -> intent.getStringExtra(key)
          else ->
          throw IllegalArgumentException(
            "Illegal value type ${defaultValueInlined.javaClass} for key \"$key\"")
        } as? Int

    // This is null when the value read is not an Int, such as a String or Boolean, so defaultValue
    // is returned instead.
    return valueInlined ?: defaultValue
  }
}
