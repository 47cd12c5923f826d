/*
 * Runs the process in which a user applies one of their compensations to the current order, and
 * tracks the order items that process adds. attemptCompensation makes sure an order type is
 * chosen, then sends a set-compensation request. On success that request subscribes to fragment
 * stack changes, starts CHOOSE_COMPENSATION_PROCCESS, stores the returned action and links it to
 * its product item. While that process is the current one, each fragment push or pop moves a step
 * forward or back, and each item added through OrderManager is linked to the compensation key in
 * the order's compensation map. onFinishProcess clears the action and unsubscribes, while
 * onCancelProcess and removeAllCompensations send remove requests for compensation keys.
 */
package il.co.calrivia.mcdonalds.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import il.co.calrivia.mcdonalds.analytics.AnalyticsManager;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.base.BaseDialog;
import il.co.calrivia.mcdonalds.base.BaseFragment;
import il.co.calrivia.mcdonalds.base.BaseFragmentActivity;
import il.co.calrivia.mcdonalds.data.Compensation;
import il.co.calrivia.mcdonalds.data.Order;
import il.co.calrivia.mcdonalds.data.SessionData;
import il.co.calrivia.mcdonalds.data.User;
import il.co.calrivia.mcdonalds.fragments.MainScreenFragment;
import il.co.calrivia.mcdonalds.fragments.MyCompensationsFragment;
import il.co.calrivia.mcdonalds.interfaces.OnDialogClickListener;
import il.co.calrivia.mcdonalds.server_requests.GetUserCompenstionsServerRequest;
import il.co.calrivia.mcdonalds.server_requests.SetCompensationServerRequest;
import il.co.calrivia.mcdonalds.server_responses.AddItemResponse;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.GetGeneralDeclarationResponse;
import il.co.calrivia.mcdonalds.server_responses.GetUserCompnstionsResponse;
import il.co.calrivia.mcdonalds.server_responses.SetUserCompnstionResponse;
import il.co.calrivia.mcdonalds.utils.android.DialogButton;
import il.co.calrivia.mcdonalds.utils.android.DialogHelper;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequest;

import java.util.ArrayList;
import java.util.List;

import li.co.inmanage.mcdonalds.translate.AlertsTranslate;

public class CompensationManager extends BaseProcessManager {

    /**
     * Returned by getStartStep; steps then advance with each fragment pushed while the process is
     * active.
     */
    private static final int FIRST_STEP = 1;
    private static final int SORT_ORDER = 3;
    /**
     * getLastStep uses this when the action's type is 1; any other type uses
     * LAST_STEP_FOR_MULTI_ITEMS, so a type 1 action ends at step 3 and a type 2 action at step 4.
     */
    private static final int LAST_STEP_FOR_ONE_ITEMS = 3;
    private static final int LAST_STEP_FOR_MULTI_ITEMS = 4;
    /**
     * Lazily created shared instance, returned by getInstatnce.
     */
    private static CompensationManager compesationManager;
    /**
     * Set from each successful set-compensation response and cleared in onFinishProcess;
     * getCompensationInProcessKey, getLastStep, onCancelProcess and showFinishProcessMessage all
     * read it.
     */
    private SetUserCompnstionResponse.ActionCompensation actionCompensationInProcess;
    /**
     * One-shot flag: the setter arms it, and showExpiredMessage resets it to false after every
     * call.
     */
    private boolean isShowCompensationExpireMessage;

    private CompensationManager(App app) {
        super(app);
    }

    /**
     * Creates the instance on the first call only; later calls return that same instance and do
     * not use their app argument.
     */
    public static CompensationManager getInstatnce(App app) {
        if (compesationManager == null) {
            compesationManager = new CompensationManager(app);
        }

        return compesationManager;
    }

    @Override
    protected void init() {
        super.init();
    }

    @Override
    public AppManager.ProcessTypeEnum getProcessType() {
        return AppManager.ProcessTypeEnum.CHOOSE_COMPENSATION_PROCCESS;
    }

    //region related item compensations
    private void relatedCompensationItem(AddItemResponse addItemResponse) {
        Order currentOrder = app.getCurrentSessionData().getCurrentOrder();
        String compensationInProcessKey = getCompensationInProcessKey();
        // The null case falls back to the action's product item key, so it relies on
        // actionCompensationInProcess having been set first.
        String relatedItemKey = addItemResponse != null ? addItemResponse.getItemKey() : actionCompensationInProcess.getProductItemKey();
        // Maps compensation key to related item key. With no compensation in process the key is ""
        // and nothing is recorded.
        if (!"".equals(compensationInProcessKey)) {
            currentOrder.getCompensationRelatedItemMap().put(compensationInProcessKey, relatedItemKey);
        }
        // Outside the process the added item is still tagged, with the "" key.
        if (addItemResponse != null) {
            addItemResponse.setCompensationItemKey(compensationInProcessKey);
        }
    }
    //endregion

    //region remove all compensations
    public boolean showRemoveAllCompensationsMessage(final DialogHelper.OnAlertClickListener alertClickListener) {
        boolean isAddedItems = !app.getCurrentSessionData().getCurrentOrder().getCompensationRelatedItemMap().isEmpty();
        if (isAddedItems) {

            AlertsTranslate alertsTranslate = GetGeneralDeclarationResponse.getTranslators(app).getAlertsTranslate();
            String message = alertsTranslate.getCompensationPayDialog();
            OnDialogClickListener onDialogClickListener = new OnDialogClickListener() {
                @Override
                public void onDialogConfirmClicked(BaseDialog dialog) {
                    dialog.dismiss();
                    // Only sends the request; the listener is notified without waiting for the
                    // server's answer.
                    removeAllCompensations();
                    if (alertClickListener != null) {
                        alertClickListener.onAlertClickListener(true);
                    }
                }

                @Override
                public void onDialogCancelClicked(BaseDialog dialog) {
                    dialog.dismiss();
                    if (alertClickListener != null) {
                        alertClickListener.onAlertClickListener(false);
                    }
                }
            };
            DialogButton dialogButton = new DialogButton(alertsTranslate.getCompensationPayCashDialogConfirmButton(), alertsTranslate.getCompensationPayCashDialogCancelButton(), true, onDialogClickListener);
            DialogHelper.showTwoChoiceDialog(app, "", message, dialogButton);
        }

        return isAddedItems;
    }

    /**
     * Sends one remove request for all the compensation keys in the map (the keys, not the related
     * item keys), copied into a new list. The map itself is not cleared here.
     */
    public void removeAllCompensations() {
        OrderManager orderManager = app.getOrderManager();
        Order currentOrder = app.getCurrentSessionData().getCurrentOrder();
        orderManager.sendRemoveItemRequest(new ArrayList<>(currentOrder.getCompensationRelatedItemMap().keySet()), null);
    }

    //endregion

    //region broadcast
    @Override
    protected void onRegisterReceivers(Context context) {
        super.onRegisterReceivers(context);
        // BaseManager registers with the first activity and releases all its receivers with the
        // last, so the receiver stays while any activity lives.
        initBroadcastReceivers();
    }

    @Override
    public void onFragmentCreate(BaseFragment fragment) {
    }

    @Override
    protected void initListeners() {
        // Subscribes so every added item passes through relatedCompensationItem; removeListeners
        // undoes this.
        app.getOrderManager().addOnGetItemListener(onGetItemListener);
    }

    private void initBroadcastReceivers() {
        // Intents with this action may carry a list of keys under
        // "server_request_items_to_remove_key"; itemsToRemoveReceiver removes those items.
        registerBroadcastRecevier(itemsToRemoveReceiver, "server_request_data_action_receiver");
    }

    //endregion

    @Override
    protected void removeListeners() {
        app.getOrderManager().removeOnGetItemListener(onGetItemListener);
    }

    public void attemptToLaunchMyCompensationsFragment() {
        attemptToLaunchMyCompensationsFragment(false);
    }

    /**
     * Logs in first, then fetches compensations. The wrapper built in getUserCompensationsRequest
     * stores the fetched list on the user before this onSuccess runs, so hasCompesations sees
     * fresh data. A non-empty list pushes MyCompensationsFragment with the response as its
     * argument. An empty list shows a no-benefits dialog that returns to the main screen. Login or
     * request failures show nothing here.
     */
    public void attemptToLaunchMyCompensationsFragment(final boolean clearBackStak) {

        app.getLoginManager().attemptLogin(new LoginManager.LoginRequestCallback() {
            @Override
            public void onLoginSuccess(User user) {
                ServerRequest request = app.getCompesationManager().getUserCompensationsRequest(
                        new OnServerRequestDoneListener() {
                            @Override
                            public void onSuccess(String requestName, Object responseObject) {

                                if (hasCompesations()) {
                                    // The back stack is cleared only on request, and before the
                                    // push, so the new fragment is not stacked above old ones.
                                    if (clearBackStak) {
                                        app.getCurrentActivity().clearFragmentsBackstack();
                                    }
                                    GetUserCompnstionsResponse response = (GetUserCompnstionsResponse) responseObject;
                                    MyCompensationsFragment fragment = new MyCompensationsFragment();
                                    Bundle arguments = new Bundle();
                                    // The fragment gets the whole response under
                                    // "compensation_response" rather than reading it from the
                                    // session.
                                    arguments.putSerializable("compensation_response", response);
                                    fragment.setArguments(arguments);
                                    app.getCurrentActivity().pushFragments(fragment, true, true);

                                } else {
                                    AlertsTranslate alertsTranslate = GetGeneralDeclarationResponse.getTranslators(app).getAlertsTranslate();
                                    DialogHelper.showDialog(app, "", alertsTranslate.getMessageNoBenefits(), new DialogButton("אישור", "", true, null), new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            AnalyticsManager.getInstance(app).sendEventToAnalytics("approve_no_bonus", null, null, null);
                                            app.getCurrentActivity().clearFragmentsBackstack();
                                            MainScreenFragment fragment = new MainScreenFragment();
                                            app.getCurrentActivity().pushFragments(fragment, true, true);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFailure(String requestName, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {

                            }
                        }
                );
                app.sendRequest(request);
            }

            @Override
            public void onLoginFailure(String message) {
                LoggingHelper.entering();
            }
        });
    }

    /**
     * Pushes the fragment with no arguments, unlike the login path; the expiry dialog's confirm
     * button uses it.
     */
    private void launchMyCompensationsFragment() {
        MyCompensationsFragment fragment = new MyCompensationsFragment();
        app.getCurrentActivity().pushFragments(fragment, true, true);
    }

    /**
     * Wraps the caller's listener. On failure the error is only forwarded and no process starts.
     * On success the process bookkeeping runs before the caller's onSuccess, so the caller already
     * sees the new cart, action and compensation list.
     */
    private SetCompensationServerRequest getSetCompensationRequest(Compensation compensation, final OnServerRequestDoneListener onServerRequestDoneListener) {
        return new SetCompensationServerRequest(app, compensation.getId(), new OnServerRequestDoneListener() {
            @Override
            public void onFailure(String requestName, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {
                if (onServerRequestDoneListener != null) {
                    onServerRequestDoneListener.onFailure(requestName, errorMessage);
                }
            }

            @Override
            public void onSuccess(String requestName, Object responseObject) {
                // Subscribes before starting the process so later pushes and pops move steps;
                // onFinishProcess unsubscribes.
                app.getCurrentActivity().addOnFragmentStackChangedListeners(onFragmentStackChangedListener);
                app.getAppManager().startProcess(AppManager.ProcessTypeEnum.CHOOSE_COMPENSATION_PROCCESS);
                // Must come after startProcess: getCompensationInProcessKey returns "" unless this
                // process is current, and then no link would be recorded.
                onSetCompensationResponse((SetUserCompnstionResponse) responseObject);

                if (onServerRequestDoneListener != null) {
                    onServerRequestDoneListener.onSuccess(requestName, responseObject);
                }
            }

            private void onSetCompensationResponse(SetUserCompnstionResponse setUserCompnstionResponse) {
                app.getOrderManager().setCart(setUserCompnstionResponse.getCart());
                SessionData currentSessionData = app.getCurrentSessionData();
                // Must precede relatedCompensationItem(null), which reads the action's product and
                // compensation item keys.
                actionCompensationInProcess = setUserCompnstionResponse.getActionCompensation();
                currentSessionData.getUser().setCompensations(setUserCompnstionResponse.getCompensations());
                relatedCompensationItem(null);
            }
        });
    }

    /**
     * With an order type already selected the request goes straight out. Otherwise the user is
     * first asked to choose order type and store, and the request is sent from that selection
     * callback. The caller's listener fires only when a request completes.
     */
    public void attemptCompensation(final Compensation compensation, final OnServerRequestDoneListener onServerRequestDoneListener) {
        if (app.getOrderTypeManager().isOrderSelected()) {
            sendSetCompensationsRequest(compensation, onServerRequestDoneListener);
        } else {
            OrderTypeManager.OnOrderTypeSelectedListener onOrderTypeSelectedListener = new OrderTypeManager.OnOrderTypeSelectedListener() {
                @Override
                public void onOrderTypeSelected(int orderTypeId, int packageTypeId, String storeId) {
                    // The chosen order type, package type and store id are not used; this wrapper
                    // only forwards results to the caller's listener.
                    sendSetCompensationsRequest(compensation, new OnServerRequestDoneListener() {
                        @Override
                        public void onSuccess(String requestName, Object responseObject) {
                            if (onServerRequestDoneListener != null) {
                                onServerRequestDoneListener.onSuccess(requestName, responseObject);
                            }
                        }

                        @Override
                        public void onFailure(String requestName, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {
                            if (onServerRequestDoneListener != null) {
                                onServerRequestDoneListener.onFailure(requestName, errorMessage);
                            }

                        }
                    });
                }
            };

            app.getOrderTypeManager().chooseOrderTypeAndStore(onOrderTypeSelectedListener);
        }
    }

    public void sendSetCompensationsRequest(Compensation compensation, OnServerRequestDoneListener onServerRequestDoneListener) {
        SetCompensationServerRequest setCompensationRequest = getSetCompensationRequest(compensation, onServerRequestDoneListener);

        app.sendRequest(setCompensationRequest);
    }

    /**
     * Builds the request without sending it; sendGetUserCompensationsRequest and
     * attemptToLaunchMyCompensationsFragment send it. On success the user's compensation list is
     * replaced before the caller's listener runs.
     */
    public ServerRequest getUserCompensationsRequest(final OnServerRequestDoneListener onServerRequestDoneListener) {
        ServerRequest request = new GetUserCompenstionsServerRequest(app, new OnServerRequestDoneListener() {
            @Override
            public void onFailure(String requestName, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {
                if (onServerRequestDoneListener != null) {
                    onServerRequestDoneListener.onFailure(requestName, errorMessage);
                }
            }

            @Override
            public void onSuccess(String requestName, Object responseObject) {
                GetUserCompnstionsResponse response = (GetUserCompnstionsResponse) responseObject;
                app.getCurrentSessionData().getUser().setCompensations(response.getCompensations());
                if (onServerRequestDoneListener != null) {
                    onServerRequestDoneListener.onSuccess(requestName, responseObject);
                }
            }
        });

        return request;
    }

    public void sendGetUserCompensationsRequest(final OnServerRequestDoneListener onServerRequestDoneListener) {
        app.sendRequest(getUserCompensationsRequest(onServerRequestDoneListener));
    }

    public boolean hasCompesations() {
        // Logged out gives false without reading the session user.
        return app.isUserLoggedIn() ? !getCompensations().isEmpty() : false;
    }

    public List<Compensation> getCompensations() {
        // Logged out gives a new empty list, so callers can iterate without a null check.
        return app.isUserLoggedIn() ? app.getCurrentSessionData().getUser().getCompensations() : new ArrayList<Compensation>();
    }

    @Override
    public boolean showStopProcessDialog(final DialogHelper.OnAlertClickListener alertClickListener) {

        AlertsTranslate alertsTranslate = GetGeneralDeclarationResponse.getTranslators(app).getAlertsTranslate();
        String dialogMessage = alertsTranslate.getCompensationDialogOnExitMessage();

        DialogInterface.OnClickListener onPositivClickListener = new DialogInterface.OnClickListener() {
            private static final int CONFIRM_BUTTON = -1;

            @Override
            public void onClick(final DialogInterface dialog, final int which) {

            }
        };

        OnDialogClickListener onDialogClickListener = new OnDialogClickListener() {
            @Override
            public void onDialogConfirmClicked(BaseDialog dialog) {
                dialog.dismiss();
                if (alertClickListener != null) {
                    alertClickListener.onAlertClickListener(true);
                }
            }

            @Override
            public void onDialogCancelClicked(BaseDialog dialog) {
                dialog.dismiss();
                if (alertClickListener != null) {
                    alertClickListener.onAlertClickListener(false);
                }
            }
        };

        DialogButton dialogButton = new DialogButton(alertsTranslate.getCompensationDialogOnExitConfirmButton(), alertsTranslate.getCompensationDialogOnExitCancelButton(), true, onDialogClickListener);
        DialogHelper.showTwoChoiceDialog(app, "", dialogMessage, dialogButton);

        return true;
    }

    //region removed compensations
    private void removeCompnseationItems(String compensationKey) {
        app.getOrderManager().sendRemoveItemRequest(compensationKey, null);
    }

    @Override
    public void onFinishProcess() {
        actionCompensationInProcess = null;
        app.getCurrentActivity().removeOnFragmentStackChangedListeners(onFragmentStackChangedListener);
    }

    @Override
    protected void onCancelProcess() {
        // Removes the items added for the compensation in process, by its compensation item key.
        removeCompnseationItems(actionCompensationInProcess.getCompensationItemKey());
    }
    //endregion

    @Override
    public int getLastStep() {
        return actionCompensationInProcess.getType() == 1 ? LAST_STEP_FOR_ONE_ITEMS : LAST_STEP_FOR_MULTI_ITEMS;
    }

    @Override
    public int getStartStep() {
        return FIRST_STEP;
    }

    @Override
    public void showFinishProcessMessage() {
        // Shows the alert text that came with the set-compensation response; nothing is shown once
        // the action is cleared.
        if (actionCompensationInProcess != null) {
            DialogHelper.showDialog(app, "", actionCompensationInProcess.getAlert());
        }
    }

    //region getters and setters
    public String getCompensationInProcessKey() {
        // Returns "" unless this process is active and an action is set; relatedCompensationItem
        // records no link under the "" key.
        return app.getAppManager().getProccessType() == AppManager.ProcessTypeEnum.CHOOSE_COMPENSATION_PROCCESS
                && actionCompensationInProcess != null ? actionCompensationInProcess.getCompensationItemKey() : "";
    }
    //endregion

    public void showExpiredMessage() {
        if (isShowCompensationExpireMessage) {
            AlertsTranslate alertsTranslate = GetGeneralDeclarationResponse.getTranslators(app).getAlertsTranslate();

            String message = alertsTranslate.getCompensationAboutToExpireDialog();
            OnDialogClickListener onDialogClickListener = new OnDialogClickListener() {
                @Override
                public void onDialogConfirmClicked(BaseDialog dialog) {
                    dialog.dismiss();
                    launchMyCompensationsFragment();
                }

                @Override
                public void onDialogCancelClicked(BaseDialog dialog) {
                    dialog.dismiss();
                }
            };
            DialogButton dialogButton = new DialogButton(alertsTranslate.getCompensationAboutToExpireDialogConfirmButton(), alertsTranslate.getCompensationAboutToExpireDialogCancelButton(), true, onDialogClickListener);
            DialogHelper.showTwoChoiceDialog(app, "", message, dialogButton);
        }
        setShowCompensationExpireMessage(false);
    }

    //region listeners

    BaseFragmentActivity.OnFragmentStackChangedListener onFragmentStackChangedListener = new BaseFragmentActivity.OnFragmentStackChangedListener() {

        @Override
        public void onFragmentPushed(BaseFragment baseFragment) {
            AppManager appManager = app.getAppManager();
            if (appManager.getProccessType() == AppManager.ProcessTypeEnum.CHOOSE_COMPENSATION_PROCCESS) {
                appManager.nextStepProcess();
            }
        }

        @Override
        public void onFragmentPoped(BaseFragment baseFragment) {
            AppManager appManager = app.getAppManager();
            if (appManager.getProccessType() == AppManager.ProcessTypeEnum.CHOOSE_COMPENSATION_PROCCESS) {
                appManager.backStepProcess();
            }
        }
    };

    /**
     * Links each added item to the compensation in process; failed additions are ignored.
     */
    OrderManager.OnGetItemListener onGetItemListener = new OrderManager.OnGetItemListener() {
        @Override
        public void onGetItem(AddItemResponse addItemResponse) {
            relatedCompensationItem(addItemResponse);
        }

        @Override
        public void onFailure(String requestName, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {

        }
    };

    //endregion

    //region broadcast recievers
    private BroadcastReceiver itemsToRemoveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            List<String> responseData = (List<String>) intent.getSerializableExtra("server_request_items_to_remove_key");
            if (responseData != null && !responseData.isEmpty()) {
                app.getOrderManager().sendRemoveItemRequest(responseData, null);
            }
        }
    };


    public boolean isShowCompensationExpireMessage() {
        return isShowCompensationExpireMessage;
    }

    /**
     * Arms or disarms the next showExpiredMessage call.
     */
    public void setShowCompensationExpireMessage(boolean showCompensationExpireMessage) {
        isShowCompensationExpireMessage = showCompensationExpireMessage;
    }
    //endregion

    @Override
    public int getSortOrder() {
        return SORT_ORDER;
    }
}
