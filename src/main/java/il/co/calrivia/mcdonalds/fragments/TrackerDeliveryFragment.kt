/*
 * Shows live tracking for one delivery order. A status fetched from the server moves a four-step
 * progress strip (accepted, make, delivery, taken), and the screen also shows McCoins totals, an
 * estimated delivery time and, from status "3", a map of the courier inside a bottom sheet.
 * onStart fetches the status. Each success calls setTrackerStatus and then startPullingByStatus,
 * which arms a one-shot Timer whose task fetches again on the main thread, so polling goes on
 * until onStop cancels the timer or the configured interval for the status is 0. The view flags,
 * the shared big-wheel map in orderManager and the lat/lon fields carry state between these
 * callbacks.
 */
package il.co.calrivia.mcdonalds.fragments

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Typeface
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.activities.UnifiedMcActivity
import il.co.calrivia.mcdonalds.analytics.AnalyticsManager
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.bottom_sheets.external_payment.ExternalPaymentAwaitsBottomSheet
import il.co.calrivia.mcdonalds.custom_views.McHeader
import il.co.calrivia.mcdonalds.custom_views.TrackerHeaderView
import il.co.calrivia.mcdonalds.data.Order
import il.co.calrivia.mcdonalds.data.Store
import il.co.calrivia.mcdonalds.managers.DeliveryOnMapManager
import il.co.calrivia.mcdonalds.managers.PaymentMethodType
import il.co.calrivia.mcdonalds.managers.TimeManager
import il.co.calrivia.mcdonalds.managers.TrackerManager
import il.co.calrivia.mcdonalds.server_request_data.GetExternalPaymentStatusData
import il.co.calrivia.mcdonalds.server_request_data.GetMcCoinsOrderDetailsRequestData
import il.co.calrivia.mcdonalds.server_requests.GetMcCoinsOrderDetailsRequest
import il.co.calrivia.mcdonalds.server_requests.GetTrackerStatusServerRequest
import il.co.calrivia.mcdonalds.server_requests.external_payment.GetExternalPaymentStatusRequest
import il.co.calrivia.mcdonalds.server_responses.GetExternalPaymentStatusResponse
import il.co.calrivia.mcdonalds.server_responses.GetMcCoinsOrderDetailsResponse
import il.co.calrivia.mcdonalds.server_responses.TrackerStatus
import il.co.calrivia.mcdonalds.utils.SharedPreferencesHandler
import il.co.calrivia.mcdonalds.utils.TextUtils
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
 * The order passed in decides the store, the McCoins texts, the future-order handling and every
 * server request made by this screen.
 */
class TrackerDeliveryFragment(order: Order) : McBaseFragment(), OnMapReadyCallback {
    /**
     * The framework re-creates fragments through a no-argument constructor. In that case the
     * screen works on a fresh Order() rather than the one it was opened with.
     */
    constructor() : this(Order())

    var order = order

    /**
     * Read once when the fragment is constructed. It is null if there is no general declaration or
     * no store matches the order's selectedStoreId.
     */
    var selectedStore: Store? = app().generalDeclaration?.getStoreById(this.order.selectedStoreId)

    /**
     * Start as the store's coordinates, or 0.0 when no store or location is found.
     * initDeliveryLiveData overwrites them with courier positions, and every marker and distance
     * calculation reads them.
     */
    var lat: Double = selectedStore?.location?.latitude ?: 0.0
    var lon: Double = selectedStore?.location?.longitude ?: 0.0

    private lateinit var trackerHeader: TrackerHeaderView
    private lateinit var tvTitle: InManageTextView
    private lateinit var tvEstimatedDeliveryTime: InManageTextView
    private lateinit var ivStatusAccepted: ImageView
    private lateinit var ivStatusMake: ImageView
    private lateinit var ivStatusDelivery: ImageView
    private lateinit var ivStatusTaken: ImageView
    private lateinit var animationTracker: ImageView
    private lateinit var tvStatusAccepted: InManageTextView
    private lateinit var tvStatusMake: InManageTextView
    private lateinit var tvStatusDelivery: InManageTextView
    private lateinit var tvStatusTaken: InManageTextView
    private lateinit var ivBarMake: ImageView
    private lateinit var ivBarDelivery: ImageView
    private lateinit var ivBarTaken: ImageView
    private lateinit var tvTitleMCoins: InManageTextView
    private lateinit var tvMCoinsAmount: InManageTextView
    private lateinit var llMCoins: LinearLayout

    /**
     * Guards app().trackerManager.showBirthdayRegistration so it runs at most once per fragment
     * instance, whichever status "1" branch reaches it first.
     */
    var didCallBirthdayRegistration = false

    private lateinit var makingImage: View
    private lateinit var layoutDeliveryMap: View
    private lateinit var bottomSheet: LinearLayout
    private lateinit var tvBottomSheetHeader: InManageTextView

    /**
     * Assigned only inside map callbacks. Code that reads it outside those callbacks checks
     * ::mMap.isInitialized first.
     */
    private lateinit var mMap: GoogleMap
    private lateinit var mapView: MapView
    /**
     * The single courier marker added by addCustomMarker. The live-data handlers move it and
     * redraw its icon, and they do nothing to it while it is null.
     */
    var deliveryMarker: Marker? = null

    var animationTrackerLottie: LottieAnimationView? = null
    var rlMccoinsGame: RelativeLayout? = null
    var tvMcCoinsGameText: InManageTextView? = null
    var lavSmallWheel:LottieAnimationView? = null
    var ivWheelArrow: ImageView? = null
    var tvWatchMcCoinsInfo: InManageTextView? = null
    var tvMcCoinsTextReady: InManageTextView? = null
    var tvMcCoinsTextReadyTopText: InManageTextView? = null
    var rlMcCoinsTextReady: RelativeLayout? = null

    /**
     * Set from outside before initLiveData runs. When present, its status and estimated time are
     * used straight away, and the external payment check is skipped.
     */
    var trackerStatusExternalPayment: TrackerStatus? = null
    /**
     * True only while the McCoins invite flag is on and this order's entry in gamesMap reports a
     * valid game.
     */
    private var showGameBtn = false
    /**
     * Total returned by the McCoins details request. While it is non-null, statuses "3" and "4"
     * reuse it instead of issuing a new request on each poll.
     */
    private var totalMcCoins: Int? = null
    /**
     * True once the bottom-sheet map has been built for the current view. It blocks a second
     * build, and onDestroyView uses it to know there is a MapView to stop; onDestroyView resets
     * it.
     */
    private var wasInitted = false
    /**
     * Makes the ongoing-orders decrement at status "4" happen at most once per fragment instance,
     * even though status "4" may be handled on several polls.
     */
    private var didDecreaseOngoingOrders = false

    /**
     * Maps the four tracker statuses to the step numbers that reportToAnalytics uses for
     * de-duplication.
     */
    enum class TrackerDeliveryAnalyticsStep(val step: Int) {
        STEP_1(1),
        STEP_2(2),
        STEP_3(3),
        STEP_4(4)
    }

    /**
     * Steps whose analytics event has already been sent. `+=` on this read-only List property
     * builds a new list each time.
     */
    private var didSendAnalyticsStateList: List<Int> = ArrayList()
    /**
     * Filled from each tracker status response, or from trackerStatusExternalPayment.
     * setTrackerStatus reads it to fill the estimated-time line.
     */
    private lateinit var trackerStatusEstimatedDeliveryTime: String

    /**
     * Uses the standard header with a back icon. The other callbacks only delegate to their
     * defaults.
     */
    override fun initHeader() {
        getHeader()?.initialize(McHeader.HeaderStyle.STANDARD, McHeader.IconActionType.BACK,
            listener = object : McHeader.OnActionListener {
                override fun onCenterActionClicked(centerActionType: McHeader.CenterActionType) {
                    super.onCenterActionClicked(centerActionType)
                }

                override fun onLogoClicked() {
                    super.onLogoClicked()
                }

                override fun onTitleClicked() {
                    super.onTitleClicked()
                }

                // The back icon clears the current activity's whole fragment back stack and then
                // selects the main tab, rather than popping one level.
                override fun onActionIconClicked(iconActionType: McHeader.IconActionType) {
                    app().currentActivity?.clearAllFragmentsBackStack()
                    app().mainActivity?.let { it.onMainTabSelected() }
                }
            })
    }

    /**
     * Subscribes to the McCoins game invite. It then either applies an external-payment status
     * handed in by the caller or, for PAY_FOR_ME orders, asks the server whether the payment is
     * still pending.
     */
    override fun initLiveData() {
        super.initLiveData()

        // Observed with the fragment as owner, so updates arrive only while it is at least
        // started. Each emission recomputes showGameBtn.
        app().mcCoinsGameFlowManager.shouldShowMcCoinsInvite.observe(this) {
            // The `?: false` binds to the whole gamesMap lookup chain. A missing game entry
            // therefore counts as invalid even when the invite flag is true.
            showGameBtn =
                it && app().mcCoinsGameFlowManager.gamesMap.get(order.orderIdForServer)?.isGameValid() ?: false

            if (showGameBtn) {
                // Sets the flag only on the first appearance of this order id. Once
                // updateMcCoinsGameView or onDestroyView stores false, later emissions keep it
                // false and go straight to the small-wheel layout.
                if (!app().orderManager.shouldShowBigWheelGameHashMap.containsKey(order.orderIdForServer)) {
                    app().orderManager.shouldShowBigWheelGameHashMap[order.orderIdForServer] =
                        true
                }
                updateMcCoinsGameView()
            }
        }

        // When the caller supplied a status, it drives the first render and starts polling
        // immediately, without waiting for onStart's own fetch.
        if (trackerStatusExternalPayment != null) {
            trackerStatusEstimatedDeliveryTime = trackerStatusExternalPayment?.estimatedDeliveryTime.toString()
            trackerStatusExternalPayment?.trackerStatus?.let { setTrackerStatus(it) }
            trackerStatusExternalPayment?.trackerStatus?.let { startPullingByStatus(it) }
        } else {
            //check for external payment response
            order?.let {
                // Only PAY_FOR_ME orders query the external payment status.
                if (it.selectedPaymentMethodId == PaymentMethodType.PAY_FOR_ME.id) {
                    val request = GetExternalPaymentStatusRequest(
                        GetExternalPaymentStatusData(
                            it.orderIdForServer
                        ),
                        RequestOptions(false, true, true),
                        object : OnServerRequestDoneListener<GetExternalPaymentStatusRequest, GetExternalPaymentStatusResponse> {
                            override fun onSuccess(
                                requestName: String,
                                baseServerRequest: GetExternalPaymentStatusRequest,
                                baseResponse: GetExternalPaymentStatusResponse
                            ) {
                                // A paymentStatus of 1 opens the waiting bottom sheet with the
                                // server's share link and SMS text. Any other value leaves the
                                // tracker as it is.
                                if (baseResponse.paymentStatus == 1) {
                                    val bgBottomSheetFragment = ExternalPaymentAwaitsBottomSheet()
                                    bgBottomSheetFragment.orderId = order.orderIdForServer
                                    bgBottomSheetFragment.currentOrder = order
                                    bgBottomSheetFragment.shareLink = baseResponse.paymentLink
                                    bgBottomSheetFragment.smsMessage = baseResponse.smsMessage
                                    bgBottomSheetFragment.show(true)
                                }
                            }

                            override fun onFailure(
                                requestName: String,
                                baseServerRequest: GetExternalPaymentStatusRequest,
                                serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse
                            ) {

                            }
                        })

                    McApplication.getApp().requestManager.addToRequestQueue(request)
                }
            }
        }
    }

    /**
     * Shows the McCoins wheel entry point. The first time for an order, a large animation is shown
     * and, after a configured delay, it is replaced by the small wheel. Later calls show the small
     * wheel at once.
     */
    private fun updateMcCoinsGameView() {
        //only show once
        if (app().orderManager.shouldShowBigWheelGameHashMap[order.orderIdForServer] == true) {

            // The static tracker animation is made invisible rather than gone, so it keeps its
            // place in the layout while the large Lottie wheel sits on top.
            animationTrackerLottie?.isVisible = true
            rlMccoinsGame?.isVisible = true
            animationTracker.isInvisible = true
            animationTrackerLottie?.setOnClickListener { app().mcCoinsGameFlowManager.startGame(order.orderIdForServer) }

            // Handler() with no argument binds to the calling thread's looper; LiveData observers
            // run on the main thread.
            val handler = Handler()
            val runnable =
                Runnable {
                    rlMccoinsGame?.isVisible = true
                    animationTracker.isVisible = true
                    animationTrackerLottie?.isGone = true
                    lavSmallWheel?.isVisible = true
                    ivWheelArrow?.isGone = true
                    app().orderManager.shouldShowBigWheelGameHashMap[order.orderIdForServer] =
                        false
                    rlMccoinsGame?.setOnClickListener { app().mcCoinsGameFlowManager.startGame(order.orderIdForServer) }
                }
            // mccoinsGameShowInTrackerTime is treated as seconds. For example, 5 becomes a 5000 ms
            // delay before the swap to the small wheel. The runnable also stores false for the
            // order, so this branch runs only once per order.
            handler.postDelayed(
                runnable,
                (app().generalDeclaration?.mccoinsGameShowInTrackerTime!! * 1000).toLong()
            )
        } else {

            // Same end layout as the delayed runnable above: the static animation is back, the
            // large wheel is gone and tapping the row starts the game.
            rlMccoinsGame?.isVisible = true
            animationTracker.isVisible = true
            animationTrackerLottie?.isGone = true
            lavSmallWheel?.isVisible = true
            ivWheelArrow?.isGone = true
            rlMccoinsGame?.let { it.setOnClickListener { app().mcCoinsGameFlowManager.startGame(order.orderIdForServer) } }
        }
    }

    /**
     * Storing false means a re-created view for this order skips the large-wheel intro. The map
     * teardown runs only if a map was actually built.
     */
    override fun onDestroyView() {
        app().orderManager.shouldShowBigWheelGameHashMap[order.orderIdForServer] = false
        // The periodic courier request and the MapView lifecycle calls are tied to the map built
        // in initGoogleMapsInBottomSheet, so they are stopped only when that build happened.
        if (wasInitted) {
            app().deliveryOnMapManager.stopPeriodicRequest()
            mapView.onPause()
            mapView.onDestroy()
            wasInitted = false
        }
        super.onDestroyView()
    }

    /**
     * Binds every view and applies the first McCoins visibility from the order itself, before any
     * server status arrives. With a null layout, nothing is bound, and later access to the
     * lateinit views would fail.
     */
    override fun initViews(layout: View?) {
        if (layout == null) {
            return
        }
        // The header gets the order here and again in onResume, with the order number hidden both
        // times.
        trackerHeader = layout.findViewById(R.id.header)
        trackerHeader.updateOrder(order)
        trackerHeader.shouldShowOrderNum = false
        tvTitle = layout.findViewById(R.id.tvTitle)
        tvEstimatedDeliveryTime = layout.findViewById(R.id.tvEstimatedDeliveryTime)
        ivStatusAccepted = layout.findViewById(R.id.ivStatusAccepted)
        ivStatusMake = layout.findViewById(R.id.ivStatusMake)
        ivStatusDelivery = layout.findViewById(R.id.ivStatusDelivery)
        ivStatusTaken = layout.findViewById(R.id.ivStatusTaken)
        animationTracker = layout.findViewById(R.id.animationTracker)
        tvStatusAccepted = layout.findViewById(R.id.tvStatusAccepted)
        tvStatusMake = layout.findViewById(R.id.tvStatusMake)
        tvStatusDelivery = layout.findViewById(R.id.tvStatusDelivery)
        tvStatusTaken = layout.findViewById(R.id.tvStatusTaken)
        ivBarMake = layout.findViewById(R.id.ivBarMake)
        ivBarDelivery = layout.findViewById(R.id.ivBarDelivery)
        ivBarTaken = layout.findViewById(R.id.ivBarTaken)
        tvTitleMCoins = layout.findViewById(R.id.tvTitleMCoins)
        tvMCoinsAmount = layout.findViewById(R.id.tvMCoinsAmount)

        llMCoins = layout.findViewById(R.id.llMCoins)
        tvWatchMcCoinsInfo = layout.findViewById(R.id.tvWatchMcCoinsInfo)
        tvMcCoinsTextReady = layout.findViewById(R.id.tvMcCoinsTextReady)
        tvMcCoinsTextReadyTopText = layout.findViewById(R.id.tvMcCoinsTextReadyTopText)
        rlMcCoinsTextReady = layout.findViewById(R.id.rlMcCoinsTextReady)

        // show the McCoins details or the "ready" text depending on the order status
        if (order.orderStatus == "1") {
            tvWatchMcCoinsInfo?.isVisible = true
            llMCoins.isVisible = true
            rlMcCoinsTextReady?.isVisible = false
        } else {
            llMCoins.isGone = true
            tvWatchMcCoinsInfo?.isGone = true
            rlMcCoinsTextReady?.isVisible = true
        }


        // Runs after the status block above and can override it. When shouldShowMcCoins() is
        // false, the McCoins row is made invisible (keeping its space) even if the status block
        // had just shown it.
        if (order.shouldShowMcCoins()) {
            tvMCoinsAmount.isVisible = true
            tvTitleMCoins.isVisible = true
        } else {
            llMCoins.isInvisible = true
            tvMCoinsAmount.isInvisible = true
            tvTitleMCoins.isInvisible = true
            tvWatchMcCoinsInfo?.isInvisible = true
        }

        // Bound after the McCoins logic; the map container, bottom sheet and game views are not
        // touched above.
        makingImage = layout.findViewById(R.id.makingImage)
        layoutDeliveryMap = layout.findViewById(R.id.layoutDeliveryMap)
        bottomSheet = layoutDeliveryMap.findViewById(R.id.bottom_sheet)
        tvBottomSheetHeader = layoutDeliveryMap.findViewById(R.id.tvBottomSheetHeader)
        animationTrackerLottie = layout.findViewById(R.id.animationTrackerLottie)
        rlMccoinsGame = layout.findViewById(R.id.rlMccoinsGame)
        tvMcCoinsGameText = layout.findViewById(R.id.tvMcCoinsGameText)
        lavSmallWheel = layout.findViewById(R.id.lavSmallWheel)
        ivWheelArrow = layout.findViewById(R.id.ivWheelArrow)
    }

    /**
     * Fills all static texts and registers the GPS callback. A null Translations object leaves
     * every text and the callback unset.
     */
    override fun initTexts(translations: Translations?) {
        if (translations == null) {
            return
        }
        tvStatusAccepted.text = translations.getTranslation("mobile_tracker_status_pending")
        tvStatusMake.text = translations.getTranslation("mobile_tracker_status_make")
        tvStatusDelivery.text = translations.getTranslation("mobile_tracker_status_delivery")
        tvStatusTaken.text = translations.getTranslation("mobile_tracker_status_taken")
        tvTitleMCoins.text = app().appManager.translations.getTranslationWithReplacement("mobile_tracker_mcoins_info", "")
        // Shows the amount the order says it will accumulate. Status responses later replace it
        // with the server total from GetMcCoinsOrderDetailsRequest.
        tvMCoinsAmount.text = "${order.mcCoinsAccumulationAmount} ${app().appManager.translations.getTranslation("tracker-accumulated-mccoins-amount")}"
        tvBottomSheetHeader.text = translations.getTranslation("mobile_delivery_tracker_map_title")
        // Assigns the manager's onGpsLocationDeliverySuccess listener to one bound to this
        // fragment's map layout. A GPS fix shows the map container, and a failure hides it.
        app().deliveryOnMapManager.onGpsLocationDeliverySuccess = (object :
            DeliveryOnMapManager.OnGpsLocationDeliverySuccess {
            override fun onGpsLocationFetched() {
                layoutDeliveryMap.isVisible = true
            }

            override fun onGpsLocationFailed() {
                layoutDeliveryMap.isGone = true
            }
        })
        // getColorfulText is called with true on the "show details" label, which acts as the tap
        // target wired up in initListeners.
        tvWatchMcCoinsInfo?.text = TextUtils().getColorfulText(translations.getTranslation("mobile_tracker_show_details_mccoins_btn_title"), true)
        // Must run after tvMcCoinsGameText is bound in initViews; otherwise the safe call silently
        // drops the text.
        setMcMoneyGradient(translations.getTranslation("mobile_wheel_of_fortune_button_description"))
        tvMcCoinsTextReady?.text = translations.getTranslation("mobile_before_presenting_mccoins_source_sub_title")
        tvMcCoinsTextReadyTopText?.text = translations.getTranslation("mobile_before_presenting_mccoins_source_title")
    }

    /**
     * Splits the text at the first "{" and the first "}" and renders the part between them with a
     * red gradient, dropping both braces. For example, "Spin {now} to win" becomes "Spin " +
     * gradient("now") + " to win".
     */
    fun setMcMoneyGradient(text: String) {
        val startIndex = text.indexOf("{")
        val endIndex = text.indexOf("}")

        // Missing braces, or a "}" that comes before the first "{", fall back to the raw text with
        // no gradient.
        if (startIndex == -1 || endIndex == -1 || startIndex >= endIndex) {
            tvMcCoinsGameText?.text = text
            return
        }

        val beforePart = text.substring(0, startIndex)
        val mcMoneyPart = text.substring(startIndex + 1, endIndex)
        val afterPart = text.substring(endIndex + 1)

        // The string between the braces becomes its own Spannable, so the gradient covers exactly
        // that span when appended.
        val gradientMcMoney: Spannable = TextUtils().getRedGradientText(mcMoneyPart, false)

        val builder = SpannableStringBuilder()
        builder.append(beforePart)
        builder.append(gradientMcMoney)
        builder.append(afterPart)

        tvMcCoinsGameText?.text = builder
    }

    /**
     * The bottom sheet starts with a 120 px peek and cannot be dragged. Only taps on its header
     * move it, so the state toggle below is the only way to open or close the map.
     */
    override fun initListeners() {
        val behavior = BottomSheetBehavior.from(bottomSheet)
        // initGoogleMapsInBottomSheet applies these same values again after inserting the map.
        behavior.peekHeight = 120
        behavior.isHideable = true
        behavior.isDraggable = false

        bottomSheet.setMinimumHeight(65)
        // Toggles between expanded and collapsed. Any state other than expanded, including hidden,
        // leads to expanded, and each direction logs its own analytics event.
        tvBottomSheetHeader.setOnClickListener{
            if (behavior.state == BottomSheetBehavior.STATE_EXPANDED){
                behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                AnalyticsManager.getInstance().sendEventToAnalytics("close_delivery_on_the_map", null, null, null)
            } else {
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                AnalyticsManager.getInstance().sendEventToAnalytics("open_delivery_on_the_map", null, null, null)
            }
        }

        // Tapping the details link fetches this order's McCoins total and switches from the
        // "ready" text to the amount row. It does not store the result in a way that blocks later
        // status polls from asking again.
        tvWatchMcCoinsInfo?.let {
            it.setOnClickListener {
                val request = GetMcCoinsOrderDetailsRequest(
                    GetMcCoinsOrderDetailsRequestData(
                        order.orderIdForServer
                    ),
                    object : OnServerRequestDoneListener<GetMcCoinsOrderDetailsRequest, GetMcCoinsOrderDetailsResponse> {
                        override fun onSuccess(
                            requestName: String,
                            baseServerRequest: GetMcCoinsOrderDetailsRequest,
                            baseResponse: GetMcCoinsOrderDetailsResponse
                        ) {

                            llMCoins.isVisible = true
                            tvWatchMcCoinsInfo?.isVisible = true
                            rlMcCoinsTextReady?.isVisible = false
                            tvMCoinsAmount.text = "${baseResponse.totalMcCoins} ${app().appManager.translations.getTranslation("tracker-accumulated-mccoins-amount")}"
                            totalMcCoins = baseResponse.totalMcCoins
                        }

                        override fun onFailure(
                            requestName: String,
                            baseServerRequest: GetMcCoinsOrderDetailsRequest,
                            serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse
                        ) {
                        }
                    })
                app().requestManager.addToRequestQueue(request)
            }
        }
    }

    /**
     * Layout inflated for this fragment; initViews expects every id it looks up to exist in it.
     */
    override fun getContentResource(): Int {
        return R.layout.fragment_tracker_delivery
    }

    /**
     * Fetches this order's McCoins total and shows it. Caching it in totalMcCoins lets statuses
     * "3" and "4" skip the request afterwards. Status "2" calls this on every poll.
     */
    private fun getMcCoinsOrderDetailsRequest( trackerStatus: String) {
        val getMcCoinsOrderDetailsRequest = GetMcCoinsOrderDetailsRequest(
            GetMcCoinsOrderDetailsRequestData(
                order.orderIdForServer
            ), object : OnServerRequestDoneListener<GetMcCoinsOrderDetailsRequest, GetMcCoinsOrderDetailsResponse> {
                override fun onSuccess(requestName: String, baseServerRequest: GetMcCoinsOrderDetailsRequest, baseResponse: GetMcCoinsOrderDetailsResponse) {
                    llMCoins.visibility = View.VISIBLE
                    tvWatchMcCoinsInfo?.visibility = View.VISIBLE
                    rlMcCoinsTextReady?.visibility = View.GONE
                    tvMCoinsAmount.setText("${baseResponse.totalMcCoins} ${app().appManager.translations.getTranslation("tracker-accumulated-mccoins-amount")}")
                    // The stored total is what later "3" and "4" polls display without a request.
                    totalMcCoins = baseResponse.totalMcCoins!!
                    if (trackerStatus != "2") {
                        tvMCoinsAmount.setText("${totalMcCoins} ${app().appManager.translations.getTranslation("tracker-accumulated-mccoins-amount")}")
                    }
                }
                override fun onFailure(requestName: String, baseServerRequest: GetMcCoinsOrderDetailsRequest, serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse) {

                }
            })

        app().requestManager.addToRequestQueue(getMcCoinsOrderDetailsRequest)
    }

    /**
     * Renders one tracker status. Status "1" has a future-order variant and a regular one; "2",
     * "3" and "4" each highlight their own step. Any other value leaves the step strip unchanged
     * but still updates the time line and animation.
     */
    private fun setTrackerStatus(trackerStatus: String?) {
        // A future order is one with a delivery time slot or a non-zero futureDeliveryTs. This
        // decides both the "1" branch and the source of the estimated-time text below.
        var isFutureOrder = order.deliveryTimeSlot != null || order.futureDeliveryTs != 0L

        // Highlighting a step means a green, bold label and its "on" icon, with the other three
        // labels in semi_black and normal weight.
        if (trackerStatus == "1" && isFutureOrder) {
            tvWatchMcCoinsInfo?.isGone = true
            llMCoins.isGone = true
            rlMcCoinsTextReady?.isVisible = true
            ivStatusAccepted.setImageResource(R.drawable.ic_pending_on)
            ivStatusMake.setImageResource(R.drawable.ic_make_grey)
            ivStatusDelivery.setImageResource(R.drawable.ic_delivery_grey)
            ivStatusTaken.setImageResource(R.drawable.ic_taken_grey)
            // Unlike the regular status "1" branch below, this one sends no analytics event and
            // leaves the map container's visibility as it is.
            tvStatusAccepted.setTypeface(tvStatusAccepted.typeface, Typeface.BOLD);
            tvStatusMake.setTypeface(tvStatusMake.typeface, Typeface.NORMAL);
            tvStatusDelivery.setTypeface(tvStatusDelivery.typeface, Typeface.NORMAL);
            tvStatusTaken.setTypeface(tvStatusTaken.typeface, Typeface.NORMAL);
            tvStatusAccepted.setTextColor(app().getColor(R.color.header_green))
            tvStatusMake.setTextColor(app().getColor(R.color.semi_black))
            tvStatusDelivery.setTextColor(app().getColor(R.color.semi_black))
            tvStatusTaken.setTextColor(app().getColor(R.color.semi_black))
            tvTitle.text = app().appManager.translations.getTranslation("mobile_tracker_status_text_delivery_future_pending") + ", " +
                    app().appManager.translations.getTranslation("mobile_tracker_status_text_estimated_delivery_time")

            tvTitleMCoins.text = app().appManager.translations.getTranslationWithReplacement("mobile_tracker_mcoins_info", "")
            tvMCoinsAmount.setText("${order.mcCoinsAccumulationAmount} ${app().appManager.translations.getTranslation("tracker-accumulated-mccoins-amount")}")

            // Each of the two status "1" branches can request the birthday registration, but the
            // shared flag lets it happen once.
            if (!didCallBirthdayRegistration) {
                app().trackerManager.showBirthdayRegistration(order)
                didCallBirthdayRegistration = true
            }

            bottomSheet.setVisibility(View.GONE)
        } else if (trackerStatus == "1") {
            // Hides the McCoins amount and shows the "ready" text, since no total exists yet at
            // this step; the map container is hidden too.
            llMCoins.isGone = true
            tvWatchMcCoinsInfo?.isGone = true
            rlMcCoinsTextReady?.isVisible = true
            layoutDeliveryMap.isGone = true
            ivStatusAccepted.setImageResource(R.drawable.ic_pending_on)
            ivStatusMake.setImageResource(R.drawable.ic_make_grey)
            ivStatusDelivery.setImageResource(R.drawable.ic_delivery_grey)
            ivStatusTaken.setImageResource(R.drawable.ic_taken_grey)
            tvStatusAccepted.setTextColor(app().getColor(R.color.header_green))
            tvStatusMake.setTextColor(app().getColor(R.color.semi_black))
            tvStatusDelivery.setTextColor(app().getColor(R.color.semi_black))
            tvStatusTaken.setTextColor(app().getColor(R.color.semi_black))
            tvStatusAccepted.setTypeface(tvStatusAccepted.typeface, Typeface.BOLD);
            tvStatusMake.setTypeface(tvStatusMake.typeface, Typeface.NORMAL);
            tvStatusDelivery.setTypeface(tvStatusDelivery.typeface, Typeface.NORMAL);
            tvStatusTaken.setTypeface(tvStatusTaken.typeface, Typeface.NORMAL);
            tvTitle.text = app().appManager.translations.getTranslation("mobile_tracker_status_text_delivery_future_pending") + ", " +
                    app().appManager.translations.getTranslation("mobile_tracker_status_text_estimated_delivery_time")
            reportToAnalytics(TrackerDeliveryAnalyticsStep.STEP_1.step)

            if (!didCallBirthdayRegistration) {
                app().trackerManager.showBirthdayRegistration(order)
                didCallBirthdayRegistration = true
            }

            bottomSheet.setVisibility(View.GONE)
        } else if (trackerStatus == "2") {
            // Status "2" always requests the McCoins total, even if one is cached, so the amount
            // is refreshed on every poll at this stage.
            rlMcCoinsTextReady?.isGone = true
            getMcCoinsOrderDetailsRequest( "2")


            ivStatusAccepted.setImageResource(R.drawable.ic_pending_yellow)
            ivStatusMake.setImageResource(R.drawable.ic_make_on)
            ivStatusDelivery.setImageResource(R.drawable.ic_delivery_grey)
            ivStatusTaken.setImageResource(R.drawable.ic_taken_grey)
            tvStatusAccepted.setTextColor(app().getColor(R.color.semi_black))
            tvStatusMake.setTextColor(app().getColor(R.color.header_green))
            tvStatusDelivery.setTextColor(app().getColor(R.color.semi_black))
            tvStatusTaken.setTextColor(app().getColor(R.color.semi_black))
            tvStatusMake.setTypeface(tvStatusMake.typeface, Typeface.BOLD);
            tvStatusAccepted.setTypeface(tvStatusAccepted.typeface, Typeface.NORMAL);
            tvStatusDelivery.setTypeface(tvStatusDelivery.typeface, Typeface.NORMAL);
            tvStatusTaken.setTypeface(tvStatusTaken.typeface, Typeface.NORMAL);
            tvTitle.text = app().appManager.translations.getTranslation("mobile_tracker_status_text_make") + " " + app().appManager.translations.getTranslation("mobile_tracker_status_text_estimated_delivery_time")
            reportToAnalytics(TrackerDeliveryAnalyticsStep.STEP_2.step)

            bottomSheet.setVisibility(View.GONE)
        } else if (trackerStatus == "3") {
            // From status "3" on, the McCoins row stays visible. The server total is requested
            // only until one has been received.
            llMCoins.isVisible = true
            tvWatchMcCoinsInfo?.isVisible = true
            rlMcCoinsTextReady?.isGone = true

            if (totalMcCoins == null) {
                getMcCoinsOrderDetailsRequest("3")
            }else {
                tvMCoinsAmount.setText("${totalMcCoins} ${app().appManager.translations.getTranslation("tracker-accumulated-mccoins-amount")}")
            }

            // This runs on every status "3" poll, but the map inside the bottom sheet is built
            // only once per view.
            initGoogleMapsInBottomSheet()

            ivStatusAccepted.setImageResource(R.drawable.ic_pending_yellow)
            ivStatusMake.setImageResource(R.drawable.ic_make_yellow)
            ivStatusDelivery.setImageResource(R.drawable.ic_delivery_on)
            ivStatusTaken.setImageResource(R.drawable.ic_taken_grey)
            tvStatusAccepted.setTextColor(app().getColor(R.color.semi_black))
            tvStatusMake.setTextColor(app().getColor(R.color.semi_black))
            tvStatusDelivery.setTextColor(app().getColor(R.color.header_green))
            tvStatusTaken.setTextColor(app().getColor(R.color.semi_black))
            tvStatusDelivery.setTypeface(tvStatusDelivery.typeface, Typeface.BOLD);
            tvStatusAccepted.setTypeface(tvStatusAccepted.typeface, Typeface.NORMAL);
            tvStatusMake.setTypeface(tvStatusMake.typeface, Typeface.NORMAL);
            tvStatusTaken.setTypeface(tvStatusTaken.typeface, Typeface.NORMAL);
            tvTitle.text = app().appManager.translations.getTranslation("mobile_tracker_status_text_ready") + " " + app().appManager.translations.getTranslation("mobile_tracker_status_text_estimated_delivery_time")
            reportToAnalytics(TrackerDeliveryAnalyticsStep.STEP_3.step)
        } else if (trackerStatus == "4") {
            llMCoins.isVisible = true
            tvWatchMcCoinsInfo?.isVisible = true
            rlMcCoinsTextReady?.isGone = true
            if (totalMcCoins == null) {
                getMcCoinsOrderDetailsRequest( "4")
            }else {
                tvMCoinsAmount.setText("${totalMcCoins} ${app().appManager.translations.getTranslation("tracker-accumulated-mccoins-amount")}")
            }
            ivStatusAccepted.setImageResource(R.drawable.ic_pending_yellow)
            ivStatusMake.setImageResource(R.drawable.ic_make_yellow)
            ivStatusDelivery.setImageResource(R.drawable.ic_delivery_yellow)
            ivStatusTaken.setImageResource(R.drawable.ic_taken_on)
            tvStatusAccepted.setTextColor(app().getColor(R.color.semi_black))
            tvStatusMake.setTextColor(app().getColor(R.color.semi_black))
            tvStatusDelivery.setTextColor(app().getColor(R.color.semi_black))
            tvStatusTaken.setTextColor(app().getColor(R.color.header_green))
            tvStatusTaken.setTypeface(tvStatusTaken.typeface, Typeface.BOLD);
            tvStatusAccepted.setTypeface(tvStatusAccepted.typeface, Typeface.NORMAL);
            tvStatusMake.setTypeface(tvStatusMake.typeface, Typeface.NORMAL);
            tvStatusDelivery.setTypeface(tvStatusDelivery.typeface, Typeface.NORMAL);
            tvTitle.text = app().appManager.translations.getTranslation("mobile_tracker_status_text_taken")
            // Reaching status "4" decrements the stored count of ongoing orders, once per fragment
            // instance, and stops the periodic courier-location request.
            if (!didDecreaseOngoingOrders) {
                SharedPreferencesHandler(app() as Context).decreaseOngoingOrdersFromDisk()
                didDecreaseOngoingOrders = true
            }
            // Called on every status "4" poll; stopping an already stopped request is left to
            // DeliveryOnMapManager.
            app().deliveryOnMapManager.stopPeriodicRequest()
            reportToAnalytics(TrackerDeliveryAnalyticsStep.STEP_4.step)
            // Once the order is taken, the estimated-time line is hidden, although the text
            // assignment below still runs.
            tvEstimatedDeliveryTime.isGone = true
        }

        // Future orders prefer the server's estimate. When it is empty, the slot title is used,
        // then the formatted futureDeliveryTs, and otherwise the text is left as it was.
        if (isFutureOrder) {
            if (trackerStatusEstimatedDeliveryTime == null || trackerStatusEstimatedDeliveryTime == "") {
                if (!order.deliveryTimeSlot?.title.isNullOrEmpty()) {
                    tvEstimatedDeliveryTime.text = order.deliveryTimeSlot!!.title.toString()
                } else if (order.futureDeliveryTs != 0L) {
                    tvEstimatedDeliveryTime.text = TimeManager.getInstance().getTimeFormat4DigitMili(order.futureDeliveryTs)
                }
            }
            else {
                tvEstimatedDeliveryTime.text = trackerStatusEstimatedDeliveryTime
            }
        } else {
            // For regular orders, activeEstimatedDeliveryTime selects between the server estimate
            // and the order id. For example, with the flag off, the line shows orderIdForServer,
            // and with no general declaration the flag counts as false.
            val isEstimatedDeliveryTimeFromServerActive = app().generalDeclaration?.activeEstimatedDeliveryTime ?: false
            tvEstimatedDeliveryTime.text = if (isEstimatedDeliveryTimeFromServerActive) this.trackerStatusEstimatedDeliveryTime else order.orderIdForServer
        }
        // Runs for every status, after the views are updated.
        animateTrackerStatus(trackerStatus)
    }

    /**
     * Plays the frame animation for statuses "1" to "4" in animationTracker. Any other value,
     * including null, leaves the current image as it is.
     */
    private fun animateTrackerStatus(trackerStatus: String?) {
        when (trackerStatus) {
            ("1") -> ImageUtils.animate(
                app() as Context,
                R.drawable.order_accepted_1_4,
                animationTracker
            )
            ("2") -> ImageUtils.animate(
                app() as Context,
                R.drawable.big_mac_2_4,
                animationTracker
            )
            ("3") -> ImageUtils.animate(
                app() as Context,
                R.drawable.delivery_3_4,
                animationTracker
            )
            ("4") -> ImageUtils.animate(
                app() as Context,
                R.drawable.bonappetit_4_4,
                animationTracker
            )
            else -> {}
        }
    }

    /**
     * Each start begins a fresh fetch, which through onTrackerStatus renders the result and
     * re-arms polling. Together with onStop, this keeps polling limited to the visible period.
     */
    override fun onStart() {
        super.onStart()
        getTrackerStatusAndUpdateView(order, onTrackerStatus)
    }

    /**
     * Cancelling here stops any armed poll. A fetch already in flight can still render, but its
     * retry checks the lifecycle first.
     */
    override fun onStop() {
        cancelTimer()
        super.onStop()
    }

    /**
     * Arms the next status fetch after the delay configured for this exact status string. A
     * missing general declaration, a missing map or a missing entry gives 0, which stops polling
     * for good.
     */
    private fun startPullingByStatus(status: String?) {
        // For example, if the map holds "2" -> 10, a status "2" response schedules the next fetch
        // with 10 passed as Timer's delay. A status with no entry stops polling.
        val intervalInSeconds = app().generalDeclaration?.trackerOrderStatusInterval?.get(status) ?: 0
        if (intervalInSeconds == 0) {
            cancelTimer()
            return
        }
        // Cancels the previous Timer first, so at most one pending poll exists at a time.
        cancelTimer()
        timer = Timer()
        // Timer.schedule(task, delay) runs the task once. Polling continues only because each
        // successful fetch calls this method again.
        timer?.schedule(object : TimerTask() {
            override fun run() {
                // TimerTask runs on the Timer's own thread, so the fetch and all view updates are
                // posted to the main looper.
                val handler = android.os.Handler(Looper.getMainLooper())
                handler.post {
                    LoggingHelper.entering()
                    getTrackerStatusAndUpdateView(order, onTrackerStatus)
                }
            }
        }, intervalInSeconds.toLong())
    }

    /**
     * Requests the tracker status for the given order. On success, it hands the response to
     * onTrackerStatus when one is given, or otherwise renders and re-arms polling itself; both
     * paths do the same three steps.
     */
    fun getTrackerStatusAndUpdateView(order: Order, onTrackerStatus: TrackerManager.OnTrackerStatus?) {
        val inputParams = HashMap<String, String>()
        inputParams["orderId"] = order.orderIdForServer
        val trackerStatusRequest = GetTrackerStatusServerRequest(inputParams, object :
            OnServerRequestDoneListener<GetTrackerStatusServerRequest, TrackerStatus> {
            override fun onFailure(
                requestName: String,
                baseServerRequest: GetTrackerStatusServerRequest,
                serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse
            ) {
                // A failed fetch retries after STATUS_RETRY_INTERVAL (3000 ms) and keeps retrying
                // while the fragment is started, until one succeeds. This retry uses a Handler, not the timer.
                val handler = android.os.Handler(Looper.getMainLooper())
                handler.postDelayed({
                    if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                        getTrackerStatusAndUpdateView(order, onTrackerStatus)
                    }
                }, STATUS_RETRY_INTERVAL)
            }

            override fun onSuccess(
                requestName: String,
                baseServerRequest: GetTrackerStatusServerRequest,
                baseResponse: TrackerStatus
            ) {
                // onStart and the timer both pass onTrackerStatus, so in the shown call sites the
                // first branch is the one taken.
                if (onTrackerStatus != null) {
                    onTrackerStatus.onSuccess(baseResponse)
                } else {
                    trackerStatusEstimatedDeliveryTime = baseResponse.estimatedDeliveryTime
                    setTrackerStatus(baseResponse.trackerStatus)
                    startPullingByStatus(baseResponse.trackerStatus)
                }
            }
        })
        app().requestManager.addToRequestQueue(trackerStatusRequest)
    }

    /**
     * Stores the estimated time before setTrackerStatus, because the time line is built from that
     * field. It then schedules the next poll according to the new status.
     */
    private val onTrackerStatus: TrackerManager.OnTrackerStatus = object : TrackerManager.OnTrackerStatus {
        override fun onSuccess(trackerStatus: TrackerStatus) {
            trackerStatusEstimatedDeliveryTime = trackerStatus.estimatedDeliveryTime
            setTrackerStatus(trackerStatus.trackerStatus)
            startPullingByStatus(trackerStatus.trackerStatus)
        }
    }

    /**
     * Starts as a fresh Timer, which the first cancelTimer cancels and drops.
     */
    private var timer: Timer? = Timer()

    /**
     * Cancelling also discards all tasks scheduled on that Timer. Setting the field to null makes
     * repeated calls harmless.
     */
    private fun cancelTimer() {
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
    }

    /**
     * Sends each shipping step event at most once per fragment instance, although setTrackerStatus
     * calls this on every poll.
     */
    private fun reportToAnalytics(step: Int) {
        if (!didSendAnalyticsStateList.contains(step)) {
            if (step == TrackerDeliveryAnalyticsStep.STEP_1.step) {
                AnalyticsManager.getInstance().sendEventToAnalytics("step1_shipping_status", null, null, null)
            } else if (step == TrackerDeliveryAnalyticsStep.STEP_2.step) {
                AnalyticsManager.getInstance().sendEventToAnalytics("step2_shipping_status", null, null, null)
            } else if (step == TrackerDeliveryAnalyticsStep.STEP_3.step) {
                AnalyticsManager.getInstance().sendEventToAnalytics("step3_shipping_status", null, null, null)
            } else if (step == TrackerDeliveryAnalyticsStep.STEP_4.step) {
                AnalyticsManager.getInstance().sendEventToAnalytics("step4_shipping_status", null, null, null)
            }
            // Steps outside 1 to 4 are still recorded but send no event.
            didSendAnalyticsStateList += step
        }
    }

    /**
     * Refreshes the header with the order every time the screen comes back, keeping the order
     * number hidden.
     */
    override fun onResume() {
        super.onResume()
        trackerHeader.updateOrder(order)
        trackerHeader.shouldShowOrderNum = false
    }

    /**
     * Instead of popping the fragment, switches the bottom navigation to the main tab and runs the
     * main-tab selection, then always returns true.
     */
    override fun onBackPressed(): Boolean {

        McApplication.getApp().mainActivity?.let {
            it.changeBottomNavigationTab(UnifiedMcActivity.NavigationTabEnum.TAB_MAIN)
        }
        McApplication.getApp().mainActivity?.let {
            it.onMainTabSelected()
        }

        return true
    }

    /**
     * Builds the courier map once per view, and only when the fragment is attached and the
     * delivery map is enabled. It starts courier-location updates, inserts a new MapView into the
     * bottom sheet and centres it on lat/lon.
     */
    private fun initGoogleMapsInBottomSheet() {

        // Called on every status "3" poll; wasInitted makes every call after the first one return
        // at once.
        if (isAdded && context != null && !wasInitted) {
            if (app().generalDeclaration?.shouldShowDeliveryMap!!) {

                // The periodic courier-location request is started before the map exists. Its
                // live-data updates are then ignored until mMap is initialised.
                order.orderIdForServer?.let {
                    app().deliveryOnMapManager.startPeriodicRequest(it)
                }

                // Observers are bound to viewLifecycleOwner, so they stop when this view is
                // destroyed.
                initDeliveryLiveData()

                // A MapView created in code needs its lifecycle calls forwarded by hand. It gets
                // onCreate and onResume here, and onPause and onDestroy in onDestroyView.
                val map = MapView(requireContext())
                mapView = map
                wasInitted = true
                // wasInitted is set before the async map load, so a poll that arrives during
                // loading does not build a second map.
                map.onCreate(null)
                map.onResume()

                bottomSheet.let {
                    // Keeps only the first child of the sheet and replaces everything after it
                    // with the new map. This removes any placeholder in the layout.
                    it.removeViews(1, it.childCount - 1)
                    it.addView(map, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                }
                // The first camera position is lat/lon at zoom 15. Before any courier update,
                // those are the store's coordinates, or 0.0/0.0 if no store was found.
                map.getMapAsync {
                    mMap = it

                    if (mMap != null) {
                        val itemLoacation = LatLng(lat, lon)
                        addCustomMarker(mMap, itemLoacation)
                        mMap.moveCamera(
                            newLatLngZoom(itemLoacation, 15f)
                        )
                    }
                }


                // The sheet starts collapsed, with the same peek, hide and drag settings as in
                // initListeners.
                val behavior = BottomSheetBehavior.from(bottomSheet)
                behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                behavior.peekHeight = 120
                behavior.isHideable = true
                behavior.isDraggable = false
                bottomSheet.setMinimumHeight(65)
            }
        }
    }

    /**
     * The OnMapReadyCallback entry point. It does the same setup as the getMapAsync lambda: it
     * adds a distance marker at lat/lon and moves the camera there at zoom 15.
     */
    override fun onMapReady(map: GoogleMap) {
        mMap = map

        val itemLoacation = LatLng(lat, lon)
        addCustomMarker(mMap, itemLoacation)

        mMap.moveCamera(
            newLatLngZoom(itemLoacation, 15f)
        )
    }

    /**
     * Latitude and longitude arrive on two separate LiveData streams. Each handler stores its
     * value and moves the marker using the other coordinate last stored. Any exception while
     * subscribing is printed and the map gets no live updates.
     */
    fun initDeliveryLiveData() {
        try {
            app().deliveryOnMapManager.updatedLatLiveData.observe(
                viewLifecycleOwner,
                {
                    // A null emission throws inside the observer; only the subscribing calls are
                    // inside the try.
                    lat = it!!
                    updateMapLatCoordinatesFromLiveData(it)
                })

            app().deliveryOnMapManager.updatedLonLiveData.observe(
                viewLifecycleOwner,
                {
                    lon = it!!
                    updateMapLonFromLiveData(it)
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Moves the marker and camera to the new longitude paired with the stored latitude, keeping
     * the user's current zoom instead of resetting to 15. Nothing happens until the map has
     * loaded.
     */
    private fun updateMapLonFromLiveData (updatedLng: Double) {
        if (::mMap.isInitialized) {
            val currentZoom = mMap.cameraPosition.zoom
            deliveryMarker?.position = LatLng(lat, updatedLng)
            updateMarkerDistanceText()
            mMap.moveCamera(newLatLngZoom(LatLng(lat, updatedLng), currentZoom))
        }
    }

    /**
     * The latitude counterpart of updateMapLonFromLiveData. Because the two streams update
     * separately, the marker can briefly show a new latitude with the previous longitude.
     */
    private fun updateMapLatCoordinatesFromLiveData (updatedLat: Double) {
        if (::mMap.isInitialized) {
            val currentZoom = mMap.cameraPosition.zoom
            deliveryMarker?.position = LatLng(updatedLat, lon)
            updateMarkerDistanceText()
            mMap.moveCamera(newLatLngZoom(LatLng(updatedLat, lon), currentZoom))
        }
    }

    /**
     * Redraws the marker's distance label from the current lat/lon to the order's saved address.
     * Without a marker, it does nothing.
     */
    private fun updateMarkerDistanceText() {
        if (deliveryMarker != null) {
            val pointA = Location("Apoint")
            pointA.longitude = lon
            pointA.latitude = lat

            val pointB = Location("Bpoint")
            // A missing saved address falls back to 0.0/0.0, so the distance is then measured to
            // that point.
            pointB.latitude = order.selectedSavedAddress?.lat ?: 0.0
            pointB.longitude = order.selectedSavedAddress?.lon ?: 0.0
            val meters = pointA.distanceTo(pointB)

            // The marker layout is inflated again on every update, because a marker icon is a
            // fixed bitmap that must be rebuilt to change its text.
            val markerView =
                (layoutInflater.inflate(R.layout.delivery_on_map_marker_layout, null))
            markerView.findViewById<InManageTextView>(R.id.markerText).text = getDistanceAsText(
                app() as Context, meters.toDouble()
            )
            val bmp = createBitmapFromView(markerView)
            deliveryMarker?.setIcon(BitmapDescriptorFactory.fromBitmap(bmp))
        }
    }

    /**
     * Creates the courier marker at latLng. Its label shows the straight-line distance from
     * lat/lon to the saved address, rendered from the marker layout into a bitmap icon.
     */
    private fun addCustomMarker(googleMap: GoogleMap, latLng: LatLng) {
        val markerView =
            (layoutInflater.inflate(R.layout.delivery_on_map_marker_layout, null))
        val markerText = markerView.findViewById<InManageTextView>(R.id.markerText)

        val pointA = Location("Apoint")
        pointA.longitude = lon
        pointA.latitude = lat

        val pointB = Location("Bpoint")
        pointB.latitude = order.selectedSavedAddress?.lat ?: 0.0
        pointB.longitude = order.selectedSavedAddress?.lon ?: 0.0

        val meters = pointA.distanceTo(pointB)

        markerText.text = getDistanceAsText(
            app() as Context, meters.toDouble()
        )

        // Must be built after the label text is set, because the bitmap is a snapshot of the view
        // at this point.
        val bmp = createBitmapFromView(markerView)

        val markerOptions = MarkerOptions().position(latLng)
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bmp))

        deliveryMarker = googleMap!!.addMarker(markerOptions)
    }

    /**
     * Renders a view that is not attached to any window into a bitmap at its natural size. It
     * measures with UNSPECIFIED in both directions, lays the view out at that size and then draws
     * it onto a Canvas.
     */
    private fun createBitmapFromView(view: View): Bitmap {
        // The view must be measured and laid out before drawing; otherwise its children have no
        // size or position. A layout that measures to zero width or height makes
        // Bitmap.createBitmap throw.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        val bitmap = Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        view.draw(canvas)
        return bitmap
    }

    /**
     * Forwards low-memory events to the map. If no map was built, accessing the lateinit mapView
     * throws, and the catch swallows it.
     */
    override fun onLowMemory() {
        super.onLowMemory()
        try {
            mapView.onLowMemory()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Turns meters into display text. Values above 999 and below 1,000,000 are shown as whole
     * kilometres, truncated; smaller values as meters; and 1,000,000 or more as the "distance
     * unknown" text. For example, 2,500 gives "2" km, 850 gives "850" meters, and 1,500,000 gives
     * the unknown text.
     */
    private fun getDistanceAsText(context: Context, distance: Double): String {
        // Values from 999 to 999.999 fall through to the meters branch.
        return if (distance > 999 && distance < 1000000) { // shown in km
            NumberUtils.getWithCommas((distance / 1000).toInt().toString()) + " " + app().appManager.translations.getTranslation(
                "mobile_branch_km"
            )
        } else if (distance < 1000000) { // shown in meters
            NumberUtils.getWithCommas(distance.toInt().toString()) + " " + app().appManager.translations.getTranslation(
                "mobile_branch_meter"
            )
        } else {
            app().appManager.translations.getTranslation("distance_not_know")
        }
    }

    /**
     * Calls updateViewStates(true, false) only when the current activity is a UnifiedMcActivity;
     * the safe cast skips any other activity.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (app().currentActivity as? UnifiedMcActivity)?.updateViewStates(true, false)
    }

    companion object {
        const val STATUS_RETRY_INTERVAL: Long = 3000
    }
}
