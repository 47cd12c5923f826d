/*
 * Builds a configurable top bar from one inflated layout: a logo, an optional side icon, a title,
 * a menu title, a subtitle, a center order-tracker button and a McCoins banner. Callers configure
 * it through initialize, which sets style, icon, texts and center action; each property setter
 * re-applies its part of the view. While the center action is ORDER_TRACKER, two LiveData
 * observers on the order manager keep the button's text, icon and visibility current. Clicks go to
 * an OnActionListener whose default methods already navigate through the application's managers.
 * The center button and McCoins banner share one slot, and the banner is hidden whenever the
 * button shows.
 */
package il.co.calrivia.mcdonalds.custom_views

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.text.Spannable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import il.co.calrivia.base.PushFragmentOption
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.activities.UnifiedMcActivity
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.Car
import il.co.calrivia.mcdonalds.data.Order
import il.co.calrivia.mcdonalds.fragments.ChooseCarFragment
import il.co.calrivia.widgets.InManageTextView
import java.util.LinkedHashMap

class McHeader @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * The activity the header is in, so the tracker observers follow its lifecycle. Setting the
     * same owner again is ignored, so the observers are not registered twice. A new owner
     * re-registers the tracker observers and the background color observer.
     */
    private var lifecycleOwner: LifecycleOwner? = context as? LifecycleOwner
        set(value) {
            if (value != field) {
                field = value
                initTrackerObservers()
                initBackgroundObserver()
            }
        }
    /**
     * Starts as an object that only has the interface's default methods, so the side icon, logo
     * and tracker button still navigate when no listener is passed.
     */
    private var onActionListener : OnActionListener? = object : OnActionListener {}
    private var ivLogo: ImageView? = null
    private var rlTextsWrapper: RelativeLayout? = null
    var tvTitle: InManageTextView? = null
    private var tvMenuTitle: InManageTextView? = null
    private var tvSubTitle: InManageTextView? = null
    private var ivActionIcon: ImageView? = null
    private var rlNoMcCoins: RelativeLayout? = null
    private var tvNoMcCoinsButton: InManageTextView? = null
    private var btnCenterAction: InManageTextView? = null
    /**
     * Assigning re-runs initializeIconActionByState, which swaps the drawable and shows or hides
     * the icon.
     */
    private var iconActionType: IconActionType = IconActionType.GONE
        set(value) {
            field = value
            initializeIconActionByState()
        }
    private var centerButtonActionType: CenterActionType = CenterActionType.GONE
        set(value) {
            field = value
            initializeCenterActionButtonByState()
        }
    /**
     * Assigning re-runs the style setup, which also shows the whole header for HOME and STANDARD
     * and hides it for GONE.
     */
    private var headerStyle: HeaderStyle = HeaderStyle.GONE
        set(value) {
            field = value
            initializeHeaderByState()
        }
    /**
     * A null, empty or whitespace-only value hides the title view, so "  " leaves the title gone
     * rather than showing a blank line.
     */
    private var title: Spannable? = null
        set(value) {
            field = value
            tvTitle?.let {
                it.text = field
                it.visibility =
                    if (field == null || field?.isBlank() == true) View.GONE else View.VISIBLE
            }
        }
    private var menuTitle: Spannable? = null
        set(value) {
            field = value
            tvMenuTitle?.let {
                it.text = field
                it.visibility =
                    if (field == null || field?.isBlank() == true) View.GONE else View.VISIBLE
            }
        }
    private var mcCoinsClickListener : OnClickListener? = null

    /**
     * Lazy, so the same Observer instance is passed to observe and later to removeObserver; a
     * fresh lambda each time would never match and could not be removed.
     */
    private val ongoingOrdersObserver by lazy {
        Observer<LinkedHashMap<String, Order>?> {
            // Ignores updates unless the center action is the tracker, and reads enrollment from
            // the LiveData's current value rather than from the emitted map.
            if (centerButtonActionType == CenterActionType.ORDER_TRACKER)
                initializeTrackerButton(
                    McApplication.app.orderManager.hasActiveOrders(),
                    McApplication.app.orderManager.isOrderFlowEnrolled.value == true
                )
        }
    }
    private val isOrderFlowEnrolledObserver by lazy {
        Observer<Boolean?> {
            // Uses the emitted enrollment value directly; only the active-order check is queried
            // from the manager.
            if (centerButtonActionType == CenterActionType.ORDER_TRACKER)
                initializeTrackerButton(
                    McApplication.app.orderManager.hasActiveOrders(),
                    it == true
                )
        }
    }
    private var subTitle: String? = null
        set(value) {
            field = value
            tvSubTitle?.let {
                it.text = field
                it.visibility =
                    if (field == null || field?.isBlank() == true) View.GONE else View.VISIBLE
            }
        }

    private fun getSubTitleText(): String? {
        return tvSubTitle?.text?.toString()
    }

    fun setLogoVisibility(isVisible: Boolean) {
        this.ivLogo?.visibility = if(isVisible) View.VISIBLE else View.GONE
    }
    
    interface OnActionListener {

        /**
         * Default routing for the side icon; an implementer can override it to replace the
         * navigation in onSideActionClicked.
         */
        fun onActionIconClicked(actionType: IconActionType) {
            onSideActionClicked(actionType)
        }

        fun onCenterActionClicked(actionType: CenterActionType) {
            when(actionType) {
                CenterActionType.ORDER_TRACKER -> onTrackerButtonClicked()
                else -> {}
            }
        }


        /**
         * Decision order: when enrolled in an order flow, serve-to-car without a chosen car opens
         * car selection, and serve-to-car with a car already chosen does nothing. Enrolled without
         * serve-to-car switches to the menu tab. When not enrolled, active orders open the orders
         * list. With neither, the click has no effect.
         */
        private fun onTrackerButtonClicked() {
            val hasActiveOrders = McApplication.app.orderManager.hasActiveOrders()
            if (McApplication.app.orderManager.isOrderFlowEnrolled.value == true) {
                if (McApplication.app.orderManager.isServeToCarFlow) {
                    if (!McApplication.app.orderManager.didChooseCar) {
                        McApplication.app.orderManager.isServeToCarFlow = true
                        ChooseCarFragment().apply {
                            onCarChosenListener = object : ChooseCarFragment.OnCarChosenListener {
                                // After a car is picked, the flags are flipped so the next tracker
                                // click skips car selection, and the stored packing type, if any,
                                // is sent to the restaurant.
                                override fun onCarChosen(car: Car) {
                                    McApplication.app.orderManager.didChooseCar = true
                                    McApplication.app.orderManager.isServeToCarFlow = false
                                    McApplication.app.orderManager.selectedPackingType?.let {
                                        McApplication.app.orderManager.sendSetPackingTypeRequestRestaurant(
                                            it
                                        )
                                    }
                                }
                            }
                            McApplication.app.currentActivity?.pushFragment(
                                this,
                                PushFragmentOption(true, true, false)
                            )
                        }
                    }
                } else {
                    McApplication.app.mainActivity?.changeBottomNavigationTab(UnifiedMcActivity.NavigationTabEnum.TAB_MENU)
                }
            } else if (hasActiveOrders) {
                // If loading the orders list throws, the user is sent to the main tab instead of
                // leaving the click unanswered.
                try {
                    McApplication.app.myAccountManager.getUserLastOrdersAndLaunchOrdersFragment(
                        false
                    )
                } catch (e: Exception) {
                    McApplication.app.mainActivity?.onMainTabSelected()
                }
            }
        }

        private fun onSideActionClicked(actionType: IconActionType) {
            when (actionType) {
                IconActionType.MENU -> McApplication.app.moreManager.pushMoreFragment()
                // BACK and CLOSE both pop the current fragment, falling back to the main tab if
                // popping throws.
                IconActionType.BACK, IconActionType.CLOSE -> {
                    try {
                        McApplication.app.currentActivity?.popFragment()
                    } catch (e: Exception) {
                        McApplication.app.mainActivity?.onMainTabSelected()
                    }
                }
                else -> {}
            }
        }

        /**
         * Clears the back stack first so the main tab is shown without fragments stacked above it.
         */
        fun onLogoClicked() {
            McApplication.app.currentActivity?.clearAllFragmentsBackStack()
            McApplication.app.mainActivity?.changeBottomNavigationTab(UnifiedMcActivity.NavigationTabEnum.TAB_MAIN)
            McApplication.app.mainActivity?.onMainTabSelected()
        }

        fun onTitleClicked() {}
    }

    enum class IconActionType {
        GONE,
        MENU,
        BACK,
        CLOSE
    }

    enum class CenterActionType {
        GONE,
        ORDER_TRACKER
    }

    data class CenterActionButtonData(
        val actionType: CenterActionType,
        val lifecycleOwner: LifecycleOwner? = null
    )

    enum class HeaderStyle {
        GONE,
        HOME,
        STANDARD
    }

    /**
     * Inflation must come before initViews, because findViewById only finds children once the
     * layout is inflated. headerStyle starts as GONE, so the header stays hidden until initialize
     * sets a visible style.
     */
    init {
        inflate(context, R.layout.view_mcheader, this)
        initViews()
        initializeListeners()
        initializeHeaderByState()
        initBackgroundObserver()
        // Applies the session's current header color straight away; a malformed hex string makes
        // Color.parseColor throw, and the catch keeps the default background.
        try {
            McApplication.app.sessionData?.colorHeaderHex?.value?.let {
                setBackgroundColor(Color.parseColor(it))
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Defaults the center action to ORDER_TRACKER, unlike the GONE field default. The center
     * action is set after the icon and texts, and the McCoins banner after the center button, so
     * the banner can see whether the button is visible. Returns this for chaining.
     */
    fun initialize(
        headerStyle: HeaderStyle = HeaderStyle.GONE,
        iconActionType: IconActionType = IconActionType.GONE,
        centerButtonActionType: CenterActionType = CenterActionType.ORDER_TRACKER,
        title: Spannable? = null,
        menuTitle: Spannable? = null,
        subTitle: String? = null,
        listener: OnActionListener? = null,
        mcCoinsText: Spannable? = null,
        mcCoinsClickListener: OnClickListener? = null
    ): McHeader {
        this.headerStyle = headerStyle
        this.iconActionType = iconActionType
        this.title = title
        this.menuTitle = menuTitle
        this.subTitle = subTitle
        this.centerButtonActionType = centerButtonActionType
        // A null listener falls back to a default-only object, keeping the default navigation.
        this.onActionListener = listener ?: object : OnActionListener {}
        initializeMcCoins(mcCoinsText, mcCoinsClickListener)
        initializeListeners()
        initializeHeaderByState()
        initializeIconActionByState()
        initializeCenterActionButtonByState()
        return this
    }

    /**
     * Non-null text shows the banner with bold, underlined text, and tapping it runs the given
     * listener. updateMcCoinsVisibility may then hide it again when the center button is visible.
     */
    private fun initializeMcCoins(mcCoinsText: Spannable?, mcCoinsClickListener: OnClickListener?) {
        this.mcCoinsClickListener = mcCoinsClickListener
        rlNoMcCoins?.let { rlNoMcCoins ->
            if (mcCoinsText != null) {
                this.tvNoMcCoinsButton?.let {
                    it.text = mcCoinsText
                    it.setForceSpeedeeBold(true)
                    it.paintFlags = it.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                }
                rlNoMcCoins.setOnClickListener(mcCoinsClickListener)
                rlNoMcCoins.visibility = View.VISIBLE
            } else {
                rlNoMcCoins.visibility = View.GONE
            }
        }
        updateMcCoinsVisibility()
    }

    /**
     * Writes straight to the subtitle view and leaves the subTitle string property unchanged;
     * blank or null hides the view, as the property setter does.
     */
    fun setSpannableSubTitle(subTitle: Spannable? = null): McHeader {
        tvSubTitle?.let {
            it.text = subTitle
            it.visibility =
                if (subTitle == null || subTitle.isBlank()) View.GONE else View.VISIBLE
        }
        return this
    }

    private fun initViews() {
        ivLogo = findViewById(R.id.ivLogo)
        btnCenterAction = findViewById(R.id.btnCenterAction)
        rlTextsWrapper = findViewById(R.id.rlTextsWrapper)
        tvTitle = findViewById(R.id.tvTitle)
        tvMenuTitle = findViewById(R.id.tvMenuTitle)
        tvSubTitle = findViewById(R.id.tvSubTitle)
        ivActionIcon = findViewById(R.id.ivActionIcon)
        rlNoMcCoins = findViewById(R.id.rlNoMcCoins)
        tvNoMcCoinsButton = findViewById(R.id.tvNoMcCoinsButton)
    }

    /**
     * HOME and STANDARD both end in updateTextAlignment, which branches on headerStyle itself.
     */
    private fun initializeHeaderByState() {
        when (headerStyle) {
            HeaderStyle.GONE -> {
            }
            HeaderStyle.HOME -> setHomeStateView()
            HeaderStyle.STANDARD -> setRegularStateView()
        }
        visibility = when (headerStyle) {
            HeaderStyle.GONE -> View.GONE
            else -> View.VISIBLE
        }
    }

    /**
     * getIconActionDrawableId returns null only for GONE, so the elvis fallback hides the icon in
     * that case.
     */
    private fun initializeIconActionByState() {
        ivActionIcon?.visibility = when (iconActionType) {
            IconActionType.GONE -> View.GONE
            else -> getIconActionDrawableId()?.let {
                ivActionIcon?.setImageResource(it)
                View.VISIBLE
            } ?: View.GONE
        }
    }

    /**
     * Does nothing if the layout has no center button. Observers are registered for the tracker
     * and removed for any other action, so a GONE button stops reacting to order updates.
     */
    private fun initializeCenterActionButtonByState() {
        btnCenterAction?.let { centerButton ->
            if (centerButtonActionType == CenterActionType.ORDER_TRACKER)
                initTrackerObservers()
            else
                removeInitTrackerObservers()
            when (centerButtonActionType) {
                CenterActionType.GONE -> centerButton.visibility = View.GONE
                CenterActionType.ORDER_TRACKER -> {
                    initializeTrackerButton(
                        McApplication.app.orderManager.hasActiveOrders(),
                        McApplication.app.orderManager.isOrderFlowEnrolled.value == true
                    )
                }
            }
            updateMcCoinsVisibility()
        }
    }

    private fun removeInitTrackerObservers() {
        McApplication.app.orderManager.ongoingOrdersLiveData.removeObserver(ongoingOrdersObserver)
        McApplication.app.orderManager.isOrderFlowEnrolled.removeObserver(isOrderFlowEnrolledObserver)
    }

    /**
     * Registers nothing when the context is not a LifecycleOwner. When it is one, LiveData drops
     * the observers once that owner is destroyed.
     */
    private fun initTrackerObservers() {
        lifecycleOwner?.run {
            McApplication.app.orderManager.ongoingOrdersLiveData.observe(this, ongoingOrdersObserver)
            McApplication.app.orderManager.isOrderFlowEnrolled.observe(this, isOrderFlowEnrolledObserver)
        }
    }

    /**
     * Observes with the current activity, not lifecycleOwner, so each later color change is
     * applied while that activity is active.
     */
    private fun initBackgroundObserver(){
        McApplication.app.currentActivity?.let {
            McApplication.app.sessionData?.colorHeaderHex?.observe(
                it, Observer {
                    setBackgroundColor(Color.parseColor(it))
                }
            )
        }
    }


    /**
     * Enrollment takes precedence: enrolled shows "back to my order" whatever the active state;
     * otherwise active orders show the active-order label; with neither (false, false) the button
     * is hidden.
     */
    private fun initializeTrackerButton(hasActiveOrders: Boolean, hasEnrolledOrders: Boolean) {
        btnCenterAction?.let {
            if (hasEnrolledOrders) {
                initOrderEnrolledButton(it)
                it.visibility = View.VISIBLE
            } else {
                if (hasActiveOrders) {
                    initOrderActiveButton(it)
                    it.visibility = View.VISIBLE
                } else {
                    it.visibility = View.GONE
                }
            }
            updateMcCoinsVisibility()
        }
    }

    // The McCoins banner stays hidden while the center button is shown
    private fun updateMcCoinsVisibility() {
        // This can only keep the banner visible or hide it, never reveal it; once hidden here, it
        // reappears only through initializeMcCoins.
        val btnVisible = btnCenterAction?.visibility == View.VISIBLE
        rlNoMcCoins?.let {
            it.visibility = when {
                btnVisible -> View.GONE
                it.visibility == View.VISIBLE -> View.VISIBLE
                else -> View.GONE
            }
        }
    }

    private fun initOrderActiveButton(centerButton: InManageTextView) {
        centerButton.text = McApplication.app.appManager.translations.getTranslation("my_order_item_active_order_status")
        setIcon(centerButton, R.drawable.ic_make_yellow, true)
    }

    private fun initOrderEnrolledButton(centerButton: InManageTextView) {
        centerButton.text = McApplication.app.appManager.translations.getTranslation("back-to-my-order-btn")
        setIcon(centerButton, R.drawable.ic_reset, true)
    }

    /**
     * The call uses absolute left/right slots, so start and end are mapped from layout direction.
     * For example, a start icon in RTL becomes (0, 0, id, 0). It also clears any other compound
     * drawables, and a zero or negative id leaves the view untouched.
     */
    private fun setIcon(view: TextView, drawableId: Int, isStartIcon : Boolean){
        if (drawableId > 0) {
            val isRtl = layoutDirection == LAYOUT_DIRECTION_RTL
            view.setCompoundDrawablesWithIntrinsicBounds(
                if ((isStartIcon && !isRtl) || (!isStartIcon && isRtl)) drawableId else 0,
                0,
                if ((isStartIcon && isRtl) || (!isStartIcon && !isRtl)) drawableId else 0,
                0
            )
        }
    }

    private fun initializeListeners() {
        // Returns true while the header is visible, so touches that reach the header itself are
        // consumed instead of passing through. performClick runs for each such event, not only for
        // taps.
        setOnTouchListener(OnTouchListener { view, _ ->
            (visibility == View.VISIBLE).apply {
                if (this) view.performClick()
            }
        })

        ivLogo?.setOnClickListener {
            if (visibility == View.VISIBLE)
                onActionListener?.onLogoClicked()
        }

        // While the McCoins banner is visible, a title tap goes to the McCoins listener instead of
        // onTitleClicked.
        tvTitle?.setOnClickListener {
            if (visibility == View.VISIBLE){
                if (rlNoMcCoins?.visibility == View.VISIBLE)
                    mcCoinsClickListener?.onClick(it)
                else
                    onActionListener?.onTitleClicked()
            }
        }

        ivActionIcon?.setOnClickListener {
            if (visibility == View.VISIBLE)
                onActionListener?.onActionIconClicked(iconActionType)
        }

        btnCenterAction?.let {
            it.setOnClickListener {
                // Checks the button's own visibility, not the header's, before passing the current
                // center action to the listener.
                if (it.visibility == View.VISIBLE)
                    onActionListener?.onCenterActionClicked(centerButtonActionType)
            }
            // In HOME style the title and center button take turns: a layout pass with the button
            // visible hides the title, and one with it hidden shows the title.
            it.addOnLayoutChangeListener { view, _, _, _, _, _, _, _, _ ->
                if (headerStyle == HeaderStyle.HOME) {
                    tvTitle?.let {
                        it.visibility = if (view.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * Besides choosing the drawable, MENU sets an accessibility description and requests focus on
     * the icon.
     */
    private fun getIconActionDrawableId(): Int? {
        return when (iconActionType) {
            IconActionType.MENU -> {
                ivActionIcon?.contentDescription = McApplication.app.appManager.translations.getTranslation("mobile_menu_accessibility_placeholder")
                ivActionIcon?.requestFocus()
                R.drawable.ic_menu
            }
            IconActionType.BACK -> {
                // The arrow direction follows the language manager's RTL flag, while setIcon
                // follows the view's layout direction.
                if (!McApplication.app.languageManager.isRTL) R.drawable.ic_arrow_header_back_ltr
                else R.drawable.ic_arrow_header_back
            }
            IconActionType.CLOSE -> R.drawable.close_cart_icon
            IconActionType.GONE -> null
        }
    }

    private fun setRegularStateView() = updateTextAlignment()

    private fun setHomeStateView() = updateTextAlignment()

    /**
     * HOME anchors the text block after the action icon; other styles drop that rule. Reassigning
     * layoutParams makes the view lay out again with the changed rules.
     */
    private fun updateTextAlignment() {
        rlTextsWrapper?.let {
            val lp = it.layoutParams as LayoutParams
            when (headerStyle) {
                HeaderStyle.HOME -> ivActionIcon?.let { icon -> lp.addRule(END_OF, icon.id) }
                else -> lp.removeRule(END_OF)
            }
            it.layoutParams = lp
        }
    }
}
