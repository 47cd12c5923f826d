/*
 * Collects the sign-up details the server still lacks (first name, last name and phone, as listed
 * in the authentication data's missing fields), along with newsletter and terms consent, and
 * submits them. initViews shows only the fields reported missing and turns off validation for the
 * others. initTexts fills the labels, error texts and input length limits, and initListeners wires
 * the continue button, the terms dialog and the keyboard focus order. On continue, validateInput
 * gates sendAuthUser, which copies the inputs into the authentication data and queues an
 * AuthUserRequest. Success hands off to code verification; failures go to errorHandling, which
 * marks fields or opens the account-exists flow.
 */
package il.co.calrivia.mcdonalds.fragments

import android.content.Context
import android.text.InputFilter
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import il.co.calrivia.interfaces.ITranslations
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.analytics.AnalyticsManager
import il.co.calrivia.mcdonalds.custom_views.McHeader
import il.co.calrivia.mcdonalds.data.User
import il.co.calrivia.mcdonalds.data.UserAuthenticationData
import il.co.calrivia.mcdonalds.dialogs.TermsOfUseDialog
import il.co.calrivia.mcdonalds.bottom_sheets.RegistrationSuccessBottomSheet
import il.co.calrivia.mcdonalds.managers.AuthenticationManager
import il.co.calrivia.mcdonalds.server_requests.AuthUserRequest
import il.co.calrivia.mcdonalds.server_responses.AuthUserResponse
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.utils.Translations
import il.co.calrivia.validation.Validation
import il.co.calrivia.widgets.InManageEditText
import il.co.calrivia.widgets.InManageTextView

/**
 * isFromGoogle picks the greeting and title texts. authenticationListener is called only after the
 * user taps continue on the registration success sheet, and by default it does nothing.
 */
class RegistrationDetailsFragment(
    private val isFromGoogle: Boolean = false,
    var authenticationListener: AuthenticationManager.AuthenticationListener = object : AuthenticationManager.AuthenticationListener {
    override fun onLoggedIn(user: User, didRegister: Boolean) {

    }
}) : McBaseFragment() {
    // Taken from the authentication manager in initViews and null before that.
    // setUserAuthenticationData writes the form values into it, and the request is built from it.
    private var userAuthenticationData: UserAuthenticationData? = null


    private lateinit var ivTopIcon: ImageView
    private lateinit var tvEmail: InManageTextView
    private lateinit var tvTopTitle: InManageTextView
    private lateinit var edtPhoneNumber: InManageEditText
    private lateinit var edtFirstName: InManageEditText
    private lateinit var edtLastName: InManageEditText
    private lateinit var cbSub: CheckBox
    private lateinit var tvAllowSub: InManageTextView
    private lateinit var rlTerms: RelativeLayout
    private lateinit var cbAllowTerms: CheckBox
    private lateinit var tvTermsText: InManageTextView
    private lateinit var btnContinue: InManageTextView

    private lateinit var tvFirstNameError: InManageTextView
    private lateinit var tvLastNameError: InManageTextView
    private lateinit var tvPhoneError: InManageTextView
    private lateinit var tvTermsError: InManageTextView
    private lateinit var rlSubscription: RelativeLayout

    // Each flag starts true, and initViews clears the ones whose field the server did not list as
    // missing. A flag decides both whether validateInput checks the field and whether
    // setUserAuthenticationData overwrites that value in the data.
    var shouldValidateFirstName = true
    var shouldValidateLastName = true
    var shouldValidateCellphone = true
    override fun getContentResource(): Int {
        return R.layout.fragment_registration_details
    }

    override fun initViews(view: View?) {
        if(view == null) {
            return
        }

        // Must be read before the email text and the missing-field checks below, which both depend
        // on it.
        userAuthenticationData = app().authenticationManager.userAuthenticationData

        ivTopIcon = view.findViewById(R.id.ivTopIcon)
        tvEmail = view.findViewById(R.id.tvEmail)
        tvTopTitle = view.findViewById(R.id.tvTopTitle)

        edtPhoneNumber = view.findViewById(R.id.edtPhoneNumber)
        edtFirstName = view.findViewById(R.id.edtFirstName)
        edtLastName = view.findViewById(R.id.edtLastName)

        rlSubscription = view.findViewById(R.id.rlSubscription)
        cbSub = view.findViewById(R.id.cbSub)
        tvAllowSub = view.findViewById(R.id.tvAllowSub)

        rlTerms = view.findViewById(R.id.rlTerms)
        cbAllowTerms = view.findViewById(R.id.cbAllowTerms)
        tvTermsText = view.findViewById(R.id.tvTermsText)

        btnContinue = view.findViewById(R.id.btnContinue)

        tvTermsError = view.findViewById(R.id.tvTermsError)

        userAuthenticationData?.apply {

            // In the isFromGoogle case firstName must be non-null here, or the !! throws a
            // NullPointerException while the views are being set up.
            tvEmail.text = if(isFromGoogle) {
                app().appManager.translations.getTranslationWithReplacement("personal_area_user_name", firstName!!)
            } else {
                email
            }
        }




        //Errors
        tvFirstNameError = view.findViewById(R.id.tvFirstNameError)
        tvLastNameError = view.findViewById(R.id.tvLastNameError)
        tvPhoneError = view.findViewById(R.id.tvPhoneError)

        // If missingFields is null, all three inputs are hidden and all three flags cleared, so
        // only the terms checkbox can block submission. For example, missingFields = ["cellphone"]
        // shows just the phone input and keeps only cellphone validation on.
        val missingFields = userAuthenticationData?.missingFields
        if(missingFields?.contains("first_name") == true) {
            edtFirstName.visibility = View.VISIBLE
        } else {
            edtFirstName.visibility = View.GONE
            tvFirstNameError.visibility = View.GONE
            shouldValidateFirstName = false
        }

        if(missingFields?.contains("last_name") == true) {
            edtLastName.visibility = View.VISIBLE
        } else {
            edtLastName.visibility = View.GONE
            tvLastNameError.visibility = View.GONE
            shouldValidateLastName = false
        }

        if(missingFields?.contains("cellphone") == true) {
            edtPhoneNumber.visibility = View.VISIBLE
        } else {
            edtPhoneNumber.visibility = View.GONE
            tvPhoneError.visibility = View.GONE
            shouldValidateCellphone = false
        }
    }

    override fun initHeader() {
        header?.initialize(McHeader.HeaderStyle.STANDARD, McHeader.IconActionType.MENU, McHeader.CenterActionType.GONE)
    }

    override fun initTexts(translations: Translations?) {
        if(translations == null) {
            return
        }

        // The title key follows isFromGoogle, the same switch that picks the greeting shown in
        // tvEmail.
        tvTopTitle.text = if(isFromGoogle) {
            (translations as ITranslations).getTranslation("mobile_signup_completion_details_missing_phone_step_sub_title")
        } else {
            (translations as ITranslations).getTranslation("mobile_signup_completion_details_second_title")
        }

        edtFirstName.hint = (translations as ITranslations).getTranslation("mobile_signup_details_first_name_placeholder")
        edtLastName.hint = (translations as ITranslations).getTranslation("mobile_signup_details_last_name_placeholder")
        edtPhoneNumber.hint = (translations as ITranslations).getTranslation("mobile_signup_details_phone_placeholder")
        btnContinue.text = (translations as ITranslations).getTranslation("mobile_signup_completion_details_button")
        tvAllowSub.text = (translations as ITranslations).getTranslation("mobile_signup_completion_details_confirm_marketing_content")
        tvTermsText.text = translations.getUnderlineTranslation("mobile_terms_of_user", "#", "#")

        tvPhoneError.text = (translations as ITranslations).getTranslation("mobile_signup_completion_details_error_phone")
        tvFirstNameError.text = (translations as ITranslations).getTranslation("mobile_signup_completion_details_error_first_name")
        tvLastNameError.text = (translations as ITranslations).getTranslation("mobile_signup_completion_details_error_second_name")
        tvTermsError.text = (translations as ITranslations).getTranslation("mobile_signup_completion_terms_of_service_error")

        //Filters
        edtPhoneNumber.setFilters(arrayOf(InputFilter.LengthFilter(10)))
        // When generalDeclaration is null, the fields keep their current filters and no
        // server-defined length limit is applied to the name fields.
        edtFirstName.setFilters(app().generalDeclaration?.let { arrayOf<InputFilter>(InputFilter.LengthFilter(it.namesLengthLimit)) } ?: edtFirstName.filters)
        edtLastName.setFilters(app().generalDeclaration?.let { arrayOf<InputFilter>(InputFilter.LengthFilter(it.namesLengthLimit)) } ?: edtLastName.filters)
    }

    override fun initListeners() {

        // Submission happens only when validation passes and authentication data exists; otherwise
        // the tap only updates the error labels.
        btnContinue.setOnClickListener {
            if(validateInput()) {
                if (userAuthenticationData != null) {
                    sendAuthUser()
                }
            }
        }

        tvTermsText.setOnClickListener {
            val dialog = TermsOfUseDialog()
            dialog.onTermsApprovedListener = (object : TermsOfUseDialog.OnTermsApprovedListener {
                override fun onTermsApproved() {
                    // Approval writes terms = "1" into the manager's data and ticks the box.
                    // setUserAuthenticationData later rewrites terms from the checkbox, so the
                    // checkbox state is what gets sent.
                    app().authenticationManager.userAuthenticationData.terms = "1"
                    cbAllowTerms.isChecked = true
                }
            })

            app().currentActivity?.launchDialog(dialog)
        }


        // Moves focus from phone to first name on the IME next action or an Enter key-down.
        // Returning true consumes the event, so the editor's default action does not run as well.
        edtPhoneNumber.setOnEditorActionListener { v, actionId, event ->
            val isEnter = event?.keyCode == KeyEvent.KEYCODE_ENTER
            if (actionId == EditorInfo.IME_ACTION_NEXT || (isEnter && event?.action == KeyEvent.ACTION_DOWN)) {
                edtFirstName.requestFocus()
                return@setOnEditorActionListener true
            }
            false
        }

        edtFirstName.setOnEditorActionListener { v, actionId, event ->
            val isEnter = event?.keyCode == KeyEvent.KEYCODE_ENTER
            if (actionId == EditorInfo.IME_ACTION_NEXT || isEnter || (event?.action == KeyEvent.ACTION_DOWN)) {
                edtLastName.requestFocus()
                return@setOnEditorActionListener true
            }
            false
        }

        edtLastName.setOnEditorActionListener { v, actionId, event ->
            val isEnter = event?.keyCode == KeyEvent.KEYCODE_ENTER
            // Closes the soft keyboard using the fragment view's window token, which leaves last
            // name as the end of the keyboard chain.
            if (actionId == EditorInfo.IME_ACTION_DONE || isEnter || (event?.action == KeyEvent.ACTION_DOWN)) {
                (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(view?.windowToken, 0)
                return@setOnEditorActionListener true
            }
            false
        }
    }

    // setUserAuthenticationData must run first so the request carries the current inputs. The !!
    // throws if the data is null; the button path checks for null before calling, and the
    // create-new-account path calls it directly.
    private fun sendAuthUser() {
        setUserAuthenticationData()

        val request = AuthUserRequest(userAuthenticationData!!, object : OnServerRequestDoneListener<AuthUserRequest, AuthUserResponse> {
            override fun onSuccess(requestName: String, baseServerRequest: AuthUserRequest, baseResponse: AuthUserResponse) {
                AnalyticsManager.getInstance().sendEventToAnalytics("authentication_code_register", null, null, null)

                // Stores the returned verification token on the authentication data before the
                // verify-code screen is pushed.
                userAuthenticationData?.verificationToken = baseResponse.verificationToken
                app().authenticationManager.pushVerifyCodeFragment(baseResponse, object : AuthenticationManager.AuthenticationListener {
                    override fun onLoggedIn(user: User, didRegister: Boolean) {
                        // After verification, the logged-in user is stored and the back stack
                        // cleared before the success sheet appears. The constructor's listener is
                        // deferred until the sheet's continue tap, while the main tab is selected
                        // right away.
                        app().userManager.user = user
                        app().mainActivity?.clearAllFragmentsBackStack()

                        val registrationSuccessBottomSheet = RegistrationSuccessBottomSheet()
                        registrationSuccessBottomSheet.onContinueClicked = object : RegistrationSuccessBottomSheet.OnContinueClicked {
                            override fun onContinue() {
                                authenticationListener.onLoggedIn(user, didRegister)
                            }
                        }
                        registrationSuccessBottomSheet.show(true)

                        app().mainActivity?.onMainTabSelected()
                    }
                })
            }

            override fun onFailure(requestName: String, baseServerRequest: AuthUserRequest, serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse) {
                errorHandling(serverRequestFailure)
            }

        })

        app().requestManager.addToRequestQueue(request)
    }

    // Only fields still being validated are overwritten; the rest keep whatever values the data
    // already held. Newsletter and terms are sent as the strings "1" or "0".
    private fun setUserAuthenticationData() {
        if(shouldValidateFirstName) {
            userAuthenticationData?.firstName = edtFirstName.text.toString()
        }

        if(shouldValidateLastName) {
            userAuthenticationData?.lastName = edtLastName.text.toString()
        }

        if(shouldValidateCellphone) {
            userAuthenticationData?.phone = edtPhoneNumber.text.toString()
        }

        userAuthenticationData?.newsletter = if(cbSub.isChecked) {
            "1"
        } else {
            "0"
        }

        userAuthenticationData?.terms = if(cbAllowTerms.isChecked) {
            "1"
        } else {
            "0"
        }
    }

    // Maps the server error id to UI feedback, showing the server's content message under the
    // affected field. Ids not listed here produce no visible change.
    private fun errorHandling(serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse) {
        val errId = serverRequestFailure.errorId

        when (errId) {
            AuthUserRequest.AuthUserErrorCodes.FIRST_NAME_VALIDATION_FAILED.errorId -> {
                tvFirstNameError.text = serverRequestFailure.content
                tvFirstNameError.visibility = View.VISIBLE
            }
            AuthUserRequest.AuthUserErrorCodes.LAST_NAME_VALIDATION_FAILED.errorId -> {
                tvLastNameError.text = serverRequestFailure.content
                tvLastNameError.visibility = View.VISIBLE
            }
            AuthUserRequest.AuthUserErrorCodes.MISSING_FIELDS.errorId -> {
                // Uses the same field keys as initViews, and each listed key shows the server
                // message under its field. An empty list changes nothing.
                val missingFieldsList = serverRequestFailure.missingFields as ArrayList<String>
                if(missingFieldsList.isNotEmpty()) {
                    if(missingFieldsList.contains("first_name")) {
                        tvFirstNameError.text = serverRequestFailure.content
                        tvFirstNameError.visibility = View.VISIBLE
                    }

                    if(missingFieldsList.contains("last_name")) {
                        tvLastNameError.text = serverRequestFailure.content
                        tvLastNameError.visibility = View.VISIBLE
                    }

                    if(missingFieldsList.contains("cellphone")) {
                        tvPhoneError.text = serverRequestFailure.content
                        tvPhoneError.visibility = View.VISIBLE
                    }
                }
            }
            AuthUserRequest.AuthUserErrorCodes.LOGIN_CONFLICT.errorId -> {
                // Continuing with the existing account clears the back stack and opens the account
                // tab. Creating a new account pops the account-exists screen, sets
                // approvedContinuation to "1" and resubmits, which re-reads the current inputs
                // first.
                app().authenticationManager.showAccountAlreadyExistsFragment(userAuthenticationData?.firstName, serverRequestFailure.content, object : AccountExistsFragment.OnLoginMethodSelected {
                    override fun onContinueWithExisting(accountExistsFragment: AccountExistsFragment) {
                        app().currentActivity?.clearAllFragmentsBackStack()
                        app().mainActivity?.onMyAccountTabSelected()
                    }

                    override fun onCreateNewAccount(accountExistsFragment: AccountExistsFragment) {
                        app().currentActivity?.popFragment()
                        userAuthenticationData?.approvedContinuation = "1"
                        sendAuthUser()
                    }

                })
            }
        }
    }

    // All four checks run before the result is combined, so one tap refreshes every error label.
    // Each checked field first gets its translated error text and is made visible, and is then
    // hidden again if valid. This also replaces any server message left from errorHandling. Fields
    // whose flag is off keep their labels untouched and count as valid.
    private fun validateInput(): Boolean {
        val isTermsValid = cbAllowTerms.isChecked

        var isPhoneValid = true
        if(shouldValidateCellphone && edtPhoneNumber.text != null) {
            isPhoneValid = Validation.isPhoneNumberValid(edtPhoneNumber.text.toString())
            tvPhoneError.text = (app().appManager.translations as ITranslations).getTranslation("mobile_signup_completion_details_error_phone")
            tvPhoneError.visibility = View.VISIBLE
        }

        var isFirstNameValid = true
        if(shouldValidateFirstName && edtFirstName.text != null) {
            isFirstNameValid = Validation.isNameValid(edtFirstName.text.toString())
            tvFirstNameError.text = (app().appManager.translations as ITranslations).getTranslation("mobile_signup_completion_details_error_first_name")
            tvFirstNameError.visibility = View.VISIBLE
        }

        var isLastNameValid = true
        if(shouldValidateLastName && edtLastName.text != null) {
            isLastNameValid = Validation.isNameValid(edtLastName.text.toString())
            tvLastNameError.text = (app().appManager.translations as ITranslations).getTranslation("mobile_signup_completion_details_error_second_name")
            tvLastNameError.visibility = View.VISIBLE
        }

        // INVISIBLE rather than GONE keeps the label's space in the layout, so the form does not
        // shift when errors toggle.
        if (!isTermsValid) {
            tvTermsError.visibility = View.VISIBLE
        } else {
            tvTermsError.visibility = View.INVISIBLE
        }

        if(isPhoneValid) {
            tvPhoneError.visibility = View.INVISIBLE
        }

        if(isFirstNameValid) {
            tvFirstNameError.visibility = View.INVISIBLE
        }

        if(isLastNameValid) {
            tvLastNameError.visibility = View.INVISIBLE
        }

        // Example: terms unchecked and all names valid gives false, with only the terms error left
        // visible.
        return isTermsValid && isPhoneValid && isFirstNameValid && isLastNameValid
    }
}
