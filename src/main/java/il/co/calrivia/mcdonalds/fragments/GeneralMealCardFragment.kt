/*
 * Collects the values of one or two meal card fields, AES-encrypts each under its field key, and
 * submits them as an add-meal-card request through the meal cards manager. initViews binds the
 * views, and initTexts sets the texts and visibility from the mealCard flags before
 * initEditTextFields sets the inputs from the card's field list. initListeners wires the submit
 * button and the camera-gated barcode scan, and initAdapters lists the user's saved mint gift
 * cards. A scanned barcode or a picked mint card goes into the first field and is submitted at
 * once. initAdapters decides whether to build the list from the scan row's visibility, which
 * initTexts sets.
 */
package il.co.calrivia.mcdonalds.fragments

import android.Manifest
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import il.co.calrivia.base.BaseEncryption
import il.co.calrivia.managers.PermissionManager
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.adapters.MintGiftCardsAdapter
import il.co.calrivia.mcdonalds.custom_views.InmanageSwitch
import il.co.calrivia.mcdonalds.custom_views.McHeader
import il.co.calrivia.mcdonalds.data.MealCard
import il.co.calrivia.mcdonalds.data.MealCardField
import il.co.calrivia.mcdonalds.data.MintGiftCard
import il.co.calrivia.mcdonalds.data.User
import il.co.calrivia.mcdonalds.server_request_data.AddMealCardRequestData
import il.co.calrivia.mcdonalds.server_responses.GeneralDeclarationResponse
import il.co.calrivia.utils.Translations
import il.co.calrivia.utils.images_fetcher.ImageUtils
import il.co.calrivia.widgets.InManageEditText
import il.co.calrivia.widgets.InManageTextView

class GeneralMealCardFragment : McBaseFragment() {

    /**
     * First field input; typed by the user, or filled from a scanned barcode or a selected mint
     * gift card before an automatic submit.
     */
    var etDrop1: InManageEditText? = null
    var etDrop2: InManageEditText? = null
    /**
     * Error labels under each field; validateFields fills them with the translated error when a
     * field is empty and clears them otherwise.
     */
    var tvDrop1Error: InManageTextView? = null
    var tvDrop2Error: InManageTextView? = null
    var rlScan: RelativeLayout? = null
    var btnScanGiftCard: InManageTextView? = null
    var ivScanGiftCardIcon: ImageView? = null
    var llBottomBtns: LinearLayout? = null
    var rlSaveCard: RelativeLayout? = null
    var switcher: InmanageSwitch? = null
    var switchText: InManageTextView? = null
    var btnSubmitForm: InManageTextView? = null
    var rvMintGiftCards: RecyclerView? = null
    /**
     * Stays null unless the scan row was visible when initAdapters ran and the user has a mint
     * cards list.
     */
    var mintGiftCardsAdapter: MintGiftCardsAdapter? = null

    override fun getContentResource(): Int {
        return R.layout.layout_general_meal_card
    }

    /**
     * Read by every init step and by both submit paths. While it is null the scan and save rows
     * are hidden, the fields are left as the layout defines them, and submits send an empty field
     * map.
     */
    var mealCard: MealCard? = null
    override fun initHeader() {
        getHeader()?.initialize(McHeader.HeaderStyle.STANDARD, McHeader.IconActionType.BACK)
    }

    override fun initViews(view: View?) {
        if (view == null) return
        etDrop1 = view.findViewById(R.id.etDrop1)
        etDrop2 = view.findViewById(R.id.etDrop2)
        rlScan = view.findViewById(R.id.rlScan)
        ivScanGiftCardIcon = view.findViewById(R.id.ivScanGiftCardIcon)
        btnScanGiftCard = view.findViewById(R.id.btnScanGiftCard)
        llBottomBtns = view.findViewById(R.id.llBottomBtns)
        rlSaveCard = view.findViewById(R.id.rlSaveCard)
        switcher = view.findViewById(R.id.switcher)
        switchText = view.findViewById(R.id.switchText)
        btnSubmitForm = view.findViewById(R.id.btnSubmitForm)
        rvMintGiftCards = view.findViewById(R.id.rvMintGiftCards)
        tvDrop1Error = view.findViewById(R.id.tvDrop1Error)
        tvDrop2Error = view.findViewById(R.id.tvDrop2Error)
    }

    override fun initTexts(translations: Translations?) {
        if (translations == null) return

        // The scan row shows only when allowScanGiftCard is true; initListeners and initAdapters
        // follow the same condition.
        if (mealCard != null && mealCard!!.allowScanGiftCard) {
            rlScan?.visibility = View.VISIBLE
        } else {
            rlScan?.visibility = View.GONE
        }
        switchText?.text = translations.getTranslation("meal_cart_switch_title")
        btnSubmitForm?.text = translations.getTranslation("meal_cart_continue_button_title")
        btnScanGiftCard?.text = translations.getTranslation("mobile_mealcard_scan_btn")
        val url: String? = mealCard?.scanImage

        // The scan icon is loaded only when the card supplies a scanImage URL; otherwise the
        // layout's image stays.
        url?.let {
            ImageUtils.loadImage(
                it,
                ivScanGiftCardIcon
            )
        }

        val generalDeclarationResponse: GeneralDeclarationResponse? =
            app().generalDeclaration
        // The save switch starts checked only when a general declaration exists and its
        // isSaveMealCard is true.
        switcher?.isChecked =
            generalDeclarationResponse != null && generalDeclarationResponse.isSaveMealCard


        // The save row is hidden unless saving is allowed, and then sendAddMealCard sends false
        // instead of the switch state.
        rlSaveCard?.visibility =
            if (mealCard != null && mealCard!!.allowSaveGiftCard) View.VISIBLE else View.GONE

        initEditTextFields()
    }

    override fun initListeners() {
        btnSubmitForm?.setOnClickListener { sendAddMealCard() }
        // The scan click listener is attached only when scanning is allowed, so a hidden scan row
        // never gets a handler.
        if (mealCard != null && mealCard!!.allowScanGiftCard) {
            rlScan?.setOnClickListener {
                // Requests the CAMERA permission. Once it is granted, BarcodeScanFragment replaces
                // rootLayout and is added to the back stack, so Back returns to this form.
                app().permissionManager.requirePermissions(object :
                    PermissionManager.RequirePermissionsResultListener {
                    override fun onPermissionsGranted() {
                        val fragment = BarcodeScanFragment()
                        fragment.onBarcodeDetectedListener = object :
                            BarcodeScanFragment.OnBarcodeDetectedListener {
                            override fun onBarcodeDetected(barcode: String) {
                                // The barcode becomes the first field's value and is submitted
                                // right away; with two fields, the second field's current text is
                                // sent as is.
                                etDrop1?.setText(barcode)
                                sendAddMealCard()
                            }
                        }
                        parentFragmentManager.beginTransaction()
                            .replace(R.id.rootLayout, fragment)
                            .addToBackStack(null)
                            .commit()
                    }

                    // On rationale, the same listener asks for CAMERA again, so the outcome still
                    // reaches these callbacks.
                    override fun onShowPermissionRationale(permissions: List<String>) {
                        app().permissionManager.requirePermissions(
                            this,
                            arrayOf(Manifest.permission.CAMERA),
                            true
                        )
                    }

                    // Permanent denial and plain denial both end in the same missing-camera
                    // dialog.
                    override fun onPermissionDeniedAllTheTime(permission: String) {
                        app().couponsManager.showMissingCameraPermissionDialog()
                    }

                    override fun onPermissionsDenied(permissions: List<String>) {
                        app().couponsManager.showMissingCameraPermissionDialog()
                    }
                }, arrayOf(Manifest.permission.CAMERA), true)
            }
        }
    }

    /**
     * Builds a map from field key to the encrypted field text. With more than one field, only the
     * first two keys are filled. The map is built before validation, so encryption runs even when
     * validation then fails.
     */
    protected fun sendAddMealCard() {
        val stringStringMap = HashMap<String, String>()
        val fieldsAmount: Int? = mealCard?.mealCardFieldList?.size

        if (fieldsAmount != null) {
            if (fieldsAmount > 1) {
                stringStringMap[mealCard?.mealCardFieldList?.get(0)?.key.toString()] =
                    BaseEncryption.getInstance().encryptAes(etDrop1?.text.toString())
                stringStringMap[mealCard?.mealCardFieldList?.get(1)?.key.toString()] =
                    BaseEncryption.getInstance().encryptAes(etDrop2?.text.toString())
            } else {
                stringStringMap[mealCard?.mealCardFieldList?.get(0)?.key.toString()] =
                    BaseEncryption.getInstance().encryptAes(etDrop1?.text.toString())
            }
        }

        if (validateFields(fieldsAmount)) {
            // When saving is allowed, the switch decides the save flag. Otherwise the flag
            // evaluates to false, because allowSaveGiftCard is not true in that branch; a null
            // value also gives false.
            if (mealCard?.allowSaveGiftCard == true) {
                app().mealCardsManager.sendAddMealCardRequest(
                    AddMealCardRequestData(
                        mealCard?.id.toString(),
                        mealCard?.paymentType.toString(),
                        switcher?.isChecked == true,
                        stringStringMap
                    )
                )
            } else {
                app().mealCardsManager.sendAddMealCardRequest(
                    AddMealCardRequestData(
                        mealCard?.id.toString(),
                        mealCard?.paymentType.toString(),
                        mealCard?.allowSaveGiftCard == true,
                        stringStringMap
                    )
                )
            }
        }
    }

    /**
     * Builds the same encrypted map as sendAddMealCard and is reached only from a mint gift card
     * selection.
     */
    private fun sendAddMealCardMint() {
        val stringStringMap = HashMap<String, String>()
        val fieldsAmount: Int? = mealCard?.mealCardFieldList?.size

        if (fieldsAmount != null) {
            if (fieldsAmount > 1) {
                stringStringMap[mealCard?.mealCardFieldList?.get(0)?.key.toString()] =
                    BaseEncryption.getInstance().encryptAes(etDrop1?.text.toString())
                stringStringMap[mealCard?.mealCardFieldList?.get(1)?.key.toString()] =
                    BaseEncryption.getInstance().encryptAes(etDrop2?.text.toString())
            } else {
                stringStringMap[mealCard?.mealCardFieldList?.get(0)?.key.toString()] =
                    BaseEncryption.getInstance().encryptAes(etDrop1?.text.toString())
            }
        }

        if (validateFields(fieldsAmount)) {
            // Mint gift cards are never saved and carry no payment type
            app().mealCardsManager.sendAddMealCardRequest(
                AddMealCardRequestData(
                    mealCard?.id.toString(),
                    null,
                    false,
                    stringStringMap
                )
            )
        }
    }

    /**
     * Takes the field count from the card. With more than one field, both fields are checked and
     * both labels updated before the result is returned, so both errors can show at once. Returns
     * true only when both are non-empty. With one field, only the first field is checked.
     */
    private fun validateFields(fields: Int?): Boolean {
        // Without a field list there is nothing to validate
        if (fields == null) return true
        var isDrop1Valid = false
        var isDrop2Valid = false
        if (fields > 1) {
            if (etDrop1?.text.toString().isEmpty()) {
                isDrop1Valid = false
                tvDrop1Error?.text =
                    app().appManager.translations.getTranslation("add_meal_card_err")
            } else {
                isDrop1Valid = true
                tvDrop1Error?.text = ""
            }
            if (etDrop2?.text.toString().isEmpty()) {
                isDrop2Valid = false
                tvDrop2Error?.text =
                    app().appManager.translations.getTranslation("add_meal_card_err")
            } else {
                isDrop2Valid = true
                tvDrop2Error?.text = ""
            }
            return isDrop1Valid && isDrop2Valid
        } else {
            if (etDrop1?.text.toString().isEmpty()) {
                tvDrop1Error?.text =
                    app().appManager.translations.getTranslation("add_meal_card_err")
                return false
            } else {
                tvDrop1Error?.text = ""
                return true
            }
        }
    }

    /**
     * Stops early when the card or its field list is null, leaving both inputs as the layout
     * defines them.
     */
    private fun initEditTextFields() {
        val mealCardList: List<MealCardField?>? = mealCard?.mealCardFieldList
        val fieldsAmount: Int = mealCardList?.size ?: return

        if (fieldsAmount > 1) {
            etDrop1?.visibility = View.VISIBLE
            etDrop2?.visibility = View.VISIBLE

            // Each input's length is capped at its field's limit. For example, a limit of 8 stops
            // typing after eight characters.
            etDrop1?.setFilters(mealCardList[0]?.let { arrayOf<InputFilter>(InputFilter.LengthFilter(it.limit)) })
            etDrop2?.setFilters(mealCardList[1]?.let { arrayOf<InputFilter>(InputFilter.LengthFilter(it.limit)) })

            // A field gets a text keyboard only when its viewType equals the TEXT type's viewType.
            // Any other value, including a null entry, gives a number keyboard.
            val textTypeField1: Boolean =
                mealCardList[0]?.viewType == MealCard.MealCardFieldType.MealCardType.TEXT.viewType

            if (textTypeField1) {
                etDrop1?.inputType = InputType.TYPE_CLASS_TEXT
            } else {
                etDrop1?.inputType = InputType.TYPE_CLASS_NUMBER
            }
            val textTypeField2: Boolean =
                mealCardList[1]?.viewType == MealCard.MealCardFieldType.MealCardType.TEXT.viewType
            if (textTypeField2) {
                etDrop2?.inputType = InputType.TYPE_CLASS_TEXT
            } else {
                etDrop2?.inputType = InputType.TYPE_CLASS_NUMBER
            }
            etDrop1?.hint = mealCardList[0]?.title
            etDrop2?.hint = mealCardList[1]?.title
        } else {
            // In the single-field branch, only the second input is hidden, and the first input's
            // type is not set here, so the layout's input type stays.
            etDrop1?.visibility = View.VISIBLE
            etDrop2?.visibility = View.GONE

            etDrop1?.setHint(mealCardList[0]?.title)
            etDrop1?.setFilters(mealCardList[0]?.let { arrayOf<InputFilter>(InputFilter.LengthFilter(it.limit)) })
        }
    }

    override fun initAdapters() {
        // The saved mint gift cards list is only shown when scanning is available
        if (rlScan?.visibility == View.VISIBLE) {
            val user: User? = app().userManager.user
            // The adapter is null when there is no user, no mint cards or no cards list. Then the
            // list gets no adapter and the selection listener below is never set.
            mintGiftCardsAdapter = user?.mintCards?.cardsList?.let { MintGiftCardsAdapter(it) }
            val layoutManager = LinearLayoutManager(app())
            // The divider uses the layout manager's orientation so that it runs across the list's
            // direction.
            val dividerItemDecoration = DividerItemDecoration(rvMintGiftCards?.context,
                layoutManager.orientation)
            rvMintGiftCards?.addItemDecoration(dividerItemDecoration)
            rvMintGiftCards?.layoutManager = layoutManager
            rvMintGiftCards?.adapter = mintGiftCardsAdapter
            mintGiftCardsAdapter?.onGiftCardSelectedListener = object :
                MintGiftCardsAdapter.OnGiftCardSelectedListener {
                override fun onGiftCardSelected(mintGiftCard: MintGiftCard) {
                    // The selected card's code replaces the first field's text, then the mint
                    // request is sent without waiting for the user.
                    etDrop1?.text =
                        Editable.Factory.getInstance().newEditable(mintGiftCard.code)
                    sendAddMealCardMint()
                }
            }
        }
    }
}
