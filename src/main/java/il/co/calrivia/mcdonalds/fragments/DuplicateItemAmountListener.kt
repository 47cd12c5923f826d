/*
 * When the user picks an amount, this builds a duplicate-item server request for the tray item at
 * the stored position and queues it on the app's request manager. DuplicateItemRequestListener
 * handles the reply.
 */
package il.co.calrivia.mcdonalds.fragments

import il.co.calrivia.mcdonalds.bottom_sheets.DuplicateItemAmountBottomSheet
import il.co.calrivia.mcdonalds.server_request_data.DuplicateItemRequestData
import il.co.calrivia.mcdonalds.server_requests.DuplicateItemRequest

class DuplicateItemAmountListener(
    private val fragment: MyTrayFragment,
    private val position: Int
) : DuplicateItemAmountBottomSheet.OnAmountDuplicateSelected
{
    override fun onAmountSelected(selectedAmount: Int)
    {
        // A null anywhere along cart, items, the item at position or its key gives a null request,
        // and nothing is sent.
        val request = fragment.cart?.items?.get(position)?.itemKey?.run {
            val setItemAmountRequestData =
                DuplicateItemRequestData(this, selectedAmount.toString())
            DuplicateItemRequest(
                setItemAmountRequestData,
                DuplicateItemRequestListener(fragment)
            )
        }
        request?.run {
            fragment.app().requestManager.addToRequestQueue(this)
        }
    }
}
