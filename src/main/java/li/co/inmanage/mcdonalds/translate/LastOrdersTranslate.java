/*
 * Resolves the strings for the past and active orders screens, such as headings, column labels,
 * the add-to-tray and cancel actions, and a delivery-time title. Each field begins as its key. The
 * constructor swaps it for Translators.getTranslte's result, and the getters return it.
 */
package li.co.inmanage.mcdonalds.translate;

import org.json.JSONException;
import org.json.JSONObject;

public class LastOrdersTranslate {

    private String myOrders = "mobile_my_order_title";
    private String activeOrder = "mobile_my_order_active_order";
    private String date = "mobile_my_order_date";//Date
    private String numberOrder = "mobile_my_order_order_num";//Order #
    /**
     * The key matches FavoritesItemsTranslate's addToTray, so both classes resolve the same entry.
     */
    private String addToMyTray = "mobile_my_order_add_to_tray";
    private String storeName = "mobile_my_order_order_store_name";
    private String cancelOrder = "mobile_my_order_cancel_order";
    /**
     * The field name mentions mail, but the key refers to an active order's delivery time. Use the
     * key, not the field name, to find the entry in the JSON.
     */
    private String futureDeliveryTimeMailTitle = "future_delivery_active_order_delivery_time";

    /**
     * Each line reads its field while it still holds the key and passes it twice. Any
     * JSONException propagates, and no instance is built.
     */
    public LastOrdersTranslate(JSONObject data) throws JSONException {

        myOrders = Translators.getTranslte(data, myOrders, myOrders);
        activeOrder = Translators.getTranslte(data, activeOrder, activeOrder);
        date = Translators.getTranslte(data, date, date);
        numberOrder = Translators.getTranslte(data, numberOrder, numberOrder);
        addToMyTray = Translators.getTranslte(data, addToMyTray, addToMyTray);
        storeName = Translators.getTranslte(data, storeName, storeName);
        cancelOrder = Translators.getTranslte(data, cancelOrder, cancelOrder);
        futureDeliveryTimeMailTitle = Translators.getTranslte(data, futureDeliveryTimeMailTitle, futureDeliveryTimeMailTitle);
    }

    public String getMyOrders() {
        return myOrders;
    }

    public String getActiveOrder() {
        return activeOrder;
    }

    public String getDate() {
        return date;
    }

    public String getNumberOrder() {
        return numberOrder;
    }

    public String getAddToMyTray() {
        return addToMyTray;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getCancelOrder() {
        return cancelOrder;
    }

    public String getFutureDeliveryTimeMailTitle() {
        return futureDeliveryTimeMailTitle;
    }
}
