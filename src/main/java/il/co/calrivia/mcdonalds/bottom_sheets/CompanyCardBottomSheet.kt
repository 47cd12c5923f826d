/*
 * Shows a bottom sheet that collects one or two meal-card values, encrypts each one and queues an
 * add-meal-card request. When the request succeeds, it stores the returned cards on the current
 * user, starts a meal-card payment for the new card and dismisses itself. The caller must set
 * mealCard before the views are set up, because initTexts, initListeners and submission all read
 * it. The size of its field list decides how many inputs are shown, their length limits and hints,
 * and when the confirm button is enabled. A shared text watcher updates the button as the user
 * types. The optional scan path hides the sheet, pushes a barcode scanner, then reshows this same
 * instance, fills the first input and submits it straight away.
 */
package il.co.calrivia.mcdonalds.bottom_sheets

import android.Manifest
import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import il.co.calrivia.base.BaseEncryption
import il.co.calrivia.fragments.BaseBottomSheet
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.managers.PermissionManager
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.MealCard
import il.co.calrivia.mcdonalds.fragments.BarcodeScanFragment
import il.co.calrivia.mcdonalds.server_request_data.AddMealCardRequestData
import il.co.calrivia.mcdonalds.server_requests.AddMealCardServerRequest
import il.co.calrivia.mcdonalds.server_responses.AddMealCardResponse
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.utils.Translations
import il.co.calrivia.utils.images_fetcher.ImageUtils
import il.co.calrivia.widgets.InManageEditText
import il.co.calrivia.widgets.InManageTextView

class CompanyCardBottomSheet : BaseBottomSheet() {

    private var ivClose: ImageView? = null
    private var ivMcLogo: ImageView? = null
    private var tvTitle: InManageTextView? = null
    private var rlEdt1: RelativeLayout? = null
    private var icDelete2: ImageView? = null
    private var rlEdt2: RelativeLayout? = null
    private var rlSaveCard: View? = null
    private var cbSub: CheckBox? = null
    private var btnScanCard: InManageTextView? = null
    private var tvAllowSub: InManageTextView? = null
    private var btnYes: InManageTextView? = null
    private var etDrop2: InManageEditText? = null
    internal var etDrop1: InManageEditText? = null
    private var tvDrop1Error: InManageTextView? = null
    private var tvDrop2Error: InManageTextView? = null
    private var icDelete: ImageView? = null

    /**
     * Drives the whole form. When it or its field list is null, initEditTextFields returns early
     * and leaves both input rows at their layout defaults, and updateButtonState keeps the confirm
     * button disabled.
     */
    var mealCard: MealCard? = null

    override fun getContentResource() = R.layout.bottom_sheet_company_card

    /**
     * Touches outside the sheet do not dismiss it. The layout flags let the content lay out as if
     * full screen, behind the system bars.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return (super.onCreateDialog(savedInstanceState) as BottomSheetDialog).apply {
            setCanceledOnTouchOutside(false)
            window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
    }

    override fun initViews(view: View) {
        ivClose = view.findViewById(R.id.ivClose)
        ivMcLogo = view.findViewById(R.id.ivMcLogo)
        tvTitle = view.findViewById(R.id.tvTitle)
        rlEdt1 = view.findViewById(R.id.rlEdt1)
        icDelete2 = view.findViewById(R.id.icDelete2)
        rlEdt2 = view.findViewById(R.id.rlEdt2)
        etDrop1 = view.findViewById(R.id.etDrop1)
        etDrop2 = view.findViewById(R.id.etDrop2)
        icDelete = view.findViewById(R.id.icDelete)
        rlSaveCard = view.findViewById(R.id.rlSaveCard)
        cbSub = view.findViewById(R.id.cbSub)
        tvAllowSub = view.findViewById(R.id.tvAllowSub)
        btnYes = view.findViewById(R.id.btnYes)
        btnScanCard = view.findViewById(R.id.btnScanCard)
        tvDrop1Error = view.findViewById(R.id.tvDrop1Error)
        tvDrop2Error = view.findViewById(R.id.tvDrop2Error)
    }

    override fun initTexts(view: View, translations: Translations) {
        if (mealCard?.allowScanGiftCard == true)
            btnScanCard?.visibility = View.VISIBLE
        else
            btnScanCard?.visibility = View.GONE
        btnScanCard?.text = translations.getTranslation("mobile_mealcard_scan_btn")
        tvTitle?.text =  translations.getTranslation("mobile_add_meal_card_title")
        tvAllowSub?.text = translations.getTranslation("mobile_add_meal_card_save_info")
        btnYes?.text = translations.getTranslation("mobile_add_meal_card_confirm")
        mealCard?.image?.let {
            ImageUtils.loadImage(it, ivMcLogo)
        }
        cbSub?.visibility = if (mealCard?.allowSaveGiftCard == true) View.VISIBLE else View.GONE
        tvAllowSub?.visibility = if (mealCard?.allowSaveGiftCard == true) View.VISIBLE else View.GONE
        // The initial checked state comes from the general declaration even when the checkbox is
        // hidden. So with allowSaveGiftCard false and isSaveMealCard true, the request still sends
        // true.
        cbSub?.isChecked = McApplication.app.generalDeclaration?.isSaveMealCard == true
        // This runs after the translated label above, so the scan button ends up showing the
        // card's scanButtonTitle.
        btnScanCard?.text = mealCard?.scanButtonTitle
        initEditTextFields()
    }

    private fun initEditTextFields() {
        // Returns before touching any view when the card or its field list is null.
        val fieldsAmount = mealCard?.mealCardFieldList?.size ?: return
        when {
            // Only the first two entries are used. A list of three fields still shows two inputs
            // and submits two values.
            fieldsAmount > 1 -> {
                 rlEdt1?.visibility = View.VISIBLE
                rlEdt2?.visibility = View.VISIBLE
                // LengthFilter caps both typed and pasted text at the field's limit. For example,
                // a limit of 16 drops any 17th character.
                etDrop1?.filters = mealCard?.mealCardFieldList?.get(0)?.let { arrayOf(InputFilter.LengthFilter(it.limit)) }
                etDrop2?.filters = mealCard?.mealCardFieldList?.get(1)?.let { arrayOf(InputFilter.LengthFilter(it.limit)) }
                // The first input uses the generic placeholder unless the card id is exactly "1".
                // In that case it shows the first field's own title.
                etDrop1?.hint = if ( mealCard?.id != "1") McApplication.app.appManager.translations.getTranslation("new_meal_card_placeholder")
                else  mealCard?.mealCardFieldList?.get(0)?.title
                etDrop2?.hint =  mealCard?.mealCardFieldList?.get(1)?.title
            }
            else -> {
                rlEdt1?.visibility = View.VISIBLE
                rlEdt2?.visibility = View.GONE
                etDrop1?.hint =  McApplication.app.appManager.translations.getTranslation("new_meal_card_placeholder")
                etDrop1?.filters = mealCard?.mealCardFieldList?.get(0)?.let { arrayOf(InputFilter.LengthFilter(it.limit)) }
            }
        }
    }

    override fun initListeners() {
        // The button starts disabled. The watcher only runs on text changes, so it stays disabled
        // until the user edits a field or a barcode is filled in.
        btnYes?.isEnabled = false
        val textWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Both inputs share this watcher, so editing either one re-checks the whole form.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateButtonState()
            }
        }

        etDrop1?.addTextChangedListener(textWatcher)
        etDrop2?.addTextChangedListener(textWatcher)

        ivClose?.setOnClickListener {
            dismissAllowingStateLoss()
        }
        // Clearing the text fires the watcher, which turns the button grey and disables it again.
        icDelete?.setOnClickListener {
            etDrop1?.text?.clear()
        }
        icDelete2?.setOnClickListener {
            etDrop2?.text?.clear()
        }
        btnYes?.setOnClickListener {
            sendAddMealCard()
        }

        // The listener is attached only when scanning is allowed, the same condition initTexts
        // uses to show the button.
        if( mealCard?.allowScanGiftCard == true)
            btnScanCard?.setOnClickListener {
                McApplication.app.permissionManager.requirePermissions(object : PermissionManager.RequirePermissionsResultListener {
                    override fun onPermissionsGranted() {
                        // The sheet is dismissed before the scanner is pushed, but this instance
                        // keeps its mealCard. The detection callback reshows it with show(true).
                        dismissAllowingStateLoss()
                        McApplication.app.currentActivity?.pushFragment(BarcodeScanFragment().apply {
                            onBarcodeDetectedListener = object : BarcodeScanFragment.OnBarcodeDetectedListener {
                                override fun onBarcodeDetected(barcode: String) {
                                    this@CompanyCardBottomSheet.show(true)
                                    // setText fires the watcher, then submission runs without
                                    // waiting for a tap. With two fields and an empty second
                                    // input, validateFields shows the second error and sends
                                    // nothing.
                                    etDrop1?.setText(barcode)
                                    sendAddMealCard()
                                }
                            }
                        })
                    }

                    override fun onPermissionsDenied(permissions: List<String>) {
                        McApplication.app.couponsManager.showMissingCameraPermissionDialog()
                    }

                    // When a rationale is due, the same CAMERA request is issued again with this
                    // same listener.
                    override fun onShowPermissionRationale(permissions: List<String>) {
                        McApplication.app.permissionManager.requirePermissions(this, arrayOf(Manifest.permission.CAMERA), true)
                    }

                    // Both denial paths show the same missing-camera dialog.
                    override fun onPermissionDeniedAllTheTime(permission: String) {
                        McApplication.app.couponsManager.showMissingCameraPermissionDialog()
                    }
                }, arrayOf(Manifest.permission.CAMERA), true)
            }
    }

    /**
     * Uses isNotBlank, so whitespace-only input counts as empty here. For example, "   " keeps the
     * button disabled, although validateFields, which uses isEmpty, would accept it.
     */
    private fun updateButtonState() {
        val fieldsAmount = mealCard?.mealCardFieldList?.size
        val isFormValid = when {
            fieldsAmount == null -> false
            fieldsAmount > 1 -> {
                etDrop1?.text?.isNotBlank() == true && etDrop2?.text?.isNotBlank() == true
            }
            else -> {
                etDrop1?.text?.isNotBlank() == true
            }
        }
        if (isFormValid) {
            btnYes?.background = McApplication.app.resources.getDrawable(R.drawable.yellow_button_with_shadow)
            btnYes?.setTextColor(McApplication.app.getColor(R.color.green_text_color))
            // Only the first input's delete icon follows the form's validity; icDelete2 is left as
            // the layout sets it.
            icDelete?.visibility = View.VISIBLE
        } else {
            btnYes?.background = McApplication.app.resources.getDrawable(R.drawable.grey_button_with_shadow)
            btnYes?.setTextColor(McApplication.app.getColor(R.color.white))
            icDelete?.visibility = View.GONE
        }
        btnYes?.isEnabled = isFormValid
    }

    /**
     * Builds a map from each field's key to the AES-encrypted text of its input, using the same
     * one-or-two field split as the form. It sends the request only when validateFields passes.
     */
    internal fun sendAddMealCard() {
        val fieldsAmount = mealCard?.mealCardFieldList?.size
        val fields = HashMap<String, String>().apply {
            when {
                // With a null field count, the map stays empty.
                fieldsAmount == null -> {}
                fieldsAmount > 1 -> {
                    put(mealCard?.mealCardFieldList?.get(0)?.key.toString(), BaseEncryption.instance.encryptAes(etDrop1?.text.toString()))
                    put(mealCard?.mealCardFieldList?.get(1)?.key.toString(), BaseEncryption.instance.encryptAes(etDrop2?.text.toString()))
                }
                else -> {
                    put(mealCard?.mealCardFieldList?.get(0)?.key.toString(), BaseEncryption.instance.encryptAes(etDrop1?.text.toString()))
                }
            }
        }
        // The request carries the card id and paymentType as strings, the save checkbox state, and
        // the encrypted fields.
        if(validateFields(fieldsAmount)) sendAddMealCardRequest(AddMealCardRequestData(mealCard?.id.toString(), mealCard?.paymentType.toString(),  cbSub?.isChecked == true, fields))
    }

    /**
     * On success, the user's meal cards are replaced only when the response includes them. The
     * payment call then uses the returned cardId together with the typeId from this request's
     * data. On failure nothing happens, so the sheet stays open and shows no message.
     */
    fun sendAddMealCardRequest(addMealCardRequestData: AddMealCardRequestData) {
        val successListener = object : OnServerRequestDoneListener<AddMealCardServerRequest, AddMealCardResponse> {
            override fun onSuccess(requestName: String, baseServerRequest: AddMealCardServerRequest, baseResponse: AddMealCardResponse) {
                when {
                   baseResponse.mealCards != null -> {
                       McApplication.app.userManager.user?.mealCards = baseResponse.mealCards!!
                   }
                }
               McApplication.app.mcPaymentManager.sendDoPaymentMealCards(baseResponse.cardId, addMealCardRequestData.typeId)
               dismissAllowingStateLoss()
            }

            override fun onFailure(requestName: String, baseServerRequest: AddMealCardServerRequest, serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse) { }
        }
        val serverRequest = AddMealCardServerRequest(addMealCardRequestData, successListener)
        McApplication.app.requestManager.addToRequestQueue(serverRequest)
    }

    /**
     * Sets each visible field's error label, or clears it to an empty string when the field has
     * text. A null field count matches no branch, so the method returns true.
     */
    private fun validateFields(fieldsAmount: Int?) : Boolean {
        var isValid = true
        when {
            fieldsAmount != null && fieldsAmount <= 1 -> {
                if(etDrop1?.text.toString().isEmpty()) {
                    tvDrop1Error?.text = McApplication.app.appManager.translations.getTranslation("add_meal_card_err")
                    isValid = false
                } else tvDrop1Error?.text = ""
            }
            fieldsAmount != null && fieldsAmount > 1 -> {
                if(etDrop1?.text.toString().isEmpty()) {
                    tvDrop1Error?.text = McApplication.app.appManager.translations.getTranslation("add_meal_card_err")
                    isValid = false
                } else tvDrop1Error?.text = ""
                if(etDrop2?.text.toString().isEmpty()) {
                    tvDrop2Error?.text = McApplication.app.appManager.translations.getTranslation("add_meal_card_err")
                    isValid = false
                } else tvDrop2Error?.text = ""
            }
        }
        return isValid
    }

    /**
     * Dragging, the back button and cancel are all turned off. The sheet closes only through the
     * close icon, the scan path or a successful request.
     */
    override fun isDraggable() = false
    override fun onBackPressed() { }
    override fun isCancelable() = false
}
