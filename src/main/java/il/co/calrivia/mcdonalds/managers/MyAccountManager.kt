/*
 * Builds the account screen's action lists from server-supplied personal-area entries, turns a
 * tapped entry key into a screen, request or dialog, and runs logout, environment switching and
 * profile edits. Most actions first pass through userManager.requireLogin. They then either push a
 * fragment on the current activity or queue a server request whose success callback pushes one. A
 * profile edit is a chain: sendEditUserInformationRequest leads, when the server asks for
 * two-factor auth, to pushNewVerifyCodeFragment. Its submit calls
 * sendValidationNewCellPhoneServerRequest, and its resend refreshes the token held in the same
 * response object. Shared state is the button list filled by getActionsItems and the logout sheet
 * kept so the logout request can dismiss it.
 */
package il.co.calrivia.mcdonalds.managers

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.webkit.CookieManager
import android.webkit.ValueCallback
import il.co.calrivia.base.BaseEncryption
import il.co.calrivia.base.PushFragmentOption
import il.co.calrivia.interfaces.ITranslations
import il.co.calrivia.interfaces.OnFailureServerRequestListener
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.analytics.AnalyticsManager
import il.co.calrivia.mcdonalds.base.App
import il.co.calrivia.mcdonalds.bottom_sheets.ChangeHostUrlBottomSheet
import il.co.calrivia.mcdonalds.bottom_sheets.LogoutBottomSheet
import il.co.calrivia.mcdonalds.data.Environment
import il.co.calrivia.mcdonalds.data.MyAccountActionItem
import il.co.calrivia.mcdonalds.data.Order
import il.co.calrivia.mcdonalds.data.PersonalAreaData
import il.co.calrivia.mcdonalds.data.Store
import il.co.calrivia.mcdonalds.data.UserAuthenticationData
import il.co.calrivia.mcdonalds.data.UsedInfo
import il.co.calrivia.mcdonalds.data.User
import il.co.calrivia.mcdonalds.fragments.ChooseLanguageFragment
import il.co.calrivia.mcdonalds.fragments.ContentPageFragment
import il.co.calrivia.mcdonalds.fragments.FavoriteOrdersFragment
import il.co.calrivia.mcdonalds.fragments.FavoriteStoresFragment
import il.co.calrivia.mcdonalds.fragments.SavedAddressesFragment
import il.co.calrivia.mcdonalds.fragments.SavedCarsFragment
import il.co.calrivia.mcdonalds.fragments.SavedCompensationFragment
import il.co.calrivia.mcdonalds.fragments.SavedCreditCardsFragment
import il.co.calrivia.mcdonalds.fragments.SavedMealCardsFragment
import il.co.calrivia.mcdonalds.fragments.SavedPayPalFragment
import il.co.calrivia.mcdonalds.fragments.SettingsFragment
import il.co.calrivia.mcdonalds.fragments.UserMcCoinsFragment
import il.co.calrivia.mcdonalds.fragments.VerifyCodeFragment
import il.co.calrivia.mcdonalds.fragments.mc_wallet.McWalletHistoryFragment
import il.co.calrivia.mcdonalds.server_requests.EditUserInformationServerRequest
import il.co.calrivia.mcdonalds.server_requests.GetUserFavoriteStoresServerRequest
import il.co.calrivia.mcdonalds.server_requests.GetUserFavoritesOrdersServerRequest
import il.co.calrivia.mcdonalds.server_requests.GetUserMcMoneyRequest
import il.co.calrivia.mcdonalds.server_requests.GetUserMcWalletRequest
import il.co.calrivia.mcdonalds.server_requests.LogoutUserRequest
import il.co.calrivia.mcdonalds.server_requests.ValidateTwoFactorAuthCellPhoneServerRequest
import il.co.calrivia.mcdonalds.server_responses.BlankResponse
import il.co.calrivia.mcdonalds.server_responses.EditUserInformationResponse
import il.co.calrivia.mcdonalds.server_responses.GetUserFavoriteStoresResponse
import il.co.calrivia.mcdonalds.server_responses.GetUserFavoritesOrdersResponse
import il.co.calrivia.mcdonalds.server_responses.GetUserMcMoneyResponse
import il.co.calrivia.mcdonalds.server_responses.GetUserMcWalletResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_responses.BaseServerRequestResponse.ServerRequestFailureResponse
import il.co.calrivia.singleton_holders.SingletonHolder
import java.util.Objects

/**
 * Keeps only the two fields below as state; every other dependency is reached through app() on
 * each call, so the current user, activity and declarations are read at call time, not cached.
 */
class MyAccountManager : McBaseManager() {

    /**
     * The companion hands SingletonHolder the no-argument constructor reference to create the
     * instance from.
     */
    companion object : SingletonHolder<MyAccountManager>(::MyAccountManager)

    /**
     * Set by showLogOutBottomSheet and dismissed by sendLogOutRequest once cookies are cleared;
     * each new sheet replaces the reference, so only the latest one gets dismissed.
     */
    var logoutBottomSheet: LogoutBottomSheet? = null
    /**
     * Filled as a side effect of getActionsItems, so read it only after that call; each call
     * clears and refills it, and being public and mutable, any caller can change it in between.
     */
    var buttonsItemsList: MutableList<MyAccountActionItem> = mutableListOf()

    // McCoins and benefits entries go to the buttons list (filled anew on each call), all others to the returned list
    fun getActionsItems(): List<MyAccountActionItem> {
        val myAccountActionsItemsList: MutableList<MyAccountActionItem> = mutableListOf()
        buttonsItemsList.clear()
        // The !! makes a null general declaration or a null entry array throw NullPointerException
        // instead of yielding empty lists; entries keep their server order in both lists.
        val personalAreaArr = app().generalDeclaration?.personalAreaArr!!
        for (personalAreaData in personalAreaArr) {
            // Keys are compared as strings against toString() of the two ids. Example: with
            // myMccoinsID 5, an entry keyed "5" goes to buttonsItemsList, while "50" goes to the
            // returned list.
            if (personalAreaData.key == app().generalDeclaration?.myMccoinsID.toString() || (personalAreaData.key == app().generalDeclaration?.myBenefitsID.toString())) {
                buttonsItemsList.add(MyAccountActionItem(personalAreaData.title, personalAreaData.imageUrl, personalAreaData.key))
            } else {
                myAccountActionsItemsList.add(MyAccountActionItem(personalAreaData.title, personalAreaData.imageUrl, personalAreaData.key))
            }
        }
        // Developer entries are appended after all server entries, only when the flag is exactly
        // true; a null user or null flag skips them. Each uses its title as its key and 0 as the
        // image argument.
        if (app().userManager.user?.shouldShowDevOptions == true) {
            myAccountActionsItemsList.add(MyAccountActionItem("עבור למצב בדיקות", 0, "עבור למצב בדיקות"))
        }
        if (app().userManager.user?.shouldShowCallLogs == true) {
            myAccountActionsItemsList.add(MyAccountActionItem("שלח קריאות שרת למייל", 0, "שלח קריאות שרת למייל"))
        }
        return myAccountActionsItemsList
    }

    /**
     * Matches the entry key against MyAccountName enum values; a key matching none does nothing.
     * The early return means that with no current user, no action starts, even those that would
     * call requireLogin themselves.
     */
    fun preformAction(action: String) {
        val user = app().userManager.user ?: return
        when (action) {
            PersonalAreaData.MyAccountName.MY_MC_MONEY.value -> sendGetUserMcMoneyServerRequest()
            PersonalAreaData.MyAccountName.MY_ORDERS.value -> getUserLastOrdersAndLaunchOrdersFragment(false)
            PersonalAreaData.MyAccountName.ADDRESSES.value -> attemptToLaunchSavedAddressesFragment(user)
            PersonalAreaData.MyAccountName.MY_GIFTS.value -> attemptToLaunchCompensationsFragment()
            PersonalAreaData.MyAccountName.FAVORITE_PRODUCTS.value -> app().favoritesManager.attemptToLaunchFavoriteItemsFragment()
            PersonalAreaData.MyAccountName.FAVORITE_ORDERS.value -> attemptToLaunchFavoriteOrdersFragment()
            PersonalAreaData.MyAccountName.FAVORITE_RESTAURANTS.value -> attemptToLaunchFavoriteStoresFragment()
            PersonalAreaData.MyAccountName.MEAL_CARD.value -> attemptToLaunchSavedMealCardsFragment()
            PersonalAreaData.MyAccountName.CREDIT_CARDS.value -> attemptToLaunchSavedCreditCardsFragment()
            PersonalAreaData.MyAccountName.PAYPAL.value -> attemptToLaunchSavedPaypalFragment()
            PersonalAreaData.MyAccountName.CARS.value -> attemptToLaunchSavedCarsFragment()
            PersonalAreaData.MyAccountName.SETTINGS.value -> pushSettingsFragment()
            PersonalAreaData.MyAccountName.LANGUAGE_SETTINGS.value -> pushChangeLanguageFragment()
            PersonalAreaData.MyAccountName.LOG_OUT.value -> showLogOutBottomSheet()
            PersonalAreaData.MyAccountName.CHANGE_HOST_URL.value -> showSelectEnvironmentDialog()
            PersonalAreaData.MyAccountName.DEFAULT_VALUE.value -> app().requestManager.sendLogToEmail()
            PersonalAreaData.MyAccountName.MC_FRIENDS.value -> app().mcFriendsFlowManager.showMcFriendsRedeemCodeFragment("")
            PersonalAreaData.MyAccountName.PUNCH_CARDS.value -> attemptToLaunchPunchCardsFragment()
            PersonalAreaData.MyAccountName.MC_WALLET.value -> showMcWalletFragment()
            PersonalAreaData.MyAccountName.MY_LIBRARY.value -> app().libraryBooksManager.showMyLibraryFragment()
        }
    }

    private fun showMcWalletFragment() {
        // Login first, then the wallet request; the history fragment is created and pushed only on
        // success, carrying the whole response, and onFailure does nothing here.
        app().userManager.requireLogin(object : UserManager.UserLoginListener {
            override fun onLoggedIn(user: User) {
                val getUserMcWalletRequest = GetUserMcWalletRequest(object : OnServerRequestDoneListener<GetUserMcWalletRequest, GetUserMcWalletResponse> {
                    override fun onSuccess(requestName: String, baseServerRequest: GetUserMcWalletRequest, baseResponse: GetUserMcWalletResponse) {
                        val mcWalletHistoryFragment = McWalletHistoryFragment()
                        mcWalletHistoryFragment.response = baseResponse
                        app().currentActivity?.pushFragment(mcWalletHistoryFragment)
                    }

                    override fun onFailure(requestName: String, baseServerRequest: GetUserMcWalletRequest, serverRequestFailure: ServerRequestFailureResponse) {}
                })
                app().requestManager.addToRequestQueue(getUserMcWalletRequest)
            }
        })
    }

    /**
     * Only starts the punch-cards request after login; showing any screen from its result is left
     * to punchCardsManager.
     */
    fun attemptToLaunchPunchCardsFragment() {
        app().userManager.requireLogin(object : UserManager.UserLoginListener {
            override fun onLoggedIn(user: User) {
                app().punchCardsManager.sendGetPunchCardsRequest()
            }
        })
    }

    /**
     * Pushes directly with no login check or request; reached through preformAction, a current
     * user already exists.
     */
    fun attemptToLaunchSavedAddressesFragment(user:User) {
        app().currentActivity?.pushFragment(SavedAddressesFragment(true))
    }

    /**
     * Login, then the balance request; on success shouldShowInfoPage picks the info content page
     * over the balance fragment.
     */
    fun sendGetUserMcMoneyServerRequest() {
        app().userManager.requireLogin(object : UserManager.UserLoginListener {
            override fun onLoggedIn(user: User) {
                val baseServerRequestListener =
                    object : OnServerRequestDoneListener<GetUserMcMoneyRequest, GetUserMcMoneyResponse> {
                        // This override and the other one-line onFailure overrides below only
                        // delegate to the interface default, so failure handling is whatever
                        // OnServerRequestDoneListener provides.
                        override fun onFailure(s: String, request: GetUserMcMoneyRequest, response: ServerRequestFailureResponse) {
                            super.onFailure(s, request, response)
                        }

                        override fun onSuccess(requestName: String, baseServerRequest: GetUserMcMoneyRequest, baseResponse: GetUserMcMoneyResponse) {
                            if (baseResponse.shouldShowInfoPage) {
                                pushMcmoneyInfoPage()
                            } else {
                                pushMcDonaldsMoneyFragment(baseResponse)
                            }
                        }
                    }
                val getUserMcMoneyRequest = GetUserMcMoneyRequest(baseServerRequestListener)
                app().requestManager.addToRequestQueue(getUserMcMoneyRequest)
            }
        })
    }

    private fun showSelectEnvironmentDialog() {
        val bottomSheet = ChangeHostUrlBottomSheet()
        // The sheet's callback hands the chosen Environment to switchEnvironment, which ends by
        // restarting the app.
        bottomSheet.onEnvironmentSelected = { environment ->
            this.switchEnvironment(
                environment
            )
        }
        bottomSheet.show()
    }

    fun switchEnvironment(environment: Environment) {
        // The host URL is written to disk under QA_FILE/env before restartApp is called, so it is
        // stored whatever restartApp does next; the bundle also carries it to the restarted app.
        app().writeToDisk("QA_FILE", "env", environment.hostUrl)
        val bundle: Bundle = createBundleWithSelectedEnv(environment)
        app().restartApp(bundle)
    }

    /**
     * These keys must match what the restarted app reads. startAppInDevMode is always true,
     * devIsShowDevModeOption copies the user's shouldShowCallLogs flag (false with no user), and
     * devHostUrl/devMediaUrl come from the chosen environment.
     */
    private fun createBundleWithSelectedEnv(environment: Environment): Bundle {
        val bundle = Bundle()
        bundle.putBoolean("startAppInDevMode", true)
        val isShowDevModeOption: Boolean =
            app().userManager.user?.shouldShowCallLogs ?: false
        bundle.putBoolean("devIsShowDevModeOption", isShowDevModeOption)
        bundle.putString("devHostUrl", environment.hostUrl)
        bundle.putString("devMediaUrl", environment.mediaUrl)
        return bundle
    }

    /**
     * Pushes UserMcCoinsFragment with the same PushFragmentOption values as pushMcmoneyInfoPage.
     */
    fun pushMcDonaldsMoneyFragment(userMcMoneyResponse: GetUserMcMoneyResponse) {
        val userMcCoinsBarcodeFragment = UserMcCoinsFragment()
        app().currentActivity?.pushFragment(
            userMcCoinsBarcodeFragment,
            PushFragmentOption(true, true, false, true)
        )
    }


    fun pushMcmoneyInfoPage() {
        // Does nothing when the declaration or its mcmoneyInfoContentPage is null, so the balance
        // flow can end with no screen shown.
        app().generalDeclaration?.mcmoneyInfoContentPage?.let { contentPage ->
            val contentPageFragment = ContentPageFragment(contentPage)
            app().currentActivity?.pushFragment(
                contentPageFragment,
                PushFragmentOption(true, true, false, true)
            )
        }
    }

    fun attemptToLaunchCompensationsFragment() {
        app().userManager.requireLogin(object : UserManager.UserLoginListener {
            override fun onLoggedIn(user: User) {
                app().currentActivity?.pushFragment(SavedCompensationFragment())
            }
        })
    }

    /**
     * The older version's favourite whole orders: fetched after login, shown in FavoriteOrdersFragment;
     * none shows the "no orders" message.
     */
    fun attemptToLaunchFavoriteOrdersFragment() {
        app().userManager.requireLogin(object : UserManager.UserLoginListener {
            override fun onLoggedIn(user: User) {
                // Goes through App.sendRequest with the communication package's untyped listener
                // rather than requestManager's queue, so the response arrives as Any and is cast;
                // a response of another type would throw ClassCastException.
                App.getInstance().sendRequest(GetUserFavoritesOrdersServerRequest(app(), object : il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener {
                    override fun onSuccess(method: String, response: Any) {
                        val favoriteOrders = (response as GetUserFavoritesOrdersResponse).orders
                        if (favoriteOrders.isNullOrEmpty()) {
                            app().dialogManager.showMessage(App.getInstance().translators.alertsTranslate.messageNoOrders)
                            return
                        }
                        val favoriteOrdersFragment = FavoriteOrdersFragment()
                        // After the isNullOrEmpty check the list is non-null; it travels as a
                        // Serializable argument under FAVORITES_KEY, so the list and its items
                        // must be serializable.
                        favoriteOrdersFragment.arguments = Bundle().apply { putSerializable(FavoriteOrdersFragment.FAVORITES_KEY, favoriteOrders) }
                        app().currentActivity?.pushFragment(favoriteOrdersFragment)
                    }

                    // Failure is ignored; no message comes from this callback.
                    override fun onFailure(method: String, failedResponse: ServerRequestFailureResponse?) {
                    }
                }))
            }
        })
    }

    /**
     * Login, then fetch favourite store ids; a non-empty list opens FavoriteStoresFragment, an
     * empty one shows the translation for mobile_myAccount_no_favorite_branches.
     */
    fun attemptToLaunchFavoriteStoresFragment() {
        app().userManager.requireLogin(object : UserManager.UserLoginListener {
            override fun onLoggedIn(user: User) {
                val baseServerRequestListener =
                    object : OnServerRequestDoneListener<GetUserFavoriteStoresServerRequest, GetUserFavoriteStoresResponse> {
                        override fun onFailure(s: String, request: GetUserFavoriteStoresServerRequest, response: ServerRequestFailureResponse) {
                            super.onFailure(s, request, response)
                        }

                        override fun onSuccess(requestName: String, baseServerRequest: GetUserFavoriteStoresServerRequest, baseResponse: GetUserFavoriteStoresResponse) {
                            if (baseResponse.favoriteStoresIds.isNotEmpty()) {
                                val favoriteStoresFragment = FavoriteStoresFragment()
                                // The fragment gets both the raw ids and the Store objects matched
                                // against storesManager.stores; an id with no loaded store stays
                                // in favStoresListIds but has no entry in favStoresList.
                                favoriteStoresFragment.favStoresListIds = baseResponse.favoriteStoresIds
                                val matchStoresToStoresFromStoreManager =
                                    getMatchingStores(baseResponse.favoriteStoresIds, app().storesManager.stores)
                                favoriteStoresFragment.favStoresList = matchStoresToStoresFromStoreManager
                                app().currentActivity?.pushFragment(favoriteStoresFragment)
                            } else {
                                app().dialogManager
                                    .showMessage(
                                        (app().appManager
                                            .translations as ITranslations).getTranslation(
                                            "mobile_myAccount_no_favorite_branches"
                                        )
                                    )
                            }
                        }
                    }
                val getUserFavoriteStoresServerRequest =
                    GetUserFavoriteStoresServerRequest(baseServerRequestListener)
                app().requestManager.addToRequestQueue(
                    getUserFavoriteStoresServerRequest
                )
            }
        })
    }

    /**
     * Filters stores by exact string match of storeIndex, keeping the stores' order rather than
     * the id order. Example: ids ["3","7"] with stores indexed 7, 1, 3 give [7, 3]. Work is stores
     * × ids, since contains scans the id list; duplicate stores are kept twice and either empty
     * input gives an empty list.
     */
    fun getMatchingStores(
        favStoresListIds: List<String>,
        stores: List<Store>
    ): MutableList<Store> {
        val favStores: MutableList<Store> = ArrayList()
        for (store in stores) if (favStoresListIds.contains(store.storeIndex)) favStores.add(
            store
        )
        return favStores
    }

    /**
     * Two gates in order: login, then the CreditCard pin lock, with the fragment pushed only
     * inside the lock task's lambda. attemptToLaunchSavedPaypalFragment and
     * attemptToLaunchSavedCreditCardsFragment follow the same pattern with the same lock type.
     */
    fun attemptToLaunchSavedMealCardsFragment() {
        app().userManager.requireLogin(object : UserManager.UserLoginListener {
            override fun onLoggedIn(user: User) {
                app().userManager
                    .startPinLockDependentTask(UserManager.LockType.CreditCard) {
                        app().currentActivity?.pushFragment(
                            SavedMealCardsFragment(false)
                        )
                    }
            }
        })
    }

    fun attemptToLaunchSavedPaypalFragment() {
        app().userManager.requireLogin(object : UserManager.UserLoginListener {
            override fun onLoggedIn(user: User) {
                app().userManager
                    .startPinLockDependentTask(UserManager.LockType.CreditCard) {
                        app().currentActivity?.pushFragment(
                            SavedPayPalFragment(false)
                        )
                    }
            }
        })
    }

    fun attemptToLaunchSavedCreditCardsFragment() {
        app().userManager.requireLogin(object : UserManager.UserLoginListener {
            override fun onLoggedIn(user: User) {
                app().userManager
                    .startPinLockDependentTask(UserManager.LockType.CreditCard) {
                        app().currentActivity?.pushFragment(
                            SavedCreditCardsFragment()
                        )
                    }
            }
        })
    }

    /**
     * Login, then previousOrdersManager pushes its own fragment; the get_user_last_orders event is
     * sent only after that call returns.
     */
    fun getUserLastOrdersAndLaunchOrdersFragment(shouldClearFragmentsBackstack: Boolean) {
        app().userManager.requireLogin(object : UserManager.UserLoginListener {
            override fun onLoggedIn(user: User) {
                app().previousOrdersManager.pushPreviousOrdersFragment()
                AnalyticsManager.getInstance().firebaseAnalyticsManager.sendEvent("get_user_last_orders", null)
            }
        })
    }

    /**
     * A new sheet on every call, stored so sendLogOutRequest can dismiss it after the server
     * confirms.
     */
    fun showLogOutBottomSheet() {
        logoutBottomSheet = LogoutBottomSheet()
        logoutBottomSheet?.show(true);
    }

    /**
     * All local cleanup below runs only on server success; on failure none of it runs.
     */
    fun sendLogOutRequest() {
        val baseServerRequestListener =
            object : OnServerRequestDoneListener<LogoutUserRequest, BlankResponse> {
                override fun onFailure(s: String, request: LogoutUserRequest, response: ServerRequestFailureResponse) {
                    super.onFailure(s, request, response)
                }

                override fun onSuccess(requestName: String, baseServerRequest: LogoutUserRequest, baseResponse: BlankResponse) {
                    // Cookies go first; every other step waits for removeAllCookies' callback,
                    // whose Boolean is not checked, so cleanup runs whether or not any cookie was
                    // removed.
                    CookieManager.getInstance().removeAllCookies(object : ValueCallback<Boolean> {
                        override fun onReceiveValue(value: Boolean) {
                            app().fcmTokenManager.unregisterPushNotification()
                            // The user object is still set at this point, which lets the login
                            // type check run before the restart.
                            val user = app().userManager.user
                            if (user != null) {
                                if (user.userType == UserAuthenticationData.LoginType.FACEBOOK.id) {
                                    app().facebookManager.logout()
                                }
                            }
                            app().blingsManager.cleanBlingsOnUserLogout()
                            app().userCacheManager.clearSilentLoginData()
                            // Replaces the current order with a fresh Order() so the previous
                            // order object is dropped.
                            app().orderManager.currentOrder = Order()
                            AnalyticsManager.getInstance().sendEventToAnalytics("logout", null, null, null)
                            logoutBottomSheet?.dismissAllowingStateLoss()
                            val runnable = Runnable {
                                app().restartApp()
                            }
                            // The handler uses the looper of the thread running this callback, and
                            // requireNonNull throws NullPointerException if that thread has none.
                            // The restart is posted 1500 ms later, after the sheet's dismissal.
                            val handler =
                                Handler(
                                    Objects.requireNonNull(
                                        Looper.myLooper()
                                    )
                                )
                            handler.postDelayed(runnable, 1500)
                        }
                    })
                }
            }
        val logoutUserRequest = LogoutUserRequest(baseServerRequestListener)
        app().requestManager.addToRequestQueue(logoutUserRequest)
    }

    fun pushChangeLanguageFragment() {
        // Pushed without a login check, unlike settings and saved cars.
        val fragment = ChooseLanguageFragment()
        app().currentActivity?.pushFragment(fragment)
    }

    fun attemptToLaunchSavedCarsFragment() {
        app().userManager.requireLogin(object : UserManager.UserLoginListener {
            override fun onLoggedIn(user: User) {
                app().currentActivity?.pushFragment(SavedCarsFragment())
            }
        })
    }

    fun pushSettingsFragment() {
        app().userManager.requireLogin(object : UserManager.UserLoginListener {
            override fun onLoggedIn(user: User) {
                val fragment = SettingsFragment()
                fragment.onActionListener = object : SettingsFragment.OnActionListener {
                    override fun onSaveUserData(firstName: String, lastName: String, phoneNumber: String) {}

                    override fun onGetUpdates(getUpdates: Boolean) {}
                    override fun onSecurePayment(securePayment: Boolean) {}
                }
                app().currentActivity?.pushFragment(
                    fragment, PushFragmentOption(true, true, false)
                )
            }
        })
    }

    /**
     * First step of a profile edit. When usedInfo has twoFactorAuth true, control passes to
     * pushNewVerifyCodeFragment with all inputs. Otherwise the current user is updated in place
     * from usedInfo, posted to userLiveData and handed to the listener. If usedInfo is null, null
     * is posted and the listener receives null.
     */
    fun sendEditUserInformationRequest(firstName: String, lastName: String, phoneNumber: String, onEditUserInformationChangedListener: OnUserInformationChangedListener?) {
        val baseServerRequestListener =
            object : OnServerRequestDoneListener<EditUserInformationServerRequest, EditUserInformationResponse> {
                override fun onFailure(requestName: String, baseServerRequest: EditUserInformationServerRequest, serverRequestFailure: ServerRequestFailureResponse) {
                    super.onFailure(requestName, baseServerRequest, serverRequestFailure)
                }

                override fun onSuccess(requestName: String, baseServerRequest: EditUserInformationServerRequest, baseResponse: EditUserInformationResponse) {
                    if (baseResponse.usedInfo != null && baseResponse.usedInfo?.twoFactorAuth == true) {
                        pushNewVerifyCodeFragment(baseResponse, onEditUserInformationChangedListener, phoneNumber, firstName, lastName)
                    } else {
                        // updateUserData runs here and again on the next line; both calls mutate
                        // and return the same user object, so LiveData and listener see identical
                        // values.
                        app().userManager.userLiveData.postValue(baseResponse.usedInfo?.let { updateUserData(it) })
                        onUserInformationChangedResponse(onEditUserInformationChangedListener, baseResponse.usedInfo?.let { updateUserData(it) })
                    }
                }
            }
        val editUserInformationServerRequest = EditUserInformationServerRequest(firstName, lastName, phoneNumber, baseServerRequestListener)
        app().requestManager.addToRequestQueue(editUserInformationServerRequest)
    }

    fun pushNewVerifyCodeFragment(editUserInformationResponse: EditUserInformationResponse, onEditUserInformationChangedListener: OnUserInformationChangedListener?, phoneNumber: String?, firstName: String?, lastName: String?) {
        // SMS retrieval is started before the fragment is pushed; firstName and phoneNumber pass
        // through toString(), so a null becomes the text "null".
        app().smsRetrievalManager.startSmsRetrieval()
        val fragment = VerifyCodeFragment()
        fragment.name = firstName.toString()
        fragment.sentTo = phoneNumber.toString()
        fragment.subTitle = (app().appManager.translations as ITranslations).getTranslation("mobile_verification_code_second_title")
        fragment.verifyCodeFragmentCallback = object : VerifyCodeFragment.VerifyCodeFragmentCallback {
            // Validation is sent only when a listener was given and usedInfo holds a token;
            // otherwise a submit does nothing. Any exception, including one thrown by encryption
            // in sendValidationNewCellPhoneServerRequest, is caught and printed, and the screen
            // stays as it is.
            override fun onSubmit(code: String, onWrongCodeListener: VerifyCodeFragment.OnWrongCodeListener) {
                try {
                    if (onEditUserInformationChangedListener != null && editUserInformationResponse.usedInfo != null) {
                        val changedUsedInfo = editUserInformationResponse.usedInfo
                        if (changedUsedInfo != null && changedUsedInfo.token != null) {
                            requireNotNull(changedUsedInfo.token).let {
                                sendValidationNewCellPhoneServerRequest(
                                    code, it,
                                    onWrongCodeListener, onEditUserInformationChangedListener
                                )
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Resend passes this same response object, so a successful resend overwrites its
            // usedInfo.token and the next onSubmit validates with the new token.
            override fun onResendCode() {
                editUserInformationResponse.let {
                    sendEditUserInformationRequestToResend(
                        firstName, lastName, phoneNumber,
                        it
                    )
                }
            }
        }
        app().currentActivity?.pushFragment(
            fragment, PushFragmentOption(true, false, false)
        )
    }

    /**
     * Resends the edit only when all three strings are non-null and non-empty, otherwise nothing
     * happens. On success the new token is copied into the given response's usedInfo; the !!
     * throws NullPointerException if either usedInfo is null.
     */
    fun sendEditUserInformationRequestToResend(firstName: String?, lastName: String?,
                                               phoneNumber: String?, onEditUserInformationChangedLisener: EditUserInformationResponse) {
        if ((!firstName.isNullOrEmpty()) && (!lastName.isNullOrEmpty()) && (!phoneNumber.isNullOrEmpty())) {
            val baseServerRequestListener =
                object : OnServerRequestDoneListener<EditUserInformationServerRequest, EditUserInformationResponse> {
                    override fun onFailure(requestName: String, baseServerRequest: EditUserInformationServerRequest, serverRequestFailure: ServerRequestFailureResponse) {
                        super.onFailure(requestName, baseServerRequest, serverRequestFailure)
                    }

                    override fun onSuccess(requestName: String, baseServerRequest: EditUserInformationServerRequest, baseResponse: EditUserInformationResponse) {
                        onEditUserInformationChangedLisener.usedInfo!!.token = baseResponse.usedInfo!!.token
                    }
                }
            val editUserInformationServerRequest = EditUserInformationServerRequest(firstName, lastName, phoneNumber, baseServerRequestListener)
            app().requestManager.addToRequestQueue(editUserInformationServerRequest)
        }
    }

    /**
     * Mutates the shared current user in place and returns that same object; with no user it
     * returns null and changes nothing. Each string goes through toString(), so a null field in
     * the response is stored as the text "null"; newsLetter is copied unchanged.
     */
    private fun updateUserData(response: UsedInfo): User? {
        val user = app().userManager.user
        user?.phone = response.phoneNumber.toString()
        user?.firstName = response.firstName.toString()
        user?.lastName = response.lastName.toString()
        user?.fullName = response.fullName.toString()
        user?.birthday = response.birthday.toString()
        user?.newsLetter = response.newsLetter
        return user
    }

    /**
     * Last step of the chain: the entered code is AES-encrypted by BaseEncryption before being
     * sent with the auth token, and encryption errors are thrown to the caller. On success the
     * user is updated and posted, the listener is notified when usedInfo is present, and a new
     * SettingsFragment is pushed.
     */
    @Throws(Exception::class)
    fun sendValidationNewCellPhoneServerRequest(
            encryptCode: String, authUserToken: String,
            onWrongCodeListener: VerifyCodeFragment.OnWrongCodeListener?,
            onEditUserInformationChangedListener: OnUserInformationChangedListener?,
    ) {
        val encryptedCode: String = BaseEncryption.getInstance().encryptAes(encryptCode)
        val baseServerRequestListener = object :
            OnServerRequestDoneListener<ValidateTwoFactorAuthCellPhoneServerRequest, EditUserInformationResponse> {
            override fun onSuccess(
                    requestName: String,
                    baseServerRequest: ValidateTwoFactorAuthCellPhoneServerRequest,
                    baseResponse: EditUserInformationResponse
            ) {
                // Unlike the listener call below, the LiveData receives null when usedInfo is
                // null.
                app().userManager.userLiveData.postValue(baseResponse.usedInfo?.let { updateUserData(it) })
                baseResponse.usedInfo?.let {
                    onUserInformationChangedResponse(
                        onEditUserInformationChangedListener, updateUserData(it)
                    )
                }
                app().currentActivity?.pushFragment(SettingsFragment())
            }

            override fun onFailure(
                    requestName: String,
                    baseServerRequest: ValidateTwoFactorAuthCellPhoneServerRequest,
                    serverRequestFailure: ServerRequestFailureResponse
            ) {
                // 1499 carries a server message to show instead of the wrong-code state
                if (serverRequestFailure.getErrorId() == 1499 && serverRequestFailure.getContent().length > 0) {
                    if (onWrongCodeListener != null) {
                        onWrongCodeListener.onServerError(serverRequestFailure.getContent())
                    }
                } else {
                    if (onWrongCodeListener != null) {
                        onWrongCodeListener.onWrongCode()
                    }
                }
            }
        }
        val validateTwoFactorAuthCellPhoneServerRequest =
            ValidateTwoFactorAuthCellPhoneServerRequest(authUserToken, encryptedCode,
                baseServerRequestListener)
        app().requestManager.addToRequestQueue(validateTwoFactorAuthCellPhoneServerRequest)
    }

    /**
     * Forwards to the listener only when one was given; the user may itself be null and is passed
     * on unchanged.
     */
    private fun onUserInformationChangedResponse(
            onEditUserInformationChangedListener: OnUserInformationChangedListener?,
            user: User?
    ) {
        if (onEditUserInformationChangedListener != null) {
            onEditUserInformationChangedListener.onUserInformationChanged(user)
        }
    }

    /**
     * Adds a success callback to the failure listener contract, so one object handles both
     * outcomes of an edit.
     */
    interface OnUserInformationChangedListener : OnFailureServerRequestListener<BaseServerRequest> {
        fun onUserInformationChanged(user: User?)
    }
}
