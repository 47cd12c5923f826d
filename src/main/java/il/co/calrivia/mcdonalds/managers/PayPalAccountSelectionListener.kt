/*
 * Forwards the token the user taps in the SavedPayPalFragment list straight to the manager's
 * sendDoPaymentPaypal.
 */
package il.co.calrivia.mcdonalds.managers

import il.co.calrivia.mcdonalds.data.PaymentToken
import il.co.calrivia.mcdonalds.fragments.SavedPayPalFragment

class PayPalAccountSelectionListener(
    private val manager: McPaymentManager
) :
    SavedPayPalFragment.OnPaypalAccountSelected {
    override fun onPaypalAccountClicked(item: PaymentToken) {
        manager.sendDoPaymentPaypal(item)
    }
}
