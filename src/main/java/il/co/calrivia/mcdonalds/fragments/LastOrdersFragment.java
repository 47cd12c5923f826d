/*
 * Shows the signed-in user's previous orders in an expandable list, with per-order and per-item
 * buttons to add or remove favorites, add to the tray, track an order or cancel it. The order list
 * first comes from the fragment arguments and is later replaced by refresh(), which logs in,
 * fetches the last orders, keeps any item lists already loaded, and rebuilds the list through
 * initOrdersShowList. Refreshes come from three sources: a one-shot flag checked in onResume, a
 * Handler loop when the general declaration enables it, and a Timer whose period comes from the
 * same declaration. onPause stops both repeating sources. Item lists are fetched only when a group
 * with no items is clicked, and ordersRowExpanded remembers expanded group positions so that each
 * rebuild opens them again.
 */
package il.co.calrivia.mcdonalds.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.adapters.LastOrdersListAdapter;
import il.co.calrivia.mcdonalds.analytics.AnalyticsManager;
import il.co.calrivia.mcdonalds.base.BaseDialog;
import il.co.calrivia.mcdonalds.base.McdonaldsBaseFragment;
import il.co.calrivia.mcdonalds.data.Order;
import il.co.calrivia.mcdonalds.data.SavedOrderItem;
import il.co.calrivia.mcdonalds.data.Store;
import il.co.calrivia.mcdonalds.data.User;
import il.co.calrivia.mcdonalds.interfaces.OnDialogClickListener;
import il.co.calrivia.mcdonalds.managers.LoginManager;
import il.co.calrivia.mcdonalds.server_requests.AddOrderToFavoritesServerRequest;
import il.co.calrivia.mcdonalds.server_requests.CancelOrderServerRequest;
import il.co.calrivia.mcdonalds.server_requests.GetOrderItemsServerRequest;
import il.co.calrivia.mcdonalds.server_requests.GetUserLastOrdersServerRequest;
import il.co.calrivia.mcdonalds.server_requests.RemoveOrderFromFavoritesServerRequest;
import il.co.calrivia.mcdonalds.server_responses.AddOrderToFavoritesResponse;
import il.co.calrivia.mcdonalds.server_responses.AddToFavoritesResponse;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.CancelOrderResponse;
import il.co.calrivia.mcdonalds.server_responses.GetOrderItemsServerResponse;
import il.co.calrivia.mcdonalds.server_responses.GetUserLastOrdersResponse;
import il.co.calrivia.mcdonalds.utils.android.DialogButton;
import il.co.calrivia.mcdonalds.utils.android.DialogHelper;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;
import il.co.calrivia.mcdonalds.utils.android.NumberUtils;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import li.co.inmanage.mcdonalds.translate.AlertsTranslate;
import li.co.inmanage.mcdonalds.translate.LastOrdersTranslate;
import li.co.inmanage.mcdonalds.translate.ToastTranslate;

public class LastOrdersFragment extends McdonaldsBaseFragment {

    /**
     * Screen, category and action names passed to the analytics manager's reportEvent calls in the
     * click listener.
     */
    private static final String GA_SCREEN_NAME = "Previous Orders";
    private static final String GA_PAY_2_COLLECT_CATEGORY_NAME = "Order_Pay2Collect";
    private static final String GA_CANCEL_ORDER_ACTION_NAME = "CancelOrder";
    private static final String GA_FAVORITES_CATEGORY_NAME = "Favorites";
    private static final String GA_ADD_PREV_2_TRAY_ACTION_NAME = "AddPrev2Tray";

    /**
     * Defaults used when no general declaration is available: no Handler refresh loop, and 30000
     * ms (30 seconds) between loop runs.
     */
    private boolean shouldRefresh = false;
    private long refreshInterval = 30000;

    private TextView lastOrders;

    /**
     * Argument key under which the creator of this fragment passes a serializable List of Order.
     */
    public static final String ORDERS_KEY = "ordersKey";
    /**
     * Full order list; refresh() replaces it with a new list instead of changing it in place.
     */
    private List<Order> orders;
    /**
     * List bound to the adapter. The same instance is cleared and refilled, so
     * notifyDataSetChanged is enough to show new data.
     */
    private List<Order> ordersShowList;

    /**
     * Holds group positions, not order ids, so after a refresh the same index is expanded again
     * whichever order now sits at that position.
     */
    private List<Integer> ordersRowExpanded;
    private ExpandableListView ordersListView;
    /**
     * A new Timer is made on every onResume and cancelled on every onPause.
     */
    private Timer updateUserLastOrdersTimer;
    /**
     * Set from outside through setShouldRefreshOnResume and used once: onResume refreshes and then
     * clears it.
     */
    private boolean shouldRefreshOnResume = false;

    /**
     * Routes adapter button clicks. mealKey is an empty string when no item is given.
     * REMOVE_FROM_FAVORITE_BUTTON and ADD_TO_MY_TRAY_BUTTON read orderItem directly, so the
     * adapter must pass an item for them.
     */
    private LastOrdersListAdapter.OnActionClickListener onActionClickListener = new LastOrdersListAdapter.OnActionClickListener() {
        @Override
        public void onActionClickListener(LastOrdersListAdapter.ActionEnum actionEnum, final Order order, SavedOrderItem orderItem) {
            String orderId = order.getOrderIdForServer();
            String mealKey = (orderItem != null ? orderItem.getMealKey() : "");
            switch (actionEnum) {
                case REMOVE_FROM_FAVORITE_BUTTON:
                    String favoriteId = orderItem.getFavoriteId();
                    removeFromFavorites(orderId, mealKey, favoriteId);
                    return;
                case ACTIVE_ORDER_BUTTON:
                    moveToOrderActiveFragment(orderId);
                    return;
                case CANCEL_ORDER_BUTTON:
                    AnalyticsManager.getInstance(app()).sendEventToAnalytics("cancel_my_order", null, null, null);
                    showCancelOrderDialogAndCancelOrderRequest(order);
                    getGoogleAnalyticsManager().reportEvent(GA_SCREEN_NAME, GA_PAY_2_COLLECT_CATEGORY_NAME, GA_CANCEL_ORDER_ACTION_NAME, "");
                    return;
                case ADD_TO_FAVORITE_BUTTON:
                    sendAddToFavoritesRequest(orderId, mealKey);
                    sendAddToFavoritesEvent(order, mealKey);
                    return;
                case ADD_TO_MY_TRAY_BUTTON:
                    attemptToAddItem(orderId, mealKey, false);
                    // An item titled "Fries" gives the label "(AddPrev2Tray)Fries".
                    String lable = "(" + GA_ADD_PREV_2_TRAY_ACTION_NAME + ")" +orderItem.getTitle();
                    getGoogleAnalyticsManager().reportEvent(GA_SCREEN_NAME, GA_FAVORITES_CATEGORY_NAME, GA_ADD_PREV_2_TRAY_ACTION_NAME, lable);
                    return;
                case ADD_ORDER_TO_FAVORITE_BUTTON:
                    sendAddOrderToFavorites(order);
                    sendAddToFavoritesEvent(order, null);
                    return;
                case REMOVE_ORDER_FROM_FAVORITE_BUTTON:
                    sendRemoveOrderFromFavorites(order);
                    return;
            }
        }
    };

    /**
     * The Handler is created in onCreateView. The Runnable is created on the first startRefreshing
     * and then reused, so stopRefreshing can remove the exact instance that was posted.
     */
    private Handler refreshHandler;
    private Runnable refreshRunnable = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LoggingHelper.entering();

        View view = initLayout(inflater, container);

        // Reads the loop flag and interval from the general declaration. When the declaration is
        // absent, the field defaults stay in place and the absence is reported under this
        // fragment's simple name.
        if (app().getCurrentSessionData().getGeneralDeclarationResponse() != null) {
            shouldRefresh = app().getCurrentSessionData().getGeneralDeclarationResponse().shouldRefreshOrderStatusPages();
            refreshInterval = app().getCurrentSessionData().getGeneralDeclarationResponse().getRefreshOrderStatusPagesInterval();
        } else {
            app().reportGdNullToFirebase(getFragmentSimpleName());
        }

        // Arguments are read only while orders is still null, so a recreated view keeps the list
        // from the latest refresh.
        if (orders == null) {
            orders = (List<Order>) getArguments().getSerializable(ORDERS_KEY);
        }

        // Both lists are new for each created view, so expanded rows are not restored when the
        // view is rebuilt.
        ordersShowList = new ArrayList<>();
        ordersRowExpanded = new ArrayList<>();

        // initViews must run first because initOrdersShowList reads ordersListView.
        initViews(view);
        initOrdersShowList();
        // Created on the thread running onCreateView, so posted refresh runnables run on that same
        // thread.
        refreshHandler = new Handler();

        return view;
    }

    @Override
    public View initLayout(LayoutInflater inflater, ViewGroup container) {
        // Picks the left-to-right layout or the default layout based on the time manager's
        // direction flag.
        if (app().getTimeManager().isLTR()) {
            return inflater.inflate(R.layout.fragment_last_orders_ltr, container, false);
        } else {
            return inflater.inflate(R.layout.fragment_last_orders, container, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes once and then clears the flag, so later resumes do not refresh again unless
        // the flag is set again.
        if (shouldRefreshOnResume) {
            refresh();
            shouldRefreshOnResume = false;
        }

        // Runs refresh() immediately and then every refreshInterval until onPause.
        if(shouldRefresh)
            startRefreshing();

        // The Timer starts whatever shouldRefresh says, so the Timer and the Handler loop can both
        // trigger refreshes.
        startUpdateUserLastOrdersTimer();
    }

    private void startUpdateUserLastOrdersTimer() {
        // The Timer is created before the null check, so onPause always has a Timer to cancel,
        // even when nothing is scheduled.
        updateUserLastOrdersTimer = new Timer();

        if (app().getCurrentSessionData().getGeneralDeclarationResponse() == null)
            return;
        // The value is both the first delay and the period. For 60000, the first refresh comes
        // after 60 s and then one comes every 60 s.
        long timeMili = app().getCurrentSessionData().getGeneralDeclarationResponse().getSamplingGetUserLastOrdersInMili();
        updateUserLastOrdersTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                LoggingHelper.d("refreshed");
                // TimerTask runs on the Timer's background thread, and refresh() touches views, so
                // the call is sent to the UI thread.
                refreshOnUiThread();
            }
        }, timeMili, timeMili);
    }

    private void refreshOnUiThread() {
        activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        LoggingHelper.d("cancel timer");
        cancelUpdateUserLastOrdersTimer();
        stopRefreshing();
    }

    private void cancelUpdateUserLastOrdersTimer() {
        // A cancelled Timer cannot be scheduled again, which is why startUpdateUserLastOrdersTimer
        // always makes a new one.
        updateUserLastOrdersTimer.cancel();
    }

    private void initOrdersShowList() {
        // Refills the shared list in place. Each order's store id is turned into a string to look
        // up the store's long name. If the store is unknown, the order keeps its current name.
        ordersShowList.clear();

        for (Order order : orders) {
            ordersShowList.add(order);
            Store store = app().getStoresManager().getStoreById(order.getSelectedStoreId() + "");
            if(store != null)
                order.setStoreName(store.getStoreNameLong());
        }

        // The first call creates and sets the adapter. Later calls only notify it, because the
        // adapter already holds ordersShowList.
        BaseExpandableListAdapter adapter = (BaseExpandableListAdapter) ordersListView.getExpandableListAdapter();

        if (adapter == null) {
            adapter = new LastOrdersListAdapter(app(), ordersShowList, app().getMediaServerUrlPrefix(), onActionClickListener, getTranslators().getLastOrdersTranslate());
            ordersListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        // Opens again every group recorded by the expand listener, so the list keeps its open rows
        // after a rebuild.
        for (int row : ordersRowExpanded) ordersListView.expandGroup(row);

        if (app().getTimeManager().isLTR())
            ordersListView.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_LEFT);
    }

    /**
     * On success, stores the favorite id returned by the server on the order and rebuilds the
     * list. On failure, the list is rebuilt from the unchanged data.
     */
    private void sendAddOrderToFavorites(final Order order) {
        AddOrderToFavoritesServerRequest request = new AddOrderToFavoritesServerRequest(app(), order.getOrderIdForServer(), new OnServerRequestDoneListener() {
            @Override
            public void onSuccess(String requestName, Object responseObject) {
                ToastTranslate toastTranslate = activity().getTranslators().getToastTranslate();
                activity().showToast(toastTranslate.getOrderAddedToFavorites());
                AddOrderToFavoritesResponse response = (AddOrderToFavoritesResponse) responseObject;
                order.setFavoriteId(response.getFavoriteId());
                initOrdersShowList();

                Bundle bundle = new Bundle();
                // The bundle is empty, so this event carries no item details.
                AnalyticsManager.getInstance(app()).sendEventToAnalytics("add_my_favorite_order_to_cart", bundle, null, null);
            }

            @Override
            public void onFailure(String requestName, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {
                initOrdersShowList();
            }
        });

        app().sendRequest(request);
    }

    private void sendRemoveOrderFromFavorites(final Order order) {
        // Removal is keyed by the order's current favorite id. On success, the id is set to an
        // empty string, not null, before the list is rebuilt.
        RemoveOrderFromFavoritesServerRequest request = new RemoveOrderFromFavoritesServerRequest(app(), order.getFavoriteId(), new OnServerRequestDoneListener() {
            @Override
            public void onSuccess(String requestName, Object responseObject) {
                order.setFavoriteId("");
                initOrdersShowList();
                ToastTranslate toastTranslate = activity().getTranslators().getToastTranslate();
                activity().showToast(toastTranslate.getOrderRemovedFromFavorites());
            }

            @Override
            public void onFailure(String requestName, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {
                initOrdersShowList();
            }
        });

        app().sendRequest(request);
    }

    private void moveToOrderActiveFragment(String orderId) {

        // Looks up the order in the session's ongoing orders, not in this fragment's lists. When
        // it is not found, pickupChannel stays -1 and nothing is launched.
        Order order = app().getCurrentSessionData().getOngoingOrder(orderId);
        int pickupChannel = -1;

        if(order != null)
            pickupChannel = NumberUtils.getIntegerFromString(order.getPickupChannel());

        // Channel values 4 and 16 open the delivery tracker. Any other channel falls through to
        // the status checks below.
        if(pickupChannel == 4 ||
           pickupChannel == 16)
        {
            activity().launchDeliveryTracker(orderId);
        }else if (order != null) {
            // Orders in make-or-ready mode open the step-2 status screen. Status "2" opens the
            // plain status screen. Any other status does nothing.
            if(Order.Companion.isInMakeOrReadyMode(order.getOrderStatus()))
                activity().launchOrderStatusStep2Fragment(order.getOrderIdForServer());
            else if(order.getOrderStatus().equals("2"))
                activity().launchOrderStatusFragment(orderId);
        }
    }

    private void showCancelOrderDialogAndCancelOrderRequest(final Order order) {
        AlertsTranslate alertsTranslate = getTranslators().getAlertsTranslate();
        String youAreCancelOrder = alertsTranslate.getMessageYouAreCancelOrder();
        String storeName = order.getStoreName();
        // Fills the "[StoreName]" placeholder in the translated message with the order's store
        // name set by initOrdersShowList.
        String message = youAreCancelOrder.replace("[StoreName]", storeName);
        String yesMessage = alertsTranslate.getBtnYes();
        String noMessage = alertsTranslate.getBtnNo();

        // Confirm sends the cancel request. Cancel only rebuilds the list from the current data.
        DialogButton haveFavoritesDialogButton = new DialogButton(yesMessage, noMessage, true, new OnDialogClickListener() {
            @Override
            public void onDialogConfirmClicked(BaseDialog dialog) {
                AnalyticsManager.getInstance(app()).sendEventToAnalytics("approve_my_cancel", null, null, null);
                // The listener passed here does nothing. Balance update, refresh and list rebuild
                // all happen inside cancelOrderRequest's own callback.
                cancelOrderRequest(order.getOrderIdForServer(), new OnServerRequestDoneListener() {
                    @Override
                    public void onSuccess(String requestName, Object responseObject) {

                    }

                    @Override
                    public void onFailure(String requestName, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {

                    }
                });
            }

            @Override
            public void onDialogCancelClicked(BaseDialog dialog) {
                initOrdersShowList();
            }
        });
        DialogHelper.showTwoChoiceDialog(app(), "", message, haveFavoritesDialogButton);
    }

    /**
     * On success, the user's balance is replaced only when the response value is non-empty, and
     * then refresh() loads the new order states. On failure, the list is rebuilt. In both cases
     * the caller's listener is called afterwards if it is not null.
     */
    private void cancelOrderRequest(String orderId, final OnServerRequestDoneListener onServerRequestDoneListener) {
        sendRequest(new CancelOrderServerRequest(app(), orderId, false, new OnServerRequestDoneListener() {
            @Override
            public void onSuccess(String requestName, Object responseObject) {
                CancelOrderResponse response = (CancelOrderResponse) responseObject;
                if (!response.getMcMoneyBalance().isEmpty()) {
                    app().getCurrentSessionData().getUser().setMcMoneyBalance(response.getMcMoneyBalance());
                }
                refresh();
                if (onServerRequestDoneListener != null)
                    onServerRequestDoneListener.onSuccess(requestName, responseObject);
            }

            @Override
            public void onFailure(String requestName, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {
                initOrdersShowList();
                if (onServerRequestDoneListener != null)
                    onServerRequestDoneListener.onFailure(requestName, errorMessage);
            }
        }));
    }

    private void sendAddToFavoritesRequest(final String orderId, final String mealKey) {
        // Item favorites use type "2" and a key built as orderId_mealKey, so order "123" with meal
        // "45" gives "123_45". The returned favorite id is stored on the item found through
        // getOrder.
        app().getOrderManager().sendAddItemToFavorite("2", orderId + "_" + mealKey, new OnServerRequestDoneListener() {
            @Override
            public void onSuccess(String requestName, Object responseObject) {
                AddToFavoritesResponse response = (AddToFavoritesResponse) responseObject;
                getOrder(orderId).getOrderItem(mealKey).setFavoriteId(response.getFavoriteId());
                initOrdersShowList();
            }

            @Override
            public void onFailure(String requestName, BaseServerRequestResponse.ServerRequestFailureResponse failureResponse) {
                initOrdersShowList();
            }
        });
    }

    /**
     * On success, only the item's favoriteId is cleared (to null) and the list is not rebuilt. On
     * failure, the views are looked up again and their listeners and title are set again if the
     * view still exists.
     */
    private void removeFromFavorites(final String orderId, final String mealKey, String favoriteId) {
        app().getOrderManager().sendRemoveFavorite(favoriteId, new OnServerRequestDoneListener() {
            @Override
            public void onSuccess(String requestName, Object responseObject) {
                getOrder(orderId).getOrderItem(mealKey).setFavoriteId(null);
            }

            @Override
            public void onFailure(String requestName, BaseServerRequestResponse.ServerRequestFailureResponse failureResponse) {
                if (getView() != null)
                    initViews(getView());
            }
        });
    }

    /**
     * Linear search by server id over ordersShowList. Returns null when no order matches.
     */
    protected Order getOrder(String orderId) {
        for (Order order : ordersShowList) {
            if (order.getOrderIdForServer().equals(orderId))
                return order;
        }
        return null;
    }

    /**
     * For the matching order, sends one analytics event per item, covering every item whatever the
     * mealKey. The same bundle is reused and overwritten for each event. The full orders list is
     * then passed to the activity, which does the actual add.
     */
    protected void attemptToAddItem(String orderId, String mealKey, boolean isAllOrder) {
        Bundle bundle = new Bundle();
        for(Order order : orders) {
            if(order.getOrderIdForServer().equals(orderId)) {
                for(SavedOrderItem savedOrderItem : order.getOrderItems()) {
                    bundle.putString("item_info_quantity", "1");
                    bundle.putString("item_info_item_category", savedOrderItem.getCategoryTitle());
                    bundle.putString("item_info_price", savedOrderItem.getPrice());
                    bundle.putString("item_info_item_name", savedOrderItem.getTitle());
                    bundle.putString("item_info_item_id", savedOrderItem.getMealKey());
                    bundle.putString("item_info_currency", "ILS");
                    AnalyticsManager.getInstance(app()).sendEventToAnalytics("add_favorite_to_cart", bundle, null, null);
                }
            }
        }
        activity().addItemFromLastOrders(orderId, mealKey, isAllOrder, orders);
    }



    /**
     * Also called after a refresh or a failed favorite removal, so the views are looked up and the
     * title text is set again each time.
     */
    private void initViews(View view) {
        ordersListView = (ExpandableListView) view.findViewById(R.id.ordersList);
        lastOrders = getTextView(view, R.id.tvTitle);

        initListeners();
        fillTexts();
    }

    private void initListeners() {

        // The contains check keeps each position in ordersRowExpanded at most once.
        ordersListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                if (!ordersRowExpanded.contains(groupPosition))
                    ordersRowExpanded.add(groupPosition);
            }
        });

        ordersListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                // The cast picks remove(Object). Position 3 removes the value 3, not the entry at
                // index 3.
                ordersRowExpanded.remove((Integer) groupPosition);
            }
        });

        // Loads items only for a group with a null or empty item list and a non-null server id.
        // Returning false lets the list expand the group at once, and the items appear when
        // notifyDataChanged runs. After a failure the items stay empty, so the next click tries
        // again.
        ordersListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, final int groupPosition, long id) {

                if((ordersShowList.get(groupPosition).getOrderItems() == null ||
                        ordersShowList.get(groupPosition).getOrderItems() != null &&
                                ordersShowList.get(groupPosition).getOrderItems().isEmpty())
                        && ordersShowList.get(groupPosition).getOrderIdForServer() != null)
                {
                    GetOrderItemsServerRequest getOrderItemsServerRequest = new GetOrderItemsServerRequest(app(), ordersShowList.get(groupPosition).getOrderIdForServer(), new OnServerRequestDoneListener() {
                        @Override
                        public void onSuccess(String requestName, Object responseObject) {
                            ordersShowList.get(groupPosition).setOrderItems(((GetOrderItemsServerResponse)responseObject).getOrderItems());
                            ((LastOrdersListAdapter) ordersListView.getExpandableListAdapter()).notifyDataChanged();
                        }

                        @Override
                        public void onFailure(String requestName, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {

                        }
                    });

                    app().sendRequest(getOrderItemsServerRequest);
                }

                return false;
            }
        });
    }

    /**
     * The title text comes from the last-orders translations.
     */
    private void fillTexts() {
        LastOrdersTranslate lastOrdersTranslate = getTranslators().getLastOrdersTranslate();
        lastOrders.setText(lastOrdersTranslate.getMyOrders());
    }

    /**
     * Logs in first and fetches the last orders only after login succeeds. A login failure or a
     * failed fetch leaves the current list as it is.
     */
    public void refresh() {
        activity().attemptLogin(new LoginManager.LoginRequestCallback() {
            @Override
            public void onLoginSuccess(User user) {
                GetUserLastOrdersServerRequest getUserLastOrdersServerRequest = new GetUserLastOrdersServerRequest(app(), new OnServerRequestDoneListener() {
                    @Override
                    public void onSuccess(String requestName, Object responseObject) {
                        List<Order> fetchedOrdersList = ((GetUserLastOrdersResponse) responseObject).getOrders();
                        // Copies each already-loaded item list onto the fetched order with the
                        // same server id, so items loaded by group clicks survive the refresh
                        // without another request.
                        for (Order order : orders) {
                            if (order.getOrderItems() != null && !order.getOrderItems().isEmpty()) {
                                for (Order fetchedOrder : fetchedOrdersList) {
                                    if (order.getOrderIdForServer().equals(fetchedOrder.getOrderIdForServer())) {
                                        fetchedOrder.setOrderItems(order.getOrderItems());
                                    }
                                }
                            }
                        }
                        orders = fetchedOrdersList;
                        // Pushes the new list into the session's ongoing orders, which
                        // moveToOrderActiveFragment later searches.
                        app().getCurrentSessionData().addOrdersListToOngoingOrders(orders);
                        initOrdersShowList();

                        // getView is null once the view is destroyed, and then the views are not
                        // looked up again.
                        if (getView() != null)
                            initViews(getView());

                        activity().updateOngoingOrders();
                    }

                    @Override
                    public void onFailure(String requestName, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {
                    }
                });
                sendRequest(getUserLastOrdersServerRequest);
            }

            @Override
            public void onLoginFailure(String errorMessage) {
                LoggingHelper.entering();
            }
        });
    }

    /**
     * Sends item-level favorite analytics. A null mealKey means every item in the order, and
     * otherwise only items whose meal key matches. When items are not loaded yet, they are
     * fetched, saved on the order, and the events are sent after that.
     */
    private void sendAddToFavoritesEvent(final Order order, final String mealKey) {
        // loop over order items. send event per item.
        if((order.getOrderItems() != null && !order.getOrderItems().isEmpty()) || order.getOrderIdForServer() == null) {
            for(SavedOrderItem savedOrderItem : order.getOrderItems()) {
                // check for the right product in item - list (not all of them).
                if(mealKey == null || savedOrderItem.getMealKey().equals(mealKey)) {
                    sendEvent(savedOrderItem);
                }
            }
        }else {
            // fetch the order items and then send the events
            GetOrderItemsServerRequest request = new GetOrderItemsServerRequest(app(), order.getOrderIdForServer(), new OnServerRequestDoneListener() {
                @Override
                public void onSuccess(String requestName, Object responseObject) {
                    order.setOrderItems(((GetOrderItemsServerResponse) responseObject).getOrderItems());

                    for (SavedOrderItem savedOrderItem : order.getOrderItems()) {
                        if (mealKey == null || savedOrderItem.getMealKey().equals(mealKey)) {
                            sendEvent(savedOrderItem);
                        }
                    }
                }

                @Override
                public void onFailure(String requestName, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {

                }
            });

            app().sendRequest(request);
        }
    }

    /**
     * Uses the same keys as attemptToAddItem, but the item id field holds the sort order instead
     * of the meal key, and the event name is different.
     */
    private void sendEvent(SavedOrderItem savedOrderItem) {
        Bundle bundle = new Bundle();
        bundle.putString("item_info_quantity", "1");
        bundle.putString("item_info_item_category", savedOrderItem.getCategoryTitle());
        bundle.putString("item_info_price", savedOrderItem.getPrice());
        bundle.putString("item_info_item_name", savedOrderItem.getTitle());
        bundle.putString("item_info_item_id", savedOrderItem.getSortOrder());
        bundle.putString("item_info_currency", "ILS");
        AnalyticsManager.getInstance(app()).sendEventToAnalytics("add_favorite_item_to_cart", bundle, null, null);
    }

    @Override
    public String getFragmentSimpleName() {
        // Also used as the fragment name when the missing general declaration is reported.
        return getClass().getSimpleName();
    }

    @SuppressWarnings("unused")
    public void setShouldRefreshOnResume(boolean shouldRefreshOnResume) {
        this.shouldRefreshOnResume = shouldRefreshOnResume;
    }

    /**
     * The first run calls refresh() right away on the calling thread. Each run then posts itself
     * again.
     */
    private void startRefreshing() {
        if (refreshRunnable == null)
            refreshRunnable = getRefreshRunnable();
        refreshRunnable.run();
    }


    /**
     * The finally block reposts the runnable even if refresh() throws, so the loop keeps going
     * until stopRefreshing removes the pending post. With the default 30000 ms, refresh runs every
     * 30 seconds.
     */
    private Runnable getRefreshRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    refresh();
                } finally {
                    refreshHandler.postDelayed(refreshRunnable, refreshInterval);
                }
            }
        };
    }

    private void stopRefreshing(){
        // Removes only pending posts of refreshRunnable. A refresh request already sent still
        // completes.
        refreshHandler.removeCallbacks(refreshRunnable);
    }

}
