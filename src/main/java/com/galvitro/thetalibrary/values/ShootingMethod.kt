/*
 * Maps each shooting method between three forms: the string sent to the camera, a display string
 * resource and a one-byte BLE code. getFromValue and getFromBle look an entry up by camera string
 * or BLE byte, scanning in declaration order and returning null when nothing matches. getEntries
 * and getEntryValues build the display labels and the camera strings with the same ThetaObject
 * capability checks and preset flag, so the item at each index of one array pairs with the same
 * index of the other. A change to a filter in one of them must be repeated in the other, or labels
 * and values go out of step.
 */
package com.galvitro.thetalibrary.values

import android.content.Context
import com.galvitro.thetalibrary.R
import com.galvitro.thetalibrary.ThetaObject

/**
 * Shooting method
 */
enum class ShootingMethod(
        /**
         * String to be communicated to camera
         */
        val value: String,

        /**
         * Resource ID of character string
         */
        val stringId: Int,

        /**
         * Value used over BLE
         */
        val ble: Byte
) {
    NORMAL("normal", R.string.text_capture_method_normal, 0x00),
    /**
     * CONTINUOUS, TIME_SHIFT and ANIMATION_PHOTO all carry BLE code 99, so a reverse lookup of 99
     * cannot tell them apart.
     */
    CONTINUOUS("continuous", R.string.text_capture_method_continuous, 99),
    TIME_SHIFT("timeShift", R.string.text_capture_method_timeshift, 99),
    INTERVAL("interval", R.string.text_capture_method_interval, 0x01),
    COMPOSITE("composite", R.string.text_capture_method_composite, 0x03),
    AE_BRACKET("burst", R.string.text_capture_method_ae_bracket, 0x06),
    BRACKET("bracket", R.string.text_capture_method_bracket, 0x02),
    ANIMATION_PHOTO("animationPhoto", R.string.text_capture_method_animation, 99),
    /**
     * MOVE_INTERVAL and FIXED_INTERVAL have stringId -1 and fall into the empty else branch of
     * both list builders, so getString is never called with -1. They can still be found by
     * getFromValue or getFromBle.
     */
    MOVE_INTERVAL("moveInterval", -1, 0x04),
    FIXED_INTERVAL("fixedInterval", -1, 0x05);

    companion object {
        /**
         * The string acquired from the camera from the range consisting of values, translates to an instance of ShootingMethod
         *
         * @param value String acquired from the camera
         * @return Instance of ShootingMethod
         */
        fun getFromValue(value: String?): ShootingMethod? {
            // Returns the first entry whose value equals the argument. A null argument matches no
            // entry, because every value is non-null, so the result is null.
            for (shootingMethod in values()) {
                if (shootingMethod.value == value) {
                    return shootingMethod
                }
            }

            return null
        }

        /**
         * List of string for display
         *
         * @param isPreset Is preset
         * @return List of string for display
         */
        fun getEntries(context: Context, isPreset: Boolean): Array<String> {
            // Labels come out in declaration order, skipping entries the connected camera or the
            // preset context does not allow.
            val entries = ArrayList<String>()
            for (shootingMethod in values()) {
                when (shootingMethod) {
                    NORMAL -> entries.add(context.getString(shootingMethod.stringId))
                    CONTINUOUS -> if (ThetaObject.canUseContinuous()) {
                        entries.add(context.getString(shootingMethod.stringId))
                    }
                    TIME_SHIFT -> if (ThetaObject.canUseTimeShiftInShootingMethod()) {
                        entries.add(context.getString(shootingMethod.stringId))
                    }
                    // INTERVAL is dropped only when both conditions hold. For a preset on a camera
                    // where isSC2B() is false, or a non-preset on any camera, it is listed.
                    INTERVAL -> if (!(isPreset && ThetaObject.isSC2B())) {
                        entries.add(context.getString(shootingMethod.stringId))
                    }
                    // COMPOSITE is never listed for presets, whatever the camera supports. BRACKET
                    // below follows the same rule.
                    COMPOSITE -> if (ThetaObject.canUseComposite() && !isPreset) {
                        entries.add(context.getString(shootingMethod.stringId))
                    }
                    AE_BRACKET -> if (ThetaObject.canUseAEBracket()) {
                        entries.add(context.getString(shootingMethod.stringId))
                    }
                    BRACKET -> if (ThetaObject.canUseBracket() && !isPreset) {
                        entries.add(context.getString(shootingMethod.stringId))
                    }
                    // ANIMATION_PHOTO needs both a connection that is not BLE-only and camera
                    // support.
                    ANIMATION_PHOTO -> if (!ThetaObject.isConnectedOnlyBle() && ThetaObject.canUseAnimationPhoto()) {
                        entries.add(context.getString(shootingMethod.stringId))
                    }
                    else -> {
                    }
                }
            }

            return entries.toTypedArray()
        }

        /**
         * List of string to be communicated to camera
         *
         * @param isPreset Is preset
         * @return List of string to be communicated to camera
         */
        fun getEntryValues(isPreset: Boolean): Array<String> {
            // Mirrors getEntries branch for branch so that index i here is the camera string for
            // label i there.
            val entryValues = ArrayList<String>()
            for (shootingMethod in values()) {
                when (shootingMethod) {
                    NORMAL -> entryValues.add(shootingMethod.value)
                    CONTINUOUS -> if (ThetaObject.canUseContinuous()) {
                        entryValues.add(shootingMethod.value)
                    }
                    TIME_SHIFT -> if (ThetaObject.canUseTimeShiftInShootingMethod()) {
                        entryValues.add(shootingMethod.value)
                    }
                    INTERVAL -> if (!(isPreset && ThetaObject.isSC2B())) {
                        entryValues.add(shootingMethod.value)
                    }
                    COMPOSITE -> if (ThetaObject.canUseComposite() && !isPreset) {
                        entryValues.add(shootingMethod.value)
                    }
                    AE_BRACKET -> if (ThetaObject.canUseAEBracket()) {
                        entryValues.add(shootingMethod.value)
                    }
                    BRACKET -> if (ThetaObject.canUseBracket() && !isPreset) {
                        entryValues.add(shootingMethod.value)
                    }
                    ANIMATION_PHOTO -> if (!ThetaObject.isConnectedOnlyBle() && ThetaObject.canUseAnimationPhoto()) {
                        entryValues.add(shootingMethod.value)
                    }
                    else -> {
                    }
                }
            }

            return entryValues.toTypedArray()
        }

        /**
         * From BLE, translates to an instance of ShootingMethod
         *
         * @param ble BLE value
         * @return Instance of ShootingMethod
         */
        fun getFromBle(ble: Byte): ShootingMethod? {
            // Returns the first match in declaration order. For example, getFromBle(99) yields
            // CONTINUOUS, never TIME_SHIFT or ANIMATION_PHOTO, and getFromBle(0x03) yields
            // COMPOSITE.
            for (shootingMethod in values()) {
                if (shootingMethod.ble == ble) {
                    return shootingMethod
                }
            }

            // Any byte that no entry carries, such as 0x07, gives null.
            return null
        }
    }
}
