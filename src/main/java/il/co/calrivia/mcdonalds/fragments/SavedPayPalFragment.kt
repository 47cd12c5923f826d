/*
 * Shows the user's saved PayPal accounts in a list, with an empty-state panel and an optional
 * add-account row, by overriding McBaseFragment's view, text, header, listener and adapter hooks.
 * The adapter is built at construction from the user's cached savedPaypalList. Renaming an account
 * queues an edit request, and its response replaces both the cached list and the adapter's data.
 * Deleting opens a bottom sheet, and on its success the adapter is refreshed from the cached list.
 * Taps on an account are passed out through onPaypalAccountSelected.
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
import il.co.calrivia.mcdonalds.adapters.SavedPaypalAccountAdapter
import il.co.calrivia.mcdonalds.analytics.AnalyticsManager
import il.co.calrivia.mcdonalds.bottom_sheets.RemovePayPalBottomSheet
import il.co.calrivia.mcdonalds.custom_views.McHeader
import il.co.calrivia.mcdonalds.data.PaymentToken
import il.co.calrivia.mcdonalds.server_request_data.EditUserCardRequestData
import il.co.calrivia.mcdonalds.server_requests.EditUserCardServerRequest
import il.co.calrivia.mcdonalds.server_responses.EditUserCardResponse
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

/**
 * Only used in initViews, where true makes the add-account row visible.
 */
class SavedPayPalFragment(
    var shouldShowAddPaypal: Boolean,
) : McBaseFragment() {
    private lateinit var rlNoItems: RelativeLayout
    lateinit var rvSavedPaypal: RecyclerView
    /**
     * Stays null when the user or savedPaypalList is null at construction; the recycler then has
     * no adapter and the empty-state panel is shown.
     */
    var savedPaypalAccountAdapter: SavedPaypalAccountAdapter? = null
    lateinit var tvTitle : InManageTextView
    private lateinit var ivNoItems : ImageView
    private lateinit var tvNoItems : InManageTextView
    private lateinit var tvAddPayPal : InManageTextView
    private lateinit var rlAddNewPayPal : RelativeLayout
    /**
     * Set by the host to receive tapped accounts; while it is null, taps are dropped.
     */
    var onPaypalAccountSelected : OnPaypalAccountSelected? = null


    /**
     * Passes false, so a fragment made without arguments keeps the add-account row at its layout
     * visibility.
     */
    constructor() : this(false)

    /**
     * Runs at construction, so the adapter starts with the list cached at that moment; later
     * changes reach it only through setNewData.
     */
    init {
        app().userManager.user?.savedPaypalList?.let {
            savedPaypalAccountAdapter = SavedPaypalAccountAdapter(it)
        }
    }


    override fun getContentResource(): Int {
        return R.layout.fragment_saved_paypal
    }

    override fun initViews(rootView: View?) {
        rootView?.let {
            tvTitle = it.findViewById(R.id.tvTitle)
            rvSavedPaypal = rootView.findViewById(R.id.rvSavedPaypal)
            rlNoItems = rootView.findViewById(R.id.rlNoItems)
            ivNoItems = rootView.findViewById(R.id.ivNoItems)
            tvNoItems = rootView.findViewById(R.id.tvNoItems)
            tvAddPayPal = rootView.findViewById(R.id.tvAddPayPal)
            rlAddNewPayPal = rootView.findViewById(R.id.rlAddNewPayPal)
            // There is no else branch, so when the flag is false the row keeps whatever visibility
            // the layout gives it.
            if(shouldShowAddPaypal){
                rlAddNewPayPal.visibility = View.VISIBLE
            }
        }
    }

    override fun initTexts(translations: Translations?) {
        // With null translations, all three texts keep their layout values.
        translations?.let {
            tvNoItems.text = it.getTranslation("personal-area-my-paypal-accounts-disabled")
            tvTitle.text = it.getTranslation("mobile_paypal_saved_accounts")
            tvAddPayPal.text = it.getTranslation("mobile_paypal_add_account")
        }
    }

    override fun initHeader() {
        getHeader()?.initialize(McHeader.HeaderStyle.STANDARD,McHeader.IconActionType.BACK)
    }

    override fun initListeners() {
        rlAddNewPayPal.setOnClickListener {
            // Starts the PayPal payment call with a new PaymentToken instead of any saved account.
            app().mcPaymentManager.sendDoPaymentPaypal(PaymentToken())
        }
    }

    override fun initAdapters() {
        // Assigned before the click listener is attached; with a null adapter, the recycler shows
        // nothing and the listener block is skipped.
        rvSavedPaypal.adapter = savedPaypalAccountAdapter
        savedPaypalAccountAdapter?.let { adapter ->
            adapter.onActionClickedListener = object : SavedPaypalAccountAdapter.OnActionClickedListener {
                override fun onPaypalAccountClicked(item: PaymentToken) {
                    onPaypalAccountSelected?.onPaypalAccountClicked(item)
                }

                override fun onSavePaypalNameClicked(newName: String, item: PaymentToken) {
                    AnalyticsManager.getInstance().sendEventToAnalytics("edit_paypal_info", null, null, null)
                    // Non-null only when both typeID and id are non-null. typeID is only checked,
                    // not sent, and the type argument is always the literal "2". For example, an
                    // item with an id but a null typeID produces no request.
                    val editReqData =
                        item.typeID?.let {
                            item.id
                                ?.let { it1 -> EditUserCardRequestData(it1, "2", newName) }
                        }
                    var editCardRequest : EditUserCardServerRequest? = null
                    if (editReqData != null) {
                        editCardRequest = EditUserCardServerRequest(
                            editReqData,
                            object : OnServerRequestDoneListener<EditUserCardServerRequest, EditUserCardResponse> {
                                override fun onSuccess(
                                    requestName: String,
                                    baseServerRequest: EditUserCardServerRequest,
                                    baseResponse: EditUserCardResponse
                                ) {
                                    // The response list is stored on the user first and then read
                                    // back, so the adapter shows exactly what is cached. If the
                                    // stored list is null, the adapter keeps its old data.
                                    app().userManager.user
                                        ?.savedPaypalList =
                                            baseResponse.updatedPaymentTokenList
                                    app().userManager.user
                                        ?.savedPaypalList?.let {
                                            savedPaypalAccountAdapter?.setNewData(it)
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
                    // Nothing is queued when editReqData was null.
                    editCardRequest?.let { app().requestManager.addToRequestQueue(it) }
                }

                override fun onDeletePayPalClicked(item: PaymentToken) {
                    AnalyticsManager.getInstance().sendEventToAnalytics("remove_paypal_info", null, null, null)
                    RemovePayPalBottomSheet(item).apply {
                        onPayPalRemovedSuccessfully = object : RemovePayPalBottomSheet.OnPaypalRemovedSuccessfully {
                            override fun onPaypalDeleted() {
                                AnalyticsManager.getInstance().sendEventToAnalytics("remove_paypal_info", null, null, null)
                                // Refreshes from the cached user list rather than from a response,
                                // so the adapter shows whatever the user object holds when the
                                // sheet reports success.
                                app().userManager.user?.savedPaypalList
                                    ?.let { newCardList ->
                                        savedPaypalAccountAdapter?.setNewData(newCardList)
                                        // Only switches to the empty state. A non-empty list does
                                        // not switch the recycler back to visible.
                                        if (app().userManager.user
                                                ?.savedPaypalList?.isEmpty() == true
                                        ) {
                                            rlNoItems.visibility = View.VISIBLE
                                            rvSavedPaypal.visibility = View.GONE
                                        }
                                    }
                            }
                        }
                    }.show()
                }

            }
        }

        rvSavedPaypal.layoutManager = LinearLayoutManager(app())
        rvSavedPaypal.addItemDecoration(DividerItemDecoration(app(), DividerItemDecoration.HORIZONTAL))
        // Covers both a missing adapter and an empty list. For example, a null adapter gives
        // itemCount null, which becomes 0, so the empty state is shown.
        if ((rvSavedPaypal.adapter?.itemCount ?: 0) == 0) {
            rvSavedPaypal.visibility = View.GONE
            rlNoItems.visibility = View.VISIBLE
        }
    }

    /**
     * Implemented by the host to learn which saved account was tapped.
     */
    interface OnPaypalAccountSelected{
        fun onPaypalAccountClicked(item : PaymentToken)
    }

}
