/*
 * A bottom sheet where the user enters a punch code, either by typing it or by scanning a barcode
 * with the camera, and then sends it to the server. The views bound in initViews are filled in by
 * initTexts and wired up by initListeners, so both depend on initViews having run first. Typed
 * input goes through the OK button. A scan hides the sheet, pushes BarcodeScanFragment, then shows
 * the sheet again and sends the code at once. Both paths meet in sendAddPunchCodeRequest, whose
 * callbacks either close the sheet and open a result sheet, or show the error inline.
 * hideBottomSheet and showBottomSheet share two private flags so that the sheet is shown again
 * only after it was hidden for a scan.
 */
package il.co.calrivia.mcdonalds.bottom_sheets

import android.Manifest
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import il.co.calrivia.base.PushFragmentOption
import il.co.calrivia.fragments.BaseBottomSheet
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.managers.PermissionManager
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.fragments.BarcodeScanFragment
import il.co.calrivia.mcdonalds.server_request_data.AddPunchCodeRequestData
import il.co.calrivia.mcdonalds.server_requests.AddPunchCodeRequest
import il.co.calrivia.mcdonalds.server_responses.AddPunchCodeResponse
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.utils.Translations
import il.co.calrivia.utils.images_fetcher.ImageUtils
import il.co.calrivia.widgets.InManageEditText
import il.co.calrivia.widgets.InManageTextView

class AddPunchCardBottomSheet : BaseBottomSheet() {
    var ivClose: ImageView? = null
    var rlEdt1: RelativeLayout? = null
    var tvTitle: InManageTextView? = null
    var etDrop1: InManageEditText? = null
    var btnOk: InManageTextView? = null
    var tvOrText: InManageTextView? = null
    var btnScanCard: InManageTextView? = null
    var ivMcLogo: ImageView? = null
    var tvDrop1Error: InManageTextView? = null
    var isInScanMode = false
    /**
     * Both flags are set together by hideBottomSheet and cleared together by showBottomSheet.
     */
    private var isBottomSheetHidden = false
    private var shouldReshow = false
    /**
     * These presets are read when the texts are built or on success. An empty string means the
     * translated text or the general-declaration image is used instead.
     */
    var cardNum: String = ""
    var mcDrivePunchCardHint: String = ""
    var logoUrl: String = ""
    var titleText: String = ""
    var successTitle: String = ""
    var icDelete: ImageView? = null

    override fun getContentResource(): Int {
        return R.layout.bottom_sheet_add_punch_card
    }

    override fun initViews(view: View) {
        ivClose = view.findViewById(R.id.ivClose)
        rlEdt1 = view.findViewById(R.id.rlEdt1)
        icDelete = view.findViewById(R.id.icDelete)
        tvTitle = view.findViewById(R.id.tvTitle)
        etDrop1 = view.findViewById(R.id.etDrop1)
        btnOk = view.findViewById(R.id.btnOk)
        tvOrText = view.findViewById(R.id.tvOrText)
        btnScanCard = view.findViewById(R.id.btnScanCard)
        ivMcLogo = view.findViewById(R.id.ivMcLogo)
        tvDrop1Error = view.findViewById(R.id.tvDrop1Error)
    }

    override fun initTexts(view: View, translations: Translations) {
        tvTitle?.let {
            // A preset title wins; otherwise the translated default is shown.
            if (titleText.isNotEmpty()) {
                it.text = titleText
            } else {
                it.text = translations.getTranslation("mobile_punch_card_scan_code_title")
            }
        }

        etDrop1?.let {
            if (mcDrivePunchCardHint.isNotEmpty()) {
                it.hint = mcDrivePunchCardHint
            } else {
                it.hint = translations.getTranslation("mobile_punch_card_scan_code_text_field_place_holder")
            }
        }

        btnOk?.text = translations.getTranslation("mobile_punch_card_scan_code_confirm_title")
        tvOrText?.text = translations.getTranslation("mobile_punch_card_scan_code_confirm_sub_title")
        btnScanCard?.text = translations.getTranslation("mobile_punch_card_scan_code_confirm_scan_title")

        if (logoUrl.isNotEmpty()) {
            // A preset logo URL wins over the popup image from the general declaration. If neither
            // exists, no image is loaded.
            ImageUtils.loadImage(logoUrl, ivMcLogo)
        } else {
            McApplication.app.generalDeclaration?.punchCardGeneralData?.popupImage?.let {
                ImageUtils.loadImage(it, ivMcLogo)
            }
        }

        if (cardNum.isNotEmpty()) {
            // A cardNum set before the view is built appears in the field already filled in.
            etDrop1?.setText(cardNum)
        }

        // Caps typed input at maxDigitsForPunchCode. For example, with a maximum of 8, a ninth
        // digit is rejected by the filter.
        etDrop1?.filters = McApplication.app.generalDeclaration?.punchCardGeneralData?.let {
            arrayOf(InputFilter.LengthFilter(it.maxDigitsForPunchCode))
        }
    }

    override fun initListeners() {
        // The text watcher below is what enables OK and shows the delete icon, so both start off
        // until valid text arrives.
        btnOk?.isEnabled = false
        icDelete?.visibility = View.GONE

        val textWatcher: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Valid means the length lies between punchCardMinDigits and
                // maxDigitsForPunchCode, both inclusive. For example, with min 6 and max 8,
                // "12345" (5) disables OK, and "123456" (6) through "12345678" (8) enable it.
                val isEnableBtn: Boolean =
                    if (s.isNullOrEmpty()) {
                        false
                    } else s.toString().length >= McApplication.app.generalDeclaration?.punchCardMinDigits!! && s.toString().length <= McApplication.app.generalDeclaration?.punchCardGeneralData?.maxDigitsForPunchCode!!

                btnOk?.isEnabled = isEnableBtn
                // The button's background and text color follow the same flag, so the look matches
                // the enabled state.
                btnOk?.background = McApplication.app.resources.getDrawable(if (isEnableBtn) R.drawable.yellow_button_extra_shadow else R.drawable.gray_button_with_shadow)
                btnOk?.setTextColor(McApplication.app.getColor(if (isEnableBtn) R.color.green_text_color else R.color.white))
                // The delete icon shows only for a valid-length entry, not for any non-empty text.
                icDelete?.visibility = if (isEnableBtn) View.VISIBLE else View.GONE
            }

            override fun afterTextChanged(s: Editable?) {
            }
        }
        etDrop1?.addTextChangedListener(textWatcher)

        ivClose?.setOnClickListener {
            dismissAllowingStateLoss()
        }

        icDelete?.setOnClickListener {
            // Clearing fires onTextChanged with empty text, which disables OK and hides the icon
            // again.
            etDrop1?.text?.clear()
        }

        btnScanCard?.setOnClickListener {
            McApplication.app.permissionManager.requirePermissions(
                object : PermissionManager.RequirePermissionsResultListener {
                    override fun onPermissionsGranted() {
                        // The sheet is dismissed before the scanner is pushed and is restored in
                        // onBarcodeDetected.
                        hideBottomSheet()
                        val bsf = BarcodeScanFragment()
                        bsf.onBarcodeDetectedListener = object : BarcodeScanFragment.OnBarcodeDetectedListener {
                            override fun onBarcodeDetected(barcode: String) {
                                // A detected barcode is stored, put in the field and sent right
                                // away with didScan 1, without waiting for OK.
                                cardNum = barcode
                                etDrop1?.setText(cardNum)
                                showBottomSheet()
                                sendAddPunchCodeRequest(1, barcode)
                            }
                        }
                        isInScanMode = true
                        McApplication.app.currentActivity?.pushFragment(bsf, PushFragmentOption(true, false, false))
                    }

                    override fun onPermissionsDenied(permissions: List<String>) {
                        McApplication.app.couponsManager.showMissingCameraPermissionDialog()
                    }

                    override fun onShowPermissionRationale(permissions: List<String>) {
                        // Asks again for the same camera permission with this same listener, so
                        // the outcome comes back through these callbacks.
                        McApplication.app.permissionManager.requirePermissions(
                            this,
                            arrayOf(Manifest.permission.CAMERA), true
                        )
                    }

                    override fun onPermissionDeniedAllTheTime(permission: String) {
                        McApplication.app.couponsManager.showMissingCameraPermissionDialog()
                    }
                },
                arrayOf(Manifest.permission.CAMERA), true
            )
        }

        btnOk?.setOnClickListener {
            // Reached only while the watcher keeps OK enabled, that is, with an entry of valid
            // length.
            sendAddPunchCodeRequest(0, etDrop1?.text.toString())
        }
    }

    /**
     * didScan is passed straight into AddPunchCodeRequestData; the scan path sends 1 and the OK
     * button sends 0, so the value tells the two apart.
     */
    fun sendAddPunchCodeRequest(didScan: Int, punchCode: String) {
        val r = AddPunchCodeRequest(
            AddPunchCodeRequestData(punchCode, didScan),
            object : OnServerRequestDoneListener<AddPunchCodeRequest, AddPunchCodeResponse> {

                override fun onSuccess(requestName: String, baseServerRequest: AddPunchCodeRequest, baseResponse: AddPunchCodeResponse) {
                    // On success this sheet closes and a success result sheet takes its place,
                    // carrying the logo URL and the success title (possibly empty).
                    dismissAllowingStateLoss()
                    val pacSheet = PunchCardAddedResponseBottomSheet()
                    pacSheet.isSuccess = true
                    pacSheet.successTitleMcDrive = if (successTitle.isNotEmpty()) successTitle else ""
                    pacSheet.logoUrl = logoUrl
                    pacSheet.show(true)

                    // The punch cards manager's redirectCoupon is reset to empty after a
                    // successful add.
                    McApplication.app.punchCardsManager.redirectCoupon = ""
                }

                override fun onFailure(requestName: String, baseServerRequest: AddPunchCodeRequest, serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse) {
                    // The errorId is turned into a string and looked up in two lists from the
                    // general declaration. A null declaration counts as no match.
                    val isIncorrectCard = McApplication.app.generalDeclaration?.punchCardIncorrectCodeErrorsList?.contains(serverRequestFailure.errorId.toString()) == true
                    if (isIncorrectCard) {
                        // For an incorrect code the sheet stays open and the server's message
                        // appears under the field, so the user can fix the entry.
                        tvDrop1Error?.text = serverRequestFailure.content
                        tvDrop1Error?.visibility = View.VISIBLE
                    } else {
                        val isRedeemedCard = McApplication.app.generalDeclaration?.punchCardRedeemedErrorsList?.contains(serverRequestFailure.errorId.toString()) == true
                        // For a redeemed card a failure result sheet shows the server message and
                        // this sheet closes. Any errorId in neither list changes nothing on
                        // screen.
                        if (isRedeemedCard) {
                            val pacSheet = PunchCardAddedResponseBottomSheet()
                            pacSheet.isSuccess = false
                            pacSheet.subTitleErrorText = serverRequestFailure.content
                            pacSheet.show(true)
                            dismissAllowingStateLoss()
                        }
                    }
                }
            }
        )

        // The request is queued, and onSuccess or onFailure runs later, when the server answers.
        McApplication.app.requestManager.addToRequestQueue(r)
    }

    // Dismisses the sheet while scanning and marks it to be shown again afterwards
    fun hideBottomSheet() {
        // A second call while the sheet is already hidden returns early, so dismiss runs only
        // once.
        if (isBottomSheetHidden) return
        isBottomSheetHidden = true
        shouldReshow = true
        dismiss()
    }

    fun showBottomSheet() {
        // The sheet is shown again only if hideBottomSheet hid it, so a call at any other time
        // does nothing.
        if (!isBottomSheetHidden || !shouldReshow) {
            return
        }
        isBottomSheetHidden = false
        shouldReshow = false
        // The sheet is shown again through the current activity's fragment manager with the same
        // tag. With no current activity nothing is shown, but the flags are already cleared.
        McApplication.app.currentActivity?.supportFragmentManager?.let { show(it, tag) }
    }
}
