/*
 * Shows the user's saved favorite orders in an expandable list, where each group is an order and
 * its children are that order's meals. The orders arrive as a serializable fragment argument and
 * live in items, which the adapter, the swipe/edit controller and every callback read, either by
 * position or by matching the server order id. Clicking a group loads that order's meals from the
 * server if they are missing. Rename and remove requests replace items with the order list the
 * server returns. Add-to-tray actions go through the previous-orders manager and also send an
 * analytics event.
 */
package il.co.calrivia.mcdonalds.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.adapters.ExpandableSwipeListAdapter;
import il.co.calrivia.mcdonalds.adapters.UserFavoriteOrdersAdapter;
import il.co.calrivia.mcdonalds.analytics.AnalyticsManager;
import il.co.calrivia.mcdonalds.base.McdonaldsBaseFragment;
import il.co.calrivia.mcdonalds.custom_views.ContinueButtonView;
import il.co.calrivia.mcdonalds.custom_views.CustomListViewAndButton;
import il.co.calrivia.mcdonalds.custom_views.InmanageTextView;
import il.co.calrivia.mcdonalds.data.Order;
import il.co.calrivia.mcdonalds.data.SavedOrderItem;
import il.co.calrivia.mcdonalds.interfaces.OnSwipeBtnClicked;
import il.co.calrivia.mcdonalds.server_requests.GetOrderItemsServerRequest;
import il.co.calrivia.mcdonalds.server_requests.RemoveOrderFromFavoritesServerRequest;
import il.co.calrivia.mcdonalds.server_requests.RenameOrderFavoritesServerRequest;
import il.co.calrivia.mcdonalds.server_request_data.GetOrderItemsRequestData;
import il.co.calrivia.mcdonalds.server_responses.GetOrderItemsResponse;
import il.co.calrivia.mcdonalds.server_responses.RemoveOrderFromFavoritesResponse;
import il.co.calrivia.mcdonalds.server_responses.RenameOrderFavoritesResponse;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequestListenerAdapter;
import il.co.calrivia.server_responses.BaseServerRequestResponse;
import il.co.calrivia.utils.LoggingHelper;

import java.util.List;

import li.co.inmanage.mcdonalds.translate.FavoriteOrdersTranslate;

/**
 * this fragment diplay the list of the favorites orders that the user add it.
 */
public class FavoriteOrdersFragment extends McdonaldsBaseFragment {

    //data
    public static final String FAVORITES_KEY = "favorites";
    /**
     * Read from the arguments in onCreateView and replaced wholesale by rename and remove
     * responses, so adapter positions always index whichever list this field currently holds.
     */
    private List<Order> items;

    //controllers
    private FavoriteOrdersTranslate favoriteOrdersTranslate;

    //views
    private ExpandableListView favoriteOrdersList;
    private ContinueButtonView editButton;
    private InmanageTextView title;

    /**
     * Built over items in initAdapters; it is rebuilt each time initViews runs, including after
     * every remove response.
     */
    private UserFavoriteOrdersAdapter adapter;
    /**
     * Assigned after the title listener that uses it is registered; that listener reads this field
     * only when it fires, not at registration.
     */
    private CustomListViewAndButton customListViewAndButton;

    @Override
    public String getFragmentSimpleName() {
        return FavoriteOrdersFragment.class.getSimpleName();
    }

    @Override
    protected boolean isSoftInputAdjstResize() {
        return true;
    }

    @Override
    public View initLayout(LayoutInflater inflater, ViewGroup container) {
        // Picks the left-to-right layout variant when the time manager reports LTR, and the
        // default layout otherwise.
        if (app().getTimeManager().isLTR()) {
            return inflater.inflate(R.layout.fragment_favorite_orders_ltr, container, false);
        } else {
            return inflater.inflate(R.layout.fragment_favorite_orders, container, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LoggingHelper.entering();
        View view = initLayout(inflater, container);

        // The caller must put the orders under FAVORITES_KEY; the cast is unchecked, so a wrong
        // element type only fails when an element is read as an Order.
        items = (List<Order>) getArguments().getSerializable(FAVORITES_KEY);

        //get controllers.
        this.favoriteOrdersTranslate = getTranslators().getFavoriteOrdersTranslate();

        //init the views.
        initViews(view);

        return view;
    }

    /**
     * init the views after init of the adapter and add the data of the current passed list
     *
     * @param view main view
     */
    protected void initViews(View view) {

        favoriteOrdersList = (ExpandableListView) view.findViewById(R.id.ordersList);
        editButton = (ContinueButtonView) view.findViewById(R.id.editButton);
        title = (InmanageTextView) view.findViewById(R.id.title);

        // The edit label comes from the saved-addresses translations, not the favorite-orders
        // ones.
        editButton.setText(getTranslators().getSavedAddressesTranslate().getEdit());
        title.setText(favoriteOrdersTranslate.getTitle());

        // Must precede initListeners, which registers its callbacks on the adapter created here.
        initAdapters();

        initListeners();
    }

    /**
     * Renames on the server using Order.getId(), not getOrderIdForServer(). On success the
     * server's full order list replaces items and is pushed into the adapter; a failure leaves
     * both untouched.
     */
    private void editFavoriteNameAtServer(Order savedOrder, String newTitle) {
        sendRequest(new RenameOrderFavoritesServerRequest(app(), savedOrder.getId(), newTitle,
                new OnServerRequestDoneListener() {
                    @Override
                    public void onFailure(String requestName, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {

                    }

                    @Override
                    public void onSuccess(String requestName, Object responseObject) {
                        RenameOrderFavoritesResponse response = (RenameOrderFavoritesResponse) responseObject;
                        items = response.getOrders();
                        adapter.setNewData(items);
                    }
                }));
    }

    /**
     * init the listeners to the adapters.
     */
    protected void initListeners() {
        // Keeps the edit button in step with the rows: if all rows are closed it shows EDIT,
        // otherwise CLOSE. A committed rename sends the request and returns the button to EDIT.
        adapter.setOnTitleChangedListener(new ExpandableSwipeListAdapter.OnTitleChangedListener() {
            @Override
            public void onTitleNotChanged(boolean isAllRowsClosed) {
                //change the state of the edit button.
                customListViewAndButton.setStateEnum(isAllRowsClosed ? CustomListViewAndButton.StateEnum.EDIT
                        : CustomListViewAndButton.StateEnum.CLOSE);
            }

            @Override
            public void onTitleChanged(Order savedOrder, String newTitle, int itemIndex) {
                editFavoriteNameAtServer(savedOrder, newTitle);

                //change the state of the edit button.
                customListViewAndButton.setStateEnum(CustomListViewAndButton.StateEnum.EDIT);
            }

        });

        //manage the edit button functionality.
        customListViewAndButton = new CustomListViewAndButton(app(), favoriteOrdersList, editButton,
                getTranslators());

        // Only remove does anything; the edit and duplicate swipe actions are no-ops.
        customListViewAndButton.setOnSwipeBtnClicked(new OnSwipeBtnClicked() {
            @Override
            public void onEditClicked(int pos) {
            }

            @Override
            public void onRemoveClicked(int itemIndex) {
                // itemIndex points into items; after each remove, initViews rebuilds the adapter
                // from the new list, so later indices match it.
                Order selectedItem = items.get(itemIndex);
                sendRemoveOrderFromFavories(selectedItem);
            }

            @Override
            public void onDuplicateClicked(int pos) {
                //nothing.
            }
        });

        //handle callback from the child to add the selected meal to the tray
        adapter.setOnChildBtnClickedListener(new OnChildBtnClickedListener() {
            @Override
            public void onAddToTraySingleMeal(final String favoriteId, String mealKey) {
                // Adds the meal to the tray first, then builds the analytics name. It joins the
                // titles of matching meals in the order whose server id equals favoriteId, each
                // preceded by a space. For example, one match titled "Fries" gives " Fries". With
                // no match the name stays empty.
                sendLoadFromUserLastOrderRequest(favoriteId, mealKey, false);
                String title = "";
                for (Order order : items) {
                    if (order.getOrderIdForServer().equals(favoriteId)) {
                        for (SavedOrderItem orderItem : order.getOrderItems()) {
                            if (orderItem.getMealKey().equals(mealKey)) {
                                title = title + " " + orderItem.getTitle();
                            }
                        }
                    }
                }
                // One meal is always logged as quantity "1" in ILS, with the order's server id as
                // item_id.
                Bundle params = new Bundle();
                params.putString("quantity", "1");
                params.putString("item_name", title);
                params.putString("item_id", favoriteId);
                params.putString("currency", "ILS");

                AnalyticsManager.Companion.getInstance().sendEventToAnalytics("add_to_cart_selected_item", params, null, null);

            }
        });

        adapter.setOnParentBtnClickedListener(new OnParentBtnClickedListener() {
            @Override
            public void onUnFavoriteClicked(Order order) {
                sendRemoveOrderFromFavories(order);
            }

            @Override
            public void onAddToTrayParentOrder(String id, boolean isAllOrder) {
                // Sends an empty meal key, so the tray request is for the whole order or the
                // parent as isAllOrder says. The loop keeps the last order whose server id
                // matches; if none matches, no event is sent.
                sendLoadFromUserLastOrderRequest(id, "", isAllOrder);
                Order lOrder = null;
                for (Order order : items) {
                    if (order.getOrderIdForServer().equals(id)) {
                        lOrder = order;
                    }
                }
                if (lOrder != null) {
                    // When the order's meals were never loaded, they are fetched first so the
                    // event can count and name them. Otherwise the event is sent at once from the
                    // meals already held.
                    if (lOrder.getOrderItems() == null || lOrder.getOrderItems().isEmpty()) {
                        // An order without a server id cannot be fetched, so no event is sent for
                        // it.
                        if (lOrder.getOrderIdForServer() != null) {

                            final Order finalOrder = lOrder;
                            GetOrderItemsServerRequest getOrderItemsServerRequest = new GetOrderItemsServerRequest(new GetOrderItemsRequestData(lOrder), ServerRequestListenerAdapter.of(new OnServerRequestDoneListener() {
                                @Override
                                public void onFailure(String requestName, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {

                                }

                                @Override
                                public void onSuccess(String requestName, Object responseObject) {
                                    GetOrderItemsResponse response = (GetOrderItemsResponse) responseObject;
                                    // Stores the fetched meals on the order itself, so a later
                                    // group expand or add-to-tray reuses them without another
                                    // request.
                                    finalOrder.setOrderItems(response.getOrderItems());
                                    sendAddToFavoriteOrdersEvent(finalOrder);

                                }
                            }));
                            app().sendRequest(getOrderItemsServerRequest);
                        }
                    } else {
                        sendAddToFavoriteOrdersEvent(lOrder);
                    }
                }
            }
        });

        //when a group is clicked and its items are not loaded yet, get the items of the group.
        favoriteOrdersList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            // Acts only when the adapter reports a plain item click. It fetches meals for a group
            // whose list is null or empty and whose server id is set. Returning true tells
            // ExpandableListView the click was handled, which stops the default expand and
            // collapse. So expansion happens only for plain item clicks.
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View v, final int groupPosition, long id) {

                //in case that the item is a group.
                if (adapter.isItemClick()) {

                    //if the order items is null, get the items.
                    if (items.get(groupPosition).getOrderItems() == null
                            || items.get(groupPosition).getOrderItems().isEmpty()) {

                        //if the order id is null, don't get.
                        if (items.get(groupPosition).getOrderIdForServer() != null) {

                            GetOrderItemsServerRequest getOrderItemsServerRequest = new GetOrderItemsServerRequest(new GetOrderItemsRequestData(items.get(groupPosition)), ServerRequestListenerAdapter.of(new OnServerRequestDoneListener() {
                                @Override
                                public void onFailure(String requestName, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {

                                }

                                @Override
                                public void onSuccess(String requestName, Object responseObject) {
                                    GetOrderItemsResponse response = (GetOrderItemsResponse) responseObject;
                                    // groupPosition is resolved against items when the response
                                    // arrives, so it indexes whatever list the field holds at that
                                    // moment.
                                    items.get(groupPosition).setOrderItems(response.getOrderItems());
                                    adapter.notifyDataChanged();
                                }
                            }));
                            app().sendRequest(getOrderItemsServerRequest);
                        }
                    }
                }

                return !adapter.isItemClick();
            }
        });
    }

    /**
     * add a favorite order or a single meal of it to the tray.
     *
     * @param addToTrayItemId - the id of the item to add it to the tray.
     * @param mealKey         - in case that put single meal in the tray.
     * @param isAllOrder      - if true, add the whole order to tray.
     */
    private void sendLoadFromUserLastOrderRequest(String addToTrayItemId, String mealKey, boolean isAllOrder) {
        // The whole-order path passes an empty mealKey; the single-meal path passes the chosen key
        // with isAllOrder false.
        app().getPreviousOrdersManager().orderItemFromLastOrders(addToTrayItemId, mealKey, isAllOrder);

    }

    /**
     * init the components of the listView
     */
    protected void initAdapters() {
        //init the data to display
        if (app().getTimeManager().isLTR()) {
            // The group and child row layouts follow the same LTR check as the fragment layout;
            // the adapter receives the current items list.
            adapter = new UserFavoriteOrdersAdapter(app(), R.layout.favorite_orders_single_row_ltr,
                    R.layout.fragment_favorite_orders_child_single_row_ltr,
                    items, favoriteOrdersTranslate);
        } else {
            adapter = new UserFavoriteOrdersAdapter(app(), R.layout.favorite_orders_single_row,
                    R.layout.fragment_favorite_orders_child_single_row,
                    items, favoriteOrdersTranslate);
        }

        // Binds the adapter to the expandable list view.
        adapter.setList(favoriteOrdersList);
    }

    /**
     * Removes by Order.getId(). On success the server's list replaces items. On either outcome
     * initViews rebuilds the views, adapter, controller and listeners, so a failure redraws the
     * unchanged list. The getView() check skips the rebuild once the fragment's view is gone.
     */
    private void sendRemoveOrderFromFavories(final Order order) {
        RemoveOrderFromFavoritesServerRequest request = new RemoveOrderFromFavoritesServerRequest(app(), order.getId(),
                new OnServerRequestDoneListener() {
                    @Override
                    public void onFailure(String requestName, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {
                        if (getView() != null) initViews(getView());
                    }

                    @Override
                    public void onSuccess(String requestName, Object responseObject) {
                        RemoveOrderFromFavoritesResponse response = (RemoveOrderFromFavoritesResponse) responseObject;
                        items = response.getOrders();
                        if (getView() != null) initViews(getView());
                    }
                });

        app().sendRequest(request);
    }

    /**
     * Counts the order's meals and joins their titles with a leading space each. For example,
     * meals "A", "B" and "C" give quantity "3" and item_name " A B C". The callers invoke it only
     * after the meals are present or have just been fetched.
     */
    public void sendAddToFavoriteOrdersEvent(Order lOrder) {
        Bundle params = new Bundle();
        int count = 0;
        String title = "";
        for (SavedOrderItem orderItem : lOrder.getOrderItems()) {
            count++;
            title = title + " " + orderItem.getTitle();
        }
        params.putString("quantity", count + "");
        params.putString("item_name", title);
        params.putString("item_id", lOrder.getOrderIdForServer());
        params.putString("currency", "ILS");

        AnalyticsManager.Companion.getInstance().sendEventToAnalytics("add_my_favorite_order_to_cart", params, null, null);

    }

    /**
     * handle the callbacks from the adapter when a parent order is unfavorited or added to the tray.
     */
    public interface OnParentBtnClickedListener {
        void onUnFavoriteClicked(Order order);

        /**
         * id is compared with Order.getOrderIdForServer() to find the order in items.
         */
        void onAddToTrayParentOrder(String id, boolean isAllOrder);
    }

    /**
     * handle the callback from the adapter when a single meal is added to the tray.
     */
    public interface OnChildBtnClickedListener {
        /**
         * id is matched against each order's server id and mealKey against each meal's key.
         */
        void onAddToTraySingleMeal(String id, String mealKey);
    }


}
