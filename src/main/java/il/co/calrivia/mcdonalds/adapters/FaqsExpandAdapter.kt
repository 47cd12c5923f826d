/*
 * Shows FAQ questions as cards that expand to reveal their HTML answer in a WebView. Which
 * questions are open is kept in one adapter-wide set of question ids, so the open state outlives
 * view recycling and every holder reads it when it draws. A tap toggles the id and redraws that
 * row in place. An opened row loads the answer with a language-specific CSS suffix and tints the
 * card. The selection listener is told after a delay.
 */
package il.co.calrivia.mcdonalds.adapters

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.data.Faq
import il.co.calrivia.mcdonalds.utils.WebViewUtils
import il.co.calrivia.utils.ScreenUtils
import il.co.calrivia.widgets.InManageTextView

class FaqsExpandAdapter(faqsItems: MutableList<Faq>) :
  BaseRecyclerAdapter<Faq>(faqsItems, R.layout.row_faq_question) {
  /**
   * Keyed by Faq.id, so FAQs sharing an id open and close together; it stays empty until the first
   * tap, so all rows start collapsed.
   */
  private val expandedQuestions = setOf<String>().toMutableSet()

  override fun onCreateViewHolder(parent: ViewGroup, view: View, viewType: Int): RecyclerViewHolder<out Faq> {
    return FaqsViewHolder(view)
  }

  /**
   * Adds a missing id or removes a present one, so a second tap on the same card collapses it
   * again.
   */
  fun MutableSet<String>.toggle(itemId: String) {
    if (contains(itemId)) remove(itemId)
    else add(itemId)
  }

  inner class FaqsViewHolder(val view: View) : RecyclerViewHolder<Faq>(view) {
    private val cardWrapper = view.findViewById<MaterialCardView>(R.id.cardWrapper)
    private var baseBottomMargin: Int? = null

    init {
      // The row is redrawn directly rather than through a notify call; a tap before any item is
      // bound does nothing.
      cardWrapper.setOnClickListener {
        item?.let {
          expandedQuestions.toggle(it.id)
          initExpandedView(it)
        }
      }
    }

    override fun updateRowData(item: Faq, position: Int, payloads: List<Faq>) {
      view.findViewById<InManageTextView>(R.id.tvQuestionTitle).text = item.title
      initExpandedView(item)

      // The last row gets an extra 35dp bottom margin on top of the layout's own margin; other
      // rows keep the layout's own margin.
      val params = view.layoutParams as RecyclerView.LayoutParams
      // The first margin this holder sees is cached, so rebinding never stacks the 35dp. For
      // example, a layout margin of 8px becomes 8px plus 35dp on the last row and goes back to 8px
      // when the holder is reused lower down.
      val baseMargin = baseBottomMargin ?: params.bottomMargin.also { baseBottomMargin = it }
      // The last row is judged by itemCount at bind time.
      if (position == itemCount - 1) {
        params.bottomMargin = baseMargin + ScreenUtils.convertDpToPixel(app(), 35f)
      } else {
        params.bottomMargin = baseMargin
      }
      view.layoutParams = params
    }

    private fun initExpandedView(item: Faq) {
      val webView = view.findViewById<WebView>(R.id.webViewContainer)
      val arrow = view.findViewById<ImageView>(R.id.ivArrow)
      val itemExpanded = isItemExpanded(item)

      if (itemExpanded) {
        // Despite its name, this is the HTML body itself, with the CSS for the current app
        // language appended after the content.
        val url = "${item.contentHtml}${WebViewUtils.getCssSuffixByLanguageId(app().languageManager.applicationLanguage.id)}"
        webView.loadDataWithBaseURL(null, url, "text/html", "UTF-8", null)
        webView.setBackgroundColor(ContextCompat.getColor(view.context, R.color.light_grey))
        arrow.setImageResource(R.drawable.arrow_up)
        cardWrapper.setCardBackgroundColor(ContextCompat.getColor(view.context, R.color.light_grey))

        // Notify the selection listener after a short delay.
        Handler(Looper.getMainLooper()).postDelayed({ onItemSelectedListener?.onItemSelected(item, position, view) }, 300)
      } else {
        arrow.setImageResource(R.drawable.arrow_down)
        cardWrapper.setCardBackgroundColor(ContextCompat.getColor(view.context, R.color.white))
      }

      // Collapsing only hides the WebView; the HTML loaded earlier is not cleared.
      webView.setVisibility(if (itemExpanded) View.VISIBLE else View.GONE)
    }

    private fun isItemExpanded(item: Faq): Boolean {
      return expandedQuestions.contains(item.id)
    }
  }
}
