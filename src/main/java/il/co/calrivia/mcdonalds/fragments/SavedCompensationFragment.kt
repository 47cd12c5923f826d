/*
 * Shows the signed-in user's saved compensations in a RecyclerView and lets the user refresh or
 * redeem them. The adapter is built once, when the fragment is constructed, from the list cached
 * in the user manager. The later hooks read the lateinit views that initViews binds, so it must
 * run before them. The refresh button only replaces the adapter's data. A redeem sends a
 * set-compensation request, and its response rewrites the cached list, order and store-menu state,
 * then picks the next screen from the response type.
 */
package il.co.calrivia.mcdonalds.fragments

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.adapters.SavedCompensationsAdapter
import il.co.calrivia.mcdonalds.analytics.AnalyticsManager
import il.co.calrivia.mcdonalds.custom_views.McHeader
import il.co.calrivia.mcdonalds.data.Compensation
import il.co.calrivia.mcdonalds.server_request_data.SetCompensationRequestData
import il.co.calrivia.mcdonalds.server_requests.GetUserCompensationsServerRequest
import il.co.calrivia.mcdonalds.server_requests.SetCompensationServerRequest
import il.co.calrivia.mcdonalds.server_responses.GetUserCompensationsResponse
import il.co.calrivia.mcdonalds.server_responses.SetCompensationResponse
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

/**
 * Fragment that lists saved compensations, with a refresh control and a redeem action on each row.
 */
class SavedCompensationFragment : McBaseFragment() {

    //views
    private lateinit var rvCompensations: RecyclerView
    /**
     * Empty-state container, shown by initViews only when the cached list exists and has no items.
     */
    private lateinit var rlNoItems: RelativeLayout
    private lateinit var ivNoItems: ImageView
    private lateinit var tvNoItems: InManageTextView
    private lateinit var tvTitle: InManageTextView
    /**
     * Clickable area that re-fetches compensations from the server.
     */
    private lateinit var rlRefresh: RelativeLayout
    private lateinit var tvRefresh: InManageTextView

    //adapters
    var savedCompensationsAdapter: SavedCompensationsAdapter? = null

    /**
     * Runs at construction, before any view exists. The adapter stays null when there is no user
     * or no cached list, and then every later adapter call through ?. does nothing.
     */
    init {
        val user = app().userManager.user
        savedCompensationsAdapter =
                if (user?.compensationList != null) SavedCompensationsAdapter(user.compensationList as MutableList<Compensation>)
                else null
    }

    /**
     * Layout resource the base fragment inflates for this screen.
     */
    override fun getContentResource(): Int {
        return R.layout.fragment_saved_compensations
    }

    /**
     * Standard header with only a back icon and no centre action.
     */
    override fun initHeader() {
        getHeader()?.initialize(McHeader.HeaderStyle.STANDARD, McHeader.IconActionType.BACK, McHeader.CenterActionType.GONE, null, null, null,
                object : McHeader.OnActionListener {
                    override fun onActionIconClicked(iconActionType: McHeader.IconActionType) {
                        try {
                            // Pops this fragment from the current activity. If popping throws, the
                            // catch below falls back to the main tab instead.
                            app().currentActivity?.popFragment()
                        } catch (e: Exception) {
                            app().mainActivity?.onMainTabSelected()
                        }
                    }
                }, null, null)
    }

    override fun initViews(view: View?) {
        // With no view, nothing is bound here, yet the hooks that follow still read these lateinit
        // fields.
        if (view == null) return
        rvCompensations = view.findViewById(R.id.rvCompensations)
        rlNoItems = view.findViewById(R.id.rlNoItems)
        ivNoItems = view.findViewById(R.id.ivNoItems)
        tvNoItems = view.findViewById(R.id.tvNoItems)
        tvTitle = view.findViewById(R.id.tvTitle)
        val user = app().userManager.user
        // The == true check shows the empty state only for a non-null empty list. A null user or
        // null list leaves the RecyclerView visible, and nothing here hides the empty state again
        // after a refresh.
        if (user?.compensationList?.isEmpty() == true) {
            rlNoItems.visibility = View.VISIBLE
            rvCompensations.visibility = View.GONE
        }
        rlRefresh = view.findViewById(R.id.rlRefresh)
        tvRefresh = view.findViewById(R.id.tvRefresh)
    }

    override fun initTexts(translations: Translations?) {
        // Without translations, the labels keep whatever text the layout gives them.
        if (translations == null) return
        tvTitle.text = translations.getTranslation("mobile_my_account_my_benefits")
        tvNoItems.text = translations.getTranslation("mobile_my_benefits_empty_title")
        tvRefresh.text = translations.getTranslation("my_compensations_refresh_title")
    }

    override fun initListeners() {
        rlRefresh.setOnClickListener {
            // Queues a fresh fetch of the user's compensations.
            app().requestManager.addToRequestQueue(GetUserCompensationsServerRequest(object : OnServerRequestDoneListener<GetUserCompensationsServerRequest, GetUserCompensationsResponse> {
                override fun onSuccess(requestName: String, baseServerRequest: GetUserCompensationsServerRequest, baseResponse: GetUserCompensationsResponse) {
                    // Only the adapter gets the fetched list. The user manager's cached list is
                    // left as it was, unlike after a redeem.
                    savedCompensationsAdapter?.setNewData(baseResponse.compensationList)
                }

                // Failures are handled only by the listener's default behaviour.
                override fun onFailure(s: String, request: GetUserCompensationsServerRequest, response: BaseServerRequestResponse.ServerRequestFailureResponse) {
                    super.onFailure(s, request, response)
                }
            }))
        }
    }

    /**
     * Reloads the adapter from the cached list, so a list stored by a redeem response shows up
     * when the fragment is refreshed.
     */
    override fun refreshFragmentContent(bundle: Bundle?) {
        super.refreshFragmentContent(bundle)
        val user = app().userManager.user
        if (user?.compensationList != null)
            savedCompensationsAdapter?.setNewData(user.compensationList)
    }

    override fun initAdapters() {
        // May attach a null adapter, in which case the list stays empty.
        rvCompensations.adapter = savedCompensationsAdapter
        savedCompensationsAdapter?.onCompensationRedeemClicked = object : SavedCompensationsAdapter.OnCompensationRedeemClicked {
            override fun onCompensationRedeem(compensation: Compensation) {
                // The analytics event is sent on every redeem tap, before the order-dependent task
                // and before any server result.
                AnalyticsManager.getInstance().sendEventToAnalytics("to_activate", null, null, null)
                // The redeem request is sent only when storeMenuManager runs this block.
                app().storeMenuManager.startOrderDependentTask {
                    app().requestManager.addToRequestQueue(SetCompensationServerRequest(SetCompensationRequestData(compensation.id), object : OnServerRequestDoneListener<SetCompensationServerRequest, SetCompensationResponse> {

                        override fun onSuccess(requestName: String, baseServerRequest: SetCompensationServerRequest, baseResponse: SetCompensationResponse) {
                            // Writes the cache first, so refreshFragmentContent and other screens
                            // read the list that the response returned.
                            app().userManager.user?.compensationList = baseResponse.compensationList
                            app().myAccountManager.attemptToLaunchCompensationsFragment()
                            savedCompensationsAdapter?.setNewData(baseResponse.compensationList)
                            // Links the compensation item key to its product item key only when
                            // the action and both keys are present. The put is skipped if the
                            // order has no map.
                            if (null != baseResponse.actionCompensation && null != baseResponse.actionCompensation!!.productItemKey && null != baseResponse.actionCompensation!!.compensationItemKey) {
                                app().orderManager.currentOrder.compensationRelatedItemMap?.put(baseResponse.actionCompensation!!.compensationItemKey!!, (baseResponse.actionCompensation!!.productItemKey!!))
                            }
                            // When the action or its key is null, toString stores the text "null"
                            // as the key.
                            app().storeMenuManager.compensationKey = baseResponse.actionCompensation?.compensationItemKey.toString()
                            app().storeMenuManager.isInCompensationFlow = true

                            if (null != baseResponse.actionCompensation && baseResponse.actionCompensation!!.type.equals(SetCompensationResponse.RESPONSE_ONE_ITEM)) {
                                // The alert is shown only while this fragment is still the one on
                                // screen, since the response can arrive after the user has
                                // navigated away.
                                if (app().currentActivity?.fragmentShowing is SavedCompensationFragment && baseResponse.actionCompensation!!.alert != null)
                                    app().dialogManager.showMessage(app().appManager.translations.getTranslation(baseResponse.actionCompensation!!.alert!!))
                                // Opening the additions picker is again deferred through
                                // startOrderDependentTask, so groupStr is re-checked inside that
                                // block.
                                if (baseResponse.actionCompensation!!.isGoTOAdditionsPickerFragment) {
                                    app().storeMenuManager.startOrderDependentTask {
                                        if (null != baseResponse.actionCompensation && null != baseResponse.actionCompensation!!.groupStr) {
                                            app().orderManager.shouldWaitToShowCompensationMessage = true
                                            // A missing product key is passed as an empty string,
                                            // and this compensation's id goes along with it.
                                            app().storeMenuManager.sendGetItemRequestAndLaunchAdditionsPicking(baseResponse.actionCompensation!!.productItemKey
                                                    ?: "", "0", compensation.id)
                                        }
                                    }
                                } else {
                                    // One-item compensations that need no additions send the user
                                    // to the menu tab.
                                    app().mainActivity?.onMenuTabSelected()
                                }

                            } else if (null != baseResponse.actionCompensation && baseResponse.actionCompensation!!.type.equals(SetCompensationResponse.RESPONSE_MULTI_ITEMS)) {

                                // A multi-item compensation opens the item list for its group
                                // string, but only when one is present. Any other response type
                                // updates state without navigating.
                                app().storeMenuManager.startOrderDependentTask {
                                    if (null != baseResponse.actionCompensation && null != baseResponse.actionCompensation!!.groupStr) {
                                        app().orderManager.shouldWaitToShowCompensationMessage = true
                                        app().storeMenuManager.pushItemFragmentByGroupStringCompensation(baseResponse.actionCompensation!!.groupStr!!)
                                    }
                                }
                            }
                        }

                        // Redeem failures also fall back to the listener's default onFailure.
                        override fun onFailure(s: String, request: SetCompensationServerRequest, response: BaseServerRequestResponse.ServerRequestFailureResponse) {
                            super.onFailure(s, request, response)
                        }
                    }))
                }

            }
        }

        // The layout manager is set after the adapter. Either order works, because the list lays
        // out only once both are set.
        rvCompensations.layoutManager = LinearLayoutManager(app())
        rvCompensations.addItemDecoration(DividerItemDecoration(app(), DividerItemDecoration.HORIZONTAL))
    }
}
