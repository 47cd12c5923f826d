/*
 * Lets the user pick a delivery point by panning a map under a fixed pin, reverse-geocodes the
 * spot where the camera comes to rest, and hands the result back through a listener. The map is
 * requested asynchronously from onStart, and onMapReady moves the camera to the user's location,
 * to coordinates passed in, or to a fixed fallback, then installs the camera listeners. A camera
 * move lifts the pin, and each idle drops it and usually starts a background geocode whose newest
 * result fills the address text and the description field. The description panel stays hidden
 * until the describe-address link, enabled after the first user-driven idle, is tapped. The
 * confirm button then builds a NewAddressInput from the camera target and the last geocoded
 * address, reports it and pops the fragment.
 */
package il.co.calrivia.mcdonalds.fragments

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Paint
import android.location.Address
import android.location.Location
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentManager

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng

import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.custom_views.McHeader
import il.co.calrivia.mcdonalds.data.NewAddressInput
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageEditText
import il.co.calrivia.widgets.InManageTextView

/**
 * When inaccurateAddressMapCoordinates is non-null, the camera opens there instead of at the
 * user's location, and the first idle does not geocode. isFromSavedAddressesFragment is only
 * passed on to setIsFromUserAccount.
 */
class ChooseAddressFromMapFragment(
    var inaccurateAddressMapCoordinates: LatLng? = null,
    var isFromSavedAddressesFragment: Boolean = false
) : McBaseFragment(), OnMapReadyCallback {

    //region views
    private lateinit var rlTop: RelativeLayout
    private lateinit var tvTitle: InManageTextView
    private lateinit var tvAddress: InManageTextView
    private lateinit var tvDescribeAddress: InManageTextView
    private lateinit var tvError: InManageTextView
    private lateinit var rlDescription: RelativeLayout
    private lateinit var ivDelete: ImageView
    private lateinit var edtDescription: InManageEditText
    private lateinit var tvDeliveryDisclaimer: InManageTextView
    private lateinit var btnContinueToOrder: InManageTextView
    private lateinit var mapView: MapView
    private lateinit var ivMarker: ImageView
    private lateinit var btnMyLocationAlternate: ImageView
    private lateinit var btnMyLocation: CardView
    //endregion

    private var googleMap: GoogleMap? = null
    /**
     * Set only when a location fetch returns a non-null fix; while it is null, both my-location
     * buttons do nothing.
     */
    private var currentLocation: Location? = null

    /**
     * True from the first move callback until the next idle, so the pin is lifted once per gesture
     * rather than on every move event.
     */
    private var isMoving: Boolean = false
    private var delayedSearchHandler: Handler? = null
    private var runnable: Runnable? = null
    /**
     * True while the camera makes its programmatic opening move. The first idle after that move
     * neither enables the describe link nor, unless the move went to the user's own fix, geocodes;
     * the idle listener then clears it.
     */
    private var isInitialMove = true

    /**
     * Result of the newest applied geocode, or null when that lookup found nothing; it supplies
     * the street, number and city of the built input.
     */
    private var selectedAddress: Address? = null
    /**
     * Incremented on the main thread each time a search is created, and results are applied only
     * when their id still matches, so a slow older lookup cannot overwrite a newer one.
     */
    private var latestSearchId = 0

    //region init
    override fun getContentResource(): Int = R.layout.fragment_choose_address_from_map

    override fun initHeader() {
        getHeader()?.initialize(McHeader.HeaderStyle.STANDARD, McHeader.IconActionType.BACK)
    }

    override fun initViews(rootView: View?) {
        if (rootView == null) return
        rlTop = rootView.findViewById(R.id.rlTop)
        tvTitle = rootView.findViewById(R.id.tvTitle)
        tvAddress = rootView.findViewById(R.id.tvAddress)
        tvDescribeAddress = rootView.findViewById(R.id.tvDescribeAddress)
        tvError = rootView.findViewById(R.id.tvError)
        rlDescription = rootView.findViewById(R.id.rlDescription)
        ivDelete = rootView.findViewById(R.id.ivDelete)
        edtDescription = rootView.findViewById(R.id.edtDescription)
        tvDeliveryDisclaimer = rootView.findViewById(R.id.tvDeliveryDisclaimer)
        btnContinueToOrder = rootView.findViewById(R.id.btnContinueToOrder)
        mapView = rootView.findViewById(R.id.mapView)
        ivMarker = rootView.findViewById(R.id.ivMarker)
        btnMyLocationAlternate = rootView.findViewById(R.id.btnMyLocationAlternate)
        btnMyLocation = rootView.findViewById(R.id.btnMyLocation)

        // Opening state: the error text is shown and the description panel, confirm button and
        // disclaimer stay hidden until the describe link is tapped.
        rlDescription.visibility = View.GONE
        btnContinueToOrder.visibility = View.GONE
        tvError.visibility = View.VISIBLE
        tvDeliveryDisclaimer.visibility = View.GONE

    }

    /**
     * Each label is looked up by key; with null translations the views keep whatever text the
     * layout gives them.
     */
    override fun initTexts(translations: Translations?) {
        if (translations == null) return

        with(translations) {
            tvTitle.text = getTranslation("mobile_new_map_address_main_title")
            tvDescribeAddress.text = getTranslation("mobile_new_map_address_describe_address_button")
            tvError.text = getTranslation("web_mobile_new_map_address_button_error")
            tvDeliveryDisclaimer.text = getTranslation("mobile_map_input_description")
            btnContinueToOrder.text = getTranslation("mobile_new_map_address_confirm_button")

            // Styled as an underlined link but disabled; the camera idle listener enables it after
            // the first idle that is not the opening move.
            tvDescribeAddress.paintFlags = Paint.UNDERLINE_TEXT_FLAG
            tvDescribeAddress.isClickable = false
            tvDescribeAddress.isEnabled = false

            edtDescription.hint = getTranslation("description-input-placeholder")
        }
    }

    override fun initListeners() {

        ivDelete.setOnClickListener {
            edtDescription.setText("")
        }

        edtDescription.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The confirm button is enabled only for non-empty text. Because searchLocation
                // calls setText, this also runs after each applied geocode and enables the button
                // from the new text.
                btnContinueToOrder.isEnabled = !(s == null || s.isEmpty())
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        // Swaps the error text for the description field, confirm button and disclaimer; tapping
        // only works once the idle listener has enabled the link.
        tvDescribeAddress.setOnClickListener {
            rlDescription.visibility = View.VISIBLE
            btnContinueToOrder.visibility = View.VISIBLE
            tvError.visibility = View.GONE
            tvDeliveryDisclaimer.visibility = View.VISIBLE
        }

        // Recenters on the last fetched fix at zoom 18. currentLocation is only set inside
        // onMapReady, so the map is already held whenever this branch runs.
        btnMyLocation.setOnClickListener {
            if (currentLocation != null) {
                val cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                    LatLng(
                        currentLocation!!.latitude,
                        currentLocation!!.longitude
                    ), 18f
                )
                googleMap!!.animateCamera(cameraUpdate)
            }
        }

        // Same recentring as btnMyLocation; onMapReady hides this button and shows the other once
        // a fix arrives.
        btnMyLocationAlternate.setOnClickListener {
            if (currentLocation != null) {
                val cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                    LatLng(
                        currentLocation!!.latitude,
                        currentLocation!!.longitude
                    ), 18f
                )
                googleMap!!.animateCamera(cameraUpdate)
            }
        }

        // The listener is only called when one is set and the builder returns an input, but the
        // fragment is popped in every case.
        btnContinueToOrder.setOnClickListener {

            val newAddressInput = buildNewAddressInput()
            if (newAddressInput != null) {
                onNewAddressAdded?.onNewAddressAdded(newAddressInput)
            }

            app().currentActivity?.popFragment()
        }

    }

    /**
     * The position is the camera centre, the point under the pin, not the geocoded address. The
     * title is the description text, and the street, number and city become empty strings when no
     * address was found. Needs the map to be ready, because googleMap is dereferenced with !!.
     */
    private fun buildNewAddressInput(): NewAddressInput? =
        NewAddressInput.Builder()
            .withLatLng(googleMap!!.cameraPosition.target)
            .withTitle(edtDescription.editableText.toString())
            .withStreet(if (selectedAddress != null) selectedAddress!!.thoroughfare else "")
            .withStreetNum(if (selectedAddress != null) selectedAddress!!.subThoroughfare else "")
            .withCity(if (selectedAddress != null) selectedAddress!!.locality else "")
            .setIsFreeTextInputTitle(true)
            .setIsFreeTextInputTitle(true)
            .setIsFromUserAccount(isFromSavedAddressesFragment)
            .build()

    //endregion


    //region map
    override fun onStart() {
        super.onStart()
        // Because initMap returns while a map is held, and onDestroyView clears it, each new view
        // triggers exactly one map request.
        initMap()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        googleMap = null
    }

    private fun initMap() {
        if (googleMap != null) return
        val mapFragment = getMapFragment()
        mapFragment.getMapAsync(this)
    }

    /**
     * Reuses a SupportMapFragment already sitting in the mapView container, such as one the child
     * FragmentManager restored, before creating one.
     */
    private fun getMapFragment(): SupportMapFragment {
        val fm: FragmentManager = childFragmentManager
        (fm.findFragmentById(R.id.mapView) as? SupportMapFragment)?.let { return it }
        val mapFragment = SupportMapFragment.newInstance()
        // A new map fragment is added into the mapView container only when none is there yet.
        fm.beginTransaction().add(R.id.mapView, mapFragment).commit()
        return mapFragment
    }

    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap

        if (app().currentActivity != null)
            MapsInitializer.initialize(app().currentActivity!!)

        val locationManager = app().locationManager
        // With permission and GPS the camera waits for the fetch; if the fetch yields null, the
        // camera, buttons and currentLocation stay unchanged.
        if (locationManager.haveLocationPermissionsGranted() && locationManager.isGpsAvailable) {

            locationManager.fetchCurrentLocation { location ->

                if (location != null) {

                    //move to map user's current location or entered coordinates
                    isInitialMove = true
                    // For example, with a fix present and inaccurateAddressMapCoordinates set, the
                    // camera still goes to the passed coordinates at zoom 18, while the fix is
                    // stored for the my-location buttons.
                    val cameraUpdate =
                        if (inaccurateAddressMapCoordinates == null) {
                            CameraUpdateFactory.newLatLngZoom(
                                LatLng(
                                    location.latitude,
                                    location.longitude
                                ), 18f
                            )
                        } else {
                            CameraUpdateFactory.newLatLngZoom(
                                inaccurateAddressMapCoordinates!!,
                                18f
                            )
                        }
                    googleMap.animateCamera(cameraUpdate)

                    if (ActivityCompat.checkSelfPermission(
                            app(),
                            Manifest.permission.ACCESS_FINE_LOCATION
                        ) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(
                            app(),
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        googleMap.isMyLocationEnabled =
                            true //this is the blue dot that represents the user's current location
                    }
                    // The card button replaces the alternate button only after a real fix.
                    btnMyLocation.visibility = View.VISIBLE
                    btnMyLocationAlternate.visibility = View.GONE
                    googleMap.isMyLocationEnabled = true
                    googleMap.uiSettings.isMyLocationButtonEnabled =
                        false //need to make our own button
                    currentLocation = location
                }
            }
        } else {
            // no location services available

            if (inaccurateAddressMapCoordinates != null) {
                // previously entered coordinates

                //set location as entered coordinates
                isInitialMove = true
                val cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                    inaccurateAddressMapCoordinates!!,
                    18f
                )
                googleMap.animateCamera(cameraUpdate)
            } else {
                // no previously entered coordinates

                //default location
                isInitialMove = true
                // Zoom 8 gives a wide view, because no user point or passed coordinates are known
                // here.
                val cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                    LatLng(
                        31.767056,
                        35.213588
                    ), //lat, long
                    8f
                )
                googleMap.animateCamera(cameraUpdate)
            }

        }

        // Listeners are installed right away, before any asynchronous location callback moves the
        // camera, so that move's idle is also seen.
        initMapListeners()
    }
    //endregion

    //region map listeners
    private fun initMapListeners() {

        // camera listeners
        googleMap?.setOnCameraMoveListener {
            // Later move events in the same gesture skip the animation because isMoving is already
            // true.
            if (!isMoving) {
                animatePin(true)
                isMoving = true
            }
        }
        googleMap?.setOnCameraIdleListener {
            // The link is enabled only after an idle that follows a user or button move, not the
            // opening move.
            if (!isInitialMove) {
                tvDescribeAddress.isClickable = true
                tvDescribeAddress.isEnabled = true
                tvDescribeAddress.setTextColor(app().resources.getColor(R.color.green_text_color))
            }

            isMoving = false
            animatePin(false)
            if (runnable != null) {
                delayedSearchHandler?.removeCallbacks(runnable!!)
            }
            // && binds tighter than ||, so this reads !isInitialMove || (permission && GPS && no
            // passed coordinates). An opening move to passed coordinates does not geocode, and the
            // address text stays empty until the user pans; an opening move to the user's fix
            // does.
            if (!isInitialMove || app().locationManager.haveLocationPermissionsGranted() && app().locationManager.isGpsAvailable && inaccurateAddressMapCoordinates == null) {
                // if not initial move OR initial move to the user's current location
                searchLocation()
            }
            // Cleared after every idle, so only the first idle after setting it is treated as the
            // opening move.
            isInitialMove = false
        }
    }

    private fun searchLocation() {

        // Geocoding blocks, so it runs on a new thread; each idle starts another one, and
        // only the latest one sets selectedAddress and the text.
        val searchThread = Thread(object : Runnable {

            // Captured while the object is built on the main thread, where the map must be read.
            // It is null if the map was released, which makes the lookup result null.
            var latLng = googleMap?.cameraPosition?.target
            val searchId = ++latestSearchId

            override fun run() {
                val foundAddress = if (latLng != null) {
                    app().locationManager.getLocationInfo(latLng!!)
                } else {
                    null
                }

                // View changes must run on the main thread; if there is no current activity,
                // the address and its text are not updated.
                app().currentActivity?.runOnUiThread {
                    // A newer search has started since this one, so this result is dropped.
                    if (searchId != latestSearchId) return@runOnUiThread
                    selectedAddress = foundAddress
                    if (selectedAddress != null) {
                        // Built from whichever parts exist: thoroughfare Main, number 12 and
                        // locality Town give "Main 12, Town"; only a locality gives "Town"; only a
                        // number gives " 12" with a leading space.
                        var address = ""

                        if (selectedAddress?.thoroughfare != null) {
                            address += selectedAddress?.thoroughfare
                        }
                        if (selectedAddress?.subThoroughfare != null) {
                            address += " ${selectedAddress?.subThoroughfare}"
                        }
                        if (selectedAddress?.locality != null) {
                            address += if (address.isEmpty()) {
                                selectedAddress?.locality
                            } else {
                                ", ${selectedAddress?.locality}"
                            }
                        }

                        // When no part is present, the button is disabled and the previous address
                        // and description text stay on screen.
                        btnContinueToOrder.isEnabled = address.isNotEmpty()

                        if (address.isNotEmpty()) {
                            tvAddress.text = address
                            edtDescription.setText(address)
                        }
                    } else {
                        // No address found disables confirm but leaves the previous texts in
                        // place.
                        btnContinueToOrder.isEnabled = false
                    }
                }
            }
        })
        searchThread.start()
    }

    private fun animatePin(animateUp: Boolean) {
        // Moves the pin 80 px up when lifting and back to its resting place when dropping;
        // fillAfter keeps it raised between move and idle.
        val pinAnim = TranslateAnimation(
            0f, 0f, if (animateUp) 0f else -80f, if (animateUp) -80f else 0f
        )
        pinAnim.duration = 100
        pinAnim.fillAfter = true
        pinAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}
        })
        ivMarker.startAnimation(pinAnim)
    }
    //endregion

    var onNewAddressAdded: OnNewAddressAdded? = null

    /**
     * Implemented by the caller and assigned to onNewAddressAdded; it receives the built input
     * just before this fragment is popped.
     */
    interface OnNewAddressAdded {
        fun onNewAddressAdded(addressInput: NewAddressInput)
    }

}
