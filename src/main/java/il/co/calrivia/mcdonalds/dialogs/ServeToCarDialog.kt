/*
 * Shows a form for a car's type, color and number, prefilled from the given car, and hands the
 * entered values to a listener as a SetCarRequestData. initViews binds the views, initTexts sets
 * translated hints and errors, fills the fields and installs input filters, and initListeners
 * wires the submit button. The submit handler and isFormValid dereference the fields with !!, so
 * they rely on initViews having found them. The dialog does not dismiss itself after calling the
 * listener.
 */
package il.co.calrivia.mcdonalds.dialogs

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View

import il.co.calrivia.dialog_fragments.BaseDialogFragment
import il.co.calrivia.interfaces.ITranslations
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.custom_views.InmanageSwitch
import il.co.calrivia.mcdonalds.custom_views.McEditTextFormView
import il.co.calrivia.mcdonalds.data.Car
import il.co.calrivia.mcdonalds.server_request_data.SetCarRequestData
import il.co.calrivia.widgets.InManageTextView

class ServeToCarDialog(private var car: Car? = Car()) : BaseDialogFragment() {
    private var qetServeToCarType: McEditTextFormView? = null
    private var qetServeToCarColor: McEditTextFormView? = null
    private var qetServeToCarCarNum: McEditTextFormView? = null
    private var switchServeToCar: InmanageSwitch? = null
    private var buttonServeToCar: InManageTextView? = null
    private var title: InManageTextView? = null
    private var tvSwitch: InManageTextView? = null

    override fun getContentResource(): Int {
        return R.layout.dialog_serve_to_car_new
    }

    var onServeToCarListener: OnServeToCarListener? = null

    override fun initViews(view: View?) {
        view ?: return
        qetServeToCarType = view.findViewById(R.id.qetServeToCarType)
        qetServeToCarColor = view.findViewById(R.id.qetServeToCarColor)
        qetServeToCarCarNum = view.findViewById(R.id.qetServeToCarCarNum)
        switchServeToCar = view.findViewById(R.id.switchServeToCar)
        buttonServeToCar = view.findViewById(R.id.buttonServeToCar)
        title = view.findViewById(R.id.title)
        tvSwitch = view.findViewById(R.id.tvSwitch)
    }

    override fun initTexts(translations: ITranslations?) {
        translations ?: return
        qetServeToCarCarNum?.hint = translations.getTranslation("add_car_popup_number_placeholder")
        qetServeToCarColor?.hint = translations.getTranslation("add_car_popup_color_placeholder")
        qetServeToCarType?.hint = translations.getTranslation("add_car_popup_title_placeholder")
        qetServeToCarCarNum?.setError(translations.getTranslation("add_car_popup_number_error"))
        qetServeToCarColor?.setError(translations.getTranslation("add_car_popup_color_error"))
        qetServeToCarType?.setError(translations.getTranslation("add_car_popup_title_error"))
        tvSwitch?.text = translations.getTranslation("add_car_popup_save_car_text")
        buttonServeToCar?.text = translations.getTranslation("add_car_popup_save_car_btn")
        title?.text = translations.getTranslation("add_car_popup_title")
        // Prefilling runs before the filters below are installed.
        qetServeToCarType?.setText(car?.title)
        qetServeToCarCarNum?.setText(car?.carId)
        qetServeToCarColor?.setText(car?.color)

        //filter to validate input
        val calNumFilter = arrayOfNulls<InputFilter>(1)
        // Caps the car number at 8 characters; isFormValid requires at least 6, so an accepted
        // number has 6 to 8 characters.
        calNumFilter[0] = InputFilter.LengthFilter(8)
        qetServeToCarCarNum?.setFilters(calNumFilter)

        val colorFilter = arrayOfNulls<InputFilter>(1)
        // Empty input, as from a deletion, passes through. Any other inserted chunk must consist
        // wholly of letters from the regex's sets, or the whole chunk becomes an empty string:
        // pasting "red1" inserts nothing, and a lone digit or space is dropped.
        colorFilter[0] =
            InputFilter { source, start, end, dest, dstart, dend ->
                if (source.toString().isEmpty()) return@InputFilter source
                else if (!source.toString()
                        .matches(regex.toRegex())
                ) "" else source
            }
        qetServeToCarColor?.setFilters(colorFilter)

        val typeFileter = arrayOfNulls<InputFilter>(1)
        // Caps the type at 20 characters; with the 2-character minimum in isFormValid, the valid
        // length is 2 to 20.
        typeFileter[0] = InputFilter.LengthFilter(20)
        qetServeToCarType?.setFilters(typeFileter)

    }

    /**
     * Matches one or more characters, each an ASCII letter or in one of the two listed Unicode
     * ranges. It never matches an empty string, which is why the filter checks for an empty source
     * first.
     */
    private var regex =
        "^[a-zA-Z\\u0590-\\u05FF\\u0621-\\u064A]*(?:[a-zA-Z\\u0590-\\u05FF\\u0621-\\u064A][a-zA-Z\\u0590-\\u05FF\\u0621-\\u064A]*)"

    override fun initListeners() {
        buttonServeToCar?.setOnClickListener { view: View? ->
            if (isFormValid.not()) return@setOnClickListener

            // A missing switch makes isChecked null, so isDef becomes the string "null" rather
            // than "true" or "false".
            val isDef = switchServeToCar?.isChecked.toString()
            val title = qetServeToCarType!!.text.toString()
            val carNum = qetServeToCarCarNum!!.text.toString()
            val carColor = qetServeToCarColor!!.text.toString()
            val setCarRequestData = SetCarRequestData("", isDef, title, carNum, carColor, "")
            onServeToCarListener?.serverToCar(setCarRequestData)
        }
        qetServeToCarCarNum?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun afterTextChanged(editable: Editable) {}
        })
    }

    /**
     * Requires at least 2 characters in type and color and at least 6 in the number. It then calls
     * showError on all three fields, passing each field's stored error text and whether that field
     * failed, so every field's error state is refreshed on each call. For example, type "VW",
     * color "R" and number "1234567" return false and mark only the color field.
     */
    private val isFormValid: Boolean
        get() {
            var isCalNumValid = qetServeToCarType?.text.toString().length >= 2
            if (qetServeToCarColor?.text.toString().length < 2) {
                isCalNumValid = false
            }
            if (qetServeToCarCarNum?.text.toString().length < 6) {
                isCalNumValid = false
            }

            qetServeToCarType!!.showError(
                qetServeToCarType?.error.toString(),
                qetServeToCarType?.text.toString().length < 2
            )
            qetServeToCarColor!!.showError(
                qetServeToCarColor?.error.toString(),
                qetServeToCarColor?.text.toString().length < 2
            )
            qetServeToCarCarNum!!.showError(
                qetServeToCarCarNum?.error.toString(),
                qetServeToCarCarNum?.text.toString().length < 6
            )
            return isCalNumValid
        }

    interface OnServeToCarListener {
        fun serverToCar(setCarRequestData: SetCarRequestData?)
    }
}
