/*
 * Shows the camera's battery in a settings preference, using its own layout set at construction.
 * Each bind reads the battery state, level and insert flag from ThetaObject and picks one of two
 * looks. One is a title with an icon and no level text. The other is a percentage text beside a
 * level icon. The connection check takes priority over the insert flag.
 */
package com.galvitro.ui.settings.camera

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.galvitro.R
import com.galvitro.common.utils.BatteryUtil
import com.galvitro.thetalibrary.ThetaObject
import kotlin.math.roundToInt

class BatteryPreference(context: Context, attrs: AttributeSet? = null) : Preference(context, attrs) {
    init {
        layoutResource = R.layout.preference_battery_remaining_capacity
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        val batteryState = ThetaObject.getBatteryState()
        val batteryLevel = ThetaObject.getBatteryLevel()
        val batteryInsert = ThetaObject.batteryInsert

        val batteryLevelText = holder.findViewById(R.id.batteryLevelText) as AppCompatTextView
        val batteryStateImage = holder.findViewById(R.id.batteryStateImage) as AppCompatImageView
        val batteryTitle = holder.findViewById(R.id.batteryTitle) as AppCompatTextView
        val batteryStateImageWithoutLevelImage = holder.findViewById(R.id.batteryStateImageWithoutLevelImage) as AppCompatImageView

        // On a V1 or OSC1 connection, only the title and the level-less icon are shown, whatever
        // the insert flag says; the title text is left as the layout gives it.
        if (ThetaObject.isV1() || ThetaObject.isConnectedOSC1()) {
            batteryTitle.visibility = View.VISIBLE
            batteryStateImageWithoutLevelImage.visibility = View.VISIBLE
            batteryLevelText.visibility = View.GONE
            batteryStateImage.visibility = View.GONE

            // The battery state, the level and the icon id must all be non-null here, or the `!!`
            // throws a NullPointerException during binding.
            val batteryIcon = BatteryUtil.getBatteryGray(batteryState!!, batteryLevel!!, batteryInsert)
            batteryStateImageWithoutLevelImage.setImageResource(batteryIcon!!)
        } else if (batteryInsert == true) {
            // The level is treated as a fraction: 0.456 becomes 45.6, which rounds to 46 and shows
            // as "46%".
            val batteryLevelString = String.format("%d%%", (batteryLevel!! * 100).roundToInt())
            batteryLevelText.text = batteryLevelString
            batteryLevelText.visibility = View.VISIBLE

            // Only the text and the level icon are made visible in this branch; the title and the
            // level-less icon keep whatever visibility they already have.
            val batteryIcon = BatteryUtil.getBatteryGray(batteryState!!, batteryLevel, batteryInsert)
            batteryStateImage.setImageResource(batteryIcon!!)
            batteryStateImage.visibility = View.VISIBLE
        } else {
            // Unlike the first branch, this one also sets the title to the battery string.
            batteryTitle.visibility = View.VISIBLE
            batteryTitle.text  = batteryTitle.context.getString(R.string.text_battery)
            batteryStateImageWithoutLevelImage.visibility = View.VISIBLE

            val batteryIcon = BatteryUtil.getBatteryGray(batteryState!!, batteryLevel!!, batteryInsert)
            batteryStateImageWithoutLevelImage.setImageResource(batteryIcon!!)

            batteryLevelText.visibility = View.GONE
            batteryStateImage.visibility = View.GONE
        }
    }
}
