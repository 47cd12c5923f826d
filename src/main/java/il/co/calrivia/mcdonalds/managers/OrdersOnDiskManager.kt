/*
 * A singleton that exposes ongoing orders as LiveData of an insertion-ordered map keyed by string.
 * The map starts empty rather than null.
 */
package il.co.calrivia.mcdonalds.managers

import androidx.lifecycle.MutableLiveData
import il.co.calrivia.managers.BaseManager
import il.co.calrivia.mcdonalds.data.Order
import il.co.calrivia.singleton_holders.SingletonHolder

class OrdersOnDiskManager: BaseManager() {
    var ongoingOrdersLiveData = MutableLiveData<LinkedHashMap<String, Order>>(LinkedHashMap())
    fun getOnGoingOrdersFromCache() {

    }

    fun saveOrderToDisk(order: Order) {

    }
    companion object: SingletonHolder<OrdersOnDiskManager>(::OrdersOnDiskManager)
}
