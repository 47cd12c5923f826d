/*
 * Shows a dialog where the user edits a free-text title for an address, prefilled with an initial
 * title and limited to a length taken from the general declaration response. The input's arrow
 * button dismisses the dialog and then submits a non-empty title to the listener. Texts are
 * translated only when the current activity is MainActivity.
 */
package il.co.calrivia.mcdonalds.dialogs

import android.util.TypedValue
import android.view.View
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.activities.MainActivity
import il.co.calrivia.mcdonalds.base.App
import il.co.calrivia.mcdonalds.base.BaseDialog
import il.co.calrivia.mcdonalds.base.BaseFragmentActivity
import il.co.calrivia.mcdonalds.custom_views.InmanageTextView
import il.co.calrivia.mcdonalds.custom_views.RectangleEditText

class InputAddressTitleDialog(activity: BaseFragmentActivity, private val initialTitle: String, private val onSubmitListener: OnSubmitListener?) : BaseDialog(activity) {

    private lateinit var tvTitle: InmanageTextView
    private lateinit var tvInputDescription: InmanageTextView
    private lateinit var etInput: RectangleEditText

    init {
        // initTexts reads the lateinit views, so initViews must already have run during the
        // superclass constructor; otherwise access throws UninitializedPropertyAccessException.
        initTexts()
    }

    private fun initTexts() {
        // For any other activity the prefilled title and translated texts are skipped and the
        // layout defaults stay.
        if(App.getInstance().currentActivity is MainActivity) {
            val translators = (App.getInstance().currentActivity as MainActivity).translators
            val addressTranslate = translators.addressTranslate

            etInput.editText.setText(initialTitle)
            etInput.setHint(addressTranslate.map_input_placeholder)
            tvTitle.text = addressTranslate.web_mobile_new_map_address_accuracy_popup
            tvInputDescription.text = addressTranslate.free_text_input_warning_popup
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_input_address_title
    }

    override fun getRootLayoutId(): Int {
        return R.id.rootLayout
    }

    override fun initViews(view: View) {
        tvTitle = findViewById(R.id.tvTitle)
        tvInputDescription = findViewById(R.id.tvInputDescription)
        etInput = findViewById(R.id.etInput)

        etInput.setMaxLength(App.getInstance().currentSessionData.generalDeclarationResponse.maxCharactersFreeTextInput)
        etInput.setErrorGone()
        etInput.showEnabledBorder(true, R.drawable.black_border)
        etInput.setShouldAutoSize(false)
        etInput.editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        etInput.setArrowClickListener {
            val text = etInput.text
            // Empty input does nothing and leaves the dialog open; with a null listener the arrow
            // never dismisses.
            if (text.isNotEmpty() && onSubmitListener != null) {
                // Dismissing before onSubmit means the listener runs while the dialog is already
                // closing.
                dismiss()
                onSubmitListener.onSubmit(addressTitle = etInput.text)
            }
        }
    }

    interface OnSubmitListener {
        fun onSubmit(addressTitle: String)
    }
}
