/*
 * Polls the server for one order's delivery GPS position on a repeating handler schedule and
 * publishes each reading through latitude and longitude LiveData and an optional listener.
 * startPeriodicRequest fixes the interval and starts a self-reposting Runnable that calls
 * getGpsLocationServerRequest. stopPeriodicRequest clears everything queued on the shared handler.
 * The companion object supplies one shared instance through SingletonHolder.
 */
package il.co.calrivia.mcdonalds.managers

import android.os.Handler
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_request_data.GetGpsLocationServerRequestData
import il.co.calrivia.mcdonalds.server_requests.GetGpsLocationServerRequest
import il.co.calrivia.mcdonalds.server_responses.GetGpsLocationResponse
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.singleton_holders.SingletonHolder

class DeliveryOnMapManager : McBaseManager() {
    var latitudeLiveData: MutableLiveData<Double> = MutableLiveData()
    var longitudeLiveData: MutableLiveData<Double> = MutableLiveData()

    /**
     * Read-only views of the two mutable fields, for observers that must not post values
     * themselves.
     */
    val updatedLatLiveData: LiveData<Double>
        get() = latitudeLiveData
    val updatedLonLiveData: LiveData<Double>
        get() = longitudeLiveData

    val handler = Handler()
    var interval: Long = 0

    /**
     * For used from classes that implements [OnGpsLocationDeliverySuccess]
     */
    var onGpsLocationDeliverySuccess : OnGpsLocationDeliverySuccess? = null

    fun startPeriodicRequest(orderID: String) {
        // The server gives the interval in seconds
        interval = app().generalDeclaration?.let { (it.timeIntervalDeliveryLocation * 1000).toLong() }!!
        // The first run happens immediately, and each run reposts itself. Calling this twice
        // starts two chains, which run until stopPeriodicRequest.
        handler.postDelayed(object : Runnable {
            override fun run() {
                getGpsLocationServerRequest(orderID)
                handler.postDelayed(this, interval)
            }
        }, 0)
    }

    fun stopPeriodicRequest() {
        // A null token removes every pending callback and message on this handler, which ends all
        // chains.
        handler.removeCallbacksAndMessages(null)
    }

    fun getGpsLocationServerRequest(orderID: String) {
        app().requestManager.addToRequestQueue(GetGpsLocationServerRequest(
            GetGpsLocationServerRequestData(orderID),
            object : OnServerRequestDoneListener<GetGpsLocationServerRequest, GetGpsLocationResponse> {
                override fun onSuccess(requestName: String,
                                       baseServerRequest: GetGpsLocationServerRequest,
                                       baseResponse: GetGpsLocationResponse) {
                    val lat = baseResponse.lat
                    val lon = baseResponse.lon

                    // Latitude and longitude arrive as separate LiveData updates, so an observer
                    // of one cannot assume the other has already changed.
                    latitudeLiveData.postValue(lat)
                    longitudeLiveData.postValue(lon)

                    onGpsLocationDeliverySuccess?.onGpsLocationFetched()
                }

                override fun onFailure(requestName: String,
                                       baseServerRequest: GetGpsLocationServerRequest,
                                       serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse) {
                    // Only failures with errorId 200 reach the listener; any other failure is
                    // dropped without notice.
                    if (serverRequestFailure.errorId == 200) {
                        onGpsLocationDeliverySuccess?.onGpsLocationFailed()
                    }
                }
            })
        )
    }

    interface OnGpsLocationDeliverySuccess {
        fun onGpsLocationFetched()
        fun onGpsLocationFailed()
    }

    companion object: SingletonHolder<DeliveryOnMapManager>(::DeliveryOnMapManager)
}
