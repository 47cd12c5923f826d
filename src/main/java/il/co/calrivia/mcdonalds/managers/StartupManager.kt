/*
 * Runs the app's startup as a numbered step sequence on top of BaseStartUpManager and decides
 * which screen the user lands on when it ends. onStepChanged takes over the SSL validation step:
 * it either checks the certificate or skips ahead. The base class gets factories for the
 * general-declaration, host-URL and settings requests and responses, and their success listeners
 * report back through onRequestSuccess. When startNextProcess runs, it either switches to the main
 * mode or, for a logged-in user with ongoing orders recorded on disk, fetches the user's last
 * orders and opens a tracking screen or the previous-orders list. sendUpSaleRequest is a separate
 * entry point that posts an upsale and navigates by the response type.
 */
package il.co.calrivia.mcdonalds.managers

import android.os.Bundle
import android.os.Handler
import il.co.calrivia.base.PushFragmentOption
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.managers.BaseStartUpManager
import il.co.calrivia.mcdonalds.activities.UnifiedMcActivity
import il.co.calrivia.mcdonalds.base.App
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.Order
import il.co.calrivia.mcdonalds.data.User
import il.co.calrivia.mcdonalds.fragments.MyTrayFragment
import il.co.calrivia.mcdonalds.fragments.OrderStatusFragment
import il.co.calrivia.mcdonalds.fragments.TrackerDeliveryFragment
import il.co.calrivia.mcdonalds.fragments.TrackerRestaurantFragment
import il.co.calrivia.mcdonalds.server_request_data.SetUpsaleRequestData
import il.co.calrivia.mcdonalds.server_requests.GeneralDeclarationServerRequest
import il.co.calrivia.mcdonalds.server_requests.GetHostUrlServerRequest
import il.co.calrivia.mcdonalds.server_requests.GetUserLastOrdersServerRequest
import il.co.calrivia.mcdonalds.server_requests.SetUpsaleServerRequest
import il.co.calrivia.mcdonalds.server_responses.GeneralDeclarationResponse
import il.co.calrivia.mcdonalds.server_responses.GetHostUrlResponse
import il.co.calrivia.mcdonalds.server_responses.GetUserLastOrdersResponse
import il.co.calrivia.mcdonalds.server_responses.SetSettingsResponse
import il.co.calrivia.mcdonalds.server_responses.SetUpsaleResponse
import il.co.calrivia.mcdonalds.utils.SSLValidationListener
import il.co.calrivia.mcdonalds.utils.SSLValidationUtils
import il.co.calrivia.mcdonalds.utils.SharedPreferencesHandler
import il.co.calrivia.server_requests.BaseGetHostUrlServerRequest
import il.co.calrivia.server_requests.BaseSetSettingsServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseGeneralDeclarationResponse
import il.co.calrivia.server_responses.BaseGetHostUrlResponse
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.server_responses.BaseSetSettingsResponse
import il.co.calrivia.singleton_holders.SingletonHolder
import il.co.calrivia.utils.DeviceUtils
import il.co.calrivia.utils.LoggingHelper
import il.co.calrivia.utils.ScreenUtils

/**
 * A single instance is used through the companion SingletonHolder. Every piece of app state is
 * reached through app(), so this class keeps no state of its own apart from the first-startup flag
 * in shared preferences.
 */
class StartupManager : BaseStartUpManager() {

    /**
     * The holder is given a factory lambda that creates the one StartupManager instance.
     */
    companion object : SingletonHolder<StartupManager>({ StartupManager() }) {

        // <editor-fold desc="Fields and Params">

        const val LAST_STEP = 12
        // Step indices run in order: SSL validation at 10, language selection at 11 and the last
        // step at 12. Only STEP_VALIDATE_SSL gets special handling in this class.
        const val STEP_SELECT_LANGUAGE = 11
        const val STEP_VALIDATE_SSL = 10
        // The preferences file name and the first-startup key below share the same string. One
        // names the file and the other names the entry inside it.
        private const val FILENAME: String = "first_startup"
        // Of these navigation keys, only KEY_TRANSITION_BANNER is read or written in this class,
        // where it is put as an intent extra.
        const val KEY_TRANSITION_BANNER = "TransitionBanner"
        const val KEY_FRAGMENT_NAVIGATE = "FragmentNavigate"
        const val KEY_FRAGMENT_NAVIGATE_TRACKER_RESTAURANT = "TrackerRestaurantFragment"
        const val KEY_FRAGMENT_NAVIGATE_TRACKER_DELIVERY = "TrackerDeliveryFragment"
        const val KEY_FRAGMENT_NAVIGATE_ORDER_STATUS = "OrderStatusFragment"
        const val KEY_FRAGMENT_NAVIGATE_MY_ORDERS = "MyOrdersFragment"
        // Despite its KEY_ prefix, this is a Boolean value, not a key. It is the value stored
        // under KEY_TRANSITION_BANNER.
        const val KEY_SHOULD_SHOW_TRANSITION = true

        // first_startup KEYS
        private const val KEY_FIRST_STARTUP: String = "first_startup"

        // </editor-fold>

    }

    // <editor-fold desc="Getters/Setters">

    override val lastStep: Int = LAST_STEP

    /**
     * Narrows the base application to McApplication. The cast throws if the app is of any other
     * type.
     */
    override fun app(): McApplication {
        return super.app() as McApplication
    }

    // </editor-fold>

    override fun onStepChanged(
        lastStep: Int,
        currentStepIndex: Int,
        isNext: Boolean,
        bundle: Bundle?
    ) {
        // The base class handles the step first. This class then adds behaviour only for the step
        // index it recognises.
        super.onStepChanged(lastStep, currentStepIndex, isNext, bundle)


        // Any step other than SSL validation is left entirely to the base class.
        when (currentStepIndex) {
            STEP_VALIDATE_SSL -> {
                // Pinning runs only when the request manager asks for it and the app is not
                // talking to the dev server. In every other case the step is skipped, so the
                // sequence does not stall here.
                if ((app().requestManager.shouldPerformSslPinning
                                && !app().isCommunicatingWithDevServer())) {
                    validateSSLCertificateStep()
                } else {
                    // jump to next step
                    jumpToNextStep()
                }
            }
        }
    }

    /**
     * Needs the general declaration to be loaded already. If it is null, nothing is called and the
     * sequence does not move past this step.
     */
    private fun validateSSLCertificateStep() {
        val gd = app().generalDeclaration

        if (gd != null) {
            // Checks the base URL against the pinning domain and fingerprints from the general
            // declaration. A successful check is the only way this step advances.
            SSLValidationUtils.validateSSLCertificate(
                app().requestManager.baseUrl,
                gd.sslPinningDomain,
                object : SSLValidationListener {
                    override fun onValid() {
                        jumpToNextStep()
                    }

                    // A failed check never advances the sequence. The user sees a message only
                    // when the declaration still holds a non-null failure text, so startup stops
                    // at this step.
                    override fun onInvalid() {
                        val generalDeclaration = app().generalDeclaration
                        if (generalDeclaration != null) {
                            val failedText =
                                generalDeclaration.sslPinningFailedErrorText
                            if (failedText != null) {
                                app().dialogManager.showMessage(
                                    gd.sslPinningFailedErrorText,
                                    failedText
                                )
                            }
                        }
                    }
                },
                gd.sslPinningFingerPrints
            )
        }

    }

    override fun startNextProcess() {

        // The blings counter is incremented before any navigation decision is made.
        app().blingsManager.incrementBlingsCounter()

        // Handler() with no arguments posts to the current thread's Looper. Navigation runs 200 ms
        // later.
        Handler().postDelayed({ navigateToNextScreen() }, 200)
    }

    private fun navigateToNextScreen() {
        // With no user the ongoing-orders check is skipped: the elvis branch sets the banner extra
        // and goes straight to main.
        val user: User? = app().userManager.user
        user?.let {
            val ongoingOrderCount =
                SharedPreferencesHandler(app()).ongoingOrdersFromDisk
            if (ongoingOrderCount > 0) {
                (app().currentActivity as? UnifiedMcActivity)?.handlingOrders =
                    true
                // The flag is set only when the current activity is a UnifiedMcActivity.
                syncOnGoingOrders()
            } else {
                if (app().currentActivity is UnifiedMcActivity) {
                    val mainActivity: UnifiedMcActivity =
                        app().currentActivity as UnifiedMcActivity
                    // The extra is added to the running activity's own intent, with the value
                    // true. It does not travel on a new intent.
                    mainActivity.intent.putExtra(KEY_TRANSITION_BANNER, KEY_SHOULD_SHOW_TRANSITION)
                }
                transitionToMain()
            }
        } ?: kotlin.run {
            if (app().currentActivity is UnifiedMcActivity) {
                val mainActivity: UnifiedMcActivity =
                    app().currentActivity as UnifiedMcActivity
                mainActivity.intent.putExtra(KEY_TRANSITION_BANNER, KEY_SHOULD_SHOW_TRANSITION)
            }
            transitionToMain()
        }
    }

    /**
     * Reuses an existing UnifiedMcActivity by switching its mode, unless that activity is in
     * blings mode, in which case nothing happens. Any other activity starts UnifiedMcActivity by
     * its class name.
     */
    private fun transitionToMain() {
        if (app().currentActivity is UnifiedMcActivity) {
            val mainActivity: UnifiedMcActivity = app().currentActivity as UnifiedMcActivity
            if (!mainActivity.isBlingsMode) mainActivity.transitionToMainMode()
        } else {
            app().appManager.startMainActivity(UnifiedMcActivity::class.java.name)
        }
    }


    /**
     * Both the success and the failure callbacks end in navigation, so a failed request still
     * brings the user to the main mode.
     */
    private fun syncOnGoingOrders() {
        val getUserLastOrdersServerRequest = GetUserLastOrdersServerRequest(
            onServerRequestDoneListener = object : OnServerRequestDoneListener<GetUserLastOrdersServerRequest,
                    GetUserLastOrdersResponse> {

                override fun onSuccess(
                    requestName: String,
                    baseServerRequest: GetUserLastOrdersServerRequest,
                    baseResponse: GetUserLastOrdersResponse
                ) {
                    // The LinkedHashMap keeps the server's order of orders. Entries are keyed by
                    // orderIdForServer, so two active orders with the same id leave one entry
                    // while numOfActiveOrders still counts 2.
                    val activeOrdersMap: LinkedHashMap<String, Order> = LinkedHashMap()

                    // The full list is stored, inactive orders included, before any filtering.
                    app().orderManager.userLastOrdersList = baseResponse.orders

                    var numOfActiveOrders = 0
                    for (order in baseResponse.orders) {
                        if (order.isActive) {
                            // This flag is only ever set to true here, never cleared, so one
                            // matching active order is enough.
                            if (order.selectedPaymentMethodId == PaymentMethodType.PAY_FOR_ME.id) {
                                app().mcPaymentManager.isThereExternalPaymentOrderInSession = true
                            }

                            activeOrdersMap[order.orderIdForServer] = order
                            numOfActiveOrders++
                        }
                    }

                    // Persisting the fresh count sets the next launch's choice. A 0 here means the
                    // next startup skips this sync.
                    SharedPreferencesHandler(app())
                        .updateOnGoingOrdersCounter(numOfActiveOrders)
                    // LiveData.setValue must be called on the main thread.
                    app().orderManager.ongoingOrdersLiveData.value = activeOrdersMap
                    // With no active orders the user lands on main as usual. Otherwise navigation
                    // goes to the order screens.
                    if (numOfActiveOrders > 0) {
                        handleActiveOrders(baseResponse, numOfActiveOrders)
                    } else {
                        transitionToMain()
                    }
                }

                override fun onFailure(
                    requestName: String,
                    baseServerRequest: GetUserLastOrdersServerRequest,
                    serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse
                ) {
                    transitionToMain()
                }

            }
        )
        app().requestManager.addToRequestQueue(getUserLastOrdersServerRequest)
    }

    /**
     * If the current activity is not a UnifiedMcActivity, this method neither navigates nor falls
     * back to main.
     */
    private fun handleActiveOrders(response: GetUserLastOrdersResponse, activeOrdersNum: Int) {
        if (app().currentActivity is UnifiedMcActivity) {
            val mcActivity: UnifiedMcActivity = app().currentActivity as UnifiedMcActivity
            mcActivity.handlingOrders = true

            // Callers pass only counts above zero, so this branch handles exactly one active
            // order.
            if (activeOrdersNum <= 1) {
                // set current order
                mcActivity.handlingOrders = true

                // The placeholder Order is replaced by the first active order in response order.
                // That same order becomes currentOrder.
                var activeOrder = Order()
                for (order: Order in response.orders) {
                    if (order.isActive) {
                        app().orderManager.currentOrder = order
                        activeOrder = order
                        break
                    }
                }
                // The order's store is looked up by its id in string form and attached to
                // currentOrder.
                app().orderManager.currentOrder.selectedStore = app().storesManager.getStoreById(
                    activeOrder.selectedStoreId.toString()
                )

                // This flag stays true while the tracker is pushed and is cleared by the delayed
                // post below.
                mcActivity.navigatingToTrackingFragment = true
                // pickup channels "4" and "16" are delivery
                if (activeOrder.pickupChannel == "4" ||
                    activeOrder.pickupChannel == "16"
                ) {
                    LoggingHelper.d("handleActiveOrders - Handling delivery")
                    // The coins-game check is sent for the delivery and restaurant trackers but
                    // not for the pending-status screen.
                    app().mcCoinsGameFlowManager.sendIsMcCoinsGameValidRequest(
                        app().orderManager.currentOrder.orderIdForServer
                    )
                    mcActivity.pushFragment(
                        TrackerDeliveryFragment(activeOrder),
                        PushFragmentOption(true, false, false)
                    )
                } else {
                    // order status "2" is pending
                    if (activeOrder.orderStatus == "2") {
                        LoggingHelper.d("handleActiveOrders - Handling status pending")
                        mcActivity.pushFragment(OrderStatusFragment(activeOrder),
                            PushFragmentOption(true, false, false))
                    } else {
                        LoggingHelper.d("handleActiveOrders - Handling restaurant")
                        app().mcCoinsGameFlowManager.sendIsMcCoinsGameValidRequest(
                            app().orderManager.currentOrder.orderIdForServer
                        )
                        mcActivity.pushFragment(
                            TrackerRestaurantFragment(activeOrder),
                            PushFragmentOption(true, false, false)
                        )
                    }
                }
                // The flag resets after 1000 ms, whichever fragment was pushed.
                Handler().postDelayed({
                    mcActivity.navigatingToTrackingFragment = false
                }, 1000)
            } else {
                // push previousOrdersFragment
                mcActivity.handlingOrders = true
                LoggingHelper.d("handleActiveOrders - Handling orders")
                mcActivity.navigatingToTrackingFragment = true
                // With two or more active orders, the list of previous orders opens instead of a
                // single tracker.
                app().previousOrdersManager.pushPreviousOrdersFragment()
                Handler().postDelayed({
                    mcActivity.navigatingToTrackingFragment = false
                }, 1000)
            }
        }

    }

    /**
     * Silent login is handed entirely to the authentication manager.
     */
    override fun sendSilentLoginRequest() {
        app().authenticationManager.attemptSilentLogin()
    }

    /**
     * The response factories give the base class McApplication-specific subclasses to fill.
     */
    override fun createGeneralDeclarationResponse(): BaseGeneralDeclarationResponse {
        return GeneralDeclarationResponse()
    }

    override fun createBaseGetHostUrlResponse(): GetHostUrlResponse {
        return GetHostUrlResponse()
    }

    override fun createSetSettingsResponse(): BaseSetSettingsResponse {
        return SetSettingsResponse()
    }

    /**
     * Builds the settings request from the current language, screen DPI, app and OS versions and
     * device UUID. The application token is null when there is no session, and the listener is the
     * one the base class supplies.
     */
    override fun getSetSettingsRequest(): BaseSetSettingsServerRequest {
        return BaseSetSettingsServerRequest(
            app().languageManager.applicationLanguage.title,
            app().languageManager.applicationLanguage.id,
            ScreenUtils.getDeviceDpiAsString(app()),
            app().appVersionName,
            DeviceUtils.versionOperationSystem,
            DeviceUtils.getUuid(app()),
            app().sessionData?.applicationToken,
            false,
            setSettingsRequestListener
        )
    }

    override fun getGeneralDeclarationServerRequest(): GeneralDeclarationServerRequest {
        return GeneralDeclarationServerRequest(
            object : OnServerRequestDoneListener<
                    GeneralDeclarationServerRequest, GeneralDeclarationResponse> {

                override fun onSuccess(
                    requestName: String,
                    baseServerRequest: GeneralDeclarationServerRequest,
                    baseResponse: GeneralDeclarationResponse
                ) {

                    baseResponse.let {
                        // The response is stored only when a session exists. The steps after this
                        // one run either way.
                        if (app().sessionData != null) {
                            app().sessionData!!.generalDeclarationResponse = it
                        }
                        // The stores are copied into a new mutable list, so the stores manager
                        // does not hold the response's list.
                        app().storesManager.stores = it.stores.toMutableList()
                        app().appManager.onGeneralDeclarationResponse(it)
                        App.getInstance().summeryDealManager.setSummeryActive(it.isSummeryDealActive)
                        App.getInstance().summeryDealManager.scratchData = it.summeryDealScratchData
                        // onRequestSuccess comes last, so stores and summery-deal data are in
                        // place before the sequence moves on.
                        onRequestSuccess(it)
                    }
                }

                // A failure never calls onRequestSuccess, so startup does not advance past this
                // request.
                override fun onFailure(
                    requestName: String,
                    baseServerRequest: GeneralDeclarationServerRequest,
                    serverRequestFailure:
                    BaseServerRequestResponse.ServerRequestFailureResponse
                ) {
                    /**
                     * General declaration failed - no fallback
                     */
                }
            }
        )
    }

    /**
     * This getter builds a new request and listener on every access.
     */
    override val hostUrlServerRequest: GetHostUrlServerRequest get() {
        return GetHostUrlServerRequest(
            object : OnServerRequestDoneListener<
                    BaseGetHostUrlServerRequest, BaseGetHostUrlResponse> {

                override fun onFailure(
                    s: String,
                    request: BaseGetHostUrlServerRequest,
                    response: BaseServerRequestResponse.ServerRequestFailureResponse
                ) {
                    // Failure handling is left to the listener interface's default implementation.
                    super.onFailure(s, request, response)
                }

                override fun onSuccess(
                    requestName: String,
                    baseServerRequest: BaseGetHostUrlServerRequest,
                    baseResponse: BaseGetHostUrlResponse
                ) {
                    // onGetHostUrl runs before onRequestSuccess, so the first-time message is set
                    // before the next step starts.
                    onGetHostUrl(baseResponse)
                    onRequestSuccess(baseResponse)
                }

            }
        )
    }


    /**
     * The first-time message is handed over only once. The flag is cleared only when all three
     * conditions hold; otherwise it stays true and the check runs again on the next startup.
     */
    override fun onGetHostUrl(baseResponse: BaseGetHostUrlResponse) {
        super.onGetHostUrl(baseResponse)
        if (baseResponse is GetHostUrlResponse
            && app().currentActivity is UnifiedMcActivity
            && this.isFirstStartup()
        ) {
            (app().currentActivity as UnifiedMcActivity).firstTimeMessage =
                baseResponse.firstTimeMessage
            updateNotFirstStartup()
        }

    }

    /**
     * Returns true when the key has never been written. When shared preferences are null it
     * returns false, so the first-time message is skipped.
     */
    private fun isFirstStartup(): Boolean {
        val sharedPreferences = app().sharedPreferences
        return sharedPreferences != null && sharedPreferences
            .readBooleanFromDisk(
                FILENAME,
                KEY_FIRST_STARTUP, true
            )
    }

    /**
     * Writes false so later startups skip the message. When shared preferences are null nothing is
     * stored.
     */
    private fun updateNotFirstStartup() {
        val sharedPreferences = app().sharedPreferences
        if (sharedPreferences != null) {
            sharedPreferences
                .writeToDisk(FILENAME, KEY_FIRST_STARTUP, false)
        }
    }

    /**
     * isRandomBanner defaults to true. Both values travel in SetUpsaleRequestData with the upsale
     * id.
     */
    fun sendUpSaleRequest(upSaleId: String, isRandomBanner: Boolean = true) {
        val request = SetUpsaleServerRequest(
            SetUpsaleRequestData(isRandomBanner, upSaleId),
            RequestOptions(true, false, false), object :
                OnServerRequestDoneListener<SetUpsaleServerRequest, SetUpsaleResponse> {

                override fun onFailure(
                    s: String,
                    request: SetUpsaleServerRequest,
                    response: BaseServerRequestResponse.ServerRequestFailureResponse
                ) {
                    super.onFailure(s, request, response)
                }

                override fun onSuccess(
                    requestName: String,
                    baseServerRequest: SetUpsaleServerRequest,
                    baseResponse: SetUpsaleResponse
                ) {
                    // The cart is replaced with the server's cart before any navigation, so the
                    // tray or item screen sees the updated contents.
                    app().orderManager.currentOrder.cart.value = baseResponse.cart

                    // type "1" is a cart command
                    if (baseResponse.type == "1") {
                        // navigate to cartDetails
                        app().currentActivity?.pushFragment(MyTrayFragment())
                    } else {
                        // item command: when params are present, push the item fragment by groupStr.
                        baseResponse.paramMap?.let { _ ->
                            baseResponse.groupStr?.let { groupStr ->
                                app().storeMenuManager
                                    .pushItemFragmentByGroupString(groupStr)
                            }
                        }

                    }
                }

            }
        )
        // The request is only queued here, and its callbacks run later.
        app().requestManager.addToRequestQueue(request)
    }
}
