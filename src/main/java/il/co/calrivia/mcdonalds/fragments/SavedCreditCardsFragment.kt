/*
 * Shows the signed-in user's saved payment cards in a list, lets the user rename or delete a card,
 * and passes card taps to a host through a listener. The adapter is built at construction from the
 * user manager's saved card list, then attached in initAdapters, which also wires the delete,
 * rename and tap actions. Deleting goes through a bottom sheet whose success callback re-reads the
 * user's card list, while renaming queues a server request whose response replaces that list. The
 * empty state replaces the list when the cards are empty at setup or after a deletion.
 */
package il.co.calrivia.mcdonalds.fragments

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.adapters.SavedCreditCardsAdapter
import il.co.calrivia.mcdonalds.analytics.AnalyticsManager
import il.co.calrivia.mcdonalds.bottom_sheets.RemoveCreditCardBottomSheet
import il.co.calrivia.mcdonalds.custom_views.McHeader
import il.co.calrivia.mcdonalds.data.PaymentToken
import il.co.calrivia.mcdonalds.server_request_data.EditUserCardRequestData
import il.co.calrivia.mcdonalds.server_requests.EditUserCardServerRequest
import il.co.calrivia.mcdonalds.server_responses.EditUserCardResponse
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

class SavedCreditCardsFragment : McBaseFragment() {

    var savedCreditCardsAdapter: SavedCreditCardsAdapter? = null

    lateinit var rvCreditCards: RecyclerView
    private lateinit var rlNoItems: RelativeLayout
    var rlAddNewCreditCard: RelativeLayout? = null
    private lateinit var ivNoItems: ImageView
    private lateinit var tvNoItems: InManageTextView
    var tvAddCard: InManageTextView? = null
    lateinit var tvTitle: InManageTextView

    /**
     * Set by the host to receive card taps and add-card taps; while it is null, both taps are
     * ignored through the safe calls.
     */
    var onCreditCardSelectedListener: OnCreditCardSelectedListener? = null

    /**
     * Read only in initListeners, so it must be set before that runs for the add-card row to get
     * the right visibility.
     */
    var isFromPaymentFlow = false


    interface OnCreditCardSelectedListener {

        fun onCreditCardSelected(card: PaymentToken)

        fun onAddNewCardSelected()

    }


    /**
     * Runs at construction, so the adapter holds the user's cards as they are then; with no user
     * or no saved list the adapter stays null and the list stays empty. The cast expects the
     * stored list to be a MutableList at runtime.
     */
    init {
        savedCreditCardsAdapter = app().userManager.user?.savedCardsList?.run {
            SavedCreditCardsAdapter(this as MutableList<PaymentToken>)
        }
    }


    override fun getContentResource(): Int {
        return R.layout.fragment_saved_credit_cards
    }

    override fun initHeader() {
        getHeader()?.initialize(McHeader.HeaderStyle.STANDARD, McHeader.IconActionType.BACK)
    }

    override fun initViews(view: View?) {
        view?.run {
            tvTitle = findViewById(R.id.tvTitle)
            rvCreditCards = findViewById(R.id.rvCreditCards)
            rlNoItems = findViewById(R.id.rlNoItems)
            ivNoItems = findViewById(R.id.ivNoItems)
            tvNoItems = findViewById(R.id.tvNoItems)
            rlAddNewCreditCard = findViewById(R.id.rlAddNewCreditCard)
            tvAddCard = findViewById(R.id.tvAddCard)
        }
    }

    override fun initTexts(translations: Translations?) {
        translations?.run {
            tvTitle.setText(getTranslation("mobile_credit_cards_saved_accounts"))
            tvNoItems.setText(getTranslation("personal-area-my-meal-cards-disabled"))
            tvAddCard?.setText(getTranslation("mobile_payment_add_new_card"))
        }
    }

    override fun initListeners() {
        // The add-card row is shown only in the payment flow; its click listener is attached in
        // both cases, but a GONE row cannot be tapped.
        if (isFromPaymentFlow)
            rlAddNewCreditCard?.visibility = View.VISIBLE
        else
            rlAddNewCreditCard?.visibility = View.GONE
        rlAddNewCreditCard?.setOnClickListener {
            onCreditCardSelectedListener?.onAddNewCardSelected()

        }
    }

    override fun initAdapters() {
        // rvCreditCards is lateinit, so initViews must have run before this or the access throws.
        rvCreditCards.adapter = savedCreditCardsAdapter
        savedCreditCardsAdapter?.onActionClickedListener = object :
            SavedCreditCardsAdapter.OnActionClickedListener {
            override fun onDeleteCardClicked(item: PaymentToken) {

                val removeCreditCardBottomSheet = RemoveCreditCardBottomSheet(item)
                removeCreditCardBottomSheet.onCardDeletedSuccessfully = object :
                    RemoveCreditCardBottomSheet.OnCreditCrdDeletedSuccessfully {
                    override fun onCardDeleted() {
                        AnalyticsManager.getInstance()
                            .sendEventToAnalytics("remove_payment_info", null, null, null)
                        // The user's saved list is re-read and pushed to the adapter; if it is now
                        // empty, the empty state replaces the list, and nothing here makes the
                        // list visible again.
                        app().userManager.user?.savedCardsList?.run {
                            savedCreditCardsAdapter?.setNewData(this)
                            if (app().userManager.user?.savedCardsList?.isEmpty() == true) {
                                rlNoItems.visibility = View.VISIBLE
                                rvCreditCards.visibility = View.GONE
                            }
                        }

                        // Dismissing with state loss allowed means the sheet still closes if the
                        // fragment state has already been saved.
                        removeCreditCardBottomSheet.dismissAllowingStateLoss()
                    }

                }
                removeCreditCardBottomSheet.show(true)

            }

            override fun onSaveEditCardClicked(newName: String, item: PaymentToken) {
                // A request is built only when the card has both a typeID and an id; if either is
                // null, nothing is sent and the name stays unchanged on screen.
                item.typeID?.run {

                    var postRequestData: EditUserCardRequestData? = null
                    item.id?.run {
                        postRequestData = EditUserCardRequestData(this, "1", newName)
                    }
                    val loginServerRequest = postRequestData?.run {
                        EditUserCardServerRequest(this, object :
                            OnServerRequestDoneListener<EditUserCardServerRequest, EditUserCardResponse> {
                            override fun onSuccess(
                                requestName: String,
                                baseServerRequest: EditUserCardServerRequest,
                                baseResponse: EditUserCardResponse
                            ) {
                                // The server's list replaces the user's saved list; if the
                                // response list is null, the run block is skipped and the adapter
                                // keeps showing its old data.
                                app().userManager.user?.savedCardsList =
                                    baseResponse.updatedPaymentTokenList
                                app().userManager.user?.savedCardsList?.run {
                                    savedCreditCardsAdapter?.setNewData(this)
                                }
                            }

                            override fun onFailure(
                                requestName: String,
                                baseServerRequest: EditUserCardServerRequest,
                                serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse
                            ) {

                            }
                        })
                    }
                    // The request is queued on the app's request manager, and its result arrives
                    // through the listener above.
                    loginServerRequest?.run {
                        app().requestManager.addToRequestQueue(this)
                    }
                }
            }

            // The tap is forwarded to the host, which decides what selecting a card means.
            override fun onCreditCardClicked(item: PaymentToken) {
                onCreditCardSelectedListener?.onCreditCardSelected(item)
            }
        }
        rvCreditCards.layoutManager = LinearLayoutManager(app())
        rvCreditCards.addItemDecoration(DividerItemDecoration(app(), DividerItemDecoration.HORIZONTAL))
        // The empty state is applied only when the list exists and is empty; with no user or no
        // list, the list view stays visible.
        if (app().userManager.user?.savedCardsList?.isEmpty() == true) {
            rlNoItems.visibility = View.VISIBLE
            rvCreditCards.visibility = View.GONE
        }
    }
}
