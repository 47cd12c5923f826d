/*
 * Bottom sheet that shows a word bank response: the response's title and button text, plus its
 * words in a vertical RecyclerView. The caller must set response before the views are built. If
 * response or its wordBank is null, no adapter is attached and both texts are empty. The close
 * icon and the continue button both just dismiss the sheet.
 */
package il.co.calrivia.mcdonalds.bottom_sheets

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import il.co.calrivia.fragments.BaseBottomSheet
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.adapters.WordBankAdapter
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.server_responses.GetBookWordBankResponse
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

class WordBankBottomSheet : BaseBottomSheet() {

    /**
     * Must be set before initViews runs, because the adapter is built there from wordBank.
     * Assigning it later does not refresh the list.
     */
    var response: GetBookWordBankResponse? = null

    /**
     * These lateinit views are assigned in initViews. initTexts and initListeners throw if they
     * run before it.
     */
    private lateinit var tvTitle: InManageTextView
    private lateinit var rvWords: RecyclerView
    private lateinit var btnContinue: InManageTextView
    private lateinit var ivClose: ImageView

    override fun getContentResource(): Int {
        return R.layout.bottom_sheet_word_bank
    }

    override fun initViews(view: View) {
        tvTitle = view.findViewById(R.id.tvTitle)
        rvWords = view.findViewById(R.id.rvWords)
        btnContinue = view.findViewById(R.id.btnContinue)
        ivClose = view.findViewById(R.id.ivClose)

        rvWords.layoutManager = LinearLayoutManager(context)
        val adapter = response?.wordBank?.let { WordBankAdapter(it) }
        rvWords.layoutManager = LinearLayoutManager(McApplication.app)
        rvWords.adapter = adapter
    }

    override fun initTexts(view: View, translations: Translations) {
        // A null response or a null field falls back to empty text.
        tvTitle.text = response?.title ?: ""
        btnContinue.text = response?.button ?: ""
    }

    /**
     * Neither button passes any result back to the caller.
     */
    override fun initListeners() {
        ivClose.setOnClickListener {
            dismiss()
        }
        btnContinue.setOnClickListener {
            dismiss()
        }
    }
}
