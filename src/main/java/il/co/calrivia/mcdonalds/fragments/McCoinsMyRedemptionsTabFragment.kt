/*
 * Shows the user's past redemptions from the coin manager's cached response as a vertical list
 * with dividers. initViews must store rvMccoinsRedemptions before initAdapters runs, because every
 * call on it there is null-safe and would otherwise silently do nothing.
 */
package il.co.calrivia.mcdonalds.fragments

import android.view.View

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.adapters.McCoinsRedemptionsAdapter
import il.co.calrivia.utils.Translations

class McCoinsMyRedemptionsTabFragment :  McBaseFragment() {

    //#region -> Members

    var rvMccoinsRedemptions: RecyclerView? = null

    var mcCoinsRedemptionsAdapter: McCoinsRedemptionsAdapter? =  null

    //#endregion -> Members

    //#region + Life Cycle

    override fun getContentResource() = R.layout.fragment_my_mccoins_redemptions_tab

    //#endregion + Life Cycle

    //#region + Inner Functions


    override fun initViews(v: View?) {
        if (v == null) return
        rvMccoinsRedemptions = v.findViewById(R.id.rvMccoinsRedemptions)
    }

    override fun initTexts(t: Translations?) {
    }

    override fun initListeners() {

    }

    override fun initAdapters() {

        // The redemption list goes to the adapter in the order the response holds it. A null
        // response or a null list yields a null adapter and an empty view.
        mcCoinsRedemptionsAdapter = app().userMcCoinsManager.getUserMcMoneyResponse?.userRedemptions?.let { McCoinsRedemptionsAdapter(it) }
        val llm = LinearLayoutManager(app())
        // The list view's own context is used to build the divider.
        val dividerItemDecoration = DividerItemDecoration(rvMccoinsRedemptions?.context,llm.orientation)
        rvMccoinsRedemptions?.addItemDecoration(dividerItemDecoration)
        rvMccoinsRedemptions?.layoutManager = llm
        rvMccoinsRedemptions?.adapter = mcCoinsRedemptionsAdapter

    }

    //#endregion + Inner Functions
}
