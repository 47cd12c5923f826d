/*
 * Binds a mixed list of menu items, favorite items and past orders into one RecyclerView, choosing
 * the row layout and view holder from each element's runtime type. Menu rows show price, price per
 * 100, labels and a sale-time note, and dim McMoney items the user cannot afford. Favorite rows
 * list the saved sub-items. Order rows show store, channel, date and either a status or a cancel
 * action, and can expand into a horizontal list of the order's items. Expansion state is kept by
 * position in the adapter's map: the toggle clicks and setAllItemsExpanded write it, and each
 * order bind reads it. Clicks are not handled here but are passed to three optional listener
 * interfaces set on the adapter.
 */
package il.co.calrivia.mcdonalds.adapters

import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.enums.TypeFaceType
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.adapters.MenuItemsAdapter.MenuItemsAdapterData.MenuItemViewAdapterDataEnum
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.FavoriteItem
import il.co.calrivia.mcdonalds.data.MenuItem
import il.co.calrivia.mcdonalds.data.Order
import il.co.calrivia.mcdonalds.data.OrderType
import il.co.calrivia.mcdonalds.data.SavedOrderItem
import il.co.calrivia.mcdonalds.managers.TimeManager
import il.co.calrivia.mcdonalds.server_request_data.GetOrderItemsRequestData
import il.co.calrivia.mcdonalds.server_requests.GetOrderItemsServerRequest
import il.co.calrivia.mcdonalds.server_responses.GetOrderItemsResponse
import il.co.calrivia.mcdonalds.utils.AnimationUtils
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.utils.NumberUtils
import il.co.calrivia.utils.images_fetcher.ImageUtils
import il.co.calrivia.widgets.InManageTextView

/**
 * The three layouts are given in the same order as the MenuItemViewAdapterDataEnum ordinals that
 * getItemViewType returns. isRecommended is passed on to label drawing and to regular-item clicks.
 */
class MenuItemsAdapter(mItems: List<Any>, var isRecommended: Boolean) :
    BaseRecyclerAdapter<Any>(
        mItems,
        R.layout.row_menu_item_new,
        R.layout.row_favorite_item,
        R.layout.row_last_order
    ) {

    /**
     * Maps adapter position to the expanded flag of an order row. A position with no entry is read
     * as expanded by LastOrderItemViewHolder. Entries are keyed by position, not by order, so they
     * stay with the slot if the list changes.
     */
    private val expandedItems = mutableMapOf<Int, Boolean>()

    /**
     * Receives menu-row clicks, split into McMoney and regular items; when null, the rows still
     * animate but nothing else happens.
     */
    var onMenuItemClicked: OnMenuItemClicked? = null

    var onFavoriteMenuItemClicked: OnFavoriteMenuItemClicked? = null

    /**
     * Receives order-row actions: row click, add one item or the whole order, cancel, and favorite
     * toggling from the nested items.
     */
    var myOrderItemClickListener: MyOrderItemClickListener? = null

    /**
     * Writes the flag for every current index, overriding any per-row toggles, then rebinds all
     * rows so the order holders pick up the new state.
     */
    fun setAllItemsExpanded(expanded: Boolean) {
        for (i in mItems.indices) {
            expandedItems[i] = expanded
        }

        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        view: View,
        viewType: Int
    ): RecyclerViewHolder<out Any> {
        // viewType is an ordinal produced by getItemViewType, so values()[viewType] recovers the
        // enum; an int outside 0..2 would throw.
        return when (MenuItemViewAdapterDataEnum.values()[viewType]) {
            MenuItemViewAdapterDataEnum.MENU_ITEM -> MenuItemViewHolder(view)
            MenuItemViewAdapterDataEnum.FAVORITE_MENU_ITEM -> FavoriteMenuItemViewHolder(view)
            MenuItemViewAdapterDataEnum.LAST_ORDER -> LastOrderItemViewHolder(view)
        }
    }

    override fun getItemViewType(position: Int): Int {
        val item = mItems[position]
        // FavoriteItem is tested before MenuItem, so an object matching both is shown as a
        // favorite; any other element type throws when the row is laid out.
        return when (item) {
            is FavoriteItem -> MenuItemViewAdapterDataEnum.FAVORITE_MENU_ITEM
            is MenuItem -> MenuItemViewAdapterDataEnum.MENU_ITEM
            is Order -> MenuItemViewAdapterDataEnum.LAST_ORDER
            else -> throw IllegalArgumentException("Unknown item type")
        }.ordinal
    }

    override fun getItemCount(): Int {
        return mItems.size
    }

    /**
     * Returns the channel label shown on order rows, or an empty string when nothing matches.
     * Example: channel 1 with packing type Order.PACKING_ID_TAKEAWAY gives the take-away
     * translation; channel 4 gives the title of the order type whose id equals the channel;
     * channel 8 gives "".
     */
    private fun getTextBySelectedPackingType(order: Order): String {
        var packingType = ""
        var selectedOrderType: OrderType? = null
        when (order.pickupChannel.toInt()) {
            // Channel 1 picks its title from the packing type; a packing type matching none of the
            // four cases leaves the text empty.
            1 -> when (order.selectedPackingType) {
                1 -> {
                    packingType = app().appManager.translations.getTranslation("restaurant-sitting-title")
                }
                Order.PACKING_ID_TAKEAWAY -> {
                    packingType = app().appManager.translations.getTranslation("restaurant-take-away-title")
                }
                Order.PACKING_ID_MCDRIVE -> {
                    packingType = app().appManager.translations.getTranslation("restaurant-drive-title")
                }
                Order.PACKING_ID_SERVE_TO_CAR -> {
                    packingType = app().appManager.translations.getTranslation("restaurant-car-serving-title")
                }
            }
            // These channels take their title from the matching order type
            2, 4, 16, 128 -> {
                // When no general declaration is loaded, or no order type has a matching id, the
                // title stays empty; a matching type with a null title also gives "".
                selectedOrderType = McApplication.app.generalDeclaration?.orderTypes?.find { item ->
                    item.id == order.pickupChannel
                }
                if (selectedOrderType != null) {
                    packingType = selectedOrderType.title ?: ""
                }
            }
        }
        return packingType
    }

    /**
     * menuViewType is declared for implementers, but view types here come from the enum ordinal,
     * not from viewType. The explicit numbers match the ordinals 0, 1 and 2.
     */
    interface MenuItemsAdapterData {
        val menuViewType: Int

        enum class MenuItemViewAdapterDataEnum(val viewType: Int) {
            MENU_ITEM(0),
            FAVORITE_MENU_ITEM(1),
            LAST_ORDER(2)
        }
    }

    /**
     * Binds a MenuItem row. Price, image, labels, the sale-time note and the enabled state are all
     * set again on each bind because the views are recycled.
     */
    private inner class MenuItemViewHolder(view: View) :
        RecyclerViewHolder<MenuItem>(view) {
        private val title: InManageTextView? = view.findViewById(R.id.title)
        private val price: InManageTextView? = view.findViewById(R.id.price)
        private val tvPricePer100: InManageTextView? = itemView.findViewById(R.id.tvPricePer100)
        private val arrow: ImageView? = view.findViewById(R.id.arrow)
        private val itemImage: ImageView? = view.findViewById(R.id.itemImage)
        private val rlRegularItemContainer: RelativeLayout = view.findViewById(R.id.rlContainer)
        private val saleTime: InManageTextView = view.findViewById(R.id.saleTime)
        private val label1: View = itemView.findViewById(R.id.label1)
        private val label2: View = itemView.findViewById(R.id.label2)
        private val ivLabel1: ImageView = label1.findViewById(R.id.ivLabel)
        private val ivLabel2: ImageView = label2.findViewById(R.id.ivLabel)

        /**
         * Dims the row to 30% and turns off clicks when isItemValid fails. It then writes the
         * McMoney price followed by the coin icon as an image span. If the drawable cannot be
         * loaded, the builder stays empty and the price view shows no text.
         */
        private fun setMcmoneyPrice(
            priceView: InManageTextView?,
            arrow: ImageView?,
            rlRegularItemContainer: RelativeLayout,
            menuItem: MenuItem,
            itemView: View
        ) {
            val mcm: MenuItem = menuItem
            val shouldDisableMcmItem = false == isItemValid(McApplication.app, mcm)
            rlRegularItemContainer.alpha = if (shouldDisableMcmItem) 0.3f else 1f
            itemView.isEnabled = !shouldDisableMcmItem
            itemView.isClickable = !shouldDisableMcmItem
            val priceText: String = NumberUtils.getPriceTextSmallerThanOne(mcm.mcMoneyPrice)
            val isShouldRoundPrice = McApplication.app.generalDeclaration?.shouldRoundPrice
                ?: false
            val mcmPrice: Any = NumberUtils.deleteZeroAfterDecimalPoint(
                priceText,
                isShouldRoundPrice
            )
            val ssb = SpannableStringBuilder()
            val d: Drawable? = ContextCompat
                .getDrawable(McApplication.app, R.drawable.mccoin_icon)
            if (d != null) {
                d.setBounds(0, 0, d.intrinsicWidth, d.intrinsicHeight)
                val span: ImageSpan = ImageSpan(d, DynamicDrawableSpan.ALIGN_CENTER)
                ssb.append(mcmPrice.toString())
                // The first space separates the number from the icon; the second space is the
                // character the ImageSpan replaces with the coin drawable.
                ssb.append(" ").append(" ", span, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            priceView?.text = ssb
            // A price that formats to "0" hides the view but keeps its space, unlike setPrice,
            // which uses GONE.
            priceView?.visibility =
                if (mcmPrice.toString() == "0") View.INVISIBLE else View.VISIBLE
            arrow?.visibility = View.GONE
        }

        /**
         * Takes the current offset-adjusted time as a four-digit time string, then shows or hides
         * the note depending on whether getTimeSaleText returns text. startStr and endStr are
         * asserted non-null, so a menu item without them throws here.
         */
        private fun setTimeSale(saleTime: InManageTextView, menuItem: MenuItem) {
            val serverTimeZeroHour = TimeManager.getInstance()
                .getTimeFormat4Digit(TimeManager.getCurrentTimeWithOffsetInMillis())
            val startSaleTime = menuItem.startStr!!
            val endSaleTime = menuItem.endStr!!

            val timeSaleText = getTimeSaleText(startSaleTime, endSaleTime, serverTimeZeroHour)
            saleTime.visibility = if (timeSaleText.isNotEmpty()) View.VISIBLE else View.GONE
            saleTime.text = timeSaleText
        }

        /**
         * Returns true only when firstTime is strictly later than secondTime. Note that the
         * later-tested value is the second argument. Both strings must hold hour and minute
         * separated by ":" or the split or toInt fails. Example: ("10:30", "11:05") is true
         * because 11 > 10; ("11:05", "11:20") compares minutes, 20 > 5, so it is true; equal times
         * give false.
         */
        fun isFirstTimeAfter(secondTime: String, firstTime: String): Boolean {
            val firstTimeArr = firstTime.split(":")
            val secondTimeArr = secondTime.split(":")
            val firstTimeStartHour = firstTimeArr[0].toInt()
            val firstTimeStartMinute = firstTimeArr[1].toInt()
            val secondTimeHour = secondTimeArr[0].toInt()
            val secondTimeMinute = secondTimeArr[1].toInt()
            if (firstTimeStartHour > secondTimeHour) {
                return true
            }
            return if (firstTimeStartHour != secondTimeHour) {
                false
            } else firstTimeStartMinute > secondTimeMinute
        }

        /**
         * Shows "valid from" while the start time is still ahead. Shows nothing when the time is
         * already inside the window, when there is no valid end, or while the end is still ahead.
         * Once the end has passed it shows "valid until", as the older StoreMenuItemsAdapter does.
         */
        private fun getTimeSaleText(
            startSaleTime: String,
            endSaleTime: String,
            serverTime: String
        ): String {
            // Worked example with start "10:00" and end "14:00": at server time "09:00" the first
            // branch fires, giving "valid from 10:00". At "15:30" the window test fails, the end
            // is valid and the server time is after the end, so the else branch gives "valid until
            // 14:00". Because each validity check comes first and && short-circuits, an empty or
            // invalid start or end is never parsed.
            val translations = app().appManager.translations
            return when {
                isValidStartTime(startSaleTime) && isFirstTimeAfter(serverTime, startSaleTime) -> {
                    translations.getTranslation("mobile_time_sale_valid_from") + " " + startSaleTime
                }
                isValidStartTime(startSaleTime) && isValidEndTime(endSaleTime) && isFirstTimeAfter(
                    startSaleTime,
                    serverTime
                ) && isFirstTimeAfter(serverTime, endSaleTime) ||
                        !isValidEndTime(endSaleTime) || !isFirstTimeAfter(endSaleTime, serverTime) -> {
                    ""
                }
                else -> {
                    translations.getTranslation("mobile_time_sale_valid_until") + " " + endSaleTime
                }
            }
        }

        /**
         * An empty string and the MenuItem marker constant both count as no start time;
         * isValidEndTime does the same for the end.
         */
        private fun isValidStartTime(startTime: String): Boolean {
            return startTime.isNotEmpty() && startTime != MenuItem.START_HOUR_INVALID
        }

        private fun isValidEndTime(endTime: String): Boolean {
            return endTime.isNotEmpty() && endTime != MenuItem.END_HOUR_INVALID
        }

        /**
         * Null items and McMoney header items are never valid. Regular items are always valid. A
         * McMoney item is valid only when the user's coin balance, minus the McMoney already in
         * the current cart, covers its price. Example: balance 50, cart uses 30, price 25 gives 20
         * ≥ 25, which is false, so the row is dimmed. With no user the balance is null and the
         * result is false.
         */
        private fun isItemValid(app: McApplication, menuItem: MenuItem?): Boolean {
            val user = app.userManager.user
            val mcCoinsTotalBalance = user?.mcCoinsBalance?.toDouble()
            val mcCoinBalanceUsed: Double = app.orderManager.currentOrder.cart.value?.totalMcMoney ?: 0.0
            return if (menuItem != null && !menuItem.isMcMoneyHeaderItem) {
                if (!menuItem.isMcMoneyItem) {
                    true
                } else {
                    val mcmPrice = if (menuItem.mcMoneyPrice.isNotEmpty()) menuItem
                        .mcMoneyPrice else "0"

                    mcCoinsTotalBalance != null && mcCoinsTotalBalance - mcCoinBalanceUsed >=
                            mcmPrice.toDouble()
                }
            } else {
                false
            }
        }

        /**
         * Places the currency symbol before the number for left-to-right languages and after it
         * for right-to-left ones, then prefixes the gram or milliliter title by weightType "1" or
         * "2". Any other weightType leaves the text as it was.
         */
        private fun setPricePer100Text(item: MenuItem) {
            val nisSymbol = app().resources.getString(R.string.nis_symbol)
            val pricePer100: String = if (false == app().languageManager.isRTL) {
                "$nisSymbol ${item.pricePer100}"
            } else {
                "${item.pricePer100} $nisSymbol"
            }
            if (item.weightType == "1") {
                tvPricePer100?.text = ((app().appManager.translations.getTranslation("mobile_menu_weight_type_gram_title")
                        + " " + pricePer100))
            } else if (item.weightType == "2") {
                tvPricePer100?.text = ((app().appManager.translations.getTranslation("mobile_menu_weight_type_milliliter_title") + " "
                        + pricePer100))
            }
        }

        /**
         * Reads the holder's item property rather than a parameter. Whole prices drop the
         * decimals: 12.0 shows "12" and 12.5 shows "12.50". A zero price removes the view.
         */
        private fun setPrice() {
            val isRtl = app().languageManager.isRTL
            val item: MenuItem = item as MenuItem
            val price: String =
                if (item.price % 1 == 0.0) item.price.toInt().toString()
                else  String.format("%.2f", item.price)
            val shekelText: String = app().resources.getString(R.string.nis_symbol)
            val priceText =
                if (isRtl) "${price} ${shekelText}"
                else  "${shekelText} ${price}"
            this.price?.text = priceText
            this.price?.visibility = if (item.price == 0.0) View.GONE else View.VISIBLE
        }

        private fun initItemLabels(item: MenuItem) {
            // Both label images are hidden first, so a recycled row shows no old labels when the
            // item has label 0; drawing is left to labelsManager.
            val intArray: Array<ImageView> = arrayOf(ivLabel1, ivLabel2)
            ivLabel1.visibility = View.GONE
            ivLabel2.visibility = View.GONE

            if (item.label != 0) {
                (app() as McApplication).labelsManager
                    .drawItemLabels(item, intArray, isRecommended)
            }
        }

        /**
         * Runs in a fixed order: price per 100, the plain price, then title, enabled state,
         * McMoney price, image, labels, click and sale time. The setPrice call comes before
         * setMcmoneyPrice, so for McMoney items the coin price overwrites the plain one. Each
         * generalDeclaration!! throws if the declaration has not been loaded.
         */
        override fun updateRowData(item: MenuItem, position: Int, payloads: List<MenuItem>) {
            tvPricePer100?.apply {
                visibility = if (
                    item.pricePer100.isNotEmpty() &&
                    McApplication.app.generalDeclaration!!.shouldShowPricePer100
                ) View.VISIBLE else View.GONE
            }
            if (item.pricePer100.isNotEmpty() &&
                McApplication.app.generalDeclaration!!.shouldShowPricePer100
            ) {
                setPricePer100Text(item)
            }
            setPrice()
            // McMoney items show MEITName instead of the regular title.
            title?.text = if (item.isMcMoneyItem) {
                item.MEITName
            } else {
                item.title
            }
            if (item.isGroupItem()) {
                val isRtl = app().languageManager.isRTL
                if (isRtl) {
                    title?.text = "${title?.text} > "
                } else {
                    title?.text = "${title?.text} > " // > Unicode \u003E, decimal 62
                }
            }
            // Resets the enabled look each bind because setMcmoneyPrice may have dimmed and
            // disabled this recycled view for an earlier item.
            rlRegularItemContainer.alpha = 1.0f
            itemView.isEnabled = true
            itemView.isClickable = true
            // Header items keep only the title: no McMoney price check and no image load.
            if (item.isMcMoneyHeaderItem) {
                // just title
            } else {
                if (item.isMcMoneyItem) {
                    setMcmoneyPrice(price, arrow, rlRegularItemContainer, item, itemView)
                } else {
                    rlRegularItemContainer.alpha = 1.0f
                }
                ImageUtils.loadImage(item.imageUrl, itemImage)
            }
            if (McApplication.app.generalDeclaration!!.shouldShowLabels) {
                initItemLabels(item)
            }
            // The zoom animation runs on every click, even when no listener is set; position is
            // the one captured at bind time.
            itemView.setOnClickListener {
                AnimationUtils.startZoomInOutAnimation(itemView)
                if (item.isMcMoneyItem) {
                    onMenuItemClicked?.onMcCoinItemClicked(item, position)
                } else {
                    onMenuItemClicked?.onRegularItemClicked(item, position, isRecommended)
                }
            }
            setTimeSale(saleTime, item)
        }
    }


    /**
     * Binds a FavoriteItem row. The plus icon and the whole row send the same callback, and the
     * heart is always hidden in this list.
     */
    private inner class FavoriteMenuItemViewHolder(view: View) :
        RecyclerViewHolder<FavoriteItem>(view) {
        private val ivPlus: InManageTextView = itemView.findViewById(R.id.ivPlus)

        private val ivItemImage: ImageView = itemView.findViewById(R.id.ivItemImage)
        private val tvTitle: InManageTextView = itemView.findViewById(R.id.tvTitle)
        private val tvSubtitle: InManageTextView = itemView.findViewById(R.id.tvSubtitle)
        private val ivHeart: ImageView = itemView.findViewById(R.id.ivHeart)

        /**
         * Joins the titles of the saved item's sub-items one per line; with no saved order item or
         * no sub-items the result is null.
         */
        fun makeSubItemsTitle(item: FavoriteItem): String? {
            return item.savedOrderItem?.iSubItems?.joinToString("\n") {
                it.title
            }
        }

        override fun updateRowData(
            item: FavoriteItem,
            position: Int,
            payloads: List<FavoriteItem>
        ) {
            tvTitle.text = item.title
            tvSubtitle.text = makeSubItemsTitle(item)
            // Image load errors are caught and printed so a failed load does not stop the row's
            // remaining text and click setup.
            try {
                ImageUtils.loadImage(item.imageUrl, ivItemImage)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            ivPlus.setOnClickListener {
                onFavoriteMenuItemClicked?.onFavoriteItemClicked(item)
            }
            ivHeart.visibility = View.GONE
            itemView.setOnClickListener {
                onFavoriteMenuItemClicked?.onFavoriteItemClicked(item)
            }
        }
    }


    /**
     * Binds an Order row in one of two mutually exclusive views: a collapsed summary (llContainer)
     * and an expanded view with the order's items and an add-all action. The two copies of
     * address, channel and date are both filled on every bind.
     */
    internal inner class LastOrderItemViewHolder(view: View) :
        RecyclerViewHolder<Order>(view) {

        var llContainer: LinearLayout = view.findViewById(R.id.llContainer)
        var ivLocation: ImageView = view.findViewById(R.id.ivLocation)
        var tvAddress: InManageTextView = view.findViewById(R.id.tvAddress)
        var tvPickUpChannel: InManageTextView = view.findViewById(R.id.tvPickUpChannel)
        var tvDate: InManageTextView = view.findViewById(R.id.tvDate)
        var tvActiveOrder: InManageTextView = view.findViewById(R.id.tvActiveOrder)
        var ivOrderStatusOrCancel: ImageView = view.findViewById(R.id.ivOrderStatusOrCancel)
        var tvOrderStatusOrCancel: InManageTextView =
            view.findViewById(R.id.tvOrderStatusOrCancel)
        var ivToggleOff: ImageView = view.findViewById(R.id.ivToggleOff)

        var expandedLayout: View = view.findViewById(R.id.viewExpanded)
        var tvActiveOrderExpanded: InManageTextView =
            view.findViewById(R.id.tvActiveOrderExpanded)
        var rlAddToTray: RelativeLayout = expandedLayout.findViewById(R.id.rlAddToTray)
        var tvAddressExpanded: InManageTextView =
            expandedLayout.findViewById(R.id.tvAddressExpanded)
        var tvPickUpChannelExpanded: InManageTextView =
            expandedLayout.findViewById(R.id.tvPickUpChannelExpanded)
        var tvDateExpanded: InManageTextView = expandedLayout.findViewById(R.id.tvDateExpanded)
        var tvOrderStatusExpanded: InManageTextView =
            expandedLayout.findViewById(R.id.tvOrderStatusExpanded)
        var ivToggleOn: ImageView = expandedLayout.findViewById(R.id.ivToggleOn)
        var ivAdd: ImageView = expandedLayout.findViewById(R.id.ivAdd)
        var rvOrderItems: RecyclerView = expandedLayout.findViewById(R.id.rvOrderItems)
        var tvAddAllToTray: InManageTextView =
            expandedLayout.findViewById<View>(R.id.tvAddAllToTray) as InManageTextView

        /**
         * Mirrors the visible state of this holder; the row click reports it to onOrderClicked.
         */
        var isToggleOn: Boolean = false
        var orderItemsAdapter: OrderItemsAdapter? = null

        /**
         * Set by determineIfShouldShowCancel and read by initStatusOrCancelTexts, so those two
         * calls must keep their order in updateRowData.
         */
        var shouldShowCancelText: Boolean = false
        var isActiveOrderVisibility: Boolean = false
        var isPendingStatus: Boolean = false

        override fun updateRowData(item: Order, position: Int, payloads: List<Order>) {
            initGeneralTexts(item)

            determineIfShouldShowCancel(item)

            initStatusOrCancelTexts(item, position)

            tvActiveOrder.text = item.statusTitle
            tvActiveOrder.visibility = if (Order.isInPendingMakeOrReadyMode(item.orderStatus) ||
                item.orderStatus == "1") {
                View.VISIBLE
            } else {
                View.GONE
            }

            // A position never toggled counts as expanded, so order rows open expanded by default.
            isToggleOn = expandedItems[position] ?: true

            if (isToggleOn) {
                // An expanded order with no items yet gets an empty nested list at once, then a
                // request to fetch its items; the success callback fills the list in.
                if (item.orderItems.isNotEmpty()) {
                    initOrderItemsRecycler(item)
                } else {
                    initOrderItemsRecycler(item)
                    sendGetOrderItemsServerRequest(item, position)
                }
            }

            toggleExpandedViewVisibility(isToggleOn)

            itemView.setOnClickListener {
                myOrderItemClickListener?.onOrderClicked(item, position, isToggleOn)
            }

            // Expanding rebuilds the nested list from the order's current items and does not send
            // a request; the stored flag lets the state survive a rebind.
            ivToggleOff.setOnClickListener {
                initOrderItemsRecycler(item)
                expandedItems[position] = true
                toggleExpandedViewVisibility(true)
            }

            ivToggleOn.setOnClickListener {
                expandedItems[position] = false
                toggleExpandedViewVisibility(false)
            }
        }

        /**
         * Queues a request for the order's items. onSuccess rebuilds the nested list from
         * order.orderItems rather than reading the response object. A failure does nothing, so the
         * empty list stays.
         */
        private fun sendGetOrderItemsServerRequest(order: Order, position: Int) {
            val getOrderItemsRequest = GetOrderItemsServerRequest(
                GetOrderItemsRequestData(order),
                object : OnServerRequestDoneListener<GetOrderItemsServerRequest, GetOrderItemsResponse> {
                    override fun onSuccess(
                        requestName: String,
                        baseServerRequest: GetOrderItemsServerRequest,
                        baseResponse: GetOrderItemsResponse
                    ) {
                        // The identity check skips the rebuild when this holder has since been
                        // rebound to another order, so a late reply cannot fill a recycled row.
                        if (item === order) {
                            initOrderItemsRecycler(order)
                        }
                    }

                    override fun onFailure(
                        requestName: String,
                        baseServerRequest: GetOrderItemsServerRequest,
                        serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse
                    ) {

                    }
                }
            )
            app().requestManager.addToRequestQueue(getOrderItemsRequest)
        }

        /**
         * Changes only this holder's view and flag; the toggle clicks store the state in
         * expandedItems, so a rebind brings it back.
         */
        fun toggleExpandedViewVisibility(expand: Boolean) {
            isToggleOn = expand

            expandedLayout.visibility = if (expand) {
                View.VISIBLE
            } else {
                View.GONE
            }

            llContainer.visibility = if (expand) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }

        /**
         * Builds a new OrderItemsAdapter each call, with hearts hidden, and forwards its heart and
         * add clicks to myOrderItemClickListener with this order. It also fills the expanded
         * status line, the status icon and the add-all button.
         */
        fun initOrderItemsRecycler(order: Order) {
            orderItemsAdapter = OrderItemsAdapter(order.orderItems)
            orderItemsAdapter?.shouldShowHeartIcon = false
            orderItemsAdapter?.onOrderItemClickedListener = object : OrderItemsAdapter.OnOrderItemClickedListener {
                override fun onHeartClicked(savedOrderItem: SavedOrderItem, onFavStateChanged: () -> Unit) {
                    myOrderItemClickListener?.onFavoriteBtnClicked(order, savedOrderItem, onFavStateChanged)
                }

                override fun onAddItemClicked(savedOrderItem: SavedOrderItem) {
                    myOrderItemClickListener?.onAddFromCurrentOrder(order, savedOrderItem, false)
                }

            }

            rvOrderItems.layoutManager = LinearLayoutManager(app(), LinearLayoutManager.HORIZONTAL, false)
            rvOrderItems.adapter = orderItemsAdapter

            tvActiveOrderExpanded.text = order.statusTitle
            // INVISIBLE keeps the slot's space; the plain status line below is shown only when
            // this active-order line is not.
            tvActiveOrderExpanded.visibility = if (Order.isInPendingMakeOrReadyMode(order.orderStatus) ||
                order.orderStatus == "1") {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }

            tvOrderStatusExpanded.text = order.statusTitle
            tvOrderStatusExpanded.visibility = if (tvActiveOrderExpanded.visibility == View.VISIBLE) {
                View.GONE
            } else {
                View.VISIBLE
            }

            // Statuses "4" and "7" get the X icon and every other status gets the check icon;
            // setupStatusUI uses the same rule for the collapsed view.
            val icon = if (
                (order.orderStatus == "4") ||
                (order.orderStatus == "7")
            ) {
                R.drawable.ic_x
            } else {
                R.drawable.ic_v
            }
            tvOrderStatusExpanded.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, 0, 0, 0)

            // The add-all button is hidden, though it keeps its space, when no order item has
            // isShowActionButtons set. The click listener checks the same flag, and on click it
            // sends a null item with isAllOrder true.
            val shouldHideAddToTray = order.orderItems.firstOrNull { orderItem ->
                orderItem.isShowActionButtons
            } == null

            rlAddToTray.visibility = if (shouldHideAddToTray) View.INVISIBLE else View.VISIBLE

            rlAddToTray.setOnClickListener {
                if (!shouldHideAddToTray) {
                    myOrderItemClickListener?.onAddFromCurrentOrder(order, null, true)
                }
            }
        }

        /**
         * Both branches reset the typeface and text size. The status branch also clears the click
         * listeners, so a recycled row does not keep an earlier order's cancel action.
         */
        private fun initStatusOrCancelTexts(item: Order, position: Int) {
            if (shouldShowCancelText) {
                setupCancelUI()
                setupCancelClickListeners(item, position)
                tvOrderStatusOrCancel.setTypefaceByLanguage(TypeFaceType.COND_BOLD)
                tvOrderStatusOrCancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)

            } else {
                setupStatusUI(item)
                tvOrderStatusOrCancel.setOnClickListener(null)
                ivOrderStatusOrCancel.setOnClickListener(null)
                tvOrderStatusOrCancel.setTypefaceByLanguage(TypeFaceType.REGULAR)
                tvOrderStatusOrCancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            }
        }

        private fun setupCancelUI() {
            tvOrderStatusOrCancel.text =
                (app().appManager.translations).getTranslation("mobile_my_order_cancel_order")
            tvOrderStatusOrCancel.setTextColor(ContextCompat.getColor(app(), R.color.red_color))
            ivOrderStatusOrCancel.setImageDrawable(
                ContextCompat.getDrawable(app(), R.drawable.ic_cancel_order)
            )
        }

        /**
         * The text and the icon share one listener so either one cancels this order with the
         * position captured at bind time.
         */
        private fun setupCancelClickListeners(item: Order, position: Int) {
            val clickListener = View.OnClickListener {
                myOrderItemClickListener?.onCancelOrderClicked(item, position)
            }
            tvOrderStatusOrCancel.setOnClickListener(clickListener)
            ivOrderStatusOrCancel.setOnClickListener(clickListener)
        }

        private fun setupStatusUI(item: Order) {
            tvOrderStatusOrCancel.text = item.statusTitle
            tvOrderStatusOrCancel.setTextColor(ContextCompat.getColor(app(), R.color.grey_707070))

            val icon = if (
                item.orderStatus == "4" ||
                item.orderStatus == "7"
            ) {
                R.drawable.ic_x
            } else {
                R.drawable.ic_v
            }
            ivOrderStatusOrCancel.setImageDrawable(ContextCompat.getDrawable(app(), icon))
        }

        /**
         * A future-delivery order pending 3DS always shows cancel, and in that case the other two
         * flags keep whatever the previous bind set. Otherwise cancel needs three things: the
         * order is active (or not yet taken for the future-delivery channel) and not status "4";
         * it is pending; and it is either a store pickup or still within its cancel-until time.
         */
        private fun determineIfShouldShowCancel(item: Order) {
            val isFutureDelivery = item.isFutureDeliveryPending3DS()
            val shouldShowCancel = item.isPickupChannelIsFutureDelivery()

            if (isFutureDelivery) {
                shouldShowCancelText = true
            } else {
                isActiveOrderVisibility = isActiveOrderButtonVisibility(item)
                        && (item.isInPendingMakeOrReadyMode() ||
                        (item.isOrderTaken() == false && shouldShowCancel))
                        && item.orderStatus != "4"

                isPendingStatus = item.isOrderPending() || shouldShowCancel && item.isOrderIsFutureDelivery()

                shouldShowCancelText = isActiveOrderVisibility
                        && isPendingStatus
                        && (item.isStorePickup() || shouldShowCancel && item.isCancelUntilValid())
            }
        }

        /**
         * Fills the collapsed and expanded copies of store name, channel label and date with the
         * same values, plus the translated add-all caption.
         */
        private fun initGeneralTexts(item: Order) {
            val address = item.storeName

            tvAddress.text = address
            tvAddressExpanded.text = address

            tvPickUpChannel.text = getTextBySelectedPackingType(item)
            tvPickUpChannelExpanded.text = tvPickUpChannel.text

            val date = item.date

            tvDate.text = date
            tvDateExpanded.text = date

            tvAddAllToTray.text = app().appManager.translations.getTranslation("add_all_order_to_cart")
        }

        /**
         * Delivery orders always qualify; other orders qualify only when tracker status is enabled
         * in the loaded general declaration, and a missing declaration counts as disabled.
         */
        private fun isActiveOrderButtonVisibility(order: Order): Boolean {
            return order.isDelivery() || McApplication.app.generalDeclaration?.isGetTrackerStatusEnabled() == true
        }
    }

    interface OnMenuItemClicked {
        fun onRegularItemClicked(item: MenuItem, position: Int, isRecommended: Boolean)
        fun onMcCoinItemClicked(item: MenuItem, position: Int)
    }

    interface OnFavoriteMenuItemClicked {
        fun onFavoriteItemClicked(item: FavoriteItem)
    }

    /**
     * onAddFromCurrentOrder gets a single item with isAllOrder false from the nested list, and a
     * null item with isAllOrder true from the add-all button.
     */
    interface MyOrderItemClickListener {
        fun onOrderClicked(order: Order, position: Int, isToggleOn: Boolean)
        fun onAddFromCurrentOrder(order: Order, savedOrderItem: SavedOrderItem?, isAllOrder: Boolean)
        fun onCancelOrderClicked(order: Order, position: Int)
        fun onFavoriteBtnClicked(order: Order, savedOrderItem: SavedOrderItem, onFavStateChanged: () -> Unit)
        fun onOrderItemAddedToFavorites(order: Order, mealKey: String, favoriteId: String)
    }
}
