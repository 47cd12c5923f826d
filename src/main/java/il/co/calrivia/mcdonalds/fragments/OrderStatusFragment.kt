/*
 * Shows a placed order's status screen: a compass arrow pointing at the order's store, a distance
 * or ETA readout, store-open texts, and a start-cooking button whose visibility follows the order
 * status from the server. Status responses go into updateViewByOrderStatus, which decides the
 * button. Location fixes go into updateCurrentLocation, which hands off between two loops: an ETA
 * loop on etaHandler that asks the server for estimates beyond 1000 m, and a distance loop on
 * distanceHandler that measures locally within 1000 m. Both loops stop once TIMER_LIFE_TIME_MILLIS
 * has passed since entranceScreenTime. Accelerometer and magnetometer readings turn the arrow in
 * onSensorChanged. Receiver, sensors, loops and periodic refresh start in onResume and stop in
 * onPause, and their callbacks write to views that initViews must already have bound.
 */
package il.co.calrivia.mcdonalds.fragments

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.Location
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.Toast
import il.co.calrivia.interfaces.ITranslations
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.managers.BaseDialogManager
import il.co.calrivia.managers.BaseLocationManager
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.activities.UnifiedMcActivity
import il.co.calrivia.mcdonalds.analytics.AnalyticsManager
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.bottom_sheets.external_payment.ExternalPaymentAwaitsBottomSheet
import il.co.calrivia.mcdonalds.custom_views.ClickDelay
import il.co.calrivia.mcdonalds.custom_views.McHeader
import il.co.calrivia.mcdonalds.custom_views.TrackerHeaderView
import il.co.calrivia.mcdonalds.data.Cart
import il.co.calrivia.mcdonalds.data.CartItem
import il.co.calrivia.mcdonalds.data.Order
import il.co.calrivia.mcdonalds.data.Store
import il.co.calrivia.mcdonalds.managers.PaymentMethodType
import il.co.calrivia.mcdonalds.managers.TimeManager
import il.co.calrivia.mcdonalds.server_request_data.GetStoreRequestData
import il.co.calrivia.mcdonalds.server_requests.GetEstimatedTimeToStoreServerRequest
import il.co.calrivia.mcdonalds.server_requests.GetOrderStatusServerRequest
import il.co.calrivia.mcdonalds.server_requests.GetStoreRequest
import il.co.calrivia.mcdonalds.server_responses.EstimatedTimeAndDistance
import il.co.calrivia.mcdonalds.server_responses.GetStoreResponse
import il.co.calrivia.mcdonalds.server_responses.MakeOrderResponse
import il.co.calrivia.mcdonalds.server_responses.OrderStatusResponse
import il.co.calrivia.mcdonalds.utils.AnimationUtils
import il.co.calrivia.mcdonalds.utils.JsonTask
import il.co.calrivia.mcdonalds.utils.RequestUtility
import il.co.calrivia.mcdonalds.utils.WifiScanReceiver
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.utils.LoggingHelper
import il.co.calrivia.utils.NumberUtils
import il.co.calrivia.utils.Translations
import il.co.calrivia.utils.images_fetcher.ImageUtils
import il.co.calrivia.widgets.InManageTextView
import java.util.Timer
import java.util.TimerTask

/**
 * Acts as its own SensorEventListener, so the register and unregister calls pass this fragment
 * directly.
 */
class OrderStatusFragment : McBaseFragment, SensorEventListener {
    /**
     * Fires once at the store's next open or close moment (see setStoreOpeningStatusChangedTimer);
     * it is cancelled in onStop and before each reschedule.
     */
    private var detectStoreChangeModeTimer: Timer? = null
    private var sensorManager: SensorManager? = null
    private var sensorAccelerometer: Sensor? = null
    private var sensorMagneticField: Sensor? = null
    /**
     * Last three-axis accelerometer and magnetometer readings, overwritten in place by
     * onSensorChanged and read together by getRotationMatrix; they stay null when initSensor found
     * no sensor manager.
     */
    private var valuesAccelerometer: FloatArray? = null
    private var valuesMagneticField: FloatArray? = null
    /**
     * Rotation and inclination matrices (3x3 stored as 9 floats) and the azimuth, pitch and roll
     * output that getOrientation fills.
     */
    private var matrixR: FloatArray? = null
    private var matrixI: FloatArray? = null
    private var matrixValues: FloatArray? = null
    /**
     * Angle in degrees where the arrow was last left; each new RotateAnimation starts from here,
     * so the arrow turns from its previous heading instead of jumping from zero.
     */
    private var currentDegree = 0f
    /**
     * Written by displayCurrentLocation and updateCurrentLocation as the latest coordinates used
     * for distance.
     */
    private var currentLatitude = 0.0
    private var currentLongitude = 0.0
    /**
     * Point the arrow aims at, built once from the store in initSensor.
     */
    private var targetStoreLocation: Location? = null

    private lateinit var tvDescriptionText: InManageTextView

    /**
     * Public so code outside this class can reach the button; it is assigned only in initViews, so
     * any earlier access fails as an uninitialized lateinit.
     */
    lateinit var startCookingButton: InManageTextView

    private lateinit var cashPaymentNote: InManageTextView

    private lateinit var navigateToStore: InManageTextView

    private lateinit var isStoreOpenText: InManageTextView

    private var store: Store? = null

    private lateinit var compassOutElement: ImageView

    private lateinit var compassArrowImage: ImageView

    private lateinit var etaValueText: InManageTextView

    private lateinit var etaUnitsText: InManageTextView

    private lateinit var compassLayout: ViewGroup

    private lateinit var noGpsImage: ImageView

    /**
     * Order whose status, store and payment type drive every decision on this screen.
     */
    private var currentOrder: Order? = null

    private lateinit var trackerHeader: TrackerHeaderView

    /**
     * Threshold from generalDeclaration.showCompass, compared with a distance in meters by
     * handleCompassArrowImage; at or under it the arrow stops rotating.
     */
    private var showCompassMinTime = 0

    /**
     * Raised in initViews and lowered by the first ETA response that carries a non-empty url.
     */
    private var isNeedToLoadEstimatedTImeUrl = false

    /**
     * Last fix from the location listener or from the last-known lookup in initLocation; when that
     * lookup fails it takes the order's selected store location.
     */
    private var currentLocation: Location? = null

    /**
     * Time of the last successful ETA response; getEtaThenUpdateUi waits samplingGpsInMili after
     * it before sending another request.
     */
    private var getEstimatedSent: Long = 0

    /**
     * Number of ETA requests sent, capped by maxEstimatedTimeReqSent; only incremented here, so
     * the cap covers the whole life of the fragment.
     */
    private var numOfGetEstimateTimeRequestsSent = 0

    /**
     * Distance to the store from displayCurrentLocation; the 1000 m mark decides which update loop
     * runs. updateEtaValueText can leave it holding kilometers until the next recompute.
     */
    private var distanceToStoreInMeters = 0.0

    /**
     * ETA loop: a main-looper handler plus a runnable that repeats every updateRate ms; a non-null
     * handler tells updateCurrentLocation that the loop is already set up.
     */
    private var etaHandler: Handler? = null

    /**
     * Distance loop; while this handler is non-null, scheduleDistanceUpdateThenUpdateUi refuses to
     * start a second loop.
     */
    private var distanceHandler: Handler? = null

    private var etaRunnable: Runnable? = null

    /**
     * Most recent ETA response, shown again on each pass of the ETA loop until a newer one
     * arrives.
     */
    private var latestEta: EstimatedTimeAndDistance? = null

    private var distanceRunnable: Runnable? = null

    /**
     * Reset in onResume; both loops stop once TIMER_LIFE_TIME_MILLIS has passed since this time.
     */
    private var entranceScreenTime: Long = 0

    /**
     * True when the store is within showCompassMinTime; onSensorChanged then leaves the arrow
     * where it is.
     */
    private var isArrowHidden = false

    /**
     * ETA loop period: 9 * 1000 = 9000 ms.
     */
    private var updateRate: Long = 9 * 1000

    /**
     * Counts start-cooking taps that reached makeOrderRequest; once it is above zero, later taps
     * re-check the order status instead of sending the request again.
     */
    private var startCookingButtonCounter = 0

    /**
     * Pay-for-me mode: the button opens the share flow and the payment bottom sheet instead of
     * starting cooking.
     */
    var isExternalPayment = false

    /**
     * Status refresh period, 5 * 60 * 1000 = 300000 ms by default; initViews replaces it with the
     * configured seconds times 1000.
     */
    private var refreshInterval: Long = 5 * 60 * 1000

    private var refreshHandler: Handler? = null

    private var refreshRunnable: Runnable? = null

    /**
     * Taken from the general declaration in initViews; onResume starts periodic status refresh
     * only when it is set.
     */
    private var shouldRefresh = false

    /**
     * Set by the first tap that passes the open-store check; from then on the shake animation does
     * not restart.
     */
    private var startCookingButtonClicked = false

    /**
     * Handles each location fix: stores it, lets updateCurrentLocation pick the right loop, and
     * when the store is within the welcome-popup distance hands the order to
     * WifiScanReceiver.checkMacAddressAndShowStartCookingAlert, then removes itself.
     */
    private val onLocationChangedListener: BaseLocationManager.OnLocationChangedListener = object : BaseLocationManager.OnLocationChangedListener {
        override fun onLocationChanged(location: Location) {
            currentLocation = location
            updateCurrentLocation(location)
            val receiver = WifiScanReceiver()
            // The fresh distance is also written to the companion's shared distance field, which
            // other classes can read.
            val distance_before_location_setting = displayCurrentLocation()
            distance = distance_before_location_setting

            // Threshold in meters; when generalDeclaration is null it is 0, so only a distance of
            // exactly 0 passes the check below.
            val distanceFromResturant: Double = distanceFromRestaurantToShowWelcomePopup!!.toDouble()
            if (distance <= distanceFromResturant) {
                receiver.checkMacAddressAndShowStartCookingAlert(app() as Context, currentOrder, "InmanageMc")
                // Removing the listener makes the alert attempt happen once per registration;
                // initLocation registers it again.
                stopLocationListener()
            }
        }

        // Location timed out: a translated toast is shown, but only while an activity is attached.
        override fun onLocationCancelled(errorType: Int) {
            if (activity() != null) {
                val translation = (app().appManager.translations as ITranslations).getTranslation("mobile_toast_timeout_gps")
                Toast.makeText(app() as Context, translation, Toast.LENGTH_SHORT).show()
            }
        }

        override fun onProviderStatusChanged(locationProvider: BaseLocationManager.LocationProvider, isEnabled: Boolean) {}
    }

    /**
     * Evaluated once, when the fragment is constructed, not on every location update.
     */
    private val distanceFromRestaurantToShowWelcomePopup: Int? =
        if (app().generalDeclaration != null) app().generalDeclaration?.distanceFromRestaurantToShowWelcomePopup else 0

    /**
     * Cancels pending posts of both loops and clears all four fields, so the next schedule call
     * builds fresh handlers and runnables.
     */
    private fun stopHandlersListeners() {
        if (etaHandler != null) {
            etaHandler!!.removeCallbacks(etaRunnable!!)
        }
        if (distanceHandler != null) {
            distanceHandler!!.removeCallbacks(distanceRunnable!!)
        }
        etaHandler = null
        etaRunnable = null
        distanceHandler = null
        distanceRunnable = null
    }

    /**
     * Receives order-status broadcasts from WifiScanReceiver; registered in onResume and
     * unregistered in onPause, so broadcasts sent while paused are missed.
     */
    private val startCookingBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            LoggingHelper.entering()
            if (intent.extras != null) {
                val orderId = intent.extras!!.getString(WifiScanReceiver.Companion.ORDER_ID)
                // Broadcasts for any other order id are ignored.
                if (currentOrder!!.orderIdForServer == orderId) {
                    updateUiByOrderMakeStatus(intent)
                }
            }
        }
    }

    var externalLink: String? = null

    var externalLinkMessage: String? = null

    var amountDue: String? = null

    var makeOrderResponse: MakeOrderResponse? = null

    var orderIdForDisplay: String? = null

    /**
     * No-argument form, used when Android recreates the fragment; the order and store both come
     * from the order manager's current order.
     */
    constructor() {
        store = app().orderManager.currentOrder.selectedStore
        currentOrder = app().orderManager.currentOrder
        // The pay-for-me payment method switches the screen into external-payment mode.
        isExternalPayment = currentOrder!!.selectedPaymentMethodId == PaymentMethodType.PAY_FOR_ME.id
    }

    /**
     * Takes the order directly and looks up its store by id. getStoreDetails then replaces store
     * with the server copy when the reply arrives, so store can change after the views were filled
     * from the cached one.
     */
    @SuppressLint("ValidFragment")
    constructor(currentOrder: Order) {
        this.currentOrder = currentOrder
        store = app().storesManager.getStoreById(currentOrder.selectedStoreId.toString())
        isExternalPayment = currentOrder.selectedPaymentMethodId == PaymentMethodType.PAY_FOR_ME.id
        getStoreDetails()
    }

    override fun initHeader() {
        getHeader()?.initialize(McHeader.HeaderStyle.STANDARD, McHeader.IconActionType.BACK)
        getHeader()?.setLogoVisibility(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The status request goes out before super.onCreate. Its callback writes
        // startCookingButton, which only initViews assigns, so it relies on the reply arriving
        // after the views exist.
        app().orderStatusManager.sendGetOrderStatusRequest(currentOrder?.orderIdForServer, object : OnServerRequestDoneListener<GetOrderStatusServerRequest, OrderStatusResponse> {
            override fun onSuccess(requestName: String, baseServerRequest: GetOrderStatusServerRequest, baseResponse: OrderStatusResponse) {
                // A verified 3DS flag shows the button at once; updateViewByOrderStatus then posts
                // the final visibility and can hide it again.
                if (baseResponse.isVerify3DSForSoldier == true) {
                    startCookingButton.visibility = View.VISIBLE
                }
                updateViewByOrderStatus(baseResponse)
                getEtaThenUpdateUi()
                schedulerTaskForClosedStore()
            }

            override fun onFailure(requestName: String, baseServerRequest: GetOrderStatusServerRequest, serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse) {}
        })

        super.onCreate(savedInstanceState)
    }

    /**
     * Checks whether the store is open 200 ms ahead of now. If it is closed, hides the button and
     * shows the closed texts 100 ms later on the UI thread; a null store skips the check and
     * nothing runs.
     */
    private fun schedulerTaskForClosedStore() {
        val instance = TimeManager.getInstance()
        val currentTime = instance.getCurrentTimeWithOffestInMili()
        val is_store_open = if (store != null) store!!.isOpenCheck(currentTime + 200) else null
        val thisFragment = this
        if (is_store_open != null && is_store_open == false) {
            Handler(Looper.getMainLooper()).postDelayed({
                val currentActivity = thisFragment.app().currentActivity
                currentActivity?.runOnUiThread {
                    startCookingButton!!.visibility = View.GONE
                    showStoreOpensLaterTexts()
                }
            }, 100)
        }
    }

    /**
     * Hides the button but keeps its layout space (INVISIBLE), and raises
     * WifiScanReceiver.isOngoingsOrdersChanged.
     */
    fun saveMakeOrderTimeToDisk() {
        startCookingButton!!.visibility = View.INVISIBLE
        WifiScanReceiver.isOngoingsOrdersChanged = true
    }

    /**
     * initLocation is reached only through the dialog's state-change callback, so location
     * tracking starts after the provider state changes.
     */
    private fun checkForLocationProvider() {
        app().locationManager.showLocationUnavailableDialog(object : BaseLocationManager.OnLocationProvidersStateChanged {
            override fun onStateChanged() {
                initLocation()
            }
        })
    }

    /**
     * Takes the sensor manager from the current activity. Without an activity nothing is
     * allocated, and initSensors and stopSensorListener then skip all sensor work.
     */
    private fun initSensor() {
        sensorManager = if (app().currentActivity != null) app().currentActivity!!.getSystemService(Context.SENSOR_SERVICE) as SensorManager? else null
        if (sensorManager != null) {
            sensorAccelerometer = sensorManager!!.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
            sensorMagneticField = sensorManager!!.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
            valuesAccelerometer = FloatArray(3)
            valuesMagneticField = FloatArray(3)
            matrixR = FloatArray(9)
            matrixI = FloatArray(9)
            matrixValues = FloatArray(3)

            targetStoreLocation = getTargetStoreLocation()
        }
    }

    /**
     * Hands control from the ETA loop to the distance loop: cancels and clears the ETA loop, then
     * lets handleDistanceUpdate decide.
     */
    private fun getDistanceUpdateThenUpdateUi() {
        if (etaHandler != null && etaRunnable != null) {
            if (etaHandler != null) {
                etaHandler!!.removeCallbacks(etaRunnable!!)
            }
        }
        etaHandler = null
        etaRunnable = null
        handleDistanceUpdate()
    }

    /**
     * Re-arms everything that onPause tore down: header, receiver, sensors, the right update loop
     * and periodic refresh.
     */
    override fun onResume() {
        super.onResume()
        if (currentOrder != null && ::trackerHeader.isInitialized) {
            trackerHeader.updateOrder(currentOrder!!)
        }
        // Each resume restarts the lifetime window of the update loops.
        entranceScreenTime = app().timeManager.currentTimeWithOffsetInMs
        // From API 33 a receiver registered at runtime must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED accepts only broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity()?.registerReceiver(startCookingBroadcastReceiver, IntentFilter(WifiScanReceiver.Companion.ORDER_STATUS_CHANGED_RECEIVER), Context.RECEIVER_NOT_EXPORTED)
        } else {
            activity()?.registerReceiver(startCookingBroadcastReceiver, IntentFilter(WifiScanReceiver.Companion.ORDER_STATUS_CHANGED_RECEIVER))
        }
        if (store != null) {
            initSensors()
        }
        // Replays the last fix so that updateCurrentLocation restarts whichever loop fits, after
        // onPause stopped both.
        if (currentLocation != null) {
            updateCurrentLocation(currentLocation!!)
        }
        if (shouldRefresh) {
            startRefreshing()
        }
    }

    /**
     * Registers orientation, accelerometer and magnetometer at UI rate. Only the last two store
     * readings, but an event from any of them triggers a recompute of the arrow.
     */
    private fun initSensors() {
        if (sensorManager != null) {
            sensorManager!!.registerListener(this, sensorManager!!.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_UI)
            sensorManager!!.registerListener(this, sensorAccelerometer, SensorManager.SENSOR_DELAY_UI)
            sensorManager!!.registerListener(this, sensorMagneticField, SensorManager.SENSOR_DELAY_UI)
        }
    }

    /**
     * Subscribes to location updates, asks for GPS and the platform location services, sets the
     * compass or no-GPS images, and seeds currentLocation from the last known fix.
     */
    private fun initLocation() {
        val locationManager = app().locationManager
        locationManager.addOnLocationChangedListener(onLocationChangedListener)
        locationManager.turnOnGps(true)
        locationManager.turnOnLocationGoogleServices()
        // Compass and no-GPS images are mutually exclusive: the compass shows only when GPS is
        // available and location permission is granted.
        noGpsImage!!.visibility = if (locationManager.isGpsAvailble && locationManager.haveLocationPermissionsGranted()) View.INVISIBLE else View.VISIBLE
        compassOutElement!!.visibility = if (locationManager.isGpsAvailble && locationManager.haveLocationPermissionsGranted()) View.VISIBLE else View.INVISIBLE
        compassArrowImage!!.visibility = if (locationManager.isGpsAvailble && locationManager.haveLocationPermissionsGranted()) View.VISIBLE else View.INVISIBLE
        // Fills currentLocation without waiting for the listener; on failure it falls back to the
        // order's selected store location.
        app().locationManager.getLastKnownLocation(false, object : BaseLocationManager.OnLocationListener {
            override fun onLocationSuccess(location: Location?) {
                currentLocation = location
            }

            override fun onLocationFailure() {
                currentLocation = currentOrder?.selectedStore?.location
            }
        })
    }

    /**
     * Fills the store views again on every start, since store may have been replaced by the server
     * copy in the meantime.
     */
    override fun onStart() {
        super.onStart()
        setStoreDataToViews()
    }

    /**
     * Cancels the open/close timer; setStoreDataToViews, called from onStart, schedules it again.
     */
    override fun onStop() {
        super.onStop()
        if (detectStoreChangeModeTimer != null) detectStoreChangeModeTimer!!.cancel()
        hideDialogs()
    }


    private fun hideDialogs() {
        hideTryAgainConfirmOrderDialog()
        hideShowInStoreDialog()
    }

    /**
     * Mirrors onResume: both loops, the sensors, the refresh cycle and the receiver all stop while
     * the fragment is not in the foreground.
     */
    override fun onPause() {
        super.onPause()
        stopHandlersListeners()
        stopSensorListener()
        stopRefreshing()
        activity()?.unregisterReceiver(startCookingBroadcastReceiver)
    }

    override fun onDestroy() {
        super.onDestroy()
        stopLocationListener()
    }

    /**
     * The last call removes this listener from every sensor, including the orientation sensor
     * registered in initSensors.
     */
    private fun stopSensorListener() {
        if (sensorManager != null) {
            sensorManager!!.unregisterListener(this, sensorAccelerometer)
            sensorManager!!.unregisterListener(this, sensorMagneticField)
            sensorManager!!.unregisterListener(this)
        }
    }

    private fun stopLocationListener() {
        app().locationManager.removeOnLocationChangedListener(onLocationChangedListener)
    }

    /**
     * Computes the phone's heading from the accelerometer and magnetometer, subtracts it from the
     * bearing to the store, and animates the arrow to that angle.
     */
    override fun onSensorChanged(event: SensorEvent) {
        try {
            when (event.sensor.type) {
                Sensor.TYPE_MAGNETIC_FIELD -> System.arraycopy(event.values, 0, valuesMagneticField, 0, 3)
                Sensor.TYPE_ACCELEROMETER -> System.arraycopy(event.values, 0, valuesAccelerometer, 0, 3)
            }
            val success = SensorManager.getRotationMatrix(matrixR, matrixI, valuesAccelerometer, valuesMagneticField)
            if (success && isArrowHidden == false) {
                SensorManager.getOrientation(matrixR, matrixValues)
                // Radians to degrees, wrapped into 0..360: -pi/2 gives -90 + 360 = 270.
                val azimuth = (Math.toDegrees(matrixValues!![0].toDouble()) + 360).toFloat() % 360
                // Without a fix there is no bearing, but the readings above have already been
                // stored for the next event.
                if (currentLocation == null) return
                var bearing = currentLocation!!.bearingTo(targetStoreLocation!!)
                if (bearing < 0) {
                    bearing += 360f
                }
                // Arrow angle relative to the phone's heading: bearing 315 and azimuth 270 give
                // 45; bearing 10 and azimuth 350 give -340 + 360 = 20.
                var direction = bearing - azimuth
                if (direction < 0) direction += 360f
                val rotationAnimation = getRotationAnimation(direction)
                compassArrowImage!!.startAnimation(rotationAnimation)
                currentDegree = direction
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}

    /**
     * Rotates around the view's center from the last angle to the new one in 210 ms; fillAfter
     * keeps the end angle once the animation finishes.
     */
    private fun getRotationAnimation(degree: Float): RotateAnimation {
        val rotationAnimation = RotateAnimation(currentDegree, degree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, .5f)
        rotationAnimation.duration = 210
        rotationAnimation.fillAfter = true
        return rotationAnimation
    }

    /**
     * If store or its location is null, the !! throws and the catch prints it; the returned
     * Location then keeps the default coordinates 0.0, 0.0.
     */
    private fun getTargetStoreLocation(): Location {
        val location = Location("")
        try {
            location.latitude = store?.location?.latitude!!
            location.longitude = store?.location?.longitude!!
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return location
    }

    /**
     * Same flow as the request in onCreate but with the order's status URL, and without the
     * closed-store check; called when the store's open state changes.
     */
    private fun getOrderStatusAndVisibleStartCookingButton(orderId: String, orderStatusUrl: String?) {
        app().orderStatusManager.sendGetOrderStatusRequest(orderId, orderStatusUrl, object : OnServerRequestDoneListener<GetOrderStatusServerRequest, OrderStatusResponse> {
            override fun onSuccess(requestName: String, baseServerRequest: GetOrderStatusServerRequest, baseResponse: OrderStatusResponse) {
                LoggingHelper.entering()
                if (baseResponse.isVerify3DSForSoldier == true) {
                    startCookingButton.visibility = View.VISIBLE
                }
                updateViewByOrderStatus(baseResponse)
                getEtaThenUpdateUi()
            }
        })
    }

    /**
     * Turns a status response into button state. It copies the 3DS flag onto the order, decides
     * from status and opening hours whether cooking may start, then posts the view changes to the
     * main thread.
     */
    private fun updateViewByOrderStatus(orderStatusResponse: OrderStatusResponse) {
        val orderStatus = orderStatusResponse.orderStatus
        val orderId = orderStatusResponse.orderIdForServer
        if (currentOrder != null) {
            currentOrder!!.isVerify3DSForSoldier = orderStatusResponse.isVerify3DSForSoldier
        }
        val instance = TimeManager.getInstance()
        val currentTime = instance.getCurrentTimeWithOffestInMili()
        val openTime = store?.openHours?.get(0)?.openingHour ?: 0
        val is_store_open = if (store != null) store!!.isOpenCheck(TimeManager.getInstance().getCurrentTimeWithOffestInMili()) else null
        val is_soldier_order = currentOrder?.isSoldierOrder ?: false
        var showStartCookingAlert = false
        // A soldier order may start cooking only once 3DS has been verified
        if (!is_soldier_order || currentOrder?.isVerify3DSForSoldier == true) {
            // Status "2" with the store open right now is the only case that turns the button on.
            // For example, a non-soldier order with status "2" at an open store gets VISIBLE,
            // while status "3" gets GONE.
            if ("2" == orderStatus) {
                if (store != null && store!!.isOpenCheck(currentTime)) {
                    showStartCookingAlert = true
                }
            }
        }
        val finalShowStartCookingAlert = showStartCookingAlert
        val finalIsStoreOpen = is_store_open
        val finalIsSoldierOrder = is_soldier_order
        // The posted block reads the final copies taken above, not fields that may change before
        // it runs.
        Handler(Looper.getMainLooper()).post({
            if (finalIsStoreOpen != null && finalIsStoreOpen == false) {
                startCookingButton!!.visibility = View.GONE
                showStoreOpensLaterTexts()
            } else {
                startCookingButton!!.visibility = if (finalShowStartCookingAlert) View.VISIBLE else View.GONE
            }
            // Soldier orders end up hidden, whatever the earlier branches chose.
            if (finalIsSoldierOrder) {
                startCookingButton!!.visibility = View.GONE
            }
            // Checks the order's stored status, not the status in this response, before opening
            // the pay-for-me bottom sheet.
            if (currentOrder?.orderStatus == "2" && isExternalPayment) {
                val bottomSheet = ExternalPaymentAwaitsBottomSheet()
                bottomSheet.orderId = currentOrder?.orderIdForServer.toString()
                bottomSheet.currentOrder = currentOrder
                bottomSheet.show()
            }
        })
    }

    /**
     * Writes the closed-store message into isStoreOpenText and clears the description. A null
     * store counts as needing the closed message.
     */
    private fun showStoreOpensLaterTexts() {
        var textContent: String
        val translations = app().appManager.translations as ITranslations
        val isNeedToShowMessageClosed = if (store != null) store!!.isNeedToShowMessageClosed(TimeManager.getInstance().getCurrentTimeWithOffestInMili()) else true
        if (!isNeedToShowMessageClosed) {
            textContent = translations.getTranslation("mobile_alert_not_allowed_satrt_order_msg")
            val instance = TimeManager.getInstance()
            // The [HH:MM] placeholder is replaced with the store's opening time as formatted by
            // getTimeFormat4Digit; a null store formats 0.
            textContent = textContent.replace("[HH:MM]", instance.getTimeFormat4Digit(if (store == null) 0 else store!!.openTimeInMs))
        } else {
            textContent = translations.getTranslation("mobile_alert_message_branch_closed_order_cancelled")
        }
        tvDescriptionText!!.text = ""
        isStoreOpenText!!.text = textContent
    }

    /**
     * Schedules a one-shot Timer for the next open or close moment, so the button can be
     * re-evaluated exactly when the store changes state. A null store schedules nothing.
     */
    private fun setStoreOpeningStatusChangedTimer() {
        val isOpen = if (store != null) store!!.isOpen(TimeManager.getInstance().getCurrentTimeWithOffestInMili()) else null
        if (isOpen != null) {
            val timeToChnge = if (!isOpen) store!!.openTimeInMs else store!!.closeTimeInMs
            // The absolute value keeps the delay non-negative. For example, now 10:00 with opening
            // at 11:30 gives 90 minutes, or 5,400,000 ms.
            val diff = Math.abs(timeToChnge - TimeManager.getInstance().getCurrentTimeWithOffestInMili())
            if (detectStoreChangeModeTimer != null) {
                detectStoreChangeModeTimer!!.cancel()
            }
            detectStoreChangeModeTimer = Timer()
            detectStoreChangeModeTimer!!.schedule(object : TimerTask() {
                override fun run() {
                    if (detectStoreChangeModeTimer != null) {
                        detectStoreChangeModeTimer!!.cancel()
                    }
                    // Runs on the Timer's own thread; updateStartCookingButton moves the work to
                    // the UI thread.
                    updateStartCookingButton()
                }
            }, diff)
        }
    }

    /**
     * Fetches the order status again on the UI thread so the button follows the new open state;
     * nothing happens without an activity or a server order id.
     */
    private fun updateStartCookingButton() {
        if (app().currentActivity != null) {
            val thisFragment = this
            if (app().currentActivity != null) {
                app().currentActivity!!.runOnUiThread {
                    if (currentOrder != null) {
                        val orderIdForServer = currentOrder!!.orderIdForServer
                        if (orderIdForServer != null) {
                            thisFragment.getOrderStatusAndVisibleStartCookingButton(orderIdForServer, currentOrder?.orderStatusUrl)
                        }
                    }
                }
            }
        }
    }

    /**
     * Binds the views and starts the location, sensor and timer setup. refreshHandler is created
     * here, so refresh can only start after this runs.
     */
    override fun initViews(view: View?) {
        if (view == null) return
        LoggingHelper.entering()
        if (app().generalDeclaration != null) {
            shouldRefresh = app().generalDeclaration!!.shouldRefreshOrderStatusPages
            // The interval is configured in seconds: 60 becomes 60000 ms.
            refreshInterval = app().generalDeclaration!!.refreshOrderStatusPagesInterval * 1000
        }
        tvDescriptionText = view.findViewById(R.id.tvDescriptionText)
        startCookingButton = view.findViewById<View>(R.id.startCookingButton) as InManageTextView
        cashPaymentNote = view.findViewById(R.id.cashPaymentNote)
        navigateToStore = view.findViewById(R.id.navigateToStore)
        isStoreOpenText = view.findViewById(R.id.isStoreOpenText)
        compassArrowImage = view.findViewById(R.id.compassArrowImage)
        compassOutElement = view.findViewById(R.id.compassOutElement)
        etaValueText = view.findViewById(R.id.etaValueText)
        etaUnitsText = view.findViewById(R.id.etaUnitsText)
        compassLayout = view.findViewById(R.id.compassLayout)
        noGpsImage = view.findViewById(R.id.noGpsImage)
        // Plays the animated compass drawable in the no-GPS image; initLocation decides whether
        // that image is visible.
        ImageUtils.animate(app() as Context, R.drawable.compass_gif, noGpsImage)
        compassLayout!!.visibility = View.VISIBLE
        trackerHeader = view.findViewById(R.id.header)
        trackerHeader.shouldShowOrderNum = false
        if (currentOrder != null) {
            trackerHeader.updateOrder(currentOrder!!)
        }
        // Soldier orders get the open/close timer and hide the cash-payment note.
        if (currentOrder != null && currentOrder!!.isSoldierOrder) {
            setStoreOpeningStatusChangedTimer()
            cashPaymentNote!!.visibility = View.INVISIBLE
        }
        checkForLocationProvider()
        if (store != null) {
            initSensor()
        }

        isNeedToLoadEstimatedTImeUrl = true
        // Handler() binds to the looper of the calling thread; refresh posts run there.
        refreshHandler = Handler()
        setStoreDataToViews()
    }

    /**
     * Fills the translated texts. In pay-for-me mode the button and the cash note are switched to
     * the external-payment wording and made visible.
     */
    override fun initTexts(translations: Translations?) {
        if (translations != null) {
            navigateToStore!!.text = (translations as ITranslations).getTranslation("mobile_branch_navigate_waze")
            // The arrow sits on the right edge in left-to-right layouts and on the left edge in
            // right-to-left layouts.
            if (!app().languageManager.isRTL) {
                navigateToStore!!.setCompoundDrawablesWithIntrinsicBounds(null, null, app().getDrawable(R.drawable.ic_thin_green_arrow_ltr), null)
            } else {
                navigateToStore!!.setCompoundDrawablesWithIntrinsicBounds(app().getDrawable(R.drawable.ic_thin_green_arrow), null, null, null)
            }
            if (currentOrder != null) {
                if (currentOrder!!.isSoldierOrder) {
                    tvDescriptionText!!.text = translations.getTranslation("mobile_tracker_compass_soldier_main_title")
                } else {
                    tvDescriptionText!!.text = translations.getTranslation("mobile_compass_main_txt")
                }
                cashPaymentNote!!.text = translations.getTranslation("mobile_status_order_order_recorded")
                if (isExternalPayment) {
                    startCookingButton.setText(translations.getTranslation("mobile_status_order_external_payment"))
                    startCookingButton.setVisibility(View.VISIBLE)
                    cashPaymentNote!!.visibility = View.VISIBLE
                    cashPaymentNote!!.setText(translations.getTranslation("mobile_status_order_external_payment_subtitle"))
                } else {
                    startCookingButton.setText(translations.getTranslation("mobile_status_order_start_cooking"))
                }
            }
        }
        // Analytics and the shake animation run even when translations is null.
        reportAnalytics()
        showButtonAnimation()
    }

    /**
     * Shakes the button in an endless loop: each finished shake starts a new one with the same
     * listener until startCookingButtonClicked is set.
     */
    private fun showButtonAnimation() {
        val animation = AnimationUtils.getShakeAnimation(app() as Context, startCookingButton)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                if (!startCookingButtonClicked) {
                    val newAnimation = AnimationUtils.getShakeAnimation(app() as Context, startCookingButton)
                    newAnimation.setAnimationListener(this)
                    startCookingButton.startAnimation(newAnimation)
                }
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        if (!startCookingButtonClicked) {
            startCookingButton.startAnimation(animation)
        }
    }

    /**
     * Wires the navigation link and the start-cooking button; the button's click goes through
     * ClickDelay.
     */
    override fun initListeners() {
        navigateToStore!!.setOnClickListener { view: View? ->
            try {
                app().navigateToStoreManager.showNavigateToStoreDialog(store!!)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Tap flow: pay-for-me opens the share flow and bottom sheet; a closed store ignores the
        // tap; later taps re-check status; otherwise the confirmation dialog or the make-order
        // request is sent.
        startCookingButton.setOnClickListener(ClickDelay(object : ClickDelay.OnClickDelayListener {
            public override fun onClick(view: View?) {
                if (isExternalPayment) {
                    showExternalShareDialog()
                    val bottomSheet = ExternalPaymentAwaitsBottomSheet()
                    bottomSheet.orderId = currentOrder?.orderIdForServer.toString()
                    bottomSheet.currentOrder = currentOrder
                    bottomSheet.show()
                    return
                }
                val currntTimeWithOffset = TimeManager.getInstance().getCurrentTimeWithOffestInMili()
                // A null store counts as open. A store that closes within the next 500 ms counts
                // as closed, and the tap does nothing.
                val is_store_open = if (store != null) store!!.isOpenCheck(currntTimeWithOffset + 500) else true
                if (is_store_open == false) {
                    return
                }
                startCookingButtonClicked = true
                AnalyticsManager.getInstance().sendEventToAnalytics("im_on_my_way", null, null, null)
                AnalyticsManager.getInstance().sendEventToAnalytics("takeaway_order_waiting", null, null, null)
                // After a make-order request has gone out, further taps re-check the status
                // instead of sending the request again.
                if (startCookingButtonCounter > 0) {
                    getOrderStatusRequestAndMoveToNextState()
                    return
                }
                // The confirmation dialog comes first while the alert hasn't been shown and the
                // popup is configured; this return leaves the counter unchanged.
                if (currentOrder?.isStartCookingAlertShown != true && app().generalDeclaration?.shouldShowMakeOrderPopup == true) {
                    app().orderStatusManager.showYouAreSureInStoreDialog(store, currentOrder)
                    return
                }
                currentOrder?.orderIdForServer?.let {
                    app().orderManager.makeOrderRequest(store!!.storeIndex, it, currentOrder!!)
                }
                startCookingButtonCounter++
                app().analyticsManager.googleAnalytics.reportEvent(GA_SCREEN_NAME, GA_CATEGORY_NAME, GA_PREPARE_ACTION_NAME, "Prepare InRest")
            }
        }))
    }

    /**
     * Shares the payment request as plain text, only when the link, the message and the amount are
     * all non-empty.
     */
    private fun showExternalShareDialog() {
        if (!externalLink.isNullOrEmpty() && !externalLinkMessage.isNullOrEmpty() && !amountDue.isNullOrEmpty()) {
            var shareText: String? = null
            if (externalLinkMessage != null) {
                val name = app().userManager.user?.firstName ?: ""
                // The message's placeholders are filled: [X] with the user's first name (empty
                // without a user), [AMOUNT] with amountDue, [LINK] with externalLink.
                shareText = externalLinkMessage!!
                    .replace("[X]", name)
                    .replace("[AMOUNT]", amountDue.toString() + "")
                    .replace("[LINK]", externalLink ?: "")
            }
            // ACTION_SEND with text/plain through a chooser lets the user pick any app that
            // accepts shared text; the chooser title reuses the same text.
            val whatsappIntent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, shareText)
                type = "text/plain"
            }
            app().currentActivity?.startActivity(Intent.createChooser(whatsappIntent, shareText))
        }
    }

    /**
     * Re-checks the order status and acts on it. With a status URL, the JSON task's reply only
     * updates the views; without one, the server request's reply can re-send the order, confirm it
     * or drop it.
     */
    private fun getOrderStatusRequestAndMoveToNextState() {
        if (currentOrder?.orderStatusUrl != null && currentOrder?.orderStatusUrl?.isNotEmpty() == true) {
            // The JSON task runs on AsyncTask's shared thread-pool executor and fetches the
            // order's status URL.
            JsonTask(object : OnServerRequestDoneListener<GetOrderStatusServerRequest, OrderStatusResponse> {
                override fun onSuccess(requestName: String, baseServerRequest: GetOrderStatusServerRequest, baseResponse: OrderStatusResponse) {
                    updateViewByOrderStatus(baseResponse)
                }
            }, currentOrder?.orderIdForServer, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentOrder!!.orderStatusUrl)
        } else {
            currentOrder?.orderIdForServer?.let {
                val request = GetOrderStatusServerRequest(it, object : OnServerRequestDoneListener<GetOrderStatusServerRequest, OrderStatusResponse> {
                    override fun onSuccess(requestName: String, baseServerRequest: GetOrderStatusServerRequest, baseResponse: OrderStatusResponse) {
                        val status = baseResponse.orderStatus
                        if (currentOrder != null) currentOrder?.isVerify3DSForSoldier = baseResponse.isVerify3DSForSoldier
                        if (baseResponse.isVerify3DSForSoldier == true) {
                        }
                        // "2" sends the make-order request again to the store, "3" records the
                        // confirmed order, "4" removes it from the ongoing list, and any other
                        // status is ignored.
                        when (status) {
                            "2" -> currentOrder?.orderIdForServer?.let {
                                val restaruntIndex = store?.storeIndex
                                if (restaruntIndex != null) app().orderManager.makeOrderRequest(restaruntIndex, it, currentOrder!!)
                            }
                            "3" -> {
                                // makeOrderResponse is the public field and may be null; the
                                // handler then stores a null preparation time and turns table
                                // service off.
                                handleConfirmOrderSuccess(makeOrderResponse, baseResponse.orderIdForServer)
                                return
                            }
                            "4" -> app().orderManager.removeOrderFromOnGoingList(baseResponse.orderIdForServer.toString())
                            else -> {}
                        }
                    }
                })
                app().requestManager.addToRequestQueue(request)
            }
        }
    }

    /**
     * Shows the distance and compass state from the last known location, fills the open-state text
     * and schedules the open/close timer. It does nothing without a store.
     */
    private fun setStoreDataToViews() {

        // set distance views
        if (store == null) return
        // The !! throws when generalDeclaration or its showCompass value is null.
        showCompassMinTime = app().generalDeclaration?.showCompass!!
        val lastLocation = app().locationManager.lastLocation
        // Without a last location no distance is shown; a store without a location is measured to
        // a default Location at 0, 0.
        val distance = lastLocation?.let {
            app().locationManager.getDistanceFromLocationToLocation(lastLocation,
                    (if (store?.location != null) store?.location else Location("")) ?: Location(""))
        }
        if (distance != null)
            handleCompassArrowImage(distance)
        // Under 1000 m the readout shows meters; farther away it is left to the ETA path.
        if (distance != null && distance < ONE_KILOMETER) {
            setEtaText(distance)
        }
        isStoreOpenText.text = store?.getIsOpenText(app())
        setStoreOpeningStatusChangedTimer()
    }

    /**
     * Shows meters with NumberUtils.getWithCommas after truncation: 845.7 becomes "845".
     */
    private fun setEtaText(distance: Double) {
        etaValueText.text = NumberUtils.getWithCommas(distance.toInt().toString())
        etaUnitsText.text = (app().appManager.translations as ITranslations).getTranslation("mobile_branch_meter")
    }

    /**
     * Example: with threshold 50, a distance of 30 hides the arrow and shows the compass image,
     * while 80 shows the inner arrow element, which onSensorChanged then rotates.
     */
    private fun handleCompassArrowImage(distance: Double) {
        isArrowHidden = distance <= showCompassMinTime
        val arrowImage = if (isArrowHidden) R.drawable.compass else R.drawable.compass_in_element
        compassArrowImage!!.setImageResource(arrowImage)
    }

    /**
     * Sends one ETA request if the conditions allow. It returns true only when that request's
     * options ask for a restart check; the ETA loop stops rescheduling on true.
     */
    private fun getEtaThenUpdateUi(): Boolean {
        var additionalCheck = false
        // A request needs a fix, an order status other than "3", at least samplingGpsInMili since
        // the last success, and fewer than maxEstimatedTimeReqSent requests so far. The !! calls
        // throw when generalDeclaration is null.
        if (currentLocation != null && "3" != currentOrder?.orderStatus && TimeManager.getInstance().getCurrentTimeWithOffestInMili() - getEstimatedSent >= app().generalDeclaration?.samplingGpsInMili!! && numOfGetEstimateTimeRequestsSent < app().generalDeclaration?.maxEstimatedTimeReqSent!!) {
            val getEtaRequest = GetEstimatedTimeToStoreServerRequest(store, currentLocation, object : OnServerRequestDoneListener<GetEstimatedTimeToStoreServerRequest, EstimatedTimeAndDistance> {
                override fun onSuccess(requestName: String, baseServerRequest: GetEstimatedTimeToStoreServerRequest, baseResponse: EstimatedTimeAndDistance) {
                    updateEtaValueText(baseResponse)
                    handleEtaUpdate(baseResponse)
                    // The timestamp comes from a new TimeManager instance, not from getInstance.
                    getEstimatedSent = TimeManager().getCurrentTimeWithOffestInMili()
                }

                override fun onFailure(requestName: String, baseServerRequest: GetEstimatedTimeToStoreServerRequest, serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse) {
                    handleEtaUpdate(null)
                    super.onFailure(requestName, baseServerRequest, serverRequestFailure)
                }
            })
            app().requestManager.addToRequestQueue(getEtaRequest)
            val requestOptions: RequestOptions? = getEtaRequest.optionsRequest
            additionalCheck = requestOptions != null && requestOptions.isCheckRestartApp

            // Counted on every send, whether the request later succeeds or fails.
            numOfGetEstimateTimeRequestsSent++
        }
        return additionalCheck
    }

    /**
     * Routes an ETA result to the right loop by the current distance. A failure passes null, which
     * beyond 1000 m schedules nothing.
     */
    protected fun handleEtaUpdate(baseResponse: EstimatedTimeAndDistance?) {
        if (app().currentActivity == null) return
        if (isNeedToLoadEstimatedTImeUrl && baseResponse != null && baseResponse.url.length > 0) {
            isNeedToLoadEstimatedTImeUrl = false
        }
        distanceToStoreInMeters = displayCurrentLocation()
        // At or under 1000 m control moves to the distance loop; above it, the ETA loop is
        // scheduled only when a response arrived.
        if (distanceToStoreInMeters <= ONE_KILOMETER) {
            if (etaHandler != null && etaRunnable != null) {
                if (etaHandler != null) etaHandler!!.removeCallbacks(etaRunnable!!)
            }

            getDistanceUpdateThenUpdateUi()
        } else {
            if (baseResponse != null) scheduleEtaUpdate(baseResponse)
        }
    }

    /**
     * Counterpart of handleEtaUpdate for the distance loop: from 1000 m up it switches back to ETA
     * requests, below that it keeps the distance loop running.
     */
    private fun handleDistanceUpdate() {
        if (app().currentActivity == null) return
        distanceToStoreInMeters = displayCurrentLocation()
        // Only the pending post is removed here. The handler fields stay set, so
        // scheduleDistanceUpdateThenUpdateUi returns early until stopHandlersListeners clears
        // them.
        if (distanceToStoreInMeters >= ONE_KILOMETER) {
            if (distanceHandler != null && distanceRunnable != null) {
                if (distanceHandler != null) distanceHandler!!.removeCallbacks(distanceRunnable!!)
            }
            getEtaThenUpdateUi()
        } else {
            scheduleDistanceUpdateThenUpdateUi()
        }
    }

    /**
     * Starts the distance loop unless one already exists. Each pass waits samplingGpsInMili,
     * redraws the arrow state and the meter readout, and posts itself again.
     */
    private fun scheduleDistanceUpdateThenUpdateUi() {
        if (distanceHandler != null) {
            return
        }
        distanceHandler = Handler()
        distanceRunnable = Runnable {
            val currentTimeInMs = app().timeManager.currentTimeWithOffsetInMs
            // When the lifetime is over, etaHandler is cleared instead of this loop, and the
            // distance loop simply stops rescheduling. Nothing is removed when no ETA loop is set
            // up.
            if (currentTimeInMs - entranceScreenTime >= TIMER_LIFE_TIME_MILLIS) {
                etaRunnable?.let { etaHandler?.removeCallbacks(it) }
            } else {
                // The arrow state uses the distance from the previous pass;
                // updateDistanceValueText then recomputes it.
                handleCompassArrowImage(distanceToStoreInMeters)
                updateDistanceValueText()
                if (distanceRunnable != null) {
                    if (distanceHandler != null) {
                        distanceHandler!!.postDelayed(distanceRunnable!!, app().generalDeclaration?.samplingGpsInMili!!)
                    }
                }
            }
        }
        if (distanceHandler != null)
            // The first pass runs one samplingGpsInMili after scheduling, not immediately.
            distanceHandler!!.postDelayed(distanceRunnable!!, app().generalDeclaration?.samplingGpsInMili!!)
    }

    /**
     * Writes the ETA or kilometer readout. Without a network it shows "error"; when the current
     * activity is not UnifiedMcActivity it returns before writing or logging.
     */
    private fun updateEtaValueText(eta: EstimatedTimeAndDistance?) {
        distanceToStoreInMeters = displayCurrentLocation()
        val networkAvailable = RequestUtility.isNetworkAvailable(app() as Context)
        if (!networkAvailable) {
            etaValueText!!.text = StringBuilder("error")
            etaUnitsText!!.text = ""
        } else {
            if (app().currentActivity !is UnifiedMcActivity) {
                return
            } else {
                if (distanceToStoreInMeters > ONE_KILOMETER) {
                    if (eta != null) {
                        // Beyond 1000 m the server's estimatedTime is divided by 60 and shown with
                        // the minutes label; without an ETA the old text stays.
                        etaValueText!!.text = (eta.estimatedTime / 60).toString()
                        etaUnitsText!!.text = (app().appManager.translations as ITranslations).getTranslation("mobile_status_order_minutes")
                    }
                } else if (distanceToStoreInMeters > 999) {
                    distanceToStoreInMeters = distanceToStoreInMeters / 1000
                    etaValueText!!.text = NumberUtils.getWithCommas((distanceToStoreInMeters).toInt().toString())
                    etaUnitsText!!.text = (app().appManager.translations as ITranslations).getTranslation("mobile_branch_km")
                }
            }
        }
        LoggingHelper.d("distanceToStoreInMeters", "distanceToStoreInMeters: $distanceToStoreInMeters")
    }

    private fun updateDistanceValueText() {
        distanceToStoreInMeters = displayCurrentLocation()
        setEtaText(distanceToStoreInMeters)
    }

    /**
     * Keeps the newest ETA and starts the ETA loop if none exists; the first pass runs updateRate
     * ms later.
     */
    private fun scheduleEtaUpdate(eta: EstimatedTimeAndDistance) {
        latestEta = eta
        if (etaHandler == null) {
            etaHandler = Handler(Looper.getMainLooper())
        }
        if (etaRunnable == null) {
            etaRunnable = object : Runnable {
                override fun run() {
                    val currentTimeInMs = app().timeManager.currentTimeWithOffsetInMs
                    // After 5 * 60 * 60 * 1000 = 18,000,000 ms (five hours) since entering the
                    // screen, the loop removes itself.
                    if (currentTimeInMs - entranceScreenTime >= TIMER_LIFE_TIME_MILLIS) {
                        etaHandler?.removeCallbacks(this)
                    } else {
                        distanceToStoreInMeters = displayCurrentLocation()
                        updateEtaValueText(latestEta)
                        // The loop posts itself again only when no restart check was flagged and
                        // the current activity is UnifiedMcActivity; otherwise it ends here.
                        if (getEtaThenUpdateUi() == false) {
                            if (app().currentActivity is UnifiedMcActivity) {
                                etaHandler?.postDelayed(this, updateRate)
                            }
                        }
                    }
                }
            }
            // etaRunnable is created once and reads the latest eta passed in; later calls leave
            // the running loop as it is.
            etaHandler?.postDelayed(etaRunnable as Runnable, updateRate)
        }
    }

    /**
     * Copies the confirmation details onto the order: the display id becomes the server id, plus
     * preparation time and table service. It then updates the user's balance when the reply
     * carries one.
     */
    private fun handleConfirmOrderSuccess(makeOrderResponse: MakeOrderResponse?, orderIdForServer: String?) {
        if (currentOrder != null) {
            currentOrder!!.orderIdForDisplay = orderIdForServer
        }
        if (currentOrder != null) {
            currentOrder!!.prepareTime = makeOrderResponse?.orderPreperationTimeSeconds
        }
        if (currentOrder != null) {
            currentOrder!!.isServeToTable = makeOrderResponse?.isTableServiceEnabled == true
        }
        // The matching entry in the ongoing-orders map is flagged as well, so anything reading
        // that map sees the same table-service state.
        val keyValueOrders: LinkedHashMap<String, Order>? = app().orderManager.ongoingOrdersLiveData.getValue()
        keyValueOrders?.get(currentOrder?.orderIdForServer)?.isServeToTable = makeOrderResponse?.isTableServiceEnabled == true
        val mcMoneyUserAmount: String? = makeOrderResponse?.mcmoneyBalance
        // An empty or missing balance leaves the user's stored balance unchanged.
        if (mcMoneyUserAmount != null && mcMoneyUserAmount.length > 0) {
            app().userManager.user?.mcCoinsBalance = mcMoneyUserAmount
        }
    }

    /**
     * Returns the distance in meters from currentLocation to the store and stores the coordinates
     * it used. Without a store it returns 0; a store without a location is measured to 0, 0.
     */
    fun displayCurrentLocation(): Double {
        var store_distnce = 0.0
        if (store != null) {
            val store_location = if (store!!.location != null) store!!.location!!.latitude else 0.0
            val store_longtude = if (store!!.location != null) store!!.location!!.longitude else 0.0
            var average_current_latitude = 0.0
            var average_current_longitude = 0.0
            // Each of the five passes adds the same currentLocation, so dividing by 5 gives back
            // its coordinates: latitude 32.1 sums to 160.5, which divided by 5 is 32.1. Without a
            // fix both stay 0.
            for (i in 0..4) {
                if (currentLocation != null) {
                    average_current_latitude += currentLocation!!.latitude
                    average_current_longitude += currentLocation!!.longitude
                }
            }
            currentLatitude = average_current_latitude / 5
            average_current_latitude = currentLatitude
            currentLongitude = average_current_longitude / 5
            average_current_longitude = currentLongitude
            // Location.distanceBetween measures along the ellipsoid and returns meters.
            store_distnce = getDistance(average_current_latitude, average_current_longitude, store_location, store_longtude)
        }
        return store_distnce
    }

    /**
     * Chooses the loop from the distance: under 1000 m it hands control to the distance loop, and
     * at 1000 m or more it sends an ETA request only when no ETA loop exists yet. Afterwards it
     * records the fix's coordinates.
     */
    private fun updateCurrentLocation(location: Location) {
        if (currentLocation != null) {
            distanceToStoreInMeters = displayCurrentLocation()
            if (app().currentActivity != null && distanceToStoreInMeters < ONE_KILOMETER) {
                getDistanceUpdateThenUpdateUi()
            } else if (app().currentActivity != null && distanceToStoreInMeters >= ONE_KILOMETER && etaHandler == null) {
                getEtaThenUpdateUi()
            }
        }
        currentLongitude = location.longitude
        currentLatitude = location.latitude
    }

    /**
     * Only the first key present in the broadcast is handled, checked in this order: alert shown,
     * alert clicked, make order, confirm started, confirm success.
     */
    private fun updateUiByOrderMakeStatus(intent: Intent) {
        if (isIntentContainsKey(intent, WifiScanReceiver.Companion.START_COOKING_ALERT_SHOW_KEY)) {
            handleStartCookingData(intent)
        } else if (isIntentContainsKey(intent, WifiScanReceiver.Companion.START_COOKING_ALERT_CLICKED_KEY)) {
            handleStartCookingAlertClicked(intent)
        } else if (isIntentContainsKey(intent, WifiScanReceiver.Companion.MAKE_ORDER_KEY)) {
            (app().dialogManager as BaseDialogManager).hideProgressDialog()
        } else if (isIntentContainsKey(intent, WifiScanReceiver.Companion.CONFIRM_ORDER_STARTED_KEY)) {
            val progressDialogTitle = (app().appManager.translations as ITranslations).getTranslation("make_loader")
        } else if (isIntentContainsKey(intent, WifiScanReceiver.Companion.CONFIRM_ORDER_SUCCESS_KEY)) {
        }
    }

    /**
     * True when the extra exists as a String; a key holding another type reads as absent.
     */
    private fun isIntentContainsKey(intent: Intent, receiverKey: String): Boolean {
        return intent.getStringExtra(receiverKey) != null
    }

    /**
     * Once the alert has been shown elsewhere, the button is hidden so cooking isn't started
     * twice.
     */
    private fun handleStartCookingData(intent: Intent) {
        if (intent.getStringExtra(WifiScanReceiver.Companion.START_COOKING_ALERT_SHOW_KEY) == WifiScanReceiver.Companion.START_COOKING_ALERT_SHOWN) {
            startCookingButton!!.visibility = View.INVISIBLE
            hideShowInStoreDialog()
        }
    }

    /**
     * "Later" brings the button back, "OK" hides it; any other value leaves it as it is. The
     * in-store dialog is hidden in every case.
     */
    private fun handleStartCookingAlertClicked(intent: Intent) {
        val key = intent.getStringExtra(WifiScanReceiver.Companion.START_COOKING_ALERT_CLICKED_KEY)
        if (key == WifiScanReceiver.Companion.START_COOKING_ALERT_CLICKED_LATER) {
            startCookingButton!!.visibility = View.VISIBLE
        } else if (key == WifiScanReceiver.Companion.START_COOKING_ALERT_CLICKED_OK) {
            startCookingButton!!.visibility = View.INVISIBLE
        }
        hideShowInStoreDialog()
    }

    /**
     * No-op; hideDialogs calls it from onStop.
     */
    private fun hideTryAgainConfirmOrderDialog() {}

    private fun hideShowInStoreDialog() {}
    override fun getContentResource(): Int {
        return R.layout.fragment_order_status
    }

    /**
     * Builds an e-commerce bundle from the order manager's current order, which can differ from
     * the order given to the second constructor; it returns early without a cart.
     */
    private fun reportAnalytics() {
        val ecomLevel2Bundle = Bundle()
        val currentOrder = app().orderManager.currentOrder
        val cart: Cart? = currentOrder?.cart?.value
        if (cart == null) return
        // Item titles are joined with commas: items "A" and "B" give "A,B".
        val itemNames = cart.items.joinToString(separator = ",") { item: CartItem -> item.title }
        ecomLevel2Bundle.putString("currency", "ILS")
        ecomLevel2Bundle.putString("affiliation", currentOrder?.selectedStore?.name ?: "")
        ecomLevel2Bundle.putString("value", cart.totalAmount)
        ecomLevel2Bundle.putString("shipping", cart.deliveryPrice)
        ecomLevel2Bundle.putString("transaction_id", currentOrder.orderIdForServer)
        ecomLevel2Bundle.putString("items", itemNames)
    }

    /**
     * Runs the refresh once immediately; the runnable then keeps posting itself every
     * refreshInterval.
     */
    private fun startRefreshing() {
        if (refreshRunnable == null) {
            refreshRunnable = getRefreshRunnable()
        }
        refreshRunnable?.run()
    }

    /**
     * Each run asks the order-status manager for the order's current status, then schedules the
     * next run.
     */
    private fun getRefreshRunnable(): Runnable {
        val thisFragment = this
        return Runnable {
            try {
                val order = currentOrder
                if (order != null) {
                    app().orderStatusManager.sendGetOrderStatusRequest(order.orderIdForServer, order.orderStatusUrl)
                }
            } finally {
                // The finally block posts again even when the request throws, so one failure
                // doesn't end the cycle; only stopRefreshing removes the pending run.
                val runnable = refreshRunnable
                if (runnable != null && refreshHandler != null) {
                    refreshHandler?.postDelayed(runnable, thisFragment.refreshInterval)
                }
            }
        }
    }

    /**
     * Removes the pending refresh but keeps the runnable, so startRefreshing reuses it on the next
     * resume.
     */
    private fun stopRefreshing() {
        val runnable = refreshRunnable
        val handler = refreshHandler
        if (runnable != null && handler != null) handler.removeCallbacks(runnable)
    }

    /**
     * The !! requires a store; the second constructor calls this with the store found by id in the
     * stores manager.
     */
    private fun getStoreDetails() {
        sendGetStoreDetailsRequest(store!!.storeIndex, object : OnServerRequestDoneListener<GetStoreRequest, GetStoreResponse> {
            override fun onSuccess(requestName: String, baseServerRequest: GetStoreRequest, baseResponse: GetStoreResponse) {
                store = baseResponse.store
            }
        })
    }

    /**
     * Wraps the store request and forwards both success and failure to the caller's listener, then
     * queues it with the app's request manager.
     */
    private fun sendGetStoreDetailsRequest(restaruntIndex: String, onServerRequestDoneListener: OnServerRequestDoneListener<GetStoreRequest, GetStoreResponse>) {
        val requestData = GetStoreRequestData(restaruntIndex)
        val getStoreServerRequest = GetStoreRequest(requestData, object : OnServerRequestDoneListener<GetStoreRequest, GetStoreResponse> {
            override fun onSuccess(requestName: String, baseServerRequest: GetStoreRequest, baseResponse: GetStoreResponse) {
                onServerRequestDoneListener.onSuccess(requestName, baseServerRequest, baseResponse)
            }

            override fun onFailure(requestName: String, baseServerRequest: GetStoreRequest, serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse) {
                onServerRequestDoneListener.onFailure(requestName, baseServerRequest, serverRequestFailure)
            }
        })
        app().requestManager.addToRequestQueue(getStoreServerRequest)
    }

    /**
     * Ignores the argument and always asks for the bottom navigation to be hidden.
     */
    override fun hideBottomNavigation(hide: Boolean) {
        super.hideBottomNavigation(true)
    }

    /**
     * Back goes to the main tab of the main activity and returns true, so the press counts as
     * handled.
     */
    public override fun onBackPressed(): Boolean {
        val currentActivity = McApplication.app.mainActivity
        currentActivity?.changeBottomNavigationTab(UnifiedMcActivity.NavigationTabEnum.TAB_MAIN)
        McApplication.app.mainActivity?.onMainTabSelected()
        return true
    }

    companion object {
        /**
         * Companion fields are shared by all instances of this fragment and can be set from
         * outside it.
         */
        var POPUP_SHOWED = false
        var distance: Double = 0.0

        private const val ONE_KILOMETER = 1000
        private const val GA_CATEGORY_NAME = "Order_Pay2Collect"
        private const val GA_PREPARE_ACTION_NAME = "Prepare"
        private const val GA_SCREEN_NAME = "Distance to Rest"
        const val ORDER_ID_FOR_DISPLAY = "orderIdForServer"
        /**
         * Lifetime of both update loops: 5 * 60 * 60 * 1000 = 18,000,000 ms.
         */
        private const val TIMER_LIFE_TIME_MILLIS: Long = 5 * 60 * 60 * 1000
        fun getDistance(startLati: Double, startLongi: Double, goalLati: Double, goalLongi: Double): Double {
            // distanceBetween writes the distance at index 0, and the bearings at indexes 1 and 2
            // when the array is long enough; only index 0 is read.
            val resultArray = FloatArray(99)
            Location.distanceBetween(startLati, startLongi, goalLati, goalLongi, resultArray)
            return resultArray[0].toDouble()
        }
    }
}
