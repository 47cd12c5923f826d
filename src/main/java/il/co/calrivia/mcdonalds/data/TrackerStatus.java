/*
 * Order-tracking server response. Its parseData override of BaseServerRequestResponse reads the
 * top-level "tracker_status" field. From the nested "tracker_statusArr" object it reads the order
 * status, store ID, prepare time, McDonald's order ID and estimated delivery time. Every value is
 * kept as a String, and the setters let callers replace any value after parsing.
 */
package il.co.calrivia.mcdonalds.data;

import il.co.calrivia.mcdonalds.parse.Parser;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;

import org.json.JSONObject;

public class TrackerStatus extends BaseServerRequestResponse {
    private String mcdonaldsOrderId;
    private String estimatedDeliveryTime;

    public String getEstimatedDeliveryTime() {
        return estimatedDeliveryTime;
    }

    public void setEstimatedDeliveryTime(String estimatedDeliveryTime) {
        this.estimatedDeliveryTime = estimatedDeliveryTime;
    }

    public String getTrackerStatus() {
        return trackerStatus;
    }

    public void setTrackerStatus(String trackerStatus) {
        this.trackerStatus = trackerStatus;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getPrepareTime() {
        return prepareTime;
    }

    public void setPrepareTime(String prepareTime) {
        this.prepareTime = prepareTime;
    }

    public String getMcdonaldsOrderId() {
        return mcdonaldsOrderId;
    }

    public void setMcdonaldsOrderId(String mcdonaldsOrderId) {
        this.mcdonaldsOrderId = mcdonaldsOrderId;
    }

    /**
     * These fields are declared after the accessors that use them, and only parseData fills them.
     */
    private String trackerStatus;
    private String orderStatus;
    private String storeId;
    private String prepareTime;

    @Override
    protected void parseData(JSONObject mainJSONObject) {

        trackerStatus = Parser.jsonParse(mainJSONObject, "tracker_status", Parser.createTempString());

        // A new empty JSONObject is passed as the default, so when the nested object is absent,
        // the five reads below query an empty object and end up with their own defaults.
        JSONObject statusJsonObject = Parser.jsonParse(mainJSONObject, "tracker_statusArr", new JSONObject());

        // The order status comes from the nested object, while trackerStatus above comes from the
        // top level.
        orderStatus = Parser.jsonParse(statusJsonObject, "status", Parser.createTempString());

        storeId = Parser.jsonParse(statusJsonObject, "store_id", Parser.createTempString());

        prepareTime = Parser.jsonParse(statusJsonObject, "prepare_time", Parser.createTempString());

        mcdonaldsOrderId = Parser.jsonParse(statusJsonObject, "mcdonalds_order_id", Parser.createTempString());

        estimatedDeliveryTime = Parser.jsonParse(statusJsonObject, "estimated_delivery_time", Parser.createTempString());

    }
}
