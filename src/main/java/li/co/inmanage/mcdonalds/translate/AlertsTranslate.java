/*
 * Holds the text for the app's alerts, dialog buttons, empty-list messages and notifications,
 * looked up once from a JSON object. Each private field starts out holding a lookup key literal.
 * The constructor passes that literal, together with the JSON object, to Translators.getTranslte
 * as both the second and third argument. It then overwrites the field with the returned string.
 * After construction the fields are only read, each through a plain getter. The one ordering rule
 * is that the two logout buttons are resolved by reading btnYes and btnNo while those fields still
 * hold their keys.
 */
package li.co.inmanage.mcdonalds.translate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances carry no state beyond the string fields below. No method writes a field after the
 * constructor returns, so an instance can be passed around and its getters read repeatedly; each
 * read returns the field exactly as the constructor left it.
 */
public class AlertsTranslate {
    /**
     * This literal never reaches a lookup. The constructor's first line assigns this field from a
     * lookup on btnYes's key, so editing this string alone does not change what getBtnYesLogout
     * returns.
     */
    private String btnYesLogout = "mobile_alert_button_yes_logout";
    /**
     * The same holds here: the constructor fills this field from a lookup on btnNo's key. The
     * literal below is overwritten before any getter can run.
     */
    private String btnNoLogout = "mobile_alert_button_no_logout";
    /**
     * Like most fields that follow, this literal is the lookup key itself. The constructor reads
     * the field, passes the value unchanged to Translators.getTranslte and stores the result back.
     * The string therefore has to match the JSON key exactly, character for character.
     */
    private String messageLogoutUser = "logout_confirm_popup";
    private String messageNoAccessToServer = "mobile_alert_message_no_access_to_server";
    private String messageNoInternet = "mobile_alert_message_no_internet";
    /**
     * Lookups go by the literal alone, never by the field name. getMessageUpdateAvailable returns
     * whatever the call yields for exactly this key string.
     */
    private String messageUpdateAvailable = "mobile_active_order_delivery";
    private String messageUpdateNow = "mobile_alert_message_update_now";
    private String btnUpdateMe = "mobile_alert_btn_update_me";
    private String btnUpdateReminder = "mobile_alert_btn_update_reminder";
    private String btnConfirm = "mobile_alert_btn_confirm";
    private String btnTryAgain = "mobile_alert_btn_try_again";
    private String messageEnterFirstName = "mobile_alert_message_enter_first_name";
    private String messageEnterLastName = "mobile_alert_message_enter_last_name";
    private String messageEnterFullName = "mobile_alert_message_enter_full_name";
    private String messageEnterPhoneNumber = "mobile_alert_message_enter_phone_number";
    private String messageEnterMobilePhoneNumber = "mobile_alert_message_enter_mobile_phone_number";
    private String messageEnterPassword = "mobile_alert_message_enter_password";
    private String messageEnterCheckPassword = "mobile_alert_message_enter_check_password";
    private String messageEnterPinCode = "mobile_alert_message_enter_pin_code";
    private String messageEnterStore = "mobile_alert_message_enter_branch";
    private String messageEnterTopic = "mobile_alert_message_enter_topic";
    private String messageEnterSubTopic = "mobile_alert_message_enter_sub_topic";
    /**
     * Only this literal decides which JSON entry getMessageEnterNotes ends up reflecting. The
     * field name plays no part in the lookup.
     */
    private String messageEnterNotes = "mobile_alert_message_no_notes";
    private String messageNoBenefits = "mobile_alert_message_no_benefits";
    private String messageEnterSecurityPinCode = "mobile_alert_message_enter_security_pin_code";
    private String messageNoCreditCards = "mobile_alert_message_no_credit_cards";
    private String messageNoPayPalAccounts = "mobile_alert_message_no_paypal_accounts";
    /**
     * This field carries a mobileAlert prefix in its name, unlike its neighbours, but it is
     * resolved in the same way. Its getter keeps the prefix: getMobileAlertMessageNoMealCards.
     */
    private String mobileAlertMessageNoMealCards = "mobile_alert_message_no_meal_cards";
    private String messageNoOrders = "mobile_alert_message_no_orders";
    private String messageEnterTitle = "mobile_alert_message_enter_title";
    private String messageMustBeLoggedIn = "mobile_alert_message_must_be_logged_in";
    private String messageEnterCity = "mobile_alert_message_enter_city";
    private String messageEnterStreet = "mobile_alert_message_enter_street";
    private String messageEnterHouseNum = "mobile_alert_message_enter_house_num";
    private String messageNoAddresses = "mobile_alert_message_no_addresses";
    private String messageNoFavorites = "mobile_alert_message_no_favorites";
    private String messageEnterApartmentNum = "mobile_alert_message_enter_apartment_num";
    private String messageEnterEntranceNum = "mobile_alert_message_enter_entrance_num";
    private String messageEnterFloorNum = "mobile_alert_message_enter_floor_num";
    private String messageLocationUnavailable = "mobile_alert_message_location_unavailable";
    private String subMessageLocationUnavailable = "mobile_alert_sub_message_location_unavailable";
    private String messageGeofencingUnavailable = "mobile_alert_message_geofencing_unavailable";
    private String subMessageGeofencingUnavailable = "mobile_alert_sub_message_geofencing_unavailable";
    private String btnBackToOrder = "mobile_alert_btn_back_to_order";
    private String btnMakeNewOrder = "mobile_alert_btn_make_new_order";
    private String messageBackgroundAppRefreshUnavailable = "mobile_alert_message_background_app_refresh_unavailable";
    private String subMessageBackgroundAppRefreshUnavailable = "mobile_alert_sub_message_background_app_refresh_unavailable";
    private String messageHomePageMessage = "mobile_homepage_add_to_tray";
    private String btnHomePageAddTray = "mobile_homepage_add_tray";
    private String btnHomePageBack = "mobile_homepage_back";
    private String messageEnterEmailAddress = "mobile_alert_message_enter_email_address";
    /**
     * The keys follow no single prefix or casing scheme; this one is camelCase with no prefix. No
     * key can be derived from another, so each literal must be copied exactly from the JSON
     * source.
     */
    private String messageNewOrderQuestion = "newOrderQuestion";
    private String messageNotFoundApplicationWaze = "mobile_alert_message_not_found_application_waze";
    private String subMessageDownloadWaze = "mobile_alert_sub_message_download_waze";
    /**
     * The constructor reads btnYes as a key twice: once at the top for btnYesLogout, and once
     * further down for btnYes itself. Both reads must happen while the field still holds this
     * literal.
     */
    private String btnYes = "mobile_alert_btn_yes";
    /**
     * btnNo follows the same two-read pattern as btnYes. It feeds btnNoLogout first and is then
     * resolved in place.
     */
    private String btnNo = "mobile_alert_btn_no";
    private String btnCancel = "mobile_alert_btn_cancel";
    private String messageYouAreSureInStore = "mobile_alert_message_you_are_sure_in_store";
    private String btnExit = "mobile_alert_btn_exit";
    private String mcdonalds = "mobile_mcdonalds";
    private String later = "mobile_alert_later";
    private String startCooking = "mobile_alert_start_cooking";
    private String notificationMessageWelcomeToMcdonalds = "mobile_notification_message_welcome_to_mcdonalds";
    private String notificationMessageOrderReady = "mobile_notification_message_order_ready";
    private String btnSettingsGeofencingUnavailable = "mobile_alert_settings_btn_geofencing_unavailable";
    private String btnNoThanksGeofencingUnavailable = "mobile_alert_no_thanks_btn_geofencing_unavailable";
    private String youSureYouWantToDeleteCreditCardNumber = "you_sure_you_want_to_delete_credit_card_number";
    private String youSureYouWantToDeleteMealCardNumber = "you_sure_you_want_to_delete_meal_card_number";
    private String youSureYouWantToDeletePaypalCardNumber = "you_sure_you_want_to_delete_paypal_card_number";
    private String noEnteredCouponNumber = "mobile_alert_no_entered_coupon_number";
    private String btnContinue = "mobile_alert_btn_continue";
    private String btnChangeStore = "mobile_alert_btn_change_branch";
    private String branchOpenedMsg = "mobile_alert_branch_opened_msg";
    private String branchClosedMsg = "mobile_alert_branch_closed_msg";
    private String deliveriesStoreCloseSoonAlert = "deliveries_store_close_soon_alert";
    private String notAllowedSatrtOrderMsg = "mobile_alert_not_allowed_satrt_order_msg";
    private String operationPossibleForUsersConnected = "mobile_alert_operation_possible_for_users_connected";
    private String btnLogin = "mobile_alert_btn_login";
    /**
     * This field holds the same key as messageItemNotFoundedInStore below. The constructor makes
     * two lookups with identical arguments and stores the results in separate fields.
     * getItemNotFoundedInStore and getMessageItemNotFoundedInStore each read one of those fields.
     */
    private String itemNotFoundInStore = "mobile_stores_item_not_founded_in_store";
    private String btnSelectOtherBranch = "mobile_alert_select_other_branch";
    private String msgNotConnectionWithStore = "mobile_alert_msg_not_connection_with_branch";
    private String messageYouAreClearCart = "mobile_alert_message_you_are_clear_cart";
    private String messageYouSelectedCashInStore = "mobile_alert_message_you_selected_cash_in_store";
    private String messageYouAreSureCacenlOrder = "mobile_alert_message_you_are_sure_cancel_order";
    private String messageBranchClosedOrderCancelled = "mobile_alert_message_branch_closed_order_cancelled";
    private String termsTitle = "mobile_terms_title";
    private String messageNoFavoritesStores = "mobile_alert_message_no_favorites_stores";
    private String messageChooseStore = "mobile_alert_message_choose_branch";
    /**
     * This is the second field on the shared key; see itemNotFoundInStore above. A change to one
     * literal does not carry over to the other.
     */
    private String messageItemNotFoundedInStore = "mobile_stores_item_not_founded_in_store";
    private String messageCompensationNotValid = "mobile_alert_message_compensation_not_valid";
    private String myAccountNoFavoriteStores = "mobile_myAccount_no_favorite_branches";
    private String compensationDialogOnExitMessage = "mobile_benefits_dialogOnExit";
    private String compensationDialogOnExitConfirmButton = "mobile_benefits_dialogOnExit_confirm";
    private String compensationDialogOnExitCancelButton = "mobile_benefits_dialogOnExit_cancel";
    private String compensationAboutToExpireDialog = "mobile_benefits_aboutToExpire";
    private String compensationAboutToExpireDialogCancelButton = "mobile_benefits_ContinueOrder";
    private String compensationAboutToExpireDialogConfirmButton = "mobile_benefits_GoToBenefits";
    private String compensationPayDialog = "mobile_benefits_payCashDialog";
    private String compensationPayCashDialogCancelButton = "mobile_benefits_payCashDialog_Cancel";
    private String compensationPayCashDialogConfirmButton = "mobile_benefits_payCashDialog_Accept";
    private String compensationGroupsIsNotInStore = "mobile_benefits_groupsIsNotInStore_alert";
    private String soldierMessage = "mobile_alert_message_soldier";
    /**
     * This key uses a 'mobi_' prefix rather than 'mobile_'. It is passed to the lookup exactly as
     * written.
     */
    private String makeOrderMessage = "mobi_alert_make_order";
    private String btnCancelKosher = "mobile_kosher_dialog_cancel";
    private String btnContinuekosher = "mobile_kosher_dialog_continue";
    private String messageKosher = "mobile_kosher_dialog_msg";
    private String messageNotKosher = "mobile_not_kosher_dialog_msg";
    /**
     * This is the last field in declaration order, and the constructor also resolves it last.
     * Apart from btnYes and btnNo, the order of the lookups has no effect on the results, because
     * each of those lines reads and writes only its own field.
     */
    private String fieldMealCardErrorField = "field_meal_card_error_field";




    /**
     * Resolves each field in place. For a field f the call is Translators.getTranslte(jsonObject,
     * f, f), where f still holds its key literal, and the returned string is written back into f.
     * All lines after the first two read and write a single field, so they do not depend on one
     * another. If any lookup throws the declared JSONException, construction stops at that call
     * and no instance reaches the caller, so a half-filled object is never observable.
     */
    public AlertsTranslate(JSONObject jsonObject) throws JSONException {
        // This line must stay above the btnYes assignment further down. At this point btnYes still
        // holds its key, so btnYesLogout receives the result for that key. If the line were moved
        // below, the call would pass btnYes's already-resolved text as the key.
        btnYesLogout = Translators.getTranslte(jsonObject, btnYes, btnYes);
        // The same ordering rule applies to btnNo. This call has to run before btnNo is
        // overwritten with its own result later in the constructor.
        btnNoLogout = Translators.getTranslte(jsonObject, btnNo, btnNo);
        // From here on, each call passes the field's own literal twice, as the second and third
        // arguments, and stores the result back in that same field.
        messageLogoutUser = Translators.getTranslte(jsonObject, messageLogoutUser, messageLogoutUser);
        soldierMessage = Translators.getTranslte(jsonObject, soldierMessage, soldierMessage);
        messageNoAccessToServer = Translators.getTranslte(jsonObject, messageNoAccessToServer, messageNoAccessToServer);
        messageNoInternet = Translators.getTranslte(jsonObject, messageNoInternet, messageNoInternet);
        messageUpdateAvailable = Translators.getTranslte(jsonObject, messageUpdateAvailable, messageUpdateAvailable);
        messageUpdateNow = Translators.getTranslte(jsonObject, messageUpdateNow, messageUpdateNow);
        btnUpdateReminder = Translators.getTranslte(jsonObject, btnUpdateReminder, btnUpdateReminder);
        btnConfirm = Translators.getTranslte(jsonObject, btnConfirm, btnConfirm);
        // deliveriesStoreCloseSoonAlert is resolved between the button lookups, but its position
        // in the sequence has no effect. Its call touches only its own field.
        deliveriesStoreCloseSoonAlert = Translators.getTranslte(jsonObject, deliveriesStoreCloseSoonAlert, deliveriesStoreCloseSoonAlert);
        btnTryAgain = Translators.getTranslte(jsonObject, btnTryAgain, btnTryAgain);
        messageEnterFirstName = Translators.getTranslte(jsonObject, messageEnterFirstName, messageEnterFirstName);
        messageEnterLastName = Translators.getTranslte(jsonObject, messageEnterLastName, messageEnterLastName);
        messageEnterFullName = Translators.getTranslte(jsonObject, messageEnterFullName, messageEnterFullName);
        messageEnterPhoneNumber = Translators.getTranslte(jsonObject, messageEnterPhoneNumber, messageEnterPhoneNumber);
        messageEnterPassword = Translators.getTranslte(jsonObject, messageEnterPassword, messageEnterPassword);
        messageEnterCheckPassword = Translators.getTranslte(jsonObject, messageEnterCheckPassword, messageEnterCheckPassword);
        messageEnterPinCode = Translators.getTranslte(jsonObject, messageEnterPinCode, messageEnterPinCode);
        messageEnterStore = Translators.getTranslte(jsonObject, messageEnterStore, messageEnterStore);
        messageEnterTopic = Translators.getTranslte(jsonObject, messageEnterTopic, messageEnterTopic);
        messageEnterSubTopic = Translators.getTranslte(jsonObject, messageEnterSubTopic, messageEnterSubTopic);
        messageNoBenefits = Translators.getTranslte(jsonObject, messageNoBenefits, messageNoBenefits);
        messageEnterSecurityPinCode = Translators.getTranslte(jsonObject, messageEnterSecurityPinCode, messageEnterSecurityPinCode);
        messageNoCreditCards = Translators.getTranslte(jsonObject, messageNoCreditCards, messageNoCreditCards);
        messageNoOrders = Translators.getTranslte(jsonObject, messageNoOrders, messageNoOrders);
        messageEnterTitle = Translators.getTranslte(jsonObject, messageEnterTitle, messageEnterTitle);
        messageMustBeLoggedIn = Translators.getTranslte(jsonObject, messageMustBeLoggedIn, messageMustBeLoggedIn);
        messageEnterCity = Translators.getTranslte(jsonObject, messageEnterCity, messageEnterCity);
        messageEnterStreet = Translators.getTranslte(jsonObject, messageEnterStreet, messageEnterStreet);
        messageEnterHouseNum = Translators.getTranslte(jsonObject, messageEnterHouseNum, messageEnterHouseNum);
        messageNoAddresses = Translators.getTranslte(jsonObject, messageNoAddresses, messageNoAddresses);
        messageNoFavorites = Translators.getTranslte(jsonObject, messageNoFavorites, messageNoFavorites);
        messageEnterApartmentNum = Translators.getTranslte(jsonObject, messageEnterApartmentNum, messageEnterApartmentNum);
        messageEnterEntranceNum = Translators.getTranslte(jsonObject, messageEnterEntranceNum, messageEnterEntranceNum);
        messageEnterFloorNum = Translators.getTranslte(jsonObject, messageEnterFloorNum, messageEnterFloorNum);
        messageLocationUnavailable = Translators.getTranslte(jsonObject, messageLocationUnavailable, messageLocationUnavailable);
        subMessageLocationUnavailable = Translators.getTranslte(jsonObject, subMessageLocationUnavailable, subMessageLocationUnavailable);
        messageGeofencingUnavailable = Translators.getTranslte(jsonObject, messageGeofencingUnavailable, messageGeofencingUnavailable);
        subMessageGeofencingUnavailable = Translators.getTranslte(jsonObject, subMessageGeofencingUnavailable, subMessageGeofencingUnavailable);
        btnBackToOrder = Translators.getTranslte(jsonObject, btnBackToOrder, btnBackToOrder);
        btnMakeNewOrder = Translators.getTranslte(jsonObject, btnMakeNewOrder, btnMakeNewOrder);
        messageBackgroundAppRefreshUnavailable = Translators.getTranslte(jsonObject, messageBackgroundAppRefreshUnavailable, messageBackgroundAppRefreshUnavailable);
        subMessageBackgroundAppRefreshUnavailable = Translators.getTranslte(jsonObject, subMessageBackgroundAppRefreshUnavailable, subMessageBackgroundAppRefreshUnavailable);
        messageHomePageMessage = Translators.getTranslte(jsonObject, messageHomePageMessage, messageHomePageMessage);
        btnHomePageAddTray = Translators.getTranslte(jsonObject, btnHomePageAddTray, btnHomePageAddTray);
        btnHomePageBack = Translators.getTranslte(jsonObject, btnHomePageBack, btnHomePageBack);
        messageEnterMobilePhoneNumber = Translators.getTranslte(jsonObject, messageEnterMobilePhoneNumber, messageEnterMobilePhoneNumber);
        messageEnterEmailAddress = Translators.getTranslte(jsonObject, messageEnterEmailAddress, messageEnterEmailAddress);
        // The camelCase key 'newOrderQuestion' is passed through unchanged, just like the prefixed
        // keys around it.
        messageNewOrderQuestion = Translators.getTranslte(jsonObject, messageNewOrderQuestion, messageNewOrderQuestion);
        messageNotFoundApplicationWaze = Translators.getTranslte(jsonObject, messageNotFoundApplicationWaze, messageNotFoundApplicationWaze);
        subMessageDownloadWaze = Translators.getTranslte(jsonObject, subMessageDownloadWaze, subMessageDownloadWaze);
        // This line overwrites btnYes with its resolved text. After it runs, the field no longer
        // holds a key, so any new lookup that needs the btnYes key must be placed above this line.
        btnYes = Translators.getTranslte(jsonObject, btnYes, btnYes);
        // This line does the same for btnNo. btnNoLogout has already taken its lookup from this
        // key at the top of the constructor.
        btnNo = Translators.getTranslte(jsonObject, btnNo, btnNo);
        messageYouAreSureInStore = Translators.getTranslte(jsonObject, messageYouAreSureInStore, messageYouAreSureInStore);
        btnUpdateMe = Translators.getTranslte(jsonObject, btnUpdateMe, btnUpdateMe);
        btnExit = Translators.getTranslte(jsonObject, btnExit, btnExit);
        mcdonalds = Translators.getTranslte(jsonObject, mcdonalds, mcdonalds);
        later = Translators.getTranslte(jsonObject, later, later);
        startCooking = Translators.getTranslte(jsonObject, startCooking, startCooking);
        notificationMessageWelcomeToMcdonalds = Translators.getTranslte(jsonObject, notificationMessageWelcomeToMcdonalds, notificationMessageWelcomeToMcdonalds);
        notificationMessageOrderReady = Translators.getTranslte(jsonObject, notificationMessageOrderReady, notificationMessageOrderReady);
        btnCancel = Translators.getTranslte(jsonObject, btnCancel, btnCancel);
        btnSettingsGeofencingUnavailable = Translators.getTranslte(jsonObject, btnSettingsGeofencingUnavailable, btnSettingsGeofencingUnavailable);
        btnNoThanksGeofencingUnavailable = Translators.getTranslte(jsonObject, btnNoThanksGeofencingUnavailable, btnNoThanksGeofencingUnavailable);
        youSureYouWantToDeleteCreditCardNumber = Translators.getTranslte(jsonObject, youSureYouWantToDeleteCreditCardNumber, youSureYouWantToDeleteCreditCardNumber);
        youSureYouWantToDeletePaypalCardNumber = Translators.getTranslte(jsonObject, youSureYouWantToDeletePaypalCardNumber, youSureYouWantToDeletePaypalCardNumber);
        noEnteredCouponNumber = Translators.getTranslte(jsonObject, noEnteredCouponNumber, noEnteredCouponNumber);
        btnContinue = Translators.getTranslte(jsonObject, btnContinue, btnContinue);
        mobileAlertMessageNoMealCards = Translators.getTranslte(jsonObject, mobileAlertMessageNoMealCards, mobileAlertMessageNoMealCards);
        btnChangeStore = Translators.getTranslte(jsonObject, btnChangeStore, btnChangeStore);
        branchOpenedMsg = Translators.getTranslte(jsonObject, branchOpenedMsg, branchOpenedMsg);
        branchClosedMsg = Translators.getTranslte(jsonObject, branchClosedMsg, branchClosedMsg);
        notAllowedSatrtOrderMsg = Translators.getTranslte(jsonObject, notAllowedSatrtOrderMsg, notAllowedSatrtOrderMsg);
        operationPossibleForUsersConnected = Translators.getTranslte(jsonObject, operationPossibleForUsersConnected, operationPossibleForUsersConnected);
        btnLogin = Translators.getTranslte(jsonObject, btnLogin, btnLogin);
        // This lookup uses the same key as the messageItemNotFoundedInStore call further down. The
        // two fields get their values from two separate calls with identical arguments.
        itemNotFoundInStore = Translators.getTranslte(jsonObject, itemNotFoundInStore, itemNotFoundInStore);
        btnSelectOtherBranch = Translators.getTranslte(jsonObject, btnSelectOtherBranch, btnSelectOtherBranch);
        msgNotConnectionWithStore = Translators.getTranslte(jsonObject, msgNotConnectionWithStore, msgNotConnectionWithStore);
        messageYouAreClearCart = Translators.getTranslte(jsonObject, messageYouAreClearCart, messageYouAreClearCart);
        messageYouSelectedCashInStore = Translators.getTranslte(jsonObject, messageYouSelectedCashInStore, messageYouSelectedCashInStore);
        messageYouAreSureCacenlOrder = Translators.getTranslte(jsonObject, messageYouAreSureCacenlOrder, messageYouAreSureCacenlOrder);
        messageBranchClosedOrderCancelled = Translators.getTranslte(jsonObject, messageBranchClosedOrderCancelled, messageBranchClosedOrderCancelled);
        termsTitle = Translators.getTranslte(jsonObject, termsTitle, termsTitle);
        messageNoFavoritesStores = Translators.getTranslte(jsonObject, messageNoFavoritesStores, messageNoFavoritesStores);
        messageChooseStore = Translators.getTranslte(jsonObject, messageChooseStore, messageChooseStore);
        messageEnterNotes = Translators.getTranslte(jsonObject, messageEnterNotes, messageEnterNotes);
        // This is the second lookup on that shared key. The result lands in its own field, so each
        // of the two getters reads the result of its own call.
        messageItemNotFoundedInStore = Translators.getTranslte(jsonObject, messageItemNotFoundedInStore, messageItemNotFoundedInStore);
        messageCompensationNotValid = Translators.getTranslte(jsonObject, messageCompensationNotValid, messageCompensationNotValid);
        myAccountNoFavoriteStores = Translators.getTranslte(jsonObject, myAccountNoFavoriteStores, myAccountNoFavoriteStores);
        youSureYouWantToDeleteMealCardNumber = Translators.getTranslte(jsonObject, youSureYouWantToDeleteMealCardNumber, youSureYouWantToDeleteMealCardNumber);
        compensationDialogOnExitMessage = Translators.getTranslte(jsonObject, compensationDialogOnExitMessage, compensationDialogOnExitMessage);
        compensationDialogOnExitConfirmButton = Translators.getTranslte(jsonObject, compensationDialogOnExitConfirmButton, compensationDialogOnExitConfirmButton);
        compensationDialogOnExitCancelButton = Translators.getTranslte(jsonObject, compensationDialogOnExitCancelButton, compensationDialogOnExitCancelButton);
        compensationAboutToExpireDialog = Translators.getTranslte(jsonObject, compensationAboutToExpireDialog, compensationAboutToExpireDialog);
        compensationAboutToExpireDialogCancelButton = Translators.getTranslte(jsonObject, compensationAboutToExpireDialogCancelButton, compensationAboutToExpireDialogCancelButton);
        compensationAboutToExpireDialogConfirmButton = Translators.getTranslte(jsonObject, compensationAboutToExpireDialogConfirmButton, compensationAboutToExpireDialogConfirmButton);
        compensationPayDialog = Translators.getTranslte(jsonObject, compensationPayDialog, compensationPayDialog);
        compensationPayCashDialogCancelButton = Translators.getTranslte(jsonObject, compensationPayCashDialogCancelButton, compensationPayCashDialogCancelButton);
        compensationPayCashDialogConfirmButton = Translators.getTranslte(jsonObject, compensationPayCashDialogConfirmButton, compensationPayCashDialogConfirmButton);
        compensationGroupsIsNotInStore = Translators.getTranslte(jsonObject, compensationGroupsIsNotInStore, compensationGroupsIsNotInStore);
        makeOrderMessage = Translators.getTranslte(jsonObject, makeOrderMessage, makeOrderMessage);
        btnCancelKosher = Translators.getTranslte(jsonObject, btnCancelKosher, btnCancelKosher);
        btnContinuekosher = Translators.getTranslte(jsonObject, btnContinuekosher, btnContinuekosher);
        messageKosher = Translators.getTranslte(jsonObject, messageKosher, messageKosher);
        messageNotKosher = Translators.getTranslte(jsonObject, messageNotKosher, messageNotKosher);
        messageNoPayPalAccounts = Translators.getTranslte(jsonObject, messageNoPayPalAccounts, messageNoPayPalAccounts);
        // This is the final lookup. A new field needs both an initializer literal above and a line
        // in this constructor. A field left out here keeps its raw key, and its getter would
        // return that key instead of the looked-up text.
        fieldMealCardErrorField = Translators.getTranslte(jsonObject, fieldMealCardErrorField, fieldMealCardErrorField);


    }

    /**
     * Returns the text stored from the btnNo key lookup made at the start of the constructor. The
     * value comes from the same key and arguments as getBtnNo, not from the literal declared on
     * btnNoLogout.
     */
    public String getBtnNoLogout() {
        return btnNoLogout;
    }

    /**
     * Returns the result of the constructor's first call, made with btnYes's key. It does not
     * reflect the literal written on the btnYesLogout field.
     */
    public String getBtnYesLogout() {
        return btnYesLogout;
    }

    /**
     * Like every getter below, this returns the field as the constructor left it. The instance
     * does not escape the constructor, so callers only ever see the resolved string, never the key
     * literal.
     */
    public String getMessageLogoutUser() {
        return messageLogoutUser;
    }

    public String getMessageNoPayPalAccounts() {
        return messageNoPayPalAccounts;
    }

    public String getMessageNoAccessToServer() {
        return messageNoAccessToServer;
    }

    public String getMessageNoInternet() {
        return messageNoInternet;
    }

    public String getDeliveriesStoreCloseSoonAlert() {
        return deliveriesStoreCloseSoonAlert;
    }

    /**
     * The value comes from the key held in messageUpdateAvailable's initializer. The getter adds
     * nothing to the stored result.
     */
    public String getMessageUpdateAvailable() {
        return messageUpdateAvailable;
    }

    public String getMessageUpdateNow() {
        return messageUpdateNow;
    }

    public String getBtnUpdateReminder() {
        return btnUpdateReminder;
    }

    public String getBtnConfirm() {
        return btnConfirm;
    }

    public String getBtnTryAgain() {
        return btnTryAgain;
    }

    public String getMessageEnterFirstName() {
        return messageEnterFirstName;
    }

    public String getMessageEnterLastName() {
        return messageEnterLastName;
    }

    public String getMessageEnterFullName() {
        return messageEnterFullName;
    }

    public String getMessageEnterPhoneNumber() {
        return messageEnterPhoneNumber;
    }

    public String getMessageEnterPassword() {
        return messageEnterPassword;
    }

    public String getMessageEnterCheckPassword() {
        return messageEnterCheckPassword;
    }

    public String getMessageEnterPinCode() {
        return messageEnterPinCode;
    }

    public String getMessageEnterStore() {
        return messageEnterStore;
    }

    public String getMessageEnterTopic() {
        return messageEnterTopic;
    }

    public String getMessageEnterSubTopic() {
        return messageEnterSubTopic;
    }

    public String getMessageNoBenefits() {
        return messageNoBenefits;
    }

    public String getMessageEnterSecurityPinCode() {
        return messageEnterSecurityPinCode;
    }

    public String getMessageNoCreditCards() {
        return messageNoCreditCards;
    }

    public String getMessageNoOrders() {
        return messageNoOrders;
    }

    public String getMessageEnterTitle() {
        return messageEnterTitle;
    }

    public String getMessageMustBeLoggedIn() {
        return messageMustBeLoggedIn;
    }

    public String getMessageEnterCity() {
        return messageEnterCity;
    }

    public String getMessageEnterStreet() {
        return messageEnterStreet;
    }

    public String getMessageEnterHouseNum() {
        return messageEnterHouseNum;
    }

    public String getMessageNoAddresses() {
        return messageNoAddresses;
    }

    public String getMessageNoFavorites() {
        return messageNoFavorites;
    }

    public String getMessageEnterApartmentNum() {
        return messageEnterApartmentNum;
    }

    public String getMessageEnterEntranceNum() {
        return messageEnterEntranceNum;
    }

    public String getMessageLocationUnavailable() {
        return messageLocationUnavailable;
    }

    public String getSubMessageLocationUnavailable() {
        return subMessageLocationUnavailable;
    }

    public String getMessageGeofencingUnavailable() {
        return messageGeofencingUnavailable;
    }

    public String getSubMessageGeofencingUnavailable() {
        return subMessageGeofencingUnavailable;
    }

    public String getBtnBackToOrder() {
        return btnBackToOrder;
    }

    public String getBtnMakeNewOrder() {
        return btnMakeNewOrder;
    }

    public String getMessageBackgroundAppRefreshUnavailable() {
        return messageBackgroundAppRefreshUnavailable;
    }

    public String getSubMessageBackgroundAppRefreshUnavailable() {
        return subMessageBackgroundAppRefreshUnavailable;
    }

    public String getMessageHomePageMessage() {
        return messageHomePageMessage;
    }

    public String getBtnHomePageAddTray() {
        return btnHomePageAddTray;
    }

    public String getBtnHomePageBack() {
        return btnHomePageBack;
    }

    public String getMessageEnterMobilePhoneNumber() {
        return messageEnterMobilePhoneNumber;
    }

    public String getMessageEnterEmailAddress() {
        return messageEnterEmailAddress;
    }

    /**
     * The value is backed by the camelCase key 'newOrderQuestion', the only key here written
     * without a prefix.
     */
    public String getMessageNewOrderQuestion() {
        return messageNewOrderQuestion;
    }

    public String getMessageNotFoundApplicationWaze() {
        return messageNotFoundApplicationWaze;
    }

    public String getSubMessageDownloadWaze() {
        return subMessageDownloadWaze;
    }

    /**
     * Returns btnYes after the constructor overwrote it, which is the looked-up text.
     * getBtnYesLogout returns the result of a separate call made earlier with the same arguments.
     */
    public String getBtnYes() {
        return btnYes;
    }

    /**
     * Returns btnNo as overwritten in the constructor. The earlier call for btnNoLogout used the
     * same arguments but stored its result in a different field.
     */
    public String getBtnNo() {
        return btnNo;
    }

    public String getBtnCancel() {
        return btnCancel;
    }

    public String getMessageYouAreSureInStore() {
        return messageYouAreSureInStore;
    }

    /**
     * getBtnUpdateMe and getBtnUpdateReminder read separate keys, 'mobile_alert_btn_update_me' and
     * 'mobile_alert_btn_update_reminder'. Each is resolved by its own call.
     */
    public String getBtnUpdateMe() {
        return btnUpdateMe;
    }

    public String getBtnExit() {
        return btnExit;
    }

    public String getMcdonalds() {
        return mcdonalds;
    }

    public String getLater() {
        return later;
    }

    public String getStartCooking() {
        return startCooking;
    }

    public String getNotificationMessageWelcomeToMcdonalds() {
        return notificationMessageWelcomeToMcdonalds;
    }

    public String getNotificationMessageOrderReady() {
        return notificationMessageOrderReady;
    }

    public String getBtnSettingsGeofencingUnavailable() {
        return btnSettingsGeofencingUnavailable;
    }

    public String getBtnNoThanksGeofencingUnavailable() {
        return btnNoThanksGeofencingUnavailable;
    }

    public String getYouSureYouWantToDeleteCreditCardNumber() {
        return youSureYouWantToDeleteCreditCardNumber;
    }

    public String getYouSureYouWantToDeletePaypalCardNumber() {
        return youSureYouWantToDeletePaypalCardNumber;
    }

    public String getNoEnteredCouponNumber() {
        return noEnteredCouponNumber;
    }

    /**
     * This getter sits apart from the other address-field getters, but it reads
     * messageEnterFloorNum. That field is resolved the same way as the city, street and
     * house-number fields.
     */
    public String getMessageEnterFloorNum() {
        return messageEnterFloorNum;
    }

    public String getBtnContinue() {
        return btnContinue;
    }

    public String getBtnChangeStore() {
        return btnChangeStore;
    }

    public String getBranchOpenedMsg() {
        return branchOpenedMsg;
    }

    public String getBranchClosedMsg() {
        return branchClosedMsg;
    }

    public String getNotAllowedSatrtOrderMsg() {
        return notAllowedSatrtOrderMsg;
    }

    public String getOperationPossibleForUsersConnected() {
        return operationPossibleForUsersConnected;
    }

    public String getBtnLogin() {
        return btnLogin;
    }

    /**
     * The getter name says NotFounded, while the field it returns is itemNotFoundInStore. That
     * field shares its key with the field behind getMessageItemNotFoundedInStore.
     */
    public String getItemNotFoundedInStore() {
        return itemNotFoundInStore;
    }

    public String getBtnSelectOtherBranch() {
        return btnSelectOtherBranch;
    }

    public String getMsgNotConnectionWithStore() {
        return msgNotConnectionWithStore;
    }

    public String getMessageYouAreClearCart() {
        return messageYouAreClearCart;
    }

    public String getMessageYouSelectedCashInStore() {
        return messageYouSelectedCashInStore;
    }

    /**
     * This getter is backed by messageYouAreSureCacenlOrder. Its name leaves out 'Sure', but the
     * key read is 'mobile_alert_message_you_are_sure_cancel_order'.
     */
    public String getMessageYouAreCancelOrder() {
        return messageYouAreSureCacenlOrder;
    }

    public String getMessageBranchClosedOrderCancelled() {
        return messageBranchClosedOrderCancelled;
    }

    public String getTermsTitle() {
        return termsTitle;
    }

    public String getMessageNoFavoritesStores() {
        return messageNoFavoritesStores;
    }

    public String getMessageChooseStore() {
        return messageChooseStore;
    }

    /**
     * Returns the result for the 'mobile_alert_message_no_notes' key held by messageEnterNotes.
     * The getter name and the key use different wording.
     */
    public String getMessageEnterNotes() {
        return messageEnterNotes;
    }

    /**
     * Reads messageItemNotFoundedInStore, the second of the two fields resolved from
     * 'mobile_stores_item_not_founded_in_store'.
     */
    public String getMessageItemNotFoundedInStore() {
        return messageItemNotFoundedInStore;
    }

    public String getMessageCompensationNotValid() {
        return messageCompensationNotValid;
    }

    public String getMyAccountNoFavoriteStores() {
        return myAccountNoFavoriteStores;
    }

    public String getCompensationDialogOnExitMessage() {
        return compensationDialogOnExitMessage;
    }

    public String getCompensationDialogOnExitConfirmButton() {
        return compensationDialogOnExitConfirmButton;
    }

    public String getCompensationDialogOnExitCancelButton() {
        return compensationDialogOnExitCancelButton;
    }

    public String getCompensationAboutToExpireDialog() {
        return compensationAboutToExpireDialog;
    }

    public String getCompensationAboutToExpireDialogCancelButton() {
        return compensationAboutToExpireDialogCancelButton;
    }

    public String getCompensationAboutToExpireDialogConfirmButton() {
        return compensationAboutToExpireDialogConfirmButton;
    }

    public String getCompensationPayDialog() {
        return compensationPayDialog;
    }

    /**
     * The confirm getter is declared before the cancel getter, the reverse of the field order.
     * Each getter returns only its own field, so declaration order has no effect.
     */
    public String getCompensationPayCashDialogConfirmButton() {
        return compensationPayCashDialogConfirmButton;
    }

    public String getCompensationPayCashDialogCancelButton() {
        return compensationPayCashDialogCancelButton;
    }

    public String getCompensationGroupsIsNotInStore() {
        return compensationGroupsIsNotInStore;
    }

    /**
     * soldierMessage is resolved near the top of the constructor. Like the other single-field
     * lookups, its result depends only on its own key and the JSON object.
     */
    public String getSoldierMessage() {
        return soldierMessage;
    }

    /**
     * The value is backed by the 'mobi_alert_make_order' key, whose prefix differs from the rest.
     * The lookup uses it exactly as written.
     */
    public String getMakeOrderMessage() {
        return makeOrderMessage;
    }

    public String getBtnCancelKosher() {
        return btnCancelKosher;
    }

    public String getBtnContinuekosher() {
        return btnContinuekosher;
    }

    public String getMessageKosher() {
        return messageKosher;
    }

    /**
     * Returns the result for 'field_meal_card_error_field', one of the few keys here without a
     * 'mobile' prefix.
     */
    public String getFieldMealCardErrorField() {
        return fieldMealCardErrorField;
    }

    /**
     * This getter appears late in the class, but its field was resolved in the middle of the
     * constructor. Getter placement has no link to lookup order.
     */
    public String getYouSureYouWantToDeleteMealCardNumber() {
        return youSureYouWantToDeleteMealCardNumber;
    }

    /**
     * Returns the field resolved from 'mobile_alert_message_no_meal_cards'. The getter keeps the
     * field's mobileAlert prefix.
     */
    public String getMobileAlertMessageNoMealCards() {
        return mobileAlertMessageNoMealCards;
    }

    /**
     * Pairs with getMessageKosher, but each reads its own key: 'mobile_not_kosher_dialog_msg' here
     * and 'mobile_kosher_dialog_msg' there.
     */
    public String getMessageNotKosher() {
        return messageNotKosher;
    }
}
