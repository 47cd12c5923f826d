/*
 * Handles the result of adding a card in the payment web view. A result without 3DS goes straight
 * to handleSuccessfulPayment. A 3DS result swaps the current fragment for a second
 * PaymentWebViewFragment loading tempUrl, whose own listener closes it and completes the payment.
 * Failures at either stage go to handlePaymentFailure.
 */
package il.co.calrivia.mcdonalds.managers

import il.co.calrivia.mcdonalds.fragments.PaymentWebViewFragment
import il.co.calrivia.mcdonalds.server_responses.DoPaymentResponse
import kotlin.jvm.internal.Ref

class ThreeDsCardAddedListener(
    private val tempUrl: String,
    private val paymentWebViewFragment: Ref.ObjectRef<PaymentWebViewFragment>,
    private val paymentId: String,
    private val manager: McPaymentManager
) :
    PaymentWebViewFragment.OnNewCardAddedListener {
    override fun onCardAdded(response: DoPaymentResponse) {
        if (response.is3DS()) {
            // Show the payment web view
            val paymentWebView = PaymentWebViewFragment()
            paymentWebView.url = tempUrl
            paymentWebView.isDoPayment = true
            // Sets paymentMethodTypeId on the fragment held in the Ref. The Ref must be filled by
            // this point, or !! throws.
            paymentWebViewFragment.element!!.paymentMethodTypeId = paymentId
            paymentWebView.onNewCardAddedListener = object : PaymentWebViewFragment.OnNewCardAddedListener {
                override fun onCardAdded(response: DoPaymentResponse) {
                    // Closes the second web view before reporting success, using the same
                    // paymentId as the first step.
                    manager.app().currentActivity?.popFragment()
                    manager.handleSuccessfulPayment(paymentId, response)
                }

                // A failed 3DS step in the second web view is reported through handlePaymentFailure.
                override fun onCardAddFail(response: String?) {
                    manager.handlePaymentFailure(response)
                }
            }
            // Pop then push replaces the first web view with the second, so the two are not
            // stacked. A null currentActivity skips both steps.
            manager.app().currentActivity?.popFragment()
            manager.app().currentActivity?.pushFragment(paymentWebView)
        } else {
            // No 3DS step is needed, so the first response completes the payment directly.
            manager.handleSuccessfulPayment(paymentId, response)
        }
    }

    override fun onCardAddFail(response: String?) {
        manager.handlePaymentFailure(response)
    }
}
