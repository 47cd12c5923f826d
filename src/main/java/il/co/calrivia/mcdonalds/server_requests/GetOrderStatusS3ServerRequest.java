/*
 * Asks for the status of one order, sending a single "orderId=<id>" parameter to an API method
 * name that the caller supplies rather than a fixed one. The order id is kept on the instance.
 * buildResponse then passes it, in a Bundle under KEY_ORDER_ID, to OrderStatusResponse together
 * with the JSON, so the response can be tied to the order it describes.
 */
package il.co.calrivia.mcdonalds.server_requests;

import android.os.Bundle;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.OrderStatusResponse;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Gets the status of an order by its order id.
 */
public class GetOrderStatusS3ServerRequest extends ServerRequest {

    private static final String CLASS_NAME = GetOrderStatusServerRequest.class.getSimpleName();

    public static final String KEY_ORDER_ID = "order_id";

    private static final boolean showProgressDialog = false;
    private OnServerRequestDoneListener serverRequestDoneListener;
    private String orderId;

    public GetOrderStatusS3ServerRequest(BaseApplication app,
                                         String apiMethod,
                                         String orderId,
                                         OnServerRequestDoneListener serverRequestDoneListener) {
        // getParams runs as an argument, so the parameter array exists before the base constructor
        // runs, while orderId is stored only afterwards.
        super(app, apiMethod, getParams(orderId), false, null, true, false, serverRequestDoneListener);
        this.orderId = orderId;
        this.serverRequestDoneListener = serverRequestDoneListener;
    }

    /**
     * Returns a one-element array, so "123" gives {"orderId=123"}. It is static because it is
     * called inside super(...).
     */
    private static String[] getParams(String orderId) {
        String[] params;
        List<String> list = new ArrayList<String>();
        list.add("orderId="+orderId);
        params = list.toArray(new String[list.size()]);
        return params;
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject serverResponse) {
        Bundle dataToPassToResponse = new Bundle();
        // This is the id given at construction, or null if the constructor got null.
        dataToPassToResponse.putString(KEY_ORDER_ID,orderId);
        return new OrderStatusResponse().createResponse(serverResponse, dataToPassToResponse);
    }

    @Override
    protected Type getType() {
        return new TypeToken<OrderStatusResponse>(){}.getType();
    }
}
