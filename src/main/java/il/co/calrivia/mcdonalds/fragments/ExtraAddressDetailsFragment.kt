/*
 * Lets the user add details to the order's selected saved address and submit them. The user picks
 * one of four address types and fills in phone, floor, apartment, entrance, office name and a
 * comment. initViews binds the views and restores the saved type, initTexts fills the translated
 * labels and prefills the inputs from the saved address, and initListeners wires the type tiles,
 * the comment counter and the keyboard next/done chain. selectedAddressType is the shared state:
 * the tile listeners set it, and validation, copying back to the address and keyboard focus
 * routing all branch on it. On a valid continue, the input is written into the SavedAddress object
 * taken from the current order, and that object is handed to the registered listener.
 */
package il.co.calrivia.mcdonalds.fragments

import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.data.SavedAddress
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageEditText
import il.co.calrivia.widgets.InManageTextView

class ExtraAddressDetailsFragment : McBaseFragment() {
    /**
     * At most one of these two input groups is visible at a time, and neither is visible for house
     * and other; adjustLayoutByCase decides which.
     */
    private var llAptInputs: LinearLayout? = null
    private var llOfficeInputs: LinearLayout? = null
    private var btnContinue: InManageTextView? = null

    private var tvTitle: InManageTextView? = null
    private var tvTitleAddress: InManageTextView? = null
    private var tvAddressType: InManageTextView? = null
    private var rlApartment: RelativeLayout? = null
    private var rlHouse: RelativeLayout? = null
    private var rlOffice: RelativeLayout? = null
    private var ivApartment: ImageView? = null
    private var ivHouse: ImageView? = null
    private var ivOffice: ImageView? = null
    private var tvApartment: InManageTextView? = null
    private var tvHouse: InManageTextView? = null
    private var tvOffice: InManageTextView? = null
    /**
     * validateInput shows each label when its required field is empty and hides it again once the
     * field is filled.
     */
    private var tvApartmentError: InManageTextView? = null
    private var tvFloorError: InManageTextView? = null
    private var tvNameError: InManageTextView? = null
    private var tvOfficeFloorError: InManageTextView? = null
    private var etAddressComments: InManageEditText? = null
    private var ivOther: ImageView? = null
    private var rlOther: RelativeLayout? = null
    private var tvOther: InManageTextView? = null
    /**
     * Bound and configured in initSet rather than directly in initViews; the phone, both floor
     * fields and the apartment number take numeric keyboards.
     */
    private var setYourNumber: InManageEditText? = null
    private var setAptFloor: InManageEditText? = null
    private var setAptNumber: InManageEditText? = null
    private var setAptEntrance: InManageEditText? = null
    private var setOfficeFloor: InManageEditText? = null
    private var setOfficeEntrance: InManageEditText? = null
    private var setOfficeName: InManageEditText? = null

    private var tvNumOfCommentChars: InManageTextView? = null

    /**
     * Type codes stored in SavedAddress.addressType. The value 0, which is also the field's
     * default, matches none of them and is turned into apartment when a saved address is restored.
     */
    val TYPE_APARTMENT = 1
    val TYPE_HOUSE = 2
    val TYPE_OFFICE = 3
    val TYPE_OTHER = 4

    /**
     * Stays zero until initViews restores a type or a tile is tapped. With no saved address it
     * stays zero, no tile is highlighted, and validateInput returns true without checking
     * anything.
     */
    private var selectedAddressType: Int = 0

    /**
     * These hold lookup keys passed to Translations.getTranslation, not the texts that are shown.
     */
    private val mobile_address_details_title = "mobile_address_details_title"
    private val mobile_address_details_number_title = "mobile_address_details_number_title"
    private val mobile_address_details_address_type = "mobile_address_details_address_type"
    private val mobile_address_details_apartment = "mobile_address_details_apartment"
    private val mobile_address_details_home = "mobile_address_details_home"
    private val mobile_address_details_office = "mobile_address_details_office"
    private val mobile_address_details_other = "mobile_address_details_other"
    private val mobile_address_details_comment = "mobile_address_details_comment"
    private val mobile_address_details_btn_txt = "mobile_address_details_btn_txt"
    private val mobile_address_details_exception = "mobile_address_details_exception"

    private val mobile_limit_count_text_view_notes = "mobile_limit_count_text_view_notes"

    private val mobile_address_details_entrance = "mobile_address_details_entrance"
    private val mobile_address_details_number_place_holder = "mobile_address_details_number_place_holder"

    private val mobile_address_details_floor = "mobile_address_details_floor"
    private val mobile_address_details_apt_number = "mobile_address_details_apt_number"
    private val mobile_address_details_office_name = "mobile_address_details_office_name"

    private val mobile_address_details_error_floor = "mobile_address_details_error_floor"
    private val mobile_address_details_error_office_name = "mobile_address_details_error_office_name"


    /**
     * Parts of the comment counter label. initTexts fills them, and the comment text watcher reads
     * them on every change.
     */
    private var maxNumOfCommentCharsText: String = ""
    private var maxNumOfCommentChars: String = ""

    private var onExtraAddressDetailsResultListener: OnExtraAddressDetailsResultListener? =
        null

    /**
     * Read once when the fragment is constructed. setInputToSavedAddress assigns to this same
     * object, and onSubmit receives this instance.
     */
    private val selectedSavedAddress: SavedAddress? = app().orderManager.currentOrder.selectedSavedAddress

    override fun getContentResource(): Int {
        return R.layout.fragment_extra_address_details
    }

    override fun initViews(view: View?) {
        view?.apply {
            llAptInputs = findViewById(R.id.llApartmentInputs)
            llOfficeInputs = findViewById(R.id.llOfficeInputs)
            btnContinue = findViewById(R.id.btnContinue)
            tvTitle = findViewById(R.id.tvTitle)
            tvTitleAddress = findViewById(R.id.tvTitleAddress)
            tvAddressType = findViewById(R.id.tvAddressType)
            rlApartment = findViewById(R.id.rlApartment)
            rlHouse = findViewById(R.id.rlHouse)
            rlOffice = findViewById(R.id.rlOffice)
            ivApartment = findViewById(R.id.ivApartment)
            ivHouse = findViewById(R.id.ivHouse)
            ivOffice = findViewById(R.id.ivOffice)
            tvApartment = findViewById(R.id.tvApartment)
            tvHouse = findViewById(R.id.tvHouse)
            tvOffice = findViewById(R.id.tvOffice)
            etAddressComments = findViewById(R.id.etAddressComments)
            ivOther = findViewById(R.id.ivOther)
            rlOther = findViewById(R.id.rlOther)
            tvOther = findViewById(R.id.tvOther)

            tvNumOfCommentChars = findViewById(R.id.tvNumOfCommentChars)

            tvFloorError = findViewById(R.id.tvFloorError)
            tvApartmentError = findViewById(R.id.tvApartmentError)
            tvNameError = findViewById(R.id.tvNameError)
            tvOfficeFloorError = findViewById(R.id.tvOfficeFloorError)

            // Caps comment length at the configured limit. If the declaration or its limit is
            // null, no filter is set and the comment length is unbounded.
            app().generalDeclaration?.maxNumOfAddressCommentChars?.let {
                etAddressComments?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(it))
            }

            // Must run after the four error labels above are bound, because initSet writes their
            // texts through safe calls that would silently skip unbound views.
            initSet(this)

            // Restores the stored type. For example, addressType 3 shows the office inputs and
            // highlights the office tile, while 0 falls back to apartment.
            selectedSavedAddress?.let {
                selectedAddressType = it.addressType
                if (selectedAddressType == 0) {
                    selectedAddressType = TYPE_APARTMENT
                }
                adjustLayoutByCase(selectedAddressType)
                setSelected(selectedAddressType)
            }
        }
    }

    /**
     * Prefilling depends on initSet having bound the inputs. Each saved field writes to its input
     * only when it is non-empty, so an empty saved value leaves the input unchanged.
     */
    override fun initTexts(translations: Translations?) {
        translations?.apply {
            tvTitle?.text = getTranslation(mobile_address_details_title)
            tvAddressType?.text = getTranslation(mobile_address_details_address_type)
            tvApartment?.text = getTranslation(mobile_address_details_apartment)
            tvHouse?.text = getTranslation(mobile_address_details_home)
            tvOffice?.text = getTranslation(mobile_address_details_office)
            tvOther?.text = getTranslation(mobile_address_details_other)
            etAddressComments?.hint = getTranslation(mobile_address_details_comment)
            btnContinue?.text = getTranslation(mobile_address_details_btn_txt)

            maxNumOfCommentCharsText = getTranslation(mobile_address_details_exception)
            maxNumOfCommentCharsText = getTranslation(mobile_limit_count_text_view_notes)
            this@ExtraAddressDetailsFragment.maxNumOfCommentChars = app().generalDeclaration?.maxNumOfAddressCommentChars.toString()

            // The phone prefers the saved address's number. If that is empty, it falls back to the
            // signed-in user's phone when one exists.
            selectedSavedAddress?.apply {
                if (phoneNumber.isNotEmpty())
                    setYourNumber?.setText(phoneNumber)
                else {
                    val uPhone = app().userManager.user?.phone
                    if (app().userManager.user != null && !uPhone.isNullOrEmpty()) {
                        setYourNumber?.setText(app().userManager.user?.phone)
                    }
                }
                if (address.isNotEmpty())
                    tvTitleAddress?.text = address
                // Floor and entrance go into both the apartment and the office inputs, so
                // switching type after loading keeps them prefilled.
                if (floorNumber.isNotEmpty()) {
                    setAptFloor?.setText(floorNumber)
                    setOfficeFloor?.setText(floorNumber)
                }
                if (apartmentNumber.isNotEmpty()) {
                    setAptNumber?.setText(apartmentNumber)
                }
                if (entranceNumber.isNotEmpty()) {
                    setAptEntrance?.setText(entranceNumber)
                    setOfficeEntrance?.setText(entranceNumber)
                }
                if (officeName.isNotEmpty()) {
                    setOfficeName?.setText(officeName)
                }
                if (comments.isNotEmpty()) {
                    etAddressComments?.setText(comments)
                }
            }
            // Sets the counter once for a restored comment. For example, 12 characters with a
            // limit of 150 give "12/150" followed by the translated note; after this the text
            // watcher keeps it current.
            tvNumOfCommentChars!!.text = "${etAddressComments!!.text!!.length}/${maxNumOfCommentChars} ${maxNumOfCommentCharsText}"
        }
    }

    /**
     * Every view here is dereferenced with !!, so this must run only after initViews has bound
     * them, or it throws.
     */
    override fun initListeners() {
        // The address is updated and reported only when validation passes. A failed check leaves
        // the address untouched, with the matching error labels visible.
        btnContinue!!.setOnClickListener {
            if (validateInput()) {
                setInputToSavedAddress()
                onExtraAddressDetailsResultListener?.onSubmit(selectedSavedAddress)
            }
        }

        // Each tile stores its type first and then restyles the tiles and switches the visible
        // input group. setSelected also hides the keyboard and clears focus.
        rlApartment!!.setOnClickListener {
            selectedAddressType = TYPE_APARTMENT
            setSelected(selectedAddressType)
            adjustLayoutByCase(TYPE_APARTMENT)
        }
        rlHouse!!.setOnClickListener {
            selectedAddressType = TYPE_HOUSE
            setSelected(selectedAddressType)
            adjustLayoutByCase(TYPE_HOUSE)
        }
        rlOffice!!.setOnClickListener {
            selectedAddressType = TYPE_OFFICE
            setSelected(selectedAddressType)
            adjustLayoutByCase(TYPE_OFFICE)
        }
        rlOther!!.setOnClickListener {
            selectedAddressType = TYPE_OTHER
            setSelected(selectedAddressType)
            adjustLayoutByCase(TYPE_OTHER)
        }

        // Only afterTextChanged does work. The count is editable.length, which the length filter
        // from initViews keeps at or below the configured limit.
        etAddressComments!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(editable: Editable) {
                tvNumOfCommentChars!!.text = "${editable.length}/${maxNumOfCommentChars} ${maxNumOfCommentCharsText}"
            }
        })

        // Sets the IME actions and the focus chain across the inputs.
        initInputImeActionListeners()
    }

    /**
     * Binds and configures the detail inputs with hints from the app's translations, numeric
     * keyboards and length caps: 2 for floors and entrances, 4 for the apartment number and 10 for
     * the phone. Several inputs copy the apartment entrance field's typeface, so that field is
     * bound first.
     */
    private fun initSet(view: View) {
        setAptEntrance = view.findViewById(R.id.setAptEntrance)
        setAptEntrance?.hint = app().appManager.translations.getTranslation(mobile_address_details_entrance)
        setAptEntrance?.filters = arrayOf(InputFilter.LengthFilter(2))
        setYourNumber = view.findViewById(R.id.setYourNumber)
        setYourNumber?.inputType = InputType.TYPE_CLASS_NUMBER
        setYourNumber?.hint = app().appManager.translations.getTranslation(mobile_address_details_number_place_holder)
        setYourNumber?.filters = arrayOf(InputFilter.LengthFilter(10))
        setYourNumber?.typeface = setAptEntrance?.typeface
        setAptFloor = view.findViewById(R.id.setAptFloor)
        setAptFloor?.hint = app().appManager.translations.getTranslation(mobile_address_details_floor)
        tvFloorError?.text = app().appManager.translations.getTranslation(mobile_address_details_error_floor)
        setAptFloor?.inputType = InputType.TYPE_CLASS_NUMBER
        setAptFloor?.filters = arrayOf(InputFilter.LengthFilter(2))
        setAptFloor?.typeface = setAptEntrance?.typeface
        setAptNumber = view.findViewById(R.id.setAptNumber)
        setAptNumber?.hint = app().appManager.translations.getTranslation(mobile_address_details_apt_number)
        setAptNumber?.inputType = InputType.TYPE_CLASS_NUMBER
        setAptNumber?.filters = arrayOf(InputFilter.LengthFilter(4))
        setAptNumber?.typeface = setAptEntrance?.typeface
        setOfficeFloor = view.findViewById(R.id.setOfficeFloor)
        setOfficeFloor?.inputType = InputType.TYPE_CLASS_NUMBER
        setOfficeFloor?.hint = app().appManager.translations.getTranslation(mobile_address_details_floor)
        tvOfficeFloorError?.text = app().appManager.translations.getTranslation(mobile_address_details_error_floor)
        setOfficeFloor?.filters = arrayOf(InputFilter.LengthFilter(2))
        setOfficeFloor?.typeface = setAptEntrance?.typeface
        setOfficeEntrance = view.findViewById(R.id.setOfficeEntrance)
        setOfficeEntrance?.hint = app().appManager.translations.getTranslation(mobile_address_details_entrance)
        setOfficeEntrance?.filters = arrayOf(InputFilter.LengthFilter(2))
        setOfficeName = view.findViewById(R.id.setOfficeName)
        setOfficeName?.gravity = 66
        setOfficeName?.hint = app().appManager.translations.getTranslation(mobile_address_details_office_name)
        tvNameError?.text = app().appManager.translations.getTranslation(mobile_address_details_error_office_name)

        // Gives the comment field the same typeface. This needs etAddressComments to be bound in
        // initViews before initSet is called.
        etAddressComments!!.typeface = setAptEntrance?.typeface
    }

    /**
     * Highlights one tile with a yellow icon, yellow text and a colored background, and resets the
     * other three through setDeselected. A type matching no branch changes no tile, but focus is
     * still cleared and the keyboard hidden.
     */
    private fun setSelected(addressType: Int) {
        clearFocusAndHideKeyboard()
        when(addressType)
        {
            TYPE_APARTMENT -> {
                ivApartment!!.setImageResource(R.drawable.ic_buildings_yellow)
                tvApartment!!.setTextColor(app().resources.getColor(R.color.mc_yellow))
                rlApartment!!.setBackgroundResource(R.color.last_order_green_text_row)
                setDeselected(TYPE_HOUSE)
                setDeselected(TYPE_OFFICE)
                setDeselected(TYPE_OTHER)
            }
            TYPE_HOUSE -> {
                ivHouse!!.setImageResource(R.drawable.ic_house_yellow)
                tvHouse!!.setTextColor(app().resources.getColor(R.color.mc_yellow))
                rlHouse!!.setBackgroundResource(R.color.last_order_green_text_row)
                setDeselected(TYPE_APARTMENT)
                setDeselected(TYPE_OFFICE)
                setDeselected(TYPE_OTHER)
            }
            TYPE_OFFICE -> {
                ivOffice!!.setImageResource(R.drawable.ic_suitcase_yellow)
                tvOffice!!.setTextColor(app().resources.getColor(R.color.mc_yellow))
                rlOffice!!.setBackgroundResource(R.color.last_order_green_text_row)
                setDeselected(TYPE_APARTMENT)
                setDeselected(TYPE_HOUSE)
                setDeselected(TYPE_OTHER)
            }
            TYPE_OTHER -> {
                ivOther!!.setImageResource(R.drawable.ic_path_yellow)
                tvOther!!.setTextColor(app().resources.getColor(R.color.mc_yellow))
                rlOther!!.setBackgroundResource(R.color.last_order_green_text_row)
                setDeselected(TYPE_APARTMENT)
                setDeselected(TYPE_HOUSE)
                setDeselected(TYPE_OFFICE)
            }
        }
    }

    /**
     * Reverses the highlight with a grey icon, grey text and the bordered white background. Types
     * that match no branch are ignored.
     */
    private fun setDeselected(addressType: Int)
    {
        when(addressType)
        {
            TYPE_APARTMENT -> {
                ivApartment!!.setImageResource(R.drawable.ic_buildings_grey)
                tvApartment!!.setTextColor(app().resources.getColor(R.color.grey_707070))
                rlApartment!!.setBackgroundResource(R.drawable.background_white_grey_border)
            }
            TYPE_HOUSE -> {
                ivHouse!!.setImageResource(R.drawable.ic_house_grey)
                tvHouse!!.setTextColor(app().resources.getColor(R.color.grey_707070))
                rlHouse!!.setBackgroundResource(R.drawable.background_white_grey_border)
            }
            TYPE_OFFICE -> {
                ivOffice!!.setImageResource(R.drawable.ic_suitcase_grey)
                tvOffice!!.setTextColor(app().resources.getColor(R.color.grey_707070))
                rlOffice!!.setBackgroundResource(R.drawable.background_white_grey_border)
            }
            TYPE_OTHER -> {
                ivOther!!.setImageResource(R.drawable.ic_path_grey)
                tvOther!!.setTextColor(app().resources.getColor(R.color.grey_707070))
                rlOther!!.setBackgroundResource(R.drawable.background_white_grey_border)
            }
        }
    }

    /**
     * Apartment shows only the apartment inputs, office only the office inputs, and house and
     * other show neither. Hidden inputs keep their text, but setInputToSavedAddress reads only the
     * group that belongs to the current type.
     */
    private fun adjustLayoutByCase(caseType: Int) {
        when(caseType) {
            TYPE_APARTMENT -> {
                llOfficeInputs!!.visibility = View.GONE
                llAptInputs!!.visibility = View.VISIBLE
            }
            TYPE_HOUSE,  TYPE_OTHER-> {
                llOfficeInputs!!.visibility = View.GONE
                llAptInputs!!.visibility = View.GONE
            }
            TYPE_OFFICE -> {
                llOfficeInputs!!.visibility = View.VISIBLE
                llAptInputs!!.visibility = View.GONE
            }
        }
    }

    /**
     * Returns true when the fields required for the current type are filled: apartment needs floor
     * and apartment number, office needs floor and office name, and house and other need nothing.
     * For example, an apartment with an empty floor and number "12" shows the floor error, hides
     * the number error and returns false.
     */
    private fun validateInput () : Boolean {
        // A missing floor still lets the second field's error be shown before failing
        var isValid = true
        when(selectedAddressType) {
            TYPE_APARTMENT -> {
                if (setAptFloor!!.text!!.isNotEmpty())
                {
                    tvFloorError?.visibility = View.GONE
                } else {
                    tvFloorError?.visibility = View.VISIBLE
                    isValid = false
                }
                if (setAptNumber!!.text!!.isNotEmpty())
                {
                    tvApartmentError?.visibility = View.GONE
                } else {
                    tvApartmentError?.visibility = View.VISIBLE
                    return false
                }
            }
            TYPE_OFFICE -> {
                if (setOfficeFloor!!.text!!.isNotEmpty())
                {
                    tvOfficeFloorError?.visibility = View.GONE
                } else {
                    tvOfficeFloorError?.visibility = View.VISIBLE
                    isValid = false
                }
                if (setOfficeName!!.text!!.isNotEmpty())
                {
                    tvNameError?.visibility = View.GONE
                } else {
                    tvNameError?.visibility = View.VISIBLE
                    return false
                }
            }
            TYPE_HOUSE -> {}
            TYPE_OTHER -> {}
        }
        return isValid
    }

    /**
     * Comments, phone and type are copied for every type, and then only the fields that belong to
     * that type. For house and other, the address's floor, apartment, entrance and office name
     * keep the values they already held. With no saved address, nothing is written and onSubmit
     * receives null.
     */
    private fun setInputToSavedAddress() {
        if (selectedSavedAddress == null) return
        selectedSavedAddress.comments = etAddressComments!!.text.toString()
        selectedSavedAddress.phoneNumber = setYourNumber!!.text.toString()
        selectedSavedAddress.addressType = selectedAddressType
        when(selectedAddressType) {
            TYPE_APARTMENT -> {
                selectedSavedAddress.floorNumber = setAptFloor!!.text.toString()
                selectedSavedAddress.apartmentNumber = setAptNumber!!.text.toString()
                selectedSavedAddress.entranceNumber = setAptEntrance!!.text.toString()
            }
            TYPE_HOUSE -> {}
            TYPE_OTHER -> {}
            TYPE_OFFICE -> {
                selectedSavedAddress.floorNumber = setOfficeFloor!!.text.toString()
                selectedSavedAddress.entranceNumber = setOfficeEntrance!!.text.toString()
                selectedSavedAddress.officeName = setOfficeName!!.text.toString()
            }
        }
    }

    /**
     * Hides the keyboard through the current activity, then clears focus from the phone field or
     * the comment field, whichever holds it. Any other input that has focus keeps it.
     */
    private fun clearFocusAndHideKeyboard() {
        app().currentActivity?.hideKeyboard()
        if (setYourNumber?.hasFocus() == true)
            setYourNumber?.clearFocus()
        else if (etAddressComments!!.hasFocus())
            etAddressComments!!.clearFocus()
    }

    /**
     * Results leave this fragment only through this listener. Without one, continue still
     * validates and writes the address but reports nothing.
     */
    fun setOnExtraAddressDetailsResultListener(callback: OnExtraAddressDetailsResultListener?) {
        onExtraAddressDetailsResultListener = callback
    }

    /**
     * Receives the updated saved address, or null when the current order had none.
     */
    interface OnExtraAddressDetailsResultListener {
        fun onSubmit(savedAddress: SavedAddress?)
    }

    /**
     * Sets the keyboard order: phone, then the current type's own inputs, then comments, whose
     * done action clicks continue. For office the order is phone, office floor, office entrance,
     * office name, comments.
     */
    private fun initInputImeActionListeners() {
        setYourNumber?.imeOptions = EditorInfo.IME_ACTION_NEXT
        setAptFloor?.imeOptions = EditorInfo.IME_ACTION_NEXT
        setAptNumber?.imeOptions = EditorInfo.IME_ACTION_NEXT
        setAptEntrance?.imeOptions = EditorInfo.IME_ACTION_NEXT
        setOfficeFloor?.imeOptions = EditorInfo.IME_ACTION_NEXT
        setOfficeEntrance?.imeOptions = EditorInfo.IME_ACTION_NEXT
        setOfficeName?.imeOptions = EditorInfo.IME_ACTION_NEXT
        etAddressComments!!.imeOptions = EditorInfo.IME_ACTION_DONE

        // Next on the phone field moves to the first input of the visible group, or straight to
        // comments for house and other. Returning true consumes the action; any other action
        // returns false and is left to default handling.
        setYourNumber?.setOnEditorActionListener { _, actionId, _ ->  when(actionId)
        {
            EditorInfo.IME_ACTION_NEXT -> {
                when (selectedAddressType) {
                    TYPE_APARTMENT -> {
                        setAptFloor!!.requestFocus()
                    }
                    TYPE_OFFICE -> {
                        setOfficeFloor!!.requestFocus()
                    }
                    TYPE_HOUSE, TYPE_OTHER -> {
                        etAddressComments!!.requestFocus()
                    }
                }
                true
            }
            else -> false
        }
        }
        // The apartment chain runs floor, then number, then entrance, then comments, and each step
        // consumes only the next action.
        setAptFloor?.setOnEditorActionListener { _, actionId, _ ->  when(actionId)
        {
            EditorInfo.IME_ACTION_NEXT -> {
                setAptNumber!!.requestFocus()
                true
            }
            else -> false
        }
        }
        setAptNumber?.setOnEditorActionListener { _, actionId, _ ->  when(actionId)
        {
            EditorInfo.IME_ACTION_NEXT -> {
                setAptEntrance!!.requestFocus()
                true
            }
            else -> false
        }
        }
        setAptEntrance?.setOnEditorActionListener { _, actionId, _ ->  when(actionId)
        {
            EditorInfo.IME_ACTION_NEXT -> {
                etAddressComments!!.requestFocus()
                true
            }
            else -> false
        }
        }
        // The office chain runs floor, then entrance, then name, then comments, matching the
        // office inputs that adjustLayoutByCase shows.
        setOfficeFloor?.setOnEditorActionListener { _, actionId, _ ->  when(actionId)
        {
            EditorInfo.IME_ACTION_NEXT -> {
                setOfficeEntrance!!.requestFocus()
                true
            }
            else -> false
        }
        }
        setOfficeEntrance?.setOnEditorActionListener { _, actionId, _ ->  when(actionId)
        {
            EditorInfo.IME_ACTION_NEXT -> {
                setOfficeName!!.requestFocus()
                true
            }
            else -> false
        }
        }
        setOfficeName?.setOnEditorActionListener { _, actionId, _ ->  when(actionId)
        {
            EditorInfo.IME_ACTION_NEXT -> {
                etAddressComments!!.requestFocus()
                true
            }
            else -> false
        }
        }
        etAddressComments!!.setOnEditorActionListener { _, actionId, _ ->  when(actionId)
        {
            EditorInfo.IME_ACTION_DONE -> {
                // Done on the comment field runs the same path as tapping continue, including
                // validation and the onSubmit callback.
                btnContinue!!.callOnClick()
                true
            }
            else -> false
        }
        }
    }
}
