/*
 * Shows word bank entries as one line of text per row: the word in bold green, then a dash and its
 * synonyms.
 */
package il.co.calrivia.mcdonalds.adapters

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup

import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.data.boosks.WordBankItem
import il.co.calrivia.widgets.InManageTextView

class WordBankAdapter(items: List<WordBankItem>) : BaseRecyclerAdapter<WordBankItem>(items, R.layout.item_word_bank) {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        view: View,
        viewType: Int
    ): RecyclerViewHolder<out WordBankItem> {
        return WordViewHolder(view)
    }

    private inner class WordViewHolder(view: View):RecyclerViewHolder<WordBankItem>(view){
        val tvWordMeaning: InManageTextView = view.findViewById(R.id.tvWordMeaning)
        override fun updateRowData(item: WordBankItem, position: Int, payloads: List<WordBankItem>) {
            // The word comes first, so offsets 0 to word.length below cover exactly the word. For
            // example, word "cat" and synonyms "feline" give "cat – feline", with both spans over
            // 0..3.
            val text ="${item.word} – ${item.synonyms}"
            val spanString = SpannableString(text).apply {
                setSpan(ForegroundColorSpan(app().getColor(R.color.green_text_color)),0,item.word.length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the word outside both
                // spans.
                setSpan(StyleSpan(Typeface.BOLD),0,item.word.length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            tvWordMeaning.text=spanString
        }
    }
}
