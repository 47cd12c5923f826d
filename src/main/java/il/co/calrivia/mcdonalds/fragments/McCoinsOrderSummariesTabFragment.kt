/*
 * Shows the user's order summaries from the coin manager's cached response in a vertical
 * RecyclerView with dividers, ordered by descending order id. initViews finds the list view, and
 * initAdapters sorts the summaries, wraps them in an adapter and attaches it.
 */
package il.co.calrivia.mcdonalds.fragments

import android.view.View

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.adapters.McCoinsOrderSummariesAdapter
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.utils.Translations

class McCoinsOrderSummariesTabFragment : McBaseFragment() {

    //#region -> Members

    var rvMccoinsSummaries : RecyclerView? = null

    //#endregion -> Members


    //#region + Life Cycle

    override fun getContentResource(): Int = R.layout.fragment_mccoins_order_summaries_tab

    //#endregion + Life Cycle

    //#region + Inner Functions

    override fun initViews(v: View?) {
        if ( v == null ) return
        rvMccoinsSummaries = v.findViewById(R.id.rvMccoinsSummaries)
    }

    override fun initTexts(t: Translations?) {
    }

    override fun initListeners() {

    }

    override fun initAdapters() {

        // sortedByDescending returns a new list, so the cached response keeps its own order. For
        // order ids 3, 7 and 5, the adapter receives 7, 5, 3 as a mutable list. A null response or
        // a null summaries list leaves the adapter null.
        val mcCoinsOrderSummariesAdapter = app().userMcCoinsManager.getUserMcMoneyResponse?.orderSummaries?.let {
            McCoinsOrderSummariesAdapter(
                it.sortedByDescending { item -> item.orderId }.toMutableList())
        }
        val llm = LinearLayoutManager(McApplication.app)
        val dividerItemDecoration = DividerItemDecoration(rvMccoinsSummaries?.context,llm.orientation)

        rvMccoinsSummaries?.addItemDecoration(dividerItemDecoration)
        rvMccoinsSummaries?.layoutManager = llm
        rvMccoinsSummaries?.adapter = mcCoinsOrderSummariesAdapter

    }

    //#endregion + Inner Functions
}
