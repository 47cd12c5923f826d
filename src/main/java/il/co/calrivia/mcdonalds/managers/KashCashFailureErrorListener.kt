/*
 * Handles the buttons of the KashCash error sheet: retry selects the KashCash method again, and
 * the other button restarts the payment process.
 */
package il.co.calrivia.mcdonalds.managers

import il.co.calrivia.mcdonalds.bottom_sheets.KashCashErrorBottomSheet

class KashCashFailureErrorListener(
    private val manager: McPaymentManager
) : KashCashErrorBottomSheet.OnKashCashErrorButtonsClicked {
    override fun onTryAgainClicked() {
        manager.onKashCashMethodSelected()
    }

    override fun onChooseAnotherPaymentClicked() {
        // Values are read from the manager at click time. A null flag counts as false, and a null
        // approveDuplicateOrder becomes the string "null".
        manager.startPaymentProcess(
            manager.shouldUseMccoins.value == true,
            manager.isContinuePayment.value == true,
            manager.approveDuplicateOrder.value.toString(),
            manager.amount
        )
    }
}
