/*
 * Loads six delivery-tracker strings, the screen title, an order-number prefix and four status
 * labels, from a JSON object. The constructor passes each field's initial key to
 * Translators.getTranslte as both the second and third argument and stores the result in that
 * field. The getters return those fixed values, and a JSONException from any lookup ends
 * construction.
 */
package li.co.inmanage.mcdonalds.translate;

import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryTrackerTranslate {

    private String title = "mobile_delivery_tracker_title";
    private String orderNumPrefix = "mobile_delivery_tracker_order_num_prefix";
    private String statusReceived = "mobile_delivery_tracker_status_received";
    private String statusInPreparation = "mobile_delivery_tracker_status_in_preparation";
    private String statusOnTheWay = "mobile_delivery_tracker_status_on_the_way";
    /**
     * The field name statusWasDeliveredceived does not match its getter,
     * getStatusWasDeliveredReceived. The field is private, so outside code reaches it only through
     * that getter.
     */
    private String statusWasDeliveredceived = "mobile_delivery_tracker_status_was_delivered";

    public DeliveryTrackerTranslate(JSONObject jsonObject) throws JSONException {
        title = Translators.getTranslte(jsonObject, title, title);
        orderNumPrefix = Translators.getTranslte(jsonObject, orderNumPrefix, orderNumPrefix);
        statusReceived = Translators.getTranslte(jsonObject, statusReceived, statusReceived);
        statusInPreparation = Translators.getTranslte(jsonObject, statusInPreparation, statusInPreparation);
        statusOnTheWay = Translators.getTranslte(jsonObject, statusOnTheWay, statusOnTheWay);
        statusWasDeliveredceived = Translators.getTranslte(jsonObject, statusWasDeliveredceived, statusWasDeliveredceived);


    }

    public String getTitle() {
        return title;
    }

    public String getOrderNumPrefix() {
        return orderNumPrefix;
    }

    public String getStatusReceived() {
        return statusReceived;
    }

    public String getStatusInPreparation() {
        return statusInPreparation;
    }

    public String getStatusOnTheWay() {
        return statusOnTheWay;
    }

    public String getStatusWasDeliveredReceived() {
        return statusWasDeliveredceived;
    }
}
