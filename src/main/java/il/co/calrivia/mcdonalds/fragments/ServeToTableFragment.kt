/*
 * Lets the user enter a table number for the current order, stores it in the order's
 * chosenTableNumber and returns to the restaurant tracker. The confirm button starts disabled and
 * half transparent, and the text watcher enables it while the field is non-empty. Confirm
 * validates the number, posts it, navigates and then fires onTableSelected. Cancel fires
 * onCancelTable, posts an empty string and navigates the same way. initTexts and initListeners act
 * on the views that initViews looks up, so they do nothing to views it has not found yet.
 */
package il.co.calrivia.mcdonalds.fragments

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageEditText
import il.co.calrivia.widgets.InManageTextView

class ServeToTableFragment : McBaseFragment() {
    var tvSelfServeChooseTableTitle: InManageTextView? = null
    var btnCancel: InManageTextView? = null
    var tvError: InManageTextView? = null
    var etSelfServeChooseTableNum: InManageEditText? = null
    var btnConfirm: InManageTextView? = null

    /**
     * Set by the caller and invoked null-safely, so if they are left unset the fragment still
     * stores the table and navigates.
     */
    var onTableSelected: ((String) -> Unit)? = null
    var onCancelTable: (() -> Unit)? = null

    override fun getContentResource(): Int {
        return R.layout.fragment_server_to_table
    }

    override fun initViews(view: View?) {
        view ?: return

        tvSelfServeChooseTableTitle = view.findViewById(R.id.tvSelfServeChooseTableTitle)
        btnCancel = view.findViewById(R.id.btnCancel)
        tvError = view.findViewById(R.id.tvError)
        etSelfServeChooseTableNum = view.findViewById(R.id.etSelfServeChooseTableNum)
        btnConfirm = view.findViewById(R.id.btnConfirm)

        // The watcher in initListeners switches these three properties together, from 0.5 alpha to
        // 1 and back.
        btnConfirm?.isClickable = false
        btnConfirm?.isActivated = false
        btnConfirm?.alpha = 0.5f
    }

    override fun initTexts(translations: Translations?) {
        translations ?: return

        btnConfirm?.text = translations.getTranslation("serve_to_table_approve_button")
        btnCancel?.text = translations.getTranslation("serve_to_table_go_back")

        tvSelfServeChooseTableTitle?.text = translations.getTranslation("serve_to_table_main_content")

        tvError?.text = translations.getTranslation("mobile_serve_to_table_error")

        val order = app().orderManager.currentOrder
        // Prefills the field with a table chosen earlier, so reopening the screen shows the
        // current choice.
        if (order.isTableChosen()) {
            etSelfServeChooseTableNum?.setText("${order.chosenTableNumber.getValue()}")
        }
    }

    override fun initListeners() {
        btnConfirm?.setOnClickListener {
            val tableNum = etSelfServeChooseTableNum?.text?.toString()
            if (isTableNumValid(tableNum)) {
                app().orderManager.currentOrder.chosenTableNumber.postValue(tableNum)
                app().currentActivity?.popToFragmentOrPush(TrackerRestaurantFragment(app().orderManager.currentOrder))
                // The !! holds because isTableNumValid has already rejected null.
                onTableSelected?.invoke(tableNum!!)
            } else
                tvError?.visibility = View.VISIBLE
        }

        btnCancel?.setOnClickListener {
            onCancelTable?.invoke()
            // Posting an empty string clears any table chosen earlier.
            app().orderManager.currentOrder.chosenTableNumber.postValue("")
            app().currentActivity?.popToFragmentOrPush(TrackerRestaurantFragment(app().orderManager.currentOrder))
        }

        etSelfServeChooseTableNum?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                // Any edit hides an error shown by a failed confirm.
                tvError?.visibility = View.INVISIBLE
                if (editable.toString().isNotEmpty()) {
                    btnConfirm?.isClickable = true
                    btnConfirm?.isActivated = true
                    btnConfirm?.alpha = 1f
                } else {
                    btnConfirm?.isClickable = false
                    btnConfirm?.isActivated = false
                    btnConfirm?.alpha = 0.5f
                }
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
    }

    private fun isTableNumValid(tableNum: String?): Boolean {
        // Accepts one to three characters whose integer value is not zero: "12" passes, while "0",
        // "00" and "1234" fail.
        return !tableNum.isNullOrEmpty() && tableNum.length < 4 && tableNum.toInt() != 0
    }

    override fun onBackPressed(): Boolean {
        // Back notifies the cancel callback but, unlike btnCancel, leaves chosenTableNumber as it
        // is.
        onCancelTable?.invoke()
        return super.onBackPressed()
    }
}
