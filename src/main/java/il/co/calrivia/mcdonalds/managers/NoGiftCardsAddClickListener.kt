/*
 * Opens a gift card sheet for a meal card when the user taps add on the no-gift-cards sheet.
 */
package il.co.calrivia.mcdonalds.managers

import il.co.calrivia.mcdonalds.bottom_sheets.GiftCardBottomSheet
import il.co.calrivia.mcdonalds.bottom_sheets.NoGiftCardsBottomSheet
import il.co.calrivia.mcdonalds.data.MealCard
import kotlin.jvm.internal.Ref

class NoGiftCardsAddClickListener(
    private val item: Ref.ObjectRef<List<MealCard>>
) : NoGiftCardsBottomSheet.OnAddGiftCardClicked {
    override fun onAddGiftCardClicked() {
        val gcBs = GiftCardBottomSheet()
        // The holder is read at tap time and must hold at least one card; only the first card is
        // used, and an empty list throws.
        gcBs.mealCard = item.element[0]
        gcBs.show(false)
    }
}
