/*
 * Shows delivery progress for one ongoing order as four steps (received, in preparation, on the
 * way, delivered) and highlights the step the server reports. On create it finds the order in
 * session data by the id passed in the arguments, fills the static texts and the address, store
 * and delivery-time lines, and reports step 1. On start it requests the tracker status. A
 * successful response stores the status, redraws the steps on the UI thread and schedules the next
 * poll on a Timer, using a per-status interval from the general declaration response. A failed
 * response retries through a Handler, and onStop cancels both the Timer and the Handler retries.
 * Each step's analytics event is sent at most once per fragment instance.
 */
package il.co.calrivia.mcdonalds.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.analytics.AnalyticsManager;
import il.co.calrivia.mcdonalds.base.McdonaldsBaseFragment;
import il.co.calrivia.mcdonalds.custom_views.FontTypeEnum;
import il.co.calrivia.mcdonalds.custom_views.InmanageTextView;
import il.co.calrivia.mcdonalds.data.Order;
import il.co.calrivia.mcdonalds.data.TrackerStatus;
import il.co.calrivia.mcdonalds.managers.TimeManager;
import il.co.calrivia.mcdonalds.server_requests.GetTrackerStatusServerRequest;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import li.co.inmanage.mcdonalds.translate.DeliveryTrackerTranslate;
import li.co.inmanage.mcdonalds.translate.SavedAddressesTranslate;
import li.co.inmanage.mcdonalds.translate.SuccessfulDeliveryTranslate;

public class DeliveryTrackerFragment extends McdonaldsBaseFragment {

    /**
     * Arguments key for the order id; onCreateView reads it through getArguments(), so the
     * fragment must be created with a Bundle, because a fragment without arguments returns null
     * there and the read would throw.
     */
    public static final String ORDER_ID_FOR_DISPLAY = "orderIdForDisplay";
    /**
     * In milliseconds, as postDelayed expects.
     */
    public static final long STATUS_RETRY_INTERVAL = 3000;

    private TextView storeName;
    private TextView futureDeliveryView;

    private ImageView acceptOrderImage;
    private ImageView clockImage;
    private ImageView readyImage;
    private ImageView takenImage;

    private TextView summeryDealText;

    private InmanageTextView acceptOrderTitleText;
    private InmanageTextView clockTitleText;
    private InmanageTextView readyTitleText;
    private InmanageTextView takenTitleText;

    /**
     * Taken from the arguments and used twice: to find the order in session data and as the id
     * sent with every status request.
     */
    private String orderIdForDisplay;
    /**
     * Holds at most one pending one-shot poll; cancelTimer clears it before a new one is scheduled
     * and when the fragment stops.
     */
    private Timer timer;
    /**
     * Last status from the server; it stays null until the first success, and in that case only
     * the received step is highlighted.
     */
    private TrackerStatus orderStatusTracker;
    /**
     * Null when no ongoing order matches the id; fillTexts then leaves the store and delivery-time
     * views untouched and hides the summer deal text.
     */
    private Order currentOrder;
    /**
     * Steps already reported; reportToAnalytics adds a step after sending, so repeated polls that
     * return the same status send nothing more.
     */
    private List<Integer> didSendAnalyticsStateList = new ArrayList<>();
    /**
     * Built with the looper of the constructing thread (the main thread for a fragment), so
     * retries run there and onStop can remove them all with a null token.
     */
    private final Handler retryHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LoggingHelper.entering();

        View parentView = initLayout(inflater, container);

        // The order must be resolved before initViews, because fillTexts reads currentOrder.
        orderIdForDisplay = getArguments().getString(ORDER_ID_FOR_DISPLAY);
        currentOrder = getCurrentSavedOrder(orderIdForDisplay);
        initViews(parentView);
        // Step 1 is reported before any status arrives, so a later "1" status adds no second
        // event.
        reportToAnalytics(1);

        return parentView;
    }

    @Override
    public View initLayout(LayoutInflater inflater, ViewGroup container) {
        // The layout direction follows the same isLTR flag that the step styling methods check.
        if (app().getTimeManager().isLTR()) {
            return inflater.inflate(R.layout.fragment_delivery_tracker_ltr, container, false);
        } else {
            return inflater.inflate(R.layout.fragment_delivery_tracker, container, false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start sends one fresh request, and the polling chain continues from its result.
        getTrackerStatusAndUpdateView();
    }

    @Override
    public void onStop() {
        cancelTimer();
        // Clears the retry chain as well, so no request is sent while the fragment is stopped.
        retryHandler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    /**
     * A cancelled Timer cannot be reused, so the field is nulled and a new Timer is built for each
     * poll; calling this twice in a row does nothing the second time.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Called after every successful response. The current status string is the key into the
     * interval map, whose values are cast to Integer. Example: an entry of 5000 for "2" sends the
     * next request 5 seconds after a "2" response.
     */
    private void startPullingByStatus() {
        // Polling interval per tracker status; 0 means polling stops
        Integer interval = (Integer) app().getCurrentSessionData().getGeneralDeclarationResponse()
                .getTrackerOrderStatusInterval().get(orderStatusTracker.getTrackerStatus());

        // A 0 or missing interval for the current status ends polling and clears any pending timer.
        if (interval == null || interval == 0) {
            LoggingHelper.d("stop interval");
            cancelTimer();
            return;
        }

        // Cancelled before the new Timer is created, so only one Timer thread and one pending poll
        // exist at a time.
        cancelTimer();

        timer = new Timer();
        // schedule(task, delay) runs once and does not repeat; the repetition comes from onSuccess
        // calling this method again. The task runs on the Timer's background thread, which is why
        // view updates go through runOnUiThread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                LoggingHelper.entering();
                getTrackerStatusAndUpdateView();
            }
        }, interval);
    }

    /**
     * Each call sends one request, and success or failure each lead to at most one later call, so
     * calls form a single chain rather than parallel polls.
     */
    public void getTrackerStatusAndUpdateView() {
        GetTrackerStatusServerRequest statusServerRequest = new GetTrackerStatusServerRequest(app(), orderIdForDisplay, new OnServerRequestDoneListener() {
            @Override
            public void onSuccess(String requestName, Object responseObject) {
                // Assumes the response object is a TrackerStatus; any other type throws
                // ClassCastException.
                orderStatusTracker = (TrackerStatus) responseObject;
                // The view is redrawn before the next poll is scheduled, and the interval is
                // looked up by this same status.
                updateViewAccoringStatus();
                startPullingByStatus();
            }

            @Override
            public void onFailure(String requestName, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {
                // On failure the request is retried every STATUS_RETRY_INTERVAL (3000 ms) through
                // a Handler rather than the Timer, only while the fragment is started; onStop
                // removes a pending retry.
                if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    return;
                }
                retryHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getTrackerStatusAndUpdateView();
                    }
                }, STATUS_RETRY_INTERVAL);
            }
        });

        sendRequest(statusServerRequest);
    }

    /**
     * The make ids are bound to the clock fields. fillTexts runs last because it writes into the
     * views found here.
     */
    private void initViews(View parentView) {
        storeName = getTextView(parentView, R.id.storeName);
        futureDeliveryView = getTextView(parentView, R.id.futureDeliveryView);

        acceptOrderImage = getImageView(parentView, R.id.acceptOrderImage);
        acceptOrderTitleText = (InmanageTextView) getTextView(parentView, R.id.acceptOrderTitleText);

        clockImage = getImageView(parentView, R.id.makeImage);
        clockTitleText = (InmanageTextView) getTextView(parentView, R.id.makeTitleText);

        readyImage = getImageView(parentView, R.id.readyImage);
        readyTitleText = (InmanageTextView) getTextView(parentView, R.id.readyTitleText);

        takenImage = getImageView(parentView, R.id.takenImage);
        takenTitleText = (InmanageTextView) getTextView(parentView, R.id.takenTitleText);

        //SummeryDeal
        summeryDealText = getTextView(parentView, R.id.summeryDealText);

        fillTexts();
    }

    private void fillTexts() {
        // The four step titles come from the translator, so their wording follows the current
        // language.
        DeliveryTrackerTranslate deliveryTrackerTranslate = getTranslators().getDeliveryTrackerTranslate();

        //OrderAccepted
        acceptOrderTitleText.setText(deliveryTrackerTranslate.getStatusReceived());

        //Make
        clockTitleText.setText(deliveryTrackerTranslate.getStatusInPreparation());

        //Ready
        readyTitleText.setText(deliveryTrackerTranslate.getStatusOnTheWay());

        //Delivered Text
        takenTitleText.setText(deliveryTrackerTranslate.getStatusWasDeliveredReceived());


        // Stays empty when the saved address has no title, and the store line is then appended
        // after a leading newline.
        String addressStr = "";

        SavedAddressesTranslate savedAddressesTranslate = getTranslators().getSavedAddressesTranslate();
        SuccessfulDeliveryTranslate successfulDeliveryTranslate = getTranslators().getSuccessfulDeliveryTranslate();

        //Address
        if (currentOrder != null
                && currentOrder.getSelectedSavedAddress() != null
                && currentOrder.getSelectedSavedAddress().getTitle() != null
                && !currentOrder.getSelectedSavedAddress().getTitle().isEmpty()) {
            addressStr = currentOrder.getSelectedSavedAddress().getTitle().trim();
        }

        // The kosher suffix is stripped from the address title so that it is appended only from
        // the store's own isKosher flag below.
        if (addressStr.contains(savedAddressesTranslate.getMobileDeliveryStoreKosherTitle())) {
            addressStr = addressStr.replace(savedAddressesTranslate.getMobileDeliveryStoreKosherTitle(), "");
        }

        //Set Data
        if (currentOrder != null) {
            // The selected store object is preferred (long name plus kosher suffix); otherwise the
            // plain store name saved on the order is used. Example: address "Home", store title
            // "T", long name "X", not kosher → "Home\nT X".
            if (currentOrder.getSelectedStore() != null) {
                addressStr = addressStr + '\n'
                        + savedAddressesTranslate.getMobileDeliveryStoreTitle() + " "
                        + currentOrder.getSelectedStore().getStoreNameLong()
                        + (currentOrder.getSelectedStore().isKosher() ? savedAddressesTranslate.getMobileDeliveryStoreKosherTitle() : "");
            } else if (currentOrder.getStoreName() != null && !currentOrder.getStoreName().isEmpty()) {
                addressStr = addressStr + '\n' + savedAddressesTranslate.getMobileDeliveryStoreTitle() + " " + currentOrder.getStoreName();
            }

            //Future Delivery DateTime
            futureDeliveryView.setVisibility(currentOrder.getDeliveryTimeSlot() != null ? View.VISIBLE : View.GONE);
            if (currentOrder.getDeliveryTimeSlot() != null) {
                futureDeliveryView.setText(successfulDeliveryTranslate.getMobileDeliveryHoursFinish() + " " + currentOrder.getDeliveryTimeSlot().getTitle());
            } else if (currentOrder.getFutureDeliveryTs() != 0) {
                String futureDateStr = "";
                if (currentOrder.getFutureDeliveryTs() != 0) {
                    futureDateStr = TimeManager.getInstance(app()).getTimeFormat4DigitMili(currentOrder.getFutureDeliveryTs());
                }

                futureDeliveryView.setVisibility(futureDateStr == null || futureDateStr.isEmpty() ? View.GONE : View.VISIBLE);
                if (futureDateStr != null && !futureDateStr.isEmpty()) {
                    futureDeliveryView.setText(successfulDeliveryTranslate.getMobileDeliveryHoursFinish() + " " + futureDateStr);
                }
            }

            // The address and store text is shown only when the order has a selected saved
            // address; otherwise the view is emptied even if a store line was built.
            storeName.setText(currentOrder != null && currentOrder.getSelectedSavedAddress() != null ? successfulDeliveryTranslate.getGoTo() + " " + addressStr : "");
        } else if (currentOrder != null) {
            if (currentOrder.getSelectedStore() != null) {
                addressStr = addressStr + '\n' + '\n'
                        + savedAddressesTranslate.getMobileDeliveryStoreTitle() + " "
                        + currentOrder.getSelectedStore().getStoreNameLong()
                        + (currentOrder.getSelectedStore().isKosher() ? savedAddressesTranslate.getMobileDeliveryStoreKosherTitle() : "");
            }

            //Future Delivery DateTime
            String futureDateStr = "";
            if (currentOrder.getFutureDeliveryTs() != 0) {
                futureDateStr = TimeManager.getInstance(app()).getTimeFormat4DigitMili(currentOrder.getFutureDeliveryTs());
            }

            futureDeliveryView.setVisibility(futureDateStr == null || futureDateStr.isEmpty() ? View.GONE : View.VISIBLE);
            if (futureDateStr != null && !futureDateStr.isEmpty()) {
                futureDeliveryView.setText(successfulDeliveryTranslate.getMobileDeliveryHoursFinish() + " " + futureDateStr);
            }

            storeName.setText(currentOrder != null ? successfulDeliveryTranslate.getGoTo() + " " + addressStr : "");
        }

        //SummerDeal
        summeryDealText.setText(getTranslators().getSuccessfulDeliveryTranslate().getSummerSaleWaitForYouShortPoll());
        setSummeryDealTextVisibility();
    }

    /**
     * Visible only when the order's own flag and the app-wide manager are both active, and hidden
     * when there is no order.
     */
    private void setSummeryDealTextVisibility() {
        boolean showSummeryText = currentOrder != null
                && currentOrder.isSummeryDealActive()
                && app().getSummeryDealManager().isSummeryActive();

        summeryDealText.setVisibility(showSummeryText ? View.VISIBLE : View.GONE);
    }


    private void updateViewAccoringStatus() {
        // Runs on the UI thread because this may be reached from the Timer's background thread;
        // runOnUiThread runs at once when already on the UI thread.
        activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (orderStatusTracker == null) {
                    setSelectedStatus(acceptOrderTitleText, acceptOrderImage, R.drawable.order_on);
                    return;
                }

                // All four steps are reset to off before the switch lights one, so earlier steps
                // do not stay lit. Example: status "3" leaves only the on-the-way step
                // highlighted.
                setUnSelectedStatus(acceptOrderTitleText, acceptOrderImage, R.drawable.order_off);
                setUnSelectedStatus(clockTitleText, clockImage, R.drawable.clock_icon_off);
                setUnSelectedStatus(readyTitleText, readyImage, R.drawable.scooter_icon_off);
                setUnSelectedStatus(takenTitleText, takenImage, R.drawable.thanks_icon_off);

                switch (orderStatusTracker.getTrackerStatus()) {
                    case "1":
                        setSelectedStatus(acceptOrderTitleText, acceptOrderImage, R.drawable.order_on);
                        reportToAnalytics(1);
                        break;
                    case "2":
                        setSelectedStatus(clockTitleText, clockImage, R.drawable.clock_icon_on);
                        reportToAnalytics(2);
                        break;
                    case "3":
                        setSelectedStatus(readyTitleText, readyImage, R.drawable.scooter_icon_on);
                        reportToAnalytics(3);
                        break;
                    case "4":
                        setSelectedStatus(takenTitleText, takenImage, R.drawable.thanks_icon_on);
                        reportToAnalytics(4);
                        break;
                    // An unknown status string lights the received step and sends no analytics.
                    default:
                        setSelectedStatus(acceptOrderTitleText, acceptOrderImage, R.drawable.order_on);
                        break;
                }
            }
        });
    }

    /**
     * Bold font, green color and the larger size mark the current step. LTR reads the size with
     * getDimensionPixelSize, which rounds to an int, while RTL uses getDimension as a float; both
     * values are passed to setTextSize.
     */
    private void setSelectedStatus(InmanageTextView title, ImageView image, int imageRes) {
        boolean isLeftToRight = app().getTimeManager().isLTR();
        float txtSize;
        int textColor = getResources().getColor(R.color.green_text_color);

        image.setImageResource(imageRes);
        title.setFontType(isLeftToRight ? FontTypeEnum.HelveticaNeuBold : FontTypeEnum.NarkisBlockBold);
        txtSize = isLeftToRight ? getResources().getDimensionPixelSize(R.dimen.text_size_mcdonalds_large) : getResources().getDimension(R.dimen.text_size_mcdonalds_xlarge);

        title.setTextColor(textColor);
        title.setTextSize(txtSize);
    }

    /**
     * Mirrors setSelectedStatus with a light font, the hint color and a one-step smaller size for
     * each direction.
     */
    private void setUnSelectedStatus(InmanageTextView title, ImageView image, int imageRes) {
        boolean isLeftToRight = app().getTimeManager().isLTR();
        float txtSize;
        int textColor = getResources().getColor(R.color.text_color_hint);

        txtSize = isLeftToRight ? getResources().getDimensionPixelSize(R.dimen.text_size_mcdonalds_medium_plus) : getResources().getDimension(R.dimen.text_size_mcdonalds_large);

        image.setImageResource(imageRes);

        title.setFontType(isLeftToRight ? FontTypeEnum.HelveticaNeueLight : FontTypeEnum.NarkisBlockRegular);
        title.setTextColor(textColor);
        title.setTextSize(txtSize);
    }

    @Override
    public String getFragmentSimpleName() {
        return getClass().getSimpleName();
    }

    /**
     * Sends a state's event only the first time it is seen. A state outside 1–4 sends nothing but
     * is still recorded in the list.
     */
    private void reportToAnalytics(Integer state) {
        if (didSendAnalyticsStateList != null && !didSendAnalyticsStateList.contains(state)) {
            switch (state) {
                case 1:
                    AnalyticsManager.getInstance(app()).sendEventToAnalytics("step1_shipping_status", null, null, null);
                    break;
                case 2:
                    AnalyticsManager.getInstance(app()).sendEventToAnalytics("step2_shipping_status", null, null, null);
                    break;
                case 3:
                    AnalyticsManager.getInstance(app()).sendEventToAnalytics("step3_shipping_status", null, null, null);
                    break;
                case 4:
                    AnalyticsManager.getInstance(app()).sendEventToAnalytics("step4_shipping_status", null, null, null);
                    break;
            }

            didSendAnalyticsStateList.add(state);
        }
    }

    /**
     * Scans the session's ongoing orders for the first one whose server id equals the display id.
     * If that order has no store object, it is filled in from its store id; this changes the
     * shared session order, so later lookups see the store. Returns null for an empty list, a null
     * id or no match.
     */
    private Order getCurrentSavedOrder(String orderIdForDisplay) {
        if (app().getCurrentSessionData().getOngoingOrdersList() != null
                && !app().getCurrentSessionData().getOngoingOrdersList().isEmpty()
                && orderIdForDisplay != null) {
            for (Order order : app().getCurrentSessionData().getOngoingOrdersList()) {
                if (order != null
                        && order.getOrderIdForServer() != null
                        && order.getOrderIdForServer().equals(orderIdForDisplay)) {
                    if (order.getSelectedStore() == null) {
                        order.setSelectedStore(app().getCurrentSessionData().getStoreById(order.getSelectedStoreId()));
                    }
                    return order;
                }
            }
        }

        return null;
    }
}
