/*
 * Sends a serve-to-car request for an order through the app's shared request queue and hands the
 * server's response to a callback supplied by the caller. Instances come from a single shared
 * holder in the companion object.
 */
package il.co.calrivia.mcdonalds.managers

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.data.Car
import il.co.calrivia.mcdonalds.server_requests.ServeToCarServerRequest
import il.co.calrivia.mcdonalds.server_responses.ServeToCarResponse
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.singleton_holders.SingletonHolder

class CarManager : McBaseManager() {
	//region companion
	companion object : SingletonHolder<CarManager>({
		CarManager()
	})
	//endregion
	var carVerificationNotes: String = ""

	/**
	 * Puts the order id into a one-entry map under the key "orderId". On failure only the
	 * listener's default handling runs, so the caller's callback is called only on success.
	 */
	fun sendServeToCarRequest(orderId: String, onServeCarResponse: OnServeCarResponse) {
		val data: HashMap<String, String> = HashMap()
		data["orderId"] = orderId
		app().requestManager.addToRequestQueue(ServeToCarServerRequest(data, object : OnServerRequestDoneListener<ServeToCarServerRequest, ServeToCarResponse> {
			override fun onFailure(requestName: String, baseServerRequest: ServeToCarServerRequest, baseResponse: BaseServerRequestResponse.ServerRequestFailureResponse) {
				super.onFailure(requestName, baseServerRequest, baseResponse)
			}

			override fun onSuccess(requestName: String, baseServerRequest: ServeToCarServerRequest, baseResponse: ServeToCarResponse) {
				onServeCarResponse?.onServeCarResponse(baseResponse)
			}
		}))
	}

	private fun getCarById(cars: List<Car>, id: String): Car? {
		// Scans the list in order and returns the first car whose id equals the given id, or null
		// when the list is empty or nothing matches.
		for (car: Car in cars) if (car.id == id) return car
		return null
	}

	fun interface OnCarSelectedListener {
		fun selectedCar()
	}

	fun interface OnServeCarResponse {
		fun onServeCarResponse(serveToCarResponse: ServeToCarResponse?)
	}
}
