package il.co.calrivia.mcdonalds.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PointF
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.renvavan.googlepayandroid.external.GooglePayParams
import il.co.calrivia.activities.BaseStartUpActivity
import il.co.calrivia.base.PushFragmentOption
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.base.App
import il.co.calrivia.mcdonalds.bottom_sheets.EmptyTrayBottomSheet
import il.co.calrivia.mcdonalds.custom_views.Banner
import il.co.calrivia.mcdonalds.custom_views.McBottomTabBar
import il.co.calrivia.mcdonalds.custom_views.McHeader
import il.co.calrivia.mcdonalds.data.MenuItem
import il.co.calrivia.mcdonalds.data.User
import il.co.calrivia.mcdonalds.fragments.MainFragmentNewDesign
import il.co.calrivia.mcdonalds.fragments.MenuFragment
import il.co.calrivia.mcdonalds.fragments.MyAccountFragment
import il.co.calrivia.mcdonalds.fragments.MyTrayFragment
import il.co.calrivia.mcdonalds.fragments.StoresFragment
import il.co.calrivia.mcdonalds.fragments.TrackerDeliveryFragment
import il.co.calrivia.mcdonalds.fragments.TrackerRestaurantFragment
import il.co.calrivia.mcdonalds.managers.DeeplinkManager
import il.co.calrivia.mcdonalds.managers.StartupManager
import il.co.calrivia.mcdonalds.managers.UserManager
import il.co.calrivia.mcdonalds.push_notification.PushNotificationReceiver
import il.co.calrivia.mcdonalds.server_request_data.AddMcMoneyRequestData
import il.co.calrivia.mcdonalds.server_requests.AddMcMoneyItemServerRequest
import il.co.calrivia.mcdonalds.server_requests.GetRandomPopupRequest
import il.co.calrivia.mcdonalds.server_responses.GetRandomPopupResponse
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.utils.LoggingHelper
import org.json.JSONObject

/**
 * The launcher and the main screen in one activity: it runs start-up over a splash, then turns
 * into the main mode with the header, the fragment container and the bottom tabs.
 */
class UnifiedMcActivity : BaseStartUpActivity() {

    /**
     * The ids are the bottom bar's menu item ids; UNKNOWN's -1 matches no item.
     */
    enum class NavigationTabEnum(private val itemId: Int) {
        TAB_MAIN(R.id.tabMain),
        TAB_MENU(R.id.tabMenu),
        TAB_MY_TRAY(R.id.tabMyTray),
        TAB_STORES(R.id.tabStores),
        TAB_MY_ACCOUNT(R.id.tabMyAccount),
        UNKNOWN(-1);

        fun getId(): Int = itemId
    }

    var headerView: McHeader? = null
        private set
    private var bannerView: Banner? = null
    private var bottomNavigation: McBottomTabBar? = null
    private var coordinatorLayout: CoordinatorLayout? = null
    private var splashLayout: View? = null
    private var tvFirstTimeMessage: TextView? = null

    /**
     * It runs on the main looper, so posted work runs on the UI thread after the current message.
     */
    val fragmentHandler = Handler(Looper.getMainLooper())

    private var isMainMode = false
    var isBlingsMode = false
        private set
    private var lastSelectedItemId = NavigationTabEnum.TAB_MAIN.getId()
    /**
     * A single instance, so removeCallbacks can cancel the delayed post made when the video
     * starts.
     */
    private val blingsTimeout = Runnable { closeBlingsVideo() }
    private var isNetworkStateChangedReceiverRegistered = false

    /**
     * Set by start-up when it routes to ongoing orders; those screens are pushed without the
     * transition, so the main views are shown here.
     */
    var handlingOrders = false
        set(value) {
            field = value
            // Setting it to false changes no view.
            if (value) updateViewStates(true, false)
        }
    var navigatingToTrackingFragment = false

    /**
     * Shown on the splash, as the first start-up may take a while.
     */
    var firstTimeMessage: String = ""
        set(value) {
            field = value
            // Before initViews the text is only stored.
            tvFirstTimeMessage?.let {
                it.text = value
                // An empty message hides the view.
                it.visibility = if (value.isEmpty()) View.GONE else View.VISIBLE
            }
        }

    /**
     * Once closed the banner is not shown again; a deep link its button left on the intent is
     * followed once the banner is gone.
     */
    var userClosedBanner = false
        set(value) {
            field = value
            if (value) {
                bannerView?.visibility = View.GONE
                // Posted, so the deep link runs after the current message, with the banner already
                // hidden.
                fragmentHandler.post { handlePendingDeeplinks() }
            }
        }

    /**
     * The centre of the tray tab's icon in window coordinates, where items fly to when added.
     */
    val trayIconCenterPoint: PointF?
        get() {
            // Null when there is no bottom bar or no view at the tray's index.
            val iconView = bottomNavigation?.getIconViewByIndex(getTabIndex(NavigationTabEnum.TAB_MY_TRAY)) ?: return null
            val location = IntArray(2)
            iconView.getLocationInWindow(location)
            // For example, an icon at (100, 1800) sized 48 by 48 gives (124, 1824).
            return PointF(location[0] + iconView.width / 2f, location[1] + iconView.height / 2f)
        }

    private val networkStateChangedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Unregisters itself once the network is back, so it works once per registration.
            if (app().requestManager.isOnline) {
                unregisterNetworkStateChangedReceiver()
            }
        }
    }

    override fun app(): McApplication {
        return super.app() as McApplication
    }

    override val activitySimpleName: String
        get() = javaClass.simpleName

    override val contentResourceId: Int
        get() = R.layout.activity_unified_mc

    override val isFragmentSupported: Boolean
        get() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Kept for the main mode: start-up resets the managers, so this comes after it started.
        app().deeplinkManager.attemptToSetStartupDeeplink(intent)
        keepDynamicLink(intent)
    }

    /**
     * A link on the dynamic-link host is also left for Firebase to resolve into its deep link
     * (attemptHandleStartupDeeplink, on the next resume in the main mode or at the transition).
     */
    private fun keepDynamicLink(intent: Intent) {
        // A null data string counts as no link.
        if (intent.dataString?.contains(DeeplinkManager.DYNAMIC_LINK_PREFIX) == true) app().deeplinkManager.startupIntent = intent
    }

    /**
     * The language step: this version chooses the language in my account (ChooseLanguageFragment)
     * and always has one (the saved one, else the default), so start-up goes on with it.
     */
    override fun onStartupProcessStepChanged(currentStep: Int, isFinished: Boolean) {
        super.onStartupProcessStepChanged(currentStep, isFinished)
        if (currentStep == StartupManager.STEP_SELECT_LANGUAGE && !isFinished) {
            app().startUpManager.jumpToNextStep()
        } else if (currentStep == app().startUpManager.lastStep && isFinished) {
            // The video is checked only when the last step finishes.
            showBlingsVideoIfDue()
        }
    }

    /**
     * The personalised video in place of the main mode, when the declaration shows it and its
     * count of starts is due; it ends on the page's message, its error or no page in time.
     */
    private fun showBlingsVideoIfDue() {
        val gd = app().generalDeclaration ?: return
        if (!gd.shouldShowBlingsVideo || !app().blingsManager.shouldShowBlingsVideo()) return
        val webView = findViewById<WebView>(R.id.wvBlings) ?: return
        val json = resources.openRawResource(R.raw.blings_json).bufferedReader().use { it.readText() }
        // isBlingsMode is set first, because closeBlingsVideo does nothing without it; the splash
        // is hidden too.
        updateViewStates(false, true)
        webView.visibility = View.VISIBLE
        // Every occurrence of the declaration's text is cut from the bundled JSON before it is
        // parsed.
        webView.addJavascriptInterface(BlingsJavascriptInterface(JSONObject(json.replace(gd.removeByParamFromBlingsJSON, "")), this), "BlingsAndroid")
        webView.addJavascriptInterface(BlingsMessageHandler(), "AndroidMessageHandler")
        // Two names are bound to handlers, so the page may call either.
        webView.addJavascriptInterface(BlingsMessageHandler(), "headerInfo")
        webView.webViewClient = WebViewTimeoutClient(fragmentHandler, blingsTimeout)
        // Posted before loading, so a page that never loads still ends the video; a wait of 8
        // gives 8000 ms.
        fragmentHandler.postDelayed(blingsTimeout, gd.timerWaitTimeBlings * 1000L)
        webView.loadUrl(app().requestManager.baseUrl + "/blings/")
    }

    /**
     * A product chosen in the video is bought with McCoins once an order is set up.
     */
    private fun closeBlingsVideo() {
        // This runs once: transitionToMainMode clears isBlingsMode, so a later timeout, message or
        // error does nothing.
        if (!isBlingsMode) return
        fragmentHandler.removeCallbacks(blingsTimeout)
        findViewById<View>(R.id.wvBlings)?.visibility = View.GONE
        transitionToMainMode()
        val product = app().blingsManager.blingProductSelected
        // An empty value means no product was chosen.
        if (product.isNotEmpty()) app().storeMenuManager.startOrderDependentTask {
            app().requestManager.addToRequestQueue(AddMcMoneyItemServerRequest(MenuItem(product).apply { MEITNumber = product },
                UnifiedMcAddItemRequestListener(this), AddMcMoneyRequestData(product)))
        }
    }

    /**
     * The video page's messages (JSON, with "product" when one was chosen) and its errors; each
     * ends the video.
     */
    inner class BlingsMessageHandler {
        @JavascriptInterface
        fun handleMessage(message: String) = runOnUiThread { closeBlingsVideo() }

        @JavascriptInterface
        fun postMessageFromWebView(json: String) = runOnUiThread {
            // optString gives "" when "product" is missing, so no purchase follows.
            app().blingsManager.blingProductSelected = JSONObject(json).optString("product")
            closeBlingsVideo()
        }
    }

    override fun initViews() {
        super.initViews()
        headerView = findViewById(R.id.mcHeader)
        bannerView = findViewById(R.id.bannerView)
        bottomNavigation = findViewById(R.id.bottomNavigation)
        coordinatorLayout = findViewById(R.id.coordinatorLayout)
        splashLayout = findViewById(R.id.splashLayout)
        tvFirstTimeMessage = findViewById(R.id.tvFirstTimeMessage)

        bottomNavigation?.let {
            it.setMcDonaldsTextTypeface(app().languageManager.applicationLanguage)
            it.recursiveClipChildrenAndClipToPadding(it)
            it.setupAccessibility()
            it.setOnItemSelectedListener { item ->
                lastSelectedItemId = item.itemId
                when (item.itemId) {
                    NavigationTabEnum.TAB_MAIN.getId() -> onMainTabSelected()
                    NavigationTabEnum.TAB_MENU.getId() -> onMenuTabSelected()
                    NavigationTabEnum.TAB_MY_TRAY.getId() -> onMyTrayTabSelected()
                    NavigationTabEnum.TAB_STORES.getId() -> onStoresTabSelected()
                    NavigationTabEnum.TAB_MY_ACCOUNT.getId() -> onMyAccountTabSelected()
                }
                // Returning true marks the item as selected, whatever its id.
                true
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val deeplinkManager = app().deeplinkManager
        // Deep links come first; a push message only counts for analytics.
        if (deeplinkManager.doesIntentContainDeeplink(intent)) {
            keepDynamicLink(intent)
            // Outside the main mode the link waits for the transition.
            if (isMainMode) {
                deeplinkManager.attemptHandleDeepLink(intent.dataString)
            } else {
                deeplinkManager.attemptToSetStartupDeeplink(intent)
            }
        } else if (intent.extras?.containsKey(PushNotificationReceiver.MESSAGE_KEY) == true) {
            app().analyticsManager.sendEventToAnalytics("open_app_from_push_notification")
        } else {
            // Kept as the activity's intent, so showTransitionBanner reads its extras. Outside the
            // main mode the order and poll wait, and handlePostTransitionNavigation takes the
            // poll.
            setIntent(intent)
            if (isMainMode && isIntentContainsKey(KEY_ORDER_ID_FROM_TAKEN_PUSH)) {
                showTakenOrder(getDataFromPush(KEY_ORDER_ID_FROM_TAKEN_PUSH) ?: "")
            }
            if (isMainMode && isIntentContainsKey(KEY_POLL_ID_FROM_POLL_PUSH)) {
                App.getInstance().summeryDealManager.launchChooseAnswerTimePollFragmnet(getDataFromPush(KEY_POLL_ID_FROM_POLL_PUSH))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (isMainMode) {
            // Outside the main mode links stay pending; handlePostTransitionNavigation also
            // follows them.
            handlePendingDeeplinks()
        }
    }

    override fun onStop() {
        super.onStop()
        // The registration never lasts past onStop.
        unregisterNetworkStateChangedReceiver()
    }

    fun getBannerView(): Banner? = bannerView

    fun getBottomNavigation(): McBottomTabBar? = bottomNavigation

    fun getCoordinatorLayout(): CoordinatorLayout? = coordinatorLayout

    /**
     * The main views (the fragment container) against the splash; the header and the bottom bar
     * follow the fragments shown.
     */
    fun updateViewStates(isMainMode: Boolean, isBlingsMode: Boolean) {
        if (isMainMode && !this.isMainMode) {
            // This runs only on entering the main mode, not on each call while in it.
            initGooglePay()
        }
        this.isMainMode = isMainMode
        this.isBlingsMode = isBlingsMode
        coordinatorLayout?.visibility = if (isMainMode) View.VISIBLE else View.GONE
        // The splash shows only when neither mode is on.
        splashLayout?.visibility = if (isMainMode || isBlingsMode) View.GONE else View.VISIBLE
    }

    fun transitionToMainMode() {
        LoggingHelper.d(TAG, "transitionToMainMode")
        // Without a container nothing changes, not even the views.
        val container = containerLayout ?: return
        updateViewStates(true, false)
        container.viewTreeObserver.addOnGlobalLayoutListener(TransitionLayoutListener(container, this))
        // A layout pass is asked for, as the views may already be shown and laid out.
        container.requestLayout()
    }

    fun showMainFragmentSafe() {
        // navigatingToTrackingFragment keeps the main screen from being pushed over a tracker that
        // is on its way.
        if (isFinishing || isDestroyed || navigatingToTrackingFragment) {
            return
        }
        pushFragment(MainFragmentNewDesign(), PushFragmentOption(false, true, true))
    }

    fun handlePostTransitionNavigation() {
        // A poll push opens the poll in place of the rest.
        if (isIntentContainsKey(KEY_POLL_ID_FROM_POLL_PUSH)) {
            app().analyticsManager.sendEventToAnalytics("open_app_from_push_notification")
            App.getInstance().summeryDealManager.launchChooseAnswerTimePollFragmnet(getDataFromPush(KEY_POLL_ID_FROM_POLL_PUSH))
            return
        }
        // A deep link given at start takes the place of the start-up banner.
        if (!handlePendingDeeplinks()) {
            showTransitionBanner()
        }
    }

    fun selectNavigationTab(index: Int) {
        val menu = bottomNavigation?.menu ?: return
        // An index outside the menu is ignored. This only marks the item; no screen opens.
        if (index in 0 until menu.size()) {
            val item = menu.getItem(index)
            item.isChecked = true
            lastSelectedItemId = item.itemId
        }
    }

    /**
     * Selects the tab as a tap does, so its screen opens.
     */
    fun changeBottomNavigationTab(tab: NavigationTabEnum) {
        if (tab != NavigationTabEnum.UNKNOWN) {
            bottomNavigation?.selectedItemId = tab.getId()
        }
    }

    /**
     * Marks the tab without opening anything; a screen of no tab keeps the last one marked.
     */
    fun setSelectedBottomTabUI(tab: NavigationTabEnum) {
        if (tab != NavigationTabEnum.UNKNOWN) {
            lastSelectedItemId = tab.getId()
        }
        bottomNavigation?.menu?.findItem(lastSelectedItemId)?.isChecked = true
    }

    fun setLastSelectedItemId(itemId: Int) {
        lastSelectedItemId = itemId
    }

    fun onMainTabSelected() {
        pushFragment(MainFragmentNewDesign(), PushFragmentOption(true, true, true))
    }

    fun onMenuTabSelected() {
        val storeMenu = app().storeMenuManager.storeMenu
        // A null enrolment value counts as not enrolled; a missing store menu also leads to the
        // sheet.
        if (app().orderManager.isOrderFlowEnrolled.value == true && storeMenu != null) {
            app().storeMenuManager.launchStoreMenuFragment(storeMenu)
        } else {
            showEmptyCartDialog()
        }
    }

    /**
     * Back to the menu the tray was opened over, if it is still in the stack.
     */
    fun onMenuTabSelectedFromMyTray() {
        // A null stack counts as having no menu.
        if (currentStack?.any { it is MenuFragment } == true) {
            popToFragment(MenuFragment::class.java.simpleName)
        } else {
            onMenuTabSelected()
        }
    }

    fun onMyTrayTabSelected() {
        pushFragment(MyTrayFragment(), PushFragmentOption(true, true, false))
    }

    fun onStoresTabSelected() {
        pushFragment(StoresFragment(), PushFragmentOption(true, true, true))
    }

    fun onMyAccountTabSelected() {
        app().userManager.requireLogin(object : UserManager.UserLoginListener {
            override fun onLoggedIn(user: User) {
                // The account screen opens only from onLoggedIn.
                pushFragment(MyAccountFragment(), PushFragmentOption(true, true, true))
            }
        })
    }

    /**
     * The order-method sheet, which starts a new order.
     */
    fun showEmptyCartDialog() {
        EmptyTrayBottomSheet().show(true)
    }

    fun updateTrayBadge(itemsCount: String) {
        bottomNavigation?.updateCounterView(getTabIndex(NavigationTabEnum.TAB_MY_TRAY), itemsCount)
    }

    fun registerToNetworkStateChangedReceiver() {
        // The flag keeps the receiver from being registered twice.
        if (!isNetworkStateChangedReceiverRegistered) {
            isNetworkStateChangedReceiverRegistered = true
            registerReceiver(networkStateChangedReceiver, IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION))
        }
    }

    private fun unregisterNetworkStateChangedReceiver() {
        // Unregistering a receiver that is not registered throws, hence the flag.
        if (isNetworkStateChangedReceiverRegistered) {
            unregisterReceiver(networkStateChangedReceiver)
            isNetworkStateChangedReceiverRegistered = false
        }
    }

    /**
     * Google Pay takes the merchant settings of the general declaration.
     */
    private fun initGooglePay() {
        // With no setup information in the declaration, nothing is set up.
        val setupInformation = app().generalDeclaration?.googlePaySetupInformation ?: return
        val googlePayParams = GooglePayParams(
            merchantName = setupInformation.merchantName,
            gatewayTokenizationName = setupInformation.gatewayName,
            gatewayMerchantId = setupInformation.gatewayMerchantId,
            allowedCardNetworks = setupInformation.allowedCardMethods,
            allowedCardAuthMethods = setupInformation.allowedAuthMethods,
            environment = if (setupInformation.environment == GooglePayParams.KEY_ENVIRONMENT_PRODUCTION)
                GooglePayParams.ENVIRONMENT_PRODUCTION else GooglePayParams.ENVIRONMENT_TEST
        )
        app().getGooglePayManger(this).setupGooglePay(googlePayParams, this)
    }

    private fun getTabIndex(tab: NavigationTabEnum): Int {
        val menu = bottomNavigation?.menu ?: return -1
        // This is the position in the menu, not the id, so the third item gives 2. It is -1 when
        // the tab is absent or there is no bar.
        return (0 until menu.size()).firstOrNull { menu.getItem(it).itemId == tab.getId() } ?: -1
    }

    /**
     * Follows a deep link left from the start, from a banner or from attribution; true when one
     * was there.
     */
    private fun handlePendingDeeplinks(): Boolean {
        val deeplinkManager = app().deeplinkManager
        var isHandled = false
        // All three are checked; one being there does not stop the others.
        if (deeplinkManager.pendingColdStartDeeplink != null) {
            deeplinkManager.processPendingColdStartDeeplink()
            isHandled = true
        }
        if (deeplinkManager.startupIntent != null) {
            deeplinkManager.attemptHandleStartupDeeplink()
            // Cleared after handling, so the next resume does not follow it again.
            deeplinkManager.startupIntent = null
            isHandled = true
        }
        if (deeplinkManager.pendingDeepLink != null) {
            deeplinkManager.onActionAppsflyer()
            deeplinkManager.pendingDeepLink = null
            isHandled = true
        }
        return isHandled
    }

    /**
     * Start-up asks for the banner when it went straight to the main mode.
     */
    private fun showTransitionBanner() {
        if (userClosedBanner || !intent.getBooleanExtra(StartupManager.KEY_TRANSITION_BANNER, false)) {
            return
        }
        // Removed before the request, so a later call does not show the banner again.
        intent.removeExtra(StartupManager.KEY_TRANSITION_BANNER)
        app().requestManager.addToRequestQueue(GetRandomPopupRequest(object :
            OnServerRequestDoneListener<GetRandomPopupRequest, GetRandomPopupResponse> {
            override fun onSuccess(
                requestName: String,
                baseServerRequest: GetRandomPopupRequest,
                baseResponse: GetRandomPopupResponse
            ) {
                val banner = bannerView ?: return
                // Checked again, since the user may close the banner while the request runs.
                if (userClosedBanner) return
                banner.setData(baseResponse.bannerData)
                banner.bannerListener = UnifiedMcBannerListener(banner, this@UnifiedMcActivity, baseResponse.bannerData)
                // The duration is 5000 ms when there is no general declaration.
                banner.show(app().generalDeclaration?.bannerDurationMs ?: 5000L)
            }

            // A failed request shows no banner.
            override fun onFailure(
                requestName: String,
                baseServerRequest: GetRandomPopupRequest,
                serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse
            ) {
            }
        }))
    }

    /**
     * The tracker of an ongoing order whose "taken" push brought the app back.
     */
    private fun showTakenOrder(orderId: String) {
        // An unknown order id, or no ongoing orders yet, shows nothing.
        val order = app().orderManager.ongoingOrdersLiveData.value?.get(orderId) ?: return
        if (order.isDelivery()) {
            pushFragment(TrackerDeliveryFragment(order), PushFragmentOption(true, false, false))
        } else {
            pushFragment(TrackerRestaurantFragment(order), PushFragmentOption(true, false, false))
        }
    }

    companion object {
        private const val TAG = "UnifiedMcActivity_Debug"
        /**
         * Intent extra keys; they must match the keys the pushes carry.
         */
        private const val KEY_ORDER_ID_FROM_TAKEN_PUSH = "OrderIdFromTakenPush"
        private const val KEY_POLL_ID_FROM_POLL_PUSH = "poll_id_from_poll_psuh"
    }
}
