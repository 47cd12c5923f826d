/*
 * Abstract base activity that builds the shared screen chrome: a left-to-right or right-to-left
 * layout chosen by language, a top bar, a drawer, a tray badge, a toast strip and a web view. Each
 * lifecycle and result callback is forwarded to every manager returned by app().getManagers().
 * Broadcast receivers for server errors and cart counts are active only between onResume and
 * onPause. Requests sent through sendRequest are tagged so that onStop can cancel them. Subclasses
 * fill the screen in initLayout and react to header clicks through the hook methods.
 */
package il.co.calrivia.mcdonalds.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.activities.MainActivity;
import il.co.calrivia.mcdonalds.custom_views.ClickDelay;
import il.co.calrivia.mcdonalds.data.ErrorTypeEnum;
import il.co.calrivia.mcdonalds.managers.BaseManager;
import il.co.calrivia.mcdonalds.server_responses.GetGeneralDeclarationResponse;
import il.co.calrivia.mcdonalds.utils.android.DialogHelper;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

import li.co.inmanage.mcdonalds.translate.GeneralTranslate;
import li.co.inmanage.mcdonalds.translate.Translators;

/**
 * Subclasses must implement initLayout and onOptionsMenuClick; the click and error hooks default
 * to doing nothing.
 */
public abstract class McdonaldsBaseActivity extends BaseFragmentActivity {
    private static final String GA_ACTION_NAME = "Go2Tray";
    private static final String GA_CATEGORY_NAME = "Order_Tray2Pay";
    private static final String GA_SCREEN_NAME = "Navigation Bar";
    private static final int LTR_RESOURCE = R.layout.activity_mc_donalds_main_ltr;
    protected static final int MAX_ANIMATION_MY_TRAY = 1;
    private static final int RTL_RESOURCE = R.layout.activity_mc_donalds_main;
    private View containerTrayButton;
    private DrawerLayout drawerLayout;
    private DrawerManager drawerManager;
    private FrameLayout drawerViewLeft;
    private FrameLayout drawerViewRight;
    private ImageView homeButton;
    SharedPreferences.Editor mEditor;
    SharedPreferences mPrefs;
    private ViewGroup mainViewGroup;
    private TextView myTrayBadge;
    private Button myTrayButton;
    private ImageView optionsMenuIndicator;
    private View optionsMenuIndicatorLayout;
    /**
     * Tags of every request sent through sendRequest, handed to app().cancelRequestByTags in
     * onStop; created in onCreate, so sendRequest cannot be used before then.
     */
    private List<String> serverRequestsTag;
    private TextView subTitleText;
    private ViewGroup titleLayout;
    private TextView titleText;
    private View toastLayout;
    /**
     * Pending toast messages, taken from the head by showToast and by the timer task in
     * toastTimer.
     */
    private Queue<String> toastStack;
    private TextView toastText;
    private View topBar;
    private WebView webView;
    private int counterTrayButtonAnimation = 0;
    /**
     * Passes the error id from the broadcast to startActionByErrorId; it receives broadcasts only
     * while registered between onResume and onPause.
     */
    private BroadcastReceiver serverRequestErrorsReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String errorId = intent.getStringExtra("serverRequestErrorIdKey");
            McdonaldsBaseActivity.this.startActionByErrorId(intent, errorId);
        }
    };
    private BroadcastReceiver cartItemsCountReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // -1 marks a broadcast without the count extra, and such a broadcast leaves the badge
            // unchanged.
            int cartItemCount = intent.getIntExtra("server_request_cart_items_changed_receiver", -1);
            if (cartItemCount != -1) {
                McdonaldsBaseActivity.this.updateMyTrayBadgeText(cartItemCount);
            }
        }
    };

    /**
     * Looks the id up in the RESTART list of the server error map; if it is there, the app
     * restarts, and onErrorRequest is still called with the full map. The RESTART entry must
     * exist, or the cast list is null and contains() fails.
     */
    private void startActionByErrorId(Intent intent, String errorId) {
        GetGeneralDeclarationResponse generalDeclarationResponse = app().getCurrentSessionData().getGeneralDeclarationResponse();
        if (((List) generalDeclarationResponse.getErrorsMap().get(ErrorTypeEnum.RESTART)).contains(errorId)) {
            app().restartApp();
        }
        onErrorRequest(intent, generalDeclarationResponse.getErrorsMap(), errorId);
    }

    /**
     * The order matters: the locale is set before the content view is inflated so resources load
     * in the right language, the views are looked up only after setContentView, and initLayout
     * runs last with every view and the drawer ready.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app().restartAppIfNedded();
        onCreateManagers();
        setLang();
        initContentView();
        initViews();
        this.serverRequestsTag = new ArrayList();
        this.toastStack = new LinkedList();
        initLayout();
    }

    /**
     * The time manager's direction flag selects one of two mirrored layouts, and every view id
     * used later must exist in both.
     */
    private void initContentView() {
        if (app().getTimeManager().isLTR()) {
            setContentView(LTR_RESOURCE);
        } else {
            setContentView(RTL_RESOURCE);
        }
    }

    private void onCreateManagers() {
        for (BaseManager manager : app().getManagers()) {
            manager.onActivityCreate(this);
        }
    }

    /**
     * Managers are told about every back press, even a press that the drawer then consumes. A
     * locked drawer swallows the press, an open drawer is closed instead of leaving, and only
     * otherwise does the activity handle it.
     */
    public void onBackPressed() {
        for (BaseManager manager : app().getManagers()) {
            manager.onBackPressed();
        }
        if (drawerManager.isDrawerLocked()) {
            return;
        }
        if (drawerManager.isDrawerOpened() && !drawerManager.isDrawerLocked()) {
            getDrawerManager().closeDrawer();
            return;
        }
        super.onBackPressed();
    }

    public DrawerManager getDrawerManager() {
        return this.drawerManager;
    }

    protected void onStart() {
        super.onStart();
        onStartManagers();
        // Hides any progress dialog that is still showing when the activity becomes visible.
        DialogHelper.hideProgressDialog(this);
    }

    private void onStartManagers() {
        for (BaseManager manager : app().getManagers()) {
            manager.onActivityStart(this);
        }
    }

    protected void onResume() {
        super.onResume();
        // The restart check runs again on each resume, not only on creation.
        app().restartAppIfNedded();
        onResumeManagers();
        registerReceivers();
    }

    private void onResumeManagers() {
        for (BaseManager manager : app().getManagers()) {
            manager.onActivityResume(this);
        }
    }

    /**
     * Must stay paired with unregisterReceivers in onPause, because unregistering a receiver that
     * was never registered throws IllegalArgumentException.
     */
    protected void registerReceivers() {
        registerReceiver(this.serverRequestErrorsReceiver, new IntentFilter("serverRequestErrorReceiver"));
        registerReceiver(this.cartItemsCountReceiver, new IntentFilter("serverRequestCartItemsChangedReceiver"));
    }

    protected void onPause() {
        onPauseManagers();
        unregisterReceivers();
        super.onPause();
    }

    private void onPauseManagers() {
        for (BaseManager manager : app().getManagers()) {
            manager.onActivityPause(this);
        }
    }

    protected void unregisterReceivers() {
        unregisterReceiver(this.serverRequestErrorsReceiver);
        unregisterReceiver(this.cartItemsCountReceiver);
    }

    /**
     * Drawer and pending requests are cleaned up before the superclass stops the activity.
     */
    public void onStop() {
        onStopManagers();
        getDrawerManager().closeDrawer();
        cancelRequests();
        super.onStop();
    }

    private void onStopManagers() {
        for (BaseManager manager : app().getManagers()) {
            manager.onActivityStop(this);
        }
    }

    private void cancelRequests() {
        app().cancelRequestByTags(this.serverRequestsTag);
    }

    protected void onDestroy() {
        onDestroyManagers();
        super.onDestroy();
    }

    private void onDestroyManagers() {
        for (BaseManager manager : app().getManagers()) {
            manager.onActivityDestroy(this);
        }
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        for (BaseManager manager : app().getManagers()) {
            manager.onNewIntent(intent);
        }
    }

    /**
     * The tag joins getActivitySimpleName() with the API method name. For example, "Home" and
     * "login" give "Homelogin", so two requests of one method from one activity share a tag and
     * both are cancelled together.
     */
    public void sendRequest(ServerRequest serverRequest) {
        String tag = getActivitySimpleName() + serverRequest.getApiMethod();
        serverRequest.setTag(tag);
        this.serverRequestsTag.add(tag);
        app().sendRequest(serverRequest);
    }

    /**
     * Each field is bound before initListeners and the helpers below, which dereference it.
     */
    private void initViews() {
        this.mainViewGroup = findViewById(android.R.id.content);
        this.topBar = findViewById(R.id.topBar);
        this.optionsMenuIndicator = (ImageView) findViewById(R.id.optionsMenuIndicator);
        this.optionsMenuIndicatorLayout = findViewById(R.id.optionsMenuIndicatorLayout);
        this.homeButton = (ImageView) findViewById(R.id.homeButton);
        this.myTrayButton = (Button) findViewById(R.id.myTrayButton);
        this.containerTrayButton = findViewById(R.id.containerTrayButton);
        this.myTrayBadge = (TextView) findViewById(R.id.myTrayBadge);
        this.toastText = (TextView) findViewById(R.id.text);
        this.toastLayout = findViewById(R.id.toastLayout);
        this.titleLayout = (ViewGroup) findViewById(R.id.titleLayout);
        this.subTitleText = (TextView) findViewById(R.id.subTitleText);
        this.titleText = (TextView) findViewById(R.id.titleText);
        initListeners();
        initDrawerLayout();
        setTopBarColor();
        initWebView();
        fiilText();
    }

    /**
     * The same session color paints both the top bar and the status bar.
     */
    private void setTopBarColor() {
        int topBarColor = app().getCurrentSessionData().getTopBarColor();
        this.topBar.setBackgroundColor(topBarColor);
        setStatusBarColor(topBarColor);
    }

    public int getTopBarHeight() {
        return this.topBar.getHeight();
    }

    private void initWebView() {
        this.webView = (WebView) findViewById(R.id.webView);
        this.webView.setWebViewClient(new MyWebViewClient());
    }

    private void initListeners() {
        // Any touch on the toast hides it at once (8 is View.GONE). The pending timer still runs
        // later and shows the next queued message.
        this.toastLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                McdonaldsBaseActivity.this.setToastVisibility(8, "");
                return true;
            }
        });
        // Consumes every touch on the top bar, so touches never reach views behind it.
        this.topBar.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        View.OnClickListener clickListener = new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.homeButton:
                        McdonaldsBaseActivity.this.onHomeButtonClick();
                        return;
                    case R.id.optionsMenuIndicatorLayout:
                        McdonaldsBaseActivity.this.onOptionsMenuClick();
                        return;
                    default:
                        return;
                }
            }
        };
        this.homeButton.setOnClickListener(clickListener);
        this.optionsMenuIndicatorLayout.setOnClickListener(clickListener);
        // The tray click is reported to analytics before the subclass hook runs.
        this.myTrayButton.setOnClickListener(new ClickDelay(new ClickDelay.OnClickDelayListener() {
            public void onClick(View view) {
                McdonaldsBaseActivity.this.app().getAnalyticsManager().getGoogleAnalytics().reportEvent(GA_SCREEN_NAME, GA_CATEGORY_NAME, GA_ACTION_NAME, "");
                McdonaldsBaseActivity.this.onMyTrayButtonClick();
            }
        }));
    }

    /**
     * The button text is three parts joined by "%s%s%s", the translated tray label always being
     * the third.
     */
    private void fiilText() {
        boolean isLTR = app().getTimeManager().isLTR();
        GeneralTranslate generalTranslate = GetGeneralDeclarationResponse.getTranslators(activity()).getGeneralTranslate();
        Button button = this.myTrayButton;
        Object[] objArr = new Object[3];
        objArr[0] = isLTR ? "" : "";
        objArr[1] = isLTR ? " " : "";
        objArr[2] = generalTranslate.getMyTrayBagde();
        button.setText(String.format("%s%s%s", objArr));
    }

    private void initDrawerLayout() {
        this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        this.drawerLayout.setFocusableInTouchMode(false);
        if (app().getTimeManager().isLTR()) {
            this.drawerViewLeft = (FrameLayout) findViewById(R.id.drawerViewLeft);
            this.drawerViewRight = (FrameLayout) findViewById(R.id.drawerViewRight);
        } else {
            this.drawerViewLeft = (FrameLayout) findViewById(R.id.drawerViewLeft);
            this.drawerViewRight = (FrameLayout) findViewById(R.id.drawerViewRight);
        }
        // The drawer manager is created here and is used by onBackPressed and onStop, so it must
        // exist before either can run.
        this.drawerManager = new DrawerManager(this.drawerLayout, this.drawerViewLeft, this.drawerViewRight);
    }

    /**
     * Hides every other center view first, so the title is the only thing showing there (0 is
     * View.VISIBLE).
     */
    public void showTitleText(String titleStr, String subTitleStr) {
        hideAllCenterView();
        this.titleText.setText(titleStr);
        this.subTitleText.setText(subTitleStr);
        this.titleLayout.setVisibility(0);
    }

    public void hideTitleText() {
        this.titleLayout.setVisibility(8);
    }

    /**
     * Hides the home button, the title and the ongoing-order indicator, clearing the center of the
     * top bar.
     */
    public void hideAllCenterView() {
        this.homeButton.setVisibility(8);
        hideTitleText();
        hideOngoingOrderIndicator();
    }

    public void showHomeButton() {
        this.homeButton.setVisibility(0);
    }

    public void hideOngoingOrderIndicator() {
        // clearAnimation stops the repeating tween started by showOngoingOrdersIndicator before
        // the view is hidden.
        findViewById(R.id.ongoingOrderIndicator).clearAnimation();
        findViewById(R.id.ongoingOrderIndicator).setVisibility(8);
    }

    public void showOngoingOrdersIndicator(String orderType) {
        hideAllCenterView();
        GeneralTranslate generalTranslate = GetGeneralDeclarationResponse.getTranslators(this).getGeneralTranslate();
        ImageView ongoingOrderIndicatorImage = (ImageView) findViewById(R.id.ongoingOrderIndicatorImage);
        TextView ongoingOrderTitle = (TextView) findViewById(R.id.ongoingOrderTitle);
        // Order types "4" and "16" get the delivery image and label; any other value, empty
        // included, gets the in-store pair. A null orderType throws here.
        if (orderType.equals("4") || orderType.equals("16")) {
            ongoingOrderIndicatorImage.setImageResource(R.drawable.s44_delivery);
            ongoingOrderTitle.setText(generalTranslate.getActionBarActiveOrderDelivery());
        } else {
            ongoingOrderIndicatorImage.setImageResource(R.drawable.s44_in_house);
            ongoingOrderTitle.setText(generalTranslate.getActionBarActiveOrderEatInStore());
        }
        View ongoingOrderIndicatorLayout = findViewById(R.id.ongoingOrderIndicator);
        ongoingOrderIndicatorLayout.setVisibility(0);
        ongoingOrderIndicatorLayout.setOnClickListener(new ClickDelay(new ClickDelay.OnClickDelayListener() {
            public void onClick(View view) {
                McdonaldsBaseActivity.this.onIndicatorClick();
            }
        }));
        // The tween animation is loaded from R.anim.tween each time the indicator is shown.
        ongoingOrderIndicatorLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.tween));
    }

    public int getOngoingOrderIndicatorVisibility() {
        return findViewById(R.id.ongoingOrderIndicator).getVisibility();
    }

    public int getFragmentsLayout() {
        return R.id.fragmentsLayout;
    }

    public abstract void initLayout();

    protected void onErrorRequest(Intent intent, HashMap<ErrorTypeEnum, List<String>> hashMap, String errorId) {
    }

    protected void onIndicatorClick() {
    }

    protected void onHomeButtonClick() {
    }

    public App app() {
        return (App) getApplication();
    }

    public void setLang() {
        changeResources(app().getTimeManager().getLocaleLanguage());
    }

    public void setLang(String lang) {
        changeResources(lang);
    }

    private void changeResources(String language) {
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration conf = resources.getConfiguration();
        // The configuration gets a lowercased language code, while Locale.setDefault gets the
        // string as passed; "HE" would give "he" and "HE".
        conf.locale = new Locale(language.toLowerCase());
        resources.updateConfiguration(conf, dm);
        Locale.setDefault(new Locale(language));
    }

    /**
     * The parent of the indicator is toggled too, so clicks on the view that encloses it follow
     * the same state; the home button is toggled as well.
     */
    public void setOptionsIndicatorButtonEnabled(boolean isEnabled) {
        this.homeButton.setEnabled(isEnabled);
        this.optionsMenuIndicator.setEnabled(isEnabled);
        ((View) this.optionsMenuIndicator.getParent()).setEnabled(isEnabled);
    }

    protected abstract void onOptionsMenuClick();

    public void setOptionsMenuIndicatorVisiblity(int visibility) {
        this.optionsMenuIndicator.setVisibility(visibility);
    }

    /**
     * Managers receive the result first, then the fragment that getFragmentShowing returns, if
     * there is one.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        onActivityResultManagers(requestCode, resultCode, intent);
        onFragmentResult(requestCode, resultCode, intent);
    }

    private void onActivityResultManagers(int requestCode, int resultCode, Intent intent) {
        for (BaseManager manager : app().getManagers()) {
            manager.onActivityResult(requestCode, resultCode, intent);
        }
    }

    private void onFragmentResult(int requestCode, int resultCode, Intent intent) {
        Fragment fragment = getFragmentShowing();
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, intent);
        }
    }

    public void loadUrl(String url) {
        this.webView.loadUrl(url);
    }

    protected void onMyTrayButtonClick() {
    }

    public void setMyTrayButtonEnalbed(boolean isEnabled) {
        this.myTrayButton.setEnabled(isEnabled);
    }

    public void setMyTrayBadgeVisiblity(int visibilty) {
        this.containerTrayButton.setVisibility(visibilty);
    }

    /**
     * A count of 0 gives a transparent badge with white text, and any other count a yellow badge
     * with green text. The badge background must be a GradientDrawable, or the cast throws.
     */
    public void updateMyTrayBadgeText(int trayItemsCount) {
        this.myTrayBadge.setText("" + trayItemsCount);
        int bgColor = getResources().getColor(trayItemsCount == 0 ? android.R.color.transparent : R.color.yellow_color);
        int textColor = getResources().getColor(trayItemsCount == 0 ? R.color.white : R.color.green_text_color);
        ((GradientDrawable)this.myTrayBadge.getBackground()).setColor(bgColor);
        this.myTrayBadge.setTextColor(textColor);
    }

    /**
     * Flies a snapshot of the item into the tray badge. The tray button is disabled until the
     * animation ends. With a null item, the caller's onAnimationEnd fires at once and nothing is
     * drawn.
     */
    public void addItemToMyTrayAnimation(final ImageView itemImageView, final Animation.AnimationListener animationListener) {

        final ImageView image = new ImageView(this);

        // Built before the null check so the early onAnimationEnd call has an Animation to pass.
        Animation animation = createAnimationToMyTray(image);
        if (itemImageView == null) {
            animationListener.onAnimationEnd(animation);
            return;
        }
        setMyTrayButtonEnalbed(false);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The copy stays GONE until the animation really starts, then becomes visible.
                image.setVisibility(View.VISIBLE);
                animationListener.onAnimationStart(animation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                animationListener.onAnimationRepeat(animation);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animationListener.onAnimationEnd(animation);
                // The overlay copy is removed after the caller's end callback runs; fillAfter
                // keeps it shrunk until then.
                mainViewGroup.removeView(image);
                setMyTrayButtonEnalbed(true);
            }
        });

        // The drawing cache yields the item's current rendering as a bitmap, which then backs the
        // overlay image.
        itemImageView.setDrawingCacheEnabled(true);
        itemImageView.buildDrawingCache();
        Bitmap bitmap = itemImageView.getDrawingCache();

        image.setImageBitmap(Bitmap.createBitmap(bitmap));
        image.setX(itemImageView.getX());
        image.setY(itemImageView.getY());
        image.setVisibility(View.GONE);
        // Adding the view to android.R.id.content, a FrameLayout, gives the view FrameLayout
        // params, which the cast below relies on. The item itself must sit in a RelativeLayout, or
        // its cast throws.
        this.mainViewGroup.addView(image);

        image.setLayoutParams(createCopyParams((FrameLayout.LayoutParams) image.getLayoutParams(),
                (RelativeLayout.LayoutParams) itemImageView.getLayoutParams()));
        image.startAnimation(animation);
    }

    /**
     * Changes and returns the passed FrameLayout params: margins are copied from the item and
     * gravity is set to center.
     */
    private FrameLayout.LayoutParams createCopyParams(FrameLayout.LayoutParams flParam, RelativeLayout.LayoutParams rlParam) {
        flParam.bottomMargin = rlParam.bottomMargin;
        flParam.topMargin = rlParam.topMargin;
        flParam.leftMargin = rlParam.leftMargin;
        flParam.rightMargin = rlParam.rightMargin;
        flParam.gravity = Gravity.CENTER;

        return flParam;
    }

    // Moves the item toward the tray badge while shrinking it to nothing
    private Animation createAnimationToMyTray(View itemImageView) {

        // getLocationInWindow fills [x, y] with the badge's top-left corner in window coordinates.
        int[] myTrayLocation = new int[2];
        this.myTrayBadge.getLocationInWindow(myTrayLocation);

        // Badge center x and a point half a badge above its top. For a badge at (900, 40) sized
        // 60×40, xTo is 930 and yTo is 20.
        int xTo = myTrayLocation[0] + this.myTrayBadge.getWidth() / 2;
        int yTo = myTrayLocation[1] - this.myTrayBadge.getHeight() / 2;

        // ABSOLUTE deltas are pixel offsets from the view's own position, so the view shifts by
        // xTo and yTo pixels.
        TranslateAnimation translate =
                new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, xTo, Animation.ABSOLUTE, 0, Animation.ABSOLUTE,yTo);

        // Shrinks both axes from full size to zero; pivot type 0 is Animation.ABSOLUTE, so the
        // pivot is the view's top-left corner.
        ScaleAnimation scale =
                new ScaleAnimation(1f, 0f, 1f, 0f, 0, 0f, 0, 0f);

        // The set shares one interpolator and applies the 500 ms duration to both children;
        // fillAfter holds the end state after the set finishes.
        AnimationSet set = new AnimationSet(true);
        set.setDuration(500);
        set.setFillAfter(true);
        set.addAnimation(scale);
        set.addAnimation(translate);

        return set;
    }

    /**
     * Empty strings are ignored. The message is queued and the head of the queue is shown at once.
     */
    public void showToast(String toastStr) {
        if (!toastStr.isEmpty()) {
            this.toastStack.add(toastStr);
            toastTimer((String)this.toastStack.poll());
        }
    }

    /**
     * The duration comes from the server declaration and is used as milliseconds. Timer tasks run
     * on a background thread, which is why visibility changes go through setToastVisibility.
     */
    private void toastTimer(String toastStr) {
        int toastDuration = app().getCurrentSessionData().getGeneralDeclarationResponse().getToastDuration();
        Timer timer = new Timer();
        setToastVisibility(View.VISIBLE, toastStr);
        timer.schedule(new TimerTask() {
            public void run() {
                McdonaldsBaseActivity.this.setToastVisibility(View.GONE, "");
                // After one toast hides, the next queued message, if any, is shown for another
                // full duration.
                if (!McdonaldsBaseActivity.this.toastStack.isEmpty()) {
                    McdonaldsBaseActivity.this.toastTimer((String)McdonaldsBaseActivity.this.toastStack.poll());
                }
            }
        }, (long) toastDuration);
    }

    /**
     * Posts to the UI thread, because the callers include the Timer thread, and views may only be
     * changed on the UI thread.
     */
    private void setToastVisibility(final int visibility, final String toastStr) {
        runOnUiThread(new Runnable() {
            public void run() {
                McdonaldsBaseActivity.this.toastText.setText(toastStr);
                McdonaldsBaseActivity.this.toastLayout.setVisibility(visibility);
            }
        });
    }

    public Translators getTranslators() {
        app().getCurrentSessionData().getGeneralDeclarationResponse();
        return GetGeneralDeclarationResponse.getTranslators(activity());
    }

    public View getTopBar() {
        return this.topBar;
    }

    /**
     * 4 is View.INVISIBLE, so the tray and menu indicator keep their space in the bar while
     * hidden.
     */
    public void disableActivityHeader() {
        setMyTrayBadgeVisiblity(4);
        setOptionsMenuIndicatorVisiblity(4);
        hideOngoingOrderIndicator();
        setOptionsIndicatorButtonEnabled(false);
    }

    public void enableActivityHeader() {
        setMyTrayBadgeVisiblity(0);
        setOptionsMenuIndicatorVisiblity(0);
        // Only MainActivity restores the ongoing-order indicator; in other activities it stays
        // hidden after disableActivityHeader.
        if (this instanceof MainActivity) {
            ((MainActivity) this).updateOngoingOrders();
        }
        setOptionsIndicatorButtonEnabled(true);
    }

    /**
     * Returning false keeps every URL inside this WebView rather than handing it to another app.
     */
    private class MyWebViewClient extends WebViewClient {
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }
    }
}
