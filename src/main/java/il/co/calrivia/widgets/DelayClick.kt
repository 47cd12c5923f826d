/*
 * Wraps either a plain click listener or a clickable text span so that rapid repeat clicks are
 * dropped. The same instance can serve as a view's click listener or as a span in styled text.
 */
package il.co.calrivia.widgets

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

class DelayClick : ClickableSpan, View.OnClickListener {
    /**
     * Starts at 0, so the first click always passes the time check.
     */
    private var clickTimeInMilli: Long = 0
    private var onClickListener: View.OnClickListener? = null
    private var clickableSpan: ClickableSpan? = null
    private var isUnderLine = false

    constructor(onClickListener: View.OnClickListener?) {
        this.onClickListener = onClickListener
    }

    constructor(clickableSpan: ClickableSpan?, isUnderLine: Boolean) {
        this.clickableSpan = clickableSpan
        this.isUnderLine = isUnderLine
    }

    override fun onClick(view: View) {
        // Ignore clicks that come within 200 ms of the last handled one
        if (clickTimeInMilli + 200 < System.currentTimeMillis()) {
            clickTimeInMilli = System.currentTimeMillis()
            // The span constructor leaves the listener null and the listener constructor leaves
            // the span null, so only one of the two targets is ever set.
            if (clickableSpan != null)
                clickableSpan!!.onClick(view)
            else
                onClickListener?.onClick(view)
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        // Only the span constructor can turn underlining on. An instance built from a listener
        // keeps the default false.
        ds.isUnderlineText = isUnderLine
    }
}
