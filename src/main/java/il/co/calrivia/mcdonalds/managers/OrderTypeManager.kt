/*
 * Holds the packing choice and the order-type state as a singleton. Choosing a packing type stores
 * it, sends its id to the server, and on success clears the fragment back stack and writes the
 * returned pickup channel onto the current order.
 */
package il.co.calrivia.mcdonalds.managers

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.activities.UnifiedMcActivity
import il.co.calrivia.mcdonalds.data.FutureDeliveryTimeSlots
import il.co.calrivia.mcdonalds.data.PackingType
import il.co.calrivia.mcdonalds.data.Store
import il.co.calrivia.mcdonalds.server_request_data.SetPackingOptionsRequestData
import il.co.calrivia.mcdonalds.server_requests.SetPackingOptionsRequest
import il.co.calrivia.mcdonalds.server_responses.GetPackingOptionsResponse
import il.co.calrivia.mcdonalds.server_responses.SetPackingOptionsResponse
import il.co.calrivia.server_responses.BaseServerRequestResponse.ServerRequestFailureResponse
import il.co.calrivia.singleton_holders.SingletonHolder

class OrderTypeManager : McBaseManager() {

    /**
     * Reading this before it is assigned throws an UninitializedPropertyAccessException.
     */
    lateinit var getPackingOptionsResponse: GetPackingOptionsResponse
    lateinit var packingType: PackingType
    private var packingTypeList: List<PackingType>? = null
    var orderTypeSelected = 0
    var store = Store()

    companion object: SingletonHolder<OrderTypeManager>(::OrderTypeManager)
    interface OnStoreSelectedListener {
        fun onStoreSelected(activity: UnifiedMcActivity, storeSelected: Store, futureDeliveryTimeSlots: FutureDeliveryTimeSlots?)
    }

    fun sendSetPackingTypeOptionsRequest(packingType: PackingType) {
        // This is stored before the request is sent, so it holds the last requested type even if
        // the server call fails.
        this.packingType = packingType
        val requestData = SetPackingOptionsRequestData(
            packingType.id
        )
        val setPackingOptionsRequest = SetPackingOptionsRequest(requestData, object:
            OnServerRequestDoneListener<SetPackingOptionsRequest, SetPackingOptionsResponse> {

            override fun onSuccess(requestName: String, baseServerRequest: SetPackingOptionsRequest, baseResponse: SetPackingOptionsResponse) {
                val pickupChannel = baseResponse.customerPickupChannelNA

                app().currentActivity?.clearAllFragmentsBackStack()
                // The channel is stored as its string form on the order the order manager holds at
                // reply time.
                app().orderManager.currentOrder.pickupChannel = pickupChannel.toString()
            }

            override fun onFailure(
                requestName: String,
                baseServerRequest: SetPackingOptionsRequest,
                response: ServerRequestFailureResponse
            ) {
                // On failure only the default handling runs: the back stack and the pickup channel
                // are left as they were.
                super.onFailure(requestName, baseServerRequest, response)
            }
        })
        app().requestManager.addToRequestQueue(setPackingOptionsRequest)
    }
}
