/*
 * Supplies a ViewPager2 with three wallet tabs: loads, redemptions and expired. The pager asks
 * createFragment for a position, and each tab fragment receives the same wallet response that was
 * passed to the adapter.
 */
package il.co.calrivia.mcdonalds.adapters.mc_wallet_adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import il.co.calrivia.mcdonalds.fragments.McCoinsAmountTabFragment
import il.co.calrivia.mcdonalds.fragments.mc_wallet.McWalletExpiredTabFragment
import il.co.calrivia.mcdonalds.fragments.mc_wallet.McWalletLoadsTabFragment
import il.co.calrivia.mcdonalds.fragments.mc_wallet.McWalletRedemptionsTabFragment
import il.co.calrivia.mcdonalds.server_responses.GetUserMcWalletResponse

class UserMcWalletTabsAdapter(
    fragmentManager: FragmentManager, lifecycle: Lifecycle,
    private val response: GetUserMcWalletResponse?
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    /**
     * The count is fixed at 3, so the pager only requests positions 0 to 2.
     */
    override fun getItemCount(): Int = 3

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            // The response is set on the fragment after it is built and may be null.
            0 -> McWalletLoadsTabFragment().apply { this.response = this@UserMcWalletTabsAdapter.response }
            1 -> McWalletRedemptionsTabFragment().apply { this.response = this@UserMcWalletTabsAdapter.response }
            2 -> McWalletExpiredTabFragment().apply { this.response = this@UserMcWalletTabsAdapter.response }
            else -> McCoinsAmountTabFragment()
        }
    }
}
