/*
 * Shows the signed-in user's saved meal cards as a vertical list, with an empty-state panel and an
 * optional add-card row. The adapter is built when the fragment is constructed, and initAdapters
 * wires its callbacks. A tap is forwarded to onMealCardSelected, a delete opens
 * RemoveMealCardBottomSheet, and a rename queues an EditUserCardServerRequest. After a removal or
 * a successful rename, the adapter is refilled from the user's savedMealCardsList, and the empty
 * state replaces the list if that list is now empty. initTexts, initListeners and initAdapters use
 * lateinit views, so they depend on initViews having assigned them first.
 */
package il.co.calrivia.mcdonalds.fragments

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import il.co.calrivia.interfaces.ITranslations
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.adapters.SavedMealCardsAdapter
import il.co.calrivia.mcdonalds.analytics.AnalyticsManager
import il.co.calrivia.mcdonalds.bottom_sheets.RemoveMealCardBottomSheet
import il.co.calrivia.mcdonalds.custom_views.McHeader
import il.co.calrivia.mcdonalds.data.PaymentToken
import il.co.calrivia.mcdonalds.managers.PaymentMethodType
import il.co.calrivia.mcdonalds.server_request_data.EditUserCardRequestData
import il.co.calrivia.mcdonalds.server_requests.EditUserCardServerRequest
import il.co.calrivia.mcdonalds.server_responses.EditUserCardResponse
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

/**
 * shouldShowAddCard decides whether the add-card row is revealed and which title key is used, and
 * it is also passed on to the adapter.
 */
class SavedMealCardsFragment(var shouldShowAddCard: Boolean = true) : McBaseFragment()
{
    lateinit var rlNoItems: RelativeLayout
    private lateinit var ivNoItems: ImageView
    private lateinit var tvNoItems: InManageTextView
    private lateinit var tvTitle: InManageTextView
    lateinit var rvSavedMealCards: RecyclerView
    private lateinit var rlAddNewMealCard: RelativeLayout
    private lateinit var tvAddCard: InManageTextView
    var onMealCardSelected: OnMealCardSelected? = null
    /**
     * Set while a tap is being handled, and cleared by a delayed post, so repeated taps are
     * dropped.
     */
    private var isSelectionInProgress = false

    /**
     * Built at construction from the user who is current at that moment. If no user exists then,
     * the adapter stays null, and every later use goes through safe calls, so the list simply
     * shows nothing.
     */
    var savedMealCardsAdapter =
        app().userManager.user?.let { user -> SavedMealCardsAdapter(user.savedMealCardsList as MutableList<PaymentToken>, shouldShowAddCard = shouldShowAddCard) }

    override fun getContentResource(): Int
    {
        return R.layout.fragment_saved_meal_cards
    }

    override fun initViews(v: View?)
    {
        // Returning here leaves every lateinit view unassigned, and the later init callbacks would
        // then throw on first access.
        if (v == null)
        {
            return
        }

        rlNoItems = v.findViewById(R.id.rlNoItems)
        ivNoItems = v.findViewById(R.id.ivNoItems)
        tvNoItems = v.findViewById(R.id.tvNoItems)
        tvTitle = v.findViewById(R.id.tvTitle)
        rvSavedMealCards = v.findViewById(R.id.rvSavedMealCards)
        rlAddNewMealCard = v.findViewById(R.id.rlAddNewMealCard)
        tvAddCard = v.findViewById(R.id.tvAddCard)


        // This only ever switches the row on. When the flag is false, the row keeps whatever
        // visibility the layout gives it.
        if (shouldShowAddCard)
            rlAddNewMealCard.visibility = View.VISIBLE
    }

    override fun initTexts(translations: Translations?)
    {
        if (translations == null)
        {
            return
        }

        tvNoItems.text = (translations as ITranslations).getTranslation("personal-area-my-meal-cards-disabled")

        // The title key depends on the mode: "mobile_coupon_card_accounts" without the add row,
        // "mobile_coupon_card_save_accounts" with it.
        if (!shouldShowAddCard)
            tvTitle.text = (translations as ITranslations).getTranslation("mobile_coupon_card_accounts")
        else
            tvTitle.text = (translations as ITranslations).getTranslation("mobile_coupon_card_save_accounts")

        tvAddCard.text = (translations as ITranslations).getTranslation("mobile_meal_cards_add_card_button")
    }

    override fun initHeader()
    {
        getHeader()?.initialize(McHeader.HeaderStyle.STANDARD, McHeader.IconActionType.BACK)
    }


    override fun initListeners()
    {
        rlAddNewMealCard.setOnClickListener {
            // Adding a card is handed to mealCardsManager, which pushes its own screen.
            app().mealCardsManager.pushMealCardsFragment()
        }

    }

    override fun initAdapters()
    {
        val user = app().userManager.user

        // A null user or a null list makes this comparison false, so only a known-empty list hides
        // the RecyclerView. Nothing here switches the views back if the list later fills.
        if (user?.savedMealCardsList?.isEmpty() == true)
        {
            rvSavedMealCards.visibility = View.GONE
            rlNoItems.visibility = View.VISIBLE
        }

        rvSavedMealCards.adapter = this.savedMealCardsAdapter

        this.savedMealCardsAdapter?.onActionClickedListener = object :
            SavedMealCardsAdapter.OnActionClickedListener {
            override fun onMealCardSelected(item: PaymentToken)
            {
                // Ignores further selections for half a second after one is handled
                synchronized(this) {
                    if (isSelectionInProgress) {
                        return
                    }
                    isSelectionInProgress = true

                    onMealCardSelected?.onMealCardSelected(item)

                    // The flag is cleared 500 ms later on the view's handler. If the fragment has
                    // no view at this moment, nothing is posted and the flag stays set.
                    view?.postDelayed({ isSelectionInProgress = false }, 500)
                }
            }

            override fun onDeleteMealCardClicked(item: PaymentToken)
            {
                val removeMealCardBottomSheet = RemoveMealCardBottomSheet(item)
                removeMealCardBottomSheet.onMealCardRemovedSuccessfully = object :
                    RemoveMealCardBottomSheet.OnMealCardRemovedSuccessfully {
                    override fun onMealCardDeleted()
                    {
                        AnalyticsManager.getInstance().sendEventToAnalytics("remove_payment_info", null, null, null)

                        // The adapter is refilled from the user's current list rather than by
                        // removing the item locally. If the user or the list is null, neither the
                        // refresh nor the empty-state check runs.
                        app().userManager.user?.savedMealCardsList?.let { savedMealCards ->
                            savedMealCardsAdapter?.setNewData(savedMealCards)

                            if (app().userManager.user?.savedMealCardsList?.isEmpty() == true)
                            {
                                rlNoItems.visibility = View.VISIBLE
                                rvSavedMealCards.visibility = View.GONE
                            }
                        }

                        // The sheet is dismissed only after the list has been refreshed. It uses
                        // the state-loss variant so it can still close if the host has already
                        // saved its state.
                        removeMealCardBottomSheet.dismissAllowingStateLoss()
                    }
                }

                removeMealCardBottomSheet.show(true)
            }

            override fun onSaveEditMealCardClicked(newName: String, item: PaymentToken)
            {
                // The request is built only when both typeID and id are non-null, and either being
                // null means nothing is queued. The type sent is always
                // PaymentMethodType.MEAL_CARDS.id, not the card's typeID.
                val editMealCardServerRequest =
                    item.typeID?.let {
                        item.id?.let { mealCardId ->
                            EditUserCardRequestData(
                                mealCardId, PaymentMethodType.MEAL_CARDS.id, newName
                            )
                        }
                    }?.let { it ->
                        EditUserCardServerRequest(it,
                            object : OnServerRequestDoneListener<EditUserCardServerRequest, EditUserCardResponse> {
                                override fun onSuccess(
                                    requestName: String,
                                    baseServerRequest: EditUserCardServerRequest,
                                    baseResponse: EditUserCardResponse
                                )
                                {
                                    // On success, the list is reloaded from the user's saved cards
                                    // and the empty state is rechecked, the same way as after a
                                    // removal.
                                    app().userManager.user?.savedMealCardsList?.let { it1 ->
                                        savedMealCardsAdapter?.setNewData(
                                            it1
                                        )
                                    }
                                    if (app().userManager.user?.savedMealCardsList?.isEmpty() == true)
                                    {
                                        rvSavedMealCards.visibility = View.GONE
                                        rlNoItems.visibility = View.VISIBLE
                                    }
                                }

                                override fun onFailure(
                                    requestName: String,
                                    baseServerRequest: EditUserCardServerRequest,
                                    serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse
                                )
                                {
                                }
                            })
                    }

                // Only a fully built request reaches the shared request queue.
                editMealCardServerRequest?.let { app().requestManager.addToRequestQueue(it) }
            }
        }

        // LinearLayoutManager defaults to vertical orientation, and it is created with the
        // application context.
        rvSavedMealCards.layoutManager = LinearLayoutManager(app())
        rvSavedMealCards.addItemDecoration(DividerItemDecoration(app(), DividerItemDecoration.HORIZONTAL))
    }

    /**
     * A host sets onMealCardSelected to receive the card the user tapped, subject to the 500 ms
     * guard above.
     */
    interface OnMealCardSelected
    {
        fun onMealCardSelected(item: PaymentToken)
    }
}
