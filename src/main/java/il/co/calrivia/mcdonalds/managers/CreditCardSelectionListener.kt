/*
 * Turns a choice on the saved credit cards screen into a credit-card payment request on the
 * manager.
 */
package il.co.calrivia.mcdonalds.managers

import il.co.calrivia.mcdonalds.data.PaymentToken
import il.co.calrivia.mcdonalds.fragments.SavedCreditCardsFragment

class CreditCardSelectionListener(
    private val manager: McPaymentManager
) :
    SavedCreditCardsFragment.OnCreditCardSelectedListener {
    override fun onCreditCardSelected(card: PaymentToken) {
        manager.sendDoPaymentCreditCard(card)
    }

    override fun onAddNewCardSelected() {
        // A null token stands for adding a new card rather than a saved one.
        manager.sendDoPaymentCreditCard(null)
    }
}
