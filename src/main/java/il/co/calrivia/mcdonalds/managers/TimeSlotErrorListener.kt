/*
 * When the time slot error sheet is dismissed, passes the new future delivery time on to the
 * tray's time slot listener. A null listener means the time is dropped.
 */
package il.co.calrivia.mcdonalds.managers

import il.co.calrivia.mcdonalds.bottom_sheets.TimeSlotErrorBottomSheet
import il.co.calrivia.mcdonalds.fragments.MyTrayFragment

class TimeSlotErrorListener(
    private val timeSlotChangedListener: MyTrayFragment.OnTimeSlotChangeListener?
) : TimeSlotErrorBottomSheet.TimeSlotErrorListener {
    override fun onTimeSlotErrorBottomSheetDismissed(newFutureDeliveryTime: String) {
        timeSlotChangedListener?.onTimeSlotChanged(newFutureDeliveryTime)
    }
}
