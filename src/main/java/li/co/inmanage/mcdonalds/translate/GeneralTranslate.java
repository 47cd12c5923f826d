/*
 * Holds shared strings used across screens, including active-order labels, swipe buttons, switch
 * states, the currency symbol and notification texts. Each field starts as its JSON key. The
 * constructor replaces it with the result of Translators.getTranslte. Two getters return
 * CharSequence instead of String; that still works because String implements CharSequence.
 */
package li.co.inmanage.mcdonalds.translate;

import org.json.JSONException;
import org.json.JSONObject;

public class GeneralTranslate {

    private String actionBarActiveOrderPickup = "mobile_active_order_pickup";
    private String actionBarActiveOrderEatInStore = "mobile_active_order_eat_in_restaurant";
    private String actionBarActiveOrderDelivery = "mobile_active_order_delivery";
    private String  androidClickAginBack = "mobile_android_click_agin_back";
    private String myTrayBagde = "mobile_my_tray";
    private String switherOff = "mobile_switcher_off";
    private String switherOn = "mobile_switcher_on";
    private String editSwipeBtn = "mobile_edit_swipe_button";
    /**
     * Unlike most keys in this class, this one and the three below carry no mobile_ prefix.
     */
    private String removeSwipeBtn = "remove_swipe_button";
    private String currencySymbol = "currency_symbol";
    private String notificationTitleActiveOrders = "notification_title_active_orders";
    private String notificationDescriptionActiveOrders = "notification_description_active_orders";

    /**
     * The first nine lookups pass the key as the third argument. The last three pass an empty
     * string instead. Keep that split in mind when adding a field, and copy the line whose pattern
     * matches.
     */
    public GeneralTranslate(JSONObject data) throws JSONException {

        actionBarActiveOrderPickup = Translators.getTranslte(data, actionBarActiveOrderPickup, actionBarActiveOrderPickup);
        actionBarActiveOrderEatInStore = Translators.getTranslte(data, actionBarActiveOrderEatInStore, actionBarActiveOrderEatInStore);
        actionBarActiveOrderDelivery = Translators.getTranslte(data, actionBarActiveOrderDelivery, actionBarActiveOrderDelivery);
        androidClickAginBack = Translators.getTranslte(data, androidClickAginBack, androidClickAginBack);
        myTrayBagde = Translators.getTranslte(data, myTrayBagde, myTrayBagde);
        switherOff = Translators.getTranslte(data, switherOff, switherOff);
        switherOn = Translators.getTranslte(data, switherOn, switherOn);
        editSwipeBtn = Translators.getTranslte(data, editSwipeBtn, editSwipeBtn);
        removeSwipeBtn = Translators.getTranslte(data, removeSwipeBtn, removeSwipeBtn);
        // From here on, the third argument is an empty string rather than the key.
        currencySymbol = Translators.getTranslte(data, currencySymbol, "");
        notificationTitleActiveOrders = Translators.getTranslte(data, notificationTitleActiveOrders, "");
        notificationDescriptionActiveOrders = Translators.getTranslte(data, notificationDescriptionActiveOrders, "");

    }

    public String getEditSwipeBtn() {
        return editSwipeBtn;
    }

    public String getRemoveSwipeBtn() {
        return removeSwipeBtn;
    }

    public String getActionBarActiveOrderPickup() {
        return actionBarActiveOrderPickup;
    }

    public String getActionBarActiveOrderEatInStore() {
        return actionBarActiveOrderEatInStore;
    }

    public String getActionBarActiveOrderDelivery() {
        return actionBarActiveOrderDelivery;
    }

    public String getAndroidClickAginBack() {
        return androidClickAginBack;
    }

    /**
     * This returns the String field typed as CharSequence. Callers that need a String must convert
     * it.
     */
    public CharSequence getMyTrayBagde() {
        return myTrayBagde;
    }

    public String getSwitherOff() {
        return switherOff;
    }

    public String getSwitherOn() {
        return switherOn;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    /**
     * This is the same CharSequence return as getMyTrayBagde. By contrast, the matching
     * description getter below returns String.
     */
    public CharSequence getNotificationTitleActiveOrders() {
        return notificationTitleActiveOrders;
    }

    public String getNotificationDescriptionActiveOrders() {
        return notificationDescriptionActiveOrders;
    }
}
