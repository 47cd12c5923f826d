/*
 * Shows an order's progress through three steps. It polls the order status with a repeating
 * Handler runnable and restyles the step icons, labels, title and animation after each successful
 * reply. initLiveData starts polling and subscribes to the game-invite and chosen-table LiveData,
 * while initViews and initTexts bind the views and the translated texts. onPause and onResume stop
 * and restart polling through the isTracking flag. The serve-to-car and serve-to-table buttons
 * shake until used, and a per-order flag map in the order manager decides whether the large game
 * animation still has to play. Per-instance flags make analytics steps, birthday registration and
 * the ongoing-order decrement run once each.
 */
package il.co.calrivia.mcdonalds.fragments

import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.lifecycle.Observer
import com.airbnb.lottie.LottieAnimationView
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.activities.UnifiedMcActivity
import il.co.calrivia.mcdonalds.analytics.AnalyticsManager
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.custom_views.McHeader
import il.co.calrivia.mcdonalds.custom_views.TrackerHeaderView
import il.co.calrivia.mcdonalds.data.Order
import il.co.calrivia.mcdonalds.managers.CarManager
import il.co.calrivia.mcdonalds.server_request_data.GetMcCoinsOrderDetailsRequestData
import il.co.calrivia.mcdonalds.server_requests.GetMcCoinsOrderDetailsRequest
import il.co.calrivia.mcdonalds.server_requests.GetOrderStatusServerRequest
import il.co.calrivia.mcdonalds.server_responses.GetMcCoinsOrderDetailsResponse
import il.co.calrivia.mcdonalds.server_responses.OrderStatusResponse
import il.co.calrivia.mcdonalds.server_responses.ServeToCarResponse
import il.co.calrivia.mcdonalds.utils.AnimationUtils
import il.co.calrivia.mcdonalds.utils.SharedPreferencesHandler
import il.co.calrivia.mcdonalds.utils.TextUtils
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.utils.Translations
import il.co.calrivia.utils.images_fetcher.ImageUtils
import il.co.calrivia.widgets.InManageTextView

/**
 * The order is a mutable property; every server request, map lookup and translation replacement
 * here is keyed on order.orderIdForServer.
 */
class TrackerRestaurantFragment(var order: Order): McBaseFragment() {

    /**
     * No-argument constructor, which Android uses when it re-creates a fragment; the fragment then
     * tracks an empty Order.
     */
    constructor() : this(Order())

    lateinit var tvTitle: InManageTextView
    private lateinit var tvSubTitle: InManageTextView

    private lateinit var ivStatusMake: ImageView
    private lateinit var ivStatusReady: ImageView
    private lateinit var ivStatusTaken: ImageView
    private var animationTracker: ImageView? = null
    /**
     * Large game animation; it is visible only while this order's entry in
     * shouldShowBigWheelGameHashMap is true.
     */
    var animationTrackerLottie: LottieAnimationView? = null
    var rlMccoinsGame: RelativeLayout? = null
    var tvMcCoinsGameText: InManageTextView? = null
    var lavSmallWheel: LottieAnimationView? = null
    var ivWheelArrow: ImageView? = null

    private lateinit var tvStatusMake: InManageTextView
    private lateinit var tvStatusReady: InManageTextView
    private lateinit var tvStatusTaken: InManageTextView

    private lateinit var ivBarTaken: ImageView
    private lateinit var ivBarReady: ImageView

    private lateinit var btnServeToCar: RelativeLayout
    private lateinit var btnServeToTable: RelativeLayout

    private lateinit var tvServeToCar: InManageTextView
    private lateinit var tvServeToTable: InManageTextView

    private lateinit var llTableNum: LinearLayout
    private lateinit var llMCoins: LinearLayout

    private lateinit var tvChosenTableNum: InManageTextView
    private lateinit var tvChosenTableTitle: InManageTextView
    private lateinit var btnEditChosenTable: ImageView

    private lateinit var trackerHeader: TrackerHeaderView

    private lateinit var tvTitleMCoins: InManageTextView
    private lateinit var tvMCoinsAmount: InManageTextView
    var tvWatchMcCoinsInfo: InManageTextView? = null

    /**
     * Order numbers of the analytics steps already sent; each += replaces the list with a new one
     * that holds the added number.
     */
    private var didSendAnalyticsStateList: List<Int> = ArrayList()

    /**
     * Guards startTracking and stopTracking so the runnable is queued at most once and removed
     * only when it was queued.
     */
    private var isTracking = false
    private var statusUpdateHandler: Handler? = null
    /**
     * Assigned in initLiveData; it re-posts itself after each sample, so polling continues until
     * stopTracking removes it.
     */
    private lateinit var statusUpdateRunnable: Runnable

    /**
     * Read by the shake loop and by the title logic in setTrackerStatus, so one tap both stops the
     * shaking and keeps the car title.
     */
    private var btnServeToCarClicked = false
    private var btnServeToTableClicked = false

    var didCallBirthdayRegistration = false

    private var didDecreaseOngoingOrders = false

    var onServeToCarRequest: CarManager.OnServeCarResponse? = null

    // mccoins
    private var showGameBtn = false
    /**
     * Read from the order on every access, so it reflects the status last written by
     * sampleOrderStatusAndUpdateViews.
     */
    private val orderStatus: String
        get() = order.orderStatus

    override fun initLiveData() {
        super.initLiveData()
        // One request goes out at once; startTracking then posts the runnable without delay, so a
        // second request follows right after.
        sampleOrderStatusAndUpdateViews()
        // start tracking order status
        statusUpdateHandler = Handler()
        statusUpdateRunnable = object : Runnable {
            override fun run() {
                sampleOrderStatusAndUpdateViews()
                // The delay comes from the general declaration and falls back to 0 ms when it is
                // missing; for example, a value of 5000 gives a new sample every 5 seconds.
                statusUpdateHandler?.postDelayed(this, app().generalDeclaration?.samplingGetUserLastOrdersInMili ?: 0L)
            }
        }
        startTracking()

        // showGameBtn becomes true only when the invite value is true and the game stored for this
        // order reports isGameValid() as true; a missing game counts as false.
        app().mcCoinsGameFlowManager.shouldShowMcCoinsInvite.observe(this,
            Observer { show ->
                showGameBtn = show && app().mcCoinsGameFlowManager.gamesMap[order.orderIdForServer]?.isGameValid() == true
                if(showGameBtn) {
                    //Make sure the shoulshowMccoinsBigWheelGame contains the order
                    if(!app().orderManager.shouldShowBigWheelGameHashMap.containsKey(order.orderIdForServer)){
                        app().orderManager.shouldShowBigWheelGameHashMap[order.orderIdForServer] = true
                    }
                    updateMcCoinsGameView()
                }
        })

        order.chosenTableNumber.observe(this, Observer{
            updateTableSelectedView(it)
        })
    }

    /**
     * There are two paths. If the order's flag is true, the large Lottie animation is shown and
     * tapped to start the game, then replaced by the small wheel after a delay. Otherwise the
     * small-wheel state is shown at once.
     */
    private fun updateMcCoinsGameView() {
            if(app().orderManager.shouldShowBigWheelGameHashMap[order.orderIdForServer] == true) {
                animationTrackerLottie?.visibility = View.VISIBLE
                rlMccoinsGame?.visibility = View.VISIBLE
                animationTracker?.visibility = View.INVISIBLE
                animationTrackerLottie?.setOnClickListener {
                    app().mcCoinsGameFlowManager.startGame(order.orderIdForServer)
                }
                // The delay is mccoinsGameShowInTrackerTime in seconds times 1000; for example, 3
                // gives 3000 ms. After it, the flag is set to false so the large animation does
                // not return for this order.
                Handler().postDelayed(Runnable {
                    rlMccoinsGame?.visibility = View.VISIBLE
                    animationTracker?.visibility = View.VISIBLE
                    animationTrackerLottie?.visibility = View.GONE
                    lavSmallWheel?.visibility = View.VISIBLE
                    ivWheelArrow?.visibility = View.GONE
                    app().orderManager.shouldShowBigWheelGameHashMap[order.orderIdForServer] = false
                    rlMccoinsGame?.setOnClickListener {
                        app().mcCoinsGameFlowManager.startGame(order.orderIdForServer)
                    }
                }, (app().generalDeclaration?.mccoinsGameShowInTrackerTime!! * 1000).toLong())
            } else {
                // Same end state as the delayed block, applied at once, with the game container as
                // the tap target.
                rlMccoinsGame?.visibility = View.VISIBLE
                animationTracker?.visibility = View.VISIBLE
                animationTrackerLottie?.visibility = View.GONE
                lavSmallWheel?.visibility = View.VISIBLE
                ivWheelArrow?.visibility = View.GONE
                rlMccoinsGame?.setOnClickListener {
                    app().mcCoinsGameFlowManager.startGame(order.orderIdForServer)
                }
            }
    }

    override fun onDestroyView() {
        // Marking the order false here means a re-created view skips the large animation and goes
        // straight to the small wheel.
        app().orderManager.shouldShowBigWheelGameHashMap.put(order.orderIdForServer, false)
        super.onDestroyView()
    }

    /**
     * The back icon clears the current activity's whole fragment back stack and selects the main
     * tab, rather than popping one fragment.
     */
    override fun initHeader() {
        header?.initialize(McHeader.HeaderStyle.STANDARD, McHeader.IconActionType.BACK, McHeader.CenterActionType.ORDER_TRACKER,
                null, null, null, object: McHeader.OnActionListener{
            override fun onActionIconClicked(iconActionType: McHeader.IconActionType) {
                app().currentActivity?.clearAllFragmentsBackStack()
                app().mainActivity?.onMainTabSelected()
            }
        }, null, null)
    }

    private fun startTracking() {
        if (!isTracking) {
            isTracking = true
            statusUpdateHandler?.post(statusUpdateRunnable)
        }
    }

    private fun stopTracking() {
        if (isTracking) {
            isTracking = false
            statusUpdateHandler?.removeCallbacks(statusUpdateRunnable)
        }
    }

    /**
     * On success the new status is written into the order and the whole tracker is redrawn. On
     * failure nothing changes and the views keep the last status until a later tick succeeds.
     */
    fun sampleOrderStatusAndUpdateViews() {
        app().orderStatusManager.sendGetOrderStatusRequest(order.orderIdForServer,
                object : OnServerRequestDoneListener<GetOrderStatusServerRequest, OrderStatusResponse> {
            override fun onSuccess(requestName: String, baseServerRequest: GetOrderStatusServerRequest, baseResponse: OrderStatusResponse) {
                order.orderStatus = baseResponse.orderStatus
                setTrackerStatus()
            }

            override fun onFailure(requestName: String, baseServerRequest: GetOrderStatusServerRequest, serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse) {
            }
        })
    }

    /**
     * Reads the "show_game_btn" argument, which counts only if the order's game is valid; the
     * invite observer later overwrites showGameBtn.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        arguments?.let {
            showGameBtn = it.getBoolean("show_game_btn") &&
                    app().mcCoinsGameFlowManager.gamesMap[order.orderIdForServer]?.isGameValid() == true
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun initListeners() {
        // Hides the button at once and cancels its animations. The flag set here keeps the shake
        // loop from restarting and keeps the car title in later status redraws.
        btnServeToCar.setOnClickListener{ it ->
            btnServeToCar.clearAnimation()
            btnServeToCar.animate().cancel()
            btnServeToCar.visibility = View.GONE
            btnServeToCarClicked = true
            tvTitle.text = app().appManager?.translations?.getTranslation("mobile_tracker_ready_serve_to_car_main_title_status")
            app().carManager?.sendServeToCarRequest(order.orderIdForServer, object : CarManager.OnServeCarResponse {
                override fun onServeCarResponse(serveToCarResponse: ServeToCarResponse?) {
                    // A non-null reply calls updateView(true), which keeps the button hidden and
                    // the title shown. A null reply calls updateView(false), which shows the
                    // button again and hides the title.
                    updateView(serveToCarResponse != null)
                }
            })
        }

        // Sends an analytics event, then opens the table-number dialog. Changes to
        // order.chosenTableNumber redraw the table views through the observer in initLiveData.
        btnServeToTable.setOnClickListener{
            AnalyticsManager.getInstance().sendEventToAnalytics("tableNumclick", null, null, null)
            app().orderManager?.showInsertTableNumDialog(order)
        }

        btnEditChosenTable.setOnClickListener{
            app().orderManager?.showInsertTableNumDialog(order)
        }

        // Queues a details request for this order; the reply goes to a
        // TrackerRestaurantMcCoinsOrderDetailsListener that holds this fragment.
        tvWatchMcCoinsInfo?.setOnClickListener {
            val getMcCoinsOrderDetailsRequest = GetMcCoinsOrderDetailsRequest(GetMcCoinsOrderDetailsRequestData(order.orderIdForServer),
                    TrackerRestaurantMcCoinsOrderDetailsListener(this))
            app().requestManager.addToRequestQueue(getMcCoinsOrderDetailsRequest)
        }
    }

    override fun getContentResource(): Int {
        return R.layout.fragment_tracker_restaurant
    }

    /**
     * Returns without binding anything when the view is null, which leaves every lateinit view
     * unset.
     */
    override fun initViews(view: View?) {
        view ?: return

        // init views
        trackerHeader = view.findViewById(R.id.header)
        trackerHeader.updateOrder(order)
        tvTitle = view.findViewById(R.id.tvTitle)
        tvSubTitle = view.findViewById(R.id.tvSubTitle)

        ivStatusMake = view.findViewById(R.id.ivStatusMake)
        ivStatusReady = view.findViewById(R.id.ivStatusReady)
        ivStatusTaken = view.findViewById(R.id.ivStatusTaken)
        animationTracker = view.findViewById(R.id.animationTracker)

        tvStatusMake = view.findViewById(R.id.tvStatusMake)
        tvStatusReady = view.findViewById(R.id.tvStatusReady)
        tvStatusTaken = view.findViewById(R.id.tvStatusTaken)

        ivBarTaken = view.findViewById(R.id.ivBarTaken)
        ivBarReady = view.findViewById(R.id.ivBarReady)

        btnServeToCar = view.findViewById(R.id.btnServeToCar)
        btnServeToTable = view.findViewById(R.id.btnServeToTable)

        tvServeToCar = view.findViewById(R.id.tvServeToCar)
        tvServeToTable = view.findViewById(R.id.tvServeToTable)

        llTableNum = view.findViewById(R.id.llTableNum)
        llMCoins = view.findViewById(R.id.llMCoins)

        tvChosenTableNum = view.findViewById(R.id.tvChosenTableNum)
        tvChosenTableTitle = view.findViewById(R.id.tvChosenTableTitle)
        btnEditChosenTable = view.findViewById(R.id.btnEditChosenTable)

        tvTitleMCoins = view.findViewById(R.id.tvTitleMCoinsOrderStatus)
        tvMCoinsAmount = view.findViewById(R.id.tvMCoinsAmount)
        tvWatchMcCoinsInfo = view.findViewById(R.id.tvWatchMcCoinsInfo)

        llMCoins.visibility = if (!order.shouldShowMcCoins()) View.INVISIBLE else View.VISIBLE
        // INVISIBLE rather than GONE keeps the coins block's space in the layout, so nearby views
        // do not shift between orders.
        if(order.shouldShowMcCoins()) {
            llMCoins.visibility = View.VISIBLE
            tvTitleMCoins.visibility = View.VISIBLE
            tvMCoinsAmount.visibility = View.VISIBLE
            tvWatchMcCoinsInfo?.visibility = View.VISIBLE
        } else {
            llMCoins.visibility = View.INVISIBLE
            tvTitleMCoins.visibility = View.INVISIBLE
            tvMCoinsAmount.visibility = View.INVISIBLE
            tvWatchMcCoinsInfo?.visibility = View.INVISIBLE
        }

        // Only serve-to-car orders start the car button's shake; its visibility is set later in
        // setTrackerStatus.
        if (order.isServeToCar()) {
            showButtonAnimation(btnServeToCar) { isServeToCarActivate() }
        }
        // The table button shakes until a table is chosen and is removed from the layout for
        // orders that cannot be served to a table.
        if (order.isServeToTable) {
            showButtonAnimation(btnServeToTable) { isServeToTableActivate() }
        } else {
            btnServeToTable.visibility = View.GONE
        }

        // mccoins
        animationTrackerLottie = view.findViewById(R.id.animationTrackerLottie)
        // The game views are nullable and bound last, so all game code reaches them through ?.
        // calls.
        rlMccoinsGame = view.findViewById(R.id.rlMccoinsGame)
        tvMcCoinsGameText = view.findViewById(R.id.tvMcCoinsGameText)
        lavSmallWheel = view.findViewById(R.id.lavSmallWheel)
        ivWheelArrow = view.findViewById(R.id.ivWheelArrow)
    }

    /**
     * Does nothing when no translations are given, which leaves the texts as they were in the
     * layout.
     */
    override fun initTexts(translations: Translations?) {
        translations ?: return

        tvChosenTableTitle.text = translations.getTranslation("mobile_tracker_status_your_table_number")

        // Each step label has the server order id put into its translation.
        tvStatusMake.text = translations.getTranslationWithReplacement("mobile_tracker_status_make",
                order.orderIdForServer)
        tvStatusReady.text = translations.getTranslationWithReplacement("mobile_tracker_status_ready",
                order.orderIdForServer)
        tvStatusTaken.text = translations.getTranslationWithReplacement("mobile_tracker_status_taken",
                order.orderIdForServer)

        // Shows an empty string when no table number has been chosen.
        tvChosenTableNum.text = order.chosenTableNumber.value ?: ""

        tvTitleMCoins.text = app().appManager.translations.getTranslationWithReplacement("mobile_tracker_mcoins_info", "")
        // The accumulated amount comes first, then a space, then the translated suffix; for
        // example, "12" gives "12 " followed by the translated text.
        tvMCoinsAmount.text = order.mcCoinsAccumulationAmount + " " + app().appManager.translations.getTranslation("tracker-accumulated-mccoins-amount")

        tvServeToTable.text = translations.getTranslation("mobile_tracker_btn_serve_to_table")
        tvServeToCar.text = translations.getTranslation("mobile_tracker_btn_serve_to_car")

        // Braces in this translation mark the part that gets the red gradient.
        setMcMoneyGradient(translations.getTranslation("mobile_wheel_of_fortune_button_description"))
        tvWatchMcCoinsInfo?.text = TextUtils().getColorfulText(translations.getTranslation("mobile_tracker_show_details_mccoins_btn_title"), true)

        // Repeats the table-button rule from initViews, so redrawing the texts keeps the button's
        // visibility consistent.
        btnServeToTable.visibility = if(!order.isServeToTable) View.GONE else View.VISIBLE

    }

    /**
     * Splits the text at the first "{" and the first "}". For example, "Spin {the wheel} now"
     * gives prefixIndex 5 and sufixIndex 15, so "Spin " and " now" stay plain and "the wheel" gets
     * the gradient, with the braces dropped. If either brace is missing or they are in the wrong
     * order, the text is shown unchanged, braces included.
     */
    fun setMcMoneyGradient(text: String) {
        val prefixIndex: Int = text.indexOf("{")
        val sufixIndex: Int = text.indexOf("}")

        if(prefixIndex != -1 && sufixIndex != -1 && prefixIndex < sufixIndex) {
            val start: String = text.substring(0, prefixIndex)
            val middle: String = text.substring(prefixIndex + 1, sufixIndex)
            val end: String = text.substring(sufixIndex + 1)

            val middleAfterChange: Spannable = TextUtils().getRedGradientText(middle, false)

            val cs = SpannableStringBuilder()
            cs.append(start)
            cs.append(middleAfterChange)
            cs.append(end)

            tvMcCoinsGameText?.text = cs
        } else {
            tvMcCoinsGameText?.text = text
        }
    }

    /**
     * Passed to showButtonAnimation as its stop condition; becomes true on the first tap of the
     * car button.
     */
    private fun isServeToCarActivate() : Boolean {
        return btnServeToCarClicked
    }

    /**
     * The table button's shake stops once the order has a chosen table.
     */
    private fun isServeToTableActivate() : Boolean {
        return order.isTableChosen()
    }

    /**
     * Each time a shake run ends, the listener checks isButtonClicked and restarts the same
     * animation while it is false, so the button shakes until it is used.
     */
    private fun showButtonAnimation(button: View, isButtonClicked : () -> Boolean) {
        val shakeAnimation = AnimationUtils.getShakeAnimation(app(), button)
        shakeAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                // keep shaking until the button was used
                if (!isButtonClicked()) {
                    button.startAnimation(animation)
                }
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        })
        // A button that is already used never starts shaking.
        if (!isButtonClicked()) {
            button.startAnimation(shakeAnimation)
        }
    }

    /**
     * Restyles the tracker for statuses "3", "5" and "6". Any other value changes nothing here and
     * matches no case in animateTrackerStatus either.
     */
    private fun setTrackerStatus() {
        when(orderStatus) {
            "3" -> {
                // Status "3" highlights the first step in green and bold and greys out the other
                // two.
                ivStatusMake.setImageResource(R.drawable.ic_make_on)
                ivStatusReady.setImageResource(R.drawable.ic_ready_grey)
                ivStatusTaken.setImageResource(R.drawable.ic_taken_grey)
                tvStatusMake.setTextColor(app().getColor(R.color.green_text))
                tvStatusReady.setTextColor(app().getColor(R.color.semi_black))
                tvStatusTaken.setTextColor(app().getColor(R.color.semi_black))
                tvStatusMake.setTypeface(tvStatusMake.typeface, Typeface.BOLD)
                tvStatusReady.setTypeface(tvStatusReady.typeface, Typeface.NORMAL)
                tvStatusTaken.setTypeface(tvStatusTaken.typeface, Typeface.NORMAL)

                // disable button serve to car
                btnServeToCar.visibility = if (order.isServeToCar() && order.carArrivalTs <= 0) View.VISIBLE else View.GONE
                // The table button is managed only for orders that are none of delivery, takeaway,
                // serve-to-car, drive pickup or future-delivery pickup.
                if (!order.isDelivery() && !order.isTakeAway && !order.isServeToCar() &&
                        !order.isPickupFromMcDrive() && !order.isPickupChannelIsFutureDelivery()) {
                    btnServeToTable.visibility = if (!order.isTableChosen() && order.isServeToTable) View.VISIBLE else View.GONE
                }

                llTableNum.visibility = if (order.isTableChosen()) View.VISIBLE else View.GONE

                // update main title if needed
                if (!order.isServeToTable && !order.isTableChosen()) {
                    // The car title is used when the car button is not showing or has been tapped,
                    // for example after the car's arrival time has been set.
                    if (order.isServeToCar() && (btnServeToCar.visibility == View.INVISIBLE ||
                            btnServeToCar.visibility == View.GONE || btnServeToCarClicked)) {
                        tvTitle.text = app().appManager?.translations?.getTranslation("mobile_tracker_ready_serve_to_car_main_title_status")
                    } else {
                        tvTitle.text = app().appManager?.translations?.getTranslation("mobile_tracker_make_main_title_status")
                    }
                }
                else {
                    tvTitle.text = app().appManager?.translations?.getTranslation("mobile_tracker_make_main_title_status")
                }

                // Sends step 1 at most once per fragment instance, however often this status is
                // polled.
                reportToAnalytics(TrackerRestaurantAnalyticsStep.STEP_1)

                // show registration dialog after 1st order status Make was arrived
                // (if we get to any other status due polling[update] we won't show again anyway)
                if (!didCallBirthdayRegistration) {
                    app().trackerManager?.showBirthdayRegistration(order)
                    didCallBirthdayRegistration = true
                }
            }
            "5" -> {
                // Status "5" highlights the second step and marks the first step with its yellow
                // icon.
                ivStatusMake.setImageResource(R.drawable.ic_make_yellow)
                ivStatusReady.setImageResource(R.drawable.ic_ready_on)
                ivStatusTaken.setImageResource(R.drawable.ic_taken_grey)
                tvStatusMake.setTextColor(app().getColor(R.color.semi_black))
                tvStatusReady.setTextColor(app().getColor(R.color.green_text))
                tvStatusTaken.setTextColor(app().getColor(R.color.semi_black))
                tvStatusReady.setTypeface(tvStatusReady.typeface, Typeface.BOLD)
                tvStatusMake.setTypeface(tvStatusMake.typeface, Typeface.NORMAL)
                tvStatusTaken.setTypeface(tvStatusTaken.typeface, Typeface.NORMAL)

                // disable button serve to table
                btnServeToTable.visibility = View.GONE

                // The table can no longer be edited once this status is reached.
                btnEditChosenTable.visibility = View.GONE

                // disable button serve to car
                btnServeToCar.visibility = if (order.isServeToCar() && order.carArrivalTs <= 0) View.VISIBLE else View.GONE

                // The table number stays visible only for serve-to-table orders that have a chosen
                // table.
                llTableNum.visibility = if (order.isServeToTable && order.isTableChosen()) View.VISIBLE else View.GONE

                if (order.isTableChosen()) {
                    // "[X]" is replaced by a space and the table number currently shown is
                    // appended, so the number always ends up at the end of the title.
                    tvTitle.text = app().appManager.translations.getTranslation("mobile_tracker_ready_serve_to_table_main_title_status").replace("[X]", " ") + tvChosenTableNum.text
                }
                else if (order.isServeToCar()) {
                    // The opposite of the visibility test in status "3": the plain ready title
                    // appears only while the car button is showing and has not been tapped.
                    if (btnServeToCar.visibility != View.INVISIBLE && btnServeToCar.visibility != View.GONE && !btnServeToCarClicked) {
                        tvTitle.text = app().appManager?.translations?.getTranslation("mobile_tracker_ready_main_title_status")
                    } else {
                        tvTitle.text = app().appManager?.translations?.getTranslation("mobile_tracker_ready_serve_to_car_main_title_status")
                    }
                } else if(order.isPickupFromMcDrive()) {
                    tvTitle.text = app().appManager?.translations?.getTranslation("mobile_tracker_ready_drive_main_title_status")
                } else if (order.selectedPackingType == Order.PACKING_ID_TAKEAWAY) {
                    // If none of the cases match, including a packing type other than these two
                    // values, the title keeps its previous text.
                    tvTitle.text = app().appManager?.translations?.getTranslation("mobile_tracker_ready_main_title_status")
                } else if (order.selectedPackingType == 1) {
                    tvTitle.text = app().appManager?.translations?.getTranslation("mobile_tracker_ready_self_serve_title")
                }

                reportToAnalytics(TrackerRestaurantAnalyticsStep.STEP_2)
            }
            "6" -> {
                // Status "6" highlights the last step and shows the first two steps with their
                // yellow icons.
                ivStatusMake.setImageResource(R.drawable.ic_make_yellow)
                ivStatusReady.setImageResource(R.drawable.ic_ready_yellow)
                ivStatusTaken.setImageResource(R.drawable.ic_taken_on)
                tvStatusMake.setTextColor(app().getColor(R.color.semi_black))
                tvStatusReady.setTextColor(app().getColor(R.color.semi_black))
                tvStatusTaken.setTextColor(app().getColor(R.color.green_text))
                tvStatusTaken.setTypeface(tvStatusTaken.typeface, Typeface.BOLD)
                tvStatusMake.setTypeface(tvStatusMake.typeface, Typeface.NORMAL)
                tvStatusReady.setTypeface(tvStatusReady.typeface, Typeface.NORMAL)

                // turn off all the buttons
                btnServeToTable.visibility = View.GONE
                btnServeToCar.visibility = View.GONE
                // Forces the title to show, since updateView(false) may have hidden it earlier.
                tvTitle.visibility = View.VISIBLE
                llTableNum.visibility = View.GONE

                tvTitle.text = app().appManager.translations.getTranslation("mobile_tracker_restaurant_ready_main_title_status")

                // the order is done, so it no longer counts as ongoing
                val sharedPreferencesHandler = SharedPreferencesHandler(app())
                // This lowers the stored ongoing-orders count kept in shared preferences, once per
                // fragment instance.
                if (!didDecreaseOngoingOrders) {
                    sharedPreferencesHandler.decreaseOngoingOrdersFromDisk()
                    didDecreaseOngoingOrders = true
                }

                // Sends step 3 once; a status sampled again does not send it again.
                reportToAnalytics(TrackerRestaurantAnalyticsStep.STEP_3)
            }

        }

        // animate tracker status
        animateTrackerStatus()
    }

    /**
     * The parameter hides the field of the same name, so the field stays true after a tap. true
     * hides the car button and shows the title; false shows the button and hides the title.
     */
    fun updateView(btnServeToCarClicked: Boolean) {
        btnServeToCar.visibility = View.GONE?.takeIf { btnServeToCarClicked } ?: View.VISIBLE
        tvTitle.visibility = View.VISIBLE?.takeIf { btnServeToCarClicked } ?: View.GONE
    }

    private fun updateTableSelectedView(tableNum : String?) {
        // table views only apply to orders that can be served to a table
        if (!order.isDelivery() && !order.isTakeAway && !order.isServeToCar() &&
                !order.isPickupFromMcDrive() && !order.isPickupChannelIsFutureDelivery()) {
            btnServeToTable.visibility = if (!order.isTableChosen() && order.isServeToTable) View.VISIBLE else View.GONE

            llTableNum.visibility = if (!order.isTableChosen()) View.GONE else View.VISIBLE
            // A null table number clears the text.
            tvChosenTableNum.text = tableNum ?: ""
        }
    }

    /**
     * Picks the frame animation for the current status. For status "5" the checks run in order, so
     * a chosen table wins over serve-to-car, drive pickup and takeaway.
     */
    private fun animateTrackerStatus() {
        when(orderStatus) {
            "3" -> {
                animationTracker?.let {
                    ImageUtils.animate(app(), R.drawable.big_mac_1_3, it)
                }
            }
            "5" -> {
                if (order.isTableChosen()) {
                    animationTracker?.let {
                        ImageUtils.animate(app(), R.drawable.serve_to_table_2_3, it)
                    }
                }
                else if (order.isServeToCar()) {
                    animationTracker?.let {
                        ImageUtils.animate(app(), R.drawable.car_serve_2_3, it)
                    }
                }
                else if(order.isPickupFromMcDrive()) {
                    animationTracker?.let {
                        ImageUtils.animate(app(), R.drawable.mcdrive_2_3, it)
                    }
                }
                else if(order.isTakeAway) {
                    animationTracker?.let {
                        ImageUtils.animate(app(), R.drawable.takeout_bag_2_3, it)
                    }
                }
                else {
                    animationTracker?.let {
                        ImageUtils.animate(app(), R.drawable.ready_2_3, it)
                    }
                }
            }
            "6" -> {
                animationTracker?.let {
                    ImageUtils.animate(app(), R.drawable.bonappetit_3_3, it)
                }
            }

        }
    }

    /**
     * Polling stops whenever the fragment is paused and resumes in onResume.
     */
    override fun onPause() {
        super.onPause()
        stopTracking()
    }

    override fun onResume() {
        super.onResume()

        // Refreshes the header with the order each time the fragment is resumed, so it shows the
        // order's latest state.
        trackerHeader.updateOrder(order)
        AnalyticsManager.getInstance().sendEventToAnalytics("content_view", null, null, null)

        // Server-side status refreshing starts only when the declaration flag is true and the
        // order has a status URL.
        if (app().generalDeclaration?.shouldRefreshOrderStatusPages == true) {
            order.orderStatusUrl?.let {
                app().orderStatusManager.startRefreshingOrderStatus(order.orderIdForServer, it)
            }
        }

        startTracking()
    }

    /**
     * orderNum is the key that reportToAnalytics uses to skip steps already sent;
     * analyticsEventName is the event it sends.
     */
    enum class TrackerRestaurantAnalyticsStep(val orderNum: Int, val analyticsEventName: String) {
        STEP_1(1, "takeaway_status_step1"),
        STEP_2(2, "takeaway_status_step2"),
        STEP_3(3, "takeaway_status_step3")
    }

    /**
     * Each step is reported once per fragment instance; a new instance starts with an empty list
     * and may report the steps again.
     */
    private fun reportToAnalytics(step: TrackerRestaurantAnalyticsStep) {

        // if already send, don't send again
        if (didSendAnalyticsStateList.contains(step.orderNum)) {
            return
        }

        // report to analytics
        AnalyticsManager.getInstance().sendEventToAnalytics(step.analyticsEventName, null, null, null)

        // save that we sent this step to analytics
        didSendAnalyticsStateList += step.orderNum
    }

    /**
     * Updates the current activity's view states only when it is a UnifiedMcActivity; any other
     * activity is left alone.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val unifiedMcActivity = app().currentActivity as? UnifiedMcActivity
        unifiedMcActivity?.let {
            it.updateViewStates(true,false)
        }
    }

    /**
     * Back switches the main activity to its main tab and returns true without popping this
     * fragment.
     */
    override fun onBackPressed(): Boolean {
        McApplication.app.mainActivity?.changeBottomNavigationTab(UnifiedMcActivity.NavigationTabEnum.TAB_MAIN)
        McApplication.app.mainActivity?.onMainTabSelected()
        return true
    }
}
