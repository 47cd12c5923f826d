/*
 * Handles the two buttons of the unused-coupon error sheet, and both paths end by closing the
 * sheet with dismissAllowingStateLoss.
 */
package il.co.calrivia.mcdonalds.managers

import il.co.calrivia.mcdonalds.bottom_sheets.CouponUnusedErrorBottomSheet
import il.co.calrivia.server_responses.BaseServerRequestResponse

class CouponUnusedOptionsListener(
    private val manager: McPaymentManager,
    private val bs: CouponUnusedErrorBottomSheet,
    private val serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse
) :
    CouponUnusedErrorBottomSheet.OnPopupOptionsClicked {
    override fun onContinueClicked() {
        // If mainActivity is null no tab switch happens, but the sheet is still dismissed.
        manager.app().mainActivity?.onMenuTabSelected()
        bs.dismissAllowingStateLoss()
    }

    override fun onCancelClicked() {
        // Removes the item whose key came back in the server failure, passing null as the second
        // argument.
        manager.app().orderManager.sendRemoveItemRequest(serverRequestFailure.itemKey, null)
        bs.dismissAllowingStateLoss()
    }
}
