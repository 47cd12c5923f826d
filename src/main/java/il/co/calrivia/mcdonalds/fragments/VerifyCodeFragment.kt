/*
 * Lets the user enter a one-time code, either by typing it into OtpInputView or from an SMS caught
 * by smsRetrievalManager between onResume and onStop. The caller sets name, subTitle, sentTo and
 * verifyCodeFragmentCallback before the texts are built. Once every digit is entered, the code
 * goes to the callback's onSubmit together with an OnWrongCodeListener, which the callback uses to
 * show a translated or server-supplied error. Any edit hides the error again, and the underlined
 * link asks the callback to resend the code.
 */
package il.co.calrivia.mcdonalds.fragments

import android.text.Html
import android.util.TypedValue
import android.view.View
import il.co.calrivia.managers.BaseLanguageManager
import il.co.calrivia.managers.SmsRetrievalManager
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.custom_views.McHeader
import il.co.calrivia.mcdonalds.utils.OtpInputView
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

class VerifyCodeFragment : McBaseFragment() {

    var name: String = ""
    var subTitle: String = ""
    var sentTo: String = ""

    private var tvName: InManageTextView? = null
    private var tvSubTitle: InManageTextView? = null
    private var tvSentTo: InManageTextView? = null
    internal var tvCodeError: InManageTextView? = null
    private var tvDidNotReceive: InManageTextView? = null

    private var otpInputView: OtpInputView? = null

    var verifyCodeFragmentCallback: VerifyCodeFragmentCallback? = null

    override fun getContentResource(): Int = R.layout.fragment_verify_code

    override fun initViews(view: View?) {
        if (view == null) {
            return
        }

        tvName = view.findViewById(R.id.tvName)
        tvSubTitle = view.findViewById(R.id.tvSubTitle)
        tvSentTo = view.findViewById(R.id.tvSentTo)
        tvCodeError = view.findViewById(R.id.tvCodeError)
        tvDidNotReceive = view.findViewById(R.id.tvDidNotReceive)

        otpInputView = view.findViewById(R.id.pinCodeView)
    }

    override fun initTexts(translations: Translations?) {
        if (translations == null) {
            return
        }

        tvName?.text =
            translations.getTranslation("mobile_verification_code_first_title") + " " + name

        // Hebrew gets a fixed pixel size from the dimension resource, while other languages keep
        // the layout's size.
        if (app().languageManager.applicationLanguage.id == BaseLanguageManager.LanguageEnum.HE.id) {
            tvName?.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                app().resources.getDimension(R.dimen.text_size_mcdonalds_22)
            )
        }

        tvSubTitle?.text = subTitle

        tvSentTo?.text = sentTo

        tvCodeError?.text =
            translations.getTranslation("mobile_verification_code_error_txt")

        // The translated text is wrapped in u tags so the resend prompt renders underlined, like a
        // link.
        tvDidNotReceive?.text =
            Html.fromHtml(
                "<p><u>" + translations.getTranslation("mobile_verification_code_not_accept_sms") + "</u></p>",
                Html.FROM_HTML_MODE_COMPACT
            )

    }

    override fun initListeners() {
        otpInputView?.setOtpListener(object : OtpInputView.OtpListener {
            override fun onOtpChanged(otp:String, filled:Boolean) {
                // Clearing the error first means a stale error disappears as soon as the user
                // edits the code.
                toggleErrorVisibility(false)
                if (filled) {
                    app().currentActivity?.hideKeyboard()
                    // Submission happens only on a full code; the listener lets the callback
                    // report failure later, either as a wrong code with the translated message or
                    // as a server error with its own text.
                    verifyCodeFragmentCallback?.onSubmit(
                        otp,
                        object : OnWrongCodeListener {
                            override fun onWrongCode() {
                                tvCodeError?.text = app().appManager.translations.getTranslation("mobile_verification_code_error_txt")
                                toggleErrorVisibility(true)
                            }

                            override fun onServerError(error: String) {
                                tvCodeError?.text = error
                                toggleErrorVisibility(true)
                            }
                        })
                }
            }
        })

        tvDidNotReceive?.setOnClickListener {
            verifyCodeFragmentCallback?.onResendCode()
        }
    }

    override fun onResume() {
        super.onResume()

        // Retrieval starts on each resume and stops in onStop, so it runs only while the screen is
        // started, and a caught code is written into the input.
        app().smsRetrievalManager.startSmsRetrieval(object:SmsRetrievalManager.OnSmsRetrievedListener{
            override fun onSmsRetrieved(smsCode:String) {
                otpInputView?.setOtp(smsCode)
            }

        })
    }

    override fun initHeader() {
        header?.initialize(
            McHeader.HeaderStyle.STANDARD,
            McHeader.IconActionType.MENU,
            McHeader.CenterActionType.GONE
        )
    }

    override fun onBackPressed(): Boolean {
        // Both this fragment and RegistrationDetailsFragment are removed from the activity stack
        // before the default back handling runs.
        app().currentActivity?.removeFragmentFromStack(VerifyCodeFragment::class.java.name)
        app().currentActivity?.removeFragmentFromStack(RegistrationDetailsFragment::class.java.name)
        return super.onBackPressed()
    }

    override fun onStop() {
        super.onStop()

        app().smsRetrievalManager.stopSmsRetrieval()
    }

    /**
     * Show/hide error state for the OTP input and text error view.
     */
    internal fun toggleErrorVisibility(shouldShow: Boolean) {
        otpInputView?.setErrorState(shouldShow)
        // INVISIBLE rather than GONE keeps the error line's space, so showing the error does not
        // shift the layout.
        tvCodeError?.visibility = if (shouldShow) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
    }

    /**
     * Implemented by the host to receive a submitted code with a way to report rejection, and to
     * send a new code.
     */
    interface VerifyCodeFragmentCallback {
        fun onSubmit(code: String, onWrongCodeListener: OnWrongCodeListener)

        fun onResendCode()
    }
    interface OnWrongCodeListener {
        fun onWrongCode()
        fun onServerError(error: String)
    }
}
