/*
 * Runs the payment side of checkout, from cart verification to the order status or delivery
 * tracker screen. startCheckoutFlow verifies the cart and hands off to login. The listener classes
 * it creates lead back into sendUpdateUserAddressServerRequest, showCarValidationBottomSheet,
 * sendGetUpsaleRequest and startPaymentProcess. startPaymentProcess asks the server for payment
 * options, then either pays at once or shows a picker whose choice reaches one of the
 * on...Selected or sendDoPayment... methods. Most successful payment responses end in
 * handleSuccessfulPayment, which loops back into startCheckoutFlow while an amount is still due.
 * The steps share state through the LiveData fields isContinuePayment, shouldUseMccoins,
 * doPaymentResponse and approveDuplicateOrder, and through the flags shouldNullifyContinuePayment
 * and shouldShowAddressVerification.
 */
package il.co.calrivia.mcdonalds.managers

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler

import androidx.lifecycle.MutableLiveData

import com.appsflyer.AFInAppEventParameterName
import com.google.firebase.analytics.FirebaseAnalytics
import com.renvavan.googlepayandroid.external.GooglePayManager

import il.co.calrivia.R
import il.co.calrivia.base.PushFragmentOption
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.managers.BasePaymentManager
import il.co.calrivia.mcdonalds.analytics.AnalyticsManager
import il.co.calrivia.mcdonalds.analytics.AnalyticsManager.Companion.toSafeDouble
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.bottom_sheets.CarVerificationBottomSheet
import il.co.calrivia.mcdonalds.bottom_sheets.CouponUnusedErrorBottomSheet
import il.co.calrivia.mcdonalds.bottom_sheets.KashCashErrorBottomSheet
import il.co.calrivia.mcdonalds.bottom_sheets.NoGiftCardsBottomSheet
import il.co.calrivia.mcdonalds.bottom_sheets.PaymentOptionsBottomSheet
import il.co.calrivia.mcdonalds.bottom_sheets.TimeSlotErrorBottomSheet
import il.co.calrivia.mcdonalds.bottom_sheets.external_payment.ExternalPaymentAttentionBottomSheet
import il.co.calrivia.mcdonalds.bottom_sheets.external_payment.ExternalPaymentAwaitsBottomSheet
import il.co.calrivia.mcdonalds.data.Cart
import il.co.calrivia.mcdonalds.data.DuplicateOrderData
import il.co.calrivia.mcdonalds.data.MealCard
import il.co.calrivia.mcdonalds.data.MintGiftCard
import il.co.calrivia.mcdonalds.data.Order
import il.co.calrivia.mcdonalds.data.OrderConstants
import il.co.calrivia.mcdonalds.data.PaymentToken
import il.co.calrivia.mcdonalds.data.SavedAddress
import il.co.calrivia.mcdonalds.data.User
import il.co.calrivia.mcdonalds.dialogs.UpsaleDialog
import il.co.calrivia.mcdonalds.fragments.KashCashFragment
import il.co.calrivia.mcdonalds.fragments.MainFragmentNewDesign
import il.co.calrivia.mcdonalds.fragments.MyTrayFragment
import il.co.calrivia.mcdonalds.fragments.OrderStatusFragment
import il.co.calrivia.mcdonalds.fragments.PaymentWebViewFragment
import il.co.calrivia.mcdonalds.fragments.SavedCreditCardsFragment
import il.co.calrivia.mcdonalds.fragments.SavedMintGiftCardsFragment
import il.co.calrivia.mcdonalds.fragments.SavedPayPalFragment
import il.co.calrivia.mcdonalds.fragments.TrackerDeliveryFragment
import il.co.calrivia.mcdonalds.server_request_data.DoPaymentRequestData
import il.co.calrivia.mcdonalds.server_request_data.GetPaymentOptionRequestData
import il.co.calrivia.mcdonalds.server_request_data.SetCarRequestData
import il.co.calrivia.mcdonalds.server_request_data.UpdateUserAddressRequestData
import il.co.calrivia.mcdonalds.server_requests.DoPaymentServerRequest
import il.co.calrivia.mcdonalds.server_requests.GetPaymentOptionsServerRequest
import il.co.calrivia.mcdonalds.server_requests.GetUpsaleServerRequest
import il.co.calrivia.mcdonalds.server_requests.GetUserCardsServerRequest
import il.co.calrivia.mcdonalds.server_requests.SetCarServerRequest
import il.co.calrivia.mcdonalds.server_requests.UpdateUserAddressServerRequest
import il.co.calrivia.mcdonalds.server_requests.VerifyCartRequest
import il.co.calrivia.mcdonalds.server_responses.DoPaymentResponse
import il.co.calrivia.mcdonalds.server_responses.GetPaymentOptionsResponse
import il.co.calrivia.mcdonalds.server_responses.GetUpsaleResponse
import il.co.calrivia.mcdonalds.server_responses.GetUserCardsServerResponse
import il.co.calrivia.mcdonalds.server_responses.VerifyCartResponse
import il.co.calrivia.mcdonalds.utils.SharedPreferencesHandler
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.singleton_holders.SingletonHolder
import il.co.calrivia.utils.DialogButton
import il.co.calrivia.utils.FileUtils
import il.co.calrivia.utils.LoggingHelper

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlin.jvm.internal.Ref

import org.apache.commons.lang3.StringUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * Payment manager for this app. The companion object is a SingletonHolder built from the
 * no-argument constructor, and app() narrows the base application to McApplication so the app's
 * managers can be reached.
 */
class McPaymentManager : BasePaymentManager() {
    var isThereExternalPaymentOrderInSession = false
    /**
     * Set on each successful cart verification that returns a cart, and copied onto the current
     * order's isSoldierOrder.
     */
    var isSoldierOrderInServer = false
    var mcWalletAvailable = true
    /**
     * Holds the amountDue of the most recent checkout whose cart verification succeeded.
     */
    var amount=""
    /**
     * Entry point of each checkout pass, and the target of the re-entry loop for partial payments.
     * It verifies the cart on the server. On success it stores the returned cart and requires
     * login through CheckoutLoginListener, which carries all the flow arguments forward. On
     * failure it shows the matching error sheet. amountDue is passed as text so it can go
     * unchanged into the payment options sheet.
     */
    fun startCheckoutFlow(shouldNullifyContinuePayment: Boolean,
                          shouldUseMccoins: Boolean,
                          isContinuePayment: Boolean,
                          approveDuplicateOrder: String,
                          amountDue: String,
                          timeSlotChangedListener: MyTrayFragment.OnTimeSlotChangeListener? = null,
                          mcWallet : Boolean = false) {
        // Clears any payment URL from a previous pass before a new verification starts.
        paymentUrl.value = null

        // Only when testing against the dev server
        if (app().isCommunicatingWithDevServer() && app().userManager.user == null) {
            // Checkout against the dev server needs a logged-in user. The flow stops here and runs
            // again once login completes.
            app().userManager.requireLogin(object : UserManager.UserLoginListener {
                override fun onLoggedIn(user: User) {
                    // The retry waits 500 ms on the handler and passes every argument again except
                    // timeSlotChangedListener, which falls back to its null default.
                    Handler().postDelayed({
                                              startCheckoutFlow(shouldNullifyContinuePayment,
                                                                shouldUseMccoins,
                                                                isContinuePayment,
                                                                approveDuplicateOrder,
                                                                amountDue,
                                                                mcWallet = mcWallet)
                                          }, 500)
                }
            })
            return
        }


        // Each server call in this class is queued on the shared request manager, and its result
        // comes back through an OnServerRequestDoneListener.
        app().requestManager.addToRequestQueue(
            VerifyCartRequest(object : OnServerRequestDoneListener<VerifyCartRequest, VerifyCartResponse> {

            override fun onSuccess(requestName: String,
                                   baseServerRequest: VerifyCartRequest,
                                   baseResponse: VerifyCartResponse) {

                amount=amountDue
                if(baseResponse.cart != null) {
                    // A cart counts as a soldier order when any item has this meitNumber. items is
                    // force-unwrapped, so a cart with a null item list throws here.
                    isSoldierOrderInServer =
                        baseResponse.cart?.items!!.firstOrNull { it.meitNumber == "8990" } != null
                    McApplication.app.orderManager.currentOrder.isSoldierOrder =
                        isSoldierOrderInServer
                }
                // Runs before the null-cart check, so continue-payment is reset even when the
                // server returns no cart.
                if (shouldNullifyContinuePayment) {
                    app().mcPaymentManager.isContinuePayment.postValue(false)
                }

                // Without a cart the flow stops after the reset above: no cart is posted and no
                // login is required.
                if (baseResponse.cart == null) {
                    return
                }

                // postValue is used because the cart LiveData belongs to the order and observers
                // may pick it up on the main thread later.
                app().orderManager.currentOrder.cart.postValue(baseResponse.cart)

                // Login is required before the rest of checkout. CheckoutLoginListener receives
                // the verified response and every flow argument so that checkout can go on once
                // the user is logged in.
                app().userManager.requireLogin(CheckoutLoginListener(
                    baseResponse,this@McPaymentManager, mcWallet, shouldUseMccoins,
                    isContinuePayment, approveDuplicateOrder, amountDue))
            }

            override fun onFailure(requestName: String,
                                   baseServerRequest: VerifyCartRequest,
                                   serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse) {

                // Every failure hides the progress bar, including error ids that match neither
                // branch below.
                app().requestManager.hideProgressBar()

                // Time slot is not active
                if(serverRequestFailure.errorId == 2007) {
                    // The time-slot sheet opens only after the user confirms the alert. Its title
                    // is the order's current delivery time-slot title, or empty when none is set.
                    val button = DialogButton(app().appManager.translations.getTranslation("mobile_alert_btn_confirm", R.string.alert_confirm)) { dialog, which ->
                        val timeSlotErrorBottomSheet = TimeSlotErrorBottomSheet(
                            app().orderManager.currentOrder.deliveryTimeSlot?.title.orEmpty())
                        // The optional listener from MyTrayFragment is wrapped so the sheet can
                        // report a changed time slot back to the tray.
                        timeSlotErrorBottomSheet.timeSlotListener = TimeSlotErrorListener(timeSlotChangedListener)
                        app().requestManager.hideProgressBar()
                        timeSlotErrorBottomSheet.show(true)
                    }
                    app().dialogManager.showAlertDialog("", serverRequestFailure.content, button)
                }

                // Either of these two error ids leads to the coupon error sheet, which shows the
                // server's message text.
                if (serverRequestFailure.errorId == 6003 || serverRequestFailure.errorId == 6004) {

                    val couponUnusedErrorBottomSheet = CouponUnusedErrorBottomSheet()
                    couponUnusedErrorBottomSheet.errorMessageText = serverRequestFailure.content
                    // The options listener gets the manager, the sheet and the failure so that it
                    // can act on the choice the user makes.
                    couponUnusedErrorBottomSheet.onPopupOptionsClicked = CouponUnusedOptionsListener(
                        this@McPaymentManager,
                        couponUnusedErrorBottomSheet,
                        serverRequestFailure)
                    app().requestManager.hideProgressBar()
                    couponUnusedErrorBottomSheet.show()
                }
            }
        }))
    }

    /**
     * Saves the delivery address on the server as one step of checkout.
     * UpdateUserAddressRequestListener carries the flow arguments so that checkout can continue
     * once the update finishes.
     */
    internal fun sendUpdateUserAddressServerRequest(selectedAddress: SavedAddress?,
                                                    shouldUseMcCoins: Boolean,
                                                    isContinuePayment: Boolean,
                                                    approveDuplicateOrder: String,
                                                    amountDue: String,
                                                    mcWallet : Boolean = false) {

        // The address is chosen in order: the argument, then the order's selected saved address,
        // then an empty SavedAddress, so a request is always sent.
        val savedAddress = selectedAddress ?: app().orderManager.currentOrder.selectedSavedAddress ?: SavedAddress()
        val updateUserAddressRequestData = UpdateUserAddressRequestData(savedAddress)
        val listener = UpdateUserAddressRequestListener(
            mcWallet,this,shouldUseMcCoins,
            isContinuePayment, approveDuplicateOrder, amountDue)

        app().requestManager.addToRequestQueue(
            UpdateUserAddressServerRequest(updateUserAddressRequestData, listener))
    }

    /**
     * Opens the car details sheet for orders that need a car. Dismissing the sheet both sends the
     * car details and starts the payment options request.
     */
    internal fun showCarValidationBottomSheet(shouldUseMcCoins: Boolean,
                                              isContinuePayment: Boolean,
                                              approveDuplicateOrder: String,
                                              amountDue: String) {
        val carBottomSheet = CarVerificationBottomSheet()
        carBottomSheet.onCarBottomSheetDismissed = object : CarVerificationBottomSheet.OnCarBottomSheetDismissed {
            override fun onBottomSheetDismissed(notesText: String) {
                // Both requests are queued one after the other. Payment options are not held back
                // until the car request answers.
                setCarServerRequest(notesText, shouldUseMcCoins, isContinuePayment, approveDuplicateOrder, amountDue)
                startPaymentProcess(shouldUseMcCoins, isContinuePayment = isContinuePayment, approveDuplicateOrder, amountDue = amountDue)
            }
        }
        app().requestManager.hideProgressBar()
        carBottomSheet.show(true)
    }

    /**
     * Sends the order's selected car together with the notes typed in the sheet. Only the notes
     * come from the arguments; the other parameters are unused here.
     */
    fun setCarServerRequest(notesText:String, shouldUseMccoins: Boolean, isContinuePayment: Boolean, approveDuplicateOrder: String, amountDue: String) {
        val car = McApplication.app.orderManager.currentOrder.selectedCar
        val colorId = car?.id
        val colorTitle = car?.title
        val carType = car?.carId
        val year = car?.color

        // No request is sent when there is no selected car or when any of the four fields read
        // above is null.
        val setCarRequestData = if(car == null || colorId == null || colorTitle == null || carType == null || year == null) {
            null
        } else {
            // isSaved travels as the text "true" or "false" rather than as a Boolean.
            val isSaved = when(car.isSaved) {
                true -> "true"
                false -> "false"
            }
            SetCarRequestData(colorId, isSaved, colorTitle, carType, year,notesText)
        }


        if (setCarRequestData != null) {
            val listener = SetCarRequestListener()
            app().requestManager.addToRequestQueue(SetCarServerRequest(setCarRequestData, listener))
        }
    }

    /**
     * Asks the server for an upsale offer before payment. If none is returned, or the request
     * fails, checkout restarts through startCheckoutFlow with the current
     * shouldNullifyContinuePayment value.
     */
    internal fun sendGetUpsaleRequest(shouldUseMcCoins: Boolean,
                                      isContinuePayment: Boolean,
                                      approveDuplicateOrder: String,
                                      amountDue: String) {
        val listener = object : OnServerRequestDoneListener<GetUpsaleServerRequest, GetUpsaleResponse> {
            override fun onSuccess(requestName: String,
                                   baseServerRequest: GetUpsaleServerRequest,
                                   baseResponse: GetUpsaleResponse) {
                // Marks the order so upsales are not offered again, which keeps this restart from
                // coming back to the same empty offer.
                if (baseResponse.upsaleArray.isNullOrEmpty()) {
                    McApplication.app.orderManager.currentOrder.shouldShowUpSales = false
                    startCheckoutFlow(shouldNullifyContinuePayment, shouldUseMcCoins, isContinuePayment, approveDuplicateOrder, amountDue)
                    return
                }

                // Only the first offer in the array is shown.
                val dialog = baseResponse.upsaleArray?.firstOrNull()?.let { UpsaleDialog(it) }

                if (dialog != null) {
                    // Ref.ObjectRef wraps the dialog so that UpsaleAddedListener can refer to the
                    // same dialog instance it was attached to.
                    dialog.onUpsaleAdded = UpsaleAddedListener(
                        Ref.ObjectRef<UpsaleDialog>().apply { element = dialog },this@McPaymentManager,
                        shouldUseMcCoins,isContinuePayment,
                        approveDuplicateOrder,amountDue)
                }

                // The progress bar is hidden only when a dialog is actually launched.
                dialog?.let {
                    app().requestManager.hideProgressBar()
                    app().currentActivity?.launchDialog(
                        it)
                }
            }

            override fun onFailure(requestName: String,
                                   baseServerRequest: GetUpsaleServerRequest,
                                   serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse) {
                startCheckoutFlow(shouldNullifyContinuePayment, shouldUseMcCoins, isContinuePayment, approveDuplicateOrder, amountDue)
            }
        }

        app().requestManager.addToRequestQueue(GetUpsaleServerRequest(listener))
    }

    /**
     * Fetches the payment options for the selected store and picks the first matching path, in
     * order. A non-empty paymentId other than "0" pays directly. A positive usePaymentId pays with
     * McCoins only. A duplicate-order flag shows the duplicate prompt. Anything else opens the
     * payment method picker. For example, paymentId "0" with usePaymentId 5 calls
     * sendDoPaymentMccoinsOnly("5", ...).
     */
    internal fun startPaymentProcess(shouldUseMcCoins: Boolean,
                                     isContinuePayment: Boolean,
                                     approveDuplicateOrder: String,
                                     amountDue: String) {
        // With no selected store the safe call gives null, and toString turns it into the text
        // "null".
        val storeIndex = McApplication.app.orderManager.currentOrder.selectedStore?.storeIndex.toString()

        // The duplicate-order approval is read from the shared approveDuplicateOrder LiveData, not
        // from the parameter. showDuplicateOrderBottomSheet sets it to "1" before it calls back
        // into this method.
        val requestData = GetPaymentOptionRequestData(storeIndex, shouldUseMcCoins, isContinuePayment,McApplication.app.mcPaymentManager.approveDuplicateOrder.value)

        val listener = object : OnServerRequestDoneListener<GetPaymentOptionsServerRequest,GetPaymentOptionsResponse> {
            override fun onSuccess(requestName: String,
                                   baseServerRequest: GetPaymentOptionsServerRequest,
                                   baseResponse: GetPaymentOptionsResponse) {

                // Empty cardType and subTypeId values become null through ifEmpty before they are
                // passed on.
                if (!baseResponse.paymentId.isNullOrEmpty() && baseResponse.paymentId != "0") {
                    sendDoPaymentRequest(baseResponse.paymentId!!,
                                         baseResponse.cardType.ifEmpty { null },
                                         shouldUseMcCoins,
                                         baseResponse.subTypeId.ifEmpty { null },
                                         isContinuePayment)
                    return
                }

                if (baseResponse.usePaymentId > 0) {
                    sendDoPaymentMccoinsOnly(baseResponse.usePaymentId.toString(),
                                             baseResponse.cardType.ifEmpty { null },
                                             shouldUseMcCoins,
                                             baseResponse.subTypeId.ifEmpty { null },
                                             isContinuePayment)
                    return
                }

                if (baseResponse.showDuplicateOrderPopup) {
                    app().requestManager.hideProgressBar()
                    showDuplicateOrderBottomSheet(baseResponse.duplicateOrderData,amountDue)
                    return
                }
                // PaymentMethodTypeListener receives the whole options response so that the method
                // the user picks can be routed with the server's data.
                val paymentOptionsBottomSheet = PaymentOptionsBottomSheet(amountDue,
                                                                          baseResponse.paymentMethods,
                                                                          PaymentMethodTypeListener(this@McPaymentManager,
                                                                                                         isContinuePayment,
                                                                                                         baseResponse,
                                                                                                         shouldUseMcCoins))

                app().requestManager.hideProgressBar()
                paymentOptionsBottomSheet.show(true)
            }

            override fun onFailure(requestName: String,
                                   baseServerRequest: GetPaymentOptionsServerRequest,
                                   serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse) {

            }
        }

        app().requestManager.addToRequestQueue(GetPaymentOptionsServerRequest(requestData, listener))
    }

    /**
     * Pays with a payment id the server chose, without user interaction. The same id fills both
     * the first and the last slot of the request. The result is stored in doPaymentResponse before
     * the success handling runs.
     */
    private fun sendDoPaymentRequest(paymentId: String,
                                     cardType: String?,
                                     shouldUseMcCoins: Boolean,
                                     subId: String?,
                                     isContinuePayment: Boolean) {

        val requestData = DoPaymentRequestData(paymentId, "", shouldUseMcCoins, "", isContinuePayment, "", "", paymentId)

        val listener = object : OnServerRequestDoneListener<DoPaymentServerRequest,DoPaymentResponse> {

            override fun onSuccess(requestName: String,
                                   baseServerRequest: DoPaymentServerRequest,
                                   baseResponse: DoPaymentResponse) {
                doPaymentResponse.value = baseResponse
                handleSuccessfulPayment(paymentId, baseResponse)
            }

            override fun onFailure(requestName: String,
                                   baseServerRequest: DoPaymentServerRequest,
                                   serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse) {

            }
        }

        app().requestManager.addToRequestQueue(DoPaymentServerRequest(requestData, listener))
    }

    /**
     * Asks the user to confirm a possible duplicate order. The dialog texts come from the server's
     * DuplicateOrderData.
     */
    private fun showDuplicateOrderBottomSheet(duplicateOrderData : DuplicateOrderData,amountDue: String) {

        val button = DialogButton(duplicateOrderData.rightBtnText,object :DialogInterface.OnClickListener{
            override fun onClick(dialog: DialogInterface?, which: Int) {
                // Setting the flag to "1" first is what lets the repeated payment options request
                // carry the approval. The other arguments come from the shared LiveData and
                // default to false, false and "0" when unset.
                approveDuplicateOrder.value = "1"
                startPaymentProcess(
                    shouldUseMcCoins = shouldUseMccoins.value ?: false,
                    isContinuePayment = isContinuePayment.value ?: false,
                    approveDuplicateOrder = approveDuplicateOrder.value ?: "0",
                    amountDue = amountDue
                )
            }
        })

        // The cancel button is handled entirely by DuplicateOrderCancelListener.
        val button2 = DialogButton(duplicateOrderData.leftBtnText,DuplicateOrderCancelListener())

        app().dialogManager.showTwoChoiceDialog(duplicateOrderData.content,"",button,button2)
    }

    /**
     * Hands payment to the Bit process. The McCoins and continuation flags are copied onto
     * bitPaymentManager before the process starts, so that it reads the current values.
     */
    internal fun payWithBit(shouldUseMcCoins: Boolean, isContinuePayment: Boolean) {
        McApplication.app.bitPaymentManager.isUseMcMoney = shouldUseMcCoins
        McApplication.app.bitPaymentManager.isContinuationPayment = isContinuePayment
        app().appManager.startProcess(AppManager.ProcessTypeEnum.BIT_PAYMENT.index)
        app().analyticsManager.logEvent("select_bit_payment")
    }

    /**
     * paymentId is not used here; the coupons flow starts on its own.
     */
    internal fun onCouponPaymentMethodSelected(paymentId: String) {
        McApplication.app.couponsManager.startCouponsFlow()
    }

    /**
     * Works out the amount to charge, asks Google Pay for a token, and then sends the token to the
     * server. Without a current activity nothing happens.
     */
    internal fun onGooglePayMethodSelected(paymentId: String) {
        val doPayment = doPaymentResponse.value

        // A positive amountDue from the previous payment response wins. For example, after a
        // partial payment that leaves 12.5 due, 12.5 is charged.
        var amount : Double = doPayment?.amountDue?.takeIf { it > 0 } ?: 0.0

        // Otherwise the cart total is used. When the order uses McCoins and the cart has a total
        // with McCoins, that total is charged; if not, the plain cart total is charged. Missing
        // values become 0.0.
        if(amount == 0.0) {
            val order = app().orderManager.currentOrder
            val cartObject = order.cart.value
            var totalAmount : String? = null
            if(order.isUseMcCoins) {
                totalAmount = cartObject?.cartMcMoney?.totalWithMcmoney
            }
            if (totalAmount != null) {
                amount = cartObject?.cartMcMoney?.totalWithMcmoney?.let { it.toSafeDouble() } ?: 0.0
            } else {
                amount = cartObject?.totalAmount?.let { it.toSafeDouble() } ?: 0.0
            }
        }


        app().currentActivity?.let {
            McApplication.app.getGooglePayManger(it).
            requestPayment(amount, object : GooglePayManager.OnGooglePaymentResultCallback {
                override fun onSuccess(googlePaymentToken: String) {
                    // The shouldUseMccoins LiveData itself is passed, and doPaymentGooglePay reads
                    // its value only when it builds the request.
                    doPaymentGooglePay(paymentId,shouldUseMccoins,googlePaymentToken)
                }

                override fun onError(failuerCode: Int) {

                }

                override fun onCanceled() {

                }
            })
        }
    }

    /**
     * Sends the Google Pay token to the server in the sixth slot of the request. The payment id
     * fills both the first and the last slot, and the success path matches sendDoPaymentRequest.
     */
    private fun doPaymentGooglePay(paymentId: String,shouldUseMccoins: MutableLiveData<Boolean>,googlePaymentToken : String) {
        val requestData = DoPaymentRequestData(paymentId, "",
                                               shouldUseMccoins.value == true, "", isContinuePayment.value == true,
                                               googlePaymentToken, "", paymentId)

        val listener = object : OnServerRequestDoneListener<DoPaymentServerRequest, DoPaymentResponse> {

            /**
             * When success, the server request calls this method
             */
            override fun onSuccess(requestName: String,
                                   baseServerRequest: DoPaymentServerRequest,
                                   baseResponse: DoPaymentResponse) {
                doPaymentResponse.value = baseResponse
                handleSuccessfulPayment(paymentId, baseResponse)
            }

            /**
             * In case a failure occurred, the server request will call this method
             */
            override fun onFailure(requestName: String,
                                   baseServerRequest: DoPaymentServerRequest,
                                   serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse) {

            }
        }

        app().requestManager.addToRequestQueue(DoPaymentServerRequest(requestData, listener))
    }

    /**
     * Private, and in the shown code it is only reset to null at the start of each checkout pass.
     */
    private var paymentUrl = MutableLiveData<String>()

    /**
     * True while an order is being paid in several steps. It is set when a response still has an
     * amount due and read by each payment request builder.
     */
    var isContinuePayment = MutableLiveData<Boolean>()
    var shouldUseMccoins = MutableLiveData<Boolean>()
    /**
     * The latest payment response. The Google Pay flow uses it to find the amount still due.
     */
    var doPaymentResponse = MutableLiveData<DoPaymentResponse>()
    /**
     * "1" once the user approves a duplicate order. It is read when payment options are requested.
     */
    var approveDuplicateOrder = MutableLiveData<String>()

    /**
     * A user with saved cards first passes the credit-card PIN lock and then picks a card in
     * SavedCreditCardsFragment. Without saved cards, payment goes ahead at once with a null token.
     */
    internal fun onCreditCardMethodSelected() {
        val currentUser = app().userManager.user
        val isThereSavedCards = (currentUser?.savedCardsList?.isNotEmpty() == true)
        if (isThereSavedCards) {
            app().userManager.startPinLockDependentTask(
                UserManager.LockType.CreditCard, {
                    val savedCreditCardsFragment = SavedCreditCardsFragment()
                    savedCreditCardsFragment.isFromPaymentFlow = true
                    savedCreditCardsFragment.onCreditCardSelectedListener = CreditCardSelectionListener(this)
                    app().currentActivity?.pushFragment(savedCreditCardsFragment)
                })
        } else {
            // With a null item, the "${item?.id}" templates in sendDoPaymentCreditCard produce the
            // text "null".
            sendDoPaymentCreditCard(null)
        }
    }

    /**
     * Mirrors the credit card path for PayPal and uses the same credit-card PIN lock type. Without
     * saved PayPal accounts, a default PaymentToken is sent.
     */
    internal fun onPayPalMethodSelected() {

        val currentUser = app().userManager.user
        val isThereSavedCards = (currentUser?.savedPaypalList?.isNotEmpty() == true)
        if (isThereSavedCards) {
            app().userManager.startPinLockDependentTask(
                UserManager.LockType.CreditCard, {
            val savedCreditCardsFragment = SavedPayPalFragment(true)
            savedCreditCardsFragment.onPaypalAccountSelected = PayPalAccountSelectionListener(this)
            app().currentActivity?.pushFragment(savedCreditCardsFragment)
        })
        } else {
            sendDoPaymentPaypal(PaymentToken())
        }
    }

    /**
     * The token id fills both the second and the last slot. The response goes through the 3DS or
     * web-view handling, not straight to success.
     */
    fun sendDoPaymentPaypal(item: PaymentToken) {
        val requestData = DoPaymentRequestData(PaymentMethodType.PAYPAL.id, "${item.id}", shouldUseMccoins.value == true, "", isContinuePayment.value == true, "", "", "${item.id}")
        val listener = object : OnServerRequestDoneListener<DoPaymentServerRequest, DoPaymentResponse> {
            override fun onSuccess(requestName: String,
                                   baseServerRequest: DoPaymentServerRequest,
                                   baseResponse: DoPaymentResponse) {
                handleDoPaymentResponse3DSFlow(baseResponse, PaymentMethodType.PAYPAL.id)
            }

            override fun onFailure(requestName: String,
                                   baseServerRequest: DoPaymentServerRequest,
                                   serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse) {

            }
        }

        app().requestManager.addToRequestQueue(DoPaymentServerRequest(requestData, listener))
    }

    /**
     * Pays for the order with McCoins alone. A null cardType or subId becomes the text "null"
     * through the string templates, and the last slot is always "0".
     */
    internal fun sendDoPaymentMccoinsOnly(paymentId: String,
                                          cardType: String?,
                                          shouldUseMcCoins: Boolean,
                                          subId: String?,
                                          isContinuePayment: Boolean) {


        val requestData = DoPaymentRequestData(paymentId, "$cardType", shouldUseMcCoins, "$subId", isContinuePayment, "", "", "0")

        val listener = object : OnServerRequestDoneListener<DoPaymentServerRequest,DoPaymentResponse> {

            override fun onSuccess(requestName: String,
                                   baseServerRequest: DoPaymentServerRequest,
                                   baseResponse: DoPaymentResponse) {
                doPaymentResponse.value = baseResponse
                handleSuccessfulPayment(paymentId, baseResponse)
            }

            override fun onFailure(requestName: String,
                                   baseServerRequest: DoPaymentServerRequest,
                                   serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse) {

            }
        }

        app().requestManager.addToRequestQueue(DoPaymentServerRequest(requestData, listener))
    }

    /**
     * Offers gift card payment. It collects the meal cards the selected store supports, keeps only
     * the entry with id "12", and then shows either the no-cards sheet or the saved gift cards
     * list.
     */
    internal fun payWithGiftCard() {
        val tempSortedList = ArrayList<MealCard>()
        // The !! throws when general declarations or their meal card map are missing. When no
        // store is selected, nothing is added.
        for (mealCard in app().generalDeclaration?.mealCardHashMap!!.values) {
            app().orderManager.currentOrder.selectedStore?.let {
                if (checkBitwiseIsShow(it.featuresBitwise, mealCard.branchFeatures)) {
                    tempSortedList.add(mealCard)
                }
            }
        }
        // Sorting relies on MealCard's own natural ordering.
        tempSortedList.sort()

        val tempList = tempSortedList.filter { it.id == "12" }

        // The no-cards sheet shows only when the card list exists and is empty. A null user, null
        // mintCards or null cardsList lead to the saved list instead.
        if(app().userManager.user?.mintCards?.cardsList?.isEmpty() == true) {
            val noGiftCardsBottomSheet = NoGiftCardsBottomSheet()
            noGiftCardsBottomSheet.onAddGiftCardClicked = NoGiftCardsAddClickListener(Ref.ObjectRef<List<MealCard>>().apply { element = tempList })
            noGiftCardsBottomSheet.show()
        } else {
            val savedGiftCardsFragment = SavedMintGiftCardsFragment()
            savedGiftCardsFragment.onAddNewGiftCardClicked = SavedGiftCardsAddClickListener(Ref.ObjectRef<List<MealCard>>().apply { element = tempList })
            savedGiftCardsFragment.onSavedGiftCardSelected = object : SavedMintGiftCardsFragment.OnSavedGiftCardSelected {
                override fun onSavedSelected(mintGiftCard: MintGiftCard) {
                    // Needs at least one meal card left after the filter, because tempList[0]
                    // throws on an empty list. The selected card's code is sent as the card id.
                    app().mcPaymentManager.sendDoPaymentMealCards(mintGiftCard.code, tempList[0].id!!)
                }
            }
            app().currentActivity?.pushFragment(savedGiftCardsFragment)
        }
    }

    /**
     * Pays with a meal or gift card. A null cardId sends nothing, and typeId fills the fourth slot
     * of the request.
     */
    fun sendDoPaymentMealCards(cardId: String?, typeId: String) {
        if (cardId != null) {
            val requestData =
                    DoPaymentRequestData(PaymentMethodType.MEAL_CARDS.id, cardId, shouldUseMccoins.value == true, typeId, isContinuePayment.value == true, "", "", cardId)

            val listener = object : OnServerRequestDoneListener<DoPaymentServerRequest,DoPaymentResponse> {
                override fun onSuccess(requestName: String,
                                       baseServerRequest: DoPaymentServerRequest,
                                       baseResponse: DoPaymentResponse) {
                    doPaymentResponse.value = baseResponse


                    // A balance popup is shown only when both its title and its bottom content are
                    // non-empty. Payment completion then waits for the popup button.
                    if (!baseResponse.balancePopup?.title.isNullOrEmpty() && !baseResponse.balancePopup?.bottomContent.isNullOrEmpty()
                    ) {
                        // With no buttonText, no button is built, so handleSuccessfulPayment is
                        // not tied to any button in this dialog.
                        val button = baseResponse.balancePopup?.buttonText?.let {
                            DialogButton(it) { di, i ->
                                handleSuccessfulPayment(
                                    cardId, baseResponse
                                )
                            }
                        }
                        app().dialogManager.showDialog(
                            baseResponse.balancePopup?.title,
                            baseResponse.balancePopup?.topContent + "\n" + baseResponse.balancePopup?.bottomContent,
                            button
                        )

                    } else {
                        handleSuccessfulPayment(cardId, baseResponse)
                    }
                }

                /**
                 * in case of failure
                 */
                override fun onFailure(requestName: String,
                                       baseServerRequest: DoPaymentServerRequest,
                                       serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse) {

                }
            }

            app().requestManager.addToRequestQueue(DoPaymentServerRequest(requestData, listener))
        }
    }

    /**
     * Pays by credit card with the selected saved token. The response goes through the 3DS or
     * web-view handling.
     */
    internal fun sendDoPaymentCreditCard(item: PaymentToken?) {
        val requestData = DoPaymentRequestData(PaymentMethodType.CREDIT_CARD.id, "${item?.id}", shouldUseMccoins.value == true, "", isContinuePayment.value == true, "", "", "${item?.id}")
        val listener = object : OnServerRequestDoneListener<DoPaymentServerRequest, DoPaymentResponse> {
            override fun onSuccess(requestName: String,
                                   baseServerRequest: DoPaymentServerRequest,
                                   baseResponse: DoPaymentResponse) {
                handleDoPaymentResponse3DSFlow(baseResponse, PaymentMethodType.CREDIT_CARD.id)
            }

            override fun onFailure(requestName: String,
                                   baseServerRequest: DoPaymentServerRequest,
                                   serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse) {}
        }

        app().requestManager.addToRequestQueue(DoPaymentServerRequest(requestData, listener))
    }

    /**
     * Chooses a URL from the payment response and either opens it in the payment web view or
     * treats it as already successful. For example, with is3DS true, an empty url3ds and a url
     * that contains "success", handleSuccessfulPayment runs directly. When both URLs are empty,
     * neither happens.
     */
    private fun handleDoPaymentResponse3DSFlow(baseResponse: DoPaymentResponse, paymentId: String) {

        doPaymentResponse.value = baseResponse

        var url: String? = null

        if (baseResponse.is3DS()) {
            url =
                    if (baseResponse.url3ds.isNullOrEmpty()) baseResponse.url else baseResponse.url3ds
        } else {
            url = baseResponse.url
        }

        if (!url.isNullOrEmpty()) {
            // Any URL that contains the word "success" is taken as a completed payment. Every
            // other URL is loaded in PaymentWebViewFragment.
            if (!url.contains("success")) {
                val paymentWebviewFragment = PaymentWebViewFragment()
                paymentWebviewFragment.isDoPayment = true
                paymentWebviewFragment.paymentMethodTypeId = paymentId
                paymentWebviewFragment.url = url
                // ThreeDsCardAddedListener holds the URL, the fragment (through Ref.ObjectRef) and
                // the payment id so that it can act when the web view reports back.
                paymentWebviewFragment.onNewCardAddedListener =
                        ThreeDsCardAddedListener(url, Ref.ObjectRef<PaymentWebViewFragment>().apply { element = paymentWebviewFragment }, paymentId, this)
                app().currentActivity?.pushFragment(paymentWebviewFragment)
            } else {
                handleSuccessfulPayment(
                    paymentId, baseResponse
                )
            }
        }
        // Runs after either branch. A response with an amount still due marks the order as a
        // continuing payment.
        if (baseResponse.amountDue > 0) {
            isContinuePayment.value = true
        }
    }

    /**
     * Starts an external payment, in which someone else pays. Pickup-type orders show an attention
     * sheet first, and delivery orders go straight to the awaiting sheet and the share chooser.
     */
    fun sendDoPaymentExternalPayment(paymentId: String,
                                     shouldUseMccoins: Boolean,
                                     isContinuePayment: Boolean) {
        val requestData = DoPaymentRequestData(paymentId, "", shouldUseMccoins, "", isContinuePayment, "", "", paymentId)
        val listener = object : OnServerRequestDoneListener<DoPaymentServerRequest,DoPaymentResponse> {
            override fun onSuccess(requestName: String,
                                   baseServerRequest: DoPaymentServerRequest,
                                   baseResponse: DoPaymentResponse) {
                // The same response is stored twice: postValue dispatches later on the main
                // thread, and the value assignment right after sets it at once.
                app().mcPaymentManager.doPaymentResponse.postValue(baseResponse)
                doPaymentResponse.value = baseResponse

                // Every order type other than delivery and future delivery goes to the attention
                // sheet. ExternalPaymentOkListener receives the payment id and response so that it
                // can continue from there.
                if (app().orderManager.currentOrder.selectedOrderType != OrderConstants.ORDER_TYPE_DELIVERY &&
                    app().orderManager.currentOrder.selectedOrderType != OrderConstants.ORDER_TYPE_FUTURE_DELIVERY) {

                    val bottomSheet = ExternalPaymentAttentionBottomSheet()
                    bottomSheet.onOkClicked = ExternalPaymentOkListener(this@McPaymentManager, paymentId, baseResponse)
                    bottomSheet.show(true)
                } else {
                    externalPaymentFlowDelivery(baseResponse)
                }
            }
            override fun onFailure(requestName: String,
                                   baseServerRequest: DoPaymentServerRequest,
                                   serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse) {

            }
        }

        app().requestManager.addToRequestQueue(DoPaymentServerRequest(requestData, listener))
    }

    /**
     * Shows the awaiting sheet with the link, the SMS text and the order id, then opens the share
     * chooser at once. Null response fields reach the sheet as the text "null" through toString.
     */
    fun externalPaymentFlowDelivery(baseResponse: DoPaymentResponse) {
        val bottomSheet = ExternalPaymentAwaitsBottomSheet()
        bottomSheet.shareLink = baseResponse.externalPaymentLink.toString()
        bottomSheet.smsMessage = baseResponse.smsMsg.toString()
        bottomSheet.orderId = baseResponse.orderId.toString()
        bottomSheet.currentOrder = app().orderManager.currentOrder
        bottomSheet.show()

        showExternalPaymentShareLinkDialog(baseResponse)
    }

    /**
     * Fills the server's SMS template and offers it through the system share sheet. For example,
     * "Hi [X], pay [AMOUNT] at [LINK]" with first name "A" and amountDue 42.0 becomes "Hi A, pay
     * 42.0 at " followed by the link. A null smsMsg leaves the message null.
     */
    fun showExternalPaymentShareLinkDialog(baseResponse: DoPaymentResponse) {
        val message = baseResponse.smsMsg?.let {
            it
                    .replace("[X]",app().userManager.user?.firstName ?: "")
                    .replace("[AMOUNT]",baseResponse.amountDue.toString())
                    .replace("[LINK]", baseResponse.externalPaymentLink ?: "")
        }

        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, message)
            type = "text/plain"
        }

        // The filled message is used both as the shared text and as the chooser title.
        app().currentActivity?.startActivity(Intent.createChooser(sendIntent, message))
    }

    /**
     * Completes a payment step. While an amount is still due, checkout runs again for the
     * remainder. Once nothing is due, it reports analytics, copies the server results onto the
     * current order, empties the cart, records the ongoing order, adds a geofence when it applies,
     * navigates to tracking, and resets the flow flags.
     */
    fun handleSuccessfulPayment(paymentMethodId: String?,
                                doPaymentResponse: DoPaymentResponse) {
        // Partial payment, for example 20.0 still due: checkout restarts with amountDue "20.0",
        // continue-payment set, the duplicate approval passed as "true", and the nullify flag off
        // so continue-payment is kept.
        if (doPaymentResponse.amountDue > 0) {
            isContinuePayment.value = true
            shouldNullifyContinuePayment = false
            startCheckoutFlow(false, shouldUseMccoins.value ?: false, true, "true", doPaymentResponse.amountDue.toString(),mcWallet = false)
            return
        }

        AnalyticsManager.reportPurchase(doPaymentResponse)
        app().analyticsManager.sendSingleEventToAnalytics("paymentSuccess",null,"APPS_FLYER",null)
        AnalyticsManager.getInstance().sendEventToAnalytics("add_payment_info",null,null,null)
        AnalyticsManager.getInstance().sendEventToAnalytics("pay",null,null,null)
        val currentOrder = app().orderManager.currentOrder
        currentOrder.orderPreparationTimeMinutes = doPaymentResponse.prepareTime
        // These !! unwraps throw when the response has no order status, order id or McCoins
        // accumulation amount, or when paymentMethodId is null.
        currentOrder.orderStatus = doPaymentResponse.orderStatus!!
        currentOrder.orderIdForServer = doPaymentResponse.orderId!!
        currentOrder.mcCoinsAccumulationAmount = doPaymentResponse.mcmoneyAccumulationAmount!!
        currentOrder.selectedPaymentMethodId = paymentMethodId!!
        currentOrder.isSummeryDealActive = doPaymentResponse.isSummeryDealActive
        currentOrder.orderStatusUrl = doPaymentResponse.orderStatusUrl
        currentOrder.estimatedDeliveryTime = doPaymentResponse.estimatedDeliveryTime

        // zero cart
        val cart = currentOrder.cart
        val cartObject = cart.value
        // The same cart object is assigned back after itemsCount is set to "0", so that observers
        // of the cart LiveData are notified.
        cartObject?.itemsCount = "0"
        cart.value = cartObject
        // The order is stored under the server order id that was just copied onto it, so that id
        // has to be set first.
        app().orderManager.addOrderToOnGoingList(currentOrder.orderIdForServer,currentOrder)
        SharedPreferencesHandler(app()).increaseOngoingOrdersToDisk()
        app().mcRatingFlowManager.didFlowEnd.value = false

        // Add delivery drop-off geofence
        currentOrder.apply {
            // A geofence is added only for store orders paid with a method that
            // isPaymentPaypalCreditOrClub accepts, and never for soldier orders.
            if (selectedOrderType == OrderConstants.ORDER_TYPE_STORE && PaymentMethodType.isPaymentPaypalCreditOrClub(paymentMethodId) && !isSoldierOrder) {
                addGeoFence(this)
            }
        }

        launchOrderStatusOrSuccessDeliveryFragment(currentOrder.orderIdForServer, currentOrder.selectedOrderType, currentOrder,doPaymentResponse)

        // After a credit card payment the saved card list is fetched again.
        if (paymentMethodId == PaymentMethodType.CREDIT_CARD.id) {
            sendGetUserCardsRequest()
        }

        shouldShowAddressVerification = true
        app().orderManager.isOrderFlowEnrolled.value = false
        // Putting these flags back to their defaults readies the manager for the next order.
        shouldNullifyContinuePayment = true
    }

    private fun addGeoFence(currentOrder: Order) {
        app().geoFenceManager.addGeofence(currentOrder)
    }

    /**
     * Clears the main activity's back stack and selects the main tab. Delivery and future delivery
     * orders then open the delivery tracker, and all other order types return to the main fragment
     * and open the order status screen.
     */
    private fun launchOrderStatusOrSuccessDeliveryFragment(orderIdForDisplay: String, selectedOrderType : Int, order: Order, doPaymentResponse: DoPaymentResponse) {

        app().mainActivity?.clearAllFragmentsBackStack()
        app().mainActivity?.onMainTabSelected()

        if (selectedOrderType != OrderConstants.ORDER_TYPE_DELIVERY && selectedOrderType != OrderConstants.ORDER_TYPE_FUTURE_DELIVERY) {
            app().currentActivity?.clearAllFragmentsBackStack()
            app().currentActivity?.popToFragment(MainFragmentNewDesign.className)
            // The order status screen runs in external-payment mode only when the chosen payment
            // method is PAY_FOR_ME.
            if (order.selectedPaymentMethodId == PaymentMethodType.PAY_FOR_ME.id) {
                launchOrderStatusFragment(orderIdForDisplay, true, doPaymentResponse)
            } else {
                launchOrderStatusFragment(orderIdForDisplay, false, doPaymentResponse)
            }
        } else {
            launchDeliveryTracker(order = order)
        }
    }

    /**
     * Asks whether the McCoins game is valid for this order id before it pushes the tracker
     * fragment.
     */
    private fun launchDeliveryTracker(order:Order)
    {
        val trackerDeliveryFragment = TrackerDeliveryFragment(order)
        app().mcCoinsGameFlowManager.sendIsMcCoinsGameValidRequest(order.orderIdForServer)
        app().currentActivity?.pushFragment(trackerDeliveryFragment, PushFragmentOption(true, false, false))
    }

    /**
     * Fills the order status screen from the payment response. The amount due is shown as text,
     * for example "0.0" once payment is complete.
     */
    fun launchOrderStatusFragment(orderIdForDisplay: String, isExternalPayment: Boolean, doPaymentResponse: DoPaymentResponse) {
        val orderStatusFragment = OrderStatusFragment()
        orderStatusFragment.isExternalPayment = isExternalPayment
        orderStatusFragment.orderIdForDisplay = orderIdForDisplay
        orderStatusFragment.externalLink = doPaymentResponse.externalPaymentLink
        orderStatusFragment.externalLinkMessage = doPaymentResponse.smsMsg
        orderStatusFragment.amountDue = doPaymentResponse.amountDue.toString()
        app().currentActivity?.pushFragment(orderStatusFragment, PushFragmentOption(true, false, false))
    }

    /**
     * Fetches the user's saved cards after a credit card payment.
     */
    private fun sendGetUserCardsRequest() {
        val listener = object : OnServerRequestDoneListener<GetUserCardsServerRequest, GetUserCardsServerResponse> {
            override fun onFailure(requestName: String, baseServerRequest: GetUserCardsServerRequest,
                                   serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse) {
                super.onFailure(requestName, baseServerRequest, serverRequestFailure)
            }

            override fun onSuccess(requestName: String,
                                   baseServerRequest: GetUserCardsServerRequest,
                                   baseResponse: GetUserCardsServerResponse) {
                val user = app().userManager.user
                // Replaces the saved card list with the "1" entry of the response. The !! throws
                // when that entry is missing, and nothing changes when no user is logged in.
                user?.savedCardsList = baseResponse.savedPaymentTokens["1"]!!
            }
        }

        val request = GetUserCardsServerRequest(listener)

        app().requestManager.addToRequestQueue(request)
    }

    /**
     * Sends the transaction id that the KashCash page reported, in the last slot of the request.
     * Success completes the payment, and failure shows the KashCash error sheet with
     * KashCashSuccessErrorListener.
     */
    fun onKashCashTokenArrived(token: String) {
        val requestData = DoPaymentRequestData(PaymentMethodType.KASH_CASH.id, "", shouldUseMccoins.value == true, "", isContinuePayment.value == true, "", "", token)
        val listener = object : OnServerRequestDoneListener<DoPaymentServerRequest, DoPaymentResponse> {
            override fun onSuccess(requestName: String,
                                   baseServerRequest: DoPaymentServerRequest,
                                   baseResponse: DoPaymentResponse) {
                app().mcPaymentManager.doPaymentResponse.postValue(baseResponse)
                doPaymentResponse.value = baseResponse
                handleSuccessfulPayment(PaymentMethodType.KASH_CASH.id, baseResponse)
            }

            override fun onFailure(requestName: String,
                                   baseServerRequest: DoPaymentServerRequest,
                                   serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse) {
                val kashCashErrorBottomSheet = KashCashErrorBottomSheet()
                kashCashErrorBottomSheet.onKashCashErrorButtonsClicked = KashCashSuccessErrorListener(this@McPaymentManager)
                kashCashErrorBottomSheet.show()
            }
        }

        app().requestManager.addToRequestQueue(DoPaymentServerRequest(requestData, listener))
    }

    /**
     * Starts a KashCash payment. The server response gives a page URL, which loads in a hidden
     * KashCashFragment, and an intent URL, which opens the KashCash app. The page later posts a
     * message, and that message decides between sending the token and showing an error.
     */
    fun onKashCashMethodSelected() {
        val requestData = DoPaymentRequestData(PaymentMethodType.KASH_CASH.id, "", shouldUseMccoins.value == true, "", isContinuePayment.value == true, "", "", "")

        val listener = object : OnServerRequestDoneListener<DoPaymentServerRequest, DoPaymentResponse> {
            override fun onSuccess(requestName: String,
                                   baseServerRequest: DoPaymentServerRequest,
                                   baseResponse: DoPaymentResponse) {
                app().mcPaymentManager.doPaymentResponse.postValue(baseResponse)
                doPaymentResponse.value = baseResponse
                try {

                    val kashCashFragment = KashCashFragment.createHidden(baseResponse.url.toString())

                    kashCashFragment.onPostMessageReceived = { jsonString ->
                        try {
                            // The expected message is a JSON object whose "data" object holds a
                            // numeric "status" and a "transactionId".
                            val postMessageResponse = Json.parseToJsonElement(jsonString).jsonObject["data"]
                            val status = postMessageResponse?.jsonObject?.get("status")?.jsonPrimitive?.int
                            val token = postMessageResponse?.jsonObject?.get("transactionId")?.jsonPrimitive?.content
                            // Only a status of 1 counts as success. A missing status turns into
                            // the text "null", which fails the check. A status that is not an
                            // integer throws and is caught below.
                            if (status.toString() == "1") {
                                // A missing transactionId would be sent as the text "null".
                                onKashCashTokenArrived(token.toString())
                            } else {
                                val kashCashErrorBottomSheet = KashCashErrorBottomSheet()
                                kashCashErrorBottomSheet.onKashCashErrorButtonsClicked = KashCashFailureErrorListener(this@McPaymentManager)
                                kashCashErrorBottomSheet.show()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    app().currentActivity?.pushFragment(kashCashFragment)

                    // The intent is limited to one package and started for a result under
                    // KASHCASH_ACTIVITY_CODE. If no app handles it, the exception is caught below
                    // and printed.
                    val kashCashIntent = Intent(Intent.ACTION_VIEW, Uri.parse(baseResponse.intentUrl))
                    kashCashIntent.setPackage("com.safecashapps.staging")
                    app().currentActivity?.startActivityForResult(kashCashIntent, KASHCASH_ACTIVITY_CODE)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(requestName: String,
                                   baseServerRequest: DoPaymentServerRequest,
                                   serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse) {

            }
        }

        app().requestManager.addToRequestQueue(DoPaymentServerRequest(requestData, listener))
    }

    /**
     * Every activity result is passed on to the Google Pay manager after the base handling, so the
     * Google Pay payment sheet can deliver its outcome.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        app().currentActivity?.let {
            McApplication.app.getGooglePayManger(it).handleActivityResult(requestCode, resultCode, data)
        }
    }

    companion object : SingletonHolder<McPaymentManager>(::McPaymentManager) {
        /**
         * Request code used when the KashCash app is started for a result.
         */
        const val KASHCASH_ACTIVITY_CODE = 8912
    }

    /**
     * Shows why a payment in the web view failed, then pops the current fragment. The message
     * starts as the general web-view error text and is replaced by the "content" field of the JSON
     * that follows "json=" in the URL.
     */
    fun handlePaymentFailure(url: String?) {
        var messageToShow: String? = McApplication.app.generalDeclaration?.webViewPaymentGeneralErrorMessage

        if (null != url) {
            // substringAfter returns an empty string when "json=" is absent. Parsing that empty
            // string throws, so the general message is kept. For example, a URL ending in
            // json={"content":"Declined"} shows "Declined".
            val jsonString = StringUtils.substringAfter(url, "json=")
            LoggingHelper.d("json retrived from url = $jsonString")
            try {
                val jsonObj = JSONObject(jsonString)
                messageToShow = jsonObj.getString("content")
            } catch (e: JSONException) {
                FileUtils.saveException(app(), e, LoggingHelper.getMethodName())
            }
        }

        // When no message is available at all, the no-network dialog is shown instead.
        if (messageToShow != null) {
            McApplication.app.dialogManager.showDialog("", messageToShow, null, null, true)
        } else {
            app().currentActivity?.let { McApplication.app.dialogManager.showNoNetworkDialog(it, true) }
        }
        app().currentActivity?.popFragment()
    }


    fun reportToAnalytics(doPaymentResponse: DoPaymentResponse) {

        try {
            val orderObject: Order = McApplication.app.orderManager.currentOrder
            val cartObject: Cart? = orderObject.cart.value
            val bundle = Bundle()

            bundle.putString("coupon", "false")
            // Stays 0.0 when there is no cart or the cart total is null.
            var totalAmount = 0.0

            if (null != cartObject) {
                if (cartObject.totalAmount != null)
                    totalAmount = cartObject.totalAmount!!.toDouble()
            }

            bundle.putDouble("value", totalAmount)
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, "ILS")
            bundle.putString(FirebaseAnalytics.Param.TAX,
                             cartObject?.totalVat)
            orderObject.packingType?.let {
                bundle.putString(FirebaseAnalytics.Param.SHIPPING,
                                 it.title)
            }
            // "0" is used when the response has no order id.
            var transactionId = "0"

            doPaymentResponse.orderId?.let {
                transactionId = it
            }
            bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, transactionId)
            bundle.putString(FirebaseAnalytics.Param.QUANTITY,
                             cartObject?.itemsCount)


            val cartItemsBundleList = ArrayList<Bundle>()

            val itemsNamesArrayList = arrayListOf<String?>()
            var regularAF = StringBuilder()
            cartObject?.let {
                it.items?.forEachIndexed { index, cartItem ->
                    val bundleItem = Bundle()
                    regularAF.append(cartItem.title)
                        .append(if (index != it.items!!.size - 1) "," else "")

                    bundleItem.putString(FirebaseAnalytics.Param.ITEM_NAME, cartItem.title)
                    itemsNamesArrayList.add(cartItem.title)
                    bundleItem.putString(FirebaseAnalytics.Param.ITEM_ID, cartItem.itemKey)

                    // A price that cannot be parsed is reported as 0.0 instead of failing the
                    // whole event.
                    var priceDouble = 0.0
                    try {
                        priceDouble = cartItem.price.toDouble()
                    } catch (e : Exception) {

                    }
                    bundleItem.putDouble(FirebaseAnalytics.Param.PRICE, priceDouble)
                    cartItemsBundleList.add(bundleItem)
                }
            }

            bundle.putParcelableArray("items", cartItemsBundleList.toTypedArray())
            bundle.putString(FirebaseAnalytics.Param.AFFILIATION,
                             if (orderObject.packingType != null) orderObject.packingType!!.title else "")
            bundle.putString("location",
                             if (orderObject.selectedStore != null) orderObject.selectedStore!!.name else "")
            bundle.putString("purchase_payment_type", orderObject.selectedPaymentMethodId)

            //Firebase
            McApplication.app.analyticsManager.firebaseAnalyticsManager.sendEvent("purchase", bundle)

            // The bundle already holds the Firebase keys, so the AppsFlyer event carries them
            // along with the item names and the revenue.
            bundle.putSerializable(
                AFInAppEventParameterName.CONTENT_ID,
                itemsNamesArrayList)
            bundle.putSerializable(AFInAppEventParameterName.REVENUE,
                                   cartObject?.totalAmount?.toDouble())

            // AF
            McApplication.app.analyticsManager.flyerAnalyticsManager.sendEvent("af_purchase",
                                                                      bundle)
        } catch (e: java.lang.NullPointerException) {
            LoggingHelper.d("report analytics error : $e")
        }
    }

    /**
     * Set back to true after each completed payment.
     */
    var shouldShowAddressVerification = true
    /**
     * Read by sendGetUpsaleRequest when it restarts checkout. A partial payment sets it to false
     * and a completed payment sets it back to true.
     */
    var shouldNullifyContinuePayment = true

    /**
     * Ends the order flow after a failed order and returns to the main tab.
     */
    fun handleMakeOrderFailure() {
        app().orderManager.isOrderFlowEnrolled.value = false
        app().mainActivity?.onMainTabSelected()
    }

    // True when every feature bit the meal card needs is set on the store
    fun checkBitwiseIsShow(store: Int, mealCard: Int): Boolean {
        // For example, with store 11 (binary 1011), mealCard 3 (0011) gives 3 and 11 = 3, so true,
        // while mealCard 4 (0100) gives 0, so false. A mealCard of 0 always passes.
        return (mealCard and store) == mealCard
    }


    /**
     * Throws ClassCastException if the application is not a McApplication.
     */
    override fun app(): McApplication {
        return super.app() as McApplication
    }
}
