/*
 * Sends app analytics events to Firebase and AppsFlyer under provider-specific names, and reports
 * screens and sessions to Google Analytics and Flurry as fragments start and stop. The companion
 * singleton holds the event and param constants plus a lookup table, built once when the companion
 * initializes, that maps each app key to a two-entry map of provider name to event name. The send
 * methods look an event up in that table, turn null bundle values into empty strings and post the
 * bundle to each provider whose name is non-null. sendSingleEventToAnalytics also copies purchase
 * params under each provider's param name. reportPurchase skips the table and builds the purchase
 * bundle itself from the application's current order.
 */
package il.co.calrivia.mcdonalds.analytics

import android.os.Bundle
import il.co.calrivia.fragments.BaseFragment
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.server_responses.DoPaymentResponse
import il.co.calrivia.mcdonalds.server_responses.GeneralDeclarationResponse
import il.co.calrivia.singleton_holders.SingletonHolder
import il.co.calrivia.utils.LoggingHelper

/**
 * Extends the shared base analytics manager with this app's event table and the four provider
 * managers; the companion is a SingletonHolder given this class's constructor.
 */
class AnalyticsManager : il.co.calrivia.analytics.AnalyticsManager() {

    /**
     * Event constants, param constants and the lookup table live here so callers can name events
     * without an instance, while sending goes through the instance methods.
     */
    companion object : SingletonHolder<AnalyticsManager>(::AnalyticsManager) {

        /**
         * Callers pass these values as eventName. A key is dispatched by the send methods only if
         * createHashmap gives it an entry; keys without an entry are looked up, found missing, and
         * nothing is sent.
         */
        const val KEY_ECOMMERCE_PURCHASE = "ecommerce_purchase"
        const val KEY_APP_RATING_POPUP = "app_rating_popup"
        const val KEY_APP_UPDATE = "app_update"
        const val KEY_SELECT_LANG = "select_lang"
        const val KEY_TUTORIAL_BEGIN = "tutorial_begin"
        const val KEY_APP_OPEN = "app_open"
        const val KEY_NEW_ORDER = "new_order"
        const val KEY_SELECT_SOLDIER = "select_soldier"
        const val KEY_SIGN_UP = "sign_up"
        const val KEY_APPROVAL_MARKETING_CONTENT = "approval_marketing_content"
        const val KEY_SEND_SMS = "send_sms"
        const val KEY_AUTHENTICATION_CODE_LOGIN = "authentication_code_login"
        const val KEY_AUTHENTICATION_CODE_REGISTER = "authentication_code_register"
        const val KEY_LOGIN = "login"
        const val KEY_ERROR_MESSAGE = "error_message"
        const val KEY_PASSWORD_RECOVERY = "password_recovery"
        const val KEY_RECOVERY_BY_EMAIL = "recovery_by_email"
        const val KEY_CHOOSE_BRANCH = "choose_branch"
        const val KEY_ORDER_FROM_BRANCH = "order_from_branch"
        const val KEY_NAV_TO_BRANCH = "nav_to_branch"
        const val KEY_WHERE_TO_EAT = "where_to_eat"
        const val KEY_VIEW_ITEM_LIST = "view_item_list"
        const val KEY_VIEW_ITEM = "view_item"
        const val KEY_CONTINUE_SELECTING_SIZE = "continue_selecting_size"
        const val KEY_SELECT_SIZE = "select_size"
        const val KEY_ADD_TO_CART = "add_to_cart"
        const val KEY_ADD_TO_WISHLIST = "add_to_wishlist"
        const val KEY_REMOVE_FROM_CART = "remove_from_cart"
        const val KEY_EDIT_ITEM = "edit_item"
        const val KEY_EMPTY_CART = "empty_cart"
        const val KEY_ADD_DESSERT = "add_dessert"
        const val KEY_SELECT_PAYMENT_METHOD = "select_payment_method"
        const val KEY_EARN_VIRTUAL_CURRENCY = "earn_virtual_currency"
        const val KEY_CONTENT_VIEW = "content_view"
        const val KEY_UNIFORM = "uniform"
        const val KEY_SUBSCRIBE = "subscribe"
        const val KEY_SEARCH = "search"
        const val KEY_ADD_SHIPPING = "add_shipping"
        const val KEY_SECURITY_CODE_REQUEST = "security_code_request"
        const val KEY_PAYMENT_CODE_REQUEST = "payment_code_request"
        const val KEY_ADD_FAVORITE_TO_CART = "add_favorite_to_cart"
        const val KEY_REMOVE_PAYMENT_INFO = "remove_payment_info"
        const val KEY_LOGOUT = "logout"
        const val KEY_CANCEL_MY_ORDER = "cancel_my_order"
        const val KEY_APPROVE_MY_CANCEL = "approve_my_cancel"
        const val KEY_ADD_FAVORITE_ITEM_TO_CART = "add_favorite_item_to_cart"
        const val KEY_MOVE_TO_MY_FAVORITE_BRANCH = "move_to_my_favorite_branch"
        const val KEY_ADD_MY_FAVORITE_ORDER_TO_CART = "add_my_favorite_order_to_cart"
        const val KEY_ADD_TO_CART_SELECTED_ITEM = "add_to_cart_selected_item"
        const val KEY_VIEW_MY_MCCOINS = "view_my_mccoins"
        const val KEY_VIEW_MY_MCCOINS_HISTORY = "view_my_mccoins_history"
        const val KEY_TO_ACTIVATE = "to_activate"
        const val KEY_ADD_NEW_ADDRESS = "add_new_address"
        const val KEY_DELETE_ADDRESS = "delete_address"
        const val KEY_REMOVE_PAYPAL_INFO = "remove_paypal_info"
        const val KEY_EDIT_PAYPAL_INFO = "edit_paypal_info"
        const val KEY_ADD_PAYMENT_INFO = "add_payment_info"
        const val KEY_FOLLOW_SHIPPING_STATUS = "follow_shipping_status"
        const val KEY_STEP1_SHIPPING_STATUS = "step1_shipping_status"
        const val KEY_STEP2_SHIPPING_STATUS = "step2_shipping_status"
        const val KEY_STEP3_SHIPPING_STATUS = "step3_shipping_status"
        const val KEY_STEP4_SHIPPING_STATUS = "step4_shipping_status"
        const val KEY_TAKEAWAY_ORDER_WAITING = "takeaway_order_waiting"
        const val KEY_APPROVE_IM_ON_MY_WAY = "approve_im_on_my_way"
        const val KEY_TAKEAWAY_STATUS_STEP1 = "takeaway_status_step1"
        const val KEY_TAKEAWAY_STATUS_STEP2 = "takeaway_status_step2"
        const val KEY_TAKEAWAY_STATUS_STEP3 = "takeaway_status_step3"
        const val KEY_APPROVE_NO_BONUS = "approve_no_bonus"
        const val KEY_APPROVE_NO_CARDS = "approve_no_cards"
        const val KEY_DELIVERY_PURCHASE = "delivery_purchase"
        const val KEY_READY_TO_PREPARE_POPUP = "ready_to_prepare_popup"
        const val KEY_START_PREPARE_POPUP = "start_prepare_popup"
        const val KEY_PREPARE_LATER_POPUP = "prepare_later_popup"
        const val KEY_DELIVERY_TABLE_NUMBER = "delivery_table_number"
        const val KEY_APPROVE_DELIVERY_TABLE_NUMBER = "approve_delivery_table_number"
        const val KEY_DELIVER_TO_TABLE_POPUP_APPROVE = "deliver_to_table_popup_approve"
        const val KEY_TABLENUMCLICK = "tableNumclick"
        const val KEY_LOCATION = "location"
        const val KEY_PAY = "pay"
        const val KEY_BUY = "buy"
        const val KEY_IM_ON_MY_WAY = "im_on_my_way"
        const val KEY_SHIPPING_ON_THE_WAY = "shipping_on_the_way"
        const val KEY_TAKEAWAY_POPUP = "takeaway_popup"
        /**
         * Lookup uses the string values, not the constant names. None of the keys from this one
         * through the delivery-map close key has a table entry, so the send methods send nothing
         * for them.
         */
        const val KEY_SELECT_PAY_FOR_ME = "external_payment_option_selected"
        const val KEY_PAY_FOR_ME_SUCCESS = "external_payment_completed"
        const val KEY_MOBILE_ADD_RECOMMENDED = "add_recommended_item"
        const val KEY_MOBILE_VIEW_RECOMMENDED = "view_recommended_item"
        const val KEY_MOBILE_DELIVERY_ON_MAP_OPEN = "open_delivery_on_the_map"
        const val KEY_MOBILE_DELIVERY_ON_MAP_CLOSE = "close_delivery_on_the_map"
        /**
         * From here to the deferred deep-link key, the menu search, jailbroken, push-click,
         * server-error, null-report and rate-us keys map to a Firebase name only. The deferred
         * deep-link key maps to the same name for both providers.
         */
        const val KEY_MOBILE_MENU_SEARCH = "menu_search_text"
        const val KEY_MOBILE_JAILBROKEN_INMANAGE = "mobile_jailbroken_inmanage"
        const val KEY_MOBILE_PUSH_CLICKED = "open_app_from_push_notification"
        const val KEY_SERVER_ERROR = "error_server_inmanage"
        const val KEY_GD_NULL_REPORT = "gd_null_report"
        const val RATE_US_INMANAGE = "rate_us_inmanage"
        const val OPEN_FROM_DEFERRED_DEEP_LINKING = "open_from_deferred_deep_linking"

        const val KEY_SELECT_BIT_PAYMENT = "select_bit_payment"
        const val KEY_BIT_PAYMENT_PROCCESS = "bit_payment_proccess"

        /**
         * These two strings are the keys of every inner table map. sendEventToAnalytics and
         * sendSingleEventToAnalytics also compare eventTypes or eventType against them.
         */
        const val KEY_APPSFLYER = "appsflyer"
        const val KEY_FIREBASE = "firebase"

        /**
         * Param names put into event bundles. Only the purchase-related ones that also appear as
         * keys in the table are renamed for a provider.
         */
        const val KEY_TITLE_CONTENT_VIEW_PARAM = "title_content_view"
        const val KEY_COUPON_PARAM = "coupon"
        /**
         * ISO 4217 currency code; reportPurchase stores it under the "currency" param for every
         * purchase.
         */
        const val KEY_CURRENCY = "ILS"
        const val KEY_AFFILIATION_PARAM = "affiliation"
        const val KEY_CURRENCY_PARAM = "currency"
        const val KEY_TRANSACTION_ID_PARAM = "transaction_id"
        const val KEY_VALUE_PARAM = "value"
        const val KEY_ITEM_INFO_CURRENCY_PARAM = "item_info_currency"
        const val KEY_PAYMENT_METHOD_PARAM = "payment_method"
        const val KEY_TAX_PARAM = "tax"
        const val KEY_SHIPPING_PARAM = "shipping"
        const val KEY_QUANTITY_PARAM = "quantity"
        const val KEY_ITEMS_PARAM = "items"
        const val KEY_ITEM_ID_PARAM = "item_id"
        const val KEY_ITEM_NAME_PARAM = "item_name"
        const val KEY_ITEM_CATEGORY_PARAM = "item_category"
        const val KEY_ITEM_INFO_ITEM_ID_PARAM = "item_info_item_id"
        const val KEY_ITEM_INFO_ITEM_NAME_PARAM = "item_info_item_name"
        const val KEY_ITEM_INFO_ITEM_CATEGORY_PARAM = "item_info_item_category"
        const val KEY_ITEM_INFO_PRICE_PARAM = "item_info_price"
        const val KEY_ITEM_INFO_QUANTITY_PARAM = "item_info_quantity"
        const val KEY_LANGUAGE_PARAM = "language"
        const val KEY_MARKETING_CONTENT_PARAM = "marketing_content"
        const val KEY_IS_SOLDIER_PARAM = "is_soldier"
        const val KEY_IS_ADD_DESSERT_PARAM = "is_add_dessert"
        const val KEY_KOSHER_PARAM = "kosher"
        const val KEY_CITY_PARAM = "city"
        const val KEY_INPUT_PARAM = "search"
        const val KEY_STREET_PARAM = "street"
        const val KEY_RATE_USER_ID_PARAM = "user_id"
        const val KEY_RATE_PLATFORM_PARAM = "platform_app"
        const val KEY_RATE_VERSION_PARAM = "version_app"
        const val KEY_RATE_PARAM = "rate"
        const val KEY_SELECT_SIZE_PARAM = "select_size"
        const val KEY_WHERE_TO_EAT_PARAM = "where_to_eat"
        const val KEY_APARTMENT_PARAM = "apartment"
        const val KEY_IS_COMING_FROM_DRAWER_PARAM = "is_coming_from_drawer"
        const val KEY_CHOOSE_BRANCH_PARAM = "choose_branch"
        const val KEY_VIRTUAL_CURRENCY_PARAM = "virtual_currency"
        const val KEY_PURCHASE_PAYMENT_TYPE = "purchase_payment_type"
        const val KEY_VALUE2_PARAM = "value2"


        /**
         * These keys, and the tip keys below, are registered in the table with the key itself as
         * the Firebase name and an "af_" prefix for AppsFlyer.
         */
        const val FORGOT_PASSWORD_BY_SMS="forgot_password_by_sms"
        const val FORGOT_PASSWORD_BY_MAIL="forgot_password_by_mail"

        const val SORT_ORDER = 6

        const val KEY_ADD_TIP="add_tip"
        const val KEY_TIP_ADDED="tip_added"
        const val KEY_SELECT_TIP_AMOUNT="select_tip_amount"


        /**
         * Outer key is an event or param constant; inner map has exactly the firebase and
         * appsflyer keys, and the appsflyer value may be null. Nothing in this class writes to it
         * after init.
         */
        private val analyticsParamsMap: HashMap<String, HashMap<String, String?>>

        /**
         * Runs when the companion is initialized, so the table is ready before any send method can
         * read it.
         */
        init {
            analyticsParamsMap = createHashmap()
        }

        /**
         * add analytics event name here, event name will be first parameter (at eventName parameter) of the [sendEventToAnalytics] method
         */
        private fun createHashmap(): HashMap<String, HashMap<String, String?>> {
            // Keys are constant values, so a second put with the same key would silently replace
            // the first entry.
            val eventNamesByMap = HashMap<String, HashMap<String, String?>>()
            eventNamesByMap.put(KEY_APP_RATING_POPUP, createInsideHashmap("app_rating_popup", "af_app_rating_popup"))
            eventNamesByMap.put(KEY_APP_UPDATE, createInsideHashmap("app_update", "af_app_update"))
            eventNamesByMap.put(KEY_SELECT_LANG, createInsideHashmap("select_lang", "af_select_lang"))
            eventNamesByMap.put(KEY_TUTORIAL_BEGIN, createInsideHashmap("tutorial_begin", "af_tutorial_begin"))
            eventNamesByMap.put(KEY_APP_OPEN, createInsideHashmap("app_open", "af_app_open"))
            eventNamesByMap.put(KEY_NEW_ORDER, createInsideHashmap("new_order", "af_new_order"))
            eventNamesByMap.put(KEY_SELECT_SOLDIER, createInsideHashmap("select_soldier", "af_select_soldier"))
            eventNamesByMap.put(KEY_SIGN_UP, createInsideHashmap("sign_up", "af_sign_up"))
            eventNamesByMap.put(KEY_APPROVAL_MARKETING_CONTENT, createInsideHashmap("approval_marketing_content", "af_approval_marketing_content"))
            eventNamesByMap.put(KEY_SEND_SMS, createInsideHashmap("send_sms", "af_send_sms"))
            eventNamesByMap.put(KEY_AUTHENTICATION_CODE_LOGIN, createInsideHashmap("authentication_code_login", "af_authentication_code_login"))
            eventNamesByMap.put(KEY_AUTHENTICATION_CODE_REGISTER, createInsideHashmap("authentication_code_register", "af_authentication_code_register"))
            eventNamesByMap.put(KEY_LOGIN, createInsideHashmap("login", "af_login"))
            eventNamesByMap.put(KEY_ERROR_MESSAGE, createInsideHashmap("error_message", "af_error_message"))
            eventNamesByMap.put(KEY_PASSWORD_RECOVERY, createInsideHashmap("password_recovery", "af_password_recovery"))
            eventNamesByMap.put(KEY_RECOVERY_BY_EMAIL, createInsideHashmap("recovery_by_email", "af_recovery_by_email"))
            eventNamesByMap.put(KEY_CHOOSE_BRANCH, createInsideHashmap("choose_branch", "af_choose_branch"))
            eventNamesByMap.put(KEY_ORDER_FROM_BRANCH, createInsideHashmap("order_from_branch", "af_order_from_branch"))
            eventNamesByMap.put(KEY_NAV_TO_BRANCH, createInsideHashmap("nav_to_branch", "af_nav_to_branch"))
            eventNamesByMap.put(KEY_WHERE_TO_EAT, createInsideHashmap("where_to_eat", "af_where_to_eat"))
            eventNamesByMap.put(KEY_VIEW_ITEM_LIST, createInsideHashmap("view_item_list", "af_view_item_list"))
            eventNamesByMap.put(KEY_VIEW_ITEM, createInsideHashmap("view_item", "af_view_item"))
            eventNamesByMap.put(KEY_CONTINUE_SELECTING_SIZE, createInsideHashmap("continue_selecting_size", "af_continue_selecting_size"))
            eventNamesByMap.put(KEY_SELECT_SIZE, createInsideHashmap("select_size", "af_select_size"))
            eventNamesByMap.put(KEY_ADD_TO_CART, createInsideHashmap("add_to_cart", "af_add_to_cart"))
            eventNamesByMap.put(KEY_ADD_TO_WISHLIST, createInsideHashmap("add_to_wishlist", "af_add_to_wishlist"))
            eventNamesByMap.put(KEY_REMOVE_FROM_CART, createInsideHashmap("remove_from_cart", "af_remove_from_cart"))
            eventNamesByMap.put(KEY_EDIT_ITEM, createInsideHashmap("edit_item", "af_edit_item"))
            eventNamesByMap.put(KEY_EMPTY_CART, createInsideHashmap("empty_cart", "af_empty_cart"))
            eventNamesByMap.put(KEY_ADD_DESSERT, createInsideHashmap("add_dessert", "af_add_dessert"))
            eventNamesByMap.put(KEY_SELECT_PAYMENT_METHOD, createInsideHashmap("select_payment_method", "af_select_payment_method"))
            // The purchase key maps to "purchase" and "af_purchase", the same names reportPurchase
            // uses directly when it bypasses this table.
            eventNamesByMap.put(KEY_ECOMMERCE_PURCHASE, createInsideHashmap("purchase", "af_purchase"))
            eventNamesByMap.put(KEY_EARN_VIRTUAL_CURRENCY, createInsideHashmap("earn_virtual_currency", "af_earn_virtual_currency"))
            eventNamesByMap.put(KEY_CONTENT_VIEW, createInsideHashmap("content_view", "af_content_view"))
            eventNamesByMap.put(KEY_UNIFORM, createInsideHashmap("uniform", "af_uniform"))
            eventNamesByMap.put(KEY_SUBSCRIBE, createInsideHashmap("subscribe", "af_subscribe"))
            eventNamesByMap.put(KEY_SEARCH, createInsideHashmap("search", "af_search"))
            eventNamesByMap.put(KEY_ADD_SHIPPING, createInsideHashmap("add_shipping", "af_add_shipping"))
            eventNamesByMap.put(KEY_SECURITY_CODE_REQUEST, createInsideHashmap("security_code_request", "af_security_code_request"))
            eventNamesByMap.put(KEY_PAYMENT_CODE_REQUEST, createInsideHashmap("payment_code_request", "af_payment_code_request"))
            eventNamesByMap.put(KEY_ADD_FAVORITE_TO_CART, createInsideHashmap("add_favorite_to_cart", "af_add_favorite_to_cart"))
            eventNamesByMap.put(KEY_REMOVE_PAYMENT_INFO, createInsideHashmap("remove_payment_info", "af_remove_payment_info"))
            eventNamesByMap.put(KEY_LOGOUT, createInsideHashmap("logout", "af_logout"))
            eventNamesByMap.put(KEY_CANCEL_MY_ORDER, createInsideHashmap("cancel_my_order", "af_cancel_my_order"))
            eventNamesByMap.put(KEY_APPROVE_MY_CANCEL, createInsideHashmap("approve_my_cancel", "af_approve_my_cancel"))
            eventNamesByMap.put(KEY_ADD_FAVORITE_ITEM_TO_CART, createInsideHashmap("add_favorite_item_to_cart", "af_add_favorite_item_to_cart"))
            eventNamesByMap.put(KEY_MOVE_TO_MY_FAVORITE_BRANCH, createInsideHashmap("move_to_my_favorite_branch", "af_move_to_my_favorite_branch"))
            eventNamesByMap.put(KEY_ADD_MY_FAVORITE_ORDER_TO_CART, createInsideHashmap("add_my_favorite_order_to_cart", "af_add_my_favorite_order_to_cart"))
            eventNamesByMap.put(KEY_ADD_TO_CART_SELECTED_ITEM, createInsideHashmap("add_to_cart_selected_item", "af_add_to_cart_selected_item"))
            eventNamesByMap.put(KEY_VIEW_MY_MCCOINS, createInsideHashmap("view_my_mccoins", "af_view_my_mccoins"))
            eventNamesByMap.put(KEY_VIEW_MY_MCCOINS_HISTORY, createInsideHashmap("view_my_mccoins_history", "af_view_my_mccoins_history"))
            eventNamesByMap.put(KEY_TO_ACTIVATE, createInsideHashmap("to_activate", "af_to_activate"))
            eventNamesByMap.put(KEY_ADD_NEW_ADDRESS, createInsideHashmap("add_new_address", "af_add_new_address"))
            eventNamesByMap.put(KEY_DELETE_ADDRESS, createInsideHashmap("delete_address", "af_delete_address"))
            eventNamesByMap.put(KEY_REMOVE_PAYPAL_INFO, createInsideHashmap("remove_paypal_info", "af_remove_paypal_info"))
            eventNamesByMap.put(KEY_EDIT_PAYPAL_INFO, createInsideHashmap("edit_paypal_info", "af_edit_paypal_info"))
            eventNamesByMap.put(KEY_ADD_PAYMENT_INFO, createInsideHashmap("add_payment_info", "af_add_payment_info"))
            eventNamesByMap.put(KEY_FOLLOW_SHIPPING_STATUS, createInsideHashmap("follow_shipping_status", "af_follow_shipping_status"))
            eventNamesByMap.put(KEY_STEP1_SHIPPING_STATUS, createInsideHashmap("step1_shipping_status", "af_step1_shipping_status"))
            eventNamesByMap.put(KEY_STEP2_SHIPPING_STATUS, createInsideHashmap("step2_shipping_status", "af_step2_shipping_status"))
            eventNamesByMap.put(KEY_STEP3_SHIPPING_STATUS, createInsideHashmap("step3_shipping_status", "af_step3_shipping_status"))
            eventNamesByMap.put(KEY_STEP4_SHIPPING_STATUS, createInsideHashmap("step4_shipping_status", "af_step4_shipping_status"))
            eventNamesByMap.put(KEY_TAKEAWAY_ORDER_WAITING, createInsideHashmap("takeaway_order_waiting", "af_takeaway_order_waiting"))
            eventNamesByMap.put(KEY_APPROVE_IM_ON_MY_WAY, createInsideHashmap("approve_im_on_my_way", "af_approve_im_on_my_way"))
            eventNamesByMap.put(KEY_TAKEAWAY_STATUS_STEP1, createInsideHashmap("takeaway_status_step1", "af_takeaway_status_step1"))
            eventNamesByMap.put(KEY_TAKEAWAY_STATUS_STEP2, createInsideHashmap("takeaway_status_step2", "af_takeaway_status_step2"))
            eventNamesByMap.put(KEY_TAKEAWAY_STATUS_STEP3, createInsideHashmap("takeaway_status_step3", "af_takeaway_status_step3"))
            eventNamesByMap.put(KEY_APPROVE_NO_BONUS, createInsideHashmap("approve_no_bonus", "af_approve_no_bonus"))
            eventNamesByMap.put(KEY_APPROVE_NO_CARDS, createInsideHashmap("approve_no_cards", "af_approve_no_cards"))
            eventNamesByMap.put(KEY_DELIVERY_PURCHASE, createInsideHashmap("delivery_purchase", "af_delivery_purchase"))
            eventNamesByMap.put(KEY_READY_TO_PREPARE_POPUP, createInsideHashmap("ready_to_prepare_popup", "af_ready_to_prepare_popup"))
            eventNamesByMap.put(KEY_START_PREPARE_POPUP, createInsideHashmap("start _prepare_popup", "af_start_prepare_popup"))
            eventNamesByMap.put(KEY_PREPARE_LATER_POPUP, createInsideHashmap("prepare_later_popup", "af_ prepare_later_popup"))
            // This entry and the other param keys below (quantity, item_name, items,
            // transaction_id, value, currency, location) act as a rename table for purchase
            // params. For example "value" stays "value" for Firebase but becomes "af_revenue" for
            // AppsFlyer, and "transaction_id" becomes "af_order_id".
            eventNamesByMap.put(KEY_AFFILIATION_PARAM, createInsideHashmap("affiliation", "af_destination_b"))
            eventNamesByMap.put(KEY_PAY, createInsideHashmap("pay", "af_pay"))
            eventNamesByMap.put(KEY_BUY, createInsideHashmap("buy", "af_buy"))
            eventNamesByMap.put(KEY_QUANTITY_PARAM, createInsideHashmap("quantity", "af_quantity"))
            eventNamesByMap.put(KEY_ITEM_NAME_PARAM, createInsideHashmap("item_name", "af_item_name"))
            eventNamesByMap.put(KEY_ITEMS_PARAM, createInsideHashmap("items", "af_content"))
            eventNamesByMap.put(KEY_TRANSACTION_ID_PARAM, createInsideHashmap("transaction_id", "af_order_id"))
            eventNamesByMap.put(KEY_VALUE_PARAM, createInsideHashmap("value", "af_revenue"))
            eventNamesByMap.put(KEY_CURRENCY_PARAM, createInsideHashmap("currency", "af_currency"))
            eventNamesByMap.put(KEY_DELIVER_TO_TABLE_POPUP_APPROVE, createInsideHashmap("deliver_to_table_popup_approve", "Af_delivery_to_table_popoup"))
            eventNamesByMap.put(KEY_DELIVERY_TABLE_NUMBER, createInsideHashmap("delivery_table_number", "Af_delivery_table_num"))
            eventNamesByMap.put(KEY_APPROVE_DELIVERY_TABLE_NUMBER, createInsideHashmap("approve_delivery_table_number", "af_delivery_table_num_approve"))
            eventNamesByMap.put(KEY_TABLENUMCLICK, createInsideHashmap("tableNumclick", "af_TableNumclick"))
            eventNamesByMap.put(KEY_LOCATION, createInsideHashmap("location", "af_destination_a"))
            eventNamesByMap.put(KEY_SELECT_BIT_PAYMENT, createInsideHashmap("select_bit_payment", "af_select_bit_payment"))
            eventNamesByMap.put(KEY_BIT_PAYMENT_PROCCESS, createInsideHashmap("bit_payment_proccess", "af_bit_payment_proccess"))
            // The same string serves as key, Firebase name and AppsFlyer name, so both providers
            // receive an identically named event.
            eventNamesByMap.put(OPEN_FROM_DEFERRED_DEEP_LINKING, createInsideHashmap(OPEN_FROM_DEFERRED_DEEP_LINKING, OPEN_FROM_DEFERRED_DEEP_LINKING))
            // Built from the constant, so the AppsFlyer name is "af_purchase_payment_type".
            eventNamesByMap.put(KEY_PURCHASE_PAYMENT_TYPE, createInsideHashmap(KEY_PURCHASE_PAYMENT_TYPE, "af_" + KEY_PURCHASE_PAYMENT_TYPE))

        eventNamesByMap.put(FORGOT_PASSWORD_BY_SMS , createInsideHashmap(FORGOT_PASSWORD_BY_SMS,"af_"+FORGOT_PASSWORD_BY_SMS))
        eventNamesByMap.put(FORGOT_PASSWORD_BY_MAIL , createInsideHashmap(FORGOT_PASSWORD_BY_MAIL,"af_"+FORGOT_PASSWORD_BY_MAIL))
        eventNamesByMap.put(KEY_ADD_TIP , createInsideHashmap(KEY_ADD_TIP,"af_"+KEY_ADD_TIP))
        eventNamesByMap.put(KEY_TIP_ADDED  , createInsideHashmap(KEY_TIP_ADDED ,"af_"+KEY_TIP_ADDED ))
        eventNamesByMap.put(KEY_SELECT_TIP_AMOUNT , createInsideHashmap(KEY_SELECT_TIP_AMOUNT,"af_"+KEY_SELECT_TIP_AMOUNT))

            //special events, no analytics keys
        eventNamesByMap.put(KEY_SERVER_ERROR, createInsideHashmap(KEY_SERVER_ERROR, null))
        // With a null AppsFlyer name, the send methods post these events to Firebase alone and
        // skip AppsFlyer.
        eventNamesByMap.put(KEY_GD_NULL_REPORT, createInsideHashmap(KEY_GD_NULL_REPORT, null))
        eventNamesByMap.put(RATE_US_INMANAGE, createInsideHashmap(RATE_US_INMANAGE, null))
        // The menu search text key is reported to Firebase as plain "search", the same Firebase
        // name the regular search key uses, so both show up as one event there.
        eventNamesByMap.put(KEY_MOBILE_MENU_SEARCH, createInsideHashmap(KEY_SEARCH, null))
        eventNamesByMap.put(KEY_MOBILE_JAILBROKEN_INMANAGE, createInsideHashmap(KEY_MOBILE_JAILBROKEN_INMANAGE, null))
        eventNamesByMap.put(KEY_MOBILE_PUSH_CLICKED, createInsideHashmap(KEY_MOBILE_PUSH_CLICKED, null))

            return eventNamesByMap
        }

        /**
         * Builds one purchase bundle from the application's current order and cart and sends it to
         * Firebase as "purchase". It then adds AppsFlyer-only fields to the same bundle and sends
         * it to AppsFlyer as "af_purchase". It does not consult the table or the rating flow.
         */
        fun reportPurchase(doPaymentResponse: DoPaymentResponse) {
            try {
                // Reads the order through the application singleton, so this must run while that
                // order still holds the paid cart.
                val orderManager = McApplication.app.orderManager
                val order = orderManager.currentOrder
                val cart = order.cart.value
                val bundle = Bundle()
                // The coupon flag is always the string "false", whatever the order contains.
                bundle.putString(KEY_COUPON_PARAM, "false")
                bundle.putString(AnalyticsManager.KEY_CURRENCY_PARAM, KEY_CURRENCY)
                // The transaction id is added only when the payment response carries an order id.
                doPaymentResponse.orderId?.apply { bundle.putString(AnalyticsManager.KEY_TRANSACTION_ID_PARAM, this) }
                // With no cart value, the bundle has no value, tax, quantity or items; only the
                // order-level fields below are sent.
                cart?.run {
                    // Sent as a Double via toSafeDouble, so a total such as "45,90" becomes 45.9,
                    // and a blank or unparsable total becomes 0.0.
                    bundle.putDouble(AnalyticsManager.KEY_VALUE_PARAM, totalAmount.toSafeDouble())
                    // Tax and quantity go in as the strings the cart holds, without numeric
                    // conversion.
                    bundle.putString(KEY_TAX_PARAM, totalVat)
                    bundle.putString(KEY_QUANTITY_PARAM, itemsCount)
                    var bundles: ArrayList<Bundle> = ArrayList()
                    // Each cart item becomes its own Bundle with name, id and price, in cart
                    // order.
                    for (item in items) {
                        var subBundle = Bundle()
                        subBundle.putString(AnalyticsManager.KEY_ITEM_NAME_PARAM, item.title)
                        subBundle.putString(AnalyticsManager.KEY_ITEM_ID_PARAM, item.itemKey)
                        // The price param key is a literal here, not one of the companion
                        // constants, and the value goes through the same toSafeDouble conversion.
                        subBundle.putDouble("price", item.price.toSafeDouble())
                        bundles.add(subBundle)
                    }
                    // The item bundles travel as a Parcelable array under "items".
                    bundle.putParcelableArray(AnalyticsManager.KEY_ITEMS_PARAM, bundles.toTypedArray())
                }

                // The packing type title is written under both the shipping and the affiliation
                // params. It is skipped when the order has no packing type.
                order.packingType?.run {
                    bundle.putString(AnalyticsManager.KEY_SHIPPING_PARAM, title)
                    bundle.putString(AnalyticsManager.KEY_AFFILIATION_PARAM, title)
                }

                // Adds the store name under "location" only when both the selected store and its
                // name exist.
                order.selectedStore?.run {
                    name?.apply { bundle.putString(KEY_LOCATION, this) }
                }
                // The payment method id is added even when null, so the key is always present in
                // the bundle.
                bundle.putString(AnalyticsManager.KEY_PURCHASE_PAYMENT_TYPE,order.selectedPaymentMethodId)
                // Firebase is sent the bundle before the af_ keys below are added to it.
                FireBaseAnalyticsManager.getInstance().sendEvent("purchase", bundle)
                bundle!!.putSerializable("af_content_id", cart?.items?.map {  it.title }?.toTypedArray())
                bundle!!.putSerializable("af_revenue", cart?.totalAmount?.toDouble())

                // Sent straight to the AppsFlyer manager under a literal name, not through
                // sendEventToAnalytics.
                FlyerAnalyticsManager.getInstance().sendEvent(
                    "af_purchase",
                    bundle
                )
            } catch (e: NullPointerException) {
                // Only NullPointerException is caught and logged here; any other exception raised
                // while building or sending reaches the caller.
                LoggingHelper.d("report analytics error : $e")
            }

        }

        /**
         * Lenient decimal parse used for cart amounts. Null or blank gives 0.0. Otherwise it
         * strips spaces and underscores, turns commas into dots, and splits on dots.
         */
        fun String?.toSafeDouble(): Double {
            if (this.isNullOrBlank()) {
                return 0.0
            }
            return try {
                // Example: "12,5" becomes "12.5" and splits into ["12","5"]; "1 234" loses its
                // space and stays a single piece, "1234".
                val points = replace(" ", "").replace(",", ".").replace("_","").split(".")
                when {
                    // A single piece has no separator and is parsed as a whole number, for example
                    // "1234" gives 1234.0.
                    points.size == 1 -> {
                        points[0].toDouble()
                    }
                    // Two pieces are rejoined with one dot, so "12.5" gives 12.5.
                    points.size == 2 -> {
                        (points[0] + "." + points[1]).toDouble()
                    }
                    else -> {
                        (points[0] + "." + points.subList(1, points.size).joinToString("")).toDouble()
                    }
                }
            } catch (e: Exception) {
                // Any parse failure, for example letters as in "abc", yields 0.0 instead of an
                // exception.
                0.0
            }
        }

        /**
         * Builds one inner table entry. The appsflyer value may be null to mean "send to Firebase
         * only"; the firebase value is never null for the entries built in createHashmap.
         */
        private fun createInsideHashmap(firebaseParam: String, appsflyerName: String?): HashMap<String, String?>{
            val temp =  HashMap<String, String?>()
            temp.put(KEY_FIREBASE, firebaseParam)
            temp.put(AnalyticsManager.KEY_APPSFLYER, appsflyerName)
            return temp
        }
    }

    /**
     * Provider managers are fetched once when this instance is created and shared by all send and
     * lifecycle calls.
     */
    val googleAnalytics: GoogleAnalyticsManager = GoogleAnalyticsManager.getInstance()
    val fluryAnalytics: FlurryAnalyticsManager = FlurryAnalyticsManager.getInstance()
    val flyerAnalyticsManager: FlyerAnalyticsManager = FlyerAnalyticsManager.getInstance()
    val firebaseAnalyticsManager: FireBaseAnalyticsManager = FireBaseAnalyticsManager.getInstance()

    /**
     * Calls the base class first, then reports the screen and starts the Flurry session.
     */
    override fun onFragmentStart(fragment: BaseFragment) {
        super.onFragmentStart(fragment)
        startReport(fragment)
    }

    /**
     * A null fragment still reaches the base class, but no Flurry session is ended for it.
     */
    override fun onFragmentStop(fragment: BaseFragment?) {
        super.onFragmentStop(fragment)
        fragment?.apply{ stopReport(this) }
    }

    /**
     * The screen is reported under the fragment's simple name. The Flurry session is tied to the
     * fragment's hosting activity, which may be null if the fragment is detached.
     */
    private fun startReport(fragment: BaseFragment) {
        googleAnalytics.reportScreen(fragment.fragmentSimpleName)
        fluryAnalytics.onStartSession(fragment.activity)
    }

    /**
     * Ends the Flurry session for the same activity that startReport began it for, so start and
     * stop should come in pairs.
     */
    private fun stopReport(fragment: BaseFragment) {
        fluryAnalytics.onEndSession(fragment.activity)
    }

    /**
     * Should send every analytics event that should be sent to the different analytics managers [AppsFlyer, FireBase]
     * @param eventName event name && event name key in the analytics system
     */
    fun sendEventToAnalytics(eventName: String, bundle: Bundle? = null, eventTypes: List<String>? = null, onSendAnalyticsFinishListener: OnSendAnalyticsFinishListener? = null) {
        // Dispatches one event by table lookup to Firebase and AppsFlyer, then may start the
        // rating flow. Any exception is printed and swallowed, so a failed send never reaches the
        // caller.
        try {
            var bundle=bundle
            // A null result means the key has no table entry; the bundle is still cleaned below,
            // but nothing is sent.
            val eventNamesByMap = analyticsParamsMap[eventName]
            // All cleaning and sending happens only when eventTypes is null or empty; a non-empty
            // list makes this method send nothing.
            if (eventTypes == null || eventTypes?.isEmpty()!!) {
                if(bundle != null) {
                    // Null values are replaced with empty strings so each provider receives a
                    // string for every key in the bundle.
                    for ( key in bundle.keySet()){
                        if(bundle[key] == null){
                            bundle.putString(key, "")
                        }

                        else if((bundle!![key] != null) && (eventName.equals(KEY_ECOMMERCE_PURCHASE) || eventName.equals(KEY_DELIVERY_PURCHASE))){
                            // purchase params are copied under the provider specific param name
                            val keys=when (key) {
                                "items","value","currency","transaction_id","affiliation","quantity"->{analyticsParamsMap[key]!!}
                                else->continue
                            }

                            if (eventTypes!!.contains(KEY_FIREBASE)){
                                    bundle.putString(keys[KEY_FIREBASE], bundle.getString(key))
                            }

                            if (eventTypes!!.contains(KEY_APPSFLYER)){
                                bundle.putString(keys[KEY_APPSFLYER], bundle.getString(key))
                            }

                        }

                    }

                }

                // Each provider is sent only if its name in the entry is non-null; for example the
                // server-error key reaches Firebase but not AppsFlyer.
                if (eventNamesByMap != null) {
                    var firebaseKey = eventNamesByMap.get(KEY_FIREBASE)
                    if (firebaseKey != null) {
                        // When no bundle was given, an empty Bundle is sent instead of null.
                        firebaseAnalyticsManager.sendEvent(firebaseKey, bundle ?: Bundle())
                    }

                    val appsFlyerKey = eventNamesByMap.get(KEY_APPSFLYER)
                    if (appsFlyerKey != null) {
                        flyerAnalyticsManager.sendEvent(appsFlyerKey, bundle ?: Bundle())
                    }
                    // Checked only after both sends, and only for events that have a table entry.
                    if (shouldTriggerRatingFlow(eventName, eventNamesByMap)) {
                        McApplication.app.mcRatingFlowManager.startRatingFlow()
                    }

                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * True when any rateEvents entry from the general declaration equals the app key or either
     * provider name. For example, a rateEvents entry "af_purchase" matches the purchase key
     * because its mapped values include "af_purchase". With no session data or no rateEvents list,
     * the result is false.
     */
    private fun shouldTriggerRatingFlow(eventName: String, eventNamesByMap: HashMap<String, String?>?): Boolean {
        return (McApplication.app.sessionData?.generalDeclarationResponse as GeneralDeclarationResponse?)?.rateEvents?.firstOrNull {
            eventName == it || eventNamesByMap?.values?.firstOrNull { name -> it == name } != null
        } != null
    }

 /**
  * Like sendEventToAnalytics, but the eventType string selects which provider's param names
  * receive copies of purchase params. Dispatch still goes to every non-null provider name in the
  * entry, and the rating flow is never checked. Exceptions are swallowed without logging.
  */
 fun sendSingleEventToAnalytics(eventName: String,bundle: Bundle?,eventType: String,onSendAnalyticsFinishListener:OnSendAnalyticsFinishListener?) {

        try {
            // Unknown event keys have no entry, so the bundle is processed but nothing is sent.
            val eventNamesByMap = analyticsParamsMap[eventName]
                if(bundle != null) {
                    for ( key in bundle.keySet()){
                        // The same null-to-empty-string rule as sendEventToAnalytics applies, for
                        // every event.
                        if(bundle[key] == null){
                            bundle.putString(key, "")
                        }

                        else if((bundle!![key] != null) && (eventName.equals(KEY_ECOMMERCE_PURCHASE) || eventName.equals(KEY_DELIVERY_PURCHASE))){
                            // Only these purchase param keys are renamed; any other key on a
                            // purchase event is skipped by continue and left as it is.
                            val keys=when (key) {
                                "items","value","currency","transaction_id","affiliation","quantity","value2"->{analyticsParamsMap[key]!!}
                                else->continue
                            }

                            // For Firebase, the mapped names equal the originals, so for example
                            // "value" is rewritten in place as a Double.
                            if (eventType!!.equals(KEY_FIREBASE)){
                                when(key){
                                    "value"->bundle.putDouble(keys[KEY_FIREBASE], bundle.getDouble(key))
                                    else->bundle.putString(keys[KEY_FIREBASE], bundle.getString(key))
                                }

                            }

                            // For AppsFlyer, the copy lands under the mapped name, for example
                            // "value" is also stored as the Double "af_revenue" and
                            // "transaction_id" as the string "af_order_id".
                            if (eventType!!.equals( KEY_APPSFLYER)){
                                when(key){
                                    "value"->bundle.putDouble(keys[KEY_APPSFLYER], bundle.getDouble(key))
                                    else->bundle.putString(keys[KEY_APPSFLYER], bundle.getString(key))

                                }
                            }

                        }else{
                            // For non-purchase events, each non-null value is written back under
                            // its own key through getString.
                            bundle.putString(key,bundle.getString(key))
                        }


                    }

                }

                // Both providers are tried whatever eventType was; only a null name in the table
                // entry skips one.
                if (eventNamesByMap != null) {
                    var firebaseKey = eventNamesByMap.get(KEY_FIREBASE)
                    if (firebaseKey != null) {
                        firebaseAnalyticsManager.sendEvent(firebaseKey, bundle)
                    }

                    val appsFlyerKey = eventNamesByMap.get(KEY_APPSFLYER)
                    if (appsFlyerKey != null) {
                        flyerAnalyticsManager.sendEvent(appsFlyerKey, bundle)
                    }

                }

        } catch (e: Exception) {
        }

    }

    /**
     * Callback type that both send methods accept as a parameter; reportFinished takes no
     * arguments.
     */
    interface OnSendAnalyticsFinishListener {
        fun reportFinished()
    }

}
