/*
 * Turns the server's general configuration JSON into one object that the app reads through
 * getters. It also saves a few values to disk so static helpers can read them later without an
 * instance. parseData drives the work: it calls the private set, get and parse helpers in a fixed
 * order, and several helpers read fields that earlier helpers filled. Store offsets must come
 * before stores, images and translations before store features, and the media URL before the
 * scratch image and the soldier banner. The whole parse sits in one try block, so an exception
 * that escapes any helper stops every later step and leaves those fields at their previous values.
 * A separate lazy path reads media fields from the raw data string through the getCatchedString
 * overloads, and static fields such as the translations cache are shared across instances and left
 * out of serialization.
 */
package il.co.calrivia.mcdonalds.server_responses;

import android.content.Context;
import android.widget.ImageView;

import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.data.AdditionalItemSilhouette;
import il.co.calrivia.mcdonalds.data.ContactUsTopic;
import il.co.calrivia.mcdonalds.data.ContentPage;
import il.co.calrivia.mcdonalds.data.CouponOption;
import il.co.calrivia.mcdonalds.data.DeliveryTip;
import il.co.calrivia.mcdonalds.data.ErrorId;
import il.co.calrivia.mcdonalds.data.ErrorTypeEnum;
import il.co.calrivia.mcdonalds.data.GooglePaySetupInformation;
import il.co.calrivia.mcdonalds.data.HomePageSale;
import il.co.calrivia.mcdonalds.data.Label;
import il.co.calrivia.mcdonalds.data.Language;
import il.co.calrivia.mcdonalds.data.LoginType;
import il.co.calrivia.mcdonalds.data.McmoneyLinkedItem;
import il.co.calrivia.mcdonalds.data.MealCard;
import il.co.calrivia.mcdonalds.data.MeidaSound;
import il.co.calrivia.mcdonalds.data.OrderType;
import il.co.calrivia.mcdonalds.data.PersonalAreaData;
import il.co.calrivia.mcdonalds.data.Presentation;
import il.co.calrivia.mcdonalds.data.Property;
import il.co.calrivia.mcdonalds.data.ScratchData;
import il.co.calrivia.mcdonalds.data.Store;
import il.co.calrivia.mcdonalds.data.StoresFeature;
import il.co.calrivia.mcdonalds.data.StringTypedOpeningHour;
import il.co.calrivia.mcdonalds.data.Template;
import il.co.calrivia.mcdonalds.data.TimeData;
import il.co.calrivia.mcdonalds.image_fetcher.ImageUtils;
import il.co.calrivia.mcdonalds.managers.BitManager;
import il.co.calrivia.mcdonalds.parse.Parser;
import il.co.calrivia.mcdonalds.utils.android.FileUtils;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;
import il.co.calrivia.mcdonalds.utils.android.NumberUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import li.co.inmanage.mcdonalds.translate.Translators;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * parseData overrides the base response hook that receives the response's data object. Being
 * Serializable lets the whole instance be stored or passed along. Static fields like translate,
 * showErrorId, restartOnIdleInMili and loaderSpeedInMili are not part of the serialized form and
 * must be rebuilt or read from disk after deserialization.
 */
public class GetGeneralDeclarationResponse extends BaseServerRequestResponse
        implements Serializable {

    private static final long serialVersionUID = 7853350795345817839L;
    /**
     * These are the loadCondition values checked by isGetTrackerStatusEnabled and
     * isGetOrderStatusEnabled: 1 turns off the tracker status call, 2 turns off the order status
     * call, and 3 turns off both. Any other value, including the parse default 0, leaves both
     * enabled.
     */
    private static final int DISABLE_GET_TRACKER_STATUS_AND_GET_ORDER_STATUS = 3;
    private static final int DISABLE_GET_ORDER_STATUS = 2;
    private static final int DISABLE_GET_TRACKER_STATUS = 1;
    /**
     * Static, so one instance's setError changes the flag seen by every caller of isShowErrorId.
     * It stays false until a parse sets it.
     */
    private static boolean showErrorId = false;
    private String aboutContentPageId;
    /**
     * Static translations cache shared by all instances. setTranslate fills it from server JSON
     * during parseData, and getTranslators rebuilds it from the disk copy when it is still null,
     * for example after a process restart.
     */
    private static Translators translate;
    /**
     * Disk keys for values stored in the file named by GET_GENERAL_DECLARTION_FILE_NAME. The
     * stored key is the literal string, misspellings included, so changing a literal would stop
     * reads from finding values written earlier.
     */
    private static final String TRANSLATORS_JSON = "translators_json";
    private static final String SAMEPLING_WIFI = "samplingWifi";
    private static final String OFFEST_TIME_IN_MILI = "offestTimeInMili";
    private static final String RESTART_ON_IDLE_MINTUES = "restartOnIdleMintues";
    private static final String MEDIA_URL = "mediaUrl";
    private static final String TOAST_DURATION_KEY = "toastDurationKey";
    private List<String> showLoginDialogErrors;
    private List<DeliveryTip> deliveryTips;
    private List<String> cibusDomainList;
    private List<ContactUsTopic> contactUsTypes;
    /**
     * Starts as an empty list so getContentPage returns a non-null list before parsing.
     * getContectPages replaces it, and contentPages then refers to the same list object.
     */
    private List<ContentPage> contentPage = new ArrayList<>();
    private List<HomePageSale> homePageSales;
    private List<MeidaSound> sounds;
    private ArrayList<String> registerErrors;
    private List<String> restartAppErrors;
    private List<String> rateEvents;
    private List<String> deliveryTimeErrors;
    private List<String> storeMenuErrors;
    private List<ContentPage> contentPages;
    private HashMap<String, Template> templates;
    private HashMap<String, AdditionalItemSilhouette> silhouettes;
    private HashMap<String, String> generalImages;
    private HashMap<String, String> menuItemIcons;
    private HashMap<String, String> paymentMethodsSavedTokensFragmentTitleMap;
    private HashMap<String, Language> activeLanguages;
    private HashMap<String, Language> nonActiveLanguages;
    private ArrayList<OrderType> orderTypes;
    private HashMap<String, Integer> loginErrors;
    private LinkedList<Store> stores;
    private HashMap<String, ErrorId> errors;
    private String status;
    private String data;
    /**
     * zipFilePath, mediaUrl and zipFileLength use null to mean not computed yet. The lazy getters
     * fill them from the raw data string on first call. mediaUrl is also filled during parseData
     * by setMediaUrl.
     */
    private String zipFilePath = null;
    private String mediaUrl = null;
    private Long zipFileLength = null;
    private int samplingGetUserLastOrdersInMili;
    private Presentation presentation;
    private Presentation newAppPresentation;
    private long refreshOrderStatusPagesInterval;
    private int isMoveToPickTimeScreen;
    private int homePageSlideIntervalSeconds;
    private String favoriteItemsCategoryIcon;
    private int vocalSearchTimeslot;
    private int vocalSearchSecondTimeslot;
    private int searchRecordingFailTime;
    private HashMap<String, List<String>> vocalSearchSynonyms;
    private String mobilePhoneRegex;
    private String phoneNumberRegex;
    private int samplingGpsInMili;
    private List<Label> labels;
    private int showLastSearchesCount;
    private int timeIntervalDeliveryLocation;
    private String whatsapp;
    private List<PersonalAreaData> personalAreaArr;
    private int showCompass;
    /**
     * Both cool-downs are stored in milliseconds, converted from seconds at parse time.
     */
    private long highRatingPopupCoolDownDurationMs;
    private long lowRatingPopupCoolDownDurationMs;
    private ArrayList<CouponOption> couponOptions;

    private long intervalSeconds;
    private long numberOfSecondsBeforePreperationTime;
    private long numberOfSecondsAfterPreperationTime;
    private String OnOrderReadyMessage;
    private String OnOrderReadyTableMessage;
    private String tremsOfUse;
    private GetContentPageResponse mcmoneyInfoContentPage;

    private boolean isServeToCarEnabled;
    private boolean isShowContactButton;
    private boolean isShowCarAdditionalDetailsNotes;
    private boolean activeEstimatedDeliveryTime;
    private boolean isShowLoaderOnGetUserLastOrders;
    private boolean isSummeryDealActive;
    private boolean loginTwoFactorEnable;
    private boolean isDeliveryTipEnabled;
    private List<String> devEnvironments;
    private String webviewPaymentGeneralErrorMessage;
    private BitManager.BitSamplingParams bitSamplingParams;

    private String cibusUrl;
    private String cibusRedirectUrl;
    private int distanceFromResturantToSearchGps;
    private int gpsIvntervalWhenStoreClose;
    private int gpsIvntervalWhenStoreFar;
    private int distanceFromRestaurantToShowWelcomePopup;
    private int passwordValidityPeriod;
    private int passwordExpirationPopupErrorCode;
    /**
     * The disk file name comes from the class's simple name, so renaming the class changes the
     * file the static readers and writers use. Values saved under the old name would then no
     * longer be found.
     */
    private final static String GET_GENERAL_DECLARTION_FILE_NAME = GetGeneralDeclarationResponse.class.getSimpleName();
    private int transitionPageExitSeconds;
    private List<Property> properties;
    private List<StoresFeature> storesFeatures;
    private ScratchData scratchData;
    private HomePageSale soldierUrlHomeSale;
    private int deliveryTipMinAmount;
    private int deliveryTipMaxAmount;
    private int maxEstimatedTimeReqSent;
    private boolean allowGoogleLogin;
    private boolean allowFacebookLogin;
    private String errorMessage;
    private int toastDuration;
    private HashMap<String, Integer> trackerOrderStatusInterval;
    private HashMap<ErrorTypeEnum, List<String>> errorsMap;
    private boolean shouldShowCouponInfoTab;
    private boolean showLastSearchesActive;
    private boolean shouldShowLabels;
    private boolean shouldShowPricePer100;
    private boolean shouldShowRecommended;
    private boolean shouldShowBirthday;
    private int birthdayMaxYear;
    private int birthdayRegistrationNumOrders;
    private int hideRecommendedLabelId;
    private int namesLengthLimit;
    private String namesRegex;
    private boolean shouldActivateABTesting;

    static {
        // The library loads when the class initializes. If it cannot load, class initialization
        // fails with UnsatisfiedLinkError, and every use of this class fails, not only the native
        // call.
        System.loadLibrary("ndkMethods");
    }

    /**
     * Implemented in the native library loaded above. The instance method getStorylyInstanceToken
     * just forwards to it.
     */
    public static native String storylyInstanceToken();

    private boolean isDevMode;
    /**
     * Reads the MEDIA_URL entry from the shared disk file through the application object. The
     * context's application must be a BaseApplication, otherwise the cast throws
     * ClassCastException.
     */
    public static String getMediaUrl(Context context) {
        return ((BaseApplication) context.getApplicationContext()).readFromDisk(GET_GENERAL_DECLARTION_FILE_NAME, MEDIA_URL);
    }

    /**
     * Parses the value that setSamplingWifiAndSave wrote, which is the server's seconds times
     * 1000; the default 10 is stored as "10000". If nothing is stored or the text is not a number,
     * Integer.parseInt throws NumberFormatException.
     */
    public static int getSamplingWifiInSeconds() {
        return Integer.parseInt(App.getInstance().readFromDisk(GET_GENERAL_DECLARTION_FILE_NAME, SAMEPLING_WIFI));
    }

    /**
     * Zero means not loaded yet. setRestartOnIdleInMiliAndSave sets it during parsing, and
     * getRestartOnIdleInMili falls back to disk while it is still zero.
     */
    private static int restartOnIdleInMili = 0;

    /**
     * A value already in memory from a parse is used as is; disk is read only when the cached
     * value is 0. Each call writes the current value back to disk, so after a parse the disk copy
     * matches memory.
     */
    public static int getRestartOnIdleInMili() {
        if (restartOnIdleInMili == 0) {
            restartOnIdleInMili = NumberUtils
                    .getIntegerFromString(App.getInstance().readFromDisk(GET_GENERAL_DECLARTION_FILE_NAME, RESTART_ON_IDLE_MINTUES));
        }
        App.getInstance().writeToDisk(GET_GENERAL_DECLARTION_FILE_NAME, RESTART_ON_IDLE_MINTUES, restartOnIdleInMili + "");
        return restartOnIdleInMili;
    }

    /**
     * Returns the cached translators; when they are not set yet they are loaded
     * from the JSON saved on disk.
     */
    public static Translators getTranslators(Context context) {
        // Only the first call, or a call after a failed build, touches disk. Later calls return
        // the cached instance without reading.
        if (translate == null) {
            String json = App.getInstance().readFromDisk(GET_GENERAL_DECLARTION_FILE_NAME, TRANSLATORS_JSON);
            try {
                if (json != null && !json.isEmpty()) {
                    translate = new Translators(new JSONObject(json));
                } else {
                    // A missing or empty stored JSON still yields a usable Translators built from
                    // an empty object rather than a null result.
                    translate = new Translators(new JSONObject("{}"));
                }
            } catch (JSONException e) {
                // If the stored text is not valid JSON, translate stays null and this call returns
                // null. The next call tries the disk read again.
                FileUtils.saveException(e, LoggingHelper.getMethodName());
            }
        }
        return translate;
    }

    /**
     * The call order inside is significant. setStoreOffestSecnods runs before setStores,
     * getGeneralImages and setTranslate run before setStoresFeatures, and setMediaUrl runs before
     * setSummeryDealData and setHomePageSales. Any exception that escapes a step lands in the
     * single catch and skips every step after it.
     */
    @Override
    protected void parseData(JSONObject jsonData) {
        try {
            LoggingHelper.entering();
            // getTamplets throws when an element of templateArr is not an object. Because it is
            // the first step, that failure leaves every other field unparsed.
            templates = getTamplets(jsonData);
            generalImages = getGeneralImages(jsonData);
            silhouettes = getSilhouettes(jsonData);
            // getContectPages writes the contentPage field and returns the same list, so
            // contentPages and contentPage end up pointing at one list.
            contentPages = getContectPages(jsonData);
            OnOrderReadyMessage = Parser.jsonParse(jsonData, "success_order_txt", "");
            OnOrderReadyTableMessage = Parser.jsonParse(jsonData, "success_order_serve_to_table", "");
            menuItemIcons = getMenuItemIconsFromJson(jsonData);
            paymentMethodsSavedTokensFragmentTitleMap = getsavedTokensFragmentTitles(jsonData);
            rateEvents = parseRateEvents(jsonData);
            activate_3DS = parseActivate3DS(jsonData);
            // Must run before setStores, because setStores copies these offsets into each Store in
            // milliseconds.
            setStoreOffestSecnods(jsonData);
            setlanguages(jsonData);
            setOrderTypes(jsonData);
            setCouponOptionsArr(jsonData);
            setStores(jsonData);
            setErrors(jsonData);
            // setIntervals ends with setRestartOnIdleInMiliAndSave, which uses getInt. A missing
            // or non-integer restart_on_idle throws there and skips all later steps, including
            // translations and stores features.
            setIntervals(jsonData);
            setSamplingWifiAndSave(jsonData);
            // Fills the static translate that addIsOpenFeature and addIsFavoriteFeature read
            // inside setStoresFeatures further down.
            setTranslate(jsonData);

            // Values come through getInt, so a non-numeric interval throws and ends the parse at
            // this point.
            setTrackerOrderStatusInterval(jsonData);
            setPresentation(jsonData);
            setTimeData(jsonData);
            // Sets mediaUrl to the server value or "". setSummeryDealData and setHomePageSales
            // below prepend it to image paths, so they must run after this line.
            setMediaUrl(jsonData);
            setSummeryDealData(jsonData);
            setStoresFeatures(jsonData);
            setPropreties(jsonData);
            setHomePageSales(jsonData);
            setSounds(jsonData);
            setContactUsTopics(jsonData);
            setIsDownloadZip(jsonData);
            setMcdonaldMoneyContentPage(jsonData);
            setMcmoneyLinkedItemsMap(jsonData);
            setMealCardsItemsMap(jsonData);
            setBitSampaleParams(jsonData);
            setDeliveryTips(jsonData);
            setLoginTypeHashMap(jsonData);

            // Seconds converted to milliseconds: a server value of 86400 becomes 86,400,000 ms. A
            // missing key gives 0 ms.
            highRatingPopupCoolDownDurationMs = Parser.jsonParse(jsonData, "mobile_rate_pop_up_cycle_four_five", 0) * 1000;
            lowRatingPopupCoolDownDurationMs = Parser.jsonParse(jsonData, "mobile_rate_pop_up_cycle_one_until_three", 0) * 1000;
            activeEstimatedDeliveryTime = Parser.jsonParse(jsonData, "active_estimated_delivery_time", false);
            mobilePhoneRegex = Parser.jsonParse(jsonData, "mobile_phone_regex", "^(?:(0(?:50|51|52|53|54|55|57|58|72|73|74|76|77|78)[-]?[0-9]{7}))$");
            phoneNumberRegex = Parser.jsonParse(jsonData, "phone_number_regex", "^(?:(0(?:2|3|4|8|9|50|51|52|53|54|55|57|58|72|73|74|76|77|78)[-]?[0-9]{7})|(?:1(?:599|700|800|801)(?:[-]?[0-9]{2}){3}))$");
            showCompass = Parser.jsonParse(jsonData, "show_compass", 10);
            // Only the integer 1 turns dev mode on; 0, 2 or a missing key leave it off.
            isDevMode = Parser.jsonParse(jsonData, "dev_mode", 0) == 1;
            tremsOfUse = Parser.jsonParse(jsonData, "terms_of_use", "");
            loadCondition = Parser.jsonParse(jsonData, "load_condition", 0);
            isSummeryDealActive = Parser.jsonParse(jsonData, "summer_sale_is_on", false);
            showDeliveryOptionIfUserDontHaveGps = Parser.jsonParse(jsonData, "show_delivery_option_if_user_dont_have_gps", false);
            showDeliveryOptionIfHaveGpsAndStoresAvailable = Parser.jsonParse(jsonData, "show_delivery_option_if_have_gps_and_stores_available", false);
            isShowToUserEstimatedMakeTime = Parser.jsonParse(jsonData, "show_to_user_estimated_make_time", false);
            isShowPopupQuestionAddToTry = Parser.jsonParse(jsonData, "popup_question_add_to_try", false);
            isShowLoaderOnGetUserLastOrders = Parser.jsonParse(jsonData, "load_on_get_user_last_order", true);
            isShowSoliderCheckbox = Parser.jsonParse(jsonData, "show_solider_checkbox", false);
            aboutContentPageId = Parser.jsonParse(jsonData, "about_content_id", "62");

            showEditAddress = Parser.jsonParse(jsonData, "should_show_edit_address", false);
            showKosherCheckbox = Parser.jsonParse(jsonData, "should_show_kosher_checkbox", false);
            isSaveMealCard = Parser.jsonParse(jsonData, "save_meal_card", false);
            shouldRoundPrice = Parser.jsonParse(jsonData, "should_round_price", true);
            shouldShowMcmoneyPopup = Parser.jsonParse(jsonData, "mcmoney_popup_show_or_not", false);
            shouldShowMcmoneyMenuHeader = Parser.jsonParse(jsonData, "is_show_mcmoney_menu_header", false);
            distanceFromResturantToSearchGps = Parser.jsonParse(jsonData, "distance_from_resturant_to_search_gps", 1000);
            // The GPS intervals arrive in seconds and are stored in milliseconds: the defaults 3
            // and 600 become 3000 and 600000.
            gpsIvntervalWhenStoreClose = Parser.jsonParse(jsonData, "gps_ivnterval_when_store_close", 3) * 1000;
            gpsIvntervalWhenStoreFar = Parser.jsonParse(jsonData, "gps_ivnterval_when_store_far", 600) * 1000;
            distanceFromRestaurantToShowWelcomePopup = Parser.jsonParse(jsonData, "distance_from_restaurant_to_show_welcome_popup", 80);
            passwordValidityPeriod = Parser.jsonParse(jsonData, "PASSWORD_VALIDITY_PERIOD", 365);
            minCharsName = Parser.jsonParse(jsonData, "min_chars_name", 25);
            transitionPageExitSeconds = Parser.jsonParse(jsonData, "transition_page_exit_seconds", 5);
            passwordExpirationPopupErrorCode = Parser.jsonParse(jsonData, "PASSWORD_EXPIRATION_POPUP_ERROR_CODE", 125);
            loginTwoFactorEnable = Parser.jsonParse(jsonData, "2FA_ENABLED", false);
            isShowScanCard = Parser.jsonParse(jsonData, "SHOW_CREDIT_SCAN", false);
            cibusUrl = Parser.jsonParse(jsonData, "cibus_url", "https://www.mysodexo.co.il");
            cibusRedirectUrl = Parser.jsonParse(jsonData, "redirect_cibus_url", "order.restaurant.example");
            deliveryTipMinAmount = Parser.jsonParse(jsonData, "DELIVERY_TIP_MIN_AMOUNT", 0);
            deliveryTipMaxAmount = Parser.jsonParse(jsonData, "DELIVERY_TIP_MAX_AMOUNT", 50);
            isMoveToPickTimeScreen = Parser.jsonParse(jsonData, "throw_to_time_slot_pickerArr", 2007);
            isDeliveryTipEnabled = Parser.jsonParse(jsonData, "DELIVERY_TIP_ENABLED", false);
            isShowCarAdditionalDetailsNotes = Parser.jsonParse(jsonData, "SHOW_CAR_ADDITIONAL_DETAILS_NOTES", false);
            isShowContactButton = Parser.jsonParse(jsonData, "SHOW_CONTACT_BUTTON", false);
            isServeToCarEnabled = Parser.jsonParse(jsonData, "SERVE_TO_CAR_ENABLED", false);
            whatsapp = Parser.jsonParse(jsonData, "whatsapp", Parser.createTempString());
            maxEstimatedTimeReqSent = Parser.jsonParse(jsonData, "max_estimated_time_req_sent", 20);
            allowGoogleLogin = Parser.jsonParse(jsonData, "ALLOW_LOGIN_WITH_GOOGLE_ANDROID", false);
            allowFacebookLogin = Parser.jsonParse(jsonData, "ALLOW_LOGIN_WITH_FACEBOOK_ANDROID", false);
            storylyFeatureFlag = Parser.jsonParse(jsonData, "STORYLY_FEATURE_FLAG", false);
            shouldRefreshOrderStatusPages = Parser.jsonParse(jsonData, "REFRESH_ORDER_STATUS_PAGES", false);
            // Unlike the second-based fields above, this value is used unscaled, so the 30000
            // default is taken as milliseconds by its getter's name.
            refreshOrderStatusPagesInterval = Parser.jsonParse(jsonData, "REFRESH_ORDER_STATUS_PAGES_INTERVAL", 30000);
            maxNumOfAutocompleteResults = Parser.jsonParse(jsonData, "MAX_NUM_OF_AUTOCOMPLETE_RESULTS", 3);
            shouldShowChooseFromMapExplanationPopup = Parser.jsonParse(jsonData, "SHOW_FREE_TEXT_ADDRESS_INPUT_POPUP", false);
            soldierPopupImagePath = Parser.jsonParse(jsonData, "soldier_popup_image", "");
            maxNumOfAddressCommentChars = Parser.jsonParse(jsonData, "MAX_NUM_OF_ADDRESS_COMMENT_CHARS", 200);
            maxCharactersFreeTextInput = Parser.jsonParse(jsonData, "MAX_CHARACTERS_FREE_TEXT_INPUT", 40);
            // A missing google_payment_data key still builds GooglePaySetupInformation, from an
            // empty JSON object.
            googlePaySetupInformation = new GooglePaySetupInformation(Parser.jsonParse(jsonData, "google_payment_data", new JSONObject()));
            // begin_make_order_pop_up_bool is read twice, here and again into
            // shouldShowMakeOrderPopup, so the two flags always hold the same value after a parse.
            beginMakeOrderPopUp = Parser.jsonParse(jsonData, "begin_make_order_pop_up_bool", false);
            shouldShowMenuSearch = Parser.jsonParse(jsonData, "mobile_show_search_field_new", false);
            defaultRatingValue = Parser.jsonParse(jsonData, "mobile_default_count_rate", 5);
            shouldCheckIfDeviceIsRooted = Parser.jsonParse(jsonData, "mobile_is_check_jailbroken", false);
            shouldShowMakeOrderPopup = Parser.jsonParse(jsonData, "begin_make_order_pop_up_bool", false);
            showWebsiteButton = Parser.jsonParse(jsonData, "mobile_show_website_button", false);
            websiteUrl = Parser.jsonParse(jsonData, "mobile_link_to_accessibility_website", "");
            shouldPerformSslPinning = Parser.jsonParse(jsonData, "should_perform_ssl_pinning_android", false);
            sslPinningDomain = Parser.jsonParse(jsonData, "ssl_pinning_domain", "");
            sslPinningFailedErrorText = Parser.jsonParse(jsonData, "ssl_pinning_failed_text", "שגיאה בתהליך אימות החיבור לשרת");
            shouldShowGiftCardHomeButton = Parser.jsonParse(jsonData, "mobile_show_giftcard_home_button", false);
            shouldShowMenuSearchWithMic = Parser.jsonParse(jsonData, "mobile_is_show_menu_search_microphone", false);
            giftCardHomeButtonUrl = Parser.jsonParse(jsonData, "mobile_giftcard_home_url", Parser.createTempString());
            shouldShowLastSearches = Parser.jsonParse(jsonData, "mobile_show_last_searches", false);
            showLastSearchesCount = Parser.jsonParse(jsonData, "mobile_show_last_searches_count", 0);
            vocalSearchTimeslot = Parser.jsonParse(jsonData, "mobile_search_mic_timeslot", 0);
            vocalSearchSecondTimeslot = Parser.jsonParse(jsonData, "mobile_search_mic_second_timeslot", 0);
            searchRecordingFailTime = Parser.jsonParse(jsonData, "mobile_search_mic_recording_fail_time", 0);
            shouldShowCouponInfoTab = Parser.jsonParse(jsonData, "mobile_show_coupon_info_tab", false);
            // Rebuilds vocalSearchSynonyms from the synonyms object. Entries whose value is not an
            // array are left out.
            initSynonyms(jsonData);
            showLastSearchesActive = Parser.jsonParse(jsonData, "mobile_show_last_searches_active", false);
            shouldShowLabels = Parser.jsonParse(jsonData, "mobile_show_labels", false);
            // A missing labels key gives an empty list, because the fallback is an empty object.
            labels = parseLabels(Parser.jsonParse(jsonData, "labels", new JSONObject()));
            shouldShowPricePer100 = Parser.jsonParse(jsonData, "mobile_show_100_gram_attribute", false);
            shouldShowRecommended = Parser.jsonParse(jsonData, "should_show_recommended_category", false);
            shouldShowBirthday = Parser.jsonParse(jsonData, "mobile_show_birthday_popup", false);
            birthdayMaxYear = Parser.jsonParse(jsonData, "birthday_maximum_year", 0);
            birthdayRegistrationNumOrders = Parser.jsonParse(jsonData, "birthday_registration_num_orders", 1);
            hideRecommendedLabelId = Parser.jsonParse(jsonData, "mobile_hide_category_recommend", 0);
            recommendedCategoryItemsLimit = Parser.jsonParse(jsonData, "mobile_recommended_items_limit", 0);
            namesLengthLimit = Parser.jsonParse(jsonData, "name_char_upper_limit", 0);
            namesRegex = Parser.jsonParse(jsonData, "name_regex", Parser.createTempString());
            shouldActivateABTesting = Parser.jsonParse(jsonData, "mobile_ab_testing_is_active", false);
            personalAreaArr = parsePersonalAreaArr(Parser.jsonParse(jsonData, "personal_areaArr", new JSONObject()));
            favoriteItemsCategoryIcon = Parser.jsonParse(jsonData, "mobile_favorite_itmes_category", "");
            shouldShowDeliveryMap = Parser.jsonParse(jsonData, "mobile_should_show_delivery_map", false);
            timeIntervalDeliveryLocation = Parser.jsonParse(jsonData, "mobile_time_check_delivery_location", 0);
            // Of these four helpers, parseSslPinningFingerprints and parseLoginErrors do not catch
            // their own errors, so they run after the feature flags. A failure in them leaves the
            // fields parsed above intact.
            parseSslPinningFingerprints(jsonData);
            parseLoginErrors(jsonData);
            parseCibusDomains(jsonData);
            parseDevEnvironments(jsonData);
        } catch (Exception ex) {
            FileUtils.saveException(ex, LoggingHelper.getMethodName());
        }
    }

    /**
     * Builds one PersonalAreaData per key of personal_areaArr, in the order keys() yields them.
     * The fallback passed to Parser.jsonParse here is the container object itself, not an empty
     * object.
     */
    private List<PersonalAreaData> parsePersonalAreaArr(JSONObject jsonObject) {
        List<PersonalAreaData> personalAreaArr = new ArrayList<>();

        for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
            JSONObject itemObject = Parser.jsonParse(jsonObject, it.next(), jsonObject);
            PersonalAreaData personalAreaData = (PersonalAreaData) new PersonalAreaData().createResponse(itemObject);
            personalAreaArr.add(personalAreaData);
        }
        return personalAreaArr;
    }

    /**
     * Same pattern as parsePersonalAreaArr: one Label per key, in key iteration order. A missing
     * labels key yields an empty list.
     */
    private ArrayList<Label> parseLabels(JSONObject jsonObject) {
        ArrayList<Label> labels = new ArrayList<>();

        for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
            JSONObject labelObject = Parser.jsonParse(jsonObject, it.next(), jsonObject);
            Label label = new Label(labelObject);
            labels.add(label);
        }
        return labels;
    }

    private boolean beginMakeOrderPopUp;

    /**
     * Maps each synonym key to its list of strings: {"fries":["chips","wedges"]} becomes fries →
     * [chips, wedges]. put runs only after the whole array is copied, so an entry whose value is
     * not a JSONArray fails the cast and is skipped entirely rather than stored half-filled.
     */
    private void initSynonyms(JSONObject jsonData) {
        vocalSearchSynonyms = new HashMap<>();

        JSONObject synonymsObject = Parser.jsonParse(jsonData, "synonyms", new JSONObject());
        for (Iterator iterator = synonymsObject.keys(); iterator.hasNext(); ) {
            String key = (String) iterator.next();
            List<String> value = new ArrayList<>();
            JSONArray json = null;
            try {
                json = (JSONArray) synonymsObject.get(key);
                for (int i = 0; i < json.length(); i++) {
                    value.add(json.getString(i));
                }
                vocalSearchSynonyms.put(key, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Splits on a literal dollar sign, escaped because split takes a regex: "aa$bb" gives
     * {"aa","bb"}. String.split drops trailing empty parts, so "aa$bb$" gives the same two
     * entries.
     */
    private void parseSslPinningFingerprints(JSONObject jsonData) {
        String sslFingerPrintsWithDollar = Parser.jsonParse(jsonData, "ssl_pinning_fingerprints", "");
        sslPinningFingerPrints = sslFingerPrintsWithDollar.split("\\$");
    }

    private static int loaderSpeedInMili;

    /**
     * Zero is read as unset and replaced by 25. setIntervals stores loader_speed unscaled with
     * default 40, so a server value of 0 also ends up as 25.
     */
    public static int getLoaderSpeedInMili() {
        if (loaderSpeedInMili == 0) {
            loaderSpeedInMili = 25;
        }
        return loaderSpeedInMili;
    }

    /**
     * Reads the static flag, so the result reflects the most recent setError on any instance.
     */
    public static boolean isShowErrorId() {
        return showErrorId;
    }

    public boolean isShouldShowMakeOrderPopup() {
        return shouldShowMakeOrderPopup;
    }

    /**
     * Returns the milliseconds value setToastDuration wrote: the default 3 seconds is read back as
     * 3000. It reads through App.getInstance.
     */
    public static int getToastDuration(Context context) {
        return NumberUtils.getIntegerFromString(App.getInstance().readFromDisk(GET_GENERAL_DECLARTION_FILE_NAME, TOAST_DURATION_KEY));
    }

    /**
     * Builds a full GetContentPageResponse through createResponse from mcmoney_info_pageArr. A
     * missing key still gives a response object, built from an empty JSON object.
     */
    private void setMcdonaldMoneyContentPage(JSONObject jsonData) {
        JSONObject jsonObject = Parser.jsonParse(jsonData, "mcmoney_info_pageArr", new JSONObject());
        mcmoneyInfoContentPage = (GetContentPageResponse) new GetContentPageResponse().createResponse(jsonObject);

    }

    /**
     * Boxed and null until setIsDownloadZip runs. isDownloadNewZip unboxes it on return.
     */
    private Boolean isDownloadNewMediaZipFile;

    private void setIsDownloadZip(JSONObject jsonData) {

        // Two-level lookup of media_file.download_zip. A missing media_file gives an empty object,
        // so the inner lookup falls back to false.
        Boolean isDownloadNewZip = Parser.jsonParse(Parser.jsonParse(jsonData, "media_file", new JSONObject()), "download_zip", false);
        isDownloadNewMediaZipFile = isDownloadNewZip;
    }

    public boolean isShowEditAddress() {
        return showEditAddress;
    }

    public boolean isShowKosherCheckbox() {
        return showKosherCheckbox;
    }

    /**
     * The "" default means mediaUrl is non-null after a parse, so getMediaUrl then returns it
     * instead of falling back to the raw data string.
     */
    private void setMediaUrl(JSONObject jsobnData) {
        mediaUrl = Parser.jsonParse(jsobnData, "media_server", "");
    }

    private TimeData timeData;

    public TimeData getTimeData() {
        return timeData;
    }

    /**
     * TimeData reads from the top-level response object, not from a nested key.
     */
    private void setTimeData(JSONObject jsonData) {
        timeData = new TimeData(jsonData);
    }

    private int openStoreOffsetSecnods;
    private int closeStoreOffsetSecnods;

    /**
     * Both offsets are kept in seconds here. setStores multiplies them by 1000 for each Store, so
     * this must run first.
     */
    private void setStoreOffestSecnods(JSONObject jsonData) {
        openStoreOffsetSecnods = Parser.jsonParse(jsonData, "open_store_offset_sec", 0);
        closeStoreOffsetSecnods = Parser.jsonParse(jsonData, "close_store_offset_msg_sec", 0);

    }

    /**
     * All three values arrive in seconds and are scaled to milliseconds, for example 2 becomes
     * 2000. The BitSamplingParams constructor takes them in the order start delay, interval
     * length, max time.
     */
    private void setBitSampaleParams(JSONObject jsonData) {
        long MAX_TIME_IN_MILI = Parser.jsonParse(jsonData, "bit_sampling_max_time", 0) * 1000;
        long INTERVAL_LENGTH_IN_MILI = Parser.jsonParse(jsonData, "bit_sampling_interval_length", 0) * 1000;
        long START_DELAY_IN_MILI = Parser.jsonParse(jsonData, "bit_sampling_start_delay", 0) * 1000;
        bitSamplingParams = new BitManager.BitSamplingParams(START_DELAY_IN_MILI, INTERVAL_LENGTH_IN_MILI, MAX_TIME_IN_MILI);
    }

    /**
     * The -1 defaults for the before and after values are kept unscaled, so callers see -1 when
     * the keys are missing. interval, home_page_slide_interval, gps_timeout, sampling_gps and
     * sampling_last_orders are scaled: 10, 3, 10, 5 and 10 become 10000, 3000, 10000, 5000 and
     * 10000.
     */
    private void setIntervals(JSONObject jsonData) throws JSONException {
        JSONObject nonDeliveryOrderIntervals = Parser.jsonParse(jsonData, "non_delivery_order_intervalArr", new JSONObject());
        numberOfSecondsBeforePreperationTime = Parser.jsonParse(nonDeliveryOrderIntervals, "second_before", -1);
        numberOfSecondsAfterPreperationTime = Parser.jsonParse(nonDeliveryOrderIntervals, "second_after", -1);
        intervalSeconds = Parser.jsonParse(nonDeliveryOrderIntervals, "interval", 10) * 1000;
        homePageSlideIntervalSeconds = Parser.jsonParse(jsonData, "home_page_slide_interval", 3) * 1000;
        // Writes the static loader speed unscaled. Every instance's getLoaderSpeedInMili sees the
        // latest parse.
        loaderSpeedInMili = Parser.jsonParse(jsonData, "loader_speed", 40);
        gpsTimeoutInMili = Parser.jsonParse(jsonData, "gps_timeout", 10) * 1000;
        samplingGpsInMili = Parser.jsonParse(jsonData, "sampling_gps", 5) * 1000;
        samplingGetUserLastOrdersInMili = Parser.jsonParse(jsonData, "sampling_last_orders", 10) * 1000;
        // These two calls also persist their values to disk. setRestartOnIdleInMiliAndSave is the
        // step that can throw JSONException out of this method.
        setRestartOnIdleInMiliAndSave(jsonData);
        setToastDuration(jsonData);
    }

    private boolean isShowScanCard;

    public boolean isShowScanCard() {
        return isShowScanCard;
    }

    public String getCibusUrl() {
        return cibusUrl;
    }

    public String getCibusRedirectUrl() {
        return cibusRedirectUrl;
    }

    /**
     * Returns the same list object that getContentPages returns once parsing has run.
     */
    public List<ContentPage> getContentPage() {
        return contentPage;
    }

    private boolean shouldRoundPrice;

    public boolean isBeginMakeOrderPopUp() {
        return beginMakeOrderPopUp;
    }

    private boolean shouldShowMenuSearchWithMic;
    private boolean shouldShowMcmoneyMenuHeader;

    public boolean shouldShowMenuSearch() {
        return shouldShowMenuSearch;
    }

    private boolean shouldShowMenuSearch;
    private boolean shouldShowMakeOrderPopup;
    private boolean shouldRefreshOrderStatusPages;

    /**
     * Assigns the contentPage field and returns that same list, so the caller's assignment to
     * contentPages shares it. Changes through either getter are visible through the other.
     */
    private List<ContentPage> getContectPages(JSONObject jsonData) {
        contentPage = getContentPagesFromResponse(Parser.jsonParse(jsonData, "content_pagesArr", new JSONObject()));
        return contentPage;
    }

    /**
     * Sorted with ContactUsTopic's natural ordering, so display order follows its compareTo, not
     * the JSON key order.
     */
    private void setContactUsTopics(JSONObject jsonData) {
        contactUsTypes = getContactsUsTypes(Parser.jsonParse(jsonData, "contact_subjectArr", new JSONObject()));
        Collections.sort(contactUsTypes);

    }

    /**
     * Renames the four server image keys to the fixed map keys that addIsOpenFeature and
     * addIsFavoriteFeature look up. A missing key is stored as "", so those lookups do not return
     * null.
     */
    private HashMap<String, String> getGeneralImages(JSONObject jsonData) {
        HashMap<String, String> result = new HashMap<>();
        JSONObject imageArr = Parser.jsonParse(jsonData, "more_imagesArr", new JSONObject());
        result.put("isOpenStoreFeatureOnImage", Parser.jsonParse(imageArr, "store_open_on", ""));
        result.put("isOpenStoreFeatureOffImage", Parser.jsonParse(imageArr, "store_open_off", ""));
        result.put("isFavoriteStoreFeatureOnImage", Parser.jsonParse(imageArr, "favorites_on", ""));
        result.put("isFavoriteStoreFeatureOffImage", Parser.jsonParse(imageArr, "favorites_off", ""));
        return result;
    }

    /**
     * setError runs first so that errors and the payment error message exist before the lists.
     * Each list below is also kept in its own field, and the map holds the same list objects, not
     * copies.
     */
    private void setErrors(JSONObject jsonData) throws JSONException {

        setError(jsonData);

        errorsMap = new HashMap<ErrorTypeEnum, List<String>>();
        errorsMap.put(ErrorTypeEnum.RESTART, setRestartErrorsIds(jsonData));
        errorsMap.put(ErrorTypeEnum.STORE_MENU, setStoreMenuErrorsIds(jsonData));
        errorsMap.put(ErrorTypeEnum.FUTURE_DELIVERY, setFutureDeliveryErrorsIds(jsonData));
        errorsMap.put(ErrorTypeEnum.REGISTER, setRegisterError(jsonData));
        errorsMap.put(ErrorTypeEnum.SHOW_LOGIN_DIALOG, setShowLoginDialogError(jsonData));

    }


    public HashMap<ErrorTypeEnum, List<String>> getErrorsMap() {
        return errorsMap;
    }

    /**
     * Writes the static showErrorId before rebuilding the error table, so the flag changes for all
     * instances.
     */
    private void setError(JSONObject jsonData) {
        showErrorId = Parser.jsonParse(jsonData, "", false);
        setErrorsIds(jsonData);
    }

    /**
     * Rebuilds the table from scratch each parse, with one ErrorId per key of errorsArr. A missing
     * entry object is built from an empty object. The entry with key "500" is also copied into
     * webviewPaymentGeneralErrorMessage.
     */
    private void setErrorsIds(JSONObject jsonData) {
        JSONObject jsonObjectInternal = Parser.jsonParse(jsonData, "errorsArr", new JSONObject());
        errors = new HashMap<>();
        for (Iterator<String> it = jsonObjectInternal.keys(); it.hasNext(); ) {
            String key = it.next();
            LoggingHelper.d("key:" + key);
            JSONObject errorObject = Parser.jsonParse(jsonObjectInternal, key, new JSONObject());
            errors.put(key, new ErrorId(errorObject));
            if (key.equals("500")) {
                webviewPaymentGeneralErrorMessage = errors.get(key).getContent();
            }
        }
    }

    /**
     * Maps each key of login_errorsArr to an int. A value that cannot be read as an int is stored
     * as 0, not skipped.
     */
    private void parseLoginErrors(JSONObject jsonData) {
        JSONObject jsonObjectInternal = Parser.jsonParse(jsonData, "login_errorsArr", new JSONObject());
        loginErrors = new HashMap<>();
        for (Iterator<String> it = jsonObjectInternal.keys(); it.hasNext(); ) {
            String key = it.next();
            int error = Parser.jsonParse(jsonObjectInternal, key, 0);
            loginErrors.put(key, error);
        }
    }

    /**
     * Copies throw_errorArr into restartAppErrors and returns that same list, so
     * getRestartAppErrors and the RESTART entry of errorsMap share one object. An element
     * getString cannot read throws JSONException out through setErrors.
     */
    private List<String> setRestartErrorsIds(JSONObject jsonData) throws JSONException {
        JSONArray jsonArray = Parser.jsonParse(jsonData, "throw_errorArr", new JSONArray());
        restartAppErrors = new ArrayList<String>();
        for (int i = 0; i < jsonArray.length(); i++) {
            restartAppErrors.add(jsonArray.getString(i));
        }
        return restartAppErrors;
    }

    /**
     * Same pattern for throw_to_registrationArr: registerErrors and the REGISTER entry of
     * errorsMap are one list.
     */
    private List<String> setRegisterError(JSONObject jsonData) throws JSONException {
        JSONArray jsonArray = Parser.jsonParse(jsonData, "throw_to_registrationArr", new JSONArray());
        registerErrors = new ArrayList<String>();
        for (int i = 0; i < jsonArray.length(); i++) {
            registerErrors.add(jsonArray.getString(i));
        }
        return registerErrors;
    }

    /**
     * Same pattern for throw_to_showLoginDialogArr: the field and the SHOW_LOGIN_DIALOG entry
     * share one list.
     */
    private List<String> setShowLoginDialogError(JSONObject jsonData) throws JSONException {
        JSONArray jsonArray = Parser.jsonParse(jsonData, "throw_to_showLoginDialogArr", new JSONArray());
        showLoginDialogErrors = new ArrayList<String>();
        for (int i = 0; i < jsonArray.length(); i++) {
            showLoginDialogErrors.add(jsonArray.getString(i));
        }
        return showLoginDialogErrors;
    }


    /**
     * Splits on commas with no trimming: "a, b" gives ["a", " b"]. Wrapping in a new ArrayList
     * lets callers add or remove entries, which Arrays.asList alone would reject.
     */
    private List<String> parseRateEvents(JSONObject jsonData) throws JSONException {
        String rateEventsText = Parser.jsonParse(jsonData, "rate_us_array_string", Parser.createTempString());
        String[] rateEvents = rateEventsText.split(",");
        return new ArrayList<>(Arrays.asList(rateEvents));
    }

    public List<String> getRestartAppErrors() {
        return restartAppErrors;
    }

    public List<String> getRateEvents() {
        return rateEvents;
    }

    public boolean isActiveEstimatedDeliveryTime() {
        return activeEstimatedDeliveryTime;
    }

    public long getHighRatingPopupCoolDownDurationMs() {
        return highRatingPopupCoolDownDurationMs;
    }

    public long getLowRatingPopupCoolDownDurationMs() {
        return lowRatingPopupCoolDownDurationMs;
    }


    private boolean activate_3DS;

    public boolean getActivate_3DS() {
        return activate_3DS;
    }

    /**
     * Unlike most flags here, a missing ACTIVATE_3DS key yields true.
     */
    private boolean parseActivate3DS(JSONObject jsonData) {
        return Parser.jsonParse(jsonData, "ACTIVATE_3DS", true);
    }

    private int recommendedCategoryItemsLimit;

    public int getRecommendedCategoryItemsLimit() {
        return recommendedCategoryItemsLimit;
    }

    public void setRecommendedCategoryItemsLimit(int recommendedCategoryItemsLimit) {
        this.recommendedCategoryItemsLimit = recommendedCategoryItemsLimit;
    }

    /**
     * Copies throw_to_menu_errorArr into storeMenuErrors, the same list stored under STORE_MENU in
     * errorsMap.
     */
    private List<String> setStoreMenuErrorsIds(JSONObject jsonData) throws JSONException {
        JSONArray jsonArray = Parser.jsonParse(jsonData, "throw_to_menu_errorArr", new JSONArray());
        storeMenuErrors = new ArrayList<String>();
        for (int i = 0; i < jsonArray.length(); i++) {
            storeMenuErrors.add(jsonArray.getString(i));
        }
        return storeMenuErrors;
    }

    /**
     * Copies deliveryTimeErrors into the field of the same name, the same list stored under
     * FUTURE_DELIVERY in errorsMap.
     */
    private List<String> setFutureDeliveryErrorsIds(JSONObject jsonData) throws JSONException {
        JSONArray jsonArray = Parser.jsonParse(jsonData, "deliveryTimeErrors", new JSONArray());
        deliveryTimeErrors = new ArrayList<String>();
        for (int i = 0; i < jsonArray.length(); i++) {
            deliveryTimeErrors.add(jsonArray.getString(i));
        }
        return deliveryTimeErrors;
    }

    public List<String> getDeliveryTimeErrors() {
        return deliveryTimeErrors;
    }

    public List<String> getStoreMenuErrors() {
        return storeMenuErrors;
    }

    /**
     * Splits languages into two maps by isActive, keyed by title. Two entries with the same title
     * keep only the later one. An element that fails to parse is logged and skipped, and the rest
     * are still read.
     */
    private void setlanguages(JSONObject jsonData) {
        JSONArray jsonArray = Parser.jsonParse(jsonData, "languagesArr", new JSONArray());
        activeLanguages = new HashMap<>();
        nonActiveLanguages = new HashMap<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    Language language = new Language(jsonArray.getJSONObject(i));
                    if (language.isActive())
                        activeLanguages.put(language.getTitle(), language);
                    else
                        nonActiveLanguages.put(language.getTitle(), language);
                } catch (Exception e) {
                    FileUtils.saveException(e, LoggingHelper.getMethodName());
                }
            }
        }

    }

    /**
     * Maps each element's id to its page_title. An element missing either key throws inside the
     * try, is logged and left out, and later elements still load.
     */
    private HashMap<String, String> getsavedTokensFragmentTitles(JSONObject jsonData) {
        JSONArray jsonArray = Parser.jsonParse(jsonData, "payment_informationArr", new JSONArray());
        HashMap<String, String> result = new HashMap<String, String>();
        if (jsonArray != null && jsonArray.length() > 0)
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    result.put(obj.getString("id"), obj.getString("page_title"));
                } catch (JSONException e) {
                    FileUtils.saveException(e, LoggingHelper.getMethodName());
                }
            }
        return result;
    }

    /**
     * The LinkedHashMap keeps entries in the order keys() yields them. Entries are keyed by
     * code_name rather than the outer JSON key, so two icons with the same code_name keep the
     * later image.
     */
    private HashMap<String, String> getMenuItemIconsFromJson(JSONObject jsonData) {
        JSONObject jsonMenuItemIconsArr = Parser.jsonParse(jsonData, "iconsArr", new JSONObject());
        HashMap<String, String> result = new LinkedHashMap<>();
        JSONObject jsnObject;
        for (Iterator<String> it = jsonMenuItemIconsArr.keys(); it.hasNext(); ) {
            String key = it.next();
            try {
                jsnObject = jsonMenuItemIconsArr.getJSONObject(key);
                String sectionId = jsnObject.getString("code_name");
                String imgUrl = jsnObject.getString("image");
                result.put(sectionId, imgUrl);
            } catch (Exception ex) {
                FileUtils.saveException(ex, LoggingHelper.getMethodName());
            }
        }
        return result;
    }

    /**
     * Passes the JSON key into each ContentPage, then sorts with ContentPage's natural ordering,
     * so the result does not depend on key iteration order.
     */
    private ArrayList<ContentPage> getContentPagesFromResponse(JSONObject jsonObj) {
        ArrayList<ContentPage> contentPages = new ArrayList<>();

        for (Iterator<String> it = jsonObj.keys(); it.hasNext(); ) {
            String key = it.next();
            JSONObject jsnObject = Parser.jsonParse(jsonObj, key, jsonObj);
            ContentPage contentPage = new ContentPage(key, jsnObject);
            contentPages.add(contentPage);
        }
        Collections.sort(contentPages);
        return contentPages;
    }

    /**
     * One ContactUsTopic per key, built from an empty object when the entry is missing. Sorting
     * happens in setContactUsTopics, not here.
     */
    private ArrayList<ContactUsTopic> getContactsUsTypes(JSONObject jsonObj) {
        ArrayList<ContactUsTopic> contactsUsTypes = new ArrayList<>();
        JSONObject jsnObject;
        for (Iterator<String> it = jsonObj.keys(); it.hasNext(); ) {
            jsnObject = Parser.jsonParse(jsonObj, it.next(), new JSONObject());
            ContactUsTopic contactsUs = new ContactUsTopic(jsnObject);
            contactsUsTypes.add(contactsUs);
        }
        return contactsUsTypes;
    }

    /**
     * Maps each day string to its open and close strings. getString throws on a missing key, and
     * the exception leaves the method. A repeated day keeps the later element.
     */
    private HashMap<String, StringTypedOpeningHour> getOpeningHours(
            JSONArray openningDaysJonsArr)
            throws Exception {
        JSONObject jsnObject;
        HashMap<String, StringTypedOpeningHour> daysInWeek = new HashMap<>();
        for (int i = 0; i < openningDaysJonsArr.length(); i++) {
            jsnObject = openningDaysJonsArr.getJSONObject(i);
            daysInWeek
                    .put(jsnObject.getString("day"), new StringTypedOpeningHour(
                            jsnObject.getString("open"), jsnObject
                            .getString("close")));
            LoggingHelper.d("day: " + jsnObject.getString("day"));
        }
        return daysInWeek;
    }

    /**
     * One silhouette per key of bundle_groupArr. An entry that is not an object throws inside the
     * try, is logged and left out without stopping the loop.
     */
    private HashMap<String, AdditionalItemSilhouette> getSilhouettes(
            JSONObject jsonData) {
        JSONObject jsonSilhouetteArr = Parser.jsonParse(jsonData, "bundle_groupArr", new JSONObject());
        JSONObject jsnObject;
        HashMap<String, AdditionalItemSilhouette> result = new HashMap<String, AdditionalItemSilhouette>();
        for (Iterator<String> it = jsonSilhouetteArr.keys(); it.hasNext(); ) {
            String key = it.next();
            try {
                jsnObject = jsonSilhouetteArr.getJSONObject(key);
                if (jsnObject != null)
                    result.put(key, new AdditionalItemSilhouette(
                            jsnObject));
            } catch (Exception ex) {
                FileUtils.saveException(ex, LoggingHelper.getMethodName());
            }
        }
        return result;
    }

    /**
     * Templates are keyed by their getId, so a repeated id keeps the later template. Nothing is
     * caught here, so a bad element fails the method and, through parseData, the whole parse.
     */
    private HashMap<String, Template> getTamplets(JSONObject jsonData)
            throws Exception {
        JSONArray jsonArray = Parser.jsonParse(jsonData, "templateArr", new JSONArray());
        HashMap<String, Template> templets = new HashMap<String, Template>();
        for (int i = 0; i < jsonArray.length(); i++) {
            Template template = new Template(jsonArray.getJSONObject(i));
            templets.put(template.getId(), template);
        }
        return templets;
    }

    private void setSummeryDealData(JSONObject jsonData) {
        setSummeryDealScratchData(jsonData);
    }

    public ScratchData getSummeryDealScratchData() {
        return scratchData;
    }

    /**
     * Prefixes the image path with mediaUrl: a mediaUrl of "m/" and an image of "s.png" give
     * "m/s.png". The defaults are 70 percent to reveal and a finger size of 5.
     */
    private void setSummeryDealScratchData(JSONObject jsonData) {
        String imageUrl = Parser.jsonParse(jsonData, "summer_sale_scratch_image", "");
        int percentToReveal = Parser.jsonParse(jsonData, "summer_sale_scratch_game_percent", 70);
        int fingerSizePixel = Parser.jsonParse(jsonData, "summer_sale_scratch_game_finger_size", 5);
        scratchData = new ScratchData(mediaUrl + imageUrl, percentToReveal, fingerSizePixel);
    }

    public List<HomePageSale> getHomePageSales() {
        return homePageSales;
    }

    /**
     * Keeps the server order of home_pages_salesArr. The soldier banner is built from a plain
     * string, and its image load starts at parse time through a throwaway ImageView on the
     * application context. It relies on setMediaUrl having run.
     */
    private void setHomePageSales(JSONObject jsonData) {
        homePageSales = new LinkedList<>();
        JSONObject jsonObject;
        JSONArray jsonArray = Parser.jsonParse(jsonData, "home_pages_salesArr", new JSONArray());
        for (int i = 0; i < jsonArray.length(); i++) {
            jsonObject = Parser.jsonParse(jsonArray, i, new JSONObject());
            homePageSales.add(new HomePageSale(jsonObject));
        }
        soldierUrlHomeSale = HomePageSale.createHomePageSale(Parser.jsonParse(jsonData, "solider_banner", ""));
        // preloads the soldier banner image
        ImageUtils.loadImage(getMediaUrl() + soldierUrlHomeSale.getImageUrl(), new ImageView(App.getInstance()));
    }

    /**
     * Parser.createList builds the list from delivery_tip_steps using a DeliveryTip prototype. Its
     * result replaces the empty list created on the line before.
     */
    private void setDeliveryTips(JSONObject jsonData) {
        deliveryTips = new ArrayList<>();
        deliveryTips = (List<DeliveryTip>) Parser.createList(Parser.jsonParse(jsonData, "delivery_tip_steps", new JSONObject()), new DeliveryTip());
    }

    public HomePageSale getSoldierHomeSale() {
        return soldierUrlHomeSale;
    }

    /**
     * One MeidaSound per key of soundsArr, in key iteration order. A missing entry is built from
     * an empty object.
     */
    private void setSounds(JSONObject response) {
        sounds = new ArrayList<>();
        JSONObject soundsJson = Parser.jsonParse(response, "soundsArr", new JSONObject());
        for (Iterator it = soundsJson.keys(); it.hasNext(); ) {
            String key = (String) it.next();
            JSONObject soundObject = Parser.jsonParse(soundsJson, key, new JSONObject());
            sounds.add(new MeidaSound(soundObject));
        }

    }

    public List<MeidaSound> getMediaSounds() {
        return sounds;
    }

    /**
     * Lazily reads media_file from the raw data string, then its length field. Any failure along
     * the way yields the text "null", which is passed to getLongFromString. The result is cached
     * once it is non-null.
     */
    public Long getZipFileLength() {
        if (zipFileLength == null)
            zipFileLength = NumberUtils
                    .getLongFromString(getCatchedString(getCatchedString("media_file"),
                            "length"));
        return zipFileLength;
    }

    @Override
    public String toString() {
        return getMediaUrl() + " " + getZipFilePath();
    }

    /**
     * Falls back to the raw data's media_server only when parseData never set mediaUrl. On failure
     * it caches the text "null".
     */
    public String getMediaUrl() {
        if (mediaUrl == null)
            mediaUrl = getCatchedString("media_server");
        return mediaUrl;
    }

    /**
     * Same two-level lazy read as getZipFileLength, taking media_file then path. A failure caches
     * the text "null", and because that is non-null it is not retried.
     */
    public String getZipFilePath() {
        if (zipFilePath == null)
            zipFilePath = getCatchedString(getCatchedString("media_file"), "path");
        return zipFilePath;

    }

    public String getStatus() {
        return status;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Parses the raw data string again on each call rather than caching it. Unparseable or absent
     * data yields an empty JSONObject, so the lookups that follow fail softly.
     */
    private JSONObject getResponseData() {
        try {
            return new JSONObject(data);
        } catch (Exception e) {
            FileUtils.saveException(e, LoggingHelper.getMethodName());
            return new JSONObject();
        }
    }

    /**
     * These overloads return the literal text "null" on any failure, so callers must treat that
     * text as absent. The String overload lets a field that itself holds JSON text be read one
     * level deeper.
     */
    private String getCatchedString(String string) {
        return getCatchedString(getResponseData(), string);
    }

    private String getCatchedString(String json, String string) {
        try {
            return getCatchedString(new JSONObject(json), string);
        } catch (Exception e) {
            FileUtils.saveException(e, LoggingHelper.getMethodName());
            return "null";
        }
    }

    private String getCatchedString(JSONObject jsonObject, String string) {
        try {
            return jsonObject.getString(string);
        } catch (Exception e) {
            FileUtils.saveException(e, LoggingHelper.getMethodName());
            return "null";
        }
    }

    /**
     * Parses the named field as an array. A missing field comes through as "null", which fails to
     * parse and yields an empty JSONArray.
     */
    private JSONArray getCatchedJsonArray(String string) {
        try {
            return new JSONArray(getCatchedString(string));
        } catch (JSONException e) {
            FileUtils.saveException(e, LoggingHelper.getMethodName());
            return new JSONArray();
        }
    }

    public HashMap<String, Template> getTemplates() {
        return templates;
    }

    public HashMap<String, AdditionalItemSilhouette> getSilhouettes() {
        return silhouettes;
    }

    public void setSilhouettes(
            HashMap<String, AdditionalItemSilhouette> silhouettes) {
        this.silhouettes = silhouettes;
    }

    public HashMap<String, String> getGeneralImages() {
        return generalImages;
    }

    public void setGeneralImages(HashMap<String, String> generalImages) {
        this.generalImages = generalImages;
    }


    public List<ContactUsTopic> getContactUsTypes() {
        return contactUsTypes;
    }

    public void setContactUsTypes(ArrayList<ContactUsTopic> contactUsTypes) {
        this.contactUsTypes = contactUsTypes;
    }

    public List<ContentPage> getContentPages() {
        return contentPages;
    }

    public void setContentPages(ArrayList<ContentPage> contentPages) {
        this.contentPages = contentPages;
    }

    public long getNumberOfSecondsBeforePreperationTime() {
        return numberOfSecondsBeforePreperationTime;
    }

    public void setNumberOfSecondsBeforePreperationTime(
            long numberOfSecondsBeforePreperationTime) {
        this.numberOfSecondsBeforePreperationTime = numberOfSecondsBeforePreperationTime;
    }

    public long getNumberOfSecondsAfterPreperationTime() {
        return numberOfSecondsAfterPreperationTime;
    }

    public void setNumberOfSecondsAfterPreperationTime(
            long numberOfSecondsAfterPreperationTime) {
        this.numberOfSecondsAfterPreperationTime = numberOfSecondsAfterPreperationTime;
    }

    public long getIntervalSeconds() {
        return intervalSeconds;
    }

    public void setIntervalSeconds(long intervalSeconds) {
        this.intervalSeconds = intervalSeconds;
    }

    public String getOnOrderReadyMessage() {
        return OnOrderReadyMessage;
    }

    public void setOnOrderReadyMessage(String onOrderReadyMessage) {
        OnOrderReadyMessage = onOrderReadyMessage;
    }

    public HashMap<String, String> getMenuItemIcons() {
        return menuItemIcons;
    }

    public void setMenuItemIcons(HashMap<String, String> menuItemIcons) {
        this.menuItemIcons = menuItemIcons;
    }


    public HashMap<String, String> getPaymentMethodsSavedTokensFragmentTitleMap() {
        return paymentMethodsSavedTokensFragmentTitleMap;
    }

    public void setPaymentMethodsSavedTokensFragmentTitleMap(
            HashMap<String, String> paymentMethodsSavedTokensFragmentTitleMap) {
        this.paymentMethodsSavedTokensFragmentTitleMap = paymentMethodsSavedTokensFragmentTitleMap;
    }


    /**
     * Copies the map values into a new list on each call, so callers may change it freely. The
     * order follows HashMap iteration and is not stable.
     */
    public List<Language> getActiveLanguagesList() {
        return new ArrayList<Language>(activeLanguages.values());
    }

    public List<Language> getNonActiveLanguagesList() {
        return new ArrayList<Language>(nonActiveLanguages.values());
    }

    public HashMap<String, Language> getActiveLanguages() {
        return activeLanguages;
    }

    public ArrayList<OrderType> getOrderTypes() {
        return orderTypes;
    }

    /**
     * Adds each parsed OrderType through getOrderTypes, which returns the freshly created list.
     * The list is then sorted with OrderType's natural ordering. Entries that fail to parse are
     * logged and skipped.
     */
    private void setOrderTypes(JSONObject jsonData) {
        JSONObject orderTypesObj = Parser.jsonParse(jsonData, "pickup_optionsArr", new JSONObject());
        orderTypes = new ArrayList<OrderType>();
        JSONObject singleOrderTypeObj;
        for (Iterator<String> it = orderTypesObj.keys(); it.hasNext(); ) {
            String key = it.next();
            try {
                singleOrderTypeObj = orderTypesObj.getJSONObject(key);
                getOrderTypes().add(new OrderType(singleOrderTypeObj));
            } catch (Exception ex) {
                FileUtils.saveException(ex, LoggingHelper.getMethodName());
            }
        }
        Collections.sort(orderTypes);
    }


    public LinkedList<Store> getStores() {
        return stores;
    }

    /**
     * Converts the stored offsets from seconds to milliseconds for every store, for example 300
     * becomes 300000. A store that fails to parse is logged and skipped, and the rest keep their
     * array order.
     */
    private void setStores(JSONObject jsonData) throws Exception {
        JSONArray storesJsonArr = Parser.jsonParse(jsonData, "branchesArr", new JSONArray());
        stores = new LinkedList<Store>();
        Store store;
        for (int i = 0; i < storesJsonArr.length(); i++) {
            try {
                store = new Store(storesJsonArr.getJSONObject(i));
                store.setOpenStoreOffsetInMili(getOpenStoreOffsetSecnods() * 1000);
                store.setCloseStoreOffsetInMili(getCloseStoreOffsetSecnods() * 1000);
                stores.add(store);
            } catch (Exception e) {
                FileUtils.saveException(e, LoggingHelper.getMethodName());
            }
        }
    }

    public String getWebviewPaymentGeneralErrorMessage() {
        return webviewPaymentGeneralErrorMessage;
    }

    public int getIsMoveToPickTimeScreen() {
        return isMoveToPickTimeScreen;
    }

    public int getHomePageSlideIntervalSeconds() {
        return homePageSlideIntervalSeconds;
    }

    public int getSamplingGpsInMili() {
        return samplingGpsInMili;
    }

    public int getShowCompass() {
        return showCompass;
    }

    /**
     * Returns null for a code that had no entry in errorsArr.
     */
    public ErrorId getErrorId(String code) {
        return errors.get(code);
    }

    public List<String> getRegisterErrors() {
        return registerErrors;
    }

    public List<String> getShowLoginDialogErrors() {
        return showLoginDialogErrors;
    }

    public HashMap<String, Integer> getTrackerOrderStatusInterval() {
        return trackerOrderStatusInterval;
    }

    /**
     * Converts each status interval from seconds to milliseconds: 15 becomes 15000. getInt throws
     * on a non-numeric value, and that exception propagates into parseData and ends the parse.
     */
    private void setTrackerOrderStatusInterval(JSONObject jsonData)
            throws JSONException {
        JSONObject trackerOrderStatusIntervalObj = Parser
                .jsonParse(jsonData, "tracker_intervalArr", new JSONObject());
        trackerOrderStatusInterval = new HashMap<String, Integer>();
        LoggingHelper.entering();
        for (Iterator<String> it = trackerOrderStatusIntervalObj.keys(); it.hasNext(); ) {
            String key = it.next();
            trackerOrderStatusInterval.put(key,
                    trackerOrderStatusIntervalObj.getInt(key) * 1000);
        }
    }

    public int getOpenStoreOffsetSecnods() {
        return openStoreOffsetSecnods;
    }

    public int getCloseStoreOffsetSecnods() {
        return closeStoreOffsetSecnods;
    }

    /**
     * Replaces the static cache and writes the same JSON to disk. getTranslators can then rebuild
     * it in a later process before any server response arrives.
     */
    private void setTranslate(JSONObject jsonData) {
        JSONObject translateObj = Parser.jsonParse(jsonData, "translationsArr", new JSONObject());
        translate = new Translators(translateObj);
        App.getInstance().writeToDisk(GET_GENERAL_DECLARTION_FILE_NAME, TRANSLATORS_JSON, translateObj.toString());
    }


    /**
     * Stores the interval in milliseconds: the default 10 seconds is written as "10000".
     * getSamplingWifiInSeconds reads back this milliseconds value.
     */
    private void setSamplingWifiAndSave(JSONObject jsonData) {
        int samlingWifiInMili = Parser.jsonParse(jsonData, "sampling_wifi", 10) * 1000;
        App.getInstance().writeToDisk(GET_GENERAL_DECLARTION_FILE_NAME, SAMEPLING_WIFI, samlingWifiInMili + "");
    }

    public int getSamplingGetUserLastOrdersInMili() {
        return samplingGetUserLastOrdersInMili;
    }

    public void setSamplingGetUserLastOrdersInMili(
            int samplingGetUserLastOrdersInMili) {
        this.samplingGetUserLastOrdersInMili = samplingGetUserLastOrdersInMili;
    }

    public Presentation getPresentation() {
        return presentation;
    }

    private void setPresentation(JSONObject jsonData) {
        presentation = new Presentation(Parser.jsonParse(jsonData, "what_new", new JSONObject()));
        newAppPresentation = new Presentation(Parser.jsonParse(jsonData, "what_new_app_version", new JSONObject()));
    }

    public Presentation getNewAppPresentation() {
        return newAppPresentation;
    }

    /**
     * Converts minutes to milliseconds: 5 becomes 5 × 60 × 1000 = 300000. It updates both the
     * static cache and the disk copy. getInt throws when restart_on_idle is missing or not an int.
     */
    private void setRestartOnIdleInMiliAndSave(JSONObject jsonData) throws JSONException {
        restartOnIdleInMili = jsonData.getInt("restart_on_idle") * 60 * 1000;
        App.getInstance().writeToDisk(GET_GENERAL_DECLARTION_FILE_NAME, RESTART_ON_IDLE_MINTUES, restartOnIdleInMili + "");
    }


    public boolean isDevMode() {
        return isDevMode;
    }

    private int loadCondition;

    /**
     * A loadCondition of 1 gives false here while isGetOrderStatusEnabled stays true. A value of 3
     * makes both false.
     */
    public boolean isGetTrackerStatusEnabled() {
        return loadCondition != DISABLE_GET_TRACKER_STATUS && loadCondition != DISABLE_GET_TRACKER_STATUS_AND_GET_ORDER_STATUS;
    }

    public boolean isGetOrderStatusEnabled() {
        return loadCondition != DISABLE_GET_ORDER_STATUS && loadCondition != DISABLE_GET_TRACKER_STATUS_AND_GET_ORDER_STATUS;
    }


    private boolean isShowSoliderCheckbox;

    public boolean isShowSoliderCheckbox() {
        return isShowSoliderCheckbox;
    }

    public String getTremsOfUse() {
        return tremsOfUse;
    }

    public int getGpsTimeoutInMili() {
        return gpsTimeoutInMili;
    }

    private int gpsTimeoutInMili;

    public int getToastDuration() {
        return toastDuration;
    }

    /**
     * Seconds to milliseconds, 3 becomes 3000, persisted so the static getToastDuration(Context)
     * can read it without an instance.
     */
    private void setToastDuration(JSONObject jsonData) {
        toastDuration = Parser.jsonParse(jsonData, "toasts_duration", 3) * 1000;
        App.getInstance().writeToDisk(GET_GENERAL_DECLARTION_FILE_NAME, TOAST_DURATION_KEY, toastDuration + "");
    }

    public boolean isShowLoaderOnGetUserLastOrders() {
        return isShowLoaderOnGetUserLastOrders;
    }

    public boolean isSummeryDealActive() {
        return isSummeryDealActive;
    }

    public String getAboutContentPageId() {
        return aboutContentPageId;
    }

    public List<StoresFeature> getStoresFeatures() {
        return storesFeatures;
    }

    /**
     * Adds the built-in favorite feature, then the built-in open feature, then the server's
     * featuresArr entries, and finally sorts them all with StoresFeature's natural ordering. Where
     * the built-ins end up therefore depends on its compareTo.
     */
    private void setStoresFeatures(JSONObject jsonData) {
        storesFeatures = new ArrayList<>();

        addIsFavoriteFeature();
        addIsOpenFeature();

        JSONArray storesFeaturesArr = Parser.jsonParse(jsonData, "featuresArr", new JSONArray());


        for (int i = 0; i < storesFeaturesArr.length(); i++) {
            JSONObject jsonObject = Parser.jsonParse(storesFeaturesArr, i, new JSONObject());

            StoresFeature storesFeature = new StoresFeature(jsonObject);
            storesFeatures.add(storesFeature);
        }
        Collections.sort(storesFeatures);
    }

    public List<Property> getProperties() {
        return properties;
    }

    public boolean isShowDeliveryOptionIfUserDontHaveGps() {
        return showDeliveryOptionIfUserDontHaveGps;
    }

    public boolean isShowDeliveryOptionIfHaveGpsAndStoresAvailable() {
        return showDeliveryOptionIfHaveGpsAndStoresAvailable;
    }

    private boolean showDeliveryOptionIfUserDontHaveGps;
    private boolean showDeliveryOptionIfHaveGpsAndStoresAvailable;


    /**
     * One Property per key of propertiesArr. The list is not sorted, so its order follows key
     * iteration.
     */
    private void setPropreties(JSONObject jsonData) {
        properties = new ArrayList<>();

        JSONObject propertiesObject = Parser.jsonParse(jsonData, "propertiesArr", new JSONObject());

        for (Iterator<String> it = propertiesObject.keys(); it.hasNext(); ) {
            String key = it.next();
            JSONObject jsonObject = Parser.jsonParse(propertiesObject, key, new JSONObject());

            Property property = new Property(jsonObject);
            properties.add(property);
        }
    }

    /**
     * Reads generalImages and the static translate, so getGeneralImages and setTranslate must have
     * run first. The fixed negative id -100 keeps this built-in entry apart from the
     * server-supplied features.
     */
    private void addIsOpenFeature() {
        String isOpenImageUrlOn = generalImages.get("isOpenStoreFeatureOnImage");
        String isOpenImageUrlOff = generalImages.get("isOpenStoreFeatureOffImage");
        String openName = translate.getStoreDetailsTranslate().getOpen();
        StoresFeature storesFeature = new StoresFeature(-100, openName, 0, isOpenImageUrlOn, isOpenImageUrlOff);
        storesFeatures.add(storesFeature);
    }

    /**
     * Same dependencies as addIsOpenFeature. It uses the fixed id -101 and passes -1 where the
     * open feature passes 0.
     */
    private void addIsFavoriteFeature() {
        String isFavoriteImageUrlOn = generalImages.get("isFavoriteStoreFeatureOnImage");
        String isFavoriteImageUrlOff = generalImages.get("isFavoriteStoreFeatureOffImage");
        String favoriteName = translate.getStoreDetailsTranslate().getFavorite();
        StoresFeature storesFeature = new StoresFeature(-101, favoriteName, -1, isFavoriteImageUrlOn, isFavoriteImageUrlOff);
        storesFeatures.add(storesFeature);
    }

    private boolean isShowPopupQuestionAddToTry;

    public boolean isShowPopupQuestionAddToTry() {
        return isShowPopupQuestionAddToTry;
    }

    private boolean isShowToUserEstimatedMakeTime;

    public boolean isShowToUserEstimatedMakeTime() {
        return isShowToUserEstimatedMakeTime;
    }

    /**
     * Unboxes isDownloadNewMediaZipFile, which setIsDownloadZip fills during parseData.
     */
    public boolean isDownloadNewZip() {
        return isDownloadNewMediaZipFile;
    }

    public GetContentPageResponse getMcmoneyInfoContentPage() {
        return mcmoneyInfoContentPage;
    }


    public boolean isShouldRoundPrice() {
        return shouldRoundPrice;
    }

    private boolean shouldShowMcmoneyPopup;

    public boolean isShouldShowMcmoneyMenuHeader() {
        return shouldShowMcmoneyMenuHeader;
    }

    public boolean isShouldShowMcmoneyPopup() {
        return shouldShowMcmoneyPopup;
    }

    private HashMap<String, McmoneyLinkedItem> mcmoneyLinkedItemsMap;

    public HashMap<String, McmoneyLinkedItem> getMcmoneyLinkedItemsMap() {
        return mcmoneyLinkedItemsMap;
    }

    /**
     * One McmoneyLinkedItem per key, keyed by the JSON key. An entry that is not an object is
     * logged and left out without stopping the loop.
     */
    private void setMcmoneyLinkedItemsMap(JSONObject jsonData) {
        JSONObject mcmoneyItemsForParsing = Parser.jsonParse(jsonData, "mcmoney_linked_itemsArr", new JSONObject());
        mcmoneyLinkedItemsMap = new HashMap<>();
        for (Iterator<String> it = mcmoneyItemsForParsing.keys(); it.hasNext(); ) {
            String key = it.next();
            try {
                mcmoneyLinkedItemsMap.put(key, new McmoneyLinkedItem(mcmoneyItemsForParsing.getJSONObject(key)));
            } catch (Exception ex) {
                FileUtils.saveException(ex, LoggingHelper.getMethodName());
            }
        }

    }

    private HashMap<String, MealCard> mealCardHashMap;

    public HashMap<String, MealCard> getMealCardHashMap() {
        return mealCardHashMap;
    }

    /**
     * Same per-key pattern for meal_cards_typesArr. Failures are logged per entry, so one bad card
     * does not drop the others.
     */
    private void setMealCardsItemsMap(JSONObject jsonData) {
        JSONObject mealCardsItemsForParsing = Parser.jsonParse(jsonData, "meal_cards_typesArr", new JSONObject());
        mealCardHashMap = new HashMap<>();
        for (Iterator<String> it = mealCardsItemsForParsing.keys(); it.hasNext(); ) {
            String key = it.next();
            try {
                mealCardHashMap.put(key, new MealCard(mealCardsItemsForParsing.getJSONObject(key)));
            } catch (Exception ex) {
                FileUtils.saveException(ex, LoggingHelper.getMethodName());
            }
        }

    }

    /**
     * Entries that fail to parse are logged and skipped. The remaining options are sorted with
     * CouponOption's natural ordering.
     */
    private void setCouponOptionsArr(JSONObject jsonData) {
        JSONObject couponOptionsJson = Parser.jsonParse(jsonData, "coupon_optionsArr", new JSONObject());
        couponOptions = new ArrayList<>();

        for (Iterator<String> it = couponOptionsJson.keys(); it.hasNext(); ) {
            String key = it.next();
            try {
                JSONObject orderTypeJson = couponOptionsJson.getJSONObject(key);
                couponOptions.add(new CouponOption(orderTypeJson));
            } catch (Exception ex) {
                FileUtils.saveException(ex, LoggingHelper.getMethodName());
            }
        }
        Collections.sort(couponOptions);
    }

    public ArrayList<CouponOption> getCouponOptions() {
        return couponOptions;
    }

    private HashMap<String, LoginType> loginTypeHashMap;

    /**
     * Same per-key pattern for login_typesArr, keyed by the JSON key. Bad entries are logged and
     * left out.
     */
    private void setLoginTypeHashMap(JSONObject jsonData) {
        JSONObject couponsJson = Parser.jsonParse(jsonData, "login_typesArr", new JSONObject());
        loginTypeHashMap = new HashMap<>();

        for (Iterator<String> it = couponsJson.keys(); it.hasNext(); ) {
            String key = it.next();
            try {
                loginTypeHashMap.put(key, new LoginType(couponsJson.getJSONObject(key)));
            } catch (Exception ex) {
                FileUtils.saveException(ex, LoggingHelper.getMethodName());
            }
        }

    }

    public BitManager.BitSamplingParams getBitSamplingParams() {
        return bitSamplingParams;
    }

    public int getDistanceFromResturantToSearchGps() {
        return distanceFromResturantToSearchGps;
    }

    public int getGpsIvntervalWhenStoreClose() {
        return gpsIvntervalWhenStoreClose;
    }

    public int getGpsIvntervalWhenStoreFar() {
        return gpsIvntervalWhenStoreFar;
    }

    public int getDistanceFromRestaurantToShowWelcomePopup() {
        return distanceFromRestaurantToShowWelcomePopup;
    }

    public int getPasswordValidityPeriod() {
        return passwordValidityPeriod;
    }

    public int getPasswordExpirationPopupErrorCode() {
        return passwordExpirationPopupErrorCode;
    }

    public boolean isLoginTwoFactorEnable() {
        return loginTwoFactorEnable;
    }

    public String getMobilePhoneRegex() {
        return mobilePhoneRegex;
    }

    public String getPhoneNumberRegex() {
        return phoneNumberRegex;
    }

    private boolean isSaveMealCard;

    private boolean showEditAddress;
    private boolean showKosherCheckbox;

    public String getOnOrderReadyTableMessage() {
        return OnOrderReadyTableMessage;
    }

    public int getMinCharsName() {
        return minCharsName;
    }

    private int minCharsName;

    public boolean isSaveMealCard() {
        return isSaveMealCard;
    }


    public List<DeliveryTip> getDeliveryTips() {
        return deliveryTips;
    }

    /**
     * The field is kept in seconds and converted on read: the default 5 is returned as 5000.
     */
    public int getTransitionPageExitSeconds() {
        return (transitionPageExitSeconds * 1000);
    }

    public int getDeliveryTipMaxAmount() {
        return deliveryTipMaxAmount;
    }

    public int getDeliveryTipMinAmount() {
        return deliveryTipMinAmount;
    }

    public boolean isDeliveryTipEnabled() {
        return isDeliveryTipEnabled;
    }

    public boolean isShowContactButton() {
        return isShowContactButton;
    }

    public String getWhatsapp() {
        return whatsapp;
    }

    public boolean isShowCarAdditionalDetailsNotes() {
        return isShowCarAdditionalDetailsNotes;
    }

    public int getMaxEstimatedTimeReqSent() {
        return maxEstimatedTimeReqSent;
    }

    /**
     * Forwards to the static native method, so it needs the native library loaded at class
     * initialization.
     */
    public String getStorylyInstanceToken() {

        return storylyInstanceToken();
    }

    public boolean shouldRefreshOrderStatusPages() {
        return shouldRefreshOrderStatusPages;
    }

    public long getRefreshOrderStatusPagesInterval() {
        return refreshOrderStatusPagesInterval;
    }

    private boolean storylyFeatureFlag;

    public boolean isStorylyFeatureEnabled() {
        return storylyFeatureFlag;
    }

    public boolean isAllowGoogleLogin() {
        return allowGoogleLogin;
    }

    public boolean isAllowFacebookLogin() {
        return allowFacebookLogin;
    }

    private int maxNumOfAutocompleteResults;

    public int getMaxNumOfAutocompleteResults() {
        return maxNumOfAutocompleteResults;
    }

    public HashMap<String, Integer> getLoginErrors() {
        return loginErrors;
    }

    public boolean shouldShowChooseFromMapExplanationPopup() {
        return shouldShowChooseFromMapExplanationPopup;
    }

    public String getSoldierPopupImagePath() {
        return soldierPopupImagePath;
    }

    public int getMaxNumOfAddressCommentChars() {
        return maxNumOfAddressCommentChars;
    }

    private boolean shouldShowChooseFromMapExplanationPopup;

    /**
     * Splits on a literal dollar sign, as parseSslPinningFingerprints does, copying into a mutable
     * list. Exceptions are caught here, so a failure leaves the previous list in place.
     */
    private void parseCibusDomains(JSONObject jsonObject) {
        try {
            String domains = Parser.jsonParse(jsonObject, "CIBUS_COOKIE_DOMAINS", "");
            cibusDomainList = new ArrayList<>(Arrays.asList(domains.split("\\$")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same dollar-separated parsing as parseCibusDomains, applied to dev_environments.
     */
    private void parseDevEnvironments(JSONObject jsonObject) {
        try {
            String domains = Parser.jsonParse(jsonObject, "dev_environments", "");
            devEnvironments = new ArrayList<>(Arrays.asList(domains.split("\\$")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<String> getCibusDomainList() {
        return cibusDomainList;
    }

    private String soldierPopupImagePath;

    private int maxNumOfAddressCommentChars;

    private int maxCharactersFreeTextInput;

    public int getMaxCharactersFreeTextInput() {
        return maxCharactersFreeTextInput;
    }

    private GooglePaySetupInformation googlePaySetupInformation;

    public GooglePaySetupInformation getGooglePaySetupInformation() {
        return googlePaySetupInformation;
    }

    private int defaultRatingValue;

    public int getDefaultRatingValue() {
        return defaultRatingValue;
    }

    private boolean shouldCheckIfDeviceIsRooted;
    private Boolean shouldShowDeliveryMap;

    public boolean shouldCheckIfDeviceIsRooted() {
        return shouldCheckIfDeviceIsRooted;
    }

    private boolean showWebsiteButton;

    private String websiteUrl;

    private String[] sslPinningFingerPrints;

    private String sslPinningDomain;

    public List<String> getDevEnvironments() {
        return devEnvironments;
    }

    private boolean shouldPerformSslPinning;

    public boolean shouldShowWebsiteButton() {
        return showWebsiteButton;
    }

    private String sslPinningFailedErrorText;

    public String getWebsiteUrl() {

        return websiteUrl;
    }

    public boolean shouldPerformSslPinning() {
        return shouldPerformSslPinning;
    }

    public String getSslPinningDomain() {
        return sslPinningDomain;
    }

    /**
     * Returns the array itself, so a caller's changes to its elements are visible to later
     * callers.
     */
    public String[] getSslPinningFingerPrints() {
        return sslPinningFingerPrints;
    }

    public String getSslPinningFailedErrorText() {
        return sslPinningFailedErrorText;
    }

    private boolean shouldShowGiftCardHomeButton;

    public boolean shouldShowGiftCardHomeButton() {
        return shouldShowGiftCardHomeButton;
    }

    public void setShouldShowGiftCardHomeButton(boolean shouldShowGiftCardHomeButton) {
        this.shouldShowGiftCardHomeButton = shouldShowGiftCardHomeButton;
    }

    private String giftCardHomeButtonUrl;

    public String getGiftCardHomeButtonUrl() {
        return giftCardHomeButtonUrl;
    }

    public void setGiftCardHomeButtonUrl(String giftCardHomeButtonUrl) {
        this.giftCardHomeButtonUrl = giftCardHomeButtonUrl;
    }

    public boolean shouldShowMenuSearchWithMic() {
        return shouldShowMenuSearchWithMic;
    }

    public void setShouldShowMenuSearchWithMic(boolean shouldShowMenuSearchWithMic) {
        this.shouldShowMenuSearchWithMic = shouldShowMenuSearchWithMic;
    }

    public int getVocalSearchTimeslot() {
        return vocalSearchTimeslot;
    }

    public void setVocalSearchTimeslot(int vocalSearchTimeslot) {
        this.vocalSearchTimeslot = vocalSearchTimeslot;
    }

    public int getVocalSearchSecondTimeslot() {
        return vocalSearchSecondTimeslot;
    }

    public void setVocalSearchSecondTimeslot(int vocalSearchSecondTimeslot) {
        this.vocalSearchSecondTimeslot = vocalSearchSecondTimeslot;
    }

    public int getSearchRecordingFailTime() {
        return searchRecordingFailTime;
    }

    public void setSearchRecordingFailTime(int searchRecordingFailTime) {
        this.searchRecordingFailTime = searchRecordingFailTime;
    }

    public int getShowLastSearchesCount() {
        return showLastSearchesCount;
    }

    public void setShowLastSearchesCount(int showLastSearchesCount) {
        this.showLastSearchesCount = showLastSearchesCount;
    }

    public boolean shouldShowCouponInfoTab() {
        return shouldShowCouponInfoTab;
    }

    public void setShouldShowCouponInfoTab(boolean shouldShowCouponInfoTab) {
        this.shouldShowCouponInfoTab = shouldShowCouponInfoTab;
    }

    public boolean isShowLastSearchesActive() {
        return showLastSearchesActive;
    }

    public void setShowLastSearchesActive(boolean showLastSearchesActive) {
        this.showLastSearchesActive = showLastSearchesActive;
    }

    private boolean shouldShowLastSearches;

    /**
     * Built in initSynonyms. Keys whose value was not an array are absent rather than mapped to an
     * empty list.
     */
    public HashMap<String, List<String>> getVocalSearchSynonyms() {
        return vocalSearchSynonyms;
    }

    public List<Label> getLabels() {
        return labels;
    }

    public boolean shouldShowLabels() {
        return shouldShowLabels;
    }

    public boolean shouldShowPricePer100() {
        return shouldShowPricePer100;
    }

    public boolean shouldShowRecommended() {
        return shouldShowRecommended;
    }

    public int getBirthdayRegistrationNumOrders() {
        return birthdayRegistrationNumOrders;
    }

    public boolean shouldShowBirthday() {
        return shouldShowBirthday;
    }

    public void setShouldShowBirthday(boolean shouldShowBirthday) {
        this.shouldShowBirthday = shouldShowBirthday;
    }

    public void setBirthdayRegistrationNumOrders(int birthdayRegistrationNumOrders) {
        this.birthdayRegistrationNumOrders = birthdayRegistrationNumOrders;
    }

    public int getBirthdayMaxYear() {
        return birthdayMaxYear;
    }

    public void setBirthdayMaxYear(int birthdayMaxYear) {
        this.birthdayMaxYear = birthdayMaxYear;
    }

    public int getHideRecommendedLabelId() {
        return hideRecommendedLabelId;
    }

    public void setHideRecommendedLabelId(int hideRecommendedLabelId) {
        this.hideRecommendedLabelId = hideRecommendedLabelId;
    }

    public int getNamesLengthLimit() {
        return namesLengthLimit;
    }

    public String getNamesRegex() {
        return namesRegex;
    }

    public boolean shouldActivateABTesting() {
        return shouldActivateABTesting;
    }

    public List<PersonalAreaData> getPersonalAreaArr() {
        return personalAreaArr;
    }

    public String getFavoriteItemsCategoryIcon() {
        return favoriteItemsCategoryIcon;
    }

    /**
     * Returns the boxed field, which stays null until parseData reaches the delivery map key.
     */
    public Boolean getShouldShowDeliveryMap() {
        return shouldShowDeliveryMap;
    }

    /**
     * Returned unscaled as read from mobile_time_check_delivery_location, with 0 when the key is
     * absent.
     */
    public int getTimeIntervalDeliveryLocation() {
        return timeIntervalDeliveryLocation;
    }
}
