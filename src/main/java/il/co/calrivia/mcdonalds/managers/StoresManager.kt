/*
 * Holds the app's shared list of stores and the user's store state, and sends the server requests
 * around them. Assigning stores, or calling sortStoresByLocationOrLexicographic, starts a
 * collector on location-provider broadcasts. When location changes state, the list is sorted by
 * distance if location is on or by name if it is off, and the result goes to storesUpdateCallback.
 * Store details, favorites and store selection each build a request object and queue it on
 * app().requestManager. Their success callbacks update favoriteStoresId, selectedStoreLiveData,
 * the current order and the store menu, and may push a fragment.
 */
package il.co.calrivia.mcdonalds.managers

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Bundle

import androidx.core.location.LocationManagerCompat
import androidx.lifecycle.MutableLiveData

import il.co.calrivia.base.PushFragmentOption
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.managers.BaseLocationManager
import il.co.calrivia.mcdonalds.analytics.AnalyticsManager
import il.co.calrivia.mcdonalds.data.Order
import il.co.calrivia.mcdonalds.data.PackingType
import il.co.calrivia.mcdonalds.data.RecommendedCategory
import il.co.calrivia.mcdonalds.data.Store
import il.co.calrivia.mcdonalds.data.StoreFeature
import il.co.calrivia.mcdonalds.data.StoreMenu
import il.co.calrivia.mcdonalds.fragments.ChooseDineInOrderTypeFragment
import il.co.calrivia.mcdonalds.fragments.StoreDetailsFragment
import il.co.calrivia.mcdonalds.server_request_data.AddStoreToFavoritesRequestData
import il.co.calrivia.mcdonalds.server_request_data.GetStoreRequestData
import il.co.calrivia.mcdonalds.server_request_data.SetStoreRequestData
import il.co.calrivia.mcdonalds.server_requests.AddStoreToFavoritesRequest
import il.co.calrivia.mcdonalds.server_requests.GetStoreRequest
import il.co.calrivia.mcdonalds.server_requests.GetUserFavoriteStoresServerRequest
import il.co.calrivia.mcdonalds.server_requests.SetStoreRequest
import il.co.calrivia.mcdonalds.server_responses.AddStoreToFavoritesResponse
import il.co.calrivia.mcdonalds.server_responses.GetStoreResponse
import il.co.calrivia.mcdonalds.server_responses.GetUserFavoriteStoresResponse
import il.co.calrivia.mcdonalds.server_responses.SetStoreResponse
import il.co.calrivia.server_responses.BaseServerRequestResponse.ServerRequestFailureResponse
import il.co.calrivia.singleton_holders.SingletonHolder
import il.co.calrivia.utils.NumberUtils
import il.co.calrivia.utils.Translations

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

@SuppressLint("MissingPermission")
@FlowPreview
class StoresManager : McBaseManager() {

    /**
     * Upper bound for a known distance; a distance of 1,000,000 m or more is labelled as unknown
     * by getDistanceUnit.
     */
    private val maxDistanceInMeters = 1000000
    /**
     * Set by a successful sendSetStoreRequest with the store returned by the server, which is also
     * copied into the current order.
     */
    val selectedStoreLiveData = MutableLiveData<Store>()
    /**
     * Replaced as a whole by sendGetUserFavoriteStoresRequest, and appended to without duplicates
     * by sendAddStoreToFavoritesRequest.
     */
    var favoriteStoresId: MutableList<String> = mutableListOf()
    /**
     * Posted true once the menu from a set-store response has finished setting its categories.
     */
    var didFinishMenuParsing = MutableLiveData<Boolean>()
    /**
     * Collector started by sortStoresByLocationOrLexicographic; kept so the next call can cancel
     * it, which closes the callbackFlow and unregisters its receiver.
     */
    private var locationEnabledJob: Job? = null
    var stores: MutableList<Store> = ArrayList()
        set(value) {
            field = value
            // Every assignment starts a new collector on the location-enabled flow. The earlier
            // collector is cancelled first, so only one receiver stays registered.
            sortStoresByLocationOrLexicographic(false)
        }
    /**
     * Receives the same mutable stores list after each sort, not a copy, so it changes if the list
     * is sorted again.
     */
    var storesUpdateCallback: StoresUpdateCallback? = null

    /**
     * Attached to the IO coroutines started by the sort methods; an exception thrown there is only
     * printed, and the callback for that sort is not called.
     */
    val coroutineExceptionHandler = CoroutineExceptionHandler { _, exception ->
        exception.printStackTrace()
    }

    /**
     * The companion hands SingletonHolder a factory that builds StoresManager with no arguments.
     */
    companion object : SingletonHolder<StoresManager>({
        StoresManager()
    })

    interface StoresUpdateCallback {
        fun onStoresUpdated(stores: List<Store>)
    }

    /**
     * shouldAskPermission is only passed on to the distance sort when a location-on state gets
     * through; nothing is sorted until the receiver gets a provider-change broadcast.
     */
    fun sortStoresByLocationOrLexicographic(shouldAskPermission: Boolean = false) {
        val locationEnabledFlow = app().getLocationEnabledFlow()
        // Local to this call, so every new collector starts from false: an "off" broadcast right
        // after a restart is dropped as unchanged, while the first "on" one gets through.
        var lastLocationEnabledState = false
        locationEnabledJob?.cancel()
        locationEnabledJob = locationEnabledFlow
            // Pass on only known states that differ from the last one seen
            .filter {
                it?.let { st ->
                    if (st != lastLocationEnabledState) {
                        lastLocationEnabledState = st
                        true
                    } else false
                } ?: false
            }
            .debounce(5_000)
            .onEach {
                if (it == true) {
                    sortStoresAndCalculateDistanceByLocation(shouldAskPermission)
                } else {
                    sortStoresByLexicographic()
                }
            }
            .launchIn(CoroutineScope(Dispatchers.Main))
    }

    /**
     * The receiver is registered when collection starts and unregistered in awaitClose when the
     * collecting job is cancelled. Each broadcast sends null when the platform location manager is
     * null, and the filter above drops null.
     */
    fun Context.getLocationEnabledFlow(): Flow<Boolean?> {
        return callbackFlow {
            val receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    // trySend does not suspend, so the broadcast callback returns at once whatever
                    // the collector is doing.
                    trySend(app().locationManager.locationManager?.let { LocationManagerCompat.isLocationEnabled(it) })
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                registerReceiver(receiver, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION))
            else
                registerReceiver(receiver, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION))

            awaitClose { unregisterReceiver(receiver) }
        }
    }

    /**
     * Gives true only when the platform location manager exists and reports location enabled; a
     * null manager gives false.
     */
    fun isLocationStateChanged(context: Context): Boolean {
        return app().locationManager.locationManager?.let { LocationManagerCompat.isLocationEnabled(it) } == true
    }

    /**
     * Runs on an IO coroutine and sorts the stores list in place by name. Lists of 0 or 1 store
     * skip the sort but still trigger the callback.
     */
    fun sortStoresByLexicographic() {
        CoroutineScope(Dispatchers.IO + coroutineExceptionHandler).launch {
            if (stores.size > 1) {
                stores.sortWith(compareBy {
                    it.name
                })
            }
            storesUpdateCallback?.onStoresUpdated(stores)
        }
    }

    /**
     * Asks the app's location manager for the last known location. The sort and the callback only
     * happen in onLocationSuccess with a non-null location, so a null location or a failure leaves
     * the order and distances as they were.
     */
    fun sortStoresAndCalculateDistanceByLocation(shouldAskPermission: Boolean = false) {
        CoroutineScope(Dispatchers.IO + coroutineExceptionHandler).launch {
            app().locationManager.getLastKnownLocation(
                shouldAskPermission,
                object : BaseLocationManager.OnLocationListener {
                    override fun onLocationSuccess(location: Location?) {
                        if (location == null) {
                            return
                        }
                        // Cached so other code can read the last location used for distances.
                        app().locationManager.lastLocation = location
                        // The copy guards the loop against changes to the list, but the Store
                        // objects are shared, so every store in stores gets its distance updated.
                        stores.toList().onEach { store ->
                            store.updateDistanceFromStore(location)
                        }

                        if (stores.size > 1) {
                            // Sorted ascending by the distance just computed, so the nearest store
                            // comes first.
                            stores.sortWith(compareBy {
                                it.distanceInMeters
                            })
                        }
                        storesUpdateCallback?.onStoresUpdated(stores)
                    }

                    override fun onLocationFailure() {
                    }
                })
        }
    }

    /**
     * Fetches fresh store details by storeIndex and opens the details screen with the store from
     * the response, not with the one passed in. A failure goes to the listener's inherited default
     * handling and opens nothing.
     */
    fun attemptLaunchStoreDetailsFragment(
        store: Store,
        isShouldForceFragment: Boolean = false
    ) {
        sendGetStoreDetailsRequest(store.storeIndex, object : OnServerRequestDoneListener<GetStoreRequest, GetStoreResponse> {
            override fun onSuccess(
                requestName: String,
                baseServerRequest: GetStoreRequest,
                baseResponse: GetStoreResponse
            ) {
                launchStoreDetailsFragment(baseResponse.store, isShouldForceFragment)
            }

            override fun onFailure(
                requestName: String,
                baseServerRequest: GetStoreRequest,
                serverRequestFailure: ServerRequestFailureResponse
            ) {
                super.onFailure(requestName, baseServerRequest, serverRequestFailure)
            }
        })
    }

    /**
     * Same as the overload above, but also marks the fragment with isInOrderFlow before pushing
     * it.
     */
    fun attemptLaunchStoreDetailsFragment(
        store: Store,
        isInOrderFlow: Boolean,
        isShouldForceFragment: Boolean = false
    ) {
        sendGetStoreDetailsRequest(store.storeIndex, object : OnServerRequestDoneListener<GetStoreRequest, GetStoreResponse> {
            override fun onSuccess(
                requestName: String,
                baseServerRequest: GetStoreRequest,
                baseResponse: GetStoreResponse
            ) {
                launchStoreDetailsFragment(baseResponse.store, isInOrderFlow, isShouldForceFragment)
            }

            override fun onFailure(
                requestName: String,
                baseServerRequest: GetStoreRequest,
                serverRequestFailure: ServerRequestFailureResponse
            ) {
                super.onFailure(requestName, baseServerRequest, serverRequestFailure)
            }
        })
    }

    /**
     * Wraps the caller's listener so that a null listener is allowed: the request still runs and
     * its result is dropped.
     */
    fun sendGetStoreDetailsRequest(
        storeIndex: String,
        onServerRequestDoneListener: OnServerRequestDoneListener<GetStoreRequest, GetStoreResponse>?
    ) {
        val getStoreDetailsRequestData = GetStoreRequestData(storeIndex)
        val getStoreDetailsRequest = GetStoreRequest(getStoreDetailsRequestData,
            object : OnServerRequestDoneListener<GetStoreRequest, GetStoreResponse> {
                override fun onSuccess(
                    requestName: String,
                    baseServerRequest: GetStoreRequest,
                    baseResponse: GetStoreResponse
                ) {
                    onServerRequestDoneListener?.onSuccess(requestName, baseServerRequest, baseResponse)
                }

                override fun onFailure(
                    requestName: String,
                    baseServerRequest: GetStoreRequest,
                    serverRequestFailure: ServerRequestFailureResponse
                ) {
                    onServerRequestDoneListener?.onFailure(requestName, baseServerRequest, serverRequestFailure)
                }

            })
        app().requestManager.addToRequestQueue(getStoreDetailsRequest)
    }

    private fun launchStoreDetailsFragment(store: Store, isShouldForceFragment: Boolean) {
        val fragment = StoreDetailsFragment(store)
        // Nothing is shown when there is no current activity.
        app().currentActivity?.pushFragment(fragment, PushFragmentOption().apply {
            this.isShouldForceFragment = isShouldForceFragment
        })
    }

    private fun launchStoreDetailsFragment(
        store: Store,
        isInOrderFlow: Boolean,
        isShouldForceFragment: Boolean
    ) {
        val fragment = StoreDetailsFragment(store)
        // Set after construction and before the push, so the fragment has the flag when it is
        // shown.
        fragment.isInOrderFlow = isInOrderFlow
        app().currentActivity?.pushFragment(fragment, PushFragmentOption().apply {
            this.isShouldForceFragment = isShouldForceFragment
        })
    }

    /**
     * Keeps the open feature always, and any other feature whose bits are all set in
     * store.featuresBitwise. Example: featuresBitwise 6 keeps code 4 (6 and 4 = 4) and drops code
     * 1 (6 and 1 = 0). Gives an empty list when the general declaration or its feature list is
     * null.
     */
    fun getStoreFeatures(store: Store): List<StoreFeature> {
        return app().generalDeclaration?.storeFeatures?.filter { storeFeature ->
            storeFeature.featureCode == StoreFeature.OPEN_FEATURE_CODE || (storeFeature.featureCode and store.featuresBitwise) == storeFeature.featureCode
        } ?: listOf()
    }

    /**
     * Chooses a translated unit label. Examples: 2500 gives the km key, 800 or 0 gives the meter
     * key, and 1,000,000 gives the unknown-distance key.
     */
    fun getDistanceUnit(distance: Int): String {
        return if (distance in 1000 until maxDistanceInMeters) {
            Translations(app()).getTranslation("mobile_branch_km")
        } else if (distance < maxDistanceInMeters) {
            Translations(app()).getTranslation("mobile_branch_meter")
        } else {
            Translations(app()).getTranslation("distance_not_know")
        }
    }

    /**
     * On success the id is added only if it is absent, so repeated adds leave one entry; then the
     * caller's listener is told. A failure goes to the inherited default handling, and the
     * caller's listener is not called.
     */
    fun sendAddStoreToFavoritesRequest(
        storeId: String,
        onServerRequestDoneListener: OnServerRequestDoneListener<AddStoreToFavoritesRequest, AddStoreToFavoritesResponse>?
    ) {
        val addStoreToFavoritesRequest = AddStoreToFavoritesRequest(object :
            OnServerRequestDoneListener<AddStoreToFavoritesRequest, AddStoreToFavoritesResponse> {
            override fun onSuccess(
                requestName: String,
                baseServerRequest: AddStoreToFavoritesRequest,
                baseResponse: AddStoreToFavoritesResponse
            ) {
                if (!favoriteStoresId.contains(storeId)) {
                    favoriteStoresId.add(storeId)
                }
                onServerRequestDoneListener?.onSuccess(requestName, baseServerRequest, baseResponse)
            }

            override fun onFailure(
                requestName: String,
                baseServerRequest: AddStoreToFavoritesRequest,
                serverRequestFailure: ServerRequestFailureResponse
            ) {
                super.onFailure(requestName, baseServerRequest, serverRequestFailure)
            }
        }, AddStoreToFavoritesRequestData(storeId))
        app().requestManager.addToRequestQueue(addStoreToFavoritesRequest)
    }

    /**
     * Sends nothing for a user who is not logged in. On success the server's list replaces
     * favoriteStoresId, and ids added locally before that are lost.
     */
    fun sendGetUserFavoriteStoresRequest() {
        if (app().userManager.isLoggedIn) {
            val getUserFavoriteStoresServerRequest =
                GetUserFavoriteStoresServerRequest(object :
                        OnServerRequestDoneListener<GetUserFavoriteStoresServerRequest, GetUserFavoriteStoresResponse> {
                        override fun onSuccess(
                            requestName: String,
                            baseServerRequest: GetUserFavoriteStoresServerRequest,
                            baseResponse: GetUserFavoriteStoresResponse
                        ) {
                            favoriteStoresId = baseResponse.favoriteStoresIds
                        }

                        override fun onFailure(
                            requestName: String,
                            baseServerRequest: GetUserFavoriteStoresServerRequest,
                            serverRequestFailure: ServerRequestFailureResponse
                        ) {
                            super.onFailure(requestName, baseServerRequest, serverRequestFailure)
                        }
                    })
            app().requestManager.addToRequestQueue(getUserFavoriteStoresServerRequest)
        }
    }

    /**
     * Get store by selected orderType(pickUpChannell)
     */
    fun getStoresBySelectedPickUpChannel(pickupChannel: Int): List<Store> {
        // Example: unavailableOrderTypesBitWise 5 (0b101) with channel 2 (0b010) gives 0 and the
        // store is kept; channel 4 gives 4 and the store is dropped.
        return stores.filter {
            // Keeps a store only when no bit of pickupChannel is set in
            // unavailableOrderTypesBitWise. With channel 0 every open store passes.
            it.isOpen(app().timeManager.currentTimeWithOffsetInMs, true) &&
                    ((it.unavailableOrderTypesBitWise and pickupChannel) == 0)
        }
    }

    /**
     * Tells the server which store was chosen, tagged with from. On success the response drives
     * everything: analytics, the selected store, packing options, the menu build and the
     * order-type screen. A failure does nothing here.
     */
    fun sendSetStoreRequest(selectedStore: Store, from: String) {
        // Declared before the StoreMenu is built so that the finish callback passed to its
        // constructor can reach the instance; it stays null until the constructor returns.
        var storeMenuWithCallback: StoreMenu? = null
        val setStoreRequestData = SetStoreRequestData(selectedStore.storeIndex, from)
        val setStoreRequest = SetStoreRequest(setStoreRequestData,
            object : OnServerRequestDoneListener<SetStoreRequest, SetStoreResponse> {
                override fun onSuccess(
                    requestName: String, baseServerRequest: SetStoreRequest,
                    baseResponse: SetStoreResponse
                ) {

                    // The analytics event carries the address of the store returned by the server,
                    // under the same key as the event name.
                    val bundle = Bundle().also {
                        it.putString("choose_branch", baseResponse.store.address)
                    }
                    AnalyticsManager.getInstance().sendEventToAnalytics("choose_branch", bundle, null, null)
                    selectedStoreLiveData.value = baseResponse.store
                    selectedStoreLiveData.postValue(baseResponse.store)
                    // Reads the value set just above, so the current order gets the server's copy
                    // of the store.
                    app().orderManager.currentOrder.selectedStore = selectedStoreLiveData.value
                    app().orderTypeManager.getPackingOptionsResponse =
                        baseResponse.getPackingOptionsResponse

                    // Without a recommended category the menu is parsed with an empty one, so
                    // didFinishMenuParsing and didChooseStore are still set by this request.
                    (baseResponse.recommendedCategory ?: RecommendedCategory()).let {
                        // The order type is stored as a string and turned into a number before it
                        // is passed to StoreMenu.
                        storeMenuWithCallback = StoreMenu(baseResponse.storeMenuResponse, NumberUtils.getNumberFromStringInteger(app().orderManager.orderType),
                            object : StoreMenu.MenuCategoriesFinishedSet {
                                // Runs on the main thread after the StoreMenu finishes setting
                                // its categories, when storeMenuWithCallback is assigned.
                                override fun notifySetFinished() {
                                    storeMenuWithCallback?.let {
                                        it.storeRecommended.let { category ->
                                            category.meitNumberArr?.let { meit ->
                                                app().storeMenuManager.initStoreMenuResponse(
                                                    baseResponse.storeMenuResponse,
                                                    it, meit
                                                )
                                            }
                                        }
                                    }
                                    didFinishMenuParsing.postValue(true)
                                    app().orderManager.didChooseStore.postValue(true)
                                }
                            }, it)
                    }
                    // A var so that it can be narrowed below; the response's list itself is left
                    // unchanged.
                    var packingTypeList: List<PackingType> = baseResponse.getPackingOptionsResponse.packingTypeList

                    app().userManager.user?.let { user ->
                        if( user.isSoldier == true){
                            // Soldier users are not offered the serve-to-car packing option; a
                            // user that is missing or not a soldier gets the full list.
                            packingTypeList = packingTypeList.filter { it.id.toInt() != Order.PACKING_ID_SERVE_TO_CAR }
                        }
                    }

                    // The order-type screen gets the store passed in by the caller and the
                    // filtered packing list; it is pushed without waiting for the menu to finish
                    // parsing.
                    app().currentActivity?.pushFragment(
                        ChooseDineInOrderTypeFragment(
                            selectedStore,
                            packingTypeList
                        ), PushFragmentOption(true, false, false)
                    )

                    // Assigned after the fragment is pushed, so the new screen must not count on
                    // themed categories while it is being built.
                    app().storeMenuManager.themedCategories = baseResponse.themedCategories
                }

                override fun onFailure(
                    requestName: String, baseServerRequest: SetStoreRequest,
                    serverRequestFailure: ServerRequestFailureResponse
                ) {

                }
            })
        app().requestManager.addToRequestQueue(setStoreRequest)
    }

    /**
     * Gives the first store whose storeIndex matches, or null when none does.
     */
    fun getStoreById(id: String) = stores.find { it.storeIndex == id }

}
