/*
 * Turns the server's general declaration JSON into one configuration object that the rest of the
 * app reads for feature flags, limits, timers, texts, stores and error routing. parseData is the
 * single entry point. It runs the base-class parse first, then reads each key with a fallback
 * default and calls private helpers that each rebuild one field or collection. Many second-based
 * server values are multiplied by 1000 on the way in, while a few are stored as received. The
 * lateinit fields stay unset until parseData has run, and the native library behind
 * storylyInstanceToken is loaded when the class is first initialized.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.AdditionalItemSilhouette
import il.co.calrivia.mcdonalds.data.ContentPage
import il.co.calrivia.mcdonalds.data.CouponType
import il.co.calrivia.mcdonalds.data.DeliveryTip
import il.co.calrivia.mcdonalds.data.ErrorId
import il.co.calrivia.mcdonalds.data.ExternalPaymentContent
import il.co.calrivia.mcdonalds.data.GooglePaySetupInformation
import il.co.calrivia.mcdonalds.data.HomePageButton
import il.co.calrivia.mcdonalds.data.HomePageSale
import il.co.calrivia.mcdonalds.data.Label
import il.co.calrivia.mcdonalds.data.Language
import il.co.calrivia.mcdonalds.data.McmoneyLinkedItem
import il.co.calrivia.mcdonalds.data.MealCard
import il.co.calrivia.mcdonalds.data.OrderType
import il.co.calrivia.mcdonalds.data.PersonalAreaData
import il.co.calrivia.mcdonalds.data.PunchCardGeneralData
import il.co.calrivia.mcdonalds.data.ScratchData
import il.co.calrivia.mcdonalds.data.Store
import il.co.calrivia.mcdonalds.data.StoreFeature
import il.co.calrivia.mcdonalds.data.Template
import il.co.calrivia.mcdonalds.managers.BitPaymentManager
import il.co.calrivia.mcdonalds.managers.MoreManager
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseGeneralDeclarationResponse
import il.co.calrivia.utils.FileUtils
import il.co.calrivia.utils.LoggingHelper
import java.util.LinkedList
import org.json.JSONArray
import org.json.JSONObject

/**
 * Values are plain public vars filled by parseData. Any field declared lateinit throws
 * UninitializedPropertyAccessException if it is read before parseData has assigned it.
 */
class GeneralDeclarationResponse : BaseGeneralDeclarationResponse() {
    var whatsappUrl: String = ""
    var phoneNumberRegex: String = ""
    var mobilePhoneRegex: String = ""
    /**
     * Holds the server content pages followed by the two locally built FAQ and ABOUT entries that
     * initContentPages appends.
     */
    var contentPages: List<ContentPage> = listOf()
    var labels: List<Label> = arrayListOf()
    /**
     * Keyed by each template's id as a string. When two templates in templateArr share an id, the
     * later one replaces the earlier.
     */
    var templates: Map<String, Template> = LinkedHashMap()
    /**
     * Maps each error category to the list of error ids that trigger it. Each list is the same
     * instance stored in restartAppErrors, storeMenuErrors, deliveryTimeErrors, registerErrors or
     * showLoginDialogErrors, so changing one changes the other.
     */
    var errorsMap: HashMap<ErrorId.ErrorTypeEnum, List<String>>? = null
    /**
     * Keyed by the errorsArr object keys. The "500" entry also feeds
     * webViewPaymentGeneralErrorMessage.
     */
    var errors: HashMap<String, ErrorId>? = null
    /**
     * Matches the parse fallback of 10 that applies when the server omits the key.
     */
    var minutesShowPayMe: Int = 10
    var myMccoinsID: String = ""
    var myBenefitsID: String = ""
    var languages: List<Language> = listOf()
    var websiteUrl: String = ""
    var removeByParamFromBlingsJSON: String = ""
    var cibusRedirect: String = ""
    var lastOrdersCategoryImage: String = ""
    var firstShownCategoryId: String = ""
    /**
     * Set from max_duplicate_items_cart, which falls back to 9 when absent. The 0 here applies
     * only before parseData runs.
     */
    var maxDuplicateCartItem: Int = 0
    var showLoginDialogErrors: List<String>? = null
    var isSummeryDealActive: Boolean = false
    /**
     * Built at the end of parseData from the media server prefix plus the image path, with
     * fallbacks of 70 and 5 for the other two arguments.
     */
    var summeryDealScratchData: ScratchData? = null

    /**
     * Dereferences response with !!, so a null response throws NullPointerException right after
     * the base parse. Most lines read one key into one field, so their order is free. The
     * exceptions are noted where they occur, such as the store feature images that must be set
     * before the store features are built.
     */
    override fun parseData(response: JSONObject?) {
        super.parseData(response)
        templates = getTemplates(response!!)
        silhouettes = getSilhouettes(response!!)
        sslPinningDomain = Parser.jsonParse(response!!, "ssl_pinning_domain", "")
        // Default error text used when the server sends no ssl_pinning_failed_text.
        sslPinningFailedErrorText = Parser.jsonParse(response, "ssl_pinning_failed_text", "שגיאה בתהליך אימות החיבור לשרת")
        // Fingerprints arrive as one string joined by "$". Kotlin's split(String) treats "$"
        // literally, not as a regex. An empty or missing value yields a list holding one empty
        // string rather than an empty list.
        sslPinningFingerPrints = Parser.jsonParse(response, "ssl_pinning_fingerprints", "").split("$")
        // toMutableList copies the parsed branches into a new list, so later edits to stores leave
        // the list returned by createList untouched.
        stores = (Parser.createList(Parser.jsonParse(response, "branchesArr", JSONArray()), Store()) as List<Store>).toMutableList()
        // Converts seconds to milliseconds. The default of 5 becomes 5_000 ms, and a server value
        // of 8 becomes 8_000 ms.
        bannerDurationMs = Parser.jsonParse(response, "transition_page_exit_seconds", 5L) * 1000L
        openStoreOffsetMs = Parser.jsonParse(response, "open_store_offset_sec", 0L) * 1000L
        closeStoreOffsetMs = Parser.jsonParse(response, "close_store_offset_msg_sec", 0L) * 1000L
        allowGoogleLogin = Parser.jsonParse(response, "ALLOW_LOGIN_WITH_GOOGLE_ANDROID", false)
        allowFacebookLogin = Parser.jsonParse(response, "ALLOW_LOGIN_WITH_FACEBOOK_ANDROID", false)
        shouldRefreshOrderStatusPages = Parser.jsonParse(response, "REFRESH_ORDER_STATUS_PAGES", false)
        activeEstimatedDeliveryTime = Parser.jsonParse(response, "active_estimated_delivery_time", false)
        whatsappUrl = Parser.jsonParse(response, "whatsapp", "")
        shouldShowSoldierBtn = Parser.jsonParse(response, "mobile_should_show_solider_btn_menu", false)
        // initContentPages assigns contentPages itself instead of returning a value.
        initContentPages(Parser.jsonParse(response, "content_pagesArr", JSONArray()))
        languages = Parser.createList(Parser.jsonParse(response, "languagesArr", JSONObject()), Language()) as List<Language>
        storylyFeatureFlag = Parser.jsonParse(response, "STORYLY_FEATURE_FLAG", false)
        isShowGiftCardHomeButton = Parser.jsonParse(response, "mobile_show_giftcard_home_button", false)
        // setHomePageSales fills both homePageSales and soldierUrlHomeSale, which are declared
        // further down.
        setHomePageSales(response)
        homePageSlideInterval = Parser.jsonParse(response, "home_page_slide_interval", 0)
        // The default pattern needs a leading 0, one of the listed two-digit prefixes, an optional
        // dash and exactly seven digits, anchored at both ends. For example, 052-1234567 and
        // 0521234567 match, while 0591234567 does not because 59 is not listed.
        mobilePhoneRegex = Parser.jsonParse(response, "mobile_phone_regex", "^(?:(0(?:50|51|52|53|54|55|57|58|72|73|74|76|77|78)[-]?[0-9]{7}))$")
        // The default extends the mobile pattern with the single-digit prefixes 2, 3, 4, 8 and 9.
        // It also accepts 1 followed by 599, 700, 800 or 801 and then three two-digit groups, each
        // optionally preceded by a dash. For example, 03-1234567 and 1700-12-34-56 both match.
        phoneNumberRegex = Parser.jsonParse(response, "phone_number_regex", "^(?:(0(?:2|3|4|8|9|50|51|52|53|54|55|57|58|72|73|74|76|77|78)[-]?[0-9]{7})|(?:1(?:599|700|800|801)(?:[-]?[0-9]{2}){3}))$")
        shouldShowRecommended = Parser.jsonParse(response, "should_show_recommended_category", false)
        isShowContactButton = Parser.jsonParse(response, "SHOW_CONTACT_BUTTON", false)
        parseRateEvents(response)
        setTrackerOrderStatusInterval(response)
        shouldShowPricePer100 = Parser.jsonParse(response, "mobile_show_100_gram_attribute", false)
        shouldShowLabels = Parser.jsonParse(response, "mobile_show_labels", false)
        labels = parseLabels(Parser.jsonParse(response, "labels", JSONObject()))
        shouldShowKosherCheckbox = Parser.jsonParse(response, "should_show_kosher_checkbox", false)
        // Kept as the raw integer. isGetOrderStatusEnabled and isGetTrackerStatusEnabled compare
        // it against the LoadCondition values.
        loadCondition = Parser.jsonParse(response, "load_condition", 0)
        // Taken as-is, without the ×1000 applied to the second-based keys. The fallback 30_000
        // applies only when the key is absent.
        refreshOrderStatusPagesInterval = Parser.jsonParse(response, "REFRESH_ORDER_STATUS_PAGES_INTERVAL", 30_000L)
        shouldRoundPrice = Parser.jsonParse(response, "should_round_price", true)
        distanceFromRestaurantToShowWelcomePopup = Parser.jsonParse(response, "distance_from_restaurant_to_show_welcome_popup", 80)
        shouldShowMakeOrderPopup = Parser.jsonParse(response, "begin_make_order_pop_up_bool", false)
        showCompass = Parser.jsonParse(response, "show_compass", 10)

        maxEstimatedTimeReqSent = Parser.jsonParse(response, "max_estimated_time_req_sent", 20)

        birthdayMaxYear = Parser.jsonParse(response, "birthday_maximum_year", 0)
        birthdayMinYear = Parser.jsonParse(response, "birthday_minimum_year", 0)
        birthdayRegistrationNumOrders = Parser.jsonParse(response, "birthday_registration_num_orders", 1)

        // Returns a fresh map, so icons from an earlier parse do not survive.
        menuItemIcons = getMenuItemIconsFromJson(response)

        personalAreaArr = parsePersonalAreaArr(Parser.jsonParse(response, "personal_areaArr", JSONObject()))
        minCharsName = Parser.jsonParse(response, "min_chars_name", 25)
        namesLengthLimit = Parser.jsonParse(response, "name_char_upper_limit", 0)
        shouldShowBirthday = Parser.jsonParse(response, "mobile_show_birthday_popup", false)

        mcmoneyInfoContentPage = parseMcMoneyInfoContentPage(Parser.jsonParse(response, "mcmoney_info_pageArr", JSONObject()))

        storylyIndexMainPage = Parser.jsonParse(response, "mobile_home_page_banners_storyly_index", 0)
        homePageBannersShouldParallax = Parser.jsonParse(response, "mobile_home_page_banners_should_show_parallax", false)
        mobileParallaxAmount = Parser.jsonParse(response, "mobile_parallax", 25f)

        maxNumOfAutocompleteResults = Parser.jsonParse(response, "MAX_NUM_OF_AUTOCOMPLETE_RESULTS", 3)
        numOfAddressesLimitDeliveryFlow = Parser.jsonParse(response, "mobile_delivery_flow_address_limit", 3)

        myMccoinsID = Parser.jsonParse(response, "personal_area_my_mccoins_id", "")
        myBenefitsID = Parser.jsonParse(response, "personal_area_my_benefits_id", "")

        // sampling_last_orders is in seconds, so the default 10 becomes 10_000 ms.
        samplingGetUserLastOrdersInMili = Parser.jsonParse(response, "sampling_last_orders", 10L) * 1000L

        googlePaySetupInformation = GooglePaySetupInformation(Parser.jsonParse(response, "google_payment_data", JSONObject()))
        isSaveMealCard = Parser.jsonParse(response, "save_meal_card", false)
        termsOfUse = Parser.jsonParse(response, "terms_of_use", "")

        mcFriendsShareImage = Parser.jsonParse(response, "mobile_mcfriends_link_image", "")
        mcFriendsTermsPageId = Parser.jsonParse(response, "mobile_friends_terms_page_id", 0)

        shouldShowMcfriends = Parser.jsonParse(response, "mobile_should_show_mcfriends", false)
        shouldShowMccoinsGame = Parser.jsonParse(response, "mobile_should_show_tracker_game", false)
        timeIntervalDeliveryLocation = Parser.jsonParse(response, "mobile_time_check_delivery_location", 0)
        shouldShowDeliveryMap = Parser.jsonParse(response, "mobile_should_show_delivery_map", false)

        defaultRatingValue = Parser.jsonParse(response, "mobile_default_count_rate", 5)

        // Converts seconds to milliseconds. A server value of 3600 becomes 3_600_000 ms, and an
        // absent key gives 0, which is the same for the low-rating cool-down below.
        highRatingPopupCoolDownDurationMs = (Parser.jsonParse(response, "mobile_rate_pop_up_cycle_four_five", 0) * 1000).toLong()
        lowRatingPopupCoolDownDurationMs = (Parser.jsonParse(response, "mobile_rate_pop_up_cycle_one_until_three", 0) * 1000).toLong()

        deliveryTipMinAmount = Parser.jsonParse(response, "DELIVERY_TIP_MIN_AMOUNT", 0)
        deliveryTipMaxAmount = Parser.jsonParse(response, "DELIVERY_TIP_MAX_AMOUNT", 50)
        isDeliveryTipEnabled = Parser.jsonParse(response, "DELIVERY_TIP_ENABLED", false)

        minCharAddressSearchNumber = Parser.jsonParse(response, "min_char_search_number", 0)
        // Stored as received, with no unit conversion.
        addressSearchDelayInMilli = Parser.jsonParse(response, "address_search_delay", 0L)

        showLastSearchesCount = Parser.jsonParse(response, "mobile_show_last_searches_count", 0)
        shouldShowLastSearches = Parser.jsonParse(response, "mobile_show_last_searches", false)
        showLastSearchesActive = Parser.jsonParse(response, "mobile_show_last_searches_active", false)

        shouldShowMenuSearch = Parser.jsonParse(response, "mobile_show_search_field_new", false)

        shouldShowMenuSearchWithMic = Parser.jsonParse(response, "mobile_is_show_menu_search_microphone", false)
        searchRecordingFailTime = Parser.jsonParse(response, "mobile_search_mic_recording_fail_time", 0)
        vocalSearchTimeslot = Parser.jsonParse(response, "mobile_search_mic_timeslot", 0)
        vocalSearchSecondTimeslot = Parser.jsonParse(response, "mobile_search_mic_second_timeslot", 0)
        shouldShowMcMoneyHeader = Parser.jsonParse(response, "is_show_mcmoney_menu_header", false)

        homePageBannerHeight = Parser.jsonParse(response, "mobile_banner_height", 400)

        maxNumOfAddressCommentChars = Parser.jsonParse(response, "MAX_NUM_OF_ADDRESS_COMMENT_CHARS", 200)

        recommendedCategoryItemsLimit = Parser.jsonParse(response, "mobile_recommended_items_limit", 0)
        favoriteItemsCategoryIcon = Parser.jsonParse(response, "mobile_favorite_itmes_category", "")

        websiteUrl = Parser.jsonParse(response, "mobile_link_to_accessibility_website", "")

        shouldShowBlingsVideo = Parser.jsonParse(response, "mobile_show_blings_video", false)
        blingsVideoFrequency = Parser.jsonParse(response, "mobile_blings_video_frequency", 3)
        removeByParamFromBlingsJSON = Parser.jsonParse(response, "mobile_remove_string_from_blings_json", "")
        timerWaitTimeBlings = Parser.jsonParse(response, "mobile_wait_time_for_blings_connection", 5)
        // Fallback used only when redirect_cibus_url is absent.
        cibusRedirect = Parser.jsonParse(response, "redirect_cibus_url", "ordering.example")

        shouldShowLastOrdersInMenu = Parser.jsonParse(response, "mobile_show_last_order_in_menu", false)
        lastOrdersCategoryImage = Parser.jsonParse(response, "mobile_last_orders_category", "")

        maxDuplicateCartItem = Parser.jsonParse(response, "max_duplicate_items_cart", 9)

        mccoinsGameShowInTrackerTime = Parser.jsonParse(response, "mobile_mccoins_wheel_time_to_show_on_tracker", 30)
        // createResponse is declared with a base return type, so the result is cast back. The cast
        // throws ClassCastException if another type comes back. ExternalPaymentContent and
        // HomePageSale use the same pattern.
        punchCardGeneralData = PunchCardGeneralData().createResponse(Parser.jsonParse(response, "punch_card_general_info", JSONObject())) as PunchCardGeneralData
        couponTypes = Parser.createList(Parser.jsonParse(response, "coupon_types", JSONArray()), CouponType())
        // Comma-separated values are split into a list. An absent key yields a single empty entry
        // rather than an empty list, and the same holds for the redeemed-errors list below.
        punchCardIncorrectCodeErrorsList = Parser.jsonParse(response, "punch_card_incorrect_code_errors_array", "").split(",")
        punchCardRedeemedErrorsList = Parser.jsonParse(response, "punch_card_code_redeemed_errors_array", "").split(",")
        shouldShowMenuSoundBtn = Parser.jsonParse(response, "mobile_is_show_menu_sound_btn", false)

        punchCardMinDigits = Parser.jsonParse(response, "mobile_punch_card_min_digits_for_code", 1)
        mobilePaymentBtnHandlerTimer= Parser.jsonParse(response, "mobile_payment_btn_handler_timer", 0L)
        mcdriveMaxDigitsFriendsCode = Parser.jsonParse(response, "mcdrive_max_digits_friend_code", 0)
        minecraftArOnboardingImage = Parser.jsonParse(response, "minecraft_ar_onboarding_image", "")

        externalPaymentContent = ExternalPaymentContent().createResponse(Parser.jsonParse(response, "external_payment_content" , JSONObject())) as ExternalPaymentContent
        // Kept as a string, with "0" as the fallback when the key is absent.
        firstShownCategoryId = Parser.jsonParse(response, "mobile_first_shown_category_id", "0")
        useAppsflyerLink = Parser.jsonParse(response, "mobile_is_appsflyer_link_enabled", false)
        minutesShowPayMe = Parser.jsonParse(response, "Minutes_to_show_pay_me_before_restaurant_cloesd", 10)
        libraryFeatureOn = Parser.jsonParse(response, "mobile_library_feature_on", false)
        shouldShowKashCashPayment = Parser.jsonParse(response, "mobile_kashcash_feature_flag", false)
        mailRegistrationLimit = Parser.jsonParse(response, "register_mail_length", 0)


        // The helpers from here to the end of parseData each rebuild their own field or collection
        // from the response, and most start from a new empty collection.
        initSynonyms(response)
        setDeliveryTips(response)

        bitSampaleParams(response)
        parseSamplingWifiAndSaveToDisk(response)
        parseHomePageButtons(response)
        setIntervals(response)
        parseOrderTypes(response)
        // Runs before parseStoreFeatures, so the four lateinit store-feature image fields are
        // already assigned when the built-in StoreFeature entries receive this object.
        parseMoreImagesArr(response)
        parseStoreFeatures(response)
        parseDevEnvironments(response)
        setErrors(response)
        setMealCardsItemsMap(response)
        parseCibusDomains(response)
        setMcmoneyLinkedItemsMap(response)
        isSummeryDealActive = Parser.jsonParse(response, "summer_sale_is_on", false)
        // The image path is relative to the media server.
        summeryDealScratchData = ScratchData((mediaServer ?: "") + Parser.jsonParse(response, "summer_sale_scratch_image", ""),
            Parser.jsonParse(response, "summer_sale_scratch_game_percent", 70), Parser.jsonParse(response, "summer_sale_scratch_game_finger_size", 5))
    }

    /**
     * Rebuilds the map on every call. Each key of mcmoney_linked_itemsArr must hold an object. An
     * entry that fails to parse is printed and skipped, and the remaining keys still load.
     */
    private fun setMcmoneyLinkedItemsMap(jsonData: JSONObject){
        val jsonMap1Object = Parser.jsonParse(jsonData, "mcmoney_linked_itemsArr", JSONObject())
        mcmoneyLinkedItemsMap = mutableMapOf()
        jsonMap1Object.keys().forEach { key ->
            try {
                // The !! is needed only because the field is nullable; it was assigned a non-null
                // map just above.
                mcmoneyLinkedItemsMap!![key] = McmoneyLinkedItem(jsonMap1Object.getJSONObject(key))
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    private fun parseCibusDomains(response: JSONObject) {
        // Splits on a literal "$", which the regex escapes. "a$b$" becomes [a, b], and an absent
        // key becomes an empty list. On any exception the stack trace is printed and
        // cibusDomainList keeps its previous value, which is null before the first successful
        // parse.
        try {
            // Trailing empty entries are dropped
            cibusDomainList = ArrayList(Parser.jsonParse(response, "CIBUS_COOKIE_DOMAINS", "").split("\\$".toRegex()).dropLastWhile { it.isEmpty() })
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    /**
     * Implemented in native code from the mcdNdkMethods library. The companion object's
     * initializer loads that library when this class is first initialized, which happens before
     * any call to this method.
     */
    external fun storylyInstanceToken(): String

    /**
     * Server pages come first, then the FAQ and ABOUT entries are built locally in that order.
     * Each uses its enum id as both id and route and takes its title from the app translations, so
     * McApplication.app.appManager.translations must be reachable before parseData runs.
     */
    private fun initContentPages(pages: JSONArray) {
        val contentPagesLocal: MutableList<ContentPage> = Parser.createList(pages, ContentPage())

        ContentPage().apply {
            id = MoreManager.ContentEnum.FAQ.id
            route = MoreManager.ContentEnum.FAQ.id
            title = McApplication.app.appManager.translations.getTranslation("mobile_faq_title")
            imgDrawableRes = R.drawable.ic_faq
        }.run {
            contentPagesLocal.add(this)
        }

        ContentPage().apply {
            id = MoreManager.ContentEnum.ABOUT.id
            route = MoreManager.ContentEnum.ABOUT.id
            title = McApplication.app.appManager.translations.getTranslation("mobile_my_account_about")
            imgDrawableRes = R.drawable.ic_about
        }.run {
            contentPagesLocal.add(this)
        }

        contentPages = contentPagesLocal

    }

    /**
     * Sales are collected from new_home_pages_salesArr and then sorted ascending by sortOrder; for
     * example, orders 3, 1, 2 end up as 1, 2, 3. The soldier banner is parsed separately from a
     * string and never joins the list.
     */
    private fun setHomePageSales(jsonData: JSONObject) {
        // A fresh LinkedList is assigned to the lateinit field before any add. Without it, the
        // first parse would throw on the add calls below.
        homePageSales = LinkedList()
        val jsonArrHomePagesSales = Parser.jsonParse(jsonData, "new_home_pages_salesArr", JSONArray())
        (0 until jsonArrHomePagesSales.length()).forEach { i ->
            homePageSales.add(HomePageSale().createResponse(jsonArrHomePagesSales.getJSONObject(i)) as HomePageSale)
        }
        val jsonStrSoldierBanner = Parser.jsonParse(jsonData, "new_soldier_banner", "")
        soldierUrlHomeSale = HomePageSale.createHomePageSale(jsonStrSoldierBanner)
        // sortWith is stable, so sales with equal sortOrder keep their server order.
        homePageSales.sortWith(compareBy { it.sortOrder })
    }

    var soldierUrlHomeSale: HomePageSale? = null
    lateinit var homePageSales: MutableList<HomePageSale>

    /**
     * Builds a fresh map from each synonyms key to its list of strings. A key whose value is not a
     * JSONArray fails the cast, is printed and is left out, while other keys still load.
     */
    private fun initSynonyms(response: JSONObject) {
        vocalSearchSynonyms = HashMap()
        val synonymsJsonObject = Parser.jsonParse(response, "synonyms", JSONObject())
        synonymsJsonObject.keys().forEach { key ->
            val synonyms = ArrayList<String>()
            try {
                val synonymsJsonArray = synonymsJsonObject[key] as JSONArray
                (0 until synonymsJsonArray.length()).forEach {synonyms.add(synonymsJsonArray.getString(it)) }
                vocalSearchSynonyms!![key] = synonyms
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * The empty list set first is replaced right after by a copy of the parsed tips. As a result,
     * deliveryTips ends as an ArrayList whatever list type createList returns.
     */
    private fun setDeliveryTips(jsonData: JSONObject) {
        deliveryTips = arrayListOf()
        val parseTips = Parser.createList(Parser.jsonParse(jsonData, "delivery_tip_steps", JSONObject()), DeliveryTip()) as List<DeliveryTip>
        deliveryTips = ArrayList(parseTips)
    }

    /**
     * Same shape as setMcmoneyLinkedItemsMap, except that failed entries are saved through
     * FileUtils.saveException together with this method's name.
     */
    private fun setMealCardsItemsMap(jsonData: JSONObject) {
        val jsonMap1Object = Parser.jsonParse(jsonData, "meal_cards_typesArr", JSONObject())
        mealCardHashMap = HashMap()
        jsonMap1Object.keys().forEach { key ->
            try {
                mealCardHashMap!![key] = MealCard(jsonMap1Object.getJSONObject(key))
            } catch (ex: Exception) {
                FileUtils.saveException(ex, LoggingHelper.getMethodName())
            }
        }
    }

    /**
     * The disk key pairs the runtime class's simple name with "samplingWifi", the same pair
     * getSamplingWifiInSecondsFromDisk reads back. For example, a sampling_wifi of 15 puts 15000
     * in the field and writes the string "15000".
     */
    private fun parseSamplingWifiAndSaveToDisk(response: JSONObject) {
        // Stored in milliseconds and persisted for later reads
        samplingWifiInSeconds = Parser.jsonParse(response, "sampling_wifi", 10) * 1_000
        McApplication.app.writeToDisk(this::class.java.simpleName, "samplingWifi", "$samplingWifiInSeconds")
    }

    /**
     * Returns the value last written by parseSamplingWifiAndSaveToDisk, parsed from its string
     * form, or 10 when nothing has been written. A stored string that is not a number makes toInt
     * throw NumberFormatException.
     */
    fun getSamplingWifiInSecondsFromDisk(): Int {
        return McApplication.app.readFromDisk(this::class.java.simpleName, "samplingWifi")?.toInt() ?: 10
    }

    private fun parseHomePageButtons(response: JSONObject) {
        homePageButtonsList = Parser.createList(Parser.jsonParse(response, "homepage_icon_mobile", JSONArray()), HomePageButton())
    }

    /**
     * Builds a standalone GetContentPageResponse from the title, content and url of
     * mcmoney_info_pageArr. Each missing field falls back to Parser.createTempString().
     */
    private fun parseMcMoneyInfoContentPage(contentPageArr: JSONObject): GetContentPageResponse {
        return GetContentPageResponse().apply {
            title = Parser.jsonParse(contentPageArr, "title", Parser.createTempString())
            content = Parser.jsonParse(contentPageArr, "content", Parser.createTempString())
            url = Parser.jsonParse(contentPageArr, "url", Parser.createTempString())
        }
    }

    /**
     * Assigned in parseData. Reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mcmoneyInfoContentPage: GetContentPageResponse

    /**
     * Adds one PersonalAreaData per key of personal_areaArr, in the order the object's keys()
     * iterator yields them. The outer object itself is passed as the fallback value for each key.
     */
    private fun parsePersonalAreaArr(personal_areaArr: JSONObject): List<PersonalAreaData> {
        return arrayListOf<PersonalAreaData>().apply {
            personal_areaArr.keys().forEach { key ->
                add(PersonalAreaData().createResponse(Parser.jsonParse(personal_areaArr, key, personal_areaArr)) as PersonalAreaData)
            }
        }
    }

    /**
     * sampling_gps is in seconds, so the default 5 becomes 5_000 ms.
     */
    private fun setIntervals(jsonData: JSONObject) {
        samplingGpsInMili = (Parser.jsonParse(jsonData, "sampling_gps", 5) * 1000).toLong()
    }

    /**
     * Re-keys icons by each entry's code_name instead of the outer key, so two entries sharing a
     * code_name keep only the later image. An entry without code_name or image is printed and
     * skipped. The LinkedHashMap keeps insertion order even though the declared return type is
     * HashMap.
     */
    private fun getMenuItemIconsFromJson(jsonData: JSONObject): HashMap<String, String> {
        val iconsArrJsonObj = Parser.jsonParse(jsonData, "iconsArr", JSONObject())
        val images = LinkedHashMap<String, String>()
        iconsArrJsonObj.keys().forEach { key ->
            try {
                val imageJsonObj = iconsArrJsonObj.getJSONObject(key)
                images[imageJsonObj.getString("code_name")] = imageJsonObj.getString("image")
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        return images
    }

    /**
     * Adds one Label per key of the labels object, in keys() order, with the whole labels object
     * passed as the fallback value.
     */
    private fun parseLabels(labelsArr: JSONObject): ArrayList<Label> {
        return arrayListOf<Label>().apply {
            labelsArr.keys().forEach { key ->
                add(Label(Parser.jsonParse(labelsArr, key, labelsArr)))
            }
        }
    }

    /**
     * Each key of pickup_optionsArr must hold an object; failures are saved via
     * FileUtils.saveException and skipped. sort() then orders the list by OrderType's own natural
     * ordering, which requires OrderType to be Comparable.
     */
    private fun parseOrderTypes(response: JSONObject) {
        val pickupOptionsArrJsonObject = Parser.jsonParse(response, "pickup_optionsArr", JSONObject())
        orderTypes = arrayListOf()
        pickupOptionsArrJsonObject.keys().forEach { key ->
            try {
                val jsonObject = pickupOptionsArrJsonObject.getJSONObject(key)
                orderTypes.add(OrderType(jsonObject))
            } catch (ex: Exception) {
                FileUtils.saveException(ex, LoggingHelper.getMethodName())
            }
        }
        orderTypes.sort()
    }
    /**
     * Reads four image strings from more_imagesArr, each defaulting to an empty string, so once
     * this runs all four lateinit fields are assigned.
     */
    private fun parseMoreImagesArr(response: JSONObject) {
        val moreImagesArrJsonObject = Parser.jsonParse(response, "more_imagesArr", JSONObject())
        storeFeatureOpenOnImage = Parser.jsonParse(moreImagesArrJsonObject, "store_open_on", "")
        storeFeatureOpenOffImage = Parser.jsonParse(moreImagesArrJsonObject, "store_open_off", "")
        storeFeatureFavoriteOnImage = Parser.jsonParse(moreImagesArrJsonObject, "favorites_on", "")
        storeFeatureFavoriteOffImage = Parser.jsonParse(moreImagesArrJsonObject, "favorites_off", "")
    }
    /**
     * Server features come from featuresArr. The favorite and open-store features are inserted at
     * positions 0 and 1, and the whole list is then sorted by storeFeatureOrder in descending
     * order. Because sortedWith is stable, ties keep favorite first, then open, then the server
     * order. For example, orders 2, 5 and 1 come out as 5, 2, 1.
     */
    private fun parseStoreFeatures(response: JSONObject) {
        val storeFeaturesMutableList = (Parser.createList(Parser.jsonParse(response, "featuresArr", JSONArray()), StoreFeature()) as MutableList<StoreFeature>).toMutableList()
        // Built-in open-store and favorite features are prepended before sorting
        storeFeaturesMutableList.addAll(0,listOf(StoreFeature(StoreFeature.FAVORITE_FEATURE_CODE,this),StoreFeature(StoreFeature.OPEN_FEATURE_CODE,this)))

        // Subtracting the first feature's order from the second's gives descending order.
        // Comparing orders 1 and 3 returns 3 - 1 = 2, which is greater than 0, so the feature with
        // order 3 is placed first.
        storeFeatures = storeFeaturesMutableList.sortedWith(Comparator{ storeFeature1,storeFeature2->storeFeature2.storeFeatureOrder - storeFeature1.storeFeatureOrder })
    }
    /**
     * Uses the same "$" splitting as parseCibusDomains. Trailing empty entries are dropped, an
     * absent key gives an empty list, and an exception leaves devEnvironments unchanged.
     */
    private fun parseDevEnvironments(response: JSONObject) {
        try {
            devEnvironments = Parser.jsonParse(response, "dev_environments", "").split("\\$".toRegex()).dropLastWhile { it.isEmpty() }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Splits on commas into at most 10000 parts, so any text beyond the 9999th comma stays joined
     * in the last part. An absent key falls back to Parser.createTempString() before the split.
     */
    private fun parseRateEvents(jsonData: JSONObject) {
        rateEvents = Parser.jsonParse(jsonData, "rate_us_array_string", Parser.createTempString()).split(",", limit = 10000)
    }

    /**
     * Converts each tracker_intervalArr value from seconds to milliseconds under its own key, so
     * 15 becomes 15000. The map is not cleared first, so a key present in an earlier parse but
     * missing now keeps its old value.
     */
    private fun setTrackerOrderStatusInterval(jsonData: JSONObject) {
        val trackerIntervalArr = Parser.jsonParse(jsonData, "tracker_intervalArr", JSONObject())
        LoggingHelper.entering()
        trackerIntervalArr.keys().forEach { key ->
            trackerOrderStatusInterval[key] = trackerIntervalArr.getInt(key) * 1000
        }
    }

    /**
     * The values match the raw integers the server sends in load_condition. 1 and 2 each disable
     * one check, and 3 disables both.
     */
    enum class LoadCondition(val value: Int) {
        DISABLE_GET_TRACKER_STATUS(1),
        DISABLE_GET_ORDER_STATUS(2),
        DISABLE_GET_TRACKER_STATUS_AND_GET_ORDER_STATUS(3),
    }
    /**
     * Returns true unless loadCondition is 2 or 3. The values 0 and 1, and any unlisted value,
     * leave order-status calls enabled.
     */
    fun isGetOrderStatusEnabled() = loadCondition != LoadCondition.DISABLE_GET_ORDER_STATUS.value && loadCondition != LoadCondition.DISABLE_GET_TRACKER_STATUS_AND_GET_ORDER_STATUS.value
    /**
     * Returns true unless loadCondition is 1 or 3. For example, 2 disables only order status and
     * keeps tracker status on.
     */
    fun isGetTrackerStatusEnabled() = loadCondition != LoadCondition.DISABLE_GET_TRACKER_STATUS.value && loadCondition != LoadCondition.DISABLE_GET_TRACKER_STATUS_AND_GET_ORDER_STATUS.value

    /**
     * Assigned by parseStoreFeatures; reading it before parseData throws
     * UninitializedPropertyAccessException.
     */
    lateinit var storeFeatures: List<StoreFeature>

    /**
     * @return the store in [stores] whose index matches [selectedStoreId], or null
     */
    fun getStoreById(selectedStoreId: Int): Store? {
        // Compares as strings, so selectedStoreId 12 matches a storeIndex of "12" but not "012".
        // The first match in list order wins, and a miss falls through to null.
        stores.forEach { store ->
            if (store.storeIndex == selectedStoreId.toString()) {
                return store
            }
        }
        return null
    }

    /**
     * Walks templateArr by index and builds a new map each time, which parseData assigns over
     * templates wholesale.
     */
    private fun getTemplates(jsonData: JSONObject): Map<String, Template> {
        val templateArr = Parser.jsonParse(jsonData, "templateArr", JSONArray())
        val templatesMap = mutableMapOf<String, Template>()
        for (index in 0 until templateArr.length()) {
            val template = Template(templateArr.getJSONObject(index))
            templatesMap[template.id.toString()] = template
        }
        return templatesMap
    }

    /**
     * Public, and returns the map rather than assigning it; parseData stores the result in
     * silhouettes. Each bundle_groupArr key maps to one AdditionalItemSilhouette, and a key whose
     * value is not an object is printed and skipped.
     */
    fun getSilhouettes(jsonData: JSONObject): HashMap<String, AdditionalItemSilhouette> {
        val bundleGroupArr = Parser.jsonParse(jsonData, "bundle_groupArr", JSONObject())
        val silhouettesMap = HashMap<String, AdditionalItemSilhouette>()
        bundleGroupArr.keys().forEach { key ->
            try {
                bundleGroupArr.getJSONObject(key)?.let {
                    silhouettesMap[key] = AdditionalItemSilhouette(it)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        return silhouettesMap
    }

    private fun bitSampaleParams(jsonData: JSONObject) {
        // All three values arrive in seconds; the interval is passed on in milliseconds, the start
        // delay and max time in seconds, as BitSamplingParams holds them. Note that the
        // constructor takes them in the order start delay, interval, max time.
        val maxTime = Parser.jsonParse(jsonData, "bit_sampling_max_time", 0L)
        // For example, an interval of 3 seconds becomes 3000, while a max time of 60 and a start
        // delay of 2 pass through unchanged.
        val intervalLength = Parser.jsonParse(jsonData, "bit_sampling_interval_length", 0L) * 1000
        val startDelay = Parser.jsonParse(jsonData, "bit_sampling_start_delay", 0L)
        bitSamplingParams = BitPaymentManager.BitSamplingParams(startDelay, intervalLength, maxTime)
    }

    /**
     * setError fills showErrorId and errors first. errorsMap is then rebuilt with five categories,
     * and each list comes from one helper that also stores the same list in its own field.
     */
    private fun setErrors(jsonData: JSONObject) {
        setError(jsonData)
        errorsMap = HashMap()
        // The casts only narrow the declared type; each helper returns the non-null list it built.
        errorsMap!![ErrorId.ErrorTypeEnum.RESTART] = setRestartErrorsIds(jsonData) as List<String>
        errorsMap?.put(ErrorId.ErrorTypeEnum.STORE_MENU, setStoreMenuErrorsIds(jsonData) as List<String>)
        errorsMap?.put(ErrorId.ErrorTypeEnum.FUTURE_DELIVERY, setFutureDeliveryErrorsIds(jsonData) as List<String>)
        errorsMap?.put(ErrorId.ErrorTypeEnum.REGISTER, setRegisterError(jsonData) as List<String>)
        errorsMap?.put(ErrorId.ErrorTypeEnum.SHOW_LOGIN_DIALOG, setShowLoginDialogError(jsonData) as List<String>)
    }

    var storeMenuErrors: List<String>? = null
    var deliveryTimeErrors: List<String>? = null

    var timerWaitTimeBlings: Int = 0

    /**
     * Copies the throw_to_menu_errorArr strings into a new list that becomes both storeMenuErrors
     * and the return value. The field is set before the loop fills the list, but since it is the
     * same instance it ends up holding every entry.
     */
    private fun setStoreMenuErrorsIds(jsonData: JSONObject): List<String>? {
        val errorsArr = Parser.jsonParse(jsonData, "throw_to_menu_errorArr", JSONArray())
        val errorIdArr = arrayListOf<String>()
        storeMenuErrors = errorIdArr
        for (index in 0 until errorsArr.length()) {
            errorIdArr.add(errorsArr.getString(index))
        }
        return errorIdArr
    }

    /**
     * Same pattern, filling deliveryTimeErrors from the response key of the same name.
     */
    private fun setFutureDeliveryErrorsIds(jsonData: JSONObject): List<String>? {
        val errorsArr = Parser.jsonParse(jsonData, "deliveryTimeErrors", JSONArray())
        val errorIdArr = arrayListOf<String>()
        deliveryTimeErrors = errorIdArr
        for (index in 0 until errorsArr.length()) {
            errorIdArr.add(errorsArr.getString(index))
        }
        return errorIdArr
    }

    var showErrorId: Boolean = false

    private fun setError(jsonData: JSONObject) {
        showErrorId = Parser.jsonParse(jsonData, "", false)
        setErrorsIds(jsonData)
    }

    /**
     * Rebuilds errors from scratch, with one ErrorId per errorsArr key built from that key's
     * object.
     */
    private fun setErrorsIds(jsonData: JSONObject) {
        val errorArr = Parser.jsonParse(jsonData, "errorsArr", JSONObject())
        errors = HashMap()
        errorArr.keys().forEach {  key ->
            errors!![key] = ErrorId(Parser.jsonParse(errorArr, key, JSONObject()))

            // Only the "500" key feeds the payment web view message. If that key is absent,
            // webViewPaymentGeneralErrorMessage keeps its previous value.
            if(key == "500"){
                webViewPaymentGeneralErrorMessage = errors?.get(key)?.content
            }
        }
    }

    var webViewPaymentGeneralErrorMessage: String? = null

    /**
     * Same pattern, filling restartAppErrors from throw_errorArr.
     */
    private fun setRestartErrorsIds(jsonData: JSONObject): List<String>? {
        val errorsArr = Parser.jsonParse(jsonData, "throw_errorArr", JSONArray())
        val errorIdArr = arrayListOf<String>()
        restartAppErrors = errorIdArr

        for (index in 0 until errorsArr.length()) {
            errorIdArr.add(errorsArr.getString(index))
        }
        return errorIdArr
    }

    var restartAppErrors: List<String>? = null

    /**
     * Same pattern for registerErrors from throw_to_registrationArr. The field's ArrayList type
     * matches the arrayListOf instance assigned here.
     */
    private fun setRegisterError(jsonData: JSONObject): List<String>? {
        val errorsArr = Parser.jsonParse(jsonData, "throw_to_registrationArr", JSONArray())
        val errorIdArr = arrayListOf<String>()
        registerErrors = errorIdArr
        for (index in 0 until errorsArr.length()) {
            errorIdArr.add(errorsArr.getString(index))
        }
        return errorIdArr
    }

    var registerErrors: ArrayList<String>? = null

    /**
     * Same pattern for showLoginDialogErrors from throw_to_showLoginDialogArr.
     */
    private fun setShowLoginDialogError(jsonData: JSONObject): List<String>? {
        val errorsArr = Parser.jsonParse(jsonData, "throw_to_showLoginDialogArr", JSONArray())
        val errorIdArr = arrayListOf<String>()
        showLoginDialogErrors = errorIdArr
        for (index in 0 until errorsArr.length()) {
            errorIdArr.add(errorsArr.getString(index))
        }
        return errorIdArr
    }

    /**
     * Overwritten in parseData with transition_page_exit_seconds multiplied by 1000.
     */
    var bannerDurationMs: Long = 5_000
    var openStoreOffsetMs: Long = 0
    var closeStoreOffsetMs: Long = 0
    /**
     * Assigned in parseData from branchesArr. getStoreById reads it, so calling that method before
     * parseData throws UninitializedPropertyAccessException.
     */
    lateinit var stores: List<Store>
    var maxEstimatedTimeReqSent: Int = 0
    lateinit var storeFeatureFavoriteOnImage: String
    lateinit var storeFeatureFavoriteOffImage: String
    lateinit var storeFeatureOpenOnImage: String
    lateinit var storeFeatureOpenOffImage: String
    var isShowContactButton: Boolean = false
    /**
     * Keyed by the tracker_intervalArr keys, with values in milliseconds.
     */
    var trackerOrderStatusInterval: HashMap<String, Int> = HashMap()
    var shouldShowPricePer100: Boolean = false
    var shouldShowLabels: Boolean = false
    var shouldShowKosherCheckbox: Boolean = false
    var loadCondition: Int = 0
    var refreshOrderStatusPagesInterval: Long = 0
    var shouldRoundPrice: Boolean = false
    var distanceFromRestaurantToShowWelcomePopup: Int = 0
    var shouldShowMakeOrderPopup: Boolean = false
    var showCompass: Int = 0

    var allowGoogleLogin: Boolean = false
    var allowFacebookLogin: Boolean = false
    var shouldRefreshOrderStatusPages: Boolean = false
    var activeEstimatedDeliveryTime: Boolean = false
    var homePageSlideInterval: Int = 0
    var shouldShowRecommended: Boolean = false
    var rateEvents: List<String>? = null
    var samplingGpsInMili: Long = 0
    var samplingWifiInSeconds: Int = 0
    var homePageButtonsList: List<HomePageButton> = arrayListOf()
    var deliveryTips: List<DeliveryTip>? = null

    var birthdayMinYear: Int = 0
    var birthdayMaxYear: Int = 0
    var birthdayRegistrationNumOrders: Int = 0
    var menuItemIcons: HashMap<String, String>? = null
    var personalAreaArr: List<PersonalAreaData>? = null

    var minCharsName: Int = 0
    var namesLengthLimit: Int = 0

    var shouldShowBirthday: Boolean = false
    var storylyIndexMainPage: Int = 0
    var homePageBannersShouldParallax: Boolean = false
    var mobileParallaxAmount: Float = 0f
    var maxNumOfAutocompleteResults = 0
    var numOfAddressesLimitDeliveryFlow = 0
    var samplingGetUserLastOrdersInMili: Long = 0
    var googlePaySetupInformation: GooglePaySetupInformation? = null
    var isSaveMealCard: Boolean = false
    var termsOfUse: String? = null
    var mcFriendsShareImage: String? = null

    var mcFriendsTermsPageId: Int = 0
    var shouldShowMcfriends: Boolean = false
    var shouldShowMccoinsGame: Boolean = false
    var timeIntervalDeliveryLocation: Int = 0
    var shouldShowDeliveryMap: Boolean = false
    var isShowGiftCardHomeButton: Boolean = false

    var defaultRatingValue: Int = 0

    var highRatingPopupCoolDownDurationMs: Long = 0
    var lowRatingPopupCoolDownDurationMs: Long = 0
    var deliveryTipMinAmount: Int = 0
    var deliveryTipMaxAmount: Int = 0
    var isDeliveryTipEnabled: Boolean = false
    var minCharAddressSearchNumber: Int = 0
    var addressSearchDelayInMilli: Long = 0
    var showLastSearchesCount: Int = 0
    var shouldShowLastSearches: Boolean = false
    var showLastSearchesActive: Boolean = false
    var shouldShowMenuSearch: Boolean = false
    var shouldShowMenuSearchWithMic: Boolean = false
    var searchRecordingFailTime: Int = 0
    var vocalSearchSynonyms: HashMap<String, List<String>>? = null
    var vocalSearchTimeslot: Int = 0
    var vocalSearchSecondTimeslot: Int = 0
    var shouldShowMcMoneyHeader: Boolean = false

    /**
     * The three SSL pinning fields are assigned near the top of parseData, right after templates
     * and silhouettes.
     */
    lateinit var sslPinningDomain: String
    lateinit var sslPinningFailedErrorText: String
    lateinit var sslPinningFingerPrints: List<String>

    var shouldShowSoldierBtn: Boolean = false
    /**
     * parseOrderTypes assigns a new, sorted list on each parse.
     */
    lateinit var orderTypes: ArrayList<OrderType>

    var homePageBannerHeight = 0
    var maxNumOfAddressCommentChars = 0

    var recommendedCategoryItemsLimit: Int = 0
    var favoriteItemsCategoryIcon: String? = null

    var devEnvironments: List<String>? = null
    var mobilePaymentBtnHandlerTimer: Long = 0

    var shouldShowBlingsVideo: Boolean = false
    var blingsVideoFrequency: Int = 0
    var storylyFeatureFlag: Boolean = false
    var cibusDomainList: List<String>? = null
    var shouldShowLastOrdersInMenu: Boolean = false
    var mccoinsGameShowInTrackerTime: Int = 0
    var punchCardGeneralData: PunchCardGeneralData? = null
    var couponTypes: List<CouponType>? = null
    var punchCardIncorrectCodeErrorsList: List<String>? = null
    var punchCardRedeemedErrorsList: List<String>? = null
    var shouldShowMenuSoundBtn: Boolean = false
    var punchCardMinDigits: Int = 0
    var mcdriveMaxDigitsFriendsCode: Int = 0
    var minecraftArOnboardingImage : String? = null
    var externalPaymentContent : ExternalPaymentContent? = null
    /**
     * Set by bitSampaleParams with the interval already converted to milliseconds.
     */
    var bitSamplingParams: BitPaymentManager.BitSamplingParams? = null
    var silhouettes : HashMap<String, AdditionalItemSilhouette>? = null
    var mealCardHashMap : HashMap<String, MealCard>? = null
    var mcmoneyLinkedItemsMap : MutableMap<String, McmoneyLinkedItem>? = null
    var useAppsflyerLink: Boolean = false
    var libraryFeatureOn: Boolean = false
    var shouldShowKashCashPayment: Boolean = false
    var mailRegistrationLimit: Int = 0
    /**
     * The initializer runs when this class is first initialized, loading the native library that
     * backs storylyInstanceToken.
     */
    companion object {
        init {
            System.loadLibrary("mcdNdkMethods")
        }
    }
}
