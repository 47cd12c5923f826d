/*
 * Shows the sign-in screen: an email field with a Continue button plus optional Google and
 * Facebook buttons. It hands the user's choice to an AuthFragmentListener rather than signing in
 * itself. The base fragment's hooks split the work: initViews binds views and applies the length
 * cap and social visibility from app().generalDeclaration, initTexts fills labels from
 * Translations, and initListeners wires the clicks and a text watcher. Email is forwarded only
 * after Validation.isEmailValid accepts the trimmed text; otherwise an inline error is shown.
 */
package il.co.calrivia.mcdonalds.fragments

import android.graphics.Typeface
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.custom_views.McHeader
import il.co.calrivia.mcdonalds.extensions.autoSizeText
import il.co.calrivia.utils.Translations
import il.co.calrivia.validation.Validation
import il.co.calrivia.widgets.InManageEditText
import il.co.calrivia.widgets.InManageTextView

class AuthenticationFragment : McBaseFragment() {

    /**
     * Callbacks the host implements to perform the actual sign-in; the fragment only reports which
     * method was picked and, for email, the validated address.
     */
    interface AuthFragmentListener {
        fun onEmailAuth(email: String)
        fun onGoogleAuth()
        fun onFacebookAuth()
    } // AuthFragmentListener

    private var tvTitle: InManageTextView? = null
    private var tvSubtitle: InManageTextView? = null
    private var tvSocialTitle: InManageTextView? = null
    private var retEmail: InManageEditText? = null
    private var btnContinue: InManageTextView? = null
    private var llGoogleSignIn: LinearLayout? = null
    private var llFacebookSignIn: LinearLayout? = null
    private var llSocialButtons: LinearLayout? = null
    private var googleSignInText: InManageTextView? = null
    private var facebookSignInText: InManageTextView? = null
    private var tvGoogle: InManageTextView? = null
    private var tvFacebook: InManageTextView? = null
    private var tvEmailError: InManageTextView? = null
    /**
     * Set by the host; while it is null, Continue still validates and toggles the error, but no
     * sign-in starts.
     */
    var authFragmentListener: AuthFragmentListener? = null

    override fun getContentResource(): Int = R.layout.fragment_authentication

    override fun initViews(view: View?) {
        view ?: return

        tvTitle = view.findViewById(R.id.tvTitle)
        tvSubtitle = view.findViewById(R.id.tvSubtitle)
        tvSocialTitle = view.findViewById(R.id.tvSocialTitle)
        retEmail = view.findViewById(R.id.retEmail)
        btnContinue = view.findViewById(R.id.btnContinue)
        llGoogleSignIn = view.findViewById(R.id.llGoogleSignIn)
        llFacebookSignIn = view.findViewById(R.id.llFacebookSignIn)
        llSocialButtons = view.findViewById(R.id.llSocialButtons)
        googleSignInText = view.findViewById(R.id.googleSignInText)
        facebookSignInText = view.findViewById(R.id.facebookSignInText)
        tvGoogle = view.findViewById(R.id.tvGoogle)
        tvFacebook = view.findViewById(R.id.tvFacebook)
        tvEmailError = view.findViewById(R.id.tvEmailError)

        retEmail?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        // When generalDeclaration or its mailRegistrationLimit is null the cap becomes 0, and a
        // LengthFilter of 0 rejects every typed character.
        retEmail?.filters =
            arrayOf<InputFilter>(InputFilter.LengthFilter(app().generalDeclaration?.mailRegistrationLimit ?: 0))

        // Deferred with post so the resize runs on a later UI-thread pass rather than during
        // binding, and only if the field holds text by then.
        retEmail?.post {
            if (retEmail?.text?.isNotEmpty() == true)
                retEmail?.autoSizeText(20f)
        }

        setSocialMethodsVisibility()
    }

    override fun initHeader() {
        getHeader()?.initialize(
            McHeader.HeaderStyle.STANDARD,
            McHeader.IconActionType.MENU,
            McHeader.CenterActionType.GONE
        )
    }

    private fun setSocialMethodsVisibility() {
        // A missing declaration counts as disabled for both providers, so by default every social
        // control is hidden.
        val isGoogleEnabled = app().generalDeclaration?.allowGoogleLogin == true
        val isFacebookEnabled = app().generalDeclaration?.allowFacebookLogin == true
        // The container and section title appear if at least one provider is enabled; e.g. Google
        // on and Facebook off shows the container with only the Google row.
        llSocialButtons?.visibility = if (isGoogleEnabled || isFacebookEnabled) View.VISIBLE else View.GONE
        tvSocialTitle?.visibility = if (isGoogleEnabled || isFacebookEnabled) View.VISIBLE else View.GONE
        llGoogleSignIn?.visibility = if (isGoogleEnabled) View.VISIBLE else View.GONE
        llFacebookSignIn?.visibility = if (isFacebookEnabled) View.VISIBLE else View.GONE
    }

    override fun initTexts(translations: Translations?) {
        translations ?: return

        tvTitle?.text = translations.getTranslation("mobile_signin_main_title")
        tvSubtitle?.text = translations.getTranslation("mobile_signin_second_title")

        val socialTitleFull = translations.getTranslation("mobile_signin_quick_signin_first_title") + "\n" +
                translations.getTranslation("mobile_signin_quick_signin_second_title")
        tvSocialTitle?.text = translations.getTranslation("mobile_signin_quick_signin_first_title")

        retEmail?.hint = translations.getTranslation("mobile_signin_place_holder_txt_field")
        btnContinue?.text = translations.getTranslation("login_registration_button")
        googleSignInText?.text = translations.getTranslation("mobile_signin_social_btn")
        // Both social rows share the same lead-in text; only the provider name in
        // tvGoogle/tvFacebook differs.
        facebookSignInText?.text = translations.getTranslation("mobile_signin_social_btn")
        tvGoogle?.text = translations.getTranslation("mobile_signin_google_btn")
        tvFacebook?.text = translations.getTranslation("mobile_signin_facebook_btn")
        tvEmailError?.text = translations.getTranslation("mobile_signin_error_txt")

        tvGoogle?.setTypeface(tvGoogle?.typeface, Typeface.BOLD)
    }

    override fun initListeners() {
        btnContinue?.setOnClickListener {
            retEmail?.let { edt ->
                val email = edt.text.toString().trim()
                if (Validation.isEmailValid(email)) {
                    // Hidden again on success so an error from an earlier failed attempt does not
                    // linger.
                    tvEmailError?.visibility = View.GONE
                    authFragmentListener?.onEmailAuth(email)
                } else {
                    tvEmailError?.visibility = View.VISIBLE
                }
            }
        }

        llGoogleSignIn?.setOnClickListener {
            authFragmentListener?.onGoogleAuth()
        }

        llFacebookSignIn?.setOnClickListener {
            authFragmentListener?.onFacebookAuth()
        }

        retEmail?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {
                retEmail?.textDirection = if (s.isNullOrBlank() || Validation.isRtlLanguage(s.toString())) {
                    View.TEXT_DIRECTION_RTL
                } else {
                    View.TEXT_DIRECTION_LTR
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }
}
