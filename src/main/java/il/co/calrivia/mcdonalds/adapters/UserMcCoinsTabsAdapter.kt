/*
 * Feeds a ViewPager2 with four fixed McCoins tabs and creates a new fragment for each page
 * position: amount, order summaries, my redemptions and expired, in that order.
 */
package il.co.calrivia.mcdonalds.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

import il.co.calrivia.mcdonalds.fragments.McCoinsAmountTabFragment
import il.co.calrivia.mcdonalds.fragments.McCoinsExpiredTabFragment
import il.co.calrivia.mcdonalds.fragments.McCoinsMyRedemptionsTabFragment
import il.co.calrivia.mcdonalds.fragments.McCoinsOrderSummariesTabFragment

class UserMcCoinsTabsAdapter (fragmentManager: FragmentManager, lifecycle: Lifecycle) :
    FragmentStateAdapter(fragmentManager, lifecycle) {

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> {
                McCoinsAmountTabFragment()
            }

            1 -> {
                McCoinsOrderSummariesTabFragment()
            }

            2 -> {
                McCoinsMyRedemptionsTabFragment()
            }

            3 -> {
                McCoinsExpiredTabFragment()
            }

            else -> {
                McCoinsAmountTabFragment()
            }
        }
    }

    override fun getItemCount(): Int {
        // This count must match the when branches above. Raising it without adding a branch shows
        // extra amount tabs.
        return 4
    }


}
