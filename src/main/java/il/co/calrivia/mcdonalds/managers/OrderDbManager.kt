/*
 * Keeps orders in a Room database, doing every database call on the IO dispatcher and running each
 * callback on the main thread. The companion hands the constructor to ArgumentSingletonHolder,
 * which builds instances from an McApplication. Each public operation starts a GlobalScope
 * coroutine that is not bound to any caller's lifecycle, so a callback can run after its caller is
 * gone.
 */
package il.co.calrivia.mcdonalds.managers

import androidx.room.Room
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.Order
import il.co.calrivia.mcdonalds.room.OrderDatabase
import il.co.calrivia.mcdonalds.room.OrderEntity
import il.co.calrivia.mcdonalds.utils.ArgumentSingletonHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OrderDbManager(app: McApplication) : McBaseManager() {

    companion object : ArgumentSingletonHolder<OrderDbManager, McApplication>(::OrderDbManager) {
        private const val DATABASE_NAME = "order_db"
        private const val SORT_ORDER = 1034
    }

    private val database = Room.databaseBuilder(app, OrderDatabase::class.java, DATABASE_NAME).build()
    private val orderDao = database.orderEntityDao()

    fun saveOrders(orders: List<Order>, insertCallback: OperationCompleteCallback?) {
        @Suppress("OPT_IN_USAGE")
        GlobalScope.launch(Dispatchers.Main) {
            insertOrdersSuspend(orders)
            insertCallback?.onComplete()
        }
    }

    /**
     * Calling async and then await at once suspends the caller until the insert finishes, so the
     * callback in saveOrders runs only after the rows are written.
     */
    private suspend fun insertOrdersSuspend(orders: List<Order>) = coroutineScope {
        async(Dispatchers.IO) {
            orderDao.insertAll(orders.map {
                // Precondition: every order needs a non-null orderIdForServer. A null throws here,
                // the exception passes through await, and insertCallback is never called.
                OrderEntity(it.orderIdForServer!!, it)
            })
        }.await()
    }

    fun getOrders(getOrdersCallback: GetOrdersCallback?) {
        @Suppress("OPT_IN_USAGE")
        GlobalScope.launch(Dispatchers.Main) {
            // Receives the stored Order objects, or an empty list when the table holds none.
            getOrdersCallback?.onComplete(fetchOrderEntitiesSuspend())
        }
    }

    private suspend fun fetchOrderEntitiesSuspend() =
        coroutineScope {
            async(Dispatchers.IO) {
                orderDao.getAll().map {
                    it.order
                }
            }.await()
        }

    fun removeAllOrders(operationCompleteCallback: OperationCompleteCallback?) {
        @Suppress("OPT_IN_USAGE")
        GlobalScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                orderDao.deleteAll()
            }
            // The delete runs on the IO dispatcher; the callback is invoked on the main thread,
            // like saveOrders and getOrders.
            operationCompleteCallback?.onComplete()
        }
    }

    interface OperationCompleteCallback {
        fun onComplete()
    }

    interface GetOrdersCallback {
        fun onComplete(order: List<Order>)
    }

    fun getSortOrder(): Int {
        return SORT_ORDER
    }
}
