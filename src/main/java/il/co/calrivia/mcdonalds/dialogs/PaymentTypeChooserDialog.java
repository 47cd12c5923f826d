/*
 * Shows a list of payment methods with a title that ends in the amount due in bold, and passes the
 * id of the chosen method to a tray listener. The constructor stores its inputs, prunes and binds
 * the list, then fills the title. Both of those steps use title and orderTypesList, which only
 * initViews assigns, so initViews must have run by then. A row click reports to analytics, then
 * either goes straight to selectedPaymentType or, for id "4", first runs the compensation-removal
 * prompt and a confirmation dialog. selectedPaymentType dismisses the dialog, clears the
 * soldier-order flag for id "4", calls the listener, then sends the Flyer and GA reports.
 */
package il.co.calrivia.mcdonalds.dialogs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.activities.MainActivity;
import il.co.calrivia.mcdonalds.adapters.ChooseItemTypeDialogListAdapter;
import il.co.calrivia.mcdonalds.adapters.ChoosePaymentMethodDialogListAdapter;
import il.co.calrivia.mcdonalds.analytics.AnalyticsManager;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.base.BaseDialog;
import il.co.calrivia.mcdonalds.fragments.MyTrayFragment;
import il.co.calrivia.mcdonalds.interfaces.DialogSelectableType;
import il.co.calrivia.mcdonalds.interfaces.OnDialogClickListener;
import il.co.calrivia.mcdonalds.utils.android.DialogButton;
import il.co.calrivia.mcdonalds.utils.android.DialogHelper;

import java.util.Iterator;
import java.util.List;

import li.co.inmanage.mcdonalds.translate.AlertsTranslate;
import li.co.inmanage.mcdonalds.translate.PopupTranslate;

public class PaymentTypeChooserDialog extends BaseDialog {

    /**
     * When true, a row click dismisses the dialog before any other handling. It is false unless
     * setAutomaticDissmiss changes it.
     */
    private boolean isAutomaticDissmiss = false;
    /**
     * Options shown in the list. initOrderTypesListView removes entries from this same list
     * object, so the caller's list loses them too.
     */
    private List<DialogSelectableType> dialogSelectableTypes;
    /**
     * Receives the activity and the chosen method's id once a method is selected.
     */
    private MyTrayFragment.OnPaymentMethodTypeSelectedListener onTypeSelectedListener;
    private RecyclerView orderTypesList;

    private TextView title;

    private MainActivity mainActivity;
    /**
     * These three names are fixed for every GA event that sendReportToGA sends. Only the label
     * changes.
     */
    private static final String GA_SCREEN_NAME = "Payment Method";
    private static final String GA_CATEGORY_NAME = "Order_Tray2Pay";
    private static final String GA_ACTION = "PayMethod";

    /**
     * Flyer event key, with one value constant per known payment id; getFlayerPaymentValueEvent
     * picks the value.
     */
    private static final String FLAYER_SELECTION_PAYMENT_KEY_EVENT_NAME = "paymentKey";
    private static final String FLAYER_SELECTION_PAYPAL_VALUE_EVENT_NAME = "payPalVal";
    private static final String FLAYER_SELECTION_CASH_VALUE_EVENT_NAME = "cashVal";
    private static final String FLAYER_SELECTION_CREDIT_CARD_VALUE_EVENT_NAME = "creditCardVal";
    private static final String FLAYER_SELECTION_CLUB_CUPON_VALUE_EVENT_NAME = "cupounVal";
    private static final String FLAYER_SELECTION_MCDONALDS_MOENY_VALUE_EVENT_NAME = "PayMcmoney";

    private AnalyticsManager analyticsManager;
    /**
     * Text appended in bold to the title. It may be null, in which case nothing is appended.
     */
    private String amountDue;

    // Constructor
    public PaymentTypeChooserDialog(MainActivity activity, List<DialogSelectableType> types,
                                    String amountDue,
                                    MyTrayFragment.OnPaymentMethodTypeSelectedListener onPaymentMethodTypeSelectedListener) {
        // The fields are assigned before initOrderTypesListView and fillTexts because those read
        // dialogSelectableTypes and amountDue.
        super(activity);

        // Gets payment method types list and listener
        this.mainActivity = activity;
        dialogSelectableTypes = types;
        onTypeSelectedListener = onPaymentMethodTypeSelectedListener;

        analyticsManager = activity.app().getAnalyticsManager();

        this.amountDue = amountDue;

        // Initializes options list view
        initOrderTypesListView();

        // Load text content in texts
        fillTexts();
    }

    // Methods
    private void selectedPaymentType(DialogSelectableType paymentMethod) {

            // Dismisses first, then updates the order and notifies the listener, and reports last.
            // The report is sent even when no listener is set.
            dismiss();

            // For id "4", the soldier-order flag on the current session order is cleared before
            // the listener sees the choice.
            if(paymentMethod.getId().equals("4")){
                mainActivity.app().getCurrentSessionData().getCurrentOrder().setSoldierOrder(false);
            }
            if (onTypeSelectedListener != null) {
                onTypeSelectedListener.onPaymentMethodTypeSelected(mainActivity, paymentMethod.getId());
            }

        sendReport(paymentMethod);
    }

    /**
     * Reached only for id "4". When showRemoveAllCompensationsMessage returns true, the only
     * follow-up here is that a positive answer dismisses this dialog, and no payment method is
     * selected. When it returns false, the cash confirmation is shown instead.
     */
    private void showRemoveAllCompensationDialog( final DialogSelectableType paymentMethod){
        DialogHelper.OnAlertClickListener alertClickListener = new DialogHelper.OnAlertClickListener() {
            @Override
            public void onAlertClickListener(boolean isPositive) {
                if(isPositive){
                    dismiss();
                }
            }
        };


        if(!mainActivity.app().getCompesationManager().showRemoveAllCompensationsMessage(alertClickListener)){
            showYouAreSureCashDialog(paymentMethod);
        }
    }

    /**
     * Confirm calls selectedPaymentType with the same method. Cancel does nothing here.
     */
    private void showYouAreSureCashDialog(final DialogSelectableType paymentMethod){
        AlertsTranslate alertsTranslate = mainActivity.getTranslators().getAlertsTranslate();
        String messageForMcMoney = alertsTranslate.getMessageYouSelectedCashInStore();
        String bntOk = alertsTranslate.getBtnConfirm();
        String btnCancel = alertsTranslate.getBtnCancel();
        DialogButton button = new DialogButton(bntOk, btnCancel, true, new OnDialogClickListener() {

            @Override
            public void onDialogConfirmClicked(BaseDialog dialog) {
                selectedPaymentType(paymentMethod);
            }

            @Override
            public void onDialogCancelClicked(BaseDialog dialog) {
            }
        });

        // The dialog has an empty title; its message and button texts come from the alerts
        // translations.
        DialogHelper.showTwoChoiceDialog(mainActivity.app(), "", messageForMcMoney, button);
    }

    // Title with the amount due in bold
    private void fillTexts() {
        PopupTranslate popupTranslate = mainActivity.getTranslators().getPopupTranslate();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(popupTranslate.getPaymentOptionsTitle());

        // i marks where the translated title ends, so the bold span covers only the appended
        // amount. Example: a 12-character title plus " 35.90" gives a span from 12 to 18.
        int i = spannableStringBuilder.length();
        String currency = amountDue != null ? " " + amountDue : "";
        spannableStringBuilder.append(currency);
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), i, spannableStringBuilder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        title.setText(spannableStringBuilder);
    }

    // Initializes order types list which is represented as a list view
    private void initOrderTypesListView() {

        // Text direction picks between the RTL and LTR row layouts. The Google Pay row has its own
        // pair, and both chosen layouts go to the adapter.
        boolean isLTR = mainActivity.app().getTimeManager().isLTR();

        int layoutSingleItemRow =  isLTR ? R.layout.choose_item_single_row_ltr : R.layout.choose_item_single_row;

        int layoutGooglePay = isLTR ? R.layout.google_pay_row_ltr : R.layout.google_pay_row;

        ChooseItemTypeDialogListAdapter.OnChooseItemClickListner onChooseItemClickListner = new ChooseItemTypeDialogListAdapter.OnChooseItemClickListner() {
            @Override
            public void OnChooseItemClick(List<DialogSelectableType> data, int rowindex, View view) {

                DialogSelectableType type = data.get(rowindex);

                // Analytics is sent on every click, before any dismissal or confirmation, so the
                // event is already sent even if the cash confirmation is later cancelled.
                reportAnalytics(type);

                // With automatic dismissal on, the dialog closes before the cash prompts, and
                // selectedPaymentType calls dismiss again later.
                if (isAutomaticDissmiss) {
                    dismiss();
                }

                // cash payment
                if (type.getId().equals("4")) {

                    showRemoveAllCompensationDialog(type);

                } else {
                    selectedPaymentType(type);
                }
            }

            // Sends a select_payment_method event carrying the row title. This is separate from
            // the Flyer and GA reports, which run only once a method is actually selected.
            private void reportAnalytics(DialogSelectableType item) {
                Bundle params = new Bundle();
                params.putString("payment_method",item.getTitle());
                AnalyticsManager.getInstance(mainActivity.app()).sendEventToAnalytics("select_payment_method",params,null,null);
            }
        };

        // Entries are removed through the iterator so they can be dropped while the list is
        // walked. Only entries with id "1024" can be removed.
        Iterator<DialogSelectableType> iterator = dialogSelectableTypes.iterator();

        // Google Pay is offered only when it is ready to pay
        while (iterator.hasNext()){

            DialogSelectableType type = iterator.next();
            if(type.getId().equals("1024")
                    && !App.getInstance().getGooglePayManager(App.getInstance().getCurrentActivity()).isReadyToPay()){
                iterator.remove();
            }
        }


        // The list is pruned before the adapter is built and before the height is measured, so
        // both see the same count.
        ChoosePaymentMethodDialogListAdapter adapter =
                new ChoosePaymentMethodDialogListAdapter(mainActivity.app(), dialogSelectableTypes,
                        onChooseItemClickListner, layoutSingleItemRow, layoutGooglePay );
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity());
       // Adds the divider decoration, which draws a line under each row except the last.
       orderTypesList.addItemDecoration(new SimpleDividerItemDecoration(orderTypesList.getContext()));

        orderTypesList.setLayoutManager(mLayoutManager);

        // Gives the list a fixed height sized to the remaining options, rather than letting it
        // wrap its content.
        ViewGroup.LayoutParams params = orderTypesList.getLayoutParams();
        params.height = getOptionsListViewHeight(dialogSelectableTypes);
        orderTypesList.setLayoutParams(params);
        orderTypesList.setAdapter(adapter);
    }

    /**
     * The height is 10 px plus one row height per option, truncated to int. Example: a 50 px row
     * and 3 options give 10 + 150 = 160 px; an empty list gives 10.
     */
    private int getOptionsListViewHeight(List data) {
        return (int) (OptionsListViewHeight_non + mainActivity.getResources().getDimensionPixelSize(R.dimen.choose_item_single_row_height) * data.size());
    }

    // Layout
    private final static float OptionsListViewHeight_non = 10f;

    @Override
    protected int getLayoutId() {
            // The layout is chosen by text direction, matching the row layouts chosen in
            // initOrderTypesListView.
            boolean isLTR = App.getInstance().getTimeManager().isLTR();
            return isLTR ? R.layout.dialog_choose_item_type_ltr : R.layout.dialog_choose_item_type;
    }


    /**
     * Nothing is wired here; all click handling goes through the adapter callback built in
     * initOrderTypesListView.
     */
    @Override
    protected void initListeners() {
    }

    // Setters and Getters
    public void setAutomaticDissmiss(boolean automaticDissmiss) {
        isAutomaticDissmiss = automaticDissmiss;
    }

    public void invalidate(){
        orderTypesList.invalidate();
    }

    /**
     * Reports the chosen method to Flyer by its id and to GA by its title.
     */
    private void sendReport(DialogSelectableType selectedType) {
        sendReportToFlyer(selectedType.getId());
        sendReportToGA(selectedType);
    }

    private void sendReportToFlyer(String paymentKey){
        // The event name is always paymentKey; only the value depends on the id.
        analyticsManager.getFlyerAnalyticsManager().sendTracking(FLAYER_SELECTION_PAYMENT_KEY_EVENT_NAME,getFlayerPaymentValueEvent(paymentKey));

    }

    /**
     * Maps a payment id to its Flyer value constant. Example: "16" gives
     * FLAYER_SELECTION_MCDONALDS_MOENY_VALUE_EVENT_NAME. Any id not listed, such as "1024", gives
     * an empty string.
     */
    private String getFlayerPaymentValueEvent(String paymentKey) {
        String flayerEvent;
        switch(paymentKey){
            case "1":
                flayerEvent = FLAYER_SELECTION_CREDIT_CARD_VALUE_EVENT_NAME;
                break;
            case "2":
                flayerEvent = FLAYER_SELECTION_PAYPAL_VALUE_EVENT_NAME;
                break;
            case "4":
                flayerEvent = FLAYER_SELECTION_CASH_VALUE_EVENT_NAME;
                break;
            case "8":
                flayerEvent = FLAYER_SELECTION_CLUB_CUPON_VALUE_EVENT_NAME;
                break;
            case "16":
                flayerEvent = FLAYER_SELECTION_MCDONALDS_MOENY_VALUE_EVENT_NAME;
                break;
            default:
                flayerEvent = "";
                break;
        }
        return flayerEvent;
    }

    /**
     * Uses the fixed screen, category and action names, with the method title as the label.
     */
    private void sendReportToGA(DialogSelectableType paymentMethod) {
        analyticsManager.getGoogleAnalytics().reportEvent(GA_SCREEN_NAME,
                GA_CATEGORY_NAME, GA_ACTION, paymentMethod.getTitle());
    }

    @Override
    protected void initViews(View view) {
        // Assigns the views that fillTexts and initOrderTypesListView depend on.
        title = (TextView) findViewById(R.id.title);
        orderTypesList = (RecyclerView) findViewById(R.id.orderTypesList);
    }

    @Override
    protected int getRootLayoutId() {
        return R.id.rootLayout;
    }

    public String getAmountDue() {
        return amountDue;
    }

    /**
     * Draws the divider drawable below each row except the one at the last adapter position.
     */
    private class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
        private Drawable mDivider;

        public SimpleDividerItemDecoration(Context context) {
            mDivider = context.getResources().getDrawable(R.drawable.line_devider);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // Dividers span the list width inside its left and right padding.
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            // Loops over adapter positions and reads the child at the same index.
            int childCount = parent.getAdapter().getItemCount();
            for (int i = 0; i < childCount; i++) {
                if (i != (childCount - 1)) {
                    try {
                        View child = parent.getChildAt(i);
                        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                        // Each divider starts just below the child's bottom margin and is as tall
                        // as the drawable's intrinsic height.
                        int top = child.getBottom() + params.bottomMargin;
                        int bottom = top + mDivider.getIntrinsicHeight();
                        mDivider.setBounds(left, top, right, bottom);
                        mDivider.draw(c);
                    } catch (Exception e) {
                        // An exception while placing one divider is printed, and the loop goes on
                        // to the next row.
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
