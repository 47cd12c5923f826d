/*
 * Lets the user pick a delivery address, a delivery store and, for future delivery, a time slot,
 * then asks the server for that store's menu. The delivery and future-delivery tabs first empty
 * the cart and then set the order's pickup channel. After that, an address comes from a saved
 * address, a Places autocomplete suggestion, the map screen or the current location, and is sent
 * to the server to get the stores that deliver there. Picking a store calls the store-delivery
 * request. For regular delivery this happens when Continue is pressed; for future delivery it
 * happens on the click itself, and the user must then choose a slot. The fields addressId,
 * selectedDeliveryStore, selectedStore, selectedTimeSlot and isBtnEnabled carry the choice between
 * these asynchronous callbacks, and setBtnContinueView must run after each change to isBtnEnabled.
 */
package il.co.calrivia.mcdonalds.fragments

import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.net.FetchPlaceResponse
import il.co.calrivia.base.BaseApplication
import il.co.calrivia.enums.TypeFaceType
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.managers.BaseLanguageManager
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.adapters.AutocompleteAddressesAdapter
import il.co.calrivia.mcdonalds.adapters.AvailableRestaurantsByAddressAdapter
import il.co.calrivia.mcdonalds.adapters.FutureDeliveryTimeSlotsAdapter
import il.co.calrivia.mcdonalds.adapters.UserSavedAddressesAdapter
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.custom_views.McHeader
import il.co.calrivia.mcdonalds.data.AddressSearchResult
import il.co.calrivia.mcdonalds.data.DeliveryStore
import il.co.calrivia.mcdonalds.data.DeliveryTimeSlot
import il.co.calrivia.mcdonalds.data.NewAddressInput
import il.co.calrivia.mcdonalds.data.OrderConstants
import il.co.calrivia.mcdonalds.data.SavedAddress
import il.co.calrivia.mcdonalds.data.Store
import il.co.calrivia.mcdonalds.data.StoreMenu
import il.co.calrivia.mcdonalds.managers.GooglePlacesManager
import il.co.calrivia.mcdonalds.server_request_data.AddFutureDeliveryTimeRequestData
import il.co.calrivia.mcdonalds.server_request_data.GetStoreMenuRequestData
import il.co.calrivia.mcdonalds.server_request_data.GetStoresByAddressRequestData
import il.co.calrivia.mcdonalds.server_request_data.SetPickUpChannelRequestData
import il.co.calrivia.mcdonalds.server_request_data.SetStoreDeliveryRequestData
import il.co.calrivia.mcdonalds.server_requests.AddFutureDeliveryTimeServerRequest
import il.co.calrivia.mcdonalds.server_requests.EmptyCartRequest
import il.co.calrivia.mcdonalds.server_requests.GetStoreMenuRequest
import il.co.calrivia.mcdonalds.server_requests.GetStoresByAddressRequest
import il.co.calrivia.mcdonalds.server_requests.SetPickUpChannelRequest
import il.co.calrivia.mcdonalds.server_requests.SetStoreDeliveryRequest
import il.co.calrivia.mcdonalds.server_responses.AddFutureDeliveryTimeResponse
import il.co.calrivia.mcdonalds.server_responses.EmptyCartResponse
import il.co.calrivia.mcdonalds.server_responses.GetStoresByAddressResponse
import il.co.calrivia.mcdonalds.server_responses.SetPickUpChannelResponse
import il.co.calrivia.mcdonalds.server_responses.SetStoreDeliveryResponse
import il.co.calrivia.server_responses.BaseServerRequestResponse.ServerRequestFailureResponse
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageEditText
import il.co.calrivia.widgets.InManageTextView

/**
 * The base class's initViews, initTexts, initListeners and initAdapters hooks all use views looked
 * up in initViews, so initViews has to run before the others.
 */
class DeliveriesFragment : McBaseFragment() {

    /**
     * Debounces address typing: runnable holds the one pending autocomplete query, so each
     * keystroke can cancel the previous one before posting a new one.
     */
    var handler: Handler = Handler()
    var runnable: Runnable? = null
    private var shouldPerformQuery = true

    /**
     * Set only when the store-delivery response has time slots; Continue in future delivery needs
     * it, together with a chosen slot, before it requests the menu.
     */
    var selectedStore: Store? = null
    /**
     * The store tapped in the restaurants list. Continue sends it in regular delivery, and in
     * future delivery it is compared with the next tap so the same store is not requested twice.
     */
    private var selectedDeliveryStore: DeliveryStore? = null
    /**
     * Filled by the map screen callback and by buildNewAddressFromSearchResult when a new, unsaved
     * address is chosen.
     */
    internal var selectedAddress: NewAddressInput? = null
    /**
     * Passed on to GetStoreMenuResultListener; it is reset to null whenever a new store with time
     * slots is chosen.
     */
    var selectedStoreStoreMenu: StoreMenu? = null
    /**
     * Set only after the server accepts the slot in sendAddFutureDeliveryTimeServerRequest, so a
     * non-null value means the slot is already stored server side.
     */
    private var selectedTimeSlot: DeliveryTimeSlot? = null

    /**
     * Id of the address used for the current store search; an empty string means none. A
     * saved-address click sets it, and each successful stores-by-address response overwrites it.
     */
    private var addressId: String = ""
    /**
     * Location bias for autocomplete queries; it stays null until the current-location link
     * fetches a fix.
     */
    private var currentLatLng: LatLng? = null

    private lateinit var tabDeliveryPicker: RelativeLayout
    private lateinit var rlSearch: RelativeLayout
    private lateinit var rvSavedAddresses: RecyclerView
    private lateinit var rlTimeSlots: RelativeLayout
    private lateinit var rvFutureDeliveryTimeSlots: RecyclerView
    private lateinit var svScrollView: ScrollView
    private lateinit var llTabs: LinearLayout
    private lateinit var ivSearch: ImageView
    private lateinit var ivClearSearch: ImageView
    private lateinit var tvTitle: InManageTextView
    private lateinit var tvWhenTitle: InManageTextView
    private lateinit var tvDelivery: InManageTextView
    private lateinit var tvFutureDelivery: InManageTextView
    private lateinit var tvFutureDeliveryTime: InManageTextView
    private lateinit var tvToWhichAddressToSend: InManageTextView
    private lateinit var edtSearchAddress: InManageEditText
    private lateinit var tvMoreAddresses: InManageTextView
    private lateinit var rvRestaurants: RecyclerView
    private lateinit var footer: ImageView
    private lateinit var rlNoFutureDelivery: RelativeLayout
    private lateinit var tvNoFutureDeliveryTitle: InManageTextView
    private lateinit var tvNoFutureDeliverySubTitle: InManageTextView
    lateinit var rlAutoComplete: RelativeLayout
    lateinit var rvAutoCompleteAddresses: RecyclerView
    internal lateinit var tvWhichRestaurant: InManageTextView
    lateinit var tvCurrentLocation: InManageTextView
    lateinit var tvChooseFromMap: InManageTextView
    internal lateinit var btnContinue: InManageTextView
    /**
     * Both lateinit adapters are checked with isInitialized in clearPreviousData, because the
     * restaurants adapter only exists after the first stores response.
     */
    lateinit var autocompleteAddressAdapter: AutocompleteAddressesAdapter
    lateinit var availableRestaurantsByAddressAdapter: AvailableRestaurantsByAddressAdapter
    private var futureDeliveryTimeSlotsAdapter: FutureDeliveryTimeSlotsAdapter? = null

    internal var inaccurateAddressSelected = false

    /**
     * Gate for the Continue button: the click handler returns early while it is false, and
     * setBtnContinueView paints the button from it.
     */
    internal var isBtnEnabled = false

    /**
     * True when the general declaration lists an order type with id "16", the same channel value
     * that startFutureDeliveryFlow sends.
     */
    private var isFutureDeliveryEnabled = false

    override fun getContentResource(): Int {
        return R.layout.fragment_choose_delivery_address
    }

    override fun initHeader() {
        getHeader()?.initialize(McHeader.HeaderStyle.STANDARD, McHeader.IconActionType.BACK)
    }

    fun getSelectedTimeSlot(): DeliveryTimeSlot? {
        return selectedTimeSlot
    }

    fun setSelectedTimeSlot(selectedTimeSlot: DeliveryTimeSlot?) {
        this.selectedTimeSlot = selectedTimeSlot
    }

    /**
     * Looks up every view, then decides whether future delivery is offered and fixes the scroll
     * view's layout direction. It returns without doing anything when no view is given.
     */
    override fun initViews(view: View?) {
        if (view == null) return
        tvTitle = view.findViewById(R.id.tvTitle)
        tvWhenTitle = view.findViewById(R.id.tvWhenTitle)
        llTabs = view.findViewById(R.id.llTabs)
        tvDelivery = view.findViewById(R.id.tvDelivery)
        tvFutureDelivery = view.findViewById(R.id.tvFutureDelivery)
        tabDeliveryPicker = view.findViewById(R.id.tabDeliveryPicker)
        tvToWhichAddressToSend = view.findViewById(R.id.tvToWhichAddressToSend)
        rlSearch = view.findViewById(R.id.rlSearch)
        edtSearchAddress = view.findViewById(R.id.edtSearchAddress)
        ivSearch = view.findViewById(R.id.ivSearch)
        rvSavedAddresses = view.findViewById(R.id.rvSavedAddresses)
        tvMoreAddresses = view.findViewById(R.id.tvMoreAddresses)
        tvWhichRestaurant = view.findViewById(R.id.tvWhichRestaurant)
        rvRestaurants = view.findViewById(R.id.rvRestaurants)
        btnContinue = view.findViewById(R.id.btnContinue)
        footer = view.findViewById(R.id.footer)
        svScrollView = view.findViewById(R.id.svScrollView)
        ivClearSearch = view.findViewById(R.id.ivClearSearch)
        rlAutoComplete = view.findViewById(R.id.rlAutoComplete)
        tvCurrentLocation = view.findViewById(R.id.tvCurrentLocation)
        tvChooseFromMap = view.findViewById(R.id.tvChooseFromMap)
        rvAutoCompleteAddresses = view.findViewById(R.id.rvAutoCompleteAddresses)
        rlNoFutureDelivery = view.findViewById(R.id.rlNoFutureDelivery)
        tvNoFutureDeliveryTitle = view.findViewById(R.id.tvNoFutureDeliveryTitle)
        tvNoFutureDeliverySubTitle = view.findViewById(R.id.tvNoFutureDeliverySubTitle)
        rlTimeSlots = view.findViewById(R.id.rlTimeSlots)
        tvFutureDeliveryTime = view.findViewById(R.id.tvFutureDeliveryTime)
        rvFutureDeliveryTimeSlots = view.findViewById(R.id.rvFutureDeliveryTimeSlots)

        // Any matching entry turns the flag on; a null or empty orderTypes list leaves it false,
        // so the no-future-delivery notice is shown.
        if (app().generalDeclaration?.orderTypes != null && app().generalDeclaration?.orderTypes?.isNotEmpty() == true) {
            for (orderType in app().generalDeclaration?.orderTypes!!) {
                if (orderType.id.equals("16")) {
                    isFutureDeliveryEnabled = true
                }
            }
        }

       // The scroll view's single child, which holds all the content.
       val currentFocus = svScrollView.getChildAt(0)

        svScrollView.isVerticalScrollBarEnabled = true
        // The scroll view's own direction decides which edge its vertical scroll bar sits on. It
        // is set opposite to the content's direction, so English content runs left to right inside
        // a right-to-left scroll view, and the reverse holds for other languages.
        when (BaseApplication.getApp().languageManager.applicationLanguage) {
            BaseLanguageManager.LanguageEnum.EN -> {
                svScrollView.layoutDirection = View.LAYOUT_DIRECTION_RTL
                currentFocus.layoutDirection = View.LAYOUT_DIRECTION_LTR
            }
            else -> {
                svScrollView.layoutDirection = View.LAYOUT_DIRECTION_LTR
                currentFocus.layoutDirection = View.LAYOUT_DIRECTION_RTL
            }
        }

        // Must come after the loop above, since it reads isFutureDeliveryEnabled.
        handleFutureDeliveryEnablingOptions()
    }

    /**
     * Resets the store, slot and address-search state after the cart is emptied or a
     * stores-by-address request fails. It also clears the search text and disables Continue.
     * selectedTimeSlot and selectedAddress are not touched here.
     */
    private fun clearPreviousData() {
        // The adapter may not exist yet if no stores response has arrived, so it is emptied only
        // when initialized.
        if (this::availableRestaurantsByAddressAdapter.isInitialized) availableRestaurantsByAddressAdapter.setNewData(
            ArrayList()
        )
        rvRestaurants.adapter = null
        tvWhichRestaurant.visibility = View.GONE
        futureDeliveryTimeSlotsAdapter?.setNewData(ArrayList())
        // Detaching the slots adapter hides the old grid. The adapter is rebuilt on the next
        // store-delivery response that has slots.
        rvFutureDeliveryTimeSlots.adapter = null
        selectedStore = null
        selectedDeliveryStore = null
        selectedStoreStoreMenu = null
        edtSearchAddress.text?.clear()
        isBtnEnabled = false
        // Repaints the button grey now that isBtnEnabled is false; setting the flag alone does not
        // change the view.
        setBtnContinueView()
        rlTimeSlots.visibility = View.GONE
        addressId = ""
        if (this::autocompleteAddressAdapter.isInitialized) autocompleteAddressAdapter.setNewData(
            ArrayList()
        )
        rlAutoComplete.visibility = View.GONE
    }


    /**
     * Trims the activity's fragment stack before the base setup runs. If the top entry is a
     * DeliveriesFragment, only that instance is kept: for example [A, B, DeliveriesFragment]
     * becomes [DeliveriesFragment]. Otherwise the stack is emptied.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        app().currentActivity?.currentStack?.let {
            if (it.lastOrNull()?.javaClass?.name.equals(DeliveriesFragment::class.java.name, true)) {
                val instant = it.lastOrNull()
                it.retainAll { fragment ->
                    fragment == instant
                }

            } else {
                it.clear()
            }
        }
        super.onViewCreated(view, savedInstanceState)
    }


    /**
     * When future delivery is not offered, the tabs and the "when" title are hidden and a notice
     * is shown instead. The user then never reaches the tab click handlers.
     */
    private fun handleFutureDeliveryEnablingOptions() {
        if (isFutureDeliveryEnabled) {
            rlNoFutureDelivery.visibility = View.GONE
        } else {
            rlNoFutureDelivery.visibility = View.VISIBLE
            llTabs.visibility = View.GONE
            tvWhenTitle.visibility = View.GONE
        }

    }

    /**
     * Fills every label from the translation keys and returns early when no translations are
     * given. It also hides the restaurants title until a stores response shows it.
     */
    override fun initTexts(translations: Translations?) {
        if (translations == null) return
        tvFutureDeliveryTime.text = translations?.getTranslation("edit-future-time_sub-title")
        tvTitle.text = translations?.getTranslation("pickup_delivery_sub_title")
        tvWhenTitle.text = translations?.getTranslation("initial-delivery-time-title")
        tvDelivery.text = translations?.getTranslation("initial-order-delivery-as-soon-btn")
        tvFutureDelivery.text = translations?.getTranslation("initial-order-future-delivery-btn")
        tvToWhichAddressToSend.text =
            translations?.getTranslation("initial-order-delivery-address")
        tvWhichRestaurant.text = translations?.getTranslation("initial-delivery-choose-branch")
        edtSearchAddress.hint =
            translations?.getTranslation("google_autocomplete_input_placeholder")
        btnContinue.text = translations?.getTranslation("continue-order-btn")
        tvCurrentLocation.text =
            translations?.getTranslation("mobile_new_address_current_location")
        tvChooseFromMap.text =
            translations?.getTranslation("mobile_new_address_choose_new_address_from_map")
        tvMoreAddresses.text = translations?.getTranslation("more-addresses")
        tvNoFutureDeliveryTitle.text =
            translations?.getTranslation("mobile_no_future_delivery_title")
        tvNoFutureDeliverySubTitle.text =
            translations?.getTranslation("mobile_no_future_delivery_subtitle")
        tvMoreAddresses.paintFlags = Paint.UNDERLINE_TEXT_FLAG
        tvWhichRestaurant.setVisibility(View.GONE)
        tvCurrentLocation.paintFlags = Paint.UNDERLINE_TEXT_FLAG
        tvChooseFromMap.paintFlags = Paint.UNDERLINE_TEXT_FLAG


        // The "more addresses" link shows only when the user has more saved addresses than the
        // delivery-flow limit. With 5 addresses and a limit of 3 it is visible; with 3 addresses
        // it is hidden. The limit is read with !!, so it must be set whenever the user has saved
        // addresses.
        if (app().userManager.user?.savedAddresses?.isNotEmpty() == true) {
            tvMoreAddresses.visibility =
                if (app().userManager.user?.savedAddresses?.size!! > app().generalDeclaration?.numOfAddressesLimitDeliveryFlow!!) View.VISIBLE else View.GONE
        }
    }

    override fun initListeners() {
        // Tapping the search row, tapping the search icon and focusing the field all open the
        // autocomplete panel.
        rlSearch.setOnClickListener {
            rlAutoComplete.visibility = View.VISIBLE
        }
        ivSearch.setOnClickListener {
            rlAutoComplete.visibility = View.VISIBLE
        }
        edtSearchAddress.setOnFocusChangeListener { _, focused ->
            if (focused) {
                rlAutoComplete.visibility = View.VISIBLE
            }
        }
        // Clears the query and closes the panel. The text change it causes still passes through
        // the watcher below if the field has focus.
        ivClearSearch.setOnClickListener {
            this@DeliveriesFragment.edtSearchAddress.text?.clear()
            ivClearSearch.visibility = View.GONE
            rlAutoComplete.visibility = View.GONE
        }
        edtSearchAddress.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // Ignores changes made while the field lacks focus, so text set from code while focus
            // is elsewhere does not start a search.
            override fun afterTextChanged(s: Editable) {
                if (!edtSearchAddress.hasFocus())
                    return
                if (s.isNotEmpty()) {
                    ivClearSearch.visibility = View.VISIBLE
                } else {
                    ivClearSearch.visibility = View.GONE
                }

                // Cancels the query still waiting from the previous keystroke, so only the last
                // text after a pause is searched.
                runnable?.let {
                    handler.removeCallbacks(it)
                }
                runnable = Runnable {
                    // The length is checked when the delayed runnable fires. With a minimum of 3,
                    // "ab" hides the panel and "abc" queries Places.
                    if (s.length >= app().generalDeclaration?.minCharAddressSearchNumber!!) {
                        rlAutoComplete.visibility = View.VISIBLE
                        queryGoogleAutocomplete(s.toString())
                    } else {
                        rlAutoComplete.visibility = View.GONE
                    }
                }

                // A delay for when the user just stop typing
                if (app().generalDeclaration != null) {
                    handler.postDelayed(
                        runnable!!,
                        app().generalDeclaration!!.addressSearchDelayInMilli
                    )
                }
            }
        })

        tvDelivery.setOnClickListener {
            startDeliveryFlow()
        }
        tvFutureDelivery.setOnClickListener {
            startFutureDeliveryFlow()
        }
        tvCurrentLocation.setOnClickListener {
            initCurrentLatLng()
        }
        tvChooseFromMap.setOnClickListener {
            chooseAddressFromMap(null)
        }
        // Continue does nothing while disabled. In future delivery it needs both the kept store
        // and an accepted slot before requesting the menu. In regular delivery it sends the
        // store-delivery request now, using the tapped store and the current addressId.
        btnContinue.setOnClickListener {
            if (!isBtnEnabled) {
                return@setOnClickListener
            }
            if (app().orderManager.currentOrder.selectedOrderType == OrderConstants.ORDER_TYPE_FUTURE_DELIVERY) {
                selectedStore?.let {
                    if (selectedTimeSlot != null)
                        sendGetStoreMenuRequest(it, selectedStoreStoreMenu)
                }
            } else {
                selectedDeliveryStore?.let {
                    setStoreDelivery(it, addressId)
                }
            }

        }
        tvMoreAddresses.setOnClickListener {
            showAllSavedAddresses()

        }
    }

    /**
     * Opens the full saved-address list. The chosen address is handled inside a post on the search
     * field, so it runs on that view's message queue once this fragment's views are back.
     */
    private fun showAllSavedAddresses() {
        val savedAddressesFragment = SavedAddressesFragment(false)
        savedAddressesFragment.onDeliveryAddressChosen = object :
            SavedAddressesFragment.OnDeliveryAddressChosen {
            override fun onDeliveryAddressChosen(savedAddress: SavedAddress) {

                edtSearchAddress.post {

                    onSavedAddressClicked(savedAddress)
                    sendGetStoresByAddressRequest(GetStoresByAddressRequestData(savedAddress.id.toString()))
                }
            }

        }
        app().currentActivity?.pushFragment(savedAddressesFragment)
    }

    /**
     * Opens the map screen with optional start coordinates. When a new address is added there,
     * Continue is disabled, the address is kept in selectedAddress and stores are searched with
     * the full address data rather than an id.
     */
    internal fun chooseAddressFromMap(coordinates: LatLng?) {
        val chooseDeliveryAddressFromMap = ChooseAddressFromMapFragment(coordinates, false)
        chooseDeliveryAddressFromMap.onNewAddressAdded = object :
            ChooseAddressFromMapFragment.OnNewAddressAdded {
            override fun onNewAddressAdded(addressInput: NewAddressInput) {
                isBtnEnabled = false
                setBtnContinueView()
                selectedAddress = addressInput
                sendGetStoresByAddressRequest(GetStoresByAddressRequestData(selectedAddress!!))
            }
        }

        app().currentActivity?.pushFragment(chooseDeliveryAddressFromMap)
    }

    /**
     * Does nothing when the order's pickup channel is already "4". Otherwise it empties the cart
     * first; only on success does it reset this screen, block saved-address clicks, set the
     * channel to "4" and style the delivery tab. On failure the listener's default handling runs
     * and nothing else changes.
     */
    private fun startDeliveryFlow() {
        if (app().orderManager.currentOrder.pickupChannel != "4") {
            app().orderManager.sendEmptyCartRequest(true,
                object : OnServerRequestDoneListener<EmptyCartRequest, EmptyCartResponse> {
                    override fun onSuccess(
                        requestName: String,
                        baseServerRequest: EmptyCartRequest,
                        baseResponse: EmptyCartResponse
                    ) {
                        clearPreviousData()
                        // Stays false until the pickup-channel request succeeds and sets it back
                        // to true.
                        rvSavedAddresses.isClickable = false
                        sendSetPickUpChannel("4")
                        setDeliveryBtns(ToggleStates.DELIVERY)
                    }

                    override fun onFailure(
                        requestName: String,
                        baseServerRequest: EmptyCartRequest,
                        serverRequestFailure: ServerRequestFailureResponse
                    ) {
                        super.onFailure(requestName, baseServerRequest, serverRequestFailure)
                    }

                })
        }
    }

    /**
     * Styles the chosen tab with the bold border, bold type and green text, and returns the other
     * tab to regular type, no background and black text.
     */
    private fun setDeliveryBtns(whichOptionSelected: ToggleStates) {
        if (whichOptionSelected == ToggleStates.DELIVERY) {
            tvDelivery.background =
                app().resources.getDrawable(R.drawable.button_empty_bold_border)
            tvDelivery.setTypefaceByLanguage(TypeFaceType.BOLD)
            tvDelivery.setTextColor(app().resources.getColor(R.color.green_text_color))

            tvFutureDelivery.setTypefaceByLanguage(TypeFaceType.REGULAR)
            tvFutureDelivery.background = null
            tvFutureDelivery.setTextColor(app().resources.getColor(R.color.black))
        } else {

            tvFutureDelivery.background =
                app().resources.getDrawable(R.drawable.button_empty_bold_border)
            tvFutureDelivery.setTypefaceByLanguage(TypeFaceType.BOLD)
            tvFutureDelivery.setTextColor(app().resources.getColor(R.color.green_text_color))

            tvDelivery.setTypefaceByLanguage(TypeFaceType.REGULAR)
            tvDelivery.background = null
            tvDelivery.setTextColor(app().resources.getColor(R.color.black))
        }

    }

    /**
     * Same sequence as startDeliveryFlow, but with channel "16" and the future-delivery variant of
     * the pickup-channel request.
     */
    private fun startFutureDeliveryFlow() {
        if (app().orderManager.currentOrder.pickupChannel != "16") {
            app().orderManager.sendEmptyCartRequest(true,
                object : OnServerRequestDoneListener<EmptyCartRequest, EmptyCartResponse> {
                    override fun onSuccess(
                        requestName: String,
                        baseServerRequest: EmptyCartRequest,
                        baseResponse: EmptyCartResponse
                    ) {
                        clearPreviousData()
                        rvSavedAddresses.isClickable = false
                        sendSetPickUpChannelFutureDelivery("16")
                        setDeliveryBtns(ToggleStates.FUTURE_DELIVERY)
                    }

                    override fun onFailure(
                        requestName: String,
                        baseServerRequest: EmptyCartRequest,
                        serverRequestFailure: ServerRequestFailureResponse
                    ) {
                        super.onFailure(requestName, baseServerRequest, serverRequestFailure)
                    }

                })
        }

    }

    /**
     * Builds the saved-address list and the autocomplete list. A tapped suggestion hides the
     * keyboard, which is wrapped in try/catch so a failure there does not stop the rest. It then
     * writes "city street number" into the field and fetches the place details, handing the
     * suggestion and this fragment to PlaceFetchListener.
     */
    override fun initAdapters() {
        setSavedAddressesAdapter()

        autocompleteAddressAdapter = AutocompleteAddressesAdapter(ArrayList())
        rvAutoCompleteAddresses.visibility = View.VISIBLE
        rvAutoCompleteAddresses.layoutManager = LinearLayoutManager(
            McApplication.getApp(),
            LinearLayoutManager.VERTICAL,
            false
        )
        autocompleteAddressAdapter.onAutoCompleteAddressClicked = object :
            AutocompleteAddressesAdapter.OnAutoCompleteAddressClicked {
            override fun onAutoCompleteAddressClicked(clickedAddress: AddressSearchResult) {
                try {
                    app().currentActivity?.hideKeyboard()
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
                edtSearchAddress.setText(clickedAddress.city + " " + clickedAddress.street + " " + clickedAddress.streetNum)

                app().locationManager.fetchPlaceById(
                    clickedAddress.placeId,
                    PlaceFetchListener(
                        this@DeliveriesFragment,
                        clickedAddress
                    )
                )
            }
        }

        rvAutoCompleteAddresses.adapter = autocompleteAddressAdapter
    }

    /**
     * Shows only the first numOfAddressesLimitDeliveryFlow saved addresses: with 5 saved and a
     * limit of 3, the first 3 are listed. If the limit is null, the list and adapter are null and
     * the RecyclerView gets no adapter. With no saved addresses, the "more addresses" link is
     * hidden.
     */
    private fun setSavedAddressesAdapter() {
        if ((app().userManager.user?.savedAddresses
                != null && app().userManager.user?.savedAddresses!!.isNotEmpty())
        ) {
            val listOfLimitedSavedAddresses: List<SavedAddress>? =
                app().generalDeclaration?.numOfAddressesLimitDeliveryFlow?.let {
                    app().userManager.user?.savedAddresses?.take(
                        it
                    )
                }

            val savedAddressesAdapter =
                listOfLimitedSavedAddresses?.let { UserSavedAddressesAdapter(it as MutableList<SavedAddress>) }
            savedAddressesAdapter?.onAddressClickedListener = object :
                UserSavedAddressesAdapter.OnAddressClickedListener {
                override fun onAddressClickedListener(clickedAddress: SavedAddress) {

                    // Starts the stores search for the tapped address, then scrolls towards the
                    // restaurants title, keeping the scroll bar hidden for 1000 ms.
                    onSavedAddressClicked(clickedAddress)
                    scrollViewTreatment(1000, tvWhichRestaurant)
                }

            }

            rvSavedAddresses.layoutManager = LinearLayoutManager(
                app(),
                LinearLayoutManager.VERTICAL,
                false
            )

            rvSavedAddresses.adapter = savedAddressesAdapter
        } else {
            tvMoreAddresses.visibility = View.GONE
        }
    }

    /**
     * Posted to the search field's queue, then fills the field with the address text, disables
     * Continue, records the address id and requests the stores that deliver to it.
     */
    private fun onSavedAddressClicked(clickedAddress: SavedAddress) {

        edtSearchAddress.post {
            shouldPerformQuery = false
            edtSearchAddress.setText(clickedAddress.address)
            isBtnEnabled = false
            setBtnContinueView()
            addressId = clickedAddress.id.toString()

            sendGetStoresByAddressRequest(GetStoresByAddressRequestData(clickedAddress.id.toString()))
        }
    }

    /**
     * On success it records the channel in the order manager three ways: pickupChannel as a string
     * (checked by the start-flow guards), orderType, and selectedOrderType as an Int (compared
     * with OrderConstants on Continue). It also copies customerPickupChannelNA, which
     * sendSetPickUpChannel does not, and makes the saved addresses clickable again.
     */
    private fun sendSetPickUpChannelFutureDelivery(selectedOrderType: String) {
        val setPickUpChannelRequest = SetPickUpChannelRequest(
            SetPickUpChannelRequestData(selectedOrderType),
            object :
                OnServerRequestDoneListener<SetPickUpChannelRequest, SetPickUpChannelResponse> {
                override fun onSuccess(
                    requestName: String,
                    baseServerRequest: SetPickUpChannelRequest,
                    baseResponse: SetPickUpChannelResponse
                ) {
                    app().orderManager.shouldShowCompensationExpireMessage = baseResponse.shouldShowCompensationExpireMessage
                    app().orderManager.currentOrder.pickupChannel = "" + selectedOrderType
                    app().orderManager.orderType = selectedOrderType
                    // toInt requires a numeric channel string; the only callers pass "4" and "16".
                    app().orderManager.currentOrder.selectedOrderType = selectedOrderType.toInt()
                    app().orderManager.currentOrder.customerPickupChannelNA =
                        baseResponse.customerPickupChannelNA
                    rvSavedAddresses.isClickable = true
                }

                override fun onFailure(
                    requestName: String,
                    baseServerRequest: SetPickUpChannelRequest,
                    serverRequestFailure: ServerRequestFailureResponse
                ) {
                    super.onFailure(requestName, baseServerRequest, serverRequestFailure)
                }
            })
        app().requestManager.addToRequestQueue(setPickUpChannelRequest)
    }

    /**
     * Same as sendSetPickUpChannelFutureDelivery except that it does not copy
     * customerPickupChannelNA from the response.
     */
    private fun sendSetPickUpChannel(selectedOrderType: String) {
        val setPickUpChannelRequest = SetPickUpChannelRequest(
            SetPickUpChannelRequestData(selectedOrderType),
            object :
                OnServerRequestDoneListener<SetPickUpChannelRequest, SetPickUpChannelResponse> {
                override fun onSuccess(
                    requestName: String,
                    baseServerRequest: SetPickUpChannelRequest,
                    baseResponse: SetPickUpChannelResponse
                ) {
                    app().orderManager.shouldShowCompensationExpireMessage = baseResponse.shouldShowCompensationExpireMessage
                    app().orderManager.currentOrder.pickupChannel = "" + selectedOrderType
                    app().orderManager.orderType = selectedOrderType
                    app().orderManager.currentOrder.selectedOrderType = selectedOrderType.toInt()
                    rvSavedAddresses.isClickable = true
                }

                override fun onFailure(
                    requestName: String,
                    baseServerRequest: SetPickUpChannelRequest,
                    serverRequestFailure: ServerRequestFailureResponse
                ) {
                    super.onFailure(requestName, baseServerRequest, serverRequestFailure)
                }
            })
        app().requestManager.addToRequestQueue(setPickUpChannelRequest)
    }

    /**
     * Asks Places for suggestions near currentLatLng. The results go through sortByDistanceAsc
     * before display. An empty or null result leaves the list that is already shown unchanged.
     */
    private fun queryGoogleAutocomplete(query: String) {
        app().googlePlacesManager.getAddresses(
            query, currentLatLng,
            object : GooglePlacesManager.OnAddressResultListener {
                override fun onAddressResult(results: List<AddressSearchResult>) {
                    AddressSearchResult.sortByDistanceAsc(results)
                    if (!results.isNullOrEmpty()) {
                        rlAutoComplete.visibility = View.VISIBLE
                        rvAutoCompleteAddresses.visibility = View.VISIBLE
                        autocompleteAddressAdapter.setNewData(results as MutableList<AddressSearchResult>)
                    }
                }
            })
    }

    /**
     * Builds a NewAddressInput from a tapped suggestion and its fetched place. The title is
     * "street, city", and the location and place id come from the place. Each address component is
     * checked in the order street_number, route, locality, and only the first matching type is
     * applied. For example, a component typed ["route"] sets the street. With no components, only
     * the title, location and place id are set. The result is stored in selectedAddress; no
     * request is sent from here.
     */
    internal fun buildNewAddressFromSearchResult(
        clickedAddress: AddressSearchResult,
        fetchPlaceResponse: FetchPlaceResponse
    ) {
        val newAddressBuilder = NewAddressInput.Builder()

        newAddressBuilder
            .withTitle(clickedAddress.street + ", " + clickedAddress.city)
            .withLatLng(fetchPlaceResponse.place.location)
            .withPlaceId(clickedAddress.placeId)
            .setIsFreeTextInputTitle(false)
        if (fetchPlaceResponse.place.addressComponents != null) {
            for (component in fetchPlaceResponse.place.addressComponents?.asList()!!) {
                if (component.types.contains("street_number")) {
                    newAddressBuilder.withStreetNum(component.name)
                } else if (component.types.contains("route")) {
                    newAddressBuilder.withStreet(component.name)
                } else if (component.types.contains("locality")) {
                    newAddressBuilder.withCity(component.name)
                }
            }
        }
        selectedAddress = newAddressBuilder.build()
    }


    /**
     * On success it takes the address id from the response and lists the stores. On failure it
     * calls clearPreviousData, which also wipes the search text and disables Continue.
     */
    fun sendGetStoresByAddressRequest(getStoresByAddressRequestData: GetStoresByAddressRequestData) {
        val getStoresByAddressRequest = GetStoresByAddressRequest(
            getStoresByAddressRequestData,
            object :
                OnServerRequestDoneListener<GetStoresByAddressRequest, GetStoresByAddressResponse> {
                override fun onSuccess(
                    requestName: String,
                    baseServerRequest: GetStoresByAddressRequest,
                    baseResponse: GetStoresByAddressResponse
                ) {
                    // For an address picked on the map, this response is the only place that gives
                    // addressId a value.
                    addressId = baseResponse.addressId.toString()
                    setAvailableRestaurantsByAddressAdapter(baseResponse)
                }

                override fun onFailure(
                    requestName: String,
                    baseServerRequest: GetStoresByAddressRequest,
                    serverRequestFailure: ServerRequestFailureResponse
                ) {
                    clearPreviousData()
                }

            })
        app().requestManager.addToRequestQueue(getStoresByAddressRequest)
    }

    /**
     * Closes the autocomplete panel, shows the restaurants title and builds a new adapter for the
     * returned stores each time.
     */
    private fun setAvailableRestaurantsByAddressAdapter(baseResponse: GetStoresByAddressResponse) {
        this@DeliveriesFragment.rvAutoCompleteAddresses.visibility = View.GONE
        this@DeliveriesFragment.rlAutoComplete.visibility = View.GONE
        this@DeliveriesFragment.tvWhichRestaurant.visibility = View.VISIBLE
        val addresses = baseResponse.deliveryStores as MutableList<DeliveryStore>
        availableRestaurantsByAddressAdapter =
            AvailableRestaurantsByAddressAdapter(addresses)
        availableRestaurantsByAddressAdapter.storeDeliveryClickListener = object :
            AvailableRestaurantsByAddressAdapter.StoreDeliveryClickListener {
            override fun onStoreDeliveryClicked(clickedAddress: DeliveryStore) {
                // Regular delivery only enables Continue and scrolls to it; the store-delivery
                // request waits for the Continue click. Future delivery keeps Continue disabled
                // until a slot is accepted and sends the store request now.
                if (app().orderManager.currentOrder.selectedOrderType != OrderConstants.ORDER_TYPE_FUTURE_DELIVERY) {
                    isBtnEnabled = true
                    scrollViewTreatment(500, btnContinue)
                } else {
                    isBtnEnabled = false
                    scrollViewTreatment(1500, rlTimeSlots)
                    //avoid sending this request when the user clicks twice on the same store
                    if (selectedDeliveryStore != clickedAddress) {
                        setStoreDelivery(
                            clickedAddress,
                            addressId
                        )
                    }
                }
                // Assigned after the comparison above, so that comparison sees the store tapped
                // last time.
                selectedDeliveryStore = clickedAddress
                setBtnContinueView()
            }
        }
        val layoutManager = LinearLayoutManager(
            McApplication.getApp(),
            LinearLayoutManager.VERTICAL,
            false
        )
        rvRestaurants.layoutManager = layoutManager
        rvRestaurants.adapter = availableRestaurantsByAddressAdapter
        rvRestaurants.requestFocus()
    }

    /**
     * Sends the chosen delivery store. The addressId parameter shadows the field of the same name.
     * A success with a null store changes nothing. Otherwise the store is published to the stores
     * live data and the current order, the user's saved addresses are replaced by the response's
     * list, and the store then gets either a menu request or a slot grid.
     */
    private fun setStoreDelivery(clickedDeliveryStore: DeliveryStore, addressId: String) {

        val setStorDeliveryRequest = SetStoreDeliveryRequest(SetStoreDeliveryRequestData(
            clickedDeliveryStore.id
        ), object : OnServerRequestDoneListener<SetStoreDeliveryRequest, SetStoreDeliveryResponse> {
            override fun onSuccess(
                requestName: String,
                baseServerRequest: SetStoreDeliveryRequest,
                baseResponse: SetStoreDeliveryResponse
            ) {
                if (baseResponse.store != null) {
                    app().storesManager.selectedStoreLiveData.value = baseResponse.store
                    app().orderManager.currentOrder.selectedStore = baseResponse.store
                    app().userManager.user?.savedAddresses =
                        baseResponse.savedAddresses as MutableList<SavedAddress>
                    // Open and close times are the general declaration offsets multiplied by 1000;
                    // an offset of 60 gives 60000.
                    baseResponse.store?.openTimeInMs =
                        (app().generalDeclaration!!.openStoreOffsetMs * 1000)
                    baseResponse.store?.closeTimeInMs = (app().generalDeclaration!!.closeStoreOffsetMs * 1000)

                    // Copies the response's kosher flag onto the cached store with the same index,
                    // if the stores manager has one.
                    if (baseResponse.store?.storeIndex != null && app().storesManager.getStoreById(
                            baseResponse.store?.storeIndex ?: ""
                        ) != null
                    ) {
                        app().storesManager.getStoreById(baseResponse.store?.storeIndex ?: "")
                            ?.isKosher = baseResponse.store?.isKosher ?: false
                    }

                    // The first saved address whose id string equals addressId becomes the order's
                    // saved address. With no match, the previous value is kept. The list was
                    // assigned just above, so the !! reads the response's list.
                    for (savedAddress in app().userManager.user?.savedAddresses!!) {
                        if (savedAddress.id.toString() == addressId) {
                            app().orderManager.currentOrder.selectedSavedAddress = savedAddress
                            break
                        }
                    }

                    // If the store returns an empty slot list, the menu is requested at once with
                    // no slot. If it returns slots, the store is kept and the user must pick one
                    // first. A null slot list is treated as empty.
                    if (baseResponse.futureDeliveryTimeSlots.deliveryTimeSlots.isNullOrEmpty()) {
                        sendGetStoreMenuRequest(baseResponse.store, null)
                    } else {
                        setFutureDeliveryTimeSlotsAdapter(baseResponse)
                        selectedStore = baseResponse.store
                        selectedStoreStoreMenu = null
                    }
                }
            }

            override fun onFailure(
                requestName: String,
                baseServerRequest: SetStoreDeliveryRequest,
                serverRequestFailure: ServerRequestFailureResponse
            ) {
                super.onFailure(requestName, baseServerRequest, serverRequestFailure)
            }
        })

        app().requestManager.addToRequestQueue(setStorDeliveryRequest)
    }

    /**
     * Shows the slot grid with four columns. The scroll to the slots happens here, after 300 ms,
     * because scrollViewTreatment skips scrolling when its target is rlTimeSlots.
     */
    private fun setFutureDeliveryTimeSlotsAdapter(baseResponse: SetStoreDeliveryResponse) {
        rlTimeSlots.visibility = View.VISIBLE
        val deliveryTimeSlots =
            baseResponse.futureDeliveryTimeSlots.deliveryTimeSlots as MutableList<DeliveryTimeSlot>
        futureDeliveryTimeSlotsAdapter = FutureDeliveryTimeSlotsAdapter(deliveryTimeSlots)
        futureDeliveryTimeSlotsAdapter?.onDeliveryTimeSlotSelected = object :
            FutureDeliveryTimeSlotsAdapter.OnDeliveryTimeSlotSelected {

            override fun onDeliveryTimeSlotSelected(timeSlot: DeliveryTimeSlot) {
                // Picking a slot only sends it to the server; the slot becomes selected in
                // sendAddFutureDeliveryTimeServerRequest's success callback.
                sendAddFutureDeliveryTimeServerRequest(timeSlot)
            }
        }

        rvFutureDeliveryTimeSlots.layoutManager = GridLayoutManager(app() as Context?, 4)
        rvFutureDeliveryTimeSlots.addItemDecoration(FutureDeliveryTimeSlotsDivider())

        rvFutureDeliveryTimeSlots.adapter = futureDeliveryTimeSlotsAdapter
        val handler = Handler()
        handler.postDelayed({
            svScrollView.scrollTo(0, rlTimeSlots.top)
        }, 300)
    }

    /**
     * No request is sent when the slot has no timeSlot value. On success it stores the slot in
     * this fragment and in the current order, keeps the server's slot list, enables Continue and
     * scrolls to it. On failure nothing changes, so Continue stays disabled.
     */
    private fun sendAddFutureDeliveryTimeServerRequest(timeSlot: DeliveryTimeSlot) {
        val futureDeliveryTimeRequest = timeSlot.timeSlot?.let {
            AddFutureDeliveryTimeServerRequest(AddFutureDeliveryTimeRequestData(it),
                object :
                    OnServerRequestDoneListener<AddFutureDeliveryTimeServerRequest, AddFutureDeliveryTimeResponse> {
                    override fun onSuccess(
                        requestName: String,
                        baseServerRequest: AddFutureDeliveryTimeServerRequest,
                        baseResponse: AddFutureDeliveryTimeResponse
                    ) {
                        setSelectedTimeSlot(timeSlot)
                        app().orderManager.currentOrder.futureDeliveryTimeSlots =
                            baseResponse.futureDeliveryTimeSlots
                        app().orderManager.currentOrder.deliveryTimeSlot = selectedTimeSlot
                        isBtnEnabled = true
                        setBtnContinueView()
                        scrollViewTreatment(500, btnContinue)
                    }

                    override fun onFailure(
                        requestName: String,
                        baseServerRequest: AddFutureDeliveryTimeServerRequest,
                        serverRequestFailure: ServerRequestFailureResponse
                    ) {

                    }

                })
        }
        futureDeliveryTimeRequest?.let { app().requestManager.addToRequestQueue(it) }
    }

    /**
     * Mirrors isBtnEnabled: enabled uses green text on the yellow button, disabled uses white text
     * on the grey button.
     */
    private fun setBtnContinueView() {
        btnContinue.isEnabled = isBtnEnabled
        btnContinue.setTextColor(app().resources.getColor(if (isBtnEnabled) R.color.green_text_color else il.co.calrivia.R.color.white_color))
        btnContinue.background =
            app().resources.getDrawable(if (isBtnEnabled) R.drawable.yellow_button_with_shadow else R.drawable.grey_button_with_shadow)
    }

    /**
     * Requests the store's menu by store index. It uses the order's current selectedOrderType, so
     * the pickup channel has to be set before this runs. The result is handled by
     * GetStoreMenuResultListener, which gets the given menu and this fragment.
     */
    private fun sendGetStoreMenuRequest(clickedStore: Store?, storeMenu: StoreMenu?) {
        val getStoreMenuRequest = GetStoreMenuRequest(
            GetStoreMenuRequestData(clickedStore?.storeIndex.toString()),
            app().orderManager.currentOrder.selectedOrderType,
            GetStoreMenuResultListener(storeMenu, this@DeliveriesFragment)
        )
        app().requestManager.addToRequestQueue(getStoreMenuRequest)
    }

    /**
     * Runs only with location permission and GPS available; otherwise the tap does nothing. A null
     * fix clears currentLatLng. A found address fills the search field, and that text change goes
     * through the watcher and searches only if the field has focus.
     */
    private fun initCurrentLatLng() {
        if (app().locationManager.haveLocationPermissionsGranted() && app().locationManager.isGpsAvailble) {
            app().locationManager.fetchCurrentLocation { location ->
                currentLatLng = if (location != null) {
                    LatLng(location.latitude, location.longitude)
                } else {
                    null
                }
                val addressData = if (location != null) {
                    app().locationManager.getLocationInfo(
                        LatLng(
                            location.latitude,
                            location.longitude
                        )
                    )
                } else {
                    null
                }
                if (addressData != null) {
                    edtSearchAddress.setText(addressData.getAddressLine(0))
                }
            }
        }
    }

    /**
     * Hides the scroll bar while scrolling. For any target other than rlTimeSlots it scrolls to
     * the target's top after 500 ms, then shows the bar again after handlerTime. For example, 1500
     * is used for the slots section and 500 for Continue.
     */
    internal fun scrollViewTreatment(handlerTime: Long, scrollToView: View) {
        svScrollView.setVerticalScrollBarEnabled(false)
        if (scrollToView != rlTimeSlots) {
            svScrollView?.postDelayed({
                svScrollView.scrollTo(0, scrollToView.top)
            }, 500)

        }
        svScrollView?.postDelayed({
            svScrollView.setVerticalScrollBarEnabled(true)
        }, handlerTime)

    }

    /**
     * Always hides the bottom navigation, whatever value is passed.
     */
    override fun hideBottomNavigation(hide: Boolean) {
        super.hideBottomNavigation(true)
    }

    /**
     * Chooses which tab setDeliveryBtns styles as selected.
     */
    enum class ToggleStates(val id: Int) {
        DELIVERY(1),
        FUTURE_DELIVERY(2);
    }

    /**
     * Shows the bottom tab bar again when this screen is destroyed.
     */
    override fun onDestroy() {
        getBottomBar()?.setTabBarVisibility(true)
        super.onDestroy()
    }

}
