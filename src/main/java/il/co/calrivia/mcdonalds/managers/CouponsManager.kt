/*
 * Runs the add-coupon flow, from login through picking scan or manual entry to sending the code to
 * the server and handling the reply. startCouponsFlow opens a choice sheet. Scanning first asks
 * for camera permission and then pushes a barcode scanner, while manual entry opens an input
 * sheet; both paths end in processCouponCode. That method checks the code against the
 * server-declared coupon type patterns, sends a match at once, and otherwise defers sending until
 * an order-dependent task confirms the order flow is enrolled. barcodeEntered keeps the latest
 * code until the request succeeds or fails, when both callbacks clear it.
 */
package il.co.calrivia.mcdonalds.managers

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.managers.PermissionManager
import il.co.calrivia.mcdonalds.bottom_sheets.CampaignCodeBottomSheet
import il.co.calrivia.mcdonalds.bottom_sheets.CouponBottomSheet
import il.co.calrivia.mcdonalds.bottom_sheets.EmptyTrayBottomSheet
import il.co.calrivia.mcdonalds.bottom_sheets.InsertCouponManuallyBottomSheet
import il.co.calrivia.mcdonalds.bottom_sheets.McWalletBottomSheet
import il.co.calrivia.mcdonalds.data.CouponType
import il.co.calrivia.mcdonalds.data.User
import il.co.calrivia.mcdonalds.fragments.BarcodeScanFragment
import il.co.calrivia.mcdonalds.server_request_data.AddCouponRequestData
import il.co.calrivia.mcdonalds.server_requests.AddCouponServerRequest
import il.co.calrivia.mcdonalds.server_responses.AddCouponResponse
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.singleton_holders.SingletonHolder
import il.co.calrivia.utils.DialogButton

class CouponsManager : McBaseManager() {

    /**
     * Holds the choice sheet while the asynchronous permission request runs, so the granted
     * callback can dismiss it; it is cleared right after.
     */
    private var pendingCouponBottomSheet: CouponBottomSheet? = null

    /**
     * Last code taken from the scanner or the manual sheet, reset to empty by both request
     * callbacks.
     */
    var barcodeEntered: String = ""

    fun startCouponsFlow() {
        // Nothing below runs until the user is logged in; the sheet is built only inside
        // onLoggedIn.
        app().userManager.requireLogin(object : UserManager.UserLoginListener {
            override fun onLoggedIn(user: User) {
                // pop back to the fragment currently on screen
                app().currentActivity?.let { activity ->
                    activity.fragmentShowing
                        ?.javaClass?.simpleName
                        ?.let { activity.popToFragment(it) }
                }

                val sheet = CouponBottomSheet()
                sheet.onCouponOptionClicked = object : CouponBottomSheet.OnCouponOptionClicked {
                    // The sheet stays open here and is dismissed only once camera permission is
                    // granted.
                    override fun onScanClicked() = handleScanOption(sheet)

                    override fun onManuallyClicked() {
                        sheet.dismissAllowingStateLoss()
                        insertCouponCode()
                    }

                    override fun onCloseClicked() = sheet.dismissAllowingStateLoss()
                }
                sheet.show(true)
            }
        })
    }

    fun handleScanOption(bottomSheet: CouponBottomSheet) {
        pendingCouponBottomSheet = bottomSheet
        app().permissionManager.requirePermissions(
            object : PermissionManager.RequirePermissionsResultListener {
                override fun onPermissionsGranted() {
                    pendingCouponBottomSheet?.dismissAllowingStateLoss()
                    pendingCouponBottomSheet = null
                    startBarcodeScanner()
                }

                override fun onPermissionsDenied(permissions: List<String>) =
                    showMissingCameraPermissionDialog()

                // When a rationale is due, the camera permission is requested again with this same
                // listener, so its result comes back through these callbacks.
                override fun onShowPermissionRationale(permissions: List<String>) =
                    app().permissionManager.requirePermissions(
                        this,
                        arrayOf(Manifest.permission.CAMERA),
                        true
                    )

                // Both a single denial and a permanent denial lead to the same settings dialog.
                override fun onPermissionDeniedAllTheTime(permission: String) =
                    showMissingCameraPermissionDialog()
            },
            arrayOf(Manifest.permission.CAMERA), true
        )
    }

    /**
     * The positive button opens this app's details page in system settings, built from a package
     * URI, where the user can grant the camera permission by hand.
     */
    fun showMissingCameraPermissionDialog() {
        val yesBtn = DialogButton(
            app().appManager.translations.getTranslation("mobile_my_tray_camera_permission_positive_btn"),
            DialogInterface.OnClickListener { _, _ ->
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                val uri = Uri.fromParts("package", app().packageName, null)
                intent.data = uri
                // With no current activity, tapping the button does nothing.
                app().currentActivity?.startActivity(intent)
            }
        )

        val noBtn = DialogButton(
            app().appManager.translations.getTranslation("mobile_my_tray_camera_permission_negative_btn"),
            DialogInterface.OnClickListener { _, _ ->
                // do nothing
            }
        )

        app()
            .dialogManager
            .showTwoChoiceDialog(
                app().appManager.translations.getTranslation("mobile_my_tray_camera_permission_explanation"),
                "",
                yesBtn,
                noBtn
            )
    }

    private fun startBarcodeScanner() {
        // Without a current activity the scanner is not shown and the flow stops silently.
        val currentActivity = app().currentActivity ?: return

        val barcodeScanFragment = BarcodeScanFragment()
        barcodeScanFragment.onBarcodeDetectedListener = object :
            BarcodeScanFragment.OnBarcodeDetectedListener {
            override fun onBarcodeDetected(barcode: String) {
                handleDetectedBarcode(barcode)
            }
        }
        currentActivity.pushFragment(barcodeScanFragment)
    }

    private fun handleDetectedBarcode(barcode: String) {
        // The scanned value is stored before processing, just as manual entry does, so both
        // sources share barcodeEntered.
        barcodeEntered = barcode
        processCouponCode(barcode)
    }

    private fun processCouponCode(code: String) {
        val isCouponRegexExistOnCouponTypes = isCouponRegexExistInCouponTypeArr(code)
        if (isCouponRegexExistOnCouponTypes.first) {
            sendAddCouponRequest(code, isCouponRegexExistOnCouponTypes.second)
        } else {
            app().storeMenuManager.startOrderDependentTask({
                // The flag is set before the enrollment check, so it stays set even when no
                // request goes out; only the failure callback clears it.
                app().orderManager.shouldWaitToShowCompensationMessage = true
                // A null value counts as not enrolled, the same as false.
                if (app().orderManager.isOrderFlowEnrolled.value != true) {
                    return@startOrderDependentTask
                }

                // No pattern matched, so the request uses the default NONE type.
                sendAddCouponRequest(code)
            })
        }
    }

    fun insertCouponCode() {
        val insertCouponBottomSheet = InsertCouponManuallyBottomSheet()
        insertCouponBottomSheet.setOnCouponEnteredListener(object :
            InsertCouponManuallyBottomSheet.OnCouponEnteredListener {
            override fun onCouponEntered(coupon: String) {
                barcodeEntered = coupon
                insertCouponBottomSheet.dismissAllowingStateLoss()
                processCouponCode(coupon)
            }
        })
        insertCouponBottomSheet.show(true)
    }

    /**
     * Returns the first directly-applied type in list order whose pattern is found anywhere in the
     * code; types without isDirectlyApply are skipped. Because containsMatchIn searches
     * substrings, a pattern like \d{4} matches "AB1234X" unless it is anchored. A null type list
     * or no match gives (false, NONE).
     */
    private fun isCouponRegexExistInCouponTypeArr(couponString: String): Pair<Boolean, CouponType.CouponTypes> {
        if (app().generalDeclaration?.couponTypes == null) {
            return Pair(false, CouponType.CouponTypes.NONE)
        } else {
            app().generalDeclaration?.couponTypes!!.forEach {
                if (it.isDirectlyApply && Regex(it.regexPattern).containsMatchIn(
                        couponString
                    )
                ) {
                    return Pair(true, it.couponType)
                }
            }

        }
        return Pair(false, CouponType.CouponTypes.NONE)
    }

    /**
     * couponType decides only whether the tray tab is selected afterwards; any matched type skips
     * that switch.
     */
    fun sendAddCouponRequest(
        couponId: String,
        couponType: CouponType.CouponTypes = CouponType.CouponTypes.NONE
    ) {
        val addCouponServerRequest = AddCouponServerRequest(
            AddCouponRequestData(couponId),
            RequestOptions(true, false, true),
            object : OnServerRequestDoneListener<AddCouponServerRequest, AddCouponResponse> {
                override fun onSuccess(
                    requestName: String,
                    baseServerRequest: AddCouponServerRequest,
                    baseResponse: AddCouponResponse
                ) {
                    // The server message is shown only when it is present and not empty.
                    baseResponse.message?.takeIf { it.isNotEmpty() }?.let {
                        app().dialogManager.showMessage(it, requestName)
                    }
                    // The wallet balance is overwritten from the response whenever a user is
                    // loaded.
                    app().userManager.user?.mcWalletBalance = baseResponse.mcwalletBalance

                    barcodeEntered = ""

                    // The tray badge is updated only when the response carries a cart item count.
                    baseResponse.cart?.itemsCount?.let {
                        app().mainActivity?.updateTrayBadge(it)
                    }

                    // The elvis binds tighter than >, so a missing groupStr becomes -1 and fails
                    // the test; for example, type 2 with groupStr "abc" gives 3 > 0 and opens the
                    // compensation item.
                    if (baseResponse.type == 2 && baseResponse
                            .listUpsalesResponse?.groupStr?.length ?: -1 > 0) {
                        app().storeMenuManager.pushItemFragmentByGroupStringCompensation(
                            baseResponse.listUpsalesResponse?.groupStr!!
                        )
                    } else if (couponType == CouponType.CouponTypes.NONE) {
                        app().mainActivity?.onMyTrayTabSelected()
                    }
                    // Only the exact string "0" skips the wallet popup, and even then the popup
                    // needs a non-empty title.
                    if (baseResponse.amount != "0") {
                        if (baseResponse.popUpTitle.isNotEmpty()) {
                            val mcWalletBottomSheet = McWalletBottomSheet()
                            mcWalletBottomSheet.btnText = baseResponse.popUpButton
                            mcWalletBottomSheet.title = baseResponse.popUpTitle
                            mcWalletBottomSheet.subTitle = baseResponse.popUpMessage
                            mcWalletBottomSheet.icon = baseResponse.popupImage
                            mcWalletBottomSheet.show(true)
                        }
                    }
                }

                override fun onFailure(
                    requestName: String,
                    baseServerRequest: AddCouponServerRequest,
                    serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse
                ) {
                    // Clears the compensation flag that processCouponCode may have set before
                    // sending.
                    app().orderManager.shouldWaitToShowCompensationMessage = false
                    barcodeEntered = ""
                    // if errorId is in the punch card redeemed errors list
                    val isMarketingCode = app().generalDeclaration
                        ?.punchCardRedeemedErrorsList
                        ?.contains(serverRequestFailure.errorId.toString()) == true

                    if (isMarketingCode) {
                        val campaignBottomSheet = CampaignCodeBottomSheet()
                        campaignBottomSheet.isExpired = serverRequestFailure.isExpired
                        campaignBottomSheet.title = serverRequestFailure.title
                        campaignBottomSheet.subtitle = serverRequestFailure.content
                        campaignBottomSheet.imageLink = serverRequestFailure.icon
                        campaignBottomSheet.show(true)
                    } else if (couponType == CouponType.CouponTypes.NONE) {
                        app().mainActivity?.onMyTrayTabSelected()
                    }
                    // The listener's default failure handling still runs after the custom sheets
                    // or tab switch.
                    super.onFailure(requestName, baseServerRequest, serverRequestFailure)
                }
            }
        )

        // The request only joins the queue here; both callbacks fire later.
        app().requestManager.addToRequestQueue(addCouponServerRequest)

    }

    /**
     * Exposes one shared instance through SingletonHolder, built with the no-argument constructor.
     */
    companion object : SingletonHolder<CouponsManager>(::CouponsManager)

    /**
     * Shows the empty-tray sheet and is independent of the coupon flow above.
     */
    fun showEmptyCartBottomSheet() {
        EmptyTrayBottomSheet().show(true)
    }
}
