/*
 * This dialog listener ignores both the dialog and the button index, and asks the account manager
 * for the user's last orders, passing false.
 */
package il.co.calrivia.mcdonalds.managers

import android.content.DialogInterface
import il.co.calrivia.mcdonalds.application.McApplication

class DuplicateOrderCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Trigger UserLastOrders request
        McApplication.getApp().myAccountManager.getUserLastOrdersAndLaunchOrdersFragment(false)
    }
}
