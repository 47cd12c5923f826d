/*
 * Shows one store's details screen: name, address, weekly opening hours, distance from the user, a
 * horizontal strip of store features, and either the store image or a map with markers for every
 * store that has a location. The base fragment's init hooks fill the views from the `store` field:
 * initViews, then initLiveData, initAdapters, initTexts and initListeners. onStart then chooses
 * between the image and the map. The favourite and order buttons each start a chain of server
 * requests, and the views change only inside the success callbacks. `isFavoriteClicked` mirrors
 * the server's favourite state, and `isInOrderFlow` decides which bottom tab the back action
 * returns to.
 */
package il.co.calrivia.mcdonalds.fragments

import android.content.DialogInterface
import android.location.Location
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.activities.UnifiedMcActivity
import il.co.calrivia.mcdonalds.adapters.StoreFeaturesAdapter
import il.co.calrivia.mcdonalds.analytics.AnalyticsManager
import il.co.calrivia.mcdonalds.custom_views.McHeader
import il.co.calrivia.mcdonalds.data.Language
import il.co.calrivia.mcdonalds.data.OpeningHour
import il.co.calrivia.mcdonalds.data.OrderConstants
import il.co.calrivia.mcdonalds.data.Store
import il.co.calrivia.mcdonalds.data.StoreFeature
import il.co.calrivia.mcdonalds.data.User
import il.co.calrivia.mcdonalds.enums.FavoritesType
import il.co.calrivia.mcdonalds.managers.UserManager
import il.co.calrivia.mcdonalds.server_request_data.SetPickUpChannelRequestData
import il.co.calrivia.mcdonalds.server_requests.AddStoreToFavoritesRequest
import il.co.calrivia.mcdonalds.server_requests.EmptyCartRequest
import il.co.calrivia.mcdonalds.server_requests.RemoveFromFavoritesRequest
import il.co.calrivia.mcdonalds.server_requests.SetPickUpChannelRequest
import il.co.calrivia.mcdonalds.server_responses.AddStoreToFavoritesResponse
import il.co.calrivia.mcdonalds.server_responses.EmptyCartResponse
import il.co.calrivia.mcdonalds.server_responses.RemoveFromFavoritesResponse
import il.co.calrivia.mcdonalds.server_responses.SetPickUpChannelResponse
import il.co.calrivia.mcdonalds.utils.CenterLayoutManager
import il.co.calrivia.server_responses.BaseServerRequestResponse.ServerRequestFailureResponse
import il.co.calrivia.utils.DialogButton
import il.co.calrivia.utils.Translations
import il.co.calrivia.utils.images_fetcher.ImageUtils
import il.co.calrivia.widgets.InManageTextView

class StoreDetailsFragment : McBaseFragment, OnMapReadyCallback {
    private var branchAddress: InManageTextView? = null
    private var branchName: InManageTextView? = null
    private var dateToday: InManageTextView? = null
    private var headDateToday: InManageTextView? = null
    private var openTimeText: InManageTextView? = null
    private var ivMap: ImageView? = null
    private var navigateButton: InManageTextView? = null
    private var addToFavoritesButton: ImageView? = null
    /**
     * Mirrors whether this store is a favourite. It is seeded from storesManager.favoriteStoresId
     * in initViews and flipped only after an add or remove request succeeds, so a failed request
     * leaves the icon and the flag unchanged.
     */
    private var isFavoriteClicked = false
    private var tvAddress: InManageTextView? = null
    private var tvAddressTitle: InManageTextView? = null
    private var tvStoreOpeningHoursTitle: InManageTextView? = null
    private var tvDistanceFromStore: InManageTextView? = null
    private var rvFeatures: RecyclerView? = null
    private var mapFrame: FrameLayout? = null
    private var storeFeaturesAdapter: StoreFeaturesAdapter? = null
    /**
     * Set by the caller before the fragment is shown. When true, back goes to the stores tab and
     * posts didChooseStore=false; when false, back goes to the main tab.
     */
    var isInOrderFlow: Boolean = false
    private var orderFromThisButton: InManageTextView? = null
    /**
     * Six "day name" views, headDateA to headDateF, filled in order by setOpeningHours from
     * openHours[1] onward; built in initListArrays.
     */
    private var arrayListOpeningHourTvs: MutableList<InManageTextView>? = null
    /**
     * Six hour-range views, dateA to dateF, paired by index with arrayListOpeningHourTvs.
     */
    private var arrayListDateTv: MutableList<InManageTextView>? = null

    /**
     * Android recreates fragments through the no-argument constructor, and this one gets a default
     * Store(), so the details shown then come from that empty store.
     */
    constructor() : this(Store())
    var store: Store
    /**
     * Passed only to StoreFeaturesAdapter's constructor; its meaning lives in that adapter.
     */
    private val numOfVisibleItems = 6.3

    constructor(s: Store) {
        store = s
    }

    //region Init

    override fun getContentResource(): Int =
        R.layout.fragment_store_details_new

    override fun initHeader() {
        getHeader()?.initialize(McHeader.HeaderStyle.STANDARD, McHeader.IconActionType.BACK, McHeader.CenterActionType.GONE, null, null, null,
            object : McHeader.OnActionListener {
                override fun onActionIconClicked(iconActionType: McHeader.IconActionType) {
                    // Same branching as onBackPressed, so a header back tap and the system back
                    // button lead to the same tab and LiveData posts.
                    if (isInOrderFlow) {
                        app().orderManager.didChooseStore.postValue(false)
                        app().orderManager.isComingFromOrderFlow.postValue(true)
                        app().mainActivity?.changeBottomNavigationTab(UnifiedMcActivity.NavigationTabEnum.TAB_STORES) //switch to stores tab

                    } else {
                        app().mainActivity?.changeBottomNavigationTab(UnifiedMcActivity.NavigationTabEnum.TAB_MAIN) //switch to main tab
                    }
                }

            }, null, null)
    }


    /**
     * Binds the views and sets the favourite icon and the order button's visibility.
     * initListArrays must run here because setOpeningHours, reached from initTexts, writes into
     * the two lists it builds.
     */
    override fun initViews(view: View?) {
        if (view == null) return
        headDateToday = view.findViewById(R.id.headDateToday)
        dateToday = view.findViewById(R.id.dateToday)
        branchName = view.findViewById(R.id.branchName)
        tvStoreOpeningHoursTitle = view.findViewById(R.id.tvStoreOpeningHoursTitle)
        ivMap = view.findViewById(R.id.ivMap)
        branchAddress = view.findViewById(R.id.branchAddress)
        openTimeText = view.findViewById(R.id.openTimeText)
        navigateButton = view.findViewById(R.id.navigateButton)
        addToFavoritesButton = view.findViewById(R.id.addToFavoriteButton)
        tvAddressTitle = view.findViewById(R.id.tvAddressTitle)
        tvAddress = view.findViewById(R.id.tvAddress)
        rvFeatures = view.findViewById(R.id.rvFeatures)
        mapFrame = view.findViewById(R.id.mapFrame)
        tvDistanceFromStore = view.findViewById(R.id.tvDistanceFromStore)
        orderFromThisButton = view.findViewById(R.id.orderFromThisButton)
        storeFeaturesAdapter = StoreFeaturesAdapter(ArrayList(), numOfVisibleItems)

        // Only the "on" drawable is set here. A non-favourite store keeps whatever background the
        // layout gives the button.
        if (app().storesManager.favoriteStoresId.size
            > 0 && app().storesManager.favoriteStoresId
                .contains(store.storeIndex)
        ) {
            isFavoriteClicked = true
            addToFavoritesButton?.setBackground(app().getDrawable(R.drawable.ic_favorite_restaurant_on))
        }
        // The order button starts INVISIBLE rather than GONE when the store is closed at the app's
        // offset-adjusted time, so it still takes up its layout space.
        if (store.isOpenWithOffest(app().timeManager.currentTimeWithOffsetInMs)) {  //check if store is open
            orderFromThisButton?.visibility =  View.VISIBLE
        } else {
            orderFromThisButton?.visibility =  View.INVISIBLE
        }
        initListArrays(view)
    }

    override fun initLiveData() {
        super.initLiveData()
        // While an order flow is enrolled, the button is hidden even for an open store. When
        // enrollment becomes false, the button is shown only if the store is open; for a closed
        // store its visibility is left as it was.
        app().orderManager.isOrderFlowEnrolled.observe(this){
            if (it == true) {
                orderFromThisButton?.visibility =  View.INVISIBLE
            } else if (store.isOpenWithOffest(app().timeManager.currentTimeWithOffsetInMs)) { //check if store is open
                orderFromThisButton?.visibility =  View.VISIBLE
            }
        }
    }
    /**
     * The two lists have the same length and order, so index k of each describes the same day
     * slot.
     */
    private fun initListArrays(view: View) {
        arrayListOpeningHourTvs= listOf<InManageTextView>(
            view.findViewById(R.id.headDateA),
            view.findViewById(R.id.headDateB),
            view.findViewById(R.id.headDateC),
            view.findViewById(R.id.headDateD),
            view.findViewById(R.id.headDateE),
            view.findViewById(R.id.headDateF),
        ).toMutableList()
        arrayListDateTv= listOf<InManageTextView>(
            view.findViewById(R.id.dateA),
            view.findViewById(R.id.dateB),
            view.findViewById(R.id.dateC),
            view.findViewById(R.id.dateD),
            view.findViewById(R.id.dateE),
            view.findViewById(R.id.dateF),
        ).toMutableList()
    }

    /**
     * The adapter is created empty in initViews and gets the store's features here before it is
     * attached to the RecyclerView.
     */
    override fun initAdapters() {
        storeFeaturesAdapter?.setNewData(app().storesManager.getStoreFeatures(store))
        rvFeatures?.layoutManager = CenterLayoutManager(app(), RecyclerView.HORIZONTAL, false)
        rvFeatures?.adapter = storeFeaturesAdapter
        // Tapping a feature scrolls it into view through smoothScrollToPosition on the
        // CenterLayoutManager set above.
        storeFeaturesAdapter?.onItemSelectedListener = object : BaseRecyclerAdapter.OnItemSelectedListener<StoreFeature> {
            override fun onItemSelected(item: StoreFeature, position: Int, view: View) {
                rvFeatures?.smoothScrollToPosition(position)
            }
        }
    }

    /**
     * Returns early on null translations, so none of the texts, the hours or the distance are set
     * in that case.
     */
    override fun initTexts(translations: Translations?) {
        if (translations == null) return
        branchName?.text = store.name
        tvAddressTitle?.text = translations.getTranslation("mobile_branch_address")
        tvAddress?.text = store.address
        orderFromThisButton?.text = translations.getTranslation("mobile_branch_order")
        navigateButton?.text = translations.getTranslation("mobile_branch_navigate_waze")
        tvStoreOpeningHoursTitle?.text = translations.getTranslation("mobile_branch_open_hours")
        setOpeningHours(translations)
        // With location permission, the distance is measured from the device's current fix to the
        // store's coordinates; a missing store location counts as latitude and longitude 0.0. If
        // there is no fix or no permission, the distance falls back to the precomputed
        // store.distanceInMeters.
        if (app().locationManager.hasLocationPermission()) {
            app().locationManager.fetchCurrentLocation { location: Location? ->
                if (location != null) {
                    val locationStore = Location("storeLocation")
                    locationStore.latitude = (store.location?.latitude ?: 0.0)
                    locationStore.longitude = (if (store.location == null) 0.0 else store.location!!.longitude)
                    setDistanceFromStore(location.distanceTo(locationStore))
                } else {
                    setDistanceFromStore(store.distanceInMeters)
                }
            }
        } else {
            setDistanceFromStore(store.distanceInMeters)
        }
    }

    /**
     * Formats metres for display. For example, 1534 gives 1534/1000 = 1.534, shown as "1.5" with
     * the km label. 999.5 is above 999, so it shows "1.0" km. 999 exactly shows "999" with the
     * meter label. Any value of 1,000,000 or more shows the distance_not_know text.
     */
    private fun setDistanceFromStore(distance: Float) {
        val distanceToShow =
            if (distance > 999 && distance < 1000000) {
                // The "%.1f" formatting uses the device's default locale, so the decimal separator
                // follows that locale.
                val numF = String.format("%.1f", distance / 1000)
                numF + " " + app().appManager.translations.getTranslation("mobile_branch_km")
            } else if (distance < 1000){
                (distance.toInt()).toString() + " " + app().appManager.translations.getTranslation("mobile_branch_meter")
            } else {
                app().appManager.translations.getTranslation("distance_not_know")
            }

        // A zero or negative distance, including the 0 from a store with no distance data, clears
        // the text instead of showing "0 meter".
        if (distance<=0.0f) {
            tvDistanceFromStore?.text = ""
        } else {
            tvDistanceFromStore?.text = distanceToShow
        }
    }

    override fun initListeners() {
        addToFavoritesButton?.setOnClickListener(View.OnClickListener {
                // Toggling happens only once a user is logged in; requireLogin runs the listener
                // for an existing or a new login.
                app().userManager.requireLogin(object : UserManager.UserLoginListener {
                    override fun onLoggedIn(user: User) {
                        toggleFavoriteDrawable()
                    }
                })
        })
        // The analytics event is sent before launching navigation to the store.
        navigateButton?.setOnClickListener { view: View? ->
            AnalyticsManager.getInstance().sendEventToAnalytics(
                "nav_to_branch", null, null, null
            )
            app().navigateToStoreManager.launchWaze(requireActivity(), store)

        }
        orderFromThisButton?.setOnClickListener(View.OnClickListener { view: View? ->
            AnalyticsManager.getInstance().sendEventToAnalytics(
                "order_from_branch",
                null,
                null,
                null
            )

            // Future deliveries count as delivery too, so getOpenCloseMessage is asked for the
            // delivery case in both.
            val isDelivery =
                if (app().orderManager.currentOrder.isDelivery() ||
                    app().orderManager.currentOrder.isOrderIsFutureDelivery()
                ) true else false
            // A non-null message means the store can't take the order normally right now, so the
            // user is asked to confirm. Only a null message goes straight to startDineInFlow.
            if (store.getOpenCloseMessage(app(), isDelivery) != null) {
                showStoreAlertMessage(
                    store, store.getOpenCloseMessage(
                        app(), isDelivery
                    )!!
                )
            } else {
                startDineInFlow()
            }
        })
    }

    /**
     * The right button ("continue") sends the set-store request with "menu" directly. That path
     * skips emptying the cart and setting the pickup channel that startDineInFlow performs.
     */
    private fun showStoreAlertMessage(store: Store, openCloseMessage: String) {
        app().currentActivity?.hideKeyboard()
        val buttonInfoRight = DialogButton(
            app().appManager.translations.getTranslation("mobile_alert_btn_continue"),
            DialogInterface.OnClickListener { d, w ->
                app().storesManager.sendSetStoreRequest(store, "menu")
            }
        )
        // The change-branch button's listener does nothing itself; the dialog only closes.
        val buttonInfoLeft = DialogButton(
            app().appManager.translations.getTranslation("mobile_alert_btn_change_branch"),
            DialogInterface.OnClickListener { d, w ->
            }
        )
        app().dialogManager.showTwoChoiceDialog("", openCloseMessage, buttonInfoRight, buttonInfoLeft)
    }

    /**
     * First step of the dine-in chain: empty the cart, then set pickup channel "1", then set the
     * store. Each step is sent only from the previous step's onSuccess, so a failure anywhere
     * stops the chain.
     */
    fun startDineInFlow() {
        app().orderManager.sendEmptyCartRequest(true, object : OnServerRequestDoneListener<EmptyCartRequest, EmptyCartResponse> {
            override fun onSuccess(requestName: String, baseServerRequest: EmptyCartRequest,
                                   baseResponse: EmptyCartResponse) {
                sendSetPickUpChannelRequestRestaurant("1")
            }

            override fun onFailure(
                requestName: String, baseServerRequest: EmptyCartRequest,
                serverRequestFailure: ServerRequestFailureResponse
            ) {
                // Falls back to the listener interface's default failure handling; the
                // pickup-channel step is not sent.
                super.onFailure(requestName, baseServerRequest, serverRequestFailure)
            }
        })
    }

    /**
     * The order state is changed only after the server accepts the channel, so a rejected request
     * leaves currentOrder as it was.
     */
    private fun sendSetPickUpChannelRequestRestaurant(pickUpChannel: String) {
        val setPickUpChannelRequest = SetPickUpChannelRequest(
            SetPickUpChannelRequestData(pickUpChannel),
            object : OnServerRequestDoneListener<SetPickUpChannelRequest, SetPickUpChannelResponse> {
                override fun onSuccess(
                    requestName: String,
                    baseServerRequest: SetPickUpChannelRequest,
                    baseResponse: SetPickUpChannelResponse
                ) {
                    // The pickupChannel, orderType and selectedOrderType updates must precede
                    // sendSetStoreRequest so the menu opens with the store order type already
                    // recorded.
                    app().orderManager.shouldShowCompensationExpireMessage = baseResponse.shouldShowCompensationExpireMessage
                    app().orderManager.currentOrder.pickupChannel = pickUpChannel + ""
                    app().orderManager.currentOrder.selectedOrderType = OrderConstants.ORDER_TYPE_STORE
                    app().orderManager.orderType = pickUpChannel
                    app().orderManager.isComingFromOrderFlow.postValue(true)
                    app().storesManager.sendSetStoreRequest(store, "menu")
                }

                override fun onFailure(
                    requestName: String,
                    baseServerRequest: SetPickUpChannelRequest,
                    serverRequestFailure: ServerRequestFailureResponse
                ) {
                    // Only the not-logged-in error is handled. After login, the whole chain
                    // restarts from emptying the cart, and any other error ends the flow silently
                    // here.
                    if (serverRequestFailure.errorId ==
                        SetPickUpChannelRequest.SetPickUpChannelErrors.USER_NOT_LOGGED_IN.errorId
                    ) {
                        app().userManager.requireLogin(object : UserManager.UserLoginListener {
                            override fun onLoggedIn(user: User) {
                                startDineInFlow()
                            }
                        })
                    }
                }
            })
        app().requestManager.addToRequestQueue(setPickUpChannelRequest)
    }

    /**
     * The branch taken depends on the current flag: add when it is false, remove when it is true.
     * A second tap before the first response arrives reads the old flag and sends the same request
     * again.
     */
    private fun toggleFavoriteDrawable() {
        if (!isFavoriteClicked) {
            app().storesManager.sendAddStoreToFavoritesRequest(
                store.storeIndex,
                object : OnServerRequestDoneListener<AddStoreToFavoritesRequest, AddStoreToFavoritesResponse> {

                    override fun onSuccess(
                        requestName: String, baseServerRequest: AddStoreToFavoritesRequest,
                        baseResponse: AddStoreToFavoritesResponse
                    ) {
                        // The flag flips only on success, so it stays aligned with the server. The
                        // add path sets the "on" drawable and the remove path sets the "off"
                        // drawable.
                        isFavoriteClicked = !isFavoriteClicked
                        Toast.makeText(
                            app(),
                            app().appManager.translations
                                .getTranslation("mobile_toast_store_added_to_favorites"),
                            Toast.LENGTH_SHORT
                        ).show()
                        if (addToFavoritesButton != null) addToFavoritesButton!!.background = app().getDrawable(R.drawable.ic_favorite_restaurant_on)
                    }

                    override fun onFailure(
                        requestName: String,
                        baseServerRequest: AddStoreToFavoritesRequest,
                        serverRequestFailure: ServerRequestFailureResponse
                    ) {
                        super.onFailure(requestName, baseServerRequest, serverRequestFailure)
                    }
                })
        } else {
            // Removal goes through favoritesManager with FavoritesType.STORE, while adding goes
            // through storesManager.
            app().favoritesManager.sendRemoveFromFavoritesRequest(
                store.storeIndex,
                FavoritesType.STORE,
                object : OnServerRequestDoneListener<RemoveFromFavoritesRequest, RemoveFromFavoritesResponse> {

                    override fun onSuccess(
                        requestName: String, baseServerRequest: RemoveFromFavoritesRequest,
                        baseResponse: RemoveFromFavoritesResponse
                    ) {
                        isFavoriteClicked = !isFavoriteClicked
                        Toast.makeText(
                            app(),
                            app().appManager.translations
                                .getTranslation("mobile_toast_store_removed_from_favorites"), Toast.LENGTH_SHORT
                        ).show()
                        addToFavoritesButton?.background = app().getDrawable(R.drawable.ic_favorite_restaurant_off)
                    }

                    override fun onFailure(
                        requestName: String,
                        baseServerRequest: RemoveFromFavoritesRequest,
                        serverRequestFailure: ServerRequestFailureResponse
                    ) {
                        super.onFailure(requestName, baseServerRequest, serverRequestFailure)
                    }
                })
        }
    }

    /**
     * Called by getMapAsync from initMap. It centres on the store at zoom 15, then animates to
     * zoom 16 over 2000 ms. A store with no location centres at (0.0, 0.0).
     */
    override fun onMapReady(googleMap: GoogleMap) {
        googleMap.moveCamera(
            CameraUpdateFactory.newLatLngZoom(
                LatLng(
                    store.location?.latitude ?: 0.0,
                    if (store.location == null) 0.0 else store.location!!.longitude
                ), 15f
            )
        )
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(16.0f), 2000, null)
        // This store's marker uses the default pin; the other stores get ic_map_marker below, so
        // the current store stands out.
        val storeMarker = googleMap.addMarker(
            MarkerOptions().position(
                LatLng(
                    store
                        .location?.latitude ?: 0.0,
                    store.location?.longitude ?: 0.0
                )
            )
                .title(store.name)
        )
        // Each marker carries its Store as its tag, which the click listener reads back.
        storeMarker?.setTag(store)

        // Stores without a location are skipped here, unlike the current store above, which gets a
        // (0.0, 0.0) fallback.
        for (storei in app().storesManager.stores) {
            if (storei.storeIndex != store.storeIndex && storei.location != null) {
                val iconMarker = googleMap.addMarker(
                    MarkerOptions().position(
                        LatLng(
                            storei
                                .location!!.latitude, storei.location!!.longitude
                        )
                    )
                        .title(storei.name)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker))
                )
                iconMarker?.setTag(storei)
            }
        }
        // focus the pressed marker and open the details of its store
        googleMap.setOnMarkerClickListener { marker ->
            marker.showInfoWindow()
            googleMap.moveCamera(
                CameraUpdateFactory.newLatLngZoom(
                    LatLng(
                        marker
                            .position.latitude, marker.position.longitude
                    ), 15f
                )
            )
            // Any marker with a Store tag opens that store's details through storesManager,
            // including this store's own marker. Returning true consumes the click, so the map
            // skips its default marker behaviour, which is why the info window and camera move are
            // done by hand.
            val storeClicked = marker.tag as? Store
            if (storeClicked != null) {
                app().storesManager.attemptLaunchStoreDetailsFragment(storeClicked, true)
            }
            true
        }
    }

    /**
     * Reads mapFragment once, which commits a new SupportMapFragment into mapFrame, and then
     * registers this fragment for onMapReady.
     */
    private fun initMap() {
        val mapFragment = this.mapFragment
        mapFragment.getMapAsync(this)
    }

    /**
     * Each read creates a new map fragment and puts it in mapFrame in place of any earlier one,
     * so read it once per map setup.
     */
    private val mapFragment: SupportMapFragment
        private get() {
            val mapFragment = SupportMapFragment.newInstance()
            val transaction = childFragmentManager.beginTransaction()
            transaction.replace(R.id.mapFrame, mapFragment)
            transaction.commit()
            return mapFragment
        }

    /**
     * Runs on every start. A store with an image shows it in ivMap and builds no map. Otherwise
     * ivMap is hidden and a fresh map fragment replaces the previous one each time.
     */
    override fun onStart() {
        super.onStart()
        if (store.image.isNotEmpty()) {
            ivMap?.visibility = View.VISIBLE
            ImageUtils.loadImage(store.image, ivMap)
        } else {
            ivMap?.visibility = View.GONE
            initMap()
        }
    }

    /**
     * openHours[0] is treated as today and fills the "today" views. Entries 1 onward fill the six
     * day slots in list order, so the server's order decides which day appears where.
     */
    private fun setOpeningHours(translations: Translations?) {
        if (translations == null) return
        val openHours: List<OpeningHour>? = store.openHours
        if (openHours.isNullOrEmpty()) return
        val closeText: String = translations.getTranslation("mobile_branch_colseClose")
        headDateToday?.text = translations.getTranslation("mobile_branch_today")
        // getOrNull is extra protection here, because the isNullOrEmpty check above already
        // guarantees index 0 exists.
        dateToday?.text = openHours.getOrNull(0)?.let { getOpenHour(it, closeText, translations) }
        val daysInWeek = arrayOf(translations.getTranslation("mobile_branch_sunday"), translations.getTranslation("mobile_branch_monday"), translations
            .getTranslation("mobile_branch_tuesday"), translations.getTranslation("mobile_branch_wednesday"),
            translations.getTranslation("mobile_branch_thursday"), translations.getTranslation("mobile_branch_friday"),
            translations.getTranslation("mobile_branch_saturday")
        )
        setTodayText(openHours, translations)
        // Entry i goes to slot i-1, so entries 1 to 6 fill all six slots, and getOrNull drops any
        // entries from index 7 onward.
        for (i in 1 until openHours.size) {
            val openHour: OpeningHour = openHours.get(i)
            // dayInWeek is taken as 1 for Sunday through 7 for Saturday and clamped into the
            // array. For example, 3 maps to index 2 (Tuesday), 0 maps to Sunday and 9 maps to
            // Saturday.
            val dayInWeek = (openHour.dayInWeek - 1).coerceIn(0..6)
            val strOpenHours: String = getOpenHour(openHour, closeText, translations)
            arrayListOpeningHourTvs?.getOrNull(i-1)?.text = daysInWeek[dayInWeek]
            arrayListDateTv?.getOrNull(i-1)?.text = strOpenHours
        }
        // Runs after setTodayText, so this value replaces the range setTodayText wrote into
        // openTimeText.
        openTimeText?.text = store.openHours?.let { getOpenTimeText(it, translations) }
        // For an inactive store, the store's own message is shown in place of any opening-time
        // text.
        if (!store.isActiveStatus) {
            openTimeText?.text = store.message
        }
    }

    /**
     * Writes today's entry into openTimeText as "open - close" in that order for every language;
     * getOpenHour applies the language-dependent order. An all-day entry shows branch_open_all_day
     * instead.
     */
    private fun setTodayText(openingHours: List<OpeningHour>, translate: Translations?) {
        if (translate == null) return
        val closeText: String = translate.getTranslation("mobile_branch_colseClose")
        val todayOpenHour: OpeningHour = openingHours.get(0)
        val openTimeString: String = app().timeManager.getTimeFormat4Digit(todayOpenHour.openingHour)
        val closeTimeString: String = app().timeManager.getTimeFormat4Digit(todayOpenHour.closingHour)
        var strOpenHourClose: String? =
            if (todayOpenHour.isOpenEqualsToClose) closeText
            else "$openTimeString - $closeTimeString"
        strOpenHourClose = if (todayOpenHour.isOpenEqualsToClose) closeText
        else "$openTimeString - $closeTimeString"
        openTimeText?.text = if (todayOpenHour.isOpenAllDay)
            translate.getTranslation("branch_open_all_day") else strOpenHourClose
    }

    /**
     * Returns closeText when opening equals closing. Otherwise, with English as the app language
     * the range reads "open - close", and every other language gets "close - open". For example,
     * 0800 and 2300 in a non-English language give the 2300 time first.
     */
    private fun getOpenHour(
        openingHour: OpeningHour,
        closeText: String,
        translations: Translations
    ): String {
        val openTimeString: String = app().timeManager.getTimeFormat4Digit(openingHour.openingHour)
        val closeTimeString: String = app().timeManager.getTimeFormat4Digit(openingHour.closingHour)

        val strOpenHourClose: String? =
            if (openingHour.isOpenEqualsToClose) closeText
            else if (app().languageManager.applicationLanguage.title
                ==Language.LanguageEnum.EN.title ) "$openTimeString - $closeTimeString"
            else "$closeTimeString - $openTimeString"
        return if (openingHour.isOpenEqualsToClose)closeText else strOpenHourClose.toString()
    }

    /**
     * Only today's entry, index 0, decides the all-day case; otherwise the store computes its own
     * open or closed text.
     */
    private fun getOpenTimeText(
        openHours: List<OpeningHour>,
        translations: Translations
    ): String {
        return if (openHours.get(0).isOpenAllDay) translations.getTranslation("branch_open_all_day")
        else store.getIsOpenText(app()).toString()
    }

    /**
     * Mirrors the header back action and returns true after switching tabs.
     */
    override fun onBackPressed(): Boolean {
        if (isInOrderFlow) {
            app().orderManager.didChooseStore.postValue(false)
            app().orderManager.isComingFromOrderFlow.postValue(true)
            app().mainActivity?.changeBottomNavigationTab(UnifiedMcActivity.NavigationTabEnum.TAB_STORES) //switch to stores tab

        } else {
            app().mainActivity?.changeBottomNavigationTab(UnifiedMcActivity.NavigationTabEnum.TAB_MAIN) //switch to main tab
        }
        return true
    }
}
