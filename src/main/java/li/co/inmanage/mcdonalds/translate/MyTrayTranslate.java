/*
 * Holds the display strings for the tray screen and its edit, coupon, soldier pop-up,
 * camera-permission and delivery-tip views. Each private field starts out holding a lookup key.
 * The constructor swaps each key for the text that Translators.getTranslte returns from the given
 * JSON object. After that, the getters hand the stored strings to callers. The class has no
 * setters, so within this code each value is fixed once construction ends.
 */
package li.co.inmanage.mcdonalds.translate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A construct-once value holder: build it from the translations JSON, then read it only through
 * its getters.
 */
public class MyTrayTranslate {

    /**
     * Each initializer is both a default value and the lookup key. The constructor reads the field
     * before overwriting it, so changing an initializer changes which entry is looked up and what
     * is passed as the fallback argument.
     */
    private String duplicate = "mobile_my_tray_edit_duplicate";
    private String edit = "mobile_my_tray_edit_edit";
    private String delete = "mobile_my_tray_edit_delete";
    private String cupons = "mobile_my_tray_coupons";
    private String myTray = "mobile_my_tray_my_tray";
    private String calories = "mobile_my_tray_calories";
    private String finisheOrder = "mobile_my_tray_finish_order";
    private String additems = "mobile_my_tray_add_items";
    private String totalCost = "mobile_my_tray_total_cost";
    private String priceSymbol = "mobile_my_tray_price_symbol";
    private String addItemsToTray = "mobile_add_items_to_tray";
    /**
     * This uses the same key string as additems, so continueOrder and additems are looked up with
     * identical arguments.
     */
    private String continueOrder = "mobile_my_tray_add_items";
    private String trayIsEmpty = "mobile_your_tray_is_empty";
    private String editOrders = "mobile_my_tray_edit";
    private String editDone = "mobile_my_tray_edit_done";
    private String myBenefits = "mobile_my_tray_benefits";
    private String couponCheckAgainstServer = "mobile_coupon_check_against_server";
    private String emptyCart = "mobile_my_tray_empty_cart";
    private String soldierTitle = "mobile_soldierPopUp_title";
    private String soldierSubTitle = "mobile_soldierPopUp_secondTitle";
    private String soldierBackButton = "mobile_soldierPopUp_back_button";
    private String soldierContinueButton = "mobile_soldierPopUp_OK_button";
    private String mcMoneySectionTitle = "mobile_my_tray_mcmoney_section_title";
    private String cameraPermissionExplanation = "mobile_my_tray_camera_permission_explanation";
    private String cameraPermissionPositiveBtn = "mobile_my_tray_camera_permission_positive_btn";
    private String cameraPermissionNegativeBtn = "mobile_my_tray_camera_permission_negative_btn";
    private String deliveryTipCartBtn = "delivery_tip_cart_btn";
    private String deliveryTipChooseBtn = "delivery_tip_choose_btn";
    private String deliveryTipPopupTitle = "delivery_tip_popup_title";
    private String deliveryTipChooseFreeSumTitle = "delivery_tip_choose_free_sum_title";
    private String deliveryTipSecondTitle = "delivery_tip_second_title";
    private String deliveryTipBtnWithAmount = "delivery_tip_btn_with_amount";
    private String deliveryTipDefaultStep = "delivery_tip_default_step";
    private String deliveryTipHint = "delivery_tip_hint";
    private String deliveryTipErrorAmount = "delivery_tip_error_amount";
    private String deliveryTipErrorAmountEmpty = "delivery_tip_error_amount_empty";
    /**
     * This key has no "mobile_my_tray" prefix, unlike the tray fields above it, so it must match
     * the translation entry exactly as written here.
     */
    private String mobileDeliveryHoursTray = "mobile_delivery_hours_tray";
    private String maxTipAmountMessage = "max_tip_amount_message";

    /**
     * Field initializers run before this body, so every field already holds its key when it is
     * passed to getTranslte. Because the constructor declares JSONException, construction fails as
     * a whole if a call throws, and no partly filled object is returned to the caller.
     */
    public MyTrayTranslate(JSONObject jsonObject) throws JSONException {

        // This passes literals rather than the field. They equal the field's initializer, so the
        // lookup matches the other lines; if the initializer is edited, this line must be edited
        // too.
        duplicate = Translators.getTranslte(jsonObject, "mobile_my_tray_edit_duplicate", "mobile_my_tray_edit_duplicate");
        // The same field is given as both the key and the fallback argument. Its value is read
        // before the assignment, so the key is what gets passed. For example, edit is
        // "mobile_my_tray_edit_edit" going in and holds whatever getTranslte returns coming out.
        edit = Translators.getTranslte(jsonObject, edit, edit);
        delete = Translators.getTranslte(jsonObject, delete, delete);
        cupons = Translators.getTranslte(jsonObject, cupons, cupons);
        myTray = Translators.getTranslte(jsonObject, myTray, myTray);
        calories = Translators.getTranslte(jsonObject, calories, calories);
        finisheOrder = Translators.getTranslte(jsonObject, finisheOrder, finisheOrder);
        additems = Translators.getTranslte(jsonObject, additems, additems);
        totalCost = Translators.getTranslte(jsonObject, totalCost, totalCost);
        priceSymbol = Translators.getTranslte(jsonObject, priceSymbol, priceSymbol);
        addItemsToTray = Translators.getTranslte(jsonObject, addItemsToTray, addItemsToTray);
        trayIsEmpty = Translators.getTranslte(jsonObject, trayIsEmpty, trayIsEmpty);
        editOrders = Translators.getTranslte(jsonObject, editOrders, editOrders);
        editDone = Translators.getTranslte(jsonObject, editDone, editDone);
        myBenefits = Translators.getTranslte(jsonObject, myBenefits, myBenefits);
        couponCheckAgainstServer = Translators.getTranslte(jsonObject, couponCheckAgainstServer, couponCheckAgainstServer);
        emptyCart = Translators.getTranslte(jsonObject, emptyCart, emptyCart);
        // This runs later than its declaration order, but it still reads the untouched initializer
        // "mobile_my_tray_add_items", which is the same argument additems received at its own
        // line.
        continueOrder = Translators.getTranslte(jsonObject, continueOrder, continueOrder);
        soldierTitle = Translators.getTranslte(jsonObject, soldierTitle, soldierTitle);
        soldierSubTitle = Translators.getTranslte(jsonObject, soldierSubTitle, soldierSubTitle);
        soldierBackButton = Translators.getTranslte(jsonObject, soldierBackButton, soldierBackButton);
        soldierContinueButton = Translators.getTranslte(jsonObject, soldierContinueButton, soldierContinueButton);
        mcMoneySectionTitle = Translators.getTranslte(jsonObject, mcMoneySectionTitle, mcMoneySectionTitle);
        cameraPermissionExplanation = Translators.getTranslte(jsonObject, cameraPermissionExplanation, cameraPermissionExplanation);
        cameraPermissionPositiveBtn = Translators.getTranslte(jsonObject, cameraPermissionPositiveBtn, cameraPermissionPositiveBtn);
        cameraPermissionNegativeBtn = Translators.getTranslte(jsonObject, cameraPermissionNegativeBtn, cameraPermissionNegativeBtn);
        // The delivery-tip lookups that follow use keys without a "mobile_" prefix, taken as
        // written from the field initializers.
        deliveryTipCartBtn = Translators.getTranslte(jsonObject, deliveryTipCartBtn, deliveryTipCartBtn);
        deliveryTipChooseBtn = Translators.getTranslte(jsonObject, deliveryTipChooseBtn, deliveryTipChooseBtn);
        deliveryTipPopupTitle = Translators.getTranslte(jsonObject, deliveryTipPopupTitle, deliveryTipPopupTitle);
        deliveryTipChooseFreeSumTitle = Translators.getTranslte(jsonObject, deliveryTipChooseFreeSumTitle, deliveryTipChooseFreeSumTitle);
        deliveryTipSecondTitle = Translators.getTranslte(jsonObject, deliveryTipSecondTitle, deliveryTipSecondTitle);
        deliveryTipBtnWithAmount = Translators.getTranslte(jsonObject, deliveryTipBtnWithAmount, deliveryTipBtnWithAmount);
        deliveryTipDefaultStep = Translators.getTranslte(jsonObject, deliveryTipDefaultStep, deliveryTipDefaultStep);
        deliveryTipHint = Translators.getTranslte(jsonObject, deliveryTipHint, deliveryTipHint);
        deliveryTipErrorAmount = Translators.getTranslte(jsonObject, deliveryTipErrorAmount, deliveryTipErrorAmount);
        deliveryTipErrorAmountEmpty = Translators.getTranslte(jsonObject, deliveryTipErrorAmountEmpty, deliveryTipErrorAmountEmpty);
        mobileDeliveryHoursTray = Translators.getTranslte(jsonObject, mobileDeliveryHoursTray, mobileDeliveryHoursTray);
        // This is the last assignment, and after it the constructor makes no more changes. Every
        // field declared above has been passed through getTranslte exactly once.
        maxTipAmountMessage = Translators.getTranslte(jsonObject, maxTipAmountMessage, maxTipAmountMessage);
    }

    /**
     * All getters return the stored field directly, without a further lookup. Each call gives the
     * value set in the constructor.
     */
    public String getDuplicate() {
        return duplicate;
    }

    public String getDeliveryTipErrorAmount() {
        return deliveryTipErrorAmount;
    }

    public String getMaxTipAmountMessage() {
        return maxTipAmountMessage;
    }

    public String getDeliveryTipErrorAmountEmpty() {
        return deliveryTipErrorAmountEmpty;
    }

    public String getEdit() {
        return edit;
    }

    public String getDelete() {
        return delete;
    }

    public String getCupons() {
        return cupons;
    }

    public String getMyTray() {
        return myTray;
    }

    public String getCalories() {
        return calories;
    }

    /**
     * The spelling "finisheOrder" is part of the public getter name, so callers depend on it as it
     * stands.
     */
    public String getFinisheOrder() {
        return finisheOrder;
    }

    /**
     * This returns the text looked up with "mobile_my_tray_add_items", the same key that
     * getContinueOrder's field uses.
     */
    public String getAdditems() {
        return additems;
    }

    public String getDeliveryTipHint() {
        return deliveryTipHint;
    }

    public String getTotalCost() {
        return totalCost;
    }

    /**
     * This returns the text found under "mobile_my_tray_price_symbol". Formatting it together with
     * any amount is left to callers.
     */
    public String getPriceSymbol() {
        return priceSymbol;
    }

    public String getAddItemsToTray() {
        return addItemsToTray;
    }

    public String getTrayIsEmpty() {
        return trayIsEmpty;
    }

    public String getEditOrders() {
        return editOrders;
    }

    public String getEditDone() {
        return editDone;
    }

    public String getMyBenefits() {
        return myBenefits;
    }

    public String getCouponCheckAgainstServer() {
        return couponCheckAgainstServer;
    }

    public String getEmptyCart() {
        return emptyCart;
    }

    public String getDeliveryTipDefaultStep() {
        return deliveryTipDefaultStep;
    }

    /**
     * This returns the value looked up with the same key as getAdditems, although the two are
     * stored in separate fields.
     */
    public String getContinueOrder() {
        return continueOrder;
    }

    public String getSoldierTitle() {
        return soldierTitle;
    }

    public String getSoldierSubTitle() {
        return soldierSubTitle;
    }

    public String getSoldierContinueButton() {
        return soldierContinueButton;
    }

    /**
     * The soldier pop-up has two button strings. The back button is looked up with
     * "mobile_soldierPopUp_back_button" and the continue button with
     * "mobile_soldierPopUp_OK_button".
     */
    public String getSoldierBackButton() {
        return soldierBackButton;
    }

    public String getMcMoneySectionTitle() {
        return mcMoneySectionTitle;
    }

    public String getCameraPermissionExplanation() {
        return cameraPermissionExplanation;
    }

    /**
     * The negative and positive camera-permission button texts come from separate keys, so
     * changing one does not affect the other.
     */
    public String getCameraPermissionNegativeBtn() {
        return cameraPermissionNegativeBtn;
    }

    public String getCameraPermissionPositiveBtn() {
        return cameraPermissionPositiveBtn;
    }

    public String getDeliveryTipCartBtn() {
        return deliveryTipCartBtn;
    }

    public String getDeliveryTipChooseBtn() {
        return deliveryTipChooseBtn;
    }

    public String getDeliveryTipPopupTitle() {
        return deliveryTipPopupTitle;
    }

    public String getDeliveryTipChooseFreeSumTitle() {
        return deliveryTipChooseFreeSumTitle;
    }

    public String getDeliveryTipSecondTitle() {
        return deliveryTipSecondTitle;
    }

    /**
     * This value comes from "delivery_tip_btn_with_amount". Any combining with an actual amount
     * happens outside this class.
     */
    public String getDeliveryTipBtnWithAmount() {
        return deliveryTipBtnWithAmount;
    }

    /**
     * This is the last getter. Its key, "mobile_delivery_hours_tray", was the second-to-last
     * lookup in the constructor.
     */
    public String getMobileDeliveryHoursTray() {
        return mobileDeliveryHoursTray;
    }
}
