/*
 * Shows the user's saved payment tokens for one payment method and lets them pay with a token, add
 * one, rename one or delete one. onCreateView reads the method id, flags and token list from the
 * arguments, inflates an RTL or LTR layout, binds the views, then builds the list adapter and its
 * listeners. Row taps in payment mode start a payment through the payment manager, guarded by a
 * short lock against repeat taps. Deletes and renames go to the server, and on success the list is
 * re-read from the session user and written back into the arguments.
 */
package il.co.calrivia.mcdonalds.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.adapters.SavedPaymentTokentAdapter;
import il.co.calrivia.mcdonalds.adapters.SwipeSmartArrayAdapter;
import il.co.calrivia.mcdonalds.analytics.AnalyticsManager;
import il.co.calrivia.mcdonalds.base.BaseDialog;
import il.co.calrivia.mcdonalds.custom_views.ContinueButtonView;
import il.co.calrivia.mcdonalds.custom_views.CustomListViewAndButton;
import il.co.calrivia.mcdonalds.data.PaymentToken;
import il.co.calrivia.mcdonalds.interfaces.OnDialogClickListener;
import il.co.calrivia.mcdonalds.interfaces.OnSwipeBtnClicked;
import il.co.calrivia.mcdonalds.server_requests.DeleteUserCardServerRequest;
import il.co.calrivia.mcdonalds.server_requests.EditUserCardServerRequest;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.utils.android.DialogButton;
import il.co.calrivia.mcdonalds.utils.android.DialogHelper;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import li.co.inmanage.mcdonalds.translate.AlertsTranslate;
import li.co.inmanage.mcdonalds.translate.SavedPaymentTokenTranslate;

/**
 * The method id decides titles, labels, analytics names and request details; "2" and "32" follow
 * the PayPal and meal-card branches marked in getDeleteCardMessage.
 */
public class SavedPaymentTokenFragment extends PaymentFragment {

    /**
     * Screen, category, action and label strings passed to the Google Analytics manager.
     */
    private static final String GA_CATEGORY_NAME = "Order_Tray2Pay";
    private static final String GA_CRADIT_CARDS_SCREEN_NAME = "Choose/Ad Credit";
    private static final String GA_PAYPAL_SCREEN_NAME = "Pay with Pay Pal";
    private static final String GA_PAY_ACTION_NAME = "Pay";
    private static final String GA__DELETE_ACTION_NAME = "Delete Credit";

    private static final int LAYOUT_RESOURCE = R.layout.fragment_saved_payment_tokens;

    /**
     * Argument keys read in onCreateView; any key left out keeps the field's default, except that
     * PAYMENT_METHOD_ID must be supplied because paymentMethodId is compared with equals without a
     * null check.
     */
    public static final String IS_PAYMENT_MODE = "isPaymentMode";
    public static final String IS_CONTINUATION_PAYMENT = "isContinuationPayment";
    public static final String IS_UES_MCMONEY_ID = "isUseMcmoney";
    public static final String PAYMENT_METHOD_ID = "paymentMethodId";
    public static final String CREDIT_CARDS = "creditCards";

    private static final int LAYOUT_RESOURCE_LTR = R.layout.fragment_saved_payment_tokens_ltr;
    private static final int SINGLE_ROW = R.layout.saved_payment_tokens_single_row;
    private static final int SINGLE_ROW_LTR = R.layout.saved_payment_tokens_single_row_ltr;
    /**
     * Chooses both the fragment layout and the row layout.
     */
    boolean isLTR;

    /**
     * Recomputed on each row tap from whether the adapter has any open row.
     */
    private boolean isInEditMode;
    private SavedPaymentTokenTranslate translator;

    private TextView tvPaymentTitle;
    private ContinueButtonView editButton;

    /**
     * data
     */
    private boolean isPaymentMode;
    private boolean isUseMcmoney;

    private boolean isContinuationPayment = false;

    private String paymentMethodId;
    private List<PaymentToken> creditCards;
    private SavedPaymentTokentAdapter adapter;

    /**
     * Cleared when a payment request is sent and set again 2500 ms later, so taps in that window
     * start no second request.
     */
    private boolean canSendDoPayment = true;


    private ContinueButtonView addCardButton;


    private ListView lvCards;

    private CustomListViewAndButton customListViewAndButton;

    /**
     * onCreate runs before onCreateView, so the ADJUST_PAN set there replaces this ADJUST_RESIZE
     * while the view is built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LoggingHelper.entering();

        // getArguments() must be non-null here, since every read below uses it without a check.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        translator = getTranslators().getSavedPaymentTokenTranslate();

        /**
         * get data
         */
        if (getArguments().containsKey(PAYMENT_METHOD_ID))
            paymentMethodId = getArguments().getString(PAYMENT_METHOD_ID);
        // The containsKey guards keep field defaults when a key is absent: isContinuationPayment
        // stays false, and a value already given through setContinuationPayment survives.
        if (getArguments().containsKey(IS_PAYMENT_MODE))
            isPaymentMode = getArguments().getBoolean(IS_PAYMENT_MODE, false);
        if (getArguments().containsKey(IS_UES_MCMONEY_ID))
            isUseMcmoney = getArguments().getBoolean(IS_UES_MCMONEY_ID, false);
        if (getArguments().containsKey(IS_CONTINUATION_PAYMENT))
            isContinuationPayment = getArguments().getBoolean(IS_CONTINUATION_PAYMENT, false);

        /**
         * credit cards
         */
        this.creditCards = new ArrayList<>();
        // Without this key the list stays empty. With it, the list is replaced by the stored
        // object, which must be a List of PaymentToken.
        if (getArguments().containsKey(CREDIT_CARDS)) {
            creditCards = (List<PaymentToken>) getArguments().getSerializable(CREDIT_CARDS);
        }

        isLTR = app().getTimeManager().isLTR();


        // The order matters: initViews binds lvCards, and initCardsAdapter hands lvCards to the
        // adapter and sets listeners on it.
        View view = initLayout(inflater, container);
        initViews(view);
        initCardsAdapter();
        // Only the "32" method loads the current order's cart from the session data.
        if (paymentMethodId.equals("32"))
           setCart(app().getCurrentSessionData().getCurrentOrder().getCart());

        return view;
    }


    @Override
    public View initLayout(LayoutInflater inflater, ViewGroup container) {

        // Neither layout is attached to container here; the fragment framework attaches the
        // returned view.
        if (!isLTR)
            return inflater.inflate(LAYOUT_RESOURCE, container, false);
        else
            return inflater.inflate(LAYOUT_RESOURCE_LTR, container, false);
    }


    /**
     * Also called after a successful delete. Each call builds a new adapter over the current
     * creditCards, then runs initListeners again, which replaces the list listeners and creates a
     * new CustomListViewAndButton.
     */
    private void initCardsAdapter() {
        adapter = new SavedPaymentTokentAdapter(app(), (isLTR ? SINGLE_ROW_LTR : SINGLE_ROW), creditCards);
        adapter.setListView(lvCards);

        initListeners();
    }

    private void initViews(View view) {
        tvPaymentTitle = (TextView) view.findViewById(R.id.title);

        editButton = (ContinueButtonView) view.findViewById(R.id.editButton);

        addCardButton = (ContinueButtonView) view.findViewById(R.id.addCardButton);

        lvCards = (ListView) view.findViewById(R.id.listView);

        // The add button is shown only in payment mode; otherwise the screen only manages tokens.
        addCardButton.setVisibility(isPaymentMode ? View.VISIBLE : View.GONE);

        addCardButton.setOnClickListener(onClickListener);

        fillTexts();
    }

    /**
     * For "32" the add action opens the add-meal-card screen; for any other method it sends a
     * payment request with a null token id.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.addCardButton) {

                if(paymentMethodId.equals("32"))
                    app().getAccountManager().pushAddMealCardFragment(isUseMcmoney, isContinuationPayment,null);
                else
                    app().getPaymentManager().sendDoPaymentServerRequest(paymentMethodId, null, isUseMcmoney, null, isContinuationPayment);

            }
        }
    };


    /**
     * In management mode the title comes from translations: "2" gives the PayPal title, "32" the
     * meal-card title, and any other id the credit-card title. In payment mode, ids other than
     * "32" look up the title in a server-provided map keyed by id, cast to String.
     */
    private void fillTexts() {
        SavedPaymentTokenTranslate translate = getTranslators().getSavedPaymentTokenTranslate();
        String title = "";

        if (!isPaymentMode) {
            if (paymentMethodId.equals("2")) {
                title = translate.getPaypalSavedAccounts();
            } else if (paymentMethodId.equals("32")) {
                title = getTranslators().getAddMealCardTranslate().getMobileCouponCardSaveAccounts();
            } else {
                title = translate.getCreditCardsSavedAccounts();
            }
        } else {
            if (paymentMethodId.equals("32")) {
                title = getTranslators().getAddMealCardTranslate().getMealCartMainTitle();

            } else {

                title = (String) app().getCurrentSessionData().getGeneralDeclarationResponse().getPaymentMethodsSavedTokensFragmentTitleMap().get(paymentMethodId);
            }

        }

        this.tvPaymentTitle.setText(title);

        this.editButton.setText(this.translator.getEdit());
        if (isPaymentMode) {

            // Only "1" gets the add-items label; every other id, "32" included, gets the PayPal
            // add-account label.
            String addButtonTitle = this.paymentMethodId.equals("1") ? this.translator.getAddItems() : this.translator.getPaypalAddAccount();
            this.addCardButton.setText(addButtonTitle);

        }
    }

    /**
     * <<<<<<<<<<<<<<<<DIALOGS>>>>>>>>>>>>>>>
     */

    private void showYouAreSureToDeleteCardDialog(final PaymentToken card) {
        AlertsTranslate alertsTranslate = getTranslators().getAlertsTranslate();
        // The confirmation dialog is shown with an empty title; all the text is in the message.
        String alertTitle = "";
        String alertMessage = getDeleteCardMessage(card);

        String confirmText = alertsTranslate.getBtnYes();
        String cancelText = alertsTranslate.getBtnNo();

        // Confirm runs removeCard before closing the dialog, so the delete request is sent
        // whatever the later response; cancel only closes it.
        DialogButton dialogButton = new DialogButton(confirmText, cancelText, true, new OnDialogClickListener() {
            @Override
            public void onDialogConfirmClicked(BaseDialog dialog) {
                removeCard(card);
                dialog.cancel();
            }

            @Override
            public void onDialogCancelClicked(BaseDialog dialog) {
                dialog.cancel();
            }
        });

        DialogHelper.showTwoChoiceDialog(app(), alertTitle, alertMessage, dialogButton);
    }

    /**
     * Builds the prompt from the translated question plus the token title. Only the credit branch
     * also appends the last four digits, e.g. question + " " + "Visa" + " " + "1234".
     */
    private String getDeleteCardMessage(PaymentToken card) {
        AlertsTranslate translate = getTranslators().getAlertsTranslate();

        String message = "";

        if (paymentMethodId.equals("2")) {//paypal
            message = translate.getYouSureYouWantToDeletePaypalCardNumber();
            message = message + " " + card.getTitle();
        } else if (paymentMethodId.equals("32")) {//meal card
            message = translate.getYouSureYouWantToDeleteMealCardNumber();
            message = message + " " + card.getTitle();
        } else {//credit
            message = translate.getYouSureYouWantToDeleteCreditCardNumber();
            message = message + " " + card.getTitle();
            message = message + " " + card.getLas4tDigits();
        }

        return message;
    }

    /**
     * record to server
     **/
    private void removeCard(final PaymentToken card) {
        // Failure leaves the list and the toast untouched, since onFailure does nothing.
        sendRequest(new DeleteUserCardServerRequest(app(), card.getId(), paymentMethodId, new OnServerRequestDoneListener() {

            @Override
            public void onSuccess(String requestName, Object result) {
                // The list is taken from the session user's saved tokens for this method rather
                // than edited locally. It is stored back into the arguments so a view built later
                // starts from the new list.
                creditCards = (List<PaymentToken>) app().getCurrentSessionData().getUser().getSavedPaymentTokens().get(paymentMethodId);
                getArguments().putSerializable(CREDIT_CARDS, (Serializable) creditCards);
                // The adapter is rebuilt instead of updated, which also resets every open or edit
                // row.
                initCardsAdapter();

                String toastMessage = getTranslators().getToastTranslate().getSavedPaymentCardNumberDeleted();
                // "[card_id]" is replaced with the title and last four digits, each preceded by a
                // space; a message without the placeholder is shown as is.
                if (toastMessage.contains("[card_id]")) {
                    toastMessage = toastMessage.replace("[card_id]", " " + card.getTitle() + " " + card.getLas4tDigits());
                }
                activity().showToast(toastMessage);
            }

            @Override
            public void onFailure(String requestName, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {

            }
        }));
    }


    /**
     * Unlike removeCard, success here passes the re-read list to the existing adapter, so the
     * listeners and the CustomListViewAndButton stay in place.
     */
    private void editCardNameAtServer(final PaymentToken card, String newCardName, final int position) {
        sendRequest(new EditUserCardServerRequest(app(), card.getId(), paymentMethodId, newCardName, new OnServerRequestDoneListener() {
            @Override
            public void onSuccess(String requestName, Object result) {
                creditCards = (List<PaymentToken>) app().getCurrentSessionData().getUser().getSavedPaymentTokens().get(paymentMethodId);
                getArguments().putSerializable(CREDIT_CARDS, (Serializable) creditCards);
                adapter.setNewData(creditCards);
            }

            @Override
            public void onFailure(String requestName, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {

            }
        }));
    }

    /**
     * print ga
     **/

    private void reportDoPaymentClickedToGA(PaymentToken paymentToken) {
        // Only "1" reports under the credit-card screen with label "PayCredit"; every other id,
        // "32" included, reports as PayPal.
        boolean isCreditCard = paymentMethodId.equals("1");
        String screenName = isCreditCard ? GA_CRADIT_CARDS_SCREEN_NAME : GA_PAYPAL_SCREEN_NAME;
        String actionLabel = isCreditCard ? "PayCredit" : "PayPayPal";

        getGoogleAnalyticsManager().reportEvent(screenName, GA_CATEGORY_NAME, GA_PAY_ACTION_NAME, actionLabel);
    }

    /**
     * listeners
     **/

    private void initListeners() {
        lvCards.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // In edit mode (rows opened by the edit button or a swipe) row taps do nothing;
                // outside payment mode they also do nothing, so the list is only for managing tokens.
                isInEditMode = !adapter.isAllRowsClosed();
                if (!isInEditMode) {
                    if (isPaymentMode) {
                         // An expired token shows an alert titled with a translation and sends no
                         // request.
                         if (creditCards.get(i).isExpired()) {
                            DialogHelper.showAlertDialog(app(), getTranslators().getMcmoneyTranslate().getCreditCardExpiredPopupTitle());
                        } else {//pay
                            if (canSendDoPayment) {
                                // Only "32" passes the token's type id; other methods pass null in
                                // that position.
                                if(paymentMethodId.equals("32")){
                                    app().getPaymentManager().sendDoPaymentServerRequest(paymentMethodId, creditCards.get(i).getId(), isUseMcmoney, creditCards.get(i).getTypeID(), isContinuationPayment);
                                    reportDoPaymentClickedToGA(creditCards.get(i));
                                }else {
                                    app().getPaymentManager().sendDoPaymentServerRequest(paymentMethodId, creditCards.get(i).getId(), isUseMcmoney, null, isContinuationPayment);
                                    reportDoPaymentClickedToGA(creditCards.get(i));
                                }

                                // block repeated payment requests for a short while
                                canSendDoPayment = false;
                                // new Handler() binds to the looper of the calling thread, here
                                // the UI thread that delivers the click, so the reset runs on that
                                // thread. For example, a tap at 0 ms sends a request, taps until
                                // 2500 ms are ignored, and the next tap after that sends again.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        canSendDoPayment = true;
                                    }
                                }, 2500);
                            }
                        }
                    }
                }

            }
        });


        // A successful rename sends the request and puts the list control in EDIT state before any
        // server reply. onTitleNotChanged uses toEdit to choose between EDIT and CLOSE.
        adapter.setOnTitleChangedListener(new SwipeSmartArrayAdapter.OnTitleChangedListener<PaymentToken>() {
            @Override
            public void onTitleChanged(PaymentToken dataItem, String newTitle, int index) {
                editCardNameAtServer(dataItem, newTitle, index);
                customListViewAndButton.setStateEnum(CustomListViewAndButton.StateEnum.EDIT);
            }

            @Override
            public void onTitleNotChanged(boolean toEdit) {
                customListViewAndButton.setStateEnum(toEdit ? CustomListViewAndButton.StateEnum.EDIT : CustomListViewAndButton.StateEnum.CLOSE);
            }
        });

        // Wires the list to the edit button and to swipe actions; the remove, edit and duplicate
        // callbacks below get the row index.
        customListViewAndButton = new CustomListViewAndButton(app(), lvCards, editButton, activity().getTranslators());
        customListViewAndButton.setOnSwipeBtnClicked(new OnSwipeBtnClicked() {
            @Override
            public void onRemoveClicked(final int index) {

                // The index reads from creditCards, so it must match the adapter's current rows;
                // both are replaced together on delete and rename.
                showYouAreSureToDeleteCardDialog(creditCards.get(index));

                getGoogleAnalyticsManager().reportEvent(GA_CRADIT_CARDS_SCREEN_NAME, GA_CATEGORY_NAME, GA__DELETE_ACTION_NAME, "");
                // Analytics use "remove_payment_info" only for "1" and "remove_paypal_info" for
                // every other id. These events are sent when remove is tapped, before the user
                // confirms in the dialog.
                AnalyticsManager.getInstance(app()).sendEventToAnalytics(paymentMethodId.equals("1")?"remove_payment_info":"remove_paypal_info",null,null,null);
            }

            @Override
            public void onEditClicked(int index) {
                // Only "2" sends an analytics event on edit; other ids do nothing here, and the
                // rename itself comes through onTitleChanged.
                if(paymentMethodId.equals("2")){
                    AnalyticsManager.getInstance(app()).sendEventToAnalytics("edit_paypal_info",null,null,null);
                }
            }

            @Override
            public void onDuplicateClicked(int index) {

            }
        });
    }

    /**
     * Read only when a payment or add action runs. If the arguments contain
     * IS_CONTINUATION_PAYMENT, a later onCreateView overwrites this value.
     */
    public void setContinuationPayment(boolean continuationPayment) {
        isContinuationPayment = continuationPayment;
    }

    /**
     * Reports true to the base class, though onCreateView sets the window to ADJUST_PAN.
     */
    @Override
    protected boolean isSoftInputAdjstResize() {
        return true;
    }
}
