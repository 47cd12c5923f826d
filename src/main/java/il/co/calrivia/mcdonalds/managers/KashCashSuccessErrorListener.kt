/*
 * Has the same two actions as the failure listener for the KashCash error sheet: retry calls
 * onKashCashMethodSelected, and the other button calls startPaymentProcess.
 */
package il.co.calrivia.mcdonalds.managers

import il.co.calrivia.mcdonalds.bottom_sheets.KashCashErrorBottomSheet

class KashCashSuccessErrorListener(
    private val manager: McPaymentManager
) : KashCashErrorBottomSheet.OnKashCashErrorButtonsClicked {
    override fun onTryAgainClicked() {
        manager.onKashCashMethodSelected()
    }

    override fun onChooseAnotherPaymentClicked() {
        // The check == true turns a null flag into false, and toString() on a null
        // approveDuplicateOrder value yields "null".
        manager.startPaymentProcess(
            manager.shouldUseMccoins.value == true,
            manager.isContinuePayment.value == true,
            manager.approveDuplicateOrder.value.toString(),
            manager.amount
        )
    }
}
