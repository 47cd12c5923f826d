/*
 * Drives the home screen: it picks a right-to-left or left-to-right layout and binds the order
 * buttons, a pager of home page sale banners, a soldier toggle, coupon, website and gift card
 * shortcuts, and a Storyly story strip. onCreateView decides whether the soldier option shows and
 * stores any story link from the arguments. initViews then finds the views and runs the setup
 * methods in an order where later steps use fields set by earlier ones. Order state lives in the
 * session's current order, and the buttons and dialogs hand navigation to the hosting activity.
 * The soldier flow rebuilds the banner list so a soldier banner can lead it, and banner auto
 * paging stops when an order button or a banner is tapped and on stop.
 */
package il.co.calrivia.mcdonalds.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.cardview.widget.CardView;

import com.appsamurai.storyly.Story;
import com.appsamurai.storyly.StoryComponent;
import com.appsamurai.storyly.StoryGroup;
import com.appsamurai.storyly.StoryGroupSize;
import com.appsamurai.storyly.StorylyDataSource;
import com.appsamurai.storyly.StorylyInit;
import com.appsamurai.storyly.StorylyLayoutDirection;
import com.appsamurai.storyly.StorylyListener;
import com.appsamurai.storyly.StorylyView;
import com.appsamurai.storyly.analytics.StorylyEvent;
import com.appsamurai.storyly.config.StorylyConfig;
import com.appsamurai.storyly.config.styling.group.StorylyStoryGroupStyling;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.activities.MainActivity;
import il.co.calrivia.mcdonalds.adapters.HomePageSalesPagerAdapter;
import il.co.calrivia.mcdonalds.analytics.AnalyticsManager;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.base.BaseDialog;
import il.co.calrivia.mcdonalds.base.McdonaldsBaseFragment;
import il.co.calrivia.mcdonalds.base_view_pager.BasePagerView;
import il.co.calrivia.mcdonalds.custom_views.ClickDelay;
import il.co.calrivia.mcdonalds.custom_views.ContinueButtonView;
import il.co.calrivia.mcdonalds.custom_views.InmanageButton;
import il.co.calrivia.mcdonalds.custom_views.InmanageTextView;
import il.co.calrivia.mcdonalds.data.ContentPage;
import il.co.calrivia.mcdonalds.data.HomePageSale;
import il.co.calrivia.mcdonalds.data.Language;
import il.co.calrivia.mcdonalds.data.Order;
import il.co.calrivia.mcdonalds.data.SessionData;
import il.co.calrivia.mcdonalds.dialogs.SoldierDialog;
import il.co.calrivia.mcdonalds.interfaces.OnDialogClickListener;
import il.co.calrivia.mcdonalds.managers.AccountManager;
import il.co.calrivia.mcdonalds.managers.CouponManager;
import il.co.calrivia.mcdonalds.utils.android.DialogButton;
import il.co.calrivia.mcdonalds.utils.android.DialogHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import li.co.inmanage.mcdonalds.translate.AlertsTranslate;
import li.co.inmanage.mcdonalds.translate.MainScreenTranslate;

public class MainScreenFragment extends McdonaldsBaseFragment{
    private ContinueButtonView newOrderButton;
    private ContinueButtonView addToOrderButton,newOrderSmallButton;
    private CardView cvCouponButton,cvWebsiteButton;
    private ContinueButtonView orderFromFavoritesButton;
    private ContinueButtonView orderFromPreviousOrdersButton;
    private BasePagerView homePageSalesPager;
    private List<HomePageSale> homePageSales;
    private ToggleButton soldierToggleButton;
    private TextView soldierText;
    /**
     * Read by initSoldierToggleButton. It stays false unless onCreateView finds session data with
     * a declaration response and a Hebrew or English language.
     */
    private boolean isShowSoldier;
    /**
     * Set for two seconds after a new-order tap so that repeated taps in that window start only
     * one new order or dialog.
     */
    public boolean lockButton;
    private CardView cvSoldierButton;
    private ImageView ivSoldierBtn,ivGiftCardIcon;
    private InmanageTextView tvCouponBtn,tvWebsiteBtn,tvGiftCardTitle,tvGiftCardSubTitle;
    private StorylyView storylyView;
    /**
     * Argument key under which a Storyly link can be passed in. onCreateView removes it after
     * reading it.
     */
    private static final String KEY_STORYLY_LINK = "storyly_link";
    /**
     * A story link waiting for initStoryly to open. An empty string means nothing is pending.
     */
    private String storylyStoryUri = "";
    private RelativeLayout rlGiftCardButton;
    private InmanageButton btnCircle;

    //GA
    private static final String GA_SCREEN_NAME = "Home Screen";
    private static final String GA_CATEGORY_NAME = "Order_Start2Tray";
    private static final String GA_ACTION_NAME = "Start";

    private ContinueButtonView mcCoinsButton;

    @Override
    public View
    onCreateView(LayoutInflater inflater,
                 ViewGroup container,
                 Bundle savedInstanceState) {
        // Both the session and its declaration response must exist. Otherwise isShowSoldier keeps
        // its default of false, and the soldier card is hidden.
        if(app().getCurrentSessionData() != null && app().getCurrentSessionData().getGeneralDeclarationResponse()!=null){
            Language language  = app().getTimeManager().getLanguage();
            // Languages are matched by title. Any language other than Hebrew or English, such as
            // Arabic, hides the soldier option.
            if(language!=null && (language.getTitle().equals(Language.LanguageEnum.HE.getTitle()) ||
                                    language.getTitle().equals(Language.LanguageEnum.EN.getTitle()) )){
                isShowSoldier =true;
            }else{
                isShowSoldier =false;
            }
        }

        View view = initLayout(inflater,container);

        // A story link passed in the arguments is stored before initViews, because initStoryly
        // reads storylyStoryUri and opens it after a delay; it is taken once.
        if(getArguments() != null && getArguments().containsKey(KEY_STORYLY_LINK)){
            storylyStoryUri = getArguments().getString(KEY_STORYLY_LINK);
            getArguments().remove(KEY_STORYLY_LINK);
        }
        initViews(view);
        initOnClicks();
        return view;
    }

    @Override
    public View initLayout(LayoutInflater inflater, ViewGroup container) {
        // When the language is not LTR, the default layout is the right-to-left one. LTR languages
        // get the _ltr variant.
        if(!app().getTimeManager().isLTR()){
            return inflater.inflate(R.layout.fragment_main_screen, container, false);
        }else{
            return inflater.inflate(R.layout.fragment_main_screen_ltr, container, false);
        }
    }

    /**
     * Stores the uri when the view is missing, so a later initStoryly can open it; it opens at
     * once only when storylyView exists and the uri is not empty.
     */
    public void loadStorylyStoryUri(String uriStr){
        // Example: with the view present and uriStr null, the stored link becomes "" and nothing
        // opens, so no stale link is left for initStoryly.
        this.storylyStoryUri = storylyView == null ? uriStr : "";
        if(storylyView != null && uriStr != null && !uriStr.isEmpty()){
            storylyView.openStory(Uri.parse(uriStr));

        }
    }

    private void initGiftCardButtonViews(View view){
        rlGiftCardButton = view.findViewById(R.id.rlGiftCardButton);
        ivGiftCardIcon = view.findViewById(R.id.ivGiftCardIcon);
        tvGiftCardTitle = view.findViewById(R.id.tvGiftCardTitle);
        tvGiftCardSubTitle = view.findViewById(R.id.tvGiftCardSubTitle);
        btnCircle = view.findViewById(R.id.btnCircle);

        // GONE removes the gift card row from the layout entirely rather than leaving an empty
        // gap.
        if(app().getGeneralDeclarationResponse().shouldShowGiftCardHomeButton()){
            rlGiftCardButton.setVisibility(View.VISIBLE);
        }else{
            rlGiftCardButton.setVisibility(View.GONE);
        }
    }

    private void initOnClicks() {
        // One listener is shared by all six order buttons and dispatches on the view id.
        ClickDelay clickDelay = new ClickDelay(new ClickDelay.OnClickDelayListener() {
            @Override
            public void onClick(View view) {
                // Any of these buttons stops the banner pager from auto paging before the action
                // runs.
                disableHomePageSalesPagerAutoPaging();
                switch (view.getId()) {
                    case R.id.newOrderButton:
                    case R.id.newOrderSmallButton:
                        if(!lockButton){
                            lockButton = true;
                            // With an order already in progress, the user is asked first.
                            // Otherwise a fresh order starts straight away.
                            if (activity().isOrderSelected()) {
                                showDialogDeleteOrder();
                            } else {
                                startNewOrder();
                            }
                            // A Handler built with no argument posts to the current thread's
                            // looper. The lock is released on that thread two seconds later.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    lockButton = false;
                                }
                            },2000L);
                        }
                        break;
                    case R.id.addToOrder:
                        activity().attemptToLaunchStoreMenuFragment(true, true);
                        break;
                    case R.id.orderFromFavoritesButton:
                        activity().attemptToLaunchFavoriteItemsFragment();
                        break;
                    case R.id.orderFromPreviousButton:
                        activity().getUserLastOrdersAndLaunchOrdersFragment(false);
                        break;
                    case R.id.mcCoinsButton:
                        activity().attemptToLaunchMcCoins();
                        break;
                    default:
                        break;
                }

                // Every view given this listener must be a TextView, or the cast throws
                // ClassCastException. The event label is the button's visible text, so it varies
                // with the current language.
                String btnTitle = ((TextView)view).getText().toString();
                getGoogleAnalyticsManager().reportEvent(GA_SCREEN_NAME, GA_CATEGORY_NAME, GA_ACTION_NAME, btnTitle);

            }
        });


        // newOrderButton and newOrderSmallButton share a case, so the large and small new-order
        // buttons behave the same.
        newOrderButton.setOnClickListener(clickDelay);
        newOrderSmallButton.setOnClickListener(clickDelay);
        addToOrderButton.setOnClickListener(clickDelay);
        orderFromFavoritesButton.setOnClickListener(clickDelay);
        orderFromPreviousOrdersButton.setOnClickListener(clickDelay);
        mcCoinsButton.setOnClickListener(clickDelay);
    }


    private void showDialogDeleteOrder() {
        AlertsTranslate alertsTranslate = getTranslators().getAlertsTranslate();
        String msgTrans = alertsTranslate.getMessageNewOrderQuestion();
        String confirmBtnTitle = alertsTranslate.getBtnMakeNewOrder();
        String cancelBtnTitle = alertsTranslate.getBtnBackToOrder();

        // Confirm clears the push bundle's search text and starts a fresh order. Cancel keeps the
        // current order and goes to the store menu with the same arguments as the add-to-order
        // button.
        DialogButton dialogButton = new DialogButton(confirmBtnTitle, cancelBtnTitle, true, new OnDialogClickListener() {
            @Override
            public void onDialogConfirmClicked(BaseDialog dialog) {
                getPushBundle().putString("searchText","");
                startNewOrder();
                dialog.cancel();
            }

            @Override
            public void onDialogCancelClicked(BaseDialog dialog) {
                dialog.cancel();
                activity().attemptToLaunchStoreMenuFragment(true, true);
            }
        });
        DialogHelper.showTwoChoiceDialog(app(), "", msgTrans, dialogButton);
    }

    protected void startNewOrder() {
        // The banner click handler checks isClickable, so banner taps are ignored until
        // onBackPressed or initHomePageSalesPager turns clicking back on.
        homePageSalesPager.setClickable(false);
        // The session's current order is replaced before initOrderButtons runs, so the buttons
        // reflect the new order.
        app().getCurrentSessionData().setCurrentOrder(new Order());
        initOrderButtons();
        activity().startNewOrder();

        //flush all added coupons
        CouponManager.getInstance(app()).resetAddCouponDataList();

        // send new_order event
        AnalyticsManager.getInstance(app()).sendEventToAnalytics("new_order", null, null, null);
    }

    @Override
    public boolean onBackPressed() {
        // Re-enables banner taps that startNewOrder turned off.
        homePageSalesPager.setClickable(true);
        return super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The order may have changed while this screen was away, so the button set is chosen again
        // on each resume.
        initOrderButtons();
        // After two seconds, accessibility focus moves to the website button. Any exception is
        // printed and ignored so a focus failure cannot crash the screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    cvWebsiteButton.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
                    cvWebsiteButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, 2000L);
    }

    /**
     * With an order selected, the small new-order button and the add-to-order button show.
     * Otherwise only the large new-order button shows. INVISIBLE keeps the hidden buttons' space
     * so the layout does not shift.
     */
    private void initOrderButtons() {
        if (activity().isOrderSelected()) {
            newOrderButton.setVisibility(View.INVISIBLE);
            newOrderSmallButton.setVisibility(View.VISIBLE);
            addToOrderButton.setVisibility(View.VISIBLE);
        } else {
            newOrderButton.setVisibility(View.VISIBLE);
            newOrderSmallButton.setVisibility(View.INVISIBLE);
            addToOrderButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        disableHomePageSalesPagerAutoPaging();
    }

    private void disableHomePageSalesPagerAutoPaging() {
        homePageSalesPager.disableAutoPaging();
    }

    /**
     * Returns false without a dialog for type 3 (browser) and type 4 (web view), so
     * attemptHandleUpsale opens their link. Every other type shows an add-to-tray confirmation and
     * returns true.
     */
    private boolean showAddToTrayDialog(final HomePageSale homePelaSelected) {
        switch (homePelaSelected.getType()) {
            case 3:     //Open link in browser
            case 4:     //Open in WebView
                return false;
        }

        AlertsTranslate alertsTranslate = getTranslators().getAlertsTranslate();
        String confirmBtnTitle = alertsTranslate.getBtnHomePageAddTray();
        String cancelBtnTitle = alertsTranslate.getBtnHomePageBack();
        String msgTrans = alertsTranslate.getMessageHomePageMessage();

        DialogButton dialogButton = new DialogButton(confirmBtnTitle, cancelBtnTitle, true, new OnDialogClickListener() {
            @Override
            public void onDialogConfirmClicked(BaseDialog dialog) {
                // Only confirm acts. The sale is handed to the activity, and cancel leaves
                // everything as it was.
                activity().handleHomePageSaleClicked(homePelaSelected);
            }

            @Override
            public void onDialogCancelClicked(BaseDialog dialog) {

            }
        });
        DialogHelper.showTwoChoiceDialog(app(), "", msgTrans, dialogButton);
        return true;
    }

    /**
     * An empty list returns before any adapter is set. This happens when initHomePageSaleList
     * restarted the app or there are no sales.
     */
    private void initHomePageSalesPager() {
        if (homePageSales.isEmpty()) {
            return;
        }
        // Auto paging is stopped before the new adapter is attached. This method does not turn it
        // back on.
        disableHomePageSalesPagerAutoPaging();

        String mediaUrl = app().getCurrentSessionData().getGeneralDeclarationResponse().getMediaUrl();
        HomePageSalesPagerAdapter ad = new HomePageSalesPagerAdapter(activity(), homePageSales, mediaUrl, null);
        ad.setItemClickListener(new HomePageSalesPagerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                disableHomePageSalesPagerAutoPaging();
                // initPagerView rebuilds the list and the adapter together, so the position
                // reported by the adapter indexes the matching sale in homePageSales.
                if (homePageSalesPager.isClickable()) {
                    HomePageSale homePageSelected = homePageSales.get(position);
                    attemptHandleUpsale(homePageSelected);
                    // Google Analytics
                    String btnTitle = "StartBanner";
                    getGoogleAnalyticsManager().reportEvent(GA_SCREEN_NAME, GA_CATEGORY_NAME, GA_ACTION_NAME, btnTitle);
                }
            }
        });
        homePageSalesPager.setAdapter(ad);
        homePageSalesPager.setClickable(true);
    }


    /**
     * Views are looked up first, and the setup calls follow in a fixed order. initListeners needs
     * rlGiftCardButton from initGiftCardButtonViews. initStoryly needs storylyView and the
     * storylyStoryUri set in onCreateView.
     */
    private void initViews(View view) {
        newOrderButton = view.findViewById(R.id.newOrderButton);
        cvCouponButton = view.findViewById(R.id.cvCouponButton);
        cvWebsiteButton = view.findViewById(R.id.cvWebsiteButton);
        // INVISIBLE rather than GONE, so the layout keeps the website button's space when the
        // declaration hides it.
        cvWebsiteButton.setVisibility(app().getCurrentSessionData().getGeneralDeclarationResponse().shouldShowWebsiteButton() ? View.VISIBLE : View.INVISIBLE);
        tvCouponBtn = view.findViewById(R.id.tvCouponBtn);
        tvWebsiteBtn = view.findViewById(R.id.tvWebsiteBtn);
        newOrderSmallButton = view.findViewById(R.id.newOrderSmallButton);
        mcCoinsButton = view.findViewById(R.id.mcCoinsButton);
        addToOrderButton = view.findViewById(R.id.addToOrder);
        orderFromFavoritesButton = view.findViewById(R.id.orderFromFavoritesButton);
        orderFromPreviousOrdersButton = view.findViewById(R.id.orderFromPreviousButton);
        homePageSalesPager = view.findViewById(R.id.vpPager);

        soldierToggleButton = getToggleButton(view,R.id.soldierToggleButton);
        soldierText = getTextView(view,R.id.soldierText);

        // The pager draws its page indicators into this layout.
        homePageSalesPager.setPagerIndicatorLayout(getLinearLayout(view, R.id.pagerIndicatorLayout));

        storylyView = view.findViewById(R.id.storyly_view);

        cvSoldierButton = view.findViewById(R.id.cvSoldierButton);
        ivSoldierBtn = view.findViewById(R.id.ivSoldierBtn);
        initGiftCardButtonViews(view);
        initStoryly();
        initPagerView();
        initSoldierToggleButton();
        fillTexts();
        initListeners();
    }

    private void initListeners(){

        cvCouponButton.setOnClickListener(v -> {
            // Opens the add-coupons dialog with "1" and an empty string. The state-change callback
            // does nothing here.
            activity().attemptToAddCouponsDialog("1","", new CouponManager.OnAddCuponListener() {
                @Override
                public void onCouponStateChanged(int dlgActionId, Bundle data) {

                }
            });
        });
        cvWebsiteButton.setOnClickListener(v -> {
            // Scans the declaration's content pages and opens the accessible website for each page
            // whose id is "90". The current activity is cast to MainActivity for that call.
            for (ContentPage contentPage : app().getCurrentSessionData().getGeneralDeclarationResponse().getContentPages()){
                if(contentPage.getId().equals("90")){
                    ((MainActivity)app().getCurrentActivity()).openAccessibleWebsite();
                }
            }
        });
        rlGiftCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pushGiftCardPage();
            }
        });
    }

    /**
     * Opens the gift card URL from the declaration in a ContentPageFragment. It passes the same
     * url and isQaUser arguments as openHomePageSaleInWebView.
     */
    private void pushGiftCardPage() {
        Bundle arguments = new Bundle();
        arguments.putString("url", app().getCurrentSessionData().getGeneralDeclarationResponse().getGiftCardHomeButtonUrl());
        arguments.putBoolean("isQaUser", app().getCurrentSessionData().getUser().isQaUser());

        ContentPageFragment fragment = new ContentPageFragment();
        fragment.setArguments(arguments);

        app().getCurrentActivity().pushFragments(fragment, false, false);
    }

    private void initPagerView(){
        // The list must be rebuilt before the pager, because initHomePageSalesPager reads
        // homePageSales.
        initHomePageSaleList();
        initHomePageSalesPager();
    }

    private void initSoldierToggleButton() {

        // GONE drops the soldier card from the layout when the language or session ruled it out.
        cvSoldierButton.setVisibility(isShowSoldier ? View.VISIBLE : View.GONE);

        if(isShowSoldier){
            // The toggle is set from the user's soldier flag 200 ms later. Because it is set in
            // code, the button is not pressed, and the change listener skips it.
            soldierToggleButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    soldierToggleButton.setChecked(app().getCurrentSessionData().getUser().isSoldier());
                }
            },200L);

            soldierToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only changes made by touching the toggle itself go on. Programmatic
                    // setChecked calls, such as the reset in onSoldierCheckChanged or the reply in
                    // sendSetUserSoldierRequest, are ignored here.
                    if (buttonView.isPressed()) {
                        onSoldierCheckChanged(isChecked);
                    }
                }
            });
        }
        // A tap on the card flips the toggle in code, which the pressed check ignores. It then
        // calls onSoldierCheckChanged directly with the new state.
        cvSoldierButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soldierToggleButton.toggle();
                onSoldierCheckChanged(soldierToggleButton.isChecked());
            }
        });



    }

    private void onSoldierCheckChanged(boolean isChecked) {
        // The banners are rebuilt first from the user's current soldier flag, before any dialog or
        // request changes it.
        initPagerView();
        if(isChecked){
            // Pickup channels "4" and "16" block turning the soldier option on. The user sees an
            // error, and the toggle is reset to off without asking the server.
            if(app().getCurrentSessionData().getCurrentOrder() != null && app().getCurrentSessionData().getCurrentOrder().getPickupChannel() != null &&
                    (app().getCurrentSessionData().getCurrentOrder().getPickupChannel().equals("4") || app().getCurrentSessionData().getCurrentOrder().getPickupChannel().equals("16"))){
                MainScreenTranslate mainScreenTranslate = getTranslators().getMainScreenTranslate();
                DialogHelper.showHoloLightAlertDialog(app(),mainScreenTranslate.getDeliverySoldierOrderError());
                soldierToggleButton.setChecked(false);
            }else{
                showSoldierDialog();
            }
        }else{
            sendSetUserSoldierRequest(false);
        }

        // The select_soldier event is sent with the state the user chose, even when the toggle was
        // then reset to off.
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_soldier", isChecked);
        AnalyticsManager.getInstance(app()).sendEventToAnalytics("select_soldier",bundle,null,null);

    }

    /**
     * The dialog's answer becomes the toggle state, is reported as a uniform event, and is sent to
     * the server. An empty bundle is passed as clickType.
     */
    private void showSoldierDialog(){
        Bundle clickType = new Bundle();
        SoldierDialog soldierDialog = new SoldierDialog(activity(), clickType,
                selectedButtonIsPositive -> {
                    soldierToggleButton.setChecked(selectedButtonIsPositive);

                    Bundle bun = new Bundle();
                    bun.putBoolean("is_soldier", selectedButtonIsPositive);
                    AnalyticsManager.getInstance(app()).sendEventToAnalytics("uniform", bun, null, null);

                    sendSetUserSoldierRequest(selectedButtonIsPositive);
                });
        soldierDialog.show();
    }

    private void sendSetUserSoldierRequest(boolean isSoldier){
        app().getOrderManager().sendSoldierOrder(isSoldier, new AccountManager.OnSetUserSoldierChangedListener() {
            @Override
            public void onSetUserSoldierChangedListener(boolean isSoldier) {
                // The reply rebuilds the banners, so initHomePageSaleList reads the user's soldier
                // flag as it stands when the reply arrives. The toggle is then set to the value
                // the server returned.
                initPagerView();
                soldierToggleButton.setChecked(isSoldier);
            }
        });

    }

    private void initHomePageSaleList() {
        // A new list is made on each call, so a soldier banner from an earlier call does not
        // linger.
        homePageSales = new ArrayList<>();
        SessionData currentSession = app().getCurrentSessionData();
        // Missing session data, declaration response or sales list restarts the app. homePageSales
        // is left empty, so initHomePageSalesPager does nothing.
        if(currentSession == null || currentSession.getGeneralDeclarationResponse() ==null || currentSession.getGeneralDeclarationResponse().getHomePageSales() == null){
            app().restartApp();
            return;
        }
        // For a soldier user, the soldier banner goes in first while the list is still empty.
        // Example: a soldier with a soldier image and three sales gets four banners, with the
        // soldier banner at index 0 and the three sorted sales after it.
        if(currentSession.getUser().isSoldier()){
            HomePageSale homePageSaleSoldier = currentSession.getGeneralDeclarationResponse().getSoldierHomeSale();

            // A soldier sale with an empty image URL is left out.
            if(!homePageSaleSoldier.getImageUrl().isEmpty()) {
                this.homePageSales.add(this.homePageSales.size(), homePageSaleSoldier);
            }
        }
        List<HomePageSale> upSales;

        if (currentSession.getGeneralDeclarationResponse().getHomePageSales() != null) {
            upSales = currentSession.getGeneralDeclarationResponse().getHomePageSales();
        } else {
            upSales = new ArrayList<>();
        }
        // Sorts the declaration's own list in place by HomePageSale's natural order, then copies
        // it after any soldier banner.
        Collections.sort(upSales);
        homePageSales.addAll(upSales);
    }

    private void fillTexts() {
        MainScreenTranslate mainScreenTranslate = getTranslators().getMainScreenTranslate();
        newOrderButton.setText(mainScreenTranslate.getNewOrder());
        newOrderSmallButton.setText(mainScreenTranslate.getNewOrder());
        addToOrderButton.setText(mainScreenTranslate.getContinueOrder());
        orderFromFavoritesButton.setText(mainScreenTranslate.getStartFromMyFavoriets());
        orderFromPreviousOrdersButton.setText(mainScreenTranslate.getStartFromPreviousOrders());
        // Logged-in users see their balance. Example with a balance of 12: LTR languages and
        // Arabic show "12" and the label on two lines, while other right-to-left languages show
        // "label 12" on one line. Logged-out users see only the label.
        if(app().getCurrentSessionData().getUser().isLoggedIn()){
            if(app().getTimeManager().isLTR()) {
                mcCoinsButton.setText(app().getCurrentSessionData().getUser().getMcMoneyBalance() + "\n" + mainScreenTranslate.getMcCoinsButton());
            }else if(App.getInstance().getTimeManager().getLanguage().getTitle().equals(Language.LanguageEnum.AR.getTitle())){
                mcCoinsButton.setText(app().getCurrentSessionData().getUser().getMcMoneyBalance() + "\n" + mainScreenTranslate.getMcCoinsButton());
            } else {
                mcCoinsButton.setText(mainScreenTranslate.getMcCoinsButton() + " " + app().getCurrentSessionData().getUser().getMcMoneyBalance());
            }

        }else{
            mcCoinsButton.setText(mainScreenTranslate.getMcCoinsButton());

        }

        soldierText.setText(mainScreenTranslate.getSoldier());

        tvCouponBtn.setText(mainScreenTranslate.getHomepageOptionCoupon());
        tvWebsiteBtn.setText(mainScreenTranslate.getToWebsiteButtonText());
        // The website text is also set as the content description, so screen readers announce the
        // same words.
        tvWebsiteBtn.setContentDescription(mainScreenTranslate.getToWebsiteButtonText());

        tvGiftCardTitle.setText(mainScreenTranslate.getUpperGiftCardButtonText());
        tvGiftCardSubTitle.setText(mainScreenTranslate.getLowerGiftCardButtonText());
    }

    @Override
    public String getFragmentSimpleName() {
        // Uses the runtime class, so a subclass reports its own simple name.
        return this.getClass().getSimpleName();
    }

    @Override
    public boolean onDoubleBackPerssed() {
        return true;
    }

    /**
     * ACTION_VIEW opens the URL in whatever app handles it. With no such app,
     * ActivityNotFoundException is caught and the tap does nothing.
     */
    private void openBrowserView(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try{
            startActivity(browserIntent);
        }catch(ActivityNotFoundException e){ }
    }

    private void attemptHandleUpsale(HomePageSale homePageSelected) {
        boolean showDialog = showAddToTrayDialog(homePageSelected);
        // A link is opened only when no dialog was shown and the link is not empty. Type 3 goes to
        // an external browser and type 4 to an in-app web view. Types 3 or 4 with an empty link do
        // nothing.
        if (!showDialog && homePageSelected.getLink() != null && !homePageSelected.getLink().isEmpty()) {
            if (homePageSelected.getType() == 3) {
                openBrowserView(homePageSelected.getLink());
            }
            else if (homePageSelected.getType() == 4) {
                openHomePageSaleInWebView(homePageSelected.getLink());
            }
        }
    }

    private void openHomePageSaleInWebView(String url) {
        Bundle arguments = new Bundle();
        arguments.putString("url", url);
        arguments.putBoolean("isQaUser", app().getCurrentSessionData().getUser().isQaUser());

        ContentPageFragment fragment = new ContentPageFragment();
        fragment.setArguments(arguments);
        app().getCurrentActivity().pushFragments(fragment, false, false);
    }

    /**
     * Returns null until initViews has run.
     */
    public StorylyView getStorylyView(){
        return storylyView;
    }

    private void initStoryly() {
        // Storyly is configured only when the feature is enabled and the instance token is not
        // empty. Story groups are small, and their direction follows the language. Otherwise the
        // strip is hidden.
        if(app().getCurrentSessionData().getGeneralDeclarationResponse().isStorylyFeatureEnabled() && !app().getCurrentSessionData().getGeneralDeclarationResponse().getStorylyInstanceToken().isEmpty()){

            storylyView.setStorylyInit(new StorylyInit(
                    app().getCurrentSessionData().getGeneralDeclarationResponse().getStorylyInstanceToken(),
                    new StorylyConfig.Builder()
                            .setStoryGroupStyling(new StorylyStoryGroupStyling.Builder().setSize(StoryGroupSize.Small).build())
                            .setLayoutDirection(
                                    app().getTimeManager().isLTR() ?
                                            StorylyLayoutDirection.LTR :
                                            StorylyLayoutDirection.RTL
                            )
                            .build()
            ));
            storylyView.setStorylyListener(storylyListener);
        }else{
            storylyView.setVisibility(View.GONE);
        }

        // A pending link is handled whether or not Storyly was configured. It is cleared before
        // the delayed open so a later initStoryly does not open it again.
        if(storylyStoryUri != null && !storylyStoryUri.isEmpty()){
            final Uri storyUri = Uri.parse(storylyStoryUri);
            storylyStoryUri = "";
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    storylyView.openStory(storyUri);
                }
            },2000L);
        }
    }

    /**
     * Built when the fragment object is constructed, so it already exists when initStoryly
     * attaches it.
     */
    StorylyListener storylyListener = new StorylyListener() {

        // initialLoad lets only the first non-empty load change visibility. didLoad keeps a later
        // failed load from hiding a strip that has already shown stories.
        boolean initialLoad = true;
        boolean didLoad = false;
        @Override
        public void storylyActionClicked(@NotNull StorylyView storylyView, @NotNull Story story) {
            String url = story.getMedia().getActionUrl();
            if(url != null && !url.isEmpty()) {
                // The story is closed before its action URL opens in the browser. An empty or null
                // action URL leaves the story open.
                storylyView.closeStory(story.getIndex());

                openBrowserView(url);
            }
        }

        @Override
        public void storylyLoaded(@NotNull StorylyView storylyView, @NotNull List<StoryGroup> storyGroupList, @NotNull StorylyDataSource storylyDataSource) {
            // An empty group list leaves the strip as it was, and a later non-empty load can still
            // reveal it.
            if(initialLoad && !storyGroupList.isEmpty()) {
                initialLoad = false;
                didLoad = true;
                storylyView.setVisibility(View.VISIBLE);
            }
        }


        @Override
        public void storylyLoadFailed(@NotNull StorylyView storylyView, @NotNull String errorMessage) {
            // A failure hides the strip only if no load has succeeded yet.
            if(!didLoad) {
                MainScreenFragment.this.storylyView.setVisibility(View.GONE);
            }
        }

        @Override
        public void storylyStoryShown(@NotNull StorylyView storylyView) {
            // While a story is on screen, the activity language is set to "en".
            // storylyStoryDismissed calls setLang with no argument when the story closes.
            activity().setLang("en");
        }

        @Override
        public void storylyStoryShowFailed(@NotNull StorylyView storylyView, @NotNull String errorMessage) {

        }

        @Override
        public void storylyStoryDismissed(@NotNull StorylyView storylyView) {
            activity().setLang();
        }

        @Override
        public void storylyUserInteracted(@NotNull StorylyView storylyView, @NotNull StoryGroup storyGroup, @NotNull Story story, @NotNull StoryComponent storyComponent) {

        }

        @Override
        public void storylyEvent(@NotNull StorylyView storylyView, @NotNull StorylyEvent storylyEvent, @NotNull StoryGroup storyGroup, @Nullable Story story, @Nullable StoryComponent storyComponent) {

        }
    };


}
