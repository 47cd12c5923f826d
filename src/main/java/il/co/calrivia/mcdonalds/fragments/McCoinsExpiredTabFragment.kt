/*
 * Lists the user's expired coins from the coin manager's cached response in a vertical
 * RecyclerView with dividers. initViews stores the list view, and initAdapters reads the response
 * at that moment, so the list shows whatever is cached when adapters are set up.
 */
package il.co.calrivia.mcdonalds.fragments

import android.view.View

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.adapters.McCoinsExpiredAdapter
import il.co.calrivia.utils.Translations

class McCoinsExpiredTabFragment : McBaseFragment() {

    //#region Members

    var rvExpiredMcCoins: RecyclerView? = null

    var mcCoinsExpiredAdapter: McCoinsExpiredAdapter? = null

    //#endregion Members


    //#region + Life Cycle

    override fun getContentResource(): Int = R.layout.fragment_mcoins_expired_tab

    override fun initViews(v: View?) {
        if (v == null) return

        rvExpiredMcCoins = v.findViewById(R.id.rvExpiredMcCoins)
    }

    override fun initTexts(t: Translations?) {
        if (t == null) return
    }

    override fun initListeners() {

    }

    override fun initAdapters() {

        // This is null when either the response or its expired list is null, and the RecyclerView
        // then gets a null adapter and stays empty.
        mcCoinsExpiredAdapter = app().userMcCoinsManager.getUserMcMoneyResponse?.expiredCoins?.let {
            McCoinsExpiredAdapter(it)
        }

        val llm = LinearLayoutManager(app())
        // The divider direction follows the layout manager, which is vertical by default.
        val dividerItemDecoration =
            DividerItemDecoration(rvExpiredMcCoins?.context, llm.orientation)

        rvExpiredMcCoins?.addItemDecoration(dividerItemDecoration)
        rvExpiredMcCoins?.layoutManager = llm
        rvExpiredMcCoins?.adapter = mcCoinsExpiredAdapter
    }

    //#endregion + Life Cycle
}
