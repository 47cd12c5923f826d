/*
 * Drives adding a coupon by QR scan or by typed code, then sends it to the server and acts on the
 * reply. showAddCuponDialog offers the two ways in, and either path goes through the
 * OrderTypeManager order-type choice before sendCuponRequest posts the coupon at the head of
 * addCouponDataList. A type 1 reply shows the server message, drops that entry and sends the next
 * queued coupon; once the queue is empty it stores the cart and opens MyTrayFragment. Any other
 * reply is an upsale, which walks the store menu one coupon page at a time. The scanner result
 * comes back through onActivityResult with request code 131, and the camera permission result
 * through onRequestPermissionsResult with code 10005.
 */
package il.co.calrivia.mcdonalds.managers;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.app.ActivityCompat;

import il.co.calrivia.mcdonalds.activities.MainActivity;
import il.co.calrivia.mcdonalds.activities.QrScannerActivity;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.base.BaseDialog;
import il.co.calrivia.mcdonalds.data.AddCouponData;
import il.co.calrivia.mcdonalds.data.Cart;
import il.co.calrivia.mcdonalds.data.StoreMenu;
import il.co.calrivia.mcdonalds.data.Upsale;
import il.co.calrivia.mcdonalds.data.User;
import il.co.calrivia.mcdonalds.dialogs.ChooseItemTypeDialog;
import il.co.calrivia.mcdonalds.dialogs.CuponDialog;
import il.co.calrivia.mcdonalds.dialogs.UpsalesDialog;
import il.co.calrivia.mcdonalds.fragments.MyTrayFragment;
import il.co.calrivia.mcdonalds.interfaces.DialogSelectableType;
import il.co.calrivia.mcdonalds.interfaces.OnDialogClickListener;
import il.co.calrivia.mcdonalds.server_requests.AddCuponServerRequest;
import il.co.calrivia.mcdonalds.server_requests.GetGeneralServerRequest;
import il.co.calrivia.mcdonalds.server_responses.AddCuponResponse;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.ListUpsalesResponse;
import il.co.calrivia.mcdonalds.utils.android.CollectionUtils;
import il.co.calrivia.mcdonalds.utils.android.DialogButton;
import il.co.calrivia.mcdonalds.utils.android.DialogHelper;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import li.co.inmanage.mcdonalds.translate.PopupTranslate;

/**
 * Process-wide singleton; its coupon queue and current listeners are shared by every caller of
 * getInstance.
 */
public class CouponManager extends BaseManager {

    /**
     * State codes passed to OnAddCuponListener.onCouponStateChanged; the methods here emit
     * BEFORE_SHOW_CUPON_DIALOG_STATE, SHOW_SCANNER_CODE_SCREEN_STATE,
     * BEFORE_ADD_CUPON_TO_SERVER_STATE and SUCCESS_ADD_CUPON_TO_SERVER_STATE.
     */
    public static final int ORDER_TYPE_SELECTED_STATE = 0;
    public static final int BEFORE_SHOW_CUPON_DIALOG_STATE = 1;
    public static final int BEFORE_ADD_CUPON_TO_SERVER_STATE = 2;
    public static final int SHOW_SCANNER_CODE_SCREEN_STATE = 3;
    public static final int DIALOG_HIDDEN_STATE = 4;
    public static final int SUCCESS_ADD_CUPON_TO_SERVER_STATE = 5;
    public static final int FAILURE_ADD_CUPON_TO_SERVER_STATE = 6;
    /**
     * Keys of the Bundle built by createCuponBundle and handed to OnAddCuponListener with each
     * state change.
     */
    public static final String CUPON_TYPE_KEY = "cupon_type_key";
    public static final String CUPON_ID_KEY = "cupon_id_key";
    public static final String IS_CUPON_SCANNER_KEY = "is_cupon_scanner_key";
    public static final String ORDER_TYPE_PICKUP_CHANNEL_KEY = "order_type_pickup_channel_key";
    public static final String ORDER_TYPE_STORE_ID_KEY = "order_type_store_id_key";
    public static final String ORDER_TYPE_PACKING_TYPE_KEY = "order_type_packing_type_key";
    public static final String ADD_CUPON_RESPONSE_KEY = "add_cupon_response_key";
    /**
     * Value returned by getSortOrder to BaseManager.
     */
    private static final int SORT_ORDER = 4;

    /**
     * Lazily created on the first getInstance call and reused afterwards.
     */
    private static CouponManager couponManager;
    /**
     * Receives state changes; each showAddCuponDialog or attemptToAddCopunsDialog call replaces
     * it, so only the latest caller hears later states.
     */
    private OnAddCuponListener onAddCuponListener;
    /**
     * Upsale callback of the most recent sendCuponRequest; callToGoToStoreMenuListener hands the
     * upsale response to it.
     */
    private UpsalesDialog.OnUpsalesAdded onUpsalesDisplayDone;
    private List<OnAddCouponListener> onAddCouponListeners;
    private List<OnCuponAddedListener> onCuponAddedListeners;

    /**
     * FIFO of coupons waiting to be sent; sendCuponRequest always works on element 0, and each
     * server reply removes one entry from the head.
     */
    private List<AddCouponData> addCouponDataList = new ArrayList<>();
    /**
     * Coupon type kept across the camera permission request, so onRequestPermissionsResult can
     * open the scanner for it.
     */
    private String couponType;
    private Queue<String> toastStack;
    /**
     * Set by showAddCuponDialog and later read by sendCuponRequest, CuponDialog and the scanner
     * intent to mark the summary-deal mode.
     */
    private boolean isShowSummeryDealCupon = false;
    /**
     * Kept as a field so the anonymous item-selected callback can dismiss the dialog it belongs
     * to.
     */
    private ChooseItemTypeDialog chooseItemTypeDialog;

    private CouponManager(App app) {
        super(app);
    }

    /**
     * The app argument is only used on the first call; later calls return the existing instance
     * and ignore it. There is no locking, so the first call is expected on one thread.
     */
    public static CouponManager getInstance(App app) {
        if (couponManager == null) {
            couponManager = new CouponManager(app);
        }
        return couponManager;
    }

    @Override
    protected void init() {
        super.init();
        onCuponAddedListeners = new ArrayList<>();
        onAddCouponListeners = new ArrayList<>();
        toastStack = new LinkedList<>();
    }

    public void addAddCouponListener(OnAddCouponListener listener) {
        onAddCouponListeners.add(listener);
    }

    public void removeAddCouponListener(OnAddCouponListener listener) {
        onAddCouponListeners.remove(listener);
    }

    public void addOnCuponAddedListener(OnCuponAddedListener onCuponAddedListener) {
        onCuponAddedListeners.add(onCuponAddedListener);
    }

    public void removeCuponAddedListener(OnCuponAddedListener cuponAddedListener) {
        onCuponAddedListeners.remove(cuponAddedListener);
    }

    /**
     * Null-safe relay, so callers may pass a missing listener without checking.
     */
    private void callToCuponListener(OnAddCuponListener listener, int state, Bundle cuponBundle) {
        if (listener != null) {
            listener.onCouponStateChanged(state, cuponBundle);
        }
    }

    /**
     * Saves the listener and starts the order-type and store choice; the coupon to send is read
     * from the queue head inside the order-type callback, not from these arguments.
     */
    public void attemptToAddCopunsDialog(final String cuponType, final String cuponId
            , final OnAddCuponListener listener, final OrderTypeManager.OnOrderTypeSelectedListener onOrderTypeSelectedListener) {
        onAddCuponListener = listener;
        app.getOrderTypeManager().chooseOrderTypeAndStore( onOrderTypeSelectedListener);
    }

    public void showAddCuponDialog(String cuponType, String cuponId, OnAddCuponListener onAddCuponListener) {
        showAddCuponDialog(false, cuponType, cuponId, onAddCuponListener);
    }

    /**
     * Public entry that always passes true for showScannerCodeInDefault.
     */
    public void showAddCuponDialog(boolean isActiveSummeryDealAdvance, String cuponType,
                                   String cuponId, OnAddCuponListener onAddCuponListener) {
        showAddCuponDialog(isActiveSummeryDealAdvance, true, cuponType, cuponId, onAddCuponListener);

    }

    /**
     * Records the summary-deal flag and listener, reports the pre-dialog state, then builds the
     * scan-or-type chooser from the coupon options in the general declaration response.
     */
    private void showAddCuponDialog(boolean isShowSummery, boolean showScannerCodeInDefault, final String cuponType, String cuponId, OnAddCuponListener onAddCuponListener) {
        isShowSummeryDealCupon = isShowSummery;
        this.onAddCuponListener = onAddCuponListener;
        // An empty scanner flag marks the state before either input method has been chosen;
        // launchScannerCodeActivity later uses "1" and manual entry uses "0".
        callToCuponListener(onAddCuponListener, BEFORE_SHOW_CUPON_DIALOG_STATE, createCuponBundle(cuponType, cuponId, ""));
        // The chooser is built only on MainActivity, which also supplies the popup translations;
        // on any other activity nothing is shown after the state callback.
        if (app.getCurrentActivity() instanceof MainActivity) {
            ArrayList<DialogSelectableType> arrayList = app.getCurrentSessionData().getGeneralDeclarationResponse().getCouponOptions();

            MainActivity mainActivity = (MainActivity) app.getCurrentActivity();
            PopupTranslate popupTranslate = mainActivity.getTranslators().getPopupTranslate();
            // Passes a copy of the options list to the dialog instead of the session's own list.
            chooseItemTypeDialog = new ChooseItemTypeDialog(mainActivity, new ArrayList<>(arrayList), new ChooseItemTypeDialog.OnDialogItemSelectedListener() {
                @Override
                public void onItemSelected(DialogSelectableType type) {
                    // Dismisses the chooser first, so the scanner or the manual dialog opens
                    // without it behind.
                    chooseItemTypeDialog.dismiss();
                    // "1" opens the QR scanner, "2" opens manual code entry
                    switch (type.getId()) {
                        case "1":
                            launchQrScannerActivity(cuponType);
                            break;

                        case "2":
                            showManualInputCouponDialog(cuponType);
                            break;

                    }
                }
            });

            chooseItemTypeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {

                }
            });
            chooseItemTypeDialog.setTitle(popupTranslate.getCouponOptionsTitle());
            // The info subtitle is made visible and filled only when the general declaration asks
            // for it.
            if (app.getCurrentSessionData().getGeneralDeclarationResponse().shouldShowCouponInfoTab()) {
                chooseItemTypeDialog.setSubTitleVisible();
                chooseItemTypeDialog.setSubTitle(popupTranslate.getCouponOptionsInfoTab());
            }

            chooseItemTypeDialog.show();
        }
    }

    /**
     * Opens the scanner at once when the camera permission is held; otherwise requests it with
     * code 10005, after an explanation dialog if Android says a rationale should be shown. The
     * scanner then opens from onRequestPermissionsResult.
     */
    private void launchQrScannerActivity(String couponType) {
        if (ActivityCompat.checkSelfPermission(app, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            launchScannerCodeActivity(couponType);
        else {
            // If the user cancels the explanation, no permission request is made and no scanner
            // opens.
            if (ActivityCompat.shouldShowRequestPermissionRationale(app.getCurrentActivity(), Manifest.permission.CAMERA)) {
                showCameraPermissionExplanation(new OnDialogClickListener() {
                    @Override
                    public void onDialogConfirmClicked(BaseDialog baseDialog) {
                        // Saved before the request because the permission result arrives through a
                        // separate callback that does not carry the type.
                        CouponManager.this.couponType = couponType;
                        ActivityCompat.requestPermissions(app.getCurrentActivity(),
                                new String[]{Manifest.permission.CAMERA}, 10005);
                    }

                    @Override
                    public void onDialogCancelClicked(BaseDialog baseDialog) {

                    }
                });
            } else {
                this.couponType = couponType;
                ActivityCompat.requestPermissions(app.getCurrentActivity(),
                        new String[]{Manifest.permission.CAMERA}, 10005);
            }
        }
    }

    /**
     * Shows the typed-code dialog; each confirmed code is queued with qr "0" and then enters the
     * same order-type flow as a scanned code.
     */
    private void showManualInputCouponDialog(String couponType) {
        CuponDialog.OnAddedCuponListener couponListener = new CuponDialog.OnAddedCuponListener() {
            @Override
            public void onCouponAdded(CuponDialog dialog, String particle) {
                // Queued before handleCouponInput so its order-type callback finds this entry at
                // element 0.
                app.getCuponManager().addAddCouponData(new AddCouponData(couponType, particle, "0"));
                handleCouponInput(couponType, particle);
            }

            @Override
            public void onDialogHidden(CuponDialog dialog, String particle, boolean isCancelled) {

            }
        };
        CuponDialog cuponDialog = new CuponDialog(app, "", isShowSummeryDealCupon, couponListener);
        cuponDialog.show();
    }

    /**
     * Two-choice dialog with translated texts; only the confirm press reaches the caller's
     * listener, and cancel does nothing.
     */
    private void showCameraPermissionExplanation(final OnDialogClickListener onDialogClickListener) {
        String message = getTranslators().getMyTrayTranslate().getCameraPermissionExplanation();
        String positiveBtnTitle = getTranslators().getMyTrayTranslate().getCameraPermissionPositiveBtn();
        String negativeBtnTitle = getTranslators().getMyTrayTranslate().getCameraPermissionNegativeBtn();

        DialogButton positiveButton = new DialogButton(positiveBtnTitle, negativeBtnTitle, true, new OnDialogClickListener() {
            @Override
            public void onDialogConfirmClicked(BaseDialog baseDialog) {
                if (onDialogClickListener != null)
                    onDialogClickListener.onDialogConfirmClicked(baseDialog);
            }

            @Override
            public void onDialogCancelClicked(BaseDialog baseDialog) {

            }
        });

        // The title is empty; the message and both button labels come from the my-tray
        // translations.
        DialogHelper.showTwoChoiceDialog(app, "", message, positiveButton);
    }

    /**
     * Reports the scanner state with flag "1", then starts QrScannerActivity for result, passing
     * the coupon type and summary-deal flag as extras.
     */
    public void launchScannerCodeActivity(String cuponType) {
        Bundle bundle = createCuponBundle(cuponType, "", "1");
        callToCuponListener(onAddCuponListener, SHOW_SCANNER_CODE_SCREEN_STATE, bundle);
        Intent intent = new Intent(app, QrScannerActivity.class);
        intent.putExtra("cuponType", cuponType);
        intent.putExtra("is_summery_deal_active_key", isShowSummeryDealCupon);
        // Request code 131 must match the check in onActivityResult, or the scan result is
        // ignored.
        app.getCurrentActivity().startActivityForResult(intent, 131);
    }

    public void addAddCouponData(AddCouponData addCouponData) {
        addCouponDataList.add(addCouponData);
    }

    /**
     * Sends one coupon to the server and routes the reply. Synchronized on the singleton, which
     * also covers the nested call made from onCuponAddedListener on the same thread.
     */
    public synchronized void sendCuponRequest(final String cuponType, final String cuponId, final String qr
            , UpsalesDialog.OnUpsalesAdded onUpsalesAdded) {
        onUpsalesDisplayDone = onUpsalesAdded;
        // Splits the coupon id into request parameters using CollectionUtils.qrCode2ParamsList.
        List<String> cuponParticlesList = CollectionUtils.qrCode2ParamsList(cuponId);
        // Summary-deal mode adds two marker parameters: "c=123" for any coupon and "d=1" only for
        // typed codes (qr "0"). For example, a typed code in that mode gets the parsed parameters
        // followed by "c=123" and then "d=1".
        if (isShowSummeryDealCupon) {
            cuponParticlesList.add("c=123");
        }

        if (isShowSummeryDealCupon && qr.equals("0")) {
            cuponParticlesList.add("d=1");
        }
        Bundle bundle = createCuponBundle(cuponType, cuponId, qr);
        callToCuponListener(onAddCuponListener, BEFORE_ADD_CUPON_TO_SERVER_STATE, bundle);

        AddCuponServerRequest request = new AddCuponServerRequest(app, cuponType, cuponId, cuponParticlesList, qr, new OnServerRequestDoneListener() {
            @Override
            public void onFailure(String request, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {
                // A failed request drops its queue entry without sending the rest, then shows the
                // tray.
                if (addCouponDataList != null && !addCouponDataList.isEmpty())
                    addCouponDataList.remove(0);
                // Casts to MainActivity whenever the tray is not showing, so this path expects
                // MainActivity to be the current activity.
                if (!(app.getCurrentActivity().getFragmentShowing() instanceof MyTrayFragment)) {
                    MainActivity activity = (MainActivity) app.getCurrentActivity();
                    activity.launchMyTrayFragment();
                }
            }

            @Override
            public void onSuccess(String request, Object o) {
                // Type 1 is a plain addition handled by onCuponAddedListener; any other type
                // carries an upsale list.
                AddCuponResponse r = (AddCuponResponse) o;
                if (r.getType() == 1) {
                    onCuponAddedListener.onCuponAdded(r);
                } else {
                    ListUpsalesResponse listUpsalesResponse = r.getListUpsalesResponse();
                    // Only the first coupon page is read here, so an upsale reply needs at least
                    // one page.
                    String[] params = listUpsalesResponse.getCouponPages().get(0).getListParams();
                    // When the first page names a server method, that method is called with the
                    // page's parameters before the store menu; otherwise the store menu step runs
                    // directly.
                    if (listUpsalesResponse.getCouponPages().get(0).getMethod() != null && !listUpsalesResponse.getCouponPages().get(0).getMethod().isEmpty()) {
                        GetGeneralServerRequest generalServerRequest = new GetGeneralServerRequest(app,
                                listUpsalesResponse.getCouponPages().get(0).getMethod(), params,
                                getGeneralServerRequestListener(listUpsalesResponse));
                        app.sendRequest(generalServerRequest);
                    } else {
                        attemptStoreMenuAndAddUpsale(listUpsalesResponse);
                    }
                }
                // On type 1 the head was already removed inside onCuponAddedListener, so this
                // removal runs only for other types; one entry leaves the queue per response.
                if (r.getType() != 1 && addCouponDataList != null && !addCouponDataList.isEmpty())
                    addCouponDataList.remove(0);
            }
        });
        app.sendRequest(request);
    }

    /**
     * The store menu step runs only after the extra request succeeds; a failure ends the upsale
     * flow with nothing shown.
     */
    private OnServerRequestDoneListener getGeneralServerRequestListener(final ListUpsalesResponse listUpsalesResponse) {
        return new OnServerRequestDoneListener() {
            @Override
            public void onSuccess(String request, Object o) {
                attemptStoreMenuAndAddUpsale(listUpsalesResponse);
            }

            @Override
            public void onFailure(String request, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {

            }
        };
    }

    /**
     * Makes sure the store menu is loaded and then passes the upsale response to the current
     * upsale callback; a failure to load the menu stops here.
     */
    private void attemptStoreMenuAndAddUpsale(final ListUpsalesResponse listUpsalesResponse) {
        app.getStoreMenuManager().attemptStoreMenu(new StoreMenuManager.OnStoreMenuListener() {
            @Override
            public void onStoreMenu(StoreMenu storeMenu) {
                callToGoToStoreMenuListener(listUpsalesResponse);
            }

            @Override
            public void onFailure(String request, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {

            }
        });
    }

    /**
     * Handles a type 1 reply: after 500 ms shows the server message if there is one, drops the
     * handled entry, then sends the next queued coupon or, with the queue empty, applies the cart
     * and opens the tray.
     */
    private OnCuponAddedListener onCuponAddedListener = new OnCuponAddedListener() {
        @Override
        public void onCuponAdded(final AddCuponResponse r) {
            // The delayed post uses the current activity at run time, not at the time of the
            // reply.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (r.getMessage() != null && !r.getMessage().isEmpty()) {
                        DialogHelper.showHoloLightAlertDialog(app.getCurrentActivity(), r.getMessage());
                    }

                }
            }, 500);
            // Each handled response removes exactly one queued entry from the head, matching the
            // entry that was sent; sendCuponRequest's onSuccess skips its own removal after
            // calling this listener, so a type 1 response drops one entry.
            if (addCouponDataList != null && !addCouponDataList.isEmpty())
                addCouponDataList.remove(0);
            // Sends the next coupon in the chain; its reply comes back here again, so the queue
            // drains one request at a time.
            if (!addCouponDataList.isEmpty()) {
                AddCouponData addCouponData = addCouponDataList.get(0);
                // These no-op callbacks replace onUpsalesDisplayDone, so an upsale reply to a
                // chained coupon loads the store menu but leads to no store-menu screen.
                sendCuponRequest(addCouponData.getCouponType(), addCouponData.getId(), addCouponData.getQr(), new UpsalesDialog.OnUpsalesAdded() {
                    @Override
                    public void onUpsalesAdded(Upsale upsale, Cart cart, boolean isChange, boolean isUpsalsDisplayDone) {

                    }

                    @Override
                    public void goToStoreMenu(ListUpsalesResponse listUpsalesResponse) {

                    }
                });
            } else {
                // The cart is set only after the last queued coupon, from that last reply.
                if (r != null && r.getCart() != null)
                    app.getOrderManager().setCart(r.getCart());
                if (!(app.getCurrentActivity().getFragmentShowing() instanceof MyTrayFragment)) {
                    MainActivity activity = (MainActivity) app.getCurrentActivity();
                    activity.launchMyTrayFragment();
                }
            }
        }
    };

    /**
     * Passes the reply to every listener registered through addOnCuponAddedListener; the listener
     * argument is not read.
     */
    private void onCuponAddedResponse(AddCuponResponse r, OnAddCuponListener listener) {
        for (OnCuponAddedListener onCuponAddedListener : onCuponAddedListeners) {
            onCuponAddedListener.onCuponAdded(r);
        }
    }

    /**
     * Does nothing when no upsale callback has been set.
     */
    private void callToGoToStoreMenuListener(ListUpsalesResponse listUpsalesResponse) {
        if (onUpsalesDisplayDone != null)
            onUpsalesDisplayDone.goToStoreMenu(listUpsalesResponse);
    }

    /**
     * Builds the state-change Bundle; isCuponScanner holds "1" for scanner, "0" for typed codes or
     * "" before a choice.
     */
    private Bundle createCuponBundle(final String cuponType, String cuponId, String isCuponScanner) {
        Bundle bundle = new Bundle();
        bundle.putString(CUPON_TYPE_KEY, cuponType);
        bundle.putString(CUPON_ID_KEY, cuponId);
        bundle.putString(IS_CUPON_SCANNER_KEY, isCuponScanner);
        return bundle;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK result for request code 131 reaches onScannerResult; a cancelled
        // scanner with another result code is dropped here.
        if (requestCode == 131 && resultCode == Activity.RESULT_OK) {
            onScannerResult(data);

        }
    }

    /**
     * Branches on the result action: a scanned code starts the order-type flow, a cancel may
     * trigger login, and an upsale reply opens its store-menu pages. The intent must carry an
     * action, since action.equals is called on it.
     */
    private void onScannerResult(Intent data) {
        String action = data.getAction();
        final String cuponId = data.getStringExtra("scanned_result");
        final String cuponType = data.getStringExtra("cuponType");

        // The scanned id is not queued here; the callback sends whatever is already at element 0
        // of addCouponDataList.
        if (action.equals("scanned_qr_code_action")) {
            attemptToAddCopunsDialog(cuponType, cuponId, new OnAddCuponListener() {
                        @Override
                        public void onCouponStateChanged(int state, Bundle bundle) {

                        }
                    }
                    , new OrderTypeManager.OnOrderTypeSelectedListener() {
                        @Override
                        public void onOrderTypeSelected(int channel, int orderPackingType, String storeId) {
                            // Requires a queued coupon, since get(0) on an empty list throws
                            // IndexOutOfBoundsException.
                            AddCouponData addCouponData = addCouponDataList.get(0);
                            sendCuponRequest(addCouponData.getCouponType(), addCouponData.getId(), addCouponData.getQr(), new UpsalesDialog.OnUpsalesAdded() {
                                @Override
                                public void onUpsalesAdded(Upsale upsale, Cart cart, boolean isChange, boolean isDismiss) {

                                }

                                @Override
                                public void goToStoreMenu(ListUpsalesResponse listUpsalesResponse) {
                                    // Handler that moves to the next coupon page: it removes the
                                    // page just shown and launches the following one, still
                                    // passing itself while two or more pages remain.
                                    OnUpsaleHandleListener onUpsaleHandleListener = new OnUpsaleHandleListener() {
                                        @Override
                                        public void onUpsaleHadled() {
                                            if (!listUpsalesResponse.getCouponPages().isEmpty()) {
                                                listUpsalesResponse.getCouponPages().remove(0);
                                                launchStoreMenuFragment(listUpsalesResponse, listUpsalesResponse.getCouponPages().size() < 2 ? null : this);
                                            }
                                        }
                                    };
                                    // The follow-up handler is passed only when two or more pages
                                    // remain. With pages A, B and C: A opens with the handler,
                                    // then B with it (two left), then C with null, so nothing runs
                                    // after the last page.
                                    launchStoreMenuFragment(listUpsalesResponse, listUpsalesResponse.getCouponPages().size() < 2 ? null : onUpsaleHandleListener);
                                }
                            });

                        }
                    });
        } else if (action.equals("scanned_cancel_action")) {
            // A cancel action only leads somewhere when the scanner asked for registration first.
            onActivityResultRegister(data, cuponId, cuponType);

        } else if (action.equals("added_coupon_upsale")) {
            // The scanner can return an upsale response under the same extra key; anything else is
            // ignored.
            if (data.getSerializableExtra("scanned_result") != null
                    && data.getSerializableExtra("scanned_result") instanceof ListUpsalesResponse) {
                final ListUpsalesResponse listUpsalesResponse = (ListUpsalesResponse) data.getSerializableExtra("scanned_result");
                OnUpsaleHandleListener onUpsaleHandleListener = new OnUpsaleHandleListener() {
                    @Override
                    public void onUpsaleHadled() {
                        if (listUpsalesResponse != null && listUpsalesResponse.getCouponPages() != null && !listUpsalesResponse.getCouponPages().isEmpty()) {
                            listUpsalesResponse.getCouponPages().remove(0);
                            launchStoreMenuFragment(listUpsalesResponse, listUpsalesResponse.getCouponPages().size() < 2 ? null : this);
                        }
                    }
                };
                launchStoreMenuFragment(listUpsalesResponse, listUpsalesResponse.getCouponPages().size() < 2 ? null : onUpsaleHandleListener);
            }
        }
    }

    /**
     * Same flow as a scanned code: choose order type and store, then send the queue head, whose
     * entry showManualInputCouponDialog added just before.
     */
    private void handleCouponInput(String couponType, String cuponId) {
        attemptToAddCopunsDialog(couponType, cuponId, new OnAddCuponListener() {
                    @Override
                    public void onCouponStateChanged(int state, Bundle bundle) {

                    }
                }
                , new OrderTypeManager.OnOrderTypeSelectedListener() {
                    @Override
                    public void onOrderTypeSelected(int channel, int orderPackingType, String storeId) {
                        AddCouponData addCouponData = addCouponDataList.get(0);
                        sendCuponRequest(addCouponData.getCouponType(), addCouponData.getId(), addCouponData.getQr(), new UpsalesDialog.OnUpsalesAdded() {
                            @Override
                            public void onUpsalesAdded(Upsale upsale, Cart cart, boolean isChange, boolean isDismiss) {

                            }

                            @Override
                            public void goToStoreMenu(ListUpsalesResponse listUpsalesResponse) {
                                OnUpsaleHandleListener onUpsaleHandleListener = new OnUpsaleHandleListener() {
                                    @Override
                                    public void onUpsaleHadled() {
                                        if (!listUpsalesResponse.getCouponPages().isEmpty()) {
                                            listUpsalesResponse.getCouponPages().remove(0);
                                            launchStoreMenuFragment(listUpsalesResponse, listUpsalesResponse.getCouponPages().size() < 2 ? null : this);
                                        }
                                    }
                                };
                                launchStoreMenuFragment(listUpsalesResponse, listUpsalesResponse.getCouponPages().size() < 2 ? null : onUpsaleHandleListener);
                            }
                        });

                    }
                }
        );
    }

    /**
     * Called when the store-menu step for the current coupon page is finished, to advance to the
     * next page.
     */
    public interface OnUpsaleHandleListener {
        void onUpsaleHadled();
    }

    /**
     * Opens the store menu for the first coupon page, or adds its item, with the "item not found
     * in store" alert text. The listener, when present, is called back once that page is handled.
     */
    private void launchStoreMenuFragment(ListUpsalesResponse listUpsalesResponse, OnUpsaleHandleListener onUpsaleHandleListener) {
        String messageItemNotFoundedInStore = getTranslators().getAlertsTranslate().getMessageItemNotFoundedInStore();
        // Uses the key of the first entry returned by the coupon page map's iterator, so the map
        // must not be empty.
        app.getStoreMenuManager().attemptLaunchStoreMenuFragmentOrAddItem(listUpsalesResponse.getCouponPages().get(0).getGroupStr()
                , listUpsalesResponse.getMenuTitle()
                , messageItemNotFoundedInStore
                , listUpsalesResponse.getCouponPageHashMap().entrySet().iterator().next().getKey()
                , onUpsaleHandleListener);
    }

    /**
     * Builds the success-state Bundle with flag "1" and attaches the AddCuponResponse taken from
     * the result extra.
     */
    private void onActivityResultSuccess(Intent data, String cuponId, String couponType) {
        Bundle bundle = createCuponBundle(couponType, cuponId, "1");
        AddCuponResponse r = (AddCuponResponse) data.getSerializableExtra("scanned_result");

        bundle.putSerializable(ADD_CUPON_RESPONSE_KEY, r);
        callToCuponListener(onAddCuponListener, SUCCESS_ADD_CUPON_TO_SERVER_STATE, bundle);
    }

    private void onActivityResultRegister(Intent data, final String cuponId, final String couponType) {

        // Only the "register_before_scan_again" id leads to login; after a successful login the
        // add-coupon chooser is shown again with the current summary-deal flag and listener.
        if (cuponId.equals("register_before_scan_again")) {
            app.getLoginManager().attemptLogin(new LoginManager.LoginRequestCallback() {
                @Override
                public void onLoginSuccess(User user) {
                    showAddCuponDialog(isShowSummeryDealCupon, couponType, cuponId, onAddCuponListener);
                }

                @Override
                public void onLoginFailure(String userMessage) {

                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 10005) {
            if (grantResults.length > 0) {

                // Only the first result is checked, as the request asks for the camera alone.
                boolean granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (granted) {
                    launchScannerCodeActivity(couponType);
                }
            }
        }
    }

    @Override
    public int getSortOrder() {
        return SORT_ORDER;
    }

    /**
     * Replaces the queue with a fresh empty list, discarding any unsent coupons.
     */
    public void resetAddCouponDataList() {
        addCouponDataList = new ArrayList<>();
    }

    /**
     * Receives the state codes above together with the coupon Bundle.
     */
    public interface OnAddCuponListener {
        void onCouponStateChanged(int state, Bundle bundle);
    }

    /**
     * Notified with each type 1 AddCuponResponse.
     */
    public interface OnCuponAddedListener {
        void onCuponAdded(AddCuponResponse r);
    }

    /**
     * Listener type kept in onAddCouponListeners through addAddCouponListener and
     * removeAddCouponListener.
     */
    public interface OnAddCouponListener {
        void onAddCoupon(AddCouponData object);
    }
}
