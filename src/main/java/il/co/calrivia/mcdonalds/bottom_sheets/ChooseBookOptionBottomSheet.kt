/*
 * Shows a bottom sheet that lists the books of a catalog response in a two-column grid and reports
 * the chosen book through BookChosenListener when the continue button is tapped. The caller sets
 * response and bookChosenListener; initTexts and initAdapters read response. The continue button
 * forwards selectedBook, which starts as the first catalog book and is replaced when a book in the
 * adapter is tapped. setBtnContinueView styles the button from selectedBook as it is at the moment
 * of the call.
 */
package il.co.calrivia.mcdonalds.bottom_sheets

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import il.co.calrivia.fragments.BaseBottomSheet
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.adapters.BookOptionAdapter
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.boosks.BookCatalogItem
import il.co.calrivia.mcdonalds.server_responses.GetBookCatalogResponse
import il.co.calrivia.utils.ScreenUtils
import il.co.calrivia.utils.Translations
import il.co.calrivia.utils.images_fetcher.ImageUtils
import il.co.calrivia.widgets.InManageTextView

class ChooseBookOptionBottomSheet : BaseBottomSheet() {

    /**
     * Callback for the host; it receives the book held in selectedBook when continue is tapped.
     */
    interface BookChosenListener {
        fun bookChosen(book: BookCatalogItem)
    }

    /**
     * Must be set before initTexts and initAdapters run; while it is null the texts stay empty and
     * the grid has no items.
     */
    var response: GetBookCatalogResponse? = null
    var bookChosenListener: BookChosenListener? = null

    private var tvTitle: InManageTextView? = null
    private var ivLogo: ImageView? = null
    private var tvSubtitle: InManageTextView? = null
    private var tvContent: InManageTextView? = null
    private var btnContinue: InManageTextView? = null
    private var rvBooksOptions: RecyclerView? = null
    /**
     * Starts null. initTexts sets it to the first book of allBooks, or leaves it null when the
     * catalog is empty or missing, and adapter taps replace it.
     */
    var selectedBook: BookCatalogItem? = null

    /**
     * Caps the sheet at 90% of the screen height, so a 2000 px screen gives 1800; without an
     * attached activity it falls back to the base class's expanded height.
     */
    override fun getMaxExpandedHeight(): Int {
        val activity = activity
        return if (activity != null) {
            val height = ScreenUtils.getScreenHeightInPixels(activity as Activity)
            (height * .9).toInt()
        } else {
            super.getExpandedHeight()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // Taps outside the sheet do not close it.
        dialog.setCanceledOnTouchOutside(false)

        return dialog
    }

    override fun getContentResource(): Int {
        return R.layout.bottom_sheet_choose_book
    }

    override fun initViews(view: View) {
        tvTitle = view.findViewById(R.id.tvTitle)
        ivLogo = view.findViewById(R.id.ivLogo)
        tvSubtitle = view.findViewById(R.id.tvSubtitle)
        tvContent = view.findViewById(R.id.tvContent)
        btnContinue = view.findViewById(R.id.btnContinue)
        rvBooksOptions = view.findViewById(R.id.rvBooksOptions)
    }

    override fun initTexts(view: View, translations: Translations) {
        tvTitle?.text = response?.title
        tvSubtitle?.text = response?.subTitle
        btnContinue?.text = response?.button
        setBtnContinueView()
        // Calling toString on a null mainImage gives the string "null", and that string is what
        // reaches loadImage when response or its image is missing.
        ImageUtils.loadImage(response?.mainImage.toString(), ivLogo)
        selectedBook = response?.allBooks?.firstOrNull()
    }

    override fun initListeners() {
        // Does nothing while selectedBook is null. The listener is optional, so the tap is also
        // silent when bookChosenListener is unset.
        btnContinue?.setOnClickListener {  selectedBook?.let {
            bookChosenListener?.bookChosen(it) } }



    }

    override fun initAdapters() {
        super.initAdapters()



        // Copies allBooks into a new mutable list, or uses an empty list when response or allBooks
        // is null.
        val list = response?.allBooks?.toMutableList() ?: mutableListOf()

        rvBooksOptions?.let {
            val adapter = BookOptionAdapter(list, "-1")
            adapter.onBookSelectedListener = object: BookOptionAdapter.OnBookSelectedListener {
                override fun onBookSelected( book: BookCatalogItem) {
                    setBtnContinueView()
                    selectedBook = book }
            };
            it.adapter = adapter

            it.layoutManager = GridLayoutManager(McApplication.app, 2) }
    }

    /**
     * With a book selected the button is enabled, with green text on a yellow background;
     * otherwise it is disabled, with white text on grey.
     */
    private fun setBtnContinueView() {
        btnContinue?.isEnabled = selectedBook != null
        btnContinue?.setTextColor( McApplication.app.resources.getColor(  if(selectedBook != null) R.color.green_text_color else il.co.calrivia.R.color.white_color ) )
        btnContinue?.setBackgroundDrawable(McApplication.app.resources.getDrawable(if(selectedBook != null) R.drawable.yellow_button_with_shadow else R.drawable.grey_button_with_shadow) )
    }

    override fun isCancelable(): Boolean {
        return false
    }

    override fun isDraggable(): Boolean {
        return false
    }

    override fun onBackPressed() {
        // do nothing
    }

    /**
     * Returns true to the base class's back handling; onBackPressed above adds no behaviour of its
     * own.
     */
    override fun dismissWhenBackPressed(): Boolean {
        return true
    }

}
