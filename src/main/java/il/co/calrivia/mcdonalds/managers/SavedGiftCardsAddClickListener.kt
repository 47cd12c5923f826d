/*
 * Works like the no-gift-cards add action, but is triggered from the saved gift cards list: it
 * shows a new GiftCardBottomSheet for the first card.
 */
package il.co.calrivia.mcdonalds.managers

import il.co.calrivia.mcdonalds.bottom_sheets.GiftCardBottomSheet
import il.co.calrivia.mcdonalds.data.MealCard
import il.co.calrivia.mcdonalds.fragments.SavedMintGiftCardsFragment
import kotlin.jvm.internal.Ref

class SavedGiftCardsAddClickListener(
    private val item: Ref.ObjectRef<List<MealCard>>
) : SavedMintGiftCardsFragment.OnAddNewGiftCardClicked {
    override fun onAddNewGiftCardClicked() {
        val gcBs = GiftCardBottomSheet()
        // The list in the holder must not be empty when tapped, since element[0] throws otherwise.
        gcBs.mealCard = item.element[0]
        gcBs.show(false)
    }
}
