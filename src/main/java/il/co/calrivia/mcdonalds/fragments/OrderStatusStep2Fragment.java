/*
 * Shows the live progress of one ongoing order as three steps (being made, ready, taken). The
 * order is looked up in session data by the display id in the fragment arguments. fillTexts first
 * greys out all three steps, then highlights the one that matches the order's status string, and
 * sets the serve-to-table and serve-to-car controls. While resumed, and only if the general
 * declaration enables it, a Handler-driven runnable asks the status manager for fresh status at a
 * fixed interval. The host delivers updates through onOrderStatusChanged, and it receives
 * table-choice and serve-to-car clicks through the two listeners set on this fragment.
 */
package il.co.calrivia.mcdonalds.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.analytics.AnalyticsManager;
import il.co.calrivia.mcdonalds.base.McdonaldsBaseFragment;
import il.co.calrivia.mcdonalds.custom_views.ContinueButtonView;
import il.co.calrivia.mcdonalds.custom_views.FontTypeEnum;
import il.co.calrivia.mcdonalds.custom_views.InmanageTextView;
import il.co.calrivia.mcdonalds.data.Order;
import il.co.calrivia.mcdonalds.dialogs.SelfServeDialog;
import il.co.calrivia.mcdonalds.managers.CarManager;
import il.co.calrivia.mcdonalds.server_responses.ServeToCarResponse;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;
import il.co.calrivia.mcdonalds.utils.android.SharedPrefrencesHandler;
import il.co.calrivia.mcdonalds.utils.android.TextUtils;

import java.util.ArrayList;
import java.util.List;

import li.co.inmanage.mcdonalds.translate.CarTranslate;
import li.co.inmanage.mcdonalds.translate.OrderStatusStep2Translate;

public class OrderStatusStep2Fragment extends McdonaldsBaseFragment {
    /**
     * Argument key for the order's display id; fillTexts uses it to find the order among the
     * session's ongoing orders.
     */
    public static final String ORDER_ID_FOR_DISPLAY = "orderIdForDisplay";

    public static final String MAKE_ORDER_DATA = "makeOrderData";
    private InmanageTextView clockTitleText;
    private InmanageTextView clockSubTitleText;
    private ImageView clockImage;
    private ImageView readyImage;
    private InmanageTextView readyTitleText;
    private InmanageTextView readySubTitleText;
    private ImageView takenImage;
    private InmanageTextView takenTitleText;
    private InmanageTextView takenSubTitleText;
    private TextView orderNumberText;
    private TextView summeryDealText;
    private TextView inmanageOrderText;
    private TextView storeName;
    private View rlMcMoneyContainer;
    private Order currentOrder;
    private SelfServeDialog.OnChooseTableListener onChooseTableListener;

    /**
     * State ids (1 to 3) already sent by reportToAnalytics, so each step event is sent at most
     * once per fragment instance, even though fillTexts runs on every resume and status update.
     */
    private List<Integer> didSendAnalyticsStateList = new ArrayList<>();

    private TextView tvEarnedMcMoneyTitle;
    private TextView tvCoinTitle;
    private ContinueButtonView btnSelfServeToTable;
    private ContinueButtonView btnSelfServeToCar;

    private InmanageTextView tvChosenTableTitle;

    /**
     * Refresh defaults to off. It stays off when the general declaration response is missing,
     * because only onCreateView overwrites these two values.
     */
    private boolean shouldRefresh = false;
    /**
     * Delay between status polls in milliseconds, passed to Handler.postDelayed; the default of
     * 30000 is 30 seconds.
     */
    private long refreshInterval = 30000;

    /**
     * Created in onCreateView on the creating thread's looper, so the refresh runnable and its
     * reposts run on that thread.
     */
    private Handler refreshHandler;
    /**
     * Built lazily on the first startRefreshing and then reused. The same instance is both
     * reposted and removed, so stopRefreshing can cancel it.
     */
    private Runnable refreshRunnable = null;

    private TextView tvSrveToCar;
    private OnServeToCarListener onServeToCarListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LoggingHelper.entering();

        // Refresh settings are read once per view creation; a later change in the session's
        // general declaration is not seen until the view is rebuilt.
        if (app().getCurrentSessionData().getGeneralDeclarationResponse() != null) {
            shouldRefresh = app().getCurrentSessionData().getGeneralDeclarationResponse().shouldRefreshOrderStatusPages();
            refreshInterval = app().getCurrentSessionData().getGeneralDeclarationResponse().getRefreshOrderStatusPagesInterval();
        }
        else {
            app().reportGdNullToFirebase(getFragmentSimpleName());
        }

        refreshHandler = new Handler();

        View view = initLayout(inflater, container);
        initViews(view);

        // On the first creation currentOrder is still null, because fillTexts only runs in
        // onResume, so getOrderStatus returns "1" and nothing is reported here; this only fires
        // when the view is rebuilt for an instance that already holds an order.
        if (getOrderStatus().equals("3")) {
            reportToAnalytics(1);
        }
        return view;
    }

    @Override
    public View initLayout(LayoutInflater inflater, ViewGroup container) {
        View view;

        // The layout direction from the time manager picks between two layout files;
        // setSelectedStatus and setUnSelectedStatus make the same LTR check to choose fonts and
        // sizes.
        if (app().getTimeManager().isLTR()) {
            view = inflater.inflate(R.layout.fragment_order_status_step2_ltr, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_order_status_step2, container, false);
        }
        return view;
    }

    /**
     * The casts assume the layouts declare these ids as InmanageTextView and ContinueButtonView; a
     * different view type there throws ClassCastException.
     */
    private void initViews(View view) {
        clockImage = getImageView(view, R.id.clockImage);
        storeName = getTextView(view, R.id.storeName);
        clockTitleText = (InmanageTextView) getTextView(view, R.id.clockTitleText);
        clockSubTitleText = (InmanageTextView) getTextView(view, R.id.clockSubTitleText);
        readyImage = getImageView(view, R.id.readyImage);
        readyTitleText = (InmanageTextView) getTextView(view, R.id.readyTitleText);
        readySubTitleText = (InmanageTextView) getTextView(view, R.id.readySubTitleText);
        takenImage = getImageView(view, R.id.takenImage);
        takenTitleText = (InmanageTextView) getTextView(view, R.id.takenTitleText);
        takenSubTitleText = (InmanageTextView) getTextView(view, R.id.takenSubTitleText);
        orderNumberText = getTextView(view, R.id.orderNumberText);
        summeryDealText = getTextView(view, R.id.summeryDealText);
        inmanageOrderText = getTextView(view, R.id.inmanageOrderText);
        rlMcMoneyContainer = view.findViewById(R.id.rlMcMoneyContainer);
        tvEarnedMcMoneyTitle = getTextView(view, R.id.tvEarnedMcMoneyTitle);
        tvSrveToCar = getTextView(view, R.id.tvSrveToCar);
        tvCoinTitle = getTextView(view, R.id.tvCoinTitle);
        btnSelfServeToTable = (ContinueButtonView) view.findViewById(R.id.btnSelfServeToTable);
        btnSelfServeToCar = (ContinueButtonView) view.findViewById(R.id.btnSelfServeToCar);
        tvChosenTableTitle = (InmanageTextView) view.findViewById(R.id.tvChosenTableTitle);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every resume, so texts and button states follow session data that changed
        // while the fragment was paused.
        fillTexts();
        AnalyticsManager.getInstance(app()).sendEventToAnalytics("content_view", null, null, null);

        // The first poll is sent at once on resume, not after one interval.
        if (shouldRefresh) {
            startRefreshing();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the pending poll so no requests are sent while the fragment is not visible.
        stopRefreshing();
    }

    private void fillTexts() {
        // getArguments returns null if the fragment was created without arguments, and this call
        // then throws, so callers must always supply ORDER_ID_FOR_DISPLAY.
        String orderIdForDisplay = getArguments().getString(ORDER_ID_FOR_DISPLAY);

        // If no ongoing order matches, the method stops here and the views keep whatever they
        // showed before.
        currentOrder = app().getCurrentSessionData().getOngoingOrder(orderIdForDisplay);
        if (currentOrder == null) {
            return;
        }

        if (currentOrder.getSelectedStore() == null) {
            // Resolves and stores the store on the order when only its id is known, so later calls
            // find it already set.
            currentOrder.setSelectedStore(app().getCurrentSessionData().getStoreById(currentOrder.getSelectedStoreId()));
        }

        int packingType = currentOrder.getSelectedPackingType();
        // packing type 128 means the order is served to the car
        boolean showSelfServeToCar = packingType == 128;

        // The table button shows only for serve-to-table orders with no table number yet; statuses
        // "5" and "6" below hide it again.
        btnSelfServeToTable.setVisibility(currentOrder != null &&
                currentOrder.isServeToTable() &&
                (currentOrder.getChosenTableNumber() == null ||
                        currentOrder.getChosenTableNumber().isEmpty()) ? View.VISIBLE : View.GONE);

        if (showSelfServeToCar) {
            // A positive car arrival timestamp means the car request was already sent, so the
            // confirmation label replaces the button; the serve-to-car callback sets this value to
            // mark that.
            if (currentOrder.getCarArrivalTs() > 0) {
                btnSelfServeToCar.setVisibility(View.GONE);
                tvSrveToCar.setVisibility(View.VISIBLE);
            } else {
                btnSelfServeToCar.setVisibility(View.VISIBLE);
                tvSrveToCar.setVisibility(View.GONE);
            }
        }
        else {
            tvSrveToCar.setVisibility(View.GONE);
            btnSelfServeToCar.setVisibility(View.GONE);
        }

        // Listeners are set again on each fill; setOnClickListener replaces the previous one, so
        // clicks always act on the latest currentOrder.
        addOnSelfServeClickListener();

        addOnSelfServeToCarClickListener();

        OrderStatusStep2Translate translate = getTranslators().getOrderStatusStep2Translate();

        btnSelfServeToTable.setText(translate.getServeToTableTrackerBtn());

        CarTranslate carTranslate = getTranslators().getCarTranslate();
        tvSrveToCar.setText(carTranslate.getCarDeliveryServeToCar());
        btnSelfServeToCar.setText(carTranslate.getServeToCarBtnText());

        tvChosenTableTitle.setVisibility(currentOrder != null && currentOrder.getChosenTableNumber() != null && !currentOrder.getChosenTableNumber().isEmpty() ? View.VISIBLE : View.GONE);
        // The table number is put into the translated title with
        // TextUtils.getTranslationWithReplace; with no table number the text is cleared.
        tvChosenTableTitle.setText(currentOrder.getChosenTableNumber() != null && !currentOrder.getChosenTableNumber().isEmpty() ? TextUtils.getTranslationWithReplace(translate.getServeToTableNumTitle(), currentOrder.getChosenTableNumber()) : "");

        if (currentOrder.getSelectedStore() != null) {
            storeName.setText(currentOrder.getSelectedStore().getStoreNameLong());
        }
        String mStatus = getOrderStatus();

        String orderNumberForDisplay = currentOrder.getOrderIdForDisplay();
        String inmanageOrderNumberForServer = currentOrder.getOrderIdForServer();

        if (orderNumberForDisplay != null && !orderNumberForDisplay.isEmpty()) {
            orderNumberText.setText(orderNumberForDisplay);
        }
        if (inmanageOrderNumberForServer != null && !inmanageOrderNumberForServer.isEmpty()) {
            // Shown as the translated label, a space, then the server-side order id.
            StringBuilder builder = new StringBuilder(translate.getInmanageNumber()+" "+inmanageOrderNumberForServer);
            inmanageOrderText.setText(builder);
        }

        // fill with un chosen data
        setUnSelectedStatus(clockTitleText, clockSubTitleText, clockImage, R.drawable.clock_icon_off, translate.getMakePlaceHolderTitle());

        setUnSelectedStatus(readyTitleText, readySubTitleText, readyImage, R.drawable.order_icon_off, translate.getReadyPlaceHolderTitle());

        setUnSelectedStatus(takenTitleText, takenSubTitleText, takenImage, R.drawable.thanks_icon_off, translate.getTakenPlaceHolderTitle());

        LoggingHelper.d("mStatus : " + mStatus);

        // Within each case the subtitle is set more than once and the last write wins: car packing
        // beats a chosen table, which beats the summery-deal text, which beats the default
        // subtitle.
        switch (mStatus) {
            case "3":
                setSelectedStatus(clockTitleText, clockSubTitleText, clockImage, R.drawable.clock_icon_on,
                        translate.getMakeTitle(), translate.getMakeSubTitle());
                summeryDealText.setText(translate.getOrderMakeAfter10MinOrderTakenGetPush());

                // The deal text is used only when the deal manager and this order both report the
                // deal as active, the same test setSummeryDealTextVisibility uses for
                // summeryDealText.
                clockSubTitleText.setText(app().getSummeryDealManager().isSummeryActive() && currentOrder.isSummeryDealActive() ?
                        translate.getOrderMakeAfter10MinOrderTakenGetPush() : translate.getMakeSubTitle());

                if (currentOrder.getChosenTableNumber() != null &&
                        !currentOrder.getChosenTableNumber().isEmpty()) {
                    clockSubTitleText.setText(TextUtils.getTranslationWithReplace(translate.getServeMakeTitle(), currentOrder.getChosenTableNumber()));
                }

                if (currentOrder.getSelectedPackingType() == 128) {
                    clockSubTitleText.setText(carTranslate.getCarDeliveryStatusMake());
                }
                reportToAnalytics(1);

                break;
            case "5":
                setSelectedStatus(readyTitleText, readySubTitleText, readyImage, R.drawable.order_icon_on,
                        translate.getReadyTitle(), translate.getReadySubTitle());
                summeryDealText.setText(translate.getOrderReadyAfter10MinOrderTakenGetPush());
                readySubTitleText.setText(app().getSummeryDealManager().isSummeryActive() && currentOrder.isSummeryDealActive() ?
                        translate.getOrderReadyAfter10MinOrderTakenGetPush() : translate.getReadySubTitle());

                if (currentOrder.getChosenTableNumber() != null &&
                        !currentOrder.getChosenTableNumber().isEmpty()) {
                    readySubTitleText.setText(TextUtils.getTranslationWithReplace(translate.getServeReadyTitle(), currentOrder.getChosenTableNumber()));
                }
                if (currentOrder.getSelectedPackingType() == 128) {
                    readySubTitleText.setText(carTranslate.getCarDeliveryStatusReady());
                }

                btnSelfServeToTable.setVisibility(View.GONE);
                reportToAnalytics(2);
                break;
            case "6":
                setSelectedStatus(takenTitleText, takenSubTitleText, takenImage, R.drawable.thanks_icon_on,
                        translate.getTakenTitle(), translate.getTakenSubTitle());
                summeryDealText.setText(translate.getOrderTakenAfter10MinOrderTakenGetPush());

                if (currentOrder.getChosenTableNumber() != null &&
                        !currentOrder.getChosenTableNumber().isEmpty()) {
                    // Unlike the other two steps, the table number here is put into the regular
                    // taken subtitle, not into a separate serve-to-table string.
                    takenSubTitleText.setText(TextUtils.getTranslationWithReplace(translate.getTakenSubTitle(), currentOrder.getChosenTableNumber()));
                }
                // For car orders the taken step always shows the confirmation label, whatever the
                // arrival timestamp was.
                if (currentOrder.getSelectedPackingType() == 128) {
                    btnSelfServeToCar.setVisibility(View.GONE);
                    tvSrveToCar.setVisibility(View.VISIBLE);
                }

                btnSelfServeToTable.setVisibility(View.GONE);

                reportToAnalytics(3);
                break;
            default:
                break;
        }


        // The coin container is shown or hidden for every status, after the switch.
        rlMcMoneyContainer.setVisibility(currentOrder.shouldShowMcCoins() ? View.VISIBLE : View.GONE);

        tvEarnedMcMoneyTitle.setText(getTranslators().getMcmoneyTranslate().getStatusOrderEarnedMcmoneyTitle());

        tvCoinTitle.setText(currentOrder.getMcCoinsAccumulationAmount());

        setSummeryDealTextVisibility();

        // The table-choice dialog opens on its own at most once per order: only in status "3", for
        // serve-to-table orders with no table yet, and the flag set on the order blocks repeats on
        // later fills.
        if (mStatus.equals("3") && currentOrder.isServeToTable() && !currentOrder.isSelfServeDialogShowed() && (currentOrder.getChosenTableNumber() == null || currentOrder.getChosenTableNumber().isEmpty())) {
            app().getOrderManager().showSelfServeDialog(currentOrder.getOrderIdForServer());
            currentOrder.setSelfServeDialogShowed(true);
        }
    }

    /**
     * Highlights one step: green colour, a bold font for the layout direction, and a title built
     * from placeHolder with the order's display id.
     */
    private void setSelectedStatus(InmanageTextView title, InmanageTextView subTitle, ImageView image, int resIdToSetimageTo, String placeHolder, String subTitleText) {
        boolean ltr = app().getTimeManager().isLTR();

        int greenColor = getResources().getColor(R.color.green_text_color);
        float textSize = ltr ? getResources().getDimensionPixelSize(R.dimen.text_size_mcdonalds_order_status) :
                getResources().getDimension(R.dimen.text_size_mcdonalds_xlarge);

        image.setImageResource(resIdToSetimageTo);

        title.setFontType(ltr ? FontTypeEnum.HelveticaNeuBold : FontTypeEnum.NarkisBlockCondensedBold);
        title.setTextColor(greenColor);
        title.setTextSize(textSize);
        // For example "Order##is ready" with id 1234 gives "Order 1234 is ready". With no "##",
        // the id is appended right after the text. A template ending in "##" also takes the second
        // branch, because split drops trailing empty strings.
        String[] terms = placeHolder.split("##");

        if (terms.length > 1) {
            String txt = terms[0] + " " + currentOrder.getOrderIdForDisplay() + " " + terms[1];
            title.setText(new StringBuilder(txt));
        } else {
            String txt = terms[0] + currentOrder.getOrderIdForDisplay();
            title.setText(new StringBuilder(txt));
        }

        subTitle.setText(subTitleText);
        subTitle.setVisibility(View.VISIBLE);
        subTitle.setTextColor(greenColor);
    }

    /**
     * Greys out one step: hint colour, a lighter font, the placeholder title as given and a hidden
     * subtitle. The local named greenColor holds the hint colour here.
     */
    private void setUnSelectedStatus(InmanageTextView title, InmanageTextView subTitle, ImageView image, int resIdToSetimageTo, String placeHolder) {
        boolean ltr = app().getTimeManager().isLTR();

        int greenColor = getResources().getColor(R.color.text_color_hint);
        float textSize = ltr ? getResources().getDimensionPixelSize(R.dimen.text_size_mcdonalds_medium_plus) :
                getResources().getDimension(R.dimen.text_size_mcdonalds_large);

        image.setImageResource(resIdToSetimageTo);

        title.setFontType(ltr ? FontTypeEnum.HelveticaNeueLight : FontTypeEnum.NarkisBlockRegular);
        title.setTextColor(greenColor);
        title.setText(placeHolder);
        title.setTextSize(textSize);
        subTitle.setVisibility(View.GONE);
        subTitle.setTextColor(greenColor);
    }

    private void addOnSelfServeClickListener() {
        btnSelfServeToTable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event is sent on every click, even when no table listener is set.
                AnalyticsManager.getInstance(app()).sendEventToAnalytics("tableNumclick", null, null, null);

                if (onChooseTableListener != null) {
                    // The host handles the table choice, keyed by the order's server id; a new
                    // table number reaches this fragment only through a later status update or
                    // resume.
                    onChooseTableListener.chooseTable(currentOrder.getOrderIdForServer());
                }
            }
        });
    }

    private void addOnSelfServeToCarClickListener() {
        btnSelfServeToCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host performs the serve-to-car request; with no listener set, the click does
                // nothing.
                if (onServeToCarListener != null) {
                    onServeToCarListener.serveToCar(currentOrder.getOrderIdForServer(), new CarManager.OnServeCarResponse() {
                        @Override
                        public void onServeCarResponse(ServeToCarResponse serveToCarResponse) {
                            if (currentOrder != null) {
                                // Any positive value makes fillTexts take the "already requested"
                                // branch, so the label stays in place after a refresh or resume.
                                currentOrder.setCarArrivalTs(10);

                                // The updated order is stored again in the session map under its
                                // server id, and that map is passed to
                                // SharedPrefrencesHandler.setOngoingOrdersToDisk.
                                app().getCurrentSessionData().getOngoingOrdersMap().put(currentOrder.getOrderIdForServer(), currentOrder);
                                SharedPrefrencesHandler.setOngoingOrdersToDisk(app(), app().getCurrentSessionData().getOngoingOrdersMap(), null);
                            }
                            if (currentOrder != null) {
                                currentOrder.setCarArrivalTs(10);
                            }
                            // Updates the views at once, without waiting for the next fillTexts.
                            btnSelfServeToCar.setVisibility(View.GONE);
                            tvSrveToCar.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });
    }

    private void setSummeryDealTextVisibility() {
        boolean shouldShow = currentOrder.isSummeryDealActive() && app().getSummeryDealManager().isSummeryActive();
        summeryDealText.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Applies an update only when it belongs to the order on screen. Updates for other orders are
     * ignored, as are updates that arrive while currentOrder is not set.
     */
    public void onOrderStatusChanged(Order order) {
        // Matching is done on the server id. When the view is created but before onResume has run
        // fillTexts, currentOrder is null, so updates in that window are dropped.
        if (order == null || currentOrder == null || !currentOrder.getOrderIdForServer().equals(order.getOrderIdForServer()))
            return;

        currentOrder = order;
        // fillTexts then looks the order up again in session data by the display id argument, so
        // what is drawn comes from the session's copy.
        fillTexts();
    }

    private void reportToAnalytics(Integer stateId) {
        //Make sure we didn't already sent this state
        if (didSendAnalyticsStateList == null || didSendAnalyticsStateList.contains(stateId)) {
            return;
        }

        // Ids 1, 2 and 3 map to the made, ready and taken steps; any other id sends nothing but is
        // still recorded as sent.
        switch (stateId) {
            case 1:
                AnalyticsManager.getInstance(app()).sendEventToAnalytics("takeaway_status_step1", null, null, null);
                break;
            case 2:
                AnalyticsManager.getInstance(app()).sendEventToAnalytics("takeaway_status_step2", null, null, null);
                break;
            case 3:
                AnalyticsManager.getInstance(app()).sendEventToAnalytics("takeaway_status_step3", null, null, null);
                break;
            default:
                break;
        }

        //Add this state to the keys list
        didSendAnalyticsStateList.add(stateId);
    }

    @Override
    public String getFragmentSimpleName() {
        return this.getClass().getSimpleName();
    }

    public void setOnChooseTableListener(SelfServeDialog.OnChooseTableListener onChooseTableListener) {
        this.onChooseTableListener = onChooseTableListener;
    }

    public void setOnServeToCarListener(OnServeToCarListener listener) {
        onServeToCarListener = listener;
    }

    private String getOrderStatus() {
        // With no order loaded, "1" is returned; it matches no switch case and none of the "3"
        // checks, so no step is highlighted and nothing is reported.
        return currentOrder != null ? currentOrder.getOrderStatus() : "1";
    }

    /**
     * Runs the first poll at once; the runnable then schedules itself again after each run.
     */
    private void startRefreshing() {
        if (refreshRunnable == null) {
            refreshRunnable = getRefreshRunnable();
        }

        refreshRunnable.run();
    }

    /**
     * Each run sends a status request for the current order, if there is one, and then reposts
     * itself after refreshInterval.
     */
    private Runnable getRefreshRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    if (currentOrder != null)
                        app().getOrderStatusManager().sendGetOrderStatusRequest(currentOrder.getOrderIdForServer(), currentOrder.getOrderStatusUrl());
                }
                finally {
                    // The repost is in finally so that polling keeps going even when the request
                    // call throws; the exception still propagates after the repost.
                    refreshHandler.postDelayed(refreshRunnable, refreshInterval);
                }
            }
        };
    }

    private void stopRefreshing() {
        // Removes only pending posts of this runnable; a run already in progress still reposts
        // itself in its finally block.
        refreshHandler.removeCallbacks(refreshRunnable);
    }

    /**
     * Implemented by the host. It sends the serve-to-car request for the given server order id and
     * calls onServeCarResponse when the reply arrives, and this fragment then marks the car as
     * requested.
     */
    public interface OnServeToCarListener {
        void serveToCar(String orderId, CarManager.OnServeCarResponse onServeCarResponse);
    }
}
