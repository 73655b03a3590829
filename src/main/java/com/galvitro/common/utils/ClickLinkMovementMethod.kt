/*
 * A LinkMovementMethod that handles URLSpans itself. On press it selects the touched link's text,
 * and on release it hands the link's URL to the listener. It returns true, so the default method
 * does not act on the link. Touches that are not on a non-empty URLSpan, and actions other than
 * press or release, go to the default handling.
 */
package com.galvitro.common.utils

import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView

class ClickLinkMovementMethod(val onListener: OnUrlClickListener) : LinkMovementMethod() {
    interface OnUrlClickListener {
        fun onUrlClick(url: String)
    }

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_DOWN) {
            var x = event.x.toInt()
            var y = event.y.toInt()

            // Shifts the touch point from view coordinates into text layout coordinates by
            // removing padding and adding scroll. Without this, line and offset lookups miss on
            // padded or scrolled text.
            x -= widget.totalPaddingLeft
            y -= widget.totalPaddingTop

            x += widget.scrollX
            y += widget.scrollY

            val layout = widget.layout
            val line = layout.getLineForVertical(y)
            val off = layout.getOffsetForHorizontal(line, x.toFloat())

            val link = buffer.getSpans(off, off, ClickableSpan::class.java)
            // Only the first ClickableSpan at the offset is checked. A ClickableSpan that is not a
            // URLSpan counts as no link.
            val span = link.getOrNull(0) as? URLSpan
            val url = span?.url

            // Clears any earlier highlight before falling back to the default handling.
            if (url.isNullOrEmpty()) {
                Selection.removeSelection(buffer)
                return super.onTouchEvent(widget, buffer, event)
            }

            if (event.action == MotionEvent.ACTION_UP) {
                onListener.onUrlClick(url)
            } else if (event.action == MotionEvent.ACTION_DOWN) {
                Selection.setSelection(buffer, buffer.getSpanStart(span), buffer.getSpanEnd(span))
            }
            return true
        }
        return super.onTouchEvent(widget, buffer, event)
    }
}
