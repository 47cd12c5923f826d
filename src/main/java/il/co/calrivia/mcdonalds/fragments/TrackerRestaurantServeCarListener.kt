/*
 * Handles a serve-to-car reply by setting carArrivalTs on the fragment's order, adding the order
 * to the order manager's ongoing list under its server id, and making the fragment's title
 * visible.
 */
package il.co.calrivia.mcdonalds.fragments

import android.view.View
import il.co.calrivia.mcdonalds.managers.CarManager
import il.co.calrivia.mcdonalds.server_responses.ServeToCarResponse

class TrackerRestaurantServeCarListener internal constructor(private val fragment: TrackerRestaurantFragment) : CarManager.OnServeCarResponse {
    override fun onServeCarResponse(serveToCarResponse: ServeToCarResponse?) {
        fragment.order.carArrivalTs = 10
        fragment.app().orderManager.addOrderToOnGoingList(fragment.order.orderIdForServer, fragment.order)
        fragment.tvTitle.visibility = View.VISIBLE
    }
}
