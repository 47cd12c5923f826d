/*
 * Binds a list of past orders into rows that each show either a collapsed summary or an expanded
 * panel with a horizontal list of the order's items. Expansion per adapter position is kept in
 * expandedItems, which every holder and setAllItemsExpanded share; a position with no entry counts
 * as expanded. Each bind fills the general texts, computes the cancel flags, draws the status or
 * cancel row, and then shows or hides the expanded panel, fetching items from the server when an
 * expanded order has none. User actions leave the adapter only through myOrderItemClickListener;
 * while it is null, taps do nothing.
 */
package il.co.calrivia.mcdonalds.adapters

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
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.Order
import il.co.calrivia.mcdonalds.data.OrderType
import il.co.calrivia.mcdonalds.data.SavedOrderItem
import il.co.calrivia.mcdonalds.server_request_data.GetOrderItemsRequestData
import il.co.calrivia.mcdonalds.server_requests.GetOrderItemsServerRequest
import il.co.calrivia.mcdonalds.server_responses.GetOrderItemsResponse
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.widgets.InManageTextView

class MyOrdersAdapter(mItems: List<Order>) : BaseRecyclerAdapter<Order>(mItems, R.layout.row_last_order) {

    /**
     * Keyed by adapter position, not by order, so entries do not follow an order when items are
     * inserted or removed; a missing key is read as expanded in updateRowData.
     */
    private val expandedItems = mutableMapOf<Int, Boolean>()

    override fun app(): McApplication {
        return super.app() as McApplication
    }

    /**
     * Writes an entry for every current position, then rebinds all rows so each holder rereads its
     * state; positions added later have no entry and fall back to expanded.
     */
    fun setAllItemsExpanded(expanded: Boolean) {
        mItems.indices.forEach { expandedItems[it] = expanded }

        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(
        parent: ViewGroup,
        itemView: View,
        viewType: Int
    ): BaseRecyclerAdapter<Order>.RecyclerViewHolder<out Order> {
        return MyOrderViewHolder(itemView)
    }

    /**
     * Returns the pickup channel label used on both the collapsed and expanded rows. For channel 1
     * the translation key is chosen by selectedPackingType; for channels 2, 4, 16 and 128 it is
     * the title of the first order type in the general declaration whose id equals pickupChannel.
     * Any other channel or packing type, a missing declaration, no matching type, or a null title
     * all yield the empty string.
     */
    private fun getTextBySelectedPackingType(order: Order): String {

        var packingTypeText = ""

        // Channel 1 is labelled by the packing type, the other channels by their order type title
        when (order.pickupChannel.toInt()) {
            1 -> {
                when (order.selectedPackingType) {
                    1 -> {
                        packingTypeText = app().appManager.translations.getTranslation("restaurant-sitting-title")
                    }
                    Order.PACKING_ID_TAKEAWAY -> {
                        packingTypeText = app().appManager.translations.getTranslation("restaurant-take-away-title")
                    }
                    Order.PACKING_ID_MCDRIVE -> {
                        packingTypeText = app().appManager.translations.getTranslation("restaurant-drive-title")
                    }
                    Order.PACKING_ID_SERVE_TO_CAR -> {
                        packingTypeText = app().appManager.translations.getTranslation("restaurant-car-serving-title")
                    }
                }
            }
            2, 4, 16, 128 -> {
                var orderType: OrderType? = null
                // With no general declaration the function returns at once with the still empty
                // label.
                for (orderTypeIt in app().generalDeclaration?.orderTypes ?: return packingTypeText) {
                    if (orderTypeIt.id == order.pickupChannel) {
                        orderType = orderTypeIt
                        break
                    }
                }

                if (orderType != null)
                    packingTypeText = orderType.title ?: return packingTypeText
            }
        }

        return packingTypeText
    }

    override fun getItemCount(): Int {
        return mItems.size
    }

    /**
     * View references are looked up once when the holder is created and reused on every bind; the
     * flag fields below carry state between the steps of one updateRowData call and between binds.
     */
    inner class MyOrderViewHolder(itemView: View) : RecyclerViewHolder<Order>(itemView) {

        /**
         * Evaluated once when the holder is constructed, from the holder's item at that moment.
         */
        var orderItemsAdapter: OrderItemsAdapter? = item?.orderItems?.let { OrderItemsAdapter(it) }
        /**
         * fixed info
         */
        var llContainer: LinearLayout = itemView.findViewById(R.id.llContainer)
        var ivLocation: ImageView = itemView.findViewById(R.id.ivLocation)
        var tvAddress: InManageTextView = itemView.findViewById(R.id.tvAddress)
        var tvPickUpChannel: InManageTextView = itemView.findViewById(R.id.tvPickUpChannel)
        var tvDate: InManageTextView = itemView.findViewById(R.id.tvDate)
        var tvActiveOrder: InManageTextView = itemView.findViewById(R.id.tvActiveOrder)
        var tvActiveOrderExpanded: InManageTextView = itemView.findViewById(R.id.tvActiveOrderExpanded)
        var ivOrderStatusOrCancel: ImageView = itemView.findViewById(R.id.ivOrderStatusOrCancel)
        var tvOrderStatusOrCancel: InManageTextView = itemView.findViewById(R.id.tvOrderStatusOrCancel)
        var ivToggleOff: ImageView = itemView.findViewById(R.id.ivToggleOff)




        /**
         * all view expanded
         */
        var expandedLayout: View = itemView.findViewById(R.id.viewExpanded)
        /**
         * Views of the expanded panel are looked up inside expandedLayout rather than in the whole
         * row.
         */
        var rlAddToTray: RelativeLayout = expandedLayout.findViewById(R.id.rlAddToTray)
        var tvAddressExpanded: InManageTextView = expandedLayout.findViewById(R.id.tvAddressExpanded)
        var tvPickUpChannelExpanded: InManageTextView = expandedLayout.findViewById(R.id.tvPickUpChannelExpanded)
        var tvDateExpanded: InManageTextView = expandedLayout.findViewById(R.id.tvDateExpanded)
        var tvOrderStatusExpanded: InManageTextView = expandedLayout.findViewById(R.id.tvOrderStatusExpanded)
        var ivToggleOn: ImageView = expandedLayout.findViewById(R.id.ivToggleOn)
        var ivAdd: ImageView = expandedLayout.findViewById(R.id.ivAdd)
        var rvOrderItems: RecyclerView = expandedLayout.findViewById(R.id.rvOrderItems)
        var tvAddAllToTray: InManageTextView = expandedLayout.findViewById(R.id.tvAddAllToTray)




        /**
         * Mirrors whether the expanded panel is shown; toggleExpandedViewVisibility keeps it in
         * sync and the row click passes it to onOrderClicked.
         */
        var isToggleOn = false
        var isActiveOrderVisibility = false
        var isPendingStatus = false
        /**
         * Set by determineIfShouldShowCancel and read by initStatusOrCancelTexts in the same bind.
         */
        var shouldShowCancelText = false
        /**
         * Set by initGeneralTexts and read when the add-to-tray area is tapped, where it chooses
         * between adding the whole order and cancelling it.
         */
        var isCancelMode = false

        /**
         * determineIfShouldShowCancel must run before initStatusOrCancelTexts, because the latter
         * only reads the shouldShowCancelText it leaves behind.
         */
        override fun updateRowData(order: Order, position: Int, payloads: List<Order>) {
            initGeneralTexts(order)
            determineIfShouldShowCancel(order)
            initStatusOrCancelTexts(order, position)
            /// initActiveOrder  texts
            tvActiveOrder.text = order.statusTitle
            // Shown when Order reports pending/make/ready mode or the status string is "1";
            // otherwise removed from the layout.
            tvActiveOrder.visibility =
                if (Order.isInPendingMakeOrReadyMode(order.orderStatus) || order.orderStatus == "1") View.VISIBLE else View.GONE
            /**
             * Expanded state of this position, expanded by default
             */
            isToggleOn = expandedItems[position] ?: true

            // For an expanded row the item list is bound in both branches; when the order has no
            // items yet, the list is bound empty first and a fetch starts, whose success binds
            // again. A collapsed row binds and fetches nothing until the user expands it.
            if (isToggleOn) {
                if (order.orderItems.isNotEmpty()) {
                    initOrderItemsRecycler(order, position)
                } else {
                    initOrderItemsRecycler(order, position)
                    sendGetOrderItemsServerRequest(order, position)
                }
            }

            /**
             * init toggle by is toggle on
             */
            toggleExpandedViewVisibility(isToggleOn)
            /// row click is reported to the listener with the current toggle state
            itemView.setOnClickListener {
                // isToggleOn is a field, so the value sent is the state at tap time, including any
                // later expand or collapse through the icons.
                myOrderItemClickListener?.onOrderClicked(order, position, isToggleOn)
            }

            // if btn 'X' click so toggle on
            ivToggleOff.setOnClickListener {
                // Same load-or-fetch step as during a bind; the state is then stored in
                // expandedItems so rebinding this position keeps the row open.
                if (order.orderItems.isNotEmpty()) {
                    initOrderItemsRecycler(order, position)
                } else {
                    initOrderItemsRecycler(order, position)
                    sendGetOrderItemsServerRequest(order, position)
                }
                expandedItems[position] = true
                toggleExpandedViewVisibility(true)
            }

            //btn 'v' click toggle off

            ivToggleOn.setOnClickListener {
                // Storing false keeps the row collapsed after a rebind; without it the position
                // would fall back to expanded.
                expandedItems[position] = false
                toggleExpandedViewVisibility(false)
            }
        }

        /**
         * The expanded panel and the collapsed container are mutually exclusive: exactly one is
         * VISIBLE and the other GONE.
         */
        fun toggleExpandedViewVisibility(expand: Boolean) {
            isToggleOn = expand
            expandedLayout.visibility = if (expand) View.VISIBLE else View.GONE
            llContainer.visibility = if (expand) View.GONE else View.VISIBLE
        }


        /**
         * Queues a request built from the order on the application's request manager. The success
         * callback does not read the response; it rebinds from order.orderItems.
         */
        private fun sendGetOrderItemsServerRequest(order: Order , position: Int){
            val getOrderItemsRequest =
                GetOrderItemsServerRequest(
                    GetOrderItemsRequestData(order), object :
                        OnServerRequestDoneListener<GetOrderItemsServerRequest, GetOrderItemsResponse> {
                        override fun onSuccess(
                            requestName: String,
                            baseServerRequest: GetOrderItemsServerRequest,
                            baseResponse: GetOrderItemsResponse
                        ) {
                            // Reuses the order and position captured at bind time, unless the
                            // holder now shows another order.
                            if (item !== order) return
                            initOrderItemsRecycler(order , position)
                        }

                        override fun onFailure(
                            requestName: String,
                            baseServerRequest: GetOrderItemsServerRequest,
                            serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse
                        ) {
                            // failures are ignored, the row stays without items
                        }
                    })

            // Nothing cancels the request when the holder is recycled; the identity check in
            // onSuccess handles that case.
            app().requestManager.addToRequestQueue(getOrderItemsRequest)

        }



        /**
         * Binds the item list and the expanded status texts. While orderItemsAdapter is null, a
         * new OrderItemsAdapter is built whose clicks go to myOrderItemClickListener with this
         * row's order. Otherwise the existing adapter is refreshed only when its item count
         * differs from the order's. The status and add-to-tray views are updated on every call.
         */
        fun initOrderItemsRecycler(order: Order , position: Int) {

            if (orderItemsAdapter == null) {
                val newItemsAdapter = OrderItemsAdapter(order.orderItems)

                newItemsAdapter.onOrderItemClickedListener = object : OrderItemsAdapter.OnOrderItemClickedListener {
                    // onFavStateChanged is passed through unchanged so the listener can refresh
                    // the heart once the favorite state changes.
                    override fun onHeartClicked(savedOrderItem: SavedOrderItem, onFavStateChanged: () -> Unit) {
                        myOrderItemClickListener?.apply {
                            onFavoriteBtnClicked(order, savedOrderItem, onFavStateChanged)
                        }
                    }

                    override fun onAddItemClicked(savedOrderItem: SavedOrderItem) {
                        myOrderItemClickListener?.apply {
                            // false marks a single item, as opposed to the whole-order add started
                            // from rlAddToTray.
                            onAddFromCurrentOrder(order, savedOrderItem, false)
                        }
                    }
                }

                // Horizontal list, not reversed.
                rvOrderItems.layoutManager = LinearLayoutManager(app(), LinearLayoutManager.HORIZONTAL, false)
                rvOrderItems.adapter = newItemsAdapter
            } else if (orderItemsAdapter == null || orderItemsAdapter!!.itemCount != order.orderItems.size) {
                orderItemsAdapter?.shouldShowHeartIcon = order.shouldShowActionButtons
                orderItemsAdapter?.setNewData(order.orderItems)
                rvOrderItems.layoutManager = LinearLayoutManager(app(), LinearLayoutManager.HORIZONTAL, false)
                rvOrderItems.adapter = orderItemsAdapter
            }

            tvActiveOrderExpanded.text = order.statusTitle
            // INVISIBLE rather than GONE keeps its space in the expanded layout.
            tvActiveOrderExpanded.visibility =
                if (Order.isInPendingMakeOrReadyMode(order.orderStatus) || order.orderStatus == "1") View.VISIBLE else View.INVISIBLE

            tvOrderStatusExpanded.text = order.statusTitle
            // Exactly one of the two status views shows. For example, status "1" makes the active
            // label VISIBLE, so this view is GONE.
            tvOrderStatusExpanded.visibility =
                if (tvActiveOrderExpanded.visibility != View.VISIBLE) View.VISIBLE else View.GONE

            // Status "4" or "7" gets the x icon and every other status the check icon, as on the
            // collapsed row; the drawable sits on the start side.
            tvOrderStatusExpanded.setCompoundDrawablesRelativeWithIntrinsicBounds(
                if (order.orderStatus == "4" || order.orderStatus == "7") R.drawable.ic_x else R.drawable.ic_v,
                0,
                0,
                0
            )

            // True when no item has isShowActionButtons, including an order with no items;
            // INVISIBLE keeps the area's space in the layout.
            val hideAddToTray = !order.orderItems.any { it.isShowActionButtons }

            rlAddToTray.visibility = if (hideAddToTray) View.INVISIBLE else View.VISIBLE

            // isCancelMode is read at tap time. Outside cancel mode, adding the whole order is
            // also guarded by hideAddToTray.
            rlAddToTray.setOnClickListener {
                if (!isCancelMode) {
                    if (!hideAddToTray) {
                        myOrderItemClickListener?.onAddFromCurrentOrder(order, null, true)
                    }
                } else {
                    myOrderItemClickListener?.onCancelOrderClicked(order, position)
                }
            }
        }


        /**
         * Both branches set typeface and size, and the status branch clears the listeners, because
         * a recycled holder may still carry the cancel state of a previous order.
         */
        private fun initStatusOrCancelTexts(item: Order, position: Int) {
            if (shouldShowCancelText) {
                setupCancelUI()
                setupCancelClickListeners(item, position)
                // Bold condensed in cancel mode and regular for status; size is 14dp in both.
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
            tvOrderStatusOrCancel.text = app().appManager.translations.getTranslation("mobile_my_order_cancel_order")
            tvOrderStatusOrCancel.setTextColor(ContextCompat.getColor(app(), R.color.red_color))
            ivOrderStatusOrCancel.setImageDrawable(ContextCompat.getDrawable(app(), R.drawable.ic_cancel_order))
        }

        private fun setupCancelClickListeners(item: Order, position: Int) {
            // One listener is shared by the text and the icon, so tapping either cancels the
            // order.
            val clickListener = View.OnClickListener { myOrderItemClickListener?.onCancelOrderClicked(item, position) }
            tvOrderStatusOrCancel.setOnClickListener(clickListener)
            ivOrderStatusOrCancel.setOnClickListener(clickListener)
        }

        private fun setupStatusUI(item: Order) {
            tvOrderStatusOrCancel.text = item.statusTitle
            tvOrderStatusOrCancel.setTextColor(ContextCompat.getColor(app(), R.color.grey_707070))
            ivOrderStatusOrCancel.setImageDrawable(ContextCompat.getDrawable(app(),
                if (item.orderStatus == "4" || item.orderStatus == "7") R.drawable.ic_x else R.drawable.ic_v))
        }


        /**
         * Decides whether the status row shows the cancel action instead of the order status.
         */

        private fun determineIfShouldShowCancel(item: Order) {
            val isDeliveryFutureOrder = item.isPickupChannelIsFutureDelivery()
            val isFutureDeliveryOrderPending3DS = item.isFutureDeliveryPending3DS()

            // A future-delivery order pending 3DS shows cancel with no further checks and leaves
            // the other two flags untouched.
            if (isFutureDeliveryOrderPending3DS) {
                shouldShowCancelText = true
            } else {
                val isCorrectStatusForCancel =
                    (item.isInPendingMakeOrReadyMode() || (!item.isOrderTaken() && isDeliveryFutureOrder))
                // Needs the active-order button to be allowed, a cancellable status, and a status
                // other than "4".
                isActiveOrderVisibility = isActiveOrderButtonVisibility(item) && isCorrectStatusForCancel &&
                        item.orderStatus != "4"

                isPendingStatus = item.isOrderPending() || (isDeliveryFutureOrder && item.isOrderIsFutureDelivery())

                shouldShowCancelText = isActiveOrderVisibility &&
                        isPendingStatus &&
                        (item.isStorePickup() || (isDeliveryFutureOrder && item.isCancelUntilValid()))

                // For future-delivery orders the result above is replaced: pending status and
                // store pickup no longer matter, only the active-order check and
                // isCancelUntilValid.
                if (isDeliveryFutureOrder) {
                    shouldShowCancelText =
                        isActiveOrderVisibility && item.isCancelUntilValid()
                }
            }
        }

        /**
         * Fills the texts shared by both states. It sets the add-to-tray area either to the cancel
         * action (red text, cancel icon, isCancelMode true) or to add-all (green text, add icon,
         * isCancelMode false).
         */
        private fun initGeneralTexts(item: Order) {
            /**
             * general texts
             */
            tvAddress.text = item.storeName
            tvAddressExpanded.text = item.storeName

            tvPickUpChannel.text = getTextBySelectedPackingType(item)
            tvPickUpChannelExpanded.text = tvPickUpChannel.text

            tvDate.text = item.date
            tvDateExpanded.text = item.date
            // Future-delivery orders also need isCancelUntilValid before the area switches to
            // cancel mode.
            if (item.isOrderIsFutureDelivery()) {
                if ((item.isOrderPending() && !item.isOrderIsFutureDelivery() || item.orderStatus == "1") && !item.isDelivery() && item.isCancelUntilValid()) {
                    isCancelMode = true
                    tvAddAllToTray.text = app().appManager.translations.getTranslation("mobile_my_order_cancel_order")
                    tvAddAllToTray.setTextColor(ContextCompat.getColor(app(), R.color.red_color))
                    ivAdd.setImageDrawable(ContextCompat.getDrawable(app(), R.drawable.ic_cancel_order))
                } else {
                    tvAddAllToTray.text = app().appManager.translations.getTranslation("add_all_order_to_cart")
                    tvAddAllToTray.setTextColor(ContextCompat.getColor(app() , R.color.green_text_color))
                    ivAdd.setImageDrawable(ContextCompat.getDrawable(app(), R.drawable.add))
                    isCancelMode = false
                }
            } else if ((item.isOrderPending() && !item.isOrderIsFutureDelivery() || item.orderStatus == "1") && !item.isDelivery()) {
                isCancelMode = true
                tvAddAllToTray.text = app().appManager.translations.getTranslation("mobile_my_order_cancel_order")
                tvAddAllToTray.setTextColor(ContextCompat.getColor(app(), R.color.red_color))
                ivAdd.setImageDrawable(ContextCompat.getDrawable(app(), R.drawable.ic_cancel_order))
            } else {
                tvAddAllToTray.text = app().appManager.translations.getTranslation("add_all_order_to_cart")
                tvAddAllToTray.setTextColor(ContextCompat.getColor(app() , R.color.green_text_color))
                ivAdd.setImageDrawable(ContextCompat.getDrawable(app(), R.drawable.add))
                isCancelMode = false
            }
        }

        /**
         * to handle active order button visibility.
         * @return true for delivery orders, otherwise whether the tracker status is enabled in the general declaration.
         */
        private fun isActiveOrderButtonVisibility(order: Order): Boolean {
            // Comparing with true turns a missing general declaration into false.
            return order.isDelivery() || app().generalDeclaration?.isGetTrackerStatusEnabled() == true
        }
    }

    /**
     * Receives the row and item taps forwarded by the holders.
     */
    interface MyOrderItemClickListener {
        fun onOrderClicked(order: Order, position: Int, isToggleOn: Boolean)
        fun onCancelOrderClicked(order: Order, position: Int)
        /**
         * savedOrderItem is null with isAllOrder true for the whole order, and is one item with
         * false for a single item.
         */
        fun onAddFromCurrentOrder(order: Order, savedOrderItem: SavedOrderItem?, isAllOrder: Boolean)
        fun onFavoriteBtnClicked(order: Order, savedOrderItem: SavedOrderItem, onFavStateChanged: () -> Unit)
        fun onOrderItemAddedToFavorites(order: Order, mealKey: String, favoriteId: String)
    }

    /**
     * Read at click time, not bind time, so a listener set after rows are bound still receives
     * their taps.
     */
    var myOrderItemClickListener: MyOrderItemClickListener? = null

}
