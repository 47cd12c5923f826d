/*
 * Small view helpers: fade animations, tinting a bitmap drawable, and building HTML text for
 * subtitle lists. fillSubItemsView caches each parsed result per item in a map the caller
 * supplies.
 */
package il.co.calrivia.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.Html
import android.text.Spanned
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import il.co.calrivia.interfaces.ISubItem

object ViewUtils {
    /**
     * @return a new view ID from [View.generateViewId]
     */

    @JvmStatic
    fun generateViewId(): Int {
        return View.generateViewId()
    }


    @JvmStatic
    fun fadeIn(view: View) {
        // Runs for 500 ms with deceleration. fillAfter is not set, so the view shows its own alpha
        // again when the animation ends, and fadeOut alone does not leave a view hidden.
        val animation = AlphaAnimation(0.0f, 1.0f)
        animation.interpolator = DecelerateInterpolator()
        animation.setDuration(500)
        view.startAnimation(animation)
    }


    @JvmStatic
    fun fadeOut(view: View) {
        val animation = AlphaAnimation(1.0f, 0.0f)
        animation.interpolator = DecelerateInterpolator()
        animation.setDuration(500)
        view.startAnimation(animation)
    }


    /**
     * The drawable must be a BitmapDrawable, or the cast throws. Its bitmap is copied as mutable
     * and drawn onto itself through a SRC_IN filter, which paints each pixel the color while
     * keeping that pixel's alpha. The filter is also set on the passed drawable.
     */
    fun getColoredBitmapFromDrawable(pinDrawable: Drawable, color: Int): Bitmap {
        pinDrawable.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        var bitmap = (pinDrawable as BitmapDrawable).bitmap
        bitmap = bitmap.copy(bitmap.config, true)
        val paint = Paint()
        paint.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        val canvas = Canvas(bitmap)
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
        return bitmap!!
    }


    /**
     * ["a", "b"] gives the grey font tag around "(a)<br>(b)", and an empty list gives "".
     */
    fun setGreyColorToText(subtitles: List<String>): String {
        var text = ""

        if (subtitles.isNotEmpty()) {
            text += "<font color=\"#9A9A9A\">"
            for (item in subtitles) {
                text += "($item)"
                if (subtitles[subtitles.size - 1] != item) {
                    text += "<br>"
                }
            }
            text += "</font>"
        }

        return text
    }


    /**
     * A cached Spanned for favoriteItem is reused. Otherwise the subtitle HTML, each sub-item's
     * title and its non-empty extraTitle are joined with <br>, parsed once and stored in
     * subItemMap, so later changes to the item are not shown while its entry remains.
     */
    fun fillSubItemsView(tvSubTitle: TextView, favoriteItem: ISubItem, subItemMap: MutableMap<ISubItem, Spanned>) {
        if (subItemMap.containsKey(favoriteItem)) {
            tvSubTitle.text = subItemMap[favoriteItem]
        } else {
            val subItems = favoriteItem.iSubItems as List<ISubItem>
            var string = "" + favoriteItem.subTitleAsHTML

            if (string.isNotEmpty()) {
                string += "<br>"
            }

            for (subItem in subItems) {
                string += subItem.title
                if (subItem.extraTitle?.isNotEmpty() == true) {
                    string += "<br>"
                    string += subItem.extraTitle
                }
                if (subItems.indexOf(subItem) != subItems.size - 1) {
                    string += "<br>"
                }
            }

            val spanned = Html.fromHtml(string)
            subItemMap[favoriteItem] = spanned
            tvSubTitle.text = spanned
        }
    }
}
