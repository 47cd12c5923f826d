/*
 * Supplies the strings for the second order-status screen: order number, preparation and ready
 * states, push notice texts, step titles with their placeholder variants, and serve-to-table
 * tracker labels. The constructor replaces each of the twenty-eight key-initialized fields with
 * the result of Translators.getTranslte for that key, passing the key as both the second and the
 * third argument. Getters only return the stored values. A caller therefore needs a fully
 * constructed instance, and no method refreshes a value later.
 */
package li.co.inmanage.mcdonalds.translate;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderStatusStep2Translate {
    /**
     * Every initializer here is a lookup key, not display text. After construction a field holds
     * whatever the lookup returned for its key.
     */
    private String orderNumber = "mobile_status_order2_order_number";
    private String ready = "mobile_status_order2_ready";
    private String inPreparation = "mobile_status_order2_in_preparation";
    private String hasBeenSuccessfullyGiven = "mobile_status_order2_has_been_successfully_given";
    private String branch = "mobile_status_order2_branch";
    private String orderIsReady = "mobile_status_order2_access_the_counter_your_order_is_ready";
    private String pleaseWait = "mobile_status_order2_Please_wait_for_the_preparation_of_order";
    private String thanks = "mobile_status_order2_thanks_and_have_good_appetite";
    /**
     * This key string is identical to one declared in OrderStatusTranslate, so both classes pass
     * the same key to getTranslte for this text.
     */
    private String mcdonalds = "mobile_status_order2_mcdonalds";
    /**
     * Unlike the other keys in this class, this one uses the mobile_status_order_ prefix rather
     * than mobile_status_order2_. The lookup uses the string exactly as written.
     */
    private String ordernumberLong = "mobile_status_order_order_number_txt";
    private String inmanageNumber = "mobile_status_order2_inmanage_number";
    /**
     * The three push-notice keys share one suffix and differ only in the word taken, ready or
     * make. The getters below expose them in make, ready, taken order.
     */
    private String orderTakenAfter10MinOrderTakenGetPush = "mobile_status_order2_order_taken_after_10_min_order_taken_you_ge_push";
    private String orderReadyAfter10MinOrderTakenGetPush = "mobile_status_order2_order_ready_after_10_min_order_taken_you_ge_push";
    private String orderMakeAfter10MinOrderTakenGetPush = "mobile_status_order2_order_make_after_10_min_order_taken_you_ge_push";
    private String makePlaceHolderTitle = "mobile_status_order2_order_make_place_holdertitle";
    private String readyPlaceHolderTitle = "mobile_status_order2_order_ready_place_holdertitle";
    private String takenPlaceHolderTitle = "mobile_status_order2_order_taken_place_holdertitle";
    private String makeTitle = "mobile_status_order2_order_make_title";
    private String makeSubTitle = "mobile_status_order2_order_make_sub_title";
    private String readyTitle = "mobile_status_order2_order_ready_title";
    private String readySubTitle = "mobile_status_order2_order_ready_sub_title";
    private String takenTitle = "mobile_status_order2_order_taken_title";
    private String takenSubTitle = "mobile_status_order2_order_taken_sub_title";

    /**
     * The five keys below start with serve_to_ instead of the mobile_status_order2_ prefix.
     * Despite their field names, serveMakeTitle and serveReadyTitle hold the keys for the
     * first-step and second-step sub titles.
     */
    private String serveMakeTitle = "serve_to_table_tracker_first_step_sub_title";;
    private String serveReadyTitle = "serve_to_table_tracker_second_step_sub_title";;
    private String serveToTableNumTitle = "serve_to_table_table_number";;
    /**
     * The capital T in this key is part of the string passed to the lookup. Changing its case
     * changes the key that is requested.
     */
    private String serveToTableTrackerBtn = "serve_to_Table_tracker_btn";;
    private String successOrderServeToTable = "success_order_serve_to_table";;

    /**
     * Runs one getTranslte call per field, and each call reads only its own field's initialized
     * key. The grouping below, which assigns the placeholder titles after the step titles,
     * therefore does not change any result.
     */
    public OrderStatusStep2Translate(JSONObject jsonObject) throws JSONException {
        orderNumber = Translators.getTranslte(jsonObject, orderNumber, orderNumber);
        ready = Translators.getTranslte(jsonObject, ready, ready);
        inPreparation = Translators.getTranslte(jsonObject, inPreparation, inPreparation);
        hasBeenSuccessfullyGiven = Translators.getTranslte(jsonObject, hasBeenSuccessfullyGiven, hasBeenSuccessfullyGiven);
        branch = Translators.getTranslte(jsonObject, branch, branch);
        orderIsReady = Translators.getTranslte(jsonObject, orderIsReady, orderIsReady);
        pleaseWait = Translators.getTranslte(jsonObject, pleaseWait, pleaseWait);
        thanks = Translators.getTranslte(jsonObject, thanks, thanks);
        mcdonalds = Translators.getTranslte(jsonObject, mcdonalds, mcdonalds);
        ordernumberLong = Translators.getTranslte(jsonObject, ordernumberLong, ordernumberLong);
        inmanageNumber = Translators.getTranslte(jsonObject, inmanageNumber, inmanageNumber);
        orderTakenAfter10MinOrderTakenGetPush = Translators.getTranslte(jsonObject, orderTakenAfter10MinOrderTakenGetPush, orderTakenAfter10MinOrderTakenGetPush);
        orderReadyAfter10MinOrderTakenGetPush = Translators.getTranslte(jsonObject, orderReadyAfter10MinOrderTakenGetPush, orderReadyAfter10MinOrderTakenGetPush);
        orderMakeAfter10MinOrderTakenGetPush = Translators.getTranslte(jsonObject, orderMakeAfter10MinOrderTakenGetPush, orderMakeAfter10MinOrderTakenGetPush);
        makeTitle = Translators.getTranslte(jsonObject, makeTitle, makeTitle);
        makeSubTitle = Translators.getTranslte(jsonObject, makeSubTitle, makeSubTitle);
        readyTitle = Translators.getTranslte(jsonObject, readyTitle, readyTitle);
        readySubTitle = Translators.getTranslte(jsonObject, readySubTitle, readySubTitle);
        takenTitle = Translators.getTranslte(jsonObject, takenTitle, takenTitle);
        takenSubTitle = Translators.getTranslte(jsonObject, takenSubTitle, takenSubTitle);

        // These three fields are declared before the step titles but resolved after them. A
        // JSONException here still leaves no instance, because it propagates out of the
        // constructor.
        makePlaceHolderTitle = Translators.getTranslte(jsonObject, makePlaceHolderTitle, makePlaceHolderTitle);
        readyPlaceHolderTitle = Translators.getTranslte(jsonObject, readyPlaceHolderTitle, readyPlaceHolderTitle);
        takenPlaceHolderTitle = Translators.getTranslte(jsonObject, takenPlaceHolderTitle, takenPlaceHolderTitle);

        // These are resolved last, so a failure in any earlier lookup stops the constructor before
        // these keys are read.
        serveMakeTitle = Translators.getTranslte(jsonObject, serveMakeTitle, serveMakeTitle);
        serveReadyTitle = Translators.getTranslte(jsonObject, serveReadyTitle, serveReadyTitle);
        serveToTableNumTitle = Translators.getTranslte(jsonObject, serveToTableNumTitle, serveToTableNumTitle);
        serveToTableTrackerBtn = Translators.getTranslte(jsonObject, serveToTableTrackerBtn, serveToTableTrackerBtn);
        successOrderServeToTable = Translators.getTranslte(jsonObject, successOrderServeToTable, successOrderServeToTable);
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getReady() {
        return ready;
    }

    public String getInPreparation() {
        return inPreparation;
    }

    public String getHasBeenSuccessfullyGiven() {
        return hasBeenSuccessfullyGiven;
    }

    public String getBranch() {
        return branch;
    }

    public String getOrderIsReady() {
        return orderIsReady;
    }

    public String getPleaseWait() {
        return pleaseWait;
    }

    public String getThanks() {
        return thanks;
    }

    public String getMcdonalds() {
        return mcdonalds;
    }

    public String getOrdernumberLong() {
        return ordernumberLong;
    }

    public String getInmanageNumber() {
        return inmanageNumber;
    }

    /**
     * Returns the value looked up from the make variant of the after-10-minutes push key, which is
     * separate from the taken and ready variants that follow.
     */
    public String getOrderMakeAfter10MinOrderTakenGetPush() {
        return orderMakeAfter10MinOrderTakenGetPush;
    }

    public String getOrderReadyAfter10MinOrderTakenGetPush() {
        return orderReadyAfter10MinOrderTakenGetPush;
    }

    public String getOrderTakenAfter10MinOrderTakenGetPush() {
        return orderTakenAfter10MinOrderTakenGetPush;
    }

    public String getMakeTitle() {
        return makeTitle;
    }

    public String getMakeSubTitle() {
        return makeSubTitle;
    }

    public String getReadyTitle() {
        return readyTitle;
    }

    public String getReadySubTitle() {
        return readySubTitle;
    }

    public String getTakenTitle() {
        return takenTitle;
    }

    public String getTakenSubTitle() {
        return takenSubTitle;
    }

    public String getMakePlaceHolderTitle() {
        return makePlaceHolderTitle;
    }

    public String getReadyPlaceHolderTitle() {
        return readyPlaceHolderTitle;
    }

    public String getTakenPlaceHolderTitle() {
        return takenPlaceHolderTitle;
    }

    /**
     * Returns the string resolved from serve_to_table_tracker_first_step_sub_title.
     */
    public String getServeMakeTitle() { return serveMakeTitle; }

    public String getServeReadyTitle() { return serveReadyTitle; }

    public String getServeToTableNumTitle() { return serveToTableNumTitle; }

    public String getServeToTableTrackerBtn() { return serveToTableTrackerBtn; }

    public String getSuccessOrderServeToTable() { return successOrderServeToTable; }
}
