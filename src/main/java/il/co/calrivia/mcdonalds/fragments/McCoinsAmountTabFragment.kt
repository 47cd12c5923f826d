/*
 * Lists the user's available coins, taken from the coin manager's cached response, in a vertical
 * RecyclerView with dividers. initViews finds the list view, and initAdapters then builds the
 * adapter, layout manager and divider for it.
 */
package il.co.calrivia.mcdonalds.fragments

import android.view.View

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.adapters.McCoinsAmountAdapter
import il.co.calrivia.mcdonalds.data.UserMcMoneyData
import il.co.calrivia.utils.Translations

class McCoinsAmountTabFragment : McBaseFragment() {

    var rvMcCoinsAmounts : RecyclerView? = null

    var mcCoinsAmountAdapter : McCoinsAmountAdapter? = null

    /**
     * This is read once, when the fragment object is constructed, so a response cached later is
     * not picked up by this tab.
     */
    var availableCoins : List<UserMcMoneyData>? = app().userMcCoinsManager.getUserMcMoneyResponse?.availableCoins


    //#region + Life Cycle

    override fun getContentResource() = R.layout.fragment_tab_mccoins_amount

    //#endregion + Life Cycle

    //#region + Inner Functions

    override fun initViews(v: View?) {
        if ( v == null ) return
        rvMcCoinsAmounts = v.findViewById(R.id.rvMcCoinsAmounts)
    }

    override fun initTexts(t: Translations?) {
    }

    override fun initListeners() {

    }

    override fun initAdapters() {

        // A null response or a null coin list leaves the adapter null, so the list shows no rows.
        mcCoinsAmountAdapter = availableCoins?.let { McCoinsAmountAdapter(it) }
        val llm = LinearLayoutManager(app())
        val dividerItemDecoration = DividerItemDecoration(rvMcCoinsAmounts?.context,llm.orientation)
        rvMcCoinsAmounts?.addItemDecoration(dividerItemDecoration)
        rvMcCoinsAmounts?.layoutManager = llm
        rvMcCoinsAmounts?.adapter = mcCoinsAmountAdapter

    }

    //#endregion + Inner Functions
}
