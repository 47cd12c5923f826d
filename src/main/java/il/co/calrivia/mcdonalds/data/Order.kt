/*
 * Models one restaurant order, either built up in the app through its mutable fields or read from
 * a server JSON object by the secondary constructor, and answers questions about its status,
 * pickup channel and packing type. Status codes are compared as strings and packing ids as ints,
 * using the companion constants, and several instance checks hand off to the companion's static
 * status tests. copy() produces a new Order whose object fields point at the same instances as the
 * source, including the cart. The cart is a LiveData subclass that schedules a tray badge refresh
 * on the main thread whenever a value is set or posted.
 */
package il.co.calrivia.mcdonalds.data

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import il.co.calrivia.managers.TimeManager
import il.co.calrivia.mcdonalds.adapters.MenuItemsAdapter
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.server_responses.AddItemResponse
import il.co.calrivia.parser.Parser
import java.io.Serializable
import org.json.JSONArray
import org.json.JSONObject

/**
 * Orders sort by the numeric value of sortOrder, and as menu adapter data they render as the
 * LAST_ORDER row type.
 */
class Order : Serializable, MenuItemsAdapter.MenuItemsAdapterData, Comparable<Order> {
    var id: String? = null
    var title: String? = null
    var orderIdForServer = ""
    var selectedPaymentMethodId = ""
    /**
     * Holds the table number as text; isTableChosen parses it to an Int, so any non-numeric text
     * makes that check throw.
     */
    var chosenTableNumber = MutableLiveData<String>()
    var selectedOrderType = 0
    var isSelfServeDialogShowed = false
    var isStartCookingAlertShown = false
    var didShowBirthdayPopUp = false
    /**
     * isExpirationTimePassed compares this value against the current millisecond time divided by
     * 1000, so it is effectively checked in seconds.
     */
    var sampleUntilInMs: Long = 0
    var isDeliveryPopupShown = false
    var didFinishAddressInputStep2 = false

    var orderIdForDisplay: String? = null
    var sortOrder: String? = null
    var date // time of the order can be order status time or can be order date
            : String? = null
    var pickupChannel: String = ""
    var statusTitle: String? = null
    var orderStatus: String = ""
    var storeName: String? = null
    var favoriteId // to know if the orer is favorite
            : String? = null
    var orderDate: String? = null
    var mcCoinsAccumulationAmount = ""
    var orderTs: Long = 0
    var orderStatusUrl: String? = null
    var isSummeryDealActive // if the order is summery deal
            : Boolean = false
    var isSoldierOrder: Boolean = false
    var isServeToTable: Boolean = false
    var prepareTime: String? = null
    var selectedPackingType: Int = 0
    /**
     * isCancelUntilValid multiplies this by 1000 before comparing it with the current millisecond
     * time, so it is held in seconds.
     */
    var cancelUntilTs: Long = 0
    var futureDeliveryTs: Long = 0
    var carArrivalTs: Int = 0
    var selectedSavedAddress: SavedAddress? = null
    var isVerify3DSForSoldier // if a soldier need to verify 3DS
            : Boolean = false
    var estimatedDeliveryTime: String? = null
    var shouldShowActionButtons = false
    var orderItems: List<SavedOrderItem> =  arrayListOf()
    var selectedStoreId = -1
    var selectedStore: Store? = null
    var selectedCar: Car? = null
    var packingType: PackingType? = null
    /**
     * The setter is private, so only code inside Order can replace the instance; copy() assigns
     * the same instance to the new order, and both orders then share one cart.
     */
    var cart: CartMutableLiveData = CartMutableLiveData()
        private set
    var itemsMap = HashMap<String, AddItemResponse>()
    /**
     * Nullable, but every compensation method dereferences it with !!, so setting it to null makes
     * those calls throw NullPointerException.
     */
    var compensationRelatedItemMap: HashMap<String, String>? = HashMap()
    var favoriteItems = HashMap<String, String>()
    var shouldShowUpSales = true
    var upSalesShown: List<Upsale> = arrayListOf()
    var futureDeliveryTimeSlots: FutureDeliveryTimeSlots? =null
    var deliveryTimeSlot: DeliveryTimeSlot? = null
    var notificationHashMap: HashMap<String, String>? = HashMap()
    var deliveryTip: DeliveryTip? =null
    var isUseMcCoins = false
    var isUserPassInMyTrayFragment = false
    var isMultiPass = false
    var deliveryTitle: String? =null
    var comeFromAddToTray = false
    var comeFromBanner = false
    var customerPickupChannelNA = 0
    var selectedMenuItem: MenuItem? = null
    var orderPreparationTimeMinutes: String? = null
    var didShowedExpiresSoon = false
    var recommendedIndicator : Int = 0

    /**
     * Each field is read through Parser.jsonParse, whose last argument gives the fallback value;
     * delegating to this() first means fields not read here keep their declared initial values.
     */
    constructor(orderAsJsonObject: JSONObject) : this() {
        orderIdForDisplay = Parser.jsonParse(orderAsJsonObject, "mcdonalds_order_id", Parser.createTempString())
        orderIdForServer = Parser.jsonParse(orderAsJsonObject, "order_id", Parser.createTempString())
        sortOrder = Parser.jsonParse(orderAsJsonObject, "sort_order", Parser.createTempString())
        orderStatus = Parser.jsonParse(orderAsJsonObject, "order_status", Parser.createTempString())
        date = Parser.jsonParse(orderAsJsonObject, "last_update", Parser.createTempString())
        statusTitle = Parser.jsonParse(orderAsJsonObject, "status_title", Parser.createTempString())
        pickupChannel = Parser.jsonParse(orderAsJsonObject, "channel_id", Parser.createTempString())
        // Parser returns the same type as the default: Int for -1, Long for 0L, Boolean for false.
        selectedStoreId = Parser.jsonParse(orderAsJsonObject, "store_id", -1)
        storeName = Parser.jsonParse(orderAsJsonObject, "store_name", Parser.createTempString())
        sampleUntilInMs = Parser.jsonParse(orderAsJsonObject, "sample_until_ts", 0L)
        // The fallback "0" equals NO_FAVORITE_ID, so an order read with this fallback is reported
        // as not a favorite by isFavorite.
        favoriteId = Parser.jsonParse(orderAsJsonObject, "favorite_id", "0")
        id = Parser.jsonParse(orderAsJsonObject, "id", Parser.createTempString())
        orderDate = Parser.jsonParse(orderAsJsonObject, "order_date", Parser.createTempString())
        title = Parser.jsonParse(orderAsJsonObject, "title", Parser.createTempString())
        selectedPaymentMethodId = Parser.jsonParse(orderAsJsonObject, "payment_id", Parser.createTempString())
        orderStatusUrl = Parser.jsonParse(orderAsJsonObject, "order_status_url", "")
        mcCoinsAccumulationAmount = Parser.jsonParse(orderAsJsonObject, "mcmoney_accumulation_amount", Parser.createTempString())
        orderTs = Parser.jsonParse(orderAsJsonObject, "order_ts", 0L)
        isSummeryDealActive = Parser.jsonParse(orderAsJsonObject, "eligible_for_summer_sale", false)
        isSoldierOrder = Parser.jsonParse(orderAsJsonObject, "is_soldier_order", false)
        isServeToTable = Parser.jsonParse(orderAsJsonObject, "table_service_enabled", false)
        prepareTime = Parser.jsonParse(orderAsJsonObject, "prepare_time", Parser.createTempString())
        // postValue hands the value to the main thread, so chosenTableNumber.value can still be
        // null just after construction, and isTableChosen then returns false.
        chosenTableNumber.postValue(Parser.jsonParse(orderAsJsonObject, "table_number", Parser.createTempString()))
        // The fallback 1 matches none of the PACKING_ID constants, so isTakeAway,
        // isPickupFromMcDrive and isServeToCar all return false for it.
        selectedPackingType = Parser.jsonParse(orderAsJsonObject, "packing_id", 1)
        // With the fallback -1, isCancelUntilValid compares -1000 against the current time and
        // returns false.
        cancelUntilTs = Parser.jsonParse(orderAsJsonObject, "cancel_until_ts", -1L)
        futureDeliveryTs = Parser.jsonParse(orderAsJsonObject, "future_delivery_ts", -1L)
        carArrivalTs = Parser.jsonParse(orderAsJsonObject, "car_arrival_ts", -1)
        selectedSavedAddress = SavedAddress().createResponse(Parser.jsonParse(orderAsJsonObject, "addressArr", JSONObject())) as SavedAddress
        isVerify3DSForSoldier = Parser.jsonParse(orderAsJsonObject, "verify_3ds_for_soldier", false)
        estimatedDeliveryTime = Parser.jsonParse(orderAsJsonObject, "estimated_delivery_time", Parser.createTempString())
        // getOrderItem searches this list by mealKey.
        orderItems =
            Parser.createList(Parser.jsonParse(orderAsJsonObject, "itemsArr", JSONArray()), SavedOrderItem())
        shouldShowActionButtons = Parser.jsonParse(orderAsJsonObject, "show_action_buttons", false)

    }

    /**
     * Leaves every field at its declared initial value; copy() uses it to start the new order.
     */
    constructor()

    /**
     * Fields not assigned here, for example orderItems, itemsMap's contents aside,
     * chosenTableNumber, futureDeliveryTs's siblings like favoriteItems are copied, while
     * orderItems and chosenTableNumber start fresh: orderItems as an empty list and
     * chosenTableNumber as a new LiveData with no value.
     */
    fun copy(): Order {
        val order = Order()
        order.orderIdForServer = orderIdForServer
        order.orderIdForDisplay = orderIdForDisplay
        order.selectedOrderType = selectedOrderType
        order.selectedPaymentMethodId = selectedPaymentMethodId
        order.isSoldierOrder = isSoldierOrder
        order.isSummeryDealActive = isSummeryDealActive
        order.mcCoinsAccumulationAmount = mcCoinsAccumulationAmount
        order.orderStatus = orderStatus
        order.isServeToTable = isServeToTable
        order.isSelfServeDialogShowed = isSelfServeDialogShowed
        order.carArrivalTs = carArrivalTs
        order.pickupChannel = pickupChannel
        order.statusTitle = statusTitle
        order.futureDeliveryTs = futureDeliveryTs
        order.selectedPackingType = selectedPackingType
        order.selectedStoreId = selectedStoreId
        order.date = date
        order.isStartCookingAlertShown = isStartCookingAlertShown
        order.isVerify3DSForSoldier = isVerify3DSForSoldier
        order.sortOrder = sortOrder
        order.orderDate = orderDate
        order.sampleUntilInMs = sampleUntilInMs
        order.favoriteId = favoriteId
        order.id = id
        order.title = title
        order.orderTs = orderTs
        order.prepareTime = prepareTime
        order.cancelUntilTs = cancelUntilTs
        order.shouldShowUpSales = shouldShowUpSales
        order.didFinishAddressInputStep2 = didFinishAddressInputStep2
        order.isDeliveryPopupShown = isDeliveryPopupShown
        order.isUseMcCoins = isUseMcCoins
        order.isUserPassInMyTrayFragment = isUserPassInMyTrayFragment
        order.isMultiPass = isMultiPass
        order.deliveryTitle = deliveryTitle
        order.estimatedDeliveryTime = estimatedDeliveryTime
        order.recommendedIndicator = recommendedIndicator
        order.selectedStore = selectedStore
        order.selectedSavedAddress = selectedSavedAddress
        order.selectedCar = selectedCar
        order.deliveryTimeSlot = deliveryTimeSlot
        order.selectedMenuItem = selectedMenuItem
        order.cart = cart
        order.itemsMap = itemsMap
        order.compensationRelatedItemMap = compensationRelatedItemMap
        order.favoriteItems = favoriteItems
        order.packingType = packingType
        order.upSalesShown = upSalesShown
        order.futureDeliveryTimeSlots = futureDeliveryTimeSlots
        order.notificationHashMap = notificationHashMap
        order.deliveryTip = deliveryTip
        return order
    }

    /**
     * Linear scan that returns the first item with a matching mealKey, so with duplicate keys the
     * earlier item wins; returns null when nothing matches.
     */
    fun getOrderItem(mealKey: String): SavedOrderItem? {
        for (savedOrderItem in orderItems) {
            if (savedOrderItem.mealKey == mealKey) {
                return savedOrderItem
            }
        }
        return null
    }

    /**
     * order type 1 needs a store and a packing type, order type 4 needs only a store
     */
    fun isOrderSelected(): Boolean {
        // Because && binds tighter than ||, this reads as (store type with a store and a packing
        // type) or (delivery type with a store); a delivery order with no packing type still
        // counts as selected.
        return (selectedOrderType == OrderConstants.ORDER_TYPE_STORE
                && selectedStoreId != OrderConstants.STORE_ID_NOT_SELECTED
                && selectedPackingType != OrderConstants.PACKING_TYPE_NOT_SELECTED
                ) || selectedOrderType == OrderConstants.ORDER_TYPE_DELIVERY && selectedStoreId != OrderConstants.STORE_ID_NOT_SELECTED
    }

    fun isContainsCompensation(compensationKey: String?): Boolean {
        // Throws NullPointerException if the map is null or the key is null.
        return compensationRelatedItemMap!!.containsKey(compensationKey!!)
    }

    fun isCompensationContainsValue(itemKey: String?): Boolean {
        return compensationRelatedItemMap!!.containsValue(itemKey!!)
    }

    /**
     * The default empty pickupChannel fails toInt, so the catch returns -1; "4" returns 4.
     */
    fun getPickupChannelInt(): Int {
        return try {
            pickupChannel.toInt()
        } catch (e: Exception) {
            e.printStackTrace()
            -1
        }
    }

    /**
     * user buy the compensation item
     *
     * @return key for the compensation related item if not found return empty string
     */
    fun getItemKeyByCompensationKey(compensationKey: String?): String {
        // A key with no entry yields "" instead of null.
        return compensationRelatedItemMap!![compensationKey!!] ?: ""
    }

    /**
     * For example, a value of 1000 counts as passed by the time the offset clock reaches 1,001,000
     * ms.
     */
    val isExpirationTimePassed: Boolean
        get() = sampleUntilInMs < McApplication.getApp().timeManager.currentTimeWithOffsetInMs / 1000

    val isTakeAway: Boolean
        get() = selectedPackingType == PACKING_ID_TAKEAWAY

    /**
     * show order only if it contain mc money accumulation and the value is not null
     */
    fun shouldShowMcCoins(): Boolean {
        // Only "" and the exact text "0" return false; text such as "0.0" returns true because the
        // comparison is by string.
        return mcCoinsAccumulationAmount.isNotEmpty() && mcCoinsAccumulationAmount != "0"
    }

    /**
     * if we have the order in the favorite list or not
     */
    val isFavorite: Boolean
        get() = favoriteId?.isNotEmpty() == true && favoriteId != NO_FAVORITE_ID

    fun isServeToCar(): Boolean {
        return  selectedPackingType == PACKING_ID_SERVE_TO_CAR
    }

    fun isTableChosen(): Boolean {
        val value = chosenTableNumber.value
        // Example: "05" parses to 5 and returns true, "0" returns false, and text such as "A1"
        // throws NumberFormatException because toInt is not guarded.
        return value != null && value.isNotEmpty() && value.toInt() != 0
    }

    fun isPickupFromMcDrive(): Boolean {
        return selectedPackingType == PACKING_ID_MCDRIVE
    }

    fun isOrderTaken(): Boolean {
        // True only for status "6".
        return orderStatus.equals(ORDER_STATUS_TAKEN)
    }

    fun isOrderIsFutureDelivery(): Boolean {
        // Gives the same result as isPickupChannelIsFutureDelivery: true only when the channel
        // text is "16".
        return pickupChannel.equals("16")
    }

    fun isOrderPending(): Boolean {
        return orderStatus.equals(ORDER_STATUS_PENDING)
    }

    fun isStorePickup(): Boolean {
        // Compares the raw channel text, so " 1" or "01" do not match.
        return pickupChannel.equals("1")
    }

    fun isDelivery(): Boolean {
        return pickupChannel.equals("4")
    }

    fun isPickupChannelIsFutureDelivery(): Boolean {
        return pickupChannel.equals("16")
    }

    fun isCancelUntilValid(): Boolean {
        // Example: a value of 1,700,000 becomes 1,700,000,000 ms and stays valid while the offset
        // clock is below that.
        return cancelUntilTs * 1000 > TimeManager.getInstance().currentTimeWithOffsetInMs
    }

    fun isInPendingMakeOrReadyMode(): Boolean {
        // True for statuses "2", "3" and "5".
        return Companion.isInPendingMakeOrReadyMode(orderStatus)
    }

    fun isFutureDeliveryPending3DS(): Boolean {
        // Requires both the channel and the status to be the text "16".
        return isPickupChannelIsFutureDelivery() && orderStatus.equals(ORDER_STATUS_PENDING_3DS)
    }

    /**
     * Any status other than "9", "6", "7", "4" and "8" counts as active, including the empty
     * default and codes not listed in the companion.
     */
    val isActive: Boolean
        /**
         * calculate if the order is active or not.
         *
         * @return true if active, false otherwise
         */
        get() = orderStatus != ORDER_STATUS_NOT_TAKEN_AND_CANCELED && orderStatus != ORDER_STATUS_TAKEN && orderStatus != ORDER_STATUS_FAILED && orderStatus != ORDER_STATUS_CANCELLED && orderStatus != ORDER_STATUS_CANCELLED && orderStatus != ORDER_STATUS_NOT_TAKEN

    /**
     * cart live data that also updates the tray badge counter
     */
    class CartMutableLiveData : MutableLiveData<Cart>() {
        /**
         * Schedules the badge update before handing the value to LiveData, so the badge can change
         * even though observers only see the value once the post is delivered.
         */
        override fun postValue(value: Cart?) {
            updateItemCounter(value?.itemsCount)
            super.postValue(value)
        }

        /**
         * Same badge update as postValue; a null cart shows "0" on the badge.
         */
        override fun setValue(value: Cart?) {
            updateItemCounter(value?.itemsCount)
            super.setValue(value)
        }

        private fun updateItemCounter(itemsCount: String?) {
            // Always posts to the main looper, even when already on the main thread, so the badge
            // refresh runs later; if mainActivity is null at that moment nothing happens.
            Handler(Looper.getMainLooper())
                .post { McApplication.getApp().mainActivity?.updateTrayBadge(itemsCount ?: "0") }
        }

    }

    override fun compareTo(other: Order): Int {
        // A null sortOrder counts as 0; non-numeric text throws NumberFormatException. Comparing
        // as numbers puts "3" before "10", which a string comparison would reverse.
        return (sortOrder ?: "0").toInt().compareTo((other.sortOrder?: "0").toInt())
    }

    override val menuViewType: Int get() =
        MenuItemsAdapter.MenuItemsAdapterData.MenuItemViewAdapterDataEnum.LAST_ORDER.viewType

    companion object {
        /**
         * after we send an order to server, we can receive a status from his.
         * here are the statuses we need to understand
         */
        private const val NO_FAVORITE_ID = "0"
        /**
         * Delivery status codes reuse the same strings as general order statuses, for example "3"
         * is DRIVE here but MAKE below and "4" is TAKEN here but CANCELLED below, so which meaning
         * applies depends on the order's channel.
         */
        const val DELIVERY_ORDER_STATUS_ACCEPTED = "1"
        const val DELIVERY_ORDER_STATUS_MAKE = "2"
        const val DELIVERY_ORDER_STATUS_DRIVE = "3"
        const val DELIVERY_ORDER_STATUS_TAKEN = "4"
        const val ORDER_STATUS_MAKE = "3"
        const val ORDER_STATUS_PENDING = "2"
        const val ORDER_STATUS_READY = "5"
        const val ORDER_STATUS_TAKEN = "6"
        const val ORDER_STATUS_FAILED = "7"
        const val ORDER_STATUS_CANCELLED = "4"
        const val ORDER_STATUS_NOT_TAKEN = "8"
        const val ORDER_STATUS_NOT_TAKEN_AND_CANCELED = "9"

        // 1: future delivery order status
        const val ORDER_STATUS_SUCCESS_FUTURE_DELIVERY = "1"

        // 16: future delivery pending 3DS
        const val ORDER_STATUS_PENDING_3DS = "16"

        /**
         * These ids are powers of two, but the checks in this class compare selectedPackingType
         * with == rather than testing bits.
         */
        const val PACKING_ID_TAKEAWAY = 2
        const val PACKING_ID_MCDRIVE = 4
        const val PACKING_ID_SERVE_TO_CAR = 128
        const val PACKING_ID_SERVE_TO_TABLE = 256

        /**
         * checks if status is in make or ready status
         */
        fun isInMakeOrReadyMode(orderStatus: String): Boolean {
            // Status codes here are digit strings, so ignoreCase gives the same result as ==.
            return orderStatus.equals(ORDER_STATUS_MAKE, ignoreCase = true) || orderStatus.equals(ORDER_STATUS_READY, ignoreCase = true)
        }

        /**
         * is follow the above which if status is also taken - the order was really taken
         */
        fun isInMakeReadyOrTakenMode(orderStatus: String): Boolean {
            // Adds status "6" to the "3" and "5" accepted by isInMakeOrReadyMode.
            return (isInMakeOrReadyMode(orderStatus)
                    || orderStatus == ORDER_STATUS_TAKEN)
        }

        /**
         * handle new pending status
         */
        fun isInPendingMakeOrReadyMode(orderStatus: String?): Boolean {
            // A null status returns false; otherwise "2", "3" or "5" return true.
            return orderStatus != null &&
                    (orderStatus == ORDER_STATUS_PENDING
                            || isInMakeOrReadyMode(orderStatus))
        }

        fun isInPendingMakeOrReadyFutureMode(pickupChannelId: String?, orderStatus: String?): Boolean {
            // && binds tighter than ||, so status "1" counts only with channel "16" or "4", while
            // "2", "3" and "5" count on any channel. Example: channel "1" with status "1" gives
            // false, channel "4" with status "1" gives true.
            return orderStatus != null &&
                    (orderStatus == ORDER_STATUS_SUCCESS_FUTURE_DELIVERY && pickupChannelId != null && (pickupChannelId == "16"
                            || pickupChannelId == "4")
                            || orderStatus == ORDER_STATUS_PENDING
                            || isInMakeOrReadyMode(orderStatus))
        }

        fun isInPendingMakeReadyTakenFutureMode(pickupChannelId: String?, orderStatus: String?): Boolean {
            // Same grouping as isInPendingMakeOrReadyFutureMode, but status "6" also returns true
            // for any channel.
            return orderStatus != null &&
                    (orderStatus == ORDER_STATUS_SUCCESS_FUTURE_DELIVERY && pickupChannelId != null && (pickupChannelId == "16"
                            || pickupChannelId == "4")
                            || orderStatus == ORDER_STATUS_PENDING
                            || isInMakeReadyOrTakenMode(orderStatus))
        }

    }
}
