/*
 * On each finger lift the touch is turned into a text offset, and the URLSpan at that offset gives
 * the url. The url is offered to the handlers before LinkMovementMethod gets the event. Instances
 * come only from getInstance, which sets both handlers; a null handler is skipped.
 */
package il.co.calrivia.utils

import android.content.ActivityNotFoundException
import android.os.Bundle
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView
import il.co.calrivia.managers.BaseDeepLinkManager

/**
 * Link clicks in a text view: a listener gets the url first, then the deep link manager; a url
 * that neither takes is opened as usual, and a url no app can open is ignored rather than crashing.
 */
class SafeLinkMovementMethod private constructor() : LinkMovementMethod() {

    interface OnLinkClickListener {
        /**
         * Returning true means the url was handled, and the deep link manager is then not asked.
         */
        fun onLinkClick(url: String): Boolean
    }

    private var deepLinkManager: BaseDeepLinkManager? = null
    private var onLinkClickListener: OnLinkClickListener? = null

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            // Turns the touch into text coordinates: padding is removed and scroll added, e.g. x
            // 120 with left padding 16 and no scroll gives 104.
            val x = event.x.toInt() - widget.totalPaddingLeft + widget.scrollX
            val y = event.y.toInt() - widget.totalPaddingTop + widget.scrollY
            val layout = widget.layout
            val offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x.toFloat())
            val url = buffer.getSpans(offset, offset, URLSpan::class.java).firstOrNull()?.url
            if (url != null) {
                if (onLinkClickListener?.onLinkClick(url) == true || deepLinkManager?.handleUrl(url, null as Bundle?) == true) {
                    return true
                }
            }
        }
        // Other events and unhandled lifts reach the stock behaviour, which may start an activity;
        // that failure is logged and the event still counts as handled.
        return try {
            super.onTouchEvent(widget, buffer, event)
        } catch (e: ActivityNotFoundException) {
            LoggingHelper.e(e.message)
            true
        }
    }

    companion object {
        @JvmStatic
        fun getInstance(deepLinkManager: BaseDeepLinkManager?, onLinkClickListener: OnLinkClickListener?): SafeLinkMovementMethod =
            SafeLinkMovementMethod().apply {
                this.deepLinkManager = deepLinkManager
                this.onLinkClickListener = onLinkClickListener
            }
    }
}
