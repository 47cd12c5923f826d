/*
 * Holds a payment id and its DoPaymentResponse until the user taps OK on the external payment
 * attention sheet. It then hands both to handleSuccessfulPayment.
 */
package il.co.calrivia.mcdonalds.managers

import il.co.calrivia.mcdonalds.bottom_sheets.external_payment.ExternalPaymentAttentionBottomSheet
import il.co.calrivia.mcdonalds.server_responses.DoPaymentResponse

class ExternalPaymentOkListener(
    private val manager: McPaymentManager,
    private val paymentId: String,
    private val baseResponse: DoPaymentResponse
): ExternalPaymentAttentionBottomSheet.OnOkClicked {
    override fun onOk() {
        manager.handleSuccessfulPayment(paymentId, baseResponse)
    }
}
