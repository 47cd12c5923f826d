/*
 * Handles the reply to the user address update. On success, the mcWallet flag set at construction
 * chooses between paying with meal cards and restarting the normal payment process with the stored
 * flags and amount. Failures are ignored.
 */
package il.co.calrivia.mcdonalds.managers

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_requests.UpdateUserAddressServerRequest
import il.co.calrivia.mcdonalds.server_responses.UpdateUserAddressResponse
import il.co.calrivia.server_responses.BaseServerRequestResponse

class UpdateUserAddressRequestListener(
    private val mcWallet: Boolean,
    private val manager: McPaymentManager,
    private val shouldUseMccoins: Boolean,
    private val isContinuePayment: Boolean,
    private val approveDuplicateOrder: String,
    private val amountDue: String
) : OnServerRequestDoneListener<UpdateUserAddressServerRequest, UpdateUserAddressResponse> {
    override fun onSuccess(
        requestName: String,
        baseServerRequest: UpdateUserAddressServerRequest,
        baseResponse: UpdateUserAddressResponse
    ) {
        if (mcWallet) {
            // The wallet path sends fixed arguments and does not store the returned addresses.
            manager.sendDoPaymentMealCards("", "11")
        } else {
            // Update the user addresses
            manager.app().userManager.user?.savedAddresses = baseResponse.savedAddresses
            // Switch the view to the tray view
            manager.app().mainActivity?.onMyTrayTabSelected()
            // Runs last, after the addresses are stored on the user and the tray tab is shown. A
            // null user means nothing is stored, but payment still restarts.
            manager.startPaymentProcess(shouldUseMccoins, isContinuePayment, approveDuplicateOrder, amountDue)
        }
    }

    override fun onFailure(
        requestName: String,
        baseServerRequest: UpdateUserAddressServerRequest,
        serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse
    ) {
        // Nothing to do here
    }
}
