/*
 * Shows the signed-in user's saved addresses and lets the user add or delete them. initViews binds
 * the views and starts an asynchronous location fetch, and initAdapters fills the saved-address
 * list and wires the autocomplete list; both must run before any listener fires, because the
 * listeners use lateinit fields set there. Typed text is debounced through handler, sent to the
 * places manager, and the chosen suggestion is resolved into selectedAddress. That value is then
 * posted with sendSetAddressRequest, or the user is sent to a map screen to pin it first. The
 * server's address list in each response is pushed back into addressesAdapter, and the empty-state
 * panel is toggled to match.
 */
package il.co.calrivia.mcdonalds.fragments

import android.graphics.Paint
import android.location.Address
import android.location.Geocoder
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.libraries.places.api.model.PlaceTypes
import com.google.android.libraries.places.api.net.FetchPlaceResponse
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.adapters.AddressesAdapter
import il.co.calrivia.mcdonalds.adapters.AutocompleteAddressesAdapter
import il.co.calrivia.mcdonalds.analytics.AnalyticsManager
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.bottom_sheets.AddressRemovedBottomSheet
import il.co.calrivia.mcdonalds.custom_views.McHeader
import il.co.calrivia.mcdonalds.data.AddressSearchResult
import il.co.calrivia.mcdonalds.data.NewAddressInput
import il.co.calrivia.mcdonalds.data.SavedAddress
import il.co.calrivia.mcdonalds.managers.GooglePlacesManager
import il.co.calrivia.mcdonalds.managers.OrderTypeManager
import il.co.calrivia.mcdonalds.server_request_data.RemoveUserAddressRequestData
import il.co.calrivia.mcdonalds.server_request_data.SetUserAddressRequestData
import il.co.calrivia.mcdonalds.server_requests.RemoveUserAddressRequest
import il.co.calrivia.mcdonalds.server_requests.SetUserAddressRequest
import il.co.calrivia.mcdonalds.server_responses.RemoveUserAddressResponse
import il.co.calrivia.mcdonalds.server_responses.SetUserAddressResponse
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView
import java.io.IOException
import java.util.Locale

/**
 * The flag selects between two roles. When true, the page shows the my-addresses title and the
 * add-address block, and tapping a saved address does nothing. When false, a tap reports the
 * address through onDeliveryAddressChosen and pops this fragment.
 */
class SavedAddressesFragment(var isComingFromMyAccountFragment: Boolean) :
    McBaseFragment() {
    private var rvAddresses: RecyclerView? = null
    private lateinit var addressesAdapter: AddressesAdapter
    private lateinit var addAddressView: View
    private lateinit var rlNoItems: RelativeLayout
    private lateinit var ivNoItems: ImageView
    private lateinit var tvNoItems: InManageTextView
    private lateinit var tvTitle: InManageTextView
    private var tvEditTitle: InManageTextView? = null
    private lateinit var ivAddAddress: ImageView
    private lateinit var ivClearSearch: ImageView
    private lateinit var tvAddAddress: InManageTextView
    private lateinit var ivAddAddressOff: ImageView
    private lateinit var tvAddAddressOff: InManageTextView
    private lateinit var edtSearchAddress: EditText
    private lateinit var tvCurrentLocation: InManageTextView
    private lateinit var tvChooseFromMap: InManageTextView
    private lateinit var addAddressToggleOff: RelativeLayout
    private lateinit var addAddressToggleOn: RelativeLayout
    private lateinit var btnAddAddress: InManageTextView
    private lateinit var rvAutoCompleteAddresses: RecyclerView
    private lateinit var rlOff: RelativeLayout
    private lateinit var rlSearch: RelativeLayout
    private var shouldPerformQuery = true
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     * Debounced searches and the results of the background geocoding threads are posted through
     * it, so that views are touched on that thread.
     */
    var handler = Handler()
    /**
     * Holds the pending debounced search so that the next keystroke can cancel it before it runs.
     */
    var runnable: Runnable? = null
    /**
     * Stays null until a location fetch succeeds. It is passed with every autocomplete query and
     * reused by the current-location link.
     */
    private var currentLatLng: LatLng? = null
    private var inaccurateAddressSelected = false
    private var addressId = ""
    /**
     * This is the address that sendSetAddressRequest posts. A suggestion tap or the map screen
     * sets it, and every focused edit of the search field clears it. While it is null, a save
     * queues nothing.
     */
    private var selectedAddress: NewAddressInput? = null
    lateinit var autocompleteAddressAdapter: AutocompleteAddressesAdapter
    /**
     * Mirrors which toggle row is visible. Each toggle click flips it, and a successful save reads
     * it to collapse the open row.
     */
    private var isToggleOn = false

    /**
     * Callback for a caller that opened this screen to pick a delivery address rather than to
     * manage addresses.
     */
    interface OnDeliveryAddressChosen {
        fun onDeliveryAddressChosen(savedAddress: SavedAddress)
    }

    /**
     * Lets the fragment be created without arguments. Such an instance behaves as the
     * delivery-address picker because the flag is false.
     */
    constructor() : this(false)

    override fun getContentResource(): Int = R.layout.fragment_addresses

    private var onStoreSelectedListener: OrderTypeManager.OnStoreSelectedListener? = null
    var onDeliveryAddressChosen: OnDeliveryAddressChosen? = null
    /**
     * A null view returns before any lateinit field is assigned. Later calls that read those
     * fields would then throw UninitializedPropertyAccessException.
     */
    override fun initViews(view: View?) {
        if (view == null) {
            return
        }

        rvAddresses = view.findViewById(R.id.rvAddresses)
        addAddressView = view.findViewById(R.id.addAddressView)
        rlNoItems = view.findViewById(R.id.rlNoItems)
        ivNoItems = view.findViewById(R.id.ivNoItems)
        tvNoItems = view.findViewById(R.id.tvNoItems)
        tvTitle = view.findViewById(R.id.tvTitle)
        // These views are looked up inside the add-address block rather than from the root view.
        ivAddAddress = addAddressView.findViewById(R.id.ivAddAddress)
        ivClearSearch = addAddressView.findViewById(R.id.ivClearSearch)
        tvAddAddress = addAddressView.findViewById(R.id.tvAddAddress)
        ivAddAddressOff = addAddressView.findViewById(R.id.ivAddAddressOff)
        tvAddAddressOff = addAddressView.findViewById(R.id.tvAddAddressOff)
        edtSearchAddress = addAddressView.findViewById(R.id.edtSearchAddress)
        tvCurrentLocation = addAddressView.findViewById(R.id.tvCurrentLocation)
        tvChooseFromMap = addAddressView.findViewById(R.id.tvChooseFromMap)
        addAddressToggleOff = addAddressView.findViewById(R.id.addAddressToggleOff)
        addAddressToggleOn = addAddressView.findViewById(R.id.addAddressToggleOn)
        btnAddAddress = addAddressView.findViewById(R.id.btnAddAddress)
        rvAutoCompleteAddresses = addAddressView.findViewById(R.id.rvAutoCompleteAddresses)
        rlOff = addAddressView.findViewById(R.id.rlOff)
        rlSearch = addAddressView.findViewById(R.id.rlSearch)
        // Started here so that a position may already be known by the first search. The result
        // arrives later through a callback.
        initCurrentLatLng()
    }

    override fun initHeader() {
        getHeader()?.initialize(
            McHeader.HeaderStyle.STANDARD,
            McHeader.IconActionType.BACK
        )
    }

    override fun initTexts(translations: Translations?) {
        if (translations == null) {
            return
        }

        tvEditTitle?.text = translations.getTranslation("mobile_my_account_my_addresses_title")
        // The same translation key serves the my-account title. A delivery picker shows the
        // last-address title instead.
        tvTitle.text = if (isComingFromMyAccountFragment)
            translations.getTranslation("mobile_my_account_my_addresses_title")
        else translations.getTranslation("mobile_last_address_title")
        tvChooseFromMap.text =
            translations.getTranslation("mobile_new_address_choose_new_address_from_map")
        tvCurrentLocation.text = translations.getTranslation("mobile_new_address_current_location")
        edtSearchAddress.hint =
            translations.getTranslation("mobile_new_address_place_holder_text_field")
        tvNoItems.text = translations.getTranslation("mobile_new_address_no_addresses")
        btnAddAddress.text =
            translations.getTranslation("mobile_new_address_save_address_btn_title")
        tvAddAddress.text =
            translations.getTranslation("personal-area-my-addresses-add-new-address")
        tvAddAddressOff.text =
            translations.getTranslation("personal-area-my-addresses-add-new-address")
        // Assigning paintFlags replaces every existing flag with underline alone instead of adding
        // underline to them.
        tvChooseFromMap.paintFlags = Paint.UNDERLINE_TEXT_FLAG
        tvCurrentLocation.paintFlags = Paint.UNDERLINE_TEXT_FLAG
        // The add-address block is shown only in the my-account role.
        addAddressView.visibility = if (isComingFromMyAccountFragment)
            View.VISIBLE else View.GONE
    }

    override fun initListeners() {
        // The two rows swap visibility. Each click flips isToggleOn, so the flag tracks the row
        // currently shown.
        addAddressToggleOff.setOnClickListener {
            isToggleOn = !isToggleOn
            addAddressToggleOff.visibility = View.GONE
            addAddressToggleOn.visibility = View.VISIBLE
        }
        addAddressToggleOn.setOnClickListener {
            isToggleOn = !isToggleOn
            // The event is sent when the open row is clicked, and also when a successful save
            // collapses the row through performClick.
            AnalyticsManager.getInstance().sendEventToAnalytics(
                "add_new_address",
                null,
                null,
                null
            )
            addAddressToggleOn.visibility = View.GONE
            addAddressToggleOff.visibility = View.VISIBLE
        }
        // Clearing from code while the field has focus also runs afterTextChanged. That cancels
        // nothing new, and it schedules a check that hides the suggestions.
        ivClearSearch.setOnClickListener {
            edtSearchAddress.text?.clear()
            ivClearSearch.visibility = View.GONE
            rvAutoCompleteAddresses.visibility = View.GONE
        }
        edtSearchAddress.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(editable: Editable) {
                // Text set from code while the field lacks focus neither clears selectedAddress
                // nor starts a search.
                if (edtSearchAddress.hasFocus()) {
                    // Any user edit invalidates the previous choice, so a stale address cannot be
                    // saved under new text.
                    selectedAddress = null
                    if (editable.isNotEmpty()) {
                        ivClearSearch.visibility = View.VISIBLE
                    } else {
                        ivClearSearch.visibility = View.GONE
                    }

                    // Debounce: only query autocomplete after typing pauses
                    if (runnable != null)
                        // Example with a 400 ms delay: keys arriving at 0, 150 and 300 ms remove
                        // the first two runnables, and only the last one runs, at 700 ms.
                        handler.removeCallbacks(runnable!!)
                    runnable = Runnable {
                        // The length is read when the runnable fires, not when it was posted. With
                        // a minimum of 3, "Ha" hides the list and "Hai" queries. Both
                        // generalDeclaration and the minimum must be non-null, or the !! throws
                        // here.
                        if (editable.length >= app().generalDeclaration?.minCharAddressSearchNumber!!) {
                            rvAutoCompleteAddresses.visibility = View.VISIBLE
                            queryGoogleAutocomplete(editable.toString())
                        } else {
                            rvAutoCompleteAddresses.visibility = View.GONE
                        }
                    }
                    // If no delay is configured, the runnable is never posted and no search
                    // happens.
                    app().generalDeclaration?.addressSearchDelayInMilli?.let {
                        handler.postDelayed(runnable!!, it)
                    }
                }
            }
        })
        // Saves whatever selectedAddress holds and does nothing when it is null.
        btnAddAddress.setOnClickListener {
            sendSetAddressRequest()
        }
        // Geocoding runs off the UI thread because Geocoder.getFromLocation blocks. If there is no
        // cached position, or no address is found for it, a fresh location is fetched and geocoded
        // on a second thread. If that also yields nothing, the field is left unchanged.
        tvCurrentLocation.setOnClickListener {
            val cachedLatLng = currentLatLng
            Thread {
                val addressTitle = cachedLatLng?.let { getAddressFromLatLng(it) }
                handler.post {
                    if (addressTitle != null) {
                        // setText runs the TextWatcher. If the field has focus, this clears
                        // selectedAddress and schedules a search for the geocoded text.
                        edtSearchAddress.setText(addressTitle)
                    } else {
                        app().locationManager.fetchCurrentLocation {
                            it?.let {
                                val latLng = LatLng(it.latitude, it.longitude)
                                currentLatLng = latLng
                                Thread {
                                    val fetchedAddressTitle =
                                        getAddressFromLatLng(latLng)
                                    if (fetchedAddressTitle != null) {
                                        handler.post { edtSearchAddress.setText(fetchedAddressTitle) }
                                    }
                                }.start()
                            }
                        }
                    }
                }
            }.start()
        }
        tvChooseFromMap.setOnClickListener {
            chooseAddressFromMap(null)
        }
    }

    /**
     * Opens the map screen centred on coordinates, or with none when opened from the link. An
     * address reported back is stored and saved at once, without a further tap.
     */
    private fun chooseAddressFromMap(coordinates: LatLng?) {
        val chooseAddressFromMapFragment =
            ChooseAddressFromMapFragment(coordinates, true).apply {
                onNewAddressAdded = object : ChooseAddressFromMapFragment.OnNewAddressAdded {
                    override fun onNewAddressAdded(addressInput: NewAddressInput) {
                        selectedAddress = addressInput
                        sendSetAddressRequest()
                    }
                }
            }
        app().currentActivity?.pushFragment(chooseAddressFromMapFragment)

    }

    /**
     * A request is built only when selectedAddress is non-null, so an empty selection makes this a
     * no-op. On success the list takes the response's addresses, and the empty state is chosen
     * from the user object's list, which this path does not update. Failures are ignored.
     */
    private fun sendSetAddressRequest() {
        var setRequest: SetUserAddressRequest? = null
        selectedAddress?.let {
            val newAddressData =
                SetUserAddressRequestData(
                    it
                )
            setRequest =
                SetUserAddressRequest(
                    newAddressData,
                    RequestOptions(
                        true,
                        false,
                        true
                    ),
                    object : OnServerRequestDoneListener<SetUserAddressRequest, SetUserAddressResponse> {
                        override fun onSuccess(
                            requestName: String,
                            baseServerRequest: SetUserAddressRequest,
                            baseResponse: SetUserAddressResponse
                        ) {
                            baseResponse.savedAddresses?.let { addresses ->
                                addressesAdapter.setNewData(addresses)
                            }

                            if (app().userManager.user?.savedAddresses?.isEmpty() == true) {
                                rlNoItems.visibility = View.VISIBLE
                                rvAddresses?.visibility = View.GONE
                            } else {
                                rlNoItems.visibility = View.GONE
                                rvAddresses?.visibility = View.VISIBLE
                            }
                            // Clearing the suggestions and the search text resets the form for the
                            // next address.
                            autocompleteAddressAdapter.setNewData(ArrayList<AddressSearchResult>())
                            edtSearchAddress.setText("")
                            // performClick runs the open row's listener. That flips isToggleOn
                            // back to false, swaps the rows, and sends the add_new_address event.
                            if (isToggleOn) addAddressToggleOn.performClick()
                        }

                        override fun onFailure(
                            requestName: String,
                            baseServerRequest: SetUserAddressRequest,
                            serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse
                        ) {

                        }
                    }
                )
        }
        setRequest?.let { app().requestManager.addToRequestQueue(it) }
    }

    /**
     * Sends the query together with currentLatLng, which may be null. sortByDistanceAsc is applied
     * to the result list in place before the list is shown.
     */
    private fun queryGoogleAutocomplete(substring: String) {
        app().googlePlacesManager.getAddresses(
            substring,
            currentLatLng,
            object : GooglePlacesManager.OnAddressResultListener {
                override fun onAddressResult(resultList: List<AddressSearchResult>) {
                    AddressSearchResult.sortByDistanceAsc(resultList)
                    // An empty result keeps the previous suggestions on screen rather than
                    // clearing them.
                    if ((resultList?.isNullOrEmpty() == false)) {
                        rvAutoCompleteAddresses.visibility = View.VISIBLE
                        autocompleteAddressAdapter.setNewData(resultList as MutableList<AddressSearchResult>)
                    }
                }
            })
    }

    /**
     * Returns the first address line of the first geocoder match. It returns null when there is no
     * match or when the geocoder throws IOException.
     */
    private fun getAddressFromLatLng(latLng: LatLng): String? {
        val geocoder = Geocoder(app(), Locale.getDefault())
        var addresses: List<Address>? = null
        var result: String? = null
        try {
            // This is a blocking call made on the caller's thread, and here that is a background
            // thread started by the click handler.
            addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1)

            if (addresses?.isNotEmpty() == true) {
                result = addresses[0].getAddressLine(0)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * Requires initViews to have run first. When the user or the user's list is null, the adapter
     * starts with an empty list.
     */
    override fun initAdapters() {
        (app().userManager.user?.savedAddresses ?: ArrayList<SavedAddress>()).let { addresses ->
            addressesAdapter = AddressesAdapter(addresses)
            rvAddresses?.adapter = addressesAdapter
            this.rvAddresses?.layoutManager = LinearLayoutManager(app())
        }
        // This listener is set even when the user has no saved-address list. In that case
        // addressesAdapter holds an empty list.
        addressesAdapter.setOnAddressClickListener { savedAddress ->
            if (!isComingFromMyAccountFragment) {
                // The adapter's nullable argument is asserted non-null, so a null address throws
                // here.
                onDeliveryAddressChosen?.onDeliveryAddressChosen(savedAddress!!)
                app().currentActivity?.popFragment()
            }
        }
        addressesAdapter.onDeleteAddressClickedListener = object :
            AddressesAdapter.OnDeleteAddressClickedListener {
            override fun onDeleteAddress(item: SavedAddress?) {
                AnalyticsManager.getInstance().sendEventToAnalytics(
                    "delete_address",
                    null,
                    null,
                    null
                )
                // Same assertion: a null item throws before any request is built.
                sendRemoveAddressRequest(item!!)

            }
        }
        // A null user or a null list falls into the else branch, which shows the list and not the
        // empty-state panel.
        if (app().userManager.user?.savedAddresses?.isEmpty() == true) {
            rlNoItems.visibility = View.VISIBLE
            rvAddresses?.visibility = View.GONE
        } else {
            rlNoItems.visibility = View.GONE
            rvAddresses?.visibility = View.VISIBLE
        }

        autocompleteAddressAdapter = AutocompleteAddressesAdapter(ArrayList<AddressSearchResult>())
        rvAutoCompleteAddresses.visibility = View.VISIBLE
        rvAutoCompleteAddresses.layoutManager =
            LinearLayoutManager(McApplication.app, LinearLayoutManager.VERTICAL, false)
        autocompleteAddressAdapter.onAutoCompleteAddressClicked = object :
            AutocompleteAddressesAdapter.OnAutoCompleteAddressClicked {
            // Fills the field with city, street and number, then fetches the place details. Only a
            // non-null response goes on to build and save the address. The keyboard is hidden
            // inside a try block so that a failure there cannot stop the rest.
            override fun onAutoCompleteAddressClicked(clickedAddress: AddressSearchResult) {
                try {
                    app().currentActivity?.hideKeyboard()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                edtSearchAddress.setText("${clickedAddress.city} ${clickedAddress.street} ${clickedAddress.streetNum}")
                app().locationManager.fetchPlaceById(
                    clickedAddress.placeId,
                    object : OnSuccessListener<FetchPlaceResponse> {
                        override fun onSuccess(fetchPlaceResponse: FetchPlaceResponse?) {
                            if (fetchPlaceResponse != null) {
                                buildNewAddressFromSearchResult(clickedAddress, fetchPlaceResponse)
                                // A street without a number, or a numbered one whose place types are
                                // neither a street address nor a premise, must be pinned on the map
                                inaccurateAddressSelected =
                                    if (clickedAddress.street?.matches(".*\\d.*".toRegex()) == true) {
                                        !clickedAddress.placeTypes.isNullOrEmpty() && !(clickedAddress.placeTypes?.contains(
                                            PlaceTypes.STREET_ADDRESS
                                        ) == true
                                                || clickedAddress.placeTypes?.contains(PlaceTypes.PREMISE) == true)
                                    } else
                                        true
                                addressId = ""
                                if (inaccurateAddressSelected) {
                                    // The map opens at the fetched place's location, taken from
                                    // the address just built.
                                    chooseAddressFromMap(selectedAddress?.latLng)
                                } else {
                                    app().currentActivity?.hideKeyboard()
                                    sendSetAddressRequest()
                                }
                            }
                        }
                    })
            }
        }
        rvAutoCompleteAddresses.adapter = autocompleteAddressAdapter
    }

    /**
     * The title is built as "street, city" from the search result. Address components of type
     * street_number, route and locality then set the number, street and city. A later component of
     * the same type overwrites an earlier one, and other types are skipped. The result replaces
     * selectedAddress.
     */
    private fun buildNewAddressFromSearchResult(
        clickedAddress: AddressSearchResult,
        fetchPlaceResponse: FetchPlaceResponse
    ) {
        val builder = NewAddressInput
            .Builder()
            .withTitle(clickedAddress.street + ", " + clickedAddress.city)
            .withLatLng(fetchPlaceResponse.place.location)
            .withPlaceId(clickedAddress.placeId)
            .setIsFreeTextInputTitle(false)
            .setIsFromUserAccount(true)
        if (fetchPlaceResponse.place.addressComponents != null) {
            fetchPlaceResponse.place.addressComponents?.asList()!!.forEach { comp ->
                if (comp.types.contains("street_number")) {
                    builder.withStreetNum(comp.name)
                } else if (comp.types.contains("route")) {
                    builder.withStreet(comp.name)
                } else if (comp.types.contains("locality")) {
                    builder.withCity(comp.name)
                }
            }
        }
        this.selectedAddress = builder.build()
    }

    /**
     * The fetch runs only with location permission granted and GPS available. Otherwise
     * currentLatLng stays null until the current-location link fetches a position.
     */
    private fun initCurrentLatLng() {
        if (app().locationManager.haveLocationPermissionsGranted() && app().locationManager.isGpsAvailble) {
            app().locationManager.fetchCurrentLocation {
                it?.let {
                    currentLatLng = LatLng(it.latitude, it.longitude)
                }
            }
        }
    }

    /**
     * Sends the address id as a string. On success it shows the removal sheet, replaces the user's
     * list with the response's list and refreshes the adapter. It shows the empty state when the
     * list is now empty, but never hides that panel again. Failures are ignored.
     */
    fun sendRemoveAddressRequest(address: SavedAddress) {
        val removeAddressRequest = RemoveUserAddressRequest(
            RemoveUserAddressRequestData(address.id.toString()),
            object :
                OnServerRequestDoneListener<RemoveUserAddressRequest, RemoveUserAddressResponse> {
                override fun onSuccess(
                    requestName: String,
                    baseServerRequest: RemoveUserAddressRequest,
                    baseResponse: RemoveUserAddressResponse
                ) {
                    val dialog = AddressRemovedBottomSheet()
                    dialog.show(true)
                    app().userManager.user?.savedAddresses =
                        baseResponse.savedAddresses as MutableList<SavedAddress>
                    app().userManager.user?.savedAddresses?.let { addresses ->
                        addressesAdapter.setNewData(addresses)
                    }
                    val noItems = app().userManager.user?.savedAddresses?.isEmpty()
                    noItems?.let {
                        if (it) {
                            rlNoItems.visibility = View.VISIBLE
                            rvAddresses?.visibility = View.GONE
                        }
                    }
                }

                override fun onFailure(
                    requestName: String,
                    baseServerRequest: RemoveUserAddressRequest,
                    serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse
                ) {
                }
            })
        // Removal queues its request with default RequestOptions, unlike the save request, which
        // passes explicit options.
        app().requestManager.addToRequestQueue(removeAddressRequest)
    }

}
