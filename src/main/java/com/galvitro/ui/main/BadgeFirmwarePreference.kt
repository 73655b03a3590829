/*
 * A settings row with an optional badge; its badge visibility, click handler and post-bind
 * callback are kept in fields and applied each time the row's view is bound. setBadgeVisible
 * requests a rebind so the badge updates, while setClickListener takes effect only on the next
 * bind.
 */
package com.galvitro.ui.main

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.galvitro.R

class BadgeFirmwarePreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : Preference(context, attrs) {

    private var badgeText: AppCompatTextView? = null

    private var isBadge = false

    private var onClickListener: View.OnClickListener? = null

    private var onListener: OnListener? = null

    init {
        layoutResource = R.layout.preference_badge_firnware
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        badgeText = holder.findViewById(R.id.badgeText) as AppCompatTextView
        badgeText?.visibility = if (isBadge) View.VISIBLE else View.GONE
        val layout = holder.findViewById(R.id.fwLinear) as View
        layout.setOnClickListener(onClickListener)

        // The listener runs on the main thread 100 ms after binding and is read at that moment, so
        // a listener set just after binding can still receive this view.
        Handler(Looper.getMainLooper()).postDelayed(
            {
                onListener?.onBindView(layout)
            },
            100
        )
    }

    fun setBadgeVisible(isVisible: Boolean) {
        isBadge = isVisible
        notifyChanged()
    }

    fun setClickListener(listener: View.OnClickListener) {
        onClickListener = listener
    }

    fun setBindViewListener(listener: OnListener) {
        onListener = listener
    }

    interface OnListener {

        fun onBindView(view: View)

    }
}
