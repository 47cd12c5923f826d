/*
 * Gathers the order-status and compass screen strings from a JSON object. Each of the thirteen
 * fields is initialized to a key. The constructor replaces it with what Translators.getTranslte
 * returns for that key, passing the key twice. The getters return those stored strings, and no
 * method changes them afterwards.
 */
package li.co.inmanage.mcdonalds.translate;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderStatusTranslate {
    private String soldierText = "mobile_tracker_compass_soldier_main_title";
    private String compassMainText = "mobile_compass_main_txt";
    private String navigateToStore = "mobile_branch_navigate_waze";
    private String address = "mobile_branch_address";
    private String preparationTime = "mobile_status_order_preparation_time";
    private String startCooking = "mobile_status_order_start_cooking";
    private String orderNumber = "mobile_status_order_order_number";
    private String receivedSuccessfully = "mobile_status_order_received_successfully";
    private String orderRecorded = "mobile_status_order_order_recorded";
    private String minutes = "mobile_status_order_minutes";
    /**
     * This key carries the order2 prefix and is identical to one declared in
     * OrderStatusStep2Translate, so both classes pass the same key for this text.
     */
    private String mcdonalds = "mobile_status_order2_mcdonalds";
    /**
     * make_loader is the only key in this class without the mobile_ prefix.
     */
    private String makeLoader = "make_loader";
    private String shortOrderNum = "mobile_compass_short_order_num";

    /**
     * Resolves the fields in a different order from their declaration, with soldierText,
     * compassMainText and shortOrderNum last. Each lookup reads only its own field, so the order
     * does not change the values. It only decides which lookup is reached first if one of them
     * throws.
     */
    public OrderStatusTranslate(JSONObject jsonObject) throws JSONException {
        navigateToStore = Translators.getTranslte(jsonObject, navigateToStore, navigateToStore);
        address = Translators.getTranslte(jsonObject, address, address);
        preparationTime = Translators.getTranslte(jsonObject, preparationTime, preparationTime);
        startCooking = Translators.getTranslte(jsonObject, startCooking, startCooking);
        orderNumber = Translators.getTranslte(jsonObject, orderNumber, orderNumber);
        receivedSuccessfully = Translators.getTranslte(jsonObject, receivedSuccessfully, receivedSuccessfully);
        orderRecorded = Translators.getTranslte(jsonObject, orderRecorded, orderRecorded);
        minutes = Translators.getTranslte(jsonObject, minutes, minutes);
        mcdonalds = Translators.getTranslte(jsonObject, mcdonalds, mcdonalds);
        makeLoader = Translators.getTranslte(jsonObject, makeLoader, makeLoader);

        soldierText = Translators.getTranslte(jsonObject, soldierText, soldierText);
        compassMainText = Translators.getTranslte(jsonObject, compassMainText, compassMainText);
        shortOrderNum = Translators.getTranslte(jsonObject, shortOrderNum, shortOrderNum);
    }

    public String getCompassMainText() {
        return compassMainText;
    }

    public String getNavigateToStore() {
        return navigateToStore;
    }

    public String getAddress() {
        return address;
    }

    public String getPreparationTime() {
        return preparationTime;
    }

    public String getStartCooking() {
        return startCooking;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getReceivedSuccessfully() {
        return receivedSuccessfully;
    }

    public String getOrderRecorded() {
        return orderRecorded;
    }

    public String getMinutes() {
        return minutes;
    }

    public String getMcdonalds() {
        return mcdonalds;
    }

    public String getMakeLoader() {
        return makeLoader;
    }

    /**
     * Returns the value for mobile_tracker_compass_soldier_main_title, the only key in this class
     * with the mobile_tracker_ prefix.
     */
    public String getSoldierText() {
        return soldierText;
    }

    public String getShortOrderNum() {
        return shortOrderNum;
    }
}
