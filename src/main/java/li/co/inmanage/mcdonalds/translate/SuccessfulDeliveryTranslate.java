/*
 * Resolves five strings whose keys cover the last page of the order flow and a delivery-hours
 * message. Each field starts as a key, the constructor replaces it with the result of
 * Translators.getTranslte for that key, and the getters return those results.
 */
package li.co.inmanage.mcdonalds.translate;

import org.json.JSONException;
import org.json.JSONObject;

public class SuccessfulDeliveryTranslate {

    private String title = "mobile_last_page_title";
    private String gotoTracking = "mobile_last_page_follow_delivery";
    /**
     * The key for this field does not carry the mobile_last_page_ prefix, yet it is resolved here
     * with the others. Its key and field name are identical.
     */
    private String summerSaleWaitForYouShortPoll = "summer_sale_wait_for_you_short_poll";
    private String goTo = "mobile_last_page_follow_delivery_goto_address";
    private String mobileDeliveryHoursFinish = "mobile_delivery_hours_finish";

    /**
     * Each lookup replaces only its own field, so the order of these lines changes no result. A
     * JSONException from any of them ends construction.
     */
    public SuccessfulDeliveryTranslate(JSONObject translates) throws JSONException {
        title = Translators.getTranslte(translates, title, title);
        gotoTracking = Translators.getTranslte(translates, gotoTracking, gotoTracking);
        summerSaleWaitForYouShortPoll = Translators.getTranslte(translates, summerSaleWaitForYouShortPoll, summerSaleWaitForYouShortPoll);
        goTo = Translators.getTranslte(translates, goTo, goTo);
        mobileDeliveryHoursFinish = Translators.getTranslte(translates, mobileDeliveryHoursFinish, mobileDeliveryHoursFinish);
    }

    public String getTitle() {
        return title;
    }

    public String getGotoTracking() {
        return gotoTracking;
    }

    public String getSummerSaleWaitForYouShortPoll() {
        return summerSaleWaitForYouShortPoll;
    }

    public String getGoTo() {
        return goTo;
    }

    /**
     * Once the constructor has run, this returns the resolved text rather than the key.
     */
    public String getMobileDeliveryHoursFinish() {
        return mobileDeliveryHoursFinish;
    }
}
