/*
 * Connects the address verification screen to McPaymentManager. When the user submits an address,
 * which may be null, it is passed on together with the payment flags and amount captured when the
 * listener was built.
 */
package il.co.calrivia.mcdonalds.managers

import il.co.calrivia.mcdonalds.data.SavedAddress
import il.co.calrivia.mcdonalds.fragments.AddressVerificationFragment

class AddressSubmitListener(
    private val manager: McPaymentManager,
    private val shouldUseMccoins: Boolean,
    private val isContinuePayment: Boolean,
    private val approveDuplicateOrder: String,
    private val amountDue: String
) : AddressVerificationFragment.OnSaveAddressDetailsSubmitted {
    override fun onSubmit(savedAddress: SavedAddress?) {
        // The flag is cleared before the update request is sent, so it is already false when
        // sendUpdateUserAddressServerRequest runs.
        manager.shouldShowAddressVerification = false
        manager.sendUpdateUserAddressServerRequest(
            savedAddress,
            shouldUseMccoins,
            isContinuePayment,
            approveDuplicateOrder,
            amountDue
        )
    }
}
