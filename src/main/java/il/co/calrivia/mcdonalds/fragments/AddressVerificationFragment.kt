/*
 * Shows a delivery-details form for one address, where the user picks an address type, fills the
 * fields for that type, a phone number and notes, and then submits. initViews binds the widgets.
 * initTexts fills the translated labels, prefills values from selectedAddress, builds the
 * address-type list and its RecyclerView, and shows the panel for the saved type. The selected
 * type, held in selectedAddressType, decides which panel is visible, which fields validateInput
 * requires and which fields setInputToSavedAddress copies. A valid submit updates the current
 * order's saved address and passes it to the registered OnSaveAddressDetailsSubmitted listener.
 */
package il.co.calrivia.mcdonalds.fragments

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent

import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.adapters.AddressTypeAdapter
import il.co.calrivia.mcdonalds.data.AddressType
import il.co.calrivia.mcdonalds.data.Language
import il.co.calrivia.mcdonalds.data.SavedAddress
import il.co.calrivia.utils.Translations
import il.co.calrivia.validation.Validation
import il.co.calrivia.widgets.InManageEditText
import il.co.calrivia.widgets.InManageTextView

/**
 * selectedAddress is only read here, to supply the displayed address text and the prefill values.
 * Submitting writes into app().orderManager.currentOrder.selectedSavedAddress, not into this
 * object.
 */
class AddressVerificationFragment(var selectedAddress: SavedAddress =  SavedAddress()): McBaseFragment(), AddressTypeAdapter.OnAddressTypeClickListener {


    private var tvDeliveryDetails: InManageTextView? = null

    private var tvDeliveryAddress: InManageTextView? = null
    private var rvAddressTypes: RecyclerView? = null

    private var tvContinueBtn: InManageTextView? = null

    /**
     * Container for the apartment inputs. It is shown only while APARTMENT is selected, or when no
     * type is set at all.
     */
    private var vApartmentDetails: View? = null
    private var etFloorApartmentDetails: InManageEditText? = null
    private var tvFloorPlaceHolderApartment: InManageTextView? = null
    private var tvFloorErrorApartmentDetails: InManageTextView? = null
    private var etApartmentDetails: InManageEditText? = null
    private var tvApartmentPlaceHolder: InManageTextView? = null
    private var tvApartmentErrorDetails: InManageTextView? = null
    private var etEntranceApartmentDetails: InManageEditText? = null
    private var tvEntrancePlaceHolderApartment: InManageTextView? = null

    /**
     * Container for the office inputs. It is shown only while OFFICE is selected.
     */
    private var vOfficeDetails: View? = null
    private var etFloorOfficeDetails: InManageEditText? = null
    private var tvFloorPlaceHolderOffice: InManageTextView? = null
    private var tvFloorErrorOfficeDetails: InManageTextView? = null
    private var etEntranceOfficeDetails: InManageEditText? = null
    private var tvEntranceErrorOfficeDetails: InManageTextView? = null
    private var tvEntrancePlaceHolderOffice: InManageTextView? = null
    private var etNameOfficeDetails: InManageEditText? = null
    private var tvNameOfficeErrorDetails: InManageTextView? = null
    private var tvOfficeNamePlaceHolder: InManageTextView? = null

    /**
     * Free-text notes field. Its length is mirrored into tvCounterNotes by the watcher installed
     * in setupNotesTextWatcher.
     */
    private var etNotesDetails: InManageEditText? = null
    private var tvCounterNotes: InManageTextView? = null
    private var tvNotesPlaceholder: InManageTextView? = null

    private var etPhoneDetails: InManageEditText? = null
    private var tvPhoneNumberPlaceHolder: InManageTextView? = null
    private var tvPhoneError: InManageTextView? = null


    /**
     * Keys passed to Translations.getTranslation to fetch the labels, hints and error texts shown
     * on this screen.
     */
    private val MOBILE_PAYMENT_DETAILS_DELIVERY_TITLE = "mobile_payment_details_delivery_title"
    private val MOBILE_PAYMENT_DETAILS_APARTMENT = "mobile_payment_details_appartment"
    private val MOBILE_PAYMENT_DETAILS_HOME = "mobile_payment_details_home"
    private val MOBILE_PAYMENT_DETAILS_OFFICE = "mobile_payment_details_office"
    private val MOBILE_PAYMENT_DETAILS_OTHER = "mobile_address_details_other"
    private val MOBILE_PAYMENT_DETAILS_FLOOR = "mobile_address_details_floor"
    private val MOBILE_PAYMENT_DETAILS_APT_NUMBER = "mobile_address_details_apt_number"
    private val MOBILE_PAYMENT_DETAILS_ENTRANCE = "mobile_address_details_entrance"

    private val MOBILE_PAYMENT_DETAILS_NOTES = "payment_address_details_notes"
    private val MOBILE_LIMIT_COUNT_TEXT_VIEW_NOTES = "mobile_limit_count_text_view_notes"

    private val MOBILE_ADDRESS_DETAILS_ERROR_APARTMENT = "mobile_address_details_error_apartment"
    private val MOBILE_ADDRESS_DETAILS_ERROR_FLOOR = "mobile_address_details_error_floor"
    private val MOBILE_ADDRESS_DETAILS_ERROR_OFFICE_NAME = "mobile_address_details_error_office_name"
    private val MOBILE_ADDRESS_DETAILS_ERROR_PHONE_NUMBER = "mobile_address_details_error_phone_number"

    /**
     * Used only to build the counter text, in the form "length/200" followed by the translated
     * suffix.
     */
    private val MAX_NOTE_LENGTH = 200


    /**
     * Starts as APARTMENT. initTexts replaces it with the type stored in selectedAddress, and
     * onAddressTypeClick changes it on each tap.
     */
    private var selectedAddressType: AddressType.AddressTypeEnum? = AddressType.AddressTypeEnum.APARTMENT
    /**
     * The adapter holds this same list instance, so entries must be added before setupRecyclerView
     * builds the adapter.
     */
    private var addressTypeList: MutableList<AddressType> = mutableListOf() // Store AddressType list


    override fun getContentResource() = R.layout.fragment_address_varification
    /**
     * When view is null, nothing is bound and every widget field stays null. Every later access
     * goes through ?., so the other methods then do nothing to the UI.
     */
    override fun initViews(view: View?) {
        if (view != null) {

            tvDeliveryDetails = view.findViewById(R.id.tvDeliveryDetails)
            tvDeliveryAddress = view.findViewById(R.id.tvDeliveryAddress)
            rvAddressTypes = view.findViewById(R.id.rvAddressTypes)
            tvContinueBtn = view.findViewById(R.id.tvContinueBtn)


            vApartmentDetails = view.findViewById(R.id.vApartmentDetails)
            vOfficeDetails = view.findViewById(R.id.vOfficeDetails)

            tvCounterNotes = view.findViewById(R.id.tvCounterNotes)
            etPhoneDetails = view.findViewById(R.id.etPhone)
            tvPhoneNumberPlaceHolder = view.findViewById(R.id.tvPhoneNumberPlaceHolder)
            tvPhoneError = view.findViewById(R.id.tvPhoneError)

            etNotesDetails = view.findViewById(R.id.etNotes)
            tvNotesPlaceholder = view.findViewById(R.id.tvNotesPlaceholder)

            initApartmentViews()
            initOfficeViews()
        }
    }


    /**
     * The apartment and office panels contain children with the same ids, such as etFloor and
     * tvFloorPlaceHolder. Each lookup is therefore made inside its own container so that the two
     * panels get distinct widgets.
     */
    private fun initApartmentViews() {
        vApartmentDetails?.let {
            etFloorApartmentDetails = vApartmentDetails?.findViewById(R.id.etFloor)
            tvFloorPlaceHolderApartment = vApartmentDetails?.findViewById(R.id.tvFloorPlaceHolder)
            etApartmentDetails = vApartmentDetails?.findViewById(R.id.etApartment)
            tvApartmentPlaceHolder = vApartmentDetails?.findViewById(R.id.tvApartmentPlaceHolder)
            etEntranceApartmentDetails = vApartmentDetails?.findViewById(R.id.etEntrance)
            tvEntrancePlaceHolderApartment = vApartmentDetails?.findViewById(R.id.tvEntrancePlaceHolder)
            tvFloorErrorApartmentDetails = vApartmentDetails?.findViewById(R.id.tvFloorError)
            tvApartmentErrorDetails = vApartmentDetails?.findViewById(R.id.tvApartmentError)

            // Caps input length: floor at 2 characters, apartment number at 4, entrance at 10. The
            // office panel applies the same floor and entrance caps in initOfficeViews.
            etFloorApartmentDetails?.filters = arrayOf(InputFilter.LengthFilter(2))
            etApartmentDetails?.filters = arrayOf(InputFilter.LengthFilter(4))
            etEntranceApartmentDetails?.filters = arrayOf(InputFilter.LengthFilter(10))
        }
    }

    private fun initOfficeViews() {
        vOfficeDetails?.let {
            etFloorOfficeDetails = vOfficeDetails?.findViewById(R.id.etFloor)
            tvFloorPlaceHolderOffice = vOfficeDetails?.findViewById(R.id.tvFloorPlaceHolder)
            etEntranceOfficeDetails = vOfficeDetails?.findViewById(R.id.etEntrance)
            tvEntrancePlaceHolderOffice = vOfficeDetails?.findViewById(R.id.tvEntrancePlaceHolder)
            etNameOfficeDetails = vOfficeDetails?.findViewById(R.id.etName)
            tvOfficeNamePlaceHolder = vOfficeDetails?.findViewById(R.id.tvOfficeNamePlaceHolder)
            tvFloorErrorOfficeDetails = vOfficeDetails?.findViewById(R.id.tvFloorError)
            tvNameOfficeErrorDetails = vOfficeDetails?.findViewById(R.id.tvNameError)
            tvEntranceErrorOfficeDetails = vOfficeDetails?.findViewById(R.id.tvEntranceError)
            etEntranceOfficeDetails?.filters = arrayOf(InputFilter.LengthFilter(10))
            etFloorOfficeDetails?.filters = arrayOf(InputFilter.LengthFilter(2))
        }
    }


    /**
     * Does nothing at all when translations is null, and that includes building the type list and
     * the RecyclerView. Order matters here: the list is filled before the adapter is created, and
     * the adapter is attached before updateUIForSelectedAddressType looks it up.
     */
    override fun initTexts(translations: Translations?) {
        translations?.let {
            tvDeliveryDetails?.text = it.getTranslation(MOBILE_PAYMENT_DETAILS_DELIVERY_TITLE)
            tvContinueBtn?.text = it.getTranslation("mobile_address_details_btn_txt")
            tvDeliveryAddress?.text = selectedAddress.address
            tvPhoneError?.text =  it.getTranslation(MOBILE_ADDRESS_DETAILS_ERROR_PHONE_NUMBER)
            tvPhoneNumberPlaceHolder?.hint =  it.getTranslation("mobile_payment_details_phone")

            // Prefills the phone only when a non-empty number is saved. Otherwise the field keeps
            // whatever text it already has.
            if (!selectedAddress.phoneNumber.isNullOrEmpty()){
                etPhoneDetails?.text =  Editable.Factory.getInstance().newEditable(selectedAddress.phoneNumber)
            }


            // Compares language titles, and enlarges the continue button text to 28dp only for the
            // Arabic title.
            val languageTitle = app().languageManager.applicationLanguage.title
            if(languageTitle == Language.LanguageEnum.AR.title){
                tvContinueBtn?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28F)
            }

            tvNotesPlaceholder?.text =  it.getTranslation(MOBILE_PAYMENT_DETAILS_NOTES)
            // The counter is set by hand because the prefill below runs before the watcher is
            // installed. Example: saved comments "Ring twice" (10 characters) give the text
            // "10/200 " followed by the translated suffix.
            if (selectedAddress.comments.isEmpty()){
                tvCounterNotes?.text = "0/$MAX_NOTE_LENGTH ${it.getTranslation(MOBILE_LIMIT_COUNT_TEXT_VIEW_NOTES)}"
            }else{
                etNotesDetails?.text =  Editable.Factory.getInstance().newEditable(selectedAddress.comments)
                val currentLength = selectedAddress.comments.length
                tvCounterNotes?.text = "$currentLength/$MAX_NOTE_LENGTH ${it.getTranslation(MOBILE_LIMIT_COUNT_TEXT_VIEW_NOTES)}"
            }

            setupNotesTextWatcher(it)

            createAddressTypeList()
            setupRecyclerView()
            initApartmentDetails(it)
            initOfficeDetails(it)

            // Converts the stored int id to the enum. An unknown or null id falls back to
            // APARTMENT, so the value here is never null.
            selectedAddressType = getAddressTypeEnumById(selectedAddress.addressType)

            updateUIForSelectedAddressType()
        }
    }
    /**
     * Shows the panel that matches selectedAddressType and tells the adapter which type to
     * highlight. A null type is treated as APARTMENT in both steps.
     */
    private fun updateUIForSelectedAddressType() {
        when (selectedAddressType) {
            AddressType.AddressTypeEnum.APARTMENT -> toggleDetailsVisibility(isApartmentVisible = true, isOfficeVisible = false)
            AddressType.AddressTypeEnum.HOUSE -> toggleDetailsVisibility(isApartmentVisible = false, isOfficeVisible = false)
            AddressType.AddressTypeEnum.OFFICE -> toggleDetailsVisibility(isApartmentVisible = false, isOfficeVisible = true)
            AddressType.AddressTypeEnum.OTHER -> toggleDetailsVisibility(isApartmentVisible = false, isOfficeVisible = false)
            else -> toggleDetailsVisibility(isApartmentVisible = true, isOfficeVisible = false)
        }

        (rvAddressTypes?.adapter as? AddressTypeAdapter)?.updateSelectedType(selectedAddressType ?: AddressType.AddressTypeEnum.APARTMENT)
    }

    /**
     * Recomputes the counter after every edit from the full current text length. Typing a 5th
     * character, for example, shows "5/200 " followed by the translated suffix.
     */
    private fun setupNotesTextWatcher(translations: Translations) {
        etNotesDetails?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val currentLength = s?.length ?: 0
                tvCounterNotes?.text = "$currentLength/$MAX_NOTE_LENGTH ${translations.getTranslation(MOBILE_LIMIT_COUNT_TEXT_VIEW_NOTES)}"
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    /**
     * Arranges the type chips in a wrapping row with even spacing. The adapter reports taps back
     * through this fragment's onAddressTypeClick.
     */
    private fun setupRecyclerView() {
        val adapter = AddressTypeAdapter(addressTypeList, this)
        val layoutManager = FlexboxLayoutManager(app())
            .apply {
            flexDirection = FlexDirection.ROW
            justifyContent = JustifyContent.SPACE_EVENLY
        }
        rvAddressTypes?.layoutManager = layoutManager
        rvAddressTypes?.adapter = adapter
    }

    /**
     * Office values are prefilled only when the saved type is OFFICE. Floor and entrance share one
     * field each in SavedAddress with the apartment panel, so the saved type decides which panel
     * receives them. Hints and error texts are set in every case.
     */
    private fun initOfficeDetails(translations: Translations) {
        val addressType  = selectedAddress.addressType == AddressType.AddressTypeEnum.OFFICE.id
        if (!selectedAddress.floorNumber.isNullOrEmpty() && addressType){
            etFloorOfficeDetails?.text =  Editable.Factory.getInstance().newEditable(selectedAddress.floorNumber)
        }
        tvFloorPlaceHolderOffice?.hint =  translations.getTranslation(MOBILE_PAYMENT_DETAILS_FLOOR)

        if (!selectedAddress.entranceNumber.isNullOrEmpty() && addressType){
            etEntranceOfficeDetails?.text =  Editable.Factory.getInstance().newEditable(selectedAddress.entranceNumber)
        }
        tvEntrancePlaceHolderOffice?.hint =  translations.getTranslation(MOBILE_PAYMENT_DETAILS_ENTRANCE)

        if (!selectedAddress.officeName.isNullOrEmpty() && addressType){
            etNameOfficeDetails?.text =  Editable.Factory.getInstance().newEditable(selectedAddress.officeName)
        }
        tvOfficeNamePlaceHolder?.hint =  translations.getTranslation(MOBILE_PAYMENT_DETAILS_OFFICE)

        tvFloorErrorOfficeDetails?.text =  translations.getTranslation(MOBILE_ADDRESS_DETAILS_ERROR_FLOOR)
        tvNameOfficeErrorDetails?.text =  translations.getTranslation(MOBILE_ADDRESS_DETAILS_ERROR_OFFICE_NAME)
        tvEntranceErrorOfficeDetails?.text =  translations.getTranslation("mobile_payment_details_entrance_err")

    }

    private fun initApartmentDetails(translations: Translations) {
        // Mirrors initOfficeDetails for the apartment panel. Example: a saved APARTMENT address
        // with floorNumber "3" fills the apartment floor field, and the office floor field stays
        // empty.
        val addressType  = selectedAddress.addressType == AddressType.AddressTypeEnum.APARTMENT.id
        if (!selectedAddress.entranceNumber.isNullOrEmpty() && addressType){
            etEntranceApartmentDetails?.text =  Editable.Factory.getInstance().newEditable(selectedAddress.entranceNumber)

        }
        tvEntrancePlaceHolderApartment?.hint =  translations.getTranslation(MOBILE_PAYMENT_DETAILS_ENTRANCE)


        if (!selectedAddress.floorNumber.isNullOrEmpty() && addressType){
            etFloorApartmentDetails?.text =  Editable.Factory.getInstance().newEditable(selectedAddress.floorNumber)

        }
        tvFloorPlaceHolderApartment?.hint =  translations.getTranslation(MOBILE_PAYMENT_DETAILS_FLOOR)

        if (!selectedAddress.apartmentNumber.isNullOrEmpty() && addressType){
            etApartmentDetails?.text =  Editable.Factory.getInstance().newEditable(selectedAddress.apartmentNumber)
        }
        tvApartmentPlaceHolder?.hint =  translations.getTranslation(MOBILE_PAYMENT_DETAILS_APT_NUMBER)
        tvFloorErrorApartmentDetails?.text =  translations.getTranslation(MOBILE_ADDRESS_DETAILS_ERROR_FLOOR)
        tvApartmentErrorDetails?.text =  translations.getTranslation(MOBILE_ADDRESS_DETAILS_ERROR_APARTMENT)

    }

    /**
     * Reads translations from app().appManager, not from the argument of initTexts. The list is
     * not cleared first, so each call appends another four entries in the order APARTMENT, HOUSE,
     * OFFICE, OTHER.
     */
    private fun createAddressTypeList(){
        val translations = app().appManager.translations
        with(addressTypeList){
            add(AddressType(AddressType.AddressTypeEnum.APARTMENT, translations.getTranslation(MOBILE_PAYMENT_DETAILS_APARTMENT), R.drawable.apartment_grey_icon, R.drawable.apartment_icon))
            add(AddressType(AddressType.AddressTypeEnum.HOUSE, translations.getTranslation(MOBILE_PAYMENT_DETAILS_HOME), R.drawable.home_icon, R.drawable.select_home_icon))
            add(AddressType(AddressType.AddressTypeEnum.OFFICE, translations.getTranslation(MOBILE_PAYMENT_DETAILS_OFFICE), R.drawable.office_icon, R.drawable.select_office_icon))
            // OTHER passes 0 for both icon resources, unlike the other three types.
            add(AddressType(AddressType.AddressTypeEnum.OTHER, translations.getTranslation(MOBILE_PAYMENT_DETAILS_OTHER), 0, 0))
        }
    }

    /**
     * Submits only when validateInput returns true. The keyboard is hidden before the listener
     * receives the updated address, which may be null.
     */
    override fun initListeners() {
        tvContinueBtn?.setOnClickListener {
            if(validateInput()){
                app().currentActivity?.hideKeyboard()
                onSaveAddressDetailsSubmitted?.onSubmit(setInputToSavedAddress())
            }
        }
    }

    /**
     * Copies the form into the current order's selected saved address and returns that same
     * object. When the order has no selected address, every assignment is skipped and null is
     * returned.
     */
    private fun setInputToSavedAddress(): SavedAddress?{
        var currentOrderAddress =  app().orderManager.currentOrder.selectedSavedAddress
        currentOrderAddress?.comments = etNotesDetails?.text.toString()
        currentOrderAddress?.phoneNumber = etPhoneDetails?.text.toString()
        // A null selected type is stored as id 0.
        currentOrderAddress?.addressType = selectedAddressType?.id?:0

        // For HOUSE and OTHER, the floor, apartment, entrance and office-name values on the
        // address are left as they were. Only the fields of the panel that is shown get
        // overwritten.
        when(selectedAddressType) {
            AddressType.AddressTypeEnum.APARTMENT -> {
                currentOrderAddress?.floorNumber = etFloorApartmentDetails?.text.toString()
                currentOrderAddress?.apartmentNumber = etApartmentDetails?.text.toString()
                currentOrderAddress?.entranceNumber = etEntranceApartmentDetails?.text.toString()
            }
            AddressType.AddressTypeEnum.OFFICE -> {
                currentOrderAddress?.floorNumber = etFloorOfficeDetails?.text.toString()
                currentOrderAddress?.officeName = etNameOfficeDetails?.text.toString()
                currentOrderAddress?.entranceNumber = etEntranceOfficeDetails?.text.toString()
            }
            else -> { }
        }


        return currentOrderAddress
    }


    /**
     * Shows the error view when the flag is true and hides it otherwise, so one call both raises
     * and clears an error.
     */
    private fun handleErrorVisibility(view: InManageTextView?, visible: Boolean) {
        view?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Every check runs and sets its own error view before the result is combined, so all failing
     * fields show their errors at once. APARTMENT requires floor and apartment number, with
     * entrance optional. OFFICE requires floor, name and entrance. HOUSE and OTHER require only
     * the phone.
     */
    private fun validateInput(): Boolean {
        var isDetailsValid = true

        when (selectedAddressType) {
            AddressType.AddressTypeEnum.APARTMENT -> {
                val isFloorEmpty = etFloorApartmentDetails?.text.isNullOrEmpty()
                val isApartmentEmpty = etApartmentDetails?.text.isNullOrEmpty()

                handleErrorVisibility(tvFloorErrorApartmentDetails, isFloorEmpty)
                handleErrorVisibility(tvApartmentErrorDetails, isApartmentEmpty)

                isDetailsValid = !isFloorEmpty && !isApartmentEmpty
            }

            AddressType.AddressTypeEnum.OFFICE -> {
                val isFloorEmpty = etFloorOfficeDetails?.text.isNullOrEmpty()
                val isNameEmpty = etNameOfficeDetails?.text.isNullOrEmpty()
                val isEntranceEmpty =  etEntranceOfficeDetails?.text.isNullOrEmpty()

                handleErrorVisibility(tvEntranceErrorOfficeDetails,isEntranceEmpty)
                handleErrorVisibility(tvFloorErrorOfficeDetails, isFloorEmpty)
                handleErrorVisibility(tvNameOfficeErrorDetails, isNameEmpty)

                isDetailsValid = !isFloorEmpty && !isNameEmpty && !isEntranceEmpty
            }
            else -> {  }
        }

        // The phone number is always validated, whatever the address type, using
        // Validation.isPhoneNumberValid on the field text.
        val phoneNumber = etPhoneDetails?.text.toString()
        val isPhoneNumberInvalid = !Validation.isPhoneNumberValid(phoneNumber)

        handleErrorVisibility(tvPhoneError, isPhoneNumberInvalid)


        return isDetailsValid && !isPhoneNumberInvalid
    }

    /**
     * Hides all six error views, including the phone error, not only those of the panel being
     * hidden.
     */
    private fun removeErrors(){
        tvPhoneError?.visibility = View.GONE
        tvNameOfficeErrorDetails?.visibility = View.GONE
        tvFloorErrorOfficeDetails?.visibility = View.GONE
        tvEntranceErrorOfficeDetails?.visibility = View.GONE
        tvApartmentErrorDetails?.visibility = View.GONE
        tvFloorErrorApartmentDetails?.visibility = View.GONE
    }


    /**
     * Updates the selection and panel visibility the same way updateUIForSelectedAddressType does.
     * It does not call updateSelectedType on the adapter, and it has no else branch.
     */
    override fun onAddressTypeClick(addressType: AddressType) {
        selectedAddressType = addressType.id
        when (addressType.id) {
            AddressType.AddressTypeEnum.APARTMENT -> toggleDetailsVisibility(isApartmentVisible = true, isOfficeVisible = false)
            AddressType.AddressTypeEnum.HOUSE -> toggleDetailsVisibility(isApartmentVisible = false, isOfficeVisible = false)
            AddressType.AddressTypeEnum.OFFICE -> toggleDetailsVisibility(isApartmentVisible = false, isOfficeVisible = true)
            AddressType.AddressTypeEnum.OTHER -> toggleDetailsVisibility(isApartmentVisible = false, isOfficeVisible = false)
        }

    }


    /**
     * Hidden panels are set to GONE rather than cleared, so text typed in them remains if the user
     * switches back. Every call also clears all visible errors through removeErrors.
     */
    private fun toggleDetailsVisibility(isApartmentVisible: Boolean, isOfficeVisible: Boolean) {
        vApartmentDetails?.visibility = if (isApartmentVisible) View.VISIBLE else View.GONE
        vOfficeDetails?.visibility = if (isOfficeVisible) View.VISIBLE else View.GONE
        removeErrors()

    }

    /**
     * Maps a stored id to its enum by comparing it with each enum's id. A null id or one that
     * matches none of the four returns APARTMENT.
     */
    private fun getAddressTypeEnumById(addressTypeId: Int?): AddressType.AddressTypeEnum {
        return when (addressTypeId) {
            AddressType.AddressTypeEnum.APARTMENT.id -> AddressType.AddressTypeEnum.APARTMENT
            AddressType.AddressTypeEnum.HOUSE.id -> AddressType.AddressTypeEnum.HOUSE
            AddressType.AddressTypeEnum.OFFICE.id -> AddressType.AddressTypeEnum.OFFICE
            AddressType.AddressTypeEnum.OTHER.id -> AddressType.AddressTypeEnum.OTHER
            else -> AddressType.AddressTypeEnum.APARTMENT
        }
    }

    /**
     * Receives the result of a successful submit. It stays null until
     * setOnSaveAddressDetailsSubmitted is called, and in that case the submit click does nothing
     * after validation.
     */
    private var onSaveAddressDetailsSubmitted: OnSaveAddressDetailsSubmitted? = null
    fun getOnSaveAddressDetailsSubmitted(): AddressVerificationFragment.OnSaveAddressDetailsSubmitted? {
        return this.onSaveAddressDetailsSubmitted
    }
    fun setOnSaveAddressDetailsSubmitted(
        listener: AddressVerificationFragment.OnSaveAddressDetailsSubmitted?) {
        onSaveAddressDetailsSubmitted = listener
    }
    /**
     * Callback invoked from the continue button with the updated current-order address, or null
     * when the order has no selected address.
     */
    interface OnSaveAddressDetailsSubmitted {
        fun onSubmit(savedAddress: SavedAddress?)
    }
}
