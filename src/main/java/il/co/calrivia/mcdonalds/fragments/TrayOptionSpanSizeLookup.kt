/*
 * Sizes tray option cells in a grid. Payment and wallet options split a row when both are present
 * and each fills the row alone otherwise. Edit-tray takes one span, and every other option takes
 * half the spans.
 */
package il.co.calrivia.mcdonalds.fragments

import androidx.recyclerview.widget.GridLayoutManager

import il.co.calrivia.mcdonalds.adapters.TrayOptionsAdapter
import il.co.calrivia.mcdonalds.data.TrayOptionType.TrayOptionEnum

class TrayOptionSpanSizeLookup(
    private val trayOptionsAdapter: TrayOptionsAdapter,
    private val gridLayoutManager: GridLayoutManager
) : GridLayoutManager.SpanSizeLookup()
{
    override fun getSpanSize(position: Int): Int
    {
        val trayOptionEnum = trayOptionsAdapter.getItemAt(position)?.trayOptionEnum
        // Both scans walk every adapter item on each call, so the cost grows with the number of
        // items.
        val hasPayment =
            (0 until trayOptionsAdapter.itemCount).any { trayOptionsAdapter.getItemAt(it)?.trayOptionEnum == TrayOptionEnum.PAYMENT }
        val hasMcWallet =
            (0 until trayOptionsAdapter.itemCount).any { trayOptionsAdapter.getItemAt(it)?.trayOptionEnum == TrayOptionEnum.MC_WALLET }
        val hasBoth = hasPayment && hasMcWallet
        val spanCount = gridLayoutManager.spanCount
        return when (trayOptionEnum)
        {
            // With both present and spanCount 3, payment gets (3+1)/2 = 2 and wallet gets 3/2 = 1,
            // which together fill the row of 3.
            TrayOptionEnum.PAYMENT ->
            {
                // if both options exists, let credit card span be 50%, if not span all
                if (hasBoth)
                    (spanCount + 1) / 2
                else
                    spanCount
            }
            TrayOptionEnum.MC_WALLET ->
            {
                // if both options exists, let mc-wallet span be 50%, if not span all
                if (hasBoth)
                    spanCount / 2
                else
                    spanCount
            }
            TrayOptionEnum.EDIT_TRAY -> 1
            else -> spanCount / 2
        }
    }
}
