/*
 * Lets the user pick a meal card type from a horizontal list and then either fill in that card's
 * fields in the app or, for external card types, complete the flow in an embedded web page.
 * onCreateView reads the optional arguments into fields, then runs initViews, initAdapters and
 * initListeners in that order. Each selection goes through onMealCardSelected, which switches
 * between the field form and the web view. On submit, checkIfFormValid encrypts the field values
 * into AddMealCardValues, the host listener adds the card, and its success callback triggers the
 * inherited doPayment. For external cards, onPageFinished watches the URLs the web view finishes
 * loading and routes success or failure to the inherited payment handlers.
 */
package il.co.calrivia.mcdonalds.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.adapters.BaseRecyclerAdapter;
import il.co.calrivia.mcdonalds.adapters.MealCardCompanyAdapter;
import il.co.calrivia.mcdonalds.adapters.MealCardsAdapter;
import il.co.calrivia.mcdonalds.adapters.MealCardsFieldAdapter;
import il.co.calrivia.mcdonalds.custom_views.ContinueButtonView;
import il.co.calrivia.mcdonalds.custom_views.InmanageEditText;
import il.co.calrivia.mcdonalds.custom_views.InmanageSwitch;
import il.co.calrivia.mcdonalds.custom_views.InmanageTextView;
import il.co.calrivia.mcdonalds.data.AddMealCardValues;
import il.co.calrivia.mcdonalds.data.MealCard;
import il.co.calrivia.mcdonalds.data.MealCardField;
import il.co.calrivia.mcdonalds.data.MealCardFieldType;
import il.co.calrivia.mcdonalds.data.PaymentSubType;
import il.co.calrivia.mcdonalds.dialogs.AddMealCardDialog;
import il.co.calrivia.mcdonalds.image_fetcher.ImageUtils;
import il.co.calrivia.mcdonalds.managers.ScanManager;
import il.co.calrivia.mcdonalds.server_responses.DoPaymentResponse;
import il.co.calrivia.mcdonalds.utils.android.BaseEncryption;
import il.co.calrivia.mcdonalds.utils.android.DialogHelper;
import il.co.calrivia.mcdonalds.utils.android.FileUtils;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;
import il.co.calrivia.mcdonalds.utils.android.TextUtils;
import il.co.calrivia.mcdonalds.utils.android.WebViewUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import li.co.inmanage.mcdonalds.translate.AddMealCardTranslate;
import li.co.inmanage.mcdonalds.translate.AlertsTranslate;

/**
 * Relies on PaymentFragment for doPayment, handleSuccessfulPayment, handlePaymentFaliure,
 * reportToAnalytics and the doPaymentResponse and paymentMethodId fields, which the web view
 * client writes on success.
 */
public class AddMealCardFragment extends PaymentFragment {

    private InmanageTextView tvChooseMealCardTitle;
    private ImageView ivMealCardsInfo;
    RecyclerView rvChooseMealFields;
    private RecyclerView rvChooseMealCardType;
    private RelativeLayout rlSaveCard;
    private ContinueButtonView btnSubmitForm;
    /**
     * Only the values of this map are used, in the map's own iteration order, before initAdapters
     * filters them and sorts them by getOrderNum.
     */
    private HashMap<String, MealCard> mealCardHashMap;
    /**
     * Bitmask tested against each card's getBranchFeatures by checkBitwiseIsShow outside the
     * personal zone. It stays zero when the argument is absent.
     */
    private int storeFeatures;
    private boolean isPersonalZone = false;
    /**
     * Passed unchanged to the server URL request and to doPayment.
     */
    boolean isContinuationPayment = false;
    private OnAddMealCardListener onAddMealCardListener;
    /**
     * Rebuilt from scratch on every checkIfFormValid call. The submit success callback reads its
     * type id, so it must not be replaced between validation and that callback.
     */
    private AddMealCardValues addMealCardValues;
    /**
     * Null until a card is chosen. While it is null, checkIfFormValid returns false.
     * onPageFinished reads its id after a successful web payment.
     */
    private MealCard selectedMealCard;
    /**
     * Flipped on every tap on the company field, and the popup opens only when the flip leaves it
     * false. Starting from true, the first tap opens the popup and the second does not. Tapping a
     * field row sets it back to true, so the next tap opens the popup again.
     */
    private boolean isSubItemClick = true;
    /**
     * Reset to null each time a card with sub types is bound, so a company chosen for one card
     * never carries over to another. It is required while the company field is visible.
     */
    private PaymentSubType selectedPaymentSubType;
    private InmanageEditText etDrop;
    private LinearLayout llNoCardChosen;
    private InmanageSwitch switcher;
    private InmanageTextView switchText;
    private InmanageTextView tvNoCardChosen;
    private ListPopupWindow companyListPopup;
    private LinearLayout llBottomBtns;
    /**
     * Card id compared with each card's getId in initAdapters. Null means nothing is preselected.
     */
    private String preSelectedMealCard;
    boolean isUseMcmoney;

    /**
     * URL cache per external card id, so selecting the same card again loads the page without a
     * new server request. A key stored with a null or empty value is neither loaded nor requested
     * again.
     */
    private HashMap<String, String> mUrl = new HashMap<>();
    private WebView addCardWebView;

    private ContinueButtonView btnScanCard;

    /**
     * Argument keys read in onCreateView. Every key is optional, and a missing one leaves the
     * matching field at its default.
     */
    public static final String KEY_MEAL_CARD_LIST = "meal_card_list";
    public static final String KEY_STORE_FEATURES_KEY = "store_features";
    public static final String KEY_PERSONAL_ZONE_KEY = "personal_zone";
    public static final String KEY_IS_CONTINUATION_PAYMENT_KEY = "is_continuation_payment";
    public static final String KEY_PRE_SELECTED_MEAL_CARD = "payment_method_id";
    public static final String KEY_ISUSEMCMONEY_KEY = "isUseMcmoney";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments bundle must be set before the view is created, because getArguments is
        // dereferenced without a null check.
        LoggingHelper.entering();
        View v = initLayout(inflater, container);

        if (getArguments().containsKey(KEY_MEAL_CARD_LIST)) {
            mealCardHashMap = (HashMap<String, MealCard>) getArguments().getSerializable(KEY_MEAL_CARD_LIST);
        }

        if (getArguments().containsKey(KEY_STORE_FEATURES_KEY)) {
            storeFeatures = getArguments().getInt(KEY_STORE_FEATURES_KEY);
        }

        if (getArguments().containsKey(KEY_PERSONAL_ZONE_KEY)) {
            isPersonalZone = getArguments().getBoolean(KEY_PERSONAL_ZONE_KEY);
        }

        if (getArguments().containsKey(KEY_ISUSEMCMONEY_KEY)) {
            isUseMcmoney = getArguments().getBoolean(KEY_ISUSEMCMONEY_KEY);
        }

        if (getArguments().containsKey(KEY_IS_CONTINUATION_PAYMENT_KEY)) {
            isContinuationPayment = getArguments().getBoolean(KEY_IS_CONTINUATION_PAYMENT_KEY);
        }

        if (getArguments().containsKey(KEY_PRE_SELECTED_MEAL_CARD)) {
            preSelectedMealCard = getArguments().getString(KEY_PRE_SELECTED_MEAL_CARD);
        }

        // initViews must run before initAdapters, because a preselected card is bound during
        // initAdapters and touches those views. initListeners then attaches handlers to the same
        // views.
        initViews(v);
        initAdapters();
        initListeners();

        // Hands the current order's cart to the inherited setCart.
        setCart(app().getCurrentSessionData().getCurrentOrder().getCart());

        return v;
    }

    private void initViews(View v) {
        tvChooseMealCardTitle = v.findViewById(R.id.tvChooseMealCardTitle);
        rvChooseMealFields = v.findViewById(R.id.rvChooseMealFields);
        rvChooseMealCardType = v.findViewById(R.id.rvChooseMealCardType);
        rlSaveCard = v.findViewById(R.id.rlSaveCard);
        ivMealCardsInfo = v.findViewById(R.id.ivMealCardsInfo);
        // The info icon starts hidden, so its dialog listener only matters if the icon is shown
        // elsewhere.
        ivMealCardsInfo.setVisibility(View.GONE);
        btnSubmitForm = v.findViewById(R.id.btnSubmitForm);
        btnScanCard = v.findViewById(R.id.btnScanCard);
        addCardWebView = v.findViewById(R.id.addCardWebView);
        llBottomBtns = v.findViewById(R.id.llBottomBtns);
        etDrop = v.findViewById(R.id.etDrop);
        llNoCardChosen = v.findViewById(R.id.llNoCardChosen);
        switcher = v.findViewById(R.id.switcher);
        switchText = v.findViewById(R.id.switchText);
        tvNoCardChosen = v.findViewById(R.id.tvNoCardChosen);

        // the user always chooses whether to save the card; the default comes from the general declaration
        switcher.setChecked(app().getCurrentSessionData().getGeneralDeclarationResponse().isSaveMealCard());



        // Until a card is chosen, only the placeholder message shows. onMealCardSelected hides it
        // and reveals the controls that match the card.
        llNoCardChosen.setVisibility(View.VISIBLE);
        llBottomBtns.setVisibility(View.GONE);

        fillTexts();
    }

    /**
     * init meal card recycler view adapter
     */
    private void initAdapters() {
        // True just when a preselected card id arrived in the arguments.
        boolean isPreLoad;
        if (preSelectedMealCard != null) {
            isPreLoad = true;
        } else {
            isPreLoad = false;
        }

        ArrayList<MealCard> mealCardList = new ArrayList<>();
        //get map data to list
        if (isPersonalZone) {
            // Every card's selected flag is rewritten here, so at most the preselected card starts
            // marked. It is bound with a null adapter and view, so there is no snapping and no
            // adapter refresh at this point.
            for (MealCard mealCard : mealCardHashMap.values()) {
                if (isPreLoad && mealCard.getId().equals(preSelectedMealCard)) {
                    onMealCardSelected(mealCard, null, null);
                    mealCard.setSelected(true);
                } else {
                    mealCard.setSelected(false);
                }
                if (!mealCard.isExternal()) { //in personal zone  don't add external payment types
                    mealCardList.add(mealCard);
                }
            }
        } else {
            for (MealCard mealCard : mealCardHashMap.values()) {
                if (isPreLoad && mealCard.getId().equals(preSelectedMealCard)) {
                    onMealCardSelected(mealCard, null, null);
                    mealCard.setSelected(true);
                } else {
                    mealCard.setSelected(false);
                }
                // Outside the personal zone, a card is listed only when checkBitwiseIsShow accepts
                // its branch features against the store's mask.
                if (checkBitwiseIsShow(storeFeatures, mealCard.getBranchFeatures())) {
                    mealCardList.add(mealCard);
                }
            }
        }

        // Ascending by getOrderNum through compareTo, so every listed card needs a non-null order
        // number.
        mealCardList.sort(new Comparator<MealCard>() {
            @Override
            public int compare(MealCard m1, MealCard m2) {
                return m1.getOrderNum().compareTo(m2.getOrderNum());
            }
        });

        // Each item's width comes from getWidthFeatureButtn, about a 4.5th of the screen width.
        final MealCardsAdapter mealCardsAdapter = new MealCardsAdapter(app(), mealCardList, getWidthFeatureButtn());
        mealCardsAdapter.setOnItemSelectedListener(new BaseRecyclerAdapter.OnItemSelectedListener<MealCard>() {
            @Override
            public void onItemSelected(MealCard item, int position, View v) {
                onMealCardSelected(item, mealCardsAdapter, v);
            }
        });


        // reverseLayout is on for right-to-left locales, so the list starts from the right edge.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(app(), LinearLayoutManager.HORIZONTAL, !app().getTimeManager().isLTR());
        //create dividers
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(rvChooseMealCardType.getContext(),
                linearLayoutManager.getOrientation());
        rvChooseMealCardType.addItemDecoration(dividerItemDecoration);
        rvChooseMealCardType.setLayoutManager(linearLayoutManager);
        rvChooseMealCardType.setAdapter(mealCardsAdapter);

    }


    private void fillTexts() {
        AddMealCardTranslate addMealCardTranslate = getTranslators().getAddMealCardTranslate();
        tvChooseMealCardTitle.setText(addMealCardTranslate.getAddMealCardMainTitle());
        switchText.setText(addMealCardTranslate.getMealCartSwitchTitle());
        btnSubmitForm.setText(addMealCardTranslate.getMealCartContinueButtonTitle());
        tvNoCardChosen.setText(addMealCardTranslate.getMobileNoMealCardSelected());
        btnScanCard.setText(addMealCardTranslate.getMobileMealcardScanBtn());
    }

    @Override
    public View initLayout(LayoutInflater inflater, ViewGroup container) {
        // Picks the left-to-right or right-to-left layout. Both layouts must contain every id that
        // initViews looks up.
        if (app().getTimeManager().isLTR()) {
            return inflater.inflate(R.layout.fragment_choose_meal_card_ltr, container, false);
        }
        return inflater.inflate(R.layout.fragment_choose_meal_card, container, false);
    }


    /**
     * Reached both from the preload in initAdapters (adapter and view null) and from list taps
     * (both set).
     */
    private void onMealCardSelected(MealCard item, MealCardsAdapter mealCardsAdapter, View v) {
        selectedMealCard = item;

        // Snaps only for taps when the list has more than five cards. For example, six cards snap
        // and five do not.
        if (v != null && mealCardsAdapter.getData().size() > 5)
            snapToPosition(v);

        toggleViewsIsExternal(item.isExternal());

        llNoCardChosen.setVisibility(View.GONE);

        rlSaveCard.setVisibility(item.isAllowSaveGiftCard() ? View.VISIBLE : View.GONE);
        //the user always chooses whether to save the card; the default comes from the general declaration
        //but only if the card allows saving (isAllowSaveGiftCard)
            switcher.setChecked(selectedMealCard.isAllowSaveGiftCard() && app().getCurrentSessionData().getGeneralDeclarationResponse().isSaveMealCard());

        btnScanCard.setVisibility(item.isAllowScanGiftCard() ? View.VISIBLE : View.GONE);

        btnScanCard.setImageVisibility(View.VISIBLE);
        btnScanCard.setText(selectedMealCard.getScanButtonTitle());
        ViewGroup.LayoutParams layoutParams =  btnScanCard.getContinueImage().getLayoutParams();
        // Fixed at 160 by 160 pixels for the scan button's image, whatever the screen density.
        layoutParams.width = 160;
        layoutParams.height = 160;
        btnScanCard.getContinueImage().setLayoutParams(layoutParams);

        ImageUtils.loadImage(selectedMealCard.getScanImage(),btnScanCard.getContinueImage());


        // External cards load a web page. A cached non-empty URL is reused, and a card with no
        // cache entry first asks the server for a URL, then caches it. In both paths the page
        // loads only inside the cookie callback, so the cookie is set before loadUrl.
        if (item.isExternal()) {
            if (mUrl != null && mUrl.containsKey(item.getId()) && mUrl.get(item.getId()) != null && !mUrl.get(item.getId()).isEmpty()) {
                WebViewUtils.setCookie(app(), new ValueCallback<Boolean>() {
                    @Override
                    public void onReceiveValue(Boolean aBoolean) {
                        initWebView(mUrl.get(item.getId()));
                    }
                });
            } else if (!mUrl.containsKey(item.getId())) {
                app().getPaymentManager().sendDoPaymentServerRequest("32", null, isUseMcmoney, item.getId(), isContinuationPayment, new OnGetUrlResponse() {
                    @Override
                    public void getUrl(String url) {
                        mUrl.put(item.getId(), url);
                        WebViewUtils.setCookie(app(), new ValueCallback<Boolean>() {
                            @Override
                            public void onReceiveValue(Boolean aBoolean) {
                                initWebView(url);
                            }
                        });
                    }
                }, null);
            }
        } else {
            // Non-external cards get the native form with optional company picker and field list.
            setFieldsAdapter(item);
        }
        // Only list taps refresh the selection marks here. The preload path marks its card itself
        // in initAdapters.
        if (mealCardsAdapter != null) {
            setSelectedMealCardView(mealCardsAdapter.getData(), item);
            mealCardsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public String getFragmentSimpleName() {
        return getClass().getSimpleName();
    }

    /**
     * Reconfigures the same web view on every call, then loads the URL with client watching page
     * events.
     */
    private void initWebView(String url) {
        addCardWebView.setWebViewClient(client);

        WebSettings webSettings = addCardWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDomStorageEnabled(true);
        addCardWebView.getSettings().setLoadWithOverviewMode(true);
        addCardWebView.getSettings().setUseWideViewPort(true);
        addCardWebView.requestFocus();
        // Below API 26, the view also takes focus from touch in addition to requestFocus.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            addCardWebView.requestFocusFromTouch();
        }
        // Accepts cookies, including third-party ones for this view, so the cookie set before
        // loading and any the page sets are kept.
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(addCardWebView, true);

        addCardWebView.loadUrl(url);
    }

    private void setFieldsAdapter(MealCard item) {
        // Shows the bottom buttons again, because toggleViewsIsExternal hides them for external
        // cards.
        llBottomBtns.setVisibility(View.VISIBLE);
        if (item.getPaymentSubTypeList() != null && !item.getPaymentSubTypeList().isEmpty()) {
            AddMealCardTranslate addMealCardTranslate = getTranslators().getAddMealCardTranslate();
            etDrop.setVisibility(View.VISIBLE);
            selectedPaymentSubType = null;
            etDrop.setText("");
            // With no input type and no focus, a tap reaches the click listener as a dropdown
            // instead of opening the keyboard.
            etDrop.setInputType(InputType.TYPE_NULL);
            etDrop.setFocusable(false);
            etDrop.setHint(addMealCardTranslate.getMealCartCompanyTitle());

            etDrop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isSubItemClick = !isSubItemClick;

                    // A new popup is built on each tap, anchored to the company field and listing
                    // this card's sub types.
                    companyListPopup = new ListPopupWindow(app().getApplicationContext());
                    companyListPopup.setAnchorView(etDrop);

                    final MealCardCompanyAdapter mealCardCompanyAdapter = new MealCardCompanyAdapter(app(),
                            getSpinnerRowResource(),
                            item.getPaymentSubTypeList());

                    companyListPopup.setAdapter(mealCardCompanyAdapter);

                    companyListPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Only an item with a title becomes the selection, but its title is
                            // written to the field either way.
                            if (mealCardCompanyAdapter.getItem(position) != null && mealCardCompanyAdapter.getItem(position).getTitle() != null) {
                                selectedPaymentSubType = mealCardCompanyAdapter.getItem(position);
                            }
                            etDrop.setText(mealCardCompanyAdapter.getItem(position).getTitle());
                            companyListPopup.dismiss();
                        }
                    });

                    if (!isSubItemClick) {
                        companyListPopup.show();
                    }
                }
            });
        } else {
            etDrop.setVisibility(View.GONE);
        }


        // New list holding the card's field objects. checkIfFormValid and the scan callback read
        // and write values on those same objects through getData.
        ArrayList<MealCardFieldType> mealCardFields = new ArrayList<>(item.getMealCardFieldList());
        final MealCardsFieldAdapter mealCardsFieldAdapter = new MealCardsFieldAdapter(app(), mealCardFields);
        mealCardsFieldAdapter.setOnItemSelectedListener(new BaseRecyclerAdapter.OnItemSelectedListener<MealCardFieldType>() {
            @Override
            public void onItemSelected(MealCardFieldType item, int position, View v) {
                // Any field row selection re-arms the company popup for the next tap on the
                // company field.
                isSubItemClick = true;
            }
        });


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(app());
        //create dividers
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(rvChooseMealFields.getContext(),
                linearLayoutManager.getOrientation());
        rvChooseMealFields.addItemDecoration(dividerItemDecoration);
        rvChooseMealFields.setLayoutManager(linearLayoutManager);
        // Turns off nested scrolling so the field list scrolls with its parent instead of on its
        // own.
        rvChooseMealFields.setNestedScrollingEnabled(false);


        rvChooseMealFields.setAdapter(mealCardsFieldAdapter);

    }

    private void initListeners() {
        ivMealCardsInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddMealCardDialog addMealCardDialog = new AddMealCardDialog(activity(), getInfoIconPosition(), getTranslators().getAddMealCardTranslate().getMealCartPopupContent());
                addMealCardDialog.setCanceledOnTouchOutside(true);
                addMealCardDialog.show();
            }
        });

        btnSubmitForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation marks each field valid or invalid, and the refresh redraws the rows
                // with those flags even when the form fails.
                boolean isValid = checkIfFormValid();
                rvChooseMealFields.getAdapter().notifyDataSetChanged();
                if (isValid) {
                    // setOnAddMealCardListener must have been called before submit. The host adds
                    // the card, and the returned payment method id drives doPayment.
                    onAddMealCardListener.addMealCard(addMealCardValues, new OnAddMealCardSuccessListener() {
                        @Override
                        public void onSuccess(String paymentMethodId) {
                            doPayment("32", paymentMethodId, isUseMcmoney, addMealCardValues.getTypeId(), isContinuationPayment);
                        }
                    });
                }
            }
        });

        // A scanned value is written to every field of the current form, and each item is cast to
        // MealCardField. A failed scan changes nothing.
        btnScanCard.setOnClickListener(view -> app().getScanManager().launchScannerActivity(new ScanManager.ScannerResultCallback() {
            @Override
            public void onSuccess(String scannerValue) {
                if (rvChooseMealFields.getAdapter() != null) {
                    for (MealCardFieldType mealCardFieldType : ((MealCardsFieldAdapter) rvChooseMealFields.getAdapter()).getData()) {
                        ((MealCardField) mealCardFieldType).setMealCardFieldValue(scannerValue);
                    }
                    rvChooseMealFields.getAdapter().notifyDataSetChanged();
                }

            }

            @Override
            public void onFailure() {

            }
        }));
    }

    /**
     * Exactly one of the native form area and the web view is visible.
     */
    private void toggleViewsIsExternal(boolean isExternal) {
        rvChooseMealFields.setVisibility(isExternal ? View.GONE : View.VISIBLE);
        llBottomBtns.setVisibility(isExternal ? View.GONE : View.VISIBLE);
        etDrop.setVisibility(isExternal ? View.GONE : View.VISIBLE);
        addCardWebView.setVisibility(isExternal ? View.VISIBLE : View.GONE);
    }

    private int getSpinnerRowResource() {
        return app().getTimeManager().isLTR() ?
                R.layout.spinner_row_ltr : R.layout.spinner_row;
    }

    /**
     * Returns false when no card is chosen, when the company field is visible with no company
     * chosen (a dialog names the field by its hint), or when any field is empty. External cards
     * pass with only the type id and an empty field map.
     */
    private boolean checkIfFormValid() {
        addMealCardValues = new AddMealCardValues();
        HashMap<String, String> mapObj = new HashMap<>();

        if (selectedMealCard != null) {
            addMealCardValues.setTypeId(selectedMealCard.getId());
            if (!selectedMealCard.isExternal()) {
                if (etDrop.getVisibility() == View.VISIBLE) {
                    if (selectedPaymentSubType == null) {
                        AlertsTranslate alertsTranslate = getTranslators().getAlertsTranslate();
                        DialogHelper.showDialog(app(),
                                "",
                                TextUtils.getTranslationWithReplace(alertsTranslate.getFieldMealCardErrorField(),
                                        etDrop.getHint().toString()));
                        return false;
                    }
                    addMealCardValues.setSubTypeId(selectedPaymentSubType.getId());
                }

                if (rvChooseMealFields.getAdapter() != null) {
                    boolean isFormValid = true;

                    List<MealCardFieldType> mealCardFieldTypeList = ((MealCardsFieldAdapter) rvChooseMealFields.getAdapter()).getData();
                    for (MealCardFieldType mealCardFieldType : mealCardFieldTypeList) {
                        MealCardField mealCardField = (MealCardField) mealCardFieldType;
                        // A value of at least one character is valid and stored encrypted under
                        // the field's key. If encryption throws, the key is left out but the field
                        // still counts as valid.
                        if (mealCardField.getMealCardFieldValue() != null && mealCardField.getMealCardFieldValue().length() >= 1) {
                            mealCardField.setFieldsValid(true);
                            try {
                                mapObj.put(((MealCardField) mealCardFieldType).getKey(), BaseEncryption.getInstance().encryptAesString(mealCardField.getMealCardFieldValue()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            mealCardField.setFieldsValid(false);
                            isFormValid = false;
                        }
                    }
                    // All fields are checked before returning, so every empty one gets flagged.
                    // For example, with two fields and one empty, both rows get flags and the call
                    // returns false.
                    if (!isFormValid) {
                        return false;
                    }
                }
            }

            addMealCardValues.setFieldsArr(mapObj);

            // Sets the save flag only when the switch view itself is visible. Otherwise the
            // AddMealCardValues default is left as is.
            if (switcher.getVisibility() == View.VISIBLE) {
                addMealCardValues.setSaveCard(switcher.isChecked());
            }

            return true;
        }
        return false;
    }

    /**
     * Marks just the card whose id matches, comparing ids instead of references.
     */
    private void setSelectedMealCardView(List<MealCard> mealCardList, MealCard selectedMealCard) {
        for (MealCard mealCard : mealCardList) {
            mealCard.setSelected(mealCard.getId().equals(selectedMealCard.getId()));
        }
    }

    /**
     * set add card listener
     */
    public void setOnAddMealCardListener(OnAddMealCardListener onAddMealCardListener) {
        this.onAddMealCardListener = onAddMealCardListener;
    }

    public interface OnAddMealCardListener {
        /**
         * adds a meal card and reports success through the given listener
         *
         * @param addMealCardValues included the meal card id, meal card company id & fields hash map
         * @param onAddMealCardSuccessListener success interface
         */
        void addMealCard(AddMealCardValues addMealCardValues, OnAddMealCardSuccessListener onAddMealCardSuccessListener);
    }

    public interface OnAddMealCardSuccessListener {
        void onSuccess(String paymentMethodId);
    }

    /**
     * Callback pair through which a verifyMealCard implementation reports its outcome.
     */
    public interface OnVerifyMealCardResponseListener {
        void onFailure();

        void onSuccess();
    }

    public interface OnVerifyMealCardListener {
        void verifyMealCard(String first, String second, OnVerifyMealCardResponseListener onVerifyMealCardResponseListener);
    }


    /**
     * x is the icon's window x plus 10, and y is replaced by the bottom bar height. Both are 0
     * when the icon is null.
     */
    private int[] getInfoIconPosition() {
        int[] location = new int[2];

        if (ivMealCardsInfo != null) {
            ivMealCardsInfo.getLocationInWindow(location);
            location[1] = llBottomBtns.getHeight();
            location[0] += 10;
        } else {
            location[0] = 0;
            location[1] = 0;
        }

        return location;
    }

    /**
     * Scrolls the card list so the tapped item's center lines up with the screen center. For
     * example, on a 1080 pixel wide screen, an item with left 700 and width 216 gives m = 808 and
     * k = 268, so the list scrolls 268 pixels.
     */
    private void snapToPosition(View v) {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        int m;
        int k;
        int screenWidth;

        app().getCurrentActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;

        m = v.getLeft() + v.getWidth() / 2;
        k = m - screenWidth / 2;

        rvChooseMealCardType.smoothScrollBy(k, 0);
    }


    /**
     * Integer-truncated fifth of screen width scaled to 4.5 items. For example, 1080 pixels gives
     * 240, so about four and a half cards fit on screen.
     */
    private int getWidthFeatureButtn() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        int screenWidth;

        app().getCurrentActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;


        return (int) (screenWidth / 4.5);
    }

    /**
     * Shows a progress dialog while each page loads, and reads each finished URL for the outcome
     * of the external card flow.
     */
    private WebViewClient client = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            DialogHelper.showProgressDialog(activity());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Delegates to the default, so the web view loads every URL itself.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LoggingHelper.d(url);
            DialogHelper.hideProgressDialog(activity());
            try {
                // Matches on the decoded URL. "/success/" is checked first, then "/failure/".
                // "ErrorCode=" is checked only when neither path is present and reports failure
                // without the URL. Any exception is saved through FileUtils instead of
                // propagating.
                String decodedURL = URLDecoder.decode(url, "UTF-8");
                if (decodedURL.contains("/success/")) {
                    DoPaymentResponse paymentResponse = new DoPaymentResponse(decodedURL);
                    // The inherited response and payment method id are set before reporting and
                    // handling, so those steps see this payment.
                    doPaymentResponse = paymentResponse;
                    paymentMethodId = "32";
                    reportToAnalytics(doPaymentResponse);
                    handleSuccessfulPayment(selectedMealCard.getId(), paymentResponse);
                    addCardWebView.setVisibility(View.GONE);
                } else if (decodedURL.contains("/failure/")) {
                    handlePaymentFaliure(decodedURL);
                } else if (decodedURL.contains("ErrorCode=")) {
                    handlePaymentFaliure(null);
                }
            } catch (Exception e) {
                FileUtils.saveException(app(), e, LoggingHelper.getMethodName());
            }
        }

    };

    @Override
    public boolean onBackPressed() {
        // Dismisses an open company popup first. Both branches then return the inherited back
        // handling.
        if (companyListPopup != null && companyListPopup.isShowing()) {
            companyListPopup.dismiss();
            return super.onBackPressed();
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Writes the web view's cookies to persistent storage whenever the fragment stops.
        CookieManager.getInstance().flush();
    }

}
