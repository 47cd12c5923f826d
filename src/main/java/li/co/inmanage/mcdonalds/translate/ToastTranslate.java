/*
 * Holds short messages whose keys mostly carry a toast prefix. Thirteen fields start as keys, the
 * constructor replaces each with what Translators.getTranslte returns for it from the JSON object,
 * and the thirteen getters return the replaced values. Nothing outside the constructor assigns a
 * field, so an instance is fixed once built.
 */
package li.co.inmanage.mcdonalds.translate;

import org.json.JSONException;
import org.json.JSONObject;

public class ToastTranslate {

    /**
     * The favorites messages come in added/removed pairs for stores, items and orders. Each of the
     * six has its own key and lookup.
     */
    private String storeAddedToFavorites = "mobile_toast_store_added_to_favorites";
    private String storeRemovedFromFavorites = "mobile_toast_store_removed_from_favorites";
    private String itemAddedToFavorites = "mobile_toast_item_added_to_favorites";
    private String orderAddedToFavorites = "mobile_toast_order_added_to_favorites";
    private String itemRemovedFromFavorites = "mobile_toast_item_removed_from_favorites";
    private String orderRemovedFromFavorites = "mobile_toast_order_removed_from_favorites";
    private String itemAddedToTray = "mobile_toast_item_added_to_tray";
    private String myTrayCouponAddedSuccess = "mobile_my_tray_coupon_added_success";
    private String savedPaymentCardNumberDeleted = "mobile_toast_card_number_deleted";
    private String noNutritions =  "mobile_toast_no_nutritions";
    /**
     * These two keys, like the coupon key above, do not follow the mobile_toast_ pattern. Keys are
     * used verbatim, so they must match the translations object as written.
     */
    private String restartOnIdle = "mobile_idle_txt";
    private String timeoutGps = "mobile_toast_timeout_gps";
    private String startStoresFragment = "mobile_tostForBranches";

    /**
     * The assignments run in a different order from the field declarations, with the two
     * order-favorite messages last. Since each line touches only its own field, this order changes
     * no result; a JSONException part way through still discards the whole instance.
     */
    public ToastTranslate(JSONObject translates) throws JSONException {
        storeAddedToFavorites = Translators.getTranslte(translates, storeAddedToFavorites, storeAddedToFavorites);
        storeRemovedFromFavorites = Translators.getTranslte(translates, storeRemovedFromFavorites, storeRemovedFromFavorites);
        itemAddedToFavorites = Translators.getTranslte(translates, itemAddedToFavorites, itemAddedToFavorites);
        itemRemovedFromFavorites = Translators.getTranslte(translates, itemRemovedFromFavorites, itemRemovedFromFavorites);
        itemAddedToTray = Translators.getTranslte(translates, itemAddedToTray, itemAddedToTray);
        myTrayCouponAddedSuccess = Translators.getTranslte(translates, myTrayCouponAddedSuccess, myTrayCouponAddedSuccess);
        savedPaymentCardNumberDeleted = Translators.getTranslte(translates, savedPaymentCardNumberDeleted, savedPaymentCardNumberDeleted);
        noNutritions = Translators.getTranslte(translates, noNutritions, noNutritions);
        restartOnIdle = Translators.getTranslte(translates, restartOnIdle, restartOnIdle);
        timeoutGps = Translators.getTranslte(translates, timeoutGps, timeoutGps);
        startStoresFragment = Translators.getTranslte(translates, startStoresFragment, startStoresFragment);
        // A new field needs its own line like this one. Without it, its getter would return the
        // raw key instead of a translation.
        orderAddedToFavorites = Translators.getTranslte(translates, orderAddedToFavorites, orderAddedToFavorites);
        orderRemovedFromFavorites = Translators.getTranslte(translates, orderRemovedFromFavorites, orderRemovedFromFavorites);
    }

    public String getStoreAddedToFavorites() {
        return storeAddedToFavorites;
    }

    public String getStoreRemovedFromFavorites() {
        return storeRemovedFromFavorites;
    }

    public String getItemAddedToFavorites() {
        return itemAddedToFavorites;
    }

    public String getItemRemovedFromFavorites() {
        return itemRemovedFromFavorites;
    }

    public String getItemAddedToTray() {
        return itemAddedToTray;
    }

    public String getMyTrayCouponAddedSuccess() {
        return myTrayCouponAddedSuccess;
    }

    public String getSavedPaymentCardNumberDeleted() {
        return savedPaymentCardNumberDeleted;
    }

    public String getNoNutritions() {
        return noNutritions;
    }

    public String getRestartOnIdle() {
        return restartOnIdle;
    }

    public String getTimeoutGps() {
        return timeoutGps;
    }

    public String getStartStoresFragment() {
        return startStoresFragment;
    }

    public String getOrderAddedToFavorites() {
        return orderAddedToFavorites;
    }

    public String getOrderRemovedFromFavorites() {
        return orderRemovedFromFavorites;
    }
}
