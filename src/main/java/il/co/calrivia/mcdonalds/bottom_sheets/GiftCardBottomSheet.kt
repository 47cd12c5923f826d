/*
 * Collects one meal or gift card number, either typed or read by the barcode scanner, then
 * AES-encrypts it and sends an add-meal-card request. On success the returned cards replace the
 * user's list and a payment is started. On failure the server message is shown under the input.
 * For scanning, the sheet dismisses itself and pushes BarcodeScanFragment. A pair of flags then
 * lets showBottomSheet bring the sheet back once, either from the barcode callback, from onResume
 * or from onFailure. mealCard is read by initTexts, initListeners and sendAddMealCard, and it
 * controls which controls appear.
 */
package il.co.calrivia.mcdonalds.bottom_sheets

import android.Manifest
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout

import il.co.calrivia.base.BaseEncryption
import il.co.calrivia.base.PushFragmentOption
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
import il.co.calrivia.widgets.InManageEditText
import il.co.calrivia.widgets.InManageTextView

import java.util.HashMap

class GiftCardBottomSheet : BaseBottomSheet() {

    override fun getContentResource(): Int {
        return R.layout.bottom_sheet_girt_card
    }

    var ivClose: ImageView? = null
    var tvTitle: InManageTextView? = null
    var rlEdt1: RelativeLayout? = null
    var etDrop1: InManageEditText? = null
    var icDelete: ImageView? = null
    var tvDrop1Error: InManageTextView? = null
    var btnOk: InManageTextView? = null
    var tvDrop2Error: InManageTextView? = null
    var rlSaveCard: RelativeLayout? = null
    var cbSub: CheckBox? = null
    var tvAllowSub: InManageTextView? = null
    var btnScanCard: InManageTextView? = null
    var ivMcLogo: ImageView? = null
    var mealCard: MealCard? = null
    /**
     * Set together by hideBottomSheet and cleared together by showBottomSheet. A show without an
     * earlier hide does nothing, and a second hide or show in a row is a no-op.
     */
    private var isBottomSheetHidden = false
    private var shouldReshow = false
    /**
     * True from pushing the scanner until onResume or onFailure sees that scanning is over.
     */
    var isInScanMode = false
    /**
     * Holds the last scanned barcode and stays empty for typed input. onFailure writes it back
     * into the input field.
     */
    var cardNum: String = ""

    override fun onResume() {
        super.onResume()
        // While scan mode is on, a missing scanner fragment under this tag means scanning has
        // ended. The sheet is then re-shown, and the flags keep this from showing it twice if the
        // barcode callback already did.
        val fragment = McApplication.app.currentActivity?.supportFragmentManager?.findFragmentByTag("BarcodeScanFragment")
        if (fragment == null && isInScanMode) {
            isInScanMode = false
            showBottomSheet()
        }
    }

    override fun initViews(view: View) {
        ivClose = view.findViewById(R.id.ivClose)
        tvTitle = view.findViewById(R.id.tvTitle)
        ivMcLogo = view.findViewById(R.id.ivMcLogo)
        rlEdt1 = view.findViewById(R.id.rlEdt1)
        etDrop1 = view.findViewById(R.id.etDrop1)
        icDelete = view.findViewById(R.id.icDelete)
        tvDrop1Error = view.findViewById(R.id.tvDrop1Error)
        btnOk = view.findViewById(R.id.btnOk)
        tvDrop2Error = view.findViewById(R.id.tvDrop2Error)
        rlSaveCard = view.findViewById(R.id.rlSaveCard)
        cbSub = view.findViewById(R.id.cbSub)
        tvAllowSub = view.findViewById(R.id.tvAllowSub)
        btnScanCard = view.findViewById(R.id.btnScanCard)
    }

    override fun initTexts(view: View, translations: Translations) {

        // A null mealCard hides the scan button, because only an explicit true shows it.
        if (mealCard?.allowScanGiftCard == true) {
            btnScanCard?.visibility = View.VISIBLE
        } else {
            btnScanCard?.visibility = View.GONE
        }

        // The save row and the checkbox use the same condition. Whenever the row is hidden the box
        // is unchecked, so the request then sends false for saving.
        rlSaveCard?.visibility = if (mealCard?.allowSaveGiftCard == true && McApplication.app.generalDeclaration?.isSaveMealCard == true) View.VISIBLE else View.GONE
        cbSub?.isChecked = (mealCard?.allowSaveGiftCard == true && McApplication.app.generalDeclaration?.isSaveMealCard == true)

        tvTitle?.text = translations.getTranslation("mobile_meal_cards_add_giftcard_title")

        // The hint comes from the first card field, the only field this sheet edits.
        etDrop1?.hint = mealCard?.mealCardFieldList?.get(0)?.title
        btnOk?.text = translations.getTranslation("mobile_add_meal_card_confirm")
        tvAllowSub?.text = translations.getTranslation("mobile_add_meal_card_save_info")
        btnScanCard?.text = translations.getTranslation("mobile_mealcard_scan_btn")
    }

    //region Listeners
    fun hideBottomSheet() {
        // dismiss removes the sheet but keeps this instance. The flags record that showBottomSheet
        // may re-add it.
        if (!isBottomSheetHidden) {
            isBottomSheetHidden = true
            shouldReshow = true

            this.dismiss()
        }
    }

    fun showBottomSheet() {
        if (isBottomSheetHidden && shouldReshow) {
            isBottomSheetHidden = false
            shouldReshow = false

            // Re-adds the sheet under its previous tag, and does nothing when there is no current
            // activity.
            McApplication.app.currentActivity?.supportFragmentManager?.let {
                this.show(it, this.tag)
            }
        }
    }

    override fun initListeners() {

        // OK stays disabled until the watcher below sees text.
        btnOk?.isEnabled = false
        icDelete?.visibility = View.GONE
        etDrop1?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {


            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Typing the first character enables OK with yellow styling and shows the delete
                // icon. Clearing back to empty disables it and restores the gray style.
                if (s.isNullOrEmpty()) {
                    btnOk?.isEnabled = false
                    btnOk?.background = McApplication.app.resources.getDrawable(R.drawable.gray_btn_with_shadow_small)
                    btnOk?.setTextColor(McApplication.app.getColor(R.color.white))
                    icDelete?.visibility = View.GONE
                } else {
                    btnOk?.isEnabled = true
                    btnOk?.background = McApplication.app.resources.getDrawable(R.drawable.yellow_button_with_shadow_small)
                    btnOk?.setTextColor(McApplication.app.getColor(R.color.green_text_color))
                    icDelete?.visibility = View.VISIBLE
                }
            }
        })

        ivClose?.setOnClickListener {
            // Closes even if the activity state was already saved. This icon and a successful
            // request are the only ways the sheet closes itself.
            dismissAllowingStateLoss()
        }

        icDelete?.setOnClickListener {
            // Clearing the text fires the watcher, which disables OK again.
            etDrop1?.text?.clear()
        }

        btnOk?.setOnClickListener {

            sendAddMealCard()
        }

        // The click listener is attached only when scanning is allowed, matching the button's
        // visibility.
        if (mealCard?.allowScanGiftCard == true) {
            btnScanCard?.setOnClickListener {
                McApplication.app.permissionManager.requirePermissions(object : PermissionManager.RequirePermissionsResultListener {
                    override fun onPermissionsGranted() {
                        // Hides first so the scanner is visible, and marks the sheet for
                        // reshowing.
                        hideBottomSheet()
                        val fragment = BarcodeScanFragment()
                        fragment.onBarcodeDetectedListener = object : BarcodeScanFragment.OnBarcodeDetectedListener {
                            // A detected barcode is placed in the field, the sheet is re-shown and
                            // the card is sent at once, without pressing OK.
                            override fun onBarcodeDetected(barcode: String) {
                                cardNum = barcode
                                etDrop1?.setText(cardNum)
                                showBottomSheet()
                                sendAddMealCard()
                            }
                        }

                        // Set after hiding and before the push, so onResume can tell a scan is in
                        // progress.
                        isInScanMode = true

                        McApplication.app.currentActivity?.pushFragment(fragment, PushFragmentOption(true, false, false))
                    }

                    override fun onPermissionsDenied(permissions: List<String>) {
                        McApplication.app.couponsManager.showMissingCameraPermissionDialog()
                    }

                    override fun onShowPermissionRationale(permissions: List<String>) {
                        // After a rationale, asks for the camera again with this same listener.
                        McApplication.app.permissionManager.requirePermissions(this, arrayOf(Manifest.permission.CAMERA), true)
                    }

                    override fun onPermissionDeniedAllTheTime(permission: String) {
                        McApplication.app.couponsManager.showMissingCameraPermissionDialog()
                    }
                }, arrayOf(Manifest.permission.CAMERA), true)
            }
        }
    }
    //endregion

    fun sendAddMealCard() {
        val mealCardFields = HashMap<String, String>()

        // Stays null when mealCard or its field list is null, and validateFields then passes
        // without checking the input.
        val fieldsAmount = mealCard?.mealCardFieldList?.size

        if (fieldsAmount != null) {
            // The key is the first field's key. A null key becomes the string "null" through
            // toString. The value is the encrypted input text.
            mealCardFields[mealCard?.mealCardFieldList?.get(0)?.key.toString()] = BaseEncryption.instance.encryptAes(etDrop1?.text.toString())
        }

        // A null id or payment type is likewise sent as "null".
        val requestData = AddMealCardRequestData(
        		mealCard?.id.toString(),  
        		mealCard?.paymentType.toString(), 
        		cbSub?.isChecked == true, 
        		mealCardFields
        )

        // The request is built and queued only when validation passes.
        if (validateFields(fieldsAmount)) {
            val request = AddMealCardServerRequest(requestData, object : OnServerRequestDoneListener<AddMealCardServerRequest, AddMealCardResponse> {
                override fun onSuccess(requestName: String, baseServerRequest: AddMealCardServerRequest, baseResponse: AddMealCardResponse) {

                    // Update the user's meal cards list
                    if (baseResponse.mealCards != null) {
                        // Replaces the whole list on the user, and only when the response includes
                        // one.
                        McApplication.app.userManager.user?.mealCards = baseResponse.mealCards!!
                    }

                    // Perform payment
                    McApplication.app.mcPaymentManager.sendDoPaymentMealCards(baseResponse.cardId, requestData.typeId)
                    dismissAllowingStateLoss()
                }

                override fun onFailure(requestName: String, baseServerRequest: AddMealCardServerRequest, serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse) {

                    // A failure during scan mode pops the scanner off the back stack before the
                    // sheet returns.
                    if (isInScanMode) {
                        McApplication.app.currentActivity?.supportFragmentManager?.popBackStack()
                        isInScanMode = false
                    }

                    // Re-shows the sheet if it was hidden, restores the scanned number and shows
                    // the server message under the field.
                    showBottomSheet()
                    etDrop1?.setText(cardNum)
                    tvDrop1Error?.text = serverRequestFailure.content
                    tvDrop1Error?.visibility = View.VISIBLE
                }
            })
            McApplication.app.requestManager.addToRequestQueue(request)
        }
    }

    /**
     * Dragging, outside taps and back presses cannot close the sheet.
     */
    override fun isDraggable(): Boolean {
        return false
    }

    override fun isCancelable(): Boolean {
        return false
    }

    override fun onBackPressed() {
    }

    /**
     * Returns false only when a field list exists and the input is empty, and sets the translated
     * error text in that case. Otherwise it clears any earlier message and returns true.
     */
    private fun validateFields(fieldsAmount: Int?): Boolean {
        var isOk = true
        if (fieldsAmount != null) {

            if (etDrop1?.text.toString().isEmpty()) {
                tvDrop1Error?.text = McApplication.app.appManager.translations.getTranslation("add_meal_card_err")
                isOk = false
            } else {
                tvDrop1Error?.text = ""
            }
        }

        return isOk
    }


}
