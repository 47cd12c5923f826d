/*
 * Shows the current order's tray screen: the cart's items in a list, a grid of action options
 * below them, the total cost, and sections for earning and using mcmoney. The base fragment hooks
 * fill views, texts, adapters, listeners and live data. initTexts stores the Translations in
 * translate, and initAdapters reads that field to build the options, so texts must be set first.
 * The cart field starts from the order's cart live data and is replaced by each non-null value the
 * observer delivers and by a successful empty-cart response. A shared isInEditMode flag, toggled
 * by the edit option and by item swipes, controls the item adapter's edit state, the option titles
 * and what the add-item option does.
 */
package il.co.calrivia.mcdonalds.fragments

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.activities.UnifiedMcActivity
import il.co.calrivia.mcdonalds.adapters.TrayItemsAdapter
import il.co.calrivia.mcdonalds.adapters.TrayItemsAdapter.OnUpdateFavoriteStateListener
import il.co.calrivia.mcdonalds.adapters.TrayItemsAdapter.SwipeActionListener
import il.co.calrivia.mcdonalds.adapters.TrayOptionsAdapter
import il.co.calrivia.mcdonalds.analytics.AnalyticsManager
import il.co.calrivia.mcdonalds.bottom_sheets.DeliveryTipBottomSheet
import il.co.calrivia.mcdonalds.bottom_sheets.DeliveryTipBottomSheet.OnDeliveryTipClickListener
import il.co.calrivia.mcdonalds.bottom_sheets.DuplicateItemAmountBottomSheet
import il.co.calrivia.mcdonalds.bottom_sheets.TimeSlotErrorBottomSheet
import il.co.calrivia.mcdonalds.custom_views.McHeader
import il.co.calrivia.mcdonalds.custom_views.McHeader.CenterActionType
import il.co.calrivia.mcdonalds.custom_views.McHeader.HeaderStyle
import il.co.calrivia.mcdonalds.custom_views.McHeader.IconActionType
import il.co.calrivia.mcdonalds.data.Cart
import il.co.calrivia.mcdonalds.data.CartItem
import il.co.calrivia.mcdonalds.data.Language
import il.co.calrivia.mcdonalds.data.TrayOption
import il.co.calrivia.mcdonalds.data.TrayOptionType.TrayOptionEnum
import il.co.calrivia.mcdonalds.data.TrayOptionType.TrayOptionEnum.ADD_ITEM
import il.co.calrivia.mcdonalds.data.TrayOptionType.TrayOptionEnum.ADD_TIP
import il.co.calrivia.mcdonalds.data.TrayOptionType.TrayOptionEnum.EDIT_TRAY
import il.co.calrivia.mcdonalds.data.TrayOptionType.TrayOptionEnum.MC_WALLET
import il.co.calrivia.mcdonalds.data.TrayOptionType.TrayOptionEnum.PAYMENT
import il.co.calrivia.mcdonalds.enums.FavoritesType
import il.co.calrivia.mcdonalds.server_request_data.EmptyCartRequestData
import il.co.calrivia.mcdonalds.server_requests.EmptyCartRequest
import il.co.calrivia.mcdonalds.server_requests.RemoveFromFavoritesRequest
import il.co.calrivia.mcdonalds.server_responses.EmptyCartResponse
import il.co.calrivia.mcdonalds.server_responses.RemoveFromFavoritesResponse
import il.co.calrivia.mcdonalds.utils.TextUtils
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.utils.DialogButton
import il.co.calrivia.utils.NumberUtils
import il.co.calrivia.utils.ScreenUtils
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

import java.text.NumberFormat
import java.util.ArrayList
import java.util.Locale

import kotlin.math.max

/**
 * Acts as the TimeSlotErrorBottomSheet listener, so the time-slot sheet opened from
 * llFutureDeliveryData can send the chosen slot title back to this screen.
 */
class MyTrayFragment : McBaseFragment(),
    TimeSlotErrorBottomSheet.TimeSlotErrorListener {


    /**
     * While this fragment is shown, the tray tab is the selected bottom navigation tab.
     */
    override fun getSelectedBottomTab(): UnifiedMcActivity.NavigationTabEnum {
        return UnifiedMcActivity.NavigationTabEnum.TAB_MY_TRAY
    }

    private lateinit var myCouponsText: InManageTextView
    private lateinit var myBenefitsLayout: RelativeLayout
    private lateinit var myCouponsLayout: RelativeLayout
    private lateinit var myBenefitsText: InManageTextView
    private lateinit var myBenefitsCounterTv: InManageTextView
    private lateinit var title: InManageTextView
    private lateinit var rlFutureDelivery: LinearLayout
    private lateinit var tvFutureDeliveryTitle: InManageTextView
    private lateinit var tvFutureDeliverySubtitle: InManageTextView
    private lateinit var rlMcMoneyContainer: RelativeLayout
    private lateinit var tvEarnedMcMoneyTitle: InManageTextView
    private lateinit var tvCoinTitle: InManageTextView
    private lateinit var llUseMcmoneyLayout: LinearLayout
    private lateinit var ivMcMoneyIcon: ImageView
    private lateinit var tvUseMcmoneyAmount: InManageTextView
    private lateinit var tvUseMcmoneyTitle: InManageTextView
    private lateinit var ivUseMcmoneyCheckBox: ImageView
    /**
     * Whether the use-mcmoney checkbox is ticked. It starts false and only that checkbox flips it.
     * calculateTotalCost and both checkout starts read it.
     */
    private var shouldUseMcmoney = false
    private lateinit var tvTotalCost: InManageTextView
    lateinit var rvTrayItems: RecyclerView
    private lateinit var rvTrayOptions: RecyclerView
    /**
     * Built once in initAdapters. getTrayOption reads the attached adapter's data, not this field.
     */
    private lateinit var trayOptions: MutableList<TrayOption>
    private lateinit var cartIsEmptyLayout: RelativeLayout
    private lateinit var emptyTrayText: InManageTextView
    private lateinit var emptyCartAddItemsButton: InManageTextView
    /**
     * Flipped only by toggleEditMode. In edit mode the add-item option asks to empty the cart
     * instead of opening the menu.
     */
    var isInEditMode = false
    private lateinit var translate: Translations
    /**
     * Created with an empty list and filled from the cart in initTrayItemsAdapter and on every
     * cart update.
     */
    private val trayItemsAdapter: TrayItemsAdapter =
        TrayItemsAdapter(ArrayList<CartItem>())

    /**
     * A snapshot of the order's cart taken when the fragment is constructed, which may be null.
     * Later the live-data observer and a successful empty-cart request replace it.
     */
    var cart: Cart? = app().orderManager.currentOrder.cart.value
    private lateinit var btnNoItemsAddItem: RelativeLayout
    private lateinit var llFutureDeliveryData: LinearLayout
    private lateinit var tvFutureDeliveryTimeTitle: InManageTextView
    private lateinit var ivFutureDeliveryEdit: ImageView
    lateinit var tvFutureDeliveryTime: InManageTextView
    private lateinit var tvAmountItems: InManageTextView

    override fun getContentResource(): Int {
        return R.layout.fragment_my_tray
    }


    /**
     * Sets a standard header with a close icon and the two-line text from getHeaderText, then
     * hides the logo. onDestroy shows the logo again.
     */
    override fun initHeader() {
        header?.initialize(
            HeaderStyle.STANDARD,
            IconActionType.CLOSE,
            CenterActionType.GONE,
            null,
            SpannableString(getHeaderText()),
            null,
            object : McHeader.OnActionListener {
                override fun onLogoClicked() {
                    super.onLogoClicked()
                }

                // This listener handles only the close icon, which runs handleBackNavigation.
                // Every other icon falls through to the listener's default.
                override fun onActionIconClicked(iconActionType: IconActionType) {
                    when (iconActionType) {
                        IconActionType.CLOSE -> handleBackNavigation()
                        else -> super.onActionIconClicked(iconActionType)
                    }

                }

                override fun onTitleClicked() {
                    super.onTitleClicked()
                }

                override fun onCenterActionClicked(type: CenterActionType) {
                    super.onCenterActionClicked(type)
                }

            }
        )

        header?.setLogoVisibility(false)
    }

    /**
     * Removes this fragment's entry from the activity's own stack by class name. Then it pops the
     * support back stack if that stack holds entries, or switches to the menu tab if it is empty.
     * Any exception falls back to the menu-tab callback alone.
     */
    private fun handleBackNavigation() {
        try {
            app().currentActivity?.removeFragmentFromStack(javaClass.simpleName)
            // A missing activity or fragment manager counts as zero entries, so the menu-tab
            // branch runs.
            if ((app().currentActivity?.supportFragmentManager?.backStackEntryCount ?: 0) > 0) {
                app().currentActivity?.popFragment()
            } else {
                app().mainActivity?.changeBottomNavigationTab(UnifiedMcActivity.NavigationTabEnum.TAB_MENU)
                app().mainActivity?.onMenuTabSelectedFromMyTray()
            }
        } catch (e: Exception) {
            app().mainActivity?.onMenuTabSelectedFromMyTray()
        }
    }

    /**
     * Builds the two header lines, which are joined by a newline: a store or user line first, then
     * the packing title or the address.
     */
    private fun getHeaderText(): String {
        // A nonzero packing type means an in-restaurant order, so the header shows the store and
        // the packing title. Zero means delivery, so it shows the user name and an address. When
        // the order has no chosen address, the user's first saved address is used, if any.
        return if (app().orderManager.currentOrder.selectedPackingType != 0) {
            val selectedStoreValue = app().storesManager.selectedStoreLiveData.value
            val storeName = selectedStoreValue?.name
            val restaurantText = if (storeName != null) app().appManager.translations.getTranslationWithReplacement("mobile_menu_header_eat_in_restaurant_name", storeName) else null
            restaurantText.toString() + "\n(" + app().orderManager.selectedPackingType?.title + ")"
        } else {
            val firstName = app().userManager.user?.firstName
            val userName = if (firstName != null) app().appManager.translations.getTranslationWithReplacement("personal_area_user_name", firstName) else null
            // When neither a chosen address nor a saved address exists, the address is an empty
            // string, so the second line can be blank.
            val address = app().orderManager.currentOrder.selectedSavedAddress?.address
                ?: app().userManager.user?.savedAddresses?.getOrNull(0)?.address ?: ""
            "$userName, " + app().appManager.translations.getTranslation("order-from-delivery") + "\n" + address
        }
    }


    /**
     * Binds every lateinit view field from the inflated layout. A null view returns early and
     * leaves the fields unset, so any later read of them throws. This must therefore run before
     * the texts, adapters, listeners and observers use the fields.
     */
    override fun initViews(view: View?) {
        if (view == null) return
        myCouponsText = view.findViewById<InManageTextView>(R.id.myCouponsText)
        myBenefitsLayout = view.findViewById<RelativeLayout>(R.id.myBenefitsLayout)
        myCouponsLayout = view.findViewById<RelativeLayout>(R.id.myCouponsLayout)
        myBenefitsText = view.findViewById<InManageTextView>(R.id.myBenfetisText)
        myBenefitsCounterTv = view.findViewById<InManageTextView>(R.id.myBenefitsCounterTv)
        title = view.findViewById<InManageTextView>(R.id.title)
        rlFutureDelivery = view.findViewById<LinearLayout>(R.id.rlFutureDelivery)
        tvFutureDeliveryTitle = view.findViewById<InManageTextView>(R.id.tvFutureDeliveryTitle)
        tvFutureDeliverySubtitle = view.findViewById<InManageTextView>(R.id.tvFutureDeliverySubtitle)
        rlMcMoneyContainer = view.findViewById<RelativeLayout>(R.id.rlMcMoneyContainer)
        tvEarnedMcMoneyTitle = view.findViewById<InManageTextView>(R.id.tvEarnedMcMoneyTitle)
        tvCoinTitle = view.findViewById<InManageTextView>(R.id.tvCoinTitle)
        llUseMcmoneyLayout = view.findViewById<LinearLayout>(R.id.llUseMcmoneyLayout)
        ivMcMoneyIcon = view.findViewById<ImageView>(R.id.ivMcMoneyIcon)
        tvUseMcmoneyAmount = view.findViewById<InManageTextView>(R.id.tvUseMcmoneyAmount)
        tvUseMcmoneyTitle = view.findViewById<InManageTextView>(R.id.tvUseMcmoneyTitle)
        ivUseMcmoneyCheckBox = view.findViewById<ImageView>(R.id.ivUseMcmoneyCheckBox)
        tvTotalCost = view.findViewById<InManageTextView>(R.id.tvTotalCost)
        rvTrayOptions = view.findViewById<RecyclerView>(R.id.rvTrayOptions)
        cartIsEmptyLayout = view.findViewById<RelativeLayout>(R.id.cartIsEmptyLayout)
        emptyTrayText = view.findViewById<InManageTextView>(R.id.emptyTrayText)
        emptyCartAddItemsButton = view.findViewById<InManageTextView>(R.id.emptyCartAddItemsButton)
        rvTrayItems = view.findViewById<RecyclerView>(R.id.rvTrayItems)
        btnNoItemsAddItem = view.findViewById(R.id.btnNoItemsAddItem)
        llFutureDeliveryData = view.findViewById(R.id.llFutureDeliveryData)
        tvFutureDeliveryTimeTitle = view.findViewById(R.id.tvFutureDeliveryTimeTitle)
        ivFutureDeliveryEdit = view.findViewById(R.id.ivFutureDeliveryEdit)
        tvFutureDeliveryTime = view.findViewById(R.id.tvFutureDeliveryTime)
        tvAmountItems = view.findViewById(R.id.tvAmountItems)
    }


    /**
     * Fills the labels, stores the translations in translate for initAdapters, and writes the
     * total cost. For future delivery it also swaps the title for the delivery-slot row. A null
     * translations returns before translate is set.
     */
    override fun initTexts(translations: Translations?) {
        if (translations == null) return

        myCouponsText.text = translations.getTranslation("mobile_my_tray_coupons")
        title.text = translations.getTranslation("mobile_my_tray_my_tray")
        // Only English gets a 16sp title. Other languages keep the size from the layout.
        if (app().languageManager.applicationLanguage.title == Language.LanguageEnum.EN.title)
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
        emptyTrayText.text = translations.getTranslation("cart-is-empty-message")

        myBenefitsText.text = translations.getTranslation("mobile_my_tray_benefits")
        emptyCartAddItemsButton.text = translations.getTranslation("mobile_my_tray_add_items")

        tvEarnedMcMoneyTitle.text = translations.getTranslation("mobile_my_tray_mcmoney_section_title")
        // Only Arabic gets a 14sp section title.
        if (app().languageManager.applicationLanguage.title == Language.LanguageEnum.AR.title)
            tvEarnedMcMoneyTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)
        // Shows the raw accumulation amount for now. setEarnedMcMoneyLayoutData later overwrites
        // it with the accumulation plus the sale accumulation.
        tvCoinTitle.text =  cart?.cartMcMoney?.mcmoneyAccumulationAmount
        tvUseMcmoneyTitle.text = translations.getTranslation("mobile_my_tray_use_mcmoney_title") + " "
        // Styles the braced part of the use-mcmoney title, so it must run after the title text is
        // set.
        setMcMoneyGradient(tvUseMcmoneyTitle.text.toString())
        tvFutureDeliveryTitle.text = translations.getTranslation("mobile_delivery_hours_tray")

        myBenefitsCounterTv.text = app().userManager.user?.compensationList?.size.toString()
        this.translate = translations
        // Uses the current cart snapshot and shouldUseMcmoney, which is still false here unless
        // the checkbox was already tapped.
        updateTotalCostView()
        try {
            // pickup channel 16 is future delivery
            if (app().orderManager.currentOrder.pickupChannel.toInt() == 16) {
                updateFutureDeliveryTitle(translations)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The count is cleared only for a missing cart or an empty items list. A null items list
        // goes to the else branch and still shows itemsCount.
        if (this.cart == null || this.cart!!.items?.size == 0)
            tvAmountItems.text = ""
        else
            tvAmountItems.text = this.cart!!.itemsCount + " " + translations.getTranslation("payment_tray_preview_products")
    }

    /**
     * Finds the first { and the first }. When both exist in that order, the text between them is
     * passed to TextUtils.getColorfulText and the braces are dropped. Example: "Use {coins} now"
     * becomes "Use ", then a styled "coins", then " now". Any other text, such as one with no
     * braces or with } before {, is shown unchanged.
     */
    private fun setMcMoneyGradient(text: String) {
        val startIndex = text.indexOf("{")
        val endIndex = text.indexOf("}")
        if (startIndex != -1 && endIndex != -1 && endIndex > startIndex) {

            val firstPart = text.substring(
                0,
                startIndex
            )
            val midPart = text.substring(
                startIndex + 1,
                endIndex
            )
            val lastPart = text.substring(
                endIndex + 1)

            // This local shadows the parameter, so from here text means the styled middle part.
            val text = TextUtils().getColorfulText(midPart, false )

            val finalText = SpannableStringBuilder()
            finalText.append(firstPart)
            finalText.append(text)
            finalText.append(lastPart)
            tvUseMcmoneyTitle.text = finalText
        } else {
            tvUseMcmoneyTitle.text = text
        }
    }

    /**
     * Hides the title and the item count, and shows the delivery-slot row labeled with the
     * estimated-time translation.
     */
    private fun updateFutureDeliveryTitle(translate : Translations) {
            this.title.visibility = View.GONE
            this.tvAmountItems.visibility = View.GONE
            this.llFutureDeliveryData.visibility = View.VISIBLE
            this.tvFutureDeliveryTimeTitle.text =
                translate.getTranslation("order_approval_estimated_time")
            // The first selected slot supplies the title; with no slot selected it is empty.
            val slotText = app().orderManager.currentOrder.futureDeliveryTimeSlots?.deliveryTimeSlots?.filter { it.isSelected }?.firstOrNull().let { it?.title ?: "" } ?: ""
            this.tvFutureDeliveryTime.text =slotText
    }

    /**
     * Attaches the item list first. Orders that are neither delivery nor future delivery get
     * getTrayOptions; all others get getDeliveryTrayOptions. This reads translate, so initTexts
     * must already have stored it.
     */
    override fun initAdapters() {
        initTrayItemsAdapter()
        trayOptions =
            if ((!app().orderManager.currentOrder.isDelivery() && !app().orderManager.currentOrder.isPickupChannelIsFutureDelivery()))
                getTrayOptions(translate)
            else
                getDeliveryTrayOptions(translate)
        // The click listener below throttles taps with two flags and sends each option type to its
        // action.
        val trayOptionsAdapter: TrayOptionsAdapter = TrayOptionsAdapter(trayOptions)
        trayOptionsAdapter.setOnTrayOptionClicked(object : TrayOptionsAdapter.OnTrayOptionClicked {
            // General tap gate. Example: a tap at 0 ms is handled and clears the flag. A tap at
            // 500 ms is ignored. The callback posted at 0 ms sets the flag back at 1000 ms.
            var isClickEnabled: Boolean = true
            // Payment-only gate. It stays closed for generalDeclaration's
            // mobilePaymentBtnHandlerTimer after a payment tap, and is never checked when
            // generalDeclaration is null.
            var isPaymentClickEnabled: Boolean = true

            override fun onTrayOptionClicked(trayOption: TrayOption) {
                // The reset is posted before the gate check, so an ignored tap also schedules one.
                Handler(Looper.myLooper()!!).postDelayed(
                    { isClickEnabled = true },
                    1000
                )
                if (!isClickEnabled) return
                when (trayOption.trayOptionEnum) {
                    PAYMENT -> {
                        app().generalDeclaration?.let {
                            // Returning here leaves the whole handler, so isClickEnabled is not
                            // cleared for a throttled payment tap.
                            if (!isPaymentClickEnabled) return
                            isPaymentClickEnabled = false
                            Handler(Looper.myLooper()!!).postDelayed(
                                { isPaymentClickEnabled = true },
                                it.mobilePaymentBtnHandlerTimer
                            )
                        }
                        // A disabled payment option does nothing beyond the throttling.
                        if (trayOption.isEnabled) {
                            // A relevant mcmoney of "0" turns coin use off in both the payment
                            // manager and the order. Otherwise coin use follows the checkbox, and
                            // counts only while the checkbox is visible.
                            if (cart?.cartMcMoney?.relevantMcmoney == "0") {
                                app().mcPaymentManager.shouldUseMccoins.value = false
                                app().orderManager.currentOrder.isUseMcCoins = false
                            } else {
                                app().mcPaymentManager.shouldUseMccoins.postValue(shouldUseMcmoney && ivUseMcmoneyCheckBox.visibility == View.VISIBLE)
                            }
                            // Starts checkout with the total text as shown on screen. The
                            // time-slot callback writes any new slot title into
                            // tvFutureDeliveryTime.
                            app().mcPaymentManager.startCheckoutFlow(
                                true,
                                shouldUseMcmoney && cart?.cartMcMoney?.relevantMcmoney != "0",
                                false,
                                "0", tvTotalCost.text.toString(), object : OnTimeSlotChangeListener {
                                    override fun onTimeSlotChanged(newFutureDeliveryTime: String) {
                                        tvFutureDeliveryTime.text = newFutureDeliveryTime
                                    }
                                }
                            )
                        }
                    }

                    EDIT_TRAY ->
                        toggleEditMode(true)

                    // In edit mode, toggleEditModeTranslate has given this option the empty-tray
                    // title, so a tap asks before emptying the cart.
                    ADD_ITEM -> {
                        if(isInEditMode){
                            showEmptyCartDialog()
                        } else {
                            app().mainActivity?.onMenuTabSelectedFromMyTray()
                        }
                    }
                    // Logs add_tip before opening the tip sheet.
                    ADD_TIP -> {
                        AnalyticsManager.getInstance().sendEventToAnalytics("add_tip", null, null, null)
                        showDeliveryTipBottomSheet()
                    }

                    // Uses the same checkout start as PAYMENT, but passes shouldUseMcmoney without
                    // the relevant-mcmoney test, skips the enabled check, and adds a trailing
                    // true.
                    MC_WALLET ->
                        app().mcPaymentManager.startCheckoutFlow(
                            true,
                                shouldUseMcmoney, false,
                            "0",  tvTotalCost.text.toString(), object : OnTimeSlotChangeListener {
                                override fun onTimeSlotChanged(newFutureDeliveryTime: String) {
                                    tvFutureDeliveryTime.text = newFutureDeliveryTime
                                }
                            }, true
                        )
                }
                // Cleared after every tap that passes the gate, including taps on options that do
                // nothing.
                isClickEnabled = false
            }
        })
        // Delivery and future-delivery grids get a width-based column count. Other orders use two
        // columns.
        val gridLayoutManager: GridLayoutManager
        if ((app().orderManager.currentOrder.isDelivery() || app().orderManager.currentOrder.isPickupChannelIsFutureDelivery())) {
            gridLayoutManager = GridLayoutManager(app(), calculateSpanCount())
        } else {
            gridLayoutManager = GridLayoutManager(app(), 2)
        }
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val spanCount = gridLayoutManager.spanCount
                val trayOption = trayOptionsAdapter.data[position]
                // Example with 5 columns: the titleless edit option takes 1, each half option
                // takes 5 / 2 = 2, and the wallet takes 5 - 2 = 3. So edit plus add-item plus
                // add-tip fill one row, and payment plus wallet fill the next. With 2 columns each
                // option takes 1, and a last payment option takes 2.
                return when {
                    // the edit option without a title is shown as a single icon cell
                    trayOption.trayOptionEnum == EDIT_TRAY && trayOption.title.isEmpty() -> 1
                    // a lone payment button at the end fills the whole row
                    trayOption.trayOptionEnum == PAYMENT && position == trayOptionsAdapter.itemCount - 1 -> spanCount
                    trayOption.trayOptionEnum == MC_WALLET -> spanCount - spanCount / 2
                    else -> spanCount / 2
                }
            }
        }
        rvTrayOptions.layoutManager = gridLayoutManager
        rvTrayOptions.adapter = trayOptionsAdapter

    }

    /**
     * Divides the screen width, less three 8dp gaps, by the edit option's background width, then
     * forces an odd count of at least 3. Called from initAdapters before the options adapter is
     * attached, getTrayOption returns null and the 48dp fallback is used. Example: 1080 px at 8dp
     * = 24 px and 48dp = 144 px gives (1080 - 72) / 144 = 7, which is already odd. A result of 6
     * would become 7, and 1 becomes 3.
     */
    private fun calculateSpanCount(): Int {
        val drawableWidth: Int =
            getTrayOption(TrayOptionEnum.EDIT_TRAY)?.drawableBackground?.intrinsicWidth
                ?: ScreenUtils.convertDpToPixel(app(), 48f)
        val screenWidth: Int = ScreenUtils.getScreenWidthInPixels(app().currentActivity!!)
        val numOfColumns: Int =
            (screenWidth - 3 * ScreenUtils.convertDpToPixel(app(), 8f)) / drawableWidth
        return max(3, if (numOfColumns % 2 == 0) numOfColumns + 1 else numOfColumns)
    }

    /**
     * Flips isInEditMode and refreshes the option titles. With toggleItemsSwipe true it also
     * passes the new state to the item adapter. onSwiped passes false, so only the flag and the
     * options change.
     */
    protected fun toggleEditMode(toggleItemsSwipe: Boolean = true) {
        isInEditMode = !isInEditMode
        if (toggleItemsSwipe) {
            val adapter = rvTrayItems.adapter
            if (adapter is TrayItemsAdapter) {
                adapter.setEditMode(isInEditMode)
                rvTrayItems.removeCallbacks(null)
                // The item refresh is posted to the view's queue and skipped if the list has lost
                // its adapter by then.
                rvTrayItems.post( {
                    if(rvTrayItems.adapter != null ) {
                        adapter.notifyDataSetChanged()
                    }
                })
            }
        }
        toggleEditModeTranslate()
    }

    /**
     * A titled edit option, from the non-delivery list, swaps between the edit and done titles. A
     * titleless one, from the delivery list, swaps between the green and white edit backgrounds.
     * The add-item option's title becomes the empty-tray text in edit mode, and its icon is
     * cleared in both modes.
     */
    private fun toggleEditModeTranslate() {
        val translations = app().appManager.translations
        val editTrayOption = getTrayOption(EDIT_TRAY)
        if (editTrayOption != null) {
            if (!editTrayOption.title.isEmpty()) {
                editTrayOption.title =
                    translations.getTranslation(if (isInEditMode) "mobile_my_tray_edit_done" else "mobile_my_tray_edit")
            } else {
                editTrayOption.drawableBackground = app().resources.getDrawable(
                    if (isInEditMode) R.drawable.green_button_green_shadow_small_edit else R.drawable.white_button_green_shadow_small_edit
                )
            }
        }
        val addItemTrayOption = getTrayOption(TrayOptionEnum.ADD_ITEM)
        if (addItemTrayOption != null) {
            addItemTrayOption.title = translations.getTranslation(if (isInEditMode) "mobile_my_tray_empty_tray" else "mobile_add_items_to_tray")
            addItemTrayOption.drawableIcon = null
        }
        // Redraws the options so the changed titles and drawables appear.
        if (rvTrayOptions.adapter != null)
            rvTrayOptions.adapter!!.notifyDataSetChanged()
    }

    /**
     * Only yes sends the empty_cart event, queues the empty-cart request and clears the order's
     * delivery tip. No does nothing.
     */
    private fun showEmptyCartDialog() {
        app().dialogManager.showTwoChoiceDialog(
            "", app().appManager.translations
                .getTranslation("mobile_alert_message_you_are_clear_cart"),
            DialogButton(
                app().appManager.translations
                    .getTranslation("mobile_alert_btn_yes"),
                { dialog: DialogInterface?, which: Int ->
                    app().analyticsManager.sendEventToAnalytics("empty_cart", null, null, null)
                    this@MyTrayFragment.emptyCartRequest()
                    // The tip is cleared as soon as the request is queued, before any answer
                    // arrives.
                    app().orderManager.currentOrder.deliveryTip = null
                }
            ),
            DialogButton(
                app().appManager.translations
                    .getTranslation("mobile_alert_btn_no"),
                { _: DialogInterface?, _: Int -> }
            )
        )
    }

    /**
     * Queues an empty-cart request. On success the response's cart replaces the cart field before
     * the listener's default success handling runs. Failure goes straight to the default handling.
     */
    private fun emptyCartRequest() {
        app().requestManager.addToRequestQueue(
            EmptyCartRequest(
                EmptyCartRequestData(false),
                object :
                    OnServerRequestDoneListener<EmptyCartRequest, EmptyCartResponse> {
                    override fun onSuccess(
                        requestName: String,
                        baseServerRequest: EmptyCartRequest,
                        baseResponse: EmptyCartResponse
                    ) {
                        this@MyTrayFragment.cart = baseResponse.cart
                        super.onSuccess(requestName, baseServerRequest, baseResponse)
                    }

                    override fun onFailure(
                        s: String,
                        baseServerRequest: EmptyCartRequest,
                        failureResponse: BaseServerRequestResponse.ServerRequestFailureResponse
                    ) {
                        super.onFailure(s, baseServerRequest, failureResponse)
                    }
                })
        )
    }

    /**
     * Returns the first option of the given type in the attached TrayOptionsAdapter's data. It
     * returns null when no adapter is attached or no option matches. The cast throws if a
     * different adapter type is attached.
     */
    private fun getTrayOption(trayOptionEnum: TrayOptionEnum?): TrayOption? {
        if (rvTrayOptions.adapter == null) return null

        val trayOptions =
            ((rvTrayOptions.adapter) as TrayOptionsAdapter).data

        return trayOptions.firstOrNull { trayOption -> trayOption.trayOptionEnum == trayOptionEnum }
    }

    /**
     * Opens the tip sheet. Its close callback dismisses it.
     */
    fun showDeliveryTipBottomSheet() {
        val bottomSheet = DeliveryTipBottomSheet()
        bottomSheet.onDeliveryTipClickListener = (object :
            OnDeliveryTipClickListener {
            override fun onClose() {
                bottomSheet.dismiss()
            }
        })
        bottomSheet.show()
    }

    /**
     * Attaches the item adapter with a vertical layout and padded dividers, loads the current cart
     * items, and wires the swipe and favorite callbacks. The callbacks look items up by position
     * in cart.items, so adapter positions must follow that list's order.
     */
    private fun initTrayItemsAdapter() {
        rvTrayItems.adapter = trayItemsAdapter
        rvTrayItems.layoutManager = LinearLayoutManager(app())
        val dividerItemDecoration = DividerItemDecoration(
            app(),
            LinearLayoutManager.VERTICAL
        )
        val dividerDrawable = ContextCompat.getDrawable(
            app(),
            R.drawable.dvider_with_padding
        )
        // The !! throws if the divider drawable cannot be loaded.
        dividerItemDecoration.setDrawable(dividerDrawable!!)
        rvTrayItems.addItemDecoration(dividerItemDecoration)

        cart?.items?.let {
            trayItemsAdapter.setNewData(it)
        }

        trayItemsAdapter.setSwipeActionListener(object : SwipeActionListener {
            override fun onEditClicked(position: Int) {
                // An out-of-range position throws from get. The exception is caught and printed
                // here, so the edit is skipped.
                try {
                    cart?.items?.get(position)
                        ?.let { cartItem ->
                            val defaultValuesBundle = Bundle()
                            defaultValuesBundle.putString("item_info_item_name", cartItem.title)
                            defaultValuesBundle.putString("item_info_item_id", cartItem.itemKey)
                            AnalyticsManager.getInstance()
                                .sendEventToAnalytics("edit_item", defaultValuesBundle, null, null)
                            app().storeMenuManager.itemPickerViewModel.onEditItem(cartItem)
                        }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }

            // Keeps edit mode in step with swipes. Opening a row while not editing turns edit mode
            // on. Closing a row while editing turns it off once hasItemsInEditMode reports none.
            override fun onSwiped(position: Int, isOpen: Boolean) {
                if (!isInEditMode && isOpen) {
                    toggleEditMode(false)
                } else if (isInEditMode && !isOpen && !trayItemsAdapter.hasItemsInEditMode()) {
                    toggleEditMode(false)
                }
            }

            // The item is looked up only when an amount is chosen. If the cart changes while the
            // sheet is open, the position may then point to a different item.
            override fun onDuplicateClicked(position: Int) {
                val bottomSheet = DuplicateItemAmountBottomSheet()
                bottomSheet.setOnAmountDuplicateSelected(object : DuplicateItemAmountBottomSheet.OnAmountDuplicateSelected {
                    override fun onAmountSelected(
                        amount: Int
                    ) {
                        cart?.items?.get(position)?.let {
                            app().orderManager.sendItemDuplicateOrReduce(
                                it.itemKey,
                                it,
                                amount,
                                true
                            )
                        }
                    }
                })
                bottomSheet.show()
            }

            // Only items whose isEditableOrDuplicateableOrDiscount is true are removed. Taps on
            // other items are ignored.
            override fun onRemoveClicked(position: Int) {
                val cartItem = cart?.items?.get(position)
                if (cartItem?.isEditableOrDuplicateableOrDiscount == true)
                    removeItem(cartItem)
            }
        })

        trayItemsAdapter.onUpdateFavoriteStateListener = (object : OnUpdateFavoriteStateListener {
            // On success the returned favorite id is stored under the item key.
            // onRemoveFromFavorites needs that id later.
            override fun onAddToFavorites(item: CartItem) {
                app().favoritesManager.sendAddToFavorites(item.itemKey, item) { favoriteID: String ->
                    app().orderManager.currentOrder.favoriteItems[item.itemKey] = favoriteID
                }
            }

            // Nothing is sent without a stored id for this item key. The map entry is dropped only
            // after a successful response.
            override fun onRemoveFromFavorites(item: CartItem) {
                val favoriteID =
                    app().orderManager.currentOrder.favoriteItems[item.itemKey]
                favoriteID?.let {
                    app().favoritesManager.sendRemoveFromFavoritesRequest(
                        it, FavoritesType.ITEM,
                        object : OnServerRequestDoneListener<RemoveFromFavoritesRequest, RemoveFromFavoritesResponse> {
                            override fun onSuccess(
                                requestName: String,
                                baseServerRequest: RemoveFromFavoritesRequest,
                                baseResponse: RemoveFromFavoritesResponse
                            ) {
                                app().orderManager.currentOrder.favoriteItems
                                    .remove(item.itemKey)
                                super.onSuccess(requestName, baseServerRequest, baseResponse)
                            }
                        }
                    )
                }
            }
        })
    }

    /**
     * Updates the item count and both mcmoney sections from the cart field. The cart observer
     * calls it after updating that field.
     */
    fun refreshCart(){
        // A null items list counts as non-empty here, so the count text is still built.
        val isCartEmpty = cart == null || cart?.items?.size == 0

        if (!isCartEmpty) {
            tvAmountItems.text = cart?.itemsCount.toString() + " " + app().appManager.translations.getTranslation("payment_tray_preview_products")
        } else {
            tvAmountItems.text = ""
        }

        setUseMcmoneyLayoutData()
        setEarnedMcMoneyLayoutData()
    }

    /**
     * Shows the relevant amount only when the user's coin balance covers it. Example: balance "50"
     * and relevant "30" give 50 >= 30, so the text is "30 ". A null or non-integer value throws
     * and is caught, which clears the text. A balance below the amount leaves the text unchanged.
     * A total of "0" or a logged-out user hides the section, and this method never shows it again.
     */
    private fun setUseMcmoneyLayoutData() {
        if (cart != null) {
            try {
                val mcAvailable = app().userManager.user?.mcCoinsBalance!!.toInt()
                val mcForPay = cart?.cartMcMoney?.relevantMcmoney!!.toInt()
                if (mcAvailable >= mcForPay) {
                    tvUseMcmoneyAmount.text = cart?.cartMcMoney?.relevantMcmoney + " "
                }
            } catch (e: Exception) {
                tvUseMcmoneyAmount.text = ""
            }

            if (cart?.totalAmount == "0" || !app().userManager.isLoggedIn) {
                llUseMcmoneyLayout.visibility = View.GONE
            }
        }
    }

    /**
     * Shows the earned section when cartMcMoney reports didEarnMcCoins, then sets the coin text to
     * the accumulation plus the sale accumulation. The section is hidden if that sum is 0.
     * Example: "12" and "3" give 15. With no accumulation amount the sum stays 0, so the section
     * is hidden.
     */
    private fun setEarnedMcMoneyLayoutData() {
        val earnMcMoney = cart != null && cart!!.cartMcMoney != null && cart!!.cartMcMoney!!.didEarnMcCoins()

        rlMcMoneyContainer.visibility = if (earnMcMoney) View.VISIBLE else View.GONE

        var totalMcMoneyInt = 0

        val mcMoneyAccumulationAmount = cart?.cartMcMoney?.mcmoneyAccumulationAmount
        if (mcMoneyAccumulationAmount != null) {
            val mcMoneyAccumulate = NumberUtils.getNumberFromStringInteger(mcMoneyAccumulationAmount)
            val mcMoneySaleAccumulate = NumberUtils.getNumberFromStringInteger(cart?.cartMcMoney?.mcmoneySaleAccumulationAmount.toString())

            totalMcMoneyInt = mcMoneyAccumulate + mcMoneySaleAccumulate
        }


        tvCoinTitle.text = totalMcMoneyInt.toString()

        if (totalMcMoneyInt == 0) {
            rlMcMoneyContainer.visibility = View.GONE
        }
    }

    private fun removeItem(cartItem: CartItem) {
        app().orderManager.sendRemoveItemRequest(cartItem.itemKey, cartItem)
    }

    override fun initListeners() {
        btnNoItemsAddItem.setOnClickListener {
            app().mainActivity?.onMenuTabSelectedFromMyTray()
        }

        // Toggles coin use in the payment manager, the order and the checkbox image, then
        // recomputes the total. The total switches to totalWithMcmoney when the cart has one.
        ivUseMcmoneyCheckBox.setOnClickListener {
            shouldUseMcmoney = !shouldUseMcmoney
            app().mcPaymentManager.shouldUseMccoins.postValue(shouldUseMcmoney)
            app().orderManager.currentOrder.isUseMcCoins = shouldUseMcmoney
            if (shouldUseMcmoney) {
                ivUseMcmoneyCheckBox.setImageResource(R.drawable.mcmoney_checkbox_on_new)
            } else {
                ivUseMcmoneyCheckBox.setImageResource(R.drawable.mcmoney_checkbox_off_new)
            }
            updateTotalCostView()
        }

        myBenefitsLayout.setOnClickListener {
                app().myAccountManager.attemptToLaunchCompensationsFragment()
        }

        myCouponsLayout.setOnClickListener {
            app().couponsManager.startCouponsFlow()
        }

        // Opens the time-slot sheet with the title of the first selected slot, or an empty string.
        // The sheet reports back through onTimeSlotErrorBottomSheetDismissed.
        llFutureDeliveryData.setOnClickListener {
            val slotText = app().orderManager.currentOrder.futureDeliveryTimeSlots?.deliveryTimeSlots?.filter { it.isSelected }?.firstOrNull().let { it?.title ?: "" } ?: ""

            val timeSlotErrorBottomSheet = TimeSlotErrorBottomSheet(slotText)
            timeSlotErrorBottomSheet.setListener(this@MyTrayFragment)
            timeSlotErrorBottomSheet.show(true)
        }
    }

    /**
     * Shows the slot title chosen in the time-slot sheet.
     */
    override fun onTimeSlotErrorBottomSheetDismissed(newTitle: String) {
        tvFutureDeliveryTime.text = newTitle
    }

    /**
     * A missing total becomes an empty string, so setTotalCost shows only the symbol. The options
     * are redrawn as well.
     */
    private fun updateTotalCostView() {
        setTotalCost( calculateTotalCost() ?: "")
        rvTrayOptions.adapter?.notifyDataSetChanged()
    }
    /**
     * Uses totalWithMcmoney only when the checkbox is on and that value exists. Otherwise it uses
     * the cart's totalAmount, or null when there is no cart.
     */
    private fun calculateTotalCost(): String? {
        if (shouldUseMcmoney && this.cart?.cartMcMoney?.totalWithMcmoney != null) {
            return this.cart?.cartMcMoney!!.totalWithMcmoney
        }
        return this.cart?.totalAmount
    }

    /**
     * Parses the amount, formats it with US grouping, and drops any ".00". Text that does not
     * parse is shown as given. Example: "1234.5" becomes "1,234.5". Hebrew puts the nis_symbol
     * string before the number and other languages put it after, each with a leading space.
     */
    private fun setTotalCost(totalAmount: String): String {
        val applicationLanguage = app().languageManager.applicationLanguage
        val formattedAmount: String = try {
            val num = totalAmount.toDouble()
            val formatter = NumberFormat.getNumberInstance(Locale.US)

            formatter.format(num).replace(".00", "")
        } catch (nfe: NumberFormatException) {
            nfe.printStackTrace()
            Log.d("NumberFormatException", "NumberFormatException")
            totalAmount
        }
        val finalPrice: String
        if (applicationLanguage.title == Language.LanguageEnum.HE.title) {
            finalPrice = " " + app().resources.getString(R.string.nis_symbol) + formattedAmount
        } else {
            finalPrice = " " + formattedAmount + app().resources.getString(R.string.nis_symbol)
        }
        tvTotalCost.text = finalPrice
        return finalPrice
    }

    /**
     * Builds the delivery options: a titleless edit option, add-item and add-tip. Then it adds
     * either wallet payment plus wallet balance, or one finish-order payment. The wallet pair
     * needs a logged-in user with an active wallet whose balance is not "0". The titleless edit
     * option is the icon cell that getSpanSize and toggleEditModeTranslate expect.
     */
    private fun getDeliveryTrayOptions(translate: Translations): MutableList<TrayOption> {
        val data = ArrayList<TrayOption>()


        data.add(
            TrayOption(
                "", null,
                app().resources.getDrawable(R.drawable.white_button_green_shadow_small_edit),
                EDIT_TRAY
            )
        )
        data.add(
            TrayOption(
                translate.getTranslation("mobile_add_items_to_tray"), null,
                app().resources.getDrawable(R.drawable.white_button_green_shadow_narrow),
                ADD_ITEM
            )
        )
        data.add(
            TrayOption(
                translate.getTranslation("delivery_tip_cart_btn"), null,
                app().resources.getDrawable(R.drawable.white_button_green_shadow_narrow),
                ADD_TIP
            )
        )

        if (app().userManager.isLoggedIn && app().userManager.user != null && app().userManager.user!!.isMcWalletActive) {
            if (app().userManager.user?.mcWalletBalance != "0") {
                data.add(
                    TrayOption(
                        translate.getTranslation("mobile_mc_wallet_standard_payment"), null,
                        app().resources.getDrawable(R.drawable.yellow_button_shadow_small),
                        PAYMENT
                    )
                )
                data.add(
                    TrayOption(
                        translate.getTranslation("mobile_mc_wallet_balance_title") + " " + app().userManager.user?.mcWalletBalance,
                        null,
                        app().resources.getDrawable(R.drawable.yellow_button_shadow_small),
                        MC_WALLET
                    )
                )
                // Returning here skips finish-order, so PAYMENT is not the last option and takes
                // half a row beside MC_WALLET.
                return data
            }
        }

        data.add(
            TrayOption(
                translate.getTranslation("mobile_my_tray_finish_order"), null,
                app().resources.getDrawable(R.drawable.yellow_button_with_shadow),
                PAYMENT
            )
        )
        return data
    }

    /**
     * Matches the delivery list except that it has a titled edit option and no tip option. It is
     * used for orders that are neither delivery nor future delivery.
     */
    private fun getTrayOptions(translate: Translations): MutableList<TrayOption> {
        val data = ArrayList<TrayOption>()
        data.add(
            TrayOption(
                translate.getTranslation("mobile_my_tray_edit"), null,
                app().resources.getDrawable(R.drawable.white_button_green_shadow_narrow),
                EDIT_TRAY
            )
        )
        data.add(
            TrayOption(
                translate.getTranslation("mobile_add_items_to_tray"), null,
                app().resources.getDrawable(R.drawable.white_button_green_shadow_narrow),
                ADD_ITEM
            )
        )

        if (app().userManager.isLoggedIn && app().userManager.user != null && app().userManager.user!!.isMcWalletActive) {
            if (app().userManager.user?.mcWalletBalance != "0") {
                data.add(
                    TrayOption(
                        translate.getTranslation("mobile_mc_wallet_standard_payment"), null,
                        app().resources.getDrawable(R.drawable.yellow_button_shadow_small),
                        PAYMENT
                    )
                )
                data.add(
                    TrayOption(
                        translate.getTranslation("mobile_mc_wallet_balance_title") + " " + app().userManager.user?.mcWalletBalance,
                        null,
                        app().resources.getDrawable(R.drawable.yellow_button_shadow_small),
                        MC_WALLET
                    )
                )
                return data
            }
        }

        data.add(
            TrayOption(
                translate.getTranslation("mobile_my_tray_finish_order"), null,
                app().resources.getDrawable(R.drawable.yellow_button_with_shadow),
                PAYMENT
            )
        )
        return data
    }

    /**
     * Observes the order's cart, the user's favorite items and the user, each for the lifetime of
     * the view.
     */
    override fun initLiveData() {
        app().orderManager.currentOrder.cart.observe(viewLifecycleOwner) { cart ->
            if (cart != null) {
                this.cart = cart
                // The use section shows for a logged-in user whose coin balance is neither "0" nor
                // empty and whose total is not "0.00". refreshCart, which runs next, can still
                // hide it for a total of "0".
                llUseMcmoneyLayout.visibility =
                            if (app().userManager.isLoggedIn && app().userManager.user?.mcCoinsBalance != "0"
                                && (app().userManager.user?.mcCoinsBalance?.isEmpty() != true && cart.totalAmount != "0.00"))
                                View.VISIBLE
                            else
                                View.GONE

            }
            refreshCart()

            // The empty layout shows only when a cart has an empty items list. A null cart or null
            // items list hides it.
            cartIsEmptyLayout.visibility =
                if (cart?.items?.isEmpty() == true) View.VISIBLE else View.GONE
            (rvTrayItems.adapter as? TrayItemsAdapter)?.setNewData(cart?.items ?: emptyList())

            rvTrayItems.adapter?.notifyDataSetChanged()
            updateTotalCostView()
        }

        // favoriteItems is observed only if it exists at this moment. Any change redraws the
        // items.
        if (app().userManager.user?.favoriteItems != null) {
            app().userManager.user?.favoriteItems?.observe(viewLifecycleOwner) {
                rvTrayItems.adapter?.notifyDataSetChanged()
            }
        }

        app().userManager.userLiveData.observe(viewLifecycleOwner) { user ->
            if (user != null) {
                // Uses the same visibility rule as the cart observer, but reads the total from the
                // order's live data instead of the cart field.
                llUseMcmoneyLayout.visibility =
                            if (user.mcCoinsBalance != "0" && !user.mcCoinsBalance.isNullOrEmpty() && app().orderManager.currentOrder.cart.value?.totalAmount != "0.00")
                                View.VISIBLE
                            else
                                View.GONE
                // Repeats the balance-coverage check from setUseMcmoneyLayoutData whenever the
                // user changes.
                try {
                    val mcAvailable = app().userManager.user?.mcCoinsBalance!!.toInt()
                    val mcForPay = cart?.cartMcMoney?.relevantMcmoney!!.toInt()
                    if (mcAvailable >= mcForPay) {
                        tvUseMcmoneyAmount.text =
                            cart?.cartMcMoney?.relevantMcmoney + " "
                    }
                } catch (e: Exception) {
                    tvUseMcmoneyAmount.text = ""
                }

                // INVISIBLE keeps the space of the benefits layout when there are no
                // compensations.
                myBenefitsLayout.visibility = if (user.compensationList.size > 0) View.VISIBLE else View.INVISIBLE
            } else {
                // With no user, the use section is shown and benefits are hidden.
                llUseMcmoneyLayout.visibility = View.VISIBLE
                myBenefitsLayout.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * The checkout flow uses this callback to report a new future-delivery slot title to this
     * screen.
     */
    interface OnTimeSlotChangeListener {
        fun onTimeSlotChanged(newFutureDeliveryTime: String)
    }

    interface OnPaymentMethodTypeSelectedListener {
        fun onPaymentMethodTypeSelected(activity: UnifiedMcActivity?, paymentMethodId: String)
    }


    /**
     * Restores the header logo and the tab bar that initHeader and onResume hid.
     */
    override fun onDestroy() {
        header?.setLogoVisibility(true)
        bottomBar?.setTabBarVisibility(true)
        super.onDestroy()
    }

    /**
     * Hides the bottom navigation whatever value is passed.
     */
    override fun hideBottomNavigation(hide: Boolean) {
        super.hideBottomNavigation(true)
    }

    override fun onResume() {
        super.onResume()
        bottomBar?.setTabBarVisibility(false)
    }

    /**
     * Back switches to the main tab and reports the press as handled. The close icon uses
     * handleBackNavigation instead.
     */
    override fun onBackPressed(): Boolean {
        app().mainActivity?.changeBottomNavigationTab(UnifiedMcActivity.NavigationTabEnum.TAB_MAIN)
        return true
    }
}
