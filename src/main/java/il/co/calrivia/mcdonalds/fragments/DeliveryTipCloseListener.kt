/*
 * Dismisses the delivery-tip bottom sheet when it reports close.
 */
package il.co.calrivia.mcdonalds.fragments

import il.co.calrivia.mcdonalds.bottom_sheets.DeliveryTipBottomSheet

import kotlin.jvm.internal.Ref

class DeliveryTipCloseListener(private val deliveryTipBottomSheet: Ref.ObjectRef<DeliveryTipBottomSheet?>) :
    DeliveryTipBottomSheet.OnDeliveryTipClickListener
{
    override fun onClose()
    {
        // The holder's element must be set before onClose fires, or !! throws.
        deliveryTipBottomSheet.element!!.dismissAllowingStateLoss()
    }
}
