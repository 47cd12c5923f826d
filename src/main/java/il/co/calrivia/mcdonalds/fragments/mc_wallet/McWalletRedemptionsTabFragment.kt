/*
 * Shows the redemptions from a wallet response as a vertical list with dividers, ordered by
 * orderNum, or a no-items panel when that list has loaded but is empty. The response field must be
 * assigned before the view is built, because initViews, initTexts and initAdapters each read it
 * once. Unlike the loads tab, sorting and adapter setup run in initAdapters, and initListeners
 * does nothing.
 */
package il.co.calrivia.mcdonalds.fragments.mc_wallet

import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.adapters.mc_wallet_adapters.McWalletRedemptionsAdapter
import il.co.calrivia.mcdonalds.fragments.McBaseFragment
import il.co.calrivia.mcdonalds.server_responses.GetUserMcWalletResponse
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

class McWalletRedemptionsTabFragment : McBaseFragment() {

    /**
     * The init methods share this object; sorting reorders its redemptions list itself rather than
     * a copy.
     */
    var response: GetUserMcWalletResponse? = null
    var mcWalletRedemptionsAdapter : McWalletRedemptionsAdapter? = null
    var rvMcWalletRedemptions : RecyclerView? = null
    var rlNoItems : RelativeLayout? = null
    var tvNoItems : InManageTextView? = null

    override fun getContentResource(): Int = R.layout.fragment_mc_wallet_redemptions
    override fun initViews(view: View?) {
        // With no view, the view fields stay null, so every later ?. call on them does nothing.
        view ?: return
        rvMcWalletRedemptions= view.findViewById(R.id.rvMcWalletRedemptions)
        rlNoItems = view.findViewById((R.id.rlNoItems))
        tvNoItems = view.findViewById((R.id.tvNoItems))
        // Only a loaded, empty list counts as empty; a missing response keeps the list visible
        var isListEmpty  = response?.redemptions?.isEmpty() == true

        if(isListEmpty){
            rvMcWalletRedemptions?.visibility = View.GONE
            rlNoItems?.visibility = View.VISIBLE
        }else{
            rvMcWalletRedemptions?.visibility = View.VISIBLE
            rlNoItems?.visibility = View.GONE
        }
    }

    override fun initTexts(translations: Translations?) {
        // A null translations object skips the message, even though the text comes from the
        // response.
        translations?: return
        tvNoItems?.text = response?.personalAreaEmptyRedemptions
    }

    override fun initAdapters() {
        if ((response?.redemptions?.size ?: 0) > 1)
            // Sorts in place, so redemptions with orderNum 2,5,1 end up as 1,2,5; with zero or one
            // item there is nothing to sort.
            response?.redemptions?.sortBy { it.orderNum }

        mcWalletRedemptionsAdapter = response?.redemptions?.let { McWalletRedemptionsAdapter(it) }
        val layoutManager = LinearLayoutManager(app())

        // Draws a line between rows along the layout manager's orientation, which is vertical by
        // default.
        val dividerItemDecoration = DividerItemDecoration(rvMcWalletRedemptions?.context, layoutManager.orientation)

        rvMcWalletRedemptions?.addItemDecoration(dividerItemDecoration)

        rvMcWalletRedemptions?.layoutManager = layoutManager
        // The adapter is null when redemptions is null, which leaves the list blank.
        rvMcWalletRedemptions?.adapter = mcWalletRedemptionsAdapter
    }

    override fun initListeners() {}
}
