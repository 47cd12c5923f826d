/*
 * Shows the confirmation screen for a placed delivery order. onCreateView reads the order number
 * from the fragment arguments and looks the order up among the session's ongoing orders. If no
 * order is found, the fragment pops itself. Otherwise it binds the views and fills the translated
 * texts: the delivery address and store line, and an optional future delivery slot. It also sets
 * the tracker button's visibility from a general-declaration flag and the status text's visibility
 * from two deal flags. The tracker button clears the back stack before opening the tracker for the
 * same order number.
 */
package il.co.calrivia.mcdonalds.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.analytics.AnalyticsManager;
import il.co.calrivia.mcdonalds.base.McdonaldsBaseFragment;
import il.co.calrivia.mcdonalds.custom_views.ClickDelay;
import il.co.calrivia.mcdonalds.custom_views.ContinueButtonView;
import il.co.calrivia.mcdonalds.data.Order;
import il.co.calrivia.mcdonalds.utils.android.DialogHelper;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;

import li.co.inmanage.mcdonalds.translate.SavedAddressesTranslate;
import li.co.inmanage.mcdonalds.translate.SuccessfulDeliveryTranslate;

public class SuccessfulDeliveryFragment extends McdonaldsBaseFragment {

    /**
     * Argument key under which the caller must supply the order number; onCreateView reads it from
     * getArguments().
     */
    public static final String ORDER_ID_FOR_DISPLAY = "orderNumber";

    private ContinueButtonView goToTrackerButton;
    private TextView title;
    private TextView storeName;

    private String orderNumber;
    /**
     * Set in onCreateView before initViews runs, so every fill method after that can use it.
     */
    private Order currentOrder;
    private TextView orderStatusText;
    private TextView futureDeliveryView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LoggingHelper.entering();

        final View view = initLayout(inflater, container);

        // The same orderNumber is reused later by goToTracker to open the tracker.
        orderNumber = getArguments().getString(ORDER_ID_FOR_DISPLAY);
        currentOrder = app().getCurrentSessionData().getOngoingOrder(orderNumber);
        // With no ongoing order for this number, the fragment pops itself and returns the inflated
        // but unbound view; initViews is skipped, so the view fields stay null.
        if (currentOrder == null){
            app().getCurrentActivity().popFragment();
            return view;
        }

        initViews(view);

        // Triggers the root view's click handling now; the Handler is created here on the calling
        // thread's looper, so the delayed repeat runs on that same thread.
        view.performClick();
        // click the view once more after three seconds
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.performClick();
            }
        }, 3000);

        return view;
    }

    @Override
    public View initLayout(LayoutInflater inflater, ViewGroup container) {
        View view = null;
        // The time manager's isLTR flag picks between the left-to-right layout and the default
        // one; both must define the same view ids used in initViews.
        if (app().getTimeManager().isLTR()) {
            view = inflater.inflate(R.layout.fragment_successful_delivery_ltr, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_successful_delivery, container, false);
        }
        return view;
    }

    private void initViews(View view) {
        boolean isGetTrackerEnabled = app().getCurrentSessionData().getGeneralDeclarationResponse().isGetTrackerStatusEnabled();
        goToTrackerButton = (ContinueButtonView)view.findViewById(R.id.goToTrackerButton);

        title = getTextView(view, R.id.title);
        orderStatusText = getTextView(view, R.id.orderStatusText);
        storeName = getTextView(view, R.id.storeName);
        futureDeliveryView = getTextView(view, R.id.futureDeliveryView);

        // The tracker button is shown only when the general declaration response enables tracker
        // status; otherwise it is GONE and takes no space.
        goToTrackerButton.setVisibility(isGetTrackerEnabled ? View.VISIBLE : View.GONE);

        // Listeners and texts are set only after every view field has been looked up above.
        initListeners();
        fillTexts();
    }

    private void initListeners() {
        goToTrackerButton.setOnClickListener(new ClickDelay(new ClickDelay.OnClickDelayListener() {
            @Override
            public void onClick(View v) {
                goToTracker();
                // The analytics event is sent after goToTracker has already cleared the back stack
                // and launched the tracker.
                AnalyticsManager.getInstance(app()).sendEventToAnalytics("follow_shipping_status", null, null, null);

            }
        }));
    }

    private void fillTexts() {
        SuccessfulDeliveryTranslate successfulDeliveryTranslate = getTranslators().getSuccessfulDeliveryTranslate();
        goToTrackerButton.setText(successfulDeliveryTranslate.getGotoTracking());
        title.setText(successfulDeliveryTranslate.getTitle());

        // The text is always set here; whether it shows is decided last, in
        // setSummeryDealTextVisibility.
        orderStatusText.setText(successfulDeliveryTranslate.getSummerSaleWaitForYouShortPoll());

        // The slot line is shown only when a time slot exists, as the finish label, a space, then
        // the slot title.
        futureDeliveryView.setVisibility(currentOrder.getDeliveryTimeSlot() != null ? View.VISIBLE : View.GONE);
        if (currentOrder.getDeliveryTimeSlot() != null){
            futureDeliveryView.setText(successfulDeliveryTranslate.getMobileDeliveryHoursFinish() + " " + currentOrder.getDeliveryTimeSlot().getTitle());
        }

        String storeTitle = "";
        // Trimming happens before every occurrence of the kosher label is removed, so a title of
        // "Oak St 4 K" with label "K" becomes "Oak St 4 ", keeping the inner space.
        String selectedStoreAddressTitle = currentOrder.getSelectedSavedAddress().getTitle().trim();
        SavedAddressesTranslate savedAddressesTranslate = getTranslators().getSavedAddressesTranslate();
        if (selectedStoreAddressTitle.contains(savedAddressesTranslate.getMobileDeliveryStoreKosherTitle())){
            selectedStoreAddressTitle = selectedStoreAddressTitle.replace(savedAddressesTranslate.getMobileDeliveryStoreKosherTitle(), "");
        }

        if (currentOrder.getSelectedStore() != null){
            // Builds the address, an empty line, then the store label and long store name; the
            // kosher label is appended with no space, and only for a kosher store.
            storeTitle = selectedStoreAddressTitle + '\n' + '\n' + savedAddressesTranslate.getMobileDeliveryStoreTitle() + " " + currentOrder.getSelectedStore().getStoreNameLong() + (currentOrder.getSelectedStore().isKosher() ? savedAddressesTranslate.getMobileDeliveryStoreKosherTitle() : "");
        } else {
            storeTitle = selectedStoreAddressTitle;
        }

        storeName.setText(currentOrder != null ? successfulDeliveryTranslate.getGoTo() + " " + storeTitle : "");

        setSummeryDealTextVisibility();
    }

    private void setSummeryDealTextVisibility() {
        // The status text is visible only when both the order's own flag and the manager's global
        // flag are true.
        boolean isQuestionAnswered = currentOrder != null && currentOrder.isSummeryDealActive();
        boolean isSummeryActive = app().getSummeryDealManager().isSummeryActive();

        boolean isStateVisible = isQuestionAnswered && isSummeryActive;

        orderStatusText.setVisibility(isStateVisible ? View.VISIBLE : View.GONE);
    }

    protected void goToTracker() {
        // The back stack is cleared first, so the tracker opens with none of the earlier screens
        // beneath it.
        activity().clearFragmentsBackstack();
        activity().launchDeliveryTracker(orderNumber);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the progress dialog registered under the tag "payment_manager" each time this
        // screen resumes.
        DialogHelper.hideProgressDialog(activity(), "payment_manager");
    }

    @Override
    public String getFragmentSimpleName() {
        return getClass().getSimpleName();
    }

}
