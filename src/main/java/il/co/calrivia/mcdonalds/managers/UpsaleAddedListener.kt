/*
 * Resumes checkout once the upsale dialog ends. Accepting and declining run the same steps: turn
 * off upsales on the current order, dismiss the dialog held in the Ref, then call
 * startCheckoutFlow with the manager's shouldNullifyContinuePayment and the values captured at
 * construction.
 */
package il.co.calrivia.mcdonalds.managers

import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.Cart
import il.co.calrivia.mcdonalds.dialogs.UpsaleDialog
import kotlin.jvm.internal.Ref

class UpsaleAddedListener(
    private val upsaleDialog: Ref.ObjectRef<UpsaleDialog>,
    private val manager: McPaymentManager,
    private val shouldUseMccoins: Boolean,
    private val isContinuePayment: Boolean,
    private val approveDuplicateOrder: String,
    private val amountDue: String
    ) : UpsaleDialog.OnUpsaleAdded {
    /**
     * The cart argument is never read, so what was added plays no part here.
     */
    override fun onUpsaleAdded(cart: Cart) {
        // Disable upsales before starting payment process
        McApplication.getApp().orderManager.currentOrder.shouldShowUpSales = false
        upsaleDialog.element?.dismissAllowingStateLoss()
        // shouldNullifyContinuePayment is read from the manager at call time, while the other
        // arguments were fixed when the listener was built.
        manager.startCheckoutFlow(
            manager.shouldNullifyContinuePayment,
            shouldUseMccoins,
            isContinuePayment,
            approveDuplicateOrder,
            amountDue
        )
    }

    override fun onUpsaleDeclined() {
        // Disable upsales before starting payment process
        McApplication.getApp().orderManager.currentOrder.shouldShowUpSales = false
        // A null Ref element skips the dismiss, but checkout still starts.
        upsaleDialog.element?.dismissAllowingStateLoss()
        manager.startCheckoutFlow(
            manager.shouldNullifyContinuePayment,
            shouldUseMccoins,
            isContinuePayment,
            approveDuplicateOrder,
            amountDue
        )
    }
}
