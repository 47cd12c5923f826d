/*
 * Sends only the order's orderIdForServer value, under orderId, and reads it from the Order each
 * time getParams runs.
 */
package il.co.calrivia.mcdonalds.server_request_data

import il.co.calrivia.mcdonalds.data.Order

class GetOrderItemsRequestData(val order: Order) : ServerRequestData {

    override fun getParams(): HashMap<String, String> {
        val map = HashMap<String, String>()
        map["orderId"] = order.orderIdForServer

        return map
    }
}
