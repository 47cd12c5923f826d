/*
 * Shows the user's previous orders in a list that follows the previousOrders LiveData held by the
 * application, with a no-orders layout shown instead when that list is empty. initViews binds the
 * views and reads the refresh settings, initAdapters builds a MyOrdersAdapter from the current
 * LiveData value and forwards its clicks to the host through OnActionListener, and initLiveData
 * keeps the adapter and the empty-state layout in step with later emissions. While shouldRefresh
 * is true, a main-thread Handler reruns refreshOrders every refreshInterval milliseconds to
 * enqueue a last-orders server request, started in initAdapters and onResume and stopped in
 * onPause and onDestroy. Back presses and the header's back icon both stop that timer before
 * removing this fragment from the tab's stack.
 */
package il.co.calrivia.mcdonalds.fragments

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.RelativeLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.activities.UnifiedMcActivity.NavigationTabEnum
import il.co.calrivia.mcdonalds.adapters.MyOrdersAdapter
import il.co.calrivia.mcdonalds.analytics.AnalyticsManager
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.custom_views.McHeader
import il.co.calrivia.mcdonalds.custom_views.McHeader.CenterActionType
import il.co.calrivia.mcdonalds.custom_views.McHeader.HeaderStyle
import il.co.calrivia.mcdonalds.custom_views.McHeader.IconActionType
import il.co.calrivia.mcdonalds.data.Order
import il.co.calrivia.mcdonalds.data.SavedOrderItem
import il.co.calrivia.mcdonalds.server_requests.GetUserLastOrdersServerRequest
import il.co.calrivia.mcdonalds.server_responses.GetUserLastOrdersResponse
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

class MyOrdersFragment : McBaseFragment() {

    private var rvMyOrders: RecyclerView? = null
    private var tvTitle: InManageTextView? = null
    private var rlNoOrders: RelativeLayout? = null
    private var tvNoOrders: InManageTextView? = null
    /**
     * Host callbacks; the adapter events below reach it through safe calls, so with no listener
     * set they are dropped.
     */
    var onActionListener: OnActionListener? = null
    /**
     * Set only in initViews; startPeriodicRefresh and stopPeriodicRefresh read it, so calling
     * either before it is set throws UninitializedPropertyAccessException.
     */
    private lateinit var refreshRunnable: Runnable
    /**
     * Bound to the main looper, so refreshOrders and each rescheduling run on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Read in initViews from generalDeclaration and checked before starting the timer in both
     * initAdapters and onResume.
     */
    var shouldRefresh = false
    /**
     * Delay in milliseconds between refreshes, as passed to postDelayed.
     */
    var refreshInterval: Long = 0

    override fun getSelectedBottomTab(): NavigationTabEnum = NavigationTabEnum.TAB_MY_ACCOUNT

    override fun getContentResource(): Int = R.layout.fragment_my_orders

    override fun initHeader() {
        // Standard header with a back icon and no center action; the back icon runs
        // handleBackNavigation, and other icon types fall through to the listener interface's own
        // handling.
        getHeader()?.initialize(
                HeaderStyle.STANDARD,
                IconActionType.BACK,
                CenterActionType.GONE,
                null, null, null,
                object : McHeader.OnActionListener {
                    override fun onActionIconClicked(type: IconActionType) {
                        when (type) {
                            IconActionType.BACK -> {
                                handleBackNavigation()
                            }
                            else -> {
                                super.onActionIconClicked(type)
                            }
                        }
                    }
                }, null, null
        )
    }

    /**
     * Returns true when the press was handled here, and false if any step threw, after still
     * selecting the main tab. The count is read after removeFragmentFromStack and must exceed 1 to
     * pop: with a count of 1 it switches to the main tab instead.
     */
    override fun onBackPressed(): Boolean {
        return try {
            stopPeriodicRefresh()
            // Delete old fragment from that tab's stack
            app().currentActivity?.removeFragmentFromStack(javaClass.simpleName)

            // Get current stack count
            val stackCount =
                app().currentActivity?.supportFragmentManager?.backStackEntryCount ?: 0

            if (stackCount > 1) {
                app().currentActivity?.popFragment()
            } else {
                app().mainActivity?.changeBottomNavigationTab(NavigationTabEnum.TAB_MAIN)
                app().mainActivity?.onMainTabSelected()
            }
            true
        } catch (e: Exception) {
            app().mainActivity?.onMainTabSelected()
            false
        }
    }

    /**
     * Same steps as onBackPressed, but it pops whenever any entry remains: with a count of 1 it
     * pops where onBackPressed would switch tabs. Nothing is returned, so a thrown exception only
     * leads to onMainTabSelected.
     */
    private fun handleBackNavigation() {
        try {
            stopPeriodicRefresh()
            // Delete old fragment from that tab's stack
            app().currentActivity?.removeFragmentFromStack(javaClass.simpleName)

            // Get current stack count
            val stackCount =
                app().currentActivity?.supportFragmentManager?.backStackEntryCount ?: 0

            if (stackCount > 0) {
                app().currentActivity?.popFragment()
            } else {
                app().mainActivity?.changeBottomNavigationTab(NavigationTabEnum.TAB_MAIN)
                app().mainActivity?.onMainTabSelected()
            }
        } catch (e: Exception) {
            app().mainActivity?.onMainTabSelected()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes any pending post so the handler keeps no reference to refreshRunnable once the
        // fragment is destroyed.
        stopPeriodicRefresh()
    }
    override fun initListeners() {

    }

    override fun initViews(view: View?) {
        // With a null view every view field stays null and refreshRunnable stays unset.
        if (view == null) return
        rvMyOrders = view.findViewById(R.id.rvMyOrders)
        tvTitle = view.findViewById(R.id.tvTitle)
        rlNoOrders = view.findViewById(R.id.rlNoOrders)
        tvNoOrders = view.findViewById(R.id.tvNoOrders)

        // When generalDeclaration is null both settings keep their defaults, false and 0, so the
        // timer starts only if shouldRefresh is set from outside; when it exists but a value is
        // null, the fallbacks are false and 30000, a 30-second interval.
        if(app().generalDeclaration != null){
            shouldRefresh = app().generalDeclaration?.shouldRefreshOrderStatusPages ?: false
            refreshInterval = app().generalDeclaration?.refreshOrderStatusPagesInterval ?: 30000
        }
        // Each run fires a request and then posts itself again, so one start keeps a chain going
        // until removeCallbacks clears the pending post.
        refreshRunnable = object : Runnable {
            override fun run() {
                refreshOrders()
                handler.postDelayed(this, refreshInterval)
            }
        }
    }

    override fun initTexts(translations: Translations?) {
        // With null translations nothing is set and the texts from the layout stay.
        if (translations == null) return
        tvTitle?.text = translations.getTranslation("mobile_my_order_title")
        tvNoOrders?.text = translations.getTranslation("personal-area-my-orders-disabled")
    }

    override fun initAdapters() {
        // Everything in this block runs only when the list view was found.
        rvMyOrders?.let {
            // Snapshot of the LiveData at this moment; an unset value gives an empty list, and
            // later data arrives through the observer in initLiveData.
            val myOrders = app().previousOrdersManager.previousOrders.value ?: ArrayList()
            val adapter = MyOrdersAdapter(myOrders)
            adapter.myOrderItemClickListener = (object : MyOrdersAdapter.MyOrderItemClickListener {
                override fun onOrderClicked(
                    order: Order,
                    position: Int,
                    isToggleOn: Boolean
                ) {
                    // For an order that is not active, a click becomes a click on the row's toggle
                    // icon chosen by isToggleOn; the holder is null when that row is not laid out,
                    // and then nothing happens. Active orders go to the host.
                    if (!order.isActive) {
                        val viewHolder =
                            rvMyOrders?.findViewHolderForAdapterPosition(position) as? MyOrdersAdapter.MyOrderViewHolder
                        if (isToggleOn) viewHolder?.ivToggleOn?.performClick()
                        else viewHolder?.ivToggleOff?.performClick()

                    } else {
                        onActionListener?.onOrderClicked(order, position)
                    }
                }

                override fun onCancelOrderClicked(order: Order, position: Int) {
                    onActionListener?.onCancelOrderClicked(order)
                }

                override fun onOrderItemAddedToFavorites(
                    order: Order,
                    mealKey: String,
                    favoriteId: String
                ) {
                    onActionListener?.onOrderItemAddedToFavorites(order, mealKey, favoriteId)
                }

                override fun onFavoriteBtnClicked(
                    order: Order,
                    savedOrderItem: SavedOrderItem,
                    onFavStateChanged: () -> Unit
                ) {
                    onActionListener?.onFavoriteBtnClicked(order, savedOrderItem, onFavStateChanged)
                }

                override fun onAddFromCurrentOrder(
                    order: Order,
                    savedOrderItem: SavedOrderItem?,
                    isAllOrder: Boolean
                ) {
                    // One Bundle is reused: each item overwrites the same keys before its event is
                    // sent, so each event carries one item's values; an order whose
                    // orderIdForServer matches the current order and has three items sends three
                    // add_favorite_to_cart events.
                    val bundle = Bundle()
                    // myOrders refers to the list captured when the adapter was built.
                    for (previousOrder in myOrders) {
                        if (previousOrder.orderIdForServer == McApplication.app.orderManager.currentOrder.orderIdForServer) {
                            for (item in previousOrder.orderItems) {
                                bundle.putString("item_info_quantity", "1")
                                bundle.putString("item_info_item_category", item.categoryTitle)
                                bundle.putString("item_info_price", item.price)
                                bundle.putString("item_info_item_name", item.title)
                                bundle.putString("item_info_item_id", item.mealKey)
                                bundle.putString("item_info_currency", "ILS")
                                AnalyticsManager.getInstance().sendEventToAnalytics("add_favorite_to_cart", bundle, null, null)
                            }
                        }
                    }

                    // The host is told after the analytics loop, whether or not any order matched.
                    onActionListener?.onAddFromCurrentOrder(
                        order,
                        savedOrderItem,
                        isAllOrder
                    )
                }
            })
            adapter.setAllItemsExpanded(true)
            it.adapter = adapter

            // Built on the application context with the default vertical orientation.
            it.layoutManager = LinearLayoutManager(app())

            // add item divider
            val itemDecorator = DividerItemDecoration(app(), DividerItemDecoration.HORIZONTAL)
            it.addItemDecoration(itemDecorator);
        }
        // Like onResume, this starts the timer only when shouldRefresh is set.
        if (shouldRefresh)
            startPeriodicRefresh()

        // The !! throws if rvMyOrders or its adapter is null, which happens when initViews got a
        // null view. An empty list hides the list and shows the no-orders layout until the
        // observer in initLiveData gets orders.
        if (rvMyOrders?.adapter?.itemCount!! == 0) {
            rvMyOrders?.visibility = View.GONE
            rlNoOrders?.visibility = View.VISIBLE
        }

    }

    override fun initLiveData() {
        super.initLiveData()

        val previousOrdersLiveData = app().previousOrdersManager.previousOrders
        // Observes with the fragment as lifecycle owner, so updates arrive only while it is
        // started and stop once it is destroyed.
        previousOrdersLiveData.observe(this,
        Observer { previousOrders ->
            val adapter = rvMyOrders?.adapter as? MyOrdersAdapter
            // The !! throws if a null list is emitted; the adapter receives a fresh mutable copy
            // of the list.
            adapter?.setNewData(previousOrders!!.toMutableList())
            // An empty list swaps the list for the no-orders layout and a non-empty one swaps
            // back, undoing the state initAdapters may have set.
            rvMyOrders?.visibility = if (previousOrders.isEmpty()) View.GONE else View.VISIBLE
            rlNoOrders?.visibility = if (previousOrders.isEmpty()) View.VISIBLE else View.GONE
        })
    }

    override fun onResume() {
        super.onResume()
        // Each call clears any pending run before posting one; stopPeriodicRefresh in onPause
        // removes every pending post of refreshRunnable, so only one chain stays alive.
        if(shouldRefresh)
            startPeriodicRefresh()
    }

    override fun onPause() {
        super.onPause()
        stopPeriodicRefresh()
    }

    private fun startPeriodicRefresh() {
        // Removing first keeps a second start from adding a parallel chain; the first refresh
        // comes after a full interval, not at once.
        handler.removeCallbacks(refreshRunnable)
        handler.postDelayed(refreshRunnable, refreshInterval)
    }

    private fun stopPeriodicRefresh() {
        handler.removeCallbacks(refreshRunnable)
    }

    private fun refreshOrders() {
        // The request is only enqueued and both callbacks take no action; in this fragment the
        // adapter gets new data only from the observer in initLiveData.
        val serverRequest = GetUserLastOrdersServerRequest(
            RequestOptions(),
            object : OnServerRequestDoneListener<GetUserLastOrdersServerRequest, GetUserLastOrdersResponse> {
                override fun onSuccess(
                    aiRequestName: String, aoServerRequest: GetUserLastOrdersServerRequest, aoServerResponse: GetUserLastOrdersResponse
                ) {
                }

                override fun onFailure(
                    aiRequestName: String, aoServerRequest: GetUserLastOrdersServerRequest,
                    aoServerRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse
                ) {
                }
            })
        app().requestManager.addToRequestQueue(serverRequest)
    }

    /**
     * Implemented by the host to act on order clicks, cancellations, favorites and re-adding
     * items; the fragment only forwards to it.
     */
    public interface OnActionListener {
        fun onFavoriteBtnClicked(
            order: Order,
            savedOrderItem: SavedOrderItem,
            onFavStateChanged: () -> Unit
        )
        fun onAddFromCurrentOrder(
            order: Order,
            savedOrderItem: SavedOrderItem?,
            isAllOrder: Boolean
        )
        fun onOrderItemAddedToFavorites(order: Order, mealKey: String, favoriteId: String)
        /**
         * Called only for active orders; inactive ones are handled by the toggle clicks in
         * initAdapters.
         */
        fun onOrderClicked(order: Order, position: Int)
        fun onCancelOrderClicked(order: Order)
    }
}
