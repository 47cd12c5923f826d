/*
 * Runs a three-step delivery store selection: fetch stores for an address, show them in a bottom
 * sheet, then tell the server which store was picked. Each step queues a request whose success
 * handler starts the next step, passing along the address id and an internal listener. A failure
 * stops the chain with the listener's default handling. After the final response, the user, store
 * and order-type state of the app is updated before the caller's listener runs.
 */
package il.co.calrivia.mcdonalds.managers

import androidx.fragment.app.Fragment
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.bottom_sheets.ChooseDeliveryStoreBottomSheet
import il.co.calrivia.mcdonalds.data.DeliveryStore
import il.co.calrivia.mcdonalds.activities.UnifiedMcActivity
import il.co.calrivia.mcdonalds.server_request_data.GetStoresByAddressRequestData
import il.co.calrivia.mcdonalds.server_request_data.SetStoreDeliveryRequestData
import il.co.calrivia.mcdonalds.server_requests.GetStoresByAddressRequest
import il.co.calrivia.mcdonalds.server_requests.SetStoreDeliveryRequest
import il.co.calrivia.mcdonalds.server_responses.GetStoresByAddressResponse
import il.co.calrivia.mcdonalds.server_responses.SetStoreDeliveryResponse
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.singleton_holders.SingletonHolder

class ChooseDeliveryStoreFlowManager: McBaseManager() {

	//region companion
	companion object : SingletonHolder<ChooseDeliveryStoreFlowManager>({
		ChooseDeliveryStoreFlowManager()
	})
	//endregion

	fun startDeliveryStoreSelectionFlow(
		getStoresByAddressRequestData: GetStoresByAddressRequestData,
		onStoreSelectedListener: OrderTypeManager.OnStoreSelectedListener,
		fragmentToReturnTo: Fragment?
	) {
		// The caller's listener runs only after the set-store request succeeds, which can be long
		// after this method returns.
		sendGetStoresByAddressRequest(getStoresByAddressRequestData, object :
			OnDeliveryStoreSelectedListener {
			override fun onDeliveryStoreSelected(
				setStoreDeliveryResponse: SetStoreDeliveryResponse,
				addressId: Int) {

				//clears the back stack to the given fragment
				fragmentToReturnTo?.let {
					// The back stack is cleared first, so the store-selected handler starts from
					// the given fragment; a null fragment leaves the stack unchanged.
					app().currentActivity?.clearBackstackToFragment(it)
				}

				val deliveryStore = setStoreDeliveryResponse.store
					// If the response has no store, nothing below runs: addresses, order type and
					// the caller's listener all stay untouched.
					deliveryStore?.let { _store ->
						app().userManager.user?.apply {
							// Replaces the user's saved addresses with a new list copied from the
							// response; skipped when there is no user.
							savedAddresses = ArrayList(setStoreDeliveryResponse.savedAddresses)
						}
						app().generalDeclaration?.let {
							// Open and close offsets come from the general declaration, not from
							// the response; without a declaration the store keeps its own values.
							_store.openTimeInMs = it.openStoreOffsetMs
							_store.closeTimeInMs = it.closeStoreOffsetMs
						}
						// Only the kosher flag of the matching cached store is synced; nothing
						// happens if the index is not found.
						app().storesManager.getStoreById(_store.storeIndex)?.apply {
							isKosher = _store.isKosher
						}

						// Set before the listener runs, so that handler reads the updated order
						// type.
						app().orderTypeManager.orderTypeSelected = 4

						val activity = app().currentActivity
						// The caller is told only when the current activity is a
						// UnifiedMcActivity; otherwise the updates above remain but no callback
						// fires.
						if (activity is UnifiedMcActivity) {
							onStoreSelectedListener.onStoreSelected(
								app().currentActivity as UnifiedMcActivity,
								_store,
								setStoreDeliveryResponse.futureDeliveryTimeSlots
							)
						}
					}
			}
		})
	}

	private fun sendGetStoresByAddressRequest(
		getStoresByAddressRequestData: GetStoresByAddressRequestData,
		onDeliveryStoreSelectedListener: OnDeliveryStoreSelectedListener
	) {
		app().requestManager.addToRequestQueue(
			GetStoresByAddressRequest(
				getStoresByAddressRequestData,
				object :
					OnServerRequestDoneListener<GetStoresByAddressRequest, GetStoresByAddressResponse> {
					override fun onFailure(
						requestName: String,
						baseServerRequest: GetStoresByAddressRequest,
						baseResponse: BaseServerRequestResponse.ServerRequestFailureResponse
					) {
						super.onFailure(requestName, baseServerRequest, baseResponse)
					}

					override fun onSuccess(
						requestName: String,
						baseServerRequest: GetStoresByAddressRequest,
						baseResponse: GetStoresByAddressResponse
					) {
						// The address id from this response is carried forward so the final
						// callback can report it.
						showChooseDeliveryStoreBottomSheet(
							baseResponse.bottomSheetTitle,
							baseResponse.deliveryStores,
							baseResponse.addressId,
							onDeliveryStoreSelectedListener
						)
					}
				}
			)
		)
	}


	private fun showChooseDeliveryStoreBottomSheet(
		title: String,
		deliveryStores: List<DeliveryStore>,
		addressId: Int,
		onDeliveryStoreSelectedListener: OnDeliveryStoreSelectedListener
	) {
		ChooseDeliveryStoreBottomSheet(
			title,
			deliveryStores,
			object : ChooseDeliveryStoreBottomSheet.DeliveryStoreSelectedListener {
				override fun onDeliveryStoreSelected(deliveryStore: DeliveryStore) {
					// Only the store id is sent; the address id stays in the closure for the
					// callback.
					sendSetStoreDeliveryRequest(
						deliveryStore.id,
						addressId,
						onDeliveryStoreSelectedListener
					)
				}
			}
		).show(false)
	}

	private fun sendSetStoreDeliveryRequest(
		storeId: String,
		addressId: Int,
		onDeliveryStoreSelectedListener: OnDeliveryStoreSelectedListener
	) {
		app().requestManager.addToRequestQueue(
			SetStoreDeliveryRequest(
				SetStoreDeliveryRequestData(storeId),
				object : OnServerRequestDoneListener<SetStoreDeliveryRequest, SetStoreDeliveryResponse> {
					override fun onFailure(
						requestName: String,
						baseServerRequest: SetStoreDeliveryRequest,
						baseResponse: BaseServerRequestResponse.ServerRequestFailureResponse
					) {
						super.onFailure(requestName, baseServerRequest, baseResponse)
					}

					override fun onSuccess(
						requestName: String,
						baseServerRequest: SetStoreDeliveryRequest,
						baseResponse: SetStoreDeliveryResponse
					) {
						onDeliveryStoreSelectedListener.onDeliveryStoreSelected(baseResponse, addressId)
					}
				}
			)
		)
	}

	private fun interface OnDeliveryStoreSelectedListener {
		fun onDeliveryStoreSelected(
			setStoreDeliveryResponse: SetStoreDeliveryResponse,
			addressId: Int
		)
	}
}
