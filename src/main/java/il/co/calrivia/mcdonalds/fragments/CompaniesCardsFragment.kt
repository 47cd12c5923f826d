/*
 * Shows a three-column grid of meal-card companies that the currently selected store supports, and
 * sends a tap on a card to the matching payment or card-linking flow. initAdapters takes the
 * shared card map, keeps only cards whose feature mask the store's feature mask fully covers,
 * sorts them and builds the adapter. The click listener branches on the card's id and isExternal
 * value to push a fragment, open a bottom sheet or send a meal-card payment request. The adapter
 * and layout manager are attached through rvCompanies, so it must be bound in initViews first, or
 * nothing is attached.
 */
package il.co.calrivia.mcdonalds.fragments

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.adapters.CompaniesAdapter
import il.co.calrivia.mcdonalds.bottom_sheets.CompanyCardBottomSheet
import il.co.calrivia.mcdonalds.bottom_sheets.GiftCardBottomSheet
import il.co.calrivia.mcdonalds.bottom_sheets.NewOrExistingMealCardBottomSheet
import il.co.calrivia.mcdonalds.bottom_sheets.NoGiftCardsBottomSheet
import il.co.calrivia.mcdonalds.data.MealCard
import il.co.calrivia.mcdonalds.data.MintGiftCard
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

class CompaniesCardsFragment : McBaseFragment() {

    var title: InManageTextView? = null
    var rvCompanies: RecyclerView? = null
    var companiesAdapter: CompaniesAdapter? = null
    /**
     * Read once when the fragment is created; if generalDeclaration is null this stays null and no
     * adapter is ever built.
     */
    var mealCardsHashMap: HashMap<String, MealCard>? = app().generalDeclaration?.mealCardHashMap

    override fun getContentResource(): Int {
        return R.layout.fragment_companies_cards
    }

    override fun initViews(rootView: View?) {
        // With a null root the view fields stay null, and every later safe call on them does
        // nothing.
        if(rootView == null)
            return
        title = rootView.findViewById(R.id.title)
        rvCompanies = rootView.findViewById(R.id.rvCompanies)
    }

    override fun initListeners() {
    }

    override fun initTexts(translations: Translations?) {
        if(translations == null)
            return
        title?.text = translations.getTranslation("mobile_meal_cards_new_card_title")
    }

    override fun hideBottomNavigation(hide: Boolean) {
        // Ignores the argument and always hides the bottom navigation while this screen is shown.
        super.hideBottomNavigation(true)
    }

    override fun initAdapters() {
        val mealCards =  ArrayList<MealCard>()
        // When the map is null, companiesAdapter stays null, so the listener is never set and the
        // RecyclerView gets a null adapter.
        if(mealCardsHashMap?.values != null){
            for (mealCard in mealCardsHashMap?.values!!){
                // With no selected store every card is left out, so the grid ends up empty.
                val selectedStore = app().orderManager.currentOrder.selectedStore
                val bitwiseShow = selectedStore != null && checkBitwiseIsShow(selectedStore.featuresBitwise, mealCard.branchFeatures)
                if(bitwiseShow) mealCards.add(mealCard)
            }
            // Uses MealCard's own natural ordering, so MealCard must be Comparable.
            mealCards.sort()
            companiesAdapter = CompaniesAdapter(mealCards)
        }
        // Branches are checked in order, so id "2" wins over any isExternal value.
        companiesAdapter?.onCompanyCardClickedListener = object :CompaniesAdapter.OnCompanyCardClickedListener{
            override fun onCompanyCardClicked(mealCard: MealCard) {
                //Cibus
                if(mealCard.id == "2"){
                    val cibus = CibusMealCardFragment()
                    cibus.mealCard = mealCard
                    app().currentActivity?.pushFragment(cibus)
                    return
                }

                // isExternal 1 opens the web-view flow directly, with no choice between a new card
                // and an existing one.
                if(mealCard.isExternal == 1){

                    val cibus = MealCardWebViewFragment()
                    cibus.mealCard = mealCard
                    app().currentActivity?.pushFragment(cibus)
                }
                //2 means choose between a new card and an existing one
                else if(mealCard.isExternal == 2){
                    val addNewCardToAccountBottomSheet = NewOrExistingMealCardBottomSheet()
                    addNewCardToAccountBottomSheet.onExternalMealCardClicked = object : NewOrExistingMealCardBottomSheet.OnExternalMealCardClicked{
                        override fun onNewCardClicked() {
                            val cibus = MealCardWebViewFragment()
                            cibus.mealCard = mealCard
                            app().currentActivity?.pushFragment(cibus)
                        }

                        override fun onExistingCardClicked() {
                            val addExistingMealCardLinkBottomSheet = CompanyCardBottomSheet()
                            addExistingMealCardLinkBottomSheet.mealCard = mealCard
                            addExistingMealCardLinkBottomSheet.show(true)

                        }
                    }
                    addNewCardToAccountBottomSheet.show()
                }
                else if (mealCard.id == "11" && mealCard.isExternal == 3) {
                    app().mcPaymentManager.sendDoPaymentMealCards("", mealCard.id.toString())
                }
                //Mint
                else if(mealCard.id == "12") {
                    val user = app().userManager.user
                    // True only when the list exists and is empty; a null user, null mintCards or
                    // null list gives false, so the saved-cards screen opens instead.
                    var noGiftCards: Boolean =
                        user?.mintCards?.cardsList?.isEmpty() == true
                    if (!noGiftCards) {
                        val savedMintGiftCardsFragment = SavedMintGiftCardsFragment()
                        savedMintGiftCardsFragment.onAddNewGiftCardClicked = object :
                            SavedMintGiftCardsFragment.OnAddNewGiftCardClicked {
                            override fun onAddNewGiftCardClicked() {
                                val giftCardDialog = GiftCardBottomSheet()
                                giftCardDialog.mealCard = mealCard
                                giftCardDialog.show(false)
                            }
                        }
                        savedMintGiftCardsFragment.onSavedGiftCardSelected = object :
                            SavedMintGiftCardsFragment.OnSavedGiftCardSelected {
                            override fun onSavedSelected(mintGiftCard: MintGiftCard) {
                                // The id is safe to assert non-null here because this branch runs
                                // only when it equals "12".
                                app().mcPaymentManager.sendDoPaymentMealCards(
                                    mintGiftCard.code,
                                    mealCard.id!!
                                )
                            }
                        }
                        app().currentActivity?.pushFragment(savedMintGiftCardsFragment)
                    } else {
                        val noGiftCardsBottomSheet = NoGiftCardsBottomSheet()
                        noGiftCardsBottomSheet.onAddGiftCardClicked = object :
                            NoGiftCardsBottomSheet.OnAddGiftCardClicked {
                            override fun onAddGiftCardClicked() {
                                val giftCardDialog = GiftCardBottomSheet()
                                giftCardDialog.mealCard = mealCard
                                giftCardDialog.show(false)
                            }
                        }
                        noGiftCardsBottomSheet.show()
                    }
                }
                //Other cards
                else{
                    // Any card not matched above is linked as an existing card, the same sheet the
                    // isExternal 2 flow uses.
                    val addExistingMealCardLinkBottomSheet = CompanyCardBottomSheet()
                    addExistingMealCardLinkBottomSheet.mealCard = mealCard
                    addExistingMealCardLinkBottomSheet.show(true)
                }
            }

        }
        rvCompanies?.adapter = companiesAdapter
        // Three columns; the grid is built with the application context.
        rvCompanies?.layoutManager = GridLayoutManager(app(), 3)
    }

    fun checkBitwiseIsShow(store:Int,mealCard:Int):Boolean{
        // A card is shown only when every bit of its mask is also set in the store's mask.
        // Example: store 11 (1011) with card 3 (0011) gives 11 and 3 = 3, so it is shown; card 4
        // (0100) gives 0 ≠ 4, so it is hidden. A card mask of 0 always passes.
        return (store and mealCard) == mealCard
    }

}
