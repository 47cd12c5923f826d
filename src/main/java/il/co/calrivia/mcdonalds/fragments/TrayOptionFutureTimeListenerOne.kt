/*
 * Shows a newly chosen future delivery time slot as the tray fragment's delivery-time label text.
 */
package il.co.calrivia.mcdonalds.fragments

class TrayOptionFutureTimeListenerOne(private val fragment: MyTrayFragment) : MyTrayFragment.OnTimeSlotChangeListener
{
    override fun onTimeSlotChanged(newFutureDeliveryTime: String)
    {
        fragment.tvFutureDeliveryTime.text = newFutureDeliveryTime
    }
}
