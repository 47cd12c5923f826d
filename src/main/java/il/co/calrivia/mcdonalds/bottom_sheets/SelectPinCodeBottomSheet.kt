/*
 * Collects a fixed-length PIN in a bottom sheet and hands each complete entry to a sealed mode
 * object that decides what it means. A text watcher on the PinView waits until the typed length
 * equals the mode's requiredCodeLength, then calls validateCode, which runs the mode's
 * continueOnValidCode on success or shows an error toast on failure. ValidateCodeMode checks a
 * single entry through a caller-supplied predicate, while CreateCodeMode keeps state across
 * entries so the same code must be typed several times before it is saved. The title and the
 * watcher both read dialogMode, and they show nothing or do nothing while it is null.
 */
package il.co.calrivia.mcdonalds.bottom_sheets

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import com.chaos.view.PinView
import il.co.calrivia.fragments.BaseBottomSheet
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

class SelectPinCodeBottomSheet : BaseBottomSheet() {
    private var ivCloseDialog: ImageView? = null
    private var tvTitle: InManageTextView? = null
    private var pinCodeView: PinView? = null
    var dialogMode: PinCodeDialogMode? = null

    override fun getContentResource(): Int = R.layout.bottom_sheet_select_pin_code

    override fun initViews(view: View) {
        ivCloseDialog = view.findViewById(R.id.ivCloseDialog)
        tvTitle = view.findViewById(R.id.tvTitle)
        pinCodeView = view.findViewById(R.id.pinCodeView)
    }

    override fun initTexts(view: View, translations: Translations) {
        tvTitle?.text = dialogMode?.title
    }

    override fun initListeners() {
        ivCloseDialog?.setOnClickListener {
            dismissAllowingStateLoss()
        }

        pinCodeView?.apply {
            // post defers the keyboard request to a later pass of the view's message queue instead
            // of running it during listener setup.
            post {
                McApplication.app.currentActivity?.showKeyboard(pinCodeView!!)
            }

            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) = Unit

                override fun onTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) = Unit

                // Checks are only triggered at exactly the required length; shorter input is
                // ignored, and input reset to empty by resetCodeView also falls through.
                override fun afterTextChanged(p0: Editable) {
                    dialogMode?.let { dialogMode ->
                        with(p0.toString()) {
                            if (length == dialogMode.requiredCodeLength) {
                                // A failed check has already shown the toast inside validateCode;
                                // clearing the field lets the user retype, and for CreateCodeMode
                                // it also shows the step-one title again.
                                if (!dialogMode.validateCode(this))
                                    resetCodeView()
                                else {
                                    // After a successful create step, the field is cleared and the
                                    // title is re-read, so it switches to the verification text
                                    // once the step counter has advanced.
                                    if (this@SelectPinCodeBottomSheet.dialogMode is PinCodeDialogMode.CreateCodeMode) {
                                        resetCodeView()
                                        tvTitle?.text = dialogMode.title
                                    }
                                }
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * Subclasses inherit the default length of 4; isCodeValid on the base only compares lengths.
     */
    sealed class PinCodeDialogMode(open val requiredCodeLength: Int = 4) {
        abstract val title: String

        abstract var dismissDialog: (() -> Unit)?

        open fun isCodeValid(code: String) = code.length == requiredCodeLength

        /**
         * Side effects run inside the check: a true result immediately advances the mode and a
         * false result shows the toast, and the Boolean is returned for the view to react to.
         */
        fun validateCode(code: String) = isCodeValid(code).also {
            if (it)
                continueOnValidCode(code)
            else
                showErrorToast()
        }

        open fun showErrorToast() {
            Toast.makeText(
                McApplication.app.currentActivity,
                McApplication.app.appManager.translations.getTranslation("mobile_alert_message_enter_security_pin_code"),
                Toast.LENGTH_SHORT
            )
                .show()
        }

        abstract fun continueOnValidCode(code: String)

        class ValidateCodeMode(private val onValidateCode: (String) -> Boolean, private val onContinue: () -> Unit) : PinCodeDialogMode() {
            override fun continueOnValidCode(code: String) {
                dismissDialog?.invoke()
                onContinue.invoke()
            }

            override val title: String = McApplication.app.appManager.translations.getTranslation("mobile_enter_security_pin_code")

            // The caller's predicate is only consulted once the length matches.
            override fun isCodeValid(code: String): Boolean = super.isCodeValid(code) && onValidateCode(code)

            override var dismissDialog: (() -> Unit)? = null
        }

        /**
         * With the default of two steps, typing 1234 stores it and moves to step 2; typing 1234
         * again reaches step 2 >= 2, dismisses and saves 1234; typing 5678 instead fails the match
         * and restarts at step one.
         */
        class CreateCodeMode(private val numOfConfirmationSteps: Int = 2, val onSaveCode: (String) -> Unit) : PinCodeDialogMode() {
            override var dismissDialog: (() -> Unit)? = null

            private var insertedCode: String? = null

            private var currentConfirmationStep = 1

            override val title: String
                get() {
                    val key = if (currentConfirmationStep == 1) "mobile_enter_security_pin_code" else "mobile_enter_security_pin_code_verification"
                    return McApplication.app.appManager.translations.getTranslation(key)
                }

            override fun continueOnValidCode(code: String) {
                if (currentConfirmationStep >= numOfConfirmationSteps) {
                    dismissDialog?.invoke()
                    onSaveCode.invoke(code)
                } else {
                    insertedCode = code
                    currentConfirmationStep++
                }
            }

            override fun isCodeValid(code: String): Boolean {
                // A null insertedCode means the first entry, which is accepted on length alone;
                // later entries must equal it.
                return (super.isCodeValid(code) && (insertedCode == null || insertedCode == code)).also {
                    if (!it)
                        resetToFirstStep()
                }
            }

            private fun resetToFirstStep() {
                insertedCode = null
                currentConfirmationStep = 1
            }

        }
    }

    /**
     * Setting empty text fires the watcher again, but length zero never equals the required
     * length, so no check runs.
     */
    private fun resetCodeView() {
        pinCodeView?.setText("")
        tvTitle?.text = dialogMode?.title
    }
}
