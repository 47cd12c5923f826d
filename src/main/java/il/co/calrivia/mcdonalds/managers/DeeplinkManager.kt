/*
 * Routes incoming links to screens of the app. A link reaches attemptHandleDeepLink from the
 * startup Intent (dynamic and web links are first resolved through Firebase Dynamic Links), from a
 * string saved at cold start, or as a plain URL. It is parsed into a key/value map, and onAction
 * switches on the "action" value and then on the "page" value to push fragments, select tabs or
 * start login-gated server requests. A second AppsFlyer route fills the shared params and url
 * fields after a delay, and onActionAppsflyer runs the same switch over those fields.
 * generateLinkWithAppsflyer builds outgoing share links whose deep_link_value has the dotted
 * format that handleAppsFlyerDeeplink parses back.
 */
package il.co.calrivia.mcdonalds.managers

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.appsflyer.share.LinkGenerator
import com.appsflyer.share.ShareInviteHelper
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import il.co.calrivia.base.PushFragmentOption
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.activities.UnifiedMcActivity
import il.co.calrivia.mcdonalds.data.ContentPage
import il.co.calrivia.mcdonalds.data.PunchCardSection
import il.co.calrivia.mcdonalds.data.User
import il.co.calrivia.mcdonalds.fragments.MainFragmentNewDesign
import il.co.calrivia.mcdonalds.fragments.McDrivePunchCardsFragment
import il.co.calrivia.mcdonalds.fragments.OrderStatusFragment
import il.co.calrivia.mcdonalds.fragments.StoresFragment
import il.co.calrivia.mcdonalds.fragments.TrackerDeliveryFragment
import il.co.calrivia.mcdonalds.fragments.TrackerRestaurantFragment
import il.co.calrivia.mcdonalds.bottom_sheets.McDriveCodeFromFriendBottomSheet
import il.co.calrivia.mcdonalds.server_requests.GetPunchCardsRequest
import il.co.calrivia.mcdonalds.server_requests.GetStoresRequest
import il.co.calrivia.mcdonalds.server_responses.GetPunchCardsResponse
import il.co.calrivia.mcdonalds.server_responses.GetStoresResponse
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.singleton_holders.SingletonHolder
import il.co.calrivia.utils.CollectionUtils
import java.net.URLDecoder

/**
 * Single shared instance, handed out by the companion's SingletonHolder. Every screen change below
 * goes through app(), which exposes the current and main activities and the other managers.
 */
class DeeplinkManager : McBaseManager() {

    /**
     * Read by attemptHandleStartupDeeplink and handleDynamicLinkFirebase. Both do nothing while
     * this is null, so it must be assigned before either is called.
     */
    var startupIntent: Intent? = null
    /**
     * Holds the raw data string that attemptToSetStartupDeeplink saved.
     * processPendingColdStartDeeplink handles it and then sets it back to null, so a saved link is
     * dispatched at most once.
     */
    var pendingColdStartDeeplink: String? = null

    /**
     * SingletonHolder receives the constructor reference. The companion also holds the exact
     * strings that links carry, and these are compared case-sensitively.
     */
    companion object : SingletonHolder<DeeplinkManager>(::DeeplinkManager) {

        /**
         * Values matched against the "page" entry of a navigation action, for example
         * page=addressesPage. A value that matches none of them opens nothing.
         */
        private const val ADDRESSES_PAGE = "addressesPage"
        private const val VEHICLES_PAGE = "vehiclesPage"
        private const val MC_FRIENDS_PAGE = "mcFriends"
        private const val MC_CHAMPION_FRIEND_CODE = "friendCode"
        private const val CREDIT_CARDS_PAGE = "creditCardsPage"
        private const val LANGUAGE_SETTINGS_PAGE = "languageSettingsPage"
        private const val PAYPAL_PAGE = "paypalPage"
        private const val MEAL_CARDS_PAGE = "mealCardsPage"
        private const val SETTINGS_PAGE = "settingsPage"
        private const val CONTACT_US_PAGE = "contact_us_whatsapp_page"
        private const val ABOUT_PAGE = "aboutPage"
        private const val PUNCH_CARDS_PAGE = "punchCard"
        private const val FAVORITE_RESTAURANTS_PAGE = "favorite_restaurants_page"
        private const val OPEN_RESTAURANTS = "open_restaurants"
        private const val OPEN_MCDRIVE_RESTAURANTS = "open_mcdrive_restaurants"
        private const val BENEFITS_PAGE = "benefits_page"
        private const val MC_COINS_PAGE = "mccoins_page"
        private const val FAVORITE_ITEMS_PAGE = "favoriteItemsPage"
        private const val QNA_PAGE = "qnaPage"
        private const val MY_ORDERS_PAGE = "myOrdersPage"
        private const val FAVORITE_ORDERS_PAGE = "favoriteOrdersPage"
        private const val PERSONAL_AREA_PAGE = "personalAreaPage"
        private const val MAIN_PAGE = "mainPage"
        private const val RESTAURANT_PAGE = "restaurantPage"
        private const val MENU_PAGE = "menuPage"
        private const val MC_CHAMPION = "mcChampion"
        /**
         * Key whose value picks the branch in onAction. onActionAppsflyer reads the literal
         * "action", which is the same key.
         */
        private const val ACTION = "action"

        private const val SHARE = "share"

        /**
         * The "action" values of a link. They are compared through the action string, not the enum
         * name, so "addItem" selects ADD_ITEM while "ADD_ITEM" selects nothing.
         */
        enum class DeeplinkActionTypes(val action: String) {
            NAVIGATION("navigation"),
            STORYLY("storyly"),
            ORDER_PAGE("order_page"),
            ADD_ITEM("addItem")
        }

        /**
         * The three prefixes are tested with contains rather than startsWith, so they match
         * anywhere in the link, including inside a query value.
         */
        const val DEEPLINK_PREFIX = "imcdonalds://"
        const val DYNAMIC_LINK_PREFIX = "applinks.example"
        const val WEB_DEEPLINK_PREFIX = "webshop.example"
    }

    /**
     * lateinit, assigned only inside the delayed task of attemptHandleDeepLinkAppsFlyer.
     * onActionAppsflyer reads it, and calling that method before the task has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var params: HashMap<String, String>
    lateinit var url: String
    /**
     * Assigned together with url, and only when the parsed params contain an action.
     */
    var pendingDeepLink: String? = null

    /**
     * Any link that contains the dynamic or web prefix goes to Firebase, even if it also contains
     * the custom scheme. Only links that carry the custom scheme alone are parsed directly. A null
     * intent, null data or a string with none of the three prefixes is ignored.
     */
    fun attemptHandleStartupDeeplink() {
        startupIntent?.dataString?.let {

            if (it.contains(DEEPLINK_PREFIX) ||
                it.contains(WEB_DEEPLINK_PREFIX) ||
                it.contains(DYNAMIC_LINK_PREFIX)
            ) {

                if (it.contains(DYNAMIC_LINK_PREFIX) || it.contains(WEB_DEEPLINK_PREFIX)) {
                    handleDynamicLinkFirebase()
                } else {
                    attemptHandleDeepLink(it)
                }
            }
        }
    }

    /**
     * The lookup is asynchronous, so the resolved link is handled in the success listener after
     * this method has returned. A null result or a result with no link does nothing. A failure is
     * only logged.
     */
    fun handleDynamicLinkFirebase() {
        startupIntent?.let {
            FirebaseDynamicLinks.getInstance().getDynamicLink(it)
                .addOnSuccessListener { pendingDynamicLinkData ->
                    pendingDynamicLinkData?.link?.toString()?.let { deepLinkUrl ->
                        attemptHandleDeepLink(deepLinkUrl)
                    }
                }
                .addOnFailureListener { exception ->
                    Log.e("DeepLinkError", "Failed to get dynamic link: ${exception.message}")
                }
        }
    }

    fun attemptHandleDeepLink(url: String?) {
        if (url?.contains("af_deeplink=true") == true || url?.contains("deep_link_value=") == true) {
            handleAppsFlyerDeeplink(url)
        } else {
            val map = CollectionUtils.url2ParamsList(url)
            // An empty map, or a map without an action entry, falls through to the storyly test
            // below.
            if (map.isNullOrEmpty().not() && map.containsKey(ACTION)) {
                onAction(map, url)
                return
            }
            // Check for Storyly deep link
            if (url?.contains(DeeplinkActionTypes.STORYLY.action) == true) {
                // Setting the action entry makes onAction take its storyly branch. The untouched
                // url is passed along so getStorylyUri can rebuild the story URI. Because this is
                // a contains test, "storyly" appearing in any part of the link triggers it.
                map[ACTION] = DeeplinkActionTypes.STORYLY.action
                onAction(map, url)
            }
        }
    }

    // Expects a deep_link_value of the form "action.navigation_page.<page>..."
    private fun handleAppsFlyerDeeplink(url: String) {
        // With no deep_link_value in the url this is null and the link is dropped, even when
        // af_deeplink=true was present.
        val deepLinkValue = extractDeepLinkValue(url)
        deepLinkValue?.let { value ->
            val valueList = value.split(".")

            // The first two dot-separated parts must be "action" and "navigation_page". For
            // example, "action.navigation_page.mcFriends_code.AB12" gives page "mcFriends" and code
            // "AB12". Anything after the fourth part is dropped from the map.
            val isValid = valueList.size >= 3 &&
                    valueList[0] == ACTION &&
                    valueList[1] == "navigation_page"

            // A value that fails the check is dropped without any message.
            if (isValid) {
                val map = HashMap<String, String>().apply {
                    put(ACTION, DeeplinkActionTypes.NAVIGATION.action)
                    if (valueList.size > 2) {
                        // A third part without "_code" is kept unchanged, so
                        // "action.navigation_page.mainPage" gives page "mainPage" and no code.
                        put("page", valueList[2].removeSuffix("_code"))
                    }
                    // A code is stored only when the third part ends in "_code" and a fourth part
                    // exists. "action.navigation_page.mcFriends_code" gives page mcFriends with no
                    // code, so the redeem screen then opens with an empty code.
                    if (valueList.size > 3 && valueList[2].endsWith("_code")) {
                        put("code", valueList[3])
                    }
                }
                // The map holds only action, page and code. Other query parameters of the url are
                // not passed on.
                onAction(map, url)
            }
        }
    }

    /**
     * The regex takes the characters after the first "deep_link_value=" up to the next "&" or the
     * end, and URL-decodes them as UTF-8. For example,
     * "...?deep_link_value=action.navigation_page.mainPage&af_deeplink=true" gives
     * "action.navigation_page.mainPage". A "+" becomes a space. A malformed percent escape makes
     * URLDecoder.decode throw IllegalArgumentException, and nothing here catches it.
     */
    private fun extractDeepLinkValue(url: String): String? {
        val regex = "deep_link_value=([^&]+)".toRegex()
        return regex.find(url)?.groupValues?.get(1)?.let {
            return URLDecoder.decode(it, "UTF-8")
        }
    }

    /**
     * The "action" value picks the branch and, for navigation, the "page" value picks the screen.
     * An action matching no branch does nothing. On every path shown the result is false.
     */
    private fun onAction(params: HashMap<String, String>, url: String?): Boolean {

        // The !! throws if the action key is absent. Both callers put or check that key before
        // calling.
        when (params[ACTION]!!) {
            DeeplinkActionTypes.ORDER_PAGE.action -> {
                // An order_id entry is required; without it nothing opens.
                if (params.size < 2 || params.containsKey("order_id").not()) return false

                val orderId = params["order_id"]
                // Order links open only while the current activity is a UnifiedMcActivity; any
                // other activity, or none, returns false.
                app().currentActivity.let {
                    if (it == null || ((it is UnifiedMcActivity).not())) {
                        return false
                    }

                    // The raw order_id string is looked up in the current value of the
                    // ongoing-orders LiveData. A null value or a missing key sends the user to the
                    // previous-orders screen instead.
                    if ((app().orderManager.ongoingOrdersLiveData.value)?.containsKey(orderId) == true) {
                        (app().orderManager.ongoingOrdersLiveData.value)?.get(orderId)
                            .let { it1 ->
                                if (it1?.isDelivery() == true || it1?.isPickupChannelIsFutureDelivery() == true) {
                                    // Delivery orders and future-delivery pickups open the
                                    // delivery tracker. The mcCoins game check is sent with the
                                    // order's server id first.
                                    it1?.let {
                                        app().mcCoinsGameFlowManager.sendIsMcCoinsGameValidRequest(it.orderIdForServer)

                                        app().currentActivity?.pushFragment(
                                            TrackerDeliveryFragment(it),
                                            PushFragmentOption(true, false, false)
                                        )
                                    }
                                } else {
                                    // These two status codes open the general OrderStatusFragment.
                                    // It is given no order, and no mcCoins check is sent.
                                    if (it1?.orderStatus == "2" || it1?.orderStatus == "16") {
                                        app().currentActivity?.pushFragment(
                                            OrderStatusFragment(), PushFragmentOption(true, false, false)
                                        )
                                    } else {
                                        // Every other ongoing status opens the restaurant tracker,
                                        // after the same mcCoins check.
                                        it1?.let {
                                            app().mcCoinsGameFlowManager.sendIsMcCoinsGameValidRequest(it.orderIdForServer)

                                            app().currentActivity?.pushFragment(
                                                TrackerRestaurantFragment(it),
                                                PushFragmentOption(true, false, false)
                                            )
                                        }
                                    }
                                }
                            }
                    } else {
                        app().previousOrdersManager.pushPreviousOrdersFragment()
                    }
                }
            }
            DeeplinkActionTypes.ADD_ITEM.action -> {
                // The item link needs a groupsStr entry; without it the result is false and
                // nothing happens.
                val groupsStr = params["groupsStr"] ?: return false
                handleAddItemDeepLink(groupsStr)
            }
            DeeplinkActionTypes.STORYLY.action -> {
                // If the main fragment is already showing, the story is loaded into it. Otherwise
                // a new one is pushed with the URI preset. When getStorylyUri does not recognise
                // the url, the URI passed is "".
                if (app().currentActivity?.fragmentShowing is MainFragmentNewDesign) {
                    (app().currentActivity?.fragmentShowing as MainFragmentNewDesign).loadStorylyStoryUri(getStorylyUri(url))
                } else {
                    app().currentActivity?.pushFragment(
                        MainFragmentNewDesign().apply {
                            storylyStoryUri = getStorylyUri(url)
                        },
                        PushFragmentOption(true, true, true)
                    )
                }
            }
            DeeplinkActionTypes.NAVIGATION.action -> {
                // A navigation action with no "page" key matches no branch and opens nothing. The
                // AppsFlyer path always sets "page", but a plain link with only action=navigation
                // reaches this with none.
                when (params["page"]) {
                    PERSONAL_AREA_PAGE -> {
                        // Tab pages go through mainActivity rather than currentActivity, so they
                        // do nothing while mainActivity is null.
                        app().mainActivity?.onMyAccountTabSelected()
                    }
                    MAIN_PAGE -> {
                        app().mainActivity?.onMainTabSelected()
                    }
                    FAVORITE_ORDERS_PAGE -> {
                        app().myAccountManager.attemptToLaunchFavoriteOrdersFragment()
                    }
                    MY_ORDERS_PAGE -> {
                        app().myAccountManager.getUserLastOrdersAndLaunchOrdersFragment(true)
                    }
                    // Login comes first. Once onLoggedIn fires, punch cards are fetched, and the
                    // request is queued only at that point.
                    MC_CHAMPION -> {
                        val userLoginListener =
                            object : UserManager.UserLoginListener {
                                override fun onLoggedIn(user: User) {
                                    val request = GetPunchCardsRequest(object :
                                        OnServerRequestDoneListener<GetPunchCardsRequest, GetPunchCardsResponse> {
                                        override fun onSuccess(
                                            requestName: String,
                                            baseServerRequest: GetPunchCardsRequest,
                                            baseResponse: GetPunchCardsResponse
                                        ) {
                                            val fragment = McDrivePunchCardsFragment()

                                            // find keeps the first section whose design key is
                                            // CHAMPION. If none matches, the fragment is still
                                            // pushed, just without a section.
                                            baseResponse.punchCardSections?.find { it.designKey == PunchCardSection.PunchCardDesignKeyType.CHAMPION.design }
                                                .let {
                                                    if (it != null) {
                                                        fragment.punchCardSection = it
                                                    }
                                                }

                                            // On failure nothing is pushed and the user sees no
                                            // screen change.
                                            app().currentActivity?.pushFragment(fragment)
                                        }

                                        override fun onFailure(
                                            requestName: String,
                                            baseServerRequest: GetPunchCardsRequest,
                                            serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse
                                        ) {

                                        }
                                    })
                                    app().requestManager.addToRequestQueue(request)
                                }
                            }

                        app().userManager.requireLogin(userLoginListener)

                    }
                    RESTAURANT_PAGE -> {
                        app().mainActivity?.onStoresTabSelected()
                    }
                    MENU_PAGE -> {
                        // The menu page opens the empty-cart dialog on the main activity instead
                        // of pushing a fragment.
                        app().mainActivity?.showEmptyCartDialog()
                    }
                    OPEN_RESTAURANTS -> {
                        // Same effect as RESTAURANT_PAGE: both select the stores tab.
                        app().mainActivity?.onStoresTabSelected()
                    }
                    OPEN_MCDRIVE_RESTAURANTS -> {
                        // The fragment is built once and captured by the listener, so the same
                        // instance is pushed after the fetch.
                        val storeFragment = StoresFragment().apply {
                            shouldShowMcDriveStores = true
                        }
                        // When isFamiliarIp is true, stores are fetched first and the fragment is
                        // pushed with four-argument options only after success; a failure shows
                        // nothing. Otherwise the fragment is pushed at once with default options.
                        if (app().requestManager.isFamiliarIp) {
                            val clickListener = object :
                                OnServerRequestDoneListener<GetStoresRequest, GetStoresResponse> {
                                override fun onSuccess(
                                    requestName: String,
                                    baseServerRequest: GetStoresRequest,
                                    baseResponse: GetStoresResponse
                                ) {
                                    app().currentActivity?.pushFragment(storeFragment, PushFragmentOption(true, true,false, true))
                                }

                                override fun onFailure(
                                    requestName: String,
                                    baseServerRequest: GetStoresRequest,
                                    serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse
                                ) {
                                }
                            }

                            app().requestManager.addToRequestQueue(GetStoresRequest(clickListener))
                        } else {
                            app().currentActivity?.pushFragment(storeFragment)
                        }
                    }
                    FAVORITE_ITEMS_PAGE -> {
                        app().favoritesManager.attemptToLaunchFavoriteItemsFragment()
                    }
                    ADDRESSES_PAGE -> {
                        // Addresses need a current user. With none, nothing opens and no login is
                        // requested, unlike the friends and champion pages.
                        app().userManager.user?.let {
                            app().myAccountManager.attemptToLaunchSavedAddressesFragment(it)
                        }
                    }
                    VEHICLES_PAGE -> {
                        app().myAccountManager.attemptToLaunchSavedCarsFragment()
                    }
                    PAYPAL_PAGE -> {
                        app().myAccountManager.attemptToLaunchSavedPaypalFragment()
                    }
                    MC_FRIENDS_PAGE -> {
                        // The whole friends page is gated by a flag in the general declaration. A
                        // null declaration or a false flag opens nothing.
                        if (app().generalDeclaration?.shouldShowMcfriends == true) {
                            if(params.containsKey("code")){
                                // The code is read before login and captured by the listener,
                                // which opens nothing if it is null.
                                val code = params["code"]
                                app().userManager.requireLogin(object :
                                    UserManager.UserLoginListener {
                                    override fun onLoggedIn(user: User) {
                                        if (code != null) {
                                            // The back stack is cleared before the redeem screen
                                            // is shown, in both the code and no-code paths.
                                            app().currentActivity?.clearFragmentsBackstack()
                                            app().mcFriendsFlowManager.showMcFriendsRedeemCodeFragment(
                                                code
                                            )
                                        }
                                    }
                                })
                            } else {

                                app().userManager.requireLogin(object :
                                    UserManager.UserLoginListener {
                                    override fun onLoggedIn(user: User) {
                                        app().currentActivity?.clearFragmentsBackstack()
                                        // Without a code in the link, the redeem screen receives
                                        // an empty string.
                                        app().mcFriendsFlowManager.showMcFriendsRedeemCodeFragment("")
                                    }
                                })
                            }
                        }
                    }

                    MC_CHAMPION_FRIEND_CODE -> {
                        // The code defaults to an empty string when the link carries none.
                        var championCode = ""
                        if(params.containsKey("code")){
                            championCode = params["code"].toString()
                        }
                        app().userManager.requireLogin(object :
                            UserManager.UserLoginListener {
                            override fun onLoggedIn(user: User) {

                                val request = GetPunchCardsRequest(object:
                                    OnServerRequestDoneListener<GetPunchCardsRequest, GetPunchCardsResponse> {
                                    override fun onSuccess(
                                        requestName: String,
                                        baseServerRequest: GetPunchCardsRequest,
                                        baseResponse: GetPunchCardsResponse
                                    ) {
                                        // The first CHAMPION section supplies the popup icon. If
                                        // there is no such section, toString on the null gives
                                        // imageUrl the text "null".
                                        val championCard =  baseResponse.punchCardSections?.find { it.designKey == PunchCardSection.PunchCardDesignKeyType.CHAMPION.design }
                                        val bottomSheet = McDriveCodeFromFriendBottomSheet()
                                        bottomSheet.code = championCode
                                        bottomSheet.imageUrl = championCard?.punchCodePopupIcon.toString()
                                        // The bottom sheet opens only after the punch-card request
                                        // succeeds; a failure shows nothing.
                                        bottomSheet.show(true)
                                    }

                                    override fun onFailure(
                                        requestName: String,
                                        baseServerRequest: GetPunchCardsRequest,
                                        serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse
                                    ) {

                                    }
                                })
                                app().requestManager.addToRequestQueue(request)
                            }
                        })
                    }
                    CREDIT_CARDS_PAGE -> {
                        app().myAccountManager.attemptToLaunchSavedCreditCardsFragment()
                    }
                    MEAL_CARDS_PAGE -> {
                        app().myAccountManager.attemptToLaunchSavedMealCardsFragment()
                    }
                    LANGUAGE_SETTINGS_PAGE -> {
                        app().myAccountManager.pushChangeLanguageFragment()
                    }
                    SETTINGS_PAGE -> {
                        app().myAccountManager.pushSettingsFragment()
                    }
                    ABOUT_PAGE -> {
                        app().moreManager.pushAboutFragment()
                    }
                    QNA_PAGE -> {
                        app().moreManager.pushFaqsFragment()
                    }

                    PUNCH_CARDS_PAGE -> {
                        app().myAccountManager.attemptToLaunchPunchCardsFragment()
                    }

                    FAVORITE_RESTAURANTS_PAGE -> {
                        app().myAccountManager.attemptToLaunchFavoriteStoresFragment()
                    }

                    BENEFITS_PAGE -> {
                        app().myAccountManager.attemptToLaunchCompensationsFragment()
                    }
                    MC_COINS_PAGE -> {
                        app().myAccountManager.pushMcmoneyInfoPage()
                    }
                    CONTACT_US_PAGE -> {
                        var page: ContentPage? = null
                        // A missing declaration or contentPages list gives no pages. The
                        // loop does not stop early, so the last title that matches wins.
                        for (i in app().generalDeclaration?.contentPages.orEmpty()) {
                            // A page is picked if its title contains either of two fixed
                            // substrings. The test is case-sensitive.
                            if (i.title.contains("Whatsapp") || i.title.contains("צרו קשר בוואטסאפ")) {
                                page = i
                            }
                        }
                        if (page != null) {
                            // Nothing opens if no content page title matched.
                            app().moreManager.pushContentPageFragment(page.id)
                        }
                    }
                }
            }
        }
        return false

    }

    /**
     * Same branches as onAction, but the input comes from the params and url fields that
     * attemptHandleDeepLinkAppsFlyer fills after its delay. The !! throws if params has no
     * "action" entry, because the delayed task assigns params even when that key is missing.
     */
    fun onActionAppsflyer(): Boolean {
        when (params["action"]!!) {
            DeeplinkActionTypes.ORDER_PAGE.action -> {
                // As in onAction, an order_id entry is required.
                if (params.size < 2 || params.containsKey("order_id").not()) return false

                val orderId = params["order_id"]
                app().currentActivity.let {
                    // Order links again need a UnifiedMcActivity as the current activity.
                    if (it == null || (it is UnifiedMcActivity).not()) return false
                    if ((app().orderManager.ongoingOrdersLiveData.value)
                            ?.containsKey(orderId) == true
                    ) {
                        (app().orderManager.ongoingOrdersLiveData.value)?.get(orderId)
                            .let { it1 ->
                                if (it1?.isDelivery() == true || it1?.isPickupChannelIsFutureDelivery() == true) {
                                    it1?.let {
                                            app().mcCoinsGameFlowManager.sendIsMcCoinsGameValidRequest(
                                                it.orderIdForServer
                                            )
                                            app().currentActivity?.pushFragment(
                                                TrackerDeliveryFragment(it),
                                                PushFragmentOption(true, false, false)
                                            )
                                        }
                                } else {
                                    if (it1?.orderStatus == "2" || it1?.orderStatus == "16") {
                                        app().currentActivity?.pushFragment(
                                            OrderStatusFragment(),
                                            PushFragmentOption(true, false, false)
                                        )
                                    } else {
                                        it1?.let {
                                                app().mcCoinsGameFlowManager.sendIsMcCoinsGameValidRequest(
                                                    it.orderIdForServer
                                                )
                                                app().currentActivity?.pushFragment(
                                                    TrackerRestaurantFragment(it),
                                                    PushFragmentOption(true, false, false)
                                                )
                                            }
                                    }
                                }
                            }
                    } else {
                        // An order id that is not ongoing opens the previous-orders screen.
                        app().previousOrdersManager.pushPreviousOrdersFragment()
                    }

                }
            }
            DeeplinkActionTypes.ADD_ITEM.action -> {
                val groupsStr = params["groupsStr"] ?: return false
                handleAddItemDeepLink(groupsStr)
            }
            // The story URI is built from the url field, so this branch needs the delayed task to
            // have assigned url.
            DeeplinkActionTypes.STORYLY.action -> {
                if (app().currentActivity?.fragmentShowing is MainFragmentNewDesign) {
                    (app().currentActivity?.fragmentShowing as MainFragmentNewDesign).loadStorylyStoryUri(getStorylyUri(url))
                } else {
                    app().currentActivity?.pushFragment(
                        MainFragmentNewDesign().apply {
                            storylyStoryUri = getStorylyUri(url)
                        },
                        PushFragmentOption(true, true, true)
                    )
                }
            }
            // Page handling matches onAction case by case, so a change to one switch usually has
            // to be made in the other as well.
            DeeplinkActionTypes.NAVIGATION.action -> {
                when (params["page"]) {
                    PERSONAL_AREA_PAGE -> {
                        app().mainActivity?.onMyAccountTabSelected()
                    }
                    MAIN_PAGE -> {
                        app().mainActivity?.onMainTabSelected()
                    }
                    FAVORITE_ORDERS_PAGE -> {
                        app().myAccountManager.attemptToLaunchFavoriteOrdersFragment()
                    }
                    MY_ORDERS_PAGE -> {
                        app().myAccountManager.getUserLastOrdersAndLaunchOrdersFragment(true)
                    }
                    MC_CHAMPION -> {
                        val userLoginListener =
                            object : UserManager.UserLoginListener {
                                override fun onLoggedIn(user: User) {
                                    val request = GetPunchCardsRequest(object :
                                        OnServerRequestDoneListener<GetPunchCardsRequest, GetPunchCardsResponse> {
                                        override fun onSuccess(
                                            requestName: String,
                                            baseServerRequest: GetPunchCardsRequest,
                                            baseResponse: GetPunchCardsResponse
                                        ) {
                                            val fragment = McDrivePunchCardsFragment()

                                            baseResponse.punchCardSections?.find { it.designKey == PunchCardSection.PunchCardDesignKeyType.CHAMPION.design }
                                                .let {
                                                    if (it != null) {
                                                        fragment.punchCardSection = it
                                                    }
                                                }

                                            app().currentActivity?.pushFragment(fragment)
                                        }

                                        override fun onFailure(
                                            requestName: String,
                                            baseServerRequest: GetPunchCardsRequest,
                                            serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse
                                        ) {

                                        }
                                    })
                                    app().requestManager.addToRequestQueue(request)
                                }
                            }

                        app().userManager.requireLogin(userLoginListener)

                    }
                    RESTAURANT_PAGE -> {
                        app().mainActivity?.onStoresTabSelected()
                    }
                    MENU_PAGE -> {
                        app().mainActivity?.showEmptyCartDialog()
                    }
                    OPEN_RESTAURANTS -> {
                        app().mainActivity?.onStoresTabSelected()
                    }
                    OPEN_MCDRIVE_RESTAURANTS -> {
                        val storeFragment = StoresFragment().apply {
                            shouldShowMcDriveStores = true
                        }
                        // Same familiar-IP split as in onAction: fetch stores then push, or push
                        // at once.
                        if (app().requestManager.isFamiliarIp) {
                            val clickListener = object :
                                OnServerRequestDoneListener<GetStoresRequest, GetStoresResponse> {
                                override fun onSuccess(
                                    requestName: String,
                                    baseServerRequest: GetStoresRequest,
                                    baseResponse: GetStoresResponse
                                ) {
                                    app().currentActivity?.pushFragment(storeFragment, PushFragmentOption(true, true,false, true))
                                }

                                override fun onFailure(
                                    requestName: String,
                                    baseServerRequest: GetStoresRequest,
                                    serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse
                                ) {
                                }
                            }

                            app().requestManager.addToRequestQueue(GetStoresRequest(clickListener))
                        } else {
                            app().currentActivity?.pushFragment(storeFragment)
                        }
                    }
                    FAVORITE_ITEMS_PAGE -> {
                        app().favoritesManager.attemptToLaunchFavoriteItemsFragment()
                    }
                    ADDRESSES_PAGE -> {
                        app().userManager.user?.let {
                            app().myAccountManager.attemptToLaunchSavedAddressesFragment(it)
                        }
                    }
                    VEHICLES_PAGE -> {
                        app().myAccountManager.attemptToLaunchSavedCarsFragment()
                    }
                    PAYPAL_PAGE -> {
                        app().myAccountManager.attemptToLaunchSavedPaypalFragment()
                    }
                    MC_FRIENDS_PAGE -> {
                        if (app().generalDeclaration?.shouldShowMcfriends == true) {
                            if(params.containsKey("code")){
                                val code = params["code"]
                                app().userManager.requireLogin(object :
                                    UserManager.UserLoginListener {
                                    override fun onLoggedIn(user: User) {
                                        if (code != null) {
                                            app().currentActivity?.clearFragmentsBackstack()
                                            app().mcFriendsFlowManager.showMcFriendsRedeemCodeFragment(
                                                code
                                            )
                                        }
                                    }
                                })
                            } else {

                                app().userManager.requireLogin(object :
                                    UserManager.UserLoginListener {
                                    override fun onLoggedIn(user: User) {
                                        app().currentActivity?.clearFragmentsBackstack()
                                        app().mcFriendsFlowManager.showMcFriendsRedeemCodeFragment("")
                                    }
                                })
                            }
                        }
                    }

                    MC_CHAMPION_FRIEND_CODE -> {
                        var championCode = ""
                        if(params.containsKey("code")){
                            championCode = params["code"].toString()
                        }
                        app().userManager.requireLogin(object :
                            UserManager.UserLoginListener {
                            override fun onLoggedIn(user: User) {

                                val request = GetPunchCardsRequest(object:
                                    OnServerRequestDoneListener<GetPunchCardsRequest, GetPunchCardsResponse> {
                                    override fun onSuccess(
                                        requestName: String,
                                        baseServerRequest: GetPunchCardsRequest,
                                        baseResponse: GetPunchCardsResponse
                                    ) {
                                        val championCard =  baseResponse.punchCardSections?.find { it.designKey == PunchCardSection.PunchCardDesignKeyType.CHAMPION.design }
                                        val bottomSheet = McDriveCodeFromFriendBottomSheet()
                                        bottomSheet.code = championCode
                                        bottomSheet.imageUrl = championCard?.punchCodePopupIcon.toString()
                                        bottomSheet.show(true)
                                    }

                                    override fun onFailure(
                                        requestName: String,
                                        baseServerRequest: GetPunchCardsRequest,
                                        serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse
                                    ) {

                                    }
                                })
                                app().requestManager.addToRequestQueue(request)
                            }
                        })
                    }
                    CREDIT_CARDS_PAGE -> {
                        app().myAccountManager.attemptToLaunchSavedCreditCardsFragment()
                    }
                    MEAL_CARDS_PAGE -> {
                        app().myAccountManager.attemptToLaunchSavedMealCardsFragment()
                    }
                    LANGUAGE_SETTINGS_PAGE -> {
                        app().myAccountManager.pushChangeLanguageFragment()
                    }
                    SETTINGS_PAGE -> {
                        app().myAccountManager.pushSettingsFragment()
                    }
                    ABOUT_PAGE -> {
                        app().moreManager.pushAboutFragment()
                    }
                    QNA_PAGE -> {
                        app().moreManager.pushFaqsFragment()
                    }

                    PUNCH_CARDS_PAGE -> {
                        app().myAccountManager.attemptToLaunchPunchCardsFragment()
                    }

                    FAVORITE_RESTAURANTS_PAGE -> {
                        app().myAccountManager.attemptToLaunchFavoriteStoresFragment()
                    }

                    BENEFITS_PAGE -> {
                        app().myAccountManager.attemptToLaunchCompensationsFragment()
                    }
                    MC_COINS_PAGE -> {
                        app().myAccountManager.pushMcmoneyInfoPage()
                    }
                    CONTACT_US_PAGE -> {
                        var page: ContentPage? = null
                        // As in onAction, a missing list gives no pages, and the last matching
                        // title wins.
                        for (i in app().generalDeclaration?.contentPages.orEmpty()) {
                            if (i.title.contains("Whatsapp") || i.title.contains("צרו קשר בוואטסאפ")) {
                                page = i
                            }
                        }
                        if (page != null) {
                            app().moreManager.pushContentPageFragment(page.id)
                        }
                    }
                }
            }
        }
        return false

    }

    /**
     * The item push is handed to startOrderDependentTask as taskToRunOnOrderStarted, with
     * groupsStr captured in the lambda.
     */
    private fun handleAddItemDeepLink(groupsStr: String) {
        app().storeMenuManager.startOrderDependentTask(
            taskToRunOnOrderStarted = {
                app().storeMenuManager.pushItemFragmentByGroupString(
                    groupsStr
                )
            }
        )
    }
    fun doesIntentContainDeeplink(intent: Intent?): Boolean {
        return intent?.dataString?.let { data ->
            data.isNotEmpty() && (
                data.contains(DEEPLINK_PREFIX) ||
                data.contains(WEB_DEEPLINK_PREFIX) ||
                data.contains(DYNAMIC_LINK_PREFIX) ||
                data.contains("af_deeplink=true") ||
                data.contains("deep_link_value=") ||
                data.startsWith("imcdonalds."))

        } ?: false
    }

    /**
     * A non-link intent leaves any previously saved value in place; it does not clear it.
     */
    fun attemptToSetStartupDeeplink(intent: Intent?) {
        if (doesIntentContainDeeplink(intent)) {
            pendingColdStartDeeplink = intent?.dataString
        }
    }

    /**
     * The saved string is handled before the field is cleared. Dynamic-link strings are passed raw
     * to attemptHandleDeepLink here and are not resolved through Firebase.
     */
    fun processPendingColdStartDeeplink() {
        pendingColdStartDeeplink?.let { deeplinkUrl ->
            attemptHandleDeepLink(deeplinkUrl)
            pendingColdStartDeeplink = null
        }
    }

    private fun getStorylyUri(url : String?): String {
        // This test runs first, so a custom-scheme url that also contains the https form is
        // returned as is.
        if(url?.startsWith(DEEPLINK_PREFIX) == true || url?.contains(";scheme=imcdonalds://;package=Test%20App;end") == true){
            val storyId = url.substringAfter(";scheme=imcdonalds://;package=Test%20App;end")
            return url
        }
        if(url?.contains("https://applinks.example/?action=storyly&") == true){
            val storyId = url.substringAfter("https://applinks.example/?action=storyly&")
            return "imcdonalds://storyly?${url.substringAfter("https://applinks.example/?action=storyly&")}"
        }
        return ""
    }

    fun attemptHandleDeepLinkAppsFlyer(deepLinkParams: String?) {
        // The task is posted to the main looper, so it runs on the main thread whichever thread
        // calls this. Each call posts its own task, and the later one overwrites the fields.
        Handler(Looper.getMainLooper()).postDelayed({
            params = CollectionUtils.url2ParamsListAppsFlyer(deepLinkParams)
            if (params.isNotEmpty() && params.containsKey("action")) {
                url = "https://applinks.example/${deepLinkParams}"
                pendingDeepLink = url
            }
        }, 3000)
    }

    /**
     * The value uses the dotted format handleAppsFlyerDeeplink parses. Page "mcFriends" with code
     * "AB12" gives "action.navigation_page.mcFriends_code.AB12". A dot inside the code or page
     * adds parts, and only the fourth part is read back as the code.
     */
    fun generateLinkWithAppsflyer(code: String, page : String, message : String) {
        val deepLinkValue = "action.navigation_page.${page}_code.${code}"
        // Each call adds a fresh six-character af_custom_shortlink from randomString.
        ShareInviteHelper.generateInviteUrl(
            app().applicationContext
        ).addParameter("deep_link_value", deepLinkValue)
            .addParameter("af_custom_shortlink", randomString())
            .generateLink(app().applicationContext, object : LinkGenerator.ResponseListener {
                // The generated link is added to the message after a newline. A null link appears
                // as the text "null" in the string template.
                override fun onResponse(p0: String?) {
                    val shareIntent = Intent().apply {
                        action = Intent.ACTION_SEND
                        putExtra(Intent.EXTRA_TEXT, "${message} \n ${p0}")
                        type = "text/plain"
                    }
                    // The chooser opens from the current activity, and nothing opens if there is
                    // none. Its title repeats the full text.
                    app().currentActivity?.startActivity(Intent.createChooser(shareIntent, "${message} \n ${p0}"))
                }

                // A link-generation error is ignored and no chooser opens.
                override fun onResponseError(p0: String?) {}
            })
    }

    /**
     * Each character is drawn from 62 letters and digits, so the default length of 6 gives 62^6,
     * about 5.7 × 10^10, possible strings. Two calls can still return the same string.
     */
    private fun randomString(length: Int = 6): String {
        val charPool = ('a'..'z') + ('A'..'Z') + ('0'..'9')
        return (1..length)
            .map { charPool.random() }
            .joinToString("")
    }

}
