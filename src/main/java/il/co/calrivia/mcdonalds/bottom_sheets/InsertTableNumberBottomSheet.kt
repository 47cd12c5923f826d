/*
 * Shows a bottom sheet that asks the user for a table number and reports the outcome through two
 * caller-supplied callbacks. The confirm button validates the typed text. A valid number dismisses
 * the sheet and then passes the text to onTableSelected. An invalid one reveals the error label,
 * and the next edit hides it again. Cancel dismisses and then calls onCancelTable, while the close
 * icon only dismisses and calls neither callback.
 */
package il.co.calrivia.mcdonalds.bottom_sheets

import android.graphics.Paint
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import il.co.calrivia.fragments.BaseBottomSheet
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageEditText
import il.co.calrivia.widgets.InManageTextView

class InsertTableNumberBottomSheet : BaseBottomSheet() {

    private var tvTitle: InManageTextView? = null
    private var ivClose: ImageView? = null
    private var ivLogo: ImageView? = null
    private var etTableNum: InManageEditText? = null
    private var tvError: InManageTextView? = null
    private var tvConfirm: InManageTextView? = null
    private var tvCancel: InManageTextView? = null

    /**
     * Set by the caller before the sheet is shown; if left null, confirming or cancelling just
     * dismisses the sheet.
     */
    var onTableSelected: ((tableNumber: String) -> Unit)? = null
    var onCancelTable: (() -> Unit)? = null

    override fun getContentResource() = R.layout.bottom_sheet_table_number

    override fun initViews(view: View) {
        tvTitle = view.findViewById(R.id.tvTitle)
        ivClose = view.findViewById(R.id.ivCloseDialog)
        etTableNum = view.findViewById(R.id.etTableNum)
        tvError = view.findViewById(R.id.tvError)
        tvConfirm = view.findViewById(R.id.tvConfirm)
        tvCancel = view.findViewById(R.id.tvCancel)
        ivLogo = view.findViewById<ImageView>(R.id.ivLogo).apply {
            setImageResource(R.drawable.ic_deliver_to_table)
        }
    }

    override fun initTexts(view: View, translations: Translations) {
        translations.apply {
            tvTitle?.text = getTranslation("serve_to_table_main_content")
            tvConfirm?.text = getTranslation("serve_to_table_approve_button")
            tvCancel?.text = getTranslation("serve_to_table_go_back")
            tvError?.text = getTranslation("mobile_serve_to_table_error")
        }
        tvCancel?.paintFlags = Paint.UNDERLINE_TEXT_FLAG
    }

    override fun initListeners() {
        // Closing through the icon deliberately notifies neither callback, unlike the cancel
        // button.
        ivClose?.setOnClickListener {
            dismissAllowingStateLoss()
        }

        etTableNum?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Any edit clears a previously shown error; INVISIBLE keeps the label's space, so
                // the layout does not jump.
                tvError?.apply { visibility = View.INVISIBLE }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        tvConfirm?.setOnClickListener {
            val insertedTableNum = etTableNum?.text?.toString()
            // The sheet is dismissed before the callback runs, so the callback sees it already
            // closing.
            if (isTableNumValid(insertedTableNum)) {
                dismissAllowingStateLoss()
                insertedTableNum?.let { onTableSelected?.invoke(it) }
            } else {
                tvError?.visibility = View.VISIBLE
            }
        }
        tvCancel?.setOnClickListener {
            dismissAllowingStateLoss()
            onCancelTable?.invoke()
        }
    }

    private fun isTableNumValid(tableNum: String?) : Boolean {
        // Accepts non-empty text of at most three characters whose integer value is not zero. For
        // example, "7" and "042" pass, while "", "00" and "1234" fail.
        return !tableNum.isNullOrEmpty() && tableNum.length < 4 && tableNum.toInt() != 0
    }
}
