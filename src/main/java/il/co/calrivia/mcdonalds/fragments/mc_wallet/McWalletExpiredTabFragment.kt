/*
 * Shows a wallet response's expired entries in a vertical list, or an empty-state panel when that
 * list is empty. The response field must be set before the lifecycle hooks run. initViews chooses
 * which of the two views is visible. initTexts fills the empty-state message from the response.
 * initAdapters sorts the entries and binds them to the list that initViews found.
 */
package il.co.calrivia.mcdonalds.fragments.mc_wallet

import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.adapters.mc_wallet_adapters.McWalletExpiredAdapter
import il.co.calrivia.mcdonalds.fragments.McBaseFragment
import il.co.calrivia.mcdonalds.server_responses.GetUserMcWalletResponse
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

class McWalletExpiredTabFragment: McBaseFragment() {

    var mcWalletExpiredAdapter: McWalletExpiredAdapter? = null
    var rvMcWalletExpired: RecyclerView? = null
    var rlNoItems: RelativeLayout? = null
    var tvNoItems: InManageTextView? = null
    var response: GetUserMcWalletResponse? = null

    override fun getContentResource() = R.layout.fragment_mc_wallet_expired_tab

    override fun initViews(view: View?) {
        if (view == null)
            return

        rvMcWalletExpired = view.findViewById(R.id.rvMcWalletExpired)
        rlNoItems = view.findViewById(R.id.rlNoItems)
        tvNoItems = view.findViewById(R.id.tvNoItems)
        // Only a list that exists and has size 0 shows the empty panel. A null response or null
        // list compares unequal to 0, so the list stays visible, with no adapter.
        if (response?.expired?.size == 0) {
            rvMcWalletExpired?.visibility = View.GONE
            rlNoItems?.visibility = View.VISIBLE
        } else {
            rvMcWalletExpired?.visibility = View.VISIBLE
            rlNoItems?.visibility = View.GONE
        }
    }

    override fun initTexts(translations: Translations?) {
        // The message comes from the response, not from translations, yet nothing is set when
        // translations is null.
        if (translations == null)
            return

        tvNoItems?.text = response?.personalAreaEmptyExpired
    }

    override fun initListeners() {

    }

    override fun initAdapters() {
        // Sorts the response's own list in place by orderNum, so the adapter and every other
        // holder of this response see the new order. A single entry is left as it is.
        if (response?.expired != null) {
            if (response?.expired?.size!! > 1) {
                response?.expired?.sortBy { it.orderNum }
            }
        }
        mcWalletExpiredAdapter = if (response?.expired != null)
            McWalletExpiredAdapter(response?.expired!!, response)
        else null

        // These calls do nothing unless initViews has already assigned rvMcWalletExpired.
        val linearLayoutManager = LinearLayoutManager(app())
        val dividerItemDecoration = DividerItemDecoration(rvMcWalletExpired?.context, linearLayoutManager.orientation)
        rvMcWalletExpired?.addItemDecoration(dividerItemDecoration)
        rvMcWalletExpired?.layoutManager = linearLayoutManager
        rvMcWalletExpired?.adapter = mcWalletExpiredAdapter
    }
}
