/*
 * Supplies one ViewPager2 page per MealCard, choosing the fragment type from the card's fields and
 * passing the card to that fragment. The page count always equals the size of the list.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import il.co.calrivia.mcdonalds.data.MealCard
import il.co.calrivia.mcdonalds.fragments.CibusMealCardFragment
import il.co.calrivia.mcdonalds.fragments.GeneralMealCardFragment
import il.co.calrivia.mcdonalds.fragments.MealCardWebViewFragment

class MealCardFragmentsAdapter(fragment: Fragment,
                               private val mealCards: List<MealCard> )
    : FragmentStateAdapter(fragment) {

    override fun getItemCount(): Int {
        return mealCards.size
    }

    override fun createFragment(position: Int): Fragment {

        val mealCard = mealCards[position]

        // The id "2" check comes first, so that card always gets CibusMealCardFragment whatever
        // its isExternal value. isExternal values 1 and 2 both open the web-view fragment, and any
        // other value gets the general fragment.
        return when {
            mealCard.id=="2" ->  CibusMealCardFragment().apply {
                this.mealCard = mealCard
            }
            mealCard.isExternal == 1 -> MealCardWebViewFragment().apply {
                this.mealCard = mealCard
            }
            mealCard.isExternal == 2 -> MealCardWebViewFragment().apply {
                this.mealCard = mealCard
            }
            else -> GeneralMealCardFragment().apply {
                this.mealCard = mealCard
            }
        }
    }
}
