package il.co.calrivia.mcdonalds.utils

import android.content.Context
import il.co.calrivia.mcdonalds.data.Order

/**
 * Keeps the number of orders in progress on disk, so a new start knows whether to ask the server
 * for them.
 */
class SharedPreferencesHandler(private val context: Context) {

    interface NewOnOngoingOrdersSavedListener {
        fun onOngoingOrdersSaved(ongoingOrders: LinkedHashMap<String, Order>)
    }

    /**
     * Android caches the preferences per file name, so fetching them on each access returns the
     * same instance.
     */
    private val preferences
        get() = context.getSharedPreferences(ONGOING_ORDERS_FILE_NAME, Context.MODE_PRIVATE)

    /**
     * 0 when nothing has been saved.
     */
    val ongoingOrdersFromDisk: Int
        get() = preferences.getInt(ONGOING_ORDERS_COUNTER_KEY, 0)

    fun updateOnGoingOrdersCounter(counter: Int) {
        // apply writes to disk in the background; a read right after already sees the new count.
        preferences.edit().putInt(ONGOING_ORDERS_COUNTER_KEY, counter).apply()
    }

    fun increaseOngoingOrdersToDisk() {
        updateOnGoingOrdersCounter(ongoingOrdersFromDisk + 1)
    }

    /**
     * Never goes below zero.
     */
    fun decreaseOngoingOrdersFromDisk() {
        updateOnGoingOrdersCounter(maxOf(ongoingOrdersFromDisk - 1, 0))
    }

    companion object {
        private const val ONGOING_ORDERS_FILE_NAME = "ongoingOrders"
        private const val ONGOING_ORDERS_COUNTER_KEY = "ongoingOrdersCounter"
    }
}
