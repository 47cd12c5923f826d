/*
 * Builds a subtitle for an item from its own subtitle HTML and from each sub item's title and
 * extra title, joined with HTML line breaks. It shows the parsed Spanned text in the given
 * TextView and caches it per item in the caller's map, so later calls for the same item reuse it.
 */
package il.co.calrivia.mcdonalds.utils

import android.text.Html
import android.text.Spanned
import android.widget.TextView
import il.co.calrivia.interfaces.ISubItem

object McViewUtils {

    fun fillSubitemsView(tvSubTitle: TextView, favoriteItem: ISubItem, subItemMap: HashMap<ISubItem, Spanned>) {
        // A cached entry always wins, so changes to the item's sub items after the first call are
        // not shown.
        if (subItemMap.containsKey(favoriteItem)) {
            tvSubTitle.text = subItemMap[favoriteItem]
        } else {
            val iSubItems = favoriteItem.iSubItems
            var htmlString: String? = favoriteItem.subTitleAsHTML + ""
            if (htmlString!!.isNotEmpty()) {
                htmlString += "<br>"
            }
            for (iSubItem in iSubItems!!) {

                htmlString += iSubItem!!.title

                if (iSubItem.extraTitle!!.isNotEmpty()) {
                    htmlString += "<br>"
                    htmlString += iSubItem.extraTitle
                }

                // A break follows each sub item except the last. For example, sub items A and B
                // give "A<br>B".
                if (iSubItems.indexOf(iSubItem) != iSubItems.size - 1) {
                    htmlString += "<br>"
                }

            }
            val spannedString: Spanned = Html.fromHtml(htmlString)
            subItemMap[favoriteItem] = spannedString
            tvSubTitle.text = spannedString
        }
    }
}
