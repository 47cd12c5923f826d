/*
 * Handles the reply to a GetMcCoinsOrderDetailsRequest on the delivery tracker. On success it
 * opens an info bottom sheet for the fragment's order, identified by orderIdForServer. Failures
 * are ignored, so nothing is shown then.
 */
package il.co.calrivia.mcdonalds.fragments

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.bottom_sheets.McCoinsInfoBottomSheet
import il.co.calrivia.mcdonalds.server_requests.GetMcCoinsOrderDetailsRequest
import il.co.calrivia.mcdonalds.server_responses.GetMcCoinsOrderDetailsResponse
import il.co.calrivia.server_responses.BaseServerRequestResponse

class TrackerDeliveryMcCoinsOrderDetailsListener internal constructor(private val fragment: TrackerDeliveryFragment) : OnServerRequestDoneListener<GetMcCoinsOrderDetailsRequest, GetMcCoinsOrderDetailsResponse> {
    override fun onSuccess(requestName: String, baseServerRequest: GetMcCoinsOrderDetailsRequest, baseResponse: GetMcCoinsOrderDetailsResponse) {
        val mcCoinsInfo = McCoinsInfoBottomSheet()
        mcCoinsInfo.orderNum = fragment.order.orderIdForServer
        // The response body is not read; only the order number taken from the fragment reaches the
        // sheet.
        mcCoinsInfo.show(true)
    }

    override fun onFailure(requestName: String, baseServerRequest: GetMcCoinsOrderDetailsRequest, serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse) {}
}
