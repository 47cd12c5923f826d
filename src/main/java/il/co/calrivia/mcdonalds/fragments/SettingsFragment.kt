/*
 * Shows the user's profile on a settings screen and lets them edit first name, last name and
 * phone, switch the newsletter and the credit-card PIN lock, and set a birthday once. initViews
 * finds the views, sets input filters, starts in read mode and calls setUserData, which subscribes
 * to the user LiveData and fills both the read-only labels and the edit fields while recording
 * their original values. The edit button works as a two-tap toggle: the first tap opens edit mode,
 * and the second tap validates the fields and sends them through the account manager, which
 * returns to read mode on success or failure. The birthday button opens a bottom sheet whose
 * success callback stores the returned user and removes the click listener.
 */
package il.co.calrivia.mcdonalds.fragments

import android.text.InputFilter
import android.text.InputFilter.LengthFilter
import android.text.InputType
import android.text.Spanned
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import androidx.core.content.res.ResourcesCompat
import il.co.calrivia.interfaces.ITranslations
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.bottom_sheets.BirthdayRegistrationBottomSheet
import il.co.calrivia.mcdonalds.custom_views.McHeader
import il.co.calrivia.mcdonalds.data.User
import il.co.calrivia.mcdonalds.managers.MyAccountManager
import il.co.calrivia.mcdonalds.managers.UserManager
import il.co.calrivia.mcdonalds.server_responses.UpdateBirthdayResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.utils.DialogButton
import il.co.calrivia.utils.Translations
import il.co.calrivia.validation.Validation
import il.co.calrivia.widgets.InManageTextView
import il.co.calrivia.widgets.InmanageTextInputEditText

/**
 * Screen fragment whose setup hooks (initViews, initLiveData, initHeader, initTexts,
 * initListeners) are overrides of McBaseFragment and are called by it.
 */
class SettingsFragment : McBaseFragment() {

    /**
     * Translation keys passed to getTranslation; most calls pair a key with a string resource,
     * while the birthday and alert keys go through ITranslations with the key alone.
     */
    companion object {
        private const val KEY_TITLE = "mobile_settings_title"
        private const val KEY_EDIT_BTN = "mobile_settings_edit"
        private const val KEY_MOBILE_PUSH_SETTINGS_EXPLANATION = "mobile_push_settings_explanation"
        private const val KEY_ACCEPT_SOLDIER = "mobile_settings_accept_soldier"
        private const val KEY_ACCEPT_NEWS_LETTERS = "mobile_settings_accept_news_letter"
        private const val KEY_SAVE_BTN = "mobile_settings_save"
        private const val KEY_FIRST_NAME = "mobile_settings_first_name"
        private const val KEY_CHANGE_PASSWORD = "mobile_change_password_title"
        private const val KEY_LAST_NAME = "mobile_settings_last_name"
        private const val KEY_PHONE_NUMBER = "mobile_settings_phone_namber"
        private const val KEY_PIN_CODE_BEFORE_CREDIT_CARD = "mobile_security_settings_pib_code_before_creditcard"
        private const val KEY_BIRTHDAY_DATE = "user_settings_birthdate"
        private const val KEY_BIRTHDAY_BTN = "user_settings_birthday_btn"
        private const val KEY_FIRST_NAME_VALIDATION_ERROR = "mobile_alert_message_enter_first_name"
        private const val KEY_LAST_NAME_VALIDATION_ERROR = "mobile_alert_message_enter_last_name"
        private const val KEY_PHONE_VALIDATION_ERROR = "mobile_alert_message_enter_phone_number"
        private const val KEY_EDIT_VALIDATION_ERROR_OK = "mobile_alert_btn_confirm"
    }

    var onActionListener: OnActionListener? = null

    private lateinit var rlSettingsContainer: RelativeLayout
    private lateinit var rlTop: RelativeLayout
    private lateinit var userData: RelativeLayout
    private lateinit var editLayout: LinearLayout
    private lateinit var edtFirstName: InmanageTextInputEditText
    private lateinit var edtLastName: InmanageTextInputEditText
    private lateinit var edtPhoneNumber: InmanageTextInputEditText
    private lateinit var topDataLayout: LinearLayout
    private lateinit var tvFirstName: InManageTextView
    private lateinit var tvLastName: InManageTextView
    private lateinit var tvPhoneNumber: InManageTextView
    private lateinit var swNewsLetter: Switch
    private lateinit var tvSettingsPropertyExplain: InManageTextView
    private lateinit var swSecurePayment: Switch
    private lateinit var tvTitle: InManageTextView
    private lateinit var tvEdit: InManageTextView
    lateinit var btnBirthday: RelativeLayout
    lateinit var tvBirthdayBtn: InManageTextView
    lateinit var tvBirthdayTitle: InManageTextView
    /**
     * Cleared once a birthday is known for the user, whether from the stored user in initViews or
     * initTexts or from the bottom sheet's success callback.
     */
    var isBirthdayButtonEnabled: Boolean = true
    /**
     * Keeps the listener handed to the most recent birthday bottom sheet, so the fragment also
     * holds a reference to it.
     */
    private var updateBirthdaySuccessListener: BirthdayRegistrationBottomSheet.OnUpdateBirthdaySuccessListener? = null
    /**
     * Each tap builds a new bottom sheet and a new success listener, so nothing carries over from
     * an earlier sheet.
     */
    private val btnBDayClickListener = View.OnClickListener {
        val bottomSheet = BirthdayRegistrationBottomSheet()
        updateBirthdaySuccessListener =
                object : BirthdayRegistrationBottomSheet.OnUpdateBirthdaySuccessListener {
                    override fun onUpdateBirthdaySuccess(response: UpdateBirthdayResponse) {
                        McApplication.app.userManager.user = response.userInfo
                        // The button text is only rewritten when it does not already contain the
                        // returned birthday; with text "01/02/1990" and birthday "01/02/1990" it
                        // is left as is.
                        if (!tvBirthdayBtn.text.toString().contains(response.userInfo.birthday)) {
                            tvBirthdayBtn.text = response.userInfo.birthday
                            tvBirthdayTitle.visibility = View.VISIBLE
                        }
                        // After one success the button stops opening the sheet, because its click
                        // listener is removed.
                        isBirthdayButtonEnabled = false
                        btnBirthday.setOnClickListener(null)
                    }
                }.also { bottomSheet.setUpdateBirthdayListener(it) }
        bottomSheet.show(true)
    }
    /**
     * Snapshot of the last user values received from LiveData; restoreOriginalValues writes them
     * back into the edit fields when validation fails.
     */
    private var originalFirstName: String = ""
    private var originalLastName: String = ""
    private var originalPhone: String = ""


    override fun getContentResource(): Int = R.layout.fragment_settings

    override fun initViews(view: View?) {
        // When view is null, run skips all of the setup below.
        view?.run {
            rlSettingsContainer = findViewById(R.id.rlSettingsContainer)
            rlTop = findViewById(R.id.rlTop)
            userData = findViewById(R.id.userData)
            editLayout = findViewById(R.id.editLayout)
            edtFirstName = findViewById(R.id.edtFirstName)
            edtLastName = findViewById(R.id.edtLastName)
            edtPhoneNumber = findViewById(R.id.edtPhoneNumber)
            topDataLayout = findViewById(R.id.topDataLayout)
            tvFirstName = findViewById(R.id.tvFirstName)
            tvLastName = findViewById(R.id.tvLastName)
            tvPhoneNumber = findViewById(R.id.tvPhoneNumber)
            swNewsLetter = findViewById(R.id.swNewsLetter)
            tvSettingsPropertyExplain = findViewById(R.id.tvSettingsPropertyExplain)
            swSecurePayment = findViewById(R.id.swSecurePayment)
            tvTitle = findViewById(R.id.tvTitle)
            tvEdit = findViewById(R.id.tvEdit)
            btnBirthday = findViewById(R.id.btnBirthday)
            tvBirthdayBtn = findViewById(R.id.tvBirthdayBtn)
            tvBirthdayTitle = findViewById(R.id.tvBirthdayTitle)

            edtLastName?.setInputType(InputType.TYPE_CLASS_TEXT)
            edtFirstName?.setInputType(InputType.TYPE_CLASS_TEXT)
            edtPhoneNumber?.setInputType(InputType.TYPE_CLASS_PHONE)

            // Seeds the switch from the current lock state; initLiveData keeps it in step after
            // that.
            swSecurePayment?.isChecked = app().userManager.isCreditCardLockRequired.value == true

            val generalDeclaration = McApplication.app.generalDeclaration
            val namesLengthLimit = generalDeclaration?.minCharsName ?: 25

            // Strips line breaks from typed or pasted text
            val emojiFilter = arrayOf<InputFilter>(object : InputFilter {
                override fun filter(
                    source: CharSequence?,
                    start: Int,
                    end: Int,
                    dest: Spanned?,
                    dstart: Int,
                    dend: Int
                ): CharSequence {
                    // Whatever is returned replaces the typed or pasted range, so pasting "ab\ncd"
                    // inserts "abcd"; a null source inserts nothing.
                    return source?.toString()?.replace("\n", "") ?: ""
                }
            })

            val maxNameCharsWithEmoji = arrayOf<InputFilter>(
                LengthFilter(namesLengthLimit)
            )

            edtFirstName!!.filters = maxNameCharsWithEmoji
            edtLastName!!.filters = maxNameCharsWithEmoji

            edtFirstName!!.maxLines = 1
            edtLastName!!.maxLines = 1
            edtPhoneNumber!!.maxLines = 1



            // Newline stripping runs before the length cap; the names fall back to 25 characters
            // when no general declaration is loaded, and the phone is capped at 10 characters.
            edtFirstName!!.filters = emojiFilter + LengthFilter(
                McApplication.app.generalDeclaration?.namesLengthLimit ?: 25
            )
            edtLastName!!.filters = emojiFilter + LengthFilter(
                McApplication.app.generalDeclaration?.namesLengthLimit ?: 25
            )
            edtPhoneNumber!!.filters = emojiFilter + arrayOf(LengthFilter(10))

            edtFirstName!!.isSingleLine = true
            edtLastName!!.isSingleLine = true
            edtPhoneNumber!!.isSingleLine=true

            // Starts in read mode, so the labels show and the edit fields are disabled before
            // setUserData fills them.
            toggleEditMode(false)
            setUserData()

            // When birthdays are shown and the user already has one, the button is marked disabled
            // here, but the click listener is attached only in initTexts; when birthdays are not
            // shown, the title and button are hidden.
            if (McApplication.app.generalDeclaration?.shouldShowBirthday == true) {
                val user = McApplication.app.userManager.user
                val birthday = user?.birthday
                if (user != null && birthday != null && birthday.isNotEmpty()) {
                    isBirthdayButtonEnabled = false
                }
            } else {
                tvBirthdayTitle.visibility = View.GONE
                btnBirthday.visibility = View.GONE
            }
        }
    }


    /**
     * The observer is tied to viewLifecycleOwner, so it stops with the view; each emitted value
     * sets the switch, which the checked-change listener then accepts because it matches the
     * stored state.
     */
    override fun initLiveData() {
        super.initLiveData()
        app().userManager.isCreditCardLockRequired.observe(viewLifecycleOwner) {
            swSecurePayment.isChecked = it
        }
    }

    override fun initHeader() {
        McApplication.app.mainActivity?.headerView?.initialize(
            McHeader.HeaderStyle.STANDARD,
            McHeader.IconActionType.BACK
        )
    }

    /**
     * A null translations object skips everything, including the birthday visibility logic below.
     */
    override fun initTexts(translations: Translations?) {
        translations?.run {
            tvTitle.text = getTranslation(KEY_TITLE, R.string.settings_title)
            tvEdit.text = getTranslation(KEY_EDIT_BTN, R.string.settings_edit)
            swNewsLetter.typeface = ResourcesCompat.getFont(app(), il.co.calrivia.R.font.narkisblock_regular)
            swNewsLetter.text =
                getTranslation(KEY_ACCEPT_NEWS_LETTERS, R.string.settings_accept_news_letter)
            tvSettingsPropertyExplain.text =
                getTranslation(KEY_MOBILE_PUSH_SETTINGS_EXPLANATION, R.string.push_settings_explanation)
            swSecurePayment.text = getTranslation(KEY_PIN_CODE_BEFORE_CREDIT_CARD, R.string.security_settings_pib_code_before_creditcard)
            swSecurePayment.typeface = ResourcesCompat.getFont(app(), il.co.calrivia.R.font.narkisblock_regular)
            tvBirthdayTitle.text = (this as ITranslations).getTranslation(KEY_BIRTHDAY_DATE)
            edtFirstName.hint = getTranslation(KEY_FIRST_NAME, R.string.settings_first_name)
            edtLastName.hint = getTranslation(KEY_LAST_NAME, R.string.settings_last_name)
            edtPhoneNumber.hint = getTranslation(KEY_PHONE_NUMBER, R.string.settings_phone_namber)
            tvBirthdayBtn.text = (this as ITranslations).getTranslation(KEY_BIRTHDAY_BTN)

            // Repeats the birthday check from initViews. This is also the only place the button
            // gets its click listener, and only when no birthday is stored; a stored birthday
            // replaces the translated label.
            if (McApplication.app.generalDeclaration?.shouldShowBirthday == true) {
                val user = McApplication.app.userManager.user
                val birthday = user?.birthday
                if (user != null && birthday != null && birthday.isNotEmpty()) {
                    isBirthdayButtonEnabled = false
                    tvBirthdayBtn.text = McApplication.app.userManager.user?.birthday
                    tvBirthdayTitle.visibility = View.VISIBLE
                } else {
                    // The button counts as enabled only when its translated label text is not
                    // empty.
                    isBirthdayButtonEnabled = tvBirthdayBtn.text.isNotEmpty()
                    btnBirthday.setOnClickListener(btnBDayClickListener)
                    tvBirthdayTitle.visibility = View.GONE
                }
            } else {
                tvBirthdayTitle.visibility = View.GONE
                btnBirthday.visibility = View.GONE
            }
        }
    }

    override fun initListeners() {
        tvEdit.setOnClickListener {
            onSendFormClick()
        }
        // Once attached, the listener fires on any change of checked state, so a value set by
        // setUserData that differs from the current one also reaches updateGetUpdatesState.
        swNewsLetter.setOnCheckedChangeListener { _, isChecked ->
            app().userManager.updateGetUpdatesState(isChecked)
        }
        // A tap opens the dialog for the opposite of the stored state: removing the PIN when the
        // lock is on, creating one when it is off.
        swSecurePayment.setOnClickListener {
            if (app().userManager.isCreditCardLockRequired.value == true) {
                app().userManager.showRemovePinForLockTypeDialog(UserManager.LockType.CreditCard)
            } else {
                app().userManager.showCreatePinForLockTypeDialog(UserManager.LockType.CreditCard)
            }
        }
        // The switch follows the stored lock state; it only changes through the PIN dialogs
        swSecurePayment.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked != app().userManager.isCreditCardLockRequired.value) {
                // Undoes the toggle caused by the tap; setting isChecked back fires this listener
                // again, but the values then match, so it stops after one round.
                swSecurePayment.isChecked = app().userManager.isCreditCardLockRequired.value == true
            }
        }
    }

    /**
     * Both outcomes go back to read mode; only success also calls setUserData to refresh from the
     * user LiveData.
     */
    private fun sendEditUserInformationRequest(firstName: String, lastName: String, phoneNumber: String) {
        McApplication.app.myAccountManager.sendEditUserInformationRequest(firstName, lastName, phoneNumber,
            object : MyAccountManager.OnUserInformationChangedListener {
                override fun onFailure(
                    requestName: String,
                    baseServerRequest: BaseServerRequest,
                    serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse
                ) {
                    toggleEditMode(false)
                }

                override fun onUserInformationChanged(user: User?) {
                    toggleEditMode(false)
                    setUserData()
                }
            }
        )
    }

    /**
     * toggleEditMode() with no argument flips the mode and returns the new one. On the first tap
     * the fields go from disabled to enabled and true is returned, so nothing is sent. On the
     * second tap they go from enabled to disabled and false is returned, so validation runs and,
     * if it passes, the field text is sent.
     */
    fun onSendFormClick() {
        if (!toggleEditMode() && isFormValid()) {
            sendEditUserInformationRequest(
                edtFirstName.text.toString(),
                edtLastName.text.toString(),
                edtPhoneNumber.text.toString()
            )

            app().currentActivity?.hideKeyboard()
        }
    }

    /**
     * Checks phone, then first name, then last name independently, so one tap can queue several
     * alerts; any field that fails makes the result false and resets all three fields to their
     * original values.
     */
    private fun isFormValid(): Boolean {
        var isFormValid = true

        if (edtPhoneNumber.text != null) {
            if (Validation.isPhoneNumberValid(edtPhoneNumber.text.toString())) {
                if (edtPhoneNumber.text != null && edtPhoneNumber.text?.length == 0){
                    restoreOriginalValues()
                    showInputErrorBottomSheet((app().appManager.translations as ITranslations).getTranslation(KEY_PHONE_VALIDATION_ERROR))
                }
            } else {
                isFormValid = false
                restoreOriginalValues()
                showInputErrorBottomSheet((app().appManager.translations as ITranslations).getTranslation(KEY_PHONE_VALIDATION_ERROR))
            }
        }

        if (edtFirstName.text != null) {
            if (Validation.isNameValid(edtFirstName.text.toString())) {
                if (edtFirstName.text != null && edtFirstName.text?.length == 0){
                    restoreOriginalValues()
                    showInputErrorBottomSheet((app().appManager.translations as ITranslations).getTranslation(KEY_FIRST_NAME_VALIDATION_ERROR))
                }
            } else {
                isFormValid = false
                restoreOriginalValues()
                showInputErrorBottomSheet((app().appManager.translations as ITranslations).getTranslation(KEY_FIRST_NAME_VALIDATION_ERROR))
            }
        }

        if (edtLastName.text != null) {
            if (Validation.isNameValid(edtLastName.text.toString())) {
                if (edtLastName.text != null && edtLastName.text?.length == 0){
                    restoreOriginalValues()
                    showInputErrorBottomSheet((app().appManager.translations as ITranslations).getTranslation(KEY_LAST_NAME_VALIDATION_ERROR))
                }
            } else {
                isFormValid = false
                restoreOriginalValues()
                showInputErrorBottomSheet((app().appManager.translations as ITranslations).getTranslation(KEY_LAST_NAME_VALIDATION_ERROR))
            }
        }

        return isFormValid
    }

    /**
     * The alert has an empty title and a single confirm button whose handler does nothing, so
     * pressing it only dismisses the alert.
     */
    fun showInputErrorBottomSheet(errorText: String) {
        app().dialogManager.showAlertDialog(
                "",
                errorText,
                DialogButton((app().appManager.translations as ITranslations).getTranslation(KEY_EDIT_VALIDATION_ERROR_OK))
                {_, _ ->})
    }

    /**
     * The label reads "save" in edit mode and "edit" in read mode.
     */
    private fun initEditButton(isEnabled: Boolean) {
        val translations = app().appManager.translations
        tvEdit.text = if (isEnabled)
            translations.getTranslation(KEY_SAVE_BTN, R.string.settings_save)
            else
            translations.getTranslation(KEY_EDIT_BTN, R.string.settings_edit)
    }

    /**
     * A null enable flips the current state, using edtFirstName's enabled flag as the current
     * mode; true or false forces that mode. Returns the mode now in effect.
     */
    private fun toggleEditMode(enable: Boolean? = null): Boolean {
        val isEnabled = enable ?: !edtFirstName.isEnabled

        edtFirstName.isEnabled = isEnabled
        edtLastName.isEnabled = isEnabled
        edtPhoneNumber.isEnabled = isEnabled

        initEditButton(isEnabled)

        // Edit mode shows the input layout and hides the read-only labels; read mode does the
        // reverse.
        if (isEnabled) {
            edtFirstName.requestFocus()
            editLayout.visibility = View.VISIBLE
            topDataLayout.visibility = View.GONE

        } else {
            editLayout.visibility = View.GONE
            topDataLayout.visibility = View.VISIBLE
        }

        if (isEnabled) {
            // The icon follows the label: a save icon in edit mode, a pencil in read mode.
            tvEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, app().resources.getDrawable(R.drawable.ic_bookmark_save), null)
        } else {
            tvEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, app().resources.getDrawable(R.drawable.ic_pencil), null)
        }

        return isEnabled
    }

    /**
     * Observes with the fragment itself as lifecycle owner. Each emission overwrites the edit
     * fields as well as the labels, so unsaved typing is replaced whenever the user data changes.
     * A null user yields empty strings and leaves the newsletter switch off.
     */
    private fun setUserData(){
        app().userManager.userLiveData.observe(this) {
            tvFirstName.text = it?.firstName?: ""
            tvLastName.text = it?.lastName?: ""
            tvPhoneNumber.text = it?.phone?: ""
            originalFirstName = it?.firstName ?: ""
            originalLastName = it?.lastName ?: ""
            originalPhone = it?.phone ?: ""
            edtFirstName.setText(originalFirstName)
            edtLastName.setText(originalLastName)
            edtPhoneNumber.setText(originalPhone)
            swNewsLetter.isChecked = it != null && it.newsLetter
        }
    }

    /**
     * Before the first LiveData emission the originals are empty strings, so the fields would be
     * cleared.
     */
    private fun restoreOriginalValues() {
        edtFirstName.setText(originalFirstName)
        edtLastName.setText(originalLastName)
        edtPhoneNumber.setText(originalPhone)
    }


    /**
     * Callbacks a host can implement to receive saved profile fields and the newsletter and
     * secure-payment choices.
     */
    interface OnActionListener {
        fun onSaveUserData(firstName: String, lastName: String, phoneNumber: String)
        fun onGetUpdates(getUpdates: Boolean)
        fun onSecurePayment(securePayment: Boolean)
    }

}
