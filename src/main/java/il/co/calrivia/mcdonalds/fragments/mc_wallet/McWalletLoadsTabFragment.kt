/*
 * Shows the balances from a wallet response as a sorted vertical list with dividers, or a no-items
 * panel when that list has loaded but is empty. The response field must be set before the views
 * are built, because initViews, initTexts and initListeners each read it once and nothing reloads
 * it. initViews picks which view is visible, initTexts fills in the empty message, and
 * initListeners sorts the list and attaches the adapter.
 */
package il.co.calrivia.mcdonalds.fragments.mc_wallet

import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.adapters.mc_wallet_adapters.McWalletLoadsAdapter
import il.co.calrivia.mcdonalds.fragments.McBaseFragment
import il.co.calrivia.mcdonalds.server_responses.GetUserMcWalletResponse
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

class McWalletLoadsTabFragment : McBaseFragment() {
    /**
     * Each init method reads this; sorting changes the order of its balances list itself, so
     * anything else holding this response sees the new order.
     */
    var response: GetUserMcWalletResponse? = null

    var mcWalletLoadsAdapter : McWalletLoadsAdapter? = null
    var rvMcWalletLoads : RecyclerView? = null
    var rlNoItems : RelativeLayout? = null
    var tvNoItems : InManageTextView? = null

    override fun  getContentResource(): Int = R.layout.fragment_mc_wallet_loads_tab
    override fun initViews(view: View?) {
        view ?: return
        rvMcWalletLoads = view.findViewById(R.id.rvMcWalletLoads)
        rlNoItems = view.findViewById((R.id.rlNoItems))
        tvNoItems = view.findViewById((R.id.tvNoItems))

        // Only a loaded, empty list counts as empty; a missing response keeps the list visible
        var isListEmpty  = response?.balances?.isEmpty() == true

        if(isListEmpty){
            rvMcWalletLoads?.visibility = View.GONE
            rlNoItems?.visibility = View.VISIBLE
        }else{
            rvMcWalletLoads?.visibility = View.VISIBLE
            rlNoItems?.visibility = View.GONE
        }




    }

    override fun initTexts(translations: Translations?) {
        // The message comes from the response rather than the translations, but a null
        // translations object still skips it.
        translations?: return

        tvNoItems?.text = response?.personalAreaEmptyBalances
    }

    override fun initListeners() {
        if ((response?.balances?.size ?: 0) > 1)
            // Sorts the response's own mutable list in place, so orderNum 3,1,2 becomes 1,2,3;
            // lists with zero or one item skip the sort.
            response?.balances?.sortBy { it.orderNum }

        // Stays null when balances is null, which leaves the RecyclerView with no adapter and
        // nothing shown.
        mcWalletLoadsAdapter = response?.balances?.let { McWalletLoadsAdapter(it) }
        val layoutManager = LinearLayoutManager(app())

        val dividerItemDecoration = DividerItemDecoration(rvMcWalletLoads?.context, layoutManager.orientation)

        rvMcWalletLoads?.addItemDecoration(dividerItemDecoration)

        rvMcWalletLoads?.layoutManager = layoutManager
        rvMcWalletLoads?.adapter = mcWalletLoadsAdapter
    }
}
